/*
 * A draggable sprite that carries a cloud count and weather level in its CloudGroup, drifts with
 * the world tilt, merges with other instances and splits into new ones, and runs timed weather
 * events with rain particles, a flash and sounds. update() drives each frame: it consumes the
 * merge target gathered by setTarget, logs the frame's drag from moveBy, then dispatches on state
 * (1 drifting, 2 moved by touch, 3 held) to updateHorizontal and updateVertical, applyDrag or
 * updateDragging. A touch starts in contains(), which moves state 1 to 3; updateDragging switches
 * to 2 once the touch has moved more than 10 units, and reset() ends the drag with a fling from
 * the averaged drag history. Event timing compares age with eventThreshold, nextEventTime and
 * eventDeadline, and save() and load() must keep the same field order.
 */
package app.model;

import android.util.SparseArray;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.entities.EntityBehavior;
import app.entities.SeedlingPlant;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import effects.OffsetParticleSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class Critter extends CCSprite implements GameObject, Movable, app.model.Movable, EventListener {
    public static int BASE_TIER = 2;
    /**
     * Bounds on how many pieces split() makes; with a cloud count of at least MAX_SPLIT_PARTS the
     * count is drawn from this range, otherwise MIN_SPLIT_PARTS is used.
     */
    public static int MIN_SPLIT_PARTS = 2;
    public static int MAX_SPLIT_PARTS = 4;
    /**
     * Seconds of age both sprites need before setTarget records a candidate or interact merges or
     * pulls it.
     */
    public static float MIN_MERGE_AGE = 2.5f;
    /**
     * Limit, in units per second, on the horizontal fling speed that smoothHistory adds from the
     * drag history.
     */
    public static float MAX_DRIFT = 6000f;
    public static float UNIT_SCALE = 1.0f;
    public static float SCALE_FACTOR = 1.0f;
    public static float MIN_SCALE = 0.75f;
    public static float TRAIL_LIMIT = 0f;
    public static float MAX_SCALE = 1.5f;

    /**
     * Shadow sprite in world.shadowLayer; syncSpritePositions places it, applyScale sizes it and
     * cleanup removes it.
     */
    CCSprite shadow;
    /**
     * Collision circle that syncSpritePositions keeps sized and centred only while the cloud count
     * is at least 4; it blocks while rain runs.
     */
    CircleBody bubble;

    /**
     * Seconds since initCritter, advanced in update and restored by load; every event time below
     * is measured on this clock.
     */
    private float age;

    /**
     * eventThreshold shifted by adjustForLevel; once age passes it with no event running,
     * updateVertical starts the weather event.
     */
    private float nextEventTime;

    /**
     * Once age passes this with no event running, updateVertical runs the warning action, and
     * scheduleNextEvent may push it forward.
     */
    private float eventThreshold;

    private boolean eventActive;

    /**
     * Age at which the running event ends; POSITIVE_INFINITY means no end has been set yet, which
     * the callers of triggerEvent check for.
     */
    private float eventDeadline;

    /**
     * 0.4 of the content width, recomputed whenever the display frame is replaced in initCritter
     * or resetFrame.
     */
    private float radius;

    private float radiusSq;

    /**
     * Drift speed applied to position.x each frame; it eases toward the world tilt by accelRate
     * per second.
     */
    public float velocityX;

    public float velocityY;

    /**
     * Random per instance in 0.25 to 0.75, so instances settle to the tilt at different rates.
     */
    private float accelRate;

    /**
     * Random per instance in 0.1 to 0.3; velocityY decays toward zero by this much per second.
     */
    private float decelRate;

    private final int typeZero;

    private final int typeOne;

    private final int typeTwo;

    private final int typeThree;

    private final int typeFour;

    /**
     * When false, setTarget ignores every candidate; resetIdle sets it back to true.
     */
    private boolean canTarget;

    /**
     * Set on the instance absorbed by mergeWith and by release2; merged instances take part in no
     * interaction and cannot be grabbed until unlock().
     */
    private boolean merged;

    /**
     * Haptic pattern started with the thunder warning; clearCharge and reset stop it.
     */
    private HapticPattern pattern;

    /**
     * World coordinates; renderPosition is the screen point from world.scroller plus
     * getTopLimit(), and the sprite is drawn 30 units below it.
     */
    public CGPoint position;

    public CGPoint renderPosition;

    public CGPoint lastPosition;

    public float drag;

    /**
     * Seconds since the last setState, compared against 0.3 in updateDragging and 1.0 in canMerge.
     */
    private float idleTime;

    /**
     * 1 drifting, 2 moved by a touch, 3 held; state 0 makes updateState do nothing.
     */
    private int state;

    /**
     * renderPosition at the moment of the touch; applyDrag places the sprite at this point plus
     * pendingMove.
     */
    private CGPoint touchStart;

    /**
     * Touch movement from moveBy not yet applied; applyDrag consumes both sums and zeroes them.
     */
    private float dragSumX;

    private float dragSumY;

    /**
     * Horizontal movement since the last updateAnimFrame call, used to choose how far the
     * moving-frame index may swing.
     */
    private float dragTotal;

    private CGPoint pendingMove;

    /**
     * Signed index into getMovingCloudFrame; animMode tells whether it is swinging out (1, 3) or
     * returning (2, 4) or at rest (0).
     */
    private int animStep;

    private boolean dragging;

    /**
     * While positive, updateAnim only counts down, holding a new frame for at least 0.05 s.
     */
    private float frameTimer;

    /**
     * Actions by tag, filled by refreshFrames; tags 2, 3, 4 and 5 are looked up in this class.
     */
    private SparseArray<CloudAnimations.TimedAction> frameMap;

    /**
     * Flash sprite shown by showPopup; it sits in bubbleNode so the node can be rotated and scaled
     * without touching the sprite's own action.
     */
    private CCSprite bubbleSprite;

    private CCNode bubbleNode;

    /**
     * Slot handed back by world.grid.place; it must be passed back to place and to detach so the
     * grid can find the previous entry.
     */
    private SpatialGrid.Slot gridSlot;

    /**
     * Nearest merge candidate collected by setTarget since the last update; interact consumes it
     * and clears both fields every frame.
     */
    private Movable target;

    private float targetDistSq;

    /**
     * Shadow opacity ramp used only when enabled is false, from 0 up to 50.
     */
    private int fadeAlpha;

    public boolean enabled;

    /**
     * Depth scale from updateDepth, 1.1 at y 0 falling to 0.85 at the world height.
     */
    private float scale;

    /**
     * Per-weather size factor from applyScale; it sets the shadow size and the 84-unit bubble and
     * drip circle.
     */
    private float baseScale;

    /**
     * Countdown in seconds to the next spawnDrip, refilled with 2.5 to 7.5 s.
     */
    private float particleTimer;

    /**
     * Whether the rain emitter is in the setting for world.raining (20 particles) instead of the
     * other setting (65).
     */
    private boolean heavyRain;

    /**
     * Up to three drag strokes as columns of x, y and start age; trailIndex is the current stroke,
     * -1 when empty.
     */
    private float[][] trail;

    private int trailIndex;

    /**
     * Scratch point reused by several methods; its contents only hold within one call.
     */
    private CGPoint tmpPos;

    /**
     * When false, drag no longer moves the drawn sprite, the trail is not recorded and moving
     * frames stop; a weather-16 event clears it.
     */
    private boolean tracking;

    /**
     * Highest and lowest horizontal drag speeds of the current drag, reset in reset() and read by
     * getState.
     */
    private float peakSpeed;

    private float minSpeed;

    /**
     * Piece the flash points at, chosen in showPopup and consumed and cleared in playHitEffects.
     */
    AnimatedPiece anchorPiece;

    /**
     * Tags of actions started on this sprite; clearTriggers stops them and empties the set, and
     * contains() checks stop a tag from being restarted.
     */
    private HashSet<Integer> triggeredEvents;

    /**
     * Last one-shot sound and the age it began; releaseEffects drops the reference after it ends
     * or after 5 s.
     */
    private Effect effect;

    private float effectStartAge;

    /**
     * Ring buffer of the last 10 frames as rows of drag x, drag y and frame time; historyCount
     * counts every write and is never wrapped.
     */
    private float[][] history;

    private int historyCount;

    /**
     * Looping wind sound started while the sprite is moved by touch; applyDrag steers its volume
     * through approachEffect.
     */
    private Effect sweatEffect;

    /**
     * Looping rain sound started with the rain particles.
     */
    private Effect rainEffect;

    private boolean particlesActive;

    private OffsetParticleSystem rain;

    private Pasture world;

    CloudAnimations sheet;

    /**
     * Read once from world.getTopLimit(), so world must be assigned before it in the constructor.
     */
    public final float halfHeight;

    /**
     * Holds the cloud count and the weather derived from it; most branches in this class switch on
     * getWeather().
     */
    private CloudGroup stats;

    /**
     * Drag of the current frame, filled by moveBy and emptied by recordDrag.
     */
    private CGPoint pendingDrag;

    /**
     * Fling velocity set by smoothHistory, averaged in mergeWith and decayed toward the tilt in
     * updateHorizontal.
     */
    private CGPoint velocity;

    private int animMode;

    /**
     * Random in 0 to 99990; it picks the frame variant and is saved so a loaded sprite keeps its
     * look.
     */
    private int seed;

    /**
     * Only sets fields; no sprite frame, shadow or grid entry exists until initCritter (or load)
     * runs.
     */
    public Critter(Pasture world, CloudAnimations sheet) {
        this.typeZero = 0;
        this.typeOne = 1;
        this.typeTwo = 2;
        this.typeThree = 3;
        this.typeFour = 4;
        this.canTarget = true;
        this.merged = false;
        this.pattern = null;
        this.position = new CGPoint();
        this.renderPosition = new CGPoint();
        this.lastPosition = new CGPoint();
        this.drag = 0.075F;
        this.idleTime = 0.0F;
        this.state = 0;
        this.touchStart = new CGPoint();
        this.dragSumX = 0.0F;
        this.dragSumY = 0.0F;
        this.dragTotal = 0.0F;
        this.pendingMove = new CGPoint();
        this.animStep = 0;
        this.dragging = false;
        this.frameTimer = 0.0F;
        this.frameMap = new SparseArray<>();
        this.bubbleSprite = null;
        this.bubbleNode = null;
        this.gridSlot = SpatialGrid.EMPTY_SLOT;
        this.target = null;
        this.targetDistSq = Float.MAX_VALUE;
        this.fadeAlpha = 0;
        this.enabled = true;
        this.scale = 1.1F;
        this.baseScale = 0.8F;
        this.particleTimer = 0.0F;
        this.heavyRain = false;
        this.trail = new float[3][3];
        this.trailIndex = -1;
        this.tmpPos = new CGPoint();
        this.tracking = true;
        this.peakSpeed = 0.0F;
        this.minSpeed = 0.0F;
        this.anchorPiece = null;
        this.triggeredEvents = new HashSet<>();
        this.effect = null;
        this.effectStartAge = 0.0F;
        this.history = new float[3][10];
        this.historyCount = 0;
        this.sweatEffect = null;
        this.rainEffect = null;
        this.particlesActive = false;
        this.rain = null;
        this.world = world;
        this.sheet = sheet;
        this.halfHeight = this.world.getTopLimit();
        this.stats = new CloudGroup(this, this.world);
        this.pendingDrag = new CGPoint();
        this.velocity = new CGPoint();
        this.velocity.set(0.0F, 0.0F);
        this.pendingDrag.set(0.0F, 0.0F);
        this.animMode = typeZero;
        this.seed = world.random.nextInt(99991);
    }

    /**
     * Lets the sheet rebuild every tagged action in frameMap; initCritter calls it before any
     * action lookup.
     */
    void refreshFrames() {
        this.sheet.putActions(this.frameMap, this.world);
    }

    /**
     * Moves the wind volume toward the requested value by at most 0.05 per call: at 0.2 with 0.8
     * requested it sets 0.25, and within 0.05 it sets the request directly. Without a wind sound
     * nothing happens.
     */
    private void approachEffect(float volume) {
        if (this.sweatEffect != null) {
            float f = this.sweatEffect.getVolume();
            if (f < volume - 0.05F) {
                volume = f + 0.05F;
            } else if (f > volume + 0.05F) {
                volume = f - 0.05F;
            }
            this.sweatEffect.setVolume(volume);
        }
    }

    /**
     * Stops every action tracked in triggeredEvents and shows the normal frame for the current
     * weather and seed again, so a new event starts from a plain sprite.
     */
    private void clearTriggers() {
        Iterator<Integer> iterator = this.triggeredEvents.iterator();

        while(iterator.hasNext()) {
            Integer tag = iterator.next();
            this.stopActionByTag(tag);
        }

        this.triggeredEvents.clear();
        this.setDisplayFrame(this.sheet.getNormalCloudFrame(this.stats.getWeather(), this.seed));
    }

    /**
     * Computes an average drag speed as summed displacement over summed frame time, taking up to
     * min(historyCount, 10) slots at (historyCount - i) mod 10. Since recordDrag writes every
     * frame, still frames add time and no distance. Example: x entries 4 and 6 over 0.02 s each
     * give 10 / 0.04 = 250 units per second.
     */
    private void smoothHistory() {
        int i = 0;
        float f1 = 0.0F;
        float f2 = 0.0F;

        float f4;
        for(f4 = 0.0F; i < this.history[0].length && i < this.historyCount; ++i) {
            int j = (this.historyCount - i) % this.history[0].length;
            f1 += this.history[0][j];
            f2 += this.history[1][j];
            f4 += this.history[2][j];
        }

        // Only the x part is clamped to ±MAX_DRIFT; velocityX copies it and velocityY is cleared
        // so the fling replaces the vertical drift.
        this.velocity.x += Math.max(-MAX_DRIFT, Math.min(f1 / f4, MAX_DRIFT));
        this.velocity.y += f2 / f4;
        this.velocityX = this.velocity.x;
        this.velocityY = 0.0F;
    }

    /**
     * Sets how far the frame index may swing from the horizontal drag since the last call: above
     * 10 units 3 steps, above 5 two, above 1 one, else zero. Example: dragTotal -7 while dragging
     * gives mode 1 and raises animStep by one per call up to 2.
     */
    private void updateAnimFrame() {
        int maxStepChange = 0;
        int i = 2;
        float f1 = Math.abs(this.dragTotal);
        if (f1 > 10.0F) {
            maxStepChange = 3;
        } else if (f1 > 5.0F) {
            maxStepChange = 2;
        } else if (f1 > 1.0F) {
            maxStepChange = 1;
        }

        boolean applyState = true;
        if (this.dragging) {
            if (this.dragTotal < -1.0F) {
                this.animMode = 1;
                if (this.animStep < maxStepChange) {
                    ++this.animStep;
                }

                applyState = false;
            } else if (this.dragTotal > 1.0F) {
                this.animMode = 3;
                if (this.animStep > -maxStepChange) {
                    --this.animStep;
                }

                applyState = false;
            }
        }

        // Without strong drag, modes 1 and 3 walk back toward zero; with a limit of 1 they stop at
        // zero, otherwise they overshoot by one step into modes 2 or 4, which return to zero on
        // the next calls, giving a swing.
        if (applyState) {
            switch(this.animMode) {
                case 1:
                    --this.animStep;
                    if (maxStepChange == 1) {
                        if (this.animStep <= 0) {
                            this.animMode = 0;
                            this.animStep = 0;
                        }
                    } else if (this.animStep < 0) {
                        this.animMode = i;
                    }
                    break;
                case 2:
                    ++this.animStep;
                    if (this.animStep >= 0) {
                        this.animMode = 0;
                    }
                    break;
                case 3:
                    ++this.animStep;
                    if (maxStepChange == 1) {
                        if (this.animStep >= 0) {
                            this.animMode = 0;
                            this.animStep = 0;
                        }
                    } else if (this.animStep > 0) {
                        this.animMode = 4;
                    }
                    break;
                case 4:
                    --this.animStep;
                    if (this.animStep <= 0) {
                        this.animMode = 0;
                    }
                // Case 4 falls into default, which does nothing more.
                default:
            }
        }

        // Cleared on each call so the next call only sees movement made since this one.
        this.dragTotal = 0.0F;
    }

    /**
     * Weather 8 and 16 get 3 s added, so their warning at eventThreshold comes 3 s before the
     * event; for other weather both times are equal. Example: threshold 10 gives 13.
     */
    private float adjustForLevel(float time) {
        float result;
        switch(this.stats.getWeather()) {
            case 8:
                result = time + 3.0F;
                break;
            case 16:
                result = time + 3.0F;
                break;
            default:
                result = time;
        }

        return result;
    }

    /**
     * Tracks quick back-and-forth drags as strokes: a reversal after a stroke of 30 units or more
     * opens the next stroke, and a long reversal while three strokes exist splits with the sign of
     * the new movement. Example: right 40, left 40, right 40, then left starts split(-1).
     */
    private void recordTrail(float delta) {
        float f1 = this.pendingDrag.x;
        float f2 = this.pendingDrag.y;
        if (f1 != 0.0F || f2 != 0.0F) {
            // The first nonzero drag opens stroke 0 with its start age.
            if (this.trailIndex == -1) {
                this.trail[0][0] = f1;
                this.trail[1][0] = f2;
                this.trail[2][0] = this.age;
                this.trailIndex = 0;
            } else {
                float f3 = this.trail[0][this.trailIndex];
                float f4 = this.trail[1][this.trailIndex];
                // Squared length of the current stroke, compared with 900 so only strokes of 30
                // units or more count.
                float f5 = f3 * f3 + f4 * f4;
                if (f1 * f3 + f2 * f4 < 0.0F) {
                    // direction reversed: a short stroke is replaced, a third long reversal splits the cloud
                    if (f5 < 900.0F) {
                        this.trail[0][this.trailIndex] = f1;
                        this.trail[1][this.trailIndex] = f2;
                        this.trail[2][this.trailIndex] = this.age;
                    } else if (this.trailIndex >= 2) {
                        this.trailIndex = -1;
                        this.split(Math.signum(f1));
                    } else {
                        trail[0][trailIndex + 1] = f1;
                        trail[1][trailIndex + 1] = f2;
                        trail[2][trailIndex + 1] = age;
                        ++this.trailIndex;
                    }
                } else if (this.trailIndex > 0 && this.age - this.trail[2][this.trailIndex] > 0.2F) {
                    trail[0][0] = f1 + trail[0][trailIndex];
                    trail[1][0] = f2 + trail[1][trailIndex];
                    trail[2][0] = trail[2][trailIndex];
                    this.trailIndex = 0;
                } else {
                    trail[0][trailIndex] += f1;
                    trail[1][trailIndex] += f2;
                }

            }
        }
    }

    /**
     * Only acts when no event runs and the threshold has passed, pushing the warning 0.25 to 1.0 s
     * into the future.
     */
    private void scheduleNextEvent() {
        if (!this.eventActive && this.age > this.eventThreshold) {
            this.eventThreshold = this.age + 0.25f + (float)Math.random() * 0.75f;
            this.nextEventTime = adjustForLevel(this.eventThreshold);
        }

    }

    /**
     * Draws the sprite 30 units below renderPosition and hangs the shadow at the ground line,
     * lower for a larger depth scale. Re-places this in spatial grid category 0 each call.
     */
    private void syncSpritePositions() {
        this.setPosition(this.renderPosition.x, this.renderPosition.y + -30.0F);
        this.shadow.setPosition(this.renderPosition.x, this.renderPosition.y - this.halfHeight + 1.0F + this.scale * 10.0F);
        this.gridSlot = this.world.grid.place(this, this.gridSlot, 0);
        // With 4 or more clouds the bubble gets radius 84 × baseScale and sits a quarter radius
        // below position.y + 10; at baseScale 0.8 that is radius 67.2 with centre 6.8 below
        // position.y.
        if (this.stats.getCloudCount() >= 4) {
            float f = 84.0F * this.baseScale;
            float f1 = this.position.x;
            float f2 = this.position.y + 10.0F - f / 4.0F;
            this.bubble.setRadius(f);
            this.bubble.moveTo(f1, f2);
        }
    }

    /**
     * Adds round(100 × delta): at about 60 frames per second that is 2 per frame, so opacity
     * reaches 50 in about 25 frames; update stops calling once it reaches 50.
     */
    private void fadeIn(float delta) {
        this.fadeAlpha += Math.round(100.0F * delta);
        if (this.fadeAlpha <= 50) {
            this.shadow.setOpacity(this.fadeAlpha);
        }
    }

    /**
     * Puts the sound in state 2, the state startSweat and startBubble revive from; null is
     * ignored.
     */
    private void stopEffect(Effect sound) {
        if (sound != null) {
            sound.setState(2);
        }
    }

    /**
     * Both counts must be under 16 and under a limit from herdLimits: the auto-merge limit when
     * neither instance is dragged and both have been in their state at least 1 s, otherwise the
     * drag-merge limit.
     */
    private boolean canMerge(Critter other) {
        boolean result = false;
        int i = this.stats.getCloudCount();
        int j = other.stats.getCloudCount();
        if (i < 16 && j < 16) {
            int k;
            if (!this.dragging && !other.dragging && !(this.idleTime < 1.0F) && !(other.idleTime < 1.0F)) {
                k = this.world.herdLimits.getAutoMergeLimit();
                if (i < k && j < k) {
                    result = true;
                }
            } else {
                k = this.world.herdLimits.getDragMergeLimit();
                if (i < k && j < k) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Absorbs other into this. Velocities are averaged by cloud count: counts 3 and 1 with speeds
     * 40 and 0 give 30. Rain continues only if the new weather equals the higher of the two old
     * weathers; if the merge raised it above both, rain stops and the event is rescheduled.
     */
    private void mergeWith(Critter other) {
        // Marked first so the absorbed instance is excluded from any further interaction this
        // frame.
        other.merged = true;
        int i = this.stats.getCloudCount();
        int j = other.stats.getCloudCount();
        this.velocity.x = (this.velocity.x * i + other.velocity.x * j) / (i + j);
        this.velocityX = (this.velocityX * i + other.velocityX * j) / (i + j);
        this.world.removeNode(other);
        other.stopEffect(other.sweatEffect);
        // k is the higher weather before merging and m this instance's own, used after the count
        // grows to see whether weather stepped past both.
        int k = Math.max(this.stats.getWeather(), other.stats.getWeather());
        int m = this.stats.getWeather();
        this.stats.addCloudCount(other.stats.getCloudCount());
        this.pulse();
        this.updateDepthScale();
        SoundManager soundManager = SoundManager.getInstance();
        int[] soundIds = SoundManager.mergeCloudsSoundIds;
        if (this.stats.getWeather() == k) {
            if (other.particlesActive && !this.particlesActive) {
                // Ages are per instance, so other's deadline is shifted by the age gap: other at
                // age 10 with deadline 14 and this at age 20 gives 24, keeping the same 4 s left.
                float f = this.age - other.age;
                this.eventDeadline = other.eventDeadline + f;
                this.eventActive = true;
                this.startRain();
            } else if (!this.particlesActive) {
                this.scheduleNextEvent();
            }

            if (this.particlesActive && !this.dragging && !this.triggeredEvents.contains(5)) {
                this.frameMap.get(5).runOn(this);
                this.triggeredEvents.add(5);
            }

            soundIds = SoundManager.smallMergeSoundIds;
        } else {
            if (this.eventActive) {
                this.eventActive = false;
            }

            this.stopRain();
            this.scheduleEvent();
        }

        // objectIndex keeps a counter per weather, so a changed weather moves one count from the
        // old to the new bucket.
        if (this.stats.getWeather() != m) {
            this.world.objectIndex.decrementCounter(m);
            this.world.objectIndex.incrementCounter(this.stats.getWeather());
        }

        int limit = soundManager.getDistanceLimit(this, 30);
        // A merge involving a dragged instance is heard up to 90 units; otherwise the range from
        // getDistanceLimit applies.
        int range = !this.dragging && !other.dragging ? limit : 90;
        if (this.stats.getWeather() >= 8) {
            this.world.signManager.onSignTouched(5, this.position.x, this.position.y, this.halfHeight);
        }

        other.stopRain();
        this.effect = soundManager.playRandomSound(soundIds, false, this, 0.5F, 0.0F, range);
        this.effectStartAge = this.age;
        this.clearCharge();
        HapticPattern.create(-1, 26, 8, 5, 0.0F).start();
    }

    /**
     * Entering state 1 during a weather-8 event restarts action 5 if it stopped; entering state 2
     * starts the wind sound.
     */
    private void handleModeEnter(int oldState, int newState) {
        switch(newState) {
            case 1:
                if (this.eventActive && this.stats.getWeather() == 8 && !this.triggeredEvents.contains(5)) {
                    this.frameMap.get(5).runOn(this);
                    this.triggeredEvents.add(5);
                }
                break;
            case 2:
                this.startBubble();
                break;
            case 3:
            default:
        }
    }

    /**
     * Leaving state 2 stops the wind and clears the trail; leaving state 3 for another state drops
     * running actions and restores tracking.
     */
    private void handleModeExit(int oldState, int newState) {
        switch(oldState) {
            case 2:
                resetIdle();
                stopEffect(this.sweatEffect);
                break;
            case 3:
                if (newState != 3) {
                    clearTriggers();
                    this.tracking = true;
                }
            default:
        }
    }

    /**
     * Shifts the rain emitter horizontally; updateParticles sets the offset back to 0 after each
     * particle update, so it only lasts one frame.
     */
    private void setParticleRate(float offset) {
        this.rain.setXOffset(offset);
    }

    /**
     * Only when position.x is within one radius of the world: a free point is sought inside the
     * same circle the bubble uses, and a WorldEntity with SeedlingPlant behaviour is created
     * there, ticked once with -1 and added to the world. With no free point nothing spawns.
     */
    private void spawnDrip(float delta) {
        float x = this.position.x;
        if (!(x < -this.radius) && !(x > this.world.getWorldWidth() + this.radius)) {
            float f1 = 84.0F * this.baseScale;
            float f2 = this.position.x;
            float f3 = this.position.y + 10.0F - f1 / 4.0F;
            if (this.world.getListenerNodes().findFreePoint(f2, f3, f1, this.tmpPos)) {
                float f4 = this.tmpPos.x;
                float f5 = this.tmpPos.y;
                WorldEntity entity = new WorldEntity(this.world);
                EntityBehavior behavior = new SeedlingPlant(entity);
                entity.initWithBehavior(f4, f5, behavior);
                behavior.onTick(-1.0F);
                this.world.addItem(entity);
            }

        }
    }

    /**
     * The emitter is created once, from a different particle file when world.getMoney() returns
     * 14.
     */
    private void startRain() {
        if (this.rain == null) {
            String file;
            if (this.world.getMoney() == 14) {
                file = "particles_snow.plist";
            } else {
                file = "particles_rain.plist";
            }

            this.rain = CCParticleSystem.particleWithFile(OffsetParticleSystem.class, file);
            this.addChild(this.rain, 1);
            this.rain.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
        }

        // Spread and emitter x depend on cloud count: 8 gives spread 35 at x 70, 9 gives 40 at
        // 67.5, 10 gives 45 at 65, 11 gives 50 at 67.5, any other count 55 at 70.
        float f = 70.0F;
        switch(this.stats.getCloudCount()) {
            case 8:
                this.tmpPos.set(35.0F, 0.0F);
                break;
            case 9:
                this.tmpPos.set(40.0F, 0.0F);
                f = 67.5F;
                break;
            case 10:
                this.tmpPos.set(45.0F, 0.0F);
                f = 65.0F;
                break;
            case 11:
                this.tmpPos.set(50.0F, 0.0F);
                f = 67.5F;
                break;
            default:
                this.tmpPos.set(55.0F, 0.0F);
        }

        this.rain.setPosition(f, 33.0F);
        this.rain.setPosVar(this.tmpPos);
        this.rain.setXOffset(0.0F);
        this.rain.resetSystem();
        // The emitter's own scheduling is removed because updateParticles advances it by hand with
        // this sprite's delta.
        this.rain.unscheduleUpdate();
        this.particlesActive = true;
        this.startSweat();
        this.particleTimer = this.world.random.nextFloat() * 5.0F + 2.5F;
        this.bubble.setBlocking(true);
    }

    /**
     * Stops emission and sound but leaves particlesActive set; updateParticles clears it once the
     * remaining particles have gone.
     */
    private void stopRain() {
        this.clearTriggers();
        if (this.rain != null) {
            this.rain.stopSystem();
        }

        this.stopEffect(this.rainEffect);
        this.bubble.setBlocking(false);
    }

    /**
     * Allows targeting again and empties the drag trail.
     */
    private void resetIdle() {
        this.canTarget = true;
        this.trailIndex = -1;
    }

    /**
     * Sets the next warning and event times by weather: 8 waits 2 to 8 s and stops any rain, 16
     * waits 3 to 13 s, others exactly 3 s. Example: weather 8 with random 0.5 puts the warning at
     * age + 5 and the event at age + 8.
     */
    private void scheduleEvent() {
        switch(this.stats.getWeather()) {
            case 8:
                this.eventThreshold = this.age + 2.0F + this.world.random.nextFloat() * 6.0F;
                this.nextEventTime = adjustForLevel(this.eventThreshold);
                this.stopRain();
                break;
            case 16:
                this.eventThreshold = this.age + 3.0F + this.world.random.nextFloat() * 10.0F;
                this.nextEventTime = adjustForLevel(this.eventThreshold);
                break;
            default:
                this.eventThreshold = this.age + 3.0F;
                this.nextEventTime = adjustForLevel(this.eventThreshold);
        }

    }

    /**
     * Consumes the target gathered by setTarget: two mergeable Critters within 10 units (squared
     * 100) merge. Otherwise, unless this one is dragged away from the other, the other is pulled
     * toward this one.
     */
    private void interact(float delta) {
        if (this.target != null && !this.merged) {
            if (this.target instanceof Critter) {
                Critter other = (Critter)this.target;
                if (this.canMerge(other) && !other.dragging && !other.merged) {
                    if (!(this.age < MIN_MERGE_AGE) && !(other.age < MIN_MERGE_AGE)) {
                        float dx = other.getPosition().x - this.position.x;
                        float dy = other.getPosition().y - this.position.y;
                        if (dx * dx + dy * dy <= 100.0F) {
                            this.mergeWith(other);
                        } else if (!this.dragging || this.pendingDrag.x * dx + this.pendingDrag.y * dy > 0.0F) {
                            // pull the other cloud towards this one, weighted by cloud counts
                            int count = this.stats.getCloudCount();
                            int otherWeight = other.stats.getCloudCount() * 30;
                            CGPoint otherPosition = other.position;
                            float oldY = otherPosition.y;
                            // Weighted average with weight count for this position and 30 × count
                            // for the other's. Example: this with count 2 at x 0 and other with
                            // count 1 at x 100 gives (0 + 3000) / 32 = 93.75, a pull of 6.25.
                            otherPosition.x = (count * this.position.x + otherWeight * otherPosition.x) / (count + otherWeight);
                            otherPosition.y = (count * this.position.y + otherWeight * oldY) / (count + otherWeight);
                            other.updateRenderPosition();
                            if (Math.abs(oldY - other.position.y) > 1.0F) {
                                other.updateDepth();
                            }
                        }
                    }
                }
            }

            // Cleared whether or not anything happened, so a target only lasts one frame unless
            // setTarget offers it again.
            this.target = null;
            this.targetDistSq = Float.MAX_VALUE;
        }

    }

    /**
     * Writes the frame into slot historyCount mod 10 even when the drag is zero, then feeds the
     * trail and empties pendingDrag for the next frame.
     */
    private void recordDrag(float delta) {
        int i = this.historyCount;
        int j = i % this.history[0].length;
        this.history[0][j] = this.pendingDrag.x;
        this.history[1][j] = this.pendingDrag.y;
        this.history[2][j] = delta;
        this.historyCount = i + 1;
        if (this.tracking) {
            this.recordTrail(delta);
        }

        this.pendingDrag.set(0.0F, 0.0F);
    }

    /**
     * Exit hooks see the old state still in place, idleTime restarts, and enter hooks run after
     * the new state is set.
     */
    private void setState(int newState) {
        this.handleModeExit(this.state, newState);
        int oldState = this.state;
        this.state = newState;
        this.idleTime = 0.0F;
        this.handleModeEnter(oldState, newState);
    }

    /**
     * Rounds the raw level to a tier for the first frame, builds the shadow, sets the cloud count
     * and starts drifting in state 1 without enter hooks. The frame must be set before radius
     * reads contentSize, and shadow and bubble must exist before updateRenderPosition calls
     * syncSpritePositions.
     */
    public void initCritter(float x, float y, int rawLevel) {
        int tier = this.stats.roundToTier(rawLevel);
        this.initWithSpriteFrame(this.sheet.getNormalCloudFrame(tier, this.seed));
        this.shadow = CCSprite.spriteWithSpriteFrame(this.sheet.getShadowFrame());
        this.shadow.setAnchorPoint(0.5F, 1.0F);
        ccColor3B shadowColor = new ccColor3B(0, 0, 0);
        this.shadow.setColor(shadowColor);
        this.shadow.setOpacity(50);
        this.shadow.setOpacityModifyRGB(true);
        this.world.shadowLayer.addChild(this.shadow, (int)y);
        this.stats.setCloudCount(rawLevel);
        this.world.objectIndex.incrementCounter(this.stats.getWeather());
        float tilt = this.world.getTiltX();
        // Starting drift is 0.75 to 1.25 times the world tilt.
        this.velocityX = tilt * 0.75F + this.world.random.nextFloat() * tilt * 0.5F;
        this.accelRate = 0.25F + this.world.random.nextFloat() * 0.5F;
        this.decelRate = 0.1F + this.world.random.nextFloat() * 0.2F;
        this.state = 1;
        this.setAnchorPoint(0.5F, 0.0F);
        this.position.set(x, y);
        this.radius = this.contentSize().width * 0.4F;
        this.radiusSq = this.radius * this.radius;
        this.bubble = new CircleBody(this.world, this.radius);
        this.age = 0.0F;
        this.updateRenderPosition();
        this.refreshFrames();
        this.bubbleSprite = CCSprite.spriteWithSpriteFrame(this.sheet.getFlashFrame());
        this.bubbleNode = (CCNode)CCNode.node(CCNode.class);
        this.bubbleNode.addChild(this.bubbleSprite);
        this.addChild(this.bubbleNode, 1);
        this.bubbleSprite.setVisible(false);
        this.scheduleEvent();
        if (!this.enabled) {
            this.pulse();
        }

    }

    /**
     * Splits into 2 to 4 parts: the largest part stays here and each other part becomes a new
     * Critter near this one, thrown in direction, the sign of the last drag. Weather 1 never
     * splits.
     */
    private void split(float direction) {
        if (this.stats.getWeather() == 1) {
            return;
        }

        this.world.signManager.onSignTouched(7, this.position.x, this.position.y, this.halfHeight);
        this.stopRain();
        int j = this.stats.getCloudCount();
        int k = this.stats.getWeather();
        if (k >= 16) {
            this.world.signManager.activateSign(13);
        }

        int m = MIN_SPLIT_PARTS;
        int n = MAX_SPLIT_PARTS;
        if (j >= n) {
            m = this.world.random.nextInt(n - m + 1) + MIN_SPLIT_PARTS;
        }

        // Every part starts with one cloud, so with a count of at least m the parts always sum to
        // the cloud count.
        int[] parts = new int[m];
        int remaining = j;
        for (int p = 0; p < m; p++) {
            parts[p] = 1;
            remaining--;
        }

        // distribute the remaining clouds over the parts, no part reaching the size of the current weather
        int maxPart = k - 1;
        int fullParts = 0;
        for (; remaining > 0; remaining--) {
            // A random start among the first m - fullParts parts, then a forward scan for the
            // first part under the cap; if all are at the cap, the random part still gets the
            // cloud.
            int pick = 0;
            if (fullParts < m) {
                pick = this.world.random.nextInt(m - fullParts);
            }

            for (int step = 0; step < m; step++) {
                int candidate = (pick + step) % m;
                if (parts[candidate] < maxPart) {
                    pick = candidate;
                    break;
                }
            }

            ++parts[pick];
            if (parts[pick] >= maxPart) {
                ++fullParts;
            }
        }

        // Example: 5 clouds, weather 4 and m 2 start at [1, 1] with a cap of 3 and may end at [3,
        // 2]; part 0 stays and 2 clouds are removed here.
        int largest = parts[0];
        int largestIndex = 0;
        for (int p = 1; p < m; ++p) {
            if (parts[p] > largest) {
                largest = parts[p];
                largestIndex = p;
            }
        }

        this.stats.removeClouds(j - largest);
        if (this.stats.getWeather() < k) {
            this.world.objectIndex.decrementCounter(k);
            this.world.objectIndex.incrementCounter(this.stats.getWeather());
        }

        CGPoint cgPoint = new CGPoint();
        CGPoint cgPoint1 = new CGPoint();

        for (int p = 0; p < m; ++p) {
            if (p != largestIndex) {
                Critter newCloud = new Critter(this.world, this.sheet);
                float randomX = this.world.random.nextFloat();
                float spreadX = this.radius;
                float randomY = this.world.random.nextFloat();
                float spreadY = this.radius;
                // New parts appear within one radius of renderPosition on each axis; y is clamped
                // to the world band and converted back to scroll coordinates before placeSheep.
                cgPoint.set(this.renderPosition.x + (randomX * spreadX * 2.0F - spreadX), this.renderPosition.y + (randomY * spreadY * 2.0F - spreadY));
                float clampedY = Math.max(this.world.getTopLimit(), Math.min(cgPoint.y, this.world.getTopLimit() + this.world.getWorldHeight()));
                cgPoint.y = clampedY - this.world.getTopLimit();
                this.world.scroller.toScroll(cgPoint.x, cgPoint.y, cgPoint1);
                this.world.placeSheep(newCloud, cgPoint1.x, cgPoint1.y, parts[p], false);
                // direction comes from Math.signum, so it is -1, 0 or 1 and a zero drag leaves the
                // new part with no horizontal speed.
                newCloud.velocityX *= direction;
                newCloud.pulse();
            }
        }

        this.scheduleNextEvent();
        this.effect = SoundManager.getInstance().playRandomSound(SoundManager.splitCloudsSoundIds, false, this, 0.25F, 0.0F, 90);
        this.effectStartAge = this.age;
        this.clearCharge();
        HapticPattern.create(-1, -1, 88, 6, 0.0F).start();
        // The bubble is only maintained for 4 or more clouds, so dropping below that takes it out
        // of the grid.
        if (k >= 4 && this.stats.getCloudCount() < 4) {
            this.bubble.removeFromGrid();
        }

    }

    /**
     * Starts the looping rain sound at full fade state, or revives it from state 2 to 1 if it was
     * being stopped.
     */
    private void startSweat() {
        if (this.rainEffect == null) {
            SoundManager soundManager = SoundManager.getInstance();
            int range = soundManager.getDistanceLimit(this, 50);
            this.rainEffect = soundManager.playRandomSound(SoundManager.rainSoundIds, true, this, 0.2F, 0.0F, range);
            if (this.rainEffect != null) {
                this.rainEffect.setFadeProgress(0.0F);
                this.rainEffect.setState(1);
                this.rainEffect.updateFade();
                this.rainEffect.update();
            }
        } else if (this.rainEffect.getState() == 2) {
            this.rainEffect.setState(1);
        }

    }

    /**
     * Only with Pasture.tiltEnabled: starts the wind loop at volume 0 for approachEffect to raise,
     * or revives it from state 2 to 0.
     */
    private void startBubble() {
        if (Pasture.tiltEnabled) {
            if (this.sweatEffect == null) {
                this.sweatEffect = SoundManager.getInstance().playRandomSound(SoundManager.windSoundIds, true, this, 0.0F, 0.0F, 90);
            } else if (this.sweatEffect.getState() == 2) {
                this.sweatEffect.setState(0);
            }
        }

    }

    private void clearCharge() {
        if (this.pattern != null) {
            this.pattern.stop();
            this.pattern = null;
        }

    }

    /**
     * Ends an event: reschedules, stops rain for weather 8, and for weather 16 hides the flash and
     * either animates anchorPiece or scores every ScoreListener and BattleUnit near the point
     * under the sprite. If no BattleUnit was hit it calls world.spawnCloud there instead.
     */
    private void playHitEffects() {
        this.scheduleEvent();
        int weather = this.stats.getWeather();
        switch(weather) {
            case 8:
                this.stopRain();
                break;
            case 16:
                this.bubbleSprite.setVisible(false);
                if (0.0F < this.renderPosition.x && this.renderPosition.x < this.world.getViewSize().width) {
                    this.world.resetFlash();
                }

                if (this.anchorPiece != null) {
                    this.anchorPiece.playAnimation();
                } else {
                    ArrayList<Movable> nearbyUnits = this.world.grid.query(this.position.x, this.position.y + 10.0F - 16.800001F, 50.4F, 1.5F, 0);
                    ArrayList<Movable> nearbyListeners = this.world.grid.query(this.position.x, this.position.y + 10.0F - 16.800001F, 50.4F, 1.5F, 1);
                    boolean hitUnit = false;
                    // One id shared by every onScore call of this hit.
                    int id = this.world.nextId();
                    Iterator<Movable> iterator = nearbyListeners.iterator();

                    Movable item;
                    while(iterator.hasNext()) {
                        item = iterator.next();
                        if (item instanceof ScoreListener) {
                            ((ScoreListener)item).onScore(id, this.world.getMaxSheep(), 1);
                        }
                    }

                    iterator = nearbyUnits.iterator();

                    while(iterator.hasNext()) {
                        item = iterator.next();
                        if (item instanceof BattleUnit) {
                            ((BattleUnit)item).onScore(id, this.world.getMaxSheep(), 1);
                            hitUnit = true;
                        }
                    }

                    if (!hitUnit) {
                        this.world.spawnCloud(this.position.x, this.position.y - 10.0F, -5.0F, false, 1, false, 1.0F);
                    }
                }

                this.anchorPiece = null;
                break;
            default:
        }

    }

    /**
     * Shows the flash, growing from scale (0.5, 0) through action 4, plays the lightning sound
     * with haptics at strength 10 on screen and -1 off it, and looks for a piece within 134.4
     * units to aim at.
     */
    private void showPopup() {
        this.bubbleSprite.stopAllActions();
        this.bubbleSprite.setAnchorPoint(0.5F, 1.0F);
        CCSpriteFrame frame = this.sheet.getFlashFrame();
        this.bubbleNode.setPosition(this.contentSize().width / 2.0F, 30.0F);
        this.bubbleSprite.setVisible(true);
        this.bubbleSprite.setDisplayFrame(frame);
        this.bubbleSprite.setScaleX(0.5F);
        this.bubbleSprite.setScaleY(0.0F);
        this.frameMap.get(4).runOn(this.bubbleSprite);
        this.effect = SoundManager.getInstance().playRandomSound(SoundManager.lightningSoundIds, false, this, 0.75F, 0.0F, 90);
        this.effectStartAge = this.age;
        if (this.effect != null) {
            this.effect.update();
        }

        this.clearCharge();
        int strength = this.renderPosition.x > 0.0F && this.renderPosition.x < this.world.getViewSize().width ? 10 : -1;
        HapticPattern.create(strength, strength, 81, 7, 0.0F).start();
        this.anchorPiece = this.world.objectIndex.findNearest(this.position.x, this.position.y, 134.40001F);
        if (this.anchorPiece != null) {
            // aim the flash from this cloud at the nearby piece
            CGPoint from = new CGPoint();
            this.world.scroller.toScreen(this.position.x, this.position.y, from);
            from.y += this.halfHeight;
            CGPoint to = new CGPoint();
            this.world.scroller.toScreen(this.anchorPiece.getX(), this.anchorPiece.getY(), to);
            to.y += 50.0F;
            // atan2 gives a counterclockwise angle from +x and node rotation turns clockwise,
            // hence the negation; the extra -90 makes a target straight below (angle -90) a
            // rotation of 0, matching the untargeted case.
            this.bubbleNode.setRotation((float) -(Math.atan2(to.y - from.y, to.x - from.x) * 180.0 / Math.PI) - 90.0F);
            float dx = from.x - to.x;
            float dy = from.y - to.y;
            float length = (float)Math.sqrt(dx * dx + dy * dy);
            // Scaled so the flash spans the distance to the piece measured in getTopLimit() units,
            // and drawn behind the sprite.
            this.bubbleNode.setScale(length / this.world.getTopLimit());
            this.reorderChild(this.bubbleNode, -1);
        } else {
            this.bubbleNode.setRotation(0.0F);
            this.bubbleNode.setScale(1.0F);
            this.reorderChild(this.bubbleNode, 1);
        }

    }

    /**
     * Starts the weather event: weather 8 starts rain and action 5 unless it runs, weather 16
     * shows the flash and stops tracking. Only weather 16 sets eventDeadline, from the action's
     * duration; otherwise it stays as the caller left it, infinite, for the caller to resolve.
     */
    private void triggerEvent(boolean byTouch) {
        boolean setsDeadline = false;
        int weather = this.stats.getWeather();
        int tag;
        switch(weather) {
            case 8:
                if (!this.triggeredEvents.contains(5)) {
                    tag = 5;
                } else {
                    tag = -1;
                }

                if (byTouch) {
                    this.world.addScore("CgkIzeTH_OgZEAIQDg", 1);
                    this.clearCharge();
                    HapticPattern.create(-1, 26, 25, 4, 0.0F).start();
                }

                this.startRain();
                break;
            case 16:
                tag = 3;
                // A flash already running blocks a second one, returning before any state changes.
                if (this.triggeredEvents.contains(3)) {
                    return;
                }

                this.tracking = false;
                if (byTouch) {
                    this.world.addScore("CgkIzeTH_OgZEAIQDw", 1);
                }

                this.showPopup();
                setsDeadline = true;
                break;
            default:
                tag = -1;
        }

        // Running actions are stopped and the normal frame restored before the new action starts.
        if (tag != -1) {
            this.clearTriggers();
            CloudAnimations.TimedAction action = this.frameMap.get(tag);
            if (action != null) {
                action.runOn(this);
                if (setsDeadline) {
                    this.eventDeadline = this.age + action.duration;
                }

                this.triggeredEvents.add(action.tag);
            }
        }

    }

    /**
     * Applies the touch movement: renderPosition becomes touchStart + pendingMove with y clamped
     * to the world band, then position is derived from it through the scroller. Extreme speeds are
     * dragSumX / delta: 5 units in 0.02 s is 250.
     */
    private void applyDrag(float delta) {
        float yPrev = this.position.y;
        this.peakSpeed = Math.max(this.dragSumX / delta, this.peakSpeed);
        this.minSpeed = Math.min(this.dragSumX / delta, this.minSpeed);
        this.pendingMove.x += this.dragSumX;
        this.pendingMove.y += this.dragSumY;
        float distance = (float)Math.sqrt(this.dragSumX * this.dragSumX + this.dragSumY * this.dragSumY);
        // Wind volume follows distance × delta × 4 clamped to 0.1 to 1; 10 units at delta 0.016
        // requests 0.64.
        this.approachEffect(Math.max(0.1F, Math.min(1.0F, distance * delta * 4.0F)));
        float renderYPrev = this.renderPosition.y;
        this.renderPosition.set(this.pendingMove.x + this.touchStart.x, this.pendingMove.y + this.touchStart.y);
        this.renderPosition.y = Math.max(this.world.getTopLimit(), Math.min(this.renderPosition.y, this.world.getTopLimit() + this.world.getWorldHeight()));
        // Replaced by the change actually made after clamping, so the wind below only gets
        // movement that happened.
        this.dragSumY = renderPosition.y - renderYPrev;
        if (this.particlesActive) {
            setParticleRate(-dragSumX / scale);
        }

        this.stats.applyWind(-this.dragSumX / 2.0F, -this.dragSumY / 2.0F);
        this.dragSumX = 0.0F;
        this.dragSumY = 0.0F;
        this.tmpPos.set(this.renderPosition.x, this.renderPosition.y - this.world.getTopLimit());
        this.world.scroller.toScroll(this.tmpPos.x, this.tmpPos.y, this.position);
        // Depth order and scale change only when the rounded y changes.
        if (Math.round(this.position.y) != Math.round(yPrev)) {
            this.updateDepth();
        }

        this.clearCharge();
        this.syncSpritePositions();
    }

    /**
     * Waits out frameTimer, skips weather 1 and 2, and changes frame only when animStep changed.
     * dragTotal keeps growing while the timer runs because only updateAnimFrame clears it.
     */
    private void updateAnim(float delta) {
        if (this.frameTimer > 0.0F) {
            this.frameTimer -= delta;
        } else {
            int weather = this.stats.getWeather();
            if (weather == 1 || weather == 2) {
                return;
            }

            int previousStep = this.animStep;
            this.updateAnimFrame();
            CCSpriteFrame frame = this.sheet.getMovingCloudFrame(weather, this.animStep);
            if (previousStep != this.animStep) {
                this.setDisplayFrame(frame);
                this.frameTimer = 0.05F;
            }
        }

    }

    /** The cloud that comes in at x for this one blown off the world: at its speed, a throw's decaying with it. */
    private void comeBackAt(float x) {
        Critter cloud = this.world.spawnSkyCloud(x);
        cloud.velocityX = this.velocityX;
        cloud.velocity.x = this.velocity.x;
    }

    /**
     * Decays the fling velocity toward the tilt by stats.getSpacing() per second when they differ
     * by more than 10, never past max(tilt, 0) or min(tilt, 0). Example: tilt -20, speed 300,
     * spacing 100, delta 0.1 gives 290.
     */
    private void updateHorizontal(float delta) {
        float offset = this.velocity.x - this.world.getTiltX();
        if (Math.abs(offset) > 10.0F) {
            if (offset > 0.0F) {
                this.velocity.x = Math.max(Math.max(this.world.getTiltX(), 0.0F), this.velocity.x - this.stats.getSpacing() * delta);
                if (this.velocity.x > 0.0F) {
                    this.velocityX = this.velocity.x;
                }
            } else if (offset < 0.0F) {
                this.velocity.x = Math.min(Math.min(this.world.getTiltX(), 0.0F), this.velocity.x + this.stats.getSpacing() * delta);
                if (this.velocity.x < 0.0F) {
                    this.velocityX = this.velocity.x;
                }
            }
        }

        // Snaps to the tilt when within one step, so velocityX cannot oscillate around it.
        if (Math.abs(this.velocityX - this.world.getTiltX()) < this.accelRate * delta) {
            this.velocityX = this.world.getTiltX();
        } else if (this.velocityX < this.world.getTiltX()) {
            this.velocityX += this.accelRate * delta;
        } else if (velocityX > world.getTiltX()) {
            this.velocityX -= this.accelRate * delta;
        }

        this.position.x += this.velocityX * delta;
        if (this.particlesActive) {
            this.setParticleRate(-this.velocityX * delta * this.scale);
        }

        if (Math.abs(this.velocityY) < this.decelRate * delta) {
            this.velocityY = 0.0F;
        }

        if (this.velocityY < 0.0F) {
            this.velocityY += this.decelRate * delta;
        } else if (this.velocityY > 0.0F) {
            this.velocityY -= this.decelRate * delta;
        }

        boolean onScreen;
        // Past half a view width beyond either edge the sprite is removed and a new one enters at
        // the opposite edge via comeBackAt; a weather-16 sprite also activates sign 13.
        if (this.position.x > this.world.getWorldWidth() + this.world.getViewSize().width / 2.0F) {
            this.world.removeNode(this);
            this.comeBackAt(0.0F);
            onScreen = false;
            if (this.stats.getWeather() == 16) {
                this.world.signManager.activateSign(13);
            }
        } else if (this.position.x < -this.world.getViewSize().width / 2.0F) {
            this.world.removeNode(this);
            this.comeBackAt(this.world.getWorldWidth());
            onScreen = false;
            if (this.stats.getWeather() == 16) {
                this.world.signManager.activateSign(13);
            }
        } else {
            onScreen = true;
        }

        // A removed sprite is not re-rendered.
        if (onScreen) {
            this.updateRenderPosition();
        }

    }

    /**
     * Runs the event timeline of a drifting sprite. An active event past its deadline ends; an
     * active event with no deadline gets 9 to 11 s for weather 8 or ends. Past nextEventTime a new
     * event starts, and between eventThreshold and nextEventTime the warning action runs once.
     */
    private void updateVertical(float delta) {
        if (this.eventActive && this.age > this.eventDeadline) {
            this.eventActive = false;
            this.playHitEffects();
            this.clearTriggers();
        } else {
            if (!this.eventActive || !Float.isInfinite(this.eventDeadline)) {
                if (!this.eventActive && this.age > this.nextEventTime) {
                    this.eventActive = true;
                    this.eventDeadline = Float.POSITIVE_INFINITY;
                    this.triggerEvent(false);
                    // triggerEvent left no deadline: weather 8 rains for 9 to 11 s, other weathers
                    // end at once and reschedule.
                    if (Float.isInfinite(this.eventDeadline)) {
                        if (this.stats.getWeather() == 8) {
                            this.eventDeadline = this.age + 9.0F + this.world.random.nextFloat() * 2.0F;
                            return;
                        }

                        this.eventActive = false;
                        this.scheduleEvent();
                    }
                    return;
                }

                // Weather 16 warns with action 2, thunder and a haptic pattern; other weathers
                // look up tag -1. triggeredEvents keeps the warning from restarting every frame.
                if (!this.eventActive && this.age > this.eventThreshold) {
                    int[] soundIds;
                    int tag;
                    if (this.stats.getWeather() != 16) {
                        soundIds = null;
                        tag = -1;
                    } else {
                        soundIds = SoundManager.thunderSoundIds;
                        tag = 2;
                    }

                    CloudAnimations.TimedAction action = this.frameMap.get(tag);
                    if (action != null && !this.triggeredEvents.contains(tag)) {
                        action.runOn(this);
                        this.triggeredEvents.add(tag);
                        if (soundIds != null) {
                            this.pattern = HapticPattern.create(-1, -1, 108, 2, 0.0F);
                            this.pattern.start();
                            this.effect = SoundManager.getInstance().playRandomSound(soundIds, false, this, 0.75F, 0.0F, 40);
                            this.effectStartAge = this.age;
                        }
                    }
                }

                return;
            } else if (this.stats.getWeather() == 8) {
                this.eventDeadline = this.age + 9.0F + this.world.random.nextFloat() * 2.0F;
                return;
            }

            this.eventActive = false;
            this.scheduleEvent();
        }

    }

    /**
     * Once the sprite has no parent the rain stops. Otherwise it drips on a timer, switches the
     * emitter between 20 and 65 particles as world.raining changes, and advances the emitter by
     * hand.
     */
    private void updateParticles(float delta) {
        if (this.parent_ == null) {
            if (this.particlesActive) {
                this.stopRain();
                this.particlesActive = false;
            }

        } else {
            if (this.particlesActive) {
                this.particleTimer -= delta;
                if (this.particleTimer <= 0.0F) {
                    this.particleTimer = this.world.random.nextFloat() * 5.0F + 2.5F;
                    this.spawnDrip(delta);
                }

                if (!this.heavyRain && this.world.raining) {
                    this.heavyRain = true;
                    this.rain.setTotalParticles(20);
                    // Emission is total / life so the pool refills over one particle lifetime: 65
                    // particles with a 2 s life emit 32.5 per second.
                    this.rain.setEmissionRate(20.0F / this.rain.life());
                } else if (this.heavyRain && !this.world.raining) {
                    this.heavyRain = false;
                    this.rain.setTotalParticles(65);
                    this.rain.setEmissionRate(65.0F / this.rain.life());
                }

                this.rain.update(delta);
                this.rain.setXOffset(0.0F);
                // particlesActive is kept while the event runs or particles remain, if weather is
                // 8 or the emitter stopped emitting; a non-8 emitter still running is stopped.
                if (this.eventActive || this.rain.particleCount() != 0) {
                    if (this.stats.getWeather() == 8 || !this.rain.active()) {
                        return;
                    }

                    this.stopRain();
                }

                this.particlesActive = false;
            }
        }
    }

    /**
     * Advances each sound's fade; looping sounds that reached state 3 are recycled, and the
     * one-shot effect is only dropped after state 3 or 5 s.
     */
    private void releaseEffects() {
        if (this.rainEffect != null) {
            this.rainEffect.updateFade();
            this.rainEffect.update();
            if (this.rainEffect.getState() == 3) {
                SoundManager.getInstance().recycleSound(this.rainEffect);
                this.rainEffect = null;
            }
        }

        if (this.sweatEffect != null) {
            this.sweatEffect.updateFade();
            this.sweatEffect.update();
            if (this.sweatEffect.getState() == 3) {
                SoundManager.getInstance().recycleSound(this.sweatEffect);
                this.sweatEffect = null;
            }
        }

        if (this.effect != null) {
            this.effect.updateFade();
            this.effect.update();
            if (this.effect.getState() == 3 || this.age - this.effectStartAge > 5.0F) {
                this.effect = null;
            }
        }

    }

    private void updateState(float delta) {
        switch(this.state) {
            case 0:
            default:
                break;
            case 1:
                this.updateHorizontal(delta);
                this.updateVertical(delta);
                break;
            case 2:
                this.applyDrag(delta);
                break;
            case 3:
                this.updateDragging(delta);
        }

    }

    /**
     * Handles a held sprite. A tracked touch more than 10 units from where the sprite is drawn
     * switches to state 2 and undoes the 1.1× enlargement from contains(). Holding 0.3 s fires the
     * touch event, and the event is then resolved and state 1 returned.
     */
    private void updateDragging(float delta) {
        if (this.dragging && this.tracking) {
            this.world.scroller.toScreen(this.position.x, this.position.y, this.tmpPos);
            this.tmpPos.y += this.world.getTopLimit();
            // renderPosition is not moved while held with tracking, so this is the gap between the
            // drawn point plus unapplied drag and the screen point of position.
            float dx = this.renderPosition.x - this.tmpPos.x + this.dragSumX;
            float dy = this.renderPosition.y - this.tmpPos.y + this.dragSumY;
            if (dx * dx + dy * dy > 100.0F) {
                this.setScale(this.scale);
                this.setState(2);
                this.clearCharge();
                return;
            }
        }

        if (this.idleTime > 0.3F && !this.eventActive) {
            this.eventActive = true;
            this.eventDeadline = Float.POSITIVE_INFINITY;
            this.triggerEvent(true);
            if (this.stats.getWeather() == 8) {
                // The first drip of a touch-started rain comes within 2.9 s.
                this.particleTimer = Math.min(this.particleTimer, 2.9F);
            }
        } else if (this.eventActive && this.age > this.eventDeadline) {
            this.dragging = false;
            this.updateDepth();
            this.playHitEffects();
            this.eventActive = false;
            this.setState(1);
        } else {
            if (this.eventActive && Float.isInfinite(this.eventDeadline) && !this.dragging) {
                int weather = this.stats.getWeather();
                if (weather == 8) {
                    // Rain lasts three times the holding time, at least 3 s: held 2 s gives 6 s.
                    this.eventDeadline = this.age + Math.max(3.0F, this.idleTime * 3.0F);
                } else {
                    this.playHitEffects();
                }

                this.setState(1);
            }

        }
    }

    /**
     * Puts both looping sounds into state 2 without dropping the references.
     */
    public void stopEffects() {
        this.stopEffect(this.sweatEffect);
        this.stopEffect(this.rainEffect);
    }

    /**
     * Draws lower y in front by z = -round(y) and scales from 1.1 at y 0 to 0.85 at the world
     * height: y at half the height gives 0.975.
     */
    public void updateDepth() {
        float y = this.position.y;
        this.world.reorderChild(this, -Math.round(y));
        this.scale = 1.1F;
        this.scale = 1.1F - y * 0.25F / this.world.getWorldHeight();
        this.setScale(this.scale);
        this.applyScale(this.scale);
    }

    /**
     * Reorders and resizes the shadow for a changed weather without recomputing the depth scale.
     */
    public void updateDepthScale() {
        float y = this.position.y;
        this.world.reorderChild(this, -Math.round(y));
        this.applyScale(this.scale);
    }

    /**
     * Sets baseScale by weather and cloud count: 1 gives 0.2, 2 gives 0.2 + 0.1 × count, 4 gives
     * 0.6 + 0.05 × count, 8 gives 0.8 + 0.05 × (count - 4), 16 keeps 0.8, others 1.0. Only the
     * shadow is scaled here: weather 8 with 6 clouds at scale 1.0 gives 0.9.
     */
    public void applyScale(float scale) {
        int count = this.stats.getCloudCount();
        int weather = this.stats.getWeather();
        float s = 0.8F;
        switch(weather){
            case 1:
                s = 0.2F;
                break;
            case 2:
                s = 0.2F + 0.1F * count;
                break;
            case 4:
                s = 0.6F + 0.05F * count;
                break;
            case 8:
                s = 0.8F + 0.05F * (count - 4);
                break;
            case 16:
                break;
            default:
                s = 1.0F;
                break;
        }

        this.baseScale = s;
        s = scale * this.baseScale;
        this.shadow.setScaleX(s);
        this.shadow.setScaleY(s);
    }

    public int getLevel() {
        return this.stats.getCloudCount();
    }

    public int getStage() {
        return this.stats.getWeather();
    }

    /**
     * Fraction of the height between the anchor and the centre of the drawn sprite, given the
     * 30-unit offset: height 60 gives 0.25.
     */
    public float getHeightOffset() {
        return -30.0F / (this.contentSize().height * 2.0F) + 0.5F;
    }

    public boolean isFree() {
        return !this.merged && !this.dragging;
    }

    public boolean isDragged() {
        return !this.merged && this.dragging;
    }

    @Override
    public CGPoint getRenderPosition() {
        return this.renderPosition;
    }

    /**
     * Ignored unless dragging; each delta feeds applyDrag's sums, the animation total and the
     * per-frame drag for history and trail.
     */
    @Override
    public void moveBy(float dx, float dy) {
        if (this.dragging) {
            this.dragSumX += dx;
            this.dragSumY += dy;
            this.dragTotal += dx;
            CGPoint drag = this.pendingDrag;
            drag.x += dx;
            drag.y += dy;
        }
    }

    /**
     * A new frame can have a new width, so radius and radiusSq are recomputed with it.
     */
    public void resetFrame() {
        this.setDisplayFrame(this.sheet.getNormalCloudFrame(this.stats.getWeather(), this.seed));
        this.radius = this.contentSize().width * 0.4F;
        this.radiusSq = this.radius * this.radius;
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * Removes every outside registration made in initCritter and syncSpritePositions and stops
     * both looping sounds; the one-shot effect is left to finish.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        this.world.grid.detach(this, this.gridSlot, 0);
        this.bubble.removeFromGrid();
        this.shadow.removeFromParentAndCleanup(true);
        if (this.rainEffect != null) {
            this.rainEffect.stop();
        }

        if (this.sweatEffect != null) {
            this.sweatEffect.stop();
        }

        this.rainEffect = null;
        this.sweatEffect = null;
    }

    @Override
    public CGPoint getPosition() {
        return this.position;
    }

    /**
     * 1 only while tracking and the drag reached over 25 units per second toward the nearer screen
     * edge: leftward on the left half or rightward on the right half.
     */
    @Override
    public int getState() {
        return (this.renderPosition.x < this.world.getViewSize().width / 2.0F && this.minSpeed < -25.0F || this.renderPosition.x > this.world.getViewSize().width / 2.0F && this.peakSpeed > 25.0F) && this.tracking ? 1 : 0;
    }

    /**
     * Squared distance from a point centred on the sprite body, with vertical distance counted
     * twice, accepted only inside width² / 4. Example width 100: dx 30, dy 20 gives 900 + 800 =
     * 1700, under 2500.
     */
    @Override
    public float distanceTo(float x, float y) {
        CGPoint point = this.renderPosition;
        CGSize size = this.getSize();
        float dx = x - point.x;
        float dy = y - point.y - size.height * this.getHeightOffset();
        float distance = dx * dx + dy * dy * 2.0F;
        if (distance < size.width * size.width / 4.0F) {
            return distance;
        }

        return Float.POSITIVE_INFINITY;
    }

    @Override
    public boolean isActive() {
        return this.dragging;
    }

    /**
     * Ends any drag, takes the sprite out of interaction as merged and stops all motion.
     */
    public void release2() {
        if (this.dragging) {
            this.reset();
        }

        this.merged = true;
        this.velocityY = 0.0F;
        this.velocityX = 0.0F;
        this.velocity.set(0.0F, 0.0F);
    }

    /**
     * Squashes to 1.15 × 0.85 over 0.12 s and back; tag 0 stops a second pulse from starting while
     * one runs.
     */
    public void pulse() {
        if (this.getActionByTag(0) == null) {
            CCActionInterval.CCScaleBy scaleBy = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.12F, 1.15F, 0.85F);
            CCAction sequence = CCActionInterval.CCSequence.actions(scaleBy, scaleBy.reverse());
            sequence.setTag(0);
            this.runAction(sequence);
        }
    }

    @Override
    public int getKind() {
        return 0;
    }

    /**
     * Drops the reference to a finished looping sound so it is neither updated nor stopped again.
     */
    @Override
    public void onFinished(Effect finished) {
        if (finished == this.sweatEffect) {
            this.sweatEffect = null;
        }

        if (finished == this.rainEffect) {
            this.rainEffect = null;
        }

    }

    /**
     * Ends a drag: clears the speed extremes and restores depth scale. Only from state 2 does it
     * return to state 1 with a fling from smoothHistory; a sprite released while held stays in
     * state 3 so updateDragging can still fire or resolve its event.
     */
    @Override
    public void reset() {
        if (this.pattern != null) {
            this.pattern.stop();
            this.pattern = null;
        }

        if (this.dragging) {
            this.dragging = false;
            this.peakSpeed = 0.0F;
            this.minSpeed = 0.0F;
            this.updateDepth();
            if (this.state != 2) {
                return;
            }

            this.scheduleNextEvent();
            this.setState(1);
            this.smoothHistory();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        this.scheduleUpdate();
    }

    @Override
    public void onExit() {
        // Ending the drag before unscheduling keeps a removed sprite from staying marked as
        // dragged.
        super.onExit();
        this.reset();
        this.unscheduleUpdate();
    }

    /**
     * Keeps the nearest acceptable Critter by squared distance until interact consumes it.
     * Candidates must not be this one, must be below weather 16, and below the auto-merge limit
     * unless either one is dragged.
     */
    @Override
    public void setTarget(Movable candidate) {
        if (this.canTarget && !(this.age < MIN_MERGE_AGE)) {
            if (candidate != this) {
                if (candidate instanceof Critter) {
                    Critter other = (Critter)candidate;
                    if ((other.stats.getWeather() < world.herdLimits.getAutoMergeLimit() || other.dragging || this.dragging) && !(other.stats.getWeather() >= 16)) {
                        CGPoint point = candidate.getPosition();
                        float dx = point.x - this.position.x;
                        float dy = point.y - this.position.y;
                        if (this.target == null) {
                            this.target = candidate;
                            this.targetDistSq = dx * dx + dy * dy;
                        } else {
                            float distSq = dx * dx + dy * dy;
                            if (distSq < this.targetDistSq) {
                                this.target = candidate;
                                this.targetDistSq = distSq;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Writes a fixed field order that load() reads back; nextEventTime and drag state are not
     * written.
     */
    @Override
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(this.seed);
        out.writeFloat(this.position.x);
        out.writeFloat(this.position.y);
        out.writeByte(this.stats.getCloudCount());
        out.writeFloat(this.accelRate);
        out.writeFloat(this.decelRate);
        out.writeFloat(this.velocityX);
        out.writeFloat(this.velocityY);
        out.writeFloat(this.velocity.x);
        out.writeFloat(this.velocity.y);
        out.writeFloat(this.age);
        out.writeFloat(this.eventThreshold);
        out.writeFloat(this.eventDeadline);
        out.writeBoolean(this.eventActive);
    }

    /**
     * Makes a merged or released sprite grabbable and mergeable again.
     */
    public void unlock() {
        this.merged = false;
    }

    @Override
    public CGSize getSize() {
        return this.contentSize();
    }

    /**
     * While held with tracking, renderPosition is left to the touch and only the horizontal gap to
     * the world position feeds the animation; otherwise it is rebuilt from position and the
     * sprites follow.
     */
    @Override
    public void updateRenderPosition() {
        if (this.dragging && this.tracking) {
            this.world.scroller.toScreen(this.position.x, this.position.y, this.tmpPos);
            this.tmpPos.y += this.world.getTopLimit();
            this.dragTotal += this.renderPosition.x - this.tmpPos.x;
        } else {
            this.world.scroller.toScreen(this.position.x, this.position.y, this.renderPosition);
            this.renderPosition.y += this.world.getTopLimit();
            this.syncSpritePositions();
        }
    }

    @Override
    public float getSpeed() {
        return this.radius;
    }

    /**
     * Interaction runs first so the target from the previous frame is used, drag logging comes
     * before the state step, and particles are advanced last with the final position.
     */
    @Override
    public void update(float delta) {
        this.idleTime += delta;
        this.age += delta;
        if (this.fadeAlpha < 50 && !this.enabled) {
            this.fadeIn(delta);
        }

        this.interact(delta);
        this.recordDrag(delta);
        this.releaseEffects();
        if (this.tracking) {
            this.updateAnim(delta);
        }

        this.updateState(delta);
        this.stats.stepClouds(delta, 0.0F, 0.0F);
        this.updateParticles(delta);
    }

    /**
     * Reads in save() order. initCritter rebuilds the sprites and random values, which the saved
     * values then overwrite, and nextEventTime is recomputed from the threshold. An active event
     * is restarted through triggerEvent; a saved infinite deadline becomes age + 3.
     */
    @Override
    public boolean load(DataInputStream in) throws IOException {
        this.seed = in.readInt();
        float x = in.readFloat();
        float y = in.readFloat();
        byte level = in.readByte();
        float accel = in.readFloat();
        float decel = in.readFloat();
        float speedX = in.readFloat();
        float speedY = in.readFloat();
        float driftX = in.readFloat();
        float driftY = in.readFloat();
        this.initCritter(x, y, level);
        this.accelRate = accel;
        this.decelRate = decel;
        this.velocityX = speedX;
        this.velocityY = speedY;
        this.velocity.x = driftX;
        this.velocity.y = driftY;
        this.age = in.readFloat();
        this.eventThreshold = in.readFloat();
        this.nextEventTime = this.adjustForLevel(this.eventThreshold);
        float deadline = in.readFloat();
        boolean active = in.readBoolean();
        if (active) {
            this.eventDeadline = Float.POSITIVE_INFINITY;
            this.triggerEvent(false);
            if (Float.isInfinite(deadline)) {
                this.eventDeadline = this.age + 3.0F;
            } else {
                this.eventDeadline = deadline;
            }

            this.eventActive = true;
        }

        this.world.addChild(this, 1);
        this.updateDepth();
        return true;
    }

    @Override
    public float getX() {
        return 0.0F;
    }

    @Override
    public float getY() {
        return this.radiusSq;
    }

    /**
     * Starts a drag whenever the sprite is neither dragged nor merged; x and y are not used. A
     * drifting sprite enters state 3, is enlarged by 1.1 and starts with empty drag sums.
     */
    @Override
    public boolean contains(float x, float y) {
        boolean result = false;
        if (!this.dragging && !this.merged) {
            result = true;
            this.dragging = true;
            int weather = this.stats.getWeather();
            // A new touch keeps tracking for weather 8, tracks weather 16 only without a running
            // flash, and cancels the event for other weathers; grabbing again while still in state
            // 3 keeps the earlier choice.
            if (this.state != 3) {
                switch(weather) {
                    case 8:
                        this.tracking = true;
                        break;
                    case 16:
                        this.tracking = !this.eventActive;
                        break;
                    default:
                        this.tracking = true;
                        this.eventActive = false;
                }
            }

            this.touchStart.set(this.renderPosition.x, this.renderPosition.y);
            this.velocityX = 0.0F;
            this.velocity.set(0.0F, 0.0F);
            if (this.state == 1) {
                this.lastPosition.set(this.touchStart);
                this.setState(3);
                this.dragSumY = 0.0F;
                this.dragSumX = 0.0F;
                this.dragTotal = 0.0F;
                this.setScale(this.scaleX() * 1.1F);
            }

            this.pendingDrag.set(0.0F, 0.0F);
            this.pendingMove.set(0.0F, 0.0F);
        }

        return result;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isAlive() {
        return true;
    }
}
