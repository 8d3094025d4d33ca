package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The speed-dial tab (brand 25) against the provider stand-in's JSON-RPC API (own copy on free ports), kamailio and the peer bob. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpeedDialTest {
    PeerAgent bob;
    SipStackWrapper sip;
    TabWidget tabs;

    @BeforeClass
    public static void servers() throws Exception {
        StartTest.kamailio();
        ProviderTest.startProvider();
    }

    @AfterClass
    public static void stopProvider() throws Exception {
        ProviderTest.stopProvider();
    }

    /** Provisioning as it reaches the phone: alice's provider account, the token issued for it, the brand and the API address; then the start. */
    @Before
    public void setUp() throws Exception {
        ProviderTest.get("newuser?username=alice&password=alicepw");
        AppHelper.setSetting("session_token", post("session_token", "username=alice&password=alicepw"));
        AppHelper.setSetting("api_uri", "http://127.0.0.1:" + ProviderTest.port + "/api");
        AppHelper.setSetting("brandid", "25");
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        SipSettings.licenseLevel = 50;
        tabs = StartTest.start("Registered", 15000);
        sip = PhoneService.instance.sipStack;
    }

    @After
    public void tearDown() throws Exception {
        new StartTest().stop();
        for (String key : new String[]{"session_token", "api_uri", "brandid"}) AppHelper.setSetting(key, "");
        SipSettings.brandId = 0;
        bob.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
        bob.close();
    }

    @Test
    public void savedSlotsAreCalledFromTheListAndByTheirDigit() throws Exception {
        // the first start's launcher: the brand's speed-dial tab, and the slots it asks the provider for
        Intent tab = shadowOf(shadowOf(tabs.tabHost).getSpecByTag("speeddial")).getContentAsIntent();
        CallScreenTest.await(() -> AppHelper.speedDials.size() == 10);
        SpeedDial screen = Robolectric.buildActivity(SpeedDial.class, tab).setup().get();
        save(screen, 2, "Bob", "bob");
        save(screen, 7, "Bob office", "bob");
        File state = new File(ProviderTest.dir, "state.json");
        CallScreenTest.await(() -> read(state).contains("Bob office"));

        // a tap on the named slot calls it
        tap(screen, 2);
        bobAnswers(CallScreenTest.screen(shadowOf(screen).getNextStartedActivity()));

        // reloaded from the provider when the launcher comes back, slot 7 is the list's eighth row, which the pad's 7 dials
        List<String> before = AppHelper.speedDials.get(7);
        StartTest.launcher.pause().resume();
        CallScreenTest.await(() -> AppHelper.speedDials.size() == 10 && AppHelper.speedDials.get(7) != before);
        assertEquals("Bob office", AppHelper.speedDials.get(7).get(2));
        Phone phone = Phone.instance; // the launcher's dial pad
        touch(phone.findViewById(R.id.btn7));
        phone.findViewById(R.id.btncall).performClick();
        bobAnswers(CallScreenTest.screen(shadowOf(phone).getNextStartedActivity()));
    }

    /** The dial pad of brand 25 checks the token first; the provider refuses one it has replaced, and the pad gives way to the settings. */
    @Test
    public void replacedTokenIsRefused() throws Exception {
        post("session_token", "username=alice&password=alicepw");
        Phone phone = CallScreenTest.phone();
        CallScreenTest.await(phone::isFinishing);
        assertEquals("invalid session token", ShadowToast.getTextOfLatestToast());
    }


    /** Taps the list row; an empty slot opens the editor, where the name and number are typed and saved. */
    private static void save(SpeedDial screen, int slot, String name, String number) {
        tap(screen, slot);
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Speed dial #" + slot, ((TextView) editor.findViewById(R.id.speed_dial_msg)).getText().toString());
        ((EditText) editor.findViewById(R.id.speed_dial_name)).setText(name);
        ((EditText) editor.findViewById(R.id.speed_dial_number)).setText(number);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#" + slot, row(screen, slot, R.id.digit));
        assertEquals(name, row(screen, slot, R.id.name));
    }

    private static void tap(SpeedDial screen, int slot) {
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(slot, null, list), slot, slot);
    }

    private static String row(SpeedDial screen, int slot, int id) {
        ListView list = screen.getListView();
        return ((TextView) list.getAdapter().getView(slot, null, list).findViewById(id)).getText().toString();
    }

    private static void touch(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Bob gets the screen's INVITE, answers, and the call is hung up. */
    private void bobAnswers(Call call) throws Exception {
        String invite = bob.expect("INVITE");
        assertTrue(invite, invite.startsWith("INVITE sip:bob@"));
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp());
        bob.expect("ACK");
        CallScreenTest.await(() -> sip.getInCallState() == 2);
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        CallScreenTest.await(() -> !sip.hasCallInProgress());
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ProviderTest.port + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
