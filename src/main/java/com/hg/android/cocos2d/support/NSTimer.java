/*
 * Wraps a reflective call to a named public method on a target object. create looks up the method
 * and registers the timer with the shared GLRenderer. When user data is given, the method's only
 * parameter type is the user data's runtime class, and getMethod matches that type exactly, so a
 * method declared with a supertype is not found. tick invokes the method, and a non-repeating
 * timer unregisters itself after its first call.
 */
package com.hg.android.cocos2d.support;

import android.util.Log;


import java.lang.reflect.Method;

public class NSTimer {
	private Object mTarget;
	private Method mMethod;
	private float interval;
	private float currentInterval;
	private Object mUserData;
	private boolean mRepeat;
	
	public static NSTimer create(float interval, Object target, String selector, Object userData, boolean repeat) {
		NSTimer t = new NSTimer();
		t.mTarget = target;
		t.interval = interval;
		t.currentInterval = 0.0f;
		t.mRepeat = repeat;
		
		try {
			if (userData != null) {
				t.mUserData = userData;
				t.mMethod = target.getClass().getMethod(selector, userData.getClass());
			} else {
				t.mMethod = target.getClass().getMethod(selector);
			}
			GLRenderer.sharedInstance().registerTimer(t);
		} catch (Exception e) {
			Log.e("NSTimer", "NSTimer.create(): ", e);
			// Any lookup or registration failure yields null, so callers must check the result.
			return null;
		}
		
		return t;
	}
	
	public void invalidate() {
		GLRenderer.sharedInstance().removeTimer(this);
	}
    
	public void tick(float deltaT) {
		try {
			if (mUserData == null) {
				mMethod.invoke(mTarget);
			} else {
				mMethod.invoke(mTarget, mUserData);
			}
			if (!mRepeat) {
				invalidate();
			}
		} catch (Exception e) {
			Log.e("NSTimer", "NSTimer.run(): ", e);
		}
	}
}
