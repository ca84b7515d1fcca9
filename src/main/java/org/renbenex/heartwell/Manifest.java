/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package org.renbenex.heartwell;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "org.renbenex.heartwell.permission.C2D_MESSAGE";
	}
}
