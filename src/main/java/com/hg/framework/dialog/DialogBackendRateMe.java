package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Dialog backend which implements the RateMe Dialog:
 * <br/>
 * <br/>
 * Properties:
 * <ul>
 *   <li><u>rateme.url</u>: The url for [rate now] button.</li>
 *   <li><u>rateme.has.rated</u>: Flag to mark if the game was already rated or not.</li>
 *   <li><u>rateme.timeout</u>: List of timeout values (in minutes).</li>
 *   <li><u>rateme.timeout.index</u>: Current index to displayed timeout.</li>
 *   <li><u>rateme.next.notification.time</u>: Absolute time for next notification.</li>
 * </ul>
 */
public class DialogBackendRateMe implements DialogBackend {

    /**
     * Name passed to every DialogManager callback, so listeners can tell which dialog fired.
     */
    private final String dialogName;
    private final boolean debugLogs;
    private final String title;
    private final String message;
    private final String rateButtonText;
    private final String laterButtonText;
    private final String rateMeUrl;
    private final ArrayList<Integer> timeouts;

    /**
     * Volatile because the button handlers run on the UI thread while checkShowDialog may be
     * called from another thread.
     */
    private volatile boolean hasRated;
    private volatile long nextNotificationTime;
    private volatile int timeoutIndex;

    /**
     * Create a new DialogBackendRateMe with the requested name, using the requested properties.
     *
     * @param dlgName The name given to the instance.
     * @param properties The properties for this dialog.
     */
    public DialogBackendRateMe(String dlgName, HashMap<String, String> properties) {
        this.dialogName = dlgName;

        debugLogs = FrameworkWrapper.getBooleanProperty("rateme.debug.logs", properties, false);

        this.title = FrameworkWrapper.getStringProperty("rateme.title", properties, "");
        this.message = FrameworkWrapper.getStringProperty("rateme.message", properties, "");
        this.rateButtonText = FrameworkWrapper.getStringProperty("rateme.rate.button", properties, "");
        this.laterButtonText = FrameworkWrapper.getStringProperty("rateme.later.button", properties, "");
        // Null when the property is absent; it is passed on unchanged to
        // FrameworkWrapper.openRateMe.
        this.rateMeUrl = FrameworkWrapper.getStringProperty("rateme.url", properties, null);

        // Timeout values are given in minutes.
        // Convert all values to seconds in order to ease calculations later.
        timeouts = new ArrayList<Integer>();
        // One bad entry, such as "15;x", discards the whole list so the defaults below are used
        // instead of a partial list.
        try {
            String timeout = FrameworkWrapper.getStringProperty("rateme.timeout", properties, "");
            String[] timeoutList = timeout.split(";");
            for (String t : timeoutList) {
                timeouts.add(Integer.valueOf(t) * 60);
            }
        } catch (Exception e) {
            timeouts.clear();
        }
        // An empty property also ends up here, because Integer.valueOf("") throws and clears the
        // list.
        if (timeouts.size() == 0) {
            timeouts.add(300 * 3); // 15 min
            timeouts.add(60 * 60 * 24);  // 1 day
            timeouts.add(60 * 60 * 24 * 3); // 3 days
            timeouts.add(60 * 60 * 24 * 7); // 1 week
        }
        // Sorting makes the delays only grow as the index advances, whatever order the property
        // lists them in.
        Collections.sort(timeouts);

        loadState(properties);
    }

    // -----------------------------------------------------------------------------------------------------
    // Private
    // -----------------------------------------------------------------------------------------------------

    /**
     * Load the persistent values of this dialog back-end from the persistent storage.
     *
     * @param properties The properties for this dialog back-end.
     */
    private void loadState(HashMap<String, String> properties) {
        SharedPreferences sp = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", 0);

        // Stored state wins over the properties; the properties only seed the first run.
        hasRated = sp.getBoolean("dialog.rateme.has.rated", false);
        nextNotificationTime = sp.getLong("dialog.rateme.next.notification.time", 0L);
        timeoutIndex = sp.getInt("dialog.rateme.timeout.index", -1);

        // An index of -1 with no rating means nothing was stored yet, so the values are taken from
        // the properties once and persisted if any differ from the defaults.
        if (!hasRated && timeoutIndex == -1) {
            hasRated = FrameworkWrapper.getBooleanProperty("rateme.has.rated", properties, false);
            timeoutIndex = FrameworkWrapper.getIntegerProperty("rateme.timeout.index", properties, -1);
            nextNotificationTime = FrameworkWrapper.getLongProperty("rateme.next.notification.time", properties, 0L);
            if (hasRated || timeoutIndex != -1 || nextNotificationTime != 0) {
                saveState();
            }
        }

        // Still -1 on a fresh install, so advancing moves to index 0 and schedules the first
        // prompt at the shortest delay, 15 minutes with the defaults.
        if (timeoutIndex == -1) {
            advanceTimeout();
        }
    }

    /**
     * Store the persistent values of this dialog back-end in persistent storage.
     */
    private void saveState() {
        SharedPreferences sp = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", 0);

        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("dialog.rateme.has.rated", hasRated);
        spe.putLong("dialog.rateme.next.notification.time", nextNotificationTime);
        spe.putInt("dialog.rateme.timeout.index", timeoutIndex);
        // commit() writes synchronously, so the state is on disk before the button event is fired.
        spe.commit();
    }

    /**
     * Advance the timeout index (i.e. timeout time) to the next level and add the timeout time to
     * the current time to set the new absolute time for the next notification.
     */
    private void advanceTimeout() {
        // The index stops at the last entry, so once the longest delay is reached every later
        // dismissal repeats it.
        timeoutIndex++;
        if (timeoutIndex >= timeouts.size()) {
            timeoutIndex = timeouts.size() - 1;
        }

        // Timeouts are stored in seconds; with the default list, index 1 gives now + 86400 * 1000
        // ms.
        nextNotificationTime = System.currentTimeMillis() + (timeouts.get(timeoutIndex) * 1000L);
    }

    /**
     * Used for the later button, a back press or cancel, and any external button other than 0;
     * each of these pushes the next prompt further out.
     */
    private void handleDismiss() {
        if (debugLogs) {
            FrameworkWrapper.logDebug("DialogBackendRateMe(" + dialogName + "): onBackClicked()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        advanceTimeout();
        saveState();
        DialogManager.fireOnDialogButtonPressed(dialogName, 1);
    }

    /**
     * After this the default and custom request types never show the dialog again, since hasRated
     * is persisted.
     */
    private void handleRateClicked() {
        if (debugLogs) {
            FrameworkWrapper.logDebug("DialogBackendRateMe(" + dialogName + "): onRatemeClicked()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        hasRated = true;
        saveState();
        DialogManager.fireOnDialogButtonPressed(dialogName, 0);
        // State is saved and listeners notified before leaving the app for the rating page.
        FrameworkWrapper.openRateMe(rateMeUrl);
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : DialogBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void dispose() {
        if (debugLogs) {
            FrameworkWrapper.logDebug("DialogBackendRateMe(" + dialogName + "): dispose()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void init() {
        if (debugLogs) {
            FrameworkWrapper.logDebug("DialogBackendRateMe(" + dialogName + "): init()\n"
                    + "    Title: " + title + "\n"
                    + "    Message: " + message + "\n"
                    + "    Rate Now Button: " + rateButtonText + "\n"
                    + "    Rate Later Button: " + laterButtonText + "\n"
                    + "    Rateme URL: " + rateMeUrl + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType) {
        switch (requestType) {
            case DIALOG_REQUEST_TYPE_DEFAULT:
                // show only if not rated yet and the next notification time has been reached
                return !(hasRated || (System.currentTimeMillis() < nextNotificationTime));
            case DIALOG_REQUEST_TYPE_CUSTOM:
                return !hasRated;
        }

        // Any other request type always shows the dialog.
        return true;
    }

    @Override
    public boolean requestDialog(DialogRequestType requestType) {
        if (debugLogs) {
            FrameworkWrapper.logDebug("DialogBackendRateMe(" + dialogName + "): requestDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        if (checkShowDialog(requestType)) {
            // The dialog must be built on the UI thread, so this returns true before it is
            // actually visible.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setNegativeButton(laterButtonText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleDismiss();
                        }
                    });
                    builder.setPositiveButton(rateButtonText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleRateClicked();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleDismiss();
                        }
                    });

                    builder.create();
                    // show() creates the dialog itself, so the earlier create() result goes
                    // unused.
                    builder.show();
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void sendDialogButtonPressed(int button) {
        // button 0 is the rate button, anything else counts as "later"
        if (button == 0) {
            // Lets the game trigger the same outcome without the dialog, using the same button
            // numbering as fireOnDialogButtonPressed.
            handleRateClicked();
        } else {
            handleDismiss();
        }
    }
}
