/*
 * Shows the first hidden SIP URI row of AddEditContact and sets that row's flag label to "insert",
 * checking rows 0 to 4 in order.
 */
package com.dravetor.GUI;

import android.view.View;

final class AddEditAddSipUriListener implements View.OnClickListener {
    final AddEditContact addEditContact;

    AddEditAddSipUriListener(final AddEditContact addEditContact) {
        this.addEditContact = addEditContact;
    }

    @Override
    public final void onClick(final View view) {
        AppHelper.getInstance().log(5, "EVENT, addeditcontact onCreate addsipuri onclick");
        // Each click reveals at most one row; once all five rows are visible, the click changes
        // nothing.
        if (addEditContact.sipuriLayout0.getVisibility() == View.GONE) {
            addEditContact.sipuriLayout0.setVisibility(View.VISIBLE);
            // A row hidden by a RemoveSipUri listener carries a "delete" flag, so showing it again
            // here replaces that flag with "insert".
            addEditContact.sipuriFlagLabel0.setText("insert");
        } else if (addEditContact.sipuriLayout1.getVisibility() == View.GONE) {
            addEditContact.sipuriLayout1.setVisibility(View.VISIBLE);
            addEditContact.sipuriFlagLabel1.setText("insert");
        } else if (addEditContact.sipuriLayout2.getVisibility() == View.GONE) {
            addEditContact.sipuriLayout2.setVisibility(View.VISIBLE);
            addEditContact.sipuriFlagLabel2.setText("insert");
        } else if (addEditContact.sipuriLayout3.getVisibility() == View.GONE) {
            addEditContact.sipuriLayout3.setVisibility(View.VISIBLE);
            addEditContact.sipuriFlagLabel3.setText("insert");
        } else if (addEditContact.sipuriLayout4.getVisibility() == View.GONE) {
            addEditContact.sipuriLayout4.setVisibility(View.VISIBLE);
            addEditContact.sipuriFlagLabel4.setText("insert");
        }

    }
}
