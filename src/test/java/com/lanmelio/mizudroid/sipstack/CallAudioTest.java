package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravetor.GUI.AppHelper;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** Call audio between the phone (alice, from the program's start of the SIP stack) and PeerAgent bob through kamailio. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallAudioTest {
    /** One 20 ms frame of a 400 Hz tone (whole periods), what the microphone gives on every read. */
    static final byte[] TONE = new byte[320];
    static {
        for (int i = 0; i < 160; i++) {
            int s = (int) (6000 * Math.sin(i * 2 * Math.PI / 20));
            TONE[2 * i] = (byte) s;
            TONE[2 * i + 1] = (byte) (s >> 8);
        }
    }

    SipStackWrapper phone;
    ErrorHandler alice;
    PeerAgent bob;
    final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                int n = Math.min(size, TONE.length);
                System.arraycopy(TONE, 0, data, off, n);
                return n;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        phone = SipCoreTest.start("alice", "alicepw", "loglevel", "5", "useragent", "Alice Phone 2");
        alice = phone.stack.callManager;
        assertTrue(SipCoreTest.await(() -> alice.isRegistered()));
    }

    @After
    public void tearDown() {
        phone.stop(true);
        AppHelper.settings = new HashMap<String, List<String>>();
        bob.close();
    }

    static int sample(byte[] b, int i) {
        return (short) ((b[2 * i] & 255) | b[2 * i + 1] << 8);
    }

    /** Alice calls bob, who answers with his SDP; returns alice's offer. */
    String call(String bobSdp) throws Exception {
        assertTrue(phone.connect("bob", 0));
        String invite = bob.expect("INVITE");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bobSdp);
        bob.expect("ACK");
        return invite;
    }

    DatagramPacket rtp() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        bob.rtp.receive(p);
        return p;
    }

    @Test
    public void callCarriesPcmuBothWays() throws Exception {
        String invite = call(bob.sdp());
        assertEquals("Alice Phone 2", PeerAgent.header(invite, "User-Agent"));
        String offer = PeerAgent.body(invite);
        assertTrue(offer, offer.contains("a=rtpmap:0 PCMU/8000") && offer.contains("a=rtpmap:8 PCMA/8000"));

        // alice to bob: 20 ms of mu-law in payload type 0 that decodes to the microphone's tone
        DatagramPacket p = rtp();
        byte[] b = p.getData();
        assertEquals(0, b[1] & 0x7f);
        assertEquals(12 + 160, p.getLength());
        byte[] pcm = new byte[320];
        MuLawCodec.decodeU(b, 12, pcm, 160);
        for (int i = 0; i < 160; i++) assertEquals(sample(TONE, i), sample(pcm, i), Math.abs(sample(TONE, i)) / 16 + 8);
        long ts = (b[4] & 255L) << 24 | (b[5] & 255) << 16 | (b[6] & 255) << 8 | b[7] & 255;
        b = rtp().getData();
        assertEquals(ts + 160, (b[4] & 255L) << 24 | (b[5] & 255) << 16 | (b[6] & 255) << 8 | b[7] & 255);

        // bob to alice: his mu-law frames are played as the PCM they decode to
        Matcher m = Pattern.compile("m=audio (\\d+)").matcher(offer);
        assertTrue(m.find());
        byte[] out = new byte[12 + 160];
        out[0] = (byte) 0x80;
        MuLawCodec.encodeU(TONE, out, 12, 160);
        byte[] expected = new byte[320];
        MuLawCodec.decodeU(out, 12, expected, 160);
        for (int i = 0; i < 5; i++) {
            out[3] = (byte) i;
            bob.rtp.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(m.group(1))));
        }
        assertTrue(SipCoreTest.await(() -> played.size() >= 320));
        byte[] got = played.toByteArray();
        for (int i = 0; i < 320; i++) assertEquals(expected[i], got[i]);

        // the engine's statistics line (loglevel 5, every ~10 s of a call) counts the frames and packets both ways
        Pattern stats = Pattern.compile("rtp recorded: [1-9]\\d*, sent: [1-9]\\d*, received: [1-9]\\d*, playback: [1-9]");
        long end = SipSettings.now() + 15000L;
        while (ShadowLog.getLogsForTag(SipSettings.TAG).stream().noneMatch(l -> stats.matcher(l.msg).find())) {
            assertTrue(SipSettings.now() < end);
            bob.rtp.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(m.group(1))));
            SipSettings.sleep(20L);
        }

        phone.hangup("");
        String bye = bob.expect("BYE");
        assertEquals("Alice Phone 2", PeerAgent.header(bye, "User-Agent"));
        bob.reply(bye, 200, "OK", "", "");
    }

    @Test
    public void offerWithoutACommonCodecIsRefused() throws Exception {
        String sdp = bob.sdp().replace("RTP/AVP 0 101", "RTP/AVP 9 101").replace("a=rtpmap:0 PCMU/8000", "a=rtpmap:9 G722/8000");
        String answer = bob.request("INVITE", "sip:alice@127.0.0.1", "Content-Type: application/sdp\r\n", sdp);
        assertEquals(488, PeerAgent.code(answer));
    }

    /** Reads bob's RTP until none comes for 300 ms; then asserts that none comes for a second. */
    void assertSilent() throws Exception {
        bob.rtp.setSoTimeout(300);
        try {
            while (true) rtp();
        } catch (SocketTimeoutException drained) {
        }
        bob.rtp.setSoTimeout(1000);
        try {
            rtp();
            throw new AssertionError("audio sent");
        } catch (SocketTimeoutException expected) {
        } finally {
            bob.rtp.setSoTimeout(5000);
        }
    }

    @Test
    public void muteAndHoldStopOutgoingAudio() throws Exception {
        String pcma = bob.sdp().replace("RTP/AVP 0 101", "RTP/AVP 8 101").replace("a=rtpmap:0 PCMU/8000", "a=rtpmap:8 PCMA/8000");
        call(pcma);
        assertEquals(8, rtp().getData()[1] & 0x7f);
        alice.sendCommand(7, -1, "", "1");
        assertSilent();
        alice.sendCommand(7, -1, "", "0");
        assertEquals(8, rtp().getData()[1] & 0x7f);
        alice.sendCommand(9, -1, "", "");
        String reinvite = bob.expect("INVITE");
        bob.reply(reinvite, 200, "OK", "Content-Type: application/sdp\r\n", pcma.replace("sendrecv", "recvonly"));
        assertSilent();
    }
}
