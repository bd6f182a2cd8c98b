/*
 * One callback, giving the back-end id and the id of the pressed button.
 */
package com.hg.framework.listener;

/**
 * Receives the button presses that NativeMessageHandler routes from DialogManager.
 */
public interface IDialogBackendListener {
	public void onDialogButtonPressed(String backendId, int buttonId);
}
