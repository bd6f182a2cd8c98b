/*
 * Pairs the owner with a nearby willing BattleUnit, waits for both to reach the in-love and idle
 * states, and can repeat the pairing up to a random count. start skips the search when a partner
 * already exists. Otherwise findAlly widens a ring search each call, and
 * NeedsController.pairCreatures links the two units. tick drives the repeats through onRepeat,
 * shouldRepeat alternates a pulse while moving, and finish unlinks both units.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

import app.game.GameRules;
import app.game.Movable;

public class FollowAllyBehavior extends Behavior {

    private int state = 0;
    private int searchStep = -1;
    private float urgency = 0f;
    private boolean wasActive = false;

    public FollowAllyBehavior(BattleUnit owner) { super(owner); }

    /**
     * A candidate must be another BattleUnit that is not ready, has no partner or companion, has
     * positive affection (NaN fails too), shows a different animation frame from the owner, can
     * block its own type, and is not in mode two.
     */
    private boolean isValidAlly(Movable m) {
        if (!(m instanceof BattleUnit) || m == owner) return false;
        BattleUnit bu = (BattleUnit) m;
        if (bu.battle.ready || bu.battle.partner != null || bu.battle.companion != null) return false;
        if (!(bu.battle.affection > 0f)) return false;
        if (bu.getAnimationFrame() == owner.getAnimationFrame()) return false;
        if (!bu.canBlock(bu.getTypeId()) || bu.isModeTwo()) return false;
        return true;
    }

    private BattleUnit findAlly(float delta) {
        int prevStep = searchStep;
        int nextStep = prevStep + 1;
        if (nextStep > 2) { state = 4; return null; }
        searchStep = nextStep;

        // The squared radius is 2812.5 at urgency 0, about 53 units, and 5625 at urgency 1 or
        // more.
        float maxDistSq = Math.min(1f, urgency * 0.5f + 0.5f) * 75f * 75f;
        float cx = owner.getPosition().x;
        float cy = owner.getPosition().y;
        BattleUnit best = null;

        for (int ring = prevStep + 1; ring <= nextStep; ring++) {
            ArrayList<Movable> posList = (ArrayList) owner.world.grid.getColumn(cx, ring).get(0);
            ArrayList<Movable> negList = (ArrayList) owner.world.grid.getColumn(cx, -ring).get(0);
            for (Movable m : posList) {
                if (!isValidAlly(m)) continue;
                CGGeometry.CGPoint pos = m.getPosition();
                float dx = pos.x - cx; float dy = pos.y - cy;
                float d2 = dx * dx + dy * dy;
                if (d2 < maxDistSq) {
                    BattleUnit candidate = (BattleUnit) m;
                    // A locked candidate inside the radius is skipped without shrinking the
                    // radius, so a farther unlocked unit can still win.
                    if (!candidate.battle.locked) { maxDistSq = d2; best = candidate; }
                }
            }
            // Ring 0 is a single column, so its negative side is not scanned a second time.
            if (ring > 0) {
                for (Movable m : negList) {
                    if (!isValidAlly(m)) continue;
                    CGGeometry.CGPoint pos = m.getPosition();
                    float dx = pos.x - cx; float dy = pos.y - cy;
                    float d2 = dx * dx + dy * dy;
                    if (d2 < maxDistSq) {
                        BattleUnit candidate = (BattleUnit) m;
                        if (!candidate.battle.locked) { maxDistSq = d2; best = candidate; }
                    }
                }
            }
        }
        return best;
    }

    @Override
    public float score(float[] hf, Float h3) {
        float base = (owner.getAnimationFrame() == 1) ? hf[5] : hf[6];
        if (base > GameRules.needThreshold * 100f) return base;
        return 0f;
    }

    @Override
    public int start(float urgency) {
        state = 0;
        
        // An existing partner sends the machine straight to the move phase, skipping findAlly.
        if (owner.battle.partner != null) {
        	
            state = 1; // Re-use the existing partner directly
            
        }
        
        searchStep = -1;
        this.urgency = urgency;
        maxCount = (int) (Math.round(Math.random() * 3.0) + 1L);
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float dt) {
        switch (state) {
            case 0: { // Calculate
                if (owner.isSpecialState() || owner.isBusy()) { state = 4; return 2; }
                BattleUnit ally = findAlly(dt);
                if (ally == null) return 0;
                NeedsController.pairCreatures(owner, ally);
                state = 1;
                return 0;
            }
            case 1: // MoveTo — wait for partner to arrive
                // Either unit's affection dropping below -10, or losing the partner, ends the
                // pairing.
                if (owner.battle.partner == null || owner.battle.affection < -10f
                        || owner.battle.partner.battle.affection < -10f) { state = 4; return 0; }
                if (owner.isInLove()) { state = 2; }
                return 0;
            case 2: // Pairing
                if (owner.isIdle()) { state = 3; return 0; }
                if (owner.battle.partner == null) { state = 4; return 0; }
                return 0;
            case 3: return 1; // FINISHED
            case 4: return 2; // ACTION FINISHED
            case 5: // Repeat
                if (owner.isJumping()) return 0;
                BattleUnit p = owner.battle.partner;
                if (p == null) { state = 4; return 2; }
                NeedsController.pairCreatures(owner, p);
                state = 1;
                return 0;
            default: return 0;
        }
    }

    @Override
    protected void onRepeat() { state = 5; }

    @Override
    public int finish() {
        // The link is broken on both sides and the partner is returned to idle before any jumping
        // frame is reset.
        BattleUnit p = owner.battle.partner;
        if (p != null) {
            owner.battle.partner = null;
            p.battle.partner = null;
            p.battle.returnToIdle();
            if (p.isJumping()) p.updateFrame(false);
            if (owner.isJumping()) owner.updateFrame(false);
        }
        return (state == 4) ? 2 : (state == 3) ? 4 : 1;
    }

    @Override
    public int shouldRepeat() {
        // Returns 1 once per stretch in state 1, then 0 on the next call.
        if (!wasActive && state == 1) { wasActive = true; return 1; }
        wasActive = false;
        return 0;
    }

    @Override
    public int getPriority() {
        switch (state) {
            case 2: case 3: return -1;
            case 4: return 0;
            default: return (owner.getAnimationFrame() == 1) ? 5 : 6;
        }
    }

    @Override
    public int tick() {
        if (state == 2) return 0;
        float t = owner.actionTime;
        if (t - lastValue > 3f) stepCount = 0;
        lastValue = t;
        stepCount++;
        if (stepCount <= maxCount && owner.battle.partner != null) {
            onRepeat();
            return 0;
        }
        return 2;
    }

}
