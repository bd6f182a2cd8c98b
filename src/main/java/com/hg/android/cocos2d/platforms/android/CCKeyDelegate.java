/*
 * CCScene implements it, registering on enter and leaving on exit, so key handling reaches the
 * running scene through the shared dispatcher.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

/**
 * Receives key events from CCKeyDispatcher. Only a delegate that returns true from the initial
 * ccKeyDown gets the repeats and the ccKeyUp of that key.
 */
public interface CCKeyDelegate {
	boolean ccKeyDown(KeyEvent event, int keyCode);

	void ccKeyUp(KeyEvent event, int keyCode);
}
