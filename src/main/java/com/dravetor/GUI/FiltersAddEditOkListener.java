/*
 * OK button of the add/edit filter dialog. It reads the trimmed original and replacement text and
 * rejects either one when empty with a toast. It then overwrites the pair at pos for an edit or
 * appends a new pair, and finally calls filters.refreshList(pos). Filters keeps the pairs in two
 * parallel arrays that must stay the same length.
 */
package com.dravetor.GUI;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

final class FiltersAddEditOkListener implements DialogInterface.OnClickListener {
	final Filters filters;

	private final EditText t1;
	private final EditText t2; 
	private final String mode;
	private final int pos;

	FiltersAddEditOkListener(final Filters filters, final EditText t1, final EditText t2, final String mode, final int pos) {
		this.filters = filters;
		this.t1 = t1;
		this.t2 = t2;
		this.mode = mode;
		this.pos = pos;
	}

	public final void onClick(DialogInterface dialog, int which) 
	{
		AppHelper.getInstance().log(5,"EVENT, filters AddEditFilter ok onclick");        				
		String orig = t1.getText().toString().trim();
		String replace = t2.getText().toString().trim();

		if(orig == null || replace == null) return;

		if(orig.length() <= 0)
		{
			Toast.makeText(Filters.current, filters.getResources().getString(R.string.filter_toast), Toast.LENGTH_LONG).show();
			return;
		}
		else if(replace.length() <= 0)
		{
			Toast.makeText(Filters.current, filters.getResources().getString(R.string.filter_toast2), Toast.LENGTH_LONG).show();
			return;
		}

		// Edit needs pos >= 0; any other mode, or an edit with a negative pos, falls through to
		// add.
		if(mode.equals("edit") && pos>=0)
		{
			filters.filterOrigVals[pos] = orig;
			filters.filterReplaceVals[pos] = replace;
		}
		else {//add				
			// Arrays grow by copying into new ones one slot longer, e.g. length 2 becomes 3 with
			// the new pair at index 2.
			if(filters.filterOrigVals != null && filters.filterOrigVals.length>0)
			{
				String[] origValsCopy = filters.filterOrigVals;
				String[] replaceValsCopy = filters.filterReplaceVals;						
				filters.filterOrigVals = new String[origValsCopy.length+1];
				filters.filterReplaceVals = new String[replaceValsCopy.length+1];
				int i = 0;
				
				while(i<origValsCopy.length)
				{
					filters.filterOrigVals[i] = origValsCopy[i];
					filters.filterReplaceVals[i] = replaceValsCopy[i];
					i++;
				}        									
			}
			else 
			{
				filters.filterOrigVals = new String[1];
				filters.filterReplaceVals = new String[1];        									
			}
			
			filters.filterOrigVals[filters.filterOrigVals.length-1] = orig;
			filters.filterReplaceVals[filters.filterReplaceVals.length-1] = replace;
		}
		
		filters.refreshList(pos);
	}
}
