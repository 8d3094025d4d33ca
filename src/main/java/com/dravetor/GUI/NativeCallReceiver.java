package com.dravetor.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Outgoing calls of the phone's own dialer (NEW_OUTGOING_CALL): with the setting
 * "dialerintegration" on, the call is held back and NativeCall offers to place it through the app.
 * Prefix lists "nativefilterallow"/"nativefilterblock" (comma separated) choose which numbers;
 * "integrateifwifionly" only on Wi-Fi.
 */
public class NativeCallReceiver extends BroadcastReceiver {
    /**
     * Set when the user chose the native line, so that call goes through.
     */
    static boolean passNext = false;

    public void onReceive(Context context, Intent intent) {
        try {
            String number = getResultData();
            if (number == null) number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (number == null || number.trim().length() <= 0) return;
            number = number.trim();
            if (passNext) {
                passNext = false;
                new Handler().postDelayed(new NativeCallReceiverTimerTask(this), 3000);
                return;
            }
            if (!AppHelper.getInstance().getSetting("dialerintegration").equals("true")) return;
            if (!matches(AppHelper.getInstance().getSetting("nativefilterallow"), number, true)) return;
            if (matches(AppHelper.getInstance().getSetting("nativefilterblock"), number, false)) return;
            if (AppHelper.getInstance().getSetting("integrateifwifionly").equals("true")) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) return;
            }
            AppHelper.getInstance().log(4, "EVENT, NativeCallReceiver offering " + number);
            setResultData(null);
            Intent offer = new Intent(context, NativeCall.class);
            offer.putExtra("number", number);
            offer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(offer);
        } catch (Throwable t) {
            AppHelper.getInstance().logException(2, "NativeCallReceiver onReceive", t);
        }
    }

    /**
     * Whether the number starts with one of the prefixes; an empty list gives ifEmpty.
     */
    static boolean matches(String prefixes, String number, boolean ifEmpty) {
        if (prefixes == null || prefixes.trim().length() <= 0) return ifEmpty;
        String[] list = prefixes.split(",");
        for (int i = 0; i < list.length; i++) if (list[i].trim().length() > 0 && number.startsWith(list[i].trim())) return true;
        return false;
    }
}
