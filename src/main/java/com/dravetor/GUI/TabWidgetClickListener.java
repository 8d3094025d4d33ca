/*
 * View click handler that opens the presence selector on the live TabWidget and does nothing when
 * none exists.
 */
package com.dravetor.GUI;

import android.view.View;

final class TabWidgetClickListener implements View.OnClickListener {
	
	final AppHelper owner;
	
	TabWidgetClickListener(AppHelper owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v) {
		if (TabWidget.instance!=null) TabWidget.instance.showPresenceSelector();
	}

}
