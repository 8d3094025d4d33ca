/*
 * Numpad key handler that sends the DTMF hash "#" through the Call, without logging.
 */
package com.dravetor.GUI;

import android.view.View;

final class DialKeyHashListener implements View.OnClickListener {

	final Call call;
	
	DialKeyHashListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		call.sendDtmf("#");
	}
}
