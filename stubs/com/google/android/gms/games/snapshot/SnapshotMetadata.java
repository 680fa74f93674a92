/*
 * Stand-in for Google Play Games services (not served here): what is kept beside a save's bytes.
 * The last-modified time is when its contents were last written.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	long lastModifiedTimestamp;

	SnapshotMetadata copy() {
		SnapshotMetadata m = new SnapshotMetadata();
		m.lastModifiedTimestamp = lastModifiedTimestamp;
		return m;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
