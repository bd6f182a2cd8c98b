/*
 * Keeps a static map from back-end key to a VirtualCurrencyBackend built by reflection, and
 * forwards calls to it by key. create must run first for a key, because init, dispose and the
 * requests look the key up and do nothing when it is absent. Work on a back-end is posted to the
 * activity's UI thread, so these methods return before the back-end has acted. Results travel
 * through the fire methods, which pass nativeCallbackId and a CallbackMethods ordinal to
 * NativeMessageHandler.
 */
package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The VirtualCurrencyManager takes care of the virtual currency (offer wall) backends.
 */
public class VirtualCurrencyManager {

    // Callbacks fired to native code
    public enum CallbackMethods {
        /**
         * Ordinal 0, and CALLBACK_OFFERWALL_CLOSED is 1. These numbers are what fireNativeCallback
         * receives, so reordering the constants changes which callback is reported.
         */
        CALLBACK_CURRENCY_UPDATE,
        CALLBACK_OFFERWALL_CLOSED
    }

    /**
     * Keyed by the backendKey given to create, and the same key is passed to the back-end's
     * constructor.
     */
    private static HashMap<String, VirtualCurrencyBackend> backends;
    private static ArrayList<IVirtualCurrencyBackendListener> backendListeners;
    /**
     * Stays 0 until configure is called, and the fire methods send whatever value it holds.
     */
    private static int nativeCallbackId;

    /**
     * Instantiates an object of the backend.
     *
     * @param backendKey The key identifying the backend.
     * @param className Full name of the backend's class.
     * @param configuration backend specific configuration parameters.
     * @return Instantiated backend.
     */
    private static VirtualCurrencyBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            // A class name that can't be found ends in ClassNotFoundException and a null result.
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            // The class needs a public constructor taking (String, HashMap), as the dummy
            // back-ends have, because getConstructor finds only public constructors.
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            // An exception thrown inside the back-end's constructor arrives wrapped in
            // InvocationTargetException. A class that doesn't implement VirtualCurrencyBackend
            // fails this cast with ClassCastException, which none of the catches below handle.
            return (VirtualCurrencyBackend) constructor.newInstance(arguments);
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
        // Every caught failure is printed and turned into null, which create reports as false.
        return null;
    }

    /**
     * Configures the callback method for native event firing.
     *
     * @param nativeCallbackId An ID identifying a callback method in native code.
     */
    public static void configure(final int nativeCallbackId) {
        // Only the callback object id is stored; the method numbers come from CallbackMethods
        // ordinals.
        VirtualCurrencyManager.nativeCallbackId = nativeCallbackId;
    }

    /**
     * Creates a backend.
     *
     * @param backendKey Backend identifier.
     * @param className Full name of the backend's class.
     * @param configuration backend specific configuration parameters.
     */
    public static boolean create(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        VirtualCurrencyBackend backend = instantiateBackend(backendKey, className, configuration);

        if (backend != null) {
            // HashMap.put replaces any back-end already stored under this key without calling its
            // dispose.
            backends.put(backendKey, backend);
            return true;
        }
        // false means nothing was stored, so later calls for this key do nothing.
        return false;
    }

    /**
     * Initializes the backend.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // An unknown key is ignored without error.
        final VirtualCurrencyBackend backend = backends.get(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            // init runs later on the UI thread, so this method returns before the back-end is
            // initialized.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.init();
                }
            });
        }
    }

    /**
     * Disposes the backend.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void dispose(final String backendKey) {
        // The entry is removed at once, before dispose runs on the UI thread, so requests made in
        // between already find no back-end.
        final VirtualCurrencyBackend backend = backends.remove(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Asks the backend for the current currency balance; the answer comes as onCurrencyUpdate.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void requestCurrencyUpdate(final String backendKey) {
        final VirtualCurrencyBackend backend = backends.get(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            // Follows the same lookup-then-post pattern as init: an unknown key does nothing, and
            // the request runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.requestCurrencyUpdate();
                }
            });
        }
    }

    /**
     * Shows the backend's offer wall; its closing comes as onOfferwallClosed.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void requestOffers(final String backendKey) {
        final VirtualCurrencyBackend backend = backends.get(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // VirtualCurrencyBackendDummy fires fireOnOfferwallClosed from inside this
                    // call, so for it the closed callback follows on the UI thread.
                    backend.requestOffers();
                }
            });
        }
    }

    /**
     * Notifies native code: onCurrencyUpdate(amount).
     *
     * @param backendKey The key identifying the backend.
     * @param amount The currency earned.
     */
    public static void fireOnCurrencyUpdate(final String backendKey, final int amount) {
        // The amount is the only extra argument and goes as its decimal string, so 25 becomes
        // "25". The callback fires on the caller's thread.
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackMethods.CALLBACK_CURRENCY_UPDATE.ordinal(),
                backendKey, new String[] { String.valueOf(amount) });
    }

    /**
     * Notifies native code: onOfferwallClosed().
     *
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnOfferwallClosed(final String backendKey) {
        // Uses the overload with no argument array, so only the back-end key travels with the
        // event.
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackMethods.CALLBACK_OFFERWALL_CLOSED.ordinal(),
                backendKey);
    }

    /**
     * Returns the ArrayList with registered backend listeners.
     */
    public static ArrayList<IVirtualCurrencyBackendListener> getBackendListeners() {
        // Returns the live list, not a copy, so callers that change it change the registrations.
        return backendListeners;
    }

    /**
     * Registers a backend listener unless it is already registered.
     *
     * @param listener The listener to register.
     */
    public static void registerBackendListener(final IVirtualCurrencyBackendListener listener) {
        // contains compares with equals, so registering the same listener twice leaves one entry.
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    /**
     * Unregisters the backend listener.
     *
     * @param listener The listener to unregister.
     */
    public static void unregisterBackendListener(final IVirtualCurrencyBackendListener listener) {
        // ArrayList.remove drops the first equal entry and does nothing if the listener is absent.
        backendListeners.remove(listener);
    }

    /**
     * Static initializer.
     */
    static {
        // Both collections exist from class load, so create and registration work even before
        // configure.
        backends = new HashMap<String, VirtualCurrencyBackend>();
        backendListeners = new ArrayList<IVirtualCurrencyBackendListener>();
    }
}
