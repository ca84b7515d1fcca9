/*
 * Runs the request in a background task, parses the reply into domains, and hands the list to the
 * main-thread step. That step stores the list in MTAppDomainManager only on success, then calls
 * the listener either way.
 */
package org.renbenex.auth.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/** Downloads the app's domains (GET /api/v1/domains?app_id=..) into MTAppDomainManager. */
public class MTApplicationDomainDownloader {

	/** The listener (may be null) is called on the main thread when done, whether or not the download worked. */
	public static void downloadAppInfo(final MTAppDomainManager.CompletionListener listener) {
		new MHAsyncTask<List<MTDomain>>() {
			@Override
			public List<MTDomain> doInBackground() {
				try {
					// The app id is URL-encoded so that characters such as & or spaces cannot
					// break the query string.
					String url = RenbeNex.getServerURL() + "/api/v1/domains?app_id=" + URLEncoder.encode(MTValues.getAppID(), "UTF-8");
					JSONObject reply = new JSONObject(new MHHttpConnection().doRequest(url, "GET", null, null, null));
					// The server reports refusal inside the body, and any nonzero status_code
					// counts as refused. A missing key makes getInt throw, which ends in the catch
					// and returns null.
					if (reply.getInt("status_code") != 0) {
						MTDebug.log("Domain download refused: " + reply.optString("message"));
						return null;
					}
					JSONArray data = reply.getJSONArray("data");
					List<MTDomain> domains = new ArrayList<MTDomain>();
					for (int i = 0; i < data.length(); i++) {
						// A single entry that is not an object throws and fails the whole
						// download. Missing fields inside an entry become empty strings.
						domains.add(MTDomain.fromJSON(data.getJSONObject(i)));
					}
					return domains;
				} catch (Exception e) {
					MTDebug.notifyHandledException("Downloading domains", e);
					return null;
				}
			}

			@Override
			public void onPostExecute(List<MTDomain> domains) {
				// A failed download keeps any earlier list, so getDomains downloads again on its
				// next call while the list is still unset.
				if (domains != null) {
					MTAppDomainManager.getSharedManager().setDomains(domains);
				}
				if (listener != null) {
					listener.onCompletion();
				}
			}
		}.execute();
	}
}
