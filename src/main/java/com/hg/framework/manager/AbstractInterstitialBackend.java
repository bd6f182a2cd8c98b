/*
 * Shares the request, timeout and show bookkeeping for interstitial ad backends, and leaves the ad
 * network work to subclasses through startBackendRequest(), isBackendReady() and
 * doShowInterstitial(). requestInterstitial() sets requestPending and starts a backend request. If
 * the backend answers later, it arms a timeout on the Handler made in init(). The subclass reports
 * success through handleInterstitialAvailable(), which cancels the timeout and fires the received
 * event; the timeout instead fires a network failure. hasInterstitial marks a loaded ad that has
 * not yet been shown, and it is cleared when showing starts or a request times out. The public
 * request, ready and show calls do nothing, or report not ready, until init() has run.
 */
package com.hg.framework.manager;

import android.os.Handler;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

/**
 * Abstract base class for interstitial backends.
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend {
    protected String logTag;
    protected String adId;
    protected boolean debugLogging;

    protected boolean initialized = false;
    /**
     * True while a loaded ad is held and not yet shown; it is always read together with
     * isBackendReady(), so both must agree.
     */
    protected boolean hasInterstitial;
    private Handler handler;

    // default time before request times out
    protected float timeoutSeconds;

    // true while waiting for callbacks after requestInterstitial() was called
    protected boolean requestPending;

    private boolean timeoutPending;
    /**
     * Posted with a delay of timeoutSeconds by requestInterstitial(). When it runs, the request is
     * treated as failed with a network error, and hasInterstitial is cleared even if no request is
     * pending.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (debugLogging) {
                FrameworkWrapper.logDebug(new StringBuffer()
                        .append(logTag)
                        .append("(")
                        .append(adId)
                        .append("): cancelRequest()\n")
                        .append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
                        .toString());
            }

            timeoutPending = false;
            hasInterstitial = false;
            if (requestPending) {
                requestPending = false;
                InterstitialManager.fireOnFailedToReceiveInterstitial(adId, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
            }
        }
    };

    /**
     * Removes a queued timeout; it is run directly from requestInterstitial() and posted to the UI
     * thread from handleInterstitialAvailable().
     */
    private Runnable cancelTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(timeoutRunnable);
            timeoutPending = false;
        }
    };

    /**
     * The params map is not read here. The timeout defaults to 20 seconds.
     */
    public AbstractInterstitialBackend(String id, HashMap<String, String> params) {
        adId = id;
        logTag = "";
        debugLogging = false;
        hasInterstitial = false;
        timeoutSeconds = 20;
        requestPending = false;
        timeoutPending = false;
    }

    /**
     * Returns true when the ad is shown; on false, showInterstitial() fires the dismissed event at
     * once so the caller is not left waiting.
     */
    protected abstract boolean doShowInterstitial();

    /**
     * With INTERSTITIAL_REQUESTED, the subclass must later call handleInterstitialAvailable(), or
     * else the timeout fails the request.
     */
    protected abstract InterstitialManager.InterstitialRequestStatus startBackendRequest();

    protected abstract boolean isBackendReady();

    /**
     * Zero reports a plain interstitial; a nonzero amount makes notifyInterstitialReceived()
     * report a rewarded one.
     */
    protected int getRewardAmount() {
        return 0;
    }

    @Override
    public void dispose() {}

    @Override
    public void init() {
        // new Handler() binds to the looper of the thread calling init(), so delayed timeouts run
        // on that thread, and init() needs a thread with a looper.
        handler = new Handler();
        initialized = true;
    }

    /***
     * Notify the framework about the availability of an interstitial.
     *
     * Cancels a pending timeout and only informs the framework if a request
     * started by <code>requestInterstitial()</code> is still pending.
     */
    protected void handleInterstitialAvailable() {
        if (timeoutPending) {
            FrameworkWrapper.getActivity().runOnUiThread(cancelTimeoutRunnable);
        }
        // An ad arriving after the timeout, or without a request, is not reported and leaves
        // hasInterstitial unchanged.
        if (requestPending) {
            requestPending = false;
            hasInterstitial = true;
            notifyInterstitialReceived();
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (!initialized) {
            return false;
        }

        if (debugLogging) {
            FrameworkWrapper.logDebug(new StringBuffer()
                    .append(logTag)
                    .append("(")
                    .append(adId)
                    .append("): isInterstitialReady()\n")
                    .append("    Has Interstitial: ").append(hasInterstitial ? "Yes" : "No").append("\n")
                    .append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
                    .toString());
        }

        return hasInterstitial && isBackendReady();
    }

    @Override
    public void requestInterstitial() {
        if (!initialized) {
            return;
        }

        if (debugLogging) {
            FrameworkWrapper.logDebug(new StringBuffer()
                    .append(logTag)
                    .append("(")
                    .append(adId)
                    .append("): requestInterstitial()\n")
                    .append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
                    .toString());
        }

        // A second call while waiting is dropped, so only one request and one timeout are active
        // at a time.
        if (requestPending) {
            return;
        }
        if (timeoutPending) {
            cancelTimeoutRunnable.run();
        }

        // A loaded, unshown ad is reported again without a new backend request.
        if (hasInterstitial && isBackendReady()) {
            notifyInterstitialReceived();
        } else {
            hasInterstitial = false;

            requestPending = true;

            InterstitialManager.InterstitialRequestStatus requestStatus = startBackendRequest();
            switch (requestStatus) {

                case INTERSTITIAL_FAILED:
                    requestPending = false;
                    InterstitialManager.fireOnFailedToReceiveInterstitial(adId, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
                    break;

                case INTERSTITIAL_AVAILABLE:
                    handleInterstitialAvailable();
                    break;

                case INTERSTITIAL_REQUESTED:
                    // The backend may already have called handleInterstitialAvailable() inside
                    // startBackendRequest(), which clears requestPending; in that case no timeout
                    // is armed. The default 20 seconds becomes a 20000 ms delay.
                    if (requestPending) {
                        handler.postDelayed(timeoutRunnable, (long) (timeoutSeconds * 1000));
                        timeoutPending = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void showInterstitial() {
        if (!initialized) {
            return;
        }

        if (debugLogging) {
            FrameworkWrapper.logDebug(new StringBuffer()
                    .append(logTag)
                    .append("(")
                    .append(adId)
                    .append("): showInterstitial()\n")
                    .append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
                    .toString());
        }

        if (hasInterstitial && isBackendReady()) {
            // Cleared before showing so the same ad is not shown twice; a new request is needed
            // afterwards.
            hasInterstitial = false;
            if (doShowInterstitial()) {
                return;
            }
        }
        // Reached when no ready ad exists or doShowInterstitial() returned false, so in those
        // cases the caller still gets a dismissal.
        InterstitialManager.fireOnInterstitialDismissed(adId);
    }

    /***
     * Notify the framework about a received interstitial, as a rewarded one
     * if a reward amount is set.
     */
    private void notifyInterstitialReceived() {
        int rewardAmount = getRewardAmount();
        // Example: an amount of -5 is nonzero, so it is sent as a rewarded interstitial with an
        // amount of 0.
        if (rewardAmount == 0)
            InterstitialManager.fireOnInterstitialReceived(adId);
        else {
            // negative rewards are clamped to 0
            if (rewardAmount < 0) rewardAmount = 0;
            InterstitialManager.fireOnRewardedInterstitialReceived(adId, (int) rewardAmount);
        }
    }

}
