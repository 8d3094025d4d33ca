package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * The engine: configuration and persisted state, logging and the text/number/time helpers the
 * phone, its transports and the GUI share. The constructor registers the instance for
 * getInstance(). Settings are one key/value store kept in the app's private storage; ConfigLoader
 * reads it with getStringSetting(key, default), the phone saves its counters with saveSetting.
 */
public final class SipSettings {

    static final String SETTINGS_FILE = "sipsettings.properties";
    static final String TAG = "sipstack";

    private static SipSettings instance = null;
    private static final Random random = new Random();
    private static int sessionCounter = 0;

    public Context context = null;
    public SipStackWrapper appSettings = null;
    private final Properties settings = new Properties();

    public SipSettings(Context context, SipStackWrapper appSettings) {
        this.context = context;
        this.appSettings = appSettings;
        instance = this;
        if (context != null) workDir = context.getFilesDir().getPath() + File.separator;
        try {
            // the app's version name (manifest), what API_GetVersion answers
            if (context != null) version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
        }
        try {
            loadStore();
        } catch (Throwable e) {
            errorMessage = "cannot load settings: " + e;
            errorCode = 1;
        }
    }

    /** The engine of the running stack; the GUI's first call makes one for the app when none runs yet. */
    public static SipSettings getInstance() {
        if (instance == null) new SipSettings(com.dravetor.GUI.MyApplication.getContext(), null);
        return instance;
    }

    /** Binds the owning phone; TlsTransport, WpApiServer and RtspHandler reach it through these fields. */
    public void setPhone(AccountSettings phone) {
        accountSettings = phone;
        apiHandler = phone;
        streamSource = phone;
    }

    // ---- settings store ----

    private File storeFile() {
        return context == null ? null : new File(context.getFilesDir(), SETTINGS_FILE);
    }

    private void loadStore() throws java.io.IOException {
        File f = storeFile();
        if (f == null || !f.exists()) return;
        FileInputStream in = new FileInputStream(f);
        try {
            Properties p = new Properties();
            p.load(in);
            synchronized (settings) {
                settings.putAll(p);
            }
        } finally {
            in.close();
        }
    }

    private void writeStore() {
        File f = storeFile();
        if (f == null) return;
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                synchronized (settings) {
                    settings.store(out, null);
                }
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            log(3, "cannot save settings", e);
        }
    }

    /** Re-reads the persisted settings before AccountSettings.loadSettings reads them. */
    public static void prepareSettingsLoad() {
        SipSettings s = instance;
        if (s == null) return;
        try {
            s.loadStore();
        } catch (Throwable e) {
            s.log(3, "cannot load settings", e);
        }
    }

    /** The keys read while applyParameter runs the config loader's pass again; null otherwise. */
    java.util.Set<String> keysRead = null;

    /** The stored value, or "" when absent. */
    public String readSetting(String key) {
        if (key == null) return "";
        if (keysRead != null) keysRead.add(key.toLowerCase(Locale.ROOT));
        String v = settings.getProperty(key.toLowerCase(Locale.ROOT));
        // What the engine's own store lacks comes from the app's settings (the Settings screen).
        if (v == null) v = com.dravetor.GUI.AppHelper.getSetting(key);
        return v == null ? "" : v;
    }

    /** The stored value, or def when the key is absent or empty. */
    public String getStringSetting(String key, String def) {
        String v = readSetting(key);
        return v.length() > 0 ? v : def;
    }

    public int getIntSetting(String key, int def) {
        return parseInt(readSetting(key), def);
    }

    public boolean getBoolSetting(String key, boolean def) {
        return parseInt(readSetting(key), def);
    }

    /** Keeps key=value for this run (API parameters); ConfigLoader reads it like a saved one. */
    public void storeParameter(String key, String value) {
        if (key == null || value == null) return;
        settings.setProperty(key.toLowerCase(Locale.ROOT), value);
    }

    public void storeParameter(String key, String value, boolean persist) {
        storeParameter(key, value);
        if (persist) writeStore();
    }

    /** Persists key=value in the app's private storage. */
    public void saveSetting(String key, String value) {
        storeParameter(key, value, true);
    }

    public void saveSetting(String key, int value) {
        saveSetting(key, intToString(value));
    }

    public void saveSetting(String key, boolean value) {
        saveSetting(key, str(value));
    }

    // ---- logging ----

    /** Levels 0 and 1 are always printed, others up to logLevel; errors and warnings of levels 0 and 1 also reach the GUI as events. */
    public void log(int level, String text) {
        if (level <= 1 || level <= logLevel) {
            if (level <= 1) Log.e(TAG, String.valueOf(text));
            else Log.i(TAG, String.valueOf(text));
        }
        if (level <= 1 && text != null && (text.startsWith("ERROR,") || text.startsWith("WARNING,"))) sendEvent(text);
    }

    public void log(int level, String text, Throwable e) {
        if (level <= 1 || level <= logLevel) {
            Log.e(TAG, "ERROR, " + text + " " + e, e);
        }
    }

    /** Error log for callers without an engine reference. */
    public static void logException(String text, Throwable e) {
        SipSettings s = instance;
        if (s != null) s.log(1, text, e);
        else Log.e(TAG, "ERROR, " + text + " " + e, e);
    }

    /** Last-chance log; never throws. */
    public static void fatal(String text) {
        try {
            Log.e(TAG, "FATALCATCH: " + text);
        } catch (Throwable e) {
        }
    }

    // ---- time ----

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public void waitFor(long millis) {
        sleep(millis);
    }

    // ---- text and numbers ----

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String str(long value) {
        return Long.toString(value);
    }

    public static String str(boolean value) {
        return value ? "true" : "false";
    }

    public static String str(float value) {
        return Float.toString(value);
    }

    public static float toMegabytes(long bytes) {
        return bytes / 1048576f;
    }

    /** Decimal text with "true"/"false" read as 1/0; def when empty or not a number. */
    public static int parseInt(String s, int def) {
        if (s == null) return def;
        s = s.trim();
        if (s.length() <= 0) return def;
        if (s.equalsIgnoreCase("true")) return 1;
        if (s.equalsIgnoreCase("false")) return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "true"/"false", or a number (&gt;0 is true); def otherwise. */
    public static boolean parseInt(String s, boolean def) {
        int v = parseInt(s, -99999);
        if (v == -99999) return def;
        return v > 0;
    }

    /** Interval setting: a number, def when empty or not a number. */
    public static int parseInterval(String s, long def) {
        return parseInt(s, (int) def);
    }

    public static String bytesToString(byte[] buf, int off, int len) {
        return new String(buf, off, len, StandardCharsets.ISO_8859_1);
    }

    public static byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Big-endian into buf[0..3]. */
    public static void intToBytes(int value, byte[] buf) {
        buf[0] = (byte) (value >>> 24);
        buf[1] = (byte) (value >>> 16);
        buf[2] = (byte) (value >>> 8);
        buf[3] = (byte) value;
    }

    public String addressToString(InetAddress address) {
        return address == null ? "" : address.getHostAddress();
    }

    public static String addressHost(InetSocketAddress address) {
        return address.getHostString();
    }

    public String getMaxMemoryMb() {
        return str(Runtime.getRuntime().maxMemory() / 1048576L);
    }

    private static int indexOf(String s, String marker, int from, boolean caseSensitive) {
        if (caseSensitive) return s.indexOf(marker, from);
        return s.toLowerCase(Locale.ROOT).indexOf(marker.toLowerCase(Locale.ROOT), from);
    }

    /** The text between start and end markers, "" when either is missing (WpApiServer tries the next pair of markers then). */
    public String extractBetween(String s, String start, String end, boolean caseSensitive) {
        if (s == null) return "";
        int p = indexOf(s, start, 0, caseSensitive);
        if (p < 0) return "";
        p += start.length();
        int q = indexOf(s, end, p, caseSensitive);
        return q < 0 ? "" : s.substring(p, q);
    }

    /** The text before marker; all of it when the marker is missing. */
    public String substringBefore(String s, String marker, boolean caseSensitive) {
        if (s == null) return "";
        int p = indexOf(s, marker, 0, caseSensitive);
        return p < 0 ? s : s.substring(0, p);
    }

    /** The text after marker; "" when the marker is missing. */
    public String substringAfter(String s, String marker, boolean caseSensitive) {
        if (s == null) return "";
        int p = indexOf(s, marker, 0, caseSensitive);
        return p < 0 ? "" : s.substring(p + marker.length());
    }

    public String replaceString(String s, String old, String replacement) {
        return s.replace(old, replacement);
    }

    /** Trimmed, without surrounding quotes. */
    public String trimParam(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') s = s.substring(1, s.length() - 1).trim();
        return s;
    }

    // ---- addresses ----

    /** "host[:port]" after "@" of a SIP target, def when there is no "@". */
    public static String getServerPart(String target, String def) {
        if (target == null) return def;
        int p = target.indexOf('@');
        if (p < 0) return def;
        String s = target.substring(p + 1).trim();
        int q = s.indexOf(';');
        if (q >= 0) s = s.substring(0, q);
        if (s.endsWith(">")) s = s.substring(0, s.length() - 1);
        return s.length() > 0 ? s : def;
    }

    /** The host of "sip:user@host:port", "user@host" or "host:port"; def when none. */
    public static String getHost(String target, String def) {
        if (target == null) return def;
        String s = target.trim();
        if (s.toLowerCase(Locale.ROOT).startsWith("sip:")) s = s.substring(4);
        int p = s.indexOf('@');
        if (p >= 0) s = s.substring(p + 1);
        int q = s.indexOf(';');
        if (q >= 0) s = s.substring(0, q);
        q = s.indexOf(':');
        if (q >= 0) s = s.substring(0, q);
        s = s.trim();
        return s.length() > 0 ? s : def;
    }

    /** The number after the last ":" of "host:port"; def when none. */
    public static int getPort(String hostport, int def) {
        if (hostport == null) return def;
        int p = hostport.lastIndexOf(':');
        if (p < 0) return def;
        String s = hostport.substring(p + 1);
        int q = s.indexOf(';');
        if (q >= 0) s = s.substring(0, q);
        return parseInt(s, def);
    }

    /** The host of "host:port" ("host" without a port); addr itself when it has no port. */
    public String extractHost(String addr, int defPort) {
        if (addr == null) return "";
        int p = addr.lastIndexOf(':');
        return p < 0 ? addr.trim() : addr.substring(0, p).trim();
    }

    /** The user of "sip:user@host"; def when there is no "@". */
    public String getUserPart(String uri, String def) {
        if (uri == null) return def;
        String s = uri.trim();
        if (s.toLowerCase(Locale.ROOT).startsWith("sip:")) s = s.substring(4);
        int p = s.indexOf('@');
        if (p <= 0) return def;
        return s.substring(0, p);
    }

    public boolean isSipUri(String s) {
        if (s == null) return false;
        s = s.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("sip:") || s.startsWith("sips:") || s.indexOf('@') > 0;
    }

    /** Private (RFC 1918), loopback or link-local IPv4 address. */
    public boolean isLanAddress(String ip) {
        if (ip == null) return false;
        ip = ip.trim();
        if (ip.startsWith("10.") || ip.startsWith("192.168.") || ip.startsWith("127.") || ip.startsWith("169.254.")) return true;
        if (ip.startsWith("172.")) {
            int p = ip.indexOf('.', 4);
            int second = p < 0 ? -1 : parseInt(ip.substring(4, p), -1);
            return second >= 16 && second <= 31;
        }
        return false;
    }

    /** The same first three octets. */
    public boolean isSameSubnet(String a, String b) {
        if (a == null || b == null) return false;
        int p = a.lastIndexOf('.');
        int q = b.lastIndexOf('.');
        return p > 0 && q > 0 && a.substring(0, p).equals(b.substring(0, q));
    }

    // ---- random ----

    public long randomLong() {
        return random.nextLong();
    }

    /** In [min, max]. */
    public int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public byte nextRandom(int min, int max) {
        return (byte) randomInt(min, max);
    }

    public static int getRandomNumber() {
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static synchronized int getSessionCounter() {
        return ++sessionCounter;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public void deleteLocalFile(String path) {
        new File(path).delete();
    }

    // ---- state ----

    public boolean AA = false;
    public int aB = 0;
    public static String aboutUrl = "http://127.0.0.1:8090/about"; // the About tab's page, at the provider stand-in
    public String archive = "";
    public long AC = 0L;
    public long acceptTime = 0L;
    public static int accountCount = 0;
    public AccountSettings accountSettings;
    public static int accountState = 0;
    public int accountType = 0;
    public boolean actionChanged = false;
    public int actionCode = 0;
    public String activationError = "";
    public int activeCallCount = 0;
    public int activeDnsCount = 0;
    public boolean activeLineOnly = false;
    public CallContext activeVideoCall;
    public static long activityRef = 0L;
    public long activityStamp = 0L;
    public static int ad = 0;
    public int AD = 0;
    public boolean aecDisabledForProcess = false;
    public int aecEnabled = 0;
    public int aecLevel = 0;
    public int aecOffLevel = 0;
    public long aecOffUntil = 0L;
    public int aecSetting = 0;
    public int aecWasCached = 0;
    public int agcEnabled = 0;
    public int agcLevel = 0;
    public int agcSetting = 0;
    public int videoTestmode = 0;
    public static String allowedServers = "";
    public boolean allowLanCalls = false;
    public int an = 0;
    public int sendrtponmuted = 0;
    public int videoSendsdp = 0;
    public static String passphrase = "";
    public int ap = 0;
    public String apiAddress = "";
    public AccountSettings apiHandler;
    public static int apiRemotePort = 0;
    public static boolean apiStarted = false;
    public static int apiTcpPort = 0;
    public static int apiUdpPort = 0;
    public boolean apiUsed = false;
    public static int appType = 0;
    public int appVersion = 0;
    public int videoAutosend = 0;
    public int autoserverselect = 0;
    public int videoAutosendonrec = 0;
    public boolean AS = false;
    public int as = 0;
    public String attendedTransferTarget = "";
    public long attendedTransferTime = 0L;
    public int videoRecorderlaunchmode = 0;
    public static boolean audioAvailable = false;
    public boolean audioDeviceChanged = false;
    public static int audioDeviceErrors = 0;
    public String audioDeviceIn = "";
    public String audioDeviceOut = "";
    public String audioDeviceRing = "";
    public boolean audioEnabled = false;
    public static int audioErrorCount = 0;
    public static int audioErrors = 0;
    public boolean audioErrorsCounted = false;
    public int audioStreamMode = 0;
    public String authProxy = "";
    public static boolean autoDetectCountry = false;
    public boolean autoRestart = false;
    /** "startsipstack": 1 starts the stack once server and credentials are set (the phone's default), 2 always, 0 never. */
    public int autoStartMode = 1;
    public int videoPlayerlaunchmode = 0;
    public String videoHtmlpagename = "";
    public String remoteproxyusername = "";
    public String videoHtmlpagenamerec = "";
    public String remoteproxypassword = "";
    public String videoHtmlpagemode = "";
    public int videoCaching = 0;
    public String az = "";
    public int B = 0;
    public int b = 0;
    public int videoDownloadmode = 0;
    public String videoPlayerParam6 = "";
    public boolean bA = false;
    public static int backButtonExit = 0;
    public int basePath = 0;
    public long baseTimeout = 0L;
    public int waitforstun = 0;
    public String videoMuxer = "";
    public String videoPlayerParam7 = "";
    public String webphonetojs = "";
    public int srvallweight = 0;
    public String videoMlibdirplay = "";
    public String videoPlayerParam8 = "";
    public String bc = "";
    public String bd = "";
    public String videoMlibdirrec = "";
    public String videoPlayerParam9 = "";
    public String videoSdpfilepath = "";
    public String videoPlayerAddparam1 = "";
    public String videoSdpfilename = "";
    public String videoPlayerAddparam2 = "";
    public String videoVenc = "";
    public String videoPlayerAddparam3 = "";
    public String videoMrl = "";
    public String videoRecMrl = "";
    public int audioplaythread = 0;
    public String videoParam1 = "";
    public String videoRecParam1 = "";
    public int asyncaudioopen = 0;
    public String videoParam2 = "";
    public String videoRecParam2 = "";
    public boolean bk = false;
    public int displaysipusername = 0;
    public String videoParam3 = "";
    public String videoRecParam3 = "";
    public int displaydisplayname = 0;
    public String videoParam4 = "";
    public String videoRecParam4 = "";
    public int bl = 0;
    public String blockedMessage = "";
    public String blockedPresenceUserList = "";
    public int blockedReason = 0;
    public String videoParam5 = "";
    public String videoRecParam5 = "";
    public String videoParam6 = "";
    public String videoRecParam6 = "";
    public String videoParam7 = "";
    public String videoRecParam7 = "";
    public int favorizecontactaddr = 0;
    public String videoParam8 = "";
    public String videoRecParam8 = "";
    public int discmode = 0;
    public String videoParam9 = "";
    public String videoRecParam9 = "";
    public String videoAddparam1 = "";
    public String videoRecAddparam1 = "";
    public static int brandId = 0;
    public int checklastsdpconnect = 0;
    public String videoAddparam2 = "";
    public String videoRecAddparam2 = "";
    public String videoAddparam3 = "";
    public String videoRecAddparam3 = "";
    public String videoPlayerMrl = "";
    public String videoScreenMrl = "";
    public String continouscallto = "";
    public String videoPlayerParam1 = "";
    public String videoScreenParam1 = "";
    public String videoPlayerParam2 = "";
    public String videoScreenParam2 = "";
    public String videoPlayerParam3 = "";
    public String videoScreenParam3 = "";
    public String videoPlayerParam4 = "";
    public String videoScreenParam4 = "";
    public static int rtpstun = 0;
    public String videoPlayerParam5 = "";
    public String videoScreenParam5 = "";
    public static String customsipheader = "";
    public int ringtimeout = 0;
    public static int fastIce = 0;
    public int timer2 = 0;
    public String videoScreenParam6 = "";
    public boolean callAccepted = false;
    public int callAttemptCount = 0;
    public boolean callCanceled = false;
    public int callDuration = 0;
    public String callName = "";
    public String callNumber = "";
    public long callRequestTime = 0L;
    public long callStartTime = 0L;
    public String callStatusDetail = "";
    public String callStatusText = "";
    public static int p2prtpencryt = 0;
    public int maxlines = 0;
    public int videoCodecUse = 0;
    public String videoScreenParam7 = "";
    public String videoCodec = "";
    public String videoScreenParam8 = "";
    public String videoScreenParam9 = "";
    public boolean autoaccept = false;
    public String videoIp = "";
    public String videoScreenAddparam1 = "";
    public boolean certificatePending = false;
    public int autoignore = 0;
    public int videoPort = 0;
    public String videoScreenAddparam2 = "";
    public int cfgFileVersion = 0;
    public int cfgUpdateMode = 0;
    public boolean rejectonbusy = false;
    public String videoPlayerIp = "";
    public String videoScreenAddparam3 = "";
    public int allowtransfernotconnectedcalls = 0;
    public int videoPlayerPort = 0;
    public String chatStatus = "";
    public boolean chatUsed = false;
    public int checkedUWidebandOk = 0;
    public int checkedWidebandOk = 0;
    public int rejectonphonebusy = 0;
    public String videoRecIp = "";
    public String videoWebcamname = "";
    public int videoFps = 0;
    public int videoRecPort = 0;
    public int cK = 0;
    public int videoLevel = 0;
    public String videoScreenIp = "";
    public static int checkvolumesettings = 0;
    public int videoVwidth = 0;
    public int videoScreenPort = 0;
    public boolean closeFlag = false;
    public static int separatechatdiag = 0;
    public int videoVheight = 0;
    public int videoFwidth = 0;
    public int multiplertp = 0;
    public boolean cO = false;
    public int videoFheight = 0;
    public int codecId = 0;
    public boolean conferenceAllowed = false;
    public String conferenceTarget = "";
    public int configFile = 0;
    public static int connectivity = 0;
    public int contactCacheMode = 0;
    public Vector<ContactEntry> contacts = new Vector<ContactEntry>();
    public static long contactsChangedAt = 0L;
    public int contactsEnabled = 0;
    static final String CONTACTS_FILE = "contacts.txt";
    public static int contactSyncMode = 0;
    public String contactUri = "";
    public boolean countDownOnStop = false;
    public int videoBitrate = 0;
    public float[] cpuHistory;
    public int cpuIndex = 0;
    public int cpuLoadIndex = 0;
    public float[] cpuLoads;
    public int keepaliveival = 0;
    public int videoSeparatejvm = 0;
    public int rtpkeepaliveival = 0;
    public int videoPayloadrewrite = 0;
    public boolean credentialsSet = false;
    public long credentialsSetTime = 0L;
    public int videoPayloadrewriteRtp = 0;
    public int handleappletstop = 0;
    public int videoLivecache = 0;
    public int videoNetworkcache = 0;
    public String currentPresence = "";
    public Object currentRoute;
    public String customRingtone = "";
    public String customSipMessage = "";
    public String videoRecordparams = "";
    public int voicerecformat = 0;
    public String videoCodecparams = "";
    public int videoNeedlocalplayback = 0;
    public int videoSeparatelocalplayback = 0;
    public int voicerecording = 0;
    public int timer = 0;
    public int mvidelaunchType = 0;
    public int calltimeout = 0;
    public String D = "";
    public int voicerecordinguploadsec = 0;
    public int cfgcpuspeed = 0;
    public int cfgnetworkspeed = 0;
    public int voicerecordingbuff = 0;
    public int doublesendrtp = 0;
    public int voicerecfilename = 0;
    public long deadline = 0L;
    public String defaultFtpUrl = "ftp://report:report@127.0.0.1:8021/FILENAME";
    public int defaultNumberMode = 0;
    public int defaultRoute = 0;
    public String defaultUploadUrl = "";
    public int denoiseEnabled = 0;
    public int denoiseLevel = 0;
    public int denoiseSetting = 0;
    public String deviceInfo = "";
    public static boolean devTestEnabled = false;
    public String df = "";
    public int dh = 0;
    public static int didChangeState = 0;
    public long directCallExpiry = 0L;
    public int directCallMode = 0;
    public int disconnectReason = 0;
    public int dm = 0;
    public String do__ = "";
    public int doAecCalculated = 0;
    public static boolean dotWarningEnabled = false;
    public String ftpContacts = "";
    public boolean multilinegui = false;
    public boolean preferusersettings = false;
    public int cpualwayspartiallock = 0;
    public int dy = 0;
    public String bargeinheader = "";
    public String blacklist = "";
    public String wpnotificationprefix = "";
    public int e = 0;
    public String E = "";
    public static String eA = "";
    public static String charsetBytes = "";
    public String stunServerAddress = "";
    public int allowexternservices = 0;
    public String ec = "";
    public int echoTail = 0;
    public static int remotehttpport = 0;
    public int eD = 0;
    public static int ee = 0;
    public int disccode = 0;
    public int userrejectdisccode = 0;
    public int udptos = 0;
    public String exiturl = "";
    public String eK = "";
    public String videoExiturl = "";
    public String callforwardalways = "";
    public int exitmethod = 0;
    public String eM = "";
    public int videoExitmethod = 0;
    public boolean encV2 = false;
    public int enhanceEnabled = 0;
    public int enhanceLevel = 0;
    public int enhanceSetting = 0;
    public int checkviaaddress = 0;
    public int transferdelay = 0;
    public int allowreplace = 0;
    public int errorCode = 0;
    public String errorMessage = "";
    public int transfwithreplace = 0;
    public int ackforauthrequest = 0;
    public int ev = 0;
    public int disconincomingrefer = 0;
    public int eventLevel = 0;
    public boolean eventSent = false;
    public int ew = 0;
    public int discontransfer = 0;
    public String ex = "";
    public int checksubscriptionstate = 0;
    public String exContactList = "";
    public int exitDelayMillis = 0;
    public boolean exiting = false;
    public static int exitMenuMode = 0;
    public String exitMessage = "";
    public int exitMode = -1; // unset: AccountSettings.exit takes it as 2 (the stack shuts down, the process stays)
    public int subscribefortransfer = 0;
    public String acceptheader = "";
    public String alloweventsheader = "";
    public String F = "";
    public int f = 0;
    public int holdtypeonhold = 0;
    public int localaddrfromsock = 0;
    public int failedCallCount = 0;
    public int muteonhold = 0;
    public int defmute = 0;
    public int optionsanswer = 0;
    public int httpcontentlength = 0;
    public int featureId = 0;
    public int featureLevel = 0;
    public boolean featureUsed = false;
    public int allowhttpuserinteraction = 0;
    public static boolean fileTransferEnabled = false;
    public String filterList = "";
    public int fj = 0;
    public int changesptoring = 0;
    public int setqos = 0;
    public static String forcedAddress = "";
    public static String forcedContact = "";
    public static String forcedHost = "";
    public static String forcedPassword = "";
    public static int forcedPort = 0;
    public static String forcedServer = "";
    public static String forcedUser = "";
    public static String forgotPasswordUrl = "http://127.0.0.1:8090/forgotpassword";
    public String ftpBuffer = "";
    public String ftpQueue = "";
    public int ftpQueueCount = 0;
    public int ftpStreamPosition = 0;
    public int udpconnect = 0;
    public int g = 0;
    public static int g729Preference = 0;
    public static int g729Usage = 0;
    public int gainLevel = 0;
    public int earlymedia = 0;
    public int increasepriority = 0;
    public int hashold = 0;
    public int acceptholdchange = 0;
    public int focusaudio = 0;
    public int hasmute = 0;
    public int speakerphoneoutput = 0;
    public int hasredial = 0;
    public int audiorecorder = 0;
    public int audioplayer = 0;
    public int hasaudio = 0;
    public int speakerphoneplayer = 0;
    public int hasincomingcall = 0;
    public int incomingcallalert = 0;
    public int haslogo = 0;
    public int speakermode = 0;
    public int hasconnect = 0;
    public static String globalSipHeader = "";
    public int useroutingapi = 0;
    public int mustconnect = 0;
    public boolean stereomode = false;
    public int sendmac = 0;
    public int goodCalls = 0;
    public String sendsipline = "";
    public int httpsessiontimeout = 0;
    public boolean gS = false;
    public int h = 0;
    public int h263Payload = 0;
    public int h264Payload = 0;
    public int hA = 0;
    public int hangupReason = 0;
    public boolean hangupRequested = false;
    public boolean hasRegistrar = false;
    public boolean hasServerLogin = false;
    public int hC = 0;
    public int aecrecbuffcount = 0;
    public int doaecFastManual = 0;
    public int hE = 0;
    public static int headerClickMode = 0;
    public byte headerKey = 0;
    public static String helpTitle = "";
    public static String helpUrl = "http://127.0.0.1:8090/help";
    public int hF = 0;
    public int hG = 0;
    public int aqtest = 0;
    public int vadstat = 0;
    public int vadstatIval = 0;
    public int holdOnTransfer = 0;
    public int aecfilterlength = 0;
    public int httpRecStreaming = 0;
    public int hardwaremedia = 0;
    public int plcOrig = 0;
    public boolean plc = false;
    public int sendreinviteonnoaudio = 0;
    public int subshighcpuusage2 = 0;
    public String hz = "";
    public static int iA = 0;
    public int denoiseOrig = 0;
    public static int iB = 0;
    public static String alternatelocalports = "";
    public int ic = 0;
    public boolean idle = false;
    public int silencesupress = 0;
    public int if__ = 0;
    public int beeponconnect = 0;
    public static String iI = "";
    public int ringincall = 0;
    public int iK = 0;
    public int beeptype = 0;
    public int im = 0;
    public static boolean imeiOnlyUsername = false;
    public int in = 0;
    public int iN = 0;
    public int inLevelCount = 0;
    public int inLevelMax = 0;
    public int inLevelSum = 0;
    public boolean inLevelUpdated = false;
    public int instanceCount = 0;
    public int io = 0;
    public String iO = "";
    public String iopHost1 = "";
    public String iopHost2 = "";
    public String iopHost3 = "";
    public String iopHost4 = "";
    public int iopHostCacheEnabled = 0;
    public String iopValue1 = "";
    public String iopValue2 = "";
    public String iopValue3 = "";
    public String iopValue4 = "";
    public static int iP = 0;
    public int startrecordingfirst = 0;
    public int enableaeconmac = 0;
    public int is = 0;
    public boolean isEmbedded = false;
    public int it = 0;
    public int encv2Proxymode = 0;
    public int webphonetojsmode = 0;
    public boolean iU = false;
    public int hascall = 0;
    public int hasvolume = 0;
    public int volumeicons = 0;
    public int iY = 0;
    public String deviceaddress = "";
    public int iz = 0;
    public static boolean jb = false;
    public String jf = "";
    public String jq = "";
    public String jr = "";
    public static boolean jsObjectFailed = false;
    public static boolean jsObjectLoaded = false;
    public static boolean jsObjectOptional = false;
    public int jsObjectRetries = 0;
    public boolean jsObjectRetry = false;
    public int jsObjectState = 0;
    public int keepAliveMode = 0;
    public static boolean keepProcessAlive = false;
    public static int keepProxyMode = 0;
    public boolean keepServerAddress = false;
    public static int keyOffset = 0;
    public boolean keyRequired = false;
    public static int keyVersion = 0;
    public static String kr = "";
    public static String ks = "";
    public long lastActivityTime = 0L;
    public int lastAltPortChangeDay = 0;
    public int lastAltPortToUse = 0;
    public int lastAltPortToUseCfg = 0;
    public long lastApiCallTime = 0L;
    public long lastCallActionTime = 0L;
    public String lastCallDetails = "";
    public long lastFtpActivity = 0L;
    public int lastHttpRecStreaming = 0;
    public String lastNotifyList = "";
    public long lastPollTime = 0L;
    public String lastPresenceStatus = "";
    public String lastProxyAuthLine = "";
    public long lastReceiveTime = 0L;
    public int lastRecordMode = 0;
    public String lastRegisterError = "";
    public long lastRegisterTime = 0L;
    public long lastResolveTime = 0L;
    public int lastRtpPortSaved = 0;
    public String lastRtpPublicIp = "";
    public String lastRtpPublicIp2 = "";
    public int lastRtpPublicPort = 0;
    public int lastRtpPublicPort2 = 0;
    public int lastServerRtpPort = 0;
    public long lastStatsTime = 0L;
    public static long lastStopTime = 0L;
    public String lastTransferTarget = "";
    public int lastTransport = 0;
    public String licenseKey = "";
    /** The installed product's licence level, one for every stack the app starts (0 until set). */
    public static int licenseLevel = 0;
    public int licenseLimit = 0;
    public static int licenseState = 0;
    public int localLevelSum = 0;
    public long localMax = 0L;
    public int localSampleCount = 0;
    public boolean localSpeaking = false;
    public boolean localVad = false;
    public int loginState = 0;
    public int logLevel = 0;
    public static int lookupMode = 1; // rate lookup while a number is typed (while rating_uri is set)
    public boolean loopbackEnabled = false;
    public int mA = 0;
    public byte markerByte = 0;
    public byte markerKey1 = 0;
    public byte markerKey2 = 0;
    public byte markerKey3 = 0;
    public byte markerKey4 = 0;
    public byte maskA = 0;
    public byte maskB = 0;
    public byte maskC = 0;
    public byte maskD = 0;
    public static int maxLookupLength = 20;
    public static int mb = 0;
    public int mB = 0;
    public static boolean mc = false;
    public int mC = 0;
    public int md = 0;
    public static boolean me = false;
    public boolean mediaEnhance = false;
    public java.io.Closeable mediaHandler;
    public static int messagingEnabled = 0;
    public static String mf = "";
    public int cantryudpdirectep = 0;
    public static int mG = 0;
    public static int mg = 0;
    public String upperserver = "";
    public static int minLookupLength = 3;
    public static String mk = "";
    public static String directserverdomain = "";
    public int autotransportUdp = 0;
    public int canstransportswitch = 0;
    public boolean mobileConnected = false;
    public static int mode = 0;
    public static String mp = "";
    public int autotransportUdppacketloss1 = 0;
    public int autotransportUdppacketloss2 = 0;
    public int remotetcptunnelingrport = 0;
    public int autotransportTcpdirect2 = 0;
    public int mr = 0;
    public int autotransportTcpdirect = 0;
    public String ms = "";
    public boolean mServerFound = false;
    public int autotransportTcpproxy = 0;
    public int checksystemhttpproxy = 0;
    public int autotransportTcpproxysocks = 0;
    public int mu = 0;
    public int autotransportTcpremoteproxysocks = 0;
    public int mv = 0;
    public int autotransportProxyconnect = 0;
    public int mw = 0;
    public int autotransportRemoteproxyconnect = 0;
    public int mx = 0;
    public int autotransportTls = 0;
    public int my = 0;
    public int autotransportRemotetunnel = 0;
    public int mz = 0;
    public String nA = "";
    public int natCheckLevel = 0;
    public static int natCheckMode = 0;
    public NatCheckThread natCheckThread;
    public static int nb = 0;
    public String sprop = "";
    public String nC = "";
    public int nD = 0;
    public static boolean networkChanged = false;
    public Object networkHandle;
    public int networkName = 0;
    public String networkSpeed = "";
    public static String newUserCountryListUri = "";
    public static String newUserDynamicRegUri = "";
    public static String newUserFormFieldsUri = "";
    public Object nG;
    public int videoMpeg4payload = 0;
    public int autocfgsave = 0;
    public Object nJ;
    public int checkifsdpreceived = 0;
    public Object nL;
    public int automute = 0;
    public int autohold = 0;
    public int no = 0;
    public int noAuthMode = 0;
    public static int notifyMode = 0;
    public int pcmaencmode = 0;
    public int dtmfmode = 0;
    public int recaudiobuffers = 0;
    public int codecframecount = 0;
    public int inccodecframecount = 0;
    public String numberList = "";
    public int inccodecframecounthttp = 0;
    public int opuspayload = 0;
    public int opuswbpayload = 0;
    public int opusuwbpayload = 0;
    public int maxsipmessagesize = 0;
    public static int normalizenumber = 0;
    public int opusswbpayload = 0;
    public int mediatimeout = 0;
    public int mediatimeoutnotify = 0;
    public static int oc = 0;
    public int jsasyncsend = 0;
    public int dnslookup = 0;
    public int of = 0;
    public int savednsresults = 0;
    public int cancloseaudioline = 0;
    public int ok = 0;
    public int disablewbforpstn = 0;
    public int oldSignalingPort = 0;
    public boolean disablewbonmac = false;
    public int on = 0;
    public int reopenwithdifferentsamplerate = 0;
    public int callretryonreject = 0;
    public int opusWasCached = 0;
    public int strictaudiocheck = 0;
    public int or = 0;
    public int outLevelCount = 0;
    public int outLevelMax = 0;
    public int outLevelSum = 0;
    public boolean outLevelUpdated = false;
    public static String overrideAddress = "";
    public static String overrideHost = "";
    public static String overridePassword = "";
    public static int overridePort = 0;
    public static String overrideUser = "";
    public boolean p = false;
    public int pA = 0;
    public int passwordEncoding = 0;
    public String passwordHash = "";
    public int pastMaxCallCount = 0;
    public String pathSeparator = File.separator;
    public int pendingAction = 0;
    public static String pendingCommand = "";
    public String pendingEvents = "";
    public String pendingFileName = "";
    public int pendingFlushCount = 0;
    public static long pendingFlushTime = 0L;
    public int pendingNotices = 0;
    public int pendingRing = 0;
    public int recaudiomode = 0;
    public ServerState ph;
    public int enableipv6 = 0;
    public int audiobufferlength = 0;
    public static int platformType = 0;
    public int pm = 0;
    public int rtcp = 0;
    public String pn = "";
    public int prack = 0;
    public String fawlocalip = "";
    public int sendregistrationevent = 0;
    public int pollMode = 0;
    public int forcewifi = 0;
    public int enableaudio = 0;
    public boolean preferProxy = false;
    public static int presenceLevel = 0;
    public String presenceState = "";
    public String presenceStatus = "";
    public String presenceUserList = "";
    public int prevAltPortUsed = 0;
    public static int protocol = 0;
    public int protocolMode = 0;
    public static boolean proVersion = false;
    public static boolean providerEdition = true; // the defaults are a provider's (its web-API addresses, AppHelper)
    public static int providerMode = 0;
    public static int providerType = 0;
    public String proxyAuthorization = "";
    public int proxyAuthReqCount = 0;
    public boolean proxyEnabled = false;
    public int proxyLevel = 0;
    public int proxyMode = 0;
    public String proxyPassword = "";
    public String proxyServer = "";
    public String proxyUsername = "";
    public int rtpport = 0;
    public int incrtpport = 0;
    public int signalingport = 0;
    public int py = 0;
    public int useRport = 0;
    public int pz = 0;
    public static int useStun = 0;
    public int useH264 = 0;
    public int useH261 = 0;
    public int useH263 = 0;
    public int stunisnotokcount = 0;
    public int useMpeg4 = 0;
    public int stunisnotokcount2 = 0;
    public static int qe = 0;
    public int useMpeg1 = 0;
    public static int qf = 0;
    public int useMpeg2 = 0;
    public static int qg = 0;
    public int useV8 = 0;
    public static int qh = 0;
    public int useTheora = 0;
    public static int qi = 0;
    public int qI = 0;
    public static int qj = 0;
    public int qJ = 0;
    public static int qk = 0;
    public int qK = 0;
    public static int ql = 0;
    public int qL = 0;
    public static int qm = 0;
    public int qM = 0;
    public static int qn = 0;
    public int qN = 0;
    public static int qo = 0;
    public int qO = 0;
    public static int qp = 0;
    public int strictip = 0;
    public static int alwaysallowlowcodec = 0;
    public int opusAutobiw = 0;
    public int opusCfgFec = 0;
    public int opusCfgDtx = 0;
    public int opusCfgLoss = 0;
    public int opusCfgVbr = 0;
    public int opusCfgSamplerate = 0;
    public int opusCfgBitrate = 0;
    public int opusCfgBw = 0;
    public int opusCfgComplexity = 0;
    public static boolean readyMode = false;
    public String realm = "";
    public String recordingFile = "";
    public int recordMode = 0;
    public String recordPath = "";
    public int recoveryAttempts = 0;
    public int registerDisabled = 0;
    public boolean registerDone = false;
    public boolean registerEnabled = false;
    public long registerHoldUntil = 0L;
    public boolean registerRequested = false;
    public int registerStatus = 0;
    public long registerTime = 0L;
    public boolean rejectVideo = false;
    public String remoteFileUrl = "";
    public int remoteLevelSum = 0;
    public long remoteMax = 0L;
    public int remoteSampleCount = 0;
    public boolean remoteSpeaking = false;
    public boolean remoteVad = false;
    public int repairRequest = 0;
    public String requestKey = "";
    public int resolveIntervalSec = 0;
    public boolean restartLoopback = false;
    public static int restrictionLevel = 0;
    public int resumeCounter = 0;
    public long ringBlockUntil = 0L;
    public int ringCode = 0;
    public int ringMode = 0;
    public long ringMuteUntil = 0L;
    public int ringState = 0;
    public int ringStopReason = 0;
    public boolean ringStopRequested = false;
    public boolean ringSuppressed = false;
    public int ringtoneMode = 0;
    public int canloadg729 = 0;
    public int canloadgsm = 0;
    public String rO = "";
    public String rootPrefix = File.separator;
    public String routeInfo = "";
    public String configfilenameex = "";
    public String userdirectory = "";
    public int rt = 0;
    public long rtpPlayback = 0L;
    public long rtpPlaybackBase = 0L;
    public long rtpReceived = 0L;
    public long rtpReceivedBase = 0L;
    public long rtpRecorded = 0L;
    public long rtpRecordedBase = 0L;
    public long rtpSent = 0L;
    public long rtpSentBase = 0L;
    public int rtspClientPort = 0;
    public String rtspSdp = "";
    public int rtspServerPort = 0;
    public int transport = 0;
    public boolean canlogtofile = false;
    public static int canopenlogview = 0;
    public int rv = 0;
    public Object rw;
    public int changeaudiodevimmediate = 0;
    public int forcegc = 0;
    public int strictsrtp = 0;
    public String savedOutboundAddress = "";
    public String savedOutboundHost = "";
    public int savedOutboundPort = 0;
    public String savedOutboundProxy = "";
    public String savedOutboundProxyHost = "";
    public int savedOutboundProxyPort = 0;
    public String savedProxy = "";
    public String savedProxyHost = "";
    public int savedProxyPort = 0;
    public String savedRoute = "";
    public String savedRouteHost = "";
    public int savedRoutePort = 0;
    public long savedRouteTime = 0L;
    public String savedServerAddress = "";
    public int addcontacttoroute = 0;
    public int sD = 0;
    public int waitforclose = 0;
    public int allsucccallcount = 0;
    public boolean sendVideo = false;
    public int sendVideoOnRec = 0;
    public String serverFilter = "";
    public int serverHost = 0;
    public int serverLoad = 0;
    public int serverSelectMode = 0;
    public static int serverType = 0;
    public static boolean setupMode = false;
    public int setupProgress = 0;
    public String sf = "";
    public int sF = 0;
    public String tlscontext = "";
    public static boolean showAboutTab = true;
    public static boolean showCredentials = false;
    public static boolean showSmsStatus = false;
    public boolean shuttingDown = false;
    public int calleriddisplay = 0;
    public static String sid = "";
    public static int sidCheck = 0;
    public ErrorHandler sipStack;
    public static int logtoconsole = 0;
    public int rejectaction = 0;
    public String techprefix = "";
    public int audiodevicehash = 0;
    public static boolean skipLoginCheck = false;
    public String sl = "";
    public int audiodevicehash2 = 0;
    public String sm = "";
    public int statJitterStart = 0;
    public static boolean smsEnabled = false;
    public String sn = "";
    public int statJitterAll = 0;
    public int socksProxyMode = 0;
    public static int sP = 0;
    public String sp = "";
    public int speakerMode = 0;
    public int bluetoothMode = 0;
    public String rejecttext = "";
    public int sr = 0;
    public int stackState = 0;
    public static boolean standaloneMode = false;
    public long startTime = 0L;
    public int stateCode = 0;
    public String statusBrief = "";
    public String statusDetailed = "";
    public String statusNormal = "";
    public final StatusTracker statusTracker = new StatusTracker();
    public boolean stopFlag = false;
    public boolean stopLoopback = false;
    public boolean stopped = false;
    public boolean stopping = false;
    public boolean stopRing = false;
    public int stopWaitMillis = 0;
    public String storedPassword = "";
    public String storedUsername = "";
    public AccountSettings streamSource;
    public boolean strictLineMode = false;
    public int subsDirectAccessFail = 0;
    public int subsDnsALookupDisable = 0;
    public int subsFailedUdpPort = 0;
    public int subsNoDirectAccessTry = 0;
    public int subsNoPacketLoss = 0;
    public int subsNoSuccCall = 0;
    public int subsNoUdpTry = 0;
    public int subsSwitchToTcp = 0;
    public int suspendLevel = 0;
    public int invrecordroute = 0;
    public Proxy systemProxy;
    public int systemSockProxyWasSet = 0;
    public static int hasgui = 0;
    public int tA = 0;
    public int resetsettingsonversionchange = 0;
    public int tcpProxyFailed = 0;
    public int tcpProxySocksFailed = 0;
    public static boolean te = false;
    public static int tG = 0;
    /** Video is built in; the "cfgvideo" preset 2 (never) turns it off. */
    public static boolean tH = true;
    public static int themeId = 0;
    public static int tK = 0;
    public int tlsSecurityLevel = 0;
    public static String tO = "";
    public int toneProfile = 0;
    public static String tQ = "";
    public static int tr = 0;
    public int traceLevel = 0;
    public int transferFlag = 0;
    public int transferHoldMode = 0;
    public int transferMode = 0;
    public String transferNumber = "";
    public int transferState = 0;
    public int transferStyle = 0;
    public int translationLevel = 0;
    public byte transportKey = 0;
    public int transportMode = 0;
    public int trialExpiredMessage = 0;
    public static int tunnelPort = 0;
    public String tunnelProxyHost = "";
    public int tunnelProxyPort = 0;
    public static String uC = "";
    public int uf = 0;
    public int skipaudiodevfail = 0;
    public int registerival = 0;
    public int uN = 0;
    public boolean unregisterRequested = false;
    public int unregisterTimeout = 0;
    public int uO = 0;
    public int hideusernamepwdinput = 0;
    public static String uP = "";
    public static String upgradeCode = "";
    public String uploadUrl = "";
    public static boolean upperServerMode = false;
    public String uQ = "";
    public String uR = "";
    public int jittersize = 0;
    public int maxjitterpackets = 0;
    public String uS = "";
    public static int userCheckLevel = 0;
    public boolean userHangup = false;
    public String userList = "";
    public static int userServerMode = 0;
    public static int ut = 0;
    public static String uT = "";
    public static String uU = "";
    public static String ssidval = "";
    public static String uX = "";
    public static String uY = "";
    public static String uZ = "";
    public String supportlist = "";
    public boolean vadEnabled = false;
    public long vadIntervalMs = 0L;
    public int vadMode = 0;
    public static String valueText = "";
    public static String useragent = "SIPStack"; // the User-Agent (setting useragent)
    public static int showserverinput = 0;
    public String version = "";
    public boolean versionQueried = false;
    public int vibrateMode = 0;
    public long videoAcceptTime = 0L;
    public static boolean videoActive = false;
    public static int videoAutoAccept = 0;
    public long videoCallTime = 0L;
    public android.media.MediaRecorder videoCapture1;
    public android.media.MediaRecorder videoCapture2;
    public android.media.MediaRecorder videoCapture3;
    public android.media.MediaRecorder videoCapture4;
    public int videoCodecType = 0;
    public static boolean videoEnabled = false;
    public CallContext videoEndpoint;
    public int videoEndTime = 0;
    public CallContext videoHandler;
    public static int videoMode = 0;
    public long videoReceivedBytes = 0L;
    public long videoReceivedPackets = 0L;
    public long videoRejectTime = 0L;
    public int videoReleaseMode = 0;
    public java.io.Closeable videoRenderer1;
    public java.io.Closeable videoRenderer2;
    public static boolean videoRequested = false;
    public long videoRequestTime = 0L;
    public long videoSentBytes = 0L;
    public long videoSentPackets = 0L;
    public TcpServer videoServer;
    public int videoServerPort = 0;
    public boolean videoStarted = false;
    public long videoStartTime = 0L;
    public int videoState = 0;
    public boolean videoStopped = false;
    public static int videoStreamIndex = 0;
    public static boolean videoSupported = false;
    public int videoWasCached = 0;
    public static boolean vj = false;
    public static boolean vk = false;
    public static boolean vl = false;
    public static int vm = 0;
    public int voiceLevel = 0;
    public String voicemailAccount = "";
    public boolean voicemailCheckRequested = false;
    public long voicemailCount = 0L;
    public int voicemailMode = 0;
    public static int volumeCheckLevel = 0;
    public int volumeIn = 0;
    public int volumeOut = 0;
    public int volumeRing = 0;
    public String vr = "";
    public String rdeviceid = "";
    public boolean waitOnStop = false;
    public boolean waitUnregister = false;
    public boolean wakeEnabled = false;
    public int wasGoodHttpStreaming = 0;
    public int wb = 0;
    public int webDomain = 0;
    public boolean wifiConnected = false;
    public String workDir = "";
    public int xA = 0;
    public int xB = 0;
    public int xy = 0;
    public int xz = 0;
    public int keepdeviceawakeincall = 0;
    public String storagedir = "";
    public int zb = 0;
    public int jsscriptevents = 0;
    public int jsscriptpoll = 0;
    public Vector<ContactEntry> zm;
    public static Vector<ContactEntry> zv;
    public static Vector<ContactEntry> zw;

    public void a(String a, boolean b, boolean c) {}
    public static int A(String a) { return 0; }
    public void acquireLock(String a) {}
    public static void aD() {}
    /** A connect timeout: the short one a on a fast network, the long one b otherwise. */
    public int adaptiveTimeout(int a, int b) { return isFastNetwork() ? a : b; }
    /** Raises the calling thread to audio priority. */
    public void adjustThread(String name) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    }
    public static int ae(String a) { return 0; }
    /** Video needs a camera on the device. */
    public boolean hasCamera() {
        return context != null && context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
    }
    public boolean aI() { return false; }
    public String aj() { return ""; }
    public void ak() {}
    public void al() {}
    public int altRingbackStream() { return 0; }
    public int an() { return 0; }
    /** API_SetParameter(s): the parameter is kept and the config loader's pass reads it into the engine; false when that pass reads no such key. */
    public synchronized boolean applyParameter(String name, String value, boolean global) {
        if (name == null || name.trim().length() <= 0 || accountSettings == null) return false;
        storeParameter(name.trim(), value);
        AccountSettings s = accountSettings;
        // the start actions that the pass also reads stay as the start left them (no second register or call)
        boolean[] start = {s.callPending, s.autoCallPending, s.registerPending, s.capabilityPending, s.natKeepAliveRequested, registerEnabled};
        keysRead = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
        try {
            new ConfigLoader(s, this).loadSettings();
            return keysRead.contains(name.trim().toLowerCase(Locale.ROOT));
        } finally {
            keysRead = null;
            s.callPending = start[0];
            s.autoCallPending = start[1];
            s.registerPending = start[2];
            s.capabilityPending = start[3];
            s.natKeepAliveRequested = start[4];
            registerEnabled = start[5];
        }
    }
    public void B(String a) {}
    public String basicAuthHeader(String a, String b, String c) { return ""; }
    /** rtspSdp: what the local RTSP server describes to the player, the H.264 video of the call (the current one when null). */
    public void buildSdp(CallContext call, int media, String ip) {
        if (call == null && accountSettings != null && accountSettings.callManager != null) call = accountSettings.callManager.getVideoHandler();
        int pt = call != null && call.videoPayload() >= 0 ? call.videoPayload() : 96;
        if (ip == null || ip.length() <= 0) ip = "127.0.0.1";
        rtspSdp = "v=0\r\no=- 0 0 IN IP4 " + ip + "\r\ns=video\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=video 0 RTP/AVP " + pt
                + "\r\na=rtpmap:" + pt + " H264/90000\r\na=control:streamid=0\r\n";
    }
    public void c() {}
    /** Presence is on and the account is registered. */
    public boolean canSendPresence() { return presenceLevel > 0 && isRegistered(); }
    public static boolean canShowLicenseKeyInput() { return false; }
    /** Re-reads the host's links: whether a Wi-Fi (or Ethernet) and a mobile network are up, and the active network. */
    public void checkNetwork(boolean a) {
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifi = false, mobile = false;
            for (android.net.Network n : cm.getAllNetworks()) {
                android.net.NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                if (nc == null) continue;
                wifi |= nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET);
                mobile |= nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            wifiConnected = wifi;
            mobileConnected = mobile;
            connectivity = wifi || mobile ? 1 : 0; // the menus offer the online jobs while a link is up
            networkHandle = cm.getActiveNetwork();
        } catch (Throwable e) {
            log(4, "checkNetwork", e);
        }
    }
    public static void cleanupStatic() {}
    public void closeConnections(boolean a, String b) {}
    /** A payload type's name as this engine's SDP rtpmap lines give it ("" for one it does not name). */
    public String codecName(int a) {
        if (a == 96) return "H264";
        String m = AudioEngine.rtpmap(a);
        return m.length() > 0 ? m.substring(m.indexOf(' ') + 1, m.indexOf('/')) : "";
    }
    public String cutAt(String s, String marker, boolean caseSensitive) { return substringBefore(s, marker, caseSensitive); }
    public int decodeInto(byte[] a, int b, byte[] c, int d) { return 0; }
    /** API and credential values pass unchanged; hidden "encrypted__" values are not decoded (""). */
    public String decodeValue(String value) {
        if (value == null || value.startsWith("encrypted__")) return "";
        return value;
    }
    public void destroy(boolean a, String b) {}
    public int detectHandshake(byte[] a, int b) { return 0; }
    public String digestAuthHeader(String a, String b, String c, String d, String e) { return ""; }
    /** Final destroy: getInstance() no longer returns this engine. */
    public void dispose(SipSettings engine) {
        if (instance == engine) instance = null;
    }
    public static int e(int a) { return 0; }
    public int encodeHandshake(byte[] a, byte b, boolean c, boolean d) { return 0; }
    public int encodeInto(byte[] a, int b, byte[] c, int d, boolean e) { return 0; }
    public String encodePassword(String a) { return ""; }
    public int endpointCount() { return 0; }
    public void enterLicenseKey(String a) {}
    public void enterNormalState(String a) {}
    public void enterSleepState(String a) {}
    public void enterWakeState(String a) {}
    /** The port of an address as normalizeAddress gives it; b when it has none. */
    public static int extractPort(String a, int b) { return getPort(normalizeAddress(a), b); }
    public static String extractSid(String a) { return ""; }
    public static boolean f() { return false; }
    public static void f(String a, String b) {}
    public void f(boolean a) {}
    public int f(int a, int b) { return 0; }
    public static String F(String a) { return ""; }
    /** The first contact whose name, SIP address, phone or speed-dial code is key. */
    public ContactEntry findContact(String key) {
        if (key == null || contacts == null) return null;
        synchronized (contacts) {
            for (ContactEntry c : contacts) if (c != null && c.name.equals(key)) return c;
            for (ContactEntry c : contacts)
                if (c != null && (c.sip.equals(key) || c.phone.equals(key) || c.speedDial.equals(key))) return c;
        }
        return null;
    }
    public void flushContacts(String a) {}
    public void flushPending(String a) {}
    /** Seconds as "m:ss". */
    public static String formatDuration(int seconds) {
        return intToString(seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + intToString(seconds % 60);
    }
    public static String formatNumber(long a) { return ""; }
    /** The number as dialled, trimmed. */
    public String formatNumber(String a) { return trimParam(a); }
    public void g() {}
    public boolean G(String a) { return false; }
    public float getAverageCpu() { return 0f; }
    public int getCpuAverage() { return 0; }
    /** Maximum CPU clock in MHz, 0 when the system does not tell. */
    public int getCpuSpeed() {
        String khz = loadFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim();
        return parseInt(khz, 0) / 1000;
    }
    public String getDeviceId() {
        try {
            String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
    public String getExtInfo() { return ""; }
    public int getIdle() { return 0; }
    public static int getLastUsageTime() { return 0; }
    /** The first non-loopback IPv4 address of this device, "" when there is none. */
    public String getLocalAddress() {
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : java.util.Collections.list(ni.getInetAddresses()))
                    if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) return a.getHostAddress();
        } catch (Throwable e) {
            log(4, "getLocalAddress", e);
        }
        return "";
    }
    public int getNetworkType() { return 0; }
    public float getRecentCpu() { return 0f; }
    public int getRegisterFailCount() { return sipStack != null ? sipStack.getRegisterFailCount() : 0; }
    /** The SIP core's register state: 0 none, 1 registering, 2 registered, 3 refused, 4 unregistered. */
    public int getRegisterState() { return sipStack != null ? sipStack.getRegisterState() : 0; }
    public float getRegisterStatus() { return 0f; }
    public String getSetting(int a) { return ""; }
    /** Why the last registration failed ("code reason"), "" when it did not (API_GetRegFailReason). */
    public String getStatusText(boolean a) { return lastRegisterError; }
    public int getTransport() { return 0; }
    public boolean hasActivity() { return false; }
    public boolean hasError() { return errorCode != 0; }
    public void initialize() {}
    public boolean isBlocked() { return blockedMessage.length() > 0; }
    public boolean isCallActive() { return sipStack != null && sipStack.hasCall(); }
    public boolean isConnected() { return isRegistered(); }
    public boolean isConnecting() { return sipStack != null && sipStack.registering; }
    /** Wi-Fi or Ethernet is up (as checkNetwork last saw it). */
    public boolean isFastNetwork() { return wifiConnected; }
    public boolean isIdle() { return idle; }
    public boolean isLoggedIn() { return isRegistered(); }
    /** The phone's own (cellular) call is on: the audio mode is MODE_IN_CALL. */
    public boolean isNativeCallActive() {
        return context != null && ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() == android.media.AudioManager.MODE_IN_CALL;
    }
    public boolean isNetworkAvailable() {
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
    public boolean isOnline() { return isNetworkAvailable(); }
    public boolean isReady() { return false; }
    public boolean isRegistered() { return sipStack != null && sipStack.isRegistered(); }
    /** Whether host is on the allow-list (allowedServers or serverFilter, each used when longer than 1). */
    public boolean isServerAllowed(String host, boolean a) {
        return (allowedServers.length() > 1 && allowedServers.indexOf(host) >= 0)
                || (serverFilter.length() > 1 && serverFilter.indexOf(host) >= 0);
    }
    /** A call is talking (connected, held included). */
    public boolean isSpeaking() { return sipStack != null && sipStack.isInCall(); }
    public boolean isStopping() { return stopping; }
    /** A host name or IP literal one can send to (not empty, not 0.0.0.0). */
    public boolean isValidAddress(String a) { return a != null && a.matches("[0-9A-Za-z.:\\-\\[\\]%]+") && !a.equals("0.0.0.0"); }
    public void k(boolean a) {}
    /** The text of a local file, "" when it cannot be read. */
    public String loadFile(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        } catch (Throwable e) {
            log(3, "loadFile " + path, e);
            return "";
        }
    }
    /** The crash report of the last uncaught exception, offered to the user at the next start. */
    public static void logCrash(String a) { com.dravetor.GUI.AppHelper.writeFile(a, com.dravetor.GUI.AppHelper.CRASH_LOG); }
    public void logException(int a, String b, Exception c) {}
    public void logException(int a, String b, Throwable c) {}
    public void markActivity(boolean a, int b) {}
    public void markThread(String a) {}
    public void markThreadBegin(String a) {}
    public void markThreadProgress(String a) {}
    /** "host[:port]" of an address given with or without a scheme ("tcp://", "sip:") and a path. */
    public static String normalizeAddress(String a) {
        if (a == null) return "";
        String s = a.trim().replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "").replaceFirst("^(?i)sips?:", "");
        int p = s.indexOf('/');
        return (p >= 0 ? s.substring(0, p) : s).trim();
    }
    /** An API argument without surrounding blanks or quotes. */
    public String normalizeInput(String a) { return trimParam(a); }
    public String normalizeNumber(String a) { return trimParam(a); }
    public void notifyCallEvent(boolean a, int b) {}
    public void notifyEvent(String a) { sendEvent(a); }
    /** The contacts file fetched at start (loadcontacts 4) replaces the contacts; an open contacts tab lists them again. */
    public void onFileDownloaded(String path) {
        if (path.equals(workDir + CONTACTS_FILE) && accountSettings != null && accountSettings.saveContacts(loadFile(path))) com.dravetor.GUI.AppHelper.refreshContacts("");
    }
    public void onIdle() {}
    public void onStackStarted() {}
    /** The dotted IPv4 address of an int made by hostIpv4(). */
    public String ipv4ToString(int ip) { return (ip >>> 24) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255); }
    public void periodicCheck() { checkNetwork(false); }
    public void prepareFile(String a) {}
    /** API_SendSIP: the SIP request the text gives, completed by the stack; "" when it gives none. */
    public String prepareSipMessage(String text) { return sipStack == null || text == null ? "" : sipStack.completeRequest(normalizeInput(text)); }
    public String proxyHostFor(String a, String b) { return ""; }
    public int proxyPortFor(int a, String b) { return 0; }
    public static String R(String a) { return ""; }
    /** Socket buffers of the TLS/TCP streams (64 KiB each way). */
    public static int receiveBufferSize() { return 65536; }
    public void registerFeature(boolean a, int b) {}
    public void registerThread(String a) {}
    public void releaseLock(String a) {}
    public void releaseResources() {}
    public void repairAudio() {}
    public void repairNetwork() {}
    public void reportFailure(String a, String b) {}
    public void reportNetworkFailure() {}
    public void requestConfigUpdate(boolean a) {}
    /** The IP text of host, "" when it does not resolve. */
    public String resolveAddress(String host, int callerTag) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Throwable e) {
            log(4, "cannot resolve " + host + " (" + callerTag + ")");
            return "";
        }
    }
    public void resolveHost(String host, boolean a, boolean b) { resolveAddress(host, 0); }
    /** An API parameter's value; b when it is empty. */
    public String resolveParamValue(String a, String b) { return a == null || a.length() <= 0 ? b : a; }
    public int ringbackStream() { return 0; }
    public void saveState() {}
    public static int sendBufferSize() { return 65536; }
    public void sendCommand(String a) {}
    /** Hands an engine event ("STATUS,line,text", "CHAT,…") to the GUI, whose service timer takes AppHelper's pending items. */
    public void sendEvent(String a) {
        if (a == null || a.length() <= 0) return;
        synchronized (com.dravetor.GUI.AppHelper.pendingItems) {
            com.dravetor.GUI.AppHelper.pendingItems.add(a);
        }
    }
    /** Whether the mode changed (the service timer waits after each switch). */
    public boolean setIdle(boolean idle, int level) { boolean changed = this.idle != idle; this.idle = idle; return changed; }
    public void setListening(boolean a) {}
    public void setNotice(String a) {}
    public void setParameter(String name, String value) { applyParameter(name, value, true); }
    public void setRequestState(boolean a, int b) {}
    public void setRunning(boolean a) {}
    public void setRunningFlags(boolean a, boolean b) {}
    public void setServerLoad(int a) {}
    public boolean shouldNotify() { return false; }
    public boolean shouldSleep() { return false; }
    public boolean shouldWake() { return false; }
    public void showMessage(int a, String b) { showMessage(b, a); }
    /** A notice for the user: the GUI shows a POPUP event as a toast on the visible screen. */
    public void showMessage(String a, int b) { sendEvent("POPUP," + a); }
    /** The network state is known from the start. */
    public void startServices() { checkNetwork(true); }
    /** A line state (CallContext) as the call events name it, "" for an idle line. */
    public String statusText(int a) {
        if (a == CallContext.CALLING || a == CallContext.TRYING) return "Starting call";
        if (a == CallContext.RINGING) return "Ringing";
        if (a == CallContext.ACCEPTING || a == CallContext.TALKING) return "Speaking";
        if (a == CallContext.HOLD) return "Hold";
        if (a == CallContext.REMOTE_HOLD) return "Remote Hold";
        return a >= CallContext.ENDING ? "Call Finished" : "";
    }
    public void stopRegistrations() {}
    public void stopServices(boolean a, boolean b) {}
    /** Writes content to the local file path: 1 when written, 0 on failure. */
    public int storeFile(String content, String path) {
        try {
            java.nio.file.Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            return 1;
        } catch (Throwable e) {
            log(3, "storeFile " + path, e);
            return 0;
        }
    }
    public void t(String a) {}
    /** Java text is already Unicode, which SIP carries as UTF-8: the text itself. */
    public String toModemCharset(String a) { return a; }
    /** The engine's volume to API volume (0..100 %). */
    public static int toVolumeLevel(int volume) { return volume; }
    /** No translation table is loaded: the text itself. */
    public String translate(String text) { return text; }
    public String translate(String text, String def) { return text == null || text.length() <= 0 ? def : text; }
    public long trialPeriods() { return 0L; }
    public void updateState(boolean a, boolean b) {}
    public void updateStatistics() {}
    /** API volume (0..100 %) to the engine's volume; the engine keeps volumes in percent. */
    public static int volumeFromPercent(int percent) { return percent; }
    public int X() { return 0; }
    public String X(String a) { return ""; }
    /** The IPv4 address of the host of addr packed into an int; 0 when it has no host or does not resolve to IPv4. */
    public static int hostIpv4(String addr) {
        String host = getHost(addr, "");
        if (host.length() <= 0) return 0;
        try {
            byte[] b = InetAddress.getByName(host).getAddress();
            return b.length == 4 ? (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255 : 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int tJ = Build.VERSION.SDK_INT; // the platform level: the call functions it offers (bluetooth and conference from 5 on)
    public static int lY = 0;
    public static boolean tR = false;
    public static boolean tV = false;
    public static boolean kx = false;
    public void v(int a) {}

    /** GET url, or POST post to it when post is not empty; the response body, "" on failure. */
    public String sendHttpRequest(String url, String post) {
        java.net.HttpURLConnection con = null;
        try {
            con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (post != null && post.length() > 0) {
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                java.io.OutputStream out = con.getOutputStream();
                out.write(post.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            java.io.InputStream in = con.getInputStream();
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            log(3, "http request " + url, e);
            return "";
        } finally {
            if (con != null) con.disconnect();
        }
    }

    public String httpGet(String url) {
        return sendHttpRequest(url, "");
    }

    /** POST to url without a body; whether the server answered 2xx. */
    public boolean httpPost(String url) {
        java.net.HttpURLConnection con = null;
        try {
            con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.getOutputStream().close();
            int code = con.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Throwable e) {
            log(3, "http post " + url, e);
            return false;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /** When the FTP upload queue last changed. */
    public static final class StatusTracker {
        public long lastUpdate = 0L;
    }

    // members SipAsyncTask uses
    public String contactDescriptors = "";
    public String missingDescriptors = "";
    public boolean presenceActive = false;
    public static String taskName(int action) { return ""; }
    public void onThreadStart(String name) {}
    /** SipAsyncTask action 2: a request made by prepareSipMessage goes out through the stack. */
    public void sendSip(String message) { if (sipStack != null) sipStack.sendText(message); }
    public void loadOptionList(boolean a) {}
    public void doRegister(String a) {}
    /** An async task's answer ("ANSWER,RESULT:…", "SERVERCONTACTS:…") goes to the GUI as an engine event. */
    public void postStatus(String text) { sendEvent(text); }
    public String fetchServerContacts(String url) { return ""; }
}
