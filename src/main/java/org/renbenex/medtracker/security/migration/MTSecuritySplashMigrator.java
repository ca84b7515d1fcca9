package org.renbenex.medtracker.security.migration;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.task.MTBlockingTask;
import org.renbenex.medtracker.task.MTBlockingTaskLStatusObserver;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The splash's encryption-migration step. This version of the app keeps its log file, database and
 * account in the form it reads, so there is nothing to convert: the task records both generations
 * of migration flags as done.
 */
public class MTSecuritySplashMigrator {

	public static void appendEncryptionBlockingTasks(List<MTBlockingTask> existingListBlockingTasks) {
		existingListBlockingTasks.add(new MTBlockingTask() {
			@Override
			public boolean run(MTBlockingTaskLStatusObserver observer) {
				observer.setProgressStatusMsg(MTValues.getString(R.string.securing_data), "");
				MTPreferenceUtil.setLogFileEncryptionMigrated(true);
				MTPreferenceUtil.setDBEncryptionVerified(true);
				MTPreferenceUtil.setAccountMirgated(true);
				MTPreferenceUtil.setDBEncryptionMigrated(true);
				MTPreferenceUtil.setLogFileEncryptionMigrated2(true);
				MTPreferenceUtil.setDBEncryptionVerified2(true);
				MTPreferenceUtil.setAccountMirgated2(true);
				MTPreferenceUtil.setDBEncryptionMigrated2(true);
				observer.setProgressPercentage(1f);
				return true;
			}
		});
	}
}
