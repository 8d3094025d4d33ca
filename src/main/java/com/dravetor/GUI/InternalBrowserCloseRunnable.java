/*
 * Runnable that finishes the given InternalBrowser activity when run.
 */
package com.dravetor.GUI;

final class InternalBrowserCloseRunnable implements Runnable {
	final InternalBrowser browser;

	InternalBrowserCloseRunnable(final InternalBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		browser.finish();
	}
}
