package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import com.dravetor.GUI.AppHelper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Video calls: the video m-line, the encoder's RTP to the peer, the local RTSP server the player reads the peer's video from. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoCallTest {
    SipStackWrapper phone;
    PeerAgent bob;
    DatagramSocket bobVideo;
    int aliceVideoPort;

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        bobVideo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        bobVideo.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
        AppHelper.settings = new HashMap<String, List<String>>();
        bob.close();
        bobVideo.close();
    }

    /** SipCoreTest.start as alice at the given licence level, with the video setting on and a camera on the device. */
    static SipStackWrapper start(int level) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        return SipCoreTest.start(level, "alice", "alicepw", "has_video", "1");
    }

    String bobSdp() {
        return bob.sdp() + "m=video " + bobVideo.getLocalPort() + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=sendrecv\r\n";
    }

    void videoCallToBob() throws Exception {
        phone = start(50);
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager.isRegistered()));
        assertTrue(phone.connect("bob", 1));
        String invite = bob.expect("INVITE");
        Matcher m = Pattern.compile("m=video (\\d+) RTP/AVP 96\r\na=rtpmap:96 H264/90000").matcher(PeerAgent.body(invite));
        assertTrue(m.find());
        aliceVideoPort = Integer.parseInt(m.group(1));
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bobSdp());
        bob.expect("ACK");
        assertTrue(SipCoreTest.await(() -> phone.getInCallState() == 2));
    }

    @Test
    public void incomingVideoCallIsAnsweredWithVideo() throws Exception {
        phone = start(50);
        String[] answer = new String[1];
        Thread t = new Thread(() -> {
            try {
                answer[0] = bob.request("INVITE", "sip:alice@127.0.0.1", "Content-Type: application/sdp\r\n", bobSdp());
            } catch (Exception e) {
                answer[0] = e.toString();
            }
        });
        t.start();
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager.hasIncomingCall()));
        assertTrue(phone.hasVideoOffer());
        assertTrue(phone.stack.accept(-1));
        t.join(10000);
        assertEquals(200, PeerAgent.code(answer[0]));
        assertTrue(Pattern.compile("m=video [1-9]").matcher(PeerAgent.body(answer[0])).find());
    }

    @Test
    public void videoCallIsRefusedBelowTheLicenceTier() throws Exception {
        phone = start(35);
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager.isRegistered()));
        assertFalse(phone.connect("bob", 1));
        assertTrue(phone.connect("bob", 0));
        bob.expect("INVITE");
    }

    /** One RTSP request as the player sends it; the answer with its body. */
    public static String rtsp(OutputStream out, BufferedReader in, String request) throws Exception {
        out.write((request + "\r\n").getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        int len = 0;
        for (String line; (line = in.readLine()) != null && line.length() > 0; ) {
            sb.append(line).append("\r\n");
            if (line.startsWith("Content-Length:")) len = Integer.parseInt(line.substring(15).trim());
        }
        char[] body = new char[len];
        for (int n = 0; n < len; ) n += in.read(body, n, len - n);
        return sb + "\r\n" + new String(body);
    }

    @Test
    public void rtspDescribeReturnsTheStreamsSdp() throws Exception {
        videoCallToBob();
        String url = phone.getStatus();
        assertTrue(url.startsWith("rtsp://127.0.0.1:"));
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(url.replaceAll("rtsp://127.0.0.1:(\\d+)/.*", "$1")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            s.getOutputStream().write("RTSP/1.0 200 OK\r\nCSeq: 9\r\n\r\n".getBytes("UTF-8")); // the player's answer gets none
            String options = rtsp(s.getOutputStream(), in, "OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n");
            assertTrue(options.contains("DESCRIBE") && options.contains("CSeq: 1"));
            String describe = rtsp(s.getOutputStream(), in, "DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 2\r\nAccept: application/sdp\r\n");
            assertTrue(describe.startsWith("RTSP/1.0 200 OK"));
            assertTrue(describe.contains("\r\n\r\nv=0\r\n"));
            assertTrue(describe.contains("m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:streamid=0"));
        }
    }

    @Test
    public void videoFromThePeerReachesTheRtspClientPort() throws Exception {
        videoCallToBob();
        String url = phone.getStatus();
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(url.replaceAll("rtsp://127.0.0.1:(\\d+)/.*", "$1")));
                DatagramSocket player = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            player.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            int cp = player.getLocalPort();
            String setup = rtsp(s.getOutputStream(), in, "SETUP " + url + "/streamid=0 RTSP/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP/UDP;unicast;client_port=" + cp + "-" + (cp + 1) + "\r\n");
            assertTrue(setup.contains("client_port=" + cp + "-" + (cp + 1) + ";server_port=" + aliceVideoPort));
            String session = PeerAgent.header(setup, "Session");
            assertTrue(rtsp(s.getOutputStream(), in, "PLAY " + url + " RTSP/1.0\r\nCSeq: 4\r\nSession: " + session + "\r\n").startsWith("RTSP/1.0 200 OK"));
            byte[] rtp = {(byte) 0x80, (byte) 0xe0, 0, 9, 0, 0, 1, 0, 0, 0, 0, 5, 0x65, 0x22};
            bobVideo.send(new DatagramPacket(rtp, rtp.length, InetAddress.getByName("127.0.0.1"), aliceVideoPort));
            DatagramPacket p = new DatagramPacket(new byte[200], 200);
            player.receive(p);
            assertArrayEquals(rtp, Arrays.copyOf(p.getData(), p.getLength()));
        }
    }
}
