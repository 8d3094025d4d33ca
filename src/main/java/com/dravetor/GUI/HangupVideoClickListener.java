/*
 * Logs the video hang-up press and ends the call through the same Call.hangupCall as the voice
 * hang-up button.
 */
package com.dravetor.GUI;

import android.view.View;

final class HangupVideoClickListener implements View.OnClickListener {

	final Call call;
	
	HangupVideoClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity hangupvideo onclick");
		call.hangupCall();
	}
}
