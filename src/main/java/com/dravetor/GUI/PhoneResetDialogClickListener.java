/*
 * View click handler that asks the live Phone instance to reconnect, skips that step when no
 * instance exists, and cancels the dialog in either case.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class PhoneResetDialogClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	private final AlertDialog dialog;
	
	PhoneResetDialogClickListener(AppHelper owner, final AlertDialog dialog)
	{
		this.owner = owner;
		
		this.dialog = dialog;

	}

	public final void onClick(View v) {
		if (Phone.instance != null) { Phone.instance.reconnect(); };
		dialog.cancel();
	}

}
