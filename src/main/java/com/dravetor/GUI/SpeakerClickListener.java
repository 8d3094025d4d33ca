/*
 * Click handler for the speaker button on the call screen; it logs the click and calls
 * toggleSpeaker on the call.
 */
package com.dravetor.GUI;

import android.view.View;

final class SpeakerClickListener implements View.OnClickListener {
   final Call call;

   SpeakerClickListener(Call call) {
      this.call = call;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, call StartCallActivity speaker onclick");
      this.call.toggleSpeaker();
   }
}
