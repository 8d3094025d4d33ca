package com.dravetor.GUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.dravetor.stubs.ContactsStandInProvider;
import com.lanmelio.mizudroid.sipstack.FileTransferTest;
import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;
import com.lanmelio.mizudroid.sipstack.VideoCallTest;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The dial pad and the call screen, clicked, against kamailio (alice, started through TabWidget) and the peer bob. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallScreenTest {
    PeerAgent bob;
    SipStackWrapper sip;
    String invite; // alice's last INVITE as bob got it

    @BeforeClass
    public static void kamailio() throws Exception {
        StartTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        SipSettings.licenseLevel = 50;
        AppHelper.setSetting("transfertype", "1"); // unattended: REFER to the typed number
        AppHelper.setSetting("hasconference", "1");
        StartTest.start("Registered", 15000);
        sip = PhoneService.instance.sipStack;
        assertTrue(sip.stack.callManager.isRegistered());
    }

    @After
    public void tearDown() throws Exception {
        new StartTest().stop();
        AppHelper.settings = new java.util.HashMap<>(); // the usage counters start again from their default
        bob.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
        bob.close();
    }

    static void await(BooleanSupplier s) {
        boolean done = false;
        for (int i = 0; i < 200 && !(done = s.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SipSettings.sleep(50L);
        }
        assertTrue(done);
    }

    static Phone phone() {
        Phone.instance = null;
        return Robolectric.buildActivity(Phone.class).setup().get();
    }

    /** Types the number on the pad's field and presses call; the Call screen it asks for, or null. */
    static Call dial(Phone phone, String number) {
        ((EditText) phone.findViewById(R.id.phonenumber)).setText(number);
        phone.findViewById(R.id.btncall).performClick();
        Intent i = shadowOf(phone).getNextStartedActivity();
        return i == null ? null : screen(i);
    }

    /** The Call screen for the intent; its own start runs 110 ms after onCreate. */
    static Call screen(Intent i) {
        Call call = Robolectric.buildActivity(Call.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return call;
    }

    Call callBob() throws Exception {
        Call call = dial(phone(), "bob");
        invite = bob.expect("INVITE");
        bob.reply(invite, 180, "Ringing", "", "");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp());
        bob.expect("ACK");
        await(() -> sip.getInCallState() == 2);
        return call;
    }

    /** A function button the Call screen shows, pressed. */
    static void press(Call call, int id) {
        assertTrue(call.findViewById(id).isShown());
        call.findViewById(id).performClick();
    }

    /** The Call screen's menu as the user opens it: the item is offered, then chosen. */
    static void choose(Call call, int id) {
        Menu menu = new RoboMenu(call);
        await(() -> call.onPrepareOptionsMenu(menu) && menu.findItem(id) != null);
        call.onMenuItemSelected(0, menu.findItem(id));
    }

    Call bobCalls(String[] answer) {
        return bobCalls(answer, bob.sdp());
    }

    /** Bob calls alice with the SDP given; the Call screen PhoneService opens for it. */
    Call bobCalls(String[] answer, String sdp) {
        new Thread(() -> {
            try {
                answer[0] = bob.request("INVITE", "sip:alice@127.0.0.1", "Content-Type: application/sdp\r\n", sdp);
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        }).start();
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && i[0].getComponent().getClassName().equals(Call.class.getName()));
        assertEquals("incomming", i[0].getStringExtra("type"));
        return screen(i[0]);
    }

    /** Carol's number typed into the open dialog's field and confirmed; carol answers the second call; her INVITE. */
    String carolAnswers(PeerAgent carol, int field) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText("carol");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String invite = carol.expect("INVITE");
        carol.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", carol.sdp());
        carol.expect("ACK");
        await(() -> sip.getConnectedCallCount() == 2);
        return invite;
    }

    @Test
    public void dialledCallConnectsAndHangsUp() throws Exception {
        Call call = callBob();
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        await(() -> !sip.hasCallInProgress());
    }

    @Test
    public void sipLinkCallsOnceNotAtTheNextStart() throws Exception {
        new StartTest().stop();
        StartTest.start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sip:bob@127.0.0.1")), "Registered", 15000);
        bob.reply(bob.expect("INVITE"), 486, "Busy Here", "", "");
        new StartTest().stop();
        StartTest.start("Registered", 15000);
        SipSettings.sleep(2000L);
        assertFalse(PhoneService.instance.sipStack.hasCallInProgress());
    }

    @Test
    public void emptyNumberIsRefused() {
        AppHelper.getInstance().setSetting("redial", "");
        Phone phone = phone();
        assertNull(dial(phone, " "));
        // with a last number, the first press only puts it on the pad
        AppHelper.getInstance().setSetting("redial", "5551234");
        assertNull(dial(phone, ""));
        assertEquals("5551234", ((EditText) phone.findViewById(R.id.phonenumber)).getText().toString());
    }

    @Test
    public void incomingCallIsAnswered() throws Exception {
        String[] answer = new String[1];
        Call call = bobCalls(answer);
        call.findViewById(R.id.accept).performClick();
        await(() -> answer[0] != null);
        assertEquals(200, PeerAgent.code(answer[0]));
        assertFalse(PeerAgent.body(answer[0]).contains("m=video")); // an audio-only offer gets an audio-only answer
        await(() -> sip.getInCallState() == 2);
    }

    @Test
    public void incomingCallIsRejected() throws Exception {
        String[] answer = new String[1];
        Call call = bobCalls(answer);
        call.findViewById(R.id.reject).performClick();
        await(() -> answer[0] != null);
        assertEquals(486, PeerAgent.code(answer[0]));
    }

    @Test
    public void holdSendsReinvite() throws Exception {
        Call call = callBob();
        choose(call, 4);
        String reinvite = bob.expect("INVITE");
        assertTrue(PeerAgent.body(reinvite).contains("a=sendonly"));
        bob.reply(reinvite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp().replace("sendrecv", "recvonly"));
        await(() -> sip.stack.isOnHold(-1) == 2);
    }

    /** The target picked from the contacts through the transfer dialog's pick button. */
    @Test
    public void transferSendsRefer() throws Exception {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Call call = callBob();
        press(call, R.id.transfer);
        ShadowDialog.getLatestDialog().findViewById(R.id.transfer_pick_contact).performClick();
        ContactsList list = Robolectric.buildActivity(ContactsList.class, shadowOf(call).getNextStartedActivityForResult().intent).setup().get();
        list.addContact("Carol", "carol");
        list.searchField.setText("carol");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(call).receiveResult(new Intent(call, ContactsList.class), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("carol", ((EditText) dialog.findViewById(R.id.number_calltransfer)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String refer = bob.expect("REFER");
        assertTrue(PeerAgent.header(refer, "Refer-To").contains("sip:carol@"));
        assertEquals("carol", AppHelper.getInstance().getSetting("last_transfer_number"));
    }

    @Test
    public void attendedTransferCallsTheTargetThenRefersWithReplaces() throws Exception {
        PeerAgent carol = new PeerAgent("carol", "carolpw");
        try {
            assertEquals(200, carol.register());
            new StartTest().stop();
            AppHelper.setSetting("transfertype", "2");
            StartTest.start("Registered", 15000);
            sip = PhoneService.instance.sipStack;
            Call call = callBob();
            choose(call, 1);
            String invite = carolAnswers(carol, R.id.number_calltransfer);
            assertFalse(hears(bob, this.invite, carol)); // no conference: carol's call carries the microphone only
            choose(call, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.interconnect_calltransfer).performClick();
            String referTo = PeerAgent.header(bob.expect("REFER"), "Refer-To");
            assertTrue(referTo.startsWith("<sip:carol@") && referTo.contains("?Replaces=" + PeerAgent.header(invite, "Call-ID").replace("@", "%40")));
        } finally {
            carol.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
            carol.close();
        }
    }

    /** The program started again with the video setting on, on a device with a camera. */
    void startWithVideo() {
        new StartTest().stop();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        AppHelper.setSetting("has_video", "1");
        StartTest.start("Registered", 15000);
        sip = PhoneService.instance.sipStack;
    }

    @Test
    public void videoCallFromContactDetailsCarriesVideo() throws Exception {
        startWithVideo();
        try (DatagramSocket bobVideo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            bobVideo.setSoTimeout(5000);
            Intent bare = new Intent(RuntimeEnvironment.getApplication(), ContactDetails.class).putExtra("fromclass", "calllog").putExtra("number", "bob");
            ContactDetails details = Robolectric.buildActivity(ContactDetails.class, bare).setup().get();
            shadowOf(details).clickMenuItem(4); // video call
            Intent i = shadowOf(details).getNextStartedActivity();
            assertEquals("true", i.getStringExtra("isvideocall"));
            Call call = screen(i);
            String invite = bob.expect("INVITE");
            Matcher m = Pattern.compile("m=video (\\d+) RTP/AVP 96\r\na=rtpmap:96 H264/90000").matcher(PeerAgent.body(invite));
            assertTrue(m.find());
            bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp() + "m=video " + bobVideo.getLocalPort() + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n");
            bob.expect("ACK");
            await(() -> sip.getInCallState() == 2);
            assertEquals("H264", sip.stack.getVideoCodec());
            // Robolectric's MediaRecorder gives no camera frames: the encoder's packet as VideoRecordingThread hands it on
            byte[] rtp = {(byte) 0x80, (byte) 0xe0, 0, 1, 0, 0, 0, 90, 0, 0, 0, 7, 0x65, 0x11};
            assertTrue(sip.stack.sendVideoRtp(rtp, rtp.length));
            DatagramPacket p = new DatagramPacket(new byte[200], 200);
            bobVideo.receive(p);
            assertEquals(rtp.length, p.getLength());
            assertEquals(Integer.parseInt(m.group(1)), p.getPort());
            // the screen's player is handed the local RTSP server's address, which describes the peer's stream
            String[] url = new String[1];
            await(() -> (url[0] = shadowOf(call.videoPlayerView).getVideoURIString()) != null);
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(url[0].replaceAll("rtsp://127.0.0.1:(\\d+)/.*", "$1")))) {
                String describe = VideoCallTest.rtsp(s.getOutputStream(), new BufferedReader(new InputStreamReader(s.getInputStream())),
                        "DESCRIBE " + url[0] + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n");
                assertTrue(describe.startsWith("RTSP/1.0 200 OK") && describe.contains("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000"));
            }
        }
    }

    @Test
    public void videoMenuItemAddsVideoToTheCall() throws Exception {
        startWithVideo();
        Call call = callBob();
        choose(call, 7);
        String reinvite = bob.expect("INVITE");
        assertTrue(PeerAgent.body(reinvite).contains("m=video "));
    }

    @Test
    public void incomingVideoIsAnsweredAsTheUserDecides() throws Exception {
        startWithVideo();
        String[] answer = new String[1];
        Call call = bobCalls(answer, bob.sdp() + "m=video 40000 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n");
        assertTrue(call.findViewById(R.id.accept_video).isShown());
        assertFalse(((CheckBox) call.findViewById(R.id.accept_video)).isChecked()); // "accept video" left unticked
        call.findViewById(R.id.accept).performClick();
        await(() -> answer[0] != null);
        assertEquals(200, PeerAgent.code(answer[0]));
        assertTrue(PeerAgent.body(answer[0]).contains("m=video 0 RTP/AVP 96\r\n"));
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        await(() -> !sip.hasCallInProgress());
        // the next such call, its video accepted, is answered with a video port
        answer[0] = null;
        call = bobCalls(answer, bob.sdp() + "m=video 40000 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n");
        call.findViewById(R.id.accept_video).performClick();
        call.findViewById(R.id.accept).performClick();
        await(() -> answer[0] != null);
        assertTrue(Pattern.compile("m=video [1-9]").matcher(PeerAgent.body(answer[0])).find());
    }

    /** A dialled call to bob, recorded as the user's setting asks, hung up; the program started with the given upload address. */
    void recordedCall(String key, String url) throws Exception {
        new StartTest().stop();
        AppHelper.setSetting("androidvoicerecording", "true");
        AppHelper.setSetting(key, url);
        try {
            StartTest.start("Registered", 15000);
            sip = PhoneService.instance.sipStack;
            Call call = callBob();
            SipSettings.sleep(500L);
            // bob's 100 mu-law frames, two at a time every 40 ms as a jittery network hands them on
            Matcher m = Pattern.compile("m=audio (\\d+)").matcher(PeerAgent.body(invite));
            assertTrue(m.find());
            byte[] frame = new byte[12 + 160];
            java.util.Arrays.fill(frame, 12, frame.length, (byte) 0x20);
            frame[0] = (byte) 0x80;
            for (int i = 0; i < 100; i++) {
                frame[3] = (byte) i;
                bob.rtp.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(m.group(1))));
                if (i % 2 == 1) SipSettings.sleep(40L);
            }
            SipSettings.sleep(500L);
            call.findViewById(R.id.hangup).performClick();
            bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        } finally {
            AppHelper.setSetting("androidvoicerecording", "");
            AppHelper.setSetting(key, "");
        }
    }

    /** The uploaded copy is the call's WAV, byte for byte; it holds each of bob's frames beside the silent microphone. */
    void assertRecordingArrived(String name, byte[] got) throws Exception {
        byte[] wav = Files.readAllBytes(new File(sip.stack.engine.workDir, name).toPath());
        assertTrue(name.endsWith(".wav") && wav.length > 44);
        assertArrayEquals(wav, got);
        int heard = 0;
        for (int f = 44; f + 320 <= wav.length; f += 320) {
            boolean sound = false;
            for (int i = f; i < f + 320; i++) sound |= wav[i] != 0;
            if (sound) heard++;
        }
        assertEquals(100, heard);
    }

    @Test
    public void recordedCallIsUploadedByFtp() throws Exception {
        File root = Files.createTempDirectory("ftproot").toFile();
        Process[] ftpd = new Process[1];
        try {
            recordedCall("voicerecftp_addr", FileTransferTest.startFtp(root, ftpd));
            File[] got = new File[1];
            await(() -> root.list().length == 1 && (got[0] = root.listFiles()[0]).length() == new File(sip.stack.engine.workDir, got[0].getName()).length());
            assertRecordingArrived(got[0].getName(), Files.readAllBytes(got[0].toPath()));
        } finally {
            ftpd[0].destroy();
        }
    }

    @Test
    public void recordedCallIsUploadedByHttp() throws Exception {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/rec/", x -> {
            files.put(x.getRequestURI().getPath().substring(5), x.getRequestBody().readAllBytes());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        http.start();
        try {
            recordedCall("voicerechttp_addr", "http://127.0.0.1:" + http.getAddress().getPort() + "/rec/FILENAME");
            await(() -> files.size() == 1);
            String name = files.keySet().iterator().next();
            assertRecordingArrived(name, files.get(name));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void inCallKeypadSendsDtmf() throws Exception {
        Call call = callBob();
        press(call, R.id.numpad);
        call.findViewById(R.id.btn7).performClick();
        byte[] b = new byte[200];
        do bob.rtp.receive(new DatagramPacket(b, b.length)); // audio frames may come first
        while ((b[1] & 0x7f) != 101);
        assertEquals(7, b[12]);
    }

    @Test
    public void ignoredCallStopsRingingAndStaysUnanswered() throws Exception {
        String[] answer = new String[1];
        Call call = bobCalls(answer);
        choose(call, 11);
        assertTrue(sip.stack.engine.ringStopRequested);
        assertTrue(call.isFinishing());
        SipSettings.sleep(1000L);
        assertNull(answer[0]);
        bob.cancel();
        await(() -> answer[0] != null);
        assertEquals(487, PeerAgent.code(answer[0]));
    }

    @Test
    public void muteSetsTheFlags() throws Exception {
        Call call = callBob();
        press(call, R.id.mute);
        assertFalse(PhoneService.instance.micEnabled);
        assertTrue(sip.stack.callManager.muted);
        press(call, R.id.mute);
        assertTrue(PhoneService.instance.micEnabled);
    }

    /** The function row fits the window: each shown button lies within it, and a tap where the last one shows turns the speaker on. */
    @Test
    public void functionRowFitsTheWindowAndItsLastButtonIsTapped() throws Exception {
        Call call = callBob();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup row = (android.view.ViewGroup) call.findViewById(R.id.numpad).getParent();
        int width = call.getWindow().getDecorView().getWidth(), shown = 0;
        int[] at = new int[2];
        for (int i = 0; i < row.getChildCount(); i++) {
            if (!row.getChildAt(i).isShown()) continue;
            shown++;
            row.getChildAt(i).getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + row.getChildAt(i).getWidth() <= width);
        }
        assertEquals(6, shown);
        call.findViewById(R.id.speaker).getLocationInWindow(at); // the sixth on a first start
        float x = at[0] + call.findViewById(R.id.speaker).getWidth() / 2f, y = at[1] + call.findViewById(R.id.speaker).getHeight() / 2f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            call.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sip.stack.engine.speakerMode);
    }

    @Test
    public void incomingCallIsForwarded() throws Exception {
        String[] answer = new String[1];
        Call call = bobCalls(answer);
        choose(call, 12);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number_forwardcall)).setText("carol");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> answer[0] != null);
        assertEquals(302, PeerAgent.code(answer[0]));
        assertTrue(PeerAgent.header(answer[0], "Contact").contains("sip:carol@"));
    }

    /** Whether to gets a loud frame from the phone while from sends it 50 loud mu-law frames (at the port of the phone's INVITE to from). */
    static boolean hears(PeerAgent from, String inviteToFrom, PeerAgent to) throws Exception {
        Matcher m = Pattern.compile("m=audio (\\d+)").matcher(PeerAgent.body(inviteToFrom));
        assertTrue(m.find());
        DatagramPacket out = new DatagramPacket(new byte[12 + 160], 12 + 160, InetAddress.getByName("127.0.0.1"), Integer.parseInt(m.group(1)));
        java.util.Arrays.fill(out.getData(), 12, 12 + 160, (byte) 0x20);
        out.getData()[0] = (byte) 0x80;
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < 50; i++, SipSettings.sleep(20L)) {
                    out.getData()[3] = (byte) i;
                    from.rtp.send(out);
                }
            } catch (Exception e) {
            }
        });
        t.start();
        byte[] b = new byte[200];
        boolean loud = false;
        for (int i = 0; i < 150 && !loud; i++) {
            DatagramPacket p = new DatagramPacket(b, b.length);
            to.rtp.receive(p);
            for (int j = 12; j < p.getLength(); j++) loud |= (b[1] & 0x7f) == 0 && b[j] != (byte) 0xff && b[j] != 0x7f;
        }
        t.join();
        return loud;
    }

    @Test
    public void conferenceAddsASecondCall() throws Exception {
        PeerAgent carol = new PeerAgent("carol", "carolpw");
        try {
            assertEquals(200, carol.register());
            Call call = callBob();
            choose(call, 0);
            String carolInvite = carolAnswers(carol, R.id.number_conference);
            assertEquals("carol", AppHelper.getInstance().getSetting("last_conference_number"));
            // each party hears the other through the phone
            assertTrue(hears(bob, invite, carol));
            assertTrue(hears(carol, carolInvite, bob));
        } finally {
            carol.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
            carol.close();
        }
    }

    @Test
    public void recentCallIsRedialled() throws Exception {
        Phone phone = phone();
        int logged = PhoneService.callLog.size();
        Call call = callBob();
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        await(() -> PhoneService.callLog.size() > logged);
        ListView recents = phone.findViewById(R.id.listrecents);
        assertEquals("bob", ((java.util.List) PhoneService.recents.get(0)).get(1));
        recents.performItemClick(recents.getAdapter().getView(0, null, recents), 0, 0);
        screen(shadowOf(phone).getNextStartedActivity());
        bob.reply(bob.expect("INVITE"), 486, "Busy Here", "", "");
    }

    @Test
    public void longPressOneCallsTheVoicemailNumber() throws Exception {
        AppHelper.getInstance().setSetting("voicemail", "");
        Phone phone = phone();
        // no number yet: the long press asks for it
        phone.findViewById(R.id.btn1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup custom = dialog.findViewById(android.R.id.custom);
        EditText number = (EditText) ((android.view.ViewGroup) custom.getChildAt(0)).getChildAt(0);
        number.setText("bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", AppHelper.getInstance().getSetting("voicemail"));
        phone.findViewById(R.id.btn1).performLongClick();
        screen(shadowOf(phone).getNextStartedActivity());
        bob.reply(bob.expect("INVITE"), 486, "Busy Here", "", "");
        AppHelper.getInstance().setSetting("voicemail", "");
    }

    @Test
    public void callbackGoesThroughTheProvider() throws Exception {
        ProviderTest.startProvider();
        try {
            String api = "http://127.0.0.1:" + ProviderTest.port + "/";
            for (String q : new String[]{"newuser?username=alice&password=alicepw", "recharge?username=alice&password=alicepw&pin=100100100"})
                new java.net.URL(api + q).openStream().close();
            AppHelper.getInstance().setSetting("callback_uri", AppHelper.getInstance().getSetting("callback_uri").replace(":8090/", ":" + ProviderTest.port + "/"));
            AppHelper.getInstance().setSetting("callback_mode", "4");
            AppSettings.refreshSettingsCache();
            assertNull(dial(phone(), "441234567"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.callback)).setText("+4915112345");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> "CALLFILE_CREATED".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ProviderTest.stopProvider();
            AppHelper.getInstance().setSetting("callback_mode", "");
            AppSettings.refreshSettingsCache();
        }
    }
}
