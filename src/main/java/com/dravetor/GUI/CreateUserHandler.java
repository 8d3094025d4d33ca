/*
 * Takes the result posted by the account creation request thread and shows it to the user. Unless
 * the response text reports a problem, it saves the new username and password as preferences and
 * may copy them into the settings form. Because it extends Handler with the default constructor,
 * handleMessage runs on the Looper thread this handler was created on, so the UI updates happen
 * there.
 */
package com.dravetor.GUI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class CreateUserHandler extends Handler {
    private final Settings settings;

    CreateUserHandler(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            Bundle bundle = message.getData();
            // A message with no bundle carries no result, so nothing is shown or saved.
            if (bundle == null) {
                AppHelper.getInstance().log(Log.DEBUG, "ERROR, settings threadHandler Bundle is NULL");
                return;
            }
            String result = bundle.getString("result");
            String username = bundle.getString("username");
            String password = bundle.getString("password");

            AppHelper.getInstance().log(Log.DEBUG, "EVENT, AutoCreateNewUser hanling result");

            if (result != null) {
                // A response containing "exec completed" after its first character is shown as
                // "OK". Any other response is shown as raw text.
                if (result.indexOf("exec completed") > 0)
                    settings.showMessage("OK");
                else
                    settings.showMessage(result);
            }
            // Success is judged by the lowercased text lacking "error", "failed" and "not
            // allowed". For example, "User created" saves the credentials, but "Registration
            // FAILED" does not.
            String resultl = result.toLowerCase();
            if (resultl.indexOf("error") < 0 && resultl.indexOf("failed") < 0 && resultl.indexOf("not allowed") < 0) {
                AppHelper.getInstance().putPreference("sipusername", username);
                AppHelper.getInstance().putPreference("password", password);
                // The form fields are filled only when credentials are meant to be shown or no
                // account exists yet. The preferences are saved in either case.
                if (SipSettings.showCredentials || SipSettings.accountCount <= 0) {
                    settings.usernameEdit.setText(username);
                    settings.passwordEdit.setText(password);
                }
            }
        } catch (Throwable e) {
            // Any failure here is only logged, so it never escapes handleMessage.
            AppHelper.getInstance().log(2, "settings newusereg threadHandler", e);
        }
    }
}
