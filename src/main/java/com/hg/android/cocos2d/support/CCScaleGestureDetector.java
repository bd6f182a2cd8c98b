package com.hg.android.cocos2d.support;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector CCTouchDispatcher feeds every touch with (setScaleDetector). Its listener
 * tells the dispatcher through setHandleGeture while a pinch runs.
 */
public class CCScaleGestureDetector extends ScaleGestureDetector {

	public CCScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		super(context, listener);
	}
}
