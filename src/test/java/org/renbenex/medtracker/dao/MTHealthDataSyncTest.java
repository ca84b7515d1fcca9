/*
 * Tests that blood-pressure readings entered on the phone are uploaded for a signed-in user, that
 * a deletion is uploaded too, and that a reading saved while the server is stopped goes up at the
 * next start. Before each test the same user is signed in and setup is marked done. Each test
 * enters a reading through the home screen's entry circle, then compares the local record from
 * DBQuery with the matching record fetched from SERVER.
 */
package org.renbenex.medtracker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** Readings saved on the phone go up for a signed-in user, deletions too, and after an outage. */
@RunWith(RobolectricTestRunner.class)
public class MTHealthDataSyncTest {
	/**
	 * Static, so the helper and both tests reach the one server started for the class; the second
	 * test stops it and starts it again.
	 */
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	private final HWHost host = new HWHost();

	@Before
	public void signedInAndSetUp() {
		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7",
				"demo@heartwell.example"), new MTDomain("7", "Partner Clinic", "")));
		MTPreferenceUtil.setSetupComplete();
	}

	/**
	 * Opens the entry from the home screen, types both values into their fields and presses Add,
	 * so the reading is saved the way the app saves it.
	 */
	private void addReading(String systolic, String diastolic) throws Exception {
		host.steps("clickid:blood_entry_circle;type:tv_systolic_value=" + systolic + ";type:tv_diastolic_value=" + diastolic
				+ ";click:Add");
	}

	/** The user's record on the server with this value, or null. */
	private static JSONObject onServer(String value) throws Exception {
		// Records are matched by their JSON value string, so two readings with the same numbers
		// return the first one.
		JSONArray all = SERVER.getHealthData("1001");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("value").equals(value)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void aReadingAddedOnThePhoneGoesUpAndItsDeletionToo() throws Exception {
		host.launchLauncher();
		host.settle();
		addReading("125", "80");

		JSONObject sent = onServer("{\"systolic\":125,\"diastolic\":80}");
		MTHealthData local = DBQuery.queryLatest("Blood Pressure");
		assertEquals(false, sent.getBoolean("deleted"));
		assertTrue(local.isSynced());
		// The id the server assigned must be written back onto the local row, which ties later
		// changes to the same server record.
		assertEquals(sent.getString("renbenex_id"), local.getRenbenexId());

		// Flagging the row and saving it again, rather than removing it, is what sends the
		// deletion up; the server keeps the record with deleted set to true.
		local.setDeleted(true);
		local.saveInBackground();
		host.settle();
		assertEquals(true, onServer("{\"systolic\":125,\"diastolic\":80}").getBoolean("deleted"));
		// After the deletion goes up, no row is left waiting to be synced.
		assertTrue(DBQuery.queryUnsynced().isEmpty());
	}

	@Test
	public void aReadingAddedWhileTheServerIsDownGoesUpAtTheNextStart() throws Exception {
		// The greedy .* consumes up to the last colon, so what remains is the port; for example, a
		// URL ending in :8081 gives 8081.
		int port = Integer.parseInt(SERVER.getURL().replaceAll(".*:", ""));
		// Stopped before the launch, so the reading entered below cannot reach the server.
		SERVER.stop();
		host.launchLauncher();
		host.settle();
		addReading("140", "90");
		assertFalse(DBQuery.queryLatest("Blood Pressure").isSynced());
		assertNull(onServer("{\"systolic\":140,\"diastolic\":90}"));

		// Restarted on the same port the app already uses; the app restart that follows uploads
		// the pending reading.
		SERVER.start(port);
		host.steps("restart");
		assertEquals(false, onServer("{\"systolic\":140,\"diastolic\":90}").getBoolean("deleted"));
		assertTrue(DBQuery.queryUnsynced().isEmpty());
	}
}
