/*
 * Holds the single Bluetooth audio routing controller for the process. The first getInstance call
 * picks the implementation by API level (14 and up, 8 and up, or older) and attaches that caller's
 * Context to it. Later calls return the same instance and ignore their Context argument.
 */
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;

/**
 * A base helper class to control Bluetooth headset audio
 *
 */

public abstract class AudioRouteManager {
    private static AudioRouteManager instance;
    protected Context context;
    protected AudioEventListener listener;

    public static AudioRouteManager getInstance(Context context) {
        if (instance == null) {
            if (SipSettings.getApiLevel() >= 14) {
                instance = new BluetoothAudioModern();
            } else if (SipSettings.getApiLevel() >= 8) {
                instance = new BluetoothAudioController();
            } else {
                instance = new BluetoothAudioLegacy();
            }
            if (instance != null) {
                instance.attach(context);
            }
        }
        return instance;
    }

    protected AudioRouteManager() {
    }

    protected void attach(Context context) {
        this.context = context;
    }

    public abstract void setScoOn(boolean on);

    public abstract boolean canUseBluetooth();

    public abstract void register();

    public abstract void unregister();

    public final void clearListener() {
        listener = null;
    }
}
