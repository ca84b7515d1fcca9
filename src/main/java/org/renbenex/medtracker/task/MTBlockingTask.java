package org.renbenex.medtracker.task;

/** A start-up step the splash runs on a background thread before anything else. */
public interface MTBlockingTask {
	/** Returns false on failure, which stops the remaining tasks. */
	boolean run(MTBlockingTaskLStatusObserver observer);
}
