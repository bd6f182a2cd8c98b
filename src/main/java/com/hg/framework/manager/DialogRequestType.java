/*
 * Ordinals follow declaration order: DEFAULT is 0, CUSTOM is 1, FORCED is 2.
 */
package com.hg.framework.manager;

/**
 * How a dialog is asked for: when its rules allow it, by the game's own choice, or always.
 */
public enum DialogRequestType {
	DIALOG_REQUEST_TYPE_DEFAULT,
	DIALOG_REQUEST_TYPE_CUSTOM,
	DIALOG_REQUEST_TYPE_FORCED
}
