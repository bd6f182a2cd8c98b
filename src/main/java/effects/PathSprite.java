/*
 * Places a decor animation at a world point on the Pasture, converted to screen space by the
 * scroller and raised by a depth-scaled vertical offset. The constructor only loads a frame set;
 * start places it, adds it to the layer at a depth from its world y and schedules updates. Each
 * update steps frames and removes the sprite after the last one.
 */
package effects;

import app.game.Pasture;
import app.model.GameObject;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PathSprite extends CCSprite implements GameObject {

	protected final Pasture layer;
	protected final CGPoint sourcePos;
	protected final CGPoint screenPos;
	protected CCSpriteFrame[] frames;
	protected boolean flipped = false;
	protected float frameInterval;
	protected float scale = 1F;
	protected float offsetY = 0F;
	protected float baseScale = 1F;
	protected int frameIndex = 0;
	protected float elapsed = 0F;	
	protected float nextFrameTime = 0F;
	
	public PathSprite(Pasture canvas, int frameDirectory) {
		layer = canvas;
		sourcePos = new CGPoint();
		screenPos = new CGPoint();
		frames = canvas.getDecorCache().getFrames(frameDirectory);		
	}	
	
	private void advanceAnimation(){
		if (elapsed > nextFrameTime) {
			while (elapsed > nextFrameTime) {
				// The first step comes at 0.12 s whatever the interval, later ones every
				// frameInterval × 0.12 s, so interval 2 steps at 0.12, 0.36, 0.60.
				nextFrameTime += frameInterval * 0.12F;
				frameIndex++;
			}
			// Plays once: past the last frame the sprite removes itself instead of looping.
			if (frameIndex >= frames.length) {
				removeFromParentAndCleanup(true);
				unscheduleUpdate();
				return;
			}
			setDisplayFrame(frames[frameIndex]);
		}
		updateRenderPosition();
	}

	
	public void updateScale(){
		// Scale falls from 1.1 at y 0 to 0.85 at world height; an infinite y counts as 0.
		scale = 1.1F - (Float.isInfinite(sourcePos.y) ? 0 : (sourcePos.y * 0.25F / layer.getWorldHeight()));
		if (flipped)
			setScaleX(-scale * baseScale);
		else
			setScaleX(scale * baseScale);
		setScaleY(scale * baseScale);		
	}

	protected int computeZ(){
		// Sprites higher in the world get a lower z and draw behind lower ones.
		return -Math.round(sourcePos.y);
	}
	
	/**
	 * frames must be non-empty; front puts the sprite one depth in front of its y depth, otherwise
	 * one behind.
	 */
	public void start(float x, float y, float offset, boolean flip, boolean front, float frameInterval) {
		sourcePos.set(x,y);
		
		offsetY = offset;
		flipped = flip;
		this.frameInterval = frameInterval;
		frameIndex = 0;
		initWithSpriteFrame(frames[frameIndex]);
		setAnchorPoint(0.5F, 0.0F);
		nextFrameTime = 0.12F;
		int objectDepth = computeZ();

		layer.addChild(this, front ? objectDepth +1 : objectDepth -1);
		scheduleUpdate();
		// Scale must be set before positioning, since the offset is multiplied by it.
		updateScale();
		updateRenderPosition();
	}

	@Override
	public CGPoint getRenderPosition() {
		return screenPos;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void save(DataOutputStream stream) throws java.io.IOException{

	}

	@Override
	public CGSize getSize() {
		return contentSize();
	}

	@Override
	public void updateRenderPosition() {
		// An infinite x keeps the last computed screen position.
		if (!Float.isInfinite(sourcePos.x)) {
			layer.scroller.toScreen(sourcePos.x, sourcePos.y,screenPos);
		}
		setPosition(screenPos.x, screenPos.y + offsetY * scale );
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		advanceAnimation();
	}

	@Override
	public boolean load(DataInputStream stream) throws IOException {
		return false;
	}

	

}
