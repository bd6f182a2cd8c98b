/*
 * Holds one joystick delegate with its priority, swallow flag and the pointer ids it owns;
 * CCSonyJoystickDispatcher creates it via handlerWithDelegate and reads these values for each
 * pointer it dispatches.
 */
package com.hg.android.cocos2d.platforms.android;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCMacros;

import java.util.ArrayList;

/**
 * A joystick handler delegate.
 */
public class CCSonyJoystickHandler extends NSObject {
	
	protected Object delegate;
	protected int priority;
	/**
	 * Pointer ids whose press the delegate accepted; an id is added on a claimed ccJoystickDown
	 * and removed after ccJoystickUp.
	 */
	protected ArrayList<Integer> claimedTouches;
	protected boolean swallowsTouches;
	
	public CCSonyJoystickHandler() { }

	@SuppressWarnings("unchecked")
	public static <T extends CCSonyJoystickHandler> T handlerWithDelegate(Class<T> c, Object del, int pri, boolean swt) {
		final CCSonyJoystickHandler that = NSObject.alloc(c);
		that.initWithDelegate(del, pri, swt);
		return (T) that;
	}
	
	/**
	 * Must run before use, since claimedTouches is created only here.
	 */
	public void initWithDelegate(Object del, int pri, boolean swt) {
		super.init();

		setDelegate(del);
		priority = pri;
		claimedTouches = new ArrayList<Integer>(2);
		swallowsTouches = swt;
	}

    /**
     * The piority of the delegate
    */
	public int priority() {
		return priority;
	}
	
	/**
	 * The pointer ids claimed by this handler.
	 */
	public ArrayList<Integer> claimedTouches() {
		return claimedTouches;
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
