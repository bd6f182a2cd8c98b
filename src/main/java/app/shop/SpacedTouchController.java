/*
 * Narrows picking so that a unit becomes the target only when the spot it stands on is not crowded
 * by live world entities or map objects; otherwise the current target is kept.
 */
package app.shop;

import app.creature2.BattleUnit;
import app.entities.WorldEntity;
import app.game.Movable;
import app.model.MapObjectNode;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.util.ArrayList;

public class SpacedTouchController extends TouchController {

	@Override
	protected BattleUnit pickAt(float x, float y) {

		BattleUnit result = super.pickAt(x, y);
		if (result == null)
			return null;

		if (isSpaceFree(result.getPosition().x, result.getPosition().y))
			return result;

		return target;

	}

	/**
	 * Vertical gaps count double. Any obstacle within 30 refuses the spot, and so do three or more
	 * within 70; one obstacle 20 directly above measures 40 and counts.
	 */
	protected boolean isSpaceFree(float x, float y) {

		int count = 0;
		for (int j = -1; j <= 1; ++j) {

			final ArrayList<Movable> barriers = (ArrayList) scene.grid.getColumn(x, j).get(1);
			final int numBarriers = barriers.size();

			for (int i = 0; i < numBarriers; ++i) {

				Movable movable = barriers.get(i);

				if (!(movable instanceof WorldEntity) && !(movable instanceof MapObjectNode))
					continue;

				if (!movable.isAlive())
					continue;

				CGPoint p = movable.getPosition();

				float dx = p.x - x;
				float dy = (p.y - y) * 2.0f;
				float distanceSquared = dx * dx + dy * dy;
				if (distanceSquared < 30 * 30)
					return false;

				if (distanceSquared < 70 * 70)
					if (++count > 3)
						return false;

			}

		}

		return count < 3;

	}

}
