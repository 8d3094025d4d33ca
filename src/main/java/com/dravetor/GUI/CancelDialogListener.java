/*
 * Dialog button handler for the contact editor that cancels the dialog, whichever button index it
 * receives.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final AddEditContact contact;
	
	CancelDialogListener(AddEditContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
