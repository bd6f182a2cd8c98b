/*
 * Stands in for a real dialog back-end that keeps no state beyond its name: init and dispose are
 * empty, both queries return false, and a button press is ignored.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

/**
 * Dummy implementation for the dialog manager: it never shows a dialog, so every request is
 * refused and there is no button to press.
 */
public class DialogBackendDummy implements DialogBackend {

    /**
     * Stored but not used; no dialog callbacks are fired.
     */
    String backendName;

    /**
     * Create a new DialogBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public DialogBackendDummy(String backendName, HashMap<String, String> properties) {
        // The properties map is not read.
        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : DialogBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {}

    @Override
    public void dispose() {}

    @Override
    public boolean checkShowDialog(DialogRequestType requestType) {
        // Returns false for every type, even DIALOG_REQUEST_TYPE_FORCED, so a forced dialog is
        // refused too.
        return false;
    }

    @Override
    public boolean requestDialog(DialogRequestType requestType) {
        return false;
    }

    /**
     * The id is dropped, because no dialog exists for it to belong to.
     */
    @Override
    public void sendDialogButtonPressed(int buttonId) {}
}
