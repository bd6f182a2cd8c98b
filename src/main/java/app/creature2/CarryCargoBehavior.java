/*
 * Finds a Sheep for the owner to carry, approaches it, and waits until the owner is in love and
 * then idle. The owner's current companion is used before any search. Otherwise findCargo scans
 * one more grid ring per call until ring 2 has been passed. update moves through calculate, move,
 * pickup and the end states. finish releases the companion and maps the final state to a result
 * code.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

import app.game.GameRules;
import app.game.Movable;
import app.model.MapObjectNode;
import app.model.Sheep;

public class CarryCargoBehavior extends Behavior {

    private int state = 0;
    private int searchStep = -1;
    private float urgency = 0f;

    public CarryCargoBehavior(BattleUnit owner) { super(owner); }

    /**
     * Only a MapObjectNode whose behavior is a Sheep with no target of its own qualifies.
     */
    private boolean isCarriable(Movable m) {
        if (!(m instanceof MapObjectNode)) return false;
        MapObjectNode mon = (MapObjectNode) m;
        if (!(mon.behavior instanceof Sheep)) return false;
        Sheep s = (Sheep) mon.behavior;
        if (s.hasTarget()) return false;
        return true;
    }

    /**
     * searchStep is -1 after start, so successive calls scan ring 0, then ring 1, then ring 2, and
     * the fourth call sets state 4 and returns null. The search reads layer 0 of each column. An
     * existing companion short-circuits the search without advancing searchStep.
     */
    private Sheep findCargo(float delta) {
        // Prefer creature's own sheep companion
        if (owner.battle.companion != null) return owner.battle.companion;

        int prevStep = searchStep;
        int nextStep = prevStep + 1;
        if (nextStep > 2) { state = 4; return null; }
        searchStep = nextStep;

        // Unlike the attack search, the urgency factor multiplies the squared radius. Urgency 0
        // gives 0.5*5625 = 2812.5, a radius of about 53 units, and urgency 1 or more gives 5625, a
        // radius of 75.
        float maxDistSq = Math.min(1f, urgency * 0.5f + 0.5f) * 75f * 75f;
        float cx = owner.getPosition().x;
        float cy = owner.getPosition().y;
        Sheep best = null;

        for (int ring = prevStep + 1; ring <= nextStep; ring++) {
            ArrayList<Movable> posList = (ArrayList) owner.world.grid.getColumn(cx, ring).get(0);
            ArrayList<Movable> negList = (ArrayList) owner.world.grid.getColumn(cx, -ring).get(0);
            for (Movable m : posList) {
                if (!isCarriable(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx; float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) { maxDistSq = d2; best = (Sheep) ((MapObjectNode) m).behavior; }
            }
            // Ring 0 has a single column, so the negative side is skipped there to avoid scanning
            // it twice.
            if (ring > 0) {
                for (Movable m : negList) {
                    if (!isCarriable(m)) continue;
                    CGGeometry.CGPoint pos = m.getPosition();
                    float dx = pos.x - cx; float dy = pos.y - cy;
                    float d2 = dx * dx + dy * dy;
                    if (d2 < maxDistSq) { maxDistSq = d2; best = (Sheep) ((MapObjectNode) m).behavior; }
                }
            }
        }
        return best;
    }

    @Override
    public float score(float[] hf, Float h3) {
        // The need read depends on the animation frame. For example, if needThreshold were 0.4, a
        // need of 45 would score 45 and a need of 30 would score 0.
        float base = (owner.getAnimationFrame() == 1) ? hf[5] : hf[6];
        if (base > GameRules.needThreshold * 100f) return base;
        return 0f;
    }

    @Override
    public int start(float urgency) {
        state = 0; searchStep = -1;
        this.urgency = urgency;
        maxCount = (int) (Math.round(Math.random() * 3.0) + 1L);
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float dt) {
        switch (state) {
            case 0: { // Calculate
                // A special or busy owner ends the action at once with 2.
                if (owner.isSpecialState() || owner.isBusy()) { state = 4; return 2; }
                Sheep cargo = findCargo(dt);
                // An empty scan keeps state 0, so the next update tries the next ring until
                // findCargo gives up.
                if (cargo == null) return 0;
                NeedsController.approachTarget(owner, cargo);
                state = 1;
                return 0;
            }
            case 1: // MoveTo
                // Once the owner is in love, the companion is pointed back at the owner and the
                // pickup phase begins.
                if (owner.isInLove()) {
                    state = 2;
                    owner.battle.companion.setTarget(owner);
                    return 0;
                }
                // The move is abandoned if the companion is gone, affection has fallen below -10,
                // or the owner is jumping while the companion targets another unit.
                if (owner.battle.companion == null || owner.battle.affection < -10f
                        || (owner.isJumping() && owner.battle.companion.getTarget() != null
                            && owner.battle.companion.getTarget() != owner)) {
                    state = 4;
                    return 0;
                }
                return 0;
            case 2: // Pickup
                if (owner.isIdle()) {
                    state = 3; return 0;
                }
                if (owner.battle.companion == null) { state = 4; return 0; }
                return 0;
            case 3: return 1; // FINISHED
            case 4: return 2; // ACTION FINISHED
            case 5: // Repeat — re-scan
                // searchStep is not reset here, so a repeat scan continues from the last ring
                // reached.
                if (owner.isJumping()) return 0;
                Sheep cargo = findCargo(dt);
                if (cargo == null) return 0;
                NeedsController.approachTarget(owner, cargo);
                state = 1;
                return 0;
            default: return 0;
        }
    }

    @Override
    public int finish() {
        // The companion's target is cleared only when it still points at this owner, leaving other
        // claims untouched.
        if (owner.battle.companion != null) {
            if (owner.battle.companion.getTarget() == owner) {
                owner.battle.companion.setTarget(null);
            }
            owner.battle.companion = null;
            if (owner.isJumping()) owner.updateFrame(false);
        }
        // State 4 gives 2, state 3 gives 4, and every other state gives 1.
        return (state == 4) ? 2 : (state == 3) ? 4 : 1;
    }

    @Override
    public int getPriority() {
        switch (state) {
            case 2: case 3: return -1;
            case 4: return 0;
            default: return (owner.getAnimationFrame() == 1) ? 5 : 6;
        }
    }

}
