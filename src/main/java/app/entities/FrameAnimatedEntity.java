/*
 * Runs two layered sprites. The main sprite plays a flip animation one to three times, then a page
 * animation, and then draws a new random count. update starts the next animation only after the
 * tagged actions on both sprites have finished, so the animations run one after another and never
 * overlap. A tap that comes while the secondary sprite's set animation is not running starts that
 * animation and restarts the main sprite with a short delay and a page turn. Nothing is saved.
 */
package app.entities;

import app.model.SpriteLibrary;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FrameAnimatedEntity extends EntityBehavior {
    SpriteLibrary sourceFrames;
    /**
     * Flips still to play before the next page animation; always drawn as 1, 2 or 3.
     */
    private int nextPhase = 0;
    private CCSprite mainSprite = null;
    private CCSprite secondarySprite = null;

    public FrameAnimatedEntity(SpriteLibrary library, WorldEntity owner) {
        super(owner, true);
        this.sourceFrames = library;
        this.setFrame(library.androidBook01Frame());
    }

    private void playAnimations() {
        // Cancels any flip or page animation still running, so the tagged page turn below replaces
        // it.
        this.mainSprite.stopAllActions();
        this.mainSprite.setDisplayFrame(this.sourceFrames.androidBook05Frame());
        CCAnimate mainAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, this.sourceFrames.androidBookPageAnimation(), false);
        // The 0.1 second delay and the page animation share tag 123456, so update waits until both
        // are done.
        CCAction pageTurnAction = CCSequence.actionOne(CCActionInterval.actionWithDuration(CCDelayTime.class, 0.1F), mainAnimate);
        pageTurnAction.setTag(123456);
        this.mainSprite.runAction(pageTurnAction);
        // nextInt(3)+1 gives 1, 2 or 3 flips before the next page animation.
        this.nextPhase = this.owner.world.random.nextInt(3) + 1;
        CCAction secondaryAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, this.sourceFrames.androidBookSetAnimation(), false);
        secondaryAnimate.setTag(1337);
        this.secondarySprite.runAction(secondaryAnimate);
    }

    @Override
    public boolean update(float dt) {
        // For example, with nextPhase at 2 the main sprite plays a flip, then another flip, then
        // the page animation, and then draws a new count.
        if (this.secondarySprite.getActionByTag(1337) == null && this.mainSprite.getActionByTag(123456) == null) {
            if (this.nextPhase > 0) {
                CCAction flipAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, this.sourceFrames.androidBookFlipAnimation(), false);
                flipAnimate.setTag(123456);
                this.mainSprite.runAction(flipAnimate);
                --this.nextPhase;
            } else {
                CCAction pageAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, this.sourceFrames.androidBookPageAnimation(), false);
                pageAnimate.setTag(123456);
                this.mainSprite.runAction(pageAnimate);
                this.nextPhase = this.owner.world.random.nextInt(3) + 1;
            }
        }

        return true;
    }

    /**
     * Writes nothing, so the animation cycle starts fresh after a reload.
     */
    @Override
    public void saveState(DataOutputStream stream) {
    }

    @Override
    public int getTypeCode() {
        return 25;
    }

    @Override
    public void onPlace() {
        super.onPlace();
        this.owner.setSquashFactor(1.0F);
        this.owner.setupShadow(this.sourceFrames.androidShadowFrame(), 0.55F, 0.5F, 255);
        this.mainSprite = CCSprite.spriteWithSpriteFrame(this.sourceFrames.androidBook05Frame());
        this.mainSprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.mainSprite);
        this.secondarySprite = CCSprite.spriteWithSpriteFrame(this.sourceFrames.androidBook02Frame());
        this.secondarySprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.secondarySprite);
        this.owner.scheduleUpdate();
        // Draws the first flip count, so the cycle starts with flips.
        this.nextPhase = this.owner.world.random.nextInt(3) + 1;
    }

    @Override
    public boolean onTapped(float x, float y) {
        // Taps made while the set animation is still playing do not start it again.
        if (this.secondarySprite.getActionByTag(1337) == null) {
            this.playAnimations();
        }

        return super.onTapped(x, y);
    }

    @Override
    public void loadState(DataInputStream stream) {
    }
}
