package com.ralvatra.sdk.managers.adcache;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Retrieves a list of the cached ad urls 
 * 
 *
 */
public class ListAdsRunnable implements Runnable {
	
	private AGAdCacheDbHelper dbHelper;
	/**
	 * Held until the result is delivered; no listener falls back to a no-op.
	 */
	private AGAdCacheEventListener listener;
	
	
	public ListAdsRunnable(AGAdCacheDbHelper dbHelper, AGAdCacheEventListener listener){
		this.dbHelper = dbHelper;
		this.listener = listener;
	}
	
	private AGAdCacheEventListener getListener(){
		if (listener != null) {
			return listener;
		} else {
			// when no listener is set
			return new AGAdCacheEventListener(){};
		}
	}
	

	
	private void onAdsListed(final List<String> adUrls){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				getListener().onListUrlsReady(adUrls);
			}
		});
	}
	
	/**
	 * The list may be empty but is never null. It is delivered on the main thread.
	 */
	public void run(){
		List<String> adUrls = dbHelper.listAds();
		this.onAdsListed(adUrls);
	}
}
