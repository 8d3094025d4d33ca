/*
 * Logs the call screen's transfer button press and opens Call's transfer dialog, passing an empty
 * string.
 */
package com.dravetor.GUI;

import android.view.View;

final class TransferClickListener implements View.OnClickListener {

	final Call call;
	
	TransferClickListener(Call call) {
		this.call = call;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppHelper.getInstance().logEvent(5, "EVENT, call StartCallActivity transfer onclick");
		call.showTransferDialog("");
	}
}
