package com.ralvatra.sdk;

import android.app.Application;

import com.ralvatra.sdk.AdTestSupport.Events;
import com.ralvatra.standin.AdServerStandIn;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ad SDK's example, not a test: mvn -q test -Dtest=AdSdkExample
 * Starts the ad server stand-in (stubs/com/ralvatra/standin) with the sample ads of
 * src/test/resources/adserver, points the SDK's server setting at it and uses the ad cache as an app
 * does: caches two ads, lists them, reads one back, deletes it, lists again, then caches an ad whose
 * server is unreachable. Listener calls arrive on the main thread and are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkExample {

	@Test
	public void run() throws Exception {
		AdServerStandIn server = AdTestSupport.server();
		System.out.println("Ad server stand-in on " + server.host() + "; SDK settings SERVER_ADRESS=" + server.host() + ", USE_HTTPS=false");
		AdTestSupport.startSdk();
		AGCacheManager sdk = AGCacheManager.getInstance();
		Events events = new Events(true);
		String top = server.url(AdTestSupport.TOP);
		String side = server.url(AdTestSupport.SIDE);

		System.out.println("cacheAd(top), cacheAd(side)");
		sdk.cacheAd(top, events);
		sdk.cacheAd(side, events);
		events.awaitCount(2);
		System.out.println("listCachedAds()");
		sdk.listCachedAds(events);
		events.awaitCount(3);
		System.out.println("getCachedAd(top)");
		sdk.getCachedAd(top, events);
		events.awaitCount(4);
		JSONObject json = new JSONObject(events.ad.getString("json"));
		File dir = AdTestSupport.assetsDir(json);
		System.out.println("  template " + json.getString("template") + ", complete " + events.ad.getInt("complete")
				+ ", files in " + dir.getName() + ": " + java.util.Arrays.toString(dir.list()));
		System.out.println("deleteCachedAd(top)");
		sdk.deleteCachedAd(top, events);
		events.awaitCount(5);
		System.out.println("listCachedAds()");
		sdk.listCachedAds(events);
		events.awaitCount(6);
		String unreachable = "http://127.0.0.1:" + AdTestSupport.closedPort() + AdTestSupport.TOP;
		System.out.println("cacheAd(" + unreachable + ")  (nothing listens there)");
		sdk.cacheAd(unreachable, events);
		events.awaitCount(7);
		System.out.println("Requests the stand-in received:");
		for (String request : server.requests()) {
			System.out.println("  GET " + request);
		}
	}
}
