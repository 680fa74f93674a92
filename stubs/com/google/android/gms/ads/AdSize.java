/*
 * Stand-in for the Google Mobile Ads banner sizes (the ads SDK is not served here): the sizes the
 * banner layout asks for, in dp; -1 is the full width, -2 a height the network picks.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
