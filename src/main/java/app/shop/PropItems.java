package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.offline.pid.R;

import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.game.Pasture;
import app.model.Sheep;
import app.model.SlotMachine;
import app.model.SpriteLibrary;
import app.model.TypeFifteenBall;

/**
 * Holds shop item classes.
 *
 */
public class PropItems {

	/**
	 * The two numbers passed with each item are kept as given; their meaning lies in
	 * ProgressRegistry.register.
	 */
	public static void init() {
		ProgressRegistry catalog = ProgressRegistry.getInstance();

		catalog.register(new Scissors(), 1, 20);
		catalog.register(new Goblet(), 1, 40);
		catalog.register(new SoccerBall(), 3, 150);
		catalog.register(new ToySheep(), 3, 60);
	}

	public static class Scissors extends ItemData {

		public Scissors() {
			price = 2;
			state = 2;
			id = 32;

			titleResId = R.string.T_ITEM_NAME_SCISSORS;
			descResId = R.string.T_ITEM_DESC_SCISSORS;
			frameName = "shop1_scissors.png";

			kind = 0;
			owned = false;
		}

		/**
		 * Plays three snips of the scissors animation over the creature.
		 * @return always true
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param creature the shorn creature
		 * @see ItemData#onHit(Pasture, SpriteLibrary, BattleUnit)
		 */
		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib,
				BattleUnit creature) {


			CCSprite scissors = CCSprite.spriteWithSpriteFrame( lib.scissors01Frame() );

			// One animate action is reused three times in the sequence below, so each snip plays
			// the same animation.
			CCAnimate anim1 = (CCAnimate) CCAnimate.actionWithAnimation(
					CCAnimate.class, lib.scissorsAnimation(), false );
			// The two scale-down actions differ only in duration: 0.065 s between snips and 0.13 s
			// for the final shrink.
			CCScaleTo scaleDown = (CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(
					CCScaleTo.class, 0.065f, 0.0f );
			CCScaleTo scaleDown2 = (CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(
					CCScaleTo.class, 0.13f, 0.0f );
			CCScaleTo scaleUp = (CCScaleTo) CCActionInterval.CCScaleTo.actionWithDuration(
					CCScaleTo.class, 0.065f, 1.0f );
			// Instant step that runs while the sprite is scaled to zero, so the jump in rotation
			// and position is not visible.
			CCActionInstant rotatePos01 = new CCActionInstant()
			{
				@Override
				public void startWithTarget( NSObject aTarget )
				{
					super.startWithTarget( aTarget );
					// The cast is guarded so that an action run on any other node type changes
					// nothing.
					if( aTarget instanceof CCSprite )
					{
						CCSprite that = (CCSprite) aTarget;
						that.setRotation( 60 );
						that.setPosition( 0.0f + 88.0f,20.0f );
					}
				}
			};
			CCActionInstant rotatePos02 = new CCActionInstant()
			{
				@Override
				public void startWithTarget( NSObject aTarget )
				{
					super.startWithTarget( aTarget );
					if( aTarget instanceof CCSprite )
					{
						CCSprite that = (CCSprite) aTarget;
						that.setRotation( 30 );
						that.setPosition( 0.0f + 84.0f,10.0f + 20.0f );
					}
				}
			};
			// With the scale-down and scale-up around it, this makes each hidden pause between
			// snips 0.065 + 0.13 + 0.065 = 0.26 s long.
			CCActionInterval delay = CCDelayTime.actionWithDuration( CCDelayTime.class, 0.13f );
			// The sequence is snip, hide, move, wait, show, twice over, then a last snip that ends
			// with the sprite shrunk to zero.
			CCSequence animSequence = (CCSequence) CCSequence.actions(
					anim1,scaleDown,rotatePos01,delay,scaleUp,
					anim1,scaleDown,rotatePos02,delay,scaleUp,
					anim1,scaleDown2 );

			creature.attachNode( 100, scissors );
			pasture.addStar( creature );
			pasture.challengeSign.advance( 53 );
			pasture.effects.spawn( 34, creature.getPosition().x, creature.getPosition().y, 20);
			// The action starts before the anchor and position are set; the first relocation only
			// happens after the first snip.
			scissors.runAction( animSequence );
			scissors.setAnchorPoint( 0.5f, 0.5f );
			scissors.setPosition( 10.0f + 75.0f,15.0f + 30.0f );
			HapticPattern.create(26, 7, 7, 4, 0.0f).start();
			return true;
		}
	}

	public static class Goblet extends ItemData {

		Goblet() {
			// The price is recomputed in onEquip from the current balance.
			price = 10; // price will be replaced on onEquip()

			state = 5;
			id = 33;

			titleResId = R.string.T_ITEM_NAME_GOBLET;
			descResId = R.string.T_ITEM_DESC_GOBLET;

			frameName = "shop1_goblet.png";

			kind = 0;
			owned = false;
		}

		/**
		 * Sets the price to ten times the economy balance,
		 * 10 when the balance is zero and at most 999.
		 * @see ItemData#onEquip(Pasture)
		 */
		@Override
		public void onEquip(Pasture pasture) {
			// Worked example: a balance of 7 gives 70, and a balance of 150 gives 1500, which is
			// capped to 999.
			int money = pasture.happyPoints.getPoints();
			if( 0 == money ) {
				price = 10;
			} else {
				// Any non-zero balance is multiplied, so a negative balance would give a negative
				// price, which the upper cap does not limit.
				price = money * 10;
			}

			if( price > 999 ) {
				price = 999;
			}
		}

		@Override
		public boolean isOwned() {
			return super.isOwned();
		}

		/**
		 * Starts the goblet action on the pasture.
		 * @return always true
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @see ItemData#onTap(Pasture, SpriteLibrary, float, float)
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib,
				float touchX, float touchY) {

			ShopPopAction popAction = new ShopPopAction( pasture, lib );
			popAction.centerOnScreen();
			// Tag 99 is also set on the tornado action in WinterItems.
			popAction.setTag( 99 );
			pasture.runAction( popAction );
			HapticPattern.create(26, 44, 44, 4, 0.0f).start();
			return true;
		}

		/**
		 * Same as a tap at the position of the slot's node.
		 * @return always true
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param creature the hit creature
		 * @param slot the slot machine
		 * @see ItemData#onHitDetailed(Pasture, SpriteLibrary, BattleUnit, SlotMachine)
		 */
		@Override
		public boolean onHitDetailed(Pasture pasture, SpriteLibrary lib,
				BattleUnit creature, SlotMachine slot) {

			// The touch point is the position of the slot's node, so the creature argument is not
			// used.
			return onTap(pasture, lib, slot.getNode().getPosition().x, slot.getNode().getPosition().y);
		}
	}

	public static class SoccerBall extends ItemData {

		SoccerBall() {
			price = 10;
			state = 1;
			id = 35;

			titleResId = R.string.T_ITEM_NAME_BALL_SOCCER;
			descResId = R.string.T_ITEM_DESC_BALL_SOCCER;

			frameName = "shop1_ball2.png";

			kind = 5;
			progress = 12;
			owned = false;
		}

		private CGPoint touchPoint = new CGPoint();

		/**
		 * Spawns a TypeFifteenBall (soccer ball) actor.
		 * @return always true
		 * @see ItemData#onTap
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// The return value is ignored, so the ball is still added when no free spot is found,
			// at whatever touchPoint then holds.
			pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint );

			TypeFifteenBall ball = new TypeFifteenBall( lib );
			pasture.addActor(touchPoint.x, touchPoint.y, ball );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}

	public static class ToySheep extends ItemData {

		
		ToySheep() {
			price = 25;
			state = 1;
			id = 34;

			titleResId = R.string.T_ITEM_NAME_TOY_SHEEP;
			descResId = R.string.T_ITEM_DESC_TOY_SHEEP;

			frameName = "shop1_plushsheep.png";

			kind = 0;
			owned = false;
		}

		private CGPoint touchPoint = new CGPoint();

		/**
		 * Spawns a toy plush sheep actor.
		 * @return always true
		 * @see ItemData#onTap
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// The free-spot result is ignored, so the sheep is always added, even when the search
			// fails.
			pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint );
			
			Sheep sheep = new Sheep( pasture, lib );
			pasture.addActor( touchPoint.x, touchPoint.y, sheep );
			pasture.challengeSign.advance( 56 );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	} // ~ class ToySheep
	
}
