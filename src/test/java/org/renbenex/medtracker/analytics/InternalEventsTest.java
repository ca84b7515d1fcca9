/*
 * Launches the app, presses Get started and checks what reached the analytics layer. It looks for
 * a WelcomeUserVideo get_started event and an About You screen view, both with the tid shown, plus
 * start and stop reports for the splash and welcome activities. Tracker.HITS and
 * GoogleAnalytics.ACTIVITY_REPORTS collect these records as the app sends them.
 */
package org.renbenex.medtracker.analytics;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.robolectric.RobolectricTestRunner;

/** Internal events and screens as the splash and onboarding send them, up to the Google Analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InternalEventsTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void getStartedReachesGoogleAnalyticsWithTheScreensAndActivities() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		host.steps("click:Get started");

		// contains compares whole maps, so a matching hit must have exactly these keys and values;
		// one extra key on the recorded hit would fail the match.
		assertTrue(Tracker.HITS.toString(), Tracker.HITS.contains(hit("type", "event", "category", "WelcomeUserVideo",
				"action", "get_started", "tid", "heartwell")));
		assertTrue(Tracker.HITS.contains(hit("type", "screenview", "screen", "About You", "tid", "heartwell")));
		// containsAll ignores order and any other reports, so the welcome activity may start
		// before or after the splash stops.
		assertTrue(GoogleAnalytics.ACTIVITY_REPORTS.containsAll(
				Arrays.asList("start SplashActivity", "start HWWelcomeActivity", "stop SplashActivity")));
	}

	/**
	 * Pairs consecutive arguments as key then value; for example, hit("type", "event") gives
	 * {type=event}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> hit(String... keysAndValues) {
		Map<String, String> hit = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			hit.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return hit;
	}
}
