/*
 * Stand-in for Google Play Games services (not served here): the bytes of an open save.
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotContents {
	private final SnapshotMetadata metadata;
	byte[] bytes;

	SnapshotContents(byte[] bytes, SnapshotMetadata metadata) {
		this.bytes = bytes.clone();
		this.metadata = metadata;
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		metadata.lastModifiedTimestamp = Snapshots.now();
		// Never reports a failed write here.
		return true;
	}

	public byte[] readFully() {
		return bytes.clone();
	}
}
