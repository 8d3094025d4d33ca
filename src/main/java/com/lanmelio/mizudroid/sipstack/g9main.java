/*
 * Wraps a native G.729 codec from library g9_jni; init fixes each instance as encoder or decoder.
 * init must succeed before encode or decode; on failure it sets the global g729 usage and
 * preference settings to 0. encode and decode check direction and length, call the native routine,
 * and return its result, or 0 when a check fails or an Exception is caught.
 */
package com.lanmelio.mizudroid.sipstack;

public  class g9main 
{
	boolean encoder=true;
	boolean initialized=false;
	SipSettings ownerSettings = null;

    public g9main(SipSettings phoneSettings)
    {
    	ownerSettings = phoneSettings;
    }
    
	/**
	 * loadLibrary runs on every call; catching Throwable also covers a library that cannot be
	 * loaded. initex returns a positive value on success.
	 */
	public final boolean init(boolean enc)
    {
		try
		{
    	   	encoder = enc;
	       	System.loadLibrary("g9_jni");
	       	
	    	if(enc?(initex(1)>0):(initex(0)>0))
	        {
	    		initialized = true;
	    		ownerSettings.log(3,"EVENT,g729 init ok");	
	        }
	        else
	        	ownerSettings.log(2,"ERROR,g729 init failed");

		}
		catch (Throwable e1)
		{
			ownerSettings.log(3, "g729init",e1);
		}
		// A failure here switches g729 off for every user of the static settings, not just this
		// instance.
		if(!initialized)
		{
			SipSettings.g729Usage = 0; //disable g729 on error
			SipSettings.g729Preference = 0;
		}
		return initialized;
    }
    
    private native int initex(int coder); //coder: 1 = encoder, 0 = decoder
    private native int encodeex(byte g729[], int channels, byte buff[]);
    private native int decodeex(byte g729[], int channels, byte buff[]);
    
    /**
     * channels carries the PCM length, accepted from 160 to 9000; rejected calls and caught
     * Exceptions return 0, while Errors from the native code propagate.
     */
    public final int encode(byte g729[], int channels, byte buff[])
    {
    	int out=0;
    	try
		{
	    	if(!initialized)
	    	{
				ownerSettings.log(3,"ERROR,g729 using unitialized codec "+" on "+"encode");	
	    	}
	    	else if(!encoder)
	    	{
				ownerSettings.log(3,"ERROR,g729 using encoder on decoder codec");					    		
	    	}
	    	else if(channels<160 || channels>9000)
	    	{
			    ownerSettings.log(3,"ERROR,invalid pcm to g729 packet length "+SipSettings.intToString(channels));					    			 
 	    	}
			else
			{
				out = encodeex(g729,channels,buff); 
			}
		}
		catch (Exception e1)
		{
			ownerSettings.log(3,"g729encode",e1);		
		}

		return out;
    }

    /**
     * Mirrors encode for the decoder side, accepting a g729 length from 10 to 3000.
     */
    public final int decode(byte g729[], int channels, byte buff[])
    {
    	int out=0;
    	try
		{
	    	if(!initialized)
	    	{
				ownerSettings.log(3,"ERROR,g729 using unitialized codec on decode");	
	    	}
	    	else if(encoder)
	    	{
				ownerSettings.log(3,"ERROR,g729 using decoder on encoder codec");					    		
	    	}
	    	else if(channels<10 || channels>3000)
	    	{
			    ownerSettings.log(3,"ERROR,invalid g729 to pcm packet length "+SipSettings.intToString(channels));					    			 
  	    	}
			else
			{
				 out = decodeex(g729,channels,buff); 
			}
		}
		catch (Exception e1)
		{
			ownerSettings.log(3,"g729decode",e1);		
		}

        return out;
    }

}
