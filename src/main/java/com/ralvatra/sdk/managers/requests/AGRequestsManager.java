/*
 * Stores outgoing GET requests in the database and sends them only while the device has a network
 * and a reachability URL has answered with status ok. Connectivity broadcasts, new inserts and
 * finished requests all lead into connectivityChange. That method clears the reachability state
 * when offline, sends a probe when reachability is unconfirmed or after 20 dispatched requests,
 * and otherwise takes the next row from the database. Each dispatched row is deleted. A request
 * with a status outside 2xx is inserted again with a higher fail count, up to three attempts in
 * all, and every finished request is announced with a local did_request_url_from_cache broadcast.
 * This work runs on short-lived threads and two executors, which share the counter and flag fields
 * without locking.
 */
package com.ralvatra.sdk.managers.requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvatra.sdk.AGUtility;
import com.ralvatra.sdk.model.AGHttpClient;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class AGRequestsManager {
    /**
     * Caps the number of attempts per URL. The first send has fail_count 0; failures one and two
     * insert the row again with counts 1 and 2; the third failure gives failCount 3, which is not
     * below 3, so the URL is dropped.
     */
    private static final int FAIL_URL_NUMBER_RETRIES = 3;
    private static final int MAX_CONCURRENT_CONNECTIONS = 5;
    /**
     * Once this many queue requests have been dispatched since the last confirmed probe,
     * connectivityChange probes the reachability URL again instead of dequeuing.
     */
    private static final int ENHANCED_REACHABILITY_COUNTER_MAX_VALUE = 20;
    private static final String LOG_TAG = "AGRequestsManager";
    private AGRequestsDbHelper dbHelper;
    private Context applicationContext;
    private ThreadPoolExecutor requestURLExecutor;
    private ThreadPoolExecutor enhancedReachabilityExecutor;
    private String enhancedReachabilityUrl;
    /**
     * Counts queue requests dispatched since the last successful probe. It resets to 0 on an ok
     * probe or when the network is lost.
     */
    private int enhancedReachabilityCounter = 0;
    private boolean enhancedReachabilityReachable = false;

    public AGRequestsManager(Context applicationContext) {
        this.applicationContext = applicationContext;
        dbHelper = AGRequestsDbHelper.init(this.applicationContext);
        if (this.applicationContext != null && dbHelper != null) {
            try {
                this.applicationContext.registerReceiver(
                        new ConnectivityChangeReceiver(this),
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                // Core and maximum size are both five and the queue is unbounded, so at most five
                // URL requests run at once and any others wait in the executor queue.
                requestURLExecutor =  new ThreadPoolExecutor(MAX_CONCURRENT_CONNECTIONS,
                        MAX_CONCURRENT_CONNECTIONS, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                // A single thread runs the reachability probes one at a time.
                enhancedReachabilityExecutor =  new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                enhancedReachabilityUrl = AGUtility.getEnhancedReachabilityUrl(this.applicationContext);
            }
            catch (Exception e ) {
                Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }
        else {
            Log.e(LOG_TAG, "ERROR: cannot create AGRequestsManager: context or database handler is null");
        }
    }

    /**
     * The creation time is taken now in Unix seconds, and the database insert runs on its own
     * thread so the caller does not wait on disk I/O.
     */
    public void addUrlToQueue(String url) {
        if ( url != null )
            addUrlToQueueAsync(url, (int)(new Date().getTime() / 1000L), 0);
    }

    /**
     * onReceive runs on the main thread, so the database and network work of connectivityChange is
     * moved to a new thread.
     */
    private void connectivityChangeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectivityChange();
            }
        }).start();
    }

    private void connectivityChange() {
        try {
            if ( applicationContext == null ) {
                Log.e(LOG_TAG, "ERROR: cannot handle connectivityChange: context is null");
                return;
            }
            // The three branches are: offline clears the state; unconfirmed or over the count
            // probes; otherwise dequeue. For example, with reachable true and counter 20, the
            // second branch sends a probe rather than dequeuing.
            boolean connectedOrConnecting = isConnectedOrConnecting();
            if ( !connectedOrConnecting ) {
                enhancedReachabilityCounter = 0;
                enhancedReachabilityReachable = false;
            }
            else if ( !enhancedReachabilityReachable || enhancedReachabilityCounter >= ENHANCED_REACHABILITY_COUNTER_MAX_VALUE ) {
                if ( enhancedReachabilityExecutor.getPoolSize() < MAX_CONCURRENT_CONNECTIONS ) {
                    enhancedReachabilityExecutor.execute(new RequestURLRunnable(enhancedReachabilityUrl,
                            RequestURLRunnable.CallBackMethod.REQUEST_ENHANCED_REACHABLITY_RESULT,this));
                }
            }
            else {
                requestUrlFromQueue();
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Returns false when there is no active network, or when looking up the service or network
     * info throws.
     */
    private boolean isConnectedOrConnecting() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG,  e.getMessage(), e);
        }
        return false;
    }

    // Should call in background thread
    private void requestEnhancedReachabilityResult(int status, String responseString) {
        // A missing body or a non-2xx status leaves both flags unchanged and dispatches nothing
        // from this path.
        if (responseString == null || status < 200 || status >= 300)
            return;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // The body must be a JSON object whose status field equals ok in any letter case, such
            // as {"status":"OK"}. Any other value marks the endpoint as unreachable.
            if (jsonObject.has("status") &&
                    jsonObject.optString("status").equalsIgnoreCase("ok")) {
                enhancedReachabilityCounter = 0;
                enhancedReachabilityReachable = true;
            } else {
                enhancedReachabilityReachable = false;
            }
            if (enhancedReachabilityReachable)
                requestUrlFromQueue();
            }
        catch (JSONException e) {}
    }

    // Should call in background thread
    private void requestUrlFromQueue() {
        try {
            // When all five worker threads are busy, nothing is dequeued. The row stays in the
            // database, and the next completion calls connectivityChange again.
            if ( requestURLExecutor.getActiveCount() ==  MAX_CONCURRENT_CONNECTIONS ) {
                return;
            }
            if ( applicationContext == null ) {
                Log.e(LOG_TAG, "ERROR: Cannot request url form queue: context is null");
                return;
            }
            // This call also deletes the returned row from the database.
            JSONObject currentRequestsQueueDict = dbHelper.selectNextRequest();
            if ( currentRequestsQueueDict == null || currentRequestsQueueDict.length() == 0 )
                return;
            // Each dispatched request moves the count toward the threshold that triggers the next
            // probe.
            enhancedReachabilityCounter++;
            requestURLExecutor.execute(new RequestURLRunnable(currentRequestsQueueDict,
                    RequestURLRunnable.CallBackMethod.REQUEST_URL_FROM_QUEUE_RESULT,this));
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
    }

    // Should call in background thread
    private void requestUrlFromQueueResult(int status, String responseString, JSONObject currentRequestsQueueDict) {
        try {
            if ( applicationContext != null) {
                // The local broadcast goes only to receivers in this app process. The url and
                // status extras are added only when the row is present, and the status is sent as
                // a string.
                Intent intent = new Intent("did_request_url_from_cache");
                if ( currentRequestsQueueDict != null && currentRequestsQueueDict.optString("url") != null ) {
                    intent.putExtra("url", currentRequestsQueueDict.optString("url"));
                    intent.putExtra("status", String.valueOf(status));
                }
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            }
            // After a success, the next row is taken right away through connectivityChange. After
            // a failure, the row is requeued, and that path also ends in connectivityChange.
            if (status >= 200 && status < 300)
                connectivityChange();
            else
                requeueCurrentConnectionUrlInDB(currentRequestsQueueDict);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
    }

    private void requeueCurrentConnectionUrlInDB(JSONObject currentRequestsQueueDict) {
        try {
            // make sure we need to resend the url
            if ( currentRequestsQueueDict != null ) {
                String url = currentRequestsQueueDict.optString("url");
                // The new count is one more than the stored one. For example, a row with
                // fail_count 1 fails again and gets 2, and since 2 < 3 it is requeued.
                int failCount = 1;
                if ( currentRequestsQueueDict.has("fail_count") )
                    failCount += currentRequestsQueueDict.optInt("fail_count");
                // we give up re requesting the URL when the URL was retried too much
                if (url != null && failCount < FAIL_URL_NUMBER_RETRIES ) {
                    // The original creation timestamp is kept, so a retried request sends the same
                    // timestamp query parameter as the first attempt.
                    int timestamp = currentRequestsQueueDict.optInt("timestamp");
                    addUrlToQueue(url, timestamp, failCount);
                }
            }
            // Runs whether or not the URL was requeued, so one dropped request does not stop the
            // queue from draining.
            connectivityChange();
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * The local class keeps the three arguments for the thread that does the insert off the
     * caller's thread.
     */
    private void addUrlToQueueAsync(String url, int timestamp, int failCount) {
        class AddUrlToQueueRunnable implements Runnable {
            String url;
            int timestamp;
            int failCount ;
            public AddUrlToQueueRunnable(String url, int timestamp, int failCount) {
                this.url = url;
                this.timestamp = timestamp;
                this.failCount = failCount;
            }
            public void run() {
                addUrlToQueue(this.url, this.timestamp, this.failCount);
            }
        }
        new Thread(new AddUrlToQueueRunnable(url, timestamp, failCount)).start();
    }

    private void addUrlToQueue(String url, int timestamp, int failCount){
        // we are always using int for time
        int failTimestamp = -1;
        if ( failCount > 0 )
            failTimestamp = (int)(new Date().getTime() / 1000L);
        dbHelper.insertUrl(url, timestamp, failCount, failTimestamp);
        // The insert is followed right away by a dispatch attempt, so a new URL can go out without
        // waiting for a connectivity broadcast.
        connectivityChange();
    }

    /**
     * Holds the manager only weakly, so the registered receiver does not keep it alive. Once the
     * manager is collected, broadcasts are ignored.
     */
    private static class ConnectivityChangeReceiver extends BroadcastReceiver {
        private WeakReference<AGRequestsManager> callback;
        public ConnectivityChangeReceiver(AGRequestsManager callback){
            this.callback = new WeakReference<AGRequestsManager>(callback);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( callback != null && callback.get() != null )
                callback.get().connectivityChangeAsync();
        }
    }

    /**
     * Sends one GET on an executor thread, then passes the status and body back to the manager
     * method chosen by callBackMethod.
     */
    private static class RequestURLRunnable implements Runnable{
        private static final String LOG_TAG = "RequestURLRunable";
        public enum CallBackMethod {
            REQUEST_ENHANCED_REACHABLITY_RESULT,
            REQUEST_URL_FROM_QUEUE_RESULT
        }
        private CallBackMethod callBackMethod;
        private String url;
        private WeakReference<AGRequestsManager> callback;
        private JSONObject currentRequestsQueueDict;

        /**
         * Keeps the value -1 when the request throws before a status is read. -1 is outside 2xx,
         * so a queue request is treated as failed and a probe is ignored.
         */
        private int statusCode = -1;

        public RequestURLRunnable(String url, CallBackMethod callBackMethod, AGRequestsManager callback) {
            this.callBackMethod = callBackMethod;
            this.url = url;
            this.callback = new WeakReference<AGRequestsManager>(callback);
        }

        /**
         * Builds the request URL from the row, adding its timestamp as a query parameter.
         */
        public RequestURLRunnable(JSONObject currentRequestsQueueDict, CallBackMethod callBackMethod, AGRequestsManager callback) {
            this.callBackMethod = callBackMethod;
            this.currentRequestsQueueDict = currentRequestsQueueDict;
            url = null;
            if ( currentRequestsQueueDict != null ) {
                url = this.currentRequestsQueueDict.optString("url");
                String timestamp = String.valueOf(this.currentRequestsQueueDict.optInt("timestamp"));
                if ( timestamp != null)
                    url = AGUtility.appendUrlQueryParameter(url, "timestamp", timestamp);
            }
            this.callback = new WeakReference<AGRequestsManager>(callback);
        }

        public void run() {
            try {
                if (callback == null || callback.get() == null) {
                    Log.e(LOG_TAG, "ERROR: Cannot run RequestURLRunable: callback is null");
                    return;
                }
                AGRequestsManager cb = callback.get();
                AGHttpClient agHttpClient = new AGHttpClient(cb.applicationContext);
                statusCode = -1;
                String responseString = null;
                try {
                    URI uri = AGUtility.urlStringToURI(url);
                    if ( uri == null ) {
                        Log.e(LOG_TAG, "ERROR: Cannot run RequestURLRunable: uri is null. Callback method: " +
                                callBackMethod.toString() + " currentRequestsQueueDict: " +
                                String.valueOf(currentRequestsQueueDict));
                        return;
                    }
                    HttpGet httpGet = new HttpGet(uri);
                    HttpResponse response = agHttpClient.agExecute(httpGet);
                    statusCode = response.getStatusLine().getStatusCode();

                    // Reads the whole response body into memory. ByteArrayOutputStream.toString()
                    // decodes it with the platform default charset.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                    response.getEntity().getContent().close();
                }
                catch (IllegalStateException ignored){
                }
                catch (Exception ignored){
                }
                finally {
                    // Shuts down this runnable's client in every case, since each run creates its
                    // own AGHttpClient.
                    agHttpClient.getConnectionManager().shutdown();
                }

                try {
                    // The weak reference is checked again because the manager may have been
                    // collected while the request was running.
                    if (callback == null || callback.get() == null) {
                        Log.e(LOG_TAG, "Cannot post result of RequestURLRunable: callBack is null");
                        return;
                    }

                    if (CallBackMethod.REQUEST_ENHANCED_REACHABLITY_RESULT == callBackMethod) {
                        callback.get().requestEnhancedReachabilityResult(statusCode, responseString);
                    } else if (CallBackMethod.REQUEST_URL_FROM_QUEUE_RESULT == callBackMethod) {
                        callback.get().requestUrlFromQueueResult(statusCode, responseString, currentRequestsQueueDict);
                    }
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Error: " + e.getMessage(), e);
            }
        }
    }
}
