/*
 * While AddEditContact is in "edit" mode, sets the watched view's text to "update" on each text
 * change unless that text is already "insert".
 */
package com.dravetor.GUI;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class AddEditFieldWatcher implements TextWatcher {
    final AddEditContact addEditContact;
    private final TextView view;
    
    AddEditFieldWatcher(final AddEditContact addEditContact, final TextView view) {
        this.addEditContact = addEditContact;
        this.view = view;
    }

    /**
     * Only onTextChanged does any work; the before and after callbacks are empty.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        final String text = this.view.getText().toString();
        // action must not be null, because equals is called on it.
        if (addEditContact.action.equals("edit") && (text == null || !text.equals("insert"))) {
            this.view.setText("update");
        }
    }
}
