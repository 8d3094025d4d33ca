/*
 * Holds an InternalBrowser together with a Context and does nothing beyond storing them.
 */
package com.dravetor.GUI;

import android.content.Context;

final class InternalBrowserState {
	final InternalBrowser browser;
	private Context context;

	InternalBrowserState(final InternalBrowser browser, final Context context) {
		this.browser = browser;
		this.context = context;
	}
}
