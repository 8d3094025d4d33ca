/*
 * Calls Camera.reconnect only when the SDK version is above 7, logging any throwable instead of
 * passing it on.
 */
package com.dravetor.GUI;

import android.hardware.Camera;

public final class CameraHelper {
	static void reconnectCamera(Camera camera) {
		try {
			if (AppHelper.getSdkVersion() > 7) {
				camera.reconnect();
			}

		} catch (Throwable t) {
			AppHelper.getInstance().logError(3, "VideoCameraNew2 constructor", t);
		}
	}

}
