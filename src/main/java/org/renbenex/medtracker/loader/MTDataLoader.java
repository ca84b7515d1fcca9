/*
 * Serves GET responses from a per-URL cache file or the network on a pool thread, then hands the
 * result to the caller's listener in onPostExecute. getJSONData and getByteData share load, which
 * tries a fresh cache copy, then the network, then a stale copy. cacheFile maps each URL to a file
 * name, and read and write move bytes between that file and memory.
 */
package org.renbenex.medtracker.loader;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Cached HTTP GET. An answer younger than maxAge (ms) comes from a file under the app's cache dir;
 * otherwise it is fetched and cached. When the fetch fails an older copy is used if there is one.
 * The listener is always called once, on the main thread, with null when nothing could be had.
 */
public class MTDataLoader {

	public interface MTDataListener<T> {
		void onNewDataReceived(String url, T data);
	}

	/**
	 * Created lazily; getInstance is synchronized so two threads cannot each create one.
	 */
	private static MTDataLoader instance;

	public static synchronized MTDataLoader getInstance() {
		if (instance == null) {
			instance = new MTDataLoader();
		}
		return instance;
	}

	/** flags: no flag is defined yet, callers pass 0. */
	public void getJSONData(final String url, int flags, final long maxAge, final MTDataListener<JSONObject> listener) {
		// executeOnExecutor on the thread pool lets several loads run at once instead of queuing
		// one after another.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				// Parsing also runs in the background, so the listener gets a ready JSONObject;
				// bytes that are not valid JSON become null instead of an exception.
				byte[] bytes = load(url, maxAge);
				try {
					return bytes == null ? null : new JSONObject(new String(bytes, "UTF-8"));
				} catch (JSONException | IOException e) {
					MTDebug.log("Loader: not JSON from " + url);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				listener.onNewDataReceived(url, result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getByteData(final String url, int flags, final long maxAge, final MTDataListener<byte[]> listener) {
		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... params) {
				return load(url, maxAge);
			}

			@Override
			protected void onPostExecute(byte[] result) {
				listener.onNewDataReceived(url, result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private byte[] load(String url, long maxAge) {
		File file = cacheFile(url);
		// Example: with maxAge 60000 and a file written 30 s ago, 30000 < 60000, so the cache is
		// used. A maxAge of 0 never passes, so a fetch is forced. A cached file that cannot be
		// read falls through to the network.
		if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
			byte[] cached = read(file);
			if (cached != null) {
				return cached;
			}
		}
		try {
			byte[] fetched = new MTHttpConnection().doRequestForBytes(url, "GET", null, null, null);
			write(file, fetched);
			return fetched;
		} catch (Exception e) {
			MTDebug.log("Loader: fetch failed for " + url + ": " + e.getMessage());
			// The stale copy is returned whatever its age, so an old answer is used when the fetch
			// fails.
			return file.exists() ? read(file) : null;
		}
	}

	private static File cacheFile(String url) {
		File dir = new File(MTApp.getContext().getCacheDir(), "mt_data_loader");
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads the hex of the 16-byte digest to 32 characters, so a digest that starts
			// with zero bytes still gives a name of fixed length.
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// MD5 and UTF-8 are always present.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(File file, byte[] data) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			MTDebug.log("Loader: could not cache " + file);
		}
	}
}
