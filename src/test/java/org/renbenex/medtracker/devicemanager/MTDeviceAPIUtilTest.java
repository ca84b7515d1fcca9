/*
 * Tests MTDeviceAPIUtil.getDeviceConnectionURL for a delete, and
 * MTDeviceAPIBuilder.buildDevicesFromJSON on the server's device list. The signed-in user and one
 * device are set up first. The delete URL is then checked for its path and its seamless parameter,
 * which RenbeNexServerStandIn.seamless reads back into user, device and expiry fields.
 */
package org.renbenex.medtracker.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTDeviceAPIUtilTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void seamlessDeleteUrlCarriesTheUserAndDeviceAndTheDeviceListParses() throws Exception {
		MTAccountManager.getInstance().setAccount(
				new MTAccount(new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7", "demo@heartwell.example"), null));
		// Registers a device with source id 42 for user 1001, so the list fetched below includes
		// it.
		SERVER.addDevice("1001", "42", "Fitbit", "fb-42", false);

		String url = MTDeviceAPIUtil.getDeviceConnectionURL(new MTNativeDeviceModel(42, "Fitbit"),
				MTDeviceManager.MTDeviceConnectionStatus.DELETE);
		// The device id is the path segment right after the connection URL, followed by the
		// seamless parameter.
		assertTrue(url, url.startsWith(MTC.url.getDeviceConnectionUrl() + "/42?seamless="));
		Map<String, String> p = RenbeNexServerStandIn.seamless(Uri.parse(url).getQueryParameter("seamless"));
		assertEquals("1001", p.get("user_id"));
		assertEquals("42", p.get("device_id"));
		// Seconds from now until expires_at. 86400 seconds is one day, and the 60-second slack
		// absorbs time passing during the test; for example, ahead 86398 passes.
		long ahead = Long.parseLong(p.get("expires_at")) - System.currentTimeMillis() / 1000;
		assertTrue(String.valueOf(ahead), Math.abs(ahead - 86400) < 60);

		// The user's device list, as the server sends it.
		String list = new MHHttpConnection().doRequest(MTC.url.getDeviceConnectionUrl(), "GET", null, null, null);
		List<MTDeviceInfo> devices = new MTDeviceAPIBuilder().buildDevicesFromJSON(new JSONObject(list));
		MTDeviceInfo fitbit = devices.get(1);
		// Two entries although only one device was added here, so the data set already holds
		// another; the added device comes second.
		assertEquals(2, devices.size());
		assertEquals("42", fitbit.sourceId);
		assertEquals("Fitbit", fitbit.sourceType);
		assertEquals("fb-42", fitbit.externalId);
	}
}
