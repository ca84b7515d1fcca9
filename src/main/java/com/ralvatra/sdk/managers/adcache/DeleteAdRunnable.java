package com.ralvatra.sdk.managers.adcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvatra.sdk.AGUtility;

import java.io.File;

/**
 * Deletes an ad given its tinyad url
 * Deletes recursively the ad in cache folder
 * and the corresponding row in DB
 * 
 *
 */
public class DeleteAdRunnable implements Runnable {
	private static final String LOG_TAG = "DeleteAdRunnable";
	
	private String url;
	private AGAdCacheDbHelper dbHelper;
	/**
	 * Held until the result is delivered, so a listener the caller does not keep still hears it.
	 * No listener falls back to a no-op.
	 */
	private AGAdCacheEventListener listener;
	private Context context;
	
	
	public DeleteAdRunnable(Context context, AGAdCacheDbHelper dbHelper, String url, AGAdCacheEventListener listener){
		this.url = url;
		this.dbHelper = dbHelper;
		this.listener = listener;
		this.context = context;
	}
	
	private AGAdCacheEventListener getListener(){
		if (listener != null) {
			return listener;
		} else {
			// when no listener is set
			return new AGAdCacheEventListener(){};
		}
	}
	
	
	private void onAdDeleted(final String url){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				getListener().onAdDeleted(url);
			}
		});
	}
	
	public void run(){
		// The row is removed before the folder. onAdDeleted fires whether or not either existed,
		// and this runnable never reports an error.
		dbHelper.deleteAd(url);
		
		String adDirPath = AGUtility.getAgCachedAdLocalDir(context, url);
		File f = new File(adDirPath);

		if(f.exists()){
			Log.i(LOG_TAG, "Ad folder exists");
			// Deletes recursively, covering every file saved for this url.
			AGUtility.deleteFolder(f);
		} 
		
		this.onAdDeleted(this.url);
	}
}
