/*
 * Keeps a group of small cloud sprites on a scene, sized by a total cloud count. Setting the count
 * rounds it down to a power-of-two weather tier and rebuilds the sprites. The surplus above the
 * tier becomes type-2 clouds worth two each, plus at most one type-1 cloud, placed from a
 * fractional layout chosen by tier. Each frame stepClouds eases every cloud's velocity toward a
 * shared target and pulls the cloud back to its layout spot, while applyWind pushes clouds off it
 * within the offset caps.
 */
package app.model;

import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class CloudGroup {

	
	
	private final int maxCount = 7;
	private final int minCount = 3;
	private final int baseTier = 1;
	private final int tierStep = 1;
	
	/**
	 * Base cloud spacing.
	 */
	public static float baseSpacing = 250.0f;
	
	/**
	 * Total cloud count. The weather holds it rounded down to a power of two tier by roundToTier().
	 * The small clouds laid out on the screen make up cloudCount - weather.
	 */
	private int cloudCount = 1;
	private int weather = 1;
	
	/**
	 * Cap value for detaching from the cloud target position.
	 */
	public static float maxOffsetX = 40.0f;
	public static float maxOffsetY = 7.5f;
	
	/**
	 * Layout used for weather tier 2.
	 */
	private static final float layoutSmall[] =
	{
		0.3f, 0.45f,
		0.7f, 0.45f,
	};
	
	/**
	 * Layout used for weather tier 4.
	 */
	private static final float layoutLarge[] =
	{
		0.1f, 0.25f,
		0.9f, 0.25f,
		0.2f, 0.55f,
		0.8f, 0.55f,
	};
	
	/**
	 * Layout used for all other weather tiers.
	 */
	private static final float layoutMedium[] =
	{
		0.1f,  0.25f,
		0.9f,  0.25f,
		0.3f,  0.55f,
		0.7f,  0.55f,
	};
	
	/**
	 * Rounds down to the largest of 1, 2, 4, 8 or 16 not above the count: 5 gives 4, 20 gives 16,
	 * and zero or less gives 1.
	 */
	int roundToTier(int level) 
	{
		if (level >= 16) {
			return 16;
		}
		if (level >= 8) {
			return 8;
		}
		if (level >= 4) {
			return 4;
		}
		if (level >= 2) {
			return 2;
		}
		return 1;
	}
	
	/**
	 * One laid-out cloud. target is its layout position set by relayout, stepClouds moves the
	 * velocities, and type is the level passed to createCloud.
	 */
	private class Cloud
	{
		CCSprite sprite; 
		CGGeometry.CGPoint target;
		float velocityX;
		float velocityY;
		
		int type;
	}
	
	private final ArrayList<Cloud> clouds;
	private final Critter scene;
	
	private Pasture game;
	
	// max acceleration per sec^2
	public static float accelLimitX = 20000.0f;
	public static float accelLimitY = 500.0f;
	
	public CloudGroup(Critter scene, Pasture game)
	{
		this.scene = scene;
		this.game = game;
		this.clouds = new ArrayList<Cloud>();
	}
	
	public int getCloudCount()
	{
		return cloudCount;
	}
	
	int getWeather()
	{
		return weather;
	}
	
	/**
	 * Applies a factor to baseSpacing: 3 up to a count of 3, the count itself below 10, half the
	 * count (integer division) below 16, else 9. With 250, a count of 5 gives 1250 and 13 gives
	 * 1500.
	 */
	public float getSpacing() 
	{
		float spacing = baseSpacing;
		if (cloudCount <= 3) {
			spacing *= 3;
		} else if (cloudCount < 10) {
			spacing *= cloudCount;
		} else if (cloudCount < 16) {
			spacing *= (cloudCount / 2);
		} else if (cloudCount >= 16) {
			spacing *= 9;
		}
		return spacing;
	}
	
	/**
	 * A tier change also refreshes the scene's frames through resetLayout before the rebuild.
	 * Every call that lands on tier 16 activates sign 12.
	 */
	void setCloudCount(int level) 
	{
		int weather = this.weather;
		int weatherTier = roundToTier(level);
		
		this.weather = weatherTier;
		this.cloudCount = level;
		
		// detect 16-tier
		if (weatherTier == 16) {
			game.signManager.activateSign(12);
		}
		
		if (this.weather != weather) {
			resetLayout();
		} else {
			relayout();
		}
		
	}
	
	void addCloudCount(int level) 
	{
		setCloudCount(cloudCount + level);
	}
	
	private void resetLayout()
	{
		scene.refreshFrames();
		
		CCSprite cloud = scene.shadow;
		
		relayout();
	}
	
	/**
	 * Replaces all cloud sprites. Below 16 the surplus over the tier is at most the tier minus
	 * one, so there are never more than four clouds, matching the four slots of the medium and
	 * large layouts. Example: count 7 at tier 4 leaves 3, giving one type-2 and one type-1 cloud.
	 */
	private void relayout() 
	{
		// reset
		for (Cloud cloud : clouds) {
			cloud.sprite.removeFromParentAndCleanup(true);
		}
		clouds.clear();
		
		int numClouds = cloudCount; // the total cloud count
		
		if (numClouds >= 16) {
			// no small clouds are laid out at the top tier
			return;
		}
		
		int cnt;
		
		// fill the count above the weather tier with small clouds:
		// two per type-2 cloud, the rest as type-1 clouds
		
		int baseTierCount = numClouds - weather;
		for (cnt = baseTierCount; cnt >= 2; cnt -= 2) {
			Cloud cloud = createCloud(2);
			clouds.add(cloud);
			scene.addChild(cloud.sprite);
		}
		for (; cnt >= 1; --cnt) {
			Cloud cloud = createCloud(1);
			clouds.add(cloud);
			scene.addChild(cloud.sprite);
		}

		float[] layout = layoutMedium;
		switch (getWeather()) 
		{
		case 2:
			layout = layoutSmall;
			break;
		case 4:
			layout = layoutLarge;
			break;
		}

		CGGeometry.CGSize size = scene.contentSize();
		
		int i, length = clouds.size();
		for (i = 0; i < length; ++i) {
			if (i*2 + 1 >= layout.length) {
				break;
			}
			Cloud cloud = clouds.get(i);
			CGGeometry.CGPoint pos = CGGeometry.CGPointMake(layout[i*2    ]*size.width,  layout[i*2    + 1]*size.height);
			
			cloud.target = pos;
			cloud.sprite.setPosition(pos.x, pos.y);
			
			// Clouds with a y fraction of 0.5 or more go to z -1, behind the others.
			if (layout[i*2 + 1] >= 0.5f) {
				scene.reorderChild(cloud.sprite, -1);
			}
		}
		
	}
	
	void removeClouds(int count) 
	{
		if (cloudCount < 2) {
			return;
		}
		addCloudCount(-count);
	}
	
	void addClouds(int count)
	{
		if (cloudCount >= 16) {
			return;
		}
		addCloudCount(count);
	}
	
	/**
	 * Builds the frame name from the level and a random variant, 1 to 3 for level 2 and 1 to 7 for
	 * level 1; tier 8 adds a rain suffix to those two. An unlisted level yields null.
	 */
	CCSpriteFrame pickFrame(int level)
	{
		
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		
		String suffix = "";
		String extension = ".png";
		if (this.weather == 8) {
			suffix = "_rain";
		}
		
		String name = null;
		switch (level) 
		{
		case 16:
			extension = "_normal" + extension;
			name = "cloud_s16" + extension;
			break;
		case 8:
			extension = "_normal" + extension;
			name = "cloud_s08_" + (game.random.nextInt(1) + 1) + extension;
			break;
		case 4:
			extension = "_normal" + extension;
			name = "cloud_s04_" + (game.random.nextInt(1) + 1) + extension;
			break;
		case 2:
			name = "cloud_s02_0" + (game.random.nextInt(3) + 1) + suffix + extension;
			break;
		case 1:
			name = "cloud_s01_0" + (game.random.nextInt(7) + 1) + suffix + extension;
			break;
		}
		
		if (name == null) {
			return null;
		}
		return cache.spriteFrameByName(name);
	}
	
	Cloud createCloud(int level)
	{
		Cloud cloud = new Cloud();
		cloud.sprite = CCSprite.spriteWithSpriteFrame(pickFrame(level));
		cloud.type = level;
		return cloud;
	}
	
	/**
	 * A velocity off its target moves toward it by dt*accelLimit, jumping straight to the target
	 * if the step would pass it. One already on target but overrun accelerates against the sign of
	 * distance. The result is capped to |distance/dt|. Example: current 0, target 100, dt 0.016,
	 * limit 20000 gives 320, past 100, so 100; a distance of 0.5 then caps it at 31.25.
	 */
	private float stepVelocity(float dt, float targetVelocity, float currentVelocity, boolean overrun, float distance, float accelLimit)
	{
		float velocity = targetVelocity;
		
		if (currentVelocity != targetVelocity) {
			// move towards the target velocity without passing it
			if (currentVelocity < targetVelocity) {
				float next = currentVelocity + dt*accelLimit;
				if (!(next > targetVelocity)) {
					velocity = next;
				}
			} else {
				float next = currentVelocity - dt*accelLimit;
				if (!(next < targetVelocity)) {
					velocity = next;
				}
			}
		} else if (overrun) {
			if (distance > 0) {
				velocity = velocity - dt*accelLimit;
			} else if (distance < 0) {
				velocity = velocity + dt*accelLimit;
			}
		}
		
		if (Math.abs(velocity) > Math.abs(distance / dt)) {
			velocity = Math.signum(velocity) * Math.abs(distance / dt);
		}
		
		return velocity;
	}
	
	/**
	 * A cloud snaps onto its target when its next step passes it on both axes and neither velocity
	 * is off by more than 5. The distances then stay 0, so stepVelocity caps both velocities to 0.
	 * Otherwise a gap of more than 1 unit also counts as overrun.
	 */
	public void stepClouds(float dt, float targetVX, float targetVY)
	{
		for (Cloud cloud : clouds) {
			
			boolean overrunX = Math.abs(cloud.velocityX - targetVX) > 5.0f;
			boolean overrunY = Math.abs(cloud.velocityY - targetVY) > 5.0f;
			
			CGGeometry.CGPoint pos = cloud.sprite.position;
			
			float distX = 0.0f, distY = 0.0f;
			
			// snap to target when the next step would pass it
			if (Math.abs(pos.x - cloud.target.x) < Math.abs(cloud.velocityX*dt) && !overrunX && Math.abs(pos.y - cloud.target.y) < Math.abs(cloud.velocityY*dt) && !overrunY) {
				cloud.sprite.setPosition(cloud.target.x, cloud.target.y);
			} else {
				cloud.sprite.setPosition(pos.x + cloud.velocityX*dt, pos.y + cloud.velocityY*dt);
				CGGeometry.CGPoint pos2 = cloud.sprite.position;
				distX = pos2.x - cloud.target.x;
				distY = pos2.y - cloud.target.y;
				overrunX |= Math.abs(distX) > 1.0f;
				overrunY |= Math.abs(distY) > 1.0f;
			}
			
			
			
			// snap velocity to target:
			
			cloud.velocityX = stepVelocity(dt, targetVX, cloud.velocityX, overrunX, distX, accelLimitX);

			cloud.velocityY = stepVelocity(dt, targetVY, cloud.velocityY, overrunY, distY, accelLimitY);
			
		}
	}
	
	/**
	 * Clouds on the left half under a rightward wind, or on the right half under a leftward one,
	 * move at half strength. Others get a random factor above 0.7, up to 1.1. Example: target x
	 * 100, x 130, vx 20 and factor 1 give 150, clamped to 140.
	 */
	public void applyWind(float vx, float vy) 
	{
		float xor = scene.contentSize().width * 0.5f;
		
		for (Cloud cloud : clouds) {
			CGGeometry.CGPoint pos = cloud.sprite.position;
			
			float mX = 1.0f, mY = 1.0f;
			if (pos.x < xor && vx > 0.0f || pos.x > xor && vx < 0.0f) {
				mX = mY = 0.5f;
			} else {
				mX = mY = 1.1f - game.random.nextFloat()*0.4f;
			}
			
			float x = Math.max(cloud.target.x - maxOffsetX, Math.min(pos.x + mX*vx, cloud.target.x + maxOffsetX));
			float y = Math.max(cloud.target.y - maxOffsetY, Math.min(pos.y + mY*vy, cloud.target.y + maxOffsetY));
			

			
			// let the wind move the cloud within the offset caps around its target
			cloud.sprite.setPosition(x, y);
		}

	}
	
}
