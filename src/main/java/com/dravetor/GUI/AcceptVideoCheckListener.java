/*
 * On each click, saves the state of the call screen's accept-video checkbox as the setting
 * video_accept_checkbox.
 */
package com.dravetor.GUI;

import android.view.View;

final class AcceptVideoCheckListener implements View.OnClickListener {

	final Call call;
	
	AcceptVideoCheckListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity acceptvideo onclick");
		// The checkbox state is stored as the literal strings "true" or "false", not as a boolean.
		if (call.acceptVideoCheckBox.isChecked()) AppHelper.getInstance().putSetting("video_accept_checkbox","true");
		else AppHelper.getInstance().putSetting("video_accept_checkbox","false");
	}
}
