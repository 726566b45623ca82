/*
 * Holds the package's custom message permission name as a constant.
 */
package com.zenrevo.miracast;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zenrevo.miracast.permission.C2D_MESSAGE";
	}
}
