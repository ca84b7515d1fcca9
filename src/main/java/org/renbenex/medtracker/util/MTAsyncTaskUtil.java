package org.renbenex.medtracker.util;

import android.os.AsyncTask;

public class MTAsyncTaskUtil {

	public interface MTAsyncHandler<T> {
		/** Runs off the main thread. */
		T runOnBackground();

		/** Runs on the main thread with the result of runOnBackground. */
		void runOnPostExecute(T result);
	}

	/** A task that is started with execute(). */
	public static <T> AsyncTask<Void, Void, T> generateAsyncTaskForHandler(final MTAsyncHandler<T> handler) {
		return new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return handler.runOnBackground();
			}

			@Override
			protected void onPostExecute(T result) {
				handler.runOnPostExecute(result);
			}
		};
	}
}
