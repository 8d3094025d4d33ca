/*
 * Cancel button of the clear-call-log confirmation: it only cancels the dialog and logs the click,
 * leaving PhoneService.callLog as it was.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ClearCallLogCancelListener implements DialogInterface.OnClickListener {
   final CallLogList list;

   ClearCallLogCancelListener(CallLogList list) {
      this.list = list;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist ClearCallLog cancel onclick");
   }
}
