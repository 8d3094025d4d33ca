/*
 * Numpad key handler that sends DTMF "3" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey3Listener implements View.OnClickListener {

	final Call call;
	
	DialKey3Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("3");
	}
}
