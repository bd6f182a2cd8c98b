/*
 * Easing actions that wrap an inner interval action, take its duration, and in update bend the
 * normalized time t through a curve before handing it to the inner action's update. The base class
 * retains the inner action and forwards start and stop to it. It deep-copies the inner action on
 * copy and releases it on dealloc. The rate and elastic subclasses add one parameter, which is
 * kept through copy and reverse. Reverse wraps the reversed inner action in the same ease or its
 * mirrored in/out partner.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * Base class for Easing actions
 */
public class CCActionEase extends CCActionInterval {
	/**
	 * Used by the elastic curves as sin((t - s) * 2π / period), so one period of normalized time
	 * is one full sine cycle.
	 */
	protected static final float M_PI_X_2 = (float) Math.PI * 2;

	/**
	 * The inner action
	 */
	protected CCActionInterval other;

	/**
	 * The one-argument initWithAction is dispatched dynamically, so for an elastic subclass this
	 * factory gives the default period 0.3.
	 */
	public static <T extends CCActionEase> T actionWithAction(Class<T> cls, CCActionInterval action) {
		T action1 = alloc(cls);
		((CCActionEase) action1).initWithAction(action);
		return action1;
	}

	@Override
	protected void copy(Object source) {
		CCActionEase copy = (CCActionEase) source;
		super.copy(copy);
		// The inner action is copied too, so the original and the copy never step the same inner
		// state.
		other = (CCActionInterval) copy.other.copy();
	}

	@Override
	public void dealloc() {
		// Balances the retain taken in initWithAction.
		other.release();
		super.dealloc();
	}

	public void initWithAction(CCActionInterval action) {
		// The wrapper's duration comes from the inner action, so both reach t = 1 together.
		super.initWithDuration(action.duration());

		this.other = (CCActionInterval) action.retain();
	}

	@Override
	public CCActionInterval reverse() {
		// getClass() keeps the concrete ease type; subclasses with a parameter override this so
		// the parameter is carried over.
		return actionWithAction(getClass(), other.reverse());
	}

	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		// Runs after super so this action's target is set before the inner action starts on the
		// same target.
		other.startWithTarget(aTarget);
	}

	@Override
	public void stop() {
		other.stop();
		super.stop();
	}

	@Override
	public void update(float t) {
		// The base ease passes t through unchanged, a linear mapping.
		this.other.update(t);
	}

	/**
	 * Eases a CCActionInterval in with the given rate.
	 */
	public static class CCEaseIn extends CCEaseRateAction {
		@Override
		public void update(float t) {
			// Rate 2, t = 0.5 gives 0.25, so progress starts slowly.
			this.other.update((float) Math.pow(t, this.rate));
		}
	}

	/** 
	 * Eases a CCActionInterval out with the given rate.
	 */
	public static class CCEaseOut extends CCEaseRateAction {
		@Override
		public void update(float t) {
			// Rate 2, t = 0.25 gives 0.5, so progress starts fast.
			this.other.update((float) Math.pow(t, 1 / this.rate));
		}
	}

	/**
	 * Eases a CCActionInterval in and out with the given rate.
	 */
	public static class CCEaseInOut extends CCEaseRateAction {
		@Override
		public CCActionInterval reverse() {
			// Keeps the same rate, unlike the reciprocal used by CCEaseRateAction.reverse, since
			// an in-out curve is symmetric.
			return CCEaseRateAction.actionWithAction(getClass(), other.reverse(), this.rate);
		}

		@Override
		public void update(float t) {
			// Rate 2, t = 0.75: sign is -1 and t becomes 1.5, so -0.5 * ((-0.5)^2 - 2) = 0.875.
			int sign = 1;
			// The rate is truncated before the parity test, so rate 2.5 counts as even.
			if (((int) this.rate % 2) == 0) {
				sign = -1;
			}
			// Doubling maps the first half onto [0,1) for the ease-in branch; rate 2, t = 0.25
			// gives 0.5 * 0.5^2 = 0.125.
			t *= 2;
			if (t < 1) {
				this.other.update(0.5f * (float) Math.pow(t, this.rate));
			} else {
				// With rate 3 and t=1.5: 0.5*((-0.5)^3 + 2) gives 0.9375, reaching 1 at the end of
				// the span.
				this.other.update(sign * 0.5f * ((float) Math.pow(t - 2, this.rate) + sign * 2));
			}
		}
	}

	public static class CCEaseRateAction extends CCActionEase {
		/** rate value for the actions */
		protected float rate;

		public static <T extends CCEaseRateAction> T actionWithAction(Class<T> cls, CCActionInterval action, float rate) {
			T action1 = alloc(cls);
			((CCEaseRateAction) action1).initWithAction(action, rate);
			return action1;
		}

		@Override
		public void copy(Object source) {
			CCEaseRateAction copy = (CCEaseRateAction) source;
			super.copy(copy);
			// The rate is copied after super.copy has already deep-copied the inner action.
			rate = copy.rate;
		}

		@Override
		public void dealloc() {
			super.dealloc();
		}

		public void initWithAction(CCActionInterval action, float aRate) {
			super.initWithAction(action);
			// Goes through setRate, so an override of setRate also sees the initial rate.
			this.setRate(aRate);
		}

		public float rate() {
			return rate;
		}

		@Override
		public CCActionInterval reverse() {
			// An ease-in with rate 2 reverses to the same class with rate 0.5 around the reversed
			// inner action.
			return actionWithAction(getClass(), other.reverse(), 1 / this.rate);
		}

		public void setRate(float rate) {
			this.rate = rate;
		}
	}

	/**
	 * Eases exponential in action.
	 */
	public static class CCEaseExponentialIn extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse());
		}

		@Override
		public void update(float t) {
			// t = 0 is passed on as exactly 0.
			if (t != 0) {
				t = (float) Math.pow(2, 10 * (t / 1 - 1)) - 1f * 0.001f;
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases exponential out action.
	 */
	public static class CCEaseExponentialOut extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse());
		}

		@Override
		public void update(float t) {
			if (t != 1) {
				// t = 0.5 gives 1 - 2^-5 = 0.96875; t = 1 takes the else branch and stays exactly
				// 1.
				t = (-(float) Math.pow(2, -10 * t / 1)) + 1;
			} else {
				t = 1;
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases exponential in/out action.
	 */
	public static class CCEaseExponentialInOut extends CCActionEase {
		@Override
		public void update(float t) {
			// Same as doubling t; t = 0.25 becomes 0.5, giving 0.5 * 2^-5 = 0.015625.
			t /= 0.5f;
			if (t < 1) {
				t = 0.5f * (float) Math.pow(2, 10 * (t - 1));
			} else {
				t = 0.5f * (-(float) Math.pow(2, -10 * (t - 1)) + 2);
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases sine in action.
	 */
	public static class CCEaseSineIn extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse());
		}

		@Override
		public void update(float t) {
			// Computes 1 - cos(tπ/2); t = 0.5 gives about 0.2929.
			t = (-1 * ((float) Math.cos(t * ((float) Math.PI / 2) /*1 == 90 degrees*/))) + 1;
			this.other.update(t);
		}
	}

	/**
	 * Eases sine out action.
	 */
	public static class CCEaseSineOut extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse());
		}

		@Override
		public void update(float t) {
			// t = 0.5 gives sin(π/4), about 0.7071.
			this.other.update((float) Math.sin(t * (float) Math.PI / 2));
		}
	}

	/**
	 * Eases sine in/out action.
	 */
	public static class CCEaseSineInOut extends CCActionEase {
		@Override
		public void update(float t) {
			// Computes (1 - cos(πt)) / 2; t = 0.25 gives about 0.1464.
			this.other.update(-0.5f * ((float) Math.cos(Math.PI * t) - 1f));
		}
	}

	/**
	 * Ease Elastic base class.
	 */
	public static class CCEaseElastic extends CCActionEase {

		/**
		 * Oscillation period in normalized time; smaller values give more wobbles.
		 */
		protected float period_;

		public static <T extends CCEaseElastic> T actionWithAction(Class<T> cls, CCActionInterval action, float period) {
			T action1 = alloc(cls);
			((CCEaseElastic) action1).initWithAction(action, period);
			return action1;
		}

		@Override
		protected void copy(Object source) {
			CCEaseElastic copy = (CCEaseElastic) source;
			super.copy(copy);
			period_ = copy.period_;
		}

		@Override
		public void initWithAction(CCActionInterval action) {
			// Routes the one-argument init to the default period 0.3.
			initWithAction(action, 0.3f);
		}

		/** Initializes/Sets the inner action and the period */
		public void initWithAction(CCActionInterval action, float period) {
			super.initWithAction(action);
			period_ = period;
		}

		/** getter of period */
		public float period() {
			return period_;
		}

		@Override
		public CCActionInterval reverse() {
			return null;
		}

		/** setter of period */
		public void setPeriod(float period) {
			this.period_ = period;
		}
	}

	/**
	 * Eases elastic in action.
	 */
	public static class CCEaseElasticIn extends CCEaseElastic {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseElasticOut.class, other.reverse(), period_);
		}

		@Override
		public void update(float t) {
			// The ends are passed unchanged so the curve starts at 0 and ends at 1; between them
			// the value can fall below 0.
			if (t == 0 || t == 1) {
				// do nothing
			} else {
				t = t - 1;
				// A quarter-period shift: as t nears 1, the sine term nears sin(-π/2) = -1 and the
				// result nears 1.
				float s = period_ / 4;
				t = (float) -(Math.pow(2, 10 * t) * Math.sin((t - s) * M_PI_X_2 / period_));
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases elastic out action.
	 */
	public static class CCEaseElasticOut extends CCEaseElastic {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseElasticIn.class, other.reverse(), period_);
		}

		@Override
		public void update(float t) {
			if (t == 0 || t == 1) {
				// do nothing
			} else {
				float s = period_ / 4;
				// As t nears 0, 2^0 * sin(-π/2) + 1 gives 0, matching the fixed start.
				t = (float) ((Math.pow(2, -10 * t) * Math.sin((t - s) * M_PI_X_2 / period_)) + 1);
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases elastic in/out action.
	 */
	public static class CCEaseElasticInOut extends CCEaseElastic {
		@Override
		public CCActionInterval reverse() {
			return CCEaseElastic.actionWithAction(getClass(), other.reverse(), period_);
		}

		@Override
		public void update(float t) {
			if (t == 0 || t == 1) {
				// do nothing
			} else {
				t = t * 2;
				float newT = 0;
				if (period_ == 0) {
					// The zero period is replaced in the field itself with 0.45, so later updates
					// and copies keep that value.
					period_ = 0.3f * 1.5f;
				}
				float s = period_ / 4;
				t = t - 1;
				// Both halves meet at t = 0: the first gives -0.5 * sin(-π/2) = 0.5 and the second
				// gives 0.5 * (-1) + 1 = 0.5.
				if (t < 0) {
					newT = (float) (-0.5 * (Math.pow(2, 10 * t) * Math.sin((t - s) * M_PI_X_2 / period_)));
				} else {
					newT = (float) ((Math.pow(2, -10 * t) * Math.sin((t - s) * M_PI_X_2 / period_) * 0.5) + 1);
				}
				t = newT;
			}
			this.other.update(t);
		}
	}

	/**
	 * Ease Bounce base class.
	 */
	public static class CCEaseBounce extends CCActionEase {
		protected float bounceTime(float t) {
			// Parabolas with breakpoints 4/11, 8/11 and 10/11; 7.5625 * (4/11)^2 = 1, so the first
			// arc reaches 1, and t = 0.5 gives 7.5625 * 0.04545^2 + 0.75 ≈ 0.7656.
			if (t < 0.36363636363636365) {
				return 7.5625f * t * t;
			} else if (t < 0.7272727272727273) {
				t -= 0.54545456f;
				return 7.5625f * t * t + 0.75f;
			} else if (t < 0.90909090909090909) {
				t -= 0.8181818f;
				return 7.5625f * t * t + 0.9375f;
			} else {
				t -= 0.95454544f;
				return 7.5625f * t * t + 0.984375f;
			}
		}
	}

	/**
	 * Eases bounce in action.
	 */
	public static class CCEaseBounceIn extends CCEaseBounce {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseBounceOut.class, other.reverse());
		}

		@Override
		public void update(float t) {
			// Mirrors the bounce curve in both axes, so the bounces come at the start.
			t = 1 - bounceTime(1 - t);
			this.other.update(t);
		}
	}

	/**
	 * Eases bounce out action.
	 */
	public static class CCEaseBounceOut extends CCEaseBounce {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseBounceIn.class, other.reverse());
		}

		@Override
		public void update(float t) {
			t = bounceTime(t);
			this.other.update(t);
		}
	}

	/**
	 * Eases bounce in/out action.
	 */
	public static class CCEaseBounceInOut extends CCEaseBounce {
		@Override
		public void update(float t) {
			// At t = 0.5 the else branch gives 0.5 * bounceTime(0) + 0.5 = 0.5, joining the halved
			// mirrored first half.
			t *= 2;
			if (t < 1) {
				t = 0.5f * (1 - bounceTime(1 - t));
			} else {
				t = 0.5f * bounceTime(t - 1) + 0.5f;
			}
			this.other.update(t);
		}
	}

	/**
	 * Eases Back In action.
	 */
	public static class CCEaseBackIn extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseBackOut.class, other.reverse());
		}

		@Override
		public void update(float t) {
			float overshoot = 1.70158f;

			// t = 0.5 gives 0.25 * (2.70158 * 0.5 - 1.70158) ≈ -0.0877, a dip below 0 before the
			// curve rises to 1.
			t = t * t * ((overshoot + 1) * t - overshoot);
			this.other.update(t);
		}
	}

	/**
	 * Eases Back Out action.
	 */
	public static class CCEaseBackOut extends CCActionEase {
		@Override
		public CCActionInterval reverse() {
			return actionWithAction(CCEaseBackIn.class, other.reverse());
		}

		@Override
		public void update(float t) {
			float overshoot = 1.70158f;

			t = t - 1;
			// Shifting t by -1 makes the curve end at 1; t = 0.5 gives about 1.0877, an overshoot
			// past 1.
			t = t * t * ((overshoot + 1) * t + overshoot) + 1;
			this.other.update(t);
		}
	}

	/**
	 * Eases Back InOut action.
	 */
	public static class CCEaseBackInOut extends CCActionEase {
		@Override
		public void update(float t) {
			// A larger overshoot, about 2.5949; at t = 0.5 the else branch gives (-(s+1) + s)/2 +
			// 1 = 0.5, so the halves meet.
			float overshoot = 1.70158f * 1.525f;

			t = t * 2;
			if (t < 1) {
				t = (t * t * ((overshoot + 1) * t - overshoot)) / 2;
			} else {
				t = t - 2;
				t = (t * t * ((overshoot + 1) * t + overshoot)) / 2 + 1;
			}
			this.other.update(t);
		}
	}

}
