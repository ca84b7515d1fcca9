package org.renbenex.medtracker.http;

import org.renbenex.hapi.http.MHHttpConnection;

/**
 * The framework's name for hAPI's HTTP connection: doRequest(url, method, params, headers, body)
 * returns the response body and throws MHHapiException on failure.
 */
public class MTHttpConnection extends MHHttpConnection {
}
