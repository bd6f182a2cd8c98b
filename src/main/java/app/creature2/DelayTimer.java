/*
 * Counts time on every scheduled update and marks itself finished once more than 75 seconds have
 * passed. The node reports the owner's render position as its own.
 */
package app.creature2;

import app.audio.Effect;
import app.audio.EventListener;
import app.model.SpriteLibrary;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

public class DelayTimer extends CCNode implements EventListener {

    private final BattleUnit owner;
    private boolean          finished;
    private float            time;

    public DelayTimer(BattleUnit owner, SpriteLibrary data) {
        this.finished = false;
        this.owner = owner;
        this.time = 0;
    }

    public static DelayTimer create(BattleUnit owner, SpriteLibrary data) {
        DelayTimer o = new DelayTimer(owner, data);
        o.init();
        o.setAnchorPoint(0.5f, 0f);
        return o;
    }

    /**
     * True until the 75-second mark. finished is never cleared, so setTime cannot restart the
     * timer.
     */
    public boolean isRunning2() {
        return !finished;
    }

    /**
     * Lets a caller jump the clock; the finished check runs on the next update.
     */
    public void setTime(float amount) {
        time = amount;
    }

    @Override
    public CGGeometry.CGPoint getPosition() {
        return owner.getRenderPosition();
    }

    @Override
    public void init() {
        super.init();
        scheduleUpdate();
    }

    @Override
    public void onFinished(Effect e) {

    }

    @Override
    public void update(float delta) {
        time += delta;
        if (!finished && time > 75) {
            finished = true;
        }
    }
}
