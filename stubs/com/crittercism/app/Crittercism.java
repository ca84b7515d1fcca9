// Stand-in for the Crittercism SDK (outside crash/network-monitoring service): records what it is handed.
package com.crittercism.app;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crittercism {

	/** One logged network request, fields named as the SDK's parameters. */
	public static class NetworkRequest {
		public final String method;
		public final URL url;
		public final long latency;
		public final long bytesRead;
		public final long bytesSent;
		public final int responseCode;
		public final Exception error;

		NetworkRequest(String method, URL url, long latency, long bytesRead, long bytesSent, int responseCode, Exception error) {
			this.method = method;
			this.url = url;
			this.latency = latency;
			this.bytesRead = bytesRead;
			this.bytesSent = bytesSent;
			this.responseCode = responseCode;
			this.error = error;
		}
	}

	public static final List<NetworkRequest> NETWORK_REQUESTS = Collections.synchronizedList(new ArrayList<NetworkRequest>());

	/**
	 * Only appends to NETWORK_REQUESTS for tests to read; the real SDK sends the logged request to
	 * its monitoring service instead.
	 */
	public static void logNetworkRequest(String method, URL url, long latency, long bytesRead, long bytesSent, int responseCode, Exception error) {
		NETWORK_REQUESTS.add(new NetworkRequest(method, url, latency, bytesRead, bytesSent, responseCode, error));
	}
}
