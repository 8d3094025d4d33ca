package com.dravetor.GUI;

import android.view.View;

/**
 * Selects phone type button 1 on the contact form.
 */
final class PhoneTypeButton2Listener implements View.OnClickListener 
{
    final AddEditContact contact;

    PhoneTypeButton2Listener(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton1);
    }
}
