/*
 * Decides frame by frame whether 16-bit little-endian PCM carries speech, and adapts its own
 * threshold to the signal. processSamples cuts a buffer into 160-byte frames of 80 samples and
 * hands each to processFrame, returning the last frame's verdict. processFrame turns a frame into
 * one level number and adds it to the owner's inbound or outbound level totals. In modes 3 and 5
 * it can also apply automatic gain in place. It then compares the level with the threshold using
 * hysteresis and retunes the threshold from recent talk and silence levels. All state carries
 * across calls, so one instance follows one audio stream.
 */
package com.lanmelio.mizudroid.sipstack;

public final class VoiceActivityDetector 
{
	boolean enabled=false;
	int unusableCount=0;
	SipSettings owner=null;
	int sampleLimit=932767;
	int maxFrameValue=932735;
	int minFrameValue=-932735;
	/**
	 * A level above unusableLevel counts a frame as unusable; the count only falls on frames below
	 * usableLevel, so in the band between the two it holds.
	 */
	int unusableLevel=932635;
	int usableLevel=927000;
	int levelCeiling=Integer.MAX_VALUE;
	/**
	 * Delays are in samples; processFrame turns them into frame counts rounded up, e.g.
	 * (3200+79)/80 = 40 frames to fall silent, 1 frame to start talking, 60 frames per stabilize
	 * window.
	 */
	int toTalkDelay=80;
	int toSilenceDelay=3200;
	int stabilizeDelay=4800;
	/**
	 * A negative start value makes the first processFrame call compute the frame counts.
	 */
	int frameSamples=-2;
	long lastAdjustTime=SipSettings.now();
	long modeChangeWindowStart=SipSettings.now();
	boolean tolerant=false;
	int modeChangeCount=0;
	int changeCount=0;
	long startTime=0;
	int adjustCount=0;
	boolean ready=true;
	boolean initialized=false;
	int toTalkFrames=0;
	int toSilenceFrames=0;
	int stabilizeFrames=0;
	boolean talking=false;
	/**
	 * 2 is talk and -2 silence; 1 and -1 are uncertain talk or silence, used near the threshold,
	 * while a change is pending or when the signal is unusable.
	 */
	int vadState=0;
	int lastVadState=0;
	int transitionCount=0;
	int	threshold=0;
	/**
	 * Starts at the ceiling so the first talk frame in a window always lowers it; maxLevel starts
	 * at 0 for the same reason with silent frames.
	 */
	int minLevel=levelCeiling;
	int maxLevel=0;
	int talkCount=0;
	int silenceCount=0;
	float gain=1;
	long gainInterval=3000;
	long lastGainTime=SipSettings.now();
	long levelSampleCount=0;
	long levelSum=0;
	/**
	 * Any value below -999 means there is no reference yet.
	 */
	float referenceLevel=-1000;
	String label = "";
	int mode = 2;
	String tag = "";
	boolean outbound=false;
	int currentLevel=0;
	int lastLevel=0;

	public VoiceActivityDetector(boolean out,SipSettings owner,int mode,String label,String tag)
	{
		outbound = out;
		this.owner = owner;
		this.label = label;
		this.mode = mode;
		this.tag = tag;
	}

	/**
	 * Little-endian: lo is the first byte and hi the second, and the cast to short restores the
	 * sign, e.g. bytes 0x00,0x80 give -32768.
	 */
	private static short toShort(byte lo, byte hi) 
	{
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	/**
	 * Logs only when critical is 1 or less or within the owner's log level, and appends the
	 * current state, level and threshold.
	 */
	private void log(int critical,String msg)
	{
		if(owner!=null)
		{
			if(critical<=1 || critical<=owner.logLevel)
			{
				String stext = "";
				switch(vadState)
				{
				    case -1: stext = "Unknown, probably silence";break;
				    case 1: stext = "Unknown, probably talk";break;
				    case 2: stext = "Talk";break;
				    case -2: stext = "Silence";break;
				    default: stext = "Unknown";break;
			    		
				}  
				owner.log(critical,msg+" ["+"vad "+label+" is in "+(talking?"TALKING":"SILENT")+" ("+stext+")"+" current level: "+  
						SipSettings.intToString(currentLevel)+", treshold: "+SipSettings.intToString(threshold)+" minmax: "+SipSettings.intToString(maxLevel)+"-"+SipSettings.intToString(minLevel)+"]");
			}
		}
	}
	
	/**
	 * Step is larger while the detector is young: 3 with under 2 flips, under 200 adjustments and
	 * under 10 s since startTime; 2 with under 6, under 1000 and under 40 s; 1 otherwise.
	 */
	private int computeAdjustStep()
	{
		int step = 1;
		if(changeCount > 12 || adjustCount > 4000 || SipSettings.now() - startTime > 120000)
		{
			step = 1;
		}
		else if(changeCount < 2 && adjustCount < 200 && SipSettings.now() - startTime < 10000)
		{
			step = 3;
		}
		else if(changeCount < 6 && adjustCount < 1000 && SipSettings.now() - startTime < 40000)
		{
			step = 2;
		}
		else 
		{
			step = 1;
		}
		return step;
	}  
	
	private boolean processFrame(byte[] buf2,int offset)
	{
	    int absValue;
	    // True only on the first call, because frameSamples then becomes 80 and 80*2 is 160.
	    if(frameSamples*2!=160)
	    {
			frameSamples = 80;
			toTalkFrames = (toTalkDelay+frameSamples-1)/frameSamples;
			toSilenceFrames = (toSilenceDelay+frameSamples-1)/frameSamples;
			stabilizeFrames = (stabilizeDelay+frameSamples-1)/frameSamples;
	    }
	    
		absValue = 0;
	    int ptr=offset;
	    // Reads exactly 160 bytes from offset, so the buffer must hold offset+160 bytes.
	    int ptre=ptr+160;
	    int maxvalue=0;
	    currentLevel = 0;
	     for(; ptr<ptre ;ptr+=2)
	     {
	    	 int buf2val = toShort(buf2[ptr],buf2[ptr+1]);
	    	 if(buf2val>maxFrameValue || buf2val<minFrameValue)
	    	 	if(owner.logLevel>5)
	    	 		log(6,"WARNING, invalid frame value: "+SipSettings.intToString(buf2val));
	    	 	
	    	 absValue = Math.abs(buf2val);
	    	 currentLevel += absValue;
	    	 maxvalue=(absValue>maxvalue ? absValue : maxvalue);
	     }
	    
	     // Mean absolute sample value.
	     currentLevel /= frameSamples;
	     if(outbound)
	     {
	    	 // The owner totals receive this mean absolute value before the peak and deviation
	    	 // terms and before any gain, and they receive it for unusable frames too.
	    	 owner.outLevelSum += currentLevel; 
	    	 owner.outLevelCount++;
			 if(currentLevel>owner.outLevelMax)
				 owner.outLevelMax=currentLevel;
			 owner.outLevelUpdated=true;
	     }
	     else
	     {
	    	 owner.inLevelSum += currentLevel; 
	    	 owner.inLevelCount++;
			 if(currentLevel>owner.inLevelMax)
				 owner.inLevelMax=currentLevel;
			 owner.inLevelUpdated=true;
	     }
	      
	     double energy=0;
	     ptr=offset;
	     for(; ptr<ptre ;ptr+=2)
	     {
	    	 // Deviation is measured from the mean absolute value, not from the signed mean.
	    	 energy+=Math.pow((toShort(buf2[ptr],buf2[ptr+1])-currentLevel),2);
	     }
	     
	     energy=Math.sqrt(energy/frameSamples);
	     currentLevel += maxvalue/frameSamples;
	     currentLevel += (int)energy;
	     // Combined level, e.g. mean 1000, peak 4000 (adds 50) and deviation 1500 give
	     // (1000+50+1500)/25 = 102.
	     currentLevel /= 25;
	    
		if (currentLevel < 0)
		{
			if (owner.logLevel>5)
				log(6,"WARNING,invalid level value: "+SipSettings.intToString(currentLevel));
			unusableCount++;
		}
	    else if (currentLevel > unusableLevel)
	    {
			unusableCount++;
			if (unusableCount == 1) 
				if (owner.logLevel>5)
					log(5,"WARNING,signal is unusable "+SipSettings.intToString(currentLevel));
	    }

		// While any unusable frames are outstanding, the frame is reported as talk and no
		// threshold work is done; the frame that brings the count back to 0 still returns talk.
		if (unusableCount > 0)
		{
			if (currentLevel < usableLevel && currentLevel > 0)
			{
				unusableCount--;
				if (unusableCount <= 0) 
					if (owner.logLevel>5)
						log(5,"EVENT,signal return to usable "+SipSettings.intToString(currentLevel));
			}

			vadState = 1;
			talking = true;
			return talking;
		}
		
		//mode autoGain
		if((mode == 3  || mode == 5) && (owner.isCallActive() || owner.activeCallCount>0))
		{
			
			// Sampling is capped at 10000 frames per interval.
			if(levelSampleCount<10000)
			{
				levelSum+=currentLevel;
				levelSampleCount++;
			}
			if(SipSettings.now()-lastGainTime>gainInterval && levelSampleCount>0)
			{
				lastGainTime = SipSettings.now();
				// The average is the sum divided by gainInterval, e.g. a sum of 30000 over 3000
				// gives 10.
				int avcurlvl = (int)(levelSum/gainInterval);
				levelSum = 0;
				levelSampleCount = 0;
				if(referenceLevel<-999)
				{
					referenceLevel  = avcurlvl; //initialize from first average level 
				}
				else 
				{
					// An average of 0 makes ratio infinite, so gain rises; if the reference is
					// also 0 the ratio is NaN, both comparisons fail and only the interval is
					// lengthened.
					float ratio = referenceLevel/avcurlvl;
					// Gain moves only when the target ratio differs from it by more than 0.2, and
					// then by a factor of 1.2 or 0.8, clamped to 0.25..4. For example, reference
					// 100 and average 50 give ratio 2, so gain 1 becomes 1.2. After a change the
					// next check comes in 8 s; a steady level stretches the interval to 30 s, then
					// 60 s.
					if((ratio-gain)>0.2 || (ratio-gain)<-0.2)
					{
	    		    	if(ratio>gain)
	    		    		gain *= 1.2;
	    		    	else if(ratio<gain)
	    		    		gain *= 0.8;
	    		    	gainInterval = 8000;
	    		    	if(gain>4)
	    		    		gain = 4;
	    		    	else if(gain<0.25)
	    		    		gain = (float)0.25;
	    		    	
	    		        if (owner.logLevel >= 5)
	    		      		   log(5,"EVENT,average signal level is "+SipSettings.intToString(avcurlvl)+". auto gain set to: "+
	    		        			SipSettings.str(gain));
					}
					else 
					{
						if(gainInterval<30000)
							gainInterval = 30000;
						else
							gainInterval = 60000;
					}
				}
			}
			//process autoGain
			if(gain!=1)
			{
				// Scales the caller's buffer in place, clamped to the 16-bit range, so gain
				// changes the audio passed on but not the level of this frame.
				for(int i=offset;i<offset+160;i+=2)
				{
					int val = ByteConverter.readShort(buf2,i);
					val = (int)Math.round(val*gain); //apply autoGain
					if(val < Short.MIN_VALUE)
						val = Short.MIN_VALUE;
					else if(val > Short.MAX_VALUE)
						val = Short.MAX_VALUE;
					ByteConverter.writeShort((short)val, buf2, i);
		        }
			}
			
			if(mode == 3) //if mode is agc ignore vad engine
				return true;
		}
		
		lastLevel = currentLevel;
		boolean newtalk;

		// Set on the first frame that reaches the threshold logic; the elapsed time from here
		// picks the adjustment tiers.
		if (startTime == 0)
			startTime = SipSettings.now();

		if (currentLevel > threshold)
			newtalk = true;
		else
			newtalk = false;
			
		//if same as current state reset..
		if (talking == newtalk) 
		{ 
			if(talking)
				vadState = 2;
			else
				vadState = -2;

			// Within 4 of the threshold the state is marked uncertain.
			if(threshold-currentLevel > -5 && threshold-currentLevel < 5)
			{
				if(talking)
					vadState = 1;
				else
					vadState = -1;
			}
			transitionCount = 0;

			// If the state has held for over 13 s since the last adjustment (25 s when tolerant),
			// nudge the threshold: up by the step while talking, below 40000, or down by 1 while
			// silent, above 10.
			if (SipSettings.now() - lastAdjustTime > 25000 || (!tolerant && SipSettings.now() - lastAdjustTime > 13000)) 
			{
				lastAdjustTime = SipSettings.now();

				if (newtalk == true) //increase treshold
				{
					if (threshold < 40000)  
					{
						adjustCount++;
						threshold += computeAdjustStep();
						if (owner.logLevel > 5)
							log(6,"EVENT,Too much talk. increasing treshold to " + SipSettings.intToString(threshold));
					}
				} 
				else 
				{

					if (threshold > 10) 
					{
						adjustCount += computeAdjustStep();
						threshold--;
						if (owner.logLevel > 5)
							log(6,"EVENT,Too much silence. decreasing treshold to " + SipSettings.intToString(threshold));
					}
				}

			} 
		} 
		else //other state
		{
			// Counts consecutive disagreeing frames; talk ends only after toSilenceFrames (40),
			// but starts after toTalkFrames (1).
			transitionCount++;
			int needchange = talking?toSilenceFrames:toTalkFrames;

			if (transitionCount >= needchange) 
			{
				talking = !talking;

				if(talking)
					vadState = 2;
				else
					vadState = -2;

				if(threshold-currentLevel > -5 && threshold-currentLevel < 5)
				{
					if(talking)
						vadState = 1;
					else
						vadState = -1;
				}

				if (owner.logLevel >= 4 && owner.isCallActive())
				{
					if (owner.logLevel > 5)
						log(4,"EVENT,Silence detection transition to " + (talking?"Talk":"Silent"));
				}

				// Level statistics restart after each flip, so the stabilize window sees only the
				// new state.
				minLevel = levelCeiling;
				maxLevel = 0;
				talkCount = 0;
				silenceCount = 0;
				lastAdjustTime = SipSettings.now();

				changeCount++;

				// Flips are counted in 30-second windows; past 34 in a window (53 when tolerant),
				// each further flip lowers the threshold by the step.
				if(SipSettings.now()-modeChangeWindowStart>30000)
				{
					modeChangeCount = 0;
					modeChangeWindowStart = SipSettings.now();
				}
				modeChangeCount++;
				if(modeChangeCount > 53 || (!tolerant && modeChangeCount > 34))
				{
					adjustCount ++;
					threshold -= computeAdjustStep();
					if (owner.logLevel > 4)
						log(5,"EVENT,Too much mode change. decreasing treshold to " + SipSettings.intToString(threshold));
				}
			}
			else if(talking && transitionCount > 5) //if in talk
			{
				vadState = 1;
			}
			else if(!talking)//if in silence
			{
				vadState = -1;
			}
		}
		
		// A threshold of 0 means it is not yet set: the first level above 1 sets it to two thirds,
		// e.g. 90 gives 60.
		if (threshold == 0) 
		{ //initialise threshold from the first level
		  
			if (currentLevel > 1) 
			{
				threshold = currentLevel * 2 / 3;
				if (owner.logLevel > 4)
					log(5,"EVENT,Silence detection threshold initialised to threshold " + SipSettings.intToString(threshold));
			}
			if(talking)
				vadState = 1;
			else
				vadState = -1;
			
		} 
		else //track talk and silence levels and adapt the threshold
		{ 
			// Track the quietest talk frame and the loudest silent frame in the current window.
			if (newtalk == true)
			{
				if (currentLevel < minLevel)
					minLevel = currentLevel;
				talkCount++;
			} 
			else
			{
				if(currentLevel > maxLevel)
					maxLevel = currentLevel;					
				silenceCount++;
			}
			
			// Window length grows with age: with 60 stabilize frames it is 20 early, then 60, then
			// 120, and 180 after many changes or 2 minutes.
			int maxc = stabilizeFrames;

			if(changeCount > 12 || adjustCount > 4000 || SipSettings.now() - startTime > 120000)
			{
				maxc = stabilizeFrames*3;
			}
			else if(changeCount < 2 && adjustCount < 200 && SipSettings.now() - startTime < 10000)
			{
				maxc = stabilizeFrames/3;
			}
			else if(changeCount < 6 && adjustCount < 1000 && SipSettings.now() - startTime < 40000)
			{
				maxc = stabilizeFrames;
			}
			else 
			{
				maxc = stabilizeFrames*2;
			}
			
			if (talkCount+silenceCount > maxc) 
			{  //stabilise threshold

				// An all-talk window moves the threshold towards the quietest talk level by a
				// fraction that shrinks from 1/2 to 1/6 with age, e.g. minimum 120 and threshold
				// 60 early give +30.
				if (talkCount >= maxc) 
				{

			    	int delta = 0;
					if(adjustCount > 4000 || SipSettings.now() - startTime > 120000)
					{
						delta = (minLevel - threshold) / 6;
					}
					else if(changeCount < 2 && adjustCount < 200 && SipSettings.now() - startTime < 10000)
					{
						delta = (minLevel - threshold) / 2;
					}
					else if(changeCount < 4 && adjustCount < 500 && SipSettings.now() - startTime < 20000)
					{
						delta = (minLevel - threshold) / 3;
					}
					else if(changeCount < 8 && adjustCount < 1000 && SipSettings.now() - startTime < 40000)
					{
						delta = (minLevel - threshold) / 4;
					}
					else if(changeCount < 18 && adjustCount < 2000 && SipSettings.now() - startTime < 60000)
					{
						delta = (minLevel - threshold) / 5;
					}
					else 
					{
						delta = (minLevel - threshold) / 6;
					}
				
					if (delta != 0) 
					{
						adjustCount++;
						threshold += delta;
						if (owner.logLevel > 6)
							log(6,"EVENT,Silence detection threshold increased to " + SipSettings.intToString(threshold) + " (min: " + SipSettings.intToString(minLevel) + ", delta: " + SipSettings.intToString(delta) + ", changes: " + SipSettings.intToString(changeCount) + ")");
					}
				} 
				else if (silenceCount >= stabilizeFrames)
				{
					
					// Enough silence moves the threshold to the midpoint with the loudest silent
					// level, plus 1, e.g. 60 and 40 give 51; this test uses stabilizeFrames, not
					// the window length.
					int newThreshold = (threshold + maxLevel) / 2 + 1;
					if (threshold != newThreshold) 
					{
						adjustCount ++;
						if (owner.logLevel > 6)
							log(6,"EVENT,Silence detection threshold decreased to " + SipSettings.intToString(newThreshold) + " from " + SipSettings.intToString(threshold) + " with sm " + SipSettings.intToString(maxLevel));
						threshold = newThreshold;
					}
					
				} 
				else
				{ 
					// A mixed window that is mostly talk raises the threshold by the step.
					if (talkCount > silenceCount) 
					{  //most is over threshold, not normal
						adjustCount++;
						threshold += computeAdjustStep();
						if (owner.logLevel > 5)
							log(6,"EVENT,Silence detection threshold incremented to " + SipSettings.intToString(threshold) + " with " + SipSettings.intToString(computeAdjustStep()) + " signal= " + SipSettings.intToString(talkCount) + " " + SipSettings.intToString(maxLevel) + " silence= " + SipSettings.intToString(silenceCount) + " " + SipSettings.intToString(minLevel));
					} 
				}

				minLevel = levelCeiling;
				maxLevel = 0;
				talkCount = 0;
				silenceCount = 0;
			}
			
			// vadState changes are logged only once the threshold is set.
			if(lastVadState!=vadState)
			{
				lastVadState = vadState;
				if (owner.logLevel > 5)
					log(6,"EVENT,vad status "+ SipSettings.intToString(vadState));
			}
			
		}
		return talking;
	}
	
	final boolean isTalking()
	{
		return talking;
	}

	/**
	 * Returns false for empty input, and true without analysis when mode is 0 or below; a length
	 * that is not a multiple of 160 marks the stream unusable and reports talk.
	 */
	final boolean processSamples(byte[] buf,int len) 
	{
		boolean ret = false;
		if(len>0)
		{
			if (mode <= 0)
				return true;
			else if(len == 160)
			{
				ret = processFrame(buf, 0);
			}
			else if(len == 320)
			{
				// The first frame's result is discarded; only the last frame decides.
				processFrame(buf, 0);
				ret = processFrame(buf, 160);
			}
			else if(len%160 == 0)
			{
				int loop = len/160; 
				int offset = 0;
				for(int i=0;i<loop;i++)
				{
					offset = 160*i;
					ret = processFrame(buf, offset);
				}
			}
			else
			{
				// unusableCount falls only inside processFrame on usable frames, so later frames
				// must bring it back down.
				unusableCount++;
				if (unusableCount == 1) 
				{
					if (owner.logLevel > 5)
						log(6,"WARNING,buffer length is unusable " + SipSettings.intToString(len));
				}
				vadState = 1;
				talking = true;
				return talking;
			}
		}
		return ret;
	}

}
