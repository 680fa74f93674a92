/*
 * Stand-in for the Amazon ads SDK's ad (not served here): what a listener is told about.
 */
package com.amazon.device.ads;

public interface Ad {
}
