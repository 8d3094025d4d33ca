/*
 * Calls TabWidget.createDelayedUi when run, with no error handling of its own.
 */
package com.dravetor.GUI;

final class TabRefreshRunnable implements Runnable {
    final TabWidget tabWidget;

    TabRefreshRunnable(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void run() {
        tabWidget.createDelayedUi();
    }
}
