/*
 * Numpad key handler that sends DTMF "2" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey2Listener implements View.OnClickListener {
	
	final Call call;
	
	DialKey2Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("2");
	}
}
