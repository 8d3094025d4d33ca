/*
 * Click handler for a button that logs a level 5 event and delegates to Settings.showHelp.
 */
package com.dravetor.GUI;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
	final Settings settings;

	HelpClickListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 23 help");
	
		settings.showHelp();
	}
}
