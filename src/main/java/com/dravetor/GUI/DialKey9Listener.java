/*
 * Numpad key handler that sends DTMF "9" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey9Listener implements View.OnClickListener {

	final Call call;
	
	DialKey9Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("9");
	}
}
