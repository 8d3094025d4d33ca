/*
 * Pick-contact button in the forward dialog. It sets PhoneService's static pickingContact flag and
 * the pick action "forwardcall", opens ContactsList with request code 400, then cancels the
 * dialog.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class ForwardPickContactListener implements View.OnClickListener {

	final Call call;
	private final AlertDialog dialog;
	 
	ForwardPickContactListener(Call call, AlertDialog d) {
		this.call = call;
		dialog = d;
	}
	
	@Override
	public final void onClick(View v) {
		AppHelper.getInstance().writeLog("EVENT, Call ForwardCall btnPickContact onclick", 5);
		// Both static values are set before startActivityForResult, so they are in place before
		// ContactsList opens.
		PhoneService.pickingContact=true;
		PhoneService.pickAction = "forwardcall";
		final Intent i = new Intent(Call.instance, ContactsList.class);
		call.startActivityForResult(i,400); 
		dialog.cancel();
	}
}
