package app.creature2;

import android.util.SparseArray;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import effects.AnimatedFadeSprite;
import effects.BaseEffectSprite;
import effects.SideFadeSprite;
import app.entities.WorldEntity;
import fx.ActiveEffect;
import game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import app.ui.LabelFactory;
import app.model.Attackable;
import model.Carryable;
import model.CollisionSystem;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.Pickup;
import app.model.SpriteLibrary;
import app.model.SwingingCharm;
import app.sheep.SheepActionFactory;

public class BattleUnit
        extends CCSprite
        implements GameObject, Movable, Carryable, CollisionSystem.CollisionListener, EventListener, Attackable {
    public static float attackChargeThreshold = 0.8F;
    public static float attackChargeFactor = 0.2F;
    public static float touchRadius = 50.0F;
    public static float maxDistanceSq = 250000.0F;
    public static float stepDistance = 25.0F;
    public static float globalScale;
    private static HashSet<Integer> specialIds;
    private static float baseScale2 = 3.0F;
    private static float hitThreshold = 0.5F;
    public static float jumpHeight = 50.0F;
    public static float walkSpeed = 200.0F;
    public static float fallFactor = 1.5F;
    public static float throwSpeed = 150.0F;
    private static final String[] STATE_NAMES = {"STATE_UNKNOWN", "STATE_IDLE", "STATE_WALKING", "STATE_CARRIED", "STATE_TAPPED",
            "STATE_FALLING", "STATE_FALLING_END", "STATE_TAILSHOT_CHARGE", "STATE_TAILSHOT_FIRE", "STATE_TAILSHOT_SNAP",
            "STATE_ROLL", "STATE_ROLL_END", "STATE_STRUCK_BY_LIGHTNING", "STATE_EATING", "STATE_DYING", "STATE_DEAD",
            "STATE_LOVE", "STATE_LOVE_END", "STATE_CHEW", "STATE_INTENT_WALKING", "STATE_GO_TO_SLEEP", "STATE_SLEEPING",
            "STATE_WAKEUP", "STATE_DRINKING", "STATE_ZALVOBEX_GAIN", "STATE_GROWING", "STATE_CHARGE_FLASH",
            "STATE_HIGHLIGHTED", "STATE_ITEMANIM", "STATE_ITEM_BALLOON", "STATE_ITEM_POOL", "STATE_ITEM_POUNCE",
            "STATE_DANCING", "STATE_AFTER_DANCING", "STATE_ITEM_TRAMPOLINE", "STATE_ITEM_RING_OF_FIRE",
            "STATE_ITEM_BROOM", "STATE_ITEM_SLED", "STATE_ITEM_SURPRISE_CAKE", "STATE_ITEM_SURPRISE_CAKE_JUMP",
            "STATE_ITEM_SLOT_MACHINE"};

    private float spinSpeed;
    private boolean isMirrored;
    private SheepActionFactory.ActionSet baseFrames;
    private ActiveEffect activeEffect;
    private SheepActionFactory.ActionSet pendingFrames;
    private SheepActionFactory.ActionSet queuedFrames;
    private SheepActionFactory.ActionSet savedFrames;
    private CGGeometry.CGPoint anchorA;
    private int auxState;
    private CGGeometry.CGPoint anchorB;
    public float[][] gridData = new float[5][3];
    private int frameIndex = 0;
    private long lastTick = 0L;
    private float[][] frameData = new float[5][3];
    private int frameCounter = 0;

    private CCSprite bodySprite = null;
    private CCSprite headSprite = null;
    private CCSprite shadowSprite = null;
    private CCSprite barSprite = null;
    private CCSprite bodySprite2 = null;
    private CCSprite bottomSprite = null;
    private CCNode attachedNode = null;
    private CCSprite glowSprite = null;

    private BaseEffectSprite controller = null;

    private LabelFactory animator = null;
    private boolean badgeEnabled = true;
    private boolean dirtyFlag = false;

    int direction = -1;
    private CGGeometry.CGPoint homePoint = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint grabPos = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint targetPoint = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint velocity = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint forceVector = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint aimPoint = new CGGeometry.CGPoint();
    private float attackRange = 0.0F;
    private float speedY = 0.0F;
    private float baseScale = 1.1F;
    int facing = -1;
    int state = 0;
    WorldEntity fieldModel = null;
    private boolean frozen = false;
    private boolean dropFlag = false;
    boolean active = true;
    Pasture world = null;
    private CCSpriteFrame currentFrame = null;
    private CCSpriteFrame bodyFrame = null;
    private CCSpriteFrame frameC = null;
    private CCSpriteFrame frameB = null;
    private CCSpriteFrame glowFrame = null;
    private boolean dirty = false;
    private int attackIndex = 0;
    private float stateTime = 0.0F;
    private float delayTimer = 0.66F;
    private float spawnTimer = 0.0F;
    private float flipTimer = 0.0F;
    private float animSpeed = 0.0F;
    private float speed = 0.0F;
    private float velocityY = 0.0F;
    private float decayTimer = 0.0F;
    private float dirY = 0.0F;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    boolean hasOwner = false;
    private HapticPattern effectRunner = null;
    private String label = "";
    private float fadeTime = 0.0F;
    private float angleLimit = 0.0F;
    private int variant = 0;
    private boolean animDirty = false;
    private int countdown = -1;
    private int pendingHits = 0;
    private float horizontalSpeed = 0.0F;
    private SparseArray<SheepActionFactory.ActionSet> animations = new SparseArray<>();
    private int behaviorMode = 0;
    private HashSet<Integer> ignoredIds = new HashSet<>();
    private CGGeometry.CGPoint anchorPoint = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint anchorOffset = new CGGeometry.CGPoint();
    private float bobOffset = 0.0F;
    private float offsetX = 0.0F;
    SpatialGrid.Slot listener = SpatialGrid.EMPTY_SLOT;
    private float cooldown = 0.0F;
    private final float baseSpeed = 0.25F;
    private final float baseWidth = 0.25F;
    private float pulse = 0.0F;
    private float effectCountdown = 0.0F;
    private final float fadeRate = 0.25F;
    private final float fadeLimit = 0.25F;
    private float holdTime = 0.0F;
    private final float squashLimit = 0.75F;
    private float aggression = 0.0F;
    float actionTime = 0.0F;
    float targetX = 0.0F;
    private float tintLevel = 0.0F;
    private int tintValue = 255;
    private CGGeometry.CGPoint previousPosition = new CGGeometry.CGPoint();
    private float distanceTravelled = 0.0F;
    private SheepActionFactory.ActionSet lastState = null;
    private boolean actionsChanged = false;
    private boolean frameOverride = false;
    private float eventTimer = -2.0F;
    private int attackDelay = 0;
    private StatusEffect path = null;
    private float baseY = 0.0F;
    private float offsetY = 0.0F;
    private Effect[] attachments = new Effect[] { null, null, null };
    private float[] attachTimes = new float[attachments.length];
    private float flashTimer = 0.0F;
    private Movable listener2 = null;
    private boolean grounded = false;
    private float accumX = 0.0F;
    private float accumY = 0.0F;
    private float attackPower = 0.0F;
    private CGGeometry.CGPoint accumulatedImpulse = new CGGeometry.CGPoint();
    private float impactEnergy = 0.0F;
    private boolean hasImpulse = false;
    private boolean hasSpawned = true;
    private float idleSeconds = 0.0F;
    private CGGeometry.CGPoint dragOffset = new CGGeometry.CGPoint();
    private int burstCount = 0;
    private boolean attacking = true;
    private float deathTimer = 0.0F;
    private int jumpCharge = 0;
    private boolean hitThisFrame = false;
    boolean wasHit = false;
    boolean blocked = false;
    boolean isFinished = false;
    boolean isSwinging = false;
    private float intensity = 0.0F;
    private int animIndex = 0;
    private float gravityTime = 0.0F;
    private float bounceTime = 0.0F;
    private int landingFrames = 0;
    private boolean fastMode = false;
    private boolean leftLocked = false;

    SheepActionFactory animTable;
    final FighterController battle;
    final PetMovement movement;
    SpriteLibrary actionSet;
    SparseArray<Float> damageTimes;

    public BattleUnit(SheepActionFactory frame, SpriteLibrary library, Pasture pasture, int direction) {
        animTable = frame;
        world = pasture;
        battle = new FighterController(this);
        initSpecialIds();
        movement = new PetMovement(this);
        this.direction = direction;
        world.population.increment();
        actionSet = library;
        damageTimes = new SparseArray<>();
        badgeEnabled = false;
    }

    private void updateTouch(float delta) {
        if (activeEffect == null) {
            return;
        }
        // updateFx returning false means the effect has ended, so the reference is dropped and the
        // next tick returns early.
        if (!activeEffect.updateFx(delta, this)) {
            activeEffect = null;
        }
        // an owned creature that is idle or walking gets highlighted
        if (hasOwner) {
            int currentState = state;
            // Highlight state 27 is entered only from idle (1) or walking (2); the first test is
            // redundant with those two, so any other state, including one already highlighted, is
            // left alone.
            if (currentState != 27 && (currentState == 1 || currentState == 2)) {
                setState(27);
            }
        }
    }

    // Restores the state recorded in the stream.
    private void applyEvent(DataInputStream stream) throws IOException {
        // The stream holds an event code followed by that event's own fields, and each case reads
        // exactly its fields in this order; adding or reordering a read shifts every later value
        // in the stream.
        int event = stream.readInt();
        float progress;
        switch (event) {
            case 2:
                moveTo(stream.readFloat(), stream.readFloat());
                return;
            case 5:
                speed = stream.readFloat();
                velocityY = stream.readFloat();
                offsetX = stream.readFloat();
                bobOffset = stream.readFloat();
                setState(5);
                return;
            case 6:
                // Event 6 carries no fields, so the speed is rolled fresh in [0, 0.5) instead of
                // being restored.
                speed = world.random.nextFloat() * 0.5F;
                setState(6);
                return;
            case 21:
                setState(21);
                battle.startItem(5);
                ((Animatable) battle.item).setTime(stream.readFloat());
                return;
            case 29:
                progress = stream.readFloat();
                // A negative progress marks that no eat effect was running, and the unit falls
                // back to idle.
                if (progress >= 0.0F) {
                    startEatEffect(actionSet);
                    animSpeed = progress;
                    ((EatEffect) attachedNode).setEatTime(progress);
                    spinSpeed = ((EatEffect) attachedNode).getAmount();
                    // The bob height takes the lower of two caps, e.g. an amount of 2 and a
                    // progress of 3 give min(40, 30) = 30.
                    bobOffset = Math.min(spinSpeed * 20.0F, animSpeed * 10.0F);
                    updateRenderPosition();
                    return;
                }
                setState(1);
                return;
            case 36:
                progress = stream.readFloat();
                if (progress >= 0.0F) {
                    startDanceEffect(actionSet);
                    animSpeed = progress;
                    ((DanceEffect) attachedNode).setDanceTime(progress);
                    // The bob is capped at 75 plus a sine wobble of at most 5, e.g. progress 2
                    // gives 20 + sin(2)*5 ≈ 24.5.
                    bobOffset = Math.min(75.0F, animSpeed * 10.0F) + (float) Math.sin(progress) * 5.0F;
                    updateRenderPosition();
                    return;
                }
                setState(1);
                return;
            default:
                return;
        }
    }

    private void startIdleTimer() {
        // Picks a delay in [7, 12) seconds.
        deathTimer = world.random.nextFloat() * 5.0F + 7.0F;
        int distance = SoundManager.getInstance().getDistanceLimit(this, 50);
        playSound(SoundManager.sleepingSoundIds, 1, 0.5F, distance);
    }

    private void spawnEffect(int id) {
        attachEffect(id, Float.POSITIVE_INFINITY);
    }

    private boolean bounceFrom(MapObjectNode node, float newSpeed, float newVelocityY) {
        // State 34 is the bounce state itself, so a unit already bouncing never starts a second
        // bounce.
        if (state == 34) {
            return false;
        }

        CGGeometry.CGPoint nodePos = node.getPosition();
        float dx = nodePos.x - position.x;
        float previousY = position.y;
        float dy = nodePos.y - previousY;
        if (state == 5) {
            float currentSpeed = speed;
            // While falling (state 5), a node more than 20 units ahead in the direction of travel
            // is skipped, so the unit does not snap forward onto something it has not reached yet.
            if (currentSpeed > 0.0F && dx > 20.0F || currentSpeed < 0.0F && dx < -20.0F) {
                return false;
            }
        }

        // 1600 is 40 squared, so only nodes within 40 units count.
        if (dx * dx + dy * dy > 1600.0F) {
            return false;
        }

        animSpeed = -0.75F * newVelocityY;
        offsetX = 0.0F;
        decayTimer = 1.0F;
        dirY = 0.0F;

        // Rows are compared after rounding, so the depth re-sort runs only when the integer row
        // really changes.
        int previousRow = Math.round(previousY);
        position.set(node.getPosition());
        // The unit sits 11 units below the node's point.
        position.y += -11.0F;

        updateRenderPosition();
        if (previousRow != Math.round(position.y)) {
            updateDepth();
        }

        battle.target = node;

        setState(34);
        if (((Pickup) node.behavior).tryAttack(this)) {
            // A successful attack with a slow bounce (below 180) stops horizontal motion; a fast
            // one releases the pickup's hold on this unit instead.
            if (Math.abs(newSpeed) < 180.0F) {
                newSpeed = 0.0F;
            } else {
                ((Pickup) node.behavior).clearTarget(this);
            }
        } else if (Math.abs(newSpeed) < 180.0F) {
            // A failed attack keeps at least 180 of horizontal speed, e.g. -90 becomes -180; zero
            // has no sign, so the facing picks the direction.
            newSpeed = Math.signum(newSpeed) * 180.0F;
            if (newSpeed == 0.0F) {
                if (facing == 1) {
                    newSpeed = 180.0F;
                } else {
                    newSpeed = -180.0F;
                }
            }
        }

        speed = newSpeed;
        velocityY = newVelocityY;
        battle.setPhases(2, 2, 2);
        return true;
    }

    private void attachEffect(int type, float duration) {
        if (controller != null) {
            stopController();
        }
        BaseEffectSprite effect;
        // Only types 5, 6 and 10 make an effect; any other type returns after the old controller
        // has already been stopped.
        if (type != 5 && type != 6) {
            if (type != 10) {
                return;
            }
            effect = new AnimatedFadeSprite(world.getEffectSheet(), facing == 1);
            controller = effect;
        } else {
            // The fade side depends on whether the unit faces into the wind: positive wind with
            // facing -1, or negative wind with facing 1, takes the first form.
            controller = world.getWindForce() > 0.0F && facing == -1 || world.getWindForce() < 0.0F && facing == 1
                    ? new SideFadeSprite(world.getEffectSheet(), duration, false, battle.itemSpeed != 0.0F)
                    : new SideFadeSprite(world.getEffectSheet(), duration, true, battle.itemSpeed != 0.0F);
            effect = controller;
        }
        addChild(effect, 2);
    }

    private int resolveSpriteId(int actionId) {
        // Alternate units swap actions 54 and 55 for their own sprite ids; all other ids pass
        // through unchanged.
        if (isAlternate()) {
            switch (actionId) {
                case 54:
                    actionId = 66;
                    break;
                case 55:
                    actionId = 60;
                    break;
            }
        }
        return actionId;
    }

    private void stopActionsWithTag(CCSprite target, int tag) {
        // Loops because several actions can share one tag and each call stops only one of them.
        while (target.getActionByTag(tag) != null) {
            target.stopActionByTag(tag);
        }
    }

    private void applyAnimationAt(int index) {
        applyFrameSet(animations.get(index));
    }

    private void refreshIdleAnimation() {
        int animationId = isAlternate() ? 62 : 8;
        startAnimation(animationId, 30);
        applyAnimationAt(animationId);
        // Past a flash time of 0.25 the head frame is reset after the idle animation has been
        // applied, so the idle set cannot overwrite it.
        if (flashTimer > 0.25F) {
            headSprite.setDisplayFrame(animTable.frames.getHeadFrame());
        }
    }

    private void moveAside() {
        // Steps 50 units forward in the facing direction at the same height.
        moveTowards(null, 1, facing == 1 ?
                position.x + 50.0F : position.x - 50.0F, position.y, 0.0F);
    }

    private void clearActions() {
        // Every tag recorded by runActionSet is stopped on each sprite it may have touched, since
        // a composite runs on all five nodes.
        for (int id : ignoredIds) {
            stopActionsWithTag(this, id);
            stopActionsWithTag(headSprite, id);
            stopActionsWithTag(glowSprite, id);
            stopActionsWithTag(barSprite, id);
            stopActionsWithTag(bodySprite, id);
        }
        ignoredIds.clear();
        // Marks the frames and actions as changed so they are rebuilt on the next update.
        frameOverride = true;
        actionsChanged = true;
    }

    private void stopSecondAttachment() {
        stopAttachment(1);
    }

    private boolean hasTagFlags(SheepActionFactory.ActionSet set) {
        int tag = set.tag;
        // True when any of the low five bits (mask 0x1F) is set.
        return (tag & 1) != 0
                || (tag & 2) != 0
                || (tag & 4) != 0
                || (tag & 8) != 0
                || (tag & 0x10) != 0;
    }

    private void resetRotation() {
        // The anchors are created lazily on first use and start at the infinite point.
        if (anchorA == null) {
            anchorA = new CGGeometry.CGPoint();
            anchorA.set(SheepActionFactory.INFINITE_POINT);
            anchorB = new CGGeometry.CGPoint();
            anchorB.set(SheepActionFactory.INFINITE_POINT);
        }
        placeHead(anchorA);
        headSprite.setRotation(0.0F);
        positionHead(anchorB);
        bodySprite.setRotation(0.0F);
        glowSprite.setScale(1.0F);
        // The whole sprite returns to speedY rather than to zero.
        setRotation(speedY);
    }

    private void stopAttachment(int slot) {
        Effect attachment = attachments[slot];
        if (attachment != null) {
            // Empty slots are ignored.
            attachment.stop(2);
        }
    }

    private boolean isTagRunning(SheepActionFactory.ActionSet action) {
        if (getActionByTag(action.tag) != null) {
            return true;
        }
        // A tag counts as running if an action with it is live or it is still recorded as ignored.
        return ignoredIds.contains(action.tag);
    }

    private void layoutBarSprite() {
        barSprite.setPosition(35.0F, 35.0F);
        barSprite.setAnchorPoint(0.5F, 0.5F);
    }

    private void startAnimation(int index, int priority) {
        playEffect(animations.get(index), priority);
    }

    private void restoreFrames() {
        if (currentFrame != null) {
            setDisplayFrame(currentFrame);
        }
        if (frameB != null) {
            headSprite.setDisplayFrame(frameB);
        }
        if (bodyFrame != null) {
            barSprite.setDisplayFrame(bodyFrame);
        }
        if (frameC != null) {
            bodySprite.setDisplayFrame(frameC);
        }
        if (glowFrame != null) {
            glowSprite.setDisplayFrame(glowFrame);
        }
    }

    // keeps the pending frame set unless one with a higher priority is already queued
    private void playEffect(SheepActionFactory.ActionSet frames, int priority) {
        // A lower priority never replaces a queued set of higher stage; an equal one does. The
        // stage is written onto the shared set object itself.
        if (lastState != null && lastState.stage > priority) {
            return;
        }
        frames.stage = priority;
        lastState = frames;
    }

    private void updateTarget() {
        Movable target = this.listener2;
        if (target != null) {
            // Targets left of bobOffset are skipped but are still cleared below.
            if (target.getX() >= bobOffset) {
                if (target instanceof MapObjectNode) {
                    MapObjectNode node = (MapObjectNode) target;
                    MapObjectBehavior behavior = node.behavior;
                    if (behavior instanceof SwingingCharm) {
                        CGGeometry.CGPoint charmPos = node.getPosition();
                        float dx = charmPos.x - position.x;
                        float dy = charmPos.y - position.y;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        float reach = node.getSpeed();
                        // Within the charm's reach and with nothing attached, the unit walks onto
                        // it; otherwise it keeps away at reach + 40.
                        if (!(distance > reach) && ((SwingingCharm) node.behavior).getAttached() == null) {
                            moveTowards(node, 0, charmPos.x, charmPos.y, 14.0F);
                        } else {
                            // pick a side when standing exactly on the charm
                            if (dx == 0.0F && dy == 0.0F) {
                                // The rolled value lies in [0.5, 1.5); values above 1 are mapped
                                // to (-1, -0.5), giving a nonzero dx of either sign and avoiding a
                                // divide by zero.
                                dx = world.random.nextFloat() + 0.5F;
                                if (dx > 1.0F) {
                                    dx = 0.5F - dx;
                                }
                                distance = Math.abs(dx);
                            }
                            float keepAway = reach + 40.0F;
                            // Vertical keep-away is halved, e.g. reach 60 with the charm straight
                            // below gives 50 units instead of 100.
                            float destY = charmPos.y - keepAway * 0.5F * dy / distance;
                            float destX = Math.max(0.0F, Math.min(charmPos.x - keepAway * dx / distance, world.getWorldWidth()));
                            destY = Math.max(0.0F, Math.min(destY, world.getWorldHeight()));
                            battle.target = null;

                            // Moves only if the clamped target is farther from the charm than the
                            // unit is on some axis, so it never walks inward.
                            if (Math.abs(charmPos.x - destX) > Math.abs(dx) || Math.abs(charmPos.y - destY) > Math.abs(dy)) {
                                moveTowards(node, 1, destX, destY, 0.0F);
                            }
                        }
                    } else if (behavior instanceof Pickup) {
                        float fallSpeed = velocityY;
                        if (fallSpeed < 0.0F) {
                            // Only a falling unit bounces, with downward speed at least 275, e.g.
                            // -100 becomes -275.
                            bounceFrom(node, speed, fallSpeed > -275.0F ? -275.0F : fallSpeed);
                        }
                    }
                }
            }
            // The target is consumed each call whether or not it was acted on.
            this.listener2 = null;
        }
    }

    private void runActionSet(SheepActionFactory.ActionSet action) {
        // A set whose tag is already running or recorded is not restarted.
        if (isTagRunning(action)) {
            return;
        }
        if (hasTagFlags(action)) {
            // Flagged tags are recorded so clearActions can stop them later.
            ignoredIds.add(action.tag);
        }
        setFrame(this, action.bodyActions, action.firstFrame);
        setFrame(headSprite, action.headActions, action.headFrame);
        setFrame(bodySprite, action.tailActions, action.tailFrame);
        setFrame(barSprite, action.eyeActions, action.eyeFrame);
        setFrame(glowSprite, action.extraActions, action.extraFrame);

        if (action.headPosition != null) {
            placeHead(action.headPosition);
        }
        if (action.tailPosition != null) {
            positionHead(action.tailPosition);
        }

        // One composite drives all five nodes under the set's tag, so stopping that tag stops them
        // together.
        CompositeAction composite = new CompositeAction();
        composite.setTag(action.tag);
        composite.setNodes(this, bodySprite, headSprite, glowSprite, barSprite);
        composite.configure(action);
        runAction(composite);

        barSprite.setVisible(true);
        glowSprite.setVisible(action.reversed);
    }
}
