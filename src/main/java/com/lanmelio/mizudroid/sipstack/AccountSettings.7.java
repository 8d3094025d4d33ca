package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.Ringtone;
import java.util.List;

public final class AccountSettings {

SettingsHolder account = null;
boolean initialized = false;
String serverAddress = "";
String username = "";
String defaultNumber = "";
String authName2 = "";
String password = "";

Context context = null;
SipStackWrapper appSettings = null;

public String statusText = "";

SipSettings engine = null;

public String authDomain = "";

public int defaultLine = 1; 

String transferTarget = "";

boolean registered = false;

int audioLevel = 1;

String natMapping = "";

boolean inCall = false;

int activeLine = -1; 

boolean closing = false;
String lastError = "";
String lastStatus = "";

public boolean hangupPending = false;

public ErrorHandler callManager = null;

Ringtone ringtone = null;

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
               target = engine.decodeParam(target);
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
        engine.logApiError(1,"API_Transfer",e);
    }
    return result;  
}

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
        engine.logApiError(1,"API_HTTPReqAsync",e);
    }
    return result;
}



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
        if (engine.cfgUpdateMode>1 && oldratefilever!=engine.cfgFileVersion && oldratefilever>=10 && oldratefilever<=100) {
            engine.saveIntSetting("lastcfgfileversion", engine.cfgFileVersion);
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

        SipSettings.audioErrorCount = engine.getIntSetting("winaudioerrors",SipSettings.audioErrorCount);
        if (SipSettings.audioErrorCount>-10) SipSettings.audioErrorCount--; 
         
        engine.currentPresence = engine.presenceState;  
        if (engine.currentPresence.length()<2) engine.currentPresence="Available"; 

    } catch (final Throwable e) {
        engine.logError(5,"phone.loadsettingsandroid",e);
    }
}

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
        engine.logApiError(1,"API_Reject",e);
    }
    return result;
}

public final boolean sendDtmf(int line, String dm) {
    boolean result=false;
    try { 
        if (engine != null) {
            logEvent(5,"EVENT,apicall API_Dtmf "+SipSettings.intToString(line)+","+dm);
        }
        if (line<=0&&line!=-2) line = defaultLine;
        if (callManager != null) {
            engine.markActivity(false,26);
            dm = engine.decodeParam(dm);
            if (callManager != null) callManager.postCommand(6,line,dm,"");
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.logApiError(1,"API_Dtmf",e);
    }
    return result;
}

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
            engine.logError(5,"phone.API_SetParameters",e2);
            return false;
        }
    }
    
    try {
        if (engine.apiLevel<=20) {
            logEvent(1,"ERROR,api not allowed"); 
            return false;
        }
        engine.lastApiCallTime=SipSettings.now();
        engine.apiUsed=true;

        logEvent(5,"EVENT,apicall API_SetParameters"); 
    
        String params="";
        if (p.indexOf("encrypted__")==0) {
            params = engine.decodeParam(p);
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
                
                value = engine.decodeParam(value);  
                engine.setParameter(key, value);
                engine.storeParameter(key, value, true);
            }
        }
    }catch(final Throwable e) {
        engine.logError(5,"phone.API_SetParameters",e);
    }
    return false;
}

public final boolean requestCapabilities(String authName, String ausername) {
    boolean result=false;
    try { 
        logEvent(5,"EVENT,apicall API_CapabilityRequest"); 
        afterStart();
        
        if (engine.hasError()==true) {
            logEvent(1,engine.errorText+" ("+SipSettings.intToString(engine.errorCode)+")");
            return false;    
        }
        
        logEvent(1,"EVENT,CapabilityRequest");

        authName = engine.decodeParam(authName);
        ausername = engine.decodeParam(ausername);
        
        if (authName.length()>0) setUsername(engine.decodeParam(authName));
        if (ausername.length()>0) this.username = engine.decodeParam(ausername);

        if (serverAddress.length()<2 && SipSettings.fallbackServer.length()<=0) { 
            logEvent(1,"ERROR,no server selected (4)");         
            return false;
        }

        if (this.username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.fallbackUsername.length()<=0) {
            this.username = "unknown";
        }
        
        applyCallParams(""); 
        sendOptions();
        result=true;
    }
    catch(final Throwable e) {
        engine.logApiError(1,"API_CapabilityRequest",e);
    }
    return result;
}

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
        engine.logApiError(1,"API_IsMuted",e);
    }
    return result;
}

public final void expireContactCache() {
    if (SipSettings.contactsChangedTime!= 0 && engine.contactCacheMode > 0) {   
        if (SipSettings.now() - SipSettings.contactsChangedTime > 35000L || SipSettings.now() - SipSettings.contactsChangedTime < 0) {    
            SipSettings.contactsChangedTime = 0;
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
                SipSettings.contactsChangedTime = SipSettings.now();
                return true;
            } 
        }    
    }
    catch(final Throwable e) {
        engine.logApiError(3,"API_SetContact",e); 
    }
    return false;
}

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
        engine.logApiError(1,"API_IsOnHold",e);
        result=-1;
    }
    return result;
}


public final String loadFile(String fname) {
    String result = "";
    try { 
        if (engine == null) {
          return result;
        }

        if (fname.length()<=0) fname = "wpextern.dat";

        // relative names are placed under the file path
        if (engine.filePath.length()>0 && fname.indexOf(engine.filePath)<0 && (engine.rootPrefix.length()<=0||fname.charAt(0)!=engine.rootPrefix.charAt(0))) {
            fname = engine.filePath+fname;
        } 
        
        result = engine.loadFile(fname);       

    }
    catch(final Throwable e) {
        engine.logApiError(1,"API_LoadFile",e);
        result = "";
    }
    return result;
}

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
        if (engine.apiLevel<=20) {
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
           SipSettings.contactsChangedTime = SipSettings.now();
           return true;
       }     
    }
    catch(final Throwable e) {
        engine.logApiError(3,"API_SetContactPhone",e); 
    }
    return false;
}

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
        if (engine.apiLevel<=20) {
            logEvent(1,"ERROR,api not allowed"); 
            return 0;
        }
        engine.lastApiCallTime=SipSettings.now();
        engine.apiUsed=true;
        return 42;   
    }
    return 0;
}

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
        engine.logApiError(1,"API_HoldChange",e);
    }
    return result;
}

public final boolean loadRemoteFile(String remotefname) {
    boolean result=false;
    try { 
        if (engine != null) {
            String remotefnametransformed = remotefname;
            if (remotefnametransformed.length()<=0) remotefnametransformed = "rwpextern.dat";
            
            String targetfname = remotefnametransformed;
            if (engine.filePath.length()>0 && targetfname.indexOf(engine.filePath)<0 && (engine.rootPrefix.length()<=0||targetfname.charAt(0)!=engine.rootPrefix.charAt(0))) {
                targetfname = engine.filePath+targetfname;
            }  
            engine.prepareFile(targetfname);

            new FtpDownloadThread(engine,"",remotefnametransformed,targetfname);
            result=true;
        }
    }
    catch(final Throwable e) {
        engine.logApiError(1,"API_LoadFileRemote",e);
    }
    return result;
}

}
