/*
 * Dialog button handler that cancels the dialog it belongs to and leaves the contact untouched.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ContactDetailsCancelListener implements DialogInterface.OnClickListener {

    final ContactDetails details;

    ContactDetailsCancelListener(final ContactDetails details) {
        this.details = details;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }

}
