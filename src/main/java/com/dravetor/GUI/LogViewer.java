package com.dravetor.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the lines the app has logged (AppHelper.logLines).
 */
public class LogViewer extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppHelper.registerActivity(this);
            setContentView(R.layout.log_viewer);
            setTitle(getResources().getString(R.string.menu_view_logs));
            StringBuilder text = new StringBuilder();
            synchronized (AppHelper.logLines) {
                for (int i = 0; i < AppHelper.logLines.size(); i++) text.append(AppHelper.logLines.get(i)).append("\n");
            }
            ((TextView) findViewById(R.id.textarealog)).setText(text.toString());
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "logviewer create", t);
        }
    }
}
