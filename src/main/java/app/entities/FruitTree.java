/*
 * A fruit tree that regrows fruit into fixed slots over time and drops some as FallingFruit
 * entities on a sync after a tap that was not dragged more than 20 units. setTreeType must run
 * first, because it sets the slot count and creates the per-slot sprites and flags that update,
 * onSync, onPlace and saving use. update fills one empty slot each time regrowTimer runs out.
 * onSync empties two or three filled slots and spawns fruit at the matching points. An infinite
 * regrowTimer marks regrowth as stopped, and onSync restarts it.
 */
package app.entities;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FruitTree extends EntityBehavior {

	protected int treeType;
	
	private float regrowTimer = 0.0f;
	
	private float dragX;
	private float dragY;
	
	/**
	 * Pairs of x, y offsets from the tree's left edge and base, one pair per slot, so apple has 8
	 * pairs and pear has 6 to match their slot counts.
	 */
	private static final float[] 
		applePoints = {30.0f, 28.0f, 54.0f, 28.0f, 72.0f, 43.0f, 45.0f, 40.0f, 27.0f, 44.0f, 54.0f, 54.0f, 31.0f, 55.0f, 45.0f, 69.0f},
		pearPoints = {39.0f, 29.0f, 75.0f, 38.0f, 50.0f, 43.0f, 32.0f, 46.0f, 62.0f, 59.0f, 42.0f, 64.0f};
	private CCSprite[] fruitSprites = null;
	private int slotCount = 0;
	private boolean[] slotFilled = null;
	
	
	public FruitTree(WorldEntity owner) {
		super(owner, false);
	}
	
	
	@Override
	public boolean update(float age) {
		if (Float.isInfinite(regrowTimer)) {
			// While stopped there is nothing to regrow; onSync restarts the timer and calls
			// scheduleUpdate again.
			return false;
		}
		
		
		regrowTimer -= age;
		if (regrowTimer <= 0.0f) {
			regrowTimer = 15.0f + owner.world.random.nextFloat() * 5.0f;
			
			int emptyCount = 0;
			boolean filledOne = false;
			// Scanning from a random start and wrapping with the modulo picks a random empty slot,
			// while still visiting each slot once to count the rest.
			int ii = owner.world.random.nextInt(this.slotCount);
			for (int i=0; i<this.slotCount; i++) {
				int index = (ii+i) % this.slotCount;
				if (!slotFilled[index]) {
					if (!filledOne) {
						CCActionInterval.CCFadeIn action = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f);
						slotFilled[index] = true;
						fruitSprites[index].stopAllActions();
						fruitSprites[index].runAction(action);
						
						filledOne = true;
					} else {
						emptyCount++;
					}
				}
			}
			if (emptyCount > 0) {
				// Fuller trees regrow more slowly. With 8 slots and 5 still empty after this fill,
				// the factor is 1 + 0.2 * 3 = 1.6, so the base of 15 to 20 becomes 24 to 32.
				regrowTimer *= 1.0f + 0.2f * (this.slotCount - emptyCount);
			} else {
				regrowTimer = Float.POSITIVE_INFINITY;
			}
		}
		
		return true;
	}
	
	
	@Override
	public void saveState(DataOutputStream out) throws IOException {
		out.writeInt(treeType);
		out.writeFloat(regrowTimer);
		for (int i=0; i<slotCount; i++) {
			out.writeBoolean(this.slotFilled[i]);
		}
	}
	

	public void setTreeType(int treeType) {
		this.treeType = treeType;
		
		String fruitSpriteName = null;
		switch (treeType) {
		case 3: //apple
			this.slotCount = 8;
			fruitSpriteName = "items1_appletree0";
			break;
		case 4: //pear
			this.slotCount = 6;
			fruitSpriteName = "items1_peartree0";
			break;
		}
		
		if (fruitSpriteName != null) {
			CCSpriteFrame treeFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fruitSpriteName+"1.png");
			setFrame(treeFrame);
			
			// Reallocating the arrays marks every slot empty; loadState restores the flags
			// afterwards.
			fruitSprites = new CCSprite[this.slotCount];
			slotFilled = new boolean[this.slotCount];
			for (int i=0; i<slotCount; i++) {
				slotFilled[i] = false;
				// Frame 1 is the tree itself, so slot i uses frame i + 2, and all slot sprites
				// share the tree's origin.
				fruitSprites[i] = CCSprite.spriteWithSpriteFrameName(fruitSpriteName+(i+2)+".png");
				fruitSprites[i].setAnchorPoint(0, 0);
				fruitSprites[i].setPosition(0, 0);
			}
		}
	}
	
	
	@Override
	public int getTypeCode() {
		return 12;
	}
	
	
	@Override
	public void onPlace() {
		super.onPlace();
		owner.halfWidth = 5.0f;
		owner.radiusSq = 5.0f * 5.0f;
		owner.updateRangeSensor();
		owner.scheduleUpdate();
		owner.interactable = true;
		
		for (int i=0; i<this.slotCount; i++) {
			// Checking the parent keeps a repeated onPlace from adding the same sprite twice.
			if (fruitSprites[i].parent() != this.owner) {
				this.owner.addChild(fruitSprites[i], i+1);
			}
			if (this.slotFilled[i]) {
				fruitSprites[i].setOpacity(255);
			} else {
				fruitSprites[i].setOpacity(0);
			}
		}
	}
	
	
	@Override
	public void onDrag(float x, float y) {
		if (Float.isInfinite(dragX)) {
			return;
		}
		dragX += x;
		dragY += y;
		// Once the gesture moves more than 20 units (400 squared) from the tap, dragX becomes
		// infinite, which makes onSync ignore this touch.
		if (dragX * dragX + dragY * dragY > 400.0f) {
			dragX = Float.POSITIVE_INFINITY;
		}
	}
	
	
	@Override
	public void onSync() {
		if (Float.isInfinite(dragX)) {
			return;
		}
		
		if (Float.isInfinite(regrowTimer)) {
			regrowTimer = 15.0f + owner.world.random.nextFloat() * 5.0f;
			owner.scheduleUpdate();
		}
		
		owner.interactable = true;
		
		ArrayList<CGGeometry.CGPoint> fruitPositions = new ArrayList<CGGeometry.CGPoint>();
		
		float[] points = null;
		switch (treeType) {
		case 3: //apple
			points = applePoints;
			break;
		case 4: //pear
			points = pearPoints;
			break;
		}
		
		if (points == null) {
			return;
		}
		
		int shakenCount = 2 + owner.world.random.nextInt(2);
		int filledCount = 0;
		for (int i=0; i<this.slotCount; i++) {
			if (slotFilled[i]) {
				filledCount++;
			}
		}
		// Capping at the filled count keeps the loop below from searching for fruit that is not
		// there.
		shakenCount = Math.min(shakenCount, filledCount);
		
		for (int added=0; added<shakenCount; added++) {
			int ii = owner.world.random.nextInt(this.slotCount);
			for (int i=0; i<this.slotCount; i++) {
				int index = (ii+i) % this.slotCount;
				if (!this.slotFilled[index]) {
					continue;
				}
				CCActionInterval.CCFadeOut action = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.1f);
				slotFilled[index] = false;
				fruitSprites[index].stopAllActions();
				fruitSprites[index].runAction(action);
				
				CGGeometry.CGPoint p = new CGGeometry.CGPoint();
				p.set(points[index*2], points[index*2+1]);
				fruitPositions.add(p);
				break;
			}
		}
		
		float xx = owner.getPosition().x - owner.contentSize().width * 0.5f;
		float yy = owner.getPosition().y;
		float worldHeight = owner.world.getWorldHeight();
		for (CGGeometry.CGPoint fruitPosition : fruitPositions) {
			WorldEntity fruit = new WorldEntity(owner.world);
			FallingFruit fruitBehavior = new FallingFruit(fruit);
			fruitBehavior.setFruitType(this.treeType);
			// The same random drop is used for the fall height and the landing position
			float drop = owner.world.random.nextFloat() * -20.0f;
			// A slot point at y 28 with drop -10 gives fallTimer 38 on a base 10 below the tree,
			// so the fruit starts 28 above the tree's base, where it hung, unless the clamp to
			// 0..world height moves the base.
			fruitBehavior.setFallTimer(fruitPosition.y - drop);
			fruit.initWithBehavior(xx + fruitPosition.x, 
					Math.max(0.0f, Math.min(yy + drop, worldHeight)), fruitBehavior);
			owner.world.insertItem(fruit, false);
		}
	}
	
	
	@Override
	public boolean onTapped(float x, float y) {
		// Resetting the drag on each tap re-arms onSync for this touch.
		dragX = 0.0f;
		dragY = 0.0f;
		return true;
	}

	
	@Override
	public void onTick(float age) {
		if (Float.isInfinite(regrowTimer)) {
			//This timer has stopped
			return;
		}
		
		// Ticks count double compared with update time.
		regrowTimer -= age * 2.0f;
	}
	
	
	@Override
	public void loadState(DataInputStream in) throws IOException {
		setTreeType(in.readInt());
		regrowTimer = in.readFloat();
		// A NaN timer is treated as stopped.
		if (Float.isNaN(regrowTimer)) {
			regrowTimer = Float.POSITIVE_INFINITY;
		}
		for (int i=0; i<slotCount; i++) {
			this.slotFilled[i] = in.readBoolean();
		}
	}
}
