package com.dravetor.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Number rewrite filters: a dialled number starting with an original prefix gets the replacement
 * prefix instead. The pairs are kept in the setting "filters", fields 3 (originals) and 4
 * (replacements), comma separated.
 */
public class Filters extends ListActivity {
    public static Filters current = null;
    String[] filterOrigVals = null;
    String[] filterReplaceVals = null;
    final ArrayList<HashMap<String, String>> filterRows = new ArrayList<HashMap<String, String>>();

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            current = this;
            AppHelper.registerActivity(this);
            setContentView(R.layout.filters);
            AppHelper.getInstance().log(5, "EVENT, filters created");
            setTitle(getResources().getString(R.string.filters_title));
            List row = (List) AppHelper.settings.get("filters");
            if (row != null && ((String) row.get(3)).length() > 0) {
                filterOrigVals = ((String) row.get(3)).split(",");
                filterReplaceVals = ((String) row.get(4)).split(",");
            }
            findViewById(R.id.add_filter).setOnClickListener(new FiltersAddListener(this));
            refreshList(0);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "filters create", t);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        AppHelper.getInstance().log(5, "EVENT, filters destroyed");
        if (current == this) current = null;
    }

    /**
     * Stores the pairs in the setting "filters" and shows them.
     */
    public final void refreshList(int pos) {
        try {
            filterRows.clear();
            String orig = "";
            String replace = "";
            int n = filterOrigVals == null ? 0 : filterOrigVals.length;
            for (int i = 0; i < n; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("filter_origval", filterOrigVals[i]);
                map.put("filter_replaceval", filterReplaceVals[i]);
                filterRows.add(map);
                orig += (i > 0 ? "," : "") + filterOrigVals[i];
                replace += (i > 0 ? "," : "") + filterReplaceVals[i];
            }
            List row = (List) AppHelper.settings.get("filters");
            AppHelper.settings.put("filters", Settings.buildSettingValue(Integer.toString(n), row == null ? "" : (String) row.get(1), replace,
                    row == null ? "" : (String) row.get(2), orig));
            setListAdapter(new FiltersAdapter(this, filterRows, new String[]{"filter_origval", "filter_replaceval"},
                    new int[]{R.id.filter_origval, R.id.filter_replaceval}));
            if (pos > 0 && pos < filterRows.size()) getListView().setSelection(pos);
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "filters RefreshList", t);
        }
    }

    public final void addEditFilter(String mode, int pos) {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.adialog_filters, null);
            EditText t1 = (EditText) layout.findViewById(R.id.origval);
            EditText t2 = (EditText) layout.findViewById(R.id.replaceval);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            if (mode.equals("edit") && pos >= 0) {
                t1.setText(filterOrigVals[pos]);
                t2.setText(filterReplaceVals[pos]);
                builder.setTitle(getResources().getString(R.string.dialog_title_edit_filter));
            } else {
                builder.setTitle(getResources().getString(R.string.dialog_title_add_filter));
            }
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new FiltersAddEditOkListener(this, t1, t2, mode, pos));
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new FiltersAddEditCancelListener(this));
            builder.create().show();
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "filters AddEditFilter", t);
        }
    }

    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        addEditFilter("edit", position);
    }

    /**
     * The number rewritten by the first filter whose original prefix it starts with.
     */
    public static String rewrite(String number) {
        try {
            List row = (List) AppHelper.settings.get("filters");
            if (row == null || number == null || ((String) row.get(3)).length() <= 0) return number;
            String[] orig = ((String) row.get(3)).split(",");
            String[] replace = ((String) row.get(4)).split(",");
            for (int i = 0; i < orig.length && i < replace.length; i++) {
                if (orig[i].length() > 0 && number.startsWith(orig[i])) return replace[i] + number.substring(orig[i].length());
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(3, "filters Rewrite", t);
        }
        return number;
    }
}
