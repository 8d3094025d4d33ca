/*
 * Click handler for the reject button: it sets PhoneService.clickDelayUntil 100 ms past
 * SipSettings.now() before calling rejectCall, and logs the click afterwards.
 */
package com.dravetor.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class RejectClickListener implements View.OnClickListener {
   final Call call;

   RejectClickListener(Call call) {
      this.call = call;
   }

   @Override
   public final void onClick(View view) {
      PhoneService.clickDelayUntil = SipSettings.now() + 100L;
      this.call.rejectCall();
      AppHelper.getInstance().logMessage(5, "EVENT, call StartCallActivity reject onclick");
   }
}
