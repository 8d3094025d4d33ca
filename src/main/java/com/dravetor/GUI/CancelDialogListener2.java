/*
 * Dialog button handler that cancels whichever dialog raised the click, whatever the button index
 * in which is.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final Settings settings;

	CancelDialogListener2(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
