/*
 * Discard button: when Settings was opened from the menu, runs cleanUp and sets
 * PhoneService.settingsClosed before finishing; otherwise sets PhoneService.exitRequested and
 * finishes.
 */
package com.dravetor.GUI;

import android.view.View;

final class SettingsDiscardAltListener implements View.OnClickListener {
    final Settings settings;
    
    SettingsDiscardAltListener(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
        AppHelper.getInstance().log(5, "EVENT, settings StartSetting discard onclick 2");
        // openedFrom must not be null; any value other than "frommenu" takes the exit path.
        if (settings.openedFrom.equals("frommenu")) {
            settings.cleanUp();
            PhoneService.settingsClosed = true;
            settings.finish();
        } else {
            PhoneService.exitRequested = true;
            settings.finish();
        }
    }
}
