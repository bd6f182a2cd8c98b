/*
 * Time-bounded animation actions, built on a shared timing base: step() adds up elapsed time and
 * calls update() with progress clamped to [0,1]. Most leaf actions read the target node's current
 * state in startWithTarget and interpolate from it in update, though a few (CCFadeIn, CCFadeOut,
 * CCBlink, CCDelayTime) need no start state. The composite actions (sequence, spawn, repeat,
 * reverse-time) turn their own progress into progress for their child actions and drive those
 * children through startWithTarget, update and stop. An action is created by a factory that calls
 * an init method, then started with startWithTarget, stepped each tick, and finally stopped.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.util.ArrayList;

/**
 * Base for actions with a fixed duration; elapsed_ counts seconds since start, and isDone reports
 * true once it reaches duration_.
 */
public class CCActionInterval extends CCAction.CCFiniteTimeAction {

	/**
	 * Seconds accumulated by step since the first tick; reset to zero by both initWithDuration and
	 * startWithTarget.
	 */
	protected float elapsed_;

	/**
	 * True until the first step after a start; that step sets elapsed_ to 0 instead of adding dt,
	 * so the first update always receives progress 0.
	 */
	protected boolean firstTick_;

	/**
	 * Cubic bezier whose start point is implicit at the origin; the bezier actions treat every
	 * point here as an offset from the node's start position.
	 */
	public static class ccBezierConfig {
		// Endpoint of bezier

		public float endPositionX;

		public float endPositionY;

		// Bezier control point

		public float controlPoint_1X;

		public float controlPoint_1Y;

		public float controlPoint_2X;

		public float controlPoint_2Y;

		/**
		 * Evaluates one coordinate of a cubic Bernstein polynomial; t=0 gives a and t=1 gives d.
		 * Example a=0,b=0,c=10,d=10 at t=0.5: 0 + 0 + 3·0.25·0.5·10 = 3.75, plus 0.125·10 = 1.25,
		 * total 5.
		 */
		static float bezierat(float a, float b, float c, float d, float t) {

			return (float) ((Math.pow((1 - t), 3) * a) + (3 * t * Math.pow(1 - t, 2) * b) + (3 * Math.pow(t, 2) * (1 - t)
					* c) + (Math.pow(t, 3) * d));

		}
	}

	/**
	 * Allocates an instance of the requested subclass through NSObject.alloc and runs
	 * initWithDuration on it, so one factory serves every subclass.
	 */
	public static <T extends CCActionInterval> T actionWithDuration(Class<T> type, float d) {
		T actionInterval = NSObject.alloc(type);
		actionInterval.initWithDuration(d);
		return actionInterval;
	}

	/**
	 * Plays two actions back to back; longer chains are built as nested pairs.
	 */
	public static final class CCSequence extends CCActionInterval {

		/**
		 * Always two slots: index 0 plays first, index 1 second.
		 */
		protected CCFiniteTimeAction[] actions = new CCFiniteTimeAction[2];

		/**
		 * Fraction of the total duration at which the first child ends; set in startWithTarget.
		 */
		protected float split;

		/**
		 * Index of the child updated on the previous tick, or -1 before any update since the last
		 * start.
		 */
		protected int last;

		public static CCSequence actionOne(CCFiniteTimeAction one, CCFiniteTimeAction two) {
			CCSequence seq = new CCSequence();
			seq.initOne(one, two);
			return seq;
		}

		/**
		 * Folds left, so (a, b, c) becomes seq(seq(a, b), c), stopping at the first null. A lone
		 * action is paired with a plain CCFiniteTimeAction so the result is always a CCSequence.
		 * actions[0] is read unconditionally, so an empty array throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static CCSequence actions(CCFiniteTimeAction... actions) {
			CCFiniteTimeAction prev = actions[0];

			for (int i = 1; i < actions.length; ++i) {
				if (actions[i] != null) {
					prev = actionOne(prev, actions[i]);
				} else {
					break;
				}
			}

			if (!(prev instanceof CCSequence)) {
				prev = actionOne(prev, new CCFiniteTimeAction());
			}

			return (CCSequence) prev;
		}

		/**
		 * Fills this sequence from zone, deep-copying each non-null child so the two sequences do
		 * not share child state.
		 */
		@Override
		protected void copy(Object zone) {
			CCSequence copy = (CCSequence) zone;
			super.copy(copy);
			if (copy.actions[0] != null) {
				actions[0] = (CCFiniteTimeAction) copy.actions[0].copy();
			}
			if (copy.actions[1] != null) {
				actions[1] = (CCFiniteTimeAction) copy.actions[1].copy();
			}
			split = copy.split;
			last = copy.last;
		}

		/**
		 * Releases both children; both slots must be non-null by this point.
		 */
		@Override
		public void dealloc() {

			actions[0].release();
			actions[1].release();

			super.dealloc();
		}

		/**
		 * Total duration is the sum of the children's durations, e.g. 1s + 3s = 4s; the children
		 * are stored without a retain here.
		 */
		public void initOne(CCFiniteTimeAction one, CCFiniteTimeAction two) {

			float d = one.duration() + two.duration();
			super.initWithDuration(d);

			actions[0] = one;
			actions[1] = two;

		}

		/**
		 * Reverses each child and swaps their order, so the reversed second action plays first.
		 */
		@Override
		public CCActionInterval reverse() {
			return CCSequence.actionOne((CCFiniteTimeAction) actions[1].reverse(),
					(CCFiniteTimeAction) actions[0].reverse());
		}

		@Override
		public void startWithTarget(NSObject target) {

			super.startWithTarget(target);
			// Computed at start because duration_ is only final after init. Durations 1 and 3 give
			// split 0.25; a zero total was already replaced by Float.MIN_VALUE in
			// initWithDuration.
			split = actions[0].duration() / duration_;
			last = -1;
		}

		@Override
		public void stop() {

			actions[0].stop();
			actions[1].stop();
			super.stop();
		}

		// CCAction method override

		@Override
		public void update(float t) {

			// Chooses the child and rescales t into its range. With split 0.25: t=0.625 picks
			// child 1 with (0.625−0.25)/0.75 = 0.5, and t=0.125 picks child 0 with 0.125/0.25 =
			// 0.5. split 1 means a zero-length second child, which gets progress 1.
			int found = 0;
			float new_t = 0.0f;

			if (t >= split) {
				found = 1;
				if (split == 1) {
					new_t = 1;
				} else {
					new_t = (t - split) / (1 - split);
				}
			} else {
				found = 0;
				if (split != 0) {
					new_t = t / split;
				} else {
					new_t = 1;
				}
			}

			// If the first tick already lies past split (a long dt or a zero-length first child),
			// the first child is run to completion so its end state is applied before the second
			// child starts.
			if (last == -1 && found == 1) {
				// action[0] was skipped, execute it.
				actions[0].startWithTarget(target_);
				actions[0].update(1.0f);
				actions[0].stop();
			}

			// Switching actions: finish the previous one and start the new one
			if (last != found) {
				// When switching away from a child that was already running, it is driven to 1
				// before it stops, so a large step never leaves it part-way.
				if (last != -1) {
					actions[last].update(1.0f);
					actions[last].stop();
				}
				actions[found].startWithTarget(target_);
			}

			actions[found].update(new_t);
			// Remembered so the next tick starts the current child only once.
			last = found;
		}

	}

	/**
	 * Runs two actions in parallel over the longer of their two durations.
	 */
	public static final class CCSpawn extends CCActionInterval {

		protected CCFiniteTimeAction one;

		protected CCFiniteTimeAction two;

		public static CCSpawn actionOne(CCFiniteTimeAction one, CCFiniteTimeAction two) {
			CCSpawn spawn = new CCSpawn();
			spawn.initOne(one, two);
			return spawn;
		}

		/**
		 * Folds like CCSequence but pads nothing; a one-element array returns actions[0] cast to
		 * CCSpawn, so pass at least two actions unless the first is already a CCSpawn.
		 */
		public static CCSpawn actions(CCFiniteTimeAction... actions) {
			CCFiniteTimeAction prev = actions[0];

			for (int i = 1; i < actions.length; ++i) {
				if (actions[i] != null) {
					prev = actionOne(prev, actions[i]);
				} else {
					break;
				}
			}

			return (CCSpawn) prev;
		}

		/**
		 * Fills this spawn from zone, deep-copying each non-null child.
		 */
		@Override
		protected void copy(Object zone) {
			CCSpawn copy = (CCSpawn) zone;
			super.copy(copy);
			if (copy.one != null) {
				one = (CCFiniteTimeAction) copy.one.copy();
			}
			if (copy.two != null) {
				two = (CCFiniteTimeAction) copy.two.copy();
			}
		}

		@Override
		public void dealloc() {

			one.release();
			two.release();

			super.dealloc();
		}

		/**
		 * Pads the shorter child with a CCDelayTime inside a sequence, so both children span the
		 * same duration and can share one progress t. Example: 2s and 3s give duration 3, and the
		 * first child becomes seq(first, delay 1s). The stored children, padded or not, are then
		 * retained.
		 */
		public void initOne(CCFiniteTimeAction one, CCFiniteTimeAction two) {

			float d1 = one.duration();
			float d2 = two.duration();

			super.initWithDuration(Math.max(d1, d2));

			this.one = one;
			this.two = two;

			if (d1 > d2) {
				this.two = CCSequence.actionOne(two, CCDelayTime.actionWithDuration(CCDelayTime.class, d1 - d2));
			} else if (d1 < d2) {
				this.one = CCSequence.actionOne(one, CCDelayTime.actionWithDuration(CCDelayTime.class, d2 - d1));
			}

			this.one.retain();
			this.two.retain();

		}

		@Override
		public CCActionInterval reverse() {
			// Reverses each child; a padded child reverses to seq(delay, reversed action), so in
			// the reversed spawn the shorter action plays at the end.
			return CCSpawn.actionOne((CCFiniteTimeAction) one.reverse(), (CCFiniteTimeAction) two.reverse());
		}

		@Override
		public void startWithTarget(NSObject target) {

			// super sets target_ first; both children then start on that same target.
			super.startWithTarget(target);
			one.startWithTarget(target_);
			two.startWithTarget(target_);
		}

		@Override
		public void stop() {

			one.stop();
			two.stop();
			super.stop();
		}

		// CCAction method override

		@Override
		public void update(float t) {

			// The same t is valid for both children because initOne padded them to equal
			// durations.
			one.update(t);
			two.update(t);
		}

	}

	/**
	 * Plays another action times_ times, over times_ × its duration.
	 */
	public static class CCRepeat extends CCActionInterval {

		/**
		 * Number of repetitions requested.
		 */
		protected int times_;

		/**
		 * Repetitions completed so far; isDone compares it with times_.
		 */
		protected int total_;

		protected CCFiniteTimeAction other_;

		public static <T extends CCRepeat> T actionWithAction(Class<T> type, CCFiniteTimeAction action, int times) {
			T repeat = NSObject.alloc(type);
			repeat.initWithAction(action, times);
			return repeat;
		}

		/**
		 * Fills this repeat from zone and deep-copies the inner action, which must be non-null.
		 */
		@Override
		protected void copy(Object zone) {
			CCRepeat copy = (CCRepeat) zone;
			super.copy(copy);
			times_ = copy.times_;
			total_ = copy.total_;
			other_ = (CCFiniteTimeAction) copy.other_.copy();
		}

		@Override
		public void dealloc() {

			other_.release();
			super.dealloc();
		}

		/**
		 * Example: an inner action of 0.5s with times 4 gives a 2s repeat; the inner action is
		 * stored without a retain.
		 */
		public void initWithAction(CCFiniteTimeAction action, int times) {

			float d = action.duration() * times;

			super.initWithDuration(d);

			times_ = times;
			other_ = action;
			total_ = 0;
		}

		/**
		 * Finishes when the completed-repetition count reaches times_, not when elapsed time
		 * reaches the duration.
		 */
		@Override
		public boolean isDone() {
			return (total_ == times_);
		}

		@Override
		public CCActionInterval reverse() {
			// Creates the same class around the reversed inner action, keeping the repetition
			// count.
			return CCRepeat.actionWithAction(getClass(), other_.reverse(), times_);
		}

		@Override
		public void startWithTarget(final NSObject target) {
			// The counter is reset before super so a restarted repeat counts from zero again.
			total_ = 0;
			super.startWithTarget(target);
			other_.startWithTarget(target);
		}

		@Override
		public void stop() {

			other_.stop();
			super.stop();
		}

		// CCAction method override

		@Override
		public void update(float dt) {

			// Progress measured in repetitions, e.g. times_=3 and dt=0.5 give t=1.5, halfway
			// through the second repetition.
			float t = times_ * dt;

			// Crossing the end of the current repetition: finish it at 1, count it, and restart
			// the inner action from its start state. Example: times 3, total 0, dt 0.4 gives t 1.2
			// > 1, so total becomes 1 and the next update is max(0, 1.2 − 2) = 0.
			if (t > (total_ + 1)) {

				other_.update(1.0f);
				total_++;
				other_.stop();
				other_.startWithTarget(target_);

				// repeat is over ?
				if (total_ == times_) {

					// so, set it in the original position
					other_.update(0);
				} else {
					// no ? start next repeat with the right update

					// to prevent jerk

					other_.update(Math.max(0f, t - (total_ + 1)));
				}

			}

			else {
				// Progress inside the current repetition, e.g. t=1.5 gives 0.5.
				float r = t % 1.0f;

				// fix last repeat position otherwise it could be 0
				if (dt == 1) {
					r = 1;
					// When total_ was times_ − 1, this increment makes isDone report true on the
					// final tick.
					total_ += 1;
				}
				// Caps the inner progress at 1.
				other_.update(Math.min(r, 1f));

			}
		}

	}

	/**
	 * Shows the frames of a CCAnimation on a CCSprite target, spread evenly over the duration, and
	 * can put the sprite's earlier frame back when it stops.
	 */
	public static class CCAnimate extends CCActionInterval {

		protected CCAnimation animation_;

		/**
		 * When true, startWithTarget records the displayed frame and stop puts it back.
		 */
		protected boolean restoreOriginalFrame;

		/**
		 * Frame shown when the action started; it is null unless restoreOriginalFrame was set at
		 * start.
		 */
		protected CCSpriteFrame origFrame;

		/**
		 * This overload always restores the original frame when the action stops.
		 */
		public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation animation) {
			T animate = NSObject.alloc(type);
			animate.initWithAnimation(animation, true);
			return animate;
		}

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> type, CCAnimation animation,
				boolean restoreOriginalFrame) {
			T animate = NSObject.alloc(type);
			animate.initWithAnimation(animation, restoreOriginalFrame);
			return animate;
		}

		/**
		 * Takes an explicit duration instead of frames × delay.
		 */
		public static <T extends CCAnimate> T actionWithDuration(Class<T> type, float duration, CCAnimation animation,
				boolean restoreOriginalFrame) {
			T animate = NSObject.alloc(type);
			animate.initWithDuration(duration, animation, restoreOriginalFrame);
			return animate;
		}

		public CCAnimation animation() {
			return animation_;
		}

		/**
		 * Shares the animation and original-frame references with zone instead of copying them.
		 */
		@Override
		protected void copy(Object zone) {
			CCAnimate copy = (CCAnimate) zone;
			super.copy(copy);
			animation_ = copy.animation_;
			origFrame = copy.origFrame;
			restoreOriginalFrame = copy.restoreOriginalFrame;
		}

		/**
		 * animation_ must be non-null here; origFrame is released only if one was recorded.
		 */
		@Override
		public void dealloc() {

			animation_.release();
			if (origFrame != null) {
				origFrame.release();
			}

			super.dealloc();
		}

		public void initWithAnimation(CCAnimation animation) {
			initWithAnimation(animation, true);
		}

		public void initWithAnimation(CCAnimation animation, boolean reset) {

			// Duration covers one pass, e.g. 8 frames × 0.1s delay = 0.8s.
			float singleDuration = animation.frames().size() * animation.delay();

			super.initWithDuration(singleDuration);

			restoreOriginalFrame = reset;
			setAnimation(animation);
			origFrame = null;
		}

		public void initWithDuration(float duration, CCAnimation animation, boolean reset) {

			super.initWithDuration(duration);

			restoreOriginalFrame = reset;
			setAnimation(animation);
			origFrame = null;
		}

		/**
		 * Builds a new animation with the frames in reverse order and the same delay, keeping
		 * duration_, the restore flag and this class.
		 */
		@Override
		public CCActionInterval reverse() {

			ArrayList<CCSpriteFrame> oldArray = animation_.frames();
			ArrayList<CCSpriteFrame> newArray = new ArrayList<CCSpriteFrame>(oldArray.size());

			for (int i = oldArray.size() - 1; i >= 0; --i) {
				newArray.add(oldArray.get(i));
			}

			CCAnimation a = CCAnimation.animationWithFrames(CCAnimation.class, newArray, animation_.delay());
			return CCAnimate.actionWithDuration(getClass(), duration_, a, restoreOriginalFrame);
		}

		public void setAnimation(CCAnimation animation) {
			animation_ = animation;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// The target must be a CCSprite, or the cast throws.
			CCSprite sprite = (CCSprite) target_;

			// Releases a frame recorded on an earlier run before it can be replaced.
			if (origFrame != null) {
				origFrame.release();
			}

			if (restoreOriginalFrame) {
				origFrame = sprite.displayedFrame();
			}
		}

		@Override
		public void stop() {

			// Puts back the frame recorded at start, only when restoring is enabled and a target
			// is set.
			if (restoreOriginalFrame) {
				CCSprite sprite = (CCSprite) target_;
				if (sprite != null) {
					sprite.setDisplayFrame(origFrame);
				}
			}

			super.stop();
		}

		// CCAction method override

		@Override
		public void update(float t) {

			ArrayList<CCSpriteFrame> frames = animation_.frames();
			int numberOfFrames = frames.size();
			// Frame index is floor(t × count), e.g. 5 frames at t=0.5 give 2. At t=1 the index is
			// 5, which is clamped to 4. With no frames the index is clamped to −1 and update
			// returns without touching the sprite.
			int idx = (int) ((t * numberOfFrames));

			if (idx >= numberOfFrames) {
				idx = numberOfFrames - 1;
			}

			if (idx < 0) {
				return;
			}

			CCSprite sprite = (CCSprite) target_;

			// Changes the display only when the chosen frame differs from the one already shown.
			if (!sprite.isFrameDisplayed(frames.get(idx))) {
				try {
					sprite.setDisplayFrame(frames.get(idx));
				} catch (ArrayIndexOutOfBoundsException e) {
					// ignored
				}
			}
		}

	}

	/**
	 * Rotates a CCNode to an absolute angle, choosing the shorter direction.
	 */
	public static class CCRotateTo extends CCActionInterval {

		protected float dstAngle;

		protected float startAngle;

		protected float diffAngle;

		public static <T extends CCRotateTo> T actionWithDuration(Class<T> type, float duration, float angle) {
			T rotateTo = NSObject.alloc(type);
			rotateTo.initWithDuration(duration, angle);
			return rotateTo;
		}

		@Override
		protected void copy(Object zone) {
			CCRotateTo copy = (CCRotateTo) zone;
			super.copy(zone);
			dstAngle = copy.dstAngle;
			startAngle = copy.startAngle;
			diffAngle = copy.diffAngle;
		}

		public void initWithDuration(float duration, float dstAngle) {
			super.initWithDuration(duration);
			this.dstAngle = dstAngle;
		}

		/**
		 * Normalizes the start angle into (−360, 360) with its sign kept, then wraps the
		 * difference into [−180, 180]. Example: rotation 350 and target 10 give diff −340 + 360 =
		 * 20, so update runs from 350 to 370, which faces the same way as 10.
		 */
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			float startAngle = ((CCNode) target_).rotation();

			if (startAngle > 0) {
				this.startAngle = startAngle % 360;
			} else {
				this.startAngle = startAngle % -360;
			}

			diffAngle = dstAngle - this.startAngle;
			if (diffAngle > 180) {
				diffAngle -= 360;
			}
			if (diffAngle < -180) {
				diffAngle += 360;
			}
		}

		// CCAction override

		@Override
		public void update(float t) {

			((CCNode) target_).setRotation(startAngle + diffAngle * t);
		}

	}

	/**
	 * Adds a fixed angle to the rotation the node had at start.
	 */
	public static class CCRotateBy extends CCActionInterval {

		protected float angle;

		protected float startAngle;

		public static <T extends CCRotateBy> T actionWithDuration(Class<T> type, float duration, float angle) {
			T rotateBy = NSObject.alloc(type);
			rotateBy.initWithDuration(duration, angle);
			return rotateBy;
		}

		@Override
		protected void copy(Object zone) {
			CCRotateBy copy = (CCRotateBy) zone;
			super.copy(copy);
			angle = copy.angle;
			startAngle = copy.startAngle;
		}

		public void initWithDuration(float duration, float angle) {
			super.initWithDuration(duration);
			this.angle = angle;
		}

		/**
		 * Same duration and class with the angle negated.
		 */
		@Override
		public CCActionInterval reverse() {
			return CCRotateBy.actionWithDuration(getClass(), duration_, -angle);
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			startAngle = (((CCNode) target_).rotation());
		}

		// CCAction override

		@Override
		public void update(float t) {

			((CCNode) target_).setRotation(startAngle + angle * t);

		}

	}

	/**
	 * Moves a CCNode in a straight line to an absolute position.
	 */
	public static class CCMoveTo extends CCActionInterval {

		protected float endPositionX;

		protected float endPositionY;

		protected float startPositionX;

		protected float startPositionY;

		/**
		 * Offset from the start position to the end position, computed at start and scaled by t in
		 * update.
		 */
		protected float deltaX;
		protected float deltaY;

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float duration, float positionX,
				float positionY) {
			T moveTo = NSObject.alloc(type);
			moveTo.initWithDuration(duration, positionX, positionY);
			return moveTo;
		}

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> type, float duration,
				CGGeometry.CGPoint position) {
			T moveTo = NSObject.alloc(type);
			moveTo.initWithDuration(duration, position);
			return moveTo;
		}

		@Override
		protected void copy(Object zone) {
			CCMoveTo copy = (CCMoveTo) zone;
			super.copy(copy);
			endPositionX = copy.endPositionX;
			endPositionY = copy.endPositionY;
			startPositionX = copy.startPositionX;
			startPositionY = copy.startPositionY;
			deltaX = copy.deltaX;
			deltaY = copy.deltaY;
		}

		public void initWithDuration(float duration, float positionX, float positionY) {
			super.initWithDuration(duration);
			endPositionX = positionX;
			endPositionY = positionY;
		}

		public void initWithDuration(float duration, CGGeometry.CGPoint position) {
			initWithDuration(duration, position.x, position.y);
		}

		/**
		 * Reads the node's current position, so the path always begins where the node is when the
		 * action starts.
		 */
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startPositionX = ((CCNode) target_).position.x;
			startPositionY = ((CCNode) target_).position.y;
			deltaX = endPositionX - startPositionX;
			deltaY = endPositionY - startPositionY;
		}

		// CCAction override

		@Override
		public void update(float t) {

			((CCNode) target_).setPosition(startPositionX + deltaX * t, startPositionY + deltaY * t);

		}
	}

	/**
	 * Relative move that reuses CCMoveTo's update; its init stores the offset directly in
	 * deltaX/deltaY instead of an end position.
	 */
	public static class CCMoveBy extends CCMoveTo {

		@Override
		public void initWithDuration(float duration, float deltaX, float deltaY) {
			// Overrides the (duration, x, y) init, so CCMoveTo's factories called with a CCMoveBy
			// class build relative moves.
			super.initWithDuration(duration);
			this.deltaX = deltaX;
			this.deltaY = deltaY;
		}

		@Override
		public void initWithDuration(float duration, CGGeometry.CGPoint delta) {
			initWithDuration(duration, delta.x, delta.y);
		}

		/**
		 * Goes through CCMoveTo's factory with getClass(), so the result is a CCMoveBy carrying
		 * the negated offset.
		 */
		@Override
		public CCActionInterval reverse() {
			return CCMoveTo.actionWithDuration(getClass(), duration_, -deltaX, -deltaY);
		}

		@Override
		public void startWithTarget(NSObject target) {
			// super.startWithTarget recomputes the deltas from the end-position fields, which
			// CCMoveBy never sets, so the offset is saved here and put back after that call.
			float dX = deltaX;
			float dY = deltaY;
			super.startWithTarget(target);
			deltaX = dX;
			deltaY = dY;
		}

	}

	/**
	 * Moves a node by an offset while adding a number of parabolic hops of a given height.
	 */
	public static class CCJumpBy extends CCActionInterval {

		protected float startPositionX;

		protected float startPositionY;

		protected float deltaX;
		protected float deltaY;

		/**
		 * Peak height of each hop, added on top of the straight-line Y motion.
		 */
		protected float height;
		protected int jumps;

		public static <T extends CCJumpBy> T actionWithDuration(Class<T> type, float duration, float deltaX,
				float deltaY, float height, int jumps) {
			T jumpBy = NSObject.alloc(type);
			jumpBy.initWithDuration(duration, deltaX, deltaY, height, jumps);
			return jumpBy;
		}

		public static <T extends CCJumpBy> T actionWithDuration(Class<T> type, float duration,
				CGGeometry.CGPoint position, float height, int jumps) {
			T jumpBy = NSObject.alloc(type);
			jumpBy.initWithDuration(duration, position, height, jumps);
			return jumpBy;
		}

		@Override
		protected void copy(Object zone) {
			CCJumpBy copy = (CCJumpBy) zone;
			super.copy(copy);
			startPositionX = copy.startPositionX;
			startPositionY = copy.startPositionY;
			deltaX = copy.deltaX;
			deltaY = copy.deltaY;
			height = copy.height;
			jumps = copy.jumps;
		}

		public void initWithDuration(float duration, float deltaX, float deltaY, float height, int jumps) {
			super.initWithDuration(duration);
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			this.height = height;
			this.jumps = jumps;
		}

		public void initWithDuration(float duration, CGGeometry.CGPoint position, float height, int jumps) {
			initWithDuration(duration, position.x, position.y, height, jumps);
		}

		@Override
		public CCActionInterval reverse() {
			return CCJumpBy.actionWithDuration(getClass(), duration_, -deltaX, -deltaY, height, jumps);
		}

		@Override
		public void startWithTarget(NSObject target) {

			super.startWithTarget(target);
			startPositionX = ((CCNode) target_).position.x;
			startPositionY = ((CCNode) target_).position.y;
		}

		// CCAction override

		@Override
		public void update(float t) {
			// Parabolic jump for X and Y
			float frac = (jumps * t) % 1.0f;
			// 4h·f(1−f) is 0 at f=0 and f=1 and equals h at f=0.5. Example: jumps 2 at t 0.25 give
			// frac 0.5, so the hop adds exactly height.
			float y = height * 4 * frac * (1 - frac);
			y += deltaY * t;
			float x = deltaX * t;

			((CCNode) target_).setPosition(startPositionX + x, startPositionY + y);
		}

	}

	/**
	 * Turns the absolute target stored in deltaX/deltaY into an offset by subtracting the start
	 * position read by super.
	 */
	public static class CCJumpTo extends CCJumpBy {

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			deltaX -= startPositionX;
			deltaY -= startPositionY;
		}

	}

	/**
	 * Moves a node along a cubic bezier placed relative to the node's start position.
	 */
	public static class CCBezierBy extends CCActionInterval {

		protected ccBezierConfig config;

		protected float startPositionX;

		protected float startPositionY;

		public static <T extends CCBezierBy> T actionWithDuration(Class<T> type, float duration, ccBezierConfig c) {
			T bezierBy = NSObject.alloc(type);
			bezierBy.initWithDuration(duration, c);
			return bezierBy;
		}

		/**
		 * Shares the config object with zone instead of copying it.
		 */
		@Override
		protected void copy(Object zone) {
			CCBezierBy copy = (CCBezierBy) zone;
			super.copy(copy);
			startPositionX = copy.startPositionX;
			startPositionY = copy.startPositionY;
			config = copy.config;
		}

		public void initWithDuration(float duration, ccBezierConfig c) {
			super.initWithDuration(duration);
			config = c;
		}

		@Override
		public CCActionInterval reverse() {

			// Builds the same path traversed backward, relative to the old end point: the end is
			// negated, and the control points are swapped and shifted by −end. Example: end
			// (10,0), cp1 (2,5), cp2 (8,5) become end (−10,0), cp1 (−2,5), cp2 (−8,5).
			ccBezierConfig r = new ccBezierConfig();

			r.endPositionX = -config.endPositionX;
			r.endPositionY = -config.endPositionY;

			r.controlPoint_1X = config.controlPoint_2X + -config.endPositionX;
			r.controlPoint_1Y = config.controlPoint_2Y + -config.endPositionY;
			r.controlPoint_2X = config.controlPoint_1X + -config.endPositionX;
			r.controlPoint_2Y = config.controlPoint_1Y + -config.endPositionY;

			CCBezierBy bezierBy = CCBezierBy.actionWithDuration(getClass(), duration(), r);
			return bezierBy;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CGGeometry.CGPoint position = ((CCNode) target_).position;
			startPositionX = position.x;
			startPositionY = position.y;
		}

		// CCAction override

		@Override
		public void update(float t) {

			// The curve starts at 0 because all the points are offsets added to the start
			// position.
			float xa = 0;
			float xb = config.controlPoint_1X;
			float xc = config.controlPoint_2X;
			float xd = config.endPositionX;

			float ya = 0;
			float yb = config.controlPoint_1Y;
			float yc = config.controlPoint_2Y;
			float yd = config.endPositionY;

			float x = ccBezierConfig.bezierat(xa, xb, xc, xd, t);
			float y = ccBezierConfig.bezierat(ya, yb, yc, yd, t);

			((CCNode) target_).setPosition(startPositionX + x, startPositionY + y);
		}
	}

	/**
	 * Turns absolute bezier points into offsets from the start position by changing the config
	 * object in place.
	 */
	public static class CCBezierTo extends CCBezierBy {

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			config.controlPoint_1X -= startPositionX;
			config.controlPoint_1Y -= startPositionY;
			config.controlPoint_2X -= startPositionX;
			config.controlPoint_2Y -= startPositionY;
			config.endPositionX -= startPositionX;
			config.endPositionY -= startPositionY;

		}
	}

	/**
	 * Interpolates scaleX and scaleY from the node's values at start to the end values.
	 */
	public static class CCScaleTo extends CCActionInterval {

		float scaleX;

		float scaleY;

		float startScaleX;

		float startScaleY;

		float endScaleX;

		float endScaleY;

		float deltaX;
		float deltaY;

		/**
		 * Uniform overload: one factor is used for both axes.
		 */
		public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float duration, float s) {
			T scaleTo = NSObject.alloc(type);
			scaleTo.initWithDuration(duration, s);
			return scaleTo;
		}

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> type, float duration, float scaleX,
				float scaleY) {
			T scaleTo = NSObject.alloc(type);
			scaleTo.initWithDuration(duration, scaleX, scaleY);
			return scaleTo;
		}

		@Override
		protected void copy(Object zone) {
			CCScaleTo copy = (CCScaleTo) zone;
			super.copy(copy);
			scaleX = copy.scaleX;
			scaleY = copy.scaleY;
			startScaleX = copy.startScaleX;
			startScaleY = copy.startScaleY;
			endScaleX = copy.endScaleX;
			endScaleY = copy.endScaleY;
			deltaX = copy.deltaX;
			deltaY = copy.deltaY;
		}

		public void initWithDuration(float duration, float s) {
			super.initWithDuration(duration);
			endScaleX = s;
			endScaleY = s;
		}

		public void initWithDuration(float duration, float endScaleX, float endScaleY) {
			super.initWithDuration(duration);
			this.endScaleX = endScaleX;
			this.endScaleY = endScaleY;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startScaleX = ((CCNode) target_).scaleX();
			startScaleY = ((CCNode) target_).scaleY();
			deltaX = endScaleX - startScaleX;
			deltaY = endScaleY - startScaleY;
		}

		// CCAction override

		@Override
		public void update(float t) {

			((CCNode) target_).setScaleX(startScaleX + deltaX * t);
			((CCNode) target_).setScaleY(startScaleY + deltaY * t);
		}

	}

	/**
	 * Treats the end values as multipliers of the start scale.
	 */
	public static class CCScaleBy extends CCScaleTo {

		@Override
		public CCActionInterval reverse() {
			// Uses reciprocal factors, e.g. 1.5 becomes 1/1.5, which undoes the scaling.
			return CCScaleTo.actionWithDuration(getClass(), duration_, 1 / endScaleX, 1 / endScaleY);
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);

			// Example: start scale 2 with factor 1.5 gives delta 2·1.5 − 2 = 1, so the node ends
			// at 3.
			deltaX = startScaleX * endScaleX - startScaleX;
			deltaY = startScaleY * endScaleY - startScaleY;
		}

	}

	/**
	 * Toggles the node's visibility for a number of blink cycles over the duration.
	 */
	public static class CCBlink extends CCActionInterval {

		protected int times;

		public static <T extends CCBlink> T actionWithDuration(Class<T> type, float duration, int blinks) {
			T blink = NSObject.alloc(type);
			blink.initWithDuration(duration, blinks);
			return blink;
		}

		@Override
		protected void copy(Object zone) {
			CCBlink copy = (CCBlink) zone;
			super.copy(copy);
			times = copy.times;
		}

		public void initWithDuration(float duration, int blinks) {
			super.initWithDuration(duration);
			times = blinks;
		}

		@Override
		public CCActionInterval reverse() {

			CCBlink blink = CCBlink.actionWithDuration(getClass(), duration_, times);
			return blink;
		}

		// CCAction override

		@Override
		public void update(float t) {
			// Each cycle has length slice = 1/times: the node is hidden in its first half and
			// visible in the second. Example: times 4 at t 0.3 give slice 0.25 and m 0.05, which
			// is not above 0.125, so the node is hidden. Once elapsed reaches the duration,
			// visibility is left as it is.
			if (!isDone()) {
				float slice = 1.0f / times;
				float m = t % slice;
				((CCNode) target_).setVisible(m > slice / 2 ? true : false);
			}
		}
	}

	/**
	 * Raises opacity linearly from 0 to 255; the target must implement CCRGBAProtocol. The reverse
	 * is a fade out of the same duration.
	 */
	public static class CCFadeIn extends CCActionInterval {

		@Override
		public CCActionInterval reverse() {
			return CCFadeOut.actionWithDuration(CCFadeOut.class, duration_);
		}

		// CCAction method override
		@Override
		public void update(float t) {
			((CCRGBAProtocol) target_).setOpacity((int) (255 * t));
		}

	}

	/**
	 * Lowers opacity linearly from 255 to 0; the reverse is a fade in of the same duration.
	 */
	public static class CCFadeOut extends CCActionInterval {

		@Override
		public CCActionInterval reverse() {
			return CCFadeIn.actionWithDuration(CCFadeIn.class, duration_);
		}

		// CCAction method override
		@Override
		public void update(float t) {
			((CCRGBAProtocol) target_).setOpacity((int) (255 * (1 - t)));
		}

	}

	/**
	 * Moves opacity from the value read at start to toOpacity, truncating each step to int.
	 */
	public static class CCFadeTo extends CCActionInterval {

		protected int toOpacity;

		protected int fromOpacity;

		public static <T extends CCFadeTo> T actionWithDuration(Class<T> type, float duration, int opacity) {
			T fadeTo = NSObject.alloc(type);
			fadeTo.initWithDuration(duration, opacity);
			return fadeTo;
		}

		/**
		 * Preset: 0.5s to full opacity. The out preset below goes to 0 over the same time.
		 */
		public static <T extends CCFadeTo> T in(Class<T> type) {
			T fadeTo = NSObject.alloc(type);
			fadeTo.initWithDuration(0.5f, 255);
			return fadeTo;
		}

		public static <T extends CCFadeTo> T out(Class<T> type) {
			T fadeTo = NSObject.alloc(type);
			fadeTo.initWithDuration(0.5f, 0);
			return fadeTo;
		}

		@Override
		protected void copy(Object zone) {
			CCFadeTo copy = (CCFadeTo) zone;
			super.copy(copy);
			toOpacity = copy.toOpacity;
			fromOpacity = copy.fromOpacity;
		}

		public void initWithDuration(float duration, int i) {
			super.initWithDuration(duration);
			toOpacity = i;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// The target must implement CCRGBAProtocol, or the cast throws.
			fromOpacity = ((CCRGBAProtocol) target_).opacity();
		}

		// CCAction method override

		@Override
		public void update(float t) {

			((CCRGBAProtocol) target_).setOpacity((int) (fromOpacity + (toOpacity - fromOpacity) * t));
		}

	}

	/**
	 * Interpolates each RGB channel from the colour read at start to the target channel,
	 * truncating to int.
	 */
	public static class CCTintTo extends CCActionInterval {

		protected int toR;

		protected int toG;

		protected int toB;

		protected int fromR;

		protected int fromG;

		protected int fromB;

		public static <T extends CCTintTo> T actionWithDuration(Class<T> type, float duration, int r, int g, int b) {
			T tintTo = NSObject.alloc(type);
			tintTo.initWithDuration(duration, r, g, b);
			return tintTo;
		}

		@Override
		protected void copy(Object zone) {
			CCTintTo copy = (CCTintTo) zone;
			super.copy(copy);
			toR = copy.toR;
			toG = copy.toG;
			toB = copy.toB;
			fromR = copy.fromR;
			fromG = copy.fromG;
			fromB = copy.fromB;
		}

		public void initWithDuration(float duration, int r, int g, int b) {
			super.initWithDuration(duration);
			toR = r;
			toG = g;
			toB = b;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			ccColor3B color = ((CCRGBAProtocol) target_).color();
			fromR = color.r;
			fromG = color.g;
			fromB = color.b;
		}

		// CCAction method override

		@Override
		public void update(float t) {

			((CCRGBAProtocol) target_).setColor((int) (fromR + (toR - fromR) * t), (int) (fromG + (toG - fromG) * t),
					(int) (fromB + (toB - fromB) * t));
		}

	}

	/**
	 * Adds per-channel offsets, scaled by t, to the colour read at start.
	 */
	public static class CCTintBy extends CCActionInterval {

		protected int deltaR;

		protected int deltaG;

		protected int deltaB;

		protected int fromR;

		protected int fromG;

		protected int fromB;

		public static <T extends CCTintBy> T actionWithDuration(Class<T> type, float duration, int deltaR, int deltaG,
				int deltaB) {
			T tintBy = NSObject.alloc(type);
			tintBy.initWithDuration(duration, deltaR, deltaG, deltaB);
			return tintBy;
		}

		@Override
		protected void copy(Object zone) {
			CCTintBy copy = (CCTintBy) zone;
			super.copy(copy);
			deltaR = copy.deltaR;
			deltaG = copy.deltaG;
			deltaB = copy.deltaB;
			fromR = copy.fromR;
			fromG = copy.fromG;
			fromB = copy.fromB;
		}

		public void initWithDuration(float duration, int deltaR, int deltaG, int deltaB) {
			super.initWithDuration(duration);
			this.deltaR = deltaR;
			this.deltaG = deltaG;
			this.deltaB = deltaB;
		}

		@Override
		public CCActionInterval reverse() {
			// Same duration and class with every channel offset negated.
			return CCTintBy.actionWithDuration(getClass(), duration_, -deltaR, -deltaG, -deltaB);
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			ccColor3B color = ((CCRGBAProtocol) target_).color();
			fromR = color.r;
			fromG = color.g;
			fromB = color.b;
		}

		// CCAction method override

		@Override
		public void update(float t) {

			((CCRGBAProtocol) target_).setColor((int) (fromR + deltaR * t), (int) (fromG + deltaG * t),
					(int) (fromB + deltaB * t));
		}

	}

	/**
	 * Does nothing for its duration; CCSpawn uses it to pad the shorter child.
	 */
	public static class CCDelayTime extends CCActionInterval {

		// CCAction method override

		@Override
		public void update(float t) {
		}

		@Override
		public CCActionInterval reverse() {
			// Reversal of a pause is another pause of the same duration.
			return CCDelayTime.actionWithDuration(getClass(), duration());
		}

	}

	// CCAction method override

	@Override
	public void init() {
	}

	@Override
	public boolean isDone() {
		// Done once accumulated time reaches the duration, whatever the last progress value was.
		return (elapsed_ >= duration_);
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		// Both are reset so a restarted action begins again at progress 0.
		elapsed_ = 0.0f;
		firstTick_ = true;
	}

	/**
	 * dt is the time since the previous tick. Example: duration 2 and elapsed 0.5 give
	 * update(0.25); progress never exceeds 1, even on an overshoot.
	 */
	@Override
	public void step(float dt) {

		if (firstTick_) {
			firstTick_ = false;
			elapsed_ = 0;
		} else {
			elapsed_ += dt;
		}

		this.update(Math.min(1, elapsed_ / duration_));
	}

	@Override
	protected void copy(Object zone) {
		// Fills this action's timing fields from zone after the base fields.
		CCActionInterval copy = (CCActionInterval) zone;
		super.copy(copy);
		elapsed_ = copy.elapsed_;
		firstTick_ = copy.firstTick_;
	}

	@Override
	public CCActionInterval reverse() {
		// The base has no reverse; subclasses that support reversal override this.
		return null;
	}

	public void initWithDuration(float d) {
		super.init();

		duration_ = d;

		// A zero duration would divide by zero in step; with Float.MIN_VALUE the first tick gives
		// progress 0, and any later positive dt clamps it to 1.
		if (d == 0) {
			duration_ = Float.MIN_VALUE;
		}

		elapsed_ = 0.0f;
		firstTick_ = true;
	}

	public float elapsed() {
		return elapsed_;
	}

	/**
	 * Both amplitude accessors throw unless a subclass overrides them.
	 */
	public float getAmplitudeRate() {
		throw new UnsupportedOperationException("IntervalAction (Amplitude): Abstract class needs implementation");
	}

	public void setAmplitudeRate(float amp) {
		throw new UnsupportedOperationException("IntervalAction (Amplitude): Abstract class needs implementation");
	}

	/**
	 * Plays another action backward by feeding it 1 − t.
	 */
	public static class CCReverseTime extends CCActionInterval {

		protected CCFiniteTimeAction other;

		public static <T extends CCReverseTime> T actionWithAction(Class<T> type, CCFiniteTimeAction action) {
			T reverseTime = NSObject.alloc(type);
			reverseTime.initWithAction(action);
			return reverseTime;
		}

		@Override
		public void dealloc() {
			other.release();
			super.dealloc();
		}

		public void initWithAction(CCFiniteTimeAction action) {
			super.initWithDuration(action.duration());
			// Keeps a retained reference, which dealloc releases.
			other = (CCFiniteTimeAction) action.retain();

		}

		@Override
		public CCActionInterval reverse() {
			// Reversing a reversal gives back a copy of the inner action.
			return (CCActionInterval) other.copy();
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			other.startWithTarget(target_);
		}

		@Override
		public void stop() {
			other.stop();
			super.stop();
		}

		// CCAction override

		@Override
		public void update(float t) {
			// Example: t=0.25 drives the inner action at 0.75.
			other.update(1 - t);
		}

	}

}
