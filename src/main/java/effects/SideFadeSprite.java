/*
 * Shows a side sprite from frame set 10 that fades in to full opacity over 0.5 s and pulses its
 * scale forever. After prepare it fades out from its current opacity, then removes itself and sets
 * active; configure mirrors it to follow the swing direction.
 */
package effects;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSpriteFrame;

public class SideFadeSprite extends BaseEffectSprite {

	private CCSpriteFrame[] frames;
	private int facing = 0;
	private boolean fadingOut = false;

	private float fadeTimer = 0F;

	public SideFadeSprite(SpriteFrameLibrary library, boolean b) {
		frames = library.getFrames(10);
		if (b)
			facing = 1;
		initWithSpriteFrame(frames[facing]);
		setOpacity(0);
		setAnchorPoint(0.0F, 0.0F);
		// Mirroring with the anchor on the right edge keeps the image over the same area as the
		// unmirrored left anchor.
		if (b) {
			setScaleX(-1.0F);
			setAnchorPoint(1.0F, 0.0F);
		}
		setPosition(20F, 30F);
		scheduleUpdate();
		CCActionInterval.CCScaleBy pulse = CCActionInterval.CCScaleBy.actionWithDuration(
				CCActionInterval.CCScaleBy.class, 0.5F, 1.1F, 0.9F);
		CCActionInterval.CCSequence pulseSequence = CCActionInterval.CCSequence.actions(
				pulse, pulse.reverse());
		loopAction = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, pulseSequence);
        pulseSequence.setTag(0);
		runAction(loopAction);
	}

	private CCAction.CCRepeatForever loopAction;

	@Override
	public void prepare() {
		fadingOut = true;
	}

	@Override
	public void configure(int swing, float swingOffset, boolean raised) {
		int newFacing;
		float xScale;
		// Swing 1 selects frame 1 mirrored; any other value selects frame 0 unmirrored.
		if (swing == 1) {
			newFacing = 1;
			xScale = -1.0F;
		} else {
			newFacing = 0;
			xScale = 1.0F;
		}
		if (newFacing != facing) {
			facing = newFacing;			
			stopAction(loopAction);
			setScaleX(xScale);
			setAnchorPoint(xScale < 0.0F ? 1.0F : 0.0F, 0.0F);
			setDisplayFrame(frames[facing]);
			runAction(loopAction);
		}
	
	}

	@Override
	public void update(float dt) {
		int opacity;
		if (fadingOut) {
			fadeTimer -= dt;
			if (fadeTimer <= 0.0F) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				stopAllActions();
				active = true;
				return;
			}
			// Counts down from wherever the fade-in reached, so a timer of 0.25 gives opacity 127
			// and the sprite is gone after 0.25 s.
			opacity = (int) ((255F * fadeTimer) / 0.5F);
			setOpacity(opacity);
		} else if (fadeTimer < 0.5F) {
			fadeTimer += dt;
			setOpacity((int) ((255F * fadeTimer) / 0.5F));
			if (fadeTimer >= 0.5F) {
				fadeTimer = 0.5F;
				setOpacity(255);
			}
		}

	}

}
