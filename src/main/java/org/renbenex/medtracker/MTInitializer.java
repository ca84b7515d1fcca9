/*
 * Bridges the RenbeNex client to the app's logging and crash tooling. Its handled exceptions and
 * breadcrumbs go to MTDebug, and each network request is logged with Crittercism and timed by
 * MTPerformanceManager. The server URL is picked last, preferring the current domain, then a debug
 * override, then the production server.
 */
package org.renbenex.medtracker;

import com.crittercism.app.Crittercism;

import java.net.URL;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.analytics.MTPerformanceManager;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Configures the RenbeNex client once at startup: context, data definitions, auth, the exception,
 * breadcrumb and network observers, and then the server URL.
 */
public class MTInitializer {

	/**
	 * Raw resource id of the data definitions, reassigned on every initialize call and publicly
	 * readable.
	 */
	public static int dataDefResourceId;

    public static void initialize(){

    	MTDebug.breadCrumb("Initializing RenbeNex");

        dataDefResourceId = R.raw.data_definitions;


        // The context is handed over before any other RenbeNex setup call.
        RenbeNex.setContext(MTApp.getContext());
        
        RenbeNex.initializeDataDefinitions(dataDefResourceId);

        RenbeNex.setAuthManager(MTAccountManager.getInstance());

        //------------------------------
        //BEGIN OBSERVERS SETUP

        RenbeNex.registerHandledExceptionObserver(new RenbeNex.MHHandledExceptionObserver() {

            @Override
            public void handledException(String message, Throwable e) {
                MTDebug.notifyHandledException("hAPI - " + message, e);
            }
        });

        RenbeNex.registerBreadCrumbObserver(new RenbeNex.MHBreadcrumbObserver() {

            @Override
            public void breadCrumb(String message) {
                MTDebug.breadCrumb(message);
            }
        });

        RenbeNex.registerNetworkObserver(new RenbeNex.MHNetworkObserver() {

            @Override
            public void networkRequest(String type, String url, long time, long sent, long received, int responseCode, Throwable throwable) {
            	// A malformed URL, or a throwable that is not an Exception, makes this call throw.
            	// The catch reports it instead of letting the observer fail.
            	try{
	            	Crittercism.logNetworkRequest(type, new URL(url), time, sent, received, responseCode, (Exception)throwable);
            	} catch (Exception e){
            		MTDebug.notifyHandledException("Logging Network", e);
            	}
            	// Sits outside the try, so the duration is tracked even when the Crittercism log
            	// fails.
            	MTPerformanceManager.getSharedManager().trackNetworkCallDuration(url, time);
            }
            
        });

        
        // -----> Setup Server URL
        initServerURL();
	}



	protected static void initServerURL() {
		MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();
		if (domain != null){
			initializeServerUrl("https://" + domain.getHostname()); //Always https
        } else {
            if (MTDebug.isDebugOverrideBaseURL()) {
            	initializeServerUrl(MTDebug.getDebugOverrideBaseURL());
            } else {
				initializeServerUrl(true);
            }
        }
		// Logs whichever URL RenbeNex ended up with, after any of the three paths.
		MTDebug.breadCrumb("Init Host: " + RenbeNex.getServerURL());
	}


    public static void initializeServerUrl(boolean useProduction) {
    	// true selects the production server
    	RenbeNex.initializeServer(useProduction);
    }
    
    public static void initializeServerUrl(String serverURL) {
    	RenbeNex.setServerURL(serverURL);
    }
    
    /**
     * Only toggles MTDebug logging; it does not affect the server choice made in initServerURL.
     */
    public static void setDebug(boolean isDebug) {
    	MTDebug.setLoggable(isDebug);
    }
}
