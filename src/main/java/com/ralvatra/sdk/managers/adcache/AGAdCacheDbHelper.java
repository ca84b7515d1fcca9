package com.ralvatra.sdk.managers.adcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Database Helper class to implement queries to manage ads info
 *
 */
public class AGAdCacheDbHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = "AGAdCacheDbHelper";

	public static final String DB_NAME = "RalvaTraAdChacheDB";
	public static final int DB_VERSION = 1;

	public AGAdCacheDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

        File dbPath = context.getDatabasePath(DB_NAME);
        Log.w(LOG_TAG, "DB path: "+dbPath);
	}

    /**
     * Closes (if not null) a previously open writable db
     * @param db the database to close
     */
	private synchronized void closeWritableDatabase(SQLiteDatabase db){
		// close the db if not null
		if (db != null){
			// A close failure is logged and swallowed, so a write that already happened is never
			// reported as failed.
			try {
				db.close();
			} catch (Exception e){
				Log.e(LOG_TAG, "Error: "+e.getMessage(), e);
			}
		}
	}

	/**
	 * Inserts an ad given the url and the json metadata
	 * @param url the ad url
	 * @param json the json metadata
	 */
	protected synchronized void insertAd(String url, String json){


        SQLiteDatabase db;
        db = getWritableDatabase();

		ContentValues contentValues;
		contentValues = new ContentValues();

		contentValues.put("url", url);
		contentValues.put("json", json);
		// New rows start with zero size and complete 0. Only CacheAdRunnable sets complete to 1,
		// after all files are saved.
		contentValues.put("width", 0);
		contentValues.put("height", 0);
		contentValues.put("complete", 0);

		// url has no unique constraint, so every insert adds a row. selectAd reads one of them,
		// and update and delete affect all of them.
		db.insert("ads", null, contentValues);
		this.closeWritableDatabase(db);
	}

    /**
     * Sets the complete (boolean) flag of an ad
     *
     * @param url url of the ad to update
     * @param val flag value
     */
	protected synchronized void updateSetAdComplete(String url, int val){

        SQLiteDatabase db;
        db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("complete", val);

		// Updates every row with this url. No matching row is a no-op.
		db.update("ads", cv, "url = ?", new String[]{url});

		this.closeWritableDatabase(db);
	}

	/**
	 * Gets the stored row for the given ad url
	 * @param url the ad url
	 * @return the ad row as a JSONObject, or null if not found
	 */
	protected synchronized JSONObject selectAd(String url){
		SQLiteDatabase db;
        db = getReadableDatabase();


		// Returns null when no row matches. A failure building the JSON is printed, and null is
		// returned as well.
		Cursor cursor = db.rawQuery("SELECT * FROM ads WHERE url = ? LIMIT 1", new String[]{url});
        JSONObject result = null;

		if(cursor != null) {
			if(cursor.moveToFirst()){
                    try {
                        JSONObject row = new JSONObject();
                        row.put("url", cursor.getString(cursor.getColumnIndex("url")));
                        row.put("json", cursor.getString(cursor.getColumnIndex("json")));
                        row.put("width",  cursor.getInt(cursor.getColumnIndex("width")));
                        row.put("height",  cursor.getInt(cursor.getColumnIndex("height")));
                        row.put("complete", cursor.getInt(cursor.getColumnIndex("complete")));
                        result = row;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
			}

			cursor.close();
		}

        return result;
	}

    /**
     * Gets a list of all the cached ad urls
     *
     * @return the list of ad urls
     */
	protected synchronized List<String> listAds(){
		List<String> adUrlsList = new ArrayList<String>();

		SQLiteDatabase db;
        db = getReadableDatabase();


		Cursor cursor = db.rawQuery("SELECT url FROM ads", null);

		if(cursor != null) {
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					// Read before moveToNext, because the cursor is past the row afterwards.
					String url = cursor.getString(cursor.getColumnIndex("url"));
					cursor.moveToNext();
					adUrlsList.add(url);
				}
			}

			cursor.close();
		}

		this.closeWritableDatabase(db);
		return adUrlsList;
	}

    /**
     * Deletes the ad information given its url
     *
     * @param url the ad url
     */
	protected synchronized void deleteAd(String url){

        SQLiteDatabase db;
        db = getWritableDatabase();
		db.delete("ads", "url = ?", new String[]{url});

		this.closeWritableDatabase(db);
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
		// int_id INTEGER PRIMARY KEY aliases SQLite's rowid, so ids are assigned automatically.
		String createTable = "CREATE TABLE IF NOT EXISTS ads ("
		+ "int_id INTEGER PRIMARY KEY, "
		+ "url TEXT, "
        + "json TEXT, "
        + "width INIEGER, "
        + "height INTEGER, "
		+ "complete INTEGER)";

        db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reruns the create statement. IF NOT EXISTS makes it a no-op on an existing table, so
		// rows are kept.
		this.onCreate(db);
	}
}
