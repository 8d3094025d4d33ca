/*
 * On cancel, for "ringtimeout" or "calltimeout" only, writes the pending value back and resets
 * every pending field. For any other setting it stores nothing and keeps the pending fields. In
 * every case the dialog is then cancelled.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Handles cancel (cancel) on settings edit dialog; timeout values are stored back with their "000" suffix
 */
final class SettingsTimeoutCancelListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    SettingsTimeoutCancelListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String style = "EVENT, settings onListItemClick 1 cancel";
        AppHelper.getInstance().log(Log.WARN, style);
        if (settings.settingName.equals("ringtimeout") || settings.settingName.equals("calltimeout")) {
            // A pending value of "30" is stored as "30000", the same form the OK path produces for
            // these settings.
            settings.settingValue = settings.settingValue + "000";
            // The other pending parts, valueB, valueE, valueC and valueD, are passed through
            // unchanged.
            AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
            settings.settingName = "";
            settings.settingValue = "";
            settings.valueB = "";
            settings.valueC = "";
            settings.valueD = "";
            settings.valueE = "";
        }
        dialog.cancel();
    }
}
