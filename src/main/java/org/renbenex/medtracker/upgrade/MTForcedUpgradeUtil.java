/*
 * Decides whether a version string falls below a minimum, or matches a blacklisted entry, by
 * comparing the dotted parts as numbers through compare and part.
 */
package org.renbenex.medtracker.upgrade;

import java.util.List;

/** Dotted version comparison ("1.10" > "1.9"; "1.0" equals "1.0.0"; non-digits count as 0). */
public class MTForcedUpgradeUtil {

	static boolean isBelowMinimum(String currentVersion, String minimumVersion) {
		// An absent or empty minimum means there is no rule, so nothing is below it.
		if (currentVersion == null || minimumVersion == null || minimumVersion.length() == 0) {
			return false;
		}
		return compare(currentVersion, minimumVersion) < 0;
	}

	static boolean isBlacklist(String currentVersion, List<String> blackListVersions) {
		if (currentVersion == null || blackListVersions == null) {
			return false;
		}
		for (String v : blackListVersions) {
			// The match uses compare, not string equality, so "2.0" matches a blacklist entry
			// "2.0.0".
			if (v != null && v.length() > 0 && compare(currentVersion, v) == 0) {
				return true;
			}
		}
		return false;
	}

	static int compare(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = part(pa, i) - part(pb, i);
			if (diff != 0) {
				return diff < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Only the leading digits are kept: "3beta" gives 3 and "rc1" gives 0. A run of digits
		// beyond int range makes parseInt throw NumberFormatException.
		String digits = parts[i].replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
