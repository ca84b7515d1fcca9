package org.renbenex.medtracker;

/**
 * Blood-pressure categories by the common systolic/diastolic bounds; the higher category of the two
 * numbers wins.
 */
public class MTBloodPressureManager {

	public enum BLOODPRESSURERANGE {
		NORMAL, PRE, HIGH1, HIGH2
	}

	private static MTBloodPressureManager instance;

	public static synchronized MTBloodPressureManager getInstance() {
		if (instance == null) {
			instance = new MTBloodPressureManager();
		}
		return instance;
	}

	/** Normal up to 120/80, pre above that up to 139/89, high 1 140-159 or 90-99, high 2 from 160 or 100. */
	public BLOODPRESSURERANGE getBloodPressureRange(int systolic, int diastolic) {
		if (systolic >= 160 || diastolic >= 100) {
			return BLOODPRESSURERANGE.HIGH2;
		}
		if (systolic >= 140 || diastolic >= 90) {
			return BLOODPRESSURERANGE.HIGH1;
		}
		if (systolic > 120 || diastolic > 80) {
			return BLOODPRESSURERANGE.PRE;
		}
		return BLOODPRESSURERANGE.NORMAL;
	}

	/** ARGB colour of the range: green, amber, orange, red. */
	public int getBloodPressureStatusColor(int systolic, int diastolic) {
		switch (getBloodPressureRange(systolic, diastolic)) {
			case HIGH2:
				return 0xFFD32F2F;
			case HIGH1:
				return 0xFFF57C00;
			case PRE:
				return 0xFFFBC02D;
			default:
				return 0xFF388E3C;
		}
	}
}
