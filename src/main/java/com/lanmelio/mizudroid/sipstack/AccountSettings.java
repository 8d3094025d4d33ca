package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AccountSettings {
    static String globalText = "";
    /**
     * Static, so every instance shares one ringback tone generator; playRingToneOut releases any
     * existing generator before it creates a new one and sets the field back to null after
     * stopping, so at most one tone plays at a time.
     */
    static ToneGenerator toneGenerator = null;
    public int[] lineStates;
    /**
     * Created in the constructor with this instance as its argument, so it exists for the object's
     * whole life, unlike engine and callManager, which are created lazily.
     */
    SettingsHolder account = null;
    boolean started = false;
    public boolean active = false;
    public int proxyAuthState = 0;
    String serverAddress = "";
    String username = "";
    String password = "";
    String defaultNumber = "";
    String authName2 = "";
    String authIdDecoded = "";
    Context context = null;
    /**
     * Passed to every new SipSettings this class builds, together with context; the many lazy
     * engine constructors below all use this same pair.
     */
    SipStackWrapper appSettings = null;
    public String lastStatus = "";
    public String password2 = "";
    public int proxyPort = 0;
    public String proxyPort_ = "";
    public String proxy = "";
    public String authRealm = "";
    public int proxyPort2 = 0;
    public String callId = "";
    public String authId = "";
    public String authRealm2 = "";
    public String authNonce2 = "";
    public String authOpaque = "";
    public String authHeader = "";
    public String calledNumber = "";
    public long callStartTime = 0L;
    public String authName = "";
    public String balance = "";
    public int retryCount = 0;
    public String authNonce = "";
    public String accountId = "";
    public int authNc = 0;
    public long connectTime = 0L;
    public boolean enabled = true;
    int callCount = 0;
    /**
     * Created lazily by whichever entry point runs first (afterStart, startSipStack, runMainLoop,
     * setParameter, initApi and others), each time followed by setPhone(this); destroy sets it
     * back to null, so methods called after teardown may find it null.
     */
    public SipSettings engine = null;
    int statusCode = 0;
    public String displayUser = "";
    public String authDomain = "";
    public String contactUri = "";
    public long lastActivity = 0L;
    boolean busy = false;
    public long registerTime = 0L;
    public long registerExpiry = 0L;
    public int currentLine = 1;
    String callerName = "";
    String callerNumber = "";
    boolean muted = false;
    boolean onHold = false;
    boolean speakerOn = false;
    boolean recording = false;
    boolean hasRoute = false;
    boolean autoAnswer = false;
    int audioMode = 1;
    String transferTarget = "";
    int transferState = 0;
    boolean conferenceMode = false;
    boolean videoEnabled = false;
    boolean dndEnabled = false;
    int selectedLine = -1;
    String lastError = "";
    boolean inCall = false;
    boolean alerting = false;
    String lastNumber = "";
    String lastName = "";
    String lastCallId = "";
    String lastTo = "";
    String lastFrom = "";
    String lastReason = "";
    boolean presenceEnabled = false;
    int volumeLevel = -1;
    int micLevel = -2;
    int speakerVolume = -9;
    int micVolume = -9;
    int ringVolume = 1;
    String presenceStatus = "";
    String presenceNote = "";
    int presenceState = -1;
    public boolean incomingCall = false;
    public long incomingTime = 0L;
    public int incomingLine = 0;
    long lastRingTime = 0L;
    boolean ringStarted = false;
    public String incomingFrom = "";
    public String incomingName = "";
    public String incomingTo = "";
    public String incomingCallId = "";
    public String incomingHeaders = "";
    public String incomingDisplay = "";
    public String incomingContact = "";
    public String incomingVia = "";
    public String incomingSubject = "";
    public boolean capabilityPending = false;
    public boolean natKeepAliveRequested = false;
    /**
     * Starts true so the first start-up registers; afterStart clears it when the server or user
     * name is missing, and onTimer clears it when it sends the registration.
     */
    public boolean registerPending = true;
    public boolean callPending = false;
    public boolean autoCallPending = false;
    public boolean natCheckRequested = false;
    public boolean messagePending = false;
    public boolean presencePending = false;
    /**
     * Call and media state below is mostly kept by the engine and the call manager; the entries
     * here are per-account slots that this class reads or resets.
     */
    public PhoneEntry audioEntry = null;
    public PhoneEntry videoEntry = null;
    public PhoneEntry chatEntry = null;
    public PhoneEntry fileEntry = null;
    public PhoneEntry presenceEntry = null;
    /**
     * Null until startSipStack builds it and publishes it as engine.sipStack; most API methods
     * check it and log "Not initialized" or return early, and destroy sets it to null again after
     * shutting it down.
     */
    public ErrorHandler callManager = null;
    WpApiServer worker = null;
    int retryTimer = 0;
    int keepAliveTimer = 0;
    Locale locale = null;
    boolean localeSet = false;
    public String language = "";
    /**
     * Set by applyCallParams itself, so resolveAndStart calls applyCallParams("") only the first
     * time; connect, requestCapabilities, makeCall2 and the credential methods call
     * applyCallParams directly and re-derive the routing each time.
     */
    boolean callParamsParsed = false;
    /**
     * Set by the first startSipStack call and not cleared anywhere in this class, so the
     * stack-creation body runs at most once per instance.
     */
    boolean stackStartRequested = false;
    String pendingCommand = "";
    PhoneTask phoneTask = null;
    boolean playRingtone = true;
    boolean vibrateEnabled = true;
    boolean ringtonePlaying = false;
    long ringtoneStartTime = 0L;
    boolean vibrating = false;
    boolean dtmfPlaying = false;
    boolean audioFocus = false;
    Ringtone ringtone = null;
    RingtoneManager ringtoneManager = null;
    Vibrator vibrator = null;
    MediaPlayer mediaPlayer = null;
    int ringCount = 0;
    /**
     * Life-cycle stage: runMainLoop sets 3, afterStart or the stack-started sequence at least 4,
     * the running loop 5, shutdown and waitForReady 7 (the loop exits at 7 or more), runMainLoop 8
     * on exit, destroy 9 then 10, and 11 when all is torn down; several steps of afterStart and
     * onTimer stop early once it reaches 6.
     */
    int afterStartStage = 0;
    String statusText = "";
    long lastStatusTime = 0L;
    long lastCallTime = 0L;
    long lastRegisterTime = 0L;
    long lastKeepAliveTime = 0L;
    int callDirection = 1;
    long callDuration = -1L;
    boolean callEnded = false;
    long callEndTime = 0L;
    public int callResult = 0;
    public long callTime = 0L;
    boolean stopped = false;

    public long expiryTime = 0;
    int initState = 0;
    public long lastPollTime = 0;
    boolean ringing = false;
    public int defaultLine = 1;
    /**
     * Request slot filled by serverInit; onTimer takes the value, clears it and sends a NAT
     * keepalive to that server.
     */
    String lastCallerId = "";
    /**
     * Request flag set by both register methods; onTimer clears it and runs registerAsync with the
     * queued auth values.
     */
    boolean registered = false;
    /**
     * Request flag set by startStack; onTimer clears it and runs resolveAndStart.
     */
    boolean hold = false;
    /**
     * Request flag set by setCredentials; onTimer clears it and runs setCredentialsInternal, which
     * takes the queued auth fields below.
     */
    boolean authPending = false;
    boolean flagAb = false;
    int audioLevel = 1;
    String lastMessage = "";
    boolean connecting = false;
    String autoCallTarget = "";
    boolean authenticated = false;
    String authUser = "";
    String authDomain2 = "";
    String authContact = "";
    boolean audioDeviceSet = false;
    /**
     * callIndex and callLine carry the video flag and line for a queued call; onTimer resets them
     * to -1 after use.
     */
    int callIndex = -1;
    int callLine = -2;
    /**
     * natState, pendingType and callState2 are request slots where -9 means empty; onTimer acts on
     * a value above -5 and writes -9 back, so a real line number or -2 (all lines) can be queued.
     */
    int natState = -9;
    int pendingType = -9;
    int callState2 = -9;
    /**
     * A non-empty value is a queued call; onTimer passes it to makeCall2 and clears it, and
     * runMainLoop also wakes early from its idle wait when it is set.
     */
    String callDestination = "";
    public boolean autoStartEnabled = false;
    public int recoveryState = 0;
    /**
     * Set once a voicemail check has been sent, so the automatic checks in onTimer run only once;
     * the requested check (voicemailCheckRequested) also sets it.
     */
    boolean natBusy = false;
    /**
     * Set at the end of the stack-started sequence in onTimer; until then the delayed register and
     * the voicemail checks in onTimer stay off.
     */
    boolean ignoreErrors = false;
    public String pendingMessage = "";
    /**
     * Set by startVoiceRecord when recording is switched off for an active call; onTimer clears it
     * and refreshes every call in state 7 or higher.
     */
    boolean muted2 = false;
    /**
     * Time of the last automatic call attempt; onTimer refuses another within 1000 ms of it.
     */
    long lastOpMs = 0L;
    /**
     * VAD state used by buildVadReport: lastVadMs paces the periodic report, ringEndTime marks
     * when the call first had audio enabled, vadTicks counts reports, noAudioWarnMs limits
     * warnings to one a minute, and activeCallId holds the last local average level.
     */
    long lastVadMs = 0;
    long ringEndTime = 0;
    long vadTicks = 0;
    long noAudioWarnMs = 0;
    long activeCallId = -1;
    boolean callHeld = false;
    /**
     * Set by runMainLoop before its loop starts; the statistics blocks in onTimer run only while
     * it is false.
     */
    boolean initDone = false;

	public boolean hasCallback = false;
	PhoneThread apiThread = null;
	boolean ringing2 = false;
	int alertCount = 0;
	public int lastStateCode = 0;
	public long lastStateTime = 0;

    public boolean autoRegister = true;
    int callState = 0;
    public long nextTryTime = 0L;
    public long lastAttemptTime = 0L;
    public int line = 1;
    String authPassword = "";
    String authProxy = "";
    String chatMode = "";

	public String peerInfo = "";
	public String peerName = "";
	public long startTime = 0;
	public String authLabel = "";
	public long pollTimestamp = 0;
	boolean debugEnabled = false;
	boolean featureFlag = false;
	int accountIndex = 1;
	String authUserName = "";
	int lastNatState = -9;
	/**
	 * Set from outside to force a status refresh; runMainLoop ends its idle wait when it sees it
	 * and clears it before calling updateCallState.
	 */
	public boolean refreshRequested = false;
	String lastRealm = "";
	/**
	 * One-shot log switches for sendVideoRtp: the first warning and the first send are logged,
	 * later ones are not.
	 */
	boolean noEpWarned = true;
	boolean soundEnabled = true;

  boolean keepAliveSent = false;
  int activeLine = -1;

boolean initialized = false;
String natMapping = "";
boolean closing = false;
public boolean hangupPending = false;

	public String lastDtmf="";
	public String privateId="", publicId="";
	String selectedCallerId = "";

	public long lastUpdateTime = 0;
	long lastDurationReport = 0;


    /**
     * Only stores the context and settings and builds the SettingsHolder; the engine and SIP stack
     * are created later by afterStart, runMainLoop or the API setters.
     */
    public AccountSettings(Context context, SipStackWrapper appSettings) {
        this.context = context;
        this.appSettings = appSettings;
        account = new SettingsHolder(this);
    }

    /**
     * Returns the property followed by a space, "- " when it is missing or empty, and " -" when
     * reading it throws, so the values logSystemInfo joins together always stay apart.
     */
    static String getSystemProperty(String key) {
        String result = " -";
        try {
            String property = System.getProperty(key);
            String value = property == null || property.length() <= 0 ? "-" : property;
            result = new StringBuilder(String.valueOf(value)).append(" ").toString();
        } catch (Throwable t) {}
        return result;
    }

    /**
     * Derives the routing fields from the account and the target: lastStatus is the route with
     * password2 and proxyPort as its host and port, proxy has authRealm and proxyPort2, and two
     * outbound triples (authName, balance, retryCount and authNonce, accountId, authNc) follow the
     * override values or else the route and proxy. A direct SIP URI, when allowed, replaces all
     * three groups; forced values then win over everything. A disallowed server ends the method
     * with "not allowed" in the host fields.
     */
    private void applyCallParams(String uri) {
        try {
            // Set before any work, so even if the parsing below throws, resolveAndStart does not
            // try again.
            this.callParamsParsed = true;
            String route = this.serverAddress;
            // Server select mode 3 with a forced server replaces the account's server as the
            // route.
            if (this.engine.serverSelectMode == 3 && SipSettings.forcedServer.length() > 0) {
                route = SipSettings.forcedServer;
            }
            // an address given as "name (host)" keeps only the part in brackets
            if (route.indexOf("(") > 0) {
                String inner = route.substring(route.indexOf("(") + 1).trim();
                route = inner.substring(0, inner.length() - 1).trim();
            }
            String target = uri.trim();
            // Only a leading "sip:" is removed, and only when something follows it; "sip:" alone
            // is kept as it is.
            if (target.length() > 4 && target.indexOf("sip:") == 0) {
                target = target.substring(4);
            }
            String directUser = "";
            String directServer = "";
            // A target with neither "." nor "@" past its first character, such as "1234", is a
            // plain number dialled through the server unless directCallMode is above 1; the
            // direct-call expiry is cleared.
            if (target.indexOf(".") <= 0 && target.indexOf("@") <= 0 && this.engine.directCallMode <= 1) {
                this.engine.directCallExpiry = 0L;
            } else {
                String host = SipSettings.getHost(target, "");
                if (host.length() <= 0) {
                    host = target;
                }
                // The direct call is refused when app type and direct-call mode both allow no
                // direct calls, the host is not covered by the allowed-servers list, and LAN calls
                // are not allowed or the resolved host is not on the LAN; it is also refused
                // whenever the target is not a SIP URI.
                if (SipSettings.appType <= 1 && this.engine.directCallMode <= 0 && host.length() > 0
                        && (SipSettings.allowedServers.length() <= 0 || target.indexOf(SipSettings.allowedServers) < 0 && SipSettings.allowedServers.indexOf(host) < 0)
                        && (!this.engine.allowLanCalls && SipSettings.allowedServers.indexOf("lanip") < 0 || !this.engine.isLanAddress(this.engine.resolveAddress(host, 87554))) || !this.engine.isSipUri(target)) {
                    this.engine.directCallExpiry = 0L;
                    // A SIP URI refused by policy is logged as an error; anything else (such as a
                    // host name that is not a SIP URI) only as a verbose event.
                    if (this.engine.isSipUri(target)) {
                        logEvent(1, "ERROR,direct call URI parsing is not enabled");
                        directUser = "";
                        directServer = "";
                    } else {
                        logEvent(5, "EVENT,direct call URI parsing is not enabled");
                        directUser = "";
                        directServer = "";
                    }
                } else {
                    logEvent(5, "EVENT, trying direct call uri");
                    // Caller name handed to getUserPart: displayUser first, then authRealm2, then
                    // authNonce2, and "anonymous" when all are empty.
                    String caller = "anonymous";
                    if (this.displayUser.length() > 0) {
                        caller = this.displayUser;
                    } else if (this.authRealm2.length() > 0) {
                        caller = this.authRealm2;
                    } else if (this.authNonce2.length() > 0) {
                        caller = this.authNonce2;
                    }
                    directUser = this.engine.getUserPart(target, caller);
                    directServer = SipSettings.getServerPart(target, "");
                    // Only a URI with a server part becomes a direct call; the user part, when
                    // found, replaces the target that is dialled.
                    if (directServer.length() > 0) {
                        target = directUser.length() > 0 ? directUser : target;
                        // remember the previous route so it can be restored after the direct call
                        this.engine.directCallExpiry = SipSettings.now() + 10000L;
                        this.engine.savedServerAddress = this.serverAddress;
                        this.engine.savedRoute = this.lastStatus;
                        this.engine.savedRouteHost = this.password2;
                        this.engine.savedRoutePort = this.proxyPort;
                        this.engine.savedProxy = this.proxy;
                        this.engine.savedProxyHost = this.authRealm;
                        this.engine.savedProxyPort = this.proxyPort2;
                        this.engine.savedOutboundAddress = this.authName;
                        this.engine.savedOutboundHost = this.balance;
                        this.engine.savedOutboundPort = this.retryCount;
                        this.engine.savedOutboundProxy = this.authNonce;
                        this.engine.savedOutboundProxyHost = this.accountId;
                        this.engine.savedOutboundProxyPort = this.authNc;
                        this.engine.savedRouteTime = SipSettings.now();
                        // Both proxy and route now point at the direct server, so the host and
                        // port splitting below works on it.
                        this.proxy = directServer;
                        route = directServer;
                    }
                }
            }
            // Splits the route at its first colon: "host:5070" gives password2 "host" and
            // proxyPort 5070, while "host" alone gives port 5060; a port that does not parse also
            // gives 5060.
            this.lastStatus = route;
            if (this.lastStatus.indexOf(":") > 0) {
                this.password2 = this.lastStatus.substring(0, this.lastStatus.indexOf(":")).trim();
                this.proxyPort = SipSettings.parseInt(this.lastStatus.substring(this.lastStatus.indexOf(":") + 1).trim(), 5060);
            } else {
                this.password2 = this.lastStatus;
                this.proxyPort = 5060;
            }
            // Without its own proxy the route serves as the proxy too.
            if (this.proxy.length() <= 0) {
                this.proxy = this.lastStatus;
            }
            // With keepProxyMode above 0 an already derived proxy host with a port above 9 is
            // kept; otherwise the proxy is split the same way as the route, falling back to the
            // route when proxy is empty.
            if (SipSettings.keepProxyMode <= 0 || this.authRealm.length() <= 0 || this.proxyPort2 <= 9) {
                if (this.proxy.length() > 0 && this.proxy.indexOf(":") > 0) {
                    this.authRealm = this.proxy.substring(0, this.proxy.indexOf(":")).trim();
                    this.proxyPort2 = SipSettings.parseInt(this.proxy.substring(this.proxy.indexOf(":") + 1).trim(), 5060);
                } else if (this.proxy.length() > 0) {
                    this.authRealm = this.proxy;
                    this.proxyPort2 = 5060;
                } else {
                    this.authRealm = this.lastStatus;
                    this.proxyPort2 = 5060;
                }
            }
            // Credentials are copied trimmed; authNonce2 (user) and authRealm2 fill each other
            // when one of them is empty.
            this.authId = this.authIdDecoded.trim();
            this.authNonce2 = this.username.trim();
            this.authRealm2 = this.authName2.trim();
            this.authOpaque = this.password.trim();
            if (this.authRealm2.length() <= 0) {
                this.authRealm2 = this.authNonce2;
            }
            if (this.authNonce2.length() <= 0) {
                this.authNonce2 = this.authRealm2;
            }
            // The target dialled becomes authHeader and contactUri; an empty target falls back to
            // defaultNumber.
            this.authHeader = target.length() <= 0 ? this.defaultNumber : target;
            this.authHeader = this.authHeader.trim();
            this.contactUri = this.authHeader;
            // In default-number mode 1 the target is remembered; setDefaultNumber ignores blank
            // values, so an empty target keeps the old one.
            if (this.engine.defaultNumberMode == 1) {
                setDefaultNumber(this.authHeader);
            }
            // With an override address both outbound triples take the override values and user and
            // password are replaced only when given; otherwise the outbound triples copy the route
            // and proxy triples and the display user and password come from the account.
            if (SipSettings.overrideAddress.length() > 0) {
                this.authName = SipSettings.overrideAddress;
                this.balance = SipSettings.overrideHost;
                this.retryCount = SipSettings.overridePort;
                this.authNonce = SipSettings.overrideAddress;
                this.accountId = SipSettings.overrideHost;
                this.authNc = SipSettings.overridePort;
                if (SipSettings.overrideUser.length() > 0) {
                    this.displayUser = SipSettings.overrideUser;
                    this.authRealm2 = SipSettings.overrideUser;
                }
                if (SipSettings.overridePassword.length() > 0) {
                    this.authDomain = SipSettings.overridePassword;
                }
            } else {
                this.authName = this.lastStatus;
                this.balance = this.password2;
                this.retryCount = this.proxyPort;
                this.authNonce = this.proxy;
                this.accountId = this.authRealm;
                this.authNc = this.proxyPort2;
                this.displayUser = this.authNonce2;
                this.authDomain = this.authOpaque;
            }
            // A direct server overwrites route, proxy and both outbound groups with its host and
            // port; the port falls back to authNc when the URI carries none.
            if (directServer.length() > 0) {
                String host = SipSettings.getHost(directServer, this.balance);
                int port = SipSettings.getPort(directServer, this.authNc);
                this.lastStatus = directServer;
                this.authName = directServer;
                this.balance = host;
                this.password2 = host;
                this.retryCount = port;
                this.proxyPort = port;
                this.authNonce = directServer;
                this.proxy = directServer;
                this.accountId = host;
                this.authRealm = host;
                this.authNc = port;
                this.proxyPort2 = port;
                if (directUser.length() > 0) {
                    this.authNonce2 = directUser;
                    this.displayUser = directUser;
                }
            }
            // The forced address wins unless keepServerAddress is set and an outbound address
            // already exists.
            if (SipSettings.forcedAddress.length() > 0 && (!this.engine.keepServerAddress || this.authName.length() <= 0)) {
                this.authName = SipSettings.forcedAddress;
                this.authNonce = SipSettings.forcedAddress;
            }
            if (SipSettings.forcedHost.length() > 0) {
                this.balance = SipSettings.forcedHost;
                this.accountId = SipSettings.forcedHost;
            }
            if (SipSettings.forcedPort > 0) {
                this.retryCount = SipSettings.forcedPort;
                this.authNc = SipSettings.forcedPort;
            }
            if (SipSettings.forcedUser.length() > 0) {
                this.displayUser = SipSettings.forcedUser;
                this.authRealm2 = SipSettings.forcedUser;
            }
            if (SipSettings.forcedPassword.length() > 0) {
                this.authDomain = SipSettings.forcedPassword;
            }
            if (SipSettings.forcedContact.length() > 0) {
                this.contactUri = SipSettings.forcedContact;
            }
            // The allowed-server check uses the first non-empty of accountId, balance, password2,
            // authName, authNonce and the route; a refused server blanks the user fields and
            // returns before the engine's contact and route are updated, while an exception during
            // the check is logged and processing goes on.
            if (SipSettings.allowedServers.length() > 1 || this.engine.serverFilter.length() > 1) {
                try {
                    String checkHost;
                    if (this.accountId.length() > 0) {
                        checkHost = this.accountId;
                    } else if (this.balance.length() > 0) {
                        checkHost = this.balance;
                    } else if (this.password2.length() > 0) {
                        checkHost = this.password2;
                    } else if (this.authName.length() > 0) {
                        checkHost = this.authName;
                    } else if (this.authNonce.length() > 0) {
                        checkHost = this.authNonce;
                    } else {
                        checkHost = route;
                    }
                    if (!this.engine.isServerAllowed(checkHost, true)) {
                        this.accountId = "not allowed";
                        this.balance = "not allowed";
                        this.authName = "not allowed";
                        this.password2 = "not allowed";
                        route = "not allowed";
                        this.authNonce2 = "";
                        this.authId = "";
                        this.authRealm2 = "";
                        logEvent(0, "ERROR,server " + checkHost + " not allowed");
                        return;
                    }
                } catch (Throwable th) {
                    this.engine.log(3, "phone.checksipurl", th);
                }
            }
            // Publishes the result to the engine and resets its current route to the default one,
            // clearing any earlier route information.
            this.engine.contactUri = this.contactUri;
            this.engine.currentRoute = this.engine.defaultRoute;
            this.engine.routeInfo = "";
            logEvent(2, "EVENT,first routepath set to " + route + " " + this.password2 + " " + SipSettings.intToString(this.proxyPort) + " as user " + this.authNonce2);
        } catch (Throwable t) {
            this.engine.log(1, "phone.GetCallParams", t);
        }
    }

    /**
     * Sends a NAT keepalive for the given server, or the current one when the argument is empty.
     * It returns true once the server check passes, even when an engine error is only logged; it
     * returns false when no server is set or afterStart or the engine reports an error first.
     */
    private boolean sendNatKeepAlive(String callUri) {
        boolean result = false;
        try {
            if (this.engine != null) {
                logEvent(5, "EVENT,apicall API_NATKeepAlive " + callUri);
            }
            // afterStart returns at once after its first run, so calling it here only matters when
            // the keepalive is the first API call.
            afterStart();
            String uri = this.engine.trimParam(callUri);
            if (this.engine.hasError()) {
                logEvent(1, this.engine.errorMessage);
            } else {
                logEvent(2, "EVENT,API_NATKeepAlive");
                if (uri.length() > 0) {
                    setServer(this.engine.trimParam(uri));
                }
                if (this.serverAddress.length() < 2 && SipSettings.forcedAddress.length() <= 0) {
                    logEvent(1, "ERROR,no server selected (4)");
                } else {
                    // With no user name at all, "unknown" is set so applyCallParams and the stack
                    // have a user to work with.
                    if (this.username.trim().length() <= 0 && this.authName2.trim().length() <= 0 && SipSettings.forcedUser.length() <= 0) {
                        this.username = "unknown";
                    }
                    resolveAndStart();
                    try {
                        if (this.engine.hasError()) {
                            logEvent(1, new StringBuilder(String.valueOf(this.engine.errorMessage)).append(" (").append(SipSettings.intToString(this.engine.errorCode)).append(")").toString());
                        } else {
                            resolveAndStart();
                            logEvent(3, "EVENT,will send nat keepalive");
                            if (this.callManager != null) {
                                // Command 15 on the current line asks the call manager to send the
                                // keepalive; without a running stack nothing is sent.
                                this.callManager.sendCommand(15, this.currentLine, "", "");
                            }
                        }
                    } catch (Throwable t) {
                        this.engine.log(2, "phone.SendNATKeepAlive", t);
                    }
                    result = true;
                }
            }
        } catch (Throwable t2) {
            this.engine.log(1, "API_NATKeepAlive", t2);
        }
        return result;
    }

    public static String getExtraInfo() {
        return "";
    }

    /**
     * Runs its body once per instance, guarded by active: it creates the engine if needed, logs
     * device data, starts the API worker, decides on a NAT check, announces the start, runs queued
     * keepalive and capability requests, checks the credentials needed to register, runs the
     * configured autostart and sets the status text when no stack is running.
     */
    private void afterStart() {
        boolean natCheckNeeded = false;
        try {
            // active is set before any work, so re-entrant calls (sendNatKeepAlive and
            // requestCapabilities call afterStart) return at once.
            if (!this.active) {
                this.active = true;
                try {
                    if (this.engine == null) {
                        this.engine = new SipSettings(this.context, this.appSettings);
                        this.engine.setPhone(this);
                        this.engine.startTime = SipSettings.now();
                        logEvent(4, "EVENT,common initialized2");
                    }
                    logEvent(3, "EVENT,afterstart event");
                } catch (Throwable th) {
                }
                try {
                    logEvent(3, "EVENT,app version: " + this.engine.appVersion);
                    logEvent(3, "EVENT, CPU speed: " + SipSettings.intToString(this.engine.getCpuSpeed()));
                    logEvent(3, "EVENT, apilevel: " + SipSettings.intToString(this.engine.licenseLevel));
                    logEvent(3, "EVENT, device: " + Build.DEVICE);
                    logEvent(3, "EVENT, model: " + Build.MODEL);
                    logEvent(3, "EVENT, product: " + Build.PRODUCT);
                    this.engine.networkSpeed = "slow";
                    if (this.engine.isFastNetwork()) {
                        this.engine.networkSpeed = "fast";
                    }
                    logEvent(3, "EVENT, network type: " + this.engine.networkSpeed + " " + SipSettings.intToString(this.engine.getNetworkType()) + " (" + this.engine.networkName + ")");
                } catch (Throwable th2) {
                }
                try {
                    logEvent(4, "EVENT,app version: " + this.engine.appVersion);
                    logEvent(4, "EVENT,app type: " + SipSettings.intToString(SipSettings.appType));
                    // The API worker is started only once and only when a TCP or UDP API port
                    // above 2 or an API address longer than 2 characters is configured.
                    if ((SipSettings.apiTcpPort > 2 || SipSettings.apiUdpPort > 2 || this.engine.apiAddress.length() > 2) && this.worker == null) {
                        this.engine.log(5, "EVENT, startup wpapi a");
                        this.worker = new WpApiServer(this.engine);
                        this.worker.start();
                    }
                    // A NAT check is wanted only for a non-embedded engine at check level 2 or
                    // more without a proxy, and not on platform 21 with audio; mode 1 checks only
                    // when the server does not resolve or lies outside the LAN and the local
                    // subnet, higher modes check whenever the local address is on a LAN, and modes
                    // above 2 always.
                    if (!this.engine.isEmbedded && this.engine.natCheckLevel >= 2 && this.engine.proxyMode <= 1 && (SipSettings.platformType != 21 || !SipSettings.audioAvailable)) {
                        if (SipSettings.natCheckMode > 0 && (SipSettings.natCheckMode > 2 || this.engine.isLanAddress(this.engine.getLocalAddress()))) {
                            if (SipSettings.natCheckMode != 1) {
                                natCheckNeeded = true;
                            } else {
                                String host = this.engine.resolveAddress(getServerAddress(), 1);
                                if (host.length() <= 0 || !this.engine.isLanAddress(host) && !this.engine.isSameSubnet(host, this.engine.getLocalAddress())) {
                                    natCheckNeeded = true;
                                }
                            }
                            if (natCheckNeeded) {
                                this.natCheckRequested = true;
                            }
                        }
                    } else {
                        this.natCheckRequested = false;
                    }
                } catch (Throwable t2) {
                    this.engine.log(1, "phone.appletstart1", t2);
                }
                try {
                    if (this.engine.jsObjectState >= 3 && !SipSettings.jsObjectLoaded && !SipSettings.jsObjectFailed
                            && (!SipSettings.jsObjectOptional || this.engine.jsObjectRetries > 1 || this.engine.jsObjectRetry)) {
                        logEvent(4, "EVENT,retry jsobj load");
                    }
                } catch (Throwable th4) {
                    this.engine.log(2, "phone.checkjsobj", th4);
                }
                try {
                    this.engine.notifyEvent("START,api");
                } catch (Throwable th5) {
                    this.engine.log(2, "phone.sendjsstart", th5);
                }
                try {
                    // The NAT check thread is skipped while an auto call with a known route and
                    // default number is pending, so the call is not delayed by it.
                    if (this.natCheckRequested && !this.engine.isStopping() && this.engine.natCheckLevel > 0 && !this.engine.isEmbedded && (SipSettings.platformType != 21 || !SipSettings.audioAvailable) && (!this.autoCallPending || !this.hasRoute || this.defaultNumber.length() <= 0)) {
                        logEvent(5, "EVENT,afterstart natcheck");
                        this.natCheckRequested = false;
                        this.engine.natCheckThread = new NatCheckThread(this.engine);
                        this.engine.natCheckThread.start();
                    }
                    if (this.natKeepAliveRequested && this.callManager != null && !this.engine.isStopping()) {
                        this.natKeepAliveRequested = false;
                        logEvent(5, "EVENT,afterstart natkeepalive a");
                        sendNatKeepAlive("");
                        // Stage 6 or more means start-up has moved on, so the rest of afterStart
                        // is skipped.
                        if (this.afterStartStage >= 6) {
                            return;
                        }
                        // Waits only 1 ms when nothing else is pending and keepAliveMode is at
                        // most 1, otherwise 250 ms so the keepalive goes out before the next
                        // request.
                        if (!this.registerPending && !this.autoCallPending && !this.capabilityPending && this.engine.keepAliveMode <= 1) {
                            SipSettings.sleep(1L);
                        } else {
                            this.engine.waitFor(250L);
                        }
                    }
                    if (this.capabilityPending && this.callManager != null && !this.engine.isStopping()) {
                        this.capabilityPending = false;
                        logEvent(5, "EVENT,afterstart capabilityrequest");
                        requestCapabilities("", "");
                        if (this.afterStartStage >= 6) {
                            return;
                        }
                        if (!this.registerPending && !this.autoCallPending) {
                            if (this.engine.autoStartMode != 1 && this.engine.autoStartMode != 2) {
                                SipSettings.sleep(1L);
                            } else {
                                this.engine.waitFor(100L);
                            }
                        } else {
                            this.engine.waitFor(300L);
                        }
                    }
                    // Registration is cancelled when the server or the user name is missing; a
                    // missing password only warns, because a stored password may still be used.
                    if (this.registerPending && this.engine.registerDisabled <= 0) {
                        if (this.serverAddress.length() <= 0) {
                            if (this.engine.getSetting(98241).length() <= 0) {
                                logEvent(1, "WARNING,server address not set. only direct calls to SIP URI's are possible");
                            }
                            this.registerPending = false;
                            this.engine.registerEnabled = this.registerPending;
                        } else if (this.authName2.length() <= 0 && this.username.length() <= 0) {
                            logEvent(1, "WARNING,username is not set");
                            this.registerPending = false;
                            this.engine.registerEnabled = this.registerPending;
                        } else if (this.password.length() <= 0 && this.engine.storedPassword.length() <= 0) {
                            logEvent(1, "WARNING,password is not set");
                        }
                    }
                    // Autostart mode 2 always starts the stack; mode 1 needs a server plus either
                    // platform 21 with audio and noAuthMode 1, or a password (own or stored) and a
                    // user name. The mode is then set to 0 so it fires once.
                    if (this.engine.autoStartMode == 2 || this.engine.autoStartMode == 1 && this.serverAddress.length() > 0 && (SipSettings.platformType == 21 && SipSettings.audioAvailable && this.engine.noAuthMode == 1
                            || (this.password.length() > 0 || this.engine.storedPassword.length() > 0) && (this.username.length() > 0 || this.authName2.length() > 0))) {
                        this.engine.autoStartMode = 0;
                        logEvent(5, "EVENT,afterstart autostart");
                        resolveAndStart();
                        logEvent(8, "EVENT,afterstart autostart done");
                        if (this.afterStartStage >= 6) {
                            return;
                        }
                    }
                    logEvent(3, "EVENT,afterstart event finished");
                    // Without a running stack the status text reports proxy, setup or plain
                    // initialized state; setup mode asks for credentials while any of server, user
                    // or password is missing.
                    if (this.callManager == null) {
                        if (this.afterStartStage < 4) {
                            this.afterStartStage = 4;
                        }
                        if (this.engine.proxyMode > 1) {
                            setChatMode("Proxy Initialized");
                        } else if (SipSettings.setupMode && this.engine.setupProgress > 30) {
                            if (this.serverAddress.length() > 0 && this.username.length() > 0 && (this.password.length() > 0 || this.engine.storedPassword.length() > 0)) {
                                setChatMode("Ready");
                            } else {
                                setChatMode("Enter credentials");
                            }
                        } else {
                            setChatMode("Initialized");
                        }
                    }
                } catch (Throwable th6) {
                    this.engine.log(1, "phone.AfterStart2", th6);
                }
            }
        } catch (Throwable th7) {
        }
    }

    /**
     * Parses the call parameters on first use, then starts the stack; both steps do nothing on
     * later calls because of their flags.
     */
    private void resolveAndStart() {
        if (!this.callParamsParsed) {
            this.callParamsParsed = true;
            applyCallParams("");
        }
        startSipStack();
    }

    private void restartSipStack() {
        startSipStack();
    }

    /**
     * Creates and starts the call manager once per instance; step records how far it got for the
     * error log.
     */
    private void startSipStack() {
        int step = 3;
        if (!this.stackStartRequested) {
            this.stackStartRequested = true;
            try {
                // give a recently stopped stack up to 2 seconds to finish
                if (SipSettings.lastStopTime != 0L) {
                    // The wait only applies within 40 s of the last stop; a negative difference,
                    // as after a clock change, skips it.
                    if (SipSettings.now() - SipSettings.lastStopTime < 40000L) {
                        if (SipSettings.now() - SipSettings.lastStopTime >= 0L) {
                            for (int wait = 0; wait < 20 && SipSettings.lastStopTime != 0L && SipSettings.now() - SipSettings.lastStopTime < 40000L && SipSettings.now() - SipSettings.lastStopTime >= 0L; wait++) {
                                SipSettings.sleep(100L);
                            }
                        }
                    }
                }
                step = 4;
                if (this.engine == null) {
                    step = 5;
                    this.engine = new SipSettings(this.context, this.appSettings);
                    this.engine.setPhone(this);
                    logEvent(4, "EVENT,common initialized6");
                }
                step = 6;
                if (this.engine.hasError()) {
                    step = 7;
                    logEvent(1, new StringBuilder(String.valueOf(this.engine.errorMessage)).append(" (").append(SipSettings.intToString(this.engine.errorCode)).append(")").toString());
                    return;
                }
                step = 8;
                // A required licence key must be at least 2 characters long; proxy mode above 1
                // returns without building a stack.
                if (!this.engine.keyRequired || this.engine.licenseKey.length() >= 2) {
                    if (this.engine.proxyMode <= 1) {
                        step = 10;
                        if (this.callManager == null) {
                            logEvent(3, "EVENT,starting sip stack");
                            step = 12;
                            if (!this.registerPending && !this.autoCallPending) {
                                boolean capabilityPending = this.capabilityPending;
                            }
                            step = 14;
                            this.engine.stackState = 0;
                            step = 15;
                            // The call manager receives this object and is published as
                            // engine.sipStack before start, so code running from start can already
                            // reach it.
                            this.callManager = new ErrorHandler(this);
                            step = 16;
                            this.engine.sipStack = this.callManager;
                            step = 17;
                            logEvent(5, "EVENT,starting sip stack 2 ...");
                            this.callManager.start();
                            step = 18;
                            logEvent(5, "EVENT,starting sip stack 3 ...");
                            step = 181;
                            this.engine.onStackStarted();
                            logEvent(3, "EVENT,sip stack initiated");
                            return;
                        }
                    }
                    return;
                }
                step = 9;
                logEvent(1, "ERROR, enter your key first");
            } catch (Throwable t) {
                this.engine.log(1, "phone.StartSIPStack (" + SipSettings.intToString(step) + ")", t);
            }
        }
    }

    /**
     * Picks the server host used by the NAT check: the override address, override host,
     * serverAddress and accountId in that order, replaced by the forced server in select mode 3; a
     * "name (host:port)" wrapper and any port are stripped, so "name (host:5070)" gives "host".
     */
    private String getServerAddress() {
        String svr = "";
        try {
            if ("".length() <= 0) {
                svr = SipSettings.overrideAddress;
            }
            if (svr.length() <= 0) {
                svr = SipSettings.overrideHost;
            }
            if (svr.length() <= 0) {
                svr = this.serverAddress;
            }
            if (svr.length() <= 0) {
                svr = this.accountId;
            }
            if (this.engine.serverSelectMode == 3 && SipSettings.forcedServer.length() > 0) {
                svr = SipSettings.forcedServer;
            }
            if (svr.indexOf("(") > 0) {
                svr = svr.substring(svr.indexOf("(") + 1).trim();
                svr = svr.substring(0, svr.length() - 1).trim();
            }
            if (svr.indexOf(":") > 0) {
                svr = svr.substring(0, svr.indexOf(":")).trim();
            }
        } catch (Throwable t) {
            this.engine.log(3, "phone.GetServerAddress", t);
        }
        return svr;
    }

    /**
     * One pass of the main loop: handles each queued request in a fixed order and returns true
     * when it did something, which runMainLoop takes as busy and answers with a short 10 ms sleep
     * instead of an idle wait.
     */
    private boolean onTimer()
    {
        boolean changed = false;

        try {
            // setStateTime codes record the last step reached, with its time, in lastStateCode and
            // lastStateTime.
            setStateTime(101);
            if (this == null) {
                return false;
            }

            // callHeld only marks the first tick, which is logged once.
            if (!callHeld) {
                callHeld = true;
                logEvent(5, "EVENT, first tick " + ((registered) ? "yes" : "no"));
            }
            // A startStack request starts the stack at once; otherwise, with a resolve interval
            // above 2 s, the stack is resolved again each time that interval has passed since the
            // engine's last resolve, e.g. every 60000 ms for 60.
            if (hold) {
                hold = false;
                setStateTime(109);
                resolveAndStart();

                changed = true;
            } else if (engine.resolveIntervalSec > 2) {

                if (SipSettings.now() - engine.lastResolveTime >= engine.resolveIntervalSec * 1000) {

                    hold = false;
                    setStateTime(113);
                    resolveAndStart();

                    changed = true;
                }
            }

            // muted is taken as the stack-started signal here: the block registers, sends queued
            // keepalive and capability requests, checks voicemail, places a pending auto call and
            // sets the status text.
            if (muted) {
                muted = false;

                setStateTime(1091);

                // once the start-up stage reaches 6 the remaining after-start steps are skipped
                stackStarted:
                try {
                    logEvent(5, "EVENT,on sip stack started");

                    // Stage is raised to at least 4, never lowered.
                    afterStartStage = Math.max(afterStartStage, 4);


                    // Registration waits for a positive resolve interval and no suspend; the wait
                    // after it is 1000 ms when an auto call follows, so the call starts after the
                    // registration.
                    if ((registerPending) && (!engine.isStopping()) && (engine.resolveIntervalSec > 0) && (engine.suspendLevel <= 0)) {
                        registerPending = false;
                        logEvent(5, "EVENT,afterstart register");

                        connect();

                        if (afterStartStage >= 6) {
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


                    // The auto call is placed only when the call manager is not busy; the flag is
                    // cleared first, so a failing call is not retried.
                    if ((callManager != null) && (autoCallPending) && (engine.suspendLevel <= 0) && ((callManager == null) || (!callManager.isBusy()))) {
                        autoCallPending = false;
                        com.dravetor.GUI.AppHelper.setSetting("autocall", ""); // a link's call (TabWidget) is placed once, not at every start

                        logEvent(5, "EVENT,afterstart autocall");

                        logEvent(3, "EVENT,start auto call");
                        try {
                            // Calls within 1000 ms of the last attempt are refused with a warning.
                            if ((lastOpMs != 0L) && (SipSettings.now() - lastOpMs < 1000L)) {
                                logEvent(3, "WARNING,Operation already in progress");
                            } else {
                                engine.lastCallActionTime = SipSettings.now();
                                lastOpMs = SipSettings.now();
                                engine.stopRing = true;
                                // The ring code marks the auto call as the reason a ring would be
                                // stopped, keeping any code already set.
                                if (engine.ringCode <= 0)
                                    engine.ringCode = 362;
                                startCall();
                                updateCallState();
                                lastOpMs = SipSettings.now();
                            }

                        } catch (Throwable ex1) {
                            engine.log(1, "phone.callorhangup", ex1);
                        }
                    }

                    // Marks the stack-started sequence as done, which enables the delayed register
                    // and voicemail checks further down.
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
                    engine.log(1, "phone.SIPStackStarted", ex1);
                }

                changed = true;
            }

            // The certificate warning is shown once per request.
            if (engine.certificatePending) {
                logEvent(1, "ERROR,accept the applet certificate first!");
                engine.certificatePending = false;
            }



            if (audioDeviceSet) {
                setStateTime(116);
                logEvent(5, "EVENT,opening audio device form");

                audioDeviceSet = false;
            }

            // An autoStartEnabled request clears the stored credentials and user fields.
            if (autoStartEnabled) {
                setStateTime(121);
                autoStartEnabled = false;

                cleanCredentials();

                changed = true;
            }

            // A pending ring is dropped while speaking when ring mode is below 2; in mode 1 a
            // dropped incoming ring (type 1) is remembered in ringSuppressed.
            if ((engine.pendingRing != 0) && (engine.ringMode < 2) && (engine.isSpeaking())) {
                if ((engine.ringMode == 1) && (engine.pendingRing == 1)) engine.ringSuppressed = true;
                engine.pendingRing = 0;
            }

            if (engine.pendingRing != 0) {
                setStateTime(102);
                int funcType = engine.pendingRing;
                engine.pendingRing = 0;

                // A ring is ignored when a stop was requested or inside the 20 s before
                // ringBlockUntil; e.g. with ringBlockUntil at now+5000 the ring is blocked.
                if ((engine.stopRing) || ((engine.ringBlockUntil != 0L) && (SipSettings.now() <= engine.ringBlockUntil) && (SipSettings.now() >= engine.ringBlockUntil - 20000L))) {
                    if (engine.stopRing) {
                        logEvent(5, "EVENT,ignoring start ring because stopring already true " + SipSettings.str(engine.ringCode));
                    }

                    engine.ringCode = 0;
                } else {
                    int stopTimeout = engine.ringCode;
                    engine.ringCode = 0;
                    setStateTime(103);
                    // The second argument only appears in setRingState's log line; type 1 plays
                    // the incoming ringtone, higher types the outgoing ringback.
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
                // Calls in state 7 or higher are refreshed after a recording change.
                if ((callManager != null) && (callManager.calls != null)) {
                    setStateTime(106);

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


            // A register still pending after the start sequence is sent once the call manager's
            // state is no longer 2.
            if ((registerPending) && (ignoreErrors) && (callManager != null) && (callManager.state != 2) && (!engine.isStopping())) {
                registerPending = false;

                logEvent(5, "EVENT,afterstart delayed register");

                connect();
            }


            // The automatic voicemail check (C) runs once when voicemail mode is above 3;
            // otherwise a requested check (D) runs when mode is above 0.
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


            // While speaking, a VAD report is built every vadIntervalMs; when the call is over,
            // the VAD state is reset for the next call.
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
            // Every 10 s of an active call at log level above 4, the RTP counters are logged as
            // differences from their bases and the bases advanced; e.g. rtpSent 5000 with base
            // 4000 logs 1000 and moves the base to 5000. Video counters are reset to 0 instead.
            if ((engine.logLevel > 4) && (callManager != null) && ((engine.lastStatsTime == 0L) || (SipSettings.now() - engine.lastStatsTime > 10000L)) && (callManager.isActive())) {
                setStateTime(108);
                engine.lastStatsTime = SipSettings.now();
                String transportInfo = ", transport: " + SipSettings.str(engine.getTransport()) + ", idle: " + SipSettings.str(engine.getIdle())
                        + ", speaking: " + SipSettings.str(engine.isSpeaking());
                String videoInfo = "";
                if ((SipSettings.videoSupported) && (SipSettings.videoActive)) { // videoActive: the video a call was given (videoEnabled is set nowhere)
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


                logEvent(5, "EVENT, " + state + " mem: " + SipSettings.str(SipSettings.toMegabytes(runtime.totalMemory() - runtime.freeMemory())) + "-" + engine.getMaxMemoryMb() + "MB, cpu: " + SipSettings.str(engine.cpuHistory[engine.cpuIndex]) + "%, avg: " + SipSettings.str(engine.getCpuAverage()) + "% ");
            }


            // A serverInit request: afterStart first, then the keepalive to the server it named.
            if (lastCallerId.length() > 0) {
                setStateTime(110);
                afterStart();
                String event = lastCallerId;
                lastCallerId = "";
                logEvent(3, "EVENT,async API_NATKeepAlive");

                sendNatKeepAlive(event);
                changed = true;
            }


            // A register request: registerAsync takes the queued auth fields.
            if (registered) {
                setStateTime(111);
                registered = false;
                registerAsync();
                changed = true;
            }


            // flagAb is only cleared, but still counts as work done.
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


            // The destination is cleared before the call, so a failing makeCall2 is not repeated;
            // callIndex is passed as the video flag.
            if (callDestination.length() > 0) {
                setStateTime(115);
                String destination = callDestination;
                callDestination = "";
                makeCall2(callLine, destination, callIndex);
                callIndex = -1;
                callLine = -1;
                changed = true;
            }


            // The queued value is used as the line and callIndex as the video flag for addVideo.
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

            // Repair type 1 repairs audio, 2 the network; other values are cleared without action.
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


            // The voicemail notice is shown at most once an hour (3600000 ms); a count of -1 gives
            // the text without a number.
            if (engine.voicemailMode > 0) {
                setStateTime(122);
                if ((engine.voicemailCount != 0) && (engine.voicemailAccount.length() > 0)) {
                    String content;
                    if (engine.voicemailCount == -1)
                        content = "You have new voicemail messages";
                    else {
                        content = "You have " + SipSettings.str(engine.voicemailCount) + " new voicemail messages";
                    }
                    if ((lastCallTime == 0L) || (SipSettings.now() - lastCallTime > 3600000L)) {
                        lastCallTime = SipSettings.now();
                        engine.showMessage(content, 0);

                        engine.sendEvent("EVENT," + content);
                    }
                }
            }


            // When nothing happened and the last register time is over 3 s old or in the future,
            // the contact cache is expired and the engine's idle handler runs.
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


            // Pending data is flushed 20 s after it was queued, or at once after a clock change.
            if ((!changed) && (SipSettings.pendingFlushTime != 0L) && (engine.pendingFlushCount > 0) && ((SipSettings.now() - SipSettings.pendingFlushTime > 20000L) || (SipSettings.now() - SipSettings.pendingFlushTime < 0L))) {
                SipSettings.pendingFlushTime = 0L;
                engine.flushPending("");
            }


            // Recovery state 1 moves to 2, or to 4 when the attempt counter is -5 or above 22;
            // otherwise the counter grows by one.
            if (recoveryState == 1) {
                recoveryState = 2;
                if ((engine.recoveryAttempts == -5) || (engine.recoveryAttempts > 22)) {
                    recoveryState = 4;
                } else {
                    engine.recoveryAttempts += 1;
                }
            }


            // expiryTime triggers a contact cache expiry 6 s after it was set.
            if ((!changed) && (expiryTime != 0L) && (SipSettings.now() - expiryTime > 6000L)) {
                setStateTime(124);
                expiryTime = 0L;

                expireContactCache();
                changed = true;
            }
        } catch (Throwable ex) {
            engine.log(1, "timerb 1", ex);
        }

        try {
            // A pending message is consumed; only ringing is cleared and the poll time updated.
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
            engine.log(1, "timerb 3", ex);
        }

        return changed;
    }
    /**
     * Builds a VAD line from the level sums the engine collected since the last report and resets
     * those sums. A report asked for directly (immediate) switches the engine to mode 2 with no
     * interval, which stops the periodic reports in onTimer, and returns the text; periodic
     * reports return an empty string and only send or log it.
     */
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
                    if (immediate) {
                        engine.vadMode=2;
                        engine.vadIntervalMs=0;
                    }
                    ++vadTicks;
                    // ringEndTime marks the first report while the call is neither muted nor held
                    // (hold state below 2); the no-input check below counts from it.
                    if ((ringEndTime==0) && (isMuted(-2)<=0)  && (isOnHold(-2)<2)) {
                        ringEndTime=SipSettings.now();
                    }

                    // A zero count becomes 1 so the averages below cannot divide by zero.
                    if (engine.localSampleCount==0) engine.localSampleCount=1;
                    if (engine.remoteSampleCount==0) engine.remoteSampleCount=1;

                    // The local average is sum over count, e.g. 1200 over 4 samples gives 300.
                    long myCallId = engine.localLevelSum/engine.localSampleCount;
                    result="VAD,local_vad: " + ((engine.localVad) ? "ON" : "OFF") + " local_avg: " + SipSettings.str(myCallId) + " local_max: " + SipSettings.str(engine.localMax) + " local_speaking: " + ((engine.localSpeaking) ? "yes" : "no") +
                            " remote_vad: " + ((engine.remoteVad) ? "ON" : "OFF") + " remote_avg: " + SipSettings.str(engine.remoteLevelSum/engine.remoteSampleCount) + " remote_max: " + SipSettings.str(engine.remoteMax) + " remote_speaking: " + ((engine.remoteSpeaking) ? "yes" : "no") ;


                    // VAD mode above 2 sends the line as an event; otherwise it is logged only at
                    // log level above 5.
                    if (engine.vadMode>2) {
                        engine.sendEvent(result);
                    }
                    else if (engine.logLevel>5)   logEvent(6,"EVENT,"+result);




                    // No-input detection: the first report stores the local average, a later
                    // different average means the input varies and sets ringVolume 2, ending the
                    // check; an unchanged average with local VAD set moves it to 0. At 0, more
                    // than 6 s after ringEndTime and after more than 3 reports, a warning is shown
                    // at most once a minute and ringVolume becomes -1.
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
                        if ((ringVolume==0) &&  (ringEndTime != 0) && (SipSettings.now()-ringEndTime > 6000) && (vadTicks > 3)) {
                            if (((noAudioWarnMs == 0) || (SipSettings.now()-noAudioWarnMs > 60000)) && (isMuted(-2)<=0)  && (isOnHold(-2)<2)) {
                                noAudioWarnMs=SipSettings.now();
                                ringVolume=-1;
                                // An input volume of 0 or less is reported as muted audio,
                                // anything else as a missing input.
                                if (getVolume(0)<=0) engine.showMessage("Muted audio. Check your microphone!",2);
                                else  engine.showMessage("No audio input. Check your device or microphone",2);
                            }
                        }
                    }

                    // Resets the accumulators so each report covers only the time since the
                    // previous one.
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

                    if (!immediate) result="";
                }
            } else {
                result="ERROR: not available";
            }
        }
        catch (Throwable t) {
            engine.log(5, "phone.API_VAD", t);
            result="ERROR: vad stat error";
        }
        return result;
    }
	  
	  /**
	   * Places a call after the block, licence key and trial checks; the trial ends after 20
	   * minutes per trial period, e.g. 60 minutes for 3 periods. It formats the number, waits up
	   * to 1 s for a network, sets the default line, derives the routing for the target, makes
	   * sure the stack exists, prepares video and sends command 0 on the default line.
	   */
	  private boolean makeCall2(int line, String destination, int withVideo) {
		  boolean result=false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_Call_Now " + SipSettings.intToString(line) + "," + destination);
	  		  afterStart();
	  		  engine.lastApiCallTime = SipSettings.now();
	  		  if (engine.isBlocked()) {
	  	          logEvent(1, engine.blockedMessage);
	  	      } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	    	  logEvent(1, "ERROR, enter your key first");
	  	      } else if (SipSettings.restrictionLevel > 2 && SipSettings.now() - engine.startTime > 20 * 60 * 1000L * engine.trialPeriods()) {
	  	          logEvent(0, engine.trialExpiredMessage + " (" + SipSettings.intToString(engine.disconnectReason) + ")");
	  	          if (engine.disconnectReason <= 0) engine.disconnectReason = 4;
	  	      } else {
	  	    	  engine.callCanceled = false;
	  	    	  // An empty destination uses defaultNumber before formatting, and again after it
	  	    	  // in case formatting leaves nothing.
	  	    	  String to = destination.length() > 0 ? destination : defaultNumber;
	  	    	  to = engine.formatNumber(to);
	  	          engine.callStartTime = SipSettings.now();
	  	          setChatMode("Starting call to " + to);

	  	  		if (!engine.isNetworkAvailable()) {
	  	  			engine.checkNetwork(true);
	  	  	  		engine.waitFor(1000L);
	  	  	  		if (!engine.isNetworkAvailable()) logEvent(1, "ERROR,no network connection");
	  	  		}
	  	  		engine.callStatusText = "";
	  	  		engine.callStatusDetail = "";
                // A positive line also becomes the default line for later calls and commands.
                if (line > 0) defaultLine = line;
                if (to.length() <= 0) to = defaultNumber;
	  	  		setDefaultNumber(to);
	  	  		applyCallParams(to);
                restartSipStack();
	  	        // Video is only prepared when supported; otherwise the call is audio-only.
	  	        if (withVideo > 0 && !SipSettings.videoSupported) withVideo = 0;
	            if (withVideo > 0) {
	            	SipSettings.videoActive = true;
	                engine.videoStarted = false;
	                engine.videoRequestTime = SipSettings.now();
	                engine.videoStartTime = 0;
	                engine.videoRequested = true;
	                engine.videoCallTime = SipSettings.now();
	            } else {
	            	engine.videoCallTime = 0;
	            }
                setChatMode("Call");
	            // result turns true once the checks pass, whether or not the call manager exists
	            // to take command 0.
	            if (callManager != null) {
                    engine.videoMode = withVideo;
	                callManager.handleCommand(0, defaultLine, "", "");
	            }
	            hasCallback = false;
                result = true;
	  		  }
	  	    	} catch (Throwable t) {
	  	    		engine.log(1, "API_Call_Now", t);

	  	    	}
	  	    	return result;
	  	    }
	  
	  /**
	   * Adds video to the call on a line in call states 9 to 14, after the same block, key and
	   * trial checks as makeCall2 and only while video is supported and active.
	   */
	  public boolean addVideo(int line, int withVideo) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_AddVideo_Now " + SipSettings.intToString(line));
	  		  afterStart();
	  		  engine.lastApiCallTime = SipSettings.now();
	  		  if (engine.isBlocked()) {
	  			logEvent(1, engine.blockedMessage);
	  	      } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	    	  logEvent(1, "ERROR, enter your key first");
	  	      } else if (SipSettings.restrictionLevel > 2 && SipSettings.now() - engine.startTime > 20 * 60 * 1000L * engine.trialPeriods()) {
				logEvent(0, engine.trialExpiredMessage + " (" + SipSettings.intToString(engine.disconnectReason) + ")");
				if (engine.disconnectReason <= 0) engine.disconnectReason = 201;
	  	      } else {
	  	    	  if (SipSettings.videoSupported) {
	  	    		  if (SipSettings.videoActive) {
	  	    	  		  if (callManager==null) logEvent(2, "WARNING,Not initialized"); else {
	  	    	  			  CallContext call = callManager.findLine(line, false);
	  	    	  			  if (call == null) logEvent(2, "WARNING,No such line found"); else {
	  	    	  				  if (call.state<9 || call.state>=15) logEvent(2, "WARNING,ep line not in call"); else {
	  	        	  	              engine.videoRequested = true;
	                                  engine.videoMode = withVideo;
	  			    	    		  hasCallback = false;
	  	    	  					  call.addVideo();
	  				    	    	  result = true;
	  	    	  				  }
	  	    	  			  }
	  	    		  	  }
	  	    		  }
	  	    	  }
	  	    	}

	    	} catch (Throwable t) {
	    		engine.log(1, "API_Video_Now", t);

	    	}
  		  return result;
	    }
	  
	  /**
	   * Removes video from the call on a line in states 7 to 14; called from onTimer for a
	   * stopVideo request.
	   */
	  private boolean stopVideo2(int line) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_StopVideo_Now " + SipSettings.intToString(line));
              CallContext call = callManager.findLine(line, false);
    			if (call == null) logEvent(3, "WARNING,No such line"); else {
    		  		if (call.state<7 || call.state>=15) logEvent(3, "WARNING,ep line not in call"); else {
    		  			call.removeVideo();
        				result = true;
                    }
    			}

	    	} catch (Throwable t) {
	    		engine.log(1, "API_StopVideo_Now", t);

	    	}
  		  return result;
	    } 
	  
	  /**
	   * Switches the video of the call on a line in states 7 to 14; called from onTimer for a
	   * queued switch.
	   */
	  private boolean switchVideo(int line) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_SwitchVideo_Now " + SipSettings.intToString(line));
              CallContext call = callManager.findLine(line, false);
	  			if (call == null) logEvent(3, "WARNING,No such line"); else {
	  		  		if (call.state<7 || call.state>=15) logEvent(3, "WARNING,ep line not in call"); else {
	  		  			call.switchVideo();
	    				result = true;
	  			    }
	  			}

	    	} catch (Throwable t) {
	    		engine.log(1, "API_SwitchVideo_Now", t);

	    	}
  		  return result;
	    } 
	  
	  /**
	   * Returns the caller ID of a line, "Unknown" when there is no stack, no such call or an
	   * exception, or an error text when the API is not licensed, blocked or lacks its key; par
	   * records progress for the error log.
	   */
	  String getCallerId(int line) {
	      String result;
		  int par = 0;
		  try {
              if (engine!=null) logEvent(5, "EVENT,apicall API_GetCallerID " + SipSettings.intToString(line) +
                      " " + SipSettings.intToString(par));

			  if (engine.licenseLevel<=20) {
	              logEvent(1, "ERROR,api not allowed");
	              result = "ERROR,api not allowed";
	          } else {
	  			  if (engine.isBlocked()) {
	  	              logEvent(1, engine.blockedMessage + " (" + SipSettings.intToString(engine.disconnectReason) + ")");
	  	              result = engine.blockedMessage;
	  			  } else {
	  	  	          if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	  	              logEvent(1, "ERROR, enter your key first");
	  	  	              result = "ERROR, enter your key first";
	  	  	          } else {
	  	  	              // 0 and other non-positive lines mean the default line; -2 is kept as it
	  	  	              // is.
	  	  	              if (line <= 0 && line != -2) {
	  	  	            	  par = 1;
	  	  	            	  line = defaultLine;
	  					   }
	  	                  par = 3;
	  				      if (callManager==null) {
                              result = "Unknown";

	  			   		  } else {
	  	  					CallContext call = callManager.getLine(line);
	  	  	    	    	if (call == null) {
                                result = "Unknown";
                            } else {
                                par = 5;
	  	  	    	        	String phone_url = "";
	  	  	    	        	// A call that arrived through a referral gets a "(by ...)" suffix.
	  	  	    	        	if (call!=null && call.referInfo!=null && call.referInfo.referredBy.length() > 0) phone_url += (" (by "+call.referInfo.referredBy.length()+")");
                                result = call.getCallerId() + phone_url;
                                logEvent(5, "EVENT,callerid for ep " + call.endpointId + " is " + result);
                            }
	  	  					
	  	  	    	        }
	  	  	    	    }
	  			    }

	          }
                } catch (Throwable t) {
	    		engine.log(1, "API_GetCallerID " + SipSettings.intToString(par), t);
                result = "Unknown";
            	}
            return result;
	  }
	  
	/**
	 * Starts (state above 0) or stops the outgoing ringback tone; any previous tone is stopped and
	 * released first, so a start replaces it. The tone's volume is the current volume of the
	 * chosen stream as a percentage of its maximum.
	 */
	private void playRingToneOut(int state) {
		try
		{
			if (engine.ringtoneMode>0)
			{ 
				if (state>0) ringing2 = true; else ringing2 = false;
				logEvent(5,"EVENT, play ringtone out 0");
				
				if (toneGenerator!=null) {
					logEvent(5,"EVENT, try play ringtone out 1");
					try {
						toneGenerator.stopTone();
					} catch (Throwable e) {
					}
					 
					try {
						toneGenerator.release();
					} catch (Throwable err) {
					
					}
					
					toneGenerator=null;
				}
				
				if (state>0) {
					logEvent(4,"EVENT,play ringtone out");

					AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// -99 means: read the volume of the stream the tone is played on
					int streamvolume = AudioManager.STREAM_ALARM;
					int streamtype = AudioManager.STREAM_NOTIFICATION;
					
					// State above 1 plays on the ringback stream chosen by tone profile; otherwise
					// audio stream mode picks the stream, and mode 4 reads the alarm volume and
					// plays on the alarm stream.
					if (state>1) { 
						if (engine.toneProfile==2) { streamtype = engine.altRingbackStream(); streamvolume = -99; } else { streamtype = engine.ringbackStream(); streamvolume = -99; }
					}
					else
						switch (engine.audioStreamMode)
						{
							case 0: streamvolume = -99; streamtype = AudioManager.STREAM_VOICE_CALL; break;
							case 1: streamvolume = -99; streamtype = AudioManager.STREAM_SYSTEM; break;
							case 2: streamtype = AudioManager.STREAM_RING; streamvolume = -99; break;
							case 3: streamtype = AudioManager.STREAM_MUSIC; streamvolume = -99; break;
							case 4: streamtype = AudioManager.STREAM_ALARM; break;
							case 5: streamvolume = -99; break;
							default: streamtype = AudioManager.STREAM_ALARM; streamvolume = -99; break;
						}
					if (streamvolume == -99) streamvolume = streamtype;
					
					int volume = audiomanager.getStreamVolume(streamvolume);
					int maxvolume = audiomanager.getStreamMaxVolume(streamvolume);
					// Volume 5 of a maximum 7 gives 71, the ToneGenerator volume on its 0 to 100
					// scale.
					int perc0 = volume * 100 / maxvolume;
					logEvent(4,"EVENT, play ringtone4 " + SipSettings.intToString(state) + " " + SipSettings.intToString(volume) + " " + SipSettings.intToString(maxvolume) + " " + SipSettings.intToString(perc0));
					
					
						toneGenerator = new ToneGenerator(streamtype, perc0);

					toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);

					logEvent(5,"EVENT, play ringtone out started");
				} else {
					if (toneGenerator!=null) logEvent(5,"EVENT, stop ringtone out");
					else logEvent(5,"EVENT, stop ringtone out nothing to do");
					
					try {
						if (toneGenerator!=null) toneGenerator.stopTone();
					} catch (Throwable e) {
					}
					 
					try {
						if (toneGenerator!=null) toneGenerator.release();
					} catch (Throwable err) {

					}
					
					toneGenerator=null;
					
					logEvent(5,"EVENT, stop ringtone out finished");
				}
					
			}

		} catch (Throwable t) { engine.log(3, "PlayRingToneOut", t); }
	}
	
	/**
	 * Plays (state 1) or stops the incoming ringtone: it stops any media player, ringtone and
	 * vibration first, then, for state 1 and unless a native call runs or the ringer is silent,
	 * vibrates when vibrate mode or the ringer asks for it and plays a looping ringtone on the
	 * chosen stream. location records the step reached for the error logs.
	 */
	private void playRingToneIn(int state)
	{
		int location = 0;
		try
		{
			if (engine.ringtoneMode <= 0) return;

			logEvent(5,"EVENT, try play ringtone in 1");
			
			location = 1;
			if (state>0) ringing2 = true; else ringing2 = false;
			try {
				if (ringtoneManager == null && state > 0) { 
					logEvent(5,"EVENT, try play ringtone in 2");
					location = 2;
					ringtoneManager = new RingtoneManager(context); 
					logEvent(5,"EVENT, try play ringtone in 21");
				}
			} catch (Throwable err) { engine.log(3, "PlayRingToneIn1", err); }
				
			location = 3;
			if (mediaPlayer != null) {
				logEvent(5,"EVENT, try play ringtone in 3");
				try { mediaPlayer.stop(); } catch (Throwable e) {}
				try { mediaPlayer.release(); } catch (Throwable err) {}
				mediaPlayer=null;
			}
				
			location = 4;
			try
			{
				if (ringtone != null) {
					logEvent(5,"EVENT, try play ringtone in 4");
					location = 6;
					try { ringtone.stop(); } catch (Throwable err) { engine.log(3, "PlayRingToneIn2", err); }

					location = 7;
					ringtone = null;

					if (ringtoneManager != null) {
						location = 8;
						ringtoneManager.stopPreviousRingtone();
					}
				}
			} catch (Throwable err) { engine.log(3, "PlayRingToneIn3 (" + SipSettings.intToString(location) + ")", err); }

			AudioManager audiomanager = null;  
			
			location = 10;
			try {
				if (vibrator!=null) { 
					logEvent(5,"EVENT, try play ringtone in 5");
					location = 11;
					vibrator.cancel();
					vibrator=null; 
				}
			} catch (Throwable err) { engine.log(3, "PlayRingToneIn4", err); }	
			
			logEvent(5,"EVENT, try play ringtone in 44 (" + SipSettings.intToString(state) + ")");
			location = 12;
			// Only state 1 starts a ringtone; other positive states only stop what was playing.
			if (state == 1) // start
			{
				location = 13;
				logEvent(4,"EVENT,play ringtone inX " + engine.customRingtone);
				if (engine.isNativeCallActive()) 
					{
					logEvent(4,"EVENT,ringtone skipped on phone native call");
				} else 
				{
					audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					location = 14;
					int state2 = audiomanager.getRingerMode();	 
					location = 15;
					int vibratesetting = audiomanager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
					location = 16;
					if (state2 == AudioManager.RINGER_MODE_SILENT)//if it is silent, don't ring or vibrate
					{
						logEvent(4,"EVENT,ringtone skipped on phone silent");
					} else {
						// Vibrate mode 2 always vibrates, mode 1 never; other modes follow the
						// ringer: vibrate mode, or normal mode with vibration on for the ringer.
						if (engine.vibrateMode == 2 || (engine.vibrateMode != 1 && (  state2 == AudioManager.RINGER_MODE_VIBRATE || (state2 == AudioManager.RINGER_MODE_NORMAL && vibratesetting == AudioManager.VIBRATE_SETTING_ON) )) ) {
							try {
								logEvent(4,"EVENT,play ringtone with wibrate");
								
								// Off and on times in milliseconds: wait 0, vibrate 100, pause
								// 250, vibrate 1000, pause 250, vibrate 500; repeat index 1 loops
								// from the 100 ms vibration.
								long[] pattern = { 
									    0,
									    100,
									    250,
									    1000,
									    250,
									    500,
									    };
								
								vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
								vibrator.vibrate(pattern, 1); 
								
							} catch (Throwable err) {
								location = 17;
								engine.log(3, "PlayRingToneIn7", err);
							}
						}
	    				
						location = 18;
						try {
							int streamtype = AudioManager.STREAM_RING;
							
							switch (engine.audioStreamMode)
							{
								case 0: streamtype = AudioManager.STREAM_VOICE_CALL; break;
								case 1: streamtype = AudioManager.STREAM_SYSTEM; break;
								case 2: streamtype = AudioManager.STREAM_RING; break;
								case 3: streamtype = AudioManager.STREAM_MUSIC; break;
								case 4: streamtype = AudioManager.STREAM_ALARM; break;
								case 5: streamtype = AudioManager.STREAM_NOTIFICATION; break;
							}
							
							// A stream volume of 0 plays no sound, though vibration may already be
							// running.
							if (audiomanager.getStreamVolume(streamtype) > 0) 
							{
			    				Uri alteruri=null;
			    				{
		    						location = 102;
									try {
										String sr = engine.customRingtone;
										if (sr.length() > 0) {
											try {
												alteruri = Uri.parse(sr);
											} catch (Throwable err) {
												engine.log(3, "Cannot get uri from ring string (" + sr + ")", err);
											}
										} else 
										{
											logEvent(5,"EVENT, no custom ringtone is set");
										}
										
										// Without a usable custom ringtone the default ringtone
										// URI is used, then the alarm and the notification URI.
										if (alteruri==null) {
											if (engine.customRingtone.length() > 0) logEvent(5, "WARNING,user ringtone not loaded " + engine.customRingtone);
		    							location = 102;
		  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		    							location = 103;

					    	    		if (alteruri == null) {
			    							location = 104;
			  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			    							location = 105;
					    	    			if (alteruri == null) {
				    							location = 106;
				  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					    	    			} 
					    	    		} 
										}
										
				    					if (alteruri != null) 
				    					{
			    			    			if (engine.customRingtone.length() > 0) logEvent(5, "EVENT,playing user ringtone " + engine.customRingtone);
					    	    			location = 107;
					    	    			mediaPlayer=new MediaPlayer();
					    	    			if (mediaPlayer!=null) {
						    	    			location = 108;
							    	    		// When the chosen URI cannot be set, the default
							    	    		// ringtone URI is tried; a failure there is caught
							    	    		// below and ends in the Ringtone fallback.
							    	    		try {
												    mediaPlayer.setDataSource(context, alteruri);
											    } catch (Throwable err) {
											    	engine.log(4, "PlayRingToneIn91 (" + SipSettings.intToString(location) + ")", err);
							    	    			location = 1081;
											    	Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
							    	    			location = 1082;
											    	mediaPlayer.setDataSource(context, defaultUri);
											    }
							    	    		location = 109;
												mediaPlayer.setAudioStreamType(streamtype); 	// It is important that setAudioStreamType() is called before prepare(). 
												location = 110;
												mediaPlayer.setLooping(true);
												location = 111;
									    		mediaPlayer.prepare();
											    location = 112;
												mediaPlayer.start();       	 
					    	    			} else {
					    	    				alteruri = null;
					    	    		    	logEvent(5, "WARNING,cannot start ringtone media player " + engine.customRingtone);
					    	    			}
				    					} else {
				    		    			logEvent(5, "WARNING,not playing ringtone " + engine.customRingtone);
				    					}
									} catch (Throwable err) {
								    	engine.log(3, "PlayRingToneIn9 (" + SipSettings.intToString(location) + ")", err);
									    alteruri=null;
									}
						
		    		    			
		    		    			// alteruri is null only when the media player path failed, so
		    		    			// the Ringtone API is tried as a fallback.
		    		    			if (alteruri==null){
		    		    				location = 121;
		    		    				logEvent(4, "EVENT, failback to ringtone mode");
		    		    				
		    		    				if (ringtone==null) {
			    							location = 123;
			  					  			try {
			  					  				ringtone = RingtoneManager.getRingtone(context,Settings.System.DEFAULT_RINGTONE_URI);
			  					  			} catch (Throwable err) { engine.log(3, "PlayRingToneIn8", err); }
			    	    		    	}
		    		    				

		  					  			// Without the system default ringtone the fallback tries
		  					  			// the alarm, notification and ringtone URIs in that order.
		  					  			if (ringtone==null) {
			  					  			location = 124;
			  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
			  					  					.TYPE_ALARM);
			  					  			if (alteruri==null) {
				  					  			location = 126;
				  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
				  					  					.TYPE_NOTIFICATION);
				  					  			if (alteruri==null) {
					  					  			location = 127;
					  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
					  					  					.TYPE_RINGTONE);
					  					  		}
			  					  			}
		  					  			
			  					  			location = 128;
			  					  			if (alteruri==null) {
			  					  				logEvent(4, "WARNING, failback to ringtone mode failed on no alteruri");
			  					  			} else {
			  					  				ringtone = RingtoneManager.getRingtone(context, alteruri);
			  					  			}
		  					  			}
	
			  					  		if (ringtone==null) {
		  					  				logEvent(4, "WARNING, failback to ringtone mode failed on no oRingtone");
		  					  			} else {
												location = 201;
												ringtone.setStreamType(streamtype); 
												location = 130;
												ringtone.play();
												location = 131;
												logEvent(5,"EVENT, play ringtone in started");
									}
		    		    			}
		    		    			
			    				}
							} else logEvent(5,"EVENT, ringtone stream volume is zero");
						} catch (Throwable err) { engine.log(3, "PlayRingToneIn (" + SipSettings.intToString(location) + ")", err); }
					}
				}
			} else logEvent(5,"EVENT, try play ringtone nothing to do");
		} catch (Throwable t) { engine.log(3, "PlayRingToneIn (" + SipSettings.intToString(location) + ")", t); }
	}
	
	 /**
	  * Dispatches a ring request: 0 or less stops both tones, 1 plays the incoming ringtone, above
	  * 1 the outgoing ringback; line only appears in the log.
	  */
	 private void setRingState(int state, int line) {
	     if (state > 0) ringing2 = true; else ringing2 = false;

	     if (state <= 0) logEvent(5, "EVENT, stop ringtone from " + SipSettings.intToString(line));
	     else if (state == 1) logEvent(5, "EVENT, start ringtone in from " + SipSettings.intToString(line));
	     else logEvent(5, "EVENT, start ringtone out from " + SipSettings.intToString(line));

	     if (state <= 0) {
	     	playRingToneOut(0);
	     	playRingToneIn(0);
	     } else
	     if (state == 1) playRingToneIn(state);
           else playRingToneOut(state);
	 }

     /**
      * Stops the phone: marks the engine as shutting down, gives calls 400 ms when lines exist (or
      * the list is null), raises the stage to 7 so runMainLoop leaves its loop, stores timeout in
      * alertCount, stops ringing and stops the engine's services.
      */
     private void shutdown(int timeout) {
         try {
             if (engine!=null) engine.shuttingDown = true;
             if (callManager != null && (callManager.lines == null || callManager.lines.size() > 0)) try {
                 SipSettings.sleep(400L);
             } catch (Throwable t) {}
             if (afterStartStage < 7) afterStartStage = 7;
             alertCount = timeout;
             try {
                 if (engine != null) {
                     logEvent(5, "EVENT,apicall API_Stop");
                     stopApi(4);
                     engine.setRunning(false);
                     engine.stopServices(false, false);
                     engine.destroy(false, "stackdestroy000");
                 }
             } catch (Throwable tt) {}

             if (apiThread != null) apiThread = null;
         } catch (Throwable t) {}
     }
	  
	/**
	 * Records a numbered step and its time, read back through lastStateCode and lastStateTime.
	 */
	private void setStateTime(int state) {
	    lastStateCode = state;
	    lastStateTime = SipSettings.now();
	}

	  
	  /**
	   * Marks the version as queried in the engine; it expects the engine to exist.
	   */
	  public final String getVersion() {
		  logEvent(5, "EVENT,apicall API_GetVersion");
		  engine.versionQueried = true;
		  return engine.version;
	  }
	  
	  public final String getContactSpeedDial(String speeddialCode) {
		  try
		  {
	    	  ContactEntry c = engine.findContact(speeddialCode);
	    	  if (c!=null) return c.speedDial;
		  } catch (Throwable t){
			  engine.log(3, "API_GetContactSpeedDial", t);
		  }
		  return "";
	  }
	  
	  public final void hangupAll() {
		  try
		  {
	    	  // Command 18 on line -2, the all-lines value also used by hangup, hold and isOnHold.
	    	  if (callManager != null) callManager.handleCommand(18, -2, "", "");
		  } catch (Throwable t){}
	  }

    /**
     * Adds a contact parsed from data; nothing is added when the list is absent or parsing fails.
     * The change time lets expireContactCache flush the list 35 s later.
     */
    public boolean addContact(String data) {
        boolean ok = false;
        try {
            ContactEntry c = null;
            if (engine.contacts != null) {
                c = new ContactEntry();
                if (c.parse(data)) {
                    engine.contacts.add(c);
                    ok = true;
                    SipSettings.contactsChangedAt = SipSettings.now();
                }
            }

        } catch (Throwable e) {
            engine.log(3, "API_AddContact", e);
        }
        return ok;
    }

    /**
     * Unregisters the account: it stops the registrations, asks the call manager to unregister
     * (command 16), requests a ring stop, waits up to the unregister timeout for it to finish,
     * clears the proxy fields when no callId is set and finally hangs up all calls (command 18).
     * It returns true without doing anything while registering is off or during the hold window.
     */
    public boolean unregister() {
        try {
            logEvent(5, "EVENT,apicall API_Unregister");

            {
                try {
                    if (engine != null) {
                        // skip while registering is off or inside the 10 minute hold window
                        if (!engine.registerEnabled || ((engine.registerHoldUntil != 0L) && (SipSettings.now() < engine.registerHoldUntil) && SipSettings.now() > (engine.registerHoldUntil - 600000L))) {
                            return true;
                        }
                        engine.unregisterRequested = true;
                        logEvent(3, "EVENT,Applet unregister");
                    }
                    expireContactCache();
                    if (engine != null) engine.stopRegistrations();
                    if (callManager != null) {
                        callManager.unregisterDone = false;
                        callManager.postCommand(16, line, "", "");
                    }
                } catch (Throwable e1) {
                    engine.log(1, "API_Unregister1", e1);
                }
                try {
                    engine.ringStopRequested = true;
                    // 351 is kept as the ring stop reason only when no reason is set yet.
                    if (engine.ringStopReason <= 0) engine.ringStopReason = 351;
                } catch (Throwable e3) {
                    engine.log(1, "API_Unregister2", e3);
                }
                try {
                    if ((callManager != null) && engine.registerEnabled && engine.waitUnregister && (engine.unregisterTimeout > 0)) {
                        int j = 0;
                        // The wait runs timeout/100 rounds of 105 ms, e.g. a 2000 ms timeout gives
                        // 20 rounds, about 2.1 s, ending early once the call manager reports
                        // unregisterDone.
                        while ((j < engine.unregisterTimeout / 100) && !callManager.unregisterDone) {
                            engine.sleep(105L);
                            ++j;
                        }
                    }
                } catch (Throwable e2) {
                    engine.log(1, "API_Unregister3", e2);
                }
                if (callId.length() <= 0) {
                    authNonce = "";
                    accountId = "";
                    authNc = 0;

                    proxy = "";
                    authRealm = "";
                    proxyPort2 = 0;
                }
                int i = 10;
                try {
                    if (callManager != null && engine.unregisterTimeout > 0) {
                        i = 11;
                        callManager.postCommand(18, line, "", "");
                    }
                } catch (Throwable e4) {
                    engine.log(1, "API_Unregister (" + SipSettings.intToString(i) + ")", e4);
                }
            }

            logEvent(5, "EVENT,unregister event finished");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Removes the first contact whose name matches exactly and marks the list changed; returns
     * false when there is none or no list.
     */
    public boolean deleteContact(String name) {
        try {
            if (engine.contacts == null) return false;
            Iterator it = engine.contacts.iterator();
            while (it.hasNext()) {
                ContactEntry ce = (ContactEntry) it.next();
                if (ce != null) {
                    if (ce.name.equals(name)) {
                        it.remove();
                        SipSettings.contactsChangedAt = SipSettings.now();
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            engine.log(3, "API_DelContact", e);
        }
        return false;
    }

    public String getContact(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.serialize();
        } catch (Throwable e) {
            engine.log(3, "API_GetContact", e);
        }
        return "";
    }

    /**
     * Exits according to exitMode: a negative mode becomes 2, a positive one shuts the phone down,
     * modes below 3 return after that and modes 5 and above end the process.
     */
    public void exit() {
        try {
            if (engine != null) {
                logEvent(5, "EVENT,apicall API_Exit");
                logEvent(3, "EVENT,Applet exit");
            }
            if (engine != null)
                engine.exiting = true;
            if (engine != null && engine.exitMode < 0)
                engine.exitMode = 2;
            if (engine == null || engine.exitMode > 0) {
                String words1 = "";
                int qui = 2;
                if (engine != null) {
                    qui = engine.exitMode;
                    words1 = engine.exitMessage;
                }
                try {
                    shutdown(0);
                    if (qui < 3) return;
                } catch (Throwable t) {
                }
                if (qui > 2 && qui != 5 && !SipSettings.keepProcessAlive && engine != null) {
                    boolean standalone = SipSettings.standaloneMode;
                }
                if (qui >= 5) System.exit(0);
            }
        } catch (Throwable throwable) {
        }
    }

    public int getLine() {
        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_GetLine");
            // Returns the line field when it is positive; defaultLine, which most API methods use,
            // is not read here.
            if (line > 0) return line;
        } catch (Throwable e) {
            engine.log(1, "API_GetLine", e);
        }
        return -1;

    }

    /**
     * Same lookup as getContactPresenceStr, but "Unknown" instead of an empty string when the
     * contact is missing.
     */
    public String getContactPresence(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.presence;
        } catch (Throwable e) {
            engine.log(3, "API_GetContactPresence", e);
        }
        return "Unknown";
    }

    public String getContactPresenceStr(String name) {
        try {
            ContactEntry ce = engine.findContact(name);
            if (ce != null) return ce.presence;
        } catch (Throwable e) {
            engine.log(3, "API_GetContactPresenceStr", e);
        }
        return "";
    }

    /**
     * True only when video mode is 3 to 6, video is active, the current call has video and the
     * video state is 4 to 6; the current call is cached in engine.activeVideoCall on first use.
     */
    public boolean isVideoDisplayAccepted() {
        boolean vdisplay = false;
        try {
            if (engine != null && callManager != null) {
                if ((SipSettings.videoMode > 2 && SipSettings.videoMode < 7)) {
                    if (engine.activeVideoCall == null) {
                        engine.activeVideoCall = callManager.currentCall();
                        if (engine.activeVideoCall == null) return vdisplay;
                    }
                    if (SipSettings.videoActive && engine.activeVideoCall.hasVideo() && (engine.videoState > 3 && engine.videoState < 7)) vdisplay = true;
                }

            }
        } catch (Throwable e) {
            engine.log(4, "API_VideoDisplayAccept", e);
        }
        return vdisplay;
    }

    /**
     * Starts from the codec type (above 1 gives H264, else H263) and uses the current call's
     * payload name instead when it has one.
     */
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
                        String codec = engine.codecName(ep.videoPayload());
                        if (codec.length() > 0) code = codec;
                        logEvent(5, "EVENT,apicall API_VideoGetCodec ret " + code);
                    }
                }
            }
        } catch (Throwable e) {
            engine.log(1, "API_VideoGetCodec", e);
        }
        return code;
    }

    /**
     * Replaces the contact list with the parsed lines of data; each CR and each LF ends a segment,
     * so a CRLF pair also passes an empty segment to parse. The list is cleared only at the first
     * line that parses, so data with no valid line leaves the old list untouched.
     */
    public boolean saveContacts(String data) {

        try {
            if (engine.contacts != null && engine.contactsEnabled > 0) {
                // The appended line break makes sure the last line is parsed too.
                String str2 = data + "\r\n";
                StringBuilder sb = new StringBuilder();
                int i = 0;
                int j = 0;
                while (j < str2.length()) {
                    if ((str2.charAt(j) == '\r') || (str2.charAt(j) == '\n')) {
                        ContactEntry c = new ContactEntry();
                        if (c.parse(sb.toString())) {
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
                    SipSettings.contactsChangedAt = SipSettings.now();
                    return true;
                }
            }
        } catch (Throwable e) {
            engine.log(3, "SaveContacts", e);
        }
        return false;
    }

    /**
     * Payload 126 is returned without an engine; otherwise the configured H264 or H263 payload, or
     * the current call's video payload when it is positive.
     */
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
                        if (pt > 0) payload = pt;
                        logEvent(5, "EVENT,apicall API_VideoGetPayload ret " + payload);
                    }
                }
            }
        } catch (Throwable e) {
            engine.log(1, "API_VideoGetPayload", e);
        }
        return payload;
    }

    /**
     * Starts a conference: with no call and a number, the number is simply called; with no call,
     * or a single call and no number, it warns and fails. Otherwise the number, if any, is called
     * as the conference target and command 19 joins the calls.
     */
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
                // This first call is placed without a conference command.
                if (i <= 0 && num.length() > 0) {
                    logEvent(2, "WARNING,No call in progress on conf request. Init as first call");
                    return makeCall2(-1, num, -1);
                }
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
                // Command 19 is sent only when the extra call started, or when no number was
                // given.
                if (start) callManager.postCommand(19, line, "", "");

                updateCallState();
                ok = true;
            }

        } catch (Throwable e) {
            engine.log(1, "API_Conf", e);
        }
        return ok;
    }

    /**
     * Returns "MPEG" when the remote user agent of the current call contains either of the two
     * markers checked, "3GP" otherwise or without a call.
     */
    public String getVideoContainer() {
        String container = "3GP";
        try {
            if (engine != null && callManager != null) {
                CallContext ep = callManager.currentCall();
                if (ep == null) {
                    logEvent(5, "WARNING,apicall API_VideoGetCointainer no ep ret " + container);
                } else {
                    if (ep.remote.userAgent.toLowerCase().indexOf("webphone") >= 0 || ep.remote.userAgent.toLowerCase().indexOf("websipphone") >= 0)
                        container = "MPEG";
                    else
                        container = "3GP";
                    logEvent(5, "EVENT,apicall API_VideoGetCointainer ret " + container);
                }
            }
        } catch (Throwable e) {
            engine.log(1, "API_VideoGetCointainer", e);
        }
        return container;
    }

    /**
     * Checks server, user, password, block and key, then sets the status and starts the stack; the
     * checks only log, so the method returns true unless an exception escapes them, and it always
     * marks chat as used.
     */
    public boolean chat(String receiver) {
        boolean ok = true;

        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_ChatX " + receiver);

            try {
                if (serverAddress.length() < 2 && SipSettings.forcedAddress.length() <= 0) {
                    logEvent(1, "ERROR,no server selected (5)");
                } else {
                    if (username.trim().length() <= 0 && authName2.trim().length() <= 0 && SipSettings.forcedUser.length() <= 0) {
                        logEvent(1, "ERROR,invalid username");
                    } else {
                        if (password.trim().length() <= 0 && SipSettings.forcedUser.length() <= 0 && engine.storedPassword.length() <= 0) {
                            logEvent(1, "ERROR,invalid password");
                        } else {
                            if (engine.isBlocked()) {
                                logEvent(1, engine.blockedMessage + " (" + SipSettings.intToString(engine.blockedReason) + ")");
                            } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
                                logEvent(1, "ERROR, enter your key first");
                            } else {
                                setChatMode("Chat");
                                resolveAndStart();
                                setChatMode("Chat");
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                engine.log(1, "phone.chat", t);
            }

            engine.chatUsed = true;
        } catch (Throwable e) {
            engine.log(1, "API_Chat", e);
            ok = false;
        }
        return ok;
    }

    /**
     * Creates the local RTSP video server on first use (mode 4, default port 63100) and returns an
     * rtsp address on the loopback host with the port listen returned, the stream index and a 3gp
     * or mp4 extension from getVideoContainer; the address is empty when the port is not positive.
     */
    public String getVideoPlaybackAddress() {
        String addr = "";
        if (engine.videoServer == null) {
            try {
                logEvent(5, "EVENT, create new rtsp video server from get addr");
                engine.videoServer = new TcpServer(engine, null);
                engine.videoServer.mode = 4;
                if (engine.videoServerPort <= 0) engine.videoServerPort = 63100;
                engine.videoServerPort = engine.videoServer.listen(engine.videoServerPort);
            } catch (Throwable e) {
                engine.log(4, "API_GetVideoRTPAddrForPlayback1", e);
                return addr;
            }

        }
        if (engine.videoServerPort <= 0)
            addr = "";
        else {
            String container1 = getVideoContainer();
            addr = "rtsp://127.0.0.1:" + SipSettings.intToString(engine.videoServerPort) + "/mizudroid" + SipSettings.intToString(SipSettings.videoStreamIndex) + "." + (container1.equals("3GP") ? "3gp" : "mp4");
            logEvent(5, "EVENT,apicall API_GetVideoRTPAddrForPlayback ret " + addr);
        }

        return addr;
    }

    /**
     * Plays an audio file on the music stream once; it stops and releases the shared mediaPlayer
     * first, which also ends a ringtone playing through it.
     */
    public boolean playFile(String file) {
        boolean ok = false;
        int state = 1;
        try {

            if (file != null && file.length() > 0) {
                logEvent(5, "EVENT,play file " + file);
                if (mediaPlayer != null) {
                    state = 2;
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
            engine.log(3, "API_PlayFile (" + SipSettings.intToString(state) + ")", t);
        }

        return ok;
    }

    public String getChatStatus() {
        return engine == null ? "" : engine.chatStatus;
    }

    /**
     * Sends a status event "STATUS,-1,<text>" only when the text changes; translation is applied
     * at translation level below 2.
     */
    public void setChatMode(String mode) {
        try {
            if (mode.length() > 0 && !chatMode.equals(mode)) {
                chatMode = mode;

                String stat = mode;
                if (engine.translationLevel < 2)
                    stat = engine.translate(mode);

                engine.sendEvent("STATUS,-1," + stat);
            }

        } catch (Throwable t) {
        }
    }

    /**
     * Ignores the current call with command 25 on line -1 and requests a ring stop with reason 355
     * when none is set.
     */
    public boolean ignoreCall() {
        boolean ok = false;
        try {
            if (callManager == null)
                logEvent(2, "ERROR,Not initialized");
            else if (!callManager.hasCall())
                logEvent(1, "ERROR,No call in progress 6");
            else {
                callManager.ignoring = true;
                if (callManager != null) callManager.postCommand(25, -1, "", "");

                engine.ringStopRequested = true;
                if (engine.ringStopReason <= 0) engine.ringStopReason = 355;
                logEvent(1, "EVENT,Ignore");

                ok = true;
            }
            return ok;
        } catch (Throwable e) {
            engine.log(1, "API_Ignore", e);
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

    /**
     * Starts a background check of the user list when user checks are on; true means the request
     * was sent.
     */
    public boolean numExists() {
        boolean rc = false;
        try {
            if (engine == null || SipSettings.userCheckLevel <= 0) return rc;
            logEvent(5, "EVENT,apicall API_NumExists");
            if (engine.userList.length() <= 0)
                logEvent(5, "WARNING, no userlist on API_NumExists");
            else {
                new SipAsyncTask(engine, 5, "apientry=verifyuser&userlist=" + engine.userList, "");
                rc = true;
            }

        } catch (Throwable e) {
            engine.log(1, "API_NumExists", e);
        }
        return rc;
    }

    public String getNumberList() {
        return engine == null ? "" : SipSettings.userCheckLevel <= 0 ? "" : engine.numberList;
    }

    public String getContacts() {
        // Returns an empty string when the contact list is absent or disabled, or when
        // serialising fails.
        String res = "";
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
            engine.log(3, "API_GetContacts", e);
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
            engine.log(1, "API_AudioDevice", e);
            rc = false;
        }
        return rc;
    }

    public boolean showLog() {
        boolean ok = true;
        try {
            if (engine != null) logEvent(5, "EVENT,apicall API_ShowLog");
            // the app's log screen; the config loader's call at init, before the stack runs, opens none
            if (callManager != null) context.startActivity(new android.content.Intent(context, com.dravetor.GUI.LogViewer.class).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            engine.log(1, "API_ShowLog", e);
            ok = false;
        }
        return ok;
    }

    /**
     * Returns and clears the engine's pending events, or an error text when the engine is missing,
     * the API is not licensed, blocked or lacks its key; the first poll with a negative poll mode
     * switches it to 2 and reports "turn on apipoll" when nothing is pending.
     */
    public String poll() {
        String resp;
        try {
            if (engine == null)
                resp = "ERROR, notinitialised";
            else if (engine.licenseLevel <= 20) {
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

                    resp = engine.pendingEvents;
                    if (resp.length() > 0)
                        engine.pendingEvents = "";

                    if (engine.pollMode < 0) {
                        engine.pollMode = 2;
                        if (resp.length() <= 0) resp = "LOG,EVENT,turn on apipoll";
                    }

                    if (engine.logLevel >= 9)
                        logEvent(9, "EVENT,API_Poll ret: " + resp);
                }
            }
        } catch (Throwable e) {
            engine.log(1, "API_Poll ", e);
            resp = "ERROR, error on poll";
        }
        return resp;
    }

    public boolean isActive() {
        // waitForReady raises the stage to 7, which ends the main loop, then waits up to 3 s for
        // teardown.
        return waitForReady();
    }

    public void extendDeadline() {
        // Moves the engine's deadline 7 s into the future.
        engine.deadline = SipSettings.now() + 7000L;
    }

    /**
     * Release mode 2 stops the video captures, 3 closes the renderers, and modes above 3 do both;
     * null slots are skipped.
     */
    public void releaseVideo() {
        try {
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

    /**
     * Stops ringing and keeps it muted for 6 s; 254 is set as the stop reason only when none is
     * set.
     */
    public boolean stopRing() {
        if (engine != null) {
            logEvent(5, "EVENT,API_StopRing");

            engine.ringState = 0;
            engine.ringStopRequested = true;

            if (engine.ringStopReason <= 0) engine.ringStopReason = 254;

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

	public final String getStatus(boolean extended)
	{
		if (engine!=null)
			return engine.getStatusText(extended);
		else
			return "No initialized / sip stack not started";
	}
	
	
	/**
	 * Levels 1 and lower are logged whenever an engine exists, others only up to the engine's log
	 * level; e.g. at log level 3, level 1 is logged plain, level 3 with the " [wpmain]" tag and
	 * level 5 not at all. Without an engine nothing is logged.
	 */
	final void logEvent(int verboseLevel, String msg) {
		if (engine != null &&
				( (verboseLevel<=1) || (verboseLevel <= engine.logLevel))) {
			if (verboseLevel<2 && engine.logLevel<=5) {
				engine.log(verboseLevel,  msg);
			} else {
				engine.log(verboseLevel,  msg+ " [wpmain]");
			}
		}
	}
	
	/**
	 * A null or blank value is ignored, so the current server stays.
	 */
	final void setServer(String username)
	{
		if(username!=null && username.trim().length()>0)
			serverAddress = username; 
	}
	

	public final boolean setLine(int line)
	{
		boolean ret = true;
		try {
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_SetLine "+SipSettings.str(line));
			if(line<=0)
				line = 1;

			defaultLine = line;
			
			engine.apiUsed = true;
			
			//recalculate all call state
			updateCallState();
		} catch (Throwable t) {
			engine.log(1, "API_SetLine", t);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Queues a video start for onTimer, which calls addVideo with action as the line and index as
	 * the video flag; needs licence level 40 and video support.
	 */
	public final boolean enableVideo(int action,int index)
	{
		logEvent(5, "EVENT,apicall API_Video " + SipSettings.str(action));

		if (engine.licenseLevel < 40) {
			logEvent(1, "ERROR,api not allowed");
			return false;
		}
		
		if(!SipSettings.videoSupported){
			logEvent(1, "WARNING, video is not enabled1");
			return false;
		}
		
		SipSettings.videoRequested = true;
		engine.videoStopped = false;
		engine.videoStartTime = SipSettings.now();
		engine.videoEndTime = 0;
		engine.videoActive = true;
			
		engine.apiUsed = true;

		engine.lastApiCallTime = SipSettings.now();
			
		callIndex = index;
			
		natState = action;
		return true;
	}

	/**
	 * Sets the recording mode: action 0 with mixing type above 1 needs an active call and flags
	 * the calls for refresh, action 4 restores the last mode (3 when none was used), other actions
	 * become the mode. The path is stored when the action is positive or a path is given.
	 */
	public final boolean startVoiceRecord(int action,int mixingtype,String filepath)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_VoiceRecord");

			//convert from client charset to modem charset
			filepath = engine.toModemCharset(filepath);
			
			if (action>0 || filepath.length()>0) {
				engine.recordPath = filepath;
			}
			
			muted2=false;

			boolean ok;
			if(action==0 && mixingtype>1){
				if(callManager!=null && callManager.activeCall!=null) {
					muted2 = true;
					if(mixingtype>0 && !callManager.isCallInProgress()){
						logEvent(4, "EVENT,api_voicerec on no call in progress");
						engine.recordMode=0;
						ok = false;
					} else
						ok = true;
				} else
					return false;
			}
			else if(action==4) {
				if (engine.lastRecordMode <= 0) {
					engine.lastRecordMode = engine.recordMode;
				}
				if (engine.lastRecordMode <= 0) { // fall back to the default mode
					engine.lastRecordMode = 3;
				}
				engine.recordMode = engine.lastRecordMode;
				ok = true;
			}
			else {
				engine.recordMode = action;
				ok = true;
			}
			
			
			if(ok)
				logEvent(4, "EVENT,api_voicerec succeed "+ SipSettings.str(action));
			else
				logEvent(4, "EVENT,api_voicerec failed");
			
			ret = ok;
		}catch(Throwable t){
			engine.log(1, "API_VoiceRecord", t);
		}
		
		return ret;
	}


	/**
	 * Queues a call for onTimer; callIndex above 0 asks for video and needs licence level 40, and
	 * an empty destination falls back to the default number.
	 */
	public final boolean makeCall(int line, String destination, int callIndex)
	{
		logEvent(5, "EVENT,apicall API_CallEx "+ SipSettings.str(line)+","+destination+","+ SipSettings.str(callIndex));

		if(engine==null) return false;
		
		if(engine.licenseLevel<=20){
			logEvent(1, "ERROR,api not allowed");
			return false;
		}
		
		if(callIndex>0 && (engine.licenseLevel<40)){
			logEvent(1, "ERROR,video call not allowed with this license");
			return false;
		}
		
		engine.apiUsed = true;
		
		engine.hangupRequested = false;
		engine.callRequestTime = SipSettings.now();
		engine.lastApiCallTime = SipSettings.now();

		if(destination.length()<=0)
			destination = defaultNumber;

		destination = engine.toModemCharset(destination); 


		this.callIndex = callIndex;
		this.callLine = line;
		callDestination = destination;

		return true;
	}
	
	/**
	 * Sends a chat message with command 1; without a stack it is dropped but still returns true.
	 */
	public final boolean sendChat(int line, String destination, String message)
	{
		boolean ret = false;
		try {
			if(engine!=null)
				logEvent(5,  "EVENT,apicall API_SendChat "+SipSettings.str(line));

			if(line<=0 && line!=-2)
				line = defaultLine;

			engine.apiUsed = true;
			
			engine.registerFeature(false, 27); // chat feature

			destination = engine.toModemCharset(destination);
			message = engine.toModemCharset(message);

			if (callManager != null){
				callManager.sendCommand(1,line, destination, message);
			}

			logEvent(1, "EVENT,Chat");

			ret = true;
		} catch (Throwable t) {
			engine.log(1, "API_SendChat", t);
		}
		return ret;
	}
	
	/**
	 * Mutes or unmutes: line -2 uses command 13 for all lines, other lines command 7, both with
	 * "1" or "0" as the state.
	 */
	public final boolean setMute(int line, boolean on)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_Mute "+ SipSettings.str(line));
			
			if(callManager==null){
				logEvent(2, "ERROR,Not initialized");
				return false;
			}

			if(!callManager.isCallInProgress()){
				logEvent(1, "ERROR,No call in progress");
				return false;
			}

			if(line<=0 && line!=-2)
				line = defaultLine;

			callManager.muted = on;

			if(callManager.muted){
				callManager.muteState = "1";
			}else{
				callManager.muteState = "0";
			}

			if(line==-2) {
				if (callManager != null){
					callManager.sendCommand(13, line, "",callManager.muteState);
				}
			}
			else {
				if (callManager != null){
					callManager.sendCommand(7,line, "",callManager.muteState);
				}			
			}

			if(on==true){
				engine.featureUsed=true;
				if(engine.featureId<=0)
					engine.featureId=359;
			}


			logEvent(1, "EVENT,Mute");

			ret = true;
		}catch(Throwable t){
			engine.log(1, "API_Mute", t);
		}
		return ret;
	}
	

	
	/**
	 * Same as setMute, with the source number passed to the command as text.
	 */
	public final boolean setMuteEx(int line, boolean on, int src)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_Mute Ex "+ SipSettings.str(line)+" "+ SipSettings.str(src));
			
			if(callManager==null){
				logEvent(2, "ERROR,Not initialized");
				return false;
			}

			if(!callManager.isCallInProgress()){
				logEvent(1, "ERROR,No call in progress");
				return false;
			}

			if(line<=0 && line!=-2)
				line = defaultLine;

			callManager.muted = on;

			if(callManager.muted){
				callManager.muteState = "1";
			}else{
				callManager.muteState = "0";
			}

			String hdr = SipSettings.str(src);

			if(line==-2) {
				callManager.sendCommand(13, line, hdr, callManager.muteState);
			}
			else {
				callManager.sendCommand(7,line, hdr, callManager.muteState);		
			}

			if(on==true){
				engine.featureUsed=true;
				if(engine.featureId<=0)
					engine.featureId=360;
			}


			logEvent(1, "EVENT,Mute");

			ret = true;
		}catch(Throwable t){
			engine.log(1, "API_MuteEx", t);
		}
		return ret;
	}

	/**
	 * Applies credentials at once: the first argument goes to setServer, the second to username, a
	 * non-empty realm to engine.realm (clearing password), and authproxy to engine.authProxy. Old
	 * endpoints are removed when the server, user or realm changed, and the proxy fields are
	 * cleared when no callId is set.
	 */
	public final boolean setCredentialsMd5(String username,String passwordmd5,String realm,String authproxy)
	{
		boolean ret = false;
		
		try{
			logEvent(5, "EVENT,apicall API_SetCredentialsMD5 " + username+",*****,"+realm+","+authproxy);

			if(engine.licenseLevel<=20){
				logEvent(1, "ERROR,api not allowed");
				return false;
			}
			
			engine.credentialsSetTime = SipSettings.now();
			
			engine.apiUsed = true;
			
			afterStart();
			
			//convert from client charset to modem charset
			username = engine.toModemCharset(username);
			
			try {
				String srv = serverAddress;
				
				logEvent(4, "EVENT,Remove old endpoints");
				if(((srv.length()>0 && !srv.equalsIgnoreCase(username)) || (this.username.length()>0 && !this.username.equalsIgnoreCase(passwordmd5)) || (this.lastRealm.length()>0 && !this.lastRealm.equalsIgnoreCase(authDomain) ))) {
					if(callManager!=null){
						callManager.removeEndpoints(false);
					}
				}
			} catch (Throwable t2) { 
			}
			
			if(callId.length()<=0){
				authNonce = "";
				accountId = "";
				authNc = 0;
				proxy = "";
				authRealm = "";
				proxyPort2 = 0;
			}
			
			if (username.length()>0){
				setServer(username); 
			}
			
			if (passwordmd5.length()>0){
				this.username = engine.toModemCharset(passwordmd5);
			}
			
			if (realm.length()>0){
				engine.realm = engine.toModemCharset(realm);
				password = "";
			}
			
			lastRealm = realm;
			
			if (authproxy.length()>0){
				engine.authProxy = engine.toModemCharset(authproxy);
			}
			
			ret = true;
		}catch(Throwable t){
			engine.log(1, "API_SetCredentialsMD5", t);
		}
		return ret;
	}

	/**
	 * Queues credentials for onTimer, which applies them through setCredentialsInternal; authUser
	 * is cleared so the proxy is not overridden.
	 */
	public final boolean setCredentials(String username, String password, String displayuser, String authproxy, String authcontact) {

		logEvent(5, "EVENT,apicall API_SetCredentials "+username +",*****,"+authproxy+","+authcontact);

		if(engine==null) return false;

		if(engine.licenseLevel<=20){
			logEvent(1, "ERROR,api not allowed");
			return false;
		}
		
		engine.credentialsSetTime = SipSettings.now();

		authUser = "";

		authUserName = username;
		authPassword = password;
		authDomain2 = displayuser; //display username
		authProxy = authproxy;
		authContact = authcontact;
		authPending = true;

		return true;
	}

	
	/**
	 * Sends a video RTP packet through the call manager's video endpoint, addressed to the local
	 * host on port 55555; the endpoint is looked up once and cached in the engine.
	 */
	public final boolean sendVideoRtp(byte[] data,int length)
	{
		boolean ret = false;
		try{
			if(engine!=null && callManager!=null){
				if(engine.videoEndpoint==null){
					engine.videoEndpoint = callManager.getVideoEndpoint();
					if(engine.videoEndpoint==null){
						if (noEpWarned) {
							noEpWarned = false;
							logEvent(5, "WARNING,apicall API_SendVideoRTP " + SipSettings.str(length) + " but no ep");
						}
						return ret;
					}
				}
				
				if (soundEnabled) {
					soundEnabled = false;
					logEvent(5, "EVENT,apicall API_SendVideoRTP "+ SipSettings.str(length));
				}
				engine.videoEndpoint.sendPacket("127.0.0.1", 55555, data, length);
				ret = true;
			}
		}catch(Throwable t){
			engine.log(4, "API_SendVideoRTP", t);
		}
		
		return ret;
	}
	

	/**
	 * Logs JVM, OS, user and device data; each property goes through getSystemProperty, so missing
	 * values show as "-".
	 */
	public final void logSystemInfo() {
		try {
			String s1 = " ";

			logEvent(3, "EVENT,device: " + Build.PRODUCT);

			logEvent(3,
					"EVENT,sysenv OS: " + getSystemProperty("os.name") + getSystemProperty("os.arch")
							+ getSystemProperty("os.version") + getSystemProperty("sun.os.patch.level") + "x"
							+ getSystemProperty("sun.arch.data.model"));
			logEvent(3,
					"EVENT,sysenv CPU: " + getSystemProperty("sun.cpu.endian") + getSystemProperty("sun.cpu.isalist"));
			logEvent(3,
					"EVENT,sysenv JVM: " + getSystemProperty("java.vendor") + getSystemProperty("java.runtime.name")
							+ getSystemProperty("java.version"));
			String userName = new String("");
			try {
				userName += System.getenv("COMPUTERNAME");
			} catch (Throwable ignore) {
			}
			try {
				InetAddress localMachine = InetAddress.getLocalHost();
				userName += " " + localMachine.getHostName();
			} catch (Throwable ignore) {
			}
			if (userName == null) {
				userName = "";
			}
			logEvent(3,
					"EVENT,sysenv USR: " + getSystemProperty("user.country") + getSystemProperty("user.language")
							+ getSystemProperty("user.timezone") + getSystemProperty("user.name") + s1 + userName
							+ s1 + getSystemProperty("user.dir"));
			logEvent(3, "EVENT, sysenv path: " + engine.basePath + ", configfile: " + engine.configFile + ", ext: " + engine.getExtInfo());
			logEvent(3, "EVENT,sysenv charsrt: " + Charset.defaultCharset());

			logEvent(3, "EVENT,deviceid: " + engine.getDeviceId());

		} catch (Throwable ignore) {
		}
	}

	/**
	 * Main loop of the phone: creates the engine, starts the initializer and services, runs
	 * afterStart, then calls onTimer until the stage reaches 7, sleeping 10 ms after busy passes,
	 * 100 ms when not idle, and up to 7 s when idle. It also runs periodic checks, CPU protection
	 * and refreshes, then tears everything down with destroy(0).
	 */
	public final void runMainLoop()
	{
		int lockState = 0;
		try {
			// Stage 5 or more comes from a previous run, so it is reset to allow a restart.
			if (afterStartStage >= 5) {
				afterStartStage = 0;
			}
			setStateTime(1);
			StartupInit.init();

			try {
				if (engine == null) {
					setStateTime(2);
					engine = new SipSettings(context, appSettings);
					engine.releaseLock("wp999");
					engine.setPhone(this);
					setStateTime(3);
					logEvent(4, "EVENT,common initialized 999");
				}
			} catch (Throwable t) {
				SipSettings.logException("ERROR: errdsfede", t);
			}

			setStateTime(4);
			initDone = true;
			engine.stopFlag = false;
			engine.closeFlag = false;

			try {
				new PhoneInitializer(this, engine).start();
			} catch (Throwable t) {
				engine.log(5, "phone.OnInitEEx", t);
			}

			setStateTime(5);
			engine.initialize();
			engine.startServices();
			setStateTime(6);

			try {
				if (afterStartStage < 3) {
					afterStartStage = 3;
				}
				if (engine != null) {
					logEvent(3, "EVENT,Applet start " + engine.version);
				}
				afterStart();
				Runtime.getRuntime().addShutdownHook(new StackShutdownHook(this));
			} catch (Throwable ignore) {
			}

			// The second afterStart is a no-op when the first ran, since active is already set.
			afterStart();
			setStateTime(7);
			long lastMaintenance = SipSettings.now();
			long lastCheck = SipSettings.now();
			engine.setRunning(true);
			engine.updateState(true, false);
			if (afterStartStage < 5) {
				afterStartStage = 5;
			}
			setStateTime(8);
			lockState = 0;
			// busy starts true so the first pass sleeps only 10 ms.
			boolean busy = true;

			while (afterStartStage < 7) {
				try {
					setStateTime(9);
					// In the idle wait the lock is taken once and the loop wakes early for a
					// pending action, a refresh, a queued call, a stop or the end of idle.
					if (!busy && engine.isIdle()) {
						setStateTime(10);
						if (lockState != 1) {
							lockState = 1;
							engine.acquireLock("wp1");
						}
						// wait up to 7 seconds while idle, waking on any pending work
						for (int n = 0; n < 70; n++) {
							engine.sleep(100L);
							if (engine.pendingAction >= 0 || refreshRequested || callDestination.length() > 0
									|| afterStartStage >= 7 || !engine.isIdle()) {
								break;
							}
						}
					} else if (!busy) {
						engine.sleep(100L);
					} else {
						engine.sleep(10L);
					}
					if (afterStartStage >= 7) {
						break;
					}
					// The lock taken for the idle wait is released once the engine reports no
					// activity.
					if (lockState == 1 && !engine.hasActivity()) {
						lockState = 2;
						engine.releaseLock("wp2");
					}
					setStateTime(11);
					busy = onTimer();
					setStateTime(12);
				} catch (Throwable t) {
					engine.log(1, "timerb 1", t);
				}

				try {
					setStateTime(13);
					if (!busy) {
						setStateTime(14);
						// The interval is 5 s with activity in the last 40 s, else 20 s; the check
						// runs after 30 intervals, after 3 with no activity, or after one while
						// speaking with activity in the last 32 s, e.g. 150 s, 15 s or 5 s for a 5
						// s interval.
						int interval = 20000;
						if (SipSettings.now() - engine.lastActivityTime < 40000L) {
							interval = 5000;
						}
						if (SipSettings.now() - lastCheck > interval * 30
								|| !engine.hasActivity() && SipSettings.now() - lastCheck > interval * 3
								|| SipSettings.now() - engine.lastActivityTime < 32000L && engine.isSpeaking()
										&& SipSettings.now() - lastCheck > interval) {
							setStateTime(15);
							lastCheck = SipSettings.now();
							engine.periodicCheck();
							if (engine.logLevel > 3) {
								setStateTime(16);
								String state;
								if (engine.isIdle()) {
									state = "in idle: yes,";
								} else {
									state = "in idle: no,";
								}
								if (engine.isOnline()) {
									state = state + " isonline: yes, ";
								} else {
									state = state + " isonline: no, ";
								}
								state = engine.isRegistered() ? state + " registered: yes " : state + " registered: no ";
								state = state + SipSettings.str(engine.getRegisterStatus()) + ", ";
								state = engine.isSpeaking() ? state + " speaking: yes, " : state + " speaking: no, ";
								Runtime runtime = Runtime.getRuntime();
								logEvent(5, "EVENT, " + state + " mem: "
										+ SipSettings.str(SipSettings.toMegabytes(runtime.totalMemory() - runtime.freeMemory()))
										+ "MB, cpu: " + SipSettings.str(engine.cpuLoads[engine.cpuLoadIndex]) + "%, avg: "
										+ SipSettings.str(engine.getAverageCpu()) + "% ");
							}
							// high cpu load during a call: switch off echo cancellation and media enhancements
							if ((engine.aecSetting == 1 || engine.agcSetting == 1 || engine.denoiseSetting == 0
									|| engine.enhanceSetting == 1) && SipSettings.now() - engine.callStartTime > 15000L
									&& SipSettings.now() - engine.callStartTime < 180000L && engine.isSpeaking()
									&& (engine.getAverageCpu() > 84.0F
											|| engine.getRecentCpu() > 77.0F && engine.cpuLoads[engine.cpuLoadIndex] > 87.0F)) {
								// Milder load turns AEC off for 4 minutes; heavier load turns it
								// off for the process, switches off the enhancements and keeps
								// them off for 65 minutes (3900000 ms).
								if (!(engine.getRecentCpu() > 92.0F) && (!(engine.getRecentCpu() > 82.0F)
										|| !(engine.cpuLoads[engine.cpuLoadIndex] > 93.0F))) {
									if (engine.aecOffUntil == 0L || engine.aecOffUntil < SipSettings.now() + 240000L) {
										logEvent(3, "WARNING, turn off aec temporarily");
										if (engine.aecOffLevel <= 0) {
											engine.aecOffLevel = 1;
										}
										engine.aecOffUntil = SipSettings.now() + 240000L;
									}
								} else {
									setStateTime(17);
									engine.aecOffLevel = 2;
									if (engine.aecOffUntil == 0L || engine.aecOffUntil < SipSettings.now()) {
										engine.aecDisabledForProcess = true;
										logEvent(4, "WARNING, turn off aec for this process");
										if (engine.doAecCalculated <= 0 && engine.aecEnabled > 0) {
											engine.doAecCalculated = 1;
											engine.saveSetting("doaeccalculated", engine.doAecCalculated);
											engine.showMessage(1, "high cpu load during call: turn off media enhancements and aec");
										} else {
											engine.showMessage(1, "high cpu load during call: turn off media enhancements");
										}
									}
									if (engine.aecEnabled <= 0 && engine.agcEnabled <= 0 && engine.denoiseEnabled <= 0
											&& engine.enhanceEnabled <= 0) {
										engine.mediaEnhance = false;
										engine.aecLevel = 0;
										engine.denoiseLevel = 0;
										engine.agcLevel = 0;
										engine.echoTail = 0;
									} else {
										engine.aecEnabled = 0;
										engine.agcEnabled = 0;
										engine.denoiseEnabled = 0;
									}
									engine.enhanceEnabled = 0;
									engine.enhanceLevel = 0;
									engine.gainLevel = 0;
									engine.aecOffUntil = SipSettings.now() + 3900000L;
								}
							}
						}
						// Contact cache maintenance runs every 30 minutes (1800000 ms).
						if (SipSettings.now() - lastMaintenance > 1800000L) {
							setStateTime(18);
							lastMaintenance = SipSettings.now();
							expireContactCache();
							busy = true;
						}
					}

					// The status is refreshed on request, after 5 minutes idle or after 8 s while
					// not idle, counted from pollTimestamp.
					if (refreshRequested || !busy && (SipSettings.now() - pollTimestamp > 300000L && engine.isIdle()
							|| SipSettings.now() - pollTimestamp > 8000L && !engine.isIdle())) {
						setStateTime(19);
						refreshRequested = false;
						updateCallState();
						busy = true;
					}
					setStateTime(20);
				} catch (Throwable t) {
					engine.log(1, "timerb 2", t);
				}
			}
		} catch (Throwable t) {
			engine.log(1, "main end", t);
		}

		try {
			setStateTime(21);
			if (SipSettings.activityRef != 0L && engine.pendingNotices > 0) {
				SipSettings.activityRef = 0L;
				engine.setNotice("");
			}
			// After the loop: the idle lock is released if still held, the stage goes to 8,
			// destroy runs and the stage ends at 11.
			if (lockState == 1) {
				engine.releaseLock("wp3");
			}
			if (afterStartStage < 8) {
				afterStartStage = 8;
			}
			destroy(0);
			afterStartStage = 11;
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Returns the status code of a line, -1 when it does not exist; non-positive lines mean the
	 * default line.
	 */
	public final int getLineStatus(int line){
		int ret=-1;
		try {
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_GetLineStatus");

			if(line<=0)
				line = defaultLine;

			CallContext context = callManager.getLine(line, false);
			if(context==null){
				logEvent(2, "WARNING,No such line");
				return ret;
			}
			ret = (context.status);

		} catch (Throwable t) {
			engine.log(1, "API_GetLineStatus", t);
		}
		return ret;
	}

	final String getDefaultNumber()
	{
		return defaultNumber; 
	}

	final void setDefaultNumber(String number)
	{
		if(number!=null && number.trim().length()>0)
			defaultNumber = number; 
	}

	/**
	 * Both values stop the phone; the flag only changes the timeout stored in alertCount.
	 */
	public final void setActive(boolean active)
	{
		if(active){
			shutdown(2);
		}else{
			shutdown(0);
		}
		
	}

    /**
     * The sign of lineCfg is ignored: 2 sets the ring volume, other positive values the output
     * volume and 0 the input volume, each converted from percent.
     */
    public final boolean setVolume(int lineCfg, int v) {
		boolean ret = true;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_SetVolume");

			if (lineCfg < 0)
				lineCfg = lineCfg * -1;

			if (lineCfg > 0) {
				if (lineCfg == 2)
					engine.volumeRing = SipSettings.volumeFromPercent(v);
				else
					engine.volumeOut = SipSettings.volumeFromPercent(v);
			} else
				engine.volumeIn = SipSettings.volumeFromPercent(v);
		} catch (Throwable tre) {
			engine.log(1, "API_SetVolume", tre);
			ret = false;
		}
		return ret;
	}

	/**
	 * A positive line sets the header on that line's endpoint; 0 or less sets the header used for
	 * all calls.
	 */
	public final boolean setSipHeader(int lineCfg, String v) {
		boolean ret = false;
		try {
			logEvent(5, "EVENT,apicall API_SetSIPHeader " + v);
			afterStart();

			String sipHeader = engine.normalizeInput(v);

			if (engine.isBlocked()) {
				logEvent(1, engine.blockedMessage + " (" +  SipSettings.intToString(engine.blockedReason) + ")");
				return ret;
			}

			if (lineCfg > 0) {
				CallContext endp = callManager.getEndpoint(lineCfg, false);
				if (endp == null) {
					logEvent(2, "WARNING,No such line");
					return ret;
				}
				endp.sipHeader = sipHeader;
				ret = true;
			} else {
                SipSettings.globalSipHeader = sipHeader;
				ret = true;
			}
		} catch (Throwable tre) {
			engine.log(1, "API_SetSIPHeader", tre);
		}
		return ret;
	}

	/** The value of a header of the last SIP message the line received. */
	public final String getSipHeader(int lineCfg, String name) {
		try {
			logEvent(5, "EVENT,apicall API_GetSIPHeader " + name);
			CallContext endp = callManager.getEndpoint(lineCfg > 0 ? lineCfg : defaultLine, false);
			if (endp != null) return endp.lastReceived.get(engine.normalizeInput(name));
			logEvent(2, "WARNING,No such line");
		} catch (Throwable tre) {
			engine.log(1, "API_GetSIPHeader", tre);
		}
		return "";
	}

	/**
	 * Sets the input (0), output (1) or ring (2) device and saves it; a single "0" means the
	 * default device. Loopback 1 disables and 2 enables a loopback restart, other values keep the
	 * engine's setting. Without a call the video is released, during a call the change is flagged.
	 */
	public final boolean setAudioDevice(int type, String name, int loopback) {
		boolean ret = false;
		try {
			if (engine != null) {
				logEvent(5, "EVENT,apicall API_SetAudioDevice " +  SipSettings.intToString(type) + ": " + name);
			}
			if (name.length() > 0 && type <= 2) {
				if (loopback < 0)
					loopback = loopback * -1;

				if (type < 0)
					type = type * -1;

				logEvent(3, "EVENT, set audio device for " + SipSettings.intToString(type) + " with " + SipSettings.intToString(loopback) + " as " + name);
				// a single digit "0" selects the default device
				int device = -1;
				if (name.length() == 1)
					device = SipSettings.parseInt(name, -1);

				if (device == 0)
					name = "Default";

				if (name.length() > 0) {
					switch (type) {
						case 0: //audio in
							engine.audioDeviceIn = name;
							engine.saveSetting("audiodevicein", name);
							break;
						case 1: //audio out
							engine.audioDeviceOut = name;
							engine.saveSetting("audiodeviceout", name);
							break;
						case 2: //audio ringing
							engine.audioDeviceRing = name;
							engine.saveSetting("audiodevicering", name);
							break;
					}

					boolean lpback = engine.loopbackEnabled;
					if (loopback == 1)
						lpback = false;
					else if (loopback == 2)
						lpback = true;

					if (!callManager.isCallInProgress()) { //if no call ongoing
						releaseVideo();
					} else
						engine.audioDeviceChanged = true;

					if (lpback) {
						engine.restartLoopback = true;
						engine.stopLoopback = true;
					}
					ret = true;
				}
			}
		} catch (Throwable tre) {
			engine.log(1, "API_SetAudioDevice", tre);
		}
		return ret;
	}

	/**
	 * Holds or resumes with command 17 and state "1" or "0"; line -2 is kept for all lines, other
	 * non-positive lines mean the default line.
	 */
	public final boolean hold(final int lineCfg, final boolean value) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Hold " +  SipSettings.intToString(lineCfg) + " hold: " + (value ? "true" : "false"));

			if (callManager == null)
				logEvent(2, "ERROR,Not initialized");
			else if (!callManager.isCallInProgress())
				logEvent(1, "ERROR,No call in progress");
			else {

				engine.markActivity(false, 25);

				int line = lineCfg;
				if (lineCfg <= 0 && lineCfg != -2)
					line = defaultLine;

				if (callManager != null) {
					if (value)
						callManager.holdState = "1";
					else
						callManager.holdState = "0";

					callManager.onHold = value;
					callManager.sendCommand(17, line, "", callManager.holdState);
				}

				if (value) {
					engine.actionChanged = true;
					if (engine.actionCode <= 0)
						engine.actionCode = 361;
				}

				if (value)
					logEvent(1, "EVENT,Hold");
				else
					logEvent(1, "EVENT,Reload");

				ret = true;
			}
		} catch (Throwable tre) {
			engine.log(1, "API_Hold", tre);
		}
		return ret;
	}

	/**
	 * Sets one parameter: it is stored and then applied, and the return value says whether
	 * applying found and set it.
	 */
	public final boolean setParameter(String paramname, String paramval) {
		boolean ret = false;

		try {
			try {
				if (engine == null) {
					engine = new SipSettings(context, appSettings);
					engine.setPhone(this);
					logEvent(4, "EVENT,common initialized1");
				}
			} catch (Throwable e) {
				SipSettings.logException("err7478", e);
			}

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return ret;
			} else {
				engine.lastApiCallTime = SipSettings.now();
				engine.apiUsed = true;

				logEvent(5, "EVENT,apicall API_SetParameter " + paramname + "," + paramval);
				paramname = engine.normalizeInput(paramname);
				paramval = engine.normalizeInput(paramval);

				engine.storeParameter(paramname, paramval);

				boolean retglob = engine.applyParameter(paramname, paramval, true);

				if ( retglob ) {
					logEvent(5, "EVENT,param " + paramname + " set to " + paramval);
				} else {
					logEvent(5, "ERROR,param " + paramname + " not found or failed to set");
				}
				return retglob;
			}
		} catch (Throwable tre) {
			if (engine != null)
				engine.log(1, "API_SetParameter", tre);
			else
				SipSettings.logException("ERROR: err53434", tre);
		}
		return ret;
	}
	
	/**
	 * Queues a registration for onTimer; only non-empty arguments replace the queued values.
	 */
	public final boolean register(String username, String password, String domain, String proxy, String contact) {
		boolean ret = false;
		logEvent(5, "EVENT,apicall API_Register3 " + username + ",*****," + proxy);
		if (engine != null) {
			if (engine.licenseLevel <= 20)
				logEvent(1, "ERROR,api not allowed");
			else {
				engine.apiUsed = true;
				engine.registerDone = false;
				engine.registerTime = SipSettings.now();
				engine.lastApiCallTime = SipSettings.now();

				authUser = "";
				if (username.length() > 0)
					authUserName = username;

				if (password.length() > 0)
					authPassword = password;

				if (domain.length() > 0)
					authDomain2 = domain;

				if (proxy.length() > 0)
					authProxy = proxy;

				if (contact.length() > 0)
					authContact = contact;

				registered = true;

				ret = true;
			}
		}
		return ret;
	}

	final String getUsername() {
		return this.username;
	}

	/**
	 * Returns the line's status as text, empty when the line does not exist.
	 */
	public final String getLineStatusText(int lineCfg) {
		String retstr = "";
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_GetLineStatusText");

                int line = lineCfg;
                if (lineCfg <= 0)
                    line = defaultLine;

                CallContext endp = callManager.getEndpoint(line, false);
                if (endp == null) {
                    logEvent(2, "WARNING,No such line");
                    return "";
                }

            retstr = engine.statusText(endp.status);
		} catch (Throwable tre) {
			engine.log(1, "API_GetLineStatusText", tre);
		}
		return retstr;
	}

	public final String getStatus(int lineCfg, int detil) {
		String retstr = "";

		int zone = 0;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_GetStatusX");

			if (engine.licenseLevel <= 20) {
				retstr = "ERROR,api not allowed";
				logEvent(1, "ERROR,api not allowed");
			} else if (engine.isBlocked()) {
				logEvent(1, engine.blockedMessage);
				retstr = engine.blockedMessage;
			} else if (engine.keyRequired && engine.licenseKey.length() < 2)
			{
				logEvent(1, "ERROR, enter your key first");
				retstr = "ERROR, enter your key first";
			} else {
				int line = lineCfg;
				if (lineCfg <= 0 && lineCfg != -2) {
					zone = 1;
					line = defaultLine;
				}

				zone = 3;
				if (callManager == null)
					retstr = "Init";
				else {
					// the line's state, as API_GetLineStatusText names it; "Unknown" while the line has none
					CallContext endp = detil > 0 ? callManager.getEndpoint(line, true) : callManager.getEndpoint(line, false);
					String state = endp == null ? "" : engine.statusText(endp.status);
					retstr = state.length() > 0 ? state : "Unknown";
				}
			}
		} catch (Throwable tre) {
			engine.log(1, "API_GetStatus " +  SipSettings.intToString(zone), tre);
			retstr = "Unknown";
		}
		return retstr;
	}

	final void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Queues an audio call (callIndex -1) for onTimer; an empty number uses the default number.
	 */
	public final boolean call(int lineCfg, String phone) {
		boolean ret = false;
		if (engine != null)
			logEvent(5, "EVENT,apicall API_Call " +  SipSettings.intToString(lineCfg) + "," + phone);

		if (engine != null) {
			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.apiUsed = true;

				engine.markActivity(false, 21);
                engine.callStartTime = SipSettings.now();
				engine.registerTime = SipSettings.now();

				if (phone.length() <= 0) {
					phone = defaultNumber;
				}

				String dest = engine.normalizeInput(phone);

				callIndex = -1;
				callLine = lineCfg;
				callDestination = dest;

				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Sets didChangeState to 2 when the stored value for this caller ID equals type; it reports
	 * true either way.
	 */
	public final boolean checkDidChange(String callerid, String type) {

		try {
            String key = "didchange" + callerid;
			String mydefaultdidrecord = engine.readSetting(key);

            if (mydefaultdidrecord.equals(type)) { //check if the got type is same as the recorded one
                SipSettings.didChangeState = 2;
            }

            engine.apiUsed = true;
            engine.lastApiCallTime = SipSettings.now();
		} catch (Throwable tre) {
		}
		return true;
	}

	final String getPassword() {
		return this.password;
	}

	/**
	 * acceptWith above 1 accepts video, 1 only warns, and 0 or less rejects it.
	 */
	public final void acceptVideo(int acceptWith) {
		try {
			if (engine != null && callManager != null) {
			if( SipSettings.videoSupported && acceptWith > 1){
				logEvent(5, "EVENT,apicall API_VideoAccept accept");
				engine.rejectVideo = false;
				engine.videoAcceptTime = SipSettings.now();
				engine.videoRejectTime = 0;
				engine.sendVideo = true;
			}else if(SipSettings.videoSupported && acceptWith > 0){
				logEvent(5, "WARNING,apicall API_VideoAccept unknown");
			} else {
				logEvent(5, "EVENT,apicall API_VideoAccept reject");
				//Reject Video

				engine.rejectVideo = true;
				engine.videoRejectTime = SipSettings.now();
				engine.videoAcceptTime = 0;
				engine.sendVideo = false;
			}
		  }
		} catch (Throwable tre) {
			engine.log(4, "API_VideoAccept", tre);
		}
	}


	final void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Hangs up a line with command 4, or all lines with command 12 for line -2; after more than 3
	 * call attempts with a failed call, all lines are hung up.
	 */
	public final boolean hangup(int lineCfg, String rejectMsg) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Hangup " +  SipSettings.intToString(lineCfg));

			if (callManager != null && engine != null) {
				engine.actionChanged = true;
				if (engine.actionCode <= 0)
					engine.actionCode = 10;

				if (!callManager.hasActiveCall())
					logEvent(5, "EVENT,No call in progress");
				else {
					if (rejectMsg.length() <= 0)
						rejectMsg = "user hungup (exC)";

					setChatMode("Hangup");
					engine.callNumber = "";
					engine.callName = "";
					engine.callStartTime = 0;

					if (engine.callAttemptCount > 3) {
						if (engine.failedCallCount > 0) {
							lineCfg = -2;
						}
					}

					int line = lineCfg;
					if (lineCfg <= 0 && lineCfg != -2)
						line = defaultLine;

					hasCallback = false;

					if (line == -2) {
						if (callManager != null)
							callManager.sendCommand(12, line, rejectMsg, "");
					} else {
						if (callManager != null)
							callManager.sendCommand(4, line, rejectMsg, "");
					}
					ret = true;
				}
			}
		} catch (Throwable tre) {
			engine.log(1, "API_Hangup", tre);
		}
		return ret;
	}

	/**
	 * Stores the content fetched from url under file, "wpextern.dat" when empty; names not already
	 * containing the work directory and not starting with the root prefix character get it
	 * prepended, e.g. "calls.txt" under work directory "/data/x/" becomes "/data/x/calls.txt".
	 */
	public final boolean saveFile(String file, String url) {
		boolean ret = false;
		try {

			if (engine != null) {

				//default extern file if no filename was specified
				if (file.length() <= 0)
					file = "wpextern.dat";

                String myFilename = file;
				if (engine.workDir.length() > 0 && myFilename.indexOf(engine.workDir) < 0) {
					if (engine.rootPrefix.length() <= 0 || myFilename.charAt(0) != engine.rootPrefix.charAt(0)) {
						myFilename = engine.workDir + myFilename;
					}
				}

				int fileid = engine.storeFile(url, myFilename);
				if (fileid > 0)
					ret = true;
			}
		} catch (Throwable tre) {
			engine.log(1, "API_SaveFile", tre);
		}
		return ret;
	}

	final String getAuthName2() {
		return this.authName2;
	}

	final void setAuthName2(String authName2) {
		this.authName2 = authName2;
	}

	/**
	 * Queues a video stop for onTimer, which passes type to stopVideo2 as the line; it expects the
	 * engine to exist.
	 */
	public final boolean stopVideo(int type) {
        if (engine != null) {
            logEvent(5, "EVENT,apicall API_StopVideo " + SipSettings.intToString(type));
        }
		engine.apiUsed = true;
        
        engine.registerTime = SipSettings.now();
        pendingType = type;
        
        return true;
	}
	
	/**
	 * Forwards the line's call with command 20 after normalising the number.
	 */
	public final boolean forward(int lineCfg, String phone) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Forward " +  SipSettings.intToString(lineCfg) + "," + phone);

			int line = lineCfg;
			if (lineCfg <= 0 && lineCfg != -2)
				line = defaultLine;

			if (callManager != null) {
				phone = engine.normalizeInput(phone);

				if (!callManager.hasActiveCall())
					logEvent(1, "WARNING,No call in progress");
				else {
					if (callManager != null)
						callManager.sendCommand(20, line, phone, "");

					engine.actionChanged = true;
					if (engine.actionCode <= 0)
						engine.actionCode = 356;
					logEvent(1, "EVENT,Forward initiated");

					ret = true;
				}
			}
		} catch (Throwable tre) {
			engine.log(1, "API_Forward", tre);
		}
		return ret;
	}

	/**
	 * Stores the content under "remote_" plus the name, then uploads it over HTTP when an upload
	 * URL is set, otherwise over FTP, with the original name as the remote name.
	 */
	public final boolean saveFileRemote(String file, String url) {
		boolean ret = false;
		try {

			if (engine != null) {
				if (file.length() <= 0)
					file = "rwpextern.dat";

                String myFilename = "remote_" + file;
				if (engine.workDir.length() > 0 && myFilename.indexOf(engine.workDir) < 0) {
					if (engine.rootPrefix.length() <= 0 || myFilename.charAt(0) != engine.rootPrefix.charAt(0)) {
						myFilename = engine.workDir + myFilename;
					}
				}

				int fileid = engine.storeFile(url, myFilename);
				if (fileid <= 0) {
					ret = false;
				} else {
					if (engine.uploadUrl.length() > 0) {
						HttpFileUploadThread ut = new HttpFileUploadThread("", myFilename, file, engine);
						ut.start();
					} else {
						FtpUploadThread ut = new FtpUploadThread("", myFilename, file, engine);
						ut.start();
					}
					ret = true;
				}
			}
		} catch (Throwable tre) {
			engine.log(1, "API_SaveFileRemote", tre);
		}
		return ret;
	}

	final String getAuthIdDecoded() {
		return this.authIdDecoded;
	}

	/**
	 * Returns the display name of the incoming call on a line, empty on any failed check or when
	 * there is no incoming call.
	 */
	public final String getIncomingDisplay(int lineCfg) {
		String retstr = "";
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_GetIncomingDisplay " +  SipSettings.intToString(lineCfg));

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return retstr;
			} else if (engine.isBlocked()) {
				logEvent(1, engine.blockedMessage + " (" +  SipSettings.intToString(engine.blockedReason) + ")");
				return retstr;
			} else if (engine.keyRequired && engine.licenseKey.length() < 2)
			{
				logEvent(1, "ERROR, enter your key first");
				return retstr;
			} else if (callManager == null) {
				return retstr;
			} else {
				if (!callManager.hasIncomingCall()) {
					logEvent(4, "WARNING ,No incoming call in progress on getincomingdipslay");
					return retstr;
				} else {
					engine.apiUsed = true;
					int line = lineCfg;
					if (lineCfg <= 0 && lineCfg != -2) {
						line = defaultLine;
					}
					CallContext endp = callManager.getIncomingEndpoint(line);
					if (endp == null) {
						logEvent(4, "WARNING,Cannot find incoming call endpoint  on getincomingdipslay");
						return retstr;
					}
					return endp.getDisplay();
				}

			}
		} catch (Throwable tre) {
			engine.log(2, "API_GetIncomingDisplay", tre);
			return retstr;
		}
	}
	
	public final String httpRequest(String httpurl, String poststring) {
		String retstring = "";
		try {
			if (engine != null)
				retstring = engine.sendHttpRequest(httpurl, poststring);
		} catch (Throwable tre) {
			engine.log(1, "API_HTTPReq", tre);
		}
		return retstring;
	}

	final void setAuthIdDecoded(String authIdDecoded) {
		this.authIdDecoded = authIdDecoded;
	}

	/**
	 * Logs at the given level and marks the API as used.
	 */
	public final boolean addLog(int typ, String message) {
		logEvent(typ, message);
        engine.apiUsed = true;
        engine.lastApiCallTime = SipSettings.now();
		return true;
	}
	
	/**
	 * Creates the engine if needed and returns the text with an answer prefix, or an error when
	 * the API is not licensed.
	 */
	public final String echoTest(String text) {
			
			try {
			if (engine == null) {
				engine = new SipSettings(context, appSettings);
				engine.setPhone(this);
				logEvent(4, "EVENT,common initialized1");
			}
		} catch (Throwable e) {
			SipSettings.logException("err7478:", e);
		}
			
		if (engine.licenseLevel <= 20) {
			logEvent(1, "ERROR,api not allowed");
			return "ECHOANSWER: ERROR: the API is not enabled in the Basic lice. You need at least the Standard.";
		} else {
			logEvent(5, "EVENT,apicall API_Test echo " + text);
			engine.lastApiCallTime = SipSettings.now();
			engine.apiUsed = true;
			return "ECHOANSWER: " + text;
		}

	}

	/**
	 * Persists counters and transport and NAT results that loadSettings reads back; the audio
	 * error counter grows by 15, while below 100, at most once per process after many audio or
	 * device errors.
	 */
	public final void saveSettings() {
		try {
			logEvent(4, "EVENT,save settings wpb");

			engine.saveSetting("lasttransport", engine.lastTransport);
			engine.saveSetting("lasthttprecstreaming", engine.lastHttpRecStreaming);
			engine.saveSetting("proxyauthreqcount", engine.proxyAuthReqCount);
			engine.saveSetting("plgoodcalls", engine.goodCalls);
			engine.saveSetting("subsswitchtotcp", engine.subsSwitchToTcp);
			engine.saveSetting("subsnoudptry", engine.subsNoUdpTry);
			engine.saveSetting("lastaltporttousecfg", engine.lastAltPortToUseCfg);
			engine.saveSetting("subsfailedudpport", engine.subsFailedUdpPort);
			engine.saveSetting("lastaltportchangeday", engine.lastAltPortChangeDay);
			engine.saveSetting("prevaltportused", engine.prevAltPortUsed);
			engine.saveSetting("subsdirectaccessfail", engine.subsDirectAccessFail);
			engine.saveSetting("subsnodirectaccesstry", engine.subsNoDirectAccessTry);
			engine.saveSetting("subsnopacketloss", engine.subsNoPacketLoss);
			engine.saveSetting("subsnosucccall", engine.subsNoSuccCall);
			engine.saveSetting("oldsignalingport", engine.oldSignalingPort);
			engine.saveSetting("wasgoodhttpstreaming", engine.wasGoodHttpStreaming);
			engine.saveSetting("autotransport_tcpproxyfailed", engine.tcpProxyFailed);
			engine.saveSetting("autotransport_tcpproxysocksfailed", engine.tcpProxySocksFailed);
			engine.saveSetting("systemsockproxywasset", engine.systemSockProxyWasSet);
			engine.saveSetting("aecwascached", engine.aecWasCached);
			engine.saveSetting("lastrtpportsaved", engine.lastRtpPortSaved);
			engine.saveSetting("lastserverrtpport", engine.lastServerRtpPort);
			engine.saveSetting("lastrtppublicip", engine.lastRtpPublicIp);
			engine.saveSetting("lastrtppublicport", engine.lastRtpPublicPort);
			engine.saveSetting("lastrtppublicip2", engine.lastRtpPublicIp2);
			engine.saveSetting("lastrtppublicport2", engine.lastRtpPublicPort2);
			engine.saveSetting("sendvideoonrec", engine.sendVideo);
			engine.saveSetting("subsdnsalookupdisable", engine.subsDnsALookupDisable);
			engine.saveSetting("pastmaxcallcount", engine.pastMaxCallCount);
			engine.saveSetting("presenceuserlist", engine.presenceUserList);
			engine.saveSetting("excontactlist", engine.exContactList);
			engine.saveSetting("blockedpresenceuserlist", engine.blockedPresenceUserList);
			engine.saveSetting("lastnotifylist", engine.lastNotifyList);
			engine.saveSetting("presencestate", engine.presenceState);
			engine.saveSetting("serverload", engine.serverLoad);
			engine.saveSetting("lastcfgfileversion", engine.cfgFileVersion);
			if (!engine.audioErrorsCounted && ((SipSettings.audioErrors > 50) || (SipSettings.audioDeviceErrors > 10))) {
				engine.audioErrorsCounted = true;
				if (SipSettings.audioErrorCount < 100)
					SipSettings.audioErrorCount += 15;
				engine.saveSetting("winaudioerrors", SipSettings.audioErrorCount);
			}
		} catch (Throwable tre) {
			engine.log(5, "phone.savesettingsB", tre);
		}
	}

	/**
	 * Accepts an incoming call with command 2, or command 10 for line -2; at video mode 7 and
	 * above with auto accept, video is accepted too when the call carries it.
	 */
	public final boolean accept(int lineCfg) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Accept " +  SipSettings.intToString(lineCfg));

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return ret;
			} else if (engine.isBlocked()) {
				logEvent(1, engine.blockedMessage);
				return ret;
			} else if (engine.keyRequired && engine.licenseKey.length() < 2) {
				logEvent(1, "ERROR, enter your key first");
				return ret;
			} else {
				if (callManager != null) {
					if (!callManager.hasIncomingCall()) {
						logEvent(1, "ERROR,No incoming call in progress");
						return ret;
					}
				} else {
					return ret;
				}
			}

			engine.apiUsed = true;
			engine.markActivity(false, 22);

			if (engine.acceptTime == 0) {
				engine.acceptTime = SipSettings.now();
			}

			engine.callAccepted = true;
			engine.actionChanged = true;
			if (engine.actionCode <= 0)
				engine.actionCode = 11;

			if (SipSettings.videoMode >= 7) {
				if (SipSettings.videoSupported && SipSettings.videoAutoAccept > 0) {
					try {
						if (engine.videoHandler == null) {
							engine.videoHandler = callManager.getVideoHandler();
							if (engine.videoHandler == null)
								return ret;
						}

						if (engine.videoHandler != null) {
							if (engine.videoHandler.hasVideo()) {
								engine.rejectVideo = false;
								engine.videoAcceptTime = SipSettings.now();
								engine.videoRejectTime = 0;
								engine.sendVideo = true;
							}
						}
					} catch (Throwable tre) {
						engine.log(4, "API_AcceptCheckVideo", tre);
					}
				}
			}

			int line = lineCfg;
			if (lineCfg <= 0 && lineCfg != -2)
				line = defaultLine;

			engine.rejectVideo = false;

			if (line == -2) {
				if (callManager != null)
					callManager.sendCommand(10, line, "", "");
			} else {
				if (callManager != null)
					callManager.sendCommand(2, line, "", "");
			}

			engine.actionChanged = true;
			if (engine.actionCode <= 0)
				engine.actionCode = 352;
			logEvent(1, "EVENT,Accepted");
			ret = true;
		} catch (Throwable tre) {
			engine.log(1, "API_Accept", tre);
		}
		return ret;
	}

/**
 * Transfers a call: mode 0 forbids it and a negative mode becomes 6. Mode 1 or above 5 makes a
 * quick transfer by giving the target to the call; other modes call the target for an attended
 * transfer. An empty target only completes a transfer when the call state is 2.
 */
public final boolean callTransfer(int line, String target) {
    boolean result=false;
    try { 
       if (engine!=null) {
           logEvent(5,"EVENT,apicall API_Transfer "+SipSettings.intToString(line)+","+target); 
       }
       if (callManager != null) {
           // 1. check target and line
           if (engine.transferMode==0) {   //no transfer
               logEvent(1,"EVENT,Transfer not allowed"); 
           }
           else {
               target = engine.trimParam(target);
               if (line<=0&&line!=-2) line = defaultLine;
               engine.transferState=0; 
               CallContext ctx = callManager.findActiveCall(line,!engine.activeLineOnly);
               if (ctx==null) {
                   logEvent(1,"ERROR,No call in progress");
               } else {
                   engine.markActivity(false,24);
                   
                   // 3. do the transfer
                   transferTarget = target.trim();
                   engine.transferNumber = transferTarget;
                   engine.userHangup = true;
                   if (engine.hangupReason<=0) engine.hangupReason = 358;
                   if (transferTarget!=null&&transferTarget.length()>0) {
                       ctx.transferring=true;

                       if (engine.transferMode<0) engine.transferMode = 6;   
                       if (engine.transferMode==7) {  
                           engine.transferFlag = 0;
                           engine.holdOnTransfer = 0;
                       } 
                       // The old party is put on hold (all lines) and given about 550 ms; command
                       // 7 then follows unless the transfer hold mode is below -1.
                       if (engine.holdOnTransfer>0 || (engine.holdOnTransfer<0 && engine.transferMode>=5)) {
                           logEvent(4,"EVENT, put old party on hold on transfer");
                           if (callManager != null) {
                               callManager.holdPending = true;
                               callManager.postCommand(17,-2,"","");
                               SipSettings.sleep(1); 
                               SipSettings.sleep(550);  
                               SipSettings.sleep(1); 
                               if (engine.transferHoldMode>=-1) callManager.postCommand(7,-2,"","");
                           }
                       } 
                       if (engine.transferMode==1 || engine.transferMode>5) {     
                           engine.transferState = 1; 
                           ctx.transferTarget = transferTarget;    
                           logEvent(1,"EVENT,Quick transfer initiated");    
                           hangupPending = true; 
                       } else {    
                           logEvent(3,"EVENT,Attended will transfer");    
                           engine.transferState = 2; 
                           engine.attendedTransferTarget = transferTarget;    
                           engine.attendedTransferTime = SipSettings.now();  
                           setDefaultNumber(transferTarget);   
                           startCall();
                       } 
                       updateCallState();
                       result = true;
                   }
                   else {
                       if (callManager.getCallState()==2) {
                           callManager.postCommand(26,-2,"","");
                           hangupPending = true; 
                           updateCallState();
                           result = true;
                       }
                       else logEvent(1,"WARNING,Transfer aborted");    
                   }
               }
           }
       }
    }
    catch(final Throwable e) {
        engine.log(1,"API_Transfer",e);
    }
    return result;  
}

/**
 * Sends an HTTP request in the background (task type 4); true only means the task was created.
 */
public final boolean sendHttpRequestAsync(String url, String postData) {
    boolean result=false;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_HTTPReqAsync "+url); 
     
            new SipAsyncTask(engine,4,url,postData);
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_HTTPReqAsync",e);
    }
    return result;
}



/**
 * Restores what saveSettings persisted; the HTTP streaming value is used only when both it and the
 * current value lie between 1 and 9, and wideband results only when no old audio configuration is
 * stored.
 */
final void loadSettings() {
    try {
        SipSettings.prepareSettingsLoad();

        engine.audioDeviceIn = engine.getStringSetting("audiodevicein",engine.audioDeviceIn);   
        engine.audioDeviceOut = engine.getStringSetting("audiodeviceout",engine.audioDeviceOut);  
        engine.audioDeviceRing = engine.getStringSetting("audiodevicering",engine.audioDeviceRing); 
         
        engine.volumeIn = SipSettings.volumeFromPercent(SipSettings.parseInt(engine.readSetting("volumein"), 50));
        engine.volumeOut = SipSettings.volumeFromPercent(SipSettings.parseInt(engine.readSetting("volumeout"), 50));
    
        engine.lastTransport = SipSettings.parseInt(engine.readSetting("lasttransport"), engine.lastTransport);  

        int httprec = SipSettings.parseInt(engine.readSetting("lasthttprecstreaming"), engine.httpRecStreaming);
        if (httprec>0&&httprec<10&&engine.httpRecStreaming>0&&engine.httpRecStreaming<10) engine.httpRecStreaming = httprec;
         
        engine.proxyAuthReqCount = SipSettings.parseInt(engine.readSetting("proxyauthreqcount"), engine.proxyAuthReqCount); 
            
        engine.proxyUsername = engine.getStringSetting("proxyusername",engine.proxyUsername); 
        engine.proxyPassword = engine.getStringSetting("proxypassword",engine.proxyPassword); 
        engine.lastProxyAuthLine = engine.getStringSetting("lastproxyauthline",engine.lastProxyAuthLine);

        engine.goodCalls = SipSettings.parseInt(engine.readSetting("plgoodcalls"), engine.goodCalls); 
        engine.subsSwitchToTcp = SipSettings.parseInt(engine.readSetting("subsswitchtotcp"), engine.subsSwitchToTcp); 
        engine.subsNoUdpTry = SipSettings.parseInt(engine.readSetting("subsnoudptry"), engine.subsNoUdpTry);
        
        engine.lastAltPortToUse = SipSettings.parseInt(engine.readSetting("lastaltporttousecfg"), engine.lastAltPortToUse); 
        engine.subsFailedUdpPort = SipSettings.parseInt(engine.readSetting("subsfailedudpport"), engine.subsFailedUdpPort); 
        engine.lastAltPortChangeDay = SipSettings.parseInt(engine.readSetting("lastaltportchangeday"), engine.lastAltPortChangeDay);
        engine.prevAltPortUsed = SipSettings.parseInt(engine.readSetting("prevaltportused"), engine.prevAltPortUsed);

        engine.subsDirectAccessFail = SipSettings.parseInt(engine.readSetting("subsdirectaccessfail"), engine.subsDirectAccessFail);
        engine.subsNoDirectAccessTry = SipSettings.parseInt(engine.readSetting("subsnodirectaccesstry"), engine.subsNoDirectAccessTry);
        engine.subsNoPacketLoss = SipSettings.parseInt(engine.readSetting("subsnopacketloss"), engine.subsNoPacketLoss);
        engine.subsNoSuccCall = SipSettings.parseInt(engine.readSetting("subsnosucccall"), engine.subsNoSuccCall); 
        engine.mServerFound = engine.getBoolSetting("mserverfound", false);        
        
        engine.subsDnsALookupDisable = SipSettings.parseInt(engine.readSetting("subsdnsalookupdisable"),engine.subsDnsALookupDisable); 

        int oldaudiocfg = SipSettings.parseInt(engine.readSetting("oldaudiocfg"),999);
        if (oldaudiocfg==999) engine.checkedWidebandOk = SipSettings.parseInt(engine.readSetting("checkedwidebandok"),engine.checkedWidebandOk);
        if (oldaudiocfg==999) engine.checkedUWidebandOk = SipSettings.parseInt(engine.readSetting("checkeduwidebandok"),engine.checkedUWidebandOk);
        
        engine.oldSignalingPort = SipSettings.parseInt(engine.readSetting("oldsignalingport"),engine.oldSignalingPort);       
        
        engine.wasGoodHttpStreaming = SipSettings.parseInt(engine.readSetting("wasgoodhttpstreaming"), engine.wasGoodHttpStreaming);
        
        engine.tcpProxyFailed = SipSettings.parseInt(engine.readSetting("autotransport_tcpproxyfailed"), engine.tcpProxyFailed);
        engine.tcpProxySocksFailed = SipSettings.parseInt(engine.readSetting("autotransport_tcpproxysocksfailed"), engine.tcpProxySocksFailed);
        
        engine.systemSockProxyWasSet = SipSettings.parseInt(engine.readSetting("systemsockproxywasset"), engine.systemSockProxyWasSet);
        // A system SOCKS proxy left set by an earlier run is cleared, first with empty values and
        // then removed.
        if (engine.systemSockProxyWasSet>0) {
            try { System.setProperty("socksProxyHost", ""); }   catch (final Throwable ex) { }
            try { System.setProperty("socksProxyPort", ""); }   catch (final Throwable ex) { }
            try { System.setProperty("socksProxyHost", null); }   catch (final Throwable ex) { }
            try { System.setProperty("socksProxyPort", null); }   catch (final Throwable ex) { }
            engine.systemSockProxyWasSet = 0;
        }

        
        engine.aecWasCached = SipSettings.parseInt(engine.readSetting("aecwascached"), engine.aecWasCached);
        if (engine.iopHostCacheEnabled>0) {
            String aecsites = engine.readSetting("lasthosttoiopreq");
            // Stored values have the form host#value, split at the first '#', e.g. "h1#42" gives
            // host "h1" and value "42"; values of 3 characters or fewer or starting with '#' are
            // skipped.
            if (aecsites.length()>3 && aecsites.indexOf("#")>0) {
                engine.iopHost1 = aecsites.substring(0,aecsites.indexOf("#"));
                engine.iopValue1 = aecsites.substring(aecsites.indexOf("#")+1);
            }
            aecsites = engine.readSetting("lasthosttoiopreq2");
            if (aecsites.length()>3 && aecsites.indexOf("#")>0) {
                engine.iopHost2 = aecsites.substring(0,aecsites.indexOf("#"));
                engine.iopValue2 = aecsites.substring(aecsites.indexOf("#")+1);
            }
            aecsites = engine.readSetting("lasthosttoiopreq3");
            if (aecsites.length()>3 && aecsites.indexOf("#")>0) {
                engine.iopHost3 = aecsites.substring(0,aecsites.indexOf("#"));
                engine.iopValue3 = aecsites.substring(aecsites.indexOf("#")+1);
            } 
            aecsites = engine.readSetting("lasthosttoiopreq4");
            if (aecsites.length()>3 && aecsites.indexOf("#")>0) {
                engine.iopHost4 = aecsites.substring(0,aecsites.indexOf("#"));
                engine.iopValue4 = aecsites.substring(aecsites.indexOf("#")+1);
            } 
                
        }

        engine.opusWasCached = SipSettings.parseInt(engine.readSetting("opuswascached"), engine.opusWasCached); 
        
        engine.videoWasCached = SipSettings.parseInt(engine.readSetting("videowascached"), engine.videoWasCached);
        engine.videoAutoAccept = SipSettings.parseInt(engine.readSetting("video_autoaccept"), engine.videoAutoAccept);
        
        engine.lastRtpPortSaved = SipSettings.parseInt(engine.readSetting("lastrtpportsaved"), engine.lastRtpPortSaved);
 
        engine.lastServerRtpPort = SipSettings.parseInt(engine.readSetting("lastserverrtpport"), engine.lastServerRtpPort);   
        engine.lastRtpPublicPort = SipSettings.parseInt(engine.readSetting("lastrtppublicport"), engine.lastRtpPublicPort);   
        int oldratefilever = SipSettings.parseInt(engine.readSetting("lastcfgfileversion"), engine.cfgFileVersion);   
        // A stored configuration version between 10 and 100 that differs from the current one
        // saves the new version and requests a configuration update.
        if (engine.cfgUpdateMode>1 && oldratefilever!=engine.cfgFileVersion && oldratefilever>=10 && oldratefilever<=100) {
            engine.saveSetting("lastcfgfileversion", engine.cfgFileVersion);
            engine.requestConfigUpdate(false);
        }
        engine.lastRtpPublicIp = engine.getStringSetting("lastrtppublicip",engine.lastRtpPublicIp);
          
        engine.lastRtpPublicPort2 = SipSettings.parseInt(engine.readSetting("lastrtppublicport2"), engine.lastRtpPublicPort2);   
        engine.lastRtpPublicIp2 = engine.getStringSetting("lastrtppublicip2",engine.lastRtpPublicIp2);  

        engine.sendVideoOnRec = SipSettings.parseInt(engine.readSetting("sendvideoonrec"), engine.sendVideoOnRec);

        if (engine.presenceUserList.length()<2) engine.presenceUserList = engine.getStringSetting("presenceuserlist",engine.presenceUserList);
        if (engine.exContactList.length()<2) engine.exContactList = engine.getStringSetting("excontactlist",engine.exContactList);
        if (engine.lastNotifyList.length()<2) engine.lastNotifyList = engine.getStringSetting("lastnotifylist",engine.lastNotifyList);
        if (engine.blockedPresenceUserList.length()<2) engine.blockedPresenceUserList = engine.getStringSetting("blockedpresenceuserlist",engine.blockedPresenceUserList);       
        if (engine.presenceState.length()<2) engine.presenceState = engine.getStringSetting("presencestate",engine.presenceState);
        
        if (engine.serverLoad==1) { 
            engine.setServerLoad(engine.getIntSetting("serverload", engine.serverLoad));                          
        }

        // The audio error counter falls by one each load down to -10, so past errors fade over
        // later starts.
        SipSettings.audioErrorCount = engine.getIntSetting("winaudioerrors",SipSettings.audioErrorCount);
        if (SipSettings.audioErrorCount>-10) SipSettings.audioErrorCount--; 
         
        engine.currentPresence = engine.presenceState;  
        if (engine.currentPresence.length()<2) engine.currentPresence="Available"; 

    } catch (final Throwable e) {
        engine.log(5,"phone.loadsettingsandroid",e);
    }
}

/**
 * Rejects the call with command 3, or command 11 on line -2.
 */
public final boolean rejectCall(int line) {
    boolean result=false;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_Reject "+SipSettings.intToString(line)); 
        }
        if (line<=0&&line!=-2) line = defaultLine;
        if (callManager != null) {
            engine.apiUsed=true;
            engine.userHangup = true;
            if (engine.hangupReason<=0) engine.hangupReason = 12;
            if (callManager.hasCall() == false) {
               logEvent(1,"WARNING,No call in progress");
            } else { 
               if (line==-2) {
                   if (callManager != null) callManager.postCommand(11,line,"","");
               }
               else {
                   if (callManager != null) callManager.postCommand(3,line,"","");
               }
               engine.userHangup = true;
               if (engine.hangupReason<=0) engine.hangupReason = 357;
               logEvent(1,"EVENT,Rejected");
               result=true;
            }
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_Reject",e);
    }
    return result;
}

/**
 * Sends DTMF digits with command 6 after trimming them.
 */
public final boolean sendDtmf(int line, String dm) {
    boolean result=false;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_Dtmf "+SipSettings.intToString(line)+","+dm);
        }
        if (line<=0&&line!=-2) line = defaultLine;
        if (callManager != null) {
            engine.markActivity(false,26);
            dm = engine.trimParam(dm);
            if (callManager != null) callManager.postCommand(6,line,dm,"");
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_Dtmf",e);
    }
    return result;
}

/**
 * Applies a block of parameters, one per CRLF-separated line and at most 2000 lines, as key=value
 * or key:value; lines shorter than 3 characters, empty keys or values and keys starting with '#',
 * '/' or '-' are skipped, and surrounding quotes are removed, e.g. "\"name\" = \"x y\"" gives key
 * name and value x y.
 */
public final boolean setParameters(String p) {
    
    try {
        if (engine == null) {
            engine = new SipSettings(context, appSettings);
            engine.setPhone(this);
            logEvent(4,"EVENT,common initialized1"); 
     
        }
    }catch(final Throwable e) {
        try {
            SipSettings.logException("err7478",e);
        } catch(final Throwable e2) {
            engine.log(5,"phone.API_SetParameters",e2);
            return false;
        }
    }
    
    try {
        if (engine.licenseLevel<=20) {
            logEvent(1,"ERROR,api not allowed"); 
            return false;
        }
        engine.lastApiCallTime=SipSettings.now();
        engine.apiUsed=true;

        logEvent(5,"EVENT,apicall API_SetParameters"); 
    
        String params="";
        if (p.indexOf("encrypted__")==0) {
            params = engine.trimParam(p);
        } else {
            params = p;
        }
        if (params.length()>0) {
            String onelineparam = "";
            for(int j=0; j<2000&&params.length()>0; j++) {  //max 2000 lines
                onelineparam = engine.substringBefore(params,"\r\n",false);
                params = engine.substringAfter(params,"\r\n",false);
                if (onelineparam.length()<3) continue;
                String key="";
                String value="";
                
                if (onelineparam.indexOf("=")>0) { 
                    key = engine.substringBefore(onelineparam,"=",false);
                    value = engine.substringAfter(onelineparam,"=",false);
                }
                else if (onelineparam.indexOf(":")>0) {     
                    key = engine.substringBefore(onelineparam,":",false);
                    value = engine.substringAfter(onelineparam,":",false);
                }
                key = key.trim();
                value = value.trim();
                if (key.length()<=0 || value.length()<=0) continue;
                if (key.charAt(0)=='#' || key.charAt(0)=='/' || key.charAt(0)=='-') continue; // comment
                
                if (value.length()>1 && value.charAt(0)=='"' && value.charAt(value.length()-1)=='"' ) 
                    value = value.substring(1,value.length()-1).trim();
                
                if (key.length()>1 && key.charAt(0)=='"' && key.charAt(key.length()-1)=='"' ) 
                    key = key.substring(1,key.length()-1).trim();
                
                value = engine.trimParam(value);  
                engine.setParameter(key, value);
                engine.storeParameter(key, value, true);
            }
        }
        return true;
    }catch(final Throwable e) {
        engine.log(5,"phone.API_SetParameters",e);
    }
    return false;
}

/**
 * Sends a capability request (OPTIONS, command 14) after optionally changing server and user; the
 * user becomes "unknown" when none is set.
 */
public final boolean requestCapabilities(String authName, String ausername) {
    boolean result=false;
    try { 
        logEvent(5,"EVENT,apicall API_CapabilityRequest"); 
        afterStart();
        
        if (engine.hasError()==true) {
            logEvent(1,engine.errorMessage+" ("+SipSettings.intToString(engine.errorCode)+")");
            return false;    
        }
        
        logEvent(1,"EVENT,CapabilityRequest");

        authName = engine.trimParam(authName);
        ausername = engine.trimParam(ausername);
        
        if (authName.length()>0) setServer(engine.trimParam(authName));
        if (ausername.length()>0) this.username = engine.trimParam(ausername);

        if (serverAddress.length()<2 && SipSettings.forcedAddress.length()<=0) { 
            logEvent(1,"ERROR,no server selected (4)");         
            return false;
        }

        if (this.username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.forcedUser.length()<=0) {
            this.username = "unknown";
        }
        
        applyCallParams(""); 
        sendOptions();
        result=true;
    }
    catch(final Throwable e) {
        engine.log(1,"API_CapabilityRequest",e);
    }
    return result;
}

/**
 * Returns the line's mute state, -1 when there is no stack or no such line.
 */
public final int isMuted(int line) {
    int result=-1;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_IsMuted "+SipSettings.intToString(line)); 
        }
        if (callManager != null) {
            if (line<=0&&line!=-2) line = defaultLine;
            CallContext ctx = callManager.findLine(line,false);
            if (ctx==null) {
                logEvent(2,"WARNING,No such line");
            }
            else result = ctx.muted;
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_IsMuted",e);
    }
    return result;
}

/**
 * Flushes the contacts when the last change is over 35 s old or in the future, then always saves
 * the settings.
 */
public final void expireContactCache() {
    if (SipSettings.contactsChangedAt!= 0 && engine.contactCacheMode > 0) {   
        if (SipSettings.now() - SipSettings.contactsChangedAt > 35000L || SipSettings.now() - SipSettings.contactsChangedAt < 0) {    
            SipSettings.contactsChangedAt = 0;
            engine.flushContacts("");
        }
    }
    saveSettings();
}

public final boolean enterLicenseKey(String key) {
    try {
        logEvent(5,"EVENT,apicall API_EnterLicKey"); 
        engine.apiUsed=true;
        engine.lastApiCallTime=SipSettings.now();
        engine.enterLicenseKey(key);
        return true;
    }
    catch(final Throwable e) {
        return false;
    }
}

public final boolean setContact(String name, String data) {
    try {
        ContactEntry c = engine.findContact(name);
        if (c!=null) {
            if (c.setData(data)==true) {                  
                SipSettings.contactsChangedAt = SipSettings.now();
                return true;
            } 
        }    
    }
    catch(final Throwable e) {
        engine.log(3,"API_SetContact",e); 
    }
    return false;
}

/**
 * For line -2 returns the highest hold state above 1 among calls in states 12 to 14, and 4 as soon
 * as any call has 4; when none is held it looks up line -2 itself. Otherwise returns the line's
 * hold state, -1 when unknown.
 */
public final int isOnHold(int line) {
    int result=0;
    try { 
        if (callManager == null) {
            result=-1;
        }
        else {
            if (line<=0&&line!=-2) line = defaultLine;
            
            if (line==-2) {
                int retlinemax = 0;
                for (CallContext loopcall: (List<CallContext>) callManager.calls) {
                    if (loopcall != null) {
                        if (loopcall.callState >= 12 && loopcall.callState < 15 && loopcall.holdState > 1) {
                            if (loopcall.holdState>=4) {
                                return 4;
                            }
                            else if (retlinemax<loopcall.holdState) retlinemax = loopcall.holdState; 
                        }                            
                    }
                }
                if (retlinemax>1) {
                    logEvent(5,"EVENT,apicall API_IsOnHold "+SipSettings.intToString(line)+" retA "+SipSettings.intToString(retlinemax)); 
                    return retlinemax;
                } 
            }
            
            CallContext ctx = callManager.findLine(line,false);
            if (ctx==null) {
                logEvent(2,"WARNING,No such line for API_IsOnHold");
                result=-1;
            }
            else {
                logEvent(5,"EVENT,apicall API_IsOnHold "+SipSettings.intToString(line)+" retB "+SipSettings.intToString(ctx.holdState)); 
                result = ctx.holdState;
            }
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_IsOnHold",e);
        result=-1;
    }
    return result;
}


/**
 * Loads a file, "wpextern.dat" when no name is given, with the work directory prepended as in
 * saveFile.
 */
public final String loadFile(String fname) {
    String result = "";
    try { 
        if (engine == null) {
          return result;
        }

        if (fname.length()<=0) fname = "wpextern.dat";

        // relative names are placed under the file path
        if (engine.workDir.length()>0 && fname.indexOf(engine.workDir)<0 && (engine.rootPrefix.length()<=0||fname.charAt(0)!=engine.rootPrefix.charAt(0))) {
            fname = engine.workDir+fname;
        } 
        
        result = engine.loadFile(fname);       

    }
    catch(final Throwable e) {
        engine.log(1,"API_LoadFile",e);
        result = "";
    }
    return result;
}

/**
 * Creates the engine if needed and returns true when the API is licensed.
 */
public final boolean initApi() {
    boolean result=false;
    try {
        if (engine == null) {
            engine = new SipSettings(context, appSettings);
            engine.setPhone(this);
            logEvent(4,"EVENT,common initialized1"); 
        }
    }catch(final Throwable e) {
        SipSettings.logException("yu45ft34",e);
    }
    if (engine!=null) { 
        if (engine.licenseLevel<=20) {
            logEvent(1,"ERROR,api not allowed"); 
        } else {
            engine.lastApiCallTime=SipSettings.now();
            engine.apiUsed=true;
            result=true;
        }
    }
    return result;
}

public final boolean setContactPhone(String name, String data) {
    try {
       ContactEntry c = engine.findContact(name);
       if (c!=null) {
           c.phone = data;            
           SipSettings.contactsChangedAt = SipSettings.now();
           return true;
       }     
    }
    catch(final Throwable e) {
        engine.log(3,"API_SetContactPhone",e); 
    }
    return false;
}

/**
 * Returns 42 when the API is licensed, 0 otherwise.
 */
public final int getApiVersion() {
    try {
        if (engine == null) {
            engine = new SipSettings(context, appSettings);
            engine.setPhone(this);
            logEvent(4,"EVENT,common initialized1"); 
       }
    }catch(final Throwable e) {
        SipSettings.logException("yu45ft34",e);
    }
    if (engine!=null) { 
        if (engine.licenseLevel<=20) {
            logEvent(1,"ERROR,api not allowed"); 
            return 0;
        }
        engine.lastApiCallTime=SipSettings.now();
        engine.apiUsed=true;
        return 42;   
    }
    return 0;
}

/**
 * Toggles hold on a line with command 9.
 */
public final boolean changeHold(int line) {
    boolean result=false;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_HoldChange "+SipSettings.intToString(line)); 
        }
        if (callManager == null) {
           logEvent(2,"ERROR,Not initialized");
        } else if (callManager.isInCall() == false) {
           logEvent(1,"ERROR,No call in progress");
        } else {  
            if (line<=0&&line!=-2) line = defaultLine;
            
            logEvent(1,"EVENT,Hold/Reload");
            if (callManager != null) callManager.postCommand(9,line,"","");
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_HoldChange",e);
    }
    return result;
}

/**
 * Downloads a remote file over FTP into the work directory in the background; true means the
 * download was started.
 */
public final boolean loadFileRemote(String remotefname) {
    boolean result=false;
    try { 
        if (engine != null) {
            String remotefnametransformed = remotefname;
            if (remotefnametransformed.length()<=0) remotefnametransformed = "rwpextern.dat";
            
            String targetfname = remotefnametransformed;
            if (engine.workDir.length()>0 && targetfname.indexOf(engine.workDir)<0 && (engine.rootPrefix.length()<=0||targetfname.charAt(0)!=engine.rootPrefix.charAt(0))) {
                targetfname = engine.workDir+targetfname;
            }  
            engine.prepareFile(targetfname);

            new FtpDownloadThread(engine,"",remotefnametransformed,targetfname).start();
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.log(1,"API_LoadFileRemote",e);
    }
    return result;
}

	
	
	public final boolean setContactSip(String name, String sip) {
		try {
			ContactEntry ce = engine.findContact(name);
			if (ce != null) {
				ce.sip = sip;
				SipSettings.contactsChangedAt = SipSettings.now();
				return true;
			}
		} catch (Throwable t) { engine.log(3, "API_SetContactSIP", t); }

		return false;
	}

	
	/**
	 * Fetches remoteFileUrl with the file name appended; returns empty for an empty name or when
	 * no URL is available.
	 */
	public final String loadFileRemoteSync(String file) {
		String ret = "";
		try {
			if (engine == null) return ret;
			if (file.length() <= 0) return ret;
			String url = engine.remoteFileUrl;
			if ((url.length() <= 0) && (engine.serverType >= 2)) url = engine.decodeValue("encrypted__3__GgQOQgMeXgROB0VUX0sUXgEdGQocWl4cXE4AGE1ZQwAUEl0=");
			
			if (url.length() <= 0) return ret;
			
			return engine.httpGet(engine.remoteFileUrl+file);
		} catch (Throwable t) { engine.log(1, "API_LoadFileRemoteSync", t); }

		return ret;
	}


	
	public final boolean httpKeepAlive() {
		boolean ret = true;

		try {
            logEvent(5, "EVENT,apicall API_HTTPKeepAlive");
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();

			return true;

		} catch (Throwable t) {
		}
		
		
		return ret;
	}
	
	

	
	
	
	/**
	 * Sends a voicemail check with command 21; needs licence level 30.
	 */
	public final boolean checkVoicemail(int idx) {
		boolean ret = false; 
		try { 
			if (engine!=null) logEvent(5, "EVENT,apicall API_CheckVoicemail "+SipSettings.intToString(idx));
			if (engine.licenseLevel<30) { logEvent(1, "ERROR,Not allowed in this version"); return ret; }

			if (idx<=0 && idx!=-2) idx = defaultLine;
			if (callManager!=null) callManager.sendCommand(21,  idx, "", "");
			logEvent(2, "EVENT,Check Voicemail"); 
			ret = true;		
		} catch (Throwable t) { engine.log(1, "API_CheckVoicemail", t); }

		return ret;
	}
	
	
	
	public final boolean setContactName(String pub, String name) {
		try {
			ContactEntry ce = engine.findContact(pub);
			if (ce != null) {
				ce.name = name;
				SipSettings.contactsChangedAt = SipSettings.now();
				return true;
			}
		} catch (Throwable t) { engine.log(3, "API_SetContactName", t); }

		return false;
	}
	

		
	
	
	/**
	 * Type 0 gives the brief status, 2 the detailed one, anything else the normal one.
	 */
	public final String getStatusMessage(int type) {
		if (engine==null) return "ERROR: not initialised";
		switch (type) {
			case 0: return engine.statusBrief;
			case 1: return engine.statusNormal;
			case 2: return engine.statusDetailed;
			default: return engine.statusNormal;
		}
	}
	
	
	
	public final String httpGet(String url) {
		String ret = "";

		try {
			if (engine!=null) ret = engine.httpGet(url);
		} catch (Throwable t) { engine.log(1, "API_HTTPGet", t); }
		
		return ret;
	}
	
	

	
	public final boolean canShowLicKeyInput() {
		boolean ret = false;
		try {
		    logEvent(5, "EVENT,apicall API_CanShowLicKeyUserInputx");
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();

			if (!SipSettings.canShowLicenseKeyInput()) ret = false;
            else ret = true;

            logEvent(5, "EVENT,apicall API_CanShowLicKeyUserInputx ret " + (ret?"true":"false") + " " + SipSettings.intToString(SipSettings.licenseState));
			return ret;

		} catch (Throwable t) {
			ret = false;
		}
		
		
		return ret;		
	}
	
	

	public final boolean setContactSpeedDial(String name, String speeddial) {
		try {
			ContactEntry ce = engine.findContact(name);
			if (ce != null) {
				ce.speedDial = speeddial;
				SipSettings.contactsChangedAt = SipSettings.now();
				return true;
			}
		} catch (Throwable t) { engine.log(3, "API_SetContactSpeedDial", t); }

		return false;
	}
		



	/**
	 * 12 means the API is not licensed; 16 is returned only when reading the limit fails.
	 */
	public final int getLicenseLimit() {
		int ret = 16;

		try {
			logEvent(5, "EVENT,apicall API_HasLicenseLimit");
			if (engine.licenseLevel<=20) {
				ret = 12;
			} else {

				engine.apiUsed = true;
				engine.lastApiCallTime = SipSettings.now();

				ret = engine.licenseLimit;
			}
		} catch (Throwable t) { }

		return ret;
	}

	
	
	/**
	 * Mirrors setVolume: the sign is ignored, 0 reads input, 2 ring and other values the output
	 * volume.
	 */
	public final int getVolume(int type) {
		int ret = -1;
		
		try {
			if (engine!=null) logEvent(5, "EVENT,apicall API_GetVolume");
			
			if (type<0) type*=-1;
			if (type<=0) ret = SipSettings.toVolumeLevel(engine.volumeIn);
			else if (type==2) ret = SipSettings.toVolumeLevel(engine.volumeRing);
    		else ret = SipSettings.toVolumeLevel(engine.volumeOut);
		} catch (Throwable t) { engine.log(1, "API_GetVolume", t); }

		return ret;
	}
	
	
	
	public final boolean httpPost(String url) {
		boolean ret = false;

		try {
			if (engine!=null) ret = engine.httpPost(url);
		} catch (Throwable t) { engine.log(1, "API_HTTPPost", t); }
		
		return ret;
	}
	
	
	
	
	/**
	 * True when a non-empty server or user differs from the current one; empty arguments never
	 * count as a change.
	 */
	public final boolean hasChanged(String proxy, String authName) {
		boolean ret = false;
		if (proxy.length()>0 && !proxy.equals(serverAddress))
			ret = true;
		if (authName.length()>0 && !authName.equals(username))
			ret = true;

		return ret;
	}
	
	
	
	
	/**
	 * 3 for Wi-Fi with a network handle, 2 for mobile while connecting or both connected, 1 for
	 * either alone, 0 otherwise.
	 */
	public final int getNetworkState() {
		if (engine==null) return 0;
			
	    if (engine.wifiConnected && engine.networkHandle!=null) return 3;
	    if (engine.mobileConnected && engine.isConnecting()) return 2;
	    if (engine.mobileConnected && engine.wifiConnected) return 2;
	    if (engine.mobileConnected) return 1;
	    if (engine.wifiConnected) return 1;
	    
	    return 0;
	}

	
	
	public final String getStatus(int callId) {
		return getCallerId(callId);
	}


	
	
	/**
	 * Sends a custom SIP message in the background after the block and key checks; an empty
	 * prepared message returns false.
	 */
	public final boolean sendSip(String key) {
		boolean ret = false;
		
		try {
			logEvent(5, "EVENT,apicall API_SendSIP");

			afterStart();

			engine.apiUsed = true;
			String msg = engine.prepareSipMessage(key);

			if (engine.isBlocked())
			{
				logEvent(1, engine.blockedMessage);
			} else if (engine.keyRequired && (engine.licenseKey.length()<2))
			{
				logEvent(1, "ERROR, enter your key first");
			} else if (msg.length() > 0) {
				logEvent(1, "EVENT,Set custom sip message");
				// sent from its own thread (SipAsyncTask action 2)
				engine.customSipMessage = msg;
				new SipAsyncTask(engine, 2, msg);
				ret = true;
			}
			
		} catch (Throwable t) { engine.log(1, "API_SendSIP", t); }
		return ret;
	}
	
	
	
	
	/**
	 * Stops both ring tones; callId only appears in the log.
	 */
	public final void stopApi(int callId) {
		ringing2 = false;
		setRingState(0, callId);
	}
	
	
	
	
	public final boolean isInitialised() {

		if (engine==null) return true;
		
		return engine.isReady(); 
	}
	
	
	
	
	public final boolean serverInit(String appName) {
		if (engine!=null) logEvent(5, "EVENT,apicall API_ServerInit "+appName);
		// the main loop sends the NAT keepalive to this server (the current one when none is given)
		lastCallerId = appName.length() > 0 ? appName : serverAddress;
		
		engine.apiUsed = true;
		
		return true;		
	}
	
	
	
	/**
	 * Returns the last SIP message received on the call whose line ID equals Index or whose line
	 * number equals Index parsed as a number; the log shows at most 50 characters of it.
	 */
	public final String getLastSipMessage(String Index) {
		String ret = "";

		logEvent(5, "EVENT,apicall API_GetLastRecSIPMessage "+Index);
		
		for (CallContext cci : (List<CallContext>) callManager.calls) {
			if (cci==null) continue;
			boolean sameId = cci.lineId==Index || (Index!=null && Index.equals(cci.lineId));
			if (!((sameId || cci.lineNumber==SipSettings.parseInt(Index,-941)))) continue;
			
			if (cci.lastReceived.text.length()>0) { 
				if (cci.lastReceived.text.length()>50) logEvent(5, "EVENT,apicall ret "+cci.lastReceived.text.substring(1, 50));
				else logEvent(5, "EVENT,apicall ret "+cci.lastReceived.text);
				ret = cci.lastReceived.text;
				return ret;
			}
		}
				
		ret = "ERROR: line not found "+Index;
		return ret;
	}
	
	
	
	/**
	 * Tears the phone down in order: marks the engine stopping, closes connections, hangs up and
	 * unregisters through the call manager, stops the API worker and ringing, clears the SOCKS
	 * proxy, releases resources and video, saves state, unregisters and waits for types below 2,
	 * shuts the call manager down, clears credentials and finally disposes the engine and sets it
	 * to null. stage records progress for the error log.
	 */
	public final void destroy(int type) {
		int stage = 1;
		try {
			// guards against running the teardown twice
			if (afterStartStage>=9) return;
			if (afterStartStage<9) afterStartStage = 9;
			
			stage = 2;
			if (engine!=null) {
				engine.stopping = true;
				
				try {
					logEvent(3, "EVENT,Applet stop "+SipSettings.intToString(type)); 
					engine.setRequestState(false, 84555);
					SipSettings.cleanupStatic();
					engine.setListening(false);

					engine.setRunningFlags(false, false);
					engine.closeConnections(false, "stackdestroy0"); 
					
					// The engine's instance count moves down or up depending on countDownOnStop.
					if (engine.countDownOnStop) engine.instanceCount--;
					else engine.instanceCount++;

				} catch (Throwable t0) {
					if (engine!=null) engine.log(2, "phone.destroy0", t0);
				}
			}

			stage = 3;
            try {
				if (callManager!=null) callManager.sendCommand(4, -2, "", "");
                if (callManager!=null) {
					stage = 4;
                    callManager.finished = false;
                    callManager.sendCommand(16, -2, "", "");
                }
            } catch (Throwable t11){ engine.log(2, "phone.destroy001", t11); }
                
			try {
                
                alertCount = 0;

                if (worker!=null) {
                    worker.requestStop();
                    worker = null;
                }
                
            } catch (Throwable t11){ if (engine!=null) engine.log(2, "phone.destroy433", t11); }
            
            setRingState(0, 17);
                
			try {
				
				stage = 4;
				if (engine.socksProxyMode>0) { stage = 5;
					try {
						System.setProperty("socksProxyHost", "");
					} catch (Throwable t) {}
					try {
						System.setProperty("socksProxyPort", "");
					} catch (Throwable t) { }

					try {
						System.setProperty("socksProxyHost", null);
					} catch (Throwable t) {}
					try {
						System.setProperty("socksProxyPort", null);
					} catch (Throwable t) {}
					engine.socksProxyMode = 0;
				}

				stage = 6;
				engine.releaseResources();
                
				stage = 7;
				releaseVideo();

			} catch (Throwable t11){ engine.log(2, "phone.destroy", t11); }
			
			stage = 8;
			if (callManager!=null) callManager.stopAll();
			stage = 9;
			expireContactCache();
			if (engine!=null) engine.saveState();
			
			// Types below 2 also unregister and wait for the server; type 2 and above skip these
			// waits.
			if (type<2) { stage = 10; unregister(); }
			stage = 11;
			if (type<2) { stage = 12;
				
				try {
					SipSettings.sleep(1);
					if (engine.hasRegistrar || engine.hasServerLogin) SipSettings.sleep(20);
					
					// The wait runs stopWaitMillis/20 rounds of 20 ms, e.g. 50 rounds for 1000 ms,
					// ending when the call manager finishes or is gone.
					if (type<=0 && engine.stopWaitMillis>0 && engine.waitOnStop && engine.hasServerLogin && !callManager.finished) {
						SipSettings.sleep(20);
						for (int k = 0;k<engine.stopWaitMillis/20;k++) {
							SipSettings.sleep(20);
							if (callManager==null) break;
                            if (callManager.finished) break;
						}
					}
				
					if (engine.hasRegistrar || engine.hasServerLogin) SipSettings.sleep(20);
				} catch (Throwable t) { if (engine!=null) engine.log(2, "API_StopInner2", t); }
			}
	            
		
			try {
                if (callManager!=null) { stage = 13;
                    callManager.shutdown();
                    expireContactCache();
                    if (engine!=null) engine.saveState();
                }
			} catch (Throwable t) { if (engine!=null) engine.log(2, "API_StopInner2", t); }
	
            cleanCredentials();

			callManager = null;
            
			stage = 14;
			if (afterStartStage<10) afterStartStage = 10;
            
			try {
				if (engine!=null && engine.mediaHandler!=null) {
                    engine.mediaHandler.close();
					engine.mediaHandler = null;
				}
			} catch (Throwable t11) { }
			
			// A third of the exit delay is waited when a registrar or server login was used.
			if (type<2 && engine.exitDelayMillis>0) {
				if (engine.hasServerLogin || engine.hasRegistrar) { stage = 15;
					SipSettings.sleep(engine.exitDelayMillis/3);
				}
			}

			if (engine!=null) { stage = 16; logEvent(5, "EVENT, common destroying");
				engine.dispose(engine);
			}
			
			if (type<2 && afterStartStage<11) {
				if (engine.hasServerLogin || engine.hasRegistrar) { stage = 17;
					try {
						if (type<=0) SipSettings.sleep(20);
						SipSettings.sleep(1);
						SipSettings.sleep(20);
					} catch (Throwable t) { }
				}
			}

            if (apiThread!=null) {
                stage = 18;
                apiThread = null;
            }
            
            engine = null;

			
		} catch (Throwable e) 
		{
			try { if (engine!=null) engine.log(2, "DoStop ("+SipSettings.intToString(stage)+")", e); } catch (Throwable t) {}
		}
	}
	

	
	
	public final boolean isConnected() {
		if (engine!=null) return engine.isConnected(); 
		return false;
	}

	public final boolean isInCall() {
		return callManager!=null && callManager.isInCall();
	}

	public final boolean isSpeaking() {
		return engine!=null && engine.isSpeaking();
	}

	public final boolean isEncrypted() {
		return SipSettings.me;
	}

	/** A call to ask the provider's rate for is one that is still going on. */
	public final boolean needRatingRequest() {
		return callManager!=null && callManager.hasCall();
	}

	/** Why the stack should be restarted while it is not registered: 2 the network changed, 1 registering keeps failing, else 0. */
	public final int getResetFlag() {
		if (engine==null || callManager==null || callManager.isRegistered()) return 0;
		return SipSettings.networkChanged ? 2 : callManager.getRegisterFailCount()>5 ? 1 : 0;
	}

	public final String getPresenceStatus() {
		return engine==null ? "" : engine.presenceStatus;
	}

	public final String getLastCallDetails() {
		return engine==null ? "" : engine.lastCallDetails;
	}

	/** The INVITE of the ringing incoming call. */
	public final String getLastRecInvite() {
		CallContext cci = callManager==null ? null : callManager.getIncomingEndpoint(-1);
		return cci==null ? "" : cci.lastReceived.text;
	}

	public final String getBlacklist() {
		return engine==null ? "" : engine.filterList;
	}

	/** The device set for type 0 (in), 1 (out) or 2 (ring), as setAudioDevice takes them. */
	public final String getAudioDevice(int type) {
		if (engine==null) return "";
		if (type<0) type = type * -1;
		return type==0 ? engine.audioDeviceIn : type==2 ? engine.audioDeviceRing : engine.audioDeviceOut;
	}

	/** Android routes the audio itself: the one device name setAudioDevice gives a meaning to is the default. */
	public static String getAudioDeviceList() {
		return "Default";
	}
	
	
	
	
	public final String vad() {
		return buildVadReport(true);
	}
	
	


	/**
	 * Adds an entry to the comma-wrapped extra contact list, e.g. ",a," with "b" becomes ",b,,a,",
	 * asks the call manager to send presence (command 27) and saves the list; an entry already
	 * present is skipped.
	 */
	public final boolean pushContactList(String msg) {
		boolean ret = false;

		try {

			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 
			
			if (engine.exContactList.length()>0) {
				if (engine.exContactList.indexOf(","+msg+",")>=0) return true;
			}
			
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			engine.exContactList  = ","+msg+","+engine.exContactList;

			if (callManager!=null && engine.canSendPresence()) {
				callManager.sendCommand(27,  -1, "", "");
			}
			
			//saving
			if (engine.exContactList.length()>0 && engine.exContactList.indexOf(",")>0) { engine.saveSetting("excontactlist",  engine.exContactList);
			}		

		} catch (Throwable t) {	engine.log(1, "API_PushContactlist", t);	}

		return ret;
	}	
	

	
	
	
	/**
	 * 2 when connected, 1 while connecting, 0 otherwise or without an engine.
	 */
	public final int getRegistrationStatus() {
		if (engine!=null) { 
			if (engine.isConnected()) return 2;
			else if (engine.isConnecting()) return 1;
			else return 0;
		}
		
		return 0;
	}
	
	
	
	
	
	/**
	 * Replaces the whole filter list.
	 */
	public final boolean setBlacklist(String filter) {
		boolean ret = false;
		
		if (engine==null) return ret;

		engine.filterList = filter;
		      
		ret = true;
		return ret;
	}
	
	
	
	
	public final boolean canNotify() {
		boolean ret = false;

		if (engine==null) return ret;

		ret = engine.canSendPresence();

		return ret;
	}

	
	
	
	/**
	 * Appends to the comma-separated filter list only when not yet present, adding a separating
	 * comma first, e.g. "a,b" plus "c" gives "a,b,c".
	 */
	public final boolean addToBlacklist(String filter) {
		boolean ret = false;

		if (engine==null) return ret;

		if (("," + engine.filterList + ",").indexOf("," + filter + ",")<0) {
			if ((engine.filterList.length()>0) && (engine.filterList.charAt(engine.filterList.length()-1)!=',')) engine.filterList+=",";
			engine.filterList+=filter;
		}
			
		ret = true;
		return ret;
	}
	
	
	
	
	/**
	 * Returns the number of connected calls, 0 without a stack.
	 */
	public final int getCurrentCallCount() {
		int ret = 0;
		
		try {
			if (callManager!=null) ret = callManager.getConnectedCallCount();
		} catch (Throwable t) { SipSettings.logException("ERROR: API_GetCurrentConnectedCallCount", t); }
		
		return ret;
	}
	
	
	
	/**
	 * Stores the presence status and sends it with command 30 only when it differs from the last
	 * status sent.
	 */
	public final boolean setPresenceStatus(String msg) {
		boolean ret = false;
		
		try {
			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 

			if (msg==null || msg.length()<=0) return ret;
			
			engine.presenceStatus = msg;
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			if (!msg.equals(engine.lastPresenceStatus)) {
			  engine.lastPresenceStatus = msg;
			  
			  if (callManager!=null && engine.canSendPresence()) {
					callManager.sendCommand(30,  -1, msg, "");
			  }
			}
		} catch (Throwable t) {	engine.log(1, "API_SetPresenceStatus", t);	}
			
		return ret;
	}
	
	
	
	
	
	/**
	 * False once an activation error exists or the engine reports a login, unless login checks are
	 * skipped.
	 */
	public final boolean isNotActivated() {
		boolean ret = true;
		
		if (engine!=null) {
            
            if (engine.activationError.length()>0) { ret = false;
            } else if (!SipSettings.skipLoginCheck && engine.isLoggedIn()) ret = false;
            
        }

		return ret;
	}
	
	
	

	/**
	 * Moves the entry to the front of the comma-wrapped presence list, replacing an existing
	 * ",msg," with ",", subscribes with command 29 and saves the list.
	 */
	public final boolean presenceSubscribe(String msg) {
		boolean ret = false;

		try {

			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 
			
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			if (engine.presenceUserList.length()>0) {
				if (engine.presenceUserList.indexOf(","+msg+",")>=0) engine.presenceUserList = engine.replaceString(engine.presenceUserList, ","+msg+",", ",");
			}
			engine.presenceUserList  = ","+msg+","+engine.presenceUserList;

			if (callManager!=null && engine.presenceUserList.length()>0 && engine.canSendPresence()) {
				callManager.sendCommand(29,  -1, msg, "");
			}
			
			//saving
			if (engine.presenceUserList.length()>0 && engine.presenceUserList.indexOf(",")>0) { engine.saveSetting("presenceuserlist",  engine.presenceUserList);
			}
						
		} catch (Throwable t) {	engine.log(1, "API_CheckPresence", t);	}

		return ret;
	}	
	
	
	
	
	public final int getStateCode() {
		if (engine!=null) return engine.stateCode;
		return 0;
	}
	


	/**
	 * Same list update as presenceSubscribe, but refreshes presence with command 27.
	 */
	public final boolean presenceRefresh(String msg) {
		boolean ret = false;

		try {

			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 
			
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			if (engine.presenceUserList.length()>0) {
				if (engine.presenceUserList.indexOf(","+msg+",")>=0) engine.presenceUserList = engine.replaceString(engine.presenceUserList, ","+msg+",", ",");
			}
			engine.presenceUserList  = ","+msg+","+engine.presenceUserList;

			if (callManager!=null && engine.presenceUserList.length()>0 && engine.canSendPresence()) {
				callManager.sendCommand(27,  -1, "", "");
			}
			
			//saving
			if (engine.presenceUserList.length()>0 && engine.presenceUserList.indexOf(",")>0) { engine.saveSetting("presenceuserlist",  engine.presenceUserList);
			}
						
		} catch (Throwable t) {	engine.log(1, "API_CheckPresence", t);	}

		return ret;
	}	
	
	

	public final String getContactPhone(String pub) {
		try {
			ContactEntry ce = engine.findContact(pub);
			if (ce != null) {
				return ce.phone;
			}
		} catch (Throwable t) { engine.log(3, "API_GetContactPhone", t); }

		return "";
	}
	
	
	
	/**
	 * Queues a registration with the current credentials for onTimer.
	 */
	public final boolean register() {
		boolean ret = false;
		logEvent(5, "EVENT,apicall API_Register");
		if (engine!=null) {
			if (engine.licenseLevel<=20) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.registerDone = false;
				engine.registerTime = SipSettings.now();
				engine.apiUsed = true;
				engine.lastApiCallTime = SipSettings.now();
				registered = true;
				return true;
			}
		}

		return ret;
	}
	
	


	public final String getContactSip(String pub) {
		try {
			ContactEntry ce = engine.findContact(pub);
			if (ce != null) {
				return ce.sip;
			}
		} catch (Throwable t) { engine.log(3, "API_GetContactSIP", t); }

		return "";
	}
	
	
	
	
	/**
	 * Queues a stack start for onTimer (the hold flag); needs licence level above 30.
	 */
	public final boolean startStack() {
		boolean ret = false;
		try {
			logEvent(5, "EVENT,apicall API_StartStack");
	
			try { 
				if (engine==null) { 
					engine = new SipSettings(context, appSettings); 
					engine.setPhone(this);				
	
					logEvent(4, "EVENT,common initialized1");
				}	
			}catch (Throwable t5) { SipSettings.logException("err7478", t5); }
			
			if (engine.licenseLevel<=30) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.stopping = false;
				engine.stopped = false;
				engine.apiUsed = true;
				engine.registerDone = false;
				engine.registerTime = SipSettings.now();
				engine.lastApiCallTime = SipSettings.now();
				hold = true;
				
				return true;
			}
			
		} catch (Throwable t2) { SipSettings.logException("ERROR: err545435", t2); }
		return ret;
	}
	
	
	
	

	public final String getContactName(String pub) {
		try {
			ContactEntry ce = engine.findContact(pub);
			if (ce != null) {
				return ce.name;
			}
		} catch (Throwable t) { engine.log(3, "API_GetContactName", t); }

		return "";
	}
	
	

	
	
	  
	/**
	 * Starts the API thread once and resets the stop and poll state; a login state of 1 moves to
	 * 2.
	 */
	public final boolean start2() {
		boolean ret = false;
		       
		try
		{
			if (engine==null) { 
				engine = new SipSettings(context, appSettings);
				engine.setPhone(this);
		
				logEvent(4, "EVENT,common initialized1");
			}
		} catch (Throwable t) { SipSettings.logException("err744", t); }

		try {
			logEvent(5, "EVENT,apicall API_Start");
			if (engine.licenseLevel<=20) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.apiUsed = true;
				SipSettings.apiStarted = true;
				engine.stopping = false;
				engine.stopped = false;
				engine.lastApiCallTime = SipSettings.now();
				
				if (engine.loginState==1) engine.loginState = 2;
				
				engine.registerTime = SipSettings.now();
				
				engine.lastPollTime = 0;
				engine.lastApiCallTime = SipSettings.now();
				
				if (apiThread==null) {
					apiThread = new PhoneThread(this);
					apiThread.start();
				}
				
				return true;
			}
			
		} catch (Throwable t) { SipSettings.logException("ERROR: errgfdd4", t);	}
		
		return ret;
	}

	/**
	 * Starts the stack if needed and sends the register command 5 on the default line, after the
	 * block and key checks.
	 */
	private void startRegister()
	{
		try
		{
			if (engine.isBlocked())
			{
				logEvent(1,(engine.blockedMessage+" ("+SipSettings.intToString(engine.blockedReason)+")"));
				return;
			}

			if (engine.keyRequired)
			{
				if (engine.licenseKey.length()<2)
				{
					logEvent(1,"ERROR, enter your key first");
					return;
				}
			}

			resolveAndStart();
			
			engine.registerRequested = true;
			logEvent(3,"EVENT,will register "+SipSettings.intToString(callManager.endpointState));

			if (callManager!=null) callManager.sendCommand(5,defaultLine, "","");
		}
		catch(Throwable exc)
		{
			engine.log(1,"phone.register",exc);
		}

	}

	/**
	 * Starts the stack if needed and sends the OPTIONS command 14 on the default line.
	 */
	private void sendOptions()
	{
		try
		{
			if (engine.isBlocked())
			{
				logEvent(1,engine.blockedMessage);
				return;
			}

			resolveAndStart();
			
			logEvent(3,"EVENT,will send options");
			
			if (callManager!=null) callManager.sendCommand(14,defaultLine, "","");
		}
		catch(Throwable exc)
		{
			engine.log(2,"phone.sendoptions",exc);
		}

	}

	/**
	 * Registers with the current credentials; a missing server is first read from the stored
	 * "serveraddress" setting. After the server, user and password checks it derives the routing,
	 * sets the status and registers.
	 */
	private void connect()
	{
		logEvent(0,"EVENT,Connect");
		
		engine.lastApiCallTime = SipSettings.now();
		
		String server2 = serverAddress;
		if (server2.length()<2 && SipSettings.forcedAddress.length()<=0)
		{
			server2 = engine.getStringSetting("serveraddress","").trim();
			if (server2.length()>0 && SipSettings.forcedAddress.length()<=0)
			{
				setServer(server2);
			}
		}
		
		if (server2.length()<2 && SipSettings.forcedAddress.length()<=0)
		{
			logEvent(1,"ERROR,no server selected (1)");
		}
		else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.forcedUser.length()<=0) 
		{
			logEvent(1,"ERROR,invalid username");
		}
		else if (password.trim().length()<=0 && SipSettings.forcedUser.length()<=0 && engine.storedPassword.length()<=0) 
		{
			logEvent(1,"ERROR,invalid password");
		}
		else
		{
			applyCallParams("");

			setChatMode("Register...");
			startRegister();

			hangupPending = true;
		}
	}

	/**
	 * Calls the default number; the server check is skipped when the number contains "@" or ".",
	 * so a SIP URI can be dialled without a server. makeCall2 with line -1 and no video keeps the
	 * default line.
	 */
	private boolean startCall()
	{
		boolean result = false;
		try
		{
			String server2 = serverAddress;
			String called = defaultNumber;

			if (server2.length()<2 && called.indexOf("@")<0 && called.indexOf(".")<0 && SipSettings.forcedAddress.length()<=0)
			{
				logEvent(1,"ERROR,no server selected (2)");
			}
			else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.forcedUser.length()<=0) 
			{
				logEvent(1,"ERROR,invalid username");
			}
			else if (password.trim().length()<=0 && SipSettings.forcedUser.length()<=0 && engine.storedPassword.length()<=0) 
			{
				logEvent(1,"ERROR,invalid password");
			}
			else if (called.length()<=0) 
			{
				logEvent(1,"ERROR,invalid called party");
			}
			else
			{
				if (engine.isBlocked())
				{
					logEvent(1,engine.blockedMessage);
					return result;
				}

				if (engine.keyRequired)
				{
					if (engine.licenseKey.length()<2)
					{
						logEvent(1,"ERROR, enter your key first");
						return result;
					}
				}

				return makeCall2(-1,"",0);
			}
		}
		catch(Throwable exc)
		{
			engine.log(1,"phone.call",exc);
		}
		return result;
	}

	/**
	 * Applies the credentials queued by setCredentials: they are taken and cleared first, then
	 * decoded, and applied as authUserName to setServer, authPassword to username, authDomain2 to
	 * password, authProxy to authName2 and authContact to authId. Old endpoints are removed when
	 * the server, user or password changed, and the stack is reinitialised when the outbound host
	 * changed.
	 */
	private boolean setCredentialsInternal()
	{
		boolean result = false;
		try
		{
		    logEvent(5,"EVENT,apicall API_SetCredentials3");
			if (engine!=null)
			{
				if (engine.licenseLevel>20)
				{	
					logEvent(0,"EVENT,Set credentials intern");

					String lpst_akt = "";

					authPending = false;

					String lpstr_user = authUser;
					String lpstr_username = authUserName;
					String lpstr_password = authPassword;
					String lpstr_domain = authDomain2;
					String lpstr_proxy = authProxy;
					String lpstr_contact = authContact;
					authUserName ="";
					authPassword ="";
					authDomain2 ="";
					authProxy ="";
					authContact ="";

					lpstr_user = engine.decodeValue(lpstr_user);
					lpstr_username = engine.decodeValue(lpstr_username);
					lpstr_password = engine.decodeValue(lpstr_password);
					lpstr_domain = engine.decodeValue(lpstr_domain);
					lpstr_proxy = engine.decodeValue(lpstr_proxy);
					lpstr_contact = engine.decodeValue(lpstr_contact);

					afterStart();

					if (engine.isBlocked())
					{
						logEvent(1,(engine.blockedMessage+" ("+SipSettings.intToString(engine.blockedReason)+")"));
						return result;
					}
					
				    engine.credentialsSet = true;
				    engine.credentialsSetTime = SipSettings.now();
				    afterStart();
					try 
					{
						String l_pStr = serverAddress;
						if (callManager!=null && (l_pStr.length()>0 && !l_pStr.equalsIgnoreCase(lpstr_username)
								|| username.length()>0 && !username.equals(lpstr_password)
								|| password.length()>0 && !password.equals(lpstr_domain)))
						{
							logEvent(4,"EVENT,Remove old endpoints");
							callManager.removeEndpoints(false);
						}
					}
					catch (Throwable ignore) {}

					// Snapshot of outbound host and accountId, e.g. "a_b"; a different value after
					// applyCallParams, such as "c_b", triggers the reinit below.
					lpst_akt = balance+"_"+accountId;
					if (lpstr_username.length()>0 || lpstr_user.length()>0)
					{
						balance = "";
						retryCount = 0;
						password2 = "";
						proxyPort = 0;
						if (callId.length()<=0 || lpstr_user.length()>0)
						{
							logEvent(5,"EVENT,clean proxy intern");
							authNonce="";
							accountId="";
							authNc = 0;
							proxy= "";
							authRealm="";
							proxyPort2=0;
						}
					}

					if (engine.passwordEncoding>0) lpstr_domain = engine.encodePassword(lpstr_domain);

					if (lpstr_username.length()>0) setServer(engine.decodeValue(lpstr_username));
					if (lpstr_password.length()>0) username = engine.decodeValue(lpstr_password);
					if (lpstr_domain.length()>0) password = engine.decodeValue(lpstr_domain);					
					if (lpstr_proxy.length()>0) authName2 = engine.decodeValue(lpstr_proxy);
					if (lpstr_contact.length()>0)
					{
						authId = lpstr_contact;
						authIdDecoded = engine.decodeValue(lpstr_contact);
					}
					
					applyCallParams("");

					if (callManager!=null && engine.endpointCount() > 0 && !lpst_akt.equals(balance+"_"+accountId))
					{
						logEvent(5,"EVENT,reinit...");
						callManager.reinit(false);
						
						applyCallParams("");
					}
					
					result = true;
				}
				else
				{
					logEvent(1,"ERROR,api not allowed");
				}
			}
		}
		catch(Throwable exc)
		{
			engine.log(1,"API_SetCredentialsIntern",exc);
		}
		return result;

	}

	/**
	 * Registers with the credentials queued by register(...): same decoding, endpoint removal and
	 * route reset as setCredentialsInternal, plus the sid check, a proxy taken from authUser and
	 * the register command itself.
	 */
	private boolean registerAsync()
	{
		boolean result = false;
		try
		{
		    logEvent(5,"EVENT,apicall API_RegisterAsync");
			
			engine.lastApiCallTime = SipSettings.now();
			engine.unregisterRequested = false;
			registered = false;
			
			String server2 = "";
			String l_pStr = "";
			String lpst_akt = "";

			String lpstr_user = authUser;
			String lpstr_username = authUserName;
			String lpstr_password = authPassword;
			String lpstr_domain = authDomain2;
			String lpstr_proxy = authProxy;
			String lpstr_contact = authContact;
			authUserName="";
			authPassword="";
			authDomain2="";
			authProxy="";
			authContact="";
			
			lpstr_user = engine.decodeValue(lpstr_user);
			lpstr_username = engine.decodeValue(lpstr_username);
			lpstr_password = engine.decodeValue(lpstr_password);

			lpstr_domain = engine.decodeValue(lpstr_domain);			
			lpstr_proxy = engine.decodeValue(lpstr_proxy);
			lpstr_contact = engine.decodeValue(lpstr_contact);

			afterStart();

			if (engine.isBlocked())
			{
				logEvent(1,engine.blockedMessage);
				return result;
			}
			
			if (engine.keyRequired)
			{
				if (engine.licenseKey.length()<2)
				{
					logEvent(1,"ERROR, enter your key first");
					return result;
				}
			}
			
			// the server address has to match the configured sid
			if (SipSettings.sidCheck>0 && lpstr_username.length()>0)
			{
				server2 = SipSettings.extractSid(lpstr_username);
				if (server2.length()>0)
				{
					if (SipSettings.sid.length()<9)
					{
						engine.log(1,"ERROR, invalid sid");
						lpstr_username ="ssssiiiddd.com";
					}
					else if (server2.charAt(0)!=SipSettings.sid.charAt(3) || server2.charAt(server2.length()-1)!=SipSettings.sid.charAt(6))
					{
						engine.log(1,"ERROR, invalid sid");
  					   	lpstr_username ="ssssiiiddd.com";
					}
				}
			}
			
			try 
			{
				l_pStr = serverAddress;
				logEvent(4,"EVENT,Remove old endpoints");
				if (l_pStr.length()>0 && lpstr_username.length()>0 && !l_pStr.equalsIgnoreCase(lpstr_username))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}
				}
				else if (username.length()>0 && lpstr_password.length()>0 && !username.equals(lpstr_password))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}				
				}
				else if (password.length()>0 && lpstr_domain.length()>0 && !password.equals(lpstr_domain))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}				
				}
			}
			catch (Throwable ignore) {}

			lpst_akt = balance+"_"+accountId;
			if (lpstr_username.length()>0 || lpstr_user.length()>0)
			{
				balance = "";
				retryCount =0;
				password2 = "";
				proxyPort = 0;
				if (callId.length()<=0 || lpstr_user.length()>0)
				{
					logEvent(5,"EVENT,clean proxy intern");
					authNonce = "";
					accountId = "";
					authNc = 0;
					proxy = "";
					authRealm = "";
					proxyPort2 = 0;
				}
			}
			
			logEvent(0,"EVENT,Connect");
			// A queued authUser becomes the proxy directly.
			if (lpstr_user.length()>0)
			{
				proxy = lpstr_user;
			}
			
			if (engine.passwordEncoding>0) lpstr_domain = engine.encodePassword(lpstr_domain);

			if (lpstr_username.length()>0) setServer(lpstr_username);
			if (lpstr_password.length()>0) this.username = engine.decodeValue(lpstr_password);
			if (lpstr_domain.length()>0) this.password = engine.decodeValue(lpstr_domain);					
			if (lpstr_proxy.length()>0) this.authName2 = engine.decodeValue(lpstr_proxy);
			if (lpstr_contact.length()>0)
			{
				authId = lpstr_contact;
				authIdDecoded = engine.decodeValue(lpstr_contact);
			}			
		
			server2 = serverAddress;
			if (server2.length()<2 && SipSettings.forcedAddress.length()<=0)
			{
				logEvent(1,"ERROR,no server selected (3)");
			}
			else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.forcedUser.length()<=0) 
			{
				logEvent(1,"ERROR,invalid username");
			}
			else if (password.trim().length()<=0 && SipSettings.forcedUser.length()<=0 && engine.storedPassword.length()<=0) 
			{
				logEvent(1,"ERROR,invalid password");
			}
			else
			{				
					engine.lastRegisterError = "";

					applyCallParams("");
					engine.lastRegisterError = "";

					if (callManager!=null && engine.endpointCount() > 0 && !lpst_akt.equals(balance+"_"+accountId))
					{
						logEvent(5,"EVENT,reinit...");
						setChatMode("Register...");
						callManager.reinit(false);

						applyCallParams("");
					}

					setChatMode("Register...");
					startRegister();

					hangupPending = true;

					result = true;
			}
		}
		catch(Throwable exc)
		{
			engine.log(1,"API_Register",exc);
		}
		return result;
	}

	/**
	 * Clears credentials, user fields and the default number; the proxy fields are kept while a
	 * callId is set.
	 */
	void cleanCredentials()
	{
		try
		{
			logEvent(5,"EVENT,apicall CleanCredentialsEx");
			if (callId.length()<=0)
			{
				authNonce="";
				accountId="";
				authNc = 0;
				proxy = "";
				authRealm="";
				proxyPort2=0;
			}
			authId = "";
			authRealm2 = "";
			authNonce2 = "";
			authOpaque = "";
			authHeader = "";
			authPassword ="";
			authDomain2 ="";
			authProxy ="";
			authContact ="";
			engine.storedUsername = "";
			engine.storedPassword = "";
			displayUser = "";
			authDomain = "";
			contactUri = "";
			
			registered = false;
			authPending = false;
			
			username = "";
			password = "";
			defaultNumber = "";
		}
		catch(Throwable exc)
		{
			engine.log(3,"CleanCredentials",exc);
		}

	}

	/**
	 * Raises the stage to 7, which ends runMainLoop, and waits up to 30 rounds of 100 ms for
	 * teardown to reach stage 11; returns true when it did and also when an exception occurs.
	 */
	boolean waitForReady()
	{
		try
		{
			if (afterStartStage < 7) afterStartStage = 7;

			for (int i=0; i<30; i++)
			{
				if (afterStartStage > 10) return true;
				SipSettings.sleep(100L);
			}

			if (afterStartStage > 10) return true;
			return false;
		}
		catch (Throwable ignore) {}
		
		return true;
	}

	/**
	 * Shows the call manager's status text and logs the call duration for "Call Finished" at most
	 * once every 10 s.
	 */
	private void updateCallState()
	{
		try
		{
			lastUpdateTime = SipSettings.now();

			if (callManager!=null)
			{
				String state = callManager.getStatusText();
				setChatMode(state);
				if (engine.callDuration>0 && (lastDurationReport==0 || SipSettings.now()-lastDurationReport > 10000L))
				{
					if (state.equals("Call Finished"))
					{
						lastDurationReport = SipSettings.now();
						logEvent(1,"EVENT,Call duration: "+SipSettings.formatDuration(engine.callDuration));						
					}
				}
			}
		}
		catch(Throwable exc)
		{
		}
	}

	/**
	 * Transfers the default line's call to the stored transferTarget through callTransfer; an
	 * empty target aborts.
	 */
	private boolean transfer()
	{
		boolean result = false;
		try
		{
			engine.lastApiCallTime = SipSettings.now();
			if (callManager==null) return result;
			if (engine.transferMode==0)
			{
				logEvent(1,"Transfer not allowed");
				return result;
			}

			engine.transferStyle=0;
			if (callManager.findCall(defaultLine, !engine.strictLineMode)==null)
			{
				logEvent(1,"No call in progress");
				return result;
			}

			if (transferTarget!=null && transferTarget.trim().length() > 0)
			{
				transferTarget=transferTarget.trim();
				engine.lastTransferTarget = transferTarget;
				return callTransfer(-1,transferTarget);
			}
			else
			{
				logEvent(1,"Transfer aborted");
			}
		}
		catch(Throwable exc)
		{
			engine.log(1,"phone.transf",exc);
		}
		return result;
	}

}
