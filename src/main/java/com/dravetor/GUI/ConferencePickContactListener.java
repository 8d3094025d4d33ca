/*
 * Pick-contact button in the conference dialog. It sets PhoneService's static pickingContact flag
 * and the pick action "transfer", opens ContactsList with request code 300, then cancels the
 * dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class ConferencePickContactListener implements View.OnClickListener {

	final Call call;
	 
	private final AlertDialog dialog;
	
	ConferencePickContactListener(Call call, AlertDialog d) {
		this.call = call;
		dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().writeLog("EVENT, Call Conference btnPickContact onclick", 5);
		// Both static values are set before startActivityForResult, so they are in place before
		// ContactsList opens.
		PhoneService.pickingContact=true;
		PhoneService.pickAction = "transfer";
		final Intent i = new Intent(Call.instance, ContactsList.class);
		call.startActivityForResult(i,300); 
		dialog.cancel();
	}
}
