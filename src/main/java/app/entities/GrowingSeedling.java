/*
 * Counts the time a seedling has lived plus a charge that rises while it is ticked, and uses them
 * to pick frames and to decide when it turns into its final form. setKind chooses the frame
 * family, growth time and charge threshold for a kind. update advances the clock, updates stage or
 * frame through updateStage, and replaces the owner's behavior with a newly created child once the
 * seedling rises. onPlace seeds a random head start, onTick raises the charge, and saveState and
 * loadState keep the kind with the three timers.
 */
package app.entities;

import app.audio.Effect;
import app.audio.SoundManager;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Grows into a plant or object of another (parametrizable) category
public class GrowingSeedling extends EntityBehavior {

        /**
         * Base growth time in seconds. A charged seedling rises earlier, by ten seconds for each
         * unit of charge.
         */
        private float maxTime = 21f;
        /**
         * A charge at or above this value makes the seedling rise on the next update, whatever its
         * age.
         */
        private float threshold = 0.4f;
        private int stage = 0;
        /**
         * Zero means no growth stages, and the seedling uses the two-frame pendingFrame path
         * instead.
         */
        private int stageCount = 0;
        private int kind = 0; // kind of object, such as flower or tree

        // positive values make this instance grow into a final object
        // in a shorter time
        private float chargeLevel = 0f;

        // random value, stored with the state
        private float randomOffset = 0f;

        // how long the instance is alive
        private float elapsed = 0f;

        private CCSpriteFrame pendingFrame = null; // second frame, shown after a second
                                                   // for kinds without stages

        // Construct a seedling
        public GrowingSeedling(WorldEntity entity, int id) {
                super(entity, false);
                setId(id);
                // At this point kind is still 0, so the grass frame is used until setKind picks
                // the real family.
                setFrame(frameFor(id, true));
        }

        private CCSpriteFrame frameFor(int id, boolean add) {
                CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
                String ext = (add ? "a" : "b");
                String frameName = null;
                switch(kind) {
                case 0: // grass
                        // Grass cycles through five variants by id (id 7 gives variant 3), and the
                        // suffix picks the first or second frame of that variant.
                        frameName = "seedling_grass_0" + (1 + id % 5) + ext + ".png";
                        break;
                case 1: // flower
                case 2: // bush
                        // Flowers and bushes share three variants, chosen by id modulo 3.
                        frameName = "seedling_flower_0" + (1 + id % 3) + ext + ".png";
                        break;
                case 3:
                case 4: // tree
                        // Tree frames depend on the growth stage, not on id or the suffix.
                        frameName = "items1_treeseedling0" + (stage + 1) + ".png";
                        break;
                }
                // Yields null for any kind outside 0 to 4.
                return (frameName == null ? null : cache.spriteFrameByName(frameName));
        }

        private void updateStage() {
            if (stageCount > 0) {
                // The charge counts as ten seconds per unit. For a tree with stageCount 3 and
                // maxTime 50, an elapsed of 20 and a charge of 0.5 give (int)(4 * 25 / 50) = 2.
                int newStage = (int)((stageCount + 1) *
                                         (elapsed + chargeLevel * 10f) / maxTime);
                if (newStage >= stageCount) {
                        // Clamps to the last stage, because the formula reaches stageCount just
                        // before the rise time.
                        newStage = stageCount - 1;
                }
                if (newStage != stage) {
                        stage = newStage;
                        CCSpriteFrame frame = frameFor(id, false);
                        setFrame(frame);
                        // The owner's displayed frame and shadow have to be refreshed by hand,
                        // because setFrame alone does not redraw the owner.
                        owner.setDisplayFrame(frame);
                        owner.createShadow();
                        owner.interactable = true;
                }
            } else if (pendingFrame != null) {
                    // switch to the second frame after a second
                    if (elapsed > 1) {
                        setFrame(pendingFrame);
                        owner.setDisplayFrame(pendingFrame);
                        // Clearing the field makes this swap happen only once.
                        pendingFrame = null;
                        owner.interactable = false;
                        owner.createShadow();
                    }
                }
        }

        @Override
        public boolean update(float dt) {
                elapsed += dt;
                updateStage();
                // check if the plant is rising now
                if ((chargeLevel >= threshold) || (elapsed > maxTime - (chargeLevel * 10))) {
                        EntityBehavior child = null;
                        boolean lrise = true;
                        switch(kind) {
                        case 0:
                            child = owner.world.getListenerNodes().createGrass(owner, id);
                            owner.world.challengeSign.advance(2);
                            lrise = true;
                            owner.world.reportAchievement("YOUR_ACHIEVEMENT_ID", 1);
                            break;
                        case 1:
                            child = owner.world.getListenerNodes().createFlower(owner, id);
                            lrise = true;
                            owner.world.challengeSign.advance(9);
                            break;
                        case 2:
                            child = owner.world.getListenerNodes().createStrawberry(owner, id);
                            lrise = true;
                            break;
                        case 3:
                        case 4:
                            // Trees get a FruitTree bound to the same owner, and the kind passes
                            // through as the tree type.
                            FruitTree fruitTree = new FruitTree(owner);
                            fruitTree.setTreeType(kind);
                            child = fruitTree;
                            lrise = false;
                            break;
                        }
                        if (child == null) {
                                // Reached when the world returns no child or the kind is outside 0
                                // to 4. No successor is installed in that case.
                                return false;
                        } else {
                                // From here on the owner is driven by the child, so this
                                // seedling's update is no longer the one in use.
                                owner.behavior = child;
                                owner.shadow.setVisible(true);
                                owner.visible = true;
                                owner.shadow.setDisplayFrame(child.frame);
                                // MIN_VALUE derives the new plant's z order from its y, as for
                                // every entity.
                                owner.setZOrder(Integer.MIN_VALUE);
                                // set anchor: The child's position is bottom center.
                                owner.setAnchorPoint(0.5f, 0);
                                // Runs after the owner's visibility, shadow, z order and anchor
                                // are set, so the child places onto a prepared owner.
                                child.onPlace();
                                // Grass, flowers and strawberries pass true and trees pass false.
                                owner.placeWithAnimation(lrise);
                                Effect effect = SoundManager.getInstance().
                                        playRandomSound(SoundManager.popPlantsSoundIds, false, owner, 0.25f, 0.f, 10);
                                if (effect != null) {
                                    // Only called when a sound was actually started.
                                    effect.update();
                                }
                        }
                }
                return true;
        }

        @Override
            public void saveState(DataOutputStream out) throws IOException {
                // The order here must match loadState. The kind is written first so that loading
                // can restore its timings before the timers.
                out.writeByte(kind);
                out.writeFloat(randomOffset);
                out.writeFloat(chargeLevel);
                out.writeFloat(elapsed);
        }

        public void setKind(int kind) {
            this.kind = kind;
            setFrame(frameFor(id, true));
            // Sets up the second frame, which updateStage shows after one second for kinds without
            // stages.
            pendingFrame = frameFor(id, false);
            switch(kind) {
            case 0:
                maxTime = 21f;
                threshold = 0.4f;
                stageCount = 0;
                break;
            case 1:
                maxTime = 21f;
                threshold = 0.4f;
                stageCount = 0;
                break;
            case 2:
                // Bushes take longer and need a full unit of charge to rise early.
                maxTime = 35f;
                threshold = 1f;
                stageCount = 0;
                break;
            case 3:
            case 4:
                maxTime = 50f;
                threshold = 3f;
                // Trees use three growth stages, which frameFor maps to three seedling frames.
                stageCount = 3;
                break;
            }
        }

        @Override
        public int getTypeCode() {
            return 8;
        }

    @Override
    public void onPlace() {
        super.onPlace();
        owner.scheduleUpdate();
        // Kept and saved with the state, though no other use of it appears here.
        randomOffset = owner.world.random.nextFloat()*2.5f;
        // A random head start of up to 0.2 charge, which shortens the timed rise by up to 2
        // seconds.
        chargeLevel = (owner.world.random.nextFloat() * 0.2f);
    }

    @Override
    public void onTick(float dt) {
        // Negative tick durations are ignored.
        if (dt < 0f) {
            return;
        }
        chargeLevel += 1f * dt;
    }

    @Override
    public void loadState(DataInputStream in) throws IOException {
        // setKind runs first so it resets the frames and timings, and the timers read next
        // overwrite anything else it touched.
        setKind(in.readByte());
        randomOffset = in.readFloat();
        chargeLevel = in.readFloat();
        elapsed = in.readFloat();
     }
}
