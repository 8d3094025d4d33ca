/*
 * Keeps the codec priority slots in step with the PCMA box, with no payment check. Checking clears
 * the optimal box, frees the optimal "-1" marker and writes "2" into the first empty slot.
 * Unchecking blanks the first "2" it finds.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class PcmaCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox pcmaBox;
    private final Settings settings;

    PcmaCheckListener(Settings settings, CheckBox pcmaBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.pcmaBox = pcmaBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 4 pcma");
        if (pcmaBox.isChecked()) {
            optimalBox.setChecked(false);
            // remove "-1" if exists
            for (int i = 0; i < priorities.length; i++) {
                // Only the first "-1" is freed, and it becomes available to the loop below. For
                // example, {"-1", ""} becomes {"2", ""}.
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // set value in next empty slot
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                // When all slots are filled, "2" is not added, even though the box stays checked.
                priorities[i] = "2";
                break;
            }
        } else {
            // remove if present
            for (int i = 0; i < priorities.length; i++) {
                // Later slots are not shifted, so {"2", "1"} becomes {"", "1"}.
                if (priorities[i].equals("2")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
