/*
 * Exposes one SQLite table of food entries through an Android content provider. Callers address it
 * with a collection URI ending in mdd_data, or with that URI plus a numeric row id. Each operation
 * resolves the incoming URI with a lazily built matcher, then runs the matching SQL on a database
 * opened through the nested helper, which creates the table on first open. Inserts, updates and
 * deletes announce changes through the content resolver so observers can requery. onCreate must
 * run before any data operation, because it builds the helper that insert, update, query and
 * delete read.
 */
package org.renbenex.medtracker.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTValues;

public class MTFoodProvider extends ContentProvider{
	
	/**
	 * Built in onCreate; each data operation asks it for a writable database.
	 */
	private MDDDBHelper dbHelper;
	
	private UriMatcher mURIMatcher = null;
	
	public static final int ALL_ROWS = 1;
	public static final int SINGLE_ROW = 2;
	
	/**
	 * Filled once by getURIFoodData; it is static, so every instance shares it.
	 */
	private static Uri uriFoodData = null;
	
	private static final String MDD_DATA_DIR_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.renbenex.mdd.mdd_data";
	private static final String MDD_DATA_ITEM_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.renbenex.mdd.mdd_data";
	
	/**
	 * The authority is the package name plus the suffix, so a package "a.b" gives
	 * "a.b.provider.mydietprovider". The matcher and the row URIs both use it, which keeps them in
	 * agreement.
	 */
	public static String getAuthority() {
		return MTValues.getPackageName() + AUTHORITY_SUFFIX;
	}
	
	public static final String URI_MDDDATA_POSTFIX = "/mdd_data";
	public static final String URI_PREFIX = "content://";
	
	private static final String AUTHORITY_SUFFIX = ".provider.mydietprovider";
	
	public static Uri getURIFoodData() {
		if(uriFoodData == null)
			uriFoodData = Uri.parse("content://" + getAuthority() + URI_MDDDATA_POSTFIX);
		
		return uriFoodData;
	}
	
	/**
	 * "#" matches only a numeric segment, so a SINGLE_ROW match always carries a numeric id.
	 * Synchronized, so a binder thread never sees the matcher before its URIs are added.
	 */
	private synchronized UriMatcher getURIMatcher(){
		if(mURIMatcher == null) {
			mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			
			mURIMatcher.addURI(MTFoodProvider.getAuthority(), "mdd_data", ALL_ROWS);
			mURIMatcher.addURI(MTFoodProvider.getAuthority(), "mdd_data/#", SINGLE_ROW);
		}
		
		return mURIMatcher;
	}
	
	@Override
	public String getType(Uri uri) {		
		
		// Returns the dir type for the collection URI and the item type for a single row; any
		// other URI throws.
		switch (this.getURIMatcher().match(uri)) {
		
			case ALL_ROWS:
				return MDD_DATA_DIR_MIME_TYPE;
				
			case SINGLE_ROW:
				return MDD_DATA_ITEM_MIME_TYPE;
				
			default:
				throw new IllegalArgumentException("Unsupported uri : " + uri);			
		}		
	}
	
	@Override
	public boolean onCreate() {
		
		dbHelper = new MDDDBHelper(getContext());
		
		return true;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		// Stays null when the URI is not the collection URI or when the insert fails, so callers
		// get null in both cases.
		Uri uriRecord = null;
		long id = 0l;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch(getURIMatcher().match(uri)) {
		case ALL_ROWS:
			id = db.insert(MDDDBHelper.FOODS_TABLE, null, values);
			// SQLiteDatabase.insert returns -1 on failure and AUTOINCREMENT ids start at 1, so
			// only a stored row gets a URI and a notification.
			if(id > 0) {
				uriRecord = ContentUris.withAppendedId(MTFoodProvider.getURIFoodData(), id);
				getContext().getContentResolver().notifyChange(uriRecord, null);
			}				
			break;
		}
		
		return uriRecord;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		// Only the collection URI updates rows; a single-row URI leaves count at 0, and the
		// notification below is still sent for it.
		switch (getURIMatcher().match(uri)) {
		case ALL_ROWS:
			count = db.update(MDDDBHelper.FOODS_TABLE, values, where, whereArgs);
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
		
		// getWritableDatabase also creates the table on first open, before any read runs.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		
		switch (getURIMatcher().match(uri)) {
		case SINGLE_ROW:
			// concatenateWhere parenthesises both parts and joins them with AND. For example,
			// selection "amount > 1" on mdd_data/7 becomes "(amount > 1) AND (_id = ?)", and "7"
			// is appended last to the arguments to match the placeholder order.
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
			// fall through: the row's id is now part of the clause
		case ALL_ROWS:
			sqLiteQueryBuilder.setTables(MDDDBHelper.FOODS_TABLE);
			break;
		}
		
		return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sort);		
	}	
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		
		switch (getURIMatcher().match(uri)) {
		
		case ALL_ROWS:
			// A null clause would delete every row but report 0; passing "1" deletes them all and
			// returns the count.
			count = db.delete(MDDDBHelper.FOODS_TABLE, (where == null) ? "1" : where, whereArgs);
			break;

		case SINGLE_ROW:
			// Segment 0 is "mdd_data" and segment 1 is the id that the matcher's "#" requires to
			// be digits. The caller's clause is parenthesised so an OR inside it stays bound to
			// the id test.
			String rowId = uri.getPathSegments().get(1);
			where = "_id=" + rowId +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
			
			count = db.delete(MDDDBHelper.FOODS_TABLE, where, whereArgs);
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	
	/**
	 * Owns my_diet_diary.sqlite. onCreate builds the foods table when the database is first
	 * created, and onUpgrade does nothing, so raising DB_VERSION alone changes no schema.
	 */
	private static class MDDDBHelper extends SQLiteOpenHelper implements MTC.postHapiData {
		
		private static final String FOODS_TABLE = "foods";
		private static final int DB_VERSION = 1;
		
		private final String CREATE_FOODS_TABLE =
				"CREATE TABLE IF NOT EXISTS "+ FOODS_TABLE + " ( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "		// 0
				+ "renbenex_id INTEGER, "								// 1
				+ "name TEXT NOT NULL, "								// 2
				+ "food TEXT NOT NULL, "								// 3
				+ "serving_id INTEGER NOT NULL DEFAULT 0, "				// 4
				+ "amount REAL NOT NULL DEFAULT 0, "					// 5
				+ "last_accessed_time INTEGER NOT NULL DEFAULT 0, "		// 6
				+ "access_count INTEGER NOT NULL DEFAULT 0, "			// 7
				+ "created_at INTEGER NOT NULL DEFAULT 0, "				// 8
				+ "updated_at INTEGER NOT NULL DEFAULT 0"				// 9
				+ ");";
		
		private MDDDBHelper(Context context) {
			super(context, "my_diet_diary.sqlite", null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_FOODS_TABLE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
}
