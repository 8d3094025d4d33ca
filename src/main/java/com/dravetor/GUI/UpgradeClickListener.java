/*
 * Reads an upgrade code from a text field. A non-empty code is copied into
 * SipSettings.upgradeCode, saved through Settings and the dialog is closed.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class UpgradeClickListener implements View.OnClickListener {
	final Settings settings;

	private final EditText input;
	private final AlertDialog dialog;

	UpgradeClickListener(Settings settings, EditText input, AlertDialog dialog) {
		this.settings = settings;
		this.input = input;
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings UpgradeToProVersion upgrade");
			
		String upgradeCode = input.getText().toString().trim();
		// Trim runs first, so a code made only of spaces counts as empty. In that case the
		// err_msg_20 message is shown and the dialog stays open.
		if (upgradeCode != null && upgradeCode.length() > 0)
    	{
			SipSettings.upgradeCode = upgradeCode;
    		settings.saveSettings();
			dialog.cancel();
    	} 
		else
			settings.showMessage("" + settings.getResources().getString(R.string.err_msg_20));
	}
}
