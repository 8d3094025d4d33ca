/*
 * Handles the OK button of the add-account dialog. It checks the typed name, builds a new account
 * entry, puts it at the front of AppHelper.accounts, prepares the shared AppHelper.settings map
 * for it and writes that map to a new per-account settings file. The check box picks the starting
 * point: unchecked starts from defaults, checked keeps the current settings with the login and
 * server fields blanked. The handler ends by reloading AppHelper.settings from the active
 * account's settings file and refreshing the list on the Accounts screen.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class AddOkListener implements DialogInterface.OnClickListener {
    final Accounts accounts;
    private final EditText nameText;
    private final CheckBox checkBox;

    AddOkListener(Accounts accounts, EditText nameText, CheckBox checkBox) {
       this.accounts = accounts;
        this.nameText = nameText;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().logMessage(5, "EVENT, accounts AddAccount ok onclick");
        // trim drops the outer spaces; a name that is empty after trimming goes to the err_msg_4
        // toast at the bottom.
        String name = this.nameText.getText().toString().trim();
        if(name != null && name.length() > 0) {
            // The length rule runs before the pattern, so names of 1 to 3 characters get err_msg_9
            // with " 4" appended; for example "ab" stops here.
            if(name.length() < 4) {
                this.accounts.showToast(this.accounts.getResources().getString(R.string.err_msg_9) + " " + Integer.toString(4));
            } else if(!name.matches("^[A-Za-z0-9_-]{2,120}$")) {
                // Reached by names of 4 or more characters that contain anything other than
                // letters, digits, underscore or hyphen, or that are longer than 120 characters;
                // for example "desk 1" fails on the inner space.
                this.accounts.showToast(this.accounts.getResources().getString(R.string.err_msg_10));
            } else {
                // Entry layout by index: 0 is the name, 1 is the string "true", 2 is the settings
                // file name and 3 is the call log file name, and with brandId 39 three empty
                // strings fill 4 to 6. Both file names share one timestamp: now() returning 12345
                // with the name desk_1 gives softphonesettings_12345_desk_1 and
                // softphonecalllog_12345_desk_1.
                List account = new ArrayList();
                String timestamp = Long.toString(SipSettings.now());
                String settingsFile = "softphonesettings_" + timestamp + "_" + name;
                account.add(0, name);
                account.add(1, "true");
                account.add(2, settingsFile);
                String callLogFile = "softphonecalllog_" + timestamp + "_" + name;
                account.add(3, callLogFile);
                if(SipSettings.brandId == 39) {
                    account.add(4, "");
                    account.add(5, "");
                    account.add(6, "");
                }

                // Inserting at index 0 shifts every existing entry down by one.
                AppHelper.accounts.add(0, account);
                // Unchecked: settings are rebuilt from defaults, and the five values read first
                // are saved back afterwards so they survive the reset.
                if(!this.checkBox.isChecked()) {
                    String auliansw = AppHelper.getInstance().getParameter("auliansw");
                    String auliansw2 = AppHelper.getInstance().getParameter("auliansw2");
                    String allCallCount = AppHelper.getInstance().getParameter("allcallcount");
                    String currTunneledCall = AppHelper.getInstance().getParameter("currtunneledcall");
                    String appName = AppHelper.getInstance().getParameter("app_name");
                    // The old map is cleared before it is replaced by a fresh one, and then
                    // Settings.applyDefaults runs with Accounts.instance.
                    AppHelper.settings.clear();
                    AppHelper.settings = null;
                    AppHelper.settings = new HashMap();
                    Settings.applyDefaults(Accounts.instance);
                    AppHelper.getInstance().saveParameter("auliansw", auliansw);
                    AppHelper.getInstance().saveParameter("auliansw2", auliansw2);
                    AppHelper.getInstance().saveParameter("allcallcount", allCallCount);
                    AppHelper.getInstance().saveParameter("currtunneledcall", currTunneledCall);
                    AppHelper.getInstance().saveParameter("app_name", appName);
                } else {
                    // Checked: the current settings are kept, but the login and server fields are
                    // blanked, so only the name saved below is filled in.
                    AppHelper.getInstance().saveParameter("sipusername", "");
                    AppHelper.getInstance().saveParameter("username", "");
                    AppHelper.getInstance().saveParameter("password", "");
                    AppHelper.getInstance().saveParameter("serveraddress_user", "");
                    AppHelper.getInstance().saveParameter("serveraddress_orig", "");
                    AppHelper.getInstance().saveParameter("proxyaddress", "");
                }

                // Both sipusername and username take the new name on either branch.
                AppHelper.getInstance().saveParameter("sipusername", name);
                AppHelper.getInstance().saveParameter("username", name);
                // Any file under the active account's settings name is removed before the map is
                // written to the new settingsFile.
                if(AppHelper.fileExists(AppHelper.getInstance().getActiveAccSettingsFileName())) {
                    AppHelper.fileDelete(AppHelper.getInstance().getActiveAccSettingsFileName());
                }

                AppHelper.writeHashMapToFile(AppHelper.settings, settingsFile);
                AppHelper.getInstance().log("EVENT, Accounts Settings saved to file", 5);
                // With more than one account, index 1 of the entry at position 0, which is the one
                // just inserted, is set to "false".
                if(AppHelper.accounts != null && AppHelper.accounts.size() > 1) {
                    ((List)AppHelper.accounts.get(0)).set(1, "false");
                }

                // AppHelper.settings becomes whatever readHashMapFromFile returns for the active
                // account's settings file, and refreshList(0) then redraws the list.
                AppHelper.settings = AppHelper.readHashMapFromFile(AppHelper.getInstance().getActiveAccSettingsFileName());
                this.accounts.refreshList(0);
            }
        } else {
            this.accounts.showToast(this.accounts.getResources().getString(R.string.err_msg_4));
        }

    }
}
