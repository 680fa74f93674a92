/*
 * Stand-in for Google Play Games services (not served here): saves kept by name, each a numbered
 * version with its bytes and metadata. open hands out the current version (an empty one is made
 * when the name is new). A commit from a snapshot opened on an older version than the current one
 * (another device saved meanwhile) is kept as a conflict: the next open of that name answers
 * STATUS_SNAPSHOT_CONFLICT with the current version and the conflicting one, until resolveConflict
 * stores the chosen snapshot as the new version. Results come on the main looper; each conflict and
 * its resolution are logged.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in Play Games services Snapshots is an interface.
 */
public final class Snapshots {
	public static final int DISPLAY_LIMIT_NONE = -1;

	public static final class OpenSnapshotResult implements Result {
		private final int status;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;
		private final String conflictId;

		OpenSnapshotResult(int status, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			this.status = status;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
			this.conflictId = conflictId;
		}

		@Override
		public Status getStatus() {
			return new Status(status);
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}
	}

	/** The current version of each save, by name. */
	private final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
	/** The conflicting commit waiting for a resolution, by save name and by conflict id. */
	private final Map<String, String> conflictOfName = new HashMap<String, String>();
	private final Map<String, Snapshot> conflicts = new HashMap<String, Snapshot>();
	private int conflictCount;

	private static long lastTime;

	/** The wall clock, strictly increasing so that two writes never share a time. */
	static synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	public Snapshots() {
	}

	private Snapshot current(String name) {
		Snapshot s = saved.get(name);
		if (s == null) {
			s = new Snapshot(name, 0, new byte[0], new SnapshotMetadata());
			saved.put(name, s);
		}
		return new Snapshot(name, s.baseVersion, s.getSnapshotContents().bytes, s.getMetadata());
	}

	/** Opens the save; every caller asks to create it when missing, which it always does. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		String conflictId = conflictOfName.get(fileName);
		if (conflictId != null) {
			Snapshot c = conflicts.get(conflictId);
			Snapshot conflicting = new Snapshot(fileName, c.baseVersion, c.getSnapshotContents().bytes, c.getMetadata());
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT,
					current(fileName), conflicting, conflictId));
		}
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, current(fileName), null, null));
	}

	private void store(Snapshot s) {
		Snapshot prev = saved.get(s.name);
		int version = prev == null ? 1 : prev.baseVersion + 1;
		saved.put(s.name, new Snapshot(s.name, version, s.getSnapshotContents().bytes, s.getMetadata()));
	}

	/**
	 * Returns nothing and ignores change here; the real commit applies the metadata change and
	 * returns a pending commit result.
	 */
	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		Snapshot cur = saved.get(snapshot.name);
		if (cur != null && cur.baseVersion != snapshot.baseVersion) {
			String id = "conflict_" + (++conflictCount);
			conflictOfName.put(snapshot.name, id);
			conflicts.put(id, snapshot);
			Log.i("Snapshots", id + ": a commit to " + snapshot.name + " from version " + snapshot.baseVersion + " meets version " + cur.baseVersion);
		} else {
			store(snapshot);
		}
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		Snapshot c = conflicts.remove(conflictId);
		if (c != null) conflictOfName.remove(c.name);
		store(snapshot);
		Log.i("Snapshots", conflictId + " resolved: " + snapshot.name + " version " + saved.get(snapshot.name).baseVersion + " stored");
		return open(client, snapshot.name, true);
	}

	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete,
			int maxSnapshots) {
		return new Intent("com.google.android.gms.games.SELECT_SNAPSHOT").putExtra("title", title)
				.putExtra("allowAdd", allowAddButton).putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots);
	}
}
