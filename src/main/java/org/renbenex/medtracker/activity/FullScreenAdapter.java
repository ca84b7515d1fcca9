package org.renbenex.medtracker.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a keyboard form usable in an activity that draws behind the system bars (where the window
 * is not resized for the soft keyboard): the content is sized to the visible part of the window on
 * every layout pass.
 */
public class FullScreenAdapter {

	private final View mContent;
	private int mLastHeight;

	public static void assistActivity(Activity activity) {
		new FullScreenAdapter(activity);
	}

	private FullScreenAdapter(Activity activity) {
		mContent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeToVisibleArea();
			}
		});
	}

	private void resizeToVisibleArea() {
		Rect visible = new Rect();
		mContent.getWindowVisibleDisplayFrame(visible);
		int height = visible.bottom - visible.top;
		if (height > 0 && height != mLastHeight) {
			mContent.getLayoutParams().height = height;
			mContent.requestLayout();
			mLastHeight = height;
		}
	}
}
