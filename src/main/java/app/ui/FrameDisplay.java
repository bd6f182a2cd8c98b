/*
 * Holds one sprite and keeps its scale so that the frame exactly covers the node's content size.
 * setupFrame (or withFrame) must run before setDisplayFrame, which uses the sprite directly.
 */
package app.ui;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

/**
 * A node that draws one sprite frame stretched to its content size (price tags, speech box
 * borders, progress bars). Changing the content size stretches the frame with it.
 */
public class FrameDisplay extends CCNode {

	private CCSprite sprite;

	public FrameDisplay() {
		init();
	}

	public static FrameDisplay withFrame(CCSpriteFrame frame, CGSize size) {
		FrameDisplay display = new FrameDisplay();
		display.setupFrame(frame, size);
		return display;
	}

	public void setupFrame(CCSpriteFrame frame, CGSize size) {
		// Removing the old sprite with cleanup keeps the node at a single frame child.
		if (sprite != null) {
			removeChild(sprite, true);
		}
		sprite = CCSprite.spriteWithSpriteFrame(frame);
		sprite.setAnchorPoint(0, 0);
		addChild(sprite);
		setContentSize(size.width, size.height);
	}

	/** Shows another frame, stretched to the current content size. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		sprite.setDisplayFrame(frame);
		setContentSize(contentSize().width, contentSize().height);
	}

	@Override
	public void setContentSize(float width, float height) {
		super.setContentSize(width, height);
		if (sprite != null) {
			CGSize frameSize = sprite.contentSize();
			// The scale is the target size over the frame size: a 20 by 10 frame on a 100 by 30
			// node gets scale 5 by 3. A frame side of zero keeps its old scale rather than
			// dividing by zero, and the null check covers calls made before setupFrame.
			if (frameSize.width > 0) {
				sprite.setScaleX(width / frameSize.width);
			}
			if (frameSize.height > 0) {
				sprite.setScaleY(height / frameSize.height);
			}
		}
	}
}
