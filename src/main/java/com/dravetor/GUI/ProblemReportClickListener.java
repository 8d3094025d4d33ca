/*
 * Send handler for a problem report. It stores a valid-looking email from a visible field as a
 * setting, then sends the message, prefixed with "Problem report: ", through PhoneService.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class ProblemReportClickListener implements DialogInterface.OnClickListener {
	
	final AppHelper owner;
	
	private final EditText emailField;
	private final EditText messageField;
	private final Activity activity;
	
	ProblemReportClickListener(AppHelper owner, final EditText emailField, final EditText messageField, final Activity activity)
	{
		this.owner = owner;
		
		this.emailField = emailField;
		this.messageField = messageField;
		this.activity = activity;

	}

	public final void onClick(DialogInterface dialog, int which) { 
		  
		   String email = emailField.getText().toString().trim();
		   if (emailField.getVisibility()==View.VISIBLE && email!=null && email.length()>0 && email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) 
		   {
			   AppHelper.getInstance().putSetting("email", email);
		   }
		  
		   // Unlike the crash report handler, an empty message is still sent, as just the prefix,
		   // and no crash log is attached.
		   String message = "Problem report: "+messageField.getText().toString().trim();
		   
		   if (message!=null) {
			   // Nothing is sent when PhoneService has no instance.
			   if (PhoneService.instance!=null) PhoneService.instance.SendLog(activity, message);
		   } else {
			   if (PhoneService.instance!=null) PhoneService.instance.SendLog(activity, "");
		   }
	}

}
