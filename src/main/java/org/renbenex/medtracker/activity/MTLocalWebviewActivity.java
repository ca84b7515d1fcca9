package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.io.InputStream;
import java.util.Scanner;

/** Shows the bundled HTML raw resource getFileId() instead of a URL. */
public abstract class MTLocalWebviewActivity extends MTWebViewActivity {

	public abstract int getFileId();

	/** A bundled page has no address. */
	@Override
	public String getUrl() {
		return null;
	}

	/** A bundled page needs no app cookies. */
	@Override
	public boolean syncApplicationCookiesToWebkit() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputStream in = getResources().openRawResource(getFileId());
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
