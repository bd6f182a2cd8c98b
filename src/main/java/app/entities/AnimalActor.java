/*
 * Shows a growth value from 0 to 1 as one of the grow frames, and runs an animated child sprite on
 * top of the entity. The `state` field drives that sprite: 1 loops the idle frames along a
 * drifting path, 2 counts `pauseTimer` up and then starts 3, and 3 plays the action frames once
 * and returns to 1. State 4 means an item is out; it is entered from taps, from `onTick`, or from
 * `findTarget`, and only `resetAfterAttack` returns to 1. While fewer than three children are
 * attached, `update` spawns a new item every few seconds. When `decay` runs during idle, it sets a
 * flag so that the next `update` hits the nearest eligible unit. `onPlace` creates the child
 * sprite, so it must run before `update`.
 */
package app.entities;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import app.audio.SoundManager;
import app.creature.Critter;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.model.SpriteLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AnimalActor extends EntityBehavior {
	private CCSpriteFrame[] idleFrames;
	private CCSpriteFrame[] actionFrames;
	private CCSpriteFrame[] growFrames;
	private CCSpriteFrame spawnFrame;
	private ArrayList<Critter> children;
	private Critter heldItem;
	/**
	 * Kept within 0..1: `feed` clamps it at 1, and `decay` snaps anything below 0.05 to 0. It
	 * picks the grow frame and also scales the altitude.
	 */
	private float growth;
	private float growthTemp;
	private int itemType;
	private float spawnTimer;
	/**
	 * -1 means no frame has been pushed yet, so the next `updateFrame` always sets one.
	 */
	private int lastFrame;
	private boolean pendingTrigger;
	/**
	 * 1 idle loop, 2 pause countdown, 3 one-shot action animation, 4 item out; saved and restored
	 * as a plain int.
	 */
	private int state;
	private float pauseTimer;
	private float attackTimer;
	private float animTime;
	private CCSprite animSprite;
	private CGPoint center;
	private int frameIndex;

	/**
	 * Shows the last, fully grown frame first, then resets `lastFrame` so that `updateFrame` in
	 * `onPlace` pushes the frame again through the owner.
	 */
	public AnimalActor(final SpriteLibrary library, final WorldEntity worldEntity) {
		super(worldEntity, true);
		this.spawnTimer = 1.0f;
		this.lastFrame = -1;
		this.pendingTrigger = false;
		this.state = 0;
		this.center = null;
		this.idleFrames = library.bee2Frames();
		this.actionFrames = library.bee1Frames();
		this.growFrames = library.beehiveFrames();
		this.setFrame(this.growFrames[this.growFrames.length - 1]);
		this.lastFrame = -1;
		this.growth = 1.0f;
		this.children = new ArrayList();
		this.spawnFrame = library.beehiveShadowFrame();
		this.state = 1;
	}

	/**
	 * Does nothing while already in state 4, so repeated taps or ticks create only one held item.
	 * The item gets `itemType` as its slot and enters from the edge, and a sound plays within a
	 * range the sound manager derives from 60.
	 */
	private void startAttack() {
		if (this.state == 4) {
			return;
		}
		this.state = 4;
		final CGPoint a = super.owner.basePosition;
		(this.heldItem = super.owner.world.addLabel(a.x, a.y)).setSlot(this.itemType);
		this.heldItem.enterFromEdge(10.0f);
		final int range = SoundManager.getInstance().getDistanceLimit(super.owner, 60);
		SoundManager.getInstance().playRandomSound(SoundManager.beeSwarmSoundIds, false, super.owner, 1.0f, 0.0f, range);
	}

	/**
	 * `bestD` is a squared distance, so only units closer than about 54.8 are taken. For example,
	 * dx 30 and dy 40 give 2500 and the unit is accepted, while dx 40 and dy 40 give 3200 and it
	 * is rejected. Only units reporting `isSpecialState` count.
	 */
	private void findTarget() {
		// Pick the closest eligible unit in the neighbouring grid rows
		BattleUnit x = null;
		float bestD = 3000.0f;
		for (int dy = -1; dy <= 1; ++dy) {
			final ArrayList<Movable> items = (ArrayList<Movable>) super.owner.world.grid.getColumn(super.owner.basePosition.x, dy).get(0);
			final int size = items.size();
			for (int i = 0; i < size; ++i) {
				final Movable e = items.get(i);
				if (e instanceof BattleUnit) {
					final BattleUnit unit = (BattleUnit) e;
					if (unit.isSpecialState()) {
						final float dxx = super.owner.basePosition.x - unit.getGroundPoint().x;
						final float dyy = super.owner.basePosition.y - unit.getGroundPoint().y;
						final float d = dxx * dxx + dyy * dyy;
						if (d < bestD) {
							bestD = d;
							x = unit;
						}
					}
				}
			}
		}
		// With no candidate the state stays as it was, and no sound or item is produced.
		if (x == null) {
			return;
		}
		final int range = SoundManager.getInstance().getDistanceLimit(x, 60);
		SoundManager.getInstance().playRandomSound(SoundManager.beeSwarmSoundIds, false, x, 1.0f, 0.0f, range);
		// The unit is hit first; then the pause resets and a new item is launched at it, leaving
		// this actor in state 4.
		x.hitBy(super.owner);
		this.pauseTimer = 0.0f;
		this.state = 4;
		final CGPoint a = super.owner.basePosition;
		(this.heldItem = super.owner.world.addLabel(a.x, a.y)).setSlot(this.itemType);
		this.heldItem.launch(x, 5.0f);
	}

	/**
	 * Refuses to start from idle or while already busy, so in practice only the state 2 countdown
	 * in `update` reaches it.
	 */
	private void startBusy() {
		if (this.state == 3 || this.state == 1) {
			return;
		}
		this.state = 3;
		this.animTime = 0.0f;
		this.frameIndex = 0;
		this.animSprite.setDisplayFrame(this.actionFrames[0]);
		this.animSprite.setVisible(true);
	}

	/**
	 * Example with 5 frames: growth 0.6 gives floor(0.6 * 4) = 2, and growth 1 gives 4. The frame
	 * is only pushed when the index changes.
	 */
	private void updateFrame() {
		int index = (int)(float)Math.floor(this.growth * (this.growFrames.length - 1));
		if (index >= this.growFrames.length) {
			index = this.growFrames.length - 1;
		}
		if (index != this.lastFrame) {
			this.lastFrame = index;
			super.owner.frame = this.growFrames[index];
			super.owner.setDisplayFrame(this.growFrames[index]);
		}
	}

	@Override
	public void onTap(final int col, final int row, final int subTile) {
		this.startAttack();
	}

	@Override
	public boolean update(final float dt) {
		// `onTick` fills this timer; here it drains at 0.2 per second while the owner is not
		// highlighted.
		if (this.attackTimer > 0.0f && !super.owner.highlighted) {
			this.attackTimer -= dt * 0.2f;
		}
		if (this.state == 2) {
			// Rising 0.2 per second, a pause that starts at 0 lasts 5 seconds before the busy
			// animation starts.
			this.pauseTimer += 0.2f * dt;
			if (this.pauseTimer > 1.0f) {
				this.pauseTimer = 1.0f;
				this.startBusy();
			}
		}
		// The first spawn comes 1 second after construction, then one every 3 seconds. Spawned
		// items are not added here; `children` changes only through `attach` and `detach`.
		if (this.children.size() < 3) {
			this.spawnTimer -= dt;
			if (this.spawnTimer < 0.0f) {
				this.spawnTimer = 3.0f;
				final Critter x = super.owner.world.addLabel(super.owner.basePosition.x, super.owner.basePosition.y);
				x.setSlot(this.itemType);
			}
		}
		if (this.state == 3) {
			this.animSprite.setVisible(true);
			this.animSprite.setPosition(42.0f, 20.0f);
			// Advances 10 frames per second. After `actionFrames.length` frames it returns to
			// idle, and the -1 index makes the idle branch set its first frame.
			this.animTime += dt * 1.0f * 10.0f;
			if (this.animTime >= this.actionFrames.length) {
				this.animTime = 0.0f;
				this.state = 1;
				this.frameIndex = -1;
			} else {
				final int i = (int)this.animTime;
				final int idx = i % this.actionFrames.length;
				if (idx != this.frameIndex) {
					this.frameIndex = idx;
					this.animSprite.setDisplayFrame(this.actionFrames[this.frameIndex]);
				}
			}
		} else if (this.state == 1) {
			this.animSprite.setVisible(true);
			// `animTime` keeps growing through the idle loop; the modulo wraps it onto the idle
			// frames and the slow cosines move the sprite.
			final int j = (int)(this.animTime += dt * 1.0f * 10.0f);
			final int idx = j % this.idleFrames.length;
			if (idx != this.frameIndex) {
				this.frameIndex = idx;
				this.animSprite.setDisplayFrame(this.idleFrames[this.frameIndex]);
			}
			// Idle creature circles around the hive
			this.animSprite.setPosition(31.5f + (float)Math.cos(this.animTime * 0.13f) * 10.5f, 33.0f - (float)Math.cos(this.animTime * 0.05f) * 13.0f);
		} else {
			this.animSprite.setVisible(false);
		}
		// Set by `decay` during idle; the search is deferred to here so it runs inside the update
		// pass.
		if (this.pendingTrigger) {
			this.pendingTrigger = false;
			this.findTarget();
		}
		return true;
	}

	@Override
	public void saveState(final DataOutputStream out) throws IOException {
		super.saveState(out);
		// Written after the base data in the same order `loadState` reads it: pause, growth, item
		// type, state.
		out.writeFloat(this.pauseTimer);
		out.writeFloat(this.growth);
		out.writeInt(this.itemType);
		out.writeInt(this.state);
	}

	/**
	 * Holds at most three children; a fourth is detached at once, which clears its slot to -1.
	 */
	public void attach(final Critter worldItem) {
		if (this.children.size() < 3) {
			this.children.add(worldItem);
		} else {
			this.detach(worldItem);
		}
	}

	public void detach(final Critter worldItem) {
		this.children.remove(worldItem);
		worldItem.setSlot(-1);
	}

	/**
	 * Computed once and cached, so later changes to size or anchor are not reflected. It is the
	 * point (42, 20) shifted by the anchor offset. For example, width 60 with anchor x 0.5 gives x
	 * = 42 - 30 = 12.
	 */
	public CGPoint getCenter() {
		if (this.center == null) {
			(this.center = new CGPoint()).x = 42.0f - super.owner.contentSize().width * super.owner.anchorPoint().x;
			this.center.y = 20.0f - super.owner.contentSize().height * super.owner.anchorPoint().y;
		}
		return this.center;
	}

	public int getItemType() {
		return this.itemType;
	}

	public WorldEntity getOwner() {
		return super.owner;
	}

	public boolean isIdle() {
		return this.state == 1;
	}

	public void feed(final float growAmount) {
		// Example: growth 0.95 fed with 1 reaches 1.05, which is clamped to 1.0.
		this.growth += growAmount * 0.1f;
		if (this.growth > 1.0f) {
			this.growth = 1.0f;
		}
		this.updateFrame();
	}

	public void resetAfterAttack() {
		// Only acts in state 4. A random `animTime` from 0 to 42 starts the idle path at a varying
		// point.
		if (this.state != 4) {
			return;
		}
		this.state = 1;
		this.animTime = super.owner.world.random.nextFloat() * 42.0f;
		this.heldItem = null;
	}

	public void setItemType(final int itemType) {
		this.itemType = itemType;
	}

	@Override
	public void decay(final float delta) {
		// Growth falls at 0.2 per unit of delta. State 2 restarts its countdown, while idle queues
		// a target search.
		this.growth -= delta * 0.2f;
		if (this.growth < 0.05f) {
			this.growth = 0.0f;
		}
		if (this.state == 2) {
			this.pauseTimer = 0.0f;
		} else if (this.isIdle()) {
			this.pendingTrigger = true;
		}
		this.updateFrame();
	}

	@Override
	public boolean isTouchable() {
		return this.isIdle();
	}

	@Override
	public float getSpeed() {
		return 1.0f;
	}

	@Override
	public float getWeight() {
		return 15.0f;
	}

	@Override
	public float getAltitude() {
		// Returns 0 once growth is negligible, 150 while the pause is below 1, and otherwise
		// growth * 25 (growth 0.8 gives 20).
		if (this.growth < 0.05f) {
			return 0.0f;
		}
		if (this.pauseTimer < 1.0f) {
			return 150.0f;
		}
		return this.growth * 25.0f;
	}

	@Override
	public int getTypeCode() {
		return 22;
	}

	@Override
	public void onCleanup() {
		// Every attached child and any held item has its slot cleared to -1 before the base
		// cleanup runs.
		final int size = this.children.size();
		for (int i = 0; i < size; ++i) {
			this.children.get(i).setSlot(-1);
		}
		this.children.clear();
		if (this.heldItem != null) {
			this.heldItem.setSlot(-1);
		}
		super.onCleanup();
	}

	@Override
	public void onPlace() {
		super.onPlace();
		// `radiusSq` is `halfWidth` squared (15 * 15 = 225).
		super.owner.halfWidth = 15.0f;
		super.owner.radiusSq = 225.0f;
		(this.animSprite = CCSprite.spriteWithSpriteFrame(this.idleFrames[0])).setPosition(super.owner.contentSize().width * 0.5f, super.owner.contentSize().height * 0.5f);
		super.owner.addChild((CCNode)this.animSprite, 1);
		this.animSprite.setVisible(false);
		super.owner.scheduleUpdate();
		super.owner.world.registerItem(super.owner);
		super.owner.setAnchorPoint(0.5f, 0.2f);
		super.owner.setupShadow(this.spawnFrame, 0.5f, 0.2f, 255);
		super.owner.setSquashFactor(1.0f);
		// A random start between 0 and 50 keeps several actors out of step.
		this.animTime = super.owner.world.random.nextFloat() * 50.0f;
		this.updateFrame();
	}

	@Override
	public boolean onTapped(final float x, final float y) {
		this.startAttack();
		return true;
	}

	@Override
	public void onTick(final float dt) {
		// At 0.2 per second, one attack is attempted about every 5 seconds; `startAttack` ignores
		// it while in state 4.
		this.attackTimer += dt * 0.2f;
		if (this.attackTimer >= 1.0f) {
			this.attackTimer = 0.0f;
			this.startAttack();
		}
	}

	@Override
	public void loadState(final DataInputStream in) throws IOException {
		// Must mirror `saveState` field for field and in the same order.
		super.loadState(in);
		this.pauseTimer = in.readFloat();
		this.growth = in.readFloat();
		this.itemType = in.readInt();
		this.state = in.readInt();
	}
}
