package com.dravetor.GUI;

import android.view.View;

/**
 * Clears the seventh phone field, hides its row (View.GONE), and labels it "delete".
 */
final class ClearField7Listener implements View.OnClickListener {
    final AddEditContact addEditContact;

    ClearField7Listener(AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        this.addEditContact.phoneField7.setText("");
        this.addEditContact.phoneLayout7.setVisibility(View.GONE);
        this.addEditContact.phoneFlagLabel7.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 7 onclick");
    }
}
