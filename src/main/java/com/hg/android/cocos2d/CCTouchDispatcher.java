/*
 * Collects Android MotionEvents into a cache from touch() and, when processEvents() runs, turns
 * them into pooled UITouch objects for the registered delegates. Targeted handlers are sorted by
 * priority and see one touch at a time; each may claim it or swallow it. Standard handlers then
 * get the list of events that were not swallowed. Handlers can be added or removed at any moment,
 * but while a dispatch pass holds the locked flag those changes are queued and applied when the
 * pass ends. A single lazily built shared instance also routes joystick-type events to the
 * joystick dispatcher when touchpad support is on.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchHandler.CCStandardTouchHandler;
import com.hg.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;
import com.hg.android.cocos2d.platforms.android.CCDeviceConfig;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickEvent;
import com.hg.android.cocos2d.platforms.android.CCSonyJoystickEventAPI9;
import com.hg.android.cocos2d.support.CCScaleGestureDetector;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashMap;

public class CCTouchDispatcher extends NSObject {
	/**
	 * ccTouchBegan (0) is what touchesBegan passes and what touches(UITouch, int) tests for; the
	 * other single-touch entry points pass MotionEvent action codes instead.
	 */
	public static final int ccTouchBegan = 0;
	public static final int ccTouchMoved = 1;
	public static final int ccTouchEnded = 2;
	public static final int ccTouchCancelled = 3;
	public static final int ccTouchMax = 4;
	
	/**
	 * Coordinates of the last event dispatched by the batch path. They are reset to 0 on each
	 * ACTION_DOWN and set only after the targeted handlers run, so during the handler calls they
	 * still hold the previous position.
	 */
	public float touchPrevX = 0;
	public float touchPrevY = 0;
	
	/**
	 * Maps each Android pointer id to the UITouch that currently represents it; an entry is added
	 * when a pointer is first seen and dropped by recycleTouch.
	 */
	private HashMap<Integer, UITouch> activeTouches = new HashMap<Integer, UITouch>();;
	/**
	 * Free UITouch objects. sharedDispatcher() fills it with MAX_UITOUCH_OBJECTS entries,
	 * touches(ArrayList) drains it and recycleTouch refills it; it grows by one whenever it runs
	 * empty.
	 */
	private ArrayList<UITouch> touchPool = new ArrayList<UITouch>(10);
	private long lastTouchTime = 0;
	private static final int MAX_UITOUCH_OBJECTS = 10;
	/**
	 * Copies of incoming events that wait for the next processEvents() call; touch() appends to
	 * it, and processEvents() dispatches it and then clears it.
	 */
	private ArrayList<MotionEvent> touchCache = new ArrayList<MotionEvent>(MAX_UITOUCH_OBJECTS);
	/**
	 * Guards touchCache: touch() and processEvents() both hold it, so no event can be appended
	 * while the cache is being dispatched and cleared.
	 */
	private final Object lock = new Object();
	
	
	/**
	 * Read once from the package manager; when false, setMultipleTouchEnable and setScaleDetector
	 * ignore their arguments.
	 */
	boolean		multiTouchSupported = ResHandler.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	boolean		dispatchEvents;
	boolean 	enableMultiTouch;
	boolean		enableSETouchPad;
	
	// individual touch handlers
	ArrayList <CCTargetedTouchHandler> targetedHandlers;
	ArrayList <CCStandardTouchHandler> standardHandlers;
	
	// changes to be applied once 'locked' is false again
	ArrayList<CCTouchHandler> handlersToAdd;
	/**
	 * While locked, adds, removals and removeAllDelegates are recorded here and in the flags below
	 * instead of changing the handler lists that are being iterated.
	 */
	ArrayList <Object> handlersToRemove;
	boolean		toRemove;
	boolean		toAdd;
	boolean		toQuit;
	/**
	 * True only while touches(ArrayList) is walking the handler lists.
	 */
	boolean		locked;
	
	/**
	 * Lazily created singleton; destroy() clears it, so the next sharedDispatcher() call builds a
	 * new one with a fresh pool.
	 */
	static CCTouchDispatcher sharedDispatcher;
	CCSonyJoystickEvent eventAPI;

	
	protected CCTouchDispatcher(){	
		
		dispatchEvents = true;
		enableMultiTouch = false;
		
		targetedHandlers = new ArrayList <CCTargetedTouchHandler> (8);
		standardHandlers = new ArrayList <CCStandardTouchHandler> (4);
		
		handlersToAdd = new ArrayList<CCTouchHandler>(8);
		handlersToRemove = new ArrayList<Object>(8);
		
		toRemove = false;
		toAdd = false;
		toQuit = false;
		locked = false;
		
		// This local is stored in the field at the end. On an XPeria Play the API9 event class is
		// tried first; a NoClassDefFoundError, raised when that class cannot be loaded on the
		// device, falls back to the base event type.
		CCSonyJoystickEvent eventAPI = null;;
		if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()){
			enableSETouchPad = true;
			// enableSETouchPad is set first because setProcessTouchpadAsPointer does nothing
			// unless it is true.
			setProcessTouchpadAsPointer(true);
			try{
				eventAPI = alloc(CCSonyJoystickEventAPI9.class);
			}catch(NoClassDefFoundError e){
				eventAPI = new CCSonyJoystickEvent();
			}
		}else{
			eventAPI = new CCSonyJoystickEvent();
		}
		this.eventAPI = eventAPI;
	}
	
	public static CCTouchDispatcher allocWithZone() {
		throw new UnsupportedOperationException("CCTouchDispatcher::allocWithZone not implemented");
	}
	
	public static void destroy(){
		sharedDispatcher = null;
	}
	
	/**
	 * Returns true, meaning the event was taken, only when a shared dispatcher exists, touchpad
	 * support is on and the event is a joystick event. Such events go through touch(), which
	 * forwards them to the joystick dispatcher.
	 */
	public static boolean handleActivityEvent(MotionEvent event){
		CCTouchDispatcher td = CCTouchDispatcher.sharedDispatcher;
		if(td != null && td.enableSETouchPad){
			if(td.eventAPI != null){
				if(td.eventAPI.isJoystickEvent(event)){
					td.touch(event);
					return true;
				}
			}
		}
		return false;
	}
	
	public static CCTouchDispatcher sharedDispatcher()
	{
		if (sharedDispatcher == null){
			sharedDispatcher = new CCTouchDispatcher();	
			 
			// preallocate UITouch objects
			for(int i = 0; i < MAX_UITOUCH_OBJECTS; i++){
				sharedDispatcher.touchPool.add(new UITouch());
			}
		}
		
		return sharedDispatcher;
	}

	public <T extends CCStandardTouchDelegate> void addStandardDelegate(T delegate, int priority)
	{
		CCStandardTouchHandler handler = CCTouchHandler.handlerWithDelegate(CCStandardTouchHandler.class, delegate, priority);
		// During a dispatch pass the handler is only queued; it takes effect after the current
		// pass and so receives no events from that pass.
		if( ! locked )
		{
			forceAddHandler(handler, standardHandlers);
		} 
		else 
		{
			handlersToAdd.add(handler);
			toAdd = true;
		}
	}
	
	public <T extends CCTargetedTouchDelegate> void addTargetedDelegate(T delegate, int priority, boolean swallowsTouches){
		// swallowsTouches decides whether this handler, once it accepts or holds a touch, stops
		// lower-priority handlers from seeing it.
		CCTargetedTouchHandler handler = CCTargetedTouchHandler.handlerWithDelegate(CCTargetedTouchHandler.class, delegate, priority, swallowsTouches );
		
		if( ! locked )
		{
			forceAddHandler(handler, targetedHandlers);
		} 
		else 
		{
			handlersToAdd.add(handler);
			toAdd = true;
		}		
	}
	
	public boolean dispatchEvents(){
		return dispatchEvents;
	}
	/**
	 * Keeps the list sorted by ascending priority. u counts the handlers with a lower priority, so
	 * with priorities [-1, 0, 5] a new handler of priority 0 gets u = 1 and goes in before the
	 * existing 0. If the delegate is already in the list, the call returns without adding, even
	 * when its priority differs.
	 */
	protected <T extends CCTouchHandler> void forceAddHandler(T handler, ArrayList<T> array)
	{
		int u = 0;
		for(T h : array ) {
			if( h.priority() < handler.priority() )
				++u;
			if( h.delegate() == handler.delegate())
			{		
				return;
			}
		}
		array.add(u, handler);
	}
	
	protected void forceRemoveAllDelegates(){

		standardHandlers.clear();
		targetedHandlers.clear();
	}
	
	/**
	 * Removes only the first handler with a matching delegate in each list. The break also ends
	 * the for-each loop right after the removal, before the iterator would see the change.
	 */
	protected void forceRemoveDelegate(Object delegate){
		
	    for(CCTouchHandler h : targetedHandlers ) {
	     	if( h.delegate() == delegate ) {
	            targetedHandlers.remove(h);
	            break;
	     	}
	    }
	    
	    for( CCTouchHandler h : standardHandlers ) {
			if( h.delegate() == delegate ) {
				standardHandlers.remove(h);
				break;
			}   
	    }	
	}
	
	/**
	 * Milliseconds since touch() last cached a non-joystick event. Before any such event it equals
	 * the current wall-clock time, because lastTouchTime starts at 0.
	 */
	public long getLastTouchAge(){
		return System.currentTimeMillis() - getLastTouchTime();
	}
	
	public long getLastTouchTime() {
		return lastTouchTime;
	}
	
	/**
	 * Runs the cached events through touches(ArrayList) only when dispatching is on, but clears
	 * the cache either way, so events cached before dispatching was switched off are dropped.
	 */
	public void  processEvents(){
		synchronized(lock){
			if (dispatchEvents)
				touches(touchCache);
			touchCache.clear();
			if(dispatchEvents && enableSETouchPad){
				CCSonyJoystickDispatcher.sharedDispatcher().processEvents();
			}
		}
	}

	/**
	 * Detaches the pointer id from its touch and returns the object to the pool, where a later
	 * pointer can reuse it.
	 */
	public void  recycleTouch(UITouch touch) {
		activeTouches.remove(touch.getPointerID());
		touch.dispose();
		touchPool.add(touch);
	}
	
	public void removeAllDelegates(){
		// During dispatch the clear is deferred by setting toQuit; it then runs after the queued
		// adds, so handlers added in the same pass are cleared too.
		if( ! locked )
			forceRemoveAllDelegates();
		else
			toQuit = true;
	}
	
	public void removeDelegate(Object delegate){
		if( delegate == null )
			return;
		
		if( ! locked ) {
			forceRemoveDelegate(delegate);
		} else {
			handlersToRemove.add(delegate);
			toRemove = true;
		}
	}
	
	public void setDispatchEvents(boolean dispatchEvents){
		this.dispatchEvents = dispatchEvents;
	}

	public void setEnableSETouchPad(boolean enableSETouchPad) {
		this.enableSETouchPad = enableSETouchPad;
	}

	public void setHandleGeture(boolean handleGeture) {
		this.handleGesture = handleGeture;
	}
	
	/** whether a gesture is currently being handled */
	boolean		handleGesture;
	
	public void setMultipleTouchEnable(boolean enable){
		// only possible when the device supports multi-touch
		if( multiTouchSupported ) {
			enableMultiTouch = enable;
		}
	}
	public void setPriority(int priority, Object delegate){
        throw new UnsupportedOperationException("Set priority no implemented yet. Don't forget to report this bug!");
	}
	
	/**
	 * Looks up setProcessPositionEvents by reflection on the parent of the activity's root view
	 * and calls it with the flag. Any failure, including a missing method or an app object that is
	 * not an Activity, is caught and logged. Nothing happens when touchpad support is off.
	 */
	public void setProcessTouchpadAsPointer(boolean process){
		if(enableSETouchPad){
			try{
				Activity activity = (Activity)CCDirector.sharedDirector().openGLView().app;
				View rootView = activity.getWindow().getDecorView().getRootView();
				if(rootView != null){
					ViewParent parent = rootView.getParent();
					if(parent != null){
						parent.getClass().getMethod("setProcessPositionEvents", boolean.class).invoke(parent, process);
					}
				}
			}catch (Exception e) {
				Log.e("cocos2d", "Unable to set processTouchpadAsPointer: "+e.toString());
			}
			
		}
	}
	
	CCScaleGestureDetector scaleDetector;

	public void setScaleDetector(CCScaleGestureDetector scaleDetector) {		
		// Without multi-touch support the detector is not stored, so touches(ArrayList) never
		// calls one.
		if( multiTouchSupported ) {
			this.scaleDetector = scaleDetector;
		}
	}
	
	public  ArrayList <CCTargetedTouchHandler> targetedHandlers(){
		return targetedHandlers;
	}
	
	/**
	 * Caches a copy of the event for processEvents(). Joystick events are handed to the joystick
	 * dispatcher at once instead and do not update lastTouchTime. Nothing is cached while
	 * dispatching is off.
	 */
	public void touch(MotionEvent motionEvent){
		synchronized(lock){
			if (dispatchEvents){
				if(eventAPI.isJoystickEvent(motionEvent)){
					CCSonyJoystickDispatcher.sharedDispatcher().touch(motionEvent);
					return;
				}
				GLRenderer renderer = CCDirector.sharedDirector().openGLView_;
				if (renderer != null) {
					renderer.setIsInTouchMode(true);
					// An event at or beyond the renderer's pixel bounds is rewritten to ACTION_UP:
					// with a width of 800, an event at x = 800 ends the touch. This changes the
					// caller's event object as well as the cached copy.
					if( (motionEvent.getY() >= renderer.sizeInPixels().height) || 
						(motionEvent.getX() >= renderer.sizeInPixels().width) || 
						(motionEvent.getY() < 0) || 
						(motionEvent.getX() < 0)) {
						motionEvent.setAction(MotionEvent.ACTION_UP);
					}
				}
				
				
				// reduce pending events if the game is behind the load
				if (touchCache.size() > 0 && motionEvent.getAction() == MotionEvent.ACTION_MOVE &&
						touchCache.get(touchCache.size() -1).getAction() == MotionEvent.ACTION_MOVE) {
					// Consecutive moves collapse: a new ACTION_MOVE replaces an ACTION_MOVE at the
					// tail of the cache, so only the latest position is dispatched. Downs, ups and
					// any move that follows them keep their order.
					touchCache.set(touchCache.size() -1, MotionEvent.obtain(motionEvent));
				}else{
					touchCache.add(MotionEvent.obtain(motionEvent));
				}
				
				lastTouchTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Single-touch path. On began, each targeted handler is asked in priority order and records
	 * the pointer id if it accepts. For any other phase, only handlers that already claimed the id
	 * are called. The first handler that accepts or holds the touch and swallows touches stops the
	 * walk.
	 */
	protected void touches(UITouch touch, int eventType){
		for(CCTargetedTouchHandler handler : targetedHandlers) {
			boolean isTouchHandled = false;
			
			if( eventType == ccTouchBegan  ) {
				isTouchHandled = ((CCTargetedTouchDelegate)handler.delegate()).ccTouchBegan(touch);
				if( isTouchHandled ) {
					handler.claimedTouches().add(touch.getPointerID());
				}
			} else if( handler.claimedTouches.contains(touch.getPointerID()) ) {          // are we dealing with this touch ?
				switch (eventType) {
				case MotionEvent.ACTION_MOVE:
					((CCTargetedTouchDelegate)handler.delegate()).ccTouchMoved(touch);
					break;
				case MotionEvent.ACTION_UP:
					((CCTargetedTouchDelegate)handler.delegate()).ccTouchEnded(touch);
					// Integer.valueOf makes this remove(Object), which drops the id itself; a
					// plain int would call remove(int) and drop the entry at that index instead.
					handler.claimedTouches().remove(Integer.valueOf(touch.getPointerID()));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					((CCTargetedTouchDelegate)handler.delegate()).ccTouchCancelled(touch);
					handler.claimedTouches().remove(Integer.valueOf(touch.getPointerID()));
					break;
				default:
					break;
				}
				isTouchHandled = true;
			}
			if( isTouchHandled && handler.swallowsTouches() )
				break;
		}	
	    
	}
	
	protected void touches(ArrayList<MotionEvent> touches){
		// Set for the whole pass, so add and remove calls made from delegate callbacks are queued
		// instead of changing the lists being iterated.
		locked = true;
		
		// optimization to prevent a mutable copy when it is not necessary
		int targetedTouchHandlerCount = targetedHandlers.size();
		int standardTouchHandlerCount = standardHandlers.size();
		// whether the standard handlers get a copy of the list
		boolean isCopy = false; 
		ArrayList<MotionEvent> dispatched = touches;
		
		// A copy is needed only when both handler kinds exist. Swallowed events are removed from
		// the copy that standard handlers get, while the loop below keeps iterating the unchanged
		// original. With no standard handlers nothing is removed, and with no targeted handlers
		// nothing is swallowed.
		if((targetedTouchHandlerCount > 0) && (standardTouchHandlerCount > 0)){
			
			// mutable copy
			ArrayList<MotionEvent> mutableCopy = new ArrayList<MotionEvent>(touches.size());
			mutableCopy.addAll(touches);			
			dispatched = mutableCopy;
			isCopy = true;
		}
		
		if(targetedTouchHandlerCount > 0){
			for(MotionEvent motionEvent : touches){
				// handleGesture is cleared before each event, so only a value set while the
				// detector processes this event keeps the touch from the targeted handlers.
				if(multiTouchSupported && scaleDetector != null){
					handleGesture = false;
					scaleDetector.onTouchEvent(motionEvent);
				}
				
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					touchPrevX = 0;
					touchPrevY = 0;
				}
				
				// With multi-touch off, only pointer index 0 is examined.
				int pointerCount = 1;
				if(enableMultiTouch){
					pointerCount = motionEvent.getPointerCount();
				}
				
				for(int localPointerId = 0; localPointerId < pointerCount; localPointerId++){
					// The pointer index in the action bits selects which pointer a down or up
					// refers to: ACTION_POINTER_DOWN for index 1 carries 1 there, while a plain
					// ACTION_DOWN or ACTION_UP carries 0. Touches are keyed by pointer id, which
					// stays fixed for a finger while its index can change between events.
					int globalPointerId = motionEvent.getPointerId(localPointerId);
					
					// on MOVE every pointer is updated, otherwise only the pointer the action refers to
					if(motionEvent.getAction() == MotionEvent.ACTION_MOVE || localPointerId == ((motionEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT)) { 
					
						UITouch touch = activeTouches.get(globalPointerId);
						// lookup our mapped touch
						if(touch == null){
							
							// An empty pool gets one new object rather than making the dispatch
							// fail.
							if(touchPool.size() == 0){
								Log.w("cc", "Running out of UITouch events, this is possibly a leak in the framework");
								touchPool.add(new UITouch());
							}
							touch = touchPool.remove(0);
							touch.setPointerId(globalPointerId);
						}
						// The touch is updated and stored in activeTouches even when a gesture
						// blocks dispatch below, so a pointer keeps one UITouch across its events.
						touch.updateFromMotionEvent(localPointerId,motionEvent);
						//put the touch on the activeTouches hashmap
						activeTouches.put(globalPointerId, touch);
						
						//don't send any touches while handling a gesture
						if(!handleGesture){
							boolean isTouchHandled;
							for(CCTargetedTouchHandler handler : targetedHandlers){
								isTouchHandled = false;
								// phase() is compared against MotionEvent action codes. A down
								// offers the touch to each handler in priority order; any other
								// phase reaches only handlers that claimed this pointer id.
								int action = touch.phase();
								switch(action){
								case MotionEvent.ACTION_DOWN:
									isTouchHandled = ((CCTargetedTouchDelegate)handler.delegate()).ccTouchBegan(touch);
									if(isTouchHandled){
										handler.claimedTouches().add(globalPointerId);
									}
									break;
								default:
									if(handler.claimedTouches.contains(globalPointerId)){
										isTouchHandled = true;
										
										switch(action){
										case MotionEvent.ACTION_MOVE:
											((CCTargetedTouchDelegate)handler.delegate()).ccTouchMoved(touch);
											break;
										case MotionEvent.ACTION_UP:
											((CCTargetedTouchDelegate)handler.delegate()).ccTouchEnded(touch);
											handler.claimedTouches().remove(Integer.valueOf(globalPointerId));
											break;
										case MotionEvent.ACTION_CANCEL:
										case MotionEvent.ACTION_OUTSIDE:
											((CCTargetedTouchDelegate)handler.delegate()).ccTouchCancelled(touch);
											handler.claimedTouches().remove(Integer.valueOf(globalPointerId));
											break;
										}
									}
									break;
								}
								// The first handler that handles the touch and swallows touches
								// ends the walk, and the whole event is removed from the standard
								// handlers' copy. For a multi-pointer event this removes the event
								// even if only one of its pointers was swallowed.
								if(isTouchHandled && handler.swallowsTouches()){
									if(isCopy) { // a swallowed event is not passed on to the standard handlers
										dispatched.remove(motionEvent);
									}
									break;
								}
							}
							int phase = touch.phase();
							// Ended, cancelled or outside touches go back to the pool once all
							// handlers have seen them; this happens only when no gesture blocked
							// the dispatch.
							if(phase == MotionEvent.ACTION_UP
								|| phase == MotionEvent.ACTION_CANCEL
								|| phase == MotionEvent.ACTION_OUTSIDE){
								recycleTouch(touch);
							}
							touchPrevX = motionEvent.getX(); 
							touchPrevY = motionEvent.getY(); 
						}
					}
				}
			}
		}
		// Each standard handler is called once per remaining event, and every call receives the
		// whole remaining list rather than that one event. ACTION_OUTSIDE and pointer-specific
		// actions match no case and are skipped.
		if(standardTouchHandlerCount > 0 && dispatched.size() > 0 ){
			for(CCStandardTouchHandler handler : standardHandlers){
				for(MotionEvent motionEvent : dispatched){
					switch(motionEvent.getAction()){
					case MotionEvent.ACTION_DOWN:
						((CCStandardTouchDelegate)handler.delegate()).ccTouchBegan(dispatched);
						break;
					case MotionEvent.ACTION_MOVE:
						((CCStandardTouchDelegate)handler.delegate()).ccTouchMoved(dispatched);
						break;
					case MotionEvent.ACTION_UP:
						((CCStandardTouchDelegate)handler.delegate()).ccTouchEnded(dispatched);
						break;
					case MotionEvent.ACTION_CANCEL:
						((CCStandardTouchDelegate)handler.delegate()).ccTouchCancelled(dispatched);
						break;
					}
				}
			}
		}
		// Clearing the copy leaves the cache itself untouched; processEvents() clears that.
		if(isCopy){ // If a copy was made it needs to be cleared
			dispatched.clear();
		}

		locked = false;		
	
		// Queued changes are applied in a fixed order: removals, then adds, then a full clear. So
		// a delegate that is removed and re-added in one pass ends up registered, unless
		// removeAllDelegates was also called.
		if( toRemove ) {
			toRemove = false;
			for(Object delegate : handlersToRemove )
			{
				forceRemoveDelegate(delegate);
			}
			handlersToRemove.clear();
		}
		
		if( toAdd ) {
			toAdd = false;
			
			for(CCTouchHandler handler : handlersToAdd ) 
			{
				// Queued handlers carry their kind, so each goes into the matching list, still
				// subject to the priority order and duplicate-delegate check of forceAddHandler.
				if( handler instanceof CCTargetedTouchHandler ) 
				{
					forceAddHandler((CCTargetedTouchHandler)handler, targetedHandlers );
				} 
				else 
				{
					forceAddHandler((CCStandardTouchHandler)handler, standardHandlers );
				}
			}
			
			
			handlersToAdd.clear();
		}
		
		if( toQuit ) {
			toQuit = false;
			forceRemoveAllDelegates();
		}
	}
	
	/**
	 * Single-touch entry points; each does nothing while dispatching is off and, unlike
	 * touches(ArrayList), does not set locked.
	 */
	public void touchesBegan(UITouch touch){
		if (dispatchEvents)
			touches(touch, ccTouchBegan);
		
	}
	public void touchesCancelled(UITouch touch)
	{
		if (dispatchEvents)
			touches(touch, MotionEvent.ACTION_CANCEL);
	}
	public void touchesEnded(UITouch touch){
		if (dispatchEvents)
			touches(touch, MotionEvent.ACTION_UP);
		
	}
	public void touchesMoved(UITouch touch){
		if (dispatchEvents)
			touches(touch, MotionEvent.ACTION_MOVE);
		
	}

}
