package org.renbenex.medtracker.devicemanager;

/** One connected device from the device API ("name", "id", "disabled", first subscription's external_id). */
public class MTDeviceInfo {
	public String sourceType;
	public String sourceId;
	public boolean disabled;
	public String externalId;
}
