/*
 * Cancels the dialog that raised the click, then writes a level 5 event log entry marking the
 * cancel of list item 14.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CodecOptionsCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;

	CodecOptionsCancelListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 14 cancel");
	}
}
