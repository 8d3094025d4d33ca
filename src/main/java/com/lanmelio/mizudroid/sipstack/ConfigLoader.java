package com.lanmelio.mizudroid.sipstack;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

public final class ConfigLoader {

	AccountSettings stack = null;
	SipSettings config = null;

	public ConfigLoader(AccountSettings stack,SipSettings cfg)
	{
		this.stack=stack;
		this.config=cfg;
	}

	/**
	 * Reads almost every setting key into config, stack and static fields. Most reads pass the
	 * current value as the default, so a missing or empty key keeps what is already set, and later
	 * keys override earlier aliases. Each try block fails on its own: an exception skips only the
	 * rest of that block.
	 */
	private void loadSettings()
	{
    	try {
    		// Compact mode defaults to true only when the flag checked here is set. The second
    		// field starts with the same value and can be changed later by call/autocall.
    		if (config!=null && config.bk) stack.callPending=Boolean.valueOf(config.q("compact","true")).booleanValue();
    		else stack.callPending=Boolean.valueOf(config.q("compact","false")).booleanValue();
    		stack.autoCallPending=stack.callPending;
    }catch(Throwable e) {}

    try {
    	config.bK=SipSettings.b(config.q("displaysipusername",""),config.bK);
    	config.bL=SipSettings.b(config.q("displaydisplayname",""),config.bL);
        SipSettings.iP=SipSettings.b(config.q("fastencrypt",""),SipSettings.iP);
        SipSettings.iI=config.q("fastencryptkey",SipSettings.iI);
        config.iK = SipSettings.ae(SipSettings.iI);
    }catch(Throwable e) {config.a(3,"cannot load displayauthname",e);}
     
    try {
    	SipSettings.te=SipSettings.b(config.q("debug",""),SipSettings.te);
    	config.fg=SipSettings.b(config.q("allowhttpuserinteraction",""),config.fg);
    }catch(Throwable e1) {}

    try {
        config.ot=SipSettings.b(config.q("startsipstack","").toLowerCase().trim(),config.ot);

        stack.registerPending=Boolean.valueOf(config.q("register","true")).booleanValue();
        // Explicit values win: "false" or "0" disables registration, and "true" or "2" forces it.
        // Any other value, including empty, decides from whether credentials are present.
        if(config.q("register","").equals("false") || config.q("register","").equals("0")) stack.registerPending=false;
        else if(config.q("register","").equals("true") || config.q("register","").equals("2")) stack.registerPending=true;
        else {
     	   // Each username source is tried only while the previous one is empty, in order: stack,
     	   // username, the obscured key, sipusername.
     	   String userName=stack.getUsername();
     	   if(userName.length()<=0) userName=config.q("username",userName);
     	   if(userName.length()<=0) userName=config.q("t47r41",userName).trim();
     	   if(userName.length()<=0) userName=config.q("sipusername",userName);

     	   String authUserName;
     	   if(userName.length()<=0) authUserName=config.q("authusername",userName);
     	   else authUserName=userName;

     	   String password=config.q("password",config.uR);
     	   if(password.length()<=0) password=config.q("sippassword",password).trim();
     	   if(password.length()<=0) password=config.q("f83bgg63sp",password).trim();
     	   if(password.length()<=0) password=config.q("md5",password);

     	   // Registration is on when a non-sample auth user exists with an md5 value, or when a
     	   // user and password exist and are not both the USERNAME/PASSWORD samples.
     	   if(authUserName!=null && config.bd!=null && authUserName.length()>0 && config.bd.length()>0 && !authUserName.equals("USERNAME")) stack.registerPending=true;
     	   else if(authUserName!=null && password!=null && authUserName.length()>0 && password.length()>0 && (!authUserName.equals("USERNAME") || !password.equals("PASSWORD")) ) stack.registerPending=true;
     	   else stack.registerPending=false;
        }
        config.uL=stack.registerPending;

        stack.capabilityPending=Boolean.valueOf(config.q("capabilityrequest","false")).booleanValue();
        stack.natKeepAliveRequested=Boolean.valueOf(config.q("natkeepalive","false")).booleanValue();
  
    }catch(Throwable e2) {}
      
    try {
        config.t=config.q("wpapiconnecttoaddress",config.t).trim();
        SipSettings.q=SipSettings.b(config.q("wpapilistenport","").toLowerCase().trim(),SipSettings.q);
        SipSettings.r=SipSettings.b(config.q("wpapiudplistenport","").toLowerCase().trim(),SipSettings.r);
        SipSettings.s=SipSettings.b(config.q("wpapiconnectport","").toLowerCase().trim(),SipSettings.s);
        config.sk=config.q("techprefix",config.sk).trim();
        config.dz=config.q("blacklist",config.dz).trim();
        config.sm=config.q("mediaenchext",config.sm).trim();
        SipSettings.tM=SipSettings.b(config.q("brandid","").trim(),SipSettings.tM);
        SipSettings.dG=SipSettings.b(config.q("enablepresence","").trim(),SipSettings.dG);
        SipSettings.tO=config.q("brandnamestr",SipSettings.tO).trim();
        SipSettings.tO=config.q("brandname",SipSettings.tO).trim();
        SipSettings.tO=config.q("licensekey",SipSettings.tO).trim();
        SipSettings.tQ=config.q("licenseid",SipSettings.tQ).trim();
        SipSettings.mf=config.q("tunnelserveraddress",SipSettings.mf).trim();
        SipSettings.uP=config.q("preconfig_serveraddress",SipSettings.uP).trim();
        config.sn=config.q("opusext",config.sn).trim();

        config.av=config.q("proxyusername",config.av).trim();
        config.aw=config.q("proxypassword",config.aw).trim();
        config.ax=config.q("remoteproxyusername",config.ax).trim();
        config.ay=config.q("remoteproxypassword",config.ay).trim();

        config.sp=config.q("accepttext",config.sp).trim();
        config.sq=config.q("rejecttext",config.sq).trim();
        config.B=SipSettings.b(config.q("getsocklocalip","").toLowerCase().trim(),config.B);

        config.nW=SipSettings.b(config.q("opuspayload","").toLowerCase().trim(),config.nW);
        config.nX=SipSettings.b(config.q("opuswbpayload","").toLowerCase().trim(),config.nX);
        config.nY=SipSettings.b(config.q("opusuwbpayload","").toLowerCase().trim(),config.nY);

        config.nZ=SipSettings.b(config.q("opusswbpayload","").toLowerCase().trim(),config.nZ);
        // A positive value for all Opus variants overrides the four separate payload settings read
        // just above. Zero or a negative value leaves them unchanged.
        int opusAllPayload=SipSettings.b(config.q("opusallpayload","").toLowerCase().trim(),0);
        if(opusAllPayload>0) {
       	    config.nW=opusAllPayload;
       	    config.nX=opusAllPayload;
       	    config.nY=opusAllPayload;
       	    config.nZ=opusAllPayload;
        }
        config.sr=SipSettings.b(config.q("opuschannels","").toLowerCase().trim(),config.sr);
        
        SipSettings.vb=config.q("useragent",SipSettings.vb).trim(); 
        config.vu=config.q("rdeviceid",config.vu).trim();
        config.va=config.q("supportlist",config.va).trim();
        config.iZ=config.q("deviceaddress",config.iZ).trim();

		config.ru=SipSettings.b(config.q("transport","").toLowerCase().trim(),config.ru);
		// "itransport" is read after "transport", so it wins when both are set.
		config.ru=SipSettings.b(config.q("itransport","").toLowerCase().trim(),config.ru);
       
		config.rv=SipSettings.b(config.q("mediaencryption","").toLowerCase().trim(),config.rv);
       
		config.ry=SipSettings.b(config.q("strictsrtp","").toLowerCase().trim(),config.ry);
        // Stores a copy of the media encryption setting after it is read, so the copy matches the
        // final value.
        config.rw=config.rv;
        
        config.mP=SipSettings.b(config.q("autotransport_udppacketloss1","").toLowerCase().trim(),config.mP);
        config.mQ=SipSettings.b(config.q("autotransport_udppacketloss2","").toLowerCase().trim(),config.mQ);
        
        config.h=SipSettings.b(config.q("translatemode","").toLowerCase().trim(),config.h);
        config.g=SipSettings.b(config.q("udpreadtimeout","").toLowerCase().trim(),config.g);
        
		 SipSettings.vc=SipSettings.b(config.q("showserverinput","").toLowerCase().trim(),SipSettings.vc);
         SipSettings.sP=SipSettings.b(config.q("autoprovisioning","").toLowerCase().trim(),SipSettings.sP);
		 // A value of 1 is resolved into a final state: 0 when the string tested here is
		 // non-empty, otherwise 2.
		 if(SipSettings.vc==1) {
			 if(SipSettings.uU.length()>0) SipSettings.vc=0;
			 else  SipSettings.vc=2;
		 }
        
		SipSettings.mc=SipSettings.b(config.q("autotransportdetect","").toLowerCase().trim(),SipSettings.mc);	
        config.mN=SipSettings.b(config.q("canstransportswitch","").toLowerCase().trim(),config.mN);	
        config.mF=SipSettings.b(config.q("cantryudpdirectep","").toLowerCase().trim(),config.mF);
        SipSettings.mG=SipSettings.b(config.q("allowsimpleudpencrypt","").toLowerCase().trim(),SipSettings.mG);
        config.mM=SipSettings.b(config.q("autotransport_udp","").toLowerCase().trim(),config.mM);
        config.mS=SipSettings.b(config.q("autotransport_tcpdirect","").toLowerCase().trim(),config.mS);
        config.mR=SipSettings.b(config.q("autotransport_tcpdirect2","").toLowerCase().trim(),config.mR);
        config.mT=SipSettings.b(config.q("autotransport_tcpproxy","").toLowerCase().trim(),config.mT);
        config.mU=SipSettings.b(config.q("autotransport_tcpproxysocks","").toLowerCase().trim(),config.mU);
        config.mV=SipSettings.b(config.q("autotransport_tcpremoteproxysocks","").toLowerCase().trim(),config.mV);
        config.mX=SipSettings.b(config.q("autotransport_remoteproxyconnect","").toLowerCase().trim(),config.mX);
        config.mY=SipSettings.b(config.q("autotransport_tls","").toLowerCase().trim(),config.mY);
        config.mZ=SipSettings.b(config.q("autotransport_remotetunnel","").toLowerCase().trim(),config.mZ);
        config.mW=SipSettings.b(config.q("autotransport_proxyconnect","").toLowerCase().trim(),config.mW);
        SipSettings.nb=SipSettings.b(config.q("autotransport_http","").toLowerCase().trim(),SipSettings.nb);

        SipSettings.mk=config.q("directserveraddress",SipSettings.mk).trim();
        SipSettings.ml=config.q("directserverdomain",SipSettings.ml).trim();
        if(SipSettings.mk.length()<=0) SipSettings.mk=config.q("serveraddressfirst","").trim();

        if(config.dv.length()<=0) config.dv=config.q("audiodevicein","").trim();
        if(config.dw.length()<=0) config.dw=config.q("audiodeviceout","").trim();
        if(config.dx.length()<=0) config.dx=config.q("audiodevicering","").trim();
        
        // For these modes with no direct server address, the value is forced to 2, and the other
        // value is cleared unless it is 4 or more. The reads after this can still set it again.
        if( config.an()==3 || config.an()==4 || config.an()==5) {
       	    if(SipSettings.mk.length()<=0) {
       		    config.md=2;
   			    if(SipSettings.qa<4) SipSettings.qa=0;
            }
        }

        config.pZ=SipSettings.b(config.q("userport","").toLowerCase().trim(),config.pZ);
        config.pZ=SipSettings.b(config.q("use_rport","").toLowerCase().trim(),config.pZ);
        SipSettings.qa=SipSettings.b(config.q("usestun","").toLowerCase().trim(),SipSettings.qa);
        SipSettings.qa=SipSettings.b(config.q("use_stun","").toLowerCase().trim(),SipSettings.qa);

        SipSettings.qa=SipSettings.b(config.q("use_fast_stun","").toLowerCase().trim(),SipSettings.qa);
        // These reads come from the stack's store, not config, and default to 1. The fast-STUN
        // value inherits the plain value, so turning either off clears the RTP-STUN flag unless
        // rtpstun re-enables it below.
        int useStun=SipSettings.b(stack.engine.getConfig("usestun","").toLowerCase().trim(),1);
        useStun=SipSettings.b(stack.engine.getConfig("use_stun","").toLowerCase().trim(),useStun);
        int useFastStun=SipSettings.b(stack.engine.getConfig("use_fast_stun","").toLowerCase().trim(),useStun);   	
        if(useFastStun<=0) SipSettings.bZ=0;
        
        SipSettings.bZ=SipSettings.b(config.q("rtpstun","").toLowerCase().trim(),SipSettings.bZ);
        // Turning off RTP STUN also turns off p2p RTP before the p2p keys are read; an explicit
        // p2prtp, fast_ice or use_fast_ice value can still set it again.
        if(SipSettings.bZ<=0) SipSettings.ca=0;

        SipSettings.ca=SipSettings.b(config.q("p2prtp","").toLowerCase().trim(),SipSettings.ca);
        SipSettings.ca=SipSettings.b(config.q("fast_ice","").toLowerCase().trim(),SipSettings.ca);
        SipSettings.ca=SipSettings.b(config.q("use_fast_ice","").toLowerCase().trim(),SipSettings.ca);
        SipSettings.cb=SipSettings.b(config.q("p2prtpencryt","").toLowerCase().trim(),SipSettings.cb);
        if(SipSettings.ca<=0) config.a(5,"EVENT, not using p2prtp");
        
        config.hI=SipSettings.b(config.q("aqtest","").toLowerCase().trim(),config.hI);     
        // A positive test mode forces p2p RTP and STUN off regardless of the keys read above.
        if(config.hI>0) {
       	 SipSettings.ca=0;
       	 SipSettings.qa=0;
        }

        config.bB=SipSettings.b(config.q("waitforstun","").toLowerCase().trim(),config.bB);

        config.dD=SipSettings.b(config.q("doublesendrtp","").toLowerCase().trim(),config.dD);
        
        config.mt=SipSettings.b(config.q("checksystemhttpproxy","").toLowerCase().trim(),config.mt);
               
        config.zF=SipSettings.b(config.q("pastmaxcallcount","").toLowerCase().trim(),config.zF);
 
        config.co=SipSettings.b(config.q("multiplertp","").toLowerCase().trim(),config.co);
        SipSettings.qe=SipSettings.b(config.q("usegsm","").toLowerCase().trim(),SipSettings.qe);
        SipSettings.qe=SipSettings.b(config.q("use_gsm","").toLowerCase().trim(),SipSettings.qe);
        SipSettings.ql=SipSettings.b(config.q("useilbc","").toLowerCase().trim(),SipSettings.ql);
        SipSettings.ql=SipSettings.b(config.q("use_ilbc","").toLowerCase().trim(),SipSettings.ql);
        SipSettings.qf=SipSettings.b(config.q("usespeex","").toLowerCase().trim(),SipSettings.qf);
        SipSettings.qf=SipSettings.b(config.q("use_speex","").toLowerCase().trim(),SipSettings.qf);
        SipSettings.qg=SipSettings.b(config.q("usespeexwb","").toLowerCase().trim(),SipSettings.qg);
        SipSettings.qg=SipSettings.b(config.q("use_speexwb","").toLowerCase().trim(),SipSettings.qg);
        SipSettings.qh=SipSettings.b(config.q("usespeexuwb","").toLowerCase().trim(),SipSettings.qh);
        SipSettings.qh=SipSettings.b(config.q("use_speexuwb","").toLowerCase().trim(),SipSettings.qh);
        SipSettings.qm=SipSettings.b(config.q("useopus","").toLowerCase().trim(),SipSettings.qm);
        SipSettings.qm=SipSettings.b(config.q("use_opus","").toLowerCase().trim(),SipSettings.qm);
        SipSettings.qn=SipSettings.b(config.q("useopuswb","").toLowerCase().trim(),SipSettings.qn);
        SipSettings.qn=SipSettings.b(config.q("use_opuswb","").toLowerCase().trim(),SipSettings.qn);
        SipSettings.qo=SipSettings.b(config.q("useopusuwb","").toLowerCase().trim(),SipSettings.qo);
        SipSettings.qo=SipSettings.b(config.q("use_opusuwb","").toLowerCase().trim(),SipSettings.qo); 
        SipSettings.qp=SipSettings.b(config.q("useopusswb","").toLowerCase().trim(),SipSettings.qp);
        SipSettings.qp=SipSettings.b(config.q("use_opusswb","").toLowerCase().trim(),SipSettings.qp); 
        config.qs=SipSettings.b(config.q("opus_cfg_fec","").toLowerCase().trim(),config.qs);
        config.qr=SipSettings.b(config.q("opus_autobiw","").toLowerCase().trim(),config.qr);
        config.qt=SipSettings.b(config.q("opus_cfg_dtx","").toLowerCase().trim(),config.qt);
        config.qv=SipSettings.b(config.q("opus_cfg_vbr","").toLowerCase().trim(),config.qv);
        config.qu=SipSettings.b(config.q("opus_cfg_loss","").toLowerCase().trim(),config.qu);
        config.qz=SipSettings.b(config.q("opus_cfg_complexity","").toLowerCase().trim(),config.qz);
        config.qw=SipSettings.b(config.q("opus_cfg_samplerate","").toLowerCase().trim(),config.qw);
        config.qx=SipSettings.b(config.q("opus_cfg_bitrate","").toLowerCase().trim(),config.qx);
        config.qy=SipSettings.b(config.q("opus_cfg_bw","").toLowerCase().trim(),config.qy);

        config.qP=SipSettings.b(config.q("strictip","").toLowerCase().trim(),config.qP);  
        config.sc=SipSettings.b(config.q("needunregister","").toLowerCase().trim(),config.sc);
        config.ol=SipSettings.b(config.q("disablewbforpstn","").toLowerCase().trim(),config.ol);
        config.om=SipSettings.b(config.q("disablewbonmac","").toLowerCase().trim(),config.om);
        config.on=SipSettings.b(config.q("releaseafterwidebandcheck","").toLowerCase().trim(),config.on);
        config.oo=SipSettings.b(config.q("reopenwithdifferentsamplerate","").toLowerCase().trim(),config.oo);
        config.op=SipSettings.b(config.q("callretryonreject","").toLowerCase().trim(),config.op);
        config.rl=SipSettings.b(config.q("canloadg729","").toLowerCase().trim(),config.rl);
        config.rm=SipSettings.b(config.q("canloadgsm","").toLowerCase().trim(),config.rm);
        // A value of 1 is cleared when any explicit codec key is given, so low codecs are not
        // forced over a chosen list. Note that some keys, such as usepcma, are not in this check.
        if((SipSettings.qq=SipSettings.b(config.q("alwaysallowlowcodec","").toLowerCase().trim(),SipSettings.qq))==1) {
       	 if(config.q("useg729","").length()>0 || config.q("use_g729","").length()>0 || config.q("use_pcmu","").length()>0 || 
       			config.q("usepcmu","").length()>0 || config.q("use_pcma","").length()>0 || config.q("use_opus","").length()>0 || config.q("use_opuswb","").length()>0 || 
       			config.q("use_opusuwb","").length()>0 || config.q("use_speexwb","").length()>0 || config.q("usespeex","").length()>0 || config.q("use_speexuwb","").length()>0 || config.q("use_gsm","").length()>0 || config.q("use_ilbc","").length()>0
       			) SipSettings.qq=0;
        }
        SipSettings.qi=SipSettings.b(config.q("useg729","").toLowerCase().trim(),SipSettings.qi);
        SipSettings.qi=SipSettings.b(config.q("use_g729","").toLowerCase().trim(),SipSettings.qi);
        
        config.pY=SipSettings.b(config.q("playring","").toLowerCase().trim(),config.pY);
         
        SipSettings.qj=SipSettings.b(config.q("usepcmu","").toLowerCase().trim(),SipSettings.qj);
        SipSettings.qj=SipSettings.b(config.q("use_pcmu","").toLowerCase().trim(),SipSettings.qj);
        SipSettings.qk=SipSettings.b(config.q("usepcma","").toLowerCase().trim(),SipSettings.qk);
        SipSettings.qk=SipSettings.b(config.q("use_pcma","").toLowerCase().trim(),SipSettings.qk);
        
        config.qA=SipSettings.b(config.q("use_h264","").toLowerCase().trim(),config.qA);

        config.qB=SipSettings.b(config.q("use_h261","").toLowerCase().trim(),config.qB);

        config.qC=SipSettings.b(config.q("use_h263","").toLowerCase().trim(),config.qC);

        config.qD=SipSettings.b(config.q("use_mpeg4","").toLowerCase().trim(),config.qD);

        config.qF=SipSettings.b(config.q("use_mpeg2","").toLowerCase().trim(),config.qF);

        config.qE=SipSettings.b(config.q("use_mpeg1","").toLowerCase().trim(),config.qE);

        config.qG=SipSettings.b(config.q("use_v8","").toLowerCase().trim(),config.qG);

        config.qH=SipSettings.b(config.q("use_theora","").toLowerCase().trim(),config.qH);

        // A value above 1 is capped at 1 when the platform level is below 11.
        if(config.qA>1 && SipSettings.P()<11) config.qA=1;
        
        config.us=SipSettings.b(config.q("maxjitterpackets","").toLowerCase().trim(),config.us);        
        config.ur=SipSettings.b(config.q("jittersize","").toLowerCase().trim(),config.ur);
        // Jitter size is kept within 0 to 6; anything outside falls back to 3.
        if(config.ur<0 || config.ur>6) {
        	config.ur=3;
        }
        
        config.pT=SipSettings.b(config.q("rtpport","").toLowerCase().trim(),config.pT);    
        config.pU=SipSettings.b(config.q("incrtpport","").toLowerCase().trim(),config.pU);   
        config.pv=SipSettings.b(config.q("signalingport","").toLowerCase().trim(),config.pv);
        config.po=config.q("fawlocalip",config.po).trim();
        config.pn=config.q("localip",config.pn).trim();
        config.t(config.pn);
        
        config.py=SipSettings.b(config.q("natopenpackets","").toLowerCase().trim(),config.py);             
        config.pz=SipSettings.b(config.q("natopenpackettype","").toLowerCase().trim(),config.pz); 
        config.pA=SipSettings.b(config.q("rejectcallto","").toLowerCase().trim(),config.pA); 
        config.uO=SipSettings.b(config.q("acceptsrvexpire","").toLowerCase().trim(),config.uO);
        // Register interval is in seconds; only 11 to 30000 derives the other interval. An
        // explicit registerival overrides that derived value.
        config.uN=SipSettings.a(config.q("registerinterval","").toLowerCase().trim(),0L);
        if (config.uN>10 && config.uN<30001) {
        	config.uM=SipSettings.e(config.uN);
        }
        config.uM=SipSettings.a(config.q("registerival","").toLowerCase().trim(),config.uM);        
        // Values from 1 to 4999 are treated as seconds and converted to milliseconds. For example,
        // 60 becomes 60000, and it then gives a default interval of 60000/1000*2+10 = 130.
        if (config.uM>0 && config.uM<5000) {
        	config.uM=config.uM*1000;
        }  
        if (config.uM>10 && config.uN<1) {
        	config.uN=config.uM/1000*2+10;
        }
        // Fallbacks are 180 for the interval and 85 for the other value when either is still below
        // 10.
        if (config.uN<10) {
        	config.uN=180;
        }
        if (config.uM<10) {
        	config.uM=85;
        }
        
        config.ex=config.q("allowlist",config.ex);
        config.ev=SipSettings.b(config.q("authtype","").toLowerCase().trim(),config.ev);
        config.ew=SipSettings.b(config.q("allowrecordroutecomma","").toLowerCase().trim(),config.ew);
        
        config.cB=SipSettings.b(config.q("maxlines","").toLowerCase().trim(),config.cB);
 
        config.bQ=SipSettings.b(config.q("discmode","").toLowerCase().trim(),config.bQ);
        config.bS=SipSettings.b(config.q("checklastsdpconnect","").toLowerCase().trim(),config.bS);
        config.eP=SipSettings.b(config.q("transfertype","").toLowerCase().trim(),config.eP);
        // A negative transfer type is turned into the default type 6.
        if(config.eP<0) config.eP=6;
        config.eR=SipSettings.b(config.q("allowreplace","").toLowerCase().trim(),config.eR);
        config.eO=SipSettings.b(config.q("checkviaaddress","").toLowerCase().trim(),config.eO);
        config.pL=SipSettings.b(config.q("audiobufferlength","-1").toLowerCase().trim(),config.pL);

        config.pR=SipSettings.b(config.q("enableaudio","").toLowerCase().trim(),config.pR);
        config.uo=SipSettings.b(config.q("hideusernamepwdinput","").toLowerCase().trim(),config.uo);
  
        config.eQ=SipSettings.b(config.q("transferdelay","").toLowerCase().trim(),config.eQ);
        config.eS=SipSettings.b(config.q("transfwithreplace","").toLowerCase().trim(),config.eS);
        config.eV=SipSettings.b(config.q("disconincomingrefer","").toLowerCase().trim(),config.eV);
        config.eY=SipSettings.b(config.q("subscribefortransfer","").toLowerCase().trim(),config.eY);
        config.eZ=SipSettings.b(config.q("holdontransfer","").toLowerCase().trim(),config.eZ);

        config.fa=SipSettings.b(config.q("holdtypeonhold","").toLowerCase().trim(),config.fa);
        config.fb=SipSettings.b(config.q("muteonhold","").toLowerCase().trim(),config.fb);
        config.fc=SipSettings.b(config.q("defmute","").toLowerCase().trim(),config.fc);
        
        config.pk=SipSettings.b(config.q("enableipv6","").toLowerCase().trim(),config.pk);
        config.pm=SipSettings.b(config.q("searchforlocaladdress","").toLowerCase().trim(),config.pm);
        config.ge=SipSettings.b(config.q("acceptholdchange","").toLowerCase().trim(),config.ge);
        config.sB=SipSettings.b(config.q("addcontacttoroute","").toLowerCase().trim(),config.sB);
        config.fe=SipSettings.b(config.q("httpcontentlength","").toLowerCase().trim(),config.fe);
        config.cZ=SipSettings.b(config.q("voicerecording","").toLowerCase().trim(),config.cZ);
        if( config.q("androidvoicerecording","").length()>0) {
       	 // The Android-specific key, when present, replaces the generic voice recording value with
       	 // 1 or 0.
       	 config.cZ=SipSettings.b(config.q("androidvoicerecording","").toLowerCase().trim(),false)==true ? 1 : 0;
        }
        config.cW=SipSettings.b(config.q("voicerecformat","").toLowerCase().trim(),config.cW);
        config.dc=SipSettings.b(config.q("voicerecordingbuff","").toLowerCase().trim(),config.dc);
        config.de=SipSettings.b(config.q("voicerecfilename","").toLowerCase().trim(),config.de);
        config.df=config.q("voicerecfilenameprefix",config.df);
        config.da=SipSettings.b(config.q("voicerecordinguploadsec","").toLowerCase().trim(),config.da);
        config.dh=SipSettings.b(config.q("ftpretry","").toLowerCase().trim(),config.dh);
        config.dq=config.q("voicerecftp_addr","").trim();
        config.dr=config.q("voicerechttp_addr","").trim();
        config.fj=SipSettings.b(config.q("httprecstreaming","").toLowerCase().trim(),config.fj);
        config.sb=SipSettings.a(config.q("waitforunregister","").toLowerCase().trim(),config.sb);  
        config.si=SipSettings.b(config.q("calleriddisplay","").toLowerCase().trim(),config.si);
        config.sj=SipSettings.b(config.q("rejectaction","").toLowerCase().trim(),config.sj);
        
        config.mr=SipSettings.b(config.q("usehttpproxy","").toLowerCase().trim(),config.mr);
        config.mr=SipSettings.b(config.q("use_httpproxy","").toLowerCase().trim(),config.mr);
        config.mu=SipSettings.b(config.q("httpmode","").toLowerCase().trim(),config.mu);
        config.ms=config.q("httpproxyurl",config.ms).toLowerCase().trim();

        config.bP=SipSettings.b(config.q("favorizecontactaddr","").toLowerCase().trim(),config.bP);
        
        config.bI=SipSettings.b(config.q("audioplaythread","").toLowerCase().trim(),config.bI);
        config.bJ=SipSettings.b(config.q("asyncaudioopen","").toLowerCase().trim(),config.bJ);

        
        config.eW=SipSettings.b(config.q("discontransfer","").toLowerCase().trim(),config.eW); 
        config.eC=SipSettings.b(config.q("allowexternservices","").toLowerCase().trim(),config.eC); 
        config.eX=SipSettings.b(config.q("checksubscriptionstate","").toLowerCase().trim(),config.eX); 
        config.eu=SipSettings.b(config.q("ackforauthrequest","").toLowerCase().trim(),config.eu); 
        config.cz=SipSettings.a(config.q("timer","").toLowerCase().trim(),config.cz);    
        // Timer values below 1 fall back to 10; timer2 is also capped at 1000. Only a non-default
        // timer2 sets the derived value, for example 5 gives 5*12000 = 60000.
        if(config.cz<1)
       	 config.cz=10;
        config.cA=SipSettings.a(config.q("timer2","").toLowerCase().trim(),config.cA);     
        if(config.cA<1 || config.cA>1000) 
       	 config.cA=10;
        if(config.cA!=10)
       	 config.b=config.cA*12000;

        config.gH=SipSettings.b(config.q("audiorecorder","").toLowerCase().trim(),config.gH);
        config.gM=SipSettings.b(config.q("useroutingapi","").toLowerCase().trim(),config.gM);
        config.gI=SipSettings.b(config.q("audioplayer","").toLowerCase().trim(),config.gI);
        config.gJ=SipSettings.b(config.q("speakerphoneplayer","").toLowerCase().trim(),config.gJ);
        config.gG=SipSettings.b(config.q("speakerphoneoutput","").toLowerCase().trim(),config.gG);
        config.gK=SipSettings.b(config.q("incomingcallalert","").toLowerCase().trim(),config.gK);
        config.pP=SipSettings.b(config.q("forcewifi","").toLowerCase().trim(),config.pP);

        config.ey=config.q("acceptheader",config.ey);
        config.ez=config.q("alloweventsheader",config.ez);
        
        SipSettings.eA=config.q("charset",SipSettings.eA);
        SipSettings.eA=config.q("charset_sip",SipSettings.eA);
        SipSettings.eB=config.q("charset_bytes",SipSettings.eB);
 	    // An unsupported charset name is cleared to empty so that no unsupported charset is used.
 	    // The check is guarded because an illegal name makes Charset.isSupported throw.
 	    if(SipSettings.eA.length()>0) {
 			try {
 				if(!Charset.isSupported(SipSettings.eA)) SipSettings.eA="";
 			}catch(Throwable e) {
 				config.b(5,"phone.charset_sip not supported",e);
 			}
 		}
 		if(SipSettings.eB.length()>0) {
 			try {
				if(!Charset.isSupported(SipSettings.eB)) SipSettings.eB="";
	 		}catch(Throwable e) {
				config.b(5,"phone.charset_bytes not supported",e);
	 		}
 		}

        config.gF=SipSettings.b(config.q("focusaudio","").toLowerCase().trim(),config.gF);
        config.gL=SipSettings.b(config.q("speakermode","").toLowerCase().trim(),config.gL);
        config.pM=SipSettings.b(config.q("rtcp",""),config.pM);
        config.pN=SipSettings.b(config.q("prack",""),config.pN);
        config.pO=SipSettings.b(config.q("sendregistrationevent",""),config.pO);
        SipSettings.iC=config.q("alternatelocalports",SipSettings.iC);
        config.gl=SipSettings.b(config.q("hasconnect",""),config.gl);
        SipSettings.sz=SipSettings.b(config.q("hasgui",""),SipSettings.sz);
        config.fA=SipSettings.b(config.q("localaddrfromsock",""),config.fA);
        config.fz=SipSettings.b(config.q("udpconnect",""),config.fz);
        config.fD=SipSettings.b(config.q("optionsanswer",""),config.fD);
        config.fB=SipSettings.b(config.q("voicemail",""),config.fB);
        // Voicemail is off below level 30 whatever the key says.
        if (config.uf<30) {
       	 config.fB=0;
        }
        config.fS=config.q("voicemailnum",config.fS);

        config.gm=SipSettings.b(config.q("mustconnect",""),config.gm);
        config.dt=SipSettings.b(config.q("preferusersettings",""),config.dt);
        config.gd=SipSettings.b(config.q("hashold",""),config.gd);
        config.gf=SipSettings.b(config.q("hasmute",""),config.gf);

        config.of=SipSettings.b(config.q("checksrvrecords",""),config.of);     
   	    config.wb=SipSettings.b(config.q("srvcanfailower",""),config.wb); 
   	    config.bC=SipSettings.b(config.q("srvallweight",""),config.bC); 
     
        config.gg=SipSettings.b(config.q("hasredial",""),config.gg);
        config.gh=SipSettings.b(config.q("hasconference",""),config.gh);
        config.gi=SipSettings.b(config.q("hasaudio",""),config.gi);
        SipSettings.sJ=SipSettings.b(config.q("logtoconsole",""),SipSettings.sJ);
        config.rW=SipSettings.b(config.q("changeaudiodevimmediate",""),config.rW);
        config.rX=SipSettings.b(config.q("forcegc",""),config.rX);
        config.sy=SipSettings.b(config.q("invrecordroute",""),config.sy);
        config.fm=SipSettings.b(config.q("changesptoring",""),config.fm);
        config.ef=SipSettings.b(config.q("disccode",""),config.ef);
        config.eg=SipSettings.b(config.q("userrejectdisccode",""),config.eg);
        config.cq=SipSettings.a(config.q("keepaliveival",""),config.cq);
        // Keep-alive values from 1 to 999 are taken as seconds and scaled to milliseconds. Setting
        // sipkeepalive to false forces 0.
        if(config.cq>0 && config.cq<1000) config.cq=config.cq*1000;
        if( !SipSettings.b(config.q("sipkeepalive","").trim(),true) ) config.cq=0;
        
        config.cr=SipSettings.a(config.q("rtpkeepaliveival",""),config.cr);     
        config.cs=SipSettings.b(config.q("keepalivetype",""),config.cs);
        config.c=SipSettings.a(config.q("ringtimeot",""),config.c);
        config.c=SipSettings.a(config.q("ringtimeout",""),config.c);
        config.d=SipSettings.a(config.q("calltimeout",""),config.d);
        // A call timeout below 1 means no limit in practice: 18 hours in milliseconds, 64,800,000.
        if (config.d<1) config.e=1000*60*60*18; 
        else config.e=config.d;
        
        config.gj=SipSettings.b(config.q("hasincomigcall",""),config.gj);
        config.gj=SipSettings.b(config.q("hasincomingcall",""),config.gj);
        config.gk=SipSettings.b(config.q("haslogo",""),config.gk);
        config.gn=SipSettings.b(config.q("stereomode",""),config.gn);
        config.iq=SipSettings.b(config.q("startrecordingfirst",""),config.iq);
        config.ir=SipSettings.b(config.q("enableaeconmac",""),config.ir);
        config.is=SipSettings.b(config.q("opusonmac32bit",""),config.is);
        config.ao=SipSettings.b(config.q("sendrtponmuted",""),config.ao);
        config.an=SipSettings.b(config.q("checkheadset",""),config.an);
        config.ap=SipSettings.b(config.q("sendrtponfailed",""),config.ap);
        config.q("messagedlg","");
        config.go=SipSettings.b(config.q("sendmac",""),config.go);   
        config.gp=config.q("sendsipline",config.gp);
        config.gq=config.q("ringtone",config.gq);
        config.ih=SipSettings.b(config.q("beeponconnect",""),config.ih);
        config.ij=SipSettings.b(config.q("ringincall",""),config.ij);
        config.ik=SipSettings.b(config.q("beeptype",""),config.ik);
        config.hK=SipSettings.a(config.q("vadstat_ival",""),config.hK);
        config.hJ=SipSettings.b(config.q("vadstat",""),config.hJ);
        // vadstat 1 is upgraded to 2 on a value above 1500. A value above 1 also raises VAD to 4
        // unless VAD is already 1 or at least 4. The explicit alwaysvad and vad keys are read
        // afterwards and override this.
        if(config.hJ==1 && config.M()>1500) config.hJ=2;
        if(config.hJ>1 && config.hG<4 && config.hG!=1) config.hG=4;
        config.hG=SipSettings.b(config.q("alwaysvad",""),config.hG);
        config.hG=SipSettings.b(config.q("vad",""),config.hG);

        config.cK=SipSettings.b(config.q("proximitysensor",""),config.cK);
        config.hw=SipSettings.b(config.q("plc",""),config.hw);
        config.hB=SipSettings.b(config.q("aec",""),config.hB);
        // aec2 defaults to 1. A value of 0 or less disables fast AEC, 2 or more forces it to 2,
        // and 3 or more also sets the volume-AEC field to 2. Only the default case derives it from
        // the main AEC value.
        int aec2=SipSettings.b(config.q("aec2",""),1);
        if(aec2<=0) config.hC=0;
        else if(aec2>1) {
       	 config.hC=2;
       	 if(aec2>2) config.hF=2;
        }
        else if(config.hB>2) config.hC=2;

        if(config.hC==1 && config.hB>0) SipSettings.aD();
        
        config.hC=SipSettings.b(config.q("aec_fast",""),config.hC);
        config.hF=SipSettings.b(config.q("aec_volume",""),config.hF);
 
        if(config.hB<=0 && config.hC==1) config.hC=0;

        config.ib=SipSettings.b(config.q("denoise",""),config.ib);
        config.ie=SipSettings.b(config.q("silencesupress",""),config.ie);
        // -1 means automatic: on for a value above 1000 with a non-positive second value, or under
        // the specific encryption method and key conditions.
        if(config.ie==-1) {
           config.ie=0;
           if((config.M()>1000 && config.X()<=0)) 
        	   config.ie=1;
           if(SipSettings.iA==21 && SipSettings.me && config.jq.length()>0 && config.M()>1000 && config.e(0,100)>50)
        	   config.ie=1;
        }
        if(SipSettings.oc<3 && config.M()>2000) SipSettings.oc=3;

        config.il=SipSettings.b(config.q("agc",""),config.il);

        config.ib=SipSettings.b(config.q("denoise",""),config.ib);
        // The fast variant defaults to the final silence-suppression value rather than its own
        // previous value.
        config.if__=SipSettings.b(config.q("silencesupress_fast",""),config.ie);
        config.il=SipSettings.b(config.q("agc",""),config.il);
        config.in=SipSettings.b(config.q("agc_fast",""),config.in);
        
       	if(config.hB<3) SipSettings.aD();

        config.nt=SipSettings.b(config.q("codecframecount",""),config.nt);
        config.nu=SipSettings.b(config.q("inccodecframecount",""),config.nu);
        config.nv=SipSettings.b(config.q("inccodecframecounthttp",""),config.nv);
    
        config.aR=SipSettings.b(config.q("autoserverselect",""),config.aR);
        
        config.ix=SipSettings.b(config.q("hasvolume","").toLowerCase().trim(),config.ix);
        SipSettings.iw=SipSettings.b(config.q("haschat","").toLowerCase().trim(),SipSettings.iw);
        config.iv=SipSettings.b(config.q("hascall","").toLowerCase().trim(),config.iv);  
        
        config.iy=SipSettings.b(config.q("volumeicons","").toLowerCase().trim(),config.iy);
        config.iz=SipSettings.b(config.q("pwdencrypted","").toLowerCase().trim(),config.iz);
        SipSettings.iA=SipSettings.b(config.q("encryptionmethod","").toLowerCase().trim(),SipSettings.iA);
        SipSettings.iB=SipSettings.b(config.q("encryptionseries","").toLowerCase().trim(),SipSettings.iB);
        if(SipSettings.iB>1) config.c();

        config.hd=SipSettings.b(config.q("aecrecbuffcount","").toLowerCase().trim(),config.hd);
        config.it=SipSettings.b(config.q("jsscripstats","").toLowerCase().trim(),config.it);
        config.iu=SipSettings.b(config.q("webphonetojsmode","").toLowerCase().trim(),config.iu);
        config.yF=SipSettings.b(config.q("keepdeviceawakeincall","").toLowerCase().trim(),config.yF);
        
        config.gs=SipSettings.b(config.q("httpsessiontimeout","").toLowerCase().trim(),(int)config.gs);

        config.hs=SipSettings.b(config.q("aecfilterlength","").toLowerCase().trim(),config.hs);
        config.nk=SipSettings.b(config.q("checkifsdpreceived","").toLowerCase().trim(),config.nk);

        int autoCfgSave=config.nj;

        config.cO=SipSettings.b(config.q("unlockphone","").toLowerCase().trim(),config.cO);
        config.ds=SipSettings.b(config.q("multilinegui","").toLowerCase().trim(),config.ds);         
        config.cT=SipSettings.b(config.q("handleappletstop","").toLowerCase().trim(),config.cT);
        config.du=SipSettings.b(config.q("cpualwayspartiallock","").toLowerCase().trim(),config.du);
        config.nm=SipSettings.a(config.q("automute","").toLowerCase().trim(),config.nm);
        config.cE=SipSettings.b(config.q("autoaccept","").toLowerCase().trim(),config.cE);
        config.cF=SipSettings.b(config.q("autoignore","").toLowerCase().trim(),config.cF);
        SipSettings.ad=SipSettings.b(config.q("usenativeaudio","").toLowerCase().trim(),SipSettings.ad);
        SipSettings.cL=SipSettings.b(config.q("checkvolumesettings","").toLowerCase().trim(),SipSettings.cL);
        
        SipSettings.cM=SipSettings.b(config.q("separatechatdiag","").toLowerCase().trim(),SipSettings.cM);

     	config.cI=SipSettings.b(config.q("rejectonphonebusy","").toLowerCase().trim(),config.cI);
    	// The default 3 picks automatically: 0 (reject) when the value is below 770, otherwise 1.
    	// Only 0 pre-sets reject-on-busy; the explicit rejectonbusy key below still overrides it.
    	int voipBusyMode=SipSettings.a(config.q("rejectonvoipbusy","").toLowerCase().trim(),3);
        if(voipBusyMode==3) {
            if (config.M()<770) voipBusyMode=0; else voipBusyMode=1;
        }
 	    if(voipBusyMode==0) config.cG=true;
        
        //keep rejectonbusy higher (it overwrites others)
        
        config.eK=config.q("callforwardonbusy","").trim();
        config.eL=config.q("callforwardalways","").trim();
        config.cH=SipSettings.b(config.q("allowtransfernotconnectedcalls","").toLowerCase().trim(),config.cH);
       	config.cG=SipSettings.b(config.q("rejectonbusy","").toLowerCase().trim(),config.cG);

       	config.nn=SipSettings.a(config.q("autohold","").toLowerCase().trim(),config.nn);

        //autoanswer_forward overrides the auto accept, auto ignore and forward settings
        int autoAnswerForward=SipSettings.a(config.q("autoanswer_forward","").toLowerCase().trim(),-1);
        // Modes 0 to 5 clear the competing options. Mode 2 keeps one always-forward target,
        // falling back to the busy target. Mode 3 moves a target into the other field. Modes 4 and
        // 5 set the ignore mode to 1 or 2. Other values leave everything unchanged.
        if(autoAnswerForward>=0) {
	        if(autoAnswerForward==0) {
	        	config.eL="";
	        	config.eM="";
	        	config.cF=0;
	        	config.cE=false;
	        }
	        else if(autoAnswerForward==1) {
	        	config.eL="";
	        	config.eM="";
	        	config.cF=0;
	        	config.cE=true;
	        }
	        else if(autoAnswerForward==2) {
	        	if(config.eL.length()<=0) config.eL=config.eK;
	        	if(config.eL.length()<=0) config.eL=config.eM;
	        	config.eM="";
	        	config.cF=0;
	        	config.cE=false;
	        }
	        else if(autoAnswerForward==3) {
	        	if(config.eM.length()<=0) config.eM=config.eL;
	        	if(config.eM.length()<=0) config.eM=config.eK;
	        	config.eL="";
	        	config.cF=0;
	        	config.cE=false;
	        }
	        else if(autoAnswerForward==4) {
	        	config.eL="";
	        	config.eM="";
	        	config.cF=1;
	        	config.cE=false;
	        }
	        else if(autoAnswerForward==5) {
	        	config.eL="";
	        	config.eM="";
	        	config.cF=2;
	        	config.cE=false;
	        }
        }
        
        // The busy forward target is kept only when either busy mode is 2.
        if(config.cI!=2 && voipBusyMode!=2) config.eK="";

        config.ns=SipSettings.b(config.q("recaudiobuffers","").toLowerCase().trim(),config.ns);
        config.pf=SipSettings.b(config.q("recaudiomode","").toLowerCase().trim(),config.pf);
 
        config.zc=SipSettings.b(config.q("jsscriptevents","").toLowerCase().trim(),config.zc);
        config.zd=SipSettings.b(config.q("jsscriptpoll","").toLowerCase().trim(),config.zd);
        config.zc=SipSettings.b(config.q("jsscriptevent","").toLowerCase().trim(),config.zc);
        config.zc=SipSettings.b(config.q("javascriptevents","").toLowerCase().trim(),config.zc);
       
        config.no=SipSettings.b(config.q("setfinalcodec","").toLowerCase().trim(),config.no);
        
                     
        config.nr=SipSettings.b(config.q("dtmfmode","").toLowerCase().trim(),config.nr);
        config.nq=SipSettings.b(config.q("pcmaencmode","").toLowerCase().trim(),config.nq);
        config.oa=SipSettings.a(config.q("mediatimeout","").toLowerCase().trim(),config.oa);     
        // With no media timeout, the notify delay defaults to 0 instead of its previous value.
        if (config.oa<1)
      	 config.ob=SipSettings.a(config.q("mediatimeoutnotify","").toLowerCase().trim(),0L);
        else config.ob=SipSettings.a(config.q("mediatimeoutnotify","").toLowerCase().trim(),config.ob);      
        
        config.ny=SipSettings.b(config.q("maxsipmessagesize","").toLowerCase().trim(),config.ny);
        SipSettings.nz=SipSettings.b(config.q("normalizenumber","").toLowerCase().trim(),SipSettings.nz);

        config.oj=SipSettings.b(config.q("cancloseaudioline","").toLowerCase().trim(),config.oj);

        config.ok=SipSettings.b(config.q("singleaudiostream","").toLowerCase().trim(),config.ok);
        config.oq=SipSettings.b(config.q("strictaudiocheck","").toLowerCase().trim(),config.oq);
 
        config.od=SipSettings.b(config.q("jsasyncsend","").toLowerCase().trim(),config.od);
        config.or=SipSettings.b(config.q("separateaudioplayerforep","").toLowerCase().trim(),config.or);

        config.oe=SipSettings.b(config.q("dnslookup","").toLowerCase().trim(),config.oe);
        config.og=SipSettings.b(config.q("savednsresults","").toLowerCase().trim(),config.og);

        config.se=SipSettings.b(config.q("waitforclose","").toLowerCase().trim(),config.se);

        config.sg=SipSettings.b(config.q("tlspolicy","").toLowerCase().trim(),config.sg);
        config.sh=config.q("tlscontext",config.sh);

        config.sf=config.q("sipdomain",config.sf);
        SipSettings.uu=config.q("ssidval",SipSettings.uu);
        
        config.fm=SipSettings.b(config.q("changesptoring","").toLowerCase().trim(),config.fm);
               
        config.gc=SipSettings.b(config.q("increasepriority","").toLowerCase().trim(),config.gc);
        
        String sendEarlyMedia=config.q("sendearlymedia","");
        // "true" maps to 5 and "false" to 2. A number n greater than 0 maps to n+3, for example 1
        // becomes 4. "earlymedia" is read only on that numeric path and overrides it.
        if(sendEarlyMedia.equals("true")) config.gb=5;
        else if(sendEarlyMedia.equals("false")) config.gb=2;
        else {
			int earlyMediaMode=SipSettings.b(config.q("sendearlymedia","").toLowerCase().trim(),-1);
			if(earlyMediaMode>=0) {
				if(earlyMediaMode>0) earlyMediaMode=earlyMediaMode+3;
				config.gb=earlyMediaMode;
			}
			config.gb=SipSettings.b(config.q("earlymedia","").toLowerCase().trim(),config.gb);
		}
        
	}catch(Throwable e){config.zb=3;config.a(3,"init 0",e);}
	
	}

	/**
	 * Resolves tunneling and encryption from the mode, key presence and usage count, then reads
	 * the remaining network, proxy and video settings. The order of the checks matters because
	 * later steps override earlier ones.
	 */
	private void setupTunneling()
	{
    try {
    	config.g();

        int defaultTunneling;
        
        // The default tunneling mode is 0 once the count passes 102 and the check returns false, 2
        // when already at 2 or more, and otherwise 1.
        if(config.sF>102 && SipSettings.f()==false) defaultTunneling=0;
        else if(SipSettings.mb>=2) defaultTunneling=2;
        else defaultTunneling=1;

        if(config.md==1) {
           	String encrypt=config.q("encrypt","");
           	if(encrypt.length()<=0) encrypt=config.q("encrypted","");
           	if(encrypt.length()<=0) encrypt=config.q("useencryption","");
           	if(encrypt.length()<=0) encrypt=config.q("use_encryption","");
           	SipSettings.me=SipSettings.b(encrypt.toLowerCase().trim(),SipSettings.me);
        }
        else if(config.md==0) SipSettings.me=false;
        else if(config.md==2) SipSettings.me=true;
        
        if(SipSettings.me && SipSettings.mk.length()<=0) {
  		   if(SipSettings.qa<4) SipSettings.qa=0;
        }
        
        config.sF=SipSettings.b(config.q("currtunneledcall",""),config.sF);
        SipSettings.mb=SipSettings.b(config.q("usetunneling","").toLowerCase().trim(),defaultTunneling);

        // Mode 1 is dropped when no tunnel or direct server can be used and the account lacks a
        // server or any user name.
        if(SipSettings.mb==1 && ( SipSettings.iA!=21 || SipSettings.me==false || config.jq.length()<=0) ) {
	        if(SipSettings.mk.length()<=0 && ( stack.getServer().length()<=0 || (stack.getAuthName2().length()<=0 && stack.getUsername().length()<=0) )) {
	 	    	stack.logEvent(5,"EVENT,disable tunneling 1");
	         	SipSettings.mb=0;
	        } 
        }
        // Once 100 tunneled calls have been used, tunneling is disabled while the check returns
        // false, and the user is shown an upgrade message.
        if(SipSettings.mb>0 && config.sF>=100 && SipSettings.f()==false) {
           stack.logEvent(5,"EVENT,disable tunneling 2");
	       SipSettings.mb=0;
	       String upgradeMessage="You must upgrade to AcmePhonePro ($39) if you wish to continue using the tunneling service (the Acme tunneling service was already used for "+SipSettings.a(config.sF)+" calls)";
	       config.B(upgradeMessage);
	       stack.logEvent(0,"WARNING,tunneling call limit reached. Upgrade to Pro needed.");
        }
        // The tunneling mode decides both flags; mode 1 can still turn them on in the branch
        // below.
        if(SipSettings.mb<2) {
       	   SipSettings.mc=false;
       	   SipSettings.me=false;
        }
        else { 
        	stack.logEvent(4,"EVENT,tunneling set to 1aaa");
        	SipSettings.mc=true;
        	SipSettings.me=true;
        }
        if( SipSettings.mb==1 && SipSettings.mk.length()>0 && stack.callId.length()<=0 && SipSettings.mf.length()<=0 && config.ru!=1 ) {
	       	stack.logEvent(4,"EVENT,tunneling set to 1a");
	       	SipSettings.mc=true;
	       	SipSettings.me=true;
        }
        else if( SipSettings.mb>1 ) {
       		stack.logEvent(4,"EVENT,tunneling set to 2");
 		    SipSettings.mc=true;
 		    SipSettings.me=true;
 		    // Mode 2 with a tunnel address: all proxy and route fields are cleared, the current
 		    // server is remembered as the upper server, and the tunnel becomes the target host and
 		    // port. This runs only while no upper server is set, so it happens only once.
 		    if(SipSettings.mf.length()>0 && stack.getServer().length()>0 && config.mh.length()<=0) {
 		    	stack.logEvent(4,"EVENT,tunneling set to 2b "+SipSettings.mf);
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
	            
	            SipSettings.mk=stack.getServer();
 		 		config.mh=SipSettings.mk;
            
            	stack.serverAddress=SipSettings.mf;
    		 	stack.authName=stack.serverAddress;

                stack.lastStatus=stack.getServer();
                stack.balance=config.p(SipSettings.z(SipSettings.mf));
                stack.retryCount=SipSettings.A(SipSettings.mf);

	            SipSettings.mk="";
 		    }
        }
        else { 
        	// Mode 1 switches to the tunnel only when no outbound proxy is set, the transport is
        	// not 1, and the server resolves to the expected host and passes the check. The port
        	// field is reset to -1.
        	if(SipSettings.mb==1 && stack.callId.length()<=0  && SipSettings.mf.length()>0 && config.ru!=1 && stack.getServer().length()>0 && config.dy == SipSettings.z(stack.getServer()) && config.G( config.p(SipSettings.z(stack.getServer())) )) {
        		stack.logEvent(4,"EVENT,tunneling set to 1a");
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
      		    config.mh=SipSettings.mk;
                stack.balance=config.p(SipSettings.z(SipSettings.mf));
                stack.retryCount=SipSettings.A(SipSettings.mf);
                stack.authNc=-1;
                stack.accountId="";
        	}
        	else if(SipSettings.mb==1) stack.logEvent(4,"EVENT,tunneling set to 1b");
        }		  
  
    }catch(Throwable e) {}
    
    try {
    	if(stack.getServer().indexOf(config.eD)>=0) {
        	if(SipSettings.tr<3) SipSettings.tr=7;
        	SipSettings.tG=2;
	        if(config.uf<40) config.uf=40; 
	        config.a(5,"EVENT,set iswsptrt3 to "+SipSettings.a(SipSettings.tr));
       	}
        else if(SipSettings.tr==7 && SipSettings.vm>=0) {
       		SipSettings.tr=SipSettings.vm;
       		config.a(5,"EVENT,set iswsptrt4 to "+SipSettings.a(SipSettings.tr));
        }
        
        // These modes force encryption mode 2 and turn off STUN and rport. Encryption without a
        // direct server turns off the same two.
        if( config.an()==3 || config.an()==4 || config.an()==5) {
  			config.md=2;
  			SipSettings.qa=0;
    		config.pZ=0;
        }
        else if(SipSettings.me && SipSettings.mk.length()<=0) {
        	config.pZ=0;
    		SipSettings.qa=0;
        }
        
        config.dB=SipSettings.b(config.q("cfgnetworkspeed","").toLowerCase().trim(),config.dB);
        config.dA=SipSettings.b(config.q("cfgcpuspeed","").toLowerCase().trim(),config.dA);
        config.fn=SipSettings.b(config.q("setqos","").toLowerCase().trim(),config.fn); 

    }catch(Throwable e){}

    try {
        stack.callId=config.q("proxyaddress","").trim(); //outbound proxy
   		if( stack.callId.length()>0 && SipSettings.uU.length()<=0) {
   			// The outbound proxy becomes the route target only when the value tested here is
   			// empty.
   			stack.proxy=stack.callId;stack.proxyPort_=stack.proxy;
        }

	    config.sl=config.aj();
        if(config.sl.length()>0) stack.logEvent(5,"EVENT, number rewrite rules: "+config.sl);

    } catch(Throwable e19) {}

    
    try 
    {
    	SipSettings.C=config.q("customsipheader",SipSettings.C).trim();
        config.D=config.q("apikey",config.D).trim();
    	config.E=config.q("serverapikey",config.E).trim();
    	config.F=config.q("serverapiurl",config.F).trim();
    	config.Ac=config.q("archive",config.Ac).trim();
    	SipSettings.mp=config.q("httpserveraddress","").trim();
        config.dY=config.q("bargeinheader",config.dY).trim();
    	config.dZ=config.q("wpnotificationprefix",config.dZ).trim();
    	config.bV=config.q("continouscallto","").trim();
    	config.eb=config.q("stunserveraddress","").trim();
    	config.ec=config.q("stunserveraddress2","").trim();
    	SipSettings.ed=SipSettings.b(config.q("remotehttpport","").toLowerCase().trim(),SipSettings.ed);
    	SipSettings.ee=SipSettings.b(config.q("remotetunneltlsport","").toLowerCase().trim(),SipSettings.ee);
        config.eh=SipSettings.b(config.q("udptos","").toLowerCase().trim(),config.eh);

        config.hD=SipSettings.b(config.q("doaec_fast_manual","").toLowerCase().trim(),config.hD);
        config.hy=SipSettings.b(config.q("sendreinviteonnoaudio","").toLowerCase().trim(),config.hy);

         config.qc=SipSettings.b(config.q("stunisnotokcount","").toLowerCase().trim(),config.qc);
         config.qd=SipSettings.b(config.q("stunisnotokcount2","").toLowerCase().trim(),config.qd);
        
        config.pS=SipSettings.b(config.q("vibrate","").toLowerCase().trim(),config.pS);
        
        config.sD=SipSettings.b(config.q("allcallcount","").toLowerCase().trim(),config.sD);

        config.sE=SipSettings.b(config.q("allsucccallcount","").toLowerCase().trim(),config.sE);
        
        config.sK=SipSettings.b(config.q("audiodevicehash","").toLowerCase().trim(),config.sK);
        config.sL=SipSettings.b(config.q("audiodevicehash2","").toLowerCase().trim(),config.sL);

        config.sM=SipSettings.b(config.q("stat_jitter_start","").toLowerCase().trim(),config.sM);
        config.sN=SipSettings.b(config.q("stat_jitter_all","").toLowerCase().trim(),config.sN);
        config.el=SipSettings.b(config.q("exitmethod","").toLowerCase().trim(),config.el);
        config.ej=config.q("exiturl",config.ej).trim();
        config.ul=SipSettings.b(config.q("skipaudiodevfail","").toLowerCase().trim(),config.ul);
        
        
        config.mq=SipSettings.b(config.q("remotetcptunnelingrport","").toLowerCase().trim(),config.mq);

        //video settings
        if(SipSettings.tH) {
	        SipSettings.tI=SipSettings.b(config.q("has_video","").toLowerCase().trim(),SipSettings.tI);
	
	        int videoConfig=SipSettings.b(config.q("cfgvideo","").toLowerCase().trim(),-1);
	    	if(videoConfig>=0) {
	    		SipSettings.tK=videoConfig;
	    		
	            config.AO=1;
	            config.AP=6;
	            config.AQ=1;
	            config.AR=5;

	    		// Presets reset four video values first. 2 disables video entirely, 4 disables
	    		// sending, and 6 enables it. 8 and 10 enable it with larger values. Any other
	    		// number disables it.
	    		switch(videoConfig) {
	            case 2:
	            	SipSettings.tH=false;SipSettings.tI=false;
	            	break;
	            case 4:
	            	SipSettings.tI=false;
	            	break;
	            case 6:
	            	SipSettings.tI=true;
	            	break;
	            case 8:
	            	SipSettings.tI=true;
	    	        config.AO=1;
	    	        config.AP=10;
	    	        config.AQ=2;
	    	        config.AR=10;
	    	        config.AA=false;
	    	        config.AC=SipSettings.p();
	    	        config.AD=0;
	    	        config.AS=true;
	    	        break;
	            case 10:
	            	SipSettings.tI=true;
	    	        config.AO=2;
	    	        config.AP=15;
	    	        config.AQ=2;
	    	        config.AR=15;
	    	        config.AA=false;
	    	        config.AC=SipSettings.p();
	    	        config.AD=0;
	    	        config.AS=true;
	    	        break;
	            default:
	            	SipSettings.tI=false;
	            	break;
	            }
	    	}

	    	
	        if(SipSettings.tI || videoConfig>2) {
		        config.AI=SipSettings.b(config.q("video_testmode","").toLowerCase().trim(),config.AI);
		         
		        config.AO=SipSettings.b(config.q("video_sendsdp","").toLowerCase().trim(),config.AO);
		        config.AP=SipSettings.b(config.q("video_autoaccept","").toLowerCase().trim(),config.AP);
		        config.AR=SipSettings.b(config.q("video_autosendonrec","").toLowerCase().trim(),config.AR);
		        config.AQ=SipSettings.b(config.q("video_autosend","").toLowerCase().trim(),config.AQ);
		
		        config.AU=SipSettings.b(config.q("video_recorderlaunchmode","").toLowerCase().trim(),config.AU);
		        config.AV=SipSettings.b(config.q("video_playerlaunchmode","").toLowerCase().trim(),config.AV);
		        config.Ba=SipSettings.b(config.q("video_downloadmode","").toLowerCase().trim(),config.Ba);
		        config.nE=SipSettings.b(config.q("video_h264payload","").toLowerCase().trim(),config.nE);
		        config.nF=SipSettings.b(config.q("video_h263payload","").toLowerCase().trim(),config.nF);
		        config.nI=SipSettings.b(config.q("video_mpeg4payload","").toLowerCase().trim(),config.nI);
		        // The second payload set copies the first, so both always match after this read.
		        config.nL=config.nE;config.nG=config.nF;config.nJ=config.nI;
		        config.nD=SipSettings.b(config.q("video_profile","").toLowerCase().trim(),config.nD);
		        config.em=SipSettings.b(config.q("video_exitmethod","").toLowerCase().trim(),config.em);
		        config.ek=config.q("video_exiturl",config.ek).trim();
		
		        config.Bb=config.q("video_muxer",config.Bb);
		        config.Bc=config.q("video_mlibdirplay",config.Bc);
		        config.Bd=config.q("video_mlibdirrec",config.Bd);
		        config.Be=config.q("video_sdpfilepath",config.Be);
		        config.Bf=config.q("video_sdpfilename",config.Bf);
		        config.Bg=config.q("video_venc",config.Bg);
		        config.AZ=SipSettings.b(config.q("video_caching","").toLowerCase().trim(),config.AZ);
		        config.Cj=SipSettings.b(config.q("video_fps","").toLowerCase().trim(),config.Cj);
		        config.Ck=SipSettings.b(config.q("video_level","").toLowerCase().trim(),config.Ck);
		        config.Cl=SipSettings.b(config.q("video_vwidth","").toLowerCase().trim(),config.Cl);
		        config.Cm=SipSettings.b(config.q("video_vheight","").toLowerCase().trim(),config.Cm);
		        config.Cn=SipSettings.b(config.q("video_fwidth","").toLowerCase().trim(),config.Cn);
		        config.Co=SipSettings.b(config.q("video_fheight","").toLowerCase().trim(),config.Co);
		        config.Cp=SipSettings.b(config.q("video_bitrate","").toLowerCase().trim(),config.Cp);
		        config.Cr=SipSettings.b(config.q("video_payloadrewrite","").toLowerCase().trim(),config.Cr);
		        config.Cs=SipSettings.b(config.q("video_payloadrewrite_rtp","").toLowerCase().trim(),config.Cs);
		        config.Cq=SipSettings.b(config.q("video_separatejvm","").toLowerCase().trim(),config.Cq);
		        config.Ct=SipSettings.b(config.q("video_livecache","").toLowerCase().trim(),config.Ct);
		        config.Cu=SipSettings.b(config.q("video_networkcache","").toLowerCase().trim(),config.Cu);
		        config.Cx=SipSettings.b(config.q("video_needlocalplayback","").toLowerCase().trim(),config.Cx);
		        config.Cy=SipSettings.b(config.q("video_separatelocalplayback","").toLowerCase().trim(),config.Cy);

		        config.Cz=SipSettings.b(config.q("mvidelaunch_type","").toLowerCase().trim(),config.Cz);

		        config.CF=SipSettings.b(config.q("video_port","").toLowerCase().trim(),config.CF);
		        config.CH=SipSettings.b(config.q("video_player_port","").toLowerCase().trim(),config.CH);
		        config.CJ=SipSettings.b(config.q("video_rec_port","").toLowerCase().trim(),config.CJ);
		        config.CL=SipSettings.b(config.q("video_screen_port","").toLowerCase().trim(),config.CL);

		        config.CB=SipSettings.b(config.q("video_codec_use","").toLowerCase().trim(),config.CB);
		        config.nA=config.q("profilelevelid",config.nA);
		        config.nB=config.q("sprop",config.nB);
		        config.nC=config.q("sprop",config.nC);
		        // A positive fps or level replaces both sprop values with "d".
		        if(config.Cj>0) {
		        	config.nB="d"; config.nC="d";
		        }
		        if(config.Ck>0) {
		        	config.nB="d"; config.nC="d";
		        }
		        config.Cv=config.q("video_recordparams",config.Cv);
		        config.Cw=config.q("video_codecparams",config.Cw);
	
		        config.CC=config.q("video_codec",config.CC);
		        config.CE=config.q("video_ip",config.CE);
		        config.CG=config.q("video_player_ip",config.CG);
		        config.CI=config.q("video_rec_ip",config.CI);
		        config.CK=config.q("video_screen_ip",config.CK);
		        config.AW=config.q("video_htmlpagename",config.AW);
		        config.AX=config.q("video_htmlpagenamerec",config.AX);
		        config.AY=config.q("video_htmlpagemode",config.AY);
		        config.Ci=config.q("video_webcamname",config.Ci);
			    // The webcam name is URL-encoded as UTF-8 so it can go into a URL. Encoding
			    // happens only when the name is non-empty.
			    if(config.Ci.length()>0) config.Ci=URLEncoder.encode(config.Ci,"UTF-8");
		        config.Bh=config.q("video_mrl",config.Bh);
		        config.Bi=config.q("video_param1",config.Bi);
		        config.Bj=config.q("video_param2",config.Bj);
		        config.Bk=config.q("video_param3",config.Bk);
		        config.Bl=config.q("video_param4",config.Bl);
		        config.Bm=config.q("video_param5",config.Bm);
		        config.Bn=config.q("video_param6",config.Bn);
		        config.Bo=config.q("video_param7",config.Bo);
		        config.Bp=config.q("video_param8",config.Bp);
		        config.Bq=config.q("video_param9",config.Bq);
		        config.Br=config.q("video_addparam1",config.Br);
		        config.Bs=config.q("video_addparam2",config.Bs);
		        config.Bt=config.q("video_addparam3",config.Bt);
		        
		        config.Bu=config.q("video_player_mrl",config.Bu);
		        config.Bv=config.q("video_player_param1",config.Bv);
		        config.Bw=config.q("video_player_param2",config.Bw);
		        config.Bx=config.q("video_player_param3",config.Bx);
		        config.By=config.q("video_player_param4",config.By);
		        config.Bz=config.q("video_player_param5",config.Bz);
		        config.BA=config.q("video_player_param6",config.BA);
		        config.BB=config.q("video_player_param7",config.BB);
		        config.BC=config.q("video_player_param8",config.BC);
		        config.BD=config.q("video_player_param9",config.BD);
		        config.BE=config.q("video_player_addparam1",config.BE);
		        config.BF=config.q("video_player_addparam2",config.BF);
		        config.BG=config.q("video_player_addparam3",config.BG);
		        
		        config.BH=config.q("video_rec_mrl",config.BH);
		        config.BI=config.q("video_rec_param1",config.BI);
		        config.BJ=config.q("video_rec_param2",config.BJ);
		        config.BK=config.q("video_rec_param3",config.BK);
		        config.BL=config.q("video_rec_param4",config.BL);
		        config.BM=config.q("video_rec_param5",config.BM);
		        config.BN=config.q("video_rec_param6",config.BN);
		        config.BO=config.q("video_rec_param7",config.BO);
		        config.BP=config.q("video_rec_param8",config.BP);
		        config.BQ=config.q("video_rec_param9",config.BQ);
		        config.BR=config.q("video_rec_addparam1",config.BR);
		        config.BS=config.q("video_rec_addparam2",config.BS);
		        config.BT=config.q("video_rec_addparam3",config.BT);

		        config.BU=config.q("video_screen_mrl",config.BU);
		        config.BV=config.q("video_screen_param1",config.BV);
		        config.BW=config.q("video_screen_param2",config.BW);
		        config.BX=config.q("video_screen_param3",config.BX);
		        config.BY=config.q("video_screen_param4",config.BY);
		        config.BZ=config.q("video_screen_param5",config.BZ);
		        config.Ca=config.q("video_screen_param6",config.Ca);
		        config.Cb=config.q("video_screen_param7",config.Cb);
		        config.Cc=config.q("video_screen_param8",config.Cc);
		        config.Cd=config.q("video_screen_param9",config.Cd);
		        config.Ce=config.q("video_screen_addparam1",config.Ce);
		        config.Cf=config.q("video_screen_addparam2",config.Cf);
		        config.Cg=config.q("video_screen_addparam3",config.Cg);
		        
		    	// The preset is applied again after the explicit keys. Presets 7 and 10 only raise
		    	// values below their minimums, and 10 forces 15 for two of them.
		    	if(videoConfig>=0) {
		    		switch(videoConfig) {
		            case 2:SipSettings.tH=false;SipSettings.tI=false;break;
		            case 4:SipSettings.tI=false;break;
		    	    case 6:SipSettings.tI=true;break;
		            case 7:SipSettings.tI=true;
		                if(config.AO<=0) config.AO=1;
		                if(config.AP<3) config.AP=5;
		                if(config.AQ<2) config.AQ=2;
		                if(config.AR<10) config.AR=10;
			    		config.AA=false;
			    		config.AC=SipSettings.p();
			            config.AD=0;config.AS=true;
			            break;
		            case 10:SipSettings.tI=true;
		                if(config.AO<2) config.AO=2;
		                config.AP=15;
		                if(config.AQ<2) config.AQ=2;
		                config.AR=15;
			    		config.AA=false;
			    		config.AC=SipSettings.p();
			            config.AD=0;config.AS=true;
		            	break;
		            default:break;
		            }
		    	}
	
	        }
        }
    }catch(Throwable ei){};
    
    try {
    	// Video stays on only when enabled in general, at level 40 or more, and with the check
    	// passing. At least one send mode is then guaranteed.
    	if(!SipSettings.tH) SipSettings.tI=false;
    	if(config.uf<40) SipSettings.tI=false;
    	if(config.aE()==false) SipSettings.tI=false;
    	if(SipSettings.tI) {
    		if(config.AO<=0) config.AO=1;
    		if(config.AP<=0 && config.AQ<=0) {
    			config.AP=5;
    			config.AQ=1;
    		}
    	}
	}catch(Throwable ei){};
    
	}
	
	/**
	 * Sets codec priorities from the chosen list, or from the CPU and performance tiers when the
	 * list contains -1. Level limits and load failures are applied next, and at least one codec is
	 * always left usable.
	 */
	private void  selectCodecs() {
    	try {
			
		    config.hY=SipSettings.b(config.q("subshighcpuusage2",""),config.hY);
		    if(config.hY!=0) config.f(false);
		     
            // Wrapping the list in commas lets ",n," match whole entries only, so "1" does not
            // match "10".
            String codecList = "," + config.S("codec") + ",";
            stack.logEvent(5, "EVENT, selected codecstr is " + codecList);
            boolean autoCodec=false;
            if (codecList.indexOf(",-1,") >= 0) {
           	    // Auto mode turns value 1 into 2; a manual list turns 1 into 0.
           	    if (SipSettings.qq == 1) {
           	    	SipSettings.qq = 2;
           	    }
           	    autoCodec=true;
            } else {
                if(SipSettings.qq == 1) SipSettings.qq = 0;
            }        
            
   		    if(stack.authName.length()>0 && stack.authName.equalsIgnoreCase("mizu")) stack.authName="voip.acme.example";
   		    if(stack.authName.indexOf("acme.example")>=0) {
   		    	if(SipSettings.tr<3) SipSettings.tr=7;
   		    	SipSettings.tG=2;
   		        if(config.uf<40) config.uf=40; 
   		    }
            else if(SipSettings.tr==7 && SipSettings.vm>=0) SipSettings.tr=SipSettings.vm;
            
            // Every codec priority is cleared, so only the tiers below decide them and previously
            // read use_* keys are discarded.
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
            
            // x86 or i686 architectures mark GSM as not loadable.
            if(AccountSettings.getSystemProperty("os.arch").indexOf("x86")<0 && AccountSettings.getSystemProperty("os.arch").indexOf("i686")<0) {
            	
            }
            else config.rm=1;

          int perfLevel=config.X();
          
          // Tiers: performance level above 1, above 0, or otherwise, each split by the value at
          // 1400 or 1350, 1160, 1000, 700 and 470. Frame counts are raised only when
          // codecframecount is 0.
          if(perfLevel>1) {
        	  if(config.M()>1400) {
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
        	  else if(config.M()>1160) {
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
        	  else if(config.M()>1000) {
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
        	  else if(config.M()>700) {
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
        	  else if(config.M()>470) {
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
		            if(config.nt==0) config.nu=2;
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
		           	if(config.nt==0) config.nu=2;

		           	stack.logEvent(5,"EVENT, auto codec selection 54");
	          }
        	  
          }else if(perfLevel>0) {
        	if(config.nt==0) config.nu=2;
        	if(config.M()>1350) {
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
        	  else if(config.M()>1160) {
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
        	  else if(config.M()>1000) {
		            SipSettings.qg=1;
		            config.qJ=1; //speexwb
				    SipSettings.qh=1;
				    config.qK=1; //speexuwb
	           	    SipSettings.qf=1;
	            	config.qI=1; //speexnb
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
        	  else if(config.M()>700) {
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
        	  else if(config.M()>470) {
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

		            if(config.nt==0) config.nu=3;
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
		            if(config.nt==0) config.nu=3;
		            
		            stack.logEvent(5,"EVENT, auto codec selection 401");
	          }
          }else {
        	  if(config.nt==0) config.nu=3;
        	  if(config.M()>1350) {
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
	          else if(config.M()>1160) {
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
	          else if(config.M()>1000) {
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
	          else if(config.M()>700) {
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
	          else if(config.M()>470) {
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

	             if(config.nt==0) config.nu=4;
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
	             if(config.nt==0) config.nu=4;
	             stack.logEvent(5,"EVENT, auto codec selection 10");
	          }
          }
         
          // For a manual list, listed codecs get 2, or keep 3 when the tier already gave 3.
          // Unlisted codecs get 1. Code 8 also requires a level above 1.
          if(autoCodec==false) {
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
         
          // Below level 2, code 8 is off at 0 or less, otherwise at most 1. It stays 2 only when
          // automatic, at performance level below 2 and with a value above 900.
          if(SipSettings.qi>0 && SipSettings.tG<2) {
	          if(SipSettings.tG<=0) SipSettings.qi=0;
	          else if(SipSettings.qi>=2 && autoCodec  && perfLevel<2 && config.M()>900) SipSettings.qi=2;
	          else SipSettings.qi=1;
          }
  
          // A VAD value of 0 means automatic: 2 when the value is above 1480, otherwise 1.
          if(config.hG==0) {
             if(config.M()>1480) config.hG=2;
             else config.hG=1;  
          }
		            
          stack.logEvent(5,"EVENT,cdf "+SipSettings.a(SipSettings.tG)+" "+SipSettings.a(SipSettings.qi)+" "+
        		  ((autoCodec) ? "true " : "false ")+SipSettings.a(SipSettings.tr)+" "+SipSettings.a(config.M())+" "+codecList);
		    
	    }catch(Throwable e33){}
	      
	      try {
	    	config.hv=SipSettings.b(config.q("plc_orig",""),config.hv);
	        // PLC is forced on for a value above 1. Otherwise it depends on the CPU figure (-9 or
	        // lower, or below 9 with a value above 700).
	        if(config.hv>0) {
	    	 if(config.hv>1) config.hw=true;
	    	 else if(config.hY<=-9) config.hw=true;
	    	 else if(config.hY<9 && config.M()>700) config.hw=true;
	    	 else config.hw=false;
	        }
	        else config.hw=false;
	        config.gS=config.hw;
	    	
            config.hu=SipSettings.b(config.q("hardwaremedia","").toLowerCase().trim(),config.hu);    		
            
            config.ia=SipSettings.b(config.q("denoise_orig","").toLowerCase().trim(),config.ia);
            config.im=SipSettings.b(config.q("agc_orig","").toLowerCase().trim(),config.im);
            
            config.hW=SipSettings.b(config.q("doaeccalculated",""),config.hW);
            config.hz=config.S("aec_orig");
    		
            String aecList = "," + config.S("aec_orig") + ",";
            stack.logEvent(5, "EVENT, selected aec is " + aecList);

    		boolean aecAuto=false;
    		boolean aecOff=false;
    		boolean aecPhone=false;
    		boolean aecNative=false;
    		boolean aecFast=false;
    		boolean aecVolume=false;
    		
            // Only the first matching AEC option counts, in this order. An empty or unknown list
            // means automatic.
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
            
            config.hB=0;
            config.hA=0;

		    if(aecOff) {
		    	config.hA=0;
   		    	config.hB=0;
		    }
		    else if(aecPhone) {
		    	config.hA=2;
   		    	config.hB=2;
		    }
		    else if(aecAuto) {
		    	config.hA=1;
   		    	config.hB=1;
		    }
		    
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
		 
		    // In automatic mode, the CPU figure and the stored calculation decide AEC. The
		    // thresholds -18, -9, 9 and 18 and the value 850 or 1150 pick it when nothing else
		    // does.
		    if(config.hA>0) {
		 	    if(config.hA>1) config.hB=1;
		 		else if(config.hY>=0 && config.hW==1) config.hB=0;
		 		else if(config.hY<=0 && config.hW==2) config.hB=1;
		 		else if(config.hY<=-18) config.hB=1;
		 		else if(config.hY>=18 || config.hW==1) config.hB=0;
		 		else if(config.hW==2) config.hB=1;
		 		else if(config.hY<=-9) config.hB=1;
		 		else if(config.hY<9) {
		 			if(config.im>1 || config.ia>1) {
		 			   if(config.M()>850) config.hB=1;
		 			   else config.hB=0;
		 			}
		 			else {
		 			   if(config.M()>1150) config.hB=1;
		 			   else config.hB=0;
		 			}
		 		}
		 		else config.hB=0;
		    } else config.hB=0;

    		// Automatic mode sets fast AEC to 2 only with enough CPU, and clears volume AEC.
    		if(aecAuto) {
		    	   if(config.hC==1) {
		    		  if(config.hB == 1 && config.M()<1000) {
		    			  config.hC=0;
	 		    	  }
		    		  else if(config.hB > 1 && config.M()<750) {
		    			  config.hC=0;
		    		  }
		    		  else {
			    		if(config.M()>750) config.hC=2;
			    		else config.hC=0;
		    		  }
		    	   }
		    	   if(config.hE==1) {
			    		if(config.M()>550) config.hE=2;
			    		else config.hE=0;
		    	   }
		 		   config.hF=0;  
		    }

		    if(config.hu==1) config.ic=0;
		    else if(config.hu==2) config.ic=1;

            if(config.hu==1) config.io=0;
            else if(config.hu==2) config.io=1;
            
		    // Denoise and AGC: an explicit value of 2 or more fixes the level. Otherwise the CPU
		    // thresholds choose it, with lower thresholds when AEC is on.
		    if(config.ia<=0) {config.ib=0;config.ic=0;}
		    else if(config.ia>2) {config.ib=2;if(config.hu!=1) config.ic=2;}
		    else if(config.ia>1) {config.ib=1;if(config.hu!=1) config.ic=1;}
		    else if(config.hB>0 || config.im>1 || config.im>1) {
		    	if(config.M()>1450) config.ib=2;
		    	else if(config.M()>1250) config.ib=1;
		    	else config.ib=0;
		    } else {
		    	if(config.M()>1600) config.ib=2;
		    	else if(config.M()>1350) config.ib=1;
		    	else config.ib=0;
		    }

		    if(config.im<=0) {config.il=0;config.io=0;}
		    else if(config.im>2) {config.il=2;if(config.hu!=1) config.io=2;}
		    else if(config.im>1) {config.il=1;if(config.hu!=1) config.io=1;}
		    else if(config.hB>0) {
		    	// The first assignment here is always replaced by the if/else that follows.
		    	if(config.ib>1 && config.M()>1400) config.il=2;
		    	if(config.M()>1550) config.il=2;
		    	else if(config.M()>1100) config.il=1;
		    	else config.il=0;
		    } else {
		    	if(config.M()>1550) config.il=2;
		    	else if(config.M()>1300) config.il=1;
		    	else config.il=0;
		    }
   		    stack.logEvent(5, "EVENT, autovalues aec: " + SipSettings.a(config.hB)+", aecfast: "+SipSettings.a(config.hC)+
   		    		", aecnative: " + SipSettings.a(config.hE)+
   		    	    ", agc: " + SipSettings.a(config.il)+", denoise: " + SipSettings.a(config.ib)+", plc: " + SipSettings.a(config.hw));
 
		}catch(Throwable e33){}
	      
	  try {
        if(SipSettings.uU.length()>0) stack.serverAddress=SipSettings.uU;
        if(SipSettings.uX.length()>0) stack.username=SipSettings.uX;
        if(SipSettings.uY.length()>0) stack.password=SipSettings.uY;
        if(SipSettings.uZ.length()>0) stack.defaultNumber=SipSettings.uZ;
	  }catch(Throwable e){}

	  try {
		  // Wideband codecs are capped at 1 when the option is set, a narrowband codec is active,
		  // and the check passes.
		  if( config.om==true && ( SipSettings.ql>1 || SipSettings.qk>1 || SipSettings.qj>1 || SipSettings.qi>1 || SipSettings.qf>1 || SipSettings.qm>1 || SipSettings.qe>1 ) 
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
		  SipSettings.aD();
	      // Level limits: below 40 disables the wideband and G.729 codecs, 20 or less disables the
	      // basic extras, and below 50 disables iLBC.
	      if(config.uf<40) SipSettings.qi=0;
	      if(config.uf<40) SipSettings.qg=0;
	      if(config.uf<40) SipSettings.qh=0;
	      if(config.uf<=20) SipSettings.qf=0;
	      if(config.uf<40) SipSettings.qn=0;
	      if(config.uf<40) SipSettings.qo=0;
	      if(config.uf<40) SipSettings.qp=0;
	      if(config.uf<=20) SipSettings.qm=0;
	      if(config.uf<=20) SipSettings.qe=0;
	      if(config.uf<40) config.gn=false;
	      if(config.uf<50) SipSettings.ql=0;
	      if(config.uf<=20) config.eP=0;
	      if(config.uf<40) config.gh=false;
		  
		  config.qI=SipSettings.qf;
		  config.qJ=SipSettings.qg;
		  config.qK=SipSettings.qh;

		  config.qL=SipSettings.qm;
		  config.qM=SipSettings.qn;
		  config.qN=SipSettings.qo;
		  config.qO=SipSettings.qp;

		  if(config.rl==1) {
			  stack.logEvent(3,"WARNING,disabling codec because cannot load");
			  SipSettings.qi=0;
		  }
	      if(config.rm==1) {
			  SipSettings.qe=0;
		  }
   	   
		  // When every codec is 1 or less, PCMU gets 2 so that calls always have an active codec.
		  if(SipSettings.ql<2 && SipSettings.qk<2 && SipSettings.qj<2 && SipSettings.qi<2 && SipSettings.qf<2 && SipSettings.qe<2 && SipSettings.qg<2 && SipSettings.qh<2 && SipSettings.qm<2 && SipSettings.qn<2 && SipSettings.qo<2 && SipSettings.qp<2 ) {
			  SipSettings.qj=2;
		  }

	  }catch(Throwable e){config.a(3,"init 0002",e);}	
	      	
	  if(config.dt) stack.logSystemInfo();
	 
	}
		
	
	public final void onInit()
	{
		try {
			//skip the common setup while already initializing
    	    if(!(stack.afterStartStage>0 && stack.afterStartStage<10)) {
	    	    stack.afterStartStage=1;

	    	    try {
	    	    	if(config==null)
	    	    	{
	    	    		// This branch runs only when config is null, so the value assigned here is
	    	    		// always null. The new settings object is created right after and bound to
	    	    		// the stack.
	    	    		stack.engine=config;
	    	    		config=new SipSettings(stack.context,stack.appSettings);
	    	    		config.a(stack);
	    	    		stack.logEvent(4,"EVENT,common initialized1");
	    	    	}
	    	    }catch(Throwable eee){ SipSettings.b("ERROR: err424",eee); }
	    	    
	    	    try {
	    	  	    CrashHandler.install();    		
	    	    }catch(Throwable eee){}
	    	    
	    	    stack.logEvent(5,"EVENT,on init");
	    	    
		        try {
		            // The original default locale is saved only once, so locale "def" later
		            // restores the system locale even after repeated inits. Forcing English here
		            // keeps number and case conversions predictable during parsing.
		            if(stack.locale==null) stack.locale=Locale.getDefault();
		        	Locale.setDefault(Locale.ENGLISH);
		    	}catch(Throwable ee2) { config.b(5,"phone.setlocaledef",ee2); }
			    
	        	try {   
	         	    stack.lineStates=new int[6];
	    	        // Only indexes 1 to 4 are zeroed; a new int array already holds zeros in every
	    	        // slot.
	    	        for(int i=1;i<=4;i++) stack.lineStates[i]=0;
	    		}catch(Throwable es){}
    	    }
	        
        }catch(Throwable e){ config.b(5,"phone.OnInitInnn1",e); }
		
        try {
        	//reset the stored settings when requested
        	if( SipSettings.b(config.q("resetsettings",""),false) ){
        		// Resetting happens before any other key is read, so every later read in this init
        		// sees the cleared store.
        		config.ak();
        		if(config.zm!=null) config.zm.clear(); 
        		if(SipSettings.zv!=null) SipSettings.zv.clear(); 
        		if(SipSettings.zw!=null) SipSettings.zw.clear(); 
        	}

	    	String configFileName;
	    	configFileName=config.q("configfilename",""); 
	    	if(configFileName.length()>0) {
	    		config.rO=configFileName;
	    		config.rP=config.q("configfilenameex",SipSettings.R(configFileName));
	    	}

    	    config.nj=SipSettings.b(config.q("autocfgsave","").toLowerCase().trim(),config.nj);
	    	SipSettings.aP=config.q("passPhrase",SipSettings.aP);
	    	config.rQ=config.q("userdirectory",config.rQ);
	    	config.yR=config.q("storagedir",config.yR);

    	    config.do__=config.q("ftp_autoprovisioning","").trim();
	    	config.dk=config.q("ftp_addr",config.dk).trim();
	    	config.dl=config.q("http_addr",config.dl).trim();
	    	
            config.dp=config.q("ftp_contacts",config.dp).trim();
            config.dm=SipSettings.b(config.q("fautoprovisioning","").toLowerCase().trim(),config.dm);
            config.dn=SipSettings.b(config.q("loadcontacts","").toLowerCase().trim(),config.dn);
            // The provisioning mode collapses to 3 or 0, and the contacts mode to 4, 1 or the
            // original value when it is 1 or less. A bare value of 1 enables provisioning only
            // when an ftp autoprovisioning address is also set.
            if( config.dm>3 || (config.dm>1 && config.dk.length()>0) || (config.dm>0 && config.do__.length()>0) ) config.dm=3;
            else config.dm=0;
            if( config.dn>4 || (config.dn>2 && config.dk.length()>0) || (config.dn>1 && config.dp.length()>0) ) config.dn=4;
            else if(config.dn>1) config.dn=1;
	    	
            config.tB=SipSettings.b(config.q("resetsettingsonversionchange","").toLowerCase().trim(),config.tB);
            // Settings are reset on a version change only when the option is above 1 and the
            // stored version differs and lies within 10 to 100. Out-of-range versions never
            // trigger a reset.
            if(config.tB>1 && stack.keepAliveTimer!=config.tA && stack.keepAliveTimer>=10 && stack.keepAliveTimer<=100) {
           	    config.k(false);
            }

			try {
		    	SipSettings.rV=SipSettings.b(config.q("canopenlogview",""),SipSettings.rV);
	            config.tL=SipSettings.b(config.q("loglevel","").toLowerCase().trim(),config.tL);

	            config.al();
	            String platform=config.q("platform","").toLowerCase().trim();
	            if(platform.length()>0) {
	                if(platform.equals("web")) { SipSettings.vk=true;SipSettings.vl=false; }
	                else if(platform.equals("desktop") || platform.equals("windesktop") || platform.equals("winservice")) { SipSettings.vk=false;SipSettings.vl=true;}
	            	if(platform.equals("winservice")) SipSettings.vj=true;
	            } 
	            
	            // A Windows service gets fixed API ports. A desktop platform moves only from the
	            // web defaults (19422 or 0) to the desktop set. The web platform moves back only
	            // from the desktop default 18422. Explicitly configured ports are otherwise left
	            // alone.
	            if(SipSettings.vj) {
	                SipSettings.q=18522;
	                SipSettings.r=18522;
	                SipSettings.s=18521;  
	            }
	            else if(SipSettings.vl && (SipSettings.q==19422 || SipSettings.r==0 || SipSettings.r==19422)) {
	                SipSettings.q=18422;
	                SipSettings.r=18422;
	                SipSettings.s=18421;
	            }
	            else if(SipSettings.vk && SipSettings.q==18422) {   
	                SipSettings.q=19422;
	                SipSettings.r=0;
	                SipSettings.s=19421;  
	            }
	            
		    	config.p=true;
		        config.iT=SipSettings.b(config.q("encv2_proxymode","").toLowerCase().trim(),config.iT);

 	            if(config.tL>9) {
		    	        SipSettings.f("javax.net.debug","all");
		    	        SipSettings.f("sun.net.www.protocol.http.HttpURLConnection.level","ALL");
		    	} 
		    	if(config.tL>7) SipSettings.te=true;
		    	// Log level below 2 disables file logging and above 4 enables it; levels 2 to 4
		    	// keep the current value. An explicit canlogtofile setting read below overrides
		    	// all of these.
		    	if(config.tL< 2) 
		    		config.rU=false;
		    	else if(config.tL>4) 
		    		config.rU=true;
		    	
		    	stack.callCount=SipSettings.b(config.q("generatedhkeys",""),0);
	    	    
	    	    config.rU=SipSettings.b(config.q("canlogtofile",""),config.rU);
	    	    stack.showLog();
			}catch(Throwable e) { config.a(1,"phone.wp.logframe",e); }
			
			try {
				String locale=config.q("locale","").toLowerCase().trim();
	    	    // An empty locale forces English. "def" restores the locale saved at the start of
	    	    // init, and "x" leaves the current default unchanged.
	    	    if(locale.length()<=0) Locale.setDefault(Locale.ENGLISH);
	            else if(locale.equalsIgnoreCase("def")) Locale.setDefault(stack.locale);
	            else if(locale.equals("x")) {
	            }else {
	                Locale.setDefault(new Locale(locale));
	            }
      		}catch(Throwable ee3) { config.b(4,"phone.setlocale",ee3); }
    	
    	    
	    	try {
		    	String language=config.q("language","").toLowerCase().trim();
		    		    	
		    	// English and an empty value both leave the language index at its current value,
		    	// so no reset to 0 happens here.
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
		    	
	    	}catch(Throwable e){config.a(2,"phone.lang",e);}	
	     	
      	    try {
      		    if(stack.callManager!=null) stack.logEvent(3,"ERROR,maint thread is not null on init");
      	    }catch(Throwable eee){}
	    	
      	    try {
      		    config.as=config.f(1,999);
      	    }catch(Throwable eee){}
    	    
	    	config.nj=SipSettings.b(config.q("autocfgsave","").toLowerCase().trim(),config.nj);
	    	stack.logEvent(3,"EVENT,Applet init (loglevel is "+SipSettings.a(config.tL)+")");
	        config.al();
	    	stack.logSystemInfo();
  
            if(SipSettings.uU.length()>0 ) stack.serverAddress=SipSettings.uU;
            // These stored values replace what the stack held, including the address copied on the
            // line just before.
            stack.serverAddress=config.S("lastserveraddress");
            stack.username=config.S("lastusername");
            stack.password=config.S("lastpassword");
            stack.defaultNumber=config.S("lastcallto");
            stack.authName2=config.S("lastauthusername");
            stack.authIdDecoded=config.S("lastdisplayname");
            
            try {
                config.mB++;
                // The counters are reset every 101 inits, or after more than 30 recorded failures,
                // but only while the flag checked here is set.
                if( SipSettings.mc==true && ( (config.mB%101)==0 || config.mC>30) ) {
               	    if(config.mC>30) stack.logEvent(3,"EVENT,reset counter because subs fails");
               	    else stack.logEvent(3,"EVENT,reset counter because subs runs");
               	    config.fj=6;config.rt=-1;config.mv=0;config.aB=0;config.av="";config.aw="";config.az="";
               	    config.mw=0;config.mx=0;config.xy=0;config.xz=0;config.xA=0;config.xB=0;config.my=0;config.mz=0;config.mA=0;config.mC=0;
               	    if(config.iU!=false && config.ph!=null) config.ph.j();
                    stack.incomingTime=SipSettings.p();
                }
            }catch(Throwable ex1) {config.a(1,"jbinit",ex1);}
		        
        }catch(Throwable eww) {config.b(5,"phone.OnInitInnn2",eww);}
        
        try {
        	loadSettings();
        }catch(Throwable er){config.b(5,"phone.OnInitInnn3",er);}
        
        try {     
			try {
	            if(config.bl>0) {
 	            	// A mode above 1 defaults auto-call to true, mode 1 defaults it to false, and
 	            	// otherwise the current value is kept. "call" takes priority over "autocall"
 	            	// whenever it is non-empty.
 	            	if(config.bl>1) {
		    	      if(config.q("call","").length()>0) stack.autoCallPending=SipSettings.b(config.q("call","").toLowerCase().trim(),true);
		    	      else stack.autoCallPending=SipSettings.b(config.q("autocall","").toLowerCase().trim(),true);
	            	}else {
		    	      if(config.q("call","").length()>0) stack.autoCallPending=SipSettings.b(config.q("call","").toLowerCase().trim(),false);
		    	      else stack.autoCallPending=SipSettings.b(config.q("autocall","").toLowerCase().trim(),false);
	            	} 
	            } else {
	    	      if(config.q("call","").length()>0) stack.autoCallPending=SipSettings.b(config.q("call","").toLowerCase().trim(),stack.autoCallPending);
	    	      else stack.autoCallPending=SipSettings.b(config.q("autocall","").toLowerCase().trim(),stack.autoCallPending);
	            }
			}catch(Throwable ef1){}
  
            config.mh=config.q("upperserver",config.mh).toLowerCase().trim(); 
            SipSettings.kr=config.q("upperserverdomain",SipSettings.kr).toLowerCase().trim();
            config.a(5, "EVENT, upper server set0 to "+config.mh+" "+SipSettings.kr);
            
            // A name is appended to the list only if the list already contains the "uppersrv"
            // marker and does not yet contain the name. The added entry is wrapped in commas for
            // whole-token matching.
            if(	config.mh.length()>0 && SipSettings.uC.length()>0 && SipSettings.uC.indexOf(config.mh)<0 && SipSettings.uC.indexOf("uppersrv")>=0 ) SipSettings.uC=SipSettings.uC+","+config.mh+",";
            if(SipSettings.kr.length()>0 && SipSettings.uC.length()>0 && SipSettings.uC.indexOf(SipSettings.kr)<0 && SipSettings.uC.indexOf("uppersrv")>=0 ) SipSettings.uC=SipSettings.uC+","+SipSettings.kr+",";
       
            String userServer=config.q("serveraddress_user","").trim();
            String origServer=config.q("serveraddress_orig",SipSettings.uP).trim();
            if(origServer.trim().length()<=0) {
            	origServer=config.q("serveraddress",SipSettings.uP).trim();
            	if(origServer.trim().length()<=0) origServer=userServer;
            }

            if(SipSettings.ut>0 && origServer.length()>0) {
            	  String serverId=SipSettings.F(origServer);
            	  // The check needs the compared string to be at least 9 characters and matches
            	  // the first and last characters of the derived id against positions 3 and 6. On
            	  // mismatch the address is replaced with a fixed placeholder host, so
            	  // registration cannot reach the configured server.
            	  if(serverId.length()>0 && (SipSettings.uu.length()<9 || serverId.charAt(0)!=SipSettings.uu.charAt(3) || serverId.charAt(serverId.length()-1)!=SipSettings.uu.charAt(6)) ) {
            		  config.a(1,"ERROR, invalid sid");
            		  origServer="ssssiiiddd.com";
            	  }
            }

            // The obscured key takes precedence over the resolved server address when present; its
            // value is used as given.
            String serverAddress=config.q("s63g45",origServer).trim();
            if(serverAddress.length()>0 && serverAddress.equalsIgnoreCase("mizu")) serverAddress="voip."+config.eD;

            stack.alerting=false;
            int shortServerName=0;

            // These values are the literal sample text from an unedited template. They are treated
            // as "not configured": the address is cleared and an error is shown, but the stack is
            // flagged (set true here), and that flag is left for the later check to reset only if
            // a real address turns up.
            if(serverAddress.equalsIgnoreCase("YOURSIPDOMAIN.COM") || serverAddress.indexOf("ENTER ")==0 || serverAddress.indexOf("SERVERADDRESS")==0 ) {
            	stack.alerting=true;
            	serverAddress="";
            	config.a(1,"ERROR, the serveraddress is not configured");
            	stack.setChatMode("Serveraddress is not configured");
            }

            // This chain picks the first name without a dot as the short-server identifier and
            // records that one was found. Only when no short name exists does it fall back to the
            // first non-empty dotted name. The order of the branches is the priority.
            if(userServer.length()>0 && userServer.indexOf(".")<0) {
            	config.iO=SipSettings.F(userServer);
            	shortServerName=1;
            }
            else if(serverAddress.length()>0 && serverAddress.indexOf(".")<0) {
            	config.iO=SipSettings.F(serverAddress);
            	shortServerName=1;
            }
            else if( config.mh.length()>0 && config.mh.indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.mh);
            	shortServerName=1;
            }
            else if( SipSettings.kr.length()>0 && SipSettings.kr.indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(SipSettings.kr);
            	shortServerName=1;
            }
            else if( config.S("serveraddress").length()>0 && config.S("serveraddress").indexOf(".")<0) {
            	config.iO=SipSettings.F(config.S("serveraddress"));
            	shortServerName=1;
            }
            else if( config.S("upperserver").length()>0 && config.S("upperserver").indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.S("upperserver"));
            	shortServerName=1;
            }	
            else if( config.S("upperserverdomain").length()>0 && config.S("upperserverdomain").indexOf(".")<0 && SipSettings.mg>0) {
            	config.iO=SipSettings.F(config.S("upperserverdomain"));
            	shortServerName=1;
            }
            else if(userServer.length()>0) {
            	config.iO=SipSettings.F(userServer);
            }
            else if(serverAddress.length()>0) {
            	config.iO=SipSettings.F(serverAddress);
            }
            else if( config.mh.length()>0 ) {
            	config.iO=SipSettings.F(config.mh);
            }
            else if( SipSettings.kr.length()>0 ) {
            	config.iO=SipSettings.F(SipSettings.kr);
            }
            
            // These fallbacks run in order, and each fires only while the current address is empty
            // or has no dot. For example, with serveraddress "abc" and serveraddress_user
            // "sip.host.tld", the user value wins here and later fallbacks are skipped.
            if(  (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) && (userServer.length()>0 && userServer.indexOf(".")>0) ) serverAddress=userServer;
            // When the first string tested here is non-empty, it overrides even a dotted address
            // unless the flag tested alongside it is set.
            if(SipSettings.uU.length()>0 && ( !config.bA || serverAddress.length()<=0 )) serverAddress=SipSettings.uU;
            if(( (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) ) && (SipSettings.uP.length()>0 && SipSettings.uP.indexOf(".")>0)) serverAddress=SipSettings.uP;
            if(( (serverAddress.length()<=0 || serverAddress.indexOf(".")<0) ) && (config.jf.length()>0 && config.jf.indexOf(".")>0)) serverAddress=config.jf;
            
            if( config.jr.length()>0 && SipSettings.mg>0 ) {
            	// The upper server falls back to the secondary host only when the current one has
            	// no dot and the mode checked here is above 1. Otherwise the domain value is used
            	// when it is the only dotted candidate.
            	if( (config.mh.length()>0 && config.mh.indexOf(".")>0) || !( SipSettings.kr.length()>0 && SipSettings.kr.indexOf(".")>0 ) ) {
           		    if( (config.mh.length()<=0 || config.mh.indexOf(".")<=0) && SipSettings.ks.length()>0 && SipSettings.ks.indexOf(".")>0 && SipSettings.mg>1 ) {
           			    config.mh=SipSettings.ks;
           			    config.a(5, "EVENT, upper server set2 to "+config.mh);
           		    }
            	} 
            	else {
            		config.mh=SipSettings.kr;
            		config.a(5, "EVENT, upper server set1 to "+config.mh);
            	}
            }
             
            // The provisioning mode is recomputed on every init. It starts at 0, and the branches
            // below only raise it, or drop it back to 1 after a successful provisioning result.
            config.iN=0;
    	    if(SipSettings.sP>0 && (shortServerName!=0 || SipSettings.sP>=2) ) {
    		  config.iN=1; 
              if(SipSettings.jb!=false || config.iY==1 ) {
            	 config.iN=0;
		      }
              else if(  serverAddress.length()<=0 || serverAddress.indexOf(".")<0 ) {
		    	 config.iN=4;
		      }
		      else if( SipSettings.sP>=3 || ( config.jr.length()>0 && SipSettings.mg>1 && (config.mh.length()<=0 || config.mh.indexOf(".")<0) ) ) {
		    	 config.iN=3; 
		      }
		      
              // Mode 3 is downgraded to 2 when the value tested here is non-empty. So the blocking
              // provisioning branch below runs only for modes 3 and 4.
              if( config.iN==3 && config.jr.length()>0 ) config.iN=2;
     	      
    	      // Modes 3 and 4 call with flags (true,false); modes 1 and 2 call with (false,true).
    	      // Only this branch reports a failure when the result is empty.
    	      if( config.iN>=3 ) {
    	         config.a(config.iO,true,false);
    	         if(config.vr.length()>0) {
    	        	//ignore uppersrv if provisioning successful
    	        	if(config.iN>1) config.iN=1;
    	        	serverAddress=config.vr;
    	         }
    	         else {
    	        	config.a(1,"ERROR, autoprovisioning failed");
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
            
            // The stack is marked as having a server address only once every source has been
            // tried, including provisioning; that flag is cleared above and set again here only
            // when the final value is non-empty.
            if(serverAddress.length()>0) stack.alerting=true;

    	    if(serverAddress.indexOf(config.eD)>=0) {
 	        	if(SipSettings.tr<3) SipSettings.tr=7;
 	        	SipSettings.tG=2;
 	        	if(config.uf<40) config.uf=40; 
 	        	config.a(5,"EVENT,set iswsptrt1 to "+SipSettings.a(SipSettings.tr));
    	   	}
 	        else if(SipSettings.tr==7 && SipSettings.vm>=0) {
 	        	SipSettings.tr=SipSettings.vm;
 	        	config.a(5,"EVENT,set iswsptrt2 to "+SipSettings.a(SipSettings.tr));
 	        }
    	     
            stack.logEvent(5, "EVENT, serveraddress setting is "+serverAddress+" ("+config.c(78498)+")");
           
            // When the transport value is 2, port 5061 is appended only if no colon is present, so
            // an explicit port is kept. An IPv6 literal already contains colons and is left
            // unchanged.
            if(config.ru==2 && serverAddress.indexOf(":")<0) serverAddress=serverAddress+":5061";
            if(serverAddress.length()>0 && SipSettings.uU.length()<=0) {
 	    	   stack.setServer(serverAddress);
 	    	   // The resolved address is written back to the stored "serveraddress" setting only
 	    	   // when it differs from the raw parameter, which avoids a needless save.
 	    	   if(!config.q("serveraddress","").trim().equals(stack.serverAddress)) config.c("serveraddress",stack.serverAddress,false);
    	    }
 	       
 	    	if(config.uQ.length()>0) {
 	    		stack.setUsername(config.uQ);
 	    	}
            
    	       String callerId=stack.getUsername();
    	       callerId=config.q("username",callerId); 
    	       callerId=config.q("t47r41",callerId).trim();  
    	       // Sample USERNAME/PASSWORD values count as empty only when both are still the
    	       // samples and no md5 value is set. A real password with USERNAME is kept.
    	       if(callerId.equals("USERNAME") && config.S("password").equals("PASSWORD") && config.bd.length()<=0 ) callerId="";
 	    	   stack.setUsername(callerId);
 	        
    	       String authUser=config.q("sipusername",stack.getAuthName2()); 
    	       authUser=config.q("authusername",authUser);  

    	       if(authUser.equals("USERNAME") && config.S("password").equals("PASSWORD") && config.bd.length()<=0 ) authUser="";
 	    	   stack.setAuthName2(authUser);
 	       
 	    	   stack.logEvent(5, "EVENT,sipusername (auth) is "+authUser);
 	    	   stack.logEvent(5, "EVENT,username (callerid) is "+callerId);
 	       
 	    	   stack.setAuthIdDecoded(config.q("displayname",stack.getAuthIdDecoded()));
        
		}catch(Throwable eyy) {}

        try { 
            setupTunneling();
        }catch(Throwable eu6) {config.b(5,"phone.OnInitInnn5",eu6);} 
        
        try { 
            selectCodecs();
        }catch(Throwable ey6) {config.b(5,"phone.OnInitInnn6",ey6);} 
		
        try { 
	    	config.bc=config.S("realm");
	    	config.bd=config.S("md5");
	    	config.bb=config.q("webphonetojs","webphonetojs");
	    	    
	    	// When an md5 value is present, the plain password is cleared so the stack does not
	    	// use both.
	    	if(config.bd.length()>0) stack.setPassword("");
	    	else {
                String passwordParam=config.q("password",config.uR);
                String password = config.q("f83bgg63sp",passwordParam).trim();
                if(password!=null && password.equals("PASSWORD") && config.S("username").equals("USERNAME") ) password="";
                if(password!=null) password=password.trim();
                // A positive flag here means the password parameter is stored encrypted and must
                // be decoded before use.
                if(config.iz>0) password=config.X(password);
                // An empty result keeps the password the stack already holds rather than clearing
                // it.
                if(password==null || password.length()<=0) password=stack.getPassword();
	    		stack.setPassword(password);
	    	}
		}catch(Throwable e4) {}

        try { 
	    	if(config.ix==1) {
	    		if(config.ds) config.ix=2;
	    		else config.ix=3;
	    	}
	    	String callTo=stack.getDefaultNumber();
	    	if(config.uS.length()>0) callTo=config.uS;
	    	String callToParam = config.q("callto", callTo);
	    	String callToValue = config.q("nwn7a3plgt", callToParam);
	    	if(callToValue.length()>0) stack.hasRoute=true;
	    	stack.setDefaultNumber(callToValue);

		}catch(Throwable eu2) {}
	    
		// phone level auto actions  
        try {       
        	if(SipSettings.uU.length()>0 && ( !config.bA || stack.getServer().length()<=0 ) ) stack.setServer(SipSettings.uU);
        	if(SipSettings.uX.length()>0) {
        		stack.setAuthName2(SipSettings.uX);
        		stack.setUsername(SipSettings.uX);
        	}
        	if(SipSettings.uY.length()>0) stack.setPassword(SipSettings.uY);
        	if(SipSettings.uZ.length()>0) stack.setDefaultNumber(SipSettings.uZ);
        	if(SipSettings.uT.length()>0 && stack.getServer().length()<=0) stack.setServer(SipSettings.uT);
     
        }catch(Throwable er){} 
               
        
        try { 
			stack.logEvent(3,"EVENT,applet init finished2");	
	    	stack.afterStartStage=2;
		}catch(Throwable eee) {
          try {
		        config.a(2,"phone.autoactions",eee);
	      }catch(Throwable eee2){config.b(5,"phone.OnInitInnn7",eee2);}
		}
	        
	}

}
