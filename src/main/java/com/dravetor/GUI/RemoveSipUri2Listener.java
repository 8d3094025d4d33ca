/*
 * Empties SIP URI field 2, hides its row and sets its flag label to "delete";
 * AddEditAddSipUriListener can later show the row again flagged "insert".
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveSipUri2Listener implements View.OnClickListener {
    final AddEditContact addEditContact;

    RemoveSipUri2Listener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.sipuriField2.setText("");
        addEditContact.sipuriLayout2.setVisibility(View.GONE);
        addEditContact.sipuriFlagLabel2.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 12 onclick");
    }
}
