package org.renbenex.medtracker.task;

/** Progress reports of a running MTBlockingTask; called from the task's background thread. */
public interface MTBlockingTaskLStatusObserver {
	void setProgressPercentage(float progress);

	void setProgressStatusMsg(String taskMessage, String statusMessage);

	void notifyError(String errorMsg);
}
