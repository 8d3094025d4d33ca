/*
 * Reports WebView load failures on the about tab: each error is logged at level 3 with its
 * description, code and failing URL, and the description is also shown to the user in a short
 * toast.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class AboutWebViewClient extends WebViewClient 
{
    final AboutTab tab;
    private final Activity activity;

    AboutWebViewClient(AboutTab t,Activity act) 
    {
        this.tab=t;
        this.activity=act;
    }
    

    @Override
    public final void onReceivedError(WebView view,int errorCode,String description,String failingUrl) 
    {
        AppHelper.getInstance().logMessage(3, "ERROR, " + description + "; errorCode = " + errorCode+ "; \n\r failingUrl = " + failingUrl);
	    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
    }
}
