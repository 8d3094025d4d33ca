package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inbox screen listing the saved sms and chat history files that belong to the current own number.
 * The static instance, historyFiles and historyTypes let other classes reach the open screen and
 * its rows.
 */
public class ChatInboxList extends ListActivity {

    public static ChatInboxList instance = null;
    /**
     * File names of the shown rows. Row position pos in the list is the index into this list and
     * into historyTypes.
     */
    public static List historyFiles = null;
    /**
     * Holds "sms" or "chat" for each entry of historyFiles, at the same index.
     */
    public static List historyTypes = null;
    TextView emptyView = null;
    Button newMessageButton = null;
    public String chatAction = "";
    final ArrayList listItems = new ArrayList();

    final int initialValue = 0;

    //-----------------------------------------------------------------------------
    // populate the list of chat history files
    //-----------------------------------------------------------------------------
    private void populateList() {
        // Rebuilds historyFiles and historyTypes from the app's private files directory and
        // appends one map per row to listItems. The caller must clear listItems first, or rows are
        // added twice.
        try {
            String[] fileList = getFilesDir().list();

            if (fileList != null) {
                historyFiles = new ArrayList();
                historyTypes = new ArrayList();

                for (int i = 0; i < fileList.length; ++i) {
                    if ((fileList[i] != null) && (fileList[i].length() > 0)) {
                        // Keeps only names containing an sms or chat prefix where the own number
                        // appears after position 0. The prefix always comes first, so a name that
                        // starts with the number is skipped.
                        if (((fileList[i].indexOf("smsa___") >= 0) || (fileList[i].indexOf("chata___") >= 0)) && (fileList[i].indexOf(PhoneService.sipUsername) > 0)) {
                            historyFiles.add(fileList[i]);
                        }
                    }
                }

                if (historyFiles == null) {
                    return;
                }

                int size = historyFiles.size();

                if (size > 0) {
                    if (historyFiles != null) {
                        String[] fileNames = new String[size];

                        for (int i = 0; i < size; ++i) {
                            // Turns a file name into the other party's number. For example, with
                            // own number 123, "smsa___123___456.txt" becomes "456". The own number
                            // is stripped whichever side of the other number it sits on.
                            fileNames[i] = ((String) historyFiles.get(i)).replace(".txt", "");

                            if (fileNames[i].indexOf("smsa") >= 0) {
                                fileNames[i] = fileNames[i].replace("smsa___", "");
                                // One type is added per file, so historyTypes stays aligned with
                                // historyFiles and fileNames by index.
                                historyTypes.add("sms");
                            }

                            if (fileNames[i].indexOf("chata") >= 0) {
                                fileNames[i] = fileNames[i].replace("chata___", "");
                                historyTypes.add("chat");
                            }

                            fileNames[i] = fileNames[i].replace(PhoneService.sipUsername + "___", ""); //remove own phone nr
                            fileNames[i] = fileNames[i].replace("___" + PhoneService.sipUsername, ""); //remove own phone nr
                        }

                        for (int i = 0; i < size; ++i) {
                            // A known contact is shown as "Name - number". An unknown one shows
                            // only the number.
                            String contactName = Call.getContactNameFromNumber(fileNames[i], true);
                            if ((contactName != null) && (contactName.length() > 0)) {
                                contactName = contactName + " - ";
                            }

                            HashMap hm = new HashMap();
                            String newSmsCount = "";

                            // Unread counts are kept in separate maps for sms and chat, keyed by
                            // the bare number. A missing entry or a count of 0 shows no "(n new)"
                            // text.
                            if (((String) historyTypes.get(i)).equals("sms")) {
                                if (PhoneService.unreadSmsCounts.get(fileNames[i]) != null && ((Integer) PhoneService.unreadSmsCounts.get(fileNames[i])).intValue() > 0) {
                                    newSmsCount = "(" + Integer.toString(((Integer) PhoneService.unreadSmsCounts.get(fileNames[i])).intValue()) + " " + getResources().getString(R.string.new_msg) + ")";
                                }

                                hm.put("name", contactName + fileNames[i]);
                                hm.put("new_msg_count", "" + newSmsCount);
                                hm.put("msg_type", getResources().getString(R.string.msg_type_sms));
                            } else {
                                if (PhoneService.unreadChatCounts.get(fileNames[i]) != null && ((Integer) PhoneService.unreadChatCounts.get(fileNames[i])).intValue() > 0) {
                                    newSmsCount = "(" + Integer.toString(((Integer) PhoneService.unreadChatCounts.get(fileNames[i])).intValue()) + " " + getResources().getString(R.string.new_msg) + ")";
                                }

                                hm.put("name", contactName + fileNames[i]);
                                hm.put("new_msg_count", "" + newSmsCount);
                                hm.put("msg_type", getResources().getString(R.string.msg_type_chat));
                            }

                            listItems.add(hm);
                        }
                    }
                } else {
                    // With no history at all, the new-message flow starts at once. Passing true
                    // makes the inbox finish behind it, so going back does not land on an empty
                    // list.
                    emptyView.setText("");
                    startChatOrSms(true);
                }
            }
        } catch (final Throwable t) {
            // Errors are logged and not thrown, so a bad file name or count leaves a partial list
            // instead of crashing the screen.
            AppHelper.getInstance().logException(2, "smsinboxlist populateList", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // close the sms inbox window
    //-----------------------------------------------------------------------------
    public final void closeInbox() {
        try {
            this.finish();
        } catch (Throwable t) {
            AppHelper.getInstance().logException(3, "smsinboxlist CloseChatInboxList", t);
        }
    }

 
    //-----------------------------------------------------------------------------
    // start chat or sms activity
    //-----------------------------------------------------------------------------
    public final void startChatActivity(String number, String message, boolean close) {
        try {
            AppHelper.getInstance().log(4, "EVENT, smsinboxlist StartChatActivity");

            Intent myIntent = new Intent(this, Chat.class);

            // chatAction must be set by startChatOrSms or a chooser listener before this call,
            // because Chat reads the mode from it.
            myIntent.putExtra("action", chatAction);
            myIntent.putExtra("tofrom", number);
            myIntent.putExtra("tofromname", number);
            myIntent.putExtra("message", message);
            startActivity(myIntent);

            // When close is true, this screen is removed from the back stack after Chat starts.
            if (close) {
                this.finish();
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist StartChatActivity", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // start chat or sms activity
    //-----------------------------------------------------------------------------
    public final void startChatOrSms(boolean cycle) {
        try {
            // With sms turned off in the SIP settings, chat is always used, whatever the cached
            // preference says.
            if (!SipSettings.smsEnabled) {
                chatAction = "chat";
                startChatActivity("", "", cycle);
                return;
            }

            // Without a configured sms URI, sms cannot be offered, so chat is used.
            if (AppSettings.smsUri != null && AppSettings.smsUri.length() > 0) {
                // chatSms "1" forces sms, "2" forces chat and "0" lets the user choose. Any other
                // value starts nothing.
                if (AppSettings.chatSms.equals("1")) { //sms always
                    chatAction = "sms";
                    startChatActivity("", "", cycle);
                } else {
                    if (AppSettings.chatSms.equals("2")) { //chat always
                        chatAction = "chat";
                        startChatActivity("", "", cycle);
                    } else {
                        if (AppSettings.chatSms.equals("0")) {
                            try {
                                String title = getResources().getString(R.string.chat_sms_title);

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // The dialog uses a custom layout, so its buttons are styled and
                                // wired by hand.
                                View layout = inflater.inflate(R.layout.adialog_chat_sms, (ViewGroup) findViewById(R.id.root_layout));

                                Button button;
                                button = (Button) layout.findViewById(R.id.btn_chat);
                                AppHelper.getInstance().styleButton(this, button);
                                button = (Button) layout.findViewById(R.id.btn_sms);
                                AppHelper.getInstance().styleButton(this, button);

                                builder.setView(layout);

                                AlertDialog alert = builder.create();

                                alert.setTitle(title);
                                alert.setIcon(R.drawable.dropdown);
                                alert.show();

                                ((Button) layout.findViewById(R.id.btn_chat)).setOnClickListener(new ChooseChatClickListener(this, "", "", cycle, alert));
                                ((Button) layout.findViewById(R.id.btn_sms)).setOnClickListener(new ChooseSmsClickListener(this, "", "", cycle, alert));
                            } catch (Throwable t) {
                                AppHelper.getInstance().logException(2, "smsinboxlist ChooseChatOrSms", t);
                            }
                        }
                    }
                }
            } else {
                chatAction = "chat";
                startChatActivity("", "", cycle);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist StartChat", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // refresh the list of messages
    //-----------------------------------------------------------------------------
    public final void refreshList() {

        try {
            // The adapter keeps a reference to listItems, so clearing the list and then filling it
            // through populateList changes what this adapter shows.
            ChatInboxRowAdapter tmp = new ChatInboxRowAdapter(this, listItems, new String[]{"name", "new_msg_count", "msg_type"}, new int[]{R.id.name, R.id.new_msg_count, R.id.msg_type});
            listItems.clear();

            // Setting the empty adapter first makes the old rows disappear before the slower file
            // scan runs.
            this.setListAdapter(tmp);

            populateList();

            // Setting the adapter again after populateList makes the list show the rows that were
            // just added.
            this.setListAdapter(tmp);
            registerForContextMenu(getListView());
            getListView().setTextFilterEnabled(true);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist list refresh", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on configuration changed
    //-----------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist onConfigurationChanged", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on create
    //-----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle icicle) {
        try {
            super.onCreate(icicle);


            // These helper calls run before setContentView, and initLayout runs after it, because
            // the layout must exist by then.
            AppHelper.getInstance().prepareActivity(this);

            AppHelper.getInstance().initContext((Context) this);

            setContentView(R.layout.chat_inbox_list);


            AppHelper.initLayout(this);

            AppHelper.getInstance().setPreferredVolumeControl(this);

            // findViewById only works after setContentView, so these lookups must stay below it.
            emptyView = (TextView)findViewById(R.id.sms_list_empty);
            // instance is set only after the views exist, so other classes that reach the screen
            // through it find them set.
            instance = this;

            // Tells PhoneService which screen is in front.
            PhoneService.activeScreen = 1;

            newMessageButton = (Button) findViewById(R.id.new_message);
            AppHelper.getInstance().styleButton(this, newMessageButton);
            newMessageButton.setOnClickListener(new NewMessageClickListener(this));
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist onCreate", t);
        }
    }

    /**
     * Creates the menu
     */
    //-----------------------------------------------------------------------------
    // on create options menu
    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(final android.view.Menu menu) {
        try {
            // Item id 0 is the id that onMenuItemSelected handles as "clear history".
            menu.add(0, 0, 0, R.string.menu_chat_clear_history).setIcon(R.drawable.icon_delete);

        } catch (final Throwable t) {
            AppHelper.getInstance().logException(3, "smsinboxlist onCreateOptionsMenu", t);
        }
        return (super.onCreateOptionsMenu(menu));
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on destroy
    //-----------------------------------------------------------------------------
    @Override
    protected void onDestroy() {

        try {
            super.onDestroy();
            // chatInboxActive is cleared only here. The other lifecycle callbacks set it to true.
            PhoneService.chatInboxActive = false;
            AppHelper.getInstance().logEvent("EVENT, smsinboxlist destroyed", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist onDestroy", t);
        }

        // This is outside the try so the static reference is dropped even if super.onDestroy or
        // logging throws.
        instance = null;
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // list item click handler
    //-----------------------------------------------------------------------------
    /**
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {

        try {
            super.onListItemClick(l, v, pos, id);

            AppHelper.getInstance().log(4, "EVENT, smsinboxlist onListItemClick");

            //the number follows the last "___" separator of the file name
            String fileName = ((String) historyFiles.get(pos)).replace(".txt", "");
            // The other party's number is the text after the last "___". For example,
            // "chata___123___456" gives "456".
            String number = fileName.substring(fileName.lastIndexOf("___") + 3);

            // Opening a conversation drops its unread count, so the badge is gone on the next
            // refresh.
            if (((String) historyTypes.get(pos)).equals("sms")) {
                if (PhoneService.unreadSmsCounts.get(number) != null) {
                    PhoneService.unreadSmsCounts.remove(number);
                }
            }
            if (((String) historyTypes.get(pos)).equals("chat")) {
                if (PhoneService.unreadChatCounts.get(number) != null) {
                    PhoneService.unreadChatCounts.remove(number);
                }
            }

            Intent myIntent = new Intent(this, Chat.class);

            // The stored type, "sms" or "chat", becomes the Chat action, so the conversation opens
            // in the same mode it was saved in.
            myIntent.putExtra("action", (String) historyTypes.get(pos));
            myIntent.putExtra("tofrom", number);
            myIntent.putExtra("tofromname", number);
            myIntent.putExtra("message", "");
            startActivity(myIntent);

        } catch (Throwable t) {
            AppHelper.getInstance().logException(3, "smsinboxlist onListItemClick", t);
        }
    }
    //-----------------------------------------------------------------------------

    @Override
    //-----------------------------------------------------------------------------
    // menu selection handler
    //-----------------------------------------------------------------------------
    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {

        boolean ret = true;
        try {
            switch (item.getItemId()) {
                case 0:
                    try {
                        // Clearing is offered only when rows exist. Otherwise a toast is shown
                        // instead of the confirm dialog.
                        if (historyFiles != null && historyFiles.size() > 0) {
                            String title = getResources().getString(R.string.menu_chat_clear_history);
                            String message = getResources().getString(R.string.delete_all_chat_alert);

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The dialog cannot be cancelled, so the user must pick OK or Cancel,
                            // and each is handled by its own listener.
                            builder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.btn_ok), new ClearAllHistoryOkListener(this))
                                    .setNegativeButton(getResources().getString(R.string.btn_cancel), new ClearAllHistoryCancelListener(this));

                            AlertDialog alert = builder.create();

                            alert.setTitle(title);
                            alert.setIcon(R.drawable.icon_warning);
                            alert.show();
                        } else {
                            String mes = getResources().getString(R.string.err_msg_24);

                            try {
                                Toast toast = Toast.makeText(this, mes, Toast.LENGTH_LONG);
                                toast.show();
                            } catch (Throwable t) {
                                AppHelper.getInstance().logException(2, "smsinboxlist ShowToast", t);
                            }
                        }
                    } catch (Throwable t) {
                        AppHelper.getInstance().logException(3, "smsinboxlist ClearHistoryAlert", t);
                    }
                    break;
                default:
                    ret = super.onMenuItemSelected(featureId, item);
                    break;
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logException(3, "smsinboxlist onMenuItemSelected", t);
            // If handling throws, false is returned and the selection is reported as not consumed.
            ret = false;
        }

        return ret;
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on pause
    //-----------------------------------------------------------------------------
    @Override
    protected void onPause() {


        try {
            super.onPause();
            PhoneService.chatInboxActive = true;
            AppHelper.getInstance().logEvent("EVENT, smsinboxlist paused", 5);

            // Items are cleared on pause so the populateList call in onResume starts from an empty
            // list and does not duplicate rows.
            ChatInboxRowAdapter tmp = new ChatInboxRowAdapter(this, listItems, new String[]{"name", "new_msg_count", "msg_type"}, new int[]{R.id.name, R.id.new_msg_count, R.id.msg_type});
            listItems.clear();
            this.setListAdapter(tmp);

            AppHelper.getInstance().logEvent("EVENT, smsinboxlist destroyed", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist destroy", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on restart
    //-----------------------------------------------------------------------------
    @Override
    protected void onRestart() {

        try {
            super.onRestart();
            PhoneService.chatInboxActive = true;
            AppHelper.getInstance().logEvent("EVENT, smsinboxlist restarted", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist onRestart", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on resume
    //-----------------------------------------------------------------------------
    @Override
    protected void onResume() {

        try {
            super.onResume();
            PhoneService.chatInboxActive = true;
            AppHelper.getInstance().logEvent("EVENT, smsinboxlist resumed", 5);

            try {
                PhoneService.chatInboxActive = true;
                AppHelper.getInstance().logEvent("EVENT, smsinboxlist created", 5);

                ChatInboxRowAdapter tmp = new ChatInboxRowAdapter(this, listItems, new String[]{"name", "new_msg_count", "msg_type"}, new int[]{R.id.name, R.id.new_msg_count, R.id.msg_type});
                // populateList fills listItems before the adapter is set, so the first draw
                // already has the rows.
                populateList();
                this.setListAdapter(tmp);

                registerForContextMenu(getListView());
                getListView().setTextFilterEnabled(true);
            }
            catch (Throwable t) {
                AppHelper.getInstance().logException(2, "smsinboxlist CreateSmsInboxList", t);
            }

        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist resume", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on stop
    //-----------------------------------------------------------------------------
    @Override
    protected void onStop() {

        try {
            super.onStop();
            PhoneService.chatInboxActive = true;
            AppHelper.getInstance().logEvent("EVENT, smsinboxlist stopped", 5);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "smsinboxlist stop", t);
        }
    }
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // on user interaction
    //-----------------------------------------------------------------------------
    @Override
    public void onUserInteraction() {
        try {
            // Records the time of any touch or key, so PhoneService can measure how long the user
            // has been idle.
            PhoneService.lastUserInteraction = SipSettings.now();
        } catch (Throwable t) {
            AppHelper.getInstance().logException(3, "smsinboxlist onUserInteraction", t);
        }
    }
    //-----------------------------------------------------------------------------
}
