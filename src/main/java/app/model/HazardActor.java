/*
 * Draws a post standing on one world edge, made of three sprites: a base sprite on the map node, a
 * second copy of the same frame placed further into the world, and a crossbar sprite that is
 * stretched and rotated to span from the base to that copy. onAttached creates all three and
 * registers a Target in the spatial grid, so it must run before onPositionUpdated, onCleanup or
 * setTarget. The grid hands nearby movables to Target.setTarget. When a walking unit or a ball
 * with power reaches this side's world edge, triggerHit plays an effect and sometimes a sound,
 * limited by two cooldowns that onUpdate counts down.
 */
package app.model;

import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class HazardActor extends MapObjectBehavior {

    private Pasture pasture;
    private SpriteLibrary assets;

    private CCSprite baseSprite;
    private CCSprite trailSprite;
    private CCSprite tipSprite;

    /**
     * World y of the far copy, set once in onAttached as the node's y plus two fifths of the world
     * height. Both the far sprite's position and the crossbar span are derived from it.
     */
    private float anchorY;

    /**
     * Screen-space vector from the far copy's top to the node's top. updateDistance refreshes it
     * and computeAngle reads it.
     */
    private float offsetX;
    private float offsetY;
    private float distance;

    /**
     * 0 means the left world edge and 1 the right world edge; 1 also mirrors the sprites.
     */
    private int side;
    /**
     * Depth scale of the far copy. It is 1.1 at world y 0 and drops by 0.25 over the full world
     * height.
     */
    private float scaleFactor;
    private float currentScale;
    private float currentAngle;

    private Target target;

    CGGeometry.CGPoint tmpPoint = new CGGeometry.CGPoint();

    /**
     * Seconds until another hit may fire. triggerHit sets it to 1.75 and onUpdate clamps it at
     * zero.
     */
    private float cooldown;
    /**
     * Seconds until the hit sound may play again. Unlike cooldown it is never clamped, so it keeps
     * falling below zero.
     */
    private float soundCooldown;

    /**
     * Replaced by the probe inserted in onAttached and cleared again in onCleanup.
     */
    private SpatialGrid.Probe pendingHandle = SpatialGrid.EMPTY_PROBE;

    public HazardActor(Pasture pasture, SpriteLibrary assets, int side) {
        this.pasture = pasture;
        this.assets = assets;
        this.side = side;
        this.cooldown = 0;
        this.soundCooldown = 0;
        this.autoUpdate = false;
    }

    /**
     * asin of offsetY/distance lies in [-90, 90] degrees, so adding 90 gives a rotation from 0 to
     * 180. For example, offsetY equal to distance gives 180. A distance of zero makes the ratio
     * NaN.
     */
    private float computeAngle() {
        return (float) Math.toDegrees(Math.asin(offsetY / distance)) + 90;
    }

    /**
     * Each top is taken 105.5 units, the node's content height, above its foot, scaled by that
     * sprite's own scale. The length is returned in units of 66 so it can be used directly as the
     * crossbar's y scale: a 132-pixel gap gives scale 2.
     */
    private float updateDistance() {
        float nodeX = node.screenPos.x;
        pasture.scroller.toScreen(node.logicPos.x, anchorY, tmpPoint);
        float beamX = tmpPoint.x;
        float nodeY = node.screenPos.y + node.baseScale * 105.5f;
        float beamY = tmpPoint.y + scaleFactor * 105.5f;
        offsetX = nodeX - beamX;
        offsetY = nodeY - beamY;
        distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        return distance / 66.0f;
    }

    /**
     * A hit is dropped entirely while cooldown is positive, so hits less than 1.75 s apart
     * collapse to one. The sound has its own 3 s gate, so a hit 2 s after the previous one plays
     * the effect but no sound.
     */
    private void triggerHit(int effectId) {
        if (cooldown > 0) return;
        cooldown = 1.75f;
        pasture.effects.play(effectId);
        if (soundCooldown <= 0) {
            SoundManager.getInstance().playRandomSound(
                    SoundManager.vuvuzelaSoundIds, false, null, 1, 0, 90);
            soundCooldown = 3;
        }
    }

    @Override
    public short getTypeId() {
        return -1;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // trailSprite was added to the pasture rather than to the node, so it has to be removed
        // here explicitly.
        trailSprite.removeFromParentAndCleanup(true);
        SpatialGrid.Probe h = pendingHandle;
        if (h != null) {
            node.scene.grid.clearProbe(target, h, 1);
        }
    }

    @Override
    public void onPositionUpdated() {
        // The far copy's screen position depends on scrolling, so it and the crossbar are
        // recomputed whenever the node moves.
        pasture.scroller.toScreen(node.logicPos.x, anchorY, tmpPoint);
        trailSprite.setPosition(tmpPoint.x, tmpPoint.y);
        currentScale = updateDistance();
        tipSprite.setScaleY(currentScale);
        currentAngle = computeAngle();
        tipSprite.setRotation(currentAngle);
    }

    @Override
    public void onScaleChanged() {
        float y = node.logicPos.y;
        // Draw order follows world depth. A node at y 120 gets z -120 and draws behind one at y 0.
        pasture.reorderChild(node, -Math.round(y));
        node.baseScale = 1.1f;
        // Scale shrinks linearly with depth, from 1.1 at y 0 to 0.85 at the full world height.
        // This is the same formula later used for scaleFactor.
        node.baseScale = 1.1f - y * 0.25f / pasture.getWorldHeight();
        node.setScale(node.baseScale);
    }

    @Override
    public void onAttached() {
        node.scheduleUpdate();
        // The base sprite is placed at x 27.25, half of this 54.5 width, which centres it on the
        // node.
        node.setContentSize(54.5f, 105.5f);
        // setTarget compares this weight against a unit's body height or a ball's sprite y, and
        // Target.getX reports it.
        node.weight = 82;
        node.visible = true;

        // Created once and reused if the behavior is attached again.
        if (target == null) {
            target = new Target();
        }

        CCSpriteFrame mastFrame = assets.goalPostFrame();
        baseSprite = CCSprite.spriteWithSpriteFrame(mastFrame);
        baseSprite.setPosition(27.25f, 0);
        baseSprite.setAnchorPoint(0.5f, 0);
        node.addChild(baseSprite, 2);

        CCSpriteFrame shadowFrame = assets.itemShadowFrame();
        CCSprite shadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
        shadow.setAnchorPoint(1, 0);
        shadow.setPosition(5, -8);
        shadow.setOpacityModifyRGB(true);
        shadow.setOpacity(50);
        node.overlay = CCNode.node(CCNode.class);
        node.overlay.addChild(shadow);

        // The right-side post is mirrored, and its shadow offset flips from +5 to -5.
        if (side == 1) {
            baseSprite.setScaleX(-1);
            shadow.setScaleX(-1);
            shadow.setPosition(-5, -8);
        }

        trailSprite = CCSprite.spriteWithSpriteFrame(mastFrame);
        trailSprite.setAnchorPoint(0.5f, 0);

        float midX = node.logicPos.x;
        anchorY = node.logicPos.y + pasture.getWorldHeight() * 2 / 5.0f;
        pasture.scroller.toScreen(midX, anchorY, tmpPoint);
        trailSprite.setPosition(tmpPoint.x, tmpPoint.y);
        // Example: with world height 400 and node y 100, anchorY is 100 + 160 = 260 and
        // scaleFactor is 1.1 - 0.25 * 260 / 400 = 0.9375.
        scaleFactor = 1.1f - 0.25f * anchorY / pasture.getWorldHeight();
        trailSprite.setScale(scaleFactor);
        // The far copy gets the same depth-based z rule as the node, but in the pasture's child
        // list.
        pasture.addChild(trailSprite, -Math.round(anchorY));

        if (side == 1) {
            // Applied after setScale so the mirror keeps the depth scale's magnitude.
            trailSprite.setScaleX(-1 * scaleFactor);
        }

        CCSprite trailShadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
        trailShadow.setAnchorPoint(0, 0);
        trailShadow.setOpacityModifyRGB(true);
        trailShadow.setOpacity(50);
        trailShadow.setPosition(0, 2);
        trailShadow.setScaleY(node.overlayScaleY);
        trailSprite.addChild(trailShadow, -1);

        CCSpriteFrame crossbarFrame = assets.goalCrossbarFrame();
        tipSprite = CCSprite.spriteWithSpriteFrame(crossbarFrame);
        tipSprite.setAnchorPoint(0.5f, 0);
        // Sits at the top of the base (y 103) and is rotated about its bottom centre toward the
        // far copy.
        tipSprite.setPosition(27.25f, 103);

        currentScale = updateDistance();
        tipSprite.setScaleY(currentScale);
        currentAngle = computeAngle();
        tipSprite.setRotation(currentAngle);
        baseSprite.addChild(tipSprite, -1);

        // Registered 20 units above the node with radius 23, the same offset Target.getPosition
        // reports.
        SpatialGrid.BucketList list = pasture.grid.getSharedBucket();
        SpatialGrid.Probe h = list.insertProbe(target,
                node.getPosition().x, node.getPosition().y + 20,
                target.radius, 0, null);
        pendingHandle = h;
    }

    @Override
    public void readState(DataInputStream in) {
    }

    @Override
    public void onUpdate(float dt) {
        cooldown -= dt;
        soundCooldown -= dt;
        if (cooldown < 0) cooldown = 0;
    }

    @Override
    public void writeState(DataOutputStream out) {
    }

    /**
     * Movable that represents this post in the spatial grid. Its getters report post values rather
     * than motion: getX returns the node weight, getY the squared radius and getSpeed the radius.
     */
    public class Target implements Movable {

        final float radius = 23;
        final float radiusSquared = 529;

        @Override
        public CGGeometry.CGPoint getPosition() {
            // Writes into the outer tmpPoint, which onPositionUpdated also uses, so a caller must
            // read the result before the next call.
            tmpPoint.set(node.logicPos.x, node.logicPos.y + 20);
            return tmpPoint;
        }

        @Override
        public float getX() {
            return node.weight;
        }

        @Override
        public float getY() {
            return radiusSquared;
        }

        @Override
        public boolean isAlive() {
            return false;
        }

        // Fires when a walking unit or a moving ball crosses the world edge on this post's side
        @Override
        public void setTarget(Movable threat) {
            // Every other kind of movable is ignored.
            if (!(threat instanceof BattleUnit) && !(threat instanceof MapObjectNode)) {
                return;
            }

            float threatX = threat.getPosition().x;

            if (threat instanceof BattleUnit) {
                BattleUnit unit = (BattleUnit) threat;
                float unitHeight = unit.getBodyHeight();
                if (node.weight < unitHeight) {
                    return;
                }

                // A hit needs three things: the unit's edge at or past this side's world edge, its
                // direction pointing outward, and the unit walking. For example, on side 0 a unit
                // 40 wide at x 15 has its left edge at -5, which is <= 0.
                boolean hitLeft = side == 0
                        && threatX - (unit.contentSize().width * 0.5f) <= 0
                        && unit.getDirection() == -1
                        && unit.isWalking();
                boolean hitRight = side == 1
                        && threatX + (unit.contentSize().width * 0.5f) >= pasture.getWorldWidth()
                        && unit.getDirection() == 1
                        && unit.isWalking();

                if (hitLeft || hitRight) {
                    triggerHit(62);
                }
            } else if (threat instanceof MapObjectNode) {
                // This local node shadows the outer field, which is why the post's own node is
                // reached through HazardActor.this below.
                MapObjectNode node = (MapObjectNode) threat;
                MapObjectBehavior behavior = node.behavior;
                if (behavior instanceof LaunchBall) {
                    LaunchBall ball = (LaunchBall) behavior;
                    float ballHeight = ball.getSpriteY();
                    if (HazardActor.this.node.weight >= ballHeight) {
                        if (side == 0) {
                            // The ball's edge is taken 18.5 units from its centre, and a ball with
                            // no power never counts.
                            if (threatX - 18.5f <= 0
                                    && ball.getPower() > 0) {
                                // Effect 64 plays when the ball has a target and effect 63 when it
                                // has none.
                                if (ball.getTarget() != null) {
                                    triggerHit(64);
                                } else {
                                    triggerHit(63);
                                }
                            } else return;
                        } else if (side == 1) {
                            if (threatX + 18.5f >= pasture.getWorldWidth()
                                    && ball.getPower() > 0) {
                                if (ball.getTarget() != null) {
                                    triggerHit(64);
                                } else {
                                    triggerHit(63);
                                }
                            } else return;
                        } else return;
                        pasture.reportAchievement("YOUR_ACHIEVEMENT_ID");
                    }
                }
            }
        }

        @Override
        public int getKind() {
            return 0;
        }

        @Override
        public float getSpeed() {
            return radius;
        }
    }
}
