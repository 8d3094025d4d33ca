/*
 * Click handler for the call row in the call log details: it sets PhoneService.clickDelayUntil 100
 * ms past SipSettings.now() and starts a call to the static CallLogDetails.callNumber, passing
 * false.
 */
package com.dravetor.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class CallLogLayoutCallListener implements View.OnClickListener {
   final CallLogDetails details;

   CallLogLayoutCallListener(CallLogDetails details) {
      this.details = details;
   }

   @Override
   public final void onClick(View view) {
      AppHelper.getInstance().logMessage(5, "EVENT, calloglist onCreate layoutcall onclick");
      PhoneService.clickDelayUntil = SipSettings.now() + 100L;
      this.details.startCall(CallLogDetails.callNumber, false);
   }
}
