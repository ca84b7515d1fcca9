package com.ralvatra.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralvatra.sdk.managers.adcache.AGAdCacheEventListener;
import com.ralvatra.sdk.managers.adcache.AGAdCacheManager;
import com.ralvatra.sdk.managers.bundle.AGBundleManager;
import com.ralvatra.sdk.managers.requests.AGRequestsManager;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * This class Manages processing, saving and retrieving ad bundles
 *
 */
public class AGCacheManager {
    private static final String LOG_TAG = "AGCacheManager";
    private static final String AG_SDK_PREFS = "AGSdkPrefs";

    private boolean initialized = false;
    private Context applicationContext;
    private AGAdCacheManager adCacheManager;
    private AGBundleManager bundleManager;
    private AGRequestsManager requestManager;
    
    // Keeping the info object for the whole life time and just do the requests in background
    private AGAdvertisingIdClient.Info googleIfaInfo = null;


    // static instance
    private static AGCacheManager singleton;
    /**
     * Synchronized so concurrent first calls share one instance. The instance has no managers
     * until initialize succeeds, and every ad, request and bundle method below needs them.
     */
    public static synchronized AGCacheManager getInstance(){
        if (singleton == null){
            singleton = new AGCacheManager();
        }

        return singleton;
    }


    /**
     * Idempotent: once initialized, later calls return this and ignore their context. A null
     * context returns null and leaves the instance uninitialized, so chained calls must check the
     * result.
     */
    public synchronized AGCacheManager initialize(Context context){
        if (initialized){
            return this;
        }

        if (context == null){
            Log.e(LOG_TAG, "ERROR: Cannot initialize AGCacheManager: context is null");
            return null;
        }

        // Save the application context
        applicationContext = context.getApplicationContext();
        // create the managers with the application context
        adCacheManager = new AGAdCacheManager(context.getApplicationContext());
        bundleManager = new AGBundleManager(context.getApplicationContext());
        requestManager = new AGRequestsManager(context.getApplicationContext());


        // Set before the IFA load. A failure there is only logged and never causes the managers to
        // be rebuilt.
        initialized = true;
        // Initialize the google IFA
        loadIfaInfo();

        return this;
    }

    /**
     * Initializes the googleIfaInfo object from previously saved data or
     * default info (not optout and no id)
     * then start a background thread to make a request to the play store services
     * to fetch the information
     */
    private void loadIfaInfo(){
        try {
            // On the first load googleIfaInfo is still null, so the defaults resolve to a null id
            // and optout false. Saved values replace them once a lookup has succeeded.
            SharedPreferences settings = applicationContext.getSharedPreferences(AG_SDK_PREFS, Context.MODE_PRIVATE);
            String googleIfa =  settings.getString("googleIfa", getGoogleIfa());
            boolean googleIfaOptout =  settings.getBoolean("googleIfaOptout", getGoogleIfaOptout());

            // A placeholder built from the saved values, so getGoogleIfa and getGoogleIfaOptout
            // answer at once while the real lookup runs.
            googleIfaInfo = new AGAdvertisingIdClient
                    .Info(googleIfa, googleIfaOptout);

            setIfaInfoAsync();
        } catch (Exception e){
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Binds the googleIfaInfo with the one retrieved from the play store
     */
    private void setIfaInfoAsync(){
        // Each call starts its own thread. Until it finishes, readers see the placeholder.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // If the lookup throws, the placeholder stays and nothing is saved.
                    googleIfaInfo = AGAdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                    // Runs after the field is replaced, because saveTmpIfaInfo reads through the
                    // getters and so persists the freshly fetched values for the next start.
                    saveTmpIfaInfo();
                } catch (Exception e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * stored the googleIfaInfo (temporary)
     */
    private void saveTmpIfaInfo(){
        try {
            SharedPreferences settings = applicationContext.getSharedPreferences(AG_SDK_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("googleIfa", getGoogleIfa());
            editor.putBoolean("googleIfaOptout", getGoogleIfaOptout());

            // commit writes synchronously, which is acceptable here because this only runs on the
            // background thread.
            editor.commit();
        } catch (Exception e){
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * get the current google IFA
     * @return the google IFA, or null if unknown
     */
    public String getGoogleIfa(){
        // Null until loadIfaInfo has run, or when the stored or fetched id is null.
        return googleIfaInfo != null ? googleIfaInfo.getId() : null;
    }

    /**
     * gets the current google IFA optout flag
     * @return boolean
     */
    public boolean getGoogleIfaOptout(){
        // False when no info is available yet.
        return googleIfaInfo != null ? googleIfaInfo.isLimitAdTrackingEnabled() : false;
    }







    /* Ad cache API */



    /**
     * Starts a caching operation of an ad
     * Calls the listener when the operation is performed (or on error)
     *
     * @param url the remote ad url
     * @param listener where to notify results
     */
    public void cacheAd(String url, AGAdCacheEventListener listener){
        // Requires a successful initialize; otherwise adCacheManager is null. The listener is
        // called on the main thread.
        adCacheManager.cacheAd(url, listener);
    }

    /**
     * Reads and returns the local stored information about an ad.
     * Calls the listener with the result
     *
     * @param url the remote ad url
     * @param listener where to notify results
     */
    public void getCachedAd(String url, AGAdCacheEventListener listener){
        adCacheManager.getAd(url, listener);
    }

    /**
     * Deletes the local information about an ad.
     * Calls the listener when ready
     *
     * @param url the remote ad url
     */
    public void deleteCachedAd(String url, AGAdCacheEventListener listener){
        adCacheManager.deleteAd(url, listener);
    }

    /**
     * Reads and returns the local stored urls of cached ads.
     * Calls the listener when the results are ready.
     *
     * @param listener where to notify results
     */
    public void listCachedAds(AGAdCacheEventListener listener){
        adCacheManager.listAds(listener);
    }





    /* Requests manager API */
    /**
     *
     * Adds a url to the queue of tracking (impressions/clicks)
     *
     * @param url a url to do the http GET request later
     */
    public void addUrlToQueue(String url){
        // Requires a successful initialize, like every method below.
        requestManager.addUrlToQueue(url);
    }





    /* Bundle manager API */

    /**
     * Asynchronously removes all RalvaTra Ads from local storage
     */
    public void flushAllAdsAsync(){
        bundleManager.flushAllAdsAsync();
    }

    /**
     * Synchronously removes all RalvaTra Ads from local storage
     */
    public void flushAllAds(){
        bundleManager.flushAllAds();
    }


    /**
     * Asynchronously removes all the ads with the given edition name
     * @param editionName the edition name
     */
    public void flushAdsForEditionNameAsync(String editionName){
        bundleManager.flushAdsForEditionNameAsync(editionName);
    }

    /**
     * Synchronously removes all the ads with the given edition name
     * @param editionName the edition name
     */
    public void flushAdsForEditionName(String editionName){
        bundleManager.flushAdsForEditionName(editionName);
    }

    /**
     * Asynchronously process an ads bundle and save the ads associated with the
     * editionName
     * @param bundleInputStream the bundle data
     * @param editionName the edition name
     */
    public void processAdsBundleAsync(InputStream bundleInputStream,
                                      String editionName){
        bundleManager.processAdsBundleAsync(bundleInputStream, editionName);
    }

    /**
     * Synchronously process an ads bundle and save the ads associated with the
     * editionName
     * @param bundleInputStream the bundle data
     * @param editionName the edition name
     * @return boolean ok flag
     */
    public boolean processAdsBundle(InputStream bundleInputStream, String editionName){
        return bundleManager.processAdsBundle(bundleInputStream, editionName);
    }

    /**
     * Synchronously process an ads bundle preview and save the ads associated.
     *
     * @param bundleInputStream the bundle data
     * @return boolean ok flag
     */
    public boolean processAdsPreviewBundle(InputStream bundleInputStream){
        return bundleManager.processAdsPreviewBundle(bundleInputStream);
    }


    /**
     * Returns an ad json object associated with the specified spot name
     * and the edition name value
     * @param spotName the spot name
     * @param editionName the edition name
     * @return JSONObject
     */
    public JSONObject selectAdJson(String spotName, String editionName){
        return bundleManager.selectAdJson(spotName, editionName);
    }

    /**
     * Returns the single ad source coming from an ads preview bundle
     * @param adUnitId the ad unit id
     * @return JSONObject
     */
    public JSONObject selectPreviewBundleAdJson(String adUnitId){
        return bundleManager.selectPreviewBundleAdJson(adUnitId);
    }


}
