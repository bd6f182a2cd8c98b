/*
 * Lifts a BattleUnit off the pasture and swaps it for a replacement. startWithTarget mutes the
 * unit and builds a container holding a spinning, flattened whirl plus a front and a back sprite.
 * step raises the unit with acceleration until it clears the view height, cross-fades front to
 * back, calls replaceSheep, waits one second and ends. The container follows whichever unit is
 * current. stop makes sure the swap happens and removes the container.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import app.model.SpriteLibrary;

public class FlyInAction extends CCAction implements EventListener{

	static private final float TRANSITION_DURATION = 0.5f;
	static private final float CHANGE_DURATION =1.0f;
	private BattleUnit target;
	private int frameType;
	private float elapsed=0;
	private float liftHeight=0;
	private float velocity=0;
	private int phase=0;
	private Pasture stage;
	private SpriteLibrary resources;
	private boolean done=false;
	private CCNode container;
	private CCSprite sprite;
	private CCSprite frontSprite,backSprite;
	
	private CGPoint position = new CGPoint();
	
	
	/**
	 * Constructor
	 */
	public FlyInAction(Pasture g,SpriteLibrary r,BattleUnit p){
		stage=g;
		target = p;;
		resources = r;
	}
	
	
	
	private void switchTarget(float v){
		this.target.setMusicMuted(false);
		target = stage.replaceSheep(target, frameType,v);
	}
	
	
	
	private void updatePosition(){
		CGPoint p = this.target.getPosition();
		stage.scroller.toScreen(p.x, p.y, position);
		this.container.setPosition(position.x,position.y);		
	}
	
	
	
	@Override
	public void onFinished(Effect eff) {
	}
	
	
	@Override
	public CGPoint getPosition() {
		return position;
	}
	
	
	@Override
	public boolean isDone() {
		return done;
	}

	
	
	@Override
	public void startWithTarget(NSObject dude) {
		super.startWithTarget(dude);
		elapsed=0;
		liftHeight=0;
		phase=1;
		CCSpriteFrame front = this.resources.trade02Frame();
		CCSpriteFrame back = this.resources.trade03Frame();
		
		// Frame type depends on the sheep being black and on the animation frame: 2 or 6 normally,
		// 3 or 7 when the frame is 1.
		this.frameType = 2;
		if(this.target.isBlack()){
			this.frameType = 6;
		}
		if(target.getAnimationFrame()==1){
			this.frameType = 3;
			if(target.isBlack()){
				this.frameType = 7;
			}
			// On animation frame 1 the front and back frames trade places.
			CCSpriteFrame tmp = back;
			back = front;
			front = tmp;
		}//if
		int attach = 8;
		if(target.isWet()){
			attach = 62;
		}
		target.attachNodeWithDelay(attach, null, 10);
		this.target.setMusicMuted(true);
		container = CCNode.node(CCNode.class);
		container.setPosition(target.getRenderPosition());
		// Sits one z step below -y, so it draws just behind nodes ordered by -y at the same point.
		int depth = -1 - Math.round(target.getPosition().y);
		stage.addChild(container,depth);
		frontSprite = CCSprite.spriteWithSpriteFrame(front);
		frontSprite.setAnchorPoint(0.5f,0);
		frontSprite.setPosition(0,-20);
		backSprite = CCSprite.spriteWithSpriteFrame(back);
		backSprite.setAnchorPoint(0.5f,0);
		backSprite.setPosition(0,-20);
		backSprite.setOpacity(0);
		this.container.addChild(frontSprite,5);
		this.container.addChild(backSprite,6);
		CCNode helper = CCNode.node(CCNode.class);
		// Squashing the parent to 0.3 height makes the rotating sprite draw as a flattened
		// ellipse.
		helper.setScaleY(0.3f);		
		container.addChild(helper,1);
		this.sprite = CCSprite.spriteWithSpriteFrame(resources.trade01Frame());
		this.sprite.setAnchorPoint(0.5f,0.5f);
		sprite.setOpacity(120);
		helper.addChild(sprite,1);
		// Turns 180 degrees per second until the container is removed.
		CCRepeatForever whirl = CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCActionInterval.CCRotateBy.actionWithDuration(CCRotateBy.class, 1, 180)
			);
		sprite.runAction(whirl);
		SoundManager.getInstance().playRandomSound(SoundManager.tradeSheepSoundIds, false, this, 1f, 0f, 90);
	}//startWithTarget
	
	
	
	@Override
	public void step(float dt){
		if(done){
			return;
		}
		elapsed+=dt;
		switch(phase){
			case 1:
				// rise until the top of the visible area is reached
				velocity+=100 * dt;
				// Starting from rest, the height is 50·t², so a view 480 high is cleared after
				// about 3.1 s.
				liftHeight += velocity*dt;
				this.target.setBodyHeight(liftHeight);
				if(liftHeight>=stage.getViewSize().height){
					this.phase=2;
					elapsed=0;
					CCFadeIn fade = CCActionInterval.CCFadeIn.actionWithDuration(CCFadeIn.class, TRANSITION_DURATION);
					CCFadeOut fadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCFadeOut.class, TRANSITION_DURATION);
					frontSprite.runAction(fadeOut);
					backSprite.runAction(fade);
				}
				break;
			case 2:
				if(elapsed > TRANSITION_DURATION ){
					phase=3;
					// Unmutes the old unit and takes the returned replacement as the new target,
					// passing the current lift height; later steps follow the new unit.
					this.switchTarget(liftHeight);
					elapsed=0;
				}
				break;
			case 3:
				// Holds for one more second after the swap before finishing.
				if(elapsed>CHANGE_DURATION){
					phase=4;
				}
				break;
			case 4:
				done=true;
				stop();
				return;
		}
		// Each step moves the container to the current target's screen point.
		updatePosition();		
	}//step
	
	
	
	@Override
	public void stop() {
		// If stopped before the swap, the replacement still happens, with height 0.
		if(this.phase==1 || this.phase==2){
			this.switchTarget(0);
		}
		done = true;
		phase = 4;
		if(this.container!=null){
			this.container.removeFromParentAndCleanup(true);
			this.container=null;
		}
		super.stop();
	}//stop
	
	

}
