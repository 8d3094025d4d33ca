/*
 * Interconnect button in the conference dialog. It logs the press, asks the SIP stack for a
 * conference with an empty number, then closes the dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ConferenceInterconnectListener implements View.OnClickListener {

	final Call call;
	private final AlertDialog dialog;
	
	ConferenceInterconnectListener(Call call, AlertDialog d) {
		this.call = call;
		this.dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().logEvent(5, "EVENT, call Conference interconnect onclick");
		// This is skipped when the service or its stack is absent, but the dialog is still
		// cancelled.
		if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.conferenceCall("");
		dialog.cancel();
	}
}
