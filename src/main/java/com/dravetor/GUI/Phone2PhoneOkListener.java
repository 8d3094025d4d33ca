/*
 * Sends a phone-to-phone request to AppSettings.p2pUri with both trimmed numbers from the dialog,
 * tagged "Phone". It first checks that each number is at least two characters long.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class Phone2PhoneOkListener implements DialogInterface.OnClickListener {
    final Phone phone;
    private final EditText firstInput;
    private final EditText secondInput;

    Phone2PhoneOkListener(Phone phone, EditText firstInput, EditText secondInput) {
        this.phone = phone;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone Phone2Phone ok onclick");
        String firstNumber = this.firstInput.getText().toString().trim();
        String secondNumber = this.secondInput.getText().toString().trim();
        // The first number is checked before the second, so "5" and "123" show only err_msg_18,
        // while "55" and "1" show err_msg_19. Nothing is sent in either case.
        if(firstNumber != null && firstNumber.length() >= 2) {
            if(secondNumber != null && secondNumber.length() >= 2) {
                AppHelper.getInstance().sendRequest(AppSettings.p2pUri, "", firstNumber, secondNumber, "", "Phone");
            } else {
                this.phone.showToast(this.phone.getResources().getString(R.string.err_msg_19));
            }
        } else {
            this.phone.showToast(this.phone.getResources().getString(R.string.err_msg_18));
        }

    }
}
