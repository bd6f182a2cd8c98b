// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotsClient {
	public static final int DISPLAY_LIMIT_NONE = -1;
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	/** Either the opened data or the conflict that keeps it from opening. */
	public static class DataOrConflict<T> {
		private final T data;
		private final SnapshotConflict conflict;

		public DataOrConflict(T data, SnapshotConflict conflict) {
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict() {
			return conflict != null;
		}

		public SnapshotConflict getConflict() {
			return conflict;
		}

		public T getData() {
			return data;
		}
	}

	public interface SnapshotConflict {
		String getConflictId();
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		SnapshotContents getResolutionSnapshotContents();
	}

	/**
	 * Fails in this stub; the service writes the snapshot and returns its new metadata.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		return GamesUnavailable.task();
	}

	public Task<String> delete(SnapshotMetadata metadata) {
		return GamesUnavailable.task();
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		return GamesUnavailable.task();
	}

	public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
		return GamesUnavailable.task();
	}

	/**
	 * Always a failed task in this stub; Play Games services open or create the named saved game,
	 * or report a conflict.
	 */
	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
		return GamesUnavailable.task();
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents) {
		return GamesUnavailable.task();
	}
}
