package org.renbenex.medtracker.util;

import java.util.Random;

public class MTMathUtil {

	private static final Random random = new Random();

	/** A random integer from min to max, both included. */
	public static int randomNumber(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
