/*
 * Builds the server URL for connecting or deleting a native device. getDeviceConnectionURL picks
 * the path by status and appends a single "seamless" query parameter made by getEncryptedParams.
 * That method gathers device, app and account fields with an expiry 24 hours ahead, serialises
 * them with MHHttpUtil, encrypts the string through MTSecurityManager and serialises the result
 * again as the one parameter.
 */
package org.renbenex.medtracker.devicemanager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTValues;

public class MTDeviceAPIUtil
{
	protected static final String GUID_KEY 			= "guid";
	protected static final String APP_ID_KEY 		= "app_id";
	protected static final String APP_URL_SCHEME_KEY= "app_url_scheme";
	protected static final String ACCOUNT_USER_ID_KEY = "user_id";
	protected static final String ACCOUNT_SECRET_KEY = "secret";
	protected static final String DEVICE_ID_KEY 	= "device_id";
	protected static final String EXPIRES_AT_KEY 	= "expires_at";
	protected static final String SEAMLESS_KEY 		= "seamless"; // this is the key for the parameters
	
	
	public static String getDeviceConnectionURL(final MTNativeDeviceModel device, final MTDeviceManager.MTDeviceConnectionStatus status)
	{
		MTDebug.log("Connecting to device: " + device);
		final int device_id = device.getDeviceID();
		String url = MTC.url.getDeviceConnectionUrl();
		
		if(status == MTDeviceManager.MTDeviceConnectionStatus.DELETE){
			// Only DELETE puts the device id in the path, e.g. id 42 gives base + "/42"; every
			// other status uses the bare base, and in both cases the id also goes inside the
			// encrypted parameters.
			url = getDeviceConnectionDeleteURL(url, device_id);
		}
		else{
			url = getDeviceConnectionConnectURL(url);
		}
		
		
		
		url += "?" + getEncryptedParams(String.valueOf(device_id));
				
		return url;
	}
	
	/**
	 * True when the native device manager maps this model id to a user device id, -1 being its
	 * not-found result.
	 */
	protected static boolean validateDeviceInfo(final int device_id){
		return MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(device_id)!=-1;
	}
	protected static String getDeviceConnectionDeleteURL(final String base, final int deviceID){
		return base + "/"+ deviceID;
	}
	
	protected static String getDeviceConnectionConnectURL(final String base){
		return base;
	}
	
	protected static String getEncryptedParams(final String deviceID)
	{

		String encodedGetParamsString = "";
		// A HashMap, so the order of the fields in the serialised string is not fixed.
		Map<String,String> keysAndValues = new HashMap<String, String>();
				
		keysAndValues.put(GUID_KEY, MTValues.getDeviceID());
		keysAndValues.put(APP_ID_KEY, MTValues.getAppID());
		keysAndValues.put(APP_URL_SCHEME_KEY, MTValues.getAppURLScheme());

		
		final MTAccount account = MTAccountManager.getInstance().getAccount(); 
		keysAndValues.put(ACCOUNT_USER_ID_KEY, account.getUser().getId());
		keysAndValues.put(ACCOUNT_SECRET_KEY, account.getUser().getSecret());
		keysAndValues.put(DEVICE_ID_KEY, deviceID);

		// Now plus 86,400,000 ms (24 hours), then cut to whole seconds: a clock of
		// 1,000,000,000,000 ms gives 1,000,086,400,000 ms and then 1,000,086,400.
		long expiresAtTimeStampDate = new Date().getTime()  + 1000*60*60*24;
		expiresAtTimeStampDate = expiresAtTimeStampDate/1000;
		keysAndValues.put(EXPIRES_AT_KEY, "" + expiresAtTimeStampDate);

		try {
			String encodedParamsString = MHHttpUtil.convertToString(keysAndValues, null);

			MTDebug.log("Encrypting params");
			final String encryptedEncodedParamsString = MTSecurityManager.getInstance().encrypt_server(encodedParamsString);

			MTDebug.log("Encrypted: " + encryptedEncodedParamsString);

			final Map<String,String> getParamsMap = new HashMap<String, String>();
			getParamsMap.put(SEAMLESS_KEY, encryptedEncodedParamsString);
			// The encrypted text is encoded a second time as the value of "seamless"; if a '+'
			// remains after this, form-style query decoding would read it as a space, hence the
			// replacement below.
			encodedGetParamsString = MHHttpUtil.convertToString(getParamsMap, null);
			MTDebug.log("Encoded Get Params: " + encodedGetParamsString);
			
			//replace the plus sign with its url encoded replacement of %2B
			encodedGetParamsString = encodedGetParamsString.replace("+", "%2B");
			MTDebug.log("Post + conversion: " + encodedGetParamsString);
		} catch (MHHapiException e) {
			// When encoding or encryption throws, the method returns "", so getDeviceConnectionURL
			// yields a URL ending in a bare "?".
			MTDebug.notifyHandledException("getEncryptedParams", e);
		}

		return encodedGetParamsString;
	}
}
