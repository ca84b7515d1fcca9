package org.renbenex.hapi.callbacks;

/** Completion signal without a result; called on the main thread. */
public interface MHCallback {
	public void done();
}
