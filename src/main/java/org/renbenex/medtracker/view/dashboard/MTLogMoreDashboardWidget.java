/*
 * Builds a vertical dashboard tile in code from settings gathered by a Builder: an optional
 * divider, a top area with icon, bold title, goal text and the field's latest logged value, then a
 * bottom text row. Callers fill the Builder and call build to get the view. The value is read from
 * DBQuery once, at construction, so a tile shows what was stored when it was built; each area
 * carries the click listener given to the Builder.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * A "log more" tile. The top area shows the icon, title and goal, then the latest value of the
 * field (or the no-app message when nothing is logged); the bottom area shows the bottom title
 * (or the title). Each area has its own click listener. Tiles after the first get a divider.
 */
public class MTLogMoreDashboardWidget extends LinearLayout {

	/**
	 * Fields are package-private so the tile's constructor reads them directly; anything not set
	 * stays null or false.
	 */
	public static class Builder {
		String mFieldName;
		String mTitle;
		String mIconName;
		String mGoalText;
		String mNoAppMsg;
		String mBottomTitle;
		boolean mFirstItem;
		View.OnClickListener mTopListener;
		View.OnClickListener mBottomListener;

		/**
		 * Field name, title, icon name and goal are required; the other setters are optional and
		 * return the builder for chaining.
		 */
		public Builder(String fieldName, String title, String iconName, String goalText) {
			mFieldName = fieldName;
			mTitle = title;
			mIconName = iconName;
			mGoalText = goalText;
		}

		public Builder setNoAppMsg(String msg) {
			mNoAppMsg = msg;
			return this;
		}

		public Builder setBottomTitle(String title) {
			mBottomTitle = title;
			return this;
		}

		public Builder setFirstItem(boolean firstItem) {
			mFirstItem = firstItem;
			return this;
		}

		public Builder setTopContainerOnclickListener(View.OnClickListener listener) {
			mTopListener = listener;
			return this;
		}

		public Builder setBottomContainerOnClickListener(View.OnClickListener listener) {
			mBottomListener = listener;
			return this;
		}

		public View build(Context context) {
			return new MTLogMoreDashboardWidget(context, this);
		}
	}

	MTLogMoreDashboardWidget(Context context, Builder b) {
		super(context);
		setOrientation(VERTICAL);
		// Every tile not marked first gets a one-pixel light grey line across its width on top, so
		// a stack of tiles shows lines only between them; firstItem defaults to false.
		if (!b.mFirstItem) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.LTGRAY);
			addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// The icon is looked up by drawable name at run time; an unknown name gives 0 and the icon
		// is left out instead of failing.
		int icon = context.getResources().getIdentifier(b.mIconName, "drawable", context.getPackageName());
		if (icon != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon);
			header.addView(iv);
		}
		TextView title = new TextView(context);
		title.setText(b.mTitle);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// Width 0 with weight 1 gives the title all space the icon and goal text don't use, which
		// pushes the goal to the right edge.
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView goal = new TextView(context);
		goal.setText(b.mGoalText);
		header.addView(goal);
		top.addView(header);
		TextView value = new TextView(context);
		MTHealthData latest = DBQuery.queryLatest(b.mFieldName);
		// With nothing logged for the field, the no-app message shows in place of a value.
		value.setText(latest == null ? b.mNoAppMsg : latest.getValueAsStringValue());
		top.addView(value);
		top.setOnClickListener(b.mTopListener);
		addView(top);

		TextView bottom = new TextView(context);
		// Without a bottom title the tile repeats its main title here.
		bottom.setText(b.mBottomTitle != null ? b.mBottomTitle : b.mTitle);
		bottom.setOnClickListener(b.mBottomListener);
		addView(bottom);
	}
}
