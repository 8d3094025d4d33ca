package com.dravetor.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * In-app web page: extras "url" and "title".
 */
public class InternalBrowser extends Activity {
    public WebView webView = null;
    final Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppHelper.registerActivity(this);
            setContentView(R.layout.internal_browser);
            String title = getIntent().getStringExtra("title");
            if (title != null) setTitle(title);
            webView = (WebView) findViewById(R.id.browser_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new InternalBrowserState(this, this), "HtmlViewer");
            webView.setWebViewClient(new InternalBrowserWebViewClient(this, this));
            String url = getIntent().getStringExtra("url");
            AppHelper.getInstance().log(4, "EVENT, internalbrowser open " + url);
            if (url != null && url.length() > 0) webView.loadUrl(url);
            else handler.post(new InternalBrowserCloseRunnable(this));
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "internalbrowser create", t);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
