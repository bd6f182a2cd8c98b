/*
 * Holds one key delegate with its priority, swallow flag and the scan codes it has claimed;
 * CCKeyDispatcher creates it through handlerWithDelegate and reads these values during dispatch.
 */
package com.hg.android.cocos2d.platforms.android;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCMacros;

import java.util.ArrayList;

/**
 * A key handler delegate.
 */
public class CCKeyHandler extends NSObject {
	
	protected Object delegate;
	protected int priority;
	/**
	 * Scan codes of presses this delegate accepted; CCKeyDispatcher adds one when ccKeyDown
	 * returns true and removes it on the matching release.
	 */
	protected ArrayList<Integer> claimedEvents;
	protected boolean swallowsTouches;
	
	public CCKeyHandler() { }

	public static <T extends CCKeyHandler> T handlerWithDelegate(Class<T> c, Object del, int pri, boolean swt) {
		final CCKeyHandler that = NSObject.alloc(c);
		that.initWithDelegate(del, pri, swt);
		return (T) that;
	}
	
	/**
	 * Must run before use, since claimedEvents is created only here.
	 */
	public void initWithDelegate(Object del, int pri, boolean swt) {
		super.init();

		setDelegate(del);
		priority = pri;
		claimedEvents = new ArrayList<Integer>(2);
		swallowsTouches = swt;
	}

    /**
     * The piority of the delegate
    */
	public int priority() {
		return priority;
	}
	
    /**
     * The scan codes of the key events claimed by this handler.
     */
	public ArrayList<Integer> claimedEvents() {
		return claimedEvents;
	}
	
	public Object delegate() {
		return delegate;
	}
	
	public boolean swallowsTouches() {
		return swallowsTouches;
	}
	
	public void setDelegate(Object del) {
		delegate = del;
	}
	
	public void setPriority(int pri) {
		priority = pri;
	}
	
	public void setSwallowsTouches(boolean swt) {
		swallowsTouches = swt;
	}

	@Override
	public void dealloc() {
		CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
		super.dealloc();
	}	
}
