/*
 * Provides a scene pushed over the game that draws the game underneath, updates registered nodes
 * each frame, and forwards touches and the back key to a SignTutorialLayer. init must be called
 * before pushing: it schedules update and registers the scene at touch priority 0, swallowing
 * touches. cleanup reverses both steps.
 */
package app.zalvobex;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

import app.game.Pasture;

import java.util.ArrayList;

/**
 * Full-screen scene for showing tutorial messages.
 *
 */
public class TutorialScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate 
{
    private final Pasture game;
    /**
     * Nodes updated by this scene each frame, in the order they were added.
     */
    private ArrayList<CCNode> trackedNodes = new ArrayList<CCNode>();
    private SignTutorialLayer touchTarget = null;


    /**
     * Constructor.
     */
    public TutorialScene(Pasture game) {
        this.game = game;
    }
    
    
    /**
     * Keep track of a sincle node (CCLayer).
     * @param node
     */
    public void addTrackedNode(CCNode node) {
        // A node added twice is ignored, so it is not updated twice per frame.
        if (this.trackedNodes.contains(node)) return;
        this.trackedNodes.add(node);
    }
    
    
    /**
     * Foward touch events.
     * @param target
     */
    public void setTouchTarget(SignTutorialLayer target) {
        this.touchTarget = target;
    }
    
    
    /*
     * Implements CCScene
     */
    
    
    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
        // Back is treated as a tap with a null point, and only while this scene is on top; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (CCDirector.sharedDirector().runningScene() == this) {
        		this.touchTarget.onTap(null);
        	}
        } else {
            super.ccKeyUp(event, keyCode);
        }
    }
    
    
    
	
	/*
	 * Implement CCTargetedTouchDelegate 
	 */

	@Override
	public boolean ccTouchBegan(UITouch pTouch) {
		if (this.touchTarget != null) {
			// Whether the touch is claimed is left to the target; with no target nothing is
			// claimed.
			return this.touchTarget.ccTouchBegan(pTouch);
		}
		return false;
	}
	
	
	@Override
	public void ccTouchCancelled(UITouch pTouch) {
		if (this.touchTarget != null) {
			this.touchTarget.ccTouchCancelled(pTouch);
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch pTouch) {
		if (this.touchTarget != null) {
			this.touchTarget.ccTouchEnded(pTouch);
		}
	}
	
	@Override
	public void ccTouchMoved(UITouch pTouch) {
		if (this.touchTarget != null) {
			this.touchTarget.ccTouchMoved(pTouch);
		}
	}

	
	
	/*
	 * Implements CCScene
	 */
    
    
	/**
	 * Free resources when no longer needed.
	 * Remove from touch dispatcher.
	 */
	@Override
	public void cleanup() {
		this.unscheduleUpdate();
    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.cleanup();
	}
	
	
	/**
	 * Initialize.
	 */
	@Override
	public void init() {
		super.init();
		this.scheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}
	
	
	/**
	 * Update tracked nodes.
	 * @param dt
	 */
	@Override
	public void update(float dt) {
        // The size is read once, so nodes added during this loop are first updated on the next
        // frame.
        final int size = this.trackedNodes.size();
        for (int i = 0; i < size; i++) {
            this.trackedNodes.get(i).update(dt);            
        }
	}
	
	
	/**
	 * Draw the game below this scene.
	 */
	@Override
	public void visit() {
		// The game is drawn first, so this scene's own children appear over it.
		game.visit();
		super.visit();
	}

}
