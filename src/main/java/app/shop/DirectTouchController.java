/*
 * Finishes a placement touch by converting the screen point to scroll coordinates and offering it
 * to the target, and moves a highlight to each converted position.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;

public class DirectTouchController extends PlacementController {

	@Override
	public int onEnd(CGPoint pos) {

		highlight.reset();

		cursor.stopAllActions();

		if (!started || moved) {

			CCActionInterval action = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0.0f);

			// snapPoint receives the converted point that handleTouch reads; if the target accepts
			// it, the cursor shrinks away and the method returns 1, otherwise it returns 3.
			pasture.scroller.toScroll(pos.x, clampY(pos.y), snapPoint);
			if (target.handleTouch(snapPoint)) {
				cursor.runAction(action);
				return 1;
			}

			flashInvalid();
			return 3;

		}

		cursor.setScale(0.0f);
		return 0;

	}

	@Override
	protected void updatePosition(float x, float y) {

		pasture.scroller.toScroll(x, y, snapPoint);
		highlight.show(snapPoint.x, snapPoint.y, 200.0f);
		cursor.setColor(255, 255, 255);

	}

}
