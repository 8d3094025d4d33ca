/*
 * Dialog item handler for a number fixed at construction. Item 0 dials it through NativeCall, and
 * item 1 asks the running Phone instance to call it back.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ChoiceListClickListener implements DialogInterface.OnClickListener {   
	final NativeCall nativeCall;
	
	private final String choice;

	ChoiceListClickListener(NativeCall call, String s) { 
		nativeCall = call; 
		choice = s; 
	} 
	
	public void onClick(final DialogInterface dialog, final int whichButton) {
		AppHelper.getInstance().log(5,"EVENT, contactdetails HadleCallback choicelist onclick");
		
		if (whichButton == 0) {
		   nativeCall.dialNumber(choice);
		}
		else 
		if (whichButton == 1) {
		   // If no Phone instance exists, the callback choice does nothing.
		   if (Phone.instance!=null)
		     Phone.instance.callback(choice,Phone.instance);
		}			
	}
}
