/*
 * Sizes itself from the director's window size in init and again in onViewChanged, so both must
 * run while the director has a window. Key delegation follows onEnter and onExit, and a key
 * claimed in ccKeyDown comes back as ccKeyUp, which does nothing unless a subclass overrides it.
 */
package com.hg.android.cocos2d;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

/**
 * The root node of what the director shows. Covers the whole window, anchored at its centre.
 * While it runs (onEnter to onExit) it takes the key events, so subclasses handle the Back key in
 * ccKeyUp.
 */
public class CCScene extends CCNode implements CCKeyDelegate {

	public CCScene() {
	}

	@Override
	public void init() {
		super.init();
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		// With the relative anchor point off, the scene's position stays its lower-left corner,
		// while the centre anchor serves for scaling and rotation.
		setIsRelativeAnchorPoint(false);
		setAnchorPoint(CGGeometry.CGPointMake(0.5f, 0.5f));
		setContentSize(s);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, 0, false);
	}

	@Override
	public void onExit() {
		// Removed before super.onExit, the reverse of the order in onEnter.
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/** The window size changed: the scene keeps covering it. */
	public void onViewChanged() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	/** Claims every key, so that its release reaches ccKeyUp. */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}
