/*
 * Handles one touch that drags a cursor sprite over units and hands the picked unit to a
 * TowerView. attach binds the host, stage and cursor. onBegin and onMove keep target on the unit
 * under the finger, and onEnd passes that unit to host.handleDrop or plays a failure animation. A
 * separate pool of sparkle sprites, driven through updateFx and removeFx, marks the current
 * target.
 */
package app.shop;

import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.Pasture;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class TouchController implements TouchHandler {

	protected TowerView host = null;

	protected CCSprite cursor = null;

	/**
	 * The unit under the cursor; setOwner is called when it is picked and clearFlag when it is let
	 * go.
	 */
	protected BattleUnit target = null;

	/**
	 * Where the touch began or the cursor was attached; drag distance is measured from this point.
	 */
	private CGPoint startPoint = new CGPoint();

	private boolean dragged = false;

	/**
	 * Set only by attach and cleared by onBegin or by a drag beyond 30; onEnd treats it being
	 * still set without a drag as a tap.
	 */
	private boolean placing = false;

	private boolean touching;

	private float fxTimer = 0;
	private CCSprite fxSprites[] = null;
	private CCAnimation selectAnimation;

	/**
	 * Reused output buffer for toScroll, so pickAt does not create a new point on each call.
	 */
	private CGPoint pickBuffer = new CGPoint();

	/**
	 * Measures from the render position raised by height times friction; a unit that is not
	 * interactable returns Float.MAX_VALUE and so never wins a pick.
	 */
	private float distanceSquared(BattleUnit unit, float x, float y) {

		if (!unit.isInteractable())
			return Float.MAX_VALUE;

		CGPoint p = unit.getRenderPosition();
		CGSize s = unit.getSize();

		float px = p.x;
		float py = p.y + s.height * unit.getFriction();

		float dx = x - px;
		float dy = y - py;

		return dx * dx + dy * dy;

	}

	private void loadFxAnimation() {

		// Twenty sprites whatever the unit count; the animation's cache name is shared with
		// SelectionEffects.
		fxSprites = new CCSprite[20];
		for (int i = 0; i < fxSprites.length; ++i) {
			CCSprite s = CCSprite.spriteWithSpriteFrameName("empty.png");
			fxSprites[i] = s;
		}

		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("control_select_fx_sheep");
		if (anim == null) {

			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

			String[] frameNames = new String[] { "fx13_01.png", "fx13_02.png", "fx13_03.png", "fx13_04.png",
					"fx13_05.png", "fx13_04.png", "fx13_03.png", "fx13_02.png", "fx13_01.png",
					"empty.png" };

			for (int i = 0; i < frameNames.length; ++i)
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]));

			anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.09f);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, "control_select_fx_sheep");

		}

		selectAnimation = anim;

	}

	@Override
	public void onMove(CGPoint newLoc, CGPoint oldLoc) {

		cursor.setPosition(newLoc.x, newLoc.y);

		BattleUnit newTarget = pickAt(newLoc.x, newLoc.y);

		if (target != newTarget) {
			if (target != null)
				target.clearFlag();
			target = newTarget;
			if (target != null) {
				target.setOwner(this);
				cursor.setColor(255, 255, 255);
			} else {
				cursor.setColor(255, 0, 0);
			}
		} else if (target != null) {
			if (distanceSquared(target, newLoc.x, newLoc.y) > 5625) {
				target.clearFlag();
				cursor.setColor(255, 0, 0);
				target = null;
			}
		}

		float dx = newLoc.x - startPoint.x;
		float dy = newLoc.y - startPoint.y;
		// Moving more than 30 from startPoint counts as a drag and ends the placing tap.
		if (dx * dx + dy * dy > 30 * 30) {
			dragged = true;
			placing = false;
		}

	}

	@Override
	public void onCancel() {

		touching = false;

		cursor.stopAllActions();
		cursor.setScale(0);

		if (target != null) {
			target.clearFlag();
			target = null;
		}

	}

	@Override
	public boolean onBegin(CGPoint pos) {

		touching = true;

		cursor.setScale(1.5f);

		startPoint.set(pos);
		cursor.setPosition(pos.x, pos.y);

		dragged = false;
		placing = false;

		target = null;

		// Clearing placing here means the following onEnd takes the drop branch unless attach runs
		// again.
		target = pickAt(pos.x, pos.y);
		if (target != null) {
			target.setOwner(this);
			cursor.setColor(255, 255, 255);
		} else {
			cursor.setColor(255, 0, 0);
		}

		return true;

	}

	// Returns 0 for a tap without dragging, 1 when the target was dropped,
	// 2 when the drop was refused and 3 when no target was picked.
	@Override
	public int onEnd(CGPoint pos) {

		touching = false;

		if (!placing || dragged) {

			// Picks again at the release point so the drop uses the unit under the final position;
			// onMove does not read oldLoc.
			onMove(pos, null);

			boolean result = false;
			boolean hadTarget = false;

			if (target != null) {
				target.clearFlag();
				result = host.handleDrop(target);
				hadTarget = true;
			}
			target = null;

			if (!result) {
				showFailure();
				return hadTarget ? 2 : 3;
			}

			cursor.setColor(255, 255, 255);

			cursor.stopAllActions();

			CCScaleTo scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0.0f);
			cursor.runAction(scaleTo);

			return 1;

		} else {

			cursor.stopAllActions();
			cursor.setScale(0);

			if (target != null) {
				target.clearFlag();
				target = null;
			}

			return 0;

		}

	}

	@Override
	public boolean isDragged() {
		return dragged;
	}

	@Override
	public void attach(TowerView host, CGPoint pos) {

		this.host = host;

		// scene must be set here before pickAt or isSpaceFree runs, since both read its scroller
		// and grid.
		scene = host.getStage();

		// A cursor that is no longer parented to the current stage is discarded, so updateIcon
		// supplies one for this stage.
		if (cursor != null && cursor.parent() != scene)
			cursor = null;

		cursor = host.updateIcon(cursor);
		cursor.setPosition(pos.x, pos.y);
		cursor.setColor(255, 0, 0);

		startPoint.set(pos);
		dragged = false;
		placing = true;

		target = null;

	}

	public void removeFx(BattleUnit sheep) {

		if (fxSprites == null)
			loadFxAnimation();

		for (int i = 0; i < fxSprites.length; ++i) {

			CCSprite fx = fxSprites[i];
			// Detached without cleanup so the sprite stays usable in the pool.
			if (fx.parent() == sheep) {
				fx.stopActionByTag(42);
				fx.removeFromParentAndCleanup(false);
			}

		}

		if (sheep == target)
			target = null;

	}

	public void showFailure() {

		cursor.setColor(255, 0, 0);
		cursor.stopAllActions();

		// Grows to twice its size in 0.1 seconds, then shrinks to nothing in 0.4 seconds.
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 2.0f),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.4f, 0.0f)
				);

		cursor.runAction(seq);

	}

	protected Pasture scene;

	protected BattleUnit pickAt(float x, float y) {

		// Only the grid column lookup uses scroll coordinates, with y capped at ground height;
		// distances are measured in the screen coordinates passed in.
		scene.scroller.toScroll(x, Math.min(scene.getGroundHeight(), y), pickBuffer);

		float distanceSquared = 50 * 50;
		BattleUnit candidate = null;

		// The current target survives up to 75 away and competes at no more than 2500, while any
		// other unit must be within 50 and strictly closer to replace it.
		if (target != null) {

			float dist = distanceSquared(target, x, y);
			if (dist < 75 * 75) {
				distanceSquared = Math.min(50 * 50, dist);
				candidate = target;
			}

		}

		for (int j = -1; j <= 1; ++j) {

			// Reads index 0 of three neighbouring columns and skips babies and anything that is
			// not a BattleUnit.
			ArrayList<Movable> agents = (ArrayList<Movable>) (ArrayList) scene.grid.getColumn(pickBuffer.x, j).get(0);
			for (Movable movable : agents) {

				if (!(movable instanceof app.model.Movable))
					continue;

				app.model.Movable entity = (app.model.Movable) movable;
				if (!(entity instanceof BattleUnit))
					continue;

				BattleUnit p = (BattleUnit) entity;

				if (p.isBaby())
					continue;

				float dist = distanceSquared(p, x, y);
				if (dist < distanceSquared) {
					distanceSquared = dist;
					candidate = p;
				}

			}

		}

		return candidate;

	}

	public boolean updateFx(float dt, BattleUnit sheep) {

		if (touching) {
			if (target == null)
				cursor.setColor(255, 0, 0);
			else
				cursor.setColor(255, 255, 255);
		}

		// Returns false at once when another unit is targeted, so sparkles spawn only for the
		// target; with no target the timer still advances.
		if (target != sheep && target != null)
			return false;

		if (fxSprites == null)
			loadFxAnimation();

		fxTimer -= dt;
		if (fxTimer <= 0 && target != null) {

			// The spawn interval is 0.04 to 0.08 seconds, with one free sprite started per
			// interval.
			fxTimer = 0.04f + 0.04f * scene.random.nextFloat();

			for (int i = 0; i < fxSprites.length; ++i) {

				CCSprite s = fxSprites[i];

				CCAction action = s.getActionByTag(42);
				if (action == null) {

					if (s.parent() != target) {
						s.removeFromParentAndCleanup(false);
						target.addChild(s, 10);
					}

					CGSize size = target.contentSize();
					float w = size.width;
					s.setPosition(w * 0.25f + w * 0.5f * scene.random.nextFloat(), size.height * 0.5f * scene.random.nextFloat());

					action = CCAnimate.actionWithAnimation(CCAnimate.class, selectAnimation, false);
					action.setTag(42);
					s.runAction(action);

					break;

				}

			}

		}

		// With no target the timer only falls: reset to 0.05, it reaches -0.2 after 0.25 seconds,
		// and this then returns false.
		return fxTimer > -0.2f;

	}

}
