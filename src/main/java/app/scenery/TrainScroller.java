/*
 * Builds a train from a stretched body sprite and an animated wheel that slides along it at 50
 * units per second, wrapping back to the start. A looping train sound starts on the first onEnter,
 * is paused on onExit and resumed on the next onEnter, and is stopped and released in cleanup.
 * Every update records the wheel's centre in the owning layer's coordinates in trainPoint, which
 * getPosition returns, then updates the sound effect so it follows the wheel.
 */
package app.scenery;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Draws a stretched train body with an animated wheel that scrolls
 * along it, and plays a looping train sound positioned at the wheel.
 */
public class TrainScroller extends CCNode implements EventListener {

	private CCSprite trainSprite;
	private CCSprite wheelSprite;
	private float scrollOffset=0f;
	private float trainWidth;
	private Effect listener=null;
	private BackgroundLayer owner;
	private CGGeometry.CGPoint trainPoint;
	
	public TrainScroller(float trainX, float trainEndX, float trainHeight, BackgroundLayer layer) {
		init();
		setPosition(trainX,0f);
		// Distance the wheel travels before wrapping to zero.
		trainWidth = trainEndX - trainX;
		owner = layer;
		scheduleUpdate();
		trainSprite = CCSprite.spriteWithSpriteFrameName("train_02.png");
		trainSprite.setAnchorPoint(0f,0f);
		// Scaling by trainEndX over the frame width makes the drawn body exactly trainEndX wide.
		trainSprite.setScaleX(((float)trainEndX)/trainSprite.contentSize().width);
		// trainHeight is a scale factor applied to both sprites, not a pixel height.
		trainSprite.setScaleY(trainHeight);
		addChild(trainSprite);
		wheelSprite = CCSprite.spriteWithSpriteFrameName("train_01a.png");
		wheelSprite.setAnchorPoint(0f,0f);
		wheelSprite.setScale(trainHeight);
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		frames.add(cache.spriteFrameByName("train_01a.png"));
		frames.add(cache.spriteFrameByName("train_01b.png"));
		frames.add(cache.spriteFrameByName("train_01c.png"));
		frames.add(cache.spriteFrameByName("train_01d.png"));
		// Four wheel frames at 0.13 s give a 0.52 s turning loop.
		CCAnimation wheelAnimation = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.13f);
		CCActionInterval.CCAnimate wheelAnimate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, wheelAnimation);
		CCAction.CCRepeatForever wheelAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, wheelAnimate);
		wheelSprite.runAction(wheelAction);
		addChild(wheelSprite);
		// One point object is reused and changed in place each update, so callers of getPosition
		// see it change.
		trainPoint = new CGGeometry.CGPoint();
	}
	
	private void detachListener() {
		if (listener != null)
			listener.pause();
	}
	
	/**
	 * Resuming the existing effect avoids starting a second loop each time the node re-enters.
	 */
	private void attachListener() {
		if (listener != null)
			listener.resume();
		else
			listener = SoundManager.getInstance().playRandomSound(SoundManager.trainLoopSoundIds, true, this, 1f, 0f, 70);
	}
	
	@Override
	public CGGeometry.CGPoint getPosition(){
		return trainPoint;
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		// Clearing the reference means a later onEnter starts a new sound instead of resuming a
		// stopped one.
		if (listener != null) {
			listener.stop();
			listener = null;
		}
	}
	
	@Override
	public void onFinished(Effect effect) {
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		attachListener();
	}

	@Override
	public void onExit(){
		super.onExit();
		// Only pauses, keeping the effect so onEnter can resume it.
		detachListener();
	}
	
	@Override
	public void update(float dt) {
		// move the wheel 
		scrollOffset+=dt*50f;
		// E.g. with trainWidth 400, a full pass takes 8 s at 50 units per second, and the offset
		// then drops back to 0.
		if (scrollOffset > trainWidth)
			scrollOffset = 0f;
		wheelSprite.setPosition(scrollOffset, 0f);
		// keep the trains position to use it later with the sound engine
		trainPoint.set(owner.position.x+this.position.x+wheelSprite.position.x+wheelSprite.scale()*wheelSprite.contentSize().width/2,0f);
		// trainPoint is refreshed before the effect is updated.
		if (listener != null)
			listener.update();
	}
}
