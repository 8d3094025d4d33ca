/*
 * Sorts recents rows, where each row is a list whose index 4 holds a count as text, by descending
 * count.
 */
package com.dravetor.GUI;

import java.util.Comparator;
import java.util.List;

final class RecentsComparator implements Comparator {
    final Phone phone;

    RecentsComparator(Phone phone) {
        this.phone = phone;
    }

    // Orders recent entries by the numeric value in column 4, highest first
    private static int compareRecentCounts(List first, List second) {
        int firstValue = 0;

        int secondValue;
        try {
            firstValue = Integer.parseInt((String)first.get(4));
            secondValue = Integer.parseInt((String)second.get(4));
        } catch (Throwable e) {
            AppHelper.getInstance().log(2, "phone SortRecents string to int conversion", e);
            secondValue = 0;
        }

        return secondValue - firstValue;
    }

    @Override
    public final int compare(Object left, Object right) {
        return compareRecentCounts((List)left, (List)right);
    }
}
