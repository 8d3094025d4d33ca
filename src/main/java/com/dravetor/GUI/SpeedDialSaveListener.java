/*
 * Saves the name and number typed for one speed-dial slot into AppHelper.speedDials, persists that
 * slot and refreshes its row in SpeedDial.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.List;

final class SpeedDialSaveListener implements DialogInterface.OnClickListener {
    final SpeedDial speedDial;
    private final EditText nameEdit;
    private final EditText numberEdit;
    private final int position;
    
    SpeedDialSaveListener(final SpeedDial speedDial, final EditText nameEdit, final EditText numberEdit, final int position) {
        this.speedDial = speedDial;
        this.nameEdit = nameEdit;
        this.numberEdit = numberEdit;
        this.position = position;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        String name = this.nameEdit.getText().toString().trim();
        String number = this.numberEdit.getText().toString().trim();
        if (name == null || name.length() <= 0) {
            name = "";
        }
        if (number == null || number.length() <= 0) {
            number = "";
        }
        // A slot is written only when both fields are filled or both are empty, so clearing both
        // empties the slot, while a name without a number, or the reverse, is discarded without
        // notice.
        if ((name.length() > 0 && number.length() > 0) || (name.length() <= 0 && number.length() <= 0)) {
            ((List) AppHelper.speedDials.get(this.position)).set(2, name);
            ((List) AppHelper.speedDials.get(this.position)).set(1, number);
            AppHelper.getInstance().saveSpeedDial(this.position);
            this.speedDial.refreshList(this.position);
        }
    }
}
