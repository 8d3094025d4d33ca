/*
 * Dialog button handler that asks the owning ContactDetails screen to delete its contact; the
 * button index is ignored.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;

final class ContactDetailsOkListener implements DialogInterface.OnClickListener {

    final ContactDetails details;

    ContactDetailsOkListener(final ContactDetails details) {
        this.details = details;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        details.deleteContact();
    }

}
