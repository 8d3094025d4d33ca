package com.dravetor.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;
import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.FileTransferTest;
import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Files and contacts over the FTP address (pyftpdlib on loopback), from the program's start (alice) to the peer bob. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileTransferScreenTest {
    final Process[] ftpd = new Process[1];
    File root;
    String url;
    PeerAgent bob;

    @BeforeClass
    public static void kamailio() throws Exception {
        StartTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("ftproot").toFile();
        url = FileTransferTest.startFtp(root, ftpd);
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        SipSettings.licenseLevel = 50;
        AppHelper.setSetting("ftp_addr", url);
    }

    @After
    public void tearDown() throws Exception {
        new StartTest().stop();
        AppHelper.setSetting("loadcontacts", "");
        AppHelper.setSetting("ftp_addr", "");
        bob.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
        bob.close();
        ftpd[0].destroy();
    }

    @Test
    public void fileSentToTheTypedNumberReachesTheContact() throws Exception {
        byte[] data = new byte[3000];
        new java.util.Random(3).nextBytes(data);
        File chosen = new File(Files.createTempDirectory("pick").toFile(), "photo.jpg");
        Files.write(chosen.toPath(), data);
        TabWidget tabs = StartTest.start("Registered", 15000);

        ((EditText) Phone.instance.findViewById(R.id.phonenumber)).setText("bob");
        shadowOf(tabs).clickMenuItem(31);
        FileTransfer screen = Robolectric.buildActivity(FileTransfer.class, shadowOf(Phone.instance).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        screen.findViewById(R.id.btn_send_file).performClick();
        assertEquals("File sent", ShadowToast.getTextOfLatestToast());

        String message = bob.expect("MESSAGE");
        bob.reply(message, 200, "OK", "", "");
        String reference = PeerAgent.body(message);
        assertEquals(url.replace("files:filespw@", "").replace("FILENAME", "photo.jpg"), reference);
        // bob, a user of the same FTP address, fetches it with that address's login
        try (InputStream in = new URL(reference.replace("//", "//files:filespw@")).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void contactsLoadedAtStartAreListedAndCalled() throws Exception {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Files.write(new File(root, "contacts.txt").toPath(), "Carol,sip:carol@127.0.0.1,555300,1,\r\nBob,sip:bob@127.0.0.1,555200,2,\r\n".getBytes("UTF-8"));
        AppHelper.setSetting("loadcontacts", "4");
        StartTest.start("Registered", 15000);

        ContactsList list = Robolectric.buildActivity(ContactsList.class).setup().get();
        CallScreenTest.await(() -> list.getListAdapter().getCount() == 2);
        assertEquals("Bob", ((TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.name)).getText().toString());
        shadowOf(list.getListView()).performItemClick(0);
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
        CallScreenTest.await(() -> "bob@127.0.0.1".equals(((TextView) details.findViewById(R.id.data_call_2)).getText().toString()));
        details.findViewById(R.id.layout_call_2).performClick();
        Call call = CallScreenTest.screen(shadowOf(details).getNextStartedActivity());
        String invite = bob.expect("INVITE");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp());
        bob.expect("ACK");
        CallScreenTest.await(() -> PhoneService.instance.sipStack.getInCallState() == 2);
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
    }
}
