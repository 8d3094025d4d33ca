package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import com.dravetor.GUI.AppHelper;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The local control API (WpApiServer) through a TCP or UDP client on loopback, the engine running against kamailio (or a registrar socket of the test). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WpApiTest {
    SipStackWrapper phone;
    PeerAgent bob;
    int port;

    @BeforeClass
    public static void kamailio() throws Exception {
        SipCoreTest.kamailio();
    }

    @Before
    public void setUp() throws Exception {
        bob = new PeerAgent("bob", "bobpw");
        assertEquals(200, bob.register());
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        if (phone != null) phone.stop(true);
        SipSettings.apiTcpPort = 0;
        SipSettings.apiUdpPort = 0;
        AppHelper.settings = new HashMap<String, List<String>>();
        bob.close();
    }

    /** The program's start of the stack (SipCoreTest.start) with the API port set as a setting. */
    void start(String password) {
        start(password, "127.0.0.1");
    }

    void start(String password, String server) {
        phone = SipCoreTest.start("alice", password, "serveraddress_user", server, "wpapilistenport", String.valueOf(port));
    }

    /** One request on a new connection; the answer is what arrives until the server is quiet. */
    String api(String request) throws Exception {
        Socket s = null;
        for (int i = 0; s == null && i < 100; i++) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (IOException e) {
                SipSettings.sleep(100L);
            }
        }
        try (Socket c = s) {
            c.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            c.setSoTimeout(10000);
            InputStream in = c.getInputStream();
            byte[] b = new byte[8192];
            StringBuilder answer = new StringBuilder();
            try {
                for (int n; (n = in.read(b)) > 0; c.setSoTimeout(300)) answer.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
            } catch (SocketTimeoutException done) {
            }
            return answer.toString();
        }
    }

    /** A framed request of one function, its parameters given as in a URL. */
    String frame(String function, String params) throws Exception {
        return api("BOFCOMMAND function=" + function + params + " EOFCOMMAND");
    }

    static String ok(String function, String result) {
        return "APIREQUEST:" + function + "RPARAM1:APIRESULT:" + result;
    }

    boolean registered() {
        return phone.stack.callManager != null && phone.stack.callManager.isRegistered();
    }

    static String http(String contentType, String body) {
        return "POST /mvapi HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
    }

    @Test
    public void startIsAnsweredAsText() throws Exception {
        start("alicepw");
        assertEquals("APIREQUEST:API_StartRPARAM1:APIRESULT:true", api("BOFCOMMAND function=API_Start EOFCOMMAND"));
        // 127.0.0.2 is this machine but not the loopback address: it stands for a client on the network
        assertThrows(IOException.class, () -> new Socket("127.0.0.2", port).close());
    }

    @Test
    public void udpAnswersStayWithTheConfiguredClient() throws Exception {
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
                DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            phone = SipCoreTest.start("alice", "alicepw", "wpapiudplistenport", String.valueOf(port),
                    "wpapiconnecttoaddress", "127.0.0.1:" + client.getLocalPort());
            byte[] request = "BOFCOMMAND function=API_Start EOFCOMMAND".getBytes(StandardCharsets.ISO_8859_1);
            client.setSoTimeout(500);
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            String answer = "";
            for (int i = 0; i < 20 && !answer.contains("API_Start"); i++) {
                other.send(new DatagramPacket(request, request.length, InetAddress.getByName("127.0.0.1"), port));
                try {
                    client.receive(p);
                    answer = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
                } catch (SocketTimeoutException none) {
                }
            }
            assertEquals(ok("API_Start", "true"), answer);
        }
    }

    @Test
    public void portIsFreedWhenTheStackStops() throws Exception {
        start("alicepw");
        assertEquals("APIREQUEST:API_StartRPARAM1:APIRESULT:true", api("BOFCOMMAND function=API_Start EOFCOMMAND"));
        SipSettings.sleep(2000L); // the server waits 1 s after a client leaves, then blocks in accept()
        phone.stop(true);
        assertTrue(SipCoreTest.await(() -> {
            try (ServerSocket s = new ServerSocket(port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }));
    }

    @Test
    public void unknownFunctionIsAnError() throws Exception {
        start("alicepw");
        assertEquals("ERROR: no such function API_Nope", api("BOFCOMMAND function=API_Nope&line=1 EOFCOMMAND"));
    }

    @Test
    public void statusIsAnsweredAsXml() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager != null));
        String answer = api(http("text/xml", "<mvapi><function>API_GetStatus</function><line>-1</line></mvapi>"));
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(answer, answer.endsWith("\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<mvapianswer>\r\n  <code>200</code>\r\n"
                + "  <text>APIREQUEST:API_GetStatusRPARAM1:APIRESULT:Unknown</text>\r\n  <frequest>API_GetStatus</frequest>\r\n</mvapianswer>\r\n"));
    }

    @Test
    public void registerIsAnsweredAsJson() throws Exception {
        start("not-her-password");
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager != null && phone.stack.callManager.state == 3));
        String reason = api("BOFCOMMAND function=API_GetRegFailReason EOFCOMMAND");
        assertTrue(reason, reason.startsWith("APIREQUEST:API_GetRegFailReasonRPARAM1:APIRESULT:40"));
        String answer = api(http("application/json", "{\"function\":\"API_Register\",\"server\":\"127.0.0.1\",\"username\":\"alice\",\"password\":\"alicepw\"}"));
        assertTrue(answer, answer.endsWith("{\r\n  \"code\": 200,\r\n  \"text\": \"APIREQUEST:API_RegisterRPARAM1:APIRESULT:true\",\r\n  \"frequest\": \"API_Register\"\r\n}\r\n"));
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager.isRegistered()));
    }

    @Test
    public void callAndHangupAsHttpGetAndText() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager != null && phone.stack.callManager.isRegistered()));
        String answer = api("GET /?function=API_Call&line=-1&peer=bob HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        assertTrue(answer, answer.endsWith("Content-Type: text/plain\r\nContent-Length: 41\r\n\r\nAPIREQUEST:API_CallRPARAM1:APIRESULT:true"));
        String invite = bob.expect("INVITE");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\n", bob.sdp());
        bob.expect("ACK");
        assertTrue(SipCoreTest.await(() -> phone.getInCallState() == 2));
        assertEquals("APIREQUEST:API_IsSpeakingRPARAM1:APIRESULT:true", api("BOFCOMMAND function=API_IsSpeaking EOFCOMMAND"));
        assertEquals("APIREQUEST:API_GetLineStatusTextRPARAM1:APIRESULT:Speaking", api("BOFCOMMAND function=API_GetLineStatusText&line=-1 EOFCOMMAND"));
        assertEquals("APIREQUEST:API_GetStatusRPARAM1:APIRESULT:Speaking", api("BOFCOMMAND function=API_GetStatus&line=-1 EOFCOMMAND"));
        assertEquals("APIREQUEST:API_HangupRPARAM1:APIRESULT:true", api("BOFCOMMAND function=API_Hangup&line=-1 EOFCOMMAND"));
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
        assertTrue(SipCoreTest.await(() -> !phone.hasCallInProgress()));
        assertTrue(phone.stack.getLastCallDetails(), phone.stack.getLastCallDetails().startsWith("Call to bob\nDuration: "));
        assertTrue(phone.stack.getLastCallDetails(), phone.stack.getLastCallDetails().contains("\nCodec: PCMU\n"));
    }

    @Test
    public void chatIsSentAsSoap() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager != null && phone.stack.callManager.isRegistered()));
        String answer = api(http("application/soap+xml", "<soap:Envelope><soap:Body><function>API_SendChat</function>"
                + "<line>-1</line><peer>bob</peer><message>hello bob</message></soap:Body></soap:Envelope>"));
        assertTrue(answer, answer.contains("<m:code>200</m:code>\r\n\t<m:text>APIREQUEST:API_SendChatRPARAM1:APIRESULT:true</m:text>\r\n"));
        String message = bob.expect("MESSAGE");
        assertEquals("hello bob", PeerAgent.body(message));
        bob.reply(message, 200, "OK", "", "");
    }

    @Test
    public void shortRequestAfterAFrameAndMalformedOnesAreAnswered() throws Exception {
        start("alicepw");
        String get = "GET /?function=API_GetLine HTTP/1.1\r\n\r\n";
        String answer = api("BOFCOMMAND function=API_GetLine EOFCOMMAND" + get);
        assertTrue(answer, answer.startsWith(ok("API_GetLine", "1") + "HTTP/1.1 200 OK\r\n") && answer.endsWith("\r\n\r\n" + ok("API_GetLine", "1")));
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write("BOFCOMMAND function=API_GetLine".getBytes(StandardCharsets.ISO_8859_1));
        }
        assertTrue(api(get).endsWith("\r\n\r\n" + ok("API_GetLine", "1")));
        assertTrue(api("GET / HTTP/1.1\r\n\r\n").endsWith("\r\n\r\nERROR: no function name parameter"));
        assertEquals("ERROR: no function name parameter", api("this is no request\r\n"));
    }

    /** The next request that reaches the test's registrar socket. */
    static String receive(DatagramSocket registrar, DatagramPacket p) throws IOException {
        registrar.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    /** The registrar's 200 to the request last received. */
    static void answer(DatagramSocket registrar, DatagramPacket p, String request) throws IOException {
        StringBuilder r = new StringBuilder("SIP/2.0 200 OK\r\n");
        for (String h : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) r.append(h + ": " + PeerAgent.header(request, h) + "\r\n");
        byte[] b = r.append("Content-Length: 0\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8);
        registrar.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
    }

    @Test
    public void registerRightAfterUnregisterWaitsForItsAnswerAndRegisters() throws Exception {
        try (DatagramSocket registrar = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            registrar.setSoTimeout(5000);
            start("alicepw", "127.0.0.1:" + registrar.getLocalPort());
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            answer(registrar, p, receive(registrar, p));
            assertTrue(SipCoreTest.await(this::registered));
            registrar.setSoTimeout(500);
            try { // the first REGISTER's resends while the start waited for its answer
                while (true) receive(registrar, p);
            } catch (SocketTimeoutException drained) {
            }
            assertEquals(ok("API_Unregister", "true") + ok("API_RegisterNoParam", "true"),
                    api("BOFCOMMAND function=API_Unregister EOFCOMMANDBOFCOMMAND function=API_RegisterNoParam EOFCOMMAND"));
            String unregister = receive(registrar, p);
            registrar.setSoTimeout(1500);
            try {
                for (String sent = unregister; ; sent = receive(registrar, p)) assertEquals(sent, "0", PeerAgent.header(sent, "Expires"));
            } catch (SocketTimeoutException unanswered) {
            }
            answer(registrar, p, unregister);
            registrar.setSoTimeout(5000);
            String register = receive(registrar, p);
            while (PeerAgent.header(register, "Expires").equals("0")) register = receive(registrar, p);
            answer(registrar, p, register);
            assertTrue(SipCoreTest.await(this::registered));
        }
    }

    @Test
    public void parameterReachesTheNextCallAndAnUnknownOneIsRefused() throws Exception {
        int rtpPort;
        try (DatagramSocket s = new DatagramSocket(0)) {
            rtpPort = s.getLocalPort();
        }
        start("alicepw");
        assertTrue(SipCoreTest.await(this::registered));
        assertEquals(ok("API_SetParameter", "false"), frame("API_SetParameter", "&param=nosuchparameter&value=1"));
        assertEquals(ok("API_SetParameters", "true"), frame("API_SetParameters", "&parameters=rtpport=" + rtpPort));
        assertEquals(ok("API_Call", "true"), frame("API_Call", "&line=-1&peer=bob"));
        String invite = bob.expect("INVITE");
        assertTrue(invite, PeerAgent.body(invite).contains("m=audio " + rtpPort + " "));
        bob.reply(invite, 486, "Busy Here", "", "");
        // the settings pass starts nothing again: unregistered, the line stays so
        assertEquals(ok("API_Unregister", "true"), frame("API_Unregister", ""));
        SipSettings.sleep(1500L);
        assertTrue(!registered());
    }

    @Test
    public void sipRequestIsCompletedAndSentAndNoRequestIsRefused() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(this::registered));
        String msg = "MESSAGE sip:bob@127.0.0.1 SIP/2.0\r\nContent-Type: text/plain\r\nX-Api: yes\r\n\r\nhello from the api";
        assertEquals(ok("API_SendSIP", "true"), frame("API_SendSIP", "&msg=" + URLEncoder.encode(msg, "UTF-8")));
        String message = bob.expect("MESSAGE");
        assertTrue(message, PeerAgent.header(message, "From").startsWith("<sip:alice@127.0.0.1>;tag="));
        assertEquals("yes", PeerAgent.header(message, "X-Api"));
        assertEquals("hello from the api", PeerAgent.body(message));
        bob.reply(message, 200, "OK", "", "");
        assertEquals(ok("API_SendSIP", "false"), frame("API_SendSIP", "&msg=no+request"));
    }

    @Test
    public void headerOfTheLastMessageOfTheLineIsRead() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(this::registered));
        assertEquals(ok("API_Call", "true"), frame("API_Call", "&line=-1&peer=bob"));
        String invite = bob.expect("INVITE");
        bob.reply(invite, 200, "OK", "Content-Type: application/sdp\r\nX-Peer: bob-1\r\n", bob.sdp());
        bob.expect("ACK");
        assertTrue(SipCoreTest.await(() -> phone.getInCallState() == 2));
        assertEquals(ok("API_GetSIPHeader", "bob-1"), frame("API_GetSIPHeader", "&line=-1&hdr=X-Peer"));
        assertEquals(ok("API_Hangup", "true"), frame("API_Hangup", "&line=-1"));
        bob.reply(bob.expect("BYE"), 200, "OK", "", "");
    }

    @Test
    public void versionContactsAndClearingCredentialsAreAnswered() throws Exception {
        start("alicepw");
        assertEquals(ok("API_GetVersion", "1.0"), frame("API_GetVersion", ""));
        assertEquals(ok("API_GetContacts", ""), frame("API_GetContacts", ""));
        assertEquals(ok("API_ClearCredentials", "true"), frame("API_ClearCredentials", ""));
    }

    @Test
    public void exitIsAnsweredThenTheStackStops() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(this::registered));
        assertEquals(ok("API_Exit", "true"), frame("API_Exit", ""));
        assertTrue(SipCoreTest.await(() -> !registered()));
        assertTrue(SipCoreTest.await(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return false;
            } catch (IOException e) {
                return true;
            }
        }));
    }

    @Test
    public void showLogOpensTheLogScreen() throws Exception {
        start("alicepw");
        assertTrue(SipCoreTest.await(() -> phone.stack.callManager != null));
        assertEquals(ok("API_ShowLog", "true"), frame("API_ShowLog", ""));
        assertEquals("com.dravetor.GUI.LogViewer",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverInitKeepsTheCurrentServerAlive() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            start("alicepw", "127.0.0.1:" + server.getLocalPort());
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            server.receive(p); // the first REGISTER: the stack runs
            assertEquals(ok("API_ServerInit", "true"), frame("API_ServerInit", ""));
            for (String received = ""; !received.equals("\r\n\r\n"); received = new String(p.getData(), 0, p.getLength(), "UTF-8")) {
                server.receive(p);
            }
        }
    }
}
