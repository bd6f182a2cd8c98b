package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.config.SpriteCache;
import app.game.ObjectIndex;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.zalvobex.ElasticScroller;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits in src/test/pending until app.model is in the build; it passed against the whole cluster
 * compiled together. Two clouds that drift together merge: the first holds both counts and the
 * second leaves the pasture. The world size is set through reflection only until the game scene
 * can build its world in a test (Pasture.buildWorld is private).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMergeTest {
	@Test
	public void twoCloudsThatMeetBecomeOneHoldingBoth() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ResHandler.setup(ctx, ctx.getPackageName());
		com.hg.android.Configuration.init(ctx);
		SpriteCache.getInstance().requestGroup(SpriteCache.GROUP_CLOUDS_RES);
		app.audio.SoundManager.init(null);
		Pasture p = new Pasture();
		p.attachGroup(null, null, null, new Random(5));
		java.lang.reflect.Field w = Pasture.class.getDeclaredField("worldWidth"); w.setAccessible(true); w.setFloat(p, 1000f);
		java.lang.reflect.Field h = Pasture.class.getDeclaredField("worldHeight"); h.setAccessible(true); h.setFloat(p, 300f);
		p.shadowLayer = CCNode.node(CCNode.class);
		p.grid = new SpatialGrid(p, 40, 3);
		p.objectIndex = new ObjectIndex(p);
		p.scroller = new ElasticScroller(p);
		Critter a = p.spawnCloud(100, 50, 0, true, 2, false, 1f);
		Critter b = p.spawnCloud(105, 52, 0, true, 1, false, 1f);
		for (int i = 0; i < 200; i++) {
			a.setTarget(b);
			a.update(0.05f);
			if (b.parent() != null) b.update(0.05f);
		}
		assertTrue(b.parent() == null);
		assertEquals(3, a.getLevel());
	}
}
