package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import app.audio.codec.SirenDecoder;
import app.audio.dsp.AudioPipeline;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * The audio of one call: 20 ms frames of 8 kHz mono 16-bit PCM from an AudioRecord, encoded and
 * sent as RTP to the call's remote port; RTP from the call's port decoded and played through an
 * AudioPlayQueue to an AudioTrack on the voice-call stream.
 */
final class AudioEngine {
    static final int SAMPLE_RATE = 8000;
    static final int FRAME = 320;
    /** Payload types carried, in the order of the codec setting's numbers (1 PCMU, 2 PCMA, 3 GSM, 8 G.729, 5 Speex on 97). */
    static final int[] PAYLOADS = {0, 8, 3, 18, 97};
    static final String[] NAMES = {"PCMU", "PCMA", "GSM", "G729", "speex"};
    static int gsmState = 0;
    static int g729State = 0;
    static int speexState = 0;

    final SipSettings core;
    CallContext session = null;
    private AudioTrack track = null;
    int payload = -1;
    AudioPlayQueue playQueue = null;
    volatile boolean running = false;
    gsmnative gsmEncoder = null;
    SirenDecoder gsmDecoder = null;
    g9main g729Encoder = null;
    g9main g729Decoder = null;
    Mediaench speexEncoder = null;
    AudioPipeline speexDecoder = null;
    VoiceActivityDetector vad = null;
    AudioManager audioManager = null;
    int speaker = -1;
    boolean sco = false;
    int outVolume = -1;
    long dtmfTs = -1L;
    AEC aec = null;
    final java.util.concurrent.ConcurrentLinkedQueue<byte[]> farEnd = new java.util.concurrent.ConcurrentLinkedQueue<byte[]>();
    RandomAccessFile recording = null;
    final java.util.ArrayDeque<byte[]> heard = new java.util.ArrayDeque<byte[]>(); // the peer's frames not yet mixed into the recording
    /** In a conference, the frames received on each other conference call, by its engine, not yet mixed into what this call sends. */
    final java.util.concurrent.ConcurrentHashMap<AudioEngine, java.util.Queue<byte[]>> conferenceIn = new java.util.concurrent.ConcurrentHashMap<AudioEngine, java.util.Queue<byte[]>>();

    AudioEngine(SipSettings core) {
        this.core = core;
    }

    static int priority(int pt) {
        return pt == 0 ? SipSettings.qj : pt == 8 ? SipSettings.qk : pt == 3 ? SipSettings.qe : pt == 18 ? SipSettings.qi : SipSettings.qf;
    }

    /** Whether the codec's library loads (GSM encoder: gsm_jni, not on x86; G.729: g9_jni; Speex encoder: speex_jni); tried once. */
    static boolean loaded(SipSettings core, int pt) {
        if (pt == 3) {
            if (gsmState == 0) gsmState = core.canloadgsm != 1 && new gsmnative(core).init(true) ? 1 : 2;
            return gsmState == 1;
        }
        if (pt == 18) {
            if (g729State == 0) g729State = new g9main(core).init(true) ? 1 : 2;
            return g729State == 1;
        }
        if (pt == 97) {
            if (speexState == 0) {
                new Mediaench(core, 0, false).loadLibrary();
                speexState = Mediaench.isLibraryLoaded() ? 1 : 2;
            }
            return speexState == 1;
        }
        return true;
    }

    /**
     * The payload types to put in an SDP: the codecs the settings enable (priority above 0), highest
     * priority first, leaving out those whose library is not loaded; G.711 when none is left. With
     * the remote's payload list (an answer), only those the remote has.
     */
    static String payloads(SipSettings core, String remote) {
        StringBuilder sb = new StringBuilder();
        for (int p = 3; p >= 1; p--) {
            for (int pt : PAYLOADS) {
                if (priority(pt) == p && loaded(core, pt)) sb.append(pt).append(' ');
            }
        }
        if (sb.length() == 0) sb.append("0 8 ");
        if (remote.length() <= 0) return sb.toString().trim();
        String r = " " + remote + " ";
        String res = "";
        for (String pt : sb.toString().trim().split(" ")) {
            if (r.indexOf(" " + pt + " ") >= 0) res += (res.length() > 0 ? " " : "") + pt;
        }
        return res;
    }

    static String rtpmap(int pt) {
        for (int i = 0; i < PAYLOADS.length; i++) {
            if (PAYLOADS[i] == pt) return "a=rtpmap:" + pt + " " + NAMES[i] + "/8000\r\n";
        }
        return "";
    }

    /** The codec to send: the first of the answer's payloads (ours when we answered) that we carry. */
    static int choose(SipSettings core, CallContext c) {
        String ours = " " + payloads(core, c.remotePayloads) + " ";
        String order = c.incoming ? ours : " " + c.remotePayloads + " ";
        for (String pt : order.trim().split(" ")) {
            if (pt.length() > 0 && ours.indexOf(" " + pt + " ") >= 0) return SipSettings.parseInt(pt, -1);
        }
        return -1;
    }

    /** Opens the call's RTP port and starts receiving, playing and capturing. */
    synchronized void start(CallContext c) {
        if (running) return;
        session = c;
        payload = choose(core, c);
        if (payload < 0) {
            core.log(2, "ERROR,no common audio codec with " + c.remotePayloads);
            return;
        }
        try {
            if (c.rtpSocket == null) c.rtpSocket = new DatagramSocket(c.rtpPort);
            c.rtpSocket.setSoTimeout(200);
        } catch (Throwable e) {
            core.log(1, "rtp socket " + c.rtpPort, e);
            return;
        }
        if (payload == 3) {
            gsmEncoder = new gsmnative(core);
            gsmEncoder.init(true);
            gsmDecoder = new SirenDecoder();
        } else if (payload == 18) {
            g729Encoder = new g9main(core);
            g729Encoder.init(true);
            g729Decoder = new g9main(core);
            g729Decoder.init(false);
        } else if (payload == 97) {
            speexEncoder = new Mediaench(core, 0, false);
            speexEncoder.loadLibrary();
            speexEncoder.speexInit(0, SAMPLE_RATE, FRAME / 2, 3, 0, 8, 0f, 0, 0);
            speexDecoder = new AudioPipeline();
            speexDecoder.initialize(0, FRAME / 2);
        }
        // vad 1 keeps the microphone always on; 2 and above suppress silence
        if (core.hG > 1) vad = new VoiceActivityDetector(true, core, core.hG, "out", "");
        core.localVad = vad != null;
        // aec 1: the echo canceller here; 2: the phone's own (see capture)
        if (core.aecSetting == 1) aec = new AEC(SAMPLE_RATE);
        core.recordingFile = "";
        if (core.recordMode > 0) startRecording();
        core.log(3, "EVENT,audio " + rtpmap(payload).trim() + " local " + c.rtpPort + " remote " + c.remoteRtpHost + ":" + c.remoteRtpPort);
        running = true;
        route(true);
        playQueue = new AudioPlayQueue(this);
        playQueue.start();
        new Thread(this::receive, "RtpReceive").start();
        new Thread(this::capture, "AudioCapture").start();
    }

    synchronized void stop() {
        if (!running) return;
        running = false;
        if (playQueue != null) playQueue.stopPlayback();
        route(false);
        stopRecording();
    }

    /** A WAV file of the call (both sides mixed) at recordPath, or in the work folder; its name goes to recordingFile. */
    synchronized void startRecording() {
        try {
            String path = core.recordPath.toLowerCase().endsWith(".wav") ? core.recordPath
                    : core.workDir + "rec_" + System.currentTimeMillis() + ".wav";
            recording = new RandomAccessFile(new File(path), "rw");
            recording.setLength(0);
            recording.write(new byte[44]);
            heard.clear();
            core.recordingFile = path;
        } catch (Throwable e) {
            core.log(2, "voice record " + core.recordPath, e);
            recording = null;
        }
    }

    synchronized void record(byte[] pcm, boolean mic) {
        if (recording == null) return;
        try {
            if (!mic) {
                for (int i = 0; i < pcm.length; i += FRAME) heard.add(java.util.Arrays.copyOfRange(pcm, i, i + FRAME));
                return;
            }
            byte[] peer = heard.poll();
            byte[] both = java.util.Arrays.copyOf(pcm, FRAME);
            if (peer != null) mix(both, peer);
            recording.write(both);
        } catch (Throwable e) {
            core.log(2, "voice record", e);
        }
    }

    synchronized void stopRecording() {
        if (recording == null) return;
        try {
            while (!heard.isEmpty()) record(new byte[FRAME], true); // the peer's frames still waiting
            int data = (int) recording.length() - 44;
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
            recording.seek(0);
            recording.write(h.array());
            recording.close();
            // the finished file goes to the upload address the settings name: voicerechttp_addr, else voicerecftp_addr
            if (core.uploadUrl.length() > 0) new HttpFileUploadThread("", core.recordingFile, "", core).start();
            else if (core.defaultUploadUrl.length() > 0) new FtpUploadThread(core.recordingFile, "", core, 3).start();
        } catch (Throwable e) {
            core.log(2, "voice record", e);
        }
        recording = null;
    }

    /** Adds a frame's samples to pcm's frame, clipped to 16 bits. */
    static void mix(byte[] pcm, byte[] other) {
        for (int i = 0; i < FRAME; i += 2) {
            int v = Math.max(-32768, Math.min(32767, sample(pcm, i) + sample(other, i)));
            pcm[i] = (byte) v;
            pcm[i + 1] = (byte) (v >> 8);
        }
    }

    static int sample(byte[] pcm, int i) {
        return (short) ((pcm[i] & 255) | pcm[i + 1] << 8);
    }

    /** Level statistics of a frame for the VAD report (local: the microphone, else the remote). */
    void levels(byte[] pcm, int len, boolean local, boolean talk) {
        int sum = 0;
        for (int i = 0; i + 1 < len; i += 2) sum += Math.abs(sample(pcm, i));
        int avg = len > 1 ? sum / (len / 2) : 0;
        if (local) {
            core.localSampleCount++;
            core.localLevelSum += avg;
            core.localMax = Math.max(core.localMax, avg);
            core.localSpeaking = talk;
        } else {
            core.remoteSampleCount++;
            core.remoteLevelSum += avg;
            core.remoteMax = Math.max(core.remoteMax, avg);
        }
    }

    /** Audio focus, communication mode, speaker and Bluetooth SCO through the existing classes. */
    void route(boolean on) {
        try {
            Context ctx = core.context;
            if (ctx == null) return;
            if (audioManager == null) audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            AudioBackend focus = AudioBackend.getInstance();
            focus.setAudioManager(audioManager);
            if (on) {
                focus.requestFocus(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                AudioRouteManager bt = AudioRouteManager.getInstance(ctx);
                if (sco && bt.canUseBluetooth()) bt.setScoOn(false);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                focus.releaseFocus();
            }
        } catch (Throwable e) {
            core.log(3, "audio route", e);
        }
    }

    /** Speaker (speakerMode 2) and Bluetooth SCO (bluetoothMode 8 or 10) as the phone sets them during the call. */
    void applyRoute() {
        if (audioManager == null) return;
        if (speaker != core.speakerMode) {
            speaker = core.speakerMode;
            audioManager.setSpeakerphoneOn(speaker == 2);
        }
        if (sco != core.bluetoothMode >= 8) {
            sco = core.bluetoothMode >= 8;
            AudioRouteManager bt = AudioRouteManager.getInstance(core.context);
            if (bt.canUseBluetooth()) bt.setScoOn(sco);
        }
    }

    /** Whether captured audio goes out now: not muted, not on hold, the remote receives. */
    boolean sending() {
        CallContext c = session;
        return c.muted == 0 && !c.localHold && c.remoteRtpPort > 0 && !c.remoteDirection.equals("recvonly")
                && !c.remoteDirection.equals("inactive") && c.state < CallContext.ENDING;
    }

    void capture() {
        AudioRecord rec = null;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4 * FRAME));
            if (core.aecSetting == 2 && android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
                android.media.audiofx.AcousticEchoCanceler.create(rec.getAudioSessionId()).setEnabled(true);
            }
            rec.startRecording();
            byte[] pcm = new byte[FRAME];
            byte[] buf = new byte[12 + FRAME];
            RtpPacket rtp = new RtpPacket(buf, buf.length);
            rtp.setPayloadType(payload);
            int seq = core.randomInt(5001, 8000);
            long ts = core.randomLong() & 0xffffffffL;
            boolean first = true;
            long due = SipSettings.now();
            while (running) {
                int n = 0;
                while (n < FRAME && running) {
                    int r = rec.read(pcm, n, FRAME - n);
                    if (r < 0) throw new IllegalStateException("AudioRecord read " + r);
                    n += r;
                }
                core.rtpRecorded++;
                // a source that does not block is held to the 20 ms pace of the frames
                due += 20L;
                long wait = due - SipSettings.now();
                if (wait > 0) SipSettings.sleep(wait);
                applyRoute();
                // startVoiceRecord during the call starts or stops the recording
                if (running && (core.recordMode > 0) != (recording != null)) {
                    if (recording == null) startRecording();
                    else stopRecording();
                }
                // volumeIn is a percentage, 50 leaving the microphone as it is
                if (core.volumeIn > 0 && core.volumeIn != 50) {
                    for (int i = 0; i < FRAME; i += 2) {
                        int v = Math.max(-32768, Math.min(32767, sample(pcm, i) * core.volumeIn / 50));
                        pcm[i] = (byte) v;
                        pcm[i + 1] = (byte) (v >> 8);
                    }
                }
                if (aec != null && SipSettings.now() >= core.aecOffUntil) {
                    byte[] far = farEnd.poll();
                    for (int i = 0; i < FRAME; i += 2) {
                        int v = aec.process(sample(pcm, i), far == null ? 0 : sample(far, i));
                        pcm[i] = (byte) v;
                        pcm[i + 1] = (byte) (v >> 8);
                    }
                }
                // in a conference each party hears the others: their frames go out mixed with the microphone
                for (java.util.Queue<byte[]> q : conferenceIn.values()) {
                    byte[] other = q.poll();
                    if (other != null) mix(pcm, other);
                }
                boolean talk = vad == null || vad.processSamples(pcm, FRAME);
                levels(pcm, FRAME, true, talk);
                record(sending() ? pcm : new byte[FRAME], true);
                if (running && sending() && talk) {
                    int len = encode(pcm, buf, 12);
                    if (len > 0) {
                        buf[1] = (byte) (first ? 0x80 | payload : payload);
                        rtp.setSequenceNumber(seq++ & 0xffff);
                        rtp.setTimestamp(ts);
                        rtp.setSsrc(0x4d495a55 ^ session.endpointId);
                        session.rtpSocket.send(new DatagramPacket(buf, 12 + len, InetAddress.getByName(session.remoteRtpHost), session.remoteRtpPort));
                        core.rtpSent++;
                        first = false;
                    }
                } else {
                    first = true;
                }
                ts += FRAME / 2;
            }
        } catch (Throwable e) {
            if (running) core.log(2, "audio capture", e);
        } finally {
            if (rec != null) rec.release();
        }
    }

    void receive() {
        byte[] buf = new byte[2048];
        try {
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    session.rtpSocket.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                int len = p.getLength();
                if (len < 12 || (buf[0] & 0xc0) != 0x80) continue;
                int pt = buf[1] & 0x7f;
                if (pt == session.remoteDtmfPayload && len >= 16 && (buf[13] & 0x80) != 0) {
                    // the end packet of an RFC 2833 event comes three times: the first counts
                    long ts = (buf[4] & 255L) << 24 | (buf[5] & 255) << 16 | (buf[6] & 255) << 8 | buf[7] & 255;
                    if (ts != dtmfTs && buf[12] >= 0 && buf[12] < 16) core.log(3, "EVENT,dtmf received " + "0123456789*#ABCD".charAt(buf[12]));
                    dtmfTs = ts;
                }
                if (pt != payload) continue;
                session.lastRtpTime = SipSettings.now();
                core.rtpReceived++;
                int head = 12 + 4 * (buf[0] & 0x0f);
                if (head >= len) continue;
                AudioPacket ap = new AudioPacket();
                ap.descriptor = session;
                ap.marked = (buf[1] & 0x80) != 0;
                ap.data = new byte[(len - head) * 32];
                try {
                    ap.size = decode(buf, head, len - head, ap.data);
                } catch (Exception e) {
                    ap.size = 0;
                }
                ap.valid = ap.size > 0;
                levels(ap.data, ap.size, false, false);
                if (ap.valid) record(java.util.Arrays.copyOf(ap.data, ap.size), false);
                if (ap.valid && session.conference) {
                    for (Object o : session.stack.lines.toArray()) {
                        AudioEngine other = ((CallContext) o).audio;
                        if (o == session || !((CallContext) o).conference || other == null || !other.running) continue;
                        java.util.Queue<byte[]> q = other.conferenceIn.computeIfAbsent(this, k -> new java.util.concurrent.ConcurrentLinkedQueue<byte[]>());
                        for (int i = 0; i + FRAME <= ap.size; i += FRAME) q.add(java.util.Arrays.copyOfRange(ap.data, i, i + FRAME));
                        while (q.size() > 10) q.poll();
                    }
                }
                if (ap.valid && aec != null) {
                    for (int i = 0; i + FRAME <= ap.size; i += FRAME) farEnd.add(java.util.Arrays.copyOfRange(ap.data, i, i + FRAME));
                    while (farEnd.size() > 10) farEnd.poll();
                }
                if (!session.localHold) playQueue.enqueue(ap);
            }
        } catch (Throwable e) {
            if (running) core.log(2, "rtp receive", e);
        } finally {
            try {
                session.rtpSocket.close();
            } catch (Throwable e) {}
            session.rtpSocket = null;
            if (track != null) track.release();
            track = null;
        }
    }

    /** One 20 ms PCM frame to the payload at out[off]; its length, 0 when the codec gives none. */
    int encode(byte[] pcm, byte[] out, int off) {
        switch (payload) {
            case 0: MuLawCodec.encodeU(pcm, out, off, FRAME / 2); return FRAME / 2;
            case 8: MuLawCodec.encode(pcm, out, off, FRAME / 2); return FRAME / 2;
            case 3: {
                byte[] b = new byte[33];
                int n = gsmEncoder.encode(pcm, FRAME, b);
                System.arraycopy(b, 0, out, off, n);
                return n;
            }
            case 97: return speexEncoder.speexProcess(0, pcm, 0, out, off);
            default: {
                byte[] b = new byte[20];
                int n = g729Encoder.encode(pcm, FRAME, b);
                System.arraycopy(b, 0, out, off, n);
                return n;
            }
        }
    }

    /** A received payload to PCM; the PCM length. */
    int decode(byte[] in, int off, int len, byte[] pcm) throws Exception {
        switch (payload) {
            case 0: MuLawCodec.decodeU(in, off, pcm, len); return 2 * len;
            case 8: MuLawCodec.decode(in, off, pcm, len); return 2 * len;
            case 3: {
                int n = 0;
                for (int i = 0; i + 33 <= len; i += 33, n += FRAME) gsmDecoder.decodeFrame(in, off + i, pcm, n);
                return n;
            }
            case 97: {
                speexDecoder.feedInput(java.util.Arrays.copyOfRange(in, off, off + len), len);
                return speexDecoder.readPcmBytes(pcm);
            }
            default: {
                byte[] b = new byte[len];
                System.arraycopy(in, off, b, 0, len);
                return g729Decoder.decode(b, len, pcm);
            }
        }
    }

    /**
     * Plays size bytes of data from offset. Invalid frames are not played. Returns whether the
     * frame reached the track.
     */
    boolean play(byte[] data, int size, boolean marked, boolean valid, String text, int offset) {
        if (!valid || data == null || size <= 0) return false;
        if (track == null) {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
            track.play();
        }
        if (core.volumeOut > 0 && core.volumeOut != outVolume) {
            outVolume = core.volumeOut;
            track.setVolume(Math.min(1f, outVolume / 50f));
        }
        if (track.write(data, offset, size) <= 0) return false;
        core.rtpPlayback++;
        return true;
    }
}
