/*
 * Click handler for the hold button on the call screen; it logs the click and calls toggleHold on
 * the call.
 */
package com.dravetor.GUI;

import android.view.View;

final class HoldClickListener implements View.OnClickListener {
   final Call call;

   HoldClickListener(Call call) {
      this.call = call;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, call StartCallActivity hold onclick");
      this.call.toggleHold();
   }
}
