package com.lanmelio.mizudroid.sipstack;

/**
 * A helper class to control Bluetooth headset audio on Android Ics and above.
 *
 */
public final class BluetoothAudioModern extends BluetoothAudioController {


}
