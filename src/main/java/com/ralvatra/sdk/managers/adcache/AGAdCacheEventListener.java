package com.ralvatra.sdk.managers.adcache;

import java.util.List;

import org.json.JSONObject;

/**
 * Listener for ad caching events
 */
public abstract class AGAdCacheEventListener {
	
	/**
	 * Every callback is an empty default, so subclasses override only what they need. The
	 * runnables invoke them on the main thread.
	 */
	public void onAdCached(String url){};
	public void onError(String url, AGAdCacheError error){};
	public void onAdGetReady(JSONObject result){}; // raw AdJson + metadata
	public void onAdDeleted(String url){}; // when ad deletion is complete for an url
	public void onListUrlsReady(List<String> urls){}; // when the list of ad urls is ready
	
}
