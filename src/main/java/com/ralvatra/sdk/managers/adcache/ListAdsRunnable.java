package com.ralvatra.sdk.managers.adcache;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Retrieves a list of the cached ad urls 
 * 
 *
 */
public class ListAdsRunnable implements Runnable {
	
	private AGAdCacheDbHelper dbHelper;
	/**
	 * Weak, so a collected listener falls back to a no-op and the result is dropped.
	 */
	private WeakReference<AGAdCacheEventListener> listener;
	
	
	public ListAdsRunnable(AGAdCacheDbHelper dbHelper, AGAdCacheEventListener listener){
		this.dbHelper = dbHelper;
		this.listener = new WeakReference<AGAdCacheEventListener>(listener);
	}
	
	private AGAdCacheEventListener getListener(){
		if (listener != null && listener.get() != null) {
			return listener.get();
		} else {
			// when its not possible to get a listener (timeout or not set)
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
