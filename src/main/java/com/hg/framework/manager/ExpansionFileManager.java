package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IDialogBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ExpansionFileManager manages the backends of the expansion files
 * download process.
 */
public class ExpansionFileManager {

    /**
     * The ordinal of each constant is the event code sent to native code, so reordering or
     * inserting constants changes the meaning of every callback.
     */
    private enum CallbackMethods {
        CALLBACK_ON_EXPANSIONFILE_AVAILABLE,
        CALLBACK_ON_DOWNLOAD_CANCELED
    }

    /**
     * Keyed by backend key; creating a backend with an existing key replaces the earlier instance
     * without disposing it.
     */
    private static HashMap<String, ExpansionFileBackend> backends;
    private static ArrayList<IDialogBackendListener> backendListeners;
    /**
     * Stays 0 until configure is called, so events fired before that use callback id 0.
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
    private static ExpansionFileBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            // The class must be on the classpath and have a public constructor taking (String,
            // HashMap); any reflective failure is printed and reported as null.
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            // A class that is not an ExpansionFileBackend throws ClassCastException here, which
            // none of the catch clauses below handle.
            ExpansionFileBackend instance = (ExpansionFileBackend) constructor.newInstance(arguments);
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
        // Reached only after one of the caught exceptions; create treats null as failure and
        // stores nothing.
        return null;
    }

    /**
     * Checks for expansion files and initiates the download process.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void checkForExpansionFiles(final String backendKey) {
        // An unknown key yields null, and the call is then silently ignored.
        ExpansionFileBackend backend = backends.get(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable createTask = new Runnable() {
                @Override
                public void run() {
                    backend.checkForExpansionFiles();
                }
            };
            // The backend work runs later on the UI thread, so this method returns before the
            // check has started.
            activity.runOnUiThread(createTask);
        }
    }

    /**
     * Configures the callback method for native event firing.
     * 
     * @param nativeCallbackId An ID identifying a callback method in native code.
     */
    public static void configure(final int nativeCallbackId) {
        ExpansionFileManager.nativeCallbackId = nativeCallbackId;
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
        ExpansionFileBackend backend = instantiateBackend(backendKey, className, configuration);

        if (backend != null) {
            // Only a successfully instantiated backend is stored, so the map never holds null
            // values.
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
        // Removing before the UI-thread dispose means later lookups miss this backend at once,
        // even though dispose has not run yet.
        ExpansionFileBackend backend = backends.remove(backendKey);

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
     * Notifies native code: onDownloadCanceled().
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnDownloadCanceled(final String backendKey) {
        // Arguments
        int expansionFilesEnumOrdinal = CallbackMethods.CALLBACK_ON_DOWNLOAD_CANCELED.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, expansionFilesEnumOrdinal, backendKey);
    }

    /**
     * Notifies native code: onExpansionFileAvailable().
     * 
     * @param backendKey The key identifying the backend.
     * @param fileName Expansion filename.
     */
    public static void fireOnExpansionFileAvailable(final String backendKey, final String fileName) {
        // Convert parameters
        String[] additionalArguments = new String[1];
        // Native code receives the file name as the first additional argument.
        additionalArguments[0] = fileName;

        // Arguments
        int expansionFilesEnumOrdinal = CallbackMethods.CALLBACK_ON_EXPANSIONFILE_AVAILABLE.ordinal();
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, expansionFilesEnumOrdinal, backendKey,
                additionalArguments);
    }

    /**
     * Returns the ArrayList with registered backend listeners.
     */
    public static ArrayList<IDialogBackendListener> getBackendListeners() {
        // The live list is returned, so callers that modify it change the registered listeners
        // directly.
        return backendListeners;
    }

    /**
     * Initializes the backend.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // An unknown key yields null, and the call is then silently ignored.
        ExpansionFileBackend backend = backends.get(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable createTask = new Runnable() {
                @Override
                public void run() {
                    backend.init();
                }
            };
            activity.runOnUiThread(createTask);
        }
    }

    /**
     * Registers a backend listener unless it is already registered.
     *
     * @param listener The listener to register.
     */
    public static void registerBackendListener(final IDialogBackendListener listener) {
        // The contains check keeps each listener at most once, using equals.
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    /**
     * Unregisters the backend listener.
     *
     * @param listener The listener to unregister.
     */
    public static void unregisterBackendListener(final IDialogBackendListener listener) {
        backendListeners.remove(listener);
    }

    /**
     * Static initializer.
     */
    static {
        backends = new HashMap<String, ExpansionFileBackend>();
        backendListeners = new ArrayList<IDialogBackendListener>();
    }
}
