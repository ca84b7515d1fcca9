package org.renbenex.hapi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MHIOUtil {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String getInputStreamAsString(InputStream is) throws IOException {
		return new String(getInputStreamAsBytes(is), "UTF-8");
	}

	/** Reads the whole stream and closes it. */
	public static byte[] getInputStreamAsBytes(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
