/*
 * Resets the app's settings while keeping ten account and user string values. It reads those
 * values, removes the current account if it exists, replaces AppHelper.settings with an empty map
 * and drops one flagged entry. It then calls Settings.resetState, writes the ten values back and
 * shows a confirmation message. The values are read first and written back last so they survive
 * the reset steps in between.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

final class ResetSettingsOkListener implements DialogInterface.OnClickListener {
	final Settings settings;

	ResetSettingsOkListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 13 ok");

		// These keys are captured before anything is removed or reset, because they are restored
		// unchanged at the end.
		String username = AppHelper.getHelper().getString("username");
		String password = AppHelper.getHelper().getString("password");
		String serveraddress_orig = AppHelper.getHelper().getString("serveraddress_orig");
		String serveraddress_user = AppHelper.getHelper().getString("serveraddress_user");
		String proxyaddress = AppHelper.getHelper().getString("proxyaddress");
		String sipusername = AppHelper.getHelper().getString("sipusername");
		String displayname = AppHelper.getHelper().getString("displayname");
		String email = AppHelper.getHelper().getString("email");
		String voicemail = AppHelper.getHelper().getString("voicemail");
		String callforwardonbusy = AppHelper.getHelper().getString("callforwardonbusy");
	    
		// The account is looked up by the helper's current account id, and removal only runs when
		// that id still exists.
		if (AppHelper.accountExists(AppHelper.getHelper().getAccountId()))
			AppHelper.removeAccount(AppHelper.getHelper().getAccountId());
    		
		AppHelper.settings = null;
		// Replacing the shared map discards every settings entry it held, including any pending
		// edits.
		AppHelper.settings = new HashMap<String, List<String>> ();
    		
		// drop the first entry flagged "true"
		for (int ii = 0; ii < AppHelper.entries.size(); ii++) {
			// Each entry is a list whose index 1 holds a flag string. Only the first entry equal
			// to "true" is removed, and the break also stops the loop before the removal shifts
			// later indices.
			if (AppHelper.entries.get(ii).get(1).equals("true")) {
				AppHelper.entries.remove(ii);
				break;
        	}
		}
    		
		Settings.resetState(Settings.context); 
		
		// Writing the saved values after Settings.resetState lets them outlast the reset.
		AppHelper.getHelper().putString("username", username);
		AppHelper.getHelper().putString("password", password);
		AppHelper.getHelper().putString("serveraddress_orig", serveraddress_orig);
		AppHelper.getHelper().putString("serveraddress_user", serveraddress_user);
		AppHelper.getHelper().putString("proxyaddress", proxyaddress);
		AppHelper.getHelper().putString("sipusername", sipusername);
		AppHelper.getHelper().putString("displayname", displayname);
		AppHelper.getHelper().putString("email", email);
		AppHelper.getHelper().putString("voicemail", voicemail);
		AppHelper.getHelper().putString("callforwardonbusy", callforwardonbusy);
		
		// The confirmation text comes from the reset_settings_msg2 resource.
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
}
