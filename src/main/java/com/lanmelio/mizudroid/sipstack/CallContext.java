package com.lanmelio.mizudroid.sipstack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * One call on one line: the SIP dialog (Call-ID, tags, CSeq, route set, remote target), the call
 * state the phone reads (state/callState/status 7..15 while in a call, 12..14 talking) and the
 * SDP of both sides. The RTP port and socket belong to the media side, which fills rtpPort and
 * rtpSocket; the SDP built here advertises that port.
 */
public final class CallContext {

    /** The other party (or the one who referred us): address, names, tag and user agent. */
    public static final class Party {
        public String uri = "";
        public String user = "";
        public String display = "";
        public String tag = "";
        public String userAgent = "";
        public String referredBy = "";
    }

    // line and call states (state, callState and status carry the same value)
    static final int IDLE = 0;
    static final int CALLING = 7;
    static final int TRYING = 8;
    static final int RINGING = 9;
    static final int ACCEPTING = 10;
    static final int TALKING = 12;
    static final int HOLD = 13;
    static final int REMOTE_HOLD = 14;
    static final int ENDING = 15;
    static final int FINISHED = 16;

    static int endpointCounter = 0;

    ErrorHandler stack = null;
    public String lineId = "";
    public int lineNumber = 0;
    public int endpointId = 0;
    public ErrorHandler.SipMessage lastReceived = new ErrorHandler.SipMessage();
    public int state = IDLE;
    public int callState = IDLE;
    public int holdState = 0;
    public int status = IDLE;
    public int muted = 0;
    public boolean transferring = false;
    public String transferTarget = "";
    public String sipHeader = "";
    public Party referInfo = null;
    public Party remote = new Party();

    boolean incoming = false;
    boolean ignored = false;
    boolean conference = false;
    boolean video = false;
    boolean cancelPending = false;
    boolean provisional = false;
    boolean referSent = false;
    boolean localHold = false;
    boolean byeSent = false;
    String localTag = "";
    String localUri = "";
    String remoteTarget = "";
    String target = "";
    Vector routeSet = new Vector();
    int localCseq = 0;
    int inviteCseq = 0;
    int authTries = 0;
    int endCode = 0;
    String endReason = "";
    ErrorHandler.SipMessage invite = null;
    String inviteBranch = "";
    String finalResponse = "";
    String sourceHost = "";
    int sourcePort = 0;
    long retransmitAt = 0L;
    long finalSince = 0L;
    long retransmitInterval = 500L;
    long startTime = 0L;
    long connectTime = 0L;
    long lastRtpTime = 0L;

    // session description
    public int rtpPort = 0;
    public DatagramSocket rtpSocket = null;
    DatagramSocket videoSocket = null;
    long sdpId = 0L;
    int sdpVersion = 0;
    String remoteRtpHost = "";
    int remoteRtpPort = 0;
    int remoteDtmfPayload = -1;
    int remoteVideoPort = 0;
    int remoteVideoPayload = -1;
    String remotePayloads = "";
    String remoteDirection = "sendrecv";
    int dtmfSeq = 0;
    AudioEngine audio = null;

    CallContext(ErrorHandler stack, int line) {
        this.stack = stack;
        this.lineNumber = line;
        this.endpointId = ++endpointCounter;
        this.sdpId = System.currentTimeMillis() / 1000L;
    }

    void setState(int s) {
        state = s;
        callState = s;
        status = s;
    }

    boolean inCall() {
        return state >= CALLING && state < ENDING;
    }

    boolean talking() {
        return state >= TALKING && state < ENDING;
    }

    public String getCallerId() {
        return remote.user.length() > 0 ? remote.user : remote.uri;
    }

    public String getDisplay() {
        return remote.display.length() > 0 ? remote.display : getCallerId();
    }

    /** Media that came through the TLS tunnel; true when it is from this call's RTP peer. */
    public boolean handlePacket(String host, int port, byte[] msg, int len) {
        if (len < 12 || remoteRtpPort <= 0 || port != remoteRtpPort && port != remoteVideoPort) return false;
        if (remoteRtpHost.length() > 0 && !remoteRtpHost.equals(host)) return false;
        lastRtpTime = SipSettings.now();
        return true;
    }

    /** Starts the call's audio (RTP both ways, capture and playout) once the call is answered. */
    void startMedia() {
        if (audio == null) audio = new AudioEngine(stack.sipSettings);
        audio.start(this);
    }

    void stopMedia() {
        if (audio != null) audio.stop();
    }

    /** Renews the session with a re-INVITE, e.g. after the network changed. */
    public void refresh(boolean media, boolean force) {
        if (talking() && (media || force)) stack.reinvite(this);
    }

    public void addVideo() {
        video = true;
        stack.reinvite(this);
    }

    public void removeVideo() {
        video = false;
        stack.reinvite(this);
    }

    public void switchVideo() {
        video = !video;
        stack.reinvite(this);
    }

    /** One video RTP packet (from the local encoder at host:port) to the call's remote video port. */
    public boolean sendPacket(String host, int port, byte[] data, int len) {
        if (remoteVideoPort <= 0 || remoteRtpHost.length() == 0) return false;
        try {
            if (videoSocket == null) videoSocket = new DatagramSocket();
            videoSocket.send(new DatagramPacket(data, len, InetAddress.getByName(remoteRtpHost), remoteVideoPort));
            stack.sipSettings.videoSentPackets++;
            stack.sipSettings.videoSentBytes += len;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Binds the video port of the SDP; what the peer sends there goes on to the local RTSP player's client port. */
    void openVideo() {
        if (videoSocket != null) return;
        final DatagramSocket s;
        try {
            s = new DatagramSocket(rtpPort + 2);
            s.setSoTimeout(500);
        } catch (Exception e) {
            return;
        }
        videoSocket = s;
        final SipSettings core = stack.sipSettings;
        core.rtspSdp = "";
        core.rtspServerPort = rtpPort + 2;
        core.videoCodecType = 2; // the camera encodes what the SDP offers: H.264
        Thread t = new Thread(() -> {
            byte[] b = new byte[2048];
            while (state != FINISHED) {
                try {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    s.receive(p);
                    lastRtpTime = SipSettings.now();
                    core.videoReceivedPackets++;
                    core.videoReceivedBytes += p.getLength();
                    if (core.rtspClientPort > 0) s.send(new DatagramPacket(b, p.getLength(), InetAddress.getLoopbackAddress(), core.rtspClientPort));
                } catch (Exception e) {
                }
            }
            s.close();
            videoSocket = null;
        }, "video-rtp");
        t.setDaemon(true);
        t.start();
    }

    public boolean hasVideo() {
        return video && remoteVideoPort > 0;
    }

    public int videoPayload() {
        return remoteVideoPayload;
    }

    /** SDP offer or answer for this call; direction follows local and remote hold. */
    String buildSdp(String ip) {
        String dir = "sendrecv";
        if (localHold) dir = remoteDirection.equals("inactive") || remoteDirection.equals("sendonly") ? "inactive" : "sendonly";
        else if (remoteDirection.equals("sendonly")) dir = "recvonly";
        else if (remoteDirection.equals("inactive")) dir = "inactive";
        sdpVersion++;
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\no=- ").append(sdpId).append(' ').append(sdpVersion).append(" IN IP4 ").append(ip).append("\r\n");
        sb.append("s=-\r\nc=IN IP4 ").append(ip).append("\r\nt=0 0\r\n");
        String pts = AudioEngine.payloads(stack.sipSettings, remotePayloads);
        sb.append("m=audio ").append(rtpPort).append(" RTP/AVP ").append(pts).append(" 101\r\n");
        for (String pt : pts.split(" ")) sb.append(AudioEngine.rtpmap(SipSettings.parseInt(pt, -1)));
        sb.append("a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\n");
        sb.append("a=").append(dir).append("\r\n");
        if (video) {
            openVideo();
            sb.append("m=video ").append(rtpPort + 2).append(" RTP/AVP 96\r\n");
            sb.append("a=rtpmap:96 H264/90000\r\na=").append(dir).append("\r\n");
        } else if (remoteVideoPort > 0) {
            sb.append("m=video 0 RTP/AVP 96\r\n"); // the offer's video declined: its m-line stays, with port 0 (RFC 3264, 6)
        }
        return sb.toString();
    }

    /** Reads the remote address, payloads, telephone-event payload and direction of an SDP body. */
    void parseSdp(String body) {
        if (body == null || body.indexOf("m=") < 0) return;
        String host = "";
        String media = "";
        String dir = "sendrecv";
        remoteVideoPort = 0;
        for (String line : body.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("c=IN IP4 ")) {
                if (media.length() <= 0 || media.equals("audio")) host = line.substring(9).trim();
            } else if (line.startsWith("m=")) {
                String[] f = line.substring(2).split(" ");
                media = f[0];
                int port = SipSettings.parseInt(f.length > 1 ? f[1] : "", 0);
                if (media.equals("audio")) {
                    remoteRtpPort = port;
                    remotePayloads = "";
                    for (int i = 3; i < f.length; i++) remotePayloads += (i > 3 ? " " : "") + f[i];
                } else if (media.equals("video")) {
                    remoteVideoPort = port;
                    remoteVideoPayload = f.length > 3 ? SipSettings.parseInt(f[3], -1) : -1;
                }
            } else if (line.startsWith("a=rtpmap:") && media.equals("audio") && line.toLowerCase().indexOf("telephone-event") > 0) {
                remoteDtmfPayload = SipSettings.parseInt(line.substring(9, line.indexOf(' ')), -1);
            } else if (media.equals("audio") && (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive") || line.equals("a=sendrecv"))) {
                dir = line.substring(2);
            }
        }
        if (host.equals("0.0.0.0")) dir = "inactive";
        if (host.length() > 0) remoteRtpHost = host;
        remoteDirection = dir;
    }

    /** One RFC 2833 telephone event (start packets, then three end packets) to the RTP peer. */
    void sendRtpDtmf(char digit) throws Exception {
        int ev = "0123456789*#ABCD".indexOf(Character.toUpperCase(digit));
        if (ev < 0 || remoteRtpPort <= 0) return;
        DatagramSocket sock = rtpSocket != null ? rtpSocket : new DatagramSocket();
        try {
            InetAddress addr = InetAddress.getByName(remoteRtpHost);
            int ssrc = 0x4d495a55 ^ endpointId;
            long ts = SipSettings.now() * 8L;
            for (int i = 0; i < 6; i++) {
                boolean end = i >= 3;
                int duration = end ? 800 : 160 * (i + 1);
                byte[] p = new byte[16];
                p[0] = (byte) 0x80;
                p[1] = (byte) ((i == 0 ? 0x80 : 0) | (remoteDtmfPayload & 0x7f));
                int seq = ++dtmfSeq;
                p[2] = (byte) (seq >> 8);
                p[3] = (byte) seq;
                for (int k = 0; k < 4; k++) {
                    p[4 + k] = (byte) (ts >> (24 - 8 * k));
                    p[8 + k] = (byte) (ssrc >> (24 - 8 * k));
                }
                p[12] = (byte) ev;
                p[13] = (byte) ((end ? 0x80 : 0) | 10);
                p[14] = (byte) (duration >> 8);
                p[15] = (byte) duration;
                sock.send(new DatagramPacket(p, p.length, addr, remoteRtpPort));
                SipSettings.sleep(20L);
            }
        } finally {
            if (sock != rtpSocket) sock.close();
        }
    }
}
