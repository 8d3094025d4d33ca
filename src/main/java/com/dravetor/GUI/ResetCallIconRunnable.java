/*
 * Runnable that sets the call log screen's record icon back to the btn_callrec image; any error is
 * caught and logged.
 */
package com.dravetor.GUI;

final class ResetCallIconRunnable implements Runnable {
   final CallLogList list;

   ResetCallIconRunnable(CallLogList list) {
      this.list = list;
   }

   @Override
   public final void run() {
      try {
         this.list.recordIcon.setImageResource(R.drawable.btn_callrec);
      } catch (Throwable error) {
         AppHelper.getInstance().logError(2, "calloglist on UiTimer2 run", error);
      }

   }
}
