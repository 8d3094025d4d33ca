/*
 * Copies the server address, username and password fields into the settings "serveraddress_user",
 * "sipusername" and "password", then calls Settings.saveSettings.
 */
package com.dravetor.GUI;

import android.view.View;

final class SettingsSaveClickListener implements View.OnClickListener {
    final Settings settings;

    SettingsSaveClickListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        try {
            AppHelper.getInstance().log(5, "EVENT, settings button save onclick 2");
            String text = settings.serverAddressEdit.getText().toString();
            // A null text is stored as an empty string, so each setting always receives a string.
            if (text == null) {
                text = "";
            }

            AppHelper.getInstance().setSetting("serveraddress_user", text);
            text = settings.usernameEdit.getText().toString();
            if (text == null) {
                text = "";
            }

            AppHelper.getInstance().setSetting("sipusername", text);
            text = settings.passwordEdit.getText().toString();
            if (text == null) {
                text = "";
            }

            AppHelper.getInstance().setSetting("password", text);
            // All three values are written before saveSettings runs, so it works with the current
            // field contents.
            settings.saveSettings();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(3, "settings btnSaveSettingsLogin on click", t);
        }
    }
}
