/*
 * Handles SCO audio state broadcasts for a BluetoothAudioController. On each one it reapplies the
 * requested SCO routing and records a connected or disconnected state in the owner's scoOn.
 */
package com.lanmelio.mizudroid.sipstack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

final class ScoStateReceiver extends BroadcastReceiver {

    final BluetoothAudioController owner;
    ScoStateReceiver(BluetoothAudioController owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        SipSettings.getInstance().log(5, "EVENT,bluetooth BT SCO state changed !!! ");
        if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
            // -1 marks a missing extra; it and any state other than connected or disconnected
            // leave scoOn unchanged.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

            SipSettings.getInstance().log(5, "EVENT,bluetooth BT SCO state changed : " + state + " target is " + owner.scoRequested);
            // The routing flag is set to the request on every SCO state change, before scoOn is
            // updated.
            owner.audioManager.setBluetoothScoOn(owner.scoRequested);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                owner.scoOn = true;
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                owner.scoOn = false;
            }
            if (owner.listener != null) {
                AudioEventListener listener = owner.listener;
            }
        }
    }
}
