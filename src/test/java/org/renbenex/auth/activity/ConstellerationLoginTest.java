package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.heartwell.activity.HWWelcomeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sister app starts the splash with its signed-in user in the extras. */
@RunWith(RobolectricTestRunner.class)
public class ConstellerationLoginTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh host and activity
	 * stack.
	 */
	private final HWHost host = new HWHost();

	private void launchWith(MTConstellerationUser user) throws Exception {
		// Built like the launcher's own intent, with the package set so it resolves to the app's
		// launcher activity; request code -1 asks for no result.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		host.launch(MTConstellerationUtil.putConstellerationUserOntoIntent(main, user), -1);
		host.settle();
	}

	@Test
	public void continueAsTheIncomingUserSignsInAndGoesOnHome() throws Exception {
		launchWith(new MTConstellerationUser("1001", "5f2c9a7e41d8b3306e1a", "7", "demo@heartwell.example"));
		// The prompt names the incoming user's email, which shows that the extras were read.
		assertNotNull(HWHost.byText(host.root(), "Continue as demo@heartwell.example?"));

		host.steps("click:Continue");
		assertEquals("1001", MTAccountManager.getInstance().getAccount().getUser().getId());
		assertEquals(HWWelcomeActivity.class, host.current().getClass());
		host.steps("click:Done");
		assertEquals(HWMainActivity.class, host.current().getClass());
	}

	@Test
	public void cancelClosesTheSplash() throws Exception {
		launchWith(new MTConstellerationUser("2002", "s", "1", "other@heartwell.example"));

		host.steps("click:Cancel");
		// A null current means the stack is empty: the splash finished and settle popped it.
		assertNull(host.current());
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		// Passes when no user is set or when a different user remains; it fails only if 2002 was
		// signed in.
		assertTrue("not signed in", user == null || !"2002".equals(user.getId()));
	}
}
