/*
 * Runs one insert, query, update and delete sequence on each of two content providers through the
 * application's ContentResolver. rowPaths drives the sequence on a table's collection URI, values
 * reads one column back as text, and each test supplies two rows that differ only in the checked
 * column.
 */
package org.renbenex.medtracker.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both providers through a ContentResolver, under the manifest's authorities: the collection URI and delete of one row. */
@RunWith(RobolectricTestRunner.class)
public class ProviderRowsTest {
	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Joins the column's values of the matching rows with commas in _id order, giving the empty
	 * string when none match; the cursor is closed before returning.
	 */
	String values(Uri all, String column, String where, String... whereArgs) {
		StringBuilder out = new StringBuilder();
		Cursor c = resolver.query(all, new String[] {column}, where, whereArgs, "_id");
		while (c.moveToNext()) {
			out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
		}
		c.close();
		return out.toString();
	}

	void rowPaths(Uri all, String column, ContentValues a, ContentValues b) {
		Uri rowA = resolver.insert(all, a);
		Uri rowB = resolver.insert(all, b);
		String idA = String.valueOf(ContentUris.parseId(rowA));
		// The second insert must get the id after the first; idA, the first id as text, is then
		// the selection argument.
		assertEquals(ContentUris.parseId(rowA) + 1, ContentUris.parseId(rowB));
		assertEquals(a.getAsString(column), values(all, column, "_id = ?", idA));

		ContentValues changed = new ContentValues();
		changed.put(column, "changed");
		assertEquals(1, resolver.update(all, changed, "_id = ?", new String[] {idA}));
		assertEquals("changed," + b.getAsString(column), values(all, column, null));

		// Deleting the row URI that insert returned removes only that row; deleting the collection
		// URI with no selection then removes the one left, so both counts are 1.
		assertEquals(1, resolver.delete(rowA, null, null));
		assertEquals(b.getAsString(column), values(all, column, null));
		assertEquals(1, resolver.delete(all, null, null));
		assertEquals("", values(all, column, null));
	}

	@Test
	public void healthDataRows() {
		ContentValues a = new ContentValues();
		a.put("field_id", "Gender");
		a.put("value", "Female");
		a.put("date", 1L);
		a.put("created_at", 1L);
		a.put("updated_at", 1L);
		ContentValues b = new ContentValues(a);
		b.put("value", "Male");
		rowPaths(Uri.parse("content://org.renbenex.heartwell.provider.healthdata/mt_healthdata"), "value", a, b);
	}

	@Test
	public void foodRows() {
		ContentValues a = new ContentValues();
		a.put("name", "Apple");
		a.put("food", "{}");
		ContentValues b = new ContentValues(a);
		b.put("name", "Bread");
		rowPaths(Uri.parse("content://org.renbenex.heartwell.provider.mydietprovider/mdd_data"), "name", a, b);
	}
}
