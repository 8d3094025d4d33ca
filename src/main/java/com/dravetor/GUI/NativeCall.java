package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog-style screen shown for a number dialled in the phone's own dialer (NativeCallReceiver):
 * call it through the app or on the native line. Extra "number".
 */
public class NativeCall extends Activity {
    String number = "";
    final Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppHelper.registerActivity(this);
            setContentView(R.layout.native_call);
            setTitle(getResources().getString(R.string.native_call_title));
            if (getIntent().getStringExtra("number") != null) number = getIntent().getStringExtra("number");
            AppHelper.getInstance().log(4, "EVENT, nativecall created for " + number);
            ((TextView) findViewById(R.id.android_caller)).setText(getResources().getString(R.string.nativecall_text1));
            ((TextView) findViewById(R.id.android_number)).setText(number);
            ((TextView) findViewById(R.id.native_caller)).setText(getResources().getString(R.string.nativecall_text2));
            ((TextView) findViewById(R.id.native_number)).setText(number);
            CheckBox wifiOnly = (CheckBox) findViewById(R.id.wifi_only);
            wifiOnly.setChecked(AppHelper.getInstance().getSetting("integrateifwifionly").equals("true"));
            ((LinearLayout) findViewById(R.id.layout_call_android)).setOnClickListener(new RedialClickListener(this, wifiOnly));
            ((LinearLayout) findViewById(R.id.layout_call_native)).setOnClickListener(new CallClickListener(this, wifiOnly));
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "nativecall create", t);
        }
    }

    /**
     * Through the app: directly, or with callback settings in mode "1" the user picks call or
     * callback, in mode "2" always a callback.
     */
    public final void callViaApp(String n) {
        try {
            boolean callback = (AppSettings.callbackUri != null && AppSettings.callbackUri.length() >= 4)
                    || (AppSettings.callbackAccessNumber != null && AppSettings.callbackAccessNumber.length() >= 2);
            if (callback && AppSettings.callbackMode.equals("1") && Phone.instance != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Phone.instance);
                builder.setTitle(getResources().getString(R.string.callback_msg2));
                builder.setItems(new CharSequence[]{getResources().getString(R.string.call_method_1), getResources().getString(R.string.call_method_2)},
                        new ChoiceListClickListener(this, n));
                builder.create().show();
            } else if (callback && AppSettings.callbackMode.equals("2") && Phone.instance != null) {
                Phone.instance.callback(n, Phone.instance);
            } else {
                dialNumber(n);
            }
        } catch (Throwable t) {
            AppHelper.getInstance().logError(2, "nativecall CallViaApp", t);
        }
    }

    public final void dialNumber(String n) {
        Intent intent = new Intent(this, Call.class);
        intent.putExtra("number", AppHelper.normalizeNumber(n));
        intent.putExtra("morenumbers", "");
        intent.putExtra("type", "outgoing");
        intent.putExtra("isvideocall", "false");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The native call is under way: let the receiver pass it, restore state and close.
     */
    public final void onNativeCallStarted() {
        NativeCallReceiver.passNext = true;
        handler.postDelayed(new NativeCallFinishTask(this), 1000);
    }
}
