/*
 * Trampoline behavior for a map object. On every call, tryAttack plays a sound and adds score and
 * an effect, and it counts down a random number of bounces for the unit it holds. recordPeak and
 * onUpdate pick one of three trampoline frames from the longest press seen in a frame. onUpdate
 * also runs down the bounce cooldown.
 */
package app.model;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Pickup extends MapObjectBehavior implements EventListener {

	private SpriteLibrary stage;
	private CCSprite sprite;

	private int level;
	private int count;
	private BattleUnit target;
	private float cooldown;
	private float pendingTime;

	public Pickup(SpriteLibrary stage)
	{
		this.stage = stage;
		
		level = 0;
		pendingTime = 0;
		target = null;
		count = 0;
		cooldown = 0;
	}
	
	/**
	 * A press time above 5 gives the third frame, above 1 the second, otherwise the first. The
	 * frame is swapped only when the level changes.
	 */
	private void updateFrame(float pressTime)
	{
		int lvl = 0;
		
		
		if (pressTime > 5.0f) {
			lvl = 2;
		} else if (pressTime > 1.0f) {
			lvl = 1;
		}
		
		if (lvl == level) {
			return;
		}
		
		level = lvl;
		
		CCSpriteFrame img = null;
		
		switch (level) 
		{
		case 0:
			img = stage.trampoline01Frame();
			break;
		case 1:
			img = stage.trampoline02Frame();
			break;
		case 2:
			img = stage.trampoline03Frame();
			break;
		}
		
		if (img != null) {
			sprite.setDisplayFrame(img);
		}	
	}
	
	@Override
	public CGGeometry.CGPoint getPosition()
	{
		return node.screenPos;
	}
	
	public boolean tryAttack(BattleUnit unit)
	{
		// A new holder is taken when none is set, its bounces are used up, or the cooldown has run
		// out. Math.random()*3 truncates to 0, 1 or 2, so the holder gets 3 to 5 bounces.
		if (target == null || count <= 0 || cooldown <= 0.0f) {
			target = unit;
			// random number of bounces, 3 to 5
			count = 3 + (int)(Math.random()*3.0f);
		}
		
		
		SoundManager manager = SoundManager.getInstance();
		int limit = manager.getDistanceLimit(this, 60);
		
		manager.playRandomSound(SoundManager.trampolineSoundIds, false, this, 1, 0, limit);
		node.scene.scoreTracker.add(30);
		node.scene.effects.play(30);
		
		
		boolean out = false;
		
		// Only the holder uses up bounces. It gets true while bounces remain, so with a count of 3
		// the third bounce returns false.
		if (unit == target) {
			cooldown = 3.0f;
			--count;
			out = count > 0;
		}
		
		return out;
	}
	
	public BattleUnit getHolder()
	{
		return target;
	}

	public void clearTarget(BattleUnit unit)
	{
		if (target == unit) {
			target = null;
			cooldown = 0.0f;
		}
	}
	
	public void recordPeak(float time)
	{
		// Keeps the largest time reported since the last onUpdate, and also replaces an infinite
		// value.
		if (Float.isInfinite(pendingTime) || pendingTime < time) {
			pendingTime  = time;
		}
	}
	@Override
	public short getTypeId()
	{
		return 9;
	}

	@Override
	public void onUpdate(float dt)
	{
		// pendingTime is reset every frame, so the frame falls back to the first one unless
		// recordPeak is called again.
		updateFrame(pendingTime);
		pendingTime = 0.0f;
		
		if (cooldown > 0.0f) {
			cooldown -= dt;
		}
		
	}

	@Override
	public void readState(DataInputStream in)
	{
	}

	@Override
	public void writeState(DataOutputStream out)
	{
	}
	
	@Override
	public void onCleanup()
	{
		node.unscheduleUpdate();
	}

	@Override
	public void onAttached()
	{
		node.setContentSize(105, 50);
		node.weight = 5.0f;
		node.slotIndex = 1;
		node.priority = 0;
		node.hitWidth = 52.5f;
		// The hit height holds the square of the width: 52.5 squared is 2756.25.
		node.hitHeight = node.hitWidth*node.hitWidth;
		node.zOffset = -11;
		node.visible = true;
		
		sprite = CCSprite.spriteWithSpriteFrame(stage.trampoline01Frame());
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(0, -16);
		node.addChild(sprite, 1);
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(stage.itemShadowFrame());
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.5f);
		shadow.setPosition(0, -20);
		shadow.setAnchorPoint(0, 0);
		shadow.setOpacity(50);
		node.overlay = CCNode.node(CCNode.class);
		
		node.overlay.setContentSize(105, 50);
		
		node.overlay.setAnchorPoint(0.5f, 0);
		node.overlay.addChild(shadow);
		
		node.overlayScaleY = 1.0f;
		
		node.scheduleUpdate();
	}

	@Override
	public void onFinished(Effect effect) 
	{
	}

}
