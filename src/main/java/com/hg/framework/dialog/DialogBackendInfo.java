/*
 * Shows an information dialog with a back button and, unless disabled in metadata, a policy button
 * that opens a policy page built from a configured base URL. All texts and switches are read from
 * the metadata map at construction. checkShowDialog always allows the dialog, so requestDialog
 * always posts it to the UI thread and returns true. Button clicks, cancel and
 * sendDialogButtonPressed all lead to onPolicyClicked or onBackClicked, which report the press to
 * DialogManager.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendInfo implements DialogBackend
{
    private final String dialogName;

    private final boolean debugLogs;

    private final String title;
    private final String message;
    private final String backButtonText;
    private final String policyButtonText;
    /**
     * When true, the policy button is left off the dialog and no policy URL is required or built.
     */
    private final boolean policyDisabled;

    /**
     * Stays null when the policy is disabled, and init then logs it as "null". Otherwise it holds
     * the full URL assembled at the end of the constructor.
     */
    private String policyUrl = null;

    public DialogBackendInfo(String dialogName, HashMap<String, String> metaData)
    {
        this.dialogName = dialogName;

        debugLogs = FrameworkWrapper.getBooleanProperty("info.debug.logs", metaData, false);

        title = FrameworkWrapper.getStringProperty("info.title", metaData, "");
        message = FrameworkWrapper.getStringProperty("info.message", metaData, "");
        backButtonText = FrameworkWrapper.getStringProperty("info.back.button", metaData, "");
        policyButtonText = FrameworkWrapper.getStringProperty("info.policy.button", metaData, "");
        policyDisabled = FrameworkWrapper.getBooleanProperty("info.disable.policy", metaData, false);

        final String policyUrlTemp = FrameworkWrapper.getStringProperty("info.policy.url",
                metaData, null);

        // This early return skips both the URL check and the URL build, so a missing
        // info.policy.url is not an error when the policy is disabled.
        if (policyDisabled)
        {
            return;
        }

        if (policyUrlTemp == null)
        {
            final StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("DialogBackendInfo(");
            errorMsg.append(dialogName);
            errorMsg.append("): ctor()\n");
            errorMsg.append("    ERROR creating the plugin");

            if (policyUrlTemp == null)
            {
                errorMsg.append("\n    Missing policy url, use ");
                errorMsg.append("info.policy.url");
                errorMsg.append(" to set an URL");
            }

            FrameworkWrapper.logError(errorMsg.toString());
            throw new IllegalArgumentException("Failed to create DialogBackend-Info module: " + dialogName);
        }

        // Appends the package name and current locale as query parameters. Example: base B,
        // package P and locale L give B/?app=P&lng=L. The base is used as given, so a base ending
        // in a slash yields a double slash.
        policyUrl = policyUrlTemp
                + "/?app=" + FrameworkWrapper.getPackageName()
                + "&lng=" + FrameworkWrapper.getCurrentLocale();
    }

    private void onBackClicked()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): onBackClicked()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // Reports button 1 whether or not the policy button is shown.
        DialogManager.fireOnDialogButtonPressed(dialogName, 1);
    }

    private void onPolicyClicked()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): onPolicyClicked()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // The URL opens before the press is reported as button 0.
        FrameworkWrapper.openURL(policyUrl);

        DialogManager.fireOnDialogButtonPressed(dialogName, 0);
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): checkShowDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // The request type is only logged, so every request, forced or not, shows this dialog.
        return true;
    }


    @Override
    public void dispose()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): dispose()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public void init()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): init()\n"
                    + "    Title: " + title + "\n"
                    + "    Message: " + message + "\n"
                    + "    Back Button: " + backButtonText + "\n"
                    + "    Policy Button: " + policyButtonText + "\n"
                    + "    Policy URL: " + policyUrl + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public boolean requestDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): requestDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        if (!checkShowDialog(requestType))
        {
            return false;
        }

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

                // Without the policy button the dialog has only the back button, and cancel still
                // maps to back.
                if (!policyDisabled)
                {
                    builder.setPositiveButton(policyButtonText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onPolicyClicked();
                        }
                    });
                }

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
            FrameworkWrapper.logDebug("DialogBackendInfo(" + dialogName + "): checkShowDialog()\n"
                    + "    Button: " + buttonNumber + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // Button numbers depend on the policy switch. With the policy enabled, 0 is policy and 1
        // is back; with it disabled, back moves to 0 and policy gets -1. Example: with the policy
        // disabled, buttonNumber 1 matches neither, so only an error is logged.
        int policyButton = 0;
        int backButton = 1;

        if (policyDisabled)
        {
            policyButton = -1;
            backButton = 0;
        }

        if (buttonNumber == policyButton)
        {
            // Policy button
            onPolicyClicked();
        }
        else if (buttonNumber == backButton)
        {
            // Back button
            onBackClicked();
        }
        else
        {
            FrameworkWrapper.logError("Invalid Button Number: " + buttonNumber);
        }
    }

}
