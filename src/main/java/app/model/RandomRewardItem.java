/*
 * A gift object opened by a tap that is not dragged. onReset rolls a random number offset by
 * spawnsLeft. If the roll matches a case whose required item is owned, it spawns a sheep, a bird
 * effect, a ball or coins. Once opened, onUpdate shrinks node and overlay every frame and emits
 * one text per frame while spawnsLeft is positive. At zero scale it flushes the remaining texts
 * and removes itself. spawnsLeft is the only state that is saved and restored.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.entities.FadingEffect;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.shop.ProgressRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A gift box sitting on the pasture. Tapping it opens it, which may
 * spawn one of several rewards, and then it shrinks away.
 */
public class RandomRewardItem extends MapObjectBehavior implements EventListener
{
	//<editor-fold defaultstate="collapsed" desc="Attributes">
	private SpriteLibrary assets;
	
	/** Gift sprite */
	private CCSprite sprite;
	private CCSpriteFrame spriteFrame;

	/** Drag distance since the touch began */
	private float velocityY = 0;
	private float velocityX = 0;

	/**
	 * Number of texts still to emit while shrinking. It also sets the reward chance: value is
	 * negative only when the roll is below spawnsLeft. It is cleared after a successful reward.
	 */
	private int spawnsLeft;
	
	/**
	 * Set on the first valid open. It blocks later opens and starts the shrinking in onUpdate.
	 */
	private boolean activated = false;
	//</editor-fold>


	public void setSpawnsLeft(int spawnsLeft)
	{
		this.spawnsLeft = spawnsLeft;
	}

	public RandomRewardItem(SpriteLibrary assets)
	{
		this.assets = assets;
	}

	@Override
	public CGPoint getPosition()
	{
		return node.screenPos;
	}

	@Override
	public short getTypeId()
	{
		return 11;
	}
	
	@Override
	public void onFinished(Effect effect)
	{
	}

	@Override
	public void onAttached()
	{
		node.slotIndex = 1;
		node.visible = true;

		sprite = CCSprite.spriteWithSpriteFrame(spriteFrame = assets.giftFrame());
		node.setContentSize(sprite.contentSize().width, sprite.contentSize().height);
		sprite.setAnchorPoint(0.5f, 0);
		sprite.setPosition(sprite.contentSize().width/2f, -2);
		node.addChild(sprite, 1);

		// A darkened, semi-transparent copy of the gift centred at the origin, installed as the
		// node's overlay.
		CCSprite sprite1 = CCSprite.spriteWithSpriteFrame(spriteFrame);
		sprite1.setAnchorPoint(0.5f, 0.5f);
		sprite1.setPosition(0, 1);
		sprite1.setOpacity(50);
		sprite1.setColor(0, 0, 0);

		node.overlay = CCNode.node(CCNode.class);
		node.overlay.addChild(sprite1, 1);
		
		// Needed so onUpdate runs, though it does nothing until activated.
		node.scheduleUpdate();
	}

	@Override
	public void onMoved(float dx, float dy)
	{
		if(Float.isInfinite(velocityX))
			return;

		// Once dragged too far, the touch no longer counts as a tap
		velocityX += dx;
		velocityY += dy;
		// 400 is 20 squared, so the tap is cancelled once the summed drag exceeds 20 units. The
		// infinite value is the flag checked here and in onReset.
		if((velocityX * velocityX + velocityY * velocityY) > 400.0f)
			velocityX = Float.POSITIVE_INFINITY;
	}

	@Override
	public void onReset()
	{
		if(Float.isInfinite(velocityX))
			return;
		
		if(activated)
			return;
		
		Pasture game = node.scene;

		// Set before the roll, so even a roll that returns early still opens and shrinks the box.
		activated = true;

		SoundManager.getInstance().playRandomSound(SoundManager.unwrapGiftSoundIds, false, this, 1, 0, 90);
		
		HapticLayer.getInstance().playDefault();

		game.shake();

		// nextInt(200) gives 0 to 199, so value spans -spawnsLeft to 199 - spawnsLeft. With
		// spawnsLeft 10, a roll of 0 gives -10 (coins) and a roll of 4 gives -6 (a ball). With
		// spawnsLeft 0, no negative case can match.
		int value = game.random.nextInt(200) - spawnsLeft;

		CGPoint position = node.logicPos;

		float px = position.x;
		float py = position.y;

		MapObjectBehavior behavior;
		boolean success = true;

		switch(value)
		{
			case -9: // spawn a sheep
				// Returning here skips the reset of spawnsLeft, so the box still emits all its
				// texts.
				if(!ProgressRegistry.getInstance().findItem(13).isOwned() || game.hasActiveAction((short) 7))
					return;

				behavior = new SheepActor(game, game.spriteLibrary);
				game.addActor(px, py, behavior);
				break;

			case -5:
			case -4:
			case -3:
			case -2:
			case -1:
				if(!ProgressRegistry.getInstance().findItem(8).isOwned())
					return;

				WorldEntity birdEntity = new WorldEntity(game);
				birdEntity.initWithBehavior(px, py, new FadingEffect(game.spriteLibrary, birdEntity, 250));

				game.addItem(birdEntity);
				
				game.effects.play(10);
				break;

			case -8:
			case -7:
			case -6:
				Calendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis (System.currentTimeMillis());
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// The date check chooses which ball type spawns. Each type needs its own owned
				// item, and neither spawns while action 15 or 1 is active.
				boolean is15tile = game.levelController.isFestiveWindow(day, month, year);

				if(is15tile)
				{
					if (!ProgressRegistry.getInstance().findItem(35).isOwned()) return;

					if (game.hasActiveAction((short) 15) || game.hasActiveAction((short) 1)) return;

					behavior = new TypeFifteenBall(game.spriteLibrary);

					game.addActor(px, py, behavior);
				}
				else
				{
					if(!ProgressRegistry.getInstance().findItem(2).isOwned())
						return;

					if (game.hasActiveAction((short) 15) || game.hasActiveAction((short) 1)) return;

					behavior = new LaunchBall(game.spriteLibrary);

					game.addActor(px, py, behavior);
				}
				break;

			case -10: // spawn coins
			{
				// Coins spawn only below 100 points. A second effect is added from 5 points
				// upward.
				if(game.happyPoints.getPoints() >= 100 || !ProgressRegistry.getInstance().findItem(18).isOwned())
					return;

				game.spawnBurst(px, py, 0, 4);
				game.effects.spawn(17, px, py, 20);
				
				if(game.happyPoints.getPoints() >= 5)
					game.effects.spawn(22, px, py, 20);
				break;
			}
			
			default:
				// Any other roll, including every non-negative one, gives no reward but keeps
				// spawnsLeft.
				success = false;
		}

		if(success)
		{
			// A reward replaces the texts: with spawnsLeft at zero, onUpdate emits none.
			spawnsLeft = 0;
		}
	}

	@Override
	public boolean isTouched(float x, float y)
	{
		velocityX = velocityY = 0;
		return true;
	}

	@Override
	public void readState(DataInputStream in) throws IOException
	{
		// Must read exactly what writeState writes: one int holding spawnsLeft.
		spawnsLeft = in.readInt();
	}

	@Override
	public void onUpdate(float dt)
	{
		if(!activated)
			return;

		// Scale drops by 3 per second, so from a scale of 1 the box is gone after about a third of
		// a second.
		node.setScale(node.scale() - dt * 3);
		node.overlay.setScale(node.overlay.scaleX() - dt * 3);

		if(spawnsLeft > 0)
		{
			// x lands between 10 units left and 9 units right of the box, and z is 5 to 24.
			float x = node.logicPos.x - 10 + node.scene.random.nextInt(20);
			float z = node.scene.random.nextInt(20) + 5;
			node.scene.spawnText(x, node.logicPos.y - 1, z);
			spawnsLeft--;
		}

		if(node.scale() <= 0)
		{
			node.setScale(0);
			node.overlay.setScale(0);

			// Anything not yet emitted is spawned at once, at a fixed z of 10, before removal.
			while (spawnsLeft > 0)
			{
				float x = node.logicPos.x - 10 + node.scene.random.nextInt(20);
				node.scene.spawnText(x, node.logicPos.y - 1, 10);
				spawnsLeft--;
			}

			// The overlay is detached on its own, then the node leaves the scene. Unscheduling
			// stops any further onUpdate calls.
			node.overlay.removeFromParentAndCleanup(true);
			node.scene.removeNode(node);
			node.removeFromParentAndCleanup(true);
			node.unscheduleUpdate();
		}
	}

	@Override
	public void writeState(DataOutputStream out) throws IOException
	{
		out.writeInt(spawnsLeft);
	}
}
