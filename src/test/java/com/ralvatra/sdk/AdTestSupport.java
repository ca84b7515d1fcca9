package com.ralvatra.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvatra.sdk.managers.adcache.AGAdCacheError;
import com.ralvatra.sdk.managers.adcache.AGAdCacheEventListener;
import com.ralvatra.standin.AdServerStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** For the ad SDK's tests and example: the ad server stand-in, a fresh SDK, waiting, a listener that records. */
public class AdTestSupport {
	public static final String TOP = "/impressions/int_nc/as=top.json";
	public static final String SIDE = "/impressions/int_nc/as=side.json";
	private static AdServerStandIn server;

	/** Serves a copy of src/test/resources/adserver plus the image ad's PNG, made here (no binaries in git). */
	public static synchronized AdServerStandIn server() throws Exception {
		if (server == null) {
			Path from = Paths.get(AdTestSupport.class.getResource("/adserver").toURI());
			Path to = Files.createTempDirectory("adserver");
			for (Iterator<Path> it = Files.walk(from).iterator(); it.hasNext();) {
				Path p = it.next();
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", to.resolve("assets/side.png").toFile());
			server = new AdServerStandIn(to.toFile()).start();
		}
		return server;
	}

	/** The SDK set up as an app does it, on this test's application: its server settings point at the stand-in. */
	public static Context startSdk() throws Exception {
		// AGCacheManager is a process-wide singleton; each Robolectric test has a new application
		Field singleton = AGCacheManager.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		AGUtility.writeToSharedPreferences(context, "SERVER_ADRESS", server().host());
		AGUtility.writeToSharedPreferences(context, "USE_HTTPS", false);
		AGCacheManager.getInstance().initialize(context);
		return context;
	}

	/** Idles the main looper (where the SDK's listeners run) until the condition holds; 10 s at most. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Records (and prints, for the example) what the ad cache tells its listener. */
	public static class Events extends AGAdCacheEventListener {
		public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		public JSONObject ad;
		public List<String> urls;
		private final boolean print;

		public Events(boolean print) {
			this.print = print;
		}

		public void awaitCount(final int n) throws Exception {
			await(n + " ad cache events", new Callable<Boolean>() {
				public Boolean call() {
					return log.size() >= n;
				}
			});
		}

		private void add(String event) {
			log.add(event);
			if (print) {
				System.out.println("  listener: " + event);
			}
		}

		@Override
		public void onAdCached(String url) {
			add("cached " + url);
		}

		@Override
		public void onError(String url, AGAdCacheError error) {
			add("error " + error + " " + url);
		}

		@Override
		public void onAdGetReady(JSONObject result) {
			ad = result;
			add("ready " + result.optString("url"));
		}

		@Override
		public void onAdDeleted(String url) {
			add("deleted " + url);
		}

		@Override
		public void onListUrlsReady(List<String> list) {
			urls = list;
			add("list " + list);
		}
	}

	/** A loopback port nobody listens on. */
	public static int closedPort() throws Exception {
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** The local folder a cached or bundled ad's files are in (env.assets.file.hostname of its JSON). */
	public static File assetsDir(JSONObject adJson) {
		return new File(adJson.optJSONObject("env").optJSONObject("assets").optJSONObject("file").optString("hostname"));
	}
}
