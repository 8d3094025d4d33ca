package com.dravetor.GUI;

import android.view.View;

/**
 * Clears the eighth phone field, hides its row (View.GONE), and labels it "delete".
 */
final class ClearField8Listener implements View.OnClickListener {
    final AddEditContact addEditContact;

    ClearField8Listener(AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        this.addEditContact.phoneField8.setText("");
        this.addEditContact.phoneLayout8.setVisibility(View.GONE);
        this.addEditContact.phoneFlagLabel8.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 8 onclick");
    }
}
