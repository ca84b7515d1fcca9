/*
 * Builds every view once in the constructor and never adds or removes any afterwards. setDayItems
 * only refills the texts, colours, tags and visibility of the fixed 6x7 cells, so anything that
 * reads cells by child index depends on the order laid out here. The column order comes from the
 * default locale's first day of the week, and setDayItems uses the same value to place day 1. Each
 * touch event passes through the gesture detector before it reaches the children.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.exception.MTRuntimeException;
import org.renbenex.medtracker.model.MTCalendarDayItem;

/**
 * A month grid built in code. Child 0 is the grid: row 0 holds the weekday names, rows 1 to 6
 * the weeks, 7 cells each. Every cell is tagged with its day number; today's cell is tagged
 * "<day>current". Cells outside the month are invisible. Flings are reported to the swipe
 * listener and do not reach the cells.
 */
public class MTCalendarLayout extends LinearLayout {

	private final LinearLayout mGrid;
	private MTCalendarSwipeListener mSwipeListener;
	private final GestureDetector mDetector;
	/**
	 * Read once per instance, so a locale change after creation does not move the columns.
	 */
	private final int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

	public MTCalendarLayout(Context context) {
		this(context, null);
	}

	public MTCalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGrid = new LinearLayout(context);
		mGrid.setOrientation(VERTICAL);
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		String[] names = new DateFormatSymbols().getShortWeekdays();
		LinearLayout header = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			// Maps column i to a weekday index from 1 to 7. With Monday (2) first, column 0 gives
			// (2-1+0)%7+1 = 2, and column 6 gives (1+6)%7+1 = 1, which is Sunday.
			name.setText(names[(mFirstDayOfWeek - 1 + i) % 7 + 1]);
			header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mGrid.addView(header);

		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(VERTICAL);
				cell.setGravity(Gravity.CENTER_HORIZONTAL);
				// The cell's children are fixed in this order: 0 is the 3dp top bar, 1 the day
				// number and 2 the marks. setDayItems reads them by these indexes.
				cell.addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, dp(3)));
				TextView day = new TextView(context);
				day.setGravity(Gravity.CENTER);
				cell.addView(day);
				TextView marks = new TextView(context);
				marks.setGravity(Gravity.CENTER);
				cell.addView(marks);
				row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		final int minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || mSwipeListener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A tie goes to horizontal: a fling with dx = -50 and dy = 50, both past the
				// threshold, reports onSwipeX(-1). Only the sign is passed: -1 for left or up, 1
				// for right or down.
				if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > minDistance) {
					mSwipeListener.onSwipeX(dx < 0 ? -1 : 1);
					return true;
				}
				if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > minDistance) {
					mSwipeListener.onSwipeY(dy < 0 ? -1 : 1);
					return true;
				}
				return false;
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setCalendarSwipeListener(MTCalendarSwipeListener listener) {
		mSwipeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDetector.onTouchEvent(ev)) {
			// A fling ends the gesture for the cells, so it is not also taken as a day tap.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Redraws the grid for the month of monthFirstDay from its day items (items of other months are
	 * skipped). A null list throws MTRuntimeException.
	 */
	public void setDayItems(Calendar monthFirstDay, List<MTCalendarDayItem> dayItems) {
		if (dayItems == null) {
			throw new MTRuntimeException("No day items for the month");
		}
		int year = monthFirstDay.get(Calendar.YEAR);
		int month = monthFirstDay.get(Calendar.MONTH);
		int daysInMonth = monthFirstDay.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Indexed by day of the month, with slot 0 unused. A later item for the same day replaces
		// an earlier one.
		MTCalendarDayItem[] byDay = new MTCalendarDayItem[daysInMonth + 1];
		for (MTCalendarDayItem item : dayItems) {
			Calendar d = item.getDay();
			// Days of neighbouring months have no cell of their own here.
			if (d.get(Calendar.YEAR) == year && d.get(Calendar.MONTH) == month) {
				byDay[d.get(Calendar.DAY_OF_MONTH)] = item;
			}
		}

		Calendar first = (Calendar) monthFirstDay.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Counts the blank cells before day 1. With Sunday (1) first and the 1st on a Wednesday
		// (4), (4-1+7)%7 = 3, so day 1 lands in column 3. Adding 7 keeps the value non-negative.
		int offset = (first.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
		Calendar now = Calendar.getInstance();
		// -1 never matches a cell's day, so no cell is marked as today when another month is
		// shown.
		int today = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month ? now.get(Calendar.DAY_OF_MONTH) : -1;
		int todayColor = getResources().getColor(R.color.calendar_today);

		for (int r = 0; r < 6; r++) {
			ViewGroup row = (ViewGroup) mGrid.getChildAt(r + 1);
			// A row is hidden when its first day already exceeds the month. With 31 days and
			// offset 6, row 5 starts at 30 and shows. With offset 0, row 5 starts at 36 and is
			// gone.
			row.setVisibility(r * 7 - offset + 1 > daysInMonth ? GONE : VISIBLE);
			for (int c = 0; c < 7; c++) {
				int day = r * 7 + c - offset + 1;
				ViewGroup cell = (ViewGroup) row.getChildAt(c);
				View bar = cell.getChildAt(0);
				TextView dayText = (TextView) cell.getChildAt(1);
				TextView marks = (TextView) cell.getChildAt(2);
				if (day < 1 || day > daysInMonth) {
					cell.setVisibility(INVISIBLE);
					// Blank cells before the month are tagged "1", and those after it the last
					// day's number.
					cell.setTag(String.valueOf(day < 1 ? 1 : daysInMonth));
					continue;
				}
				MTCalendarDayItem item = byDay[day];
				cell.setVisibility(VISIBLE);
				cell.setTag(day == today ? day + "current" : String.valueOf(day));
				dayText.setText(String.valueOf(day));
				dayText.setTypeface(day == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				dayText.setTextColor(day == today ? ColorStateList.valueOf(todayColor) : marks.getTextColors());
				// A colour of 0 is fully transparent, so a day without an item shows no bar.
				bar.setBackgroundColor(item == null ? 0 : item.getTopBarColor());
				StringBuilder dots = new StringBuilder();
				// Adds one bullet per field id of the item, so three fields give three dots and no
				// item gives empty text.
				for (int i = 0; item != null && i < item.getFieldIds().size(); i++) {
					dots.append('\u2022');
				}
				marks.setText(dots);
			}
		}
	}
}
