package org.renbenex.hapi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.renbenex.hapi.MHHapiException;

public class MHHttpUtil {

	/**
	 * Form-encodes the map as k1=v1&k2=v2 in the map's order (spaces become "+").
	 * encoding is the charset name; null means UTF-8.
	 */
	public static String convertToString(Map<String, String> params, String encoding) throws MHHapiException {
		String charset = encoding == null ? "UTF-8" : encoding;
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), charset));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new MHHapiException("Unsupported encoding " + charset, e);
		}
		return sb.toString();
	}
}
