package org.renbenex.medtracker.dao;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Health-data exchange with the RenbeNex server, for a signed-in, non-anonymous user with network.
 * Local changes are rows with synced = 0; they are POSTed and then marked synced. Downloads store
 * records that are new or newer than the local copy.
 */
public class MTHealthDataSync {

	private static boolean canSync() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		return user != null && !user.isAnonymous() && MHNetworkUtil.canMakeRequests(MTApp.getContext());
	}

	private static Map<String, String> headers() {
		return MTAccountManager.getInstance().getRequestHeaders();
	}

	/** The server's "data" array, or null on a failure status. */
	private static JSONArray data(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.optInt("status_code", -1) != 0) {
			MTDebug.log("Health data sync failed: " + json.optString("message"));
			return null;
		}
		return json.getJSONArray("data");
	}

	/** Sends pending local changes off the main thread. */
	public static void uploadInBackground() {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		});
	}

	/**
	 * Upload and download are synchronized with each other, so rows are never sent twice and a
	 * record just sent is not downloaded as new before its renbenex_id is stored.
	 */
	static synchronized void upload() {
		try {
			if (!canSync()) {
				return;
			}
			List<MTHealthData> pending = DBQuery.queryUnsynced();
			if (pending.isEmpty()) {
				return;
			}
			JSONArray records = new JSONArray();
			for (MTHealthData hd : pending) {
				records.put(hd.toJSON());
			}
			String body = new JSONObject().put("data", records).toString();
			JSONArray stored = data(new MTHttpConnection().doRequest(MTC.url.getHealthDataUrl(), "POST", null, headers(), body));
			// The reply lists the records in the order sent, each with its renbenex_id.
			for (int i = 0; stored != null && i < stored.length() && i < pending.size(); i++) {
				DBQuery.markSynced(pending.get(i), stored.getJSONObject(i).getString("renbenex_id"));
			}
		} catch (Exception e) {
			MTDebug.notifyHandledException("Health data upload", e);
		}
	}

	/**
	 * Sends pending local changes (so a save made while the server was away goes up with the next
	 * load, e.g. home at the next start), then fetches the fields' records dated in [from, to) and
	 * stores new or newer ones. Runs synchronously; returns whether anything was stored (false when
	 * sync is not possible).
	 */
	static synchronized boolean download(List<String> fieldIds, Date from, Date to) {
		boolean newData = false;
		upload();
		try {
			if (fieldIds == null || fieldIds.isEmpty() || !canSync()) {
				return false;
			}
			String url = MTC.url.getHealthDataUrl() + "?fields=" + URLEncoder.encode(TextUtils.join(",", fieldIds), "UTF-8")
					+ "&from=" + from.getTime() + "&to=" + to.getTime();
			JSONArray records = data(new MTHttpConnection().doRequest(url, "GET", null, headers(), null));
			for (int i = 0; records != null && i < records.length(); i++) {
				MTHealthData remote = new MTHealthData(records.getJSONObject(i));
				MTHealthData local = DBQuery.queryByRenbenexId(remote.getRenbenexId());
				if (local == null ? remote.isDeleted() : !local.isSynced() || local.getUpdatedAt() >= remote.getUpdatedAt()) {
					// Nothing to add, or a pending local change / a copy that is as new wins.
					continue;
				}
				if (local != null) {
					remote.setId(local.getId());
				}
				remote.setSynced(true);
				DBQuery.store(remote);
				newData = true;
			}
		} catch (Exception e) {
			MTDebug.notifyHandledException("Health data download", e);
		}
		return newData;
	}
}
