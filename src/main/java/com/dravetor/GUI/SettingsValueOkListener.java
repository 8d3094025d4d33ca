/*
 * Stores the trimmed dialog text for the pending setting through buildSettingValue, with no
 * conversion or mask check, then resets the pending fields and refreshes the row at position.
 * Empty text is stored as well, which replaces the old value with "".
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Handles OK (ok) on text edit dialog
 */
final class SettingsValueOkListener implements DialogInterface.OnClickListener {
    private final Settings settings;
    private final EditText input;
    private final int position;

    SettingsValueOkListener(Settings settings, EditText input, int position) {
        this.settings = settings;
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String style = "EVENT, settings onListItemClick 11 ok";
        AppHelper.getInstance().log(Log.WARN, style);
        String value = input.getText().toString().trim();

        if (value != null) {
            settings.settingValue = value;
        }

        // The other pending parts are carried over unchanged in the order valueB, valueE, valueC,
        // valueD.
        AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
        settings.settingName = "";
        settings.settingValue = "";
        settings.valueB = "";
        settings.valueC = "";
        settings.valueD = "";
        settings.valueE = "";
        // The row is refreshed after the reset, so it shows the newly stored value.
        settings.refreshItem(position);
    }
}
