/*
 * Click handler for a button that either opens account creation or shows the help page at
 * SipSettings.helpUrl, depending on SipSettings.accountState.
 */
package com.dravetor.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class CustomUrlClickListener implements View.OnClickListener {
	final Settings settings;

	CustomUrlClickListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(View v) {
		AppHelper.getHelper().log(5, "EVENT, settings StartSetting cutom url button onclick");

		// A null or one-character SipSettings.helpTitle is replaced by the localized menu_help
		// string before the help page is shown.
		String title = SipSettings.helpTitle;
		if (title == null || title.length() < 2)
			title = settings.getResources().getString(R.string.menu_help);

		// account state 50 opens the account creation page instead of the help page
		if (SipSettings.accountState == 50) 
			settings.openCreateAccount();
		else
			AppHelper.getHelper().showHelp(Settings.context, SipSettings.helpUrl,title);

	}
}
