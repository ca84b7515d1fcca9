/*
 * Walks through logging in from the splash. A wrong password keeps the login screen, shows an
 * error and tells no login listener. The right password signs in user 1001 with its domain and
 * opens onboarding, prefilled from profile data the server holds. Done then leads home, where the
 * domain's partner logo shows. The listener is registered before launch so that it counts every
 * login notification.
 */
package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.heartwell.activity.HWWelcomeActivity;
import org.renbenex.medtracker.util.MTViewUtil;
import org.robolectric.RobolectricTestRunner;

/** "Log in" on the splash, the login stand-in against the server stand-in, then onboarding and home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void logInFromTheSplashThenOnboardingPrefilledThenHome() throws Exception {
		// Collects each account passed to the listener, so its size proves exactly one successful
		// login.
		final List<MTAccount> heard = new ArrayList<MTAccount>();
		MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener() {
			@Override
			public void didLoginWithAccount(MTAccount account, boolean signUp) {
				heard.add(account);
			}
		});
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();

		// Steps run in order with a settle after each: the first Log in on the splash opens the
		// login screen, and the second submits the form.
		host.steps("click:Log in;type:login_email=demo@heartwell.example;type:login_password=nope;click:Log in");
		assertEquals(MTLoginActivity.class, host.current().getClass());
		assertNotNull(HWHost.byText(host.root(), "Invalid email or password"));
		assertTrue(heard.isEmpty());

		// The email typed earlier is still in its field, so only the password is typed again.
		host.steps("type:login_password=heartwell;click:Log in");
		assertEquals(HWWelcomeActivity.class, host.current().getClass());
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		assertEquals("1001", user.getId());
		assertEquals("5fdec0086be934de3a9a", user.getSecret());
		assertEquals("Partner Clinic", MTAccountManager.getInstance().getAccount().getDomain().getName());
		assertEquals(1, heard.size());
		// The server's stored gender preselects the matching radio button on the welcome screen.
		assertTrue(((RadioButton) HWHost.byText(host.root(), "Female")).isChecked());
		// The expected text is built with the app's own MEDIUM formatter, so it matches whatever
		// locale the test runs in.
		String dob = MTViewUtil.getDateFormatter(DateFormat.MEDIUM).format(new Date(486432000000L)); // stored on the server
		assertNotNull(HWHost.byText(host.root(), dob));

		host.steps("click:Done;clickid:tab_menu");
		assertEquals(HWMainActivity.class, host.current().getClass());
		// Domain 7 is the domain of the account that just signed in.
		assertEquals("partner logo for domain 7", View.VISIBLE, host.byId("iv_nav_branding_logo_container").getVisibility());
	}
}
