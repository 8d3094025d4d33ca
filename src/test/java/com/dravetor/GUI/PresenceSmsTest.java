package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Presence over SIP and the SMS receive poll, from the program's start (alice through TabWidget) with bob as the other user agent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PresenceSmsTest {
    PeerAgent bob;

    @BeforeClass
    public static void kamailio() throws Exception {
        StartTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        PhoneService.serviceRunning = false; // a fresh start, whatever service an earlier test class left marked running
        SipSettings.licenseLevel = 50;
        AppHelper.setSetting("enablepresence", "1");
    }

    @After
    public void tearDown() throws Exception {
        new StartTest().stop();
        bob.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
        bob.close();
        SipSettings.presenceLevel = 0;
        SipSettings.brandId = 0;
        SipSettings.proVersion = false;
        SipSettings.smsEnabled = false;
        PhoneService.presenceMap.clear();
        AppHelper.settings = new HashMap<String, List<String>>(); // the settings of these tests (brand, numexistscalled) stay here
    }

    @Test
    public void chosenStatusIsPublished() throws Exception {
        TabWidget tabs = StartTest.start("Registered", 15000);
        String sub = bob.request("SUBSCRIBE", "sip:alice@127.0.0.1", "Event: presence\r\nExpires: 60\r\nAccept: application/pidf+xml\r\n", "");
        assertEquals(200, PeerAgent.code(sub));
        bob.reply(bob.expect("NOTIFY"), 200, "OK", "", ""); // the state before the choice

        tabs.statusContainer.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "Set your presence": DND
        String notify = bob.expect("NOTIFY");
        bob.reply(notify, 200, "OK", "", "");
        assertTrue(PeerAgent.body(notify).contains("<note>DND</note>"));

        // the program closed and started again: the saved status reaches the watcher
        new StartTest().stop();
        StartTest.start("Registered", 15000);
        do bob.reply(notify = bob.expect("NOTIFY"), 200, "OK", "", "");
        while (!PeerAgent.body(notify).contains("<note>DND</note>"));
    }

    @Test
    public void contactsStateArrivesByNotifyAndShows() throws Exception {
        AppHelper.setSetting("presenceuserlist", ",carol,");
        Robolectric.buildActivity(ContactsList.class).setup().get().addContact("Bob", "bob");
        StartTest.start("Registered", 15000);
        String pidf = "<?xml version=\"1.0\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:bob@127.0.0.1\">"
                + "<tuple id=\"b\"><status><basic>open</basic></status><note>Away</note></tuple></presence>";
        String ok = bob.request("PUBLISH", "sip:bob@127.0.0.1", "Event: presence\r\nExpires: 60\r\nContent-Type: application/pidf+xml\r\n", pidf);
        assertEquals(200, PeerAgent.code(ok));

        CallScreenTest.await(() -> "2".equals(PhoneService.presenceMap.get("bob")) && PhoneService.presenceMap.get("carol") != null);
        Intent number = new Intent(RuntimeEnvironment.getApplication(), ContactDetails.class).putExtra("fromclass", "phone").putExtra("number", "bob");
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, number).setup().get();
        ImageView icon = details.findViewById(R.id.presence_call_1);
        assertEquals(R.drawable.presence_yellow, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bob.request("PUBLISH", "sip:bob@127.0.0.1", "Event: presence\r\nExpires: 0\r\nSIP-If-Match: " + PeerAgent.header(ok, "SIP-ETag") + "\r\n", "");
    }

    @Test
    public void smsIsCollectedByTheServicePollAndOffered() throws Exception {
        ProviderTest.startProvider(8090); // the address of the build's receive poll (R.string.sms_uri_recieve)
        try {
            ProviderTest.get("newuser?username=alice&password=alicepw");
            ProviderTest.get("newuser?username=sam&password=sam12345");
            ProviderTest.get("recharge?username=sam&password=sam12345&pin=500500500");
            ProviderTest.get("sms?username=sam&password=sam12345&from=sam&to=alice&message=hello+alice");
            SipSettings.proVersion = true; // the purchase switch of the poll
            AppHelper.setSetting("brandid", "39"); // the brand whose reader parses the poll's JSON
            AppHelper.setSetting("chatsms", "1"); // SMS whenever SMS is offered
            StartTest.start("Registered", 15000);
            for (int s = 0; s < 400 && !AppHelper.fileExists("smsa___alice___sam.txt"); s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ten ticks of the service timer (under two when idle)
                SipSettings.sleep(20L);
            }
            assertTrue(AppHelper.fileExists("smsa___alice___sam.txt"));

            ChatInboxList inbox = Robolectric.buildActivity(ChatInboxList.class).setup().get();
            View row = inbox.getListAdapter().getView(0, null, inbox.getListView());
            assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().endsWith("sam"));
            assertEquals("SMS", ((TextView) row.findViewById(R.id.msg_type)).getText().toString());
            shadowOf(inbox.getListView()).performItemClick(0);
            Chat opened = Robolectric.buildActivity(Chat.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("hello alice", ((TextView) opened.getListAdapter().getView(0, null, opened.getListView()).findViewById(R.id.text)).getText().toString());
            assertEquals(null, PhoneService.unreadSmsCounts.get("sam"));
            inbox.findViewById(R.id.new_message).performClick();
            assertEquals("sms", shadowOf(inbox).getNextStartedActivity().getStringExtra("action"));
        } finally {
            ProviderTest.stopProvider();
        }
    }
}
