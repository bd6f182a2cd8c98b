/*
 * Plays a looping animation from one of two library frame sets, fading opacity up to 127 over the
 * first 0.5 s and down over the last 0.5 s of its lifetime, then removes itself and sets active.
 * prepare shortens the life to a final fade, and configure may swap frame sets without resetting
 * the frame clock.
 */
package effects;

import com.hg.android.cocos2d.CCSpriteFrame;

public class AnimatedFadeSprite extends BaseEffectSprite {

	private CCSpriteFrame[] frames;
	private boolean flipped;
	private float lifetime;
	private int frameIndex = 0;
	private float elapsed = 0F;
	private float nextThreshold = 0F;
	private SpriteFrameLibrary layer;

	public AnimatedFadeSprite(SpriteFrameLibrary library, float lifetime, boolean swing,
			boolean raised) {
		layer = library;
		flipped = swing;
		loadFrames();
		frameIndex = 0;
		this.lifetime = lifetime;
		initWithSpriteFrame(frames[0]);
		setOpacity(0);
		setAnchorPoint(0.5F, 0.0F);
		placeAt(raised);
		nextThreshold = 0.12F;
		scheduleUpdate();
	}

	private void advanceFrames(float dt) {
		if (elapsed > nextThreshold) {
			// Catches up several frames after a long dt; the index wraps to 0, not to the
			// remainder.
			while (elapsed > nextThreshold) {
				nextThreshold += 0.12F;
				frameIndex++;
			}
			if (frameIndex >= frames.length)
				frameIndex = 0;
			setDisplayFrame(frames[frameIndex]);
		}
	}

	private void loadFrames() {
		if (flipped)
			frames = layer.getFrames(6);
		else
			frames = layer.getFrames(5);
	}

	private void placeAt(boolean raised) {
        float raisedOffset = raised ? 0 : 3.0F;
        setPosition(flipped ? 50F : 68F, 31F + raisedOffset);
	}

	@Override
	public void prepare() {
		// Caps the remaining life at 0.5 s: lifetime 5 at elapsed 2 becomes 2.5.
		if (elapsed < lifetime - 0.5F)
			lifetime = elapsed + 0.5F;
	}

	@Override
	public void configure(int swing, float swingOffset, boolean raised) {
		// Unflipped only when offset and swing have opposite signs; a zero offset keeps it
		// flipped.
		boolean newFlipped = true;
		if ((swingOffset > 0.0F && swing == -1)
				|| (swingOffset < 0.0F && swing == 1))
			newFlipped = false;
		if (newFlipped != flipped) {
			flipped = newFlipped;
			loadFrames();
			setDisplayFrame(frames[frameIndex]);
		}
		placeAt(raised);
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		advanceFrames(dt);
		if (elapsed > lifetime) {
			removeFromParentAndCleanup(true);
			unscheduleUpdate();
			active = true;
		} else if (elapsed < 0.5F) {
			// Fade-in wins where the ramps overlap; elapsed 0.25 gives opacity 63.
			setOpacity((int) ((127F * elapsed) / 0.5F));
		} else if (elapsed > lifetime - 0.5F) {
			setOpacity((int) ((127F * (lifetime - elapsed)) / 0.5F));
		}

	}

}
