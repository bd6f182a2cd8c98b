/*
 * Connects a cloud-save manager to Google Play Games snapshots, turning each backend call into a
 * snapshot task and each task outcome into a CloudStorageManager event tagged with backendName.
 * Sign-in goes through a shared GooglePlaySignInManager client obtained in init(), and whenever a
 * GamesSnapshots helper yields no task the request is dropped and login() is called instead. Four
 * maps keyed by snapshot unique name carry state between calls: listing fills snapshotMetadata,
 * opening fills openSnapshots or the two conflict maps, and saving or resolving consumes them. The
 * expected order is loadSnapshots or openSnapshot first, then saveSnapshot or
 * resolveSnapshotConflict, then openSnapshot again before the next save.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.SnapshotsClient.SnapshotConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.CloudStorageBackend;
import com.hg.framework.manager.CloudStorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import signin.SignInClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Implements three roles at once: the storage backend the manager drives, a sign-in listener fed
 * by GooglePlaySignInManager, and an activity-result listener for the snapshot picker started by
 * showSnapshots.
 */
public class CloudStorageBackendGooglePlay
        implements CloudStorageBackend, SignInClient.SignInListener, com.hg.framework.IActivityResultListener {

    /**
     * Set only by init() and nulled by dispose(); while null, isClientReady() is false and login()
     * reports failure straight away.
     */
    private signin.SignInClient client = null;
    private boolean debugLogging;
    /**
     * Id returned by PluginRegistry when registering; dispose() uses it to unregister, and
     * showSnapshots() passes it when launching the picker.
     */
    private int     activityResultListenerId;
    private String  backendName;

    /**
     * Snapshot id of the server-side snapshot recorded when openSnapshot hits a conflict without
     * createIfNotExists; resolveSnapshotConflict needs an entry here and returns early without
     * one.
     */
    private HashMap<String,String>           conflictIds         = new HashMap<String,String>();
    /**
     * Writable resolution contents from the same conflict, filled with the caller's bytes in
     * resolveSnapshotConflict; both conflict maps are written and removed together.
     */
    private HashMap<String,SnapshotContents> resolutionContents  = new HashMap<String,SnapshotContents>();
    /**
     * Snapshots opened and not yet committed; a save only runs when an entry exists, and a
     * successful commit removes it, so each save needs a fresh openSnapshot.
     */
    private HashMap<String,Snapshot>         openSnapshots       = new HashMap<String,Snapshot>();
    /**
     * Frozen metadata from loadSnapshots, read by deleteSnapshot and requestCoverImage; a name
     * never listed has no entry here.
     */
    private HashMap<String,SnapshotMetadata> snapshotMetadata    = new HashMap<String,SnapshotMetadata>();

    /**
     * Only reads configuration; the sign-in client is not obtained until init().
     */
    public CloudStorageBackendGooglePlay(String backendName, HashMap<String,String> config) {
        this.backendName = backendName;
        this.debugLogging = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", config, false);
        boolean requestGameAPI = FrameworkWrapper.getBooleanProperty("googleplay.request.game.api", config, false);
        // These flags are static on GooglePlaySignInManager, so they affect every listener sharing
        // it; this code only ever sets them to true and never back to false.
        if (requestGameAPI) {
            GooglePlaySignInManager.requestSilent = true;
        }
        boolean showDialog = FrameworkWrapper.getBooleanProperty("googleplay.request.cloud.api", config, false);
        if (showDialog) {
            GooglePlaySignInManager.showAuthDialog = true;
        }
    }

    @Override
    public void dispose() {
        // Undoes both registrations from init(); after this, client is null and every snapshot
        // call ends in login(), which then reports a login failure.
        PluginRegistry.unregisterActivityResultListener(this.activityResultListenerId);
        GooglePlaySignInManager.getInstance().removeListener(this);
        client = null;
    }

    @Override
    public void init() {
        // Must run before any snapshot call, because every GamesSnapshots helper below receives
        // this client.
        client = GooglePlaySignInManager.getInstance().addListener(this);
        activityResultListenerId = PluginRegistry.registerActivityResultListener(this);
    }

    @Override
    public boolean isCloudStorageAvailable() {
          // Requires both an attached client and an active sign-in; the save and resolve methods
          // return silently when this is false, firing no event.
          return isClientReady();
    }

    /**
     * calls {@link CloudStorageManager#fireOnSnapshotUIClosed(String)} and, for a selected snapshot,
     * {@link CloudStorageManager#fireCreateNativeSnapshot(String, String, String, long, long, byte[])} and
     * {@link CloudStorageManager#fireOnSnapshotSelected(String, String, boolean)}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final android.content.Intent pluginIntent) {
        // Fired first on every result, including a cancelled or failed picker, so the manager
        // always learns the UI is gone before any selection event.
        CloudStorageManager.fireOnSnapshotUIClosed(backendName);

        if (resultCode == Activity.RESULT_OK) {
            if (pluginIntent == null) {
                return;
            }

            if (pluginIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                // A selected save is reported as a native snapshot with no data, because the
                // picker supplies only metadata; the caller opens it afterwards to get the bytes.
                SnapshotMetadata metadata = pluginIntent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                if (metadata == null) {
                    return;
                }
                // Played time comes in milliseconds and is sent in seconds by integer division,
                // e.g. 125999 ms becomes 125.
                long durationSec = metadata.getPlayedTime() / 1000;
                CloudStorageManager.fireCreateNativeSnapshot(backendName, metadata.getUniqueName(), metadata.getDescription(), durationSec, metadata.getLastModifiedTimestamp(), null);
                CloudStorageManager.fireOnSnapshotSelected(backendName, metadata.getUniqueName(), false);
            } else {
                // Selecting the picker's add option fires no event beyond the UI-closed one.
                pluginIntent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW);
            }
        }
    }

    public void onClosedUI() {
    }

    @Override
    public void logout() {

    }

    @Override
    public void onPlayServicesWillStop() {

    }

    @Override
    public void onSignInSuccessful(GoogleSignInAccount account) {
        // Sign-in results are forwarded unchanged; the account itself is not kept here.
        CloudStorageManager.fireOnLoginSuccess(backendName);
    }

    @Override
    public void onSignInFailed() {
        CloudStorageManager.fireOnLoginFailure(backendName);
    }

    @Override
    public void onSignOutSuccessful() {
        // Drops every cached handle and conflict so nothing opened under the previous account is
        // committed or resolved after a sign-out.
        this.conflictIds.clear();
        this.resolutionContents.clear();
        this.openSnapshots.clear();
        this.snapshotMetadata.clear();
    }

    @Override
    public void login() {
        if (client != null) {
            // Starts the sign-in flow; the outcome arrives later through onSignInSuccessful or
            // onSignInFailed.
            client.beginSignIn();
        } else {
            CloudStorageManager.fireOnLoginFailure(backendName);
        }
    }

    private boolean isClientReady() {
        return client!=null && client.isSignedIn();
    }

// -------------------------------------------------------------------------------------------------------
//               Google Snapshot Access
// -------------------------------------------------------------------------------------------------------

    @Override
    public void loadSnapshots(final boolean forceUpdate) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): loadSnapshots()\n"
                    +   "    Force reload: "+(forceUpdate ? "true" : "false")+"\n"
                    +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }

        // A missing task is treated as needing sign-in: login() is called and the listing is not
        // retried afterwards.
        Task<AnnotatedData<SnapshotMetadataBuffer>> loader = GamesSnapshots.loadSnapshots(client, forceUpdate);
        if (loader == null) {
            login();
            return;
        }
        // Bound to the current activity, so the callback is tied to that activity's lifecycle.
        loader.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                if (task.isSuccessful()) {
                    // The buffer holds pooled data, so each needed value is read or frozen inside
                    // the loop before release() runs further down.
                    SnapshotMetadataBuffer buffer = task.getResult().get();
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < buffer.getCount(); i++) {
                        SnapshotMetadata metadata = buffer.get(i);
                        // Every listed name goes into the result list, whether or not its cached
                        // metadata is replaced below.
                        list.add(metadata.getUniqueName());
                        if (debugLogging) {
                            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): onSnapshotsLoaded()\n"
                                    +"    ID: "+metadata.getSnapshotId()+"\n"
                                    +"    Name: "+metadata.getUniqueName()+"\n"
                                    +"    Title: "+metadata.getTitle()+"\n"
                                    +"    Description: "+metadata.getDescription()+"\n"
                                    +"    Playtime: "+metadata.getPlayedTime()+"\n"
                                    +"    Last Modified: "+metadata.getLastModifiedTimestamp()+"\n"
                                    +"    Cover Image URL: "+metadata.getCoverImageUri()
                            );
                        }
                        SnapshotMetadata freeze = snapshotMetadata.get(metadata.getUniqueName());
                        // Keeps the newest metadata per name: with a cached timestamp of 1000, a
                        // listed 900 is skipped while 1000 or 1200 replaces it; an equal timestamp
                        // still refires the native-snapshot event.
                        if (freeze == null || freeze.getLastModifiedTimestamp()<=metadata.getLastModifiedTimestamp()) {
                            // freeze() copies the entry out of the buffer so it stays usable in
                            // deleteSnapshot and requestCoverImage after the buffer is released.
                            snapshotMetadata.put(metadata.getUniqueName(), metadata.freeze());
                            CloudStorageManager.fireCreateNativeSnapshot(
                                    backendName,
                                    metadata.getUniqueName(),
                                    metadata.getDescription(),
                                    metadata.getPlayedTime() / 1000,
                                    metadata.getLastModifiedTimestamp(),
                                    null);
                        }
                    }
                    // Released only after all entries were frozen or copied into names.
                    buffer.release();
                    String[] names = list.toArray(new String[list.size()]);
                    // Sent after all per-snapshot creation events, so the manager already has
                    // every native snapshot when the success event arrives.
                    CloudStorageManager.fireOnLoadSnapshotsSuccess(backendName, names);
                } else {
                    CloudStorageManager.fireOnLoadSnapshotsFailure(backendName);
                }
            }
        });
    }

    @Override
    public void openSnapshot(final String snapshotUniqueName, final boolean createIfNotExists) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): loadSnapshot()\n"
                    +   "    FileName: "+snapshotUniqueName+"\n"
                    +   "    CreateIfNotExists: "+(createIfNotExists ? "true" : "false")+"\n"
                    +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }
        // The open either returns data or a conflict between two versions; a missing task again
        // leads to login().
        Task<DataOrConflict<Snapshot>> task = GamesSnapshots.openSnapshot(client, snapshotUniqueName, createIfNotExists, 3);
        if (task == null) {
            login();
            return;
        }
        // Failures are reported here; the continuation below handles conflicts and successful
        // reads.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (debugLogging) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+ backendName +"): openSnapshot()\n    on Failure: " + e.getMessage());
                }
                CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
            }
        });
        task.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> task) {
                if (debugLogging) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+ backendName +"): openSnapshot()\n    onComplete: ");
                }
            }
        });
        task.continueWith(new Continuation<DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(Task<DataOrConflict<Snapshot>> task) {
                // The conflict branch returns early, so neither a success nor a failure event is
                // fired for the open here; the outcome comes from resolveCreateConflict or the
                // conflict events.
                if (task.getResult().isConflict()) {
                    SnapshotConflict conflict = task.getResult().getConflict();
                    if (createIfNotExists) {
                        // With createIfNotExists the conflict is resolved automatically with empty
                        // contents, with no choice offered to the user.
                        resolveCreateConflict(conflict);
                    } else {
                        // Both maps must hold entries before the events fire, since the manager
                        // may call resolveSnapshotConflict in reaction to them.
                        conflictIds.put(snapshotUniqueName, conflict.getSnapshot().getMetadata().getSnapshotId());
                        resolutionContents.put(snapshotUniqueName, conflict.getResolutionSnapshotContents());
                        handleSnapshotConflict(conflict, snapshotUniqueName);
                    }
                    return null;
                } else if (task.isSuccessful()) {
                    try {
                        Snapshot snapshot = task.getResult().getData();
                        SnapshotMetadata metadata = snapshot.getMetadata();
                        // Reads the whole payload into memory; an IOException skips the success
                        // path and ends at the failure event below.
                        byte[] data = snapshot.getSnapshotContents().readFully();

                        if (debugLogging) {
                            FrameworkWrapper.logDebug(
                                    "    ID: "+metadata.getSnapshotId()+"\n"
                                +   "    Name: "+metadata.getUniqueName()+"\n"
                                +   "    Title: "+metadata.getTitle()+"\n"
                                +   "    Description: "+metadata.getDescription()+"\n"
                                +   "    Playtime: "+metadata.getPlayedTime()+"\n"
                                +   "    Last Modified: "+metadata.getLastModifiedTimestamp()+"\n"
                                +   "    Cover Image URL: "+metadata.getCoverImageUri()+"\n"
                                +   "    Data Size: "+(data!=null?data.length:"<null>")
                            );
                        }
                        // Keeps the handle so a later saveSnapshot can commit to this exact opened
                        // snapshot.
                        openSnapshots.put(snapshotUniqueName, snapshot);
                        CloudStorageManager.fireCreateNativeSnapshot(backendName,
                                snapshot.getMetadata().getUniqueName(),
                                snapshot.getMetadata().getDescription(),
                                snapshot.getMetadata().getPlayedTime()/1000,
                                snapshot.getMetadata().getLastModifiedTimestamp(),
                                data);
                        // Flags a new save only when creation was allowed and nothing was read,
                        // e.g. createIfNotExists true with a zero-length array gives true, while
                        // any non-empty data gives false.
                        boolean createNew = createIfNotExists && (data == null || data.length == 0);
                        CloudStorageManager.fireOnOpenSnapshotSuccess(backendName, snapshotUniqueName, createNew);
                        return data;
                    } catch (IOException ioex) {
                        if (debugLogging) {
                            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+ backendName +"): openSnapshot()\n    Error while reading Snapshot: " + ioex.getMessage());
                        }
                    }
                }
                // Reached when the result was neither a conflict nor successful, or when reading
                // the contents failed.
                CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
                return null;
            }
        });
    }

    @Override
    public void deleteSnapshot(final String snapshotUniqueName) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): deleteSnapshot()\n"
                        +   "    SnapshotIdentifier: "+snapshotUniqueName+"\n"
                        +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }
        // Local entries are removed before the remote delete is attempted, so they are gone even
        // if the delete fails or login() is triggered.
        SnapshotMetadata metadata = snapshotMetadata.remove(snapshotUniqueName);
        openSnapshots.remove(snapshotUniqueName);
        // The metadata passed is what loadSnapshots cached for this name, null if it never listed
        // it.
        Task<String> deleter = GamesSnapshots.deleteSnapshot(client, metadata);
        if (deleter == null) {
            login();
            return;
        }
        deleter.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (debugLogging) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): deleteSnapshot()\n    isSuccessful: "+task.isSuccessful()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
                }
                if (task.isSuccessful()) {
                    CloudStorageManager.fireOnDeleteSnapshotSuccess(backendName, snapshotUniqueName);
                } else {
                    CloudStorageManager.fireOnDeleteSnapshotFailure(backendName, snapshotUniqueName);
                }
            }
        });
    }

    @Deprecated
    @Override
    public void saveSnapshot(final String snapshotUniqueName, String description, long playedTimeSeconds, byte[] data) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): saveSnapshot()\n"
                        +   "    SnapshotIdentifier: "+snapshotUniqueName+"\n"
                        +   "    Description: "+description+"\n"
                        +   "    Duration: "+playedTimeSeconds+"\n"
                        +   "    DataSize: "+(data!=null?data.length:"<null>")+"\n"
                        +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }
        // Not signed in or not opened: the method returns without any save event.
        if (!isCloudStorageAvailable()) {
            return;
        }

        Snapshot snapshot = openSnapshots.get(snapshotUniqueName);
        if (snapshot != null) {
            // Played time is stored in milliseconds, e.g. 90 seconds becomes 90000.
            SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
            builder.setDescription(description);
            builder.setPlayedTimeMillis(playedTimeSeconds * 1000);

            // Update cover image if possible
            try {
                // Looks for a PNG in the app's files directory named after the snapshot; slashes
                // and backslashes become underscores, so "slot/1" maps to "_snapshot_slot_1.png".
                String filename = "_snapshot_"+snapshotUniqueName+".png";
                File privateRoot = FrameworkWrapper.getActivity().getFilesDir();
                if (privateRoot != null) {
                    String path = privateRoot.getAbsolutePath() + "/" + filename.replace("/", "_").replace("\\", "_");
                    Bitmap image = BitmapFactory.decodeFile(path);
                    if (image != null) {
                        builder.setCoverImage(image);
                    }
                }
            } catch (Throwable t) {
                // A missing or unreadable cover never blocks the save: decodeFile yields null for
                // an absent file, and any throw is logged and ignored.
                FrameworkWrapper.logDebug("    Failed to update cover image: "+t.getMessage());
            }

            SnapshotMetadataChange changes = builder.build();
            // Commits this snapshot handle with new metadata and data; a missing task leads to
            // login() and the handle stays in openSnapshots.
            Task<SnapshotMetadata> task = GamesSnapshots.commitSnapshot(client, snapshot, changes, data);
            if (task == null) {
                login();
                return;
            }
            task.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<SnapshotMetadata>() {
                @Override
                public void onComplete(Task<SnapshotMetadata> task) {
                    if (task.isSuccessful()) {
                        SnapshotMetadata metadata = task.getResult();

                        if (debugLogging) {
                            FrameworkWrapper.logDebug(
                                    "    ID: "+metadata.getSnapshotId()+"\n"
                                +   "    Name: "+metadata.getUniqueName()+"\n"
                                +   "    Title: "+metadata.getTitle()+"\n"
                                +   "    Description: "+metadata.getDescription()+"\n"
                                +   "    Playtime: "+metadata.getPlayedTime()+"\n"
                                +   "    Last Modified: "+metadata.getLastModifiedTimestamp()+"\n"
                                +   "    Cover Image URL: "+metadata.getCoverImageUri()+"\n"
                            );
                        }
                        // A committed snapshot is no longer usable for writing, so the entry is
                        // removed; saving again requires another openSnapshot.
                        openSnapshots.remove(snapshotUniqueName);
                        CloudStorageManager.fireOnSaveSnapshotSuccess(backendName, snapshotUniqueName);
                    } else {
                        CloudStorageManager.fireOnSaveSnapshotFailure(backendName, snapshotUniqueName);
                    }
                }
            });
        }
    }

    /**
     * Same flow as the file-based save, but the cover image is decoded from the bytes passed in
     * rather than read from disk.
     */
    public void saveSnapshot(final String snapshotUniqueName, String description, long playedTimeSeconds, byte[] coverImageData, byte[] data) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): saveSnapshot()\n"
                    +   "    SnapshotIdentifier: "+snapshotUniqueName+"\n"
                    +   "    Description: "+description+"\n"
                    +   "    Duration: "+playedTimeSeconds+"\n"
                    +   "    DataSize: "+(data!=null?data.length:"<null>")+"\n"
                    +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }
        if (!isCloudStorageAvailable()) {
            return;
        }

        Snapshot snapshot = openSnapshots.get(snapshotUniqueName);
        if (snapshot != null) {
            SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
            builder.setDescription(description);
            builder.setPlayedTimeMillis(playedTimeSeconds * 1000);

            // Update cover image if possible
            try {
                // A null coverImageData throws here and is only logged, so the save continues
                // without a cover; bytes that don't decode give null and are skipped.
                Bitmap image = BitmapFactory.decodeByteArray(coverImageData, 0, coverImageData.length);
                if (image != null) {
                    builder.setCoverImage(image);
                }
            } catch (Throwable t) {
                FrameworkWrapper.logDebug("    Failed to update cover image: "+t.getMessage());
            }

            SnapshotMetadataChange changes = builder.build();
            Task<SnapshotMetadata> task = GamesSnapshots.commitSnapshot(client, snapshot, changes, data);
            if (task == null) {
                login();
                return;
            }
            task.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<SnapshotMetadata>() {
                @Override
                public void onComplete(Task<SnapshotMetadata> task) {
                    if (task.isSuccessful()) {
                        SnapshotMetadata metadata = task.getResult();

                        if (debugLogging) {
                            FrameworkWrapper.logDebug(
                                    "    ID: "+metadata.getSnapshotId()+"\n"
                                +   "    Name: "+metadata.getUniqueName()+"\n"
                                +   "    Title: "+metadata.getTitle()+"\n"
                                +   "    Description: "+metadata.getDescription()+"\n"
                                +   "    Playtime: "+metadata.getPlayedTime()+"\n"
                                +   "    Last Modified: "+metadata.getLastModifiedTimestamp()+"\n"
                                +   "    Cover Image URL: "+metadata.getCoverImageUri()+"\n"
                            );
                        }
                        openSnapshots.remove(snapshotUniqueName);
                        CloudStorageManager.fireOnSaveSnapshotSuccess(backendName, snapshotUniqueName);
                    } else {
                        CloudStorageManager.fireOnSaveSnapshotFailure(backendName, snapshotUniqueName);
                    }
                }
            });
        }
    }

    @Override
    public void resolveSnapshotConflict(final String snapshotUniqueName, String conflictId, String description, long playedTimeSeconds, byte[] data) {
        if (debugLogging) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+backendName+"): resolveSnapshotConflict()\n"
                        +   "    Snapshot Identifier: "+snapshotUniqueName+"\n"
                        +   "    Conflict Identifier: "+conflictId+"\n"
                        +   "    Description: "+description+"\n"
                        +   "    Duration: "+playedTimeSeconds+"\n"
                        +   "    Data Size: "+(data!=null?data.length:"<null>")+"\n"
                        +   "    Thread: "+FrameworkWrapper.getThreadInfo()
            );
        }
        // Both values come from an earlier openSnapshot that ended in a conflict; without them, or
        // without sign-in, the call returns silently.
        SnapshotContents contents = resolutionContents.get(snapshotUniqueName);
        String conflictUniqueName = conflictIds.get(snapshotUniqueName);
        if (!isCloudStorageAvailable() || contents == null || conflictUniqueName == null) {
            return;
        }

        // The caller's chosen data replaces the resolution contents before the resolve is sent.
        contents.writeBytes(data);
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription(description);
        builder.setPlayedTimeMillis(playedTimeSeconds * 1000);

        // Cover image lookup follows the same file-name rule as the deprecated saveSnapshot, and
        // failures are logged without stopping the resolve.
        try {
            String filename = "_snapshot_"+snapshotUniqueName+".png";
            File privateRoot = FrameworkWrapper.getActivity().getFilesDir();
            if (privateRoot != null) {
                String path = privateRoot.getAbsolutePath() + "/" + filename.replace("/", "_").replace("\\", "_");
                Bitmap image = BitmapFactory.decodeFile(path);
                if (image != null) {
                    builder.setCoverImage(image);
                }
            }
        } catch (Throwable t) {
            FrameworkWrapper.logDebug("    Failed to update cover image: "+t.getMessage());
        }

        SnapshotMetadataChange metadataChange = builder.build();
        // The value read from conflictIds is the snapshot id stored when the snapshot was opened.
        // It is passed along with the caller's conflictId.
        Task<DataOrConflict<Snapshot>> task = GamesSnapshots.resolveConflict2(client, conflictId, conflictUniqueName, metadataChange, contents);
        if (task == null) {
            login();
            return;
        }
        // A failed resolve is reported as a failed open, since the snapshot is still not open.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
            }
        });
        task.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> task) {
                // Failures are already reported by the listener above, so this one returns without
                // a second event.
                if (!task.isSuccessful()) {
                    return;
                }
                DataOrConflict<Snapshot> result = task.getResult();
                // Both conflict maps are cleared on either outcome; a further conflict is reported
                // through handleSnapshotConflict, which stores no new entries in them.
                if (result.isConflict()) {
                    resolutionContents.remove(snapshotUniqueName);
                    conflictIds.remove(snapshotUniqueName);
                    SnapshotConflict snapshotConflict = result.getConflict();
                    handleSnapshotConflict(snapshotConflict, snapshotUniqueName);
                } else {
                    resolutionContents.remove(snapshotUniqueName);
                    conflictIds.remove(snapshotUniqueName);
                    // A successful resolve leaves the snapshot open, so it is stored for a later
                    // save and reported with createNew false.
                    openSnapshots.put(snapshotUniqueName, result.getData());
                    CloudStorageManager.fireOnOpenSnapshotSuccess(backendName, snapshotUniqueName, false);
                }
            }
        });
    }

    @Override
    public void requestCoverImage(final String snapshotUniqueName) {
        // Uses only metadata cached by loadSnapshots; a name never listed, or one with no cover
        // URI, gets an immediate null image event.
        SnapshotMetadata metadata = snapshotMetadata.get(snapshotUniqueName);
        if (metadata == null || metadata.getCoverImageUri() == null) {
            CloudStorageManager.fireCreateNativeCoverImage(backendName, snapshotUniqueName, null);
            return;
        }
        // Loading is asynchronous; the result or a null arrives through CoverImageCallback.
        ImageManager.create(FrameworkWrapper.getActivity()).loadImage(new CoverImageCallback(snapshotUniqueName), metadata.getCoverImageUri());
    }

    /**
     * Carries the snapshot name into the image callback, because the loaded URI alone does not
     * identify which snapshot asked for it.
     */
    private class CoverImageCallback implements ImageManager.OnImageLoadedListener {

        private String uniqueName;

        CoverImageCallback(String uniqueName) {
            this.uniqueName = uniqueName;
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
            try {
                // A null drawable or one that is not a BitmapDrawable throws here and falls into
                // the catch, which sends a null image.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect; the bytes sent are the full
                // PNG encoding.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] data = stream.toByteArray();
                CloudStorageManager.fireCreateNativeCoverImage(backendName, uniqueName, data);
            } catch (Exception ex) {
                FrameworkWrapper.logError("Failed to load snapshot cover image: "+ex.getMessage());
                CloudStorageManager.fireCreateNativeCoverImage(backendName, uniqueName, null);
            }
        }
    }

// -------------------------------------------------------------------------------------------------------
//                Implementation Helper
// -------------------------------------------------------------------------------------------------------

    private void handleSnapshotConflict(SnapshotConflict conflict, final String snapshotUniqueName) {
        // The same conflict id goes into both data events and the final conflict event, so the
        // manager can pair the two versions.
        String conflictId = conflict.getConflictId();
        // catch local version first
        Snapshot snapshot = conflict.getConflictingSnapshot();
        // The conflicting snapshot is reported as the local version, and getSnapshot() further
        // down as the remote one.
        SnapshotMetadata metadata = snapshot.getMetadata();
        String description  = metadata.getDescription();
        // Milliseconds to whole seconds by integer division, e.g. 61500 becomes 61.
        long playedTime     = metadata.getPlayedTime()/1000;
        long lastModified   = metadata.getLastModifiedTimestamp();
        byte[] data         = null;
        try {
            // A failed read leaves data null, and the local event is still fired with null data
            // rather than skipping the version.
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            FrameworkWrapper.logError("    Failed to load local snapshot data");
        } catch (NullPointerException e) {
            FrameworkWrapper.logError("    Failed to load local snapshot data:"+e.getMessage());
        }
        CloudStorageManager.fireCreateNativeConflictDataLocal(backendName, snapshotUniqueName, description, conflictId, lastModified, playedTime, data);

        // remote version ...
        snapshot = conflict.getSnapshot();
        metadata = snapshot.getMetadata();
        description = metadata.getDescription();
        playedTime  = metadata.getPlayedTime()/1000;
        lastModified = metadata.getLastModifiedTimestamp();
        data = null;
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            FrameworkWrapper.logError("    Failed to load local snapshot data");
        } catch (NullPointerException e) {
            FrameworkWrapper.logError("exeption: "+e.getMessage());
        }
        CloudStorageManager.fireCreateNativeConflictDataRemote(backendName, snapshotUniqueName, description, conflictId, lastModified, playedTime, data);
        // Fired last, after both versions are delivered, so handlers of this event can compare
        // local and remote data straight away.
        CloudStorageManager.fireOnOpenSnapshotConflict(backendName, snapshotUniqueName, conflict.getConflictId());
    }

    /**
     * Resolves a conflict met while creating a snapshot by writing empty contents, an empty
     * description and zero played time, then reports the result as a freshly created snapshot.
     */
    private void resolveCreateConflict(final SnapshotConflict conflict) {
        // The snapshot id is used for the resolve call and the unique name in the events fired
        // below.
        final String snapshotUniqueName = conflict.getSnapshot().getMetadata().getUniqueName();
        // The resolve call is given the snapshot id, while the events use the unique name taken
        // from the conflict's own snapshot, not the name the caller passed to openSnapshot.
        final String snapshotId = conflict.getSnapshot().getMetadata().getSnapshotId();
        final String conflictId = conflict.getConflictId();
        SnapshotContents contents = conflict.getResolutionSnapshotContents();
        // Empty contents make the resolved snapshot look new, which matches the createNew true
        // reported on success.
        contents.writeBytes(new byte[0]);

        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription("");
        builder.setPlayedTimeMillis(0);
        SnapshotMetadataChange metadataChange = builder.build();
        Task<DataOrConflict<Snapshot>> task = GamesSnapshots.resolveConflict2(client, conflictId, snapshotId, metadataChange, contents);
        if (task == null) {
            login();
            return;
        }
        // Failures are reported under the unique name taken from the conflict.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
            }
        });

        task.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> task) {
                if (debugLogging) {
                    FrameworkWrapper.logDebug(
                            "CloudStorageBackendGooglePlay("+backendName+"): resolveSnapshotCreateConflict()"
                            +   "\n    Thread: "+FrameworkWrapper.getThreadInfo()
                    );
                }
                // An unsuccessful task fires nothing here; the failure listener above already
                // reported it.
                if (!task.isSuccessful()) {
                    return;
                }
                try {
                    // Fetched before the conflict check; it is only used in the non-conflict
                    // branch.
                    Snapshot snapshot = task.getResult().getData();
                    if (task.getResult().isConflict()) {
                        // A repeated conflict restarts this method with the new conflict,
                        // resolving again until no conflict is returned or a request fails.
                        resolveCreateConflict(task.getResult().getConflict());
                    } else if (task.isSuccessful()) {
                        // The snapshot stored here is the one returned by the resolution.
                        openSnapshots.put(snapshotUniqueName, snapshot);
                        // The resolved snapshot's contents are read and sent with the
                        // native-snapshot event, and an IOException here turns into a failed open.
                        byte[] data = snapshot.getSnapshotContents().readFully();
                        SnapshotMetadata metadata = snapshot.getMetadata();
                        CloudStorageManager.fireCreateNativeSnapshot(backendName, metadata.getUniqueName(), metadata.getDescription(), metadata.getPlayedTime()/1000, metadata.getLastModifiedTimestamp(), data);
                        // Always reported as newly created, since this path only runs for an open
                        // with createIfNotExists.
                        CloudStorageManager.fireOnOpenSnapshotSuccess(backendName, snapshotUniqueName, true);
                    } else {
                        CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
                    }
                } catch (IOException e) {
                    CloudStorageManager.fireOnOpenSnapshotFailure(backendName, snapshotUniqueName);
                }
            }
        });
    }

    @Override
    public void showSnapshots(String title, boolean allowAdd, boolean allowDelete) {
        // Requests the picker intent; the add and delete flags are passed through, and a missing
        // task leads to login().
        Task<Intent> task = GamesSnapshots.selectSnapshotIntent(client, title, allowAdd, allowDelete);
        if (task == null) {
            login();
            return;
        }
        task.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                if (task.isSuccessful()) {
                    // The registration id from init() is passed along with the intent, and the
                    // picker's result comes back through onActivityResult.
                    StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), task.getResult(), activityResultListenerId);
                } else {
                    // If the intent can't be obtained, the UI-closed event still fires, so callers
                    // waiting for the picker are told it will not open.
                    CloudStorageManager.fireOnSnapshotUIClosed(backendName);
                }
            }
        });
    }

}
