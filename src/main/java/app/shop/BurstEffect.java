/*
 * Shows a short burst of cloud puffs over a battle unit. show places the node at a world point,
 * builds one particle sprite per spawnTable row and enters phase 1. Each frame, update advances
 * the shared timers and updatePhase steps every particle through its wait, pop and rise states,
 * playing up to three scissors sounds meanwhile. When every particle has finished, the node moves
 * to phase 2, then after 0.01 s to phase 3, which plays a merge sound and passes itself to
 * world.convertSheepPuff. Updates only arrive while the node is in the scene.
 */
package app.shop;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Pasture;
import app.model.CloudAnimations;
import app.model.GameObject;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class BurstEffect extends CCNode implements GameObject, EventListener {
   
	Pasture world;
	/**
	 * Phase 1 steps the particles, 2 is a short wait and 3 is the merge. It should be changed
	 * through setPhase so that phaseTime restarts.
	 */
	private int phase = 0;
	private float riseOffset = 0f;
	private int direction = 0;
	/**
	 * Total seconds accumulated by update since the node was scheduled; every Particle compares it
	 * against its own appear and spawn times.
	 */
	float elapsed = 0f;
	private float phaseTime = 0f;
	/**
	 * Starts at the 0.975 threshold so the first phase-1 frame plays a sound at once. It is reset
	 * to 0 after each sound, giving up to three sounds about 0.975 s apart.
	 */
	private float burstTimer = 0.97499996f;
	private int burstCount = 0;
	
	private ArrayList<Particle> particles;
	private BattleUnit target;

	private CGGeometry.CGPoint origin;
	private CGGeometry.CGPoint position;
	float scale;

	private CloudAnimations frameSource;
	
	/**
	 * One puff, driven by step: state 0 waits for appearTime, 1 waits for spawnTime and pops in, 2
	 * moves along y under growing velocity, and 3 marks it finished.
	 */
	private class Particle
	{
		CCSpriteFrame frame;
		CGGeometry.CGPoint position = new CGGeometry.CGPoint();
		CGGeometry.CGPoint anchor = new CGGeometry.CGPoint();
		float velocity = 0f;
		float spawnTime;
		float appearTime;
		float gravity = 60f;
		int state = 0;
		boolean finished = false;
		CCSprite sprite;
		int row;
		
		private void updateSpritePosition()
		{
			// Shifts the sprite by how far the anchor sits from its centre, scaled by the content
			// size; with the 0.5/0.5 anchor used here the offset is zero.
			float dx = sprite.contentSize().width * (anchor.x -0.5f);
			float dy = sprite.contentSize().height * (anchor.y -0.5f);
			sprite.setPosition(position.x+dx, position.y+ dy);
		}
		
		private void playPopAnimation()
		{
			final float delay = 0.05f;
			final float scaleTime = 0.12f;
			final float max_stretchX = 1.15f;
			final float max_stretchY = 0.85f;
			CCActionInterval.CCDelayTime delaySprite = CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, delay);
			// After a 0.05 s delay the sprite is scaled by 1.15 in x and 0.85 in y over 0.12 s,
			// then the reverse brings it back.
			CCActionInterval.CCScaleBy scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, scaleTime, max_stretchX,  max_stretchY);
			
			CCAction action = CCActionInterval.CCSequence.actions
					(
							delaySprite,
							scaleUp, 
							scaleUp.reverse()
							);
	
			action.setTag(0);
			sprite.runAction(action);
		}

		
		 void step(float dt)
		 {
			 switch(state)
			 {
			 	case 0:
			 	{
				 	// createParticle sets appearTime to 0, so the step(0) call in show already
				 	// moves the particle to state 1 with its empty frame.
				 	if(elapsed >= appearTime)
				 	{
				 		state = 1;
				 		sprite.setDisplayFrame(frame);
				 		updateSpritePosition();
				 	}
				 	break;
			 	}
			 	case 1:
			 	{
			 		if(elapsed >= spawnTime)
			 		{
			 			state = 2;
			 			updateSpritePosition();
			 			
			 			int seed = world.random.nextInt(99991);
			 			// Column 3 of the particle's table row, rounded, picks the cloud frame
			 			// type; the seed lies in 0..99990 and the black variant is used when the
			 			// target is black.
			 			int type = Math.round(spawnTable[row][3]);
			 			if(target.isBlack())
			 			{
			 				frame = frameSource.getBlackCloudFrame(type, seed);
			 			}
			 			else
			 			{
			 				frame = frameSource.getNormalCloudFrame(type, seed);
			 			}
			 			sprite.setDisplayFrame(frame);
			 			playPopAnimation();
			 		}
			 		break;
			 	}
			 	case 2:
			 	{
			 		// Velocity grows every frame, so the per-frame change in y speeds up; with
			 		// gravity between 40 and 50, velocity is 40–50 after one second.
			 		velocity += gravity * dt;
			 		position.y += velocity * dt;
			 		updateSpritePosition();
			 		
			 		// Subtracting scale * -20 adds 20 scaled units to the limit: with a limit of
			 		// 500 and scale 1.0, the particle stops at y 520.
			 		if(position.y >= world.getTopLimit() - scale * -20.0f)
			 		{
			 			state = 3;
			 		}
			 		break;
			 	}
			 	case 3:
			 	{
			 		finished = true;
			 	}
			 }
		 }
	}
	
	/**
	 * Each row becomes one particle, with its index stored in Particle.row; X is negated when the
	 * effect is mirrored.
	 */
	private static final float spawnTable [][] = 
	{
		//		Spawn		X		Y		Pic
		{ 	  0.2379f, 	13f,	30f,	1f },	
		{	  0.47709998f,	23f,	37f,	1f},	
		{	  1.3325f,	20f,	30f,	2f},	
		{     2.1878998f,	22.5f,	30f,	1f},
		{	  2.4271f,	8f,		28f,	1f} 	
	};
	
	public BurstEffect(CloudAnimations frameSource, Pasture world, BattleUnit target)
	{
		this.frameSource = frameSource;
		this.world = world;
		this.target = target;
		
		particles = new ArrayList<Particle>();
		origin = new CGGeometry.CGPoint();

		position = new CGGeometry.CGPoint();
	}
	
	private void spawnParticles()
	{
		int coeff = direction == 1? -1 : 1;

		for(int i = 0; i < spawnTable.length; i++)
		{
			CCSpriteFrame frame = frameSource.getEmptyFrame();
			particles.add(createParticle(i, frame, spawnTable[i][0], spawnTable[i][1] * coeff, spawnTable[i][2]));
		}
	}
	
	private Particle createParticle(int id, CCSpriteFrame frame, float appearTime, float x, float y)
	{
		Particle particle = new Particle();
		particle.row = id;
		particle.frame = frame;
		// The table's first column becomes spawnTime, the moment the pop plays; appearTime stays
		// 0.
		particle.appearTime = 0f;
		particle.spawnTime = appearTime;	
		particle.anchor.set(0.5f, 0.5f);
		particle.position.set(x,y);
		// Math.random()*20/2 lies in [0,10), so the gravity ends up in the range [40, 50), varying
		// each particle's speed.
		particle.gravity = (float)(particle.gravity + ((Math.random()* 20 / 2) - 20f));
		return particle;		
	}
	
	public BattleUnit getTarget()
	{
		return target;
	}

	public void setPhase(int phase)
	{
		this.phase = phase;
		phaseTime = 0f;
	}
	
	public void show(float x, float y, int direction)
	{
		init();

		setAnchorPoint(0.5f,0f);
		origin.set(x,y);
		scale = 1.1f;
		// The scale shrinks with height: origin.y 0 gives 1.1, and origin.y equal to the world
		// height gives 1.1 − 0.25 = 0.85.
		scale = 1.1f - (origin.y * 0.25f / world.getWorldHeight());
		this.direction = direction;

		// Direction 1 flips the node horizontally, matching the negated X offsets set in
		// spawnParticles.
		setScaleX(direction == 1? -scale : scale);
		setScaleY(scale);
		
	
		spawnParticles();
		updateRenderPosition();
		
		for(Particle particle : particles)
		{
			// The sprites are built only after spawnParticles so that every particle already has a
			// frame and a position.
			particle.sprite =  CCSprite.spriteWithSpriteFrame(particle.frame) ;
			particle.sprite.setPosition(particle.position.x, particle.position.y);
			particle.sprite.setAnchorPoint(particle.anchor);
			addChild(particle.sprite);	
			particle.step(0f);
		}
	}
	
	public void updatePhase(float dt)
	{
		switch(phase)
		{
			// START
			case 1:
			{
				int particleCount = 0;
				for(Particle particle : particles)
				{	
					particle.step(dt);
					if(particle.finished)
					{
						particleCount++;
					}
				}	
				
				if(burstTimer >= 0.97499996f && burstCount < 3)
				{
					SoundManager sm = SoundManager.getInstance();
					sm.playRandomSound(SoundManager.scissorsSoundIds, false, target, 1f, 0f, 60);
					burstCount ++;
					burstTimer = 0.0f;
				}	
				
				// This equality holds only once every particle has reached state 3.
				if(particleCount == particles.size())
				{
					setPhase(2);
				}
				break;
			}
			
			case 2:
			{
				
				if(phaseTime >= 0.01f)
				{
					setPhase(3);
				}
				break;
			}
			
			case 3:
			{
				SoundManager sm = SoundManager.getInstance();
				int distanceLimit = sm.getDistanceLimit(this, 50);
				Effect effect = sm.playRandomSound(SoundManager.smallMergeSoundIds, false, this, 0.75f, 0f, distanceLimit);	
				if(effect != null)
				{				
					effect.update();
				}
				
				// Phase 3 has no setPhase of its own, so the world decides what becomes of the
				// node from here.
				world.convertSheepPuff(this);
			}
		}
	}
	
	@Override
	public void onEnter()
	{

		super.onEnter();
        // Without the schedule, update is never called and the effect stays frozen.
        this.scheduleUpdate();
	}
	
	@Override 
	public void onExit()
	{
		super.onExit();
		this.unscheduleUpdate();
	}

	@Override
	public boolean load(DataInputStream ds)
	{
		return false;
	}

	@Override
	public void save(DataOutputStream dos)
	{
	}

	@Override
	public void cleanup()
	{
		super.cleanup();

	}

	@Override
	public CGGeometry.CGPoint getRenderPosition()
	{
		return position;
	}

	public CGGeometry.CGPoint getOrigin()
	{
		return origin;
	}

	@Override
	public CGGeometry.CGSize getSize()
	{
		return contentSize();
	}

	@Override
	public void init()
	{
		super.init();
		setPhase(1);
	}

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public void onFinished(Effect sound)
	{

	}

	@Override
	public CGGeometry.CGPoint getPosition()
	{
		return getRenderPosition();
	}
	
	
	@Override
	public void updateRenderPosition()
	{

		// Converts the world-space origin into the screen-space position that rendering and
		// getPosition use.
		world.scroller.toScreenPoint(origin, position);

		scale = 1.1f;
		setScale(scale = 1.1f - (origin.y * 0.25f / world.getWorldHeight()));
		
		applyRise();
	}

	@Override
	public void update(float dt)
	{
		// Timers advance before updatePhase so that thresholds are checked against this frame's
		// totals.
		elapsed += dt;
		phaseTime += dt;
		burstTimer += dt;
		stepEffect();
		updatePhase(dt);
	}
	
	private void applyRise()
	{	
		position.set(position.x, position.y + (riseOffset));
		super.setPosition(position);
	}
	
	private Effect activeEffect;
	private void stepEffect()
	{

		if(activeEffect != null)
		{
			activeEffect.stop();
			activeEffect.update();
		}
	}
	

	

}
