/*
 * A tappable, animated sprite carried by an Airplane layout. create calls setUp, which builds a
 * looping icon animation. update then bobs the node on a sine wave tied to the layout's travel and
 * refreshes the screen position that getPosition returns. A touch inside an enlarged box around
 * the icon calls collect, which acts only once: it moves the node from the layout into the world,
 * bursts five sprites, fades the icon out, adds score and hands the node to the layout through
 * submitCollectible. Touch handling is registered only while the node is on stage.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import app.scenery.Airplane;
import effects.CollectibleSprite;

import java.util.ArrayList;

public class TapCollectible extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, EventListener
{
	//<editor-fold defaultstate="collapsed" desc="Attributes">
	private Pasture world;
	private Airplane layout;
	
	private CCSprite icon;
	/**
	 * Window-space position, refreshed on every update until the item is collected.
	 */
	private CGPoint screenPosition;
	
	/**
	 * ready holds from setUp until deactivate. collected is set once by collect and stops both
	 * further collects and the bobbing.
	 */
	private boolean ready, collected;
	/**
	 * The node's y at the first update, used as the centre line of the bobbing. NEGATIVE_INFINITY
	 * means it has not been captured yet.
	 */
	private float baseY;
	private CGPoint touchPoint;
	//</editor-fold>

	public static TapCollectible create(Pasture context, Airplane layout)
	{
		// The factory makes sure setUp runs, creating icon, which update and hitTest rely on.
		TapCollectible module = new TapCollectible();
		module.setUp(context, layout);
		return module;
	}

	private void collect()
	{
		// Stops a second tap from collecting again, for instance during the 0.5 seconds the fading
		// icon stays visible.
		if(collected)
			return;

		world.effects.play(86);
		world.effects.play(14);
		
		world.addScore("CgkIzeTH_OgZEAIQFA", 1);

		int cnt = 5;
		CollectibleSprite[] effects = new CollectibleSprite[cnt];

		// Five sprites spread evenly around a full circle
		float spawnAngle = (float) (Math.PI / 2 - 1.2566371f);

		// Passing false detaches without cleanup, so the node can be re-added to the world
		// straight away.
		removeFromParentAndCleanup(false);
		world.addChild(this, 1);

		icon.setDisplayFrame(world.getDecorCache().getFrames(9)[0]);
		icon.stopAllActions();

		// Converts the layout-local position to world space: the layout render position plus the
		// node's own offset, less half the layout width.
		setPosition(layout.getRenderPosition().x + position.x - layout.contentSize().width * 0.5f, layout.getRenderPosition().y + position.y);

		for(int i = 0; i < cnt; i++)
		{
			effects[i] = CollectibleSprite.spawnWithAngle(world, spawnAngle + i * 1.2566371f);

			// Each sprite starts at the node position shifted back by half the node's size.
			effects[i].setup(position.x - contentSize().width/2f, position.y - contentSize().height/2f, false, true, 0);
			effects[i].setScale(effects[i].scale()*0.5f);
			effects[i].setAnchorPoint(0.5f, 0.5f);
		}

		world.objectIndex.increment();

		CCActionInterval.CCFadeOut fadeOut = (CCActionInterval.CCFadeOut) CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);

		// After the 0.5 second fade, an instant action removes the icon from its parent.
		icon.runAction(CCActionInterval.CCSequence.actionOne(fadeOut, new CCAction.CCFiniteTimeAction()
		{
			@Override
			public void startWithTarget(NSObject target)
			{
				if(target instanceof CCNode)
				{
					((CCNode) target).removeFromParentAndCleanup(true);
				}
			}
		}));

		// The subclass hook runs before collected is set and before the layout is notified.
		onCollected();

		collected = true;
		layout.submitCollectible(this);
		
		Effect effect = SoundManager.getInstance().playRandomSound(SoundManager.coinSoundIds, false, this, 1, 0, 87);
		// If a sound started, it is updated at once.
		if(effect != null) effect.update();
	}

	private boolean hitTest(CGPoint touchPos)
	{
		// The hit box is 1.5 times the icon's size. It extends right and up from icon.position and
		// is compared with the touch converted into the icon's node space.
		float w = icon.contentSize().width * 1.5f; // 1.5f for extra touch area
		float h = icon.contentSize().height * 1.5f;

		CGPoint nodePos = icon.convertToNodeSpace(touchPos);

		float x = icon.position.x;
		float y = icon.position.y;

		float px = nodePos.x;
		float py = nodePos.y;

		if(x <= px && px <= x + w)
			if(y <= py && py <= y + h)
			{
				if(touchPoint == null)
				{
					touchPoint = touchPos;
					touchPoint.x += px;
				}
				return true;
			}

		return false;
	}

	/**
	 * Performs instance initialization
	 * @param world the world in which to spawn this collectible
	 * @param layout the plane layout that hosts this tapped collectible
	 */
	public void setUp(Pasture world, Airplane layout)
	{
		super.init();

		this.world = world;
		this.layout = layout;

		CCSpriteFrame[] birds = world.getDecorCache().getFrames(9);

		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		for(int i = 0; i < birds.length; i++) frames.add(birds[i]);

		icon = CCSprite.spriteWithSpriteFrame(frames.get(0));

		// Cycles through every frame of the set once every 0.5 seconds, forever.
		CCAction.CCRepeatForever cycle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithDuration(CCActionInterval.CCAnimate.class, 0.5f,
				CCAnimation.animationWithFrames(CCAnimation.class, frames), false));

		addChild(icon, 1);
		icon.runAction(cycle);

		ready = true;

		setContentSize(icon.contentSize());
		touchPoint = null;
		// Sentinel that makes update capture the starting y on its first call.
		baseY = Float.NEGATIVE_INFINITY;

		collected = false;
		screenPosition = new CGPoint();
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isCollected()
	{
		return collected;
	}

	/** Taken out of play before its node is removed: no longer ready. */
	public void deactivate()
	{
		ready = false;
	}
	
	public void onCollected()
	{
		// Called once collected; does nothing by default.
	}
	
	//<editor-fold defaultstate="collapsed" desc="State">
	@Override
	public CGPoint getPosition()
	{
		return screenPosition;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Touch Delegate">
	@Override
	public boolean ccTouchBegan(UITouch uitouch)
	{
		CGPoint touchPos = uitouch.locationInView();

		CGPoint pos = CCDirector.sharedDirector().convertToGL(touchPos);
		
		if(hitTest(pos))
		{
			HapticLayer.getInstance().playDefault();
			collect();
		}

		// Returning false leaves the touch unclaimed, so other delegates still receive it and this
		// node gets no moved or ended events for it.
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch)
	{
		
	}

	@Override
	public void ccTouchEnded(UITouch touch)
	{
		
	}

	@Override
	public void ccTouchMoved(UITouch touch)
	{
		
	}
	//</editor-fold>

	@Override
	public void cleanup()
	{
		super.cleanup();
	}

    @Override
    public void onFinished(Effect effect) {

    }

    @Override
	public void onEnter()
	{
		super.onEnter();
		// Registered with priority 1 and swallowing on, though ccTouchBegan never claims a touch.
		// onExit removes the delegate so a detached node gets no touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}

	@Override
	public void onExit()
	{
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	@Override
	public void update(float dt)
	{
		// Once collected, the node stops bobbing and keeps its last position.
		if(collected) return;

		if(baseY == Float.NEGATIVE_INFINITY)
		{
			baseY = position.y;
		}

		float waveX = layout.getTravel() - layout.contentSize().width + position.x;
		float scale = 75;
		float baseHeight = -layout.getBobHeight() - layout.contentSize().height / 2;

		float amplitude = 10;
		// sin ranges from -1 to 1, so y swings 10 units either way around baseY + baseHeight. For
		// example, waveX of 75·π/2 ≈ 117.8 gives the top, +10. Because waveX includes getTravel,
		// the wave shifts as the layout travels.
		float waveY = baseHeight + (float) Math.sin(waveX / scale) * amplitude;
		float y = baseY + waveY;

		setPosition(position.x, y);
		// Recomputed every frame for getPosition.
		screenPosition = convertToWindowSpace(position);
	}
}
