package com.dravetor.GUI;

import android.view.View;

/**
 * Selects phone type button 3 on the contact form.
 */
final class PhoneTypeButton4Listener implements View.OnClickListener 
{
    final AddEditContact contact;

    PhoneTypeButton4Listener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton3);
    }
}
