package com.dravetor.GUI;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner listener that stores the chosen item as the pending entry's value in AppHelper.settings
 * and then clears the pending fields.
 */
final class ServerSelectListener implements AdapterView.OnItemSelectedListener {
	final Settings settings;
	private final String[] items;

	ServerSelectListener(Settings settings, String[] values) {
		this.settings = settings;
		items = values;
	}

	public final void onItemSelected(AdapterView parent, View v, int pos, long id) {
		// the first selection comes from the spinner's initial setup and is skipped
		if (!settings.initialized) {
			settings.initialized=true;
			return;
		}
		// pos indexes the values array given at construction, so that array must match the
		// spinner's items one to one.
		settings.settingValue = items[pos];
		
		AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
		// Clearing every pending field after the put keeps the next dialog from reusing this
		// entry's key or fields.
		settings.settingName = ""; 
		settings.settingValue = "";
		settings.valueB = "";
		settings.valueC = "";
		settings.valueD = "";
		settings.valueE = "";
	}


	public final void onNothingSelected(AdapterView parent) {
	}
}
