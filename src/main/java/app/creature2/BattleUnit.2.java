package app.creature2;

import android.util.SparseArray;

import app.audio.EventListener;
import app.audio.SoundManager;
import app.effects.EffectNode;
import app.game.GridEntity;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.interaction.InteractionTarget;
import app.ui.LabelFactory;
import app.model.Attackable;
import app.model.CollisionSystem;
import app.model.GameObject;
import app.model.MapObjectNode;
import app.model.Movable;
import app.model.ObjectBehavior;
import app.model.TriggerBehavior;
import app.model.UnitController;
import app.sheep.SheepActionFactory;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A sprite that is also a grid entity, attack target, collision listener, audio event listener and
 * movable; per-frame work is split across the private update steps, which read and write the
 * shared state held on this unit and on the NeedsController in battle.
 */
public class BattleUnit extends CCSprite implements GameObject, GridEntity, Attackable, CollisionSystem.Listener, EventListener, Movable {
    public static float THROW_DIRECTION_WEIGHT = 0.8F;
    public static float THROW_MOTION_WEIGHT = 0.2F;
    public static float THROW_SPEED_SCALE = 50.0F;
    public static float MAX_FLING_SQUARED = 250000.0F;
    public static float maxBounceScale;
    private static float hitThreshold = 0.5F;
    public static float jumpBoost = 1.5F;
    public static float BOUNCE_SPEED = 150.0F;
    private EffectNode effectNode;
    private SheepActionFactory.ActionSet currentAnim;
    private SheepActionFactory.ActionSet pendingAnim;
    private SheepActionFactory.ActionSet idleAction;
    private int slotIndex;
    public float[][] motionSamples;
    private int sampleIndex;
    private float[][] frameData;
    private int frameDataCount;
    private CCSprite bodySprite;
    private CCSprite headSprite;
    private CCSprite barSprite;
    private CCSprite glowSprite;
    private LabelFactory label;
    private boolean isStartled;
    private CGGeometry.CGPoint anchorPoint;
    private CGGeometry.CGPoint position;
    private CGGeometry.CGPoint startPoint;
    private CGGeometry.CGPoint velocity;
    private float depthScale;
    int facing;
    int state;
    InteractionTarget interactionTarget;
    private boolean frozen;
    private boolean hidden;
    boolean selectable;
    Pasture world;
    private CCSpriteFrame bodyFrame;
    private CCSpriteFrame headFrame;
    private CCSpriteFrame barFrame;
    private boolean barVisible;
    private int attackDelay;
    private float baseScale;
    private float delayTimer;
    private float speed;
    private float velocityY;
    private int swayDirection;
    private boolean animDirty;
    private float horizontalSpeed;
    private SparseArray<SheepActionFactory.ActionSet> animations;
    private int savedSwayDirection;
    private HashSet<Integer> activeTags;
    private CGGeometry.CGPoint dragOrigin;
    private float bobOffset;
    private float sideOffset;
    private float dragTime;
    float chargeLevel;
    float chargeThreshold;
    private SheepActionFactory.ActionSet deferredAction;
    private boolean actionsChanged;
    private boolean frameOverride;
    private int comboCount;
    private PathTarget path;
    private float dragSpeedX;
    private float dragSpeedY;
    private float[] motionSums;
    private GridEntity pendingTarget;
    private boolean targetLocked;
    private float energyCapacity;
    private CGGeometry.CGPoint accumulatedImpulse;
    private float impactEnergy;
    private boolean hasImpulse;
    private boolean moved;
    private float touchTimer;
    private CGGeometry.CGPoint touchAccum;
    private int touchCount;
    private boolean touchEnabled;
    private float glowTime;
    private int jumpCharge;
    private boolean hitThisFrame;
    boolean wasHit;
    boolean blocked;
    boolean isFinished;
    boolean isSwinging;
    private int tagCounter;
    private float idleSeconds;
    private float holdSeconds;
    private int stepCount;
    private boolean pendingFlip;
    private boolean pendingFade;
    SheepActionFactory actionFactory;
    final NeedsController battle;
    UnitController unitController;

    // Handles the pending interaction target and the accumulated touches of this frame.
    private void processTouches(float delta) {
        // A frozen unit ignores both the pending target and the touches, which stay queued until
        // it is unfrozen.
        if (frozen) {
            return;
        }
        int current = state;
        // States 5 and 6 are the thrown and dropped states set on release; touches there go to
        // handleAirborneTouch instead.
        if (current != 5 && current != 6) {
            touchTimer += delta;
            GridEntity target = this.pendingTarget;
            if (target != null) {
                // Cases that return consume the target. The others fall through to clear the
                // target and then handle the queued touches.
                switch (this.battle.interactionType(target)) {
                    // Entering states 13 and 23 also discards the queued touches so they do not
                    // move the unit straight out of the new state.
                    case 1:
                        if (state != 13) {
                            interactionTarget = (InteractionTarget) this.pendingTarget;
                            setState(13);
                            this.pendingTarget = null;
                            CGGeometry.CGPoint accum = this.touchAccum;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.touchCount = 0;
                            return;
                        }
                        break;
                    case 2:
                        alignWithPartner();
                        break;
                    case 3:
                        if (state != 23) {
                            interactionTarget = (InteractionTarget) this.pendingTarget;
                            setState(23);
                            this.pendingTarget = null;
                            CGGeometry.CGPoint accum = this.touchAccum;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.touchCount = 0;
                            return;
                        }
                        break;
                    case 5:
                        interactWith(this.pendingTarget);
                        this.pendingTarget = null;
                        return;
                    case 6:
                        approachObject(this.battle.focusObject, 0, this.pendingTarget.getPosition().x, this.pendingTarget.getPosition().y, 14.0F);
                        this.pendingTarget = null;
                        return;
                    case 7:
                        if (state != 32) {
                            setState(32);
                        }
                        this.pendingTarget = null;
                        return;
                    case 8:
                        {
                            GridEntity node = this.pendingTarget;
                            approachObject((MapObjectNode) node, 0, node.getPosition().x, this.pendingTarget.getPosition().y, 20.0F);
                            this.pendingTarget = null;
                            return;
                        }
                    case 9:
                        {
                            NeedsController needs = this.battle;
                            if (needs.mode == 0) {
                                needs.setMode(10);
                                this.battle.interaction.setProgress(0.0F);
                                this.battle.interaction.setTarget(this.pendingTarget);
                            }
                            this.pendingTarget = null;
                            return;
                        }
                    case 10:
                        {
                            react();
                            CGGeometry.CGPoint accum = this.touchAccum;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.touchCount = 0;
                            break;
                        }
                    case 12:
                        {
                            MapObjectNode node = (MapObjectNode) this.pendingTarget;
                            ObjectBehavior behavior = node.behavior;
                            if (behavior instanceof TriggerBehavior) {
                                ((TriggerBehavior) behavior).trigger();
                            }
                            approachObject(node, 0, this.pendingTarget.getPosition().x, this.pendingTarget.getPosition().y, 4.0F);
                            this.pendingTarget = null;
                            CGGeometry.CGPoint accum = this.touchAccum;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.touchCount = 0;
                            return;
                        }
                    case 13:
                        {
                            NeedsController needs = this.battle;
                            if (needs.mode == 0) {
                                needs.setMode(13);
                                this.battle.interaction.setProgress(0.0F);
                                this.battle.interaction.setTarget(this.pendingTarget);
                            }
                            this.pendingTarget = null;
                            return;
                        }
                    default:
                        break;
                }
                this.pendingTarget = null;
            }
            if (this.touchCount == 0) {
                return;
            }
            int touchState = state;
            if (touchState != 10 && touchState != 8) {
                if (touchState != 37 && touchState != 38 && touchState != 39) {
                    // Touches within 0.3 seconds of the last reaction are dropped. The timer is
                    // then reset to a random negative value, so the next gap is 0.3 to 0.6
                    // seconds.
                    if (touchTimer < 0.3F) {
                        CGGeometry.CGPoint accum = this.touchAccum;
                        accum.x = 0.0F;
                        accum.y = 0.0F;
                        this.touchCount = 0;
                        return;
                    }
                    int command = this.battle.pendingCommand();
                    if (command != 0) {
                        CGGeometry.CGPoint accum = this.touchAccum;
                        accum.x = 0.0F;
                        accum.y = 0.0F;
                        this.touchCount = 0;
                        // Command 1 while in state 2 starts state 19. The anchor point is saved
                        // and restored because playing the action can move it.
                        if (command == 1 && state == 2) {
                            CGGeometry.CGPoint anchor = anchorPoint;
                            float anchorX = anchor.x;
                            float anchorY = anchor.y;
                            setState(19);
                            savedSwayDirection = swayDirection;
                            playAction(idleAction = nextAction(), 30);
                            queueAction(idleAction);
                            delayTimer = 0.6F;
                            anchorPoint.set(anchorX, anchorY);
                        }
                        return;
                    }
                    touchTimer = -world.random.nextFloat() * 0.3F;
                    // Step away from the average touch direction.
                    CGGeometry.CGPoint accum = this.touchAccum;
                    float sumX = accum.x;
                    int count = this.touchCount;
                    // touchCount is non-zero here, checked above, so the average is defined.
                    float dirX = sumX / count;
                    float dirY = accum.y / count;
                    float length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    // A zero average, for example from opposite touches cancelling out, is
                    // replaced by a random direction so the unit still steps away.
                    if (length <= 0.0F) {
                        dirX = 0.5F - world.random.nextFloat();
                        dirY = 0.5F - world.random.nextFloat();
                        length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    }
                    if (length > 0.0F) {
                        // The step is about 30 wide and 27 high, with ±2 jitter. The y value is
                        // clamped to the range 0 to maxY.
                        float destX = this.position.x - dirX / length * 30.0F + world.random.nextInt(5) - 2.0F;
                        float destY = Math.max(0.0F, Math.min(this.position.y - dirY / length * 27.0F + world.random.nextInt(5) - 2.0F, world.maxY()));
                        // The horizontal step is stretched to at least the vertical distance, so
                        // the move is never steeper than diagonal.
                        if (Math.abs(destX - this.position.x) < Math.abs(destY - this.position.y)) {
                            CGGeometry.CGPoint pos = this.position;
                            float posX = pos.x;
                            float distance = Math.abs(destY - pos.y);
                            if (destX - posX < 0.0F) {
                                destX = posX - distance;
                            } else {
                                destX = posX + distance;
                            }
                        }
                        this.battle.resetCommand();
                        int moveState = state;
                        // States 13 and 21 keep their position; the command is reset even so.
                        if (moveState != 13 && moveState != 21) {
                            moveToward(destX, destY, false);
                        }
                    }
                    CGGeometry.CGPoint accumAfter = this.touchAccum;
                    accumAfter.x = 0.0F;
                    accumAfter.y = 0.0F;
                    this.touchCount = 0;
                    return;
                }
                CGGeometry.CGPoint accum = this.touchAccum;
                accum.x = 0.0F;
                accum.y = 0.0F;
                this.touchCount = 0;
                handleBusyTouch();
                return;
            }
            CGGeometry.CGPoint accum = this.touchAccum;
            accum.x = 0.0F;
            accum.y = 0.0F;
            this.touchCount = 0;
            setState(11);
            return;
        }
        handleAirborneTouch();
    }

    private void setFrame(CCSprite sprite, List<CCAction> actions, CCSpriteFrame frame) {
        if (frame != null) {
            sprite.setDisplayFrame(frame);
        }
    }

    private void updateImpact(float dt) {
        CGGeometry.CGPoint impulse = this.accumulatedImpulse;
        float impulseX = impulse.x;
        float impulseY = impulse.y;
        float impulseSq = impulseX * impulseX + impulseY * impulseY;
        // A zero or negative frame time would divide by zero or flip the sign below, so it is
        // replaced by 0.01.
        if (dt <= 0.0F) {
            dt = 0.01F;
        }
        // Squared impulse divided by dt twice is the squared speed of the impulse; above
        // MAX_FLING_SQUARED (a speed of 500) the energy takes the full vertical impulse uncapped,
        // otherwise it is clamped to capacity times maxBounceScale. For example, an impulse of (3,
        // 4) over dt 0.01 is a speed of 500, which is not above the limit, so it is capped.
        if (impulseSq / dt / dt > MAX_FLING_SQUARED) {
            this.impactEnergy += impulseY;
            // Energy never drops below zero, even when a large downward impulse is added.
            if (this.impactEnergy <= 0.0F) {
                this.impactEnergy = 0.0F;
            }
        } else {
            float energy = this.impactEnergy;
            float capacity = this.energyCapacity;
            float bounce = maxBounceScale;
            // Once energy has reached the cap it is left untouched, so a negative impulse here
            // cannot drain it either.
            if (energy < capacity * bounce) {
                this.impactEnergy = Math.max(0.0F, Math.min(energy + impulseY, capacity * bounce));
            }
        }

        // hasImpulse stays set once any impulse arrived; the impulse is cleared so each frame
        // starts from zero.
        if (this.accumulatedImpulse.x != 0.0F || this.accumulatedImpulse.y != 0.0F) {
            this.hasImpulse = true;
            this.accumulatedImpulse.x = 0.0F;
            this.accumulatedImpulse.y = 0.0F;
        }
        // Runs after the impulse is consumed, so a throw released this frame sees the updated
        // energy.
        launchOnRelease();
    }

    private void stopAnimation(int animation, boolean refresh) {
        this.stopAction(this.animations.get(animation), refresh);
    }

    // Moves next to the leading unit and turns towards it.
    private void alignWithPartner() {
        if (this.isBusy()) {
            return;
        }
        BattleUnit partner = this.battle.leader;
        if (partner == null) {
            return;
        }
        CGGeometry.CGPoint ownPos = this.position;
        float ownY = ownPos.y;
        CGGeometry.CGPoint partnerPos = partner.position;
        float partnerY = partnerPos.y;
        // A unit below the leader, or level with a leader already in state 16, walks to the
        // leader's side. Otherwise it only copies the leader's facing.
        if (!(ownY < partnerY) && (ownY != partnerY || partner.state != 16)) {
            if (this.state == 16) {
                return;
            }
            if (partner.state == 16) {
                int partnerFacing = partner.facing;
                if (partnerFacing != this.facing) {
                    this.facing = partnerFacing;
                    this.refreshFacing();
                }
            }
        } else {
            float ownX = ownPos.x;
            float partnerX = partnerPos.x;
            // The target spot is 15 to whichever side of the leader the unit is on and 9 lower. A
            // distance within 2 on both axes counts as arrived.
            float desiredX = partnerX + (ownX < partnerX ? -15.0F : 15.0F);
            float desiredY = partnerY + -9.0F;
            if (!(Math.abs(desiredX - ownX) <= 2.0F) || !(Math.abs(desiredY - this.position.y) <= 2.0F)) {
                // Only a unit in state 2 starts walking. If the leader is in state 16, it turns to
                // match this unit's facing.
                if (this.state == 2) {
                    this.moveToward(desiredX, desiredY, false);
                    BattleUnit leader = this.battle.leader;
                    if (leader.state == 16) {
                        if (leader.facing != this.facing) {
                            leader.facing = this.facing;
                            leader.refreshFacing();
                        }
                        return;
                    }
                }
                return;
            }
            // Once it has arrived, the unit turns to face the leader and the leader is set to
            // match.
            if (this.facing == 1 && this.position.x > this.battle.leader.position.x) {
                this.facing = -1;
                this.refreshFacing();
            } else if (this.facing == -1 && this.position.x < this.battle.leader.position.x) {
                this.facing = 1;
                this.refreshFacing();
            }
            BattleUnit leader = this.battle.leader;
            if (leader.facing != this.facing) {
                leader.facing = this.facing;
                leader.refreshFacing();
            }
            if (this.state == 16) {
                return;
            }
        }
        this.setState(16);
    }

    private void stopAction(SheepActionFactory.ActionSet action, boolean refresh) {
        // An action that is only deferred is cancelled without stopping anything, because it was
        // never started.
        if (this.deferredAction == action) {
            this.deferredAction = null;
            return;
        }
        // The refresh flags build up until applyPendingUpdates clears them.
        this.frameOverride |= refresh;
        this.actionsChanged = refresh | this.actionsChanged;
        stopActionByTag(action.tag);
        this.activeTags.remove(action.tag);
    }

    private void removeTag(int tag) {
        // Tags that are not active are ignored, so calling this twice is harmless.
        if (this.activeTags.contains(tag)) {
            this.activeTags.remove(tag);
            this.stopSpriteAction(this, tag);
            this.stopSpriteAction(this.headSprite, tag);
            this.stopSpriteAction(this.glowSprite, tag);
            this.stopSpriteAction(this.barSprite, tag);
            this.stopSpriteAction(this.bodySprite, tag);
        }
    }

    // Starts or stops the sway sound loops when the horizontal speed crosses the threshold.
    private void updateAnimation() {
        if (!this.animDirty) {
            return;
        }
        this.animDirty = false;
        float sway = this.horizontalSpeed;
        // swayDirection 0 means silent, 1 means the right loop and 2 means the left loop. Speeds
        // within ±9 stop whichever loop is playing. Reversing direction first stops the old loop
        // and only starts the new one on a later dirty pass.
        if (!(sway > 9.0F)) {
            if (sway < -9.0F) {
                int direction = this.swayDirection;
                if (direction == 0) {
                    this.swayDirection = 2;
                    // begin() and start return before update(); update() runs only after a stop.
                    this.world.loopSounds.begin();
                    this.world.loopSounds.startLeft();
                    return;
                }
                if (direction != 1) {
                    return;
                }
                this.swayDirection = 0;
                this.world.loopSounds.stopRight();
            } else {
                int direction = this.swayDirection;
                if (direction == 2) {
                    this.swayDirection = 0;
                    this.world.loopSounds.stopLeft();
                } else {
                    if (direction != 1) {
                        return;
                    }
                    this.swayDirection = 0;
                    this.world.loopSounds.stopRight();
                }
            }
        } else {
            int direction = this.swayDirection;
            if (direction == 0) {
                this.swayDirection = 1;
                this.world.loopSounds.begin();
                this.world.loopSounds.startRight();
                return;
            }
            if (direction != 2) {
                return;
            }
            this.swayDirection = 0;
            this.world.loopSounds.stopLeft();
        }
        this.world.loopSounds.update();
    }

    private void applyPendingUpdates(float deltaTime) {
        if (this.actionsChanged) {
            this.barSprite.setVisible(this.barVisible);
            this.refreshDrawOrder();
        }

        if (this.frameOverride) {
            this.applyFrameOverride();
        }

        // Both flags are cleared even if they were not set. The deferred action is finished last
        // so it sees the refreshed sprites.
        this.actionsChanged = false;
        this.frameOverride = false;
        SheepActionFactory.ActionSet deferred = this.deferredAction;
        if (deferred != null) {
            this.finishAction(deferred);
            this.deferredAction = null;
        }
    }

    // Throws the unit when a drag has been released.
    private void launchOnRelease() {
        // Only a released drag (attackDelay 2) throws; the drag and idle timers are reset before
        // the state decides what kind of release it is.
        if (this.attackDelay != 2) {
            return;
        }
        this.dragTime = 0.0F;
        this.attackDelay = 0;
        this.idleSeconds = 0.0F;
        this.holdSeconds = 0.0F;
        switch (this.state) {
            case 4:
                if (this.isStartled) {
                    this.playEffect(SoundManager.shockedSoundIds, 0, 1.0F, 60);
                }
                break;
            case 7:
                // A release against the facing direction turns into a jump that goes back the
                // other way. For example, dragSpeedX -100 with jumpBoost 1.5 and BOUNCE_SPEED 150
                // gives a speed of 150 + 150 = 300.
                if (this.facing == 1 && this.dragSpeedX < 0.0F || this.facing == -1 && this.dragSpeedX > 0.0F) {
                    float dragX = this.dragSpeedX;
                    this.speed = -dragX * jumpBoost - Math.signum(dragX) * BOUNCE_SPEED;
                    this.setState(8);
                } else {
                    this.setState(1);
                }
                break;
            case 29:
            case 36:
            case 41:
                break;
            default:
                boolean notifyThrow;
                // Above a body height of 5 the unit is airborne: the view scrolls by the drag
                // offset, and the throw is reported only if the unit was not already in state 5.
                // Lower releases just drop and never report.
                if (this.getBodyHeight() > 5.0F) {
                    CGGeometry.CGPoint origin = this.dragOrigin;
                    this.world.scroller.scrollBy(origin.x - this.sideOffset, origin.y - this.bobOffset, this.position);
                    notifyThrow = this.state != 5;
                    this.setState(5);
                } else {
                    this.bobOffset = 0.0F;
                    this.setState(6);
                    notifyThrow = false;
                }

                // Steps back to the most recently written sample, because sampleIndex points at
                // the next slot.
                if (this.sampleIndex > 0) {
                    --this.sampleIndex;
                }

                float dirX = this.motionSamples[this.sampleIndex % this.motionSamples.length][0];
                float dirY = this.motionSamples[this.sampleIndex % this.motionSamples.length][1];

                // Walk back to the latest non-zero motion sample.
                for (int i = 1; i < this.motionSamples.length && dirX == 0.0F && dirY == 0.0F; ++i) {
                    int index = (this.sampleIndex - i) % this.motionSamples.length;
                    if (index < 0) {
                        break;
                    }

                    dirX = this.motionSamples[index][0];
                    dirY = this.motionSamples[index][1];
                }

                float[] sumResult = this.sumRecentMotion();
                float motionLength = (float) Math.sqrt(sumResult[0] * sumResult[0] + sumResult[1] * sumResult[1]);
                // The small addition keeps the elapsed time in sumResult[2] above zero before it
                // is used as a divisor.
                sumResult[2] += 0.012F;
                // Power is at least 5 * 50 * 0.01 = 2.5 divided by the elapsed time. For example,
                // a motion of 20 over 0.1 seconds gives 20 * 0.5 / 0.1 = 100.
                float power = Math.max(5.0F, motionLength) * 50.0F * 0.01F / sumResult[2];
                float throwX;
                float throwY;
                // Motions shorter than 2 give no throw direction, so the unit just falls in place.
                if (motionLength < 2.0F) {
                    throwY = 0.0F;
                    throwX = 0.0F;
                } else {
                    float mag = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    if (mag == 0.0F) {
                        mag = 1.0F;
                    }

                    float unitY = dirY / mag;
                    // The direction is 80% the last sample and 20% the summed motion. These
                    // literals match THROW_DIRECTION_WEIGHT and THROW_MOTION_WEIGHT but do not
                    // read them.
                    throwX = dirX / mag * 0.8F + sumResult[0] * 0.2F / motionLength;
                    throwY = unitY * 0.8F + sumResult[1] * 0.2F / motionLength;
                }

                this.speed = throwX * power;
                // Horizontal speed is clamped to ±750 and vertical speed to ±375.
                if (this.speed >= 750.0F) {
                    this.speed = 750.0F;
                }

                if (this.speed <= -750.0F) {
                    this.speed = -750.0F;
                }

                this.velocityY = throwY * power;
                if (this.velocityY >= 375.0F) {
                    this.velocityY = 375.0F;
                }

                if (this.velocityY <= -375.0F) {
                    this.velocityY = -375.0F;
                }

                int oldFacing = this.facing;
                // A speed of exactly zero keeps the old facing.
                if (this.speed > 0.0F) {
                    this.facing = 1;
                } else if (this.speed < 0.0F) {
                    this.facing = -1;
                }

                if (oldFacing != this.facing) {
                    this.refreshFacing();
                }

                if (Math.abs(this.speed) + Math.abs(this.velocityY) > 1.5F) {
                    this.playEffect(SoundManager.flyingSoundIds, 1, 1.0F, 60);
                    this.applyForce(5.0F, 5);
                } else if (this.getBodyHeight() > 30.0F) {
                    this.playEffect(SoundManager.flyingFallSoundIds, 1, 1.0F, 60);
                } else {
                    this.playEffect(SoundManager.flyingFallSoundIds, 1, 1.0F, 60);
                }

                if (notifyThrow) {
                    this.world.throwTracker.onThrow(this.speed, this.velocityY, this.position.x, this.position.y, this.bobOffset);
                    // Only reported throws faster than 125 horizontally notify the battle.
                    if (Math.abs(this.speed) > 125.0F) {
                        this.battle.onStrongThrow();
                        return;
                    }
                }
        }
    }

    private void handleFall(float deltaTime) {
        if (this.horizontalSpeed > 9.0F) {
            int phase = this.battle.phase;
            if (phase == 1 || phase == 2 || phase == 6) {
                this.applyForce(deltaTime * -5.0F, 0);
            }
        }

        this.updateAnimation();
    }

    private void resetAnimations() {
        this.currentAnim = null;
        this.idleAction = null;
        this.actionFactory.releaseActions(this.animations, this.world);
    }

    // Raises or lowers the shared alarm level and updates the tint.
    private void updateEffectStrength(float deltaTime) {
        boolean hit = this.wasHit = this.hitThisFrame;
        float oldAlarm = this.battle.alarm;
        // Alarm rises by 0.2 per second while hit; otherwise it decays at 0.001, 0.03 or 0.01 per
        // second depending on charge and state. A finished charge or a lifted unit drains it by
        // another 0.2 per second.
        this.battle.alarm = (hit ? 0.2F : this.jumpCharge >= 2 ? -0.001F : this.state == 10 ? -0.03F : -0.01F) * deltaTime + oldAlarm;
        if (this.jumpCharge == -1 || this.bobOffset > 0.0F) {
            this.battle.alarm += -0.2F * deltaTime;
        }

        // The alarm is clamped to the range 0 to 1 before the threshold test. The extra ±0.1 after
        // crossing 0.5 pushes it away from the threshold so it does not flicker back, and it is
        // applied after the clamp.
        this.battle.alarm = Math.max(0.0F, Math.min(this.battle.alarm, 1.0F));
        if (oldAlarm < 0.5F && this.battle.alarm >= 0.5F) {
            this.battle.alarm += 0.1F;
            this.isSwinging = true;
            this.world.notifications.post(12);
            if (this.isNeedy()) {
                this.world.notifications.post(21);
            }
        } else if (oldAlarm >= 0.5F && this.battle.alarm < 0.5F) {
            this.battle.alarm -= 0.1F;
            this.isSwinging = true;
            this.world.notifications.post(15);
        }

        this.hitThisFrame = false;

        int skinIndex;
        // The tint target is 215 at a jump charge of 2 or more, 235 at 1, and 255 otherwise or in
        // state 12. Any value below 255 counts as blocked and runs the tint loop.
        if (this.state != 12) {
            if (this.jumpCharge >= 2) {
                skinIndex = 215;
            } else if (this.jumpCharge >= 1) {
                skinIndex = 235;
            } else {
                skinIndex = 255;
            }
        } else {
            skinIndex = 255;
        }

        this.updateTint(skinIndex, deltaTime);
        boolean wasBlocked = this.blocked;
        this.blocked = skinIndex != 255;
        if (wasBlocked && !this.blocked) {
            this.world.loopSounds.stopTintLoop();
        } else if (!wasBlocked && this.blocked) {
            this.world.loopSounds.startTintLoop();
        }

        // jumpCharge is reset each frame, so it has to be set again every frame to hold.
        this.isFinished = this.jumpCharge == -1;
        this.jumpCharge = 0;
    }

    // Starts the charge or, at intervals, lets nearby units check this one.
    private void updateWander(float deltaTime) {
        // Charging takes priority over the neighbour check, and the delay timer is not advanced
        // while charging.
        if (this.chargeLevel > this.chargeThreshold) {
            this.startCharge(this.world.targetColumn(), this.world.targetRow(), 0);
        } else if ((this.delayTimer -= deltaTime) < 0.0F) {
            // Neighbours are checked every hitThreshold (0.5) seconds, across the unit's own
            // column and the one on each side. This unit is included if it is in its own column.
            this.delayTimer = hitThreshold;
            ArrayList<GridEntity> nearby = new ArrayList<>();
            SpatialGrid grid = this.world.grid;
            float cellWidth = grid.getCellSize();
            nearby.addAll((Collection<GridEntity>) grid.getColumn(this.position.x - cellWidth, 0).get(0));
            nearby.addAll((Collection<GridEntity>) grid.getColumn(this.position.x, 0).get(0));
            nearby.addAll((Collection<GridEntity>) grid.getColumn(this.position.x + cellWidth, 0).get(0));

            for (GridEntity other : nearby) {
                if (other instanceof BattleUnit) {
                    ((BattleUnit) other).checkNeighbor(this);
                }
            }
        }
    }

    private void computeSteering() {
        // Points the velocity at the current path target.
        PathTarget target = this.path;
        // The result is undefined if the unit already stands on the path target, because the
        // magnitude is then zero.
        float dx = target.currentX - this.position.x;
        float dy = target.currentY - this.position.y;
        float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
        float num = this.battle.speedFactor();
        // The speed is 30 across and 27 up or down, matching the 30/27 step ratio used for touch
        // moves.
        this.velocity.set(30.0F * num * dx / magnitude, num * 27.0F * dy / magnitude);
    }

    // Scales the unit by its depth and flips it to its facing.
    private void updateScale() {
        // Depth scale runs from 1.1 at y 0 down to 0.85 at maxY, times baseScale. For example,
        // halfway up with baseScale 1 it is 0.975.
        float newScale = (1.1F - this.position.y * 0.25F / this.world.maxY()) * this.baseScale;
        this.depthScale = newScale;
        // Facing -1 keeps the positive scale, and any other facing mirrors the unit. The label is
        // mirrored too.
        if (this.facing == -1) {
            this.setScaleX(newScale);
            CCSprite labelSprite = this.label;
            if (labelSprite != null) {
                labelSprite.setScaleX(newScale);
            }
        } else {
            float flipped = -newScale;
            this.setScaleX(flipped);
            CCSprite labelSprite = this.label;
            if (labelSprite != null) {
                labelSprite.setScaleX(flipped);
            }
        }

        this.setScaleY(newScale);
        // The head is rescaled by the inverse of baseScale, so it stays free of the base scale.
        this.headSprite.setScale(1.0F / this.baseScale);
        this.updateShadow();
    }
}
