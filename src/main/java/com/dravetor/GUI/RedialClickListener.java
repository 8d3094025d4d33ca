/*
 * Click handler that places the NativeCall number through the app instead of the native dialer. It
 * saves the number as the redial setting, calls callViaApp, stores the checkbox state as
 * integrateifwifionly and then finishes the screen.
 */
package com.dravetor.GUI;

import android.view.View;
import android.widget.CheckBox;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class RedialClickListener implements View.OnClickListener {
	final NativeCall nativeCall;
	
	private final CheckBox checkBox;
	
	RedialClickListener(NativeCall call, final CheckBox checkBox) { 
		nativeCall = call; 
		this.checkBox = checkBox; 
	} 
	
	public void onClick(View v) {
		AppHelper.getInstance().log(5,"EVENT, nativecall onCreate android onclick");
			
		// PhoneService.callStartTime is set just ahead of SipSettings.now() before the call is
		// started.
		PhoneService.callStartTime=SipSettings.now()+100;
  	    
		AppHelper.getInstance().saveSetting("redial",nativeCall.number);  	    		    	    		               	
	
		nativeCall.callViaApp(nativeCall.number);
        // The number is cleared only after callViaApp has used it and after it has been saved as
        // the redial setting.
        nativeCall.number="";   
        
        if (checkBox.isChecked()) AppHelper.getInstance().saveSetting("integrateifwifionly","true");
        else AppHelper.getInstance().saveSetting("integrateifwifionly","false");    
		 
        nativeCall.finish();
	}
}
