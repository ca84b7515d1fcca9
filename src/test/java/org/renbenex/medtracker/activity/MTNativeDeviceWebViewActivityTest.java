/*
 * Tests MTNativeDeviceWebViewActivity started as a settings page would start it, with a device
 * name, device id and mode in the intent. The PostingWebView shadow records what the screen posts
 * instead of loading it, and pageFinishes hands the web view client the finished URL the server
 * page would lead to. Connect posts the device id and ends OK or cancelled according to the
 * returned status, storing the user device id on success. Delete calls the server for a known
 * device, and an unknown device ends cancelled with no request. One test stops the server and
 * restarts it on its old port.
 */
package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The device screen as a settings page would start it; the test plays the server page's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MTNativeDeviceWebViewActivityTest.PostingWebView.class)
public class MTNativeDeviceWebViewActivityTest {
	/**
	 * Kept so tests can query the server's devices, stop it and restart it.
	 */
	static RenbeNexServerStandIn SERVER;

	/** Robolectric's web view loads nothing; this one keeps what was posted. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static, so the test can read what was posted without reaching the shadow instance;
		 * clear() resets url before each test.
		 */
		static String url;
		static String body;

		@Implementation
		protected void postUrl(String u, byte[] data) {
			url = u;
			body = new String(data);
		}
	}

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	private final HWHost host = new HWHost();

	@Before
	public void clear() {
		// Requests and posted URLs from earlier tests must not leak into this test's assertions.
		RenbeNexServerStandIn.clearRequests();
		PostingWebView.url = null;
	}

	/**
	 * Starts the screen for a result with request code 1. The activity is captured before settle,
	 * since modes such as Delete can finish it during settling.
	 */
	private Activity open(String mode, String deviceId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTNativeDeviceWebViewActivity.class)
				.putExtra("device_name", "Omron").putExtra("device_id", deviceId).putExtra("mode", mode);
		host.launch(intent, 1);
		Activity screen = host.current();
		host.settle();
		return screen;
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** What the server's page leads to once the connection is done. */
	private static void pageFinishes(Activity a, String query) {
		WebView view = webView(a);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Builds the finished URL from the old device connection address, with the outcome in its
		// query, and passes it through the client's URL override handling.
		client.shouldOverrideUrlLoading(view, MTC.url.getDeviceConnectionUrl_Old() + "/finished?" + query);
		// Idling the main looper lets work posted by the client run before the test checks the
		// result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pageLoadsShowProgressAndTheirAddress() throws Exception {
		Activity a = open("Connect", "12");
		WebView view = webView(a);
		View progress = a.findViewById(R.id.webview_progress);

		// Feeds a page start: the progress view must show, and the address label must show the
		// page's URL.
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.org/pair", null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals("https://example.org/pair", ((TextView) a.findViewById(R.id.webview_url)).getText().toString());

		shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.org/pair");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void connectPostsTheDeviceAndEndsWithTheServersVerdict() throws Exception {
		Activity a = open("Connect", "12");
		// The post goes to the old connection URL switched to https, with api_mode=1, and the body
		// carries only the device id.
		assertEquals(MTC.url.getDeviceConnectionUrl_Old().replaceFirst("http", "https") + "?api_mode=1", PostingWebView.url);
		assertEquals("device_id=12", PostingWebView.body);

		// A success status with user_device_id 77 links model 12 to user device 77.
		pageFinishes(a, "status=success&user_device_id=77");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(77, MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(12));

		Activity b = open("Connect", "13");
		// A failure status cancels and stores no link, so the lookup for model 13 returns -1.
		pageFinishes(b, "status=failure");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertEquals(-1, MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(13));
	}

	@Test
	public void deleteOfAKnownDeviceDropsItOnTheServer() throws Exception {
		// Links model 5 to user device 12 so that Delete has something to remove.
		MTNativeDeviceManager.getInstance().setUserDeviceID(5, 12);
		Activity a = open("Delete", "5");

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The DELETE names user device 12, not model 5.
		assertTrue(RenbeNexServerStandIn.requests().contains("DELETE /api/v1/native_devices/12?api_mode=1&manufacturer=1"));
		assertEquals(0, SERVER.getDevices("1001").length());
	}

	@Test
	public void unknownDeviceEndsCancelledWithoutARequest() throws Exception {
		// Neither Delete nor Reconnect has a user device for model 99, so both end at once.
		for (String mode : new String[] { "Delete", "Reconnect" }) {
			Activity a = open(mode, "99");
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			assertNull(PostingWebView.url);
		}
		// No native device request reached the server in either mode.
		assertFalse(RenbeNexServerStandIn.requests().toString().contains("native_devices"));
	}

	@Test
	public void deleteThatCannotReachTheServerEndsCancelled() throws Exception {
		MTNativeDeviceManager.getInstance().setUserDeviceID(6, 12);
		String url = SERVER.getURL();
		// With the server down, the DELETE fails, and the screen must still finish, cancelled.
		SERVER.stop();
		try {
			Activity a = open("Delete", "6");
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		} finally {
			// Restarts on the same port, parsed from the text after the URL's last colon, so later
			// tests reach the same address.
			SERVER.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		}
	}
}
