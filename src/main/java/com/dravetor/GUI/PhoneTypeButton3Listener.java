package com.dravetor.GUI;

import android.view.View;

/**
 * Selects phone type button 2 on the contact form.
 */
final class PhoneTypeButton3Listener implements View.OnClickListener 
{
    final AddEditContact contact;

    PhoneTypeButton3Listener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton2);
    }
}
