/*
 * Shows a short speech bubble that sends the player to a shop item when tapped. The constructor
 * loads the frame, anchors it at the top-right, and starts it at scale 0 and hidden. It adds two
 * hidden text lines from consecutive string resources and prebuilds the show, hide and pulse
 * sequences. showBubble reveals one line at random and animates the bubble in; update hides it
 * after showDelay seconds once no action is running. A touch inside a fixed rectangle selects the
 * first scroll bar item, opens the shop bar and selects item 1004.
 */
package app.zalvobex;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

import app.game.Pasture;

import app.shop.ItemData;
import app.shop.ProgressRegistry;
import app.ui.LabelFactory;

/**
 * Short speech/thought bubbles that provide hints to a click.
 * Display for a short while and hide by delay or on touch.
 *
 */
public class SpeechBubble extends CCSprite implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
	
	/**
	 * Reset by showBubble. It keeps counting while hidden, but is only compared when the bubble is
	 * visible.
	 */
	protected float elapsed = 0;
	/**
	 * Seconds the bubble stays visible before update hides it.
	 */
	private float showDelay = 3;

	protected CCActionInterval.CCSequence showSequence;
	protected CCActionInterval.CCSequence hideSequence;
	protected CCActionInterval.CCSequence pulseSequence;
	
	/**
	 * Typed as CCSprite but filled with LabelFactory labels; subclasses cast back to change their
	 * text.
	 */
	protected CCSprite[] lines;
	
	protected Pasture game;


	/**
	 * Constructor.
	 * @param game
	 */
	public SpeechBubble(Pasture game) {
		this.game = game;
		initWithSpriteFrameName("speech.png");
		this.setAnchorPoint(1.0f, 1.0f);
		// Starting at scale 0 makes the show sequence grow the bubble from nothing.
		this.setScale(0.0f);
		this.setVisible(false);
		
		final float labelWidth = 105;
		final float labelHeight = 35;
		final int labelFontSize = 16;
		final int labelOffsetX = 47;
		final int labelOffsetY = 9;
		
		lines = new LabelFactory[2];
		for (int i = 0; i < 2; i++) {
			// Line i reads the string resource at the given id plus i, so the two lines use
			// consecutive ids.
			lines[i] = LabelFactory.create(ResHandler.getString(2131755756 + i), labelWidth, labelHeight,
					Paint.Align.LEFT, Typeface.DEFAULT_BOLD, labelFontSize);
			lines[i].setAnchorPoint(0.0f, 0.0f);
			
			// Centres the text vertically in its 35-pixel box. For example, content height 19
			// gives an offset of 8, so y = 9 + 8 = 17.
			float labelOffset = (labelHeight-lines[i].contentSize().height)/2.0f;
			
			lines[i].setPosition(labelOffsetX, labelOffsetY + labelOffset);
			lines[i].setColor(90, 60, 0);
			// Both lines start hidden; showBubble reveals one of them.
			lines[i].setVisible(false);
			addChild(lines[i]);
		}
		
		{
			CCActionInterval.CCScaleTo grow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.1f);
			CCActionInterval.CCScaleTo settle = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			CCActionInterval.CCScaleTo shrink = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.4f, 0.0f);
			CCActionInstant show = CCAction.action(CCActionInstant.CCShow.class);
			CCActionInstant hide = CCAction.action(CCActionInstant.CCHide.class);
			
			// Show grows the bubble to 1.1 over 0.3 seconds and settles it to 1.0 over 0.1
			// seconds. Hide shrinks it to 0 over 0.4 seconds, then hides it. Pulse is a 0.2-second
			// bounce.
			showSequence = CCActionInterval.CCSequence.actions(show, grow, settle);
			hideSequence = CCActionInterval.CCSequence.actions(shrink, hide);
			
			grow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
			settle = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			pulseSequence = CCActionInterval.CCSequence.actions(grow, settle);
		}
	}

	
	/**
	 * Called from update only.
	 */
	protected void hideBubble() {
		// Runs from update after the delay expires.
		runAction(hideSequence);
	}
	
	
	/**
	 * Immediately execute the showing animation.
	 */
	public void showBubble() {
		// Nothing happens while already visible or while the game is paused.
		if (visible()) return;
		if (game.isPaused()) return;
		
		final int nrLines = 2;
		for (int i = 0; i < nrLines; i++) {
			lines[i].setVisible(false);
		}
		
		// randomly pick one of the two lines
		lines[game.random.nextInt(nrLines)].setVisible(true);
		
		elapsed = 0;
		
		// If an action is still running, no animation starts, but the line choice and the elapsed
		// reset still take effect. Pulse is chosen when the scale is already exactly 1.
		if (numberOfRunningActions() == 0) {
			runAction(scale() == 1.0f ? pulseSequence : showSequence);
		}
	}
	
	
	/*
	 * Implement CCTargetedTouchDelegate
	 */

	@Override
	public boolean ccTouchBegan(UITouch pTouch) {
		CGGeometry.CGPoint point = pTouch.locationInView();
        point.set(CCDirector.sharedDirector().convertToGL(point));
        // The point is in the bubble's own space, so the rectangle below is independent of where
        // the bubble sits on screen.
        point.set(convertToNodeSpace(point));
        
		if (visible()) {
			// A fixed hit area in node coordinates; touches outside it, or on a hidden bubble,
			// pass through.
			if (point.x > 3 && point.y > 5 && point.x < 156 && point.y < 45) {
				// consume the touch
				
				// highlight the shop button
				game.scrollBar.selectItem(0);

				
				// Prepare the location of the first item to event handler in shop
				ItemData itemData = game.scrollBar.getActiveItemData();
				
				// After index 0 is selected, the scroll bar's active item supplies the id recorded
				// as the last premium item.
				game.shopBar.getSlots().setLastPremiumItemId(itemData.getId());
				game.shopBar.open();
				// Opens the shop on the item registered under 1004; StarsSpeechBubble uses 1020
				// instead.
				game.shopBar.onItemSelected(ProgressRegistry.getInstance().findItem(1004));

				return true;
			}
			
		}
		return false;
	}
	
	
	@Override
	public void ccTouchCancelled(UITouch pTouch) {
	}

	
	@Override
	public void ccTouchEnded(UITouch pTouch) {
	}
	
	
	@Override
	public void ccTouchMoved(UITouch pTouch) {
	}
	
	
	
	/*
	 * Implements CCNode 
	 */
	
    /**
     * Called on time of adding.
     */
	@Override
	public void onEnter() { 
		super.onEnter();
		// Registered in onEnter and removed in onExit, so touches arrive only while the bubble is
		// on stage.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
	}
 
    
    /**
     * Called on time of removing.
     */
	@Override
	public void onExit() {  
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	

	@Override
	public void update(float dt) {
		elapsed += dt;
		
		if (visible()) {
			// No running action means show or pulse has finished, so the bubble is never hidden
			// mid-animation.
			if (numberOfRunningActions() == 0) {
				if (elapsed > showDelay) {
					hideBubble();
				}
			}
		}
	}
}
