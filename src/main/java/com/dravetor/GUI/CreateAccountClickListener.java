/*
 * Click handler for a button that logs a level 5 event and then asks the owning Settings screen to
 * open account creation.
 */
package com.dravetor.GUI;

import android.view.View;

final class CreateAccountClickListener implements View.OnClickListener {
	final Settings settings;
	
	CreateAccountClickListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings ServerAddressHelp createaccount");
		
		settings.openCreateAccount();
	}
}
