/*
 * Robolectric tests for AGCacheManager's per-URL ad cache, whose results come back asynchronously
 * to a listener. The Events helper from AdTestSupport records each result so a test can wait for a
 * count and then read the log, the listed URLs or the fetched ad. They cover a cache, list, read
 * and delete round trip, results reaching a listener that only the SDK still references, and the
 * error codes for an unreachable ad.
 */
package com.ralvatra.sdk;

import static com.ralvatra.sdk.AdTestSupport.assetsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvatra.sdk.AdTestSupport.Events;
import com.ralvatra.standin.AdServerStandIn;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCacheTest {

	@Test
	public void cachesListsReadsAndDeletesAds() throws Exception {
		AdTestSupport.startSdk();
		AdServerStandIn server = AdTestSupport.server();
		AGCacheManager sdk = AGCacheManager.getInstance();
		String top = server.url(AdTestSupport.TOP);
		String side = server.url(AdTestSupport.SIDE);
		Events events = new Events(false);

		sdk.cacheAd(top, events);
		sdk.cacheAd(side, events);
		events.awaitCount(2);
		// The two cache requests may finish in either order, so results are compared as sets.
		assertEquals(new HashSet<String>(Arrays.asList("cached " + top, "cached " + side)), new HashSet<String>(events.log));
		sdk.listCachedAds(events);
		events.awaitCount(3);
		assertEquals(new HashSet<String>(Arrays.asList(top, side)), new HashSet<String>(events.urls));

		sdk.getCachedAd(top, events);
		events.awaitCount(4);
		// The cached ad's "json" string is parsed to find where its assets were unpacked.
		File dir = assetsDir(new JSONObject(events.ad.getString("json")));
		assertTrue(new File(dir, "top.html").isFile());

		sdk.deleteCachedAd(top, events);
		events.awaitCount(5);
		// The delete is the fifth event, so its entry sits at index 4.
		assertEquals("deleted " + top, events.log.get(4));
		assertFalse(dir.exists());
		sdk.listCachedAds(events);
		events.awaitCount(6);
		// After the delete only the side ad is listed.
		assertEquals(Arrays.asList(side), events.urls);
	}

	@Test
	public void aListenerOnlyTheSdkHoldsHearsEachResult() throws Exception {
		AdTestSupport.startSdk();
		AGCacheManager sdk = AGCacheManager.getInstance();
		String top = AdTestSupport.server().url(AdTestSupport.TOP);
		String side = AdTestSupport.server().url(AdTestSupport.SIDE);
		Events events = new Events(false);
		final List<String> log = events.log;

		sdk.cacheAd(top, events);
		sdk.listCachedAds(events);
		sdk.getCachedAd(side, events);
		sdk.deleteCachedAd(side, events);
		// Only the log list stays referenced by the test; the wait passes only if all four results
		// still reach it after the listener became unreachable from the test and a collection was
		// requested.
		events = null; // the caller keeps no listener
		System.gc();
		AdTestSupport.await("4 ad cache events", new Callable<Boolean>() {
			public Boolean call() {
				return log.size() == 4;
			}
		});
	}

	@Test
	public void anUnreachableAdReportsItsError() throws Exception {
		AdTestSupport.startSdk();
		// The URL points at AdTestSupport.closedPort on the local host, so the download cannot
		// succeed.
		String url = "http://127.0.0.1:" + AdTestSupport.closedPort() + AdTestSupport.TOP;
		Events events = new Events(false);

		AGCacheManager.getInstance().cacheAd(url, events);
		events.awaitCount(1);
		assertEquals("error ioError " + url, events.log.get(0));
		AGCacheManager.getInstance().getCachedAd(url, events);
		events.awaitCount(2);
		// Since caching failed, reading the same URL reports adNotFound rather than an I/O error.
		assertEquals("error adNotFound " + url, events.log.get(1));
	}
}
