/*
 * When the advertisement WebView fails to load, logs the error, hides that WebView and resets the
 * margins of the TabWidget's tab host and header containers.
 */
package com.dravetor.GUI;

import android.view.View;

import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

final class AdWebViewClient extends WebViewClient {
    final TabWidget tabWidget;

    AdWebViewClient(final TabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        AppHelper.getInstance().log(3,
                "ERROR, tabs oncreate advertisement webview: " + description + "; errorCode = " + errorCode
                        + "; \n\r failingUrl = " + failingUrl);
        int n;
        int n2;
        // With the footer visible the tab host gets a 20 dp bottom margin and the header a -20 dp
        // top margin; otherwise both margins are 0.
        if (tabWidget.footerContainer.getVisibility() == View.VISIBLE) {
            n = 20;
            n2 = -20;
        } else {
            n2 = (n = 0);
        }

        tabWidget.adWebView.setVisibility(View.GONE);
        // -1 is MATCH_PARENT; the -2 used for the header below is WRAP_CONTENT.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(0, 0, 0,
                (int) TypedValue.applyDimension(1, n, tabWidget.getResources().getDisplayMetrics()));
        tabWidget.tabHostContainer.setLayoutParams(layoutParams);
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.setMargins(0, (int) TypedValue.applyDimension(1, n2, tabWidget.getResources().getDisplayMetrics()),
                0, 0);
        tabWidget.headerContainer.setLayoutParams(layoutParams2);
    }
}
