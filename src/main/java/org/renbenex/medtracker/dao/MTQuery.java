package org.renbenex.medtracker.dao;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * Loads health data: first from the server (when sync is possible), then from the local store.
 */
public class MTQuery {

	public enum Gender {
		MALE("Male"), FEMALE("Female");

		private final String text;

		Gender(String text) {
			this.text = text;
		}

		/** The stored text, one of the data-definition options. */
		@Override
		public String toString() {
			return text;
		}

		/** Null for null or unknown text. */
		public static Gender getGender(String text) {
			for (Gender g : values()) {
				if (g.text.equalsIgnoreCase(text)) {
					return g;
				}
			}
			return null;
		}
	}

	public interface MTHealthDataListListener {
		/** On the main thread: the stored (mutable) list, and whether the download added anything. */
		void onHealthData(List<MTHealthData> data, boolean new_data);
	}

	/** The fields' data on the local day of day. */
	public static void getAllHealthData(List<String> fieldKeys, Date day, MTHealthDataListListener listener) {
		Calendar start = MTDateUtil.getLocalMidnight(day.getTime());
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		getAllHealthData(fieldKeys, start.getTime(), end.getTime(), listener);
	}

	/** The fields' data dated in [start, end). The listener is called also when offline. */
	public static void getAllHealthData(final List<String> fieldKeys, final Date start, final Date end,
			final MTHealthDataListListener listener) {
		new AsyncTask<Void, Void, List<MTHealthData>>() {
			private boolean newData;

			@Override
			protected List<MTHealthData> doInBackground(Void... params) {
				newData = MTHealthDataSync.download(fieldKeys, start, end);
				return DBQuery.queryAll(fieldKeys, start, end);
			}

			@Override
			protected void onPostExecute(List<MTHealthData> data) {
				listener.onHealthData(data, newData);
			}
		// The pool, so a slow download does not hold up the app's serial tasks.
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
