package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;
import java.util.Locale;

/**
 * Holds one account's settings and call state. After applyCallParams runs, several fields act as
 * route slots whatever their names: lastStatus is the route, password2/proxyPort its host and
 * port, proxy/authRealm/proxyPort2 the proxy, authName/balance/retryCount the outbound address,
 * authNonce/accountId/authNc the outbound proxy.
 */
public final class AccountSettings {
    static String globalText = "";
    static ToneGenerator toneGenerator = null;
    public int[] lineStates;
    PhoneHandler phoneHandler = null;
    boolean started = false;
    public boolean active = false;
    String serverAddress = "";
    String username = "";
    String password = "";
    String defaultNumber = "";
    String authName2 = "";
    String authIdDecoded = "";
    Context applicationContext = null;
    StackWrapper wrapper = null;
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
    int ringVolume = -9;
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
    public boolean registerPending = true;
    public boolean callPending = false;
    public boolean autoCallPending = false;
    public boolean natCheckRequested = false;
    public boolean messagePending = false;
    public boolean presencePending = false;
    public PhoneEntry audioEntry = null;
    public PhoneEntry videoEntry = null;
    public PhoneEntry chatEntry = null;
    public PhoneEntry fileEntry = null;
    public PhoneEntry presenceEntry = null;
    public ErrorHandler callManager = null;
    WpApiServer worker = null;
    int retryTimer = 0;
    int keepAliveTimer = 0;
    Locale locale = null;
    boolean localeSet = false;
    public String language = "";
    boolean callParamsParsed = false;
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

    public AccountSettings(Context applicationContext, StackWrapper wrapper) {
        this.applicationContext = applicationContext;
        this.wrapper = wrapper;
        phoneHandler = new PhoneHandler(this);
    }

    /**
     * Returns the property followed by one space. Null or empty gives "- ", and a failed lookup
     * gives " -".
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
     * Builds route, proxy, outbound and credential fields from serverAddress, the optional URI and
     * the static override and forced settings, in that order, so later steps win. Any throw is
     * logged and may leave fields partly updated.
     */
    private void applyCallParams(String uri) {
        try {
            this.callParamsParsed = true;
            String route = this.serverAddress;
            if (this.engine.serverSelectMode == 3 && SipSettings.forcedServer.length() > 0) {
                route = SipSettings.forcedServer;
            }
            // an address given as "name (host)" keeps only the part in brackets
            if (route.indexOf("(") > 0) {
                String inner = route.substring(route.indexOf("(") + 1).trim();
                route = inner.substring(0, inner.length() - 1).trim();
            }
            String target = uri.trim();
            // The prefix is removed only at the start and only if something follows it, so a bare
            // "sip:" stays as it is.
            if (target.length() > 4 && target.indexOf("sip:") == 0) {
                target = target.substring(4);
            }
            String directUser = "";
            String directServer = "";
            // A target with no dot or @ after the first character counts as a plain number, unless
            // directCallMode is above 1. A directCallExpiry of 0 means no direct route is in
            // effect.
            if (target.indexOf(".") <= 0 && target.indexOf("@") <= 0 && this.engine.directCallMode <= 1) {
                this.engine.directCallExpiry = 0L;
            } else {
                String host = SipSettings.getHost(target, "");
                if (host.length() <= 0) {
                    host = target;
                }
                // A target that is not a SIP URI is always refused. Otherwise, with appType and
                // directCallMode at most 1 and 0, a host is refused unless allowedServers lists
                // the target or host, or LAN calls are permitted and the host resolves to a LAN
                // address.
                if (SipSettings.appType <= 1 && this.engine.directCallMode <= 0 && host.length() > 0
                        && (SipSettings.allowedServers.length() <= 0 || target.indexOf(SipSettings.allowedServers) < 0 && SipSettings.allowedServers.indexOf(host) < 0)
                        && (!this.engine.allowLanCalls && SipSettings.allowedServers.indexOf("lanip") < 0 || !this.engine.isLanAddress(this.engine.resolveAddress(host, 87554))) || !this.engine.isSipUri(target)) {
                    this.engine.directCallExpiry = 0L;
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
                    // Caller name falls back from displayUser to authRealm2, then authNonce2, then
                    // "anonymous".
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
                    // Only a URI with a server part switches routing; the dialled target shrinks
                    // to its user part.
                    if (directServer.length() > 0) {
                        target = directUser.length() > 0 ? directUser : target;
                        this.proxy = directServer;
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
                        route = directServer;
                    }
                }
            }
            // Splits the route at the first colon, with 5060 as the default port: "host:5070"
            // gives host "host" and port 5070, and plain "host" gives port 5060. A leading colon
            // is not treated as a separator.
            this.lastStatus = route;
            if (this.lastStatus.indexOf(":") > 0) {
                this.password2 = this.lastStatus.substring(0, this.lastStatus.indexOf(":")).trim();
                this.proxyPort = SipSettings.parseInt(this.lastStatus.substring(this.lastStatus.indexOf(":") + 1).trim(), 5060);
            } else {
                this.password2 = this.lastStatus;
                this.proxyPort = 5060;
            }
            // With no explicit proxy, the route doubles as the proxy.
            if (this.proxy.length() <= 0) {
                this.proxy = this.lastStatus;
            }
            // When keepProxyMode is on, an existing proxy host is kept only if its port is above
            // 9. Otherwise it is taken from proxy, then from the route.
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
            // Credentials are trimmed. authRealm2 and authNonce2 fill each other, so if either is
            // set, both are.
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
            // An empty target falls back to defaultNumber.
            this.authHeader = target.length() <= 0 ? this.defaultNumber : target;
            this.authHeader = this.authHeader.trim();
            this.contactUri = this.authHeader;
            if (this.engine.defaultNumberMode == 1) {
                setDefaultNumber(this.authHeader);
            }
            // An override address replaces both outbound slot groups at once. Without one, they
            // copy the route and proxy values just derived.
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
            // A direct server overrides everything above: all slot groups point at it, and its
            // user becomes the login user.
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
            // Forced values are applied last, so they beat even a direct server. forcedAddress is
            // skipped only when keepServerAddress is set and an outbound address already exists.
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
            // A filter shorter than 2 characters disables the check. The host checked is the first
            // non-empty one from outbound proxy host, outbound host, route host, outbound address,
            // outbound proxy, route.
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
                    // A refused server blanks the host fields and the user. It returns before
                    // contactUri and the route reach the engine. A throw inside the check is only
                    // logged, and the call carries on.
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
                    this.engine.logError(3, "phone.checksipurl", th);
                }
            }
            this.engine.contactUri = this.contactUri;
            this.engine.currentRoute = this.engine.defaultRoute;
            this.engine.routeInfo = "";
            logEvent(2, "EVENT,first routepath set to " + route + " " + this.password2 + " " + SipSettings.intToString(this.proxyPort) + " as user " + this.authNonce2);
        } catch (Throwable t) {
            this.engine.logError(1, "phone.GetCallParams", t);
        }
    }

    /**
     * Returns true once a server is known and a start was attempted, even if the stack then
     * reports an error. Returns false if the engine already had an error or no server is set.
     * afterStart runs first so the engine exists.
     */
    private boolean sendNatKeepAlive(String callUri) {
        boolean result = false;
        try {
            if (this.engine != null) {
                logEvent(5, "EVENT,apicall API_NATKeepAlive " + callUri);
            }
            afterStart();
            String uri = this.engine.trimParam(callUri);
            if (this.engine.hasError()) {
                logEvent(1, this.engine.errorMessage);
            } else {
                logEvent(2, "EVENT,API_NATKeepAlive");
                if (uri.length() > 0) {
                    setUsername(this.engine.trimParam(uri));
                }
                // A server address shorter than 2 characters counts as unset unless forcedAddress
                // is given.
                if (this.serverAddress.length() < 2 && SipSettings.forcedAddress.length() <= 0) {
                    logEvent(1, "ERROR,no server selected (4)");
                } else {
                    // A placeholder user lets the stack start when no username, auth name or
                    // forced user exists.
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
                            // The keepalive command is sent only if the stack exists.
                            if (this.callManager != null) {
                                this.callManager.sendCommand(15, this.currentLine, "", "");
                            }
                        }
                    } catch (Throwable t) {
                        this.engine.logError(2, "phone.SendNATKeepAlive", t);
                    }
                    result = true;
                }
            }
        } catch (Throwable t2) {
            this.engine.logError(1, "API_NATKeepAlive", t2);
        }
        return result;
    }

    public static String getExtraInfo() {
        return "";
    }

    /**
     * Runs its body once per instance: active is set before any work, so later calls do nothing
     * even if the first run failed. The engine is created here if missing.
     */
    private void afterStart() {
        boolean natCheckNeeded = false;
        try {
            if (!this.active) {
                this.active = true;
                try {
                    if (this.engine == null) {
                        this.engine = new SipSettings(this.applicationContext, this.wrapper);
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
                    logEvent(3, "EVENT, apilevel: " + SipSettings.intToString(this.engine.apiLevel));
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
                    // The API worker starts at most once, and only when a port or address above
                    // the minimal length is configured.
                    if ((SipSettings.apiPort > 2 || SipSettings.apiSslPort > 2 || this.engine.apiAddress.length() > 2) && this.worker == null) {
                        this.engine.log(5, "EVENT, startup wpapi a");
                        this.worker = new WpApiServer(this.engine);
                        this.worker.start();
                    }
                    if (!this.engine.isEmbedded && this.engine.natCheckLevel >= 2 && this.engine.proxyMode <= 1 && (SipSettings.platformType != 21 || !SipSettings.audioAvailable)) {
                        // natCheckMode 2 checks only from a LAN address, and 3 or more always
                        // checks. Mode 1 also needs a LAN address, and then checks only when the
                        // server does not resolve or is neither on a LAN nor in the local subnet.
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
                        // Embedded use, a low check level, proxy mode, or platform 21 with audio
                        // clears any pending NAT check.
                        this.natCheckRequested = false;
                    }
                } catch (Throwable t2) {
                    this.engine.logError(1, "phone.appletstart1", t2);
                }
                try {
                    if (this.engine.jsObjectState >= 3 && !SipSettings.jsObjectLoaded && !SipSettings.jsObjectFailed
                            && (!SipSettings.jsObjectOptional || this.engine.jsObjectRetries > 1 || this.engine.jsObjectRetry)) {
                        logEvent(4, "EVENT,retry jsobj load");
                    }
                } catch (Throwable th4) {
                    this.engine.logError(2, "phone.checkjsobj", th4);
                }
                try {
                    this.engine.sendJsEvent("START,api");
                } catch (Throwable th5) {
                    this.engine.logError(2, "phone.sendjsstart", th5);
                }
                try {
                    // The flag is cleared before the thread starts, so one request starts one
                    // check. The check is skipped while an auto-call with a route and default
                    // number is pending.
                    if (this.natCheckRequested && !this.engine.isStopping() && this.engine.natCheckLevel > 0 && !this.engine.isEmbedded && (SipSettings.platformType != 21 || !SipSettings.audioAvailable) && (!this.autoCallPending || !this.hasRoute || this.defaultNumber.length() <= 0)) {
                        logEvent(5, "EVENT,afterstart natcheck");
                        this.natCheckRequested = false;
                        this.engine.natCheckThread = new NatCheckThread(this.engine);
                        this.engine.natCheckThread.start();
                    }
                    // Each pending action clears its flag before running so it fires only once.
                    // Reaching afterStartStage 6 aborts the remaining steps. The pause is longer
                    // when more startup work still follows.
                    if (this.natKeepAliveRequested && this.callManager != null && !this.engine.isStopping()) {
                        this.natKeepAliveRequested = false;
                        logEvent(5, "EVENT,afterstart natkeepalive a");
                        sendNatKeepAlive("");
                        if (this.afterStartStage >= 6) {
                            return;
                        }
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
                    // Without a server or username, registration is switched off. A missing
                    // password only warns and leaves registration pending.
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
                    // autoStartMode 2 starts unconditionally. Mode 1 needs a server, plus either
                    // platform 21 with audio and noAuthMode 1, or a password and a user. Resetting
                    // the mode to 0 makes this fire once.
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
                    // A status text is set only when the stack did not start; the stage is raised
                    // to at least 4.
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
                    this.engine.logError(1, "phone.AfterStart2", th6);
                }
            }
        } catch (Throwable th7) {
        }
    }

    /**
     * Call parameters are parsed once per instance, before the first start. An empty URI makes the
     * target fall back to defaultNumber.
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
     * Runs at most once per instance because stackStartRequested is set before any work, so a
     * start that fails or returns early is not retried by later calls. step records how far it
     * got, so the error log shows where a throw happened.
     */
    private void startSipStack() {
        int step = 3;
        if (!this.stackStartRequested) {
            this.stackStartRequested = true;
            try {
                // give a recently stopped stack up to 2 seconds to finish
                if (SipSettings.lastStopTime != 0L) {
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
                    this.engine = new SipSettings(this.applicationContext, this.wrapper);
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
                // When a key is required, licenseKey must be at least 2 characters. With proxyMode
                // above 1 the SIP stack is never started. An existing callManager is never
                // replaced.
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
                            this.callManager = new ErrorHandler(this);
                            step = 16;
                            // The new stack is registered with the engine before start() is called
                            // on it.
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
                this.engine.logError(1, "phone.StartSIPStack (" + SipSettings.intToString(step) + ")", t);
            }
        }
    }

    /**
     * Returns a bare host with no port and no bracket label. Precedence is override address,
     * override host, serverAddress, accountId, with forcedServer winning in select mode 3. "Main
     * (host:5070)" gives "host".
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
            this.engine.logError(3, "phone.GetServerAddress", t);
        }
        return svr;
    }
}
