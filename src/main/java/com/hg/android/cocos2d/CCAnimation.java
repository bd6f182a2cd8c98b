/*
 * Holds an ordered frame list and a per-frame delay. The factories allocate through NSObject.alloc
 * and then call initWithFrames, which runs super.init first.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A list of sprite frames shown one after another, each for delay seconds (CCAnimate plays it).
 */
public class CCAnimation extends NSObject {

	protected String name_;
	protected float delay_;
	protected ArrayList<CCSpriteFrame> frames_;

	public CCAnimation() {
	}

	/** An animation without frames and without delay; frames and delay are set afterwards. */
	public static <T extends CCAnimation> T animation(Class<T> clazz) {
		return animationWithFrames(clazz, null, 0);
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> clazz, ArrayList<CCSpriteFrame> frames) {
		// The delay defaults to 0 here.
		return animationWithFrames(clazz, frames, 0);
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> clazz, ArrayList<CCSpriteFrame> frames, float delay) {
		T animation = NSObject.alloc(clazz);
		animation.initWithFrames(frames, delay);
		return animation;
	}

	/** The frames are copied, so the caller's list may change afterwards. */
	public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
		super.init();
		delay_ = delay;
		// A null list becomes an empty one, so addFrame always has a list to add to once
		// initWithFrames has run.
		frames_ = frames == null ? new ArrayList<CCSpriteFrame>() : new ArrayList<CCSpriteFrame>(frames);
	}

	public String name() {
		return name_;
	}

	public float delay() {
		return delay_;
	}

	public void setDelay(float delay) {
		delay_ = delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		// Returns the internal list, not a copy, so changes made through it alter the animation.
		return frames_;
	}

	public void addFrame(CCSpriteFrame frame) {
		frames_.add(frame);
	}
}
