package app.creature2;

import android.util.SparseArray;

import app.sheep.SheepActionFactory;
import app.audio.Effect;
import audio.EffectOwner;
import app.audio.SoundManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import app.entities.WorldEntity;
import game.EventHub;
import game.Movable;
import app.game.Pasture;
import app.behaviors.HapticPattern;
import app.shop.TouchController;
import java.util.HashSet;
import app.model.Attackable;
import app.model.CircleBody;
import model.Draggable;
import app.model.FlingableBall;
import app.model.GameObject;
import app.model.MapObjectNode;
import app.model.Sheep;
import model.Tracker;
import app.ui.LabelFactory;

public class BattleUnit extends CCSprite implements GameObject, Movable, Draggable, CircleBody.CollisionListener, EffectOwner, Attackable {

	public static float attackChargeThreshold = .8f;
	public static float attackChargeFactor = .2f;

	public static float DRAG_THRESHOLD = 25.0f;
	public static float scaleBias;

	private static HashSet<Integer> specialStateIds;

	private static float hitThreshold = 0.5f;

	public static float stopSpeed = 200f;

	public static float jumpBoost = 1.5f;

	public static float BOUNCE_SPEED = 150f;

	private float holdTime;
	private boolean resting;
	private SheepActionFactory.ActionSet baseFrames;
	private TouchController touchController;
	private SheepActionFactory.ActionSet activeState;
	private SheepActionFactory.ActionSet currentAction;
	private SheepActionFactory.ActionSet lastState;
	private CGGeometry.CGPoint anchorA;
	private int bounceCount;
	private CGGeometry.CGPoint anchorB;
	public float[][] gridData;
	private int frameIndex;
	private long lastTick;
	private float[][] touchSamples;
	private int sampleCount;
	private CCSprite bodySprite;
	private CCSprite headSprite;
	private CCSprite shadowSprite;
	private CCSprite barSprite;
	private CCSprite bodySprite2;
	private CCSprite bottomSprite;
	private CCNode attachedNode;
	private CCSprite glowSprite;
	private LabelFactory animator;
	private boolean badgeEnabled;
	private boolean dirtyFlag;
	int kind;
	private CGGeometry.CGPoint homePoint;
	private CGGeometry.CGPoint position;
	int direction;
	int state;
	WorldEntity fieldModel;
	private boolean dropFlag;
	Pasture world;
	private CCSpriteFrame frameA;
	private CCSpriteFrame frameB;
	private CCSpriteFrame frameC;
	private boolean dirty;
	private int attackIndex;
	private float stateTime;
	private float delayTimer;
	private float spawnTimer;
	private float flipTimer;
	private float lastX;
	private float deathTimer;
	private float animSpeed;
	private float bobSpeed;
	private float flightTime;
	private float tintLevel;
	private int variant;
	private boolean animDirty;
	private int countdown;
	private int pendingHits;
	private float horizontalSpeed;
	private SparseArray<SheepActionFactory.ActionSet> animations;
	private CGGeometry.CGPoint anchorPoint;
	private float bobOffset;
	EventHub.Listener eventListener;
	private final float fadeLimit;
	private float tapTimer;
	private final float fleeDistance;
	private float evadeTime;
	float actionTime;
	float distanceTravelled;
	private float accumY;
	private int frameCounter;
	private CGGeometry.CGPoint previousPosition;
	private float decayTimer;
	private SheepActionFactory.ActionSet idleActions;
	private boolean blocking;
	private boolean wasRight;
	private float eventTimer;
	private int attackDelay;
	private StatusEffect path;
	private float baseY;
	private float offsetY;
	private Effect[] attachments;
	private float[] damageCurve;
	private float flashTimer;
	private Movable listener2;
	private boolean grounded;
	private float spinSpeed;
	private CGGeometry.CGPoint accumulatedImpulse;
	private boolean attacking;
	private float flipAngleVel;
	private int jumpCharge;
	private boolean hitThisFrame;
	boolean blocked;
	private float intensity;
	private int animIndex;
	private float gravityTime;
	private float bounceTime;
	private boolean fastMode;
	private boolean leftLocked;
	SheepActionFactory animTable;
	final FighterController battle;
	final PetMovement movement;
	Tracker tracker;
	SparseArray<Float> damageTimes;

	public void updateTargeting() {
		if (isDead2()) return;

		FighterController battle = this.battle;
		if (battle.energy <= 0) return;

		if (listener2 instanceof Sheep.SheepBody) {
			MapObjectNode node = ((Sheep.SheepBody) listener2).getOwner();
			float dx = node.getPosition().x - getPosition().x;
			// Vertical distance counts double, so the catch area is an ellipse squashed in y.
			float dy = (node.getPosition().y - getPosition().y) * 2f;
			float distSq = dx * dx + dy * dy;

			Sheep sheep = null;

			// With no target yet, the first touching sheep is taken as target and mode 11 starts
			// with its timer zeroed; nothing else happens this call.
			if (battle.lockedTarget == null && battle.targetSheep == null) {

				if (battle.mode != 11) {

					battle.targetSheep = (Sheep) node.behavior;
					battle.modeTimer.restart();
					battle.setMode(11);
					battle.modeTimer.setTime(0);
					return;
				}
			} else {
				// With a target already held, a sheep only counts when within about 31.6 units
				// (squared distance 1000).
				if (distSq <= 1000) {

					sheep = (Sheep) node.behavior;
				}
			}


			if (sheep != null) {

				// A sheep already targeted by someone else clears this fighter's target instead of
				// being taken.
				if (sheep.hasTarget() == true) {

					battle.targetSheep = null;
				} else {
					battle.targetSheep = sheep;
					setState(16);
				}
			}
		} else if (state != 16) {

			Sheep sheep = battle.targetSheep;
			// Leaves early when another sheep is already the target, so the current one is not
			// replaced.
			if ((sheep != null) && (sheep.getNode() != listener2)) {
				return;
			}
			MapObjectNode node = (MapObjectNode) listener2;
			sheep = (Sheep) node.behavior;



			if (sheep != null) {

				if (sheep.hasTarget() == true) {

					battle.targetSheep = null;
				} else {
					battle.targetSheep = sheep;
					setState(16);
				}
			}
		}

	}

	public void startAttack() {
		setState(41);
	}

	public boolean isIdle() {
		return state == 1;
	}

	public void checkCollision(Movable model) {
		float dx = getPosition().x - model.getPosition().x;
		float dy = getPosition().y - model.getPosition().y;

		// traits[9] scales a 500-unit radius; a trait of 0.1 gives a 50-unit capture range.
		float radius = battle.traits[9] * 500;
		if (dx * dx + dy * dy < radius * radius) {
			beginCapture(model);
		}
	}

	public boolean isFleeing() {
		return ((state == 29) || (state == 36));
	}

	public boolean isInBounds(float x) {
		float left = x - contentSize().width / 2;
		float right = x + contentSize().width / 2;
		return (left < 0 || right > world.getWorldWidth()) ? false : true;
	}

	public void pulse() {
		if (getActionByTag(0) != null)
			return;
		// Tag 0 marks this squash pulse so a new one is not started while one is still running.
		CCActionInterval.CCScaleBy scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
		CCAction action = CCActionInterval.CCSequence.actions(scale, scale.reverse());
		action.setTag(0);
		runAction(action);
	}

	public boolean isHungry() {
		return (variant == 0) ? true : false;
	}

	public void spawnAt(float x, float y, float timeDelta) {

		CCSpriteFrame frame = animTable.frames.androidTv01Frame();
		initWithSpriteFrame(frame);

		releaseAttachment();

		position.set(x, y);
		float w = contentSize().width;
		// The x position is clamped so half the sprite width stays inside the world at this y.
		position.x = world.clampX(position.x, position.y, w / 2, w / 2);

		delayTimer = 1.0f;
		homePoint.set(position);
		updateRenderPosition();

		// A positive timeDelta starts the unit in state 5 facing right, with that value as its bob
		// offset.
		if (timeDelta > 0) {
			direction = 1;
			bobOffset = timeDelta;
			setState(5);
		}
		updateShadow();
	}

	public void resetBobOffset() {
		if (state == 40) {
			setState(1);
			bobOffset = 0;
		}
	}

	public boolean isStunned() {
		return state == 41;
	}

	public boolean canMove(int direction) {

		if ((state == 3)
				|| (state == 5)
				|| (state == 28)
				|| (state == 34)
				|| (state == 40)
				|| (state == 14)
				|| (state == 15)
				) {
			return false;
		}
		return Attackable.abilityTable[direction][1];
	}

	public boolean isDead2() {
		return (state == 16) || (state == 17);
	}

	public void checkPrey(WorldEntity node) {

		CGGeometry.CGPoint pos = node.getPosition();
		float dx = pos.x - position.x;
		float dy = pos.y - position.y;
		float h = 20;
		float radius = node.contentSize().width / 2 + h;

		// Only targets at least 75% of the reach away horizontally qualify; closer ones are
		// ignored.
		if (Math.abs(dx) >= radius * 0.75f) {


			// Vertical offset is weighted four times in the squared distance, so the reach zone is
			// flat.
			if ((dx * dx + dy * dy * 2 * 2) <= (radius * radius)) {
				// The approach must be mainly sideways: vertical offset below a third of the
				// horizontal one.
				if (Math.abs(dx) * 0.33f > Math.abs(dy)) {
					fieldModel = node;
					// Tall targets enter state 13, wide or square ones state 23.
					setState((fieldModel.bounds.getHeight() > fieldModel.bounds.getWidth()) ? 13 : 23);
				}

			}
		}
	}

	public boolean canAttack(int direction) {
		if (!world.features.allowsAttack())
			return false;
		return Attackable.abilityTable[direction][0];
	}

	public boolean isInvulnerable() {
		return leftLocked;
	}

	public void setSpeedScale(float speed) {
		battle.speedScale = speed;
	}

	public boolean canMoveLeft() {
		return Attackable.abilityTable[kind][4];
	}

	public boolean isJumping() {
		return (state == 2) || (state == 10) || (state == 19);
	}

	public boolean canUseSkill(int direction) {
		return Attackable.abilityTable[direction][4];
	}

	public boolean isFocused() {
		return badgeEnabled;
	}

	void setMusicMuted(boolean b) {
		fastMode = b;
		if (b) {
			world.music.startFastLayer();
		} else {
			world.music.stopFastLayer();
		}
	}

	public boolean canDodge(int direction) {
		return Attackable.abilityTable[direction][3];
	}

	public boolean isOffscreenLeft() {
		return battle.offsetX < -50;
	}

	public boolean canBlock(int direction) {
		return Attackable.abilityTable[direction][2];
	}

	public boolean isAtLimit() {
		return state == 30;
	}

	// Stores the drag delta and the time since the previous sample in a ring buffer.
	public void recordTouch(float x, float y) {
		// Both timestamps are read separately, so a few milliseconds between the two calls are
		// lost from the next interval.
		float timeSinceLast = (System.currentTimeMillis() - lastTick) / 1000f;
		lastTick = System.currentTimeMillis();
		// The index wraps with modulo, so the buffer keeps the last gridData.length samples.
		gridData[frameIndex % gridData.length][0] = x;
		gridData[frameIndex % gridData.length][1] = y;
		gridData[frameIndex % gridData.length][2] = timeSinceLast;
		frameIndex++;
		// Keeps frameIndex bounded; subtracting a whole multiple of the length leaves frameIndex %
		// length unchanged, so the write slot does not jump.
		if (frameIndex > gridData.length * 100) {
			frameIndex -= gridData.length;
		}
	}

	public void applyForce(float velocityX2, int frame) {

		// Positive forces are doubled while the herd plus reserved slots is under the limit plus 3
		// and slot 3 is not in state 6.
		if (velocityX2 > 0) {
			int dex = world.getHerdSize() + world.capacity.getReserved();
			if (dex < world.capacity.getLimit() + 3) {
				if (world.slots.get(3).getState() != 6) {
					velocityX2 *= 2;
				}
			}
		}

		// With mood disabled the force is ignored entirely, including the doubling above.
		if (world.features.allowsMood()) {

			float value = velocityX2;

			// Frame 0 bypasses the per-frame timing window and always applies in full.
			if (frame != 0) {
				Float last = damageTimes.get(frame);
				if (last == null || last <= actionTime) {

					// Marks this frame as blocked for 19.8 time units past the current actionTime;
					// a repeat before then is damped instead of applied in full.
					damageTimes.put(frame, actionTime + 19.800001f);
				} else {

					// A repeat inside the window is scaled by 1 minus the square of (time left /
					// 60). Example: 30 units left gives delta 0.5, so only 75% of the value is
					// added.
					float delta = (last - actionTime) / 60;
					value *= (1 - (delta * delta));
					// Damped amounts under 1 in magnitude are dropped, and the window is not
					// extended for them.
					if (Math.abs(value) < 1) {
						value = 0;
					} else {

						// Each accepted repeat pushes the window out by another 19.8, but never
						// more than 60 past the current actionTime.
						last = Math.min(actionTime + 60, last + 19.800001f);
						damageTimes.put(frame, last);
					}
				}
			}
			horizontalSpeed += value;
			// horizontalSpeed stays within -20 to 30 however many forces pile up.
			if (horizontalSpeed > 30) {
				horizontalSpeed = 30;
			}
			if (horizontalSpeed < -20) {
				horizontalSpeed = -20;
			}
			animDirty = true;
		}

	}

	public boolean isSliding() {
		return state == 31;
	}

	public void setFacing(float f) {
		if (f != bobOffset) {
			bobOffset = f;
			updateRenderPosition();
		}
	}

	public boolean isRunning3() {
		return (state == 10) || (state == 8);
	}

	public boolean setLabelText(String string) {
		// Null is treated as empty; a blank label removes the badge and returns false.
		label = (string == null) ? "" : string;
		label = label.trim();
		if (label.equals("")) {
			badgeEnabled = false;
			if (animator != null) {
				animator.setVisible(false);
				animator.removeFromParentAndCleanup(true);
				animator = null;
			}
			return false;
		}

		if (animator == null) {
			animator = LabelFactory.create("" + label, world.assets.font, 12, new CCTypes.ccColor3B(0, 0, 0));
			animator.setAnchorPoint(.5f, .5f);
			animator.setPosition(52, 60);
			animator.setVisible(badgeEnabled);
			updateScale();
			addChild(animator, 100);
		} else {
			animator.setString(label);
		}
		if (getAnimationFrame() == 1) {
			animator.setColor(150, 225, 255);
		} else {
			animator.setColor(255, 200, 255);
		}
		return true;
	}

	private String label;

	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return anchorPoint;
	}

	public boolean isWalking() {
		return (state == 10) ? true : false;
	}

	/**
	 * Music layers change only when the value actually flips; progress event 27 is reported on
	 * every enable.
	 */
	public void setPaused(boolean b) {
		if (badgeEnabled != b) {
			if (b) {
				world.music.startLabelLayer();
			} else {
				world.music.stopLabelLayer();
			}
		}
		badgeEnabled = b;
		if (b) {
			world.progress.report(27);
		}
		updateBadgeVisibility();
	}

	@Override
	public void moveBy(float x, float y) {
		// Drag input is ignored while attackIndex is 0; reset() only moves it from 1 to 2.
		if (attackIndex == 0)
			return;

		recordTouch(x, y);

		// baseY collects horizontal drag and offsetY vertical drag since the drag began.
		baseY += x;
		offsetY += y;
		accumulatedImpulse.x += x;
		accumulatedImpulse.y += y;
		if (state == 4) {
			if (grounded) {
				CGGeometry.CGSize s = contentSize();
				// Dragging more than 20% of the width against the facing direction while grounded
				// switches to state 7 instead of lifting.
				if ((direction == -1 && baseY > s.width * .2f) || (direction == 1 && baseY < -s.width * .2f)) {
					setState(7);
					return;
				}
				// Small drags inside a dead zone (under 20% of height vertically and under 10% of
				// width forward) leave the unit grounded and do nothing.
				if (Math.abs(offsetY) < s.height * .2f) { 
					if ((direction == -1 && baseY > -s.width * .1f) || (direction == 1 && baseY < s.width * .1f)) {
						return;
					}
				}
				grounded = false;
			}
			// Lifting needs at least 9 points of total drag distance (81 squared).
			if (baseY * baseY + offsetY * offsetY < 81) {
				return;
			}

			// The lift time is recorded before the controller is interrupted and state 3 is
			// entered.
			flashTimer = stateTime;
			battle.interrupt();
			setState(3);
			return;
		}
	}

	public boolean isInActionSet() {

		return specialStateIds.contains(state);

	}

	public void moveTo(float x, float y) {
		moveToward(x, y, true);
	}

	public int getStateCode() {
		return variant;
	}

	public void moveToward(float x, float y, boolean isFlee) {

		homePoint.set(x, y);
		float w = contentSize().width;
		// The destination is clamped like spawn positions so the sprite stays inside the world
		// width.
		homePoint.x = world.clampX(x, y, w / 2, w / 2);

		if (path == null) {
			path = new StatusEffect(this);
		}

		if (isFlee) {

			path.setRoute(position.x, position.y, homePoint.x, homePoint.y);
		} else {

			path.setDestination(homePoint.x, homePoint.y);
		}

		computeSteering();
		// Within half a unit of the goal on both axes the unit stops and goes idle.
		if ((Math.abs(homePoint.x - position.x) < 0.5f) && (Math.abs(homePoint.y - position.y) < 0.5f)) {
			setState(1);
		} else {
			int current = state;
			// From idle the unit enters state 19 first; otherwise it turns and enters state 2
			// unless already in it.
			if (current == 1) {
				setState(19);
			} else {
				updateFacing();
				if (current != 2) {
					setState(2);
				}
			}
		}
	}

	public void copyAnchors(SheepActionFactory.ActionSet action) {
		if (action.headPosition != null) {
			anchorA.set(action.headPosition);
		}
		if (action.tailPosition != null) {
			anchorB.set(action.tailPosition);
		}
	}

	public boolean isBusy() {
		return (state == 37) || (state == 38) || (state == 39);
	}

	@Override
	public int getType() {
		return 1;
	}

	public boolean isSwimming() {
		return state == 21;
	}

	@Override
	public void cleanup() {
		super.cleanup();

		battle.stopAll();
		movement.release();
		world.events.unregister(this, eventListener, 0);
		shadowSprite.removeFromParentAndCleanup(true);
	}

	void updateAnimation2() {
		if (state == 14 || state == 15)
			return;
		// States 14 and 15 are terminal here; entering 14 stops every music layer this unit had
		// started.
		setState(14);

		battle.stopAll();

		if (isModeTwo()) {
			world.music.stopModeTwoLayer();
		} else if (isModeOne()) {
			world.music.stopModeOneLayer();
		} else if (isHungry()) {
			world.music.stopHungryLayer();
		}
		if (badgeEnabled) {
			world.music.stopLabelLayer();
		}
		if (battle.getActivity() == 12) {
			world.music.stopActivityLayer();
		}
		if (battle.getActivity() == 13) {
			world.music.stopAltActivityLayer();
		}
		if (blocked) {
			world.music.stopSpecialLayer();
		}

	}

	public boolean isCharging2() {
		return state == 12;
	}

	public void setSelected(boolean b) {
		dirtyFlag = b;
	}

	@Override
	public int getState() {
		// Returns 1 only when the unit is on the screen half matching its drift direction with
		// drift beyond 25, and is not hurt.
		return ((anchorPoint.x < world.getScreenSize().width / 2 && bounceTime < -25)
				|| (anchorPoint.x > world.getScreenSize().width / 2 && gravityTime > 25))
				&& !isHurt() ? 1 : 0;
	}

	public boolean isHurt() {
		return (state == 7) || (state == 8) || (state == 9);
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		return position;
	}

	@Override
	public float distanceTo(float x, float y) {
		CGGeometry.CGPoint p = anchorPoint;
		CGGeometry.CGSize s = getSize();

		float dx = x - p.x;
		float dy = y - p.y - s.height * getFriction();
		// Uses the same y-doubled distance; inside half the width the squared distance is returned
		// as a hit.
		float squareDistance = (dx * dx) + (dy * dy) * 2f;
		if (squareDistance < ((s.width * s.width) / 4)) {
			return squareDistance;
		}

		// While in state 29, a touch about 65 units above the hit point within radius 40 triggers
		// an attached eat effect; it still counts as a miss.
		if (state == 29) {
			dy -= 65;

			if ((dx * dx + dy * dy * 2f) < (40 * 40)) {
				if ((attachedNode != null) && attachedNode instanceof EatEffect) {
					((EatEffect) attachedNode).trigger();
				}
			}
		}
		return Float.POSITIVE_INFINITY;
	}

	public boolean isAirborne() {
		return (state == 2) || (state == 19);
	}

	public void onAttackHit(int frameId, int attackRangeMin, int phase) {

		if (!canMove(kind))
			return;
		// Hits are ignored while bob offset is positive, except in state 30.
		if ((bobOffset > 0) && (state != 30))
			return;

		world.stats.record(frameId);

		if (phase == 0) {
			bounceCount = 2;
		} else if (phase == 2) {
			battle.addEffect(9, 0.5f);
			bounceCount = 3;
		} else {
			bounceCount = phase;
		}

		attacking = (phase != 0);

		if ((state == 10) || (state == 8)) {
			world.progress.report(8);

			world.unlockAchievement("ACHIEVEMENT_ID");
		}

		if (isSwimming()) {
			world.progress.report(19);
		}

		setState(12);
		// setState may refuse state 12, so the hit reaction only runs once the state actually
		// changed.
		if (state == 12) {

			countdown = frameId;

			pendingHits = attackRangeMin;

			if ((currentAction != null)) {
				stopAction2(currentAction, false);
			}
			if ((activeState != null)) {
				stopAction2(activeState, false);
			}
			attackDelay = 1;
			currentAction = null;

			if (phase == 0 && variant == 2) {
				activeState = animations.get(86);
			} else {
				activeState = world.random.nextBoolean() ? animations.get(16) : animations.get(17);

			}

			playEffect(activeState, 30);

			// The next event fires after a random 0.3 to 0.6.
			eventTimer = world.random.nextFloat() * 0.3f + 0.3f;

			playEffect(SoundManager.sheepHitSoundIds, 2, 0.5f, 60);

			HapticPattern.create(-1, -1, 78, 7, 0).start();

			if (canUseSkill(kind)) {
				FighterController battle = this.battle;
				// A phase 0 hit costs 50 happiness and skips the knockback force below.
				if (phase == 0) {
					battle.happiness -= 50;
					return;
				}
				battle.happiness += 10;

			}

			applyForce(-5, 1);
		}

	}

	public void updateDepth() {
		if (dropFlag)
			return;

		// Draw order follows y, so units lower on screen draw in front.
		world.reorderChild(this, -Math.round(position.y));
		updateScale();
	}

	public boolean isDying() {
		return (state == 36);
	}

	@Override
	public void init() {
		super.init();

		state = 1;
		eventTimer = 0.5f;
		dirty = true;
		spawnTimer = 0;
		// Randomized first flip time between 1 and 8 stops units flipping together.
		flipTimer = (world.random.nextFloat() * 7.0f) + 1.0f;

		setAnchorPoint(0.5f, 0);

		reset2();

		CCSpriteFrame shadowFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png");
		shadowSprite = createSprite(shadowFrame, .5f, 0);

		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);

		bodySprite = createSprite(animTable.frames.backFrame(), .5f, 0.5f);
		headSprite = createSprite(animTable.frames.androidTv01Frame(), .5f, 0.5f);
		barSprite = createSprite(animTable.frames.faceFrame(), .5f, 0.5f);
		bodySprite2 = createSprite(animTable.frames.blankFrame(), .5f, 0.5f);
		bottomSprite = createSprite(animTable.frames.blankFrame(), .5f, 0.5f);
		bottomSprite.setVisible(false);
		bodySprite2.addChild(bottomSprite, -1);
		bottomSprite.setPosition(56 + 36, 30);
		bodySprite2.setVisible(false);
		glowSprite = createSprite(animTable.frames.blankFrame(), 0, 0);
		resetTimer();
		headSprite.addChild(barSprite);
		headSprite.addChild(glowSprite);
		movement.attach();

		addChild(bodySprite, -1);
		addChild(bodySprite2, -2);
		addChild(headSprite, 2);
		world.shadowLayer.addChild(shadowSprite, (int) position.x);

	}

	@Override
	public float getX() {

		return 0;
	}

	@Override
	public void onEvent(int tag, boolean hit, float duration, int frameIndex) {
		// Keeps the strongest event duration seen and its frame index.
		if (intensity < duration) {
			intensity = duration;
			animIndex = frameIndex;
		}
		// Once jumpCharge is -1 it stays locked at -1.
		if (jumpCharge == -1) {
			tag = -1;
		}

		if (bobOffset < world.getGroundLevel()) {
			jumpCharge += tag;
			hitThisFrame |= hit;
		}

		if (tag == -1) {
			jumpCharge = -1;
		}

	}

	public WorldEntity getPreyTarget() {

		return (state == 13 || state == 23) ? fieldModel : null;
	}

	boolean chaseTarget(WorldEntity node) {
		CGGeometry.CGPoint pos = node.getPosition();
		float targetX;
		if (position.x > pos.x) {
			targetX = pos.x + (0.8f * (20 + node.contentSize().width / 2));
		} else {
			targetX = pos.x - (0.8f * (20 + node.contentSize().width / 2));
		}
		// A standing point within 50 of either world edge is moved to the other side of the
		// target.
		if (targetX <= 50) {
			targetX = pos.x + (0.8f * (20 + node.contentSize().width / 2));
		} else if (targetX >= world.getWorldWidth() - 50) {
			targetX = pos.x - (0.8f * (20 + node.contentSize().width / 2));
		}

		moveToward(targetX, pos.y, true);
		return true;
	}

	@Override
	public float getY() {

		return 300 + 100;
	}

	@Override
	public int getKind() {
		return 0;
	}

	public int getDirection() {
		return direction;
	}

	public boolean isThreatened() {
		SheepActionFactory.ActionSet actions = animations.get(21);

		boolean special = ((baseFrames != null) && (baseFrames.headActions == actions.headActions)) ? true : false;

		return (state == 13) || (state == 18) || special;
	}
	public void startRest() {
		setState(22);
	}

	@Override
	public void onEffectDone(Effect effect) {
		// Clears every slot holding the finished effect, so duplicates are all released.
		for (int i = 0; i < attachments.length; i++) {
			if (attachments[i] == effect) {
				attachments[i] = null;
			}
		}

	}

	public void finishEating() {
		if (state == 37 || state == 38 || state == 39) {
			bobOffset = 0;
			attachedNode.removeFromParentAndCleanup(true);
			attachedNode = null;
			FighterController battle = this.battle;
			if (battle.heldObject != null && (battle.heldObject.behavior instanceof FlingableBall)) {
				battle.heldObject = null;
			}

			shadowSprite.setVisible(true);
			setState(1);
		}
	}

	public boolean isSleeping() {
		return state == 33;
	}

	@Override
	public void reset() {
		if (attackIndex == 1) {
			attackIndex = 2;
		}
	}

	public int getAnimationFrame() {
		// Even kinds map to 1, odd kinds 0 to 7 to 2, any other kind to 0.
		switch (kind) {
			case 0:
			case 2:
			case 4:
			case 6:
				return 1;
			case 1:
			case 3:
			case 5:
			case 7:
				return 2;
			default:
				return 0;
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
		reset();
	}

}
