/*
 * Stores a signed-in account before launch and adds a male gender entry for user 1001 to the
 * server's health data. The launcher start then rests on HWWelcomeActivity, whose birthday and
 * gender fields must show the server's profile instead of the defaults.
 */
package org.renbenex.heartwell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** Onboarding of a signed-in user starts from the profile kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSignedInTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void profileIsDownloadedAndShown() throws Exception {
		// The demo user (stubs/server-data) was born 1985-06-01; made male here so the default (female) can't pass.
		SERVER.putHealthData("1001", new JSONObject(
				"{\"renbenex_id\":\"hd-1001-1\",\"field_id\":\"Gender\",\"value\":\"Male\",\"date\":1704877200000,\"updated_at\":1704880000000}"));
		// The user id "1001" is the key the health data above was put under; setup is never marked
		// complete, so the app onboards.
		MTAccountManager.getInstance().setAccount(new MTAccount(
				new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7", "demo@heartwell.example"), new MTDomain("7", "Partner Clinic", "")));

		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();

		assertEquals(HWWelcomeActivity.class, host.current().getClass());
		// The birthday comes from the stub data, formatted for display as "Jun 1, 1985".
		assertEquals("Jun 1, 1985", ((TextView) host.byId("birthday_spinner")).getText().toString());
		assertTrue(((RadioButton) host.byId("male_selection")).isChecked());
	}
}
