/*
 * Keeps the codec priority slots in step with the GSM box, with no payment check. Checking clears
 * the optimal box, blanks the first "-1" and writes "3" into the first empty slot. Unchecking
 * blanks the first "3".
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class GsmCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox gsmBox;
    private final Settings settings;

    GsmCheckListener(Settings settings, CheckBox gsmBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.gsmBox = gsmBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 5 gsm");
        if (gsmBox.isChecked()) {
            optimalBox.setChecked(false);
            // Freeing the "-1" slot first makes it available below. For example, {"1", "-1", ""}
            // becomes {"1", "3", ""}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // With no empty slot, "3" is not added, even though the box stays checked.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                priorities[i] = "3";
                break;
            }
        } else {
            // Later slots are not shifted, so a gap remains. For example, {"1", "3", "2"} becomes
            // {"1", "", "2"}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("3")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
