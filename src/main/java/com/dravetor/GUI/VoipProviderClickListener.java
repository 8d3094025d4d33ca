/*
 * Click handler for a button that logs a level 5 event and opens a fixed provider list page
 * through the helper's openUrl with Settings.context.
 */
package com.dravetor.GUI;

import android.view.View;

final class VoipProviderClickListener implements View.OnClickListener {
	final Settings settings;
	
	VoipProviderClickListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings ServerAddressHelp voipprovider");
		AppHelper.getHelper().openUrl(Settings.context,"http://www.provider-list.example/VoIPServiceProviders.aspx");
	}
}
