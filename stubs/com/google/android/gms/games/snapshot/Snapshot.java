/*
 * Stand-in for Google Play Games services (not served here): one open save, taken from a version
 * of the save stored under its name.
 */
package com.google.android.gms.games.snapshot;

/**
 * The real Snapshot is an interface.
 */
public final class Snapshot {
	final String name;
	final int baseVersion;
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	Snapshot(String name, int baseVersion, byte[] bytes, SnapshotMetadata metadata) {
		this.name = name;
		this.baseVersion = baseVersion;
		this.metadata = metadata.copy();
		this.contents = new SnapshotContents(bytes, this.metadata);
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}
}
