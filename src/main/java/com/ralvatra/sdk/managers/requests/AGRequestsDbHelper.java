/*
 * Keeps a queue of pending request URLs in the SQLite table requests_queue, one row per request
 * holding its creation time and retry bookkeeping. insertUrl adds a row, and selectNextRequest
 * picks one eligible row, copies its columns into a JSONObject and deletes that row, so a fetched
 * request stays out of the table unless the caller inserts it again. Each method opens the
 * database, does its work and closes it again. The public methods are synchronized on the helper,
 * so a select-and-delete cannot interleave with an insert from another thread.
 */
package com.ralvatra.sdk.managers.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AGRequestsDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "RalvaTraRequestsDB";
    public static final int DB_VERSION = 1;
    private static final String LOG_TAG = "AGRequestsDbHelper";

    /**
     * Building the helper does not open the database, and the close call leaves it closed; each
     * later getReadableDatabase or getWritableDatabase call opens it as needed.
     */
    public synchronized static AGRequestsDbHelper init(Context applicationContext) {
        AGRequestsDbHelper dbHelper = new AGRequestsDbHelper(applicationContext);
        dbHelper.close();
        return dbHelper;
    }

    public AGRequestsDbHelper(Context applicationContext) {
        super(applicationContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring int_id as INTEGER PRIMARY KEY makes it the rowid, so SQLite assigns it on
        // insert when insertUrl leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS requests_queue (int_id INTEGER PRIMARY KEY, url TEXT NOT NULL, " +
                "timestamp INTEGER, fail_count INTEGER, fail_timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized void closeWritableDatabase( SQLiteDatabase db ) {
        if ( db != null ) {
            try {
                db.close();
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * dict {
     *      int_id: int,
     *      url: String,
     *      timestamp: int,
     *      fail_count: int,
     *      fail_timestamp: int,
     *      }
     * @return dict
     */
    synchronized JSONObject selectNextRequest() {
        JSONObject nextRequest = new JSONObject();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // This query overload has no limit argument, so LIMIT 1 goes at the end of the
            // selection. A row qualifies if it has never failed, or if its last failure was more
            // than 300 seconds ago in Unix seconds. For example, with fail_timestamp 1000 and now
            // 1400, 1000 < 1100 holds, so the row is eligible.
            cursor = db.query(
                    "requests_queue",
                    null,
                    "fail_count IS NULL OR fail_count = 0 OR (fail_count > 0 AND fail_timestamp < strftime('%s','now')-300) LIMIT 1",
                    null,
                    null,
                    null,
                    null);
            if ( cursor == null )
                return null;
            // If no row qualifies, the method returns null, and the caller reads that as an empty
            // queue.
            if ( cursor.moveToFirst() ) {
                int intId = cursor.getInt(cursor.getColumnIndex("int_id"));
                nextRequest.put("int_id", cursor.getInt(cursor.getColumnIndex("int_id")));
                nextRequest.put("url", cursor.getString(cursor.getColumnIndex("url")));
                nextRequest.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
                nextRequest.put("fail_count", cursor.getInt(cursor.getColumnIndex("fail_count")));
                nextRequest.put("fail_timestamp", cursor.getInt(cursor.getColumnIndex("fail_timestamp")));
                // The row is removed as soon as it is read, which hands ownership of the request
                // to the caller; the caller must insert it again to retry it.
                deleteUrlFromRequestQueue(intId);
            } else {
                return null;
            }
        }
        catch (JSONException ignored) {}
        finally {
            try {
                if (cursor != null)
                    cursor.close();
                closeWritableDatabase(db);
            }
            catch (Exception ignored) {}
        }
        return nextRequest;
    }

    private synchronized void deleteUrlFromRequestQueue(int intId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                "requests_queue",
                "int_id = ?",
                new String[]{String.valueOf(intId)});
        closeWritableDatabase(db);
    }

    /**
     * The row's int_id comes from SQLite. Both timestamps are Unix seconds stored as int.
     */
    protected synchronized void insertUrl(String url, int timestamp, int failCount, int failTimestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("timestamp", timestamp);
        values.put("fail_count", failCount);
        values.put("fail_timestamp", failTimestamp);
        db.insert("requests_queue", null, values);
        closeWritableDatabase(db);
    }

}
