/*
 * Interconnect button in the transfer dialog. It logs the press, asks the SIP stack to transfer
 * with an empty number, then closes the dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class TransferInterconnectListener implements View.OnClickListener {

	final Call call;
	private final AlertDialog dialog;
	
	TransferInterconnectListener(Call call, AlertDialog d) {
		this.call = call;
		this.dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().logEvent(5, "EVENT, call Transfer interconnect onclick");
		// This is skipped when the service or its stack is absent, but the dialog is still
		// cancelled.
		if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.transferCall("");
		dialog.cancel();
	}
}
