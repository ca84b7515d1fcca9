package org.renbenex.medtracker.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;

public class MTHealthDataUtil {

	public interface MTCalendarDayItemTopBarDecorator {
		void updateMTCalendarDayItemWithTopBar(Calendar day, Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem);
	}

	/**
	 * Field id to the list's latest entry of that field (by date; on equal dates the later one in the
	 * list). The values are the list's own objects.
	 */
	public static Map<String, MTHealthData> getHealthDataMapWithLatestData(List<MTHealthData> list) {
		Map<String, MTHealthData> map = new HashMap<String, MTHealthData>();
		for (MTHealthData hd : list) {
			MTHealthData current = map.get(hd.getFieldId());
			if (current == null || !hd.getDate().before(current.getDate())) {
				map.put(hd.getFieldId(), hd);
			}
		}
		return map;
	}

	/** The map's values as a new, mutable list. */
	public static List<MTHealthData> getHealthDataList(Map<String, MTHealthData> map) {
		return new ArrayList<MTHealthData>(map.values());
	}

	/**
	 * One item per day of the month that starts at monthFirstDay, holding the fields with data that
	 * day; the decorator (when given) may then change each item's top bar. isMedtronicIcons selects
	 * nothing different for this app's items.
	 */
	public static List<MTCalendarDayItem> getDayItemsForMonth(long monthFirstDay, MTCalendarDayItemTopBarDecorator decorator,
			boolean isMedtronicIcons) {
		Calendar start = MTDateUtil.getLocalMidnight(monthFirstDay);
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		List<MTHealthData> monthData = DBQuery.queryAll(null, start.getTime(), end.getTime());

		List<MTCalendarDayItem> items = new ArrayList<MTCalendarDayItem>();
		for (Calendar day = (Calendar) start.clone(); day.before(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
			List<MTHealthData> dayList = new ArrayList<MTHealthData>();
			for (MTHealthData hd : monthData) {
				if (MTDateUtil.isSameDay(hd.getDate(), day.getTime())) {
					dayList.add(hd);
				}
			}
			Map<String, MTHealthData> dayData = getHealthDataMapWithLatestData(dayList);
			MTCalendarDayItem item = new MTCalendarDayItem(day);
			// Sorted for a stable dot order; an empty or "false" value (an unticked box) is no data.
			for (MTHealthData hd : new TreeMap<String, MTHealthData>(dayData).values()) {
				if (!TextUtils.isEmpty(hd.getValue()) && !"false".equalsIgnoreCase(hd.getValue())) {
					item.addFieldId(hd.getFieldId());
				}
			}
			if (decorator != null) {
				decorator.updateMTCalendarDayItemWithTopBar((Calendar) day.clone(), dayData, item);
			}
			items.add(item);
		}
		return items;
	}
}
