package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.ILicenseVerificationBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The LicenseVerificationManager takes care of the license verification
 * backends.
 */
public class LicenseVerificationManager {

    // Callbacks fired to native code
    public enum CallbackMethods {
        /**
         * The ordinal is the event code sent to native code, so constants must only be appended.
         */
        CALLBACK_ON_LICENSE_VERIFIED
    }

    /**
     * Keyed by backend key; a repeated create replaces the earlier backend without disposing it.
     */
    private static HashMap<String, LicenseVerificationBackend> backends;
    private static ArrayList<ILicenseVerificationBackendListener> backendListeners;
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
    private static LicenseVerificationBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            // The class must have a public (String, HashMap) constructor; failures are printed and
            // become null.
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            // A class that is not a LicenseVerificationBackend throws ClassCastException, which is
            // not caught.
            LicenseVerificationBackend instance = (LicenseVerificationBackend) constructor.newInstance(arguments);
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
        LicenseVerificationManager.nativeCallbackId = nativeCallbackId;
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
        LicenseVerificationBackend backend = instantiateBackend(backendKey, className, configuration);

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
        // The entry is removed now, and the backend's dispose runs afterwards on the UI thread.
        LicenseVerificationBackend backend = backends.remove(backendKey);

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
     * Notifies native code: onLicenseVerified().
     *
     * @param backendKey The key identifying the backend.
     */
    public static void fireOnLicenseVerified(final String backendKey) {
        // Arguments
        int licenseVerificationEnumOrdinal = CallbackMethods.CALLBACK_ON_LICENSE_VERIFIED.ordinal();
        // No additional arguments are sent; only the backend key tells native code which backend
        // verified.
        NativeMessageHandler.fireNativeCallback(nativeCallbackId, licenseVerificationEnumOrdinal, backendKey);
    }

    /**
     * Returns the ArrayList with registered backend listeners.
     */
    public static ArrayList<ILicenseVerificationBackendListener> getBackendListeners() {
        // The live list is returned, not a copy.
        return backendListeners;
    }

    /**
     * Initializes the backend.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // There is no null check, so an unknown key fails with NullPointerException inside the
        // UI-thread task.
        LicenseVerificationBackend backend = backends.get(backendKey);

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
    public static void registerBackendListener(final ILicenseVerificationBackendListener listener) {
        // Each listener is kept at most once, compared by equals.
        if (!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    /**
     * Unregisters the backend listener.
     *
     * @param listener The listener to unregister.
     */
    public static void unregisterBackendListener(final ILicenseVerificationBackendListener listener) {
        backendListeners.remove(listener);
    }

    /**
     * Static initializer.
     */
    static {
        backends = new HashMap<String, LicenseVerificationBackend>();
        backendListeners = new ArrayList<ILicenseVerificationBackendListener>();
    }
}
