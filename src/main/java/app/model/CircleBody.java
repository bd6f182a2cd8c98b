/*
 * A circular grid probe that tests visiting collision listeners against itself and reports each
 * outcome through onEvent. moveTo registers it, and later calls reinsert it, passing the previous
 * cell.
 */
package app.model;

import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Collision circle registered in the game's grid.
 */
public class CircleBody implements Movable
{
	protected float				radius;
	protected Pasture			game;
	/**
	 * setRadius keeps this equal to radius squared.
	 */
	protected float				radiusSq;
	protected CGPoint			position = new CGPoint();
	protected SpatialGrid.Probe	cell = null;
	protected boolean			blocking = false;

	
	public CircleBody(Pasture game, float radius)
	{
		this.game = game;
		setRadius(radius);
	}


	public void removeFromGrid()
	{
		if (cell != null)
			game.grid.getSharedBucket().removeProbe(this, cell);
	}

	
	public void setRadius(float radius)
	{
		this.radius = radius;
		this.radiusSq = radius * radius;
	}


	public void setBlocking(boolean b)
	{
		blocking = b;
	}


	@Override
	public CGPoint getPosition()
	{
		return position;
	}


	public void moveTo(float x, float y)
	{
		position.set(x, y);
		cell = game.grid.getSharedBucket().insertProbe(this, x, y, radius, 0, cell);
	}


	@Override
	public float getX()
	{
		return 0;
	}


	@Override
	public float getY()
	{
		return radiusSq;
	}


	@Override
	public int getKind()
	{
		return 0;
	}


	/**
	 * Let R be the target's getSpeed value, with getY returning R² and dy scaled by 4. A kind-0
	 * target gets action 2 inside radius (margin 1 within radius − R, else 0.5 with side -1 on the
	 * left) and action 1 within radius + R. Example with radius 50 and R 10: dx 30 gives 2 and 1,
	 * dx 45 gives 2 and 0.5, dx 55 gives 1. Kind 1 is a capsule of half-length R.
	 */
	@Override
	public void setTarget(Movable target)
	{
		if (!(target instanceof CollisionListener))
			return;
		CGPoint pos = target.getPosition();
		float sqRadius = target.getSpeed();
		float dx = pos.x - position.x;
		float dy = (pos.y - position.y) * 4.0f;
		int result = 0;
		float oversize = 0.0f;
		int direction = 1;
		switch (target.getKind())
		{
		case 0:
			float targetRadiusSq = target.getY();
			float actualSq = dx * dx + dy * dy;
			if (actualSq < radiusSq)
			{
				if (actualSq < radiusSq - 2.0f * radius * sqRadius + targetRadiusSq)
				{
					result = 2;
					oversize = 1.0f;
				}
				else
				{
					result = 2;
					oversize = 0.5f;
					if (dx < 0)
						direction = -1;
				}
			}
			else if (actualSq < radiusSq + 2.0f * radius * sqRadius + targetRadiusSq)
				result = 1;
			else
				result = 0;
			break;

		case 1:
			if (Math.abs(dy) < radius)
			{
				if (Math.abs(dx) < sqRadius)
					result = 2;
				else if (Math.abs(dx) < radius + sqRadius)
				{
					int side = dx < 0 ? -1 : (dx == 0 ? 0 : 1);
					dx -= side * sqRadius;
					if (dx * dx + dy * dy < radiusSq)
					{
						result = 1;
						direction = side;
					}
				}
			}
			break;

		default:
			result = 0;
			break;
		}
		((CollisionListener) target).onEvent(result, blocking && result >= 2, oversize, direction);
	}


	@Override
	public float getSpeed()
	{
		return radius;
	}


	@Override
	public boolean isAlive()
	{
		return false;
	}

	
	public interface CollisionListener
	{
		public abstract void onEvent(int action, boolean blocking, float margin, int side);
	}
}
