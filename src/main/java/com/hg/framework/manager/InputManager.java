package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * The InputManager creates and disposes input backends and forwards
 * their events to native code.
 */
public class InputManager {
 
    /**
     * Keyed by backend key; a second create with the same key replaces the earlier backend without
     * disposing it.
     */
    private static HashMap<String, InputBackend> backends;
    /**
     * Declared and set by configure, but events here go through the JNI methods directly rather
     * than through this id.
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
    private static InputBackend instantiateBackend(final String backendKey, final String className,
            final HashMap<String, String> configuration) {
        try {
            // The class needs a public (String, HashMap) constructor; reflective failures are
            // printed and turned into null.
            Class<?> backendClass = Class.forName(className);
            Class<?>[] parameterTypes = { String.class, HashMap.class };
            Constructor<?> constructor = backendClass.getConstructor(parameterTypes);
            Object[] arguments = { backendKey, configuration };
            // A class that is not an InputBackend throws ClassCastException, which is not caught
            // here.
            InputBackend instance = (InputBackend) constructor.newInstance(arguments);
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
        InputManager.nativeCallbackId = nativeCallbackId;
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
        InputBackend backend = instantiateBackend(backendKey, className, configuration);

        if (backend != null) {
            backends.put(backendKey, backend);
            return true;
        }
        return false;
    }

    /**
     * Disposes the backend.
     * 
     * @param backendKey Backend identifier.
     */
    public static void dispose(final String backendKey) {
        // The entry is removed at once, while the backend's own dispose runs later on the UI
        // thread.
        InputBackend backend = backends.remove(backendKey);

        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            Runnable disposeTask = new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            };
            activity.runOnUiThread(disposeTask);
        }
    }

    /**
     * Notifies native code of axis movements of analogue sticks and triggers.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     * @param nativeEventCode Native event code received from the device.
     * @param value Value of the axis event.
     */
    public static void fireOnAxisChanged(final String backendKey, final String deviceId, final int nativeEventCode,
            final float value) {
        // Called straight through to native code on the caller's thread, with no lookup of the
        // backend key.
        jniFireOnAxisChanged(backendKey, deviceId, nativeEventCode, value);
    }

    /**
     * Notifies native code when a button is pressed.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     * @param nativeEventCode Native event code received from the device.
     * @param virtualEventCode Virtual event code.
     */
    public static void fireOnButtonPressed(final String backendKey, final String deviceId, final int nativeEventCode,
            final int virtualEventCode) {
        jniFireOnButtonPressed(backendKey, deviceId, nativeEventCode, virtualEventCode);
    }

    /**
     * Notifies native code when a button is released.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     * @param nativeEventCode Native event code received from the device.
     * @param virtualEventCode Virtual event code.
     */
    public static void fireOnButtonReleased(final String backendKey, final String deviceId,
            final int nativeEventCode, final int virtualEventCode) {
        jniFireOnButtonReleased(backendKey, deviceId, nativeEventCode, virtualEventCode);
    }

    /**
     * Notifies native code upon device connected event.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     * @param name Name of the connected device.
     * @param vendorId Vendor identifier of the connected device.
     * @param productId Product identifier of the connected device.
     */
    public static void fireOnDeviceConnected(final String backendKey, final String deviceId, final String name,
            final String vendorId, final String productId) {
        jniFireOnDeviceConnected(backendKey, deviceId, name, vendorId, productId);
    }

    /**
     * Notifies native code when a device has disconnected.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     */
    public static void fireOnDeviceDisconnected(final String backendKey, final String deviceId) {
        jniFireOnDeviceDisconnected(backendKey, deviceId);
    }

    /**
     * Notifies native code upon pause button pressed.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     */
    public static void fireOnPauseButtonPressed(final String backendKey, final String deviceId) {
        jniFireOnPauseButtonPressed(backendKey, deviceId);
    }

    /**
     * Notifies native code when keys should be reset.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId Identifying a connected device.
     */
    public static void fireOnResetKeys(final String backendKey, final String deviceId) {
        jniFireOnResetKeys(backendKey, deviceId);
    }

    /**
     * Retrieves the native product identifier of a connected device.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId The identifier of the device.
     * @param backendKeyCode The backend's key code.
     * @return The native product ID.
     */
    public static String getNativeProductId(final String backendKey, final String deviceId, final int backendKeyCode) {
        // Answered by native code; the Java backend map is not consulted.
        return jniGetNativeProductId(backendKey, deviceId, backendKeyCode);
    }

    /**
     * Retrieves the native vendor identifier of a connected device.
     * 
     * @param backendKey The key identifying the backend.
     * @param deviceId The identifier of the device.
     * @param backendKeyCode The backend's key code.
     * @return The native vendor ID.
     */
    public static String getNativeVendorId(final String backendKey, final String deviceId, final int backendKeyCode) {
        return jniGetNativeVendorId(backendKey, deviceId, backendKeyCode);
    }

    /**
     * Initializes the backend.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void init(final String backendKey) {
        // An unknown key is ignored.
        InputBackend backend = backends.get(backendKey);
        if (backend == null) {
            return;
        }

        Activity activity = FrameworkWrapper.getActivity();
        Runnable initTask = new Runnable() {
            @Override
            public void run() {
                backend.init();
            }
        };
        activity.runOnUiThread(initTask);
    }

    // JNI methods that are implemented on the native side.
    public static native void jniFireOnAxisChanged(String backendKey,
            String deviceId, int nativeEventCode, float value);
    /**
     * Implemented in native code; calling one before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void jniFireOnButtonPressed(String backendKey,
            String deviceId, int nativeEventCode, int virtualEventCode);
    public static native void jniFireOnButtonReleased(String backendKey,
            String deviceId, int nativeEventCode, int virtualEventCode);
    public static native void jniFireOnDeviceConnected(String backendKey,
            String deviceId, String name, String vendorId, String productId);
    public static native void jniFireOnDeviceDisconnected(String backendKey,
            String deviceId);
    public static native void jniFireOnPauseButtonPressed(String backendKey,
            String deviceId);
    public static native void jniFireOnResetKeys(String backendKey,
            String deviceId);

    private static native String jniGetNativeProductId(String backendKey,
            String deviceId, int backendKeyCode);
    private static native String jniGetNativeVendorId(String backendKey,
            String deviceId, int backendKeyCode);

    /**
     * Updates the backend.
     * 
     * @param backendKey The key identifying the backend.
     */
    public static void update(final String backendKey) {
        // Unlike init and dispose, update runs synchronously on the calling thread.
        InputBackend backend = backends.get(backendKey);

        // An unknown key is ignored.
        if (backend != null) {
            backend.update();
        }
    }

    /**
     * Static initializer.
     */
    static {
        backends = new HashMap<String, InputBackend>();
    }
}
