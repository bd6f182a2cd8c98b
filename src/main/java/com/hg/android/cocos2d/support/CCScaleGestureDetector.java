/*
 * Overrides nothing, so it behaves exactly as the platform detector does with the given context
 * and listener.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector CCTouchDispatcher feeds every touch with once it is set (setScaleDetector);
 * the listener given to it hears the pinch.
 */
public class CCScaleGestureDetector extends ScaleGestureDetector {

	public CCScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		super(context, listener);
	}
}
