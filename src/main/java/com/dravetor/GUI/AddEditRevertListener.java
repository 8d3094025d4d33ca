/*
 * Finishes the AddEditContact activity without calling saveContact, then logs the revert click at
 * level 5.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddEditRevertListener implements View.OnClickListener {
    final AddEditContact addEditContact;
    
    AddEditRevertListener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.finish();
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate revert onclick");
    }
}
