package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCGrid.CCGrid3D;
import com.hg.android.cocos2d.CCGrid.CCGridBase;
import com.hg.android.cocos2d.CCGrid.CCTiledGrid3D;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;

public class CCActionGrid {
	/**
	 * CCGrid3DAction is the base of grid-enabled actions that work on the
	 * vertices of the target CCNode's grid.
	 */
	public static class CCGrid3DAction extends CCGridAction {
		/**
		 * CCGridBase compatible grid
		 */
		@Override
		public CCGrid.CCGridBase grid() {
			// Returns a fresh grid for every call; startWithTarget keeps it only when the target's
			// grid is not being reused.
			return CCGrid.CCGridBase.gridWithSize(CCGrid.CCGrid3D.class, gridSize_);
		}

		public ccVertex3F originalVertex(ccGridSize pos) {
			// Requires the target to be a CCNode whose grid is a CCGrid3D, otherwise the cast
			// throws.
			return ((CCGrid3D) ((CCNode) target_).grid()).originalVertex(pos);
		}

		public void setVertex(ccGridSize pos, ccVertex3F vertex) {
			((CCGrid3D) ((CCNode) target_).grid()).setVertex(pos, vertex);
		}

		public ccVertex3F vertex(ccGridSize pos) {
			return ((CCGrid3D) ((CCNode) target_).grid()).vertex(pos);
		}


	}

	/**
	 * CCTiledGrid3DAction is the base of grid-enabled actions that work on the
	 * tiles of the target CCNode's grid.
	 */
	public static class CCTiledGrid3DAction extends CCGridAction {
		/**
		 * CCGridBase compatible grid
		 */
		@Override
		public CCGrid.CCGridBase grid() {
			return CCGrid.CCGridBase.gridWithSize(CCGrid.CCTiledGrid3D.class, gridSize_);
		}

		public CCTypes.ccQuad3 originalTile(ccGridSize pos) {
			// Requires the target's grid to be a CCTiledGrid3D.
			return ((CCTiledGrid3D) ((CCNode) target_).grid()).originalTile(pos);
		}

		public void setTile(ccGridSize pos, ccQuad3 coords) {
			((CCTiledGrid3D) ((CCNode) target_).grid()).setTile(pos, coords);
		}

		public CCTypes.ccQuad3 tile(ccGridSize pos) {
			return ((CCTiledGrid3D) ((CCNode) target_).grid()).tile(pos);
		}
	}

	/**
	 * CCGridAction is the base class actions that affect the
	 * cocos2d engine's grid.<br>
	 * This abstract class also defines the compatible grid for all the subclasses
	 */
	public static class CCGridAction extends CCActionInterval {

		/**
		 * size of the grid
		 */
		protected CCTypes.ccGridSize gridSize_;

		public static <T extends CCGridAction> T actionWithSize(Class<T> cls, ccGridSize gridSize, float d) {
			T action = alloc(cls);
			((CCGridAction) action).initWithSize(gridSize, d);
			return action;
		}

		/**
		 * Abstract class needs implementation
		 */
		public CCGrid.CCGridBase grid() {
			// Subclasses must override grid; a CCGridAction used directly fails at
			// startWithTarget.
			throw new UnsupportedOperationException("Abstract class needs implementation");
		}

		/**
		 * size of the grid
		 */
		public CCTypes.ccGridSize gridSize() {
			return this.gridSize_;
		}

		/**
		 * initializes the action with the grid size and a duration
		 */
		public void initWithSize(ccGridSize gridSize, float d) {
			super.initWithDuration(d);
			// The size object is stored by reference, not copied.
			gridSize_ = gridSize;
		}

		@Override
		public CCActionInterval reverse() {
			// Grid actions reverse by running themselves backward in time.
			return CCReverseTime.actionWithAction(CCReverseTime.class, this);
		}

		/**
		 * mutator
		 */
		public void setGridSize(ccGridSize gridSize) {
			this.gridSize_ = gridSize;
		}

		/**
		 * called before the action start. It will also set the target.
		 */
		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			// The new grid is built before the reuse check even when it ends up unused.
			CCGridBase newGrid = this.grid();
			CCNode t = (CCNode) this.target_;
			CCGrid.CCGridBase targetGrid = t.grid();

			// A positive reuse count keeps the current grid and its drawn state, but only if it is
			// active and has exactly this action's size.
			if (targetGrid != null && targetGrid.reuseGrid() > 0) {
				if (targetGrid.active() && targetGrid.gridSize().x == this.gridSize_.x && targetGrid.gridSize().y == this.gridSize_.y) {
					targetGrid.reuse();
				} else {
					// Reuse with a mismatched size or an inactive grid is a hard error, not a
					// silent rebuild.
					throw new IllegalStateException("GridBase: Cannot reuse grid");
				}
			} else {

				// An old active grid is switched off before being replaced so only one grid
				// renders the node.
				if (targetGrid != null && targetGrid.active()) {
					targetGrid.setActive(false);
				}
				t.setGrid(newGrid);
				t.grid().setActive(true);
			}
		}
	}

	/**
	 * CCAccelAmplitude action.  
	 * Modifies the amplitude rate of another action with an acceleration curve.
	 */
	public static class CCAccelAmplitude extends CCActionInterval {

		/**
		 * the inner action
		 */
		protected CCActionInterval other;

		/**
		 * amplitude rate
		 */
		protected float rate;

		/**
		 * action must be a CCActionInterval at runtime, since initWithAction casts it.
		 */
		public static <T extends CCAccelAmplitude> T actionWithAction(Class<T> cls, CCAction action, float duration) {
			T action1 = alloc(cls);
			((CCAccelAmplitude) action1).initWithAction(action, duration);
			return action1;
		}

		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			// A rate of 1 gives a linear amplitude ramp; larger rates delay the growth.
			this.rate = 1f;
			this.other = (CCActionInterval) action.retain();
		}

		/**
		 * get amplitude rate
		 */
		public float rate() {
			return rate;
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse(), duration());
		}

		/**
		 * set amplitude rate
		 */
		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			// Passes target_, which the super call has just set, so both actions share one target.
			other.startWithTarget(target_);
		}

		@Override
		public void update(float time) {
			// Amplitude rises as time^rate, 0 at the start and 1 at the end; the inner action
			// still gets the unmodified time.
			other.setAmplitudeRate((float) Math.pow(time, rate));
			other.update(time);
		}

	}

	/**
	 * CCAccelDeccelAmplitude action.  
	 * Modifies the amplitude rate of another action with an acceleration+deccelation curve.
	 */
	public static class CCAccelDeccelAmplitude extends CCActionInterval {

		/**
		 * the inner action
		 */
		protected CCActionInterval other;

		/**
		 * amplitude rate
		 */
		protected float rate;

		public static <T extends CCAccelDeccelAmplitude> T actionWithAction(Class<T> cls, CCAction action, float duration) {
			T action1 = alloc(cls);
			((CCAccelDeccelAmplitude) action1).initWithAction(action, duration);
			return action1;
		}

		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			this.rate = 1f;
			this.other = (CCActionInterval) action.retain();
		}

		/**
		 * get amplitude rate
		 */
		public float rate() {
			return rate;
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse(), duration_);
		}

		/**
		 * set amplitude rate
		 */
		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			other.startWithTarget(target_);
		}

		@Override
		public void update(float time) {
			// Triangle wave: time 0.25 gives 0.5, 0.5 gives 1, 0.75 gives 0.5, so amplitude peaks
			// mid-span.
			float f = (2 * time > 1) ? 1 - (2 * time - 1) : 2 * time;
			other.setAmplitudeRate((float) Math.pow(f, rate));
			other.update(time);
		}

	}

	/**
	 * CCDeccelAmplitude action.  
	 * Modifies the amplitude rate of another action with a deccelation curve.
	 */
	public static class CCDeccelAmplitude extends CCActionInterval {

		/**
		 * the inner action
		 */
		protected CCActionInterval other;

		/**
		 * amplitude rate
		 */
		protected float rate;

		public static <T extends CCDeccelAmplitude> T actionWithAction(Class<T> cls, CCAction action, float duration) {
			T action1 = alloc(cls);
			((CCDeccelAmplitude) action1).initWithAction(action, duration);
			return action1;
		}

		@Override
		public void dealloc() {
			this.other.release();
			super.dealloc();
		}

		public void initWithAction(CCAction action, float duration) {
			super.initWithDuration(duration);
			this.rate = 1f;
			this.other = (CCActionInterval) action.retain();
		}

		/**
		 * get amplitude rate
		 */
		public float rate() {
			return this.rate;
		}

		@Override
		public CCActionInterval reverse() {
			return actionWithAction(getClass(), other.reverse(), duration());
		}

		/**
		 * set amplitude rate
		 */
		public void setRate(float rate) {
			this.rate = rate;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			other.startWithTarget(target_);
		}

		@Override
		public void update(float time) {
			// Amplitude falls from 1 to 0; with rate 2, time 0.5 gives 0.25.
			other.setAmplitudeRate((float) Math.pow((1.0f - time), this.rate));
			other.update(time);
		}

	}

	/**
	 * CCStopGrid action.
	 * 
	 * Deactivates the target's grid to remove the grid effect.
	 */
	public static class CCStopGrid extends CCActionInstant {

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			// The target must be a CCNode; a missing grid is tolerated.
			CCNode t = (CCNode) target();
			CCGridBase grid = t.grid();
			if (grid != null && grid.active()) {
				grid.setActive(false);
			}
		}

	}

	/**
	 * CCReuseGrid action.
	 *
	 * Raises the reuse count of the target's active grid by the given times,
	 * so following grid actions reuse it and keep the state drawn in it.
	 */
	public static class CCReuseGrid extends CCActionInstant {

		/**
		 * Reuse count to add; unrelated to the local node variable named t in startWithTarget.
		 */
		protected int t;

		public static <T extends CCReuseGrid> T actionWithTimes(Class<T> cls, int times) {
			T action = alloc(cls);
			action.initWithTimes(times);
			return action;
		}

		public void initWithTimes(int times) {
			super.init();
			this.t = times;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			CCNode t = (CCNode) target_;
			// Does nothing when there is no active grid, so the count is never raised on an
			// inactive one.
			if (t.grid() != null && t.grid().active()) {
				// Each following grid action with the same size consumes one reuse instead of
				// replacing the grid.
				t.grid().reuseGrid_ += this.t;
			}
		}

	}

}
