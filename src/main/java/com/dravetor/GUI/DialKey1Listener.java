/*
 * Numpad key handler that sends DTMF "1" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey1Listener implements View.OnClickListener {

	final Call call;
	
	DialKey1Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("1");
	}
}
