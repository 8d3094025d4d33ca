/*
 * Logs the save click at level 5, then hands the work to AddEditContact.saveContact; the listener
 * holds only the activity reference.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddEditSaveListener implements View.OnClickListener {
    final AddEditContact addEditContact;

    AddEditSaveListener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate save onclick");
        addEditContact.saveContact();
    }
}
