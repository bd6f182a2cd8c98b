/*
 * Looks for an entity just above the unit and moves the unit to a point 40 below it. The unit then
 * falls asleep for a random spell and wakes when the battle is warm enough. update moves through
 * phases: 0 scans, 1 waits for the unit to be idle and puts it to sleep, 5 waits until it is
 * sleeping and sets the timer, 2 counts down to waking, 3 reports done, and 4 reports giving up.
 * startTimer lets a caller jump straight into the countdown.
 */
package app.creature2;

import app.entities.WorldEntity;
import app.game.Movable;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;
import java.util.List;

public class SearchBehavior extends Behavior {

    /**
     * Counts down on every update, whatever the phase.
     */
    protected float timer;
    private float   startDistance;
    private int     phase;
    /**
     * Stays at Float.MAX_VALUE until the first scan writes a destination.
     */
    private float   bestX;
    private float   bestY;

    public SearchBehavior(BattleUnit owner) {
        super(owner);
        startDistance = 0;
        phase = 0;
        bestX = Float.MAX_VALUE;
        bestY = Float.MAX_VALUE;
    }

    private boolean scanTargets() {
        List<WorldEntity> targets = new ArrayList<WorldEntity>();
        // Candidates come from the second list of the owner's primary and secondary grid columns.
        // Only live WorldEntity instances are kept.
        ArrayList<ArrayList<Movable>> idx = owner.world.grid.primaryColumn(owner.gridSlot);
        ArrayList<ArrayList<Movable>> mirrorIdx = owner.world.grid.secondaryColumn(owner.gridSlot);
        if (idx != null) {
            for (Movable o : idx.get(1)) {
                if (!o.isAlive())
                    continue;
                if (o instanceof WorldEntity) {
                    targets.add((WorldEntity) o);
                }
            }
        }
        if (mirrorIdx != null) {
            for (Movable o : mirrorIdx.get(1)) {
                if (!o.isAlive())
                    continue;
                if (o instanceof WorldEntity) {
                    targets.add((WorldEntity) o);
                }
            }
        }
        WorldEntity target = null;
        float progress = Float.MAX_VALUE;
        CGGeometry.CGPoint p = owner.getPosition();
        int count = 0;
        // count records how often the best candidate improves, not how many candidates exist.
        // Difficulty 0 allows one improvement, and difficulty 1 allows four.
        float maxTargets = startDistance * 3 + 1;
        for (WorldEntity o : targets) {
            CGGeometry.CGPoint q = o.getPosition();
            float offX = q.x - p.x;
            float offY = q.y - p.y;
            // A candidate must lie horizontally within its own speed plus 40, and vertically more
            // than 0 and less than 40 above the owner. The vertical offset counts double: with the
            // owner at (100, 50) and a target at (110, 70), the score is 100 + 800 = 900.
            if (Math.abs(offX) < o.getSpeed() + 40 && 0 < offY && offY < 40) {
                float d = offX * offX + offY * offY * 2;
                if (d < progress) {
                    count++;
                    progress = d;
                    target = o;
                }
            }
        }

        if (count > maxTargets)
            return false;

        // Finding no candidate still counts as success, and the unit stays where it is.
        if (target == null) {
            bestX = p.x;
            bestY = p.y;
            return true;
        } else {
            bestX = p.x;
            float offY = target.getPosition().y;
            if (offY >= p.y)
                offY -= 40;
            else
                offY -= 0;
            bestY = offY;
            // A target at y 70 gives bestY 30. If bestY lies inside the world height, the owner
            // moves there and the scan succeeds. Otherwise the owner steps 20 plus the target's
            // speed ahead in its facing direction, and the scan fails.
            if (0 < bestY && bestY < owner.world.getWorldHeight()) {
                owner.moveTo(bestX, bestY);
                return true;
            } else {
                float d;
                if (owner.facing == 1)
                    d = p.x + 20 + target.getSpeed();
                else
                    d = p.x - 20 - target.getSpeed();

                owner.moveTo(d, p.y);
            }
        }
        return false;
    }

    @Override
    public float score(float[] c, Float bias) {
        float lost = c[2];

        // Scores only when c[2] is above 50, and then returns it unchanged.
        if (lost > 50) {
            return lost;
        } else {
            return 0;
        }
    }

    @Override
    public int finish() {
        return 1;
    }

    @Override
    public int getPriority() {
        // Priority is 2 while active, -1 during the countdown or after waking, and 0 once the
        // search has given up.
        switch (phase) {
            case 2:
            case 3:
                return -1;
            case 4:
                return 0;
            default:
                return 2;
        }
    }

    @Override
    public int start(float difficulty) {
        timer = 0;
        phase = 0;
        startDistance = difficulty;
        return 0;
    }

    @Override
    public int update(float delta) {
        timer -= delta;
        switch (phase) {
            case 0:
                // A failed scan ends the behaviour at once with a return of 2.
                if (scanTargets()) {
                    phase = 1;
                } else {
                    phase = 4;
                    return 2;
                }
                break;
            case 1:
                if (owner.isIdle()) {
                    owner.fallAsleep();
                    phase = 5;
                }
                break;
            case 2:
                if (timer <= 0) {
                    // Wakes only once the timer has run out and the unit is not cold.
                    if (owner.battle.temperature >= 0) {
                        owner.wakeUp();
                        phase = 3;
                        return 1;
                    }
                }
                break;
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                if (owner.isSleeping()) {
                    // Sleeping starts a wait of 6 to 16 seconds before resting.
                    timer = 6 + owner.world.random.nextFloat() * 10f;
                    phase = 2;
                } else if (owner.isJumping()) {
                    phase = 4;
                }
                break;
        }
        return 0;
    }

    public float getTimer() {
        return timer;
    }

    /**
     * Skips the scan and the sleep checks, so update goes straight to the wake countdown with the
     * given time.
     */
    public void startTimer(float time) {
        phase = 2;
        timer = time;
    }
}
