/*
 * Shows a sunshade that each tap switches between two states held in toggled, which starts true
 * and is the only saved value. In the toggled state the body shows the sunshade frame, its shadow
 * sits at (20, -5) at full scale and a CircleBody indicator of size 60 is kept under it. In the
 * other state the shadow shrinks to 0.2 at the origin and the indicator is removed. onReset flips
 * the state and plays a frame animation plus a shadow tween that ends exactly at the other state's
 * layout, and isTouched ignores touches while either frame animation runs.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.actions.ActionFactory;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ToggleAnimalActor extends MapObjectBehavior implements EventListener {
	private SpriteLibrary sheet;

	private CCSprite bodySprite;
	private CCSprite extraSprite;
	/**
	 * Present only while toggled; ensureIndicator creates it and releaseIndicator removes it from
	 * its grid.
	 */
	CircleBody indicator;
	/**
	 * Built once in loadAnimations and reused on every toggle; their tags, 100 and 200, let
	 * onReset and isTouched detect whether one is still running.
	 */
	private CCAnimate idleAnimate;
	private CCAnimate activeAnimate;

	public ToggleAnimalActor(SpriteLibrary sheet) {
		this.sheet = sheet;
		this.toggled = true;
	}

	private void ensureIndicator() {
		if (indicator == null) {
			// Built lazily from node.scene, so node must be set before this runs; the null check
			// keeps one indicator at a time.
			indicator = new CircleBody(node.scene, 60);
		}
	}

	@Override
	public void onAttached() {
		MapObjectNode body = node;
		body.slotIndex = 1;
		body.visible = false;
		CCSpriteFrame idleFrame = sheet.sunshadeFrame();
		CCSpriteFrame activeFrame = sheet.sunshade04Frame();
		CCSpriteFrame shadowFrame = sheet.sunshadeShadowFrame();
		node.setContentSize(75, 100);
		// The layout follows the current toggled value, so it matches the state set by the
		// constructor or by readState before attach.
		bodySprite = CCSprite.spriteWithSpriteFrame(toggled ? idleFrame : activeFrame);
		bodySprite.setAnchorPoint(0, 0);
		bodySprite.setPosition(0, 0);
		node.addChild(bodySprite, 1);
		extraSprite = CCSprite.spriteWithSpriteFrame(shadowFrame);
		extraSprite.setAnchorPoint(0.5f, 0.5f);
		extraSprite.setOpacity(50);
		if (toggled) {
			extraSprite.setPosition(20, -5);
			extraSprite.setScale(1);
		} else {
			extraSprite.setPosition(0, 0);
			extraSprite.setScale(0.2f);
		}
		body.overlayScaleY = 1;
		body.overlay = CCNode.node(CCNode.class);
		body.overlay.addChild(extraSprite, 1);
		body.overlay.setContentSize(119, 33);
		if (toggled)
			ensureIndicator();
		loadAnimations();
		// Places a newly created indicator at the sunshade's position.
		onPositionUpdated();
	}

	private void loadAnimations() {
		activeAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, sheet.sunshadeCloseAnimation(), false);
		activeAnimate.setTag(200);
		idleAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, sheet.sunshadeOpenAnimation(), false);
		idleAnimate.setTag(100);
	}

	@Override
	public void onCleanup() {
		releaseIndicator();
	}

	/**
	 * Runs when switching to toggled: over 0.65 seconds the shadow scales to 0.2, 1.1 and 1.0
	 * while moving in parallel to (0, 0), (22, -6) and (20, -5), ending at the toggled layout from
	 * onAttached.
	 */
	private void playDeactivateTween() {
		CCScaleTo scaleTo1 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f, 0.2f);

		CCScaleTo scaleTo2 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f*3, 1.1f);

		CCScaleTo scaleTo3 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f, 1.0f);

		CCSequence extraSeq = CCSequence.actions(scaleTo1, scaleTo2, scaleTo3);

		CCMoveTo moveTo1 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f*3, 22f, -6f);

		CCMoveTo moveTo2 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f, 20f, -5f);

		CCMoveTo moveTo3 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f, 0f, 0f);

		CCSequence extraSeq2 = CCSequence.actions(moveTo3, moveTo1, moveTo2);

		ActionFactory tween = ActionFactory.spawnOnTargets(ActionFactory.class, extraSprite, extraSeq, extraSprite, extraSeq2);

		extraSprite.runAction(tween);

		// Passes this as the listener; its onFinished does nothing.
		SoundManager.getInstance().playRandomSound(
				SoundManager.sunshadeOpenSoundIds, false, this, 1.0f, 0.0f, 90);
	}

	/**
	 * Runs when leaving toggled: the shadow scales to 1.0, 1.1 and 0.2 over 0.13, 0.13 and 0.26
	 * seconds while moving to (20, -5), (22, -6) and (0, 0) with the same timings, ending at the
	 * untoggled layout.
	 */
	private void playActivateTween() {
		CCScaleTo scaleTo1 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f*1, 1.1f);

		CCScaleTo scaleTo2 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f*2, 0.2f);

		CCScaleTo scaleTo3 = CCScaleTo.actionWithDuration(
				CCScaleTo.class,
				0.13f, 1.0f);

		CCSequence extraSeq = CCSequence.actions(scaleTo3, scaleTo1, scaleTo2);

		CCMoveTo moveTo1 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f*1, 22f, -6f);

		CCMoveTo moveTo2 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f*2, 0f, 0f);

		CCMoveTo moveTo3 = CCMoveTo.actionWithDuration(
				CCMoveTo.class,
				0.13f, 20f, -5f);

		CCSequence extraSeq2 = CCSequence.actions(moveTo3, moveTo1, moveTo2);

		ActionFactory tween = ActionFactory.spawnOnTargets(ActionFactory.class, extraSprite, extraSeq, extraSprite, extraSeq2);

		extraSprite.runAction(tween);

		SoundManager.getInstance().playRandomSound(
				SoundManager.sunshadeCloseSoundIds, false, this, 1.0f, 0.0f, 90);

	}

	@Override
	public void onPositionUpdated() {
		// Keeps the indicator at the logical position offset by (20, -5), the same offset the
		// shadow uses in the toggled state.
		if (indicator != null) {
			CGGeometry.CGPoint p = node.logicPos;
			indicator.moveTo(p.x + 20f, p.y + -5f);
		}
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		return node.screenPos;
	}

	@Override
	public void onReset() {
		// Ignored if onMoved turned the touch into a drag.
		if (Float.isInfinite(dragX))
			return;
		HapticLayer.getInstance().playDefault();
		if (toggled) {
			// If the close animation is already running, its effects are not restarted, but the
			// flag still flips below.
			if (bodySprite.getActionByTag(200) == null) {
				bodySprite.stopAllActions();
				bodySprite.runAction(activeAnimate);
				playActivateTween();
				releaseIndicator();
			}
			toggled = false;
		} else {
			if (bodySprite.getActionByTag(100) == null) {
				bodySprite.stopAllActions();
				bodySprite.runAction(idleAnimate);
				playDeactivateTween();
				ensureIndicator();
			}
			toggled = true;
		}
	}

	private void releaseIndicator() {
		if (indicator != null) {
			indicator.removeFromGrid();
			indicator = null;
		}

	}

	@Override
	public short getTypeId() {
		return 3;
	}

	private float dragX = 0;
	private float dragY = 0;

	// a drag of more than 20 units turns the touch into a non-tap
	@Override
	public void onMoved(float deltaX, float deltaY) {
		// Infinity is the sentinel for a rejected tap; isTouched clears it.
		if (Float.isInfinite(dragX))
			return;
		dragX += deltaX;
		dragY += deltaY;
		float d = dragX * dragX + dragY * dragY;
		float maxDrag = 20;
		if ( d > maxDrag * maxDrag) {
			dragX = Float.POSITIVE_INFINITY;
		}
	}


	@Override
	public boolean isTouched(float x, float y) {
		// Refuses touches during either frame animation, so a tap cannot flip the state
		// mid-animation; otherwise it resets drag tracking.
		if (bodySprite.getActionByTag(200) != null || bodySprite.getActionByTag(100) != null)
			return false;
		dragX = 0;
		dragY = 0;
		return true;
	}

	private boolean toggled;

	@Override
	public void onFinished(Effect effect) {

	}

	@Override
	public void readState(DataInputStream dis) throws IOException {
		// Only toggled is saved; writeState writes the same single boolean.
		toggled = dis.readBoolean();
	}

	@Override
	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeBoolean(toggled);
	}

}
