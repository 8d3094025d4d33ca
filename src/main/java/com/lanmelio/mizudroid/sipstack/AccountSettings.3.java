package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

public final class AccountSettings {
	static ToneGenerator toneGenerator = null;
	SettingsHolder account = null;
	boolean enabled = false;
	public boolean active = false;
	String serverAddress = "";
	String username = "";
	String defaultNumber = "";
	Context context = null;
	public String proxy = "";
	public int proxyPort2 = 0;
	public String statusText = "";
	public String authId = "";
	public String authRealm2 = "";
	public String authNonce2 = "";
	public String authOpaque = "";
	public String authHeader = "";
	public String authName = "";
	public String balance = "";
	public SipSettings engine = null;
	int initState = 0;
	public String authDomain = "";
	public int defaultLine = 1;
	boolean hasRoute = false;
	int audioLevel = 1;
	String lastMessage = "";
	public boolean hasCallback = false;
	public ErrorHandler callManager = null;
	PhoneThread apiThread = null;
	boolean ringing2 = false;

	Ringtone ringtone=null;
	RingtoneManager ringtoneManager=null;
	Vibrator vibrator=null;
	MediaPlayer mediaPlayer=null;
	int alertCount = 0;
	int afterStartStage = 0;
	public int lastStateCode = 0;
	public long lastStateTime = 0;
	  
	  private boolean makeCall2(int line, String destination, int withVideo) {
		  boolean result=false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_Call_Now " + SipSettings.intToStr(line) + "," + destination);
	  		  afterStart();
	  		  engine.lastApiCallTime = SipSettings.now();
	  		  if (engine.isBlocked()) {
	  	          logEvent(1, engine.blockedMessage);
	  	      } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	    	  logEvent(1, "ERROR, enter your key first");
	  	      } else if (SipSettings.restrictionLevel > 2 && SipSettings.now() - engine.startTime > 20 * 60 * 1000L * engine.trialPeriods()) {
	  	          logEvent(0, engine.trialExpiredMessage + " (" + SipSettings.intToStr(engine.disconnectReason) + ")");
	  	          // A reason already set is kept; 4 is written only when none is set yet.
	  	          if (engine.disconnectReason <= 0) engine.disconnectReason = 4;
	  	      } else {
	  	    	  engine.callCanceled = false;
	  	    	  // An empty destination falls back to defaultNumber. The check is repeated after
	  	    	  // formatNumber in case formatting leaves nothing.
	  	    	  String to = destination.length() > 0 ? destination : defaultNumber;
	  	    	  to = engine.formatNumber(to);
	  	          engine.callStartTime = SipSettings.now();
	  	          setChatMode("Starting call to " + to);

	  	  		// Network is rechecked once after a 1 s wait. The call still proceeds if it stays
	  	  		// unavailable, and only an error is logged.
	  	  		if (!engine.isNetworkAvailable()) {
	  	  			engine.checkNetwork(true);
	  	  	  		engine.waitMillis(1000L);
	  	  	  		if (!engine.isNetworkAvailable()) logEvent(1, "ERROR,no network connection");
	  	  		}
	  	  		engine.callStatusText = "";
	  	  		engine.callStatusDetail = "";
                // Line 0 or below keeps the previous default line.
                if (line > 0) defaultLine = line;
                if (to.length() <= 0) to = defaultNumber;
	  	  		setDefaultNumber(to);
	  	  		applyCallParams(to);
                restartSipStack();
	  	        // A video request is downgraded to audio when video is unsupported.
	  	        if (withVideo > 0 && !SipSettings.videoSupported) withVideo = 0;
	            if (withVideo > 0) {
	            	SipSettings.videoActive = true;
	                engine.videoStarted = false;
	                engine.videoRequestTime = SipSettings.now();
	                engine.videoStartTime = 0;
	                engine.videoRequested = true;
	                engine.videoCallTime = SipSettings.now();
	            } else {
	            	// A zero videoCallTime marks an audio-only call.
	            	engine.videoCallTime = 0;
	            }
                setChatMode("Call");
	            if (callManager != null) {
                    // videoMode is written just before command 0 is handed to callManager. Without
                    // a callManager no call is started, yet true is still returned.
                    engine.videoMode = withVideo;
	                callManager.handleCommand(0, defaultLine, "", "");
	            }
	            hasCallback = false;
                result = true;
	  		  }
	  	    	} catch (Throwable t) {
	  	    		engine.logError(1, "API_Call_Now", t);

	  	    	}
	  	    	return result;
	  	    }
	  
	  private boolean addVideo(int line, int withVideo) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_AddVideo_Now " + SipSettings.intToStr(line));
	  		  afterStart();
	  		  engine.lastApiCallTime = SipSettings.now();
	  		  if (engine.isBlocked()) {
	  			logEvent(1, engine.blockedMessage);
	  	      } else if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	    	  logEvent(1, "ERROR, enter your key first");
	  	      } else if (SipSettings.restrictionLevel > 2 && SipSettings.now() - engine.startTime > 20 * 60 * 1000L * engine.trialPeriods()) {
				logEvent(0, engine.trialExpiredMessage + " (" + SipSettings.intToStr(engine.disconnectReason) + ")");
				if (engine.disconnectReason <= 0) engine.disconnectReason = 201;
	  	      } else {
	  	    	  // When video is unsupported or inactive this returns false without logging
	  	    	  // anything.
	  	    	  if (SipSettings.videoSupported) {
	  	    		  if (SipSettings.videoActive) {
	  	    	  		  if (callManager==null) logEvent(2, "WARNING,Not initialized"); else {
	  	    	  			  CallContext call = callManager.findLine(line, false);
	  	    	  			  if (call == null) logEvent(2, "WARNING,No such line found"); else {
	  	    	  				  // Adding video needs a call state of 9 up to 14. Stop and switch
	  	    	  				  // accept the wider range 7 to 14.
	  	    	  				  if (call.state<9 || call.state>=15) logEvent(2, "WARNING,ep line not in call"); else {
	  	        	  	              engine.videoRequested = true;
	                                  engine.videoMode = withVideo;
	  			    	    		  hasCallback = false;
	  	    	  					  call.addVideo();
	  				    	    	  result = true;
	  	    	  				  }
	  	    	  			  }
	  	    		  	  }
	  	    		  }
	  	    	  }
	  	    	}

	    	} catch (Throwable t) {
	    		engine.logError(1, "API_Video_Now", t);

	    	}
  		  return result;
	    }
	  
	  private boolean stopVideo2(int line) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_StopVideo_Now " + SipSettings.intToStr(line));
              // Unlike the call and add-video paths, this skips afterStart and the block, key and
              // trial checks.
              CallContext call = callManager.findLine(line, false);
    			if (call == null) logEvent(3, "WARNING,No such line"); else {
    		  		if (call.state<7 || call.state>=15) logEvent(3, "WARNING,ep line not in call"); else {
    		  			call.removeVideo();
        				result = true;
                    }
    			}

	    	} catch (Throwable t) {
	    		engine.logError(1, "API_StopVideo_Now", t);

	    	}
  		  return result;
	    } 
	  
	  private boolean switchVideo(int line) {
		  boolean result = false;
	  	  try {
	  		  if (engine != null) logEvent(5, "EVENT,apicall API_SwitchVideo_Now " + SipSettings.intToStr(line));
              CallContext call = callManager.findLine(line, false);
	  			if (call == null) logEvent(3, "WARNING,No such line"); else {
	  		  		if (call.state<7 || call.state>=15) logEvent(3, "WARNING,ep line not in call"); else {
	  		  			call.switchVideo();
	    				result = true;
	  			    }
	  			}

	    	} catch (Throwable t) {
	    		engine.logError(1, "API_SwitchVideo_Now", t);

	    	}
  		  return result;
	    } 
	  
	  private String getCallerId(int line) {
	      String result;
		  int par = 0;
		  try {
              if (engine!=null) logEvent(5, "EVENT,apicall API_GetCallerID " + SipSettings.intToStr(line) +
                      " " + SipSettings.intToStr(par));

			  // The API level must exceed 20. Every refusal returns its error text as the caller
			  // ID.
			  if (engine.apiLevel<=20) {
	              logEvent(1, "ERROR,api not allowed");
	              result = "ERROR,api not allowed";
	          } else {
	  			  if (engine.isBlocked()) {
	  	              logEvent(1, engine.blockedMessage + " (" + SipSettings.intToStr(engine.disconnectReason) + ")");
	  	              result = engine.blockedMessage;
	  			  } else {
	  	  	          if (engine.keyRequired && engine.licenseKey.length() < 2) {
	  	  	              logEvent(1, "ERROR, enter your key first");
	  	  	              result = "ERROR, enter your key first";
	  	  	          } else {
	  	  	              // Line 0 or below maps to defaultLine, except -2, which is passed to
	  	  	              // getLine unchanged.
	  	  	              if (line <= 0 && line != -2) {
	  	  	            	  par = 1;
	  	  	            	  line = defaultLine;
	  					   }
	  	                  // par records progress (0, 1, 3, 5) so the error log shows how far the
	  	                  // lookup got.
	  	                  par = 3;
	  				      if (callManager==null) {
                              result = "Unknown";

	  			   		  } else {
	  	  					CallContext call = callManager.getLine(line);
	  	  	    	    	if (call == null) {
                                result = "Unknown";
                            } else {
                                par = 5;
	  	  	    	        	String phone_url = "";
	  	  	    	        	if (call!=null && call.referInfo!=null && call.referInfo.referredBy.length() > 0) phone_url += (" (by "+call.referInfo.referredBy.length()+")");
                                result = call.getCallerId() + phone_url;
                                logEvent(5, "EVENT,callerid for ep " + call.endpointId + " is " + result);
                            }
	  	  					
	  	  	    	        }
	  	  	    	    }
	  			    }

	          }
                } catch (Throwable t) {
	    		engine.logError(1, "API_GetCallerID " + SipSettings.intToStr(par), t);
                // Any exception yields "Unknown", so this never throws.
                result = "Unknown";
            	}
            return result;
	  }
	  
	private void playRingToneOut(int state) {
		try
		{
			if (engine.ringtoneMode>0)
			{ 
				if (state>0) ringing2 = true; else ringing2 = false;
				logEvent(5,"EVENT, play ringtone out 0");
				
				// Any earlier generator is released before a new one is made, so at most one tone
				// plays.
				if (toneGenerator!=null) {
					logEvent(5,"EVENT, try play ringtone out 1");
					try {
						toneGenerator.stopTone();
					} catch (Throwable e) {
					}
					 
					try {
						toneGenerator.release();
					} catch (Throwable err) {
					
					}
					
					toneGenerator=null;
				}
				
				if (state>0) {
					logEvent(4,"EVENT,play ringtone out");

					AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					// -99 means: read the volume of the stream the tone is played on
					int streamvolume = AudioManager.STREAM_ALARM;
					int streamtype = AudioManager.STREAM_NOTIFICATION;
					
					// States above 1 play on the ringback stream (the alternative one when
					// toneProfile is 2). State 1 follows audioStreamMode instead.
					if (state>1) { 
						if (engine.toneProfile==2) { streamtype = engine.altRingbackStream(); streamvolume = -99; } else { streamtype = engine.ringbackStream(); streamvolume = -99; }
					}
					else
						switch (engine.audioStreamMode)
						{
							case 0: streamvolume = -99; streamtype = AudioManager.STREAM_VOICE_CALL; break;
							case 1: streamvolume = -99; streamtype = AudioManager.STREAM_SYSTEM; break;
							case 2: streamtype = AudioManager.STREAM_RING; streamvolume = -99; break;
							case 3: streamtype = AudioManager.STREAM_MUSIC; streamvolume = -99; break;
							// Mode 4 is the only case that keeps the initial STREAM_ALARM as the
							// volume source instead of -99.
							case 4: streamtype = AudioManager.STREAM_ALARM; break;
							case 5: streamvolume = -99; break;
							default: streamtype = AudioManager.STREAM_ALARM; streamvolume = -99; break;
						}
					if (streamvolume == -99) streamvolume = streamtype;
					
					int volume = audiomanager.getStreamVolume(streamvolume);
					int maxvolume = audiomanager.getStreamMaxVolume(streamvolume);
					// ToneGenerator takes a volume of 0 to 100, so the stream level is scaled to a
					// percentage. For example, 5 of a maximum of 7 gives 500 / 7 = 71.
					int perc0 = volume * 100 / maxvolume;
					logEvent(4,"EVENT, play ringtone4 " + SipSettings.intToStr(state) + " " + SipSettings.intToStr(volume) + " " + SipSettings.intToStr(maxvolume) + " " + SipSettings.intToStr(perc0));
					
					
						toneGenerator = new ToneGenerator(streamtype, perc0);

					toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);

					logEvent(5,"EVENT, play ringtone out started");
				} else {
					if (toneGenerator!=null) logEvent(5,"EVENT, stop ringtone out");
					else logEvent(5,"EVENT, stop ringtone out nothing to do");
					
					try {
						if (toneGenerator!=null) toneGenerator.stopTone();
					} catch (Throwable e) {
					}
					 
					try {
						if (toneGenerator!=null) toneGenerator.release();
					} catch (Throwable err) {

					}
					
					toneGenerator=null;
					
					logEvent(5,"EVENT, stop ringtone out finished");
				}
					
			}

		} catch (Throwable t) { engine.logError(3, "PlayRingToneOut", t); }
	}
	
	private void playRingToneIn(int state)
	{
		int location = 0;
		try
		{
			if (engine.ringtoneMode <= 0) return;

			logEvent(5,"EVENT, try play ringtone in 1");
			
			// location records how far the method got. It is reported in the error logs to show
			// which step threw.
			location = 1;
			if (state>0) ringing2 = true; else ringing2 = false;
			try {
				// The manager is created lazily, and only when starting, so stop calls never
				// allocate it.
				if (ringtoneManager == null && state > 0) { 
					logEvent(5,"EVENT, try play ringtone in 2");
					location = 2;
					ringtoneManager = new RingtoneManager(context); 
					logEvent(5,"EVENT, try play ringtone in 21");
				}
			} catch (Throwable err) { engine.logError(3, "PlayRingToneIn1", err); }
				
			location = 3;
			// All previous players, the Ringtone and the vibrator are torn down on every call
			// before anything new starts. A repeated start never leaves two sounds running.
			if (mediaPlayer != null) {
				logEvent(5,"EVENT, try play ringtone in 3");
				try { mediaPlayer.stop(); } catch (Throwable e) {}
				try { mediaPlayer.release(); } catch (Throwable err) {}
				mediaPlayer=null;
			}
				
			location = 4;
			try
			{
				if (ringtone != null) {
					logEvent(5,"EVENT, try play ringtone in 4");
					location = 6;
					try { ringtone.stop(); } catch (Throwable err) { engine.logError(3, "PlayRingToneIn2", err); }

					location = 7;
					ringtone = null;

					if (ringtoneManager != null) {
						location = 8;
						ringtoneManager.stopPreviousRingtone();
					}
				}
			} catch (Throwable err) { engine.logErrorDetailed(3, "PlayRingToneIn3 (" + SipSettings.intToStr(location) + ")", err); }

			AudioManager audiomanager = null;  
			
			location = 10;
			try {
				if (vibrator!=null) { 
					logEvent(5,"EVENT, try play ringtone in 5");
					location = 11;
					vibrator.cancel();
					vibrator=null; 
				}
			} catch (Throwable err) { engine.logError(3, "PlayRingToneIn4", err); }	
			
			logEvent(5,"EVENT, try play ringtone in 44 (" + SipSettings.intToStr(state) + ")");
			location = 12;
			// Only state 1 starts a ring here. States above 1 belong to playRingToneOut and just
			// stop the incoming sound.
			if (state == 1) // start
			{
				location = 13;
				logEvent(4,"EVENT,play ringtone inX " + engine.customRingtone);
				if (engine.isNativeCallActive()) 
					{
					logEvent(4,"EVENT,ringtone skipped on phone native call");
				} else 
				{
					audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					location = 14;
					int state2 = audiomanager.getRingerMode();	 
					location = 15;
					int vibratesetting = audiomanager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
					location = 16;
					// Silent mode suppresses both vibration and sound, whatever vibrateMode says.
					if (state2 == AudioManager.RINGER_MODE_SILENT)//if it is silent, don't ring or vibrate
					{
						logEvent(4,"EVENT,ringtone skipped on phone silent");
					} else {
						// vibrateMode 2 always vibrates and 1 never does. Any other value follows
						// the phone: vibrate mode, or normal mode with ringer vibration on.
						if (engine.vibrateMode == 2 || (engine.vibrateMode != 1 && (  state2 == AudioManager.RINGER_MODE_VIBRATE || (state2 == AudioManager.RINGER_MODE_NORMAL && vibratesetting == AudioManager.VIBRATE_SETTING_ON) )) ) {
							try {
								logEvent(4,"EVENT,play ringtone with wibrate");
								
								// Index 0 is a zero start delay played once. vibrate(pattern, 1)
								// then loops from index 1, a 2100 ms cycle, until
								// vibrator.cancel() in a later call.
								long[] pattern = { 
									    0,
									    100,
									    250,
									    1000,
									    250,
									    500,
									    };
								
								vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
								vibrator.vibrate(pattern, 1); 
								
							} catch (Throwable err) {
								location = 17;
								engine.logError(3, "PlayRingToneIn7", err);
							}
						}
	    				
						location = 18;
						try {
							// An audioStreamMode outside 0..5 keeps STREAM_RING. The outgoing
							// tone's default is STREAM_ALARM.
							int streamtype = AudioManager.STREAM_RING;
							
							switch (engine.audioStreamMode)
							{
								case 0: streamtype = AudioManager.STREAM_VOICE_CALL; break;
								case 1: streamtype = AudioManager.STREAM_SYSTEM; break;
								case 2: streamtype = AudioManager.STREAM_RING; break;
								case 3: streamtype = AudioManager.STREAM_MUSIC; break;
								case 4: streamtype = AudioManager.STREAM_ALARM; break;
								case 5: streamtype = AudioManager.STREAM_NOTIFICATION; break;
							}
							
							// A muted stream skips both the media player and the Ringtone
							// fallback. Vibration started above still runs.
							if (audiomanager.getStreamVolume(streamtype) > 0) 
							{
			    				Uri alteruri=null;
			    				{
		    						location = 102;
									try {
										String sr = engine.customRingtone;
										if (sr.length() > 0) {
											try {
												alteruri = Uri.parse(sr);
											} catch (Throwable err) {
												engine.logError(3, "Cannot get uri from ring string (" + sr + ")", err);
											}
										} else 
										{
											logEvent(5,"EVENT, no custom ringtone is set");
										}
										
										// Fallback order when no custom URI parsed: default
										// ringtone, then alarm, then notification.
										if (alteruri==null) {
											if (engine.customRingtone.length() > 0) logEvent(5, "WARNING,user ringtone not loaded " + engine.customRingtone);
		    							location = 102;
		  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		    							location = 103;

					    	    		if (alteruri == null) {
			    							location = 104;
			  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			    							location = 105;
					    	    			if (alteruri == null) {
				    							location = 106;
				  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					    	    			} 
					    	    		} 
										}
										
				    					if (alteruri != null) 
				    					{
			    			    			if (engine.customRingtone.length() > 0) logEvent(5, "EVENT,playing user ringtone " + engine.customRingtone);
					    	    			location = 107;
					    	    			mediaPlayer=new MediaPlayer();
					    	    			if (mediaPlayer!=null) {
						    	    			location = 108;
							    	    		try {
												    // If the chosen URI cannot be loaded, the default
												    // ringtone URI is tried once. If that also throws,
												    // the outer catch clears alteruri and the Ringtone
												    // path below runs.
												    mediaPlayer.setDataSource(context, alteruri);
											    } catch (Throwable err) {
											    	engine.logErrorDetailed(4, "PlayRingToneIn91 (" + SipSettings.intToStr(location) + ")", err);
							    	    			location = 1081;
											    	Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
							    	    			location = 1082;
											    	mediaPlayer.setDataSource(context, defaultUri);
											    }
							    	    		location = 109;
												mediaPlayer.setAudioStreamType(streamtype); 	// It is important that setAudioStreamType() is called before prepare(). 
												location = 110;
												// Looping keeps the ring going until a later call
												// with state 0 stops and releases the player.
												mediaPlayer.setLooping(true);
												location = 111;
									    		mediaPlayer.prepare();
											    location = 112;
												mediaPlayer.start();       	 
					    	    			} else {
					    	    				alteruri = null;
					    	    		    	logEvent(5, "WARNING,cannot start ringtone media player " + engine.customRingtone);
					    	    			}
				    					} else {
				    		    			logEvent(5, "WARNING,not playing ringtone " + engine.customRingtone);
				    					}
									} catch (Throwable err) {
								    	engine.logErrorDetailed(3, "PlayRingToneIn9 (" + SipSettings.intToStr(location) + ")", err);
									    alteruri=null;
									}
						
		    		    			
		    		    			// alteruri is null here when no URI was found or any step of
		    		    			// the media player setup threw.
		    		    			if (alteruri==null){
		    		    				location = 121;
		    		    				logEvent(4, "EVENT, failback to ringtone mode");
		    		    				
		    		    				if (ringtone==null) {
			    							location = 123;
			  					  			try {
			  					  				ringtone = RingtoneManager.getRingtone(context,Settings.System.DEFAULT_RINGTONE_URI);
			  					  			} catch (Throwable err) { engine.logError(3, "PlayRingToneIn8", err); }
			    	    		    	}
		    		    				

		  					  			// This second fallback tries alarm, then notification,
		  					  			// then ringtone, an order different from the one above.
		  					  			if (ringtone==null) {
			  					  			location = 124;
			  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
			  					  					.TYPE_ALARM);
			  					  			if (alteruri==null) {
				  					  			location = 126;
				  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
				  					  					.TYPE_NOTIFICATION);
				  					  			if (alteruri==null) {
					  					  			location = 127;
					  					  			alteruri = RingtoneManager.getDefaultUri(RingtoneManager
					  					  					.TYPE_RINGTONE);
					  					  		}
			  					  			}
		  					  			
			  					  			location = 128;
			  					  			if (alteruri==null) {
			  					  				logEvent(4, "WARNING, failback to ringtone mode failed on no alteruri");
			  					  			} else {
			  					  				ringtone = RingtoneManager.getRingtone(context, alteruri);
			  					  			}
		  					  			}
	
			  					  		if (ringtone==null) {
		  					  				logEvent(4, "WARNING, failback to ringtone mode failed on no oRingtone");
		  					  			} else {
												location = 201;
												// The stream type is set before play() so the ring
												// follows audioStreamMode.
												ringtone.setStreamType(streamtype); 
												location = 130;
												ringtone.play();
												location = 131;
												logEvent(5,"EVENT, play ringtone in started");
									}
		    		    			}
		    		    			
			    				}
							} else logEvent(5,"EVENT, ringtone stream volume is zero");
						} catch (Throwable err) { engine.logError(3, "PlayRingToneIn (" + SipSettings.intToStr(location) + ")", err); }
					}
				}
			} else logEvent(5,"EVENT, try play ringtone nothing to do");
		} catch (Throwable t) { engine.logError(3, "PlayRingToneIn (" + SipSettings.intToStr(location) + ")", t); }
	}
	
	 /**
	  * State 0 or below stops both tones. 1 starts the incoming ring, and anything above 1 starts
	  * the outgoing tone.
	  */
	 private void setRingState(int state, int line) {
	     if (state > 0) ringing2 = true; else ringing2 = false;

	     if (state <= 0) logEvent(5, "EVENT, stop ringtone from " + SipSettings.intToStr(line));
	     else if (state == 1) logEvent(5, "EVENT, start ringtone in from " + SipSettings.intToStr(line));
	     else logEvent(5, "EVENT, start ringtone out from " + SipSettings.intToStr(line));

	     if (state <= 0) {
	     	playRingToneOut(0);
	     	playRingToneIn(0);
	     } else
	     if (state == 1) playRingToneIn(state);
           else playRingToneOut(state);
	 }

     private void shutdown(int timeout) {
         try {
             if (engine!=null) engine.shuttingDown = true;
             // Gives existing lines 400 ms before the stack is stopped. The same wait applies when
             // lines is null.
             if (callManager != null && (callManager.lines == null || callManager.lines.size() > 0)) try {
                 SipSettings.sleep(400L);
             } catch (Throwable t) {}
             // The stage is raised to at least 7 and never lowered.
             if (afterStartStage < 7) afterStartStage = 7;
             alertCount = timeout;
             try {
                 if (engine != null) {
                     logEvent(5, "EVENT,apicall API_Stop");
                     // Order: the API is stopped first, then the engine is marked not running, its
                     // services stopped and the stack destroyed. Errors are swallowed so shutdown
                     // never throws.
                     stopApi(4);
                     engine.setRunning(false);
                     engine.stopServices(false, false);
                     engine.destroy(false, "stackdestroy000");
                 }
             } catch (Throwable tt) {}

             if (apiThread != null) apiThread = null;
         } catch (Throwable t) {}
     }
	  
	private void setStateTime(int state) {
	    lastStateCode = state;
	    lastStateTime = SipSettings.now();
	}

	  
	  public final String getVersion() {
		  logEvent(5, "EVENT,apicall API_GetVersion");
		  // Reading the version also sets versionQueried on the engine.
		  engine.versionQueried = true;
		  return engine.version;
	  }
	  
	  public final String getContactSpeedDial(String speeddialCode) {
		  try
		  {
	    	  ContactEntry c = engine.findContact(speeddialCode);
	    	  if (c!=null) return c.speedDial;
		  } catch (Throwable t){
			  engine.logError(3, "API_GetContactSpeedDial", t);
		  }
		  // Returns an empty string both when no contact matches and on error.
		  return "";
	  }
	  
	  public final void hangupAll() {
		  try
		  {
	    	  // Does nothing when not initialized. -2 is the same line value getCallerId passes
	    	  // through to getLine unchanged.
	    	  if (callManager != null) callManager.handleCommand(18, -2, "", "");
		  } catch (Throwable t){}
	  }
	  
}
