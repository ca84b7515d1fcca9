/*
 * Builds the web-page screen in onCreate: it inflates the layout, copies cookies when the subclass
 * allows, installs the client, then loads the address. Subclasses supply getUrl() and may override
 * the cookie switch and the client. The default client shows the progress view while a page loads
 * and hides it when loading finishes.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.http.MTWebViewClient;

/**
 * A web page screen: installs getWebViewClient() on the web view, copies the app's cookies for the
 * RenbeNex server into WebKit when asked to, then loads getUrl() (nothing for null or "").
 */
public abstract class MTWebViewActivity extends MTBaseActivity {

	protected WebView mWebView;
	protected TextView mURLTextView;
	private View mProgress;

	public abstract String getUrl();

	public boolean syncApplicationCookiesToWebkit() {
		return true;
	}

	public WebViewClient getWebViewClient() {
		return new MTWebViewClient(new MTWebViewClient.MTWebViewLoadingStatusListener() {
			@Override
			public void onLoadingStarted() {
				postShowProgressLoader();
			}

			@Override
			public void onLoadingFinished() {
				postHideProgressLoader();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		mURLTextView = (TextView) findViewById(R.id.webview_url);
		mProgress = findViewById(R.id.webview_progress);

		// Cookies are copied before loadUrl so that the first request already carries them.
		if (syncApplicationCookiesToWebkit()) {
			syncCookies();
		}
		mWebView.setWebViewClient(getWebViewClient());
		String url = getUrl();
		// A null or empty address, such as the one MTLocalWebviewActivity returns, loads nothing
		// and leaves the address line unset, so the subclass loads its own content.
		if (!TextUtils.isEmpty(url)) {
			mURLTextView.setText(url);
			mWebView.loadUrl(url);
		}
	}

	/** The app's cookies are those of the process-wide java.net cookie handler, if one is set. */
	private void syncCookies() {
		CookieHandler handler = CookieHandler.getDefault();
		// Any handler other than a java.net CookieManager, including no handler at all, copies
		// nothing.
		if (handler instanceof CookieManager) {
			String server = RenbeNex.getServerURL();
			// Only the cookies the store matches to the server URI are copied. Each goes over as a
			// bare name=value pair, so attributes such as path or expiry are not carried across.
			for (HttpCookie cookie : ((CookieManager) handler).getCookieStore().get(URI.create(server))) {
				android.webkit.CookieManager.getInstance().setCookie(server, cookie.getName() + "=" + cookie.getValue());
			}
		}
	}

	protected void postShowProgressLoader() {
		setProgressVisibility(View.VISIBLE);
	}

	protected void postHideProgressLoader() {
		setProgressVisibility(View.GONE);
	}

	private void setProgressVisibility(final int visibility) {
		// Posted through runOnUiThread so that the view change runs on the main thread, whatever
		// thread the loading callbacks arrive on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setVisibility(visibility);
			}
		});
	}
}
