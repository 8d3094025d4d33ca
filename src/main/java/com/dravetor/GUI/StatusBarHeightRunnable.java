/*
 * Runnable that measures the status bar height in pixels and stores it as the statusbarheight
 * setting.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

final class StatusBarHeightRunnable implements Runnable {
	
	final AppHelper owner;
	
	private final Activity activity;
	
	StatusBarHeightRunnable(AppHelper owner, final Activity activity)
	{
		this.owner = owner;
		
		this.activity = activity;

	}

	public final void run() {
		int res = 0;
		try {
			Rect rect = new Rect();
			Window win = activity.getWindow();
			win.getDecorView().getWindowVisibleDisplayFrame(rect);
			int top = rect.top;
			// The top of the visible window frame is used first; when it is zero or negative, the
			// platform's status_bar_height dimension is used instead.
			if (top <= 0) {
				int resid = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resid > 0) {
					top = activity.getResources().getDimensionPixelSize(resid);
				}
			}

			// If measuring throws or top stays negative, 0 is stored, so the setting is written on
			// every run.
			if (top >= 0) res = top;
		} catch (Throwable th) {
			owner.log(2,"commongui GetStatusBarHeight inner",th);
		}
		owner.putSetting("statusbarheight", Integer.toString(res));
	}

}
