/*
 * Empties SIP URI field 4, hides its row and sets its flag label to "delete";
 * AddEditAddSipUriListener can later show the row again flagged "insert".
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveSipUri4Listener implements View.OnClickListener {
    final AddEditContact addEditContact;

    RemoveSipUri4Listener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.sipuriField4.setText("");
        addEditContact.sipuriLayout4.setVisibility(View.GONE);
        addEditContact.sipuriFlagLabel4.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 14 onclick");
    }
}
