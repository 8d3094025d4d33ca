/*
 * Cancel button of the save-contact offer: if the checkbox is ticked, stores "savetocontacts" as
 * "0", then cancels the dialog and logs the click.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class OfferSaveContactCancelListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final CheckBox checkBox;

    /**
     * Only the checkbox and dialog are kept; the TabWidget argument is dropped.
     */
    OfferSaveContactCancelListener(final TabWidget tabWidget, final CheckBox checkBox, final AlertDialog dialog) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        if (this.checkBox.isChecked()) {
            AppHelper.getInstance().setSetting("savetocontacts", "0");
        }

        this.dialog.cancel();
        AppHelper.getInstance().log(5, "EVENT, tabs OfferSaveContact cancel onclick");
    }
}
