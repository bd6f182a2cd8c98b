/*
 * Runs a tappable music box on the map. A touch that ends without dragging more than 20 units
 * toggles a session. Starting a session plays the body and crank animation and a start sound for
 * 0.5 s, then startSession plays the music and the horn loop. While the horn loops, updateDots
 * launches floating notes. A session ends through a second tap, a finished or state-3 music
 * effect, or a 20 s timeout while sound is inaudible; endSession then plays a stop sound and arms
 * a 1 s reset that restores the still frames. An Anchor is registered in the spatial grid while
 * the music plays.
 */
package app.model;

import app.actions.ActionFactory;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Implements EventListener so the music and the start and stop sounds, which all receive this as
 * listener, report back through onFinished.
 */
public class SheepActor extends MapObjectBehavior implements EventListener {

    private Pasture pasture = null;
    private CCSprite shadowSprite = null;
    private CCSprite bodySprite = null;
    private CCSprite headSprite = null;
    private CCSprite faceSprite = null;
    private CCSpriteFrame bodyFrame = null;
    private CCSpriteFrame headFrame = null;
    private CCSpriteFrame faceFrame = null;
    /**
     * Ten pooled note sprites created in onAttached; a dot counts as busy while its tag-300 action
     * runs.
     */
    private CCSprite[] dots;
    private CCNode shadowNode = null;
    /**
     * True from the starting tap until endSession; updateState branches on it.
     */
    private boolean sessionActive;
    private Anchor listener;
    /**
     * Drag accumulated since the last touch. dragX becomes infinity once the drag exceeds 20
     * units, which turns the touch into a drag and cancels the tap.
     */
    private float dragX = 0.0f;
    private float dragY = 0.0f;
    private CCAction.CCRepeatForever bodyLoop = null;
    private CCAction.CCRepeatForever headLoop = null;
    private CCAction.CCRepeatForever faceLoop = null;
    private ActionFactory walkAction = null;
    /**
     * Music of the current session. It is null during the 0.5 s start delay and again after the
     * session ends.
     */
    private Effect sessionHandle;
    private float startDelay = 0.5f;
    private float dotTimer = 0.5f;
    /**
     * Infinity means idle; a finite value counts down to restoring the still frames after a
     * session.
     */
    private float resetTimer = Float.POSITIVE_INFINITY;
    /**
     * Stays infinity unless sound is inaudible, in which case it gives the session 20 s.
     */
    private float sessionTimeout = Float.POSITIVE_INFINITY;
    private SpatialGrid.Probe probe = SpatialGrid.EMPTY_PROBE;
    private SpriteLibrary assets;

    public SheepActor(Pasture pasture, SpriteLibrary assets) {
        this.pasture = pasture;
        sessionActive = false;
        this.assets = assets;
    }

    // Launches at most one floating note sprite per call while the horn animates
    private void updateDots(float dt, int num) {
        // Notes only spawn while the horn loop, tagged 200, is running.
        if (faceSprite.getActionByTag(200) == null) {
            return;
        }
        // One timer is shared by all dots and decremented once per call, so at most one note
        // launches every 0.5 s.
        dotTimer -= dt;
        for (int i = 0; i < num; ++i) {
            if (dots[i].getActionByTag(300) != null) {
                continue;
            }
            // The timer check comes after busy dots are skipped. If all ten are busy the timer
            // keeps running below zero, and a note launches as soon as one dot frees up.
            if (dotTimer > 0) {
                return;
            }
            dotTimer = 0.5f;
            int r = pasture.random.nextInt(6);
            CCSpriteFrame frame = assets.gramophoneNoteFrameList().get(r);
            dots[i].setDisplayFrame(frame);
            // Scales are divided by the node scale so notes keep one on-screen size; at node scale
            // 0.5 the peak scale is 1.25 / 0.5 = 2.5.
            float sc = node.scale();
            boolean alt = pasture.random.nextBoolean();
            float dx = pasture.random.nextFloat() * 7;
            float dy = pasture.random.nextFloat() * 7;
            // alt shifts the start point from the horn mouth at (53.25, 55.5) up-right or
            // down-left by up to 7 units on each axis.
            float x = alt ? 53.25f + dx : 53.25f - dx;
            float y = alt ? 55.5f + dy : 55.5f - dy;
            dots[i].setPosition(x, y);
            dots[i].setScale(0.01f / sc);
            float d = 0.5f + pasture.random.nextFloat() * 0.5f;
            float dist = 4 + pasture.random.nextFloat() * 5;
            float h = d * 0.5f;
            // The five zigzag moves add up to 6 × dist sideways and 5 × dist upward, taking 4 × h
            // + d = 3d seconds, while the scale sequence takes 2.5d seconds.
            CCActionInterval.CCSequence move = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, h, dist * 2, dist),
                    CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, h, -dist, dist),
                    CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, h, dist * 3, dist),
                    CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, h, -dist * 2, dist),
                    CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, d, dist * 4, dist));
            CCActionInterval.CCSequence scale = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, d * 1.25f, 1.25f / sc),
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, d * 1.25f, 0.01f / sc));
            CCAction action = ActionFactory.combine(ActionFactory.class,
                    dots[i], move, dots[i], scale);
            // This tag is what marks the dot busy for the skip test above.
            action.setTag(300);
            dots[i].runAction(action);
            break;
        }
    }

    private void notifyFinish(Effect eff) {
        if (eff == null) {
            return;
        }
        // Phase 2 is set on the effect instead of stopping it, so the music winds down and
        // onFinished finishes the session.
        eff.setState(2);
    }

    /**
     * The loops are rebuilt on each attach. Tag 100 (body and crank run together on bodySprite)
     * and tag 200 (horn) are the tags stopWalk, stopHurt, updateDots and updateState look up.
     */
    private void buildActions() {
        bodyLoop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, assets.gramophoneBoxPlayingAnimation()));
        headLoop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, assets.gramophoneCrankPlayingAnimation()));
        faceLoop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, assets.gramophoneHornPlayingAnimation()));
        faceLoop.setTag(200);
        walkAction = ActionFactory.combine(ActionFactory.class,
                bodySprite, bodyLoop, headSprite, headLoop);
        walkAction.setTag(100);
    }

    /**
     * Builds the overlay: a translucent black copy of the box frame, offset by (2, -3), serves as
     * the shadow.
     */
    private void buildEffect(CCSpriteFrame body, CCSpriteFrame head, CCSpriteFrame face) {
        shadowNode = CCNode.node(CCNode.class);
        addShadow(shadowSprite, body);
        node.overlay = CCNode.node(CCNode.class);
        node.overlay.setContentSize(71, 74);
        node.overlay.addChild(shadowNode);
        node.overlayScaleY = 1;
    }

    private void addShadow(CCSprite source, CCSpriteFrame frame) {
        CCSprite shadow = CCSprite.spriteWithSpriteFrame(frame);
        shadow.setColor(0, 0, 0);
        shadow.setOpacity(50);
        shadow.setOpacityModifyRGB(true);
        shadow.setAnchorPoint(0.5f, 0);
        shadow.setPosition(2, -3);
        shadowNode.addChild(shadow);
    }

    private void startSession() {
        // Re-armed so that the next session waits its 0.5 s again.
        startDelay = 0.5f;
        if (sessionHandle == null) {
            sessionHandle = SoundManager.getInstance().playRandomSound(
                    SoundManager.gramophoneMusicSoundIds, false, this, 1, 0, 90);
        }
        // The 20 s timeout is armed only if one is not already counting.
        if (!SoundManager.getInstance().isAudible()
                && Float.isInfinite(sessionTimeout)) {
            sessionTimeout = 20.0f;
        }
        // The Anchor is put into the grid only once the music has started.
        probe = node.scene.grid.updateProbe(listener, probe, 1);
    }

    private void stopWalk() {
        if (bodySprite.getActionByTag(100) != null) {
            bodySprite.stopActionByTag(100);
            bodySprite.setDisplayFrame(bodyFrame);
            headSprite.setDisplayFrame(headFrame);
        }
    }

    /**
     * After the stop sound and music are dropped, the crank and horn keep animating for
     * resetTimer's 1 s before stopWalk and stopHurt restore the still frames.
     */
    private void endSession() {
        SoundManager.getInstance().playRandomSound(
                SoundManager.gramophoneStopSoundIds, false, this, 1, 0, 90);
        if (sessionHandle != null) {
            sessionHandle.stop();
            sessionHandle = null;
        }
        sessionActive = false;
        resetTimer = 1.0f;
        sessionTimeout = Float.POSITIVE_INFINITY;
        node.scene.grid.clearProbe(listener, probe, 1);
    }

    private void stopHurt() {
        if (faceSprite.getActionByTag(200) != null) {
            faceSprite.stopActionByTag(200);
            faceSprite.setDisplayFrame(faceFrame);
        }
    }

    private void updateState(float dt) {
        if (!sessionActive) {
            // While idle only the reset countdown runs, and it returns to infinity once used so it
            // fires once.
            if (!Float.isInfinite(resetTimer)) {
                resetTimer -= dt;
                if (resetTimer <= 0) {
                    stopWalk();
                    stopHurt();
                    resetTimer = Float.POSITIVE_INFINITY;
                }
            }
            return;
        }
        // Start phase: it lasts until startSession assigns a music handle.
        if (sessionActive && sessionHandle == null) {
            startDelay -= dt;
            // The tag-100 check means the start sound plays only on the first frame of the phase.
            if (bodySprite.getActionByTag(100) == null) {
                bodySprite.runAction(walkAction);
                SoundManager.getInstance().playRandomSound(
                        SoundManager.gramophoneStartSoundIds, false, this, 1, 0, 90);
            }
            if (startDelay <= 0) {
                startSession();
                // The horn loop is stopped before being run again, so it restarts from its first
                // frame.
                if (faceSprite.getActionByTag(200) != null) {
                    faceSprite.stopActionByTag(200);
                }
                faceSprite.runAction(faceLoop);
            }
        }
        // The timeout only counts down while sound is inaudible.
        if (!SoundManager.getInstance().isAudible()) {
            sessionTimeout -= dt;
            if (sessionTimeout <= 0) {
                sessionTimeout = Float.POSITIVE_INFINITY;
                endSession();
            }
        }
        if (sessionHandle != null) {
            sessionHandle.updateFade();
            sessionHandle.update();
            // State 3 leads to endSession, the same end path as onFinished; notifyFinish only sets
            // state 2.
            if (sessionHandle.getState() == 3) {
                endSession();
            }
        }
    }

    public boolean isActive() {
        return sessionActive;
    }

    @Override
    public CGGeometry.CGPoint getPosition() {
        return node.screenPos;
    }

    @Override
    public short getTypeId() {
        return 7;
    }

    /**
     * Cleanup stops the music directly, with no stop sound and no reset timer.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        sessionActive = false;
        SpatialGrid.Probe h = probe;
        if (h != null) {
            node.scene.grid.clearProbe(listener, h, 1);
        }
        Effect eff = sessionHandle;
        if (eff != null) {
            eff.stop();
            sessionHandle = null;
        }
    }

    /**
     * Paired with onEnterScene, which resumes the same effect.
     */
    @Override
    public void onExit2() {
        Effect eff = sessionHandle;
        if (eff != null) {
            eff.pause();
        }
    }

    @Override
    public void onFinished(Effect eff) {
        // Only the session music ends the session; start and stop sounds also report here but
        // never match. sessionHandle is nulled first so endSession does not stop it again.
        if (eff == sessionHandle) {
            sessionHandle = null;
            endSession();
        }
    }

    @Override
    public void onEnterScene() {
        Effect eff = sessionHandle;
        if (eff != null) {
            eff.resume();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        node.slotIndex = 1;
        node.priority = 0;
        node.visible = true;
        node.scheduleUpdate();
        node.setContentSize(71, 74);
        // Created once and reused across attaches, so the grid always sees the same Anchor.
        if (listener == null) {
            listener = new Anchor();
        }
        bodyFrame = assets.gramophoneBox1Frame();
        bodySprite = CCSprite.spriteWithSpriteFrame(bodyFrame);
        bodySprite.setAnchorPoint(0, 0);
        node.addChild(bodySprite, 1);
        headFrame = assets.gramophoneCrank5Frame();
        headSprite = CCSprite.spriteWithSpriteFrame(headFrame);
        headSprite.setAnchorPoint(0, 0);
        node.addChild(headSprite, 2);
        faceFrame = assets.gramophoneHorn1Frame();
        faceSprite = CCSprite.spriteWithSpriteFrame(faceFrame);
        faceSprite.setAnchorPoint(0, 0);
        // Horn at z 5 draws over the crank (2) and body (1); the dots below use z 10 to 19.
        node.addChild(faceSprite, 5);
        if (dots == null) {
            CCSpriteFrame frame = assets.emptyFrame();
            dots = new CCSprite[10];
            for (int i = 0; i < 10; ++i) {
                dots[i] = CCSprite.spriteWithSpriteFrame(frame);
                node.addChild(dots[i], 10 + i);
            }
        }
        // Must follow sprite creation because the actions bind bodySprite and headSprite.
        buildActions();
        buildEffect(bodyFrame, headFrame, faceFrame);
    }

    @Override
    public void onMoved(float deltaX, float deltaY) {
        if (Float.isInfinite(dragX)) {
            return;
        }
        dragX += deltaX;
        dragY += deltaY;
        // Example: moves of (12, 0) then (0, 17) give 144 + 289 = 433, which is over 400, so the
        // touch becomes a drag.
        if (dragX * dragX + dragY * dragY > 400) {
            dragX = Float.POSITIVE_INFINITY;
        }
    }

    @Override
    public void onReset() {
        // Only a tap gets haptic feedback and toggles the session.
        if (!Float.isInfinite(dragX)) {
            HapticLayer.getInstance().playDefault();
            if (sessionActive) {
                Effect eff = sessionHandle;
                if (eff != null) {
                    // Music that is playing is asked to wind down; during the start delay there is
                    // no music yet, so the session ends at once.
                    notifyFinish(eff);
                } else {
                    endSession();
                }
            } else {
                sessionActive = true;
            }
        }
    }

    @Override
    public boolean isTouched(float screenX, float screenY) {
        // Every touch is accepted and starts a fresh drag measurement.
        dragX = 0.0f;
        dragY = 0.0f;
        return true;
    }

    @Override
    public void readState(DataInputStream in) {
        // Nothing is read from the stream; a loaded music box always starts silent.
        sessionActive = false;
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        updateState(delta);
        updateDots(delta, 10);
    }

    @Override
    public void writeState(DataOutputStream out) {
    }

    /**
     * Movable registered in the grid while music plays, at the node's world position. It reports a
     * 100-unit range through getSpeed and that range squared through getY.
     */
    public class Anchor implements Movable {

        final float range = 100;
        final float rangeSquared = 10000;

        public MapObjectNode getBody() {
            return SheepActor.this.node;
        }

        @Override
        public CGGeometry.CGPoint getPosition() {
            return node.logicPos;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return rangeSquared;
        }

        @Override
        public boolean isAlive() {
            return false;
        }

        @Override
        public void setTarget(Movable threat) {
        }

        @Override
        public int getKind() {
            return 0;
        }

        @Override
        public float getSpeed() {
            return range;
        }
    }
}
