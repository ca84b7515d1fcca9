/*
 * Robolectric tests for AGAdJson requests and AGUtility.parseQuery. The spot test requests an HTML
 * ad, then a geolocated image ad with a targeting parameter, and checks the payload type, its
 * content and the query the test server received. Payload records the listener callbacks so the
 * test can wait for a result.
 */
package com.ralvatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.ralvatra.standin.AdServerStandIn;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdJsonTest {
	/** The SDK's request threads hold the ad weakly, as its spot view holds it: the test keeps it. */
	private AGAdJson ad;

	@Test
	public void spotAdsArriveWithTheirTypeAndPayload() throws Exception {
		Context context = AdTestSupport.startSdk();
		AdServerStandIn server = AdTestSupport.server();

		final Payload html = new Payload();
		// The fourth argument selects a geolocated request; this first one is not.
		ad = new AGAdJson(context, html, "top", false);
		ad.requestNewAd();
		html.await();
		assertEquals(AGSpotView.AGSpotType.HTML5, html.type);
		// The HTML must contain a click link to the test server's tracker carrying ad=top.
		assertTrue(html.html, html.html.contains("href=\"http://" + server.host() + "/track/click?ad=top"));

		// a geolocated request sends the last known location when a location provider is on
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// The permission is granted and the network provider enabled and given a last known fix,
		// so the geolocated request has a location to send.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(52.5);
		here.setLongitude(13.25);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		final Payload image = new Payload();
		ad = new AGAdJson(context, image, "side", true);
		// The value holds a space and an ampersand, which must be sent as %20 and %26.
		ad.setTargetingParameter("section", "heart & health");
		ad.requestNewAd();
		image.await();
		assertEquals(AGSpotView.AGSpotType.IMAGE, image.type);
		assertEquals(2, image.image.getWidth());
		// The expected query puts latitude and longitude before the targeting parameter, all after
		// "as=side.json?".
		assertTrue(server.requests().toString().contains("as=side.json?mobileGeoLat=52.5&mobileGeoLon=13.25&section=heart%20%26%20health&"));
	}

	@Test
	public void aQueryParameterWithoutAValueIsParsed() {
		// A key without '=' and a key with an empty value both map to an empty string; an empty
		// query gives an empty map.
		assertEquals("{a=1, b=, c=}", AGUtility.parseQuery("a=1&b&c=").toString());
		assertTrue(AGUtility.parseQuery("").isEmpty());
	}

	private static class Payload implements AGAdJson.AGAdJsonListener {
		AGSpotView.AGSpotType type;
		String html;
		Bitmap image;

		void await() throws Exception {
			AdTestSupport.await("the ad payload", new Callable<Boolean>() {
				public Boolean call() {
					// Either payload ends the wait; which one arrives depends on the ad's type.
					return html != null || image != null;
				}
			});
		}

		public void onMetadataDownloadComplete(JSONObject dictionaryResult, AGSpotView.AGSpotType adType) {
			type = adType;
		}

		public void onImagePayloadDownloadComplete(Bitmap imageResult) {
			image = imageResult;
		}

		public void onHtmlPayloadDownloadComplete(String htmlResult) {
			html = htmlResult;
		}

		/**
		 * Left empty because no test checks the location callback.
		 */
		public void onRequestGeolocationComplete(Location location) {
		}
	}
}
