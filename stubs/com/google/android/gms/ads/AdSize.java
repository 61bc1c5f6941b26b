/*
 * Stand-in for the ads SDK's banner size (see AdView); the stand-in banner takes no room at any size.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
