/*
 * Pairs a touch delegate with an integer priority. The static factories allocate the requested
 * subclass from its Class object and then run its init, so a handler built through them has its
 * fields set before use. The targeted variant adds the pointer ids it has claimed and whether it
 * swallows touches; the dispatcher reads and updates both during dispatch.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCTouchHandler extends NSObject{
	
	protected Object delegate;
	protected int priority;
	
	public static <T extends CCTouchHandler> T handlerWithDelegate(Class <T> clz, Object delegate, int priority){
		
		T handler = alloc(clz);
        handler.initWithDelegate(delegate, priority);
        return handler;
	}
	
	@Override
	public void dealloc(){
		CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
		
		super.dealloc();
	}
	
	public Object delegate(){
		return delegate;
	}
	
	public void initWithDelegate(Object delegate, int priority){
        super.init();
        setDelegate(delegate);
        this.priority = priority;
		
	}
	
	public int priority(){
		return priority;
	}

	public void setDelegate(Object delegate){
		this.delegate = delegate;
	}
	public void setPriority(int priority){
		this.priority = priority;
	}
	public static class CCTargetedTouchHandler extends CCTouchHandler {
		
		/**
		 * Pointer ids this handler accepted on touch began. The dispatcher adds and removes ids
		 * here, and each init replaces the list with a new empty one.
		 */
		protected ArrayList<Integer> claimedTouches;
		
		/** whether or not the touches are swallowed */
	    protected boolean swallowsTouches;

		public static <T extends CCTargetedTouchHandler> T handlerWithDelegate(Class <T> clz, Object delegate, int priority,boolean swallowsTouches){
			T handler = alloc(clz);
            handler.initWithDelegate(delegate, priority,swallowsTouches );
            return handler;
		}
		
		public ArrayList<Integer> claimedTouches() {
			return claimedTouches;
		}
		
		public void initWithDelegate(Object delegate, int priority,boolean swallowsTouches){
            super.initWithDelegate(delegate, priority);
            claimedTouches = new ArrayList<Integer>(2);
            this.swallowsTouches = swallowsTouches;
			
		}

		public void setSwallowsTouches(boolean swallowsTouches) {
			this.swallowsTouches = swallowsTouches;
		}
		
		public boolean swallowsTouches() {
			return swallowsTouches;
		}
	}
	public static class CCStandardTouchHandler extends CCTouchHandler {
		@Override
		public void initWithDelegate(Object delegate, int priority){
            super.initWithDelegate(delegate, priority);
		}

	}
	
}
