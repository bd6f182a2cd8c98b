/*
 * Shows a timed bubble that offers a rewarded video with a count of stars and an OK button. The
 * constructor lays out a 300 by 102 bubble and prepares the show, hide and pulse actions, and the
 * bubble starts hidden. showBubble runs only while the bubble is hidden and ads are enabled. It
 * resets the timer, requests a video from MainGroup, then on the GL thread rebuilds the count
 * label and plays the show action. Each frame, update shrinks the timer bar over 15 seconds and
 * then hides the bubble; tapping OK hides it and shows the video.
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
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

import app.game.Pasture;
import app.ui.FrameDisplay;
import app.ui.LabelFactory;

/**
 * Short speech/thought bubbles that provide hints to a click.
 * Display for a short while and hide by delay or on touch.
 *
 */
public class RewardBubble extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
	
	/**
	 * Seconds since the last showBubble; update advances it only while the bubble is visible and
	 * hides the bubble once it passes 15.
	 */
	private float elapsed;
	/**
	 * Set by the first OK tap so that further touches pass through during the hide animation;
	 * showBubble clears it.
	 */
	private boolean tapped;

	/**
	 * Created once in the constructor and reused for every show and hide.
	 */
	private CCAction showAction;
	private CCAction hideAction;
	private CCAction pulseAction;
	
	/**
	 * Replaced by a new label each time updateCountLabel runs, so never hold a reference to it.
	 */
	private CCLabelTTF countLabel;
	
	/**
	 * Fixed 206-pixel track; barFill is resized over it every frame.
	 */
	private FrameDisplay barBackground;
	private FrameDisplay barFill;
	
	private CCSprite leftBorder;
	private CCSprite middleTop;
	private CCSprite okButton;
	
	private Pasture game;

	/**
	 * Assigned in the constructor, so getInstance returns the most recently constructed bubble.
	 */
	private static RewardBubble instance;

	/**
	 * Kept so that updateCountLabel can rebuild the count label at the same size.
	 */
	private CGGeometry.CGSize labelSize;



	/**
	 * Constructor.
	 * @param game
	 */
	public RewardBubble(Pasture game) {
		instance = this;
		this.game = game;
		init();
				
		final float bubbleWidth = 300.0f;
		final float bubbleHeight = 102.0f;
		
		// Half the bubble size: oy = 51 and ox = 150. These are used to centre the left edge
		// vertically and the top piece horizontally.
		final int oy = (int)(bubbleHeight * 0.5f) + 0;
		final int ox = (int)(bubbleWidth * 0.5f) + 0;
		
		CGGeometry.CGSize size = new CGGeometry.CGSize();
		size.height = bubbleHeight;
		size.width = bubbleWidth;
		
		// Content is 278 wide with a top-right anchor, so the node's position places its top-right
		// corner.
		this.setContentSize(size.width-22, size.height);
		this.setAnchorPoint(1, 1);
		
		leftBorder = CCSprite.spriteWithSpriteFrameName("speech3b.png");
		leftBorder.setPosition(0, oy);
		leftBorder.setAnchorPoint(0, 0.5f);
		addChild(leftBorder, 5);
		
		middleTop = CCSprite.spriteWithSpriteFrameName("speech3c.png");
		middleTop.setPosition(ox, bubbleHeight);
		middleTop.setAnchorPoint(0.5f, 1);
		addChild(middleTop, 10);
		
		FrameDisplay rightBorder = new FrameDisplay();
		rightBorder.setupFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech3.png"), size);
		rightBorder.setPosition(bubbleWidth, bubbleHeight);
		rightBorder.setAnchorPoint(1, 1);
		addChild(rightBorder, -5);
		
		okButton = CCSprite.spriteWithSpriteFrameName("shop_button_ok1.png");
		// Puts the button's right edge 47 pixels from the bubble's right edge. Its y is (102 +
		// 13.5) / 2 = 57.75.
		okButton.setPosition(size.width-47-okButton.contentSize().width*0.5f, (size.height + 13.5f)*0.5f);
		addChild(okButton, 50);
		
		// 102 - 13.5 - 27 - 23 = 38.5 pixels of height for the two text rows.
		final float labelHeight = bubbleHeight-13.5f-27-23;
		final int labelFontSize = 12;
		
		final String text = ResHandler.getString(R.string.T_REWARDED_VIDEO_TEXT_01);

		labelSize = new CGGeometry.CGSize();
		
		// 300 - 94 - button width - 5, the width left between the side margins once the button is
		// placed.
		labelSize.width = bubbleWidth - 2*47 - okButton.contentSize().width-5;
		labelSize.height = labelHeight;
		
		// first line
		LabelFactory label = LabelFactory.create(text, labelSize.width, 0.34f*labelSize.height, Paint.Align.CENTER, Typeface.DEFAULT, labelFontSize);
		label.setAnchorPoint(0.5f, 0.0f);
		// The text is anchored at its bottom edge at y = 36.5 + 0.75 * 38.5 ≈ 65.4. countLabel is
		// anchored at its top at the same point, so it hangs directly below.
		label.setPosition(47+0.5f*labelSize.width, 36.5f+0.75f*labelSize.height);
		label.setColor(90, 60, 0);
		
		// count number of rewards
		countLabel = LabelFactory.create("123", labelSize.width, 0.66f*labelSize.height, Paint.Align.CENTER, Typeface.DEFAULT, 24);
		countLabel.setAnchorPoint(0.5f, 1);
		countLabel.setPosition(label.position);
		countLabel.setColor(90, 60, 0);
		
		addChild(label, 45);
		addChild(countLabel, 47);
		
		// hint time
		CCSpriteFrame frameFill = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar1.png");
		CCSpriteFrame frameBackground = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("speech_bar2.png");
		size = new CGGeometry.CGSize();
		// Bar is 300 - 2 * 47 = 206 wide and 13.5 tall, placed at (47, 23). The fill uses the same
		// size so that it starts full.
		size.width = bubbleWidth-2*47;
		size.height = 13.5f;
		
		barBackground = new FrameDisplay();
		barBackground.setupFrame(frameBackground, size);
		barBackground.setPosition(47f, 23f);
		barBackground.setAnchorPoint(0, 0);
		addChild(barBackground, 3);
		
		barFill = new FrameDisplay();
		barFill.setupFrame(frameFill, size);
		barFill.setPosition(barBackground.position);
		barFill.setAnchorPoint(0, 0);
		addChild(barFill, 4);

		
		final float S = 0.3f;
		
		{
			CCActionInterval.CCScaleTo grow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, S, 1.1f);
			CCActionInterval.CCScaleTo settle = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			CCActionInterval.CCScaleTo shrink = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.4f, 0.0f);
			CCActionInstant show = CCAction.action(CCActionInstant.CCShow.class);
			CCActionInstant hide = CCAction.action(CCActionInstant.CCHide.class);
			
			// Show makes the node visible, grows it to 1.1 over 0.3 seconds, then settles it to
			// 1.0 over 0.1 seconds. Hide shrinks it to 0 over 0.4 seconds and only then hides it.
			showAction = CCActionInterval.CCSequence.actions(show, grow, settle);
			hideAction = CCActionInterval.CCSequence.actions(shrink, hide);
			
			grow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
			settle = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			pulseAction = CCActionInterval.CCSequence.actions(grow, settle);
		}
		
		// While hidden, update does nothing and ccTouchBegan claims no touches.
		setVisible(false);
	}

	public static RewardBubble getInstance() {
		return instance;
	}

	/**
	 * Called from update only.
	 */
	protected void playHideAnimation() {
		// Runs from both the update timeout and the OK tap. visible_ stays true until the final
		// CCHide step, so showBubble is ignored while the bubble shrinks.
		runAction(hideAction);
	}
	
	

	public boolean hasRewardAvailable() {
		// Delegates entirely to the game's reward state.
		return game.rewards.isAvailable();
	}


	public void updateCountLabel(final int rewards) {
		// The label is rebuilt rather than edited. The new one reads "<rewards> <stars text>",
		// copies the old label's position, and is added before the old one is removed.
		CCNode oldNode = countLabel;
		countLabel = LabelFactory.create(
				rewards + " " 
					+ ResHandler.getString(R.string.T_SHOP_HAPPY_STARS),
				labelSize.width, 0.66f*labelSize.height, Paint.Align.CENTER, Typeface.DEFAULT, 24);
		
		countLabel.setAnchorPoint(0.5f, 1);
		
		countLabel.setPosition(oldNode.position);
		
		countLabel.setColor(90, 60, 0);
		
		addChild(countLabel, 47);
		// Removing with cleanup also stops any actions still running on the old label.
		oldNode.removeFromParentAndCleanup(true);
	}
	
	
	/**
	 * Immediately execute the showing animation.
	 */
	public void showBubble() {
		// Already showing, or still in its hide animation: do nothing.
		if (visible_) return;
		if (!MainGroup.getMainGroup().areAdsEnabled()) return;
		
		elapsed = 0;
		tapped = false;
		
		// The video is requested before the bubble appears, so it can load while the offer is on
		// screen.
		MainGroup.getMainGroup().rewardedVideo.requestRewarded();
		
		MainGroup.getMainGroup().runOnGlThread(new Runnable() 
		{
			@Override
			public void run() {
				// Label rebuilding and action starting happen on the GL thread, inside the
				// runnable passed to runOnGlThread.
				updateCountLabel(MainGroup.getMainGroup().rewardedVideo.getRewardAmount());
				
				// If a show or hide is still running, neither the bar nor the animation is
				// restarted. The label update above still applies.
				if (numberOfRunningActions() == 0) {
					barFill.setPosition(barBackground.position);
					barFill.setContentSize(barBackground.contentSize());
					// Undoes the horizontal squeeze that update applies once the bar is nearly
					// empty.
					barFill.setScaleX(1.0f);
					runAction(showAction);
				}
			}
		});
		
	}
	
	
	/*
	 * Implements CCTargetedTouchDelegate
	 */

	@Override
	public boolean ccTouchBegan(UITouch pTouch) {
		// A hidden bubble claims no touches, and a second tap after OK passes through.
		if (visible_ == false) return false;
		if (tapped) return false;
		
		CGGeometry.CGPoint point = pTouch.locationInView();
        point.set(CCDirector.sharedDirector().convertToGL(point));
        // In the button's local space the hit test is simply 0 < x < width and 0 < y < height.
        // Points exactly on an edge miss.
        point.set(okButton.convertToNodeSpace(point));
        
		if (point.x > 0 && point.y > 0 && point.x < okButton.contentSize().width && point.y < okButton.contentSize().height) {
			// consume the touch
			tapped = true;
			
			playHideAnimation();
			// Asks MainGroup to play the rewarded video that showBubble requested earlier.
			MainGroup.getMainGroup().rewardedVideo.showRewarded();
			
		} else {
			return false;	// pass the touch
		}
		// The delegate is registered as swallowing, so returning true keeps this touch from
		// reaching lower-priority handlers.
		return true;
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
     * Release all resources.
     */
	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	
    /**
     * Called on time of adding.
     */
	@Override
	public void onEnter() { 
		super.onEnter();
		// Registers at priority -5, swallowing touches. The registration is removed in onExit, so
		// the dispatcher holds this node only while it is on stage.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
	}
 
    
    /**
     * Called on time of removing.
     */
	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	

	@Override
	public void update(float dt) {
		// elapsed is frozen while hidden; showBubble resets it.
		if (!visible_) return;
		
		final float duration = 15.0f;
		
		elapsed += dt;
		// After the timeout, the hide starts only when no action is running. This lets a running
		// show finish first, and a running hide is not restarted each frame.
		if (elapsed > duration) {
			// user missed the offer
			if (numberOfRunningActions() == 0) {
				playHideAnimation();
			}
		} else {
			// The fill width falls linearly from 206 to 0. For example, at 7.5 seconds it is (1 -
			// 0.5) * 206 = 103.
			float width = (1.0f-elapsed/duration)*barBackground.contentSize().width;
			
			final float f = 7.0f;
			// Below 7 pixels the content width is held at 7 and the rest is done by horizontal
			// scaling. For example, width 3.5 gives scale 0.5 and shifts x by 0.5 * 1.5 = 0.75.
			if (width < f) {
				float scale = width/f;
				barFill.setScaleX(scale);
				barFill.setPosition(
							barBackground.position.x + (1.0f-scale)*1.5f,
							barBackground.position.y);
				width = f;
			}
			
			// Height is kept; only the width tracks the remaining time.
			barFill.setContentSize(width, barFill.contentSize().height);
		}
	}

	
}
