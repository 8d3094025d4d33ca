package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.PeerAgent;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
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

/**
 * A call from the dial pad to bob, who answers with one codec: the microphone gives a 400 Hz tone, bob sends 1000 Hz.
 * Bob's side is Debian's codec libraries (src/test/resources/codec.py), outside the project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallCodecTest {
    PeerAgent bob;
    final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @BeforeClass
    public static void kamailio() throws Exception {
        StartTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        byte[] mic = tone(400, 1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                int n = Math.min(size, mic.length);
                System.arraycopy(mic, 0, data, off, n);
                return n;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        SipSettings.licenseLevel = 50;
    }

    @After
    public void tearDown() throws Exception {
        SipSettings.tG = 0;
        new StartTest().stop();
        bob.request("REGISTER", "sip:127.0.0.1", "Expires: 0\r\n", "");
        bob.close();
    }

    /** 16-bit little-endian PCM of a tone, in 20 ms frames of whole periods. */
    static byte[] tone(int hz, int frames) {
        byte[] b = new byte[320 * frames];
        for (int i = 0; i < b.length / 2; i++) {
            int s = (int) (6000 * Math.sin(i * 2 * Math.PI * hz / 8000));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /** Asserts that the PCM past its first 100 ms is loud and mostly the tone. */
    static void assertTone(String what, byte[] pcm, int hz) {
        double re = 0, im = 0, sum = 0;
        int n = pcm.length / 2 - 800;
        assertTrue(what + " too short", n > 1600);
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm[1600 + 2 * i] & 255) | pcm[1601 + 2 * i] << 8);
            re += s * Math.cos(i * 2 * Math.PI * hz / 8000);
            im += s * Math.sin(i * 2 * Math.PI * hz / 8000);
            sum += (double) s * s;
        }
        double share = 2 * (re * re + im * im) / n / sum;
        assertTrue(what + " rms " + Math.sqrt(sum / n) + " tone share " + share, sum / n > 2000 * 2000 && share > 0.8);
    }

    /** Runs codec.py: enc (PCM to packets, each after a length byte) or dec (such packets to PCM). */
    static byte[] codec(String codec, String way, byte[] in) throws Exception {
        Process p = new ProcessBuilder("python3", "src/test/resources/codec.py", codec, way).start();
        p.getOutputStream().write(in);
        p.getOutputStream().close();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }

    /** Starts the program and dials bob, who answers with only this payload type; checks the audio both ways, then hangs up. */
    void callCarries(int pt, String rtpmap, String codec) throws Exception {
        StartTest.start("Registered", 15000);
        Call call = CallScreenTest.dial(CallScreenTest.phone(), "bob");
        String invite = bob.expect("INVITE");
        String offer = PeerAgent.body(invite);
        assertTrue(offer, offer.contains("a=rtpmap:" + pt + " " + rtpmap + "\r\n"));
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp().replace("RTP/AVP 0 101", "RTP/AVP " + pt + " 101")
                .replace("a=rtpmap:0 PCMU/8000", "a=rtpmap:" + pt + " " + rtpmap));
        bob.expect("ACK");

        // what alice sends, decoded by bob from the call's first (marked) packet on: a GSM decoder that starts later
        // lacks the long-term prediction history and decodes a steady tone to near silence
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int i = 0; i < 50; ) {
            DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
            bob.rtp.receive(p);
            if ((p.getData()[1] & 0x7f) != pt) continue;
            assertTrue(i > 0 || (p.getData()[1] & 0x80) != 0);
            sent.write(p.getLength() - 12);
            sent.write(p.getData(), 12, p.getLength() - 12);
            i++;
        }
        assertTone("sent", codec(codec, "dec", sent.toByteArray()), 400);

        // what bob sends, as alice plays it
        Matcher m = Pattern.compile("m=audio (\\d+)").matcher(offer);
        assertTrue(m.find());
        byte[] packets = codec(codec, "enc", tone(1000, 50));
        for (int i = 0, seq = 0; i < packets.length; i += 1 + packets[i], seq++) {
            byte[] out = new byte[12 + packets[i]];
            out[0] = (byte) 0x80;
            out[1] = (byte) pt;
            out[3] = (byte) seq;
            out[6] = (byte) (seq * 160 >> 8);
            out[7] = (byte) (seq * 160);
            System.arraycopy(packets, i + 1, out, 12, packets[i]);
            bob.rtp.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(m.group(1))));
            SipSettings.sleep(20L);
        }
        CallScreenTest.await(() -> played.size() >= 16000);
        synchronized (played) {
            assertTone("played", played.toByteArray(), 1000);
        }
        call.findViewById(R.id.hangup).performClick();
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
    }

    @Test
    public void gsmCallCarriesAudioBothWays() throws Exception {
        callCarries(3, "GSM/8000", "gsm");
    }

    @Test
    public void g729CallCarriesAudioBothWays() throws Exception {
        SipSettings.tG = 2; // the G.729 licence
        callCarries(18, "G729/8000", "g729");
    }

    @Test
    public void speexCallCarriesAudioBothWays() throws Exception {
        callCarries(97, "speex/8000", "speex");
    }
}
