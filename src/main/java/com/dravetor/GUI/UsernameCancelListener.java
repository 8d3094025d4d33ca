/*
 * Closes the username dialog through cancel and logs the event. No preference is written and the
 * accounts screen is not opened.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Cancel listener
 */
final class UsernameCancelListener implements DialogInterface.OnClickListener {
    private final Settings settings;

    UsernameCancelListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String style = "EVENT, settings onListItemClick 12 cancel";
        AppHelper.getInstance().log(Log.WARN, style);
    }
}
