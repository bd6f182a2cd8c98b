/*
 * A progress item that swaps between five plant looks and pulses with a highlight and glow while
 * active, then withers as its remaining amount decays. A tap plays a struck animation on a
 * temporary sprite, and its final instant action calls advanceStage, which picks a new look and
 * starts pulsing. Ticking fills chargeTimer until the plant returns to idle. decay lowers
 * remaining, picks wither frames and finally starts the fall. A probe registered in the shared
 * grid bucket routes nearby movables to checkHit, which reports a hit while pulsing. The probe is
 * added in onPlace and removed in onCleanup.
 */
package app.entities;

import app.game.Movable;
import app.game.SpatialGrid;
import app.model.CircleBody;
import app.model.SpriteLibrary;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Plant that pulses with a glow after being tapped; while pulsing it
// reports hits to moving objects that come close to it.
public class SeedlingPlant2 extends ProgressItem {

    private SpriteLibrary lib;
    /**
     * Anchor height in the owner's frame, used in onPlace as a fraction of 80 (19 / 80 = 0.2375).
     */
    private static float baseAnchorY = 19f;

    /**
     * Current glow opacity, kept between the hidden state and 128 by the fade helpers.
     */
    private int opacity = 128;

    // the plant image
    private CCSprite baseSprite = null;

    // one of the five different plants
    private int stage = -1;

    // highlight overlay on the plant image
    private CCSprite stageSprite = null;

    // the animation instance
    private CCAction.CCRepeatForever pulseAction;

    // scale pulse of the glow sprite
    private CCAction.CCRepeatForever glowAction;

    // rises while the plant is ticked and slowly decays otherwise;
    // once it exceeds 1 the plant goes back to idle
    private float chargeTimer = 0f;

    // the plant is highlighted and pulsing
    private boolean pulsing = false;

    // it gets ticked, so don't do something and tick it as well;
    // tick would count again.
    private boolean skipDecay = false;

    // false once the plant has started to wither
    private boolean ready = true;


    // radius used for hit checks against moving objects
    private float hitRadius = 0f;
    /**
     * Cached square of hitRadius so the hit checks avoid a square root.
     */
    private float hitRadiusSq = 0f;

    public SeedlingPlant2(SpriteLibrary lib, WorldEntity owner, float length) {
        // The middle frames go to the progress base class, and advanceStage or onPlace swap in the
        // low frames once a base sprite exists.
        super(owner, length, lib.pumpkinMidFrames() );
        this.lib = lib;
        setFrame(lib.pumpkin1Frame());
        owner.updateRenderPosition();
    }

    private void createBaseSprite() {
        // A withered plant never gets its base sprite back.
        if (!ready) {
            return;
        }
        baseSprite = CCSprite.spriteWithSpriteFrame(lib.pumpkinOnFrame(stage));
        baseSprite.setPosition(40f, 40f);
        owner.addChild(baseSprite);
    }

    private void createStageSprite() {
        if (stageSprite == null) {
            // The highlight is a child of baseSprite at the same offset, so it moves and hides
            // with the base.
            stageSprite = CCSprite.spriteWithSpriteFrame(lib.pumpkinGlowFrame(stage));
            stageSprite.setPosition(40f, 40f);
            baseSprite.addChild(stageSprite);
        }
    }

    private void fadeGlowIn(float dt) {
        if (opacity < 128) {
            glowSprite.setVisible(true);
            // Rises about 100 per second. A frame of 0.016 s adds round(1.6) = 2.
            opacity += Math.round(100 * dt);
            // The last step can overshoot 128. The overshoot is then not applied, and the guard
            // above stops further fading.
            if (opacity <= 128) {
                glowSprite.setOpacity(opacity);
            }
        }
    }

    private void fadeGlowOut(float dt) {
        if (glowSprite.visible()) {
            opacity -= Math.round(100 * dt);
            if (opacity > 0) {
                glowSprite.setOpacity(opacity);
            } else {
                // Once fully faded, the glow's scale pulse is stopped along with hiding it.
                glowSprite.stopActionByTag(200);
                glowSprite.setVisible(false);
            }
        }
    }

    private CCSprite glowSprite = null;
    private void createGlowSprite() {
        if (glowSprite == null) {
            glowSprite = CCSprite.spriteWithSpriteFrame(lib.campfireFlareFrame());
            // The top-center anchor makes the glow hang down from its position.
            glowSprite.setAnchorPoint(0.5f, 1f);
            glowSprite.setPosition(40f, 34f);
            glowSprite.setOpacity(128);
            glowSprite.setOpacityModifyRGB(true);
        }
        // Built once and reused, tagged 200 so it can be stopped by tag.
        if (glowAction == null) {
        glowAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                        CCActionInterval.CCSequence.actions(
                                CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.26f, 0.95f),
                                CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.26f, 1f)));
            glowAction.setTag(200);
        }
        // Z order -1 draws the glow behind the owner's own frame.
        owner.addChild(glowSprite, -1);
    }

    // Change the appearance from a plant that's not tapped yet to one that's available
    // for tapping.
    private void refreshBaseFrame() {
        baseSprite.setDisplayFrame(lib.pumpkinOnFrame(stage));
    }

    // Choose a random plant out of 5, different from the current one
    private void pickNewStage() {
        int newStage;
        do {
            // The retry loop ensures the new look always differs. Starting from -1, the first draw
            // is always accepted.
            newStage = owner.world.random.nextInt(5);
        } while (newStage == stage);
        stage = newStage;
    }

    // Switch the pulsing highlight on or off.
    private void setPulsing(boolean on) {
        this.pulsing = on;
        // The flag is kept even without a sprite, so onPlace can restore pulsing after loading.
        if (baseSprite == null) return;
        if (on) {
            if (stageSprite == null) {
                createStageSprite();
            } else {
                stageSprite.setDisplayFrame(lib.pumpkinGlowFrame(stage));
            }
            // Removes a pulse still attached from a previous round before the shared action is run
            // again.
            stageSprite.stopActionByTag(1);
            stageSprite.setVisible(true);
            if (pulseAction == null) {
                // create a new instance of an animation
                pulseAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                                                               CCActionInterval.CCSequence.actions(
                                         (CCActionEase.CCEaseSineOut)CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 2f, 255)),
                                         (CCActionEase.CCEaseSineOut)CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 2f, 165))));
                pulseAction.setTag(1);

                // The glow's scale pulse is started only the first time the highlight pulse is
                // built.
                glowSprite.stopActionByTag(200);
                glowSprite.runAction(glowAction);
            }
            stageSprite.runAction(pulseAction);
        } else {
            if (stageSprite != null) {
                stageSprite.stopAllActions();
                stageSprite.setVisible(false);
            }
        }
    }

    // Revert the plant to the state of not being available.
    private void resetToIdle() {
        // Nothing to revert before the first tap has created the base sprite.
        if (baseSprite == null) return;
        baseSprite.setDisplayFrame(lib.pumpkinOffFrame(stage));
        setPulsing(false);
    }

    // Fade the glow in while pulsing, out otherwise
    private void updateGlowFade(float dt) {
        if (glowSprite == null) return;
        if (pulsing) {
            fadeGlowIn(dt);
        } else {
            fadeGlowOut(dt);
        }
    }

    // sprite that plays the struck animation
    private CCSprite reactionSprite = null;

    // Plays the struck animation, then switches to a new plant.
    @Override
    public void onTap(int x, int y, int testId) {
        // Any tap clears the idle charge, even on a withered plant.
        chargeTimer = 0f;
        if (!ready) return;
        // Stops any action still running on the owner before the struck animation starts.
        owner.stopAllActions();
        if (baseSprite != null) {
            baseSprite.setVisible(false);
        }
        // The reaction sprite is created on demand and removed again in advanceStage.
        if (reactionSprite == null) {
            reactionSprite = CCSprite.spriteWithSpriteFrame(lib.emptyFrame());
            reactionSprite.setPosition(40f, 40f);
            reactionSprite.setScale(0.95f);
            owner.addChild(reactionSprite);
        }

        CCActionInterval.CCAnimate animation = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, lib.pumpkinStruckAnimation(), false);
        // An instant action placed after the animation, so advanceStage runs exactly when the
        // struck animation ends.
        CCActionInstant advanceStageAction = new CCActionInstant() {
                @Override
                public void startWithTarget(NSObject target) {
                    super.startWithTarget(target);
                    advanceStage();
                }
            };
        advanceStageAction.init();
        CCAction action = CCActionInterval.CCSequence.actionOne(animation, advanceStageAction);
        reactionSprite.stopAllActions();
        reactionSprite.runAction(action);
        // Moves the challenge sign forward for every accepted tap.
        owner.world.challengeSign.advance(65);
    }

    // Pick a new plant and start pulsing
    private void advanceStage() {
        // Puts the owner back on this behavior's own frame before the new look is chosen.
        owner.setDisplayFrame(frame);
        pickNewStage();
        // The first tap creates the base sprite and switches the wither frames to the low set.
        if (baseSprite == null) {
            createBaseSprite();
            frames = lib.pumpkinLowFrames();
        }
        if (baseSprite != null && !baseSprite.visible()) {
            baseSprite.setVisible(true);
        }
        if (reactionSprite != null) {
            owner.removeChild(reactionSprite, true);
            reactionSprite = null;
        }
        // createBaseSprite returns without a sprite once the plant has withered, so no highlight
        // is started.
        if (baseSprite == null) return;
        refreshBaseFrame();
        setPulsing(true);
    }

    // Let the charge decay unless the plant was ticked since the last update.
    @Override
    public boolean update(float dt) {
        // A tick since the last update suppresses decay for one frame, so the charge is not ticked
        // and decayed in the same step.
        if (skipDecay) {
            skipDecay = false;
        } else if (chargeTimer > 0f) {
            // Decays at a quarter per second, so a full charge drains in 4 seconds.
            chargeTimer -= 1f/4f * dt;
            if (chargeTimer < 0f) {
                chargeTimer = 0f;
            }
        }
        updateGlowFade(dt);
        return true;
    }

    @Override
    public void saveState(DataOutputStream out) throws IOException {
        // Base class state comes first, and loadState must read it in the same order.
        super.saveState(out);
        out.writeFloat(chargeTimer);
        out.writeInt(stage);
        out.writeBoolean(pulsing);
        out.writeBoolean(ready);
    }

    @Override
    public boolean isTouchable() {
        // Can be tapped only while it has not withered and is not already pulsing.
        return ready && !pulsing;
    }

    @Override
    public float getSpeed() {
        return 1;
    }

    @Override
    public float getAltitude() {
        // Reports zero altitude while pulsing, otherwise the remaining amount.
        return (pulsing ? 0f : remaining);
    }

    @Override
    public int getTypeCode() {
        return 16;
    }

    protected void checkHit(Movable m) {
        if (!pulsing) return;
        CGGeometry.CGPoint p = m.getPosition();
        // The movable's speed serves as its radius in the tests below.
        float r2 = m.getSpeed();
        // change vertical scaling to produce a circle
        float dx = p.x - owner.basePosition.x;
        float dy = (p.y - owner.basePosition.y) * 4.0f;
        boolean touches = false;
        switch(m.getKind()) {
        case 0:
            float m_y = m.getY();
            // A point test within hitRadius, or within a margin widened by 2 * hitRadius * r2 +
            // m_y. With hitRadius 60, r2 5 and m_y 0, the limit is 3600 + 600 = 4200, a distance
            // of about 64.8.
            touches = (dx * dx + dy * dy < hitRadiusSq) || (dx * dx + dy * dy < hitRadiusSq + 2 * hitRadius * r2 + m_y);
            break;
        case 1:
            // a little more complex - it is a sweep, not just a single point.
            if (Math.abs(dy) < hitRadius) {
                if (Math.abs(dx) < r2) { // sweep is near enough to center
                    touches = true;
                } else if (Math.abs(dx) < hitRadius + r2) {
                    // Moves dx toward the center by the half-width of the sweep before the circle
                    // test. With dx 70, r2 20 and dy 10, dx becomes 50 and 2500 + 100 < 3600
                    // counts as a hit.
                    int dir = (dx < 0f ? -1 : (dx == 0 ? 0 : 1));
                    dx -= dir * r2;
                    touches = (dx * dx + dy * dy < hitRadiusSq);
                }
            }
            break;
        }
        if (touches) {
            // The cast holds because setTarget only forwards movables that implement
            // CollisionListener.
            CircleBody.CollisionListener eventReceiver = (CircleBody.CollisionListener)m;
            eventReceiver.onEvent(-1, false, 0f, 0);
        }
    }

    @Override
    public void decay(float dt) {
        if (remaining > 0) {
            // Remaining drops 20 per second.
            remaining -= 20f * dt;
            if ((frames != null) && (frames.length > 0)) {
                // Maps remaining onto the frame list. With 3 frames and a cycleLength of 100,
                // remaining 80 gives floor(3.2) = 3, which is out of range, so nothing changes,
                // while remaining 70 gives floor(2.8) = 2.
                int frameIndex = (int)Math.floor((frames.length + 1) * remaining / cycleLength);
                if (frameIndex < frames.length) {
                    // The first in-range index marks the start of withering. It happens once,
                    // removing the base sprite and stopping the highlight pulse.
                    if (ready) {
                        // change state
                        ready = false;
                        // ...and the pulsing must be stopped
                        if (stageSprite != null) {
                            stageSprite.stopActionByTag(1);
                        }
                        owner.removeChild(baseSprite, true);
                    }
                    // Compares by reference, so the owner is redrawn and rescaled only when the
                    // frame actually changes.
                    if (owner.frame != frames[frameIndex])  {
                        // change the frame if necessary
                        owner.frame = frames[frameIndex];
                        owner.setDisplayFrame(frames[frameIndex]);
                        owner.updateRenderPosition();
                        owner.updateScale();
                    }
                }
            }
            if (remaining <= 10f) {
                // Below 10 the remainder is zeroed and the fall begins. With remaining at zero,
                // later calls skip this whole block.
                remaining = 0;
                startFalling();
            }
        }
    }

    @Override
    public void onCleanup() {
        // Unregisters the probe with the handle saved in onPlace, so the grid stops calling the
        // listener for a removed plant.
        owner.world.grid.getSharedBucket().removeProbe(touchListener,
                                                               touchHandle);
        super.onCleanup();
    }

    SpatialGrid.Probe touchHandle = null; // set in onPlace()

    /**
     * The probe object registered in the grid. It reports the owner's base position and fixed
     * values, and its setTarget is the entry point to checkHit.
     */
    protected Movable touchListener = new Movable() {
            public CGGeometry.CGPoint getPosition() { return owner.basePosition; }
            public float getX() { return 0f; }
            public float getY() { return 60f; }
            public float getSpeed() { return 60f * 60f; }
            public int getKind() { return 0; }
            public boolean isAlive() { return false; }
            public void setTarget(Movable m) {
                if (m instanceof CircleBody.CollisionListener) {
                    checkHit(m);
                }
            }
        };

    @Override
    public void onPlace() {
        super.onPlace();

        // Anchors the owner at baseAnchorY out of 80 from the bottom, centered horizontally.
        owner.setAnchorPoint(0.5f, baseAnchorY/80f);
        owner.tintChildren = false;
        owner.setSquashFactor(1.f);
        owner.setupShadow(lib.itemShadowFrame(), 0.5f, 0.4f, 255);
        // The hit radius matches the 60 used for the probe's registration range.
        hitRadius = 60f;
        hitRadiusSq = hitRadius * hitRadius;
        touchHandle = owner.world.grid.getSharedBucket().insertProbe(touchListener, owner.getPosition().x, owner.getPosition().y, 60f, 0, null);

        createGlowSprite();
        // A stage other than -1 means one was loaded, so the base sprite, low frames and pulsing
        // are rebuilt from the loaded state.
        if (stage != -1) {
            createBaseSprite();
            frames = lib.pumpkinLowFrames();
            if (pulsing) {
                setPulsing(true);
            }
        }
        // A zero-length decay applies the wither frame for the current remaining amount without
        // lowering it.
        decay(0f);
        owner.scheduleUpdate();
    }

    @Override
    public void onTick(float dt) {
        if (dt >= 0f) {
            skipDecay = true;
            // Works out to 0.5 per second, so two seconds of ticking fill the charge.
            chargeTimer += 1f/(1f / 0.5f) * dt;
        }
        // A full charge clamps to 1 and turns the highlight off, which makes the plant tappable
        // again.
        if (chargeTimer > 1f) {
            chargeTimer = 1;
            resetToIdle();
        }
    }

    @Override
    public void loadState(DataInputStream in) throws IOException {
        // Reads in the same order as saveState: base class state, then the charge, stage and the
        // two flags.
        super.loadState(in);
        chargeTimer = in.readFloat();
        stage = in.readInt();
        pulsing = in.readBoolean();
        ready = in.readBoolean();
    }
}
