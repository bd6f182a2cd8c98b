package app.creature2;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import effects.BaseEffectSprite;
import game.Movable;
import app.game.Pasture;
import app.model.Attackable;
import model.CollisionSystem;
import app.model.GameObject;
import model.Trackable;
import app.sheep.SheepActionFactory;
import app.shop.TouchController;

public class BattleUnit extends CCSprite implements GameObject, Movable,
		Trackable, CollisionSystem.CollisionListener, EventListener, Attackable
{
	public static float deceleration = 50.0F;

	public static float stopSpeed = 200.0F;
	private SheepActionFactory.ActionSet baseFrames;
	private TouchController touchController;
	private SheepActionFactory.ActionSet activeState;
	private int bounceCount;
	private long lastTick;
	private float[][] frameData;
	private CCSprite bodySprite;
	private CCSprite headSprite;
	private CCSprite bodySprite2;
	private CCSprite bottomSprite;
	private CCSprite glowSprite;
	private BaseEffectSprite controller;
	int type;
	private CGGeometry.CGPoint homePoint;
	private CGGeometry.CGPoint position;
	private CGGeometry.CGPoint grabPos;
	private CGGeometry.CGPoint targetPoint;
	private CGGeometry.CGPoint velocity;
	private CGGeometry.CGPoint forceVector;
	int facing;
	int state;
	private boolean grounded;
	Pasture world;
	private int attackIndex;
	private float stateTime;
	private float animSpeed;
	private float speed;
	private float lastX;
	private float lastY;
	private float colorTime;
	private int variant;
	private SparseArray<SheepActionFactory.ActionSet> animations;
	private int behaviorMode;
	private float bobOffset;
	private final float baseSpeed;
	private float pulse;
	private float effectCountdown;
	private float holdTime;
	float actionTime;
	private CGGeometry.CGPoint previousPosition;
	private float distanceTravelled;
	private float eventTimer;
	private TrailPath path;
	private float offsetX;
	private float offsetY;
	private Effect[] attachments;
	private float[] attachTimes;
	private float accumX;
	private Movable listener2;
	private boolean faded;
	private float fadeTime;
	private float soundTimer;
	private int burstCount;
	private boolean dropFlag;
	private float accumY;
	boolean wasHit;
	private float intensity;
	private int animIndex;
	final NeedsController battle;

    /**
     * Maps the battle condition to a frame table. Unlisted conditions, including 11, get
     * EMPTY_PAIRS. Condition 14 depends on variant.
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
            // This is created lazily once and then reused. Every compose overwrites it in place,
            // so holders of the earlier set see the change.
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

    private void computeFacing() {
        float targetX = path.currentX;
        float bx = position.x;
        // When the target is exactly level with the unit, the current facing is kept, so it never
        // becomes 0.
        int side = targetX > bx ? 1 : targetX == bx ? facing : -1;
        if (facing != side) {
            facing = side;
            updateDepth();
        }
    }

    /**
     * Each case advances one timed state per frame. Cases 8, 9 (while sliding) and 10 fall through
     * to updateRenderPosition at the end; the other cases return early and position the sprites
     * themselves.
     */
    private void updateState2(float dt) {
        switch (state) {
            case 7: {
                // pulled sideways: clamp the pull and bend the arm chain towards it
                float spriteX = this.offsetX;
                int overstretched;
                if (facing == -1) {
                    overstretched = spriteX > contentSize().width * 1.5F * 1.2F ? 1 : 0;
                    spriteX = Math.min(this.offsetX, contentSize().width * 1.5F);
                } else if (facing == 1) {
                    overstretched = spriteX < -contentSize().width * 1.5F * 1.2F ? 1 : 0;
                    spriteX = Math.max(this.offsetX, -contentSize().width * 1.5F);
                } else {
                    overstretched = 0;
                }

                CGGeometry.CGPoint anchor = bodySprite2.anchorPoint();
                CGGeometry.CGSize armSize = bodySprite2.contentSize();
                CGGeometry.CGSize ownSize = contentSize();
                CGGeometry.CGSize endSize = bodySprite.contentSize();
                float spriteY = offsetY - lastY + grabPos.y + anchor.y * ownSize.height * 0.75F;
                float len = (float) Math.sqrt(spriteX * spriteX + spriteY * spriteY);
                // Half of the pull's elevation angle is used, so the arm bends only part of the
                // way towards the pull.
                float angle = (float) Math.toDegrees(-Math.asin(spriteY / len)) * 0.5F;

                // Once the pull is more than half a width past the facing side, the arm stays
                // level.
                if (facing == -1 && spriteX < -ownSize.width * 0.5F
                        || facing == 1 && spriteX > ownSize.width * 0.5F) {
                    angle = 0.0F;
                }

                // The rotation is clamped to ±8 degrees. A raw angle beyond ±25 also counts as
                // overstretched.
                if (angle > 8.0F) {
                    overstretched |= angle > 25.0F ? 1 : 0;
                    angle = 8.0F;
                } else if (angle < -8.0F) {
                    overstretched |= angle < -25.0F ? 1 : 0;
                    angle = -8.0F;
                }

                bodySprite2.setRotation(angle);
                bottomSprite.setRotation(angle);

                // A small pull in the direction the unit faces (over 10% of the width) cancels the
                // grab and returns to state 1.
                if (facing == -1 && this.offsetX < -contentSize().width * 0.1F
                        || facing == 1 && this.offsetX > contentSize().width * 0.1F) {
                    attackIndex = 0;
                    setState(1);
                    return;
                }
                if (overstretched != 0) {
                    // An overstretch that still lies within half a width on the facing side also
                    // just cancels. Otherwise the unit snaps into state 9.
                    if (facing == -1 && this.offsetX < contentSize().width * 0.5F
                            || facing == 1 && this.offsetX > -contentSize().width * 0.5F) {
                        attackIndex = 0;
                        setState(1);
                        return;
                    }
                    setState(9);
                    eventTimer = 0.3F;

                    // Short pulls shorten the pause before the snap. An offsetX of 50 gives 0.3 *
                    // 50 / 100 = 0.15 s.
                    if (Math.abs(this.offsetX) < 100.0F) {
                        eventTimer *= Math.abs(this.offsetX) / 100.0F;
                    }

                    activeState = null;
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
                    // The stretch is the distance to the target in units of a quarter of the chain
                    // sprite's width. A target behind the origin (a <= 0) collapses the chain to
                    // zero width.
                    scaleX = (float) Math.sqrt(a * a + b2 * b2) / (bottomSprite.contentSize().width * 0.25F);
                } else {
                    scaleX = 0.0F;
                }

                bottomSprite.setScaleX(scaleX);
                // Past double length, the height shrinks so the area stays constant: scaleX 4
                // gives scaleY 0.5.
                if (scaleX > 2.0F) {
                    bottomSprite.setScaleY(2.0F / scaleX);
                } else {
                    bottomSprite.setScaleY(1.0F);
                }
                // The floor of 0.25 keeps the end sprite's placement from collapsing onto the arm
                // when the chain is hidden.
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

                bodySprite.setPosition((float) (armX + chainX * Math.cos(angleRad * 2.0)),
                        (float) (tipY - dropY * Math.cos(angleRad * 2.0)));

                Effect[] attached = this.attachments;
                // While the charge effect in slot 1 still plays, and for at most 1.5 s, the pull
                // sound is suppressed. Only the reference point is tracked during that time.
                if (attached[1] != null) {
                    if (attached[1].isPlaying() && actionTime - this.attachTimes[1] < 1.5F) {
                        previousPosition.set(this.offsetX, offsetY);
                        return;
                    }
                    this.attachments[1] = null;
                    return;
                }

                float ddx = this.offsetX - previousPosition.x;
                float ddy = offsetY - previousPosition.y;
                // The sound plays only when the pull moved more than 10 units (squared distance >
                // 100) since the last recorded point.
                if (Math.abs(ddx * ddx + ddy * ddy) > 100.0F) {
                    playSound(SoundManager.tailshotChargeSoundIds, 1, 1.0F, 90);
                }
                return;
            }

            case 8: {
                // How long the slide lasts grows with speed. A speed of 400 gives 400 * 0.005 *
                // 0.13 = 0.26 s before braking starts in state 10.
                if (stateTime >= Math.abs(speed * 0.005F) * 0.13F) {
                    setState(10);
                }
                position.x += speed * dt;
                break;
            }

            case 9: {
                // Until eventTimer runs out, the unit slides at 560 units/s away from the side it
                // faces, but only while no animation is active. Afterwards the first pass starts
                // the recoil animation, and a second pass on the recoil releases the attachment
                // and stops.
                if (stateTime >= eventTimer) {
                    SheepActionFactory.ActionSet current = activeState;
                    if (current == null) {
                        queueAnimation(14, false);
                        queueAnimation(65, false);
                        activeState = isAlternate() ? animations.get(71) : animations.get(15);
                        playEffect(activeState, 30);
                        eventTimer = stateTime + activeState.duration;

                        float xx = facing == 1 ? -25.0F : 25.0F;
                        boolean m = facing == 1;

                        world.spawnCloud(position.x + xx, position.y, 5.0F, m, 4, false, 1.0F);
                        break;
                    }
                    if (current != animations.get(15) && activeState != animations.get(71)) {
                        break;
                    }
                    releaseAttachment();
                    setState(11);
                    speed = 0.0F;
                    break;
                }

                if (activeState == null) {
                    float s = facing == 1 ? -560.0F : 560.0F;
                    position.x += s * dt;
                    updateRenderPosition();
                }
                break;
            }

            case 10: {

                // Braking moves speed towards zero. The clamps stop it from overshooting and
                // reversing direction within one frame.
                if (speed > 0) {
                    speed -= BattleUnit.deceleration * dt;
                    if (speed < 0) speed = 0;
                } else if (speed < 0) {
                    speed += BattleUnit.deceleration * dt;
                    if (speed > 0) speed = 0;
                }

                position.x += speed * dt;

                // The distance stops accumulating once it reaches 200, so the sound plays only
                // once per slide.
                if (distanceTravelled < 200) {
                    distanceTravelled += Math.abs(speed * dt);
                    if (distanceTravelled >= 200) {
                        world.soundManager.playOneShot(28);
                    }
                }

                // The slide ends below stopSpeed, or within 20 units of either world edge. Only
                // the edge case plays the impact sound.
                if (Math.abs(speed) < stopSpeed) {
                    setState(11);
                } else if (position.x < 20 || position.x > world.getWorldWidth() - 20) {
                    setState(11);
                    world.soundManager.playOneShot(26);
                }

                break;
            }

            case 11: {
                // This state waits out animation 12 and then runs two stages. The first stage's
                // hold grows with the remaining speed plus up to 0.5 s of randomness. The second
                // stage restores the idle tail frame. State 1 follows once the final animation's
                // time is up.
                if (stateTime >= animations.get(12).duration) {
                    SheepActionFactory.ActionSet current = activeState;
                    float start;
                    float extra;
                    if (current == null) {
                        activeState = isAlternate() ? animations.get(64) : animations.get(13);
                        queueAnimation(12, false);
                        queueAnimation(63, false);
                        playEffect(activeState, 30);

                        start = stateTime + Math.abs(speed) * 0.02F + 0.3F;
                        extra = world.random.nextFloat() * 0.5F;
                    } else {
                        if (!(stateTime >= eventTimer) || current != animations.get(13) && activeState != animations.get(64)) {
                            if (stateTime >= eventTimer && (activeState == animations.get(10) || activeState == animations.get(61))) {
                                setState(1);
                            }
                            return;
                        }
                        activeState = isAlternate() ? animations.get(61) : animations.get(10);
                        queueAnimation(13, false);
                        queueAnimation(64, false);
                        playEffect(activeState, 30);
                        releaseAttachment();
                        bodySprite.setDisplayFrame(createEffect().tailFrame);

                        start = stateTime;
                        extra = activeState.duration;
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

    private void updateMovement(float dt) {
        // Reaching the home point exactly ends the walk at once.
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
            // If a step leaves the unit farther from the path point than before, it has overshot.
            // The step is undone and the path advances. When the path is exhausted, the unit snaps
            // home.
            boolean atPoint = a < b;
            if (atPoint) {
            	position.set(position.x - velocity.x * dt, position.y - velocity.y * dt);
                atPoint = !this.path.advance();
	    		if (!atPoint) {
                    computeFacing();
                }
                // A negative value forces a steering update on this same frame, further down.
                animSpeed = -1.0F;
            }
            if (atPoint) {
                position.set(homePoint);

                BattleUnit enemy = battle.opponent;

                if (enemy != null) {
                    float dx2 = Math.abs(position.x - enemy.position.x);
                    float dy2 = Math.abs(position.y - battle.opponent.position.y);
                    // The opponent counts as in range only within a window of 15 ±20% horizontally
                    // and 9 ±20% vertically. Only then does the paired state 16 start. Otherwise
                    // both units go back to idle.
                    boolean close = 12.0F <= dx2 && dx2 <= 18.0F && 7.2000003F <= dy2 && dy2 <= 10.8F;

                    if (close) {
                        BattleUnit other = battle.opponent;
                        int faceEnemy = -1;
                        // The two units share one facing derived from their diagonal arrangement.
                        // Both depths are refreshed because the facing feeds the draw order.
                        if (position.y < other.position.y ? position.x < other.position.x : other.position.x < position.x) {
                            faceEnemy = 1;
                        }
                        if (facing != faceEnemy || other.facing != faceEnemy) {
                            facing = faceEnemy;
                            other.facing = faceEnemy;
                            updateDepth();
                            battle.opponent.updateDepth();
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
			// Depth follows y and is recomputed only when the rounded y changes, which avoids
			// re-sorting on sub-pixel moves.
			if (Math.round(cy) != Math.round(position.y)) {
				updateDepth();
            }
        }

        // The pending effect is skipped on the first frame of the state. Some conditions show no
        // effect at all while walking.
        if (stateTime > dt) {
            SheepActionFactory.ActionSet effect = animations.get(4);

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

        if (animSpeed < 0) {
            // The next steering update comes after a random 1 to 2 seconds.
            animSpeed = world.random.nextFloat() * 1.0F + 1.0F;
            computeSteering();
        } else {
            animSpeed -= dt;
        }

    }

    /**
     * This resets to state 1, applies the alternate and condition overlays, and returns the shared
     * baseFrames. Conditions outside the switch, with a variant other than 1 or 2, get the plain
     * state.
     */
    private SheepActionFactory.ActionSet createEffect() {
        loadState(1);

        if (isAlternate()) {
            applyAnimation(58);
        }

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
                    return baseFrames;
                }
        }

        applyAnimation(anim);

        return baseFrames;
    }


    /**
     * This requires baseFrames to exist already. Unlike the head pair, fields left null in ac keep
     * their current values, and tailPosition is overlaid here too.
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

    private void playExitEffect() {

        CCSpriteFrame[] particles2 = world.atlas.getFrames();
        CCAnimation effect2 = CCAnimation.animation(CCAnimation.class);
        effect2.setDelay(0.13f);
        for (int i = 0; i < particles2.length; i++) {
            effect2.addFrame(particles2[i]);
        }

        // The animation repeats forever, so the delayed cleaner is the only thing that removes the
        // sprite. The lifetime is charge / 0.2, so a charge of 0.4 lasts 2 s.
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

        // The seven one-second moves wander within the unit's own box. If the lifetime is shorter,
        // the sprite is removed part way through.
        sprite.runAction(CCActionInterval.CCSequence.actions(moveLeft, moveRight, moveLeftFront, moveRight, moveLeftFront, moveLeft, moveLeftFront));
        addChild(sprite, 10);
    }

    private void updateFloat(float dt) {
        pulse -= dt;

        // Ghosts spawn only when alarm is above 0.5. Below that, pulse stays negative and is
        // checked again every frame.
        if (pulse < 0) {
           float a = battle.alarm;
        	if (a > 0.5f) {
           	 
           	 float xx = world.random.nextFloat()*50-25;
        	 float yy = 20 + world.random.nextFloat()*10;
        	 
			if (bobOffset > 0) {
				world.spawnGhost(position.x + xx, position.y, bobOffset
						+ yy + 5f);
			}

        	// A higher alarm shortens the interval. An alarm of 0.75 gives 2 - 1.5 + 0.25 = 0.75 s
        	// plus up to 0.25 s.
        	pulse = 2 - a*2 + 0.25f + world.random.nextFloat() * 0.25f; }
        }

        effectCountdown -= dt;

        // Hold time builds only while hit is set and resets as soon as it clears.
        if (wasHit) {
        holdTime += dt;} else {
        		holdTime = 0;
        }
        // After 0.75 s of continuous hits, a cloud spawns every 0.25 to 0.5 s. Its spread is
        // scaled by intensity and skewed towards the side chosen by animIndex.
        if (holdTime > 0.75f) {
       			if (effectCountdown < 0) {
       				float xx = animIndex == 1 ? -25+world.random.nextFloat()*50*intensity : 25 - world.random.nextFloat()*50*intensity;
           			float yy = 20 + world.random.nextFloat()*10;
           			
           			world.spawnCloud(position.x + xx, position.y, yy, false, 13, true, 0.5f);
           			effectCountdown = 0.25f + world.random.nextFloat()*0.25f;
           		}
       	}
        
        // Both values are consumed once per call. They must be set again before each update to
        // take effect.
        intensity = 0;
        animIndex = 0;


    }
}
