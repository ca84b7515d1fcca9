package org.renbenex.heartwell;

import android.content.Intent;

import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tomorrownetworks.wrapper.TNSpotView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric is this app's host, and HWHost plays Android's part only. The RenbeNex server
 * stand-in runs on a loopback port and the server URL setting points at it; HWApp is created from the manifest,
 * SplashActivity is launched, and every screen is printed once the app rests.
 *
 * mvn -q test -Dtest=HWStart [-Dsteps="click:Get started;clickid:birthday_spinner;date:1980-05-04;click:Done;restart"]
 * [-Dextras='key=value&key2=value2'] (String extras of the first launch, e.g. a sister app's constelleration_user)
 */
@RunWith(RobolectricTestRunner.class)
public class HWStart {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer(System.getProperty("serverData", "stubs/server-data"));
	}

	@Test
	public void start() throws Exception {
		HWHost host = new HWHost();
		host.verbose = true;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (String pair : System.getProperty("extras", "").split("&")) {
			if (pair.contains("=")) {
				main.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		host.launch(main, -1);
		host.settle();
		host.steps(System.getProperty("steps", ""));
		System.out.println("\nThe app rests.");
		// -Danalytics=true: what the analytics stand-ins were handed.
		if (Boolean.getBoolean("analytics")) {
			System.out.println("Mixpanel events: " + MixpanelAPI.TRACKED + "\nMixpanel super properties: "
					+ MixpanelAPI.SUPER_PROPERTIES + "\nMixpanel people: " + MixpanelAPI.PEOPLE
					+ "\nGoogle Analytics hits: " + Tracker.HITS + "\nTN spot view stats: " + TNSpotView.STATS);
		}
	}
}
