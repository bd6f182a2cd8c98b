package app.creature2;

import android.util.Log;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.sheep.SheepActionFactory;
import app.game.Pasture;
import app.game.Movable;
import app.game.SpatialGrid;
import app.shop.TouchController;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.entities.WorldEntity;
import app.display.Overlay;
import app.effects.EffectHandle;
import app.model.GameObject;
import app.model.Attackable;
import app.model.CircleBody;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.SlotMachine;
import app.model.ToggleSwitch;
import app.model.Touchable;
import app.model.Waypoint;

public class BattleUnit extends CCSprite implements GameObject, Movable, Touchable, CircleBody.CollisionListener, EventListener, Attackable {

	public static float MAX_FLING_SQUARED = 250000.0F;
	public static float DRAG_THRESHOLD = 25.0F;
	public static float BOUNCE_SPEED = 150.0F;
	private TouchController activeEffect;
	private SheepActionFactory.ActionSet activeState;
	private SheepActionFactory.ActionSet pendingAction;
	private SheepActionFactory.ActionSet queuedAction;
	private CGGeometry.CGPoint spawnPoint;
	private int countdown;
	private CGGeometry.CGPoint walkTarget;
	private int frameIndex;
	private long lastTick;
	private float[][] frameData;
	private int frameCounter;
	private CCSprite barSprite;
	private CCSprite headSprite;
	private CCSprite bodySprite2;
	private CCSprite glowSprite;
	private CCSprite aura;
	private Overlay overlay;
	private EffectHandle effectHandle;
	private boolean badgeEnabled;
	private boolean dirtyFlag;
	int direction;
	private CGGeometry.CGPoint homePoint;
	/** Position in world coordinates. */
	private CGGeometry.CGPoint position;
	private CGGeometry.CGPoint grabPos;
	private CGGeometry.CGPoint targetPoint;
	private CGGeometry.CGPoint velocity;
	private CGGeometry.CGPoint forceVector;
	private CGGeometry.CGPoint aimPoint;
	private float attackRange;
	private float baseScale;
	int facing;
	int state;
	private boolean frozen;
	private boolean dropFlag;
	Pasture world;
	private CCSpriteFrame bodyFrame;
	private int attackIndex;
	private float stateTime;
	private float delayTimer;
	private float animSpeed;
	private float impactTime;
	private float speed;
	private float velocityY;
	private float lastX;
	private float lastY;
	boolean hasOwner;
	private String label;
	private int variant;
	private float horizontalSpeed;
	private SparseArray<SheepActionFactory.ActionSet> animations;
	private int currentPhase;
	private CGGeometry.CGPoint anchorPoint;
	private CGGeometry.CGPoint anchorOffset;
	private float bobOffset;
	private float offsetX;
	SpatialGrid.Slot gridSlot;
	float actionTime;
	private float eventTimer;
	private int attackDelay;
	private float baseY;
	private float offsetY;
	private float[] weights;
	private Movable listener;
	private boolean grounded;
	private float accumX;
	private CGGeometry.CGPoint accumulatedImpulse;
	private float impactEnergy;
	private boolean hasSpawned;
	private CGGeometry.CGPoint dragOffset;
	private int burstCount;
	private boolean attacking;
	private float touchTimer;
	private boolean created;
	private float startTime;
	private int activeTrigger;
	private int landingFrames;
	private boolean shouldFollow;
	SheepActionFactory animTable;
	final NeedsController battle;
	final CharacterAnimator movement;
	Waypoint waypoint;
	SparseArray<Float> damageTimes;

	@Override
	public void setTarget(Movable unit) {
		if (frozen) {
			return;
		}
		if (battle.isInterrupted()) {
			return;
		}
		int current = state;
		// States 5 and 6 skip collision handling. They accept the unit as listener only when its x
		// is above this unit's body height.
		if (current != 5 && current != 6) {
			collision: {
				if (unit instanceof BattleUnit && canDodge(direction)) {
					BattleUnit sheep = (BattleUnit) unit;
					int otherState = sheep.state;
					// A unit in state 5 never triggers a reaction here.
					if (otherState == 5) {
						return;
					}
					if (otherState == 6) {
						// Colliding with a unit in state 6 knocks this one into state 11 and stops
						// it. State 11 guards against repeating the sound and force.
						if (state != 11) {
							world.sounds.play(25);
							applyForce(-5.0F, 2);
							setState(11);
							speed = 0.0F;
						}
					} else {
						if (otherState == 29 || otherState == 36) {
							return;
						}
						// State 9 skips the collision sound; unlisted states skip the knock-back too.
						knockback: {
							switch (otherState) {
								case 8:
									break;
								case 9:
									break knockback;
								case 10: {
									int own = state;
									// When this unit is in state 10 or 8 it pushes the other unit
									// into state 11. The break then falls through to this unit's
									// own knock-back.
									if (own != 10 && own != 8) {
										break;
									}
									sheep.setState(11);
									world.sounds.play(32);
									break;
								}
								default:
									break collision;
							}
							if (state != 11) {
								world.sounds.play(6);
								int own = state;
								if (own == 10 || own == 8) {
									sheep.setState(11);
									world.sounds.play(32);
								}
							}
						}
						if (state != 11) {
							applyForce(-5.0F, 2);
							setState(11);
						}
					}
				}
			}
			int afterCollision = state;
			if (afterCollision != 13 && afterCollision != 21 && afterCollision != 23 && afterCollision != 24 && afterCollision != 41 && afterCollision != 26) {
				if (afterCollision == 2) {
					Movable mob = battle.currentBehavior.getTarget();
					if (mob != null && unit != mob) {
						CGGeometry.CGPoint loc = mob.getPosition();
						float dx = loc.x - position.x;
						float dy = (loc.y - position.y) / 2.0F;
						// In state 2, a collision is ignored while the current behaviour target is
						// still close. dy is halved, which weights vertical distance as half as
						// much.
						if (dx * dx + dy * dy < mob.getY() + 400.0F) {
							return;
						}
					}
				}
				// The partner is only recorded as listener. It is not counted in burstCount or
				// dragOffset.
				if (unit == battle.partner) {
					listener = unit;
					return;
				}
				if (unit.isAlive()) {
					burstCount++;
					CGGeometry.CGPoint pos = unit.getPosition();
					// dragOffset sums the offsets to every live unit hit, and burstCount counts
					// them, so the two together give an average direction.
					dragOffset.x += pos.x - position.x;
					dragOffset.y += pos.y - position.y;
					if ((state == 10 || state == 8) && unit instanceof WorldEntity && ((WorldEntity) unit).isSelected()) {
						world.sounds.play(26);
					}
				} else if ((state == 10 || state == 8) && unit instanceof WorldEntity && ((WorldEntity) unit).isSelected()) {
					world.sounds.play(26);
					burstCount++;
				}
				if (battle.evaluateTarget(unit) != 0) {
					listener = unit;
				}
			}
			return;
		}
		if (unit.getX() > bobOffset) {
			listener = unit;
		}
	}

	/**
	 * Sums the motion deltas of the recorded frames.
	 */
	public float[] sumRecentMotion() {
		float[] motion = new float[3];
		// A negative frameCounter makes len zero or less, and then all three sums stay 0.
		int len = Math.min(frameCounter + 1, this.frameData.length);
		for (int i = 0; i < len; i++) {
			// Walks backwards from the newest slot, so frameData acts as a ring buffer and
			// frameCounter is the index of the latest write. Before the buffer fills, only
			// frameCounter + 1 entries are read.
			float[] delta = this.frameData[(this.frameCounter - i) % this.frameData.length];
			motion[0] += delta[0];
			motion[1] += delta[1];
			motion[2] += delta[2];
		}
		return motion;
	}

	public void spawnClone(BattleUnit sheep, int clones, float height) {
		initWithSpriteFrame(animTable.frames.getDefaultFrame());
		releaseAttachment();
		this.position.set(sheep.position);
		updateRenderPosition();
		delayTimer = 1.0F;
		// Copy motion
		horizontalSpeed = sheep.horizontalSpeed;
		try {
			// Copy stats
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(out);
			sheep.battle.save(os);
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			DataInputStream is = new DataInputStream(in);
			battle.load(is);
		} catch (IOException e) {
			// Byte streams never throw IOExceptions.
		}
		// A positive height starts the clone in state 5 at that body height, and facing is forced
		// to 1.
		if (height > 0.0F) {
			facing = 1;
			bobOffset = height;
			setState(5);
		}
		Log.d("C&S", "Sheep '" + label + "' spawned as clone!");
		updateShadow();
	}

	@Override
	public boolean isGrabbed() {
		return attackIndex != 0;
	}

	public NeedsController getState2() {
		return battle;
	}

	/**
	 * Initializes this sheep at the given world position.
	 */
	public void placeAt(float xpos, float ypos) {
		initWithSpriteFrame(animTable.frames.getDefaultFrame());
		releaseAttachment();
		delayTimer = 1.0F;
		this.position.set(xpos, ypos);
		float width = contentSize().width;
		this.position.x = world.clampX(this.position.x, this.position.y, width / 2.0F, width / 2.0F);
		homePoint.set(this.position);
		updateRenderPosition();
	}

	@Override
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(direction);
		os.writeFloat(position.x);
		os.writeFloat(position.y);
		os.writeUTF(label);
		os.writeBoolean(badgeEnabled);
		os.writeFloat(horizontalSpeed);
		os.writeFloat(actionTime);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		battle.save(new DataOutputStream(bos));
		byte[] data = bos.toByteArray();
		// The length is stored as a short, so the serialized stats must stay under 32768 bytes, or
		// load reads a negative size.
		os.writeShort(data.length);
		// Bump this together with the check in load; an older blob is then skipped instead of
		// being parsed in the wrong layout.
		os.writeShort(11); // version
		os.write(data);
		writeState(os);
	}

	/**
	 * @return The sheep's name.
	 */
	public String getName() {
		return label;
	}

	public void spawnAt2(float fx, float ffy, float fheight) {
		initWithSpriteFrame(animTable.frames.getDefaultFrame());
		releaseAttachment();
		this.position.set(fx, ffy);
		float width = contentSize().width;
		this.position.x = world.clampX(this.position.x, this.position.y, width / 2.0F, width / 2.0F);
		delayTimer = 0.66F;
		homePoint.set(this.position);
		updateRenderPosition();
		if (fheight > 0.0F) {
			facing = 1;
			bobOffset = fheight;
			setState(5);
		}
		updateShadow();
	}

	@Override
	public CGGeometry.CGSize getSize() {
		return contentSize();
	}

	/**
	 * Type 1 maps to health and type 5 to temperature. Every other type has no limit.
	 */
	public float getLimitFor(int type) {
		if (type != 1) {
			if (type != 5) {
				return Float.POSITIVE_INFINITY;
			}
			return battle.temperature;
		}
		return battle.health;
	}

	@Override
	public void scheduleUpdate() {
		// Reference counted: only the first request schedules the update.
		if (landingFrames == 0) {
			super.scheduleUpdate();
		}
		landingFrames++;
	}

	@Override
	public void updateRenderPosition() {
		// dropFlag offsets the anchor by offsetX and the body height without touching the spatial
		// grid.
		if (dropFlag) {
			world.projection.toScreenPoint(this.position, anchorPoint);
			anchorPoint.set(anchorPoint.x + offsetX, anchorPoint.y + getBodyHeight());
		} else if (attackIndex == 0) {
			world.projection.toScreenPoint(this.position, anchorPoint);
			gridSlot = world.grid.updateEntry(this, gridSlot, 0);
			syncSprites();
		} else if (state == 7) {
			world.projection.toScreenPoint(this.position, anchorPoint);
			gridSlot = world.grid.updateEntry(this, gridSlot, 0);
			syncSprites();
			baseY -= anchorOffset.x;
			offsetY -= anchorOffset.y;
			anchorOffset.set(grabPos.x - anchorPoint.x, grabPos.y - anchorPoint.y);
			baseY += anchorOffset.x;
			offsetY += anchorOffset.y;
		} else {
			// Any other grabbed state moves the drag reference by the horizontal screen shift
			// instead of re-projecting the sprites.
			world.projection.toScreen(position.x, position.y, forceVector);
			float ndx = anchorPoint.x - forceVector.x;
			baseY += ndx;
			accumulatedImpulse.x += ndx;
			grabPos.x -= ndx;
			gridSlot = world.grid.updateEntry(this, gridSlot, 0);
		}
	}

	public float getBodyHeight() {
		return bobOffset;
	}

	public void launchShot() {
		if (canMoveLeft()) {
			if (battle.stress > 0.0F) {
				setState(26);
				if (attackDelay != 0) {
					attackDelay = 0;
					if (activeState != null) {
						stopAction2(activeState, true);
						releaseAttachment();
						resetTimer();
						activeState = null;
						setPhase(0);
					}
				}
				int shotID;
				if (variant != 0) {
					// Any variant other than 0 or 2 uses shot 85, variant 2 uses 84, and variant 0
					// picks one at random.
					if (variant == 1 || variant != 2) {
						shotID = 85;
					} else {
						shotID = 84;
					}
				} else {
					shotID = world.random.nextInt(2) == 0 ? 85 : 84;
				}
				activeState = animations.get(shotID);
				// An infinite duration leaves eventTimer unchanged, so the action does not time
				// out.
				if (!Float.isInfinite(activeState.duration)) {
					eventTimer = activeState.duration;
				}
				resetTimer();
				playEffect(activeState, 30);
			}
		}
	}

	@Override
	public float getSpeed() {
		return 20.0F;
	}

	public float getSizeFactor() {
		return 0.35F;
	}

	@Override
	public void unscheduleUpdate() {
		// Dropping below zero resets the count to 0, so an extra unschedule cannot push it
		// negative.
		if (--landingFrames <= 0) {
			super.unscheduleUpdate();
			landingFrames = 0;
		}
	}

	/**
	 * Updates the simulation.
	 */
	@Override
	public void update(float dt) {
		actionTime += dt;
		checkSpeedBoost();
		this.stateTime += dt;
		movement.update(dt);
		// The charge decays by 0.2 per second and can dip slightly below zero on the last step.
		if (this.battle.charge > 0.0F) {
			this.battle.charge -= dt * 0.2f;
		}
		updateImpact(dt);
		updateAnimation(dt);
		updateStateMachine(dt);
		updateEffectStrength(dt);
		this.battle.update(dt);
		updateState(dt);
		updateEffects();
		applyPendingUpdates(dt);
		updateAll(dt);
	}

	public void boost() {
		if (this.battle.locked) {
			return;
		}
		setState(5);
		this.velocityY = 1500.0F;
	}

	public int getTypeId() {
		return direction;
	}

	@Override
	public boolean load(DataInputStream is) throws IOException {
		direction = is.readInt();
		animTable = world.getSheepClass(direction);
		float fx = is.readFloat();
		float fy = is.readFloat();
		label = is.readUTF();
		badgeEnabled = is.readBoolean();
		// placeAt reinitialises the sprite and clamps x to the world, so the restored position can
		// differ from the saved one.
		placeAt(fx, fy);
		if (badgeEnabled) {
			setLabelText(label);
			world.labels.refresh();
		}
		if (isIdleState()) {
			delayTimer = 0.66F;
		}
		// The negated y is used as the z-order, so units lower on the screen draw in front.
		world.addChild(this, -Math.round(fy));
		updateFacing();
		horizontalSpeed = is.readFloat();
		actionTime = is.readFloat();
		// The order of these reads has to match the writes in save exactly.
		short len = is.readShort();
		short ver = is.readShort();
		byte[] data = new byte[len];
		// A single read may return fewer bytes than requested. Any bytes left over would shift
		// loadExtra's input.
		is.read(data);
		// Stats saved under another version are consumed but dropped, so battle keeps the values
		// it had before.
		if (ver == 11) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(in);
			battle.load(dis);
		}
		loadExtra(is);
		return true;
	}

	public void clampToBounds() {
		gridSlot = SpatialGrid.EMPTY_SLOT;
		if (position.x > world.getWorldWidth()) {
			position.x = world.getWorldWidth();
		}
		battle.clampStats();
	}

	public void onBounce(MapObjectNode node) {
		MapObjectBehavior bh = node.behavior;
		if (!(bh instanceof ToggleSwitch)) {
			return;
		}
		ToggleSwitch sensor = (ToggleSwitch) bh;
		this.battle.target = node;
		speed = 150.0F;
		if (sensor.isOn()) {
			// The temperature only rises while below 50, so a single bounce can push it as high as
			// 54.99.
			if (battle.temperature < 50.0F) {
				battle.temperature += 5.0F;
			}
		}
		// Faces the node: 1 when the node is to the right, otherwise -1. The speed sign then
		// follows facing.
		int dir = position.x - node.getPosition().x < 0.0F ? 1 : -1;
		if (facing != dir) {
			facing = dir;
			updateFacing();
		}
		if (facing == -1) {
			speed *= -1.0F;
		}
		setState(35);
	}

	/**
	 * Starts a touch at the given position; returns whether the sheep was grabbed.
	 */
	@Override
	public boolean contains(float ftx, float fty) {
		// A second touch cannot grab a unit that is already held, because attackIndex is non-zero
		// while grabbed.
		if (attackIndex != 0) {
			// Already selected
			return false;
		}
		if (state == 14 || state == 15 || state == 28 || state == 40) {
			return false;
		}
		HapticLayer.getInstance().playDefault();
		battle.reset();
		grounded = false;
		lastX = ftx;
		lastY = fty;
		// Example: with DRAG_THRESHOLD 25, anchorPoint.y 100 and a touch at 90, accumX is 35.
		accumX = DRAG_THRESHOLD + anchorPoint.y - fty;
		if (state == 29 || state == 36) {
			grabPos.set(anchorPoint.x, anchorPoint.y - getBodyHeight());
			baseY = 0.0F;
			impactEnergy = offsetY = getBodyHeight() + accumX;
		} else if (state != 5 && state != 3 && !(bobOffset > 0.0F)) {
			grabPos.set(anchorPoint.x, anchorPoint.y - getBodyHeight());
			if (canAttack(direction)) {
				if (facing == -1) {
					// The flag is set only when the touch lands more than 10 scaled units behind
					// the facing direction.
					grounded = lastX - grabPos.x > baseScale * 10.0F;
				} else if (facing == 1) {
					grounded = lastX - grabPos.x < baseScale * -10.0F;
				}
			}
			if (state == 13 || state == 23 || state == 16) {
				applyForce(-5.0F, 9);
			}
			setState(4);
			baseY = 0.0F;
			offsetY = 0.0F;
			impactEnergy = 0.0F;
		} else {
			grabPos.set(anchorPoint.x, anchorPoint.y - getBodyHeight());
			baseY = 0.0F;
			impactEnergy = offsetY = getBodyHeight() + accumX;
			// A grab within two seconds of the action timer resetting, while idle, plays a sound
			// and reports the achievement.
			if (isIdleState() && actionTime < 2.0F) {
				world.sounds.play(16);
				world.reportAchievement("ACHIEVEMENT_ID");
			}
			setState(3);
		}
		frameIndex = 0;
		lastTick = System.currentTimeMillis();
		aimPoint.set(grabPos);
		attackRange = 0.0F;
		attackIndex = 1;
		targetPoint.set(position);
		if (!dirtyFlag) {
			playSound(SoundManager.shockedSoundIds, 0, 1.0F, 60);
		}
		return true;
	}

	public boolean canDoAction() {
		if (this.battle.locked) {
			return false;
		}
		return state != 3 && state != 4 && state != 5 && state != 10 && state != 28 && state != 34 && state != 30 && state != 31;
	}

	@Override
	public void stop() {
	}

	public void setOwner(TouchController partner) {
		this.hasOwner = true;
		this.activeEffect = partner;
	}

	public void resetLaunch() {
		if (state == 30) {
			setState(1);
			bobOffset = 0.0F;
		}
	}

	public void startFall() {
		setState(20);
	}

	@Override
	public boolean isAlive() {
		return hasSpawned;
	}

	/**
	 * Resets the owner flag to false.
	 */
	public void clearFlag() {
		this.hasOwner = false;
	}

	public void onEnterArea(MapObjectNode node) {
		MapObjectBehavior bh = node.behavior;
		if (!(bh instanceof SlotMachine)) {
			return;
		}
		SlotMachine sensor = (SlotMachine) bh;
		sensor.spin(this);
		this.battle.target = node;
		int dir = position.x - node.getPosition().x < 0.0F ? 1 : -1;
		if (facing != dir) {
			facing = dir;
			updateFacing();
		}
		setState(42);
	}
}
