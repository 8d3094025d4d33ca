/*
 * Facade that the GUI side uses to drive an AccountSettings stack, together with its engine and
 * callManager. start builds the stack, and until then each method returns a fixed default instead
 * of touching it. Many calls catch any Throwable, log it through AppHelper and return their
 * default. One-line delegations such as register, connect, sendChat, transferCall, getCodecId,
 * getState, getStatus, isConnected and hasVideoOffer instead let exceptions reach the caller.
 */
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.widget.TextView;

import com.dravetor.GUI.PhoneService;
import com.dravetor.GUI.AppHelper;

public final class SipStackWrapper {

    private TextView statusView  = null;
    /**
     * Stays null until start runs. engine and callManager are also checked for null before use.
     */
    public AccountSettings stack = null;
    private PhoneService phoneService = null;
    private Context context = null;

    public SipStackWrapper(Context context, PhoneService phoneService) {
        this.context = context;
        this.phoneService = phoneService;
    }

    public final void setLevel(int level) {
        if ( stack != null)
            stack.acceptVideo(level);
    }

    /**
     * The flag goes straight to setActive, and failures are logged at level 2.
     */
    public final void stop(boolean b)
    {
        try {
            if ( stack != null)
                stack.setActive(b);
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_Stop", ex);
        }
    }
    
     
     /**
      * Calls setActive(true) on any existing stack, then replaces it with a new AccountSettings
      * bound to this wrapper. Returns true only if start2 returns normally; any Throwable is
      * logged at level 1 and leaves started false.
      */
     public final boolean start()
     {
        boolean started = false;
        
        try {
            if ( stack != null)
                stack.setActive(true);

            stack = new AccountSettings(context, this);
            if ( stack != null) {
                stack.start2();
                started = true;
            }
         } catch (Throwable ex)
         {
             AppHelper.getInstance().log(1, "SIPStack Start", ex);
         }
        return started;
     }
     
     /**
      * Passes a fixed 1, 1 ahead of the username, and returns false when there is no stack.
      */
     public final boolean register(String username) {
        return stack != null && stack.startVoiceRecord(1, 1, username);
     }
     
     /**
      * The -1 argument is passed through unchanged, the same way as in hangup, sendDtmf and
      * getIncomingDisplay.
      */
     public final boolean connect(String parsedUsername, int command_type) {
        return stack != null && stack.makeCall(-1, parsedUsername, command_type);
     }
     
     /**
      * Uses a fixed leading argument of 1, and returns false when there is no stack.
      */
     public final boolean sendChat(String to, String message) {
        return stack != null && stack.sendChat(1, to, message);
     }

    public final void waitForReady()
    {
      try {
            if ( stack != null)
                stack.waitForReady();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_WaitFor", ex);
        }

    }
    
    public final boolean hangup(String cid)
    {
        boolean res = false;
        
        try {
            if ( stack != null)
                res = stack.hangup(-1, cid);
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_Hangup", ex);
        }
        
        return res;
    }
    
    /**
     * Forwards the flag with a fixed 10 to the engine. Returns false when the engine is missing or
     * throws.
     */
    public final boolean setIdle(boolean idle)
    {
        boolean res = false;
        try {
            if ( stack != null && stack.engine!=null)
                res = stack.engine.setIdle(idle, 10);
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_SetIdle", ex);
        }
        return res;
    }
      
    public final void setSpeakerMode(boolean mode)
    {
        try {
            if ( stack != null && stack.engine!=null) {
                stack.engine.log(5, "EVENT,apicall API_SetSpeakerMode "+ (mode ? "true" : "false"));

                // After the call is logged at level 5, true maps to speakerMode 2 and false maps
                // to 1.
                if (mode)
                    stack.engine.speakerMode = 2;
                else
                    stack.engine.speakerMode = 1;
            }
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_SetSpeakerMode", ex);
        }
    }

      
     
    public final boolean isActive()
    {
        return stack != null && stack.isActive();
    }
    
    public final boolean transferCall(String number)
    {
        return stack != null && stack.callTransfer(2, number);
    }
    
      
    /**
     * Reports 0 when there is no stack or no engine.
     */
    public final int getCodecId()
    {
        return (stack != null && stack.engine!=null) ? stack.engine.codecId : 0;
    }
     
    public final boolean conferenceCall(String uri)
    {
        return stack != null && stack.startConference(uri);
    }
    
    public final int getState()
    {
        // Returns 126 when no stack exists.
        return (stack != null) ? stack.getVideoPayload() : 126;
    }
    
    public final boolean sendDtmf(String number)
    {
        return stack != null && stack.sendDtmf(-1, number);
    }
 
   
    public final String getStatus()
    {
        // Returns an empty string when there is no stack.
        return (stack != null) ? stack.getVideoPlaybackAddress() : "";

    }
    
    /**
     * hasCallInProgress, getInCallState and getConnectedCallCount all read callManager. They fall
     * back to false or 0 when callManager is missing or throws.
     */
    public final boolean hasCallInProgress()
    {
        boolean res = false;
        
        try {
            if ( stack != null && stack.callManager!=null)
                res = stack.callManager.hasCall();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_HasCallInProgress", ex);
        }
        return res;
    }
      
    public final int getInCallState() {
        int result = 0;
        try {
            if ( stack != null && stack.callManager!=null)
                result = stack.callManager.getInCallState();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_IsInCall", ex);
        }
        return result;
    }

    public final int getConnectedCallCount()
    {
        int res = 0;
        
        try {
            if ( stack != null && stack.callManager!=null)
                res = stack.callManager.getConnectedCount();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_GetCurrentConnectedCallCount", ex);
        }
        return res;
    }
    
    public final boolean isIdle()
    {
        boolean result = false;
        try {
            if ( stack != null && stack.engine!=null)
                result = stack.engine.idle;
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_IsIdle", ex);
        }
        return result;
    }
    
    public final boolean isNetworkAvailable()
    {
        // Defaults to true, so a missing engine or a thrown exception reports the network as
        // available.
        boolean result = true;
        try {
            if ( stack != null && stack.engine!=null)
                result = stack.engine.isOnline();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_IsOnline", ex);
        }
        return result;
    }
   
    public final boolean needsRating()
    {
        // Also defaults to true when there is no stack or the call fails.
        boolean result = true;
        try {
            if ( stack != null)
                result = stack.needRatingRequest();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_NeedRatingRequest", ex);
        }
        return result;
    }
    
    public final int getRestartReason()
    {
        // Stays 0 when there is no stack or the call fails.
        int result =0;
        try {
            if ( stack != null)
                result = stack.getResetFlag();
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_ShouldReset", ex);
        }
        return result;
    }

     
    public final String getIncomingDisplay()
    {
        String res = "";
        
        try {
            // Returns an empty string when there is no stack or the call fails.
            res = (stack != null) ? stack.getIncomingDisplay(-1) : "";
        } catch (Throwable ex)
        {
            AppHelper.getInstance().log(2, "SIPStack API_GetIncomingDisplay", ex);
        }
        
        return res;
    }

     
    public final boolean isConnected() {
        return stack != null && stack.isConnected();
    }

    public final boolean isInCall() {
        return stack != null && stack.isInCall();
    }

    public final boolean setPresence(String presence) {
        return stack != null && stack.setPresenceStatus(presence);
    }

    /** Whether the ringing incoming call offers video. */
    public final boolean hasVideoOffer() {
        // getIncomingEndpoint(-1) supplies the call. The result is false when there is no stack,
        // no callManager or no such call.
        CallContext call = (stack != null && stack.callManager != null) ? stack.callManager.getIncomingEndpoint(-1) : null;
        return call != null && call.hasVideo();
    }

    /**
     * Delegates to PhoneService's static name and does not need the stack.
     */
    public final String getServiceName() {
        return PhoneService.getServiceName();
    }
}
