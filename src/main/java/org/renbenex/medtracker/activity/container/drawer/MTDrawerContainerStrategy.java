/*
 * Turns the DrawerLayout open and close callbacks into the two MTDrawerListener calls and drops
 * which drawer view moved; the slide and state-change callbacks keep the library's empty defaults.
 */
package org.renbenex.medtracker.activity.container.drawer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/** Passes a DrawerLayout's open and close events on to an MTDrawerListener. */
public class MTDrawerContainerStrategy extends DrawerLayout.SimpleDrawerListener {

	public interface MTDrawerListener {
		void didOpen();

		void didClose();
	}

	private final MTDrawerListener mListener;

	public MTDrawerContainerStrategy(MTDrawerListener listener) {
		mListener = listener;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		mListener.didOpen();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		mListener.didClose();
	}
}
