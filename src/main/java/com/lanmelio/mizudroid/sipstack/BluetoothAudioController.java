/*
 * Controls Bluetooth SCO headset audio through AudioManager. attach must run first, as it fetches
 * the AudioManager and the default BluetoothAdapter that the other methods use. setScoOn records
 * the wanted state in scoRequested and starts or stops SCO. ScoStateReceiver, registered by
 * register, reacts to SCO state broadcasts by reapplying scoRequested and updating scoOn.
 * canUseBluetooth reports whether a paired audio device and off-call SCO are both available.
 */
package com.lanmelio.mizudroid.sipstack;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.Set;

/**
 * A helper class to control Bluetooth headset audio on Android
 *
 */

public class BluetoothAudioController extends AudioRouteManager {
    protected BluetoothAdapter adapter;
    AudioManager audioManager;
    /**
     * scoOn mirrors the last connected or disconnected state reported by the SCO broadcast, not
     * the last request.
     */
    boolean scoOn = false;
    private BroadcastReceiver scoReceiver = new ScoStateReceiver(this);
    boolean scoRequested = false;

    public BluetoothAudioController() {
    }

    @Override
    public final void attach(Context context) {
        super.attach(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If getting the adapter throws, adapter stays null and canUseBluetooth then returns
        // false.
        if (adapter == null) {
            try {
                adapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception ex) {
                SipSettings.getInstance().log(5, "EVENT,bluetooth Cant get default bluetooth adapter ", ex);
            }
        }
    }

    @Override
    public final void setScoOn(boolean on) {
        scoRequested = on;
        // SCO is started or stopped only when the request differs from the reported link state;
        // when they match, only the AudioManager SCO routing flag is aligned with the request.
        if (on != scoOn) {
            if (on) {
                SipSettings.getInstance().log(5, "EVENT,bluetooth BT SCO on >>>");
                audioManager.startBluetoothSco();
            } else {
                SipSettings.getInstance().log(5, "EVENT,bluetooth BT SCO off >>>");
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } else {
            if (on != audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(on);
            }
        }
    }

    @Override
    public final boolean canUseBluetooth() {
        boolean ret = false;

        if (adapter != null) {
            boolean h = false;
            if (adapter.isEnabled()) {
                Set<BluetoothDevice> bc = adapter.getBondedDevices();
                BluetoothClass bs;
                for (BluetoothDevice t : bc) {
                    bs = t.getBluetoothClass();
                    if (bs == null) {
                        continue;
                    }
                    int bt = bs.getDeviceClass();
                    // A bonded device counts when it offers the render service or its class is
                    // hands-free, wearable headset or car audio; devices without a class are
                    // skipped.
                    if (bs.hasService(BluetoothClass.Service.RENDER)
                            || bt == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                            || bt == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                            || bt == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) {
                        h = true;
                        break;
                    }
                }
            }
            // When the adapter is disabled, h stays false, so the result is false without calling
            // isBluetoothScoAvailableOffCall.
            ret=h && audioManager.isBluetoothScoAvailableOffCall();
            SipSettings.getInstance().log(5, "EVENT,bluetooth Can I do BT ? " + ret);
        }
        return ret;
    }

    @Override
    public final void register() {
        SipSettings.getInstance().log(5, "EVENT,bluetooth Register BT media receiver");
        context.registerReceiver(scoReceiver,
                new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
    }

    @Override
    public final void unregister() {
        // Android throws when unregistering a receiver that is not registered, so a failure here
        // is only logged.
        try {
            SipSettings.getInstance().log(5, "EVENT,bluetooth Unregister BT media receiver");
            context.unregisterReceiver(scoReceiver);
        } catch (Exception ex) {
            SipSettings.getInstance().log(5, "EVENT,bluetooth Failed to unregister media state receiver", ex);
        }
    }
}
