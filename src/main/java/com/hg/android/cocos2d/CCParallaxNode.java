package com.hg.android.cocos2d;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointEqualToPoint;
import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

//
// CCParallaxNode: A node that simulates a parallax scroller
//
// The children will be updated using a ratio of it's parent node location.
// This makes the children to scroll slower than the parent.
//
// Each child moves on their own axis.
// Useful to create game backgrounds that move slower than the foreground.
//
public class CCParallaxNode extends CCNode {

	public static class CGPointObject extends NSObject {
		CCNode child_;							  // child
		CGPoint ratio_ = new CGPoint();			  // parallax ratio
		CGPoint offset_ = new CGPoint();		  // offset

		public static CGPointObject pointWithCGPoint(CGPoint ratio, CGPoint offset) {
			CGPointObject ret = new CGPointObject();
			ret.initWithCGPoint(ratio, offset);
			return ret;
		}

		public CCNode child() {
			return child_;
		}

		// initializes a Parallax object by copying the ratio and offset
		public void initWithCGPoint(CGPoint ratio, CGPoint offset) {
			super.init();
			
			ratio_.x = ratio.x;
			ratio_.y = ratio.y;
			offset_.x = offset.x;
			offset_.y = offset.y;
		}

		public CGPoint offset() {
			return offset_;
		}

		public CGPoint ratio() {
			return ratio_;
		}

		public void setChild(CCNode child) {
			child_ = child;
		}

		public void setOffset(CGPoint offset) {
			offset_.x = offset.x;
			offset_.y = offset.y;
		}

		public void setRatio(CGPoint ratio) {
			ratio_.x = ratio.x;
			ratio_.y = ratio.y;
		}
	}
	
	ArrayList<CGPointObject> parallaxArray_;

	// last absolute position; children are only repositioned when it changes
	CGPoint lastPosition;
	
	/**
	 * Adds up the positions of this node and every ancestor. Scale, rotation and anchor points are
	 * not applied.
	 */
	private CGPoint absolutePosition_() {
		CGPoint ret = new CGPoint(position);

		CCNode cn = this;
		while (cn.parent() != null) {
			cn = cn.parent();
			
			ret.x += cn.position.x;
			ret.y += cn.position.y;
		}

		return ret;
	}

	@Override
	public CCNode addChild(CCNode node, int z, int tag) {
		// The plain three-argument form adds nothing and returns null. Children need a ratio and
		// an offset.
		return null;
	}
	public CCParallaxNode addChild(CCNode node, int z, CGPoint ratio, CGPoint offset) {
		CGPointObject obj = CGPointObject.pointWithCGPoint(ratio, offset);
		obj.setChild(node);
		parallaxArray_.add(obj);

		// place the new child according to its ratio and offset
		node.setPosition(position.x*ratio.x + offset.x, position.y*ratio.y + offset.y);

		// The child keeps its own tag. The cast depends on super.addChild returning this node.
		return (CCParallaxNode)super.addChild(node, z, node.tag());
	}

	@Override
	public void dealloc() {
		if (parallaxArray_ != null) {
			parallaxArray_.clear();
			parallaxArray_ = null;
		}

		super.dealloc();
	}
	
	@Override
	public void init() {
		super.init();
		
		parallaxArray_ = new ArrayList<CGPointObject>(5);
		// The start value only has to differ from the first real position so that the first visit
		// lays out the children. If the node really starts at (-100,-100), that first layout is
		// skipped.
		lastPosition = CGPointMake(-100.0f,-100.0f);
	}

	public ArrayList<CGPointObject> prallaxArray() {
		return parallaxArray_;
	}

	@Override
	public void removeAllChildrenWithCleanup(boolean cleanup) {
		parallaxArray_.clear();
		super.removeAllChildrenWithCleanup(cleanup);
	}

	@Override
	public void removeChild(CCNode node, boolean cleanup) {
		int len = parallaxArray_.size();

		for(int i = 0; i<len; i++ ) {
			CGPointObject point =parallaxArray_.get(i);
			CCNode curNode = point.child();

			if (curNode == node) {
				// Only the first entry for the node is removed. The loop stops right away, so
				// removing while looping is fine here.
				parallaxArray_.remove(i);
				break;
			}
		}

		super.removeChild(node, cleanup);
	}

	public void setPrallaxArray(ArrayList<CGPointObject> prallaxArray) {
		parallaxArray_ = prallaxArray;
	}

	@Override
	public void visit() {
		CGPoint pos = absolutePosition_();
		if( ! CGPointEqualToPoint(pos, lastPosition) ) {

			int count = parallaxArray_.size();
			
            for(int i=0;i<count;i++){
                CGPointObject point = parallaxArray_.get(i);
                CCNode node = point.child();
                // Each child is placed at pos*(ratio-1)+offset in parent space, so on screen it
                // sits at pos*ratio+offset. With ratio (0.5,1) and pos (200,0) the child is at
                // (-100,0), which shows at (100,0): half the scroll speed on x.
                node.setPosition(-pos.x
                		+ pos.x * point.ratio().x
                		+ point.offset().x,
                		-pos.y
                		+ pos.y * point.ratio().y
                		+ point.offset().y);
			}

			// The values are copied, so later changes to pos cannot change lastPosition.
			lastPosition.x = pos.x;
			lastPosition.y = pos.y;
		}
		
		super.visit();
	}
	
}
