/*
 * Stand-in for the Amazon ads SDK's error (not served here): the type the listener's failure
 * call names; this stand-in's loads do not fail.
 */
package com.amazon.device.ads;

public final class AdError {
	private AdError() {
	}
}
