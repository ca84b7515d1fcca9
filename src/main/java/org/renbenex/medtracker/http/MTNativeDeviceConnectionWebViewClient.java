package org.renbenex.medtracker.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceConnectionFinishListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;

/**
 * Drives the device connect/reconnect pages. The server ends the flow by sending the web view to
 * .../native_devices/finished?status=success&user_device_id=<id> (or status=failure). That URL
 * is not loaded: on success the user device id is stored for the model, and the finish listener
 * is told the outcome once.
 */
public class MTNativeDeviceConnectionWebViewClient extends MTWebViewClient {

	static final String FINISHED_PATH = "/native_devices/finished";

	private final TextView mURLTextView;
	private final MTNativeDeviceConnectionFinishListener mFinishListener;
	private String mDeviceId;
	private String mMode;
	private boolean mFinished;

	public MTNativeDeviceConnectionWebViewClient(Activity activity, TextView urlTextView,
			MTWebViewLoadingStatusListener loadingListener, MTNativeDeviceConnectionFinishListener finishListener) {
		super(loadingListener);
		mURLTextView = urlTextView;
		mFinishListener = finishListener;
	}

	public void setData(String deviceId, String mode) {
		mDeviceId = deviceId;
		mMode = mode;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleFinishUrl(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleFinishUrl(request.getUrl().toString());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A redirect after the POST may arrive here without shouldOverrideUrlLoading.
		if (handleFinishUrl(url)) {
			view.stopLoading();
			return;
		}
		if (mURLTextView != null) {
			mURLTextView.setText(url);
		}
		super.onPageStarted(view, url, favicon);
	}

	private boolean handleFinishUrl(String url) {
		Uri uri = url == null ? null : Uri.parse(url);
		if (uri == null || uri.getPath() == null || !uri.getPath().endsWith(FINISHED_PATH)) {
			return false;
		}
		if (mFinished) {
			return true;
		}
		mFinished = true;
		boolean success = "success".equals(uri.getQueryParameter("status"));
		MTDebug.log("Native device " + mMode + " of " + mDeviceId + " finished: " + success);
		if (success) {
			try {
				int userDeviceId = Integer.parseInt(uri.getQueryParameter("user_device_id"));
				MTNativeDeviceManager.getInstance().setUserDeviceID(Integer.parseInt(mDeviceId), userDeviceId);
			} catch (NumberFormatException e) {
				MTDebug.log("Native device finished without a user_device_id: " + url);
			}
		}
		if (mFinishListener != null) {
			mFinishListener.onFinish(success);
		}
		return true;
	}
}
