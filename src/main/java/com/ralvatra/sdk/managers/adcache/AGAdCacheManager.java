package com.ralvatra.sdk.managers.adcache;

import android.content.Context;

/**
 * Manages the files cache management for tinyads
 */
public class AGAdCacheManager {
    private Context applicationContext;
    private AGAdCacheDbHelper dbHelper;

    /**
     * One db helper is shared by all runnables. Its synchronized methods serialize database access
     * across the threads started below.
     */
    public AGAdCacheManager(Context context){
        applicationContext = context;
        dbHelper = new AGAdCacheDbHelper(applicationContext);
    }






    /* PUBLIC API */



    /**
     * Starts a caching operation of an ad
     * Calls the listener when the operation is performed (or on error)
     *
     * @param url the remote ad url
     * @param listener where to notify results
     */
    public void cacheAd(String url, AGAdCacheEventListener listener){
        // One new thread per call with no queue or limit, so two calls for the same url run
        // concurrently.
        new Thread(new CacheAdRunnable(url, applicationContext, dbHelper, listener)).start();
    }

    /**
     * Reads and returns the local stored information about an ad.
     * Calls the listener with the result
     *
     * @param url the remote ad url
     * @param listener where to notify results
     */
    public void getAd(String url, AGAdCacheEventListener listener){
        new Thread(new SelectAdRunnable(dbHelper, url, listener, applicationContext)).start();
    }

    /**
     * Reads and returns the local stored urls of cached ads.
     * Calls the listener when the results are ready.
     *
     * @param listener where to notify results
     */
    public void listAds(AGAdCacheEventListener listener){
        new Thread(new ListAdsRunnable(dbHelper, listener)).start();
    }

    /**
     * Deletes the local information about an ad.
     * Calls the listener when ready
     *
     * @param url the remote ad url
     */
    public void deleteAd(String url, AGAdCacheEventListener listener){
        new Thread(new DeleteAdRunnable(applicationContext, dbHelper, url, listener)).start();
    }
}
