/*
 * Rises with growing speed to a height limit, then plays frame set 11 once and removes itself,
 * stopping its endless scale pulse and 2-second spin.
 */
package effects;

import app.game.Pasture;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;

public class PulsingSprite extends PathSprite {
	private int phase;
	private final float amplitude = 5F;
	private float maxTime;
	private float speed;

	public PulsingSprite(Pasture canvas, float timeToFlop) {
		super(canvas, 11);

		maxTime = timeToFlop;
		speed = amplitude;

		CCActionInterval.CCScaleBy pulse = CCActionInterval.CCScaleBy.actionWithDuration(
				CCActionInterval.CCScaleBy.class, 0.5f, 1.1F, 0.9F);
		CCActionInterval.CCSequence pulseSequence = CCActionInterval.CCSequence.actions(
				pulse, pulse.reverse());
		CCAction a = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, pulseSequence);
		pulseSequence.setTag(0);
		CCAction s = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 2F, 360F));
		runAction(a);
		runAction(s);
		phase = 0;
	}

	private void advanceFrames(float dt) {
		if (elapsed > nextFrameTime) {
			while (elapsed > nextFrameTime) {
				nextFrameTime += 0.12F;
				frameIndex++;
			}
			if (frameIndex >= frames.length) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				stopAllActions();
				return;
			}
			setDisplayFrame(frames[frameIndex]);
		}
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		switch (phase) {
		case 0:
			// Moves the frame clock along with elapsed so no frames are due on entering phase 1;
			// the first change comes 0.12 s later.
			nextFrameTime += dt;
			// Speed starts at 5 and grows by 5 per second.
			speed += 5 * dt;
			offsetY += speed * dt;
			// maxTime is compared with offsetY, so it acts as a height limit.
			if (offsetY > maxTime) {
				phase++;
			}
			break;
		case 1:
			advanceFrames(dt);
			break;
		}
		updateRenderPosition();
	}

}
