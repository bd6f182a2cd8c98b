/*
 * A creature node that moves in world coordinates and runs a per-frame state machine in update. A
 * roaming critter flies to random destinations and wanders, seeking nearby entities at altitude 25
 * or more to fill progress. It then flies to its slot's AnimalActor, shrinks, feeds it and
 * regrows. Critters set up by launch or enterFromEdge use states 80 to 83 and destroy themselves
 * on reaching the target. spawnAt must run first because it builds the sprite, and
 * updateRenderPosition maps position to screen coordinates after each move.
 */
package app.creature;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.audio.Effect;
import app.audio.EventListener;
import app.creature2.BattleUnit;
import app.entities.AnimalActor;
import app.entities.QuickProgressItem;
import app.entities.ScaleIndicator;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.model.GameObject;
import app.model.SpriteLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Critter extends CCNode implements GameObject, EventListener {

	/**
	 * World-space position; moves write it and then call updateRenderPosition.
	 */
	private CGPoint				position			= new CGPoint();

	/**
	 * Screen-space copy of position filled by the scroller; returned by getRenderPosition and
	 * getPosition.
	 */
	private CGPoint				worldPosition	= new CGPoint();

	private CGSize				size			= new CGSize();

	/**
	 * -1 marks the critter as inactive; load skips respawning when the saved value is -1.
	 */
	private int					state			= -1;

	private CGPoint				destination		= new CGPoint();

	/**
	 * Units per second; moveToward gives it length 45 and wander caps each axis at ±45.
	 */
	private CGPoint velocity =
			new CGPoint();
	/**
	 * Random acceleration on x, accumulated by wander.
	 */
	private CGPoint				drift		= new CGPoint();

	/**
	 * Index given to world.getItem to find the target; setSlot clears target so the next update
	 * looks it up again.
	 */
	private int					slot			= -1;

	private Pasture			world;

	private CCSpriteFrame[]		frames;

	private int					frameIndex;

	private CCSprite			sprite;

	/**
	 * Drives frame cycling at 10 frames per second and the sprite's bobbing.
	 */
	private float animTime;

	private float scale;

	/**
	 * Countdown reused by each state for its own delay.
	 */
	private float timer;

	private AnimalActor			target;

	private WorldEntity		nearestTarget;

	/**
	 * Amount gathered in state 3, from 0 to 1, handed to feed.
	 */
	float						progress;

	boolean						launched		= false;

	BattleUnit				leader;

	public Critter(Pasture world, SpriteLibrary spriteLibrary) {
		this.world = world;
		// Initial frames; launch and enterFromEdge switch to bee2Frames.
		frames = spriteLibrary.beeThreeFrames();
		animTime = 0f;
	}

	/**
	 * Finds the nearest entity in the current grid cell whose behavior is a
	 * QuickProgressItem or ScaleIndicator at an altitude of at least 25.
	 */
	private WorldEntity findNearestTarget() {
		// Distances are squared, so only entities with squared distance below 3,000,000 (about
		// 1732 units) can be chosen.
		float distance = 3E06f, dx, dy, d;
		WorldEntity retval = null;
		ArrayList<Movable> cell =
				(ArrayList<Movable>) world.grid.getColumn(position.x, 0).get(1);
		for (Movable movable : cell) {
			if (movable instanceof WorldEntity == false) continue;
			WorldEntity object = (WorldEntity) movable;
			if (!(object.behavior instanceof QuickProgressItem
							|| object.behavior instanceof ScaleIndicator)
					|| object.behavior.getAltitude() < 25f) {
				continue;
			}
			dx = position.x - object.getPosition().x;
			dy = position.y - object.getPosition().y;
			// Squared distance keeps the same ordering without a square root.
			d = dx * dx + dy * dy;
			if (d < distance) {
				distance = d;
				retval = object;
			}
		}
		return retval;
	}

	/**
	 * Moves directly to the given point.
	 *
	 * @param dt is the time delta.
	 * @param tx is the target x.
	 * @param ty is the target y.
	 *
	 * @return true if already near the given point
	 */
	private boolean moveToward(final float dt, final float tx, final float ty) {
		float dx = tx - position.x, dy = ty - position.y;

		// Within 2 units on both axes counts as arrived; it returns without moving, so the
		// caller's transition fires this frame.
		if (-2 < dx && dx < 2 && -2 < dy && dy < 2) { return true; }

		final float speed = 45f;
		// Scales the offset to length 45; for dx 30 and dy 40 the distance is 50, the factor 0.9,
		// and velocity (27, 36).
		float inverseDistance =
				speed / (float) Math.sqrt(dx * dx + dy * dy);

		if (inverseDistance != 0f
				&& !Float.isInfinite(inverseDistance)) {
			velocity.x = dx * inverseDistance;
			velocity.y = dy * inverseDistance;
		} else {
			velocity.x = 0f;
			velocity.y = 0f;
		}
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;

		this.updateRenderPosition();
		return false;
	}

	private void wander(final float dt) {

		// Random walk: each frame adds a value in [-5, 5) times dt to drift.
		drift.x += (world.random.nextFloat() - 0.5f) * 10f * dt;
		velocity.x = Math.max(-45f, Math.min(velocity.x + drift.x * dt, 45f));

		// y closes on destination.y with velocity equal to the remaining gap capped at 45, so it
		// eases in and snaps within 2 units.
		velocity.y = destination.y - position.y;
		if (-2 < velocity.y && velocity.y < 2) {
			position.y = destination.y;
			velocity.y = 0f;
		} else velocity.y = Math.max(-45f, Math.min(velocity.y, 45f));

		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		this.updateRenderPosition();
	}

	private void pursue(final float dt) {
		if (target == null) wander(dt);

		// Aims at the owner's x plus the target's center x, at the owner's y; on arrival it waits
		// 0.2 s in state 5.
		if (moveToward(dt, target.getOwner().getPosition().x
				+ target.getCenter().x, target.getOwner().getPosition().y)) {
			state = 5;
			timer = 0.2f;
		}
	}

	private void pickDestination() {
		// y is uniform over the world height; x moves by a signed square in [-1, 1] times half the
		// width, favouring short hops; nextFloat 0.25 gives d 0.5, squared 0.25, an offset of
		// 0.125 width.
		destination.y = world.getWorldHeight() * world.random.nextFloat();
		float d = 1f - world.random.nextFloat() * 2f;
		d = d < 0f ? -d * d : d * d;
		destination.x = position.x + d * 0.5f * world.getWorldWidth();

		if (destination.x < 0) destination.x = 0;
		if (destination.x > world.getWorldWidth())
			destination.x = world.getWorldWidth();
	}

	/**
	 * Removes itself from the Critter system.
	 */
	private void destroy() {
		// Setting -1 means a later save records it as inactive.
		state = -1;
		world.removeNode(this);
		removeFromParentAndCleanup(true);
		if (target != null) target.detach(this);
	}

	/**
	 * Needs spawnAt first for the sprite. The empty frame hides it and update skips animation in
	 * state 83 while timer counts the delay; frameIndex -1 makes the first animated frame
	 * afterwards differ and get set.
	 */
	public void launch(BattleUnit leader, float delay) {
		launched = true;
		frameIndex = -1;
		frames = world.spriteLibrary.bee2Frames();
		sprite.setDisplayFrame(world.spriteLibrary.emptyFrame());
		this.leader = leader;
		this.timer = delay;
		state = 83;
	}

	public void updateScale() {
		// Scale runs from 1.1 at y 0 to 0.85 at the world height; y at half height gives 0.975.
		setScale(scale =
				1.1f - position.y * 0.25f / world.getWorldHeight());
		size.width = contentSize().width * scale;
		size.height = contentSize().height * scale;
	}

	public void setSlot(int slot) {
		this.slot = slot;
		target = null;
	}

	public void spawnAt(float x, float y) {
		position.x = x;
		position.y = y;
		frameIndex = 0;
		init();
		sprite = CCSprite.spriteWithSpriteFrame(frames[frameIndex]);
		sprite.setAnchorPoint(0.5f, 0f);
		// Anchors at bottom center; update later sets the bob offset plus 4.
		sprite.setPosition(sprite.contentSize().width * 0.5f, 4f);
		addChild(sprite, 1);
		setContentSize(sprite.contentSize());

		updateRenderPosition();
		updateScale();

		int z;
		// Lower y draws in front; a y above the world height clamps z to minus the rounded height.
		if (position.y > world.getWorldHeight()) {
			z = -Math.round(world.getWorldHeight());
		} else z = -Math.round(position.y) + 1;
		world.addChild(this, z);
		state = 0;
		timer = 1f;

		// Launched critters keep the destination they already have.
		if (!launched) {
			pickDestination();
		}
	}

	public void enterFromEdge(float trajectory) {
		launched = true;
		if (trajectory > 0f) {
			// A trajectory of 4 gives (4 - 2) / 2 * 45 = 45 units sideways.
			trajectory = (trajectory - 2f) / 2f * 45f;
			boolean right = position.x + trajectory > world.getWorldWidth(),
					left = position.x - trajectory < 0f;

			// When both directions overflow, it heads to the right edge, or to the left edge if
			// more room lies to the left.
			if (left && right) {
				trajectory = world.getWorldWidth() - position.x;
				if (position.x > trajectory) {
					trajectory = -position.x;
				}
			} else if (left || right) {
				if (right) trajectory = -trajectory;
			} else {
				// With room on both sides the direction is random; a zero trajectory, as from
				// load, keeps the saved destination.
				if (world.random.nextBoolean()) trajectory = -trajectory;
			}

			float targetY =
					world.random.nextFloat() * world.getWorldHeight();
			destination.x = position.x + trajectory;
			destination.y = targetY;
		}
		state = 80;
		frameIndex = 0;
		sprite.setDisplayFrame((frames = world.spriteLibrary.bee2Frames())[frameIndex]);
	}

	@Override
	public CGPoint getRenderPosition() {
		return worldPosition;
	}

	@Override
	public int getType() {
		return 24;
	}

	@Override
	public void onFinished(Effect effect) {}

	@Override
	public void onEnter() {
		super.onEnter();
		// Per-frame updates run only while the node is in the running scene.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	@Override
	public void save(DataOutputStream output) throws IOException {

		// Field order must match load exactly.
		output.writeInt(state);
		output.writeInt(slot);
		output.writeFloat(position.x);
		output.writeFloat(position.y);
		output.writeFloat(destination.x);
		output.writeFloat(destination.y);
		output.writeFloat(animTime);
		output.writeFloat(progress);
		output.writeFloat(timer);
		output.writeBoolean(launched);
	}

	@Override
	public CGSize getSize() {
		return size;
	}

	@Override
	public void updateRenderPosition() {
		world.scroller.toScreen(position.x, position.y, worldPosition);
		setPosition(worldPosition.x, worldPosition.y);
	}

	@Override
	public void update(float dt) {
		// Animation is skipped while waiting to launch, leaving the empty frame.
		if (state != 83) {
			int next;
			animTime += dt;

			// Frame number is animTime times 10 modulo the frame count; animTime 1.25 with 4
			// frames gives frame 12 % 4 = 0.
			next = (int) (animTime * 10f) % frames.length;
			if (next != frameIndex) {
				sprite.setDisplayFrame(frames[frameIndex = next]);
			}

			float x = (float) Math.sin(animTime * 3f) * 2f,
					y = (float) Math.sin(animTime * 5f) * 2f;

			// In state 5 the bob fades with the 0.2 s timer; states 7 and 9 hold the sprite still
			// while it scales.
			if (state == 5) {
				x *= timer;
				y *= timer;
			} else if (state == 7 || state == 9) {
				x = y = 0f;
			}
			sprite.setPosition(x, y + 4f);

		}

		// The target is looked up from the slot; if none exists the critter fades out for 0.25 s.
		if (target == null && state != 42) {
			WorldEntity wt = world.getItem(slot);
			if (wt != null) {
				target = (AnimalActor) wt.behavior;
				// Only roaming critters attach to the target.
				if (!launched) target.attach(this);

				if (state == 42) {
					if (launched) {
						state = 80;
					} else state = 0;
				}
			} else {
				// no valid target available.
				state = 42;
				timer = 0.25f;
			}
		}

		int oz = -Math.round(position.y) + 1;

		switch (state) {
		case 42:
			// Scale is timer times 4 capped at 1, falling from 1 to 0 over the 0.25 s.
			setScale(Math.min(1f, (timer -= dt) * 4f));
			if (timer < 0f) { // has faded out; scrap myself.
				destroy();
			}
			break;
		case 0:
			if (moveToward(dt, destination.x, destination.y)) {
				state = 1;
				timer = 0f;
			}
			break;
		case 1:
			// Leaving the world horizontally sends it to pursue the target.
			if (position.x < 0f || position.x > world.getWorldWidth()) {
				state = 4;

			}

			// Searches every 3 s and wanders in between.
			if ((timer -= dt) < 0f) {
				timer = 3f;
				nearestTarget = findNearestTarget();
				if (nearestTarget != null) state = 2;
			} else wander(dt);
			break;
		case 2:
			if (nearestTarget == null
					|| nearestTarget.behavior.getAltitude() < 25f) {
				state = 1;
				timer = 0f;
			} else {
				CGPoint np = nearestTarget.getPosition();
				if (moveToward(dt, np.x, np.y)) {
					state = 3;
				}
			}
			break;
		case 3:
			// At 0.3 per second progress fills in about 3.3 s, then it pursues the target.
			progress += dt * 0.3f;
			if (progress >= 1f) {
				state = 4;
			} else if (nearestTarget.behavior.getAltitude() < 25f) {
				state = 1;
				// Keeping the current y stops wander from drifting vertically.
				destination.y = position.y;
				timer = 0f;
			}
			break;
		case 4:
			pursue(dt);
			break;
		case 5:
			if ((timer -= dt) <= 0f) {
				state = 7;
				// Shrinks to nothing over 1 s, then stays hidden 3 s before feeding.
				CCActionInterval a = CCScaleTo.actionWithDuration(CCScaleTo.class, 1f, 0f);
				sprite.runAction(a);
				timer = 3f;
			}
			break;
		case 7:
			if ((timer -= dt) <= 0f) {
				target.feed(progress);
				progress = 0f;
				state = 8;
				// Random pause of up to 3 s before regrowing.
				timer = world.random.nextFloat() * 3f;
			}
			break;
		case 8:
			if ((timer -= dt) <= 0f) {
				state = 9;
				timer = 1f;
				CCActionInterval a = CCScaleTo.actionWithDuration(CCScaleTo.class, 1f, 1f);
				sprite.runAction(a);
			}
			break;
		case 9:
			if ((timer -= dt) <= 0f) state = 6;
		case 6:
			// Returns to roaming with a new destination.
			state = 0;
			timer = 0f;
			pickDestination();
			break;
		case 80: // flying in
			if (moveToward(dt, destination.x, destination.y)) {
				state = 82;
				timer = 2f;
			}
			break;
		case 81: // heading to the target, then removed on arrival
			if (moveToward(dt, destination.x, destination.y)) {
				// resetAfterAttack runs before destroy, while target is still set.
				if (target != null) target.resetAfterAttack();
				destroy();
			}
			break;
		case 82: // wait before heading to the target
			if ((timer -= dt) <= 0) {
				// Without a target it stays in state 82 and checks each frame.
				if (target != null) {
					state = 81;
					destination.set(target.getOwner().getPosition());
				}
			}
			break;
		case 83: // waiting to be launched; stays with the leader
			if ((timer -= dt) <= 0f) {
				state = 81;
				// When the delay ends it starts from the leader's position and flies toward the
				// target's owner.
				position.set(leader.getPosition());
				destination.set(target.getOwner().getPosition());
			} else {
				position.set(leader.getPosition());
				destination.set(position);
			}
			break;
		}

		int nz = -Math.round(position.y) + 1;
		// Reorders only when rounded y changes; skipped in state 42, where updateScale would undo
		// the fade scale.
		if (nz != oz && state != 42) {
			updateScale();
			world.reorderChild(this, nz);
		}
	}

	@Override
	public boolean load(DataInputStream input) throws IOException {
		// The saved state only decides whether to respawn: spawnAt restarts at state 0 with timer
		// 1, or enterFromEdge sets state 80, replacing the loaded timer.
		int savedState = input.readInt();
		slot = input.readInt();
		position.x = input.readFloat();
		position.y = input.readFloat();
		destination.x = input.readFloat();
		destination.y = input.readFloat();
		animTime = input.readFloat();
		progress = input.readFloat();
		timer = input.readFloat();
		launched = input.readBoolean();

		if (savedState != -1) {
			spawnAt(position.x, position.y);
			if (launched) enterFromEdge(0f);

			return true;
		} else return false;
	}

	// Sounds pan by the screen position.
	@Override
	public CGPoint getPosition() {
		return getRenderPosition();
	}
}
