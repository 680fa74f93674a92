/*
 * Stand-in for the Facebook Audience Network banner sizes (the SDK is not served here), in dp;
 * a width of -1 takes the room its parent gives.
 */
package com.facebook.ads;

public final class AdSize {
	public static final AdSize BANNER_320_50 = new AdSize(320, 50);
	public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
	public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
	public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
