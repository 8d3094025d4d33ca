/*
 * Numpad key handler that sends DTMF "8" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey8Listener implements View.OnClickListener {

	final Call call;
	
	DialKey8Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("8");
	}
}
