/*
 * Keeps a static registry of analytics backends keyed by id, creates them by reflection from a
 * class name, and forwards init, dispose, view and event calls to the matching backend on the UI
 * thread. Nothing is returned to the caller and no native callback is sent, and calls for an
 * unknown id are dropped. The logEvent variants differ only in which logEvent overload of the
 * backend they reach.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * General analytics backend manager.
 */
public class AnalyticsManager {
    private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();

    /**
     * Needs a public (String, HashMap) constructor; the listed reflection failures are printed and
     * give null, so create() returns false.
     */
    private static AnalyticsBackend createBackend(String backendId, String objcClass, HashMap<String, String> backendArgs) {
        try {
            Class<?> anyClass = Class.forName(objcClass);
            return (AnalyticsBackend) anyClass.getConstructor(String.class, HashMap.class).newInstance(backendId, backendArgs);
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
     * The handle is not stored, and this manager sends no callbacks.
     */
    public static void configure(int callbackHandle) {
    }

    /**
     * Registering an id twice overwrites the earlier backend without disposing it.
     */
    public static boolean create(String backendId, String backendClass, HashMap<String, String> backendArgs) {
        AnalyticsBackend backend = createBackend(backendId, backendClass, backendArgs);

        if (backend != null) {
            backends.put(backendId, backend);
            return true;
        }

        return false;
    }

    public static void dispose(String backendId) {
        // The entry is removed at once, so later calls for this id are dropped even before the
        // backend's dispose() runs on the UI thread.
        final AnalyticsBackend backend = backends.remove(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * The arguments are final so the posted Runnable can capture them; the same holds for the
     * event methods below.
     */
    public static void enterView(String backendId, final String viewName) {
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            // Called off the UI thread, the work is queued and runs after this method returns; on
            // the UI thread, runOnUiThread runs it at once.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.enterView(viewName);
                }
            });
        }
    }

    public static void init(String backendId) {
        // An unknown id is ignored, as in the other calls.
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.init();
                }
            });
        }
    }

    public static void logEvent(String backendId, final String eventId) {
        final AnalyticsBackend backend = backends.get(backendId);

        // Calls posted from one thread reach the backend in posting order.
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.logEvent(eventId);
                }
            });
        }
    }

    /**
     * Passes one integer parameter under the given key.
     */
    public static void logEventWithIntegerParameter(String backendId, final String eventId, final String key, final int value) {
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.logEvent(eventId, key, value);
                }
            });
        }
    }

    public static void logEventWithStringParameter(String backendId, final String eventId, final String key, final String value) {
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.logEvent(eventId, key, value);
                }
            });
        }
    }

    /**
     * Sends a string parameter under the given key together with the number n.
     */
    public static void logEventWithStringParameterAndValue(String backendId, final String eventId, final String key, final String value, final int n) {
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.logEvent(eventId, key, value, n);
                }
            });
        }
    }

    /**
     * Sends the event with a number n and no key.
     */
    public static void logEventWithValue(String backendId, final String eventId, final int n) {
        final AnalyticsBackend backend = backends.get(backendId);

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backend.logEvent(eventId, n);
                }
            });
        }
    }
}
