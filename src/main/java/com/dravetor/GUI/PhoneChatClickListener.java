package com.dravetor.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipSettings;

/** onClick listener for the chat button on the phone page. */
final class PhoneChatClickListener implements View.OnClickListener {
	final Phone pg;

	PhoneChatClickListener(Phone pg) { this.pg = pg; }

	@Override
	public void onClick(View v) {
		// For brand id 50 the chat button opens credit recharge instead, and no chat event is
		// logged.
		if (SipSettings.brandId == 50) {
			pg.creditRecharge();
		} else {
			AppHelper.getInstance().log(5, "EVENT, phone StartDialpadPage chat onclick");
			pg.onChatClick();
		}
	}
}
