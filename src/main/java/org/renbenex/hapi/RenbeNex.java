package org.renbenex.hapi;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renbenex.hapi.datadef.MHDataDefManager;

/** Global setup of the hAPI client: context, server URL, data definitions, auth manager and observers. */
public class RenbeNex {

	public static final String PRODUCTION_URL = "https://hapi.renbenex.com";
	/** JVM system property that overrides the production URL (runs and tests point it at a local server). */
	public static final String SERVER_URL_PROPERTY = "renbenex.server.url";

	public interface MHHandledExceptionObserver {
		void handledException(String message, Throwable e);
	}

	public interface MHBreadcrumbObserver {
		void breadCrumb(String message);
	}

	public interface MHNetworkObserver {
		void networkRequest(String type, String url, long time, long sent, long received, int responseCode, Throwable throwable);
	}

	/** Supplies the headers that authenticate a request as the current user. */
	public interface MHAuthManager {
		Map<String, String> getRequestHeaders();
	}

	private static Context sContext;
	private static String sServerURL;
	private static MHAuthManager sAuthManager;
	private static final List<MHHandledExceptionObserver> sExceptionObservers = new CopyOnWriteArrayList<MHHandledExceptionObserver>();
	private static final List<MHBreadcrumbObserver> sBreadcrumbObservers = new CopyOnWriteArrayList<MHBreadcrumbObserver>();
	private static final List<MHNetworkObserver> sNetworkObservers = new CopyOnWriteArrayList<MHNetworkObserver>();

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void initializeDataDefinitions(int rawResourceId) {
		MHDataDefManager.getInstance().load(sContext, rawResourceId);
	}

	public static void setAuthManager(MHAuthManager manager) {
		sAuthManager = manager;
	}

	public static MHAuthManager getAuthManager() {
		return sAuthManager;
	}

	/** true selects the production server (the system property renbenex.server.url, if set). */
	public static void initializeServer(boolean useProduction) {
		if (useProduction) {
			setServerURL(System.getProperty(SERVER_URL_PROPERTY, PRODUCTION_URL));
		}
	}

	public static void setServerURL(String serverURL) {
		while (serverURL.endsWith("/")) {
			serverURL = serverURL.substring(0, serverURL.length() - 1);
		}
		sServerURL = serverURL;
	}

	/** The base URL without trailing slash; the production server until another is set. */
	public static String getServerURL() {
		if (sServerURL == null) {
			initializeServer(true);
		}
		return sServerURL;
	}

	public static void registerHandledExceptionObserver(MHHandledExceptionObserver observer) {
		sExceptionObservers.add(observer);
	}

	public static void registerBreadCrumbObserver(MHBreadcrumbObserver observer) {
		sBreadcrumbObservers.add(observer);
	}

	public static void registerNetworkObserver(MHNetworkObserver observer) {
		sNetworkObservers.add(observer);
	}

	public static void notifyHandledException(String message, Throwable e) {
		for (MHHandledExceptionObserver o : sExceptionObservers) {
			o.handledException(message, e);
		}
	}

	public static void notifyBreadCrumb(String message) {
		for (MHBreadcrumbObserver o : sBreadcrumbObservers) {
			o.breadCrumb(message);
		}
	}

	public static void notifyNetworkRequest(String type, String url, long time, long sent, long received, int responseCode, Throwable throwable) {
		for (MHNetworkObserver o : sNetworkObservers) {
			o.networkRequest(type, url, time, sent, received, responseCode, throwable);
		}
	}
}
