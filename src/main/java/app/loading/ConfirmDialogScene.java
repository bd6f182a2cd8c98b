/*
 * Shows a modal yes/no dialog drawn on top of the scene it was pushed over: a translucent black
 * layer dims the whole window, and a centered panel holds a no button, an ok button, a sleep icon
 * with a looping zzz sprite and the message text. The constructor only stores its collaborators.
 * init builds the sprites, onEnter registers the scene as a swallowing touch delegate and onExit
 * removes it again. A touch runs through ccTouchBegan, which picks a button and enlarges it, then
 * ccTouchMoved, which cancels after a drag of more than 30 points. ccTouchEnded then pops the
 * dialog and, for ok, also moves on from the previous scene.
 */
package app.loading;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Pasture;
import app.config.RemoteConfig;
import app.ui.LabelFactory;

import java.util.ArrayList;

/**
 * Generic dialog with two buttons and a headline.
 * 
 */
public class ConfirmDialogScene extends CCScene implements CCTargetedTouchDelegate {
	// buttonId, should be index of button in this.buttons
	static final int NO = 0, OK = 1;

	@Override
	public void init() {
		super.init();

		// Buttons are appended in NO then OK order, so each list index equals its button id and
		// findTouchedButton's result can be switched on directly in ccTouchEnded.
		buttons = new ArrayList<CCSprite>();

		// Full-window black layer at alpha 0x7c, placed at z -100 so it sits under the panel at z
		// 100 and darkens the previous scene that visit draws first.
		CCLayerColor greyOut = CCLayerColor.layerWithColor(
				CCLayerColor.class, new ccColor4B(0, 0, 0, 0x7c),
				CCDirector.sharedDirector().winSize().width, CCDirector
						.sharedDirector().winSize().height);
		greyOut.setAnchorPoint(0, 0);
		addChild(greyOut, -100);

		CGSize winSize = CCDirector.sharedDirector().winSize();
		backgroundSprite = CCSprite.spriteWithSpriteFrame(frameCache.getPausePanel());
		backgroundSprite.setAnchorPoint(.5f, .5f);
		backgroundSprite.setPosition(winSize.width * .5f, winSize.height * .5f);
		addChild(backgroundSprite, 100);

		noButtonSprite = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonNo());
		noButtonSprite.setAnchorPoint(.5f, .5f);
		// Button positions are in the panel's node space, the space ccTouchBegan converts touches
		// into; with a centered anchor and the 43 by 45 hit box, this no button spans x 256 to 299
		// and y 3 to 48.
		noButtonSprite.setPosition(187f + 90.5f, 41f - 15.5f);
		backgroundSprite.addChild(noButtonSprite, 10);
		buttons.add(noButtonSprite);

		okButtonSprite = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonOk());
		okButtonSprite.setAnchorPoint(.5f, .5f);
		okButtonSprite.setPosition(0f + 25.5f, 41f - 15.5f);
		backgroundSprite.addChild(okButtonSprite, 10);
		buttons.add(okButtonSprite);

		// Must come after backgroundSprite is created, since the shadow, the sleep icon and the
		// label are all attached to it.
		addSprites();
		addTitleLabel();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 0 with swallowing on, so a touch this scene claims in ccTouchBegan is not
		// passed on to lower delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		super.onExit();
		// Unregistering here keeps a popped dialog from still receiving touches.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	protected void addTitleLabel() {
		// Without remote config or a message no label is built and titleLabel stays null.
		if (dialogInfo != null && message != null) {

			titleLabel = LabelFactory.createColoredLabel(message, 209f, 50f,
					Paint.Align.CENTER, dialogInfo.bodyTypeface, 16,
					new ccColor3B(0, 0, 0));
			titleLabel.setAnchorPoint(.5f, 0);
			titleLabel.setPosition(151, 8);
			titleLabel.setColor(255, 244, 100);
			// A black copy at half opacity, offset one point right and two down and drawn at z 4
			// under the label at z 5, gives the text a drop shadow.
			LabelFactory titleLabelShadow = LabelFactory.createLabel(message,
					209f, 50f, Paint.Align.CENTER, dialogInfo.bodyTypeface, 16);
			titleLabelShadow.setAnchorPoint(.5f, 0);
			titleLabelShadow.setPosition(152, 8 - 2);
			titleLabelShadow.setColor(0, 0, 0);
			titleLabelShadow.setOpacity(128);
			backgroundSprite.addChild(titleLabelShadow, 4);
			backgroundSprite.addChild(titleLabel, 5);
		}
	}

	protected void addSprites() {
		addShadow();
		addSleepIcon();
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// Back acts like the no button and pops only the dialog; the action bar call is posted to
		// the Android UI thread because views may only be changed there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mainGroup.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MainGroup.getMainGroup().hideActionBar();
				}
			});
			CCDirector.sharedDirector().popScene();
		}
	}

	/**
	 * Index into buttons chosen in ccTouchBegan, or -1 when nothing was hit; read by ccTouchEnded.
	 */
	protected int selectedIndex;
	/**
	 * GL-space point where the current touch began, kept for the drag distance check in
	 * ccTouchMoved.
	 */
	protected CGPoint touchPoint = new CGPoint();
	/**
	 * 0 while idle, 1 while a button is held; ccTouchBegan ignores new touches unless this is 0.
	 */
	protected int touchState = 0;

	/**
	 * Returns the index of the first button whose hit box contains the panel-space point, or -1 if
	 * none does.
	 */
	protected int findTouchedButton(CGPoint point) {
		for (CCSprite button : buttons) {
			if (isPointInSprite(button, point)) {
				return buttons.indexOf(button);
			}
		}
		return -1;
	}

	// / Sprite Frames
	public ArrayList<CCSprite> buttons;
	protected CCSprite backgroundSprite, shadowSprite, tailSprite;
	protected CCSprite zzzSprite, okButtonSprite;
	protected CCSprite sleepHoverSprite, sleepSprite, noButtonSprite;

	// / Text labels
	protected LabelFactory titleLabel;

	/**
	 * Requires addShadow to have run, as the sleep sprite hangs under shadowSprite; each further
	 * sprite is a child of an earlier one, so the group moves together.
	 */
	protected void addSleepIcon() {
		sleepSprite = CCSprite.spriteWithSpriteFrame(frameCache.getSleepDefault());
		sleepSprite.setAnchorPoint(0, 0);
		sleepSprite.setPosition(6f - 20f, 71 - 70f);
		shadowSprite.addChild(sleepSprite, 5);
		sleepHoverSprite = CCSprite.spriteWithSpriteFrame(frameCache.getSleepHover());
		sleepHoverSprite.setAnchorPoint(0, 0);
		sleepHoverSprite.setPosition(0f, 59f - 79f);
		sleepSprite.addChild(sleepHoverSprite, 5);
		zzzSprite = CCSprite.spriteWithSpriteFrame(frameCache.getSleepZzz());
		zzzSprite.setAnchorPoint(0, 0);
		zzzSprite.setPosition(13.5f, 45.5f);
		sleepHoverSprite.addChild(zzzSprite, 5);
		startSleepAnimation();
		tailSprite = CCSprite.spriteWithSpriteFrame(frameCache.getPauseTail());
		tailSprite.setAnchorPoint(0, 0);
		tailSprite.setPosition(6f + 46f, 71 - 79f);
		// Negative z draws the tail behind its parent sleep sprite.
		sleepSprite.addChild(tailSprite, -5);
	}

	protected void startSleepAnimation() {
		zzzSprite.stopAllActions();
		// Scales by 1.1 in x and 0.9 in y over half a second, then back by the reverse, so each
		// cycle ends at the starting scale; stopAllActions above keeps repeated calls from
		// stacking loops.
		CCScaleBy action1 = CCScaleTo.actionWithDuration(
				CCScaleBy.class, .5f, 1.1f, .9f);
		CCSequence sequence = CCSequence.actions(action1, action1.reverse());
		CCRepeatForever action = CCRepeatForever
				.actionWithAction(CCRepeatForever.class, sequence);
		sequence.setTag(100);
		zzzSprite.runAction(action);
	}

	protected void addShadow() {
		shadowSprite = CCSprite.spriteWithSpriteFrame(frameCache.getPauseShadow());
		shadowSprite.setAnchorPoint(.5f, .5f);
		shadowSprite.setPosition(133 + 11.5f, 41f + 22f);
		shadowSprite.setOpacity(50);
		backgroundSprite.addChild(shadowSprite, 5);
	}

	/**
	 * Uses a fixed 43 by 45 box offset by the anchor rather than the sprite's own size; the bounds
	 * are strict, so a point exactly on an edge misses, and the point must be in the sprite's
	 * parent space.
	 */
	protected boolean isPointInSprite(CCSprite sprite, CGPoint point) {
		// Check if point is inside the rect of sprite
		if (point.x > sprite.position.x - sprite.anchorPoint().x * 43
				&& point.x < sprite.position.x + (1 - sprite.anchorPoint().x)
						* 43
				&& point.y > sprite.position.y - sprite.anchorPoint().y * 45
				&& point.y < sprite.position.y + (1 - sprite.anchorPoint().y)
						* 45) {
			return true;
		}
		return false;
	}

	public void resetButtonScales() {
		for (CCSprite sprite : buttons) {
			// Tag 42 marks the press scale from pressButton; stopping it first keeps it from
			// competing with the 0.1 s scale back to 1.
			sprite.stopActionByTag(42);
			resetButtonScale(sprite);
		}
	}

	public void resetButtonScale(CCSprite sprite) {
		CCScaleTo action1 = CCScaleTo.actionWithDuration(
				CCActionInterval.CCScaleTo.class, .1f, 1f);
		sprite.runAction(action1);
	}

	public void pressButton(CCSprite sprite) {
		// A press that is still scaling is not restarted.
		if (sprite.getActionByTag(42) != null) {
			return;
		}
		CCScaleTo action = CCScaleTo.actionWithDuration(
				CCActionInterval.CCScaleTo.class, .1f, 1.1f);
		action.setTag(42);
		sprite.runAction(action);
	}

	protected RemoteConfig dialogInfo;
	protected UiSpriteFrames frameCache;
	protected CCScene previousScene;
	protected String message;
	protected MainGroup mainGroup;

	public MainGroup getMainGroup() {
		return mainGroup;
	}

	public ConfirmDialogScene(MainGroup mainGroup, CCScene previousScene,
			UiSpriteFrames frameCache, RemoteConfig remoteConfig, String message) {
		super();
		this.mainGroup = mainGroup;
		this.frameCache = frameCache;
		this.previousScene = previousScene;
		this.message = message;
		this.dialogInfo = remoteConfig;
	}

	/**
	 * Runs only the scene's base init, without building the dialog.
	 */
	public void initSuper() {
		super.init();
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (touchState != 0) {
			return false;
		}
		CGPoint location = CCDirector.sharedDirector().convertToGL(
				touch.locationInView());
		// Buttons are children of backgroundSprite, so hit testing needs panel space, while the GL
		// point is stored because ccTouchMoved compares in GL space.
		CGPoint touchPoint = backgroundSprite.convertToNodeSpace(location);
		this.touchPoint.set(location);
		selectedIndex = findTouchedButton(touchPoint);
		if (selectedIndex != -1) {
			touchState = 1;
			pressButton(buttons.get(selectedIndex));
			HapticLayer.getInstance().playDefault();
			return true;
		}
		touchState = 0;
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (touchState == 0) {
			return;
		}
		CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		float dx = location.x - touchPoint.x;
		float dy = location.y - touchPoint.y;
		// 900 is 30 squared: a drag of dx 20 and dy 25 gives 400 + 625 = 1025, which cancels the
		// press without any action.
		if (dx * dx + dy * dy > 900f) {
			resetButtonScales();
			touchState = 0;
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (touchState == 0) {
			return;
		}
		resetButtonScales();
		HapticLayer.getInstance().playDefault();
		switch (selectedIndex) {
		case NO:
			CCDirector.sharedDirector().popScene();
			break;
		// Ok pops the dialog, then either replaces a Pasture previous scene with a 0.5 s fade
		// transition built from its store manager or pops once more, and finally calls
		// showPermissionDialog on the application.
		case OK:
			CCDirector.sharedDirector().popScene();
			CCDirector.sharedDirector().setNextScene();
			if (previousScene instanceof Pasture) {
				TransitionUtils.FadeColorTransition transition = TransitionUtils.FadeColorTransition
						.create(((Pasture) previousScene).getGroup()
								.getStoreManager(), 0.5f);
				CCDirector.sharedDirector().replaceScene(transition);
			} else {
				CCDirector.sharedDirector().popScene();
			}
			
			((MainGroup) Application.getInstance()).showPermissionDialog(-1, null, null);
			break;
		}
		touchState = 0;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancel runs the same handling as a lift, so a held button still fires.
		ccTouchEnded(touch);
	}

	@Override
	public void visit() {
		// The previous scene is drawn first so the dialog appears over it; previousScene must not
		// be null.
		previousScene.visit();
		super.visit();
	}
}
