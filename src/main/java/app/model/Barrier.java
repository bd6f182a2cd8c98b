/*
 * Draws a two-half sunray barrier whose halves cross-fade with the sine of its age. It fades in
 * and out over its first and last half second and removes itself once age passes duration.
 * initialize must run first: it builds the sprites, puts the sunshine sprite in the game
 * foreground and registers two grid probes. The node's own probe tests collision listeners against
 * the barrier, while the shadowBody probe lets critters mark the segments they cover, which then
 * fade out. update clears the marks every frame, so they must be renewed each frame.
 */
package app.model;

import app.entities.EntityBehavior;
import app.entities.SeedlingPlant;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public class Barrier extends CCNode implements GameObject, Movable, FoodItem
{
	Pasture						game;
	private CloudAnimations		animations;
	CCSprite					sunshine;
	CCSprite[][]				segments = new CCSprite[2][5];
	CCSprite[]					halves = new CCSprite[2];
	private float[]				segmentFade = new float[5];
	protected CGPoint			center = new CGPoint();
	CGPoint						hitOrigin = new CGPoint();
	protected CGPoint			renderPos = new CGPoint();
	private float				baseScale = 1.0f;
	private float				scaleFactor = 1.0f;
	protected float				age = 0.0f;
	protected float				duration = 0.0f;
	protected float				timeLeft = 1.0E8f;
	private boolean				fadedIn = false;
	float						hitRange = 90.0f;
	float						hitRangeSq = hitRange * hitRange;
	protected int				hitSegments = 0;
	private float				averageFade = 1.0f;
	/**
	 * 0 shows both halves, 1 waits until half 0 is at opacity 10 or less and then hides it, 2
	 * keeps it hidden.
	 */
	private int					stage = 0;
	protected SpatialGrid.Probe	leftCell = null;
	SpatialGrid.Probe			rightCell = null;
	private final static float	fadeSpeed = 3.0f;
	private final static int	firstHiddenStage = 2;
	/**
	 * Never notifies visitors; critters that reach it only mark segments. getY is 8100, the square
	 * of its getSpeed value 90.
	 */
	protected Movable			shadowBody = new Movable()
	{
		@Override
		public CGPoint getPosition()
		{
			return hitOrigin;
		}

		@Override
		public float getX()
		{
			return 0;
		}

		@Override
		public float getY()
		{
			return 8100.0f;
		}

		@Override
		public int getKind()
		{
			return 0;
		}

		@Override
		public void setTarget(Movable target)
		{
			if (target instanceof Critter)
				markHitSegments((Critter) target);
		}

		@Override
		public float getSpeed()
		{
			return 90.0f;
		}

		@Override
		public boolean isAlive()
		{
			return false;
		}
	};

	
	public Barrier(Pasture game, CloudAnimations animations)
	{
		this.game = game;
		if (game.reducedEffects)
			stage = firstHiddenStage;
		this.animations = animations;
	}
	
	
	/**
	 * The bottom-center anchor makes scaleFactor stretch the ray upward from its base; initialize
	 * must set both scales before createSprites runs.
	 */
	private CCSprite createSegment(CCSpriteFrame frame)
	{
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
		sprite.setAnchorPoint(0.5f, 0);
		sprite.setScaleX(baseScale);
		sprite.setScaleY(scaleFactor);
		return sprite;
	}
	
	
	private void createSprites()
	{
		ArrayList<CCSpriteFrame> frames = animations.getSunrayUpFrames();
		for (int i = 0; i < halves.length; i++)
		{
			halves[i] = createSegment(frames.get(i));
			addChild(halves[i]);
			halves[i].setPosition(210.0f - 53.5f, 0);
		}

		frames = animations.getSunrayDownFrames();
		for (int half = 0; half < segments.length; half++)
		{
			for (int i = 0, count = segments[0].length; i < count; i++)
			{
				// Down frames run half by half: frames 0 to 4 go to half 0 and frames 5 to 9 to
				// half 1.
				segments[half][i] = createSegment(frames.get(half * count + i));
				addChild(segments[half][i]);
				segments[half][i].setPosition(210.0f - 53.5f, 0);
			}
		}
		
		sunshine = createSegment(animations.getSunshineFrame());
		sunshine.setAnchorPoint(0.5f, 0.5f);
		sunshine.setScale(baseScale);
	}


	private void updateOpacity(float deltaInSeconds)
	{
		// sin(age) maps to 0..254 and half 1 gets the complement, so at age π/2 half 0 is 254 and
		// half 1 is 1.
		int opacity = Math.round((float) Math.sin(age) * 127.0f) + 127;
		if (stage == firstHiddenStage)
			opacity = 0;
		int otherHalf = 255 - opacity;
		float fadeIn = 1.0f;
		// Near either end, fadeIn scales both halves and overrides the sunshine value set by
		// updateFade; at age 0.25 it is 0.5.
		if ((age > duration - .5f) || (age < .5f))
		{
			if (age < .5f)
				fadeIn = age / 0.5f;
			else
				fadeIn = (duration - age) / 0.5f;
			if (fadeIn < 0.0f)
				fadeIn = 0.0f;
			opacity = Math.round((float) opacity * fadeIn);
			otherHalf = Math.round((float) otherHalf * fadeIn);
			int sunOpacity = Math.round(255.0f * fadeIn);
			sunshine.setOpacity(sunOpacity);
		}
		else if (!fadedIn)
		{
			fadedIn = true;
			sunshine.setOpacity(255);
		}
		halves[0].setOpacity(opacity);
		halves[1].setOpacity(otherHalf);
		for (int i = 0, count = segments[0].length; i < count; i++)
		{
			if (segmentFade[i] < 1.0f)
			{
				segments[0][i].setOpacity((int) ((float) opacity * segmentFade[i]));
				segments[1][i].setOpacity((int) ((float) otherHalf * segmentFade[i]));
			}
			else
			{
				segments[0][i].setOpacity(opacity);
				segments[1][i].setOpacity(otherHalf);
			}
		}
		if ((stage == 1) && (opacity <= 10))
		{
			stage = firstHiddenStage;
			halves[0].setVisible(false);
			for (int i = 0, count = segments[0].length; i < count; i++)
				segments[0][i].setVisible(false);
		}
	}

	
	/**
	 * Covered segments lose 3 per second and the others regain it, kept within 0..1. Sunshine
	 * follows the mean: two segments at 0 and three at 1 give 0.6 and opacity 203.
	 */
	private void updateFade(float deltaInSeconds)
	{
		float sum = 0.0f;
		for (int i = 0, bit = 1; i < segmentFade.length; bit <<= 1, i++)
		{
			if ((hitSegments & bit) != 0)
			{
				if (segmentFade[i] > 0.0f)
				{
					segmentFade[i] -= fadeSpeed * deltaInSeconds;
					if (segmentFade[i] < 0.0f)
						segmentFade[i] = 0.0f;
				}
			}
			else if (segmentFade[i] < 1.0f)
			{
				segmentFade[i] += fadeSpeed * deltaInSeconds;
				if (segmentFade[i] > 1.0f)
					segmentFade[i] = 1.0f;
			}
			sum += segmentFade[i];
		}
		averageFade = sum / (float) segmentFade.length;
		sunshine.setOpacity(127 + (int) (128.0f * averageFade));
	}

	protected CGPoint foundPoint = new CGPoint();
	
	/**
	 * On expiry the countdown restarts at twice the duration, and one seedling is planted at a
	 * free point within 45 of center if one is found.
	 */
	private void updateTimer(float deltaInSeconds)
	{
		timeLeft -= deltaInSeconds;
		if (timeLeft < 0.0f)
		{
			timeLeft = duration * 2.0f;
			float x = center.x;
			float y = center.y;
			if (game.getListenerNodes().findFreePoint(x, y, 45.0f, foundPoint))
			{
				x = foundPoint.x;
				y = foundPoint.y;
				WorldEntity entity = new WorldEntity(game);
				EntityBehavior behavior = new SeedlingPlant(entity);
				entity.initWithBehavior(x, y, behavior);
				// This local age shadows the field; the seedling gets one tick of either 6 or -1,
				// chosen at random.
				float age = game.random.nextBoolean() ? 6.0f : -1.0f;
				behavior.onTick(age);
				game.addItem(entity);
			}
		}
	}


	/**
	 * Critters below level 2, or vertically farther from hitOrigin than half their getSpeed value,
	 * mark nothing. Otherwise the span offset ± size is matched against five 36-wide slots from
	 * -90 to 90. A slot is marked if the span covers it, or if a span edge reaches margin (the
	 * smaller of 18 and size/2) into it. Example: offset 0 and size 20 give span -20..20 and
	 * margin 10, so only slot 2 (-18..18) is marked, which is bit 4.
	 */
	void markHitSegments(Critter flock)
	{
		if (flock.getLevel() < 2)
			return;
		CGPoint position = flock.getPosition();
		float size = flock.getSpeed();
		if (Math.abs((position.y - hitOrigin.y) * 2.0f) > size)
			return;
		float segCenter = position.x - hitOrigin.x;
		float segMin = segCenter - size;
		float segMax = segCenter + size;
		float angle = -90.0f;
		float width = 180.0f / (float) segments[0].length;
		float margin = width * 0.5f;
		if (size * 0.5f < margin)
			margin = size * 0.5f;
		for (int i = 0, bit = 1, count = segments[0].length; i < count; angle += width, bit <<= 1, i++)
		{
			if ((segMin < angle) && (segMax > angle + width))
				hitSegments |= bit;
			else if (   (angle < segMin) && (segMin < angle + width - margin)
					|| (angle + margin < segMax) && (segMax < angle + width)   )
				hitSegments |= bit;
		}
	}
	

	/**
	 * The body's getSpeed value serves as its radius r, and dy is scaled by 4. Kind 1 is a
	 * horizontal capsule of half-length r. body must be a CircleBody.CollisionListener, because a
	 * hit casts to it.
	 */
	protected void checkCollision(Movable body)
	{
		if (averageFade < 0.25f)
			return;
		CGPoint pos = body.getPosition();
		float radiusSq = body.getSpeed();
		float deltaX = pos.x - center.x;
		float deltaY = (pos.y - center.y) * 4.0f;
		boolean hit = true;
		switch (body.getKind())
		{
		case 0:
			float bodyRadiusSq = body.getY();
			float bodyDistanceSq = deltaX * deltaX + deltaY * deltaY;
			if (bodyDistanceSq < hitRangeSq)
				break;
			// With getY returning r², this is (hitRange + r)²: 10000 for r 10. It also covers the
			// test above.
			if (bodyDistanceSq < hitRangeSq + 2.0f * hitRange * radiusSq + bodyRadiusSq)
				break;
			hit = false;
			break;

		case 1:
			if (Math.abs(deltaY) < hitRange)
			{
				if (Math.abs(deltaX) < radiusSq)
					break;
				else if (Math.abs(deltaX) < hitRange + radiusSq)
				{
					float direction = deltaX < 0 ? -1 : (deltaX == 0 ? 0 : 1);
					deltaX -= direction * radiusSq;
					if (deltaX * deltaX + deltaY * deltaY < hitRangeSq)
						break;
				}
			}
			hit = false;
			break;

		default:
			hit = false;
			break;
		}
		if (hit)
			((CircleBody.CollisionListener) body).onEvent(-1, false, 0.0f, 0);
	}


	/**
	 * Sets the scales before createSprites reads them. baseScale falls from 1.1 at y 0 to 0.85 at
	 * the world height, and draw order -round(y) puts lower barriers in front.
	 */
	public void initialize(float x, float y, float time)
	{
		duration = time;
		center.set(x, y);
		age = 0.0f;
		init();
		setAnchorPoint(0.5f, 0.0f);
		baseScale = 1.1f;
		baseScale -= center.y * 0.25f / game.getWorldHeight();
		scaleFactor = game.getTopLimit() / 200.0f;
		int drawOrder = -Math.round(y);
		game.addChild(this, drawOrder);
		createSprites();
		setContentSize(250, contentSize().height);
		game.foreground.addChild(sunshine, drawOrder);
		leftCell = game.grid.getSharedBucket().insertProbe(this, x, y, hitRange, 0, null);
		hitOrigin.set(31.5f + x, y);
		rightCell = game.grid.getSharedBucket().insertProbe(shadowBody, x, y, 90.0f, 0, null);
		updateRenderPosition();
		// update removes the node once age exceeds duration, so a start of twice the duration
		// cannot expire within a fresh barrier's life. The 0.75 start expires at three quarters of
		// it.
		if (game.getMoney() == 14)
			timeLeft = time * 0.75f;
		else
			timeLeft = time * 2.0f;
	}


	@Override
	public CGPoint getRenderPosition()
	{
		return position;
	}

	
	@Override
	public int getType()
	{
		return 4;
	}

	
	@Override
	public void cleanup()
	{
		super.cleanup();
		game.removeFood(this);
		sunshine.removeFromParentAndCleanup(true);
		game.grid.getSharedBucket().removeProbe(this, leftCell);
		game.grid.getSharedBucket().removeProbe(shadowBody, rightCell);
	}


	@Override
	public CGPoint getPosition()
	{
		return center;
	}


	@Override
	public float getX()
	{
		return 0;
	}


	@Override
	public float getY()
	{
		return hitRangeSq;
	}


	@Override
	public int getKind()
	{
		return 0;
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
	public void setTarget(Movable target)
	{
		if (target instanceof CircleBody.CollisionListener)
			checkCollision(target);
	}


	@Override
	public void save(DataOutputStream stream) throws IOException
	{
		stream.writeFloat(center.x);
		stream.writeFloat(center.y);
		stream.writeFloat(duration);
		stream.writeFloat(age);
		stream.writeFloat(timeLeft);
	}


	/**
	 * initialize adds the node and probes anew, then the saved age and timeLeft replace the fresh
	 * values. If the stream ends after four floats, timeLeft becomes twice the saved age.
	 */
	@Override
	public boolean load(DataInputStream stream) throws IOException
	{
		float x = stream.readFloat();
		float y = stream.readFloat();
		float duration = stream.readFloat();
		float age = stream.readFloat();
		initialize(x, y, duration);
		this.age = age;
		try
		{
			timeLeft = stream.readFloat();
		}
		catch (EOFException ex)
		{
			timeLeft = age * 2.0f;
		}
		return true;
	}

	
	@Override
	public CGSize getSize()
	{
		return contentSize();
	}
	
	
	@Override
	public void updateRenderPosition()
	{
		game.scroller.toScreen(center.x, center.y, renderPos);
		setPosition(renderPos);
		sunshine.setPosition(renderPos);
	}


	@Override
	public float getSpeed()
	{
		return hitRange;
	}


	@Override
	public boolean isAlive()
	{
		return false;
	}


	/**
	 * updateFade reads this frame's marks before they are cleared, and the edge fade in
	 * updateOpacity then overrides the sunshine value.
	 */
	@Override
	public void update(float deltaInSeconds)
	{
		if ((stage == 0) && game.reducedEffects)
			stage = 1;
		age += deltaInSeconds;
		updateFade(deltaInSeconds);
		updateOpacity(deltaInSeconds);
		updateTimer(deltaInSeconds);
		if (age > duration)
			removeFromParentAndCleanup(true);
		hitSegments = 0;
	}
}
