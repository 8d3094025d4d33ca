/*
 * Forwards every click to the held AddEditContact, passing its phoneTypeButton6 to chooseType so
 * the contact screen handles the choice.
 */
package com.dravetor.GUI;

import android.view.View;

final class PhoneType6ClickListener implements View.OnClickListener 
{
    final AddEditContact contact;

    PhoneType6ClickListener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton6);
    }
}
