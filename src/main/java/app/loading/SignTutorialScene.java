/*
 * Shows a horizontal carousel of sign cards, one per signTable row, that the user pages through by
 * dragging, flicking, or tapping and holding the arrow buttons, and leaves with the close button
 * or the back key. The current page index lives in the shared carousel layer's counter, which this
 * scene reads and writes, while sign sprites are made on demand by ensureSign: the current one
 * sits at half a screen width and its neighbours one full width to either side. Touch callbacks
 * only set touchState and the touched node, and update() acts on that state every frame.
 * createScene must fill frames, fontSet, mainGroup and carousel before init runs, because init
 * reads them.
 */
package app.loading;

import android.graphics.Paint;
import android.view.KeyEvent;

import app.config.RemoteConfig;
import app.ui.LabelFactory;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;

public class SignTutorialScene extends CCScene implements CCTargetedTouchDelegate
{
	/**
	 * touchState codes: 0 idle, 1 dragging the carousel, 10 close button held, 20/21 next held
	 * (first step pending / repeating), 23/24 previous held (first step pending / repeating).
	 */
	private int touchState = 0;
	private CGPoint touchStart = new CGPoint();
	private CCNode touchedNode = null;
	private float touchX = 0;
	/**
	 * lastX is the x that dragSigns has already applied, so each frame moves the signs only by the
	 * new part of the drag; startOffset is the carousel scroll offset when the touch began.
	 */
	private float lastX = 0;
	private float startOffset = 0;
	/**
	 * Seconds since the touch began or since the last auto-repeat step; settleCarousel also uses
	 * it to tell a quick flick from a slow drag.
	 */
	private float elapsed = 0;
	
	MainGroup mainGroup;
	/**
	 * Shared background layer whose counter is the index of the sign now shown;
	 * onEnterTransitionDidFinish moves it into this scene.
	 */
	private ScrollingBackgroundLayer carousel;
	private RemoteConfig fontSet;
	private CCSprite closeButton;
	private CCSprite prevButton;
	private CCSprite nextButton;
	private UiSpriteFrames frames;
	private CCSprite[] signSprites;
	private CGSize screenSize;
	
	/**
	 * Each row holds the caption string resource and the number used to build the
	 * "sign_content_NNN.png" frame name; row order is page order and counter indexes these rows.
	 */
	private static final int[][] signTable = {
		{ R.string.T_SIGN_01, 1 },
		{ R.string.T_SIGN_02, 2 },
		{ R.string.T_SIGN_HELP_03,  3 },
		
		{ R.string.T_SIGN_22,  18 },
		{ R.string.T_SIGN_05, 5 },
		{ R.string.T_SIGN_07, 7 },
		
		{ R.string.T_SIGN_HELP_06,  25 },
		{ R.string.T_SIGN_10, 10},
		{ R.string.T_SIGN_HELP_08,  22 },
		
		{ R.string.T_SIGN_11, 11 },
		
		{ R.string.T_SIGN_13, 13 },
		{ R.string.T_SIGN_14, 14 },
		{ R.string.T_SIGN_15, 15 },
		{ R.string.T_SIGN_16, 16 },
		{ R.string.T_SIGN_20, 19 },
		{ R.string.T_SIGN_21, 20 },
		
	};
	
	/* CREATE */
	public static SignTutorialScene createScene(MainGroup mainGroup, RemoteConfig fontSet, UiSpriteFrames frames, ScrollingBackgroundLayer sblayer)
	{
		SignTutorialScene scene = new SignTutorialScene();
		scene.frames = frames;
		scene.fontSet = fontSet;
		scene.mainGroup = mainGroup;
		scene.carousel = sblayer;
		scene.init();
		return scene;
	}
	
	
	/* METHODS */
	@Override
	public void init()
	{
		super.init();
		screenSize = CCDirector.sharedDirector().winSize();
		// All three buttons start at scale 0 so showNode can pop them in once the entry transition
		// ends.
		this.closeButton = CCSprite.spriteWithSpriteFrame(frames.getShopButtonExit());
		this.closeButton.setAnchorPoint(0.5f, 0.5f);
		this.closeButton.setPosition(25, 25);
		this.
		addChild(this.closeButton, 105);
		this.closeButton.setScale(0f);
		
		this.prevButton = CCSprite.spriteWithSpriteFrame(frames.getHelpArrowLeft());
		this.prevButton.setPosition(50,  screenSize.height * 0.5f);
		this.
		addChild(this.prevButton, 106);
		this.prevButton.setScale(0f);
		
		this.nextButton = CCSprite.spriteWithSpriteFrame(frames.getHelpArrowRight());
		this.nextButton.setPosition(screenSize.width - 50,  screenSize.height * 0.5f);
		this.
		addChild(this.nextButton, 107);
		this.nextButton.setScale(0f);
		
		// One slot per table row, left null until ensureSign builds that sign.
		this.
		signSprites = new CCSprite[signTable.length];

		// Only the current sign is built here, off-screen to the right at 1.5 widths; it stays
		// there until a move such as slideCurrentIn brings it to the centre.
		this.
		ensureSign(carousel.counter, screenSize.width * 1.5f);
	}
	
	@Override
	public void update(float delta)
	{
		elapsed += delta;
		if (touchState == 0) return;
		
		boolean doNodeCheck = false;
		switch (touchState)
		{
		case 1: /* SLIDE */
			this.dragSigns(delta);
			break;
		case 10: /* CLOSE BUTTON */
			break;
		case 20: /* PRESS NEXT BUTTON */
			// First step fires 0.1 s after the press, then state 21 repeats every 0.5 s while
			// held; holding for 1.2 s gives steps at about 0.1, 0.6 and 1.1 s.
			if (elapsed > 0.1f)
			{
				this.slideNext();
				this.touchState = 21;
				elapsed = 0f;
				// On reaching the last page the press ends here, so auto-repeat can never step
				// past the end.
				if (carousel.counter >= signTable.length - 1)
				{
					doNodeCheck = true;
				}
			}
			break;
		case 21: /* PRESSED NEXT BUTTON */
			if (elapsed > 0.5f)
			{
				this.slideNext();
				elapsed = 0f;
				if (carousel.counter >= signTable.length - 1)
				{
					doNodeCheck = true;
				}
			}
			break;
		case 23: /* PRESS PREVIOUS BUTTON */
			if (elapsed > 0.1f)
			{
				this.slidePrev();
				this.touchState = 24;
				elapsed = 0f;
				if (carousel.counter <= 0)
				{
					doNodeCheck = true;
				}
			}
			break;
		case 24: /* PRESSED PREVIOUS BUTTON */
			if (elapsed > 0.5f)
			{
				this.slidePrev();
				elapsed = 0f;
				if (carousel.counter <= 0)
				{
					doNodeCheck = true;
				}
			}
			break;
		}
		
		if (doNodeCheck)
		{
			if (touchedNode != null) hideNode(touchedNode, 0f);
			this.touchState = 0;
			this.touchedNode = null;
		}
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
		// Priority 0 with swallowing on, so touches this scene claims do not reach other
		// delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		scheduleUpdate();
	}

	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();
		
		this.setScale(1f);
		// Removed from its old parent without cleanup so its running actions survive, then drawn
		// behind every sign and button at z -1.
		carousel.removeFromParentAndCleanup(false);
		this.addChild(carousel, -1);
		showNode(this.closeButton);
		if (carousel.counter > 0) showNode(this.prevButton);
		if (carousel.counter < signTable.length - 1) showNode(this.nextButton);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch)
	{
		// Only one touch is tracked; a second finger is refused until the first ends.
		if (this.touchState != 0) return false;
		
		CGPoint touchUI = touch.locationInView();
		CGPoint touchPos = CCDirector.sharedDirector().convertToGL(touchUI);

		this.elapsed = 0f;
		this.touchStart.set(touchPos);

		// The checks run in order and a later match overrides an earlier one; hitTest skips
		// invisible buttons, and the arrows get a larger 100x150 box than the 50x50 close box.
		if (this.closeButton != null && hitTest(touchPos, this.closeButton, 50f, 50f))
		{
			this.touchState = 10;
			this.touchedNode = this.closeButton;
		}
		if (this.carousel.counter > 0 && hitTest(touchPos, this.prevButton, 100f, 150f))
		{
			this.touchState = 23;
			this.touchedNode = this.prevButton;
		}
		if (this.carousel.counter < signTable.length-1 && hitTest(touchPos, this.nextButton, 100f, 150f))
		{
			this.touchState = 20;
			this.touchedNode = this.nextButton;
		}
		
		// Set for every touch, so a button press that later turns into a drag in ccTouchMoved
		// starts from valid values.
		this.lastX = this.touchX = this.touchStart.x;
		this.startOffset = this.carousel.getScrollOffset();
		
		if (this.touchedNode != null)
		{
			/* CLICKED AT BUTTON */
			this.pressNode(this.touchedNode);
			HapticLayer.getInstance().playDefault();
			return true;
		}
		
		// A new drag is refused while the carousel is still animating.
		if (this.carousel.isScrolling())
		{
			/* BUSY SCROLLING, CANCEL */
			return false;
		}
		
		this.touchState = 1;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch)
	{
		if (this.touchState == 0) return;
		
		CGPoint touchUI = touch.locationInView();
		CGPoint touchPos = CCDirector.sharedDirector().convertToGL(touchUI);
		float dx = touchPos.x - this.touchStart.x;
		float dy = touchPos.y - this.touchStart.y;

		if (this.touchState == 1)
		{
			/* SLIDING CAROUSEL */
			this.touchX = touchPos.x;
			return;
		}
		
		// Squared distance, so 400 is a 20-pixel radius; moving further cancels the button press,
		// restores its scale and turns it into a drag unless the carousel is scrolling.
		float dist = dx * dx + dy * dy;
		if (dist > 400f)
		{
			if (this.touchedNode != null) showNode(this.touchedNode);
			if (this.carousel.isScrolling())
			{
				/* IT'S A TRAP! */
				this.touchState = 0;
			}
			else
			{
				/* CONVERT TO CAROUSEL MOVE */
				this.touchState = 1;
			}
			this.touchedNode = null;
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch)
	{
		if (this.touchState == 0) return;
		
		boolean scrolled = false;
		if (this.touchedNode != null) showNode(this.touchedNode);
		switch (this.touchState)
		{
		case 10: /* CLOSE BUTTON */
			this.exitScene();
			scrolled = true;
			break;
		// A tap released before update's 0.1 s first step pages here; if update already moved to
		// state 21 the step is done and release only ends the touch.
		case 20: /* PRESS NEXT BUTTON */
			this.slideNext();
			scrolled = true;
			break;
		case 23: /* PRESS PREVIOUS BUTTON */
			this.slidePrev();
			scrolled = true;
			break;
		case 1: /* SLIDING */
			this.settleCarousel();
			break;
		}
		if (scrolled)
		{
			HapticLayer.getInstance().playDefault();
		}
		this.touchState = 0;
		this.touchedNode = null;
	}

	@Override
	public void ccTouchCancelled(UITouch touch)
	{
		// A cancelled touch is handled as a release, so a cancelled button press still runs its
		// action.
		this.ccTouchEnded(touch);
	}

	@Override
	public void onExit()
	{
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
		this.unscheduleUpdate();
	}

	@Override
	public void ccKeyUp(KeyEvent kcode, int unichar)
	{
		// The back check compares the unichar argument with 4, not a field of the KeyEvent.
		if (unichar == 4 /* KEYCODE_BACK */)
		{
			this.exitScene();
		}
	}

	/* LOGIC */

	private void settleCarousel()
	{
		// counter may already have changed during the drag when the current sign crossed a screen
		// edge; this picks the final page and animates the current sign and any neighbours into
		// place.
		int curr = carousel.counter;
		int nextIndex = -1;
		if (curr + 1 < signTable.length) nextIndex = curr + 1;
		int prevIndex = -1;
		if (curr - 1 >= 0) prevIndex = curr - 1;
		// A flick is a release within 0.5 s with a horizontal move over 20 px but under half the
		// screen; at width 800, dx = -150 after 0.3 s advances one page, while dx = -500 only
		// snaps to the page counter already names.
		if (elapsed <= 0.5f)
		{
			/* QUICK FLICKING */
			float dx = touchX - this.touchStart.x;
			if (Math.abs(dx) < 0.5f * this.screenSize.width)
			{
				if (dx < -20f)
				{
					if (nextIndex != -1)
					{
						/* FAST SLIDE NEXT */
						prevIndex = curr;
						curr = nextIndex;
						nextIndex = -1;
						carousel.counter = curr;
					}
				}
				else if (dx > 20f)
				{
					if (prevIndex != -1)
					{
						/* FAST SLIDE PREVIOUS */
						nextIndex = curr;
						curr = prevIndex;
						prevIndex = -1;
						carousel.counter = curr;
					}
				}
			}
		}
		this.moveSpriteTo(signSprites[curr], this.screenSize.width * 0.5f, 0.3f);
		if (nextIndex != -1)
		{
			/* SLIDE BACK */
			ensureSign(nextIndex, this.screenSize.width * 1.50f);
			this.moveSpriteTo(signSprites[nextIndex], this.screenSize.width * 1.50f, 0.3f);
		}
		if (prevIndex != -1)
		{
			/* SLIDE BACK */
			ensureSign(prevIndex, this.screenSize.width * -0.5f);
			this.moveSpriteTo(signSprites[prevIndex], this.screenSize.width * -0.5f, 0.3f);
		}
			
		this.updateArrows();
		// Read before the move action has run, so this is the distance the current sign still has
		// to travel, and the background scrolls by the same amount in the same 0.3 s.
		float moveTo = this.screenSize.width * 0.5f - this.signSprites[curr].position.x;
		this.carousel.scrollTo(0.3f, moveTo);
	}
	
	private void dragSigns(float delta)
	{
		int curr = carousel.counter;
		int nextIndex = -1;
		if (curr + 1 < signTable.length) nextIndex = curr + 1;
		int prevIndex = -1;
		if (curr - 1 >= 0) prevIndex = curr - 1;

		// Only the movement since the last frame is added; neighbours are set rather than moved,
		// so they stay exactly one width away from the current sign.
		float dx = this.touchX - this.lastX;
		
		float newX = this.signSprites[curr].position.x + dx;
		this.lastX = this.touchX;
		
		this.signSprites[curr].setPosition(newX, 0f);
		if (nextIndex != -1)
		{
			this.ensureSign(nextIndex, this.screenSize.width * 1.50f);
			this.signSprites[nextIndex].setPosition(newX + this.screenSize.width, 0f);
		}
		if (prevIndex != -1)
		{
			this.ensureSign(prevIndex, this.screenSize.width * -0.5f);
			this.signSprites[prevIndex].setPosition(newX - this.screenSize.width, 0f);
		}

		// The page changes once the current sign's centre passes a screen edge; at width 800,
		// dragging 420 px left moves the centre from 400 to -20, so the next sign (now at 780)
		// becomes current.
		if (newX < 0.5f * this.screenSize.width)
		{
			if (nextIndex != -1 && newX < 0)
			{
				carousel.counter = nextIndex;
				this.updateArrows();
			}
		}
		else
		{
			if (prevIndex != -1 && newX > this.screenSize.width)
			{
				carousel.counter = prevIndex;
				this.updateArrows();
			}
		}
		
		// The background follows the whole drag from the touch start, not the per-frame step.
		dx = this.touchX - this.touchStart.x;
		carousel.setScrollOffset(this.startOffset + dx);
	}
	

	private void exitScene()
	{
		CCDirector director = CCDirector.sharedDirector();
		// Only replaces the scene while this one is running, so repeated close or back presses
		// start one transition.
		if (director.runningScene() == this)
		{
			director.replaceScene(TransitionUtils.SlideFromRightTransition.create(this, this.mainGroup.getStoreManager(), 0.5f));
		}
	}
	
	/* Point-in-rectangle test around the node's anchor, ignoring hidden nodes */
	private boolean hitTest(CGPoint point, CCNode node, float width, float height)
	{
		if (!node.visible())
		{
			return false;
		}
		// The box is placed by the anchor: with anchor 0.5 a 100-wide box spans 50 px each side of
		// the position.
		float left = node.position.x - node.anchorPoint().x * width;
		float bottom = node.position.y - node.anchorPoint().y * height;
		return left <= point.x && point.x <= left + width
				&& bottom <= point.y && point.y <= bottom + height;
	}
	
	private void slideNext()
	{
		int curr = this.carousel.counter;
		this.carousel.counter = curr + 1;
		// Expects counter below the last index, as ccTouchBegan checks before entering state 20;
		// previous is shown because a page before now exists.
		if (this.carousel.counter >= signTable.length-1)
		{
			hideNode(this.nextButton, 0f);
		}
		showNode(this.prevButton);
		
		// The background scrolls one full width in 0.5 s, the same time the two signs take to swap
		// places.
		carousel.scrollTo(0.5f, -this.screenSize.width);
		this.ensureSign(this.carousel.counter, this.screenSize.width * 1.50f);
		this.moveSpriteTo(this.signSprites[this.carousel.counter],  this.screenSize.width * 0.50f, 0.5f);
		this.moveSpriteTo(this.signSprites[curr],  this.screenSize.width * -0.50f, 0.5f);
	}
	
	private void slidePrev()
	{
		int curr = this.carousel.counter;
		this.carousel.counter = curr - 1;
		if (this.carousel.counter <= 0)
		{
			hideNode(this.prevButton, 0f);
		}
		showNode(this.nextButton);
		
		carousel.scrollTo(0.5f, this.screenSize.width);
		this.ensureSign(this.carousel.counter, this.screenSize.width * -0.50f);
		this.moveSpriteTo(this.signSprites[this.carousel.counter], this.screenSize.width * 0.50f, 0.5f);
		this.moveSpriteTo(this.signSprites[curr], this.screenSize.width * 1.50f, 0.5f);
	}
	
	private void updateArrows()
	{
		if (carousel.counter <= 0)
		{
			hideNode(this.prevButton, 0f);
		}
		else
		{
			showNode(this.prevButton);
		}
		if (carousel.counter >= signTable.length-1)
		{
			hideNode(this.nextButton, 0f);
		}
		else
		{
			showNode(this.nextButton);
		}
	}
	
	/**
	 * px is used only when the sign is first built; later calls leave an existing sprite where it
	 * is.
	 */
	private void ensureSign(int index, float px)
	{
		if (this.signSprites[index] != null)
		{
			return;
		}
		
		CCSprite sign = CCSprite.spriteWithSpriteFrameName("sign_big.png");
		sign.setAnchorPoint(0.5f, 0f);
		sign.setPosition(px, 0f);
		// z of index + 2 draws later signs above earlier ones while they overlap during a slide.
		this.
		addChild(sign, index + 2);
		signSprites[index] = sign;
		
		int mapId = signTable[index][1];
		if (mapId >= 0 && mapId <= 999)
		{
			mapId = mapId % 1000; // Subtract 1000s
			String mapIdStr = "" + mapId;
			// Pads to three digits, so 7 gives "007" and 25 gives "sign_content_025.png".
			if (mapId < 10) mapIdStr = "00" + mapIdStr;
			else if (mapId < 100) mapIdStr = "0" + mapIdStr;
			
			CCSprite signInfo = CCSprite.spriteWithSpriteFrameName("sign_content_" + mapIdStr + ".png");
			signInfo.setAnchorPoint(0f, 0f);
			sign.addChild(signInfo, 2);
			
			String text = ResHandler.getString(signTable[index][0]);
			
			this.
			addLabel(text, sign, 12, 194f, 40f);
		}
	}
	
	private void moveSpriteTo(CCSprite sprite, float px, float duration)
	{
		// Tag 1 lets a new move replace one still running, so quick page changes do not leave two
		// moves on one sprite.
		sprite.stopActionByTag(1);
		CCEaseSineInOut easeIn = (CCEaseSineInOut) CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class, duration, px, 0f));
		easeIn.setTag(1);
		sprite.runAction(easeIn);
	}
	
	private void hideNode(CCNode node, float delay)
	{
		// Tag 42 is shared by the hide, show and press scale actions, so each one stops whichever
		// of the others is running.
		node.stopActionByTag(42);
		CCScaleTo scaleOut = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0f);
		CCHide hide = CCAction.action(CCHide.class);
		CCAction action;
		if (delay > 0f)
		{
			action = CCSequence.actions(
					(CCDelayTime) CCDelayTime.actionWithDuration(CCDelayTime.class, delay), 
					scaleOut,
					hide);
		}
		else
		{
			action = CCSequence.actions(scaleOut, hide);
		}
		action.setTag(42);
		node.runAction(action);
	}
	
	private void showNode(CCNode node)
	{
		// Visibility is restored first because hideNode ends with CCHide, and hitTest ignores
		// invisible nodes.
		node.setVisible(true);
		node.stopActionByTag(42);
		CCAction scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f);
		scaleTo.setTag(42);
		node.runAction(scaleTo);
	}
	
	private void pressNode(CCNode node)
	{
		node.stopActionByTag(42);
		// Enlarges the button to 1.2 while held; showNode on release or drag shrinks it back to 1.
		CCAction scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f);
		scaleTo.setTag(42);
		node.runAction(scaleTo);
	}
	
	public void slideCurrentIn(float duration)
	{
		this.moveSpriteTo(this.signSprites[this.carousel.counter],  this.screenSize.width * 0.50f, duration);
	}
	
	public void slideCurrentOut(float duration)
	{
		this.moveSpriteTo(this.signSprites[this.carousel.counter],  this.screenSize.width * 1.50f, duration);
	}
	

	/**
	 * The caption is centred on the sign at x = 52 + maxWidth / 2 (149 for 194) and y 75; a black
	 * copy at opacity 64 of 255, offset half a pixel right and down, sits behind it at z -1 as a
	 * shadow.
	 */
	protected LabelFactory addLabel(String text, CCNode parent, int fontSize, float maxWidth, float maxHeight)
	{
		int[] col;
		LabelFactory mainLabel;
		
		col = new int[] { 105, 89, 13 };
		mainLabel = LabelFactory.create(text, maxWidth, maxHeight, Paint.Align.CENTER, this.fontSet.titleTypeface, fontSize);
		mainLabel.setAnchorPoint(0.5f, 0f);
		mainLabel.setPosition(52f + maxWidth * 0.5f, 75f);
		mainLabel.setColor(col[0], col[1], col[2]);
		
		col = new int[] { 0, 0, 0 };
		LabelFactory label = LabelFactory.create(text, maxWidth, maxHeight, Paint.Align.CENTER, this.fontSet.titleTypeface, fontSize);
		label.setAnchorPoint(0f, 0f);
		label.setPosition(0.5f, -0.5f);
		label.setColor(col[0], col[1], col[2]);
		label.setOpacity(64);
		
		parent.
		addChild(mainLabel);
		mainLabel.
		addChild(label, -1);
		return mainLabel;
	}
	
	public void hideArrows()
	{
		// The close button shrinks at once and the arrows follow 0.1 s later.
		hideNode(this.closeButton, 0f);
		hideNode(this.prevButton, 0.1f);
		hideNode(this.nextButton, 0.1f);
	}
}
