/*
 * Passes every click to TabWidget.showPresenceSelector; the clicked view is ignored and no other
 * state changes.
 */
package com.dravetor.GUI;

import android.view.View;

final class TabMenuRefreshAltListener implements View.OnClickListener {
    final TabWidget tabWidget;

    TabMenuRefreshAltListener(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void onClick(final View view) {
        tabWidget.showPresenceSelector();
    }
}
