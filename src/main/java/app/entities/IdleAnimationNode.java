/*
 * Drives an idle entity built from five layered sprites, with random head motion, random blinks
 * and a longer sequence played when it is tapped. onPlace builds the sprite tree on the owner, and
 * update then counts down two random timers: one restarts a head and arm animation while the
 * shadow sprite bobs, the other plays a blink. A tap runs a tagged eye sequence together with
 * timed sequences on the other sprites. While that eye sequence runs, the move loop, the blink and
 * further taps are all ignored.
 */
package app.entities;

import app.model.SpriteLibrary;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.util.ArrayList;

public class IdleAnimationNode extends EntityBehavior {
	public IdleAnimationNode(SpriteLibrary spriteConfig, WorldEntity owner) {
		super(owner, true);
		
		config = spriteConfig;
		setFrame(spriteConfig.tabletFrame());
	}
	
	/**
	 * All five sprites stay null until onPlace creates them, so update and onTapped may only run
	 * after placement.
	 */
	private CCSprite mainSprite = null;
	private CCSprite shadowSprite = null;
	private CCSprite extraSprite = null;
	private CCSprite eyeSprite = null;
	private CCSprite wingSprite = null;
	/**
	 * Both timers start at 0, so the first update with a positive dt starts the move loop and a
	 * blink straight away.
	 */
	private float blinkTimer = 0;
	private float moveTimer = 0;
	SpriteLibrary config;
	
	private void playActions() {
		// The tagged eye sequence acts as a lock. A tap that arrives while it still runs does
		// nothing, so the sequence is never restarted halfway through.
		if( eyeSprite.getActionByTag(3526) != null ) {
			return;
		}
		
		// Cancels any move loop or blink still running on these sprites before new actions go on,
		// so two animations never drive the same sprite's frames.
		mainSprite.stopAllActions();
		wingSprite.stopAllActions();
		mainSprite.setDisplayFrame(config.tabletHead01Frame());
		
		CCAction eyeAction = CCSequence.actions( 
				CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletArm2Animation(), false),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1.6899999f), 					
				CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletHead03EyeAnimation(), false),
				null );
		eyeAction.setTag(3526);
		eyeSprite.runAction(eyeAction);
		{
			// The screen animation on extraSprite starts 1.3 seconds in. It runs alongside the eye
			// sequence on eyeSprite.
			CCActionInterval action = CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.3f),
					CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletScreenAnimation(), false),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 0.39f),
					CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletScreenEndAnimation(), false),
					null);
			
			extraSprite.runAction(action);
		}
		
		{
			// The wing shows the head02 frame for 0.13 s, waits 3.77 s, then shows arm01 for 0.13
			// s. That is about 4.03 s in total, just past the 3.9 s that mainSprite stays hidden
			// below.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
			frames.add(config.tabletHead02Frame());
			CCActionInterval action = CCSequence.actions(
					CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.13f), false),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 3.77f),
					CCAnimate.actionWithAnimation(CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, new ArrayList<CCSpriteFrame>() {{
						add(config.tabletArm01Frame());
					}}, 0.13f), false),
					null);
			wingSprite.runAction(action);
		
		}
		{
			// mainSprite is hidden for 3.9 s and then shown again, which leaves room for the other
			// sprites' sequences during that time.
			CCActionInterval action = CCSequence.actions(
					CCAction.action(CCHide.class),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 3.8999999f),
					CCAction.action(CCShow.class),
					null);
			mainSprite.runAction(action);
		}
	}
	
	private void playMoveLoop() {
		mainSprite.stopAllActions();
		mainSprite.setVisible(true);
	
		CCAction base = CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletHeadAnimation(), false);
		// update looks for this tag, so no blink starts on mainSprite while the head animation
		// runs.
		base.setTag(6588);
		mainSprite.runAction(base);
	
		wingSprite.stopAllActions();
		CCMoveTo move1 = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.13f, 0, 3);
		CCMoveTo move2 = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.13f, 0, 0);
		
		CCEaseSineInOut ease1 = (CCEaseSineInOut) CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, move1);
		CCEaseSineInOut ease2 = (CCEaseSineInOut) CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, move2);
		
		// The sequence holds six eases of 0.13 s each, 0.78 s in all. They move shadowSprite to
		// y=3 and back three times, and extraSprite, its child, moves with it.
		CCSequence seq = (CCSequence) CCSequence.actions(
				ease1, ease2, ease1, ease2, ease1, ease2, null
		);
		
		wingSprite.runAction(CCAnimate.actionWithAnimation(CCAnimate.class, config.tabletArmAnimation(), false));
		shadowSprite.runAction(seq);
	}
	
	@Override
	public boolean update(float dt) {
		moveTimer -= dt;
		// The timer is reset even when the eye sequence blocks the loop, so the next try comes 5
		// to 15 seconds later.
		if( moveTimer < 0 ) {
			CCAction eyeAction = eyeSprite.getActionByTag(3526);
			if( eyeAction == null ) {
				playMoveLoop();
			}
			moveTimer = owner.world.random.nextFloat() * 10.f + 5.0f;
		}
		
		blinkTimer -= dt;
		if( blinkTimer < 0 ) {
			CCAction eyeAction = eyeSprite.getActionByTag(3526);
			CCAction bodyAction = mainSprite.getActionByTag(6588);
		
			// A blink needs both tags to be absent, so it never cuts into a tap sequence or a
			// running head animation. The next blink check comes 1 to 4 seconds later.
			if( eyeAction == null && bodyAction == null ) {
				CCAnimation anim = config.tabletHead01EyeAnimation();
				mainSprite.stopAllActions();
				mainSprite.setVisible(true);
				CCActionInterval action = CCAnimate.actionWithAnimation(CCAnimate.class, anim, false);
				mainSprite.runAction(action);
			}
			blinkTimer = owner.world.random.nextFloat() * 3.0f + 1.0f;
		}
		
		// Always returns true, so every frame counts as changed.
		return true;
	}
	
	@Override
	public int getTypeCode() {
		return 26;
	}
	
	@Override
	public void onPlace() {
		super.onPlace();
		owner.setSquashFactor(1);
		owner.setupShadow(config.androidShadowFrame(), 0.3f, 0.5f, 255);
		
		// Set up the layered sprites
		shadowSprite = CCSprite.spriteWithSpriteFrame(config.tabletBodyFrame());
		// Tree: shadowSprite sits behind the owner at z -1 and carries extraSprite, wingSprite
		// carries mainSprite, and eyeSprite sits on the owner. Every sprite anchors at its
		// bottom-left corner.
		shadowSprite.setAnchorPoint(0, 0);
		owner.addChild(shadowSprite, -1);
		
		extraSprite = CCSprite.spriteWithSpriteFrame(config.tabletScreen01Frame());
		extraSprite.setAnchorPoint(0, 0);
		shadowSprite.addChild(extraSprite);
		
		wingSprite = CCSprite.spriteWithSpriteFrame(config.tabletArm01Frame());
		wingSprite.setAnchorPoint(0, 0);
		owner.addChild(wingSprite);

		mainSprite = CCSprite.spriteWithSpriteFrame(config.tabletHead01Frame());
		mainSprite.setAnchorPoint(0, 0);
		wingSprite.addChild(mainSprite);
		
		eyeSprite = CCSprite.spriteWithSpriteFrame(config.tabletHead01EyeFrame());
		eyeSprite.setAnchorPoint(0, 0);
		owner.addChild(eyeSprite);
		
		// Updates are scheduled only after every sprite exists, because update reads eyeSprite and
		// mainSprite.
		owner.scheduleUpdate();
	}
	
	@Override
	public boolean onTapped(float x, float y) {
		playActions();
		return super.onTapped(x, y);
	}
}
