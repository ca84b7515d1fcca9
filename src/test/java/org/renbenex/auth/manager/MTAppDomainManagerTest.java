package org.renbenex.auth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.MTInitializer;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** The app's domains from the server, and the server URL taken from the account's domain. */
@RunWith(RobolectricTestRunner.class)
public class MTAppDomainManagerTest {
	/**
	 * Kept static so class setup can add a domain to the running server before the tests run.
	 */
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() throws Exception {
		SERVER = HWTestSupport.startServer("stubs/server-data");
		// Added alongside the domains in stubs/server-data to make up the three that the test
		// expects.
		SERVER.addDomain("9", "Clinic Nine", "clinic9.example");
	}

	/**
	 * Polls up to 500 times at 20 ms (about 10 s), idling the main looper where the listener runs;
	 * asserting one entry shows the listener was not called twice.
	 */
	private static List<MTDomain> domains() throws Exception {
		final List<List<MTDomain>> got = new ArrayList<List<MTDomain>>();
		MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {
			@Override
			public void onDomainsListener(List<MTDomain> domainList) {
				got.add(domainList);
			}
		});
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("the listener is called once", 1, got.size());
		return got.get(0);
	}

	@Test
	public void downloadFailingThenWorkingThenTheDomainHost() throws Exception {
		String url = RenbeNex.getServerURL();
		// Nothing listens on loopback port 1, so the request fails fast instead of timing out.
		RenbeNex.setServerURL("http://127.0.0.1:1");
		assertTrue("no server: done, with no domains", domains().isEmpty());

		RenbeNex.setServerURL(url);
		assertEquals(3, domains().size());
		assertEquals("Partner Clinic", MTAppDomainManager.getSharedManager().getDomain("7").getName());
		// An id that is not in the downloaded list gives null.
		assertNull(MTAppDomainManager.getSharedManager().getDomain("8"));

		MTDomain nine = MTAppDomainManager.getSharedManager().getDomain("9");
		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("9001", "s", "9", "n@clinic9.example"), nine));
		MTInitializer.initialize();
		assertEquals("https://clinic9.example", RenbeNex.getServerURL());
	}
}
