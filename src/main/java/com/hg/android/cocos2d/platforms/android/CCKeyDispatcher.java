/*
 * Collects Android key events and delivers them in batches to registered delegates in priority
 * order. keyPress filters and queues events under a lock, and processEvents hands the queue to
 * keys. keys calls ccKeyDown and ccKeyUp on each CCKeyHandler's delegate and records which handler
 * claimed each scan code. While keys runs the dispatcher is locked, so addDelegate, removeDelegate
 * and removeAllDelegates only record requests, which are applied once the batch ends.
 * sharedDispatcher creates one shared instance lazily, and destroy drops it.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;

/**
 * Dispatcher of Key events.
 */
public class CCKeyDispatcher extends NSObject {
	
	/**
	 * Set by init only on the device recognized by CCDeviceConfig; the back key handling in
	 * keyPress and keys needs both this and hasPsxKeys.
	 */
	boolean enableXperiaBackKeyHack;

	
	static CCKeyDispatcher sharedDispatcher;
    
	/**
	 * forceAddHandler keeps this sorted by ascending priority, so lower priority values see events
	 * first.
	 */
	ArrayList<CCKeyHandler> handlers;

    /** If false, key events are neither cached nor dispatched */ 
    boolean dispatchEvents;
	
	/**
	 * Requests made while locked is true wait here and in handlersToRemove, flagged by toAdd,
	 * toRemove and toQuit, and are applied at the end of keys.
	 */
	ArrayList<CCKeyHandler> handlersToAdd;
	ArrayList<Object> handlersToRemove;
	boolean toAdd;
	boolean toRemove;
	boolean toQuit;
	boolean locked;
	
	boolean hasPsxKeys;
	private ArrayList<KeyEvent> keyCache = new ArrayList<KeyEvent>(10);
	private final Object lock = new Object();
	/**
	 * Compared with getScanCode() of a KEYCODE_BACK event to tell the PSX back button apart from
	 * the ordinary back key.
	 */
	public static final int XPERIA_PLAY_BACK_KEY_SCANCODE = 305;

	public static final int XPERIA_PLAY_BACK_KEY_MAPPING = 0x65;
	

    /** Releases the shared delegator */
    public static void destroy() {
    	sharedDispatcher = null;
    }

    /**
     * Returns the shared key dispatcher delegator
     */
    public static  CCKeyDispatcher sharedDispatcher() {
		if (sharedDispatcher == null) {
			sharedDispatcher = new CCKeyDispatcher();
			sharedDispatcher.init();
		}
		
		return sharedDispatcher;
	}
	
	@Override
	public void init() {
		super.init();
		dispatchEvents = true;

		// sorted key handlers
		handlers = new ArrayList<CCKeyHandler>(8);
		
		// key handlers pre added
		handlersToAdd = new ArrayList<CCKeyHandler>(8);
		handlersToRemove = new ArrayList<Object>(8);
		
		toRemove = false;
		toAdd = false;
		toQuit = false;
		locked = false;
		
		hasPsxKeys = false;
		if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			hasPsxKeys = true;
			enableXperiaBackKeyHack = true;
		}
	}
	
	public <T extends CCKeyDelegate> void addDelegate(T delegate, int priority, boolean swallowsTouches) {
		final CCKeyHandler handler = CCKeyHandler.handlerWithDelegate(CCKeyHandler.class, delegate, priority, swallowsTouches);
		
		if (!locked) {
			// Outside a dispatch the handler is inserted at once; during keys it waits in
			// handlersToAdd, since changing handlers inside the for-each loop would throw
			// ConcurrentModificationException.
			forceAddHandler(handler, handlers);
		} else {
			handlersToAdd.add(handler);
			toAdd = true;
		}
	}

	/**
	 * Returns the flag that determines if events are retreived and handled by this object. 
	 * 
	 * @return Returns true if events are enabled otherwise false.
	 */
	public boolean dispatchEvents() {
		return dispatchEvents;
	}


	protected <T extends CCKeyHandler> void forceAddHandler(T handler, ArrayList<T> array) {
		// u counts handlers with strictly lower priority, so the new one goes in front of existing
		// handlers of equal priority: adding 5 to [0, 5, 9] gives u = 1 and [0, 5(new), 5, 9]. A
		// handler or delegate already present throws before the list is changed.
		int u = 0;
		
		for (CCKeyHandler h : array) {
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
		for (CCKeyHandler h : handlers) {
			if (h.delegate() == del) {
				// Only the first handler with this delegate is removed; leaving the loop right
				// after remove keeps the iterator off the changed list.
				handlers.remove(h);
				break;
			}
		}
	}
	
	/**
	 * Returns if this device has PSX like keys
	 */
	public boolean hasPsxKeys() {
		return hasPsxKeys;
	}

	public void keyPress(KeyEvent event) {
		synchronized (lock) {
			if (dispatchEvents) {
				int keyCode = event.getKeyCode();
				
				boolean killTouch;
				// Any key outside the system list below takes the GL view out of touch mode;
				// system keys leave it alone unless the PSX back button is pressed.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_ENDCALL:
				case KeyEvent.KEYCODE_EXPLORER:
				case KeyEvent.KEYCODE_ENVELOPE:
				case KeyEvent.KEYCODE_FOCUS:
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_POWER:
				case KeyEvent.KEYCODE_CAMERA:
					// System keys keep the touch mode, except the PSX back button (special workaround for the Xperia Play)
					killTouch = hasPsxKeys && enableXperiaBackKeyHack
							&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getScanCode() == XPERIA_PLAY_BACK_KEY_SCANCODE;
					break;
				default:
					killTouch = true;
					break;
				}
				
				if (killTouch) {
					CCDirector director = CCDirector.sharedDirector();
					GLRenderer view = director.openGLView();
					if(view!=null) {
						view.setIsInTouchMode(false);
					}
				}
				
				// A press first drops the earliest queued release of the same key code, so the
				// cache [DOWN A, UP A] plus a new DOWN A becomes [DOWN A, DOWN A].
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					for (int u = 0; u < keyCache.size(); u++) {
						KeyEvent e = keyCache.get(u);
						if (e.getKeyCode() == keyCode && e.getAction() == KeyEvent.ACTION_UP) {
							keyCache.remove(u);
							break;
						}
					}
				}
				
				keyCache.add(event);
			}
		}
	}
	

	protected void keys(ArrayList<KeyEvent> events) {
		// Held for the whole batch so delegate callbacks that add or remove delegates are
		// deferred.
		locked = true;
		if (handlers.size() > 0) {
			final int eventCount = events.size();
			for (int i=0; i < eventCount; i++) {
				final KeyEvent event = events.get(i);
				
				int keyCode = event.getKeyCode();
				// With both flags set, the PSX back button reaches delegates as
				// XPERIA_PLAY_BACK_KEY_MAPPING, while the KeyEvent keeps its original code.
				if(hasPsxKeys && enableXperiaBackKeyHack) {
					// Map PSX keys to 'virtual' keys
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getScanCode() == XPERIA_PLAY_BACK_KEY_SCANCODE) {
						keyCode = XPERIA_PLAY_BACK_KEY_MAPPING;
					}
				}
				
				for (CCKeyHandler handler : handlers) {
					boolean claimed = false;
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						// Only an initial press can be claimed; its scan code is recorded on the
						// handler so later repeats and the release go only to that handler.
						if(event.getRepeatCount() == 0) {
							// initial press
							claimed = ((CCKeyDelegate) handler.delegate()).ccKeyDown(event, keyCode);
							if (claimed) {
								handler.claimedEvents().add(Integer.valueOf(event.getScanCode()));
							}
						} else {
							// repeat
							if (handler.claimedEvents().contains(event.getScanCode())) {
								((CCKeyDelegate) handler.delegate()).ccKeyDown(event, keyCode);
							}
						}
						
						break;
						
					case KeyEvent.ACTION_UP:
						if (handler.claimedEvents().contains(event.getScanCode())) {
							((CCKeyDelegate) handler.delegate()).ccKeyUp(event, keyCode);
							// Integer.valueOf selects ArrayList.remove(Object); a plain int would
							// be taken as an index.
							handler.claimedEvents().remove(Integer.valueOf(event.getScanCode()));
						}
						break;
					}
					
					// Only a claimed initial press can stop the loop, because repeats and releases
					// leave claimed false.
					if (claimed && handler.swallowsTouches()) {
						break;
					}
					
				}
			}
		}
		
		locked = false;
		
		// Deferred requests run as removals, then additions, then a full clear, so a
		// removeAllDelegates during the batch also drops handlers added in it.
		if (toRemove) {
			toRemove = false;
			for (Object key : handlersToRemove) {
				forceRemoveDelegate(key);
			}
			handlersToRemove.clear();
		}
		
		if (toAdd) {
			toAdd = false;
			for(CCKeyHandler handler : handlersToAdd) {
				forceAddHandler(handler, handlers);
			}
			handlersToAdd.clear();
		}
		
		if (toQuit) {
			toQuit = false;
			forceRemoveAllDelegates();
		}
	}

    /** This sets the priority of a delegate
    */
	public void setPriority(int priority, Object delegate) {
		throw new UnsupportedOperationException("Set priority no implemented yet. Don't forget to report this bug!");
	}
	
	public void processEvents() {
		synchronized (lock) {
			// When dispatching is off, queued events are discarded rather than kept for later.
			if (dispatchEvents) {
				keys(keyCache);
			}
			keyCache.clear();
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
	
	/**
	 * Enable/disable event handling. 
	 * 
	 * @param b If true, events will be retreived and handled from this object. If false, these two operations are disabled/inactive.
	 */
	public void setDispatchEvents(boolean b) {
		dispatchEvents = b;
	}

	
	public void setEnableXperiaBackKeyHack(boolean b) {
		enableXperiaBackKeyHack = b;
	}
	
	/**
	 * Enable/disable querying of PSX like keys
	 */
	public void setHasPsxKeys(boolean b) {
		hasPsxKeys = b;
		if(!b) {
			enableXperiaBackKeyHack = false;
		}
	}
}
