/*
 * A fruit shaken from a tree that first drops onto its spot and then acts as a progress item with
 * a 40-unit cycle. The tree sets its type and fall height. update then animates the drop through
 * the owner's yOffset, makes the owner interactable on landing, and calls startFalling once its
 * age passes 45. Saved state holds the type, age and rotation ahead of the base progress fields,
 * and loadState reads them back in that order.
 */
package app.entities;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fruit from a tree
 *
 */
public class FallingFruit extends ProgressItem {

	private int fruitType;
	
	private float age = 0.0f;
	private float fallTimer = 0.0f;
	private float velocity = -5.0f;
	private float rotationTarget = 0.0f;
	

	public FallingFruit(WorldEntity owner) {
		super(owner, 40.0f, null);
		// A random head start of 0 to 4.5 means fruits shaken together leave at different times,
		// between 40.5 and 45 units after creation.
		this.age = owner.world.random.nextFloat() * 4.5f;
	}

	
	@Override
	public boolean update(float age) {
		
		this.age += age;
		
		if (this.fallTimer > 0.0f) {
			// Velocity starts at -5, so fallTimer first grows slightly before the gravity term of
			// 300 per unit pulls it down. For example, after 0.1 the velocity is 25 and fallTimer
			// drops by 2.5.
			velocity += 300.0f * age;
			fallTimer -= velocity * age;
			if (fallTimer <= 0.0f) {
				fallTimer = 0.0f;
				owner.interactable = true;
			}
			owner.yOffset = fallTimer;
			owner.updateRenderPosition();
			
		} else if (rotationTarget != 0.0f && owner.rotation() == 0.0f) {
			//Add swing-in rotation action
			if (owner.getActionByTag(42) == null) {
				CCAction a = CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.3f, rotationTarget);
				a.setTag(42);
				owner.runAction(a);
			}
		}
		if (this.age > 45.0f) {
			startFalling();
		}
		return true;
	}

	
	@Override
	public void saveState(DataOutputStream out) throws IOException {
		out.writeShort(this.fruitType);
		out.writeFloat(this.age);
		out.writeFloat(this.rotationTarget);
		super.saveState(out);
	}


	public void setFallTimer(float fallTimer) {
		this.fallTimer = fallTimer;
		this.owner.yOffset = fallTimer;
	}


	public void setFruitType(int treeType) {
		this.fruitType = treeType;
		
		String fruitSpriteName = null;
		switch (fruitType) {
		case 3: //apple
			fruitSpriteName = "apple_1.png";
			break;
		case 4: //pear
			fruitSpriteName = "pear_1.png";
			break;
		}
		
		if (fruitSpriteName != null) {
			CCSpriteFrame fruitFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fruitSpriteName);
			setFrame(fruitFrame);
		}
	}

	@Override
	public void decay(float age) {
		super.decay(age);
		if (remaining == 0.0f && fruitType == 3) {
			this.owner.world.challengeSign.advance(23);
		}
	}

	
	@Override
	public float getWeight() {
		return 12.0f;
	}

	
	@Override
	public int getTypeCode() {
		return 13;
	}


	@Override
	public void onPlace() {
		super.onPlace();
		this.owner.scheduleUpdate();
	}


	@Override
	public void loadState(DataInputStream in) throws IOException {
		short fruitType = in.readShort();
		this.setFruitType(fruitType);
		this.age = in.readFloat();
		this.rotationTarget = in.readFloat();
		this.owner.setRotation(rotationTarget);
		super.loadState(in);
	}
}
