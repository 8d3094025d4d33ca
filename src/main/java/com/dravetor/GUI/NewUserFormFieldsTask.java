/*
 * Runnable that sends the get_new_user_form_fields API request to SipSettings.newUserFormFieldsUri
 * and then dismisses the NewUserReg loading dialog if one is showing.
 */
package com.dravetor.GUI;

import com.lanmelio.mizudroid.sipstack.SipSettings;

final class NewUserFormFieldsTask implements Runnable {  
	final NewUserReg newUserReg;
	
	NewUserFormFieldsTask(final NewUserReg vNewUserReg) {
		newUserReg = vNewUserReg;
	}

	public final void run() {    	        	        		
		AppHelper.getInstance().apiRequest(SipSettings.newUserFormFieldsUri,"","","","","get_new_user_form_fields");	
			
		// The field is set to null after the dismiss, so a later run does not dismiss the same
		// dialog again.
		if (newUserReg.loadingDialog!=null)
			{newUserReg.loadingDialog.dismiss(); newUserReg.loadingDialog=null;} 			
	}		
}
