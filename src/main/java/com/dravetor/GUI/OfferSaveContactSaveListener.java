/*
 * Save button of the save-contact offer: stores "savetocontacts" as "0" if the checkbox is ticked,
 * then opens contact editing for the number captured at construction.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class OfferSaveContactSaveListener implements View.OnClickListener {
    final TabWidget tabWidget;
    private final String number;
    private final AlertDialog dialog;
    private final CheckBox checkBox;

    OfferSaveContactSaveListener(final TabWidget tabWidget, final CheckBox checkBox,
            final String number, final AlertDialog dialog) {
        this.tabWidget = tabWidget;
        this.number = number;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        if (this.checkBox.isChecked()) {
            AppHelper.getInstance().setSetting("savetocontacts", "0");
        }

        // Editing starts before the dialog is cancelled; unlike the dismiss task, this leaves
        // PhoneService.contactOfferDone and numberToSave unchanged.
        this.tabWidget.startAddEditContact(this.number);
        this.dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, tabs OfferSaveContact save onclick");
    }
}
