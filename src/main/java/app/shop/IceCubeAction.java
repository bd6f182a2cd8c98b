package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;
import java.util.Random;

/**
 * Ice effect: small cubes fall onto a base cube across three timed phases, each 0.52 s long, and
 * the base cube then pops away.
 */
public class IceCubeAction extends CCAction {
    int phase = -1; // the current phase of animation
    boolean finished = false;
    Random random = new Random();

    float spawnTimer = 0; // elapsed time since last spawn
    float spawnInterval = 0; // time to next spawn
    float totalTime = 0; // total elapsed time

    CCNode container = null;
    ArrayList<CCSprite> cubes = null;
    CCSprite baseCube = null;

    /**
     * Landing heights for the three x bands: below 10, below 40, and everything beyond.
     */
    float[] landHeights = new float[]{60.0f, 60.0f, 40.0f};

    private void initWithTarget(CCNode target) {
        this.phase = 0;

        this.baseCube = CCSprite.spriteWithSpriteFrameName("icecubes_01.png");
        this.baseCube.setPosition(34.0f + this.baseCube.contentSize().width / 2, 80.0f + this.baseCube.contentSize().height / 2);

        this.container = CCNode.node(CCNode.class);
        this.container.addChild(this.baseCube);
        target.addChild(this.container);
    }

    private void spawnCube() {
        CCSprite cube = CCSprite.spriteWithSpriteFrameName("icecube_0" + (random.nextInt(7) + 1) + ".png");

        if (null == cubes)
            cubes = new ArrayList<CCSprite>();

        // horizontal offset from the left edge of the base cube, narrower in later phases
        float offset;
        switch (phase) {
            case 0:
                offset = random.nextFloat() * 60;
                break;
            case 1:
                offset = 10 + random.nextFloat() * 45;
                break;
            case 2:
                offset = 20 + random.nextFloat() * 30;
                break;
            default:
                // Phase 3 has no drop band, so a cube spawned then is placed at infinity.
                offset = Float.POSITIVE_INFINITY;
        }

        cube.setPosition(this.baseCube.position.x - this.baseCube.contentSize().width / 2 + offset, this.baseCube.position.y + 0.0f);

        cubes.add(cube);
        this.container.addChild(cube);
    }

    /**
     * A cube counts as landed once its y is at or below the height for its x band.
     */
    private boolean hasLanded(CGGeometry.CGPoint p) {
        int index;

        if (p.x < 10.0f)
            index = 0;
        else if (p.x < 40.0f)
            index = 1;
        else
            index = 2;

        return this.landHeights[index] >= p.y;
    }

    private void settleCube(CCSprite cube) {
        // generate a jump action for landing animation
        CCActionInterval.CCSequence jumpLand = CCActionInterval.CCSequence.actions(
                CCActionInterval.CCJumpBy.actionWithDuration(CCActionInterval.CCJumpBy.class, 0.3f,
                        -50+100*random.nextFloat(), //x
                        0+30*random.nextFloat(), // y
                        0+20*random.nextFloat(), // height
                        1
                ),
                CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.1f)
        );

        // rotate cube while jumping
        CCActionInterval.CCRotateBy rotate = CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class,  0.4f, 360+(random.nextFloat()*720));
        cube.runAction(rotate);
        cube.runAction(jumpLand);

        // stop moving the cube
        cubes.remove(cube);
    }

    private void updateCubes(float delta) {
        // Throws if step runs before any cube has been spawned, because cubes is created lazily in
        // spawnCube.
        for (int j = 0; j < cubes.size(); j++) {
            CCSprite currentCube = cubes.get(j);

            // move cube down based on delta
            CGGeometry.CGPoint pos = currentCube.position;
            float fy = pos.y - 250 * delta;
            currentCube.setPosition(pos.x, fy);

            // check if it landed
            if (this.hasLanded(currentCube.position)) {
                // trigger landing animation
                this.settleCube(currentCube);
            }
        }
    }

    private void advancePhase() {
        // advance phases when reaching certain time thresholds

        CCActionInterval.CCSequence effect = null;

        // Each phase advances once its lower time bound is passed, even after a large time jump.
        if (this.phase == 0 && this.totalTime > 0.52f) {
            this.phase = 1;

            ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
            animFrames.add(
                    CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("icecubes_02.png")
            );

            CCActionInterval.CCAnimate anim = CCActionInterval.CCAnimate.actionWithAnimation(
                    CCActionInterval.CCAnimate.class,
                    CCAnimation.animationWithFrames(CCAnimation.class,
                            animFrames, 0.13f),
                    false);
            effect = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 1.2f),
                    anim,
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 1.0f)
            );

        } else if (this.phase == 1 && this.totalTime > 1.04f) {
            this.phase = 2;

            ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
            animFrames.add(
                    CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("icecubes_03.png")
            );

            CCActionInterval.CCAnimate anim = CCActionInterval.CCAnimate.actionWithAnimation(
                    CCActionInterval.CCAnimate.class,
                    CCAnimation.animationWithFrames(CCAnimation.class,
                            animFrames, 0.13f),
                    false);

            effect = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 1.2f),
                    anim,
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 1.0f)
            );
        } else if (this.phase == 2 && this.totalTime > 1.56f) {
            // completed
            this.phase = 3;

            // pop the cube and shrink it away
            effect = CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 1.2f),
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.13f, 0.0f)
            );
        }

        if (null != effect)
            this.baseCube.runAction(effect);
    }

    @Override
    public boolean isDone() {
        return this.finished;
    }

    @Override
    public void startWithTarget(NSObject target) {
        super.startWithTarget(target);
        if (target instanceof CCNode) {
            this.initWithTarget((CCNode) target);
        }
    }

    @Override
    public void step(float dt) {
        // accumulate total time for phase tracking
        this.totalTime += dt;

        // accumulate time since last spawn
        this.spawnTimer += dt;

        // check if it's time to spawn a new cube; none falls after the last phase has begun
        if (this.phase < 3 && this.spawnTimer >= this.spawnInterval) {
            this.spawnCube();

            // reset timer
            this.spawnTimer = 0;

            // calculate next spawn interval based on phase; later phases wait longer
            float baseWait = -1;
            switch (this.phase) {
                case 0:
                    baseWait = 0.5f;
                    break;
                case 1:
                    baseWait = 0.75f;
                    break;
                case 2:
                    baseWait = 1.0f;
                    break;
            }

            // randomize spawn cadence
            this.spawnInterval = (0.05f * baseWait) + this.random.nextFloat() * (baseWait * 0.15f);
        }

        // update all falling cubes
        this.updateCubes(dt);

        // advance phase based on total elapsed time
        this.advancePhase();

        // done once the last phase has begun and every falling cube has landed
        if (this.phase == 3 && this.cubes.isEmpty()) {
            this.finished = true;
        }
    }


}
