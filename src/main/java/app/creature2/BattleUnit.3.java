package app.creature2;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import app.audio.EventListener;
import app.behaviors.HapticPattern;
import effects.BaseEffectSprite;
import game.Movable;
import app.game.Pasture;
import app.model.SpriteLibrary;
import app.ui.LabelFactory;
import app.model.Attackable;
import app.model.CircleBody;
import app.model.FlingableBall;
import app.model.GameObject;
import model.MovableObject;
import model.Scene;
import app.sheep.SheepActionFactory;

// Per-frame motion, rope swing, tint and state handling of a unit on the pasture.
public class BattleUnit extends CCSprite implements GameObject, Movable, MovableObject, CircleBody.CollisionListener, EventListener, Attackable {
    private static float baseScale2 = 3.0F;
    public static float deceleration = 50.0F;
    private boolean isMirrored;
    private SpriteLibrary spriteLibrary;
    private SheepActionFactory.ActionSet activeState;
    private SheepActionFactory.ActionSet currentAction;
    private int frameIndex;
    private float[][] frameData;
    private int frameCounter;
    private CCSprite bodySprite;
    private CCSprite headSprite;
    private CCSprite shadowSprite;
    private CCSprite barSprite;
    private CCSprite bodySprite2;
    private CCSprite bottomSprite;
    private CCSprite glowSprite;
    private BaseEffectSprite controller;
    private LabelFactory animator;
    private boolean badgeEnabled;
    int direction;
    private CGGeometry.CGPoint groundPosition;
    private CGGeometry.CGPoint grabPos;
    private CGGeometry.CGPoint forceVector;
    private CGGeometry.CGPoint aimPoint;
    private float attackRange;
    private float speedY;
    private float baseScale;
    int facing;
    int state;
    private boolean frozen;
    private boolean dropFlag;
    boolean active;
    Pasture world;
    private CCSpriteFrame bodyFrame;
    private CCSpriteFrame frameB;
    private boolean dirty;
    private int attackIndex;
    private float stateTime;
    private float delayTimer;
    private float spawnTimer;
    private float flipTimer;
    private float speed;
    private float velocityY;
    private float decayTimer;
    private float dirY;
    private float lastY;
    private HapticPattern effectRunner;
    private float fadeTime;
    private float angleLimit;
    private int variant;
    private float horizontalSpeed;
    private SparseArray<SheepActionFactory.ActionSet> animations;
    private CGGeometry.CGPoint bodyAnchor;
    private float bobOffset;
    private float offsetX;
    private float cooldown;
    private final float baseSpeed;
    private float tintTimer;
    float actionTime;
    private float tintLevel;
    private int tintValue;
    private SheepActionFactory.ActionSet lastState;
    private boolean actionsChanged;
    private boolean frameOverride;
    private float eventTimer;
    private int attackDelay;
    private float baseY;
    private float offsetY;
    private float[] attachTimes;
    private float flashTimer;
    private boolean grounded;
    private float accumX;
    private float accumY;
    private float attackPower;
    private float impactEnergy;
    private boolean hasImpulse;
    private boolean hasSpawned;
    private float idleSeconds;
    private boolean attacking;
    private int jumpCharge;
    boolean blocked;
    boolean isSwinging;
    private float aggression;
    private int attackCount;
    private float gravityTime;
    private float bounceTime;
    private boolean leftLocked;
    SheepActionFactory animTable;
    final FighterController battle;
    Scene scene;

    private void updateTrail(float dt) {
        float startY = groundPosition.y;
        gravityTime = Math
                .max((grabPos.x + baseY - forceVector.x) / dt, gravityTime);
        bounceTime = Math.min((grabPos.x + baseY - forceVector.x) / dt,
                bounceTime);

        float f1X = bodyAnchor.x;
        float f2X = bodyAnchor.y;
        boolean b = false;
        if (attackIndex == 1) {
            // Rope climb on attack 1 only: the pull accelerates by 500 per second each frame and
            // stops at whichever is lower, 75 times baseScale or impactEnergy.
            if (accumY < baseScale * 75 && accumY < impactEnergy) {
                attackPower += 500 * dt;
                accumY += attackPower * dt;
                hasImpulse = true;
            } else if (accumY > impactEnergy) {
                accumY = impactEnergy;
                attackPower = 0;
                // Once the climb passes impactEnergy it is pinned there and the rope still re-lays
                // this frame, so the unit never ends up above the rope's reach.
                hasImpulse = true;
            } else
                attackPower = 0;
        } else
            attackPower = 0;
        // rope
        if (hasImpulse && attackIndex == 1) {
            hasImpulse = false;
            // Slack is the part of impactEnergy not yet climbed. Any clamp at the ground height or
            // at zero is folded back into it, so the excess is carried instead of being lost.
            float lift = Math.max(0, impactEnergy - accumY);
            float bobF = offsetY - lift;
            forceVector.set(grabPos.x + baseY,
                    grabPos.y + bobF - accumY);
            if (forceVector.y > world.getGroundHeight()) {
                lift += forceVector.y - world.getGroundHeight();
                forceVector.y = world.getGroundHeight();
            } else if (forceVector.y < 0) {
                lift += forceVector.y;
                forceVector.y = 0;
            }
            world.scroller.toScroll(forceVector.x, forceVector.y, groundPosition);
            bobOffset = lift + 5;
            // This overwrites the value set just above, so only the body-height rule takes effect.
            // The minimum is 5.
            bobOffset = Math.max(5, getBodyHeight() - 5 - accumX);
            bodyAnchor.set(forceVector);
            updateShadow();
            b = true;
        }
        // angle
        float rF = bodyAnchor.x - aimPoint.x;
        // When the rope was not re-laid this frame, bodyAnchor still holds the previous swing
        // offset, so it is taken off before measuring the pull.
        if (!b)
            rF -= offsetX;
        // attackRange is smoothed: 85% of the old value plus 15% of the new pull, scaled by dt*10.
        // aimPoint trails the anchor by that amount.
        aimPoint.x += attackRange = attackRange * 0.85f + rF * dt * 10 * 0.15f;
        aimPoint.y = bodyAnchor.y;
        float tarAngle = clampAngle(rF * (1 - dt * 10));
        // Within one degree of both target and current angle, the swing settles. The offset is
        // undone once, and later frames do nothing until the unit moves again.
        if (!(Math.abs(tarAngle) > 1) && !(Math.abs(speedY) > 1)) {
            if (offsetX != 0) {
                if (!b) {
                    bodyAnchor.y -= bobOffset;
                    bodyAnchor.x -= offsetX;
                }
                offsetX = 0;
                b = true;
            }
        } else {
            // A gap of more than 30 degrees is eased in at 5% per frame to avoid a snap. Smaller
            // gaps are taken at once.
            if (Math.abs(speedY - tarAngle) > 30)
                speedY = speedY * 0.95f + tarAngle * 0.05f;
            else
                speedY = tarAngle;
            setRotation(speedY);
            if (!b) {
                bodyAnchor.y -= getBodyHeight();
                bodyAnchor.x -= offsetX;
            }
            float min = Math.min(bobOffset, accumX + 5);
            // The sideways offset is the arc of the swing. For example, at speedY 30, a rope
            // length of 20 and a width of 40, this gives -sin30*(20+20) = -20.
            offsetX = -(float) Math.sin((float) Math.toRadians(speedY))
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
        frameF[0] = bodyAnchor.x - f1X;
        frameF[1] = bodyAnchor.y - f2X;
        frameF[2] = dt;
        // set depth
        if (Math.round(startY) != Math.round(groundPosition.y)) {
            updateDepth();
        }
    }

    private void updatePendingEffect(float dt, SheepActionFactory.ActionSet action) {
        flipTimer -= dt;
        float tIF;
        // Alternates between playing the action for its duration and a random idle pause of 1 to 8
        // seconds.
        if (flipTimer <= 0) {
            if (currentAction == null) {
                playEffect(action, 30);
                resetTimer();
                currentAction = action;
                tIF = action.duration;
            } else {
                stopAction2(currentAction, true);
                currentAction = null;
                tIF = 1 + world.random.nextFloat() * 7;
            }
            flipTimer = tIF; // duration or countdown
        }
    }

    /**
     * Builds the mid-air state lazily on the first falling frame. Which table entry is used
     * depends on isAlternate().
     */
    private void updateTilt(float dt) { // mid-air
        if (activeState == null) {
            activeState = animations.get(isAlternate() ? 59 : 9);
            queueAnimation(8, true);
            queueAnimation(62, true);
            playEffect(activeState, 30);
        }
        float vel = (float) Math.sqrt(speed * speed + velocityY
                * velocityY);
        // The tilt angle comes from the flight direction: asin of horizontal speed over total
        // speed. If both speeds are zero, vel is 0 and the result is NaN.
        float tAF = clampAngle(-(float) Math.toDegrees(Math.asin(speed
                / vel)));
        if (tAF != speedY) {
            // Eases only 1% per frame toward the flight angle, so the tilt lags noticeably behind
            // direction changes.
            setRotation(speedY = speedY * 0.99f + tAF * 0.01f);
            float tXF = offsetX;
            offsetX = -(float) Math.sin((float) Math.toRadians(speedY))
                    * (Math.min(getBodyHeight(), accumX + 5) +
                    contentSize().width / 2);
            if (tXF != offsetX) {
                bodyAnchor.x -= tXF;
                bodyAnchor.y -= getBodyHeight();
                syncSprites();
            }
        }
    }

    private void markDirty(int i) {
        dirty = true;
    }

    private void updateMotion(float dt) {
        // Gravity comes from getScrollLimit. Horizontal speed decays by 40 per second toward zero
        // and never crosses zero.
        velocityY -= world.getScrollLimit() * dt;
        if (speed > 0) {
            speed -= 40 * dt;
            if (speed < 0)
                speed = 0;
        } else if (speed < 0) {
            speed += 40 * dt;
            if (speed > 0)
                speed = 0;
        }
        groundPosition.x += dt * speed;
        bobOffset += dt * velocityY;
        // On the way up, the rope logic runs. On the way down, tilt follows the fall.
        if (velocityY > 0)
            updateTrail(dt);
        else
            updateTilt(dt);
        // Landing is detected by body height, not bobOffset. The height is then pinned to the
        // ground before state 6.
        if (getBodyHeight() <= 0) { // landed
            bobOffset = 0;
            setState(6);
        }
        updateRenderPosition();
        updateShadow();
    }

    private void updateAll(float delta) {
        updateDrop(delta);
        updateFloat(delta);
        updateOverlay();
    }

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
            // Head position blends from the variant-1 pose toward the default as speed rises,
            // reaching full default at a speed of 9. For example, speed 4.5 gives x = 37.75 and y
            // = 37.5.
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

    private void checkSpeedBoost() {
        // Exactly 1.0 turns off the switch to state 25 after more than 15 seconds of action in
        // state 1 or 2.
        if (this.delayTimer == 1.0F)
            return;
        if ((state == 1 || state == 2)
                && actionTime > 15) {
            setState(25);
        }
    }

    private void updateDive(float dt) {
        updateEvents(dt);
        float phase = stateTime / 0.13f;
        // A parabola in phase with roots at 1.5 and 7.5. Times -7 it peaks near 15.75 at phase 4.5
        // and is clamped at 0 outside that span. The state ends at phase 10, about 1.3 s.
        float height = bobOffset = Math.max((phase * phase - 9 * phase + 11.25f) * -7, 0.0f);
        // isMirrored serves as a one-shot flag here: the text spawns once, past phase 5.
        if (phase > 5 && isMirrored) {
            float xFix = facing == 1 ? 15 : -15;
            world.spawnText(groundPosition.x + xFix, groundPosition.y, height);
            isMirrored = false;
        }
        if (phase > 10) {
            setState(1);
            return;
        }
        updateShadow();
        updateRenderPosition();
    }

    private void updateIntro(float dt) {
        // flashTimer set to infinity marks the swap as done. After 0.15 s the sprites are rebuilt
        // exactly once.
        if (!Float.isInfinite(flashTimer)) {
            float next;
            if (flashTimer > 0.15f) {
                clearSprite();
                applyFrameSet(createEffect());
                bodyFrame = animTable.sprites.getBodyFrame();
                frameB = animTable.sprites.getAlternateFrame();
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
        // Runs once, at the first frame between 1 and 2 seconds, then jumps to 2 so it never fires
        // again.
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

    private void updateEvents(float delta) {
        eventTimer -= delta;
        if (eventTimer <= 0) {
            eventTimer = 2 + 3
                    * world.random.nextFloat();
            leftLocked = false;
            // Turns alternate: every other expiry only stops the current action and returns, so a
            // pause always follows an action.
            if (attackDelay != 0) {
                attackDelay = 0;
                if (activeState != null) {
                    stopAction2(activeState, true);
                    releaseAttachment();
                    resetTimer();
                    activeState = null;
                    setPhase(0);
                }
                return;
            }
            attackDelay = 1;
            int[][] normalActions = getNormalTable();
            int[][] frameActions = frameTable();
            int selected = -1;
            int mode = battle.getMode();
            // Mode 15 suppresses picks and checks again after 5 seconds. The attackDelay stays at
            // 1.
            if (mode == 15) {
                eventTimer = 5;
                return;
            }
            if (mode == 2 || mode == 8 || mode == 10
                    || mode == 5 || mode == 6
                    || mode == 12 || mode == 13) {
                // weighted pick from the frame actions only
                int total = frameActions.length;
                int sum = 0;
                for (int i = 0; i < total; ++i) {
                    sum += frameActions[i][1];
                }
                // nextInt throws when sum is 0, so every table used here needs a positive total
                // weight.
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

            playActionSound(selected);
            int variantIdx = resolveSpriteId(selected);
            activeState = animations.get(variantIdx);
            // Infinite durations keep the random 2 to 5 second timer instead.
            if (!Float.isInfinite(activeState.duration)) {
                eventTimer = activeState.duration;
            }
            resetTimer();
            playEffect(activeState, 30);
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

    private void updateFlip(float dt) {
        if (!active)
            return;
        // Waiting for stateTime > dt skips the very first frame after a state change.
        if (spawnTimer <= 0 && stateTime > dt) {
            spawnTimer = 15 + 6 * world.random.nextFloat();
            // High mood shortens the wait, down to a quarter above 50 with a linear ramp from 25.
            // Low mood stretches it, up to 3x below -50. For example, mood 37.5 gives x0.625.
            if (battle.mood > 50)
                spawnTimer *= 0.25f;
            else if (battle.mood > 25)
                spawnTimer *= 1 - (battle.mood - 25) * 0.75f / 25;
            else if (battle.mood < -50)
                spawnTimer *= 3;
            else if (battle.mood < -25)
                spawnTimer *= (-battle.mood - 25) * 2 / 25 + 1;
            pickSpawnPoint();
        } // spawn next
        spawnTimer -= dt;
    }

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
        // At a wall, the search always heads inward. Otherwise the direction is a coin flip.
        if (groundPosition.x == leftWallpos // left wall
                || groundPosition.x != rightWallpos && world.random.nextBoolean())
            signX = 1;
        else
            signX = -1;
        if (groundPosition.y == bottomWallpos // floor
                || groundPosition.y != topWallpos && world.random.nextBoolean())
            signY = 1;
        else
            signY = -1;

        offset = world.random.nextFloat() * amplitude + abSearch;
        offset = offset * signX + groundPosition.x;
        if (offset < leftWallpos) // left wall
            offset = leftWallpos;
        if (offset > rightWallpos) // right wall
            offset = rightWallpos;
        float targetX = offset;
        float reach = (targetX - groundPosition.x) / signX;
        // Vertical spread is capped by the horizontal distance actually reached. Dividing by signX
        // keeps that distance positive.
        if (!(reach > searchSpace))
            searchSpace = reach;

        // vertical offset limited by the horizontal distance
        offset = world.random.nextFloat() * searchSpace * 2 - searchSpace;
        offset = groundPosition.y + signY * offset;
        if (offset < bottomWallpos) // floor
            offset = bottomWallpos;
        moveTo(targetX, offset > topWallpos ? topWallpos : offset);
    }

    private void updateOverlay() {
        if (controller != null) {
            controller.configure(facing, world.getTiltX(),
                    battle.tilt != 0);
            if (controller.isFinished()) {
                controller = null;
            }
        }
    }

    private CCSprite createSprite(CCSpriteFrame frame, float ax, float ay) {
        CCSprite spr = CCSprite.spriteWithSpriteFrame(frame);
        spr.setAnchorPoint(ax, ay);
        spr.setHonorParentTransform(7);
        return spr;
    }

    private void updateTint(int h, float r) {
        int previous = tintValue;
        // Weights the new value more as r grows. At r = 0.1, the mix is 80% old and 20% new, so
        // the weights still sum to 1.
        tintValue = (int) (previous * (.9f - r) + h * (.1f + r));
        float orig = tintLevel;
        if (tintLevel < 1 - 2 * r) {
            tintLevel += 2 * r;
        } else {
            tintLevel = 1;
        }
        int red = tintValue;
        int green = tintValue;
        int blue = tintValue;
        if (battle.temperature < -50) {
            float wave = (float) Math.sin(actionTime * 4) - 1;
            // Wave runs from -2 to 0, so this only darkens channels. In the cold, blue dims the
            // most, up to 40% at full tintLevel.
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
        // Colors are still pushed while tintLevel was above 0, so the fade-out reaches the sprites
        // even when tintValue is steady.
        if (previous != tintValue || orig > 0) {
            setColor(red, green, blue);
            headSprite.setColor(red, green, blue);
            bodySprite.setColor(red, green, blue);
            glowSprite.setColor(red, green, blue);
            bodySprite2.setColor(red, green, blue);
            bottomSprite.setColor(red, green, blue);
            barSprite.setColor(red, green, blue);
        }
    }

    private void updateDrop(float delta) {
        if (battle.temperature < -50 && (cooldown -= delta) < 0) {
            float offsetR = -35
                    + 20 * world.random.nextFloat();
            if (facing == 1) {
                offsetR *= -1;
            }
            float offsetY = headSprite.position.y - 15
                    + 20 * world.random.nextFloat();
            world.spawnSplash(groundPosition.x + offsetR,
                    groundPosition.y, bobOffset + offsetY);
            // Colder temperature shortens the interval. For example, at -100 it is 2 - 2 + 0.25
            // plus up to 0.25.
            cooldown = 2
                    + battle.temperature / 50
                    + 0.25f + 0.25f * world.random.nextFloat();
        }
    }

    private void updateShadow() {
        // The shadow fades from 50 opacity and shrinks to 75% size as height approaches world
        // height. Both are floored at 0.
        shadowSprite.setOpacity(Math.round(Math.max(0,
                -(15 / world.getHeight()) * bobOffset + 50)));
        float percentage = Math.max(0, -0.25f / world.getHeight() * bobOffset + 1);
        shadowSprite.setScaleX((facing == -1 ? baseScale
                : -baseScale) * percentage);
        shadowSprite.setScaleY(baseScale * percentage);
    }

    private void syncSprites() {
        shadowSprite
                .setPosition(bodyAnchor.x + offsetX,
                        bodyAnchor.y + -2.5f);
        // Adds the offset and body height into bodyAnchor. Callers subtract them again before the
        // next sync, otherwise they would build up.
        bodyAnchor.set(bodyAnchor.x + offsetX,
                bodyAnchor.y + getBodyHeight());
        super.setPosition(bodyAnchor.x,
                bodyAnchor.y + baseScale * -2);
    }

    private void setState(int newState) {
        // State 15 is terminal: no later state change is accepted.
        if (state == 15)
            return;
        lastState = null;
        boolean z = canTransition(state, newState);
        if (z) {
            clearSprite();
            releaseAttachment();
            markDirty(newState);
            actionsChanged = true;
        }
        // These flags are cleared on every change, even when canTransition refuses the sprite
        // reset.
        dropFlag = frozen = false;
        int lastS = state;
        state = newState;
        stateTime = 0;
        isSwinging = false;
        updateBadgeVisibility();
        applyTransition(lastS, newState);
    }

    private void updateByState(float delta) {
        if (battle.heldObject != null && battle.heldObject.behavior instanceof FlingableBall)
            ((FlingableBall) battle.heldObject.behavior).setPosition2(groundPosition.x, groundPosition.y);
        switch (state) {
            case 37:
                // In the slide states, the push decays by 200 per second. Once it goes negative it
                // brakes, and speed is clamped at zero in 38 and 39.
                angleLimit -= 200 * delta;
                if (speed > 0)
                    speed += angleLimit * delta;
                else if (speed < 0)
                    speed -= angleLimit * delta;
                groundPosition.x += delta * speed;
                if (angleLimit < 0)
                    setState(38);
                else if (groundPosition.x < 20 ||
                        groundPosition.x > world.getWorldWidth() - 20) {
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
                groundPosition.x += delta * speed;
                if (Math.abs(speed) < 15) {
                    setState(39);
                } else if (groundPosition.x < 20 ||
                        groundPosition.x > world.getWorldWidth() - 20) {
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
                groundPosition.x += delta * speed;
                // When stopped, decayTimer is reset and direction flips. The unit stays in state
                // 39.
                if (Math.abs(speed) == 0) {
                    decayTimer = 0;
                    reverseDirection();
                } else if (groundPosition.x < 20 ||
                        groundPosition.x > world.getWorldWidth() - 20) {
                    reverseDirection();
                }
                break;
            default:
                return;
        }
        updateRenderPosition();
    }
}
