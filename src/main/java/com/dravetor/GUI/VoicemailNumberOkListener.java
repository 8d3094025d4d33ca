/*
 * Saves the trimmed number from the voicemail dialog as the "voicemail" setting.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class VoicemailNumberOkListener implements DialogInterface.OnClickListener {
    final Phone phone;
    private final EditText input;

    VoicemailNumberOkListener(Phone phone, EditText input) {
        this.phone = phone;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.getInstance().log(5, "EVENT, phone SetVoceMailNumber ok onclick");
        String number = this.input.getText().toString().trim();
        // Empty or whitespace-only input is not saved. The err_msg_21 toast is shown instead, and
        // the stored setting is left unchanged.
        if(number != null && number.length() > 0) {
            AppHelper.getInstance().saveSetting("voicemail", number);
        } else {
            this.phone.showToast(this.phone.getResources().getString(R.string.err_msg_21));
        }

    }
}
