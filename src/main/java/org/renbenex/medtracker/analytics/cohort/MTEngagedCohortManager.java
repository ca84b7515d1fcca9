package org.renbenex.medtracker.analytics.cohort;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTLaunchStatManager;
import org.renbenex.medtracker.util.MTAdminControlManager;

/**
 * A user is engaged once the lifetime app-open count reaches the server's "appOpen" analytics
 * threshold. Listeners registered before that are told once, when updateEngagedStatus sees it.
 */
public class MTEngagedCohortManager {

	public interface MTEngagedCohortManagerListener {
		void cohortEngaged(String engagedStatus);
	}

	private static final String ENGAGED = "engaged";

	private static MTEngagedCohortManager sManager;

	private final List<MTEngagedCohortManagerListener> mListeners = new ArrayList<MTEngagedCohortManagerListener>();

	public static synchronized MTEngagedCohortManager getSharedManager() {
		if (sManager == null) {
			sManager = new MTEngagedCohortManager();
		}
		return sManager;
	}

	public boolean getEngagedStatus() {
		return MTLaunchStatManager.getInstance().getLifeTimeAppOpenCount() >= MTAdminControlManager.getInstance()
				.getAnalyticsThreshold("appOpen");
	}

	/** "engaged", or null while the user is not engaged. */
	public String getEngagedState() {
		return getEngagedStatus() ? ENGAGED : null;
	}

	public synchronized void registerEngagedCohortManagerListener(MTEngagedCohortManagerListener listener) {
		mListeners.add(listener);
	}

	/** Called after each counted app start. */
	public void updateEngagedStatus() {
		List<MTEngagedCohortManagerListener> waiting;
		synchronized (this) {
			if (mListeners.isEmpty() || !getEngagedStatus()) {
				return;
			}
			waiting = new ArrayList<MTEngagedCohortManagerListener>(mListeners);
			mListeners.clear();
		}
		for (MTEngagedCohortManagerListener listener : waiting) {
			listener.cohortEngaged(ENGAGED);
		}
	}
}
