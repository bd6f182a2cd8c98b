/*
 * Keeps a local list of configured achievements, copies their remote state from Google Play Games
 * into it, and forwards step submissions to the service. The constructor reads numbered config
 * blocks into a list and an id map. notifyAchievementsReceived and submitSteps both need loaded
 * data. Until the single asynchronous load completes, they set a flag or queue PendingSubmission
 * objects, and they start loadAchievements unless a load was already requested. The load callback
 * copies remote state into each matched achievement, replays the queue through submitSteps and
 * fires any deferred received event. reset clears the flags and the queue so that the next call
 * loads again.
 */
package com.hg.framework;

import android.content.Intent;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingAchievement;
import com.hg.framework.manager.SocialGamingManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Achievement Service for the Google Play Services Open Social Gaming Backend.
 *
 */
class GooglePlayAchievements {

    /**
     * Supplies the module identifier for events and logs, the signed-in account for each Games
     * client call, and the main-thread check used in reset.
     */
    private SocialGamingBackendGooglePlay backend;

    /**
     * Fixed at construction; when false, no debug log entries are built anywhere in this class.
     */
    private boolean loggingEnabled = false;

    /**
     * Set only by a successful load callback and cleared by reset; submitSteps and
     * notifyAchievementsReceived defer their work while it is false.
     */
    private boolean achievementsLoaded = false;

    /**
     * Set as soon as a load is started and cleared on a failed load or on reset, so callers
     * arriving meanwhile queue behind one request instead of each starting another.
     */
    private boolean loadRequested = false;

    /**
     * Filled once by the constructor in config order; the load callback treats a null value here
     * as disposal and drops the loaded result.
     */
    private ArrayList<SocialGamingAchievement> achievements = null;

    /*
     * Stores achievements submitted while the achievement data has not
     * been loaded yet.
     */

    private ArrayList<PendingSubmission> pendingSubmissions = new ArrayList<PendingSubmission>();

    /**
     * Records that notifyAchievementsReceived was called before data was loaded, so the load
     * callback fires the received event once the data arrives.
     */
    private boolean refreshPending = false;

    /*
     * Maps the local achievement identifiers to the achievement objects.
     */

    private HashMap<String, SocialGamingAchievement> achievementsById = new HashMap<String, SocialGamingAchievement>();

    /**
     * Constructor.
     *
     * @param backend backend
     * @param config achievement config
     * @param loggingEnabled true if logging was enabled in the config
     */

    GooglePlayAchievements(SocialGamingBackendGooglePlay backend,
                           HashMap<String, String> config,
                           boolean loggingEnabled) {

        this.backend = backend;
        this.loggingEnabled = loggingEnabled;

        // Stays null when logging is off, which is why every later append is guarded by a null
        // check.
        StringBuilder logEntry = null;

        if (this.loggingEnabled)
        {
            logEntry = new StringBuilder();
            logEntry.append("SocialGamingBackendGooglePlay(");
            logEntry.append(backend.getModuleIdentifier());
            logEntry.append("): Achievement Data:");
        }

        /*
         * Load the achievement mappings from the config.
         */

        /* The achievement mappings must be defined in individual config
         * blocks. Here all blocks are traversed and the achievement
         * descriptions are loaded.
         */

        this.achievements = new ArrayList<SocialGamingAchievement>();

        // Walks googleplay.achievement.0., .1. and so on with no upper bound; the loop ends at the
        // first index without a gameId, so any block after a gap in the numbering is never read.
        for (int idx = 0; ; ++idx) {

            String baseKey = "googleplay.achievement." + idx + ".";

            String localId = FrameworkWrapper.getStringProperty
                    (baseKey + "gameId",config,null);
            if (localId == null) {
                break;
            }

            // Without a storeId the local id doubles as the remote id, so it must then equal the
            // id Google Play reports for the load to match it.
            String remoteId = FrameworkWrapper.getStringProperty
                    (baseKey + "storeId",config,localId);

            String typeStr = FrameworkWrapper.getStringProperty
                    (baseKey + "type",config,null);

            // A type string other than "default" or "incremental", or a missing one, leaves the
            // type null.
            SocialGamingAchievement.AchievementType type = null;
            if ("default".equals(typeStr)) {
                type = SocialGamingAchievement.AchievementType.DEFAULT;
            }
            else if ("incremental".equals(typeStr)) {
                type = SocialGamingAchievement.AchievementType.INCREMENTAL;
            }

            // Defaults to 1 when the config block has no steps entry.
            int steps = FrameworkWrapper.getIntegerProperty
                    (baseKey + "steps",config,1);

            SocialGamingAchievement achievement
                    = new SocialGamingAchievement(localId,remoteId,
                    type,steps);
            // The list and the map hold the same object, so state written through either lookup is
            // visible in the other; a repeated gameId keeps both entries in the list while the map
            // keeps only the later one.
            this.achievements.add(achievement);

            this.achievementsById.put(localId,achievement);

            if (this.loggingEnabled && logEntry != null) {
                logEntry.append("\n    Local Identifier:");
                logEntry.append(localId);
                logEntry.append("\n    Remote Identifier:");
                logEntry.append(remoteId);
                logEntry.append("\n    Type:");
                logEntry.append(type);
                logEntry.append("\n    Steps:");
                logEntry.append(steps);
            }
        }

        if (this.loggingEnabled && logEntry != null) {
            FrameworkWrapper.logDebug(logEntry.toString());
        }
    }

    /**
     * Finds the achievement with the specified identifier.
     *
     * @param achievementId Open Social Gaming API identifier of an achievement.
     * @return returns the achievement with the specified identifier or null if no such achievement could be found
     */

    private SocialGamingAchievement findAchievementById
            (String achievementId) {

        // Constant-time map lookup that returns null for any id absent from the config.
        return this.achievementsById.get(achievementId);
    }

    /**
     * Finds the achievement with the specified remote identifier.
     *
     * @param remoteId Achievement identifier assigned by the Google Play
     *           Services backend.
     *
     * @return returns the achievement with the specified backend identifier
     *         or null if no such achievement could be found
     */

    private SocialGamingAchievement findAchievementByRemoteId
            (String remoteId) {
        final ArrayList<SocialGamingAchievement> achievements
                = this.achievements;

        // Linear scan of the configured list comparing field b; the first match wins, so a later
        // entry with the same b is never updated from remote data.
        int achievementsCount = achievements.size();
        for (int idx = 0; idx < achievementsCount; ++idx) {
            SocialGamingAchievement achievement = achievements.get(idx);

            if (achievement.b.equals(remoteId)) {
                return achievement;
            }
        }

        return null;
    }

    /**
     * Loads the achievement data from Google Play Services.
     */

    private void loadAchievements() {

        // Set before the account check, so with no signed-in account no request is sent, yet the
        // flag stays true and later callers keep queuing until reset clears it.
        this.loadRequested = true;

        GoogleSignInAccount account
                = backend.getGoogleSignInAccount();
        if (account != null) {
            // load(true) asks the Games client to fetch fresh data rather than cached data; the
            // listener runs when the task completes, whether it succeeded or failed.
            Games.getAchievementsClient(FrameworkWrapper.getActivity(), account).load(true)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onComplete
                            (Task<AnnotatedData<AchievementBuffer>> task) {

                        if (task.isSuccessful()) {
                            StringBuilder logEntry = null;

                            if (loggingEnabled) {
                                logEntry = new StringBuilder();
                                logEntry.append("SocialGamingBackendGooglePlay(");
                                logEntry.append(backend.getModuleIdentifier());
                                logEntry.append("): onAchievementsLoaded()\n");
                                logEntry.append("    Thread: ");
                                logEntry.append(FrameworkWrapper.getThreadInfo());
                            }

                            // The buffer has to be released on each path that leaves this block,
                            // which is why release appears both before the early return and at the
                            // end.
                            AchievementBuffer buffer = task.getResult().get();

                            if (achievements == null) {
                                /*
                                 * This service was diposed while the achievement data was being loaded. Return immediately.
                                 */
                                FrameworkWrapper.logInfo("Disposed");
                                buffer.release();
                                return;
                            }

                            int buffferSize = buffer.getCount();
                            if (loggingEnabled && logEntry != null) {
                                logEntry.append("\n    AchievementCount: ");
                                logEntry.append(buffferSize);
                            }
                            // Remote achievements without a configured match are logged and
                            // skipped; configured achievements absent from the remote buffer keep
                            // whatever values they held before.
                            for (int idx = 0; idx < buffferSize; ++idx) {
                                Achievement gmsAchievement = buffer.get(idx);
                                SocialGamingAchievement achievement
                                        = findAchievementByRemoteId
                                        (gmsAchievement.getAchievementId());

                                if (achievement == null) {
                                    FrameworkWrapper.logWarning
                                            ("No achievement matches the remote id: "
                                                    + gmsAchievement.getAchievementId());
                                }
                                else {
                                    // The Games API defines Achievement.STATE_UNLOCKED as 0, so i
                                    // becomes true only for achievements already unlocked on the
                                    // server.
                                    achievement.i
                                            = gmsAchievement.getState() == 0;

                                    // The remote type always overwrites d, even when it disagrees
                                    // with c; the mismatch is only logged further down.
                                    if (gmsAchievement.getType()
                                            == Achievement.TYPE_INCREMENTAL) {

                                        achievement.d
                                                = SocialGamingAchievement.AchievementType.INCREMENTAL;
                                        // When the remote total differs from e, f is rescaled onto
                                        // e with integer division: e=10, total 100 and current 45
                                        // give f=450/100=4, while g=100 and h=45 keep the raw
                                        // remote values.
                                        if (gmsAchievement.getTotalSteps()
                                                != achievement.e) {

                                            /*
                                             * The configured and actual stepcount does not match. Interpolate the
                                             * progress.
                                             */

                                            achievement.g
                                                    = gmsAchievement.getTotalSteps();
                                            achievement.h
                                                    = gmsAchievement
                                                    .getCurrentSteps();
                                            achievement.f
                                                    = (gmsAchievement
                                                    .getCurrentSteps()*achievement.e)
                                                    /gmsAchievement
                                                    .getTotalSteps();
                                        }
                                        else {

                                            /*
                                             * The configured stepcount matches the actual.
                                             */

                                            achievement.g = achievement.e;
                                            // Equal totals need no scaling: e=10, total 10 and
                                            // current 7 give g=10 and h=f=7.
                                            achievement.h
                                                    = gmsAchievement.getCurrentSteps();
                                            achievement.f
                                                    = gmsAchievement
                                                    .getCurrentSteps();
                                        }

                                        // A mismatch between c and the remote incremental type
                                        // only produces a warning; the achievement is still
                                        // handled as incremental from here on.
                                        if (achievement.c !=
                                                SocialGamingAchievement.AchievementType.INCREMENTAL) {

                                            FrameworkWrapper.logWarning(("Achievement " +
                                                    achievement.a
                                                    + " has wrong type: " + achievement.c +
                                                    " Expected: " + SocialGamingAchievement.AchievementType.INCREMENTAL));
                                        }

                                        if (loggingEnabled && logEntry != null) {
                                            logEntry.append("\n    Incremental Achievement: ");
                                            logEntry.append(gmsAchievement.getName());
                                            logEntry.append("\n      Achievement Identifier: ");
                                            logEntry.append(gmsAchievement.getAchievementId());
                                            logEntry.append("\n      Progress: ");
                                            logEntry.append(gmsAchievement.getCurrentSteps());
                                            logEntry.append("/");
                                            logEntry.append(gmsAchievement.getTotalSteps());
                                        }
                                    }
                                    else {

                                        /*
                                         * Standard achievement: the progress is either 0 or 1.
                                         */

                                        achievement.d = SocialGamingAchievement.AchievementType.DEFAULT;
                                        if (achievement.c != SocialGamingAchievement.AchievementType.DEFAULT) {
                                            FrameworkWrapper.logWarning(("Achievement " +
                                                    achievement.a
                                                    + " has wrong type: " + achievement.c +
                                                    " Expected: " + SocialGamingAchievement.AchievementType.DEFAULT));
                                        }
                                        // Standard achievements use a 0/1 scale: unlocked gives
                                        // h=f=1, locked gives 0, and g is fixed at 1.
                                        achievement.h = achievement.f = achievement.i?1:0;
                                        achievement.g = 1;

                                        if (loggingEnabled && logEntry != null) {
                                            logEntry.append("\n    Standard Achievement: ");
                                            logEntry.append(gmsAchievement.getName());
                                            logEntry.append("\n      Achievement Identifier: ");
                                            logEntry.append(gmsAchievement.getAchievementId());
                                        }
                                    }

                                    if (loggingEnabled && logEntry != null) {
                                        logEntry.append("\n      Status: ");
                                        logEntry.append(gmsAchievement.getState());
                                    }
                                }
                            } // for idx

                            // Set before replaying the queue so that each submitSteps call made by
                            // flush takes the loaded path instead of adding itself back to the
                            // list being iterated.
                            achievementsLoaded = true;

                            /*
                             * Process achievement submits waiting for the achevement data to be received.
                             */

                            for (int idx = 0; idx < pendingSubmissions.size(); ++idx) {
                                pendingSubmissions.get(idx).flush();
                            }

                            // Cleared only after every queued entry has been replayed, so none is
                            // lost if the list grows during the loop.
                            pendingSubmissions.clear();

                            // notifyAchievementsReceived now sees loaded data and fires the event
                            // directly instead of starting another load.
                            if (refreshPending) {
                                notifyAchievementsReceived();
                            }

                            refreshPending = false;

                            if (loggingEnabled && logEntry != null) {
                                FrameworkWrapper.logDebug(logEntry.toString());
                            }

                            buffer.release();
                        } // if task succeeded
                        else {
                            // Clearing the flag lets the next submitSteps or
                            // notifyAchievementsReceived call start a new load; queued submissions
                            // and refreshPending are kept until then.
                            loadRequested = false;
                        }
                    }
                });
        }
    }

    /**
     * Resets the achievement data.
     */

    void reset() {
        // Must be called on the main thread; the check runs before any state is touched.
        this.backend.assertMainThread();

        this.achievementsLoaded = false;
        // With both flags false, the next submit or refresh call starts a fresh load.
        this.loadRequested = false;

        /*
         * Clear the achievement data.
         */

        final ArrayList<SocialGamingAchievement> achievements = this.achievements;

        // Keeps the same objects in the list and the map and calls clear on each; the list and the
        // map themselves are not rebuilt from config.
        for (int idx = 0, count = achievements.size(); idx < count; ++idx) {
            SocialGamingAchievement achievement = achievements.get(idx);
            achievement.clear();
        }
        this.refreshPending = false;
        // Queued submissions are discarded rather than replayed, so steps submitted before the
        // reset while data was unloaded are not sent.
        this.pendingSubmissions.clear();
    }

    /**
     * Notifies the framework that the achievements have been loaded.
     * Fires the achievements received event with the local achievement
     * list, loading the achievement data first if necessary.
     */

    void notifyAchievementsReceived() {
        // Before loading, the request is remembered in refreshPending and a load is started only
        // if none has been requested; the event then fires from the load callback.
        if (!this.achievementsLoaded) {

            /*
             * The Google achievement data has not been loaded yet. Invoke the
             * loadAchievements method.
             */

            this.refreshPending = true;

             if (!this.loadRequested)  {
                this.loadAchievements();
             }
            return;
        }

        // Passes the live list, so listeners receive the same objects that later loads and
        // submissions update.
        SocialGamingManager.fireOnAchievementsReceived
                (this.backend.getModuleIdentifier(),this.achievements);
    }

    /**
     * Submits progress in a local achievement.
     *
     * @param achievementId Open Social Gaming API identifier of the
     *       achievement.
     * @param steps number of steps in the achievement
     */

    void submitSteps(String achievementId, int steps) {
        // While data is unloaded every call is queued, including repeats for the same id, and the
        // calls are replayed in submission order after the load.
        if (!this.achievementsLoaded) {

            /*
             * The achievement data has not been loaded yet. Store the
             * submited achievement and perform the actual submission
             * once the data has been loaded.
             */

            this.pendingSubmissions.add(new PendingSubmission
                    (achievementId,steps));

             if (!this.loadRequested) {
                 /*
                  * The Google achievement data has not been requested yet. Invoke the loadAchievements method.
                  */

                 this.loadAchievements();
             }
            return;
        }

        // An id missing from the config yields null; the field access below then throws, and the
        // catch fires the failed-to-submit event.
        SocialGamingAchievement achievement = this.findAchievementById
                (achievementId);

        try {
            // An achievement already marked through i only reports the submission and makes no
            // further Games client call.
            if (achievement.i) {
                SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(),achievementId);
                return;
            }

            switch (achievement.d) {
                case DEFAULT:
                    SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(),
                            achievementId);

                    // Standard achievements unlock once steps reach e; lower values fire only the
                    // submitted event. With no signed-in account the unlock call is skipped, but i
                    // is still set and the unlocked event still fires.
                    if (steps >= achievement.e) {
                        if (this.loggingEnabled) {
                            FrameworkWrapper.logDebug
                                    ("SocialGamingBackendGooglePlay(" + this.backend.getModuleIdentifier()
                                            + ")" + "" +
                                            ": Games.Achievements.unlock()" + "\n    " +
                                            "AchievementID: " + achievementId + "" +
                                            "\n    Google AchievementID: " + achievement.b + "" +
                                            "\n    Thread: " + FrameworkWrapper.getThreadInfo());
                        }

                        achievement.i = true;
                        GoogleSignInAccount account
                                = backend.getGoogleSignInAccount();
                        if (account != null) {
                            Games.getAchievementsClient(FrameworkWrapper.getActivity(), account).unlock(achievement.b);
                        }

                        SocialGamingManager.fireOnAchievementUnlocked
                                (this.backend.getModuleIdentifier(),achievementId);
                    }
                    break;
                case INCREMENTAL:
                    /*
                     * Interpolate the achievement steps if necessary.
                     */

                    int achievementSteps;
                    // Rescales steps from e onto g in floating point and truncates: steps 4, e=10
                    // and g=100 give (4/10)*100=40.
                    if (achievement.g
                            != achievement.e) {

                        achievementSteps
                                = (int)((((float)steps)/((float)achievement.e))*
                                achievement.g);
                    }
                    else {
                        achievementSteps = steps;
                    }

                    SocialGamingManager.fireOnAchievementSubmitted(this.backend.getModuleIdentifier(),
                            achievementId);

                    /*
                     * With some achievements the information about the
                     * progress is smaller than the step count of the
                     * achievement. Here the progress is cached and if
                     * the progress has not changed, some Google Play
                     * Services method invocations are avoided.
                     */
                    FrameworkWrapper.logDebug(achievementSteps+"");
                    // Only progress above h is sent, so repeated or lower submissions cost no
                    // service request; in the examples above, 40 is not above h=45 and nothing is
                    // sent.
                    if (achievementSteps > achievement.h) {
                        if (this.loggingEnabled) {
                            FrameworkWrapper.logDebug
                                    ("SocialGamingBackendGooglePlay(" + this.backend.getModuleIdentifier() + ")" + "" +
                                            ": Games.Achievements.increment()" + "\n    " +
                                            "AchievementID: " + achievementId + "" +
                                            "\n    Google AchievementID: " + achievement.b + "" +
                                            "\n    NumSteps: " + steps + "" +
                                            "\n    NumInterpolatedSteps: " + achievementSteps + "" +
                                            "\n    Thread: " + FrameworkWrapper.getThreadInfo());
                        }

                        GoogleSignInAccount account = backend.getGoogleSignInAccount();
                        if (account != null) {
                            // setSteps is given the absolute interpolated count, not a difference
                            // from h.
                            Games.getAchievementsClient(FrameworkWrapper.getActivity(), account)
                                .setSteps(achievement.b,achievementSteps);
                        }

                        // f keeps the caller's step count and h the interpolated one, so the next
                        // comparison against h is made on g's scale.
                        achievement.f = steps;
                        achievement.h = achievementSteps;

                        /*
                         * Check if the submitted steps reach the configured
                         * step count required to unlock the achievement.
                         */

                        if (steps >= achievement.e) {
                            /*
                             * The configured step count has been reached. Unlock
                             * the achievement.
                             */

                            achievement.i = true;

                            SocialGamingManager.fireOnAchievementUnlocked
                                    (this.backend.getModuleIdentifier(),achievementId);
                        }
                    }

                    break;
            }
        }
        catch (Exception exc) {
            // Any exception in the block, including one from a null achievement or from the client
            // call, is turned into a failed-submission event instead of propagating.
            SocialGamingManager.fireOnFailedToSubmitAchievement
                    (this.backend.getModuleIdentifier(),achievementId);
        }
    }

    /**
     * Shows the achievement UI.
     */

    void showAchievements() {
        // Without a signed-in account nothing is shown and no event fires.
        GoogleSignInAccount account
                = backend.getGoogleSignInAccount();
        if (account != null) {
            Games.getAchievementsClient(FrameworkWrapper.getActivity(), account)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // This request code is one that GooglePlaySignInManager registered for
                        // itself with PluginRegistry, so the activity result is passed to that
                        // manager's onActivityResult.
                        int reqId = GooglePlaySignInManager.getInstance()
                            .getAchievementsRequestCode();
                        StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), intent, reqId);
                    }
                });
        }
    }

    /**
     * Unlocks the achievement with the specified identifier.
     *
     * @param achievementId Open Social Gaming API achievement identifier.
     */

    void unlockAchievement(String achievementId) {
        SocialGamingAchievement achievement = this.findAchievementById
                (achievementId);

        // An unknown id fails here at once, before the load check in submitSteps, so it is never
        // queued.
        if (achievement == null) {
            SocialGamingManager.fireOnFailedToSubmitAchievement
                    (this.backend.getModuleIdentifier(),achievementId);
            return;
        }

        // Steps are counted on the configured scale e; submitSteps converts them to the remote one.
        this.submitSteps(achievementId, achievement.e);
    }

    /**
     * Holds one deferred submitSteps call; as an inner class it calls back into the owning
     * instance when flushed.
     */
    private class PendingSubmission {

        private final String achievementId;

        private final int steps;

        PendingSubmission(String achievementId, int steps) {
            this.achievementId = achievementId;
            this.steps = steps;
        }

        public void flush() {
            // Runs only after achievementsLoaded has been set, so this call takes the loaded path
            // and cannot requeue itself.
            submitSteps(achievementId,steps);
        }
    }
}
