package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.Ringtone;

public final class AccountSettings {
  SettingsHolder account = null;
  boolean enabled = false;
  public boolean active = false;
  String serverAddress = "";
  String username = "";
  String password = "";
  String defaultNumber = "";
  String authName2 = "";
  String authIdDecoded = "";
  Context context = null;
  SipStackWrapper appSettings = null;
  public SipSettings engine = null;
  int initState = 0;
  public int defaultLine = 1;
  boolean registered = false;
  boolean muted = false;
  int audioLevel = 1;
  String lastMessage = "";
  boolean keepAliveSent = false;
  int activeLine = -1;
  String authUser = "";
  String authUserName = "";
  String authPassword = "";
  String authDomain2 = "";
  String authProxy = "";
  String authContact = "";
  int callIndex = -1;
  int callLine = -2;
  int pendingType = -9;
  String callDestination = "";
  public boolean hasCallback = false;
  public ErrorHandler callManager = null;
  Ringtone ringtone = null;

    public final boolean setVolume(int lineCfg, int v) {
		boolean ret = true;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_SetVolume");

			if (lineCfg < 0)
				lineCfg = lineCfg * -1;

			if (lineCfg > 0) {
				if (lineCfg == 2)
					engine.volumeRing = SipSettings.convertVolume(v);
				else
					engine.volumeOut = SipSettings.convertVolume(v);
			} else
				engine.volumeIn = SipSettings.convertVolume(v);
		} catch (Throwable tre) {
			engine.logError(1, "API_SetVolume", tre);
			ret = false;
		}
		return ret;
	}

	public final boolean setSipHeader(int lineCfg, String v) {
		boolean ret = false;
		try {
			logEvent(5, "EVENT,apicall API_SetSIPHeader " + v);
			afterStart();

			String sipHeader = engine.normalizeInput(v);

			if (engine.isDisabled()) {
				logEvent(1, engine.disabledReason + " (" +  SipSettings.intToStr(engine.disabledCode) + ")");
				return ret;
			}

			if (lineCfg > 0) {
				LineEndpoint endp = callManager.getEndpoint(lineCfg, false);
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
			engine.logError(1, "API_SetSIPHeader", tre);
		}
		return ret;
	}

	public final boolean setAudioDevice(int type, String name, int loopback) {
		boolean ret = false;
		try {
			if (engine != null) {
				logEvent(5, "EVENT,apicall API_SetAudioDevice " +  SipSettings.intToStr(type) + ": " + name);
			}
			if (name.length() > 0 && type <= 2) {
				if (loopback < 0)
					loopback = loopback * -1;

				if (type < 0)
					type = type * -1;

				logEvent(3, "EVENT, set audio device for " + SipSettings.intToStr(type) + " with " + SipSettings.intToStr(loopback) + " as " + name);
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
							engine.saveStringSetting("audiodevicein", name);
							break;
						case 1: //audio out
							engine.audioDeviceOut = name;
							engine.saveStringSetting("audiodeviceout", name);
							break;
						case 2: //audio ringing
							engine.audioDeviceRing = name;
							engine.saveStringSetting("audiodevicering", name);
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
			engine.logError(1, "API_SetAudioDevice", tre);
		}
		return ret;
	}

	public final boolean hold(final int lineCfg, final boolean value) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Hold " +  SipSettings.intToStr(lineCfg) + " hold: " + (value ? "true" : "false"));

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
			engine.logError(1, "API_Hold", tre);
		}
		return ret;
	}

	public final boolean setParameter(String paramname, String paramval) {
		boolean ret = false;

		try {
			try {
				if (engine == null) {
					engine = new SipSettings(context, appSettings);
					engine.attach(this);
					logEvent(4, "EVENT,common initialized1");
				}
			} catch (Throwable e) {
				SipSettings.printError("err7478", e);
			}

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return ret;
			} else {
				engine.lastApiTime = SipSettings.now();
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
				return true;
			}
		} catch (Throwable tre) {
			if (engine != null)
				engine.logError(1, "API_SetParameter", tre);
			else
				SipSettings.printError("ERROR: err53434", tre);
		}
		return ret;
	}
	
	public final boolean register(String username, String password, String domain, String proxy, String contact) {
		boolean ret = false;
		logEvent(5, "EVENT,apicall API_Register3 " + username + "," + password + "," + proxy);
		if (engine != null) {
			if (engine.licenseLevel <= 20)
				logEvent(1, "ERROR,api not allowed");
			else {
				engine.apiUsed = true;
				engine.registrationDone = false;
				engine.lastRequestTime = SipSettings.now();
				engine.lastApiTime = SipSettings.now();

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

	public final String getLineStatusText(int lineCfg) {
		String retstr = "";
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_GetLineStatusText");

                int line = lineCfg;
                if (lineCfg <= 0)
                    line = defaultLine;

                LineEndpoint endp = callManager.getEndpoint(line, false);
                if (endp == null) {
                    logEvent(2, "WARNING,No such line");
                    return "";
                }

            retstr = engine.statusText(endp.status);
		} catch (Throwable tre) {
			engine.logError(1, "API_GetLineStatusText", tre);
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
			} else if (engine.isDisabled()) {
				logEvent(1, engine.disabledReason);
				retstr = engine.disabledReason;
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
					if (detil > 0)
						callManager.getEndpoint(line, true);
					else
						callManager.getEndpoint(line, false);

					retstr = "Unknown";
				}
			}
		} catch (Throwable tre) {
			engine.logError(1, "API_GetStatus " +  SipSettings.intToStr(zone), tre);
			retstr = "Unknown";
		}
		return retstr;
	}

	final void setUsername(String username) {
		this.username = username;
	}

	public final boolean call(int lineCfg, String phone) {
		boolean ret = false;
		if (engine != null)
			logEvent(5, "EVENT,apicall API_Call " +  SipSettings.intToStr(lineCfg) + "," + phone);

		if (engine != null) {
			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
			} else {
				engine.apiUsed = true;

				engine.markActivity(false, 21);
                engine.callStartTime = SipSettings.now();
				engine.lastRequestTime = SipSettings.now();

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
	
	public final boolean checkDidChange(String callerid, String type) {

		try {
            String key = "didchange" + callerid;
			String mydefaultdidrecord = engine.getSetting(key);

            if (mydefaultdidrecord.equals(type)) { //check if the got type is same as the recorded one
                SipSettings.didChangeState = 2;
            }

            engine.apiUsed = true;
            engine.lastApiTime = SipSettings.now();
		} catch (Throwable tre) {
		}
		return true;
	}

	final String getPassword() {
		return this.password;
	}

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
			engine.logError(4, "API_VideoAccept", tre);
		}
	}


	final void setPassword(String password) {
		this.password = password;
	}

	public final boolean hangup(int lineCfg, String rejectMsg) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Hangup " +  SipSettings.intToStr(lineCfg));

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
			engine.logError(1, "API_Hangup", tre);
		}
		return ret;
	}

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
			engine.logError(1, "API_SaveFile", tre);
		}
		return ret;
	}

	final String getAuthName2() {
		return this.authName2;
	}

	final void setAuthName2(String authName2) {
		this.authName2 = authName2;
	}

	public final boolean stopVideo(int type) {
        if (engine != null) {
            logEvent(5, "EVENT,apicall API_StopVideo " + SipSettings.intToStr(type));
        }
		engine.apiUsed = true;
        
        engine.lastRequestTime = SipSettings.now();
        pendingType = type;
        
        return true;
	}
	
	public final boolean forward(int lineCfg, String phone) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Forward " +  SipSettings.intToStr(lineCfg) + "," + phone);

			int line = lineCfg;
			if (lineCfg <= 0 && lineCfg != -2)
				line = defaultLine;

			if (callManager != null) {
				engine.normalizeInput(phone);

				if (!callManager.hasActiveCall())
					logEvent(1, "WARNING,No call in progress");
				else {
					if (callManager != null)
						callManager.sendCommand(20, line, "", "");

					engine.actionChanged = true;
					if (engine.actionCode <= 0)
						engine.actionCode = 356;
					logEvent(1, "EVENT,Forward initiated");

					ret = true;
				}
			}
		} catch (Throwable tre) {
			engine.logError(1, "API_Forward", tre);
		}
		return ret;
	}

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
				if (fileid > 0) {
					ret = true;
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
			engine.logError(1, "API_SaveFileRemote", tre);
		}
		return ret;
	}

	final String getAuthIdDecoded() {
		return this.authIdDecoded;
	}

	public final String getIncomingDisplay(int lineCfg) {
		String retstr = "";
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_GetIncomingDisplay " +  SipSettings.intToStr(lineCfg));

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return retstr;
			} else if (engine.isDisabled()) {
				logEvent(1, engine.disabledReason + " (" +  SipSettings.intToStr(engine.disabledCode) + ")");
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
					LineEndpoint endp = callManager.getIncomingEndpoint(line);
					if (endp == null) {
						logEvent(4, "WARNING,Cannot find incoming call endpoint  on getincomingdipslay");
						return retstr;
					}
					return endp.getDisplay();
				}

			}
		} catch (Throwable tre) {
			engine.logError(2, "API_GetIncomingDisplay", tre);
			return retstr;
		}
	}
	
	public final String httpRequest(String httpurl, String poststring) {
		String retstring = "";
		try {
			if (engine != null)
				retstring = engine.sendHttpRequest(httpurl, poststring);
		} catch (Throwable tre) {
			engine.logError(1, "API_HTTPReq", tre);
		}
		return retstring;
	}

	final void setAuthIdDecoded(String authIdDecoded) {
		this.authIdDecoded = authIdDecoded;
	}

	public final boolean logApiMessage (int typ, String message) {
		logEvent(typ, message);
        engine.apiUsed = true;
        engine.lastApiTime = SipSettings.now();
		return true;
	}
	
	public final String echoTest(String text) {
			
			try {
			if (engine == null) {
				engine = new SipSettings(context, appSettings);
				engine.attach(this);
				logEvent(4, "EVENT,common initialized1");
			}
		} catch (Throwable e) {
			SipSettings.printError("err7478:", e);
		}
			
		if (engine.licenseLevel <= 20) {
			logEvent(1, "ERROR,api not allowed");
			return "ECHOANSWER: ERROR: the API is not enabled in the Basic lice. You need at least the Standard.";
		} else {
			logEvent(5, "EVENT,apicall API_Test echo " + text);
			engine.lastApiTime = SipSettings.now();
			engine.apiUsed = true;
			return "ECHOANSWER: " + text;
		}

	}

	final void saveSettings() {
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
			engine.saveStringSetting("lastrtppublicip", engine.lastRtpPublicIp);
			engine.saveSetting("lastrtppublicport", engine.lastRtpPublicPort);
			engine.saveStringSetting("lastrtppublicip2", engine.lastRtpPublicIp2);
			engine.saveSetting("lastrtppublicport2", engine.lastRtpPublicPort2);
			engine.saveBoolSetting("sendvideoonrec", engine.sendVideo);
			engine.saveSetting("subsdnsalookupdisable", engine.subsDnsALookupDisable);
			engine.saveSetting("pastmaxcallcount", engine.pastMaxCallCount);
			engine.saveStringSetting("presenceuserlist", engine.presenceUserList);
			engine.saveStringSetting("excontactlist", engine.exContactList);
			engine.saveStringSetting("blockedpresenceuserlist", engine.blockedPresenceUserList);
			engine.saveStringSetting("lastnotifylist", engine.lastNotifyList);
			engine.saveStringSetting("presencestate", engine.presenceState);
			engine.saveSetting("serverload", engine.serverLoad);
			engine.saveSetting("lastcfgfileversion", engine.lastCfgFileVersion);
			if (!engine.audioErrorsCounted && ((SipSettings.audioErrors > 50) || (SipSettings.audioDeviceErrors > 10))) {
				engine.audioErrorsCounted = true;
				if (SipSettings.winAudioErrors < 100)
					SipSettings.winAudioErrors += 15;
				engine.saveSetting("winaudioerrors", SipSettings.winAudioErrors);
			}
		} catch (Throwable tre) {
			engine.reportError(5, "phone.savesettingsB", tre);
		}
	}

	public final boolean accept(int lineCfg) {
		boolean ret = false;
		try {
			if (engine != null)
				logEvent(5, "EVENT,apicall API_Accept " +  SipSettings.intToStr(lineCfg));

			if (engine.licenseLevel <= 20) {
				logEvent(1, "ERROR,api not allowed");
				return ret;
			} else if (engine.isDisabled()) {
				logEvent(1, engine.disabledReason);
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
				if (SipSettings.videoSupported && SipSettings.videoAutoAccept) {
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
						engine.logError(4, "API_AcceptCheckVideo", tre);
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
			engine.logError(1, "API_Accept", tre);
		}
		return ret;
	}
	
}
