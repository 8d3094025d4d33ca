/*
 * Passes every click to AddEditContact.chooseType with phoneTypeButton0, whichever view fired the
 * click.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddEditContactButtonListener implements View.OnClickListener {
    final AddEditContact addEditContact;

    AddEditContactButtonListener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.chooseType(addEditContact.phoneTypeButton0);
    }
}
