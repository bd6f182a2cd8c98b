/*
 * Plays a timed sequence that raises a new sheep at a chosen point for a PlayfulActor.
 * startWithTarget places a container with an invisible grave sprite at the owner's body and raises
 * the herd count. step then collects the owner after 0.75 s and fades the sprite in with a
 * resurrect sound 0.5 s later. After another 1 s it lowers the count and adds a sheep named after
 * the owner's item at targetX, targetY. It fades out 1.5 s after that and ends 1.1 s later.
 * setPhase restarts elapsed, so each wait counts from the previous step.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import app.model.PlayfulActor;
import app.model.SpriteLibrary;

public class SpawnEffectAction extends CCAction implements EventListener {


	private Pasture stage;
	private PlayfulActor owner;
	private CCSprite sprite;
	private SpriteLibrary resources;
	private float targetX,targetY;
	private CCNode container;
	private boolean finished=false;
	private float elapsed=0;
	private int phase=0;
	private CGPoint position = new CGPoint();
	
	
	/**
	 * Constructor
	 */
	public SpawnEffectAction(Pasture s,PlayfulActor p,SpriteLibrary l,float x,float y){
		stage = s;
		owner = p;
		resources = l;
		targetX = x;
		targetY = y;
		
	}
	
	
	private void updatePosition(){
		CGPoint p = this.owner.getBody().getPosition();
		stage.scroller.toScreen(p.x, p.y, position);
		this.container.setPosition(position.x,position.y);	
	}//updatePosition
	
	
	public void setPhase(int phase){
		
		this.phase=phase;
		elapsed=0;
	}//setPhase
	
	
	
	@Override
	public void onFinished(Effect eff) {
	}
	
	
	@Override
	public CGPoint getPosition() {
		return position;
	}
	
	
	@Override
	public boolean isDone() {
		return finished;
	}
	
	
	
	@Override
	public void startWithTarget(NSObject dude) {
		super.startWithTarget(dude);
		elapsed=0;
		phase=1;
		this.container = CCNode.node(CCNode.class);
		CGPoint p = owner.getBody().getPosition();
		container.setPosition(p);
		int depth = -1 - Math.round(p.y);
		stage.addChild(container,depth);
		this.sprite = CCSprite.spriteWithSpriteFrame(resources.graveEffectFrame());
		this.sprite.setAnchorPoint(0.5f,0);
		this.sprite.setPosition(0,-20);
		this.sprite.setOpacity(0);
		container.addChild(sprite,5);
		// This count is lowered again in phase 3, just before addSheepNamed adds the sheep.
		this.stage.incrementHerd();
	}
	
	@Override
	public void step(float dt) {
		if(finished){
			return;
		}
		elapsed+=dt;
		switch(phase){
			case 1:
				//Phase 1
				if(elapsed>=0.75f){
					owner.collect();
					setPhase(2);
				}
				break;
			case 2:
				if(elapsed>=0.5f){
					CCFadeIn fade = CCActionInterval.CCFadeIn.actionWithDuration(CCFadeIn.class, 1f);
					this.sprite.runAction(fade);
					setPhase(3);
					SoundManager.getInstance().playRandomSound(SoundManager.resurrectSoundIds, false, null, 1f, 0.5f, 90);
				}
				break;
			case 3:
				if(elapsed>1){
					stage.decrementHerd();
					this.stage.addSheepNamed(owner.getItemId(), owner.getItemName(),targetX,targetY, 400);
					
					setPhase(4);
				}
				break;
			case 4:
				if(elapsed>1.5f){
					CCFadeOut fade = CCActionInterval.CCFadeOut.actionWithDuration(CCFadeOut.class, 1);
					this.sprite.runAction(fade);
					setPhase(5);
				}
				break;
			case 5:
				//Wait phase
				if(elapsed>1.0f+0.1f){
					setPhase(6);
				}
				break;
			case 6:
				finished=true;
				stop();
				return;
		}
		// Each step moves the container to the screen point of the owner's body, replacing the
		// world point set at start.
		updatePosition();		
	}//step
	
	
	@Override
	public void stop() {
		// Can run early; finished makes later steps return at once, and the null check removes the
		// container only once.
		finished = true;
		phase = 6;
		if(this.container!=null){
			this.container.removeFromParentAndCleanup(true);
			this.container=null;
		}
		super.stop();
	}
	
	

}
