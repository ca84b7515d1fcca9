/*
 * Flattens a list of titled sections into one row list and shows it as a ListView. MTListAdapter
 * turns each section into a bold title row followed by plain item rows, and the click listener set
 * in the constructor runs the tapped item's own listener. The view creates and attaches its
 * adapter once and keeps a reference to it, so setListItems rebuilds the rows through that
 * reference rather than through getAdapter. Title rows are disabled, so only item rows respond to
 * taps.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

/**
 * A menu list of sections: each section's title row (if any) followed by its item rows. The view
 * keeps its own adapter, so setListItems works even after a header view wraps the adapter.
 */
public class MTListView extends ListView {

	public static class MTMenuSectionItem {
		private final String mTitle;
		private final List<MTBaseMenuItem> mItems;

		public MTMenuSectionItem(String title, List<MTBaseMenuItem> items) {
			mTitle = title;
			mItems = items;
		}

		public String getTitle() {
			return mTitle;
		}

		public List<MTBaseMenuItem> getItems() {
			return mItems;
		}
	}

	/** Rows are either a section title (String) or an MTBaseMenuItem. */
	public static class MTListAdapter extends BaseAdapter {
		private final Context mContext;
		/**
		 * Rows are kept in display order; each is either a String title or an MTBaseMenuItem, and
		 * getItemViewType tells them apart by type alone.
		 */
		private final List<Object> mRows = new ArrayList<Object>();

		public MTListAdapter(Context context) {
			mContext = context;
		}

		public void setSections(List<MTMenuSectionItem> sections) {
			// Clearing first makes every call a full replacement; a null section list leaves the
			// menu empty.
			mRows.clear();
			if (sections != null) {
				for (MTMenuSectionItem section : sections) {
					if (section.getTitle() != null) {
						mRows.add(section.getTitle());
					}
					if (section.getItems() != null) {
						for (MTBaseMenuItem item : section.getItems()) {
							// Null items and null titles are skipped, so getView's cast and
							// getTitle call never meet a null row.
							if (item != null) {
								mRows.add(item);
							}
						}
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only item rows (type 1) are enabled, so title rows neither highlight nor fire
			// clicks.
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
			// The 12 dp padding is converted to pixels for the screen density, e.g. 24 px at
			// density 2.0.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
			tv.setPadding(pad, pad, pad, pad);
			Object row = mRows.get(position);
			// Typeface is set on both branches because a recycled TextView keeps whatever typeface
			// it had before.
			if (row instanceof String) {
				tv.setText((String) row);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				tv.setText(((MTBaseMenuItem) row).getTitle());
				tv.setTypeface(Typeface.DEFAULT);
			}
			return tv;
		}
	}

	private final MTListAdapter mListAdapter;

	public MTListView(Context context) {
		this(context, null);
	}

	public MTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListAdapter = new MTListAdapter(context);
		setAdapter(mListAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the parent's adapter, so positions shifted by
				// header views still resolve to the right row; header data, titles and items
				// without a listener do nothing.
				Object row = parent.getItemAtPosition(position);
				if (row instanceof MTBaseMenuItem && ((MTBaseMenuItem) row).getOnClickListener() != null) {
					((MTBaseMenuItem) row).getOnClickListener().onClick(view);
				}
			}
		});
	}

	/** Replaces the whole list. */
	public void setListItems(List<MTMenuSectionItem> items) {
		mListAdapter.setSections(items);
	}
}
