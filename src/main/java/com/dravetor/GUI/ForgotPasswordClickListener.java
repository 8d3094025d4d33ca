/*
 * On click, logs the event and asks AppHelper to open SipSettings.forgotPasswordUrl through the
 * shared Settings.appContext, passing along the localized forgot-password string from the settings
 * screen's resources.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class ForgotPasswordClickListener implements View.OnClickListener {
    private final Settings settings;

    ForgotPasswordClickListener(Settings settings) { this.settings = settings; }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings StartSetting forgot password onclick");
        AppHelper.getInstance().openLink(Settings.appContext, SipSettings.forgotPasswordUrl, settings.getResources().getString(R.string.forgotpassword));
    }
}
