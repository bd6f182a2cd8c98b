package app.friends.ui;

import android.app.Activity;
import android.content.Intent;

import app.config.RemoteConfig;
import app.loading.UiSpriteFrames;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.hg.android.cocos2d.CCScene;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.framework.IActivityResultListener;
import com.hg.framework.PluginRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import signin.SignInClient;

/**
 * Coordinates the game services client, the sign-in state, pending score submission, achievements,
 * leaderboards and the side panel overlay.
 */
public class GamesManager implements SignInClient.SignInListener, IActivityResultListener {

  /**
   * The side panel overlay.
   */
  private SidePanelNode overlay;

  /**
   * The identifier of the default leaderboard.
   */
  private final String leaderboardId = "YOUR_LEADERBOARD_ID";

  /**
   * The game services client.
   */
  SignInClient client;

  /**
   * The current sign in state.
   */
  int signInState = 0;

  /**
   * Identifies that a score should be submitted once the player has signed in.
   */
  boolean scorePending = false;

  /**
   * A list of state listeners that are notified about changes concerning the
   * sign in state.
   */
  List<StateListener> listeners;

  /**
   * A list of unlocked achievements. Used to avoid multiple unlocks.
   */
  ArrayList<String> unlockedAchievements;

  /**
   * The request code used for the sign in activity.
   */
  private int signInRequestCode = 0;

  /**
   * The request code used for the resolve activity.
   */
  private int resolveRequestCode = 0;

  /**
   * The request code used for the achievements activity.
   */
  private int achievementsRequestCode = 0;

  /**
   * The request code used for the leaderboards activity.
   */
  private int leaderboardRequestCode = 0;

  /**
   * Whether to recreate the next overlay.
   */
  private boolean recreateOverlay = false;

  /**
   * Global instance of the main activity.
   */
  private MainGroup mainGroup;


  /**
   * Loads the image from the specified avatar node.
   * @param activity The calling activity.
   * @param node The avatar node.
   */
  public static void loadNodeIcon(MainGroup activity, final AvatarSprite node) {
    // Nothing is loaded for nodes without an icon URI, and their anchor point stays unchanged.
    if (node.getIconUri() == null) return;

    //Load the icon from the avatar node.
    final ImageLoadTask loader = new ImageLoadTask();
    loader.attachActivity(activity);
    loader.execute(node);
    node.setAnchorPoint(0.0F,  0.0F);
  }

  /**
   * Registers the specified state listener.
   * @param listener The state listener to add.
   */
  public void addListener(StateListener listener) {
    //Add the listener to the list.
    if (listeners.contains(listener))
      return;
    // Duplicates are rejected above, so each listener is notified once per change.
    listeners.add(listener);
  }

  /**
   * Attaches the client to the specified activity.
   */
  public void attachActivity(Activity activity) {
    // Does nothing before connect has created the client.
    if (client == null)
      return;
    client.onStart(activity);
  }

  /**
   * Creates the initial instance of the game services manager.
   * @param mainGroup The main group we need for the overlay.
   */
  public GamesManager(MainGroup mainGroup) {
    //Save the main group.
    this.mainGroup = mainGroup;

    //Create the std containers.
    listeners = new ArrayList<>();
    unlockedAchievements = new ArrayList<>();
  }

  /**
   * Detaches the client from its activity.
   */
  public void detachActivity() {
    // Does nothing before connect has created the client.
    if (client == null)
      return;
    client.onStop();
  }

  /**
   * Dismisses the open overlay.
   */
  public void dismissOverlay() {
    //Dismiss if currently shown.
    if (overlay == null || overlay.parent() == null)
      return;
    // Only an overlay that is still attached to a parent is slid out.
    overlay.slideOut();
  }

  /**
   * Creates or edits the side-panel overlay.
   * @param scene The scene to show the overlay above.
   */
  public void showOverlay(final CCScene scene, UiSpriteFrames frames, RemoteConfig remoteConfig, float topMargin) {
    //Create or reuse the overlay.
    if (overlay == null || recreateOverlay) {
      //Create a new overlay.
      overlay = new SidePanelNode(scene, frames, remoteConfig, topMargin);
      // A freshly built overlay needs init before bounceIn runs on it.
      overlay.init();
      recreateOverlay = false;
    } else {
      //Reuse the old overlay.
      overlay.setScene(scene);
    }

    //Show the overlay bouncing.
    overlay.bounceIn();

    //Add the node to the scene.
    if (!scene.children().contains(overlay) && overlay.parent() == null) {
      // The parent check prevents adding an overlay still attached to another scene; z-order 100
      // keeps it above the scene content.
      scene.addChild(overlay, 100);
    }
  }

  /**
   * Connects the game services manager.
   */
  public void connect() {
    //Connect the client.
    if (client == null) {
      //Register our activity result request codes.
      signInRequestCode = PluginRegistry.registerActivityResultListener(this);
      // Each registration returns its own request code, so the four activity kinds can be told
      // apart in onActivityResult.
      resolveRequestCode = PluginRegistry.registerActivityResultListener(this);
      achievementsRequestCode = PluginRegistry.registerActivityResultListener(this);
      leaderboardRequestCode = PluginRegistry.registerActivityResultListener(this);

      //Create the client.
      client = new SignInClient(mainGroup, 1, signInRequestCode, resolveRequestCode);
      client.setListener(this);
    }
  }

  /**
   * Asynchronously loads the scores from Google Play services.
   * @param onSuccess The callback that is called upon success.
   */
  public void loadScores(final OnSuccessListener<LeaderboardsClient.LeaderboardScores> onSuccess) {
    // The three fetches below block for up to 5 seconds each, so they run on a background thread;
    // results are delivered on the GL thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        //Load the scores.
        if (client != null && client.isSignedIn()) {
          //Load data.
          final LeaderboardsClient surrogate = Games.getLeaderboardsClient(mainGroup, client.getSignedInAccount());
          // onSuccess can fire up to three times, once for each fetch that returns non-null, in
          // this order.
          LeaderboardsClient.LeaderboardScores scores = fetchNearbyScores(surrogate);
          deliverScores(onSuccess, scores);
          scores = fetchPlayerRankScores(surrogate);
          deliverScores(onSuccess, scores);
          scores = fetchTopScores(surrogate);
          deliverScores(onSuccess, scores);
        }
      }
    }).start();
  }

  /**
   * Passes non-null scores to the callback on the GL thread.
   */
  private void deliverScores(final OnSuccessListener<LeaderboardsClient.LeaderboardScores> onSuccess,
                             final LeaderboardsClient.LeaderboardScores scores) {
    if (scores == null) return;
    mainGroup.runOnGlThread(new Runnable() {
      @Override
      public void run() {
        onSuccess.onSuccess(scores);
      }
    });
  }

  /**
   * Fetches the player-centered scores of collection 3.
   * @param leaderboard The leaderboard to use for fetching.
   * @return The remote result struct, or null if fewer than 3 scores were found.
   */
  private LeaderboardsClient.LeaderboardScores fetchNearbyScores(LeaderboardsClient leaderboard) {
    //Fetch the data.
    LeaderboardsClient.LeaderboardScores scores;
    // Requests 25 entries around the player; arguments 2 and 3 are passed on as given.
    Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task = leaderboard.loadPlayerCenteredScores(leaderboardId,
      2,
      3, 25);
    try {
      // Timeouts, failures and interrupts all come back as null.
      scores = Tasks.await(task, 5L, TimeUnit.SECONDS).get();
    } catch (Exception ex) {
      return null;
    }

    //Parse and return the scores.
    if (scores.getScores().getCount() < 3) return null;
    return scores;
  }

  /**
   * Fetches the player-centered scores of collection 0.
   * @param leaderboard The leaderboard to use for fetching.
   * @return The remote result struct, or null if the player has no rank.
   */
  private LeaderboardsClient.LeaderboardScores fetchPlayerRankScores(LeaderboardsClient leaderboard) {
    //Load data.
    LeaderboardsClient.LeaderboardScores scores;
    Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task = leaderboard.loadPlayerCenteredScores(leaderboardId,
      2,
      0, 25);
    try {
      scores = Tasks.await(task, 5L, TimeUnit.SECONDS).get();
    } catch (Exception ex) {
      return null;
    }

    //Parse and return the scores.
    if (scores.getLeaderboard().getVariants().get(0).getPlayerRank() == -1L) return null;
    return scores;
  }

  /**
   * Fetches the top scores.
   * @param leaderboard The leaderboard to use for fetching.
   * @return The remote result struct.
   */
  private LeaderboardsClient.LeaderboardScores fetchTopScores(LeaderboardsClient leaderboard) {
    //Fetch data.
    LeaderboardsClient.LeaderboardScores scores;
    // Top 25 scores; unlike the other fetches, no count or rank filter is applied.
    Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task = leaderboard.loadTopScores(leaderboardId,
      2,
      0, 25);
    try {
      scores = Tasks.await(task, 5L, TimeUnit.SECONDS).get();
    } catch (Exception ex) {
      return null;
    }

    //Return the scores.
    return scores;
  }

  /**
   * Retrieves the current sign in state.
   * @return The sign in state.
   */
  public int getSignInState() {
    // 0 means signed out, 1 signed in, and 2 a sign-in in progress.
    return signInState;
  }

  /**
   * Opens the achievements screen; does nothing unless signed in.
   */
  public void showAchievements() {
    //Check if we can display the achievements.
    if (client == null || !client.isSignedIn()) return;

    //Show the achievements.
    mainGroup.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AchievementsClient surrogate = Games.getAchievementsClient(mainGroup, client.getSignedInAccount());
        Task<Intent> intentRequest = surrogate.getAchievementsIntent();
        intentRequest.addOnSuccessListener(new OnSuccessListener<Intent>() {
          @Override
          public void onSuccess(Intent intent) {
            // The intent is only available asynchronously; its result is routed back under
            // achievementsRequestCode.
            mainGroup.startActivityForResult(intent, achievementsRequestCode);
          }
        });
      }
    });
  }

  /**
   * Unlocks each achievement at most once per session; the cache is cleared when the state drops
   * to 0.
   */
  public void unlockAchievement(String achievement) {
    //Unlock the achievement.
    if (client == null || !client.isSignedIn() || unlockedAchievements.contains(achievement)) return;
    AchievementsClient surrogate = Games.getAchievementsClient(mainGroup, client.getSignedInAccount());
    surrogate.unlock(achievement);
    unlockedAchievements.add(achievement);
  }

  /**
   * Increments are never cached, so repeated calls all go through.
   */
  public void incrementAchievement(String achievement, int increment) {
    //Increment the achievement.
    if (client == null || !client.isSignedIn()) return;
    Games.getAchievementsClient(mainGroup, client.getSignedInAccount()).increment(achievement, increment);
  }

  /**
   * Opens the default leaderboard screen; does nothing unless signed in.
   */
  public void showLeaderboard() {
    //Check if we can display the leader board.
    if (client == null || !client.isSignedIn()) return;

    //Show the leader board.
    mainGroup.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LeaderboardsClient surrogate = Games.getLeaderboardsClient(mainGroup, client.getSignedInAccount());
        Task<Intent> intentRequest = surrogate.getLeaderboardIntent(leaderboardId);
        intentRequest.addOnSuccessListener(new OnSuccessListener<Intent>() {
          @Override
          public void onSuccess(Intent intent) {
            mainGroup.startActivityForResult(intent, leaderboardRequestCode);
          }
        });
      }
    });
  }
  /**
   * Marks the current overlay as stale. The next time {@link #showOverlay(CCScene, UiSpriteFrames, RemoteConfig, float)}
   * gets called, a new overlay will be created.
   */
  public void markOverlayStale() {
    // Takes effect only on the next showOverlay call.
    this.recreateOverlay = true;
  }
  /**
   * Retrieves the stored overlay instance.
   * @return The overlay node.
   */
  public SidePanelNode getOverlay() {
    return this.overlay;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    //Delegate.
    if (client != null)
      client.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPlayServicesWillStop() {
  }

  @Override
  public void onSignInFailed() {
    //Save the state.
    signInState = 0;

    //Notify all of our listeners.
    notifyListeners();
  }

  @Override
  public void onSignInSuccessful(GoogleSignInAccount googleSignInAccount) {
    //Save the state.
    signInState = 1;

    //Notify all of our listeners.
    notifyListeners();

    //Submit a pending score.
    if (scorePending) {
      // Cleared before submitting so the pending flag is consumed only once.
      scorePending = false;
      // Submits a score of 0 after a sign-in started by startSignIn.
      submitScore3(0);
    }
  }

  @Override
  public void onSignOutSuccessful() {
    //Save the state.
    signInState = 0;

    //Notify all of our listeners.
    notifyListeners();
  }

  /**
   * Notifies all registered state listeners of the new state.
   */
  void notifyListeners() {
    //Clear all unlocked achievements on sign out.
    if (signInState == 0) {
      // Makes later unlocks go through again once signed out.
      unlockedAchievements.clear();
    }

    //Check if we have any listeners.
    if (listeners.size() <= 0) return;

    //Notify from the gl thread.
    mainGroup.runOnGlThread(new Runnable() {
      @Override
      public void run() {
        // Iterates from the end, so a listener can remove itself during the loop.
        for (int i = listeners.size() - 1; i >= 0; i--) {
          listeners.get(i).onStateChanged(signInState);
        }
      }
    });
  }

  /**
   * Removes the specified state listener.
   * @param listener The state listener to remove.
   */
  public void removeListener(StateListener listener) {
    //Remove the listener from the list.
    listeners.remove(listener);

    //Remove the overlay from its parent.
    if (overlay != null) {
      // Detaches the overlay on every call, whether or not the listener was registered.
      overlay.setParent(null);
    }
  }

  /**
   * Attempts to submit a score to the client's leaderboard.
   * @param score The score to submit.
   */
  public void submitScore3(long score) {
    // Scores submitted while signed out are dropped rather than queued.
    if (client == null || !client.isSignedIn()) return;
    Games.getLeaderboardsClient(mainGroup, client.getSignedInAccount()).submitScore(leaderboardId, score);
  }

  /**
   * Starts the sign in procedure.
   */
  public void startSignIn() {
    //Start sign in.
    signInState = 2;
    // Makes a successful sign-in submit a pending score.
    scorePending = true;

    //Start at ui thread.
    mainGroup.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Does nothing if connect has not created the client yet.
        if (client == null) return;
        client.beginSignIn();
      }
    });
  }

  /**
   * Signs out from the client.
   */
  public void signOut() {
    //Sign out on the UI thread.
    mainGroup.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        //Sign out.
        signInState = 0;
        if (client != null) {
          client.signOut();
        }

        //Notify our listeners.
        notifyListeners();
      }
    });
  }

  /**
   * Loads the icons from the specified sprites and delegates them to the image loader, which then asynchronously
   * sets the downloaded icons to the sprites
   * @param sprites The sprites to load.
   */
  public void loadIcons(List<AvatarSprite> sprites) {
    // Copies into an array so the varargs image task gets every sprite in list order.
    AvatarSprite[] spriteArray = new AvatarSprite[sprites.size()];
    for (int i = 0, s = sprites.size(); i < s; ++i) {
      spriteArray[i] = sprites.get(i);
    }

    //Load the images.
    final ImageLoadTask loader = new ImageLoadTask();
    loader.attachActivity(this.mainGroup);
    loader.execute(spriteArray);
  }

  /**
   * A simple interface for listeners that get notified whenever
   * the connection state changes.
   */
  public interface StateListener {
    /**
     * Receives 0, 1 or 2, as stored in signInState.
     */
    void onStateChanged(int state);
  }

  /**
   * Returns the Google Play Services signin client.
   * @return SignInClient instance.
   */
  public SignInClient getClient() {
    // Null until connect has been called.
    return this.client;
  }
}
