/*
 * Numpad key handler that sends DTMF "6" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKey6Listener implements View.OnClickListener {

	final Call call;
	
	DialKey6Listener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("6");
	}
}
