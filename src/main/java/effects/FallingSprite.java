/*
 * Drops a decor sprite from frame set 12 at 0.75 scale under constant acceleration, removing it
 * once its height offset reaches zero.
 */
package effects;

import app.game.Pasture;

public class FallingSprite extends PathSprite {	
	private float velocity;
	private final float gravity = -75F;	
	public FallingSprite(Pasture canvas) {
		super(canvas, 12);
		velocity = -150F;
		baseScale = 0.75F;
	}	
	@Override
	public void update(float dt) {
		elapsed += dt;
		velocity += gravity * dt;
		offsetY += velocity * dt ;
		if (offsetY <= 0.0F) {
			removeFromParentAndCleanup(true);
			unscheduleUpdate();
			stopAllActions();
			return;
		}
		updateRenderPosition();
	}

}
