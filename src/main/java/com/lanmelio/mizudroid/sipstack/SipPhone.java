package com.lanmelio.mizudroid.sipstack;
import android.media.Ringtone;

public final class SipPhone
{
	SettingsHolder account = null;
	public boolean active = false;
	String serverAddress="";
	String username="";
	String password="";
	String defaultNumber="";
	String authName2="";
	String authIdDecoded="";
	public String password2="";
	public int proxyPort=0;
	public String callId = "";
	public String proxy = "";
	public String authRealm = "";
	public int proxyPort2=0;
	public String statusText="";
	public String authId = "";
	public String authRealm2 = "";
	public String authNonce2 = "";
	public String authOpaque = "";
	public String authHeader = "";
	public String balance = "";
	public int retryCount = 0;
	public String authNonce = "";
	public String accountId = "";
	public int authNc = 0;
	public SipSettings engine = null;
	int initState = 0;
	public String displayUser = "";
	public String authDomain = "";
	public String contactUri = "";
	public long lastUpdateTime = 0;
	public int defaultLine = 1;
	String transferTarget = "";
	boolean registered = false;
	boolean authPending = false;
	int audioLevel = 1;
	String lastMessage = "";
	boolean connecting = false;
	int activeLine = -1;
	String autoCallTarget = "";
	boolean callPending = false;
	boolean authenticated = false;
	String authUser = "";
	String authUserName = "";
	String authPassword = "";
	String authDomain2 = "";
	String authProxy = "";
	String authContact = "";
	long lastDurationReport = 0;
	public boolean hangupPending = false;
	
	public CallManager callManager = null;
	
	Ringtone ringtone = null;
	int afterStartStage = 0;

	private void startRegister()
	{
		try
		{
			if (engine.isBlocked())
			{
				logEvent(1,(engine.blockedMessage+" ("+SipSettings.describe(engine.blockedReason)+")"));
				return;
			}

			// With keyRequired, a license key shorter than 2 characters stops registration.
			if (engine.keyRequired)
			{
				if (engine.licenseKey.length()<2)
				{
					logEvent(1,"ERROR, enter your key first");
					return;
				}
			}

			resolveAndStart();
			
			engine.registerRequested = true;
			logEvent(3,"EVENT,will register "+SipSettings.describe(callManager.endpointState));

			if (callManager!=null) callManager.sendCommand(5,defaultLine, "","");
		}
		catch(Throwable exc)
		{
			engine.logException(1,"phone.register",exc);
		}

	}

	private void sendOptions()
	{
		try
		{
			if (engine.isBlocked())
			{
				logEvent(1,engine.blockedMessage);
				return;
			}

			resolveAndStart();
			
			logEvent(3,"EVENT,will send options");
			
			if (callManager!=null) callManager.sendCommand(14,defaultLine, "","");
		}
		catch(Throwable exc)
		{
			engine.logException(2,"phone.sendoptions",exc);
		}

	}

	private void connect()
	{
		logEvent(0,"EVENT,Connect");
		
		engine.lastApiCallTime = SipSettings.now();
		
		String server2 = serverAddress;
		// With serverAddress shorter than 2 characters and no fixed server, the address falls back
		// to the "serveraddress" config value.
		if (server2.length()<2 && SipSettings.fixedServer.length()<=0)
		{
			server2 = engine.getConfig("serveraddress","").trim();
			if (server2.length()>0 && SipSettings.fixedServer.length()<=0)
			{
				setUsername(server2);
			}
		}
		
		// Checks run in order server, username, password. Only the first failure is logged, and
		// registration is skipped.
		if (server2.length()<2 && SipSettings.fixedServer.length()<=0)
		{
			logEvent(1,"ERROR,no server selected (1)");
		}
		else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0) 
		{
			logEvent(1,"ERROR,invalid username");
		}
		else if (password.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0 && engine.storedPassword.length()<=0) 
		{
			logEvent(1,"ERROR,invalid password");
		}
		else
		{
			applyCallParams("");

			setChatMode("Register...");
			startRegister();

			// Set only after registration has been started.
			hangupPending = true;
		}
	}

	private boolean startCall()
	{
		boolean result = false;
		try
		{
			String server2 = serverAddress;
			String called = defaultNumber;

			// A called value containing '@' or '.' is accepted without a configured server.
			if (server2.length()<2 && called.indexOf("@")<0 && called.indexOf(".")<0 && SipSettings.fixedServer.length()<=0)
			{
				logEvent(1,"ERROR,no server selected (2)");
			}
			else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0) 
			{
				logEvent(1,"ERROR,invalid username");
			}
			else if (password.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0 && engine.storedPassword.length()<=0) 
			{
				logEvent(1,"ERROR,invalid password");
			}
			else if (called.length()<=0) 
			{
				logEvent(1,"ERROR,invalid called party");
			}
			else
			{
				// The block and key checks run only after all input checks pass.
				if (engine.isBlocked())
				{
					logEvent(1,engine.blockedMessage);
					return result;
				}

				if (engine.keyRequired)
				{
					if (engine.licenseKey.length()<2)
					{
						logEvent(1,"ERROR, enter your key first");
						return result;
					}
				}

				// Returns the outcome of makeCall2. Every earlier exit returns false.
				return makeCall2(-1,"",0);
			}
		}
		catch(Throwable exc)
		{
			engine.logException(1,"phone.call",exc);
		}
		return result;
	}

	private boolean setCredentialsInternal()
	{
		boolean result = false;
		try
		{
		    logEvent(5,"EVENT,apicall API_SetCredentials3");
			if (engine!=null)
			{
				// This entry point needs apiLevel above 20. Otherwise it logs an error and returns
				// false.
				if (engine.apiLevel>20)
				{	
					logEvent(0,"EVENT,Set credentials intern");

					String lpst_akt = "";

					authPending = false;

					String lpstr_user = authUser;
					String lpstr_username = authUserName;
					String lpstr_password = authPassword;
					String lpstr_domain = authDomain2;
					String lpstr_proxy = authProxy;
					String lpstr_contact = authContact;
					// The pending values are cleared right after being copied, so each set is
					// consumed by one call only.
					authUserName ="";
					authPassword ="";
					authDomain2 ="";
					authProxy ="";
					authContact ="";

					lpstr_user = engine.decodeValue(lpstr_user);
					lpstr_username = engine.decodeValue(lpstr_username);
					lpstr_password = engine.decodeValue(lpstr_password);
					lpstr_domain = engine.decodeValue(lpstr_domain);
					lpstr_proxy = engine.decodeValue(lpstr_proxy);
					lpstr_contact = engine.decodeValue(lpstr_contact);

					afterStart();

					if (engine.isBlocked())
					{
						logEvent(1,(engine.blockedMessage+" ("+SipSettings.describe(engine.blockedReason)+")"));
						return result;
					}
					
				    engine.credentialsSet = true;
				    engine.credentialsSetTime = SipSettings.now();
				    afterStart();
					try 
					{
						String l_pStr = serverAddress;
						// Endpoints are dropped if any stored value is non-empty and differs from
						// its new counterpart: serverAddress against lpstr_username, username
						// against lpstr_password, password against lpstr_domain.
						if (callManager!=null && (l_pStr.length()>0 && !l_pStr.equalsIgnoreCase(lpstr_username)
								|| username.length()>0 && !username.equals(lpstr_password)
								|| password.length()>0 && !password.equals(lpstr_domain)))
						{
							logEvent(4,"EVENT,Remove old endpoints");
							callManager.removeEndpoints(false);
						}
					}
					catch (Throwable ignore) {}

					// Snapshot of balance and accountId taken before they may be cleared. If
					// balance "5" and accountId "a" give "5_a", and both are cleared to "_", the
					// comparison below differs and endpoints are reinitialised.
					lpst_akt = balance+"_"+accountId;
					if (lpstr_username.length()>0 || lpstr_user.length()>0)
					{
						balance = "";
						retryCount = 0;
						password2 = "";
						proxyPort = 0;
						// While callId is non-empty, nonce, realm and proxy state are kept unless
						// a new user value was passed.
						if (callId.length()<=0 || lpstr_user.length()>0)
						{
							logEvent(5,"EVENT,clean proxy intern");
							authNonce="";
							accountId="";
							authNc = 0;
							proxy= "";
							authRealm="";
							proxyPort2=0;
						}
					}

					// The domain value is encoded before it is decoded into password, when
					// passwordEncoding is positive.
					if (engine.passwordEncoding>0) lpstr_domain = engine.encodePassword(lpstr_domain);

					if (lpstr_username.length()>0) setUsername(engine.decodeValue(lpstr_username));
					if (lpstr_password.length()>0) username = engine.decodeValue(lpstr_password);
					if (lpstr_domain.length()>0) password = engine.decodeValue(lpstr_domain);					
					if (lpstr_proxy.length()>0) authName2 = engine.decodeValue(lpstr_proxy);
					if (lpstr_contact.length()>0)
					{
						authId = lpstr_contact;
						authIdDecoded = engine.decodeValue(lpstr_contact);
					}
					
					applyCallParams("");

					// Reinit runs only if endpoints already exist and the balance/accountId
					// snapshot changed. Call parameters are applied again afterwards.
					if (callManager!=null && engine.endpointCount() > 0 && !lpst_akt.equals(balance+"_"+accountId))
					{
						logEvent(5,"EVENT,reinit...");
						callManager.reinit(false);
						
						applyCallParams("");
					}
					
					result = true;
				}
				else
				{
					logEvent(1,"ERROR,api not allowed");
				}
			}
		}
		catch(Throwable exc)
		{
			engine.logException(1,"API_SetCredentialsIntern",exc);
		}
		return result;

	}

	private boolean registerAsync()
	{
		boolean result = false;
		try
		{
		    logEvent(5,"EVENT,apicall API_RegisterAsync");
			
			engine.lastApiCallTime = SipSettings.now();
			engine.unregisterRequested = false;
			registered = false;
			
			String server2 = "";
			String l_pStr = "";
			String lpst_akt = "";

			String lpstr_user = authUser;
			String lpstr_username = authUserName;
			String lpstr_password = authPassword;
			String lpstr_domain = authDomain2;
			String lpstr_proxy = authProxy;
			String lpstr_contact = authContact;
			authUserName="";
			authPassword="";
			authDomain2="";
			authProxy="";
			authContact="";
			
			lpstr_user = engine.decodeValue(lpstr_user);
			lpstr_username = engine.decodeValue(lpstr_username);
			lpstr_password = engine.decodeValue(lpstr_password);

			lpstr_domain = engine.decodeValue(lpstr_domain);			
			lpstr_proxy = engine.decodeValue(lpstr_proxy);
			lpstr_contact = engine.decodeValue(lpstr_contact);

			afterStart();

			if (engine.isBlocked())
			{
				logEvent(1,engine.blockedMessage);
				return result;
			}
			
			if (engine.keyRequired)
			{
				if (engine.licenseKey.length()<2)
				{
					logEvent(1,"ERROR, enter your key first");
					return result;
				}
			}
			
			// the server address has to match the configured sid
			if (SipSettings.sidCheck>0 && lpstr_username.length()>0)
			{
				// When sidCheck is on, the first and last characters of the sid taken from the new
				// value must equal characters 3 and 6 of SipSettings.sid. For example, with sid
				// "012345678" the extracted value must start with '3' and end with '6'.
				server2 = SipSettings.extractSid(lpstr_username);
				if (server2.length()>0)
				{
					// A sid shorter than 9 characters is rejected before characters 3 and 6 are
					// read, and the new value is replaced either way.
					if (SipSettings.sid.length()<9)
					{
						engine.log(1,"ERROR, invalid sid");
						lpstr_username ="ssssiiiddd.com";
					}
					else if (server2.charAt(0)!=SipSettings.sid.charAt(3) || server2.charAt(server2.length()-1)!=SipSettings.sid.charAt(6))
					{
						engine.log(1,"ERROR, invalid sid");
  					   	lpstr_username ="ssssiiiddd.com";
					}
				}
			}
			
			try 
			{
				l_pStr = serverAddress;
				logEvent(4,"EVENT,Remove old endpoints");
				// Only the first mismatching pair triggers removal. Unlike setCredentialsInternal,
				// both the old and the new value must be non-empty.
				if (l_pStr.length()>0 && lpstr_username.length()>0 && !l_pStr.equalsIgnoreCase(lpstr_username))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}
				}
				else if (username.length()>0 && lpstr_password.length()>0 && !username.equals(lpstr_password))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}				
				}
				else if (password.length()>0 && lpstr_domain.length()>0 && !password.equals(lpstr_domain))
				{
					if (callManager!=null)
					{
						logEvent(2,"EVENT,Remove old endpoints2");
						callManager.removeEndpoints(false);
					}				
				}
			}
			catch (Throwable ignore) {}

			// Same snapshot as in setCredentialsInternal. It decides below whether endpoints are
			// reinitialised.
			lpst_akt = balance+"_"+accountId;
			if (lpstr_username.length()>0 || lpstr_user.length()>0)
			{
				balance = "";
				retryCount =0;
				password2 = "";
				proxyPort = 0;
				if (callId.length()<=0 || lpstr_user.length()>0)
				{
					logEvent(5,"EVENT,clean proxy intern");
					authNonce = "";
					accountId = "";
					authNc = 0;
					proxy = "";
					authRealm = "";
					proxyPort2 = 0;
				}
			}
			
			logEvent(0,"EVENT,Connect");
			// A non-empty user value goes directly into proxy, after the clearing above.
			if (lpstr_user.length()>0)
			{
				proxy = lpstr_user;
			}
			
			if (engine.passwordEncoding>0) lpstr_domain = engine.encodePassword(lpstr_domain);

			if (lpstr_username.length()>0) setUsername(lpstr_username);
			if (lpstr_password.length()>0) this.username = engine.decodeValue(lpstr_password);
			if (lpstr_domain.length()>0) this.password = engine.decodeValue(lpstr_domain);					
			if (lpstr_proxy.length()>0) this.authName2 = engine.decodeValue(lpstr_proxy);
			if (lpstr_contact.length()>0)
			{
				authId = lpstr_contact;
				authIdDecoded = engine.decodeValue(lpstr_contact);
			}			
		
			server2 = serverAddress;
			if (server2.length()<2 && SipSettings.fixedServer.length()<=0)
			{
				logEvent(1,"ERROR,no server selected (3)");
			}
			else if (username.trim().length()<=0 && authName2.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0) 
			{
				logEvent(1,"ERROR,invalid username");
			}
			else if (password.trim().length()<=0 && SipSettings.fixedCredentials.length()<=0 && engine.storedPassword.length()<=0) 
			{
				logEvent(1,"ERROR,invalid password");
			}
			else
			{				
					// The last register error is cleared before and after applying call
					// parameters, so only errors from this registration remain.
					engine.lastRegisterError = "";

					applyCallParams("");
					engine.lastRegisterError = "";

					if (callManager!=null && engine.endpointCount() > 0 && !lpst_akt.equals(balance+"_"+accountId))
					{
						logEvent(5,"EVENT,reinit...");
						setChatMode("Register...");
						callManager.reinit(false);

						applyCallParams("");
					}

					setChatMode("Register...");
					startRegister();

					hangupPending = true;

					result = true;
			}
		}
		catch(Throwable exc)
		{
			engine.logException(1,"API_Register",exc);
		}
		return result;
	}

	private void cleanCredentials()
	{
		try
		{
			logEvent(5,"EVENT,apicall CleanCredentialsEx");
			// Nonce, realm and proxy are cleared only when callId is empty. All other credential
			// fields are always cleared.
			if (callId.length()<=0)
			{
				authNonce="";
				accountId="";
				authNc = 0;
				proxy = "";
				authRealm="";
				proxyPort2=0;
			}
			authId = "";
			authRealm2 = "";
			authNonce2 = "";
			authOpaque = "";
			authHeader = "";
			authPassword ="";
			authDomain2 ="";
			authProxy ="";
			authContact ="";
			engine.storedUsername = "";
			engine.storedPassword = "";
			displayUser = "";
			authDomain = "";
			contactUri = "";
			
			registered = false;
			authPending = false;
			
			username = "";
			password = "";
			defaultNumber = "";
		}
		catch(Throwable exc)
		{
			engine.logException(3,"CleanCredentials",exc);
		}

	}

	private boolean waitForReady()
	{
		try
		{
			// Raises the stage to at least 7, then polls every 100 ms, 30 times (about 3 seconds),
			// for the stage to pass 10.
			if (afterStartStage < 7) afterStartStage = 7;

			for (int i=0; i<30; i++)
			{
				if (afterStartStage > 10) return true;
				SipSettings.sleep(100L);
			}

			if (afterStartStage > 10) return true;
			return false;
		}
		catch (Throwable ignore) {}
		
		// An exception while waiting counts as ready.
		return true;
	}

	private void updateCallState()
	{
		try
		{
			lastUpdateTime = SipSettings.now();

			if (callManager!=null)
			{
				String state = callManager.getStatusText();
				setChatMode(state);
				// The duration is logged at most once per 10 seconds, only when it is positive and
				// the status reads "Call Finished".
				if (engine.callDuration>0 && (lastDurationReport==0 || SipSettings.now()-lastDurationReport > 10000L))
				{
					if (state.equals("Call Finished"))
					{
						lastDurationReport = SipSettings.now();
						logEvent(1,"EVENT,Call duration: "+SipSettings.formatDuration(engine.callDuration));						
					}
				}
			}
		}
		catch(Throwable exc)
		{
		}
	}

	private boolean transfer()
	{
		boolean result = false;
		try
		{
			engine.lastApiCallTime = SipSettings.now();
			if (callManager==null) return result;
			if (engine.transferMode==0)
			{
				logEvent(1,"Transfer not allowed");
				return result;
			}

			// Transfer style is reset before each attempt.
			engine.transferStyle=0;
			// With strictLineMode off, the call lookup is not limited to defaultLine.
			if (callManager.findCall(defaultLine, !engine.strictLineMode)==null)
			{
				logEvent(1,"No call in progress");
				return result;
			}

			// The target is trimmed and remembered in the engine before the transfer. An empty or
			// null target aborts with false.
			if (transferTarget!=null && transferTarget.trim().length() > 0)
			{
				transferTarget=transferTarget.trim();
				engine.lastTransferTarget = transferTarget;
				return callTransfer(-1,transferTarget);
			}
			else
			{
				logEvent(1,"Transfer aborted");
			}
		}
		catch(Throwable exc)
		{
			engine.logException(1,"phone.transf",exc);
		}
		return result;
	}

}
