package com.lanmelio.mizudroid.sipstack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The SIP stack and call manager of one AccountSettings: registration with digest
 * authentication, calls (one CallContext per line), chat, presence and voicemail over UDP or
 * TCP to the server the account settings name. The phone drives it with command codes through
 * sendCommand/handleCommand (run at once) and postCommand (run on this thread); results go back
 * through the fields and queries the phone reads and through the engine's events.
 */
public final class ErrorHandler extends Thread {

    /** A SIP request or response: start line, headers in order, body. */
    public static final class SipMessage {
        public String text = "";
        String method = "";
        String uri = "";
        int code = 0;
        String reason = "";
        String body = "";
        String srcHost = "";
        int srcPort = 0;
        final Vector<String> names = new Vector<String>();
        final Vector<String> values = new Vector<String>();

        static String longName(String n) {
            if (n.length() != 1) return n;
            int i = "ifvtmlcekosrbxu".indexOf(Character.toLowerCase(n.charAt(0)));
            if (i < 0) return n;
            return new String[] {"Call-ID", "From", "Via", "To", "Contact", "Content-Length", "Content-Type", "Content-Encoding",
                    "Supported", "Event", "Subject", "Refer-To", "Referred-By", "Session-Expires", "Allow-Events"}[i];
        }

        static SipMessage parse(String raw) {
            SipMessage m = new SipMessage();
            m.text = raw;
            int end = raw.indexOf("\r\n\r\n");
            String head = end >= 0 ? raw.substring(0, end) : raw;
            m.body = end >= 0 ? raw.substring(end + 4) : "";
            String[] lines = head.split("\r\n");
            String first = lines[0].trim();
            if (first.startsWith("SIP/2.0 ")) {
                String rest = first.substring(8);
                int sp = rest.indexOf(' ');
                m.code = SipSettings.parseInt(sp > 0 ? rest.substring(0, sp) : rest, 0);
                m.reason = sp > 0 ? rest.substring(sp + 1) : "";
            } else {
                String[] f = first.split(" ");
                if (f.length < 3 || !f[2].startsWith("SIP/")) return null;
                m.method = f[0].toUpperCase();
                m.uri = f[1];
            }
            for (int i = 1; i < lines.length; i++) {
                String l = lines[i];
                if ((l.startsWith(" ") || l.startsWith("\t")) && m.values.size() > 0) {
                    m.values.set(m.values.size() - 1, m.values.lastElement() + " " + l.trim());
                    continue;
                }
                int c = l.indexOf(':');
                if (c <= 0) continue;
                m.names.add(longName(l.substring(0, c).trim()));
                m.values.add(l.substring(c + 1).trim());
            }
            int len = SipSettings.parseInt(m.get("Content-Length"), -1);
            if (len >= 0) {
                byte[] b = m.body.getBytes(StandardCharsets.UTF_8);
                if (len < b.length) m.body = new String(b, 0, len, StandardCharsets.UTF_8);
            }
            return m;
        }

        String get(String name) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(name)) return values.get(i);
            }
            return "";
        }

        /** All values of a header, comma separated lists split. */
        Vector<String> getAll(String name) {
            Vector<String> v = new Vector<String>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase(name)) v.addAll(splitList(values.get(i)));
            }
            return v;
        }

        void add(String name, String value) {
            names.add(name);
            values.add(value);
        }

        void remove(String name) {
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equalsIgnoreCase(name)) {
                    names.remove(i);
                    values.remove(i);
                }
            }
        }

        void set(String name, String value) {
            remove(name);
            add(name, value);
        }

        int cseq() {
            String c = get("CSeq").trim();
            return SipSettings.parseInt(c.indexOf(' ') > 0 ? c.substring(0, c.indexOf(' ')) : c, 0);
        }

        String cseqMethod() {
            String c = get("CSeq").trim();
            return c.indexOf(' ') > 0 ? c.substring(c.lastIndexOf(' ') + 1).toUpperCase() : "";
        }

        String build() {
            StringBuilder sb = new StringBuilder();
            if (method.length() > 0) sb.append(method).append(' ').append(uri).append(" SIP/2.0\r\n");
            else sb.append("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equalsIgnoreCase("Content-Length")) continue;
                sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
            }
            sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body);
            text = sb.toString();
            return text;
        }
    }

    /** A request sent by us, retransmitted over UDP until a response ends it. */
    static final class ClientTx {
        SipMessage req;
        String text = "";
        String branch = "";
        String kind = "";
        CallContext call = null;
        Subscription sub = null;
        String extra = "";
        int authTries = 0;
        boolean provisional = false;
        long next = 0L;
        long interval = 500L;
        long deadline = 0L;
    }

    /** A SUBSCRIBE dialog (presence of one user, or our own message summary). */
    static final class Subscription {
        String event = "";
        String user = "";
        CallContext dialog = null;
        long refreshAt = 0L;
        boolean confirmed = false;
    }

    static ErrorHandler current = null;

    public SipSettings sipSettings = null;
    AccountSettings phone = null;
    public int state = 0;
    public int endpointState = 0;
    public boolean finished = false;
    public boolean unregisterDone = false;
    public boolean ignoring = false;
    public boolean muted = false;
    public String muteState = "0";
    public boolean onHold = false;
    public String holdState = "0";
    public boolean holdPending = false;
    public CallContext activeCall = null;
    public Vector lines = new Vector();
    public List calls = lines;

    volatile boolean stopped = false;
    final Vector<Object[]> queue = new Vector<Object[]>();
    final Vector<ClientTx> transactions = new Vector<ClientTx>();
    final HashMap<String, String> serverResponses = new HashMap<String, String>();
    final Vector<Subscription> subscriptions = new Vector<Subscription>();
    final Random random = new Random();
    String statusText = "";
    long lastSend = 0L;

    DatagramSocket udp = null;
    Socket tcp = null;
    OutputStream tcpOut = null;
    boolean useTcp = false;
    TlsTransport tls = null;
    String localIp = "127.0.0.1";
    String publicIp = "";
    int localPort = 0;
    String server = "";
    int serverPort = 5060;
    String domain = "";
    String user = "";
    String authUser = "";
    String password = "";
    String displayName = "";
    int expires = 300;

    String regCallId = "";
    String regTag = "";
    int regCseq = 0;
    boolean registered = false;
    boolean registering = false;
    boolean unregistering = false;
    boolean registerAfterUnregister = false;
    long regRefreshAt = 0L;
    long regValidUntil = 0L;
    int registerFailCount = 0;
    String publishEtag = "";
    String publishStatus = "";
    long publishRefreshAt = 0L;
    HashMap<String, Integer> nonceCounts = new HashMap<String, Integer>();

    public ErrorHandler(AccountSettings phone) {
        setName("SIPStack");
        this.phone = phone;
        this.sipSettings = phone.engine;
        current = this;
    }

    // ---------------------------------------------------------------- commands

    /** Runs the command now, after the commands posted before it (an unregister posted first is not sent after this register). */
    public void sendCommand(int code, int line, String a, String b) {
        runQueue();
        handleCommand(code, line, a, b);
    }

    public void postCommand(int code, int line, String a, String b) {
        queue.add(new Object[] {code, line, a, b});
    }

    public synchronized void handleCommand(int code, int line, String a, String b) {
        if (a == null) a = "";
        if (b == null) b = "";
        try {
            log(5, "EVENT,sip command " + code + " line " + line + " " + a);
            switch (code) {
                case 0: call(line, phone.authHeader, null); break;
                case 1: sendChat(a, b); break;
                case 2: case 10: accept(line); break;
                case 3: case 11: reject(line); break;
                case 4: case 12: hangup(line, a); break;
                case 5: register(); break;
                case 6: dtmf(line, a); break;
                case 7: case 13: for (CallContext c : targets(line)) c.muted = (b.length() > 0 ? b : muteState).equals("1") ? 1 : 0; break;
                case 9: for (CallContext c : targets(line)) hold(c, !c.localHold); break;
                case 14: options(); break;
                case 15: sendRaw(server, serverPort, "\r\n\r\n"); break;
                case 16: unregister(); break;
                case 17: {
                    boolean on = b.length() > 0 ? b.equals("1") : holdPending || onHold || holdState.equals("1");
                    holdPending = false;
                    for (CallContext c : targets(line)) hold(c, on);
                    break;
                }
                case 18: for (CallContext c : targets(-2)) hangup(c, ""); checkFinished(); break;
                case 19: conference(); break;
                case 20: forward(line, a); break;
                case 21: loadSettings(); subscribe("message-summary", user); break;
                case 25: ignore(line); break;
                case 26: attendedTransfer(); break;
                case 27: presenceRefresh(); break;
                case 29: subscribe("presence", a); break;
                case 30: publish(a); break;
                default: log(3, "WARNING,unknown sip command " + code);
            }
        } catch (Throwable t) {
            sipSettings.log(2, "sip command " + code, t);
        }
    }

    public void onEvent(int code, int line, String a, String b) {
        if (statusText.length() > 0) event("STATUS," + line + "," + statusText);
    }

    public static void refreshCalls() {
        ErrorHandler h = current;
        if (h != null) h.tick();
    }

    public void setPresence(String status) {
        postCommand(30, -1, status, "");
    }

    // ---------------------------------------------------------------- queries

    public boolean isRegistered() {
        return registered && SipSettings.now() < regValidUntil;
    }

    public int getRegisterState() {
        return state;
    }

    public int getRegisterFailCount() {
        return registerFailCount;
    }

    public String getStatusText() {
        return statusText;
    }

    public synchronized boolean hasCall() {
        for (Object o : lines) if (((CallContext) o).inCall()) return true;
        return false;
    }

    public boolean isBusy() {
        return hasCall();
    }

    public boolean isActive() {
        return hasCall();
    }

    public boolean isCallInProgress() {
        return hasCall();
    }

    public boolean hasActiveCall() {
        return hasCall();
    }

    public synchronized boolean hasIncomingCall() {
        return getIncomingEndpoint(-1) != null;
    }

    public boolean isInCall() {
        return getConnectedCount() > 0;
    }

    /** 0 no call, 1 calling or ringing, 2 connected. */
    public int getInCallState() {
        return isInCall() ? 2 : hasCall() ? 1 : 0;
    }

    public int getCallState() {
        return getInCallState();
    }

    public synchronized int getConnectedCount() {
        int n = 0;
        for (Object o : lines) if (((CallContext) o).talking()) n++;
        return n;
    }

    public int getConnectedCallCount() {
        return getConnectedCount();
    }

    public synchronized int callCount() {
        int n = 0;
        for (Object o : lines) if (((CallContext) o).inCall()) n++;
        return n;
    }

    public synchronized CallContext currentCall() {
        if (activeCall != null && activeCall.inCall() && lines.contains(activeCall)) return activeCall;
        for (int i = lines.size() - 1; i >= 0; i--) {
            CallContext c = (CallContext) lines.get(i);
            if (c.inCall()) return c;
        }
        return null;
    }

    /** The call on a line; with any (or line -1/-2) the current call when the line has none. */
    public synchronized CallContext findLine(int line, boolean any) {
        CallContext idle = null;
        for (Object o : lines) {
            CallContext c = (CallContext) o;
            if (c.lineNumber != line || c.state == CallContext.FINISHED) continue;
            if (c.inCall()) return c;
            idle = c;
        }
        if (idle != null) return idle;
        return any || line <= 0 ? currentCall() : null;
    }

    public CallContext findCall(int line, boolean any) {
        return findActiveCall(line, any);
    }

    public CallContext findActiveCall(int line, boolean any) {
        CallContext c = findLine(line, any);
        return c != null && c.inCall() ? c : null;
    }

    public CallContext getLine(int line) {
        return findLine(line, true);
    }

    public CallContext getLine(int line, boolean any) {
        return findLine(line, any);
    }

    /** The context of a line, made (idle) when the line has none yet, e.g. to preset its SIP header. */
    public synchronized CallContext getEndpoint(int line, boolean detail) {
        CallContext c = findLine(line, line <= 0);
        if (c == null && line > 0) {
            c = new CallContext(this, line);
            lines.add(c);
        }
        return c;
    }

    public synchronized CallContext getIncomingEndpoint(int line) {
        for (Object o : lines) {
            CallContext c = (CallContext) o;
            if (c.incoming && c.state == CallContext.RINGING && (line <= 0 || c.lineNumber == line)) return c;
        }
        if (line > 0) return getIncomingEndpoint(-1);
        return null;
    }

    public CallContext getVideoEndpoint() {
        return currentCall();
    }

    public CallContext getVideoHandler() {
        return currentCall();
    }

    /** Drops the binding and auth state made with the old credentials (and the calls when asked). */
    public synchronized void removeEndpoints(boolean withCalls) {
        if (withCalls) for (CallContext c : targets(-2)) hangup(c, "");
        if (registered || registering) sendRegister(0);
        registered = false;
        registering = false;
        regCallId = "";
        nonceCounts.clear();
        setRegState(0);
    }

    public synchronized void reinit(boolean withCalls) {
        boolean was = registered || registering;
        removeEndpoints(withCalls);
        if (was) register();
    }

    // ---------------------------------------------------------------- life cycle

    /** The socket is bound before the thread runs, so a command right after start() already has its port. */
    public synchronized void start() {
        try {
            loadSettings();
            try {
                udp = new DatagramSocket(sipSettings.signalingport > 0 ? sipSettings.signalingport : 0);
            } catch (Throwable t) {
                udp = new DatagramSocket(0);
            }
            udp.setSoTimeout(20);
            localPort = udp.getLocalPort();
            stun();
            log(3, "EVENT,sip stack listening on " + localIp + ":" + localPort + (useTcp ? " (tcp)" : ""));
        } catch (Throwable t) {
            sipSettings.log(1, "sip stack start", t);
        }
        super.start();
    }

    public void run() {
        try {
            phone.muted = true;
            byte[] buf = new byte[65536];
            while (!stopped) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    handleMessage(p.getAddress().getHostAddress(), p.getPort(), p.getData(), p.getLength(), localPort);
                } catch (SocketTimeoutException e) {
                } catch (Throwable t) {
                    if (stopped) break;
                    sipSettings.log(4, "sip receive", t);
                }
                runQueue();
                tick();
            }
        } catch (Throwable t) {
            sipSettings.log(1, "sip stack run", t);
        }
        closeSockets();
    }

    public void shutdown() {
        stopped = true;
        closeSockets();
        if (current == this) current = null;
    }

    public synchronized void stopAll() {
        for (CallContext c : targets(-2)) hangup(c, "");
        for (Subscription s : new Vector<Subscription>(subscriptions)) {
            if (s.confirmed) sendSubscribe(s, 0);
        }
        subscriptions.clear();
        checkFinished();
    }

    void closeSockets() {
        try {
            if (udp != null) udp.close();
        } catch (Throwable t) {}
        try {
            if (tcp != null) tcp.close();
        } catch (Throwable t) {}
        if (tls != null) tls.shutdown();
        tcp = null;
    }

    synchronized void runQueue() {
        while (queue.size() > 0) {
            Object[] c = queue.remove(0);
            handleCommand((Integer) c[0], (Integer) c[1], (String) c[2], (String) c[3]);
        }
    }

    /** Account values from the phone's route slots (see AccountSettings.applyCallParams) and engine settings. */
    void loadSettings() {
        AccountSettings p = phone;
        server = first(p.accountId, first(p.balance, p.password2));
        serverPort = p.authNc > 0 ? p.authNc : p.retryCount > 0 ? p.retryCount : p.proxyPort > 0 ? p.proxyPort : 5060;
        domain = first(p.password2, server);
        // callId holds the outbound proxy ("proxyaddress"): when set, every request goes there
        String outbound = p.callId.trim();
        if (outbound.startsWith("sip:")) outbound = outbound.substring(4);
        if (outbound.indexOf(';') > 0) outbound = outbound.substring(0, outbound.indexOf(';'));
        if (outbound.length() > 0) {
            int colon = outbound.indexOf(':');
            server = colon > 0 ? outbound.substring(0, colon) : outbound;
            serverPort = colon > 0 ? SipSettings.parseInt(outbound.substring(colon + 1), 5060) : 5060;
        }
        user = first(p.displayUser, p.authNonce2);
        authUser = first(p.authRealm2, user);
        password = first(p.authDomain, p.authOpaque);
        displayName = p.authId;
        useTcp = sipSettings.transport == 1 || sipSettings.transport == 2;
        expires = sipSettings.uN > 10 ? (int) sipSettings.uN : 300;
        localIp = publicIp.length() > 0 && !useTcp ? publicIp : localAddressFor(server);
    }

    /** usestun: the address the STUN server (stunserveraddress) sees for the SIP socket goes into Via, Contact and SDP. */
    void stun() {
        if (SipSettings.useStun <= 0 || useTcp || sipSettings.stunServerAddress.trim().length() <= 0) return;
        try {
            String mapped = NatCheckThread.query(sipSettings, udp);
            int colon = mapped.lastIndexOf(':');
            if (colon <= 0) return;
            publicIp = mapped.substring(0, colon);
            localIp = publicIp;
            localPort = SipSettings.parseInt(mapped.substring(colon + 1), localPort);
        } catch (Throwable t) {
            sipSettings.log(3, "sip stun", t);
        }
    }

    static String first(String a, String b) {
        return a != null && a.trim().length() > 0 ? a.trim() : b == null ? "" : b.trim();
    }

    String localAddressFor(String host) {
        try {
            DatagramSocket s = new DatagramSocket();
            try {
                s.connect(InetAddress.getByName(host), serverPort);
                String ip = s.getLocalAddress().getHostAddress();
                if (ip.length() > 0 && !ip.equals("0.0.0.0")) return ip;
            } finally {
                s.close();
            }
        } catch (Throwable t) {}
        return "127.0.0.1";
    }

    // ---------------------------------------------------------------- transport

    void sendRaw(String host, int port, String text) {
        try {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            if (useTcp) {
                if (tcp == null || tcp.isClosed()) openTcp();
                tcpOut.write(b);
                tcpOut.flush();
            } else if (udp != null) {
                udp.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
            }
            lastSend = SipSettings.now();
            if (text.length() > 4) log(6, "EVENT,sip sent to " + host + ":" + port + "\r\n" + text);
        } catch (Throwable t) {
            sipSettings.log(3, "sip send", t);
            if (useTcp) tcp = null;
        }
    }

    /** Over TCP the connection is opened before a Via or Contact names its local port. */
    void ensureTcp() {
        if (useTcp && (tcp == null || tcp.isClosed())) {
            try {
                openTcp();
            } catch (Throwable t) {
                sipSettings.log(2, "sip tcp connect", t);
            }
        }
    }

    void openTcp() throws Exception {
        if (sipSettings.transport == 2) {
            openTls();
            return;
        }
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(server, serverPort), 7000);
        tcp = s;
        tcpOut = s.getOutputStream();
        localPort = s.getLocalPort();
        localIp = s.getLocalAddress().getHostAddress();
        Thread reader = new Thread("SIPStackTcp") {
            public void run() {
                readTcp(s);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** transport 2: SIP over TLS through TlsTransport (plain SIP records, transportMode 1/2), which reads and reconnects. */
    void openTls() throws Exception {
        if (tls != null) tls.shutdown();
        if (sipSettings.transportMode <= 0) sipSettings.transportMode = 2;
        // checksystemhttpproxy: TlsTransport goes through the system's proxy for this server (HTTP CONNECT or SOCKS)
        if (sipSettings.checksystemhttpproxy > 0 && sipSettings.systemProxy == null) {
            for (java.net.Proxy p : java.net.ProxySelector.getDefault().select(java.net.URI.create("https://" + server + ":" + serverPort))) {
                if (p.type() != java.net.Proxy.Type.DIRECT) sipSettings.systemProxy = p;
            }
        }
        TlsTransport t = new TlsTransport(this);
        tls = t;
        if (t.connect(server, serverPort) <= 0) throw new java.io.IOException("tls connect to " + server + ":" + serverPort + " failed");
        tcp = t.sslSocket;
        tcpOut = t.output;
        localPort = t.localPort;
        localIp = tcp.getLocalAddress().getHostAddress();
        t.start();
    }

    void readTcp(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String host = s.getInetAddress().getHostAddress();
            int port = s.getPort();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!stopped) {
                int ch = in.read();
                if (ch < 0) break;
                if (head.size() == 0 && (ch == '\r' || ch == '\n')) continue;
                head.write(ch);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n < 4 || h[n - 1] != '\n' || h[n - 2] != '\r' || h[n - 3] != '\n' || h[n - 4] != '\r') continue;
                SipMessage m = SipMessage.parse(new String(h, StandardCharsets.UTF_8));
                int len = m == null ? 0 : Math.max(0, SipSettings.parseInt(m.get("Content-Length"), 0));
                byte[] all = new byte[n + len];
                System.arraycopy(h, 0, all, 0, n);
                int got = 0;
                while (got < len) {
                    int r = in.read(all, n + got, len - got);
                    if (r < 0) break;
                    got += r;
                }
                head.reset();
                handleMessage(host, port, all, all.length, s.getLocalPort());
            }
        } catch (Throwable t) {
            if (!stopped) sipSettings.log(4, "sip tcp read", t);
        }
        if (tcp == s) tcp = null;
    }

    /** A SIP message from any transport (UDP here, TCP reader, TLS tunnel). */
    public synchronized boolean handleMessage(String host, int port, byte[] msg, int len, int localPort) {
        try {
            String raw = new String(msg, 0, len, StandardCharsets.UTF_8);
            if (raw.trim().length() <= 0) return true;
            SipMessage m = SipMessage.parse(raw);
            if (m == null) return false;
            m.srcHost = host;
            m.srcPort = port;
            log(6, "EVENT,sip received from " + host + ":" + port + "\r\n" + raw);
            if (m.method.length() > 0) onRequest(m);
            else onResponse(m);
            return true;
        } catch (Throwable t) {
            sipSettings.log(3, "sip handle message", t);
            return false;
        }
    }

    // ---------------------------------------------------------------- building and sending

    String newId() {
        return Long.toHexString(random.nextLong() & 0x7fffffffffffffffL);
    }

    String via(String branch) {
        return "SIP/2.0/" + (sipSettings.transport == 2 ? "TLS " : useTcp ? "TCP " : "UDP ") + localIp + ":" + localPort + ";branch=z9hG4bK" + branch + ";rport";
    }

    String contact() {
        return "<sip:" + user + "@" + localIp + ":" + localPort + (sipSettings.transport == 2 ? ";transport=tls" : useTcp ? ";transport=tcp" : "") + ">";
    }

    String aor(String who) {
        String w = who.trim();
        if (w.startsWith("sip:") || w.startsWith("sips:")) return w;
        return "sip:" + w + (w.indexOf('@') > 0 ? "" : "@" + domain);
    }

    String fromHeader(String tag) {
        String name = displayName.length() > 0 ? "\"" + displayName + "\" " : "";
        return name + "<sip:" + user + "@" + domain + ">;tag=" + tag;
    }

    SipMessage request(String method, String ruri, String to, String fromTag, String callId, int cseq) {
        SipMessage m = new SipMessage();
        m.method = method;
        m.uri = ruri;
        m.add("Max-Forwards", "70");
        m.add("From", fromHeader(fromTag));
        m.add("To", to);
        m.add("Call-ID", callId);
        m.add("CSeq", cseq + " " + method);
        m.add("User-Agent", SipSettings.useragent);
        return m;
    }

    /** A request inside the dialog of a call or subscription. */
    SipMessage dialogRequest(CallContext c, String method) {
        SipMessage m = new SipMessage();
        m.method = method;
        m.uri = c.remoteTarget.length() > 0 ? c.remoteTarget : c.remote.uri;
        for (Object r : c.routeSet) m.add("Route", (String) r);
        m.add("Max-Forwards", "70");
        m.add("From", (c.localUri.length() > 0 ? "<" + c.localUri + ">" : fromHeader(c.localTag).replaceAll(";tag=.*", "")) + ";tag=" + c.localTag);
        m.add("To", "<" + c.remote.uri + ">" + (c.remote.tag.length() > 0 ? ";tag=" + c.remote.tag : ""));
        m.add("Call-ID", c.lineId);
        m.add("CSeq", (method.equals("ACK") ? c.inviteCseq : ++c.localCseq) + " " + method);
        m.add("User-Agent", SipSettings.useragent);
        return m;
    }

    ClientTx sendRequest(SipMessage req, String kind, CallContext call, Subscription sub) {
        ensureTcp();
        ClientTx tx = new ClientTx();
        tx.req = req;
        tx.kind = kind;
        tx.call = call;
        tx.sub = sub;
        tx.branch = newId();
        req.remove("Via");
        req.names.add(0, "Via");
        req.values.add(0, via(tx.branch));
        if (req.method.equals("INVITE") || req.method.equals("SUBSCRIBE") || req.method.equals("REFER")) req.set("Contact", contact());
        tx.text = req.build();
        long now = SipSettings.now();
        tx.next = now + tx.interval;
        tx.deadline = now + 32000L;
        transactions.add(tx);
        sendRaw(server, serverPort, tx.text);
        return tx;
    }

    /** Sends the same request again with a new branch and CSeq, e.g. with credentials added. */
    ClientTx resend(ClientTx tx) {
        SipMessage req = tx.req;
        int cseq = req.cseq() + 1;
        if (tx.call != null && !req.method.equals("CANCEL")) tx.call.localCseq = Math.max(tx.call.localCseq, cseq);
        if (tx.call != null && req.method.equals("INVITE")) tx.call.inviteCseq = cseq;
        if (tx.sub != null) tx.sub.dialog.localCseq = Math.max(tx.sub.dialog.localCseq, cseq);
        if (tx.kind.startsWith("REGISTER")) regCseq = cseq;
        req.set("CSeq", cseq + " " + req.method);
        ClientTx n = sendRequest(req, tx.kind, tx.call, tx.sub);
        n.extra = tx.extra;
        n.authTries = tx.authTries;
        if (tx.call != null && req.method.equals("INVITE")) tx.call.inviteBranch = n.branch;
        return n;
    }

    SipMessage response(SipMessage req, int code, String reason, String toTag) {
        SipMessage r = new SipMessage();
        r.code = code;
        r.reason = reason;
        for (String v : req.getAll("Via")) r.add("Via", v);
        r.add("From", req.get("From"));
        String to = req.get("To");
        if (code > 100 && param(to, "tag").length() <= 0) to = to + ";tag=" + (toTag != null && toTag.length() > 0 ? toTag : newId());
        r.add("To", to);
        r.add("Call-ID", req.get("Call-ID"));
        r.add("CSeq", req.get("CSeq"));
        if (code > 100 && code < 300) for (String v : req.getAll("Record-Route")) r.add("Record-Route", v);
        return r;
    }

    void reply(SipMessage req, SipMessage resp) {
        String text = resp.build();
        serverResponses.put(serverKey(req), text);
        sendRaw(req.srcHost, req.srcPort, text);
    }

    void reply(SipMessage req, int code, String reason) {
        reply(req, response(req, code, reason, null));
    }

    static String serverKey(SipMessage m) {
        return param(m.get("Via"), "branch") + " " + m.cseqMethod() + " " + m.get("Call-ID");
    }

    // ---------------------------------------------------------------- timers

    synchronized void tick() {
        long now = SipSettings.now();
        for (ClientTx tx : new Vector<ClientTx>(transactions)) {
            if (now >= tx.deadline) {
                transactions.remove(tx);
                SipMessage t = new SipMessage();
                t.code = 408;
                t.reason = "Request Timeout";
                finalResponse(tx, t);
            } else if (!useTcp && now >= tx.next && !tx.provisional) {
                sendRaw(server, serverPort, tx.text);
                tx.interval = Math.min(tx.interval * 2, tx.req.method.equals("INVITE") ? 16000L : 4000L);
                tx.next = now + tx.interval;
            }
        }
        for (Object o : new Vector(lines)) {
            CallContext c = (CallContext) o;
            if (c.finalResponse.length() > 0 && now >= c.retransmitAt) {
                if (useTcp || now - c.finalSince > 32000L) {
                    c.finalResponse = "";
                } else {
                    sendRaw(c.sourceHost, c.sourcePort, c.finalResponse);
                    c.retransmitInterval = Math.min(c.retransmitInterval * 2, 4000L);
                    c.retransmitAt = now + c.retransmitInterval;
                }
            }
            if (c.transferring && c.transferTarget.length() > 0 && !c.referSent && c.talking()) {
                c.referSent = true;
                refer(c, "<" + aor(c.transferTarget) + ">");
            }
            if (c.state == CallContext.FINISHED && c.finalResponse.length() <= 0) lines.remove(c);
            if (c.state == CallContext.ENDING && now - c.startTime > 40000L && c.connectTime <= 0L) endCall(c, 408, "Request Timeout");
        }
        if (registered && regRefreshAt > 0L && now >= regRefreshAt) {
            regRefreshAt = 0L;
            sendRegister(expires);
        }
        for (Subscription s : new Vector<Subscription>(subscriptions)) {
            if (s.refreshAt > 0L && now >= s.refreshAt) {
                s.refreshAt = 0L;
                sendSubscribe(s, 3600);
            }
        }
        if (publishRefreshAt > 0L && now >= publishRefreshAt) {
            publishRefreshAt = 0L;
            publish(publishStatus);
        }
        if (serverResponses.size() > 500) serverResponses.clear();
        if (useTcp && tcp != null && now - lastSend > 60000L) sendRaw(server, serverPort, "\r\n\r\n");
    }

    // ---------------------------------------------------------------- responses

    void onResponse(SipMessage m) {
        String branch = param(m.get("Via"), "branch");
        ClientTx tx = null;
        for (ClientTx t : transactions) {
            if (branch.equals("z9hG4bK" + t.branch) && m.cseqMethod().equals(t.req.method)) tx = t;
        }
        if (tx == null) {
            // a 2xx to INVITE sent again because our ACK was lost
            CallContext c = callById(m.get("Call-ID"));
            if (c != null && m.cseqMethod().equals("INVITE") && m.code >= 200 && m.code < 300 && m.cseq() == c.inviteCseq) sendAck(c);
            return;
        }
        if (tx.call != null) tx.call.lastReceived = m;
        if (m.code < 200) {
            tx.provisional = true;
            if (tx.kind.equals("INVITE")) inviteProvisional(tx, m);
            return;
        }
        transactions.remove(tx);
        if (tx.req.method.equals("INVITE") && m.code >= 300) {
            SipMessage ack = new SipMessage();
            ack.method = "ACK";
            ack.uri = tx.req.uri;
            ack.add("Via", tx.req.values.get(0));
            for (String r : tx.req.getAll("Route")) ack.add("Route", r);
            ack.add("Max-Forwards", "70");
            ack.add("From", tx.req.get("From"));
            ack.add("To", m.get("To"));
            ack.add("Call-ID", tx.req.get("Call-ID"));
            ack.add("CSeq", tx.req.cseq() + " ACK");
            sendRaw(server, serverPort, ack.build());
        }
        if ((m.code == 401 || m.code == 407) && password.length() > 0 && !tx.req.method.equals("CANCEL")
                && (tx.authTries < 1 || param(m.get(m.code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate"), "stale").equalsIgnoreCase("true"))) {
            String header = m.code == 401 ? "Authorization" : "Proxy-Authorization";
            tx.req.remove("Authorization");
            tx.req.remove("Proxy-Authorization");
            tx.req.add(header, authorization(m, tx.req.method, tx.req.uri));
            tx.authTries++;
            resend(tx);
            return;
        }
        finalResponse(tx, m);
    }

    void finalResponse(ClientTx tx, SipMessage m) {
        boolean ok = m.code >= 200 && m.code < 300;
        String k = tx.kind;
        if (k.equals("REGISTER")) registerResult(m, tx);
        else if (k.equals("INVITE")) inviteFinal(tx, m);
        else if (k.equals("REINVITE")) {
            if (ok) {
                tx.call.parseSdp(m.body);
                updateHold(tx.call);
                sendAck(tx.call);
            }
        } else if (k.equals("CANCEL")) {
            if (!ok && tx.call != null && tx.call.state == CallContext.ENDING) endCall(tx.call, 487, "Request Terminated");
        } else if (k.equals("BYE")) {
            if (tx.call != null) endCall(tx.call, tx.call.endCode > 0 ? tx.call.endCode : 200, tx.call.endReason);
        } else if (k.equals("MESSAGE")) {
            if (ok) log(3, "EVENT,chat delivered to " + tx.extra);
            else event("ERROR,chat to " + tx.extra + " failed: " + m.code + " " + m.reason);
        } else if (k.equals("OPTIONS")) {
            log(2, "EVENT,options answer " + m.code + " " + m.reason + (m.get("Allow").length() > 0 ? ", allow: " + m.get("Allow") : ""));
        } else if (k.equals("SUBSCRIBE")) {
            subscribeResult(tx.sub, m);
        } else if (k.equals("PUBLISH")) {
            if (ok) {
                if (m.get("SIP-ETag").length() > 0) publishEtag = m.get("SIP-ETag");
                int e = SipSettings.parseInt(m.get("Expires"), 3600);
                publishRefreshAt = SipSettings.now() + Math.max(5, e - 30) * 1000L;
            } else if (m.code == 412 && publishEtag.length() > 0) {
                publishEtag = "";
                publish(publishStatus);
            } else {
                log(2, "WARNING,presence publish failed: " + m.code + " " + m.reason);
            }
        } else if (k.equals("REFER")) {
            if (!ok && tx.call != null) {
                tx.call.transferring = false;
                event("WARNING,Transfer failed (" + m.code + " " + m.reason + ")");
            }
        }
    }

    // ---------------------------------------------------------------- registration

    public synchronized void register() {
        loadSettings();
        if (server.length() <= 0 || user.length() <= 0) {
            log(1, "ERROR,cannot register: no server or user");
            return;
        }
        // an unregister still under way is answered first: its answer would end this registration
        if (unregistering) {
            registerAfterUnregister = true;
            return;
        }
        if (regCallId.length() <= 0) {
            regCallId = newId() + "@" + localIp;
            regTag = newId();
        }
        registering = true;
        setRegState(1);
        sendRegister(expires);
    }

    void sendRegister(int exp) {
        if (regCallId.length() <= 0) return;
        ensureTcp();
        SipMessage m = request("REGISTER", "sip:" + domain, "<sip:" + user + "@" + domain + ">", regTag, regCallId, ++regCseq);
        m.add("Contact", contact());
        m.add("Expires", String.valueOf(exp));
        ClientTx tx = sendRequest(m, "REGISTER", null, null);
        tx.extra = String.valueOf(exp);
    }

    void registerResult(SipMessage m, ClientTx tx) {
        boolean unreg = tx.extra.equals("0");
        sipSettings.registerStatus = m.code;
        if (unreg) {
            registered = false;
            registering = false;
            unregistering = false;
            unregisterDone = true;
            setRegState(4);
            event("STATUS,-1,Unregistered");
            checkFinished();
            if (registerAfterUnregister) {
                registerAfterUnregister = false;
                register();
            }
            return;
        }
        if (m.code >= 200 && m.code < 300) {
            int granted = expires;
            for (String c : m.getAll("Contact")) {
                if (uriOf(c).indexOf(localIp + ":" + localPort) > 0) granted = SipSettings.parseInt(param(c, "expires"), granted);
            }
            granted = SipSettings.parseInt(m.get("Expires"), granted);
            long now = SipSettings.now();
            boolean first = !registered;
            registered = true;
            registering = false;
            registerFailCount = 0;
            regValidUntil = now + granted * 1000L;
            regRefreshAt = now + Math.max(5, granted * 4 / 5) * 1000L;
            sipSettings.lastRegisterTime = now;
            sipSettings.lastRegisterError = "";
            setRegState(2);
            if (first) event("STATUS,-1,Registered.");
            // what the API kept while presence could not be sent: the watched users and the own status
            if (first && sipSettings.canSendPresence()) {
                presenceRefresh();
                if (sipSettings.presenceStatus.length() > 0) publish(sipSettings.presenceStatus);
            }
        } else if (m.code == 423 && SipSettings.parseInt(m.get("Min-Expires"), 0) > expires) {
            expires = SipSettings.parseInt(m.get("Min-Expires"), 0);
            sendRegister(expires);
        } else {
            registered = false;
            registering = false;
            registerFailCount++;
            sipSettings.lastRegisterError = m.code + " " + m.reason;
            setRegState(3);
            event("STATUS,-1,Register failed (" + m.code + " " + m.reason + ")");
        }
    }

    void setRegState(int s) {
        state = s;
        endpointState = s;
    }

    public synchronized void unregister() {
        registerAfterUnregister = false;
        if (registered || registering) {
            registered = false;
            registering = false;
            unregistering = true;
            regRefreshAt = 0L;
            sendRegister(0);
        } else if (!unregistering) {
            unregisterDone = true;
            checkFinished();
        }
    }

    void checkFinished() {
        if (!registered && !registering && !unregistering && callCount() <= 0) finished = true;
    }

    // ---------------------------------------------------------------- digest

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    String authorization(SipMessage challenge, String method, String uri) {
        String h = challenge.get(challenge.code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
        String realm = param(h, "realm");
        String nonce = param(h, "nonce");
        String opaque = param(h, "opaque");
        String qop = param(h, "qop");
        String ha1 = md5(authUser + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        StringBuilder sb = new StringBuilder("Digest username=\"" + authUser + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", uri=\"" + uri + "\", algorithm=MD5");
        if (qop.toLowerCase().indexOf("auth") >= 0) {
            Integer n = nonceCounts.get(nonce);
            int nc = n == null ? 1 : n + 1;
            nonceCounts.put(nonce, nc);
            String ncs = String.format("%08x", nc);
            String cnonce = newId();
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ncs + ":" + cnonce + ":auth:" + ha2)).append('"');
            sb.append(", qop=auth, nc=").append(ncs).append(", cnonce=\"").append(cnonce).append('"');
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (opaque.length() > 0) sb.append(", opaque=\"").append(opaque).append('"');
        return sb.toString();
    }

    // ---------------------------------------------------------------- calls out

    int freeLine(int wanted) {
        int line = wanted > 0 ? wanted : 1;
        while (true) {
            boolean busy = false;
            for (Object o : lines) {
                CallContext c = (CallContext) o;
                if (c.lineNumber == line && c.state != CallContext.IDLE && c.state != CallContext.FINISHED) busy = true;
            }
            if (!busy) return line;
            line++;
        }
    }

    CallContext newCall(int line) {
        int l = freeLine(line);
        CallContext c = null;
        for (Object o : lines) {
            CallContext i = (CallContext) o;
            if (i.lineNumber == l && i.state == CallContext.IDLE) c = i;
        }
        if (c == null) {
            c = new CallContext(this, l);
            lines.add(c);
        }
        c.startTime = SipSettings.now();
        c.localTag = newId();
        c.rtpPort = rtpPortFor(l);
        c.video = SipSettings.videoMode > 0;
        activeCall = c;
        return c;
    }

    int rtpPortFor(int line) {
        if (sipSettings.rtpport > 0) return sipSettings.rtpport + 2 * (line - 1);
        try {
            DatagramSocket s = new DatagramSocket(0);
            int p = s.getLocalPort() & ~1;
            s.close();
            return p;
        } catch (Throwable t) {
            return 4000 + 2 * line;
        }
    }

    /** Command 0: INVITE with an SDP offer to the number or URI the phone set as target. */
    CallContext call(int line, String target, CallContext referFrom) {
        loadSettings();
        if (target == null || target.trim().length() <= 0) {
            log(1, "ERROR,no call target");
            return null;
        }
        CallContext c = newCall(line);
        c.target = target.trim();
        c.lineId = newId() + "@" + localIp;
        c.remote.uri = aor(c.target);
        int q = c.remote.uri.indexOf('?');
        String replaces = "";
        if (q > 0) {
            String hdrs = c.remote.uri.substring(q + 1);
            c.remote.uri = c.remote.uri.substring(0, q);
            if (hdrs.startsWith("Replaces=")) replaces = hdrs.substring(9).replace("%3B", ";").replace("%3b", ";").replace("%3D", "=").replace("%3d", "=").replace("%40", "@");
        }
        c.remote.user = userOf(c.remote.uri);
        c.remoteTarget = c.remote.uri;
        c.localUri = "sip:" + user + "@" + domain;
        if (referFrom != null) {
            c.referInfo = new CallContext.Party();
            c.referInfo.referredBy = referFrom.remote.user;
        }
        c.setState(CallContext.CALLING);
        callEvent(c, "Starting call");
        sendInvite(c, replaces);
        return c;
    }

    void sendInvite(CallContext c, String replaces) {
        c.localCseq++;
        c.inviteCseq = c.localCseq;
        SipMessage m = request("INVITE", c.remote.uri, "<" + c.remote.uri + ">", c.localTag, c.lineId, c.inviteCseq);
        if (replaces.length() > 0) m.add("Replaces", replaces);
        if (c.referInfo != null && c.referInfo.referredBy.length() > 0) m.add("Referred-By", "<" + aor(c.referInfo.referredBy) + ">");
        addLineHeader(m, c);
        m.add("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, INFO, REFER, NOTIFY, MESSAGE, UPDATE");
        m.add("Content-Type", "application/sdp");
        m.body = c.buildSdp(localIp);
        c.invite = m;
        ClientTx tx = sendRequest(m, "INVITE", c, null);
        c.inviteBranch = tx.branch;
    }

    void addLineHeader(SipMessage m, CallContext c) {
        for (String h : new String[] {SipSettings.globalSipHeader, c.sipHeader}) {
            if (h != null && h.indexOf(':') > 0) m.add(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
        }
    }

    void inviteProvisional(ClientTx tx, SipMessage m) {
        CallContext c = tx.call;
        c.provisional = true;
        if (c.cancelPending) {
            c.cancelPending = false;
            sendCancel(tx);
            return;
        }
        if (c.state >= CallContext.ENDING) return;
        if (m.code == 100) {
            if (c.state < CallContext.TRYING) c.setState(CallContext.TRYING);
        } else if (c.state < CallContext.RINGING) {
            if (m.body.length() > 0) c.parseSdp(m.body);
            c.remote.userAgent = first(m.get("Server"), m.get("User-Agent"));
            c.setState(CallContext.RINGING);
            callEvent(c, "Ringing");
            sipSettings.pendingRing = 2;
        }
    }

    void inviteFinal(ClientTx tx, SipMessage m) {
        CallContext c = tx.call;
        if (m.code >= 200 && m.code < 300) {
            c.remote.tag = param(m.get("To"), "tag");
            c.remote.userAgent = first(m.get("Server"), m.get("User-Agent"));
            String ct = uriOf(m.get("Contact"));
            if (ct.length() > 0) c.remoteTarget = ct;
            c.routeSet.clear();
            Vector<String> rr = m.getAll("Record-Route");
            for (int i = rr.size() - 1; i >= 0; i--) c.routeSet.add(rr.get(i));
            c.parseSdp(m.body);
            sendAck(c);
            boolean cancelled = c.state >= CallContext.ENDING;
            c.connectTime = SipSettings.now();
            c.setState(CallContext.TALKING);
            if (cancelled) {
                hangup(c, "");
                return;
            }
            updateHold(c);
            c.startMedia();
            sipSettings.stopRing = true;
            callEvent(c, "Speaking");
            if (c.referInfo != null && c.referInfo.uri.length() > 0) referNotify(c, 200, "OK");
        } else if (m.code >= 300 && m.code < 400 && uriOf(m.get("Contact")).length() > 0 && c.state < CallContext.ENDING && c.authTries++ < 3) {
            c.remote.uri = uriOf(m.get("Contact"));
            c.remote.user = userOf(c.remote.uri);
            c.lineId = newId() + "@" + localIp;
            sendInvite(c, "");
        } else {
            if (c.referInfo != null && c.referInfo.uri.length() > 0) referNotify(c, m.code, m.reason);
            endCall(c, m.code, m.reason);
        }
    }

    void sendAck(CallContext c) {
        SipMessage ack = dialogRequest(c, "ACK");
        ack.names.add(0, "Via");
        ack.values.add(0, via(newId()));
        sendRaw(server, serverPort, ack.build());
    }

    void sendCancel(ClientTx inviteTx) {
        SipMessage inv = inviteTx.req;
        SipMessage m = new SipMessage();
        m.method = "CANCEL";
        m.uri = inv.uri;
        m.add("Via", inv.values.get(0));
        for (String r : inv.getAll("Route")) m.add("Route", r);
        m.add("Max-Forwards", "70");
        m.add("From", inv.get("From"));
        m.add("To", inv.get("To"));
        m.add("Call-ID", inv.get("Call-ID"));
        m.add("CSeq", inv.cseq() + " CANCEL");
        ClientTx tx = new ClientTx();
        tx.req = m;
        tx.kind = "CANCEL";
        tx.call = inviteTx.call;
        tx.branch = inviteTx.branch;
        tx.text = m.build();
        tx.next = SipSettings.now() + 500L;
        tx.deadline = SipSettings.now() + 32000L;
        transactions.add(tx);
        sendRaw(server, serverPort, tx.text);
    }

    void reinvite(CallContext c) {
        if (!c.talking()) return;
        c.localCseq++;
        c.inviteCseq = c.localCseq;
        c.localCseq--;
        SipMessage m = dialogRequest(c, "INVITE");
        m.add("Content-Type", "application/sdp");
        m.body = c.buildSdp(localIp);
        sendRequest(m, "REINVITE", c, null);
    }

    // ---------------------------------------------------------------- call control

    /** The calls a command addresses: all for line -2, else the line's call or the current one. */
    Vector<CallContext> targets(int line) {
        Vector<CallContext> v = new Vector<CallContext>();
        if (line == -2) {
            for (Object o : lines) if (((CallContext) o).inCall()) v.add((CallContext) o);
        } else {
            CallContext c = findActiveCall(line, true);
            if (c != null) v.add(c);
        }
        return v;
    }

    /** A final response to an INVITE, sent again over UDP until its ACK comes (at most 32 s). */
    void setFinal(CallContext c, String text) {
        c.finalResponse = text;
        c.finalSince = SipSettings.now();
        c.retransmitInterval = 500L;
        c.retransmitAt = c.finalSince + 500L;
    }

    void accept(int line) {
        CallContext c = getIncomingEndpoint(line);
        if (c == null) {
            log(2, "WARNING,no incoming call to accept");
            return;
        }
        SipMessage r = response(c.invite, 200, "OK", c.localTag);
        r.add("Contact", contact());
        r.add("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, INFO, REFER, NOTIFY, MESSAGE, UPDATE");
        r.add("Content-Type", "application/sdp");
        c.video = c.hasVideo() && sipSettings.videoRejectTime <= 0; // the user's decision (acceptVideo); accept() clears rejectVideo
        r.body = c.buildSdp(localIp);
        reply(c.invite, r);
        setFinal(c, r.text);
        c.setState(CallContext.ACCEPTING);
        activeCall = c;
        sipSettings.stopRing = true;
    }

    void reject(int line) {
        CallContext c = getIncomingEndpoint(line);
        if (c != null) rejectCall(c, 486, "Busy Here");
        else hangup(line, "");
    }

    void rejectCall(CallContext c, int code, String reason) {
        SipMessage r = response(c.invite, code, reason, c.localTag);
        reply(c.invite, r);
        setFinal(c, r.text);
        sipSettings.stopRing = true;
        endCall(c, code, reason);
    }

    void ignore(int line) {
        CallContext c = getIncomingEndpoint(line);
        if (c != null) c.ignored = true;
        sipSettings.stopRing = true;
        ignoring = false;
    }

    void hangup(int line, String reason) {
        Vector<CallContext> v = targets(line);
        if (v.size() <= 0) log(2, "WARNING,no call to hang up on line " + line);
        for (CallContext c : v) hangup(c, reason);
    }

    void hangup(CallContext c, String reason) {
        c.endReason = reason;
        if (c.incoming && c.state == CallContext.RINGING) {
            rejectCall(c, 603, "Decline");
        } else if (c.talking() || c.state == CallContext.ACCEPTING) {
            if (!c.byeSent) {
                c.byeSent = true;
                c.finalResponse = "";
                sendRequest(dialogRequest(c, "BYE"), "BYE", c, null);
            }
            endCall(c, 200, reason);
        } else if (!c.incoming && c.state < CallContext.ENDING) {
            c.setState(CallContext.ENDING);
            ClientTx inv = null;
            for (ClientTx t : transactions) if (t.call == c && t.kind.equals("INVITE")) inv = t;
            if (inv == null) endCall(c, 487, "Request Terminated");
            else if (inv.provisional) sendCancel(inv);
            else c.cancelPending = true;
        }
    }

    /** Marks the call ended and tells the GUI (call status, CDR, and "Finished" when it was the last). */
    void endCall(CallContext c, int code, String reason) {
        if (c.state == CallContext.FINISHED) return;
        c.setState(CallContext.FINISHED);
        c.stopMedia();
        c.endCode = code;
        long now = SipSettings.now();
        long duration = c.connectTime > 0L ? now - c.connectTime : 0L;
        sipSettings.callDuration = (int) (duration / 1000L);
        if (activeCall == c) activeCall = null;
        if (c.incoming && c.connectTime <= 0L) sipSettings.stopRing = true;
        if (c.video && sipSettings.videoStarted) {
            sipSettings.videoStarted = false;
            event("EVENT,VIDEO_CLOSE," + c.lineNumber); // the line number in the status name's place: not shown
        }
        callEvent(c, "Call Finished");
        event("CDR," + c.lineNumber + "," + c.getCallerId() + "," + c.getDisplay() + "," + (c.incoming ? 2 : 1) + "," + c.lineId + ","
                + c.connectTime + "," + duration + "," + code + "," + (reason == null || reason.length() <= 0 ? code + "" : reason));
        sipSettings.lastCallDetails = (c.incoming ? "Call from " : "Call to ") + c.getCallerId() + "\nDuration: " + SipSettings.formatDuration(sipSettings.callDuration)
                + "\nCodec: " + (c.audio != null ? sipSettings.codecName(c.audio.payload) : "") + "\nEnded: " + (reason == null || reason.length() <= 0 ? code + "" : reason);
        if (callCount() <= 0) {
            statusText = "Finished";
            event("STATUS,-1,Finished");
            checkFinished();
        }
    }

    void hold(CallContext c, boolean on) {
        if (!c.talking()) return;
        onHold = on;
        c.localHold = on;
        updateHold(c);
        reinvite(c);
        callEvent(c, on ? "Hold" : "Speaking");
    }

    void updateHold(CallContext c) {
        boolean remoteHold = c.remoteDirection.equals("sendonly") || c.remoteDirection.equals("inactive");
        if (c.localHold && c.remoteDirection.equals("recvonly")) remoteHold = false;
        if (c.localHold && c.remoteDirection.equals("inactive")) remoteHold = false;
        c.holdState = c.localHold ? (remoteHold ? 4 : 2) : (remoteHold ? 3 : 0);
        if (c.talking()) c.setState(c.localHold ? CallContext.HOLD : remoteHold ? CallContext.REMOTE_HOLD : CallContext.TALKING);
        // The peer's video is negotiated: PhoneService starts the Call screen's player (RTSP from getVideoPlaybackAddress).
        if (c.talking() && c.video && c.remoteVideoPort > 0 && !sipSettings.videoStarted) {
            sipSettings.videoStarted = true;
            event("EVENT,VIDEO_REMOTE," + c.lineNumber);
        }
    }

    void dtmf(int line, String digits) throws Exception {
        CallContext c = findActiveCall(line, true);
        if (c == null || !c.talking()) {
            log(2, "WARNING,no call for dtmf");
            return;
        }
        int mode = sipSettings.dtmfmode;
        boolean rtp = mode == 3 || mode == 4 || (mode != 1 && c.remoteDtmfPayload >= 0);
        boolean info = mode == 1 || mode == 3 || (mode != 4 && c.remoteDtmfPayload < 0);
        for (char d : digits.toCharArray()) {
            if ("0123456789*#ABCDabcd".indexOf(d) < 0) continue;
            if (info) {
                SipMessage m = dialogRequest(c, "INFO");
                m.add("Content-Type", "application/dtmf-relay");
                m.body = "Signal=" + d + "\r\nDuration=160\r\n";
                sendRequest(m, "INFO", c, null);
            }
            if (rtp && c.remoteDtmfPayload >= 0) c.sendRtpDtmf(d);
        }
    }

    void conference() {
        for (CallContext c : targets(-2)) {
            c.conference = true;
            if (c.localHold) hold(c, false);
        }
        event("EVENT,Conference");
    }

    void forward(int line, String target) {
        String to = first(target, sipSettings.callforwardalways);
        CallContext c = getIncomingEndpoint(line);
        if (to.length() <= 0) {
            log(1, "WARNING,no forward target");
        } else if (c != null) {
            SipMessage r = response(c.invite, 302, "Moved Temporarily", c.localTag);
            r.add("Contact", "<" + aor(to) + ">");
            reply(c.invite, r);
            setFinal(c, r.text);
            endCall(c, 302, "Forwarded");
        } else {
            CallContext t = findActiveCall(line, true);
            if (t != null && t.talking()) {
                t.transferring = true;
                t.referSent = true;
                refer(t, "<" + aor(to) + ">");
            }
        }
    }

    void refer(CallContext c, String referTo) {
        SipMessage m = dialogRequest(c, "REFER");
        m.add("Refer-To", referTo);
        m.add("Referred-By", "<sip:" + user + "@" + domain + ">");
        sendRequest(m, "REFER", c, null);
        log(3, "EVENT,transfer " + c.getCallerId() + " to " + referTo);
    }

    /** Command 26: the held (older) call is sent to the newer one, which it replaces. */
    void attendedTransfer() {
        Vector<CallContext> v = targets(-2);
        if (v.size() < 2) {
            log(1, "WARNING,attended transfer needs two calls");
            return;
        }
        CallContext a = v.get(0);
        CallContext b = v.get(v.size() - 1);
        String replaces = (b.lineId + ";to-tag=" + b.remote.tag + ";from-tag=" + b.localTag).replace("@", "%40").replace(";", "%3B").replace("=", "%3D");
        a.transferring = true;
        a.referSent = true;
        refer(a, "<" + b.remote.uri + "?Replaces=" + replaces + ">");
    }

    void referNotify(CallContext c, int code, String reason) {
        CallContext d = null;
        for (Object o : lines) {
            CallContext i = (CallContext) o;
            if (i.lineId.equals(c.referInfo.uri)) d = i;
        }
        if (d == null || d.state == CallContext.FINISHED) return;
        SipMessage m = dialogRequest(d, "NOTIFY");
        m.add("Event", "refer");
        m.add("Subscription-State", code < 200 ? "active;expires=60" : "terminated;reason=noresource");
        m.add("Content-Type", "message/sipfrag;version=2.0");
        m.body = "SIP/2.0 " + code + " " + reason + "\r\n";
        sendRequest(m, "NOTIFY", d, null);
        if (code >= 200) c.referInfo.uri = "";
    }

    // ---------------------------------------------------------------- requests

    void onRequest(SipMessage m) {
        String key = serverKey(m);
        if (!m.method.equals("ACK")) {
            String last = serverResponses.get(key);
            if (last != null) {
                if (last.length() > 0) sendRaw(m.srcHost, m.srcPort, last);
                return;
            }
            serverResponses.put(key, "");
        }
        String callId = m.get("Call-ID");
        boolean inDialog = param(m.get("To"), "tag").length() > 0;
        CallContext c = callById(callId);
        if (c != null) c.lastReceived = m;
        String meth = m.method;
        if (meth.equals("INVITE")) {
            if (c != null && inDialog && c.talking()) incomingReinvite(c, m);
            else if (c == null && !inDialog) incomingCall(m);
            else reply(m, 481, "Call/Transaction Does Not Exist");
        } else if (meth.equals("ACK")) {
            if (c != null && c.finalResponse.length() > 0) {
                c.finalResponse = "";
                if (m.body.length() > 0) c.parseSdp(m.body);
                if (c.state == CallContext.ACCEPTING) {
                    c.connectTime = SipSettings.now();
                    c.setState(CallContext.TALKING);
                    updateHold(c);
                    c.startMedia();
                    callEvent(c, "Speaking");
                }
            }
        } else if (meth.equals("BYE")) {
            if (c == null) {
                reply(m, 481, "Call/Transaction Does Not Exist");
            } else {
                reply(m, 200, "OK");
                c.finalResponse = "";
                endCall(c, 200, "remote hangup");
            }
        } else if (meth.equals("CANCEL")) {
            if (c != null && c.incoming && c.state == CallContext.RINGING) {
                reply(m, 200, "OK");
                rejectCall(c, 487, "Request Terminated");
            } else {
                reply(m, 481, "Call/Transaction Does Not Exist");
            }
        } else if (meth.equals("MESSAGE")) {
            String from = m.get("From");
            String who = userOf(uriOf(from));
            event("CHAT," + (c != null ? c.lineNumber : -1) + "," + (who.length() > 0 ? who : uriOf(from)) + "," + m.body);
            reply(m, 200, "OK");
        } else if (meth.equals("NOTIFY")) {
            incomingNotify(m, c);
        } else if (meth.equals("REFER")) {
            if (c == null || !c.talking()) {
                reply(m, 481, "Call/Transaction Does Not Exist");
            } else {
                reply(m, 202, "Accepted");
                incomingRefer(c, m);
            }
        } else if (meth.equals("INFO")) {
            reply(m, c != null ? 200 : 481, c != null ? "OK" : "Call/Transaction Does Not Exist");
            String sig = m.body.indexOf("Signal=") >= 0 ? m.body.substring(m.body.indexOf("Signal=") + 7).trim() : "";
            if (c != null && sig.length() > 0) log(3, "EVENT,dtmf received " + sig.charAt(0));
        } else if (meth.equals("OPTIONS")) {
            SipMessage r = response(m, 200, "OK", null);
            r.add("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, INFO, REFER, NOTIFY, MESSAGE, UPDATE");
            r.add("Accept", "application/sdp, text/plain, application/pidf+xml, application/simple-message-summary, message/sipfrag");
            reply(m, r);
        } else if (meth.equals("UPDATE") || meth.equals("PRACK")) {
            reply(m, c != null ? 200 : 481, c != null ? "OK" : "Call/Transaction Does Not Exist");
        } else if (meth.equals("SUBSCRIBE")) {
            reply(m, 489, "Bad Event");
        } else {
            SipMessage r = response(m, 405, "Method Not Allowed", null);
            r.add("Allow", "INVITE, ACK, CANCEL, BYE, OPTIONS, INFO, REFER, NOTIFY, MESSAGE, UPDATE");
            reply(m, r);
        }
    }

    CallContext callById(String callId) {
        for (Object o : lines) {
            CallContext c = (CallContext) o;
            if (c.lineId.equals(callId)) return c;
        }
        return null;
    }

    void incomingCall(SipMessage m) {
        CallContext c = newCall(1);
        c.incoming = true;
        c.invite = m;
        c.lineId = m.get("Call-ID");
        c.lastReceived = m;
        String from = m.get("From");
        c.remote.uri = uriOf(from);
        c.remote.user = userOf(c.remote.uri);
        c.remote.display = displayOf(from);
        c.remote.tag = param(from, "tag");
        c.remote.userAgent = m.get("User-Agent");
        c.localUri = uriOf(m.get("To"));
        c.remoteTarget = uriOf(m.get("Contact"));
        c.routeSet.clear();
        c.routeSet.addAll(m.getAll("Record-Route"));
        c.localCseq = 0;
        c.inviteCseq = m.cseq();
        c.sourceHost = m.srcHost;
        c.sourcePort = m.srcPort;
        if (m.get("Referred-By").length() > 0) {
            c.referInfo = new CallContext.Party();
            c.referInfo.referredBy = userOf(uriOf(m.get("Referred-By")));
        }
        c.parseSdp(m.body);
        if (c.remoteRtpPort > 0 && AudioEngine.payloads(sipSettings, c.remotePayloads).length() <= 0) {
            rejectCall(c, 488, "Not Acceptable Here");
            return;
        }
        c.video = SipSettings.videoSupported;
        reply(m, response(m, 100, "Trying", null));
        SipMessage r = response(m, 180, "Ringing", c.localTag);
        r.add("Contact", contact());
        reply(m, r);
        c.setState(CallContext.RINGING);
        callEvent(c, "Ringing");
        sipSettings.pendingRing = 1;
    }

    void incomingReinvite(CallContext c, SipMessage m) {
        c.inviteCseq = m.cseq();
        c.invite = m;
        String ct = uriOf(m.get("Contact"));
        if (ct.length() > 0) c.remoteTarget = ct;
        c.parseSdp(m.body);
        updateHold(c);
        SipMessage r = response(m, 200, "OK", c.localTag);
        r.add("Contact", contact());
        r.add("Content-Type", "application/sdp");
        r.body = c.buildSdp(localIp);
        reply(m, r);
        c.sourceHost = m.srcHost;
        c.sourcePort = m.srcPort;
        setFinal(c, r.text);
        callEvent(c, c.holdState == 3 ? "Remote Hold" : c.localHold ? "Hold" : "Speaking");
    }

    /** We are transferred: the referred party is called, the transferor hears how it goes. */
    void incomingRefer(CallContext c, SipMessage m) {
        String to = uriOf(m.get("Refer-To"));
        CallContext.Party p = new CallContext.Party();
        p.uri = c.lineId;
        c.referInfo = p;
        referNotify(c, 100, "Trying");
        CallContext n = call(-1, to, c);
        if (n != null) {
            n.referInfo.uri = c.lineId;
            n.referInfo.referredBy = userOf(uriOf(m.get("Referred-By")));
            c.referInfo = null;
        }
    }

    void incomingNotify(SipMessage m, CallContext c) {
        String callId = m.get("Call-ID");
        String event = m.get("Event").toLowerCase();
        if (c != null && event.startsWith("refer")) {
            reply(m, 200, "OK");
            String frag = m.body.trim();
            int code = frag.startsWith("SIP/2.0 ") ? SipSettings.parseInt(frag.substring(8, Math.min(11, frag.length())), 0) : 0;
            if (code >= 200 && code < 300) {
                event("EVENT,Transfer succeeded");
                c.transferring = false;
                hangup(c, "transferred");
            } else if (code >= 300) {
                c.transferring = false;
                event("WARNING,Transfer failed (" + frag + ")");
            }
            return;
        }
        Subscription s = null;
        for (Subscription i : subscriptions) if (i.dialog.lineId.equals(callId)) s = i;
        if (s == null) {
            reply(m, 481, "Subscription Does Not Exist");
            return;
        }
        s.dialog.lastReceived = m;
        if (s.dialog.remote.tag.length() <= 0) s.dialog.remote.tag = param(m.get("From"), "tag");
        String ct = uriOf(m.get("Contact"));
        if (ct.length() > 0) s.dialog.remoteTarget = ct;
        if (s.dialog.routeSet.size() <= 0) s.dialog.routeSet.addAll(m.getAll("Record-Route"));
        reply(m, 200, "OK");
        if (s.event.equals("presence")) presenceNotify(s, m.body);
        else if (s.event.equals("message-summary")) mwiNotify(m.body);
        if (m.get("Subscription-State").toLowerCase().startsWith("terminated")) subscriptions.remove(s);
    }

    // ---------------------------------------------------------------- chat, options

    void sendChat(String to, String text) {
        loadSettings();
        if (to.trim().length() <= 0) return;
        String uri = aor(to);
        SipMessage m = request("MESSAGE", uri, "<" + uri + ">", newId(), newId() + "@" + localIp, 1);
        m.add("Content-Type", "text/plain;charset=UTF-8");
        m.body = text;
        ClientTx tx = sendRequest(m, "MESSAGE", null, null);
        tx.extra = to;
    }

    /** A request given as text (API_SendSIP), with the headers our own requests carry that it does not give; "" when it is no request. */
    synchronized String completeRequest(String text) {
        SipMessage given = SipMessage.parse(text.replace("\r\n", "\n").replace("\n", "\r\n"));
        if (given == null || given.method.length() <= 0) return "";
        loadSettings();
        SipMessage m = request(given.method, given.uri, "<" + given.uri + ">", newId(), newId() + "@" + localIp, 1);
        for (String n : given.names) m.remove(n);
        for (int i = 0; i < given.names.size(); i++) m.add(given.names.get(i), given.values.get(i));
        m.body = given.body;
        return m.build();
    }

    synchronized void sendText(String text) {
        SipMessage m = SipMessage.parse(text);
        if (m != null && m.method.length() > 0) sendRequest(m, "SIP", null, null);
    }

    void options() {
        loadSettings();
        SipMessage m = request("OPTIONS", "sip:" + domain, "<sip:" + domain + ">", newId(), newId() + "@" + localIp, 1);
        m.add("Accept", "application/sdp");
        sendRequest(m, "OPTIONS", null, null);
    }

    // ---------------------------------------------------------------- presence and voicemail

    void subscribe(String event, String who) {
        if (who == null || who.trim().length() <= 0) return;
        who = who.trim();
        for (Subscription s : subscriptions) if (s.event.equals(event) && s.user.equals(who)) return;
        loadSettings();
        Subscription s = new Subscription();
        s.event = event;
        s.user = who;
        s.dialog = new CallContext(this, 0);
        s.dialog.lineId = newId() + "@" + localIp;
        s.dialog.localTag = newId();
        s.dialog.localUri = "sip:" + user + "@" + domain;
        s.dialog.remote.uri = aor(who);
        s.dialog.remote.user = userOf(s.dialog.remote.uri);
        subscriptions.add(s);
        sendSubscribe(s, 3600);
    }

    void sendSubscribe(Subscription s, int exp) {
        SipMessage m = dialogRequest(s.dialog, "SUBSCRIBE");
        m.add("Event", s.event);
        m.add("Accept", s.event.equals("presence") ? "application/pidf+xml" : "application/simple-message-summary");
        m.add("Expires", String.valueOf(exp));
        sendRequest(m, "SUBSCRIBE", null, s);
    }

    void subscribeResult(Subscription s, SipMessage m) {
        if (s == null) return;
        if (m.code >= 200 && m.code < 300) {
            s.confirmed = true;
            if (s.dialog.remote.tag.length() <= 0) s.dialog.remote.tag = param(m.get("To"), "tag");
            String ct = uriOf(m.get("Contact"));
            if (ct.length() > 0) s.dialog.remoteTarget = ct;
            if (s.dialog.routeSet.size() <= 0) {
                Vector<String> rr = m.getAll("Record-Route");
                for (int i = rr.size() - 1; i >= 0; i--) s.dialog.routeSet.add(rr.get(i));
            }
            int e = SipSettings.parseInt(m.get("Expires"), 3600);
            s.refreshAt = e > 0 ? SipSettings.now() + Math.max(5, e - 60) * 1000L : 0L;
            if (e <= 0) subscriptions.remove(s);
        } else {
            subscriptions.remove(s);
            log(2, "WARNING,subscribe " + s.event + " " + s.user + " failed: " + m.code + " " + m.reason);
        }
    }

    /** Subscribes the users of the API's presence list and of the pushed contact list (which the GUI URL-encodes). */
    void presenceRefresh() {
        String list = sipSettings.presenceUserList + "," + java.net.URLDecoder.decode(sipSettings.exContactList);
        for (String u : list.split(",")) {
            if (u.trim().length() > 0) subscribe("presence", u.trim());
        }
    }

    void presenceNotify(Subscription s, String body) {
        String basic = between(body, "<basic>", "</basic>");
        String note = between(body, "<note", "</note>");
        if (note.indexOf('>') >= 0) note = note.substring(note.indexOf('>') + 1);
        String st = note.trim().length() > 0 ? note.trim() : basic.equalsIgnoreCase("open") ? "online" : "offline";
        try {
            ContactEntry ce = sipSettings.findContact(s.user);
            if (ce != null) ce.presence = st;
        } catch (Throwable t) {}
        event("PRESENCE," + s.user + ":" + st);
    }

    void mwiNotify(String body) {
        String waiting = "";
        String voice = "";
        String account = "";
        for (String l : body.split("\r?\n")) {
            int c = l.indexOf(':');
            if (c <= 0) continue;
            String n = l.substring(0, c).trim().toLowerCase();
            String v = l.substring(c + 1).trim();
            if (n.equals("messages-waiting")) waiting = v.toLowerCase();
            else if (n.equals("voice-message")) voice = v;
            else if (n.equals("message-account")) account = v;
        }
        int count = waiting.equals("yes") ? -1 : 0;
        if (voice.indexOf('/') > 0) count = SipSettings.parseInt(voice.substring(0, voice.indexOf('/')).trim(), count);
        sipSettings.voicemailCount = count;
        sipSettings.voicemailAccount = account.length() > 0 ? account : "sip:" + user + "@" + domain;
        event("MWI,-1," + (waiting.length() > 0 ? waiting : "no") + "," + voice);
    }

    void publish(String status) {
        if (status == null) return;
        loadSettings();
        publishStatus = status;
        String low = status.toLowerCase();
        boolean open = !(low.equals("offline") || low.equals("invisible") || low.equals("closed") || low.equals("unreachable"));
        String me = "sip:" + user + "@" + domain;
        SipMessage m = request("PUBLISH", me, "<" + me + ">", newId(), newId() + "@" + localIp, 1);
        m.add("Event", "presence");
        m.add("Expires", "3600");
        if (publishEtag.length() > 0) m.add("SIP-If-Match", publishEtag);
        m.add("Content-Type", "application/pidf+xml");
        m.body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"" + me + "\">\r\n"
                + "<tuple id=\"t" + Math.abs(user.hashCode()) + "\"><status><basic>" + (open ? "open" : "closed") + "</basic></status>"
                + "<note>" + status.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</note></tuple>\r\n</presence>\r\n";
        sendRequest(m, "PUBLISH", null, null);
    }

    // ---------------------------------------------------------------- events and helpers

    void callEvent(CallContext c, String text) {
        statusText = text;
        event("STATUS," + c.lineNumber + "," + text + "," + c.getCallerId() + "," + c.getDisplay() + "," + (c.incoming ? 2 : 1) + "," + c.lineId);
    }

    void event(String ev) {
        try {
            sipSettings.sendEvent(ev);
        } catch (Throwable t) {
            sipSettings.log(4, "sip event", t);
        }
    }

    void log(int level, String msg) {
        try {
            sipSettings.log(level, msg);
        } catch (Throwable t) {}
    }

    static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return "";
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? "" : s.substring(i + a.length(), j);
    }

    /** A header parameter (tag, branch, expires, realm ...) outside the <...> part; quotes removed. */
    static String param(String value, String name) {
        if (value == null) return "";
        String v = value;
        int gt = v.indexOf('>');
        if (v.indexOf('<') >= 0 && gt > 0) v = v.substring(gt + 1);
        String low = v.toLowerCase();
        String n = name.toLowerCase() + "=";
        int i = -1;
        for (int k = low.indexOf(n); k >= 0; k = low.indexOf(n, k + 1)) {
            char before = k > 0 ? low.charAt(k - 1) : ' ';
            if (before == ';' || before == ',' || before == ' ') {
                i = k;
                break;
            }
        }
        if (i < 0) return "";
        String r = v.substring(i + n.length()).trim();
        if (r.startsWith("\"")) {
            int q = r.indexOf('"', 1);
            return q > 0 ? r.substring(1, q) : r.substring(1);
        }
        int e = r.length();
        for (char ch : new char[] {';', ',', ' ', '>'}) {
            int p = r.indexOf(ch);
            if (p >= 0 && p < e) e = p;
        }
        return r.substring(0, e);
    }

    static String uriOf(String value) {
        if (value == null) return "";
        int lt = value.indexOf('<');
        if (lt >= 0) {
            int gt = value.indexOf('>', lt);
            return gt > lt ? value.substring(lt + 1, gt).trim() : value.substring(lt + 1).trim();
        }
        int sc = value.indexOf(';');
        return (sc > 0 ? value.substring(0, sc) : value).trim();
    }

    static String userOf(String uri) {
        String u = uri;
        if (u.startsWith("sip:")) u = u.substring(4);
        else if (u.startsWith("sips:")) u = u.substring(5);
        int at = u.indexOf('@');
        return at > 0 ? u.substring(0, at) : "";
    }

    static String displayOf(String value) {
        int lt = value.indexOf('<');
        if (lt <= 0) return "";
        return value.substring(0, lt).trim().replace("\"", "");
    }

    static Vector<String> splitList(String v) {
        Vector<String> out = new Vector<String>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < v.length(); i++) {
            char ch = v.charAt(i);
            if (ch == '"') quoted = !quoted;
            else if (!quoted && ch == '<') depth++;
            else if (!quoted && ch == '>') depth--;
            else if (!quoted && depth == 0 && ch == ',') {
                out.add(v.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (v.substring(start).trim().length() > 0) out.add(v.substring(start).trim());
        return out;
    }
}
