/*
 * Runs a short sign tutorial as a state machine driven by update and taps. init must follow
 * construction: it schedules update, adds the sign below the screen, and registers for touches
 * ahead of other handlers. In state 1 the sign grows into view. State 2 pushes a TutorialScene
 * that forwards touches here and keeps this layer updating. A tap then pops that scene and moves
 * to state 3, where the sign shrinks away. When the timer runs out, finish resets the game's sign
 * manager and removes the layer. A touch counts as a tap only if it ends within 50 pixels of where
 * it began.
 */
package app.zalvobex;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Pasture;
import app.ui.LabelFactory;

/**
 * This is a handmade tuturial for the sign.
 *
 */
public class SignTutorialLayer extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {


	/**
	 * 0 before init, 1 appearing, 2 waiting for a tap with the scene pushed, 3 disappearing, 4
	 * finished.
	 */
	protected int state = 0;
	/**
	 * Counts up from 0 to 0.25 in state 1 and down from 0.3 to 0 in state 3.
	 */
	protected float timer = 0.0f;
	/**
	 * Distance below its resting place where the sign starts; the sign's y is derived from its
	 * scale and this offset.
	 */
	protected int signOffsetY = 278;
	/**
	 * True from touch start until the finger moves 50 pixels or more away.
	 */
	protected boolean tapCandidate = false;
	protected CGGeometry.CGPoint touchStartPoint;
	
    protected Pasture game;
    protected CCSprite sign;
    protected TutorialScene tutorialScene;
    
    
    /**
     * Constructor.
     * @param game
     */
    public SignTutorialLayer(Pasture game) {
		this.game = game;
	}
    
    
    /**
     * Show the TutorialScene to allow touch stealing.
     */
    private void showTutorialScene() {
        // Switching to state 2 first stops update from calling this again.
        this.state = 2;
        this.tutorialScene = new TutorialScene(game);
        this.tutorialScene.init();
        // The pushed scene updates each tracked node itself, so this layer and the shop slots keep
        // animating while it is on top.
        this.tutorialScene.addTrackedNode(this);
        this.tutorialScene.addTrackedNode(game.shopBar.getSlots());
        this.tutorialScene.setTouchTarget(this);
        CCDirector.sharedDirector().pushScene(this.tutorialScene);
    }
    
    
    /**
     * Add a sprite at the given coordinates.
     * @param frame
     * @param x
     * @param y
     * @param anchorX
     * @param anchorY
     * @param parent
     * @return
     */
    protected CCSprite addSprite(CCSpriteFrame frame, float x, float y, float anchorX, float anchorY, CCNode parent) {
        CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
        sprite.setAnchorPoint(anchorX, anchorY);
        sprite.setPosition(x, y);
        parent.addChild(sprite);
        return sprite;
    }
    
    
    /**
     * Create and pre-configure a label.
     * @param string
     * @param parent
     * @return
     */
    protected LabelFactory addLabel(String string, CCNode parent, final float anchorY) {
        final int fontSize = 12;
        final float width = 194.0f;
        final float height = 128.0f;
        // All tutorial text uses 12-point type in a 194 by 128 box.
        return addShadowedLabel(string, parent, fontSize, width, height, anchorY);
    }
    
    
    /**
     * Create and pre-configure a label.
     * @param string
     * @param parent
     * @return
     */
    protected LabelFactory addShadowedLabel(String string, CCNode parent, 
    		final int fontSize, final float width, final float height, final float anchorY) 
    {
    	// The label is centred horizontally at 52 plus half its width, which is 149 for width 194,
    	// with a fixed y of 75.
    	final float x = 52 + 0.5f * width;
    	final float y = 75.0f;
    	
    	LabelFactory label = LabelFactory.create(string, width, height, Paint.Align.CENTER, game.config.labelTypeface, fontSize);
        label.setAnchorPoint(0.5f, anchorY);
        label.setPosition(x, y);
        label.setColor(105, 89, 13);
        
        // The shadow is a child drawn behind the label (z -1), offset by half a pixel right and
        // down, in black at 64 of 255 opacity. Anchor (0, 0) lines it up with the parent's content
        // origin.
        LabelFactory shadowLabel = LabelFactory.create(string, width, height, Paint.Align.CENTER, game.config.labelTypeface, fontSize);
        shadowLabel.setAnchorPoint(0.0f, 0.0f);
        shadowLabel.setPosition(0.5f, -0.5f);
        shadowLabel.setColor(0, 0, 0);
        shadowLabel.setOpacity(64);

        parent.addChild(label);
        label.addChild(shadowLabel, -1);
        return label;
    }
    
    
    
    protected void popTutorialScene() {
    	// Pops only when a TutorialScene is on top, so a repeat call does not pop some other
    	// scene.
    	if (CCDirector.sharedDirector().runningScene() instanceof TutorialScene) {
    		CCDirector.sharedDirector().popScene();
    	}
    }
    
    
    public void onTap(CGGeometry.CGPoint point) {
    	// The point is unused and may be null. In state 1, a timer of 1.25 makes the next update
    	// clamp it and push the scene at once. In state 2, a tap starts the exit. In state 3, a
    	// tap finishes immediately. Other states are ignored.
    	switch(this.state) {
    	case 1:	// speeding up appearance
    		this.timer = 1.25f;
    		break;
    	case 2:
			// user consumed the tap
			this.timer = 0.3f;
			this.state = 3;
	        popTutorialScene();
    		HapticLayer.getInstance().playDefault();
    		break;
    	case 3: // trigger finish now
    		finish();
    		break;
    	}
	}
    
    
    
    
    
    protected void finish() {
    	// Stops update before removal, so no state branch runs on a detached layer.
    	this.unscheduleUpdate();
		game.signManager.reset();
		// Removing with cleanup true runs this layer's cleanup, which also unregisters the touch
		// delegate.
		game.removeChild(this, true);
    }
    
	/*
	 * Implements CCTargetedTouchDelegate
	 */

	@Override
	public boolean ccTouchBegan(UITouch pTouch) {
		// The start point is stored in GL coordinates, the same space ccTouchMoved compares
		// against.
		this.touchStartPoint = CCDirector.sharedDirector().convertToGL(pTouch.locationInView());
        this.tapCandidate = true;
        HapticLayer.getInstance().playDefault();
        // In state 3 the touch is not claimed, so other handlers get it and this layer receives no
        // move or end events for it.
        return (this.state != 3);
	}
	
	
	@Override
	public void ccTouchCancelled(UITouch pTouch) {
		// do nothing
	}
	

	@Override
	public void ccTouchEnded(UITouch pTouch) {
		// Applies the 50-pixel check to the final position before deciding whether this was a tap.
		ccTouchMoved(pTouch);
		if (tapCandidate) {
        	CGGeometry.CGPoint location = pTouch.locationInView();
			onTap(CCDirector.sharedDirector().convertToGL(location));
		}
	}
	
	
	@Override
	public void ccTouchMoved(UITouch pTouch) {
		if (tapCandidate) {
        	CGGeometry.CGPoint newLocation = CCDirector.sharedDirector().convertToGL(pTouch.locationInView());
        	float dx = newLocation.x - touchStartPoint.x;
        	float dy = newLocation.y - touchStartPoint.y;
        	// 2500 is 50 squared. For example, a move of (30, 40) gives exactly 2500 and is no
        	// longer a tap.
        	tapCandidate = (dx*dx + dy*dy) < 2500;
		}
	}
	
	
	/*
	 * Implements CCNode
	 */
	
	
	/**
	 * Free resources when no longer needed.
	 * Remove from touch dispatcher.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		this.unscheduleUpdate();
    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	
	
    
	/**
	 * Initialize.
	 */
	@Override
	public void init() {
		super.init();
		this.scheduleUpdate();
        
        this.sign = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_big.png"));
        this.sign.setAnchorPoint(0.5f, 0.0f);
        // Centred horizontally with its bottom edge 278 pixels below the screen, out of sight
        // until state 1 raises it.
        this.sign.setPosition(game.getViewSize().width * 0.5f, -signOffsetY);
        this.addChild(this.sign);
        
        this.state = 1;
        this.timer = 0.0f;
		
		// Integer.MIN_VALUE is the highest targeted priority, so this layer sees touches before
		// other targeted delegates and swallows the ones it claims.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, true);
	}
	
	
	

	
	
	/**
	 * Update.
	 */
	@Override
	public void update(float dt) {
		float value, scale;
		switch(this.state) {
		case 1:	// speeding up appearance
			this.timer += dt;
			// Clamps the timer at 0.25 and pushes the scene, which sets state 2, so this branch
			// runs only up to this frame.
			if (this.timer > 0.25f) {
				this.timer = 0.25f;
				showTutorialScene();
			}
			value = this.timer / 0.25f;
			// Ease-out curve v(2 - v). For example, at v = 0.5 the scale is 0.75 and y = -0.25 *
			// 278 = -69.5; at v = 1 the sign is full size at y = 0.
			scale = value * (2.0f - value);
	        this.sign.setPosition(this.sign.position.x, (scale - 1.0f) * this.signOffsetY);
			this.sign.setScale(scale);
			break;
		case 3:
			this.timer -= dt;
			// onTap starts the timer at exactly 0.3, so the sign begins shrinking on the first
			// frame along the same curve in reverse.
			if (this.timer <= 0.3f) {
				value = this.timer / 0.3f;
				scale = value * (2.0f - value);
		        this.sign.setPosition(this.sign.position.x, (scale - 1.0f) * this.signOffsetY);
				this.sign.setScale(scale);
				if (this.timer <= 0.0f) {
					this.finish();
					this.state = 4;
				}
			}
			break;
		case 4:	// finished
			// Calls finish again on every update that still reaches this state.
			this.finish();
			break;
		}
	}

    
}
