/*
 * Progress item that starts inactive and is never touchable; the drag it reports is the lifetime
 * passed to its constructor. The static `maxSpeed` is shared by all instances.
 */
package app.entities;

import app.model.SpriteLibrary;

public class MovingSprite extends ProgressItem {
	public static float maxSpeed;
	protected float lifetime;
	private SpriteLibrary data;

	public MovingSprite(SpriteLibrary data, final WorldEntity worldEntity, final float progress, final float timer) {
		super(worldEntity, progress, data.candiesFrames());
		super.active = false;
		this.lifetime = timer;
		this.data = data;
		this.setFrame(data.candies1Frame());
	}

	@Override
	public boolean isTouchable() {
		return false;
	}

	@Override
	public float getSpeed() {
		return 5.0f;
	}

	@Override
	public float getDrag() {
		// Returns the constructor's timer value unchanged; only subclasses can change `lifetime`.
		return this.lifetime;
	}

	@Override
	public int getTypeCode() {
		return 15;
	}

	@Override
	public void onPlace() {
		super.onPlace();
		super.owner.setSquashFactor(1.0f);
		super.owner.setupShadow(data.itemShadowFrame(), 0.5f, 0.4f, 255);
	}

	static {
		MovingSprite.maxSpeed = 10.0f;
	}
}
