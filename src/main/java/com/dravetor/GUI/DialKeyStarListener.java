/*
 * Numpad key handler that sends DTMF "*" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKeyStarListener implements View.OnClickListener {

	final Call call;
	
	DialKeyStarListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("*");
	}
}
