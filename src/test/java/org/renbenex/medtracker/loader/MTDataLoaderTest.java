/*
 * Exercises MTDataLoader's cache against SERVER: a copy younger than maxAge answers the request, a
 * maxAge of 0 forces a fetch, and once SERVER is stopped the last fetched copy still comes back,
 * while a URL never fetched gives null. Results arrive through MTDataListener callbacks, which Got
 * waits for.
 */
package org.renbenex.medtracker.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** Cached answers while younger than maxAge, a fetch otherwise, a call back always. */
@RunWith(RobolectricTestRunner.class)
public class MTDataLoaderTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * Keeps the data of the latest callback; called stays true once set, so await returns after
	 * the first one.
	 */
	static class Got<T> implements MTDataLoader.MTDataListener<T> {
		T data;
		boolean called;

		@Override
		public void onNewDataReceived(String url, T data) {
			this.data = data;
			called = true;
		}

		/**
		 * Polls up to 400 rounds of 25 ms, about 10 seconds, running queued main-looper tasks each
		 * round so callbacks posted to the main thread can arrive; fails the test if none did.
		 */
		T await() throws InterruptedException {
			for (int i = 0; i < 400 && !called; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(true, called);
			return data;
		}
	}

	static JSONObject json(String url, long maxAge) throws Exception {
		Got<JSONObject> got = new Got<JSONObject>();
		MTDataLoader.getInstance().getJSONData(url, 0, maxAge, got);
		return got.await();
	}

	@Test
	public void cachedWhileYoungerThanMaxAgeElseFetchedAndAnOlderCopyOrNullWhenOffline() throws Exception {
		String base = SERVER.getURL();
		String url = base + "/api/v1/config?app_id=heartwell";
		JSONObject first = json(url, 60000);
		assertEquals(5, first.getJSONObject("data").getInt("dont_show_tip_threadhold"));

		// The config changes after the first fetch, so the next two calls show where the answer
		// came from: maxAge 60000 returns the first text unchanged, maxAge 0 fetches the new 9.
		SERVER.setConfig(new JSONObject().put("dont_show_tip_threadhold", 9));
		assertEquals(first.toString(), json(url, 60000).toString());
		assertEquals(9, json(url, 0).getJSONObject("data").getInt("dont_show_tip_threadhold"));

		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, (byte) 0xd8, (byte) 0xc3, 0x28 };
		SERVER.putResource("logo.png", image);
		Got<byte[]> bytes = new Got<byte[]>();
		MTDataLoader.getInstance().getByteData(base + "/resources/logo.png", 0, 60000, bytes);
		assertArrayEquals(image, bytes.await());

		SERVER.stop();
		assertEquals(9, json(url, 0).getJSONObject("data").getInt("dont_show_tip_threadhold"));
		assertNull(json(base + "/api/v1/upgrade?app_id=heartwell", 0));
	}
}
