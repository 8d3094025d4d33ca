/*
 * Android activity for the About tab. It shows a page from SipSettings.aboutUrl in a JavaScript-
 * and zoom-enabled WebView. Its lifecycle callbacks keep PhoneService.aboutTabActive in step with
 * whether the tab is on screen: true after restart and resume, false after pause, stop and
 * destroy. Menu handling goes to the parent activity when the tab is hosted in one. Back presses
 * are also reported to the shared tab widget. Almost every callback catches any Throwable and logs
 * it through AppHelper with a level number, so a failure is logged rather than crashing the
 * activity.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public class AboutTab extends Activity {
    /**
     * Holds the address that was actually loaded, with a scheme added if the setting lacked one.
     */
    String url = "";

    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab onConfigurationChanged", t);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppHelper.get().attachContext(this);
            setContentView(R.layout.about_tab);
            AppHelper.bindActivity(this);
            // The flag is raised here only while the service runs; later resume and restart calls
            // set it without this check.
            if (PhoneService.serviceRunning) {
                PhoneService.aboutTabActive = true;
            }
            WebView wb = findViewById(R.id.abouttab_webview);
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setSupportZoom(true);
            wb.getSettings().setBuiltInZoomControls(true);
            url = SipSettings.aboutUrl;
            if (url != null && url.length() > 0) {
                if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0)
                    url = "http://" + url;
                wb.loadUrl(url);
                AppHelper.get().log(3, "EVENT, abouttab load url: " + url);
            }
            // The client is attached after loadUrl has been called, so it is in place for links
            // the user follows from the loaded page.
            wb.setWebViewClient(new AboutWebViewClient(this, this));
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab oncreate", t);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // When the tab sits inside a parent activity, that parent builds the options menu;
        // standing alone, this returns true without adding items.
        if (getParent() != null)
            return getParent().onCreateOptionsMenu(menu);
        else
            return true;
    }

    protected void onDestroy() {
        try {
            super.onDestroy();
            AppHelper.get().logEvent("EVENT, abouttab destroyed", 5);
            PhoneService.aboutTabActive = false;
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab destroy", t);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean res;
        try {
            // Key code 4 is the back key, and a repeat count of 0 limits this to the first event
            // of a press, so holding the key does not call handleBack again.
            if (keyCode == 4 && msg.getRepeatCount() == 0) {
                AppHelper.get().log(5, "EVENT, abouttab onKeyDown KEYCODE_BACK");
                if (TabWidget.instance != null)
                    AppHelper.get().handleBack(TabWidget.instance, true);
            }
            // After the tab widget is told, the key still goes to the default handler, so the
            // usual back behaviour also runs.
            res = super.onKeyDown(keyCode, msg);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab onKeyDown", t);
            res = false;
        }
        return res;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean z;
        try {
            if (getParent() != null)
                z = getParent()
                        .onMenuItemSelected(featureId, item);
            else
                z = super.onMenuItemSelected(featureId, item);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab onMenuItemSelected", t);
            z = false;
        }
        return z;
    }

    protected void onPause() {
        try {
            super.onPause();
            PhoneService.aboutTabActive = false;
            AppHelper.get().logEvent("EVENT, abouttab paused", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab pause", t);
        }
    }

    protected void onRestart() {
        try {
            super.onRestart();
            PhoneService.aboutTabActive = true;
            AppHelper.get().logEvent("EVENT, abouttab restarted", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab restart", t);
        }
    }

    protected void onResume() {
        try {
            super.onResume();
            PhoneService.aboutTabActive = true;
            AppHelper.get().logEvent("EVENT, abouttab resumed", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab resume", t);
        }
    }

    protected void onStop() {
        try {
            super.onStop();
            PhoneService.aboutTabActive = false;
            AppHelper.get().logEvent("EVENT, abouttab stopped", 5);
        } catch (Throwable t) {
            AppHelper.get().log(2, "abouttab stop", t);
        }
    }

    public void onUserInteraction() {
        try {
            // Records when the user last touched this screen, for PhoneService to read.
            PhoneService.lastUserInteraction = SipSettings.now();
        } catch (Throwable t) {
            AppHelper.get().log(3, "abouttab onUserInteraction", t);
        }
    }
}
