/*
 * Registers five winter items with ProgressRegistry and defines each as an ItemData subclass whose
 * constructor fills in its shop fields. Tornado and Sled override onTap and act at a touch
 * position, while IceCubes, HotWaterBottle and HypnoGlasses override onHit and act on a
 * BattleUnit. Each hit item attaches a node to the creature, calls handleTouch, plays a random
 * sound from a SoundManager list and starts a haptic pattern. Sled alone keeps extra state: a lock
 * flag that onEquip recomputes and isOwned consults, so its ownership depends on onEquip having
 * run first.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.offline.pid.R;

import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.game.Pasture;
import app.model.FlingableBall;
import app.model.SpriteLibrary;

/**
 * Contains classes of Winter shop items.
 *
 */
public class WinterItems {

	/**
	 * The two numbers passed with each item are kept as given; their meaning lies in
	 * ProgressRegistry.register.
	 */
	public static void init() {
		ProgressRegistry catalog = ProgressRegistry.getInstance();

		catalog.register(new IceCubes(), 1, 120);
		catalog.register(new HypnoGlasses(), 1, 140);
		catalog.register(new Sled(), 3, 130);
		catalog.register(new HotWaterBottle(), 1, 110);
		catalog.register(new Tornado(), 3, 10);
	}

	public static class Tornado extends ItemData {

		/**
		 * kind and progress are not assigned here, so they keep whatever value ItemData gives
		 * them.
		 */
		Tornado() {
			price = 5;

			state = 6;
			id = 42;

			titleResId = R.string.T_ITEM_NAME_TORNADO;
			descResId = R.string.T_ITEM_DESC_TORNADO;

			frameName = "shop1_tornado.png";

			owned = true;
		}

		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX, float touchY) {

			// The raw touch position goes straight to TornadoAction with no free-point search. Tag
			// 99 is the same tag Goblet gives its ShopPopAction.
			TornadoAction hurricanes = new TornadoAction( pasture, lib, touchX, touchY );
			hurricanes.setTag( 99 );
			pasture.runAction( hurricanes );
			pasture.challengeSign.advance( 78 );
			HapticPattern.create(26, 91, 91, 4, 0.0f).start();
			return true;
		}
	}
	
	public static class Sled extends ItemData {

		public Sled() {
			price = 15;
			state = 1;
			id = 41;
			
			titleResId = R.string.T_ITEM_NAME_SLED;
			descResId = R.string.T_ITEM_DESC_SLED;
			
			frameName = "shop1_sled.png";
			
			kind = 6;
			progress = 14;
			owned = false;
		}

		private boolean sledLocked = true; // cleared by onEquip only when getMoney() is 14
		/**
		 * Updates the locked state after the inherited equip handling.
		 * @see ItemData#onEquip(Pasture)
		 */
		@Override
		public void onEquip( Pasture pasture ) {
			super.onEquip( pasture );
			// Any money value other than exactly 14 locks the sled again, so a later equip can
			// undo an earlier unlock. For example, 14 gives sledLocked false and 15 gives true.
			sledLocked = pasture.getMoney() != 14;
		}
		
		/*
		 * A locked sled is never reported as owned.
		 * @see ItemData#isOwned()
		 */
		@Override
		public boolean isOwned() {
			
			// The flag starts true, so this returns false until onEquip has seen a money value of
			// 14. Only after that does the inherited ownership decide.
			if( sledLocked ) {
				return false;
			}
			
			return super.isOwned();
		}
		
		private CGPoint touchPoint = new CGPoint();
		/**
		 * Adds a FlingableBall actor near the touch.
		 * @return always true
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param touchX horizontal click position
		 * @param touchY vertical click position
		 * @see ItemData#onTap (Pasture, SpriteLibrary, float, float)
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {
			
			// touchPoint is a field reused across taps and the search result is not checked. The
			// ball goes wherever findFreePoint leaves the point, and the method returns true
			// either way.
			pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint );

			FlingableBall ball = new FlingableBall( lib );
			pasture.addActor(touchPoint.x, touchPoint.y, ball );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}

	public static class IceCubes extends ItemData {

		public IceCubes() {
			price = 3;
			state = 2;
			id = 45;

			titleResId = R.string.T_ITEM_NAME_ICE_CUBES;
			descResId = R.string.T_ITEM_DESC_ICE_CUBES;

			frameName = "shop1_icecubes.png";
			owned = false;
		}

		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib,
				BattleUnit creature) {
			
			// The sprite starts on the empty frame; what it shows afterwards comes from the
			// IceCubeAction run on it below.
			CCSprite ice = CCSprite.spriteWithSpriteFrame( lib.emptyFrame() );

			// The attachment id depends on isWet: 108 for a wet creature, 107 otherwise.
			int id = creature.isWet()
					? 108
					: 107;
			creature.attachNode( id, ice );

			// The threshold is strict: a limit of 60 gives probability 75, while exactly 50 gives
			// 25.
			int probability = creature.getLimitFor( 5 ) > 50
					? 75
					: 25;
			creature.handleTouch( 5,
					2, probability );

			IceCubeAction dynamicIce = (IceCubeAction)CCAction.action( IceCubeAction.class );
			ice.runAction( dynamicIce );

			// Anchor (0,0) pins the sprite's corner, not its centre, to the position set next.
			ice.setAnchorPoint( 0.0f, 0.0f );
			ice.setPosition( 0.0f + 0.0f, 0.0f );

			SoundManager.getInstance().playRandomSound( SoundManager.iceCubesSoundIds,
					false, creature, 1.0f, 0.0f, 60 );
			HapticPattern.create(26, 41, 41, 4, 0.0f).start();
			return true;
		}
	}

	public static class HotWaterBottle extends ItemData {

		public HotWaterBottle() {
			price = 3;
			state = 2;
			id = 43;

			titleResId = R.string.T_ITEM_NAME_HOT_WATER_BOTTLE;
			descResId = R.string.T_ITEM_DESC_HOT_WATER_BOTTLE;

			frameName = "shop1_hot_water_bottle.png";
			owned = false;
		}

		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib, BattleUnit creature) {

			CCSprite bottle = CCSprite.spriteWithSpriteFrame( lib.emptyFrame() );

			CCAnimate bottleAnim2 = (CCAnimate) CCAnimate.actionWithAnimation(
					CCAnimate.class, lib.hotWaterBottleAnimation(), false );

			CCScaleTo scale = (CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(
					CCScaleTo.class, 0.26f, 0.0f );
			// The bottle animation plays first, then the sprite shrinks to scale 0 over 0.26
			// seconds, so it vanishes when the sequence ends.
			CCActionInterval sequence = (CCActionInterval) CCActionInterval.CCSequence.actions(
					bottleAnim2, scale );

			int id = creature.isWet()
					? 106
					: 105;
			creature.attachNode( id, bottle );

			// This mirrors the ice cubes check with the sign reversed: a limit of -60 gives 75,
			// while exactly -50 gives 25. The second handleTouch argument here is 1, where
			// IceCubes passes 2.
			int probability = creature.getLimitFor( 5 ) < -50
					? 75 : 25;
			creature.handleTouch( 5,
					1, probability );

			bottle.runAction( sequence );
			bottle.setAnchorPoint( 0.5f, 0.5f );
			bottle.setPosition( 50.0f + 14.0f, 30.0f + 4.0f );
			SoundManager.getInstance().playRandomSound( SoundManager.hotWaterBottleSoundIds,
					false, creature, 1.0f, 0.0f, 60 );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}
	
	public static class HypnoGlasses extends ItemData {

		public HypnoGlasses() {
			price = 3;
			state = 2;
			id = 40;

			titleResId = R.string.T_ITEM_NAME_HYPNO_GLASSES;
			descResId = R.string.T_ITEM_DESC_HYPNO_GLASSES;

			frameName = "shop1_hypnosis.png";
			kind = 5;
			progress = 14;
			owned = false;
		}

		
		/**
		 * applies hypnosis effect on unit
		 * @return always true
		 * @see ItemData 
		 */
		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib, BattleUnit creature) {

			// Unlike IceCubes and HotWaterBottle, no sprite is built here; null is attached and
			// handleTouch gets the fixed value -90 instead of a computed probability.
			creature.attachNode( 103, null );
			creature.handleTouch( 6,
					5, -90 );
			SoundManager.getInstance().playRandomSound( SoundManager.hypnosisSoundIds, false,
					creature, 1.0f, 0.0f, 60 );
			HapticPattern.create( 26, 56, 56, 4, 0.0f ).start();
			return true;
		}
	}

}
