/*
 * A timed action that shows an animated, swaying tornado at world point (x, y) and works through
 * numbered stages every 0.5 seconds. Stage 1 gathers the ScoreListener objects within 70 units.
 * Stages 1 to 5 each finish one random listener, and stage 6 finishes the rest and shrinks the
 * sprite. Stage 7 removes the sprite and makes isDone true. Every stage from 1 to 6 also boosts
 * nearby BattleUnits and finishes nearby MapObjectNodes. startWithTarget must run before step,
 * since step moves the sprite it creates.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;

import java.util.ArrayList;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.Pasture;
import app.model.MapObjectNode;
import app.model.ScoreListener;
import app.model.SpriteLibrary;

public class TornadoAction extends CCAction implements EventListener{
	private Pasture world;
	private SpriteLibrary frames;
	private float x, y;
	private CGGeometry.CGPoint position = new CGGeometry.CGPoint();
	private CCSprite tornadoSprite = null;
	private int stage = 0;
	private float stageTime = 0.0f;
	private float phase = 0.0f, sway = 0.0f;
	private float spriteHeight = 18;
	ArrayList<ScoreListener> targets = null;
	
	private boolean finished = false;
	public TornadoAction(Pasture _world, SpriteLibrary _frames, float _x, float _y) {
		world = _world;
		frames = _frames;
		x = _x; y = _y;
	}
	
	/**
	 * Called once at stage 1. The list is then consumed by applyStage, so objects arriving later
	 * are not added.
	 */
	private void collectTargets() {
		// gather listening objects nearby
		targets = new ArrayList<ScoreListener>();
		ArrayList<Movable> mapObjects = world.grid.query(x, y, 70, 1, 1);
		for(int i = 0, size = mapObjects.size(); i < size; i++) {
			Movable m = mapObjects.get(i);
			if(m instanceof ScoreListener)
				targets.add((ScoreListener)m);
		}
	}
	
	private void applyStage(boolean last) {
		// With no listeners left the creature pass below still runs, so every stage keeps
		// affecting units in range.
		if(targets.size() > 0) {
			if(last) {
				for(int i = 0, size = targets.size(); i < size; i++)
					targets.get(i).onFinish();
				targets.clear();
				
			} else {
				// choose target
				int idx = world.random.nextInt(targets.size());
				ScoreListener listener = targets.remove(idx);
				listener.onFinish();
			}
		}
		
		ArrayList<Movable> creatures = world.grid.query(x, y, 70, 1, 0);
		for(int i = 0, size = creatures.size(); i < size; i++) {
			Movable m = creatures.get(i);
			if(m instanceof BattleUnit)
				((BattleUnit)m).boost();
			if(m instanceof MapObjectNode)
				((MapObjectNode)m).onFinish();
		}
	}
	
	@Override
	public void startWithTarget(NSObject aTarget) {
		super.startWithTarget(aTarget);
		
		tornadoSprite = CCSprite.spriteWithSpriteFrameName("tornado_01.png");
		world.scroller.toScreen(x, y, position);
		tornadoSprite.setPosition(position);
		tornadoSprite.setScale(0.0f);
		tornadoSprite.setAnchorPoint(0.5f, 0);
		// The target scale falls from 1.1 at y = 0 to 0.85 at the world height.
		float sc = 1.1f - y * 0.25f / world.getWorldHeight();
		tornadoSprite.runAction(
				CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								frames.tornadoAnimation(),
								false
						)
				)
		);
		tornadoSprite.runAction(
			CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.0f*sc)
			)
		);
		
		CCSprite baseSprite = CCSprite.spriteWithSpriteFrameName("tornado_b01.png");
		baseSprite.runAction(
				CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								frames.tornadoSmokeAnimation(),
								false
								)
				)
		);
		baseSprite.setAnchorPoint(0, 0);
		// The smoke base sits 5 right and one sprite height (18) below the tornado's anchor.
		baseSprite.setPosition(5, -spriteHeight);
		tornadoSprite.addChild(baseSprite);
		// The z-order is -round(y), so a tornado at a larger y is drawn behind one at a smaller y.
		world.addChild(tornadoSprite, -Math.round(y));
		SoundManager.getInstance().playRandomSound(SoundManager.tornadoSoundIds, false, this, 1, 0, 90);
	}
	
	@Override
	public void step(float dt) {
		if(finished) return;
		stageTime += dt;
		
		// The sway is up to 35 world units either side. phase grows by 0.5 as stageTime drops by
		// 0.5, which keeps the sine argument continuous across stage changes.
		sway = (float)Math.sin(2*(phase + stageTime))*35;
		world.scroller.toScreen(x + sway, y, position);
		
		tornadoSprite.setPosition(
			position.x,
			position.y + spriteHeight / 2.0f
		);
		
		

		if(stageTime > 0.5f) {
			++stage;
			phase += 0.5f;
			// The 0.5 is subtracted rather than resetting stageTime to zero, so leftover time
			// carries into the next stage. The whole run lasts about 3.5 seconds.
			stageTime -= 0.5f;
			switch(stage) {
			case 1:
				collectTargets();
				applyStage(false);
				break;
			case 2: //fall through
			case 3:
			case 4:
			case 5:
				applyStage(false);
				break;
			case 6:
				applyStage(true);
				// The shrink to zero takes 0.5 seconds, matching the gap before stage 7 removes
				// the sprite.
				tornadoSprite.runAction(
					CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class,
							CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0)
					)
				);
				break;
			case 7:
				tornadoSprite.removeFromParentAndCleanup(true);
				finished = true;
				break;
			}
		}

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
