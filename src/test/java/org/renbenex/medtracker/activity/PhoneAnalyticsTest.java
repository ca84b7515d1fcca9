/*
 * Checks that the splash reports whether the phone has a step counter only once across two
 * launches. The step-counter feature is switched on before the first launch, the app is then
 * restarted, and the recorded Tracker hits in the MotionSensorSupportedDevice category are reduced
 * to action/label strings for one comparison.
 */
package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash records once whether the phone has a step counter. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAnalyticsTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void stepCounterIsRecordedOnceOverTwoLaunches() throws Exception {
		// Set before launchLauncher so the splash already sees the feature on its first run.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		host.steps("restart");

		List<String> labels = new ArrayList<String>();
		// Tracker.HITS keeps every hit from both launches, so this filter sees the restart's hits
		// as well.
		for (Map<String, String> hit : Tracker.HITS) {
			if ("MotionSensorSupportedDevice".equals(hit.get("category"))) {
				labels.add(hit.get("action") + "/" + hit.get("label"));
			}
		}
		// A single entry proves the restart sent no second event; "[event/Yes, event/Yes]" would
		// fail here.
		assertEquals("[event/Yes]", labels.toString());
	}
}
