package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.offline.pid.R;

import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.entities.MovingSprite;
import app.entities.SeedlingPlant2;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.model.SpriteLibrary;
import app.model.TypeSixteenBall;

/**
 * Holds the Halloween shop items.
 */
public class HalloweenItems {

	/**
	 * The two numbers passed with each item are kept as given; their meaning lies in
	 * ProgressRegistry.register.
	 */
	public static void init() {
		ProgressRegistry catalog = ProgressRegistry.getInstance();

		catalog.register(new VoodooBall(), 3, 160);
		catalog.register(new Broom(), 1, 160);
		catalog.register(new Candy(), 2, 100);
		catalog.register(new Pumpkin(), 2, 120);
	}


	public static class VoodooBall extends ItemData {

		/**
		 * Unlike many other items, owned is never set here, so it keeps whatever value ItemData
		 * gives it.
		 */
		VoodooBall() {
			price = 10;
			state = 1;
			id = 36;

			titleResId = R.string.T_ITEM_NAME_BALL_VOODOO;
			descResId = R.string.T_ITEM_DESC_BALL_VOODOO;

			frameName = "shop1_ball3.png";

			kind = 5;
			progress = 13;
		}

		private CGPoint touchPoint = new CGPoint();

		/**
		 * Adds a TypeSixteenBall actor near the touch.
		 * @return always true
		 * @see ItemData#onTap
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// The free-spot result is ignored, so the ball is always spawned at touchPoint even
			// when the search fails.
			pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint );

			TypeSixteenBall voodooBall = new TypeSixteenBall( lib );
			pasture.addActor(touchPoint.x, touchPoint.y, voodooBall );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}

	public static class Broom extends ItemData {

		Broom() {
			price = 5;
			state = 2;
			id = 37;

			titleResId = R.string.T_ITEM_NAME_BROOM;
			descResId = R.string.T_ITEM_DESC_BROOM;
			frameName = "shop1_witch.png";
			kind = 5;
			progress = 13;
		}

		/**
		 * Applies the broom effect to the hit creature and plays the witch sound.
		 * @param pasture the currently playing pasture
		 * @param lib shared texture resources and frame factories
		 * @param creature a living creature
		 * @return true if this item's effect was successful
		 * @see ItemData
		 */
		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib, BattleUnit creature) {

			// The touch is handled before the effect check, so it still applies when spawnEffectB
			// fails.
			creature.handleTouch( 0, 1, 5 );
			// Haptic, effect and witch sound play only when the effect spawns; otherwise the hit
			// reports false.
			if( creature.spawnEffectB( lib ) ) {
				HapticPattern.create(26, 7, 7, 4, 0.0f).start();
				pasture.challengeSign.advance( 70 );
				SoundManager.getInstance().playRandomSound( SoundManager.witchSoundIds,
						false, creature, 1.0f, 0.0f, 90 );
				return true;
			}

			return false;
		}
	}

	public static class Candy extends ItemData {

		Candy() {
			price = 6;
			state = 1;
			id = 38;

			titleResId = R.string.T_ITEM_NAME_CANDY;
			descResId = R.string.T_ITEM_DESC_CANDY;

			frameName = "shop1_candy.png";
			kind = 5;
			progress = 13;
		}

		private CGPoint touchPoint = new CGPoint();
		/**
		 * Adds a candy item with a MovingSprite behavior near the touch.
		 * @return false if no free spot was found near the touch
		 * @see ItemData
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// On failure nothing is created and no haptic or effect plays.
			if( !pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint ) ) {
				return false;
			}

			float x = touchPoint.x;
			float y = touchPoint.y;

			WorldEntity item = new WorldEntity( pasture );
			// The sprite is built with its entity, and the entity is initialised with it before it
			// is added to the pasture.
			MovingSprite movingSprite = new MovingSprite( lib, item, 75, MovingSprite.maxSpeed );
			item.initWithBehavior( x, y, movingSprite );
			pasture.addItem( item );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			pasture.challengeSign.advance( 68 );
			return true;
		}
	}

	public static class Pumpkin extends ItemData {

		Pumpkin() {
			price = 10;
			state = 1;
			id = 39;

			titleResId = R.string.T_ITEM_NAME_PUMPKIN;
			descResId = R.string.T_ITEM_DESC_PUMPKIN;

			frameName = "shop1_pumpkin.png";
			kind = 5;
			progress = 13;
		}

		private CGPoint touchPoint = new CGPoint();
		/**
		 * Adds a pumpkin plant item near the touch.
		 * @return false if no free spot was found near the touch
		 * @see ItemData#onTap(Pasture, SpriteLibrary, float, float)
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib,
				float touchX, float touchY) {
			
			if( !pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint ) ) {
				return false;
			}
			
			float x = touchPoint.x;
			float y = touchPoint.y;

			WorldEntity item = new WorldEntity( pasture );
			// The plant is built with its entity, and the entity is initialised with it before it
			// is added.
			SeedlingPlant2 node = new SeedlingPlant2( lib, item, 150 );
			item.initWithBehavior( x, y, node );
			pasture.addItem( item );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
		
	}
}
