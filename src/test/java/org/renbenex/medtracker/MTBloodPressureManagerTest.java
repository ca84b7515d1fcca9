/*
 * Checks MTBloodPressureManager's classification at each range boundary, and that every range has
 * its own colour. range asserts both the range and that its colour equals the colour of a reading
 * well inside that range, looked up by the enum's ordinal. colourOf must therefore stay in NORMAL,
 * PRE, HIGH1, HIGH2 order.
 */
package org.renbenex.medtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.renbenex.medtracker.MTBloodPressureManager.BLOODPRESSURERANGE;

/** The blood-pressure ranges at their bounds (the higher of the two numbers wins) and one colour per range. */
public class MTBloodPressureManagerTest {
	final MTBloodPressureManager m = MTBloodPressureManager.getInstance();
	/** Colours of readings well inside NORMAL, PRE, HIGH1, HIGH2. */
	final int[] colourOf = {m.getBloodPressureStatusColor(100, 70), m.getBloodPressureStatusColor(130, 85),
			m.getBloodPressureStatusColor(150, 95), m.getBloodPressureStatusColor(180, 110)};

	/**
	 * If the enum's order differed from colourOf's, colours would be compared against the wrong
	 * range.
	 */
	void range(BLOODPRESSURERANGE expected, int systolic, int diastolic) {
		assertEquals(systolic + "/" + diastolic, expected, m.getBloodPressureRange(systolic, diastolic));
		assertEquals("colour of " + systolic + "/" + diastolic, colourOf[expected.ordinal()],
				m.getBloodPressureStatusColor(systolic, diastolic));
	}

	@Test
	public void rangesAndColoursAtTheirBounds() {
		// Every pair of the four colours must differ, or the colour checks below could pass for
		// the wrong range.
		for (int i = 0; i < colourOf.length; i++) {
			for (int j = i + 1; j < colourOf.length; j++) {
				assertNotEquals(colourOf[i], colourOf[j]);
			}
		}
		range(BLOODPRESSURERANGE.NORMAL, 20, 20);
		range(BLOODPRESSURERANGE.NORMAL, 120, 80);
		// Going over the bound on either number raises the range: 121 systolic or 81 diastolic is
		// PRE even when the other number is normal.
		range(BLOODPRESSURERANGE.PRE, 121, 80);
		range(BLOODPRESSURERANGE.PRE, 120, 81);
		range(BLOODPRESSURERANGE.PRE, 139, 89);
		// 140/20 is HIGH1 on systolic alone and 20/90 on diastolic alone; 159/99 is the top of
		// HIGH1, and 160 or 100 starts HIGH2.
		range(BLOODPRESSURERANGE.HIGH1, 140, 20);
		range(BLOODPRESSURERANGE.HIGH1, 20, 90);
		range(BLOODPRESSURERANGE.HIGH1, 159, 99);
		range(BLOODPRESSURERANGE.HIGH2, 160, 20);
		range(BLOODPRESSURERANGE.HIGH2, 20, 100);
		range(BLOODPRESSURERANGE.HIGH2, 300, 300);
	}
}
