/*
 * Runs up to five lists of cocos2d actions together, each list on its own node, as one action that
 * is done only when every action in every list reports done. Lists and nodes are paired by letter.
 * setActionLists, or configure, which maps the body, tail, head, extra and eye lists to A–E, and
 * setNodes must both be called before startWithTarget starts each list on its node. step advances
 * every list with the same dt until done, and stop ends it. A null list is skipped and counts as
 * done.
 */
package app.creature2;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;

import java.util.List;

import app.sheep.SheepActionFactory;

public class CompositeAction extends CCAction {

	protected CCNode nodeA, nodeB, nodeC, nodeD, nodeE;
	protected List<CCAction> actionsA, actionsB, actionsC, actionsD, actionsE;
	private boolean done = false;

	public CompositeAction() {
	}
	
	public void configure (SheepActionFactory.ActionSet actions ) {
		this.setActionLists( actions.bodyActions,
				actions.tailActions,
				actions.headActions,
				actions.extraActions,
				actions.eyeActions );
	}

	public void setActionLists(List<CCAction> actionsA, List<CCAction> actionsB, List<CCAction> actionsC, List<CCAction> actionsD, List<CCAction> actionsE) {
		this.actionsA = actionsA;
		this.actionsB = actionsB;
		this.actionsC = actionsC;
		this.actionsD = actionsD;
		this.actionsE = actionsE;
	}

	public void setNodes(CCNode nodeA, CCNode nodeB, CCNode nodeC, CCNode nodeD, CCNode nodeE) {
		this.nodeA = nodeA;
		this.nodeB = nodeB;
		this.nodeC = nodeC;
		this.nodeD = nodeD;
		this.nodeE = nodeE;
	}

	/**
	 * Each action is started on the node paired with its list, not on the composite's own target.
	 */
	protected void startActions(CCNode node, List<CCAction> actions) {
		if ( actions != null ) {
			int count = actions.size();
			for(int i = 0; i < count; i++) {
				actions.get( i ).startWithTarget( node );
			}
		}
	}

	protected boolean stepActions(float dt, List<CCAction> actions) {
		boolean done = true;
		if ( actions != null ) {
			int count = actions.size();
			for ( int i = 0; i < count; i++) {
				CCAction action = actions.get( i );
				action.step( dt );
				// The non-short-circuit &= steps every action even after one reports unfinished.
				done &= action.isDone();
			}
		}
		return done;
	}

	protected void stopActions(List<CCAction> actions) {
		if ( actions != null ) {
			int count = actions.size();
			for(int i = 0; i < count; i++) {
				actions.get( i ).stop();
			}
		}
	}

	@Override
	protected void copy(Object zone) {
		super.copy( zone );
		// The copy refers to the same node and list objects as the source, so both composites
		// drive the same child actions.
		CompositeAction source = (CompositeAction) zone;
		this.nodeA = source.nodeA;
		this.actionsA = source.actionsA;
		this.nodeB = source.nodeB;
		this.actionsB = source.actionsB;
		this.nodeC = source.nodeC;
		this.actionsC = source.actionsC;
		this.nodeD = source.nodeD;
		this.actionsD = source.actionsD;
		this.nodeE = source.nodeE;
		this.actionsE = source.actionsE;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget( target );
		startActions( nodeA, actionsA );
		startActions( nodeB, actionsB );
		// The order A, B, E, C, D is kept the same in start, step and stop.
		startActions( nodeE, actionsE );
		startActions( nodeC, actionsC );
		startActions( nodeD, actionsD );
		done = false;
	}

	@Override
	public void step(float dt) {
		if ( !done ) {
			boolean allDone = stepActions( dt, actionsA );
			allDone &= stepActions( dt, actionsB );
			allDone &= stepActions( dt, actionsE );
			allDone &= stepActions( dt, actionsC );
			// The single & makes sure actionsD is stepped even when an earlier list is unfinished.
			done = stepActions( dt, actionsD ) & allDone;
		}
	}

	@Override
	public void stop() {
		super.stop();
		// done is set first so any later step call no longer advances the lists.
		done = true;
		stopActions( actionsA );
		stopActions( actionsB );
		stopActions( actionsE );
		stopActions( actionsC );
		stopActions( actionsD );
	}

}
