package org.renbenex.medtracker.view;

/** Swipe callbacks from MTCalendarLayout: direction -1 for a left/up swipe, 1 for right/down. */
public interface MTCalendarSwipeListener {
	void onSwipeY(int direction);

	void onSwipeX(int direction);
}
