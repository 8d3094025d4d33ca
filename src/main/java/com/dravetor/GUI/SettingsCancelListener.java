/*
 * Closes the dialog through cancel and logs the event. Unlike SettingsTimeoutCancelListener, it
 * stores nothing and leaves the pending setting fields of Settings as they are.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Cancel listener
 */
final class SettingsCancelListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    SettingsCancelListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String style = "EVENT, settings onListItemClick 11 cancel";
        AppHelper.getInstance().log(Log.WARN, style);
    }
}
