package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.offline.pid.R;

import java.util.Vector;

import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.entities.AnimalActor;
import app.entities.TargetSkillNode;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.game.ScenarioManager;
import app.model.Fish;
import app.model.Projectile;
import app.model.SpriteLibrary;

/**
 * Contains party themed shop items.
 *
 */
public class PartyItems {

	/**
	 * The two numbers passed with each item are kept as given; their meaning lies in
	 * ProgressRegistry.register.
	 */
	public static void init() {
		ProgressRegistry catalog = ProgressRegistry.getInstance();

		catalog.register(new SurpriseCake(), 1, 80);
		catalog.register(new PartyHorn(), 1, 70);
		catalog.register(new Beehive(), 2, 70);
		catalog.register(new Fireworks(), 3, 20);
		catalog.register(new SlotMachine(), 3, 30);
	}

	public static class Fireworks extends ItemData {

		Fireworks() {
			id = 48;

			state = 1;
			frameName = "shop1_firworks.png";

			price = 5;
			titleResId = R.string.T_ITEM_NAME_FIREWORKS;
			descResId = R.string.T_ITEM_DESC_FIREWORKS;

			kind = 5;
			// The progress value depends on the static flag at the moment of construction; a later
			// change to the flag has no effect.
			progress = ScenarioManager.googlePlayEnabled
					? 15
					: 14;
		}
		
		private CGPoint touchPoint = new CGPoint();

		/**
		 * adds a Fish node.
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param touchX horizontal click position
		 * @param touchY vertical click position
		 * @return always true
		 * @see ItemData#onTap(Pasture, SpriteLibrary, float, float)
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// The free-spot result is ignored, so a Fish is always added.
			pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint );

			pasture.addActor(touchPoint.x, touchPoint.y, new Fish( pasture, lib) );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}

		/**
		 * Launches three projectiles at offsets -30, 0 and 30
		 * from the position and scale of the slot's node,
		 * each with a random index below 3.
		 * @param slot the slot machine
		 * @see ItemData#onHitDetailed
		 */
		@Override
		public boolean onHitDetailed(Pasture pasture, SpriteLibrary lib,
				BattleUnit creature, app.model.SlotMachine slot) {
			
			// The list is used only for its size, 3, so each order is a random value from 0 to 2
			// and repeats are possible.
			Vector shotOrder = new Vector();
			for( int i = 0; i < 3; i++ ) {
				shotOrder.add( i );
			}
			
			// Runs for i = -30, 0 and 30, one projectile per offset.
			for( int i = -30; i <= 30; i+=30 ) {
				int order = pasture.random.nextInt( shotOrder.size() );
				Projectile projectile = new Projectile( pasture, lib, i, order );
				CGPoint translate = new CGPoint();
				translate.x = slot.getNode().getPosition().x;
				translate.y = slot.getNode().getPosition().y;
				// Each projectile starts from the slot node's current position and scale.
				projectile.launch( translate.x, translate.y, slot.getNode().scale() );
			}
			
			return true;
		}
	}

	public static class Beehive extends ItemData {

		Beehive() {
			id = 47;
			state = 1;
			frameName = "shop1_bee1.png";

			price = 15;
			titleResId = R.string.T_ITEM_NAME_BEEHIVE;
			descResId = R.string.T_ITEM_DESC_BEEHIVE;

			// With the flag set, kind and progress take the same values as on Fireworks.
			if( ScenarioManager.googlePlayEnabled ) {
				kind = 5;
				progress = 15;
			} else {
				kind = 1;
				progress = 9;
			}
			
		}
		
		private CGPoint touchPoint = new CGPoint();
		/**
		 * Places a WorldEntity with an AnimalActor behavior near the touch.
		 * @return false if no free spot was found near the touch
		 * @see ItemData#onTap
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {
			
			if( !pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint ) ) {
				return false;
			}
			
			float x = touchPoint.x;
			float y = touchPoint.y;

			WorldEntity item = new WorldEntity( pasture );
			item.initWithBehavior(x, y, new AnimalActor( lib, item ) );
			pasture.addItem( item );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			return true;
		}
	}

	/**
	 * Places a TargetSkillNode near the creature and sets the creature as its target.
	 */
	public static class SurpriseCake extends ItemData {

		SurpriseCake() {
			price = 12;
			state = 7;
			id = 46;

			titleResId = R.string.T_ITEM_NAME_SURPRISE_CAKE;
			descResId = R.string.T_ITEM_DESC_SURPRISE_CAKE;

			frameName = "shop1_surprise.png";

			kind = 5;
			progress = ScenarioManager.googlePlayEnabled
					? 15 : 11;
		}

		/**
		 * Spawns a skill node near a living creature, targeting it.
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param creature the target
		 * @return false if no free spot was found near the creature
		 * @see ItemData
		 */
		@Override
		public boolean onHit(Pasture pasture,  SpriteLibrary lib,
				BattleUnit creature) {
			
			float x = creature.getPosition().x;
			float y = creature.getPosition().y;

			// y is raised to at least 10 before the search; touchPoint.y is clamped again
			// afterwards because the free spot can lie lower.
			if( y < 0 + 10 ) {
				y = 0 + 10;
			}
			
			CGPoint touchPoint = new CGPoint();
			
			// A fresh point is used on each call, unlike the items that reuse a field.
			if( !pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint ) ) {
				return false;
			}
			x = touchPoint.x;
			
			if( touchPoint.y < 0 + 10 ) {
				y = 0 + 10;
			} else {
				y = touchPoint.y;
			}

			WorldEntity item = new WorldEntity( pasture );
			TargetSkillNode target = new TargetSkillNode( lib, item, 350 );
			item.initWithBehavior( x, y, target );
			
			pasture.addItem( item );
			pasture.challengeSign.advance( 10 );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			
			// The target is set only after the item is on the pasture.
			target.setTarget( creature );
			return true;
		}
	}

	public static class PartyHorn extends ItemData {

		public PartyHorn() {
			price = 2;
			state = 2;
			id = 50;

			titleResId = R.string.T_ITEM_NAME_PARTY_HORN;
			descResId = R.string.T_ITEM_DESC_PARTY_HORN;

			frameName = "shop1_party.png";

			kind = 5;
			progress = ScenarioManager.googlePlayEnabled
					? 15
					: 13;
		}
		
		/**
		 * Attaches the party horn node to the creature and plays the party horn sound.
		 * @return always true
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param creature the hit creature
		 * @see ItemData
		 */
		@Override
		public boolean onHit(Pasture pasture, SpriteLibrary lib,
				BattleUnit creature) {

			// A null node is passed, so only the id 117 reaches attachNode.
			creature.attachNode( 117, null );

			creature.handleTouch( 0, 1, 10 );

			// play a sound
			SoundManager.getInstance().playRandomSound( SoundManager.partyHornSoundIds,
					false, creature, 1.0f, 0.0f, 60 );
			HapticPattern.create( 26, 12, 12, 4, 0.0f ).start();
			pasture.challengeSign.advance( 87 );

			return true;
		}

	}

	public static class SlotMachine extends ItemData {

		SlotMachine() {
			price = 7;
			state = 1;
			id = 49;

			titleResId = R.string.T_ITEM_NAME_SLOT_MACHINE;
			descResId = R.string.T_ITEM_DESC_SLOT_MACHINE;

			frameName = "shop1_slot1.png";

			if( ScenarioManager.googlePlayEnabled ) {
				kind = 5;
				progress = 15;
			} else {
				kind = 1;
				progress = 11;
			}
		}

		/**
		 * Adds a slot machine node.
		 * @param pasture
		 * @param lib shared texture resources and frame factories
		 * @param touchX horizontal click position
		 * @param touchY vertical click position
		 * @return false if no free spot was found near the touch
		 * @see ItemData
		 */
		@Override
		public boolean onTap(Pasture pasture, SpriteLibrary lib, float touchX,
				float touchY) {

			// Same clamp as SurpriseCake: y is kept at least 10 both before and after the
			// free-spot search.
			if( touchY < 0 + 10 ) {
				touchY = 0 + 10;
			}

			CGPoint touchPoint = new CGPoint();
			if( !pasture.getListenerNodes().findFreePoint(touchX, touchY, 70, touchPoint ) ) {
				return false;
			}

			float x = touchPoint.x;

			if( touchPoint.y < 0 + 10 ) {
				touchY = 0 + 10;
			} else {
				touchY = touchPoint.y;
			}

			// The actor created here is the model class app.model.SlotMachine, not this shop item,
			// which shares its name.
			pasture.addActor( x, touchY, new app.model.SlotMachine( lib ) );
			pasture.challengeSign.advance( 80 );
			HapticPattern.create(26, 12, 12, 4, 0.0f).start();;
			return true;
		}
	}
}
