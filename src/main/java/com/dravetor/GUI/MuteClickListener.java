/*
 * Click handler for the mute button on the call screen; it logs the click and calls toggleMute on
 * the call.
 */
package com.dravetor.GUI;

import android.view.View;

final class MuteClickListener implements View.OnClickListener {
   final Call call;

   MuteClickListener(Call call) {
      this.call = call;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, call StartCallActivity mute onclick");
      this.call.toggleMute();
   }
}
