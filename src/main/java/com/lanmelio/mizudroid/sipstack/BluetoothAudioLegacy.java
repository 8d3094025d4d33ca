package com.lanmelio.mizudroid.sipstack;

/** API levels below 8 have no Bluetooth SCO audio: nothing to route. */
final class BluetoothAudioLegacy extends AudioRouteManager {

    @Override
    public void setScoOn(boolean on) {
    }

    @Override
    public boolean canUseBluetooth() {
        return false;
    }

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }
}
