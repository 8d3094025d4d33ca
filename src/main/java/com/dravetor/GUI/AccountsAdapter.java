/*
 * Binds account rows from a list of maps into the accounts_row layout through SimpleAdapter, then
 * restyles each produced row through AppHelper.applyStyle with the Accounts screen as its context.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;

public final class AccountsAdapter extends SimpleAdapter {

	public AccountsAdapter(final Context context, final List data, final String[] from, final int[] to)
	{
		super(context, data, R.layout.accounts_row, from, to);
	}

	public final View getView(final int position, final View convertview, final ViewGroup parent)
	{
		View tmpItem = null;
		try {
			tmpItem = super.getView(position, convertview, parent);

			if (tmpItem != null) {
				final LinearLayout rowLayout = (LinearLayout) tmpItem.findViewById(R.id.accounts_row_layout);
				// Style level 3 is passed as is; any failure while binding or styling is logged
				// and the row is returned as null.
				AppHelper.getInstance().applyStyle(Accounts.instance, rowLayout, 3);
			}
		}
		catch(Throwable e){AppHelper.getInstance().log(2, "accounts SpecialAdapter getView", e); tmpItem = null;}

		return tmpItem;
	}
}
