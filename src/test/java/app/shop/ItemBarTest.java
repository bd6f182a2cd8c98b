/*
 * Runs a full GameScene under Robolectric to check two parts of the item bar. The first test
 * unlocks two items through ProgressRegistry, sets the star count and uses each item: the seeds by
 * a touch on the ground, the apples by a drop on a sheep. It then checks the stars charged,
 * including a refused use when the stars run short. The second test fills the bar and taps its
 * arrow twice, checking the rows shown each time. Each test gets a new scene before it runs and
 * closes it afterwards.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSprite;

import app.game.Pasture;

/** Items in the bar are paid with stars when used on the ground or on a sheep. */
@RunWith(RobolectricTestRunner.class)
public class ItemBarTest {

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	/**
	 * Ids given both to setFlag, which unlocks them, and to TowerView.create, which builds the
	 * bar's view of that item.
	 */
	private static final int GRASS_SEEDS = 14, APPLES = 0;

	@Test
	public void groundAndSheepItemsCostTheirStarsAndNeedEnoughOfThem() throws Exception {
		Pasture pasture = scene.pasture;
		ProgressRegistry.getInstance().setFlag(GRASS_SEEDS, true);
		ProgressRegistry.getInstance().setFlag(APPLES, true);
		// With 4 stars the seed touch leaves 1, so the seeds cost 3 (4 - 3 = 1); refreshState is
		// called after each change to the points so the view sees them.
		pasture.happyPoints.setPoints(4);

		TowerView seeds = TowerView.create(pasture.scrollBar, GRASS_SEEDS);
		seeds.refreshState();
		// The touch is at half the world width and height 40, counting as the ground; handleTouch
		// returns true only when the item was used.
		assertTrue(seeds.handleTouch(new CGPoint(pasture.getWorldWidth() / 2, 40)));
		assertEquals(1, pasture.happyPoints.getPoints());

		// one star left: the apples (2) are refused and nothing is charged
		TowerView apples = TowerView.create(pasture.scrollBar, APPLES);
		apples.refreshState();
		assertFalse(apples.handleDrop(pasture.units.get(0)));
		assertEquals(1, pasture.happyPoints.getPoints());

		// With 5 stars the same drop on the first unit is paid this time: 5 - 2 = 3 are left.
		pasture.happyPoints.setPoints(5);
		apples.refreshState();
		assertTrue(apples.handleDrop(pasture.units.get(0)));
		assertEquals(3, pasture.happyPoints.getPoints());
	}

	@Test
	public void aTapOnTheArrowUnderTheBarOpensItAndTheNextClosesIt() throws Exception {
		ItemScrollBar bar = scene.pasture.scrollBar;
		while (bar.addItem(APPLES)) ;
		// closed to the active row, the arrow points down
		bar.selectItem(0);
		// Half a second of game time lets the bar settle on the active row before the arrow is
		// read.
		scene.run(0.5f);
		// The arrow is a private field, read by reflection through GameScene.field.
		CCSprite arrow = (CCSprite) GameScene.field(bar, "arrowSprite");
		// the tap at one row opens the bar to capacity, the tap at capacity closes it to the active row
		for (int rows : new int[] {bar.getCapacity(), 1}) {
			// The tap is at the sprite's centre, given in the sprite's own coordinates.
			scene.tap(arrow, arrow.contentSize().width / 2, arrow.contentSize().height / 2);
			scene.run(1f);
			// getScrollIndex gives the rows shown: first the full capacity, then back to 1.
			assertEquals(rows, bar.getScrollIndex());
		}
	}
}
