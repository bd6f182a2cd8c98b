/*
 * Releases FlyingSheep from the owner's position on a timer of about 30 and after a tap, capped at
 * five tracked sheep. update spawns on its own schedule. A tap stores the time, and an onSync
 * within 0.3 of it runs dropIfDue, which also spends one pending count on a text. onPlace
 * registers this spawner with the world. Only pendingCount is saved; the timers are not.
 */
package app.entities;

import app.audio.SoundManager;
import app.creature.FlyingSheep;
import app.model.SpriteLibrary;
import com.hg.android.CoreGraphics.CGGeometry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Spawns items.
 * 
 */
public class Spawner extends EntityBehavior {

	/**
	 * The cap counts spawnedItems, which changes only through addItem and removeItem, not through
	 * spawnItem.
	 */
	private static int maxCount = 5;
	
	private ArrayList<FlyingSheep> spawnedItems;
	
	private float nextDropTime = -1.0f;
	private float spawnTimer = -1.0f;
	private int pendingCount = 0;
	private float startTime = 0.0f;

	public Spawner(SpriteLibrary sprites, WorldEntity owner) {
		super(owner, true);
		this.spawnedItems = new ArrayList<FlyingSheep>(maxCount);
		setFrame(sprites.halloweenBackgroundFrame());
		this.enabled = false;
	}

	private void spawnItem() {
		if (this.spawnedItems.size() >= maxCount) {
			return;
		}
		// One of three fixed lanes plus up to 2 of jitter either way, for example 49 + 1.5.
		float xOff = randomOffset() + (owner.world.random.nextFloat() * 4.0f + -2.0f);
		CGGeometry.CGPoint p = owner.basePosition;

		FlyingSheep newItem = owner.world.addBubble(p.x + xOff, p.y);
		
		xOff = owner.world.random.nextFloat() * owner.world.getWorldWidth();
		float yOff = owner.world.random.nextFloat() * 0.8f * owner.world.getWorldHeight();
		newItem.beginDragAt(xOff, yOff);
		

		SoundManager.getInstance().playRandomSound(SoundManager.batSoundIds, false, newItem, 0.5f, 0.0f, 30);
	}

	public void addPending(int added) {
		this.pendingCount += added;
	}

	private void dropIfDue() {
		this.owner.interactable = false;

		if (this.pendingCount > 0) {
			--this.pendingCount;
			float xOff = randomOffset();
			CGGeometry.CGPoint p = owner.basePosition;
			owner.world.spawnText(p.x + xOff, p.y-1.0f, 10.0f);
		}

		float t = owner.world.elapsedTime;
		// At most one sheep per 2 units of elapsed time from taps; nextDropTime starting at -1
		// lets the first one through at once.
		if (nextDropTime < t) {
			nextDropTime = t + 2.0f;
			spawnItem();
		}
	}

	public ArrayList<FlyingSheep> getSpawnedItems() {
		return this.spawnedItems;
	}

	public float randomOffset() {
		int i = owner.world.random.nextInt(3);
		switch (i) {
		case 0:
			return -56.0f;
		case 2:
			return 49.0f;
		default:
			return 0.0f;
		}
	}

	public WorldEntity getOwner() {
		return owner;
	}

	public void removeAll() {
		// Iterating from the end keeps indices valid if cleanup removes entries through
		// removeItem.
		for (int i = this.spawnedItems.size()-1; i >= 0; --i) {
			FlyingSheep b = this.spawnedItems.get(i);
			b.removeFromParentAndCleanup(true);
		}
	}

	public void addItem(FlyingSheep bubble) {
		if (this.spawnedItems.contains(bubble)) {
			return;
		}
		this.spawnedItems.add(bubble);
	}

	public void removeItem(FlyingSheep bubble) {
		this.spawnedItems.remove(bubble);
	}
	
	@Override
	public boolean update(float age) {
		spawnTimer -= age;
		if (spawnTimer <= 0f){
			// A factor of 0.9 to 1.1 gives 27 to 33; spawnTimer starting at -1 makes the first
			// update spawn at once.
			spawnTimer = (30f) * (0.9f + 0.2f * owner.world.random.nextFloat() ); //30s nominal spawn time
			spawnItem();
		}
		
		return true;
	}
	
	@Override
	public void saveState(DataOutputStream out) throws IOException {
		out.writeInt(this.pendingCount);
	}

	@Override
	public int getTypeCode() {
		return 17;
	}


	@Override
	public void onPlace() {
		super.onPlace();
		this.owner.scheduleUpdate();
		this.owner.world.spawner = this;
	}

	@Override
	public void onSync() {
		float t = owner.world.elapsedTime;
		// Only a sync within 0.3 of a tap drops a sheep; startTime starts at 0, so syncs at the
		// very start of world time also qualify.
		if (t - startTime <= 0.3f) {
			dropIfDue();
		}
	}
	
	@Override
	public boolean onTapped(float x, float y) {
		this.startTime = owner.world.elapsedTime;
		return true;
	}
	
	@Override
	public void loadState(DataInputStream in) throws IOException {
		this.pendingCount = in.readInt();
	}
	
}
