/*
 * Shows four sprites whose visibility follows a level that decay lowers quickly and update
 * restores slowly. decay subtracts 18.5 per unit of dt and update adds 1 per unit, capped at 100.
 * Both then call updateFades, which fades each sprite in or out against its own threshold. onPlace
 * creates the sprites and attaches them to the owner, and it must run before any fade update. Only
 * the level is saved and loaded.
 */
package app.entities;

import app.model.SpriteLibrary;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Four sprites that fade in or out according to the current level
public class FadeIndicator extends EntityBehavior {

    /**
     * Supplies the base frame and the four overlay frames that onPlace builds its sprites from.
     */
    private SpriteLibrary lib;

    /**
     * Entries stay null until onPlace fills them, and updateFades dereferences every entry.
     */
    private CCSprite[] fadeSprites = new CCSprite[4];

    public FadeIndicator(SpriteLibrary lib, WorldEntity entity) {
        super(entity, true);
        this.lib = lib;
        setFrame(lib.raspberry01Frame());
    }

    private void fadeInSprite(CCSprite sprite) {
        // Stopping the running fade first lets a fade-in cut off a fade-out that is still playing,
        // and the reverse.
        sprite.stopAllActions();
        CCAction action = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.2f);
        // Tag 1 marks a fade-in so updateFades can see one is already running and not restart it
        // each frame.
        action.setTag(1);
        sprite.runAction(action);
    }

    private void fadeOutSprite(CCSprite sprite) {
        sprite.stopAllActions();
        CCAction action = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.2f);
        // Tag 2 marks a fade-out, for the same running-action check in updateFades.
        action.setTag(2);
        sprite.runAction(action);
    }

    /**
     * Starts full, so all four sprites are shown after placement.
     */
    private float fadeLevel = 100;

    private void updateFades() {
        // Sprite i is visible while fadeLevel is at least limits[i]. For example, at 45 sprites 0
        // and 1 fade in and sprites 2 and 3 fade out.
        float limits[] = new float[] {0, 30, 60, 90};
        for(int i = 0; i < 4; i++) {
            if (fadeLevel < limits[i]) {
                // Skips sprites that are already transparent or already fading out, so an action
                // is started only on a real change.
                if ((fadeSprites[i].opacity() > 0) &&
                    (fadeSprites[i].getActionByTag(2) == null)) {
                    fadeOutSprite(fadeSprites[i]);
                }
            } else {
                if ((fadeSprites[i].opacity() < 255) &&
                    (fadeSprites[i].getActionByTag(1) == null)) {
                    fadeInSprite(fadeSprites[i]);
                }

            }
        }
    }

    @Override
    public boolean update(float dt) {
        // At the 100 cap nothing changes, so the fades are not rechecked.
        if (fadeLevel < 100f) {
            fadeLevel += 1f * dt;
            if (fadeLevel > 100f) {
                fadeLevel = 100f;
            }
            updateFades();
        }
        return true;
    }

    @Override
    public void saveState(DataOutputStream out) throws IOException {
        out.writeFloat(fadeLevel);
    }

    @Override
    public void decay(float dt) {
        fadeLevel -= 18.5f * dt;
        if (fadeLevel < 0f) {
            // Going below zero drops the level to -10, so at the recovery rate of 1 per second it
            // takes 10 seconds before sprite 0 fades back in.
            fadeLevel = -10f;
        }
        updateFades();
    }

    @Override
    public float getSpeed() {
        return 0f;
    }

    @Override
    public float getWeight() {
        return 10;
    }

    @Override
    public float getAltitude() {
        // The negative floor is clamped so callers never see an altitude below zero.
        return (fadeLevel < 0f ? 0f : fadeLevel);
    }

    @Override
    public float getDepthOffset() {
        return 10;
    }

    @Override
    public int getTypeCode() {
        return 10;
    }

    @Override
    public void onPlace() {
        for(int i = 0; i < fadeSprites.length; i++) {
            fadeSprites[i] =
                CCSprite.spriteWithSpriteFrame((CCSpriteFrame) lib.raspberryFrameList().get(i));
            fadeSprites[i].setAnchorPoint(0, 0);
            fadeSprites[i].setPosition(0, 0);
            // Z orders 1 to 4 stack the sprites in list order above the owner's own frame.
            owner.addChild(fadeSprites[i], i + 1);
        }
        super.onPlace();
        owner.halfWidth = 20;
        owner.radiusSq = 400;
        owner.scheduleUpdate();
        // Applies the current, possibly loaded, level to the new sprites right away.
        updateFades();
    }

    @Override
    public void onTick(float dt) {
    }

    @Override
    public void loadState(DataInputStream in) throws IOException {
        fadeLevel = in.readFloat();
    }
}
