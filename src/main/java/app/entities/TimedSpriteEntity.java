/*
 * A ProgressItem with a fixed speed of 25, a weight of 15 and type code 11; the constructor passes
 * its arguments straight to ProgressItem.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;

public class TimedSpriteEntity extends ProgressItem {
    public TimedSpriteEntity(WorldEntity ownerEntity, float speed, CCSpriteFrame[] frames) {
        super(ownerEntity, speed, frames);
    }

    @Override
    public float getSpeed() {
        return 25.0F;
    }

    @Override
    public float getWeight() {
        return 15.0F;
    }

    @Override
    public int getTypeCode() {
        return 11;
    }
}
