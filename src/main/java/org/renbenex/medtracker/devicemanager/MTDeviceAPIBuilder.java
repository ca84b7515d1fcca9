/*
 * Turns a devices API response into a list of MTDeviceInfo, one per entry of its "data" array,
 * taking each entry's first subscription for the external id. It returns a list rather than
 * throwing: a non-zero or missing status_code gives an empty list, and a parse error keeps
 * whatever entries were built before it.
 */
package org.renbenex.medtracker.devicemanager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDeviceAPIBuilder
{
	
	public List<MTDeviceInfo> buildDevicesFromJSON(JSONObject jsonDevicesObject)
    {
		List<MTDeviceInfo> devices = new ArrayList<MTDeviceInfo>();
		try{
			int status = jsonDevicesObject.optInt("status_code", -1);
			if(status == 0){
				JSONArray results = jsonDevicesObject.getJSONArray("data");
				if(results != null && results.length() > 0){
					for(int i = 0; i < results.length(); i++){
						JSONObject deviceItem = results.getJSONObject(i);
						MTDeviceInfo deviceInfo = buildDeviceFromJSON(deviceItem);
						devices.add(deviceInfo);
					}
				}
			}
		}
		catch(JSONException e){
			MTDebug.log("Error parsing JSON Devices from: " + jsonDevicesObject.toString());
		}
		return devices;
    }
	
	protected MTDeviceInfo buildDeviceFromJSON(final JSONObject jsonDevice) throws JSONException
	{
		final MTDeviceInfo deviceInfo = new MTDeviceInfo();
		deviceInfo.disabled = jsonDevice.optBoolean("disabled");
		deviceInfo.sourceType = jsonDevice.optString("name");
		deviceInfo.sourceId = jsonDevice.optString("id");
		
		// getJSONArray throws when "subscriptions" is absent, which ends the caller's whole loop,
		// not just this device; when there are several, only index 0 is read.
		JSONArray subscriptions = jsonDevice.getJSONArray("subscriptions");
		if(subscriptions != null && subscriptions.length() > 0){
			JSONObject json = subscriptions.getJSONObject(0);
			deviceInfo.externalId = json.optString("external_id");
		}
		return deviceInfo;
	}
}
