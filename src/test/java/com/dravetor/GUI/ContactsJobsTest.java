package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY + ";" + Contacts.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(PhoneService.class).create();
        PhoneService.pickAction = "";
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int search(ContactsList list, String text) {
        list.searchField.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getListAdapter().getCount();
    }

    private static String firstId() {
        return ContactsList.contactEntries.get(0).substring(ContactsList.contactEntries.get(0).indexOf("[ID_]") + 5);
    }

    private static void longPress(ListView view, int item) {
        view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(item, null, view), item, item);
    }

    private static void pick(int item) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void contactIsAddedFoundEditedAndDeleted() {
        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
        list.addContact();
        AddEditContact add = next(list, AddEditContact.class);
        add.nameField.setText("Carol White");
        add.phoneField0.setText("5553");
        add.addNrFieldButton.performClick();
        pick(2);
        add.phoneField1.setText("5555");
        add.addSipuriFieldButton.performClick();
        add.sipuriField0.setText("carol@127.0.0.1");
        add.saveButton.performClick();
        assertTrue(add.isFinishing());

        assertEquals(1, search(list, "carol"));
        String id = firstId();
        shadowOf(list.getListView()).performItemClick(0);
        ContactDetails details = next(list, ContactDetails.class);
        assertEquals("5555", ((TextView) details.findViewById(R.id.data_call_2)).getText().toString());
        assertEquals(details.getString(R.string.type_work), ((TextView) details.findViewById(R.id.type_2)).getText().toString());
        assertEquals("carol@127.0.0.1", ((TextView) details.findViewById(R.id.data_call_3)).getText().toString());

        ListView view = list.getListView();
        longPress(view, 0);
        pick(0);
        AddEditContact edit = next(list, AddEditContact.class);
        assertEquals("5555", edit.phoneField1.getText().toString());
        edit.nameField.setText("Carol Black");
        edit.phoneField0.setText("5554");
        edit.removeNrButton1.performClick();
        edit.saveButton.performClick();
        assertTrue(edit.isFinishing());

        assertEquals(0, search(list, "white"));
        assertEquals(1, search(list, "black"));
        String[][] phones = AppHelper.getPhoneNumbers(id);
        assertEquals(1, phones.length);
        assertEquals("5554", phones[0][0]);
        assertEquals("carol@127.0.0.1", AppHelper.getSipNumbers(id)[0][0]);

        longPress(view, 0);
        pick(1);
        ok();
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(0, AppHelper.getPhoneNumbers(id).length);
    }

    @Test
    public void savingAContactWithNoNameIsRefused() {
        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
        list.addContact();
        AddEditContact add = next(list, AddEditContact.class);
        add.phoneField0.setText("5556");
        add.saveButton.performClick();
        assertEquals(1, search(list, "5556"));

        longPress(list.getListView(), 0);
        pick(0);
        AddEditContact edit = next(list, AddEditContact.class);
        edit.nameField.setText("");
        edit.saveButton.performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.contact_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, search(list, "5556"));
    }

    @Test
    public void callAppearsInTheLogWithDirectionAndDurationAndTheLogIsCleared() {
        AppSettings.refreshSettingsCache(); // storecallhistory 1: the app's own log
        PhoneService.callLog.clear();
        // a new process whose saved history holds an earlier call: the log reads it when it opens
        PhoneService.historyLoaded = false;
        AppHelper.getInstance().initContext(RuntimeEnvironment.getApplication());
        AppHelper.saveToFile(new ArrayList<Object>(Arrays.asList(Arrays.asList("alice", "5550", "1", "1", "00:10", ""))), AppHelper.getCallLogFilePath());
        PhoneService service = Robolectric.buildService(PhoneService.class).get();
        new SipSettings(RuntimeEnvironment.getApplication(), null);
        // the engine's line when an outgoing call to 5551 ends after 65 s (ErrorHandler.endCall)
        service.receiveNotifications(new ArrayList<Object>(Arrays.asList("CDR,1,5551,5551,1,1,0,65000,200,Normal")));

        CallLogList log = Robolectric.buildActivity(CallLogList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, log.getListAdapter().getCount());
        assertEquals("5550", ((Map) log.getListAdapter().getItem(1)).get("number"));
        Map row = (Map) log.getListAdapter().getItem(0);
        assertEquals(R.drawable.icon_call_outgoing, row.get("call_type"));
        assertEquals(log.getString(R.string.call_duration) + " 01:05", row.get("duration"));

        shadowOf(log.getListView()).performItemClick(0);
        CallLogDetails details = next(log, CallLogDetails.class);
        assertEquals(details.getString(R.string.log_outgoing_call), ((TextView) details.findViewById(R.id.type)).getText().toString());
        details.findViewById(R.id.layout_call).performClick();
        assertEquals("5551", started(details, Call.class).getStringExtra("number"));

        longPress(log.getListView(), 0);
        pick(0);
        assertEquals("5551", started(log, AddEditContact.class).getStringExtra("numbertoadd"));

        log.clearCallLog();
        ok();
        assertEquals(0, log.getListAdapter().getCount());
        assertEquals(0, PhoneService.callLog.size());
    }

    @Test
    public void speedDialSlotIsEditedAndDialled() {
        Message slots = new Message();
        slots.getData().putString("method", "getSpeeddial");
        slots.getData().putString("requestresponse", "{\"result\":[{\"digit\":\"2\",\"phone\":\"\",\"name\":\"\"},{\"digit\":\"3\",\"phone\":\"\",\"name\":\"\"}]}");
        AppHelper.getInstance().apiResponseHandler.handleMessage(slots);

        SpeedDial dial = Robolectric.buildActivity(SpeedDial.class).setup().get();
        shadowOf(dial.getListView()).performItemClick(1);
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.speed_dial_name)).setText("Bob");
        ((EditText) editor.findViewById(R.id.speed_dial_number)).setText("5552");
        ok();
        assertEquals("Bob", ((Map) dial.getListAdapter().getItem(1)).get("name"));
        assertEquals("#3", ((Map) dial.getListAdapter().getItem(1)).get("digit"));

        shadowOf(dial.getListView()).performItemClick(1);
        Intent call = started(dial, Call.class);
        assertEquals("5552", call.getStringExtra("number"));
        assertEquals("outgoing", call.getStringExtra("type"));
    }

    @Test
    public void contactDetailsCallStarBlockChatAndSaveABareNumber() {
        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
        list.addContact("Dave Green", "5557");
        assertEquals(1, search(list, "dave"));
        String id = firstId();
        shadowOf(list.getListView()).performItemClick(0);
        ContactDetails details = next(list, ContactDetails.class);

        details.findViewById(R.id.btn_ct_favorite).performClick();
        assertTrue(AppHelper.isFavorite(id));
        shadowOf(details).clickMenuItem(6);
        assertTrue(AppHelper.isBlocked(id));
        shadowOf(details).clickMenuItem(6);
        assertFalse(AppHelper.isBlocked(id));
        details.findViewById(R.id.layout_message_1).performClick();
        Intent chat = started(details, Chat.class);
        assertEquals("5557", chat.getStringExtra("tofrom"));
        details.findViewById(R.id.layout_call_1).performClick();
        assertEquals("5557", started(details, Call.class).getStringExtra("number"));
        shadowOf(details).clickMenuItem(1);
        ok();
        assertEquals(0, search(list, "dave"));

        Intent bare = new Intent(list, ContactDetails.class).putExtra("fromclass", "calllog").putExtra("number", "5558");
        ContactDetails number = Robolectric.buildActivity(ContactDetails.class, bare).setup().get();
        number.findViewById(R.id.layout_save).performClick();
        assertEquals("5558", started(number, AddEditContact.class).getStringExtra("numbertoadd"));
    }
}
