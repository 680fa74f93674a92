/*
 * Stand-in for Google Play Games services (not served here): what is kept beside a save's bytes.
 * The last-modified time is when its contents were last written.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadata {
	long lastModifiedTimestamp;
	String description;
	long playedTimeMillis = -1;
	Bitmap coverImage;

	SnapshotMetadata copy() {
		SnapshotMetadata m = new SnapshotMetadata();
		m.lastModifiedTimestamp = lastModifiedTimestamp;
		m.description = description;
		m.playedTimeMillis = playedTimeMillis;
		m.coverImage = coverImage;
		return m;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
