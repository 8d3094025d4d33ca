/*
 * Keeps TabWidget's currentTab and options menu in step with the selected tab: stores the tag when
 * it is one of five known names, then rebuilds the menu through onPrepareOptionsMenu.
 */
package com.dravetor.GUI;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    final TabWidget tabWidget;

    TabChangeListener(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void onTabChanged(final String s) {
        try {
            // Opening and closing the menu on TabWidget.instance comes first, and if optionsMenu
            // is still null afterwards, the tab change is only logged.
            if (tabWidget.optionsMenu == null) {
                TabWidget.instance.openOptionsMenu();
                TabWidget.instance.closeOptionsMenu();
            }

            if (tabWidget.optionsMenu == null) {
                AppHelper.getInstance().logLine("ERROR, tabs handle to menu is NULL", 3);
            } else {
                // An unknown tag leaves currentTab unchanged, but the menu is still rebuilt.
                if (s.equals("phone")) {
                    tabWidget.currentTab = "phone";
                }

                if (s.equals("contacts")) {
                    tabWidget.currentTab = "contacts";
                }

                if (s.equals("callog")) {
                    tabWidget.currentTab = "callog";
                }

                if (s.equals("speeddial")) {
                    tabWidget.currentTab = "speeddial";
                }

                if (s.equals("about")) {
                    tabWidget.currentTab = "about";
                }

                // The menu is cleared before onPrepareOptionsMenu so no items from the previous
                // tab remain.
                tabWidget.optionsMenu.clear();
                tabWidget.onPrepareOptionsMenu(tabWidget.optionsMenu);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "tabs onTabChanged", t);
        }
    }
}
