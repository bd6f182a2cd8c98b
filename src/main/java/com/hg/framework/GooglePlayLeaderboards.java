package com.hg.framework;

import android.content.Intent;
import android.net.Uri;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Leaderboard Service for the Google Play Services Open Social Gaming Backend.
 *
 */
class GooglePlayLeaderboards {

    private SocialGamingBackendGooglePlay backend;
    private boolean loggingEnabled;

    /*
     * Map for local and Google leaderboard identifiers.
     */

    private HashMap<String, String> idMappings = new HashMap<String, String>();

    /**
     * Constructor.
     *
     * @param backend backend
     * @param config leaderboard config
     * @param loggingEnabled true if logging was enabled in the config
     */

    GooglePlayLeaderboards(SocialGamingBackendGooglePlay backend,
                           HashMap<String, String> config,
                           boolean loggingEnabled) {

        this.backend = backend;
        this.loggingEnabled = loggingEnabled;

        StringBuilder logEntry = null;

        if (this.loggingEnabled)
        {
            logEntry = new StringBuilder();
            logEntry.append("SocialGamingBackendGooglePlay(");
            logEntry.append(backend.getModuleIdentifier());
            logEntry.append("): Leaderboard Mappings:");
        }

        /*
         * Load the leaderboard mappings from the config.
         */

        /* The leaderboard mappings must be defined in individual config
         * blocks. Here all blocks are traversed and the mappings are
         * loaded.
         */

        for (int idx = 0; ; ++idx) {

            String baseKey = "googleplay.leaderboard." + idx + ".";

            String localId = FrameworkWrapper.getStringProperty(
                    baseKey + "gameId", config, null);
            // The loop stops at the first index with no gameId, so later blocks after a gap are
            // never read.
            if (localId == null) {
                break;
            }

            // The store identifier falls back to the local identifier when storeId is missing.
            String remoteId = FrameworkWrapper.getStringProperty
                    (baseKey + "storeId",config,localId);

            this.idMappings.put(localId,remoteId);
            if (this.loggingEnabled && logEntry != null) {
                logEntry.append("\n    ");
                logEntry.append(localId);
                logEntry.append(" -> ");
                logEntry.append(remoteId);
            }
        }

        if (this.loggingEnabled && logEntry != null) {
            FrameworkWrapper.logDebug(logEntry.toString());
        }
    }

    /**
     * Resolves the Google Play Services leaderboard identifier for the
     * provided Open Social Gaming API local identifier.
     *
     * @param localId Open Social Gaming API leaderboard identifier
     *
     * @return returns the Google Play Services leaderboard identifier
     *           or the local identifier if no leaderboard mapping could
     *           be found.
     */

    private String resolveLeaderboardId(String localId) {
        // Unmapped identifiers pass through unchanged, so a local id can be used directly as a
        // Google leaderboard id.
        String remoteId = this.idMappings.get(localId);
        if (remoteId == null) {
            return localId;
        }
        return remoteId;
    }


    /**
     * Initiates loading the scores of the user for the specified leaderboard.
     *
     * @param leaderboardId Open Social Gaming API identifer for a leaderboard.
     * @param context Leaderboard context
     * @param timespan Leaderboard timespan
     * @param includePlayersWithNoScore flag whether to include the own player,
     *        with a score of 0 if the player has no score.
     */

    void loadScores(final String leaderboardId,
                                     SocialGamingScore.Context context,
                                     SocialGamingScore.Timescope timespan,
                                     final boolean includePlayersWithNoScore) {

        final String remoteId = resolveLeaderboardId(leaderboardId);

        // leaderboard collection: 3 = friends, 0 = public
        int collection;
        switch (context) {
            case Friends:
            // UserOnly uses the friends collection, the same as Friends.
            case UserOnly:
                collection = 3;
                break;
            default:
                collection = 0;
                break;
        }

        // time span: 0 = daily, 1 = weekly, 2 = all time
        int span;
        switch (timespan) {
            case Day:
                span = 0;
                break;
            case Week:
                span = 1;
                break;
            default:
                span = 2;
                break;
        }

        GoogleSignInAccount account = backend.getGoogleSignInAccount();
        if (account != null) {
            // This loads up to 25 scores centered on the player. With no account, no callback
            // fires, neither success nor failure.
            Games.getLeaderboardsClient(FrameworkWrapper.getActivity(), account)
                    .loadPlayerCenteredScores(remoteId, span, collection, 25)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                        @Override
                        public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                            if (task.isSuccessful()) {
                                LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                LeaderboardScoreBuffer buffer = scores.getScores();

                                if (loggingEnabled) {
                                    FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(" + ")" + "" +
                                            ": onScoresLoaded()" +
                                            "\n    Thread: " + FrameworkWrapper.getThreadInfo());
                                }

                                Player ownPlayer = backend.getPlayerInformation();

                                int bufferSize = buffer.getCount();
                                ArrayList<SocialGamingScore> receivedScores = new ArrayList<>(bufferSize);
                                boolean ownScoreFound = false;

                                for (int idx = 0; idx < bufferSize; ++idx) {
                                    LeaderboardScore score = buffer.get(idx);

                                    // The own player from getPlayerInformation must be non-null
                                    // here, otherwise this line throws inside the callback.
                                    boolean isOwnPlayer = ownPlayer.getPlayerId().equals
                                            (score.getScoreHolder().getPlayerId());

                                    // The own entry is kept only when includePlayersWithNoScore is
                                    // set; otherwise it is left out of the list.
                                    if (includePlayersWithNoScore || !isOwnPlayer) {
                                        if (isOwnPlayer) {
                                            ownScoreFound = true;
                                        }

                                        Uri iconUri = score.getScoreHolderIconImageUri();
                                        String iconUriString = "";
                                        if (iconUri != null) {
                                            iconUriString = iconUri.toString();
                                        }
                                        SocialGamingManager.fireOnCreatePlayer(backend.getModuleIdentifier(),
                                                score.getScoreHolder().getPlayerId(),
                                                score.getScoreHolder().getDisplayName(),iconUriString);
                                        receivedScores.add(new SocialGamingScore
                                                (score.getScoreHolder().getPlayerId(),
                                                        score.getScoreHolder().getDisplayName(), score.getRawScore()));
                                    }
                                }

                                // The player is added with a score of 0 only when the request
                                // asked for the own player and the server returned no entry for
                                // it.
                                if (!ownScoreFound && includePlayersWithNoScore) {
                                    receivedScores.add(new SocialGamingScore
                                            (ownPlayer.getPlayerId(), ownPlayer.getDisplayName(), 0L));
                                }

                                // The scores are released before the event is fired, after all
                                // values have been copied into new objects.
                                scores.release();

                                SocialGamingManager.fireOnScoresReceived
                                        (backend.getModuleIdentifier(), leaderboardId,receivedScores);
                            }

                            else {
                                SocialGamingManager.fireOnFailedToReceiveScores
                                        (backend.getModuleIdentifier(), leaderboardId);
                            }

                        }
                    });
        }
    }

    /**
     * Submits a score for the specified leaderboard.
     *
     * @param leaderboardId Open Social Gaming API identifer for a leaderboard.
     * @param points numer of points to submit
     */

    void submitScore2(String leaderboardId, long points) {
        final String remoteId = resolveLeaderboardId(leaderboardId);
        try {
            GoogleSignInAccount account = backend.getGoogleSignInAccount();
            if (account != null) {
                Games.getLeaderboardsClient(FrameworkWrapper.getActivity(), account)
                        .submitScore(remoteId,points);
                // The submitted event fires right after the request is queued, not after the
                // server confirms it. With no account, neither event fires.
                SocialGamingManager.fireOnScoreSubmitted
                        (backend.getModuleIdentifier(),leaderboardId,points);
            }
        }
        catch (Exception exc) {
            SocialGamingManager.fireOnFailedToSubmitScore
                    (backend.getModuleIdentifier(),leaderboardId,points);

        }
    }

    /**
     * Shows the leaderboard UI.
     *
     * @param leaderboardId Open Social Gaming API identifer for a Leaderboard, or
     *          NULL if all leaderboards should be shown
     */

    void showLeaderboard(String leaderboardId) {
        GoogleSignInAccount account
                = backend.getGoogleSignInAccount();

        if (account != null) {
            LeaderboardsClient client =
                    Games.getLeaderboardsClient(
                            FrameworkWrapper.getActivity(), account);

            /*
             * Check if a leaderboard has been specified.
             */

            Task<Intent> intent;
            OnSuccessListener<Intent> listener;
            // Both null and an empty identifier open the screen listing all leaderboards.
            if (leaderboardId == null || "".equals(leaderboardId)) {

                /*
                 * No leaderboard has been specified. Show the all leaderboards
                 * screen.
                 */

                intent = client.getAllLeaderboardsIntent();
                listener = new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Both leaderboard screens use the same request code.
                        int reqId
                                = GooglePlaySignInManager.getInstance()
                                .getLeaderboardsRequestCode();
                        StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), intent, reqId);
                    }
                };
            }
            else {
                /*
                 * Show the specified leaderboard
                 */

                intent = client.getLeaderboardIntent(this.resolveLeaderboardId(leaderboardId));
                listener = new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        int reqId = GooglePlaySignInManager.getInstance()
                                .getLeaderboardsRequestCode();
                        StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), intent, reqId);
                    }
                };
            }
            intent.addOnSuccessListener(listener);
        }
    }
}
