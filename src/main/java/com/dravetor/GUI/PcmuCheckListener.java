/*
 * Keeps the codec priority slots in step with the PCMU box, with no payment check. Checking clears
 * the optimal box, frees the "-1" marker and writes "1" into the first empty slot. Unchecking
 * blanks the first "1" it finds.
 */
package com.dravetor.GUI;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

final class PcmuCheckListener implements View.OnClickListener {
    private final String[] priorities;
    private final CheckBox optimalBox;
    private final CheckBox pcmuBox;
    private final Settings settings;

    PcmuCheckListener(Settings settings, CheckBox pcmuBox, CheckBox optimalBox, String[] priorities) {
        this.settings = settings;
        this.pcmuBox = pcmuBox;
        this.optimalBox = optimalBox;
        this.priorities = priorities;
    }

    @Override
    public void onClick(View v) {
        AppHelper.getInstance().log(Log.WARN, "EVENT, settings onListItemClick 3 pcmu");
        if (pcmuBox.isChecked()) {
            // clear optimal selection if any and remove "-1" from priorities
            optimalBox.setChecked(false);
            for (int i = 0; i < priorities.length; i++) {
                // Only the first "-1" is blanked, and the next loop can then use that slot. For
                // example, {"-1", "", ""} becomes {"1", "", ""}.
                if (priorities[i].equals("-1")) {
                    priorities[i] = "";
                    break;
                }
            }
            // set value in next empty slot
            for (int i = 0; i < priorities.length; i++) {
                if (priorities[i].length() > 0) continue;
                // With every slot filled, "1" is not added, even though the box stays checked.
                priorities[i] = "1";
                break;
            }
        } else {
            // find "1" in priorities and remove it
            for (int i = 0; i < priorities.length; i++) {
                // Later slots keep their positions, leaving a gap. For example, {"2", "1", "3"}
                // becomes {"2", "", "3"}.
                if (priorities[i].equals("1")) {
                    priorities[i] = "";
                    break;
                }
            }
        }
    }
}
