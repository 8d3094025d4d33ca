/*
 * Sends the recharge code typed in the dialog to AppSettings.rechargeUri as the request's second
 * argument, tagged "Phone".
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class CreditRechargeOkListener implements DialogInterface.OnClickListener {
    final Phone phone;
    private final EditText input;

    CreditRechargeOkListener(Phone phone, EditText input) {
        this.phone = phone;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone CreditRecharge ok onclick");
        String code = this.input.getText().toString().trim();
        // The text is trimmed first, so input of only spaces counts as empty and shows the
        // err_msg_17 toast instead of sending.
        if(code != null && code.length() > 0) {
            AppHelper.getInstance().sendRequest(AppSettings.rechargeUri, code, "", "", "", "Phone");
        } else {
            this.phone.showToast(this.phone.getResources().getString(R.string.err_msg_17));
        }

    }
}
