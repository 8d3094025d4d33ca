/*
 * Click handler for the conference button on the call screen; it logs the click and opens the
 * conference dialog with an empty string argument.
 */
package com.dravetor.GUI;

import android.view.View;

final class ConferenceClickListener implements View.OnClickListener {
   final Call call;

   ConferenceClickListener(Call call) {
      this.call = call;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, call StartCallActivity conference onclick");
      this.call.showConferenceDialog("");
   }
}
