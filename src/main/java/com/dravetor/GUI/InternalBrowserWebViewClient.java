/*
 * WebViewClient for the internal browser: when SipSettings.mode is 50 it logs each finished page
 * and forwards its HTML to a JavaScript bridge, and it shows load errors as a short toast.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class InternalBrowserWebViewClient extends WebViewClient {
	final InternalBrowser browser;
	private final Activity activity;

	InternalBrowserWebViewClient(final InternalBrowser browser, final Activity activity) {
		this.browser = browser;
		this.activity = activity;
	}

	final public void onPageFinished(WebView view, String url) {
		if (com.lanmelio.mizudroid.sipstack.SipSettings.mode==50) {
			AppHelper.getInstance().log(3,"EVENT, internalbrowser onPageFinished url: "+url);
			// Runs page script that passes the html element's inner HTML, wrapped in escaped html
			// tags, to window.HtmlViewer.showHTML, which must be registered on the WebView.
			browser.webView.loadUrl("javascript:window.HtmlViewer.showHTML('&lt;html&gt;'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/html&gt;');");
		}
	}

	final public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		AppHelper.getInstance().log(3,"ERROR, " + description + "; errorCode = " + errorCode + "; \n\r failingUrl = " + failingUrl); 

		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
	}

}
