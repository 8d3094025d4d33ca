/*
 * Click handler for a button that cancels the AlertDialog passed to its constructor, closing that
 * dialog from a control inside it.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {
	final Settings settings;
	
	private final AlertDialog dialog;

	CancelDialogClickListener(Settings settings, AlertDialog dialog) {
		this.settings = settings;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.cancel();
	}
}
