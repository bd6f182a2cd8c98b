/*
 * Hands the whole effect to the meter's pressSquash; nothing else in the scene changes.
 */
package app.feedback;

import app.game.Pasture;
import app.model.ChargeMeter;
import app.model.SpriteLibrary;

/**
 * The sign is tapped before the land is ready: it squashes again to show its percentage.
 */
public class WeakChargeFeedback extends ChargeFeedback {

	public WeakChargeFeedback(Pasture game, SpriteLibrary library, ChargeMeter meter) {
		super(game, library, meter);
	}

	@Override
	public void run() {
		meter.pressSquash();
	}
}
