/*
 * Button handler for a dialog: it cancels the dialog it is attached to and writes a level-5 event
 * entry to the AppHelper log, in that order.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class AddAccountCancelListener implements DialogInterface.OnClickListener {
	final Accounts accounts;
	
	AddAccountCancelListener(Accounts accounts) { this.accounts = accounts; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		AppHelper.getInstance().log(5, "EVENT, accounts AddAccount cancel onclick");
	}
}
