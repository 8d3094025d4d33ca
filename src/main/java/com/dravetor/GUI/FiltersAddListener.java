/*
 * Add button of the filters screen: opens the add/edit dialog in add mode with pos -1, which the
 * OK handler routes to appending.
 */
package com.dravetor.GUI;

import android.view.View;

final class FiltersAddListener implements View.OnClickListener {
	final Filters filters;

	FiltersAddListener(final Filters filters) {
		this.filters = filters;
	}

	public final void onClick(View view) {
		AppHelper.getInstance().log(5,"EVENT, filters onCreate addfilter onclick");
		filters.addEditFilter("add", -1);              			
	}
}
