package com.ralvatra.sdk.managers.bundle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store for bundle editions. Every row except the preview table is tagged with edition_id
 * (the bundleSectionLevel1 argument), so editions can coexist and be deleted independently. Each
 * method is synchronized on the helper and closes its own connection.
 */
class AGBundleDbHelper extends SQLiteOpenHelper
{
	private static final String LOG_TAG = "AGBundleDbHelper";
	public static final String DB_NAME = "RalvaTraDB";
	public static final int DB_VERSION = 3;

	/**
	 * Static synchronized, so concurrent callers serialize on the class. The returned helper has
	 * no open connection; each method opens one on demand.
	 */
	public synchronized static AGBundleDbHelper init(Context applicationContext)
	{
		// create/open database
		AGBundleDbHelper dbHandler = new AGBundleDbHelper(applicationContext);
		dbHandler.close();

		return dbHandler;
	}

	/**
	 * Used for both readable and writable handles. Close failures are ignored.
	 */
	private synchronized void closeWritableDatabase(SQLiteDatabase db)
	{
		// close connection
		if (db != null)
		{
			try
			{
				db.close();
			}
			catch (Exception ex)
			{

			}

		}
	}

	public AGBundleDbHelper(Context applicationContext)
	{
		super(applicationContext, DB_NAME, null, DB_VERSION);
	}

	/**
	 * IF NOT EXISTS lets this run again on upgrade. int_id is assigned by SQLite, and nothing
	 * enforces uniqueness of id per edition, so inserting the same object twice yields two rows.
	 * All columns are TEXT, so ints are stored as text, and the string arguments in "id = ?"
	 * queries match them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS spots (int_id INTEGER PRIMARY KEY, edition_id TEXT, id TEXT, ad_spot_container_id TEXT, format_id TEXT, position_id TEXT, section_level_1 TEXT, section_level_2 TEXT, section_level_3 TEXT, height TEXT, width TEXT, selection_mechanism TEXT, name TEXT, json_spot TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookings (int_id INTEGER PRIMARY KEY, edition_id TEXT, spot_id TEXT, placement_id TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS placements (int_id INTEGER PRIMARY KEY, edition_id TEXT, id TEXT, selection_mechanism TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS placements_adunits (int_id INTEGER PRIMARY KEY, edition_id TEXT,  placement_id TEXT,  ad_unit_id TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_units (int_id INTEGER PRIMARY KEY, edition_id TEXT, id TEXT, json TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS config (int_id INTEGER PRIMARY KEY, edition_id TEXT, lookup_key TEXT, value TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ad_units_preview (int_id INTEGER PRIMARY KEY, id TEXT, json TEXT)");
	}

	/**
	 * Only tables that do not exist yet are created. Existing tables are never altered, so a
	 * column added in onCreate will not appear in an upgraded database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// create any missing tables, existing data is kept
		this.onCreate(db);

	}

	/**
	 * Inserts spot.
	 * 
	 * @param spotDict
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertSpot(JSONObject spotDict, String bundleSectionLevel1)
	{

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = null;
		String id = null;
		String adSpotContainerId = null;
		int formatId = 0;
		int positionId = 0;
		String selectionMechanism = null;
		String spotName = null;
		String sectionLevel1 = null;
		String sectionLevel2 = null;
		String sectionLevel3 = null;
		int height = 0;
		int width = 0;

		// get the spot id
		values = new ContentValues();
		values.put("edition_id", bundleSectionLevel1);
		id = spotDict.optString("id");
		values.put("id", id);

		// get the container id
		adSpotContainerId = String.valueOf(spotDict.optInt("ad_spot_container_id"));
		values.put("ad_spot_container_id", adSpotContainerId);

		// get the format id. Returns 0 if no value is found.
		formatId = spotDict.optInt("format_id");
		values.put("format_id", String.valueOf(formatId));

		// get the position id
		positionId = spotDict.optInt("position_id");
		values.put("position_id", String.valueOf(positionId));

		// section level 1
		sectionLevel1 = spotDict.optString("section_level_1");
		values.put("section_level_1", sectionLevel1);

		// section level 2
		sectionLevel2 = spotDict.optString("section_level_2");
		values.put("section_level_2", sectionLevel2);

		// section level 3
		sectionLevel3 = spotDict.optString("section_level_3");
		values.put("section_level_3", sectionLevel3);

		// height
		height = spotDict.optInt("height");
		values.put("height", String.valueOf(height));

		// width
		width = spotDict.optInt("width");
		values.put("width", String.valueOf(width));

		// get the spot name
		spotName = spotDict.optString("name");

		// set the selection mechanism
		selectionMechanism = spotDict.optString("selection_mechanism");
		values.put("selection_mechanism", selectionMechanism);

		// get the user-friendly name
		values.put("name", spotName);

		// The full spot JSON is kept so selectAdJsonString can return it as json_spot.
		values.put("json_spot", spotDict.toString());

		// write to db
		db.insert("spots", null, values);

		closeWritableDatabase(db);
	}

	/**
	 * Navigates the bookings json to get the placement list
	 * 
	 * @param bookingsDict
	 * @param spotDict
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertBookings(JSONObject bookingsDict, JSONObject spotDict,
			String bundleSectionLevel1)
	{
		SQLiteDatabase db = null;

		// The keys are derived the same way as in insertSpot, so a missing position_id or
		// format_id becomes the key "0". The path is
		// bookings[l1][l2][l3].positions[position].formats[format].placement_ids.
		String sectionLevel1 = spotDict.optString("section_level_1");
		String sectionLevel2 = spotDict.optString("section_level_2");
		String sectionLevel3 = spotDict.optString("section_level_3");
		String positionId = String.valueOf(spotDict.optInt("position_id"));
		String formatId = String.valueOf(spotDict.optInt("format_id"));
		String spotId = spotDict.optString("id");

		// navigate the bundle to the placements
		JSONObject l1 = bookingsDict.optJSONObject(sectionLevel1);

		// Any missing level returns before the database is opened, and no rows are written.
		if (l1 == null)
			return;

		JSONObject l2 = l1.optJSONObject(sectionLevel2);

		if (l2 == null)
			return;

		JSONObject l3 = l2.optJSONObject(sectionLevel3);

		if (l3 == null)
			return;

		JSONObject positions = l3.optJSONObject("positions");

		if (positions == null)
			return;

		JSONObject position = positions.optJSONObject(positionId);

		if (position == null)
			return;

		JSONObject formats = position.optJSONObject("formats");

		if (formats == null)
			return;

		JSONObject format = formats.optJSONObject(formatId);

		if (format == null)
			return;

		JSONArray placementIds = format.optJSONArray("placement_ids");

		// if json doesn't exist
		if (placementIds == null)
			return;

		ContentValues values = null;
		int placementId = 0;

		db = this.getWritableDatabase();

		for (int i = 0; i < placementIds.length(); i++)
		{

			try
			{
				// getInt also accepts numeric strings such as "12"; other entries throw and are
				// skipped.
				placementId = placementIds.getInt(i);
				values = new ContentValues();
				values.put("edition_id", bundleSectionLevel1);
				values.put("spot_id", spotId);
				values.put("placement_id", placementId);

				// write to db
				db.insert("bookings", null, values);
			}
			catch (JSONException ex)
			{
				// skip entries that are not integers
				continue;
			}
		}

		closeWritableDatabase(db);
	}

	/**
	 * Stores placement id and selection mechanism.
	 * 
	 * @param id
	 * @param selectionMechanism
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertPlacement(int id, String selectionMechanism,
			String bundleSectionLevel1)
	{
		SQLiteDatabase db = null;
		ContentValues values = null;

		db = this.getWritableDatabase();
		values = new ContentValues();

		values.put("edition_id", bundleSectionLevel1);

		// set the placement id
		values.put("id", id);

		// set the selection mechanism
		values.put("selection_mechanism", selectionMechanism);

		// write to db
		db.insert("placements", null, values);

		closeWritableDatabase(db);
	}

	/**
	 * Stores the IDs of the ad units in the array
	 * 
	 * @param placementDict
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertPlacementAdUnits(JSONObject placementDict,
			String bundleSectionLevel1)
	{
		// get ad units array
		JSONArray adUnitIds = placementDict.optJSONArray("ad_unit_ids");
		SQLiteDatabase db = null;
		int adUnitId = 0;

		db = this.getWritableDatabase();

		for (int i = 0; adUnitIds != null && i < adUnitIds.length(); i++)
		{
			// optInt turns a non-numeric entry into 0, which is stored rather than skipped.
			adUnitId = adUnitIds.optInt(i);
			ContentValues values = new ContentValues();

			values.put("edition_id", bundleSectionLevel1);

			// link to the placement
			values.put("placement_id", placementDict.optInt("id"));

			// set the ad unit id
			values.put("ad_unit_id", adUnitId);

			// write to db
			db.insert("placements_adunits", null, values);
		}

		closeWritableDatabase(db);
	}

	/**
	 * Inserts the ad unit and the corresponding environment into the database
	 * 
	 * @param adUnitDictMut
	 * @param envDict
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertAdUnit(JSONObject adUnitDictMut, JSONObject envDict,
			String bundleSectionLevel1)
	{
		try
		{
			// The keys are renamed in place on the caller's object. When a source key is absent,
			// remove returns null, and put with null leaves the target key absent.
			adUnitDictMut.put("env", envDict);
			adUnitDictMut.put("files", adUnitDictMut.remove("ad_unit_files"));
			adUnitDictMut.put("variables", adUnitDictMut.remove("ad_unit_variables"));
			adUnitDictMut.put("interactions", adUnitDictMut.remove("ad_unit_interactions"));
			adUnitDictMut.put("clicks", adUnitDictMut.remove("ad_unit_clicks"));
			// Template "banner" becomes "TabletApp::banner"; a missing template becomes
			// "TabletApp::null".
			adUnitDictMut.put("template",
					"TabletApp::" + adUnitDictMut.remove("template"));
			adUnitDictMut.put("adunit_id", adUnitDictMut.remove("id"));
			adUnitDictMut.put("impression_tracker", adUnitDictMut.remove("impressions_tracker"));

			SQLiteDatabase db = null;

			// get a reference to the database
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("edition_id", bundleSectionLevel1);
			// This reads the id after it has been moved to adunit_id, so it must stay after the
			// renames.
			values.put("id", adUnitDictMut.optInt("adunit_id"));
			values.put("json", adUnitDictMut.toString());

			// write to db
			db.insert("ad_units", null, values);

			closeWritableDatabase(db);

		}
		catch (JSONException ex)
		{
			// A JSON failure happens before the database is opened, so nothing is written, but the
			// caller's object may already be partly renamed.
			return;
		}

	}

	/**
	 * Inserts ad unit into preview table
	 * 
	 * @param jsonDict
	 */
	protected synchronized void insertAdUnitPreview(JSONObject jsonDict)
	{
		try
		{
			jsonDict.put("files", jsonDict.remove("ad_unit_files"));
			jsonDict.put("variables", jsonDict.remove("ad_unit_variables"));
			jsonDict.put("interactions", jsonDict.remove("ad_unit_interactions"));
			jsonDict.put("clicks", jsonDict.remove("ad_unit_clicks"));

			// Here optString gives "" for a missing template, producing "TabletApp::".
			jsonDict.put("template", "TabletApp::" + jsonDict.optString("template"));
			jsonDict.put("adunit_id", jsonDict.remove("id"));
			jsonDict.put("impression_tracker", jsonDict.remove("impressions_tracker"));

			SQLiteDatabase db = null;

			// get a reference to the database
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("id", jsonDict.optInt("adunit_id"));
			values.put("json", jsonDict.toString());

			// write to db
			db.insert("ad_units_preview", null, values);

			closeWritableDatabase(db);
		}
		catch (JSONException ex)
		{
			return;
		}
	}

	/**
	 * Returns a list of ad units
	 * 
	 * @param bundleSectionLevel1
	 * @return
	 */
	protected synchronized List<Integer> selectAdUnitIds(String bundleSectionLevel1)
	{
		SQLiteDatabase db = null;
		List<Integer> adUnitIds = new ArrayList<Integer>();
		Cursor cursor = null;

		// database
		db = this.getReadableDatabase();

		// select command
		cursor = db.query("ad_units", null, "edition_id = ?", new String[] { bundleSectionLevel1 },
				null, null, null);

		// check valid cursor
		if (cursor == null)
		{
			closeWritableDatabase(db);
			return adUnitIds;
		}

		if (cursor.moveToFirst())
		{
			while (!cursor.isAfterLast())
			{
				// The TEXT id is converted to an int by the cursor. An empty result gives an empty
				// list.
				adUnitIds.add(cursor.getInt(cursor.getColumnIndex("id")));
				cursor.moveToNext();
			}
		}

		cursor.close();
		closeWritableDatabase(db);

		return adUnitIds;

	}

	/**
	 * Joins tables and pulls all relevant information
	 * 
	 * @param spotName
	 * @param bundleSectionLevel1
	 * @return
	 */
	protected synchronized JSONObject selectAdJsonString(String spotName, String bundleSectionLevel1)
	{

		// Every join also matches edition_id, so rows from different editions never combine. LIMIT
		// 1 without ORDER BY returns one arbitrary match when a spot leads to several ad units.
		// Returns null when nothing matches.
		JSONObject jsonObject = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;

		// open database
		db = this.getReadableDatabase();

		// raw query
		cursor = db
				.rawQuery(
						"SELECT * FROM ad_units, placements_adunits, bookings, spots WHERE ad_units.id = placements_adunits.ad_unit_id AND ad_units.edition_id = placements_adunits.edition_id AND placements_adunits.placement_id = bookings.placement_id AND placements_adunits.edition_id = bookings.edition_id AND bookings.spot_id = spots.id AND bookings.edition_id = spots.edition_id AND spots.name = ? AND spots.edition_id = ? LIMIT 1",
						new String[] { spotName, bundleSectionLevel1 });

		// check valid cursor
		if (cursor == null)
		{
			return jsonObject;
		}

		if (cursor.moveToFirst())
		{
			jsonObject = new JSONObject();

			// create object with extracted data
			try
			{
				// If a put fails, the remaining keys are skipped and the partly filled object is
				// still returned.
				jsonObject.put("json",
						cursor.getString(cursor.getColumnIndex("json")));
				jsonObject.put("section_level_1",
						cursor.getString(cursor.getColumnIndex("section_level_1")));
				jsonObject.put("section_level_2",
						cursor.getString(cursor.getColumnIndex("section_level_2")));
				jsonObject.put("section_level_3",
						cursor.getString(cursor.getColumnIndex("section_level_3")));
				jsonObject.put("position_id",
						cursor.getString(cursor.getColumnIndex("position_id")));
				jsonObject.put("ad_spot_container_id",
						cursor.getString(cursor.getColumnIndex("ad_spot_container_id")));
				// placement_id exists in both placements_adunits and bookings, but the join makes
				// the two values equal.
				jsonObject.put("placement_id",
						cursor.getString(cursor.getColumnIndex("placement_id")));
				jsonObject.put("json_spot",
						cursor.getString(cursor.getColumnIndex("json_spot")));
			}
			catch (Exception ex)
			{
			}

			cursor.close();

			closeWritableDatabase(db);

		}
		else
		{
			cursor.close();
			closeWritableDatabase(db);
		}

		return jsonObject;
	}

	/**
	 * Returns the ad unit json string from the preview table
	 * 
	 * @param adUnitId
	 * @return
	 */
	protected synchronized String selectPreviewBundleAdJsonString(String adUnitId)
	{

		SQLiteDatabase db = null;
		Cursor cursor = null;
		String jsonString = null;

		// open database
		db = this.getReadableDatabase();

		// raw query
		cursor = db.rawQuery("SELECT * FROM ad_units_preview WHERE ad_units_preview.id = ? LIMIT 1",
				new String[] { adUnitId });

		// check valid cursor
		if (cursor == null)
		{
			Log.d(LOG_TAG, "cursor is null");
		}
		else if (cursor.moveToFirst())
		{
			jsonString = cursor.getString(cursor.getColumnIndex("json"));

			cursor.close();

			closeWritableDatabase(db);
		}
		else
		{
			cursor.close();
			Log.d(LOG_TAG, "cursor is empty");
		}

		return jsonString;
	}

	/**
	 * Simple function to get environment json
	 * 
	 * @param bundleSectionLevel1
	 * @return
	 */
	protected synchronized String selectEnvJsonString(String bundleSectionLevel1)
	{
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String jsonString = null;

		// open database
		db = this.getReadableDatabase();

		// At most one env row exists per edition as long as insertEnv is the only writer, because
		// it deletes before inserting.
		cursor = db.query("config", null, "edition_id = ? AND lookup_key = ?", new String[] {
				bundleSectionLevel1, "env" }, null, null, null);

		if (cursor == null)
		{
			return jsonString;
		}

		if (cursor.moveToFirst())
		{
			jsonString = cursor.getString(cursor.getColumnIndex("value"));
			cursor.close();

			closeWritableDatabase(db);
		}
		else
		{
			cursor.close();
			closeWritableDatabase(db);
		}

		return jsonString;
	}

	/**
	 * Checks if an ad unit with this id exists in another edition
	 * 
	 * @param bundleSectionLevel1
	 * @param adUnitId
	 * @return
	 */
	protected synchronized boolean adUnitExists(String bundleSectionLevel1, String adUnitId)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean conflict = false;
		int count = 0;

		db = this.getReadableDatabase();

		// Rows of the same edition are ignored; this returns true only if another edition already
		// holds this ad unit id.
		cursor = db.query("ad_units", null, "edition_id != ? AND id = ?", new String[] {
				bundleSectionLevel1, adUnitId }, null, null, null);

		if (cursor != null)
		{
			count = cursor.getCount();

			if (count > 0)
			{
				conflict = true;
			}

			cursor.close();

		}
		closeWritableDatabase(db);

		return conflict;
	}

	/**
	 * ad_units survive this call and are removed through deleteAdUnits or deleteAdUnit.
	 * ad_units_preview is never touched.
	 */
	protected synchronized void deleteEdition(String bundleSectionLevel1)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// delete the edition from all tables except ad_units
		db.delete("config", "edition_id = ?", new String[] { bundleSectionLevel1 });
		db.delete("spots", "edition_id = ?", new String[] { bundleSectionLevel1 });
		db.delete("bookings", "edition_id = ?", new String[] { bundleSectionLevel1 });
		db.delete("placements", "edition_id = ?", new String[] { bundleSectionLevel1 });
		db.delete("placements_adunits", "edition_id = ?", new String[] { bundleSectionLevel1 });

		closeWritableDatabase(db);
	}

	protected synchronized void deleteSpot(String spotId, String bundleSectionLevel1)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		// delete where spot matches
		db.delete("spots", "edition_id = ? AND id = ?",
				new String[] { bundleSectionLevel1, spotId });
		// Bookings of the spot go too, so the join in selectAdJsonString cannot reach the removed
		// spot through them.
		db.delete("bookings", "edition_id = ? AND spot_id = ?",
				new String[] { bundleSectionLevel1, spotId });

		closeWritableDatabase(db);
	}

	protected synchronized void deletePlacement(String placementId, String bundleSectionLevel1)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// delete the placement and its ad unit links
		db.delete("placements", "edition_id = ? AND id = ?", new String[] { bundleSectionLevel1,
				placementId });
		// Removing the links keeps the join from reaching ad units through the deleted placement.
		db.delete("placements_adunits", "edition_id = ? AND placement_id = ?", new String[] {
				bundleSectionLevel1, placementId });

		closeWritableDatabase(db);
	}

	protected synchronized void deleteAdUnits(String bundleSectionLevel1)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// delete all ad units of the edition
		db.delete("ad_units", "edition_id = ?", new String[] { bundleSectionLevel1 });

		closeWritableDatabase(db);
	}

	/**
	 * Deletes a single ad unit of the edition
	 * 
	 * @param adUnitId
	 * @param bundleSectionLevel1
	 */
	protected synchronized void deleteAdUnit(String adUnitId, String bundleSectionLevel1)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		// delete ad units where ad unit id is found
		db.delete("ad_units", "edition_id = ? AND id = ?", new String[] { bundleSectionLevel1,
				adUnitId });

		closeWritableDatabase(db);
	}

	/**
	 * Store the ad unit environment
	 * 
	 * @param envDict
	 * @param bundleSectionLevel1
	 */
	protected synchronized void insertEnv(JSONObject envDict, String bundleSectionLevel1)
	{
		SQLiteDatabase db = null;

		// A null env leaves the stored env of the edition unchanged.
		if (envDict != null)
		{

			db = this.getWritableDatabase();

			// Delete-then-insert keeps a single env row per edition.
			db.delete("config", "edition_id = ? AND lookup_key = ?", new String[] {
					bundleSectionLevel1, "env" });
			ContentValues values = new ContentValues();
			values.put("edition_id", bundleSectionLevel1);
			values.put("lookup_key", "env");
			values.put("value", envDict.toString());

			db.insert("config", null, values);

			closeWritableDatabase(db);
		}
	}

}
