/*
 * Handles splash WebView load errors: logs the description, error code and failing URL at level 3,
 * then shows the description in a toast; the SplashScreen argument is unused.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class SplashWebViewClient extends WebViewClient {
    private final Activity activity;
    
    SplashWebViewClient(final SplashScreen splashScreen, final Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        AppHelper.getInstance().log(3, "ERROR, " + s + "; errorCode = " + n + "; \n\r failingUrl = " + s2);
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.activity, s, 0).show();
    }
}
