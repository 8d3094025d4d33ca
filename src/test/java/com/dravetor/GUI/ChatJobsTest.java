package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipCoreTest;
import com.lanmelio.mizudroid.sipstack.SipSettings;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The chat and SMS screens: chats through kamailio with PeerAgent as the other party, SMS through the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatJobsTest {
    Application app;
    PeerAgent bob;

    @BeforeClass
    public static void servers() throws Exception {
        SipCoreTest.kamailio();
        ProviderTest.startProvider();
    }

    @AfterClass
    public static void stopProvider() throws Exception {
        ProviderTest.stopProvider();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        AppHelper.getInstance().initContext(app);
        AppHelper.settings = new HashMap<String, List<String>>();
        PhoneService.unreadChatCounts.clear();
        PhoneService.unreadSmsCounts.clear();
        AppHelper.pendingItems.clear();
    }

    @After
    public void tearDown() {
        new StartTest().stop();
        if (bob != null) bob.close();
        PhoneService.instance = null;
        PhoneService.pickAction = ""; // the picker's mode, which the contact-pick test leaves set
    }

    @Test
    public void chatIsSentAndReceivedByThePeer() throws Exception {
        startAlice();
        Chat chat = open("chat", "bob");
        chat.messageInput.setText("hello bob");
        chat.sendButton.performClick();
        String message = bob.expect("MESSAGE");
        assertEquals("hello bob", PeerAgent.body(message));
        bob.reply(message, 200, "OK", "", "");
        assertEquals("Me: ", row(chat, 0, R.id.name));
        assertEquals("", chat.messageInput.getText().toString());
    }

    @Test
    public void chatFromThePeerIsShownOrCountedUnread() throws Exception {
        startAlice();
        Chat chat = open("chat", "bob");
        assertEquals(200, PeerAgent.code(bob.request("MESSAGE", "sip:alice@127.0.0.1", "Content-Type: text/plain\r\n", "hi alice")));
        CallScreenTest.await(() -> chat.getListAdapter().getCount() == 1);
        assertEquals("hi alice", row(chat, 0, R.id.text));

        Robolectric.buildActivity(Chat.class, intent("chat", "carol")).setup();
        idle();
        assertEquals(200, PeerAgent.code(bob.request("MESSAGE", "sip:alice@127.0.0.1", "Content-Type: text/plain\r\n", "still there?")));
        CallScreenTest.await(() -> Integer.valueOf(1).equals(PhoneService.unreadChatCounts.get("bob")));
        ChatInboxList inbox = Robolectric.buildActivity(ChatInboxList.class).setup().get();
        int i = ChatInboxList.historyFiles.indexOf("chata___alice___bob.txt");
        assertEquals("(1 new)", row(inbox, i, R.id.new_msg_count));
    }

    @Test
    public void smsIsSentFromTheConversation() throws Exception {
        login("rob", "rob12345");
        login("sam", "sam12345");
        ProviderTest.get("recharge?username=sam&password=sam12345&pin=500500500");
        Chat chat = open("sms", "rob");
        chat.messageInput.setText("hello rob");
        chat.sendButton.performClick();
        assertEquals("hello rob", row(chat, 0, R.id.text));
        String held = ""; // what the provider holds for rob's receive poll
        for (int i = 0; i < 100 && !held.contains("hello rob"); i++, SipSettings.sleep(50L)) held += ProviderTest.get("sms_receive?username=rob&password=rob12345");
        assertTrue(held.contains("hello rob"));
    }

    /** With SMS set to be used always but without the purchase, a contact picked for a new conversation opens a chat. */
    @Test
    public void pickedContactOpensAChatWithoutThePurchase() {
        AppHelper.getInstance().setSetting("chatsms", "1");
        AppSettings.refreshSettingsCache();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Chat chat = open("chat", "");
        chat.pickContactButton.performClick();
        assertEquals("contacts", shadowOf(chat).getNextStartedActivity().getStringExtra("tab"));
        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get(); // the launcher's contacts tab
        list.addContact("Rob", "4930555111");
        list.searchField.setText("Rob");
        idle();
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Chat.class.getName(), opened.getComponent().getClassName());
        assertEquals("chat", opened.getStringExtra("action"));
    }

    @Test
    public void conversationIsCleared() {
        Chat.saveMissedIncomingChat("chat", "bob", "bob", "old news", "");
        Chat chat = open("chat", "bob");
        assertEquals(1, chat.getListAdapter().getCount());
        shadowOf(chat).clickMenuItem(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(chat.isFinishing());
        assertFalse(AppHelper.fileExists("chata___" + PhoneService.sipUsername + "___bob.txt"));
    }

    @Test
    public void historyKeepsItsMessagesAcrossAPauseAndResume() {
        Chat.saveMissedIncomingChat("chat", "bob", "bob", "old news", "");
        ActivityController<Chat> screen = Robolectric.buildActivity(Chat.class, intent("chat", "bob")).setup();
        idle();
        Chat chat = screen.get();
        chat.messageInput.setText("one");
        chat.sendButton.performClick();
        screen.pause().resume();
        chat.messageInput.setText("two");
        chat.sendButton.performClick();
        screen.pause();
        assertEquals(3, AppHelper.readListFile("chata___" + PhoneService.sipUsername + "___bob.txt").size());
    }

    @Test
    public void emptyMessageIsNotSent() {
        Chat chat = open("chat", "");
        chat.messageInput.setText(" hi ");
        assertEquals("2", chat.charCountView.getText().toString());
        chat.sendButton.performClick();
        assertEquals("Enter the contact to chat with", ShadowToast.getTextOfLatestToast());
        chat.toNumberInput.setText("bob");
        chat.messageInput.setText("");
        chat.sendButton.performClick();
        assertEquals(0, chat.getListAdapter().getCount());
    }

    private void startAlice() throws Exception {
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        SipSettings.licenseLevel = 50;
        StartTest.start("Registered", 15000);
    }

    private Intent intent(String action, String peer) {
        return new Intent(app, Chat.class).putExtra("action", action).putExtra("tofrom", peer).putExtra("tofromname", peer).putExtra("message", "");
    }

    /** The conversation screen as the inbox opens it, after its delayed set-up. */
    private Chat open(String action, String peer) {
        Chat chat = Robolectric.buildActivity(Chat.class, intent(action, peer)).setup().get();
        idle();
        return chat;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String row(android.app.ListActivity screen, int pos, int id) {
        return ((TextView) screen.getListAdapter().getView(pos, null, screen.getListView()).findViewById(id)).getText().toString();
    }

    private void login(String user, String password) throws Exception {
        ProviderTest.get("newuser?username=" + user + "&password=" + password);
        AppHelper.getInstance().setSetting("sipusername", user);
        AppHelper.getInstance().setSetting("password", password);
        AppHelper.getInstance().setSetting("sms_uri", AppHelper.getInstance().getSetting("sms_uri").replace(":8090/", ":" + ProviderTest.port + "/"));
        AppSettings.refreshSettingsCache();
    }
}
