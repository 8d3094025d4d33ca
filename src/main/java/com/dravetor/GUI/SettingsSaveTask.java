/*
 * Saves the settings screen in three steps: onPreExecute swaps in a progress dialog,
 * doInBackground applies the settings, authenticating first for provider type 25, and
 * onPostExecute finishes the activity or shows the error. A result is a failure only when it is
 * non-empty and contains "error" in any case. The caller must set the settings field before
 * execute, since every step reads it, and onPostExecute clears it. Each step keeps a counter n
 * that goes into its log message, showing how far the step got when it failed.
 */
package com.dravetor.GUI;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.CrashHandler;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.List;

final class SettingsSaveTask extends AsyncTask {
    /**
     * Null after construction; the caller assigns it before execute, and onPostExecute sets it
     * back to null.
     */
    Settings settings;

    private SettingsSaveTask() {
        this.settings = null;
    }

    /**
     * The byte argument is ignored; this is the only constructor callable from outside the class.
     */
    SettingsSaveTask(final byte b) {
        this();
    }

    /**
     * Runs on the background thread and returns "" on success, or the authentication result when
     * that result reports an error.
     */
    private String saveSettingsInBackground() {
        int n = 0;
        try {
            CrashHandler.install();
            n = 1;
            // For provider type 25, authenticate decides the outcome: "Error, bad password" is
            // returned as is, while "" or "ok" leads to applySettings and a return of "".
            if (SipSettings.providerType == 25) {
                n = 2;
                final String result = this.settings.authenticate();
                n = 3;
                if (result == null || result.length() <= 0 || result.toLowerCase().indexOf("error") < 0) {
                    n = 5;
                    Settings.applySettings();
                    return "";
                }
                return result;
            }

            // Other providers apply the settings at once, clear needsRegistration if the service
            // is running, and reload the user name from AppHelper.settings, where "sipusername"
            // maps to a list holding the value at index 0.
            n = 7;
            Settings.applySettings();
            n = 8;
            if (PhoneService.serviceRunning) {
                PhoneService.needsRegistration = false;
            }

            n = 9;
            settings.sipUsername = (String) ((List) AppHelper.settings.get("sipusername")).get(0);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings OnSaveSettingsClicked doInBackground (" + Integer.toString(n) + ")", t);
        }

        return "";
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return saveSettingsInBackground();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        // Runs on the UI thread with the string returned by doInBackground.
        final String s = (String) o;
        int n = 1;
        // n marks the step that failed; 10 and 11 tag failures of the cleanup and status steps
        try {
            try {
                // cleanUp runs first for every result, including before an error is shown.
                this.settings.cleanUp();
            } catch (Throwable t) {
                n = 10;
                // Rethrowing passes the failure to the outer catch, with n already set for the log
                // message.
                throw t;
            }

            boolean succeeded;
            try {
                PhoneService.settingsClosed = true;
                // Uses the same success test as the background step: null, empty, or containing no
                // "error" substring.
                succeeded = s == null || s.length() <= 0 || s.toLowerCase().indexOf("error") < 0;
                if (succeeded) {
                    n = 5;
                }
            } catch (Throwable t) {
                n = 11;
                throw t;
            }

            if (succeeded) {
                // For type 25 these updates happen here on the UI thread, because the background
                // path returns before reaching them.
                if (SipSettings.providerType == 25) {
                    n = 6;
                    if (PhoneService.serviceRunning) {
                        PhoneService.needsRegistration = false;
                    }

                    n = 7;
                    this.settings.sipUsername = (String) ((List) AppHelper.settings.get("sipusername")).get(0);
                }

                n = 8;
                this.settings.closing = true;
                n = 9;
                this.settings.finish();
                AppHelper.getInstance().log(4, "EVENT, settings SaveTask finishing activity");
                try {
                    if (SipSettings.providerType == 25) {
                        this.settings.cleanUp();
                    }
                } catch (Throwable t) {
                    n = 10;
                    throw t;
                }
            } else {
                // On failure the activity stays open: saving is cleared and any progress dialog is
                // dismissed.
                this.settings.saving = false;
                n = 2;
                if (Settings.instance != null && Settings.instance.progressDialog != null) {
                    Settings.instance.progressDialog.dismiss();
                }

                n = 3;
                // Shows the trimmed text after the first comma, so "Error, bad password" becomes
                // "bad password"; with no comma, indexOf gives -1 and the whole message is shown.
                this.settings.showError(s.substring(s.indexOf(",") + 1).trim());
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings OnSaveSettingsClicked onPostExecute (" + Integer.toString(n) + ")", t);
        }
        // Clearing the reference stops the task from keeping the finished activity alive.
        this.settings = null;
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before the background step, and replaces the progress dialog only
        // if one already exists.
        int n = 0;
        try {
            final TextView textView = (TextView) Settings.instance.findViewById(R.id.settings_title);
            if (Settings.instance != null && Settings.instance.progressDialog != null) {
                Settings.instance.progressDialog.dismiss();
                n = 1;
                // Both the title and the new dialog show kc_auth_progress for provider type 25 and
                // saving for all other providers.
                if (SipSettings.providerType == 25) {
                    n = 2;
                    textView.setText(this.settings.getResources().getString(R.string.kc_auth_progress));
                    Settings.instance.progressDialog = ProgressDialog.show(this.settings, "",
                            this.settings.getResources().getString(R.string.kc_auth_progress));
                } else {
                    n = 3;
                    textView.setText(this.settings.getResources().getString(R.string.saving));
                    Settings.instance.progressDialog = ProgressDialog.show(this.settings, "",
                            this.settings.getResources().getString(R.string.saving));
                }
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "settings OnSaveSettingsClicked onPreExecute (" + Integer.toString(n) + ")", t);
        }
    }
}
