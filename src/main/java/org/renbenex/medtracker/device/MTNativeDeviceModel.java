package org.renbenex.medtracker.device;

/** A connectable device model (its server id and name). */
public class MTNativeDeviceModel {

	private final int mDeviceID;
	private final String mName;

	public MTNativeDeviceModel(int deviceID, String name) {
		mDeviceID = deviceID;
		mName = name;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	@Override
	public String toString() {
		return mName + " (" + mDeviceID + ")";
	}
}
