/*
 * Defines the action lifecycle: init clears the target and tag, startWithTarget binds a target,
 * step advances by elapsed time, isDone reports completion, and stop clears the target. CCFollow
 * moves its target each step so that another node sits at screen centre, optionally clamped to a
 * world rectangle. CCSpeed and CCRepeatForever wrap an interval action and forward start and step
 * to it, either scaling time or restarting it when it finishes. Copies are made by instantiating
 * the runtime class reflectively and letting each level's copy(Object) fill in its own fields.
 * Followed nodes and inner actions are retained on init and released in dealloc.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSCopying;
import com.hg.android.CoreTypes.NSObject;

public class CCAction extends NSObject implements NSCopying
{
	/**
	 * Tag assigned by init() to every action until setTag is called.
	 */
	public static int kActionTagInvalid = -1;
	
	protected NSObject originalTarget_;
	protected NSObject target_;
	protected int tag_;
	
	public static class CCFollow extends CCAction
	{
		/**
		 * Retained in both initWithTarget overloads and in copy, and released in dealloc.
		 */
		protected CCNode followedNode_;
		protected boolean boundarySet;
		/**
		 * Set when the clamp range collapses to one point on both axes; step then leaves the
		 * target untouched.
		 */
		protected boolean boundaryFullyCovered;
		
		protected float halfScreenSizeX;
		protected float halfScreenSizeY;
		protected float fullScreenSizeX;
		protected float fullScreenSizeY;
		
		/**
		 * Clamp range for the target position. After init, left is at most right and bottom is at
		 * most top.
		 */
		protected float leftBoundary;
		protected float rightBoundary;
		protected float topBoundary;
		protected float bottomBoundary;
		
		public static <T extends CCFollow> T actionWithTarget(Class<T> clazz, CCNode followedNode)
		{
			T action = NSObject.alloc(clazz);
			action.initWithTarget(followedNode);
			
			return action;
		}
		
		public static <T extends CCFollow> T actionWithTarget(Class<T> clazz, CCNode followedNode, float x1, float y1, float x2, float y2)
		{
			T action = NSObject.alloc(clazz);
			action.initWithTarget(followedNode, x1, y1, x2, y2);
			
			return action;
		}
		
		@Override
		public void copy(Object other) 
		{
			CCFollow otherTyped = (CCFollow)other;
			super.copy(otherTyped);
			
			// Retains the followed node, so the copy and the source each hold a reference that
			// their own dealloc balances.
			followedNode_ = (CCNode)otherTyped.followedNode_.retain();
			boundarySet = otherTyped.boundarySet;
			boundaryFullyCovered = otherTyped.boundaryFullyCovered;
			
			halfScreenSizeX = otherTyped.halfScreenSizeX;
			halfScreenSizeY = otherTyped.halfScreenSizeY;
			fullScreenSizeX = otherTyped.fullScreenSizeX;
			fullScreenSizeY = otherTyped.fullScreenSizeY;
			
			leftBoundary = otherTyped.leftBoundary;
			rightBoundary = otherTyped.rightBoundary;
			topBoundary = otherTyped.topBoundary;
			bottomBoundary = otherTyped.bottomBoundary;
		}
		
		@Override
		public void dealloc() 
		{
			followedNode_.release();
			super.dealloc();
		}
		
		@Override
		public boolean isDone() 
		{
			// Completion depends on the followed node leaving the running state, not on elapsed
			// time.
			return !followedNode_.isRunning();
		}
		
		/** alter behavior - turn on/off boundary */
		public void setBoundarySet(boolean value) 
		{
			boundarySet = value;
		}
		
		/** Query whether boundary is set */
		public boolean boundarySet()
		{
			return boundarySet;
		}
		
		public void initWithTarget(CCNode followedNode) 
		{
			super.init();
			
			followedNode_ = (CCNode)followedNode.retain();
			boundarySet = false;
			boundaryFullyCovered = false;
			
			CCDirector director = CCDirector.sharedDirector();
			CGGeometry.CGSize winSize = director.winSize();
			fullScreenSizeX = winSize.width;
			fullScreenSizeY = winSize.height;
			// Half the window size is the offset that step uses to place the followed node at
			// screen centre.
			halfScreenSizeX = winSize.width * 0.5f;
			halfScreenSizeY = winSize.height * 0.5f;
		}
		
		public void initWithTarget(CCNode followedNode, float x1, float y1, float x2, float y2)
		{
			super.init();
			
			followedNode_ = (CCNode)followedNode.retain();
			boundarySet = true;
			boundaryFullyCovered = false;
			
			CCDirector director = CCDirector.sharedDirector();
			CGGeometry.CGSize winSize = director.winSize();
			fullScreenSizeX = winSize.width;
			fullScreenSizeY = winSize.height;
			halfScreenSizeX = winSize.width * 0.5f;
			halfScreenSizeY = winSize.height * 0.5f;
			
			// Example: a 480x320 window and rect (0,0,960,640) give left=-480, right=0, top=0 and
			// bottom=-320. x2 and y2 act as width and height, as the CGRect overload passes them.
			leftBoundary = -((x1+x2) - fullScreenSizeX);
			rightBoundary = -x1;
			topBoundary = -y1;
			bottomBoundary = -((y1+y2)-fullScreenSizeY);
			
			// Example: a world 300 wide on a 480-wide window gives left=180 and right=0, so both
			// become 90 and x is pinned there.
			if(rightBoundary < leftBoundary)
			{
				// screen width is larger than world's boundary width
				//set both in the middle of the world
				rightBoundary = leftBoundary = (leftBoundary + rightBoundary) / 2;
			}
			if(topBoundary < bottomBoundary)
			{
				// screen height is larger than world's boundary height
				//set both in the middle of the world
				topBoundary = bottomBoundary = (topBoundary + bottomBoundary) / 2;
			}
			
			if( (topBoundary == bottomBoundary) && (leftBoundary == rightBoundary) )
			{
				boundaryFullyCovered = true;
			}
		}
		
		public void initWithTarget(CCNode followedNode, CGGeometry.CGRect rect)
		{
			initWithTarget(followedNode, rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
		}
		
		@Override
		public void step(float delta)
		{
			float tempX, tempY;
			
			if (boundarySet)
			{
				// whole map fits inside a single screen, no need to modify the position
				if(boundaryFullyCovered)
					return;
				
				// Example with the bounds above: a node at (600,100) gives (240-600, 160-100) =
				// (-360, 60), which is clamped to (-360, 0).
				tempX = halfScreenSizeX - followedNode_.position.x;
				tempY = halfScreenSizeY - followedNode_.position.y;
				
				tempX = Math.min(Math.max(tempX, leftBoundary), rightBoundary);
				tempY = Math.min(Math.max(tempY, bottomBoundary), topBoundary);
				
				((CCNode)target_).setPosition(tempX, tempY);
			}
			else
			{
				// Without bounds the target is shifted freely, with no clamping.
				tempX = halfScreenSizeX - followedNode_.position.x;
				tempY = halfScreenSizeY - followedNode_.position.y;

				((CCNode)target_).setPosition(tempX, tempY);
			}
		}
		
		@Override
		public void stop() 
		{
			target_ = null;
			super.stop();
		}
	}
	
	public static class CCSpeed extends CCAction
	{
		protected float speed;
		protected CCActionInterval other;
		
		public static <T extends CCSpeed> T actionWithAction(Class<T> clazz, CCActionInterval action, float speed)
		{
			T speedAction = NSObject.alloc(clazz);
			speedAction.initWithAction(action, speed);
			
			return speedAction;
		}
		
		@Override
		public void copy(Object other) 
		{
			CCSpeed otherTyped = (CCSpeed)other;
			super.copy(otherTyped);
			
			// The inner action is copied through copy(), so the new CCSpeed drives its own
			// instance.
			this.other = (CCActionInterval)otherTyped.other.copy();
			speed = otherTyped.speed;
		}
		
		@Override
		public void dealloc() 
		{
			other.release();
			super.dealloc();
		}
		
		@Override
		public boolean isDone() 
		{
			return other.isDone();
		}
		
		public void initWithAction(CCActionInterval action, float speed)
		{
			super.init();
			
			other = (CCActionInterval)action.retain();
			this.speed = speed;
		}
		
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			// The inner action receives target_, which super.startWithTarget has just set, so both
			// act on the same node.
			other.startWithTarget(target_);
		}
		
		@Override
		public void stop()
		{
			other.stop();
			super.stop();
		}
		
		@Override
		public void step(float dt)
		{
			// Example: a speed of 2 turns a 0.016 s frame into 0.032 s of inner-action time, and a
			// speed of 0 freezes it.
			other.step(dt * speed);
		}
		
		public CCSpeed reverse()
		{
			// Builds a new action of the same runtime class around the inner action's reverse,
			// keeping the same speed.
			CCSpeed action = actionWithAction(getClass(), other.reverse(), speed);
			return action;
		}
		
		public void setSpeed(float speed)
		{
			this.speed = speed;
		}
		
		public float speed()
		{
			return speed;
		}
	}
	
	public static class CCRepeatForever extends CCAction
	{
		protected CCActionInterval other;
		
		public static <T extends CCRepeatForever> T actionWithAction(Class<T> clazz, CCActionInterval action)
		{
			T foreverAction = NSObject.alloc(clazz);
			foreverAction.initWithAction(action);
			
			return foreverAction;
		}
		
		/**
		 * This action never ends. isDone thus always returns false.
		 */
		@Override
		public boolean isDone()
		{
			return false;
		}
		
		@Override
		protected void copy(Object other)
		{
			CCRepeatForever otherTyped = (CCRepeatForever)other;
			super.copy(otherTyped);
			
			this.other = (CCActionInterval)otherTyped.other.copy();
		}
		
		@Override
		public void dealloc()
		{
			other.release();
			super.dealloc();
		}
		
		public void initWithAction(CCActionInterval action)
		{
			super.init();
			
			other = (CCActionInterval)action.retain();
		}
		
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);
			other.startWithTarget(target_);
		}
		
		@Override
		public void step(float dt)
		{
			// The inner action advances first. When it reports done, it is restarted on the same
			// target and stepped again within the same frame.
			other.step(dt);
			
			if(other.isDone())
			{
				// restart the inner action and carry over the time that ran past its end
				float diff = dt + other.duration() - other.elapsed();
				other.startWithTarget(target_);
				
				other.step(diff);
			}
		}
		
		public CCRepeatForever reverse()
		{
			CCRepeatForever action = actionWithAction(getClass(), other.reverse());
			return action;
		}
	}
	
	public static class CCFiniteTimeAction extends CCAction
	{
		protected float duration_;
		
		@Override
		protected void copy(Object other)
		{
			CCFiniteTimeAction otherTyped = (CCFiniteTimeAction)other;
			super.copy(otherTyped);
			
			duration_ = otherTyped.duration_;
		}

		public float duration()
		{
			return duration_;
		}
		
		public void setDuration(float seconds)
		{
			duration_ = seconds;
		}
		
		public CCFiniteTimeAction reverse()
		{
			CCMacros.CCLOG("FiniteTimeAction#reverse: Implement me " + this);
			return null;
		}
	}

	/**
	 * Allocates through NSObject.alloc and runs init, so the new action has no target and an
	 * invalid tag.
	 */
	public static <T extends CCAction> T action(Class<T> clazz)
	{
		T action = NSObject.alloc(clazz);
		action.init();
		
		return action;
	}
	
	public NSObject originalTarget()
	{
		return originalTarget_;
	}
	
	public NSObject target()
	{
		return target_;
	}
	
	public int tag() 
	{
		return tag_;
	}
	
	public void setTag(int value)
	{
		tag_ = value;
	}

	@Override
	public Object copy()
	{
		try {
			// create a fresh instance of the runtime class and copy the fields into it
			CCAction action = getClass().newInstance();
			action.copy(this);
			
			return action;
		} catch (IllegalAccessException e) {
			CCMacros.CCLOGERROR("Cannot copy " + this, e);
		} catch (InstantiationException e) {
			CCMacros.CCLOGERROR("Cannot copy " + this, e);
		}
		
		return null;
	}
	
	/**
	 * Each override casts the argument, calls super.copy first, then copies its own fields, so
	 * every level of the hierarchy gets filled in.
	 */
	protected void copy(Object other) 
	{
		CCAction otherTyped = (CCAction)other;
		
		// Targets are shared by reference, not duplicated, and the tag is carried over as well.
		originalTarget_ = otherTyped.originalTarget_;
		target_ = otherTyped.target_;
		tag_ = otherTyped.tag_;
	}
	
	@Override
	public void init()
	{
		super.init();
		
		target_ = originalTarget_ = null;
		tag_ = kActionTagInvalid;
	}
	
	public void dealloc(){
		CCMacros.CCLOGINFO("deallocing " + this);
		super.dealloc();
	}

	public boolean isDone()
	{
		// The base action reports done at once; CCFollow, CCSpeed and CCRepeatForever override
		// this.
		return true;
	}

	public void startWithTarget(NSObject target)
	{
		// Both targets are set here, but stop clears only target_, so originalTarget() still
		// returns the node after the action stops.
		target_ = target;
		originalTarget_ = target;
	}

	public void stop()
	{
		target_ = null;
	}
	
	/**
	 * Called every frame. Useful if you want to implement your own Actions.
	 * @param dt The time elapsed since the last step. 
	 */
	public void step(float dt)
	{
		CCMacros.CCLOG("[Action step]. override me: " + this);
	}
	
	/**
	 * Applies the action at the given progress.
	 * 
	 * @param time progress of the action: 0 at the start, 1 at the end
	 */
	public void update(float time)
	{
		CCMacros.CCLOG("[Action update]. override me: " + this);
	}
	
	public String toString()
	{
		return "<" + getClass() + " = " + hashCode() + " | Tag = " + tag_ + ">";
	}
}
