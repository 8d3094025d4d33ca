/*
 * Shows the softphone accounts stored in the shared AppHelper.accountList as a list with one
 * radio-style row per account, and lets the user pick the active one, delete one or add one. Each
 * account is a List whose index 0 holds the username and index 1 the string "true" or "false";
 * when the brand id is 39, indexes 4 to 6 carry the arguments for releaseDevice. populateAccounts
 * turns accountList into maps in accountRows, which the AccountsAdapter instances display, and
 * refreshList rebuilds them after a change. onDestroy saves the list under "softphoneaccounts"
 * and, if the active account changed, reloads settings for it. The lifecycle callbacks keep
 * PhoneService.accountsActive true while the screen is resumed or restarted and false once it
 * pauses, stops or is destroyed.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Accounts extends ListActivity {
    /**
     * Set in onCreate and cleared as the last step of onDestroy, so it refers to this screen only
     * while it exists.
     */
    public static Accounts instance = null;
    /**
     * Holds one map per account, keyed "radio_account" and "account_username". The same object is
     * handed to every adapter, so clearing and refilling it changes what the list shows.
     */
    final ArrayList accountRows = new ArrayList();
    /**
     * Static, and left holding the last URL built by releaseDevice after that method returns; the
     * ReleaseDeviceThread started there is constructed without arguments.
     */
    static String apiUrlTemplate = "";
    /**
     * Set by onListItemClick when a different account becomes active, then read and reset in
     * onDestroy.
     */
    private boolean accountChanged = false;
    List currentAccount = null;

    /**
     * Needs all three arguments non-null and non-empty. It then fills the URL placeholders: the
     * apikey is the md5 of username + password + a fixed suffix, followed by the username and the
     * device id. Otherwise it logs the call, with the password shown only as "null", "empty" or
     * "***".
     */
    public static void releaseDevice(String un, String pwd, String did) {
        try {
            if (un != null && un.length() > 0 && pwd != null && pwd.length() > 0 && did != null && did.length() > 0) {
                apiUrlTemplate = "https://api.provider.example/api/use_device?apikey=[MD5AUTH]&username=[USERNAME]&voipring_device_id=[VR_DEVICEID]&used=0";
                AppHelper.get();
                apiUrlTemplate = "https://api.provider.example/api/use_device?apikey=[MD5AUTH]&username=[USERNAME]&voipring_device_id=[VR_DEVICEID]&used=0"
                        .replace("[MD5AUTH]", AppHelper.md5(un + pwd + "API_SALT_PLACEHOLDER"));
                apiUrlTemplate = apiUrlTemplate.replace("[USERNAME]", un);
                apiUrlTemplate = apiUrlTemplate.replace("[VR_DEVICEID]", did);
                // The URL is passed through providerApi and finished before the thread starts.
                apiUrlTemplate = AppHelper.providerApi(apiUrlTemplate);
                new ReleaseDeviceThread().start();
            } else {
                AppHelper.get().log(2, "ERROR, Accounts ReleaseDevice invalid parameters: sipusername = " + un + "; password = "
                        + (pwd == null ? "null" : (pwd.length() == 0 ? "empty" : "***")) + "; deviceid = " + did);
            }
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts ReleaseDevice", t);
        }
    }

    /**
     * If accountList is empty, first seeds a default row from the saved "sipusername" and marks it
     * active, so exactly one account exists. Rows are appended to accountRows without clearing it,
     * so callers must clear it first.
     */
    private void populateAccounts() {
        try {
            List row;
            if (AppHelper.accountList == null || AppHelper.accountList.size() <= 0) {
                row = new ArrayList();

                row.add(0, AppHelper.get().getString("sipusername"));
                row.add(1, "true");
                row.add(2, AppHelper.get().getUsernameKey());
                row.add(3, AppHelper.get().getPasswordKey());
                // For brand 39 the row is padded to index 6, so onListItemClick's get(4), get(5)
                // and get(6) find values.
                if (SipSettings.brandId == 39) {
                    row.add(4, "");
                    row.add(5, "");
                    row.add(6, "");
                }
                AppHelper.accountList.add(0, row);
            }
            for (int j = 0; j < AppHelper.accountList.size(); j++) {
                currentAccount = null;
                currentAccount = (List) AppHelper.accountList.get(j);
                HashMap map = new HashMap();
                // Any flag other than the exact string "true" gives an unchecked row.
                if (((String) currentAccount.get(1)).equals("true")) {
                    map.put("radio_account", Boolean.valueOf(true));
                } else {
                    map.put("radio_account", Boolean.valueOf(false));
                }
                map.put("account_username", currentAccount.get(0));
                accountRows.add(map);
            }
        } catch (Throwable t) {
            AppHelper.get().log(2, "populate accounts page", t);
        }
    }

    /**
     * Finds the account index from the row that holds the clicked button, which is the button's
     * parent. It asks for confirmation and leaves the deletion to DeleteAccountClickListener. For
     * example, for username alice the message is the localized text followed by " alice ?".
     */
    public void DeleteAccountClickHandle(View view) {
        try {
            int delIndex = getListView().getPositionForView((View) view.getParent());
            String msg = "";
            String dlgtitle = "";

            dlgtitle = getResources().getString(R.string.dialog_ac_deltitle);
            msg = getResources().getString(R.string.dialog_ac_delmsg);
            msg += " " + (String) ((List) AppHelper.accountList.get(delIndex)).get(0);
            msg += " ?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(true);
            builder.setMessage(msg);
            builder.setIcon(R.drawable.icon_warning);

            // The listener receives the index computed above, so the index must still match
            // accountList when OK is pressed.
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DeleteAccountClickListener(this, delIndex));
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new AccountsCancelListener(this));

            AlertDialog alert = builder.create();
            alert.setTitle(dlgtitle);
            alert.setIcon(R.drawable.dropdown);
            alert.show();
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts DeleteAccountClickHandle", t);
        }
    }

    /**
     * Inflates the add form and gives AddOkListener the username field and the copy-settings
     * checkbox, which it reads when Ok is pressed.
     */
    public final void showAddAccountDialog() {
        try {
            String dlgtitle = getResources().getString(R.string.add_account);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = factory.inflate(R.layout.adialog_accounts, (ViewGroup) findViewById(R.id.root_layout));
            EditText username_field = (EditText) layout.findViewById(R.id.ac_username_filed);
            CheckBox copy_settings = (CheckBox) layout.findViewById(R.id.clone_acc);
            builder.setView(layout);
            builder.setPositiveButton("Ok", new AddOkListener(this, username_field, copy_settings));
            builder.setNegativeButton("Cancel", new AddAccountCancelListener(this));
            AlertDialog alert = builder.create();
            alert.setTitle(dlgtitle);
            alert.setIcon(R.drawable.dropdown);
            alert.show();
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts AddAccount", t);
        }
    }

    /**
     * Clears accountRows and attaches an adapter, then refills the rows and attaches an adapter
     * again so the list shows the new state. For pos above 3 it scrolls to pos - 1; for example,
     * pos 5 selects row 4, and pos 0 to 3 keep the default scroll.
     */
    public final void refreshList(int pos) {
        try {
            AccountsAdapter adapter = new AccountsAdapter(this, accountRows, new String[]{"radio_account", "account_username"}, new int[]{R.id.radio_account, R.id.account_username});
            accountRows.clear();
            setListAdapter(adapter);

            populateAccounts();
            setListAdapter(adapter);
            registerForContextMenu(getListView());
            ListView listView = getListView();
            if (pos > 3)
                listView.setSelection(pos - 1);
            listView.setTextFilterEnabled(false);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts list refresh", t);
        }
    }

    public final void showToast(String msg) {
        try {
            // 1 is the value of Toast.LENGTH_LONG.
            int duration = 1;
            Toast toast = Toast.makeText(this, msg, duration);
            toast.show();
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts ShowToast", t);
        }
    }

    /**
     * Passes the change on to the base class, logging any failure instead of letting it propagate.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts onConfigurationChanged", t);
        }
    }

    /**
     * Registers this activity with AppHelper before and after setting the layout. It then
     * publishes instance, wires the add button, fills accountRows and attaches the adapter. If any
     * step throws, the rest is skipped and only a log entry is made.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppHelper.get();
            AppHelper.register(this);
            AppHelper.get().attachContext(this);
            setContentView(R.layout.accounts_list);
            AppHelper.bindActivity(this);
            AppHelper.get().attachListener(this);
            AppHelper.get().logEvent("EVENT, accounts created", 5);

            instance = this;
            ImageButton add_account = findViewById(R.id.add_account);
            add_account.setOnClickListener(new AddAccountClickListener(this));

            AccountsAdapter adapter = new AccountsAdapter(this, accountRows, new String[]{"radio_account", "account_username"}, new int[]{R.id.radio_account, R.id.account_username});

            populateAccounts();
            ListView listView = getListView();
            setListAdapter(adapter);
            registerForContextMenu(getListView());
            listView.setTextFilterEnabled(false);

            PhoneService.accountsActive = true;
        } catch (Throwable t) {
            AppHelper.get().log(2, "create accounts", t);
        }
    }

    /**
     * Empties the list view, then saves accountList, first removing any stored "softphoneaccounts"
     * entry. If the active account changed and nothing is stored under the username key, it
     * reloads Settings and writes the first row flagged "true" as "username"; otherwise it loads
     * settings from that key. The call log is refetched when the password key exists.
     */
    protected void onDestroy() {
        try {
            super.onDestroy();
            AppHelper.get().logEvent("EVENT, accounts destroyed", 5);
            PhoneService.accountsActive = false;
            AccountsAdapter adapter = new AccountsAdapter(this, accountRows, new String[]{"radio_account", "account_username"}, new int[]{R.id.radio_account, R.id.account_username});
            accountRows.clear();
            setListAdapter(adapter);

            if (AppHelper.contains("softphoneaccounts")) {
                AppHelper.remove("softphoneaccounts");
            }
            AppHelper.saveList(AppHelper.accountList, "softphoneaccounts");
            if (accountChanged) {
                String active_username = "";
                accountChanged = false;
                if (!AppHelper.contains(AppHelper.get().getUsernameKey())) {
                    Settings.load(this);
                    for (int i = 0; i < AppHelper.accountList.size(); i++) {
                        if (((String) ((List) AppHelper.accountList.get(i)).get(1)).equals("true")) {
                            active_username = (String) ((List) AppHelper.accountList.get(i)).get(0);
                            break;
                        }
                    }
                    AppHelper.get().putString("username", active_username);
                } else {
                    AppHelper.settings = AppHelper.lookup(AppHelper.get().getUsernameKey());
                }
                if (AppHelper.contains(AppHelper.get().getPasswordKey())) {
                    PhoneService.callLog = AppHelper.fetch(AppHelper.get().getPasswordKey());
                }
            }
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts destroy", t);
        }

        // Placed outside the try block, so it is cleared even when an earlier step failed.
        instance = null;
    }

    /**
     * Acts only when the tapped row is inactive: that row becomes "true" and every other row
     * "false". For brand 39, releaseDevice is called for each other row, including rows that were
     * already inactive. For example, with three accounts, row 0 active and row 2 tapped, the flags
     * become false, false, true, and rows 0 and 1 are released. The list is refreshed on every
     * tap.
     */
    protected void onListItemClick(ListView listView, View selectedView, int position, long id) {
        try {
            super.onListItemClick(listView, selectedView, position, id);

            if (((String) ((List) AppHelper.accountList.get(position)).get(1)).equals("false")) {
                for (int j = 0; j < AppHelper.accountList.size(); j++) {
                    if (j == position) {
                        ((List) AppHelper.accountList.get(j)).set(1, "true");
                    } else {
                        ((List) AppHelper.accountList.get(j)).set(1, "false");
                        if (SipSettings.brandId == 39)
                            releaseDevice((String) ((List) AppHelper.accountList.get(j)).get(4),
                                    (String) ((List) AppHelper.accountList.get(j)).get(5),
                                    (String) ((List) AppHelper.accountList.get(j)).get(6));
                    }
                }
                accountChanged = true;
            }
            refreshList(position);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts list onclick", t);
        }
    }

    /**
     * Clears the active flag as soon as the screen leaves the foreground.
     */
    protected void onPause() {
        try {
            super.onPause();
            PhoneService.accountsActive = false;
            AppHelper.get().logEvent("EVENT, accounts paused", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts pause", t);
        }
    }

    /**
     * Coming back from a stop sets the flag again; onResume follows and sets it too.
     */
    protected void onRestart() {
        try {
            super.onRestart();
            PhoneService.accountsActive = true;
            AppHelper.get().logEvent("EVENT, accounts restarted", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts restart", t);
        }
    }

    protected void onResume() {
        try {
            super.onResume();
            PhoneService.accountsActive = true;
            AppHelper.get().logEvent("EVENT, accounts resumed", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts resume", t);
        }
    }

    /**
     * Stopping also clears the flag, covering the path from pause to stop.
     */
    protected void onStop() {
        try {
            super.onStop();
            PhoneService.accountsActive = false;
            AppHelper.get().logEvent("EVENT, accounts stopped", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "accounts stop", t);
        }
    }

    /**
     * Records the time of every touch or key in PhoneService.lastUserInteraction. Failures here
     * are logged at level 3, unlike the level 2 used elsewhere in this class.
     */
    public void onUserInteraction() {
        try {
            PhoneService.lastUserInteraction = SipSettings.now();
        } catch (Throwable t) {
            AppHelper.get().log(3, "accounts onUserInteraction", t);
        }
    }
}
