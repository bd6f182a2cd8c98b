/*
 * Sends the herd to the first of the level controller's selected levels. Does nothing while the
 * scene has no level controller.
 */
package app.feedback;

import app.game.Pasture;
import app.model.ChargeMeter;
import app.model.SpriteLibrary;

/**
 * The sign is tapped at full progress: the herd moves on to the next selected land.
 */
public class FullChargeFeedback extends ChargeFeedback {

	public FullChargeFeedback(Pasture game, SpriteLibrary library, ChargeMeter meter) {
		super(game, library, meter);
	}

	@Override
	public void run() {
		if (game.levelController == null) {
			return;
		}
		game.levelController.transitionToNextLevel(game.levelController.getSelectedLevels()[0]);
	}
}
