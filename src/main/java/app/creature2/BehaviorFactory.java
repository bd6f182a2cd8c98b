/*
 * Builds the complete set of behaviours for one unit in a SparseArray keyed 0 to 13, and defines
 * the two countdown behaviours stored at keys 0 and 2. Every instance gets the same owner. Each
 * countdown behaviour picks a random wait in start and drains it by the frame delta in update.
 */
package app.creature2;

import android.util.SparseArray;

public class BehaviorFactory {

    private static class DelayBehavior extends Behavior {

        private float remaining;

        public DelayBehavior(BattleUnit owner) {
            super(owner);
        }

        @Override
        public int finish() {
            return 1;
        }

        /**
         * Always returns 0, so the repeat counting in Behavior.tick never ends this behaviour.
         */
        @Override
        public int tick() {
            return 0;
        }

        @Override
        public int start(float difficulty) {
            // Random wait in [1, 4) seconds.
            remaining = 1 + (float) Math.random() * 3;
            return 0;
        }

        @Override
        public int update(float delta) {
            remaining -= delta;
            if (remaining <= 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static class IdleBehavior extends Behavior {

        /**
         * These are static, so every idle behaviour shares the same 1 to 2 second wait range.
         */
        private static float minDelay   = 1;
        private static float delayRange = 1;
        private float       remaining;

        public IdleBehavior(BattleUnit owner) {
            super(owner);
        }

        @Override
        public int finish() {
            // Clears the ready flag on the owner's battle when the idle period ends.
            owner.battle.ready = false;
            return 1;
        }

        @Override
        public int start(float difficulty) {
            remaining = minDelay + (float) Math.random() * delayRange;
            return 0;
        }

        @Override
        public int update(float delta) {
            remaining -= delta;
            // Ends only when the countdown has gone negative and the owner is idle or airborne, so
            // it can keep waiting past its deadline.
            if ((owner.isIdle() || owner.isAirborne()) && remaining < 0) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Callers look behaviours up by these keys, and all fourteen are created up front for each
     * unit.
     */
    public static SparseArray<Behavior> createAll(BattleUnit owner) {
        SparseArray<Behavior> all = new SparseArray<Behavior>();
        all.put(0, new DelayBehavior(owner));
        all.put(1, new AttackCreatureBehavior(owner));
        all.put(2, new IdleBehavior(owner));
        all.put(3, new FollowAllyBehavior(owner));
        all.put(4, new AttackTarget(owner));
        all.put(5, new SearchBehavior(owner));
        all.put(6, new ChaseBehavior(owner));
        all.put(7, new MoveToLandmarkBehavior(owner));
        all.put(8, new SeekTargetBehavior(owner));
        all.put(9, new WanderPlan(owner));
        all.put(10, new FollowPlan(owner));
        all.put(11, new CarryCargoBehavior(owner));
        all.put(12, new LightFirePlan(owner));
        all.put(13, new ApproachPlan(owner));
        return all;
    }
}
