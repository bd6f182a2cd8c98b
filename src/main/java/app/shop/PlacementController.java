package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.model.MapObjectNode;

import java.util.ArrayList;

/**
 * Deals with input handling while a placement has been initiated.
 */
public class PlacementController implements TouchHandler {

	/**
	 * The game world where the placement is active.
	 */
	protected Pasture pasture;

	/**
	 * Node which renders the grid for the placement.
	 */
	protected class Highlight extends CCNode {

		/**
		 * The area to be covered by the grid.
		 */
		float radius = 0.0f;

		/**
		 * The game area to render to.
		 */
		Pasture layer;

		/**
		 * The state of the node:
		 * <ul>
		 * <li>{@code STATE_HIDDEN}</li>
		 * <li>{@code STATE_SHOWN}</li>
		 * </ul>
		 */
		private int state = STATE_HIDDEN;

		/**
		 * Denotes that the node is not being drawn.
		 */
		private static final int STATE_HIDDEN = 0;

		/**
		 * Denotes that the node is being drawn.
		 */
		private static final int STATE_SHOWN = 1;

		/**
		 * The x coordinate of the area to draw.
		 */
		private float centerX = 0.0f;

		/**
		 * The y coordinate of the area to draw.
		 */
		private float centerY = 0.0f;

		/**
		 * The position of the highlight, corrected to fit into the game area.
		 */
		private CGPoint position = new CGPoint();

		/**
		 * The time of this instance since it was added to the scene.
		 */
		private float time = 0.0f;

		/**
		 * The remaining cooldown time.
		 */
		private float cooldown = 0.0f;

		/**
		 * The animation for the cursor visual feedback.
		 */
		private CCAnimation fxAnimation;

		/**
		 * The sprites which display the FX.
		 */
		private CCSprite[] slots;

		/**
		 * Builds a pool of 20 FX sprites that are reused instead of being created for each spawn.
		 */
		private void loadFrames() {
			// add FX dots
			int quantity = 20;
			slots = new CCSprite[quantity];
			CCSprite fx;
			for (int i = 0; i < slots.length; ++i) {
				fx = CCSprite.spriteWithSpriteFrameName("empty.png");
				slots[i] = fx;
				addChild(fx, i + 1);
			}

			// animate FX
			CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("control_select_fx_area");
			if (anim == null) {
				ArrayList<CCSpriteFrame> fxFrames = new ArrayList<>();
				// Plays frames 1 to 5 and back down, then ends on the empty frame so each finished
				// dot vanishes.
				String[] names = {
						"fx14_01.png", "fx14_02.png", "fx14_03.png", "fx14_04.png", "fx14_05.png",
						"fx14_04.png", "fx14_03.png", "fx14_02.png", "fx14_01.png",
						"empty.png"
				};
				quantity = 10;
				for (int i = 0; i < quantity; ++i) {
					String name = names[i];
					fxFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
				}
				anim = CCAnimation.animationWithFrames(CCAnimation.class, fxFrames, 0.075f);
				CCAnimationCache.sharedAnimationCache().addAnimation(anim, "control_select_fx_area");
			}
			// set member
			fxAnimation = anim;
		}

		public void reset() {
			if (state != STATE_HIDDEN) {
				if (slots != null) {
					CCSpriteFrame empty = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
					for (CCSprite s : slots) {
						s.stopAllActions();
						s.setDisplayFrame(empty);
					}
				}
				state = STATE_HIDDEN;
			}
		}

		/**
		 * Shows the highlight at the given position.
		 *
		 * @param positionX		The x coordinate of the highlight.
		 * @param positionY		The y coordinate of the highlight.
		 * @param mainRadius	The area to be covered by the grid.
		 */
		public void show(float positionX, float positionY, float mainRadius) {
			if (layer == null) {
				return;
			}
			this.centerX = positionX;
			this.centerY = positionY;
			this.radius = mainRadius;

			if (state == STATE_HIDDEN) {
				scheduleUpdate();
				setVisible(true);
			}
			state = STATE_SHOWN;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			if (slots == null) {
				loadFrames();
			}
		}

		/**
		 * Implement the position update.
		 *
		 * @param dt	The elapsed time since the last call to this method,
		 * 				in seconds.
		 */
		@Override
		public void update(float dt) {

			// time management
			time += dt;
			cooldown -= dt;

			// position logic
			layer.scroller.toScreen(centerX, centerY, position);
			// The oval's vertical extent is a quarter of the radius; the highlight is clamped to
			// stay inside the ground band.
			float scaledRadius = radius * 0.25f;
			float minY = scaledRadius;
			float maxY = layer.getGroundHeight() - scaledRadius;
			setPosition(position.x, Math.max(minY, Math.min(maxY, position.y)));

			// Runs one more frame after a reset, then unschedules in the hidden state.
			switch (state) {
				case STATE_HIDDEN:
					unscheduleUpdate();
					break;
				case STATE_SHOWN:

					// spawn FX if needed
					if (cooldown > 0.0f) {
						break;
					}

					// 2 seconds to cover all FX slots
					cooldown = 2.0f / slots.length;
					int pair = 0;
					for (CCSprite fx : slots) {
						// Tag 42 marks a running FX animation; busy slots are skipped until it
						// ends.
						if (fx.getActionByTag(42) != null) {
							// wait until the current animation finishes
							continue;
						}

						// count pairs; 2 FX will be spawned per pair
						++pair;
						// The angle completes one turn per second, and the second dot of each pair
						// is placed half a turn away from the first.
						float angle = (time % 1.0f) * (float) Math.PI * 2.0f;
						if (pair == 1) {
							// this slot is the first of 2 - let's put them
							// on opposite angles
							angle += Math.PI;
						}
						float x = (float)Math.cos(angle);
						float y = (float)Math.sin(angle);

						x *= radius;
						// restrict angle to oval area
						y *= radius * 0.25f;

						// position change
						float px = centerX + x;
						float py = centerY + y;
						// Dots that would fall outside the world are not spawned, but they still
						// count toward the pair.
						if (0.0f < px && px < layer.getWorldWidth() &&
							0.0f < py && py < layer.getGroundHeight()) {
							fx.setPosition(x, y);
							CCAction animate = CCActionInterval.CCAnimate.actionWithAnimation(
									CCActionInterval.CCAnimate.class, fxAnimation, false);
							// let's use the action tag to tell when the
							// animation has finished
							animate.setTag(42);
							fx.runAction(animate);
						}

						// stop after 2 FX spawned
						if (pair >= 2) {
							break;
						}
					}
					break;
			}
		}
	}

	/**
	 * The visual highlight which indicates the placed area.
	 */
	protected Highlight highlight = null;

	/**
	 * The controller that started the placement.
	 */
	protected TowerView target = null;

	/**
	 * The sprite indicating the cursor.
	 */
	protected CCSprite cursor = null;

	/**
	 * Stores the snapped point on the grid for the placed node.
	 */
	protected CGPoint snapPoint = new CGPoint();

	/**
	 * The screen position where the action started.
	 */
	private CGPoint dragStart = new CGPoint();

	/**
	 * Whether the mouse has moved enough since the press to assume that the
	 * player wants to move the drag location.
	 */
	protected boolean moved = false;

	/**
	 * Whether the placement was attached and no press has happened since.
	 */
	protected boolean started = false;

	@Override
	public void onMove(CGPoint screen, CGPoint world) {
		cursor.setPosition(screen.x, screen.y);
		float dx = screen.x - dragStart.x;
		float dy = screen.y - dragStart.y;
		// Counts as a drag once the pointer is more than 30 units (30 squared is 900) from where
		// the press started.
		if (dx * dx + dy * dy > 900.0f) {
			this.moved = true;
		}
		updatePosition(screen.x, clampY(screen.y));
	}

	@Override
	public boolean isDragged() {
		return moved;
	}

	@Override
	public void attach(TowerView ownerFactory, CGPoint interactionPoint) {
		this.target = ownerFactory;

		this.pasture = ownerFactory.getStage();

		// Place visual elements
		if (this.highlight != null && this.highlight.parent() != pasture) {
			this.highlight = null;
			this.cursor = null;
		}
		this.cursor = ownerFactory.updateIcon(cursor);
		cursor.setPosition(interactionPoint.x, interactionPoint.y);

		if (this.highlight == null) {
			this.highlight = new Highlight();
			this.highlight.init();
			this.highlight.layer = pasture;
			pasture.addChild(this.highlight, pasture.getLevel());
		}
		// Init state
		this.dragStart.set(interactionPoint);
		this.moved = false;
		this.started = true;

		updatePosition(interactionPoint.x, clampY(interactionPoint.y));
	}

	protected boolean isValidPosition(float x, float y, float radius) {
		boolean valid = true;

		float horizontalFreeSpace = 0.25f * radius;

		valid &= !(x < horizontalFreeSpace);
		valid &= !(x > pasture.getWorldWidth() - horizontalFreeSpace);
		valid &= !(y < 0.0f);
		valid &= !(y > pasture.getGroundHeight() - 5.0f);

		if (valid) {
			// Uses snapPoint as a scratch output; an infinite x means the spot is crowded.
			findFreePosition(x, y, snapPoint);
			valid &= !Float.isInfinite(snapPoint.x);
		}

		return valid;
	}

	/**
	 * Makes the cursor flash red to indicate an invalid location has been
	 * selected.
	 */
	public void flashInvalid() {
		cursor.setColor(255, 0, 0);
		cursor.stopAllActions();
		CCAction flash = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 0.1f, 2.0f),
				CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 0.4f, 0.0f));
		cursor.runAction(flash);
	}

	@Override
	public void onCancel() {
		highlight.reset();
		cursor.stopAllActions();
		cursor.setScale(0.0f);
	}

	/**
	 * Restricts an y coordinate to the available vertical game area.
	 *
	 * @param y	The y coordinate to be fitted in the area.
	 * @return	{@code y} clamped between 0.25 and the ground height minus 5,
	 * 			or {@code y} itself if it lies too far outside.
	 */
	protected float clampY(float y) {
		float originY = Math.max(
				0.25f,
				Math.min(pasture.getGroundHeight() - 5.0f, y));
		// y values further outside than the ground height are returned unclamped.
		if (Math.abs(originY - y) > pasture.getGroundHeight()) {
			// Better use the original y
			originY = y;
		}
		return originY;
	}

	@Override
	public boolean onBegin(CGPoint screen) {
		// Remember where the drag started
		dragStart.set(screen);

		cursor.setScale(1.5f);
		cursor.setColor(255, 255, 255);

		cursor.setPosition(screen.x, screen.y);
		moved = false;
		started = false;

		updatePosition(screen.x, clampY(screen.y));

		return true;
	}

	@Override
	public int onEnd(CGPoint screen) {
		highlight.reset();
		cursor.stopAllActions();
		// A tap right after attach, without any drag, cancels quietly with code 0.
		if (started && !moved) {
			// Released without dragging after attach
			cursor.setScale(0.0f);
			return 0;
		}
		CCAction shrink = CCActionInterval.CCScaleTo.actionWithDuration(
				CCActionInterval.CCScaleTo.class, 0.15f, 0.0f);
		// Re-evaluate position
		pasture.scroller.toScroll(screen.x, clampY(screen.y), snapPoint);

		// Return codes: 0 = cancelled, 1 = placed, 2 = target refused, 3 = invalid position.
		int code = 1;
		if (started) {
			// Needs correct position or flash is triggered
			if (!moved || !isValidPosition(snapPoint.x, snapPoint.y, 70.0f) ||
					Float.isInfinite(snapPoint.x)) {
				if (moved) {
					code = 3;
				} else {
					cursor.setScale(0.0f);
					return 0;
				}
			} else {
				float originalX = snapPoint.x;
				float originalY = snapPoint.y;
				findFreePosition(originalX, originalY, snapPoint);
				// The second search can fail, in which case the position already validated is used
				// instead.
				if (Float.isInfinite(snapPoint.x)) {
					snapPoint.x = originalX;
					snapPoint.y = originalY;
				}
				if (target.handleTouch(snapPoint)) {
					cursor.runAction(shrink);
					return 1;
				} else {
					code = 2;
				}
			}
		} else {
			if (!isValidPosition(snapPoint.x, snapPoint.y, 70.0f) ||
					Float.isInfinite(snapPoint.x)) {
				code = 3;
			} else {
				findFreePosition(snapPoint.x, snapPoint.y, snapPoint);
				if (target.handleTouch(snapPoint)) {
					cursor.runAction(shrink);
					return 1;
				} else {
					code = 2;
				}
			}
		}

		if (code != 1) {
			flashInvalid();
		}
		return code;
	}

	protected void findFreePosition(float x, float y, CGPoint out) {
		out.x = x;
		out.y = y;
		final float minDistance = 30.0f;
		final float minDistanceSquare = minDistance * minDistance;
		// Count nearby movables in neighbouring grid cells
		int count = 0;
		// Scans rows -1 to 1 of the node index near x and looks only at the movable list at index
		// 1 of each.
		for (int i = (int)(-1); i <= 1; ++i) {
			// check the cells above and below the position
			ArrayList<Movable> wired = (ArrayList) pasture.grid.getColumn(x, i).get(1);
			for (int k = 0; k < wired.size(); ++k)
			{
				Movable m = wired.get(k);
				if (!(m instanceof WorldEntity) &&
					!(m instanceof MapObjectNode)) {
					continue;
				}
				if (!m.isAlive()) {
					continue;
				}
				// test if distance is too short
				CGPoint p = m.getPosition();
				float dx = p.x - x;
				// vertical distance counts double
				float dy = 2.0f * (p.y - y);
				float dSquare = dx * dx + dy * dy;

				// Anything closer than 30 units blocks the spot; more than 3 within 70 units (70
				// squared is 4900) also blocks it.
				if (dSquare < minDistanceSquare)
				{
					out.x = Float.POSITIVE_INFINITY;
					++count;
					break;
				}
				else if (dSquare < 4900.0f)
				{
					++count;
					if (count > 3) {
						out.x = Float.POSITIVE_INFINITY;
						break;
					}
				}
			}
			if (Float.isInfinite(out.x)) {
				break;
			}
		}
	}

	protected void updatePosition(float x, float y) {
		// Convert to a grid position
		pasture.scroller.toScroll(x, y, snapPoint);

		// Valid result?
		boolean isValid = isValidPosition(snapPoint.x, snapPoint.y, 70.0f);
		if (isValid) {
			highlight.show(snapPoint.x, snapPoint.y, 70.0f);
			cursor.setColor(255, 255, 255);
		} else {
			highlight.reset();
			cursor.setColor(255, 0, 0);
		}
	}
}
