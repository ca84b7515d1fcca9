/*
 * Checks, under Robolectric, that a blood-pressure entry made right after first-launch onboarding
 * is tracked with the super properties set at start-up, and that a later sign-in registers the
 * partner's name. The test drives the app with HWHost step scripts and reads the newest event from
 * MixpanelAPI.TRACKED. It then reads the partner name from MixpanelAPI.SUPER_PROPERTIES. byHint
 * walks the view tree to find the sign-in fields by their hint text.
 */
package org.renbenex.heartwell.analytics.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.robolectric.RobolectricTestRunner;

/** The super properties the splash registers go with the BP event; "Partner Name" follows a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MixpanelSuperPropertiesTest {
	@BeforeClass
	public static void startServer() {
		// Starts the server from HWTestSupport once for the class, before any activity is
		// launched.
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void bpEntryCarriesTheSuperPropertiesAndPartnerNameFollowsSignIn() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		host.steps("click:Get started;clickid:birthday_spinner;date:1980-05-04;click:Done;clickid:blood_entry_circle;"
				+ "type:tv_systolic_value=150;type:tv_diastolic_value=95;click:Add");

		// The BP entry must be the most recent event, so the last element of TRACKED is read; any
		// event tracked after Add would make this check fail.
		JSONObject event = MixpanelAPI.TRACKED.get(MixpanelAPI.TRACKED.size() - 1);
		assertEquals("BP Entry", event.getString("event"));
		JSONObject p = event.getJSONObject("properties");
		assertEquals(MTValues.getDeviceID(), p.getString("RenbenexDistinctID"));
		// dateOfFirstLaunch is the installation time formatted in GMT, not local time, so the
		// expected value is built with the same pattern and zone instead of being written out.
		assertEquals(MTDateUtil.formatDate(MTPreferenceUtil.getInstallationTime(), "yyyy-MM-dd'T'HH:mm:ss",
				TimeZone.getTimeZone("GMT")), p.getString("dateOfFirstLaunch"));
		assertEquals("1", p.getString("numAppOpenLifeTime"));
		// isNull is true both when the key is missing and when it maps to JSON null, so either way
		// means no partner is set before sign-in.
		assertTrue(p.isNull("Partner Name"));

		// Opens the sign-in screen through navigation instead of by steps, then settles it so its
		// fields exist before they are looked up.
		MTNavigation.navigateToRenbenexLogin(host.current());
		host.settle();
		byHint(host.root(), "E-mail").setText("demo@heartwell.example");
		byHint(host.root(), "Password").setText("heartwell");
		host.steps("click:Log in");

		assertEquals("Partner Clinic", MixpanelAPI.SUPER_PROPERTIES.getString("Partner Name"));
	}

	/**
	 * Depth-first search from v: returns v itself if it is an EditText whose hint matches,
	 * otherwise the first match among its children in child order, or null when nothing matches.
	 * Putting the instanceof check in the loop condition means a plain View has no children
	 * visited.
	 */
	private static EditText byHint(View v, String hint) {
		if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = byHint(((ViewGroup) v).getChildAt(i), hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
