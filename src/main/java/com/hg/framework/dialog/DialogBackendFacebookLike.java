/*
 * Shows a dialog asking the user to like a page, with a back button and a like button that opens
 * the configured URL, and stops offering it once the user has liked. Texts, the URL and a debug
 * switch come from the metadata map at construction. The liked flag is read from the
 * "frameworkData" shared preferences and written back there when it turns true. requestDialog
 * consults checkShowDialog and then posts the dialog to the UI thread. Clicks, cancel and
 * sendDialogButtonPressed all end in onLikeClicked or onBackClicked, which report button 0 for
 * like and 1 for back through DialogManager.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendFacebookLike implements DialogBackend
{
    private final String dialogName;

    private final boolean debugLogs;

    private final String title;
    private final String message;
    private final String backButtonText;
    private final String likeButtonText;

    private final String likeUrl;

    /**
     * Volatile because the dialog's click handlers write it on the UI thread, while
     * checkShowDialog and sendDialogButtonPressed read or write it on whichever thread calls them.
     */
    private volatile boolean hasLiked;

    public DialogBackendFacebookLike(String dialogName, HashMap<String, String> metaData)
    {
        this.dialogName = dialogName;

        debugLogs = FrameworkWrapper.getBooleanProperty("facebook.debug.logs", metaData, false);

        title = FrameworkWrapper.getStringProperty("facebook.title", metaData, "");
        message = FrameworkWrapper.getStringProperty("facebook.message", metaData, "");
        backButtonText = FrameworkWrapper.getStringProperty("facebook.back.button", metaData, "");
        likeButtonText = FrameworkWrapper.getStringProperty("facebook.like.button", metaData, "");

        likeUrl = FrameworkWrapper.getStringProperty("facebook.like.url",
                metaData, null);

        // The flag is loaded, and may be persisted, before the URL check below, so a constructor
        // that then fails can still have written the preference.
        hasLiked = loadHasLiked(metaData);

        // A missing URL is fatal: the error is logged and IllegalArgumentException stops
        // construction, so a built instance always has a non-null likeUrl. Empty button and
        // message texts are allowed because they default to "".
        if (likeUrl == null)
        {
            final StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("DialogBackendFacebook(");
            errorMsg.append(dialogName);
            errorMsg.append("): ctor()\n");
            errorMsg.append("    ERROR creating the plugin");

            if (likeUrl == null)
            {
                errorMsg.append("\n    Missing facebook url, use ");
                errorMsg.append("facebook.like.url");
                errorMsg.append(" to set an URL");
            }

            FrameworkWrapper.logError(errorMsg.toString());
            throw new IllegalArgumentException("Failed to create DialogBackend-Facebook module: " + dialogName);
        }
    }

    /**
     * The stored preference wins; the metadata flag is consulted only when the preference is
     * false, and a true metadata value is saved at once. Example: preference false and
     * facebook.has.liked set to true gives true and writes it, so later launches read true from
     * preferences even if the metadata entry is gone. Nothing in this class ever writes false.
     */
    private boolean loadHasLiked(HashMap<String, String> metaData)
    {
        boolean hasLiked = FrameworkWrapper.getActivity()
                .getSharedPreferences("frameworkData", 0)
                .getBoolean("dialog.facebook.has.liked", false);

        if (!hasLiked)
        {
            hasLiked = FrameworkWrapper.getBooleanProperty("facebook.has.liked", metaData, false);

            if (hasLiked)
            {
                saveHasLiked(hasLiked);
            }
        }

        return hasLiked;
    }

    private void onBackClicked()
    {
        DialogManager.fireOnDialogButtonPressed(dialogName, 1);

    }

    /**
     * The flag is set and saved before the URL opens, so the dialog stops being offered even if
     * opening the URL fails or the app leaves; the like is then reported as button 0.
     */
    private void onLikeClicked()
    {
        if (!hasLiked)
        {
            hasLiked = true;
            saveHasLiked(hasLiked);
        }

        FrameworkWrapper.openURL(likeUrl);

        DialogManager.fireOnDialogButtonPressed(dialogName, 0);
    }

    private void saveHasLiked(boolean hasLiked)
    {
        final SharedPreferences dataPrefs = FrameworkWrapper.getActivity()
                .getSharedPreferences("frameworkData", 0);

        final SharedPreferences.Editor dataPrefsEditor = dataPrefs.edit();
        dataPrefsEditor.putBoolean("dialog.facebook.has.liked", hasLiked);
        // commit() writes synchronously, so the flag is on disk before the like handler goes on to
        // open the URL.
        dataPrefsEditor.commit();
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendFacebook(" + dialogName + "): checkShowDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // Forced requests bypass the liked flag. Any other request type shows the dialog only
        // while the user has not liked.
        if (requestType == DialogRequestType.DIALOG_REQUEST_TYPE_FORCED)
        {
            // Always show the dialog for forced requests
            return true;
        }

        return !hasLiked;
    }


    @Override
    public void dispose()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendFacebook(" + dialogName + "): dispose()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public void init()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendFacebook(" + dialogName + "): init()\n"
                    + "    Title: " + title + "\n"
                    + "    Message: " + message + "\n"
                    + "    Back Button: " + backButtonText + "\n"
                    + "    Like Button: " + likeButtonText + "\n"
                    + "    Like URL: " + likeUrl + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public boolean requestDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendFacebook(" + dialogName + "): requestDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        if (!checkShowDialog(requestType))
        {
            return false;
        }

        // Returns true as soon as the dialog is posted to the UI thread, before it is actually
        // shown.
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(backButtonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackClicked();
                    }
                });
                builder.setPositiveButton(likeButtonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onLikeClicked();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Same behavior like when the back button is pressed
                        onBackClicked();
                    }
                });

                builder.create();
                builder.show();

            }
        });

        return true;
    }

    @Override
    public void sendDialogButtonPressed(int buttonNumber)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendFacebook(" + dialogName + "): sendDialogButtonPressed()\n"
                    + "    Button: " + buttonNumber + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // Button numbers match those reported by the click handlers. 0 runs the like path, which
        // saves the flag and opens the URL, and 1 runs the back path. Any other value is only
        // logged.
        if (buttonNumber == 0)
        {
            // Like button
            onLikeClicked();
        }
        else if (buttonNumber == 1)
        {
            // Back button
            onBackClicked();
        }
        else
        {
            FrameworkWrapper.logError("DialogBackendFacebook: Invalid Button Number: " + buttonNumber);
        }
    }

}
