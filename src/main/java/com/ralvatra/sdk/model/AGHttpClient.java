package com.ralvatra.sdk.model;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The SDK's HTTP client for the ad server, its ad files and tracker URLs. Callers make one per
 * request and shut its connection manager down when done; they judge the status code themselves.
 */
@SuppressWarnings("deprecation")
public class AGHttpClient extends DefaultHttpClient {

	/** Plain HTTP needs no context, so callers that have none pass null. */
	public AGHttpClient(Context context) {
		super();
	}

	/** GET of a URL string (ad JSON metadata, ad files). */
	public HttpResponse request(String url) throws IOException {
		return agExecute(new HttpGet(url));
	}

	/** Runs a prepared GET (ad JSON, payloads, queued trackers, the /status probe). */
	public HttpResponse agExecute(HttpGet request) throws IOException {
		return execute(request);
	}
}
