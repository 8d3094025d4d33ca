/*
 * When OK is pressed in the codec list dialog, this sorts the chosen codec codes and joins them
 * into the pending setting value. It stores that value in AppHelper.settings under the pending
 * setting name, then resets the pending fields that Settings keeps for the open dialog. The items
 * array is sorted in place, so anyone else holding the same array sees the new order.
 */
package com.dravetor.GUI;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

/**
 * Handles OK (ok) on codec list dialog
 */
final class CodecListOkListener implements View.OnClickListener {
    private final String[] items;
    private final AlertDialog dialog;
    private final Settings settings;

    CodecListOkListener(Settings settings, String[] items, AlertDialog dialog) {
        this.settings = settings;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int i;
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 10 ok");

        // sort
        for (i = 0; i < items.length; i++)
            for (int j = i + 1; j < items.length; j++)
                if (items[i].compareTo(items[j]) > 0) {
                    // Exchange sort, ascending by String.compareTo, so empty slots move to the
                    // front. For example, {"3", "", "1"} becomes {"", "1", "3"}. The order is
                    // lexical, not numeric.
                    String s = items[i];
                    items[i] = items[j];
                    items[j] = s;
                }

        // Empty slots are skipped and a comma goes only between values. So {"", "1", "3"} gives
        // "1,3", and all-empty items give "".
        settings.settingValue = "";
        for (i = 0; i < items.length; i++)
            if (items[i].length() > 0) {
                if (settings.settingValue.length() > 0) {
                    settings.settingValue = settings.settingValue + "," + items[i];
                } else {
                    settings.settingValue = settings.settingValue + items[i];
                }
            }

        dialog.cancel();

        // The joined value is combined with the other pending parts, passed in the order valueB,
        // valueE, valueC, valueD.
        AppHelper.settings.put(settings.settingName, Settings.buildSettingValue(settings.settingValue, settings.valueB, settings.valueE, settings.valueC, settings.valueD));
        // Resetting every pending field keeps the next dialog from reusing this setting's name or
        // parts.
        settings.settingName = "";
        settings.settingValue = "";
        settings.valueB = "";
        settings.valueC = "";
        settings.valueD = "";
        settings.valueE = "";
    }
}
