/*
 * Drives a character built from five child sprites that takes turns bobbing groups of parts up and
 * down and now and then plays a one-shot body animation. onPlace builds the sprites and enables
 * updates. update then either counts down an idle span or runs the bobbing cycle. A tap that
 * arrives while no idle loop is running hides the parts, loops an idle animation on the owner and
 * starts a random idle countdown. When that countdown ends, startActive stops the loop and
 * restarts the cycle at its first group. Nothing is saved, so all of this state starts fresh after
 * a reload.
 */
package app.entities;

import app.model.SpriteLibrary;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class BobbingCharacterEntity extends EntityBehavior {
    SpriteLibrary sourceData;
    private CCSprite bodySprite = null;
    private CCSprite headSprite = null;
    private CCSprite torsoSprite = null;
    private CCSprite legSprite = null;
    private CCSprite footSprite = null;
    /**
     * Seconds left before the body sprite plays its one-shot animation again; refilled with a
     * random 4 to 6 seconds.
     */
    private float animTimer = 0.0F;
    /**
     * Seconds of idle time left; while positive, update only counts this down and skips bobbing.
     */
    private float idleTimer = 0.0F;
    /**
     * Bobbing phase: -1 disables bobbing, 0 bobs head and torso, 1 bobs the foot, 2 bobs the leg.
     */
    private int state = -1;
    /**
     * Seconds until the next half-step of bobbing; refilled with 0.5 after each step.
     */
    private float stepTimer = 0.0F;
    /**
     * Half-steps done in the current group; even counts raise the parts and odd counts lower them.
     */
    private int stepCount = 0;

    public BobbingCharacterEntity(SpriteLibrary library, WorldEntity ownerEntity) {
        super(ownerEntity, true);
        this.sourceData = library;
        this.setFrame(library.androidMusic04Frame());
    }

    private void resetPartPositions() {
        // Puts every part back at the owner's origin, so a group cut off in its raised half-step
        // does not stay lifted.
        this.headSprite.setPosition(0.0F, 0.0F);
        this.torsoSprite.setPosition(0.0F, 0.0F);
        this.legSprite.setPosition(0.0F, 0.0F);
        this.footSprite.setPosition(0.0F, 0.0F);
    }

    private void startIdle() {
        this.state = -1;
        this.bodySprite.setVisible(false);
        this.headSprite.setVisible(false);
        this.torsoSprite.setVisible(false);
        this.legSprite.setVisible(false);
        this.footSprite.setVisible(false);
        // The loop never finishes on its own, so tag 1337 is what lets startActive stop it and
        // lets onTapped see that idling is under way.
        CCAction idleAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.sourceData.androidMusic2Animation(), false));
        idleAction.setTag(1337);
        this.owner.runAction(idleAction);
        // nextFloat is in [0,1), so idling lasts 2.5 to under 4 seconds; a draw of 0.5 gives 3.25
        // seconds.
        this.idleTimer = this.owner.world.random.nextFloat() * 1.5F + 2.5F;
    }

    private void startActive() {
        // The looping animation has to be stopped first, or it would keep replacing the static
        // frame set on the next line.
        this.owner.stopActionByTag(1337);
        this.owner.setDisplayFrame(this.sourceData.androidMusic04Frame());
        this.bodySprite.setVisible(true);
        this.animTimer = this.owner.world.random.nextFloat() * 2.0F + 4.0F;
        this.resetPartPositions();
        this.headSprite.setVisible(true);
        this.torsoSprite.setVisible(true);
        this.legSprite.setVisible(true);
        this.footSprite.setVisible(true);
        this.stepCount = 0;
        // The first half-step comes 0.5 seconds after waking, starting again with the head and
        // torso group.
        this.stepTimer = 0.5F;
        this.state = 0;
    }

    @Override
    public boolean update(float dt) {
        // The countdown crosses zero once, calls startActive, and from then on idleTimer is no
        // longer positive, so later frames take the bobbing branch.
        if (this.idleTimer > 0.0F) {
            this.idleTimer -= dt;
            if (this.idleTimer <= 0.0F) {
                this.startActive();
            }
        } else {
            this.updateBobbing(dt);
            this.animTimer -= dt;
            // When the countdown drops below zero, the body plays its animation once and the
            // countdown is refilled with 4 to 6 seconds.
            if (this.animTimer < 0.0F) {
                CCAnimation bodyAnimation = this.sourceData.androidMusic1Animation();
                this.bodySprite.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, bodyAnimation, false));
                this.animTimer = this.owner.world.random.nextFloat() * 2.0F + 4.0F;
            }
        }

        return true;
    }

    /**
     * Writes nothing, so after a reload the timers, state and step count start from their
     * defaults.
     */
    @Override
    public void saveState(DataOutputStream stream) {
    }

    // Bobs each part group four half-steps, then moves on to the next group.
    void updateBobbing(float dt) {
        // State -1 is idle, and no part moves.
        if (this.state == -1) {
            return;
        }

        // Frames only eat into the 0.5 second wait; at dt 0.1, five frames pass between
        // half-steps.
        this.stepTimer -= dt;
        if (this.stepTimer > 0.0F) {
            return;
        }

        switch(this.state) {
            case 0:
                // Half-steps 0 and 2 raise the group by 2.5 and steps 1 and 3 lower it, so each
                // group ends back at rest. After four steps the cycle moves on in the order 0 to 1
                // to 2 and back to 0, which takes 12 half-steps, or 6 seconds.
                if (this.stepCount % 2 == 0) {
                    this.headSprite.setPosition(0.0F, 2.5F);
                    this.torsoSprite.setPosition(0.0F, 2.5F);
                } else {
                    this.headSprite.setPosition(0.0F, 0.0F);
                    this.torsoSprite.setPosition(0.0F, 0.0F);
                }

                ++this.stepCount;
                if (this.stepCount >= 4) {
                    this.stepCount = 0;
                    this.state = 1;
                }
                break;
            case 1:
                if (this.stepCount % 2 == 0) {
                    this.footSprite.setPosition(0.0F, 2.5F);
                } else {
                    this.footSprite.setPosition(0.0F, 0.0F);
                }

                ++this.stepCount;
                if (this.stepCount >= 4) {
                    this.stepCount = 0;
                    this.state = 2;
                }
                break;
            case 2:
                if (this.stepCount % 2 == 0) {
                    this.legSprite.setPosition(0.0F, 2.5F);
                } else {
                    this.legSprite.setPosition(0.0F, 0.0F);
                }

                ++this.stepCount;
                if (this.stepCount >= 4) {
                    this.stepCount = 0;
                    this.state = 0;
                }
                break;
        }

        // Refilled after every step, including the ones that switch groups, so the pacing stays
        // even.
        this.stepTimer = 0.5F;
    }

    @Override
    public int getTypeCode() {
        return 24;
    }

    @Override
    public void onPlace() {
        super.onPlace();
        this.owner.setSquashFactor(1.0F);
        this.owner.setupShadow(this.sourceData.androidShadowFrame(), 0.55F, 0.5F, 255);
        // Every part is anchored at its bottom-left corner, so the offsets from setPosition move
        // it relative to the owner's origin. Head, leg and foot are added at z -1, and body and
        // torso at the default z.
        this.bodySprite = CCSprite.spriteWithSpriteFrame(this.sourceData.androidMusic05Frame());
        this.bodySprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.bodySprite);
        this.headSprite = CCSprite.spriteWithSpriteFrame(this.sourceData.androidMusic03Frame());
        this.headSprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.headSprite, -1);
        this.torsoSprite = CCSprite.spriteWithSpriteFrame(this.sourceData.androidMusic07Frame());
        this.torsoSprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.torsoSprite);
        this.legSprite = CCSprite.spriteWithSpriteFrame(this.sourceData.androidMusic02Frame());
        this.legSprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.legSprite, -1);
        this.footSprite = CCSprite.spriteWithSpriteFrame(this.sourceData.androidMusic01Frame());
        this.footSprite.setAnchorPoint(0.0F, 0.0F);
        this.owner.addChild(this.footSprite, -1);
        // State 0 with idleTimer still at 0 makes bobbing start on the first update, because
        // stepTimer also begins at 0.
        this.state = 0;
        this.owner.scheduleUpdate();
    }

    @Override
    public boolean onTapped(float x, float y) {
        // Taps during an idle loop do not restart or lengthen it; the base handling on the next
        // line still runs.
        if (this.owner.getActionByTag(1337) == null) {
            this.startIdle();
        }

        return super.onTapped(x, y);
    }

    /**
     * Reads nothing, which matches saveState writing nothing.
     */
    @Override
    public void loadState(DataInputStream stream) {
    }
}
