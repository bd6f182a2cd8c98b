/*
 * Progress item with a looping animated overlay sprite created on placement. A tap shows the
 * overlay and restarts `fadeTimer`; each tick advances the timer and hides the overlay once it
 * passes 1 s. The item is touchable only while the overlay is hidden. `onPlace` must run before
 * taps or ticks arrive, because they use the sprite.
 */
package app.entities;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import app.model.SpriteLibrary;

public class FadingEffect extends ProgressItem {
	private float fadeTimer;
	private CCSprite sprite;
	private SpriteLibrary data;

	public FadingEffect(SpriteLibrary data, final WorldEntity worldEntity, final float progress) {
		super(worldEntity, progress, data.cakeFrames());
		this.sprite = null;
		this.fadeTimer = 0.0f;
		this.data = data;
		this.setFrame(data.cake01Frame());
	}

	private void createSprite() {
		this.sprite = CCSprite.spriteWithSpriteFrame(this.data.cakeFlame01Frame());
		final CCAction act = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, data.cakeFlameAnimation()));
		this.sprite.setPosition(super.owner.contentSize().width / 2.0f, super.owner.contentSize().height / 2.0f);
		super.owner.addChild(this.sprite);
		this.sprite.runAction(act);
	}

	@Override
	public void onTap(final int col, final int row, final int subTile) {
		// A tap while the overlay is visible still restarts the timer and so keeps it lit for
		// another second.
		if (!this.sprite.visible()) {
			this.sprite.setVisible(true);
		}
		this.fadeTimer = 0.0f;
	}

	@Override
	public boolean isTouchable() {
		return !this.sprite.visible();
	}

	@Override
	public float getSpeed() {
		return 5.0f;
	}

	@Override
	public int getTypeCode() {
		return 9;
	}

	@Override
	public void onPlace() {
		super.onPlace();
		this.createSprite();
		super.owner.setSquashFactor(1.0f);
		super.owner.setupShadow(this.data.itemShadowFrame(), 0.5f, 0.4f, 255);
		this.decay(0.0f);
	}

	@Override
	public void onTick(final float dt) {
		// Negative deltas are ignored, so the timer never runs backwards.
		if (dt >= 0.0f) {
			this.fadeTimer += dt;
		}
		if (this.fadeTimer > 1.0f) {
			this.sprite.setVisible(false);
		}
	}
}
