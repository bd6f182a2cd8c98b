/*
 * Places a gravestone sprite with a darkened, mirrored shadow overlay on the pasture, registers it
 * as a food item and runs its lifetime from onUpdate. It pops in with a squash wobble, starts a
 * repeating pulse once its timer reaches 50 seconds, and at 60 seconds collect shrinks it to zero,
 * after which onUpdate removes it from the world and the scene. A touch that is not dragged more
 * than 20 units opens a TombstoneLayer dialog, guarded by the busy and locked flags. Action tags
 * tell the animations apart: 0 for the press squash, 1 for the collect shrink and 2 for the pulse.
 */
package app.model;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayfulActor extends MapObjectBehavior implements FoodItem {


	private Pasture world;
	private SpriteLibrary sheet;
	private CCSprite sprite;

	/**
	 * Seconds since creation; writeState saves it, so a reloaded item keeps counting toward the 50
	 * and 60 second thresholds in onUpdate.
	 */
	private float timer;
	private String itemName;
	private int itemId;
	private int itemAmount;
	/**
	 * Set by collect; once true, onUpdate skips the timer thresholds and only waits for the tag-1
	 * shrink to end before removal.
	 */
	private boolean collected;
	/**
	 * Set when onReset opens a dialog and cleared only through clearBusy, so further taps cannot
	 * open a second dialog in the meantime.
	 */
	private boolean busy;

	public PlayfulActor(Pasture world, SpriteLibrary sheet) {
		this.world = world;
		this.sheet = sheet;
	}

	/**
	 * Takes the name, the type id and the value of getNeeds().getMoveDirection() from the unit as
	 * the item data.
	 */
	public PlayfulActor(Pasture world, SpriteLibrary sheet, BattleUnit unit, float x1, float y1) {
		this.world = world;
		this.sheet = sheet;
		this.timer = 0.0f;
		this.itemName = unit.getName();
		this.itemId = unit.getTypeId();
		this.itemAmount = unit.getNeeds().getMoveDirection();
		this.collected = false;
		this.busy = false;
	}

	@Override public void onAttached() {
		super.onAttached();
		CCSpriteFrame spriteFrame = sheet.gravestoneFrame();
		sprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
		sprite.setAnchorPoint(0, 0);
		node.addChild(sprite, 2);
		MapObjectNode body = node;
		body.slotIndex = 0;
		body.priority = 0;
		body.visible = true;
		body.hitWidth = 10;
		body.hitHeight = 10 * 10;
		body.setContentSize(44, 45);
		body.scheduleUpdate();
		// The shadow reuses the gravestone frame, tinted black at opacity 50, inside the overlay
		// node, which every animation scales with a negative y so the shadow appears mirrored.
		CCSprite shadowSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
		shadowSprite.setAnchorPoint(0.5f, 0);
		shadowSprite.setPosition(0, -1);
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);
		body.overlay = CCNode.node(CCNode.class);
		body.overlay.addChild(shadowSprite);
		// Starting at scale 0 lets runIdleWobble grow the node from nothing into its squash before
		// it settles at 1.
		this.node.setScale( 0);
		runIdleWobble();
		this.world.addFoodItem(this);

	}

	/**
	 * Untagged pop-in: the node scales to 0.85 by 1.15 over 0.2 seconds and then to 1 by 1 over
	 * 0.1 seconds, while the overlay goes to 0.85 by -0.23 and then 1 by -0.20, keeping the shadow
	 * flipped and flattened.
	 */
	private void runIdleWobble() {
		CCSequence container = CCSequence.actions(
				(CCEaseSineOut) CCActionEase.actionWithAction(
						CCEaseSineOut.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.2f, 0.85f, 1.15f)),
				(CCEaseSineIn) CCActionEase.actionWithAction(
						CCEaseSineIn.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.1f, 1.0f, 1.0f))
		);
		node.runAction(container);
		CCSequence overlayAction = CCSequence.actions(
				(CCEaseSineOut) CCActionEase.actionWithAction(
						CCEaseSineOut.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.2f, 0.85f, -0.23f)),
				(CCEaseSineIn) CCActionEase.actionWithAction(
						CCEaseSineIn.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.1f, 1.0f, -0.20f))
		);
		node.overlay.runAction(overlayAction);
	}

	// a drag of more than 20 units turns the touch into a non-tap
	@Override public void onMoved(float deltaX, float deltaY) {
		// Infinity marks a touch that has already been rejected as a drag; isTouched resets it for
		// the next touch.
		if (Float.isInfinite(dragX))
			return;
		dragX += deltaX;
		dragY += deltaY;
		float d = dragX * dragX + dragY * dragY;
		float maxDrag = 20;
		// Squared distances avoid a square root: a total drag of (12, 16) gives 400, which is not
		// over 400, so the touch still counts as a tap.
		if ( d > maxDrag * maxDrag) {
			dragX = Float.POSITIVE_INFINITY;
		}
	}

	private float brightness = 255;
	private int brightnessStep;

	private float dragX = 0;
	private float dragY = 0;
	private boolean locked = false;

	@Override
	public void onUpdate(float delta) {
		super.onUpdate(delta);
		this.timer += delta;
		if (this.collected) {
			// Removal waits until the tag-1 shrink from collect has finished; an item loaded with
			// collected already true has no such action, so it is removed on its first update.
			if (this.node.getActionByTag(1) == null) {
				this.world.removeFoodItem(this);
				this.node.removeFromParentAndCleanup(true);
				this.timer = 0.0f;

			}
		} else if (this.timer >= 60.0f) {
			collect();
		} else if (this.timer >= 50.0f) {
			// Between 50 and 60 seconds, the tag-2 check keeps startPulse from adding a new
			// repeating action on every frame.
			if (this.node.getActionByTag(2) == null) {
				startPulse();
			}
		}
	}

	@Override public void onCleanup() {
		super.onCleanup();
	}

	/**
	 * Repeats forever, swinging the node's y scale between 1.1 and 0.9 and the overlay's between
	 * -0.22 and -0.18, each half taking 0.5 seconds; only collect's stopAllActions ends it.
	 */
	private void startPulse() {
		CCAction scaleXAction = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCSequence.actions(
						(CCEaseSineInOut) CCActionEase.actionWithAction(
								CCEaseSineInOut.class, CCScaleTo.actionWithDuration(
										CCScaleTo.class, 0.5f, 1.0f, 1.1f)),
						(CCEaseSineInOut) CCActionEase.actionWithAction(
								CCEaseSineInOut.class, CCScaleTo.actionWithDuration(
										CCScaleTo.class, 0.5f, 1.0f, 0.9f))));
		scaleXAction.setTag(2);
		this.node.runAction(scaleXAction);
		CCAction overlayAction = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCSequence.actions(
						(CCEaseSineInOut) CCActionEase.actionWithAction(
								CCEaseSineInOut.class, CCScaleTo.actionWithDuration(
										CCScaleTo.class, 0.5f, 1.0f, -0.22000001f)),
						(CCEaseSineInOut) CCActionEase.actionWithAction(
								CCEaseSineInOut.class, CCScaleTo.actionWithDuration(
										CCScaleTo.class, 0.5f, 1.0f, -0.17999999f))));
		overlayAction.setTag(2);
		this.node.overlay.runAction(overlayAction);

	}

	@Override public boolean isTouched(float x, float y) {
		// Claims the touch unless lock has been called, and zeroes the drag so onMoved measures
		// from this touch.
		if(locked)
			return false;
		dragX = 0;
		dragY = 0;
		return true;
	}

	@Override
	public void onReset() {
		// A touch that onMoved turned into a drag does nothing.
		if (Float.isInfinite(dragX))
			return;
		if (!busy && !locked) {
			busy = true;
			playPressEffect();
			float x = node.getPosition().x;
			float y = node.getPosition().y;

			// The dialog receives this actor and its position; busy stays true until clearBusy is
			// called.
			TombstoneLayer dialog = new TombstoneLayer(this.world, this.sheet, this, x, y);

			world.showDialog(dialog);

			HapticLayer.getInstance().playDefault();
		}
	}

	private void playPressEffect() {
		// Skipped while a tag-0 squash still runs on either node, so rapid taps don't compound the
		// scale.
		if (this.node.getActionByTag(0) != null
				|| this.node.overlay.getActionByTag(0) != null) {
			return;
		}
		CCScaleBy scaleDown = CCScaleTo.actionWithDuration(
				CCScaleBy.class, 0.15f, 1.0f, 0.9f);
		// A ScaleBy followed by its reverse brings y back to the scale it had when the squash
		// began; the overlay uses 0.8 for a deeper shadow squash.
		CCAction sequence = CCSequence.actions(scaleDown, scaleDown.reverse());
		sequence.setTag(0);
		this.node.runAction(sequence);
		scaleDown = CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.0f,
				0.8f);
		sequence = CCSequence.actions(scaleDown, scaleDown.reverse());
		sequence.setTag(0);
		this.node.overlay.runAction(sequence);
	}

	@Override public short getTypeId() {
		return 13;
	}

	@Override public void onEvent(int minutes, boolean hours, float days, int years) {
		// Because brightnessStep is reset to 0 at the end, only this call's minutes sets the
		// target: 2 or more gives 215, 1 gives 235, and anything else gives 255.
		int modulation = brightnessStep;

		if (modulation == -1)
			minutes = -1;
		brightnessStep += minutes;
		if (minutes == -1)
			brightnessStep = -1;
		int intensity;
		if (brightnessStep >= 2) {
			intensity = 215;
		} else if (brightnessStep >= 1) {
			intensity = 235;
		} else {
			intensity = 255;
		}
		// Eases 10% toward the target on each call: from 255 with a target of 215, 255 * 0.9 +
		// 21.5 = 251.
		brightness = brightness * 0.9f + intensity * 0.1f;
		// Brightness would otherwise approach 255 only asymptotically and the comparison below
		// would keep retinting, so above 254 with a target of 255 it jumps straight to 255.
		if (brightness > 254) {
			if (intensity == 255) {
				brightness = intensity;
			}
		}
		// The blue channel stands for all three, since tint always sets them equal.
		if (sprite.color().b != brightness) {
			tint(Math.round(brightness));
		}
		brightnessStep = 0;
	}

	private void tint(int g1) {
		sprite.setColor(g1, g1, g1);
	}

	void clearBusy() {
		busy = false;
	}

	void lock() {
		locked = true;
	}

	public int getItemAmount() {
		return itemAmount;
	}

	public String getItemName() {
		return itemName;
	}

	public int getItemId() {
		return itemId;
	}

	public MapObjectNode getBody() {
		return node;
	}

	public void collect() {
		// Stops every running action, the pulse included, then shrinks the node and overlay to
		// zero over 0.3 seconds under tag 1, which onUpdate polls before removing the item.
		node.stopAllActions();
		node.overlay.stopAllActions();
		CCAction container = CCSequence.actions(
				(CCEaseSineOut) CCActionEase.actionWithAction(
						CCEaseSineOut.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.1f, 0.85f, 1.15f)),
				(CCEaseSineIn) CCActionEase.actionWithAction(
						CCEaseSineIn.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.2f, 0.0f, 0.0f))
		);
		container.setTag(1);
		node.runAction(container);
		CCAction overlayAction = CCSequence.actions(
				(CCEaseSineOut) CCActionEase.actionWithAction(
						CCEaseSineOut.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.1f, 0.85f, -0.23f)),
				(CCEaseSineIn) CCActionEase.actionWithAction(
						CCEaseSineIn.class, CCScaleTo.actionWithDuration(
								CCScaleTo.class, 0.2f, 0.0f, 0.0f))
		);
		overlayAction.setTag(1);
		node.overlay.runAction(overlayAction);
		this.collected = true;
		SoundManager.getInstance().playRandomSound(
				SoundManager.smallMergeSoundIds, false, null, 1.0f, 0.5f, 90);
	}

	/**
	 * Fields are read in exactly the order writeState writes them; busy, locked and brightness are
	 * not part of the saved state.
	 */
	@Override public void readState(DataInputStream dis) throws IOException {
		timer = dis.readFloat();
		itemName = dis.readUTF();
		itemId = dis.readInt();
		itemAmount = dis.readInt();
		collected = dis.readBoolean();
	}

	@Override public void writeState(DataOutputStream dos) throws IOException {
		dos.writeFloat(timer);
		dos.writeUTF(itemName);
		dos.writeInt(itemId);
		dos.writeInt(itemAmount);
		dos.writeBoolean(collected);
	}

	@Override
	public com.hg.android.CoreGraphics.CGGeometry.CGPoint getPosition() {
		return node.getPosition();
	}
}
