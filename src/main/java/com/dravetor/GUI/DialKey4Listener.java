/*
 * Numpad key handler that sends DTMF "4" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey4Listener implements View.OnClickListener {
	
	final Call call;
	
	DialKey4Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("4");
	}
}
