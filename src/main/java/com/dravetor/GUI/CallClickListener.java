/*
 * Click handler that places the NativeCall number as an ordinary phone call through Android's
 * ACTION_CALL intent, then stores the checkbox state as the integrateifwifionly setting.
 */
package com.dravetor.GUI;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

final class CallClickListener implements View.OnClickListener {
	final NativeCall nativeCall;
	
	private final CheckBox checkBox;
	
	CallClickListener(NativeCall call, final CheckBox checkBox) { 
		nativeCall = call; 
		this.checkBox = checkBox; 
	} 

	public void onClick(View v) {
		AppHelper.getInstance().log(5,"EVENT, nativecall onCreate native onclick");
		
		AppHelper.getInstance();
		// The AppHelper hook runs before the dialer intent is started.
		AppHelper.beforeNativeCall();
		
		String uri = "tel:"+nativeCall.number;
		
		Intent nintent = new Intent(Intent.ACTION_CALL);
		nintent.setData(Uri.parse(uri));
		nativeCall.startActivity(nintent);  
		
		// NativeCall is notified only after the dialer activity has been started.
		nativeCall.onNativeCallStarted();
       
        if (checkBox.isChecked()) AppHelper.getInstance().saveSetting("integrateifwifionly","true");
        else AppHelper.getInstance().saveSetting("integrateifwifionly","false"); 
        
        // Clearing the number afterwards leaves nothing pending for a later click.
        nativeCall.number = "";
	}
}
