/*
 * Keeps a static registry of banner ad backends keyed by id, creates them by reflection from a
 * class name, and forwards each native request to the matching backend on the UI thread. Backend
 * events travel back through the fire methods, which send the ordinal of a CallbackMethods value
 * and the backend id to native code under the handle given to configure(). init() runs only when
 * the consent value allows it, and onConsentChanged() disposes or initializes all registered
 * backends. Calls for an unknown id do nothing or return 0.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IAdBackendListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * General advertisement backend manager.
 */
public class AdManager {

    private static HashMap<String, AdBackend> backends = new HashMap<String, AdBackend>();
    /**
     * Passed to every native callback; it is 0 until configure() runs.
     */
    private static int callbackHandle = 0;

    private static ArrayList<IAdBackendListener> backendListeners = new ArrayList<IAdBackendListener>();

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<IAdBackendListener> getBackendListeners() { return backendListeners; }

    /**
     * Only ordinals reach native code, so the order of these values is part of the contract;
     * inserting or reordering values changes the numbers sent.
     */
    public enum CallbackMethods {

        CALLBACK_ON_REQUEST_AD_SUCCESS,
        CALLBACK_ON_REQUEST_AD_FAILURE,
        CALLBACK_ON_PRESENT_AD,
        CALLBACK_ON_DISMISS_AD,
        CALLBACK_ON_LEAVE_APPLICATION,
        CALLBACK_ON_PRESS_REMOVE_AD_BUTTON,

    };

    /**
     * The class must have a public constructor taking (String, HashMap); the listed reflection
     * failures are printed and give null, so create() returns false.
     */
    private static AdBackend createBackend(String backendId, String objcClass, HashMap<String, String> backendArgs) {
        try {
            Class<?> anyClass = Class.forName(objcClass);
            return (AdBackend) anyClass.getConstructor(String.class, HashMap.class).newInstance(backendId, backendArgs);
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

    private static void disposeAllBackends() {
        // Iterates a copy because dispose() removes entries from the map, which would break
        // iteration over the live key set.
        Set<String> ids = new HashSet<String>(backends.keySet());
        for (String id : ids) {
            dispose(id);
        }
    }

    private static void initAllBackends() {
        Set<String> ids = backends.keySet();
        for (String id : ids) {
            init(id);
        }
    }

    public static void configure(int cbHandle) {
        callbackHandle = cbHandle;
    }

    /**
     * An existing backend under the same id is overwritten without being disposed here.
     */
    public static boolean create(String backendId, String backendClass, HashMap<String, String> backendArgs) {
        AdBackend backend = createBackend(backendId, backendClass, backendArgs);
        if (backend != null) {
            backends.put(backendId, backend);
            return true;
        }
        return false;
    }

    public static void dispose(String backendId) {
        // The entry is removed at once, so later calls for this id are ignored, while the
        // backend's dispose() runs later on the UI thread.
        final AdBackend backend = backends.remove(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    public static void fireOnDismissAd(String backendId) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_DISMISS_AD.ordinal(), backendId);
    }

    public static void fireOnLeaveApplication(String backendId) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_LEAVE_APPLICATION.ordinal(), backendId);
    }

    public static void fireOnPresentAd(String backendId) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_PRESENT_AD.ordinal(), backendId);
    }

    public static void fireOnPressRemoveAdButton(String backendId) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_PRESS_REMOVE_AD_BUTTON.ordinal(), backendId);
    }

    /**
     * The error is sent as its ordinal in a one-element string array.
     */
    public static void fireOnRequestAdFailure(String backendId, AdError errorType) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_REQUEST_AD_FAILURE.ordinal(), backendId, new String[]{
                String.valueOf(errorType.ordinal()),
        });
    }

    public static void fireOnRequestAdSuccess(String backendId) {
        NativeMessageHandler.fireNativeCallback(callbackHandle, CallbackMethods.CALLBACK_ON_REQUEST_AD_SUCCESS.ordinal(), backendId);
    }

    /**
     * Read on the calling thread, not posted to the UI thread; an unknown id gives 0.
     */
    public static int getAdHeight(String backendId) {
        AdBackend backend = backends.get(backendId);
        return backend != null ? backend.getAdHeight() : 0;
    }

    public static int getAdWidth(String backendId) {
        AdBackend backend = backends.get(backendId);
        return backend != null ? backend.getAdWidth() : 0;
    }

    public static void init(String backendId) {
        int gdprCat = FrameworkWrapper.getGDPRConsent(false);
        // Backends are initialized only for a consent value above 1; at or below 1 the call does
        // nothing.
        if(gdprCat > 1) {
	        // An unknown id gives a null backend, and nothing is posted to the UI thread.
	        final AdBackend backend = backends.get(backendId);
	        if (backend == null) return;
	        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                backend.init();
	            }
	        });
        }
    }
    
    public static void onConsentChanged(int consent) {
    	// Negative consent disposes and removes every backend, so later consent cannot initialize
    	// them without a new create(). Positive consent initializes all of them, each still
    	// checked against init()'s own consent test, and zero changes nothing.
    	if(consent < 0) disposeAllBackends();
    	else if (consent > 0) initAllBackends();
    }

    public static void registerBackendListener(IAdBackendListener listener) {
        // Duplicates are ignored, judged by equals().
        if(!backendListeners.contains(listener)) {
            backendListeners.add(listener);
        }
    }

    public static void requestAd(String backendId) {
        final AdBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.requestAd();
                }
            });
        }
    }

    public static void setAdVisibility(String backendId, final boolean visible) {
        final AdBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.setAdVisibility(visible);
                }
            });
        }
    }

    public static void startRemoveAdButtonAnimation(String backendId) {
        final AdBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.startRemoveAdButtonAnimation();
                }
            });
        }
    }

    public static void stopRemoveAdButtonAnimation(String backendId, final boolean makeButtonVisibleIfLoaded) {
        final AdBackend backend = backends.get(backendId);

        // Unlike the other forwarding calls, this one also skips backends that are not yet
        // initialized.
        if (backend != null && backend.isInitialized()) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.stopRemoveAdButtonAnimation(makeButtonVisibleIfLoaded);
                }
            });
        }
    }

    public static void unregisterBackendListener(IAdBackendListener listener) {
        backendListeners.remove(listener);
    }

}
