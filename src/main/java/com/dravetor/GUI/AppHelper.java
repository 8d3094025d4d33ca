package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipSettings;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * The GUI's shared helper ("CommonGUI" in the log): the settings store, the account, speed dial,
 * DID and KC page lists, the log, the asynchronous provider web-API requests, files in the app's
 * private storage, contacts, dialogs and screen set-up. One instance, reached by getInstance(),
 * getHelper() and get(); the members are static so both kinds of access reach the same state.
 */
public final class AppHelper {

	private static AppHelper instance = null;

	public static synchronized AppHelper getInstance() {
		if (instance == null) instance = new AppHelper();
		return instance;
	}

	public static AppHelper getHelper() { return getInstance(); }

	public static AppHelper get() { return getInstance(); }

	/** Replies of sendRequest, dispatched by their action tag. */
	public final HttpResponseHandler uiHandler;
	/** Replies of the JSON API requests (ApiRequestThread), dispatched by method. */
	public final ApiResponseHandler apiResponseHandler;

	private AppHelper() {
		uiHandler = new HttpResponseHandler(this);
		apiResponseHandler = new ApiResponseHandler(this);
	}

	// ---------------------------------------------------------------- state

	/** The settings store: key -> [value, f1, f2, f3, f4]. */
	public static HashMap<String, List<String>> settings = new HashMap<String, List<String>>();
	/** Set by every change of the store; PhoneService saves the store when idle and clears it. */
	public static boolean settingsDirty = false;

	/** Accounts: [name, "true" when active, settings file, call log file, (brand 39: login, domain, webapi)]. */
	public static final List<List<String>> accounts = new ArrayList<List<String>>();
	public static final List<List<String>> accountList = accounts;
	public static final List<List<String>> accountEntries = accounts;
	public static final List<List<String>> entries = accounts;

	/** Speed dials [digit, number, name], filled by ApiResponseHandler. */
	public static final List<List<String>> speedDials = new ArrayList<List<String>>();
	public static final List<List<String>> speedDialEntries = speedDials;
	public static final List<List<String>> speedDialList = speedDials;
	public static final List<List<String>> activeContacts = speedDials;

	/** KC "more" pages [text, url, type, notification], filled by ApiResponseHandler. */
	public static final ArrayList<List<String>> pages = new ArrayList<List<String>>();
	public static final List<List<String>> moreMenuItems = pages;
	public static final List<List<String>> kcMenuItems = pages;

	/** DID rows of brand 39 (elem 3 = used flag, elem 4 = label). */
	public static final List<List<String>> didList = new ArrayList<List<String>>();

	/** Notifications queued for PhoneService (drained by ServiceTimerRunnable). */
	public static final List<String> pendingItems = new ArrayList<String>();

	/** Lines logged since start, for the log viewer and the log sender. */
	public static final List<String> logLines = new ArrayList<String>();
	/** Messages up to this level are logged; 1 when logging is off. */
	public static int logLevel = 1;
	public static boolean serviceStarted = false;

	private static final List<String> unflushedLog = new ArrayList<String>();
	private static boolean accountsLoaded = false;
	private static final String LOG_FILE = "mizudroidlog.dat";
	/** Written by SipSettings.logCrash when a thread dies; read by CrashReportSendClickListener. */
	public static final String CRASH_LOG = "wpcrashlog.dat";
	private static final String ACCOUNTS_FILE = "softphoneaccounts";
	private static final String DEFAULT_SETTINGS_FILE = "softphonesettings";
	private static final String DEFAULT_CALLLOG_FILE = "softphonecalllog";
	private static final String API_BASE = "http://127.0.0.1:8090/";

	/** Defaults of the settings, used while the store has no value for them; Settings.loadDefaults puts each in the store. */
	static final HashMap<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		DEFAULTS.put("codec", "1");
		DEFAULTS.put("cfgcpuspeed", "2");
		DEFAULTS.put("cfgnetworkspeed", "3");
		DEFAULTS.put("storecallhistory", "1"); // the app's own call log (the call-log tab)
		for (String key : new String[]{"agc_orig", "aec_orig", "denoise_orig", "plc_orig", "codecframecount"}) DEFAULTS.put(key, "0");
		DEFAULTS.put("serveraddress_orig", "");
		DEFAULTS.put("callfunctionsbtnusage", "0,0,0,0,0,0,0,0,0"); // the Call screen's usage counters (Call.countFunctionUsage)
		DEFAULTS.put("provider_uri", API_BASE);
		DEFAULTS.put("api_uri", API_BASE + "api");
		DEFAULTS.put("credentials_uri", API_BASE + "voip");
		DEFAULTS.put("portal_uri", API_BASE + "webservice");
		DEFAULTS.put("simreg_uri", API_BASE + "CDRTool");
		DEFAULTS.put("did_uri", API_BASE + "api");
		DEFAULTS.put("account_uri", API_BASE + "account?username=[USERNAME]");
		DEFAULTS.put("recharge_uri", "*" + API_BASE + "recharge?username=[USERNAME]&password=[PASSWORD]&pin=[PIN]");
		DEFAULTS.put("p2p_uri", "*" + API_BASE + "p2p?username=[USERNAME]&password=[PASSWORD]&from=[FROM]&to=[TO]");
		DEFAULTS.put("callback_uri", "*" + API_BASE + "callback?username=[USERNAME]&password=[PASSWORD]&from=[FROM]&to=[BNUM]");
		DEFAULTS.put("sms_uri", API_BASE + "sms?username=[USERNAME]&password=[PASSWORD]&from=[FROM]&to=[TO]&message=[MESSAGE]");
		DEFAULTS.put("balance_uri", API_BASE + "balance?username=[USERNAME]&password=[PASSWORD]");
		DEFAULTS.put("rating_uri", API_BASE + "rating?username=[USERNAME]&number=[FROM]");
		DEFAULTS.put("presence_uri", API_BASE + "presence?username=[USERNAME]&password=[PASSWORD]&numbers=[TO]&status=[MESSAGE]");
		DEFAULTS.put("new_user_reg_uri", API_BASE + "newuser?username=[USERNAME]&password=[PASSWORD]&email=[MAIL]&name=[NAME]");
	}

	private static Context context = null;
	private static Activity currentActivity = null;
	private static ContactsObserver contactsObserver = null;
	private static CallHistoryObserver callHistoryObserver = null;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// ---------------------------------------------------------------- logging

	public static void log(int level, String msg) {
		try {
			if (msg == null) msg = "null";
			if (level <= 2) Log.e("CommonGUI", msg); else Log.i("CommonGUI", msg);
			if (msg.startsWith("POPUP, ")) showToast(msg.substring(7));
			if (level > logLevel) return;
			String line = formatDate(now()) + " " + level + " " + msg;
			boolean flush;
			synchronized (logLines) {
				logLines.add(line);
				if (logLines.size() > 5000) logLines.remove(0);
				unflushedLog.add(line);
				flush = unflushedLog.size() >= 100;
			}
			if (flush) flushLog();
		} catch (Throwable th) {}
	}

	public static void log(String msg, int level) { log(level, msg); }

	public static void log(int level, String msg, Throwable th) {
		log(level, "ERROR, " + msg + ": " + Log.getStackTraceString(th));
	}

	public static void logEvent(String msg, int level) { log(level, msg); }
	public static void logEvent(int level, String msg) { log(level, msg); }
	public static void logMessage(String msg, int level) { log(level, msg); }
	public static void logMessage(int level, String msg) { log(level, msg); }
	public static void logText(String msg, int level) { log(level, msg); }
	public static void logText(int level, String msg) { log(level, msg); }
	public static void logLine(String msg, int level) { log(level, msg); }
	public static void logLine(int level, String msg) { log(level, msg); }
	public static void writeLog(String msg, int level) { log(level, msg); }
	public static void writeLog(int level, String msg) { log(level, msg); }
	public static void logError(int level, String msg, Throwable th) { log(level, msg, th); }
	public static void logException(int level, String msg, Throwable th) { log(level, msg, th); }

	/** Appends the lines not yet written to the log file (only while logging is on). */
	public static void flushLog() {
		List<String> lines;
		synchronized (logLines) {
			lines = new ArrayList<String>(unflushedLog);
			unflushedLog.clear();
		}
		if (logLevel <= 1 || lines.isEmpty() || appContext() == null) return;
		try {
			OutputStream out = appContext().openFileOutput(LOG_FILE, Context.MODE_APPEND);
			for (String l : lines) out.write((l + "\r\n").getBytes("UTF-8"));
			out.close();
		} catch (Throwable th) { Log.e("CommonGUI", "flushLog", th); }
	}

	/** Starts the log view over: the lines shown so far are dropped (the log file stays). */
	public static void resetLogView(Activity activity) {
		flushLog();
		synchronized (logLines) { logLines.clear(); }
		log(4, "EVENT, CommonGUI log view reset");
	}

	// ---------------------------------------------------------------- settings store

	public static String getSetting(String key) {
		List<String> entry = settings == null ? null : settings.get(key);
		if (entry != null && entry.size() > 0 && entry.get(0) != null) return entry.get(0);
		String def = DEFAULTS.get(key);
		return def != null ? def : "";
	}

	public static String getString(String key) { return getSetting(key); }
	public static String getParameter(String key) { return getSetting(key); }

	public static boolean getBooleanSetting(String key) { return getSetting(key).equals("true"); }

	public static void setSetting(String key, String value) {
		if (key == null) return;
		if (value == null) value = "";
		List<String> entry = settings.get(key);
		if (entry == null || entry.size() == 0) {
			settings.put(key, new ArrayList<String>(Arrays.asList(value, "", "", "", "")));
		} else if (!value.equals(entry.get(0))) {
			entry.set(0, value);
		} else {
			return;
		}
		settingsDirty = true;
	}

	public static void saveSetting(String key, String value) { setSetting(key, value); }
	public static void putSetting(String key, String value) { setSetting(key, value); }
	public static void putString(String key, String value) { setSetting(key, value); }
	public static void putPreference(String key, String value) { setSetting(key, value); }
	public static void saveParameter(String key, String value) { setSetting(key, value); }

	/** Loads the active account's settings into the store and returns it. */
	public static HashMap<String, List<String>> loadSettings() {
		prepare();
		HashMap<String, List<String>> map = fileExists(getSettingsFileName()) ? loadSettings(getSettingsFileName()) : null;
		if (map != null) settings = map;
		return map;
	}

	/** Reads a settings map written by saveSettings; null when the file can't be read. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, List<String>> loadSettings(String fileName) {
		Object o = readObject(fileName);
		return o instanceof HashMap ? (HashMap<String, List<String>>) o : null;
	}

	public static HashMap<String, List<String>> readHashMapFromFile(String fileName) { return loadSettings(fileName); }
	public static HashMap<String, List<String>> lookup(String fileName) { return loadSettings(fileName); }
	public static HashMap<String, List<String>> loadAccount(String fileName) { return loadSettings(fileName); }

	public static void saveSettings(HashMap map, String fileName) { saveToFile(map, fileName); }
	public static void writeHashMapToFile(HashMap map, String fileName) { saveToFile(map, fileName); }

	/** Takes the values of a saved settings file over into the store. */
	public static void importSettings(String fileName) {
		HashMap<String, List<String>> map = loadSettings(fileName);
		if (map == null) return;
		for (String key : map.keySet()) {
			List<String> entry = map.get(key);
			if (entry != null && entry.size() > 0) setSetting(key, entry.get(0));
		}
	}

	public static boolean checkSettings(Object map) {
		return map instanceof HashMap && ((HashMap) map).size() > 0;
	}

	/** Reads the stored settings again into AppSettings. */
	public static void refreshSettings() {
		AppSettings.refreshSettingsCache();
	}

	/** Stores the calling code of the phone's own (international) number as "countryprefix". */
	public static void guessCountryPrefix() {
		try {
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			if (number == null || !number.startsWith("+")) return;
			String prefix = countryCode(number);
			if (prefix.length() > 0) {
				setSetting("countryprefix", prefix);
				AppSettings.countryPrefix = prefix;
			}
		} catch (Throwable th) { log(3, "CommonGUI GuessCountryPrefix", th); }
	}

	/** The calling code at the start of an international number: the ITU codes are prefix-free. */
	private static String countryCode(String number) {
		String digits = number.substring(1);
		final String one = "17";
		final String two = "20,27,30,31,32,33,34,36,39,40,41,43,44,45,46,47,48,49,51,52,53,54,55,56,57,58,60,61,62,63,64,65,66,81,82,84,86,90,91,92,93,94,95,98";
		if (digits.length() < 4) return "";
		if (one.indexOf(digits.charAt(0)) >= 0) return digits.substring(0, 1);
		if (Arrays.asList(two.split(",")).contains(digits.substring(0, 2))) return digits.substring(0, 2);
		return digits.substring(0, 3);
	}

	/** Autoprovisioning reply: "key=value" lines (or '&'-separated) go into the store. */
	public static void handleAutoProvisioning(String resp) {
		if (resp == null || resp.startsWith("ERROR")) {
			log(2, "ERROR, CommonGUI autoprovisioning: " + resp);
			return;
		}
		for (String line : resp.split("[\r\n&]+")) {
			int p = line.indexOf('=');
			if (p > 0) setSetting(line.substring(0, p).trim(), line.substring(p + 1).trim());
		}
		setSetting("validprovisioning", "true");
		refreshSettings();
		log(3, "EVENT, CommonGUI autoprovisioning applied");
	}

	// ---------------------------------------------------------------- accounts and file names

	/** Reads the accounts list from its file, once. */
	public static void prepare() {
		try {
			if (!accountsLoaded) {
				accountsLoaded = true;
				if (!fileExists(ACCOUNTS_FILE)) return;
				List list = loadList(ACCOUNTS_FILE);
				if (list != null) for (Object row : list) accounts.add((List<String>) row);
			}
		} catch (Throwable th) { log(2, "CommonGUI prepare accounts", th); }
	}

	private static List<String> activeAccount() {
		prepare();
		for (List<String> row : accounts) {
			if (row != null && row.size() > 3 && "true".equals(row.get(1))) return row;
		}
		return null;
	}

	public static String getSettingsFileName() {
		List<String> row = activeAccount();
		return row != null ? row.get(2) : DEFAULT_SETTINGS_FILE;
	}

	public static String getCallLogFileName() {
		List<String> row = activeAccount();
		return row != null ? row.get(3) : DEFAULT_CALLLOG_FILE;
	}

	public static String getSettingsFilePath() { return getSettingsFileName(); }
	public static String getActiveAccSettingsFileName() { return getSettingsFileName(); }
	public static String getAccountKey() { return getSettingsFileName(); }
	public static String getAccountId() { return getSettingsFileName(); }
	public static String getUsernameKey() { return getSettingsFileName(); }
	public static String getCallLogFilePath() { return getCallLogFileName(); }
	public static String getActiveAccCallLogFileName() { return getCallLogFileName(); }
	public static String getRecentsFileName() { return getCallLogFileName(); }
	public static String getPasswordKey() { return getCallLogFileName(); }

	// ---------------------------------------------------------------- files (app private storage)

	private static Context appContext() {
		if (context != null) return context;
		return MyApplication.getContext();
	}

	public static boolean fileExists(String name) {
		try {
			return name != null && name.length() > 0 && appContext().getFileStreamPath(name).exists();
		} catch (Throwable th) { return false; }
	}

	public static boolean contains(String name) { return fileExists(name); }
	public static boolean accountExists(String name) { return fileExists(name); }

	public static boolean deleteFile(String name) {
		try {
			return appContext().deleteFile(name);
		} catch (Throwable th) { log(3, "CommonGUI DeleteFile " + name, th); return false; }
	}

	public static boolean fileDelete(String name) { return deleteFile(name); }
	public static boolean remove(String name) { return deleteFile(name); }
	public static boolean removeAccount(String name) { return deleteFile(name); }

	/** Removes a chat/SMS history: the inbox passes a file name, the chat screen the peer's number. */
	public static void deleteHistory(String name) {
		if (name == null) return;
		if (fileExists(name)) {
			deleteFile(name);
		} else {
			deleteFile("smsa___" + PhoneService.sipUsername + "___" + name + ".txt");
			deleteFile("chata___" + PhoneService.sipUsername + "___" + name + ".txt");
		}
	}

	public static String readFile(String name) {
		try {
			InputStream in = appContext().openFileInput(name);
			String s = new String(readAll(in), "UTF-8");
			in.close();
			return s;
		} catch (Throwable th) { log(3, "CommonGUI ReadFile " + name, th); return ""; }
	}

	public static boolean writeFile(String data, String name) {
		try {
			OutputStream out = appContext().openFileOutput(name, Context.MODE_PRIVATE);
			out.write((data == null ? "" : data).getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Throwable th) { log(3, "CommonGUI WriteFile " + name, th); return false; }
	}

	private static Object readObject(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(appContext().openFileInput(name));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Throwable th) { log(3, "CommonGUI ReadObject " + name, th); return null; }
	}

	/** Writes a list or map (of strings and lists of strings) to a file of the app. */
	public static boolean saveToFile(Object data, String name) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(appContext().openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(data);
			out.close();
			return true;
		} catch (Throwable th) { log(3, "CommonGUI SaveToFile " + name, th); return false; }
	}

	public static boolean saveList(List list, String name) { return saveToFile(list, name); }
	public static boolean writeListFile(List list, String name) { return saveToFile(list, name); }

	public static List loadList(String name) {
		Object o = readObject(name);
		return o instanceof List ? (List) o : new ArrayList();
	}

	public static List readListFile(String name) { return loadList(name); }
	public static List readListFromFile(String name) { return loadList(name); }
	public static List loadCallLog(String name) { return loadList(name); }
	public static List fetch(String name) { return loadList(name); }

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) buf.write(b, 0, n);
		return buf.toByteArray();
	}

	public static String readRawResource(int id) {
		try {
			InputStream in = appContext().getResources().openRawResource(id);
			String s = new String(readAll(in), "UTF-8");
			in.close();
			return s;
		} catch (Throwable th) { log(3, "CommonGUI ReadRawResource", th); return ""; }
	}

	public static String readRawText(int id) { return readRawResource(id); }

	// ---------------------------------------------------------------- pure helpers

	public static long now() { return System.currentTimeMillis(); }
	public static long currentTime() { return now(); }
	public static long getTime() { return now(); }
	public static long getTimeMillis() { return now(); }
	public static long getTimestamp() { return now(); }

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * The value after key in a flat "key:value,..." or JSON reply ("voice_rate:" or "error"), up to
	 * the next ',' or '}', without quotes; "" when the key is missing.
	 */
	public static String extractValue(String resp, String key) {
		if (resp == null || key == null) return "";
		String s = resp.replace("\"", "");
		if (!key.endsWith(":")) key = key + ":";
		int p = s.indexOf(key);
		if (p < 0) return "";
		s = s.substring(p + key.length());
		int end = s.length();
		int comma = s.indexOf(','), brace = s.indexOf('}');
		if (comma >= 0) end = comma;
		if (brace >= 0 && brace < end) end = brace;
		return s.substring(0, end).trim();
	}

	/** Drops the spaces and punctuation of a dialled number; a SIP URI or name is only trimmed. */
	public static String normalizeNumber(String number) {
		if (number == null) return "";
		String n = number.trim();
		if (n.matches(".*[A-Za-z@].*")) return n;
		boolean plus = n.startsWith("+");
		n = n.replaceAll("[^0-9*#]", "");
		return Filters.rewrite(plus ? "+" + n : n);
	}

	public static boolean isNumeric(String s) { return s != null && s.matches("[0-9]+"); }
	public static boolean isInteger(String s) { return isNumeric(s); }

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Throwable th) { return ""; }
	}

	public static String digest(String s) { return md5(s); }

	public static int findClosestFrameRate(List<Integer> rates, int wanted) {
		int best = wanted;
		int diff = Integer.MAX_VALUE;
		if (rates != null) for (Integer r : rates) {
			if (r != null && Math.abs(r - wanted) < diff) { diff = Math.abs(r - wanted); best = r; }
		}
		return best;
	}

	public static int getApiLevel() { return Build.VERSION.SDK_INT; }
	public static int getSdkVersion() { return getApiLevel(); }
	public static int getVersion() { return getApiLevel(); }
	public static String getOsVersion() { return Build.VERSION.RELEASE; }

	private static PackageInfo packageInfo() throws PackageManager.NameNotFoundException {
		return appContext().getPackageManager().getPackageInfo(appContext().getPackageName(), 0);
	}

	public static String getVersionName() {
		try { return packageInfo().versionName; } catch (Throwable th) { return ""; }
	}

	public static int getVersionCode() {
		try { return packageInfo().versionCode; } catch (Throwable th) { return 0; }
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> ad = en.nextElement().getInetAddresses(); ad.hasMoreElements();) {
					InetAddress a = ad.nextElement();
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
				}
			}
		} catch (Throwable th) { log(3, "CommonGUI GetLocalIpAddress", th); }
		return "";
	}

	/** The id of a view by its name (layout_call_0 ...). */
	public static int getResourceId(String name) {
		return appContext().getResources().getIdentifier(name, "id", appContext().getPackageName());
	}

	// ---------------------------------------------------------------- HTTP (provider web API)

	/** Puts the stored credentials and the four parameters into the URL's [PLACEHOLDERS]. */
	static String fillUrl(String url, String pin, String from, String to, String message) {
		String user = getSetting("sipusername"), pwd = getSetting("password");
		String[][] values = {
			{"[USERNAME_TALKTALKNOW]", getSetting("sipusername_talktalknow")},
			{"[PASSWORD_TALKTALKNOW]", getSetting("password_talktalknow")},
			{"[MD5AUTH]", md5(user + pwd + "API_SALT_PLACEHOLDER")},
			{"[USERNAME]", user}, {"[PASSWORD]", pwd},
			{"[USER_ID]", getSetting("vr_user_id")}, {"[VR_DEVICEID]", getSetting("vr_device_id")},
			{"[PIN]", pin}, {"[FROM]", from}, {"[TO]", to}, {"[BNUM]", to}, {"[MESSAGE]", message}};
		for (String[] v : values) {
			if (url.indexOf(v[0]) >= 0) url = url.replace(v[0], encode(v[1]));
		}
		return url;
	}

	private static String encode(String s) {
		try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (Throwable th) { return ""; }
	}

	/** The provider hosts as the code names them, each with the setting that gives its address (by default the stand-in's): the web API,
	 * brand 32's SIP login, brand 38's portal, brand 40's SIM registration, brand 39's DIDs. */
	private static final String[][] HOSTS = {{"https://api.provider.example/api", "api_uri"}, {"https://phone.provider-one.example/voip", "credentials_uri"},
		{"https://portal.provider-two.example/webservice", "portal_uri"}, {"https://203.0.113.10/CDRTool", "simreg_uri"}, {"https://api.didprovider.example/api", "did_uri"}};

	static String providerApi(String url) {
		for (String[] host : HOSTS) url = url.replace(host[0], getSetting(host[1]));
		return url;
	}

	/**
	 * Asynchronous GET of url (with [PIN], [FROM], [TO] or [BNUM], [MESSAGE] filled from p1..p4); the reply,
	 * or "HttpRequest exception: ..." on failure, goes to uiHandler as "requestresponse" with
	 * "action" = tag.
	 */
	public static void sendRequest(final String url, final String p1, final String p2, final String p3, final String p4, final String tag) {
		if (url == null || url.trim().length() == 0) {
			log(3, "ERROR, CommonGUI HttpRequest no url for " + tag);
			return;
		}
		Thread t = new Thread("HttpRequest") {
			@Override
			public void run() {
				String resp;
				try {
					String u = fillUrl(providerApi(url.trim()), p1, p2, p3, p4);
					if (u.startsWith("*")) u = u.substring(1);
					log(4, "EVENT, CommonGUI HttpRequest (" + tag + ")");
					HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
					resp = in == null ? "" : new String(readAll(in), "UTF-8");
					if (in != null) in.close();
					c.disconnect();
				} catch (Throwable th) {
					resp = "HttpRequest exception: " + th;
				}
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("requestresponse", resp);
				b.putString("action", tag);
				msg.what = 0;
				msg.setData(b);
				getInstance().uiHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	public static void sendHttpRequest(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }
	public static void httpRequest(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }
	public static void requestUrl(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }
	public static void apiRequest(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }
	public static void logCall(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }
	public static void sendSms(String url, String p1, String p2, String p3, String p4, String tag) { sendRequest(url, p1, p2, p3, p4, tag); }

	/** Synchronous JSON POST to the provider API ("api_uri"); returns the reply text. */
	public static String postApiRequest(StringEntity entity) throws java.io.IOException {
		String url = getSetting("api_uri");
		if (url.length() == 0) url = API_BASE + "api";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		entity.writeTo(out);
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String resp = in == null ? "" : new String(readAll(in), "UTF-8");
		if (in != null) in.close();
		c.disconnect();
		return resp;
	}

	public static String postJsonRpc(StringEntity entity) throws java.io.IOException { return postApiRequest(entity); }

	/** KC API: refreshes balance, speed dials and "more" pages for the session token. */
	public static void refreshState() {
		String token = getSetting("session_token");
		if (token.length() == 0) return;
		new ApiRequestThread(getInstance(), "getBalance", token, "").start();
		new ApiRequestThread(getInstance(), "getSpeeddial", token, "").start();
		new ApiRequestThread(getInstance(), "getMorePage", token, "").start();
	}

	/** KC API: stores one speed dial slot [digit, number, name]. */
	public static void saveSpeedDial(int position) {
		List<String> row = speedDials.get(position);
		new ApiRequestThread(getInstance(), "setSpeedDial", getSetting("session_token"),
				",\"" + row.get(0) + "\",\"" + row.get(1) + "\",\"" + row.get(2) + "\"").start();
	}

	// ---------------------------------------------------------------- presence

	public static boolean isPresenceEnabled() { return getSetting("presence_uri").length() > 0; }
	public static boolean isHeaderClickEnabled() { return isPresenceEnabled(); }

	public static boolean isOnline() {
		return PhoneService.instance != null && PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.isNetworkAvailable();
	}

	public static boolean isOffline() { return !isOnline(); }

	/** Asks the presence service for the state of a comma-separated number list. */
	public static void requestPresence(String numbers) {
		if (isPresenceEnabled()) sendRequest(getSetting("presence_uri"), "", getSetting("sipusername"), numbers, "", "presence_get");
	}

	public static void subscribePresence(String numbers) { requestPresence(numbers); }

	/** Publishes the own state ("presencestatus"). */
	public static void updatePresence() {
		if (isPresenceEnabled()) sendRequest(getSetting("presence_uri"), "", getSetting("sipusername"), "", getSetting("presencestatus"), "presence_verify");
	}

	public static void updateUserStatus() { updatePresence(); }

	public static void updateContactStatus() {
		String numbers = "";
		for (Object n : PhoneService.presenceMap.keySet()) numbers += (numbers.length() > 0 ? "," : "") + n;
		if (numbers.length() > 0) requestPresence(numbers);
	}

	/** "num:state,num:state" replies go to PhoneService like the engine's PRESENCE notifications. */
	public static void handlePresenceResponse(String resp) {
		synchronized (pendingItems) {
			pendingItems.add("PRESENCE," + resp);
		}
	}

	// ---------------------------------------------------------------- current activity and context

	public static void registerActivity(Context ctx) {
		if (ctx == null) return;
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (ctx instanceof Activity) currentActivity = (Activity) ctx;
	}

	public static void setCurrentActivity(Context ctx) { registerActivity(ctx); }
	public static void initContext(Context ctx) { registerActivity(ctx); }
	public static void attachContext(Context ctx) { registerActivity(ctx); }
	public static void bindActivity(Context ctx) { registerActivity(ctx); }
	public static void setContext(Context ctx) { registerActivity(ctx); }
	public static void setupActivity(Context ctx) { registerActivity(ctx); }
	public static void initActivity(Context ctx) { registerActivity(ctx); }
	public static void init(Context ctx) { registerActivity(ctx); }
	public static void register(Context ctx) { registerActivity(ctx); }
	public static void attachListener(Context ctx) { registerActivity(ctx); }
	public static void prepareContext(Context ctx) { registerActivity(ctx); }

	/** Before setContentView: the screens have no title bar. */
	public static void beforeContentView(Activity act) {
		registerActivity(act);
		try { act.requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Throwable th) {}
	}

	public static void configureWindow(Activity act) { beforeContentView(act); }
	public static void prepareActivity(Activity act) { beforeContentView(act); }

	/** After setContentView: screen orientation from "screenrotation". */
	public static void afterContentView(Activity act) {
		registerActivity(act);
		applyScreenOrientation(act);
	}

	public static void prepareScreen(Activity act) { afterContentView(act); }
	public static void initWindow(Activity act) { afterContentView(act); }
	public static void setupWindow(Activity act) { afterContentView(act); }
	public static void initLayout(Activity act) { afterContentView(act); }
	public static void applyScreenSettings(Activity act) { afterContentView(act); }
	public static void applyListSettings(Activity act) { afterContentView(act); }
	public static void applySkin(Activity act) { afterContentView(act); }

	public static void applyScreenOrientation(Activity act) {
		String r = getSetting("screenrotation");
		if (r.equalsIgnoreCase("no") || r.equals("false") || r.equals("0"))
			act.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** The volume keys act on the call stream during a call, on the ringer otherwise. */
	public static void setPreferredVolumeControl(Activity act) {
		act.setVolumeControlStream(PhoneService.callActive ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING);
	}

	public static void prepareProximitySensor() {
		if (currentActivity != null) currentActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	/** Once per process, when the tabs are first created: measure the status bar. */
	public static void onFirstCreate(TabWidget tabs) {
		tabs.getWindow().getDecorView().post(new StatusBarHeightRunnable(getInstance(), tabs));
		if (fileExists(CRASH_LOG)) showReportDialog(tabs, true);
	}

	// ---------------------------------------------------------------- theming

	/** The colour of the chosen theme ("theme" 0..15): the sets follow each other with a stride of 22. */
	private static int themeColor(Context ctx, int baseColorId) {
		int theme = 0;
		try { theme = Integer.parseInt(getSetting("theme").trim()); } catch (Throwable th) {}
		if (theme < 0 || theme > 15) theme = 0;
		return ctx.getResources().getColor(baseColorId + 22 * theme);
	}

	private static android.graphics.drawable.Drawable stateBackground(Context ctx, int normalId, int pressedId) {
		android.graphics.drawable.StateListDrawable d = new android.graphics.drawable.StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(themeColor(ctx, pressedId)));
		d.addState(new int[]{}, new android.graphics.drawable.ColorDrawable(themeColor(ctx, normalId)));
		return d;
	}

	/** Theme colours of a view by kind: 0 button, 1 dial pad area and call button, 2 header, 3 list row. */
	public static void applyStyle(Context ctx, View view, int style) {
		if (ctx == null || view == null) return;
		try {
			if (style == 0) view.setBackgroundDrawable(stateBackground(ctx, ColorIds.btn_color, ColorIds.btn_pressed));
			else if (style == 1) view.setBackgroundDrawable(stateBackground(ctx, ColorIds.dialpad_bg_color, ColorIds.btn_call_pressed));
			else if (style == 2) view.setBackgroundColor(themeColor(ctx, ColorIds.header_bg_color));
			else view.setBackgroundDrawable(stateBackground(ctx, ColorIds.bg_color_light, ColorIds.listview_selected));
			if (view instanceof TextView) ((TextView) view).setTextColor(themeColor(ctx, ColorIds.btn_text_color));
		} catch (Throwable th) { log(5, "CommonGUI ApplyStyle " + style + ": " + th); }
	}

	public static void applyStyle(Context ctx) { applyTheme(ctx); }
	public static void applyTheme(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void applyBackground(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void applyLayoutStyle(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void setupLayout(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void setupBackground(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void setupNumpadKey(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void styleImageButton(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void styleLayout(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void styleBackground(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void setLinearLayoutSelector(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void adjustTextSize(Context ctx, View view, int style) { applyStyle(ctx, view, style); }
	public static void setupButton(Context ctx, View button) { applyStyle(ctx, button, 0); }
	public static void styleButton(Context ctx, View button) { applyStyle(ctx, button, 0); }

	/** The tab bar (1) and the selected tab's marker (2). */
	public static void styleTabLayout(Context ctx, View view, int style) {
		try {
			view.setBackgroundColor(themeColor(ctx, style == 2 ? ColorIds.tabs_selected_bottom_color : ColorIds.tabs_bg_color));
		} catch (Throwable th) { log(5, "CommonGUI StyleTabLayout " + style + ": " + th); }
	}

	/** Long press on a call-function row shows the labels of its buttons. */
	public static void setupLongClick(final Context ctx, View view, int style) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CharSequence d = v.getContentDescription();
				if (d != null) Toast.makeText(ctx, d, Toast.LENGTH_SHORT).show();
				return d != null;
			}
		});
	}

	/** The window background of the theme (before or after setContentView). */
	public static void applyTheme(Context ctx) {
		if (!(ctx instanceof Activity)) return;
		try {
			((Activity) ctx).getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(themeColor(ctx, ColorIds.bg_color_light)));
		} catch (Throwable th) { log(5, "CommonGUI ApplyTheme: " + th); }
	}

	public static void applyBackground(Activity act) { applyTheme(act); }
	public static void applyLanguage(Context ctx) { applyTheme(ctx); }
	public static void setupNumpad(Activity act) { applyTheme(act); }
	public static void styleNumpad(Activity act) { applyTheme(act); }

	public static String getStatusColor(Context ctx) {
		try {
			return String.format("#%06X", 0xFFFFFF & themeColor(ctx, ColorIds.text_color_status));
		} catch (Throwable th) { return "#000000"; }
	}

	public static String getStatusTextColor(Context ctx) { return getStatusColor(ctx); }

	public static Bitmap getRegisteredIcon() {
		return BitmapFactory.decodeResource(appContext().getResources(), R.drawable.presence_green);
	}

	public static Bitmap getUnregisteredIcon() {
		return BitmapFactory.decodeResource(appContext().getResources(), R.drawable.presence_red);
	}

	/**
	 * Video: -12 when the device has no camera, else how often the video button was used (the last
	 * count of "callfunctionsbtnusage").
	 */
	public static int getVideoUsage(Context ctx) {
		if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return -12;
		String counts = getSetting("callfunctionsbtnusage");
		try { return Integer.parseInt(counts.substring(counts.lastIndexOf(',') + 1).trim()); } catch (Throwable th) { return 0; }
	}

	public static int getVideoSupportLevel(Context ctx) { return getVideoUsage(ctx); }
	public static int getBalanceLevel(Context ctx) { return getVideoUsage(ctx); }

	// ---------------------------------------------------------------- network and call choices

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** VoIP calls go out on WiFi, or on any connection unless "integrateifwifionly" is "true". */
	public static boolean canUseVoip(Context ctx) {
		NetworkInfo ni = activeNetwork(ctx);
		if (ni == null || !ni.isConnected()) return false;
		return ni.getType() == ConnectivityManager.TYPE_WIFI || !getSetting("integrateifwifionly").equals("true");
	}

	public static boolean shouldCallDirectly(Context ctx) { return canUseVoip(ctx); }

	/** The upgrade offer stays while the app is not the pro version. */
	public static boolean canUpgrade() { return !SipSettings.proVersion; }

	/** Around a call through the phone's own dialer: the SIP stack goes idle meanwhile. */
	public static void beforeNativeCall() {
		if (PhoneService.instance != null && PhoneService.instance.sipStack != null) PhoneService.instance.sipStack.setIdle(true);
	}

	public static void afterNativeCall() {
		if (PhoneService.instance != null && PhoneService.instance.sipStack != null) PhoneService.instance.sipStack.setIdle(false);
	}

	// ---------------------------------------------------------------- service lifecycle

	/** Watches contacts and the call history once the SIP stack runs. */
	public static void onSipStackStarted() {
		try {
			ContentResolver cr = appContext().getContentResolver();
			if (contactsObserver == null) {
				contactsObserver = new ContactsObserver(getInstance());
				cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
			}
			if (callHistoryObserver == null) {
				callHistoryObserver = new CallHistoryObserver(getInstance());
				cr.registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, callHistoryObserver);
			}
		} catch (Throwable th) { log(3, "CommonGUI register observers", th); }
	}

	public static void onServiceDestroyed() {
		try {
			ContentResolver cr = appContext().getContentResolver();
			if (contactsObserver != null) cr.unregisterContentObserver(contactsObserver);
			if (callHistoryObserver != null) cr.unregisterContentObserver(callHistoryObserver);
		} catch (Throwable th) { log(3, "CommonGUI unregister observers", th); }
		contactsObserver = null;
		callHistoryObserver = null;
	}

	/** Stops what the helper runs for the service: the log is written out. */
	public static void shutdown() { flushLog(); }

	public static void cleanup() {
		flushLog();
		currentActivity = null;
	}

	/** Once, a while after the service started: the brand's web-API state is fetched. */
	public static void runDelayedInit() { refreshState(); }
	public static void runStartupTasks() { onSipStackStarted(); }

	/** At start-up the log file is dropped when logging is off. */
	public static void runStartupChecks() {
		if (logLevel <= 1 && fileExists(LOG_FILE)) deleteFile(LOG_FILE);
	}

	public static void playChatSound() {
		try {
			RingtoneManager.getRingtone(appContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
		} catch (Throwable th) { log(3, "CommonGUI PlayChatSound", th); }
	}

	// ---------------------------------------------------------------- contacts

	private static ContentResolver resolver() { return appContext().getContentResolver(); }

	private static String[][] query(Uri uri, String[] cols, String where, String[] args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = resolver().query(uri, cols, where, args, null);
		if (c != null) {
			while (c.moveToNext()) {
				String[] row = new String[cols.length];
				for (int i = 0; i < cols.length; i++) row[i] = c.getString(i);
				rows.add(row);
			}
			c.close();
		}
		return rows.toArray(new String[0][]);
	}

	/** Id prefix of the contacts the phone loaded at start (loadcontacts, contacts.txt): "loaded:" and the name. */
	static final String LOADED_CONTACT = "loaded:";

	/** The SIP stack, or null before the service has started it. */
	private static com.lanmelio.mizudroid.sipstack.AccountSettings stack() {
		return PhoneService.instance == null || PhoneService.instance.sipStack == null ? null : PhoneService.instance.sipStack.stack;
	}

	/** The SIP address (without "sip:") or the phone of a LOADED_CONTACT id, "" when it has none. */
	private static String loadedContactField(String contactId, boolean sip) {
		String name = contactId.substring(LOADED_CONTACT.length());
		String v = stack() == null ? "" : sip ? stack().getContactSip(name) : stack().getContactPhone(name);
		return sip && v.startsWith("sip:") ? v.substring(4) : v;
	}

	/** [number, type, data id] of a contact's phone numbers. */
	public static String[][] getPhoneNumbers(String contactId) {
		if (contactId.startsWith(LOADED_CONTACT)) {
			String phone = loadedContactField(contactId, false);
			return phone.length() > 0 ? new String[][]{{phone, Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER), ""}} : new String[0][];
		}
		return query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone._ID},
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId});
	}

	public static String[][] getContactPhones(String contactId) { return getPhoneNumbers(contactId); }

	/** [sip address, data id] of a contact's SIP addresses: the IM rows "sip:..." AddEditContact writes, without the prefix. */
	public static String[][] getSipNumbers(String contactId) {
		if (contactId.startsWith(LOADED_CONTACT)) {
			String sip = loadedContactField(contactId, true);
			return sip.length() > 0 ? new String[][]{{sip, ""}} : new String[0][];
		}
		String[][] rows = query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.Data._ID},
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Im.DATA + " LIKE ?",
				new String[]{contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "sip:%"});
		for (String[] row : rows) row[0] = row[0].substring(4);
		return rows;
	}

	public static String[][] getContactSipUris(String contactId) { return getSipNumbers(contactId); }

	public static List getContactNumbers() {
		List<String> list = new ArrayList<String>();
		for (String[] row : query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null))
			list.add(row[0]);
		return list;
	}

	public static Bitmap getContactImage(long contactId) {
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver(),
					android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
			if (in == null) return null;
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (Throwable th) { log(3, "CommonGUI GetContactImage", th); return null; }
	}

	public static Bitmap getContactPhoto(long contactId) { return getContactImage(contactId); }

	public static boolean deleteContact(Context ctx, String contactId) {
		try {
			return resolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId}) > 0;
		} catch (Throwable th) { log(2, "CommonGUI DeleteContact", th); return false; }
	}

	private static boolean contactFlag(String contactId, String column) {
		try {
			String[][] r = query(ContactsContract.Contacts.CONTENT_URI, new String[]{column}, ContactsContract.Contacts._ID + "=?", new String[]{contactId});
			return r.length > 0 && "1".equals(r[0][0]);
		} catch (Throwable th) { return false; }
	}

	private static void setContactFlag(String contactId, String column, boolean on) {
		try {
			ContentValues v = new ContentValues();
			v.put(column, on ? 1 : 0);
			resolver().update(ContactsContract.Contacts.CONTENT_URI, v, ContactsContract.Contacts._ID + "=?", new String[]{contactId});
		} catch (Throwable th) { log(2, "CommonGUI set contact " + column, th); }
	}

	public static void setStarred(String contactId, boolean starred) { setContactFlag(contactId, ContactsContract.Contacts.STARRED, starred); }
	public static boolean isFavorite(String contactId) { return contactFlag(contactId, ContactsContract.Contacts.STARRED); }

	/** Blocking uses the contact's "send to voicemail" flag. */
	public static void blockContact(String contactId) { setContactFlag(contactId, ContactsContract.Contacts.SEND_TO_VOICEMAIL, true); }
	public static void unblockContact(String contactId) { setContactFlag(contactId, ContactsContract.Contacts.SEND_TO_VOICEMAIL, false); }
	public static boolean isBlocked(String contactId) { return contactFlag(contactId, ContactsContract.Contacts.SEND_TO_VOICEMAIL); }
	public static boolean isContactBlocked(String contactId) { return isBlocked(contactId); }

	/** Fills ContactsList.contactEntries ("Name[ID_]id") with the contacts whose name holds filter, the loaded ones too. */
	public static void recordSearch(String filter) {
		ArrayList<String> list = new ArrayList<String>();
		String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
		String[] args = null;
		if (filter != null && filter.length() > 0) {
			where += " AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
			args = new String[]{"%" + filter + "%"};
		}
		for (String[] row : query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, where, args)) {
			list.add((row[0] == null ? "" : row[0]) + "[ID_]" + row[1]);
		}
		// Beside the device's contacts: those the phone loaded at start (lines "name,sip,phone,speeddial,presence").
		String loaded = stack() == null ? null : stack().getContacts();
		for (String line : loaded == null ? new String[0] : loaded.split("\r\n")) {
			String name = line.split(",", -1)[0];
			if (name.length() > 0 && (filter == null || name.toLowerCase().contains(filter.toLowerCase()))) list.add(name + "[ID_]" + LOADED_CONTACT + name);
		}
		Collections.sort(list, new CaseInsensitiveComparator(getInstance()));
		ContactsList.contactEntries = list;
	}

	/** The contacts changed: the contacts tab loads its list again. */
	public static void refreshContacts(String filter) {
		final ContactsList list = ContactsList.instance;
		if (list == null) return;
		mainHandler.post(new Runnable() {
			public void run() {
				ContactsListLoadTask task = new ContactsListLoadTask(list);
				task.context = list;
				list.loadTask = task;
				task.execute(new String[]{filter == null ? "" : filter});
			}
		});
	}

	// ---------------------------------------------------------------- dialogs

	private static void showToast(final String text) {
		final Context ctx = currentActivity != null ? currentActivity : context;
		if (ctx == null) return;
		mainHandler.post(new Runnable() {
			public void run() { Toast.makeText(ctx, text, Toast.LENGTH_LONG).show(); }
		});
	}

	/** A message with an OK button; with exit the user has to press it (no dismiss by back/outside). */
	public static void showAlert(Context ctx, String title, String message, boolean exit) {
		Context c = ctx instanceof Activity ? ctx : currentActivity;
		if (c == null) { showToast(message); return; }
		AlertDialog.Builder b = new AlertDialog.Builder(c);
		b.setTitle(title);
		b.setMessage(message);
		b.setCancelable(!exit);
		b.setPositiveButton(c.getResources().getString(R.string.btn_ok), new CancelDialogHandler(getInstance()));
		b.create().show();
	}

	public static void showHelp(Context ctx) {
		if (AppSettings.helpUrl != null && AppSettings.helpUrl.length() > 0) {
			showHelp(ctx, AppSettings.helpUrl, ctx.getResources().getString(R.string.menu_help));
		} else if (ctx instanceof Activity) {
			showHelpDialog((Activity) ctx);
		} else {
			showAlert(ctx, ctx.getResources().getString(R.string.menu_help), AppSettings.helpText, false);
		}
	}

	/** The help text with the log rows (start, stop, view, send: only the ones that apply are shown) and reconnect. */
	static void showHelpDialog(final Activity act) {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(act);
		text.setText(AppSettings.helpText);
		layout.addView(text);
		LinearLayout[] rows = new LinearLayout[5];
		int[] ids = {R.id.layout_logstart, R.id.layout_logsend, R.id.layout_logstop, R.id.layout_viewlog, R.id.layout_reconnect};
		int[] labels = {R.string.help_startlog, R.string.help_sendlog, R.string.help_stoplog, R.string.menu_view_logs, R.string.menu_reconnect};
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new LinearLayout(act);
			rows[i].setId(ids[i]);
			layout.addView(rows[i]);
			dialogButton(act, rows[i], labels[i]);
			if (i < 4) rows[i].setVisibility((i == 0) == (logLevel > 1) ? View.GONE : View.VISIBLE);
		}
		android.widget.ScrollView scroll = new android.widget.ScrollView(act);
		scroll.addView(layout);
		final AlertDialog dialog = new AlertDialog.Builder(act).setTitle(act.getResources().getString(R.string.menu_help)).setView(scroll)
				.setNegativeButton(act.getResources().getString(R.string.btn_close), new CancelClickListener(getInstance())).create();
		rows[0].getChildAt(0).setOnClickListener(new EnableLogClickListener(getInstance(), dialog, rows[0], rows[1], rows[2], rows[3], act));
		rows[2].getChildAt(0).setOnClickListener(new DisableLogClickListener(getInstance(), dialog, rows[0], rows[1], rows[2], rows[3]));
		rows[3].getChildAt(0).setOnClickListener(new OpenLogViewerClickListener(getInstance(), dialog, act));
		rows[1].getChildAt(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { dialog.dismiss(); showReportDialog(act, false); }
		});
		rows[4].getChildAt(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { dialog.dismiss(); Phone.reconnect(); }
		});
		dialog.show();
	}

	/** Problem report (or, after a crash, crash report): e-mail and description, sent with the log by PhoneService.SendLog. */
	static void showReportDialog(Activity act, final boolean crash) {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(act);
		text.setText(act.getResources().getString(R.string.adialog_report_description));
		layout.addView(text);
		android.widget.EditText email = new android.widget.EditText(act);
		email.setHint(act.getResources().getString(R.string.email));
		email.setText(getSetting("email"));
		layout.addView(email);
		android.widget.EditText message = new android.widget.EditText(act);
		layout.addView(message);
		AlertDialog.Builder b = new AlertDialog.Builder(act).setTitle(act.getResources().getString(R.string.adialog_report_title)).setView(layout)
				.setNegativeButton(act.getResources().getString(R.string.btn_cancel), new CancelClickListener(getInstance()));
		if (crash) {
			b.setPositiveButton(act.getResources().getString(R.string.btn_send_log), new CrashReportSendClickListener(getInstance(), email, message, act));
			// the crash log is offered once
			b.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				public void onDismiss(android.content.DialogInterface d) { deleteFile(CRASH_LOG); }
			});
		} else {
			b.setPositiveButton(act.getResources().getString(R.string.btn_send_log), new ProblemReportClickListener(getInstance(), email, message, act));
		}
		b.create().show();
	}

	public static void showHelp(Context ctx, String url, String title) { openWebPage(ctx, url, title); }

	private static Button dialogButton(Activity act, LinearLayout layout, int text) {
		Button b = new Button(act);
		b.setText(act.getResources().getString(text));
		layout.addView(b);
		return b;
	}

	/** "Rate the app": rate now, remind later, no. */
	public static void showRateDialog(Activity act) {
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(act);
		text.setText(act.getResources().getString(R.string.adialog_rate_message));
		layout.addView(text);
		Button rate = dialogButton(act, layout, R.string.btn_rate);
		Button later = dialogButton(act, layout, R.string.btn_remind);
		Button no = dialogButton(act, layout, R.string.btn_no);
		AlertDialog dialog = new AlertDialog.Builder(act).setTitle(act.getResources().getString(R.string.adialog_rate_title)).setView(layout).create();
		rate.setOnClickListener(new RateAppClickListener(getInstance(), act, dialog));
		later.setOnClickListener(new RateAppRemindClickListener(getInstance(), dialog));
		no.setOnClickListener(new RateAppNoClickListener(getInstance(), dialog));
		dialog.show();
	}

	/** The pro version's store page. */
	public static void openProVersion(Activity act) {
		openUrl(act, "market://details?id=" + act.getPackageName() + ".pro");
	}

	public static void addShortcutToHome(Activity act) {
		try {
			Intent launch = new Intent(act, TabWidget.class).setAction(Intent.ACTION_MAIN);
			if (Build.VERSION.SDK_INT >= 26) {
				android.content.pm.ShortcutManager sm = act.getSystemService(android.content.pm.ShortcutManager.class);
				if (sm != null && sm.isRequestPinShortcutSupported()) {
					sm.requestPinShortcut(new android.content.pm.ShortcutInfo.Builder(act, "main")
							.setShortLabel(act.getResources().getString(R.string.app_name))
							.setIcon(android.graphics.drawable.Icon.createWithResource(act, R.drawable.icon))
							.setIntent(launch).build(), null);
				}
			} else {
				Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
				add.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getResources().getString(R.string.app_name));
				add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(act, R.drawable.icon));
				act.sendBroadcast(add);
			}
			setSetting("showaddshortcut", "false");
		} catch (Throwable th) { log(2, "CommonGUI AddShortcutToHome", th); }
	}

	/** Back key on a tab: the app goes to the background, the service keeps running. */
	public static void sendToBackground(Activity act, boolean nonRoot) { act.moveTaskToBack(nonRoot); }
	public static void handleBack(Activity act, boolean nonRoot) { sendToBackground(act, nonRoot); }
	public static void handleBackKey(Activity act, boolean nonRoot) { sendToBackground(act, nonRoot); }

	/** Exit: the service stops with the tabs. */
	public static void exitApplication(Activity act, boolean ask) {
		if (ask) {
			new AlertDialog.Builder(act).setMessage(act.getResources().getString(R.string.menu_exit))
					.setPositiveButton(act.getResources().getString(R.string.btn_exit), new ExitAppClickListener(getInstance(), act))
					.setNegativeButton(act.getResources().getString(R.string.btn_cancel), new CancelClickListener(getInstance()))
					.create().show();
			return;
		}
		PhoneService.exitRequested = true;
		act.finish();
	}

	public static void closeApp(Activity act) { exitApplication(act, false); }
	public static void onFirstDialogOption(Activity act) { sendToBackground(act, true); }
	public static void onSecondDialogOption(Activity act) { closeApp(act); }
	public static void onThirdDialogOption(Activity act) { log(5, "EVENT, CommonGUI dialog option 3"); }
	public static void confirmFirstAction(Activity act) { onFirstDialogOption(act); }
	public static void confirmSecondAction(Activity act) { onSecondDialogOption(act); }

	// ---------------------------------------------------------------- URL openers

	public static void openUrl(Context ctx, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fillUrl(url.trim(), "", "", "", "")));
			if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		} catch (Throwable th) { log(2, "CommonGUI OpenUrl " + url, th); }
	}

	/** An in-app page: InternalBrowser with extras "url" and "title". */
	public static void openWebPage(Context ctx, String url, String title) {
		try {
			Intent i = new Intent(ctx, InternalBrowser.class);
			i.putExtra("url", fillUrl(url.trim(), "", "", "", ""));
			i.putExtra("title", title);
			if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		} catch (Throwable th) { log(2, "CommonGUI OpenWebPage " + url, th); }
	}

	public static void openUrlInApp(Context ctx, String url, String title) { openWebPage(ctx, url, title); }
	public static void openLink(Context ctx, String url, String title) { openWebPage(ctx, url, title); }
	public static void openKcPage(Context ctx, String url, String title) { openWebPage(ctx, url, title); }
}
