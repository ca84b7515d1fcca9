package org.renbenex.hapi.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.hapi.util.MHIOUtil;

/** One HTTP request to the RenbeNex server; every request is reported to the network observers. */
public class MHHttpConnection {

	/**
	 * Sends the request and returns the reply text. params go into the query string for GET/DELETE and
	 * form-encoded into the body otherwise (unless body is given, which is sent as JSON). headers null
	 * means the auth manager's request headers. A failed request or a non-2xx reply throws.
	 */
	public String doRequest(String url, String method, Map<String, String> params, Map<String, String> headers, String body) throws MHHapiException {
		try {
			return new String(doRequestForBytes(url, method, params, headers, body), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MHHapiException("UTF-8 missing", e);
		}
	}

	/** doRequest's reply as it came, for binary data (images). */
	public byte[] doRequestForBytes(String url, String method, Map<String, String> params, Map<String, String> headers, String body) throws MHHapiException {
		String contentType = "application/json; charset=utf-8";
		if (params != null && !params.isEmpty() && body == null) {
			String query = MHHttpUtil.convertToString(params, null);
			if ("GET".equals(method) || "DELETE".equals(method)) {
				url += (url.contains("?") ? "&" : "?") + query;
			} else {
				body = query;
				contentType = "application/x-www-form-urlencoded";
			}
		}
		if (headers == null && RenbeNex.getAuthManager() != null) {
			headers = RenbeNex.getAuthManager().getRequestHeaders();
		}

		long start = System.currentTimeMillis();
		long sent = 0;
		long received = 0;
		int responseCode = 0;
		Throwable failure = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
				sent = bytes.length;
			}
			responseCode = conn.getResponseCode();
			InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] reply = in == null ? new byte[0] : MHIOUtil.getInputStreamAsBytes(in);
			received = reply.length;
			conn.disconnect();
			if (responseCode < 200 || responseCode >= 300) {
				throw new MHHapiException("HTTP " + responseCode + " for " + method + " " + url + ": " + new String(reply, "UTF-8"));
			}
			return reply;
		} catch (MHHapiException e) {
			failure = e;
			throw e;
		} catch (IOException e) {
			failure = e;
			throw new MHHapiException(method + " " + url + " failed: " + e, e);
		} finally {
			RenbeNex.notifyNetworkRequest(method, url, System.currentTimeMillis() - start, sent, received, responseCode, failure);
		}
	}
}
