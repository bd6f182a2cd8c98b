/*
 * Drifts a single cloud sprite to the right across a strip of width x2 - x1, in bursts that speed
 * up and slow down. phase acts as a throttle: while delayTimer is positive it climbs to 1 over a
 * second, giving up to 50 units per second, and once the delay runs out it falls through 0 to -1,
 * a second of slowing and a second at rest, before a new 3–9 s delay starts. The offset returns to
 * 0 once it passes the strip width.
 */
package app.scenery;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

public class CloudStrip extends CCNode {
	private CCSprite sprite;
	private float delayTimer = 0.0f;
	private float phase = 0.0f;
	private float offset = 0.0f;
	private float wrapWidth;
	private BackgroundLayer host;
	private CGGeometry.CGPoint tmpPoint;
	
	public CloudStrip(float x1, float x2, float scale, BackgroundLayer host) {
		super.init();
		this.setPosition(x1, 0);
		
		wrapWidth = x2 - x1;
		this.host = host;
		scheduleUpdate();
		
		sprite = CCSprite.spriteWithSpriteFrameName("bg9_l2_04.png");
		sprite.setAnchorPoint(0, 0);
		sprite.setScale(scale);
		addChild(sprite);
		
		tmpPoint = new CGGeometry.CGPoint();
	}
	
	@Override
	public void update(float seconds) {
		delayTimer -= seconds;
		if (delayTimer <= 0) {
			phase -= seconds;
			if (phase < -1.0f) {
				phase = 0;
				int tOffset = 3;
				delayTimer = ((float)Math.random()) * 6 + tOffset;
			}
		} else {
			phase += seconds;
			if (phase > 1.0f) {
				phase = 1.0f;
			}
		}
		if (phase > 0) {
			offset += phase * 50.0f * seconds;
		}
		if (offset > wrapWidth) {
			offset = 0;
		}
		sprite.setPosition(offset, 0);
		// tmpPoint gets the sprite's horizontal centre in host render coordinates, with y left at
		// 0.
		tmpPoint.set(host.getRenderPosition().x
				+ position.x
				+ sprite.position.x
				+ sprite.scale()*sprite.contentSize().width/2.0f,
				0);
	}
}
