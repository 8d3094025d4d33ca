/*
 * Call-screen click handler that logs the press and switches video on or off through
 * Call.toggleVideoCall.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddStopVideoClickListener implements View.OnClickListener {

	final Call call;
	
	AddStopVideoClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity addstopvideo onclick");
		call.toggleVideoCall();
	}
}
