/*
 * Holds the state of one touch pointer, built from Android MotionEvents. updateFromMotionEvent
 * converts the pointer's raw coordinates to content units, folds its action into a phase, and
 * keeps the prior position for deltas. locationInView and previousLocationInView return reused
 * point objects, so each call overwrites what earlier callers were given.
 */
package com.hg.android.cocos2d.support;

import android.util.Log;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;

public class UITouch{
	private float prevPointerX, prevPointerY;

	private int pointerID = -1;
	private int phase;
	private float pointerX;
	private float pointerY;
	
	private CGGeometry.CGPoint locationCache = new CGGeometry.CGPoint();
	private CGGeometry.CGPoint prevLocationCache;
	
	public void dispose() {
		pointerID = -1;
		prevPointerX = 0;
		prevPointerY = 0;
	}
	
	public int getPointerID() {
		return pointerID;
	}

	public CGGeometry.CGPoint locationInView(){
		locationCache.x = pointerX;
		locationCache.y = pointerY;
		return locationCache;
	}

	public int phase() {
		return this.phase;
	}
	
	public CGGeometry.CGPoint previousLocationInView(){
		if (prevLocationCache == null) {
			prevLocationCache = new CGGeometry.CGPoint();
		}
		prevLocationCache.x = prevPointerX;
		prevLocationCache.y = prevPointerY;
		return prevLocationCache;
	}
	
	public void setPointerId(int pID) {
		pointerID = pID;
	}

	public void updateFromMotionEvent(final int pointerArrayPosition, final MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			// For non-move actions the pointer index is packed into the action bits. Once this
			// touch owns a pointer ID, an event whose index differs from the given position is
			// ignored.
			final int pointerId = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			if (pointerID >= 0 && pointerArrayPosition != pointerId) {
				Log.w("UITouch", "Ignoreing pointer event with invalid ID: " + pointerId + " Expected: " + pointerID);
				return;
			}
		}
		prevPointerX = pointerX;
		prevPointerY = pointerY;
		
		float canvasScale = GLRenderer.sharedInstance().canvasScale();
		float contentScale = GLRenderer.sharedInstance().contentScaleFactor;
		
		// Dividing by both scales maps screen pixels to content points: x 600 with canvas scale
		// 1.5 and content scale 2 gives 600 / 1.5 / 2 = 200.
		pointerX = event.getX(pointerArrayPosition) / canvasScale /contentScale;
		pointerY = event.getY(pointerArrayPosition) / canvasScale / contentScale;
		
		phase = event.getAction() & MotionEvent.ACTION_MASK;
		// Secondary-pointer down and up are reported as plain down and up, so callers see one
		// phase set for every pointer.
		if (phase == MotionEvent.ACTION_POINTER_DOWN) {
			phase = MotionEvent.ACTION_DOWN;
		} else if (phase == MotionEvent.ACTION_POINTER_UP) {
			phase = MotionEvent.ACTION_UP;
		}
		
		// A new touch gets a previous position equal to its current one, so its first movement
		// delta is zero.
		if (phase == MotionEvent.ACTION_DOWN) {
			prevPointerX = pointerX;
			prevPointerY = pointerY;
		}
	}
}
