package org.renbenex.medtracker.device;

/** Told once a native-device connect, reconnect or delete flow ends. */
public interface MTNativeDeviceConnectionFinishListener {
	void onFinish(boolean success);
}
