/*
 * Base of the queued effects of a sign tap: it holds the scene, its sprite library and the charge
 * meter, and leaves run() to subclasses. Pasture.update copies and empties the queue before it
 * runs each entry.
 */
package app.feedback;

import app.game.Pasture;
import app.model.ChargeMeter;
import app.model.SpriteLibrary;

/**
 * What a tap on the "new land" sign does, queued on the world's effect queue and run once from
 * there, after the touch that queued it has been handled.
 */
public abstract class ChargeFeedback {
	protected final Pasture game;
	protected final SpriteLibrary library;
	protected final ChargeMeter meter;

	public ChargeFeedback(Pasture game, SpriteLibrary library, ChargeMeter meter) {
		this.game = game;
		this.library = library;
		this.meter = meter;
	}

	public abstract void run();
}
