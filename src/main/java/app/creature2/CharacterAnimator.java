/*
 * Plays a three-sprite pop-up effect above a battle unit while the unit is in its action set. A
 * countdown-driven state machine, advanced once per frame by update, cycles idle, bounce-in,
 * waiting and bounce-out. A cycle only starts if the shared touch tracker accepts the unit, and
 * the tracker entry is released as the effect shrinks away. createSprites must run before update,
 * because update and the step methods use the three sprites. Action tag 42 marks the main sprite's
 * current scale action so that a later phase can stop it before starting its own.
 */
package app.creature2;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;

public class CharacterAnimator {
    private static final int STATE_NONE = 0;
    private static final int STATE_BOUNCEIN = 2;
    private static final int STATE_WAITING = 3;
    private static final int STATE_BOUNCEOUT = 4;

    /**
     * Seconds left in the current state; update subtracts the frame time and changes state once it
     * reaches zero or below.
     */
    private float timer = 0;
	private int state = STATE_NONE;
	/**
	 * Sub-step within a bounce phase, from 0 to 3; it is reset to 0 on every state change so the
	 * next bounce starts with its first sprite.
	 */
	private int animStep = 0;
	/**
	 * Condition chosen when the effect started; used as the index into decor frame set 8 for the
	 * main sprite.
	 */
	private int frameIndex = 0;
	private float strength = 0;
	/**
	 * Sentinel value that makes the next update re-apply the horizontal flip.
	 */
	private int lastFacing = Integer.MAX_VALUE;
	private float wobbleTime = 0;

	CCSprite sprite;
	CCSprite[] sprites;

	private final BattleUnit owner;
	
	CharacterAnimator(BattleUnit owner) {
		this.owner = owner;
    }

	/**
	 * Staggers the pop-in across the 0.5 s bounce-in, doing at most one step per call. The first
	 * call grows sprites[0] from 0.01 to full size. Once timer drops below 0.3 (about 0.2 s in),
	 * sprites[1] follows. Below 0.1, the main sprite shows frame frameIndex and pops in.
	 */
	private void stepBounceIn(float tpf) {
		if (animStep == 0) {
			sprites[0].setPosition(33, 49);
			sprites[0].setDisplayFrame(owner.world.getDecorCache().getFrames(8)[0]);
			sprites[0].setScale(0.01f);
			CCActionEase a = CCActionEase.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1));
			sprites[0].runAction(a);
			animStep = 1;
			return;
		}
		if (animStep == 1) {
			if (timer < 0.3f) {
				sprites[1].setPosition(30, 55);
				sprites[1].setDisplayFrame(owner.world.getDecorCache().getFrames(8)[1]);
				sprites[1].setScale(0.01f);
				CCActionEase a = CCActionEase.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1));
				sprites[1].runAction(a);
				animStep = 2;
				return;
			}
		}
		if (animStep == 2) {
			if (timer < 0.1f) {
				sprite.setPosition(25, 67);
				sprite.setDisplayFrame(owner.world.getDecorCache().getFrames(8)[frameIndex]);
				sprite.setScale(0.01f);
				CCActionEase a = CCActionEase.actionWithAction(CCEaseBounceOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1));
				// Tag 42 lets the waiting state or stepBounceOut stop this scale before starting
				// their own.
				a.setTag(42);
				sprite.runAction(a);
				animStep = 3;	
			}
		}
    }
	
	/**
	 * Shrinks the sprites to 0.01 in the same order over the 0.5 s bounce-out: sprites[0] at once,
	 * sprites[1] once timer is under 0.4, and the main sprite once it is under 0.2.
	 */
	private void stepBounceOut(float tpf) {
		if (animStep == 0) {
			CCScaleTo a = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.01f);
			sprites[0].runAction(a);
			animStep = 1;
			return;
		}
		if (animStep == 1) {
			if (timer < 0.4f) {
				CCScaleTo a = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.01f);
				sprites[1].runAction(a);
				animStep = 2;
				return;
			}
		}
		if (animStep == 2) {
			if (timer < 0.2f) {
				// Stops the scale-in or pulse tagged 42 so it cannot work against the shrink.
				sprite.stopActionByTag(42);
				CCScaleTo a = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 0.01f);
				sprite.runAction(a);
				animStep = 3;
			}
		}
	}
	
    /**
     * Moves the main sprite on two sine waves around its rest point (25, 67): ±3 horizontally and
     * ±4 vertically, with the vertical wave about 23 times faster. Higher strength speeds up both;
     * strength 0.5 gives mul 1.0, double the rate at strength 0.
     */
    private void wobble(float tpf) {
    	wobbleTime += tpf;
		float mul = 0.5f+strength;
		float x = (float) Math.sin(wobbleTime*0.3f * mul)*3;
		float y = (float) Math.sin(wobbleTime*7.0f * mul)*4;

		x += 25;
		y += 67;
		
		sprite.setPosition(x, y);
		// the smaller sprites lie between their resting point (33, 49) and the main sprite
		sprites[1].setPosition(19.800001f+x*0.4f, 29.400002f+y*0.4f);
		sprites[0].setPosition(29.699999f+x*0.1f, 44.1f+y*0.1f);
    }

    /**
     * Frees the unit's entry in the touch tracker only when the effect is past idle.
     */
    public void release() {
    	if (state != STATE_NONE) {
			owner.world.touchTracker.release(owner);
    	}
    }

	/**
	 * Builds the main sprite and the two small ones with the empty frame; they are attached to the
	 * owner only when an effect starts.
	 */
	public void createSprites() {
		sprite = CCSprite.spriteWithSpriteFrame(owner.animTable.frames.getEmptyFrame());
		sprites = new CCSprite[2];
		sprites[0] = CCSprite.spriteWithSpriteFrame(owner.animTable.frames.getEmptyFrame());
		sprites[1] = CCSprite.spriteWithSpriteFrame(owner.animTable.frames.getEmptyFrame());
		lastFacing = Integer.MAX_VALUE;
	}
	
	/**
	 * Advances the state machine by tpf seconds. While the timer is positive, it only runs the
	 * current phase's steps and the wobble. Once the timer runs out, it resets animStep and
	 * performs a single state change, which also sets the next timer.
	 */
	void update(float tpf) {
		timer -= tpf;
		if (lastFacing != owner.facing) {
			sprite.setFlipX(owner.facing == 1);
			lastFacing = owner.facing;
		}
		
		if (timer > 0) {
			switch (state) {
			case STATE_BOUNCEIN:
				stepBounceIn(tpf);
				wobble(tpf);
				break;
			case STATE_BOUNCEOUT:
				stepBounceOut(tpf);
				wobble(tpf);
				break;
			case STATE_WAITING:
				// Ends the wait early when the unit leaves its action set; the switch to
				// bounce-out then happens on the next update.
				if (!owner.isInActionSet()) {
					timer = 0;
				}
				wobble(tpf);
				break;
			}
			return;
		} else {
			animStep = 0;
		}

		switch (state) {
		case STATE_NONE:
			// If the unit is outside its action set or has no dominant condition, the timer stays
			// expired and this check repeats every frame.
			if (owner.isInActionSet()) {
				frameIndex = owner.battle.getDominantCondition();
				if (frameIndex != 0) {
					strength = owner.battle.getConditionScore(frameIndex);
					// The tracker decides whether this unit may show the effect; if it refuses,
					// the unit retries after the delay below.
					if (owner.world.touchTracker.track(owner, strength)) {
						owner.world.touchTracker.triggerAction(frameIndex);
						// A random start phase in [0, 3) s keeps units that start together from
						// wobbling in step.
						wobbleTime = owner.world.random.nextFloat()*3;
						state = STATE_BOUNCEIN;
						timer = 0.5f;
						sprite.setDisplayFrame(owner.animTable.frames.getEmptyFrame());
						// The main sprite goes at z 12, above the small ones at 10 and 11.
						owner.addChild(sprite, 12);
						for (int i=0; i<sprites.length; i++) {
							sprites[i].setDisplayFrame(owner.animTable.frames.getEmptyFrame());
							owner.addChild(sprites[i], 10+i);
						}
					} else {
						// The retry delay shrinks as strength grows; strength 0.5 gives 1 + 1.5
						// plus up to 3 s, so 2.5 to 5.5 s.
						timer = 1 + (1 - strength)* 3 + owner.world.random.nextFloat()*3;
					}
				}
			}
			break;
			
		case STATE_BOUNCEIN:
			state = STATE_WAITING;
			// Waiting lasts 2 s at strength 0 and 5 s at strength 1.
			timer = 2 * (1 + 1.5f * strength);
			if (strength >= 0.5f) {
				// Resetting the scale to 1 and stopping the tagged scale-in makes the relative
				// 1.25 pulse swing between 1 and 1.25 rather than from a partial scale.
				sprite.setScale(1);
				sprite.stopActionByTag(42);
				CCActionEase a = CCActionEase.actionWithAction(CCEaseSineInOut.class, CCScaleBy.actionWithDuration(CCScaleBy.class, 0.25f, 1.25f));
				CCAction ra = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(a, a.reverse()));
				// It reuses tag 42 so that stepBounceOut can stop this endless pulse.
				ra.setTag(42);
				sprite.runAction(ra);				
			}
			break;
			
		case STATE_WAITING:
			state = STATE_BOUNCEOUT;
			timer = 0.5f;
			// The tracker is released as the shrink starts, not when it ends.
			owner.world.touchTracker.release(owner);
			break;
			
		case STATE_BOUNCEOUT:
			state = STATE_NONE;
			// Cooldown of 4 s plus up to 3*(1-strength) s before the next idle check.
			timer = (1-strength)*3*owner.world.random.nextFloat() + 4;
			// Removing with cleanup also stops the sprites' running actions.
			sprite.removeFromParentAndCleanup(true);
			for (int i=0; i<sprites.length; i++) {
				sprites[i].removeFromParentAndCleanup(true);
			}
			break;
		}
	}

}
