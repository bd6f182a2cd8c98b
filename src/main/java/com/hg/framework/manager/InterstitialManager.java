package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IInterstitialBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages interstitial ad backends.
 */
public class InterstitialManager {

    /**
     * Ordinals are sent to native code as error codes, so the constant order must match the native
     * side.
     */
    public enum InterstitialErrors {
        INTERSTITIAL_ERROR_NETWORK,
        INTERSTITIAL_ERROR_NO_FILL,
        INTERSTITIAL_ERROR_INVALID_REQUEST,
        INTERSTITIAL_ERROR_UNKNOWN
    }

    /**
     * Not referenced in this class; if its ordinals cross to native code, the order matters.
     */
    public enum InterstitialRequestStatus {
        INTERSTITIAL_REQUESTED,
        INTERSTITIAL_AVAILABLE,
        INTERSTITIAL_FAILED,
    }

    /**
     * Each ordinal is the native event code; reordering changes which callback native code runs.
     */
    public enum CallbackMethods {
        CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
        CALLBACK_FAILED_INTERSTITIAL,
        CALLBACK_PRESENT_INTERSTITIAL,
        CALLBACK_DISMISS_INTERSTITIAL,
        CALLBACK_LEAVE_APPLICATION
    }

    /**
     * Keyed by backend key; re-creating a key replaces the old backend without disposing it.
     */
    private static HashMap<String, InterstitialBackend> backends;
    private static ArrayList<IInterstitialBackendListener> backendListeners;
    private static int nativeCallbackId;

    /**
     * Instantiates an object of the backend.
     * 
     * @param backendKey The key identifying the backend.
     * @param className Full name of the backend's class.
     * @param configuration backend specific configuration parameters.
     * @return Instantiated backend.
     */
    private static InterstitialBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            InterstitialBackend instance = (InterstitialBackend) constructor.newInstance(arguments);
            return instance;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Disposes all backends.
     */
    private static void disposeAll() {
        // The keys are copied first because dispose removes entries, and removing while iterating
        // the live key set would throw ConcurrentModificationException.
        Set<String> backendKeys = new HashSet<String>(backends.keySet());
        for (String backendKey : backendKeys) {
            dispose(backendKey);
        }
    }

    /**
     * Initializes all backends.
     */
    private static void initAll() {
        // Iterating the live key set is fine here because init does not change the map.
        Set<String> backendKeys = backends.keySet();
        for (String backendKey : backendKeys) {
            init(backendKey);
        }
    }

    /**
     * Configures the callback method for native event firing.
     * 
     * @param nativeCallbackId An ID identifying a callback method in native code.
     */
    public static void configure(final int nativeCallbackId) {
        InterstitialManager.nativeCallbackId = nativeCallbackId;
    }

    /**
     * Creates a backend.
     * 
     * @param backendKey Backend identifier.
     * @param className Full name of the backend's class.
     * @param configuration backend specific configuration parameters.
     * @return True on success.
     */
    public static boolean create(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        InterstitialBackend backend = instantiateBackend(backendKey, className, configuration);

        if (backend != null) {
            backends.put(backendKey, backend);
            return true;
        }
        return false;
    }

    /**
     * Disposes the backend.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void dispose(final String backendKey) {
        // The map entry goes at once; the backend's dispose runs later on the UI thread.
        InterstitialBackend backend = backends.remove(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable createTask = new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            };
            activity.runOnUiThread(createTask);
        }
    }

    /**
     * Notifies native code: onFailedToReceiveInterstitial().
     * 
     * @param backendKey The key identifying the backend.
     * @param reason The reason of the failure.
     */
    public static void fireOnFailedToReceiveInterstitial(final String backendKey,
            final InterstitialManager.InterstitialErrors reason) {
        // Convert
        String nativeErrorType = String.valueOf(reason.ordinal());

        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey,
                new String[]{nativeErrorType});
    }

    /**
     * Notifies native code: onInterstitialDismissed().
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnInterstitialDismissed(final String backendKey) {
        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey);
    }

    /**
     * Notifies native code: OnInterstitialReceived().
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnInterstitialReceived(final String backendKey) {
        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey);
    }

    /**
     * Notifies native code: onLeaveApplication().
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnLeaveApplication(final String backendKey) {
        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey);
    }

    /**
     * Notifies native code: onPresentInterstitial().
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnPresentInterstitial(final String backendKey) {
        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey);
    }

    /**
     * Notifies native code: onRewardedInterstitialFinished().
     * Only fires if the "amount" value is > 0.
     * 
     * @param backendKey The key identifying the backend.
     * @param amount The amount of the reward granted to the user.
     */
    public static void fireOnRewardedInterstitialFinished(final String backendKey, int amount) {
        // Zero or negative amounts send nothing, so native code never sees an empty reward.
        if (amount > 0) {
            // Convert property value to string
            String additionalArgument = String.valueOf(amount);

            // Arguments
            int enumProperty = CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal();
            // With an amount of 5, native code receives the single argument "5".
            NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey,
                    new String[]{additionalArgument});
        }
    }

    /**
     * Notifies native code: onRewardedInterstitialReceived().
     * 
     * @param backendKey The key identifying the backend.
     * @param amount The amount of the reward granted to the user.
     */
    public static void fireOnRewardedInterstitialReceived(final String backendKey, int amount) {
        // Convert property value to string
        String additionalArgument = String.valueOf(amount);

        // Arguments
        int enumProperty = CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal();
        // Unlike the finished callback, this one is sent for any amount, including 0 and
        // negatives.
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, enumProperty, backendKey,
                new String[]{additionalArgument});
    }

    /**
     * Returns the ArrayList with registered backend listeners.
     */
    public static ArrayList<IInterstitialBackendListener> getBackendListeners() {
        // The live list is returned, so changes by callers alter the registered listeners.
        return backendListeners;
    }

    /**
     * Returns whether an interstitial is ready to be presented.
     * 
     * @param backendKey The key of the ad network backend.
     * @return True if an interstitial is ready to be presented, false
     *         otherwise. Always false, if the ad backend is not
     *         identified.
     */
    public static boolean isInterstitialReady(final String backendKey) {
        // An unknown key gives false instead of throwing.
        InterstitialBackend backend = backends.get(backendKey);

        if (backend != null) {
            // Runs on the calling thread, not on the UI thread.
            return backend.isInterstitialReady();
        }
        return false;
    }

    /**
     * Initializes the backend if the GDPR consent value is greater than 1.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // A consent value of 1 or less skips initialization entirely; the backend stays registered
        // but never initialized.
        if (FrameworkWrapper.getGDPRConsent(false) > 1) {
            // An unknown key is ignored.
            InterstitialBackend backend = backends.get(backendKey);

            if (backend != null) {
                Activity activity = FrameworkWrapper.getActivity();
                Runnable initTask = new Runnable() {
                    @Override
                    public void run() {
                        backend.init();
                    }
                };
                activity.runOnUiThread(initTask);
            }
        }
    }

    /**
     * Notifies the manager about changes made to the user's GDPR consent.
     * Disposes all backends if the consent value is less than 0, and
     * initializes them if it is greater than 0.
     * 
     * @param consent The user's consent status.
     */
    public static void onConsentChanged(int consent) {
        // Dispose removes every backend, so a later positive consent has nothing left to
        // initialize until backends are created again.
        if (consent < 0) {
            disposeAll();
        } else if (consent > 0) {
            // initAll goes through init, which checks the consent value again; a consent of
            // exactly 1 therefore initializes nothing here.
            initAll();
        }
    }

    /**
     * Registers a backend listener unless it is already registered.
     * 
     * @param listener The listener to register.
     */
    public static void registerBackendListener(final IInterstitialBackendListener listener) {
        // Duplicates are rejected via equals.
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    /**
     * Initiates the interstitial retrieval.
     * 
     * @param backendKey The backend identifier.
     */
    public static void requestInterstitial(final String backendKey) {
        InterstitialBackend backend = backends.get(backendKey);

        // An unknown key is ignored.
        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable requestTask = new Runnable() {
                @Override
                public void run() {
                    backend.requestInterstitial();
                }
            };
            activity.runOnUiThread(requestTask);
        }
    }

    /**
     * Shows a retrieved and ready interstitial.
     * 
     * @param backendKey The backend identifier.
     */
    public static void showInterstitial(final String backendKey) {
        InterstitialBackend backend = backends.get(backendKey);

        // Presenting happens later on the UI thread; this method does not check whether an
        // interstitial is ready.
        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable showTask = new Runnable() {
                @Override
                public void run() {
                    backend.showInterstitial();
                }
            };
            activity.runOnUiThread(showTask);
        }
    }

    /**
     * Unregisters the backend listener.
     * 
     * @param listener The listener to unregister.
     */
    public static void unregisterBackendListener(final IInterstitialBackendListener listener) {
        backendListeners.remove(listener);
    }

    /**
     * Static initializer.
     */
    static {
        backends = new HashMap<String, InterstitialBackend>();
        backendListeners = new ArrayList<IInterstitialBackendListener>();
    }
}
