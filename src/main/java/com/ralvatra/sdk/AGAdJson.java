/*
 * Loads ad metadata as JSON from one of several sources: a cached bundle chosen by spot and
 * edition names, a cached preview bundle, a caller-supplied object, a fixed URL, or a URL built
 * from a spot id and targeting parameters. It adds device identifiers to the tracker URLs in that
 * metadata, then loads the image or HTML payload the metadata names. Each request runs on a new
 * background thread; RequestRunable does the HTTP GETs and calls back into requestJsonResult or
 * the payload result methods, which post listener callbacks to the main looper. The dictionary, ad
 * type, impression URL and parameters are instance state shared by these threads.
 * sendImpressionTracker and requestJsonResult lock the same monitor, so an impression asked for
 * before the metadata arrives is sent once its URL is known.
 */
package com.ralvatra.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvatra.sdk.model.AGHttpClient;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AGAdJson {

	private static final String LOG_TAG = "RalvatraJson";

	// User data option keys/values
	private static final String USER_DATA_ANDROID_ID_KEY_STRING = "AG_ANDROID_ID";
	/**
	 * Appended to the tracker URLs by appendAndroidIdToDictionaryUrlTrackers, and also refused by
	 * setTargetingParameter and removeTargetingParameter.
	 */
	private static final String USER_DATA_GOOGLE_IFA_KEY_STRING = "AG_GOOGLE_IFA";
	private static final String USER_DATA_GOOGLE_OPTOUT_KEY_STRING = "AG_OPTOUT";
	
	// Not allowed override keys
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_NAME = "AG_APP_NAME";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_VERSION = "AG_APP_VERSION";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_BUNDLE_VERSION = "AG_APP_BUNDLE_VERSION";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_ID = "AG_APP_ID";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SDK_VERSION = "AG_SDK_VERSION";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_BUILD = "AG_SDK_BUILD";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_NAME = "AG_SYSTEM_NAME";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_VERSION = "AG_SYSTEM_VERSION";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_DEVICE_MODEL = "AG_DEVICE_MODEL";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_RANDOM_NUMBER = "AG_R";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LOCAL_TIME = "AG_LT";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SESSID = "AG_SESSID";
	/**
	 * These two match the keys requestJson writes from the current location, so callers cannot
	 * overwrite or remove the coordinates.
	 */
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LON = "mobileGeoLon";
	private static final String ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LAT = "mobileGeoLat";

	/**
	 * Non-null only while a location listener is registered; destroy unregisters the listener and
	 * clears both fields.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Weak, so this object does not keep an Activity alive; every use must check both the
	 * reference and its referent.
	 */
	private WeakReference<Context> context;
	private AGAdJsonListener listener;
	/**
	 * The most recently parsed metadata; null when the response was missing or failed to parse.
	 */
	private JSONObject dictionary;
	/**
	 * When non-null, requestJson uses it instead of the network; the bundle loaders also overwrite
	 * it with whatever they load.
	 */
	private JSONObject customDictionary;
	private AGSpotView.AGSpotType adType;
	private String imageAdClickUrl;
	/**
	 * Written under the object lock in requestJsonResult and read by sendImpressionTracker under
	 * the same lock.
	 */
	private String impressionTrakerUrl;
	private String spotName;
	private String editionName;
	private String previewBundleAdUnitId;
	private String spotId;
	private String adUrl;
	private boolean geolocated;
	private Location location;
	/**
	 * Targeting values sent with spot-id requests; the coordinates are added here at request time
	 * and stay for later requests.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();
	private boolean cachedMode = false;
	/**
	 * Set when an impression is requested before its URL exists; requestJsonResult sends it and
	 * clears the flag.
	 */
	private boolean shouldSendImpression = false;

	/**
	 * Passes this.geolocated, which is still false here, so a preview request never uses
	 * geolocation.
	 */
	public AGAdJson(Context _context, AGAdJsonListener _listener, String _previewBundleAdUnitId){
		init(_context, _listener, this.geolocated);
		previewBundleAdUnitId = _previewBundleAdUnitId;
	}

	/**
	 * The names are set after init because init resets spotName and editionName to null.
	 */
	public AGAdJson(Context _context, AGAdJsonListener _listener, String _spotName, String _editionName, boolean _geolocated){
		init(_context, _listener, _geolocated);
		spotName = _spotName;
		editionName = _editionName;
	}

	public AGAdJson(Context _context, AGAdJsonListener _listener, String _spotId, boolean _geolocated){
		init(_context, _listener, _geolocated);
		spotId = _spotId;
	}

	/**
	 * A null URL throws NullPointerException here, outside init's try block.
	 */
	public AGAdJson(Context _context, AGAdJsonListener _listener, URL _adUrl, boolean _geolocated){
		init(_context, _listener, _geolocated);
		adUrl = _adUrl.toString();
	}

	public AGAdJson(Context _context, AGAdJsonListener _listener, JSONObject _customDictionary, boolean _geolocated){
		init(_context, _listener, _geolocated);
		// A null dictionary becomes an empty object so requestJson still takes the custom branch;
		// requestJsonResult then sees length 0, posts the metadata callback and fetches no
		// payload.
		if(_customDictionary == null)
			customDictionary = new JSONObject();
		else
			customDictionary = _customDictionary;
	}
	
	private void init(Context _context, AGAdJsonListener _listener, boolean _geolocated) {
		try {
			// Any exception below is logged and swallowed, so the object can be left with no
			// location and no listener registered.
			context = new WeakReference<Context>(_context);
			this.listener = _listener;
			this.geolocated = _geolocated;

			spotName = null;
			editionName = null;

			// Handle geolocation
			if (this.geolocated) {
				// With providers off, location stays null and requests go out without coordinates.
				if (!AGSpotView.locationProvidersEnabled(_context.getApplicationContext())) {
					Log.w(LOG_TAG, "Requested geolocated ad but location providers are disabled. Geolocation ignored.");
				} 
				else {
					locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

					Criteria criteria = new Criteria();
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
					criteria.setAltitudeRequired(false);
					criteria.setBearingRequired(false);
					criteria.setCostAllowed(true);
					criteria.setPowerRequirement(Criteria.POWER_LOW);

					String provider = locationManager.getBestProvider(criteria, true);
					// The last known fix is used at once, so a request made before a fresh update
					// arrives can still carry coordinates.
					this.location = locationManager.getLastKnownLocation(provider);
					this.locationListener = new LocationListener() {
						// The first update replaces the cached location, unregisters the listener
						// and notifies the caller, so only one fresh fix is taken.
						public void onLocationChanged(Location loc) {
							location = loc;
							if (locationManager != null) {
								locationManager.removeUpdates(locationListener);
							}
							if (listener != null) {
								listener.onRequestGeolocationComplete(location);
							}
						}

						public void onProviderDisabled(String provider) {}
						public void onProviderEnabled(String provider) {}
						public void onStatusChanged(String provider, int status,
								Bundle extras) {}
					};
					// Minimum time and distance of 0 ask for an update as soon as one is
					// available.
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
				}
			}
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	public void destroy(){
		try
		{
			// Pending threads that reach a callback afterwards find a null listener and deliver
			// nothing.
			context = null;
			this.listener = null;
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				locationManager = null;
			}
		}
		catch (Exception ex){
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	public void requestNewAd(){
		requestJson();
	}

	private void requestJson(){
		try {
			// The order of checks sets priority: spot and edition bundle, then preview bundle,
			// then custom dictionary, then fixed URL, then spot id. The three non-network branches
			// run even without a context.
			if(spotName != null && editionName != null){
				requestJsonFromBundleAsync();
			}
			else if(previewBundleAdUnitId != null){
				requestJsonFromPreviewBundleAsync();
			}
			else if (customDictionary != null) {
				requestJsonResultAsync(customDictionary.toString()); 
			}
			else if(context == null || context.get() == null){
				Log.e(LOG_TAG, "Cannot execute requestJson, context is null");
			}
			else if (adUrl != null) {
				new Thread(new RequestRunable(adUrl, context.get(), this, RequestRunable.CallBackMethod.REQUEST_JSON_RESULT)).start();
			} 
			else {
				// Coordinates are sent only when neither is exactly zero; for example latitude
				// 48.85 with longitude 0.0 is left out.
				if((this.location != null) && (this.location.getLatitude() != 0) && (this.location.getLongitude() != 0)){
					parameters.put("mobileGeoLat", String.valueOf(this.location.getLatitude()));
					parameters.put("mobileGeoLon", String.valueOf(this.location.getLongitude()));
				}
				String url = AGUtility.generateAdRequestUrl(spotId, context.get(), parameters);

				new Thread(new RequestRunable(url, context.get(), this, RequestRunable.CallBackMethod.REQUEST_JSON_RESULT)).start();
			}
		}
		catch (Exception ex){
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	private void requestJsonFromBundleAsync(){
		// requestJsonResult runs on this worker thread, not the main thread; only the listener
		// callbacks are posted to the main looper.
		new Thread(new Runnable(){
			@Override
			public void run() {
				JSONObject dictionary = AGCacheManager.getInstance().selectAdJson(spotName, editionName);
				if(dictionary == null)
					dictionary = new JSONObject();
				// The loaded bundle replaces customDictionary. A missing bundle becomes an empty
				// object, which requestJsonResult then treats as no ad.
				customDictionary = dictionary;
				requestJsonResult(customDictionary.toString()); 
			}
		}).start();		
	}

	private void requestJsonFromPreviewBundleAsync(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Same flow as the bundle loader, keyed by the preview ad unit id; a missing
				// bundle again becomes an empty object.
				JSONObject dictionary = AGCacheManager.getInstance().selectPreviewBundleAdJson(previewBundleAdUnitId);
				if(dictionary == null)
					dictionary = new JSONObject();
				customDictionary = dictionary;
				requestJsonResult(customDictionary.toString()); 
			}
		}).start();		
	}

	private JSONObject appendParamToDictionaryUrlTrackers(JSONObject dictionary, String key, String parameterName, String parameterValue){
		if (dictionary != null) {
			Object tracker = null;
			try {
				if(dictionary.has(key))tracker = dictionary.get(key);
			} 
			catch (JSONException e) { tracker = null;}

			if(tracker != null){
				if(tracker instanceof String){
					String url = dictionary.optString(key);
					if(url != null){
						url = AGUtility.appendUrlQueryParameter(url, parameterName, parameterValue);
						try {dictionary.put(key, url);} catch (JSONException e) {}
					}
				}
				else{
					// Every entry in the nested object is rewritten in place under its own key.
					JSONObject trackers = dictionary.optJSONObject(key);
					if (trackers != null && trackers.length() > 0) {
						@SuppressWarnings("rawtypes")
						Iterator trackerKeys = trackers.keys();
						while (trackerKeys.hasNext()) {
							String trackerKey = (String) trackerKeys.next();
							String url = trackers.optString(trackerKey);
							if(url != null){
								url = AGUtility.appendUrlQueryParameter(url, parameterName, parameterValue);
								try {trackers.put(trackerKey, url);} catch (JSONException e) {}
							}
						}
					}
				}
			}
		}
		return dictionary;
	}

	/**
	 * Each identifier is appended to the interactions, clicks and impression_tracker entries, in
	 * the order Android id, advertising id, opt-out. The opt-out value "1" is added only when
	 * opt-out is true. With no live context nothing is appended.
	 */
	private void appendAndroidIdToDictionaryUrlTrackers(JSONObject dictionary) {
		String androidId = null;
		String googleIfa = null;
		boolean googleOptout = false;
		if(context != null && context.get() != null){
			androidId = AGUtility.getAndroidId(context.get().getApplicationContext());
			googleIfa = AGUtility.getGoogleIfa(context.get().getApplicationContext());
			googleOptout = AGUtility.getGoogleOptout(context.get().getApplicationContext());
		}

		if (dictionary != null) {
			if (androidId != null) {
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "interactions", USER_DATA_ANDROID_ID_KEY_STRING, androidId);
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "clicks", USER_DATA_ANDROID_ID_KEY_STRING, androidId);
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "impression_tracker", USER_DATA_ANDROID_ID_KEY_STRING, androidId);
			}
			if (googleIfa != null) {
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "interactions", USER_DATA_GOOGLE_IFA_KEY_STRING, googleIfa);
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "clicks", USER_DATA_GOOGLE_IFA_KEY_STRING, googleIfa);
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "impression_tracker", USER_DATA_GOOGLE_IFA_KEY_STRING, googleIfa);
			}
			if (googleOptout) {
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "interactions", USER_DATA_GOOGLE_OPTOUT_KEY_STRING, "1");
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "clicks", USER_DATA_GOOGLE_OPTOUT_KEY_STRING, "1");
				dictionary = appendParamToDictionaryUrlTrackers(dictionary, "impression_tracker", USER_DATA_GOOGLE_OPTOUT_KEY_STRING, "1");
			}
		}
	}

	/**
	 * Runs the custom dictionary on its own thread, so this path completes asynchronously like the
	 * others.
	 */
	private void requestJsonResultAsync(final String requestJsonResult) {
		class RequestJsonResultRunnable implements Runnable {
			String requestJsonResult;

			RequestJsonResultRunnable(String result) {
				requestJsonResult = result;
			}

			@Override
			public void run() {
				requestJsonResult(requestJsonResult);
			}
		}

		Thread t = new Thread(new RequestJsonResultRunnable(requestJsonResult));
		t.start();
	}

	/**
	 * Runs on a worker thread for every source. A null or unparseable response leaves dictionary
	 * null, which still produces a metadata callback before the method stops.
	 */
	private void requestJsonResult(String requestResult) {
		try {
			// A null response or one that fails to parse clears dictionary.
			if (requestResult == null) {
				dictionary = null;
			} 
			else {
				try {
					dictionary = new JSONObject(requestResult);
				} 
				catch (JSONException e) { dictionary = null; }
			}

			// Cleared so a click URL from the previous ad is not reported; only the image path
			// sets it again.
			imageAdClickUrl = null;

			// Identifiers are appended before the listener sees the dictionary and before the
			// impression URL is built from it.
			appendAndroidIdToDictionaryUrlTrackers(dictionary);

			adType = AGUtility.getAdTypeFromDictionary(dictionary);

			class MetadataCompleteRunnable implements Runnable {
				@Override
				public void run() {
					if(AGAdJson.this.listener != null){
						AGAdJson.this.listener.onMetadataDownloadComplete(AGAdJson.this.dictionary, AGAdJson.this.adType);
					}
				}
			}
			// The posted runnable reads the fields when it runs, not when posted, so a request
			// finishing in between can change what the listener receives.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new MetadataCompleteRunnable());

			// This checks only the weak reference, not its referent, so a collected context still
			// reaches the code below.
			if ((dictionary == null) || (dictionary.length() == 0) || context == null) {
				return;
			}

			// If sendImpressionTracker was called before this point, the flag makes the impression
			// go out here. The flag is cleared even when the generated URL is empty, so that
			// impression is dropped.
			synchronized (this) {
				impressionTrakerUrl = AGUtility.generateImpressionUrl(dictionary, context.get());
				if(shouldSendImpression)
				{
					if(impressionTrakerUrl != null && !impressionTrakerUrl.equals(""))
						callUrl(impressionTrakerUrl);
					shouldSendImpression = false;
				}
			}
			// Ad types other than IMAGE and HTML5 get only the metadata callback.
			switch (adType) {
			case IMAGE:
				requestImagePayload();
				break;

			case HTML5:
				requestHtmlPayload();
				break;

			default:
				break;
			}
		}
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	private void requestImagePayload() {
		// The click URL is set before the payload is fetched, so it is already available when the
		// image callback fires.
		this.imageAdClickUrl = AGUtility.generateImageAdClickUrl(dictionary, context.get());
		String imagePayloadUrl = AGUtility.generateImagePayloadUrl(dictionary, context.get());
		// The prefix test matches both http and https; anything else is treated as a local file
		// path and read on the current worker thread.
		if(imagePayloadUrl.startsWith("http"))
			new Thread(new RequestRunable(imagePayloadUrl, context.get(), this, RequestRunable.CallBackMethod.REQUEST_IMAGE_PAYLOAD_RESULT)).start();
		else {
			Bitmap image = AGUtility.getImageFileContentsFromLocalStorage(imagePayloadUrl);
			requestImagePayloadResult(image);
		}
	}

	private void requestHtmlPayload() {
		String htmlPayloadUrl = AGUtility.generateHtmlPayloadUrl(dictionary, context.get());
		// Same split as the image path: a remote URL is downloaded on a new thread, and a local
		// path is read here.
		if(htmlPayloadUrl.startsWith("http"))
			new Thread(new RequestRunable(htmlPayloadUrl, context.get(), this, RequestRunable.CallBackMethod.REQUEST_HTML_PAYLOAD_RESULT)).start();
		else{
			String html = AGUtility.getFileContentsFromLocalStorage(htmlPayloadUrl);
			requestHtmlPayloadResult(html);
		}
	}

	/**
	 * The bitmap is null when the download failed or the bytes could not be decoded; the listener
	 * receives it as is.
	 */
	private void requestImagePayloadResult(Bitmap image){
		try {
			class ImagePayloadDownloadCompleteRunable implements Runnable{
				Bitmap imagePayloadResult;

				public ImagePayloadDownloadCompleteRunable(Bitmap imageResult){
					this.imagePayloadResult = imageResult;
				}

				@Override
				public void run() {
					if(listener != null){
						listener.onImagePayloadDownloadComplete(imagePayloadResult);
					}
				}
			}
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new ImagePayloadDownloadCompleteRunable(image));			
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	private void requestHtmlPayloadResult(String html) {
		try {
			String htmlToReturn = html;
			if (context != null && context.get() != null) {
				// Tokens are replaced from the current dictionary only while the context is alive;
				// otherwise the raw HTML is passed on.
				htmlToReturn = AGUtility.replaceTokens(htmlToReturn, dictionary, context.get());
			}

			class HtmlPayloadDownloadCompleteRunnable implements Runnable {
				String htmlPayloadResult;

				public HtmlPayloadDownloadCompleteRunnable(String htmlPayload) {
					this.htmlPayloadResult = htmlPayload;
				}
				@Override
				public void run() {
					if(listener != null){
						listener.onHtmlPayloadDownloadComplete(htmlPayloadResult);
					}
				}
			}
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new HtmlPayloadDownloadCompleteRunnable(htmlToReturn));
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Calling this twice before the metadata arrives still sends only one impression, because it
	 * only sets a flag; each call after the URL is known queues another send.
	 */
	public synchronized void sendImpressionTracker(){ 
		if(impressionTrakerUrl != null && !impressionTrakerUrl.equals(""))
			callUrl(impressionTrakerUrl);
		else 
			shouldSendImpression = true;
	}

	public void callUrl(String url){
		try {
			// URLs are queued with the cache manager instead of being requested here.
			AGCacheManager.getInstance().addUrlToQueue(url);
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	public void setTargetingParameter(String key, Object value) {
		try {
			// Reserved keys are ignored without any error, and the match ignores case, so "ag_r"
			// is refused just like "AG_R". A null key is also ignored.
			if (key != null && !key.equalsIgnoreCase(USER_DATA_ANDROID_ID_KEY_STRING)
					&& !key.equalsIgnoreCase(USER_DATA_GOOGLE_IFA_KEY_STRING)
					&& !key.equalsIgnoreCase(USER_DATA_GOOGLE_OPTOUT_KEY_STRING)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_NAME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_BUNDLE_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_ID)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SDK_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_BUILD)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_NAME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_DEVICE_MODEL)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_RANDOM_NUMBER)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LOCAL_TIME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SESSID)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LON)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LAT)) {
				// The value is used the next time a spot-id request builds its URL.
				if(parameters != null) parameters.put(key, value);
			}
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	public void removeTargetingParameter(String key) {
		try {
			// The same reserved list guards removal, so the coordinate keys written by requestJson
			// cannot be removed here.
			if (key != null && !key.equalsIgnoreCase(USER_DATA_ANDROID_ID_KEY_STRING)
					&& !key.equalsIgnoreCase(USER_DATA_GOOGLE_IFA_KEY_STRING)
					&& !key.equalsIgnoreCase(USER_DATA_GOOGLE_OPTOUT_KEY_STRING)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_NAME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_BUNDLE_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_APP_ID)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SDK_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_BUILD)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_NAME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SYSTEM_VERSION)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_DEVICE_MODEL)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_RANDOM_NUMBER)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LOCAL_TIME)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_SESSID)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LON)
					&& !key.equalsIgnoreCase(ALLOWED_TARGETING_PARAMETERS_KEY_STRING_LAT)) {
				if(parameters != null)parameters.remove(key);
			}
		} 
		catch (Exception ex) {
			Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
		}
	}

	public AGSpotView.AGSpotType getAdType(){
		return adType;
	}

	public String getImageAdClickUrl() {
		return imageAdClickUrl;
	}

	public String getImpressionTrakerUrl() {
		return impressionTrakerUrl;
	}

	public JSONObject getDictionary() {
		// Returns the live object that the worker threads replace and edit, not a copy.
		return dictionary;
	}

	public boolean isGeolocated() {
		return geolocated;
	}

	public void setListener(AGAdJsonListener listener) {
		this.listener = listener;
	}

	public boolean isCachedMode() {
		return cachedMode;
	}

	public void setCachedMode(boolean cachedMode) {
		this.cachedMode = cachedMode;
	}

	/**
	 * Metadata and payload callbacks are posted to the main looper; onRequestGeolocationComplete
	 * is called from the location listener instead.
	 */
	public interface AGAdJsonListener {
		void onMetadataDownloadComplete(JSONObject dictionaryResult, AGSpotView.AGSpotType adType);
		void onImagePayloadDownloadComplete(Bitmap imageResult);
		void onHtmlPayloadDownloadComplete(String htmlResult);
		void onRequestGeolocationComplete(Location location);
	}

	/**
	 * Holds only weak references, so a pending download does not keep the context or AGAdJson
	 * alive; if either is gone when the thread starts, nothing is fetched and no callback is made.
	 */
	private static class RequestRunable implements Runnable {
		private static final String LOG_TAG = "RequestRunable";
		private String url;
		private final WeakReference<Context> context;
		private final WeakReference<AGAdJson> callBack;
		/**
		 * Decides both how the response body is read and which AGAdJson method receives it.
		 */
		private CallBackMethod callBackMethod = CallBackMethod.NONE;
		private String responseString;
		private Bitmap responseBitmap;

		public enum CallBackMethod {
			NONE,
			REQUEST_JSON_RESULT,
			REQUEST_HTML_PAYLOAD_RESULT,
			REQUEST_IMAGE_PAYLOAD_RESULT
		}

		public RequestRunable(String url, Context context, AGAdJson callBack, CallBackMethod method) {
			if (method == null) {
				method = CallBackMethod.NONE;
			}

			this.url = url;
			this.context = new WeakReference<Context>(context);
			this.callBack = new WeakReference<AGAdJson>(callBack);
			this.callBackMethod = method;
			this.responseString = null;
			this.responseBitmap = null;
		}

		@Override
		public void run() {
			// Returning here means the listener gets no callback for this request.
			if (context == null || context.get() == null || callBack == null || callBack.get() == null) {
				Log.e(LOG_TAG, "Cannot run RequestRunable: context and/or callBack is null");
				return;
			}

			// Create an HttpClient that runs requests through AGHttpClient.agExecute()
			AGHttpClient agHttpClient = new AGHttpClient(context.get());

			this.responseString = null;
			this.responseBitmap = null;

			try {
				URI uri = AGUtility.urlStringToURI(this.url);
				if (uri == null) {
					Log.e(LOG_TAG, "ERROR: Cannot run RequestRunable: uri is null");
					// The finally block below still shuts down the client, but the result step is
					// skipped, so the listener hears nothing for this request.
					return;
				}

				HttpGet httpRequest = new HttpGet(uri);

				// Perform the HTTP GET request
				HttpResponse response = agHttpClient.agExecute(httpRequest);

				switch (callBackMethod) {
				case REQUEST_IMAGE_PAYLOAD_RESULT:
					// Retrieve a bitmap from the entity content
					byte[] data = EntityUtils.toByteArray(response.getEntity());
					// decodeByteArray returns null for bytes it cannot decode, and that null is
					// passed on to the image callback.
					responseBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					break;

				default:
					// Retrieve a string from the entity content
					ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
					response.getEntity().writeTo(byteArrayOS);
					byteArrayOS.close();
					// The bytes are decoded with the platform default charset.
					responseString = byteArrayOS.toString();
					break;
				}
			}
			catch (Exception ex ){
				Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
			}
			finally {
				// Runs after every request, whether it succeeded or failed, so each client is used
				// for a single GET.
				agHttpClient.getConnectionManager().shutdown();
			}

			// Pass the result to the callback
			if (callBackMethod != null) {
				try {
					// Checked again because AGAdJson may have been collected while the request was
					// running.
					if (callBack != null && callBack.get() != null) {
						switch (callBackMethod) {
						case REQUEST_JSON_RESULT:
							callBack.get().requestJsonResult(responseString);
							break;
						case REQUEST_HTML_PAYLOAD_RESULT:
							callBack.get().requestHtmlPayloadResult(responseString);
							break;
						case REQUEST_IMAGE_PAYLOAD_RESULT:
							callBack.get().requestImagePayloadResult(responseBitmap);
							break;
						default:
							break;
						}
					}
					else {
						Log.e(LOG_TAG, "Cannot post result of RequestRunable: callBack is null");
					}
				}
				catch (Exception ex) {
					Log.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
				}
			}
		}
	}
}
