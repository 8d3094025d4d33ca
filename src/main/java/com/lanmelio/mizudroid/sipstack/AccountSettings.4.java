package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import java.util.Iterator;

/**
 * Account settings of the phone and the API calls working on them.
 */
public final class AccountSettings {

    SettingsHolder account = null;
    public boolean active = false;
    String serverAddress = "";
    String username = "";
    String password = "";
    String authName2 = "";
    String authIdDecoded = "";
    Context context = null;
    public String callId = "";
    public String proxy = "";
    public String authRealm = "";
    public int proxyPort2 = 0;
    public String statusText = "";
    public String authOpaque = "";
    public String balance = "";
    public int retryCount = 0;
    public String authNonce = "";
    public String accountId = "";
    public int authNc = 0;
    public long expiryTime = 0L;
    public boolean autoRegister = true;
    int callState = 0;
    public SipSettings engine = null;
    int initState = 0;
    public String displayUser = "";
    public String authDomain = "";
    public String contactUri = "";
    public long lastPollTime = 0L;
    boolean ringing = false;
    public long nextTryTime = 0L;
    public long lastAttemptTime = 0L;
    public int line = 1;

    String transferTarget = "";
    String lastCallerId = "";

    boolean registered = false;
    boolean hold = false;
    boolean muted = false;
    boolean authPending = false;
    boolean hasRoute = false;
    String lastMessage = "";

    String authUser = "";
    String authPassword = "";
    String authDomain2 = "";
    String authProxy = "";

    boolean audioDeviceSet = false;
    int callState2 = -9;
    public ErrorHandler callManager = null;

    Ringtone ringtone = null;
    MediaPlayer mediaPlayer = null;

    String chatMode = "";

    public boolean addContact(String data) {
        boolean ok = false;
        try {
            ContactEntry c = null;
            if (engine.contacts != null) {
                c = new ContactEntry();
                if (c.parse(data)) {
                    engine.contacts.add(c);
                    ok = true;
                    // The modification time is updated only when an entry was parsed and added.
                    SipSettings.contactsModified = SipSettings.now();
                }
            }

        } catch (Throwable e) {
            engine.logException(3, "API_AddContact", e);
        }
        return ok;
    }

    public boolean unregister() {
        try {
            logEvent(5, "EVENT,apicall API_Unregister");

            {
                try {
                    if (engine != null) {
                        // skip while registering is off or inside the 10 minute hold window
                        if (!engine.registerEnabled || ((engine.registerHoldUntil != 0L) && (SipSettings.now() < engine.registerHoldUntil) && SipSettings.now() > (engine.registerHoldUntil - 600000L))) {
                            // Reports success even though nothing was unregistered, so callers
                            // cannot tell a skipped request from a completed one.
                            return true;
                        }
                        engine.unregisterRequested = true;
                        logEvent(3, "EVENT,Applet unregister");
                    }
                    // Runs even when engine is null. Only the engine-dependent steps around it are
                    // guarded.
                    expireContactCache();
                    if (engine != null) engine.stopRegistrations();
                    if (callManager != null) {
                        // The done flag is cleared before the command is posted. Otherwise a true
                        // value left over from an earlier unregister would end the wait loop below
                        // at once.
                        callManager.unregisterDone = false;
                        callManager.postCommand(16, line, "", "");
                    }
                } catch (Throwable e1) {
                    engine.logException(1, "API_Unregister1", e1);
                }
                try {
                    engine.ringStopRequested = true;
                    // A positive reason that is already set is kept, so the first stop reason wins
                    // over this one.
                    if (engine.ringStopReason <= 0) engine.ringStopReason = 351;
                } catch (Throwable e3) {
                    engine.logException(1, "API_Unregister2", e3);
                }
                try {
                    if ((callManager != null) && engine.registerEnabled && engine.waitUnregister && (engine.unregisterTimeout > 0)) {
                        int j = 0;
                        // Waits in 105 ms steps, up to unregisterTimeout/100 times, until the call
                        // manager reports completion. For example, a 3000 ms timeout gives at most
                        // 30 steps, about 3150 ms in all. A timeout below 100 gives no wait at
                        // all.
                        while ((j < engine.unregisterTimeout / 100) && !callManager.unregisterDone) {
                            engine.sleep(105L);
                            ++j;
                        }
                    }
                } catch (Throwable e2) {
                    engine.logException(1, "API_Unregister3", e2);
                }
                // Authentication and proxy state is only reset when there is no call id. With a
                // call id, the cached values survive the unregister.
                if (callId.length() <= 0) {
                    authNonce = "";
                    accountId = "";
                    authNc = 0;

                    proxy = "";
                    authRealm = "";
                    proxyPort2 = 0;
                }
                // Records how far this block got, so the log shows whether the command was being
                // posted when it failed.
                int i = 10;
                try {
                    if (callManager != null && engine.unregisterTimeout > 0) {
                        i = 11;
                        callManager.postCommand(18, line, "", "");
                    }
                } catch (Throwable e4) {
                    // The progress code in the message tells the pre-post failure (10) from a
                    // failure while posting (11).
                    engine.logException(1, "API_Unregister (" + SipSettings.intToStr(i) + ")", e4);
                }
            }

            logEvent(5, "EVENT,unregister event finished");
            return true;
        } catch (Throwable e) {
            // Any failure outside the inner try blocks turns into false. The inner blocks only log
            // and continue.
            return false;
        }
    }

    public boolean deleteContact(String name) {
        try {
            if (engine.contacts == null) return false;
            Iterator it = engine.contacts.iterator();
            while (it.hasNext()) {
                ContactEntry ce = (ContactEntry) it.next();
                if (ce != null) {
                    // Only the first contact with a matching name is removed.
                    if (ce.name.equals(name)) {
                        it.remove();
                        SipSettings.contactsModified = SipSettings.now();
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            engine.logException(3, "API_DelContact", e);
        }
        return false;
    }

    public String getContact(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.serialize();
        } catch (Throwable e) {
            engine.logException(3, "API_GetContact", e);
        }
        return "";
    }

    public void exit() {
        try {
            if (engine != null) {
                logEvent(5, "EVENT,apicall API_Exit");
                logEvent(3, "EVENT,Applet exit");
            }
            if (engine != null)
                engine.exiting = true;
            // A negative exit mode defaults to 2, which shuts down and then returns without ending
            // the process.
            if (engine != null && engine.exitMode < 0)
                engine.exitMode = 2;
            // An exit mode of 0 only sets the exiting flag and skips shutdown. Without an engine
            // the mode is treated as 2.
            if (engine == null || engine.exitMode > 0) {
                String words1 = "";
                int qui = 2;
                if (engine != null) {
                    qui = engine.exitMode;
                    words1 = engine.exitMessage;
                }
                try {
                    shutdown(0);
                    // Modes below 3 stop here. If shutdown throws, execution falls through to the
                    // process-exit check instead.
                    if (qui < 3) return;
                } catch (Throwable t) {
                }
                if (qui > 2 && qui != 5 && !SipSettings.keepProcessAlive && engine != null) {
                    boolean standalone = SipSettings.standaloneMode;
                }
                // Only modes 5 and above end the whole process.
                if (qui >= 5) System.exit(0);
            }
        } catch (Throwable throwable) {
        }
    }

    public int getLine() {
        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_GetLine");
            // A line number of 0 or less is reported as -1.
            if (line > 0) return line;
        } catch (Throwable e) {
            engine.logException(1, "API_GetLine", e);
        }
        return -1;

    }

    public String getContactPresence(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.presence;
        } catch (Throwable e) {
            engine.logException(3, "API_GetContactPresence", e);
        }
        // Unlike getContactPresenceStr, an unknown contact yields "Unknown" rather than an empty
        // string.
        return "Unknown";
    }

    public String getContactPresenceStr(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.presence;
        } catch (Throwable e) {
            engine.logException(3, "API_GetContactPresenceStr", e);
        }
        return "";
    }

    public boolean isVideoDisplayAccepted() {
        boolean vdisplay = false;
        try {
            if (engine != null && callManager != null) {
                // Video display is considered only for video modes 3 to 6 and video states 4 to 6.
                if ((SipSettings.videoMode > 2 && SipSettings.videoMode < 7)) {
                    // The current call is cached on the engine the first time. Later checks use
                    // that cached call even if the current call changes.
                    if (engine.activeVideoCall == null) {
                        engine.activeVideoCall = callManager.currentCall();
                        if (engine.activeVideoCall == null) return vdisplay;
                    }
                    if (SipSettings.videoEnabled && engine.activeVideoCall.hasVideo() && (engine.videoState > 3 && engine.videoState < 7)) vdisplay = true;
                }

            }
        } catch (Throwable e) {
            engine.logException(4, "API_VideoDisplayAccept", e);
        }
        return vdisplay;
    }

    public String getVideoCodec() {
        String code = "H263";
        try {
            if (engine != null) {
                if (engine.videoCodecType > 1)
                    code = "H264";
                else
                    code = "H263";
                if (callManager != null) {
                    CallContext ep = callManager.currentCall();
                    if (ep == null) {
                        logEvent(5, "WARNING,apicall API_VideoGetCodec no ep ret " + code);
                    } else {
                        // The codec name negotiated for the current call overrides the configured
                        // default when it is non-empty.
                        String codec = engine.codecName(ep.videoPayload());
                        if (codec.length() > 0) code = codec;
                        logEvent(5, "EVENT,apicall API_VideoGetCodec ret " + code);
                    }
                }
            }
        } catch (Throwable e) {
            engine.logException(1, "API_VideoGetCodec", e);
        }
        return code;
    }

    public boolean saveContacts(String data) {

        try {
            if (engine.contacts != null && engine.contactsEnabled > 0) {
                // The appended line break ensures the last line is parsed even when the input
                // lacks a trailing newline. Empty lines between \r and \n just fail to parse and
                // are skipped.
                String str2 = data + "\r\n";
                StringBuilder sb = new StringBuilder();
                int i = 0;
                int j = 0;
                while (j < str2.length()) {
                    if ((str2.charAt(j) == '\r') || (str2.charAt(j) == '\n')) {
                        ContactEntry c = new ContactEntry();
                        if (c.parse(sb.toString())) {
                            // The old list is cleared only when the first valid entry arrives.
                            // Input with no parsable line leaves the existing contacts untouched
                            // and returns false.
                            if (i == 0) engine.contacts.clear();
                            engine.contacts.add(c);
                            ++i;
                        }
                        sb.setLength(0);
                    } else {
                        sb.append(str2.charAt(j));
                    }
                    ++j;
                }
                if (i > 0) {
                    SipSettings.contactsModified = SipSettings.now();
                    return true;
                }
            }
        } catch (Throwable e) {
            engine.logException(3, "SaveContacts", e);
        }
        return false;
    }

    public int getVideoPayload() {
        int payload = 126;
        try {
            if (engine != null) {
                if (engine.videoCodecType > 1)
                    payload = engine.h264Payload;
                else
                    payload = engine.h263Payload;
                if (callManager != null) {
                    CallContext ep = callManager.currentCall();
                    if (ep == null) {
                        logEvent(5, "EVENT,apicall API_VideoGetPayload no ep ret " + payload);
                    } else {
                        int pt = ep.videoPayload();
                        // Only a positive negotiated payload overrides the configured one. The 126
                        // default applies only when there is no engine.
                        if (pt > 0) payload = pt;
                        logEvent(5, "EVENT,apicall API_VideoGetPayload ret " + payload);
                    }
                }
            }
        } catch (Throwable e) {
            engine.logException(1, "API_VideoGetPayload", e);
        }
        return payload;
    }

    public boolean startConference(String w0) {
        boolean ok = false;
        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_Conf");

            if (callManager == null) return ok;

            if (!engine.conferenceAllowed) {
                logEvent(1, "EVENT,Conference not allowed");
                return ok;
            }

            String words = (w0 == null) ? "" : w0.trim();

            String num = engine.normalizeNumber(words);

            {
                int i = callManager.callCount();
                if (i <= 0 && num.length() > 0) {
                    logEvent(2, "WARNING,No call in progress on conf request. Init as first call");
                    // With no call in progress, a given number is simply dialled as an ordinary
                    // call rather than failing.
                    return makeCall2(-1, num, -1);
                }
                // Fails when there are no calls, or when there is a single call and no number to
                // add. Two or more calls without a number merge the existing calls.
                if (i <= 0 || (i < 2 && num.length() <= 0)) {
                    logEvent(1, "WARNING,No calls in progress");
                    return ok;
                }

                logEvent(3, "EVENT,init conference to " + num);

                engine.notifyCallEvent(false, 23);

                boolean start = true;
                if (num.length() > 0) {
                    engine.conferenceTarget = num;
                    start = makeCall2(-1, num, -1);
                    ErrorHandler.refreshCalls();
                }
                // With a number, the conference command is posted only if dialling it succeeded.
                // Without a number it is posted directly.
                if (start) callManager.postCommand(19, line, "", "");

                updateCallState();
                ok = true;
            }

        } catch (Throwable e) {
            engine.logException(1, "API_Conf", e);
        }
        return ok;
    }

    public String getVideoContainer() {
        String container = "3GP";
        try {
            if (engine != null && callManager != null) {
                CallContext ep = callManager.currentCall();
                if (ep == null) {
                    logEvent(5, "WARNING,apicall API_VideoGetCointainer no ep ret " + container);
                } else {
                    // The match is case-insensitive on the remote user agent. Any other or
                    // unmatched agent gets 3GP.
                    if (ep.remote.userAgent.toLowerCase().indexOf("webphone") >= 0 || ep.remote.userAgent.toLowerCase().indexOf("websipphone") >= 0)
                        container = "MPEG";
                    else
                        container = "3GP";
                    logEvent(5, "EVENT,apicall API_VideoGetCointainer ret " + container);
                }
            }
        } catch (Throwable e) {
            engine.logException(1, "API_VideoGetCointainer", e);
        }
        return container;
    }

    public boolean chat(String receiver) {
        // Stays true when a precondition check fails. Only an exception from the outer block makes
        // this false.
        boolean ok = true;

        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_ChatX " + receiver);

            try {
                if (serverAddress.length() < 2 && SipSettings.serverOverride.length() <= 0) {
                    logEvent(1, "ERROR,no server selected (5)");
                } else {
                    if (username.trim().length() <= 0 && authName2.trim().length() <= 0 && SipSettings.accessToken.length() <= 0) {
                        logEvent(1, "ERROR,invalid username");
                    } else {
                        if (password.trim().length() <= 0 && SipSettings.accessToken.length() <= 0 && engine.storedPassword.length() <= 0) {
                            logEvent(1, "ERROR,invalid password");
                        } else {
                            if (engine.isBlocked()) {
                                logEvent(1, engine.blockedMessage + " (" + SipSettings.intToStr(engine.blockedReason) + ")");
                            } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
                                logEvent(1, "ERROR, enter your key first");
                            } else {
                                // The second call below emits a status event only if chatMode
                                // changed in between, because setChatMode ignores an unchanged
                                // mode.
                                setChatMode("Chat");
                                resolveAndStart();
                                setChatMode("Chat");
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                engine.logException(1, "phone.chat", t);
            }

            // Set whether or not the checks above passed.
            engine.chatUsed = true;
        } catch (Throwable e) {
            engine.logException(1, "API_Chat", e);
            ok = false;
        }
        return ok;
    }

    public String getVideoPlaybackAddress() {
        String addr = "";
        if (engine.videoServer == null) {
            try {
                logEvent(5, "EVENT, create new rtsp video server from get addr");
                engine.videoServer = new TcpServer(engine, null);
                engine.videoServer.mode = 4;
                // 63100 is only the starting port. listen returns the port actually bound, and a
                // value of 0 or less means no address is returned.
                if (engine.videoServerPort <= 0) engine.videoServerPort = 63100;
                engine.videoServerPort = engine.videoServer.listen(engine.videoServerPort);
            } catch (Throwable e) {
                engine.logException(4, "API_GetVideoRTPAddrForPlayback1", e);
                return addr;
            }

        }
        if (engine.videoServerPort <= 0)
            addr = "";
        else {
            String container1 = getVideoContainer();
            addr = "rtsp://127.0.0.1:" + SipSettings.intToStr(engine.videoServerPort) + "/mizudroid" + SipSettings.intToStr(SipSettings.videoStreamIndex) + "." + (container1.equals("3GP") ? "3gp" : "mp4");
            logEvent(5, "EVENT,apicall API_GetVideoRTPAddrForPlayback ret " + addr);
        }

        return addr;
    }

    public boolean playFile(String file) {
        boolean ok = false;
        // Tracks the last step reached, so a logged exception shows which media player call
        // failed.
        int state = 1;
        try {

            if (file != null && file.length() > 0) {
                logEvent(5, "EVENT,play file " + file);
                if (mediaPlayer != null) {
                    state = 2;
                    // Stop and release each sit in their own try, so a failing stop still lets
                    // release run before the old player is dropped.
                    try {
                        mediaPlayer.stop();
                    } catch (Throwable t) {
                    }
                    try {
                        mediaPlayer.release();
                    } catch (Throwable t) {
                    }
                    mediaPlayer = null;
                }

                state = 3;
                Uri myUri = Uri.parse(file);
                state = 4;
                if (myUri != null) {
                    state = 5;
                    // A null result from create means the file could not be opened, and the method
                    // returns false.
                    mediaPlayer = MediaPlayer.create(this.context, myUri);
                    if (mediaPlayer != null) {
                        state = 6;
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        state = 7;
                        mediaPlayer.setLooping(false);
                        state = 8;
                        mediaPlayer.start();
                        ok = true;
                    }
                } else
                    logEvent(3, "WARNING,play file cannot create file uri for " + file);
            } else {
                logEvent(3, "WARNING,play file null file name");
            }
        } catch (Throwable t) {
            engine.logException(3, "API_PlayFile (" + SipSettings.intToStr(state) + ")", t);
        }

        return ok;
    }

    public String getChatStatus() {
        return engine == null ? "" : engine.chatStatus;
    }

    public void setChatMode(String mode) {
        try {
            // An empty or unchanged mode does nothing, so repeated calls emit no duplicate status
            // events.
            if (mode.length() > 0 && !chatMode.equals(mode)) {
                chatMode = mode;

                String stat = mode;
                // The status text is translated only below translation level 2. From level 2 up,
                // the raw mode is sent.
                if (engine.translationLevel < 2)
                    stat = engine.translateStatus(mode);

                engine.sendEvent("STATUS,-1," + stat);
            }

        } catch (Throwable t) {
        }
    }

    public boolean ignoreCall() {
        boolean ok = false;
        try {
            if (callManager == null)
                logEvent(2, "ERROR,Not initialized");
            else if (!callManager.hasCall())
                logEvent(1, "ERROR,No call in progress 6");
            else {
                // The ignoring flag is set before the command is posted, so it is already in place
                // when the command runs.
                callManager.ignoring = true;
                if (callManager != null) callManager.postCommand(25, -1, "", "");

                engine.ringStopRequested = true;
                if (engine.ringStopReason <= 0) engine.ringStopReason = 355;
                logEvent(1, "EVENT,Ignore");

                ok = true;
            }
            return ok;
        } catch (Throwable e) {
            engine.logException(1, "API_Ignore", e);
        }
        return ok;
    }

    public String getRequestKey() {
        return engine.requestKey;
    }

    public boolean transferDialog() {
        if (engine != null) logEvent(5, "EVENT,apicall API_TransferDialog");
        return transfer();
    }

    public String getDeviceInfo() {
        return engine == null ? "" : engine.deviceInfo;
    }

    public boolean numExists() {
        boolean rc = false;
        try {
            if (engine == null || SipSettings.userCheckLevel <= 0) return rc;
            logEvent(5, "EVENT,apicall API_NumExists");
            if (engine.userList.length() <= 0)
                logEvent(5, "WARNING, no userlist on API_NumExists");
            else {
                // The result only says the verification request was started, not whether any
                // number exists.
                new SipAsyncTask(engine, 5, "apientry=verifyuser&userlist=" + engine.userList, "");
                rc = true;
            }

        } catch (Throwable e) {
            engine.logException(1, "API_NumExists", e);
        }
        return rc;
    }

    public String getNumberList() {
        return engine == null ? "" : SipSettings.userCheckLevel <= 0 ? "" : engine.numberList;
    }

    public String getContacts() {
        // Returns null when the contact list is absent or disabled, but an empty string when
        // serialising fails.
        String res = null;
        try {
            if (engine.contacts != null && engine.contactsEnabled > 0) {
                Iterator it = engine.contacts.iterator();
                StringBuilder data = new StringBuilder();
                while (it.hasNext()) {
                    ContactEntry ce = (ContactEntry) it.next();
                    if (ce != null) {
                        data.append(ce.serialize());
                    }
                }
                return data.toString();
            }
        } catch (Throwable e) {
            engine.logException(3, "API_GetContacts", e);
            return "";
        }
        return res;
    }

    public boolean setAudioDevice() {
        boolean rc = true;
        try {

            if (engine != null) logEvent(5, "EVENT,apicall API_AudioDevice");
            audioDeviceSet = true;
        } catch (Throwable e) {
            engine.logException(1, "API_AudioDevice", e);
            rc = false;
        }
        return rc;
    }

    public boolean showLog() {
        boolean ok = true;
        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_ShowLog");
        } catch (Throwable e) {
            engine.logException(1, "API_ShowLog", e);
            ok = false;
        }
        return ok;
    }

    public String poll() {
        String resp;
        try {
            if (engine == null)
                resp = "ERROR, notinitialised";
            else if (engine.apiLevel <= 20) {
                logEvent(1, "ERROR,api not allowed");
                resp = "ERROR,api not allowed";
            } else {
                if (engine.isBlocked()) {
                    logEvent(1, engine.blockedMessage);
                    resp = engine.blockedMessage;
                } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
                    logEvent(1, "ERROR, enter your key first");
                    resp = "ERROR, enter your key first";
                } else {
                    engine.lastPollTime = SipSettings.now();

                    // Pending events are drained on read, so each one is returned by exactly one
                    // poll.
                    resp = engine.pendingEvents;
                    if (resp.length() > 0)
                        engine.pendingEvents = "";

                    // On the first poll while the mode is still negative, the mode is switched to
                    // 2. If there are no events, a marker line is returned instead of an empty
                    // string.
                    if (engine.pollMode < 0) {
                        engine.pollMode = 2;
                        if (resp.length() <= 0) resp = "LOG,EVENT,turn on apipoll";
                    }

                    if (engine.logLevel >= 9)
                        logEvent(9, "EVENT,API_Poll ret: " + resp);
                }
            }
        } catch (Throwable e) {
            engine.logException(1, "API_Poll ", e);
            resp = "ERROR, error on poll";
        }
        return resp;
    }

    public boolean isActive() {
        return waitForReady();
    }

    public void extendDeadline() {
        // Moves the deadline to 7 seconds from now, counted from each call rather than added to
        // the old deadline.
        engine.deadline = SipSettings.now() + 7000L;
    }

    public void releaseVideo() {
        try {
            // Mode 2 releases capture objects only, mode 3 renderers only, and any mode above 3
            // both. An exception stops the rest of its own group but not the other group.
            if ((engine.videoReleaseMode == 2 || engine.videoReleaseMode > 3) && engine.videoCapture1 != null) {
                engine.videoCapture1.stop();
                engine.videoCapture1 = null;
            }
            if ((engine.videoReleaseMode == 2 || engine.videoReleaseMode > 3) && engine.videoCapture2 != null) {
                engine.videoCapture2.stop();
                engine.videoCapture2 = null;
            }
            if ((engine.videoReleaseMode == 2 || engine.videoReleaseMode > 3) && engine.videoCapture3 != null) {
                engine.videoCapture3.stop();
                engine.videoCapture3 = null;
            }
            if ((engine.videoReleaseMode == 2 || engine.videoReleaseMode > 3) && engine.videoCapture4 != null) {
                engine.videoCapture4.stop();
                engine.videoCapture4 = null;
            }

        } catch (Throwable t) {
        }

        try {
            if ((engine.videoReleaseMode == 3 || engine.videoReleaseMode > 3) && engine.videoRenderer1 != null) {
                engine.videoRenderer1.close();
                engine.videoRenderer1 = null;
            }
            if ((engine.videoReleaseMode == 3 || engine.videoReleaseMode > 3) && engine.videoRenderer2 != null) {
                engine.videoRenderer2.close();
                engine.videoRenderer2 = null;
            }
        } catch (Throwable t) {
        }
    }

    public boolean stopRing() {
        if (engine != null) {
            logEvent(5, "EVENT,API_StopRing");

            engine.ringState = 0;
            engine.ringStopRequested = true;

            if (engine.ringStopReason <= 0) engine.ringStopReason = 254;

            // Ringing stays muted for 6 seconds after this call.
            engine.ringMuteUntil = SipSettings.now() + 6000L;
            return true;
        }
        return false;
    }

    /**
     * Returns the configured server address.
     */
    final String getServer() {
        return serverAddress;
    }

    public String translate(String translationID, String deftranslation) {
        return engine == null ? deftranslation : engine.translate(translationID, deftranslation);
    }

}
