/*
 * Shows one month of tracked health data as a grid of day cells, with paging by buttons or swipes
 * and a popup legend for the day icons. monthFirstDay is the shared state. Paging moves it in
 * place, then downloadDataAndNotify fetches that month through MTQuery, and its callback runs
 * reloadMonth. reloadMonth's LoadDayItemsTask builds the day items off the main thread and hands
 * them to loadMonth, which draws them. loadingData is true only while that task runs, and paging
 * is ignored meanwhile. Subclasses can override canEdit, populateLegendLabels, the icon-set flag
 * and the top-bar decorator method.
 */
package org.renbenex.medtracker.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.exception.MTRuntimeException;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTCalendarLayout;
import org.renbenex.medtracker.view.MTCalendarSwipeListener;

/**
 * Fragment for calendar view
 *
 */
public abstract class MTCalendarFragment extends MTFragment implements
        View.OnClickListener, MTHealthDataUtil.MTCalendarDayItemTopBarDecorator {

    /**
     * The grid view is found in onActivityCreated, then given this fragment as click listener and
     * mCalendarSwipeListener as swipe listener.
     */
    MTCalendarLayout mCalendarLayout;
    TextView mMonthText;
    ProgressBar mProgressBar;
    /**
     * True from the task's onPreExecute until onPostExecute or onCancelled. While it is set,
     * paging and the onStart reload are skipped.
     */
    private boolean loadingData = false;
    /**
     * First day of the shown month at local midnight. Paging moves it in place, it is saved under
     * "date", and the day-items task reads it.
     */
    Calendar monthFirstDay;
    /**
     * Edit button of the most recently opened legend popup, reassigned each time the popup opens.
     */
    protected Button editButton;
    /**
     * Header view returned by addActionItem, kept so that onDestroy can remove it from the
     * activity.
     */
    private View mIconsBtn;

    /**
     * Both swipe axes page the same way: a negative direction moves forward one month, and any
     * other direction moves back one.
     */
    MTCalendarSwipeListener mCalendarSwipeListener = new MTCalendarSwipeListener() {

        @Override
        public void onSwipeY(int direction) {
            if (direction < 0) {
                incrementMonth();
            } else {
                decrementMonth();
            }
        }

        @Override
        public void onSwipeX(int direction) {
            if (direction < 0) {
                incrementMonth();
            } else {
                decrementMonth();
            }
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.calendar_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the month written by onSaveInstanceState. A missing key reads as 0 and is
            // ignored.
            long savedInstanceTime = savedInstanceState.getLong("date");

            if (savedInstanceTime > 0) {
                monthFirstDay = MTDateUtil
                        .getLocalMidnight(savedInstanceTime);
            }
        }

        // Falls back to the current month when nothing valid was restored, so monthFirstDay is
        // non-null from here on.
        if ((monthFirstDay == null) || (monthFirstDay.getTimeInMillis() <= 0)) {
            monthFirstDay = MTDateUtil
                    .getCurrentMonthStartDayMidnightInLocal();
        }

        mCalendarLayout = (MTCalendarLayout) findViewById(R.id.cal_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

        mCalendarLayout.setOnClickListener(this);

        mMonthText = (TextView) findViewById(R.id.tv_month);

        findViewById(R.id.ll_decrement).setOnClickListener(this);
        findViewById(R.id.ll_increment).setOnClickListener(this);
        findViewById(R.id.btn_decrement).setOnClickListener(this);
        findViewById(R.id.btn_increment).setOnClickListener(this);

        mCalendarLayout.setCalendarSwipeListener(mCalendarSwipeListener);

        // Builds the "Icons" header button, which opens the legend. The field mIconsBtn keeps the
        // view that addActionItem returns, and onDestroy removes it.
        TextView mIconsBtn = MTBaseActivity.getDecoratedTextView(getActivity());
        mIconsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayLegendPopup();
            }
        });

        mIconsBtn.setText(MTValues.getString(R.string.Android_Category_Icons));
        mIconsBtn.setTextColor(getResources().getColor(
                R.color.app_header_text));

        this.mIconsBtn = ((MTBaseActivity) getActivity())
                .addActionItem(mIconsBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the month is redrawn by the download callback once the
        // fetch completes.
        downloadDataAndNotify(monthFirstDay);
    }

    private void downloadDataAndNotify(Calendar startDate) {

        // The window spans one calendar month on a separate Calendar, so startDate itself is not
        // moved. A start on the first of a month ends on the first of the next.
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate.getTime());
        endDate.add(Calendar.MONTH, 1);

        downloadDataAndNotify(startDate.getTime(), endDate.getTime());
    }

    protected void downloadDataAndNotify(Date startDate, Date endDate) {

        // Requests every field key of the app. The listener ignores the returned list and redraws
        // through reloadMonth.
        MTQuery.getAllHealthData(getFieldIDsToDownload(), startDate, endDate,
                new MTQuery.MTHealthDataListListener() {

                    @Override
                    public void onHealthData(List<MTHealthData> data,
                            boolean new_data) {
                        reloadMonth();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Set only after onActivityCreated has run, so a fragment destroyed before that skips the
        // header removal.
        if (mIconsBtn != null) {
            MTBaseActivity baseActivity = ((MTBaseActivity) getActivity());
            baseActivity.removeHeaderViewFromActivity(mIconsBtn);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws whatever data is already available without waiting for the onResume download.
        // Skipped while a load task is running.
        if (!loadingData) {
            reloadMonth();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onActivityCreated to reopen the same month.
        outState.putLong("date", monthFirstDay.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The bar and the button on each side trigger the same action.
        switch (id) {
            case R.id.ll_decrement:
            case R.id.btn_decrement:
                decrementMonth();
                break;
            case R.id.ll_increment:
            case R.id.btn_increment:
                incrementMonth();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the month title in upper case (full month name and four-digit year), hands the items to
     * the layout, then wires a click listener on every day cell. A null calendar leaves the screen
     * untouched.
     */
    public void loadMonth(final Calendar calendar,
            List<MTCalendarDayItem> dayItems) {
        if (calendar != null) {
            String month = MTDateUtil.formatDateToLocal(calendar.getTime(),
                    "MMMM yyyy").toUpperCase();

            mMonthText.setText(month);
            // The layout is looked up again rather than taken from mCalendarLayout, and drawing is
            // skipped when the view is gone.
            MTCalendarLayout calendarLayout = (MTCalendarLayout) findViewById(R.id.cal_layout);
            if (calendarLayout != null) {
                try {
                    calendarLayout.setDayItems(calendar, dayItems);
                } catch (MTRuntimeException e) {
                    // Rethrows with the current monthFirstDay prepended to the message, so the
                    // failure carries the month being drawn.
                    throw new MTRuntimeException(
                            "MTCalendarFragment " + monthFirstDay.getTime()
                                    + "\n " + e.getMessage());
                }

                // Cells sit inside the layout's first child: rows at indexes 1 to 6, seven cells
                // each. Index 0 is skipped, and missing rows or cells are passed over.
                ViewGroup v = (ViewGroup) calendarLayout.getChildAt(0);
                for (int i = 1; i < 7; i++) {

                    ViewGroup rowLayout = (ViewGroup) v.getChildAt(i);

                    if (rowLayout != null) {
                        for (int k = 0; k < 7; k++) {

                            View dayView = rowLayout.getChildAt(k);

                            if (dayView != null) {

                                dayView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // Each cell's tag holds its day number, possibly prefixed
                                        // with "current". A tag of "current15" selects day 15 of
                                        // the drawn month at local midnight. A non-numeric
                                        // remainder makes parseInt throw.
                                        String dayString = v.getTag().toString()
                                                .replace("current", "");
                                        Calendar calInLocal = MTDateUtil
                                                .getLocalMidnight(calendar);
                                        calInLocal.set(Calendar.DAY_OF_MONTH,
                                                Integer.parseInt(dayString));

                                        MTNavigation
                                                .showDayDetails((MTBaseActivity) getActivity(),
                                                        calInLocal.getTime(),
                                                        new MTBaseActivity.ActivityResultCallback() {

                                                            @Override
                                                            public void onResult(
                                                                    int resultCode,
                                                                    Intent data) {
                                                                // Redraws after the day screen returns, whatever the
                                                                // result code, so changes made there appear.
                                                                reloadMonth();

                                                            };
                                                        });
                                    }
                                });
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Overridable list of fields to fetch. By default it is every field key registered for the app
     * key.
     */
    public List<String> getFieldIDsToDownload() {
        return MHDataDefManager.getInstance().getAllFieldKeysByAppKey(
                MTValues.getAppKey());
    }

    private void incrementMonth() {
        // Ignored while day items are being built, so the month cannot move under a running task.
        if (!loadingData) {
            monthFirstDay.add(Calendar.MONTH, 1);
            downloadDataAndNotify(monthFirstDay);
        }
    }

    private void decrementMonth() {
        if (!loadingData) {
            monthFirstDay.add(Calendar.MONTH, -1);
            downloadDataAndNotify(monthFirstDay);
        }
    }

    private void reloadMonth() {
        // Every call starts a new task. loadingData guards paging but not this method.
        new LoadDayItemsTask(this).execute(monthFirstDay.getTimeInMillis());
    }

    /**
     * Builds the day items in the background and draws them on the main thread. The decorator is
     * this fragment, so a subclass can add a top bar to each day.
     */
    private class LoadDayItemsTask extends
            AsyncTask<Long, Integer, List<MTCalendarDayItem>> {

        private MTHealthDataUtil.MTCalendarDayItemTopBarDecorator mDecorator;

        private LoadDayItemsTask(final MTHealthDataUtil.MTCalendarDayItemTopBarDecorator decorator) {
            super();
            mDecorator = decorator;
        }

        @Override
        protected List<MTCalendarDayItem> doInBackground(Long... params) {
            // Reads monthFirstDay as it stands when the background work runs, together with this
            // fragment's icon-set flag.
            return MTHealthDataUtil.getDayItemsForMonth(
                    monthFirstDay.getTimeInMillis(), mDecorator,
                    isMedtronicIcons());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the loading state so paging works again after a cancel.
            mProgressBar.setVisibility(View.GONE);
            loadingData = false;
        }

        @Override
        protected void onPostExecute(List<MTCalendarDayItem> result) {
            super.onPostExecute(result);
            // Cleared before the attach check, so a detached fragment is not left blocking paging.
            loadingData = false;
            if (getActivity() != null) {
                // A copy, so paging (which moves monthFirstDay in place) leaves the shown grid's
                // month as it was drawn.
                loadMonth((Calendar) monthFirstDay.clone(), result);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingData = true;
            mProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Opens the icon legend as a focusable popup over the calendar. Its labels are filled by
     * populateLegendLabels, and it has a close button and an optional edit button.
     */
    private void displayLegendPopup() {

        // We need to get the instance of the LayoutInflater, use the context of
        // this activity

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the view from a predefined XML layout
        View view = inflater.inflate(R.layout.legend_layout, null);
        populateLegendLabels(view);

        View calendarGridView = findViewById(R.id.cal_layout);

        int popupWindowWidth = (int)getResources().getDimension(R.dimen.legend_popup_width);
        int popupWindowHeight = (int)getResources().getDimension(R.dimen.legend_popup_height);
        // Gap kept between the popup's bottom and the grid's bottom edge. showAsDropDown places
        // the popup below its anchor, and a y offset of minus the height minus this gap lifts it
        // back over the grid.
        final int popupBottomOffset = (int)getResources().getDimension(R.dimen.legend_popup_bottom_offset);

        final PopupWindow pw = new PopupWindow(view, popupWindowWidth,
                popupWindowHeight, true);
        // Centres the popup: a 720-pixel grid and a 600-pixel popup give an x offset of 60.
        int xOffset = (calendarGridView.getWidth() - popupWindowWidth) / 2;

        // display the popup horizontally centered over the calendar
        pw.showAsDropDown(calendarGridView, xOffset, -popupWindowHeight - popupBottomOffset);

        Button popupCloseButton = (Button) view
                .findViewById(R.id.popup_close_button);

        popupCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // close the popup window
                pw.dismiss();
            }
        });

        editButton = (Button) view.findViewById(R.id.legend_edit_button);

        // When editing is off, the button is made INVISIBLE rather than GONE, so it keeps its
        // space in the legend layout.
        if (canEdit()) {

            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the legend editor, then closes this popup.
                    MTNavigation.showLegend(getActivity());
                    pw.dismiss();
                }
            });
        } else {
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return true if the edit button for choosing icons should be displayed
     */
    protected boolean canEdit() {
        // Subclasses return false to hide the legend's edit button.
        return true;
    }

    /**
     * Passed to getDayItemsForMonth to choose the icon set; false by default.
     */
    protected boolean isMedtronicIcons() {
        return false;
    }

    /**
     * Fills nine legend labels. Slot n, from 0 to 8, reads a field id from preferences and shows
     * that field's localized name in the matching view, so slot 0 feeds icon1_text and slot 8
     * feeds icon9_text.
     */
    protected void populateLegendLabels(View view) {

        TextView icon1 = (TextView) view.findViewById(R.id.icon1_text);
        String icon1FieldId = MTPreferenceUtil
                .getCalendarIconProperty(0);
        icon1.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon1FieldId)
                .getInternationalizedString());

        TextView icon2 = (TextView) view.findViewById(R.id.icon2_text);
        String icon2FieldId = MTPreferenceUtil
                .getCalendarIconProperty(1);
        icon2.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon2FieldId)
                .getInternationalizedString());

        TextView icon3 = (TextView) view.findViewById(R.id.icon3_text);
        String icon3FieldId = MTPreferenceUtil
                .getCalendarIconProperty(2);
        icon3.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon3FieldId)
                .getInternationalizedString());

        TextView icon4 = (TextView) view.findViewById(R.id.icon4_text);
        String icon4FieldId = MTPreferenceUtil
                .getCalendarIconProperty(3);
        icon4.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon4FieldId)
                .getInternationalizedString());

        TextView icon5 = (TextView) view.findViewById(R.id.icon5_text);
        String icon5FieldId = MTPreferenceUtil
                .getCalendarIconProperty(4);
        icon5.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon5FieldId)
                .getInternationalizedString());

        TextView icon6 = (TextView) view.findViewById(R.id.icon6_text);
        String icon6FieldId = MTPreferenceUtil
                .getCalendarIconProperty(5);
        icon6.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon6FieldId)
                .getInternationalizedString());

        TextView icon7 = (TextView) view.findViewById(R.id.icon7_text);
        String icon7FieldId = MTPreferenceUtil
                .getCalendarIconProperty(6);
        icon7.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon7FieldId)
                .getInternationalizedString());

        TextView icon8 = (TextView) view.findViewById(R.id.icon8_text);
        String icon8FieldId = MTPreferenceUtil
                .getCalendarIconProperty(7);
        icon8.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon8FieldId)
                .getInternationalizedString());

        TextView icon9 = (TextView) view.findViewById(R.id.icon9_text);
        String icon9FieldId = MTPreferenceUtil
                .getCalendarIconProperty(8);
        icon9.setText(MTDataDefInternationalizationManager
                .getInstance()
                .getInternationalizedStringForFieldName(icon9FieldId)
                .getInternationalizedString());
    }


    /**
     * Decorator hook handed to getDayItemsForMonth. It is empty here, so day items get no top bar
     * unless a subclass fills it in.
     */
    @Override
    public void updateMTCalendarDayItemWithTopBar(Calendar day,
            Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {

    }
}
