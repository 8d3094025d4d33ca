/*
 * Cancel button of the transfer dialog. It closes the dialog first, then logs the event, and sends
 * nothing to the SIP stack.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class TransferCancelListener implements DialogInterface.OnClickListener {

	final Call call;
	
	TransferCancelListener(Call call) {
		this.call = call;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
    	dialog.cancel();
    	AppHelper.getInstance().logEvent(5, "EVENT, call Transfer cancel onclick");
    }
}
