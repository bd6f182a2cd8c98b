/*
 * Runs a switch-like map object with an animated ring that is on or off, and a looping ambient
 * sound while it is on. Events delivered through the audio EventListener set a touched flag, which
 * onUpdate turns into progress at 0.5 per second. Reaching 1 switches it off, while an active,
 * untouched switch drains progress at 0.25 per second. onMessage resets progress and turns it back
 * on. The front sprite sits in a pivot node added to the scene rather than to the map node, so
 * onPositionUpdated, onScaleChanged, onUpdate and onCleanup copy its position, scale, depth and
 * removal by hand.
 */
package app.model;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Movable;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ToggleSwitch extends MapObjectBehavior implements EventListener
{

    private SpriteLibrary    lib;

    private CCNode           pivotNode;

    private CCSprite         backSprite, frontSprite, indicatorSprite;

    /**
     * Created once on the first activation and tagged 1, so they can be stopped by tag before
     * being run again.
     */
    private CCAction.CCRepeatForever backSpin, frontSpin;

    /**
     * Grid registration of body. Each position update refreshes it and onCleanup clears it.
     */
    private SpatialGrid.Probe bodyState       = SpatialGrid.EMPTY_PROBE;

    /**
     * Handle of the looping sound while on, or null when no loop is playing.
     */
    private Effect           pendingTimer     = null;
    /**
     * Set by onEvent and consumed by the next onUpdate.
     */
    private boolean touched;
    /**
     * Kept between 0 and 1 by onUpdate. It is the only value saved by writeState.
     */
    private float progress    = 0;
    private boolean active = true;

    private ShapeBody    body;


    /**
     * Movable registered in the scene grid for this switch. Its position is the node's live
     * logicPos.
     */
    public class ShapeBody implements Movable
    {

        ShapeBody() {
        }

        public MapObjectNode getController() {
            return ToggleSwitch.this.node;
        }

        @Override
        public CGGeometry.CGPoint getPosition() {
            return node.logicPos;
        }

        @Override
        public float getX()
        {
            return 0;
        }

        @Override
        public float getY()
        {
            return 900f;
        }

        @Override
        public int getKind()
        {
            return 0;
        }

        @Override
        public void setTarget(Movable target)
        {
        }

        @Override
        public float getSpeed()
        {
            return 30f;
        }

        @Override
        public boolean isAlive() {
            return false;
        }

    }



    public ToggleSwitch(SpriteLibrary lib) {
        this.lib = lib;
    }

    @Override
    public short getTypeId() { return 10; }

    /**
     * When on, the indicator shows the flare frame at half scale and opacity 128. When off, it
     * shows the shadow frame at full scale and opacity 50.
     */
    private void updateFrame() {
        if (isOn()) {
            indicatorSprite.setDisplayFrame(lib.campfireFlareFrame());
            indicatorSprite.setScale(0.5f);
            indicatorSprite.setOpacity(128);
        }
        else {
            indicatorSprite.setDisplayFrame(lib.itemShadowFrame());
            indicatorSprite.setScale(1f);
            indicatorSprite.setOpacity(50);
        }
    }

    /**
     * The flag is recorded even before onAttached has built the sprites, and onAttached applies it
     * later. Stopping tag 1 first keeps a repeated setActive(true) from running the same repeat
     * action twice on a sprite.
     */
    private void setActive(boolean active) {
        this.active = active;

        if (frontSprite == null)
            return;

        if (active) {
            frontSprite.stopActionByTag(1);
            backSprite.stopActionByTag(1);

            if (frontSpin == null) {
                frontSpin = CCAction.CCRepeatForever.actionWithAction(
                    CCAction.CCRepeatForever.class,
                    CCActionInterval.CCAnimate.actionWithAnimation(
                        CCActionInterval.CCAnimate.class,
                        lib.ringOfFireFrontAnimation(),
                        false));
                frontSpin.setTag(1);
                backSpin = CCAction.CCRepeatForever.actionWithAction(
                    CCAction.CCRepeatForever.class,
                    CCActionInterval.CCAnimate.actionWithAnimation(
                        CCActionInterval.CCAnimate.class,
                        lib.ringOfFireBackAnimation(),
                        false));
                backSpin.setTag(1);
            }
            frontSprite.runAction(frontSpin);
            backSprite.runAction(backSpin);
            startTimer();
        }
        else {
            frontSprite.stopAllActions();
            backSprite.stopAllActions();

            frontSprite.setDisplayFrame(lib.ringOff1bFrame());
            backSprite.setDisplayFrame(lib.ringOff1aFrame());
            stopTimer();
        }
        updateFrame();
    }

    private void startTimer() {
        // Starts the loop only when none is playing, so repeated activation does not stack loops.
        if (pendingTimer == null) {
            pendingTimer = SoundManager.getInstance().playRandomSound(SoundManager.campfireLoopSoundIds, true, this, .15f, 0, 30);
        }
    }

    private void stopTimer() {
        if (pendingTimer != null) {
            pendingTimer.stop();
            pendingTimer = null;
        }
    }

    /**
     * Called every frame, and resumes the loop if one exists.
     */
    private void resumeTimer() {
        if (pendingTimer != null) {
            pendingTimer.resume();
        }
    }

    // -------------------------------------------------------------------------
    // State queries
    // -------------------------------------------------------------------------

    public boolean isOn()      { return active; }

    // -------------------------------------------------------------------------
    // MapObjectBehavior implementation
    // -------------------------------------------------------------------------

    @Override
    public boolean isDying() { return !active; }

    @Override
    public CGGeometry.CGPoint getPosition()
    {
        return node.getRenderPosition();
    }

    // ---- Lifecycle ----

    @Override
    public void onAttached() {
        node.slotIndex = 1;
        node.priority  = 0;
        node.hitWidth  = 5;
        node.hitHeight = 5 * 5;

        node.visible = true;

        if (body == null) {
            body = new ShapeBody();
        }

        frontSprite = CCSprite.spriteWithSpriteFrame(lib.ringOff1bFrame());
        frontSprite.setAnchorPoint(0, 0);
        backSprite = CCSprite.spriteWithSpriteFrame(lib.ringOff1aFrame());
        backSprite.setAnchorPoint(0, 0);

        frontSprite.setPosition(0, 0);
        backSprite.setPosition(0, 0);

        node.setContentSize(50, 110);
        node.addChild(backSprite, 1);
        pivotNode = CCNode.node(CCNode.class);
        pivotNode.setAnchorPoint(0.5f, 0f);
        pivotNode.setContentSize(50, 110);
        pivotNode.addChild(frontSprite, 1);
        // Depth is the negated rounded y plus 2, so y 300 gives z -298 and a smaller y gets a
        // larger z.
        int z = -Math.round(node.logicPos.y) + 2;
        node.scene.addChild(pivotNode, z);

        node.overlay = CCNode.node(CCNode.class);
        node.overlay.setAnchorPoint(0.5f, 0f);
        node.overlay.setContentSize(16 * 2, 1);
        node.overlayScaleY = 1;
        indicatorSprite = CCSprite.spriteWithSpriteFrame(lib.itemShadowFrame());
        node.overlay.addChild(indicatorSprite, 1);
        indicatorSprite.setAnchorPoint(0.5f, 1f);
        indicatorSprite.setPosition(16, 8);

        // Applying the stored flag here lets a state read before attachment take effect once the
        // sprites exist.
        if (active)
            setActive(active);
        else
            updateFrame();
    }

    @Override
    public void onEnterScene()
    {
        node.scheduleUpdate();
    }

    @Override
    public void onMessage(int value, int count, final int source) {
        // Any message clears progress. A switch that was off turns back on and reports an
        // achievement.
        progress = 0;
        if (!active) {
            setActive(true);
            node.scene.reportAchievement("ACHIEVEMENT_ID_PLACEHOLDER_1");
        }
    }

    @Override
    public void onEvent(int eventID, boolean total, float tick, int value)
    {
        // Only sets the flag, so several events within one frame count once.
        touched |= total;
    }

    @Override
    public void onScaleChanged()
    {
        // The pivot is not a child of the node, so its scale and depth are updated here by hand.
        pivotNode.setScale(node.baseScale);
        int z = -Math.round(node.logicPos.y) + 2;
        node.scene.reorderChild(pivotNode, z);
    }

    @Override
    public void onUpdate(float delta) {
        // A fading node's scale is copied to the separate pivot each frame.
        if (node.fading) {
            pivotNode.setScale(node.scale());
        }

        resumeTimer();

        // Example: with touched set every frame, progress grows by 0.5 per second and reaches 1
        // after 2 seconds. Once off, progress stays at 1 until onMessage.
        if (touched) {
            touched = false;
            progress += delta * 0.5f;
            if (progress >= 1) {
                progress = 1;
                if (active) {
                    setActive(false);
                    node.scene.reportAchievement("ACHIEVEMENT_ID_PLACEHOLDER_2");
                }
            }
        }
        else if(active){
            // recovers slowly while nothing touches it
            if (progress > 0) {
                progress -= delta * 0.25f;
                if (progress < 0) {
                    progress = 0;
                }
            }
        }
    }

    @Override
    public void onFinished(Effect effect)
    {
    }

    @Override
    public void onExit2()
    {
        node.unscheduleUpdate();
    }

    @Override
    public void onCleanup() {
        // The pivot was added to the scene, so it is removed from there. The sound loop is also
        // stopped.
        node.scene.removeChild(pivotNode, true);
        if (bodyState != null) {
            node.scene.grid.clearProbe(body, bodyState, 1);
        }
        stopTimer();
    }

    @Override
    public void writeState(DataOutputStream buf) throws IOException
    {
        // progress alone decides on or off when readState loads it.
        buf.writeFloat(progress);
    }

    @Override
    public void readState(DataInputStream buf) throws IOException
    {
        progress = buf.readFloat();
        // A progress of 1 or more restores the off state. The update loop caps progress at exactly
        // 1 when the switch turns off, so a saved value of 1 loads as off.
        setActive(progress >= 1 ? false : true);
    }

    @Override
    public void onPositionUpdated() {
        // Keeps the scene-level pivot over the node and refreshes the grid registration.
        pivotNode.setPosition(node.screenPos);
        bodyState = node.scene.grid.updateProbe(body, bodyState, 1);
    }

}
