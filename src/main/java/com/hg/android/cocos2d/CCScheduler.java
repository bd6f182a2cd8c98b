/*
 * Runs the per-frame callbacks of game objects. tick(dt) scales the frame time, then calls
 * update(dt) on each unpaused target registered through scheduleUpdateForTarget, walking the
 * negative, zero and positive priority lists in that order. After that it fires the named-method
 * timers of each unpaused target. Registering retains the target and unscheduling releases it, and
 * all lookups scan linearly by identity. When a callback unschedules during tick, the removal is
 * either deferred (currentTarget, currentTargetSalvaged, currentTimerRetained) or the loop index
 * is adjusted (timerIndex), so the loop neither skips nor repeats entries.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class CCScheduler extends NSObject {
	
	/**
	 * One update registration, held in one of the three priority lists; tick calls
	 * target.update(dt) on it unless paused.
	 */
	public static class tListEntry {
		
		public Method impMethod;
		public tListEntry prev;
		public tListEntry next;
		public CCProtocols.CCUpdateProtocol target;
		public int priority;
		public boolean paused;
	};
	
	/**
	 * Per-target timer record in hashForSelectors; tick runs its timers in list order unless
	 * paused.
	 */
	static class tHashSelectorEntry {
		public NSObject target;
		/**
		 * array of timers 
		 */
		ArrayList<CCTimer> timers;
		public boolean paused;

		/**
		 * index of the currently executed timer
		 */
		public int timerIndex;
		
		/**
		 * Pointer to currently executed timer
		 */
		public CCTimer currentTimer;
		
		/**
		 * Flag that indicates if the currently triggered timer was retained by the scheduler in order to salvage it
		 * from a inline stop call
		 */
		public boolean currentTimerRetained;
		
		{
			// Instance initializer, so every entry is created with an empty timer list of initial
			// capacity 10.
			if (timers == null) {
				timers = new ArrayList<CCTimer>(10);
			}
		}
	};
	
	/**
	 * Links a target to the list and entry it was added to, so unscheduleUpdateForTarget can
	 * remove it without knowing its priority.
	 */
	static class SchedulerUpdateEntry {
		public NSObject target;
		public ArrayList<tListEntry> list;
		public tListEntry entry;
	}
	
	@SuppressWarnings("rawtypes")
	public static class CCTimer extends NSObject {

		NSObject target;
		String selector;
		/**
		 * Seconds between calls; 0 fires on every update.
		 */
		float interval;
		/**
		 * Seconds accumulated since the last call, or -1 before the first update.
		 */
		float elapsed;

		Method impMethod;
		
		public static CCTimer timerWithTarget( NSObject t, String s){
			CCTimer timer = new CCTimer();
			timer.initWithTarget(t, s);
			return timer;
		}
		public static CCTimer timerWithTarget( NSObject t,  String s, float i){
			CCTimer timer = new CCTimer();
			timer.initWithTarget(t, s, i);
			return timer;
		}
		
		@Override
		public void dealloc() {
			CCMacros.CCLOGINFO("deallocing " + this);
			super.dealloc();
		}

		@Override
		public void init() {
			// Timers need a target and method name, so the no-argument init is refused.
			throw new UnsupportedOperationException(
					"Invalid init for Timer. Use initWithTarget:sel:");
		}

		public void initWithTarget(NSObject t, String s) {
			initWithTarget(t, s, 0.0f);
		}

		/**
		 * initializes a timer with a target, a selector and an interval in
		 * seconds
		 */
		public void initWithTarget(NSObject t, String s, float i) {
			super.init();
			target = t;
			selector = s;
			
			try {
				// The method must be public and take exactly one float; any lookup failure is
				// rethrown as IllegalArgumentException.
				impMethod = target.getClass().getMethod(selector, float.class);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			
			// start at -1 so that it is called every frame the 1st time
			elapsed = -1;
			interval = i;
		}

		public float interval(){
			return interval; 
		}
		
		public void setInterval(float i){
			interval = i;
		}
		
		/**
		 * triggers the timer
		 */
		@SuppressWarnings("boxing")
		public void update(float dt) {
			// The -1 sentinel makes the first update count as zero time, so with interval 0 the
			// first call fires at once. With interval 0.5 and dt 0.2, elapsed goes 0, 0.2, 0.4,
			// 0.6, fires with 0.6, then resets to 0, and any overshoot is dropped.
			if (elapsed == -1) {
				elapsed = 0;
			} else {
				elapsed += dt;
			}

			if (elapsed >= interval) {
				try {
					// The target receives the elapsed time, not the last dt.
					CCScheduler.invokeArgs[0] = elapsed;
					impMethod.invoke(target, CCScheduler.invokeArgs);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				elapsed = 0;
			}
		}
		
		@Override
		public String toString() {
			return "<"
					+ getClass()
					+ " = "
					+ hashCode()
					+ " | target:"
					+ target.getClass()
					+ " selector:("
					+ selector
					+ ")>";
		}

	}
	
	// pointer that saves the target object from being freed in case it is removed in fire
	tHashSelectorEntry currentTarget;
	// set when the current target lost all its timers during the tick, so it is removed afterwards
	boolean currentTargetSalvaged;

	private static CCScheduler sharedScheduler;

	// shared argument array for the reflective update calls
	private static Object[] invokeArgs = new Object[1];
	
	public static void purgeSharedScheduler() {
		sharedScheduler.release();
		sharedScheduler = null;
	}

	ArrayList<tHashSelectorEntry> hashForSelectors;
	String updateSelector;
	/**
	 * All three lists feed tick in the order negative, zero, positive.
	 */
	ArrayList<tListEntry> updatesNeg; // list of priority < 0
	ArrayList<tListEntry> updates0; // list of priority == 0
	ArrayList<tListEntry> updatesPos; // list of priority > 0
	
	ArrayList<SchedulerUpdateEntry> hashForUpdates; // lookup of update entries by target

	// CCTimer#update, invoked on every scheduled timer
	Method impMethod;
	
	/**
	 * time scale factor
	 */
	float timeScale_;

	/**
	 * Releases the retain taken when the target was first scheduled. Callers must not do this for
	 * the entry tick is currently walking, which is why currentTargetSalvaged exists.
	 */
	private void removeHashElement( tHashSelectorEntry element )
	{		
		element.timers.clear();
		element.target.release();
		hashForSelectors.remove(element);
	}

	public static CCScheduler sharedScheduler() {
		if( sharedScheduler == null ) {
			sharedScheduler = new CCScheduler();
			// init runs here, so the lists exist before the instance is returned.
			sharedScheduler.init();
		}
		return sharedScheduler;
	}
	
	// update specific

	public <T extends NSObject & CCProtocols.CCUpdateProtocol> ArrayList<tListEntry> appendIn( ArrayList<tListEntry> list, T target, boolean paused) {		
		// Priority-zero entries are only appended, so they run in registration order.
		tListEntry listElement = new tListEntry();		
		listElement.target = target;
		listElement.paused = paused;		
		listElement.impMethod = null;		
		list.add(listElement);
		
		SchedulerUpdateEntry hashElement = new SchedulerUpdateEntry();
		// Each call adds a new lookup entry, even for an already registered target.
		hashElement.target = target.retain();
		hashElement.list = list;
		hashElement.entry = listElement;
		hashForUpdates.add( hashElement );
		
		return list;
	}
	
	@Override
	public void dealloc() {
		CCMacros.CCLOG("deallocing " + this);
		// Releases every target retained by this scheduler and clears the shared instance.
		unscheduleAllSelectors();
		sharedScheduler = null;		
		super.dealloc();
	}
		
	@Override
	public void init(){
		super.init();
		
		timeScale_ = 1.0f;

		// used to trigger CCTimer#update(ccTime)
		updateSelector = "update";

		try {
			impMethod = CCScheduler.CCTimer.class.getMethod(updateSelector, float.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		// Priority
		updates0 = new ArrayList<tListEntry>();
		updatesNeg = new ArrayList<tListEntry>();
		updatesPos = new ArrayList<tListEntry>();
		hashForUpdates = new ArrayList<SchedulerUpdateEntry>();
		currentTarget = null;		
		currentTargetSalvaged = false;
		
		hashForSelectors = new ArrayList<tHashSelectorEntry>();
	}
	
	/**
	 * Pauses both the target's timer entry and the first update entry found for it; either may be
	 * absent.
	 */
	public void pauseTarget( NSObject target){		
		int elements = hashForSelectors.size();
		
		tHashSelectorEntry element = null;
		for (int i = 0; i < elements; i++) {
			if (hashForSelectors.get(i).target == target){
				element = hashForSelectors.get(i);
				break;
			}			
		}
		
		if ( element != null ){
			element.paused = true;
		}	
		
		SchedulerUpdateEntry elt = null;
		int count = hashForUpdates.size();
		for (int i = 0; i < count; i++) {
			if (hashForUpdates.get(i).target == target){
				elt = hashForUpdates.get(i);
				break;
			}
		}
		
		if ( elt != null )
			((tListEntry)elt.entry).paused = true;
	}
	
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> ArrayList<tListEntry> priorityIn( ArrayList<tListEntry> list, T target, int priority, boolean paused) {
	
		tListEntry listElement = new tListEntry();		
		listElement.target = target;
		listElement.priority = priority;
		listElement.paused = paused;
		listElement.impMethod = null;
		listElement.next = null;
		listElement.prev = null;
		
		// empty list ?
		if (list != null) {
			boolean added = false;
			int numberOfElements = list.size();
			for (int i = 0; i < numberOfElements; i++) {
				// Inserts before the first strictly greater priority, so equal priorities keep
				// insertion order. For example, inserting -3 into [-5, -2] gives [-5, -3, -2],
				// while inserting -2 places it after the existing -2.
				if (priority < list.get(i).priority) {
					list.add(i, listElement);
					added =  true;
					break;
				}				
			}
			
			if ( added == false )
				list.add(listElement);
			
		} else {
			// A list created here is only returned and referenced by the lookup entry.
			list = new ArrayList<tListEntry>();
			list.add( listElement );
		}		
		
		SchedulerUpdateEntry hashElement = new SchedulerUpdateEntry();
		hashElement.target = target.retain();
		hashElement.list = list;
		hashElement.entry = listElement;

		hashForUpdates.add( hashElement );
		
		return list;
	}
	
	public void resumeTarget( NSObject target){
		int elements = hashForSelectors.size();
		
		tHashSelectorEntry element = null;
		for (int i = 0; i < elements; i++) {
			if (hashForSelectors.get(i).target == target){
				element = hashForSelectors.get(i);
				break;
			}			
		}
		
		if ( element != null )
			element.paused = false;
		
		SchedulerUpdateEntry elt = null;
		int count = hashForUpdates.size();
		for (int i = 0; i < count; i++) {
			if (hashForUpdates.get(i).target == target){
				elt = hashForUpdates.get(i);
				break;
			}
		}
		
		if ( elt != null )
			((tListEntry)elt.entry).paused = false;
		
	}
	
	public void scheduleSelector( String methodName, NSObject target, float interval, boolean paused){
		tHashSelectorEntry        element = null;
		int count = hashForSelectors.size();
		for (int i = 0; i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
			
		// A new entry takes the paused flag; an existing entry keeps its current paused state.
		if ( element == null ) {
			element = new tHashSelectorEntry();			
			element.target = target.retain();			
			hashForSelectors.add(element);
			element.paused = paused;
		}
		
		int total = element.timers.size();		
		boolean found = false;
		for (int i = 0; i < total; i++) {
			CCTimer timer = element.timers.get(i);
			// An already scheduled selector only gets its interval changed, so no second timer is
			// created.
			if (methodName == timer.selector) {
				CCMacros.CCLOG(
				      "CCScheduler#scheduleSelector. Selector already scheduled. Updating interval from: " +
				      timer.interval()+ " to " + interval);
				timer.setInterval(interval);
				found = true;				
			}
		}
		
		if (!found) {
			CCTimer timer = new CCTimer();
			timer.initWithTarget( target, methodName, interval);
			element.timers.add( timer );	
			// Released after being stored in the target's timer list.
			timer.release();
		}
		
	}
	
	public void scheduleTimer( CCTimer timer){
		// nope
	}
	
	public <T extends NSObject & CCProtocols.CCUpdateProtocol> void scheduleUpdateForTarget( T target, int priority, boolean paused) {
		// Priority 0 is appended to updates0; negative values go to updatesNeg and positive values
		// to updatesPos, each kept sorted. tick runs the lists in that order, so lower priorities
		// update first.
		if ( 0 == priority ) {
			appendIn( updates0, target, paused);			
		} else {
			ArrayList<tListEntry>list = (priority < 0) ? updatesNeg : updatesPos;
			priorityIn( list, target, priority, paused);
		}
	}
	
	public void setTimeScale( float ts){
		timeScale_ = ts;
	}
	
	@SuppressWarnings("boxing")
	public void tick( float dt){		
		if (timeScale_ != 1.0f)	{				
			// For example, a scale of 0.5 turns dt 0.032 into 0.016 for every update and timer
			// this tick.
			dt *= timeScale_;
		}
		
		//
		// Iterate over all the Updates' selectors
		//
		int i = 0;
		tListEntry elt;
		
		while ( i < updatesNeg.size() ){
			elt = updatesNeg.get( i );
			
			if (!elt.paused)
				elt.target.update(dt);
			
			// i advances only if the slot still holds the entry just run. If A unschedules itself
			// in [A, B, C], B moves into slot 0 and runs next instead of being skipped.
			if (updatesNeg.size() > i && updatesNeg.get( i ) == elt) {
				i++;
			}
		}

		// updates with priority == 0		
		i= 0;
		
		while ( i < updates0.size() ){
			elt = updates0.get( i );
			
			if ( !elt.paused )
				elt.target.update(dt);
			
			if (updates0.size() > i &&  updates0.get( i ) == elt) {
				i++;
			}
		}
			
		i= 0;
				
		while ( i < updatesPos.size() ){		
			elt = updatesPos.get( i );
			
			if (!elt.paused)
				elt.target.update(dt);
			
			if (updatesPos.size() > i && updatesPos.get( i ) == elt) {
				i++;
			}
		}
		
		for (i =0; i < hashForSelectors.size(); i++) {
			tHashSelectorEntry currentEntry = hashForSelectors.get( i );
			// Marks this entry as being ticked, so removals made in callbacks are deferred instead
			// of deleting it mid-loop.
			currentTarget = currentEntry;			
			currentTargetSalvaged = false;						

			if (currentTarget.paused == false) {
				currentEntry.timerIndex = 0;
				while (currentEntry.timerIndex < currentEntry.timers.size()) {
					currentEntry.currentTimer = currentEntry.timers.get(currentEntry.timerIndex);
					currentEntry.currentTimerRetained = false;
					try {
						invokeArgs[0] = dt;
						// Calls CCTimer.update(dt) on the current timer; reflective failures
						// surface as IllegalStateException.
						impMethod.invoke(currentEntry.currentTimer, invokeArgs);
					} catch (IllegalArgumentException e) {
						throw new IllegalStateException(e);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException(e);
					}

					// Balances the retain taken by an unschedule call that removed this timer
					// while it was firing.
					if (currentEntry.currentTimerRetained) {
						currentEntry.currentTimer.release();
					}
					currentEntry.currentTimer = null;
					currentEntry.timerIndex++;
				}
			}
			
			// only delete currentTarget if no actions were scheduled during the cycle
			if (currentTargetSalvaged && currentTarget.timers.size() == 0) {
				// Removed only if it is still empty; timers scheduled during the cycle keep it.
				// i-- keeps the following entry from being skipped after the shift.
				removeHashElement(currentTarget);
				i--;
			}
		}
		
		currentTarget = null; 
	}
	
	public float timeScale(){
		return timeScale_;
	}
	
	public void unscheduleAllSelectors(){		
		// Custom Selectors		
		ArrayList<tHashSelectorEntry> copy = new ArrayList<tHashSelectorEntry>();
		copy.addAll( hashForSelectors ); 		
		int count = copy.size();
		for (int i = 0; i < count; i++ )
			unscheduleAllSelectorsForTarget( copy.get( i ).target );
		
		// update selector
		count = updates0.size();
		// Walks backwards because each call removes an entry, shrinking the list.
		while (--count >= 0)	
			unscheduleUpdateForTarget( updates0.get( count ).target );
		
		count = updatesNeg.size();
		while (--count >= 0)	
			unscheduleUpdateForTarget( updatesNeg.get( count ).target );

		count = updatesPos.size();
		while (--count >= 0)	
			unscheduleUpdateForTarget( updatesPos.get( count ).target );
		
	}
	
	public void unscheduleAllSelectorsForTarget(NSObject target) {
		// explicite nil handling
		if (target == null)
			return;

		tHashSelectorEntry element = null;
		int count = hashForSelectors.size();
		for (int i = 0; i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
		
		if ( element!=null ) {
			// Keeps the firing timer alive if it is removed from inside its own callback; tick
			// releases it later.
			if (element.timers.contains(element.currentTimer) && (!element.currentTimerRetained)) {
				element.currentTimer.retain();
				element.currentTimerRetained = true;
			}
			element.timers.clear();
			// The entry tick is walking is only flagged here, and tick removes it after its loop.
			if (currentTarget == element)
				currentTargetSalvaged = true;
			else
				removeHashElement(element);
		}

		// update selector
		if ( target instanceof CCProtocols.CCUpdateProtocol) {
			// Removes the target's update registration as well.
			unscheduleUpdateForTarget((CCProtocols.CCUpdateProtocol) target);
		}
		
	}
	
	public void unscheduleAllTimers(){
		// nope
	}
	
	public void unscheduleSelector( String selector, NSObject target){
		// explicity handle nil arguments when removing an object
		if( (target == null) && (selector == null)) {
			return;
			}			
		tHashSelectorEntry element = null;
		int count = hashForSelectors.size();
		for (int i = 0; i < count; i++) {
			if (hashForSelectors.get(i).target == target) {
				element = hashForSelectors.get(i);
				break;
			}
		}
	
		if (element != null) {
			int timers = element.timers.size();
			// Scans from the end and stops at the first matching selector.
			while (--timers >= 0) {
				CCTimer timer = element.timers.get( timers );
				if ( selector == timer.selector) {
					// The timer is about to be removed, so if the timer to be removed is also the current timer but not yet
					// retained by the scheduler (this is done in case it is removed in fire), retain it and set the "currentTimerRetained" flag.
					// This is needed in case it is stopped inline and would get released without the following code
					if( timer == element.currentTimer && (!element.currentTimerRetained) ) {
						element.currentTimer.retain();
						element.currentTimerRetained = true;
					}

					element.timers.remove( timers );
				
					// update timerIndex in case we are in tick:, looping over the actions
					if (element.timerIndex >= timers)
						element.timerIndex--;
				
					if ( element.timers.size() == 0)
					{
						if ( currentTarget == element)
							currentTargetSalvaged = true;
						else
							removeHashElement(element);							
					}
					return;
				}
			}
		}
	}
	
	public void unscheduleTimer( CCTimer timer){
		// nope
	}
	
	public void unscheduleUpdateForTarget( CCProtocols.CCUpdateProtocol target) {
		// explicity handle nil arguments when removing an object
		if (target == null)
			return;

		SchedulerUpdateEntry element = null;
		int count = hashForUpdates.size();
		for (int i = 0; i < count; i++) {
			if (hashForUpdates.get(i).target == target) {
				element = hashForUpdates.get(i);
				break;
			}
		}
		
		if (element != null) {
			// Only the first lookup entry found for the target is removed, together with its list
			// entry and retain.
			element.list.remove( element.entry );
			element.target.release();
			hashForUpdates.remove( element );			
		}
	}	
	
}
