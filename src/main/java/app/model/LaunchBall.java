/*
 * A draggable ball that the player picks up, flicks and releases. Once released it rolls, bounces
 * off world edges and other movables, and falls back under gravity if it was thrown upward. The
 * touch callbacks isTouched, onMoved and onReset only change state and accumulate drag. Each frame
 * onUpdate hands control to updateFlight while a touch is active; updateFlight records drag
 * samples into a five-slot ring and, on release, turns them into velocity, fall speed and power.
 * Afterwards onUpdate applies gravity, friction and acceleration, while power decays each second
 * and scales how far the ball moves.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.game.Movable;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LaunchBall extends MapObjectBehavior {

    protected float            angle		= 0.0f;				//角度
    protected float            velocityX	= 0.0f;				//X方向速度
    protected float            accelX		= 0.0f;				//X方向加速度
    protected float            velocityY	= 0.0f;				//Y方向速度
    protected float            accelY		= 0.0f;				//Y方向加速度
    /** 落下スピード */
    protected float            fallSpeed 	= 0.0f;
    /** 飛行中フラグ */
    protected boolean          inFlight 	= false;

    /** 接触クールタイム */
    protected float            cooldown 	= 0.0f;
    /** パワー */
    protected float            power		= 0;

    /**
     * bodySprite stays still and is added above spinSprite, which is the only sprite rotated by
     * angle.
     */
    protected CCSprite			bodySprite;
    protected CCSprite         spinSprite;
    protected CCSprite			shadowSprite;

    /** タッチ状態 (0:なし 1:タッチ 2:ドラッグ 3:リリース) */
    protected int				state		= 0;
    /**
     * Screen-space point that follows the finger; each drag frame it is converted to a world
     * position through the scroller, and scratchPoint receives the result of that conversion.
     */
    protected CGPoint			touchOrigin	= new CGPoint();
    protected CGPoint			scratchPoint = new CGPoint();

    /**
     * Movement accumulated by onMoved since the last drag frame; updateFlight consumes it and
     * resets it to zero.
     */
    protected float        	dragX;
    protected float        	dragY;
    /**
     * Smoothed drag speed in units per second while the ball is held; on release it is replaced by
     * the average speed over the trail.
     */
    protected float        	speed;
    /**
     * Ring of the last five drag samples, each holding dx, dy, lift and dt. trailIndex counts the
     * samples written since the touch began, so the write slot is trailIndex % 5 and
     * min(trailIndex, 5) slots are valid.
     */
    protected float[][] 		trail 		= new float[5][4];
    protected int        		trailIndex	= 0;

    /** 高度 */
    protected float				altitude	= 0.0f;

    /** 無操作タイムアウト */
    protected float				idleTimer	= 3.0f;

    protected SpriteLibrary game;

    /**
     * Set by the first small unit touched. It is cleared by touching a different unit or any
     * non-unit, by hitting an x edge, or when the ball comes to rest.
     */
    protected BattleUnit lockedTarget;


    public LaunchBall(SpriteLibrary game) {
        this.game = game;
    }

    public float getPower() {
        return power;
    }

    /**
     * Same offset as onPositionUpdated uses: half of the 37-unit content size plus altitude.
     */
    public float getSpriteY() {
        return altitude + 18.5f;
    }

    public BattleUnit getTarget() {
        return lockedTarget;
    }

    /**
     * Returns true while a touch owns the ball, which makes onUpdate skip physics for that frame.
     * A touch that has not moved by the next frame drops back to idle. When the idle timeout runs
     * out, the forced release is handled in this same call.
     */
    protected boolean updateFlight(float dt) {
        boolean isFlying = false;

        if (state == 1) state = 0;
        if (state != 0) isFlying = true;
        if (!isFlying) return false;

        if ((idleTimer -= dt) < 0 && isFlying ) onReset();

        if (state == 3) {
            state = 0;

            // Release: adding the unconsumed drag to every valid trail sample gives total
            // displacement and time, hence the average throw speed, and the lift column gives the
            // fall speed. Example: five samples of dx 10, dt 0.02, plus dt 0.02 now, give x 50 and
            // t 0.12, so speed is about 417 and power is 2.
            float x = dragX;
            float y = dragY;
            float z = 0.0f;
            float t = dt;

            int n = Math.min(trailIndex, trail.length);
            for (int i = 0; i < n; ++i) {
                x += trail[i][0];
                y += trail[i][1];
                z += trail[i][2];
                t += trail[i][3];
            }

            if (t > 0.0f) {
                speed = (float) (Math.sqrt(x * x + y * y + z * z) / t);
                fallSpeed = z / t;
            }
            else {
                speed = 0;
                fallSpeed = 0;
            }

            // If the last frame had no movement, walk back from the newest sample to the first one
            // that moved to get a direction. j goes negative once samples run out, because Java's
            // remainder keeps the sign, and that stops the walk.
            for (int i = 0; i < trail.length; ++i) {
                if (dragX != 0.0f || dragY != 0.0f) break;

                int j = (trailIndex - 1 - i) % trail.length;
                if (j < 0) break;

                dragX = trail[j][0];
                dragY = trail[j][1];
            }

            x = dragX;
            y = dragY;

            t = (float) Math.sqrt(x * x + y * y);
            // With no direction or no speed, the ball is only nudged by up to 2.5 on each axis and
            // stays clamped as not in flight.
            if (t <= 0.0f || speed <= 0) {
                inFlight = false;
                velocityX = 2.5f - node.scene.random.nextFloat() * 5.0f;
                velocityY = 2.5f - node.scene.random.nextFloat() * 5.0f;
            }
            else {
                inFlight = true;
                // Unit direction scaled by speed, with x given twice the weight of y: speed 417
                // straight to the right gives velocityX 125 and velocityY 0.
                velocityX = speed * 0.30f * dragX / t;
                velocityY = speed * 0.15f * dragY / t;
            }

            fallSpeed = fallSpeed * 0.3f;

            accelX = velocityX * 0.25f;
            accelY = velocityY * 0.25f;

            // onUpdate drops power by one per second, so power 3 moves the ball at full rate for 2
            // seconds and then fades over the third.
            if (speed > 3200) power = 5.0f;
            else if (speed > 1600) power = 4.0f;
            else if (speed > 800) power = 3.0f;
            else if (speed > 400) power = 2.0f;
            else power = 1.0f;

            // Hidden while airborne after a throw; onUpdate shows it again once a bounce dies out
            // on the ground.
            if (altitude > 0) node.visible = false;
        }
        else if (dt > 0.0f) {
            // Drag frame: store this frame's movement and time in the next ring slot, overwriting
            // the oldest sample after five.
            int n = trailIndex;
            int i = n % trail.length;

            float x = trail[i][0] = dragX;
            float y = trail[i][1] = dragY;

            trail[i][2] = 0.0f;
            trail[i][3] = dt;

            ++trailIndex;

            float s = speed;
            float t = (float) Math.hypot(x, y) / dt;
            // Blends 70% of the instant speed with 30% of the previous speed: an instant 1000
            // after 500 gives 850.
            speed = t * 0.7f + (s * 0.3f);
            if (speed < 1.0f) speed = 0;

            if (dragX != 0 || dragY != 0) {
                touchOrigin.x += dragX;
                // Slow drags, and drags that would push altitude below zero, move the ball across
                // the ground within the world height. Fast drags of 600 per second or more, and
                // drags past the top, lift it instead, and the sample's dy moves to the lift
                // column so a release turns it into fall speed.
                if ((t < 600 || altitude + dragY < 0) && touchOrigin.y + dragY <= node.scene.getWorldHeight()) {
                    touchOrigin.y += dragY;
                }
                else {
                    altitude += dragY;
                    trail[i][1] = 0;
                    trail[i][2] = dragY;
                }

                node.scene.scroller.toScroll(touchOrigin.x, touchOrigin.y, scratchPoint);
                float lx = scratchPoint.x;
                float ly = scratchPoint.y;

                // Rounded y before the move, so refreshLayout runs only when the ball crosses into
                // a different whole row.
                n = Math.round(node.logicPos.y);
                node.logicPos.x = Math.max(0.0f, Math.min(lx, node.scene.getWorldWidth()));
                node.logicPos.y = Math.max(0.0f, Math.min(ly, node.scene.getWorldHeight()));

                angle += dragX * 3.0f;
                spinSprite.setRotation(angle);

                node.updateRenderPosition();
                if (n != Math.round(node.logicPos.y)) node.refreshLayout();
            }

            // Clears the consumed drag so the next frame records only new movement.
            dragX = dragY = 0;
        }

        return isFlying;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    @Override
    public int getLayer() {
        return 1;
    }

    @Override
    public short getTypeId() {
        return 1;
    }

    @Override
    public boolean isFixed() {
        // A ball that is held, being released or airborne counts as fixed.
        return ((state != 0 && state != 1) || altitude > 0);
    }

    @Override
    public void onAttach(Movable other) {
        // Contact is ignored during the 0.05 s cooldown after a push, against dead movables, and
        // while the ball is airborne.
        if (cooldown > 0.0f) return;
        if (!other.isAlive()) return;
        //空中にいるかチェック
        if (altitude > 0) {
            return;
        }
        //ロックチェック
        if (other instanceof BattleUnit) {
            BattleUnit unit = (BattleUnit) other;
            // Units 20 or taller are ignored entirely and leave the lock unchanged.
            if (unit.getBodyHeight() >= 20.0f) return;
            // Locks onto the first unit touched; touching a different unit plays effect 60 and
            // clears the lock.
            if (lockedTarget == null) lockedTarget = unit;
            else if (lockedTarget != unit) {
                node.scene.effects.play(60);
                lockedTarget = null;
            }
        }
        else lockedTarget = null;

        CGPoint pos = other.getPosition();
        // Push direction runs from the other object to the ball, with y doubled. Offsets beyond 5
        // in x, or 3 in y, are folded so that closer contacts push harder, with a floor of 5 or 3:
        // dx 6 becomes 9 and dx 12 becomes 5.
        float dx = node.logicPos.x - pos.x, dy = (node.logicPos.y - pos.y) * 2.0f;
        if (dx > 5.0f) dx = Math.max(5.0f, 15.0f - dx);
        else if (dx < -5.0f) dx = Math.min(-5.0f, -15.0f - dx);
        if (dy > 3.0f) dy = Math.max(3.0f, 10.0f - dy);
        else if (dy < -3.0f) dy = Math.min(-3.0f, -10.0f - dy);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Exact overlap gives no direction, so nothing changes, not even the cooldown.
        if (distance < 0.01f) return;

        cooldown = 0.05f;

        velocityX = 0.0f;
        velocityY = 0.0f;

        inFlight = false;

        // Each hit costs a quarter of power; a spent ball hit by a unit is recharged to 3.
        if (power > 0.0f) power -= 0.25f;
        else if (other instanceof BattleUnit) power = 3.0f;

        // The impulse is large enough that almost any direction hits the ±1000 clamp: dx 9 with dy
        // 0 adds 25000 to accelX, which clamps to 1000.
        accelX += (dx / distance) * 25000.0f;
        accelY += (dy / distance) * 15000.0f;
        accelX = Math.max(-1000.0f, Math.min(accelX, 1000.0f));
        accelY = Math.max(-1000.0f, Math.min(accelY, 1000.0f));

        //ターゲットが非アクティブなら力を加える
        if (other instanceof BattleUnit) {
            BattleUnit unit = (BattleUnit) other;
            if (!unit.isActive()) {
                unit.applyForce(1.0f, 8);
            }
        }
    }



    @Override
    public void onCleanup() {
    }

    @Override
    public void onPositionUpdated() {
        // Both ball sprites rise with altitude while the shadow stays on the ground and shrinks:
        // altitude 150 gives scale 0.5, and 270 or more gives the 0.1 floor.
        float y = altitude + 18.5f;
        spinSprite.setPosition(18.5f, y);
        bodySprite.setPosition(18.5f, y);

        float scale;
        if (altitude > 0) {
            scale =  1 - (altitude / 300);
            if (scale < 0.1f) scale = 0.1f;
        }
        else scale = 1.0f;
        shadowSprite.setScale(scale);
    }

    /**
     * Builds the sprites: bodySprite sits over spinSprite, both centred in the 37 by 37 content.
     * The shadow reuses the spin frame, tinted black at opacity 50, inside the node's overlay. The
     * hit box is 10 wide and 100 tall.
     */
    @Override
    public void onAttached() {
        CCSpriteFrame spriteFrame = game.ball2Frame();

        bodySprite = CCSprite.spriteWithSpriteFrame(game.ball1Frame());
        spinSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        spinSprite.setRotation(node.scene.random.nextFloat() * (float) Math.PI);
        spinSprite.setPosition(18.5f, 18.5f);
        bodySprite.setPosition(18.5f, 18.5f);
        node.addChild(bodySprite, 2);
        node.addChild(spinSprite, 1);


        node.slotIndex = 0;
        node.hitWidth = 10.0f;
        node.hitHeight = node.hitWidth * 10.0f;

        node.scheduleUpdate();

        shadowSprite = CCSprite.spriteWithSpriteFrame(spriteFrame);
        shadowSprite.setAnchorPoint(0.5f, 0.5f);
        shadowSprite.setColor(0, 0, 0);
        shadowSprite.setOpacity(50);
        shadowSprite.setOpacityModifyRGB(true);

        node.overlay = CCNode.node(CCNode.class);
        node.overlay.addChild(shadowSprite);
        node.setContentSize(37.0f, 37.0f);
    }

    @Override
    public void onMoved(float dx, float dy) {
        // Any movement restarts the idle timeout and promotes a fresh touch to a drag; deltas add
        // up until the next updateFlight.
        idleTimer = 3.0f;

        if (state == 1) state = 2;
        if (state != 0) {
            dragX += dx;
            dragY += dy;
        }
    }

    @Override
    public void onReset() {
        // Only requests a release; updateFlight applies it on the next frame.
        if (state != 0) state = 3;
    }

    @Override
    public boolean isTouched(float x, float y) {
        // Refuses new touches while dragging or releasing. A touch at a new point restarts from
        // idle, and a repeat at the same point starts a drag anchored at the node's screen
        // position.
        if (state != 0 && state != 1) return false;

        if (state == 1 && (touchOrigin.x != x || touchOrigin.y != y)) {
            state = 0;
        }
        if (state == 0) {
            state = 1;
            touchOrigin.set(x, y);
            trailIndex = 0;
        }
        else if (state == 1) {
            state = 2;
            dragX = 0;
            dragY = 0;
            speed = 0;
            touchOrigin.set(node.screenPos);
        }

        idleTimer = 3.0f;

        return true;
    }

    @Override
    public void onHit() {
        // Only affects the smoothing in the next drag frame, because a release recomputes speed
        // from the trail.
        speed = 0;
    }

    @Override
    public void writeState(DataOutputStream dest) {
    }

    @Override
    public void readState(DataInputStream dest) {
    }

    @Override
    public void refresh() {
        // Below altitude 150 this launches the ball upward at 1000 with power 1, and onUpdate's
        // gravity branch carries it from there.
        if (altitude < 150) {
            fallSpeed = 1000;
            power = 1;
        }
    }

    @Override
    public void onUpdate(float dt) {
        if (updateFlight(dt)) return;

        cooldown -= dt;

        boolean moved = false;

        //重力
        if (altitude > 0 || fallSpeed > 0) {
            fallSpeed -= (node.scene.getGravity() * dt);
            altitude += (fallSpeed * dt);
            if (altitude <= 0) {
                altitude = 0;
                fallSpeed *= -0.5f;
                if (fallSpeed < 25) {
                    fallSpeed = 0;
                    node.visible = true;
                }
                if (fallSpeed > 40) {
                    HapticPattern.create(-1, -1, 8, 1, 0.0f).start();
                }
            }
            moved = true;
        }
        power -= dt * 1;
        // rate scales movement and spin: it is full while power is at least 1 and falls to 0 as
        // the last unit decays. At 0, with no vertical motion, the ball rests and drops its lock.
        float rate = Math.max(0.0f, Math.min(power, 1.0f));
        if (rate <= 0 && !moved) {
            lockedTarget = null;
            return;
        }

        // Acceleration feeds velocity, friction of 750 times dt squared pulls velocity toward zero
        // without crossing it, and acceleration decays by 750 per second toward zero. When not in
        // flight, x speed is capped at 100.
        if (Math.abs(velocityX) > 0.01f || Math.abs(accelX) > 0.01f) {
            velocityX += (accelX * dt);
            float x;
            if (velocityX > 0.0f) {
                x = 750.0f * dt * dt;
                velocityX -= x;
                if (velocityX < 0.0f) velocityX = 0.0f;
            }
            else if (velocityX < 0.0f) {
                x = 750.0f * dt * dt;
                velocityX += x;
                if (velocityX > 0.0f) velocityX = 0.0f;
            }
            if (!inFlight) velocityX = Math.max(-100.0f, Math.min(velocityX, 100.0f));

            if (accelX > 0.01f) {
                accelX -= (750.0f * dt);
                if (accelX < 0.0f) accelX = 0.0f;
            }
            else if (accelX < 0.01f) {
                accelX += (750.0f * dt);
                if (accelX > 0.0f) accelX = 0.0f;
            }
            else accelX = 0.0f;
            moved = true;
        }

        // Works the same as the x axis, but the cap when not in flight is 50.
        if (Math.abs(velocityY) > 0.01f || Math.abs(accelY) > 0.01f) {
            velocityY += (accelY * dt);
            float y;
            if (velocityY > 0.0f) {
                y = 750.0f * dt * dt;
                velocityY -= y;
                if (velocityY < 0.0f) velocityY = 0.0f;
            }
            else if (velocityY < 0.0f) {
                y = 750.0f * dt * dt;
                velocityY += y;
                if (velocityY > 0.0f) velocityY = 0.0f;
            }
            if (!inFlight) velocityY = Math.max(-50.0f, Math.min(velocityY, 50.0f));

            if (accelY > 0.01f) {
                accelY -= (750.0f * dt);
                if (accelY < 0.0f) accelY = 0.0f;
            }
            else if (accelY < 0.01f) {
                accelY += (750.0f * dt);
                if (accelY > 0.0f) accelY = 0.0f;
            }
            else accelY = 0.0f;
            moved = true;
        }

        if (moved) {
            float x = velocityX, y = velocityY;
            // When x speed is under 5 but y speed is at least 2.5, spin comes from y instead, at
            // twice its size with x's sign, or positive if x is zero: vx 0 and vy -10 spin at 20.
            if (Math.abs(x) >= 5 || Math.abs(x) < 5 && Math.abs(y) < 2.5f) {}
            else {
                float w = Math.signum(x);
                x = (w != 0.0f ? w : 1.0f) * 2.0f * Math.abs(y);
            }
            angle += (3.0f * x * dt * rate);
            spinSprite.setRotation(angle);

            x = node.logicPos.x;
            y = node.logicPos.y;
            int n = Math.round(y);

            float dx = x + velocityX * dt * rate;
            float dy = y + velocityY * dt * rate;

            // Leaving (0, width) keeps the old x and reverses velocity and acceleration, so the
            // ball bounces off the edge; this also ends flight and drops the lock.
            if (0.0f < dx && dx < node.scene.getWorldWidth()) node.logicPos.x = dx;
            else {
                inFlight = false;
                velocityX = -velocityX;
                accelX = -accelX;
                lockedTarget = null;
            }
            // The y edges bounce the same way but keep the lock.
            if (0.0f < dy && dy < node.scene.getWorldHeight()) {
                node.logicPos.y = dy;
                if (n != Math.round(dy)) node.refreshLayout();
            }
            else {
                inFlight = false;
                velocityY = -velocityY;
                accelY = -accelY;
            }

            node.updateRenderPosition();
        }
    }

}
