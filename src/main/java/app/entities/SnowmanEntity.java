/*
 * Shows one of five snowman frames, starting on a random one. A tap moves it to a different frame,
 * but only when the world's state value has changed since the last tap. Each frame change also
 * sets the owner's display frame and rebuilds its shadow. Only the frame index is saved.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SnowmanEntity extends EntityBehavior {
    /**
     * World state value seen at the last tap; it starts at 0, so the first tap changes the frame
     * only if the world value is not 0.
     */
    private float lastValue = 0.0F;
    private int frameIndex = 0;
    private ArrayList<CCSpriteFrame> frames;

    public SnowmanEntity(WorldEntity owner) {
        super(owner, true);
        this.frames = new ArrayList();
        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        this.frames.add(cache.spriteFrameByName("snowman01.png"));
        this.frames.add(cache.spriteFrameByName("snowman02.png"));
        this.frames.add(cache.spriteFrameByName("snowman03.png"));
        this.frames.add(cache.spriteFrameByName("snowman04.png"));
        this.frames.add(cache.spriteFrameByName("snowman05.png"));
        this.frameIndex = owner.world.random.nextInt(this.frames.size());
        this.setFrame((CCSpriteFrame)this.frames.get(this.frameIndex));
    }

    // Picks a random frame other than the current one.
    private void pickNextFrame() {
        // Draws from one fewer value than there are frames and skips over the current index, so
        // each other frame is equally likely. With current index 2, draws of 0 to 3 map to 0, 1, 3
        // and 4.
        int nextIndex = this.owner.world.random.nextInt(this.frames.size() - 1);
        if (nextIndex >= this.frameIndex) {
            this.frameIndex = nextIndex + 1;
        } else {
            this.frameIndex = nextIndex;
        }

        this.applyFrame();
    }

    private void applyFrame() {
        // Wraps a non-negative saved index of 5 or more back into the five frames before it is
        // used.
        this.frameIndex %= this.frames.size();
        this.setFrame((CCSpriteFrame)this.frames.get(this.frameIndex));
        this.owner.setDisplayFrame(this.frame);
        this.owner.setupShadow(this.frame, 0.5F, 0.1F, 0);
    }

    @Override
    public void saveState(DataOutputStream stream) throws IOException {
        stream.writeInt(this.frameIndex);
    }

    @Override
    public int getTypeCode() {
        return 20;
    }

    @Override
    public void onPlace() {
        super.onPlace();
        // Applies the index restored by loadState, or the random one from the constructor, to the
        // owner's display and shadow.
        this.applyFrame();
    }

    @Override
    public boolean onTapped(float x, float y) {
        float currentValue = this.owner.world.getStateValue();
        if (currentValue != this.lastValue) {
            this.pickNextFrame();
        }

        // Updated on every tap, so the frame changes only once for each change in the world value.
        this.lastValue = currentValue;
        return super.onTapped(x, y);
    }

    @Override
    public void loadState(DataInputStream stream) throws IOException {
        this.frameIndex = stream.readInt();
    }
}
