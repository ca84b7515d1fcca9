package com.ralvatra.sdk.managers.adcache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvatra.sdk.AGUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple Runnable which is able to retrieve a cached ad from the database. It handles all the
 * cache error scenarios by sending the proper error message.
 */
public class SelectAdRunnable implements Runnable
{
	private String url;
	private AGAdCacheDbHelper dbHelper;
	/**
	 * Held until the result is delivered; getListener substitutes a no-op listener when none is
	 * set.
	 */
	private AGAdCacheEventListener listener;
	private Context context;

	public SelectAdRunnable(AGAdCacheDbHelper dbHelper, String url, AGAdCacheEventListener listener, Context context)
	{
		this.url = url;
		this.dbHelper = dbHelper;
		this.listener = listener;
		this.context = context;
	}

	private AGAdCacheEventListener getListener()
	{
		if (this.listener != null)
		{
			return listener;
		}
		else
		{
			// fallback listener with default callbacks
			return new AGAdCacheEventListener()
			{
			};

		}
	}

	private void onAdGetReady(final JSONObject ad)
	{
		// Callbacks are always posted to the main looper, whatever thread run() executes on.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{

			@Override
			public void run()
			{
				getListener().onAdGetReady(ad);

			}
		});

	}

	private void onError(final String url, final AGAdCacheError error)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{

			@Override
			public void run()
			{
				getListener().onError(url, error);
			}
		});
	}

	@Override
	public void run()
	{
		try
		{
			// request ad in database
			JSONObject ad = dbHelper.selectAd(this.url);

			// if ad not found
			if (ad == null)
			{
				throw AGAdCacheException.adNotFound();
			}

			// if ad is not completely cached
			if (ad.optInt("complete", 0) != 1)
			{
				// A missing "complete" field counts as 0, so only rows with complete exactly 1 get
				// past here.
				throw AGAdCacheException.incompleteAdError();
			}

			// get json string from ad
			String jsonString = ad.optString("json");

			// if json string is invalid
			JSONObject dict = AGUtility.parseJson(jsonString);
			// An empty object is rejected the same way as text that does not parse.
			if (dict == null || dict.length() < 1)
			{
				throw AGAdCacheException.adProcessingError();
			}

			// The stored json is replaced by the rewritten ad, so the listener receives env.assets
			// pointing at the local cache directory.
			ad.put("json", fixEnv(dict).toString());

			// if ad is valid, return ad
			this.onAdGetReady(ad);

		}
		catch (AGAdCacheException e)
		{
			// A cache exception keeps its own error code, a JSONException maps to
			// adProcessingError, and anything else maps to unspecifiedError; each run reports
			// exactly one outcome.
			onError(this.url, e.getError());
		}
		catch (JSONException e)
		{
			onError(this.url, AGAdCacheError.adProcessingError);
		}
		catch (Exception e)
		{
			onError(this.url, AGAdCacheError.unspecifiedError);
		}
	}

	/**
	 * Sets the env/assets/file/hostname value of the ad to the local asset cache directory, so
	 * that the webview can display the cached content.
	 * 
	 * @param dict
	 * @return
	 * @throws JSONException
	 */
	private JSONObject fixEnv(JSONObject dict) throws JSONException
	{
		// retrieve the env object of the ad
		JSONObject env = dict.optJSONObject("env");

		// get the cache asset directory
		String path = AGUtility.getAgCachedAdLocalDir(context, url);

		// JSONException
		JSONObject assets = new JSONObject("{file:{hostname:\"" + path + "\"}}");

		// This overwrites any existing assets entry; a path "/c/ad" gives
		// {"file":{"hostname":"/c/ad"}}.
		env.put("assets", assets);

		// assign env to dict
		dict.put("env", env);

		return dict;
	}
}
