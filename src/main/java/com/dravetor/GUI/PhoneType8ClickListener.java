/*
 * Forwards every click to the held AddEditContact, passing its phoneTypeButton8 to chooseType so
 * the contact screen handles the choice.
 */
package com.dravetor.GUI;

import android.view.View;

final class PhoneType8ClickListener implements View.OnClickListener 
{
    final AddEditContact contact;

    PhoneType8ClickListener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton8);
    }
}
