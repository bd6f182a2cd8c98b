package app.creature2;

import android.util.Log;
import android.util.SparseArray;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.entities.EntityBehavior;
import app.entities.MovingSprite;
import app.entities.ProgressItem;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.model.Attackable;
import app.model.CircleBody;
import app.model.FlingableBall;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.Pickup;
import app.model.Sheep;
import app.model.SheepActor;
import app.model.SlotMachine;
import app.model.SpriteLibrary;
import app.model.SwingingCharm;
import app.model.ToggleSwitch;
import app.model.TriggerBehavior;
import app.sheep.SheepActionFactory;
import app.shop.TouchController;
import app.ui.LabelFactory;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import effects.AnimatedFadeSprite;
import effects.BaseEffectSprite;
import effects.SideFadeSprite;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Animated sprite driven by a numeric state machine.
 * A sprite that is also a grid entity, attack target, collision listener, audio event listener and
 * movable; per-frame work is split across the private update steps, which read and write the
 * shared state held on this unit and on the NeedsController in battle.
 */
public class BattleUnit
        extends CCSprite
        implements GameObject, Movable, app.model.Movable, CircleBody.CollisionListener, EventListener, Attackable {
    /**
     * Timing of a hit (state 12): the hit state ends once stateTime passes this value with a hit
     * animation playing, and the hit is passed on to neighbours after this value times
     * attackChargeFactor, 0.8 * 0.2 = 0.16 s.
     */
    public static float attackChargeThreshold = 0.8F;
    public static float attackChargeFactor = 0.2F;
    /**
     * Radius of the grid query that finds the neighbours a hit is passed on to in state 12.
     */
    public static float attackRange2 = 50.0F;
    /**
     * Squared drag speed in points per second that counts as a fast drag in updateImpact; 250000
     * is 500 per second, so a frame moving (6, 8) in 0.016 s, 625 per second, is fast.
     */
    public static float MAX_FLING_SQUARED = 250000.0F;
    /**
     * Added to the grab height in contains, so accumX is this value plus the distance from the
     * touch down to the drawn anchor.
     */
    public static float DRAG_THRESHOLD = 25.0F;
    /**
     * Scales accumX into the cap on impactEnergy for slow drags in updateImpact; as a static float
     * it is 0 unless assigned elsewhere.
     */
    public static float maxBounceScale;
    /**
     * State numbers reported by isInActionSet, filled once by initSpecialIds.
     */
    private static HashSet<Integer> specialIds;
    /**
     * Length of the charge flash in state 26; updateJump ends the state after it and
     * applyTransition sets thunderUntil to clock plus this value.
     */
    private static float thunderDuration = 3.0F;
    /**
     * Interval in seconds between the proximity checks that updateWander runs.
     */
    private static float hitThreshold = 0.5F;
    /**
     * Speed lost per second while rolling in state 10.
     */
    public static float deceleration = 50.0F;
    /**
     * A roll whose speed drops below this value ends in state 11.
     */
    public static float stopSpeed = 200.0F;
    /**
     * Tailshot launch from state 7: speed = -pull * jumpBoost - sign(pull) * BOUNCE_SPEED, so a
     * pull of 40 gives -60 - 150 = -210.
     */
    public static float jumpBoost = 1.5F;
    public static float BOUNCE_SPEED = 150.0F;
    /**
     * Labels indexed by state number; the numbers used in this class for idle (1), walking (2),
     * carried (3), eating (13), sleeping (21) and the balloon (29) sit at those indexes.
     */
    private static final String[] STATE_NAMES = {"STATE_UNKNOWN", "STATE_IDLE", "STATE_WALKING", "STATE_CARRIED", "STATE_TAPPED",
            "STATE_FALLING", "STATE_FALLING_END", "STATE_TAILSHOT_CHARGE", "STATE_TAILSHOT_FIRE", "STATE_TAILSHOT_SNAP",
            "STATE_ROLL", "STATE_ROLL_END", "STATE_STRUCK_BY_LIGHTNING", "STATE_EATING", "STATE_DYING", "STATE_DEAD",
            "STATE_LOVE", "STATE_LOVE_END", "STATE_CHEW", "STATE_INTENT_WALKING", "STATE_GO_TO_SLEEP", "STATE_SLEEPING",
            "STATE_WAKEUP", "STATE_DRINKING", "STATE_ZALVOBEX_GAIN", "STATE_GROWING", "STATE_CHARGE_FLASH",
            "STATE_HIGHLIGHTED", "STATE_ITEMANIM", "STATE_ITEM_BALLOON", "STATE_ITEM_POOL", "STATE_ITEM_POUNCE",
            "STATE_DANCING", "STATE_AFTER_DANCING", "STATE_ITEM_TRAMPOLINE", "STATE_ITEM_RING_OF_FIRE",
            "STATE_ITEM_BROOM", "STATE_ITEM_SLED", "STATE_ITEM_SURPRISE_CAKE", "STATE_ITEM_SURPRISE_CAKE_JUMP",
            "STATE_ITEM_SLOT_MACHINE"};

    /**
     * Balloons still on the attached ChainLine in state 29; the height limit there is 20 per
     * balloon.
     */
    private float balloonCount;
    /**
     * Set on entering state 24 so updateDive spawns its text once, at the first frame past phase
     * 5.
     */
    private boolean isMirrored;
    /**
     * Scratch ActionSet built by copyState, applyState and composeFrames; createEffect fills and
     * returns this same object each time, so every holder of a createEffect result shares it.
     */
    private SheepActionFactory.ActionSet baseFrames;
    /**
     * Owner effect set by setOwner and stepped by updateTouch until its updateFx returns false.
     */
    private TouchController activeEffect;
    /**
     * One-shot animation of the current event, hit, love, tailshot or roll phase; null while none
     * plays, which is what several states test to start the next phase.
     */
    private SheepActionFactory.ActionSet pendingFrames;
    /**
     * Walking flourish that updatePendingEffect turns on and off; null during the pause between
     * flourishes.
     */
    private SheepActionFactory.ActionSet queuedFrames;
    /**
     * Base frame set last restarted for idle-like states, stopped when the wet look changes.
     */
    private SheepActionFactory.ActionSet savedFrames;
    /**
     * Default head spot; created lazily by resetRotation with an infinite x, which placeHead reads
     * as the mood-dependent default position.
     */
    private CGGeometry.CGPoint headAnchor;
    /**
     * Chain value from onScore that this unit hands to its neighbours when it passes a hit on.
     */
    private int bounceCount;
    private CGGeometry.CGPoint tailAnchor;
    /**
     * Ring of five drag samples [dx, dy, seconds since previous sample], written by recordTouch
     * and read by launchOnRelease to aim a throw.
     */
    public float[][] gridData = new float[5][3];
    /**
     * Count of drag samples written; the next write goes to frameIndex % 5, and contains resets it
     * to 0 at each grab.
     */
    private int frameIndex = 0;
    private long lastTick = 0L;
    /**
     * Ring of five per-frame anchor moves [dx, dy, dt] while the swing runs, written by
     * updateTrail and summed by sumRecentMotion.
     */
    private float[][] frameData = new float[5][3];
    /**
     * Slot of the newest frameData sample; it restarts at 0 once it passes frameIndex.
     */
    private int frameCounter = 0;

    private CCSprite tailSprite = null;
    private CCSprite headSprite = null;
    private CCSprite shadowSprite = null;
    private CCSprite eyeSprite = null;
    private CCSprite bodySprite2 = null;
    private CCSprite bottomSprite = null;
    private CCNode attachedNode = null;
    private CCSprite glowSprite = null;

    /**
     * Effect sprite child created by attachEffect; updateOverlay drops it once it reports
     * inactive.
     */
    private BaseEffectSprite controller = null;

    /**
     * Name label child, created by setLabelText and mirrored with the body in updateScale.
     */
    private LabelFactory animator = null;
    /**
     * Whether the name label is shown; the constructor clears it and load and setPaused set it.
     */
    private boolean badgeEnabled = true;
    /**
     * Set by setSelected; while true, contains skips the shocked sound on a grab.
     */
    private boolean dirtyFlag = false;

    /**
     * Type id of the animal: isBaby tests 4 and above, isBlack tests bit 2, and it indexes
     * Attackable.abilityTable.
     */
    int direction = -1;
    /**
     * Destination of the current walk or hop; arrival compares the position with it exactly.
     */
    private CGGeometry.CGPoint homePoint = new CGGeometry.CGPoint();
    /**
     * Ground position in world coordinates; anchorPoint holds the screen point derived from it.
     */
    private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
    /**
     * Screen point under the body when a grab starts; drag offsets baseY and offsetY are relative
     * to it.
     */
    private CGGeometry.CGPoint grabPos = new CGGeometry.CGPoint();
    private CGGeometry.CGPoint targetPoint = new CGGeometry.CGPoint();
    /**
     * Walking velocity in points per second, set by computeSteering.
     */
    private CGGeometry.CGPoint velocity = new CGGeometry.CGPoint();
    /**
     * Scratch point reused for the held rope end, screen conversions and the free spot found in
     * chooseWanderPoint.
     */
    private CGGeometry.CGPoint forceVector = new CGGeometry.CGPoint();
    /**
     * Lagging copy of the held anchor; its lag behind anchorPoint drives the swing angle in
     * updateTrail.
     */
    private CGGeometry.CGPoint aimPoint = new CGGeometry.CGPoint();
    /**
     * Smoothed step of aimPoint per frame in updateTrail.
     */
    private float attackRange = 0.0F;
    /**
     * Whole-sprite rotation in degrees, eased toward the swing or fall angle.
     */
    private float tiltAngle = 0.0F;
    private float baseScale = 1.1F;
    /**
     * -1 draws the sprite unflipped (positive scaleX) and 1 mirrors it; updateScale and
     * updateShadow both follow this sign.
     */
    int facing = -1;
    int state = 0;
    WorldEntity fieldModel = null;
    /**
     * Blocks processTouches and setTarget; setState clears it and applyTransition sets it again
     * for states that must not react to contacts.
     */
    private boolean frozen = false;
    /**
     * Set for states 30 and 40; updateDepth then keeps the draw order and updateRenderPosition
     * only recomputes the anchor.
     */
    private boolean dropFlag = false;
    /**
     * Gates updateFlip, the random wandering timer.
     */
    boolean active = true;
    Pasture world = null;
    /**
     * Frames last chosen for the five sprites; restoreFrames re-applies them after actions have
     * been stopped.
     */
    private CCSpriteFrame currentFrame = null;
    private CCSpriteFrame eyeFrame = null;
    private CCSpriteFrame tailFrame = null;
    private CCSpriteFrame headFrame = null;
    private CCSpriteFrame glowFrame = null;
    private boolean dirty = false;
    /**
     * Drag phase: 0 not held, 1 held (contains), 2 released (reset); launchOnRelease handles 2 and
     * sets it back to 0.
     */
    private int attackIndex = 0;
    /**
     * Seconds since the last setState, including a re-entry of the same state.
     */
    private float stateTime = 0.0F;
    /**
     * Growth factor: 0.66 for a lamb and exactly 1.0 when grown; checkSpeedBoost compares it with
     * 1.0 to decide whether growth can start.
     */
    private float delayTimer = 0.66F;
    /**
     * Countdown to the next random wander target in updateFlip.
     */
    private float spawnTimer = 0.0F;
    /**
     * Countdown of updatePendingEffect: the flourish length while one plays, a 1 to 8 s pause
     * otherwise.
     */
    private float flipTimer = 0.0F;
    /**
     * Per-state value: steering countdown while walking, landing height during a hop, elapsed time
     * on balloons and broom, rebound speed on the trampoline and countdowns in states 19, 27, 28
     * and 32.
     */
    private float animSpeed = 0.0F;
    /**
     * Horizontal speed in world points per second, signed by direction.
     */
    private float speed = 0.0F;
    /**
     * Vertical speed of bodyHeight; positive rises.
     */
    private float velocityY = 0.0F;
    private float decayTimer = 0.0F;
    /**
     * Absolute unit direction of the current hop, set by moveTowards together with dirX.
     */
    private float dirY = 0.0F;
    /**
     * Touch position at grab time, compared with grabPos to read a pull.
     */
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    /**
     * Set by setOwner; an owned unit is kept in state 27 and is not released by the state 27
     * countdown.
     */
    boolean hasOwner = false;
    private HapticPattern effectRunner = null;
    private String label = "";
    /**
     * Phase of the broom bob and sway in state 36, advanced only while the unit is not held.
     */
    private float fadeTime = 0.0F;
    /**
     * Sled push that falls by 200 per second; while positive it adds to the speed and once
     * negative it brakes.
     */
    private float angleLimit = 0.0F;
    /**
     * Mood band kept by updateAnimation from horizontalSpeed: 1 above 9, 2 below -9, 0 between,
     * always passing through 0 when switching sides.
     */
    private int variant = 0;
    /**
     * Set by applyForce so updateAnimation re-evaluates the mood band once.
     */
    private boolean animDirty = false;
    /**
     * Group id of the last hit received; state 12 passes the hit only to units of another group.
     */
    private int countdown = -1;
    /**
     * Remaining chain of a hit; passed on as one less, so a chain of 3 reaches neighbours with 2,
     * then 1, then stops.
     */
    private int pendingHits = 0;
    /**
     * Mood value moved by applyForce and kept between -20 and 30; it also shifts the default head
     * and tail spots.
     */
    private float horizontalSpeed = 0.0F;
    /**
     * Animation sets by id, filled from the type's factory by reset2.
     */
    private SparseArray<SheepActionFactory.ActionSet> animations = new SparseArray<>();
    /**
     * Copy of variant taken when the base set is rebuilt; it selects the idle event table and the
     * walking flourish.
     */
    private int behaviorMode = 0;
    /**
     * Tags of running sets with any of the low five tag bits, tracked so clearActions and
     * removeTag can stop them on all five sprites.
     */
    private HashSet<Integer> ignoredIds = new HashSet<>();
    /**
     * Screen point of the drawn body: the ground point plus offsetX and bodyHeight after
     * syncSprites.
     */
    private CGGeometry.CGPoint anchorPoint = new CGGeometry.CGPoint();
    /**
     * Last grab-to-anchor difference applied to the pull in state 7, subtracted again before the
     * next one is added.
     */
    private CGGeometry.CGPoint anchorOffset = new CGGeometry.CGPoint();
    /**
     * Height of the body above the ground in points.
     */
    private float bodyHeight = 0.0F;
    /**
     * Sideways offset of the body from the swing arc; callers take it back out of anchorPoint
     * before syncSprites adds the new one.
     */
    private float offsetX = 0.0F;
    /**
     * Cell handle from the spatial grid, passed back on each place so the grid can move the unit.
     */
    SpatialGrid.Slot gridSlot = SpatialGrid.EMPTY_SLOT;
    /**
     * Countdown to the next drip splash while very cold.
     */
    private float cooldown = 0.0F;
    private final float baseSpeed = 0.25F;
    private final float baseWidth = 0.25F;
    /**
     * Countdown to the next ghost while wet.
     */
    private float pulse = 0.0F;
    private float effectCountdown = 0.0F;
    private final float fadeRate = 0.25F;
    private final float fadeLimit = 0.25F;
    /**
     * Seconds of continuous hits from events, reset to 0 by any frame without one.
     */
    private float holdTime = 0.0F;
    private final float squashLimit = 0.75F;
    private float aggression = 0.0F;
    /**
     * Total lifetime in seconds, saved and loaded; sound slots and force sources are timed against
     * it.
     */
    float actionTime = 0.0F;
    float targetX = 0.0F;
    /**
     * Strength 0 to 1 of the temperature or energy colour wave in updateTint.
     */
    private float tintLevel = 0.0F;
    /**
     * Grey level the tint eases toward its target, 255 being untinted.
     */
    private int tintValue = 255;
    /**
     * Pull recorded while the tailshot charge sound plays, used to decide when to replay it.
     */
    private CGGeometry.CGPoint previousPosition = new CGGeometry.CGPoint();
    /**
     * Distance covered in the current roll, capped in effect at the point where the 200 mark is
     * reported.
     */
    private float distanceTravelled = 0.0F;
    /**
     * Animation set requested this frame and not yet started, not a state number.
     */
    private SheepActionFactory.ActionSet lastState = null;
    /**
     * Set when the draw order and eye visibility must be refreshed at the end of the frame.
     */
    private boolean actionsChanged = false;
    /**
     * Set when the remembered frames must be re-applied at the end of the frame.
     */
    private boolean frameOverride = false;
    /**
     * Countdown of the idle event scheduler in updateEvents.
     */
    private float eventTimer = -2.0F;
    /**
     * 1 while an idle event animation plays, 0 during the rest between events.
     */
    private int attackDelay = 0;
    private TrailPath path = null;
    /**
     * Horizontal drag offset from grabPos; despite the name it is the pull along x.
     */
    private float baseY = 0.0F;
    /**
     * Vertical drag offset from grabPos.
     */
    private float offsetY = 0.0F;
    /**
     * Three sound slots; playSound stops the previous sound of a slot before storing the new one,
     * and attachTimes records when each started.
     */
    private Effect[] attachments = new Effect[] { null, null, null };
    private float[] attachTimes = new float[attachments.length];
    /**
     * Time counter used around a grab: the tap intro counts it to 0.15 s, a carried unit counts to
     * 0.25 s, and infinity marks the step as done.
     */
    private float flashTimer = 0.0F;
    /**
     * Contact of this frame from setTarget, handled and cleared in processTouches or updateTarget.
     */
    private Movable pendingContact = null;
    /**
     * True when a grab started on the tail side, so a pull can enter the tailshot charge in
     * moveBy.
     */
    private boolean grounded = false;
    /**
     * Grab height offset: DRAG_THRESHOLD plus the distance from the touch down to the anchor.
     */
    private float accumX = 0.0F;
    /**
     * Current lift of the held rope, climbing toward its limit in updateTrail.
     */
    private float accumY = 0.0F;
    /**
     * Lift speed while the rope climbs, growing by 500 per second.
     */
    private float attackPower = 0.0F;
    /**
     * Drag movement since the last frame, consumed by updateImpact.
     */
    private CGGeometry.CGPoint accumulatedImpulse = new CGGeometry.CGPoint();
    /**
     * Target lift of the rope, raised by fast upward drags.
     */
    private float impactEnergy = 0.0F;
    /**
     * Set when the rope end must be recomputed in updateTrail.
     */
    private boolean hasImpulse = false;
    private boolean hasSpawned = true;
    /**
     * Seconds since the last reaction to touches; negative right after one to delay the next.
     */
    private float idleSeconds = 0.0F;
    /**
     * Sum of offsets to the units that touched this one this frame, with burstCount as their
     * number.
     */
    private CGGeometry.CGPoint dragOffset = new CGGeometry.CGPoint();
    private int burstCount = 0;
    private boolean attacking = true;
    /**
     * Countdown of the current sleep in state 21.
     */
    private float deathTimer = 0.0F;
    /**
     * Shade level summed from onEvent tags this frame; -1 marks warmth and holds for the rest of
     * the frame.
     */
    private int jumpCharge = 0;
    /**
     * Set by an event hit this frame; copied into wasHit by updateEffectStrength.
     */
    private boolean hitThisFrame = false;
    boolean wasHit = false;
    /**
     * True while shaded; its edges start and stop the tint sound loop.
     */
    boolean blocked = false;
    boolean isFinished = false;
    /**
     * Set when wetness crosses 0.5; states rebuild their frames with the wet or dry look and clear
     * it.
     */
    boolean wetLookChanged = false;
    /**
     * Strongest event duration this frame and its frame index, used by updateFloat for the cloud
     * side and spread.
     */
    private float intensity = 0.0F;
    private int animIndex = 0;
    /**
     * Largest and smallest horizontal drag speed while held, read by getState.
     */
    private float gravityTime = 0.0F;
    private float bounceTime = 0.0F;
    /**
     * Count of scheduleUpdate requests not yet matched by unscheduleUpdate.
     */
    private int landingFrames = 0;
    private boolean fastMode = false;
    private boolean leftLocked = false;

    SheepActionFactory animTable;
    final NeedsController battle;
    final CharacterAnimator movement;
    SpriteLibrary actionSet;
    /**
     * For each force source, the time until which a repeat of that source is weakened in
     * applyForce.
     */
    SparseArray<Float> damageTimes;
    private float depthScale;
    private boolean barVisible;
    private float dragTime;
    private float checkTimer;
    private float tintTimer;
  private float fadeProgress;
  private float dirX;
  private float targetY;
    /**
     * updateWander starts the charge once clock passes thunderUntil, and entering state 26 sets
     * thunderUntil to clock plus thunderDuration.
     */
    float clock;
    float thunderUntil;
    private float chargeTime;
    private boolean moodShown;

    /**
     * Wires the factory, world and helpers; init reads animTable and world to build the sprites,
     * so both must be set here first.
     */
    public BattleUnit(SheepActionFactory frame, SpriteLibrary library, Pasture pasture, int direction) {
        animTable = frame;
        world = pasture;
        battle = new NeedsController(this);
        initSpecialIds();
        movement = new CharacterAnimator(this);
        this.direction = direction;
        // Each unit built adds one to the world's count.
        world.sheepCounter.add(1);
        actionSet = library;
        damageTimes = new SparseArray<>();
        badgeEnabled = false;
    }

    /**
     * Steps the owner effect each frame and drops it once updateFx reports it finished.
     */
    private void updateTouch(float delta) {
        if (activeEffect == null) {
            return;
        }
        if (!activeEffect.updateFx(delta, this)) {
            activeEffect = null;
        }
        // an owned creature that is idle or walking gets highlighted
        if (hasOwner) {
            int currentState = state;
            // The test reduces to idle or walking; both switch to the highlighted state 27.
            if (currentState != 27 && (currentState == 1 || currentState == 2)) {
                setState(27);
            }
        }
    }

    // Restores the state recorded in the stream.
    private void applyEvent(DataInputStream stream) throws IOException {
        // Reads the record written by writeState: 2 walk target, 5 fall motion, 6 landing, 21
        // sleep timer, 29 balloon and 36 broom elapsed time; 1 and any other code leave the unit
        // as placed.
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
                bodyHeight = stream.readFloat();
                // setState(5) keeps the restored motion values, so they are read before it.
                setState(5);
                return;
            case 6:
                // The saved landing carries no data, so a small random speed below 0.5 is used.
                speed = world.random.nextFloat() * 0.5F;
                setState(6);
                return;
            case 21:
                setState(21);
                // The search behaviour must be current before its timer is restored; the cast
                // relies on state 5 installing a SearchBehavior.
                battle.setState(5);
                ((SearchBehavior) battle.currentBehavior).startTimer(stream.readFloat());
                return;
            case 29:
                progress = stream.readFloat();
                if (progress >= 0.0F) {
                    // startEatEffect enters state 29, whose transition sets animSpeed to 0, so the
                    // restored time is assigned afterwards.
                    startEatEffect(actionSet);
                    animSpeed = progress;
                    ((ChainLine) attachedNode).setElapsed(progress);
                    balloonCount = ((ChainLine) attachedNode).getBalloonsLeft();
                    // For example progress 2.5 with 3 balloons gives min(60, 25) = 25.
                    bodyHeight = Math.min(balloonCount * 20.0F, animSpeed * 10.0F);
                    updateRenderPosition();
                    return;
                }
                // A negative time means no balloon flight to restore.
                setState(1);
                return;
            case 36:
                progress = stream.readFloat();
                if (progress >= 0.0F) {
                    // startDanceEffect enters state 36, which zeroes animSpeed, so the elapsed
                    // time is set after it.
                    startDanceEffect(actionSet);
                    animSpeed = progress;
                    ((DelayTimer) attachedNode).setTime(progress);
                    // For example progress 3 gives min(75, 30) + sin(3) * 5, about 30.7.
                    bodyHeight = Math.min(75.0F, animSpeed * 10.0F) + (float) Math.sin(progress) * 5.0F;
                    updateRenderPosition();
                    return;
                }
                setState(1);
                return;
            default:
                return;
        }
    }

    /**
     * Sleep length is 7 to 12 seconds; the snore goes in sound slot 1.
     */
    private void startIdleTimer() {
        deathTimer = world.random.nextFloat() * 5.0F + 7.0F;
        int distance = SoundManager.getInstance().getDistanceLimit(this, 50);
        playSound(SoundManager.sleepingSoundIds, 1, 0.5F, distance);
    }

    /**
     * Effects of infinite duration; attachEffect stops any current overlay and builds one only for
     * types 5, 6 and 10.
     */
    private void spawnEffect(int id) {
        attachEffect(id, Float.POSITIVE_INFINITY);
    }

    /**
     * Trampoline landing: returns false while already bouncing, when flying away past 20
     * horizontally, or when farther than 40 (1600 squared); otherwise sits on the node and enters
     * state 34.
     */
    private boolean bounceFrom(MapObjectNode node, float newSpeed, float newVelocityY) {
        if (state == 34) {
            return false;
        }

        CGGeometry.CGPoint nodePos = node.getPosition();
        float dx = nodePos.x - position.x;
        float previousY = position.y;
        float dy = nodePos.y - previousY;
        if (state == 5) {
            float currentSpeed = speed;
            if (currentSpeed > 0.0F && dx > 20.0F || currentSpeed < 0.0F && dx < -20.0F) {
                return false;
            }
        }

        if (dx * dx + dy * dy > 1600.0F) {
            return false;
        }

        // Rebound speed kept for leaving state 34: three quarters of the landing speed, so a fall
        // at -600 leaves at 450.
        animSpeed = -0.75F * newVelocityY;
        offsetX = 0.0F;
        decayTimer = 1.0F;
        dirY = 0.0F;

        int previousRow = Math.round(previousY);
        position.set(node.getPosition());
        // The body rests 11 below the node's point.
        position.y += -11.0F;

        updateRenderPosition();
        // Draw order only changes when the rounded y changes.
        if (previousRow != Math.round(position.y)) {
            updateDepth();
        }

        battle.target = node;

        setState(34);
        // A trampoline that takes this unit stops slow hops dead; a fast one releases the
        // trampoline's hold instead.
        if (((Pickup) node.behavior).tryAttack(this)) {
            if (Math.abs(newSpeed) < 180.0F) {
                newSpeed = 0.0F;
            } else {
                ((Pickup) node.behavior).clearTarget(this);
            }
        } else if (Math.abs(newSpeed) < 180.0F) {
            // A trampoline that refuses the unit throws it at least 180 sideways, in the direction
            // of the incoming speed or, at zero, the facing.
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
        battle.adjustStat(2, 2, 2);
        return true;
    }

    /**
     * Replaces any current overlay; types 5 and 6 build a fade sprite oriented against wind and
     * facing, type 10 a side fade, other types build nothing.
     */
    private void attachEffect(int type, float duration) {
        if (controller != null) {
            stopController();
        }
        BaseEffectSprite effect;
        if (type != 5 && type != 6) {
            if (type != 10) {
                return;
            }
            effect = new SideFadeSprite(world.getDecorCache(), facing == 1);
            controller = effect;
        } else {
            // The flag is false only when the wind blows against the facing (wind > 0 facing left,
            // or wind < 0 facing right); no wind gives true.
            controller = world.getWindForce() > 0.0F && facing == -1 || world.getWindForce() < 0.0F && facing == 1
                    ? new AnimatedFadeSprite(world.getDecorCache(), duration, false, battle.charge != 0.0F)
                    : new AnimatedFadeSprite(world.getDecorCache(), duration, true, battle.charge != 0.0F);
            effect = controller;
        }
        // Added above the body at z 2.
        addChild(effect, 2);
    }

    /**
     * A wet unit uses drenched variants: event 54 plays set 66 and 55 plays set 60.
     */
    private int resolveSpriteId(int actionId) {
        if (isWet()) {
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

    /**
     * Several actions can carry the same tag, so this repeats until none is left.
     */
    private void stopActionsWithTag(CCSprite target, int tag) {
        while (target.getActionByTag(tag) != null) {
            target.stopActionByTag(tag);
        }
    }

    private void applyAnimationAt(int index) {
        applyFrameSet(animations.get(index));
    }

    /**
     * Restarts idle set 62 when wet or 8 otherwise; the set is queued and its frames applied at
     * once so the change shows this frame.
     */
    private void refreshIdleAnimation() {
        int animationId = isWet() ? 62 : 8;
        startAnimation(animationId, 30);
        applyAnimationAt(animationId);
        if (flashTimer > 0.25F) {
            headSprite.setDisplayFrame(animTable.frames.getStandingHeadFrame());
        }
    }

    /**
     * Hop 50 forward in mode 1, which lands at height 0 and keeps the current target.
     */
    private void moveAside() {
        moveTowards(null, 1, facing == 1 ?
                position.x + 50.0F : position.x - 50.0F, position.y, 0.0F);
    }

    /**
     * Stops every tracked looping tag on the body and four child sprites and empties the set; the
     * end-of-frame pass then restores frames and depth.
     */
    private void clearActions() {
        for (int id : ignoredIds) {
            stopActionsWithTag(this, id);
            stopActionsWithTag(headSprite, id);
            stopActionsWithTag(glowSprite, id);
            stopActionsWithTag(eyeSprite, id);
            stopActionsWithTag(tailSprite, id);
        }
        ignoredIds.clear();
        frameOverride = true;
        actionsChanged = true;
    }

    private void stopSecondAttachment() {
        stopAttachment(1);
    }

    /**
     * True when any of the low five bits is set: tag 33 is tracked, tag 32 is not.
     */
    private boolean hasTagFlags(SheepActionFactory.ActionSet set) {
        int tag = set.tag;
        return (tag & 1) != 0
                || (tag & 2) != 0
                || (tag & 4) != 0
                || (tag & 8) != 0
                || (tag & 0x10) != 0;
    }

    /**
     * Puts head and tail at their anchors, unrotated; the anchors default to the infinite point
     * that selects the mood-dependent spot.
     */
    private void resetRotation() {
        if (headAnchor == null) {
            headAnchor = new CGGeometry.CGPoint();
            headAnchor.set(SheepActionFactory.INFINITE_POINT);
            tailAnchor = new CGGeometry.CGPoint();
            tailAnchor.set(SheepActionFactory.INFINITE_POINT);
        }
        placeHead(headAnchor);
        headSprite.setRotation(0.0F);
        placeTail(tailAnchor);
        tailSprite.setRotation(0.0F);
        glowSprite.setScale(1.0F);
        // The whole sprite returns to tiltAngle rather than to zero.
        setRotation(tiltAngle);
    }

    /**
     * Asks the sound in the slot to move to state 2; updateEffects frees a slot whose sound
     * reaches state 3.
     */
    private void stopAttachment(int slot) {
        Effect attachment = attachments[slot];
        if (attachment != null) {
            attachment.setState(2);
        }
    }

    /**
     * A tracked looping tag counts as running even when no action with it is found on the body.
     */
    private boolean isTagRunning(SheepActionFactory.ActionSet action) {
        if (getActionByTag(action.tag) != null) {
            return true;
        }
        return ignoredIds.contains(action.tag);
    }

    private void layoutEyeSprite() {
        eyeSprite.setPosition(35.0F, 35.0F);
        eyeSprite.setAnchorPoint(0.5F, 0.5F);
    }

    /**
     * Only queues the set; it starts in applyPendingUpdates.
     */
    private void startAnimation(int index, int priority) {
        playEffect(animations.get(index), priority);
    }

    /**
     * Null frames keep whatever each sprite shows.
     */
    private void restoreFrames() {
        if (currentFrame != null) {
            setDisplayFrame(currentFrame);
        }
        if (headFrame != null) {
            headSprite.setDisplayFrame(headFrame);
        }
        if (eyeFrame != null) {
            eyeSprite.setDisplayFrame(eyeFrame);
        }
        if (tailFrame != null) {
            tailSprite.setDisplayFrame(tailFrame);
        }
        if (glowFrame != null) {
            glowSprite.setDisplayFrame(glowFrame);
        }
    }

    // keeps the pending frame set unless one with a higher priority is already queued
    private void playEffect(SheepActionFactory.ActionSet frames, int priority) {
        if (lastState != null && lastState.stage > priority) {
            return;
        }
        // The priority is written onto the table's ActionSet itself, so it stays on that set after
        // this call; an equal priority replaces the pending request.
        frames.stage = priority;
        lastState = frames;
    }

    /**
     * Contact while airborne (states 5 and 6): hop to a free swinging charm in reach, keep away
     * from one that is out of reach or taken, or bounce off a trampoline while falling.
     */
    private void updateTarget() {
        Movable target = this.pendingContact;
        if (target != null) {
            // Targets left of bodyHeight are skipped but are still cleared below.
            if (target.getX() >= bodyHeight) {
                if (target instanceof MapObjectNode) {
                    MapObjectNode node = (MapObjectNode) target;
                    MapObjectBehavior behavior = node.behavior;
                    if (behavior instanceof SwingingCharm) {
                        CGGeometry.CGPoint charmPos = node.getPosition();
                        float dx = charmPos.x - position.x;
                        float dy = charmPos.y - position.y;
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        // The charm's getSpeed is its reach radius here.
                        float reach = node.getSpeed();
                        if (!(distance > reach) && ((SwingingCharm) node.behavior).getAttached() == null) {
                            moveTowards(node, 0, charmPos.x, charmPos.y, 14.0F);
                        } else {
                            // pick a side when standing exactly on the charm
                            if (dx == 0.0F && dy == 0.0F) {
                                // Random dx of magnitude 0.5 to 1 with random sign, dy stays 0, so
                                // the keep-away spot lies left or right.
                                dx = world.random.nextFloat() + 0.5F;
                                if (dx > 1.0F) {
                                    dx = 0.5F - dx;
                                }
                                distance = Math.abs(dx);
                            }
                            float keepAway = reach + 40.0F;
                            // The spot lies keepAway from the charm on the unit's side, at half
                            // that distance vertically; with reach 20, dx 30 and dy 0 it is 60 to
                            // the charm's left.
                            float destY = charmPos.y - keepAway * 0.5F * dy / distance;
                            float destX = Math.max(0.0F, Math.min(charmPos.x - keepAway * dx / distance, world.getWorldWidth()));
                            destY = Math.max(0.0F, Math.min(destY, world.getWorldHeight()));
                            battle.target = null;

                            // The hop only happens when the spot is farther from the charm than
                            // the unit on some axis.
                            if (Math.abs(charmPos.x - destX) > Math.abs(dx) || Math.abs(charmPos.y - destY) > Math.abs(dy)) {
                                moveTowards(node, 1, destX, destY, 0.0F);
                            }
                        }
                    } else if (behavior instanceof Pickup) {
                        float fallSpeed = velocityY;
                        if (fallSpeed < 0.0F) {
                            // Falls slower than 275 are bounced as if at -275; faster falls keep
                            // their speed.
                            bounceFrom(node, speed, fallSpeed > -275.0F ? -275.0F : fallSpeed);
                        }
                    }
                }
            }
            this.pendingContact = null;
        }
    }

    /**
     * Starts a set unless its tag is already running: shows each sprite's first frame, places head
     * and tail, and runs one composite action with the set's tag over all five sprites.
     */
    private void runActionSet(SheepActionFactory.ActionSet action) {
        if (isTagRunning(action)) {
            return;
        }
        if (hasTagFlags(action)) {
            ignoredIds.add(action.tag);
        }
        setFrame(this, action.bodyActions, action.firstFrame);
        setFrame(headSprite, action.headActions, action.headFrame);
        setFrame(tailSprite, action.tailActions, action.tailFrame);
        setFrame(eyeSprite, action.eyeActions, action.eyeFrame);
        setFrame(glowSprite, action.extraActions, action.extraFrame);

        if (action.headPosition != null) {
            placeHead(action.headPosition);
        }
        if (action.tailPosition != null) {
            placeTail(action.tailPosition);
        }

        CompositeAction composite = new CompositeAction();
        composite.setTag(action.tag);
        composite.setNodes(this, tailSprite, headSprite, glowSprite, eyeSprite);
        composite.configure(action);
        runAction(composite);

        eyeSprite.setVisible(true);
        glowSprite.setVisible(action.reversed);
    }

    // Handles the pending interaction target and the accumulated touches of this frame.
    private void processTouches(float delta) {
        if (frozen) {
            return;
        }
        int current = state;
        if (current != 5 && current != 6) {
            // Counts time since the last reaction to touches; every state here except 5 and 6 adds
            // to it.
            idleSeconds += delta;
            Movable target = this.pendingContact;
            if (target != null) {
                // The needs controller's code picks the reaction: 1 eat, 2 join the partner, 3
                // drink, 5 pair, 6 and 8 hop to a node, 7 dance, 9 and 13 start a behaviour, 10
                // react, 12 trigger and hop.
                switch (this.battle.evaluateTarget(target)) {
                    case 1:
                        if (state != 13) {
                            fieldModel = (WorldEntity) this.pendingContact;
                            setState(13);
                            this.pendingContact = null;
                            // Starting to eat or drink also discards the touches of this frame.
                            CGGeometry.CGPoint accum = this.dragOffset;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.burstCount = 0;
                            return;
                        }
                        break;
                    case 2:
                        alignWithPartner();
                        break;
                    case 3:
                        if (state != 23) {
                            fieldModel = (WorldEntity) this.pendingContact;
                            setState(23);
                            this.pendingContact = null;
                            CGGeometry.CGPoint accum = this.dragOffset;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.burstCount = 0;
                            return;
                        }
                        break;
                    case 5:
                        // a free sheep of the other frame: paired as AttackTarget's merge phase pairs, this one courting
                        if (((BattleUnit) this.pendingContact).getAnimationFrame() != getAnimationFrame() && this.battle.affection > 0f) {
                            this.battle.partner = (BattleUnit) this.pendingContact;
                            this.battle.setState(3);
                            this.battle.currentBehavior.start(0f);
                            NeedsController.pairCreatures(this, (BattleUnit) this.pendingContact);
                        }
                        this.pendingContact = null;
                        return;
                    case 6:
                        // Landing height 14 matches the swinging charm handled by updateTarget.
                        moveTowards(this.battle.target, 0, this.pendingContact.getPosition().x, this.pendingContact.getPosition().y, 14.0F);
                        this.pendingContact = null;
                        return;
                    case 7:
                        if (state != 32) {
                            setState(32);
                        }
                        this.pendingContact = null;
                        return;
                    case 8:
                        {
                            Movable node = this.pendingContact;
                            // Landing height 20 is high enough for state 31 to treat the landing
                            // as reaching the node.
                            moveTowards((MapObjectNode) node, 0, node.getPosition().x, this.pendingContact.getPosition().y, 20.0F);
                            this.pendingContact = null;
                            return;
                        }
                    case 9:
                        {
                            NeedsController needs = this.battle;
                            // A new behaviour starts only while none (id 0) is running.
                            if (needs.currentBehaviorId == 0) {
                                needs.setState(10);
                                this.battle.currentBehavior.start(0.0F);
                                this.battle.currentBehavior.setTarget(this.pendingContact);
                            }
                            this.pendingContact = null;
                            return;
                        }
                    case 10:
                        {
                            // Plays the event sound for the current state number.
                            react();
                            CGGeometry.CGPoint accum = this.dragOffset;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.burstCount = 0;
                            break;
                        }
                    case 12:
                        {
                            MapObjectNode node = (MapObjectNode) this.pendingContact;
                            MapObjectBehavior behavior = node.behavior;
                            if (behavior instanceof TriggerBehavior) {
                                ((TriggerBehavior) behavior).trigger();
                            }
                            // Landing height 4: the unit lands on the triggered node after
                            // triggering it.
                            moveTowards(node, 0, this.pendingContact.getPosition().x, this.pendingContact.getPosition().y, 4.0F);
                            this.pendingContact = null;
                            CGGeometry.CGPoint accum = this.dragOffset;
                            accum.x = 0.0F;
                            accum.y = 0.0F;
                            this.burstCount = 0;
                            return;
                        }
                    case 13:
                        {
                            NeedsController needs = this.battle;
                            if (needs.currentBehaviorId == 0) {
                                needs.setState(13);
                                this.battle.currentBehavior.start(0.0F);
                                this.battle.currentBehavior.setTarget(this.pendingContact);
                            }
                            this.pendingContact = null;
                            return;
                        }
                    default:
                        break;
                }
                this.pendingContact = null;
            }
            // No touching units this frame.
            if (this.burstCount == 0) {
                return;
            }
            int touchState = state;
            // A rolling or firing unit that is touched stops into the roll end.
            if (touchState != 10 && touchState != 8) {
                // A sled unit that is touched leaves the sled.
                if (touchState != 37 && touchState != 38 && touchState != 39) {
                    // Touches within 0.3 s of the last reaction are discarded.
                    if (idleSeconds < 0.3F) {
                        CGGeometry.CGPoint accum = this.dragOffset;
                        accum.x = 0.0F;
                        accum.y = 0.0F;
                        this.burstCount = 0;
                        return;
                    }
                    int command = this.battle.getStateCode();
                    // A busy needs controller blocks the step away; code 1 while walking turns the
                    // walk into an intent walk to the same destination.
                    if (command != 0) {
                        CGGeometry.CGPoint accum = this.dragOffset;
                        accum.x = 0.0F;
                        accum.y = 0.0F;
                        this.burstCount = 0;
                        if (command == 1 && state == 2) {
                            CGGeometry.CGPoint anchor = homePoint;
                            float anchorX = anchor.x;
                            float anchorY = anchor.y;
                            setState(19);
                            behaviorMode = variant;
                            playEffect(savedFrames = createEffect(), 30);
                            applyFrameSet(savedFrames);
                            checkTimer = 0.6F;
                            // Entering state 19 sets animSpeed to 0 but keeps the walk target; it
                            // is set again so the intent walk goes where the walk went.
                            homePoint.set(anchorX, anchorY);
                        }
                        return;
                    }
                    // The next reaction waits 0.3 to 0.6 s.
                    idleSeconds = -world.random.nextFloat() * 0.3F;
                    // Step away from the average touch direction.
                    CGGeometry.CGPoint accum = this.dragOffset;
                    float sumX = accum.x;
                    int count = this.burstCount;
                    float dirX = sumX / count;
                    float dirY = accum.y / count;
                    float length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    // Touches that cancel out give a random direction.
                    if (length <= 0.0F) {
                        dirX = 0.5F - world.random.nextFloat();
                        dirY = 0.5F - world.random.nextFloat();
                        length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    }
                    if (length > 0.0F) {
                        // Steps 30 away horizontally and 27 vertically, each with up to 2 of
                        // jitter.
                        float destX = this.position.x - dirX / length * 30.0F + world.random.nextInt(5) - 2.0F;
                        float destY = Math.max(0.0F, Math.min(this.position.y - dirY / length * 27.0F + world.random.nextInt(5) - 2.0F, world.getWorldHeight()));
                        // A step steeper than level is widened so |dx| equals |dy|: stepping
                        // straight up 27 becomes a diagonal step of 27 sideways, left when dx is
                        // negative.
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
                        this.battle.reset();
                        int moveState = state;
                        // Eating and sleeping units do not step away.
                        if (moveState != 13 && moveState != 21) {
                            moveToward(destX, destY, false);
                        }
                    }
                    CGGeometry.CGPoint accumAfter = this.dragOffset;
                    accumAfter.x = 0.0F;
                    accumAfter.y = 0.0F;
                    this.burstCount = 0;
                    return;
                }
                CGGeometry.CGPoint accum = this.dragOffset;
                accum.x = 0.0F;
                accum.y = 0.0F;
                this.burstCount = 0;
                finishEating();
                return;
            }
            CGGeometry.CGPoint accum = this.dragOffset;
            accum.x = 0.0F;
            accum.y = 0.0F;
            this.burstCount = 0;
            setState(11);
            return;
        }
        updateTarget();
    }

    /**
     * Only the first frame is applied here.
     */
    private void setFrame(CCSprite sprite, List<CCAction> actions, CCSpriteFrame frame) {
        if (frame != null) {
            sprite.setDisplayFrame(frame);
        }
    }

    /**
     * Turns this frame's drag movement into rope lift: a fast drag raises impactEnergy by its y
     * without a cap, a slow drag only while below accumX * maxBounceScale; then handles a release.
     */
    private void updateImpact(float dt) {
        CGGeometry.CGPoint impulse = this.accumulatedImpulse;
        float impulseX = impulse.x;
        float impulseY = impulse.y;
        float impulseSq = impulseX * impulseX + impulseY * impulseY;
        // A zero or negative frame time is replaced by 0.01 so the speed can be computed.
        if (dt <= 0.0F) {
            dt = 0.01F;
        }
        if (impulseSq / dt / dt > MAX_FLING_SQUARED) {
            this.impactEnergy += impulseY;
            if (this.impactEnergy <= 0.0F) {
                this.impactEnergy = 0.0F;
            }
        } else {
            float energy = this.impactEnergy;
            float capacity = this.accumX;
            float bounce = maxBounceScale;
            if (energy < capacity * bounce) {
                this.impactEnergy = Math.max(0.0F, Math.min(energy + impulseY, capacity * bounce));
            }
        }

        // Any movement asks updateTrail to recompute the rope end.
        if (this.accumulatedImpulse.x != 0.0F || this.accumulatedImpulse.y != 0.0F) {
            this.hasImpulse = true;
            this.accumulatedImpulse.x = 0.0F;
            this.accumulatedImpulse.y = 0.0F;
        }
        launchOnRelease();
    }

    private void stopAnimation(int animation, boolean refresh) {
        this.stopAction(this.animations.get(animation), refresh);
    }

    // Moves next to the leading unit and turns towards it.
    private void alignWithPartner() {
        // a pair courts once: a sheep in the love's end (17), or whose affection the love has spent, is left to part
        if (this.isBusy() || this.state == 17 || this.battle.affection < 0f) {
            return;
        }
        BattleUnit partner = this.battle.partner;
        // The partner must be in love or still free to join it.
        if (partner == null || !partner.canJoinLove()) {
            return;
        }
        CGGeometry.CGPoint ownPos = this.position;
        float ownY = ownPos.y;
        CGGeometry.CGPoint partnerPos = partner.position;
        float partnerY = partnerPos.y;
        // True when this unit is not the lower one, or both are level and the partner is not yet
        // in love.
        if (!(ownY < partnerY) && (ownY != partnerY || partner.state != 16)) {
            if (this.state == 16) {
                return;
            }
            if (partner.state == 16) {
                int partnerFacing = partner.facing;
                if (partnerFacing != this.facing) {
                    this.facing = partnerFacing;
                    this.updateDepth();
                }
            }
        } else {
            float ownX = ownPos.x;
            float partnerX = partnerPos.x;
            float desiredX = partnerX + (ownX < partnerX ? -15.0F : 15.0F);
            float desiredY = partnerY + -9.0F;
            // Off the spot by more than 2 on either axis: only a walking unit is sent there.
            if (!(Math.abs(desiredX - ownX) <= 2.0F) || !(Math.abs(desiredY - this.position.y) <= 2.0F)) {
                if (this.state == 2) {
                    this.moveToward(desiredX, desiredY, false);
                    BattleUnit leader = this.battle.partner;
                    if (leader.state == 16) {
                        if (leader.facing != this.facing) {
                            leader.facing = this.facing;
                            leader.updateDepth();
                        }
                        return;
                    }
                }
                return;
            }
            // Once in place the unit turns toward the partner, then the partner takes the same
            // facing.
            if (this.facing == 1 && this.position.x > this.battle.partner.position.x) {
                this.facing = -1;
                this.updateDepth();
            } else if (this.facing == -1 && this.position.x < this.battle.partner.position.x) {
                this.facing = 1;
                this.updateDepth();
            }
            BattleUnit leader = this.battle.partner;
            if (leader.facing != this.facing) {
                leader.facing = this.facing;
                leader.updateDepth();
            }
            if (this.state == 16) {
                return;
            }
        }
        this.setState(16);
    }

    /**
     * A set that is only requested is just dropped; a running one is stopped and, with refresh,
     * frames and depth are restored at the end of the frame.
     */
    private void stopAction(SheepActionFactory.ActionSet action, boolean refresh) {
        if (this.lastState == action) {
            this.lastState = null;
            return;
        }
        this.frameOverride |= refresh;
        this.actionsChanged = refresh | this.actionsChanged;
        stopActionByTag(action.tag);
        this.ignoredIds.remove(action.tag);
    }

    /**
     * Stops a tracked tag on all five sprites; untracked tags are left alone.
     */
    private void removeTag(int tag) {
        if (this.ignoredIds.contains(tag)) {
            this.ignoredIds.remove(tag);
            this.stopActionsWithTag(this, tag);
            this.stopActionsWithTag(this.headSprite, tag);
            this.stopActionsWithTag(this.glowSprite, tag);
            this.stopActionsWithTag(this.eyeSprite, tag);
            this.stopActionsWithTag(this.tailSprite, tag);
        }
    }

    // Starts or stops the sway sound loops when the horizontal speed crosses the threshold.
    private void updateAnimation() {
        if (!this.animDirty) {
            return;
        }
        // The flag is consumed whether or not the band changes.
        this.animDirty = false;
        float sway = this.horizontalSpeed;
        // A band change goes through 0, so swinging from 2 to 1 takes two applyForce calls that
        // leave the mood above 9.
        if (!(sway > 9.0F)) {
            if (sway < -9.0F) {
                int direction = this.variant;
                if (direction == 0) {
                    this.variant = 2;
                    this.world.sounds.begin();
                    this.world.sounds.startLeft();
                    return;
                }
                if (direction != 1) {
                    return;
                }
                this.variant = 0;
                this.world.sounds.stopRight();
            } else {
                int direction = this.variant;
                if (direction == 2) {
                    this.variant = 0;
                    this.world.sounds.stopLeft();
                } else {
                    if (direction != 1) {
                        return;
                    }
                    this.variant = 0;
                    this.world.sounds.stopRight();
                }
            }
        } else {
            int direction = this.variant;
            if (direction == 0) {
                this.variant = 1;
                this.world.sounds.begin();
                this.world.sounds.startRight();
                return;
            }
            if (direction != 2) {
                return;
            }
            this.variant = 0;
            this.world.sounds.stopLeft();
        }
        this.world.sounds.update();
    }

    /**
     * End-of-frame pass: refresh eye visibility and draw order, re-apply remembered frames, then
     * start the requested set so its first frames win over the restored ones.
     */
    private void applyPendingUpdates(float deltaTime) {
        if (this.actionsChanged) {
            this.eyeSprite.setVisible(this.barVisible);
            this.updateDepth();
        }

        if (this.frameOverride) {
            this.restoreFrames();
        }

        this.actionsChanged = false;
        this.frameOverride = false;
        SheepActionFactory.ActionSet deferred = this.lastState;
        if (deferred != null) {
            this.runActionSet(deferred);
            this.lastState = null;
        }
    }

    // Throws the unit when a drag has been released.
    private void launchOnRelease() {
        if (this.attackIndex != 2) {
            return;
        }
        this.dragTime = 0.0F;
        this.attackIndex = 0;
        this.gravityTime = 0.0F;
        this.bounceTime = 0.0F;
        switch (this.state) {
            case 4:
                if (this.badgeEnabled) {
                    this.playSound(SoundManager.shockedSoundIds, 0, 1.0F, 60);
                }
                break;
            case 7:
                // The pull must be on the tail side: behind a unit facing right means a negative
                // pull.
                if (this.facing == 1 && this.baseY < 0.0F || this.facing == -1 && this.baseY > 0.0F) {
                    float dragX = this.baseY;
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
                // Above 5 the held screen point, less swing and lift, is converted back to the
                // world and the unit falls; lower it lands at once.
                if (this.getBodyHeight() > 5.0F) {
                    CGGeometry.CGPoint origin = this.anchorPoint;
                    this.world.scroller.toScroll(origin.x - this.offsetX, origin.y - this.bodyHeight, this.position);
                    // Only a unit newly entering the fall is reported.
                    notifyThrow = this.state != 5;
                    this.setState(5);
                } else {
                    this.bodyHeight = 0.0F;
                    this.setState(6);
                    notifyThrow = false;
                }

                // frameIndex points past the newest sample, so it steps back one.
                if (this.frameIndex > 0) {
                    --this.frameIndex;
                }

                float dirX = this.gridData[this.frameIndex % this.gridData.length][0];
                float dirY = this.gridData[this.frameIndex % this.gridData.length][1];

                // Walk back to the latest non-zero motion sample.
                for (int i = 1; i < this.gridData.length && dirX == 0.0F && dirY == 0.0F; ++i) {
                    int index = (this.frameIndex - i) % this.gridData.length;
                    if (index < 0) {
                        break;
                    }

                    dirX = this.gridData[index][0];
                    dirY = this.gridData[index][1];
                }

                float[] sumResult = this.sumRecentMotion();
                float motionLength = (float) Math.sqrt(sumResult[0] * sumResult[0] + sumResult[1] * sumResult[1]);
                sumResult[2] += 0.012F;
                // Power is the swing length (at least 5) times 0.5 over its time plus 0.012: 40
                // points over 0.1 s gives 40 * 0.5 / 0.112, about 179.
                float power = Math.max(5.0F, motionLength) * 50.0F * 0.01F / sumResult[2];
                float throwX;
                float throwY;
                // Less than 2 points of swing is a drop straight down.
                if (motionLength < 2.0F) {
                    throwY = 0.0F;
                    throwX = 0.0F;
                } else {
                    float mag = (float) Math.sqrt(dirX * dirX + dirY * dirY);
                    if (mag == 0.0F) {
                        mag = 1.0F;
                    }

                    float unitY = dirY / mag;
                    // The direction is 80% the last drag sample and 20% the summed swing.
                    throwX = dirX / mag * 0.8F + sumResult[0] * 0.2F / motionLength;
                    throwY = unitY * 0.8F + sumResult[1] * 0.2F / motionLength;
                }

                this.speed = throwX * power;
                // Throws are capped at 750 sideways and 375 vertically.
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
                if (this.speed > 0.0F) {
                    this.facing = 1;
                } else if (this.speed < 0.0F) {
                    this.facing = -1;
                }

                if (oldFacing != this.facing) {
                    this.updateDepth();
                }

                // Any real throw gets the flying sound and a mood gain from source 5.
                if (Math.abs(this.speed) + Math.abs(this.velocityY) > 1.5F) {
                    this.playSound(SoundManager.flyingSoundIds, 1, 1.0F, 60);
                    this.applyForce(5.0F, 5);
                } else if (this.getBodyHeight() > 30.0F) {
                    this.playSound(SoundManager.flyingFallSoundIds, 1, 1.0F, 60);
                } else {
                    this.playSound(SoundManager.flyingFallSoundIds, 1, 1.0F, 60);
                }

                if (notifyThrow) {
                    this.world.notificationManager.onHit(this.speed, this.velocityY, this.position.x, this.position.y, this.bodyHeight);
                    // Only throws faster than 125 sideways count as strong.
                    if (Math.abs(this.speed) > 125.0F) {
                        this.battle.onStrongThrow();
                        return;
                    }
                }
        }
    }

    /**
     * A good mood (above 9) fades by 5 per second under conditions 1, 2 and 6, using source 0,
     * which is never weakened; then the mood band is refreshed.
     */
    private void handleFall(float deltaTime) {
        if (this.horizontalSpeed > 9.0F) {
            int phase = this.battle.condition;
            if (phase == 1 || phase == 2 || phase == 6) {
                this.applyForce(deltaTime * -5.0F, 0);
            }
        }

        this.updateAnimation();
    }

    /**
     * Returns the table's sets to the factory and forgets the base sets built from them.
     */
    private void resetAnimations() {
        this.baseFrames = null;
        this.savedFrames = null;
        this.animTable.releaseActions(this.animations, this.world);
    }

    // Raises or lowers the wetness and updates the tint.
    private void updateEffectStrength(float deltaTime) {
        boolean hit = this.wasHit = this.hitThisFrame;
        float oldWetness = this.battle.wetness;
        // For example a dry unit hit for 2.5 s reaches 0.5 and is then bumped to 0.6.
        this.battle.wetness = (hit ? 0.2F : this.jumpCharge >= 2 ? -0.001F : this.state == 10 ? -0.03F : -0.01F) * deltaTime + oldWetness;
        if (this.jumpCharge == -1 || this.bodyHeight > 0.0F) {
            this.battle.wetness += -0.2F * deltaTime;
        }

        // The wetness is clamped to the range 0 to 1 before the threshold test. The extra ±0.1
        // after crossing 0.5 pushes it away from the threshold so it does not flicker back, and it
        // is applied after the clamp.
        this.battle.wetness = Math.max(0.0F, Math.min(this.battle.wetness, 1.0F));
        if (oldWetness < 0.5F && this.battle.wetness >= 0.5F) {
            this.battle.wetness += 0.1F;
            this.wetLookChanged = true;
            this.world.effects.play(12);
            // A sleeping unit that becomes wet also plays effect 21.
            if (this.isNeedy()) {
                this.world.effects.play(21);
            }
        } else if (oldWetness >= 0.5F && this.battle.wetness < 0.5F) {
            this.battle.wetness -= 0.1F;
            this.wetLookChanged = true;
            this.world.effects.play(15);
        }

        this.hitThisFrame = false;

        // Tint target from shade: 215 for two or more shade sources, 235 for one, 255 for none;
        // the hit state 12 always uses 255.
        int skinIndex;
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
            this.world.sounds.stopTintLoop();
        } else if (!wasBlocked && this.blocked) {
            this.world.sounds.startTintLoop();
        }

        // onEvent rebuilds the shade level during the next frame, so it is cleared here.
        this.isFinished = this.jumpCharge == -1;
        this.jumpCharge = 0;
    }

    // Starts the charge or, at intervals, lets nearby units check this one.
    private void updateWander(float deltaTime) {
        if (this.clock > this.thunderUntil) {
            this.startCharge((int) this.position.x, (int) this.position.y, 0);
        } else if ((this.checkTimer -= deltaTime) < 0.0F) {
            this.checkTimer = hitThreshold;
            ArrayList<Movable> nearby = new ArrayList<>();
            SpatialGrid grid = this.world.grid;
            float cellWidth = grid.getCellSize();
            nearby.addAll((Collection<Movable>) grid.getColumn(this.position.x - cellWidth, 0).get(0));
            nearby.addAll((Collection<Movable>) grid.getColumn(this.position.x, 0).get(0));
            nearby.addAll((Collection<Movable>) grid.getColumn(this.position.x + cellWidth, 0).get(0));

            for (Movable other : nearby) {
                if (other instanceof BattleUnit) {
                    ((BattleUnit) other).checkCollision(this);
                }
            }
        }
    }

    /**
     * Points the velocity at the current path point at 30 per second horizontally and 27
     * vertically, times the needs speed multiplier; a point 30 right and 40 up at multiplier 1
     * gives (18, 21.6).
     */
    private void computeSteering() {
        // Points the velocity at the current path target.
        TrailPath target = this.path;
        float dx = target.currentX - this.position.x;
        float dy = target.currentY - this.position.y;
        float magnitude = (float) Math.sqrt(dx * dx + dy * dy);
        float num = this.battle.getSpeedMultiplier();
        this.velocity.set(30.0F * num * dx / magnitude, num * 27.0F * dy / magnitude);
    }

    // Scales the unit by its depth and flips it to its facing.
    private void updateScale() {
        // 1.1 at the bottom of the world down to 0.85 at the top, times baseScale; at half height
        // it is (1.1 - 0.125) * 1.1, about 1.07.
        float newScale = (1.1F - this.position.y * 0.25F / this.world.getWorldHeight()) * this.baseScale;
        this.depthScale = newScale;
        if (this.facing == -1) {
            this.setScaleX(newScale);
            CCSprite labelSprite = this.animator;
            if (labelSprite != null) {
                labelSprite.setScaleX(newScale);
            }
        } else {
            float flipped = -newScale;
            this.setScaleX(flipped);
            CCSprite labelSprite = this.animator;
            if (labelSprite != null) {
                labelSprite.setScaleX(flipped);
            }
        }

        this.setScaleY(newScale);
        // The head is counter-scaled so it keeps its own size.
        this.headSprite.setScale(1.0F / this.baseScale);
        this.updateShadow();
    }

    // Per-frame motion, rope swing, tint and state handling of a unit on the pasture.
    private void updateTrail(float dt) {
        float startY = position.y;
        // Largest and smallest horizontal drag speed since the grab, read by getState.
        gravityTime = Math
                .max((grabPos.x + baseY - forceVector.x) / dt, gravityTime);
        bounceTime = Math.min((grabPos.x + baseY - forceVector.x) / dt,
                bounceTime);

        float f1X = anchorPoint.x;
        float f2X = anchorPoint.y;
        boolean b = false;
        if (attackIndex == 1) {
            // The lift climbs with growing speed up to 75 * baseScale or impactEnergy, whichever
            // is lower, and drops to impactEnergy at once when above it.
            if (accumY < baseScale * 75 && accumY < impactEnergy) {
                attackPower += 500 * dt;
                accumY += attackPower * dt;
                hasImpulse = true;
            } else if (accumY > impactEnergy) {
                accumY = impactEnergy;
                attackPower = 0;
                hasImpulse = true;
            } else
                attackPower = 0;
        } else
            attackPower = 0;
        // rope
        if (hasImpulse && attackIndex == 1) {
            hasImpulse = false;
            // The part of impactEnergy not yet lifted keeps the body hanging below the finger.
            float lift = Math.max(0, impactEnergy - accumY);
            float bobF = offsetY - lift;
            forceVector.set(grabPos.x + baseY,
                    grabPos.y + bobF - accumY);
            // Any part of the rope end above the ground height or below 0 is clamped and added to
            // the hanging length instead.
            if (forceVector.y > world.getGroundHeight()) {
                lift += forceVector.y - world.getGroundHeight();
                forceVector.y = world.getGroundHeight();
            } else if (forceVector.y < 0) {
                lift += forceVector.y;
                forceVector.y = 0;
            }
            world.scroller.toScroll(forceVector.x, forceVector.y, position);
            bodyHeight = lift + 5;
            // Net height is the hanging length less accumX, at least 5.
            bodyHeight = Math.max(5, getBodyHeight() - 5 - accumX);
            // anchorPoint now holds the ground point, so the swing offset must not be taken out
            // again below.
            anchorPoint.set(forceVector);
            updateShadow();
            b = true;
        }
        // angle
        float rF = anchorPoint.x - aimPoint.x;
        if (!b)
            rF -= offsetX;
        // The aim follows the anchor with a smoothed step: a lag of 10 at dt 0.016 adds 10 * 0.16
        // * 0.15 = 0.24 to 0.85 of the previous step.
        aimPoint.x += attackRange = attackRange * 0.85f + rF * dt * 10 * 0.15f;
        aimPoint.y = anchorPoint.y;
        float tarAngle = clampAngle(rF * (1 - dt * 10));
        // Target and current tilt both within 1 degree: the body hangs straight and the swing
        // offset is removed once.
        if (!(Math.abs(tarAngle) > 1) && !(Math.abs(tiltAngle) > 1)) {
            if (offsetX != 0) {
                if (!b) {
                    anchorPoint.y -= bodyHeight;
                    anchorPoint.x -= offsetX;
                }
                offsetX = 0;
                b = true;
            }
        } else {
            // A tilt more than 30 degrees off eases 5% per frame; closer it snaps to the target.
            if (Math.abs(tiltAngle - tarAngle) > 30)
                tiltAngle = tiltAngle * 0.95f + tarAngle * 0.05f;
            else
                tiltAngle = tarAngle;
            setRotation(tiltAngle);
            if (!b) {
                anchorPoint.y -= getBodyHeight();
                anchorPoint.x -= offsetX;
            }
            float min = Math.min(bodyHeight, accumX + 5);
            // The sideways offset is the arc of the swing. For example, at tiltAngle 30, a rope
            // length of 20 and a width of 40, this gives -sin30*(20+20) = -20.
            offsetX = -(float) Math.sin((float) Math.toRadians(tiltAngle))
                    * (min + contentSize().width / 2);
            b = true;
        }
        if (b)
            syncSprites();
        // record frame
        if (++frameCounter > frameIndex)
            frameCounter = 0;
        float[] frameF = frameData[frameCounter
                % frameData.length];
        frameF[0] = anchorPoint.x - f1X;
        frameF[1] = anchorPoint.y - f2X;
        frameF[2] = dt;
        // set depth
        if (Math.round(startY) != Math.round(position.y)) {
            updateDepth();
        }
    }

    /**
     * Alternates a walking flourish for its duration with a pause of 1 to 8 s.
     */
    private void updatePendingEffect(float dt, SheepActionFactory.ActionSet action) {
        flipTimer -= dt;
        float tIF;
        if (flipTimer <= 0) {
            if (queuedFrames == null) {
                playEffect(action, 30);
                resetRotation();
                queuedFrames = action;
                tIF = action.duration;
            } else {
                stopAction(queuedFrames, true);
                queuedFrames = null;
                tIF = 1 + world.random.nextFloat() * 7;
            }
            flipTimer = tIF; // duration or countdown
        }
    }

    /**
     * Builds the mid-air state lazily on the first falling frame. Which table entry is used
     * depends on isWet().
     */
    private void updateTilt(float dt) { // mid-air
        if (pendingFrames == null) {
            pendingFrames = animations.get(isWet() ? 59 : 9);
            stopAnimation(8, true);
            stopAnimation(62, true);
            playEffect(pendingFrames, 30);
        }
        // Tilt follows the flight direction: speed 100 falling at 100 gives -45 degrees, which
        // clampAngle compresses to -31.5; the tilt moves 1% toward it per frame.
        float vel = (float) Math.sqrt(speed * speed + velocityY
                * velocityY);
        float tAF = clampAngle(-(float) Math.toDegrees(Math.asin(speed
                / vel)));
        if (tAF != tiltAngle) {
            setRotation(tiltAngle = tiltAngle * 0.99f + tAF * 0.01f);
            float tXF = offsetX;
            offsetX = -(float) Math.sin((float) Math.toRadians(tiltAngle))
                    * (Math.min(getBodyHeight(), accumX + 5) +
                    contentSize().width / 2);
            // A changed swing offset is taken back out of the anchor together with the height
            // before the sprites are placed again.
            if (tXF != offsetX) {
                anchorPoint.x -= tXF;
                anchorPoint.y -= getBodyHeight();
                syncSprites();
            }
        }
    }

    private void markDirty(int i) {
        dirty = true;
    }

    /**
     * Falling (state 5): gravity on the vertical speed and 40 per second of drag on the horizontal
     * one, then the swing while rising or the flight tilt while falling.
     */
    private void updateMotion(float dt) {
        velocityY -= world.getGravity() * dt;
        if (speed > 0) {
            speed -= 40 * dt;
            if (speed < 0)
                speed = 0;
        } else if (speed < 0) {
            speed += 40 * dt;
            if (speed > 0)
                speed = 0;
        }
        position.x += dt * speed;
        bodyHeight += dt * velocityY;
        if (velocityY > 0)
            updateTrail(dt);
        else
            updateTilt(dt);
        // Landing is detected by body height, not bodyHeight. The height is then pinned to the
        // ground before state 6.
        if (getBodyHeight() <= 0) { // landed
            bodyHeight = 0;
            setState(6);
        }
        updateRenderPosition();
        updateShadow();
    }

    /**
     * Late particles and the overlay sprite, after the state logic.
     */
    private void updateAll(float delta) {
        updateDrop(delta);
        updateFloat(delta);
        updateOverlay();
    }

    /**
     * Default head spot by mood band: band 1 (38, 40), band 2 (36.5, 30), else blended by mood
     * over 9; a mood of 4.5 gives (37.75, 37.5) and -4.5 gives (37, 32.5).
     */
    private void placeHead(CGGeometry.CGPoint newPos) {
        float f1 = 37.5f;
        float f2 = 35f;
        if (variant == 1) {
            f1 = 38;
            f2 = 40;
        } else if (variant == 2) {
            f1 = 36.5f;
            f2 = 30;
        } else if (horizontalSpeed > 0) {
            float ratio = Math.min(horizontalSpeed / 9, 1.0f);
            f1 = 38 * (1 - ratio) + 37.5f * ratio;
            f2 = 40 * (1 - ratio) + 35 * ratio;
        } else if (horizontalSpeed < 0) {
            float ratio = Math.min(horizontalSpeed / -9, 1.0f);
            f1 = 36.5f * (1 - ratio) + 37.5f * ratio;
            f2 = 30 * (1 - ratio) + 35 * ratio;
        }
        // an infinite x asks for the default head position
        if (Float.isInfinite(newPos.x))
            headSprite.setPosition(f1, f2);
        else
            headSprite.setPosition(newPos.x, newPos.y);
    }

    /**
     * A lamb (growth below 1.0) that is idle or walking after 15 s of life starts growing in state
     * 25.
     */
    private void checkSpeedBoost() {
        if (this.delayTimer == 1.0F)
            return;
        if ((state == 1 || state == 2)
                && actionTime > 15) {
            setState(25);
        }
    }

    /**
     * Cheer hop (state 24): height = -7 * (p² - 9p + 11.25) with p = stateTime / 0.13, clamped at
     * 0; it leaves the ground at p = 1.5, peaks at 63 at p = 4.5 and lands at p = 7.5.
     */
    private void updateDive(float dt) {
        updateEvents(dt);
        float phase = stateTime / 0.13f;
        float height = bodyHeight = Math.max((phase * phase - 9 * phase + 11.25f) * -7, 0.0f);
        // The text appears once, 15 in front of the unit, once the hop passes phase 5.
        if (phase > 5 && isMirrored) {
            float xFix = facing == 1 ? 15 : -15;
            world.spawnText(position.x + xFix, position.y, height);
            isMirrored = false;
        }
        // Back to idle after 1.3 s.
        if (phase > 10) {
            setState(1);
            return;
        }
        updateShadow();
        updateRenderPosition();
    }

    /**
     * Tapped (state 4): after 0.15 s switch to the startled look once and mark it done with
     * infinity; the tint target flips once when the state is between 1 and 2 s old.
     */
    private void updateIntro(float dt) {
        if (!Float.isInfinite(flashTimer)) {
            float next;
            if (flashTimer > 0.15f) {
                clearActions();
                applyFrameSet(createEffect());
                eyeFrame = animTable.frames.getSnapEyesFrame();
                headFrame = animTable.frames.getSnapHeadFrame();
                startAnimation(7, 30);
                markDirty(4);
                actionsChanged = true;
                next = Float.POSITIVE_INFINITY;
            } else {
                next = flashTimer + dt;
            }
            flashTimer = next;
        }
        tintTimer += dt;
        if (tintTimer > 1 && tintTimer < 2) {
            tintTimer = 2;
            updateTint(color().b == 235 ? 255 : 235, dt);
        }
    }

    private void updateBadgeVisibility() {
        if (animator == null)
            return;
        if (badgeEnabled && isBadgeAllowed()) {
            animator.setVisible(true);
        } else
            animator.setVisible(false);
    }

    /**
     * Idle event scheduler: every 2 to 5 s it either ends the current event, or picks a weighted
     * event id, plays its sound and queues its animation, so events alternate with rests.
     */
    private void updateEvents(float delta) {
        eventTimer -= delta;
        if (eventTimer <= 0) {
            eventTimer = 2 + 3
                    * world.random.nextFloat();
            leftLocked = false;
            if (attackDelay != 0) {
                attackDelay = 0;
                if (pendingFrames != null) {
                    stopAction(pendingFrames, true);
                    stopSecondAttachment();
                    resetRotation();
                    pendingFrames = null;
                    spawnEffect(0);
                }
                return;
            }
            attackDelay = 1;
            int[][] normalActions = getNormalTable();
            int[][] frameActions = decodeStateFrames();
            int selected = -1;
            int mode = battle.getCondition();
            // Condition 15 waits 5 s without an event.
            if (mode == 15) {
                eventTimer = 5;
                return;
            }
            // These conditions pick only from the condition's table, leaving out the mood table.
            if (mode == 2 || mode == 8 || mode == 10
                    || mode == 5 || mode == 6
                    || mode == 12 || mode == 13) {
                // weighted pick from the frame actions only
                int total = frameActions.length;
                int sum = 0;
                for (int i = 0; i < total; ++i) {
                    sum += frameActions[i][1];
                }
                // nextInt needs a positive bound, so the chosen tables must hold a positive total
                // weight; with weights 3 and 1 a roll of 0 to 2 picks the first and 3 the second.
                int roll = world.random.nextInt(sum);
                for (int i = 0; i < total; ++i) {
                    roll -= frameActions[i][1];
                    if (roll < 0) {
                        selected = frameActions[i][0];
                        break;
                    }
                }
            } else {
                // weighted pick from both tables
                int total = normalActions.length + frameActions.length;
                int sum = 0;
                for (int i = 0; i < total; ++i) {
                    sum += i < normalActions.length ? normalActions[i][1]
                            : frameActions[i - normalActions.length][1];
                }
                int roll = world.random.nextInt(sum);
                for (int i = 0; i < total; ++i) {
                    int weight = i < normalActions.length ? normalActions[i][1]
                            : frameActions[i - normalActions.length][1];
                    int candidate = i < normalActions.length ? normalActions[i][0]
                            : frameActions[i - normalActions.length][0];
                    roll -= weight;
                    if (roll < 0) {
                        selected = candidate;
                        break;
                    }
                }
            }

            // The event sound can itself change the state, to 24 or 26.
            playActionSound(selected);
            int variantIdx = resolveSpriteId(selected);
            pendingFrames = animations.get(variantIdx);
            // Events of infinite duration keep the random 2 to 5 s timer.
            if (!Float.isInfinite(pendingFrames.duration)) {
                eventTimer = pendingFrames.duration;
            }
            resetRotation();
            playEffect(pendingFrames, 30);
        }
    }

    private boolean isBadgeAllowed() {
        return state != 3
                && state != 29
                && state != 40
                && state != 5 && state != 6
                && state != 14
                && state != 15
                && state != 35
                && state != 36
                && state != 8
                && state != 9
                && state != 10
                && state != 11;
    }

    /**
     * Picks a new wander target every 15 to 21 s, scaled by stress: x0.25 above 50, x0.625 at
     * 37.5, x2 at -37.5, x3 below -50.
     */
    private void updateFlip(float dt) {
        if (!active)
            return;
        // Skips the first frame of a state.
        if (spawnTimer <= 0 && stateTime > dt) {
            spawnTimer = 15 + 6 * world.random.nextFloat();
            if (battle.stress > 50)
                spawnTimer *= 0.25f;
            else if (battle.stress > 25)
                spawnTimer *= 1 - (battle.stress - 25) * 0.75f / 25;
            else if (battle.stress < -50)
                spawnTimer *= 3;
            else if (battle.stress < -25)
                spawnTimer *= (-battle.stress - 25) * 2 / 25 + 1;
            pickSpawnPoint();
        } // spawn next
        spawnTimer -= dt;
    }

    /**
     * Random wander target: sideways away from a wall it touches or in a random direction, by one
     * to one-and-a-half widths plus up to half the world width, clamped inside the walls, with a
     * vertical shift no larger than the horizontal distance covered.
     */
    private void pickSpawnPoint() {
        float signX, signY;
        float offset;
        CGGeometry.CGSize size = contentSize();
        float leftWallpos = size.width / 2;
        float rightWallpos = world.getWorldWidth() - leftWallpos;
        float bottomWallpos = 0;
        float topWallpos = world.getWorldHeight();
        float abSearch = size.width;
        float amplitude = world.getWorldWidth() / 2;
        float searchSpace = world.getWorldHeight() / 2;
        if (position.x == leftWallpos // left wall
                || position.x != rightWallpos && world.random.nextBoolean())
            signX = 1;
        else
            signX = -1;
        if (position.y == bottomWallpos // floor
                || position.y != topWallpos && world.random.nextBoolean())
            signY = 1;
        else
            signY = -1;

        offset = world.random.nextFloat() * amplitude + abSearch;
        offset = offset * signX + position.x;
        if (offset < leftWallpos) // left wall
            offset = leftWallpos;
        if (offset > rightWallpos) // right wall
            offset = rightWallpos;
        float targetX = offset;
        // Horizontal distance actually covered after clamping, positive.
        float reach = (targetX - position.x) / signX;
        if (!(reach > searchSpace))
            searchSpace = reach;

        // vertical offset limited by the horizontal distance
        offset = world.random.nextFloat() * searchSpace * 2 - searchSpace;
        offset = position.y + signY * offset;
        if (offset < bottomWallpos) // floor
            offset = bottomWallpos;
        moveTo(targetX, offset > topWallpos ? topWallpos : offset);
    }

    private void updateOverlay() {
        if (controller != null) {
            controller.configure(facing, world.getTiltX(),
                    battle.charge != 0);
            if (!controller.isActive()) {
                controller = null;
            }
        }
    }

    /**
     * Child sprite with the given anchor that honours the parent's transform.
     */
    private CCSprite createSprite(CCSpriteFrame frame, float ax, float ay) {
        CCSprite spr = CCSprite.spriteWithSpriteFrame(frame);
        spr.setAnchorPoint(ax, ay);
        spr.setHonorParentTransform(7);
        return spr;
    }

    /**
     * Eases the grey level toward h by weight r: from 255 toward 215 with r = 0.016 gives 255 *
     * 0.884 + 215 * 0.116, about 250.
     */
    private void updateTint(int h, float r) {
        int previous = tintValue;
        tintValue = (int) (previous * (.9f - r) + h * (.1f + r));
        float orig = tintLevel;
        // The wave strength rises 2 per second to 1 while cold or at extreme energy and falls back
        // otherwise.
        if (tintLevel < 1 - 2 * r) {
            tintLevel += 2 * r;
        } else {
            tintLevel = 1;
        }
        int red = tintValue;
        int green = tintValue;
        int blue = tintValue;
        if (battle.temperature < -50) {
            // sin - 1 runs from -2 to 0, so when cold red dips to 80%, green to 98% and blue to
            // 60% of the grey level at full strength.
            float wave = (float) Math.sin(actionTime * 4) - 1;
            red = ((int) (10 * wave * tintLevel) + 100) * tintValue / 100;
            green = ((int) (1 * wave * tintLevel) + 100) * tintValue / 100;
            blue = tintValue * ((int) (wave * 20 * tintLevel) + 100) / 100;
        } else if (battle.energy < -50) {
            float wave = (float) Math.sin(actionTime * 4) - 1;
            red = ((int) (6 * wave * tintLevel) + 100) * tintValue / 100;
            green = ((int) (wave * 3 * tintLevel) + 100) * tintValue / 100;
            blue = tintValue * 100 / 100;
        } else if (battle.energy > 50) {
            float wave = (float) Math.sin(actionTime * 4) - 1;
            red = tintValue * 100 / 100;
            green = ((int) (3 * wave * tintLevel) + 100) * tintValue / 100;
            blue = tintValue * ((int) (wave * 6 * tintLevel) + 100) / 100;
        } else if (tintLevel > 0 + 2 * r) {
            tintLevel -= 2 * r;
        } else {
            tintLevel = 0;
        }
        // Colours are only pushed when the grey changed or a wave was showing.
        if (previous != tintValue || orig > 0) {
            setColor(red, green, blue);
            headSprite.setColor(red, green, blue);
            tailSprite.setColor(red, green, blue);
            glowSprite.setColor(red, green, blue);
            bodySprite2.setColor(red, green, blue);
            bottomSprite.setColor(red, green, blue);
            eyeSprite.setColor(red, green, blue);
        }
    }

    /**
     * Below -50 temperature, drips near the head at intervals of 2 + temperature / 50 + 0.25 to
     * 0.5 s; at -75 that is 0.75 to 1 s.
     */
    private void updateDrop(float delta) {
        if (battle.temperature < -50 && (cooldown -= delta) < 0) {
            float offsetR = -35
                    + 20 * world.random.nextFloat();
            if (facing == 1) {
                offsetR *= -1;
            }
            float offsetY = headSprite.position.y - 15
                    + 20 * world.random.nextFloat();
            world.spawnSplash(position.x + offsetR,
                    position.y, bodyHeight + offsetY);
            cooldown = 2
                    + battle.temperature / 50
                    + 0.25f + 0.25f * world.random.nextFloat();
        }
    }

    /**
     * Shadow fades from opacity 50 on the ground to 35 at world height and shrinks from full to
     * 0.75 size, mirrored like the body.
     */
    private void updateShadow() {
        shadowSprite.setOpacity(Math.round(Math.max(0,
                -(15 / world.getWorldHeight()) * bodyHeight + 50)));
        float percentage = Math.max(0, -0.25f / world.getWorldHeight() * bodyHeight + 1);
        shadowSprite.setScaleX((facing == -1 ? baseScale
                : -baseScale) * percentage);
        shadowSprite.setScaleY(baseScale * percentage);
    }

    /**
     * Adds the swing offset and height to anchorPoint and places shadow and body; anchorPoint must
     * hold the ground point when called, which is why callers take both out first.
     */
    private void syncSprites() {
        shadowSprite
                .setPosition(anchorPoint.x + offsetX,
                        anchorPoint.y + -2.5f);
        anchorPoint.set(anchorPoint.x + offsetX,
                anchorPoint.y + getBodyHeight());
        super.setPosition(anchorPoint.x,
                anchorPoint.y + baseScale * -2);
    }

    /**
     * The final state 15 accepts no change; a change to another state drops the queued animation,
     * stops tracked actions and sound slot 1, then clears the reaction flags before
     * applyTransition sets them again.
     */
    private void setState(int newState) {
        if (state == 15)
            return;
        lastState = null;
        // Re-entering the same state keeps the running actions.
        boolean z = canTransition(state, newState);
        if (z) {
            clearActions();
            stopSecondAttachment();
            markDirty(newState);
            actionsChanged = true;
        }
        dropFlag = frozen = false;
        battle.locked = false;
        int lastS = state;
        state = newState;
        stateTime = 0;
        wetLookChanged = false;
        // A dance (32) and a balloon flight (29) count for challenges 22 and 31 while they last.
        if (lastS == 32) world.stats.undoWater();
        if (lastS == 29) world.stats.undoPair();
        if (newState == 32) world.stats.registerWater();
        if (newState == 29) world.stats.registerPair();
        updateBadgeVisibility();
        applyTransition(lastS, newState);
    }

    /**
     * Sled (states 37 to 39): angleLimit falls 200 per second from 100, adding to the speed while
     * positive and braking once negative; walls within 20 and a full stop turn the unit around.
     */
    private void updateByState(float delta) {
        // A held ball follows the unit.
        if (battle.target != null && battle.target.behavior instanceof FlingableBall)
            ((FlingableBall) battle.target.behavior).setPosition2(position.x, position.y);
        switch (state) {
            case 37:
                angleLimit -= 200 * delta;
                if (speed > 0)
                    speed += angleLimit * delta;
                else if (speed < 0)
                    speed -= angleLimit * delta;
                position.x += delta * speed;
                // After 0.5 s the push has run out and braking begins.
                if (angleLimit < 0)
                    setState(38);
                else if (position.x < 20 ||
                        position.x > world.getWorldWidth() - 20) {
                    reverseDirection();
                }
                break;
            case 38:
                angleLimit -= 200 * delta;
                if (speed > 0) {
                    speed += angleLimit * delta;
                    if (speed < 0)
                        speed = 0;
                } else if (speed < 0) {
                    speed -= angleLimit * delta;
                    if (speed > 0)
                        speed = 0;
                }
                if (frozen && stateTime > 0.25f)
                    frozen = false;
                position.x += delta * speed;
                // Under 15 per second the sled coasts to a stop.
                if (Math.abs(speed) < 15) {
                    setState(39);
                } else if (position.x < 20 ||
                        position.x > world.getWorldWidth() - 20) {
                    reverseDirection();
                }
                break;
            case 39:
                angleLimit -= 200 * delta;
                if (speed > 0) {
                    speed += angleLimit * delta;
                    if (speed < 0)
                        speed = 0;
                } else if (speed < 0) {
                    speed -= angleLimit * delta;
                    if (speed > 0)
                        speed = 0;
                }
                position.x += delta * speed;
                // At a stop the sled turns around, reversing a speed of 0.
                if (Math.abs(speed) == 0) {
                    decayTimer = 0;
                    reverseDirection();
                } else if (position.x < 20 ||
                        position.x > world.getWorldWidth() - 20) {
                    reverseDirection();
                }
                break;
            default:
                return;
        }
        updateRenderPosition();
    }

  private void refreshController() {
    BaseEffectSprite controller = this.controller;
    if (controller != null) {
      controller.prepare();
    }
  }

  // An infinite x places the tail at its default spot, shifted by the horizontal speed.
  private void placeTail(CGGeometry.CGPoint point) {
    // An infinite x means "no explicit spot": the tail is placed at its default offset for the
    // current variant instead of at the given point.
    if (Float.isInfinite(point.x)) {
      float x = 80.0F;
      float y = 25.0F;
      int variant = this.variant;
      if (variant != 1) {
        if (variant != 2) {
          float horizontalSpeed = this.horizontalSpeed;
          if (horizontalSpeed > 0.0F) {
            // The blend weight grows with speed and is capped at 1 from a speed of 9. For example,
            // a speed of 4.5 gives a weight of 0.5, so the tail sits at (79.5, 28). A negative
            // speed of the same size gives (79.5, 24).
            float weight = Math.min(horizontalSpeed / 9.0F, 1.0F);
            float rest = 1.0F - weight;
            x = 80.0F * weight + 79.0F * rest;
            y = weight * 25.0F + rest * 31.0F;
          } else if (horizontalSpeed < 0.0F) {
            float weight = Math.min(horizontalSpeed / -9.0F, 1.0F);
            float rest = 1.0F - weight;
            x = 80.0F * weight + 79.0F * rest;
            y = weight * 25.0F + rest * 23.0F;
          }
        } else {
          x = 79.0F;
          y = 23.0F;
        }
      } else {
        x = 79.0F;
        y = 31.0F;
      }
      tailSprite.setPosition(x, y);
    } else {
      tailSprite.setPosition(point.x, point.y);
    }
  }

  /**
   * Steps the three sound slots; a slot older than 5 s is freed but its sound is still updated
   * this pass, and while paused sounds in state 0 are not updated.
   */
  private void updateEffects() {
    int i = 0;
    while (true) {
      Effect[] attachments = this.attachments;
      if (i >= attachments.length) {
        return;
      }
      Effect effect = attachments[i];
      if (effect != null) {
        // effects older than five seconds give up their slot
        if (actionTime - attachTimes[i] > 5.0F) {
          attachments[i] = null;
        }
        if (!world.paused || effect.getState() != 0) {
          effect.update();
          effect.updateFade();
          if (effect.getState() == 3) {
            this.attachments[i] = null;
          }
        }
      }
      i++;
    }
  }

  /**
   * Tapped unit not held: after 0.25 s it moves away from targetX and targetY to a free spot
   * nearby.
   */
  private void chooseWanderPoint() {
    if (attackIndex == 0 && stateTime > 0.25F) {
      CGGeometry.CGSize size = contentSize();
      float minX = size.width / 2.0F;
      float maxX = world.getWorldWidth() - minX;
      float maxY = world.getWorldHeight();
      float targetX = this.targetX;
      CGGeometry.CGPoint anchor = anchorPoint;
      float dx = targetX - anchor.x;
      float signX = dx >= 0.0F ? -1.0F : 1.0F;
      float signY = !(this.targetY - size.height / 2.0F - anchor.y >= 0.0F) ? 1.0F : -1.0F;
      float offsetX = signX * (world.random.nextFloat() * 15.0F + size.width / 2.0F);
      float offsetY = signY * (world.random.nextFloat() * 15.0F * 2.0F);
      // A shift steeper than level gets an extra width sideways.
      float shiftX = Math.abs(offsetX) < Math.abs(offsetY) ? offsetX + size.width : offsetX;
      CGGeometry.CGPoint anchor1 = anchorPoint;
      float x = anchor1.x + shiftX;
      float y = anchor1.y + offsetY;
      // After these comparisons minX holds x clamped between the wall limits and maxY holds y
      // capped at the world height.
      if (!(x > maxX)) {
        maxX = x;
      }
      if (!(maxX < minX)) {
        minX = maxX;
      }
      if (!(y > maxY)) {
        maxY = y;
      }
      float clampedY = !(maxY < 0.0F) ? maxY : 0.0F;
      world.getListenerNodes().findFreePoint(minX, clampedY, 50.0F, this.forceVector);
      CGGeometry.CGPoint forceVector = this.forceVector;
      moveTo(forceVector.x, forceVector.y);
    }
  }

  // Runs the per-frame logic of the current state.
  private void updateState(float f) {
    int state = this.state;
    float opponentY = 0.0F;
    int nextState;
    switch (state) {
      case 1:
        handleFall(f);
        // A wet-look change with no event playing rebuilds the idle set with the new look.
        if (attackDelay == 0 && wetLookChanged) {
          stopAction(savedFrames, false);
          behaviorMode = variant;
          playEffect(savedFrames = createEffect(), 30);
          applyFrameSet(savedFrames);
          wetLookChanged = false;
        }
        updateEvents(f);
        break;
      case 2:
        if (queuedFrames == null && wetLookChanged) {
          stopAction(savedFrames, false);
          updateFrame(true);
          wetLookChanged = false;
        }
        updateMovement(f);
        handleFall(f);
        return;
      case 3:
        {
          if (attackIndex != 0) {
            updateTrail(f);
          }
          float flashTimer = this.flashTimer;
          // After 0.25 s carried the head returns to standing once, and negative infinity stops
          // the count.
          if (flashTimer > 0.25F) {
            this.headSprite.setDisplayFrame(animTable.frames.getStandingHeadFrame());
            this.flashTimer = Float.NEGATIVE_INFINITY;
          } else {
            this.flashTimer = flashTimer + f;
          }
          if (wetLookChanged) {
            wetLookChanged = false;
            stopAnimation(8, false);
            stopAnimation(62, false);
            finishAction();
          }
          return;
        }
      case 4:
        updateIntro(f);
        chooseWanderPoint();
        return;
      case 5:
        updateMotion(f);
        return;
      case 6:
        // Landing waits for landing animation 10, then shows the base frame; a unit past a world
        // edge walks back inside, since moveTo clamps the target.
        if (stateTime < this.animations.get(10).duration) {
          return;
        }
        currentFrame = createEffect().firstFrame;
        stopAnimation(10, true);
        stopAnimation(61, true);
        if (!isInBounds(this.position.x)) {
          CGGeometry.CGPoint position = this.position;
          moveTo(position.x, position.y);
          return;
        }
        setState(1);
        return;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        updateState2(f);
        return;
      case 12:
        {
          SheepActionFactory.ActionSet pendingFrames = this.pendingFrames;
          // The hit ends after 0.8 s; a unit that an event hit this frame panics into behaviour 9.
          if (pendingFrames != null && stateTime > attackChargeThreshold) {
            stopAction(pendingFrames, true);
            setState(1);
            if (this.wasHit) {
              playSound(SoundManager.panickingSoundIds, 0, 0.8F, 60);
              this.battle.setState(9);
              this.battle.currentBehavior.setTarget(this);
              this.battle.currentBehavior.start(1.0F);
            }
            return;
          }
          // After 0.16 s the hit passes once to grounded units of other groups nearby with one
          // less in the chain, then to nearby world entities and map nodes.
          if (stateTime > attackChargeThreshold * attackChargeFactor && pendingHits > 0) {
            SpatialGrid grid = world.grid;
            CGGeometry.CGPoint position = this.position;
            for (Movable movable : grid.query(position.x, position.y, attackRange2, 1.0F, 0)) {
              if (movable instanceof BattleUnit) {
                BattleUnit unit = (BattleUnit) movable;
                int otherGroup = unit.countdown;
                int ownGroup = this.countdown;
                if (otherGroup != ownGroup) {
                  unit.onScore(ownGroup, pendingHits - 1, this.bounceCount);
                }
              }
            }
            SpatialGrid grid1 = world.grid;
            CGGeometry.CGPoint position1 = this.position;
            for (Movable movable : grid1.query(position1.x, position1.y, attackRange2, 1.0F, 1)) {
              if (movable instanceof WorldEntity) {
                ((WorldEntity) movable).onScore(this.countdown, pendingHits - 1, this.bounceCount);
              }
              if (movable instanceof MapObjectNode) {
                ((MapObjectNode) movable).onScore(this.countdown, pendingHits - 1, this.bounceCount);
              }
            }
            pendingHits = 0;
          }
          return;
        }
      case 13:
        // Eating: the food decays and mood rises 0.5 per second; after 3 s or when the food is
        // used up the unit chews.
        fieldModel.behavior.decay(f);
        applyForce(f * 0.5F, 0);
        if (!(stateTime > 3.0F) && !(fieldModel.behavior.getAltitude() <= 0.0F)) {
          return;
        }
        nextState = 18;
        setState(nextState);
        return;
      case 14:
        // Dying ends in the final state once animation 25 has played.
        if (stateTime > this.animations.get(25).duration) {
          nextState = 15;
          setState(nextState);
          return;
        }
        return;
      case 16:
        {
          NeedsController battle = this.battle;
          BattleUnit opponent = battle.partner;
          // With neither partner nor target the love is over.
          if (opponent == null && battle.target == null) {
            setState(1);
            return;
          }
          float elapsed = stateTime;
          if (elapsed > 3.0F) {
            // Of a pair entering love together, the first to pass 3 s spawns it; the second then
            // finds its partner already in state 17.
            if (opponent != null && opponent.state == 16 && world.getObjectCount() < 100) {
              Pasture world = this.world;
              CGGeometry.CGPoint position = this.position;
              float x = position.x;
              CGGeometry.CGPoint opponentPosition = this.battle.partner.position;
              world.spawnMissile((x + opponentPosition.x) / 2.0F, (position.y + opponentPosition.y) / 2.0F, baseScale);
            }
            nextState = 17;
            setState(nextState);
            return;
          }
          // On the first frame a partner not yet in love restarts the wait, and one that cannot
          // join ends it.
          if (elapsed <= f) {
            if (opponent != null && opponent.state != 16) {
              stateTime = 0.0F;
              // an opponent that can't join leaves this one to part: idle, its pairing ends
              if (!opponent.canJoinLove()) setState(1);
            }
            return;
          }
          if (this.pendingFrames == null) {
            CGGeometry.CGPoint otherPosition;
            if (opponent != null && battle.target == null) {
              otherPosition = opponent.position;
              opponentY = otherPosition.y;
            } else {
              MapObjectNode target = battle.target;
              if (target != null && opponent == null) {
                otherPosition = target.getPosition();
                opponentY = otherPosition.y;
              }
            }
            SparseArray<SheepActionFactory.ActionSet> animations;
            int index;
            // A partner lower on screen plays set 20 (wet 70), otherwise 19 (wet 69); with neither
            // partner nor target y stays 0.
            if (opponentY < this.position.y) {
              if (isWet()) {
                animations = this.animations;
                index = 70;
              } else {
                animations = this.animations;
                index = 20;
              }
            } else if (isWet()) {
              animations = this.animations;
              index = 69;
            } else {
              animations = this.animations;
              index = 19;
            }
            this.pendingFrames = animations.get(index);
            playEffect(this.pendingFrames, 30);
          }
          return;
        }
      case 17:
        if (this.pendingFrames == null) {
          int choice = world.random.nextInt(2);
          if (choice != 0) {
            if (choice == 1) {
              this.pendingFrames = this.animations.get(45);
            }
          } else {
            this.pendingFrames = this.animations.get(44);
          }
          playEffect(this.pendingFrames, 30);
        }
        if (stateTime > 3.0F) {
          setState(1);
        }
        break;
      case 18:
        if (stateTime > 2.5F) {
          setState(1);
          return;
        }
        return;
      case 19:
        // Intent walking turns into walking once no event plays; entering it sets animSpeed to 0.
        if (attackDelay == 0 && stateTime > animSpeed) {
          setState(2);
          return;
        }
        updateEvents(f);
        return;
      case 20:
        if (stateTime < this.animations.get(23).duration) {
          return;
        }
        nextState = 21;
        setState(nextState);
        return;
      case 21:
        if (wetLookChanged) {
          wetLookChanged = false;
          stopAction(baseFrames, false);
          loadState(24);
          if (isWet()) {
            applyAnimation(56);
          }
          playEffect(baseFrames, 30);
        }
        // deathTimer counts down across frames; when it runs out the sheep falls asleep again
        // (state 20), turning over in its sleep.
        if ((deathTimer -= f) <= 0.0F) {
          fallAsleep();
        }
        // Energy rises 0.2 each frame while asleep.
        this.battle.addEnergy(0.2F);
        return;
      case 22:
        if (stateTime < this.animations.get(10).duration) {
          return;
        }
        currentFrame = createEffect().firstFrame;
        stopAnimation(10, true);
        stopAnimation(61, true);
        setState(1);
        return;
      case 23:
        fieldModel.behavior.decay(f);
        applyForce(f * 0.5F, 0);
        // Drinking ends when the water is gone, or after 3 s unless hydration is below 0, which
        // sets the clock back to 1 s for 2 more seconds.
        if (fieldModel.behavior.getWaterLevel() <= 0.0F) {
          setState(1);
          return;
        }
        if (stateTime > 3.0F) {
          if (this.battle.hydration < 0.0F) {
            stateTime = 1.0F;
            return;
          }
          setState(1);
          return;
        }
        return;
      case 24:
        updateDive(f);
        return;
      case 25:
        // Growing: after 0.5 s progress rises 1.5 per second, so growth completes about 0.67 s
        // later.
        if (stateTime > 0.5F) {
          if ((fadeProgress += f * 1.5F) >= 1.0F) {
            fadeProgress = 1.0F;
            completeFade();
            setState(1);
          }
          updateFade();
        }
        return;
      case 26:
        updateJump(f);
        return;
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 40:
      case 42:
        updateBehavior(f);
        return;
      case 37:
      case 38:
      case 39:
        updateByState(f);
        return;
      case 41:
        updateBurst(f);
        return;
      default:
        return;
    }
    updateFlip(f);
  }

  private int[][] getNormalTable() {
    int behaviorMode = this.behaviorMode;
    if (behaviorMode != 0) {
      if (behaviorMode != 1) {
        if (behaviorMode != 2) {
          return SheepActionFactory.defaultTable;
        }
        return SheepActionFactory.modeTwoTable;
      }
      if (!world.reducedEffects) {
        if (world.flock.size() + world.getReserveCount() < 3) {
          return SheepActionFactory.smallTable;
        }
        return SheepActionFactory.largeTable;
      }
      return SheepActionFactory.basicTable;
    }
    return SheepActionFactory.modeZeroTable;
  }

  /**
   * Item and special states; 27, 28 and 33 leave to idle through the setState at the end, and the
   * slot machine (42) waits for the machine to be ready.
   */
  private void updateBehavior(float f) {
    int state = this.state;
    if (state != 42) {
      float sway = 0.0F;
      int nextState;
      switch (state) {
        case 27:
        case 28:
          // An owned unit stays highlighted; otherwise the countdown set on entry runs out.
          if (!hasOwner && (animSpeed -= f) <= 0.0F) {
            break;
          }
          return;
        case 29:
          if (attackIndex != 0) {
            updateTrail(f);
            // While held the balloon string tilts 1.25 times the body, mirrored by facing.
            float tiltFactor = facing == -1 ? -1.25F : 1.25F;
            attachedNode.setRotation(tiltFactor * tiltAngle);
          } else if (tiltAngle != 0.0F) {
            tiltAngle = 0.0F;
            setRotation(0.0F);
            attachedNode.setRotation(0.0F);
          }
          if ((balloonCount = ((ChainLine) attachedNode).getBalloonsLeft()) > 0.0F) {
            animSpeed += f;
            if (wetLookChanged) {
              if (isWet()) {
                stopAnimation(91, false);
                startAnimation(92, 30);
                applyAnimationAt(92);
              } else {
                stopAnimation(92, false);
                startAnimation(91, 30);
                applyAnimationAt(91);
              }
            }
            // bodyHeight moves toward the limit at 10 units per second. The limit rises with time
            // and progress, and the value snaps to the limit when a step would overshoot it.
            float limit = Math.min(animSpeed * 10.0F, balloonCount * 20.0F);
            float bodyHeight = this.bodyHeight;
            if (bodyHeight < limit) {
              if (!((this.bodyHeight = bodyHeight + f * 10.0F) > limit)) {
                updateRenderPosition();
                return;
              }
            } else {
              if (!(bodyHeight > limit)) {
                return;
              }
              if (!((this.bodyHeight = bodyHeight - f * 10.0F) < limit)) {
                updateRenderPosition();
                return;
              }
            }
            this.bodyHeight = limit;
            updateRenderPosition();
            return;
          }
          // animSpeed becomes a countdown from 0; half a second after the last balloon the unit
          // falls, or is carried if still held.
          if (animSpeed > 0.0F) {
            animSpeed = 0.0F;
          }
          if ((animSpeed -= f) < -0.5F) {
            if (attackIndex != 0) {
              nextState = 3;
              setState(nextState);
              return;
            }
            setState(5);
            return;
          }
          return;
        case 30:
          // Pool: the body bobs between 2.5 and 5.5 and glows; after 30 s it hops 87.5 forward,
          // and a hop that starts gives mood source 7.
          bodyHeight = (float) Math.sin((animSpeed += f) * 2.0F) * 1.5F + 4.0F;
          this.battle.glow = 1.0F;
          if (stateTime >= 30.0F) {
            CGGeometry.CGPoint position = this.position;
            float x = position.x;
            moveTowards(null, 1, facing == 1 ? x + 87.5F : x - 87.5F, position.y, 0.0F);
            if (this.state != 30) {
              applyForce(5.0F, 7);
              return;
            }
          }
          return;
        case 31:
          {
            // aggression acts as vertical speed, pulled down by a fifth of world gravity.
            // bodyHeight never drops below zero.
            float verticalSpeed = velocityY -= world.getGravity() * 0.2F * f;
            if ((bodyHeight += verticalSpeed * f) < 0.0F) {
              bodyHeight = 0.0F;
            }
            CGGeometry.CGPoint position = this.position;
            float x = position.x;
            CGGeometry.CGPoint home = homePoint;
            float homeX = home.x;
            float limitX;
            // Horizontal motion runs toward the hop target at speed times dirX and never passes
            // it; vertical motion does the same with dirY.
            if (x < homeX) {
              float newX = position.x = x + speed * f * dirX;
              limitX = home.x;
              if (newX > limitX) {
                position.x = limitX;
              }
            } else if (x > homeX) {
              float newX = position.x = x - speed * f * dirX;
              limitX = home.x;
              if (newX < limitX) {
                position.x = limitX;
              }
            }
            int roundedY = Math.round(position.y);
            CGGeometry.CGPoint position1 = this.position;
            float y = position1.y;
            CGGeometry.CGPoint home1 = homePoint;
            float homeY = home1.y;
            float limitY;
            if (y < homeY) {
              float newY = position1.y = y + speed * f * dirY;
              limitY = home1.y;
              if (newY > limitY) {
                position1.y = limitY;
              }
            } else if (y > homeY) {
              float newY = position1.y = y - speed * f * dirY;
              limitY = home1.y;
              if (newY < limitY) {
                position1.y = limitY;
              }
            }
            updateRenderPosition();
            if (Math.round(this.position.y) != roundedY) {
              updateDepth();
            }
            if (velocityY < 0.0F) {
              float bodyHeight = this.bodyHeight;
              float animSpeed = this.animSpeed;
              // The hop ends when descending to the landing height moveTowards stored in
              // animSpeed: a raised landing interacts with the target, a ground landing goes to
              // the landing state.
              if (bodyHeight <= animSpeed) {
                this.bodyHeight = animSpeed;
                this.position.set(homePoint);
                if (this.animSpeed > 0.0F) {
                  MapObjectNode station = this.battle.target;
                  if (station.behavior instanceof SwingingCharm && ((SwingingCharm) station.behavior).getAttached() == null) {
                    tryCapture();
                    return;
                  }
                  MapObjectNode station1 = this.battle.target;
                  // A trampoline landing counts as a fall at -600.
                  if (station1.behavior instanceof Pickup && bounceFrom(station1, 0.0F, -600.0F)) {
                    return;
                  }
                  if (this.battle.target.behavior instanceof FlingableBall) {
                    tryAttack();
                    return;
                  }
                  setState(5);
                  return;
                }
                setState(6);
                return;
              }
            }
            return;
          }
        case 32:
          {
            // Dancing adds mood from source 6 every 4 s.
            if ((animSpeed -= f) <= 0.0F) {
              applyForce(1.6666666F, 6);
              animSpeed = 4.0F;
            }
            if (wetLookChanged) {
              int animation;
              if (isWet()) {
                if (isTagRunning(animations.get(95))) {
                  stopAnimation(95, false);
                  startAnimation(96, 30);
                } else {
                  stopAnimation(97, false);
                  animation = 98;
                  startAnimation(animation, 30);
                }
              } else if (isTagRunning(animations.get(96))) {
                stopAnimation(96, false);
                startAnimation(95, 30);
              } else {
                stopAnimation(98, false);
                animation = 97;
                startAnimation(animation, 30);
              }
              wetLookChanged = false;
            }
            NeedsController battle = this.battle;
            // The dance ends at very low health, after 15 s, or when the dance target stops.
            if (!(battle.health < -70.0F) && !(stateTime > 15.0F) && ((SheepActor) battle.target.behavior).isActive()) {
              return;
            }
            nextState = 33;
            setState(nextState);
            return;
          }
        case 33:
          handleFall(f);
          if (attackDelay == 0 && wetLookChanged) {
            stopAction(savedFrames, false);
            behaviorMode = variant;
            playEffect(savedFrames = createEffect(), 30);
            applyFrameSet(savedFrames);
            wetLookChanged = false;
          }
          updateEvents(f);
          updateFlip(f);
          // After dancing the unit behaves as idle for 5 s.
          if (stateTime >= 5.0F) {
            break;
          }
          return;
        case 34:
          {
            // On the trampoline the unit drifts at a tenth of its speed.
            float moveX = dirX;
            if (moveX != 0.0F || dirY != 0.0F) {
              CGGeometry.CGPoint position = this.position;
              float x = position.x;
              float moveSpeed = speed;
              position.x = x + moveSpeed * 0.1F * moveX * f;
              position.y += moveSpeed * 0.1F * dirY * f;
            }
            float elapsed = stateTime;
            // First 0.09 s: bodyHeight is damped but held at no less than 10. Next 0.09 s: it rises
            // linearly from 10 to 20, so at 0.135 s it is 15. The trap offset 20 - bob reaches 0
            // as the state ends.
            if (elapsed < 0.09F) {
              float damping = velocityY *= 0.9F;
              if ((bodyHeight *= damping * f) < 10.0F) {
                bodyHeight = 10.0F;
              }
            } else {
              if (!(elapsed < 0.18F)) {
                // Leaves with the rebound speed bounceFrom stored in animSpeed.
                velocityY = animSpeed;
                ((Pickup) this.battle.target.behavior).recordPeak(0.0F);
                setState(5);
                applyForce(0.5F, 10);
                return;
              }
              bodyHeight = (elapsed - 0.09F) * 10.0F / 0.09F + 10.0F;
            }
            ((Pickup) this.battle.target.behavior).recordPeak(20.0F - bodyHeight);
            updateRenderPosition();
            return;
          }
        case 35:
          {
            // Fire ring jump over 0.2 s: progress 0.7 gives 28 + 13.2 = 41.2 and progress 1 about
            // 52, then a launch at 200 into the fall.
            float progress = Math.min(1.0F, stateTime / 0.2F);
            float offset = progress - 0.7F;
            bodyHeight = progress * 40.0F + (1.0F - offset * offset) * 0.33F * 40.0F;
            this.position.x += speed * f;
            updateRenderPosition();
            if (stateTime >= 0.2F) {
              velocityY = 200.0F;
              world.effects.play(29);
              setState(5);
              return;
            }
            return;
          }
        case 36:
          if (attackIndex != 0) {
            updateTrail(f);
          } else if (tiltAngle != 0.0F) {
            tiltAngle = 0.0F;
            setRotation(0.0F);
          }
          if (((DelayTimer) attachedNode).isRunning2()) {
            float elapsed = animSpeed += f;
            if (attackIndex == 0) {
              fadeTime += f;
              // Broom height eases at 10 per second toward min(10t, 75) plus a bob of 5.
              float limit = Math.min(elapsed * 10.0F, 75.0F) + (float) Math.sin(fadeTime) * 5.0F;
              float bodyHeight = this.bodyHeight;
              if (bodyHeight < limit) {
                if ((this.bodyHeight = bodyHeight + f * 10.0F) > limit) {
                  this.bodyHeight = limit;
                }
                updateRenderPosition();
              } else if (bodyHeight > limit) {
                if ((this.bodyHeight = bodyHeight - f * 10.0F) < limit) {
                  this.bodyHeight = limit;
                }
                updateRenderPosition();
              }
              // The sway flips facing and drifts the body up to 3.5 per frame.
              sway = (float) Math.cos(fadeTime) * 3.5F;
              if (sway < 0.0F) {
                facing = -1;
                updateDepth();
              } else if (sway > 0.0F) {
                facing = 1;
                updateDepth();
              }
            }
            CGGeometry.CGPoint position = this.position;
            position.set(position.x + sway, position.y);
            updateRenderPosition();
            return;
          }
          // Once the broom stops, the same half-second countdown as the balloons leads to the fall
          // or the carried state.
          if (animSpeed > 0.0F) {
            animSpeed = 0.0F;
          }
          if ((animSpeed -= f) < -0.5F) {
            if (attackIndex != 0) {
              nextState = 3;
              setState(nextState);
              return;
            }
            setState(5);
            return;
          }
          return;
        default:
          return;
      }
      setState(1);
    } else {
      MapObjectBehavior behavior = this.battle.target.behavior;
      if (!(behavior instanceof SlotMachine)) {
        return;
      }
      SlotMachine slotMachine = (SlotMachine) behavior;
      // The slot machine reports its result and the unit returns to idle.
      if (slotMachine.isAnimating()) {
        setState(1);
        slotMachine.showResult(this);
      }
    }
  }

  private void linkAnimations(int first, int second) {
    linkActions(animations.get(first), animations.get(second));
  }

  /**
   * Cake jump (state 41): height = -10 * (p² - 6p - 3.25) with p = stateTime / 0.13, so it starts
   * at 32.5, peaks at 122.5 at p = 3, lands at p = 6.5 and splashes on the ground until p = 9.
   */
  private void updateBurst(float f) {
    float phase = stateTime / 0.13F;
    bodyHeight = Math.max((phase * phase - 6.0F * phase - 3.25F) * -10.0F, 0.0F);
    if (phase > 9.0F) {
      setState(1);
      return;
    }
    spawnBurstParticles();
    updateRenderPosition();
  }

    /**
     * Idle event table for the needs condition; condition 14 has its own table for mood band 2.
     */
    private int[][] decodeStateFrames() {
        switch (battle.getCondition()) {
            case 2: return SheepActionFactory.PAIRS_46;
            case 3: return SheepActionFactory.EMPTY_PAIRS_O;
            case 4: return SheepActionFactory.EMPTY_PAIRS_Q;
            case 5: return SheepActionFactory.GRAZE_RANGES;
            case 6: return SheepActionFactory.HOP_RANGES;
            case 7: return SheepActionFactory.EMPTY_PAIRS_P;
            case 8: return SheepActionFactory.PAIRS_48_50;
            case 9: return SheepActionFactory.EMPTY_INT_PAIRS;
            case 10: return SheepActionFactory.LOOK_RANGES;
            case 12: return SheepActionFactory.HAPPY_RANGES;
            case 13: return SheepActionFactory.DRENCHED_RANGES;
            case 14: {
                if (variant == 2) return SheepActionFactory.HEAD_OFFSETS;
                return SheepActionFactory.CALM_RANGES;
            }
            case 15: return SheepActionFactory.EMPTY_PAIRS_V;
        }
        return SheepActionFactory.EMPTY_PAIRS;
    }

    // Copies all of base into the base frame set, then lays the non-null parts of overlay over it
    private void composeFrames(SheepActionFactory.ActionSet base, SheepActionFactory.ActionSet overlay) {
        if (this.baseFrames == null) {
            this.baseFrames = new SheepActionFactory.ActionSet(Float.POSITIVE_INFINITY, true, false);
        }
        SheepActionFactory.ActionSet target = this.baseFrames;
        target.looping = base.looping;
        target.bodyActions = base.bodyActions;
        target.firstFrame = base.firstFrame;
        target.eyeActions = base.eyeActions;
        target.eyeFrame = base.eyeFrame;
        target.headActions = base.headActions;
        target.headFrame = base.headFrame;
        target.headPosition = base.headPosition;
        target.tailActions = base.tailActions;
        target.tailFrame = base.tailFrame;
        target.tailPosition = base.tailPosition;
        target.extraActions = base.extraActions;
        target.extraFrame = base.extraFrame;
        target.reversed = base.reversed;

        if (overlay.bodyActions != null) target.bodyActions = overlay.bodyActions;
        if (overlay.firstFrame != null) target.firstFrame = overlay.firstFrame;

        if (overlay.eyeActions != null) target.eyeActions = overlay.eyeActions;

        // The overlay's head replaces head actions and head frame together even if one is null,
        // and its extra sprite only applies when it has a head.
        if (overlay.headActions != null || overlay.headFrame != null) {
            target.headActions = overlay.headActions;
            target.headFrame = overlay.headFrame;
            if (overlay.eyeFrame != null) target.eyeFrame = overlay.eyeFrame;

            if (overlay.extraActions != null || overlay.extraFrame != null) {
                target.extraFrame = overlay.extraFrame;
                target.extraActions = overlay.extraActions;
                target.reversed = overlay.reversed;
            }
        }

        if (overlay.headPosition != null) target.headPosition = overlay.headPosition;

        if (overlay.tailActions != null) target.tailActions = overlay.tailActions;

        if (overlay.tailFrame != null) target.tailFrame = overlay.tailFrame;
    }

    /**
     * Faces the current path point; an equal x keeps the facing.
     */
    private void computeFacing() {
        float targetX = path.currentX;
        float bx = position.x;
        int side = targetX > bx ? 1 : targetX == bx ? facing : -1;
        if (facing != side) {
            facing = side;
            updateDepth();
        }
    }

    /**
     * Tailshot phases 7 to 9 and roll phases 10 and 11.
     */
    private void updateState2(float dt) {
        switch (state) {
            case 7: {
                // pulled sideways: clamp the pull and bend the arm chain towards it
                float spriteX = this.baseY;
                int overstretched;
                if (facing == -1) {
                    // A pull past 1.8 widths on the tail side overstretches the tail; the pull
                    // used for drawing is capped at 1.5 widths.
                    overstretched = spriteX > contentSize().width * 1.5F * 1.2F ? 1 : 0;
                    spriteX = Math.min(this.baseY, contentSize().width * 1.5F);
                } else if (facing == 1) {
                    overstretched = spriteX < -contentSize().width * 1.5F * 1.2F ? 1 : 0;
                    spriteX = Math.max(this.baseY, -contentSize().width * 1.5F);
                } else {
                    overstretched = 0;
                }

                CGGeometry.CGPoint anchor = bodySprite2.anchorPoint();
                CGGeometry.CGSize armSize = bodySprite2.contentSize();
                CGGeometry.CGSize ownSize = contentSize();
                CGGeometry.CGSize endSize = tailSprite.contentSize();
                float spriteY = offsetY - lastY + grabPos.y + anchor.y * ownSize.height * 0.75F;
                float len = (float) Math.sqrt(spriteX * spriteX + spriteY * spriteY);
                // The arm tilts by half the pull's angle, and not at all when the pull passes half
                // a width on the front side.
                float angle = (float) Math.toDegrees(-Math.asin(spriteY / len)) * 0.5F;

                if (facing == -1 && spriteX < -ownSize.width * 0.5F
                        || facing == 1 && spriteX > ownSize.width * 0.5F) {
                    angle = 0.0F;
                }

                // The tilt is drawn at most 8 degrees; beyond 25 it overstretches.
                if (angle > 8.0F) {
                    overstretched |= angle > 25.0F ? 1 : 0;
                    angle = 8.0F;
                } else if (angle < -8.0F) {
                    overstretched |= angle < -25.0F ? 1 : 0;
                    angle = -8.0F;
                }

                bodySprite2.setRotation(angle);
                bottomSprite.setRotation(angle);

                // Pulling more than a tenth of a width to the front lets go.
                if (facing == -1 && this.baseY < -contentSize().width * 0.1F
                        || facing == 1 && this.baseY > contentSize().width * 0.1F) {
                    attackIndex = 0;
                    setState(1);
                    return;
                }
                if (overstretched != 0) {
                    // An overstretch snaps back only with at least half a width of pull on the
                    // tail side; otherwise the unit lets go.
                    if (facing == -1 && this.baseY < contentSize().width * 0.5F
                            || facing == 1 && this.baseY > -contentSize().width * 0.5F) {
                        attackIndex = 0;
                        setState(1);
                        return;
                    }
                    setState(9);
                    eventTimer = 0.3F;

                    if (Math.abs(this.baseY) < 100.0F) {
                        // The snap comes after 0.3 s, shortened for pulls under 100: a pull of 60
                        // waits 0.18 s.
                        eventTimer *= Math.abs(this.baseY) / 100.0F;
                    }

                    pendingFrames = null;
                    attackIndex = 0;
                    return;
                }

                float grabX = lastX - grabPos.x;
                float grabY = lastY - grabPos.y;

                // origin of the end sprite, rotating along with the arm
                float cx = ownSize.width * anchor.x + (1.0F - anchor.x) * armSize.width * Math.abs(spriteX) / len;
                float cy = ownSize.height * anchor.y + (1.0F - anchor.y) * armSize.height * spriteY / len;

                float w3 = endSize.width;
                float h4 = spriteY + grabY;

                // target, relative to that origin
                float a = (facing == 1 ?
                        -spriteX - grabX + w3 * 0.5F
                        : spriteX + grabX + w3 * 0.5F) - cx;
                float b2 = h4 - cy;

                float scaleX;
                if (a > 0.0F) {
                    // The chain sprite stretches to the distance from arm end to the finger, in
                    // units of a quarter of its width, and thins above twice its length.
                    scaleX = (float) Math.sqrt(a * a + b2 * b2) / (bottomSprite.contentSize().width * 0.25F);
                } else {
                    scaleX = 0.0F;
                }

                bottomSprite.setScaleX(scaleX);
                if (scaleX > 2.0F) {
                    bottomSprite.setScaleY(2.0F / scaleX);
                } else {
                    bottomSprite.setScaleY(1.0F);
                }
                float scaledX = Math.max(0.25F, scaleX);

                double angleRad = Math.toRadians(angle);
                double armX = (float) (ownSize.width * anchor.x
                        + (1.0F - anchor.x) * armSize.width * Math.cos(angleRad));
                double armY = (float) (anchor.y * ownSize.height
                        - (1.0F - anchor.x) * armSize.width * Math.sin(angleRad));
                double chainX = bottomSprite.contentSize().width * scaledX * 0.25F - endSize.width * 0.25F;
                double chainY = scaledX * bottomSprite.contentSize().width * 0.25F - endSize.width * 0.25F;
                double tipY = (float) (armY - chainY * Math.sin(angleRad * 2.0));
                double dropY = endSize.height * 0.05F;

                tailSprite.setPosition((float) (armX + chainX * Math.cos(angleRad * 2.0)),
                        (float) (tipY - dropY * Math.cos(angleRad * 2.0)));

                Effect[] attached = this.attachments;
                if (attached[1] != null) {
                    // While the charge sound plays (up to 1.5 s) the pull is remembered;
                    // afterwards the slot is freed.
                    if (attached[1].isPlaying() && actionTime - this.attachTimes[1] < 1.5F) {
                        previousPosition.set(this.baseY, offsetY);
                        return;
                    }
                    this.attachments[1] = null;
                    return;
                }

                float ddx = this.baseY - previousPosition.x;
                float ddy = offsetY - previousPosition.y;
                // A new charge sound plays once the pull has moved more than 10 from the
                // remembered one.
                if (Math.abs(ddx * ddx + ddy * ddy) > 100.0F) {
                    playSound(SoundManager.tailshotChargeSoundIds, 1, 1.0F, 90);
                }
                return;
            }

            case 8: {
                // Flies for |speed| * 0.005 * 0.13 s before rolling; at speed 300 that is 0.195 s.
                if (stateTime >= Math.abs(speed * 0.005F) * 0.13F) {
                    setState(10);
                }
                position.x += speed * dt;
                break;
            }

            case 9: {
                // After the snap delay the recovery animation plays once with a dust cloud, and
                // after that the unit stops into the roll end.
                if (stateTime >= eventTimer) {
                    SheepActionFactory.ActionSet current = pendingFrames;
                    if (current == null) {
                        stopAnimation(14, false);
                        stopAnimation(65, false);
                        pendingFrames = isWet() ? animations.get(71) : animations.get(15);
                        playEffect(pendingFrames, 30);
                        eventTimer = stateTime + pendingFrames.duration;

                        float xx = facing == 1 ? -25.0F : 25.0F;
                        boolean m = facing == 1;

                        world.spawnCloud(position.x + xx, position.y, 5.0F, m, 4, false, 1.0F);
                        break;
                    }
                    if (current != animations.get(15) && pendingFrames != animations.get(71)) {
                        break;
                    }
                    stopSecondAttachment();
                    setState(11);
                    speed = 0.0F;
                    break;
                }

                // Until then the unit is flung back at 560 per second.
                if (pendingFrames == null) {
                    float s = facing == 1 ? -560.0F : 560.0F;
                    position.x += s * dt;
                    updateRenderPosition();
                }
                break;
            }

            case 10: {

                if (speed > 0) {
                    speed -= BattleUnit.deceleration * dt;
                    if (speed < 0) speed = 0;
                } else if (speed < 0) {
                    speed += BattleUnit.deceleration * dt;
                    if (speed > 0) speed = 0;
                }

                position.x += speed * dt;

                // The distance stops accumulating once it reaches 200, so the roll event comes only
                // once per slide.
                if (distanceTravelled < 200) {
                    distanceTravelled += Math.abs(speed * dt);
                    if (distanceTravelled >= 200) {
                        world.sounds.play(28);
                    }
                }

                // The slide ends below stopSpeed, or within 20 units of either world edge. Only
                // the edge case reports the impact event.
                if (Math.abs(speed) < stopSpeed) {
                    setState(11);
                } else if (position.x < 20 || position.x > world.getWorldWidth() - 20) {
                    setState(11);
                    world.sounds.play(26);
                }

                break;
            }

            case 11: {
                // Roll end: after animation 12 the get-up plays for |speed| * 0.02 + 0.3 plus up
                // to 0.5 s, then the standing animation for its duration, then idle.
                if (stateTime >= animations.get(12).duration) {
                    SheepActionFactory.ActionSet current = pendingFrames;
                    float start;
                    float extra;
                    if (current == null) {
                        pendingFrames = isWet() ? animations.get(64) : animations.get(13);
                        stopAnimation(12, false);
                        stopAnimation(63, false);
                        playEffect(pendingFrames, 30);

                        start = stateTime + Math.abs(speed) * 0.02F + 0.3F;
                        extra = world.random.nextFloat() * 0.5F;
                    } else {
                        if (!(stateTime >= eventTimer) || current != animations.get(13) && pendingFrames != animations.get(64)) {
                            if (stateTime >= eventTimer && (pendingFrames == animations.get(10) || pendingFrames == animations.get(61))) {
                                setState(1);
                            }
                            return;
                        }
                        pendingFrames = isWet() ? animations.get(61) : animations.get(10);
                        stopAnimation(13, false);
                        stopAnimation(64, false);
                        playEffect(pendingFrames, 30);
                        stopSecondAttachment();
                        tailSprite.setDisplayFrame(createEffect().tailFrame);

                        start = stateTime;
                        extra = pendingFrames.duration;
                    }
                    eventTimer = start + extra;
                }
                return;
            }

            default:
                return;
        }

        updateRenderPosition();
    }

    private void applyAnimation(int at1) {
        SheepActionFactory.ActionSet ac = animations.get(at1);
        applyState(ac);
    }

    /**
     * Walking: steps along the path and advances to the next point when a step would move away
     * from the current one; at the end it snaps to homePoint and, near the partner, enters love.
     */
    private void updateMovement(float dt) {
        // Arrival is an exact match with homePoint.
        if (homePoint.x == position.x && homePoint.y == position.y) {
        	setState(1);
        } else {
            float cx = position.x;
            float cy = position.y;
            float dx = this.path.currentX - cx;
            float dy = this.path.currentY - cy;

            position.set(cx + velocity.x * dt, velocity.y * dt + cy);

            float px = this.path.currentX - position.x;
            float py = this.path.currentY - position.y;
            float a = dx * dx + dy * dy;
            float b = px * px + py * py;
            boolean done = false;
            boolean atPoint = a < b;
            if (atPoint) {
            	position.set(position.x - velocity.x * dt, position.y - velocity.y * dt);
                atPoint = !this.path.advance();
	    		if (!atPoint) {
                    computeFacing();
                }
                // Forces new steering at the end of this frame.
                animSpeed = -1.0F;
            }
            if (atPoint) {
                position.set(homePoint);

                BattleUnit enemy = battle.partner;

                if (enemy != null) {
                    float dx2 = Math.abs(position.x - enemy.position.x);
                    float dy2 = Math.abs(position.y - battle.partner.position.y);
                    // The window is 15 ± 3 across and 9 ± 1.8 down, the spot alignWithPartner
                    // walks to.
                    boolean close = 12.0F <= dx2 && dx2 <= 18.0F && 7.2000003F <= dy2 && dy2 <= 10.8F;

                    if (close && enemy.canJoinLove()) {
                        BattleUnit other = battle.partner;
                        int faceEnemy = -1;
                        // Both face the way the lower unit looks toward the upper one.
                        if (position.y < other.position.y ? position.x < other.position.x : other.position.x < position.x) {
                            faceEnemy = 1;
                        }
                        if (facing != faceEnemy || other.facing != faceEnemy) {
                            facing = faceEnemy;
                            other.facing = faceEnemy;
                            updateDepth();
                            battle.partner.updateDepth();
                        }

                        setState(16);
                    } else {
                        setState(1);
                        battle.returnToIdle();
                    }
                    done = true;
                }
                if (!done) {
                    setState(1);
                }
            }
			updateRenderPosition();
			if (Math.round(cy) != Math.round(position.y)) {
				updateDepth();
            }
        }

        if (stateTime > dt) {
            SheepActionFactory.ActionSet effect = animations.get(4);

            // Flourishes from the second frame of the walk; some conditions have none, and mood
            // bands 1 and 2 use sets 29 and 32.
            switch (battle.getCondition()) {
                case 2:
                case 6:
                case 10:
                case 12:
                case 13:
                case 15:
                    effect = null;
                    break;
                case 5:
                    effect = animations.get(6);
                    break;
                case 8:
                    effect = animations.get(50);
                    break;
                default:
                    switch (behaviorMode) {
                        case 1:
                            effect = animations.get(29);
                            break;
                        case 2:
                            effect = animations.get(32);
                            break;
                        default:
                    }
            }

            if (effect != null) updatePendingEffect(dt, effect);
        }

        // Steering is recomputed every 1 to 2 s.
        if (animSpeed < 0) {
            animSpeed = world.random.nextFloat() * 1.0F + 1.0F;
            computeSteering();
        } else {
            animSpeed -= dt;
        }

    }

    /**
     * Builds the base set: idle set 1, the wet overlay 58, then the condition's overlay, or mood
     * band overlay 26 or 30 when no condition applies.
     */
    private SheepActionFactory.ActionSet createEffect() {
        loadState(1);

        if (isWet()) {
            applyAnimation(58);
        }

        // The condition is refreshed first so the overlay matches the current needs.
        battle.updateCondition();
        int anim;
        switch (battle.getCondition()) {
            case 2:
                anim = 74;
                break;
            case 8:
                anim = 49;
                break;
            case 10:
                anim = 72;
                break;
            case 15:
                anim = 115;
                break;
            case 5:
                anim = 78;
                break;
            case 6:
                anim = 76;
                break;
            case 12:
                anim = 82;
                break;
            case 13:
                anim = 80;
                break;
            default:
                if (variant == 1) {
                    anim = 26;
                } else
                if (variant == 2) {
                    anim = 30;
                } else {
                    // Neutral mood without a condition keeps the idle base as it is.
                    return baseFrames;
                }
        }

        applyAnimation(anim);

        return baseFrames;
    }

    /**
     * Unlike copyState this keeps the base set's tag.
     */
    private void applyState(SheepActionFactory.ActionSet ac) {

        // overwrite body state with specifics (do not override values with null)
        if (ac.bodyActions != null) baseFrames.bodyActions = ac.bodyActions;
        if (ac.firstFrame != null) baseFrames.firstFrame = ac.firstFrame;

        if (ac.eyeActions != null) baseFrames.eyeActions = ac.eyeActions;

        if (ac.headActions != null || ac.headFrame != null) {
            baseFrames.headActions = ac.headActions;
            baseFrames.headFrame = ac.headFrame;
            if (ac.eyeFrame != null) baseFrames.eyeFrame = ac.eyeFrame;

            if (ac.extraActions != null || ac.extraFrame != null) {
                baseFrames.extraFrame = ac.extraFrame;
                baseFrames.extraActions = ac.extraActions;
                baseFrames.reversed = ac.reversed;
            }
        }

        if (ac.headPosition != null) baseFrames.headPosition = ac.headPosition;

        if (ac.tailActions != null) baseFrames.tailActions = ac.tailActions;

        if (ac.tailFrame != null) baseFrames.tailFrame = ac.tailFrame;

        if (ac.tailPosition != null) baseFrames.tailPosition = ac.tailPosition;
    }

    /**
     * Bee swarm: a looping animated sprite that circles the unit for 7 s and is removed after
     * charge / 0.2 s, which is 5 s at charge 1, the time update takes to drain it.
     */
    private void playExitEffect() {

        CCSpriteFrame[] particles2 = actionSet.beeThreeFrames();
        CCAnimation effect2 = CCAnimation.animation(CCAnimation.class);
        effect2.setDelay(0.13f);
        for (int i = 0; i < particles2.length; i++) {
            effect2.addFrame(particles2[i]);
        }

        CCSprite sprite = CCSprite.spriteWithSpriteFrame(particles2[0]);
        sprite.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, effect2, false)));

        CCActionInstant cleaner = new CCActionInstant() {
            @Override
            public void startWithTarget(NSObject target) {
                super.startWithTarget(target);
                if (target instanceof CCNode) {
                    ((CCNode) target).removeFromParentAndCleanup(true);
                }
            }
        };

        sprite.runAction(CCActionInterval.CCSequence.actionOne(CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class,
                battle.charge / 0.2f), cleaner));

        float a = contentSize().width;
        float b = contentSize().height;
        float hh = 0.5f * b;
        sprite.setPosition(a * 0.5f, hh);

        CCActionInterval.CCMoveTo moveLeft = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1f,  0.2f * a, hh);
        CCActionInterval.CCMoveTo moveRight = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1f,  0.75f * a, hh);

        CCActionInterval.CCMoveTo moveLeftFront = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1f,  a * 0.45f, b * 0.4f);

        sprite.runAction(CCActionInterval.CCSequence.actions(moveLeft, moveRight, moveLeftFront, moveRight, moveLeftFront, moveLeft, moveLeftFront));
        addChild(sprite, 10);
    }

    /**
     * Ghosts while wet, and clouds after 0.75 s of continuous event hits, on the side given by the
     * strongest event of the frame.
     */
    private void updateFloat(float dt) {
        pulse -= dt;

        // Ghosts spawn only when the wetness is above 0.5. Below that, pulse stays negative and is
        // checked again every frame.
        if (pulse < 0) {
           float a = battle.wetness;
        	if (a > 0.5f) {
           	 
           	 float xx = world.random.nextFloat()*50-25;
        	 float yy = 20 + world.random.nextFloat()*10;
        	 
			if (bodyHeight > 0) {
				world.spawnGhost(position.x + xx, position.y, bodyHeight
						+ yy + 5f);
			}

        	// A higher wetness shortens the interval. A wetness of 0.75 gives 2 - 1.5 + 0.25 = 0.75 s
        	// plus up to 0.25 s.
        	pulse = 2 - a*2 + 0.25f + world.random.nextFloat() * 0.25f; }
        }

        effectCountdown -= dt;

        if (wasHit) {
        holdTime += dt;} else {
        		holdTime = 0;
        }
        if (holdTime > 0.75f) {
       			if (effectCountdown < 0) {
       				float xx = animIndex == 1 ? -25+world.random.nextFloat()*50*intensity : 25 - world.random.nextFloat()*50*intensity;
           			float yy = 20 + world.random.nextFloat()*10;
           			
           			world.spawnCloud(position.x + xx, position.y, yy, false, 13, true, 0.5f);
           			effectCountdown = 0.25f + world.random.nextFloat()*0.25f;
           		}
       	}
        
        // onEvent rebuilds these during the next frame.
        intensity = 0;
        animIndex = 0;

    }

    private void loadState(int index) {
        copyState(animations.get(index));
    }

    // Animation used while eating.
    private int eatAnimationId() {
        EntityBehavior behavior = fieldModel.behavior;
        if (behavior instanceof ProgressItem && !((ProgressItem) behavior).isActive()) {
            boolean moving = fieldModel.behavior instanceof MovingSprite;
        }
        return 18;
    }

    /**
     * Full copy including the tag, so the base set takes over the source's tag.
     */
    private void copyState(SheepActionFactory.ActionSet action) {
        if (this.baseFrames == null) this.baseFrames = new SheepActionFactory.ActionSet(Float.POSITIVE_INFINITY, true, false);
        SheepActionFactory.ActionSet state = this.baseFrames;
        
        state.tag = action.tag;
        state.bodyActions = action.bodyActions;
        state.firstFrame = action.firstFrame;
        state.eyeActions = action.eyeActions;
        state.eyeFrame = action.eyeFrame;
        state.headActions = action.headActions;
        state.headFrame = action.headFrame;
        state.headPosition = action.headPosition;
        state.tailActions = action.tailActions;
        state.tailFrame = action.tailFrame;
        state.tailPosition = action.tailPosition;
        state.extraActions = action.extraActions;
        state.extraFrame = action.extraFrame;
        state.reversed = action.reversed;
    }
    
    /**
     * One-time setup for the new state; idle (1) and after dancing (33) fall through to restart
     * the base set at the end.
     */
    private void applyTransition(int previousState, int state) {
        int newFacing = -1;
        switch (state) {
        case 1:
            updateAnimation();
            // At least 0.5 s before the next idle event.
            if (eventTimer < 0.5F) {
                eventTimer = 0.5F;
            }
            break;
        case 2:
            updateAnimation();
            queuedFrames = null;
            // The idle walk animation restarts only when coming from another state.
            updateFrame(previousState != 2);
            animSpeed = world.random.nextFloat() * 1.0F + 1.0F;
            return;
        case 3:
            // Carried: needs locked, overlay removed, walk target cleared and the fast music layer
            // started.
            battle.locked = true;
            stopController();
            frozen = true;
            markFinished();
            setMusicMuted(true);
            return;
        case 4:
            battle.reset();
            // A repeated tap keeps the current look.
            if (previousState == 4) return;
            moodShown = true;
            frozen = true;
            offsetX = 0.0F;
            tiltAngle = 0.0F;
            // From states other than idle, walking and intent walking, or after the intro already
            // ran, the startled look starts at once and infinity marks it done; otherwise
            // updateIntro starts it after 0.15 s.
            if (previousState != 1 && previousState != 33 && previousState != 2 && previousState != 19 || flashTimer > 0.15F) {
                clearActions();
                applyFrameSet(createEffect());
                eyeFrame = animTable.frames.getSnapEyesFrame();
                headFrame = animTable.frames.getSnapHeadFrame();
                startAnimation(7, 30);
                markDirty(4);
                actionsChanged = true;
                flashTimer = Float.POSITIVE_INFINITY;
                return;
            }
            if (queuedFrames != null) {
                clearActions();
                actionsChanged = true;
            }
            applyFrameSet(createEffect());
            eyeFrame = animTable.frames.getSnapEyesFrame();
            headFrame = animTable.frames.getSnapHeadFrame();
            markDirty(4);
            return;
        case 5:
            battle.locked = true;
            pendingFrames = null;
            stopController();
            markFinished();
            setMusicMuted(true);
            return;
        case 6: {
            battle.locked = true;
            frozen = false;
            stopAnimation(8, true);
            stopAnimation(62, true);
            // The landing unit is placed back in the grid.
            gridSlot = world.grid.place(this, gridSlot, 0);
            startAnimation(isWet() ? 61 : 10, 30);
            tiltAngle = 0.0F;
            setRotation(0.0F);
            boolean facingRight = facing == 1;
            world.spawnCloud(position.x, position.y, -5.0F, facingRight, 2, false, 1.0F);
            world.spawnCloud(position.x, position.y, -5.0F, facingRight, 3, true, 1.0F);
            playSound(SoundManager.tailshotLandSoundIds, 0, 0.5F, 60);
            HapticPattern.create(-1, -1, 16, 3, 0.0F).start();
            return;
        }
        case 7:
        case 8:
        case 9:
            stopController();
            handleSkillAction(previousState, state);
            return;
        case 10:
        case 11:
            handleAttackAction(previousState, state);
            return;
        case 12:
            stopController();
            if (attackIndex != 0) {
                attackIndex = 0;
            }
            frozen = true;
            battle.cancelAction();
            applyFrameSet(createEffect());
            return;
        case 13:
            if (previousState != 13) {
                playSound(SoundManager.eatingSoundIds, 1, 0.5F, 30);
                applyFrameSet(createEffect());
                startAnimation(eatAnimationId(), 30);
            }
            // Eating faces the food: right when the food is to the right, otherwise left.
            if (fieldModel.getPosition().x > position.x) {
                newFacing = 1;
            }
            if (newFacing != facing) {
                facing = newFacing;
                updateDepth();
            }
            return;
        case 14: {
            Sheep companion = battle.companion;
            // A companion that targets this unit is released.
            if (companion != null && companion.getTarget() == this) {
                battle.companion.setTarget(null);
                battle.companion = null;
            }
            stopController();
            frozen = true;
            attackIndex = 0;
            SheepActionFactory.ActionSet active = this.pendingFrames;
            if (active != null) {
                stopAction(active, true);
                this.pendingFrames = null;
            }
            // Priority 50 beats the usual 30, so no other request that frame replaces the dying
            // animation.
            startAnimation(isWet() ? 68 : 25, 50);
            return;
        }
        case 15:
            world.removeSheep(this, true);
            return;
        case 16: {
            frozen = true;
            applyFrameSet(animations.get(1));
            pendingFrames = null;
            BattleUnit partner = battle.partner;
            // The kiss sound plays only with a living partner other than this unit.
            if (partner != null && partner != this && !partner.isDead()) {
                playSound(SoundManager.kissSoundIds, 0, 0.75F, 60);
            }
            return;
        }
        case 18:
            startAnimation(21, 30);
            return;
        case 19:
            animSpeed = 0.0F;
            return;
        case 20:
            frozen = true;
            applyFrameSet(createEffect());
            if (isWet()) {
                startAnimation(67, 30);
                return;
            }
            startAnimation(23, 30);
            return;
        // Sleeping: stops the going-to-sleep and landing animations, loops sleep set 24 (wet 56)
        // and starts the sleep timer.
        case 21:
            stopAnimation(23, false);
            stopAnimation(67, false);
            clearActions();
            stopAnimation(10, false);
            applyFrameSet(createEffect());
            loadState(24);
            if (isWet()) {
                applyAnimation(56);
            }
            playEffect(baseFrames, 30);
            startIdleTimer();
            return;
        case 22:
            frozen = true;
            stopAnimation(8, true);
            stopAnimation(62, true);
            startAnimation(isWet() ? 61 : 10, 30);
            return;
        case 23:
            if (previousState != 23) {
                playSound(SoundManager.drinkingSoundIds, 1, 0.5F, 30);
                applyFrameSet(createEffect());
                startAnimation(22, 30);
            }
            if (fieldModel.getPosition().x > position.x) {
                newFacing = 1;
            }
            if (newFacing != facing) {
                facing = newFacing;
                updateDepth();
            }
            return;
        case 24:
            moodShown = true;
            isMirrored = true;
            battle.locked = true;
            playSound(SoundManager.zalvoBexSoundIds, 1, 0.5F, 60);
            setMusicMuted(true);
            return;
        case 25:
            if (previousState == 2) stopAnimation(3, true);
            playSound(SoundManager.zalvoBexSoundIds, 1, 0.5F, 60);
            frozen = true;
            battle.locked = true;
            return;
        case 26:
            battle.locked = true;
            // The charge lasts thunderDuration from now.
            thunderUntil = clock + thunderDuration;
            animSpeed = 0.0F;
            playSound(SoundManager.thunderSoundIds, 1, 0.5F, 60);
            HapticPattern.create(-1, -1, 108, 2, 0.0F).start();
            return;
        case 27:
            animSpeed = 0.5F;
            frozen = true;
            applyFrameSet(createEffect());
            eyeFrame = animTable.frames.getSnapEyesFrame();
            headFrame = animTable.frames.getSnapHeadFrame();
            startAnimation(7, 30);
            battle.cancelAction();
            return;
        case 28:
            frozen = true;
            battle.locked = true;
            applyFrameSet(createEffect());
            battle.cancelAction();
            return;
        case 29: {
            battle.cancelAction();
            frozen = true;
            battle.locked = true;
            // Three balloons at the start.
            balloonCount = 3.0F;
            int type = isWet() ? 92 : 91;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            animSpeed = 0.0F;
            setMusicMuted(true);
            return;
        }
        case 30:
            frozen = true;
            dropFlag = true;
            battle.locked = true;
            animSpeed = 0.0F;
            // Sits in the pool at height 4 without a shadow, with the mood band's overlay.
            bodyHeight = 4.0F;
            shadowSprite.setVisible(false);
            behaviorMode = variant;
            loadState(58);
            if (variant == 2) {
                applyAnimation(30);
            } else {
                applyAnimation(26);
            }
            playEffect(baseFrames, 30);
            applyFrameSet(baseFrames);
            return;
        case 31:
            frozen = true;
            battle.locked = true;
            startAnimation(isWet() ? 94 : 93, 30);
            setMusicMuted(true);
            return;
        case 32: {
            frozen = true;
            animSpeed = 4.0F;
            applyForce(1.6666666F, 6);
            world.shake();
            // Picks one of two dances at random, each with a wet variant.
            boolean run = world.random.nextBoolean();
            int type = run ? 95 : 97;
            startAnimation(isWet() ? (run ? 96 : 97) : type, 30);
            return;
        }
        case 33:
            updateAnimation();
            if (eventTimer < 0.5F) {
                eventTimer = 0.5F;
            }
            break;
        case 34:
            frozen = true;
            battle.locked = true;
            return;
        case 35:
            battle.locked = true;
            frozen = true;
            startAnimation(isWet() ? 94 : 93, 30);
            setMusicMuted(true);
            return;
        case 36:
            moodShown = true;
            battle.cancelAction();
            frozen = true;
            battle.locked = true;
            applyFrameSet(animations.get(101));
            startAnimation(101, 30);
            animSpeed = 0.0F;
            fadeTime = 0.0F;
            setMusicMuted(true);
            return;
        case 37:
        case 38:
        case 39:
            handleSpecialAction(previousState, state);
            return;
        case 40:
            frozen = true;
            dropFlag = true;
            battle.locked = true;
            animSpeed = 0.0F;
            shadowSprite.setVisible(false);
            return;
        case 41:
            moodShown = true;
            isMirrored = false;
            battle.locked = true;
            frozen = true;
            playSound(SoundManager.cakeJumpSoundIds, 1, 0.5F, 60);
            setMusicMuted(true);
            startAnimation(118, 30);
            return;
        case 42:
            frozen = true;
            battle.locked = true;
            animSpeed = 0.0F;
            return;
        default: return;
        }
        // States 1 and 33 restart the current action set.
        behaviorMode = variant;
        playEffect(savedFrames = createEffect(), 30);
        applyFrameSet(savedFrames);
        queuedFrames = null;
        pendingFrames = null;
        attackDelay = 0;
    }

    /**
     * Clamps to ±180 degrees and compresses anything past 30 by a factor of 10: 50 becomes 32 and
     * -180 becomes -45.
     */
    private float clampAngle(float angleLimit) {
        if (angleLimit > 180f) {
            angleLimit = 180f;
        }
        if (angleLimit < -180f) {
            angleLimit = -180f;
        }
        float invAngle = Math.abs(angleLimit);
        if (invAngle > 30f) {
            if (angleLimit < 0) {
                angleLimit = -30f + ((angleLimit + 30f) / 10f);
            } else {
                angleLimit = 30f + ((angleLimit - 30f) / 10f);
            }
        }
        return angleLimit;
    }
    
    /**
     * Short state record for load: walking saves its target, carried and falling save the motion
     * so a reload falls, landing, tailshot and roll reload as landing, and other states reload as
     * idle.
     */
    private void writeState(DataOutputStream writeTo) throws IOException {
        switch (state) {
        case 2:
            writeTo.writeInt(2);
            writeTo.writeFloat(homePoint.x);
            writeTo.writeFloat(homePoint.y);
            break;
        case 3:
        case 5:
            writeTo.writeInt(5);
            writeTo.writeFloat(speed);
            writeTo.writeFloat(velocityY);
            writeTo.writeFloat(offsetX);
            writeTo.writeFloat(bodyHeight);
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            writeTo.writeInt(6);
            break;
        case 21: {
            writeTo.writeInt(21);
            float timer = 0f;
            Behavior behavior = battle.currentBehavior;
            if (behavior instanceof SearchBehavior) {
                timer = ((SearchBehavior) behavior).getTimer();
            }
            writeTo.writeFloat(timer);
            break;
        }
        case 29:
            writeTo.writeInt(29);
            if (attachedNode instanceof ChainLine) {
                float chainElapsed = ((ChainLine) attachedNode).getElapsed();
                writeTo.writeFloat(chainElapsed);
                break;
            }
            writeTo.writeFloat(animSpeed);
            break;
        case 36:
            writeTo.writeInt(36);
            writeTo.writeFloat(animSpeed);
            break;
        default:
            writeTo.writeInt(1);
        }
    }

    /**
     * Rolling hides head and tail; the roll end reports to sign 2 when coming from a roll and
     * plays landing sound, haptics and dust.
     */
    private void handleAttackAction(int prevState, int state) {
        chargeTime = 0;
        switch (state) {
        case 10:
            tailSprite.setVisible(false);
            headSprite.setVisible(false);
            
            startAnimation(11, 30);
            break;
        case 11:
            frozen = true;
            pendingFrames = null;
            
            if (prevState == 10) {
                world.signManager.onSignTouched(2, position.x, position.y, 20f);
            }
            startAnimation(isWet() ? 63 : 12, 30);
            
            playSound(SoundManager.tailshotLandSoundIds, 0, .5f, 60);
            
            HapticPattern.create(-1, -1, 16, 3, 0.0f).start();
            
            boolean facingRight = facing == 1;
            world.spawnCloud(position.x, position.y, -5.0f, facingRight, 3, false, 1.0f);
            
            break;
        }
    }

    /**
     * Sled: the start runs at 175 in the facing direction with a push of 100; later phases only
     * change the animation.
     */
    private void handleSpecialAction(int prevState, int state) {
        int type = 0;
        switch (state) {
        case 37:
            frozen = true;
            battle.locked = true;
            type = 109;
            if (isWet()) type = 110;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            angleLimit = 100.0f;
            if (facing == 1) {
                speed = 175f;
            } else if (facing == -1) {
                speed = -175f;
            }
            SoundManager.getInstance().playRandomSound(SoundManager.sledgeDriveSoundIds, false, this, 1.0f, 0.0f, SoundManager.getInstance().getDistanceLimit(this, 60));
            world.effects.play(75);
            applyForce(1.6666666F, 11);
            break;
        case 38:
            frozen = true;
            battle.locked = true;
            type = 111;
            if (isWet()) type = 112;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            break;
        case 39:
            battle.locked = true;
            type = 113;
            if (isWet()) type = 114;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            break;
        }
    }
    
    /**
     * Tailshot: the charge shows the arm and chain sprites anchored at the frames' anchor point,
     * the fire hides head and tail and adds mood, and the snap plays its animation and lowers
     * mood.
     */
    private void handleSkillAction(int prevState, int state) {
        switch (state) {
        case 7: {
            frozen = true;

            CCSpriteFrame chargeFrame = animTable.frames.getTailShot1aFrame();
            CCSpriteFrame chargeTailFrame = animTable.frames.getTailShot1bFrame();
            if (isWet()) {
                chargeFrame = animTable.frames.getTailShot1aDrenchedFrame();
                chargeTailFrame = animTable.frames.getTailShot1bDrenchedFrame();
            }
            bodySprite2.setVisible(true);
            bottomSprite.setVisible(true);
            bottomSprite.setDisplayFrame(animTable.frames.getTailShot2ShotFrame());
            CGGeometry.CGPoint tailPoint = animTable.frames.getCameraGainPoint();
            CGGeometry.CGSize size = contentSize();

            bodySprite2.setAnchorPoint(tailPoint.x, tailPoint.y);
            bodySprite2.setPosition(tailPoint.x * size.width, tailPoint.y * size.height);
            bodySprite2.setDisplayFrame(chargeTailFrame);
            bodySprite2.setRotation(0.0f);
            
            currentFrame = chargeFrame;
            headFrame = animTable.frames.getTailShotHeadFrame();
            eyeFrame = animTable.frames.getTailShotFrame();
            frameOverride = true;
            playSound(SoundManager.tailshotChargeSoundIds, 1, 1.0f, 90);
            break;
        }
        case 8: {
            frozen = false;
            tailSprite.setVisible(false);
            headSprite.setVisible(false);
            
            currentFrame = animTable.frames.getTailShot2Frame();
            if (isWet()) {
                currentFrame = animTable.frames.getTailShot2DrenchedFrame();
            }
            frameOverride = true;
            playSound(SoundManager.tailshotShootSoundIds, 2, 1.0f, 90);
            HapticPattern.create(-1, 26, 100, 6, 0.0f).start();
            applyForce(5.0f, 3);
            
            float offset = facing == 1 ? -20f : 20f;
            boolean cloudRight = facing == 1;
            world.spawnCloud(position.x + offset, position.y, 5.0f, cloudRight, 4, false, 1.0f);
            
            break;
        }
        case 9:
            frozen = true;
            startAnimation(isWet() ? 65 : 14, 30);
            playSound(SoundManager.tailshotSnapbackSoundIds, 2, 1.0f, 90);
            HapticPattern.create(-1, -1, 74, 6, 0.0f).start();
            applyForce(-5.0f, 4);
            break;
        case 10:
            frozen = false;
            break;
        }
    }
    
    /**
     * Event sound and mood change for an event id; event 55 also enters state 24 with twice the
     * mood drop, and events 84 and 85 enter state 26.
     */
    private void playActionSound(int state) {
        switch (state) {
        case 34:
            playSound(SoundManager.unhappySoundIds, 0, 0.5F, 30);
            return;
        case 35:
            playSound(SoundManager.angrySoundIds, 0, 0.5F, 30);
            applyForce(1.6666666F, 0);
            return;
        case 42:
            moodShown = true;
            return;
        case 43:
            moodShown = true;
            playSound(SoundManager.snortSoundIds, 0, 0.5F, 30);
            applyForce(1.6666666F, 0);
            return;
        case 44:
            moodShown = true;
            // continues with the happy reaction
        case 36:
        case 55: {
            playSound(SoundManager.happySoundIds, 0, 0.5F, 30);
            float force;
            if (state == 55) {
                setState(24);
                force = -3.3333333F;
            } else {
                force = -1.6666666F;
            }
            applyForce(force, 0);
            return;
        }
        case 46:
            playSound(SoundManager.hungrySoundIds, 0, 0.75F, 30);
            return;
        case 51:
            playSound(SoundManager.overheatedSoundIds, 0, 0.25F, 30);
            return;
        case 52:
            playSound(SoundManager.shiveringSoundIds, 0, 0.25F, 30);
            return;
        case 53:
            playSound(SoundManager.poisonedSoundIds, 0, 0.5F, 30);
            return;
        case 54:
            playSound(SoundManager.sneezeSoundIds, 0, 0.5F, 30);
            return;
        case 84:
        case 85:
            setState(26);
            return;
        default:
            return;
        }
    }

    /**
     * Hop to (x, y) through state 31; mode 0 records the target node and landing height, mode 1
     * lands on the ground and keeps the target.
     */
    private void moveTowards(MapObjectNode node, int mode, float x, float y, float speed) {
        if (state == 31) return;
        if (battle.target != node && mode == 0) {
            battle.target = node;
        }
        
        this.homePoint.x = x;
        this.homePoint.y = y;
        switch (mode) {
        case 0:
            animSpeed = speed;
            break;
        case 1:
            animSpeed = 0;
            break;
        default:
        }
        
        // Drops a leftover step that points the wrong way. A positive step is kept only when
        // bodyHeight is below animSpeed, and a negative one only when it is above.
        if ((bodyHeight > animSpeed && velocityY > 0) || (bodyHeight < animSpeed && velocityY < 0)) velocityY = 0;
        
        this.speed = 100f;
        float dx = x - position.x;
        float dy = y - position.y;
        float distance = (float)Math.sqrt(dx*dx+dy*dy);
        if (distance == 0) distance = 1f;
        dirX = Math.abs(dx/distance);
        dirY = Math.abs(dy/distance);
        // The jump lasts 10 * factor times the horizontal travel time distance / 100 under the
        // reduced gravity, so 0.09 lands after 0.9 of it and 0.11 leaves time to reach a raised
        // landing height.
        float speedFactor = bodyHeight < animSpeed ? 0.11000001F : 0.089999996F;
        velocityY = world.getGravity() * distance / this.speed * speedFactor;
        // entering the run state resets the movement values, so they are restored afterwards
        float savedSpeed = this.speed;
        float savedStep = velocityY;
        setState(31);
        this.speed = savedSpeed;
        velocityY = savedStep;
        
        homePoint.x = x;
        homePoint.y = y;
        
        int newFacing = facing;
        if (dx < 0) {
            newFacing = -1;
        } else if (dx > 0) {
            newFacing = 1;
        }
        if (newFacing != facing) {
            facing = newFacing;
            updateDepth();
        }
    }

	/**
	 * Plush companion: without partner or companion the first plush touched becomes the companion
	 * under behaviour 11; otherwise a free plush within about 31.6 (1000 squared, vertical
	 * distance doubled) is taken and love starts.
	 */
	public void updateTargeting() {
		if (isInLove()) return;

		NeedsController battle = this.battle;
		if (battle.energy <= 0) return;

		if (pendingContact instanceof Sheep.SheepBody) {
			MapObjectNode node = ((Sheep.SheepBody) pendingContact).getOwner();
			float dx = node.getPosition().x - getPosition().x;
			float dy = (node.getPosition().y - getPosition().y) * 2f;
			float distSq = dx * dx + dy * dy;

			Sheep sheep = null;

			if (battle.partner == null && battle.companion == null) {

				if (battle.currentBehaviorId != 11) {

					battle.companion = (Sheep) node.behavior;
					battle.currentBehavior.finish();
					battle.setState(11);
					battle.currentBehavior.start(0);
					return;
				}
			} else {
				if (distSq <= 1000) {

					sheep = (Sheep) node.behavior;
				}
			}

			if (sheep != null) {

				if (sheep.hasTarget() == true) {

					battle.companion = null;
				} else {
					battle.companion = sheep;
					setState(16);
				}
			}
		} else if (state != 16) {

			Sheep sheep = battle.companion;
			// Out of love, only the companion's own node or any node when there is none is
			// considered.
			if ((sheep != null) && (sheep.getNode() != pendingContact)) {
				return;
			}
			MapObjectNode node = (MapObjectNode) pendingContact;
			sheep = (Sheep) node.behavior;

			if (sheep != null) {

				if (sheep.hasTarget() == true) {

					battle.companion = null;
				} else {
					battle.companion = sheep;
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

	/**
	 * Starts capture when the other is within traits[9] * 500.
	 */
	public void checkCollision(Movable model) {
		float dx = getPosition().x - model.getPosition().x;
		float dy = getPosition().y - model.getPosition().y;

		float radius = battle.traits[9] * 500;
		if (dx * dx + dy * dy < radius * radius) {
			beginCapture(model);
		}
	}

	public boolean isFlying() {
		return ((state == 29) || (state == 36));
	}

	/**
	 * True only when the whole sprite width fits inside the world.
	 */
	public boolean isInBounds(float x) {
		float left = x - contentSize().width / 2;
		float right = x + contentSize().width / 2;
		return (left < 0 || right > world.getWorldWidth()) ? false : true;
	}

	/**
	 * Squash to (1.15, 0.85) and back in 0.26 s under tag 0; ignored while one is running.
	 */
	public void pulse() {
		if (getActionByTag(0) != null)
			return;
		CCActionInterval.CCScaleBy scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.13f, 1.15f, 0.85f);
		CCAction action = CCActionInterval.CCSequence.actions(scale, scale.reverse());
		action.setTag(0);
		runAction(action);
	}

	public boolean isHungry() {
		return (variant == 0) ? true : false;
	}

	/**
	 * Places a new unit clamped inside the world; a positive height drops it in facing right.
	 */
	public void spawnAt(float x, float y, float timeDelta) {

		CCSpriteFrame frame = animTable.frames.getStandingHeadFrame();
		initWithSpriteFrame(frame);

		stopSecondAttachment();

		position.set(x, y);
		float w = contentSize().width;
		// Half the width is kept clear of each side.
		position.x = world.clampX(position.x, position.y, w / 2, w / 2);

		delayTimer = 1.0f;
		homePoint.set(position);
		updateRenderPosition();

		// A positive timeDelta starts the unit in state 5 facing right, with that value as its body
		// height.
		if (timeDelta > 0) {
			facing = 1;
			bodyHeight = timeDelta;
			setState(5);
		}
		updateShadow();
	}

	public void resetBodyHeight() {
		if (state == 40) {
			setState(1);
			bodyHeight = 0;
		}
	}

	public boolean isStunned() {
		return state == 41;
	}

	/**
	 * The ability table row decides, except while carried, falling, in an item animation, on the
	 * trampoline, caught, dying or dead.
	 */
	public boolean canMove(int facing) {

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
		return Attackable.abilityTable[facing][1];
	}

	public boolean isInLove() {
		return (state == 16) || (state == 17);
	}

	/**
	 * Starts eating or drinking when the entity is beside the unit: at least 0.75 of the reach
	 * away horizontally, within the reach with vertical distance counted four times, and mostly
	 * level.
	 */
	public void checkPrey(WorldEntity node) {

		CGGeometry.CGPoint pos = node.getPosition();
		float dx = pos.x - position.x;
		float dy = pos.y - position.y;
		float h = 20;
		float radius = node.contentSize().width / 2 + h;

		if (Math.abs(dx) >= radius * 0.75f) {

			if ((dx * dx + dy * dy * 2 * 2) <= (radius * radius)) {
				if (Math.abs(dx) * 0.33f > Math.abs(dy)) {
					fieldModel = node;
					// A taller-than-wide entity is eaten, otherwise drunk from.
					setState((fieldModel.contentSize().height > fieldModel.contentSize().width) ? 13 : 23);
				}

			}
		}
	}

	public boolean canAttack(int facing) {
		if (!world.features.allowsAttack())
			return false;
		return Attackable.abilityTable[facing][0];
	}

	public boolean isInvulnerable() {
		return leftLocked;
	}

	public void setSpeedScale(float speed) {
		battle.speedScale = speed;
	}

	public boolean canMoveLeft() {
		return Attackable.abilityTable[direction][4];
	}

	public boolean isJumping() {
		return (state == 2) || (state == 10) || (state == 19);
	}

	public boolean canUseSkill(int facing) {
		return Attackable.abilityTable[facing][4];
	}

	public boolean isFocused() {
		return badgeEnabled;
	}

	void setMusicMuted(boolean b) {
		fastMode = b;
		if (b) {
			world.sounds.startFastLayer();
		} else {
			world.sounds.stopFastLayer();
		}
	}

	public boolean canDodge(int facing) {
		return Attackable.abilityTable[facing][3];
	}

	public boolean isOffscreenLeft() {
		return battle.offsetX < -50;
	}

	public boolean canBlock(int facing) {
		return Attackable.abilityTable[facing][2];
	}

	public boolean isAtLimit() {
		return state == 30;
	}

	// Stores the drag delta and the time since the previous sample in a ring buffer.
	public void recordTouch(float x, float y) {
		float timeSinceLast = (System.currentTimeMillis() - lastTick) / 1000f;
		lastTick = System.currentTimeMillis();
		gridData[frameIndex % gridData.length][0] = x;
		gridData[frameIndex % gridData.length][1] = y;
		gridData[frameIndex % gridData.length][2] = timeSinceLast;
		frameIndex++;
		// Subtracting a multiple of 5 keeps the slot of the next write and stops the counter
		// growing.
		if (frameIndex > gridData.length * 100) {
			frameIndex -= gridData.length;
		}
	}

	/**
	 * Changes mood: gains are doubled while the herd is small, and with moods enabled repeats of a
	 * non-zero source within its window are weakened, then the mood is kept between -20 and 30.
	 */
	public void applyForce(float velocityX2, int frame) {

		if (velocityX2 > 0) {
			int dex = world.flock.size() + world.getReserveCount();
			if (dex < world.getMaxSheep() + 3) {
				if (world.signManager.getSign(3).getState() != 6) {
					velocityX2 *= 2;
				}
			}
		}

		if (world.features.allowsMood()) {

			float value = velocityX2;

			if (frame != 0) {
				Float last = damageTimes.get(frame);
				// First use of a source opens a 19.8 s window at full effect.
				if (last == null || last <= actionTime) {

					damageTimes.put(frame, actionTime + 19.800001f);
				} else {

					// Within the window the effect shrinks by (remaining / 60)²: 9.8 s remaining
					// keeps about 97%, so 5 becomes 4.87 and the window grows by 19.8, to at most
					// 60 s ahead.
					float delta = (last - actionTime) / 60;
					value *= (1 - (delta * delta));
					if (Math.abs(value) < 1) {
						value = 0;
					} else {

						last = Math.min(actionTime + 60, last + 19.800001f);
						damageTimes.put(frame, last);
					}
				}
			}
			horizontalSpeed += value;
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

	public void setBodyHeight(float f) {
		if (f != bodyHeight) {
			bodyHeight = f;
			updateRenderPosition();
		}
	}

	public boolean isRunning3() {
		return (state == 10) || (state == 8);
	}

	/**
	 * Sets the name; an empty or blank name removes the label and returns false; units of frame 1
	 * and frame 2 get different label colours.
	 */
	public boolean setLabelText(String string) {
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
			animator = LabelFactory.create("" + label, world.config.labelTypeface, 12, new CCTypes.ccColor3B(0, 0, 0));
			animator.setAnchorPoint(.5f, .5f);
			// The label sits above the body and is mirrored with it by updateScale.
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

	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return anchorPoint;
	}

	public boolean isWalking() {
		return (state == 10) ? true : false;
	}

	/**
	 * The label sound layer starts and stops only on a real change.
	 */
	public void setPaused(boolean b) {
		if (badgeEnabled != b) {
			if (b) {
				world.sounds.startLabelLayer();
			} else {
				world.sounds.stopLabelLayer();
			}
		}
		badgeEnabled = b;
		if (b) {
			world.effects.play(27);
		}
		updateBadgeVisibility();
	}

	@Override
	public void moveBy(float x, float y) {
		// Drag moves are only taken while held.
		if (attackIndex == 0)
			return;

		recordTouch(x, y);

		baseY += x;
		offsetY += y;
		accumulatedImpulse.x += x;
		accumulatedImpulse.y += y;
		// A tapped unit becomes carried once the drag leaves a 9 point circle; a tail-side grab
		// pulled 0.2 widths toward the tail starts the tailshot charge.
		if (state == 4) {
			if (grounded) {
				CGGeometry.CGSize s = contentSize();
				if ((facing == -1 && baseY > s.width * .2f) || (facing == 1 && baseY < -s.width * .2f)) {
					setState(7);
					return;
				}
				// Small moves near the tail still wait for either outcome.
				if (Math.abs(offsetY) < s.height * .2f) { 
					if ((facing == -1 && baseY > -s.width * .1f) || (facing == 1 && baseY < s.width * .1f)) {
						return;
					}
				}
				grounded = false;
			}
			if (baseY * baseY + offsetY * offsetY < 81) {
				return;
			}

			// Lets the carried state finish the head flash 0.25 s after the tap began.
			flashTimer = stateTime;
			battle.interrupt();
			setState(3);
			return;
		}
	}

	public boolean isInActionSet() {

		return specialIds.contains(state);

	}

	public void moveTo(float x, float y) {
		moveToward(x, y, true);
	}

	public int getStateCode() {
		return variant;
	}

	/**
	 * Starts a walk to (x, y) with x clamped inside the world: a full path when isFlee, a direct
	 * line otherwise; already there means idle.
	 */
	public void moveToward(float x, float y, boolean isFlee) {

		homePoint.set(x, y);
		float w = contentSize().width;
		homePoint.x = world.clampX(x, y, w / 2, w / 2);

		if (path == null) {
			path = new TrailPath(this);
		}

		if (isFlee) {

			path.computePath(position.x, position.y, homePoint.x, homePoint.y);
		} else {

			path.setPoint(homePoint.x, homePoint.y);
		}

		computeSteering();
		if ((Math.abs(homePoint.x - position.x) < 0.5f) && (Math.abs(homePoint.y - position.y) < 0.5f)) {
			setState(1);
		} else {
			int current = state;
			// From idle the walk starts as intent walking.
			if (current == 1) {
				setState(19);
			} else {
				updateDepth();
				if (current != 2) {
					setState(2);
				}
			}
		}
	}

	public void copyAnchors(SheepActionFactory.ActionSet action) {
		if (action.headPosition != null) {
			headAnchor.set(action.headPosition);
		}
		if (action.tailPosition != null) {
			tailAnchor.set(action.tailPosition);
		}
	}

	public boolean isBusy() {
		return (state == 37) || (state == 38) || (state == 39);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void cleanup() {
		super.cleanup();

		battle.stopAll();
		movement.release();
		world.grid.detach(this, gridSlot, 0);
		shadowSprite.removeFromParentAndCleanup(true);
	}

	void startDying() {
		if (state == 14 || state == 15)
			return;
		setState(14);

		battle.stopAll();

		if (isModeTwo()) {
			world.sounds.stopModeTwoLayer();
		} else if (isModeOne()) {
			world.sounds.stopModeOneLayer();
		} else if (isHungry()) {
			world.sounds.stopHungryLayer();
		}
		if (badgeEnabled) {
			world.sounds.stopLabelLayer();
		}
		if (battle.getCondition() == 12) {
			world.sounds.stopActivityLayer();
		}
		if (battle.getCondition() == 13) {
			world.sounds.stopAltActivityLayer();
		}
		if (blocked) {
			world.sounds.stopSpecialLayer();
		}

	}

	public boolean isStruckByLightning() {
		return state == 12;
	}

	public void setSelected(boolean b) {
		dirtyFlag = b;
	}

	/**
	 * 1 when the held unit is on the left half of the view and was flung left faster than 25 per
	 * second, or on the right half and flung right, outside the tailshot states.
	 */
	@Override
	public int getState() {
		return ((anchorPoint.x < world.getViewSize().width / 2 && bounceTime < -25)
				|| (anchorPoint.x > world.getViewSize().width / 2 && gravityTime > 25))
				&& !isHurt() ? 1 : 0;
	}

	public boolean isHurt() {
		return (state == 7) || (state == 8) || (state == 9);
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		return position;
	}

	/**
	 * Touch test around a point 0.35 of the height above the anchor, with vertical distance
	 * counted twice; inside half the width it returns the squared distance, otherwise infinity.
	 */
	@Override
	public float distanceTo(float x, float y) {
		CGGeometry.CGPoint p = anchorPoint;
		CGGeometry.CGSize s = getSize();

		float dx = x - p.x;
		float dy = y - p.y - s.height * getFriction();
		float squareDistance = (dx * dx) + (dy * dy) * 2f;
		if (squareDistance < ((s.width * s.width) / 4)) {
			return squareDistance;
		}

		// On balloons a touch near the balloons, 65 above, restores the balloon time.
		if (state == 29) {
			dy -= 65;

			if ((dx * dx + dy * dy * 2f) < (40 * 40)) {
				if ((attachedNode != null) && attachedNode instanceof ChainLine) {
					((ChainLine) attachedNode).restoreElapsed();
				}
			}
		}
		return Float.POSITIVE_INFINITY;
	}

	public boolean isAirborne() {
		return (state == 2) || (state == 19);
	}

	/**
	 * Receives a hit: grounded units only (pool excepted), chain phase mapped to bounceCount (0 to
	 * 2, 2 to 3 with a behaviour boost), then the hit state with a random hit animation, sound and
	 * haptics.
	 */
	public void onScore(int frameId, int attackRangeMin, int phase) {

		if (!canMove(direction))
			return;
		// Hits are ignored while the body height is positive, except in state 30.
		if ((bodyHeight > 0) && (state != 30))
			return;

		world.stats.registerHit();

		if (phase == 0) {
			bounceCount = 2;
		} else if (phase == 2) {
			battle.boostBehavior(9, 0.5f);
			bounceCount = 3;
		} else {
			bounceCount = phase;
		}

		attacking = (phase != 0);

		if ((state == 10) || (state == 8)) {
			world.effects.play(8);

			world.reportAchievement("ACHIEVEMENT_ID");
		}

		if (isSleeping()) {
			world.effects.play(19);
		}

		setState(12);
		// setState is refused in the final state, so the hit only applies when state 12 was
		// entered.
		if (state == 12) {

			countdown = frameId;

			pendingHits = attackRangeMin;

			if ((queuedFrames != null)) {
				stopAction(queuedFrames, false);
			}
			if ((pendingFrames != null)) {
				stopAction(pendingFrames, false);
			}
			attackDelay = 1;
			queuedFrames = null;

			if (phase == 0 && variant == 2) {
				pendingFrames = animations.get(86);
			} else {
				pendingFrames = world.random.nextBoolean() ? animations.get(16) : animations.get(17);

			}

			playEffect(pendingFrames, 30);

			eventTimer = world.random.nextFloat() * 0.3f + 0.3f;

			playSound(SoundManager.sheepHitSoundIds, 2, 0.5f, 60);

			HapticPattern.create(-1, -1, 78, 7, 0).start();

			// With the skill ability a phase 0 hit calms by 50 stress without a mood loss; other
			// hits add 10 stress and lower mood.
			if (canUseSkill(direction)) {
				NeedsController battle = this.battle;
				if (phase == 0) {
					battle.stress -= 50;
					return;
				}
				battle.stress += 10;

			}

			applyForce(-5, 1);
		}

	}

	public void updateDepth() {
		if (dropFlag)
			return;

		// Lower units get a higher z and are drawn in front.
		world.reorderChild(this, -Math.round(position.y));
		updateScale();
	}

	public boolean isDying() {
		return (state == 36);
	}

	/**
	 * Builds the sprite tree: eye and glow under the head, chain under the arm, tail behind the
	 * body, head in front, and the shadow in the world's shadow layer.
	 */
	@Override
	public void init() {
		super.init();

		state = 1;
		eventTimer = 0.5f;
		dirty = true;
		spawnTimer = 0;
		flipTimer = (world.random.nextFloat() * 7.0f) + 1.0f;

		setAnchorPoint(0.5f, 0);

		// The animation table must be filled before any state uses it.
		reset2();

		CCSpriteFrame shadowFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shadow1_3_normal.png");
		shadowSprite = createSprite(shadowFrame, .5f, 0);

		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);

		tailSprite = createSprite(animTable.frames.getTailNormalFrame(), .5f, 0.5f);
		headSprite = createSprite(animTable.frames.getStandingHeadFrame(), .5f, 0.5f);
		eyeSprite = createSprite(animTable.frames.getEyesFrame(), .5f, 0.5f);
		bodySprite2 = createSprite(animTable.frames.getEmptyFrame(), .5f, 0.5f);
		bottomSprite = createSprite(animTable.frames.getEmptyFrame(), .5f, 0.5f);
		bottomSprite.setVisible(false);
		bodySprite2.addChild(bottomSprite, -1);
		bottomSprite.setPosition(56 + 36, 30);
		bodySprite2.setVisible(false);
		glowSprite = createSprite(animTable.frames.getEmptyFrame(), 0, 0);
		resetRotation();
		headSprite.addChild(eyeSprite);
		headSprite.addChild(glowSprite);
		movement.createSprites();

		addChild(tailSprite, -1);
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
		if (intensity < duration) {
			intensity = duration;
			animIndex = frameIndex;
		}
		if (jumpCharge == -1) {
			tag = -1;
		}

		if (bodyHeight < world.getGroundHeight()) {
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

	/**
	 * Walks beside the entity on this unit's side at 0.8 * (20 + half its width), switching sides
	 * within 50 of an edge.
	 */
	boolean chaseTarget(WorldEntity node) {
		CGGeometry.CGPoint pos = node.getPosition();
		float targetX;
		if (position.x > pos.x) {
			targetX = pos.x + (0.8f * (20 + node.contentSize().width / 2));
		} else {
			targetX = pos.x - (0.8f * (20 + node.contentSize().width / 2));
		}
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
		return facing;
	}

	/**
	 * Eating, chewing, or a base set using the chew head actions.
	 */
	public boolean isThreatened() {
		SheepActionFactory.ActionSet actions = animations.get(21);

		boolean special = ((baseFrames != null) && (baseFrames.headActions == actions.headActions)) ? true : false;

		return (state == 13) || (state == 18) || special;
	}
	public void wakeUp() {
		setState(22);
	}

	@Override
	public void onFinished(Effect effect) {
		for (int i = 0; i < attachments.length; i++) {
			if (attachments[i] == effect) {
				attachments[i] = null;
			}
		}

	}

	/**
	 * Ends a sled run: lands, removes the attached node, forgets a ball target and goes idle.
	 */
	public void finishEating() {
		if (state == 37 || state == 38 || state == 39) {
			bodyHeight = 0;
			if (attachedNode != null) {
				attachedNode.removeFromParentAndCleanup(true);
				attachedNode = null;
			}
			NeedsController battle = this.battle;
			if (battle.target != null && (battle.target.behavior instanceof FlingableBall)) {
				battle.target = null;
			}

			shadowSprite.setVisible(true);
			setState(1);
		}
	}

	public boolean isSleeping() {
		return state == 21;
	}

	@Override
	public void reset() {
		if (attackIndex == 1) {
			attackIndex = 2;
		}
	}

	/**
	 * Even type ids are frame 1 and odd ones frame 2; other ids give 0.
	 */
	public int getAnimationFrame() {
		switch (direction) {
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

	/** Position in world coordinates. */

	@Override
	public void setTarget(Movable unit) {
		if (frozen) {
			return;
		}
		if (battle.isInterrupted()) {
			return;
		}
		int current = state;
		// States 5 and 6 skip collision handling. They accept the unit as pending contact only when
		// its x is above this unit's body height.
		if (current != 5 && current != 6) {
			collision: {
				if (unit instanceof BattleUnit && canDodge(direction)) {
					BattleUnit sheep = (BattleUnit) unit;
					int otherState = sheep.state;
					if (otherState == 5) {
						return;
					}
					if (otherState == 6) {
						// Colliding with a unit in state 6 knocks this one into state 11 and stops
						// it. State 11 guards against repeating the event and force.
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
						// State 9 skips the collision event; unlisted states skip the knock-back too.
						knockback: {
							switch (otherState) {
								case 8:
									break;
								case 9:
									break knockback;
								case 10: {
									int own = state;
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
					// While walking to a behaviour's target, contacts with other things near that
					// target are ignored.
					Movable mob = battle.currentBehavior.getTarget();
					if (mob != null && unit != mob) {
						CGGeometry.CGPoint loc = mob.getPosition();
						float dx = loc.x - position.x;
						float dy = (loc.y - position.y) / 2.0F;
						if (dx * dx + dy * dy < mob.getY() + 400.0F) {
							return;
						}
					}
				}
				// The partner is only recorded as pending contact. It is not counted in burstCount or
				// dragOffset.
				if (unit == battle.partner) {
					pendingContact = unit;
					return;
				}
				// Living units count toward the step-away direction.
				if (unit.isAlive()) {
					burstCount++;
					CGGeometry.CGPoint pos = unit.getPosition();
					dragOffset.x += pos.x - position.x;
					dragOffset.y += pos.y - position.y;
					if ((state == 10 || state == 8) && unit instanceof WorldEntity && ((WorldEntity) unit).isSelected()) {
						world.sounds.play(26);
					}
				} else if ((state == 10 || state == 8) && unit instanceof WorldEntity && ((WorldEntity) unit).isSelected()) {
					world.sounds.play(26);
					burstCount++;
				}
				// Only contacts the needs controller has a reaction for are kept.
				if (battle.evaluateTarget(unit) != 0) {
					pendingContact = unit;
				}
			}
			return;
		}
		// Falling and landing units only keep contacts whose x is above their height.
		if (unit.getX() > bodyHeight) {
			pendingContact = unit;
		}
	}

	/**
	 * Sums the motion deltas of the recorded frames.
	 */
	public float[] sumRecentMotion() {
		float[] motion = new float[3];
		int len = Math.min(frameCounter + 1, this.frameData.length);
		for (int i = 0; i < len; i++) {
			float[] delta = this.frameData[(this.frameCounter - i) % this.frameData.length];
			motion[0] += delta[0];
			motion[1] += delta[1];
			motion[2] += delta[2];
		}
		return motion;
	}

	/**
	 * Clone at another unit's position with its mood and needs, copied through an in-memory
	 * stream; a positive height drops it in.
	 */
	public void spawnClone(BattleUnit sheep, int clones, float height) {
		initWithSpriteFrame(animTable.frames.getEmptyFrame());
		stopSecondAttachment();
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
		if (height > 0.0F) {
			facing = 1;
			bodyHeight = height;
			setState(5);
		}
		Log.d("C&S", "Sheep '" + label + "' spawned as clone!");
		updateShadow();
	}

	@Override
	public boolean isActive() {
		return attackIndex != 0;
	}

	public NeedsController getNeeds() {
		return battle;
	}

	/**
	 * Initializes this sheep at the given world position.
	 */
	public void placeAt(float xpos, float ypos) {
		initWithSpriteFrame(animTable.frames.getEmptyFrame());
		stopSecondAttachment();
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
		os.writeShort(data.length);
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

	/**
	 * Lamb-sized spawn, growth 0.66.
	 */
	public void spawnAt2(float fx, float ffy, float fheight) {
		initWithSpriteFrame(animTable.frames.getEmptyFrame());
		stopSecondAttachment();
		this.position.set(fx, ffy);
		float width = contentSize().width;
		this.position.x = world.clampX(this.position.x, this.position.y, width / 2.0F, width / 2.0F);
		delayTimer = 0.66F;
		homePoint.set(this.position);
		updateRenderPosition();
		if (fheight > 0.0F) {
			facing = 1;
			bodyHeight = fheight;
			setState(5);
		}
		updateShadow();
	}

	@Override
	public CGGeometry.CGSize getSize() {
		return contentSize();
	}

	/**
	 * Health for type 1, temperature for type 5, infinity otherwise.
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

	/**
	 * Four modes: a pool or caught unit only updates its anchor; a free unit updates anchor, grid
	 * and sprites; a tailshot pull also shifts the pull by the anchor's move; any other held unit
	 * shifts drag and grab by how the scroll moved its screen point.
	 */
	@Override
	public void updateRenderPosition() {
		if (dropFlag) {
			world.scroller.toScreenPoint(this.position, anchorPoint);
			anchorPoint.set(anchorPoint.x + offsetX, anchorPoint.y + getBodyHeight());
		} else if (attackIndex == 0) {
			world.scroller.toScreenPoint(this.position, anchorPoint);
			gridSlot = world.grid.place(this, gridSlot, 0);
			syncSprites();
		} else if (state == 7) {
			world.scroller.toScreenPoint(this.position, anchorPoint);
			gridSlot = world.grid.place(this, gridSlot, 0);
			syncSprites();
			baseY -= anchorOffset.x;
			offsetY -= anchorOffset.y;
			anchorOffset.set(grabPos.x - anchorPoint.x, grabPos.y - anchorPoint.y);
			baseY += anchorOffset.x;
			offsetY += anchorOffset.y;
		} else {
			world.scroller.toScreen(position.x, position.y, forceVector);
			float ndx = anchorPoint.x - forceVector.x;
			baseY += ndx;
			accumulatedImpulse.x += ndx;
			grabPos.x -= ndx;
			gridSlot = world.grid.place(this, gridSlot, 0);
		}
	}

	public float getBodyHeight() {
		return bodyHeight;
	}

	/**
	 * With the ability and positive stress, starts the charge flash and its event animation: 85
	 * for band 1, 84 for band 2 and either for band 0.
	 */
	public void launchShot() {
		if (canMoveLeft()) {
			if (battle.stress > 0.0F) {
				setState(26);
				if (attackDelay != 0) {
					attackDelay = 0;
					if (pendingFrames != null) {
						stopAction(pendingFrames, true);
						stopSecondAttachment();
						resetRotation();
						pendingFrames = null;
						spawnEffect(0);
					}
				}
				int shotID;
				if (variant != 0) {
					if (variant == 1 || variant != 2) {
						shotID = 85;
					} else {
						shotID = 84;
					}
				} else {
					shotID = world.random.nextInt(2) == 0 ? 85 : 84;
				}
				pendingFrames = animations.get(shotID);
				if (!Float.isInfinite(pendingFrames.duration)) {
					eventTimer = pendingFrames.duration;
				}
				resetRotation();
				playEffect(pendingFrames, 30);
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
		if (this.battle.charge > 0.0F) {
			// Charge drains 0.2 per second, 5 s from full.
			this.battle.charge -= dt * 0.2f;
		}
		updateImpact(dt);
		updateTouch(dt);
		processTouches(dt);
		updateWander(dt);
		updateEffectStrength(dt);
		this.battle.update(dt);
		updateState(dt);
		updateEffects();
		applyPendingUpdates(dt);
		updateAll(dt);
	}

	/**
	 * Launch straight up at 1500 unless the needs are locked.
	 */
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
		placeAt(fx, fy);
		if (badgeEnabled) {
			setLabelText(label);
			world.refreshHud();
		}
		if (isBaby()) {
			delayTimer = 0.66F;
		}
		world.addChild(this, -Math.round(fy));
		updateDepth();
		horizontalSpeed = is.readFloat();
		actionTime = is.readFloat();
		// The needs block is read whole so the state record after it stays aligned.
		short len = is.readShort();
		short ver = is.readShort();
		byte[] data = new byte[len];
		is.readFully(data);
		if (ver == 11) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(in);
			battle.load(dis);
		}
		applyEvent(is);
		return true;
	}

	public void clampToBounds() {
		gridSlot = SpatialGrid.EMPTY_SLOT;
		if (position.x > world.getWorldWidth()) {
			position.x = world.getWorldWidth();
		}
		battle.clampStats();
	}

	/**
	 * Fire ring: runs at 150 toward the node and jumps; a lit ring warms by 5 while temperature is
	 * below 50.
	 */
	public void onBounce(MapObjectNode node) {
		MapObjectBehavior bh = node.behavior;
		if (!(bh instanceof ToggleSwitch)) {
			return;
		}
		ToggleSwitch sensor = (ToggleSwitch) bh;
		this.battle.target = node;
		speed = 150.0F;
		if (sensor.isOn()) {
			if (battle.temperature < 50.0F) {
				battle.temperature += 5.0F;
			}
		}
		int dir = position.x - node.getPosition().x < 0.0F ? 1 : -1;
		if (facing != dir) {
			facing = dir;
			updateDepth();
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
		// accumX is how far the touch is below the drawn anchor, plus DRAG_THRESHOLD.
		accumX = DRAG_THRESHOLD + anchorPoint.y - fty;
		if (state == 29 || state == 36) {
			grabPos.set(anchorPoint.x, anchorPoint.y - getBodyHeight());
			baseY = 0.0F;
			impactEnergy = offsetY = getBodyHeight() + accumX;
		} else if (state != 5 && state != 3 && !(bodyHeight > 0.0F)) {
			grabPos.set(anchorPoint.x, anchorPoint.y - getBodyHeight());
			if (canAttack(direction)) {
				if (facing == -1) {
					// A grounded grab more than 10 * baseScale behind the body, on the tail side,
					// arms the tailshot.
					grounded = lastX - grabPos.x > baseScale * 10.0F;
				} else if (facing == 1) {
					grounded = lastX - grabPos.x < baseScale * -10.0F;
				}
			}
			// Grabbing an eating, drinking or loving unit lowers mood.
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
			// A lamb grabbed within two seconds of the action timer resetting reports event 16 and
			// the achievement.
			if (isBaby() && actionTime < 2.0F) {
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

	/**
	 * False while needs are locked or while tapped, carried, falling, rolling, in an item
	 * animation, on the trampoline, in the pool or hopping.
	 */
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
			bodyHeight = 0.0F;
		}
	}

	public void fallAsleep() {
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
			updateDepth();
		}
		setState(42);
	}

    /**
     * The slot's previous sound is told to stop first; the new one is stored with its start time
     * so updateEffects can free it after 5 s.
     */
    private void playSound(int[] ids, int slot, float volume, int priority) {
        SoundManager manager = SoundManager.getInstance();
        stopAttachment(slot);
        attachments[slot] = manager.playRandomSound(ids, false, this, volume, 0, manager.getDistanceLimit(this, priority));
        attachTimes[slot] = actionTime;
    }

    // A wet unit shows the drenched frames.
    public boolean isWet() {
        return battle.isWet();
    }

    public boolean isModeOne() {
        return variant == 1;
    }

    public boolean isModeTwo() {
        return variant == 2;
    }

    // Type ids 4 to 7 are lambs; they grow into ids 0 to 3.
    public boolean isBaby() {
        return direction >= 4;
    }

    // Type ids 2, 3, 6 and 7 are black.
    public boolean isBlack() {
        return (direction & 2) != 0;
    }

    public boolean isDead() {
        return state == 14 || state == 15;
    }

    public boolean isSpecialState() {
        return state == 13;
    }

    public boolean isHolding() {
        return state == 23;
    }

    public boolean isHeld() {
        return isActive();
    }

    public boolean isCharging() {
        return state == 7 || state == 8 || state == 9;
    }

    public boolean isFlagged() {
        return state == 29 || state == 36;
    }

    public boolean isOccupied() {
        return attachedNode != null;
    }

    /** Free to pair as FollowAllyBehavior's ally: not ready, no partner or companion, fond, able to love. */
    public boolean canPair() {
        return !battle.ready && battle.partner == null && battle.companion == null && battle.affection > 0f
                && canBlock(direction) && !isModeTwo() && canDoAction();
    }

    public float getFriction() {
        return getSizeFactor();
    }

    /**
     * Idle, walking and intent walking count as action-set states.
     */
    private static void initSpecialIds() {
        if (specialIds == null) {
            specialIds = new HashSet<>();
            specialIds.add(1);
            specialIds.add(2);
            specialIds.add(19);
        }
    }

    private boolean canTransition(int from, int to) {
        return from != to;
    }

    private void stopController() {
        if (controller != null) {
            controller.removeFromParentAndCleanup(true);
            controller = null;
        }
    }

    /**
     * Also flips the sprite, since updateDepth rescales it by facing.
     */
    private void reverseDirection() {
        speed = -speed;
        facing = -facing;
        updateDepth();
    }

    // Refreshes the base frame set; idle restarts the idle animation.
    public void updateFrame(boolean idle) {
        if (idle) {
            refreshIdleAnimation();
        } else {
            applyFrameSet(createEffect());
        }
    }

    private void finishAction() {
        applyFrameSet(createEffect());
    }

    // Sets the five sprites' frames and the head and tail positions of a frame set.
    private void applyFrameSet(SheepActionFactory.ActionSet set) {
        if (set == null) {
            return;
        }
        if (set.firstFrame != null) {
            currentFrame = set.firstFrame;
        }
        if (set.headFrame != null) {
            headFrame = set.headFrame;
        }
        if (set.eyeFrame != null) {
            eyeFrame = set.eyeFrame;
        }
        if (set.tailFrame != null) {
            tailFrame = set.tailFrame;
        }
        if (set.extraFrame != null) {
            glowFrame = set.extraFrame;
        }
        restoreFrames();
        if (set.headPosition != null) {
            placeHead(set.headPosition);
        }
        if (set.tailPosition != null) {
            placeTail(set.tailPosition);
        }
        glowSprite.setVisible(set.reversed);
    }

    // State 25: a lamb grows to full size.
    private void updateFade() {
        // progress 0.5 gives 0.66 + 0.17 = 0.83.
        delayTimer = 0.66F + 0.34F * fadeProgress;
        updateScale();
    }

    /**
     * A lamb type becomes the grown type and takes its factory.
     */
    private void completeFade() {
        delayTimer = 1.0F;
        if (direction >= 4) {
            direction -= 4;
            animTable = world.getSheepClass(direction);
        }
        updateScale();
    }

    // State 26: the flash after a lightning strike lasts thunderDuration.
    private void updateJump(float dt) {
        if (stateTime > thunderDuration) {
            setState(1);
        }
    }

    /**
     * A charm that refuses the unit leaves it landing.
     */
    private void tryCapture() {
        if (((SwingingCharm) battle.target.behavior).attach(this)) {
            setState(30);
        } else {
            setState(6);
        }
    }

    /**
     * A ball that refuses the unit leaves it landing.
     */
    private void tryAttack() {
        if (((FlingableBall) battle.target.behavior).setHeldItem(this)) {
            setState(37);
        } else {
            setState(6);
        }
    }

    private void spawnBurstParticles() {
        if (bodyHeight == 0.0F) {
            world.spawnSplash(position.x, position.y, 0.0F);
        }
    }

    // A lifted or falling unit gives up its walk target.
    private void markFinished() {
        homePoint.set(position);
    }

    private void beginCapture(Movable model) {
        if (model instanceof WorldEntity) {
            fieldModel = (WorldEntity) model;
            setState(13);
        }
    }

    private void react() {
        playActionSound(state);
    }

    /**
     * The state is set before the node exists, so the transition runs without the chain.
     */
    private void startEatEffect(SpriteLibrary library) {
        setState(29);
        attachedNode = ChainLine.create(this, library);
        addChild(attachedNode, 3);
    }

    private void startDanceEffect(SpriteLibrary library) {
        setState(36);
        attachedNode = DelayTimer.create(this, library);
        addChild(attachedNode, 3);
    }

    // Balloons (shop item).
    public boolean spawnEffectA(SpriteLibrary library) {
        if (!canDoAction()) {
            return false;
        }
        startEatEffect(library);
        return true;
    }

    // Broom (shop item).
    public boolean spawnEffectB(SpriteLibrary library) {
        if (!canDoAction()) {
            return false;
        }
        startDanceEffect(library);
        return true;
    }

    // Plays item animation animId (state 28) with node attached for the animation's duration.
    public void attachNode(int animId, CCNode node) {
        SheepActionFactory.ActionSet anim = animations.get(animId);
        setState(28);
        animSpeed = anim.duration;
        applyFrameSet(anim);
        startAnimation(animId, 30);
        if (node != null) {
            addChild(node, 3);
            CCActionInstant cleaner = new CCActionInstant() {
                @Override
                public void startWithTarget(NSObject target) {
                    super.startWithTarget(target);
                    if (target instanceof CCNode) {
                        ((CCNode) target).removeFromParentAndCleanup(true);
                    }
                }
            };
            node.runAction(CCActionInterval.CCSequence.actionOne(CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class,
                    anim.duration), cleaner));
        }
    }

    /**
     * Extends the item state by the delay while the node still leaves after the animation.
     */
    public void attachNodeWithDelay(int animId, CCNode node, int delay) {
        attachNode(animId, node);
        animSpeed += delay;
    }

    public void handleTouch(int stat, int operation, int amount) {
        battle.adjustStat(stat, operation, amount);
    }

    // A bee sting: the swarm circles the unit while the charge lasts.
    public void hitBy(WorldEntity owner) {
        battle.charge = 1.0F;
        playExitEffect();
    }

    public void onCaptured() {
        setState(40);
    }

    public void release3() {
        resetBodyHeight();
    }

    // Fills the animation table from the sheep's action factory.
    private void reset2() {
        animTable.createActions(animations);
    }

    // A sleeping unit: the wet-dreams challenge counts one made wet.
    private boolean isNeedy() {
        return isSleeping();
    }

    // The charge flash after a lightning strike (state 26).
    private void startCharge(int column, int row, int delay) {
        setState(26);
    }

    // Linked sets run under one tag, so stopping the first stops the second too.
    private void linkActions(SheepActionFactory.ActionSet first, SheepActionFactory.ActionSet second) {
        second.tag = first.tag;
    }

    // State queries of the herd counts and the photo captions.
    public boolean isHappy() {
        return variant == 1;
    }

    public boolean isAngry() {
        return variant == 2;
    }

    public boolean isDancing() {
        return state == 32;
    }

    public boolean isEating() {
        return state == 13;
    }

    /** In love (16), or free to join it: not in the love's end (17) and its affection not spent. */
    private boolean canJoinLove() {
        return state == 16 || state != 17 && battle.affection >= 0f;
    }

    public boolean isWitch() {
        return state == 36;
    }

    public boolean isMagic() {
        return state == 24;
    }

    public boolean isBlessed() {
        return state == 26;
    }

    public boolean isSpecial() {
        return state == 25;
    }

    public boolean hasCheese() {
        return state == 28;
    }

    public boolean hasName() {
        return isFocused();
    }

    // In the shade of a sunshade or a cloud (the darker tint); isFinished is a fire's or a
    // sunray's warmth.
    public boolean isInShadow() {
        return blocked;
    }

    // Poisoned, so the injection helps.
    public boolean isInjectable() {
        return battle.getCondition() == 10;
    }

    // Paired with a plush sheep.
    public boolean isPlush() {
        return battle.companion != null;
    }

    // Shivering, so a fire helps.
    public boolean isHeatable() {
        return battle.getCondition() == 12;
    }

    public boolean isOverheatable() {
        return battle.getCondition() == 13;
    }

    public CGGeometry.CGPoint getGroundPoint() {
        return getPosition();
    }

    public boolean isInteractable() {
        return canDoAction();
    }
}
