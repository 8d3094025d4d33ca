/*
 * Checks the stored session when the phone screen starts, across AsyncTask's three steps.
 * onPreExecute reads "session_token", then either sets up the views and marks PhoneService
 * running, or sends the user to settings and closes the screen. doInBackground fetches
 * provisioning through phone.getKcProvisioning, and onPostExecute acts on the reply. sessionToken
 * is written in onPreExecute and read by the two later steps.
 */
package com.dravetor.GUI;

import android.os.AsyncTask;

final class SessionCheckTask extends AsyncTask {
    final Phone phone;
    String sessionToken = "";

    SessionCheckTask(Phone phone) {
        this.phone = phone;
    }

    /**
     * Returns an empty string when the token is missing or too short, or when provisioning throws.
     * onPostExecute therefore receives either the provisioning reply or an empty string.
     */
    private String checkSession() {
        String fallback = "";

        String result;
        try {
            result = fallback;
            if(this.sessionToken != null) {
                result = fallback;
                if(this.sessionToken.length() >= 3) {
                    result = this.phone.getKcProvisioning();
                }
            }
        } catch (Throwable e) {
            AppHelper.getInstance().log(2, "settings OnSaveSettingsClicked doInBackground", e);
            result = fallback;
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.checkSession();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        String result = (String)resultObject;

        try {
            if(this.sessionToken != null && this.sessionToken.length() >= 3) {
                // An error reply has the form "error,<message>"
                if(result != null && result.length() > 0 && result.toLowerCase().indexOf("error") >= 0) {
                    // The message starts after the first comma, so "Error, session expired" toasts
                    // "session expired". A reply without a comma is shown whole, because indexOf
                    // gives -1.
                    String message = result.substring(result.indexOf(",") + 1).trim();
                    this.phone.showToast(message);
                    if(TabWidget.instance != null) {
                        TabWidget.instance.startSettings("appstart");
                    }

                    this.phone.finish();
                } else if(PhoneService.serviceRunning) {
                    // A reply with no "error" in it flags a reconnect, only while the service is
                    // marked running: the service timer (re)starts the SIP stack.
                    PhoneService.sipStackStartPending = true;
                }
            } else {
                // A missing or too-short token again routes to settings and closes the screen, as
                // onPreExecute does.
                if(TabWidget.instance != null) {
                    TabWidget.instance.startSettings("appstart");
                }

                this.phone.finish();
            }
        } catch (Throwable e) {
            AppHelper.getInstance().log(2, "settings OnSaveSettingsClicked onPostExecute", e);
        }

    }

    @Override
    protected final void onPreExecute() {
        try {
            this.sessionToken = AppHelper.getInstance().getSetting("session_token");
            if(this.sessionToken != null && this.sessionToken.length() > 3) {
                Phone.accountName = AppSettings.sipUsername;
                this.phone.initViews();
                PhoneService.serviceRunning = true;
            } else {
                if(TabWidget.instance != null) {
                    TabWidget.instance.startSettings("appstart");
                }

                this.phone.finish();
            }
        } catch (Throwable e) {
            AppHelper.getInstance().log(2, "settings OnSaveSettingsClicked onPreExecute", e);
        }

    }
}
