/*
 * Copies named string settings, read through SipSettings.getStringSetting and readSetting, into
 * typed fields of a SipSettings instance, into static SipSettings fields and into an
 * AccountSettings object, then derives dependent values such as codec levels, tunneling mode and
 * the server address. onInit is the public entry point. It does common setup and reads logging,
 * locale and provisioning keys. It then runs loadSettings, AccountSettings.loadSettings, server
 * and credential resolution, setupTunneling, selectCodecs, the password step and the call-target
 * step, in that order. Later steps read fields written by earlier ones, and most steps sit in
 * their own catch-all block, so a failure leaves later steps running on whatever values were
 * already set.
 */
package com.lanmelio.mizudroid.sipstack;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Keeps no loaded values of its own: every result lands in the AccountSettings object, in the
 * SipSettings object or in SipSettings statics. The statics are shared by every instance, so a
 * second loader or a second onInit run reapplies the keys on top of what the first run left.
 */
public final class ConfigLoader {

	/**
	 * Account and connection state this loader writes: credentials, server and proxy fields, and
	 * the pending register, call and capability flags that onInit and loadSettings compute.
	 */
	AccountSettings stack = null;
	/**
	 * Source and main target of the settings. getStringSetting and readSetting read keys from it,
	 * and most parsed values are written back into its fields; onInit builds a new SipSettings
	 * when this reference is null.
	 */
	SipSettings config = null;

	/**
	 * Only stores the two references. Nothing is read or checked until onInit runs, and onInit may
	 * replace a null cfg with a freshly built SipSettings.
	 */
	public ConfigLoader(AccountSettings stack,SipSettings cfg)
	{
		this.stack=stack;
		this.config=cfg;
	}

	/**
	 * Reads the bulk of the scalar settings in six try blocks. The first five swallow or log their
	 * own failures. The last and largest one covers everything from startsipstack down to
	 * earlymedia, so an exception on any key there skips every key after it, sets config.zb to 3
	 * and logs init 0. Most reads hand the field's current value to getStringSetting or parseInt
	 * as the fallback, so anything set before this call survives a missing key.
	 */
	void loadSettings()
	{
		// The tier follows the engine's licence level, one way: nothing here raises the licence level.
		if(config.uf<SipSettings.licenseLevel) config.uf=SipSettings.licenseLevel;
    	// Boolean.valueOf is true only for the text true in any letter case, so a compact value
    	// such as 1 or yes gives false. config.bk only picks which fallback text is passed in.
    	try {
    		if (config!=null && config.bk) stack.callPending=Boolean.valueOf(config.getStringSetting("compact","true")).booleanValue();
    		else stack.callPending=Boolean.valueOf(config.getStringSetting("compact","false")).booleanValue();
    		// autoCallPending starts as a copy of callPending; onInit later overwrites it from the
    		// call or autocall keys after loadSettings returns.
    		stack.autoCallPending=stack.callPending;
    }catch(Throwable e) {}

    try {
    	// The two display settings are plain int reads with the current field as fallback. Their
    	// failures share one catch with the fast-encrypt reads below, whose log text names only
    	// the display setting.
    	config.displaysipusername=SipSettings.parseInt(config.getStringSetting("displaysipusername",""),config.displaysipusername);
    	config.displaydisplayname=SipSettings.parseInt(config.getStringSetting("displaydisplayname",""),config.displaydisplayname);
        SipSettings.iP=SipSettings.parseInt(config.getStringSetting("fastencrypt",""),SipSettings.iP);
        // The key text is reloaded into SipSettings.iI before config.iK is derived from it by ae,
        // so the derived value reflects a fastencryptkey from this load rather than the previous
        // one.
        SipSettings.iI=config.getStringSetting("fastencryptkey",SipSettings.iI);
        config.iK = SipSettings.ae(SipSettings.iI);
    }catch(Throwable e) {config.log(3,"cannot load displayauthname",e);}
     
    try {
    	// A failure here is swallowed without logging, so a bad debug or allowhttpuserinteraction
    	// value leaves both fields at their earlier values.
    	SipSettings.te=SipSettings.parseInt(config.getStringSetting("debug",""),SipSettings.te);
    	config.allowhttpuserinteraction=SipSettings.parseInt(config.getStringSetting("allowhttpuserinteraction",""),config.allowhttpuserinteraction);
    }catch(Throwable e1) {}

    try {
        // Lowercased and trimmed before parsing, so values with stray spaces or capitals still
        // parse the same way as the clean text.
        config.autoStartMode=SipSettings.parseInt(config.getStringSetting("startsipstack","").toLowerCase().trim(),config.autoStartMode);

        stack.registerPending=Boolean.valueOf(config.getStringSetting("register","true")).booleanValue();
        // An explicit register value decides outright: false or 0 turns registration off, true or
        // 2 turns it on. Any other text, including a missing key, falls through to the credential
        // check below.
        if(config.getStringSetting("register","").equals("false") || config.getStringSetting("register","").equals("0")) stack.registerPending=false;
        else if(config.getStringSetting("register","").equals("true") || config.getStringSetting("register","").equals("2")) stack.registerPending=true;
        else {
     	   // The user name comes from the first non-empty source in order: the stack's current
     	   // name, then username, t47r41 (trimmed) and sipusername. Each key is read with the name
     	   // so far as fallback.
     	   String userName=stack.getUsername();
     	   if(userName.length()<=0) userName=config.getStringSetting("username",userName);
     	   if(userName.length()<=0) userName=config.getStringSetting("t47r41",userName).trim();
     	   if(userName.length()<=0) userName=config.getStringSetting("sipusername",userName);

     	   String authUserName;
     	   // The auth name is the user name when one was found. Otherwise it comes from
     	   // authusername, which falls back to the empty name.
     	   if(userName.length()<=0) authUserName=config.getStringSetting("authusername",userName);
     	   else authUserName=userName;

     	   // The password chain starts from password with config.uR as fallback, then tries
     	   // sippassword, f83bgg63sp and md5, each only while still empty. The middle two are
     	   // trimmed.
     	   String password=config.getStringSetting("password",config.uR);
     	   if(password.length()<=0) password=config.getStringSetting("sippassword",password).trim();
     	   if(password.length()<=0) password=config.getStringSetting("f83bgg63sp",password).trim();
     	   if(password.length()<=0) password=config.getStringSetting("md5",password);

     	   // Registration is on when config.bd is non-empty and the auth name is a real name
     	   // rather than the placeholder USERNAME. It is also on when auth name and password are
     	   // both non-empty and not both placeholders. Example: auth name USERNAME with password
     	   // secret registers, because the password differs from PASSWORD; USERNAME with PASSWORD
     	   // does not.
     	   if(authUserName!=null && config.bd!=null && authUserName.length()>0 && config.bd.length()>0 && !authUserName.equals("USERNAME")) stack.registerPending=true;
     	   else if(authUserName!=null && password!=null && authUserName.length()>0 && password.length()>0 && (!authUserName.equals("USERNAME") || !password.equals("PASSWORD")) ) stack.registerPending=true;
     	   else stack.registerPending=false;
        }
        // Stores the final register decision in config so later code reads one value rather than
        // recomputing it from the stack.
        config.registerEnabled=stack.registerPending;

        // Both flags use Boolean.valueOf with false as the fallback text, so only the text true in
        // some letter case enables them.
        stack.capabilityPending=Boolean.valueOf(config.getStringSetting("capabilityrequest","false")).booleanValue();
        stack.natKeepAliveRequested=Boolean.valueOf(config.getStringSetting("natkeepalive","false")).booleanValue();
  
    }catch(Throwable e2) {}
      
    try {
        // The API address and the three API ports load here. onInit may later reset the ports to a
        // fixed set for the detected platform, and that happens before this method runs, so values
        // set here win.
        config.apiAddress=config.getStringSetting("wpapiconnecttoaddress",config.apiAddress).trim();
        SipSettings.apiTcpPort=SipSettings.parseInt(config.getStringSetting("wpapilistenport","").toLowerCase().trim(),SipSettings.apiTcpPort);
        SipSettings.apiUdpPort=SipSettings.parseInt(config.getStringSetting("wpapiudplistenport","").toLowerCase().trim(),SipSettings.apiUdpPort);
        SipSettings.apiRemotePort=SipSettings.parseInt(config.getStringSetting("wpapiconnectport","").toLowerCase().trim(),SipSettings.apiRemotePort);
        config.techprefix=config.getStringSetting("techprefix",config.techprefix).trim();
        config.blacklist=config.getStringSetting("blacklist",config.blacklist).trim();
        config.sm=config.getStringSetting("mediaenchext",config.sm).trim();
        SipSettings.brandId=SipSettings.parseInt(config.getStringSetting("brandid","").trim(),SipSettings.brandId);
        SipSettings.presenceLevel=SipSettings.parseInt(config.getStringSetting("enablepresence","").trim(),SipSettings.presenceLevel);
        // Three keys feed SipSettings.tO in turn, each with the previous result as fallback. When
        // several are set, licensekey wins over brandname, which wins over brandnamestr.
        SipSettings.tO=config.getStringSetting("brandnamestr",SipSettings.tO).trim();
        SipSettings.tO=config.getStringSetting("brandname",SipSettings.tO).trim();
        SipSettings.tO=config.getStringSetting("licensekey",SipSettings.tO).trim();
        SipSettings.tQ=config.getStringSetting("licenseid",SipSettings.tQ).trim();
        SipSettings.mf=config.getStringSetting("tunnelserveraddress",SipSettings.mf).trim();
        SipSettings.uP=config.getStringSetting("preconfig_serveraddress",SipSettings.uP).trim();
        config.sn=config.getStringSetting("opusext",config.sn).trim();

        // Proxy credentials for the local and remote proxy are trimmed here. onInit may blank the
        // local pair when its counter reset runs.
        config.proxyUsername=config.getStringSetting("proxyusername",config.proxyUsername).trim();
        config.proxyPassword=config.getStringSetting("proxypassword",config.proxyPassword).trim();
        config.remoteproxyusername=config.getStringSetting("remoteproxyusername",config.remoteproxyusername).trim();
        config.remoteproxypassword=config.getStringSetting("remoteproxypassword",config.remoteproxypassword).trim();

        config.sp=config.getStringSetting("accepttext",config.sp).trim();
        config.rejecttext=config.getStringSetting("rejecttext",config.rejecttext).trim();
        // getsocklocalip is lowercased and trimmed like the other numeric keys before parsing into
        // config.B.
        config.B=SipSettings.parseInt(config.getStringSetting("getsocklocalip","").toLowerCase().trim(),config.B);

        // Each Opus payload field keeps its own key, but a positive opusallpayload set just below
        // overwrites all four with one value.
        config.opuspayload=SipSettings.parseInt(config.getStringSetting("opuspayload","").toLowerCase().trim(),config.opuspayload);
        config.opuswbpayload=SipSettings.parseInt(config.getStringSetting("opuswbpayload","").toLowerCase().trim(),config.opuswbpayload);
        config.opusuwbpayload=SipSettings.parseInt(config.getStringSetting("opusuwbpayload","").toLowerCase().trim(),config.opusuwbpayload);

        config.opusswbpayload=SipSettings.parseInt(config.getStringSetting("opusswbpayload","").toLowerCase().trim(),config.opusswbpayload);
        // The fallback is 0, so only a parsed value above zero replaces the four payloads.
        // Example: opusallpayload 111 sets opuspayload, opuswbpayload, opusuwbpayload and
        // opusswbpayload all to 111; a missing key changes nothing.
        int opusAllPayload=SipSettings.parseInt(config.getStringSetting("opusallpayload","").toLowerCase().trim(),0);
        if(opusAllPayload>0) {
       	    config.opuspayload=opusAllPayload;
       	    config.opuswbpayload=opusAllPayload;
       	    config.opusuwbpayload=opusAllPayload;
       	    config.opusswbpayload=opusAllPayload;
        }
        // opuschannels fills config.sr, keeping its current value as fallback.
        config.sr=SipSettings.parseInt(config.getStringSetting("opuschannels","").toLowerCase().trim(),config.sr);
        
        // The user agent lives in a static field, so it applies process-wide rather than to this
        // SipSettings instance only.
        SipSettings.useragent=config.getStringSetting("useragent",SipSettings.useragent).trim(); 
        config.rdeviceid=config.getStringSetting("rdeviceid",config.rdeviceid).trim();
        config.supportlist=config.getStringSetting("supportlist",config.supportlist).trim();
        config.deviceaddress=config.getStringSetting("deviceaddress",config.deviceaddress).trim();

		// transport is read first and itransport second, with the first result as fallback, so
		// itransport takes precedence when both are set.
		config.transport=SipSettings.parseInt(config.getStringSetting("transport","").toLowerCase().trim(),config.transport);
		config.transport=SipSettings.parseInt(config.getStringSetting("itransport","").toLowerCase().trim(),config.transport);
       
		// mediaencryption fills config.rv; config.rw is copied from it only after strictsrtp is
		// read, so rw ends equal to the loaded rv.
		config.rv=SipSettings.parseInt(config.getStringSetting("mediaencryption","").toLowerCase().trim(),config.rv);
       
		config.strictsrtp=SipSettings.parseInt(config.getStringSetting("strictsrtp","").toLowerCase().trim(),config.strictsrtp);
        config.rw=config.rv;
        
        // The autotransport keys read here and below each pass their current field as fallback, so
        // unset keys keep their defaults.
        config.autotransportUdppacketloss1=SipSettings.parseInt(config.getStringSetting("autotransport_udppacketloss1","").toLowerCase().trim(),config.autotransportUdppacketloss1);
        config.autotransportUdppacketloss2=SipSettings.parseInt(config.getStringSetting("autotransport_udppacketloss2","").toLowerCase().trim(),config.autotransportUdppacketloss2);
        
        // translatemode and udpreadtimeout fill the short-named fields h and g.
        config.h=SipSettings.parseInt(config.getStringSetting("translatemode","").toLowerCase().trim(),config.h);
        config.g=SipSettings.parseInt(config.getStringSetting("udpreadtimeout","").toLowerCase().trim(),config.g);
        
		 // showserverinput and autoprovisioning load into statics that onInit reads later when it
		 // resolves the server address.
		 SipSettings.showserverinput=SipSettings.parseInt(config.getStringSetting("showserverinput","").toLowerCase().trim(),SipSettings.showserverinput);
         SipSettings.sP=SipSettings.parseInt(config.getStringSetting("autoprovisioning","").toLowerCase().trim(),SipSettings.sP);
		 // A showserverinput of 1 is resolved at once: it becomes 0 when SipSettings.uU is
		 // non-empty and 2 otherwise. Later code therefore never sees the value 1 from this key.
		 if(SipSettings.showserverinput==1) {
			 if(SipSettings.uU.length()>0) SipSettings.showserverinput=0;
			 else  SipSettings.showserverinput=2;
		 }
        
		// autotransportdetect and autotransport_http go into statics shared by all instances; the
		// remaining autotransport switches go into config.
		SipSettings.mc=SipSettings.parseInt(config.getStringSetting("autotransportdetect","").toLowerCase().trim(),SipSettings.mc);	
        config.canstransportswitch=SipSettings.parseInt(config.getStringSetting("canstransportswitch","").toLowerCase().trim(),config.canstransportswitch);	
        config.cantryudpdirectep=SipSettings.parseInt(config.getStringSetting("cantryudpdirectep","").toLowerCase().trim(),config.cantryudpdirectep);
        SipSettings.mG=SipSettings.parseInt(config.getStringSetting("allowsimpleudpencrypt","").toLowerCase().trim(),SipSettings.mG);
        config.autotransportUdp=SipSettings.parseInt(config.getStringSetting("autotransport_udp","").toLowerCase().trim(),config.autotransportUdp);
        config.autotransportTcpdirect=SipSettings.parseInt(config.getStringSetting("autotransport_tcpdirect","").toLowerCase().trim(),config.autotransportTcpdirect);
        config.autotransportTcpdirect2=SipSettings.parseInt(config.getStringSetting("autotransport_tcpdirect2","").toLowerCase().trim(),config.autotransportTcpdirect2);
        config.autotransportTcpproxy=SipSettings.parseInt(config.getStringSetting("autotransport_tcpproxy","").toLowerCase().trim(),config.autotransportTcpproxy);
        config.autotransportTcpproxysocks=SipSettings.parseInt(config.getStringSetting("autotransport_tcpproxysocks","").toLowerCase().trim(),config.autotransportTcpproxysocks);
        config.autotransportTcpremoteproxysocks=SipSettings.parseInt(config.getStringSetting("autotransport_tcpremoteproxysocks","").toLowerCase().trim(),config.autotransportTcpremoteproxysocks);
        config.autotransportRemoteproxyconnect=SipSettings.parseInt(config.getStringSetting("autotransport_remoteproxyconnect","").toLowerCase().trim(),config.autotransportRemoteproxyconnect);
        config.autotransportTls=SipSettings.parseInt(config.getStringSetting("autotransport_tls","").toLowerCase().trim(),config.autotransportTls);
        config.autotransportRemotetunnel=SipSettings.parseInt(config.getStringSetting("autotransport_remotetunnel","").toLowerCase().trim(),config.autotransportRemotetunnel);
        config.autotransportProxyconnect=SipSettings.parseInt(config.getStringSetting("autotransport_proxyconnect","").toLowerCase().trim(),config.autotransportProxyconnect);
        SipSettings.nb=SipSettings.parseInt(config.getStringSetting("autotransport_http","").toLowerCase().trim(),SipSettings.nb);

        // When directserveraddress is empty after loading, serveraddressfirst is used instead, so
        // the first key wins when both are present.
        SipSettings.mk=config.getStringSetting("directserveraddress",SipSettings.mk).trim();
        SipSettings.directserverdomain=config.getStringSetting("directserverdomain",SipSettings.directserverdomain).trim();
        if(SipSettings.mk.length()<=0) SipSettings.mk=config.getStringSetting("serveraddressfirst","").trim();

        // Each audio device name is loaded only while its field is empty, so a device name already
        // set before this call is kept even when the key is present.
        if(config.audioDeviceIn.length()<=0) config.audioDeviceIn=config.getStringSetting("audiodevicein","").trim();
        if(config.audioDeviceOut.length()<=0) config.audioDeviceOut=config.getStringSetting("audiodeviceout","").trim();
        if(config.audioDeviceRing.length()<=0) config.audioDeviceRing=config.getStringSetting("audiodevicering","").trim();
        
        // For config.an() results 3, 4 or 5 with no direct server address, config.md becomes 2 and
        // STUN is turned off unless useStun is already 4 or more.
        if( config.an()==3 || config.an()==4 || config.an()==5) {
       	    if(SipSettings.mk.length()<=0) {
       		    config.md=2;
   			    if(SipSettings.useStun<4) SipSettings.useStun=0;
            }
        }

        // userport and use_rport are aliases, the second taking precedence; the same pattern
        // follows for usestun, use_stun and use_fast_stun.
        config.useRport=SipSettings.parseInt(config.getStringSetting("userport","").toLowerCase().trim(),config.useRport);
        config.useRport=SipSettings.parseInt(config.getStringSetting("use_rport","").toLowerCase().trim(),config.useRport);
        SipSettings.useStun=SipSettings.parseInt(config.getStringSetting("usestun","").toLowerCase().trim(),SipSettings.useStun);
        SipSettings.useStun=SipSettings.parseInt(config.getStringSetting("use_stun","").toLowerCase().trim(),SipSettings.useStun);

        SipSettings.useStun=SipSettings.parseInt(config.getStringSetting("use_fast_stun","").toLowerCase().trim(),SipSettings.useStun);
        // These three reads go to stack.engine rather than config, with 1 as the starting
        // fallback. Only the fast-STUN result is used: when it is zero or less, rtpstun is
        // switched off before its own key is read.
        int useStun=SipSettings.parseInt(stack.engine.getStringSetting("usestun","").toLowerCase().trim(),1);
        useStun=SipSettings.parseInt(stack.engine.getStringSetting("use_stun","").toLowerCase().trim(),useStun);
        int useFastStun=SipSettings.parseInt(stack.engine.getStringSetting("use_fast_stun","").toLowerCase().trim(),useStun);   	
        if(useFastStun<=0) SipSettings.rtpstun=0;
        
        // rtpstun is read after the default above, so an explicit rtpstun key can turn it back on
        // even when fast STUN was off.
        SipSettings.rtpstun=SipSettings.parseInt(config.getStringSetting("rtpstun","").toLowerCase().trim(),SipSettings.rtpstun);
        // With rtpstun off, fastIce defaults to 0, but the p2prtp, fast_ice and use_fast_ice keys
        // below are read afterwards and can still set it.
        if(SipSettings.rtpstun<=0) SipSettings.fastIce=0;

        SipSettings.fastIce=SipSettings.parseInt(config.getStringSetting("p2prtp","").toLowerCase().trim(),SipSettings.fastIce);
        SipSettings.fastIce=SipSettings.parseInt(config.getStringSetting("fast_ice","").toLowerCase().trim(),SipSettings.fastIce);
        SipSettings.fastIce=SipSettings.parseInt(config.getStringSetting("use_fast_ice","").toLowerCase().trim(),SipSettings.fastIce);
        // p2prtpencryt is read with its current value as fallback; the log line after it records
        // when fastIce ended at zero or below.
        SipSettings.p2prtpencryt=SipSettings.parseInt(config.getStringSetting("p2prtpencryt","").toLowerCase().trim(),SipSettings.p2prtpencryt);
        if(SipSettings.fastIce<=0) config.log(5,"EVENT, not using p2prtp");
        
        config.aqtest=SipSettings.parseInt(config.getStringSetting("aqtest","").toLowerCase().trim(),config.aqtest);     
        // A positive aqtest overrides every earlier STUN and fast-ICE value, because it runs after
        // all of their keys have been read.
        if(config.aqtest>0) {
       	 SipSettings.fastIce=0;
       	 SipSettings.useStun=0;
        }

        // waitforstun, doublesendrtp, checksystemhttpproxy and pastmaxcallcount are plain int
        // reads that keep their current value as fallback.
        config.waitforstun=SipSettings.parseInt(config.getStringSetting("waitforstun","").toLowerCase().trim(),config.waitforstun);

        config.doublesendrtp=SipSettings.parseInt(config.getStringSetting("doublesendrtp","").toLowerCase().trim(),config.doublesendrtp);
        
        config.checksystemhttpproxy=SipSettings.parseInt(config.getStringSetting("checksystemhttpproxy","").toLowerCase().trim(),config.checksystemhttpproxy);
               
        config.pastMaxCallCount=SipSettings.parseInt(config.getStringSetting("pastmaxcallcount","").toLowerCase().trim(),config.pastMaxCallCount);
 
        config.multiplertp=SipSettings.parseInt(config.getStringSetting("multiplertp","").toLowerCase().trim(),config.multiplertp);
        // Each codec level reads a plain key and then its underscore alias, so the underscore form
        // wins when both are set. selectCodecs later resets all these statics to 0 and recomputes
        // them, so these loaded values are replaced there.
        SipSettings.qe=SipSettings.parseInt(config.getStringSetting("usegsm","").toLowerCase().trim(),SipSettings.qe);
        SipSettings.qe=SipSettings.parseInt(config.getStringSetting("use_gsm","").toLowerCase().trim(),SipSettings.qe);
        SipSettings.ql=SipSettings.parseInt(config.getStringSetting("useilbc","").toLowerCase().trim(),SipSettings.ql);
        SipSettings.ql=SipSettings.parseInt(config.getStringSetting("use_ilbc","").toLowerCase().trim(),SipSettings.ql);
        SipSettings.qf=SipSettings.parseInt(config.getStringSetting("usespeex","").toLowerCase().trim(),SipSettings.qf);
        SipSettings.qf=SipSettings.parseInt(config.getStringSetting("use_speex","").toLowerCase().trim(),SipSettings.qf);
        SipSettings.qg=SipSettings.parseInt(config.getStringSetting("usespeexwb","").toLowerCase().trim(),SipSettings.qg);
        SipSettings.qg=SipSettings.parseInt(config.getStringSetting("use_speexwb","").toLowerCase().trim(),SipSettings.qg);
        SipSettings.qh=SipSettings.parseInt(config.getStringSetting("usespeexuwb","").toLowerCase().trim(),SipSettings.qh);
        SipSettings.qh=SipSettings.parseInt(config.getStringSetting("use_speexuwb","").toLowerCase().trim(),SipSettings.qh);
        SipSettings.qm=SipSettings.parseInt(config.getStringSetting("useopus","").toLowerCase().trim(),SipSettings.qm);
        SipSettings.qm=SipSettings.parseInt(config.getStringSetting("use_opus","").toLowerCase().trim(),SipSettings.qm);
        SipSettings.qn=SipSettings.parseInt(config.getStringSetting("useopuswb","").toLowerCase().trim(),SipSettings.qn);
        SipSettings.qn=SipSettings.parseInt(config.getStringSetting("use_opuswb","").toLowerCase().trim(),SipSettings.qn);
        SipSettings.qo=SipSettings.parseInt(config.getStringSetting("useopusuwb","").toLowerCase().trim(),SipSettings.qo);
        SipSettings.qo=SipSettings.parseInt(config.getStringSetting("use_opusuwb","").toLowerCase().trim(),SipSettings.qo); 
        SipSettings.qp=SipSettings.parseInt(config.getStringSetting("useopusswb","").toLowerCase().trim(),SipSettings.qp);
        SipSettings.qp=SipSettings.parseInt(config.getStringSetting("use_opusswb","").toLowerCase().trim(),SipSettings.qp); 
        // The Opus encoder options are plain int reads into config, each with its current value as
        // fallback.
        config.opusCfgFec=SipSettings.parseInt(config.getStringSetting("opus_cfg_fec","").toLowerCase().trim(),config.opusCfgFec);
        config.opusAutobiw=SipSettings.parseInt(config.getStringSetting("opus_autobiw","").toLowerCase().trim(),config.opusAutobiw);
        config.opusCfgDtx=SipSettings.parseInt(config.getStringSetting("opus_cfg_dtx","").toLowerCase().trim(),config.opusCfgDtx);
        config.opusCfgVbr=SipSettings.parseInt(config.getStringSetting("opus_cfg_vbr","").toLowerCase().trim(),config.opusCfgVbr);
        config.opusCfgLoss=SipSettings.parseInt(config.getStringSetting("opus_cfg_loss","").toLowerCase().trim(),config.opusCfgLoss);
        config.opusCfgComplexity=SipSettings.parseInt(config.getStringSetting("opus_cfg_complexity","").toLowerCase().trim(),config.opusCfgComplexity);
        config.opusCfgSamplerate=SipSettings.parseInt(config.getStringSetting("opus_cfg_samplerate","").toLowerCase().trim(),config.opusCfgSamplerate);
        config.opusCfgBitrate=SipSettings.parseInt(config.getStringSetting("opus_cfg_bitrate","").toLowerCase().trim(),config.opusCfgBitrate);
        config.opusCfgBw=SipSettings.parseInt(config.getStringSetting("opus_cfg_bw","").toLowerCase().trim(),config.opusCfgBw);

        // This run of flags, from strictip down to canloadgsm, is read the same way; canloadg729
        // and canloadgsm are later tested against 1 in selectCodecs.
        config.strictip=SipSettings.parseInt(config.getStringSetting("strictip","").toLowerCase().trim(),config.strictip);  
        config.waitUnregister=SipSettings.parseInt(config.getStringSetting("needunregister","").toLowerCase().trim(),config.waitUnregister);
        config.disablewbforpstn=SipSettings.parseInt(config.getStringSetting("disablewbforpstn","").toLowerCase().trim(),config.disablewbforpstn);
        config.disablewbonmac=SipSettings.parseInt(config.getStringSetting("disablewbonmac","").toLowerCase().trim(),config.disablewbonmac);
        config.on=SipSettings.parseInt(config.getStringSetting("releaseafterwidebandcheck","").toLowerCase().trim(),config.on);
        config.reopenwithdifferentsamplerate=SipSettings.parseInt(config.getStringSetting("reopenwithdifferentsamplerate","").toLowerCase().trim(),config.reopenwithdifferentsamplerate);
        config.callretryonreject=SipSettings.parseInt(config.getStringSetting("callretryonreject","").toLowerCase().trim(),config.callretryonreject);
        config.canloadg729=SipSettings.parseInt(config.getStringSetting("canloadg729","").toLowerCase().trim(),config.canloadg729);
        config.canloadgsm=SipSettings.parseInt(config.getStringSetting("canloadgsm","").toLowerCase().trim(),config.canloadgsm);
        // The assignment sits inside the test: the static gets the parsed value first, and only
        // when it equals 1 is the list of explicit codec keys checked. Any one of those keys being
        // non-empty sets it back to 0.
        if((SipSettings.alwaysallowlowcodec=SipSettings.parseInt(config.getStringSetting("alwaysallowlowcodec","").toLowerCase().trim(),SipSettings.alwaysallowlowcodec))==1) {
       	 if(config.getStringSetting("useg729","").length()>0 || config.getStringSetting("use_g729","").length()>0 || config.getStringSetting("use_pcmu","").length()>0 || 
       			config.getStringSetting("usepcmu","").length()>0 || config.getStringSetting("use_pcma","").length()>0 || config.getStringSetting("use_opus","").length()>0 || config.getStringSetting("use_opuswb","").length()>0 || 
       			config.getStringSetting("use_opusuwb","").length()>0 || config.getStringSetting("use_speexwb","").length()>0 || config.getStringSetting("usespeex","").length()>0 || config.getStringSetting("use_speexuwb","").length()>0 || config.getStringSetting("use_gsm","").length()>0 || config.getStringSetting("use_ilbc","").length()>0
       			) SipSettings.alwaysallowlowcodec=0;
        }
        // The useg729 and use_g729 keys are read after the check above, so their presence both
        // sets SipSettings.qi and clears alwaysallowlowcodec.
        SipSettings.qi=SipSettings.parseInt(config.getStringSetting("useg729","").toLowerCase().trim(),SipSettings.qi);
        SipSettings.qi=SipSettings.parseInt(config.getStringSetting("use_g729","").toLowerCase().trim(),SipSettings.qi);
        
        // playring fills config.ringtoneMode, keeping its current value as fallback.
        config.ringtoneMode=SipSettings.parseInt(config.getStringSetting("playring","").toLowerCase().trim(),config.ringtoneMode);
         
        SipSettings.qj=SipSettings.parseInt(config.getStringSetting("usepcmu","").toLowerCase().trim(),SipSettings.qj);
        SipSettings.qj=SipSettings.parseInt(config.getStringSetting("use_pcmu","").toLowerCase().trim(),SipSettings.qj);
        SipSettings.qk=SipSettings.parseInt(config.getStringSetting("usepcma","").toLowerCase().trim(),SipSettings.qk);
        SipSettings.qk=SipSettings.parseInt(config.getStringSetting("use_pcma","").toLowerCase().trim(),SipSettings.qk);
        
        // Each video codec switch keeps its current value as fallback; use_h264 is capped
        // afterwards by the platform API level.
        config.useH264=SipSettings.parseInt(config.getStringSetting("use_h264","").toLowerCase().trim(),config.useH264);

        config.useH261=SipSettings.parseInt(config.getStringSetting("use_h261","").toLowerCase().trim(),config.useH261);

        config.useH263=SipSettings.parseInt(config.getStringSetting("use_h263","").toLowerCase().trim(),config.useH263);

        config.useMpeg4=SipSettings.parseInt(config.getStringSetting("use_mpeg4","").toLowerCase().trim(),config.useMpeg4);

        config.useMpeg2=SipSettings.parseInt(config.getStringSetting("use_mpeg2","").toLowerCase().trim(),config.useMpeg2);

        config.useMpeg1=SipSettings.parseInt(config.getStringSetting("use_mpeg1","").toLowerCase().trim(),config.useMpeg1);

        config.useV8=SipSettings.parseInt(config.getStringSetting("use_v8","").toLowerCase().trim(),config.useV8);

        config.useTheora=SipSettings.parseInt(config.getStringSetting("use_theora","").toLowerCase().trim(),config.useTheora);

        // An H.264 level above 1 is capped to 1 when getApiLevel reports less than 11.
        if(config.useH264>1 && SipSettings.getApiLevel()<11) config.useH264=1;
        
        config.maxjitterpackets=SipSettings.parseInt(config.getStringSetting("maxjitterpackets","").toLowerCase().trim(),config.maxjitterpackets);        
        // jittersize is clamped to 0 through 6; any value outside that range, such as 9 or -1,
        // becomes 3.
        config.jittersize=SipSettings.parseInt(config.getStringSetting("jittersize","").toLowerCase().trim(),config.jittersize);
        if(config.jittersize<0 || config.jittersize>6) {
        	config.jittersize=3;
        }
        
        // The RTP and signaling ports are plain int reads. localip is read into config.pn and then
        // passed to config.t.
        config.rtpport=SipSettings.parseInt(config.getStringSetting("rtpport","").toLowerCase().trim(),config.rtpport);    
        config.incrtpport=SipSettings.parseInt(config.getStringSetting("incrtpport","").toLowerCase().trim(),config.incrtpport);   
        config.signalingport=SipSettings.parseInt(config.getStringSetting("signalingport","").toLowerCase().trim(),config.signalingport);
        config.fawlocalip=config.getStringSetting("fawlocalip",config.fawlocalip).trim();
        config.pn=config.getStringSetting("localip",config.pn).trim();
        config.t(config.pn);
        
        // natopenpackets, natopenpackettype, rejectcallto and acceptsrvexpire are plain int reads
        // into short-named fields.
        config.py=SipSettings.parseInt(config.getStringSetting("natopenpackets","").toLowerCase().trim(),config.py);             
        config.pz=SipSettings.parseInt(config.getStringSetting("natopenpackettype","").toLowerCase().trim(),config.pz); 
        config.pA=SipSettings.parseInt(config.getStringSetting("rejectcallto","").toLowerCase().trim(),config.pA); 
        config.uO=SipSettings.parseInt(config.getStringSetting("acceptsrvexpire","").toLowerCase().trim(),config.uO);
        // registerinterval starts from fallback 0, and only values from 11 to 30000 are turned
        // into registerival through SipSettings.e; anything else leaves registerival as it was.
        config.uN=SipSettings.parseInterval(config.getStringSetting("registerinterval","").toLowerCase().trim(),0L);
        if (config.uN>10 && config.uN<30001) {
        	config.registerival=SipSettings.e(config.uN);
        }
        // The registerival key is read next, and a positive value below 5000 is taken as seconds
        // and scaled by 1000. Example: 60 becomes 60000.
        config.registerival=SipSettings.parseInterval(config.getStringSetting("registerival","").toLowerCase().trim(),config.registerival);        
        if (config.registerival>0 && config.registerival<5000) {
        	config.registerival=config.registerival*1000;
        }  
        // When no registerinterval was given, config.uN is derived from registerival using integer
        // division. Example: 60000 gives 60000/1000*2+10 = 130; 7000 gives 7*2+10 = 24.
        if (config.registerival>10 && config.uN<1) {
        	config.uN=config.registerival/1000*2+10;
        }
        // The last two guards give floors: a uN below 10 becomes 180 and a registerival below 10
        // becomes 85. Because they run after the derivation, an interval that never reached 11
        // still ends with usable values.
        if (config.uN<10) {
        	config.uN=180;
        }
        if (config.registerival<10) {
        	config.registerival=85;
        }
        
        // allowlist is stored without trimming; authtype and allowrecordroutecomma are plain int
        // reads.
        config.ex=config.getStringSetting("allowlist",config.ex);
        config.ev=SipSettings.parseInt(config.getStringSetting("authtype","").toLowerCase().trim(),config.ev);
        config.ew=SipSettings.parseInt(config.getStringSetting("allowrecordroutecomma","").toLowerCase().trim(),config.ew);
        
        config.maxlines=SipSettings.parseInt(config.getStringSetting("maxlines","").toLowerCase().trim(),config.maxlines);
 
        config.discmode=SipSettings.parseInt(config.getStringSetting("discmode","").toLowerCase().trim(),config.discmode);
        config.checklastsdpconnect=SipSettings.parseInt(config.getStringSetting("checklastsdpconnect","").toLowerCase().trim(),config.checklastsdpconnect);
        // A negative transfertype becomes 6, so disabling transfer needs an explicit 0 rather than
        // -1.
        config.transferMode=SipSettings.parseInt(config.getStringSetting("transfertype","").toLowerCase().trim(),config.transferMode);
        if(config.transferMode<0) config.transferMode=6;
        config.allowreplace=SipSettings.parseInt(config.getStringSetting("allowreplace","").toLowerCase().trim(),config.allowreplace);
        config.checkviaaddress=SipSettings.parseInt(config.getStringSetting("checkviaaddress","").toLowerCase().trim(),config.checkviaaddress);
        // This read passes -1 as the fallback text instead of the empty string used elsewhere,
        // then parses with the current field as fallback.
        config.audiobufferlength=SipSettings.parseInt(config.getStringSetting("audiobufferlength","-1").toLowerCase().trim(),config.audiobufferlength);

        // enableaudio, hideusernamepwdinput and the transfer and hold flags down to defmute are
        // plain reads with their current values as fallback.
        config.enableaudio=SipSettings.parseInt(config.getStringSetting("enableaudio","").toLowerCase().trim(),config.enableaudio);
        config.hideusernamepwdinput=SipSettings.parseInt(config.getStringSetting("hideusernamepwdinput","").toLowerCase().trim(),config.hideusernamepwdinput);
  
        config.transferdelay=SipSettings.parseInt(config.getStringSetting("transferdelay","").toLowerCase().trim(),config.transferdelay);
        config.transfwithreplace=SipSettings.parseInt(config.getStringSetting("transfwithreplace","").toLowerCase().trim(),config.transfwithreplace);
        config.disconincomingrefer=SipSettings.parseInt(config.getStringSetting("disconincomingrefer","").toLowerCase().trim(),config.disconincomingrefer);
        config.subscribefortransfer=SipSettings.parseInt(config.getStringSetting("subscribefortransfer","").toLowerCase().trim(),config.subscribefortransfer);
        config.holdOnTransfer=SipSettings.parseInt(config.getStringSetting("holdontransfer","").toLowerCase().trim(),config.holdOnTransfer);

        config.holdtypeonhold=SipSettings.parseInt(config.getStringSetting("holdtypeonhold","").toLowerCase().trim(),config.holdtypeonhold);
        config.muteonhold=SipSettings.parseInt(config.getStringSetting("muteonhold","").toLowerCase().trim(),config.muteonhold);
        config.defmute=SipSettings.parseInt(config.getStringSetting("defmute","").toLowerCase().trim(),config.defmute);
        
        // enableipv6 and the local-address, hold-change, route and HTTP-length flags are plain int
        // reads.
        config.enableipv6=SipSettings.parseInt(config.getStringSetting("enableipv6","").toLowerCase().trim(),config.enableipv6);
        config.pm=SipSettings.parseInt(config.getStringSetting("searchforlocaladdress","").toLowerCase().trim(),config.pm);
        config.acceptholdchange=SipSettings.parseInt(config.getStringSetting("acceptholdchange","").toLowerCase().trim(),config.acceptholdchange);
        config.addcontacttoroute=SipSettings.parseInt(config.getStringSetting("addcontacttoroute","").toLowerCase().trim(),config.addcontacttoroute);
        config.httpcontentlength=SipSettings.parseInt(config.getStringSetting("httpcontentlength","").toLowerCase().trim(),config.httpcontentlength);
        config.voicerecording=SipSettings.parseInt(config.getStringSetting("voicerecording","").toLowerCase().trim(),config.voicerecording);
        // When androidvoicerecording is non-empty, it replaces voicerecording: the boolean parse,
        // with false as fallback, maps true to 1 and anything else to 0.
        if( config.getStringSetting("androidvoicerecording","").length()>0) {
       	 config.voicerecording=SipSettings.parseInt(config.getStringSetting("androidvoicerecording","").toLowerCase().trim(),false)==true ? 1 : 0;
        }
        // The recording format, buffer, file-name and upload settings are plain reads; the upload
        // URLs fall back to empty text rather than to their current values.
        config.voicerecformat=SipSettings.parseInt(config.getStringSetting("voicerecformat","").toLowerCase().trim(),config.voicerecformat);
        config.voicerecordingbuff=SipSettings.parseInt(config.getStringSetting("voicerecordingbuff","").toLowerCase().trim(),config.voicerecordingbuff);
        config.voicerecfilename=SipSettings.parseInt(config.getStringSetting("voicerecfilename","").toLowerCase().trim(),config.voicerecfilename);
        config.df=config.getStringSetting("voicerecfilenameprefix",config.df);
        config.voicerecordinguploadsec=SipSettings.parseInt(config.getStringSetting("voicerecordinguploadsec","").toLowerCase().trim(),config.voicerecordinguploadsec);
        config.dh=SipSettings.parseInt(config.getStringSetting("ftpretry","").toLowerCase().trim(),config.dh);
        config.defaultUploadUrl=config.getStringSetting("voicerecftp_addr","").trim();
        config.uploadUrl=config.getStringSetting("voicerechttp_addr","").trim();
        config.fj=SipSettings.parseInt(config.getStringSetting("httprecstreaming","").toLowerCase().trim(),config.fj);
        // waitforunregister is parsed as an interval, keeping config.unregisterTimeout as
        // fallback.
        config.unregisterTimeout=SipSettings.parseInterval(config.getStringSetting("waitforunregister","").toLowerCase().trim(),config.unregisterTimeout);  
        config.calleriddisplay=SipSettings.parseInt(config.getStringSetting("calleriddisplay","").toLowerCase().trim(),config.calleriddisplay);
        config.rejectaction=SipSettings.parseInt(config.getStringSetting("rejectaction","").toLowerCase().trim(),config.rejectaction);
        
        // usehttpproxy and use_httpproxy are aliases with the second winning. The proxy URL is
        // lowercased as well as trimmed, unlike most string keys here.
        config.mr=SipSettings.parseInt(config.getStringSetting("usehttpproxy","").toLowerCase().trim(),config.mr);
        config.mr=SipSettings.parseInt(config.getStringSetting("use_httpproxy","").toLowerCase().trim(),config.mr);
        config.mu=SipSettings.parseInt(config.getStringSetting("httpmode","").toLowerCase().trim(),config.mu);
        config.proxyServer=config.getStringSetting("httpproxyurl",config.proxyServer).toLowerCase().trim();

        // favorizecontactaddr, audioplaythread and asyncaudioopen are plain int reads.
        config.favorizecontactaddr=SipSettings.parseInt(config.getStringSetting("favorizecontactaddr","").toLowerCase().trim(),config.favorizecontactaddr);
        
        config.audioplaythread=SipSettings.parseInt(config.getStringSetting("audioplaythread","").toLowerCase().trim(),config.audioplaythread);
        config.asyncaudioopen=SipSettings.parseInt(config.getStringSetting("asyncaudioopen","").toLowerCase().trim(),config.asyncaudioopen);

        
        // The service, subscription and auth-ack flags are plain int reads; the timer that follows
        // is an interval.
        config.discontransfer=SipSettings.parseInt(config.getStringSetting("discontransfer","").toLowerCase().trim(),config.discontransfer); 
        config.allowexternservices=SipSettings.parseInt(config.getStringSetting("allowexternservices","").toLowerCase().trim(),config.allowexternservices); 
        config.checksubscriptionstate=SipSettings.parseInt(config.getStringSetting("checksubscriptionstate","").toLowerCase().trim(),config.checksubscriptionstate); 
        config.ackforauthrequest=SipSettings.parseInt(config.getStringSetting("ackforauthrequest","").toLowerCase().trim(),config.ackforauthrequest); 
        config.timer=SipSettings.parseInterval(config.getStringSetting("timer","").toLowerCase().trim(),config.timer);    
        // A timer below 1 becomes 10.
        if(config.timer<1)
       	 config.timer=10;
        config.timer2=SipSettings.parseInterval(config.getStringSetting("timer2","").toLowerCase().trim(),config.timer2);     
        // timer2 outside 1 through 1000 becomes 10. Any other value also sets config.b to timer2
        // times 12000. Example: timer2 5 gives 60000, while 10 leaves config.b unchanged.
        if(config.timer2<1 || config.timer2>1000) 
       	 config.timer2=10;
        if(config.timer2!=10)
       	 config.b=config.timer2*12000;

        // The audio routing and alert settings from audiorecorder down to forcewifi are plain int
        // reads.
        config.audiorecorder=SipSettings.parseInt(config.getStringSetting("audiorecorder","").toLowerCase().trim(),config.audiorecorder);
        config.useroutingapi=SipSettings.parseInt(config.getStringSetting("useroutingapi","").toLowerCase().trim(),config.useroutingapi);
        config.audioplayer=SipSettings.parseInt(config.getStringSetting("audioplayer","").toLowerCase().trim(),config.audioplayer);
        config.speakerphoneplayer=SipSettings.parseInt(config.getStringSetting("speakerphoneplayer","").toLowerCase().trim(),config.speakerphoneplayer);
        config.speakerphoneoutput=SipSettings.parseInt(config.getStringSetting("speakerphoneoutput","").toLowerCase().trim(),config.speakerphoneoutput);
        config.incomingcallalert=SipSettings.parseInt(config.getStringSetting("incomingcallalert","").toLowerCase().trim(),config.incomingcallalert);
        config.forcewifi=SipSettings.parseInt(config.getStringSetting("forcewifi","").toLowerCase().trim(),config.forcewifi);

        // The two header texts are stored untrimmed, so surrounding spaces in the setting reach
        // the fields as given.
        config.acceptheader=config.getStringSetting("acceptheader",config.acceptheader);
        config.alloweventsheader=config.getStringSetting("alloweventsheader",config.alloweventsheader);
        
        // charset and charset_sip are aliases for SipSettings.eA, with charset_sip winning;
        // charset_bytes feeds a separate static.
        SipSettings.eA=config.getStringSetting("charset",SipSettings.eA);
        SipSettings.eA=config.getStringSetting("charset_sip",SipSettings.eA);
        SipSettings.charsetBytes=config.getStringSetting("charset_bytes",SipSettings.charsetBytes);
 	    // A named charset that Charset.isSupported rejects is cleared to empty text. An illegal
 	    // name makes isSupported throw instead; that is logged and the name is left in place.
 	    if(SipSettings.eA.length()>0) {
 			try {
 				if(!Charset.isSupported(SipSettings.eA)) SipSettings.eA="";
 			}catch(Throwable e) {
 				config.log(5,"phone.charset_sip not supported",e);
 			}
 		}
 		// The same check for charsetBytes: cleared when unsupported, logged and kept when the name
 		// is illegal.
 		if(SipSettings.charsetBytes.length()>0) {
 			try {
				if(!Charset.isSupported(SipSettings.charsetBytes)) SipSettings.charsetBytes="";
	 		}catch(Throwable e) {
				config.log(5,"phone.charset_bytes not supported",e);
	 		}
 		}

        config.focusaudio=SipSettings.parseInt(config.getStringSetting("focusaudio","").toLowerCase().trim(),config.focusaudio);
        config.speakermode=SipSettings.parseInt(config.getStringSetting("speakermode","").toLowerCase().trim(),config.speakermode);
        // From rtcp onward these reads skip the lowercase and trim step, so the values must
        // already be in the exact form parseInt accepts.
        config.rtcp=SipSettings.parseInt(config.getStringSetting("rtcp",""),config.rtcp);
        config.prack=SipSettings.parseInt(config.getStringSetting("prack",""),config.prack);
        config.sendregistrationevent=SipSettings.parseInt(config.getStringSetting("sendregistrationevent",""),config.sendregistrationevent);
        SipSettings.alternatelocalports=config.getStringSetting("alternatelocalports",SipSettings.alternatelocalports);
        config.hasconnect=SipSettings.parseInt(config.getStringSetting("hasconnect",""),config.hasconnect);
        SipSettings.hasgui=SipSettings.parseInt(config.getStringSetting("hasgui",""),SipSettings.hasgui);
        config.localaddrfromsock=SipSettings.parseInt(config.getStringSetting("localaddrfromsock",""),config.localaddrfromsock);
        config.udpconnect=SipSettings.parseInt(config.getStringSetting("udpconnect",""),config.udpconnect);
        config.optionsanswer=SipSettings.parseInt(config.getStringSetting("optionsanswer",""),config.optionsanswer);
        // voicemailMode is read first and then forced to 0 when config.uf is below 30, so the key
        // has no effect below that level.
        config.voicemailMode=SipSettings.parseInt(config.getStringSetting("voicemail",""),config.voicemailMode);
        if (config.uf<30) {
       	 config.voicemailMode=0;
        }
        // voicemailnum is stored as given; the flags after it down to srvallweight are plain
        // reads.
        config.voicemailAccount=config.getStringSetting("voicemailnum",config.voicemailAccount);

        config.mustconnect=SipSettings.parseInt(config.getStringSetting("mustconnect",""),config.mustconnect);
        config.preferusersettings=SipSettings.parseInt(config.getStringSetting("preferusersettings",""),config.preferusersettings);
        config.hashold=SipSettings.parseInt(config.getStringSetting("hashold",""),config.hashold);
        config.hasmute=SipSettings.parseInt(config.getStringSetting("hasmute",""),config.hasmute);

        config.of=SipSettings.parseInt(config.getStringSetting("checksrvrecords",""),config.of);     
   	    config.wb=SipSettings.parseInt(config.getStringSetting("srvcanfailower",""),config.wb); 
   	    config.srvallweight=SipSettings.parseInt(config.getStringSetting("srvallweight",""),config.srvallweight); 
     
        // The GUI, logging and SIP-behaviour flags down to userrejectdisccode are plain reads with
        // their current values as fallback.
        config.hasredial=SipSettings.parseInt(config.getStringSetting("hasredial",""),config.hasredial);
        config.conferenceAllowed=SipSettings.parseInt(config.getStringSetting("hasconference",""),config.conferenceAllowed);
        config.hasaudio=SipSettings.parseInt(config.getStringSetting("hasaudio",""),config.hasaudio);
        SipSettings.logtoconsole=SipSettings.parseInt(config.getStringSetting("logtoconsole",""),SipSettings.logtoconsole);
        config.changeaudiodevimmediate=SipSettings.parseInt(config.getStringSetting("changeaudiodevimmediate",""),config.changeaudiodevimmediate);
        config.forcegc=SipSettings.parseInt(config.getStringSetting("forcegc",""),config.forcegc);
        config.invrecordroute=SipSettings.parseInt(config.getStringSetting("invrecordroute",""),config.invrecordroute);
        config.changesptoring=SipSettings.parseInt(config.getStringSetting("changesptoring",""),config.changesptoring);
        config.disccode=SipSettings.parseInt(config.getStringSetting("disccode",""),config.disccode);
        config.userrejectdisccode=SipSettings.parseInt(config.getStringSetting("userrejectdisccode",""),config.userrejectdisccode);
        // A keep-alive interval from 1 to 999 is taken as seconds and scaled by 1000; a false
        // sipkeepalive then sets it to 0 whatever was given.
        config.keepaliveival=SipSettings.parseInterval(config.getStringSetting("keepaliveival",""),config.keepaliveival);
        if(config.keepaliveival>0 && config.keepaliveival<1000) config.keepaliveival=config.keepaliveival*1000;
        if( !SipSettings.parseInt(config.getStringSetting("sipkeepalive","").trim(),true) ) config.keepaliveival=0;
        
        // rtpkeepaliveival, keepalivetype and the two ring-timeout spellings are plain reads;
        // ringtimeout wins over ringtimeot.
        config.rtpkeepaliveival=SipSettings.parseInterval(config.getStringSetting("rtpkeepaliveival",""),config.rtpkeepaliveival);     
        config.keepAliveMode=SipSettings.parseInt(config.getStringSetting("keepalivetype",""),config.keepAliveMode);
        config.ringtimeout=SipSettings.parseInterval(config.getStringSetting("ringtimeot",""),config.ringtimeout);
        config.ringtimeout=SipSettings.parseInterval(config.getStringSetting("ringtimeout",""),config.ringtimeout);
        // A calltimeout below 1 sets config.e to 18 hours in milliseconds, 1000*60*60*18 =
        // 64800000; otherwise config.e copies calltimeout.
        config.calltimeout=SipSettings.parseInterval(config.getStringSetting("calltimeout",""),config.calltimeout);
        if (config.calltimeout<1) config.e=1000*60*60*18; 
        else config.e=config.calltimeout;
        
        // The misspelled hasincomigcall key is read first and hasincomingcall after it, so the
        // correct spelling wins.
        config.hasincomingcall=SipSettings.parseInt(config.getStringSetting("hasincomigcall",""),config.hasincomingcall);
        config.hasincomingcall=SipSettings.parseInt(config.getStringSetting("hasincomingcall",""),config.hasincomingcall);
        // The flags from haslogo down to sendrtponfailed are plain reads; checkheadset fills the
        // config.an field.
        config.haslogo=SipSettings.parseInt(config.getStringSetting("haslogo",""),config.haslogo);
        config.stereomode=SipSettings.parseInt(config.getStringSetting("stereomode",""),config.stereomode);
        config.startrecordingfirst=SipSettings.parseInt(config.getStringSetting("startrecordingfirst",""),config.startrecordingfirst);
        config.enableaeconmac=SipSettings.parseInt(config.getStringSetting("enableaeconmac",""),config.enableaeconmac);
        config.is=SipSettings.parseInt(config.getStringSetting("opusonmac32bit",""),config.is);
        config.sendrtponmuted=SipSettings.parseInt(config.getStringSetting("sendrtponmuted",""),config.sendrtponmuted);
        config.an=SipSettings.parseInt(config.getStringSetting("checkheadset",""),config.an);
        config.ap=SipSettings.parseInt(config.getStringSetting("sendrtponfailed",""),config.ap);
        config.getStringSetting("messagedlg","");
        // sendmac, sendsipline, ringtone, the beep settings and the VAD statistics interval are
        // plain reads.
        config.sendmac=SipSettings.parseInt(config.getStringSetting("sendmac",""),config.sendmac);   
        config.sendsipline=config.getStringSetting("sendsipline",config.sendsipline);
        config.customRingtone=config.getStringSetting("ringtone",config.customRingtone);
        config.beeponconnect=SipSettings.parseInt(config.getStringSetting("beeponconnect",""),config.beeponconnect);
        config.ringincall=SipSettings.parseInt(config.getStringSetting("ringincall",""),config.ringincall);
        config.beeptype=SipSettings.parseInt(config.getStringSetting("beeptype",""),config.beeptype);
        config.vadstatIval=SipSettings.parseInterval(config.getStringSetting("vadstat_ival",""),config.vadstatIval);
        config.vadstat=SipSettings.parseInt(config.getStringSetting("vadstat",""),config.vadstat);
        // A vadstat of 1 is raised to 2 on CPUs faster than 1500. Any vadstat above 1 then raises
        // config.hG to 4 unless it is already 1 or at least 4. The alwaysvad and vad keys read
        // right after can still override hG.
        if(config.vadstat==1 && config.getCpuSpeed()>1500) config.vadstat=2;
        if(config.vadstat>1 && config.hG<4 && config.hG!=1) config.hG=4;
        config.hG=SipSettings.parseInt(config.getStringSetting("alwaysvad",""),config.hG);
        config.hG=SipSettings.parseInt(config.getStringSetting("vad",""),config.hG);

        // proximitysensor, plc and aec are read before the aec2 logic, which depends on
        // config.aecSetting.
        config.cK=SipSettings.parseInt(config.getStringSetting("proximitysensor",""),config.cK);
        config.plc=SipSettings.parseInt(config.getStringSetting("plc",""),config.plc);
        config.aecSetting=SipSettings.parseInt(config.getStringSetting("aec",""),config.aecSetting);
        // aec2 falls back to 1. Zero or less clears config.hC. Above 1 sets hC to 2, and above 2
        // also sets hF to 2. Exactly 1 sets hC to 2 only when aecSetting is above 2.
        int aec2=SipSettings.parseInt(config.getStringSetting("aec2",""),1);
        if(aec2<=0) config.hC=0;
        else if(aec2>1) {
       	 config.hC=2;
       	 if(aec2>2) config.hF=2;
        }
        else if(config.aecSetting>2) config.hC=2;

        // SipSettings.aD runs here only when hC is 1 and aecSetting is positive; it runs again
        // later for any aecSetting below 3.
        if(config.hC==1 && config.aecSetting>0) SipSettings.aD();
        
        // aec_fast and aec_volume are read after the aec2 logic, so explicit keys override what
        // aec2 chose.
        config.hC=SipSettings.parseInt(config.getStringSetting("aec_fast",""),config.hC);
        config.hF=SipSettings.parseInt(config.getStringSetting("aec_volume",""),config.hF);
 
        // With echo cancellation off, an hC of 1 is dropped to 0; other hC values stay.
        if(config.aecSetting<=0 && config.hC==1) config.hC=0;

        config.denoiseSetting=SipSettings.parseInt(config.getStringSetting("denoise",""),config.denoiseSetting);
        config.silencesupress=SipSettings.parseInt(config.getStringSetting("silencesupress",""),config.silencesupress);
        // A silencesupress of -1 is resolved here: 0 by default, or 1 on CPUs above 1000 when
        // config.X() is 0 or less. It can also become 1 on a random draw above 50 when iA is 21,
        // me is set and config.jq is non-empty.
        if(config.silencesupress==-1) {
           config.silencesupress=0;
           if((config.getCpuSpeed()>1000 && config.X()<=0)) 
        	   config.silencesupress=1;
           if(SipSettings.iA==21 && SipSettings.me && config.jq.length()>0 && config.getCpuSpeed()>1000 && config.randomInt(0,100)>50)
        	   config.silencesupress=1;
        }
        // SipSettings.oc is raised to 3 on CPUs above 2000 when it is lower; higher values stay.
        if(SipSettings.oc<3 && config.getCpuSpeed()>2000) SipSettings.oc=3;

        config.agcSetting=SipSettings.parseInt(config.getStringSetting("agc",""),config.agcSetting);

        config.denoiseSetting=SipSettings.parseInt(config.getStringSetting("denoise",""),config.denoiseSetting);
        // silencesupress_fast uses config.silencesupress as its fallback rather than if__, so
        // without that key if__ becomes a copy of the silence setting resolved above.
        config.if__=SipSettings.parseInt(config.getStringSetting("silencesupress_fast",""),config.silencesupress);
        config.agcSetting=SipSettings.parseInt(config.getStringSetting("agc",""),config.agcSetting);
        // denoise and agc are read a second time around this line with the same keys and
        // fallbacks, so the second reads return what the first ones set; agc_fast fills config.in.
        config.in=SipSettings.parseInt(config.getStringSetting("agc_fast",""),config.in);
        
       	// aD runs for any aecSetting below 3, including the case where the call above already ran
       	// it.
       	if(config.aecSetting<3) SipSettings.aD();

        // The frame-count settings are plain reads. selectCodecs later raises inccodecframecount
        // on slow CPUs, but only while codecframecount is 0.
        config.codecframecount=SipSettings.parseInt(config.getStringSetting("codecframecount",""),config.codecframecount);
        config.inccodecframecount=SipSettings.parseInt(config.getStringSetting("inccodecframecount",""),config.inccodecframecount);
        config.inccodecframecounthttp=SipSettings.parseInt(config.getStringSetting("inccodecframecounthttp",""),config.inccodecframecounthttp);
    
        config.autoserverselect=SipSettings.parseInt(config.getStringSetting("autoserverselect",""),config.autoserverselect);
        
        // hasvolume, haschat and hascall are read here; onInit later turns a hasvolume of 1 into 2
        // or 3 depending on multilinegui.
        config.hasvolume=SipSettings.parseInt(config.getStringSetting("hasvolume","").toLowerCase().trim(),config.hasvolume);
        SipSettings.messagingEnabled=SipSettings.parseInt(config.getStringSetting("haschat","").toLowerCase().trim(),SipSettings.messagingEnabled);
        config.hascall=SipSettings.parseInt(config.getStringSetting("hascall","").toLowerCase().trim(),config.hascall);  
        
        config.volumeicons=SipSettings.parseInt(config.getStringSetting("volumeicons","").toLowerCase().trim(),config.volumeicons);
        // pwdencrypted fills config.iz, which onInit tests before the password is passed through
        // config.X.
        config.iz=SipSettings.parseInt(config.getStringSetting("pwdencrypted","").toLowerCase().trim(),config.iz);
        SipSettings.iA=SipSettings.parseInt(config.getStringSetting("encryptionmethod","").toLowerCase().trim(),SipSettings.iA);
        SipSettings.iB=SipSettings.parseInt(config.getStringSetting("encryptionseries","").toLowerCase().trim(),SipSettings.iB);
        // config.c runs when the encryption series parsed just above is greater than 1.
        if(SipSettings.iB>1) config.c();

        // The AEC buffer, script and wake-lock settings down to checkifsdpreceived are plain
        // reads.
        config.aecrecbuffcount=SipSettings.parseInt(config.getStringSetting("aecrecbuffcount","").toLowerCase().trim(),config.aecrecbuffcount);
        config.it=SipSettings.parseInt(config.getStringSetting("jsscripstats","").toLowerCase().trim(),config.it);
        config.webphonetojsmode=SipSettings.parseInt(config.getStringSetting("webphonetojsmode","").toLowerCase().trim(),config.webphonetojsmode);
        config.keepdeviceawakeincall=SipSettings.parseInt(config.getStringSetting("keepdeviceawakeincall","").toLowerCase().trim(),config.keepdeviceawakeincall);
        
        // httpsessiontimeout is cast to int for the fallback, so a stored value outside the int
        // range does not survive a missing key unchanged.
        config.httpsessiontimeout=SipSettings.parseInt(config.getStringSetting("httpsessiontimeout","").toLowerCase().trim(),(int)config.httpsessiontimeout);

        config.aecfilterlength=SipSettings.parseInt(config.getStringSetting("aecfilterlength","").toLowerCase().trim(),config.aecfilterlength);
        config.checkifsdpreceived=SipSettings.parseInt(config.getStringSetting("checkifsdpreceived","").toLowerCase().trim(),config.checkifsdpreceived);

        int autoCfgSave=config.autocfgsave;

        // The unlock, GUI, CPU-lock and auto-answer flags down to separatechatdiag are plain
        // reads.
        config.cO=SipSettings.parseInt(config.getStringSetting("unlockphone","").toLowerCase().trim(),config.cO);
        config.multilinegui=SipSettings.parseInt(config.getStringSetting("multilinegui","").toLowerCase().trim(),config.multilinegui);         
        config.handleappletstop=SipSettings.parseInt(config.getStringSetting("handleappletstop","").toLowerCase().trim(),config.handleappletstop);
        config.cpualwayspartiallock=SipSettings.parseInt(config.getStringSetting("cpualwayspartiallock","").toLowerCase().trim(),config.cpualwayspartiallock);
        config.automute=SipSettings.parseInterval(config.getStringSetting("automute","").toLowerCase().trim(),config.automute);
        config.autoaccept=SipSettings.parseInt(config.getStringSetting("autoaccept","").toLowerCase().trim(),config.autoaccept);
        config.autoignore=SipSettings.parseInt(config.getStringSetting("autoignore","").toLowerCase().trim(),config.autoignore);
        SipSettings.ad=SipSettings.parseInt(config.getStringSetting("usenativeaudio","").toLowerCase().trim(),SipSettings.ad);
        SipSettings.checkvolumesettings=SipSettings.parseInt(config.getStringSetting("checkvolumesettings","").toLowerCase().trim(),SipSettings.checkvolumesettings);
        
        SipSettings.separatechatdiag=SipSettings.parseInt(config.getStringSetting("separatechatdiag","").toLowerCase().trim(),SipSettings.separatechatdiag);

     	config.rejectonphonebusy=SipSettings.parseInt(config.getStringSetting("rejectonphonebusy","").toLowerCase().trim(),config.rejectonphonebusy);
    	// rejectonvoipbusy falls back to 3, which means decide by CPU: below 770 it becomes 0,
    	// otherwise 1. A result of 0 sets rejectonbusy to true before the rejectonbusy key is
    	// read.
    	int voipBusyMode=SipSettings.parseInterval(config.getStringSetting("rejectonvoipbusy","").toLowerCase().trim(),3);
        if(voipBusyMode==3) {
            if (config.getCpuSpeed()<770) voipBusyMode=0; else voipBusyMode=1;
        }
 	    if(voipBusyMode==0) config.rejectonbusy=true;
        
        //keep rejectonbusy higher (it overwrites others)
        
        config.eK=config.getStringSetting("callforwardonbusy","").trim();
        // Both forward targets read with empty text as fallback, so a previous value is replaced
        // by empty text when the key is missing.
        config.callforwardalways=config.getStringSetting("callforwardalways","").trim();
        config.allowtransfernotconnectedcalls=SipSettings.parseInt(config.getStringSetting("allowtransfernotconnectedcalls","").toLowerCase().trim(),config.allowtransfernotconnectedcalls);
       	// The explicit rejectonbusy key uses the busy-mode result above as its fallback, so it
       	// decides whenever it is set.
       	config.rejectonbusy=SipSettings.parseInt(config.getStringSetting("rejectonbusy","").toLowerCase().trim(),config.rejectonbusy);

       	// autohold is parsed as an interval, keeping its current value as fallback.
       	config.autohold=SipSettings.parseInterval(config.getStringSetting("autohold","").toLowerCase().trim(),config.autohold);

        //autoanswer_forward overrides the auto accept, auto ignore and forward settings
        int autoAnswerForward=SipSettings.parseInterval(config.getStringSetting("autoanswer_forward","").toLowerCase().trim(),-1);
        // The fallback -1 leaves the settings above untouched. Values 0 through 5 pick one
        // answering mode and clear the rest, and values above 5 change nothing.
        if(autoAnswerForward>=0) {
	        // Mode 0 clears both forwards and turns off auto-ignore and auto-accept.
	        if(autoAnswerForward==0) {
	        	config.callforwardalways="";
	        	config.eM="";
	        	config.autoignore=0;
	        	config.autoaccept=false;
	        }
	        else if(autoAnswerForward==1) {
	        	// Mode 1 clears both forwards and turns auto-accept on.
	        	config.callforwardalways="";
	        	config.eM="";
	        	config.autoignore=0;
	        	config.autoaccept=true;
	        }
	        else if(autoAnswerForward==2) {
	        	// Mode 2 forwards every call: callforwardalways is filled from the busy target eK,
	        	// else from eM, and eM is cleared. Example: an empty always-forward with eK set to
	        	// a number ends with that number as the always-forward target.
	        	if(config.callforwardalways.length()<=0) config.callforwardalways=config.eK;
	        	if(config.callforwardalways.length()<=0) config.callforwardalways=config.eM;
	        	config.eM="";
	        	config.autoignore=0;
	        	config.autoaccept=false;
	        }
	        else if(autoAnswerForward==3) {
	        	// Mode 3 moves the target into eM instead: eM is taken from callforwardalways,
	        	// else from eK, and the always-forward is cleared.
	        	if(config.eM.length()<=0) config.eM=config.callforwardalways;
	        	if(config.eM.length()<=0) config.eM=config.eK;
	        	config.callforwardalways="";
	        	config.autoignore=0;
	        	config.autoaccept=false;
	        }
	        else if(autoAnswerForward==4) {
	        	// Modes 4 and 5 clear both forwards and set autoignore to 1 or 2 respectively.
	        	config.callforwardalways="";
	        	config.eM="";
	        	config.autoignore=1;
	        	config.autoaccept=false;
	        }
	        else if(autoAnswerForward==5) {
	        	config.callforwardalways="";
	        	config.eM="";
	        	config.autoignore=2;
	        	config.autoaccept=false;
	        }
        }
        
        // The busy-forward target eK is kept only when rejectonphonebusy or the VoIP busy mode is
        // 2; in every other case it is cleared after the forward logic ran.
        if(config.rejectonphonebusy!=2 && voipBusyMode!=2) config.eK="";

        // recaudiobuffers and recaudiomode are plain reads into config.
        config.recaudiobuffers=SipSettings.parseInt(config.getStringSetting("recaudiobuffers","").toLowerCase().trim(),config.recaudiobuffers);
        config.recaudiomode=SipSettings.parseInt(config.getStringSetting("recaudiomode","").toLowerCase().trim(),config.recaudiomode);
 
        // jsscriptevents is read from three spellings in turn, so javascriptevents wins over
        // jsscriptevent, which wins over jsscriptevents.
        config.jsscriptevents=SipSettings.parseInt(config.getStringSetting("jsscriptevents","").toLowerCase().trim(),config.jsscriptevents);
        config.jsscriptpoll=SipSettings.parseInt(config.getStringSetting("jsscriptpoll","").toLowerCase().trim(),config.jsscriptpoll);
        config.jsscriptevents=SipSettings.parseInt(config.getStringSetting("jsscriptevent","").toLowerCase().trim(),config.jsscriptevents);
        config.jsscriptevents=SipSettings.parseInt(config.getStringSetting("javascriptevents","").toLowerCase().trim(),config.jsscriptevents);
       
        // setfinalcodec fills config.no; the DTMF and PCMA-encoding modes follow as plain reads.
        config.no=SipSettings.parseInt(config.getStringSetting("setfinalcodec","").toLowerCase().trim(),config.no);
        
                     
        config.dtmfmode=SipSettings.parseInt(config.getStringSetting("dtmfmode","").toLowerCase().trim(),config.dtmfmode);
        config.pcmaencmode=SipSettings.parseInt(config.getStringSetting("pcmaencmode","").toLowerCase().trim(),config.pcmaencmode);
        config.mediatimeout=SipSettings.parseInterval(config.getStringSetting("mediatimeout","").toLowerCase().trim(),config.mediatimeout);     
        // Without a media timeout, mediatimeoutnotify falls back to 0 instead of its current
        // value, so a notify delay left from earlier does not carry over.
        if (config.mediatimeout<1)
      	 config.mediatimeoutnotify=SipSettings.parseInterval(config.getStringSetting("mediatimeoutnotify","").toLowerCase().trim(),0L);
        else config.mediatimeoutnotify=SipSettings.parseInterval(config.getStringSetting("mediatimeoutnotify","").toLowerCase().trim(),config.mediatimeoutnotify);      
        
        // The message-size, number-normalizing and audio-line settings down to waitforclose are
        // plain reads.
        config.maxsipmessagesize=SipSettings.parseInt(config.getStringSetting("maxsipmessagesize","").toLowerCase().trim(),config.maxsipmessagesize);
        SipSettings.normalizenumber=SipSettings.parseInt(config.getStringSetting("normalizenumber","").toLowerCase().trim(),SipSettings.normalizenumber);

        config.cancloseaudioline=SipSettings.parseInt(config.getStringSetting("cancloseaudioline","").toLowerCase().trim(),config.cancloseaudioline);

        config.ok=SipSettings.parseInt(config.getStringSetting("singleaudiostream","").toLowerCase().trim(),config.ok);
        config.strictaudiocheck=SipSettings.parseInt(config.getStringSetting("strictaudiocheck","").toLowerCase().trim(),config.strictaudiocheck);
 
        config.jsasyncsend=SipSettings.parseInt(config.getStringSetting("jsasyncsend","").toLowerCase().trim(),config.jsasyncsend);
        config.or=SipSettings.parseInt(config.getStringSetting("separateaudioplayerforep","").toLowerCase().trim(),config.or);

        config.dnslookup=SipSettings.parseInt(config.getStringSetting("dnslookup","").toLowerCase().trim(),config.dnslookup);
        config.savednsresults=SipSettings.parseInt(config.getStringSetting("savednsresults","").toLowerCase().trim(),config.savednsresults);

        config.waitforclose=SipSettings.parseInt(config.getStringSetting("waitforclose","").toLowerCase().trim(),config.waitforclose);

        // tlspolicy fills tlsSecurityLevel; tlscontext, sipdomain and ssidval are stored as given.
        config.tlsSecurityLevel=SipSettings.parseInt(config.getStringSetting("tlspolicy","").toLowerCase().trim(),config.tlsSecurityLevel);
        config.tlscontext=config.getStringSetting("tlscontext",config.tlscontext);

        config.sf=config.getStringSetting("sipdomain",config.sf);
        SipSettings.ssidval=config.getStringSetting("ssidval",SipSettings.ssidval);
        
        // changesptoring is read a second time here, this time lowercased and trimmed.
        config.changesptoring=SipSettings.parseInt(config.getStringSetting("changesptoring","").toLowerCase().trim(),config.changesptoring);
               
        config.increasepriority=SipSettings.parseInt(config.getStringSetting("increasepriority","").toLowerCase().trim(),config.increasepriority);
        
        String sendEarlyMedia=config.getStringSetting("sendearlymedia","");
        // The text true maps to 5 and false to 2. Any other value is parsed as a number: a
        // positive n becomes n+3 and 0 stays 0. Example: 2 gives 5, the same as true. earlymedia
        // is then read with that result as fallback, so it is consulted only when sendearlymedia
        // is neither true nor false.
        if(sendEarlyMedia.equals("true")) config.earlymedia=5;
        else if(sendEarlyMedia.equals("false")) config.earlymedia=2;
        else {
			int earlyMediaMode=SipSettings.parseInt(config.getStringSetting("sendearlymedia","").toLowerCase().trim(),-1);
			if(earlyMediaMode>=0) {
				if(earlyMediaMode>0) earlyMediaMode=earlyMediaMode+3;
				config.earlymedia=earlyMediaMode;
			}
			config.earlymedia=SipSettings.parseInt(config.getStringSetting("earlymedia","").toLowerCase().trim(),config.earlymedia);
		}
        
	}catch(Throwable e){config.zb=3;config.log(3,"init 0",e);}
	
	}

	/**
	 * Chooses the tunneling mode SipSettings.mb and the encryption and transport flags me and mc.
	 * When a tunnel address is configured, it also moves the account's server into
	 * config.upperserver and points the stack at the tunnel. After that it applies the domain tier
	 * rule, the outbound proxy and a run of network, API and video settings. Each of its five
	 * blocks swallows its own exceptions, so a failure in one leaves the next still running.
	 */
	private void setupTunneling()
	{
    try {
    	// config.g runs first, before defaultTunneling reads config.sF and SipSettings.mb.
    	config.g();

        int defaultTunneling;
        
        // The default mode is 0 when the tunneled-call counter sF exceeds 102 and SipSettings.f()
        // is false, 2 when mb is already 2 or more, and 1 otherwise.
        if(config.sF>102 && SipSettings.f()==false) defaultTunneling=0;
        else if(SipSettings.mb>=2) defaultTunneling=2;
        else defaultTunneling=1;

        // config.md selects how me is set: 1 reads the first non-empty of encrypt, encrypted,
        // useencryption and use_encryption, 0 forces false and 2 forces true. Other md values
        // leave me as it was.
        if(config.md==1) {
           	String encrypt=config.getStringSetting("encrypt","");
           	if(encrypt.length()<=0) encrypt=config.getStringSetting("encrypted","");
           	if(encrypt.length()<=0) encrypt=config.getStringSetting("useencryption","");
           	if(encrypt.length()<=0) encrypt=config.getStringSetting("use_encryption","");
           	SipSettings.me=SipSettings.parseInt(encrypt.toLowerCase().trim(),SipSettings.me);
        }
        else if(config.md==0) SipSettings.me=false;
        else if(config.md==2) SipSettings.me=true;
        
        // Encryption without a direct server address turns STUN off, unless useStun is already 4
        // or more.
        if(SipSettings.me && SipSettings.mk.length()<=0) {
  		   if(SipSettings.useStun<4) SipSettings.useStun=0;
        }
        
        config.sF=SipSettings.parseInt(config.getStringSetting("currtunneledcall",""),config.sF);
        // usetunneling falls back to the default computed above rather than to the current mb, so
        // a missing key can change the mode chosen in an earlier run.
        SipSettings.mb=SipSettings.parseInt(config.getStringSetting("usetunneling","").toLowerCase().trim(),defaultTunneling);

        // Mode 1 is dropped to 0 when there is no direct server and the stack lacks either a
        // server or any user name. The check is skipped when iA is 21, me is set and config.jq is
        // non-empty.
        if(SipSettings.mb==1 && ( SipSettings.iA!=21 || SipSettings.me==false || config.jq.length()<=0) ) {
	        if(SipSettings.mk.length()<=0 && ( stack.getServer().length()<=0 || (stack.getAuthName2().length()<=0 && stack.getUsername().length()<=0) )) {
	 	    	stack.logEvent(5,"EVENT,disable tunneling 1");
	         	SipSettings.mb=0;
	        } 
        }
        // Any tunneling mode is turned off once sF reaches 100 while SipSettings.f() is false. The
        // user is then shown a message that includes the count, through config.B, and a warning
        // event is logged.
        if(SipSettings.mb>0 && config.sF>=100 && SipSettings.f()==false) {
           stack.logEvent(5,"EVENT,disable tunneling 2");
	       SipSettings.mb=0;
	       String upgradeMessage="You must upgrade to AcmePhonePro ($39) if you wish to continue using the tunneling service (the Acme tunneling service was already used for "+SipSettings.str(config.sF)+" calls)";
	       config.B(upgradeMessage);
	       stack.logEvent(0,"WARNING,tunneling call limit reached. Upgrade to Pro needed.");
        }
        // Below mode 2 both mc and me are cleared; mode 2 and above sets both. The branch just
        // below can set them again for mode 1.
        if(SipSettings.mb<2) {
       	   SipSettings.mc=false;
       	   SipSettings.me=false;
        }
        else { 
        	stack.logEvent(4,"EVENT,tunneling set to 1aaa");
        	SipSettings.mc=true;
        	SipSettings.me=true;
        }
        // Mode 1 also enables both flags when a direct server is set, no outbound proxy was
        // recorded in stack.callId, no tunnel address is configured and transport is not 1.
        if( SipSettings.mb==1 && SipSettings.mk.length()>0 && stack.callId.length()<=0 && SipSettings.mf.length()<=0 && config.transport!=1 ) {
	       	stack.logEvent(4,"EVENT,tunneling set to 1a");
	       	SipSettings.mc=true;
	       	SipSettings.me=true;
        }
        else if( SipSettings.mb>1 ) {
       		stack.logEvent(4,"EVENT,tunneling set to 2");
 		    SipSettings.mc=true;
 		    SipSettings.me=true;
 		    // In mode 2 with a tunnel address, a server and no upper server yet, the account's
 		    // server becomes config.upperserver and stack.serverAddress becomes the tunnel
 		    // address. Because upperserver is then non-empty, a second run does not repeat this.
 		    if(SipSettings.mf.length()>0 && stack.getServer().length()>0 && config.upperserver.length()<=0) {
 		    	stack.logEvent(4,"EVENT,tunneling set to 2b "+SipSettings.mf);
 		        // The stack's cached connection and auth fields are cleared first, so nothing from
 		        // a previous server mixes with the tunnel target.
 		        stack.lastStatus="";
                stack.password2="";
                stack.proxyPort=0;
                stack.proxy="";
                stack.callId="";
                stack.authRealm="";
                stack.proxyPort2=0;
	 		 	stack.authName="";
	            stack.balance="";
	            stack.retryCount=0;
	            stack.authNonce="";
	            stack.accountId="";
	            stack.authNc=0;
	            
	            // mk briefly holds the account server so it can be copied into config.upperserver;
	            // it is cleared again at the end of this branch.
	            SipSettings.mk=stack.getServer();
 		 		config.upperserver=SipSettings.mk;
            
            	stack.serverAddress=SipSettings.mf;
    		 	stack.authName=stack.serverAddress;

                stack.lastStatus=stack.getServer();
                // stack.balance and stack.retryCount are filled from the tunnel address, through
                // hostIpv4 with ipv4ToString and through SipSettings.A, after the reset above.
                stack.balance=config.ipv4ToString(SipSettings.hostIpv4(SipSettings.mf));
                stack.retryCount=SipSettings.A(SipSettings.mf);

	            SipSettings.mk="";
 		    }
        }
        else { 
        	// Mode 1 switches to the tunnel only when no proxy was recorded, a tunnel address
        	// exists, transport is not 1, config.dy equals the server's IPv4 value and config.G
        	// accepts that address. Otherwise only an event is logged for mode 1.
        	if(SipSettings.mb==1 && stack.callId.length()<=0  && SipSettings.mf.length()>0 && config.transport!=1 && stack.getServer().length()>0 && config.dy == SipSettings.hostIpv4(stack.getServer()) && config.G( config.ipv4ToString(SipSettings.hostIpv4(stack.getServer())) )) {
        		stack.logEvent(4,"EVENT,tunneling set to 1a");
                // This branch performs the same reset as mode 2, but leaves mk set to the server,
                // uses the server for authName, and sets authNc to -1 rather than 0.
                stack.lastStatus="";
                stack.password2="";
                stack.proxyPort=0;
                stack.proxy="";
                stack.callId="";
                stack.authRealm="";
                stack.proxyPort2=0;
                stack.authName="";
                stack.balance="";
                stack.retryCount=0;
                stack.authNonce="";
                stack.accountId="";
                stack.authNc=0;
                
                SipSettings.mc=true;
      	        SipSettings.me=true;
      	        SipSettings.mk=stack.getServer();
      	    	stack.serverAddress=SipSettings.mf;
      	    	stack.authName=stack.getServer();
      		    config.upperserver=SipSettings.mk;
                stack.balance=config.ipv4ToString(SipSettings.hostIpv4(SipSettings.mf));
                stack.retryCount=SipSettings.A(SipSettings.mf);
                stack.authNc=-1;
                stack.accountId="";
        	}
        	else if(SipSettings.mb==1) stack.logEvent(4,"EVENT,tunneling set to 1b");
        }		  
  
    }catch(Throwable e) {}
    
    try {
    	// A server containing config.eD raises tr to 7 when it is below 3, sets tG to 2 and lifts
    	// config.uf to at least 40. Otherwise a tr of 7 is replaced by vm when vm is 0 or more.
    	if(stack.getServer().indexOf(config.eD)>=0) {
        	if(SipSettings.tr<3) SipSettings.tr=7;
        	SipSettings.tG=2;
	        if(config.uf<40) config.uf=40; 
	        config.log(5,"EVENT,set iswsptrt3 to "+SipSettings.str(SipSettings.tr));
       	}
        else if(SipSettings.tr==7 && SipSettings.vm>=0) {
       		SipSettings.tr=SipSettings.vm;
       		config.log(5,"EVENT,set iswsptrt4 to "+SipSettings.str(SipSettings.tr));
        }
        
        // The same an() 3, 4 or 5 case as in loadSettings now forces md to 2 and turns off STUN
        // and rport without checking for a direct server. Encryption without a direct server turns
        // off the same two.
        if( config.an()==3 || config.an()==4 || config.an()==5) {
  			config.md=2;
  			SipSettings.useStun=0;
    		config.useRport=0;
        }
        else if(SipSettings.me && SipSettings.mk.length()<=0) {
        	config.useRport=0;
    		SipSettings.useStun=0;
        }
        
        // cfgnetworkspeed, cfgcpuspeed and setqos are plain int reads placed in the tunneling
        // block, so a tunneling exception skips them.
        config.cfgnetworkspeed=SipSettings.parseInt(config.getStringSetting("cfgnetworkspeed","").toLowerCase().trim(),config.cfgnetworkspeed);
        config.cfgcpuspeed=SipSettings.parseInt(config.getStringSetting("cfgcpuspeed","").toLowerCase().trim(),config.cfgcpuspeed);
        config.setqos=SipSettings.parseInt(config.getStringSetting("setqos","").toLowerCase().trim(),config.setqos); 

    }catch(Throwable e){}

    try {
        // The outbound proxy address is stored in stack.callId, which the tunneling checks above
        // test for emptiness. It is copied into stack.proxy and stack.proxyPort_ only when
        // SipSettings.uU is empty.
        stack.callId=config.getStringSetting("proxyaddress","").trim(); //outbound proxy
   		if( stack.callId.length()>0 && SipSettings.uU.length()<=0) {
   			stack.proxy=stack.callId;stack.proxyPort_=stack.proxy;
        }

	    // config.aj supplies the number rewrite rules stored in config.sl; the result is logged
	    // only when non-empty.
	    config.sl=config.aj();
        if(config.sl.length()>0) stack.logEvent(5,"EVENT, number rewrite rules: "+config.sl);

    } catch(Throwable e19) {}

    
    try 
    {
    	// This block loads API keys, HTTP and STUN server addresses, tunnel ports and statistics
    	// counters, then the video settings. One exception anywhere in it skips the rest,
    	// including all video keys.
    	SipSettings.customsipheader=config.getStringSetting("customsipheader",SipSettings.customsipheader).trim();
        config.D=config.getStringSetting("apikey",config.D).trim();
    	config.E=config.getStringSetting("serverapikey",config.E).trim();
    	config.F=config.getStringSetting("serverapiurl",config.F).trim();
    	config.archive=config.getStringSetting("archive",config.archive).trim();
    	SipSettings.mp=config.getStringSetting("httpserveraddress","").trim();
        config.bargeinheader=config.getStringSetting("bargeinheader",config.bargeinheader).trim();
    	config.wpnotificationprefix=config.getStringSetting("wpnotificationprefix",config.wpnotificationprefix).trim();
    	config.continouscallto=config.getStringSetting("continouscallto","").trim();
    	config.stunServerAddress=config.getStringSetting("stunserveraddress","").trim();
    	// The second STUN address goes into config.ec. Both STUN addresses fall back to empty text
    	// rather than to their current values.
    	config.ec=config.getStringSetting("stunserveraddress2","").trim();
    	SipSettings.remotehttpport=SipSettings.parseInt(config.getStringSetting("remotehttpport","").toLowerCase().trim(),SipSettings.remotehttpport);
    	SipSettings.tunnelPort=SipSettings.parseInt(config.getStringSetting("remotetunneltlsport","").toLowerCase().trim(),SipSettings.tunnelPort);
        // The TOS value, AEC and re-INVITE flags and the STUN failure counters are plain int
        // reads.
        config.udptos=SipSettings.parseInt(config.getStringSetting("udptos","").toLowerCase().trim(),config.udptos);

        config.doaecFastManual=SipSettings.parseInt(config.getStringSetting("doaec_fast_manual","").toLowerCase().trim(),config.doaecFastManual);
        config.sendreinviteonnoaudio=SipSettings.parseInt(config.getStringSetting("sendreinviteonnoaudio","").toLowerCase().trim(),config.sendreinviteonnoaudio);

         config.stunisnotokcount=SipSettings.parseInt(config.getStringSetting("stunisnotokcount","").toLowerCase().trim(),config.stunisnotokcount);
         config.stunisnotokcount2=SipSettings.parseInt(config.getStringSetting("stunisnotokcount2","").toLowerCase().trim(),config.stunisnotokcount2);
        
        config.vibrateMode=SipSettings.parseInt(config.getStringSetting("vibrate","").toLowerCase().trim(),config.vibrateMode);
        
        // allcallcount and allsucccallcount reload stored counters into config.sD and
        // allsucccallcount.
        config.sD=SipSettings.parseInt(config.getStringSetting("allcallcount","").toLowerCase().trim(),config.sD);

        config.allsucccallcount=SipSettings.parseInt(config.getStringSetting("allsucccallcount","").toLowerCase().trim(),config.allsucccallcount);
        
        // The audio device hashes, jitter statistics and exit settings are plain reads; exiturl is
        // trimmed.
        config.audiodevicehash=SipSettings.parseInt(config.getStringSetting("audiodevicehash","").toLowerCase().trim(),config.audiodevicehash);
        config.audiodevicehash2=SipSettings.parseInt(config.getStringSetting("audiodevicehash2","").toLowerCase().trim(),config.audiodevicehash2);

        config.statJitterStart=SipSettings.parseInt(config.getStringSetting("stat_jitter_start","").toLowerCase().trim(),config.statJitterStart);
        config.statJitterAll=SipSettings.parseInt(config.getStringSetting("stat_jitter_all","").toLowerCase().trim(),config.statJitterAll);
        config.exitmethod=SipSettings.parseInt(config.getStringSetting("exitmethod","").toLowerCase().trim(),config.exitmethod);
        config.exiturl=config.getStringSetting("exiturl",config.exiturl).trim();
        config.skipaudiodevfail=SipSettings.parseInt(config.getStringSetting("skipaudiodevfail","").toLowerCase().trim(),config.skipaudiodevfail);
        
        
        // remotetcptunnelingrport is the last non-video key in this block.
        config.remotetcptunnelingrport=SipSettings.parseInt(config.getStringSetting("remotetcptunnelingrport","").toLowerCase().trim(),config.remotetcptunnelingrport);

        //video settings
        if(SipSettings.tH) {
	        // Video keys are read only while SipSettings.tH is set; has_video is parsed into
	        // videoSupported first.
	        SipSettings.videoSupported=SipSettings.parseInt(config.getStringSetting("has_video","").toLowerCase().trim(),SipSettings.videoSupported);
	
	        // A cfgvideo of 0 or more is stored in SipSettings.tK and resets four video defaults
	        // to 1, 6, 1 and 5 before the switch. Values without a case label, such as 0 or 7,
	        // leave videoSupported false.
	        int videoConfig=SipSettings.parseInt(config.getStringSetting("cfgvideo","").toLowerCase().trim(),-1);
	    	if(videoConfig>=0) {
	    		SipSettings.tK=videoConfig;
	    		
	            config.videoSendsdp=1;
	            config.videoAutoAccept=6;
	            config.videoAutosend=1;
	            config.videoAutosendonrec=5;

	    		switch(videoConfig) {
	            // Case 2 also clears SipSettings.tH, so the final gating block disables video
	            // regardless of later keys.
	            case 2:
	            	SipSettings.tH=false;SipSettings.videoSupported=false;
	            	break;
	            case 4:
	            	SipSettings.videoSupported=false;
	            	break;
	            case 6:
	            	SipSettings.videoSupported=true;
	            	break;
	            // Cases 8 and 10 enable video with stronger auto-send and auto-accept values and
	            // reset config.AA, AC, AD and AS, with AC stamped by SipSettings.now().
	            case 8:
	            	SipSettings.videoSupported=true;
	    	        config.videoSendsdp=1;
	    	        config.videoAutoAccept=10;
	    	        config.videoAutosend=2;
	    	        config.videoAutosendonrec=10;
	    	        config.AA=false;
	    	        config.AC=SipSettings.now();
	    	        config.AD=0;
	    	        config.AS=true;
	    	        break;
	            case 10:
	            	SipSettings.videoSupported=true;
	    	        config.videoSendsdp=2;
	    	        config.videoAutoAccept=15;
	    	        config.videoAutosend=2;
	    	        config.videoAutosendonrec=15;
	    	        config.AA=false;
	    	        config.AC=SipSettings.now();
	    	        config.AD=0;
	    	        config.AS=true;
	    	        break;
	            default:
	            	SipSettings.videoSupported=false;
	            	break;
	            }
	    	}

	    	
	        // The detailed video keys load when video ended up supported or cfgvideo is above 2,
	        // so a forced profile still reads them even if videoSupported is false.
	        if(SipSettings.videoSupported || videoConfig>2) {
		        config.videoTestmode=SipSettings.parseInt(config.getStringSetting("video_testmode","").toLowerCase().trim(),config.videoTestmode);
		         
		        // Each video key keeps its current field as fallback, so the profile values set by
		        // the switch above survive unless a key overrides them.
		        config.videoSendsdp=SipSettings.parseInt(config.getStringSetting("video_sendsdp","").toLowerCase().trim(),config.videoSendsdp);
		        config.videoAutoAccept=SipSettings.parseInt(config.getStringSetting("video_autoaccept","").toLowerCase().trim(),config.videoAutoAccept);
		        config.videoAutosendonrec=SipSettings.parseInt(config.getStringSetting("video_autosendonrec","").toLowerCase().trim(),config.videoAutosendonrec);
		        config.videoAutosend=SipSettings.parseInt(config.getStringSetting("video_autosend","").toLowerCase().trim(),config.videoAutosend);
		
		        config.videoRecorderlaunchmode=SipSettings.parseInt(config.getStringSetting("video_recorderlaunchmode","").toLowerCase().trim(),config.videoRecorderlaunchmode);
		        config.videoPlayerlaunchmode=SipSettings.parseInt(config.getStringSetting("video_playerlaunchmode","").toLowerCase().trim(),config.videoPlayerlaunchmode);
		        config.videoDownloadmode=SipSettings.parseInt(config.getStringSetting("video_downloadmode","").toLowerCase().trim(),config.videoDownloadmode);
		        config.h264Payload=SipSettings.parseInt(config.getStringSetting("video_h264payload","").toLowerCase().trim(),config.h264Payload);
		        config.h263Payload=SipSettings.parseInt(config.getStringSetting("video_h263payload","").toLowerCase().trim(),config.h263Payload);
		        config.videoMpeg4payload=SipSettings.parseInt(config.getStringSetting("video_mpeg4payload","").toLowerCase().trim(),config.videoMpeg4payload);
		        // After the three payload reads, nL, nG and nJ are copied from the H.264, H.263
		        // and MPEG-4 payloads, so they mirror the loaded values.
		        config.nL=config.h264Payload;config.nG=config.h263Payload;config.nJ=config.videoMpeg4payload;
		        config.nD=SipSettings.parseInt(config.getStringSetting("video_profile","").toLowerCase().trim(),config.nD);
		        config.videoExitmethod=SipSettings.parseInt(config.getStringSetting("video_exitmethod","").toLowerCase().trim(),config.videoExitmethod);
		        config.videoExiturl=config.getStringSetting("video_exiturl",config.videoExiturl).trim();
		
		        config.videoMuxer=config.getStringSetting("video_muxer",config.videoMuxer);
		        config.videoMlibdirplay=config.getStringSetting("video_mlibdirplay",config.videoMlibdirplay);
		        config.videoMlibdirrec=config.getStringSetting("video_mlibdirrec",config.videoMlibdirrec);
		        config.videoSdpfilepath=config.getStringSetting("video_sdpfilepath",config.videoSdpfilepath);
		        config.videoSdpfilename=config.getStringSetting("video_sdpfilename",config.videoSdpfilename);
		        config.videoVenc=config.getStringSetting("video_venc",config.videoVenc);
		        config.videoCaching=SipSettings.parseInt(config.getStringSetting("video_caching","").toLowerCase().trim(),config.videoCaching);
		        config.videoFps=SipSettings.parseInt(config.getStringSetting("video_fps","").toLowerCase().trim(),config.videoFps);
		        config.videoLevel=SipSettings.parseInt(config.getStringSetting("video_level","").toLowerCase().trim(),config.videoLevel);
		        config.videoVwidth=SipSettings.parseInt(config.getStringSetting("video_vwidth","").toLowerCase().trim(),config.videoVwidth);
		        config.videoVheight=SipSettings.parseInt(config.getStringSetting("video_vheight","").toLowerCase().trim(),config.videoVheight);
		        config.videoFwidth=SipSettings.parseInt(config.getStringSetting("video_fwidth","").toLowerCase().trim(),config.videoFwidth);
		        config.videoFheight=SipSettings.parseInt(config.getStringSetting("video_fheight","").toLowerCase().trim(),config.videoFheight);
		        config.videoBitrate=SipSettings.parseInt(config.getStringSetting("video_bitrate","").toLowerCase().trim(),config.videoBitrate);
		        config.videoPayloadrewrite=SipSettings.parseInt(config.getStringSetting("video_payloadrewrite","").toLowerCase().trim(),config.videoPayloadrewrite);
		        config.videoPayloadrewriteRtp=SipSettings.parseInt(config.getStringSetting("video_payloadrewrite_rtp","").toLowerCase().trim(),config.videoPayloadrewriteRtp);
		        config.videoSeparatejvm=SipSettings.parseInt(config.getStringSetting("video_separatejvm","").toLowerCase().trim(),config.videoSeparatejvm);
		        config.videoLivecache=SipSettings.parseInt(config.getStringSetting("video_livecache","").toLowerCase().trim(),config.videoLivecache);
		        config.videoNetworkcache=SipSettings.parseInt(config.getStringSetting("video_networkcache","").toLowerCase().trim(),config.videoNetworkcache);
		        config.videoNeedlocalplayback=SipSettings.parseInt(config.getStringSetting("video_needlocalplayback","").toLowerCase().trim(),config.videoNeedlocalplayback);
		        config.videoSeparatelocalplayback=SipSettings.parseInt(config.getStringSetting("video_separatelocalplayback","").toLowerCase().trim(),config.videoSeparatelocalplayback);

		        config.mvidelaunchType=SipSettings.parseInt(config.getStringSetting("mvidelaunch_type","").toLowerCase().trim(),config.mvidelaunchType);

		        config.videoPort=SipSettings.parseInt(config.getStringSetting("video_port","").toLowerCase().trim(),config.videoPort);
		        config.videoPlayerPort=SipSettings.parseInt(config.getStringSetting("video_player_port","").toLowerCase().trim(),config.videoPlayerPort);
		        config.videoRecPort=SipSettings.parseInt(config.getStringSetting("video_rec_port","").toLowerCase().trim(),config.videoRecPort);
		        config.videoScreenPort=SipSettings.parseInt(config.getStringSetting("video_screen_port","").toLowerCase().trim(),config.videoScreenPort);

		        config.videoCodecUse=SipSettings.parseInt(config.getStringSetting("video_codec_use","").toLowerCase().trim(),config.videoCodecUse);
		        config.nA=config.getStringSetting("profilelevelid",config.nA);
		        // sprop is read twice, into config.sprop and config.nC. A positive frame rate or
		        // level then replaces both with the text d, overriding anything loaded.
		        config.sprop=config.getStringSetting("sprop",config.sprop);
		        config.nC=config.getStringSetting("sprop",config.nC);
		        if(config.videoFps>0) {
		        	config.sprop="d"; config.nC="d";
		        }
		        if(config.videoLevel>0) {
		        	config.sprop="d"; config.nC="d";
		        }
		        config.videoRecordparams=config.getStringSetting("video_recordparams",config.videoRecordparams);
		        config.videoCodecparams=config.getStringSetting("video_codecparams",config.videoCodecparams);
	
		        config.videoCodec=config.getStringSetting("video_codec",config.videoCodec);
		        config.videoIp=config.getStringSetting("video_ip",config.videoIp);
		        config.videoPlayerIp=config.getStringSetting("video_player_ip",config.videoPlayerIp);
		        config.videoRecIp=config.getStringSetting("video_rec_ip",config.videoRecIp);
		        config.videoScreenIp=config.getStringSetting("video_screen_ip",config.videoScreenIp);
		        config.videoHtmlpagename=config.getStringSetting("video_htmlpagename",config.videoHtmlpagename);
		        config.videoHtmlpagenamerec=config.getStringSetting("video_htmlpagenamerec",config.videoHtmlpagenamerec);
		        config.videoHtmlpagemode=config.getStringSetting("video_htmlpagemode",config.videoHtmlpagemode);
		        config.videoWebcamname=config.getStringSetting("video_webcamname",config.videoWebcamname);
			    // A non-empty webcam name is URL-encoded as UTF-8 so it can be placed into a URL.
			    // An encoding failure throws out of this block and skips the remaining video keys.
			    if(config.videoWebcamname.length()>0) config.videoWebcamname=URLEncoder.encode(config.videoWebcamname,"UTF-8");
		        // The generic, player, recorder and screen parameter groups each load an MRL, nine
		        // parameters and three extra parameters, all stored as given.
		        config.videoMrl=config.getStringSetting("video_mrl",config.videoMrl);
		        config.videoParam1=config.getStringSetting("video_param1",config.videoParam1);
		        config.videoParam2=config.getStringSetting("video_param2",config.videoParam2);
		        config.videoParam3=config.getStringSetting("video_param3",config.videoParam3);
		        config.videoParam4=config.getStringSetting("video_param4",config.videoParam4);
		        config.videoParam5=config.getStringSetting("video_param5",config.videoParam5);
		        config.videoParam6=config.getStringSetting("video_param6",config.videoParam6);
		        config.videoParam7=config.getStringSetting("video_param7",config.videoParam7);
		        config.videoParam8=config.getStringSetting("video_param8",config.videoParam8);
		        config.videoParam9=config.getStringSetting("video_param9",config.videoParam9);
		        config.videoAddparam1=config.getStringSetting("video_addparam1",config.videoAddparam1);
		        config.videoAddparam2=config.getStringSetting("video_addparam2",config.videoAddparam2);
		        config.videoAddparam3=config.getStringSetting("video_addparam3",config.videoAddparam3);
		        
		        config.videoPlayerMrl=config.getStringSetting("video_player_mrl",config.videoPlayerMrl);
		        config.videoPlayerParam1=config.getStringSetting("video_player_param1",config.videoPlayerParam1);
		        config.videoPlayerParam2=config.getStringSetting("video_player_param2",config.videoPlayerParam2);
		        config.videoPlayerParam3=config.getStringSetting("video_player_param3",config.videoPlayerParam3);
		        config.videoPlayerParam4=config.getStringSetting("video_player_param4",config.videoPlayerParam4);
		        config.videoPlayerParam5=config.getStringSetting("video_player_param5",config.videoPlayerParam5);
		        config.videoPlayerParam6=config.getStringSetting("video_player_param6",config.videoPlayerParam6);
		        config.videoPlayerParam7=config.getStringSetting("video_player_param7",config.videoPlayerParam7);
		        config.videoPlayerParam8=config.getStringSetting("video_player_param8",config.videoPlayerParam8);
		        config.videoPlayerParam9=config.getStringSetting("video_player_param9",config.videoPlayerParam9);
		        config.videoPlayerAddparam1=config.getStringSetting("video_player_addparam1",config.videoPlayerAddparam1);
		        config.videoPlayerAddparam2=config.getStringSetting("video_player_addparam2",config.videoPlayerAddparam2);
		        config.videoPlayerAddparam3=config.getStringSetting("video_player_addparam3",config.videoPlayerAddparam3);
		        
		        config.videoRecMrl=config.getStringSetting("video_rec_mrl",config.videoRecMrl);
		        config.videoRecParam1=config.getStringSetting("video_rec_param1",config.videoRecParam1);
		        config.videoRecParam2=config.getStringSetting("video_rec_param2",config.videoRecParam2);
		        config.videoRecParam3=config.getStringSetting("video_rec_param3",config.videoRecParam3);
		        config.videoRecParam4=config.getStringSetting("video_rec_param4",config.videoRecParam4);
		        config.videoRecParam5=config.getStringSetting("video_rec_param5",config.videoRecParam5);
		        config.videoRecParam6=config.getStringSetting("video_rec_param6",config.videoRecParam6);
		        config.videoRecParam7=config.getStringSetting("video_rec_param7",config.videoRecParam7);
		        config.videoRecParam8=config.getStringSetting("video_rec_param8",config.videoRecParam8);
		        config.videoRecParam9=config.getStringSetting("video_rec_param9",config.videoRecParam9);
		        config.videoRecAddparam1=config.getStringSetting("video_rec_addparam1",config.videoRecAddparam1);
		        config.videoRecAddparam2=config.getStringSetting("video_rec_addparam2",config.videoRecAddparam2);
		        config.videoRecAddparam3=config.getStringSetting("video_rec_addparam3",config.videoRecAddparam3);

		        config.videoScreenMrl=config.getStringSetting("video_screen_mrl",config.videoScreenMrl);
		        config.videoScreenParam1=config.getStringSetting("video_screen_param1",config.videoScreenParam1);
		        config.videoScreenParam2=config.getStringSetting("video_screen_param2",config.videoScreenParam2);
		        config.videoScreenParam3=config.getStringSetting("video_screen_param3",config.videoScreenParam3);
		        config.videoScreenParam4=config.getStringSetting("video_screen_param4",config.videoScreenParam4);
		        config.videoScreenParam5=config.getStringSetting("video_screen_param5",config.videoScreenParam5);
		        config.videoScreenParam6=config.getStringSetting("video_screen_param6",config.videoScreenParam6);
		        config.videoScreenParam7=config.getStringSetting("video_screen_param7",config.videoScreenParam7);
		        config.videoScreenParam8=config.getStringSetting("video_screen_param8",config.videoScreenParam8);
		        config.videoScreenParam9=config.getStringSetting("video_screen_param9",config.videoScreenParam9);
		        config.videoScreenAddparam1=config.getStringSetting("video_screen_addparam1",config.videoScreenAddparam1);
		        config.videoScreenAddparam2=config.getStringSetting("video_screen_addparam2",config.videoScreenAddparam2);
		        config.videoScreenAddparam3=config.getStringSetting("video_screen_addparam3",config.videoScreenAddparam3);
		        
		    	// The profile is applied a second time after the detailed keys, so its minimums
		    	// win. Case 7 only raises values below its floors, while case 10 sets auto-accept
		    	// and auto-send-on-receive to 15 outright. Example: under case 7 a
		    	// video_autoaccept of 2 becomes 5 and a value of 8 stays.
		    	if(videoConfig>=0) {
		    		switch(videoConfig) {
		            case 2:SipSettings.tH=false;SipSettings.videoSupported=false;break;
		            case 4:SipSettings.videoSupported=false;break;
		    	    case 6:SipSettings.videoSupported=true;break;
		            case 7:SipSettings.videoSupported=true;
		                if(config.videoSendsdp<=0) config.videoSendsdp=1;
		                if(config.videoAutoAccept<3) config.videoAutoAccept=5;
		                if(config.videoAutosend<2) config.videoAutosend=2;
		                if(config.videoAutosendonrec<10) config.videoAutosendonrec=10;
			    		config.AA=false;
			    		config.AC=SipSettings.now();
			            config.AD=0;config.AS=true;
			            break;
		            case 10:SipSettings.videoSupported=true;
		                if(config.videoSendsdp<2) config.videoSendsdp=2;
		                config.videoAutoAccept=15;
		                if(config.videoAutosend<2) config.videoAutosend=2;
		                config.videoAutosendonrec=15;
			    		config.AA=false;
			    		config.AC=SipSettings.now();
			            config.AD=0;config.AS=true;
		            	break;
		            default:break;
		            }
		    	}
	
	        }
        }
    }catch(Throwable ei){};
    
    try {
    	// Video is forced off when tH is false, when config.uf is below 40 or when hasCamera
    	// reports no camera. These checks run after all the keys, so no setting can override them.
    	if(!SipSettings.tH) SipSettings.videoSupported=false;
    	if(config.uf<40) SipSettings.videoSupported=false;
    	if(config.hasCamera()==false) SipSettings.videoSupported=false;
    	if(SipSettings.videoSupported) {
    		// With video still on, sending SDP is forced to at least 1. When both auto-accept and
    		// auto-send are 0 or less, they become 5 and 1.
    		if(config.videoSendsdp<=0) config.videoSendsdp=1;
    		if(config.videoAutoAccept<=0 && config.videoAutosend<=0) {
    			config.videoAutoAccept=5;
    			config.videoAutosend=1;
    		}
    	}
	}catch(Throwable ei){};
    
	}
	
	/**
	 * Sets the audio codec level statics SipSettings.qe through qp and their config mirrors qI
	 * through qO. It first zeroes them, then fills one table chosen by config.X() and the CPU
	 * speed, then applies an explicit codec list, and finally applies licence-level caps and a
	 * last-resort default. A second block derives PLC, echo cancellation, noise suppression and
	 * AGC from the *_orig settings. A third copies the uU, uX, uY and uZ overrides into the stack.
	 */
	private void  selectCodecs() {
    	try {
			
		    // A non-zero subshighcpuusage2 calls config.f(false). The value is also used later to
		    // steer the PLC and echo-cancellation choices.
		    config.subshighcpuusage2=SipSettings.parseInt(config.getStringSetting("subshighcpuusage2",""),config.subshighcpuusage2);
		    if(config.subshighcpuusage2!=0) config.f(false);
		     
            // The list is wrapped in commas so entries match whole, not as substrings. Example:
            // codec 1,12 becomes ,1,12, which contains ,1, and ,12, but not ,2,.
            String codecList = "," + config.readSetting("codec") + ",";
            stack.logEvent(5, "EVENT, selected codecstr is " + codecList);
            boolean autoCodec=false;
            // A -1 entry selects automatic mode: the tables decide alone, and a pending
            // alwaysallowlowcodec of 1 becomes 2. With an explicit list, a 1 becomes 0.
            if (codecList.indexOf(",-1,") >= 0) {
           	    if (SipSettings.alwaysallowlowcodec == 1) {
           	    	SipSettings.alwaysallowlowcodec = 2;
           	    }
           	    autoCodec=true;
            } else {
                if(SipSettings.alwaysallowlowcodec == 1) SipSettings.alwaysallowlowcodec = 0;
            }        
            
   		    // A bare alias in authName, compared without case, is replaced by a fixed host name.
   		    // Any authName containing that host's domain then gets the same tr, tG and uf raise
   		    // used for config.eD servers.
   		    if(stack.authName.length()>0 && stack.authName.equalsIgnoreCase("mizu")) stack.authName="voip.acme.example";
   		    if(stack.authName.indexOf("acme.example")>=0) {
   		    	if(SipSettings.tr<3) SipSettings.tr=7;
   		    	SipSettings.tG=2;
   		        if(config.uf<40) config.uf=40; 
   		    }
            else if(SipSettings.tr==7 && SipSettings.vm>=0) SipSettings.tr=SipSettings.vm;
            
            // Every level is zeroed before the tables run, so the values loadSettings read from
            // the use_* keys are replaced here.
            SipSettings.qe=0;
            SipSettings.qi=0;

            SipSettings.qj=0;
            SipSettings.qk=0;
            SipSettings.ql=0;

            SipSettings.qf=0;
            SipSettings.qg=0;
            SipSettings.qh=0;
            
            config.qI=0;
            config.qJ=0;
            config.qK=0;

            SipSettings.qm=0;
            SipSettings.qn=0;
            SipSettings.qo=0;
            SipSettings.qp=0;

            config.qL=0;
            config.qM=0;
            config.qN=0;
            config.qO=0;
            
            // The empty branch leaves canloadgsm alone on other architectures. On x86 or i686 it
            // is set to 1, and later in this method that value zeroes SipSettings.qe.
            if(AccountSettings.getSystemProperty("os.arch").indexOf("x86")<0 && AccountSettings.getSystemProperty("os.arch").indexOf("i686")<0) {
            	
            }
            else config.canloadgsm=1;

          // config.X() picks one of three table groups: above 1, exactly 1, or 0 and below. Within
          // each group the CPU speed thresholds pick one row. Slower rows also set
          // inccodecframecount, but only while codecframecount is 0.
          int perfLevel=config.X();
          
          // The first matching threshold wins. Example: with perfLevel 2 and a CPU speed of 1200,
          // the 1160 row applies and sets qi to 3 and qe to 1.
          if(perfLevel>1) {
        	  if(config.getCpuSpeed()>1400) {
		            SipSettings.qg=3;
		            config.qJ=3; //speexwb
		        	SipSettings.qh=1;
		        	config.qK=1; //speexuwb
		        	SipSettings.qf=1;
		        	config.qI=1; //speexnb
	        	    SipSettings.ql=2; //ilbc

	            	SipSettings.qi=3; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
	            	SipSettings.qe=2; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 51");
        	  }
        	  else if(config.getCpuSpeed()>1160) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
			        SipSettings.qh=1;
			        config.qK=1; //speexuwb
			        SipSettings.qf=2;
			        config.qI=2; //speexnb
			        
	                SipSettings.ql=2; //ilbc

	            	SipSettings.qi=3; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
	            	SipSettings.qe=1; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 101");
        	  }       	  
        	  else if(config.getCpuSpeed()>1000) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
	           	    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=2; //g729
	            	SipSettings.qj=2; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=2; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 52");
        	  }
        	  else if(config.getCpuSpeed()>700) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=2; //g729 
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=3; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 53");
        	  }
        	  else if(config.getCpuSpeed()>470) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=1; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=3; //gsm
		            if(config.codecframecount==0) config.inccodecframecount=2;
		            stack.logEvent(5,"EVENT, auto codec selection 102");
	          }
	          else {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=1; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
		           	SipSettings.qe=2; //gsm
		           	if(config.codecframecount==0) config.inccodecframecount=2;

		           	stack.logEvent(5,"EVENT, auto codec selection 54");
	          }
        	  
          }else if(perfLevel>0) {
        	// In the middle group, inccodecframecount is first set to 2 and the two slowest rows
        	// raise it to 3, all only while codecframecount is 0.
        	if(config.codecframecount==0) config.inccodecframecount=2;
        	if(config.getCpuSpeed()>1350) {
		            SipSettings.qg=2;
		            config.qJ=2; //speexwb
		        	SipSettings.qh=1;
		        	config.qK=1; //speexuwb
		        	SipSettings.qf=2;
		        	config.qI=2; //speexnb
	        	    SipSettings.ql=3; //ilbc

	            	SipSettings.qi=3; //g729
	            	SipSettings.qj=2; //pcmu
	            	SipSettings.qk=1; //pcma
	            	SipSettings.qe=1; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 101");
        	  }
        	  else if(config.getCpuSpeed()>1160) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
			        SipSettings.qh=1;
			        config.qK=1; //speexuwb
			        SipSettings.qf=2;
			        config.qI=2; //speexnb
	                SipSettings.ql=2; //ilbc

	            	SipSettings.qi=3; //g729
	            	SipSettings.qj=2; //pcmu
	            	SipSettings.qk=1; //pcma
	            	SipSettings.qe=1; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 103");
        	  }       	  
        	  else if(config.getCpuSpeed()>1000) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
	           	    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	// When tG is below 2, the 1000 row of this group sets ql to 2, and otherwise
	            	// to 1.
	            	if(SipSettings.tG<2)
	            		SipSettings.ql=2; //ilbc
	            	else
	            		SipSettings.ql=1; //ilbc

	            	SipSettings.qi=3; //g729
	            	SipSettings.qj=2; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=2; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 201");
        	  }
        	  else if(config.getCpuSpeed()>700) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=2; //g729 
	            	SipSettings.qj=2; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=2; //gsm

		            stack.logEvent(5,"EVENT, auto codec selection 301");
        	  }
        	  else if(config.getCpuSpeed()>470) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	            	config.qI=1; //speexnb
	            	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=1; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=2; //gsm

		            if(config.codecframecount==0) config.inccodecframecount=3;
		            stack.logEvent(5,"EVENT, auto codec selection 104");
        	  }
        	  else {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
				    SipSettings.qf=1;
	               	config.qI=1; //speexnb
	               	SipSettings.ql=1; //ilbc

	            	SipSettings.qi=1; //g729
	            	SipSettings.qj=3; //pcmu
	            	SipSettings.qk=1; //pcma
		            SipSettings.qe=1; //gsm
		            if(config.codecframecount==0) config.inccodecframecount=3;
		            
		            stack.logEvent(5,"EVENT, auto codec selection 401");
	          }
          }else {
        	  // The lowest group sets inccodecframecount to 3 up front, and its two slowest rows
        	  // raise it to 4, again only while codecframecount is 0.
        	  if(config.codecframecount==0) config.inccodecframecount=3;
        	  if(config.getCpuSpeed()>1350) {
			            SipSettings.qg=1;
			            config.qJ=1; //speexwb
			        	SipSettings.qh=1;
			        	config.qK=1; //speexuwb
			        	SipSettings.qf=2;
			        	config.qI=2; //speexnb
		        	    SipSettings.ql=3; //ilbc

		            	SipSettings.qi=3; //g729
		            	SipSettings.qj=1; //pcmu
		            	SipSettings.qk=1; //pcma
		            	SipSettings.qe=2; //gsm

			            stack.logEvent(5,"EVENT, auto codec selection 521");
	          }
	          else if(config.getCpuSpeed()>1160) {
	              SipSettings.qg=1;
	              config.qJ=1; //speexwb
		          SipSettings.qh=1;
		          config.qK=1; //speexuwb
		          SipSettings.qf=2;
		          config.qI=2; //speexnb
                  SipSettings.ql=2; //ilbc
		          SipSettings.qi=3;
		          SipSettings.qe=3;
		          SipSettings.qj=1;
	              SipSettings.qk=1;
		          stack.logEvent(5,"EVENT, auto codec selection 621");
	          }       	  
	          else if(config.getCpuSpeed()>1000) {
  	            SipSettings.qg=1;
    	        config.qJ=1; //speexwb
			    SipSettings.qh=1;
			    config.qK=1; //speexuwb
           	    SipSettings.qf=2;
            	config.qI=2; //speexnb
            	if(SipSettings.tG<2)
            		SipSettings.ql=2; //ilbc
            	else
            		SipSettings.ql=1; //ilbc
            	SipSettings.qi=3;
            	SipSettings.qj=1;
            	SipSettings.qk=1;
	            SipSettings.qe=3; //gsm
 	            stack.logEvent(5,"EVENT, auto codec selection 721");
	          }
	          else if(config.getCpuSpeed()>700) {
		         SipSettings.qg=1;
		         config.qJ=1; //speexwb
				 SipSettings.qh=1;
				 config.qK=1; //speexuwb
				 SipSettings.qf=1;
            	 config.qI=1; //speexnb
            	 SipSettings.ql=1; //ilbc
            	 SipSettings.qi=2; //g729 
            	 SipSettings.qj=2; //pcmu
            	 SipSettings.qk=1; //pcma
	             SipSettings.qe=3; //gsm
                 stack.logEvent(5,"EVENT, auto codec selection 821");
	          }
	          else if(config.getCpuSpeed()>470) {
	             SipSettings.qg=1;
		         config.qJ=1; //speexwb
				 SipSettings.qh=1;
				 config.qK=1; //speexuwb
				 SipSettings.qf=1;
            	 config.qI=1; //speexnb
            	 SipSettings.ql=1; //ilbc

            	 SipSettings.qi=1; //g729
            	 SipSettings.qj=2; //pcmu
            	 SipSettings.qk=1; //pcma
	             SipSettings.qe=3; //gsm

	             if(config.codecframecount==0) config.inccodecframecount=4;
 	             stack.logEvent(5,"EVENT, auto codec selection 921");
	          }
	          else {
	             SipSettings.qg=1;
		         config.qJ=1; //speexwb
				 SipSettings.qh=1;
				 config.qK=1; //speexuwb
				 SipSettings.qf=1;
             	 config.qI=1; //speexnb
        	     SipSettings.ql=1; //ilbc

             	 SipSettings.qi=1; //g729
             	 SipSettings.qj=3; //pcmu
             	 SipSettings.qk=1; //pcma
	             SipSettings.qe=2; //gsm
	             if(config.codecframecount==0) config.inccodecframecount=4;
	             stack.logEvent(5,"EVENT, auto codec selection 10");
	          }
          }
         
          // With an explicit list, each listed number lifts its level to 2 while keeping a table
          // value of 3, and each unlisted number drops its level to 1. Entry 8 counts only when tG
          // is above 1. Entries 5, 6 and 7 also update the config mirrors qI, qJ and qK.
          if(autoCodec==false) {
	             // Example: a table qj of 3 with 1 listed stays 3, a table qj of 1 with 1 listed
	             // becomes 2, and qj becomes 1 when 1 is missing from the list.
	             if(codecList.indexOf(",1,")>=0) {
	            	 if(SipSettings.qj>=3) SipSettings.qj=3;
		        	 else SipSettings.qj=2;
	             }
		         else SipSettings.qj=1;
	             if(codecList.indexOf(",2,")>=0) {
	            	 if(SipSettings.qk>=3) SipSettings.qk=3;
		        	 else SipSettings.qk=2;
	             }
		         else SipSettings.qk=1;
	             if(codecList.indexOf(",3,")>=0) {
	            	 if(SipSettings.qe>=3) SipSettings.qe=3;
		        	 else SipSettings.qe=2;
	             }
		         else SipSettings.qe=1;
	             if(codecList.indexOf(",4,")>=0) {
	            	 if(SipSettings.ql>=3) SipSettings.ql=3;
		        	 else SipSettings.ql=2;
	             }
		         else SipSettings.ql=1;
	             if(codecList.indexOf(",8,")>=0 && SipSettings.tG>1) {
	            	 if(SipSettings.qi>=3) SipSettings.qi=3;
		        	 else SipSettings.qi=2;
	             }
		         else SipSettings.qi=1;
	             if(codecList.indexOf(",5,")>=0) {
	            	 if(SipSettings.qf>=3) {
	            		 SipSettings.qf=3;config.qI=3;
	            	 }
		        	 else {
		        		 SipSettings.qf=2;config.qI=2;
		        	 }
	             }
		         else {SipSettings.qf=1;config.qI=1;}
	             if(codecList.indexOf(",6,")>=0) {
	            	 if(SipSettings.qg>=3) {
	            		 SipSettings.qg=3;config.qJ=3;
	            	 }
		        	 else {
		        		 SipSettings.qg=2;config.qJ=2;
		        	 }
	             }
		         else {SipSettings.qg=1;config.qJ=1;}
	             if(codecList.indexOf(",7,")>=0) {
	            	 if(SipSettings.qh>=3) {
	            		 SipSettings.qh=3;config.qK=3;
	            	 }
		        	 else {
		        		 SipSettings.qh=2;config.qK=2;
		        	 }
	             }
		         else {SipSettings.qh=1;config.qK=1;}  
          }
         
          // With tG below 2, qi is limited: 0 when tG is 0 or below, otherwise 1. The exception is
          // automatic mode with perfLevel below 2, a CPU above 900 and qi already at least 2,
          // which keeps 2.
          if(SipSettings.qi>0 && SipSettings.tG<2) {
	          if(SipSettings.tG<=0) SipSettings.qi=0;
	          else if(SipSettings.qi>=2 && autoCodec  && perfLevel<2 && config.getCpuSpeed()>900) SipSettings.qi=2;
	          else SipSettings.qi=1;
          }
  
          // An hG of 0 is resolved by CPU speed: 2 above 1480 and 1 otherwise.
          if(config.hG==0) {
             if(config.getCpuSpeed()>1480) config.hG=2;
             else config.hG=1;  
          }
		            
          // The event line records tG, qi, the auto flag, tr, the CPU speed and the comma-wrapped
          // list, so the selection can be traced from logs.
          stack.logEvent(5,"EVENT,cdf "+SipSettings.str(SipSettings.tG)+" "+SipSettings.str(SipSettings.qi)+" "+
        		  ((autoCodec) ? "true " : "false ")+SipSettings.str(SipSettings.tr)+" "+SipSettings.str(config.getCpuSpeed())+" "+codecList);
		    
	    }catch(Throwable e33){}
	      
	      try {
	    	// PLC is on when plc_orig exceeds 1. For exactly 1 it depends on subshighcpuusage2 (on
	    	// at -9 or below, on below 9 with a CPU above 700, otherwise off). Zero or below turns
	    	// it off. Example: plc_orig 1, subshighcpuusage2 0 and CPU 800 gives on.
	    	config.plcOrig=SipSettings.parseInt(config.getStringSetting("plc_orig",""),config.plcOrig);
	        if(config.plcOrig>0) {
	    	 if(config.plcOrig>1) config.plc=true;
	    	 else if(config.subshighcpuusage2<=-9) config.plc=true;
	    	 else if(config.subshighcpuusage2<9 && config.getCpuSpeed()>700) config.plc=true;
	    	 else config.plc=false;
	        }
	        else config.plc=false;
	        // config.gS copies the PLC result so both fields agree.
	        config.gS=config.plc;
	    	
            config.hardwaremedia=SipSettings.parseInt(config.getStringSetting("hardwaremedia","").toLowerCase().trim(),config.hardwaremedia);    		
            
            config.denoiseOrig=SipSettings.parseInt(config.getStringSetting("denoise_orig","").toLowerCase().trim(),config.denoiseOrig);
            config.im=SipSettings.parseInt(config.getStringSetting("agc_orig","").toLowerCase().trim(),config.im);
            
            config.doAecCalculated=SipSettings.parseInt(config.getStringSetting("doaeccalculated",""),config.doAecCalculated);
            config.hz=config.readSetting("aec_orig");
    		
            // The aec_orig list is wrapped in commas, and the first match in the order -1, 0, 1,
            // 2, 3, 4 picks the mode; an empty or unknown list falls back to automatic.
            String aecList = "," + config.readSetting("aec_orig") + ",";
            stack.logEvent(5, "EVENT, selected aec is " + aecList);

    		boolean aecAuto=false;
    		boolean aecOff=false;
    		boolean aecPhone=false;
    		boolean aecNative=false;
    		boolean aecFast=false;
    		boolean aecVolume=false;
    		
            if (aecList.indexOf(",-1,") >= 0) aecAuto=true;
            else if(aecList.indexOf(",0,")>=0) aecOff=true;
            else if(aecList.indexOf(",1,")>=0) aecPhone=true;
            else if(aecList.indexOf(",2,")>=0) aecNative=true;
            else if(aecList.indexOf(",3,")>=0) aecFast=true;
            else if(aecList.indexOf(",4,")>=0) aecVolume=true;
            if(aecAuto == false && aecOff == false && aecPhone == false && aecNative == false && aecFast == false && aecVolume == false) aecAuto = true;
		    
        	if(aecAuto) {
        		aecVolume=false;
        		aecFast=false;
        		aecNative=false;
        		aecPhone=false;
        		aecOff=false;
        	}

            if(aecOff && (aecAuto || aecPhone || aecNative || aecFast || aecVolume) ) aecOff=false;
            
            // aecSetting and hA are zeroed first. Off keeps 0, the entry 1 gives hA 2, automatic
            // gives hA 1, and the entries 2, 3 and 4 leave both at 0.
            config.aecSetting=0;
            config.hA=0;

		    if(aecOff) {
		    	config.hA=0;
   		    	config.aecSetting=0;
		    }
		    else if(aecPhone) {
		    	config.hA=2;
   		    	config.aecSetting=2;
		    }
		    else if(aecAuto) {
		    	config.hA=1;
   		    	config.aecSetting=1;
		    }
		    
		    // Off also clears hC, hE and hF; entries 3, 2 and 4 set hC, hE and hF to 2
		    // respectively.
		    if(aecOff) {
		       	config.hC=0;
		       	config.hE=0;
		       	config.hF=0;
		    }
		    else if(aecFast) {
		    	config.hC=2;  
		    }
		    else if(aecNative) {
		    	config.hE=2;  
		    }
		    else if(aecVolume) {
		    	config.hF=2;  
		    }
		 
		    // With hA 2 echo cancellation is on. With hA 1 it goes through the cascade on
		    // subshighcpuusage2, doAecCalculated and CPU speed. Example: subshighcpuusage2 0,
		    // doAecCalculated 0, im and denoiseOrig at most 1 and CPU 1200 reach the last tier,
		    // where 1200 exceeds 1150, so aecSetting is 1.
		    if(config.hA>0) {
		 	    if(config.hA>1) config.aecSetting=1;
		 		else if(config.subshighcpuusage2>=0 && config.doAecCalculated==1) config.aecSetting=0;
		 		else if(config.subshighcpuusage2<=0 && config.doAecCalculated==2) config.aecSetting=1;
		 		else if(config.subshighcpuusage2<=-18) config.aecSetting=1;
		 		else if(config.subshighcpuusage2>=18 || config.doAecCalculated==1) config.aecSetting=0;
		 		else if(config.doAecCalculated==2) config.aecSetting=1;
		 		else if(config.subshighcpuusage2<=-9) config.aecSetting=1;
		 		else if(config.subshighcpuusage2<9) {
		 			if(config.im>1 || config.denoiseOrig>1) {
		 			   if(config.getCpuSpeed()>850) config.aecSetting=1;
		 			   else config.aecSetting=0;
		 			}
		 			else {
		 			   if(config.getCpuSpeed()>1150) config.aecSetting=1;
		 			   else config.aecSetting=0;
		 			}
		 		}
		 		else config.aecSetting=0;
		    } else config.aecSetting=0;

    		// In automatic mode an hC of 1 becomes 0 or 2 by CPU speed and the aecSetting just
    		// computed, and an hE of 1 becomes 2 above 550 or 0 otherwise. hF is cleared.
    		if(aecAuto) {
		    	   if(config.hC==1) {
		    		  if(config.aecSetting == 1 && config.getCpuSpeed()<1000) {
		    			  config.hC=0;
	 		    	  }
		    		  else if(config.aecSetting > 1 && config.getCpuSpeed()<750) {
		    			  config.hC=0;
		    		  }
		    		  else {
			    		if(config.getCpuSpeed()>750) config.hC=2;
			    		else config.hC=0;
		    		  }
		    	   }
		    	   if(config.hE==1) {
			    		if(config.getCpuSpeed()>550) config.hE=2;
			    		else config.hE=0;
		    	   }
		 		   config.hF=0;  
		    }

		    // hardwaremedia 1 clears ic and io, while 2 sets them to 1. The denoise and AGC steps
		    // below may still raise them when hardwaremedia is not 1.
		    if(config.hardwaremedia==1) config.ic=0;
		    else if(config.hardwaremedia==2) config.ic=1;

            if(config.hardwaremedia==1) config.io=0;
            else if(config.hardwaremedia==2) config.io=1;
            
		    // denoiseOrig 0 or below turns denoise and ic off, and values above 2 and above 1
		    // force levels 2 and 1. For exactly 1, the level comes from CPU speed, with lower
		    // thresholds (1450 and 1250) when echo cancellation or a raised AGC is on.
		    if(config.denoiseOrig<=0) {config.denoiseSetting=0;config.ic=0;}
		    else if(config.denoiseOrig>2) {config.denoiseSetting=2;if(config.hardwaremedia!=1) config.ic=2;}
		    else if(config.denoiseOrig>1) {config.denoiseSetting=1;if(config.hardwaremedia!=1) config.ic=1;}
		    else if(config.aecSetting>0 || config.im>1 || config.im>1) {
		    	if(config.getCpuSpeed()>1450) config.denoiseSetting=2;
		    	else if(config.getCpuSpeed()>1250) config.denoiseSetting=1;
		    	else config.denoiseSetting=0;
		    } else {
		    	if(config.getCpuSpeed()>1600) config.denoiseSetting=2;
		    	else if(config.getCpuSpeed()>1350) config.denoiseSetting=1;
		    	else config.denoiseSetting=0;
		    }

		    // AGC follows the same pattern on config.im: forced off, 2 or 1 for explicit values,
		    // otherwise by CPU speed with thresholds 1550 and 1100 when echo cancellation is on,
		    // or 1550 and 1300 without it.
		    if(config.im<=0) {config.agcSetting=0;config.io=0;}
		    else if(config.im>2) {config.agcSetting=2;if(config.hardwaremedia!=1) config.io=2;}
		    else if(config.im>1) {config.agcSetting=1;if(config.hardwaremedia!=1) config.io=1;}
		    else if(config.aecSetting>0) {
		    	if(config.denoiseSetting>1 && config.getCpuSpeed()>1400) config.agcSetting=2;
		    	if(config.getCpuSpeed()>1550) config.agcSetting=2;
		    	else if(config.getCpuSpeed()>1100) config.agcSetting=1;
		    	else config.agcSetting=0;
		    } else {
		    	if(config.getCpuSpeed()>1550) config.agcSetting=2;
		    	else if(config.getCpuSpeed()>1300) config.agcSetting=1;
		    	else config.agcSetting=0;
		    }
   		    // One event line records the resolved aec, aecfast, aecnative, agc, denoise and plc
   		    // values.
   		    stack.logEvent(5, "EVENT, autovalues aec: " + SipSettings.str(config.aecSetting)+", aecfast: "+SipSettings.str(config.hC)+
   		    		", aecnative: " + SipSettings.str(config.hE)+
   		    	    ", agc: " + SipSettings.str(config.agcSetting)+", denoise: " + SipSettings.str(config.denoiseSetting)+", plc: " + SipSettings.str(config.plc));
 
		}catch(Throwable e33){}
	      
	  try {
        // Non-empty uU, uX, uY and uZ values replace the stack's server, user name, password and
        // default number fields directly.
        if(SipSettings.uU.length()>0) stack.serverAddress=SipSettings.uU;
        if(SipSettings.uX.length()>0) stack.username=SipSettings.uX;
        if(SipSettings.uY.length()>0) stack.password=SipSettings.uY;
        if(SipSettings.uZ.length()>0) stack.defaultNumber=SipSettings.uZ;
	  }catch(Throwable e){}

	  try {
		  // With disablewbonmac set, any narrow-band level above 1 and config.aI() true, the
		  // wide-band levels are capped at 1 in both the statics and the config mirrors.
		  if( config.disablewbonmac==true && ( SipSettings.ql>1 || SipSettings.qk>1 || SipSettings.qj>1 || SipSettings.qi>1 || SipSettings.qf>1 || SipSettings.qm>1 || SipSettings.qe>1 ) 
			   && config.aI()==true ) {
   		     if(SipSettings.qg>1) SipSettings.qg=1;
   		     if(SipSettings.qh>1) SipSettings.qh=1;
   	         if(config.qJ>1) config.qJ=1;
   	         if(config.qK>1) config.qK=1;
   	         if(SipSettings.qn>1) SipSettings.qn=1;
   		     if(SipSettings.qo>1) SipSettings.qo=1;
   		     if(SipSettings.qp>1) SipSettings.qp=1;
   	         if(config.qM>1) config.qM=1;
   		     if(config.qN>1) config.qN=1;
   		     if(config.qO>1) config.qO=1;
		  }
		  // After aD runs, config.uf gates codecs and features. Below 40 it zeroes qi, qg, qh, qn,
		  // qo and qp and disables stereo and conference. At 20 or below it also zeroes qf, qm and
		  // qe and sets transferMode to 0. Below 50 it zeroes ql.
		  SipSettings.aD();
	      if(config.uf<40) SipSettings.qi=0;
	      if(config.uf<40) SipSettings.qg=0;
	      if(config.uf<40) SipSettings.qh=0;
	      if(config.uf<=20) SipSettings.qf=0;
	      if(config.uf<40) SipSettings.qn=0;
	      if(config.uf<40) SipSettings.qo=0;
	      if(config.uf<40) SipSettings.qp=0;
	      if(config.uf<=20) SipSettings.qm=0;
	      if(config.uf<=20) SipSettings.qe=0;
	      if(config.uf<40) config.stereomode=false;
	      if(config.uf<50) SipSettings.ql=0;
	      if(config.uf<=20) config.transferMode=0;
	      if(config.uf<40) config.conferenceAllowed=false;
		  
		  // The config mirrors are copied from the statics after the gates, so both sides carry
		  // the capped levels.
		  config.qI=SipSettings.qf;
		  config.qJ=SipSettings.qg;
		  config.qK=SipSettings.qh;

		  config.qL=SipSettings.qm;
		  config.qM=SipSettings.qn;
		  config.qN=SipSettings.qo;
		  config.qO=SipSettings.qp;

		  // A canloadg729 or canloadgsm of 1 zeroes the matching level. For canloadgsm this
		  // includes the x86 case set earlier in this method.
		  if(config.canloadg729==1) {
			  stack.logEvent(3,"WARNING,disabling codec because cannot load");
			  SipSettings.qi=0;
		  }
	      if(config.canloadgsm==1) {
			  SipSettings.qe=0;
		  }
   	   
		  // When no codec level reached 2 after all caps, qj is set to 2, so at least one codec
		  // stays at level 2 or above.
		  if(SipSettings.ql<2 && SipSettings.qk<2 && SipSettings.qj<2 && SipSettings.qi<2 && SipSettings.qf<2 && SipSettings.qe<2 && SipSettings.qg<2 && SipSettings.qh<2 && SipSettings.qm<2 && SipSettings.qn<2 && SipSettings.qo<2 && SipSettings.qp<2 ) {
			  SipSettings.qj=2;
		  }

	  }catch(Throwable e){config.log(3,"init 0002",e);}	
	      	
	  // With preferusersettings set, stack.logSystemInfo runs once more after codec selection.
	  if(config.preferusersettings) stack.logSystemInfo();
	 
	}
		
	
	/**
	 * Runs the whole initialisation in order: common setup, provisioning, logging, locale and
	 * language, and the saved last-used values. Then loadSettings and the stack's own load, server
	 * and credential resolution, tunneling, codecs, password, call target and fixed overrides, and
	 * finally the contacts download. Each stage has its own catch, so a failure in one stage is
	 * logged at most and the next still runs. afterStartStage is 1 while common setup runs and 2
	 * when the method finishes.
	 */
	public final void onInit()
	{
		try {
			//skip the common setup while already initializing
    	    if(!(stack.afterStartStage>0 && stack.afterStartStage<10)) {
	    	    stack.afterStartStage=1;

	    	    try {
	    	    	if(config==null)
	    	    	{
	    	    		stack.engine=config;
	    	    		// A missing SipSettings is built from the stack's context and app settings
	    	    		// and linked back to the stack with setPhone.
	    	    		config=new SipSettings(stack.context,stack.appSettings);
	    	    		config.setPhone(stack);
	    	    		stack.logEvent(4,"EVENT,common initialized1");
	    	    	}
	    	    }catch(Throwable eee){ SipSettings.logException("ERROR: err424",eee); }
	    	    
	    	    try {
	    	  	    // CrashHandler.install is attempted once per common setup, and any failure is
	    	  	    // ignored.
	    	  	    CrashHandler.install();    		
	    	    }catch(Throwable eee){}
	    	    
	    	    stack.logEvent(5,"EVENT,on init");
	    	    
		        try {
		            // The platform default locale is saved into stack.locale only the first time,
		            // before the default is set to English, so the locale key can later restore it
		            // with def.
		            if(stack.locale==null) stack.locale=Locale.getDefault();
		        	Locale.setDefault(Locale.ENGLISH);
		    	}catch(Throwable ee2) { config.log(5,"phone.setlocaledef",ee2); }
			    
	        	try {   
	         	    // A fresh line-state array of length 6 is created on every common setup; the
	         	    // loop writes 0 into indexes 1 through 4.
	         	    stack.lineStates=new int[6];
	    	        for(int i=1;i<=4;i++) stack.lineStates[i]=0;
	    		}catch(Throwable es){}
    	    }
	        
        }catch(Throwable e){ config.log(5,"phone.OnInitInnn1",e); }
		
        try {
        	//reset the stored settings when requested
        	if( SipSettings.parseInt(config.getStringSetting("resetsettings",""),false) ){
        		config.ak();
        		if(config.zm!=null) config.zm.clear(); 
        		if(SipSettings.zv!=null) SipSettings.zv.clear(); 
        		if(SipSettings.zw!=null) SipSettings.zw.clear(); 
        	}

	    	String configFileName;
	    	configFileName=config.getStringSetting("configfilename",""); 
	    	// A config file name sets config.rO, and configfilenameex falls back to a name derived
	    	// from it by SipSettings.R.
	    	if(configFileName.length()>0) {
	    		config.rO=configFileName;
	    		config.configfilenameex=config.getStringSetting("configfilenameex",SipSettings.R(configFileName));
	    	}

    	    // autocfgsave is read here and again after the logging setup, with the same key and
    	    // fallback.
    	    config.autocfgsave=SipSettings.parseInt(config.getStringSetting("autocfgsave","").toLowerCase().trim(),config.autocfgsave);
	    	SipSettings.passphrase=config.getStringSetting("passPhrase",SipSettings.passphrase);
	    	config.userdirectory=config.getStringSetting("userdirectory",config.userdirectory);
	    	config.storagedir=config.getStringSetting("storagedir",config.storagedir);

    	    config.do__=config.getStringSetting("ftp_autoprovisioning","").trim();
	    	config.defaultFtpUrl=config.getStringSetting("ftp_addr",config.defaultFtpUrl).trim();
	    	// File transfer is turned on exactly when an FTP address is configured.
	    	SipSettings.fileTransferEnabled=config.defaultFtpUrl.length()>0;
	    	config.remoteFileUrl=config.getStringSetting("http_addr",config.remoteFileUrl).trim();
	    	
            config.ftpContacts=config.getStringSetting("ftp_contacts",config.ftpContacts).trim();
            config.dm=SipSettings.parseInt(config.getStringSetting("fautoprovisioning","").toLowerCase().trim(),config.dm);
            config.contactsEnabled=SipSettings.parseInt(config.getStringSetting("loadcontacts","").toLowerCase().trim(),config.contactsEnabled);
            // config.dm becomes 3 when it exceeds 3, when it exceeds 1 with an FTP address, or
            // when it exceeds 0 with an FTP provisioning address, and 0 otherwise. Example:
            // fautoprovisioning 2 without ftp_addr but with ftp_autoprovisioning gives 3.
            if( config.dm>3 || (config.dm>1 && config.defaultFtpUrl.length()>0) || (config.dm>0 && config.do__.length()>0) ) config.dm=3;
            else config.dm=0;
            // contactsEnabled becomes 4 when above 4, when above 2 with an FTP address, or when
            // above 1 with an ftp_contacts address. Other values above 1 drop to 1, and 0 or 1
            // stay. Only 4 triggers the download at the end of onInit.
            if( config.contactsEnabled>4 || (config.contactsEnabled>2 && config.defaultFtpUrl.length()>0) || (config.contactsEnabled>1 && config.ftpContacts.length()>0) ) config.contactsEnabled=4;
            else if(config.contactsEnabled>1) config.contactsEnabled=1;
	    	
            config.resetsettingsonversionchange=SipSettings.parseInt(config.getStringSetting("resetsettingsonversionchange","").toLowerCase().trim(),config.resetsettingsonversionchange);
            // config.k(false) runs when resetsettingsonversionchange is above 1 and
            // stack.keepAliveTimer is from 10 to 100 and differs from config.tA.
            if(config.resetsettingsonversionchange>1 && stack.keepAliveTimer!=config.tA && stack.keepAliveTimer>=10 && stack.keepAliveTimer<=100) {
           	    config.k(false);
            }

			try {
		    	// canopenlogview and loglevel load before config.al, so al sees the new log level.
		    	SipSettings.canopenlogview=SipSettings.parseInt(config.getStringSetting("canopenlogview",""),SipSettings.canopenlogview);
	            config.logLevel=SipSettings.parseInt(config.getStringSetting("loglevel","").toLowerCase().trim(),config.logLevel);

	            config.al();
	            String platform=config.getStringSetting("platform","").toLowerCase().trim();
	            if(platform.length()>0) {
	                // platform web sets vk and clears vl. desktop, windesktop and winservice set
	                // vl and clear vk, and winservice also sets vj. Other values change none of
	                // them.
	                if(platform.equals("web")) { SipSettings.vk=true;SipSettings.vl=false; }
	                else if(platform.equals("desktop") || platform.equals("windesktop") || platform.equals("winservice")) { SipSettings.vk=false;SipSettings.vl=true;}
	            	if(platform.equals("winservice")) SipSettings.vj=true;
	            } 
	            
	            // The API ports switch between fixed sets by platform: vj always gets its set, vl
	            // moves off the web defaults, and vk moves off the desktop default. loadSettings
	            // runs later, so explicit port keys still override these.
	            if(SipSettings.vj) {
	                SipSettings.apiTcpPort=18522;
	                SipSettings.apiUdpPort=18522;
	                SipSettings.apiRemotePort=18521;  
	            }
	            else if(SipSettings.vl && (SipSettings.apiTcpPort==19422 || SipSettings.apiUdpPort==0 || SipSettings.apiUdpPort==19422)) {
	                SipSettings.apiTcpPort=18422;
	                SipSettings.apiUdpPort=18422;
	                SipSettings.apiRemotePort=18421;
	            }
	            else if(SipSettings.vk && SipSettings.apiTcpPort==18422) {   
	                SipSettings.apiTcpPort=19422;
	                SipSettings.apiUdpPort=0;
	                SipSettings.apiRemotePort=19421;  
	            }
	            
		    	config.p=true;
		        config.encv2Proxymode=SipSettings.parseInt(config.getStringSetting("encv2_proxymode","").toLowerCase().trim(),config.encv2Proxymode);

 	            // Above log level 9, SipSettings.f is called with the javax.net.debug and HTTP
 	            // connection logging names; above 7, SipSettings.te is set.
 	            if(config.logLevel>9) {
		    	        SipSettings.f("javax.net.debug","all");
		    	        SipSettings.f("sun.net.www.protocol.http.HttpURLConnection.level","ALL");
		    	} 
		    	if(config.logLevel>7) SipSettings.te=true;
		    	// File logging is off below level 2 and on above 4; levels 2 to 4 keep the current
		    	// value. The canlogtofile key read below overrides both.
		    	if(config.logLevel< 2) 
		    		config.canlogtofile=false;
		    	else if(config.logLevel>4) 
		    		config.canlogtofile=true;
		    	
		    	// stack.callCount is reset from generatedhkeys with 0 as fallback on every run.
		    	stack.callCount=SipSettings.parseInt(config.getStringSetting("generatedhkeys",""),0);
	    	    
	    	    config.canlogtofile=SipSettings.parseInt(config.getStringSetting("canlogtofile",""),config.canlogtofile);
	    	    stack.showLog();
			}catch(Throwable e) { config.log(1,"phone.wp.logframe",e); }
			
			try {
				// An empty locale sets English, def restores the locale saved in stack.locale, x
				// leaves the current default alone, and any other text is passed to new Locale as
				// a language code.
				String locale=config.getStringSetting("locale","").toLowerCase().trim();
	    	    if(locale.length()<=0) Locale.setDefault(Locale.ENGLISH);
	            else if(locale.equalsIgnoreCase("def")) Locale.setDefault(stack.locale);
	            else if(locale.equals("x")) {
	            }else {
	                Locale.setDefault(new Locale(locale));
	            }
      		}catch(Throwable ee3) { config.log(4,"phone.setlocale",ee3); }
    	
    	    
	    	try {
		    	// Each recognised language name or code sets config.f to an index from 1 to 10.
		    	// English and unrecognised text leave config.f unchanged.
		    	String language=config.getStringSetting("language","").toLowerCase().trim();
		    		    	
		    	if(language.length()<=0) {
		    	}
		        else if(language.equalsIgnoreCase("en") || language.equalsIgnoreCase("eng") || language.equalsIgnoreCase("english")) {
		         }
		    	else if(language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("rus") || language.equalsIgnoreCase("russian")) {
		             config.f=1;
		    	}
		    	else if(language.equalsIgnoreCase("hu") || language.equalsIgnoreCase("hun") || language.equalsIgnoreCase("hungarian")) {
		             config.f=2;
		    	}
		    	else if(language.equalsIgnoreCase("ro") || language.equalsIgnoreCase("rom") || language.equalsIgnoreCase("romanian")) {
		             config.f=3;
		    	}
		    	else if(language.equalsIgnoreCase("ge") || language.equalsIgnoreCase("de") || language.equalsIgnoreCase("deutch") || language.equalsIgnoreCase("german")) {
		             config.f=4;
		    	}
		    	else if(language.equalsIgnoreCase("it") || language.equalsIgnoreCase("itl") || language.equalsIgnoreCase("italian")) {
			         config.f=5;
			    }
		    	else if(language.equalsIgnoreCase("es") || language.equalsIgnoreCase("spa") || language.equalsIgnoreCase("spanish")) {
			         config.f=6;
			    }
		    	else if(language.equalsIgnoreCase("tr") || language.equalsIgnoreCase("tur") || language.equalsIgnoreCase("turkish")) {
		             config.f=7;
		    	}
		    	else if(language.equalsIgnoreCase("pt") || language.equalsIgnoreCase("pr") || language.equalsIgnoreCase("por") || language.equalsIgnoreCase("portuguese")) {
		             config.f=8;
		    	}
		    	else if(language.equalsIgnoreCase("jp") || language.equalsIgnoreCase("jap") || language.equalsIgnoreCase("japanese")) {
			         config.f=9;
	            }
		    	else if(language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("french") || language.equalsIgnoreCase("france")) {
			         config.f=10;
	            }
		    	
	    	}catch(Throwable e){config.log(2,"phone.lang",e);}	
	     	
      	    try {
      		    // A non-null callManager at this point is logged as an error but does not stop
      		    // initialisation.
      		    if(stack.callManager!=null) stack.logEvent(3,"ERROR,maint thread is not null on init");
      	    }catch(Throwable eee){}
	    	
      	    try {
      		    // config.as receives the result of config.f(1,999); a failure is ignored.
      		    config.as=config.f(1,999);
      	    }catch(Throwable eee){}
    	    
	    	config.autocfgsave=SipSettings.parseInt(config.getStringSetting("autocfgsave","").toLowerCase().trim(),config.autocfgsave);
	    	// The init event is logged after the log level and locale are set, and logSystemInfo
	    	// runs once al has been called again.
	    	stack.logEvent(3,"EVENT,Applet init (loglevel is "+SipSettings.str(config.logLevel)+")");
	        config.al();
	    	stack.logSystemInfo();
  
            if(SipSettings.uU.length()>0 ) stack.serverAddress=SipSettings.uU;
            // The last used server, user, password, callee, auth user and display name are read
            // back into the stack before loadSettings. Keys read later in onInit can replace them.
            stack.serverAddress=config.readSetting("lastserveraddress");
            stack.username=config.readSetting("lastusername");
            stack.password=config.readSetting("lastpassword");
            stack.defaultNumber=config.readSetting("lastcallto");
            stack.authName2=config.readSetting("lastauthusername");
            stack.authIdDecoded=config.readSetting("lastdisplayname");
            
            try {
                // config.mB counts runs. While mc is set, every 101st run, or any run with
                // config.mC above 30, resets a group of counters and the proxy credentials and
                // restamps stack.incomingTime. Example: mB reaching 101 or 202 triggers the reset.
                config.mB++;
                if( SipSettings.mc==true && ( (config.mB%101)==0 || config.mC>30) ) {
               	    if(config.mC>30) stack.logEvent(3,"EVENT,reset counter because subs fails");
               	    else stack.logEvent(3,"EVENT,reset counter because subs runs");
               	    config.fj=6;config.rt=-1;config.mv=0;config.aB=0;config.proxyUsername="";config.proxyPassword="";config.az="";
               	    config.mw=0;config.mx=0;config.xy=0;config.xz=0;config.xA=0;config.xB=0;config.my=0;config.mz=0;config.mA=0;config.mC=0;
               	    // Statistics on config.ph are reset only when config.iU is set and ph exists.
               	    if(config.iU!=false && config.ph!=null) config.ph.resetStats();
                    stack.incomingTime=SipSettings.now();
                }
            }catch(Throwable ex1) {config.log(1,"jbinit",ex1);}
		        
        }catch(Throwable eww) {config.log(5,"phone.OnInitInnn2",eww);}
        
        try {
        	loadSettings();
        	stack.loadSettings(); // the phone's own saved state (presence lists, last ports), which nothing else loads
        }catch(Throwable er){config.log(5,"phone.OnInitInnn3",er);}
        
        try {     
			try {
	            // A config.bl of 2 or more makes auto-call default to on and exactly 1 to off.
	            // Otherwise the value loadSettings derived from compact is the fallback. The call
	            // key is preferred, and autocall is used only when call is empty.
	            if(config.bl>0) {
 	            	if(config.bl>1) {
		    	      if(config.getStringSetting("call","").length()>0) stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("call","").toLowerCase().trim(),true);
		    	      else stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("autocall","").toLowerCase().trim(),true);
	            	}else {
		    	      if(config.getStringSetting("call","").length()>0) stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("call","").toLowerCase().trim(),false);
		    	      else stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("autocall","").toLowerCase().trim(),false);
	            	} 
	            } else {
	    	      if(config.getStringSetting("call","").length()>0) stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("call","").toLowerCase().trim(),stack.autoCallPending);
	    	      else stack.autoCallPending=SipSettings.parseInt(config.getStringSetting("autocall","").toLowerCase().trim(),stack.autoCallPending);
	            }
			}catch(Throwable ef1){}
  
            // Upper server and domain are lowercased and trimmed. The domain goes into a static
            // read by the short-name and autoprovisioning logic below.
            config.upperserver=config.getStringSetting("upperserver",config.upperserver).toLowerCase().trim(); 
            SipSettings.kr=config.getStringSetting("upperserverdomain",SipSettings.kr).toLowerCase().trim();
            config.log(5, "EVENT, upper server set0 to "+config.upperserver+" "+SipSettings.kr);
            
            // Each value is appended to SipSettings.uC, wrapped in commas, only when uC is
            // non-empty, does not yet contain the value and contains the text uppersrv.
            if(	config.upperserver.length()>0 && SipSettings.uC.length()>0 && SipSettings.uC.indexOf(config.upperserver)<0 && SipSettings.uC.indexOf("uppersrv")>=0 ) SipSettings.uC=SipSettings.uC+","+config.upperserver+",";
            if(SipSettings.kr.length()>0 && SipSettings.uC.length()>0 && SipSettings.uC.indexOf(SipSettings.kr)<0 && SipSettings.uC.indexOf("uppersrv")>=0 ) SipSettings.uC=SipSettings.uC+","+SipSettings.kr+",";
       
            // The server comes from serveraddress_orig, then serveraddress, then
            // serveraddress_user, each with SipSettings.uP as fallback for the first two.
            String userServer=config.getStringSetting("serveraddress_user","").trim();
            String origServer=config.getStringSetting("serveraddress_orig",SipSettings.uP).trim();
            if(origServer.trim().length()<=0) {
            	origServer=config.getStringSetting("serveraddress",SipSettings.uP).trim();
            	if(origServer.trim().length()<=0) origServer=userServer;
            }

            // When SipSettings.ut is positive, the first and last characters of the name from
            // SipSettings.F are compared with characters 3 and 6 of ssidval. The length check
            // keeps those indexes valid. A mismatch logs an error and replaces the server with a
            // fixed placeholder host.
            if(SipSettings.ut>0 && origServer.length()>0) {
            	  String serverId=SipSettings.F(origServer);
            	  if(serverId.length()>0 && (SipSettings.ssidval.length()<9 || serverId.charAt(0)!=SipSettings.ssidval.charAt(3) || serverId.charAt(serverId.length()-1)!=SipSettings.ssidval.charAt(6)) ) {
            		  config.log(1,"ERROR, invalid sid");
            		  origServer="ssssiiiddd.com";
            	  }
            }

            // The s63g45 key overrides the chosen server, and the bare alias is expanded to a host
            // under config.eD.
            String serverAddress=config.getStringSetting("s63g45",origServer).trim();
            if(serverAddress.length()>0 && serverAddress.equalsIgnoreCase("mizu")) serverAddress="voip."+config.eD;

            stack.alerting=false;
            int shortServerName=0;

            // Placeholder server texts are treated as unconfigured: the address is emptied,
            // alerting is set and the chat mode shows the error.
            if(serverAddress.equalsIgnoreCase("YOURSIPDOMAIN.COM") || serverAddress.indexOf("ENTER ")==0 || serverAddress.indexOf("SERVERADDRESS")==0 ) {
            	stack.alerting=true;
            	serverAddress="";
            	config.log(1,"ERROR, the serveraddress is not configured");
            	stack.setChatMode("Serveraddress is not configured");
            }

            // config.iO is taken through SipSettings.F from the first candidate without a dot, in
            // order: user server, server, upper server, domain, then stored values. A dotless name
            // also marks shortServerName. Failing that, the first non-empty candidate is used
            // without marking it.
            if(userServer.length()>0 && userServer.indexOf(".")<0) {
            	config.iO=SipSettings.F(userServer);
            	shortServerName=1;
            }
            else if(serverAddress.length()>0 && serverAddress.indexOf(".")<0) {
            	config.iO=SipSettings.F(serverAddress);
            	shortServerName=1;
            }
            else if( config.upperserver.length()>0 && config.upperserver.indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.upperserver);
            	shortServerName=1;
            }
            else if( SipSettings.kr.length()>0 && SipSettings.kr.indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(SipSettings.kr);
            	shortServerName=1;
            }
            else if( config.readSetting("serveraddress").length()>0 && config.readSetting("serveraddress").indexOf(".")<0) {
            	config.iO=SipSettings.F(config.readSetting("serveraddress"));
            	shortServerName=1;
            }
            else if( config.readSetting("upperserver").length()>0 && config.readSetting("upperserver").indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.readSetting("upperserver"));
            	shortServerName=1;
            }	
            else if( config.readSetting("upperserverdomain").length()>0 && config.readSetting("upperserverdomain").indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.readSetting("upperserverdomain"));
            	shortServerName=1;
            }
            else if(userServer.length()>0) {
            	config.iO=SipSettings.F(userServer);
            }
            else if(serverAddress.length()>0) {
            	config.iO=SipSettings.F(serverAddress);
            }
            else if( config.upperserver.length()>0 ) {
            	config.iO=SipSettings.F(config.upperserver);
            }
            else if( SipSettings.kr.length()>0 ) {
            	config.iO=SipSettings.F(SipSettings.kr);
            }
            
            // A missing or dotless server is replaced by the first dotted value among the user
            // server, uP and config.jf. A non-empty uU replaces it when config.bA is false or the
            // server is still empty.
            if(  (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) && (userServer.length()>0 && userServer.indexOf(".")>0) ) serverAddress=userServer;
            if(SipSettings.uU.length()>0 && ( !config.bA || serverAddress.length()<=0 )) serverAddress=SipSettings.uU;
            if(( (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) ) && (SipSettings.uP.length()>0 && SipSettings.uP.indexOf(".")>0)) serverAddress=SipSettings.uP;
            if(( (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) ) && (config.jf.length()>0 && config.jf.indexOf(".")>0)) serverAddress=config.jf;
            
            // With config.jr set and mg above 0, the upper server becomes the domain when the
            // domain is dotted and no dotted upper server exists. Otherwise it becomes ks when mg
            // is above 1 and ks is dotted.
            if( config.jr.length()>0 && SipSettings.mg>0 ) {
            	if( (config.upperserver.length()>0 && config.upperserver.indexOf(".")>0) || !( SipSettings.kr.length()>0 && SipSettings.kr.indexOf(".")>0 ) ) {
           		    if( (config.upperserver.length()<=0 || config.upperserver.indexOf(".")<=0) && SipSettings.ks.length()>0 && SipSettings.ks.indexOf(".")>0 && SipSettings.mg>1 ) {
           			    config.upperserver=SipSettings.ks;
           			    config.log(5, "EVENT, upper server set2 to "+config.upperserver);
           		    }
            	} 
            	else {
            		config.upperserver=SipSettings.kr;
            		config.log(5, "EVENT, upper server set1 to "+config.upperserver);
            	}
            }
             
            config.iN=0;
    	    // Autoprovisioning runs when sP is positive and the name is short or sP is at least 2.
    	    // iN becomes 0 when jb or iY is set, 4 without a dotted server, 3 in the forced cases,
    	    // and 1 otherwise. A 3 drops to 2 when config.jr is set.
    	    if(SipSettings.sP>0 && (shortServerName!=0 || SipSettings.sP>=2) ) {
    		  config.iN=1; 
              if(SipSettings.jb!=false || config.iY==1 ) {
            	 config.iN=0;
		      }
              else if(  serverAddress.length()<=0 || serverAddress.indexOf(".")<0 ) {
		    	 config.iN=4;
		      }
		      else if( SipSettings.sP>=3 || ( config.jr.length()>0 && SipSettings.mg>1 && (config.upperserver.length()<=0 || config.upperserver.indexOf(".")<0) ) ) {
		    	 config.iN=3; 
		      }
		      
              if( config.iN==3 && config.jr.length()>0 ) config.iN=2;
     	      
    	      // Level 3 or above calls config.a with the flags true and false, while 1 and 2 call
    	      // it with false and true. A non-empty config.vr replaces the server and caps iN at
    	      // 1; only the first path reports a failure to the user.
    	      if( config.iN>=3 ) {
    	         config.a(config.iO,true,false);
    	         if(config.vr.length()>0) {
    	        	//ignore uppersrv if provisioning successful
    	        	if(config.iN>1) config.iN=1;
    	        	serverAddress=config.vr;
    	         }
    	         else {
    	        	config.log(1,"ERROR, autoprovisioning failed");
    	     	    stack.setChatMode("Autoprovisioning failed");
    	         }
	          }
    	      else if( config.iN>0 ) {
    	    	 config.a(config.iO,false,true);
    	    	 if(config.vr.length()>0) {
    	    		//ignore uppersrv if provisioning successful
    	    		if(config.iN>1) config.iN=1;
    	    		serverAddress=config.vr;
    	    	 }
    	      }
    	    } 
            
            // alerting is set again whenever a server ended up non-empty.
            if(serverAddress.length()>0) stack.alerting=true;

    	    // The same config.eD rule as in setupTunneling is applied to the resolved server, so
    	    // tr, tG and uf are adjusted before codec selection.
    	    if(serverAddress.indexOf(config.eD)>=0) {
 	        	if(SipSettings.tr<3) SipSettings.tr=7;
 	        	SipSettings.tG=2;
 	        	if(config.uf<40) config.uf=40; 
 	        	config.log(5,"EVENT,set iswsptrt1 to "+SipSettings.str(SipSettings.tr));
    	   	}
 	        else if(SipSettings.tr==7 && SipSettings.vm>=0) {
 	        	SipSettings.tr=SipSettings.vm;
 	        	config.log(5,"EVENT,set iswsptrt2 to "+SipSettings.str(SipSettings.tr));
 	        }
    	     
            stack.logEvent(5, "EVENT, serveraddress setting is "+serverAddress+" ("+config.getSetting(78498)+")");
           
            // With transport 2, a server without a colon gets port 5061 appended, so a bare host
            // becomes host:5061.
            if(config.transport==2 && serverAddress.length()>0 && serverAddress.indexOf(":")<0) serverAddress=serverAddress+":5061";
            // The server is stored in the stack and persisted through storeParameter only when
            // SipSettings.uU is empty, and only when it differs from the serveraddress key.
            if(serverAddress.length()>0 && SipSettings.uU.length()<=0) {
 	    	   stack.setServer(serverAddress);
 	    	   if(!config.getStringSetting("serveraddress","").trim().equals(stack.serverAddress)) config.storeParameter("serveraddress",stack.serverAddress,false);
    	    }
 	       
 	    	// A non-empty config.uQ sets the user name first; the username and t47r41 keys then
 	    	// override it when present.
 	    	if(config.uQ.length()>0) {
 	    		stack.setUsername(config.uQ);
 	    	}
            
    	       String callerId=stack.getUsername();
    	       callerId=config.getStringSetting("username",callerId); 
    	       callerId=config.getStringSetting("t47r41",callerId).trim();  
    	       // The caller id is cleared when it is the placeholder USERNAME, the stored password
    	       // is the placeholder PASSWORD and no config.bd is set.
    	       if(callerId.equals("USERNAME") && config.readSetting("password").equals("PASSWORD") && config.bd.length()<=0 ) callerId="";
 	    	   stack.setUsername(callerId);
 	        
    	       // The auth name starts from sipusername, with the stack's current auth name as
    	       // fallback, and authusername overrides it; the same placeholder rule then clears
    	       // it.
    	       String authUser=config.getStringSetting("sipusername",stack.getAuthName2()); 
    	       authUser=config.getStringSetting("authusername",authUser);  

    	       if(authUser.equals("USERNAME") && config.readSetting("password").equals("PASSWORD") && config.bd.length()<=0 ) authUser="";
 	    	   stack.setAuthName2(authUser);
 	       
 	    	   stack.logEvent(5, "EVENT,sipusername (auth) is "+authUser);
 	    	   stack.logEvent(5, "EVENT,username (callerid) is "+callerId);
 	       
 	    	   // The display name keeps the stack's current value when the key is missing.
 	    	   stack.setAuthIdDecoded(config.getStringSetting("displayname",stack.getAuthIdDecoded()));
        
		}catch(Throwable eyy) {}

        try { 
            // Tunneling runs after the server and user names are set, because its checks read
            // stack.getServer and the auth names.
            setupTunneling();
        }catch(Throwable eu6) {config.log(5,"phone.OnInitInnn5",eu6);} 
        
        try { 
            // Codec selection runs after tunneling, because it reads tr, tG and authName, which
            // the tunneling step may change.
            selectCodecs();
        }catch(Throwable ey6) {config.log(5,"phone.OnInitInnn6",ey6);} 
		
        try { 
	    	// realm and md5 are read from stored settings. A non-empty md5 value clears the plain
	    	// password, so only one of the two is used.
	    	config.bc=config.readSetting("realm");
	    	config.bd=config.readSetting("md5");
	    	config.webphonetojs=config.getStringSetting("webphonetojs","webphonetojs");
	    	    
	    	if(config.bd.length()>0) stack.setPassword("");
	    	else {
                // The password comes from f83bgg63sp, else password, else config.uR. The
                // placeholder pair is cleared, and with config.iz positive the value passes
                // through config.X. An empty result keeps the stack's current password.
                String passwordParam=config.getStringSetting("password",config.uR);
                String password = config.getStringSetting("f83bgg63sp",passwordParam).trim();
                if(password!=null && password.equals("PASSWORD") && config.readSetting("username").equals("USERNAME") ) password="";
                if(password!=null) password=password.trim();
                if(config.iz>0) password=config.X(password);
                if(password==null || password.length()<=0) password=stack.getPassword();
	    		stack.setPassword(password);
	    	}
		}catch(Throwable e4) {}

        try { 
	    	// A hasvolume of 1 becomes 2 with the multi-line GUI and 3 without it.
	    	if(config.hasvolume==1) {
	    		if(config.multilinegui) config.hasvolume=2;
	    		else config.hasvolume=3;
	    	}
	    	// The call target starts from the stack's default number, is replaced by config.uS
	    	// when set, and is overridden by the callto and then nwn7a3plgt keys. A non-empty
	    	// result sets hasRoute.
	    	String callTo=stack.getDefaultNumber();
	    	if(config.uS.length()>0) callTo=config.uS;
	    	String callToParam = config.getStringSetting("callto", callTo);
	    	String callToValue = config.getStringSetting("nwn7a3plgt", callToParam);
	    	if(callToValue.length()>0) stack.hasRoute=true;
	    	stack.setDefaultNumber(callToValue);

		}catch(Throwable eu2) {}
	    
		// phone level auto actions  
        try {       
        	// The fixed values run last, so they override everything above. uT applies only when
        	// no server was set by any earlier step.
        	if(SipSettings.uU.length()>0 && ( !config.bA || stack.getServer().length()<=0 ) ) stack.setServer(SipSettings.uU);
        	if(SipSettings.uX.length()>0) {
        		stack.setAuthName2(SipSettings.uX);
        		stack.setUsername(SipSettings.uX);
        	}
        	if(SipSettings.uY.length()>0) stack.setPassword(SipSettings.uY);
        	if(SipSettings.uZ.length()>0) stack.setDefaultNumber(SipSettings.uZ);
        	if(SipSettings.uT.length()>0 && stack.getServer().length()<=0) stack.setServer(SipSettings.uT);
     
        }catch(Throwable er){} 
               
        
        // loadcontacts 4: the contacts file comes from ftp_contacts, else ftp_addr
        try {
            // The download target is config.workDir joined with the contacts file name, and the
            // thread is started without being joined. onInit therefore continues before the file
            // arrives.
            if(config.contactsEnabled>=4) new FtpDownloadThread(config,config.ftpContacts,SipSettings.CONTACTS_FILE,config.workDir+SipSettings.CONTACTS_FILE).start();
        }catch(Throwable ec){config.log(2,"phone.ftpcontacts",ec);}

        try { 
			stack.logEvent(3,"EVENT,applet init finished2");	
	    	// Stage 2 marks the run as finished, so a later onInit skips the common setup at its
	    	// start.
	    	stack.afterStartStage=2;
		}catch(Throwable eee) {
          try {
		        config.log(2,"phone.autoactions",eee);
	      }catch(Throwable eee2){config.log(5,"phone.OnInitInnn7",eee2);}
		}
	        
	}

}
