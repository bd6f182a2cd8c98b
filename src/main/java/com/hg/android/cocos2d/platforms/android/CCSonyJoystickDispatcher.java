/*
 * Turns raw touch events into positions on two virtual pads and delivers them in batches to
 * delegates in priority order. touch(MotionEvent) copies events into a cache under a lock and
 * merges back-to-back moves. processEvents hands the cache to touch(ArrayList), which maps each
 * pointer to a pooled PointerData tracked by id and calls ccJoystickDown, ccJoystickMoved or
 * ccJoystickUp. Handler list changes requested during a batch are deferred until it ends.
 */
package com.hg.android.cocos2d.platforms.android;

import android.util.Log;
import android.view.MotionEvent;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;
import java.util.HashMap;

public class CCSonyJoystickDispatcher extends NSObject {

	static CCSonyJoystickDispatcher sharedDispatcher;
    
	ArrayList<CCSonyJoystickHandler> handlers;
	ArrayList<CCSonyJoystickHandler> handlersToAdd;
	ArrayList<Object> handlersToRemove;
	boolean toAdd;
	boolean toRemove;
	boolean toQuit;
	boolean locked;
	
	private ArrayList<MotionEvent> touchCache = new ArrayList<MotionEvent>(10);
	private final Object lock = new Object();
	/**
	 * Pointers currently on a pad, keyed by pointer id; an entry leaves on up, cancel or outside.
	 */
	private HashMap<Integer, PointerData> activeTouches = new HashMap<Integer, PointerData>();
	/**
	 * Released PointerData objects for reuse; it starts empty, so touch(ArrayList) creates early
	 * pointers on demand.
	 */
	private ArrayList<PointerData> touchPool = new ArrayList<PointerData>(10);

    /** Releases the shared delegator */
    public static void destroy() {
    	sharedDispatcher = null;
    }

    /**
     * Returns the shared joystick dispatcher delegator
     */
    public static  CCSonyJoystickDispatcher sharedDispatcher() {
		if (sharedDispatcher == null) {
			sharedDispatcher = new CCSonyJoystickDispatcher();
			sharedDispatcher.init();
		}
		
		return sharedDispatcher;
	}
	
	@Override
	public void init() {
		super.init();

		// sorted touch handlers
		handlers = new ArrayList<CCSonyJoystickHandler>(8);
		
		// touch handlers pre added
		handlersToAdd = new ArrayList<CCSonyJoystickHandler>(8);
		handlersToRemove = new ArrayList<Object>(8);
		
		toRemove = false;
		toAdd = false;
		toQuit = false;
		locked = false;
	}
	
	public <T extends CCSonyJoystickDelegate> void addDelegate(T delegate, int priority, boolean swallowsTouches) {
		final CCSonyJoystickHandler handler = CCSonyJoystickHandler.handlerWithDelegate(CCSonyJoystickHandler.class, delegate, priority, swallowsTouches);
		
		if (!locked) {
			forceAddHandler(handler, handlers);
		} else {
			handlersToAdd.add(handler);
			toAdd = true;
		}
	}

	protected <T extends CCSonyJoystickHandler> void forceAddHandler(T handler, ArrayList<T> array) {
		int u = 0;
		
		for (CCSonyJoystickHandler h : array) {
			if(h.priority() < handler.priority()) {
				u++;
			}
			if((h==handler) || (h.delegate()==handler.delegate()) ) {
				throw new IllegalArgumentException("Delegate already added to touch dispatcher.");
			}
		}
		array.add(u, handler);
	}
	
	
	protected void forceRemoveAllDelegates() {
		handlers.clear();
	}
	
	protected void forceRemoveDelegate(Object del) {
		for (CCSonyJoystickHandler h : handlers) {
			if (h.delegate() == del) {
				handlers.remove(h);
				break;
			}
		}
	}
	
	/**
	 * There is no dispatch flag here; the cache is always delivered and then emptied.
	 */
	public void processEvents() {
		synchronized (lock) {
			touch(touchCache);
			touchCache.clear();
		}
	}
	

	/**
	 * Removes all delegates.
	 */
	public void removeAllDelegates() {
		if (!locked) {
			forceRemoveAllDelegates();
		} else {
			toQuit = true;
		}
	}
	
    /**
     * Removes a delegate
     * 
     * @param del The delegate object to remove.
     */
	public void removeDelegate(Object del) {
		if (del == null) {
			return;
		}
		
		if (!locked) {
			forceRemoveDelegate(del);
		} else {
			handlersToRemove.add(del);
			toRemove = true;
		}
	}
	
    /** This sets the priority of a delegate
    */
	public void setPriority(int priority, Object delegate) {
		throw new UnsupportedOperationException("Set priority no implemented yet. Don't forget to report this bug!");
	}
	
	public void touch(MotionEvent event) {
		synchronized (lock) {
			CCDirector director = CCDirector.sharedDirector();
			GLRenderer view = director.openGLView();
			if(view!=null) {
				view.setIsInTouchMode(false);
			}
			
			
			// A move that follows a queued move replaces it, so a batch holds only the latest
			// position: [DOWN, MOVE1] plus MOVE2 becomes [DOWN, MOVE2].
			if(touchCache.size() >0 && event.getAction() == MotionEvent.ACTION_MOVE) {
				if(touchCache.get(touchCache.size()-1).getAction() == MotionEvent.ACTION_MOVE){
					touchCache.set(touchCache.size()-1, MotionEvent.obtain(event));
					return;
				}
			}
			
			touchCache.add(MotionEvent.obtain(event));
		}
	}
	

	protected void touch(ArrayList<MotionEvent> events) {
		// Locked for the batch, so add and remove calls made by delegates are deferred to the end.
		locked = true;

		if (handlers.size() > 0) {
			final int eventCount = events.size();
			for (int u=0; u < eventCount; u++) {
				final MotionEvent event = events.get(u);
				
				final int pointerCount = event.getPointerCount();
				for (int i = 0; i < pointerCount; i++) {
		            int id = event.getPointerId(i);
		            
		            // A move carries every pointer, so all indices are handled; any other action
		            // concerns only the pointer index encoded in its action bits, e.g. a
		            // pointer-up for index 1 skips index 0.
		            if(event.getAction() == MotionEvent.ACTION_MOVE) {
		            	// Here be dragons - We filter the "move" (all ids are included in this event) so we won't mistakenly kill pointers
		            } else if(i != ((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT)) {
		            	// Here be dragons - we aren't interested if pointer isn't the 'main / tracking' id
		            	continue;
		            }
		            
		            PointerData pd = activeTouches.get(id);
		            // An untracked pointer takes a PointerData from the pool; if it falls outside
		            // both pads or fails the index check, the object goes straight back and no
		            // delegate hears of it.
		            if(pd == null) {
		            	
		            	if(touchPool.size() == 0) {
							Log.w("cc", "Running out of PointerData events, this is possibly a leak in the framework");
		            		touchPool.add(new PointerData());
		            	}
		            	pd = touchPool.remove(0);
		            	pd.setPointerId(id);
		            	
		            	if (!pd.updateFromMotionEvent(i, event)) {
		            		pd.dispose();
		            		touchPool.add(pd);
		            		continue;
		            	}
		            } else {

		            	// A tracked pointer that slides off its pad is treated as released, so
		            	// owning handlers get ccJoystickUp and the entry is freed below.
		            	if (!pd.updateFromMotionEvent(i, event)) {
		            		pd.action = MotionEvent.ACTION_UP;
		            	}
		            }
		            
		            activeTouches.put(Integer.valueOf(id), pd);

					for (CCSonyJoystickHandler handler : handlers) {
						boolean claimed = false;
						switch (pd.action()) {
						// Only a press can be newly claimed; the id is recorded so later moves and
						// the release reach only that handler.
						case MotionEvent.ACTION_DOWN:
							claimed = ((CCSonyJoystickDelegate) handler.delegate()).ccJoystickDown(pd);
							if (claimed) {
								handler.claimedTouches().add(Integer.valueOf(id));
							}
							break;
						case MotionEvent.ACTION_UP:
							// fall-through
						case MotionEvent.ACTION_CANCEL:
							// fall-through
						case MotionEvent.ACTION_OUTSIDE:
							// For release and move, claimed is set only for the handler that owns
							// the id, so a swallowing owner ends the walk.
							if (handler.claimedTouches().contains(id)) {
								((CCSonyJoystickDelegate) handler.delegate()).ccJoystickUp(pd);
								handler.claimedTouches().remove(Integer.valueOf(id));
								claimed = true;
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (handler.claimedTouches().contains(id)) {
								((CCSonyJoystickDelegate) handler.delegate()).ccJoystickMoved(pd);
								claimed = true;
							}
							break;
						// Other actions are not forwarded but still count as claimed for the
						// owner.
						default:
							if (handler.claimedTouches().contains(id)) {
								claimed = true;
							}
							break;
						}
						
						if (claimed && handler.swallowsTouches()) {
							break;
						}
					}

                    final int action = pd.action();
                    // Ended pointers are reset, forgotten and pooled only after every handler has
                    // seen them.
                    if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    	pd.dispose();
                    	activeTouches.remove(Integer.valueOf(id));
                    	touchPool.add(pd);
                    }
				}
			}
		}
		
		locked = false;
		
		if (toRemove) {
			toRemove = false;
			for (Object key : handlersToRemove) {
				forceRemoveDelegate(key);
			}
			handlersToRemove.clear();
		}
		
		if (toAdd) {
			toAdd = false;
			for(CCSonyJoystickHandler handler : handlersToAdd) {
				forceAddHandler(handler, handlers);
			}
			handlersToAdd.clear();
		}
		
		if (toQuit) {
			toQuit = false;
			forceRemoveAllDelegates();
		}
	}
	
	/**
	 * Per-pointer state reused from touchPool: position on a pad scaled around
	 * POINTER_DATA_TOUCH_CENTER, previous position, normalized action and pad index.
	 */
	public static class PointerData {
		
		public static final int POINTER_DATA_TOUCH_CENTER = 127;

		public float touchX;
		public float touchY;
		public float prevTouchX;
		public float prevTouchY;
		public int action;
		
		public int pointerID;
		public int padID;

		
		public int action() {
			return this.action;
		}
		
		/**
		 * Maps the pointer onto one of the two touch pads.
		 * 
		 * @return true if the pointer lies on a pad, false if it is to be ignored.
		 */
		public boolean calculateJoystickData(int pointerIndex, MotionEvent event) {
			// Pad centers are at x = 966 / 5 = 193.2 and x = 966 - 193.2 = 772.8, both at y = 180;
			// a pointer counts when it lies within buttonTolerance of the nearer center on each
			// axis.
			final float screenWidth = 966;
			final float psHalfButtonWidth = screenWidth / 5.f;
			final float screenHeight = 360;
			final float halfFactor = 2;
			final float buttonTolerance = 180;
			
			float x = event.getX(pointerIndex);
			float y = event.getY(pointerIndex);
					
			float dx = 0;
			float dy = 0;
			int pads = -1;
			
			// Check left's joypads distance
			float leftX = (x-psHalfButtonWidth);
			// Square root of a square is the absolute x distance; the y offset is checked
			// separately through dd.
			float distanceToJoyPad = (float)Math.sqrt(leftX*leftX);
			
			// Check right's joypads distance
			float rightX = (x-(screenWidth-psHalfButtonWidth));
			float distanceToShoulderButtons = (float)Math.sqrt(rightX*rightX);
			
			float py = (y-(screenHeight/halfFactor));
			float dd = (float)Math.sqrt(py*py);
			
			// Ties go to the right pad, and the left pad uses strict limits while the right pad
			// also accepts exactly 180.
			if(distanceToJoyPad < distanceToShoulderButtons) {
				if(distanceToJoyPad < buttonTolerance && dd < buttonTolerance) {
					// Left JoyPad
					pads = 0;
					
				    dx = leftX;
				    dy = py;
				}
			} else if(distanceToShoulderButtons <= buttonTolerance && dd <= buttonTolerance){
				
				// Right JoyPad
				pads = 1;

			    dx = rightX;
			    dy = py;
			}
			// Otherwise this finger is ignored
			
			
			this.touchX = POINTER_DATA_TOUCH_CENTER + (dx / buttonTolerance) * POINTER_DATA_TOUCH_CENTER;
			// An offset of ±180 maps to 0..254 around 127, with y inverted: x = 283.2, y = 90
			// gives dx = 90, dy = -90 and touchX = touchY = 190.5. Off both pads dx and dy stay 0,
			// so the point resets to 127, 127 and padID keeps its old value.
			this.touchY = POINTER_DATA_TOUCH_CENTER + (-dy / buttonTolerance) * POINTER_DATA_TOUCH_CENTER;
			if(pads>=0) {
				this.padID = pads;
			}
			return pads >= 0;
		}
		
		/**
		 * A pointerID of -1 marks the object as free and turns off the index check in
		 * updateFromMotionEvent.
		 */
		public void dispose() {
			this.pointerID = -1;
		}

		public void setPointerId(int pointerId) {
			this.pointerID = pointerId;
		}
		
		
		public boolean updateFromMotionEvent(int pointerIndex, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_MOVE) {
				
				final int pid = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		            // For a non-move action on an assigned pointer, the given index must match the
		            // one encoded in the action, or the event is rejected with no state changed.
		            if(pointerID >= 0) {
		            	if(pointerIndex != pid) {
		            		Log.w("PointerData", "Ignoreing pointer event with invalid ID: " + pid + " Expected: " + pointerID);
		            		return false;
		            	}
		            }
			}

			this.prevTouchX = this.touchX;
			this.prevTouchY = this.touchY;
			
			final boolean calculateJoystickData = calculateJoystickData(pointerIndex, event);
			// POINTER_DOWN and POINTER_UP become DOWN and UP, so the dispatcher's switch sees only
			// primary actions; the action is stored even when the pointer is off both pads.
			int action = this.action = event.getAction() & MotionEvent.ACTION_MASK;
			if(action == MotionEvent.ACTION_POINTER_DOWN) {
				this.action = MotionEvent.ACTION_DOWN;
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				this.action = MotionEvent.ACTION_UP;
			}
			
			return calculateJoystickData;
		}
		
	}
}
