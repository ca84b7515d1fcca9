package org.renbenex.medtracker.view.listview;

import android.view.View;

/** One menu row: its title and what a tap does. */
public class MTBaseMenuItem {

	private final String mTitle;
	private final View.OnClickListener mOnClickListener;

	public MTBaseMenuItem(String title, View.OnClickListener onClickListener) {
		mTitle = title;
		mOnClickListener = onClickListener;
	}

	public String getTitle() {
		return mTitle;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}
}
