/*
 * Sends every click to TabWidget.showPresenceSelector, ignoring the clicked view and changing
 * nothing else.
 */
package com.dravetor.GUI;

import android.view.View;

final class TabMenuRefreshListener implements View.OnClickListener {
    final TabWidget tabWidget;

    TabMenuRefreshListener(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void onClick(final View view) {
        tabWidget.showPresenceSelector();
    }
}
