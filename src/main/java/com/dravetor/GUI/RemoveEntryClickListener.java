/*
 * On click, empties phoneField0 of the held AddEditContact, hides phoneLayout0 and sets
 * phoneFlagLabel0 to "delete", then logs the event at level 5.
 */
package com.dravetor.GUI;

import android.view.View;

final class RemoveEntryClickListener implements View.OnClickListener 
{
    final AddEditContact contact;

    RemoveEntryClickListener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
    	contact.phoneField0.setText("");
		contact.phoneLayout0.setVisibility(View.GONE);
		contact.phoneFlagLabel0.setText("delete");
		
        AppHelper.getInstance().logMessage(5, "EVENT, addeditcontact onCreate remove 0 onclick");
    }
}
