/*
 * Wraps a native GSM codec loaded from the gsm_jni library. init loads the library and sets it up
 * as either an encoder or a decoder. encode and decode each need a successful init in the matching
 * role. They check the input length, call the native routine and return its length, returning 0
 * when a check fails.
 */
package com.lanmelio.mizudroid.sipstack;

public class gsmnative
{
  boolean isEncoder=true;
  boolean initialized=false;
  SipSettings core=null;
  
  public gsmnative(SipSettings s)
  {
  	core=s;
  }

  private native int encodeex(byte[] inp, int len, byte[] out); // returns the length of the encoded data
  private native int decodeex(byte[] inp, int len, byte[] out); // returns the length of the decoded data
  private native int initex(int isEncoder); // returns a positive value on success

  public final int encode(byte[] inp, int len, byte[] out)
  {
    int res=0;

  	try
  	{
  		if (!initialized)
  		{
  			core.log(3,"ERROR,gsm using unitialized codec  on encode");
  		}
      else if (!isEncoder)
      {
        core.log(3,"ERROR,gsm using encoder on decoder codec");
      }
      else if (len<320 || len>9000)
      {
        core.log(3,"ERROR,invalid pcm to gsm packet length "+SipSettings.intToString(len));
      }
      else
  	  {
          res=encodeex(inp, len, out);

          if (res<32 || res>9000)
          {
            if (out!=null)
              core.log(3,"ERROR,invalid pcm to gsm packet length2 "+SipSettings.intToString(res)+" "+SipSettings.intToString(out.length));
            else
  		        core.log(3,"ERROR,invalid pcm to gsm packet length2 "+SipSettings.intToString(res));
            // An out-of-range length from the native call counts as a failure and is replaced by
            // 0.
            res=0;
          }
          else if (res<0)
            res=0;
  	  }
  	}
  	catch(Exception e)
  	{
  		core.log(3,"gsmencode",e);
  	}

  	return res;
  }

  public final int decode(byte[] inp, int len, byte[] out)
  {
    int res=0;

    try
    {
    	if (!initialized)
    	{
    		core.log(3,"ERROR,gsm using unitialized codec on decode");
    	}
      else if (isEncoder)
      {
        core.log(3,"ERROR,gsm using decoder on encoder codec");
      }
      else if (len<32 || len>3000)
      {
        core.log(3,"ERROR,invalid gsm to pcm packet length "+SipSettings.intToString(len));
      }
      else
      {
          res=decodeex(inp, len, out);
          if (res<320 || res>9000)
          {
            if (out!=null)
              core.log(3,"ERROR,invalid gsm to pcm packet length 2 "+SipSettings.intToString(res)+" "+SipSettings.intToString(out.length));
            else
              core.log(3,"ERROR,invalid gsm to pcm packet length 2 "+SipSettings.intToString(res));

            res=0;
          }
          else if (res<0)
            res=0;
      }
    }
    catch(Exception e)
    {
      core.log(3,"gsmdecode",e);
    }
      
    return res;
  }
  
  public final boolean init(boolean isEncode)
  {
  	try
  	{
  		isEncoder=isEncode;

  		// A load failure, such as a missing library, is thrown as an error, caught below, and
  		// leaves initialized false.
  		System.loadLibrary("gsm_jni");
  		
  		int r=0;
  		if (isEncoder)
  		  r=initex(1);
  		else
    	  r=initex(0);

  		if (r>0)
  		{
  			initialized=true;
  			core.log(3,"EVENT,gsm init ok");
  		}
  		else
  		{
  			core.log(2,"ERROR,gsm init failed");
  		}
  	}
  	catch(Throwable e)
  	{
  		core.log(3,"gsm",e);
  	}

  	return initialized;
  }

}
