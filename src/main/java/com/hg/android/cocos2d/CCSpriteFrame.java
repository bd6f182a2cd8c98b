/*
 * Describes one sprite frame: a texture, its sub-rectangle kept in both pixels and points, a
 * rotation flag, a pixel offset and the original pixel size. The factory methods build a frame and
 * call an initializer. The two-argument initializer converts a point rect to pixels and forwards
 * to the full initializer, which stores the pixel rect and derives the point rect from it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

public class CCSpriteFrame extends NSObject {

	protected CGGeometry.CGRect rect_ = new CGGeometry.CGRect();			// rect is in Points
	protected CGGeometry.CGRect rectInPixels_ = new CGGeometry.CGRect();	// rect is in Pixels
	protected boolean rotated_;
	protected CGGeometry.CGPoint offsetInPixels_ = new CGGeometry.CGPoint();
	protected CGGeometry.CGSize originalSizeInPixels_ = new CGGeometry.CGSize();
	protected CCTexture2D texture_;

	/**
	 * Shared scratch rect, overwritten by every call of the two-argument initializer, so the full
	 * initializer must take its values before the next such call.
	 */
	private static CGGeometry.CGRect	__rectCache = new CGGeometry.CGRect();

	public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		CCSpriteFrame	spriteFrame = new CCSpriteFrame();
		spriteFrame.initWithTexture(texture, rect);
		return spriteFrame;
	}

	public static CCSpriteFrame frameWithTexture(CCTexture2D texture, CGGeometry.CGRect rect, boolean rotated, CGGeometry.CGPoint offset, CGGeometry.CGSize originalSize) {
		CCSpriteFrame	scf = new CCSpriteFrame();
		scf.initWithTexture(texture, rect, rotated, offset, originalSize);	
		return scf;
	}
	@Override
	public void dealloc() {
		CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
		texture_.release();

		super.dealloc();
	}

	//
	// Initializers
	//

	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		// With no trim data, the offset is zero and the original size is the pixel rect's own
		// size.
		CCMacros.CC_RECT_POINTS_TO_PIXELS(rect, __rectCache);
		initWithTexture(texture, __rectCache, false, CGGeometry.CGPointZero, __rectCache.size);
	}

	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect, boolean rotated, CGGeometry.CGPoint offset, CGGeometry.CGSize originalSize) {
		super.init();

		setTexture(texture);

		rectInPixels_.set(rect);

		// The points rect is derived from the pixel rect only here; setRect and setRectInPixels
		// change one without the other.
		CCMacros.CC_RECT_PIXELS_TO_POINTS(rect, rect_);

		rotated_ = rotated;
		offsetInPixels_.set(offset);
		originalSizeInPixels_.set(originalSize);
	}

	public CGGeometry.CGPoint offsetInPixels() {
		return offsetInPixels_;
	}

	public CGGeometry.CGSize originalSizeInPixels() {
		return originalSizeInPixels_;
	}

	public CGGeometry.CGRect rect() {
		return rect_;
	}

	public CGGeometry.CGRect rectInPixels() {
		return rectInPixels_;
	}

	public boolean rotated() {
		return rotated_;
	}

	/**
	 * Copies x and y into the frame's own point. The other setters below instead store the
	 * caller's object, so later changes to that object show through.
	 */
	public void setOffsetInPixels(CGGeometry.CGPoint offset) {
		offsetInPixels_.x = offset.x;
		offsetInPixels_.y = offset.y;
	}

	public void setOriginalSizeInPixels(CGGeometry.CGSize originalSize) {
		originalSizeInPixels_ = originalSize;
	}

	public void setRect(CGGeometry.CGRect rect) {
		rect_ = rect;
	}

	public void setRectInPixels(CGGeometry.CGRect rectInPixels) {
		rectInPixels_ = rectInPixels;
	}

	public void setRotated(boolean rotated) {
		rotated_ = rotated;
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	public CCTexture2D texture() {
		return texture_;
	}

	@Override
	public String toString() {
		return "<" + getClass().getName() + " = " + hashCode() + " | TextureName=" + texture_.name() + ", Rect = (" + rect_.origin.x + "," + rect_.origin.y + ","
				+ rect_.size.width + "," + rect_.size.height + ")>";
	}
}
