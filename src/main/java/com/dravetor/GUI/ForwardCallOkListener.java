/*
 * OK button of the forward dialog. It trims the entered number and shows an error toast if it is
 * empty. Otherwise it forwards to that number through the wrapper's inner stack and stores it as
 * last_forward_number.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipStackWrapper;

final class ForwardCallOkListener implements DialogInterface.OnClickListener {

	final Call call;
	private final EditText editText;
	
	ForwardCallOkListener(Call call, EditText et) {
		this.call = call;
		this.editText = et;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int whichButton) 
    {
    	AppHelper.getInstance().logEvent(5, "EVENT, call ForwardCall ok onclick");
    	String n = editText.getText().toString().trim();
		if (n==null || n.length()<=0) {
			call.showToast(call.getResources().getString(R.string.err_msg_15));
		} else {
			// The service, the wrapper and the inner stack are each checked for null. If any one
			// is missing, the forward is skipped silently, but the number below is still saved.
			if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) {
				SipStackWrapper stack = PhoneService.instance.sipStack;
				// Line -1 is passed as is to the stack.
				if (stack.stack!=null) stack.stack.forward(-1, n);
			}
			AppHelper.getInstance().putSetting("last_forward_number", n);
		}
    }
}
