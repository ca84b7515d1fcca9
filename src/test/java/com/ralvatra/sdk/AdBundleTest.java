/*
 * Robolectric tests for AGCacheManager's handling of ad bundles, fed with zip files downloaded
 * from the test server that AdTestSupport starts. They check that an edition bundle makes its ad
 * selectable and unpacks its assets, that a wrong edition or an unreadable JSON is refused, that a
 * flush asked for mid-processing takes effect only after the bundle is done, and that a full flush
 * removes preview bundles. Each test calls AdTestSupport.startSdk first.
 */
package com.ralvatra.sdk;

import static com.ralvatra.sdk.AdTestSupport.assetsDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvatra.standin.AdServerStandIn;

import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBundleTest {

	@Test
	public void aSportsBundleGivesItsAdUntilSportsIsFlushed() throws Exception {
		AdTestSupport.startSdk();
		final AdServerStandIn server = AdTestSupport.server();
		AGCacheManager sdk = AGCacheManager.getInstance();

		// The second argument names the edition the bundle is processed for; true means it was
		// accepted.
		assertTrue(sdk.processAdsBundle(download("/bundles/sports.zip"), "sports"));
		JSONObject ad = sdk.selectAdJson("top", "sports");
		assertEquals(42, ad.getInt("adunit_id"));
		// The bundle's ad for slot "top" is expected to carry unit 42 and a relative impression
		// tracker for position 1.
		assertEquals("track/imp?adunit=42&position=1", ad.getString("impression_tracker"));
		File dir = assetsDir(ad);
		assertTrue(new File(dir, "sports_top.html").isFile());
		// The download tracker is sent asynchronously, so the test polls until the server has seen
		// exactly one such request.
		AdTestSupport.await("the bundle's download tracker", new Callable<Boolean>() {
			public Boolean call() {
				return server.count("/track/bundle") == 1;
			}
		});

		// Flushing the edition must remove both its selectable ad and the unpacked asset
		// directory.
		sdk.flushAdsForEditionName("sports");
		assertNull(sdk.selectAdJson("top", "sports"));
		assertFalse(dir.exists());
	}

	@Test
	public void aBundleForAnotherEditionIsRefused() throws Exception {
		AdTestSupport.startSdk();
		// The sports bundle processed as edition "news" must be refused and leave no ad for that
		// edition.
		assertFalse(AGCacheManager.getInstance().processAdsBundle(download("/bundles/sports.zip"), "news"));
		assertNull(AGCacheManager.getInstance().selectAdJson("top", "news"));
	}

	@Test
	public void aBundleWhoseJsonCannotBeReadIsAFailure() throws Exception {
		AdTestSupport.startSdk();
		assertFalse(AGCacheManager.getInstance().processAdsBundle(download("/bundles/broken.zip"), "sports"));
		// The same unreadable bundle must fail both the edition path and the preview path.
		assertFalse(AGCacheManager.getInstance().processAdsPreviewBundle(download("/bundles/broken.zip")));
	}

	@Test
	public void aFlushWaitsForTheBundleBeingProcessed() throws Exception {
		AdTestSupport.startSdk();
		final AGCacheManager sdk = AGCacheManager.getInstance();
		final PipedOutputStream zip = new PipedOutputStream();
		// A pipe lets the test hand the bundle's bytes over at a moment it chooses; the 64 KiB
		// buffer holds what is written before the reader catches up.
		final InputStream in = new PipedInputStream(zip, 64 * 1024);
		Thread processing = new Thread(new Runnable() {
			public void run() {
				sdk.processAdsBundle(in, "sports");
			}
		});
		processing.start();
		// PipedInputStream.read waits in timed steps while empty, so TIMED_WAITING shows the
		// processing thread is blocked on the pipe.
		while (processing.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10); // until the processing waits for the bundle's bytes
		}
		sdk.flushAllAdsAsync();
		// The pause gives the flush time to run early if it did not wait for the bundle in
		// progress.
		Thread.sleep(300);
		InputStream bundle = download("/bundles/sports.zip");
		// Bytes are copied one at a time and the pipe is then closed, so the reader sees the whole
		// zip and its end.
		for (int b = bundle.read(); b != -1; b = bundle.read()) {
			zip.write(b);
		}
		zip.close();
		processing.join();
		// Once processing is done the queued flush must still remove the sports ad, showing it ran
		// after the bundle and not before.
		AdTestSupport.await("the flush after the bundle", new Callable<Boolean>() {
			public Boolean call() {
				return sdk.selectAdJson("top", "sports") == null;
			}
		});
	}

	@Test
	public void aPreviewBundleGivesItsAdUntilAllAdsAreFlushed() throws Exception {
		AdTestSupport.startSdk();
		final AGCacheManager sdk = AGCacheManager.getInstance();

		assertTrue(sdk.processAdsPreviewBundle(download("/bundles/preview.zip")));
		// Preview ads are selected by id rather than by slot and edition; "77" is the id this
		// bundle is expected to hold.
		JSONObject ad = sdk.selectPreviewBundleAdJson("77");
		assertEquals("PREVIEW", ad.getJSONObject("env").getString("name"));
		File dir = assetsDir(ad);
		assertTrue(new File(dir, "preview.html").isFile());

		// The flush is asynchronous, so the test waits for the preview ad to disappear before
		// checking that its assets are gone.
		sdk.flushAllAdsAsync();
		AdTestSupport.await("the flush", new Callable<Boolean>() {
			public Boolean call() {
				return sdk.selectPreviewBundleAdJson("77") == null;
			}
		});
		assertFalse(dir.exists());
	}

	private static InputStream download(String path) throws Exception {
		// Opens a stream on the file at this path on the test server.
		return new URL(AdTestSupport.server().url(path)).openStream();
	}
}
