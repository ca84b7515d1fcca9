// Stand-in for the Tomorrow Networks wrapper SDK's spot view (outside ad/analytics service): an invisible view that records what it is handed.
package com.tomorrownetworks.wrapper;

import android.content.Context;
import android.view.View;

import com.ralvatra.sdk.model.AGCGSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Never receives an ad. CALLS lists "startUpdate", "resumeAutoupdate", ...; STATS the targeting sent by each startUpdate. */
public class TNSpotView extends View {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Map<String, String>> STATS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final AGCGSize mSize;
	private final Map<String, String> mTargeting = new HashMap<String, String>();

	public TNSpotView(Context context, AGCGSize size, String spotKey, boolean geolocated) {
		super(context);
		mSize = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mSize.getWidth(), mSize.getHeight());
	}

	/** No ad ever arrives, so the listener is never called. */
	public void addEventListener(TNSpotEventListener listener) {
	}

	public void setTargetingParameter(String key, String value) {
		mTargeting.put(key, value);
	}

	public void startUpdate() {
		CALLS.add("startUpdate");
		STATS.add(new HashMap<String, String>(mTargeting));
	}

	public void resumeAutoupdate() {
		CALLS.add("resumeAutoupdate");
	}

	public void stopAutoupdate() {
		CALLS.add("stopAutoupdate");
	}

	public void resetSpot() {
		CALLS.add("resetSpot");
	}
}
