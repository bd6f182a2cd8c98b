/*
 * A firework rocket node that climbs from a ground point, explodes at the game's top limit and
 * pops nearby critters into clouds. launch places it and adds it to the game as a node and as a
 * sound listener. Each update then runs the states of updateMovement (-1 idle, 0 flying, 1
 * exploding, 2 done) and repositions the node. It removes itself when the explosion animation
 * ends, and cleanup unregisters the listener.
 */
package app.model;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Movable;
import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class Projectile extends CCNode implements GameObject, EventListener
{
	Pasture						game;
	private SpriteLibrary		spriteFactory;
	private int					state = -1;
	private static final int	loopTag = 1313;
	private static final int	animTag = 1337;
	/**
	 * One of these is picked at random for each explosion's particles.
	 */
	private static final ccColor3B[] colors =
	{
		new ccColor3B(255, 255, 0),
		new ccColor3B(255, 0, 0),
		new ccColor3B(0, 255, 0),
		new ccColor3B(0, 0, 255),
	};
	private CGPoint				gridPos;
	private CGPoint				renderPos;
	/**
	 * Height climbed so far; it is only added to the screen y, so gridPos keeps the ground point
	 * used for popping and for the particle origin.
	 */
	private float				travelHeight = 0.0f;
	private float				speed = 10.0f;
	private CGPoint				direction = new CGPoint();
	/**
	 * Degrees added to rotation per flight step: the sign of the launch rotation.
	 */
	private float				turnStep = 0.0f;
	/**
	 * The travelHeight at which the rocket explodes, taken from getTopLimit at launch.
	 */
	private float				limit = 0.0f;
	CCSprite					ballSprite;
	CCSprite					ringSprite;
	float						totalTime = 0.0f;
	float						stateTime = 0.0f;

	
	/**
	 * init runs first and resets state to -1 through the override below.
	 */
	public Projectile(Pasture game, SpriteLibrary spriteLibrary, float rotation, int variant)
	{
		init();
		this.game = game;
		spriteFactory = spriteLibrary;
		gridPos = new CGPoint();
		renderPos = new CGPoint();
		initSprites(variant);
		setRotation(rotation);
		direction.x = (float) Math.cos(rotation);
		direction.y = (float) Math.sin(rotation);
		if (rotation > 0.0f)
			turnStep = 1.0f;
		else if (rotation < 0.0f)
			turnStep = -1.0f;
		else
			turnStep = 0.0f;
	}


	private boolean isBubble(Movable obj)
	{
		return obj instanceof Critter;
	}


	/**
	 * Pops all critters within range of this projectile.
	 */
	void popNearby()
	{
		// Scans grid columns at offsets 0, ±1 and ±2 from origX, reading only the first row list
		// of each; offset 0 is read once. Critters closer than 75 are collected without
		// duplicates.
		ArrayList<Critter> popped = new ArrayList<Critter>();
		float radius = 75.0f;
		float origX = gridPos.x;
		float origY = gridPos.y;
		float radiusSquared = radius * radius;
		for (int dx = 0; dx <= 2; dx++)
		{
			ArrayList<ArrayList<Movable>> rows = game.grid.getColumn(origX , dx);
			ArrayList<ArrayList<Movable>> rows2 = game.grid.getColumn(origX , -dx);
			ArrayList<Movable> objects = rows.get(0);
			int count = objects.size();
			for (int i = 0; i < count; i++)
			{
				if (!isBubble(objects.get(i)))
					continue;
				CGPoint pos = objects.get(i).getPosition();
				float deltaX = pos.x - origX;
				float deltaY = pos.y - origY;
				if (deltaX * deltaX + deltaY * deltaY < radiusSquared)
				{
					if (!popped.contains((Critter) objects.get(i)))
						popped.add((Critter) objects.get(i));
				}
			}
			if (dx > 0)
			{
				objects = rows2.get(0);
				count = objects.size();
				for (int i = 0; i < count; i++)
				{
					if (!isBubble(objects.get(i)))
						continue;
					CGPoint pos = objects.get(i).getPosition();
					float deltaX = pos.x - origX;
					float deltaY = pos.y - origY;
					if (deltaX * deltaX + deltaY * deltaY < radiusSquared)
					{
						if (!popped.contains((Critter) objects.get(i)))
							popped.add((Critter) objects.get(i));
					}
				}
			}
		}
		// Stage and position are read before removeNode and passed to the cloud spawned in the
		// critter's place; stage 16 also plays a second effect.
		for (int i = popped.size() - 1; i >= 0; i--)
		{
			int fliesPopped = popped.get(i).getStage();
			CGPoint pos = popped.get(i).getPosition();
			game.removeNode(popped.get(i));
			CloudSprite cloud = new CloudSprite(game, spriteFactory, fliesPopped);
			cloud.place(pos.x, pos.y);
			game.effects.play(82);
			if (fliesPopped == 16)
				game.effects.play(13);
		}
	}


	@Override
	public boolean load(DataInputStream stream)
	{
		return false;
	}


	/**
	 * Swaps the spinning ring for the explosion animation on the ball, tagged animTag so that
	 * state 1 can wait for it. Particles start at gridPos offset by half the content size, in one
	 * of the four colors, at a speed from 35 to 45.
	 */
	void land()
	{
		setRotation(0.0f);
		int maxDistance = SoundManager.getInstance().getDistanceLimit(this, 40);
		SoundManager.getInstance().playRandomSound(SoundManager.fireworksExplodeSoundIds, false, this, 1.0f, 0.0f, maxDistance);
		int colorIndex = game.random.nextInt(colors.length);
		CCAction anim = CCAnimate.actionWithAnimation(CCAnimate.class, spriteFactory.fireworksRocketExplosionAnimation(), false);
		anim.setTag(animTag);
		ringSprite.stopAllActions();
		ringSprite.removeFromParentAndCleanup(true);
		ballSprite.stopAllActions();
		ballSprite.runAction(anim);
		float particleSpeed = game.random.nextFloat() * 10.0f + 35.0f;
		float emitAngle = 360.0f;
		game.particleSpawner.spawnEffect(gridPos.x + contentSize().width * 0.5f, gridPos.y - contentSize().height * 0.5f, travelHeight, colors[colorIndex], emitAngle, particleSpeed);
		popNearby();
		state = 1;
	}


	@Override
	public void save(DataOutputStream stream)
	{
	}


	void initSprites(int variant)
	{
		ballSprite = CCSprite.spriteWithSpriteFrame(spriteFactory.fireworksRocketFrame(variant));
		ballSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(ballSprite, 1);
		ringSprite = CCSprite.spriteWithSpriteFrame(spriteFactory.emptyFrame());
		ringSprite.setAnchorPoint(0.5f, 0.5f);
		addChild(ringSprite, 1);
	}


	public boolean isLanded()
	{
		return state == 1;
	}


	public void setState(int state)
	{
		this.state = state;
		this.stateTime = 0.0f;
	}


	/**
	 * Raises y by one. Depth uses y clamped to the world height, so lower points draw in front.
	 */
	public void launch(float origX, float origY, float origAngle)
	{
		gridPos.x = origX;
		gridPos.y = origY + 1;
		setScale(origAngle);
		updateRenderPosition();
		limit = game.getTopLimit();
		int depth = -Math.round(gridPos.y > game.getWorldHeight() ? game.getWorldHeight() : gridPos.y);
		game.addChild(this, depth);
		game.addListener(this);
		startRingSpin();
		state = 0;
		int maxDistance = SoundManager.getInstance().getDistanceLimit(this, 40);
		SoundManager.getInstance().playRandomSound(SoundManager.fireworksStartSoundIds, false, this, 1.0f, 0.0f, maxDistance);
	}


	void startRingSpin()
	{
		CCAction loop = CCRepeatForever.actionWithAction(
				CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class,
						spriteFactory.fireworksRocketFlyingAnimation(), false));
		loop.setTag(loopTag);
		ringSprite.runAction(loop);
	}


	/**
	 * Flight steps are per call, independent of deltaInSeconds. Tilt grows by turnStep while its
	 * size stays below 45, so a launch at 10 stops at 44. direction comes from 90 minus rotation,
	 * so 0 flies straight up and 44 gives about (0.69, 0.72). Speed drops 0.15 per call from 10 to
	 * its floor of 2.5, reached after 50 calls.
	 */
	public void updateMovement(float deltaInSeconds)
	{
		switch (state)
		{
		default:
			break;

		case 0:
			if (travelHeight < limit)
			{
				float rotation = rotation();
				if (Math.abs(turnStep + rotation) < 45.0f)
					setRotation(rotation + turnStep);
				rotation = 90.0f - rotation();
				float angle = (float) Math.toRadians(rotation);
				direction.x = (float) Math.cos(angle);
				direction.y = (float) Math.sin(angle);
				gridPos.x += direction.x * speed;
				travelHeight += direction.y * speed;
				speed -= 0.15f;
				if (speed < 2.5f)
					speed = 2.5f;
			}
			else
				land();
			break;

		case 1:
			// Finishes once the tagged explosion action is gone; removal triggers cleanup.
			if (ballSprite.getActionByTag(animTag) == null)
			{
				state = 2;
				removeFromParentAndCleanup(true);
			}
			break;
		}
	}


	@Override
	public CGPoint getRenderPosition()
	{
		return renderPos;
	}


	@Override
	public int getType()
	{
		return 0;
	}


	/**
	 * Unregisters the sound listener added in launch.
	 */
	@Override
	public void cleanup()
	{
		super.cleanup();
		game.removeListener(this);
	}


	@Override
	public void init()
	{
		super.init();
		setState(-1);
	}


	@Override
	public void onFinished(Effect eventId)
	{
	}


	@Override
	public void onEnter()
	{
		super.onEnter();
		scheduleUpdate();
	}


	@Override
	public void onExit()
	{
		super.onExit();
		unscheduleUpdate();
	}


	@Override
	public CGSize getSize()
	{
		return contentSize();
	}


	@Override
	public void updateRenderPosition()
	{
		game.scroller.toScreen(gridPos.x, gridPos.y, renderPos);
		setPosition(renderPos.x, renderPos.y + travelHeight);
	}


	@Override
	public void update(float dt)
	{
		totalTime += dt;
		stateTime += dt;
		// Movement runs first, so the render position reflects this frame's step.
		updateMovement(dt);
		updateRenderPosition();
	}

	// Sounds pan by the screen position.
	@Override
	public CGPoint getPosition() {
		return getRenderPosition();
	}
}
