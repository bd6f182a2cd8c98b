package app.creature2;

import android.util.SparseArray;
import app.model.SpriteLibrary;
import app.audio.EventListener;
import app.audio.SoundManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import app.entities.EntityBehavior;
import app.entities.MovingSprite;
import app.entities.ProgressItem;
import app.entities.WorldEntity;
import game.CombatSystem;
import game.Companion;
import app.model.GameObject;
import game.Interactive;
import app.model.MapObjectNode;
import game.Movable;
import game.Task;
import haptics.Vibration;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import app.ui.LabelFactory;
import physics.Body;
import app.model.CollisionListener;
import scene.ParticleLayer;
import app.game.Pasture;

/**
 * Animated sprite driven by a numeric state machine.
 */
public class BattleUnit
    extends CCSprite
    implements GameObject, CollisionListener, Interactive, CombatSystem.Attackable, EventListener, Movable
{
    private static HashSet<Integer> registeredIds;
    private static float thunderDuration = 3.0F;
    private static float hitThreshold = 0.5F;
    private float spinSpeed;
    private boolean isMirrored;
    private SpriteLibrary.ActionSet lastState;
    private LabelFactory animator;
    private SpriteLibrary.ActionSet activeState;
    private SpriteLibrary.ActionSet pendingAction;
    private SpriteLibrary.ActionSet currentAction;
    private int stepCount;
    public float[][] pathPoints;
    private int pathLength;
    private float[][] pathBuffer;
    private CCSprite bodySprite;
    private CCSprite headSprite;
    private CCSprite shadowSprite;
    private CCSprite tailSprite;
    private CCSprite tailOverlaySprite;
    private CCNode attachedNode;
    private Body body;
    private CGGeometry.CGPoint homePoint;
    private CGGeometry.CGPoint position;
    private CGGeometry.CGPoint spawnPoint;
    private CGGeometry.CGPoint lastPosition;
    private CGGeometry.CGPoint moveDelta;
    private CGGeometry.CGPoint headOffset;
    private float wobble;
    private float tiltSpeed;
    private float wobbleSpeed;
    int facing;
    int state;
    WorldEntity fieldModel;
    private boolean frozen;
    private boolean dropFlag;
    Pasture world;
    private CCSpriteFrame currentFrame;
    private CCSpriteFrame bodyFrame;
    private CCSpriteFrame frameA;
    private int attackIndex;
    private float decayTimer;
    private float animSpeed;
    private float moveSpeed;
    private float moveStep;
    private float dirX;
    private float dirY;
    boolean hasOwner;
    private String displayName;
    private float actionTimer;
    private float angle;
    private int variant;
    private int spawnIndex;
    private SparseArray<SpriteLibrary.ActionSet> animations;
    private int behaviorMode;
    private float bobOffset;
    private float offsetX;
    ParticleLayer.Emitter dustEffect;
    private final float baseHeight;
    float clock;
    float thunderUntil;
    private float chargeTime;
    private SpriteLibrary.ActionSet savedState;
    private boolean cleared;
    private boolean frameOverride;
    private float eventTimer;
    private int attackDelay;
    private float[] attachTimes;
    private float stateTimer;
    private CollisionListener collisionListener;
    private boolean grounded;
    private float attackPower;
    private float impactEnergy;
    private float attackRange;
    private CGGeometry.CGPoint accumulatedImpulse;
    private float recoil;
    private boolean hasImpulse;
    private boolean isFlipped;
    private int hitCount;
    private boolean wasVisible;
    boolean followEnabled;
    boolean wanderEnabled;
    boolean idleEnabled;
    private boolean moodShown;
    SpriteLibrary sprites;
    final NeedsController battle;
    Task task;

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
     * Reuses one cached ActionSet instead of allocating one per call, so a result from loadState
     * stays valid only until the next copy. The action lists and positions are shared references,
     * not copies.
     */
    private void copyState(SpriteLibrary.ActionSet action) {
        // Created once with an infinite duration; later calls overwrite only the fields listed
        // below.
        if (this.lastState == null) this.lastState = new SpriteLibrary.ActionSet(Float.POSITIVE_INFINITY, true, false);
        SpriteLibrary.ActionSet state = this.lastState;
        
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
     * Runs the entry work for a new state. Most cases return straight away; only states 1 and 33
     * break out to the common restart code at the end.
     */
    private void applyTransition(int previousState, int state) {
        // Stays -1 (facing left) unless the eating or drinking case finds the field model to the
        // right.
        int newFacing = -1;
        switch (state) {
        case 1:
            updateAnimation();
            if (eventTimer < 0.5F) {
                eventTimer = 0.5F;
            }
            break;
        case 2:
            updateAnimation();
            pendingAction = null;
            // The frame is forced to refresh only when coming from another state, not when
            // re-entering state 2.
            updateFrame(previousState != 2);
            // Gives a random animation speed in [1, 2).
            animSpeed = world.random.nextFloat() * 1.0F + 1.0F;
            return;
        case 3:
            battle.locked = true;
            stopController();
            frozen = true;
            markFinished();
            setMusicMuted(true);
            return;
        case 4:
            battle.reset();
            // battle.reset() still runs on re-entry; the rest of the hurt setup runs only on the
            // first entry.
            if (previousState == 4) return;
            moodShown = true;
            frozen = true;
            offsetX = 0.0F;
            tiltSpeed = 0.0F;
            // A full hurt animation plays unless the previous state was 1, 33, 2 or 19. A stay of
            // more than 0.15 in that earlier state also forces it.
            if (previousState != 1 && previousState != 33 && previousState != 2 && previousState != 19 || stateTimer > 0.15F) {
                clearSprite();
                applyFrameSet(createEffect());
                bodyFrame = sprites.frames.hurtBodyFrame();
                frameA = sprites.frames.hurtFrameA();
                startAnimation(7, 30);
                markDirty(4);
                cleared = true;
                // An infinite timer makes the next transition into 4 always take the full branch
                // above.
                stateTimer = Float.POSITIVE_INFINITY;
                return;
            }
            // Arriving quickly from a moving state keeps the current animation; the sprite is
            // cleared only if an action is still pending.
            if (pendingAction != null) {
                clearSprite();
                cleared = true;
            }
            applyFrameSet(createEffect());
            bodyFrame = sprites.frames.hurtBodyFrame();
            frameA = sprites.frames.hurtFrameA();
            markDirty(4);
            return;
        case 5:
            battle.locked = true;
            activeState = null;
            stopController();
            markFinished();
            setMusicMuted(true);
            return;
        case 6: {
            battle.locked = true;
            frozen = false;
            // Both sets of queued animations are replaced, so the normal and alternate variants
            // end the same way.
            queueAnimation(8, true);
            queueAnimation(62, true);
            dustEffect = world.particles.attach(this, dustEffect, 0);
            startAnimation(isAlternate() ? 61 : 10, 30);
            tiltSpeed = 0.0F;
            setRotation(0.0F);
            boolean facingRight = facing == 1;
            world.spawnCloud(position.x, position.y, -5.0F, facingRight, 2, false, 1.0F);
            world.spawnCloud(position.x, position.y, -5.0F, facingRight, 3, true, 1.0F);
            playEffect(SoundManager.tailshotLandSoundIds, 0, 0.5F, 60);
            Vibration.create(-1, -1, 16, 3, 0.0F).play();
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
            // The index is written only when it is not already 0.
            if (attackIndex != 0) {
                attackIndex = 0;
            }
            frozen = true;
            battle.cancelAction();
            applyFrameSet(createEffect());
            return;
        case 13:
            // The sound and animation start only on the first entry; later calls just update
            // facing toward the field model.
            if (previousState != 13) {
                playEffect(SoundManager.eatingSoundIds, 1, 0.5F, 30);
                applyFrameSet(createEffect());
                startAnimation(eatAnimationId(), 30);
            }
            if (fieldModel.getPosition().x > position.x) {
                newFacing = 1;
            }
            if (newFacing != facing) {
                facing = newFacing;
                updateDepth();
            }
            return;
        case 14: {
            Companion companion = battle.companion;
            // Detaches the companion only if it is targeting this unit, so other units keep
            // theirs.
            if (companion != null && companion.getTarget() == this) {
                battle.companion.setTarget(null);
                battle.companion = null;
            }
            stopController();
            frozen = true;
            attackIndex = 0;
            SpriteLibrary.ActionSet active = this.activeState;
            if (active != null) {
                stopActionSet(active, true);
                this.activeState = null;
            }
            startAnimation(isAlternate() ? 68 : 25, 50);
            return;
        }
        case 15:
            world.removeSheepView(this, true);
            return;
        case 16: {
            frozen = true;
            applyFrameSet(animations.get(1));
            activeState = null;
            BattleUnit partner = battle.partner;
            // The kiss sound needs a live partner other than this unit.
            if (partner != null && partner != this && !partner.isDead()) {
                playEffect(SoundManager.kissSoundIds, 0, 0.75F, 60);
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
            if (isAlternate()) {
                startAnimation(67, 30);
                return;
            }
            startAnimation(23, 30);
            return;
        case 21:
            queueAnimation(23, false);
            queueAnimation(67, false);
            clearOverlays();
            stopAnimation(10);
            applyFrameSet(createEffect());
            loadState(24);
            if (isAlternate()) {
                applyAnimation(56);
            }
            runActionSet(lastState, 30);
            return;
        case 22:
            frozen = true;
            queueAnimation(8, true);
            queueAnimation(62, true);
            startAnimation(isAlternate() ? 61 : 10, 30);
            return;
        case 23:
            if (previousState != 23) {
                playEffect(SoundManager.drinkingSoundIds, 1, 0.5F, 30);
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
            playEffect(SoundManager.zalvoBexSoundIds, 1, 0.5F, 60);
            setMusicMuted(true);
            return;
        case 25:
            if (previousState == 2) queueAnimation(3, true);
            playEffect(SoundManager.zalvoBexSoundIds, 1, 0.5F, 60);
            frozen = true;
            battle.locked = true;
            return;
        case 26:
            battle.locked = true;
            // The thunder window lasts thunderDuration (3) from the current clock.
            thunderUntil = clock + thunderDuration;
            animSpeed = 0.0F;
            playEffect(SoundManager.thunderSoundIds, 1, 0.5F, 60);
            Vibration.create(-1, -1, 108, 2, 0.0F).play();
            return;
        case 27:
            animSpeed = 0.5F;
            frozen = true;
            applyFrameSet(createEffect());
            bodyFrame = sprites.frames.hurtBodyFrame();
            frameA = sprites.frames.hurtFrameA();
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
            spinSpeed = 3.0F;
            int type = isAlternate() ? 92 : 91;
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
            bobOffset = 4.0F;
            shadowSprite.setVisible(false);
            // The variant is copied into behaviorMode before loading state 58; variant 2 selects
            // animation 30 instead of 26.
            behaviorMode = variant;
            loadState(58);
            if (variant == 2) {
                applyAnimation(30);
            } else {
                applyAnimation(26);
            }
            runActionSet(lastState, 30);
            applyFrameSet(lastState);
            return;
        case 31:
            frozen = true;
            battle.locked = true;
            startAnimation(isAlternate() ? 94 : 93, 30);
            setMusicMuted(true);
            return;
        case 32: {
            frozen = true;
            animSpeed = 4.0F;
            applyForce(1.6666666F, 6);
            world.warnings.trigger();
            // A random choice between two animations. In the alternate look, 95 maps to 96 while
            // 97 is used by both looks.
            boolean run = world.random.nextBoolean();
            int type = run ? 95 : 97;
            startAnimation(isAlternate() ? (run ? 96 : 97) : type, 30);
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
            startAnimation(isAlternate() ? 94 : 93, 30);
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
            actionTimer = 0.0F;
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
            playEffect(SoundManager.cakeJumpSoundIds, 1, 0.5F, 60);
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
        runActionSet(currentAction = createEffect(), 30);
        applyFrameSet(currentAction);
        pendingAction = null;
        activeState = null;
        attackDelay = 0;
    }

    /**
     * Limits the angle to [-180, 180], then compresses anything beyond ±30 to a tenth of its
     * excess, so the result stays within [-45, 45]. Example: 60 becomes 30 + 30/10 = 33, and 180
     * becomes 45.
     */
    private float clampAngle(float angle) {
        if (angle > 180f) {
            angle = 180f;
        }
        if (angle < -180f) {
            angle = -180f;
        }
        float invAngle = Math.abs(angle);
        if (invAngle > 30f) {
            if (angle < 0) {
                angle = -30f + ((angle + 30f) / 10f);
            } else {
                angle = 30f + ((angle - 30f) / 10f);
            }
        }
        return angle;
    }
    
    /**
     * Writes an int tag, then that tag's payload. The reader must use the same tag-to-payload
     * layout; unlisted states save as tag 1 with no payload.
     */
    private void writeState(DataOutputStream writeTo) throws IOException {
        switch (state) {
        case 2:
            writeTo.writeInt(2);
            writeTo.writeFloat(homePoint.x);
            writeTo.writeFloat(homePoint.y);
            break;
        // States 3 and 5 share tag 5 and the same four floats, so they restore as one state.
        case 3:
        case 5:
            writeTo.writeInt(5);
            writeTo.writeFloat(moveSpeed);
            writeTo.writeFloat(moveStep);
            writeTo.writeFloat(offsetX);
            writeTo.writeFloat(bobOffset);
            break;
        // States 6 to 11 save as tag 6 with no payload, so progress within the sequence is not
        // kept.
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
            // Writes 0 when the current behavior is not a SearchBehavior, so the payload is always
            // one float.
            Behavior behavior = battle.currentBehavior;
            if (behavior instanceof SearchBehavior) {
                timer = ((SearchBehavior) behavior).getTimer();
            }
            writeTo.writeFloat(timer);
            break;
        }
        case 29:
            writeTo.writeInt(29);
            // Either branch writes exactly one float after tag 29. It is the chain's elapsed time
            // when a ChainLine is attached, otherwise animSpeed.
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
     * chargeTime is reset for every attack state, including unhandled ones.
     */
    private void handleAttackAction(int prevState, int state) {
        chargeTime = 0;
        switch (state) {
        case 10:
            bodySprite.setVisible(false);
            headSprite.setVisible(false);
            
            startAnimation(11, 30);
            break;
        case 11:
            frozen = true;
            activeState = null;
            
            // The sign touch fires only when coming straight from state 10.
            if (prevState == 10) {
                world.signs.onSignTouched(2, position.x, position.y, 20f);
            }
            startAnimation(isAlternate() ? 63 : 12, 30);
            
            playEffect(SoundManager.tailshotLandSoundIds, 0, .5f, 60);
            
            Vibration.create(-1, -1, 16, 3, 0.0f).play();
            
            boolean facingRight = facing == 1;
            world.spawnCloud(position.x, position.y, -5.0f, facingRight, 3, false, 1.0f);
            
            break;
        }
    }

    /**
     * Each case picks a base animation id, adding 1 for the alternate look.
     */
    private void handleSpecialAction(int prevState, int state) {
        int type = 0;
        switch (state) {
        case 37:
            frozen = true;
            battle.locked = true;
            type = 109;
            if (isAlternate()) type = 110;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            angle = 100.0f;
            // When facing is neither 1 nor -1, moveSpeed keeps its previous value.
            if (facing == 1) {
                moveSpeed = 175f;
            } else if (facing == -1) {
                moveSpeed = -175f;
            }
            SoundManager.getInstance().playRandomSound2(SoundManager.sledgeDriveSoundIds, false, this, 1.0f, 0.0f, SoundManager.getInstance().getDistanceLimit(this, 60));
            applyForce(1.6666666F, 11);
            break;
        case 38:
            frozen = true;
            battle.locked = true;
            type = 111;
            if (isAlternate()) type = 112;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            break;
        case 39:
            battle.locked = true;
            type = 113;
            if (isAlternate()) type = 114;
            applyFrameSet(animations.get(type));
            startAnimation(type, 30);
            break;
        }
    }
    
    /**
     * Covers the charge (7), shoot (8) and snap-back (9) steps. The tail sprite is placed using
     * the anchor scaled by the content size.
     */
    private void handleSkillAction(int prevState, int state) {
        switch (state) {
        case 7: {
            frozen = true;

            CCSpriteFrame chargeFrame = sprites.frames.chargeFrame();
            CCSpriteFrame chargeTailFrame = sprites.frames.chargeTailFrame();
            if (isAlternate()) {
                chargeFrame = sprites.frames.altChargeFrame();
                chargeTailFrame = sprites.frames.altChargeTailFrame();
            }
            tailSprite.setVisible(true);
            tailOverlaySprite.setVisible(true);
            tailOverlaySprite.setDisplayFrame(sprites.frames.chargeOverlayFrame());
            CGGeometry.CGPoint tailPoint = sprites.frames.chargeTailAnchor();
            CGGeometry.CGSize size = contentSize();

            tailSprite.setAnchorPoint(tailPoint.x, tailPoint.y);
            // The anchor is a fraction of the size, so an anchor of (0.5, 0.2) on a 100x50 sprite
            // puts the tail at (50, 10).
            tailSprite.setPosition(tailPoint.x * size.width, tailPoint.y * size.height);
            tailSprite.setDisplayFrame(chargeTailFrame);
            tailSprite.setRotation(0.0f);
            
            currentFrame = chargeFrame;
            frameA = sprites.frames.chargeFrameA();
            bodyFrame = sprites.frames.chargeBodyFrame();
            frameOverride = true;
            playEffect(SoundManager.tailshotChargeSoundIds, 1, 1.0f, 90);
            break;
        }
        case 8: {
            frozen = false;
            bodySprite.setVisible(false);
            headSprite.setVisible(false);
            
            currentFrame = sprites.frames.shootFrame();
            if (isAlternate()) {
                currentFrame = sprites.frames.altShootFrame();
            }
            frameOverride = true;
            playEffect(SoundManager.tailshotShootSoundIds, 2, 1.0f, 90);
            Vibration.create(-1, 26, 100, 6, 0.0f).play();
            applyForce(5.0f, 3);
            
            // The shot cloud spawns 20 units behind the facing direction.
            float offset = facing == 1 ? -20f : 20f;
            boolean cloudRight = facing == 1;
            world.spawnCloud(position.x + offset, position.y, 5.0f, cloudRight, 4, false, 1.0f);
            
            break;
        }
        case 9:
            frozen = true;
            startAnimation(isAlternate() ? 65 : 14, 30);
            playEffect(SoundManager.tailshotSnapbackSoundIds, 2, 1.0f, 90);
            Vibration.create(-1, -1, 74, 6, 0.0f).play();
            applyForce(-5.0f, 4);
            break;
        case 10:
            frozen = false;
            break;
        }
    }
    
    /**
     * Plays the reaction sound for a mood event; some events also push the unit or change its
     * state.
     */
    private void playActionSound(int state) {
        switch (state) {
        case 34:
            playEffect(SoundManager.unhappySoundIds, 0, 0.5F, 30);
            return;
        case 35:
            playEffect(SoundManager.angrySoundIds, 0, 0.5F, 30);
            applyForce(1.6666666F, 0);
            return;
        case 42:
            moodShown = true;
            return;
        case 43:
            moodShown = true;
            playEffect(SoundManager.snortSoundIds, 0, 0.5F, 30);
            applyForce(1.6666666F, 0);
            return;
        case 44:
            moodShown = true;
            // continues with the happy reaction
        case 36:
        case 55: {
            playEffect(SoundManager.happySoundIds, 0, 0.5F, 30);
            float force;
            // Event 55 also enters state 24 and pushes twice as hard, -3.33 instead of -1.67.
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
            playEffect(SoundManager.hungrySoundIds, 0, 0.75F, 30);
            return;
        case 51:
            playEffect(SoundManager.overheatedSoundIds, 0, 0.25F, 30);
            return;
        case 52:
            playEffect(SoundManager.shiveringSoundIds, 0, 0.25F, 30);
            return;
        case 53:
            playEffect(SoundManager.poisonedSoundIds, 0, 0.5F, 30);
            return;
        case 54:
            playEffect(SoundManager.sneezeSoundIds, 0, 0.5F, 30);
            return;
        // Both events lead to the thunder state and play no sound here.
        case 84:
        case 85:
            setState(26);
            return;
        default:
            return;
        }
    }


    /**
     * Does nothing while already in state 31. Otherwise it points the unit at (x, y), derives the
     * movement step from the distance and enters state 31.
     */
    private void moveTowards(MapObjectNode node, int mode, float x, float y, float speed) {
        if (state == 31) return;
        // Only mode 0 changes the tracked target; other modes move without retargeting.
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
        // bobOffset is below animSpeed, and a negative one only when it is above.
        if ((bobOffset > animSpeed && moveStep > 0) || (bobOffset < animSpeed && moveStep < 0)) moveStep = 0;
        
        this.moveSpeed = 100f;
        float dx = x - position.x;
        float dy = y - position.y;
        float distance = (float)Math.sqrt(dx*dx+dy*dy);
        // Stops coincident points from dividing by zero; dx and dy are both 0 then, so the
        // direction becomes 0 and 0.
        if (distance == 0) distance = 1f;
        // The direction is stored as magnitudes only; the sign is carried by facing, set below
        // from dx.
        dirX = Math.abs(dx/distance);
        dirY = Math.abs(dy/distance);
        float speedFactor = bobOffset < animSpeed ? 0.11000001F : 0.089999996F;
        // With moveSpeed 100, a scroll limit of 1 and a distance of 200, the step is 200 / 100 *
        // 0.11 = 0.22 when speeding up, or about 0.18 when slowing down.
        moveStep = world.getScrollLimit() * distance / moveSpeed * speedFactor;
        // entering the run state resets the movement values, so they are restored afterwards
        float savedSpeed = moveSpeed;
        float savedStep = moveStep;
        setState(31);
        moveSpeed = savedSpeed;
        moveStep = savedStep;
        
        homePoint.x = x;
        homePoint.y = y;
        
        // A dx of exactly 0 keeps the current facing. updateDepth runs only when facing really
        // changes.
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
    
}
