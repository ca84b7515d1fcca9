/*
 * Sends analytics stats through TN spot views. Each activity gets one invisible spot view,
 * attached to its content view when there is one and cached on the activity.
 * notifyTNSpotViewUpdated and notifyTN put a spot view in the transient store and send a local
 * broadcast carrying its key together with a title or JSON params. A registered
 * TNBroadcastReceiver fetches the view back, merges the title, the params and its own params, and
 * calls sendTNStat. sendTNStat adds the app name and install time as targeting parameters and
 * starts an update. The generic listener shows the view when an ad arrives and hides it when one
 * fails.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.ralvatra.sdk.model.AGCGSize;
import com.tomorrownetworks.wrapper.TNController;
import com.tomorrownetworks.wrapper.TNSpotEventListener;
import com.tomorrownetworks.wrapper.TNSpotView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.MTTransientDataStore;
import org.renbenex.medtracker.sponsor.MTSponsor;

public class MTAnalyticsUtil {

	/**
	 * Convenience method for get TN ad image
	 */
	public static TNSpotView getTNSpotView(Context context) {
		AGCGSize size = new AGCGSize(0, 0);

		String unRestricted_key = MTValues.getString(R.string.TN_UNRESTRICTED);

		return new TNSpotView(context, size, unRestricted_key, false);
	}

	public static TNSpotView registerTNSpotView(MTBaseActivity activity) {

		// The first call builds the spot view, attaches it and caches it in activity.mSpotView;
		// later calls return the cached view.
		if (activity.mSpotView == null) {

			TNSpotView spotview = MTAnalyticsUtil.getTNSpotView(activity);

			TNSpotEventListener listener = MTAnalyticsUtil.getGenericTNSpotEventListener(activity,
					spotview);
			spotview.addEventListener(listener);

			// When the activity has no content view, the spot view is cached without being
			// attached.
			View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			if (parentView != null) {
				ViewGroup parent = (ViewGroup) parentView;
				parent.addView(spotview);
			}
			// Stays invisible until the listener's onReceiveAd shows it.
			spotview.setVisibility(View.INVISIBLE);

			activity.mSpotView = spotview;
		}

		return activity.mSpotView;
	}

	public static void sendTNStat(Context context, View parentView, TNSpotView spot, Map<String, String> data) {

		// The chip key and app id are set on every call, before the spot updates.
		TNController.getInstance().setChipKey(context, MTValues.getTNChipKey(), MTValues.getTNAppID());

		// Give a parent only for a spot view that has none yet, because Android refuses to add a
		// view that already has a parent.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView;
			parent.addView(spot);
		}

		spot.setVisibility(View.INVISIBLE);

		// A null map is replaced; a map that is passed in is changed in place by the puts below.
		if (data == null) {
			data = new HashMap<String, String>();
		}

		data.put("AppName", MTValues.getAppName());
		// Assumes a non-null install time, since toString is called on it.
		String install_time_str = MTPreferenceUtil.getInstallationTime().toString();
		data.put("InstallTime", install_time_str);

		// Every entry becomes a targeting parameter, and AppName and InstallTime overwrite any
		// caller values under those keys.
		for (String key : data.keySet()) {
			String value = data.get(key);
			MTDebug.log("TN Stat: " + key + " " + value);

			spot.setTargetingParameter(key, value);
		}

		spot.startUpdate();
	}

	/**
	 * Action for every TN stat broadcast: both notify methods send it, and the receiver's filter
	 * matches it.
	 */
	private final static String TNSpotViewBroadcast = "TNSpotViewBroadcast";

	/**
	 * This extra holds the transient store key for the spot view, not the view itself.
	 */
	private final static String TNSpotViewExtra = "TNSpotViewExtra";
	private final static String TNSpotViewExtraParams = "TNSpotViewExtraParams";

	public static void notifyTNSpotViewUpdated(Context context, TNSpotView view, String viewTitle) {
		Intent notificationIntent = new Intent(TNSpotViewBroadcast);

		// With a null view, the broadcast goes out with no extras.
		if (view != null) {
			// tn spot view is a reference to ui element, so in order to save
			// room in intent extra, I store the reference.
			String tnSpotView_StoredKey = MTTransientDataStore.storeData(view);

			notificationIntent.putExtra(TNSpotViewExtra, tnSpotView_StoredKey);
			// A title makes the receiver mark the stat as a page view with this name.
			notificationIntent.putExtra("title", viewTitle);
		}

		LocalBroadcastManager.getInstance(MTApp.getContext()).sendBroadcast(notificationIntent);
	}

	// an post that post on behalf of other controller in order to track
	// sponsorship click
	public static void notifyTNSponsorship(MTBaseActivity activity, MTSponsor sponsor, String origin) {

		// Spaces are removed, so sponsor Blue Sky sends key BlueSkySponsorshipClick with the
		// origin as its value.
		String sponsorName = sponsor.getName().replace(" ", "");
		notifyTN(activity, sponsorName + "SponsorshipClick", origin);
	}

	/**
	 * Use this when parameter of TN is default and if the TN post needs to be
	 * in the form of {"AppName": "some random name"} or {"RandomParam":
	 * "randomValue"}
	 */
	public static void notifyTN(MTBaseActivity activity, String key, String value) {
		JSONObject tn_params = new JSONObject();

		try {
			// If the put fails, the params stay empty and the broadcast still goes out.
			tn_params.put(key, value);
		} catch (JSONException e) {
		}

		// Makes sure the activity has its cached spot view, building and attaching one on first
		// use.
		TNSpotView notifySpotView = MTAnalyticsUtil.registerTNSpotView(activity);

		Intent notificationIntent = new Intent(TNSpotViewBroadcast);

		if (notifySpotView != null) {
			String tnSpotView_StoredKey = MTTransientDataStore.storeData(notifySpotView);

			notificationIntent.putExtra(TNSpotViewExtra, tnSpotView_StoredKey);
			// The params travel as JSON text, and with no title the receiver adds no page-view
			// keys.
			notificationIntent.putExtra(TNSpotViewExtraParams, tn_params.toString());
		}

		LocalBroadcastManager.getInstance(MTApp.getContext()).sendBroadcast(notificationIntent);
	}

	/**
	 * Registers on the app-wide local broadcast manager for the TN action only.
	 */
	public static void registerTNSpotViewBroadcastReceiver(TNBroadcastReceiver tnReceiver) {
		LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(tnReceiver,
				new IntentFilter(MTAnalyticsUtil.TNSpotViewBroadcast));
	}

	public static void unregisterTNSpotViewBroadcastReceiver(TNBroadcastReceiver tnReceiver) {
		LocalBroadcastManager.getInstance(MTApp.getContext()).unregisterReceiver(tnReceiver);
	}

	public static abstract class TNBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Subclasses supply extra targeting pairs, or null; these are merged last, so they
		 * override title and broadcast params under the same key.
		 */
		public abstract Map<String, String> getSpotViewParams();

		@Override
		public final void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			String tnSpotView_StoredKey = intent.getStringExtra(MTAnalyticsUtil.TNSpotViewExtra);

			TNSpotView view = (TNSpotView) MTTransientDataStore.retrieveData(tnSpotView_StoredKey);

			// If the key no longer resolves to a view, the broadcast is dropped and no stat is
			// sent.
			if (view != null) {
				Map<String, String> existingData = new HashMap<String, String>();

				if (title != null) {
					existingData.put("ViewType", "page view");
					existingData.put("ViewName", title);
				}

				// Use additional params in the broadcast if available
				String jsonParamsStr = intent.getStringExtra(TNSpotViewExtraParams);
				if (jsonParamsStr != null) {
					try {
						JSONObject jsonParams = new JSONObject(jsonParamsStr);
						// Each JSON key becomes a map entry, with getString turning non-string
						// values into text; a parse error keeps the entries added so far.
						Iterator<?> keys = jsonParams.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							String value = jsonParams.getString(key);

							existingData.put(key, value);
						}
					} catch (JSONException e) {
					}
				}

				Map<String, String> data = getSpotViewParams();

				if (data != null) {
					for (String key : data.keySet()) {
						existingData.put(key, data.get(key));
					}
				}

				// No parent is passed, so the view is not added to a layout again.
				MTAnalyticsUtil.sendTNStat(context, null, view, existingData);
			}
		}
	}

	public static TNSpotEventListener getGenericTNSpotEventListener(final Activity activity, final TNSpotView spotView) {
		return new TNSpotEventListener() {

			@Override
			public void onReceiveAd(TNSpotView ad) {
				ad.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailedToReceiveAd(TNSpotView ad, int res) {
				// A failed ad takes no layout space and is redrawn.
				ad.setVisibility(View.GONE);
				ad.invalidate();
			}

			public void onMetadataReceive(String appId) {

			}

			@Override
			public boolean shouldStartUrlLoading(final TNSpotView ad, String url) {
				// Lets the spot view load any URL it is asked to open.
				return true;
			}

			@Override
			public void onAdExpand(TNSpotView ad) {

			}

			public void onRequestGeolocationComplete(com.tomorrownetworks.wrapper.TNSpotView arg0, Location location) {

			}

			public boolean shouldStartRegEvent(com.tomorrownetworks.wrapper.TNSpotView ad, String regEvent,
					String params) {
				// Registration events are refused.
				return false;
			}

			public void onCallRegEvent(com.tomorrownetworks.wrapper.TNSpotView ad, String regEvent, String params) {

			};

			public void onFailedLoadingAd(com.tomorrownetworks.wrapper.TNSpotView ad) {

			}

			public void onFinishLoadingAd(com.tomorrownetworks.wrapper.TNSpotView ad) {

			}

			public void onReceiveUnrecognizedAdType() {

			};

			public boolean onHideCustomView() {
				return false;
			};

			public boolean onShowCustomView(android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
				return false;
			};
			
			// HTML passes through unchanged.
			public String onHtmlReady(String html) {return html;};

			@Override
			public void onAdRemovedFromSuperView() {
				// The runnable posted to the UI thread does nothing.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (spotView != null) {

							}
						}
					});
				}
			}
		};
	}
}
