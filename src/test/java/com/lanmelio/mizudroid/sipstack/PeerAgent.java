package com.lanmelio.mizudroid.sipstack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The other party in the SIP tests: a few lines of SIP over its own UDP socket, registered at kamailio. */
public final class PeerAgent {
    static final String SERVER = "127.0.0.1";
    static final int SERVER_PORT = 5060;

    final String user;
    final String password;
    final DatagramSocket sock;
    public final DatagramSocket rtp;
    final int port;
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    final LinkedBlockingQueue<String> responses = new LinkedBlockingQueue<String>();
    int cseq = 1;
    String tag = "p" + System.nanoTime();
    volatile boolean closed = false;
    String lastRequest = "";

    public PeerAgent(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        sock = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        rtp.setSoTimeout(5000);
        port = sock.getLocalPort();
        Thread t = new Thread(() -> {
            byte[] b = new byte[65536];
            while (!closed) {
                try {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    sock.receive(p);
                    String m = new String(p.getData(), 0, p.getLength(), "UTF-8");
                    if (m.startsWith("SIP/2.0")) responses.add(m);
                    else if (m.trim().length() > 0) requests.add(m);
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        closed = true;
        sock.close();
        rtp.close();
    }

    public static String header(String msg, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(.*)$").matcher(msg);
        return m.find() ? m.group(1).trim() : "";
    }

    public static String body(String msg) {
        int i = msg.indexOf("\r\n\r\n");
        return i < 0 ? "" : msg.substring(i + 4);
    }

    public static int code(String response) {
        return Integer.parseInt(response.substring(8, 11));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public void send(String msg) throws Exception {
        byte[] b = msg.getBytes("UTF-8");
        sock.send(new DatagramPacket(b, b.length, InetAddress.getByName(SERVER), SERVER_PORT));
    }

    public String sdp() {
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort()
                + " RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\na=sendrecv\r\n";
    }

    /** A request outside any dialog; answers a digest challenge once; returns the final response. */
    public String request(String method, String to, String extraHeaders, String body) throws Exception {
        String callId = "c" + System.nanoTime() + "@peer";
        String auth = "";
        for (int round = 0; round < 2; round++) {
            String branch = "z9hG4bK" + System.nanoTime();
            String msg = method + " " + to + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port + ";branch=" + branch + ";rport\r\n"
                    + "Max-Forwards: 70\r\nFrom: <sip:" + user + "@127.0.0.1>;tag=" + tag + "\r\nTo: <" + (method.equals("REGISTER") ? "sip:" + user + "@127.0.0.1" : to) + ">\r\nCall-ID: " + callId
                    + "\r\nCSeq: " + (cseq++) + " " + method + "\r\nContact: <sip:" + user + "@127.0.0.1:" + port + ">\r\n" + extraHeaders + auth
                    + "Content-Length: " + body.getBytes("UTF-8").length + "\r\n\r\n" + body;
            send(msg);
            lastRequest = msg;
            String r = finalResponse(method, callId);
            if (method.equals("INVITE")) send(code(r) < 300 ? uac(msg, r, "ACK", "", "") : ack(msg, r));
            int c = code(r);
            if (c != 401 && c != 407) return r;
            String ch = header(r, c == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
            String realm = param(ch, "realm");
            String nonce = param(ch, "nonce");
            String ha1 = md5(user + ":" + realm + ":" + password);
            String resp = md5(ha1 + ":" + nonce + ":00000001:abc:auth:" + md5(method + ":" + to));
            auth = (c == 401 ? "Authorization" : "Proxy-Authorization") + ": Digest username=\"" + user + "\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + to + "\", response=\"" + resp + "\", qop=auth, nc=00000001, cnonce=\"abc\"\r\n";
        }
        return finalResponse(method, callId);
    }

    String finalResponse(String method, String callId) throws Exception {
        while (true) {
            String r = responses.poll(10, TimeUnit.SECONDS);
            if (r == null) throw new AssertionError("no response to " + method);
            if (header(r, "CSeq").endsWith(method) && header(r, "Call-ID").equals(callId) && code(r) >= 200) return r;
        }
    }

    static String param(String h, String name) {
        Matcher m = Pattern.compile(name + "=\"?([^\",;]*)").matcher(h);
        return m.find() ? m.group(1) : "";
    }

    String ack(String invite, String response) {
        return "ACK " + invite.substring(7, invite.indexOf(" SIP/2.0")) + " SIP/2.0\r\nVia: " + header(invite, "Via") + "\r\nMax-Forwards: 70\r\nFrom: "
                + header(invite, "From") + "\r\nTo: " + header(response, "To") + "\r\nCall-ID: " + header(invite, "Call-ID") + "\r\nCSeq: "
                + header(invite, "CSeq").split(" ")[0] + " ACK\r\nContent-Length: 0\r\n\r\n";
    }

    /** CANCEL of the INVITE last sent by request(), still unanswered. */
    public void cancel() throws Exception {
        String inv = lastRequest;
        send("CANCEL " + inv.substring(7, inv.indexOf(" SIP/2.0")) + " SIP/2.0\r\nVia: " + header(inv, "Via") + "\r\nMax-Forwards: 70\r\nFrom: "
                + header(inv, "From") + "\r\nTo: " + header(inv, "To") + "\r\nCall-ID: " + header(inv, "Call-ID") + "\r\nCSeq: "
                + header(inv, "CSeq").split(" ")[0] + " CANCEL\r\nContent-Length: 0\r\n\r\n");
    }

    /** A request in the dialog of a call we placed (invite) and that was answered (ok). */
    public String uac(String invite, String ok, String method, String extraHeaders, String body) throws Exception {
        String rr = header(ok, "Record-Route");
        String target = header(ok, "Contact").replaceAll(".*<([^>]*)>.*", "$1");
        String n = method.equals("ACK") ? header(invite, "CSeq").split(" ")[0] : String.valueOf(100 + cseq++);
        return method + " " + target + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port + ";branch=z9hG4bK" + System.nanoTime()
                + ";rport\r\nMax-Forwards: 70\r\n" + (rr.length() > 0 ? "Route: " + rr + "\r\n" : "") + "From: " + header(invite, "From")
                + "\r\nTo: " + header(ok, "To") + "\r\nCall-ID: " + header(invite, "Call-ID") + "\r\nCSeq: " + n + " " + method + "\r\n"
                + extraHeaders + "Content-Length: " + body.getBytes("UTF-8").length + "\r\n\r\n" + body;
    }

    public int register() throws Exception {
        return code(request("REGISTER", "sip:127.0.0.1", "Expires: 300\r\n", ""));
    }

    /** The next request of this method that reaches us (others are answered 200 and skipped). */
    public String expect(String method) throws Exception {
        while (true) {
            String r = requests.poll(10, TimeUnit.SECONDS);
            if (r == null) throw new AssertionError("no " + method + " received");
            if (r.startsWith(method + " ")) return r;
            if (!r.startsWith("ACK ")) reply(r, 200, "OK", "", "");
        }
    }

    /** Answers a received request (via kamailio, which is where it came from). */
    public void reply(String req, int code, String reason, String extraHeaders, String body) throws Exception {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String line : req.substring(0, req.indexOf("\r\n\r\n")).split("\r\n")) {
            String l = line.toLowerCase();
            if (l.startsWith("via:") || l.startsWith("v:") || l.startsWith("from:") || l.startsWith("call-id:") || l.startsWith("cseq:")
                    || l.startsWith("record-route:")) sb.append(line).append("\r\n");
            if (l.startsWith("to:")) sb.append(line).append(line.contains("tag=") || code == 100 ? "" : ";tag=" + tag).append("\r\n");
        }
        sb.append("Contact: <sip:" + user + "@127.0.0.1:" + port + ">\r\n").append(extraHeaders);
        sb.append("Content-Length: ").append(body.getBytes("UTF-8").length).append("\r\n\r\n").append(body);
        send(sb.toString());
    }

    /** A request inside the dialog of a call or subscription we answered (we are the UAS side). */
    public void inDialog(String req, String method, String extraHeaders, String body) throws Exception {
        String rr = header(req, "Record-Route");
        String target = header(req, "Contact").replaceAll(".*<([^>]*)>.*", "$1");
        String msg = method + " " + target + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + port + ";branch=z9hG4bK" + System.nanoTime()
                + ";rport\r\nMax-Forwards: 70\r\n" + (rr.length() > 0 ? "Route: " + rr + "\r\n" : "") + "From: " + header(req, "To")
                + (header(req, "To").contains("tag=") ? "" : ";tag=" + tag) + "\r\nTo: " + header(req, "From") + "\r\nCall-ID: "
                + header(req, "Call-ID") + "\r\nCSeq: " + (100 + cseq++) + " " + method + "\r\n" + extraHeaders + "Content-Length: "
                + body.getBytes("UTF-8").length + "\r\n\r\n" + body;
        send(msg);
    }
}
