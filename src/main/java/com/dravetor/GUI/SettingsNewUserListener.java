/*
 * Logs the new-user click at level 5 and hands off to Settings.startNewUser; the listener keeps
 * only the Settings reference.
 */
package com.dravetor.GUI;

import android.view.View;

final class SettingsNewUserListener implements View.OnClickListener {
    final Settings settings;
    
    SettingsNewUserListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
        AppHelper.getInstance().log(5, "EVENT, settings StartSetting newuser onclick");
        settings.startNewUser();
    }
}
