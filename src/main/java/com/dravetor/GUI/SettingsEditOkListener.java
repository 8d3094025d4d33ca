/*
 * Saves the text from the settings edit dialog for the setting named in Settings.settingName, then
 * refreshes the list row at position. There are three paths. For brand 32, username and password
 * go to separate preferences only. A password containing "****" is not saved. Anything else is
 * stored through buildSettingValue, after which the pending fields are reset.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipSettings;

/**
 * Handles OK (ok) on settings edit dialog
 */
final class SettingsEditOkListener implements DialogInterface.OnClickListener {
    private final Settings settings;
    private final EditText input;
    private final int position;

    SettingsEditOkListener(Settings settings, EditText input, int position) {
        this.settings = settings;
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String style = "EVENT, settings onListItemClick 1 ok";
        AppHelper.getInstance().log(Log.WARN, style);
        // The trimmed text is used, so surrounding spaces are never saved.
        String value = input.getText().toString().trim();

        if (value != null) {
            // brand 32 keeps the provider login under separate keys (the SIP login comes from the provider)
            if (SipSettings.brandId == 32 && (settings.settingName.equals("sipusername") || settings.settingName.equals("password"))) {
                // This branch writes only those two preferences. It neither sets settingValue nor
                // resets the pending fields.
                if (settings.settingName.equals("sipusername"))
                    AppHelper.getInstance().putPreference("sipusername_talktalknow", value);
                if (settings.settingName.equals("password"))
                    AppHelper.getInstance().putPreference("password_talktalknow", value);
            } else {
                // The text gets "000" appended, so "30" is stored as "30000".
                if (settings.settingName.equals("ringtimeout") || settings.settingName.equals("calltimeout"))
                    value += "000";
                settings.settingValue = value;

                // Any value containing four asterisks in a row counts as unchanged, for example
                // "ab****". The pending fields are left as they were.
                if (settings.settingName.equals("password") && settings.settingValue.indexOf("****") >= 0) {
                    //password not changed (contains mask), do not save!
                    settings.refreshItem(position);
                    return;
                }
                // The SIP username is also saved as the "username" preference, besides its entry
                // in AppHelper.settings.
                if (settings.settingName.equals("sipusername"))
                    AppHelper.getInstance().putPreference("username", settings.settingValue);
                if (settings.settingName.equals("extraoption")) {
                    // The extra option is applied right away, before it is stored.
                    Settings.applyExtraOption(settings.settingValue);
                }
                AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
                settings.settingName = "";
                settings.settingValue = "";
                settings.valueB = "";
                settings.valueC = "";
                settings.valueD = "";
                settings.valueE = "";
            }
        }
        // The row is refreshed on both the brand path and the normal save path.
        settings.refreshItem(position);
    }
}
