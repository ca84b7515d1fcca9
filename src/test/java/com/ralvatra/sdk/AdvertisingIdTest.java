/*
 * Checks that when the device has no Play services, the advertising id and opt-out saved in the
 * SDK's preferences survive start-up: they stay in memory, in storage and in a built ad request
 * URL. The test seeds the preferences before starting the SDK, then waits for the log line the SDK
 * writes once its lookup finds no Play services.
 */
package com.ralvatra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisingIdTest {

	@Test
	public void withoutPlayServicesTheSavedIdStays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Written before startSdk so that initialize finds them; commit writes synchronously, so
		// the values are on disk before the SDK reads them.
		context.getSharedPreferences("AGSdkPrefs", 0).edit()
				.putString("googleIfa", "saved-ifa").putBoolean("googleIfaOptout", true).commit();
		AdTestSupport.startSdk();
		// The lookup reports through the log rather than through a listener, so this polls
		// ShadowLog for the tag AGCacheManager while await idles the main looper between checks.
		AdTestSupport.await("the Play services lookup", new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AGCacheManager")) {
					if ("Google Play services is not available on this device".equals(item.msg)) {
						return true;
					}
				}
				return false;
			}
		});

		assertEquals("saved-ifa", AGCacheManager.getInstance().getGoogleIfa());
		assertTrue(AGCacheManager.getInstance().getGoogleIfaOptout());
		assertEquals("saved-ifa", context.getSharedPreferences("AGSdkPrefs", 0).getString("googleIfa", null));
		// The saved opt-out of true appears in the URL as AG_OPTOUT=1, right after the saved id.
		assertTrue(AGUtility.generateAdRequestUrl("top", context, null).contains("AG_GOOGLE_IFA=saved-ifa&AG_OPTOUT=1"));
	}
}
