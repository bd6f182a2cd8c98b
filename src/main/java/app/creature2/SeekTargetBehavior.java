/*
 * Moves the owner to the nearest CircleBody found in the grid's shared bucket, and handles the
 * owner being blocked on arrival. findNearestTarget adds two rings per call until ring 4 is
 * passed. moveToTarget issues the move and enters state 1. update then follows the move into a
 * blocked wait, a finish, or an action end. finish restores the owner's active flag.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

import app.entities.ProximitySensor;
import app.game.Movable;
import app.model.Barrier;
import app.model.CircleBody;

public class SeekTargetBehavior extends Behavior {

    protected float elapsed;

    private int state = 0;
    private CircleBody target = null;
    private int searchRing = 0;
    private float urgency = 0f;

    public SeekTargetBehavior(BattleUnit owner) { super(owner); }

    /**
     * Barriers never qualify. A ProximitySensor qualifies only above y 30, and any other
     * CircleBody always qualifies.
     */
    private boolean isValidTarget(Movable m) {
        if (m instanceof Barrier) return false;
        if (m instanceof CircleBody) {
            if (m instanceof ProximitySensor) return m.getPosition().y > 30f;
            return true;
        }
        return false;
    }

    private void findNearestTarget(float delta) {
        // After start sets searchRing to -1, calls cover rings 0 and 1, then rings 2 and 3, and
        // the third call sets state 4.
        int prevRing = searchRing;
        int nextRing = prevRing + 2;
        if (nextRing > 4) { state = 4; return; }
        searchRing = nextRing;

        // The radius is 60 units at urgency 0 and 200 at urgency 1 or more, squared for
        // comparison.
        float maxDistSq = (float) Math.pow(Math.min(1f, urgency * 0.7f + 0.3f) * 200f, 2);
        float cx = owner.getPosition().x;
        float cy = owner.getPosition().y;

        // Scan the rings that were not covered by the previous search
        for (int ring = prevRing + 1; ring <= nextRing; ring++) {
            ArrayList<Movable> posList = owner.world.grid.getSharedBucket().getBucket(cx, ring);
            ArrayList<Movable> negList = owner.world.grid.getSharedBucket().getBucket(cx, -ring);
            for (Movable m : posList) {
                if (!isValidTarget(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx;
                float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) { maxDistSq = d2; target = (CircleBody) m; }
            }
            for (Movable m : negList) {
                if (!isValidTarget(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx;
                float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) { maxDistSq = d2; target = (CircleBody) m; }
            }
        }
    }

    private void moveToTarget() {
        CGGeometry.CGPoint p = target.getPosition();
        // A ProximitySensor is approached at its y minus 30, not at its own position.
        float yOff = (target instanceof ProximitySensor) ? p.y - 30f : p.y;
        owner.moveTo(p.x, yOff);
        state = 1;
    }

    @Override
    public float score(float[] hf, Float h3) {
        float baseHunger = hf[4];
        float wetness = owner.battle.wetness * 100f;
        // Above 50 percent wetness the full wetness is subtracted, so this behavior usually scores
        // negative; below that, wetness only costs a tenth.
        if (wetness > 50f) return baseHunger - wetness;
        // Example: hunger 60 with wetness 0.3 scores 60 - 3 = 57, and with wetness 0.6 it scores
        // 60 - 60 = 0.
        if (baseHunger > 0f) return baseHunger - wetness * 0.1f;
        return 0f;
    }

    @Override
    public int start(float urgency) {
        elapsed = 0f; state = 0;
        target = null;
        searchRing = -1;
        this.urgency = urgency;
        maxCount = (int) (Math.round(Math.random() * 3.0) + 1L);
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float dt) {
        elapsed += dt;

        switch (state) {
            case 0: // Calculate — find nearest target
                findNearestTarget(dt);
                // A blocked owner keeps state 0 even with a target, so the next update searches
                // again until the ring limit ends the action.
                if (target != null && !owner.blocked) {
                    moveToTarget();
                }
                return 0;

            case 1: // Moving toward target
                // Arriving idle and blocked starts the blocked wait and clears active. Otherwise,
                // once any jump is over, the action ends through state 7.
                if (owner.isIdle() && owner.blocked) {
                    state = 2; owner.active = false;
                    return 0;
                }
                if (owner.isJumping()) return 0;
                state = 7;
                return 2; // ACTION FINISHED

            case 2: { // Blocked
                // Becoming unblocked or temperature at or below 0 finishes with 1.
                if (!owner.blocked || owner.battle.temperature <= 0f) {
                    state = 3;
                    return 1;
                }
                if (owner.getPosition().x != target.getPosition().x && !owner.blocked) {
                    moveToTarget();
                    state = 1;
                }
                return 0;
            }

            case 3: return 1; // FINISHED

            case 6: // Repeat — pick new target
                if (owner.isJumping()) return 0;
                // Repeat gives up when there is no target or the owner is blocked.
                if (target == null || owner.blocked) { state = 4; return 2; }
                moveToTarget();
                return 0;

            case 4: return 2; // ACTION FINISHED

            case 7: return 2;

            default: return 0;
        }
    }

    @Override
    protected void onRepeat() { state = 6; }

    /**
     * Only the finished state 3 returns 4. Every other ending returns 1.
     */
    @Override
    public int finish() { target = null; owner.active = true; return (state == 3) ? 4 : 1; }

    @Override
    public int getPriority() {
        switch (state) {
            case 2: case 3: return -1;
            case 4: return 0;
            default: return 4;
        }
    }
}
