/*
 * Logs the call screen's hang-up button press and ends the call through Call.hangupCall.
 */
package com.dravetor.GUI;

import android.view.View;

final class HangupClickListener implements View.OnClickListener {

	final Call call;
	
	HangupClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity hangup onclick");
		call.hangupCall();
	}
}
