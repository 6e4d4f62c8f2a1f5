/*
 * Ad switch that always reports disabled, plus two mutable flags starting at zero.
 */
package com.mivorio.dev355241.app334141;

public final class AdFlags {
	public static boolean isEnabled() { return false; }
	public static int flagA=0;
	public static int flagB=0;
}
