package com.dravetor.GUI;

import android.view.View;

/**
 * Shows the first hidden SIP URI row and flags it "insert". 8 is GONE and 0 is VISIBLE.
 */
final class AddEditAddSipUriListener implements View.OnClickListener {
    final AddEditContact addEditContact;

    AddEditAddSipUriListener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(final View view) {
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate addsipuri onclick");
        if (addEditContact.sipuriLayout0.getVisibility() == 8) {
            addEditContact.sipuriLayout0.setVisibility(0);
            addEditContact.sipuriFlagLabel0.setText("insert");
        } else if (addEditContact.sipuriLayout1.getVisibility() == 8) {
            addEditContact.sipuriLayout1.setVisibility(0);
            addEditContact.sipuriFlagLabel1.setText("insert");
        } else if (addEditContact.sipuriLayout2.getVisibility() == 8) {
            addEditContact.sipuriLayout2.setVisibility(0);
            addEditContact.sipuriFlagLabel2.setText("insert");
        } else if (addEditContact.sipuriLayout3.getVisibility() == 8) {
            addEditContact.sipuriLayout3.setVisibility(0);
            addEditContact.sipuriFlagLabel3.setText("insert");
        } else if (addEditContact.sipuriLayout4.getVisibility() == 8) {
            addEditContact.sipuriLayout4.setVisibility(0);
            addEditContact.sipuriFlagLabel4.setText("insert");
        }

    }
}
