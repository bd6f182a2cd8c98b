/*
 * Shows the level's progress as a sign with a percentage, or a checkmark once it reaches 100%, and
 * turns a tap on the sign into a feedback effect. The constructor seeds progress from the level
 * controller's turn count over its turn limit. onAttached builds the body, shadow, digit group and
 * checkmark, then registers the meter as the controller's progress listener; setProgress squashes
 * the sign and redraws the digits. onEvent eases the body's shade towards a value picked from the
 * haptic id. Touch handling spans isTouched, onMoved and onReset, which share the drag
 * accumulators, and progress is the only state saved and loaded.
 */
package app.model;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.actions.ActionFactory;
import app.feedback.ChargeFeedback;
import app.feedback.FullChargeFeedback;
import app.feedback.WeakChargeFeedback;
import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChargeMeter extends MapObjectBehavior {
	
	private float progress;
	private float alpha = 255f;
	private int streak;
	private SpriteLibrary scene;
	private Pasture game;
	private CCSprite body;
	private CCSprite shadow;
	private CCSpriteFrame[] digitFrames;
	private CCNode digitRoot;
	private ArrayList<CCSprite> digitSprites;
	private CCSprite percentIcon;
	private float dragX;
	private float dragY;
	
	public ChargeMeter(Pasture game, SpriteLibrary scene) {
		this.scene = scene;
		this.game = game;
		
		digitSprites = new ArrayList<CCSprite>();
		autoUpdate = false;
		
		if (this.game.levelController != null) {
			// With a limit of 20 and 7 turns taken, progress starts at 0.35.
			progress = (float)this.game.levelController.getTurnCount() / this.game.levelController.getTurnLimit();
		} else {
			progress = 0f;
		}
	}
	
	private void updateDigits() {
		// The cast truncates, so 0.999 shows 99 and only a full 1.0 switches to the checkmark.
		int value = (int)(progress * 100);
		if (value < 100) {
			int digitCount = 0;
			float digitX = 22f;
			if (value > 0) {
				digitCount = 0;
				digitX = 22f;
				int place = 1;
				// digits are laid out right to left, least significant first
				while (place <= value) {
					int digit = (value / place) % 10;
					CCSprite node = placeDigit(digitCount++, digitFrames[digit], digitX);
					digitX -= (node.contentSize().width - 1.5f);
					
					place *= 10;
				}
			} else {
				// Zero, and any negative progress, shows a single 0.
				placeDigit(0, digitFrames[0], 22f);	
				digitCount = 1;
			}
			
			// Sprites left over from a longer earlier number are hidden, not removed, so
			// placeDigit can reuse them.
			for (int i = digitCount, icount = digitSprites.size(); i < icount; i++) {
				digitSprites.get(i).setVisible(false);
			}
			
			percentIcon.setVisible(false);
		} else {
			digitRoot.setVisible(false);
			percentIcon.setVisible(true);
			startRepeatPulse();
			
		}
	}
	
	private void startIdlePulse() {
		// Tag 42 is shared by the idle and repeating pulses, so starting one always cancels the
		// other.
		if (body.getActionByTag(42) != null) {
			body.stopActionByTag(42);
		}
		
		// The body and shadow begin with scaleY 0 from onAttached, so scaling them to 1 over 0.3 s
		// grows the sign into view.
		CCAction pulse = ActionFactory.spawnPair(ActionFactory.class,
				body, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1f),
				shadow, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1f));
		pulse.setTag(42);
		body.runAction(pulse);
	}
	
	private void startRepeatPulse() {
		if (body.getActionByTag(42) != null) {
			body.stopActionByTag(42);
		}
		
		// Squashes the body to 85% height and back, 0.8 s per cycle, until another tag-42 action
		// replaces it.
		CCAction pulse = CCRepeatForever.actionWithAction(CCRepeatForever.class,
			CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 1f, 0.85f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 1f, 1f)
			)
		);
		pulse.setTag(42);
		body.runAction(pulse);
	}
	
	private void setShade(int shade) {
		body.setColor(shade, shade, shade);
	}
	
	/**
	 * Reuses the sprite at index n if one exists, else creates one; callers ask for indexes in
	 * order from 0, so the new sprite always lands at index n.
	 */
	private CCSprite placeDigit(int n, CCSpriteFrame src, float x) {
		CCSprite digit;
		if (n < digitSprites.size()) {
			digit = digitSprites.get(n);
			digit.setDisplayFrame(src);
			digit.setVisible(true);
		} else {
			digit = CCSprite.spriteWithSpriteFrame(src);
			// With a top-right anchor, x marks each digit's right edge, which lets the number grow
			// leftwards.
			digit.setAnchorPoint(1,1);
			digitRoot.addChild(digit);
			digitSprites.add(digit);
		}
		digit.setPosition(x, 39.5f);
		return digit;
	}

	public int getPercent() {
		return (int)(progress * 100);
	}
	
	public void setProgress(float value) {
		if (value != progress) {
			progress = value;
			pressSquash();
			updateDigits();
		}
	}
	
	public void pressSquash() {
		// The tag-0 check keeps squashes from stacking while one is still running on either
		// sprite.
		if (body.getActionByTag(0) == null && shadow.getActionByTag(0) == null) {
			CCScaleBy action = CCScaleBy.actionWithDuration(CCScaleBy.class, 0.15f, 1f, 0.9f);
			// CCScaleBy scales relative to the current scale, and its reverse undoes the same
			// factor, so the sprite ends at the size it started from.
			CCAction bodysquash = CCSequence.actions(action, action.reverse());
			bodysquash.setTag(0);
			body.runAction(bodysquash);
			
			action = CCScaleBy.actionWithDuration(CCScaleBy.class, 0.15f, 1f, 0.8f);
			CCAction shadowsquash = CCSequence.actions(action, action.reverse());
			shadowsquash.setTag(0);
			shadow.runAction(shadowsquash);
		}
	}
	
	//
	// MapObjectBehavior interface
	//
	
	@Override
	public short getTypeId() {
		return 8;
	}
	
	@Override
	public void onEvent(int hapticId, boolean concurrent, float eventX, int hapticCount) {
		int lastStreak = streak;
		// streak is zeroed at the end of each call, so the id alone picks the shade: 2 or more
		// gives 215, 1 gives 235, and -1 forces 255.
		if (lastStreak == -1) {
			hapticId = -1;
		}
		streak += hapticId;
		if (hapticId == -1) {
			streak = -1;
		}
		
		int alphac = 255;
		
		if (streak >= 2) {
			alphac = 215;
		} else if (streak >= 1) {
			alphac = 235;
		}
		
		// ease the shade towards the target value
		alpha *= 0.9f;
		// One step from 255 towards 215 gives 0.9 × 255 + 21.5 = 251; each event covers a tenth of
		// the remaining gap.
		alpha += 0.1f * alphac;
		
		// Snaps to 255 once within one unit, since the easing alone would only approach it.
		if (alpha > 254 && alphac == 255) {
			alpha = alphac;
		}
		if (body.color().b != alpha) {
			setShade(Math.round(alpha));
		}
		streak = 0;
	}
	
	@Override
	public void onAttached() {
		node.slotIndex = 1;
		node.visible = true;
		
		CCSpriteFrame newland = scene.signNewlandRightFrame();
		body = CCSprite.spriteWithSpriteFrame(newland);
		body.setAnchorPoint(0,0);
		// Zero height keeps the sign flat until startIdlePulse scales it up.
		body.setScaleY(0);
		node.addChild(body, 1);
		node.setContentSize(40, 50);
		
		shadow = CCSprite.spriteWithSpriteFrame(newland);
		shadow.setColor(0,0,0);
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		shadow.setAnchorPoint(0,0);
		shadow.setScaleY(0);
		node.overlay = CCNode.node(CCNode.class);
		node.overlay.setAnchorPoint(.5f, 0f);
		node.overlay.addChild(shadow, 1);
		node.overlay.setContentSize(40, 50);
		
		digitFrames = scene.signNewlandFrames();
		
		percentIcon = CCSprite.spriteWithSpriteFrame(scene.signCheckmarkSmallFrame());
		percentIcon.setAnchorPoint(0.5f, 0.5f);
		percentIcon.setPosition(17.5f, 31f);
		body.addChild(percentIcon, 5);
		
		digitRoot = CCNode.node(CCNode.class);
		digitRoot.setAnchorPoint(1f, 0f);
		
		CCSprite pSign = CCSprite.spriteWithSpriteFrame(scene.signNewlandPFrame());
		pSign.setAnchorPoint(0,1);
		pSign.setPosition(20.5f, 39.5f);
		digitRoot.addChild(pSign);
		
		// At scale factor 1 the digits and checkmark are nudged to different offsets.
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f) {
			digitRoot.setPosition(1f, 2f);
			percentIcon.setPosition(17.5f, 32.5f);
		}
		
		updateDigits();
		body.addChild(digitRoot, 5);
		
		game.levelController.setProgressListener(this);
		
		startIdlePulse();
	}
	
	@Override
	public boolean isTouched(float x, float y) {
		// Zeroes the drag accumulators at the start of each touch; returning true claims the
		// touch.
		dragX = 0f;
		dragY = 0f;
		pressSquash();
		return true;
	}
	
	@Override
	public void onMoved(float x, float y) {
		// An infinite dragX marks a touch already cancelled, so later moves are ignored.
		if (Float.isInfinite(dragX)) return;
		dragX += x;
		dragY += y;
		
		float tresh = (20f);
		
		// a drag beyond the threshold cancels the tap
		if (dragX*dragX + dragY*dragY > tresh * tresh) {
			dragX = Float.POSITIVE_INFINITY;
		}
	}
	
	@Override
	public void onReset() {
		if (Float.isInfinite(dragX)) return;
		
		ChargeFeedback effect;
		
		// Below 100% a weak feedback is queued, at or above it a full one, together with a default
		// haptic pulse.
		if (progress < 1f) {
			effect = new WeakChargeFeedback(game, scene, this);
		} else {
			effect = new FullChargeFeedback(game, scene, this);
		}
		
		HapticLayer hSys = HapticLayer.getInstance();
		hSys.playDefault();
		
		game.effectQueue.add(effect);
	}
	
	@Override
	public void readState(DataInputStream in) throws IOException {
		// Reads the single float that writeState writes, in the same order.
		progress = in.readFloat();
	}

	@Override
	public void writeState(DataOutputStream out) throws IOException {
		out.writeFloat(progress);
	}

}
