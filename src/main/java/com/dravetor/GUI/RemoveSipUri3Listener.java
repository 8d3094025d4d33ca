/*
 * Clears the SIP URI field in slot 3, hides that row and sets its flag label to "delete";
 * AddEditAddSipUriListener can later show the row again flagged "insert".
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveSipUri3Listener implements View.OnClickListener {
    final AddEditContact addEditContact;
    
    RemoveSipUri3Listener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(View view) {
        addEditContact.sipuriField3.setText("");
        addEditContact.sipuriLayout3.setVisibility(View.GONE);
        addEditContact.sipuriFlagLabel3.setText("delete");
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate remove 13 onclick");
    }
}
