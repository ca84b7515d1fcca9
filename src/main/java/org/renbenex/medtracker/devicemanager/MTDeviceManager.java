package org.renbenex.medtracker.devicemanager;

/** Device connection states, matching the "Connect", "Reconnect" and "Delete" modes. */
public class MTDeviceManager {

	public enum MTDeviceConnectionStatus {
		CONNECT, RECONNECT, DELETE
	}
}
