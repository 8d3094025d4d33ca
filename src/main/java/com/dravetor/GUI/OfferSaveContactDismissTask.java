/*
 * Closes the save-contact offer like the cancel button does, storing the opt-out if ticked, and
 * also resets PhoneService's offer state: contactOfferDone becomes true and numberToSave becomes
 * empty.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.widget.CheckBox;

final class OfferSaveContactDismissTask implements Runnable {
    private final CheckBox checkBox;
    private final AlertDialog alertDialog;

    OfferSaveContactDismissTask(final TabWidget tabWidget, final CheckBox checkBox, final AlertDialog alertDialog) {
        this.checkBox = checkBox;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void run() {
        if (checkBox.isChecked()) {
            AppHelper.getInstance().setSetting("savetocontacts", "0");
        }

        alertDialog.cancel();
        PhoneService.contactOfferDone = true;
        PhoneService.numberToSave = "";
    }
}
