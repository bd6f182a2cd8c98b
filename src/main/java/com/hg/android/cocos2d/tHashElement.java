package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * Per-target record of running actions; currentAction and currentActionSalvaged track the action
 * being stepped, and actionIndex its position in actions.
 */
class tHashElement {
	NSObject			target;
	ArrayList<CCAction> actions;

	// The action currently being executed
	CCAction			currentAction;
	
	// Whether the currently executing action was salvaged
	boolean				currentActionSalvaged;

	// Whether or not the Target is paused.
	boolean				paused;

	// Action index
	int					actionIndex;

	public tHashElement() {
		// Starts with a small capacity; the list grows as actions are added.
		actions = new ArrayList<CCAction>(4);
		target = null;
		actionIndex = 0;
		currentAction = null;
		currentActionSalvaged = false;
		paused = false;
	}

}
