package app.creature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.game.Pasture;
import app.model.MapObjectNode;
import app.model.Pickup;
import app.model.SpriteLibrary;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waits in src/test/pending until app.creature2 is in the build (its Pasture cluster compiles); then it
 * moves to src/test/java unchanged. It passed against the whole cluster compiled together.
 *
 * A sheep's needs: how they drain, stay in range, which condition wins and what they make it seek. */
@RunWith(RobolectricTestRunner.class)
public class NeedsControllerTest {

	private Pasture pasture;
	private SpriteLibrary library;
	private BattleUnit sheep;
	private NeedsController needs;

	@Before
	public void setUp() {
		pasture = new Pasture();
		pasture.random = new Random(1);
		pasture.shadowLayer = CCNode.node(CCNode.class);
		pasture.notificationManager = new app.notification.NotificationManager2(pasture);
		pasture.challengeSign = new app.challenge.ChallengeSign(pasture);
		library = new SpriteLibrary();
		sheep = new BattleUnit(pasture.getSheepClass(0), library, pasture, 0);
		needs = sheep.battle;
	}

	@Test
	public void healthIsCappedAt100AndLowHealthIsKept() {
		needs.adjustStat(1, 3, 150);
		needs.clampStats();
		assertEquals(100f, needs.health, 0f);

		needs.adjustStat(1, 3, 40);
		needs.clampStats();
		assertEquals(40f, needs.health, 0f);
	}

	@Test
	public void anIdleSheepGetsHungryAsItsSatietyDrains() {
		needs.satiety = -40f;
		for (int i = 0; i < 40; i++) {
			needs.update(1f);
		}
		needs.updateCondition();
		assertEquals(2, needs.getCondition());
	}

	@Test
	public void aHotIdleSheepPicksAFreeTrampoline() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(new CCSpriteFrame(), "items1_trampole01.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrame(new CCSpriteFrame(), "items1_shadow.png");
		MapObjectNode trampoline = new MapObjectNode(pasture, library);
		trampoline.setup(100, 50, new Pickup(library));
		needs.currentBehaviorId = 0;
		needs.ready = false;
		needs.temperature = 30f;

		assertEquals(6, needs.evaluateTarget(trampoline));
		assertSame(trampoline, needs.target);
	}
}
