package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;


import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The contacts tab, and the contact picker when PhoneService.pickAction is set (chatsms, conference,
 * transfer, forwardcall, filetransfer). AppHelper.recordSearch fills contactEntries ("Name[ID_]id").
 */
public class ContactsList extends ListActivity {
    public static ContactsList instance = null;
    public static List<String> contactEntries = new ArrayList<String>();
    static String savedTabTitle = "";
    static String savedTabSubtitle = "";
    EditText searchField = null;
    View contactsPanel = null;
    boolean contactsOnly = false;
    ContactsListLoadTask loadTask = null;
    TextView emptyView = null;
    final ArrayList<HashMap<String, String>> contactRows = new ArrayList<HashMap<String, String>>();

    /**
     * Keeps the tab's status line to show again when a search ends.
     */
    static void refreshContactsView() {
        if (instance == null) return;
        savedTabTitle = instance.getResources().getString(R.string.contacts_title);
        savedTabSubtitle = Integer.toString(contactEntries == null ? 0 : contactEntries.size());
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            instance = this;
            AppHelper.registerActivity(this);
            setContentView(R.layout.contacts_list);
            AppHelper.getInstance().log(5, "EVENT, contactlist created");
            searchField = (EditText) findViewById(R.id.searchcontacts);
            searchField.addTextChangedListener(new ContactsListSearchWatcher(this));
            ImageButton backspace = (ImageButton) findViewById(R.id.btnbackspace);
            backspace.setOnClickListener(new ContactsListBackspaceListener(this));
            backspace.setOnLongClickListener(new ContactsListClearLongClickListener(this));
            contactsPanel = findViewById(R.id.contacts_footer);
            ((ToggleButton) findViewById(R.id.toggle_view)).setOnClickListener(new ContactsListToggleListener(this));
            emptyView = (TextView) findViewById(R.id.contacts_empty);
            getListView().setOnItemLongClickListener(new ContactsListItemLongClickListener(this));
            loadTask = new ContactsListLoadTask(this);
            loadTask.context = this;
            loadTask.execute(new String[]{""});
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist create", t);
        }
    }

    protected void onDestroy() {
        try {
            super.onDestroy();
            if (loadTask != null) loadTask.cancel(false);
            AppHelper.getInstance().log(5, "EVENT, contactlist destroyed");
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist destroy", t);
        }
        if (instance == this) instance = null;
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        if (getParent() != null) return getParent().onCreateOptionsMenu(menu);
        return true;
    }

    public final void populateList() {
        try {
            contactRows.clear();
            for (int i = 0; contactEntries != null && i < contactEntries.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", contactEntries.get(i).substring(0, contactEntries.get(i).indexOf("[ID_]")));
                contactRows.add(map);
            }
            setListAdapter(new ContactsListAdapter(this, contactRows, new String[]{"name"}, new int[]{R.id.name}));
            emptyView.setVisibility(contactRows.size() > 0 ? View.GONE : View.VISIBLE);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist PopulateList", t);
        }
    }

    /**
     * Opens the contact, or in pick mode offers its numbers.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            super.onListItemClick(listView, view, position, id);
            String entry = contactEntries.get(position);
            String name = entry.substring(0, entry.indexOf("[ID_]"));
            String contactId = entry.substring(entry.indexOf("[ID_]") + 5);
            if (PhoneService.pickAction != null && PhoneService.pickAction.length() > 0) {
                ArrayList<String> numbers = new ArrayList<String>();
                String[][] phones = AppHelper.getPhoneNumbers(contactId);
                for (int i = 0; phones != null && i < phones.length; i++) if (phones[i][0] != null) numbers.add(phones[i][0]);
                String[][] sips = AppHelper.getSipNumbers(contactId);
                for (int i = 0; sips != null && i < sips.length; i++) if (sips[i][0] != null) numbers.add(sips[i][0]);
                CharSequence[] str = numbers.toArray(new CharSequence[numbers.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.choose_number));
                builder.setItems(str, new ContactsListPickNumberListener(this, str, name));
                builder.create().show();
            } else {
                Intent intent = new Intent(this, ContactDetails.class);
                intent.putExtra("contact_id", contactId);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist onListItemClick", t);
        }
    }

    public final void addContact() {
        Intent intent = new Intent(this, AddEditContact.class);
        intent.putExtra("action", "add");
        intent.putExtra("numbertoadd", "");
        startActivity(intent);
    }

    /**
     * Adds a contact with one phone number to the device's contacts.
     */
    public final void addContact(String name, String number) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist AddContact", t);
        }
    }

    public final void deleteContact(String id) {
        try {
            getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)), null, null);
            Toast.makeText(this, getResources().getString(R.string.contact_deleted), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist DeleteContact", t);
        }
    }

    /**
     * Deletes the listed contacts.
     */
    public final void removeContacts() {
        try {
            for (int i = 0; contactEntries != null && i < contactEntries.size(); i++)
                deleteContact(contactEntries.get(i).substring(contactEntries.get(i).indexOf("[ID_]") + 5));
            loadTask = new ContactsListLoadTask(this);
            loadTask.context = this;
            loadTask.execute(new String[]{""});
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist RemoveContacts", t);
        }
    }

    /**
     * Sends the contacts' numbers to the SIP stack (presence contact list).
     */
    public final void syncContacts() {
        try {
            boolean done = false;
            if (PhoneService.instance != null && PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.stack != null) {
                String merged = "";
                List numbers = AppHelper.getContactNumbers();
                for (int i = 0; numbers != null && i < numbers.size(); i++) {
                    String n = ((String) numbers.get(i)).replaceAll("[ ()-]", "");
                    if (n.length() > 0) merged += (merged.length() > 0 ? "," : "") + n;
                }
                done = PhoneService.instance.sipStack.stack.pushContactList(URLEncoder.encode(merged, "UTF-8"));
            }
            Toast.makeText(this, getResources().getString(done ? R.string.sync_succeded : R.string.sync_failed), Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "contactlist SyncContacts", t);
        }
    }

    public final void showEditContact(String id, String name) {
        Intent intent = new Intent(this, AddEditContact.class);
        intent.putExtra("action", "edit");
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("numbertoadd", "");
        startActivity(intent);
    }

    public final void showDeleteConfirm(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.contact_alert_title));
        builder.setMessage(getResources().getString(R.string.delete_contact_alert));
        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ContactsListDeleteConfirmListener(this, id));
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new ContactsListDeleteCancelListener(this));
        builder.create().show();
    }

    public final void startChatSms(String name, String number) {
        Intent intent = new Intent(this, Chat.class);
        // SMS only where the other screens offer it: a pro build with an SMS address (smsEnabled) and sms_uri set
        boolean sms = com.lanmelio.mizudroid.sipstack.SipSettings.smsEnabled && AppSettings.smsUri != null && AppSettings.smsUri.length() > 0;
        intent.putExtra("action", sms && AppSettings.chatSms.equals("1") ? "sms" : "chat");
        intent.putExtra("tofrom", number);
        intent.putExtra("tofromname", name);
        intent.putExtra("message", "");
        startActivity(intent);
        finish();
    }
}
