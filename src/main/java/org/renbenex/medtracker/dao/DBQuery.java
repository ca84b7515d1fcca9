package org.renbenex.medtracker.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Local health-data store through MTHealthDataProvider (table mt_health_data). Reads are
 * synchronous and leave out soft-deleted rows; lists are in date order, oldest first.
 */
public class DBQuery {

	private static final String NOT_DELETED = "(deleted IS NULL OR deleted = 0)";
	private static final String OLDEST_FIRST = "date ASC, updated_at ASC";
	private static final String NEWEST_FIRST = "date DESC, updated_at DESC";

	private static Uri uri() {
		return Uri.parse("content://" + MTValues.getHealthDataAuthority() + "/mt_healthdata");
	}

	private static ContentResolver resolver() {
		return MTApp.getContext().getContentResolver();
	}

	static List<MTHealthData> query(String where, String[] args, String order) {
		List<MTHealthData> list = new ArrayList<MTHealthData>();
		Cursor c = resolver().query(uri(), null, where, args, order);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					list.add(new MTHealthData(c));
				}
			} finally {
				c.close();
			}
		}
		return list;
	}

	private static String[] args(Object... values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}

	public static List<MTHealthData> queryAll(String fieldId) {
		return query("field_id = ? AND " + NOT_DELETED, args(fieldId), OLDEST_FIRST);
	}

	/** Every entry of the field on the local day of date. */
	public static List<MTHealthData> queryAll(String fieldId, Date date) {
		Calendar start = MTDateUtil.getLocalMidnight(date.getTime());
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		return query("field_id = ? AND date >= ? AND date < ? AND " + NOT_DELETED,
				args(fieldId, start.getTimeInMillis(), end.getTimeInMillis()), OLDEST_FIRST);
	}

	/** Entries of the fields (any field when null) dated in [from, to). */
	public static List<MTHealthData> queryAll(List<String> fieldIds, Date from, Date to) {
		StringBuilder where = new StringBuilder("date >= ? AND date < ? AND " + NOT_DELETED);
		List<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(from.getTime()));
		selectionArgs.add(String.valueOf(to.getTime()));
		if (fieldIds != null) {
			where.append(" AND field_id IN (");
			for (int i = 0; i < fieldIds.size(); i++) {
				where.append(i == 0 ? "?" : ",?");
				selectionArgs.add(fieldIds.get(i));
			}
			where.append(")");
		}
		return query(where.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), OLDEST_FIRST);
	}

	/** The entry with the latest date, or null. */
	public static MTHealthData queryLatest(String fieldId) {
		List<MTHealthData> list = query("field_id = ? AND " + NOT_DELETED, args(fieldId), NEWEST_FIRST);
		return list.isEmpty() ? null : list.get(0);
	}

	public static int getCount(String fieldId) {
		return queryAll(fieldId).size();
	}

	public static int getCountThisMonth(String fieldId) {
		Calendar start = MTDateUtil.getCurrentMonthStartDayMidnightInLocal();
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 1);
		List<String> field = new ArrayList<String>();
		field.add(fieldId);
		return queryAll(field, start.getTime(), end.getTime()).size();
	}

	public static MTHealthData getBirthdayData() {
		return queryLatest("Date of birth");
	}

	public static MTHealthData getGenderData() {
		return queryLatest("Gender");
	}

	/** The value is stored as epoch milliseconds, read back by MTHealthData.getValueAsDate(). */
	public static void createOrUpdateHealthData(String fieldId, Date value, MHCallback callback) {
		createOrUpdateHealthData(fieldId, String.valueOf(value.getTime()), callback);
	}

	/**
	 * Sets the field's single value (profile data): the latest entry is updated, or a new one is made
	 * dated now. callback.done() runs on the main thread once stored; the upload follows.
	 */
	public static void createOrUpdateHealthData(final String fieldId, final String value, final MHCallback callback) {
		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Void>() {
			@Override
			public Void runOnBackground() {
				MTHealthData hd = queryLatest(fieldId);
				if (hd == null) {
					hd = new MTHealthData(new Date(), fieldId, value);
				} else {
					hd.setValue(value);
				}
				save(hd);
				return null;
			}

			@Override
			public void runOnPostExecute(Void result) {
				MTHealthDataSync.uploadInBackground();
				if (callback != null) {
					callback.done();
				}
			}
		}).execute();
	}

	/** A local change: stamped now and marked unsynced, then stored. Runs synchronously. */
	public static void save(MTHealthData hd) {
		hd.setUpdatedAt(System.currentTimeMillis());
		hd.setSynced(false);
		store(hd);
	}

	/** Inserts a new record (and gives it its row id) or updates its row, as it is. */
	static void store(MTHealthData hd) {
		if (hd.getId() > 0) {
			resolver().update(uri(), hd.toContentValues(), "_id = ?", args(hd.getId()));
		} else {
			Uri row = resolver().insert(uri(), hd.toContentValues());
			if (row != null) {
				hd.setId(ContentUris.parseId(row));
			}
		}
	}

	/** Local changes not yet on the server, deleted ones included. */
	static List<MTHealthData> queryUnsynced() {
		return query("synced IS NULL OR synced = 0", null, OLDEST_FIRST);
	}

	/** The row holding a server record, deleted or not, or null. */
	static MTHealthData queryByRenbenexId(String renbenexId) {
		List<MTHealthData> list = query("renbenex_id = ?", args(renbenexId), null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Marks a sent row synced, unless it changed again while it was being sent. */
	static void markSynced(MTHealthData sent, String renbenexId) {
		ContentValues v = new ContentValues();
		v.put("synced", 1);
		v.put("renbenex_id", renbenexId);
		resolver().update(uri(), v, "_id = ? AND updated_at = ?", args(sent.getId(), sent.getUpdatedAt()));
	}
}
