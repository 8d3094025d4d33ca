package com.dravetor.GUI;

import android.view.View;

/**
 * Hides the second extra SIP URI row and marks it "delete" so the save step removes it.
 */
final class AddEditRemoveListener12 implements View.OnClickListener {
    final AddEditContact addEditContact;

    AddEditRemoveListener12(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.sipuriField2.setText("");
        addEditContact.sipuriLayout2.setVisibility(8);
        addEditContact.sipuriFlagLabel2.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 12 onclick");
    }
}
