/*
 * Cancels the dialog that raised the click and writes a level 5 event log entry for the cancel of
 * list item 13.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ResetSettingsCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;

	ResetSettingsCancelListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 13 cancel");
	}
}
