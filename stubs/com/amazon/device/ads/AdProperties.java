/*
 * Stand-in for the Amazon ads SDK's ad properties (not served here): handed to the listener with
 * a loaded ad.
 */
package com.amazon.device.ads;

public final class AdProperties {
	AdProperties() {
	}
}
