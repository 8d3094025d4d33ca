/*
 * Acts on a two-item choice dialog for one number. Item 0 starts a call activity with the stored
 * flag, and item 1 requests a callback using the static Phone.instance. Any other index does
 * nothing.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final Phone phone;
    private final String number;
    private final boolean flag;

    ChoiceDialogListener(Phone phone, String number, boolean flag) {
        this.phone = phone;
        this.number = number;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(which == 0) {
            this.phone.startCallActivity(this.number, this.flag);
        } else if(which == 1) {
            this.phone.callback(this.number, Phone.instance);
        }

    }
}
