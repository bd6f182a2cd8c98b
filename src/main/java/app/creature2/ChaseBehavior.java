/*
 * Chases the nearest suitable entity. After start, update scans grid columns in widening bands
 * until it finds a target or gives up, then hands the target to the owner and runs a small state
 * machine. The state (0 searching, 1 chasing, 2 holding, 3 done after holding, 4 given up, 5 after
 * the prey check, 6 resumed by onRepeat) decides both update's return value and getPriority.
 * finish records the last target so the next search skips it, until a new chase clears that
 * record.
 */
package app.creature2;

import app.entities.WorldEntity;
import app.game.Movable;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

public class ChaseBehavior extends Behavior {

    protected float     elapsed;
    private int         state;
    private WorldEntity target;
    /**
     * The previous run's target. isChaseable rejects it, and chaseTarget clears it once a new
     * chase begins.
     */
    private WorldEntity targetPrevious;
    private int         searchLevel;
    private float       difficulty;
    private boolean     readyToChase;

    public ChaseBehavior(BattleUnit owner) {
        super(owner);
        state = 0;
        target = null;
        targetPrevious = null;
        searchLevel = 0;
        difficulty = 0;
        readyToChase = false;
    }

    /**
     * Accepts only entities whose water level is above their max scale, and never the previous
     * target.
     */
    private boolean isChaseable(Movable item) {
        if (item != targetPrevious && item instanceof WorldEntity) {
            WorldEntity entity = (WorldEntity) item;
            if (entity.behavior.getWaterLevel() > entity.behavior.getMaxScale()) {
                return true;
            }
        }
        return false;
    }

    private void findTarget(float delta) {
        // start sets searchLevel to -1, so the first call scans bands 0 to 1 and the second scans
        // bands 2 to 3. The third call gives up by setting state 4.
        int nextLevel = searchLevel + 2;
        if (nextLevel > 4) {
            state = 4;
            return;
        }
        searchLevel = nextLevel;
        // The limit applies to squared distance. Difficulty 0 gives norm 0.2 and a limit of 8000,
        // about 89 units; difficulty 1 or more gives 40000, which is 200 units.
        float norm = Math.min(1.0f, difficulty * 0.8f + 0.2f);
        float maxDistance = 200 * 200 * norm;

        CGGeometry.CGPoint position = owner.getPosition();
        float x = position.x;
        float y = position.y;
        for (int j = searchLevel - 1; j <= searchLevel; j++) {
            // Each band j is scanned at both j and -j around the owner's x, and only the second
            // list of each column result is examined.
            ArrayList<ArrayList<Movable>> result = owner.world.grid.getColumn(x, j);
            ArrayList<ArrayList<Movable>> mirrorResult = owner.world.grid.getColumn(x, -j);
            for (Movable o : result.get(1)) {
                if (!isChaseable(o))
                    continue;
                CGGeometry.CGPoint p = o.getPosition();
                float px = p.x - x;
                float py = p.y - y;
                float d = px * px + py * py;
                // Each closer candidate lowers the limit, so the closest chaseable entity in range
                // ends up as the target.
                if (d < maxDistance) {
                    maxDistance = d;
                    target = (WorldEntity) o;
                }
            }
            for (Movable o : mirrorResult.get(1)) {
                if (!isChaseable(o))
                    continue;
                CGGeometry.CGPoint p = o.getPosition();
                float px = p.x - x;
                float py = p.y - y;
                float d = px * px + py * py;
                if (d < maxDistance) {
                    maxDistance = d;
                    target = (WorldEntity) o;
                }
            }
        }
    }

    private void chaseTarget() {
        owner.chaseTarget(target);
        targetPrevious = null;
        state = 1;
    }

    @Override
    public float score(float[] c, Float bias) {
        // A hunt value above 50 dominates; otherwise any positive chase value scores. For example,
        // hunt 60 with chase 20 scores 62, hunt 30 with chase 10 scores 13, and hunt 30 with chase
        // 0 scores 0.
        float hunt = c[7];
        float chase = c[9];

        if (hunt > 50) {
            return hunt + chase * 0.1f;
        } else if (chase > 0) {
            return chase + hunt * 0.1f;
        } else {
            return 0;
        }
    }

    @Override
    public int finish() {
        targetPrevious = target;
        target = null;
        // Returns 4 only when the run ended through the holding path, that is, state 3.
        if (state == 3) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public int shouldRepeat() {
        // Returns 1 at most once in a row while chasing, because the flag is set on the first call
        // and cleared on the next.
        if (!readyToChase && state == 1) {
            readyToChase = true;
            return 1;
        }
        readyToChase = false;
        return 0;
    }

    @Override
    public int getPriority() {
        // Priority is 9 while searching or chasing, -1 while holding or after holding ends, and 0
        // once the search has given up.
        switch (state) {
            case 2:
            case 3:
                return -1;
            case 4:
                return 0;
            default:
                return 9;
        }
    }

    @Override
    public Movable getTarget() {
        return target;
    }

    @Override
    public int start(float difficulty) {
        elapsed = 0;
        state = 0;
        target = null;
        searchLevel = -1;
        this.difficulty = difficulty;
        // Allows 1 to 4 repeats before Behavior.tick returns 2.
        maxCount = (int) (1 + Math.round(Math.random() * 3));
        stepCount = 0;
        return 0;
    }

    @Override
    public int update(float delta) {
        elapsed += delta;
        switch (state) {
            case 0:
                // In states 0, 1 and 5, holding something takes precedence over searching and
                // chasing.
                if (owner.isHolding())
                    state = 2;
                else {
                    findTarget(delta);
                    if (target != null) {
                        chaseTarget();
                    }
                }
                return 0;
            case 1:
                if (owner.isHolding())
                    state = 2;
                else {
                    // While the owner is in the air, the chase continues unless the target's water
                    // level has dropped to 0 or below. Once the owner is not jumping, it checks
                    // the target as prey.
                    if (owner.isJumping()) {
                        if (target.behavior.getWaterLevel() <= 0) {
                            target = null;
                            state = 4;
                            return 2;
                        }
                    } else {
                        owner.checkPrey(target);
                        state = 5;
                    }
                }
                return 0;
            case 2:
                if (owner.isHolding()) {
                    return 0;
                } else {
                    state = 3;
                    return 1;
                }
            case 3:
                return 1;
            case 5:
                if (owner.isHolding()) {
                    state = 2;
                    return 0;
                }
                state = 4;
            case 4:
                // intended fall-through
                return 2;
            // This state is entered through onRepeat. It waits until the owner stops jumping, then
            // restarts the chase on the same target, or gives up if there is no target left.
            case 6:
                if (!owner.isJumping()) {
                    if (target == null) {
                        state = 4;
                        return 2;
                    } else {
                        chaseTarget();
                    }
                }
                return 0;
        }
        return 0;
    }

    @Override
    protected void onRepeat() {
        // Called from tick while repeats remain, which moves update into state 6.
        state = 6;
    }
}
