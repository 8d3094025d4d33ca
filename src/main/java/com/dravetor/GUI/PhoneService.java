/*
 * Background Android service that owns the SIP stack wrapper, turns the engine's comma-separated
 * notification strings into call, chat, presence and status state, keeps the in-app call log and
 * posts the missed-call, missed-chat and ongoing phone notifications. Init builds a fresh
 * SipStackWrapper after stopping any old one, and onStart or onStartCommand store the instance and
 * schedule the ServiceTimerRunnable through startMainTimer. receiveNotifications splits batches
 * and hands each string to processNotifications, which writes currentStatusName, currentMessage,
 * lastStatus and pendingStatus. OnTimerCycle later reads these to pick the status text for the
 * visible screens, run the call timer and close the call screen. The public static fields are the
 * state shared with the activities (Call, Chat, TabWidget, Phone), which this class reaches back
 * through their static instance fields. onDestroy stops the stack, writes unsaved settings and
 * call log to files and clears instance.
 */
package com.dravetor.GUI;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.CallLog;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanmelio.mizudroid.sipstack.CrashHandler;
import com.lanmelio.mizudroid.sipstack.SipSettings;
import com.lanmelio.mizudroid.sipstack.SipStackWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneService extends Service {
	public static int maxRetries = 2;
	/**
	 * When true, the next OnTimerCycle clears it and repopulates the Phone recents list, skipping
	 * that cycle's restart-reason check.
	 */
	public static boolean refreshRequested = false;
	public static String sipUsername = "";
	public static String lastNotice = "";
	/**
	 * True from onCreate, onStart or onStartCommand until onDestroy sets it false again.
	 */
	public static boolean serviceRunning=false;
	public static boolean callActive=false;
	/**
	 * IsScreenOn treats any of these visibility flags, and the screen flags declared further down,
	 * as a sign that a screen may be in use; several timer jobs wait until that check says the
	 * screen is off.
	 */
	public static boolean callVisible=false;
	public static boolean chatVisible=false;
	public static boolean phoneVisible=false;
	public static boolean contactDetailsVisible=false;
	public static boolean dialerVisible=false;
	public static boolean recentsVisible=false;
	public static boolean didVisible=false;
	public static boolean presenceVisible=false;
	public static boolean sipStarted = false;
	public static boolean tabVisible = false;
	public static boolean keypadVisible = false;
	public static boolean settingsVisible = false;
	public static boolean voicemailVisible = false;
	public static boolean recordingVisible = false;
	public static boolean sipVisible = false;
	public static boolean profileVisible = false;
	public static boolean ratingVisible = false;
	public static boolean authVisible = false;
	public static boolean providerScreenVisible=false;
	public static int codecId=0;
	public static boolean fallbackMode=false;
	public static boolean optionFlag = false;
	public static boolean startedFlag = true;
	public static List callIds = new ArrayList();
	/**
	 * Newest entry first: AddToCallLog inserts at index 0 and stores all six values as strings,
	 * the date as Long.toString of a time value; the list is cut back to 500 entries once it grows
	 * past 1500.
	 */
	public static List callLog = new ArrayList();  //entry: [0]-name  [1]-number  [2]-date  [3]-type (0: outgoing, 1: incoming, 2: missed)  [4]-duration (mm:ss)  [5]-recording
	public static List callNames = new ArrayList();
	public static String lastCallerName="";
	/**
	 * Set when AddToCallLog adds an entry; cleared when OnTimerCycle raises the LogSender save
	 * flag or onDestroy writes the call log file.
	 */
	public static boolean callLogDirty = false;
	public static HashMap nameCache = new HashMap();
	public static HashMap numberCache = new HashMap();
	/**
	 * Number to presence level as a string, from "5" for online states down to "0" for offline
	 * ones, with "-1" for anything unknown; filled by PRESENCE notifications.
	 */
	public static HashMap presenceMap = new HashMap();
	public static ArrayList eventList = new ArrayList();
	/**
	 * Time of the last bluetooth toggle; for 10000 after it OnTimerCycle colours the bluetooth
	 * button by voice level, and a Finished status resets it to 0.
	 */
	public static long bluetoothToggleTime=0;
	public static boolean incomingAnswered=false;
	public static boolean callInProgress=false;
	public static boolean callSpeaking=false;
	public static boolean phoneNotified=false;
	public static boolean callNotified=false;
	public static boolean chatNotified=false;
	/**
	 * Filled from CREDIT notifications with a leading space and appended to the "Registered."
	 * status text by OnTimerCycle.
	 */
	public static String creditText="";
	public static String lastRingingNumber="";
	public static String dialedNumber = "";
	/**
	 * Set when a Ringing status arrives and used as the call log date; AddToCallLog resets it to
	 * 0, so an entry without a preceding Ringing falls back to the current time.
	 */
	public static long callStartTime = 0;
	public static boolean newMissedCall=true;
	public static String lastMissedNumber="";
	/**
	 * Comma-joined numbers, each stored once, that AddToCallLog records for calls with no known
	 * caller name.
	 */
	public static String missedNumbers="";
	public static boolean creditPending=false;
	public static String lastHangupReason="";
	/**
	 * Once a CREDIT notification sets this, the timer stops requesting the balance URI; Init
	 * clears it again.
	 */
	public static boolean creditReceived=false;
	/**
	 * Counts timer cycles from 0 up past maxRetryCounter and then wraps to 0; a balance request
	 * can only go out on a cycle where it is 0.
	 */
	public static int retryCounter=0;
	public static int maxRetryCounter=100;
	/**
	 * Guards the one-time merge of the saved call log file in OnTimerCycle; Init sets it false
	 * again.
	 */
	public static boolean historyLoaded = false;
	/**
	 * While true, OnTimerCycle waits for an idle moment to run refreshContacts once and then
	 * clears it; Init sets it again.
	 */
	public static boolean historyNeedsSave = true;
	public static boolean autoStart = true;
	public static int earlyPackets = 0;
	public static int earlyLostPackets = 0;
	public static boolean firstRun = true;
	public static boolean stopping = false;
	public static boolean forceStackRestart = false;
	public static boolean splashEnabled = false;
	/**
	 * -100 marks that no thread is recorded; onCreate and Init store the current thread id and
	 * onDestroy restores -100.
	 */
	public static long threadId=-100;
	/**
	 * Set by onStart and onStartCommand, cleared at the end of onDestroy, and passed to every
	 * SipStackWrapper created here.
	 */
	public static PhoneService instance = null;
	public static boolean credentialsUpdated = false;
	public static long lastRegisterTime = 0;
	/**
	 * Timestamps read by checkActivity; screenCheckTime is stamped by IsScreenOn when it first
	 * finds the screen on after having found it off.
	 */
	static long lastUserInteraction=0;
	static long lastEventB=0;
	static long screenCheckTime = 0;
	/**
	 * Type of the notification being parsed: its first comma field such as STATUS or CDR, "EVENT"
	 * when it has no comma, or ANSWER for request answers.
	 */
	public static String notificationType="";
	/**
	 * Large icon decoded once from R.drawable.icon and shared by the call, chat and phone
	 * notifications.
	 */
	public static Bitmap notificationIcon = null;
	/**
	 * Starts at 1 and is reset to 1 by HideChatNotifications; PutChatNotifications raises it only
	 * while a chat notification is already showing, so the second unread message makes it 2.
	 */
	public static int missedChatCount=1;
	public static boolean callLogListActive=false, callLogDetailsActive=false, chatInboxActive=false, accountsActive=false, aboutTabActive=false, speedDialVisible=false, activityVisible=false, newUserRegActive=false, splashScreenShowing=false;
	public static List recents = new ArrayList();
	public static boolean callHistoryLoaded = false;
	public static HashMap<String,Integer> unreadSmsCounts = new HashMap<String,Integer>();
	public static HashMap<String,Integer> unreadChatCounts = new HashMap<String,Integer>();
	public static int activeScreen = 0;
	public static String pickAction = "";  //what a number picked in the contacts list is for: chatsms, conference, transfer, forwardcall, filetransfer
	public static boolean pickingContact = false;
	public static String numberToSave = "";
	public static boolean contactOfferDone = false;
	public static String displayUser = "";
	public static String storedPassword = "";
	public static String callNumber = "", callType = "";
	public static long acceptTime=0, clickDelayUntil=0, hangupTime=0, lastCallClickTime=0, lastCallStartTime=0;
	public static boolean callScreenDestroyed = false, showSplashScreen = false;
	public static int encryptionLevel = 0, screenWidthMm = 0, callFunctionsCount = 0;
	public static boolean exitRequested = false, shutdownRequested = false, serviceStopped = false;
	public static boolean settingsChanged = false, settingsClosed = false, needsRegistration = false;
	public static String balance = "", serviceNumber = "";
	public static int creditRequestInterval = 1000*12;
	public static float lowCreditLimit = 0;
	public static boolean userStatusEnabled = false, checkIfInCall = false, returningFromFileTransfer = false, needsRefresh = false, reconnectPending = false, contactsLoading = false;
	public static long delayStartTime = 0, activeSwitchTime = 0;
	public static boolean timerPaused = false, idleMode = false, sipStackStartPending = false, keepWorkerThread = false;
	public static ArrayList pendingBatch = new ArrayList();
	/**
	 * Audio mode captured by onCallScreenResumed from the AudioManager.
	 */
	static int audioMode = 0;

	/**
	 * Number of timer cycles an EVENT, ERROR or WARNING text stays on screen before OnTimerCycle
	 * goes back to lastStatus.
	 */
	public int statusDelay=25;
	public String password="";
	public int missedCallCount=0;
	public boolean registeredFlag=false;
	public boolean codecReported=false;
	public String callerNumber="";
	public boolean notOnHold=false;  //false -> the call was on hold
	public boolean holdUiReset=false;
	public boolean callEnded=false;
	public boolean statusReset=false;
	/**
	 * True from an incoming Ringing until Speaking or Finished; while set, the timer does not
	 * close the call screen after Call Finished.
	 */
	public boolean incomingRinging=false;
	/**
	 * Marks that the current call came in; the CDR handler reads and clears it to choose the
	 * incoming or missed log type.
	 */
	public boolean incomingCall=false;
	public int speakingTicks=0;
	/**
	 * Set together with callFinishedTime on Call Finished; OnTimerCycle closes the call screen
	 * 8000 later and clears both.
	 */
	public boolean callFinished=false;
	public long callFinishedTime=0;
	public boolean micEnabled=true, speakerOff=true, bluetoothOff=true;
	long timerStartTime = 0;
	boolean startupDone = false;

	/**
	 * Status pipeline: STATUS notifications set lastStatus, other event kinds set pendingStatus
	 * and pendingType, and each timer cycle copies one of them into displayedStatus and
	 * displayedType for the screens.
	 */
	public String lastStatus="";
	public String pendingStatus="";
	public String pendingType="";
	/**
	 * Cycles since a pending text was shown, capped at 10000 by OnTimerCycle.
	 */
	public int statusTicks=0;
	public String displayedStatus="";
	public String displayedType="";
	/**
	 * Set when a call reaches Speaking and cleared once the call has been counted in the
	 * proversioncallcount setting.
	 */
	public boolean callHadSpeech=false;
	public boolean speakingFlag=false;
	public boolean callDetected=false;
	public int callDetectedType=0;
	public int callDetectedStarted=0;
	/**
	 * Grows on each cycle while detailed logging is on; past 144000 the timer checks whether
	 * logging should be switched off.
	 */
	public int logUsageTicks=0;
	public long lastActionTime = 0;
	/**
	 * Init sets it to 1 and the first status containing "registered" raises it to 4.
	 */
	private int registerState = 0;  //1: started, 4: registered
	/**
	 * Cycle counters for the periodic jobs in OnTimerCycle, so their periods are counted in timer
	 * cycles rather than in time.
	 */
	private int tokenCheckTimer=0;
	private int settingsSaveTicks=0;
	private int callLogSaveTicks=0;
	private int historyTimer=0;
	private int contactsTimer=0;
	/**
	 * splashCounter counts cycles towards the splash download; splashPending keeps that download
	 * to one per Init.
	 */
	public int splashCounter = 0;
	public boolean splashPending = true;
	public boolean smsEnabled = false;
	public static int smsCounter = 0;
	/**
	 * Space-free copy of the Ringing notification that started the current call, used to tell a
	 * repeated Ringing from a new incoming one; cleared on Speaking, Finished and Call Finished.
	 */
	public String currentCallNumber="";
	/**
	 * Make AppHelper.runDelayedInit run once, 21 timer cycles after each Init or fresh service
	 * instance.
	 */
	private boolean delayedInitDone = false;
	private int delayedInitTicks = 0;

	/**
	 * Current stack wrapper; every restart stops it and builds a new SipStackWrapper rather than
	 * restarting the old one.
	 */
	SipStackWrapper sipStack = null;
	LogSender logSender = null;
	/**
	 * Created on the thread of the first startMainTimer call; mainTimerTask is the
	 * ServiceTimerRunnable built with this service and posted on it.
	 */
	Handler timerHandler = null;
	boolean resumeNeeded = false;
	boolean hotSwap = false;
	long lastTimerTime = 0;
	long lastUserActionTime = 0;
	private Runnable mainTimerTask = new ServiceTimerRunnable(this);
	/**
	 * Fetched lazily, on API 7 and up, by checkActivity and IsScreenOn.
	 */
	private PowerManager powerManager = null;
	/**
	 * Last result of IsScreenOn, used so screenCheckTime is stamped only on an off-to-on change.
	 */
	boolean screenOn = false;
	/**
	 * currentStatusName and currentMessage hold the parsed fields of the latest notification;
	 * OnTimerCycle reads them for the call timer and the call duration display.
	 */
	String currentStatusName="";
	String previousMessage="";
	String currentMessage="";

	/**
	 * ringingStart and speakingStart let the call timer base be set once at Ringing and once at
	 * Speaking per call; callTimerTicks spaces the screen updates.
	 */
	public boolean ringingStart = true;
	public boolean speakingStart = true;
	public boolean callTimerActive=false;
	public long callTimerStart=0;
	public int callTimerTicks=0;
	/**
	 * Text appended after the shown duration: the in-hold string while notOnHold is false, or the
	 * call duration label once the call has ended.
	 */
	public String holdSuffix = "";

	/**
	 * Restart throttling shared by both restart paths in OnTimerCycle: time of the last restart,
	 * the backoff factor kept between 1 and 30, and a lifetime count both paths require to stay
	 * below 2000.
	 */
	private long lastRestartTime  = 0;
	private long restartBackoff  = 1;
	private long restartCount = 0;
	/**
	 * Stack connection state as of the previous timer cycle.
	 */
	public boolean sipConnected = false;

	/**
	 * Failures of each Put*Notifications method; once a counter passes 20 that method returns at
	 * once for the rest of this service instance.
	 */
	int callNotifyFailures = 0;
	int chatNotifyFailures = 0;
	int phoneNotifyFailures = 0;

	/**
	 * Removing any pending run before posting keeps onStart and onStartCommand, which both call
	 * this, from stacking several copies of the timer task; the first run comes 60 after the call.
	 * A Handler built without a Looper argument attaches to the calling thread's looper.
	 */
	private void startMainTimer() {
		try {
			if (timerHandler==null) timerHandler = new Handler();
			timerHandler.removeCallbacks(mainTimerTask);
			timerHandler.postDelayed(mainTimerTask,60);
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice StartMainTimer",ex);
		}
	}

	/**
	 * One pass of the service's periodic work, all inside one catch, so a failing step skips only
	 * the rest of that pass. Jobs that must wait use tick counters, so their periods are counted
	 * in calls of this method. The two stack restarts run before sipConnected is refreshed,
	 * because the first restart check needs the previous cycle's value.
	 */
	public final void OnTimerCycle() {
		try {
			// restart the stack when the user is active and registration failed or the network changed
			if (sipConnected && sipStack!=null && !sipStack.isConnected() && !IsServiceRunning()
					&& (SipSettings.networkChanged || SipSettings.getInstance().getRegisterFailCount()>5)
					&& sipStack.isNetworkAvailable() && (lastRestartTime==0 || SipSettings.now()-lastRestartTime>600000) && restartCount<2000
					&& (SipSettings.getInstance().lastRegisterTime==0 || SipSettings.now()-SipSettings.getInstance().lastRegisterTime>120000)) {
				// The two warnings differ only in the reason text; both log the register fail
				// count, the register status and the engine's run time divided by 1000.
				if (SipSettings.networkChanged) {
					AppHelper.getInstance().logMessage("WARNING, restarting the sipstack on user switch on because network was changed  ("
							+SipSettings.str(SipSettings.getInstance().getRegisterFailCount())+" "
							+SipSettings.str(SipSettings.getInstance().registerStatus)+" "
							+SipSettings.str((SipSettings.now()-SipSettings.getInstance().startTime)/1000)+")",3);
				} else {
					AppHelper.getInstance().logMessage("WARNING, restarting the sipstack on user switch on because register fail ("
							+SipSettings.str(SipSettings.getInstance().getRegisterFailCount())+" "
							+SipSettings.str(SipSettings.getInstance().registerStatus)+" "
							+SipSettings.str((SipSettings.now()-SipSettings.getInstance().startTime)/1000)+")",3);
				}
				// Cleared first so a single network change leads to one restart attempt.
				SipSettings.networkChanged = false;
				// This path needs only 600000 since the last restart; the backoff it raises,
				// capped at 30, sets the wait of the restart-reason path below.
				restartCount++;
				restartBackoff++;
				if (restartBackoff>30) restartBackoff = 30;
				lastRestartTime = SipSettings.now();
				// autoRestart is switched off on each path that stops a stack on purpose: both
				// timer restarts and RestartSipStack.
				SipSettings.getInstance().autoRestart = false;
				// Unregistering happens only when hasChanged returns true for the original server
				// address and SIP username; any error is swallowed so the stop below still runs.
				try {
					if (sipStack.stack!=null && sipStack.stack.hasChanged(AppSettings.serverAddressOrig, AppSettings.sipUsername)) {
						sipStack.stack.unregister();
					}
				} catch (Throwable ex) {}
				// The old stack is stopped with stop(false) and waited on before a fresh wrapper
				// is built, and sipStarted is false while no started stack exists.
				sipStack.stop(false);
				sipStack.waitForReady();
				sipStarted = false;
				sipStack = new SipStackWrapper(getApplicationContext(), instance);
				sipStack.start();
				sipStarted = true;
				AppHelper.getInstance();
				// Each path that starts a stack calls AppHelper.onSipStackStarted right after
				// start.
				AppHelper.onSipStackStarted();
			}

			// Counts to 21 calls and then runs the delayed init once; Init and onDestroy clear
			// delayedInitDone, so it repeats once per start.
			if (!delayedInitDone) {
				delayedInitTicks++;
				if (delayedInitTicks>20) {
					delayedInitTicks = 0;
					delayedInitDone = true;
					AppHelper.getInstance().runDelayedInit();
				}
			}

			// A refresh request wins: on a cycle that handles it, the restart-reason check below
			// is skipped until a later cycle.
			if (refreshRequested) {
				refreshRequested = false;
				if (Phone.instance!=null) {
					Phone.instance.populateRecents();
				}
			} else if (sipStack!=null && sipStack.isConnected() && sipStack.getRestartReason()>0 && sipStack.isNetworkAvailable()
					&& (lastRestartTime==0 || SipSettings.now()-lastRestartTime>60000) && restartCount<2000) {
				int reason = sipStack.getRestartReason();
				// A grown backoff falls back to 1 after a long quiet time: 7200000 for reason 2,
				// 86400000 for any reason.
				if (restartBackoff>1) {
					if (reason==2 && (lastRestartTime==0 || SipSettings.now()-lastRestartTime>7200000)) {
						restartBackoff = 1;
					} else if (lastRestartTime==0 || SipSettings.now()-lastRestartTime>86400000) {
						restartBackoff = 1;
					}
				}
				// the wait between restarts grows with the square of the backoff
				if (lastRestartTime==0 || SipSettings.now()-lastRestartTime>60000L*restartBackoff*restartBackoff) {
					// Reason codes 1 and 2 get a text; other codes are logged as their number.
					String reasonText = reason==0 ? "no"
							: reason==1 ? "not registered for a while"
							: reason==2 ? "network changed" : SipSettings.str(reason);
					AppHelper.getInstance().logMessage("WARNING, restarting the sipstack because "+reasonText+" ("
							+SipSettings.str(SipSettings.getInstance().getRegisterFailCount())+" "
							+SipSettings.str(SipSettings.getInstance().registerStatus)+" "
							+SipSettings.str((SipSettings.now()-SipSettings.getInstance().startTime)/1000)+")",3);
					restartCount++;
					restartBackoff++;
					// Reason 2 does not climb past 5: once the raised value passes 3 it is set to
					// 5, so repeated network-change restarts settle at a wait of 1500000, while
					// other reasons climb to the cap of 30.
					if (reason==2 && restartBackoff>3) {
						restartBackoff = 5;
					} else if (restartBackoff>30) {
						restartBackoff = 30;
					}
					lastRestartTime = SipSettings.now();
					SipSettings.getInstance().autoRestart = false;
					try {
						if (sipStack.stack!=null && sipStack.stack.hasChanged(AppSettings.serverAddressOrig, AppSettings.sipUsername)) {
							sipStack.stack.unregister();
						}
					} catch (Throwable ex) {}
					sipStack.stop(false);
					sipStack.waitForReady();
					sipStack = null;
					sipStarted = false;
					sipStack = new SipStackWrapper(getApplicationContext(), instance);
					sipStack.start();
					sipStarted = true;
					AppHelper.getInstance();
					AppHelper.onSipStackStarted();
				}
			}

			// Refreshed after the restart checks, so the first path compares the previous cycle's
			// state with the current one and can only fire on the cycle where the connection was
			// lost.
			if (sipStack!=null) {
				sipConnected = sipStack.isConnected();
			}

			// A queued engine command is taken and cleared before sending, so it goes out at most
			// once even if sending throws.
			if (SipSettings.pendingCommand.length()>0 && sipStack!=null) {
				String command = SipSettings.pendingCommand;
				SipSettings.pendingCommand = "";
				sipStack.stack.engine.sendCommand(command);
			}

			// Both save counters grow on every cycle and are reset only when their save is
			// requested.
			settingsSaveTicks++;
			callLogSaveTicks++;
			// After 100 cycles a firstStart of "false" is turned into "true" and a settings save
			// is requested; because the value no longer equals "false", this happens once.
			if (settingsSaveTicks>100 && AppSettings.firstStart.equals("false")) {
				AppSettings.firstStart = "true";
				AppHelper.getInstance().setSetting("isfirststart","true");
				LogSender.saveSettingsRequested = true;
				AppHelper.settingsDirty = false;
			}
			// After 600 cycles a settings save is tried on every cycle until one is requested:
			// settings must be dirty, no call active, the user judged idle or the screen off, and
			// 3000 passed since the last interaction.
			if (settingsSaveTicks>600) {
				if (AppHelper.settingsDirty && !IsServiceRunning() && (checkActivity(4000)!=1 || !IsScreenOn()) && SipSettings.now()-lastUserInteraction>3000) {
					settingsSaveTicks = 0;
					LogSender.saveSettingsRequested = true;
					AppHelper.settingsDirty = false;
				}
			}
			// The call log uses the same idle test after 3000 cycles and only raises LogSender's
			// saveCallLogRequested flag.
			if (callLogSaveTicks>3000 && callLogDirty && !IsServiceRunning() && (checkActivity(4000)!=1 || !IsScreenOn())
					&& SipSettings.now()-lastUserInteraction>3000) {
				callLogSaveTicks = 0;
				LogSender.saveCallLogRequested = true;
				callLogDirty = false;
			}

			// The saved call log is merged once, tried every 601 cycles until one of them is idle;
			// historyLoaded is set even when no file exists, so the merge is never tried again.
			if (!historyLoaded) {
				historyTimer++;
				if (historyTimer>600) {
					historyTimer = 0;
					if (!IsServiceRunning() && (checkActivity(4000)!=1 || !IsScreenOn())) {
						historyLoaded = true;
						if (AppHelper.fileExists(AppHelper.getInstance().getCallLogFilePath())) {
							loadHistory(AppHelper.getInstance().getCallLogFilePath());
						}
					}
				}
			}

			// Same pattern for the contact refresh, but idle is judged over a 15000 window and
			// without the extra IsScreenOn check.
			if (historyNeedsSave) {
				contactsTimer++;
				if (contactsTimer>600) {
					contactsTimer = 0;
					if (!IsServiceRunning() && checkActivity(15000)!=1) {
						historyNeedsSave = false;
						AppHelper.getInstance().refreshContacts("");
					}
				}
			}

			// The timer base is set at the first Ringing and again at the first Speaking, so once
			// a call is answered the shown time counts from the answer.
			if (currentStatusName.equals("Ringing") && ringingStart) {
				callTimerStart = SipSettings.now();
				ringingStart = false;
				callTimerActive = true;
			}
			if (currentStatusName.equals("Speaking") && speakingStart) {
				callTimerStart = SipSettings.now();
				speakingStart = false;
				callTimerActive = true;
			}
			// Every third cycle the elapsed time goes to the call screen; an elapsed value of 125
			// after dividing by 1000 is shown as 2 minutes and 5 seconds.
			if (callTimerActive) {
				callTimerTicks++;
				if (callTimerTicks>=3) {
					// notOnHold false means the call is on hold, so the in-hold text follows the
					// time.
					if (!notOnHold) {
						holdSuffix = " "+getResources().getString(R.string.in_hold);
					} else {
						holdSuffix = "";
					}
					int elapsed = (int)((SipSettings.now()-callTimerStart)/1000);
					int mins = elapsed/60;
					int secs = elapsed%60;
					if (Call.instance!=null) {
						Call.instance.displayDuration(mins, secs, holdSuffix);
					}
					callTimerTicks = 0;
				}
			}
			// Either finish status stops the timer and rearms both starts for the next call.
			if (currentStatusName.equals("Call Finished") || currentStatusName.equals("Finished")) {
				callTimerActive = false;
				ringingStart = true;
				speakingStart = true;
			}

			// Parses a "Call duration: ..." message. Without a colon in the value the number
			// before the first space is taken as seconds, so "45 sec" shows 0:45; with colons it
			// is hours:minutes:seconds, so "1:02:03" shows 62 minutes and 3 seconds. A part that
			// does not parse counts as 0. currentMessage keeps this text until the next
			// notification, so the block runs on each cycle until then.
			if (currentMessage.indexOf(":")>0 && currentMessage.substring(0, currentMessage.indexOf(":")).trim().equals("Call duration")) {
				callTimerActive = false;
				holdSuffix = getResources().getString(R.string.call_duration)+" ";
				String dur = currentMessage.substring(currentMessage.indexOf(":")+1, currentMessage.length()).trim();
				int secs;
				int mins;
				int hours;
				if (dur.indexOf(":")<0) {
					String secStr = dur.substring(0, dur.indexOf(" ")).trim();
					mins = 0;
					hours = 0;
					try {
						secs = Integer.parseInt(secStr);
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(2, "phoneservice OnTimerCycle parseint (1): "+secStr, ex);
						secs = 0;
					}
				} else {
					String hourStr = dur.substring(0, dur.indexOf(":")).trim();
					String rest = dur.substring(dur.indexOf(":")+1, dur.length()).trim();
					String minStr = rest.substring(0, rest.indexOf(":")).trim();
					String secStr = rest.substring(rest.indexOf(":")+1, rest.length()).trim();
					try {
						hours = Integer.parseInt(hourStr);
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(2, "phoneservice OnTimerCycle parseint (2): "+hourStr, ex);
						hours = 0;
					}
					try {
						mins = Integer.parseInt(minStr);
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(2, "phoneservice OnTimerCycle parseint (3): "+minStr, ex);
						mins = 0;
					}
					try {
						secs = Integer.parseInt(secStr);
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(2, "phoneservice OnTimerCycle parseint (4): "+secStr, ex);
						secs = 0;
					}
				}
				int totalMins = mins+hours*60;
				if (Call.instance!=null) {
					Call.instance.displayDuration(totalMins, secs, holdSuffix);
				}
				// A call with speech lasting over 30 seconds, or a full minute, raises the
				// proversioncallcount setting by one up to 25 in the non-pro version; an
				// unreadable value restarts at 0, and clearing callHadSpeech keeps later cycles
				// from counting the same call again.
				if (callHadSpeech && !SipSettings.proVersion && (totalMins>0 || secs>30)) {
					int callcount;
					try {
						callcount = Integer.parseInt(AppHelper.getInstance().getSetting("proversioncallcount"));
					} catch (Throwable ex) {
						AppHelper.getInstance().setSetting("proversioncallcount","0");
						callcount = 0;
					}
					if (callcount<25) callcount++;
					AppHelper.getInstance().setSetting("proversioncallcount", Integer.toString(callcount));
					callHadSpeech = false;
				}
			}

			// switch logging off when it was not used for a long time
			if (AppHelper.logLevel>1) {
				// Ticks grow by 6 per cycle while the stack is connected and by 1 otherwise, so
				// the 144000 check is reached six times sooner when connected.
				if (sipStack!=null && sipStack.isConnected()) {
					logUsageTicks += 6;
				} else {
					logUsageTicks++;
				}
				if (logUsageTicks>144000) {
					logUsageTicks = 0;
					long lastUsage = SipSettings.now();
					// A missing or unreadable loglastusage leaves lastUsage at now, which keeps
					// logging on.
					try {
						lastUsage = Long.parseLong(AppHelper.getInstance().getSetting("loglastusage").trim());
					} catch (Throwable ex) {}
					// Logging is set back to off and level 1 only when the stored last use is more
					// than 5184000 older than now on the SipSettings.now scale; Init stamps
					// loglastusage whenever it turns logging on.
					if (SipSettings.now()-lastUsage>5184000) {
						AppHelper.getInstance().setSetting("log","false");
						AppHelper.getInstance().setSetting("loglevel","1");
						AppHelper.logLevel = 1;
					}
				}
			}

			// For 10000 after a bluetooth toggle the bluetooth button shows the pressed colour
			// while the engine voice level is 8 or more, and transparent otherwise.
			if (bluetoothToggleTime!=0 && SipSettings.now()-bluetoothToggleTime<10000 && Call.instance!=null) {
				if (sipStack!=null && sipStack.stack!=null && sipStack.stack.engine!=null && sipStack.stack.engine.voiceLevel>=8) {
					Call.instance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				} else {
					Call.instance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}

			// Capped so the counter stays bounded while nothing happens; any value above
			// statusDelay behaves the same.
			if (statusTicks<10000) {
				statusTicks++;
			}
			// A pending event text is shown at once and restarts the count; once the count passes
			// statusDelay (at 26 with the default 25) the last STATUS text comes back with type
			// STATUS.
			if (pendingStatus.length()>0) {
				// An "authenticated successfully" event also sets lastStatus, so the text shown
				// after it expires is "Registered.".
				if (pendingStatus.toLowerCase().indexOf("authenticated successfully")>=0) {
					lastStatus = "Registered.";
				}
				displayedStatus = pendingStatus;
				displayedType = pendingType;
				statusTicks = 0;
				pendingStatus = "";
				pendingType = "";
			} else if (statusTicks>statusDelay) {
				displayedStatus = lastStatus;
				displayedType = "STATUS";
			}

			// The balance is requested on each cycle where retryCounter is 0, until a CREDIT
			// notification sets creditReceived; the counter runs from 0 to 100 and wraps, giving
			// one request per 101 cycles, and any larger value also wraps to 0 on its next cycle.
			if (!creditReceived && retryCounter==0 && AppSettings.balanceUri!=null && AppSettings.balanceUri.length()>0) {
				AppHelper.getInstance().httpRequest(AppSettings.balanceUri, "", "", "", "", "creditrequest");
			}
			if (++retryCounter>maxRetryCounter) {
				retryCounter = 0;
			}

			// Bracket tags are cut: text from a '[' that is not first is dropped, then everything
			// up to a ']' is dropped. "Registered. [x]" becomes "Registered." and "[x] Ringing"
			// becomes "Ringing".
			try {
				int pos = displayedStatus.indexOf("[");
				if (pos>0) {
					displayedStatus = displayedStatus.substring(0, pos);
				}
				displayedStatus = displayedStatus.trim();
				pos = displayedStatus.indexOf("]");
				if (pos>0) {
					displayedStatus = displayedStatus.substring(pos+1);
				}
				displayedStatus = displayedStatus.trim();
				// Brand 39 shows its own text in place of a no-response error.
				if (SipSettings.brandId==39 && displayedStatus.toLowerCase().indexOf("no response from server")>=0) {
					displayedStatus = "Can't connect";
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(3, "PhoneService OnTimerCycle parse displayed status", ex);
			}

			// Only the plain "Registered." text gets the credit appended, so a creditText of "
			// 5.00" gives "Registered. 5.00"; brand 18 always shows it without credit.
			if (displayedStatus.equals("Registered.")) {
				// For these brands "&euro;" is expected at the start of creditText. substring(6)
				// removes exactly those six characters and "EUR" is appended instead.
				if ((SipSettings.brandId==21 || SipSettings.brandId==22) && creditText.indexOf("&euro;")>=0) {
					creditText = " Credit: "+creditText.substring(6)+"EUR";
				}
				if (SipSettings.brandId==18) {
					creditText = "";
				}
				displayedStatus = displayedStatus+creditText;
			}

			// Texts starting with "Credit:" at index 0 or 1, or containing "Outband", are not
			// pushed to the screens; any text containing "hide" is shown as a single space. Each
			// screen gets the text only while its visibility flag is set and its instance exists.
			if (displayedStatus.indexOf("Credit:")!=0 && displayedStatus.indexOf("Credit:")!=1 && displayedStatus.indexOf("Outband")<0) {
				if (displayedStatus.toLowerCase().indexOf("hide")>=0) {
					displayedStatus = " ";
				}
				if (callVisible && Call.instance!=null) {
					Call.instance.displayStatus(displayedStatus, displayedType);
				}
				if (tabVisible && TabWidget.instance!=null) {
					TabWidget.instance.displayStatus(displayedStatus, displayedType);
				}
				if (chatVisible && Chat.instance!=null) {
					Chat.instance.displayStatus(displayedStatus, displayedType);
				}
			}

			// 8000 after Call Finished the call screen is closed unless another call is ringing or
			// in progress; the flags are cleared either way, so this check runs once per finish.
			if (callFinished && SipSettings.now()-callFinishedTime>8000) {
				callFinished = false;
				callFinishedTime = 0;
				if (!incomingRinging && !callInProgress && Call.instance!=null) {
					AppHelper.getInstance().log(3, "EVENT, phoneservice CloseCall finishing call activity");
					Call.instance.closeCall();
				}
			}

			// While no notification of any kind is up and the call screen is hidden, this retries
			// the phone notification on every cycle until a successful post sets phoneNotified;
			// when PutPhoneNotifications only hides it, phoneNotified stays false and the call
			// repeats on the next cycle.
			if (sipStarted && !phoneNotified && !callNotified && !chatNotified && !callVisible) {
				if (sipUsername!=null && sipUsername.length()>0) {
					PutPhoneNotifications(sipUsername);
				} else {
					PutPhoneNotifications("");
				}
			}

			// SMS is polled every 600 cycles with the screen on and every 6000 with it off, and
			// only outside a call; the counter keeps growing during a call, so the poll runs on
			// the first cycle after the call ends.
			if (SipSettings.smsEnabled) {
				smsCounter++;
				int smsPeriod = IsScreenOn() ? 600 : 6000;
				if (smsCounter>smsPeriod && !IsServiceRunning()) {
					smsCounter = 0;
					AppHelper.getInstance().httpRequest(getResources().getString(R.string.sms_uri_recieve), "", "", "", "", "recieve_sms");
				}
			}

			// The splash image download is queued once, at the first 51-cycle mark that falls
			// outside a call, by handing LogSender the URL, the file name and the request flag.
			if (splashEnabled && splashPending) {
				splashCounter++;
				if (splashCounter>50) {
					splashCounter = 0;
					if (!IsServiceRunning()) {
						splashPending = false;
						LogSender.downloadUrl = getResources().getString(R.string.splash_screen_uri).trim();
						LogSender.downloadFileName = "splashscreen.jpg";
						LogSender.downloadRequested = true;
					}
				}
			}

			// For brand 40, every 101 cycles a missing or one-character token triggers the
			// registration call on Phone, but only while a Phone screen instance exists.
			if (SipSettings.brandId==40) {
				tokenCheckTimer++;
				if (tokenCheckTimer>100) {
					tokenCheckTimer = 0;
					String token = AppHelper.getInstance().getSetting("kokotalk_token");
					if (token==null || token.length()<2) {
						AppHelper.getInstance().log(4, "EVENT, SampleChatGetToken action=reg request called from Timer");
						if (Phone.instance!=null) {
							Phone.registerKokotalk();
						}
					}
				}
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2, "phoneservice OnTimerCycle", ex);
		}
	}

	/**
	 * Returns 1, 0 or -1; callers treat anything but 1 as idle. Within the period after
	 * screenCheckTime, the last off-to-on screen change, it returns 1. Otherwise, with u and e the
	 * ages of lastUserInteraction and lastEventB: with both usable, 1 when u < period < e, -1 when
	 * e < period < u, else 0; with only u usable, 1 when u <= period, else -1; with neither, 0;
	 * with only e, 1 when e >= period, else -1. On API 7 and up, 1 becomes 0 while the screen is
	 * off. Example: period 4000, u 1000, e 5000 gives 1.
	 */
	private int checkActivity(long period) {
		int ret = -1;
		if (screenCheckTime==0 || SipSettings.now()-screenCheckTime<0 || SipSettings.now()-screenCheckTime>=period) {
			if (lastUserInteraction!=0 && lastEventB!=0 && SipSettings.now()-lastUserInteraction>=0 && SipSettings.now()-lastEventB>=0) {
				if (SipSettings.now()-lastUserInteraction<=period || SipSettings.now()-lastEventB>=period) {
					if (SipSettings.now()-lastUserInteraction>=period || SipSettings.now()-lastEventB<=period) {
						ret = 0;
					} else {
						ret = 1;
					}
				}
			} else if (lastUserInteraction!=0 && SipSettings.now()-lastUserInteraction>=0) {
				if (SipSettings.now()-lastUserInteraction<=period) {
					ret = 1;
				}
			} else if (lastEventB==0 || SipSettings.now()-lastEventB<0) {
				ret = 0;
			} else if (SipSettings.now()-lastEventB>=period) {
				ret = 1;
			}
		} else {
			ret = 1;
		}
		if (ret>0) {
			if (AppHelper.getApiLevel()>=7) {
				if (powerManager==null) {
					powerManager = (PowerManager)getSystemService(POWER_SERVICE);
				}
				if (powerManager!=null) {
					if (!powerManager.isScreenOn()) {
						ret = 0;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Idle test over a 15000 window, the same window the contact refresh uses.
	 */
	public final int GetActivityWindow() {
		return checkActivity(15000);
	}

	/**
	 * With fewer than 20 buffered log lines the user gets an alert instead; otherwise the comment
	 * and sendRequested flag are set in LogSender's static fields.
	 */
	public final void SendLog(Context context, String comment) {
		try {
			AppHelper.getInstance();
			if (AppHelper.logLines.size()<20) {
				AppHelper.getInstance().log(1, "WARNING, "+getResources().getString(R.string.warning_no_new_logs));
				AppHelper.getInstance().showAlert(context, getResources().getString(R.string.menu_send_log), getResources().getString(R.string.err_msg_23), true);
			} else {
				LogSender.comment = comment;
				LogSender.sendRequested = true;
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice SendLog ("+Integer.toString(0)+")", ex);
		}
	}

	/**
	 * Stops any current stack with stop(true), ignoring errors, and waits for it; then builds and
	 * starts a new stack, even when none existed, and reads the codec id from it. Unlike the timer
	 * restarts it leaves the backoff and restart counters alone.
	 */
	public final void RestartSipStack() {
		try {
			if (sipStack!=null) {
				SipSettings.getInstance().autoRestart = false;
				try {
					if (sipStack.stack!=null && sipStack.stack.hasChanged(AppSettings.serverAddressOrig, AppSettings.sipUsername)) {
						sipStack.stack.unregister();
					}
				} catch (Throwable ex) {}
				try {
					sipStack.stop(true);
				} catch (Throwable ex) {}
				sipStack.waitForReady();
				sipStack = null;
				sipStarted = false;
			}
			sipStack = new SipStackWrapper(getApplicationContext(), instance);
			sipStack.start();
			sipStarted = true;
			AppHelper.getInstance();
			AppHelper.onSipStackStarted();
			AppHelper.getInstance().logMessage("EVENT, phoneservice SipStack ReStarted",5);
			if (sipStack!=null && sipStack.stack!=null) {
				codecId = sipStack.getCodecId();
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice RestartSipStack", ex);
		}
	}

	/**
	 * Does nothing without a stack. The three notifications are hidden first, then the engine
	 * saves its settings, where a failure is logged but does not stop the shutdown, then
	 * stop(true) runs; firstRun is set again for the next start.
	 */
	public final void StopSipStack() {
		try {
			if (sipStack!=null) {
				HideCallNotifications();
				HideChatNotifications();
				PhoneNotificationsHide();
				AppHelper.getInstance().logMessage("EVENT, phoneservice StopSipStack API_SaveSettings",4);
				try {
					if (sipStack.stack!=null) {
						sipStack.stack.saveSettings();
					}
				} catch (Throwable ex) {
					AppHelper.getInstance().logException(2, "SIPStack API_SaveSettings", ex);
				}
				AppHelper.getInstance().logMessage("EVENT, phoneservice StopSipStack API_Stop",4);
				sipStack.stop(true);
				sipStack = null;
				firstRun = true;
				sipStarted = false;
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2,"phoneservice StopSipStack",ex);
		}
	}
	/**
	 * Returns true only when at least one screen or state flag is set and, on API 7 and up, the
	 * power manager does not report the screen off; an error also gives true. sipStarted is one of
	 * the flags, so on API 7 and up while a stack runs the result follows the power manager alone.
	 * The first true after a false stamps screenCheckTime, which opens checkActivity's window.
	 */
	public final boolean IsScreenOn() {
		try {
			if (callActive || callVisible || chatVisible || phoneVisible || contactDetailsVisible || dialerVisible || recentsVisible || didVisible || sipStarted || tabVisible || keypadVisible || settingsVisible || ratingVisible || presenceVisible || voicemailVisible || sipVisible || authVisible || providerScreenVisible || callLogListActive || callLogDetailsActive || chatInboxActive || accountsActive || aboutTabActive || speedDialVisible || activityVisible || newUserRegActive || splashScreenShowing) {
				if (AppHelper.getApiLevel()>=7) {
					if (powerManager==null) {
						powerManager = (PowerManager)getSystemService(POWER_SERVICE);
					}
					if (powerManager!=null) {
						if (!powerManager.isScreenOn()) {
							screenOn = false;
							return false;
						}
					}
				}
				if (!screenOn) {
					screenCheckTime = SipSettings.now();
					screenOn = true;
				}
				return true;
			} else {
				screenOn = false;
				return false;
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2,"phoneservice IsScreenOn",ex);
			return true;
		}
	}

	/**
	 * True while the stack reports a call; the timer's saves, loads, polls and downloads wait
	 * while it is true.
	 */
	public final boolean IsServiceRunning() {
		return sipStack==null ? false : sipStack.isInCall();
	}

	/**
	 * Drops a pending event text, so the last STATUS text is shown again on the next tick.
	 */
	public final void refreshStatus() {
		// With the default statusDelay of 25 the counter becomes 26, and the next cycle shows
		// lastStatus unless a new pendingStatus has arrived, which is shown first.
		statusTicks = statusDelay+1;
	}

	/**
	 * Shows the status on the call screen at once.
	 */
	public final void updateStatus(String status) {
		// Uses the current displayedType and does nothing without a call screen; the next timer
		// cycle may replace the text.
		if (Call.instance!=null) Call.instance.displayStatus(status, displayedType);
	}

	/**
	 * The call screen keeps the audio mode it finds when it comes to the front, and hands it back
	 * with restoreAudio when it is paused during a call.
	 */
	public final void onCallScreenResumed() {
		android.media.AudioManager am = (android.media.AudioManager)getSystemService(AUDIO_SERVICE);
		if (am!=null) audioMode = am.getMode();
	}

	/**
	 * Sets whatever mode the caller passes; with no AudioManager nothing happens.
	 */
	public final void restoreAudio(int mode) {
		android.media.AudioManager am = (android.media.AudioManager)getSystemService(AUDIO_SERVICE);
		if (am!=null) am.setMode(mode);
	}

	/**
	 * Seconds since the SIP engine started.
	 */
	public static int getUsageTime() {
		return (int)((SipSettings.now()-SipSettings.getInstance().startTime)/1000);
	}

	public static String getServiceName() {
		return PhoneService.class.getName();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		int step=1;
		try {
			instance = this;
			statusTicks = statusDelay+1;

			step=6;
			AppHelper.getInstance().logMessage("EVENT, phoneservice onStart",5);
			step=7;
			startMainTimer();

			CrashHandler.install();
			serviceRunning = true;

		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice start - onStart ("+Integer.toString(step)+") ", ex);
		}
	}
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int step=1;
		try {
			instance = this;
			statusTicks = statusDelay+1;

			step=7;
			AppHelper.getInstance().logMessage("EVENT, phoneservice onStartCommand",5);
			step=8;
			startMainTimer();

			serviceRunning = true;

		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice start - onStartCommand ("+Integer.toString(step)+") ", ex);
		}
		if (AppHelper.getApiLevel()>4) {
		}
		return 1; 
	}

	/**
	 * Stops all internal services
	 */
	@Override
	public void onDestroy() {
		try {
			if (SipSettings.brandId==40) {
				AppHelper.getInstance().setSetting("kokotalk_token", "");
			}
			try {
				if (logSender!=null) {
					LogSender.stopWorker();
					logSender = null;
				}
			} catch (Throwable ex) { }

			pendingStatus = "";
			pendingType = "";
			displayedStatus = "";
			displayedType = "";
			lastStatus = "";
			threadId = -100;
			delayedInitDone = false;
			stopping = false;

			timerHandler.removeCallbacks(mainTimerTask);

			AppHelper.getInstance().logMessage("EVENT, phoneservice StopSipStack called ondestroy",5);
			StopSipStack();
			
			LogSender.running=false;

			serviceRunning = false;
			AppHelper.getInstance().logMessage("EVENT, phoneservice ondestroy",5);
			
			{
				// The log is flushed before the saves; the settings and call log files are each
				// replaced only when their dirty flag is set.
				AppHelper.flushLog();
				AppHelper.serviceStarted = false;
				if (AppHelper.settingsDirty) {
					if (AppHelper.fileExists(AppHelper.getInstance().getSettingsFilePath())==true) {
						AppHelper.deleteFile(AppHelper.getInstance().getSettingsFilePath());
					}
					AppHelper.saveToFile(AppHelper.settings,AppHelper.getInstance().getSettingsFilePath());
					AppHelper.settingsDirty = false;
					AppHelper.getInstance().logMessage("EVENT, PhoneService onDestroy Settings saved to file",5);
				}
				if (callLogDirty) {
					if (AppHelper.fileExists(AppHelper.getInstance().getCallLogFilePath())==true) {
						AppHelper.deleteFile(AppHelper.getInstance().getCallLogFilePath());
					}
					AppHelper.saveToFile(callLog,AppHelper.getInstance().getCallLogFilePath());
					callLogDirty = false;
					AppHelper.getInstance().logMessage("EVENT, PhoneService onDestroy Call Log saved to file",5);
				}
			}
			
			HideCallNotifications();
			HideChatNotifications();
			PhoneNotificationsHide();
					
			serviceRunning = false;
			
			AppHelper.getInstance();
			AppHelper.onServiceDestroyed();

			AppHelper.getInstance().shutdown();
			AppHelper.getInstance().cleanup();
		} catch (Throwable ex) {
		}
		instance = null;
	}

	@Override
	public void onCreate() {
		try {
			AppHelper.getInstance().logMessage("EVENT, phoneservice onCreate",5);
			serviceRunning = true;
			threadId = Thread.currentThread().getId();
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2, "phoneservice onCreate", ex);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		try {
			AppHelper.getInstance().logMessage("EVENT, PhoneService bind",5);
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2, "phoneservice IBinder", ex);
		}
		return null;
	}

	/**
	 * Reads the SIP username and password from the registration response and stores them when they changed
	 */
	public static void OnCredentialsReceived(String res) {
		try {
			AppHelper.getInstance().log(5, "EVENT, ExampleTelRegister, httpresponse received");
			if (res!=null && res.trim().length()>0 && res.toLowerCase().indexOf("username")>=0 && res.toLowerCase().indexOf("password")>=0) {
				String username = "";
				String password = "";
				String response = res.replace("\"", "");
				int p1 = response.indexOf(":");
				int p2 = response.indexOf(",");
				if (p1>=0 && p2>0) {
					username = response.substring(p1+1,p2);
					response = response.substring(p2+1,response.length());
					username = username.trim();
				}
				if (username!=null && username.length()>0) {
					p1 = response.indexOf(":");
					p2 = response.indexOf("}");
					if (p1>=0 && p2>0) {
						password = response.substring(p1+1,p2);
						password = password.trim();
					}
					if (password!=null && password.length()>0) {
						String displayName = AppHelper.getInstance().getSetting("displayname");
						if (displayName==null || displayName.length()<=0) {
							displayName = PhoneService.sipUsername;
						}
						String oldSipUsername = AppHelper.getInstance().getSetting("sipusername");
						String oldPassword = AppHelper.getInstance().getSetting("password");
						if (oldSipUsername==null || oldSipUsername.length()<=0 || oldPassword==null || oldPassword.length()<=0 || !oldSipUsername.equals(username) || !oldPassword.equals(password)) {
							AppHelper.getInstance().setSetting("sipusername",username);
							AppHelper.getInstance().setSetting("password",password);
							AppSettings.save();
							credentialsUpdated = true;
						}
					} else {
						AppHelper.getInstance().log(3,"ERROR, ExampleTelRegister password could not be retreived");
					}
				} else {
					AppHelper.getInstance().log(3,"ERROR, ExampleTelRegister username could not be retreived");
				}
			} else {
				AppHelper.getInstance().logMessage("ERROR, ExampleTelRegister no useble sip credentials: "+res,2);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2,"phoneservice ExampleTelRegister",ex);
		}
	}

	/**
	 * Reads the "mm:ss" duration of the newest call log entry, so "02:05" gives 125. No log, a
	 * value shorter than 3 or no colon after the first character gives 0; a part that does not
	 * parse counts as 0; any other error gives -1.
	 */
	public static long getLastCallDuration() { //in sec
		try {
			if (callLog!=null && callLog.size()>0) {
				String dur = (String)(((List)callLog.get(0)).get(4));
				if (dur!=null && dur.length()>=3 && dur.indexOf(":")>0) {
					String dur1 = dur.substring(0, dur.indexOf(":"));
					String dur2 = dur.substring(dur.indexOf(":")+1);
					long mins = 0;
					long secs;
					try {
						mins = Long.parseLong(dur1);
						secs = Long.parseLong(dur2);
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(3,"phoneservice GetLastCallDuration conversion",ex);
						secs = 0;
					}
					return (mins>0 ? mins*60 : mins) + secs;
				}
			}
			return 0;
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice GetLastCallDuration",ex);
			return -1;
		}
	}

	/**
	 * storeCallHistory must be one character other than "3": "0" writes the in-app log and the
	 * system call log, "1" only the in-app log, "2" only the system log. An empty number records
	 * nothing. The date is callStartTime when a Ringing set it, else now. Afterwards a missed call
	 * (type "2") refreshes the missed-call notification and the Phone recents list is repopulated.
	 */
	private void AddToCallLog(String number, String type, String recorded, long duration) {
		try {
			if (AppSettings.storeCallHistory==null || AppSettings.storeCallHistory.length()!=1 || AppSettings.storeCallHistory.equals("3")) {
				return;
			}

			AppHelper.getInstance().logMessage("EVENT, phoneservice CDR added; AddToCallLog(); number: "+number+"; type: "+type+"; recorded: "+recorded+"; duration: "+duration,5);
			if (number==null || number.length()<=0) {
				return;
			}
			{
				long date = 0;
				if (callStartTime>0) {
					date = callStartTime;
				} else {
					date = AppHelper.currentTime();
				}
				callStartTime = 0;

				// Duration as at least two-digit minutes and two-digit seconds: 125 gives "02:05",
				// 5 gives "00:05", 725 gives "12:05".
				String dursec = "";
				try {
					long min = duration/60;
					long sec = duration-min*60;
					if (min<10) {
						dursec = dursec + "0";
					}
					if (min==0) {
						dursec = dursec + "0:";
					} else {
						dursec = dursec + Long.toString(min) + ":";
					}
					if (sec<10) {
						dursec = dursec + "0";
					}
					dursec = dursec + Long.toString(sec);
				} catch (Throwable ex) {
					AppHelper.getInstance().logException(3,"phoneservice AddToCallLog calc duration",ex);
				}
				if (lastCallerName==null) lastCallerName="";
				if (type==null) type="";
				if (recorded==null) recorded="";
				if (AppSettings.storeCallHistory.equals("0") || AppSettings.storeCallHistory.equals("1")) {
					List displayName = new ArrayList();
					displayName.add(0, (lastCallerName!=null && lastCallerName.length()>0)?lastCallerName:number);  //name
					displayName.add(1,number);
					displayName.add(2,Long.toString(date));
					displayName.add(3,type);
					displayName.add(4,dursec);
					displayName.add(5,recorded);
					callLog.add(0, displayName);
					// Trimming starts only above 1500 entries and then keeps the 500 newest, so a
					// trim happens once per 1001 added entries rather than on every call.
					if (callLog.size()>1500) {
						while (callLog.size()>500) {
							callLog.remove(callLog.size()-1);  //delete last
						}
					}
					callLogDirty = true;
				}
				if (AppSettings.storeCallHistory.equals("0") || AppSettings.storeCallHistory.equals("2")) {
					try {
						ContentResolver cr = getContentResolver();
						if (cr!=null) {
							// System call types: "1" incoming, "2" and "3" missed, "0" and
							// anything else outgoing.
							int cType = 0;
							if (type==null || type.length()!=1 || type.equals("0")) {
								cType = CallLog.Calls.OUTGOING_TYPE;
							} else if (type.equals("1")) {
								cType = CallLog.Calls.INCOMING_TYPE;
							} else if (type.equals("2")) {
								cType = CallLog.Calls.MISSED_TYPE;
							} else if (type.equals("3")) {
								cType = CallLog.Calls.MISSED_TYPE;
							} else {
								cType = CallLog.Calls.OUTGOING_TYPE;
							}

							String name = (lastCallerName!=null && lastCallerName.length()>0)?lastCallerName:number;
							ContentValues values = new ContentValues();
							values.put("number", number);
							values.put("date", date);
							values.put("duration", duration);
							values.put("type", cType);
							values.put("new", 1);
							values.put("name", name);
							values.put("numbertype", 0);
							values.put("numberlabel", "");
							cr.insert(CallLog.Calls.CONTENT_URI, values);
						} else {
							AppHelper.getInstance().logMessage("ERROR, phoneservice AddToCallLog native, can't get ContentResolver",3);
						}
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(3,"phoneservice AddToCallLog add to native call log",ex);
					}
				}
				// When no caller name is known, the number is added to missedNumbers unless
				// already there (case-insensitive match), and newMissedCall and lastMissedNumber
				// are updated with it.
				String[] miss = null;
				boolean found=false;
				if (lastCallerName==null || lastCallerName.length()<=0) {
					if (missedNumbers!=null && missedNumbers.length()>0) {
						miss = missedNumbers.split(",");
					}
					if (miss!=null) {
						for (int mm=0; mm<miss.length; mm++) {
							if (miss[mm].equalsIgnoreCase(number)) {
								found=true;
								break;
							}
						}
					}
					if (!found) {
						if (missedNumbers.length()<=0) {
							missedNumbers = number;
						} else {
							missedNumbers = missedNumbers+","+number;
						}
						newMissedCall=false;
						lastMissedNumber=number;
					}
				}
				
				if (type.equals("2")) {
					PutCallNotifications();
				}
				
				if (Phone.instance!=null) {
					Phone.instance.populateRecents();
				}
				AppHelper.getInstance().log(5, "phoneservice AddToCallLog finished");
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice AddToCallLog",ex);
		}
	}

	/**
	 * Parses one notification string in stages, each in its own try so a failure is logged with
	 * its step number and the next stage still runs, while a return in any stage ends the whole
	 * call. In order: prefix and end-marker cleanup with SERVERCONTACTS storage, ANSWER
	 * forwarding, PRESENCE levels, type and status-name split, CDR and STATUS or CHAT handling,
	 * then status-text selection for the timer. Later stages read what earlier ones left in
	 * currentMessage, currentStatusName and notificationType.
	 */
	private void processNotifications(String notifications) {
		int step3=5;
		if (notifications==null) return;
		try {
			try {
				if (notifications.length()<=0) return;

				// The WPNOTIFICATION prefix is removed and text from the first ",NEOL \r\n" marker
				// on is dropped; the local notifications variable keeps this cleaned form, which
				// the CDR and video checks read later.
				if (notifications.indexOf("WPNOTIFICATION,")>=0) {
					notifications = notifications.replace("WPNOTIFICATION,","").trim();
				}
				if (notifications.indexOf(",NEOL \r\n")>0) {
					notifications = notifications.substring(0, notifications.indexOf(",NEOL \r\n"));
				}
				currentMessage = notifications.trim();

				// A SERVERCONTACTS message stores everything after its first comma in the
				// servercontacts setting, or an empty value when there is no comma; a message
				// containing "error" is only logged and ends processing.
				if (currentMessage.indexOf("SERVERCONTACTS")>=0) {
					Log.v("Test",currentMessage);
					if (currentMessage.toLowerCase().indexOf("error")>=0) {
						AppHelper.getInstance().log(2,"ERROR, phoneservice: "+currentMessage);
						return;
					}
					String list = "";
					int p2 = currentMessage.indexOf(",");
					if (p2>0) {
						list = currentMessage.substring(p2+1,currentMessage.length()).trim();
					}
					AppHelper.getInstance().setSetting("servercontacts", list);
					if (list!=null && list.length()>0) {
						AppHelper.getInstance().log(2,"EVENT, servercontacts list: "+list);
					}
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice ProcessNotifications part:1 ", ex);
			}

			try {
				step3=0;
				// An answer must mention ANSWER within its first 30 characters. Trace:
				// "ANSWER,RESULT:ok,REQUEST:bal,EOFANSWER" keeps the text after RESULT:, splits at
				// REQUEST: into response "ok" with its trailing comma removed and action "bal" cut
				// at ",EOFANSWER", and posts both in a what-0 Message to AppHelper's uiHandler.
				// Without a REQUEST: part nothing is posted.
				if (currentMessage.indexOf("ANSWER")>=0 && currentMessage.indexOf("ANSWER")<30) {
					AppHelper.getInstance().log(4, "EVENT, answer received: "+currentMessage);
					step3=1;
					notificationType = "ANSWER";
					int p1 = currentMessage.indexOf("ANSWER,");
					if (p1>0) {
						currentMessage = currentMessage.substring(p1+7).trim();
					}
					step3=2;
					p1 = currentMessage.indexOf("RESULT:");
					if (p1>0) {
						currentMessage = currentMessage.substring(p1+7).trim();
					}
					p1 = currentMessage.indexOf("REQUEST:");
					step3=3;
					if (p1>0) {
						String action = currentMessage.substring(p1+8).trim();
						step3=4;
						currentMessage = currentMessage.substring(0,p1).trim();
						step3=5;
						if (currentMessage.charAt(currentMessage.length()-1)==',') {
							step3=6;
							currentMessage = currentMessage.substring(0,currentMessage.length()-1);
						}
						step3=7;
						int p2 = action.indexOf(",EOFANSWER");
						if (p2>0) {
							step3=8;
							action = action.substring(0,p2).trim();
						}
						step3=9;
						Message msg = new Message();
						step3=20;
						Bundle bundle = new Bundle();
						step3=21;
						msg.what = 0;
						step3=22;
						bundle.putString("requestresponse", currentMessage);
						step3=23;
						bundle.putString("action", action);
						step3=24;
						msg.setData(bundle);
						step3=25;
						AppHelper.getInstance().uiHandler.sendMessage(msg);
						step3=40;
					}
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice ProcessNotifications req answer ("+Integer.toString(step3)+") ", ex);
			}

			//presence
			try {
				// Presence lists look like "PRESENCE,100:online,101:away" and give presenceMap
				// entries "5" and "2"; states are compared in lower case and anything not listed
				// gives "-1". Runs only when presenceLevel is above 0 and refreshes the recents
				// list and an open contact details screen afterwards.
				if (currentMessage.indexOf("PRESENCE")>=0 && SipSettings.presenceLevel>0) {
					Log.v("Test",currentMessage);
					step3=60;
					if (currentMessage.toLowerCase().indexOf("error")>=0) {
						AppHelper.getInstance().log(2,"ERROR, phoneservice: "+currentMessage);
						return;
					}
					step3=61;
					String list = "";
					int p2 = currentMessage.indexOf(",");
					step3=62;
					if (p2>0) {
						list = currentMessage.substring(p2+1,currentMessage.length()).trim();
					}
					step3=63;
					String[] pairs = list.split(",");
					if (pairs==null || pairs.length<=0) {
						return;
					}
					step3=64;
					for (int m=0; m<pairs.length; m++) {
						if (pairs[m]!=null && pairs[m].length()>0 && pairs[m].indexOf(":")>=0) {
							step3=65;
							String number = pairs[m].substring(0, pairs[m].indexOf(":")).trim();
							String presence = pairs[m].substring(pairs[m].indexOf(":")+1).trim();
							step3=66;
							presence = presence.toLowerCase();
							step3=67;

							if (presence.equals("open") || presence.equals("online") || presence.equals("reachable") || presence.equals("available") || presence.equals("call me") || presence.equals("registered")) {
								presenceMap.put(number, "5");
							} else if (presence.equals("dnd") || presence.equals("busy") || presence.equals("speaking")) {
								presenceMap.put(number, "4");
							} else if (presence.equals("pending") || presence.equals("forwarding")) {
								presenceMap.put(number, "3");
							} else if (presence.equals("away") || presence.equals("idle")) {
								presenceMap.put(number, "2");
							} else if (presence.equals("invisible")) {
								presenceMap.put(number, "1");
							} else if (presence.equals("close") || presence.equals("unreachable") || presence.equals("offline") || presence.equals("unregistered")) {
								presenceMap.put(number, "0");
							} else if (presence.equals("unknown") || presence.equals("not set") || presence.equals("Not Exists")) {
								presenceMap.put(number, "-1");
							} else {
								presenceMap.put(number, "-1");
							}
							step3=68;
						}
					}
					if (Phone.instance!=null) {
						step3=69;
						Phone.instance.populateRecents();
					}
					if (contactDetailsVisible && ContactDetails.instance!=null) {
						step3=70;
						ContactDetails.instance.populateData();
					}
					step3=71;
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice ProcessNotifications presence ("+Integer.toString(step3)+") ", ex);
			}

			try {
				// For brand 38, any message with "Rating" after its first character is dropped
				// entirely.
				if (SipSettings.brandId==38 && currentMessage.indexOf("Rating")>0) {
					return;
				}

				// General format from here: an optional leading [..] tag, then
				// TYPE,field,name(...),rest. Trace: "STATUS,x,Ringing,100,y,2" gives type STATUS,
				// skips x, status name Ringing and leaves currentMessage "100,y,2". A string with
				// no comma is typed EVENT; unknown types, an empty name or an empty remainder end
				// processing.
				notificationType = "";
				currentStatusName = "";
				step3=81;

				if (currentMessage.charAt(0)=='[') {
					int p2 = currentMessage.indexOf("]");
					if (p2>0) {
						currentMessage = currentMessage.substring(p2+1,currentMessage.length()).trim();
					}
				}

				step3=82;
				int p2 = currentMessage.indexOf(",");
				if (p2>0) {
					step3=84;
					notificationType = currentMessage.substring(0, p2).trim();
					currentMessage = currentMessage.substring(p2+1,currentMessage.length()).trim();
				} else {
					step3=85;
					notificationType = "EVENT";
				}

				step3=86;
				if (notificationType.equals("STATUS") || notificationType.equals("CDR") || notificationType.equals("CHAT") || notificationType.equals("SUBSCRIBE") || notificationType.equals("NOTIFY") || notificationType.equals("EVENT") || notificationType.equals("ERROR") || notificationType.equals("WARNING") || notificationType.equals("POPUP") || notificationType.equals("CREDIT") || notificationType.equals("RATING") || notificationType.equals("MWI") || notificationType.equals("START") || notificationType.equals("ANSWER")) {
				} else {
					AppHelper.getInstance().log(5, "WARNING, unknown notification a: "+notifications);
					return;
				}

				step3=87;
				// CREDIT keeps its text, with a leading space, for the status line; RATING sets
				// the call screen's status suffix in brackets.
				if (notificationType.equals("CREDIT")) {
					step3=88;
					creditReceived = true;
					creditText = " "+currentMessage;
				} else if (notificationType.equals("RATING")) {
					Call.statusSuffix = " ("+currentMessage.trim()+")";
				}

				step3=89;
				// The first field after the type is skipped without being read.
				p2 = currentMessage.indexOf(",");
				if (p2>0) {
					currentMessage = currentMessage.substring(p2+1,currentMessage.length()).trim();
				}

				step3=90;
				p2 = currentMessage.indexOf(",");
				if (p2>0) {
					step3=91;
					currentStatusName = currentMessage.substring(0, p2).trim();
					currentMessage = currentMessage.substring(p2+1,currentMessage.length()).trim();
				} else {
					currentStatusName = currentMessage;
				}

				step3=92;
				p2 = currentStatusName.indexOf("(");
				if (p2>0) {
					step3=93;
					currentStatusName = currentStatusName.substring(0, p2).trim();
				}

				step3=94;
				if (currentStatusName.length()<=0) {
					AppHelper.getInstance().log(5, "WARNING, unknown notification b: "+notifications);
					return;
				}
				if (currentMessage.length()<=0) {
					AppHelper.getInstance().log(5, "WARNING, unknown notification c: "+notifications);
					return;
				}
				step3=95;
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice ProcessNotifications more processing ("+Integer.toString(step3)+") ", ex);
			}

			try {
				// CDR fields come from the whole comma-split notification: field 2 is the number,
				// field 7 a duration rounded from thousandths (so "65400" becomes 65), and field 9
				// is logged. An incoming call is logged as missed ("2") unless answered, then as
				// incoming ("1"); a call not marked incoming is outgoing ("0").
				if (notificationType.equals("CDR")) {
					step3=110;
					AppHelper.getInstance().logMessage("EVENT, phoneservice CDR received: "+notifications,5);
					if (notifications.indexOf(",")>0) {
						step3=112;
						String[] sizes = notifications.split(",");
						step3=113;
						AppHelper.getInstance().logMessage("EVENT, "+sizes[9],1);
						String number = sizes[2].trim();
						step3=114;
						long duration = 0;
						try {
							duration = (Integer.parseInt(sizes[7])+500)/1000; //round to seconds
						} catch (Throwable ex2) {
						}
						if (incomingCall) {
							step3=115;
							incomingCall=false;
							if (incomingAnswered==false) {
								step3=116;
								AddToCallLog(number, "2", SipSettings.getInstance().recordingFile, duration); //2: missed
								step3=116;
							} else {
								step3=117;
								AddToCallLog(number, "1", SipSettings.getInstance().recordingFile, duration); //1: incoming
								step3=117;
							}
							incomingAnswered = false;
							step3=118;
						} else {
							step3=119;
							AddToCallLog(number, "0", SipSettings.getInstance().recordingFile, duration); //0: outgoing
							step3=119;
						}
						callerNumber = "";
						SipSettings.getInstance().recordingFile = "";
						step3=120;
						// successfulcalls counts calls over 60 in a row in the non-pro version; a
						// shorter call, or the pro version, sets it back to "0".
						if (SipSettings.proVersion || duration<=60) {
							AppHelper.getInstance().setSetting("successfulcalls", "0");
						} else {
							step3=121;
							int callcount = 0;
							try {
								callcount = Integer.parseInt(AppHelper.getInstance().getSetting("successfulcalls"));
							} catch (Throwable ex) {
								AppHelper.getInstance().logException(2, "phoneservice CDR callcount", ex);
								callcount = 0;
							}
							callcount++;
							AppHelper.getInstance().setSetting("successfulcalls", Integer.toString(callcount));
						}
						step3=122;
					}
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice CDR and save to call history ("+Integer.toString(step3)+") ", ex);
			}

			try {
				// Video start and stop are matched anywhere in the cleaned notification, whatever
				// its type.
				if (notifications.indexOf("VIDEO_REMOTE")>=0 && Call.instance!=null) {
					step3=150;
					Call.instance.startVideoPlayback();
				}
				if (notifications.indexOf("VIDEO_CLOSE")>=0 && Call.instance!=null) {
					step3=151;
					Call.instance.stopVideo();
				}
				if (notificationType.equals("STATUS")) {
					// Call Finished arms the 8000 close in OnTimerCycle, switches the hangup
					// button image, makes sure hangupCount is at least 1, drops the call screen's
					// sensor listener and puts the phone notification back unless a chat or call
					// notification shows.
					if (currentStatusName.equals("Call Finished")) {
						step3=152;
						callFinished = true;
						callFinishedTime  = SipSettings.now();
						step3=153;
						if (Call.instance!=null && Call.instance.hangupButton!=null) {
							Call.instance.hangupButton.setImageResource(R.drawable.btn_close_txt);
						}
						if (Call.hangupCount<=0) {
							Call.hangupCount = 1;
						}
						try {
							if (Call.instance!=null && Call.instance.sensorManager!=null) {
								Call.instance.sensorManager.unregisterListener(Call.instance);
							}
							Call.instance.sensorManager = null;
						} catch (Throwable ex4) {}
						step3=154;

						callInProgress=false;
						callSpeaking=false;

						if (!chatNotified && !callNotified) {
							PutPhoneNotifications(sipUsername);
						}

						lastRingingNumber = "";
						// Far above maxRetryCounter, so the next cycle wraps it to 0 and the cycle
						// after that asks for the balance again if no credit has arrived.
						retryCounter = 11950;
						currentCallNumber = "";
						codecReported = false;
						step3=155;
					}

					// Finished ends the call state; an incoming call that rang but was never
					// answered is first reported to the call screen as a caller hangup.
					if (currentStatusName.equals("Finished")) {
						if (incomingRinging && !incomingAnswered) {
							step3=160;
							if (Call.instance!=null) {
								Call.instance.onCallerHangup();
							}
						}

						callInProgress=false;
						callSpeaking=false;
						incomingRinging=false;
						notOnHold=true; holdUiReset=true; callEnded=true; statusReset=true; bluetoothToggleTime=0;
						lastRingingNumber = "";
						currentCallNumber = "";
						codecReported = false;
						step3=161;
					}

					// nsnnum, the whole notification without spaces, identifies this Ringing. Only
					// a Ringing whose third remaining field is "2" and that differs from
					// currentCallNumber opens the call screen, so a repeated identical Ringing
					// does not open it twice; with "100,y,2" the caller is 100 and that field is
					// "2". An already set callerNumber is kept.
					if (currentStatusName.equals("Ringing")) {
						String nsnnum = notifications.replace(" ", "");
						callStartTime = AppHelper.currentTime();

						int p2 = currentMessage.indexOf(",");
						step3=162;
						if (p2>=0 && callerNumber.length()<=0) {
							step3=163;
							callerNumber = currentMessage.substring(0,p2);
						}

						callInProgress=true;
						callSpeaking=false;
						String channel = "";
						step3=164;
						p2 = currentMessage.indexOf(",");
						if (p2>0) {
							channel = currentMessage.substring(p2+1);
						}
						step3=165;
						p2 = channel.indexOf(",");
						if (p2>0) {
							channel = channel.substring(p2+1);
						}
						step3=166;
						p2 = channel.indexOf(",");
						if (p2>0) {
							channel = channel.substring(0,p2);
						}

						step3=167;
						if (channel!=null && channel.equals("2") && !nsnnum.equals(currentCallNumber)) {	//incoming call
							step3=168;
							String name = Call.getContactIdFromNumber(callerNumber);
							// A caller whose contact id is blocked is hung up, and processing
							// stops before any incoming flags are set.
							if (name!=null && name.length()>0 && AppHelper.getInstance().isBlocked(name)) {
								sipStack.hangup("Blocked caller");
								AppHelper.getInstance().log(4,"call dropped because blocked contact: "+callerNumber);
								return;
							}

							AppHelper.getInstance().log(4, "EVENT, phoneservice ProcessNotifications received incoming call, starting Call activity");

							incomingRinging=true;
							incomingCall=true;
							callInProgress=true;
							callSpeaking=false;
							step3=169;
							AppHelper.getInstance().setSetting("redial",callerNumber);
							Intent intent = new Intent(getApplicationContext(), Call.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("number", callerNumber);
							intent.putExtra("type", "incomming");
							step3=170;
							if (callVisible) intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							getApplication().startActivity(intent);

							step3=171;
							// 100 after starting the call screen, a ConnectionCheckRunnable is run
							// through a Handler on the current thread's looper.
							new Handler().postDelayed(new ConnectionCheckRunnable(this), 100);
						}

						step3=172;
						// currentCallNumber is set only once per call, so the first Ringing string
						// stays the reference until Speaking or a finish clears it.
						if (currentCallNumber==null || currentCallNumber.length()<=0) {
							currentCallNumber = nsnnum;
						}
					}

					step3=174;
					if (currentStatusName.equals("Starting call")) {
						callInProgress=true;
						callSpeaking=false;

						step3=175;
						// Below API 16 the phone notification is refreshed when a call starts.
						if (AppHelper.getApiLevel()<16) {
							PutPhoneNotifications(sipUsername);
						}
					}

					step3=176;
					if (currentStatusName.equals("Speaking")) {
						callHadSpeech = true;
						speakingFlag = true;
						if (incomingRinging) incomingRinging=false;
						callSpeaking=true;
						currentCallNumber = "";
						step3=178;
						
						// The codec id is read once per call, at the first Speaking; codecReported
						// is cleared by both finish statuses.
						if (codecReported==false && sipStack!=null && sipStack.stack!=null) {
							codecReported = true;
							codecId = sipStack.getCodecId();
						}
					}

					String _status = currentStatusName.toLowerCase();
					// Any status containing "registered" in any case raises registerState to 4;
					// the first such status after Init with a live engine starts presence through
					// startPresence.
					if (_status.indexOf("registered")>=0) {
						if (registerState<4) {
							registerState = 4;
						}
						if (registeredFlag==false && sipStack!=null && sipStack.stack!=null) {
							step3=180;
							registeredFlag = true;
							codecId = sipStack.getCodecId();
							startPresence();
						}
					}
				} else if (notificationType.equals("CHAT")) {
					// For CHAT the status-name field is the sender and the remainder the text.
					// Blocked senders are dropped. For brand 28, a chat outside an open chat
					// screen and outside a call only notifies and is saved as missed. Otherwise an
					// open chat with the same peer shows it, another peer or an active call
					// notifies and saves, and else the Chat screen starts with the message; the
					// chat sound then plays only outside calls.
					step3=181;
					String from = currentStatusName;
					String chatMessage = currentMessage;
					try {
						String contactId = Call.getContactIdFromNumber(from);
						if (contactId!=null && contactId.length()>0 && AppHelper.getInstance().isBlocked(contactId)) {
							AppHelper.getInstance().log(4, "chat message dropped because blocked contact: "+from);
						} else if (!chatVisible && !callInProgress && SipSettings.brandId==28) {
							PutChatNotifications("chat", from, chatMessage);
							Chat.saveMissedIncomingChat("chat", from, Call.getContactNameFromNumber(from, true), chatMessage, "");
						} else {
							if (chatVisible) {
								if (Chat.instance!=null) {
									if (Chat.peer.equals(from)) {
										Chat.instance.showIncomingChat(chatMessage);
									} else {
										PutChatNotifications("chat", from, chatMessage);
										Chat.saveMissedIncomingChat("chat", from, Call.getContactNameFromNumber(from, true), chatMessage, "");
									}
								}
							} else if (callInProgress) {
								PutChatNotifications("chat", from, chatMessage);
								Chat.saveMissedIncomingChat("chat", from, Call.getContactNameFromNumber(from, true), chatMessage, "");
							} else {
								AppHelper.getInstance().log(4, "EVENT, phoneservice OnChatReceived received incoming chat, starting Chat activity");
								Intent intent = new Intent(getApplicationContext(), Chat.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("action", "chat");
								intent.putExtra("tofrom", from);
								intent.putExtra("tofromname", Call.getContactNameFromNumber(from, true));
								intent.putExtra("message", chatMessage);
								getApplication().startActivity(intent);
							}
							if (!callInProgress) {
								AppHelper.getInstance().playChatSound();
							}
						}
					} catch (Throwable ex) {
						AppHelper.getInstance().logException(3, "phoneservice OnChatReceived", ex);
					}
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice status processing inner ("+Integer.toString(step3)+") ", ex);
			}

			try {
				// A remainder that still has commas is replaced by the status name, and an "[ep"
				// tag is cut from the name, so only the name is shown.
				if (currentMessage.indexOf(",")>0) {
					currentMessage = currentStatusName; // show only the status name
				}

				step3=200;
				int rr;
				rr = currentStatusName.indexOf("[ep");
				if (rr>0) {
					step3=201;
					currentStatusName = currentStatusName.substring(0, rr).trim();
					currentMessage = currentStatusName;
				}

				// For EVENT, ERROR, WARNING and STATUS the text before '(' gets a capital first
				// letter ("registered" becomes "Registered") unless it starts with a digit. STATUS
				// text becomes lastStatus, except "Deletable" or anything with "Chat"; the other
				// three become pendingStatus, which OnTimerCycle shows next and holds for
				// statusDelay cycles.
				if (notificationType.equals("EVENT") || notificationType.equals("ERROR") || notificationType.equals("WARNING") || notificationType.equals("STATUS")) {
					step3=202;
					rr = currentMessage.indexOf("(");
					String statusDesc = "";
					if (rr>0) {
						step3=203;
						statusDesc = currentMessage.substring(0, rr).trim();
					} else {
						statusDesc = currentMessage;
					}

					// speakingTicks is cleared by any status text other than Speaking.
					if (statusDesc.equals("Speaking")==false) {
						speakingTicks = 0;
					}

					step3=204;
					if (!Character.isDigit(statusDesc.charAt(0))) {
						step3=205;
						String ss = statusDesc.substring(0, 1).toUpperCase();
						ss += statusDesc.substring(1);
						if (notificationType.equals("STATUS")) {
							step3=206;
							if (ss.equals("Deletable") || ss.indexOf("Chat")>=0) {
							} else {
								lastStatus = ss;
							}
						} else {
							step3=207;
							pendingStatus = ss;
							pendingType = notificationType;
						}
					}
					step3=208;
				}

				// A POPUP goes as a toast to every visible screen among call, tabs and chat; if
				// none is visible it is only logged.
				if (notificationType.equals("POPUP")) {
					boolean shown = false;
					step3=210;
					if (callVisible && Call.instance!=null) {
						Call.instance.showToast(currentMessage);
						shown = true;
					}
					if (tabVisible && TabWidget.instance!=null) {
						TabWidget.instance.showToast(currentMessage);
						shown = true;
					}
					if (chatVisible && Chat.instance!=null) {
						Chat.instance.showToast(currentMessage);
						shown = true;
					}
					step3=211;
					if (shown) {
						AppHelper.getInstance().log(5, "EVENT, popup displayed");
					} else {
						AppHelper.getInstance().log(5, "EVENT, popup NOT displayed");
					}
				}

				step3=213;
				// Upload result texts open an alert on the tab screen: the success text passes
				// false and the two failure texts pass true as the last argument.
				if (currentMessage.equals("FTP Upload Successful")) {
					if (TabWidget.instance!=null) {
						step3=214;
						TabWidget.instance.showAlert(getResources().getString(R.string.menu_send_log),getResources().getString(R.string.send_logs_msg),false);
					}
				}

				if (currentMessage.equals("FTP login failed.") || currentMessage.equals("FTP Log upload failed")) {
					if (TabWidget.instance!=null) {
						step3=215;
						TabWidget.instance.showAlert(getResources().getString(R.string.menu_send_log),getResources().getString(R.string.send_logs_msg_failed),true);
					}
				}
			} catch (Throwable ex) {
				AppHelper.getInstance().logException(2, "phoneservice status processing ("+Integer.toString(step3)+") ", ex);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2, "phoneservice ProcessNotifications", ex);
		}
	}

	/** Puts the saved history behind the calls logged before it was read; a call in both stays once. */
	static void loadHistory(String file) {
		List history = AppHelper.loadList(file);
		callLog.removeAll(history);
		history.addAll(0, callLog);
		callLog = history;
	}

	/**
	 * Reloads defaults and logging, resets the per-start call, status and registration state, and
	 * replaces the stack. With the log setting "true" the level is raised to at least 5 and
	 * loglastusage stamped for the timer's switch-off check; otherwise the level is 1 and the log
	 * file is deleted. SMS polling and the splash download are enabled only in the pro version
	 * when their resource URI is longer than 6 characters.
	 */
	public final void Init()
	{
		try {
			threadId = Thread.currentThread().getId();
			Settings.loadDefaults(MyApplication.getContext());

			String loglev = AppHelper.getInstance().getSetting("log");
			if (loglev.equals("true")==true) {
				int loglevel = 5;
				try {
					loglevel = Integer.parseInt(AppHelper.getInstance().getSetting("loglevel"));
					if (loglevel < 5) loglevel = 5;
				} catch (Throwable ex) {
					loglevel = 5;
				}
				AppHelper.getInstance().setSetting("loglevel",Integer.toString(loglevel));
				AppHelper.logLevel = loglevel;
				AppHelper.getInstance().setSetting("loglastusage",Long.toString(SipSettings.now()));
			} else {
				AppHelper.getInstance().setSetting("loglevel","1");
				AppHelper.logLevel = 1;
				if (AppHelper.fileExists("mizudroidlog.dat")) {
					AppHelper.deleteFile("mizudroidlog.dat");
				}
			}
			AppHelper.serviceStarted = true;
			
			if (SipSettings.proVersion) {
				if (getResources().getString(R.string.sms_uri_recieve)!=null && getResources().getString(R.string.sms_uri_recieve).length()>6) {
					SipSettings.smsEnabled = true;
				}
			}
			if (SipSettings.proVersion) {
				if (getResources().getString(R.string.splash_screen_uri)!=null && getResources().getString(R.string.splash_screen_uri).length()>6) {
					splashEnabled = true;
				}
			}
			
			String usespeaker = AppHelper.getInstance().getSetting("enableaudio");
			// Audio is off only when the setting is exactly "false".
			if (usespeaker.equals("false")) {
				SipSettings.getInstance().audioEnabled = false;
			} else {
				SipSettings.getInstance().audioEnabled = true;
			}
			
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice Init", ex);
		}

		try {
			firstRun = true;
			creditReceived = false;
			notOnHold = true;
			holdUiReset = true;
			callEnded = true;
			statusReset = true;
			incomingRinging = false;
			incomingCall = false;
			incomingAnswered = false;
			callInProgress = false;
			callSpeaking = false;
			historyLoaded = false;
			historyNeedsSave = true;
			// registerState 1 and registeredFlag false let the next registered status run
			// startPresence again.
			registerState = 1;
			pendingStatus = "";
			pendingType = "";
			displayedStatus = "";
			displayedType = "";
			lastStatus = "";
			splashCounter = 0;
			splashPending = true;
			registeredFlag = false;
			codecReported = false;
			delayedInitDone = false;

			sipUsername = AppSettings.sipUsername;
			password = AppSettings.password;

			if (sipStack!=null) {
				try {
					if (sipStack.stack!=null) {
						if (sipStack.stack.hasChanged(AppSettings.serverAddressOrig, AppSettings.sipUsername)) {
							sipStack.stack.unregister();
						}
					}
				} catch (Throwable ex2) {
				}
				// Each step of stopping the old stack has its own empty catch, so a failing step
				// cannot keep the new stack from starting.
				try {
					sipStack.stop(true);
				} catch (Throwable ex2) {
				}
				try {
					sipStack.waitForReady();
				} catch (Throwable ex2) {
				}
				sipStarted = false;
			}
			sipStack = new SipStackWrapper(getApplicationContext(), instance);
			sipStack.start();
			sipStarted = true;
			AppHelper.getInstance();
			AppHelper.onSipStackStarted();
			AppHelper.getInstance().logMessage("EVENT, phoneservice SipStack started",5);
			
			if (sipStack!=null && sipStack.stack!=null) {
				codecId = sipStack.getCodecId();
			}
						
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice SipStack start", ex);
		}
	}
	
	/**
	 * Runs at the first registration after Init, when the configuration (enablepresence) is loaded
	 * and presence may be sent.
	 */
	private void startPresence() {
		try {
			// The saved status goes out at the first registration of each start (the engine sends it once).
			if (SipSettings.presenceLevel>0 && sipStack!=null) sipStack.setPresence(AppHelper.getInstance().getSetting("presencestatus"));
			// The contact list is pushed for presence only once. The "numexistscalled" setting
			// stops later starts from repeating it (the engine keeps the list and subscribes it at
			// each registration).
			if (SipSettings.presenceLevel>0 && !AppHelper.getInstance().getSetting("numexistscalled").equals("true")) {
				AppHelper.getInstance().log(2,"EVENT, starting presence");

				if (sipStack!=null && sipStack.stack!=null) {
					// Numbers lose spaces, dashes and brackets, so "12 (34) 5-6" becomes "123456";
					// they are joined with commas and URL-encoded as a whole, turning commas into
					// %2C, before pushContactList. numExists follows, and the numexistscalled flag
					// is stored only when a stack with an engine was present.
					String merged = "";
					List displayName = AppHelper.getContactNumbers();
					if (displayName!=null && displayName.size()>0) {
						for (int contactIndex=0; contactIndex<displayName.size(); contactIndex++) {
							String remove = (String)displayName.get(contactIndex);
							if (remove!=null && remove.length()>0) {
								// strip spaces, dashes and brackets from the numbers
								remove = remove.replaceAll(" ", "");
								remove = remove.replace("-", "");
								remove = remove.replace("-", "");
								remove = remove.replace("(", "");
								remove = remove.replace(")", "");
								if (merged.length()>0) {
									merged = merged+",";
								}
								merged = merged+remove;
							}
						}
					}
					if (merged!=null && merged.length()>0) {
						merged = URLEncoder.encode(merged);
					}
					boolean suc = sipStack.stack.pushContactList(merged);
					AppHelper.getInstance().log(2,"EVENT, API_PushContactlist called: "+Boolean.toString(suc));
					suc = sipStack.stack.numExists();
					AppHelper.getInstance().log(2,"EVENT, API_NumExists called: "+Boolean.toString(suc));
					AppHelper.getInstance().setSetting("numexistscalled","true");
					if (TabWidget.instance!=null) {
						TabWidget.instance.setSelectedPresence("");
					}
				}
			}
			
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice StartPresence", ex);
		}
	}

	/**
	 * Each element is trimmed and empty ones skipped. When the ",NEOL \r\n" marker occurs more
	 * than once, the string is split on it and each part processed in order; with one marker or
	 * none the whole string goes to processNotifications, which cuts at the first marker itself.
	 */
	public final void receiveNotifications(ArrayList data)
	{
		try {
			for(int i=0; i<data.size(); ++i) {
				String msg = (String)data.get(i);
				if (msg==null) msg = "";
				msg = msg.trim();
				if (msg.length()==0) {
					continue;
				}

				if (msg.indexOf(",NEOL \r\n")!=msg.lastIndexOf(",NEOL \r\n")) {
					String[] cutontimes = msg.split(",NEOL \r\n");
					if (cutontimes!=null) {
						for(int m=0; m<cutontimes.length; ++m) {
							if (cutontimes[m]!=null) {
								processNotifications(cutontimes[m]);
							}
						}
					}
				} else {
					processNotifications(msg);
				}
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(2,"phoneservice on ReceiveNotifications",ex);
		}
	}
	
	/**
	 * Joins items 3 and 4 of the "filters" settings list with ';'; a missing or shorter list, or
	 * any other error, is logged and gives an empty string.
	 */
	public static String GetParameter() {
		String ret="";
		try {
			AppHelper.getInstance();
			List settings = (java.util.List)AppHelper.settings.get("filters");
			if (settings.get(3)!=null && settings.get(4)!=null) {
				ret = (String)settings.get(3) + ";" + (String)settings.get(4);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3, "phoneservice GetParameter", ex);
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Rebuilds the missed-call notification from the whole call log: every entry of type "2" is
	 * counted, and the name, number and date kept are those of the last match in list order, the
	 * oldest because the log is newest first. Nothing is posted when there are none, and a chatSms
	 * of "0" hides the notification instead. Posting first hides the phone notification and sets
	 * callNotified.
	 */
	private void PutCallNotifications() {
		int step3=0;
		try {
			if (callNotifyFailures>20) return;

			if (AppSettings.chatSms.equals("0")) {
				HideCallNotifications();
				return;
			}
			
			step3=1;
			if (notificationIcon==null) {
				notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}

			step3=2;
			missedCallCount = 0;
			String lastNumber = "";
			String lastName = "";
			long lastCallDate = 0;
			for (int ggg=0; ggg<callLog.size(); ggg++) {
				if (((String)((List)callLog.get(ggg)).get(3)).equals("2")) {
					lastName = (String)((List)callLog.get(ggg)).get(0);
					lastNumber = (String)((List)callLog.get(ggg)).get(1);
					lastCallDate = Long.parseLong(((String)((List)callLog.get(ggg)).get(2)).trim());
					missedCallCount++;
				}
			}

			step3=3;
			if (missedCallCount>0) {
				AppHelper.getInstance().log(3, "EVENT, phoneservice PutCallNotifications called");
			} else {
				return;
			}
			step3=4;
			PhoneNotificationsHide();
			callNotified=true;
			
			step3=5;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				
			if (mNM!=null) {
				mNM.cancel(78230426);
			}

			step3=6;
			String statusClear = getString(R.string.notification_missed_call);
			
			Notification notification = null;
			long now = AppHelper.currentTime();

			String title = "";
			String desc = lastNumber;

			step3=7;
			// Two or more missed calls show the count followed by the plural text, with "..." as
			// detail; a single one shows "name - number" when the name differs from the number.
			if (missedCallCount>1) {
				step3=8;
				title = ((Integer)missedCallCount).toString()+" "+getString(R.string.notification_missed_calls_text);
				desc = "...";
				
			} else {
				step3=9;
				title = getString(R.string.notification_missed_call_text);
				if (lastName!=null && lastName.length()>0 && !lastName.equals(lastNumber)) {
					desc = lastName + " - " + desc;
				}
			}
			
			step3=10;
			Intent notificationIntent = new Intent(this, TabWidget.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			notificationIntent.putExtra("tab", "callhistory");

			step3=20;
			// Request code 0 keeps this PendingIntent apart from the phone notification's code 2,
			// which can also target TabWidget; FLAG_UPDATE_CURRENT replaces the extras of an
			// existing matching PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			step3=21;
			// API 16 and up use Builder.build, API 11 to 15 the older getNotification, and earlier
			// versions a RemoteViews layout that also shows the call date.
			if (AppHelper.getApiLevel() >= 16) { 
				AppHelper.getInstance().log(3,"EVENT, phoneservice PutCallNotifications build for apilevel gte 16");

				step3=22;
				Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(title)
					.setContentText(desc)
					.setTicker(statusClear)
					.setSmallIcon(R.drawable.icon_not_missed_call)
					.setLargeIcon(notificationIcon)
					.setContentIntent(contentIntent);
				notification = builder.build();
				step3=23;
			} else {
				if (AppHelper.getApiLevel() >= 11) {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutCallNotifications build for apilevel gte 11");
					step3=24;
					Notification.Builder builder = new Notification.Builder(this)
						.setContentTitle(title)
						.setContentText(desc)
						.setTicker(statusClear)
						.setSmallIcon(R.drawable.icon_not_missed_call)
						.setLargeIcon(notificationIcon)
						.setContentIntent(contentIntent);
					notification = builder.getNotification();
					step3=25;
				} else {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutCallNotifications build for apilevel old");
					step3=26;
					notification = new Notification(R.drawable.icon_not_missed_call, statusClear, now);
					RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.call_notification);
					contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_call);
					contentView.setTextViewText(R.id.text, title);
					contentView.setTextViewText(R.id.contact_info, desc);
					contentView.setTextViewText(R.id.date, AppHelper.formatDate(lastCallDate));
					notification.contentView = contentView;
					step3=27;
					notification.contentIntent = contentIntent;
					step3=28;
				}
			}
				
			// NO_CLEAR keeps the notification from being cleared with the others, AUTO_CANCEL
			// removes it when tapped, and the LED blinks red 300 on and 1500 off.
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xFFFF0000; // red
			notification.ledOnMS = 300;
			notification.ledOffMS = 1500;
		
			step3=29;
			// The same id is cancelled before and posted here, so one missed-call notification
			// replaces the previous one.
			mNM.notify(78230426, notification);
		} catch (Throwable ex) {
			callNotifyFailures++;
			AppHelper.getInstance().logException(3,"phoneservice PutCallNotifications ("+Integer.toString(step3)+")",ex);
		}
	}
	
	/**
	 * callNotified is cleared before the cancel, so it is false even if cancelling throws.
	 */
	public final void HideCallNotifications() {
		try {
			callNotified=false;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			if (mNM!=null) {
				mNM.cancel(78230426);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice HideCallNotifications",ex);
		}
	}
	
	/**
	 * Shows one missed chat or SMS notification that turns into a counter: the first message shows
	 * "name, number" and opens Chat with the message extras; while one is already up, each further
	 * message raises missedChatCount, and the title becomes the count with the new-messages text,
	 * opening ChatInboxList. A chatSms of "0" posts nothing but leaves a shown notification. After
	 * posting, the phone notification is hidden and chatNotified set.
	 */
	public final void PutChatNotifications(String action, String number, String message) {
		int step3=0;
		try {
			if (chatNotifyFailures>20) return;

			if (AppSettings.chatSms.equals("0")) {
				return;
			}
			
			AppHelper.getInstance().log(3, "EVENT, phoneservice PutChatNotifications called");
			
			step3=1;
			if (notificationIcon==null) {
				notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}

			step3=2;
			String time = AppHelper.formatDate(AppHelper.currentTime()); 

			step3=3;
			String name = Call.getContactNameFromNumber(number, true);

			step3=4;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				
			if (mNM!=null) {
				mNM.cancel(23784985);
			}

			step3=5;
			CharSequence contentText = "";
			String statusClear = "";
			step3=6;
			// An empty action counts as chat; an action other than chat or sms leaves the ticker
			// and title text empty.
			if (action==null || action.length()<=0) action = "chat";
			
			if (action.equalsIgnoreCase("chat")) {
				step3=7;
				statusClear = getString(R.string.notification_missed_chat);
				contentText = getString(R.string.notification_missed_chat_text);
			} else if (action.trim().equalsIgnoreCase("sms")) {
				step3=8;
				statusClear = getString(R.string.notification_missed_sms);
				contentText = getString(R.string.notification_missed_sms_text);
			}

			if (chatNotified==true) {
				step3=9;
				missedChatCount++;								
				contentText = ((Integer)missedChatCount).toString()+" "+getString(R.string.notification_missed_new_messages);
			}
		
			Notification notification = null;

			String title = contentText.toString();
			String desc = "";
			if (missedChatCount<=1) {
				desc = name + ", " + number;
			}
			
			step3=10;
			long now = AppHelper.currentTime();
			step3=11;
			Intent notificationIntent = null;
			if (missedChatCount>1) {
				step3=22;
				notificationIntent = new Intent(this, ChatInboxList.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			} else {
				step3=20;
				notificationIntent = new Intent(this, Chat.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				notificationIntent.putExtra("action", action);
				notificationIntent.putExtra("tofrom", number);
				notificationIntent.putExtra("tofromname", Call.getContactNameFromNumber(number, true));
				notificationIntent.putExtra("message", message);
			}

			step3=23;
			// Request code 1 keeps this PendingIntent separate from the call (0) and phone (2)
			// ones.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (AppHelper.getApiLevel() >= 16) { 
				AppHelper.getInstance().log(3,"EVENT, phoneservice PutChatNotifications build for apilevel gte 16");
				step3=24;
				Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(title)
					.setContentText(desc)
					.setTicker(statusClear)
					.setSmallIcon(R.drawable.icon_not_missed_chat)
					.setLargeIcon(notificationIcon)
					.setContentIntent(contentIntent);
				notification = builder.build();
				step3=25;
			} else {
				if (AppHelper.getApiLevel() >= 11) {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutChatNotifications build for apilevel gte 11");
					step3=26;
					Notification.Builder builder = new Notification.Builder(this)
						.setContentTitle(title)
						.setContentText(desc)
						.setTicker(statusClear)
						.setSmallIcon(R.drawable.icon_not_missed_chat)
						.setLargeIcon(notificationIcon)
						.setContentIntent(contentIntent);
					notification = builder.getNotification();
					step3=27;
				} else {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutChatNotifications build for apilevel old");
					step3=28;
					notification = new Notification(R.drawable.icon_not_missed_chat, statusClear, now);
					RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.chat_notification);
					contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_chat);
					contentView.setTextViewText(R.id.text, title);
					contentView.setTextViewText(R.id.contact_info, desc);
					contentView.setTextViewText(R.id.date, time);
					notification.contentView = contentView;
					step3=29;
					notification.contentIntent = contentIntent;
					step3=30;
				}
			}
				
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xFFFF0000; // red
			notification.ledOnMS = 300;
			notification.ledOffMS = 1500;

			step3=31;
			mNM.notify(23784985, notification);
			step3=32;
			PhoneNotificationsHide();

			chatNotified=true;

		} catch (Throwable ex) {
			chatNotifyFailures++;
			AppHelper.getInstance().logException(3,"phoneservice PutChatNotifications ("+Integer.toString(step3)+")",ex);
		}
	}
	/**
	 * Also resets missedChatCount to 1, so the next chat starts a fresh single-message
	 * notification.
	 */
	public final void HideChatNotifications() {
		try {
			chatNotified=false;
			missedChatCount = 1;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			if (mNM!=null) {
				mNM.cancel(23784985);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice HideChatNotifications",ex);
		}
	}
	
	/**
	 * Posts the ongoing phone notification for the given user name. Outside a call it is shown
	 * only when chatSms is neither "0" nor "1", and hidden otherwise; during a call it opens the
	 * call screen, else the phone tab. On old API levels the icon shows the registered or
	 * unregistered state. phoneNotified is set only after a successful post.
	 */
	public final void PutPhoneNotifications(String number) {
		int step3=0;
		try {
			if (phoneNotifyFailures>20) return;

			if (callInProgress==false && (AppSettings.chatSms.equals("0") || AppSettings.chatSms.equals("1"))) {
				step3=1;
				PhoneNotificationsHide();
				return;
			}

			AppHelper.getInstance().log(3, "EVENT, phoneservice PutPhoneNotifications called");
			
			step3=2;
			if (TabWidget.instance!=null) {
				AppHelper.getInstance().refreshState();
			}

			step3=4;
			if (notificationIcon==null) {
				notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}

			step3=5;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			if (mNM!=null) {
				mNM.cancel(6812697);
			}

			step3=6;			
			String statusClear = AppSettings.appName;
			long now = AppHelper.currentTime();

			step3=7;
			CharSequence contentTitle = AppSettings.appName + " " + getResources().getString(R.string.notification_phone1) + " " + number; 
			
			step3=8;
			Intent notificationIntent = null;
			if (callInProgress) {
				step3=9;
				notificationIntent = new Intent(this, Call.class);
			} else {
				step3=10;
				notificationIntent = new Intent(this, TabWidget.class);
			}
			
			step3=11;
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			notificationIntent.putExtra("tab", "phone");

			step3=20;
			PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			step3=21;

			Notification notification = null;
			if (AppHelper.getApiLevel() >= 16) {
				AppHelper.getInstance().log(3,"EVENT, phoneservice PutPhoneNotifications build for apilevel gte 16");
				step3=22;
				Notification.Builder builder = new Notification.Builder(this)
					.setContentTitle(contentTitle)
					.setContentText(getResources().getString(R.string.notification_phone2))
					.setTicker(statusClear)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(notificationIcon)
					.setContentIntent(contentIntent);

				notification = builder.build();
				step3=23;
			} else {
				if (AppHelper.getApiLevel() >= 11) {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutPhoneNotifications build for apilevel gte 11");
					step3=24;
					Notification.Builder builder = new Notification.Builder(this)
						.setContentTitle(contentTitle)
						.setContentText(getResources().getString(R.string.notification_phone2))
						.setTicker(statusClear)
						.setSmallIcon(R.drawable.icon)
						.setLargeIcon(notificationIcon)
						.setContentIntent(contentIntent);

					notification = builder.getNotification();
					step3=25;

				} else {
					AppHelper.getInstance().log(3,"EVENT, phoneservice PutPhoneNotifications build for apilevel old");
					step3=26;
					notification = new Notification(R.drawable.icon, statusClear, now);
					RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.phone_notification);
					if (SipSettings.getInstance().isRegistered()==true) {
						step3=27;
						contentView.setImageViewBitmap(R.id.image, AppHelper.getRegisteredIcon());
					} else {
						step3=28;
						contentView.setImageViewBitmap(R.id.image, AppHelper.getUnregisteredIcon());
					}

					step3=29;
					contentView.setTextViewText(R.id.text1, contentTitle);
					step3=19;
					contentView.setTextViewText(R.id.text2, getResources().getString(R.string.notification_phone2));
					notification.contentView = contentView;
					step3=30;
					notification.contentIntent = contentIntent;
					step3=31;
				}
			}

			// Only NO_CLEAR here, so unlike the missed-call and chat notifications this one stays
			// when tapped.
			notification.flags |= Notification.FLAG_NO_CLEAR; // Do not erase the notification

			step3=32;
			mNM.notify(6812697, notification);
			step3=39;

			phoneNotified = true;

		} catch (Throwable ex) {
			phoneNotifyFailures++;
			AppHelper.getInstance().logException(3,"phoneservice PutPhoneNotifications ("+Integer.toString(step3)+")",ex);
		}
	}
	/**
	 * phoneNotified is cleared first, so the timer posts the notification again once no other
	 * notification or call screen is showing.
	 */
	public final void PhoneNotificationsHide() {
		try {
			phoneNotified = false;
			NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			if (mNM!=null) {
				mNM.cancel(6812697);
			}
		} catch (Throwable ex) {
			AppHelper.getInstance().logException(3,"phoneservice HidePhoneNotifications",ex);
		}
	}
}
