/*
 * Checks that MTHttpConnection.doRequest reports an HTTP error by throwing MHHapiException rather
 * than returning; SERVER is started once for the class and supplies the base URL.
 */
package org.renbenex.medtracker.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** A plain request that fails throws MHHapiException with the reply. */
@RunWith(RobolectricTestRunner.class)
public class MTHttpConnectionTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void aFailedRequestThrowsWithTheReply() {
		try {
			new MTHttpConnection().doRequest(SERVER.getURL() + "/api/v1/nothing", "GET", null, null, null);
			fail();
		} catch (MHHapiException e) {
			// The message must hold both the 404 status and the reply text; passing it as the
			// failure text shows what came back on a mismatch.
			assertTrue(e.getMessage(), e.getMessage().contains("404") && e.getMessage().contains("not found"));
		}
	}
}
