package app.creature2;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.audio.SoundManager;
import app.config.SpriteCache;
import app.game.ObjectIndex;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.zalvobex.ElasticScroller;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits in src/test/pending until app.creature2 is in the build. It ran against the whole cluster
 * compiled together once SoundManager played without an activity (it calls
 * activity.runOnUiThread instead of its null-safe runOnUiThread) and GameConfig.gravity was a
 * falling speed (it copies Pasture.scoreMultiplier, 3): with gravity 3 a flung sheep stays in the
 * air for minutes. The world parts are set one by one until the game scene can build its world
 * in a test.
 *
 * A sheep on the pasture: picked up, flung and landing; struck by lightning; sleeping when tired.
 */
@RunWith(RobolectricTestRunner.class)
public class SheepLifeTest {

	private BattleUnit sheep;
	private final Set<Integer> states = new HashSet<Integer>();

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ResHandler.setup(ctx, ctx.getPackageName());
		com.hg.android.Configuration.init(ctx);
		for (int g = 0; g <= 20; g++) {
			SpriteCache.getInstance().requestGroup(g);
		}
		SoundManager.init(null);
		Pasture p = new Pasture();
		p.attachGroup(null, null, null, new Random(5));
		java.lang.reflect.Field w = Pasture.class.getDeclaredField("worldWidth");
		w.setAccessible(true);
		w.setFloat(p, 1000f);
		java.lang.reflect.Field h = Pasture.class.getDeclaredField("worldHeight");
		h.setAccessible(true);
		h.setFloat(p, 300f);
		p.shadowLayer = CCNode.node(CCNode.class);
		p.grid = new SpatialGrid(p, 40, 3);
		p.objectIndex = new ObjectIndex(p);
		p.scroller = new ElasticScroller(p);
		p.stats = new app.game.GameStats(p);
		p.notificationManager = new app.notification.NotificationManager2(p);
		p.challengeSign = new app.challenge.ChallengeSign(p);
		p.signManager = new app.sprite.SignManager(p);
		p.touchTracker = new app.game.TouchTracker(p);
		p.levelController = new app.game.ScenarioManager();
		p.happyPoints = new app.zalvobex.ZalvoBexPanel(p, new app.zalvobex.ZalvoBexActions());
		sheep = p.spawnSheepAt(300, 100, 0, 0);
		run(5f);
	}

	private void run(float seconds) {
		states.clear();
		for (int i = 0; i < seconds * 30; i++) {
			sheep.update(1f / 30f);
			states.add(sheep.state);
		}
	}

	@Test
	public void aFlungSheepFallsLandsAndWalksOn() {
		CGGeometry.CGPoint p = sheep.getRenderPosition();
		assertTrue(sheep.contains(p.x, p.y + 20));
		for (int i = 0; i < 10; i++) {
			sheep.moveBy(15, 10);
			sheep.update(1f / 30f);
		}
		assertTrue(sheep.isActive());
		sheep.reset();
		run(10f);
		assertTrue(states.contains(5));
		assertTrue(states.contains(6));
		assertTrue(states.contains(1));
	}

	@Test
	public void aStruckSheepFlashesAndRecovers() {
		sheep.onScore(1, 0, 1);
		run(10f);
		assertTrue(states.contains(12));
		assertTrue(states.contains(1));
	}

	@Test
	public void aTiredSheepGoesToSleep() {
		sheep.battle.energy = -80f;
		sheep.battle.stress = -100f;
		run(100f);
		assertTrue(states.contains(21));
	}
}
