/*
 * Logs the chat button press and opens a chat using Call's static current number and caller name.
 */
package com.dravetor.GUI;

import android.view.View;

final class ChatClickListener implements View.OnClickListener {

	final Call call;
	
	ChatClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v) 
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity chat onclick");
		call.startChat(Call.callNumber,Call.callerName);
	}
}
