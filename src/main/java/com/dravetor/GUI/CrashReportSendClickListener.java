/*
 * Send handler for a report dialog. It saves a valid-looking email from a visible field as a
 * setting, then sends the typed message through PhoneService, with the stored crash log appended
 * when one exists. An empty message sends nothing and shows an error toast instead.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class CrashReportSendClickListener implements DialogInterface.OnClickListener {
	
	final AppHelper owner;
	
	private final EditText emailField;
	private final EditText messageField;
	private final Activity activity;
	
	CrashReportSendClickListener(AppHelper owner, final EditText emailField, final EditText messageField, final Activity activity)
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
		  		  
		   String message = messageField.getText().toString().trim();
		   if (message!=null && message.length()>0 ) 
		   {
			   String crashlog = ""; if (AppHelper.fileExists("wpcrashlog.dat")) crashlog = AppHelper.readFile("wpcrashlog.dat");
			   // A crash log of two characters or fewer counts as empty and is not attached.
			   if (crashlog!=null && crashlog.length()>2) message += "\r\n\r\nwpcrashlog:\r\n"+crashlog+"\r\n\r\n";
			   
			   if (message!=null) {
				   if (PhoneService.instance!=null) PhoneService.instance.SendLog(activity, message);
			   } else {
				   if (PhoneService.instance!=null) PhoneService.instance.SendLog(activity, "");
			   }
		   } else {
			   Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.err_msg_26), Toast.LENGTH_LONG); toast.show();
		   }
	}

}
