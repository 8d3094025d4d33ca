/*
 * Numpad key handler that sends DTMF "5" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey5Listener implements View.OnClickListener {

	final Call call;
	
	DialKey5Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("5");
	}
}
