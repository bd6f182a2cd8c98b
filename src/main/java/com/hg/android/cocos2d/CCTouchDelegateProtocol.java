/*
 * Offers two listener shapes: a targeted delegate gets one UITouch per call and claims it in
 * ccTouchBegan, while a standard delegate gets the raw MotionEvents in a list. Both share the
 * phases begin, move, end and cancel.
 */
package com.hg.android.cocos2d;

import android.view.MotionEvent;

import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

/** The two kinds of touch delegates the touch dispatcher serves. */
public class CCTouchDelegateProtocol {

	/**
	 * Gets the touches one by one. Only a delegate that returns true from ccTouchBegan gets the
	 * later events of that touch.
	 */
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		void ccTouchCancelled(UITouch touch);
	}

	/** Gets all touch events of a frame at once. */
	public interface CCStandardTouchDelegate {
		boolean ccTouchBegan(ArrayList<MotionEvent> events);

		void ccTouchMoved(ArrayList<MotionEvent> events);

		void ccTouchEnded(ArrayList<MotionEvent> events);

		void ccTouchCancelled(ArrayList<MotionEvent> events);
	}
}
