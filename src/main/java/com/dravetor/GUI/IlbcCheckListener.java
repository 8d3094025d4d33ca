/*
 * Keeps the codec priority slots in step with the iLBC box, with no payment check. Checking clears
 * the optimal box, blanks the first "-1" and writes "4" into the first empty slot. Unchecking
 * blanks the first "4".
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class IlbcCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox ilbcBox;
    private final Settings settings;

    IlbcCheckListener(Settings settings, CheckBox ilbcBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.ilbcBox = ilbcBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 6 ilbc");
        if (ilbcBox.isChecked()) {
            optimalBox.setChecked(false);
            // Freeing the "-1" slot first lets "4" take it. For example, {"-1", ""} becomes {"4",
            // ""}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // With no empty slot, "4" is not added, even though the box stays checked.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                priorities[i] = "4";
                break;
            }
        } else {
            // Only the first "4" is blanked and later slots keep their places, so {"4", "1"}
            // becomes {"", "1"}.
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].equals("4")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
