package com.dravetor.GUI;

import android.view.View;

/**
 * Selects phone type button 4 on the contact form.
 */
final class ContactFieldClickListenerG implements View.OnClickListener 
{
    final AddEditContact contact;

    ContactFieldClickListenerG(AddEditContact c) 
    {
        this.contact=c;
    }

    @Override
    public final void onClick(View v) 
    {
		contact.chooseType(contact.phoneTypeButton4);
    }
}
