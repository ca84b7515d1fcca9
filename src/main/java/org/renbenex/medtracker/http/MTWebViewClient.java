/*
 * Forwards WebView page-load callbacks to the listener given at construction: each override runs
 * the default WebViewClient handling first, then signals started or finished.
 */
package org.renbenex.medtracker.http;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebViewClient that reports page loads to a loading-status listener (may be null). */
public class MTWebViewClient extends WebViewClient {

	public interface MTWebViewLoadingStatusListener {
		void onLoadingStarted();

		void onLoadingFinished();
	}

	private final MTWebViewLoadingStatusListener mLoadingListener;

	public MTWebViewClient(MTWebViewLoadingStatusListener loadingListener) {
		mLoadingListener = loadingListener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The null check lets the client be built without a listener and still behave as a plain
		// WebViewClient.
		if (mLoadingListener != null) {
			mLoadingListener.onLoadingStarted();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mLoadingListener != null) {
			mLoadingListener.onLoadingFinished();
		}
	}
}
