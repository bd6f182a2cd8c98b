/*
 * Holds one captured BattleUnit and releases it in a burst that calls applyForce on nearby units.
 * After that it decays through its eaten frames. setTarget captures a unit and sets state 1.
 * Either a decay call (state 2, picked up by the next update), a tap, or the 60-second flightTimer
 * running out leads to damageNearbyTargets and launch, which set state 3. Once the launch
 * animation ends, update moves to state 4. When the following 0.25 s delay ends, the unit goes
 * back to the world and state 5 lets decay use up the remaining time. An indicator sprite controls
 * touchability, and onTap and onTick show and hide it.
 */
package app.entities;

import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.model.SpriteLibrary;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TargetSkillNode extends ProgressItem {
	public TargetSkillNode(SpriteLibrary spriteConfig, WorldEntity owner, float ttl) {
		// The eaten frames are handed to the superclass and become the frames that decay steps
		// through.
		super(owner, ttl, spriteConfig.surpriseEatenFrames());
		config = spriteConfig;
		setFrame(config.surpriseCake01Frame());
	}
	
	private SpriteLibrary config;
	private CCSprite frameSprite;
	/**
	 * -1 means untouched; 1 captured; 2 captured and due for release; 3 launch animation running;
	 * 4 post-launch delay; 5 released or finished.
	 */
	private int state = -1;
	private CCSprite hitSprite;
	private CCSprite idleSprite;
	private float idleTimer = 0;
	private CCAnimate idleAnimate;
	private CCAnimate alternateAnimate;
	private BattleUnit target = null;
	private CCSprite bodySprite;
	private CCSprite launchSprite;
	private CCSprite trailSprite;
	private float flightTimer = 0;
	private CCSprite indicator = null;
	private float visibleTimer = 0;
	
	private boolean isValidTarget(Movable m) {
		// The held unit is excluded, so the burst never hits the unit it releases.
		return m instanceof BattleUnit && m != target;
	}
	
	private void addIndicator() {
		indicator = CCSprite.spriteWithSpriteFrame(config.surpriseEyes01Frame());
		
		CCAction indicatorAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
			CCAnimate.actionWithAnimation(CCAnimate.class, config.surpriseCakeEyesBlinkAnimation())
		);
		
		// The blinking eyes loop forever at (82, 50) on z 21, above hitSprite. While the indicator
		// is visible, isTouchable returns false.
		indicator.setPosition(82, 50);
		owner.addChild(indicator, 21);
		indicator.runAction(indicatorAction);
	}
	
	private void setupSprites() {
		owner.setSize(50, 50);
		owner.setDisplayFrame(frame);
		owner.halfWidth = 50;
		// This uses index 4 of the eaten frames, so that array needs at least five entries.
		owner.setupShadow(config.surpriseEatenFrames()[4], 0.5f, 0.025f, 0);
		owner.yOffset = -5;
		
		frameSprite = CCSprite.spriteWithSpriteFrame(config.surpriseCake02Frame());
		frameSprite.setAnchorPoint(0, 0);
		frameSprite.setPosition(0, 0);
		owner.addChild(frameSprite, -1);
		
		// Only a fresh item builds the lid, the eyes and the indicator. An item loaded in state 5
		// gets just the frame sprite, so it has no indicator and isTouchable stays false.
		if( state == -1 ) {
			hitSprite = CCSprite.spriteWithSpriteFrame(config.surpriseCake03Frame());
			hitSprite.setAnchorPoint(0, 0);
			owner.addChild(hitSprite, 20);
			
			idleSprite = CCSprite.spriteWithSpriteFrame(config.surpriseEyes01Frame());
			idleSprite.setAnchorPoint(0, 0);
			idleSprite.setPosition(0, 0);
			owner.addChild(idleSprite, 33);
			
			idleAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, config.surpriseCakeEyesLookAnimation(), false);
			idleAnimate.setTag(1337);
			alternateAnimate = CCAnimate.actionWithAnimation(CCAnimate.class, config.surpriseCakeEyesBlinkAnimation(), false);
			// Both animations share tag 1337, which lets update tell whether either one is still
			// playing. The same two instances are rerun each time.
			alternateAnimate.setTag(1337);
			
			addIndicator();
		}
	}
	
	private void removeSprites() {
		if( bodySprite != null ) {
			bodySprite.removeFromParentAndCleanup(true);
		}
		
		if( launchSprite != null ) {
			launchSprite.removeFromParentAndCleanup(true);
		}
		
		// trailSprite is a child of launchSprite, so removing launchSprite removes it too. Only
		// the reference is cleared here.
		trailSprite = null;
	}
	
	private void damageNearbyTargets() {
		ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
		float posX = target.getPosition().x;
		float posY = target.getPosition().y;
		int range = 2;
		
		// Scans the column offsets from -2 to 2 around the target's x. At r=0 only the ahead list
		// is read, because -0 is the same column and would count it twice.
		for( int r = 0; r <= range; r++ ) {
			ArrayList<Movable> ahead = (ArrayList<Movable>) owner.world.grid.getColumn(posX, r).get(0);
			ArrayList<Movable> behind = (ArrayList<Movable>) owner.world.grid.getColumn(posX, -r).get(0);
			int unitCount = ahead.size();
			
			for( int i = 0; i < unitCount; i++ ) {
				Movable m = ahead.get(i);
				
				if( !isValidTarget(m) ) {
					continue;
				}
				
				CGPoint p = m.getPosition();
				float dx = p.x - posX;
				float dy = p.y - posY;
				float d = dx * dx + dy * dy; 
				
				// This is a squared distance, so only units closer than 100 units are kept. For
				// example, dx=60 and dy=70 give 8500 and the unit is kept, while dx=80 and dy=70
				// give 11300 and it is skipped.
				if( d < 10000 ) {
					// contains guards against a unit that shows up in more than one scanned
					// column.
					if( !targets.contains((BattleUnit) m) ) {
						targets.add((BattleUnit) m);
					}
				}
			}
			
			if( r > 0  ) {
				int unitCountAhead = behind.size();
				
				for( int i = 0; i < unitCountAhead; i++ ) {
					Movable m = behind.get(i);
					
					if( !isValidTarget(m) ) {
						continue;
					}
					
					CGPoint p = m.getPosition();
					float dx = p.x - posX;
					float dy = p.y - posY;
					float d = dx * dx + dy * dy;
					
					if( d < 10000 ) {
						if( !targets.contains((BattleUnit) m) ) {
							targets.add((BattleUnit) m);
						}
					}
				}
			}
		}
		
		int sfxRange = SoundManager.getInstance().getDistanceLimit(owner, 60);
		SoundManager.getInstance().playRandomSound( SoundManager.cakeExplodeSoundIds, false, owner, 1f, 0, sfxRange);
		SoundManager.getInstance().playRandomSound( SoundManager.partyHornSoundIds, false, owner, 1f, 0, sfxRange);
		
		// The challenge counter advances once per burst and once more for each affected unit
		// below.
		owner.world.challengeSign.advance(87);
		
		int tCount = targets.size();
		
		for( int i = 0; i < tCount; i++ ) {
			BattleUnit m = targets.get(i);
			// Each unit in range gets the same applyForce call. An empty list still plays the
			// sounds and advances the per-burst counter.
			m.applyForce(10.f, 12);
			
			owner.world.challengeSign.advance(84);
		}
	}
	
	@Override
	public void onTap(int tapX, int tapY, int tapCount) {
		if( indicator == null ) return;
		
		if( !indicator.visible() ) {
			indicator.setVisible(true);
		}
		
		// Each tap restarts the one-second countdown that onTick uses to hide the indicator again.
		visibleTimer = 0;
	}
	
	@Override
	public void onTouchEnd() {
		if( target != null ) {
			target.release3();
			setTarget(null);
			state = 5;
		}
		
		super.onTouchEnd();
	}
	
	@Override
	public boolean update(float dt) {
		// A new idle animation starts only when neither tagged one runs and idleTimer has run out.
		// The pick is random, and the wait is then set to between 0.26 and 5.26 seconds.
		if( idleSprite != null && idleSprite.getActionByTag(1337) == null ) {
			if( idleTimer <= 0 ) {
				if( owner.world.random.nextBoolean() ) idleSprite.runAction(idleAnimate);
				else idleSprite.runAction(alternateAnimate);
				
				idleTimer = owner.world.random.nextFloat() * 5.0f + 0.26f;
			}
		}
		
		idleTimer -= dt;
		
		if( state == 3 ) {
			// Tag 451 marks the launch animation. Once it is gone, the sprites switch to their
			// post-launch frames and a 0.25 s delay tagged 453 starts.
			if( launchSprite != null && launchSprite.getActionByTag(451) == null ) {
				refreshSprites();
				state = 4;
				
				return true;
			}
		} else if( state == 4 ) {
			if( launchSprite != null && launchSprite.getActionByTag(453) == null ) {
				// Once the delay ends, the sprites are removed and setTarget(null) puts the held
				// unit back into the world. The item is now in state 5 and only decays.
				removeSprites();
				setTarget(null);
				state = 5;
				
				return false;
			}
		} else {
			if( target != null ) {
				// State 2 is set by decay, so the burst comes on the update after the first decay
				// call that follows a capture.
				if( state == 2 ) {
					damageNearbyTargets();
					launch();
					return true;
				}
				
				// flightTimer starts at 60 on capture, so a unit that is held and never tapped is
				// released after that many seconds of update time.
				if( flightTimer > 0 ) {
					flightTimer -= dt;
					
					if( flightTimer <= 0 ) {
						damageNearbyTargets();
						launch();
						return true;
					}
				}
			} 
		}
		
		return false;
	}
	
	@Override
	public void onTick(float dt) {
		if( dt >= 0 ) {
			visibleTimer += dt;
		}
		
		// visibleTimer only grows for non-negative dt. Once it passes one second since the last
		// onTap, the indicator hides and the item becomes touchable again.
		if( indicator != null && visibleTimer > 1 ) {
			indicator.setVisible(false);
		}
	}
	
	@Override
	public boolean isTouchable() {
		if( indicator == null ) return false;
		
		return !indicator.visible();
	}
	
	@Override
	public int getTypeCode() {
		return 23;
	}
	
	@Override
	public void onPlace() {
		super.onPlace();
		setupSprites();
		// decay(0) takes no time off. Its main effect is the state change from 1 to 2 when a
		// capture is already in place.
		decay(0);
	}
	
	@Override
	public void saveState(DataOutputStream stream) throws IOException {
		super.saveState(stream);
		
		stream.writeFloat(flightTimer);
		// Only flightTimer and state are written, not the held unit. That is why loadState cannot
		// resume any state from 1 to 4.
		stream.writeInt(state);
	}
	
	@Override
	public void loadState(DataInputStream stream) throws IOException {
		super.loadState(stream);
		
		flightTimer = stream.readFloat();
		state = stream.readInt();
		
		// a captured or launching state is not resumed after loading
		if( state >= 1 && state <= 4 ) {
			state = 5;
		}
	}
	
	@Override
	public boolean onTapped(float x, float y) {
		super.onTapped(x, y);
		
		// A tap during capture sets off the burst at once, without waiting for the next decay or
		// for flightTimer. The method returns false in every case.
		if( state == 1 ) {
			damageNearbyTargets();
			launch();
		}
		return false;
	}
	
	@Override
	public void decay(float dt) {
		// Any decay call during capture marks the item for release on the next update. From here
		// on, only state 5 uses up remaining time.
		if( state == 1 ) state = 2;
		
		if( state != 5 ) return;
		
		if( remaining > 0.0f ) {
			// Time is used up 20 times faster than dt. One second of dt takes 20 off remaining.
			remaining -= dt * 20;
			
			if( frames != null && frames.length > 0 ) {
				// The frame index grows with the remaining time. With 5 frames and remaining at
				// half of cycleLength, index = floor(6 × 0.5) = 3. When remaining is close to
				// cycleLength, the index reaches frames.length or more, and the frame is kept as
				// it is.
				int index = (int)Math.floor(((float)(frames.length + 1) * remaining / cycleLength));
				
				if( index < frames.length ) {
					if( frameSprite != null ) {
						// The first frame swap removes the frame sprite for good, and the eaten
						// frames take over the owner's display.
						owner.removeChild(frameSprite, true);
						frameSprite = null;
					}
					
					if( owner.frame != frames[index] ) {
						owner.frame = frames[index];
						owner.setDisplayFrame(frames[index]);
						owner.createShadow();
						owner.updateRenderPosition();
						owner.updateScale();
					}
				}
			}
			
			// Once 10 or less is left, remaining is clamped to 0 and the item starts falling. With
			// remaining at 0, later calls do nothing.
			if( remaining <= 10.0f ) {
				remaining = 0;
				startFalling();
			}
		}
	}
	
	public boolean setTarget(BattleUnit target) {
		if( target != null ) {
			// Lambs cannot be captured.
			if( target.isBaby() ) return false;
		}
		
		if( this.target == null && target != null ) {
			this.target = target;
			target.onCaptured();
			
			state = 1;
			// The unit leaves its parent with cleanup set to false, so its actions are kept for
			// when it is re-added on release.
			this.target.removeFromParentAndCleanup(false);
			
			flightTimer = 60;
			
			// Scheduling updates here keeps the flightTimer countdown and the state transitions
			// running.
			owner.scheduleUpdate();
			
			return true;
		}
		
		if( target == null && this.target != null ) {
			CGPoint targetPos = this.target.getPosition();
			// The owner's base position, raised by 1 in y, is written into the point that
			// getPosition returned before the unit is re-added.
			targetPos.set(owner.basePosition.x, owner.basePosition.y + 1);
			
			// The z order is the negative rounded y, so units lower on screen draw in front of
			// higher ones.
			owner.world.addChild(this.target, -Math.round(this.target.getPosition().y));
			this.target.updateRenderPosition();
			
			if( this.target.getDirection() == 1 )
				this.target.setScaleX(-owner.scale());
			else
				this.target.setScaleX(owner.scale());
			
			this.target.setScaleY(owner.scale());
			
			this.target.startAttack();
			
			this.target = null;
			return true;
		}
		
		// False also covers capturing while a unit is already held, and clearing when none is
		// held.
		return false;
	}
	
	public void releaseTarget() {
		if( target != null ) {
			target.release3();
			setTarget(null);
			state = 5;
		}
	}
	
	public boolean isBusy() {
		return state == 3 || state == 4;
	}
	
	private void refreshSprites() {
		// Needs target, bodySprite and launchSprite, so it is only valid after launch has run in
		// state 3.
		if( target.isBlack()) 
			bodySprite.setDisplayFrame(config.surpriseSheep04Frame());
		else
			bodySprite.setDisplayFrame(config.surpriseSheep03Frame());
		
		launchSprite.setDisplayFrame(config.happyCameraHeadFrame());
		
		if( trailSprite != null ) {
			trailSprite.removeFromParentAndCleanup(true);
		}
		
		trailSprite = CCSprite.spriteWithSpriteFrame((target.getAnimationFrame() == 2 ? config.happyCameraEffectOpenFrame() : config.happyCameraEyeOpenFrame()));
		
		CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f);
		// This delay does no animation work. It is tagged 453 so update can tell when 0.25 s have
		// passed.
		delay.setTag(453);
		launchSprite.runAction(delay);
		
		launchSprite.setPosition(33.5f, 13);
		trailSprite.setPosition(35, 35);
		launchSprite.addChild(trailSprite);
	}
	
	/**
	 * Needs a non-null target and frameSprite. update, onTapped and its own callers only reach it
	 * while a unit is held.
	 */
	public void launch() {
		flightTimer = 0;
		
		if( hitSprite != null ) {
			CCAnimate action1 = CCAnimate.actionWithAnimation(CCAnimate.class, config.surpriseCakeTopAnimation(), false);
			CCHide action2 = CCAction.action(CCHide.class);
			// The lid animation plays and then hides hitSprite. Both steps stay on the sprite,
			// which is only removed with the owner.
			CCActionInterval seq = CCSequence.actionOne(action1, action2);
			
			hitSprite.runAction(seq);
		}
		
		if( idleSprite != null ) {
			idleSprite.stopAllActions();
			owner.removeChild(idleSprite, true);
			idleSprite = null;
			idleAnimate = null;
			alternateAnimate = null;
			idleTimer = 0;
		}
		
		// Removing the indicator makes isTouchable return false for the rest of the item's life.
		if( indicator != null ) {
			indicator.stopAllActions();
			owner.removeChild(indicator, true);
			indicator = null;
		}
		
		bodySprite = CCSprite.spriteWithSpriteFrame(
			target.isBlack() ? config.surpriseSheep02Frame() : config.surpriseSheep01Frame());
		
		bodySprite.setAnchorPoint(0, 0);
		bodySprite.setPosition(0, -10);
		frameSprite.addChild(bodySprite);
		
		launchSprite = CCSprite.spriteWithSpriteFrame(config.partyHornHeadFrame());
		
		CCAction launchAction = CCAnimate.actionWithAnimation(CCAnimate.class, config.partyHornHeadAnimation(), false);
		
		launchAction.setTag(451);
		
		launchSprite.runAction(launchAction);
		
		launchSprite.setAnchorPoint(0, 0);
		launchSprite.setPosition(25, 15);
		owner.addChild(launchSprite);
		
		// bounce animation
		CCNode[] bounceTargets = new CCNode[] { bodySprite, launchSprite };
		
		for( int i = 0; i < bounceTargets.length; i++ ) {
			// Each of the two sprites gets a 0.5 s elastic-out move of (0, 10).
			CCActionEase elastic = CCEaseElasticOut.actionWithAction(CCEaseElasticOut.class, CCMoveTo.actionWithDuration(CCMoveBy.class, 0.5f, 0, 10));
			bounceTargets[i].runAction(elastic);
		}
		
		// The extra trail is added only for animation frame 2. refreshSprites later picks its own
		// trail frame by the same check.
		if( target.getAnimationFrame() == 2 ) {
			trailSprite = CCSprite.spriteWithSpriteFrame(config.partyHornEyeFrame());
			
			CCAction trailAction = CCAnimate.actionWithAnimation(CCAnimate.class, config.partyHornEyeAnimation(), false);
			
			trailSprite.runAction(trailAction);
			trailSprite.setAnchorPoint(0, 0);
			trailSprite.setPosition(-25.5f, -5.5f);
			launchSprite.addChild(trailSprite);
		}
		
		// update now waits for the launch animation tagged 451 to end.
		state = 3;
	}
}
