/*
 * Holds one health-data record and converts it between its three forms: a row of the local table,
 * a server JSON record, and ContentValues or JSON for writing back. The cursor and JSON
 * constructors fill the fields, and toContentValues and toJSON write the same fields out again.
 * saveInBackground hands the record to DBQuery.save on a background task, then starts an upload
 * and calls the callback on the main thread. The time of day is kept only once it is set
 * explicitly; until then it is derived from date on each read, which is why setDate clears it.
 */
package org.renbenex.medtracker.hd;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTHealthDataSync;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * One health-data record, a row of mt_health_data. Values are text: numbers as written, booleans
 * as "true"/"false", dates as epoch milliseconds.
 */
public class MTHealthData {

	/**
	 * -1 marks a record not yet inserted; DBQuery.store inserts when the id is not above zero,
	 * updates that row otherwise, and sets the id from the new row's URI.
	 */
	private long id = -1;
	private String renbenexId;
	private String fieldId;
	private String value;
	private Date date;
	/** Seconds since local midnight; null means "from date". */
	private Integer time;
	private boolean deleted;
	private String origin;
	private String sourceId;
	private String sourceType;
	private long createdAt;
	private long updatedAt;
	/**
	 * False marks a pending local change, which queryUnsynced picks up for upload; DBQuery.save
	 * always resets it to false.
	 */
	private boolean synced;

	public MTHealthData() {
	}

	public MTHealthData(Date date, String fieldId, String value) {
		this.date = date;
		this.fieldId = fieldId;
		this.value = value;
	}

	/** A copy of other, kept as the same stored row. */
	protected MTHealthData(MTHealthData other) {
		id = other.id;
		renbenexId = other.renbenexId;
		fieldId = other.fieldId;
		value = other.value;
		// The Date object itself is shared with other, not cloned.
		date = other.date;
		time = other.time;
		deleted = other.deleted;
		origin = other.origin;
		sourceId = other.sourceId;
		sourceType = other.sourceType;
		createdAt = other.createdAt;
		updatedAt = other.updatedAt;
		synced = other.synced;
	}

	/** From the current row of a cursor over mt_health_data. */
	public MTHealthData(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		renbenexId = c.getString(c.getColumnIndex("renbenex_id"));
		fieldId = c.getString(c.getColumnIndex("field_id"));
		value = c.getString(c.getColumnIndex("value"));
		date = new Date(c.getLong(c.getColumnIndex("date")));
		int timeColumn = c.getColumnIndex("time");
		// Checked with isNull first because getInt would read a NULL as 0, which is midnight, not
		// "from date".
		time = c.isNull(timeColumn) ? null : c.getInt(timeColumn);
		deleted = c.getInt(c.getColumnIndex("deleted")) != 0;
		origin = c.getString(c.getColumnIndex("origin"));
		sourceId = c.getString(c.getColumnIndex("source_id"));
		sourceType = c.getString(c.getColumnIndex("source_type"));
		createdAt = c.getLong(c.getColumnIndex("created_at"));
		updatedAt = c.getLong(c.getColumnIndex("updated_at"));
		synced = c.getInt(c.getColumnIndex("synced")) != 0;
	}

	/** From a server record (same names as the columns). */
	public MTHealthData(JSONObject record) throws JSONException {
		// Both ids are required: getString throws JSONException when they are missing, and
		// download's catch then ends its whole loop.
		renbenexId = record.getString("renbenex_id");
		fieldId = record.getString("field_id");
		value = text(record, "value");
		date = new Date(record.getLong("date"));
		// An absent key or a JSON null leaves time null, so it follows date.
		time = record.has("time") && !record.isNull("time") ? record.getInt("time") : null;
		deleted = record.optBoolean("deleted", false);
		origin = text(record, "origin");
		sourceId = text(record, "source_id");
		sourceType = text(record, "source_type");
		createdAt = record.optLong("created_at", 0);
		// Missing timestamps become 0; synced stays false here, and download sets it before
		// storing.
		updatedAt = record.optLong("updated_at", 0);
	}

	private static String text(JSONObject record, String key) throws JSONException {
		// isNull is also true for a missing key, so absent fields give null without throwing,
		// whereas getString would turn a JSON null into the text "null".
		return record.isNull(key) ? null : record.getString(key);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject o = new JSONObject();
		// id and synced are local-only and are never sent.
		o.put("renbenex_id", renbenexId);
		o.put("field_id", fieldId);
		o.put("value", value);
		o.put("date", date.getTime());
		// The derived value is written when time is null, so the server always receives an
		// explicit time of day.
		o.put("time", getTimeOfDay());
		o.put("deleted", deleted);
		o.put("source_id", sourceId);
		o.put("source_type", sourceType);
		o.put("origin", origin);
		o.put("created_at", createdAt);
		o.put("updated_at", updatedAt);
		return o;
	}

	public ContentValues toContentValues() {
		ContentValues v = new ContentValues();
		v.put("renbenex_id", renbenexId);
		v.put("field_id", fieldId);
		v.put("value", value);
		v.put("date", date.getTime());
		v.put("time", getTimeOfDay());
		v.put("deleted", deleted ? 1 : 0);
		v.put("origin", origin);
		v.put("source_id", sourceId);
		v.put("source_type", sourceType);
		v.put("created_at", createdAt);
		v.put("updated_at", updatedAt);
		v.put("synced", synced ? 1 : 0);
		return v;
	}

	/** Stores locally, then sends unsynced records to the server in the background. */
	public void saveInBackground() {
		saveInBackground(null);
	}

	/** callback.done() runs on the main thread once the record is stored locally. */
	public void saveInBackground(final MHCallback callback) {
		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Void>() {
			@Override
			public Void runOnBackground() {
				// The insert gives this object its row id, so a later save updates the same row.
				DBQuery.save(MTHealthData.this);
				return null;
			}

			@Override
			public void runOnPostExecute(Void result) {
				// Runs only after the local store has finished; the upload itself runs on the
				// thread pool.
				MTHealthDataSync.uploadInBackground();
				if (callback != null) {
					callback.done();
				}
			}
		}).execute();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRenbenexId() {
		return renbenexId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Date getDate() {
		return date;
	}

	/** The time of day follows the new date. */
	public void setDate(Date date) {
		this.date = date;
		// Call setDate before setTimeOfDay, because a time of day set first is wiped here.
		this.time = null;
	}

	public int getTimeOfDay() {
		return time != null ? time : MTDateUtil.getTimeOfDayInSeconds(date);
	}

	public void setTimeOfDay(int secondsOfDay) {
		time = secondsOfDay;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(float value) {
		// For example, 72.5f is stored as "72.5" and 70f as "70.0".
		this.value = String.valueOf(value);
	}

	public String getValueAsStringValue() {
		return value;
	}

	/** Null when the value is not epoch milliseconds. */
	public Date getValueAsDate() {
		try {
			// Long.parseLong throws NumberFormatException for a null value too, so a null value
			// also gives null.
			return new Date(Long.parseLong(value));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean getValueAsBoolean() {
		// Only "true", in any case, gives true; null and any other text give false.
		return "true".equalsIgnoreCase(value);
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	/** Also sets the creation time of a record that has none. */
	public void setUpdatedAt(long millis) {
		updatedAt = millis;
		// A createdAt of 0 means none, so the first save sets both timestamps to the same millis
		// and later saves move only updatedAt.
		if (createdAt == 0) {
			createdAt = millis;
		}
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}
}
