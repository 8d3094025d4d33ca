/*
 * Handles the call screen's accept button. It logs the click, sets PhoneService.acceptTime to
 * SipSettings.now() plus 100, and then asks the Call to accept.
 */
package com.dravetor.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class AcceptClickListener implements View.OnClickListener {

	final Call call;
	
	AcceptClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity accept onclick");
		// This is stamped before acceptCall runs, so code reading acceptTime during acceptance
		// already sees the new value.
		PhoneService.acceptTime=SipSettings.now()+100;
		call.acceptCall();
	}
}
