/*
 * Logs the call screen's numpad button press and shows or hides the numpad through
 * Call.toggleNumpad.
 */
package com.dravetor.GUI;

import android.view.View;

final class NumpadClickListener implements View.OnClickListener {

	final Call call;
	
	NumpadClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity numpad onclick");
		call.toggleNumpad();
	}
}
