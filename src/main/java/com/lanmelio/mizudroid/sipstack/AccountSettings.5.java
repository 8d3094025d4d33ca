package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Per-account state and API entry points; most calls log the request, check the license level and
 * convert strings to the modem charset before storing them.
 */
public final class AccountSettings
{
	SettingsHolder settings = null;
	boolean enabled = false;
	String serverAddress = "";
	String username = "";
	String password = "";
	String defaultNumber = "";
	Context context = null;
	SipStackWrapper appSettings = null;

	public String callId = "";
	public String proxy = "";
	public String authRealm = "";
	public int proxyPort2 = 0;
	public String lastMessage = "";
	public String peerInfo = "";
	public String peerName = "";
	public long startTime = 0;
	public String authNonce = "";
	public String accountId = "";
	public int authNc = 0;
	public SipSettings engine = null;
	public String authLabel = "";
	public String authDomain = "";
	public long pollTimestamp = 0;
	public int defaultLine = 1;

	boolean authPending = false;
	boolean debugEnabled = false;
	boolean featureFlag = false;
	int accountIndex = 1;
	String statusText = "";
	String authUser = "";
	String authUserName = "";
	String authPassword = "";
	String authDomain2 = "";
	String authProxy = "";
	String authContact = "";
	int callIndex = -1;
	int callLine = -2;
	int natState = -9;
	int lastNatState = -9;
	String callDestination = "";
	public boolean refreshRequested = false;
	public ErrorHandler callManager = null;
	String lastRealm = "";
	boolean noEpWarned = true;
	boolean soundEnabled = true;
	boolean muted2 = false;
	boolean ringing = false;
	Ringtone ringtone = null;
	RingtoneManager ringtoneManager = null;
	int afterStartStage = 0;
	boolean initDone = false;

	public final String getStatus(boolean extended)
	{
		if (engine!=null)
			return engine.getStatusText(extended);
		else
			return "No initialized / sip stack not started";
	}
	
	
	/**
	 * Levels 0 and 1 are always logged, others only up to engine.logLevel. The " [wpmain]" tag is
	 * left off only for levels below 2 when logLevel is 5 or less.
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
	
	final void setUsername(String username)
	{
		// Null or blank values are ignored and the previous value kept.
		if(username!=null && username.trim().length()>0)
			serverAddress = username; 
	}
	

	public final boolean setLine(int line)
	{
		boolean ret = true;
		try {
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_SetLine "+SipSettings.toText(line));
			// Non-positive lines become 1 here, whereas getLineStatus uses defaultLine.
			if(line<=0)
				line = 1;

			defaultLine = line;
			
			engine.apiActivity = true;
			
			//recalculate all call state
			updateCallState();
		} catch (Throwable t) {
			// Any failure above is logged and reported as false.
			engine.logError(1, "API_SetLine", t);
			ret = false;
		}
		return ret;
	}
	
	public final boolean enableVideo(int action,int index)
	{
		logEvent(5, "EVENT,apicall API_Video " + SipSettings.toText(action));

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
			
		engine.apiActivity = true;

		engine.lastApiTime = SipSettings.now();
			
		// The action is kept in natState and the index in callIndex; no stream is started here.
		callIndex = index;
			
		natState = action;
		return true;
	}

	public final boolean startVoiceRecord(int action,int mixingtype,String filepath)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_VoiceRecord");

			//convert from client charset to modem charset
			filepath = engine.toModemCharset(filepath);
			
			// The record path is replaced only for a positive action or a non-empty path, so
			// action 0 with an empty path keeps the previous one.
			if (action>0 || filepath.length()>0) {
				engine.recordPath = filepath;
			}
			
			muted2=false;

			boolean ok;
			// Action 0 with mixing type above 1 needs an active call, else false is returned at
			// once; if that call is not in progress, recordMode is reset to 0 and the request
			// fails.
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
				// Any other action, including 0 with mixing type 0 or 1, becomes the record mode
				// directly.
				engine.recordMode = action;
				ok = true;
			}
			
			
			if(ok)
				logEvent(4, "EVENT,api_voicerec succeed "+ SipSettings.toText(action));
			else
				logEvent(4, "EVENT,api_voicerec failed");
			
			ret = ok;
		}catch(Throwable t){
			engine.logError(1, "API_VoiceRecord", t);
		}
		
		return ret;
	}


	public final boolean makeCall(int line, String destination, int callIndex)
	{
		logEvent(5, "EVENT,apicall API_CallEx "+ SipSettings.toText(line)+","+destination+","+ SipSettings.toText(callIndex));

		if(engine==null) return false;
		
		if(engine.licenseLevel<=20){
			logEvent(1, "ERROR,api not allowed");
			return false;
		}
		
		// Video calls (callIndex above 0) need license level 40; plain calls need above 20.
		if(callIndex>0 && (engine.licenseLevel<40)){
			logEvent(1, "ERROR,video call not allowed with this license");
			return false;
		}
		
		engine.apiActivity = true;
		
		engine.hangupRequested = false;
		engine.callRequestTime = SipSettings.now();
		engine.lastApiTime = SipSettings.now();

		if(destination.length()<=0)
			destination = defaultNumber;

		destination = engine.toModemCharset(destination); 


		// A non-empty callDestination also wakes the idle wait in runMainLoop.
		this.callIndex = callIndex;
		this.callLine = line;
		callDestination = destination;

		return true;
	}
	
	public final boolean sendChat(int line, String destination, String message)
	{
		boolean ret = false;
		try {
			if(engine!=null)
				logEvent(5,  "EVENT,apicall API_SendChat "+SipSettings.toText(line));

			// Line -2 is passed on unchanged; other non-positive lines map to defaultLine.
			if(line<=0 && line!=-2)
				line = defaultLine;

			engine.apiActivity = true;
			
			engine.registerFeature(false, 27); // chat feature

			destination = engine.toModemCharset(destination);
			message = engine.toModemCharset(message);

			if (callManager != null){
				callManager.sendCommand(1,line, destination, message);
			}

			logEvent(1, "EVENT,Chat");

			ret = true;
		} catch (Throwable t) {
			engine.logError(1, "API_SendChat", t);
		}
		return ret;
	}
	
	public final boolean setMute(int line, boolean on)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_Mute "+ SipSettings.toText(line));
			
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

			// Line -2 is sent as command 13, any other line as command 7, both carrying mute state
			// "1" or "0".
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
				// featureId is set only if none was recorded before.
				if(engine.featureId<=0)
					engine.featureId=359;
			}


			logEvent(1, "EVENT,Mute");

			ret = true;
		}catch(Throwable t){
			engine.logError(1, "API_Mute", t);
		}
		return ret;
	}
	

	
	public final boolean setMuteEx(int line, boolean on, int src)
	{
		boolean ret = false;
		try{
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_Mute Ex "+ SipSettings.toText(line)+" "+ SipSettings.toText(src));
			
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

			// src is sent as the header text where setMute sends an empty string.
			String hdr = SipSettings.toText(src);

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
			engine.logError(1, "API_MuteEx", t);
		}
		return ret;
	}

	public final boolean setCredentialsMd5(String username,String passwordmd5,String realm,String authproxy)
	{
		boolean ret = false;
		
		try{
			logEvent(5, "EVENT,apicall API_SetCredentialsMD5 " + username+",*****,"+realm+","+authproxy);

			if(engine.licenseLevel<=20){
				logEvent(1, "ERROR,api not allowed");
				return false;
			}
			
			engine.credentialsTime = SipSettings.now();
			
			engine.apiActivity = true;
			
			afterStart();
			
			//convert from client charset to modem charset
			username = engine.toModemCharset(username);
			
			try {
				String srv = serverAddress;
				
				logEvent(4, "EVENT,Remove old endpoints");
				// Endpoints are dropped when a stored value differs from the new one:
				// serverAddress against username, username against passwordmd5, lastRealm against
				// authDomain. Empty stored values never trigger removal, and errors here are
				// ignored.
				if(((srv.length()>0 && !srv.equalsIgnoreCase(username)) || (this.username.length()>0 && !this.username.equalsIgnoreCase(passwordmd5)) || (this.lastRealm.length()>0 && !this.lastRealm.equalsIgnoreCase(authDomain) ))) {
					if(callManager!=null){
						callManager.removeEndpoints(false);
					}
				}
			} catch (Throwable t2) { 
			}
			
			// With no callId, nonce, nonce count, proxy and realm state are reset.
			if(callId.length()<=0){
				authNonce = "";
				accountId = "";
				authNc = 0;
				proxy = "";
				authRealm = "";
				proxyPort2 = 0;
			}
			
			// Values are stored as mapped here: username goes to serverAddress, passwordmd5 to
			// username, realm to engine.realm.
			if (username.length()>0){
				setUsername(username); 
			}
			
			if (passwordmd5.length()>0){
				this.username = engine.toModemCharset(passwordmd5);
			}
			
			if (realm.length()>0){
				engine.realm = engine.toModemCharset(realm);
				password = "";
			}
			
			// lastRealm is updated even when realm is empty, which turns off the realm comparison
			// above on the next call.
			lastRealm = realm;
			
			if (authproxy.length()>0){
				engine.authProxy = engine.toModemCharset(authproxy);
			}
			
			ret = true;
		}catch(Throwable t){
			engine.logError(1, "API_SetCredentialsMD5", t);
		}
		return ret;
	}

	public final boolean setCredentials(String username, String password, String displayuser, String authproxy, String authcontact) {

		logEvent(5, "EVENT,apicall API_SetCredentials "+username +",*****,"+authproxy+","+authcontact);

		if(engine==null) return false;

		if(engine.licenseLevel<=20){
			logEvent(1, "ERROR,api not allowed");
			return false;
		}
		
		engine.credentialsTime = SipSettings.now();

		authUser = "";

		// Values are only stored and authPending set; nothing is applied here.
		authUserName = username;
		authPassword = password;
		authDomain2 = displayuser; //display username
		authProxy = authproxy;
		authContact = authcontact;
		authPending = true;

		return true;
	}

	
	public final boolean sendVideoRtp(byte[] data,int length)
	{
		boolean ret = false;
		try{
			if(engine!=null && callManager!=null){
				// The video endpoint is looked up on first use and cached in engine.videoEndpoint.
				if(engine.videoEndpoint==null){
					engine.videoEndpoint = callManager.getVideoEndpoint();
					if(engine.videoEndpoint==null){
						// noEpWarned and soundEnabled each limit their log line to the first
						// occurrence.
						if (noEpWarned) {
							noEpWarned = false;
							logEvent(5, "WARNING,apicall API_SendVideoRTP " + SipSettings.toText(length) + " but no ep");
						}
						return ret;
					}
				}
				
				if (soundEnabled) {
					soundEnabled = false;
					logEvent(5, "EVENT,apicall API_SendVideoRTP "+ SipSettings.toText(length));
				}
				engine.videoEndpoint.sendPacket("127.0.0.1", 55555, data, length);
				ret = true;
			}
		}catch(Throwable t){
			engine.logError(4, "API_SendVideoRTP", t);
		}
		
		return ret;
	}
	

	public final void logSystemInfo() {
		try {
			String s1 = " ";

			logEvent(3, "EVENT,device: " + Build.PRODUCT);

			logEvent(3,
					"EVENT,sysenv OS: " + getSystemPropertyText("os.name") + getSystemPropertyText("os.arch")
							+ getSystemPropertyText("os.version") + getSystemPropertyText("sun.os.patch.level") + "x"
							+ getSystemPropertyText("sun.arch.data.model"));
			logEvent(3,
					"EVENT,sysenv CPU: " + getSystemPropertyText("sun.cpu.endian") + getSystemPropertyText("sun.cpu.isalist"));
			logEvent(3,
					"EVENT,sysenv JVM: " + getSystemPropertyText("java.vendor") + getSystemPropertyText("java.runtime.name")
							+ getSystemPropertyText("java.version"));
			String userName = new String("");
			try {
				// A missing variable appends the text "null"; lookups that throw are skipped,
				// leaving the name partial.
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
					"EVENT,sysenv USR: " + getSystemPropertyText("user.country") + getSystemPropertyText("user.language")
							+ getSystemPropertyText("user.timezone") + getSystemPropertyText("user.name") + s1 + userName
							+ s1 + getSystemPropertyText("user.dir"));
			logEvent(3, "EVENT, sysenv path: " + engine.basePath + ", configfile: " + engine.configFile + ", ext: " + engine.getExtInfo());
			logEvent(3, "EVENT,sysenv charsrt: " + Charset.defaultCharset());

			logEvent(3, "EVENT,deviceid: " + engine.getDeviceId());

		} catch (Throwable ignore) {
		}
	}

	public final void runMainLoop()
	{
		int lockState = 0;
		try {
			// afterStartStage here: 3 started, 5 running, 7 or more ends the loop, 8 shutting
			// down, 11 after destroy. A value of 5 or more left from an earlier run is reset so
			// the loop can run again.
			if (afterStartStage >= 5) {
				afterStartStage = 0;
			}
			markProgress(1);
			StartupInit.init();

			try {
				if (engine == null) {
					markProgress(2);
					engine = new SipSettings(context, appSettings);
					engine.releaseLock("wp999");
					engine.setAccount(this);
					markProgress(3);
					logEvent(4, "EVENT,common initialized 999");
				}
			} catch (Throwable t) {
				SipSettings.logStaticError("ERROR: errdsfede", t);
			}

			markProgress(4);
			initDone = true;
			engine.stopFlag = false;
			engine.closeFlag = false;

			try {
				new PhoneInitializer(this, engine).start();
			} catch (Throwable t) {
				engine.logException(5, "phone.OnInitEEx", t);
			}

			markProgress(5);
			engine.initialize();
			engine.startServices();
			markProgress(6);

			try {
				if (afterStartStage < 3) {
					afterStartStage = 3;
				}
				if (engine != null) {
					logEvent(3, "EVENT,Applet start " + engine.version);
				}
				afterStart();
				// The shutdown hook is registered only if afterStart above did not throw.
				Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
			} catch (Throwable ignore) {
			}

			// afterStart runs again here, so it still runs if the block above threw before
			// reaching it.
			afterStart();
			markProgress(7);
			long lastMaintenance = SipSettings.now();
			long lastCheck = SipSettings.now();
			engine.setRunning(true);
			engine.updateState(true, false);
			if (afterStartStage < 5) {
				afterStartStage = 5;
			}
			markProgress(8);
			lockState = 0;
			boolean busy = true;

			while (afterStartStage < 7) {
				try {
					markProgress(9);
					// The lock is taken and the long wait used only when the last timer pass did
					// no work and the engine is idle; otherwise the loop sleeps 100 ms if not
					// busy, 10 ms if busy.
					if (!busy && engine.isIdle()) {
						markProgress(10);
						// lockState is 0 for none, 1 for taken here and 2 for released by this
						// loop, so the lock is taken once per idle stretch.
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
					// The lock is given back once hasActivity reports none.
					if (lockState == 1 && !engine.hasActivity()) {
						lockState = 2;
						engine.releaseLock("wp2");
					}
					markProgress(11);
					busy = onTimer();
					markProgress(12);
				} catch (Throwable t) {
					engine.logError(1, "timerb 1", t);
				}

				try {
					markProgress(13);
					if (!busy) {
						markProgress(14);
						// The check interval is 5 s when there was activity in the last 40 s,
						// otherwise 20 s.
						int interval = 20000;
						if (SipSettings.now() - engine.lastActivityTime < 40000L) {
							interval = 5000;
						}
						// A periodic check runs after 30 intervals (150 s or 600 s), after 3
						// intervals when there is no activity, or after one interval while
						// speaking within 32 s of the last activity.
						if (SipSettings.now() - lastCheck > interval * 30
								|| !engine.hasActivity() && SipSettings.now() - lastCheck > interval * 3
								|| SipSettings.now() - engine.lastActivityTime < 32000L && engine.isSpeaking()
										&& SipSettings.now() - lastCheck > interval) {
							markProgress(15);
							lastCheck = SipSettings.now();
							engine.periodicCheck();
							if (engine.logLevel > 3) {
								markProgress(16);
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
								state = state + SipSettings.toText(engine.getRegisterStatus()) + ", ";
								state = engine.isSpeaking() ? state + " speaking: yes, " : state + " speaking: no, ";
								Runtime runtime = Runtime.getRuntime();
								logEvent(5, "EVENT, " + state + " mem: "
										+ SipSettings.toText(SipSettings.toMegabytes(runtime.totalMemory() - runtime.freeMemory()))
										+ "MB, cpu: " + SipSettings.toText(engine.cpuLoads[engine.cpuLoadIndex]) + "%, avg: "
										+ SipSettings.toText(engine.getAverageCpu()) + "% ");
							}
							// high cpu load during a call: switch off echo cancellation and media enhancements
							if ((engine.aecSetting == 1 || engine.agcSetting == 1 || engine.denoiseSetting == 0
									|| engine.enhanceSetting == 1) && SipSettings.now() - engine.callStartTime > 15000L
									&& SipSettings.now() - engine.callStartTime < 180000L && engine.isSpeaking()
									&& (engine.getAverageCpu() > 84.0F
											|| engine.getRecentCpu() > 77.0F && engine.cpuLoads[engine.cpuLoadIndex] > 87.0F)) {
								// Moderate overload (recent at most 92%, and not recent above 82%
								// with current above 93%) only pauses AEC; anything heavier takes
								// the else branch.
								if (!(engine.getRecentCpu() > 92.0F) && (!(engine.getRecentCpu() > 82.0F)
										|| !(engine.cpuLoads[engine.cpuLoadIndex] > 93.0F))) {
									// Each moderate pass moves the pause end to now plus 240 s and
									// raises aecOffLevel to at least 1.
									if (engine.aecOffUntil == 0L || engine.aecOffUntil < SipSettings.now() + 240000L) {
										logEvent(3, "WARNING, turn off aec temporarily");
										if (engine.aecOffLevel <= 0) {
											engine.aecOffLevel = 1;
										}
										engine.aecOffUntil = SipSettings.now() + 240000L;
									}
								} else {
									markProgress(17);
									// Heavy overload sets level 2 and keeps enhancements off for
									// 3,900,000 ms (65 minutes).
									engine.aecOffLevel = 2;
									if (engine.aecOffUntil == 0L || engine.aecOffUntil < SipSettings.now()) {
										engine.aecDisabledForProcess = true;
										logEvent(4, "WARNING, turn off aec for this process");
										// doaeccalculated is saved, and the longer message shown,
										// only when AEC was enabled and this was not recorded
										// before.
										if (engine.doAecCalculated <= 0 && engine.aecEnabled > 0) {
											engine.doAecCalculated = 1;
											engine.saveSetting("doaeccalculated", engine.doAecCalculated);
											engine.showMessage(1, "high cpu load during call: turn off media enhancements and aec");
										} else {
											engine.showMessage(1, "high cpu load during call: turn off media enhancements");
										}
									}
									// This works in two steps: the first heavy pass clears the
									// enabled flags; a later heavy pass finds them all off and
									// also zeroes the levels and the echo tail.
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
						// Maintenance runs every 1,800,000 ms (30 minutes); setting busy makes the
						// next pass sleep only 10 ms.
						if (SipSettings.now() - lastMaintenance > 1800000L) {
							markProgress(18);
							lastMaintenance = SipSettings.now();
							periodicMaintenance();
							busy = true;
						}
					}

					// Call state is refreshed on request, or when not busy and pollTimestamp is
					// older than 300 s while idle or 8 s while not idle.
					if (refreshRequested || !busy && (SipSettings.now() - pollTimestamp > 300000L && engine.isIdle()
							|| SipSettings.now() - pollTimestamp > 8000L && !engine.isIdle())) {
						markProgress(19);
						refreshRequested = false;
						updateCallState();
						busy = true;
					}
					markProgress(20);
				} catch (Throwable t) {
					engine.logError(1, "timerb 2", t);
				}
			}
		} catch (Throwable t) {
			engine.logError(1, "main end", t);
		}

		try {
			markProgress(21);
			if (SipSettings.activityRef != 0L && engine.pendingNotices > 0) {
				SipSettings.activityRef = 0L;
				engine.setNotice("");
			}
			// Only a lock still held from the idle wait is released here; state 2 was already
			// released.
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

	public final int getLineStatus(int line){
		int ret=-1;
		try {
			if(engine!=null)
				logEvent(5, "EVENT,apicall API_GetLineStatus");

			// Non-positive lines map to defaultLine; -1 is returned for an unknown line or any
			// error.
			if(line<=0)
				line = defaultLine;

			CallContext context = callManager.getLine(line, false);
			if(context==null){
				logEvent(2, "WARNING,No such line");
				return ret;
			}
			ret = (context.status);

		} catch (Throwable t) {
			engine.logError(1, "API_GetLineStatus", t);
		}
		return ret;
	}

	final String getDefaultNumber()
	{
		return defaultNumber; 
	}

	final void setDefaultNumber(String number)
	{
		// Null or blank values are ignored and the previous value kept.
		if(number!=null && number.trim().length()>0)
			defaultNumber = number; 
	}

	public final void setActive(boolean active)
	{
		if(active){
			shutdown(2);
		}else{
			shutdown(0);
		}
		
	}
}
