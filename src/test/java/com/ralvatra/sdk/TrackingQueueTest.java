package com.ralvatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralvatra.standin.AdServerStandIn;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingQueueTest {

	@Test
	public void aTrackerWaitsWhileTheServerIsDownThenGoesOnce() throws Exception {
		final Context context = AdTestSupport.startSdk();
		final AdServerStandIn server = AdTestSupport.server();
		server.stop();
		try {
			AGCacheManager.getInstance().addUrlToQueue(server.url("/track/queued?ad=top"));
			Thread.sleep(1000); // the /status probe fails, so nothing is sent
			assertEquals(1, queued(context));
		} finally {
			server.start();
		}
		networkChanged(context);
		AdTestSupport.await("the tracker", new Callable<Boolean>() {
			public Boolean call() {
				return server.count("/track/queued") == 1 && queued(context) == 0;
			}
		});
		// A short wait past the condition gives a duplicate send time to arrive, so the next
		// assertion would catch it.
		Thread.sleep(300);
		assertEquals(1, server.count("/track/queued"));
		// The queued URL is sent with a timestamp parameter appended to its query.
		assertTrue(server.requests().toString().contains("/track/queued?ad=top&timestamp="));
	}

	@Test
	public void aFailingTrackerIsSentThreeTimesThenDropped() throws Exception {
		final Context context = AdTestSupport.startSdk();
		final AdServerStandIn server = AdTestSupport.server();
		AGCacheManager.getInstance().addUrlToQueue(server.url("/gone/tracker")); // the stand-in answers 404
		// Each round waits for send number sent; the row stays after sends 1 and 2 and is gone
		// after send 3, e.g. sent=3 expects queued(context)==0.
		for (int i = 1; i <= 3; i++) {
			final int sent = i;
			AdTestSupport.await("send " + sent, new Callable<Boolean>() {
				public Boolean call() {
					return server.count("/gone/tracker") == sent && queued(context) == (sent < 3 ? 1 : 0);
				}
			});
			// a failed tracker waits 300 s before its next try: let that time pass, then wake the queue
			SQLiteDatabase db = context.openOrCreateDatabase("RalvaTraRequestsDB", 0, null);
			// Ages every row's failure by 301, one more than the wait, so the next broadcast finds
			// the tracker due without the test sleeping.
			db.execSQL("UPDATE requests_queue SET fail_timestamp = fail_timestamp - ?", new Object[] {301});
			db.close();
			networkChanged(context);
		}
		// After the third send and the drop, a pause shows that no fourth request follows.
		Thread.sleep(500);
		assertEquals(3, server.count("/gone/tracker"));
		assertEquals(0, queued(context));
	}

	/** What the system broadcasts when the network comes (back). */
	private static void networkChanged(Context context) {
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to the SDK's receiver before the caller
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens its own connection and closes it in finally, so polling never leaves the database open
	 * between checks.
	 */
	private static int queued(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("RalvaTraRequestsDB", 0, null);
		try {
			return (int) DatabaseUtils.queryNumEntries(db, "requests_queue");
		} finally {
			db.close();
		}
	}
}
