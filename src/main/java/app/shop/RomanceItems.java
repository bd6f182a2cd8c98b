package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.offline.pid.R;

import app.behaviors.HapticPattern;
import app.entities.ScaleIndicator;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.model.BalloonBunch;
import app.model.SpriteLibrary;

/**
 * Holds the romance shop items.
 */
public class RomanceItems {

	/**
	 * The two numbers passed with each item are kept as given; their meaning lies in
	 * ProgressRegistry.register.
	 */
	public static void init() {
		ProgressRegistry catalog = ProgressRegistry.getInstance();

		catalog.register(new LoveBalloons(), 2, 140);
		catalog.register(new Roses(), 2, 130);
	}


	public static class LoveBalloons extends ItemData {

		LoveBalloons() {

			price = 5;
			state = 1;
			id = 30;

			titleResId = R.string.T_ITEM_NAME_LOVE_BALLOONS;
			descResId = R.string.T_ITEM_DESC_LOVE_BALLOONS;

			frameName = "shop1_balloons_heart.png";

			kind = 5;
			progress = 11;
			owned = false;
		}

		/**
		 * Reused on every tap as the output of findFreeSpot, so no point is allocated per tap.
		 */
		private CGPoint touchPoint = new CGPoint();

		/**
		 * Spawns a heart-shaped balloons bunch near the touch.
		 * @return false if no free spot was found near the touch
		 * @see ItemData#onTap
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib,
				float dTapX, float dTapY) {

			// On failure nothing is spawned and no haptic plays, and the tap reports false to the
			// caller.
			if( !pasture.getListenerNodes().findFreePoint(dTapX, dTapY, 70, touchPoint ) ) {
				return false;
			}

			// The bunch is placed at the free spot that was found, not at the raw touch position.
			pasture.addActor( touchPoint.x, touchPoint.y, new BalloonBunch( lib ) );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}
	
	public static class Roses extends ItemData {

		public Roses() {
			price = 15;
			state = 1;
			id = 31;
			
			titleResId = R.string.T_ITEM_NAME_ROSES;
			descResId = R.string.T_ITEM_DESC_ROSES;
			
			frameName = "shop1_roses.png";
			
			kind = 5;
			progress = 11;
			owned = false;
		}
		
		/**
		 * Reused across taps as the output of findFreeSpot.
		 */
		private CGPoint touchPoint = new CGPoint();
		/**
		 * Adds a rose plant item near the touch.
		 * @return false if no free spot was found near the touch
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param touchX horizontal click position
		 * @param touchY vertical click position
		 * @see ItemData
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib,
				float touchX, float touchY) {
			
			if( !pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint ) ) {
				return false;
			}
			
			float x = touchPoint.x;
			float y = touchPoint.y;

			// The behavior is built with the entity it belongs to, and the entity is initialised
			// with it before it is added to the pasture.
			WorldEntity item = new WorldEntity( pasture );
			ScaleIndicator plant = new ScaleIndicator( lib, item );
			item.initWithBehavior( x, y, plant );
			pasture.addItem( item );
			pasture.challengeSign.advance( 9 );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}

}
