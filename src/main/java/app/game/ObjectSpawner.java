/*
 * Spawns one world entity at a time on a countdown, but only while fewer than maxCount
 * CountdownItem behaviors are tracked. Callers register behaviors with track and untrack and run
 * the countdown with updateSpawnTimer. spawnObject places each new entity at a free point near a
 * preferred or random position. Only the countdown is saved and loaded, not the tracked list.
 */
package app.game;

import com.hg.android.CoreGraphics.CGGeometry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.entities.CountdownItem;
import app.entities.WorldEntity;

/**
 * Spawns objects based on time
 */
public class ObjectSpawner {

	/**
	 * Maximum number of tracked objects; no object is spawned while this many are tracked.
	 */
	public int maxCount = 0;

	/**
	 * Minimum delay between spawning objects
	 */
	public float minDelay = 30.0f;
	
	/**
	 * Maximum delay between spawning objects
	 */
	public float maxDelay = 40.0f;
	
	/**
	 * Holds behaviors registered through track; its size is the count compared with maxCount.
	 */
	private ArrayList<CountdownItem> spawned;
	
	private Pasture world;

	private float timer = 0;
	
	private CGGeometry.CGPoint spawnPoint;
	
	public ObjectSpawner(Pasture w) {

		spawnPoint = new CGGeometry.CGPoint();

		spawned = new ArrayList<CountdownItem>();

		world = w;
	}
	
	private void spawnObject() {

		// A negative x from findSpawnX means there is no preferred column, so a random x across
		// the world width is used instead.
		float x = world.getListenerNodes().findSpawnX();
		if (x < 0) x = world.random.nextFloat() * world.getWorldWidth();
		float y = world.random.nextFloat() * world.getWorldHeight();

		// findFreePoint writes its result into the shared spawnPoint, so x and y are read back
		// from it straight away.
		world.getListenerNodes().findFreePoint(x, y, 100.0f , spawnPoint);
		x = spawnPoint.x;
		y = spawnPoint.y;

		// create a node
		WorldEntity node = new WorldEntity(world);
		node.initWithBehavior(x, y, world.getListenerNodes().createMushroom(node, world.random.nextInt(9991)));

		world.addItem(node);

	}
	

	/**
	 * Adding time delays the next spawn, because updateSpawnTimer counts timer down toward zero.
	 */
	public void addTime(float dt) {
		timer += dt;
	}
	
	/**
	 * Returns the number of tracked objects.
	 * @return The number of tracked objects.
	 */
	public int getCount() {
		return spawned.size();
	}
	
	/**
	 * Stops tracking the object of the given node.
	 * @param nd the node to untrack
	 */
	public void untrack(WorldEntity nd) {
		if (nd.behavior instanceof CountdownItem) {
			spawned.remove((CountdownItem) nd.behavior);
		}
	}
	
	/**
	 * Tracks the object of the given node.
	 * @param nd the node to track
	 */
	public void track(WorldEntity nd) {
		if (nd.behavior instanceof CountdownItem) {
			spawned.add((CountdownItem) nd.behavior);
		}
	}

	public void reset() {
		spawned.clear();
		// Draws the next delay between minDelay and maxDelay; with the defaults 30 and 40, a draw
		// of 0.5 gives 35.
		timer = minDelay + (maxDelay - minDelay) * world.random.nextFloat();
	}
	
	public void load(DataInputStream istr) throws IOException {
		timer = istr.readFloat();
	}
	
	public void save(DataOutputStream ostr) throws IOException {
		ostr.writeFloat(timer);
	}
	
	void updateSpawnTimer(float deltaTime) {
		
		// Spawn objects until limit is reached

		if (spawned.size() >= maxCount) return;
		
		timer -= deltaTime;
		if (timer > 0) return;

		timer = minDelay + (maxDelay - minDelay) * world.random.nextFloat();
		spawnObject();
	}
	

}
