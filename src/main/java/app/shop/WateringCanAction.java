/*
 * A timed action that shows a watering can at world point (x, y) in five stages. Stage 0 tilts it
 * over 0.5 seconds, then attaches spray particles. Stages 1 to 3 spray: every frame they tick
 * nearby entities and send events to nearby map objects and units. At the end of each of these
 * stages, which last about 0.33 seconds, they may spawn a water entity. Stage 4 shrinks the can,
 * hides it and sets finished. startWithTarget resets the state before step runs, and stop removes
 * the can at any point.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemQuad;
import com.hg.android.cocos2d.CCSprite;

import java.util.ArrayList;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.entities.EntityBehavior;
import app.entities.WaterBehavior;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.model.MapObjectNode;
import app.model.SpriteLibrary;

public class WateringCanAction  extends CCAction implements EventListener {

	private Pasture world;
	private SpriteLibrary frames;	
	private CCSprite canSprite;
	private boolean finished = false;
	private int stage = 0;
	private float tilt = -10;
	private float stageTime = 0;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private float x, y;
	private CCParticleSystemQuad sprayParticles;
	public WateringCanAction(Pasture world, SpriteLibrary frames, float x, float y) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.frames = frames;
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		stage = 0;
		finished = false;
		stageTime = 0;
		
		canSprite = CCSprite.spriteWithSpriteFrame(frames.wateringCanFrame()); 
		canSprite.setScale(0.5f);
		tilt = -10;
		canSprite.setRotation(tilt);
		world.addChild(canSprite, -Math.round(y));
		
		SoundManager.getInstance().playRandomSound(SoundManager.wateringCanSoundIds, false, this, 1, 0, 90);
	}
	
	@Override
	public void step(float dt) {
		if(finished) return;
		if(canSprite.visible()) {
			world.scroller.toScreen(x, y, position);
			// The can is drawn 30 right of and 45 above the target's screen point, and it only
			// follows the scroll while visible.
			canSprite.setPosition(position.x+30, position.y+45);
		}
		
		stageTime += dt;
		switch(stage) {
		case 0: // tilt the can
			// The tilt goes linearly from -10 to about -75 degrees. For example, at 0.25 seconds
			// it is -42.5.
			tilt = -10.0f + -65*(stageTime / 0.5f);
			canSprite.setRotation(tilt);
			if(stageTime > 0.5f) {
				++stage;
				stageTime = 0;
				sprayParticles = CCParticleSystem.particleWithFile(CCParticleSystemQuad.class, "particles_wateringcan.plist");
				// The opposite rotation and the scale 1 / 0.5 = 2 cancel the can's tilt and scale
				// at the moment of attachment.
				sprayParticles.setRotation(-canSprite.rotation());
				canSprite.addChild(sprayParticles, 1);
				sprayParticles.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
				// With its own update unscheduled, the spray only advances through the manual
				// update calls in stages 1 to 3, so it freezes at any other time.
				sprayParticles.unscheduleUpdate();
				sprayParticles.setScale(1/canSprite.scale());
			}
			break;
		case 1: // fall through
		case 2: // fall through
		case 3: // water a bit
			if(sprayParticles != null) {
				sprayParticles.update(dt);
			}
			// At the end of each watering stage, one water entity is spawned at a free point
			// within 75 units, if one is found; position receives its location.
			if(stageTime > 0.33f) {
		
				if(world.getListenerNodes().findFreePoint(x, y, 75, position)) {
					// The coordinates are copied because position is overwritten again on the next
					// frame's screen conversion.
					float x0 = position.x;
					float y0 = position.y;
					
					WorldEntity entity = new WorldEntity(world);
					EntityBehavior behavior = new WaterBehavior(entity);
					
					world.effects.play(4);
					world.addScore("YOUR_ACHIEVEMENT_ID", 1);
					entity.initWithBehavior(x0, y0, behavior);
					// The initial tick is between 1 and 6, so spawned entities start at different
					// points.
					behavior.onTick(1 + world.random.nextFloat()*5);
					world.addItem(entity);
				}
				++stage;
				stageTime = 0;
			}
			ArrayList<Movable> matches = world.grid.query(x, y, 75, 1, 1);
			for(int i = 0, size = matches.size(); i < size; i++) {
				Movable m = matches.get(i);
				if(m instanceof WorldEntity) {
					((WorldEntity)m).behavior.onTick(5 * dt);
				} else if(m instanceof MapObjectNode) {
					((MapObjectNode)m).onEvent(0, true, 1, 0);
				}	
			}
			matches = world.grid.query(x, y, 75, 1, 0);
			for(int i = 0, size = matches.size(); i< size; i++) {
				Movable m = matches.get(i);
				if(m instanceof BattleUnit) {
					((BattleUnit)m).onEvent(0, true, 1, -1);
				}
			}
			break;

		case 4: // go away
			if(sprayParticles != null) {
				sprayParticles.stopSystem();
				canSprite.removeChild(sprayParticles, true);
				sprayParticles = null;
			}

			if(canSprite.visible()) {
				if(stageTime < 0.5f) {
					// The scale drops from 0.5 to 0 over 0.5 seconds. For example, it is 0.25 at
					// 0.25 seconds.
					canSprite.setScale(0.5f - stageTime * 0.5f / 0.5f);
				} else {
					canSprite.setVisible(false);
					++stage;
					finished = true;
				}
			}
			break;
		}

		
		
	}
	
	@Override
	public void stop() {
		super.stop();
		if(canSprite != null) {
			// Safe to call before startWithTarget, since a null can is skipped. Setting finished
			// makes step and isDone treat the action as over.
			world.removeChild(canSprite, true);
		}
		sprayParticles = null;
		finished = true;
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		return null;
	}

	@Override
	public boolean isDone() {
		return finished;
	}
	
	@Override
	public void onFinished(Effect e) {
	}

}
