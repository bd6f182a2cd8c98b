package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IMoreGamesBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The MoreGamesManager takes care of the more games backends.
 */
public class MoreGamesManager {

    // Callbacks fired to native code
    public enum CallbackMethods {
        /**
         * The ordinal is the native event code; adding constants before this one would change it.
         */
        CALLBACK_ON_PLAY_BUTTON_CLICKED
    }

    /**
     * Keyed by backend key; re-creating a key replaces the old instance without disposing it.
     */
    private static HashMap<String, MoreGamesBackend> backends;
    private static ArrayList<IMoreGamesBackendListener> backendListeners;
    /**
     * Stays 0 until configure is called.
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
    private static MoreGamesBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            // The class needs a public (String, HashMap) constructor; reflective failures are
            // printed and give null.
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            // A class of another type throws ClassCastException, which is not caught.
            MoreGamesBackend instance = (MoreGamesBackend) constructor.newInstance(arguments);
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
     * Configures the callback method for native event firing.
     *
     * @param nativeCallbackId An ID identifying a callback method in native code.
     */
    public static void configure(final int nativeCallbackId) {
        MoreGamesManager.nativeCallbackId = nativeCallbackId;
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
        MoreGamesBackend backend = instantiateBackend(backendKey, className, configuration);

        if (backend != null) {
            backends.put(backendKey, backend);
            return true;
        }
        return false;
    }

    /**
     * Displays the "more games page".
     *
     * @param backendKey The key identifying the backend.
     */
    public static void displayMoreGames(final String backendKey) {
        MoreGamesBackend backend = backends.get(backendKey);

        // An unknown key is ignored.
        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable createTask = new Runnable() {
                @Override
                public void run() {
                    backend.displayMoreGames();
                }
            };
            activity.runOnUiThread(createTask);
        }
    }

    /**
     * Disposes the backend.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void dispose(final String backendKey) {
        // The entry is removed immediately; the backend's dispose runs later on the UI thread.
        MoreGamesBackend backend = backends.remove(backendKey);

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
     * Notifies native code: onPlayButtonClicked().
     *
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnPlayButtonClicked(final String backendKey) {
        // Arguments
        int moreGamesEnumOrdinal = CallbackMethods.CALLBACK_ON_PLAY_BUTTON_CLICKED.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, moreGamesEnumOrdinal, backendKey);
    }

    /**
     * Returns the ArrayList with registered backend listeners.
     */
    public static ArrayList<IMoreGamesBackendListener> getBackendListeners() {
        // The live list is returned, so callers can change the registration.
        return backendListeners;
    }

    /**
     * Initializes the backend.
     *
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // An unknown key is ignored.
        MoreGamesBackend backend = backends.get(backendKey);
        if (backend == null) {
            return;
        }

        Activity activity = FrameworkWrapper.getActivity();
        Runnable createTask = new Runnable() {
            @Override
            public void run() {
                backend.init();
            }
        };
        activity.runOnUiThread(createTask);
    }

    /**
     * Registers a backend listener unless it is already registered.
     *
     * @param listener The listener to register.
     */
    public static void registerBackendListener(final IMoreGamesBackendListener listener) {
        // Duplicates are rejected via equals.
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    /**
     * Unregisters the backend listener.
     *
     * @param listener The listener to unregister.
     */
    public static void unregisterBackendListener(final IMoreGamesBackendListener listener) {
        backendListeners.remove(listener);
    }

    /**
     * Static initializer.
     */
    static {
        backends = new HashMap<String, MoreGamesBackend>();
        backendListeners = new ArrayList<IMoreGamesBackendListener>();
    }
}
