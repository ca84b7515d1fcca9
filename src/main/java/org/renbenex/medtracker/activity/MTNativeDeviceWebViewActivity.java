/*
 * Opens a web view that connects, reconnects or removes a health device, chosen by the mode extra.
 * getWebViewClient reads device_id and mode from the intent and builds the client; onCreate then
 * sets the device name as title and calls handleUrl, which relies on those two fields. Delete
 * sends an HTTP DELETE in the background, while Connect and Reconnect post to the device
 * connection URL inside the web view. Each path that ends reports through a finish listener,
 * closing with a success or cancelled result.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceConnectionFinishListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.http.MTNativeDeviceConnectionWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;

public class MTNativeDeviceWebViewActivity extends MTWebViewActivity
{

	/**
	 * Built in getWebViewClient and installed by handleUrl before posting; its finish listener
	 * closes the activity with the outcome.
	 */
	MTNativeDeviceConnectionWebViewClient mWebViewClient;

	String mode;

	String device_id;

	String device_name;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		device_name = getIntent().getStringExtra("device_name");
		setTitle(device_name);

		handleUrl(new MTNativeDeviceConnectionFinishListener()
		{
			@Override
			public void onFinish(boolean success)
			{
				if (success)
				{
					finishWithSuccessResult();
				}
				else
				{
					finishWithCancelledResult();
				}

			}
		});
	}

	@Override
	public boolean syncApplicationCookiesToWebkit()
	{
		return false;
	}

	@Override
	public WebViewClient getWebViewClient()
	{
		Intent intent = getIntent();
		mWebViewClient = new MTNativeDeviceConnectionWebViewClient(this, mURLTextView, new MTWebViewClient.MTWebViewLoadingStatusListener()
		{

			@Override
			public void onLoadingStarted()
			{
				postShowProgressLoader();

			}

			@Override
			public void onLoadingFinished()
			{
				postHideProgressLoader();
			}
		}, new MTNativeDeviceConnectionFinishListener()
		{
			@Override
			public void onFinish(boolean success)
			{
				if (success)
				{
					finishWithSuccessResult();
				}
				else
				{
					finishWithCancelledResult();
				}

			}
		});

		device_id = intent.getStringExtra("device_id");
		mode = intent.getStringExtra("mode");

		mWebViewClient.setData(device_id, mode);

		return mWebViewClient;
	}

	@Override
	public String getUrl()
	{
		// Returns an empty string; handleUrl posts the connect and reconnect pages itself.
		return "";
	}

	/**
	 * A mode matching none of Delete, Reconnect or Connect ignoring case, a null mode included,
	 * loads nothing and never calls the listener. Delete and Reconnect map the model ID in
	 * device_id to the user's device ID; Integer.valueOf throws NumberFormatException if device_id
	 * is not a number.
	 */
	private void handleUrl(final MTNativeDeviceConnectionFinishListener listener)
	{

		String originalUrl = MTC.url.getDeviceConnectionUrl_Old();
		String url;

		if ("Delete".equalsIgnoreCase(mode))
		{

			int deviceID = MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(Integer.valueOf((device_id)));

			MTDebug.log("Device ID: " + device_id + " UserDeviceID: " + deviceID);

			// no device found
			if (deviceID == -1)
			{
				MTEasyTracker.sendError("MTNativeDeviceConnectionWebViewClient", "disconnected device has no assoicated id");
				
				if (listener != null)
					listener.onFinish(false);
				return;
			}

			// For user device 42 the request goes to the base URL followed by
			// /42?api_mode=1&manufacturer=1.
			url = originalUrl + "/" + String.valueOf(deviceID) + "?api_mode=1" + "&manufacturer=1";

			final String deletionUrl = url;

			// The DELETE runs off the main thread. A failed request or a reply containing "error"
			// counts as failure; any other reply counts as success.
			MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<String>()
			{

				@Override
				public String runOnBackground()
				{
					MHHttpConnection connection = new MHHttpConnection();
					String res = "";

					try
					{
						res = connection.doRequest(deletionUrl, "DELETE", null, null, null);

					}
					catch (MHHapiException e)
					{
						e.printStackTrace();
						res = "error";
					}

					return res;
				}

				@Override
				public void runOnPostExecute(String result)
				{
					if (listener != null)
					{

						if (result.contains("error"))
							listener.onFinish(false);
						else
							listener.onFinish(true);
					}
				}
			}).execute();

		}
		else
		// create or reconnect
		{

			if ("Reconnect".equalsIgnoreCase(mode))
			{
				if (!originalUrl.startsWith("https"))
				{

					originalUrl = originalUrl.replaceFirst("http", "https");
				}

				int deviceID = MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(Integer.valueOf((device_id)));

				// no device found
				if (deviceID == -1)
				{
					MTEasyTracker.sendError("MTNativeDeviceConnectionWebViewClient", "disconnected device has no assoicated id");
					if (listener != null)
						listener.onFinish(false);
					return;
				}

				url = originalUrl + "/" + String.valueOf(deviceID) + "/reconnect?api_mode=1";

				mWebView.setWebViewClient(mWebViewClient);
				// Posts an empty body and returns, so the Connect branch below is skipped.
				mWebView.postUrl(url, EncodingUtils.getBytes("", "BASE64"));

				return;
			}

			if ("Connect".equalsIgnoreCase(mode))
			{
				if (!originalUrl.startsWith("https"))
				{
					originalUrl = originalUrl.replaceFirst("http", "https");
				}

				url = originalUrl + "?api_mode=1";

				// Connect sends the model ID as form data device_id=<id> and needs no user device
				// lookup.
				String putData = "device_id=" + device_id;

				mWebView.setWebViewClient(mWebViewClient);
				mWebView.postUrl(url, EncodingUtils.getBytes(putData, "BASE64"));
			}

		}

	}

}
