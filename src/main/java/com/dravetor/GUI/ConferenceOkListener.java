/*
 * OK button of the conference dialog. It reads the trimmed number and shows an error toast if it
 * is empty. Otherwise it starts a conference with that number and saves it.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class ConferenceOkListener implements DialogInterface.OnClickListener {

	final Call call;
	private final EditText editText;
	
	ConferenceOkListener(Call call, EditText et) {
		this.call = call;
		this.editText = et;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
    	AppHelper.getInstance().logEvent(5, "EVENT, call Conference ok onclick");
    	String n = editText.getText().toString().trim();
		if (n==null || n.length()<=0) {
			call.showToast(call.getResources().getString(R.string.err_msg_15));
		} else {
			if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.conferenceCall(n);
			// The number is saved even when no service or stack is available, so the last entry is
			// still remembered as last_conference_number.
			AppHelper.getInstance().putSetting("last_conference_number", n);
		}
    }
}
