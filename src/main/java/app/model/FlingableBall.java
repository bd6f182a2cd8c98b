/*
 * Runs a map object that the player can drag, lift and fling, and that can hold a BattleUnit.
 * Touch callbacks (isTouched, onMoved, onReset) only change dragState and add up drag deltas.
 * onUpdate then calls updateThrow. While dragging, updateThrow moves the ball under the finger and
 * records each frame in a five-slot ring; on release it turns that ring into launch velocities.
 * With no drag in progress, onUpdate applies scene gravity to the height, decays ground velocity
 * and acceleration, and bounces off the world edges. onPositionUpdated raises the sprites by
 * airHeight, shrinks the shadow and keeps the Handle's grid probe current.
 */
package app.model;

import app.creature2.BattleUnit;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FlingableBall extends MapObjectBehavior
{

    protected SpriteLibrary    lib;

    protected CCSprite         bodySprite;
    protected CCSprite         glowSprite;
    protected CCSprite         shadowSprite;

    /**
     * Set and cleared only through setHeldItem, which retains the unit on pickup and releases it
     * on drop.
     */
    protected BattleUnit heldItem;
    /**
     * Ground-plane velocity per second. accelX and accelY are added to it each frame and
     * themselves decay toward zero.
     */
    protected float            velX           = 0;
    protected float            accelX         = 0;
    protected float            velY           = 0;
    protected float            accelY         = 0;
    /**
     * Upward speed of airHeight, reduced by scene gravity each frame while airborne.
     */
    protected float            vertVel        = 0;
    /**
     * True only after a real fling. While false, onUpdate caps velX at ±100 and velY at ±50. Any
     * edge bounce clears it.
     */
    protected boolean          launched       = false;
    protected float            idleTime       = 0;
    /**
     * Seconds after a drop before isIdle can report true again. setHeldItem sets it to 5 and
     * onUpdate counts it down.
     */
    protected float            cooldown       = 0;
    /**
     * refresh ignores calls while this is positive. onUpdate counts it down.
     */
    protected float            stunTimer      = 0;
    /**
     * Either 1 or -1. The node is mirrored as scaleX = -facing, and this is the only value saved
     * by writeState.
     */
    protected int              facing         = -1;

    /**
     * 0 idle, 1 touched once, 2 dragging, 3 released and waiting for updateThrow to launch. State
     * 1 only lasts until the next updateThrow.
     */
    protected int              dragState      = 0;
    /**
     * Movement added up by onMoved since the last frame. updateThrow consumes it and sets it back
     * to zero.
     */
    protected float            dragDx, dragDy;
    /**
     * Finger position that the ball follows while dragging. It is mapped through the scroller into
     * resolvedPos.
     */
    protected CGGeometry.CGPoint dragStart    = new CGGeometry.CGPoint();
    protected CGGeometry.CGPoint resolvedPos  = new CGGeometry.CGPoint();

    /**
     * Ring of recent frames, each {dx, dy, dz, delta}, indexed by historyCount modulo 5.
     * historyCount keeps counting past 5 and caps how many slots are summed.
     */
    protected float[][]        velocityHistory  = new float[5][4];
    protected int              historyCount   = 0;
    /**
     * Height above the ground. While positive, isFixed is true and the sprites are drawn raised.
     */
    protected float            airHeight      = 0;
    /**
     * Smoothed drag speed while dragging, then the launch speed computed on release.
     */
    protected float speed;
    /**
     * Seconds without touch input before an active drag is forced to release. isTouched and
     * onMoved reset it to 3.
     */
    protected float            throwTimer     = 3;
    private Handle handle = new Handle();
    /**
     * Grid registration of handle. Every updateProbe replaces it and onCleanup clears it.
     */
    private SpatialGrid.Probe handleProbe = SpatialGrid.EMPTY_PROBE;


    public FlingableBall(SpriteLibrary lib) {
        this.lib = lib;
    }

    public BattleUnit getHeldItem()
    {
        return heldItem;
    }

    @Override
    public int getLayer() {
        return 1;
    }

    /**
     * Idle means the drop cooldown has run out, nothing is held, and no touch is in progress.
     */
    public boolean isIdle()
    {
        return cooldown <= 0 && heldItem == null
            && dragState == 0;
    }

    /**
     * Returns true when the drag handled this frame, so onUpdate skips its own physics. It returns
     * false only when dragState is 0 after a lone first touch has been dropped.
     */
    protected boolean updateThrow(float delta)
    {
        // A first touch that brought no movement before this frame is discarded, so state 1 never
        // reaches the drag code.
        if (dragState == 1) {
            dragState = 0;
        }
        if (dragState == 0) {
            return false;
        }
        // If neither isTouched nor onMoved has reset throwTimer for 3 seconds, the drag is treated
        // as released. State becomes 3 and launches below in the same call.
        throwTimer -= delta;
        if (throwTimer < 0) {
            if (dragState != 0) {
                onReset();
            }
        }
        if (dragState == 3) {
            dragState = 0;

            // Sums the final drag with up to five recorded frames. Example: two slots of (10, 0,
            // 0, 0.1), a zero final drag and delta 0.016 give totalX 20, totalTime 0.216 and a
            // speed of about 92.6.
            float totalX = dragDx, totalY = dragDy, totalZ = 0;
            // the current frame's delta seeds the total time
            float totalTime = delta;
            int limit = Math.min(historyCount, velocityHistory.length);
            for (int i = 0; i < limit; ++i) {
                totalX += velocityHistory[i][0];
                totalY += velocityHistory[i][1];
                totalZ += velocityHistory[i][2];
                totalTime += velocityHistory[i][3];
            }
            float velocityZ;
            // totalTime is zero only when delta and every summed slot time are zero. Speed and
            // vertical speed then stay zero.
            if (totalTime > 0) {
                speed = (float) Math.sqrt(
                    (totalX * totalX) + (totalY * totalY) + (totalZ * totalZ))
                    / totalTime;
                velocityZ = totalZ / totalTime;
            }
            else {
                speed = 0;
                velocityZ = 0;
            }
            // without a final drag, fall back to the latest recorded one
            for (int i = 0; i < velocityHistory.length; ++i) {
                if ((dragDx != 0) || (dragDy != 0)) {
                    break;
                }
                // Walks back from the newest slot. When historyCount is 0 the index is -1, because
                // Java's remainder keeps the sign, and the loop stops. In the example above, slot
                // 1 supplies dragDx 10 and the next pass breaks.
                int histIdx = (historyCount - 1 - i) % velocityHistory.length;
                if (histIdx < 0) {
                    break;
                }
                dragDx = velocityHistory[histIdx][0];
                dragDy = velocityHistory[histIdx][1];
            }

            float len = (float) Math.sqrt(
                (dragDx * dragDx) + (dragDy * dragDy));
            // Direction comes from the last drag and size from speed, with y damped to half the x
            // factor. In the example, len 10 gives velX about 27.8 and velY 0. A zero direction or
            // speed instead nudges the ball randomly within ±2.5 per axis without marking it
            // launched.
            if ((len > 0) && (speed > 0)) {
                launched = true;
                velX = speed * 0.3f * dragDx / len;
                velY = speed * 0.15f * dragDy / len;
            }
            else {
                launched = false;
                velX = 2.5f - node.scene.random.nextFloat() * 5;
                velY = 2.5f - node.scene.random.nextFloat() * 5;
            }
            vertVel = velocityZ * 0.3f;
            // Acceleration starts at a quarter of the velocity in the same direction, so onUpdate
            // keeps pushing briefly before friction takes over.
            accelX = velX * 0.25f;
            accelY = velY * 0.25f;

            // A ball released in the air stays hidden until onUpdate brings airHeight back to 0.
            if (airHeight > 0f) {
                 node.visible = false;
            }
            return true;
        }
        // For drag frames, the frame is recorded in the ring and the ball moves under the finger.
        // A zero delta records nothing and leaves dragDx and dragDy to add into the next frame.
        if (delta > 0) {
            int histIdx = historyCount % velocityHistory.length;
            velocityHistory[histIdx][0] = dragDx;
            velocityHistory[histIdx][1] = dragDy;
            velocityHistory[histIdx][2] = 0;
            velocityHistory[histIdx][3] = delta;
            ++historyCount;

            // Exponential smoothing. Example: dragDx 6 and dragDy 8 over 0.02 s give
            // momentarySpeed 500, so from a prior speed of 0 the result is 350. Anything under 1
            // snaps to 0.
            float prevSpeed = speed;
            float momentarySpeed = (float) Math.hypot(dragDx, dragDy) / delta;
            speed = (momentarySpeed * 0.7f) + (prevSpeed * 0.3f);
            if (speed < 1) {
                speed = 0;
            }
            if ((dragDx != 0) || (dragDy != 0)) {
                // The x drag always moves the ball. The y drag moves it on the ground when it is
                // slow (under 600 per second) or would push airHeight below 0, and only while it
                // stays within the world's top. Otherwise it changes airHeight, and the recorded
                // slot moves that y into the z column, which becomes vertVel on release.
                dragStart.x += dragDx;
                // a fast drag or one past the top edge lifts the ball instead
                if (((momentarySpeed < 600) || (airHeight + dragDy < 0))
                    && (dragStart.y + dragDy <= node.scene.getWorldHeight())) {
                    dragStart.y += dragDy;
                }
                else {
                    airHeight += dragDy;
                    velocityHistory[histIdx][1] = 0;
                    velocityHistory[histIdx][2] = dragDy;
                }
                // The finger point is mapped through the scroller and then clamped to the world
                // rectangle before it is applied.
                node.scene.scroller.toScroll(dragStart.x, dragStart.y, resolvedPos);
                float newx = resolvedPos.x, newy = resolvedPos.y;
                newx = Math.max(0, Math.min(newx, node.scene.getWorldWidth()));
                int oldy = Math.round(node.logicPos.y);
                newy = Math.max(0, Math.min(newy, node.scene.getWorldHeight()));
                node.logicPos.x = newx;
                node.logicPos.y = newy;
                node.updateRenderPosition();
                // Layout is refreshed only when the rounded y changes, so moves smaller than a
                // unit skip it.
                if (oldy != Math.round(node.logicPos.y)) {
                    node.refreshLayout();
                }
            }
            // Zeroing the deltas makes onMoved start the next frame's total from zero.
            dragDx = 0;
            dragDy = 0;
        }
        return true;
    }

    /**
     * Either picks up (item non-null and nothing held) or drops (null while holding), and returns
     * true only for those two changes. Baby units are always refused. Passing a second item while
     * already holding one changes nothing and returns false.
     */
    public boolean setHeldItem(BattleUnit item)
    {
        if ((item != null) && item.isBaby()) {
            return false;
        }
        if ((heldItem == null) && (item != null)) {
            heldItem = item;
            // While carrying the unit, the ball holds a retain on it, is hidden, is taken off
            // updates and sits in slot -1.
            heldItem.retain();
            // The unit and facing follow the unit's direction: direction 1 gives scaleX -1 and
            // facing 1, anything else gives scaleX 1 and facing -1.
            if (heldItem.getDirection() == 1) {
                heldItem.setScaleX(-1);
                facing = 1;
            }
            else {
                heldItem.setScaleX(1);
                facing = -1;
            }
            heldItem.setScaleY(1);
            idleTime = 0;
            node.setVisible(false);
            node.unscheduleUpdate();
            node.setSlot(-1);
            return true;
        }
        else if ((item == null) && (heldItem != null)) {
            // After a drop, isIdle stays false for 5 seconds while onUpdate counts cooldown down.
            cooldown = 5;
            heldItem.release();
            // Here direction -1 selects facing -1 and any other direction selects facing 1. The
            // ball node is mirrored the same way as the unit.
            if (heldItem.getDirection() == -1) {
                facing = -1;
                heldItem.setScaleX(1);
                node.setScaleX(1);
            }
            else {
                facing = 1;
                heldItem.setScaleX(-1);
                node.setScaleX(-1);
            }
            heldItem = null;
            node.setSlot(0);
            node.setVisible(true);
            node.scheduleUpdate();
            return true;
        }
        return false;
    }

    /**
     * Sets the logic position directly, without the world clamping or layout refresh used while
     * dragging.
     */
    public void setPosition2(float x, float y) {
        node.logicPos.x = x;
        node.logicPos.y = y;
        node.updateRenderPosition();
    }

    /**
     * Stops ground and vertical motion but leaves airHeight unchanged, so a raised ball still
     * falls under gravity on the next update.
     */
    public void resetVelocity()
    {
        velX = accelX = velY = accelY = vertVel = 0;
        idleTime = 0;
    }

    // -------------------------------------------------------------------------
    // MapObjectBehavior
    // -------------------------------------------------------------------------

    @Override
    public short getTypeId() { return 17; }

    /**
     * Fixed while a drag or a pending release is active, or while airborne. The brief single-touch
     * state 1 does not count.
     */
    @Override
    public boolean isFixed()
    {
        return (0 != dragState && 1 != dragState) || airHeight > 0;
    }

    @Override
    public void onCleanup() {
        // Removes the handle's grid registration made in onPositionUpdated.
        node.scene.grid.clearProbe(handle, handleProbe, 1);
    }

    @Override
    public void writeState(DataOutputStream buf) throws IOException
    {
        // Only facing is saved, so readState must read exactly this one int.
        buf.writeInt(facing);
    }

    @Override
    public void readState(DataInputStream buf) throws IOException
    {
        facing = buf.readInt();
    }

    @Override
    public boolean isTouched(float x, float y)
    {
        // Touches are ignored during a drag or a pending release. A touch at the same point as a
        // pending first touch starts the drag from the node's current screen position. A touch
        // elsewhere restarts as a new first touch and clears the history count.
        if ((0 != dragState && 1 != dragState)) {
            return false;
        }
        if (1 == dragState) {
            if ((dragStart.x != x) || (dragStart.y != y)) {
                dragState = 0;
            }
        }
        if (0 == dragState) {
            dragState = 1;
            dragStart.set(x, y);
            historyCount = 0;
        }
        else if (1 == dragState) {
            dragState = 2;
            dragDx = 0;
            dragDy = 0;
            speed = 0;
            dragStart.set(node.screenPos);
        }
        // Every accepted touch restarts the 3-second release timeout.
        throwTimer = 3;
        return true;
    }


    @Override
    public void onMoved(float dx, float dy)
    {
        throwTimer = 3;
        // Movement turns a first touch into a drag, and deltas add up until updateThrow consumes
        // them. With dragState 0 the move is ignored, but the timeout is still reset.
        if (1 == dragState) {
            dragState = 2;
        }
        if (0 != dragState) {
            dragDx += dx;
            dragDy += dy;
        }
    }

    /**
     * Squared distance to a point 12% of the content height above the node, with the vertical
     * offset counted twice. Outside a box of ±width by ±half height it returns infinity. Example:
     * with size 65×65, dx 10 and dy 10 after the offset give 100 + 200 = 300.
     */
    @Override
    public float hitDistance(float x, float y) {
        CGGeometry.CGPoint p = node.screenPos;
        CGGeometry.CGSize size = node.contentSize();
        float dx = x - p.x;
        float dy = y - p.y - (size.height * 0.12f);
        float dist = (dx * dx) + (dy * dy * 2);
        if (Math.abs(dx) < size.width && Math.abs(dy) < size.height * 0.5f) {
            return dist;
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    public void onReset()
    {
        // Turns any touch state into a pending release, and updateThrow launches it on the next
        // frame.
        if (0 != dragState) {
            dragState = 3;
        }
    }

    @Override
    public void onAttached() {
        // Puts the glow above the body sprite (z 2 over 1), sets hit and ordering values, starts
        // updates, and places a faint shadow in the node's overlay.
        CCSpriteFrame frame = lib.sledFrame();
        glowSprite = CCSprite.spriteWithSpriteFrame(lib.sledClothesFrame());
        bodySprite = CCSprite.spriteWithSpriteFrame(frame);
        bodySprite.setPosition(18.5f, 18.5f);
        glowSprite.setPosition(18.5f, 18.5f);
        node.addChild(glowSprite, 2);
        node.addChild(bodySprite, 1);
        node.visible = true;

        node.hitWidth = 52;
        node.hitHeight = 52 * 52;
        node.slotIndex = 0;
        node.priority = 1;
        node.weight = 5;
        node.scheduleUpdate();

        shadowSprite = CCSprite.spriteWithSpriteFrame(lib.sledShadowFrame());
        shadowSprite.setAnchorPoint(0.5f, 0.1f);
        shadowSprite.setOpacity(50);
        shadowSprite.setOpacityModifyRGB(true);
        shadowSprite.setContentSize(61, 61);
        node.overlayScaleY = 1;
        node.overlay = CCNode.node(CCNode.class);
        node.overlay.addChild(shadowSprite);
        node.setContentSize(65, 65);
    }

    /**
     * Clears only the smoothed drag speed. Current velocities are left as they are.
     */
    @Override
    public void onHit()
    {
        speed = 0;
    }

    @Override
    public void refresh()
    {
        // While stunned the call is ignored. Otherwise it pushes the ball sideways with an
        // acceleration of 5000 in a random direction, lifts it with vertVel 1000 when it is below
        // 150, and stuns it for 2 seconds.
        if (stunTimer > 0) {
            return;
        }
        accelX = 5000;
        if (!node.scene.random.nextBoolean()) {
            accelX *= -1;
        }
        if (airHeight < 150) {
            vertVel = 1000;
        }
        stunTimer = 2;
    }

    @Override
    public void onPositionUpdated() {
        // The sprites are raised by airHeight, and the shadow shrinks linearly with height. For
        // example, a height of 150 gives a scale of 0.5, and from 270 upward the scale stays at
        // 0.1.
        handleProbe = node.scene.grid.updateProbe(handle, handleProbe, 1);
        bodySprite.setPosition(32.5f, 32.5f + airHeight);
        glowSprite.setPosition(32.5f, 32.5f + airHeight);
        float s = airHeight > 0 ? 1 - (airHeight / 300.0f) : 1;
        if (s < 0.1f) {
            s = 0.1f;
        }
        shadowSprite.setScale(s);
    }

    @Override
    public void onScaleChanged()
    {
        // The facing mirror is reapplied after the base handling: facing -1 gives scaleX 1, and
        // anything else gives -1.
        super.onScaleChanged();
        if (facing == -1) {
            node.setScaleX(1);
        }
        else {
            node.setScaleX(-1);
        }
    }

    @Override
    public void onUpdate(float delta) {
        // The timers count down even during a drag. The drag path returns early and skips all
        // physics below.
        cooldown -= delta;
        stunTimer -= delta;
        if (updateThrow(delta)) {
            return;
        }
        idleTime -= delta;
        boolean updatePos = false;
        // Vertical motion runs while airborne or rising. On landing, height is clamped to the
        // ground, vertical speed stops and a hidden thrown ball becomes visible again.
        if (airHeight > 0 || vertVel > 0) {
            vertVel -= (node.scene.getGravity() * delta);
            airHeight += (vertVel * delta);
            updatePos = true;
            if (airHeight <= 0) {
                airHeight = 0;
                vertVel = 0;
                 node.visible = true;
            }
        }
        // Friction takes 5000·delta² per frame off |velX| without crossing zero, which is 1.28 at
        // delta 0.016. Unlaunched balls are capped at ±100, and accelX decays toward zero by 5000
        // per second.
        if ((Math.abs(velX) > 0.01f) || (Math.abs(accelX) > 0.01f)) {
            updatePos = true;
            velX += accelX * delta;
            if (velX > 0) {
                velX -= delta * 5000 * delta;
                if (velX < 0) {
                    velX = 0;
                }
            }
            else if (velX < 0) {
                velX += delta * 5000 * delta;
                if (velX > 0) {
                    velX = 0;
                }
            }
            if (!launched) {
                velX = Math.max(-100, Math.min(velX, 100));
            }
            if (accelX > 0.01f) {
                accelX -= 5000 * delta;
                if (accelX < 0) {
                    accelX = 0;
                }
            }
            else if (accelX < 0.01f) {
                accelX += 5000 * delta;
                if (accelX > 0) {
                    accelX = 0;
                }
            }
        }
        // Works like the x axis, but with a friction and decay rate of 7000 and a cap of ±50 for
        // unlaunched balls.
        if ((Math.abs(velY) > 0.01f) || (Math.abs(accelY) > 0.01f)) {
            updatePos = true;
            velY += accelY * delta;
            if (velY > 0) {
                velY -= delta * 7000 * delta;
                if (velY < 0) {
                    velY = 0;
                }
            }
            else if (velY < 0) {
                velY += delta * 7000 * delta;
                if (velY > 0) {
                    velY = 0;
                }
            }
            if (!launched) {
                velY = Math.max(-50, Math.min(velY, 50));
            }
            if (accelY > 0.01f) {
                accelY -= 7000 * delta;
                if (accelY < 0) {
                    accelY = 0;
                }
            }
            else if (accelY < 0.01f) {
                accelY += 7000 * delta;
                if (accelY > 0) {
                    accelY = 0;
                }
            }
        }
        if (updatePos) {
            // Facing changes only above a speed of 5, so slow drifting keeps the last facing.
            if (velX > 5) {
                facing = 1;
                node.setScaleX(-1);
            }
            else if (velX < -5) {
                facing = -1;
                node.setScaleX(1);
            }
            if (!(Math.abs(velX) >= 5
                || (Math.abs(velX) < 5 && Math.abs(velY) < 2.5f))) {
                int dir = (int) Math.signum(velX);
            }
            int oldy = Math.round(node.logicPos.y);
            float x = node.logicPos.x, y = node.logicPos.y;
            x += velX * delta;
            y += velY * delta;
            // bounce off the scene edges
            if (0 < x && x < node.scene.getWorldWidth()) {
                node.logicPos.x = x;
            }
            else {
                // A step that would reach or pass an edge is not applied. Velocity and
                // acceleration are reversed instead, and the unlaunched caps apply again.
                launched = false;
                velX = -velX;
                accelX = -accelX;
            }
            if (0 < y && y < node.scene.getWorldHeight()) {
                node.logicPos.y = y;
                // refreshLayout runs only when the rounded y changes.
                if (oldy != Math.round(y)) {
                    node.refreshLayout();
                }
            }
            else {
                launched = false;
                velY = -velY;
                accelY = -accelY;
            }
            node.updateRenderPosition();
        }
    }

    /** The grid body through which sheep find this item. */
    public class Handle implements app.game.Movable {

        public MapObjectNode getNode() {
            return FlingableBall.this.node;
        }

        @Override
        public CGGeometry.CGPoint getPosition() {
            // Returns the node's own logicPos object, so the grid reads the ball's current
            // position.
            return FlingableBall.this.node.logicPos;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return 900;
        }

        @Override
        public void setTarget(app.game.Movable target) {
        }

        @Override
        public boolean isAlive() {
            return false;
        }

        @Override
        public float getSpeed() {
            return 30;
        }

        @Override
        public int getKind() {
            return 0;
        }
    }
}
