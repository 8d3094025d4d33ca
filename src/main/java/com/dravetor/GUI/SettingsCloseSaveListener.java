/*
 * On the save button of the close prompt, logs a level 5 event and saves through
 * Settings.saveSettings. It does not finish the activity itself.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class SettingsCloseSaveListener implements DialogInterface.OnClickListener {
	final Settings settings;

	SettingsCloseSaveListener(Settings settings) {
		this.settings = settings;
	}

	/** Callback called when "save" button is clicked */
	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings OnSettingsCloseAlert save");
		settings.saveSettings();
	}
}
