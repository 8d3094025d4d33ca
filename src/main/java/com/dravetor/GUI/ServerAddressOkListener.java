/*
 * Applies the trimmed text from a dialog input as a server address. Depending on SipSettings flags
 * it stores it under the upperserver key, rejects it with a warning, or writes it into
 * AppHelper.settings for the pending setting name. Where it stores the value, it clears the
 * pending fields in Settings. On the normal path it finally refreshes the list row at the given
 * position.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.List;

final class ServerAddressOkListener implements DialogInterface.OnClickListener {
	final Settings settings;
	private final EditText input;

	private final int position;

	ServerAddressOkListener(Settings settings, EditText input, int position) {
		this.settings = settings;
		this.input = input;
		this.position = position;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AppHelper.getHelper().log(5, "EVENT, settings onListItemClick 22 ok");
		// Trimming means surrounding spaces never reach any of the stored values.
		String value2 = input.getText().toString().trim();
		if (value2 != null) {
			settings.settingValue = value2;
	       	
			// In upper-server mode the value goes only to the helper's string store. The return
			// also skips the row refresh at the end.
			if (SipSettings.upperServerMode) {
				AppHelper.getHelper().putString("upperserver", settings.settingValue);
				if (SipSettings.userServerMode > 0) {
					AppHelper.getHelper().putString("serveraddress_user", settings.settingValue);
				}
				
				settings.settingName = ""; 
				settings.settingValue = "";
				settings.valueB = "";
				settings.valueC = "";
				settings.valueD = "";
				settings.valueE = "";
				
				return;
			}
			
			if (SipSettings.userServerMode > 0) {
				// A dot counts only after index 0. With the dot warning enabled, such a value
				// shows the warning and returns without saving, refreshing or clearing the pending
				// fields.
				if (SipSettings.dotWarningEnabled &&  settings.settingValue.indexOf(".") > 0) {
					
					AppHelper.getHelper().showAlert(Settings.context, settings.getResources().getString(R.string.warning),
							settings.getResources().getString(R.string.warning_msg_2), true);
							
					return;
				}

				settings.settingValue = settings.settingValue.toLowerCase();		
	    	    // Only a lowercased value with a dot past index 0, or one equal to the fixed
	    	    // literal, overwrites slot 0 of the serveraddress_orig list. Other values skip
	    	    // this step but are still saved below.
	    	    if (settings.settingValue.indexOf(".") > 0 || settings.settingValue.toLowerCase().equals("mizu")) {
        			// The store holds a "serveraddress_orig" list from the defaults (Settings.loadDefaults).
        			List<String> list = AppHelper.settings.get("serveraddress_orig");
        			list.set(0, settings.settingValue);
        			AppHelper.settings.put(settings.settingName, list);
        		}
		    } else {
	    		// SipSettings.userServerMode <= 0
	    		List<String> list = AppHelper.settings.get("serveraddress_orig");
	    	    // Outside user-server mode every value overwrites slot 0 of the serveraddress_orig
	    	    // list, and that same list is put under the pending setting name.
	    	    list.set(0, settings.settingValue);
	    	    AppHelper.settings.put(settings.settingName, list);
	    	}
	    	
	    	// The final entry under the pending name is the built setting value, which replaces
	    	// any list put there a moment earlier.
	    	AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
	    	settings.settingName = ""; 
	    	settings.settingValue = "";
	    	settings.valueB = "";
			settings.valueC = "";
			settings.valueD = "";
			settings.valueE = "";
		}
       	
		// Reached on every path except the two early returns, so the row at position is redrawn
		// after the save or after the null check.
		settings.refreshItem(position);
	}
}
