/*
 * Stand-in for the Facebook Audience Network ad (the SDK is not served here): what a listener is
 * told about.
 */
package com.facebook.ads;

public interface Ad {
}
