/*
 * On OK, saves the trimmed text as both the "sipusername" and "username" preferences, then opens
 * the Accounts activity. It neither touches the pending setting fields of Settings nor writes to
 * AppHelper.settings. Empty text is also saved and still opens Accounts.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

/**
 * Handles OK (ok) on username edit dialog
 */
final class UsernameOkListener implements DialogInterface.OnClickListener {
    private final Settings settings;
    private final EditText input;

    UsernameOkListener(Settings settings, EditText input) {
        this.settings = settings;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String style = "EVENT, settings onListItemClick 12 ok";
        AppHelper.getInstance().log(Log.WARN, style);
        String value = input.getText().toString().trim();

        if (value != null) {
            AppHelper.getInstance().putPreference("sipusername", value);
            AppHelper.getInstance().putPreference("username", value);
            // The intent is built with the static application context but started from the
            // Settings activity.
            Intent i = new Intent(Settings.appContext, com.dravetor.GUI.Accounts.class);
            settings.startActivity(i);
        }
    }
}
