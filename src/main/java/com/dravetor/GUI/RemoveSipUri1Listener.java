/*
 * Empties SIP URI field 1, hides its row and sets its flag label to "delete";
 * AddEditAddSipUriListener can later show the row again flagged "insert".
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveSipUri1Listener implements View.OnClickListener {
    final AddEditContact addEditContact;

    RemoveSipUri1Listener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.sipuriField1.setText("");
        addEditContact.sipuriLayout1.setVisibility(View.GONE);
        addEditContact.sipuriFlagLabel1.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 11 onclick");
    }
}
