package org.renbenex.medtracker.hd;

import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTHealthDataSync;

public class MTBatch {

	/** Stores every entry, deleted ones too, synchronously; the upload then runs in the background. */
	public static void save(List<MTHealthData> list) {
		for (MTHealthData hd : list) {
			DBQuery.save(hd);
		}
		MTHealthDataSync.uploadInBackground();
	}
}
