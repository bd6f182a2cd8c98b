/*
 * Scene transition that plays a 3D page-turn grid action. Going forwards, it curls the outgoing
 * scene away; going backwards, it plays the same action time-reversed on the incoming scene, which
 * starts hidden and is drawn on top. Each sequence calls finish when the turn completes and then
 * stops the grid.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionGrid.CCGridAction;
import com.hg.android.cocos2d.CCActionGrid.CCStopGrid;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCReverseTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionPageTurn3D.CCPageTurn3D;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;

public class CCTransitionPageTurn extends CCTransitionScene {
	protected boolean back_;
		
	/* creates a base transition with duration and incoming scene
	* if backwards is true the incoming scene is turned in reversed
	*/
	public static CCTransitionPageTurn transitionWithDuration(Class<? extends CCTransitionPageTurn> clz, float t, CCScene scene, boolean backwards){
		CCTransitionPageTurn trans = alloc(clz);
	    trans.initWithDuration(t, scene, backwards);
	    return trans;
	}

	/**
	 * Backwards wraps the page turn in CCReverseTime, so the page unrolls instead of curling away;
	 * both cases use the transition's duration_.
	 */
	public CCActionInterval actionWithSize( CCTypes.ccGridSize v) {
		if( back_ ) {
			return (CCActionInterval) CCActionInterval.CCReverseTime.actionWithAction(
					CCReverseTime.class,
					(CCActionInterval) CCGridAction.actionWithSize(CCPageTurn3D.class, v, duration_));
		} else {
			return CCGridAction.actionWithSize(CCPageTurn3D.class, v, duration_);
		}
	}

	public void initWithDuration(float t, CCScene scene, boolean backwards){
		back_ = backwards;
        super.initWithDuration(t, scene);

	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		CGSize s = CCDirector.sharedDirector().winSize();
		float aspect = s.width / s.height;
		// The grid has more tiles along the longer screen side: a 480 x 320 window gives aspect
		// 1.5 and a 16 x 12 grid, while a square or portrait window gives 12 x 16.
		int x = 12;
		int y = 12;

		if( aspect > 1 )
			{ x = 16; y = 12; }
		else
			{ x = 12; y = 16; }

		CCActionInterval action = actionWithSize(CCTypes.ccg(x,y));

		CCSequence st;

		// Forwards, the grid action runs on the outgoing scene; the trailing null closes the
		// action list passed to CCSequence.actions.
		if( !back_ ) {
			st = (CCSequence) CCSequence.actions(
					(CCActionInterval) (action),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this,"finish"),
					CCAction.action(CCStopGrid.class), null);
			outScene_.runAction(st);
		} else {
			// The scene stays hidden until CCShow, the first action of the sequence, makes it
			// visible as the reversed turn begins.
			inScene_.setVisible(false);

			st = (CCSequence) CCSequence.actions(
					CCAction.action(CCShow.class),
					action,
					CCCallFunc.actionWithTarget(CCCallFunc.class, this,"finish"),
					CCAction.action(CCStopGrid.class), null);
			inScene_.runAction(st);
		}
	}

	@Override
	public void sceneOrder() {
		// Backwards, the incoming scene is drawn over the outgoing one, since the page turn runs
		// on it.
		inSceneOnTop_ = back_;
	}
}
