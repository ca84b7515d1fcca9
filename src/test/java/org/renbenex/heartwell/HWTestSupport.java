package org.renbenex.heartwell;

import java.io.File;

import org.renbenex.standin.RenbeNexServerStandIn;

/** Starts the RenbeNex server stand-in on a loopback port and points the server URL setting at it. */
public class HWTestSupport {
	public static RenbeNexServerStandIn startServer(String dataFolder) {
		try {
			RenbeNexServerStandIn server = new RenbeNexServerStandIn();
			if (dataFolder != null) {
				server.load(new File(dataFolder));
			}
			server.start(0);
			System.setProperty("renbenex.server.url", server.getURL());
			System.out.println("RenbeNex server stand-in: " + server.getURL());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
