package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import signin.SignInClient;

/**
 * Manager for the Google Play Sign-In Client. The signin.SignInClient is a necessity for all manager classes,
 * such as achievements and leaderboards.
 */
class GooglePlaySignInManager implements SignInClient.SignInListener, IActivityLifecycleListener, IActivityResultListener {
    // default config
    public static boolean showAuthDialog;
    public static boolean requestSilent;

    // instance object
    private static GooglePlaySignInManager instance;

    private final boolean enabled = false;

    // Sign-In Client
    private SignInClient signInClient = null;

    // List of listeners
    private List<SignInClient.SignInListener> listeners = new ArrayList<>();

    // request codes
    private int signInRequestCode = 0;
    private int signInResolutionRequestCode = 0;
    private int achievementsRequestCode = 0;
    private int leaderboardsRequestCode = 0;

    /**
     * Constructor.
     */

    private GooglePlaySignInManager() {}

    /**
     *  Disconnects the connection.
     */
    private void disconnect() {
        // The client is stopped before it is destroyed, and the field is cleared so lifecycle
        // callbacks that arrive later do nothing.
        if (signInClient != null) {
            signInClient.onStop();
            signInClient.onDestroy();
            signInClient = null;
        }

        PluginRegistry.unregisterActivityLifecycleListener(this);

        PluginRegistry.unregisterActivityResultListener(signInRequestCode);
        PluginRegistry.unregisterActivityResultListener(signInResolutionRequestCode);
        PluginRegistry.unregisterActivityResultListener(achievementsRequestCode);
        PluginRegistry.unregisterActivityResultListener(leaderboardsRequestCode);

        // Clearing the singleton makes the next getInstance() build and register a new manager
        // with new request codes.
        instance = null;
    }

    /**
     * Returns the singleton instance. Creates one if none is respectively stored
     * @return the singleton instance
     */

    public static GooglePlaySignInManager getInstance() {
        if (instance == null) {
            instance = new GooglePlaySignInManager();
            // initialize() runs only when a new instance is made, so its registrations happen once
            // per instance.
            instance.initialize();
        }
        return instance;
    }

    /**
     * Initializes the sign-in client and registers the listeners. This method is invoked once by getInstance().
     */
    private void initialize() {

        Activity activity = FrameworkWrapper.getActivity();

        signInRequestCode = PluginRegistry.registerActivityResultListener(this);

        // Each registration yields its own request code.
        signInResolutionRequestCode = PluginRegistry.registerActivityResultListener(this);
        achievementsRequestCode = PluginRegistry.registerActivityResultListener(this);
        leaderboardsRequestCode = PluginRegistry.registerActivityResultListener(this);

        PluginRegistry.registerActivityLifecycleListener(this);

        // set flags based on config
        int flags = requestSilent ? 1 : 0;
        // Flag values 1, 4 and 8 are passed straight to SignInClient, and their meaning is defined
        // there.
        if (showAuthDialog) flags |= 4 | 8;

        // The request codes must be registered before this line, because the client is built with
        // them.
        signInClient = new SignInClient(activity,flags,signInRequestCode,signInResolutionRequestCode);

        // add this listener
        signInClient.setListener(this);

        signInClient.onStart(activity);
    }

    /**
     * Add a listener. If already signed in, the listener is notified at once.
     * @param listener the listener to add
     * @return the sign-in client
     */
    SignInClient addListener(SignInClient.SignInListener listener) {

        // A listener added after sign-in gets the success callback at once, because the earlier
        // broadcast has already passed.
        if (signInClient.isSignedIn()) {
            listener.onSignInSuccessful(signInClient.getSignedInAccount());
        }

        listeners.add(listener);

        return signInClient;
    }

    /**
     * Remove a listener. If the signInClient's event listeners reach 0, this will disconnect the entire connection.
     * @param listener the listener to remove
     */
    void removeListener(SignInClient.SignInListener listener) {
        listeners.remove(listener);

        // clean up our sign in client if we don't see any reason that something is still using it
        if (listeners.size() == 0) {
            disconnect();
        }
    }

    /**
     * Get the request code for the achievements activity.
     */
    public int getAchievementsRequestCode() {
        return achievementsRequestCode;
    }

    /**
     * Get the request code for leaderboards activity.
     */
    public int getLeaderboardsRequestCode() {
        return leaderboardsRequestCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (signInClient != null) signInClient.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if (signInClient != null) signInClient.onDestroy();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPlayServicesWillStop() {
        for (SignInClient.SignInListener listener : listeners) {
            listener.onPlayServicesWillStop();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        if (signInClient != null) signInClient.onResume(FrameworkWrapper.getActivity());
    }

    @Override
    public void onSignInFailed() {
        for (SignInClient.SignInListener listener : listeners) {
            listener.onSignInFailed();
        }
    }

    @Override
    public void onSignInSuccessful(GoogleSignInAccount googleSignInAccount) {
        for (SignInClient.SignInListener listener : listeners) {
            listener.onSignInSuccessful(googleSignInAccount);
        }
    }

    @Override
    public void onSignOutSuccessful() {
        // Listeners are told that services are stopping before they see the sign-out.
        onPlayServicesWillStop();
        for (SignInClient.SignInListener listener : listeners) {
            listener.onSignOutSuccessful();
        }
    }

    @Override
    public void onStart() {
        if (signInClient != null) signInClient.onStart(FrameworkWrapper.getActivity());
    }

    @Override
    public void onStop() {

        if (signInClient != null) {
            // Listeners are warned before the client stops.
            onPlayServicesWillStop();
            signInClient.onStop();
        }
    }
}
