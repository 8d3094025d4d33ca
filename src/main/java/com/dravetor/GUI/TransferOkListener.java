/*
 * OK button of the transfer dialog. It reads the trimmed number and shows an error toast if it is
 * empty. Otherwise it transfers the call to that number and saves it.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class TransferOkListener implements DialogInterface.OnClickListener {

	final Call call;
	private final EditText editText;
	
	TransferOkListener(Call call, EditText et) {
		this.call = call;
		this.editText = et;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
    	AppHelper.getInstance().logEvent(5, "EVENT, call Transfer ok onclick");
    	String n = editText.getText().toString().trim();
		if (n==null || n.length()<=0) {
			call.showToast(call.getResources().getString(R.string.err_msg_15));
		} else {
			if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.transferCall(n);
			// The number is saved even when no service or stack is available, so the last entry is
			// still remembered as last_transfer_number.
			AppHelper.getInstance().putSetting("last_transfer_number", n);
		}
    }
}
