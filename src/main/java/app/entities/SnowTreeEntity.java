/*
 * Simulates snow building up on one of three tree variants. A random countdown raises shakeCount,
 * and each rise shows a heavier snow frame on an overlay sprite. A hit calls dropSnow, which
 * blanks the overlay and spawns short-lived snow particles at the variant's layout spots. When
 * enough snow has built up, dropSnow also plants a SeedlingPlant nearby. dropSnow then resets the
 * count and sets a short countdown. onTick speeds up the next countdown step. shakeCount and the
 * timer are saved, and the world's object index is raised on placement and lowered on cleanup.
 */
package app.entities;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SnowTreeEntity extends EntityBehavior {
    /**
     * Eight frames played by the snow particles at trunk spots.
     */
    private ArrayList<CCSpriteFrame> bigShakeFrames;
    /**
     * Seven frames played by the snow particles at the left and right spots.
     */
    private ArrayList<CCSpriteFrame> smallShakeFrames;
    /**
     * Overlay sprite that shows the current snow level; it shows "empty.png" when there is no
     * snow.
     */
    private CCSprite sprite;
    private int variant;
    /**
     * Snow level: 0 means none, and refreshFrame caps it at one less than the variant's frame
     * count, which is 6 here.
     */
    private int shakeCount;
    private ArrayList<ArrayList<CCSpriteFrame>> frameSets;
    private ArrayList<LayoutSpots> layouts;
    /**
     * Seconds until the snow level rises by one.
     */
    private float timer;
    /**
     * Set by onTick and used up by the next update.
     */
    private boolean boostPending;
    /**
     * Reused buffer that receives the point found for a spawned seedling.
     */
    private CGGeometry.CGPoint spawnPoint;

    // Offsets where snow drops appear for one tree variant.
    private static class LayoutSpots {
        public int[][] trunkSpots;
        public int[][] leftSpots;
        public int[][] rightSpots;
    }

    /**
     * Instant action that detaches its target node from the parent. Non-node targets and nodes
     * that no longer have a parent are left alone. When it runs at the end of a sequence, the
     * particle removes itself once its animation ends.
     */
    private static class RemoveFromParentAction extends CCActionInstant {
        private boolean cleanup;

        public RemoveFromParentAction(boolean cleanup) {
            this.cleanup = cleanup;
        }

        /**
         * Uses cleanup true.
         */
        static RemoveFromParentAction createDefault() {
            return create(true);
        }

        static RemoveFromParentAction create(boolean cleanup) {
            return new RemoveFromParentAction(cleanup);
        }

        @Override
        public void startWithTarget(NSObject target) {
            super.startWithTarget(target);
            if (target instanceof CCNode) {
                if (((CCNode)target).parent() == null) {
                    return;
                }

                ((CCNode)target).removeFromParentAndCleanup(this.cleanup);
            }

        }
    }

    public SnowTreeEntity(WorldEntity owner, int variant) {
        super(owner, true);
        this.variant = 0;
        this.shakeCount = 0;
        this.boostPending = false;
        this.spawnPoint = new CGGeometry.CGPoint();
        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        this.frameSets = new ArrayList();
        this.layouts = new ArrayList();
        this.bigShakeFrames = new ArrayList();
        this.smallShakeFrames = new ArrayList();
        // Frames are looked up in the shared cache, so the sheets that hold these names must
        // already be loaded.
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big01.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big02.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big03.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big04.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big05.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big06.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big07.png"));
        this.bigShakeFrames.add(cache.spriteFrameByName("snowtree_shake_big08.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small01.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small02.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small03.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small04.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small05.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small06.png"));
        this.smallShakeFrames.add(cache.spriteFrameByName("snowtree_shake_small07.png"));
        ArrayList<CCSpriteFrame> tree1Frames = new ArrayList();
        tree1Frames.add(cache.spriteFrameByName("snowtree1_01.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_02.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_03.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_04.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_05.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_06.png"));
        tree1Frames.add(cache.spriteFrameByName("snowtree1_07.png"));
        this.frameSets.add(tree1Frames);
        LayoutSpots tree1Layout = new LayoutSpots();
        tree1Layout.trunkSpots = new int[][]{{23, 78}};
        tree1Layout.leftSpots = new int[][]{{7, 61}, {5, 39}, {3, 14}};
        tree1Layout.rightSpots = new int[][]{{41, 95}, {43, 41}, {50, 17}};
        this.layouts.add(tree1Layout);
        ArrayList<CCSpriteFrame> tree2Frames = new ArrayList();
        tree2Frames.add(cache.spriteFrameByName("snowtree2_01.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_02.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_03.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_04.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_05.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_06.png"));
        tree2Frames.add(cache.spriteFrameByName("snowtree2_07.png"));
        this.frameSets.add(tree2Frames);
        LayoutSpots tree2Layout = new LayoutSpots();
        tree2Layout.trunkSpots = new int[][]{{21, 83}};
        tree2Layout.leftSpots = new int[][]{{6, 38}, {2, 14}};
        tree2Layout.rightSpots = new int[][]{{42, 69}, {52, 41}, {55, 18}};
        this.layouts.add(tree2Layout);
        ArrayList<CCSpriteFrame> tree3Frames = new ArrayList();
        tree3Frames.add(cache.spriteFrameByName("snowtree3_01.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_02.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_03.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_04.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_05.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_06.png"));
        tree3Frames.add(cache.spriteFrameByName("snowtree3_07.png"));
        this.frameSets.add(tree3Frames);
        LayoutSpots tree3Layout = new LayoutSpots();
        tree3Layout.trunkSpots = new int[][]{{18, 79}, {55, 83}};
        tree3Layout.leftSpots = new int[][]{{4, 58}, {6, 31}, {5, 9}};
        tree3Layout.rightSpots = new int[][]{{67, 66}, {70, 44}, {76, 19}};
        this.layouts.add(tree3Layout);
        // The variant is clamped to the three defined sets, so -1 becomes 0 and 5 becomes 2.
        if (variant < 0) {
            variant = 0;
        }

        if (variant > this.frameSets.size() - 1) {
            variant = this.frameSets.size() - 1;
        }

        this.variant = variant;
        this.setFrame((CCSpriteFrame)((ArrayList)this.frameSets.get(variant)).get(0));
        // The first snowfall comes after 10 to under 40 seconds.
        this.timer = this.owner.world.random.nextFloat() * 30.0F + 10.0F;
    }

    // Shakes the collected snow off the tree; heavier snow also spawns a new entity nearby.
    private void dropSnow() {
        // With no snow built up, a hit does nothing: no particles appear and the timer is left
        // alone.
        if (this.shakeCount > 0) {
            this.owner.world.challengeSign.advance(85);
            this.sprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png"));
            int numFrames = ((ArrayList)this.frameSets.get(this.variant)).size();
            // Particles grow with the snow level. At level 3 with 7 frames the scale is 0.5 +
            // 4*0.5/7, about 0.79. At level 6 it reaches 1.0.
            float scale = 0.5F + ((float) this.shakeCount + 1.0F) * 0.5F / (float)numFrames;
            LayoutSpots layout = (LayoutSpots)this.layouts.get(this.variant);
            int i;
            int ox;
            int oy;
            CCSprite particle;
            for (i = 0; i < layout.trunkSpots.length; ++i) {
                ox = layout.trunkSpots[i][0];
                oy = layout.trunkSpots[i][1];
                particle = CCSprite.spriteWithSpriteFrame(this.bigShakeFrames.get(0));
                // Trunk particles appear 18 units above their spot and play 8 frames at 0.1
                // seconds each, so each one lasts 0.8 seconds before it removes itself.
                particle.setPosition((float) ox, (float) (oy + 13 + 5));
                particle.setScale(scale);
                particle.setAnchorPoint(0.5F, 0.75F);
                this.owner.addChild(particle);
                particle.runAction(CCSequence.actionOne(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, this.bigShakeFrames, 0.1F)), RemoveFromParentAction.createDefault()));
            }

            // Side particles appear only from level 3 up. Left ones shift 7 to the right and right
            // ones shift 7 to the left, and both are raised 12.
            if (this.shakeCount > 2) {
                for (i = 0; i < layout.leftSpots.length; ++i) {
                    ox = layout.leftSpots[i][0];
                    oy = layout.leftSpots[i][1];
                    particle = CCSprite.spriteWithSpriteFrame(this.smallShakeFrames.get(0));
                    particle.setPosition((float) (ox + 7), (float) (oy + 7 + 5));
                    particle.setScale(scale);
                    particle.setAnchorPoint(0.75F, 0.75F);
                    this.owner.addChild(particle);
                    particle.runAction(CCSequence.actionOne(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, this.smallShakeFrames, 0.1F)), RemoveFromParentAction.createDefault()));
                }

                for (i = 0; i < layout.rightSpots.length; ++i) {
                    ox = layout.rightSpots[i][0];
                    oy = layout.rightSpots[i][1];
                    particle = CCSprite.spriteWithSpriteFrame(this.smallShakeFrames.get(0));
                    particle.setPosition((float) (ox - 7), (float) (oy + 7 + 5));
                    particle.setAnchorPoint(0.75F, 0.75F);
                    // A negative X scale mirrors the right-side particles, so they face the other
                    // way from the left ones.
                    particle.setScaleX(-scale);
                    particle.setScaleY(scale);
                    this.owner.addChild(particle);
                    particle.runAction(CCSequence.actionOne(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, this.smallShakeFrames, 0.1F)), RemoveFromParentAction.createDefault()));
                }

                // From level 5 up, a seedling is planted, but only if a free point can be found
                // near a spot 10 below the tree. If no point is found, nothing is planted.
                if (this.shakeCount > 4) {
                    float x = this.owner.getPosition().x;
                    float y = this.owner.getPosition().y;
                    if (this.owner.world.getListenerNodes().findFreePoint(x, y - 10.0F, 45.0F, this.spawnPoint)) {
                        x = this.spawnPoint.x;
                        y = this.spawnPoint.y;
                        WorldEntity entity = new WorldEntity(this.owner.world);
                        EntityBehavior behavior = new SeedlingPlant(entity);
                        entity.initWithBehavior(x, y, behavior);
                        // Only the maximum level of 6 passes 6.0 to the seedling's onTick; level 5
                        // passes -1.0.
                        float progress = this.shakeCount > 5 ? 6.0F : -1.0F;
                        behavior.onTick(progress);
                        this.owner.world.addItem(entity);
                    }
                }
            }

            this.shakeCount = 0;
            // After shaking, the next snowfall comes much sooner, in 10 to under 11 seconds.
            this.timer = this.owner.world.random.nextFloat() + 10.0F;
        }

    }

    /**
     * Shows the frame that matches the snow level and centres the overlay on the owner. A level
     * over the cap is pulled back to the cap without changing the frame, and level 0 leaves the
     * overlay as it is.
     */
    private void refreshFrame() {
        int numFrames = ((ArrayList)this.frameSets.get(this.variant)).size();
        if (this.shakeCount > numFrames - 1) {
            this.shakeCount = numFrames - 1;
        } else if (this.shakeCount > 0) {
            this.sprite.setDisplayFrame((CCSpriteFrame)((ArrayList)this.frameSets.get(this.variant)).get(this.shakeCount));
            this.sprite.setPosition(this.owner.contentSize().width / 2.0F, 0.0F);
        }

    }

    @Override
    public boolean update(float dt) {
        float delta = dt;
        // A pending boost makes the timer run 15 times faster for one step.
        if (this.boostPending) {
            // At dt 0.05, the boosted step takes 0.75 seconds off the timer instead of 0.05.
            delta = dt * 15.0F;
            this.boostPending = false;
        }

        this.timer -= delta;
        // Each expiry raises the level by one and refills the countdown with 10 to 40 seconds.
        if (this.timer <= 0.0F) {
            ++this.shakeCount;
            this.timer = this.owner.world.random.nextFloat() * 30.0F + 10.0F;
            this.refreshFrame();
        }

        return true;
    }

    @Override
    public void saveState(DataOutputStream stream) throws IOException {
        // The order here, an int and then a float, must match loadState.
        stream.writeInt(this.shakeCount);
        stream.writeFloat(this.timer);
    }

    @Override
    public int getTypeCode() {
        return 19;
    }

    @Override
    protected void onHit() {
        this.dropSnow();
    }

    @Override
    public void onCleanup() {
        super.onCleanup();
        // Balances the increment made in onPlace.
        this.owner.world.objectIndex.decrement();
    }

    @Override
    public void onPlace() {
        super.onPlace();
        // The shadow uses the variant's first, snow-free frame, which the constructor set.
        this.owner.setupShadow(this.frame, 0.5F, 0.1F, 0);
        this.owner.scheduleUpdate();
        this.sprite = CCSprite.spriteWithSpriteFrameName("empty.png");
        this.sprite.setAnchorPoint(0.5F, 0.0F);
        this.owner.addChild(this.sprite);
        // Shows the frame for a snow level restored by loadState; at level 0 the overlay stays
        // empty.
        this.refreshFrame();
        this.owner.world.objectIndex.increment();
    }

    @Override
    public void onTick(float progress) {
        // The progress value is ignored; any call boosts only the next single update.
        this.boostPending = true;
    }

    @Override
    public void loadState(DataInputStream stream) throws IOException {
        // Reads the fields in the same order saveState writes them.
        this.shakeCount = stream.readInt();
        this.timer = stream.readFloat();
    }
}
