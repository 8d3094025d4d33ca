/*
 * Click handler for a button that logs a level 5 event and then saves through
 * Settings.saveSettings.
 */
package com.dravetor.GUI;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final Settings settings;

	SaveClickListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings button save onclick");
		
		settings.saveSettings();
	}
}
