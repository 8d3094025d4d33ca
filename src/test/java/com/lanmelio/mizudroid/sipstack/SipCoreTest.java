package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.net.DatagramPacket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SIP jobs of the phone against kamailio on 127.0.0.1:5060 (ci/kamailio), the other party being PeerAgent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SipCoreTest {
    SipStackWrapper phone;
    PeerAgent bob;

    @BeforeClass
    public static void kamailio() throws Exception {
        if (!new File("/tmp/kamailio-ci/kamailio.pid").exists()) {
            new ProcessBuilder("sh", "ci/kamailio/start.sh").inheritIO().start().waitFor();
        }
    }

    @Before
    public void setUp() throws Exception {
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
        bob.close();
    }

    static boolean await(BooleanSupplier s) {
        for (int i = 0; i < 200; i++) {
            if (s.getAsBoolean()) return true;
            SipSettings.sleep(50L);
        }
        return false;
    }

    /** What SipStackWrapper.start() does, with the licensed state and the account set by this test first. */
    public static SipStackWrapper start(String user, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        SipStackWrapper w = new SipStackWrapper(ctx, null);
        AccountSettings a = new AccountSettings(ctx, w);
        w.stack = a;
        a.engine = new SipSettings(ctx, w);
        a.engine.setPhone(a);
        a.engine.licenseLevel = 50;
        a.engine.saveSetting("serveraddress", "127.0.0.1");
        a.engine.saveSetting("username", user);
        a.engine.saveSetting("password", password);
        a.start2();
        assertTrue("stack started", await(() -> a.callManager != null && a.callManager.state >= 2));
        return w;
    }

    String callBob() throws Exception {
        phone = start("alice", "alicepw");
        assertTrue(await(() -> phone.stack.callManager.isRegistered()));
        assertTrue(phone.stack.call(-1, "bob"));
        String invite = bob.expect("INVITE");
        assertTrue(PeerAgent.body(invite).contains("m=audio"));
        bob.reply(invite, 180, "Ringing", "", "");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp());
        bob.expect("ACK");
        assertTrue(await(() -> phone.getInCallState() == 2));
        return invite;
    }

    /** Bob calls alice; the final answer bob gets lands in answer[0]. */
    Thread bobCalls(String[] answer) {
        Thread t = new Thread(() -> {
            try {
                answer[0] = bob.request("INVITE", "sip:alice@127.0.0.1", "Content-Type: application/sdp\r\n", bob.sdp());
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        });
        t.start();
        return t;
    }

    @Test
    public void registersAndWrongPasswordIsRefused() {
        phone = start("alice", "alicepw");
        assertTrue(phone.stack.callManager.isRegistered());
        SipStackWrapper wrong = start("carol", "not-her-password");
        try {
            assertEquals(3, wrong.stack.callManager.state);
            assertTrue(wrong.stack.engine.lastRegisterError.startsWith("401"));
        } finally {
            wrong.stop(true);
        }
    }

    @Test
    public void callOutIsAnsweredAndHungUp() throws Exception {
        callBob();
        assertTrue(phone.hangup(""));
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        assertTrue(await(() -> !phone.hasCallInProgress()));
    }

    @Test
    public void incomingCallIsAccepted() throws Exception {
        phone = start("alice", "alicepw");
        String[] answer = new String[1];
        Thread t = bobCalls(answer);
        assertTrue(await(() -> phone.stack.callManager.hasIncomingCall()));
        assertEquals("bob", phone.getIncomingDisplay());
        assertTrue(phone.stack.accept(-1));
        t.join(10000);
        assertEquals(200, PeerAgent.code(answer[0]));
        assertTrue(await(() -> phone.getInCallState() == 2));
        bob.send(bob.uac(bob.lastRequest, answer[0], "BYE", "", ""));
        assertTrue(await(() -> phone.getInCallState() == 0));
    }

    @Test
    public void incomingCallIsRejected() throws Exception {
        phone = start("alice", "alicepw");
        String[] answer = new String[1];
        Thread t = bobCalls(answer);
        assertTrue(await(() -> phone.stack.callManager.hasIncomingCall()));
        assertTrue(phone.stack.rejectCall(-1));
        t.join(10000);
        assertEquals(486, PeerAgent.code(answer[0]));
        assertFalse(phone.hasCallInProgress());
    }

    @Test
    public void holdSendsReinvite() throws Exception {
        callBob();
        assertTrue(phone.stack.hold(-1, true));
        String reinvite = bob.expect("INVITE");
        assertTrue(PeerAgent.body(reinvite).contains("a=sendonly"));
        bob.reply(reinvite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp().replace("sendrecv", "recvonly"));
        bob.expect("ACK");
        assertTrue(await(() -> phone.stack.isOnHold(-1) == 2));
    }

    @Test
    public void dtmfReachesThePeer() throws Exception {
        callBob();
        assertTrue(phone.stack.sendDtmf(-1, "7"));
        byte[] b = new byte[200];
        do bob.rtp.receive(new DatagramPacket(b, b.length)); // audio frames may come first
        while ((b[1] & 0x7f) != 101);
        assertEquals(7, b[12]);
    }

    @Test
    public void chatIsSentAndReceived() throws Exception {
        phone = start("alice", "alicepw");
        assertTrue(phone.stack.sendChat(-1, "bob", "hello bob"));
        String message = bob.expect("MESSAGE");
        assertEquals("hello bob", PeerAgent.body(message));
        bob.reply(message, 200, "OK", "", "");
        String r = bob.request("MESSAGE", "sip:alice@127.0.0.1", "Content-Type: text/plain\r\n", "hi alice");
        assertEquals(200, PeerAgent.code(r));
    }
}
