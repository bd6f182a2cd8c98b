/*
 * Drives a tappable field object. A short tap that is not dragged wobbles two wing sprites, plays
 * a sound and a haptic, and sets launched. onUpdate runs through scheduleUpdate, waits 0.75
 * seconds, puffs a cloud, then either creates a water entity beside the object or refills the one
 * it made before. A drag longer than 20 units cancels the tap, and isTouched refuses touches while
 * the wobble on leftWing is still running.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.entities.WaterBehavior;
import app.entities.WorldEntity;
import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A water pump placed in the field. Tapping it swings the handle and,
 * after a short delay, fills the water next to it or spawns new water.
 */
public class FlingTrampoline extends MapObjectBehavior implements EventListener
{
	//<editor-fold defaultstate="collapsed" desc="Attributes">
	private SpriteLibrary assets;
	
	/**
	 * leftWing is drawn on the node. rightWing is a darkened copy placed under the overlay, so
	 * wobbling both keeps the copy in step.
	 */
	private CCSprite leftWing, rightWing;
	/**
	 * Set by a tap in onReset. While it is set, onUpdate advances timer, and it clears both once
	 * the delay has passed.
	 */
	private boolean launched = false;
	
	/**
	 * The water entity made by spawnRope. It is kept so later taps refill it instead of making a
	 * new one.
	 */
	private WorldEntity rope = null;
	
	private float timer = 0;
	/**
	 * Sum of drag movement since isTouched. velocityX becomes infinite once the drag is too long.
	 */
	private float velocityY = 0, velocityX = 0;
	//</editor-fold>
	
	public FlingTrampoline(SpriteLibrary assets)
	{
		this.assets = assets;
	}

	/**
	 * Spawns a water entity beside the pump.
	 */
	private void spawnRope()
	{
		CGPoint position = node.logicPos;

		// Adds 31.5 to x so the new entity sits right of the node origin, beyond the middle of the
		// 42-wide content.
		float px = position.x + 31.5f;
		float py = position.y;

		rope = new WorldEntity(node.scene);
		WaterBehavior behavior = new WaterBehavior(rope);
		// The entity starts at 100, the same level onUpdate later uses for refilling.
		behavior.setWaterLevel(100);
		rope.initWithBehavior(px, py, behavior);
		behavior.onTick(-1);
		node.scene.addItem(rope);
		
		node.scene.effects.play(4);
		node.scene.addScore("CgkIzeTH_OgZEAIQEQ", 1);
	}

	/**
	 * Rotates to 30, back to 0, then settles at 10 (the wings' starting angle), taking 0.5 seconds
	 * in total. Tag 42 lets isTouched detect that the leftWing wobble is still running.
	 */
	private void wobble(CCSprite sprite)
	{
		CCAction action = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.2f, 30),
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.2f, 0),
				CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.1f, 10));

		action.setTag(42);
		sprite.runAction(action);
	}

	@Override
	public CGPoint getPosition()
	{
		return node.screenPos;
	}

	@Override
	public short getTypeId()
	{
		return 2;
	}

	@Override
	public void onFinished(Effect effect)
	{

	}

	@Override
	public void onAttached()
	{
		node.slotIndex = 1;
		node.visible = false;
		// Without this call onUpdate never runs and the delayed cloud and water never appear.
		node.scheduleUpdate();

		node.setContentSize(42, 42 + 9);

		CCSpriteFrame frame1 = assets.waterPump01Frame();
		CCSpriteFrame frame2 = assets.waterPump02Frame();

		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame1);
		sprite.setPosition(42/2f, 0);
		sprite.setAnchorPoint(0.5f, 0);

		node.addChild(sprite, 1);

		leftWing = CCSprite.spriteWithSpriteFrame(frame2);
		// Both wings pivot at the same anchor and start rotated by 10, the angle wobble ends on.
		leftWing.setAnchorPoint(2/7f, 14/17f);
		leftWing.setPosition(12, 42);
		leftWing.setRotation(10);
		node.addChild(leftWing, 5);

        CCSprite shadow = CCSprite.spriteWithSpriteFrame(frame1);
        shadow.setColor(0, 0, 0);
        shadow.setOpacity(50);
        shadow.setOpacityModifyRGB(true);
		// The shadow becomes the node's overlay. rightWing is added to it below, so it follows the
		// overlay rather than the node.
		node.overlay = shadow;

		rightWing = CCSprite.spriteWithSpriteFrame(frame2);
		rightWing.setAnchorPoint(2/7f, 14/17f);
		rightWing.setPosition(12, 42);
		rightWing.setRotation(10);
		rightWing.setColor(0, 0, 0);
        rightWing.setOpacity(50);
        rightWing.setOpacityModifyRGB(true);

        node.overlay.addChild(rightWing);
	}

	@Override
	public void onMoved(float dx, float dy)
	{
		if(Float.isInfinite(velocityX))
			return;

		// Once dragged too far, the touch no longer counts as a tap
		velocityX += dx;
		velocityY += dy;
		// The limit is 20 units. A total drag of (12, 16) gives 144 + 256 = 400 and still counts
		// as a tap. Any longer drag sets velocityX to infinity, which onMoved and onReset then
		// treat as cancelled until isTouched resets it.
		if((velocityX * velocityX + velocityY * velocityY) > 400.0f)
			velocityX = Float.POSITIVE_INFINITY;
	}

	@Override
	public void onReset()
	{
		// A touch cancelled by dragging triggers nothing.
		if(Float.isInfinite(velocityX)) return;

		wobble(leftWing);
		wobble(rightWing);

		SoundManager.getInstance().playRandomSound(SoundManager.wateringPumpSoundIds, false, this, 1, 0, 90);
		
		HapticLayer.getInstance().playDefault();

		launched = true;
	}

	@Override
	public boolean isTouched(float x, float y)
	{
		// Refusing touches during the wobble stops taps from stacking. An accepted touch restarts
		// both drag sums at zero.
		if(leftWing.getActionByTag(42) != null) return false;

		velocityX = velocityY = 0;
		return true;
	}

	@Override
	public void readState(DataInputStream in)
	{

	}

	@Override
	public void onUpdate(float dt)
	{
		if(launched)
		{
			timer += dt;

			// 0.75 seconds after the tap, so after the 0.5 second wobble has finished.
			if(timer > 0.75f)
			{
				launched = false;
				timer = 0;

				Pasture game = node.scene;
				CGPoint position = node.logicPos;

				float px = position.x;
				float py = position.y;

				// 21 times baseScale is half the 42-unit content width, which centres the cloud on
				// the object.
				game.spawnCloud(px + 21 * node.baseScale, py, 0, false, 16, false, 1);

				// Look for existing water entity to fill with water
				if(rope == null || rope.parent() == null)
				{
					// A missing entity, or one with no parent, is replaced by a fresh full one.
					// Otherwise the existing entity is refilled to 100.
					spawnRope();
				}
				else if(rope.behavior instanceof WaterBehavior)
				{
					((WaterBehavior)rope.behavior).setWaterLevel(100);
				}
			}
		}
	}

	/**
	 * Nothing is saved. After a reload rope is null, so the next tap spawns a new water entity.
	 */
	@Override
	public void writeState(DataOutputStream out)
	{

	}
}
