/*
 * Shows a rose sprite plus a darkened copy on the owner's shadow. Both shrink to nothing when a
 * level runs out and grow back after it recovers. decay subtracts 50 per unit of dt, and once the
 * level reaches zero it drops the level to -500 and shrinks both sprites. update adds 5 per unit
 * back toward 100, and the first positive value grows both sprites and resets the level to 100.
 * Only the level is saved and loaded.
 */
package app.entities;

import app.model.SpriteLibrary;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScaleIndicator extends EntityBehavior {

    private SpriteLibrary lib;

    /**
     * The sprites exist only after onPlace, and updateScale uses them without null checks.
     */
    private CCSprite leftSprite;
    private CCSprite shadowSprite;

    public ScaleIndicator(SpriteLibrary lib, WorldEntity entity) {
        super(entity, true);
        this.lib = lib;
        setFrame(lib.rosesVaseFrame());
    }

    private void scaleUpSprite(CCSprite sprite) {
        sprite.stopAllActions();
        CCAction action =
            CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 1.f);
        // Tag 1 marks a grow action and tag 0 a shrink, so updateScale can see whether either is
        // already running.
        action.setTag(1);
        sprite.runAction(action);
    }

    private void scaleDownSprite(CCSprite sprite) {
        sprite.stopAllActions();
        CCAction action =
            CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, 0.f);
        action.setTag(0);
        sprite.runAction(action);
    }

    private float scaleLevel = 100.f;

    private void updateScale() {
        if (scaleLevel <= 0f) {
            // Only leftSprite's scale and actions are checked, and the shadow copy is scaled in
            // step with it.
            if ((leftSprite.scaleX() > 0) &&
                (leftSprite.getActionByTag(0) == null)) {
                scaleDownSprite(leftSprite);
                scaleDownSprite(shadowSprite);
            }
        } else if (scaleLevel > -100f) {
            if ((leftSprite.scaleX() < 1f) &&
                (leftSprite.getActionByTag(1) == null)) {
                // The level jumps straight to the full value, so update stops rechecking once
                // growth has begun.
                scaleLevel = 100f;
                scaleUpSprite(leftSprite);
                scaleUpSprite(shadowSprite);
            }

        }
    }

    @Override
    public boolean update(float dt) {
        if (scaleLevel < 100f) {
            // From the -500 floor at 5 per second, the level needs 100 seconds to turn positive
            // and let the roses grow back.
            scaleLevel += 5f * dt;
            if (scaleLevel > 100) {
                scaleLevel = 100f;
            }
            updateScale();
        }
        return true;
    }

    @Override
    public void saveState(DataOutputStream out) throws IOException {
        out.writeFloat(scaleLevel);
    }

    @Override
    public void decay(float dt) {
        scaleLevel -= 50f * dt;
        if (scaleLevel <= 0f) {
            // The deep floor sets the regrowth delay, since any positive level triggers growth.
            scaleLevel = -500;
        }
        updateScale();
    }

    @Override
    public float getSpeed() {
        return 25;
    }

    @Override
    public float getWeight() {
        return 5;
    }

    @Override
    public float getAltitude() {
        // Clamped so the negative recovery range is never reported as altitude.
        return (scaleLevel <= 0f ? 0f : scaleLevel);
    }

    @Override
    public float getDepthOffset() {
        return 5f;
    }

    @Override
    public int getTypeCode() {
        return 14;
    }

    @Override
    public void onPlace() {
        super.onPlace();
        leftSprite = CCSprite.spriteWithSpriteFrame(lib.rosesFrame());
        // Both sprites sit at the center of the owner's content area.
        leftSprite.setPosition(owner.contentSize().width * 0.5f, owner.contentSize().height * 0.5f);
        owner.addChild(leftSprite, 1);

        shadowSprite = CCSprite.spriteWithSpriteFrame(lib.rosesFrame());
        shadowSprite.setPosition(owner.contentSize().width * 0.5f, owner.contentSize().height * 0.5f);
        // Black at opacity 50 with opacity-modified colors gives a faint dark silhouette on the
        // shadow layer.
        shadowSprite.setOpacity(50);
        shadowSprite.setColor(0, 0, 0);
        shadowSprite.setOpacityModifyRGB(true);
        owner.shadow.addChild(shadowSprite, 1);
        owner.halfWidth = 5;
        owner.radiusSq = 25;
        owner.scheduleUpdate();
        // Applies a loaded level to the new sprites, including a level at or below zero, which
        // shrinks them.
        updateScale();
    }

    @Override
    public void onTick(float dt) {
    }

    @Override
    public void loadState(DataInputStream in) throws IOException {
        scaleLevel  = in.readFloat();
    }
}
