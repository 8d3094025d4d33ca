/*
 * Saves a spinner choice for the pending setting and closes the dialog. Settings.selectionSeen
 * lets it ignore the callback a Spinner makes for its initial selection, so opening the dialog
 * does not save anything. For "usetunneling", choice "2" from a non-paid user opens the payment
 * dialog instead of saving.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles spinner selection: updates settingValues.
 */
final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    private final String[] choices;
    private final AlertDialog dialog;
    private final Settings settings;

    SpinnerSelectListener(Settings settings, String[] choices, AlertDialog dialog) {
        this.settings = settings;
        this.choices = choices;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {

        // the first callback (initial selection) is ignored
        if (settings.selectionSeen) {
            // Pick up the selected value
            if ((settings.settingName.equals("usetunneling")) && !Settings.isPaidUser() && choices[position].equals("2")) {
                // The dialog closes without storing, and the pending fields are left as they were.
                settings.showPaymentDialog();
                dialog.dismiss();
            } else {
                settings.settingValue = choices[position];

                // Update settingValues
                AppHelper.settings.put(settings.settingName,
                        Settings.buildSettingValue(settings.settingValue,
                                settings.valueB,
                                settings.valueE,
                                settings.valueC,
                                settings.valueD));

                // Clear cached state
                settings.settingName = "";
                settings.settingValue = "";
                settings.valueB = "";
                settings.valueC = "";
                settings.valueD = "";
                settings.valueE = "";
                // The dialog closes only after the value is saved and the pending fields are
                // reset.
                dialog.dismiss();
            }
        }
        // This is set on every callback, so selectionSeen must be false before each new dialog for
        // its first callback to be skipped.
        settings.selectionSeen = true;
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
