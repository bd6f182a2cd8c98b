/*
 * Runs a per-frame clock that calls world.triggerTimedEvent once elapsed time passes a random
 * interval of 30 to 80 seconds. Separately, it adds a mushroom entity every 5 to 10 seconds.
 */
package app.game;

import app.entities.WorldEntity;

public class TimedSpawner implements Updatable {

	private float elapsed;
	private float nextEventTime = 0.0f;
	
	private Pasture world;
	
	private float interval;
	
	public TimedSpawner(Pasture w) {
		
		world = w;

		interval = 30.0f + (float) Math.random() * 50.0f;
	}
	
	@Override
	public void start() {
		
	}
	
	public void trigger() {
		world.triggerTimedEvent();
	}
	
	@Override
	public void update(float delta) {
		
		elapsed += delta;
		
		// elapsed is never reduced, so once the interval has passed every update calls trigger.
		if (elapsed > interval) {

			trigger();
		}
		
		// nextEventTime starts at 0, so the first update with a positive delta spawns immediately.
		if (elapsed > nextEventTime) {

			// next event in 5 to 10 seconds
			nextEventTime = elapsed + 5.0f + (float) Math.random() * 5.0f;

			float x = world.getListenerNodes().findSpawnX();
			if (x < 0) x = world.random.nextFloat() * world.getWorldWidth();
			float y = world.random.nextFloat() * world.getWorldHeight();
			x = world.adjustSpawnX(x, y, 10.0f, 10.0f);

			// create a node
			WorldEntity node = new WorldEntity(world);
			node.initWithBehavior(x, y, world.getListenerNodes().createMushroom(node, 0));
			
			world.addItem(node);
		}

	}
	
}
