/*
 * Resets settings the same way as the reset-settings handler, but keeps only five account fields.
 * It then writes fixed default values for the audio processing flags, codec, CPU speed, network
 * speed and frame count keys.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

final class ResetToDefaultsListener implements DialogInterface.OnClickListener {
	final Settings settings;

	ResetToDefaultsListener(Settings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Read before the reset and written back after it. Proxy, display name, email, voicemail
		// and call forwarding values are not kept on this path.
		String username = AppHelper.getHelper().getString("username");
		String password = AppHelper.getHelper().getString("password");
		String serveraddress_orig = AppHelper.getHelper().getString("serveraddress_orig");
		String serveraddress_user = AppHelper.getHelper().getString("serveraddress_user");
		String sipusername = AppHelper.getHelper().getString("sipusername");
        	
		if (AppHelper.accountExists(AppHelper.getHelper().getAccountId()))
			AppHelper.removeAccount(AppHelper.getHelper().getAccountId());
        
		AppHelper.settings = null;
		AppHelper.settings = new HashMap<String, List<String>> ();
        	
		// drop the first entry flagged "true"
		for (int ii = 0; ii < AppHelper.entries.size(); ii++) {
			// Entries are lists with a flag string at index 1. The first one equal to "true" is
			// removed and the loop stops, so any later flagged entries remain.
			if (AppHelper.entries.get(ii).get(1).equals("true")) {
				AppHelper.entries.remove(ii);
				break;
            	}
		}
        	
		Settings.resetState(Settings.context);
		
		// Restoring after Settings.resetState lets these account values survive the reset.
		AppHelper.getHelper().putString("username", username);
		AppHelper.getHelper().putString("password", password);
		AppHelper.getHelper().putString("serveraddress_orig", serveraddress_orig);
		AppHelper.getHelper().putString("serveraddress_user", serveraddress_user);
		AppHelper.getHelper().putString("sipusername", sipusername);
		
		// default beallitasok
		AppHelper.getHelper().putString("agc_orig", "0");
		// Defaults are written as strings after the preserved values: the four processing flags
		// "0", codec "1", cpuspeed "2", networkspeed "3" and framecount "0".
		AppHelper.getHelper().putString("aec_orig", "0");
		AppHelper.getHelper().putString("denoise_orig", "0");
		AppHelper.getHelper().putString("plc_orig", "0");
		AppHelper.getHelper().putString("codec", "1");
		AppHelper.getHelper().putString("cfgcpuspeed", "2");
		AppHelper.getHelper().putString("cfgnetworkspeed", "3");
		AppHelper.getHelper().putString("codecframecount", "0");
				
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
}
