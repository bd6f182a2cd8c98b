/*
 * Snapshots are named by string id. Saving takes a description, a long progress value and cover
 * image bytes, and a conflict is resolved by passing both the snapshot id and the conflict id,
 * with a mime type, a timestamp and image bytes. login and logout bracket access.
 */
package com.hg.framework.manager;

/**
 * A cloud save-game back-end, created by CloudStorageManager.create.
 */
public interface CloudStorageBackend {
	public void init();
	public void dispose();
	public boolean isCloudStorageAvailable();
	public void login();
	public void logout();
	public void loadSnapshots(boolean loadSnapshotCovers);
	public void openSnapshot(String snapshotId, boolean hasConflict);
	public void deleteSnapshot(String snapshotId);
	public void saveSnapshot(String snapshotId, String description, long progressValue, byte[] imageData);
	public void resolveSnapshotConflict(String snapshotId, String conflictId, String mimeType, long lastModifiedTs, byte[] imageData);
	public void requestCoverImage(String snapshotId);
	public void showSnapshots(String title, boolean allowAddButton, boolean allowDelete);
}
