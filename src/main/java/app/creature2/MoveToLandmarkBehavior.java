/*
 * Walks the owner to the Barrier found at its own position and holds it there until the hold ends
 * or temperature rises above 50. While holding, the owner's active flag is cleared, and finish
 * restores it.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry;

import app.model.Barrier;

public class MoveToLandmarkBehavior extends Behavior {

    private int state = 0;
    private Barrier target = null;

    public MoveToLandmarkBehavior(BattleUnit owner) { super(owner); }

    @Override
    public float score(float[] hf, Float h3) {
        // Example: seek 40 and flee 10 score 39. Any flee above seek scores 0, as does a
        // non-positive h3.
        if (h3 <= 0f) return 0f;
        float seek = hf[8];
        float flee = hf[9];
        if (flee > seek) return 0f;
        if (seek > 0f) return seek - flee * 0.1f;
        return 0f;
    }

    @Override
    public int start(float urgency) {
        state = 1;
        CGGeometry.CGPoint point = owner.getPosition();
        target = owner.world.findBarrierAt(point.x, point.y);
        // With no barrier, start returns 3 and leaves state 5, which ends the action with 2 on the
        // first update.
        if (target == null) { state = 5; return 3; }
        maxCount = (int) (Math.round(Math.random() * 3.0) + 1L);
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float dt) {
        switch (state) {
            case 0: state = 5; return 0; // Go to Action-Finished
            case 1: // MoveTo
                if (owner.isIdle()) {
                    CGGeometry.CGPoint tp = target.getPosition();
                    // Movement starts only after the owner is idle, and state 2 then waits for
                    // isFinished.
                    owner.moveToward(tp.x, tp.y, true);
                    state = 2;
                }
                return 0;
            case 2: // Hold
                if (owner.isFinished) { state = 3; owner.active = false; }
                return 0;
            case 3:
                // The hold ends when isFinished clears or temperature passes 50, and state 4 then
                // reports 1.
                if (!owner.isFinished || owner.battle.temperature > 50f) state = 4;
                return 0;
            case 4: return 1; // FINISHED
            case 5: return 2; // ACTION FINISHED
            case 6: // Repeat
                if (owner.isJumping()) return 0;
                if (target != null) {
                    CGGeometry.CGPoint tp = target.getPosition();
                    owner.moveToward(tp.x, tp.y, true);
                } else {
                    state = 5; return 2;
                }
                return 0;
            default: return 0;
        }
    }

    @Override
    protected void onRepeat() { state = 6; }

    @Override
    public int finish() {
        target = null;
        owner.active = true;
        // Only a completed hold returns 4. Every other ending returns 2.
        return (state == 4) ? 4 : 2;
    }

    @Override
    public int getPriority() {
        switch (state) {
            case 3: case 1: return -1;
            case 2: return 0;
            default: return 8;
        }
    }

}
