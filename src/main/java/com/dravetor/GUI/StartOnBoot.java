/*
 * Starts the phone service when saved settings allow it. Settings are loaded and validated first;
 * only if startonboot is "true" and both the SIP user name and password are non-empty is a service
 * intent sent, carrying those two values.
 */
package com.dravetor.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartOnBoot extends BroadcastReceiver 
{ 
 	@Override 
    public void onReceive(Context context, Intent intent) 
    { 
        try
        {
        	AppHelper.getInstance().log("EVENT, register phone service", 5);

        	if(AppHelper.checkSettings(AppHelper.getInstance().loadSettings()))
        	{
        		// Each setting is a list whose first element holds the value, compared with the
        		// exact string "true".
        		if(AppHelper.settings.get("startonboot").get(0).equals("true"))
        		{
        			String sip_username=AppHelper.settings.get("sipusername").get(0);
        			String sip_password=AppHelper.settings.get("password").get(0);
        			if(sip_username!=null && sip_username.length()>0 && sip_password!=null && sip_password.length()>0)
        			{
        				Intent myServiceIntent = new Intent();
        		        myServiceIntent.putExtra("sipusername", sip_username);
        		        myServiceIntent.putExtra("password", sip_password);
        		        myServiceIntent.setAction("com.dravetor.GUI.PhoneService");
        		        // Setting the package keeps the action-based intent bound to this app's
        		        // own service.
        		        myServiceIntent.setPackage(context.getPackageName());
        		        context.startService(myServiceIntent);
        			}
        		}
        	}
        }
        catch(Throwable ex) 
        { 
            AppHelper.getInstance().logError(2, "register phone service", ex);
        }

    } 
}
