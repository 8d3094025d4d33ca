package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.Ringtone;
import android.os.Vibrator;
import java.util.List;

// Exposes account, contact, presence and call control to the app, along with startup and teardown.
public final class SipApi
{
	SettingsHolder account = null;
	public boolean active = false;
	String serverAddress = "", username = "";
	Context context = null;
	SipStackWrapper appSettings = null;
	public String lastStatus = "";
	public String callId="";
	public int proxyPort=0;
	public String lastDtmf="";
	public String authRealm="", authRealm2="";
	public int proxyPort2=0;
	public String privateId="", publicId="", authName="", password="", proxy="", authId="";
	public long startTime=0;
	public int  retryCount = 0;
	public SipSettings engine = null;
	public int defaultLine = 1;
	String lastCallerId = "";
	boolean registered = false, hold = false, muted=false, hasRoute=false;
	int audioLevel = 1;
	String selectedCallerId = "";
	public ErrorHandler callManager = null;
	WpApiServer worker = null;
	PhoneThread apiThread = null;
	boolean ringing2 = false;
	Ringtone ringtone = null;
	Vibrator vibrator = null;
	int alertCount = 0;
	int afterStartStage = 0;

	
	
	public final boolean setContactSip(String name, String sip) {
		try {
			ContactEntry ce = engine.findContact(name);
			if (ce != null) {
				ce.sip = sip;
				// The timestamp marks the contact list as changed; an unknown name returns false
				// and changes nothing.
				SipSettings.contactsChangedAt = SipSettings.now();
				return true;
			}
		} catch (Throwable t) { engine.logError(3, "API_SetContactSIP", t); }

		return false;
	}

	
	public final String loadFileRemote(String file) {
		String ret = "";
		try {
			if (engine == null) return ret;
			if (file.length() <= 0) return ret;
			String url = engine.remoteFileUrl;
			if ((url.length() <= 0) && (engine.serverType >= 2)) url = engine.decodeValue("encrypted__3__GgQOQgMeXgROB0VUX0sUXgEdGQocWl4cXE4AGE1ZQwAUEl0=");
			
			if (url.length() <= 0) return ret;
			
			return engine.httpGet(engine.remoteFileUrl+file);
		} catch (Throwable t) { engine.logError(1, "API_LoadFileRemoteSync", t); }

		return ret;
	}


	
	public final boolean httpKeepAlive() {
		boolean ret = true;

		try {
            logEvent(5, "EVENT,apicall API_HTTPKeepAlive");
			// Only records that the API is in use and when it was last called.
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();

			return true;

		} catch (Throwable t) {
		}
		
		
		return ret;
	}
	
	

	
	
	
	public final boolean checkVoicemail(int idx) {
		boolean ret = false; 
		try { 
			if (engine!=null) logEvent(5, "EVENT,apicall API_CheckVoicemail "+SipSettings.intToStr(idx));
			// Only version level 30 and above may check voicemail.
			if (engine.versionLevel<30) { logEvent(1, "ERROR,Not allowed in this version"); return ret; }

			// Zero and other negative indexes fall back to the default line, except -2, which is
			// passed through unchanged.
			if (idx<=0 && idx!=-2) idx = defaultLine;
			if (callManager!=null) callManager.sendCommand(21,  idx, "", "");
			logEvent(2, "EVENT,Check Voicemail"); 
			ret = true;		
		} catch (Throwable t) { engine.logError(1, "API_CheckVoicemail", t); }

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
		} catch (Throwable t) { engine.logError(3, "API_SetContactName", t); }

		return false;
	}
	

		
	
	
	public final String getStatusMessage(int type) {
		if (engine==null) return "ERROR: not initialised";
		switch (type) {
			case 0: return engine.statusBrief;
			case 1: return engine.statusNormal;
			case 2: return engine.statusDetailed;
			// Unknown types fall back to the normal status text.
			default: return engine.statusNormal;
		}
	}
	
	
	
	public final String httpGet(String url) {
		String ret = "";

		try {
			if (engine!=null) ret = engine.httpGet(url);
		} catch (Throwable t) { engine.logError(1, "API_HTTPGet", t); }
		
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

            logEvent(5, "EVENT,apicall API_CanShowLicKeyUserInputx ret " + (ret?"true":"false") + " " + SipSettings.intToStr(SipSettings.licenseState));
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
		} catch (Throwable t) { engine.logError(3, "API_SetContactSpeedDial", t); }

		return false;
	}
		



	public final int getLicenseLimit() {
		// 16 is returned only if the lookup throws; level 20 and below is fixed at 12.
		int ret = 16;

		try {
			logEvent(5, "EVENT,apicall API_HasLicenseLimit");
			if (engine.versionLevel<=20) {
				ret = 12;
			} else {

				engine.apiUsed = true;
				engine.lastApiCallTime = SipSettings.now();

				ret = engine.licenseLimit;
			}
		} catch (Throwable t) { }

		return ret;
	}

	
	
	public final int getVolume(int type) {
		int ret = -1;
		
		try {
			if (engine!=null) logEvent(5, "EVENT,apicall API_GetVolume");
			
			// A negative type is treated as its absolute value. 0 selects the microphone, 2 the
			// ring volume, and any other value the speaker; for example -2 reads the ring volume.
			if (type<0) type*=-1;
			if (type<=0) ret = SipSettings.toVolumeLevel(engine.micVolume);
			else if (type==2) ret = SipSettings.toVolumeLevel(engine.ringVolume);
    		else ret = SipSettings.toVolumeLevel(engine.speakerVolume);
		} catch (Throwable t) { engine.logError(1, "API_GetVolume", t); }

		return ret;
	}
	
	
	
	public final boolean httpPost(String url) {
		boolean ret = false;

		try {
			if (engine!=null) ret = engine.httpPost(url);
		} catch (Throwable t) { engine.logError(1, "API_HTTPPost", t); }
		
		return ret;
	}
	
	
	
	
	public final boolean hasChanged(String proxy, String authName) {
		boolean ret = false;
		// An empty argument never counts as a change; only a non-empty value that differs does.
		if (proxy.length()>0 && !proxy.equals(serverAddress))
			ret = true;
		if (authName.length()>0 && !authName.equals(username))
			ret = true;

		return ret;
	}
	
	
	
	
	public final int getNetworkState() {
		if (engine==null) return 0;
			
	    // Returns 3 for Wi-Fi with a network handle, 2 for mobile while connecting or with both
	    // links up, 1 for a single link, and 0 for none or no engine.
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


	
	
	public final boolean sendSip(String key) {
		boolean ret = false;
		
		try {
			logEvent(5, "EVENT,apicall API_SendSIP");

			afterStart();

			engine.apiUsed = true;
			String msg = engine.prepareSipMessage(key);

			if (engine.hasLicenseError())
			{
				logEvent(1, engine.licenseErrorText);
			} else if (engine.keyRequired && (engine.licenseKey.length()<2))
			{
				logEvent(1, "ERROR, enter your key first");
			} else {
				logEvent(1, "EVENT,Set custom sip message");
				// The message is only stored here for the engine to use; nothing is sent by this
				// call.
				engine.customSipMessage = msg;
				
				ret = true;
			}
			
		} catch (Throwable t) { engine.logError(1, "API_SendSIP", t); }
		return ret;
	}
	
	
	
	
	public final void stopApi(int callId) {
		// The ring flag is cleared before the ring state is reset.
		ringing2 = false;
		setRingState(0, callId);
	}
	
	
	
	
	public final boolean isInitialised() {

		if (engine==null) return true;
		
		return engine.isReady(); 
	}
	
	
	
	
	public final boolean serverInit(String appName) {
		if (engine!=null) logEvent(5, "EVENT,apicall API_ServerInit "+appName);
		lastCallerId = appName;
		
		engine.apiUsed = true;
		
		return true;		
	}
	
	
	
	public final String getLastSipMessage(String Index) {
		String ret = "";

		logEvent(5, "EVENT,apicall API_GetLastRecSIPMessage "+Index);
		
		for (CallContext cci : (List<CallContext>) callManager.calls) {
			if (cci==null) continue;
			// Matches by the same reference, equal text, or a numeric line number. A non-numeric
			// index parses to -941, so in practice it matches only by id.
			boolean sameId = cci.lineId==Index || (Index!=null && Index.equals(cci.lineId));
			if (!((sameId || cci.lineNumber==SipSettings.parseInt(Index,-941)))) continue;
			
			// Returns the first matching line that has received text; matching lines with empty
			// text are skipped.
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
	 * Teardown runs in a fixed order: flag the engine as stopping, stop calls and the worker,
	 * release media and proxy settings, optionally unregister and wait, then dispose the engine.
	 * The engine field is nulled last because every earlier step reads it.
	 */
	public final void destroy(int type) {
		// Records how far teardown got, so the final catch logs the stage where it failed.
		int stage = 1;
		try {
			// guards against running the teardown twice
			if (afterStartStage>=9) return;
			// Set to 9 before any work, so a second call, even one made during teardown, returns
			// at once.
			if (afterStartStage<9) afterStartStage = 9;
			
			stage = 2;
			if (engine!=null) {
				engine.stopping = true;
				
				try {
					logEvent(3, "EVENT,Applet stop "+SipSettings.intToStr(type)); 
					engine.setRequestState(false, 84555);
					SipSettings.cleanupStatic();
					engine.setListening(false);

					engine.setRunningFlags(false, false);
					engine.closeConnections(false, "stackdestroy0"); 
					
					if (engine.countDownOnStop) engine.instanceCount--;
					else engine.instanceCount++;

				} catch (Throwable t0) {
					if (engine!=null) engine.logError(2, "phone.destroy0", t0);
				}
			}

			stage = 3;
            try {
				if (callManager!=null) callManager.sendCommand(4, -2, "", "");
                if (callManager!=null) {
					stage = 4;
                    // Cleared before command 16, so the wait loop below polls until the call
                    // manager sets it again.
                    callManager.finished = false;
                    callManager.sendCommand(16, -2, "", "");
                }
            } catch (Throwable t11){ engine.logError(2, "phone.destroy001", t11); }
                
			try {
                
                alertCount = 0;

                if (worker!=null) {
                    worker.requestStop();
                    worker = null;
                }
                
            } catch (Throwable t11){ if (engine!=null) engine.logError(2, "phone.destroy433", t11); }
            
            setRingState(0, 17);
                
			try {
				
				stage = 4;
				// Each property reset is wrapped on its own, so a failure in one still lets the
				// others run and the mode is cleared.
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

			} catch (Throwable t11){ engine.logError(2, "phone.destroy", t11); }
			
			stage = 8;
			if (callManager!=null) callManager.stopAll();
			stage = 9;
			expireContactCache();
			if (engine!=null) engine.saveState();
			
			// Types below 2 unregister and wait for the server; 2 and above skip both. Only type 0
			// or below also waits for the call manager to finish.
			if (type<2) { stage = 10; unregister(); }
			stage = 11;
			if (type<2) { stage = 12;
				
				try {
					SipSettings.sleep(1);
					if (engine.hasRegistrar || engine.hasServerLogin) SipSettings.sleep(20);
					
					if (type<=0 && engine.stopWaitMillis>0 && engine.waitOnStop && engine.hasServerLogin && !callManager.finished) {
						SipSettings.sleep(20);
						// Polls in 20 ms steps up to stopWaitMillis; for example 1000 ms gives 50
						// polls after the initial 20 ms sleep. It stops early once the call
						// manager reports finished or has gone.
						for (int k = 0;k<engine.stopWaitMillis/20;k++) {
							SipSettings.sleep(20);
							if (callManager==null) break;
                            if (callManager.finished) break;
						}
					}
				
					if (engine.hasRegistrar || engine.hasServerLogin) SipSettings.sleep(20);
				} catch (Throwable t) { if (engine!=null) engine.logError(2, "API_StopInner2", t); }
			}
	            
		
			try {
                if (callManager!=null) { stage = 13;
                    callManager.shutdown();
                    expireContactCache();
                    if (engine!=null) engine.saveState();
                }
			} catch (Throwable t) { if (engine!=null) engine.logError(2, "API_StopInner2", t); }
	
            cleanCredentials();

			// Nulled after shutdown so later calls on this object see no call manager.
			callManager = null;
            
			stage = 14;
			if (afterStartStage<10) afterStartStage = 10;
            
			try {
				if (engine!=null && engine.mediaHandler!=null) {
                    engine.mediaHandler.close();
					engine.mediaHandler = null;
				}
			} catch (Throwable t11) { }
			
			// Waits a third of the exit delay, e.g. 900 ms gives 300 ms, and only when a registrar
			// or server login was used.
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
			try { if (engine!=null) engine.logError(2, "DoStop ("+SipSettings.intToStr(stage)+")", e); } catch (Throwable t) {}
		}
	}
	

	
	
	public final boolean isConnected() {
		if (engine!=null) return engine.isConnected(); 
		return false;
	}
	
	
	
	
	public final String getLocalAddress() {
		return buildVadReport(true);
	}
	
	


	public final boolean pushContactList(String msg) {
		boolean ret = false;

		try {

			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 
			
			if (engine.exContactList.length()>0) {
				// The list holds comma-wrapped entries, and new ones are prefixed. Starting empty,
				// adding "bob" then "al" gives ",al,,bob,". The check for ",bob," avoids
				// partial-name hits.
				if (engine.exContactList.indexOf(","+msg+",")>=0) return true;
			}
			
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			engine.exContactList  = ","+msg+","+engine.exContactList;

			if (callManager!=null && engine.presenceUserList.length()>0 && engine.canSendPresence()) {
				callManager.sendCommand(27,  -1, "", "");
			}
			
			//saving
			if (engine.exContactList.length()>0 && engine.exContactList.indexOf(",")>0) { engine.saveSetting("excontactlist",  engine.exContactList);
			}		

		} catch (Throwable t) {	engine.logError(1, "API_PushContactlist", t);	}

		return ret;
	}	
	

	
	
	
	public final int getRegistrationStatus() {
		if (engine!=null) { 
			// Returns 2 when connected, 1 while connecting, and 0 otherwise or with no engine.
			if (engine.isConnected()) return 2;
			else if (engine.isConnecting()) return 1;
			else return 0;
		}
		
		return 0;
	}
	
	
	
	
	
	public final boolean setFilterList(String filter) {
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

	
	
	
	public final boolean addFilter(String filter) {
		boolean ret = false;

		if (engine==null) return ret;

		// Both sides are wrapped in commas so only whole entries match. With list "a,bc", filter
		// "b" is not found and the list becomes "a,bc,b".
		if (("," + engine.filterList + ",").indexOf("," + filter + ",")<0) {
			// A separator is added only when the list is non-empty and does not already end with a
			// comma.
			if ((engine.filterList.length()>0) && (engine.filterList.charAt(engine.filterList.length()-1)!=',')) engine.filterList+=",";
			engine.filterList+=filter;
		}
			
		ret = true;
		return ret;
	}
	
	
	
	
	public final int getCurrentCallCount() {
		int ret = 0;
		
		try {
			if (callManager!=null) ret = callManager.getConnectedCallCount();
		} catch (Throwable t) { SipSettings.logException("ERROR: API_GetCurrentConnectedCallCount", t); }
		
		return ret;
	}
	
	
	
	public final boolean setPresenceStatus(String msg) {
		boolean ret = false;
		
		try {
			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 

			if (msg==null || msg.length()<=0) return ret;
			
			engine.presenceStatus = msg;
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			// The status is always stored, but presence is resent only when it differs from the
			// last one sent.
			if (!msg.equals(engine.lastPresenceStatus)) {
			  engine.lastPresenceStatus = msg;
			  
			  if (callManager!=null && engine.presenceUserList.length()>0 && engine.canSendPresence()) {
					callManager.sendCommand(30,  -1, msg, "");
			  }
			}
		} catch (Throwable t) {	engine.logError(1, "API_SetPresenceStatus", t);	}
			
		return ret;
	}
	
	
	
	
	
	public final boolean isNotActivated() {
		boolean ret = true;
		
		if (engine!=null) {
            
            // An activation error or a logged-in engine means activated; without an engine this
            // stays true.
            if (engine.activationError.length()>0) { ret = false;
            } else if (!SipSettings.skipLoginCheck && engine.isLoggedIn()) ret = false;
            
        }

		return ret;
	}
	
	
	

	public final boolean presenceSubscribe(String msg) {
		boolean ret = false;

		try {

			if (engine==null) return ret;
			
			if (SipSettings.presenceLevel<=0) return false; 
			
			engine.apiUsed = true;
			engine.lastApiCallTime = SipSettings.now();
			
			if (engine.presenceUserList.length()>0) {
				// An existing entry is cut out before the new one is prefixed, so a repeated name
				// moves to the front instead of appearing twice.
				if (engine.presenceUserList.indexOf(","+msg+",")>=0) engine.presenceUserList = engine.replaceString(engine.presenceUserList, ","+msg+",", ",");
			}
			engine.presenceUserList  = ","+msg+","+engine.presenceUserList;

			if (callManager!=null && engine.presenceUserList.length()>0 && engine.canSendPresence()) {
				callManager.sendCommand(29,  -1, msg, "");
			}
			
			//saving
			if (engine.presenceUserList.length()>0 && engine.presenceUserList.indexOf(",")>0) { engine.saveSetting("presenceuserlist",  engine.presenceUserList);
			}
						
		} catch (Throwable t) {	engine.logError(1, "API_CheckPresence", t);	}

		return ret;
	}	
	
	
	
	
	public final int getStateCode() {
		if (engine!=null) return engine.stateCode;
		return 0;
	}
	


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
						
		} catch (Throwable t) {	engine.logError(1, "API_CheckPresence", t);	}

		return ret;
	}	
	
	

	public final String getContactPhone(String pub) {
		try {
			ContactEntry ce = engine.findContact(pub);
			if (ce != null) {
				return ce.phone;
			}
		} catch (Throwable t) { engine.logError(3, "API_GetContactPhone", t); }

		return "";
	}
	
	
	
	public final boolean register() {
		boolean ret = false;
		logEvent(5, "EVENT,apicall API_Register");
		if (engine!=null) {
			if (engine.versionLevel<=20) {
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
		} catch (Throwable t) { engine.logError(3, "API_GetContactSIP", t); }

		return "";
	}
	
	
	
	
	public final boolean startStack() {
		boolean ret = false;
		try {
			logEvent(5, "EVENT,apicall API_StartStack");
	
			try { 
				// The engine is created lazily. If construction throws, it stays null, the next
				// access throws, and the outer catch returns false.
				if (engine==null) { 
					engine = new SipSettings(context, appSettings); 
					engine.attachApi(this);				
	
					logEvent(4, "EVENT,common initialized1");
				}	
			}catch (Throwable t5) { SipSettings.logException("err7478", t5); }
			
			// This entry point needs a version level above 30, while start2 and register need only
			// above 20.
			if (engine.versionLevel<=30) {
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
		} catch (Throwable t) { engine.logError(3, "API_GetContactName", t); }

		return "";
	}
	
	

	
	
	  
	public final boolean start2() {
		boolean ret = false;
		       
		try
		{
			if (engine==null) { 
				engine = new SipSettings(context, appSettings);
				engine.attachApi(this);
		
				logEvent(4, "EVENT,common initialized1");
			}
		} catch (Throwable t) { SipSettings.logException("err744", t); }

		try {
			logEvent(5, "EVENT,apicall API_Start");
			if (engine.versionLevel<=20) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.apiUsed = true;
				SipSettings.apiStarted = true;
				engine.stopping = false;
				engine.stopped = false;
				engine.lastApiCallTime = SipSettings.now();
				
				// Login state 1 advances to 2 when the API starts; other states are left alone.
				if (engine.loginState==1) engine.loginState = 2;
				
				engine.registerTime = SipSettings.now();
				
				engine.lastPollTime = 0;
				engine.lastApiCallTime = SipSettings.now();
				
				// Only one PhoneThread is started per instance; repeated starts keep the existing
				// one.
				if (apiThread==null) {
					apiThread = new PhoneThread(this);
					apiThread.start();
				}
				
				return true;
			}
			
		} catch (Throwable t) { SipSettings.logException("ERROR: errgfdd4", t);	}
		
		return ret;
	}

	
}
