/*
 * Shows a dialog offering one store item for purchase, with a back button and a store button that
 * starts the purchase through BillingManager. The item id, store module, texts and a debug switch
 * come from the metadata map at construction. The dialog is only offered while BillingManager
 * reports the item as not yet bought. requestDialog checks that, posts the dialog to the UI thread
 * and returns true. Clicks, cancel and sendDialogButtonPressed end in onStoreClicked or
 * onBackClicked, which report the press to DialogManager. No field changes after construction.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendPurchaseItem implements DialogBackend
{
    private final String dialogName;

    private final boolean debugLogs;

    private final String title;
    private final String message;
    private final String backButtonText;
    private final String storeButtonText;

    /**
     * itemId and storeModule are both required: if either is missing the constructor throws, so an
     * instance always has both non-null.
     */
    private final String itemId;
    private final String storeModule;

    public DialogBackendPurchaseItem(String dialogName, HashMap<String, String> metaData)
    {
        this.dialogName = dialogName;

        debugLogs = FrameworkWrapper.getBooleanProperty("purchase.debug.logs", metaData, false);

        title = FrameworkWrapper.getStringProperty("purchase.title", metaData, "");
        message = FrameworkWrapper.getStringProperty("purchase.message", metaData, "");
        backButtonText = FrameworkWrapper.getStringProperty("purchase.back.button", metaData, "");
        storeButtonText = FrameworkWrapper.getStringProperty("purchase.store.button", metaData, "");

        itemId = FrameworkWrapper.getStringProperty("purchase.store.item",
                metaData, null);

        storeModule = FrameworkWrapper.getStringProperty("purchase.store.module",
                metaData, null);

        // Both keys are checked together so that the logged error lists every missing one before
        // construction fails with IllegalArgumentException.
        if ((itemId == null) || (storeModule == null))
        {
            final StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("DialogBackendPurchaseItem(");
            errorMsg.append(dialogName);
            errorMsg.append("): ctor()\n");
            errorMsg.append("    ERROR creating the plugin");

            if (itemId == null)
            {
                errorMsg.append("\n    Missing item identifier use ");
                errorMsg.append("purchase.store.item");
                errorMsg.append(" to set an item");
            }

            if (storeModule == null)
            {
                errorMsg.append("\n    Missing store module use ");
                errorMsg.append("purchase.store.module");
                errorMsg.append(" to set a store module");
            }

            FrameworkWrapper.logError(errorMsg.toString());
            throw new IllegalArgumentException("Failed to create DialogBackend-PurchaseItem module: " + dialogName);
        }
    }

    private void onBackClicked()
    {
        // Reports button 0, both for the back button and for cancel.
        DialogManager.fireOnDialogButtonPressed(dialogName, 0);
    }

    private void onStoreClicked()
    {
        // The press is reported as button 1 before the purchase request starts. The outcome of the
        // purchase is left to BillingManager.
        DialogManager.fireOnDialogButtonPressed(dialogName, 1);

        BillingManager.requestPurchase(storeModule, itemId);
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendPurchaseItem(" + dialogName + "): checkShowDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // The request type is only logged, so even forced requests are refused once the item is
        // owned. The answer is read from BillingManager on each call and nothing is cached.
        return BillingManager.isItemPurchased(storeModule, itemId) == false;
    }


    @Override
    public void dispose()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendPurchaseItem(" + dialogName + "): dispose()\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public void init()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendPurchaseItem(" + dialogName + "): init()\n"
                    + "    Title: " + title + "\n"
                    + "    Message: " + message + "\n"
                    + "    Back Button: " + backButtonText + "\n"
                    + "    Store Button: " + storeButtonText + "\n"
                    + "    Store Item: " + itemId + "\n"
                    + "    Store Module: " + storeModule + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }
    }

    @Override
    public boolean requestDialog(DialogRequestType requestType)
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug("DialogBackendPurchaseItem(" + dialogName + "): requestDialog()\n"
                    + "    RequestType: " + requestType + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        if (!checkShowDialog(requestType))
        {
            return false;
        }

        // Returns true once the dialog is posted to the UI thread, before it is shown.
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
                builder.setPositiveButton(storeButtonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onStoreClicked();
                    }
                });
                // Cancelling the dialog, for example with the device back key, runs the same path
                // as the back button.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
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
            FrameworkWrapper.logDebug("DialogBackendPurchaseItem(" + dialogName + "): sendDialogButtonPressed()\n"
                    + "    Button: " + buttonNumber + "\n"
                    + "    Thread: " + FrameworkWrapper.getThreadInfo()
                    );
        }

        // 0 starts the store path, including the purchase request, and 1 the back path. Any other
        // value is only logged.
        if (buttonNumber == 0)
        {
            // Store button
            onStoreClicked();
        }
        else if (buttonNumber == 1)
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
