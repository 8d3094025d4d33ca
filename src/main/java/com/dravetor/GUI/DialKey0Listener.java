/*
 * Numpad key handler that sends DTMF "0" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey0Listener implements View.OnClickListener {

	final Call call;
	
	DialKey0Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("0");
	}
}
