/*
 * Numpad key handler that sends DTMF "7" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey7Listener implements View.OnClickListener {

	final Call call;
	
	DialKey7Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("7");
	}
}
