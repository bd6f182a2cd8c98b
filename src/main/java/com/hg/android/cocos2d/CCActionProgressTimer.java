/*
 * Animates a CCProgressTimer's percentage linearly over an interval. CCProgressFromTo uses fixed
 * endpoints and reverses by swapping them. CCProgressTo reads its start from the target when it
 * begins, restarting from 0 if the timer is full.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCActionProgressTimer {

    public static class CCProgressFromTo extends CCActionInterval {
        protected float from_;
        protected float to_;

        public static <T extends CCActionProgressTimer.CCProgressFromTo> T actionWithDuration(Class<T> cls, float t, float from, float to) {
            T ft = (T) ((CCProgressFromTo) NSObject.alloc(cls));
            ft.initWithDuration(t, from, to);
            return ft;
        }

        @Override
        protected void copy(Object zone) {
            CCProgressFromTo pft = (CCProgressFromTo) zone;
            super.copy(pft);
            this.to_ = pft.to_;
            this.from_ = pft.from_;
        }

        public void initWithDuration(float t, float from, float to) {
            super.initWithDuration(t);
            this.to_ = to;
            this.from_ = from;
        }

        @Override
        public CCActionInterval reverse() {
            // Same class and duration with the endpoints swapped, so 20→80 reverses to 80→20.
            return CCProgressFromTo.actionWithDuration(getClass(), this.duration_, this.to_, this.from_);
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
        }

        @Override
        public void update(float time) {
            CCProgressTimer t = (CCProgressTimer) this.target_;
            float from = this.from_;
            // Linear interpolation; for example, from 20 to 80 at time 0.5 gives 50.
            t.setPercentage(from + ((this.to_ - from) * time));
        }
    }

    public static class CCProgressTo extends CCActionInterval {
        protected float from_;
        protected float to_;

        public static <T extends CCActionProgressTimer.CCProgressTo> T actionWithDuration(Class<T> cls, float t, float p) {
            T ft = (T) ((CCProgressTo) NSObject.alloc(cls));
            ft.initWithDuration(t, p);
            return ft;
        }

        @Override
        protected void copy(Object zone) {
            CCProgressTo pft = (CCProgressTo) zone;
            // Copies the interval state through super, then both endpoints.
            super.copy(pft);
            this.to_ = pft.to_;
            this.from_ = pft.from_;
        }

        public void initWithDuration(float t, float p) {
            super.initWithDuration(t);
            this.to_ = p;
        }

        @Override
        public void startWithTarget(NSObject aTarget) {
            super.startWithTarget(aTarget);
            // The start is taken when the action begins, not when it is created, so reusing the
            // action continues from wherever the timer is.
            this.from_ = ((CCProgressTimer) this.target_).percentage();
            // A full timer restarts from 0, so a 100→100 run sweeps the whole range instead of
            // standing still.
            if (this.from_ == 100.0f) {
                this.from_ = 0.0f;
            }
        }

        @Override
        public void update(float time) {
            CCProgressTimer t = (CCProgressTimer) this.target_;
            float from = this.from_;
            t.setPercentage(from + ((this.to_ - from) * time));
        }
    }

}
