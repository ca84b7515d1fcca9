/*
 * Callback through which a single MTHealthTip, possibly null, is delivered.
 */
package org.renbenex.medtracker.tips;

public interface MTHealthTipListener {
	public void onHealthTipReceive(MTHealthTip tip);
}
