/*
 * Both queries take a DialogRequestType and answer with a boolean; sendDialogButtonPressed passes
 * a button id in.
 */
package com.hg.framework.manager;

/**
 * A dialog back-end, created by DialogManager.create.
 */
public interface DialogBackend {
	public void init();
	public void dispose();
	public boolean checkShowDialog(DialogRequestType requestType);
	public boolean requestDialog(DialogRequestType requestType);
	public void sendDialogButtonPressed(int buttonId);
}
