/*
 * A seedling that either grows into a random prop or becomes a water entity if it collects enough
 * water first. In both cases it swaps the owner's behavior for a new one and places the owner
 * again. onTick adds water through decayTimer, and decay drains it and makes the owner fall at 0.1
 * or less. update checks growth before water, so a seedling past both limits becomes a prop. Saved
 * state is the base fields followed by both timers.
 */
package app.entities;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.audio.Effect;
import app.audio.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seedling that turns into a plant or into water over time.
 * 
 */
public class SeedlingPlant extends EntityBehavior {

	private float growthTimer = 0.0f;
	private float decayTimer = 0.0f;
	
	CCSprite seedlingSprite = null;
	CCSpriteFrame grownFrame = null;
	
	public SeedlingPlant(WorldEntity owner) {
		super(owner, false);
		CCSpriteFrame waterSeedFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_1.png");
		setFrame(waterSeedFrame);
		grownFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png");
	}

	
	@Override
	public boolean update(float age) {
		
		if (!owner.highlighted) {
			// Growth pauses while the owner is highlighted. Starting from onPlace's random 0 to
			// 2.5, reaching 3 takes 2.5 to 15 units of unhighlighted time.
			growthTimer += age * 0.2f;
		}
		
		if (growthTimer >= 3.0f) {
			
			EntityBehavior itemBehavior = this.owner.world.getListenerNodes().createRandomProp(owner, false);
			
			switch (itemBehavior.getTypeCode()) {
			case 1:
				this.owner.world.challengeSign.advance(2);
				this.owner.world.addScore("ACHIEVEMENT_ID_PLACEHOLDER_1", 1);
				break;
			case 2:
				this.owner.world.challengeSign.advance(9);
				break;
			}
			
			if (seedlingSprite != null) {
				seedlingSprite.removeFromParentAndCleanup(true);
			}
			
			owner.behavior = itemBehavior;
			
			owner.shadow.setVisible(true);
			owner.visible = true;
			
			owner.shadow.setDisplayFrame(itemBehavior.frame);
			// The lowest z order and a bottom-centre anchor replace the settings the seedling
			// applied in onPlace.
			this.owner.setZOrder(Integer.MIN_VALUE);
			this.owner.setAnchorPoint(0.5f, 0f);
			
			itemBehavior.onPlace();
			this.owner.place();
			
			Effect e = SoundManager.getInstance().playRandomSound(SoundManager.popPlantsSoundIds, false, owner, 0.25f, 0.0f, 10);
			if (e != null) {
				e.update();
			}
			
			return true;
		} else if (decayTimer >= 2.75f) {
			
			if (owner.world.isPaused()) {
				// While paused, water drains by the elapsed time instead of converting.
				decayTimer -= age;
				return true;
			}
			
			if (frame != grownFrame) {
				
				if (seedlingSprite != null) {
					seedlingSprite.removeFromParentAndCleanup(true);
				}
				
				setFrame(grownFrame);
				owner.setDisplayFrame(grownFrame);
				
				WaterBehavior wb = new WaterBehavior(owner);
				this.owner.world.challengeSign.advance(4);
				this.owner.world.addScore("ACHIEVEMENT_ID_PLACEHOLDER_2", 1);
				this.owner.world.signManager.onSignTouched(8, owner.basePosition.x, owner.basePosition.y, 15.0f);
				
				// The water level is 30 times the timer, so a timer of 3 gives 90.
				wb.setWaterLevel(decayTimer * 30.0f);
				owner.behavior = wb;
				wb.onPlace();
				this.owner.place();
				return true;
			}
			// Once the grown frame is shown the conversion has already happened, so this returns
			// false.
			return false;
		}
		
		return true;
	}
	
	
	@Override
	public void saveState(DataOutputStream out) throws IOException {
		super.saveState(out);
		out.writeFloat(this.growthTimer);
		out.writeFloat(this.decayTimer);
	}
	
	
	@Override
	public void decay(float age) {
		this.decayTimer -= age * 0.1;
		if (decayTimer <= 0.1f) {
			this.decayTimer = 0.0f;
			this.owner.falling = true;
			this.owner.scheduleUpdate();
		}
	}
	
	
	@Override
	public int getTypeCode() {
		return 5;
	}
	
	
	@Override
	public float getMaxScale() {
		return 8.0f + decayTimer / 3.0f;
	}


	@Override
	public float getWaterLevel() {
		return this.decayTimer;
	}


	@Override
	public void onPlace() {
		super.onPlace();
		
		owner.scheduleUpdate();
		this.owner.setZOrder(this.owner.world.getLevel()-1);
		
		this.owner.visible = false;
		this.owner.setAnchorPoint(0.5f, 0.5f);
		
		this.growthTimer += Math.random() * 2.5;
		
		// The id picks one of five grass images and, separately, one of three offsets.
		this.seedlingSprite = CCSprite.spriteWithSpriteFrameName("seedling_grass_0" + (this.id % 5 + 1) + "b.png");
		this.seedlingSprite.setAnchorPoint(0.5f, 0);
		
		switch (this.id % 3) {
		case 0:
			this.seedlingSprite.setPosition(21, 3);
			break;
		case 1:
			this.seedlingSprite.setPosition(14, 9);
			break;
		case 2:
			this.seedlingSprite.setPosition(39, 10);
			break;
		}
		
		this.owner.addChild(this.seedlingSprite);
		
		this.owner.world.signManager.onSignTouched(6, owner.basePosition.x, owner.basePosition.y, 15.0f);
		
	}


	@Override
	public void onTick(float timeSinceLastTick) {
		if (timeSinceLastTick >= 0.0f) {
			this.decayTimer += timeSinceLastTick * 0.5f;
		} else {
			// A negative tick time resets the water to 1 rather than draining it.
			this.decayTimer = 1.0f;
		}
	}


	@Override
	public void loadState(DataInputStream in) throws IOException {
		super.loadState(in);
		growthTimer = in.readFloat();
		decayTimer = in.readFloat();
	}
	
}
