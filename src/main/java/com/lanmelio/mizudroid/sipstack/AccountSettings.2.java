package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.Ringtone;
import java.util.List;

/**
 * Holds the state of one account. Many fields are one-shot requests that onTimer consumes and
 * clears.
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
    public String lastStatus = "";

    public int proxyPort = 0;
    public String proxy = "";
    public int proxyPort2 = 0;
    public String statusText = "";

    public String authHeader = "";

    public long expiryTime = 0;

    public SipSettings engine = null;


    int initState = 0;

    public String contactUri = "";
    public long lastPollTime = 0;

    boolean ringing = false;
    public int defaultLine = 1;
    String lastCallerId = "";
    boolean registered = false;
    boolean hold = false;
    boolean muted = false;
    boolean authPending = false;
    boolean flagAb = false;
    int audioLevel = 1;

    String lastMessage = "";
    boolean connecting = false;
    String autoCallTarget = "";
    boolean callPending = false;
    boolean authenticated = false;
    String authUser = "";
    String authDomain2 = "";
    String authContact = "";

    boolean audioDeviceSet = false;

    int callIndex = -1;
    int callLine = -2;

    int natState = -9;

    int pendingType = -9;
    int callState2 = -9;

    String callDestination = "";
    public boolean autoStartEnabled = false;
    public long lastRegisterTime = 0;
    public int recoveryState = 0;
    boolean natBusy = false;

    public boolean capabilityPending = false;
    public boolean natKeepAliveRequested = false;
    public boolean registerPending = true;
    public boolean autoCallPending = false;
    public ErrorHandler callManager = null;
    boolean ignoreErrors = false;


    public String pendingMessage = "";
    boolean muted2 = false;
    long lastOpMs = 0L;

    Ringtone ringtone;
    int afterStartStage = 0;
    long lastVadMs = 0;
    long ringEndTime = 0;
    long vadTicks = 0;
    long noAudioWarnMs = 0;
    int ringVolume = 1;
    long activeCallId = -1;
    boolean callHeld = false;
    long lastCallTime = 0;
    boolean initDone = false;

    /**
     * Runs one timer tick. Each queued request flag is cleared before its action runs, so an
     * action that throws is not retried on the next tick. Returns true when some action ran, and
     * the idle-time cleanups further down are skipped on such ticks.
     */
    private boolean onTimer()
    {
        boolean changed = false;

        try {
            setStateTime(101);
            if (this == null) {
                return false;
            }

            if (!callHeld) {
                callHeld = true;
                logEvent(5, "EVENT, first tick " + ((registered) ? "yes" : "no"));
            }
            if (hold) {
                hold = false;
                setStateTime(109);
                resolveAndStart();

                changed = true;
            } else if (engine.resolveIntervalSec > 2) {

                // The resolve interval is in seconds and is compared in milliseconds; an interval
                // of 5 re-resolves once 5000 ms have passed since lastResolveTime. Intervals of 2
                // or less never trigger this.
                if (SipSettings.now() - engine.lastResolveTime >= engine.resolveIntervalSec * 1000) {

                    hold = false;
                    setStateTime(113);
                    resolveAndStart();

                    changed = true;
                }
            }

            if (muted) {
                muted = false;

                setStateTime(1091);

                // once the start-up stage reaches 6 the remaining after-start steps are skipped
                stackStarted:
                try {
                    logEvent(5, "EVENT,on sip stack started");

                    // The stage is only ever raised here, never lowered.
                    afterStartStage = Math.max(afterStartStage, 4);


                    if ((registerPending) && (!engine.isStopping()) && (engine.resolveIntervalSec > 0) && (engine.suspendLevel <= 0)) {
                        registerPending = false;
                        logEvent(5, "EVENT,afterstart register");

                        connect();

                        if (afterStartStage >= 6) {
                            // The labelled break leaves the after-start steps, but changed is
                            // still set to true below.
                            break stackStarted;
                        }
                        if (autoCallPending) {
                            engine.waitFor(1000L);
                        } else if ((engine.voicemailMode < 2) && ((autoCallPending) || ((engine.voicemailMode > 3) && (!natBusy)))) {
                            engine.waitFor(50L);
                        } else {
                            SipSettings.sleep(1L);
                        }
                    } else if ((SipSettings.notifyMode > 0) && (!engine.eventSent) && (engine.shouldNotify()) && (callManager != null)) {
                        callManager.onEvent(31, defaultLine, "", "");
                    }

                    if ((natKeepAliveRequested) && (callManager != null) && (!engine.isStopping())) {
                        natKeepAliveRequested = false;
                        logEvent(5, "EVENT,afterstart natkeepalive b");

                        sendNatKeepAlive("");

                        if (afterStartStage >= 6) {
                            break stackStarted;
                        }
                        if ((!registerPending) && (!autoCallPending) && (!capabilityPending) && (engine.voicemailMode <= 1)) {
                            SipSettings.sleep(1L);
                        } else {
                            engine.waitFor(250L);
                        }
                    }

                    if ((capabilityPending) && (callManager != null) && (!engine.isStopping())) {
                        capabilityPending = false;
                        logEvent(5, "EVENT,afterstart capabilityrequest");

                        requestCapabilities("", "");

                        if (afterStartStage >= 6) {
                            break stackStarted;
                        }
                        SipSettings.sleep(10L);
                    }


                    if ((callManager != null) && (engine.voicemailMode > 3) && (!natBusy) && (!engine.isStopping()) && (engine.suspendLevel <= 0)) {
                        natBusy = true;
                        logEvent(5, "EVENT,afterstart voicemailcheck");

                        checkVoicemail(-1);

                        if (afterStartStage >= 6) {
                            break stackStarted;
                        }
                        SipSettings.sleep(10L);
                    }


                    if ((callManager != null) && (autoCallPending) && (engine.suspendLevel <= 0) && ((callManager == null) || (!callManager.isBusy()))) {
                        autoCallPending = false;

                        logEvent(5, "EVENT,afterstart autocall");

                        logEvent(3, "EVENT,start auto call");
                        try {
                            // A second call action within 1 second of the last one is refused.
                            if ((lastOpMs != 0L) && (SipSettings.now() - lastOpMs < 1000L)) {
                                logEvent(3, "WARNING,Operation already in progress");
                            } else {
                                engine.lastCallActionTime = SipSettings.now();
                                lastOpMs = SipSettings.now();
                                engine.stopRing = true;
                                if (engine.ringCode <= 0)
                                    engine.ringCode = 362;
                                startCall();
                                updateCallState();
                                lastOpMs = SipSettings.now();
                            }

                        } catch (Throwable ex1) {
                            engine.logError(1, "phone.callorhangup", ex1);
                        }
                    }

                    // This marks the after-start sequence as run. The delayed register and the
                    // voicemail checks further down require it.
                    ignoreErrors = true;

                    if (engine.proxyMode > 1) {
                        setChatMode("Proxy Initialized");
                    } else if ((SipSettings.readyMode) && (engine.featureLevel > 30)) {
                        if ((callManager == null) && ((this.serverAddress.length() <= 0) || (this.username.length() <= 0) || ((this.password.length() <= 0) && (engine.passwordHash.length() <= 0)))) {
                            setChatMode("Ready");
                        } else {
                            if (callManager == null) {
                                setChatMode("Ready");
                            }
                        }
                    } else {
                        setChatMode("Initialized");
                    }
                    logEvent(5, "EVENT,sip stack started event finished");
                } catch (Throwable ex1) {
                    engine.logError(1, "phone.SIPStackStarted", ex1);
                }

                changed = true;
            }

            if (engine.certificatePending) {
                logEvent(1, "ERROR,accept the applet certificate first!");
                engine.certificatePending = false;
            }



            if (audioDeviceSet) {
                setStateTime(116);
                logEvent(5, "EVENT,opening audio device form");

                audioDeviceSet = false;
            }

            if (autoStartEnabled) {
                setStateTime(121);
                autoStartEnabled = false;

                cleanCredentials();

                changed = true;
            }

            // While a call is speaking and ringMode is below 2, a pending ring is discarded. For
            // ringMode 1 and a pendingRing of 1 the suppression is recorded.
            if ((engine.pendingRing != 0) && (engine.ringMode < 2) && (engine.isSpeaking())) {
                if ((engine.ringMode == 1) && (engine.pendingRing == 1)) engine.ringSuppressed = true;
                engine.pendingRing = 0;
            }

            if (engine.pendingRing != 0) {
                setStateTime(102);
                int funcType = engine.pendingRing;
                engine.pendingRing = 0;

                // A ring request is dropped when stopRing is set or when now falls within the 20
                // seconds before ringBlockUntil; with ringBlockUntil 100000 it is dropped from
                // 80000 through 100000. Either way ringCode is cleared.
                if ((engine.stopRing) || ((engine.ringBlockUntil != 0L) && (SipSettings.now() <= engine.ringBlockUntil) && (SipSettings.now() >= engine.ringBlockUntil - 20000L))) {
                    if (engine.stopRing) {
                        logEvent(5, "EVENT,ignoring start ring because stopring already true " + SipSettings.str(engine.ringCode));
                    }

                    engine.ringCode = 0;
                } else {
                    int stopTimeout = engine.ringCode;
                    engine.ringCode = 0;
                    setStateTime(103);
                    // The stop timeout is ringCode plus 2000 ms; a ringCode of 500 gives 2500.
                    setRingState(funcType, stopTimeout + 2000);
                    engine.ringBlockUntil = 0L;
                    changed = true;
                }
            } else if (engine.stopRing) {
                setStateTime(104);
                engine.stopRing = false;
                stopApi(engine.ringCode + 1000);

                engine.pendingRing = 0;
                engine.ringCode = 0;
                changed = true;
            }


            if (muted2) {
                setStateTime(105);
                muted2 = false;
                if ((callManager != null) && (callManager.calls != null)) {
                    setStateTime(106);

                    // Only calls with a state of 7 or higher are refreshed.
                    for (CallContext ac : (List<CallContext>) callManager.calls) {
                        if ((ac != null) &&
                                (ac.state >= 7)) {
                            ac.refresh(true, false);
                            changed = true;
                        }
                    }
                }

                engine.resumeCounter = 0;
            }


            if ((registerPending) && (ignoreErrors) && (callManager != null) && (callManager.state != 2) && (!engine.isStopping())) {
                registerPending = false;

                logEvent(5, "EVENT,afterstart delayed register");

                connect();
            }


            if ((!natBusy) && (ignoreErrors) && (callManager != null) && (engine.voicemailMode > 3) && (!engine.isStopping())) {
                natBusy = true;
                engine.voicemailCheckRequested = false;
                logEvent(5, "EVENT,voicemailcheck C");

                checkVoicemail(-1);
            } else if ((engine.voicemailCheckRequested) && (ignoreErrors) && (callManager != null) && (engine.voicemailMode > 0) && (!engine.isStopping())) {
                natBusy = true;
                engine.voicemailCheckRequested = false;
                logEvent(5, "EVENT,voicemailcheck D");

                checkVoicemail(-1);
            }


            // A VAD report is built on the first speaking tick and afterwards once vadIntervalMs
            // has passed. Once speaking stops, the VAD tracking state is reset for the next call.
            if ((engine.vadIntervalMs > 0) && (engine.vadMode > 0) && ((lastVadMs == 0) || (SipSettings.now() - lastVadMs > engine.vadIntervalMs)) && (engine.isSpeaking())) {
                lastVadMs = SipSettings.now();
                setStateTime(1071);
                buildVadReport(false);
            } else if ((engine.vadMode > 0) && (ringEndTime != 0) && (!engine.isSpeaking())) {
                ringEndTime = 0;
                vadTicks = 0;
                ringVolume = 1;
                activeCallId = -1;
            }

            setStateTime(107);

            boolean statsDue = false;
            // While a call is active and logLevel is above 4, stats are logged about every 10
            // seconds. The bases are moved up afterwards, so each report shows only the delta
            // since the previous one.
            if ((engine.logLevel > 4) && (callManager != null) && ((engine.lastStatsTime == 0L) || (SipSettings.now() - engine.lastStatsTime > 10000L)) && (callManager.isActive())) {
                setStateTime(108);
                engine.lastStatsTime = SipSettings.now();
                String transportInfo = ", transport: " + SipSettings.str(engine.getTransport()) + ", idle: " + SipSettings.str(engine.getIdle())
                        + ", speaking: " + SipSettings.str(engine.isSpeaking());
                String videoInfo = "";
                if ((SipSettings.videoSupported) && (SipSettings.videoEnabled)) {
                    videoInfo = ", video sent: " + SipSettings.str(engine.videoSentPackets) + "/" + SipSettings.str(engine.videoSentBytes)
                            + ", video rec: " + SipSettings.str(engine.videoReceivedPackets) + "/" + SipSettings.str(engine.videoReceivedBytes);
                }
                logEvent(5, "EVENT,rtp recorded: " + SipSettings.str(engine.rtpRecorded - engine.rtpRecordedBase) + ", sent: "
                        + SipSettings.str(engine.rtpSent - engine.rtpSentBase) + ", received: " + SipSettings.str(engine.rtpReceived - engine.rtpReceivedBase)
                        + ", playback: " + SipSettings.str(engine.rtpPlayback - engine.rtpPlaybackBase) + videoInfo + transportInfo
                        + " (last ~10 second statistics)");
                engine.videoReceivedPackets = 0L;
                engine.videoSentPackets = 0L;
                engine.videoReceivedBytes = 0L;
                engine.videoSentBytes = 0L;
                engine.rtpPlaybackBase = engine.rtpPlayback;
                engine.rtpSentBase = engine.rtpSent;
                engine.rtpReceivedBase = engine.rtpReceived;
                engine.rtpRecordedBase = engine.rtpRecorded;
                statsDue = true;
            } else if ((!initDone) && (engine.logLevel > 4) && (callManager != null) && ((engine.lastStatsTime == 0L) || (SipSettings.now() - engine.lastStatsTime > 120000L))) {
                engine.lastStatsTime = SipSettings.now();
                statsDue = true;
            }

            if ((statsDue) && (!initDone)) {
                engine.updateStatistics();

                setStateTime(16);
                String state = "in idle: " + ((engine.isIdle()) ? "yes" : "no") + ",";
                state = state + " isonline: " + ((engine.isOnline()) ? "yes" : "no") + ", ";
                state = state + " registered: " + ((engine.isRegistered()) ? "yes" : "no") + " " + SipSettings.str(engine.getRegisterState()) + ", ";
                state = state + " speaking: " + ((engine.isSpeaking()) ? "yes" : "no") + ", ";
                Runtime runtime = Runtime.getRuntime();


                // The memory figure is total minus free heap, shown in megabytes.
                logEvent(5, "EVENT, " + state + " mem: " + SipSettings.str(SipSettings.toMegabytes(runtime.totalMemory() - runtime.freeMemory())) + "-" + engine.getMaxMemoryMb() + "MB, cpu: " + SipSettings.str(engine.cpuHistory[engine.cpuIndex]) + "%, avg: " + SipSettings.str(engine.getCpuAverage()) + "% ");
            }


            if (lastCallerId.length() > 0) {
                setStateTime(110);
                afterStart();
                String event = lastCallerId;
                lastCallerId = "";
                logEvent(3, "EVENT,async API_NATKeepAlive");

                sendNatKeepAlive(event);
                changed = true;
            }


            if (registered) {
                setStateTime(111);
                registered = false;
                registerAsync();
                changed = true;
            }


            if (flagAb) {
                setStateTime(112);
                flagAb = false;

                changed = true;
            }


            if (authPending) {
                setStateTime(114);
                authPending = false;
                setCredentialsInternal();
                changed = true;
            }


            if (callDestination.length() > 0) {
                setStateTime(115);
                String destination = callDestination;
                callDestination = "";
                makeCall2(callLine, destination, callIndex);
                callIndex = -1;
                callLine = -1;
                changed = true;
            }


            // natState, pendingType and callState2 use -9 for nothing queued; any value above -5
            // is a queued request.
            if (natState > -5) {
                setStateTime(117);
                int callId = natState;
                natState = -9;
                addVideo(callId, callIndex);
                callIndex = -1;

                changed = true;
            }


            if (pendingType > -5) {
                setStateTime(118);
                int ttl = pendingType;
                pendingType = -9;
                stopVideo2(ttl);
                changed = true;
            }


            if (callState2 > -5) {
                setStateTime(119);
                int callId = callState2;
                callState2 = -9;
                switchVideo(callId);
                changed = true;
            }

            if (engine.repairRequest > 0) {
                setStateTime(120);

                int repairType = engine.repairRequest;
                engine.repairRequest = 0;

                if (repairType == 1) {
                    engine.repairAudio();
                    changed = true;
                } else if (repairType == 2) {
                    engine.repairNetwork();
                    changed = true;
                }
            }


            if (engine.voicemailMode > 0) {
                setStateTime(122);
                if ((engine.voicemailCount != 0) && (engine.voicemailAccount.length() > 0)) {
                    String content;
                    if (engine.voicemailCount == -1)
                        content = "You have new voicemail messages";
                    else {
                        content = "You have " + SipSettings.str(engine.voicemailCount) + " new voicemail messages";
                    }
                    // The voicemail notice repeats at most once an hour. A count of -1 produces
                    // the message without a number.
                    if ((lastCallTime == 0L) || (SipSettings.now() - lastCallTime > 3600000L)) {
                        lastCallTime = SipSettings.now();
                        engine.showMessage(content, 0);

                        engine.sendEvent("EVENT," + content);
                    }
                }
            }


            // The negative difference catches a clock that moved backwards, so the idle cleanup
            // still runs instead of waiting indefinitely. It runs only on a tick where nothing
            // else changed, 3 seconds after lastRegisterTime.
            if ((!changed) && (lastRegisterTime != 0L) && ((SipSettings.now() - lastRegisterTime > 3000L) || (SipSettings.now() - lastRegisterTime < 0L))) {
                setStateTime(123);
                lastRegisterTime = 0L;

                expireContactCache();


                lastRegisterTime = 0L;
                if (engine != null) {
                    engine.onIdle();
                }
                lastRegisterTime = 0L;
            }


            // The pending flush waits 20 seconds, or runs at once if the clock moved backwards,
            // and only on a quiet tick.
            if ((!changed) && (SipSettings.pendingFlushTime != 0L) && (engine.pendingFlushCount > 0) && ((SipSettings.now() - SipSettings.pendingFlushTime > 20000L) || (SipSettings.now() - SipSettings.pendingFlushTime < 0L))) {
                SipSettings.pendingFlushTime = 0L;
                engine.flushPending("");
            }


            if (recoveryState == 1) {
                recoveryState = 2;
                // A recoveryAttempts value of -5, or more than 22, ends recovery with state 4.
                // Otherwise the attempt is counted and the state moves to 2.
                if ((engine.recoveryAttempts == -5) || (engine.recoveryAttempts > 22)) {
                    recoveryState = 4;
                } else {
                    engine.recoveryAttempts += 1;
                }
            }


            // The contact cache expires 6 seconds after expiryTime, and only on a quiet tick.
            if ((!changed) && (expiryTime != 0L) && (SipSettings.now() - expiryTime > 6000L)) {
                setStateTime(124);
                expiryTime = 0L;

                expireContactCache();
                changed = true;
            }
        } catch (Throwable ex) {
            engine.logError(1, "timerb 1", ex);
        }

        // This runs in its own try block, so pendingMessage is still consumed when the section
        // above has thrown.
        try {
            if (pendingMessage.length() > 0) {
                setStateTime(125);
                String text2 = pendingMessage;
                pendingMessage = "";

                try {
                    ringing = false;
                    lastPollTime = SipSettings.now();
                } catch (Throwable e) {
                }
            }
        } catch (Throwable ex) {
            engine.logError(1, "timerb 3", ex);
        }

        return changed;
    }
    private String buildVadReport(boolean immediate) {
        String result="";
        try {

            if ((engine!=null) && (engine.featureLevel > 20) && (engine.vadEnabled) ) {
                if (!engine.isSpeaking()) {
                    result="ERROR: not speaking";
                }
                else if ((engine.localSampleCount<1) && (engine.remoteSampleCount<1)) {
                    result="ERROR: not data";
                }
                else {
                    // An immediate request sets vadIntervalMs to 0, which stops the periodic
                    // reports in onTimer because they require a positive interval.
                    if (immediate) {
                        engine.vadMode=2;
                        engine.vadIntervalMs=0;
                    }
                    ++vadTicks;
                    // ringEndTime marks the start of input monitoring. It is set only when the
                    // call is neither muted nor held.
                    if ((ringEndTime==0) && (isMuted(-2)<=0)  && (isOnHold(-2)<2)) {
                        ringEndTime=SipSettings.now();
                    }

                    // Zero counts are raised to 1 so the averages below cannot divide by zero; a
                    // sum of 3000 over 10 samples gives an average of 300.
                    if (engine.localSampleCount==0) engine.localSampleCount=1;
                    if (engine.remoteSampleCount==0) engine.remoteSampleCount=1;

                    long myCallId = engine.localLevelSum/engine.localSampleCount;
                    result="VAD,local_vad: " + ((engine.localVad) ? "ON" : "OFF") + " local_avg: " + SipSettings.str(myCallId) + " local_max: " + SipSettings.str(engine.localMax) + " local_speaking: " + ((engine.localSpeaking) ? "yes" : "no") +
                            " remote_vad: " + ((engine.remoteVad) ? "ON" : "OFF") + " remote_avg: " + SipSettings.str(engine.remoteLevelSum/engine.remoteSampleCount) + " remote_max: " + SipSettings.str(engine.remoteMax) + " remote_speaking: " + ((engine.remoteSpeaking) ? "yes" : "no") ;


                    // With vadMode above 2 the report is sent as an event; otherwise it is only
                    // logged, and only when logLevel is above 5.
                    if (engine.vadMode>2) {
                        engine.sendEvent(result);
                    }
                    else if (engine.logLevel>5)   logEvent(6,"EVENT,"+result);




                    // ringVolume works as a state here: 1 is undecided, 0 means local VAD was
                    // seen, 2 means the local average has changed, and -1 means the warning was
                    // shown. Only states 0 and 1 are checked further; the reset happens in onTimer
                    // when speaking ends.
                    if ((ringVolume<2) && (ringVolume>=0)) {
                        if (activeCallId==-1) {
                            activeCallId=myCallId;
                        }
                        else if (activeCallId!=myCallId) {
                            ringVolume=2;
                        }
                        else if (engine.localVad) {
                            ringVolume=0;
                        }
                        // The warning needs at least 4 reports and more than 6 seconds since
                        // ringEndTime. It appears at most once a minute and never while muted or
                        // on hold.
                        if ((ringVolume==0) &&  (ringEndTime != 0) && (SipSettings.now()-ringEndTime > 6000) && (vadTicks > 3)) {
                            if (((noAudioWarnMs == 0) || (SipSettings.now()-noAudioWarnMs > 60000)) && (isMuted(-2)<=0)  && (isOnHold(-2)<2)) {
                                noAudioWarnMs=SipSettings.now();
                                ringVolume=-1;
                                if (getVolume(0)<=0) engine.showMessage("Muted audio. Check your microphone!",2);
                                else  engine.showMessage("No audio input. Check your device or microphone",2);
                            }
                        }
                    }

                    // The accumulators are cleared after every report, so each report covers only
                    // the samples since the previous one.
                    engine.localLevelSum=0;
                    engine.localSampleCount=0;
                    engine.localMax=0;
                    engine.remoteLevelSum=0;
                    engine.remoteSampleCount=0;
                    engine.remoteMax=0;
                    engine.localSpeaking=false;
                    engine.remoteSpeaking=false;
                    engine.localVad=false;
                    engine.remoteVad=false;

                    // Only immediate callers get the report text back; periodic calls return an
                    // empty string on success.
                    if (!immediate) result="";
                }
            } else {
                result="ERROR: not available";
            }
        }
        catch (Throwable t) {
            engine.logDebugError(5, "phone.API_VAD", t);
            result="ERROR: vad stat error";
        }
        return result;
    }

}
