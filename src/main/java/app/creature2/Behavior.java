/*
 * Base class for a unit's behaviours. Subclasses supply start, update and finish, and may override
 * score, shouldRepeat, getPriority and the target accessors, whose defaults return 0 or null. tick
 * counts repeats against maxCount, using the owner's actionTime.
 */
package app.creature2;

import app.game.Movable;

public abstract class Behavior {

    protected final BattleUnit owner;
    protected int              stepCount;
    protected int              maxCount;
    protected float            lastValue;

    public Behavior(BattleUnit owner) {
        stepCount = 0;
        maxCount = 0;
        this.owner = owner;
        lastValue = 0;
    }

    public float score(float[] characteristics, Float bias) {
        return 0;
    }

    public abstract int start(float arg0);

    public abstract int update(float arg0);

    public abstract int finish();

    public int shouldRepeat() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public Movable getTarget() {
        return null;
    }

    /**
     * Counts consecutive ticks, and a gap of more than 3 in owner.actionTime restarts the count.
     * With maxCount 2, the first two ticks call onRepeat and return 0, and the third returns 2.
     */
    public int tick() {
        if (owner.actionTime - lastValue > 3) {
            stepCount = 0;
        }
        lastValue = owner.actionTime;
        stepCount++;
        if (stepCount > maxCount) {
            return 2;
        }
        onRepeat();
        return 0;
    }

    protected void onRepeat() {
    }

    public void setTarget(Movable o) {
    }
}
