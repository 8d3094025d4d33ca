/*
 * A character picker built with a null text buffer. Its overridden onClick sends the tapped
 * button's label to phone.putNumber instead.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.text.method.CharacterPickerDialog;
import android.view.View;
import android.widget.Button;

final class VoicemailPickerDialog extends CharacterPickerDialog {
    final Phone phone;

    VoicemailPickerDialog(Phone phone, Context context, View view, String options) {
        super(context, view, null, options, false);
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.getInstance().log(5, "EVENT, phone StartDialpadPage voicemail onclick");
        String label = ((Button)view).getText().toString();
        // Only labels of one or two characters are passed on, and the dialog is dismissed after
        // every tap either way.
        if(label != null && label.length() > 0 && label.length() <= 2) {
            this.phone.putNumber(label);
        }

        this.dismiss();
    }
}
