/*
 * Picks the nearest WorldEntity with positive altitude within an urgency-scaled radius, chases it,
 * and reports progress to its caller as small integer codes. start resets the state machine, and
 * update advances it by one state per call. findTarget widens its grid search by two rings on each
 * call. finish stores the last target in previousTarget so that the next search skips it, and
 * attack clears that memory again once a chase begins.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

import app.entities.WorldEntity;
import app.game.Movable;

public class AttackCreatureBehavior extends Behavior {

    protected float elapsed;

    private int state = 0;
    private WorldEntity target = null;
    private WorldEntity previousTarget = null;
    private int searchRing = 0;
    private float urgency = 0f;
    private boolean pulsed = false;

    public AttackCreatureBehavior(BattleUnit owner) { super(owner); }

    private boolean isValidTarget(Movable m) {
        return m != previousTarget && m instanceof WorldEntity
                && ((WorldEntity) m).behavior.getAltitude() > 0f;
    }

    /**
     * Each call scans only the rings not yet covered. After start sets searchRing to -1, the first
     * call scans rings 0 and 1, the second scans rings 2 and 3, and the third sets state 4 instead
     * of scanning. A ring-0 entity seen through both columns cannot replace itself, because the
     * test is strictly less than.
     */
    private void findTarget(float delta) {
        int prevRing = searchRing;
        int nextRing = prevRing + 2;
        if (nextRing > 4) { state = 4; return; }
        searchRing = nextRing;

        // The radius grows with urgency and is squared for comparison. Urgency 0 gives 60 units
        // (3600), and urgency 1 or more caps it at 200 units (40000). Lowering maxDistSq to each
        // accepted distance keeps only the nearest hit.
        float maxDistSq = (float) Math.pow(Math.min(1f, urgency * 0.7f + 0.3f) * 200f, 2);
        float cx = owner.getPosition().x;
        float cy = owner.getPosition().y;

        for (int ring = prevRing + 1; ring <= nextRing; ring++) {
            ArrayList<Movable> posList = (ArrayList) owner.world.grid.getColumn(cx, ring).get(1);
            ArrayList<Movable> negList = (ArrayList) owner.world.grid.getColumn(cx, -ring).get(1);
            for (Movable m : posList) {
                if (!isValidTarget(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx;
                float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) { maxDistSq = d2; target = (WorldEntity) m; }
            }
            for (Movable m : negList) {
                if (!isValidTarget(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx;
                float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) { maxDistSq = d2; target = (WorldEntity) m; }
            }
        }
    }

    private void attack() {
        owner.chaseTarget(target);
        previousTarget = null;
        state = 1;
    }

    @Override
    public float score(float[] hf, Float h3) {
        // Example: temp 60 and base 20 score 62, temp 30 and base 20 score 23, and both zero or
        // negative score 0.
        float base = hf[3];
        float temp = hf[7];
        if (temp > 50f) return temp + base * 0.1f;
        if (base > 0f) return base + temp * 0.1f;
        return 0f;
    }

    @Override
    public int start(float urgency) {
        elapsed = 0f; state = 0;
        target = null;
        searchRing = -1;
        this.urgency = urgency;
        // Math.random()*3 rounds to 0..3, so maxCount is 1 to 4, with 1 and 4 half as likely as 2
        // and 3.
        maxCount = (int) (Math.round(Math.random() * 3.0) + 1L);
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float dt) {
        elapsed += dt;

        switch (state) {
            case 0: // Calculate
                if (owner.isSpecialState()) { state = 2; return 0; }
                findTarget(dt);
                // With no target the machine stays in state 0, so the next update searches the
                // next rings.
                if (target != null) attack();
                return 0;

            case 1: // Chase
                if (owner.isSpecialState()) { state = 2; return 0; }
                // During the chase jump, a target whose altitude has fallen to zero or below is
                // dropped and the action ends with 2.
                if (owner.isJumping()) {
                    if (target.behavior.getAltitude() <= 0f) {
                        target = null;
                        state = 4;
                        return 2;
                    }
                    return 0;
                }
                owner.checkPrey(target);
                state = 5;
                return 0;

            case 2: // Wait for the special state to end
                if (owner.isSpecialState()) return 0;
                state = 3;
                return 1; // FINISHED

            case 3: return 1; // FINISHED

            case 5: // CheckTarget
                if (owner.isSpecialState()) { state = 2; return 0; }
                // There is no break, so state 5 falls through into case 4 and returns 2 in the
                // same call.
                state = 4;
            case 4: return 2; // ACTION FINISHED

            case 6: // Repeat
                if (owner.isJumping()) return 0;
                if (target == null) { state = 4; return 2; }
                attack();
                return 0;

            default: return 0;
        }
    }

    @Override
    protected void onRepeat() { state = 6; }

    @Override
    public int finish() { previousTarget = target; target = null; return (state == 3) ? 4 : 1; }

    @Override
    public int shouldRepeat() {
        // Returns 1 on the first call during a chase and 0 on the next, so answers alternate while
        // state stays 1.
        if (!pulsed && state == 1) { pulsed = true; return 1; }
        pulsed = false; return 0;
    }

    @Override
    public int getPriority() {
        switch (state) {
            case 2: case 3: return -1;
            case 4: return 0;
            default: return 3;
        }
    }

    @Override
    public Movable getTarget() { return target; }
}
