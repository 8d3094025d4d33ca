/*
 * Keeps the codec priority slots in step with the G.729 box. For paid users, checking clears the
 * optimal box, frees the "-1" slot and writes "8" into the first empty slot, while unchecking
 * blanks the first "8". For other users the box is forced back off and a not-paid message is
 * shown, with priorities left unchanged.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class G729CheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox g729Box;
    private final Settings settings;

    G729CheckListener(Settings settings, CheckBox g729Box, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.g729Box = g729Box;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 9 g729");
        if (Settings.isPaidUser()) {
            if (g729Box.isChecked()) {
                optimalBox.setChecked(false);
                // Freeing the "-1" slot first lets the next loop reuse it. For example, {"-1", "",
                // ""} becomes {"8", "", ""}.
                for (int i = 0; i < priorities.length; i++) {
                    if (priorities[i].equals("-1")) {
                        priorities[i] = "";
                        break;
                    }
                }
                // If no slot is empty, "8" is silently not added, even though the box stays
                // checked.
                for (int i = 0; i < priorities.length; i++) {
                    if (priorities[i].length() > 0) continue;
                    priorities[i] = "8";
                    break;
                }
            } else {
                // Only the first "8" is blanked and later slots are not shifted, so {"1", "8",
                // "2"} becomes {"1", "", "2"}.
                for (int i = 0; i < priorities.length; i++) {
                    if (priorities[i].equals("8")) {
                        priorities[i] = "";
                        break;
                    }
                }
            }
        } else {
            g729Box.setChecked(false);
            settings.showMessage(settings.getResources().getString(R.string.g729_notpaid));
        }
    }
}
