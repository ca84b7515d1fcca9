/*
 * Serves two SQLite tables from one database through an Android content provider: health-data
 * records and sync keys. A lazily built matcher maps each URI under the authority from MTValues to
 * a collection code or a single-row code for either table. getType answers for all four codes;
 * insert, update and query act only on the two collection URIs, while delete handles all four.
 * Writes announce changes through the content resolver. onCreate must run first, because it builds
 * the helper whose database every data operation opens; that helper also adds columns to databases
 * created at schema version 1.
 */
package org.renbenex.medtracker.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class MTHealthDataProvider extends ContentProvider
{
	public static final String URI_PREFIX = "content://";
	public static final String URI_HEALTHDATA_POSTFIX = "/mt_healthdata";
	public static final int ALL_ROWS = 1;
	public static final int SINGLE_ROW = 2;
	
	/**
	 * Codes for the sync-key table are kept apart from 1 and 2 so that one matcher can serve both
	 * tables.
	 */
	public static final int SYNC_KEYS_ALL = 101;
	public static final int SYNC_KEY = 102;
	
	private static final String HEALTH_DATA_DIR_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.renbenex.healthdata";
	private static final String HEALTH_DATA_ITEM_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.renbenex.healthdata";
	
	private static final String SYNC_DIR_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.renbenex.sync";
	private static final String SYNC_ITEM_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.renbenex.sync";
	
	/**
	 * Per-instance caches, filled by the synchronized getters below, so concurrent calls parse
	 * each URI only once.
	 */
	private Uri URI_DATA_USING_CLIENT_ID_ = null;
	private Uri URI_SYNC_ = null;
    
    
    public synchronized Uri getURI_DATA_USING_CLIENT_ID() {
    	if(URI_DATA_USING_CLIENT_ID_ == null)
            URI_DATA_USING_CLIENT_ID_ = Uri.parse(URI_PREFIX + getAuthority() + URI_HEALTHDATA_POSTFIX);
    	
        return URI_DATA_USING_CLIENT_ID_;
    }
    
    /**
     * Builds the sync-table URI in the same way; inserted sync rows get their id appended to it.
     */
    public synchronized Uri getURI_SYNC() {
    	if(URI_SYNC_ == null)
    		URI_SYNC_ = Uri.parse(URI_PREFIX + getAuthority() + "/mt_sync");
    	
    	return URI_SYNC_;
    }
	
	/**
	 * The URI Matcher object used to parse the Uri sent by the Content Resolver.
	 */
	private UriMatcher uriMatcher_;
	
	/**
	 * Because the build is synchronized, a call on another thread waits until all four patterns
	 * are added and never sees a partly filled matcher.
	 */
	private synchronized UriMatcher getURIMatcher(){
		if(uriMatcher_ == null) {
			uriMatcher_ = new UriMatcher(UriMatcher.NO_MATCH);
			
			uriMatcher_.addURI(getAuthority(), "mt_healthdata", ALL_ROWS);
			uriMatcher_.addURI(getAuthority(), "mt_healthdata/#", SINGLE_ROW);
			
			uriMatcher_.addURI(getAuthority(), "mt_sync", SYNC_KEYS_ALL);
			uriMatcher_.addURI(getAuthority(), "mt_sync/#", SYNC_KEY);			
		}
		
		return uriMatcher_;
	}
	
	/**
	 * Read from MTValues on every call rather than kept in a field.
	 */
	private String getAuthority() {
		return MTValues.getHealthDataAuthority();
	}
	
    /**
     * Open helper 
     */
    private MTDBHelper dbHelper;    
    
    @Override
    public String getType(Uri uri)
    {
    	// Each table has its own dir type and item type, so the table can be told from the MIME
    	// type alone.
    	switch (getURIMatcher().match(uri))
    	{
    		case ALL_ROWS :
    			return HEALTH_DATA_DIR_MIME_TYPE;
    		
    		case SINGLE_ROW :
    			return HEALTH_DATA_ITEM_MIME_TYPE;
    			
    		case SYNC_KEYS_ALL :
    			return SYNC_DIR_MIME_TYPE;
    			
    		case SYNC_KEY :
    			return SYNC_ITEM_MIME_TYPE;
    			
    		default :
    			throw new IllegalArgumentException("Unsupported uri : " + uri);
    	}
    }

    @Override
    public boolean onCreate()
    {
        dbHelper = new MTDBHelper(getContext());
        return true;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
    	// Stays null unless a collection URI matched and the row was written; single-row and
    	// unmatched URIs skip the switch.
    	Uri _uri = null;
    	long id;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
	    switch (getURIMatcher().match(uri))
	    {
	    	case ALL_ROWS :
	    		id = db.insert("mt_health_data", null, values);
	    		// insert returns -1 on failure, so only a stored row gets a URI and a
	    		// notification.
	    		if (id > 0)
	    		{
	    			_uri = ContentUris.withAppendedId(getURI_DATA_USING_CLIENT_ID(), id);
	    			getContext().getContentResolver().notifyChange(_uri, null);
	    		}
	    		break;
	    	
	    	case SYNC_KEYS_ALL:
	    		id = db.insert("mt_sync", null, values);
	    		if (id > 0)
	    		{
	    			_uri = ContentUris.withAppendedId(getURI_SYNC(), id);
	    			getContext().getContentResolver().notifyChange(_uri, null);
	    		}
	    		break;
	    }

        return _uri;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
    	int count = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A constraint violation, such as setting a NOT NULL column like field_id to null, is
        // caught here. count then stays 0, and the notification below is still sent.
        try {
        	switch (getURIMatcher().match(uri))
	        {
	        	case ALL_ROWS :
	        		count = db.update("mt_health_data", values, where, whereArgs);
	        		break;
	        	
	        	case SYNC_KEYS_ALL :
	        		count = db.update("mt_sync", values, where, whereArgs);
	        		break;
	        		
	        }
		} catch (SQLiteConstraintException e) {
			
		}

        // Sent for every call, including calls that changed nothing or matched no table.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) 
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
    	SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
    	
    	// Only collection URIs set a table. The where clause and its arguments pass through
    	// unchanged, so a caller picks single rows with its own clause.
    	switch (getURIMatcher().match(uri))
        {
        	case ALL_ROWS :
        		sqLiteQueryBuilder.setTables("mt_health_data");
        		break;

        	case SYNC_KEYS_ALL : 
        		sqLiteQueryBuilder.setTables("mt_sync");
        		break;
        	default:
        		// Any other URI, including the single-row patterns, is only logged, and the query
        		// goes on with no table set.
        		MTDebug.breadCrumb("No Match");
        		break;
        }
    	
    	return sqLiteQueryBuilder.query(db, projection, where, whereArgs, null, null, sortOrder);
    }
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
    	int count = 0;
    	
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        switch (getURIMatcher().match(uri))
        {
        	case ALL_ROWS :
        		// Passing "1" instead of null makes SQLite report how many rows it removed.
        		count = db.delete("mt_health_data", (where == null) ? "1" : where, whereArgs);
        		break;
        	
        	case SINGLE_ROW :
        		// Segment 1 is the digits that "#" matched. For example, mt_healthdata/42 with
        		// where "synced=0" becomes "_id=42 AND (synced=0)".
        		String rowId = uri.getPathSegments().get(1);
        		where = "_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        		count = db.delete("mt_health_data", where, whereArgs);
        		break;
        	
        	case SYNC_KEYS_ALL :
        		count = db.delete("mt_sync", (where == null) ? "1" : where, whereArgs);
        		break;
        		
        	case SYNC_KEY :
        		// Same id handling as above, applied to the sync table; for example, mt_sync/5
        		// with no clause becomes "_id=5".
        		String syncRowId = uri.getPathSegments().get(1);
        		where = "_id=" + syncRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        		count = db.delete("mt_sync", where, whereArgs);
        		break;        		
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    private static class MTDBHelper extends SQLiteOpenHelper implements MTC.db
    {
        /**
         * When a file's stored version is below this, SQLiteOpenHelper calls onUpgrade; a new file
         * goes through onCreate alone.
         */
        private static final int DB_VERSION = 2;
        
        private static final String ADD_DEVICE_SOURCE_ID_COLUMN = 
        		"ALTER TABLE mt_health_data ADD COLUMN source_id TEXT";
        
        private static final String ADD_DEVICE_TYPE_COLUMN =
        		"ALTER TABLE mt_health_data ADD COLUMN source_type TEXT";
        
        private static final String ADD_ORIGIN_COLUMN =
        		"ALTER TABLE mt_health_data ADD COLUMN origin TEXT";
        
        /**
         * Already holds source_id, source_type and origin, so a database created at version 2
         * needs none of the ALTER statements.
         */
        private final String CREATE_HEALTH_DATA_TABLE =
        		"CREATE TABLE IF NOT EXISTS mt_health_data ( "
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "		// 0
        		+ "renbenex_id TEXT, "									// 1
        		+ "field_id TEXT NOT NULL, "							// 2
        		+ "value TEXT, "										// 3
        		+ "source_id TEXT, "									// 4
        		+ "source_type TEXT, "									// 5
        		+ "origin TEXT, "										// 6
        		+ "date INTEGER NOT NULL, "								// 7
        		+ "time INTEGER, "										// 8
        		+ "deleted INTEGER, "									// 9
        		+ "immutable INTEGER, "									// 10
        		+ "created_at INTEGER NOT NULL, "						// 11
        		+ "updated_at INTEGER NOT NULL, "						// 12
        		+ "synced INTEGER, "									// 13
        		+ "user_id TEXT, "										// 14
        		+ "relative_id TEXT"									// 15
        		+ ");";
        
        private final String CREATE_SYNC_TABLE =
        		"CREATE TABLE IF NOT EXISTS mt_sync ( "
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "		// 0
        		+ "sync_key TEXT NOT NULL, "							// 1
        		+ "updated_at INTEGER NOT NULL"							// 2
        		+ ");";
        
        private MTDBHelper(Context context)
        {
            super(context, "mt_healthdata.sqlite", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	// Both tables are created in the same callback and live in one file.
        	db.execSQL(CREATE_HEALTH_DATA_TABLE);
        	db.execSQL(CREATE_SYNC_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Version Two Changes - three columns added. ** source_id, source_type, origin **
        	if(oldVersion < 2) {
            	db.execSQL(ADD_DEVICE_SOURCE_ID_COLUMN);
            	db.execSQL(ADD_DEVICE_TYPE_COLUMN);
            	db.execSQL(ADD_ORIGIN_COLUMN);
        	}
        }
    }    
}
