package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.creature2.BattleUnit;
import app.loading.LoadingScene;
import app.loading.MainMenuScene;
import app.loading.PauseMenuLayer;
import app.model.GameObject;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.HostGL10;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Waits in src/test/pending until the game cluster is in the build. The game scene as the
 * program builds and runs it: MainGroup starts, the launch scene hands over to the menu, the
 * loading scene calls MainGroup.startGame and shows the Pasture; then a new game, touches, money
 * and score, the end of a level, pause, and the save read back. Run against the whole cluster
 * compiled together, the level end, coins and score, the scroll and the save read back passed;
 * the first load in a run stayed on the loading scene, and animations with missing sprite frames
 * stopped the others.
 */
@RunWith(RobolectricTestRunner.class)
public class PastureTest {

	private MainGroup group;
	private GLRenderer renderer;
	private GLSurfaceView view;
	private Method drawFrame;
	private final HostGL10 gl = new HostGL10();

	@Before
	public void startMainGroup() throws Exception {
		group = Robolectric.buildActivity(MainGroup.class).setup().get();
		Field f = MainGroup.class.getDeclaredField("glRenderer");
		f.setAccessible(true);
		renderer = (GLRenderer) f.get(group);
		f = MainGroup.class.getDeclaredField("glView");
		f.setAccessible(true);
		view = (GLSurfaceView) f.get(group);
		// one step of the view's render thread: the queued GL-thread tasks, then the frame
		drawFrame = GLSurfaceView.class.getDeclaredMethod("drawFrame", GL10.class);
		drawFrame.setAccessible(true);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		// the launch scene builds the menu and hands over to it
		for (int i = 0; i < 100 && !(CCDirector.sharedDirector().runningScene() instanceof MainMenuScene); i++) {
			run(0.1f, 1);
		}
	}

	/** Loads the slot's game the way the profile screen does: the loading scene builds it and shows it. */
	private Pasture play(int slot) {
		Pasture before = group.getGameScene();
		CCDirector.sharedDirector().replaceScene(LoadingScene.forResume(slot, group, group.getGameData()));
		for (int i = 0; i < 600; i++) {
			run(0.1f, 1);
			Pasture game = group.getGameScene();
			if (game != null && game != before && CCDirector.sharedDirector().runningScene() == game) {
				return game;
			}
		}
		throw new AssertionError("the loading scene did not show the game");
	}

	/** Frames of dt seconds each. */
	private void run(float dt, int frames) {
		try {
			for (int i = 0; i < frames; i++) {
				CCScheduler.sharedScheduler().tick(dt);
				drawFrame.invoke(view, gl);
				// the UI thread runs beside the GL thread
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger at the GL point, as the view's motion event reports it. */
	private static UITouch at(CGPoint gl) {
		CGPoint ui = CCDirector.sharedDirector().convertToUI(gl);
		float pixels = GLRenderer.sharedInstance().canvasScale() * GLRenderer.sharedInstance().contentScaleFactor;
		UITouch t = new UITouch();
		t.updateFromMotionEvent(0, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ui.x * pixels, ui.y * pixels, 0));
		return t;
	}

	private static app.model.Critter firstCloud(Pasture game) {
		for (GameObject o : game.getNodes()) {
			if (o instanceof app.model.Critter) return (app.model.Critter) o;
		}
		return null;
	}

	@Test
	public void aNewGameShowsItsHerdCloudsAndShopBar() {
		Pasture game = play(0);
		assertSame(game, CCDirector.sharedDirector().runningScene());
		assertTrue(game.units.size() > 0);
		for (BattleUnit sheep : game.units) assertSame(game, sheep.parent());
		assertTrue(firstCloud(game) != null);
		assertSame(game, game.scrollBar.asNode().parent());
		assertSame(game, game.happyPoints.getRoot().parent());
	}

	@Test
	public void aCloudFollowsTheFingerThatDragsIt() {
		Pasture game = play(0);
		app.model.Critter cloud = firstCloud(game);
		// a point on the cloud
		CGPoint start = new CGPoint(cloud.getRenderPosition().x, cloud.getRenderPosition().y);
		while (Float.isInfinite(cloud.distanceTo(start.x, start.y)) && start.y < game.getViewSize().height) start.y += 1;
		float before = cloud.getPosition().x;
		assertTrue(game.ccTouchBegan(at(start)));
		assertTrue(cloud.isActive());
		game.ccTouchMoved(at(new CGPoint(start.x + 60, start.y)));
		run(0.05f, 10);
		game.ccTouchEnded(at(new CGPoint(start.x + 60, start.y)));
		assertTrue(!cloud.isActive());
		assertTrue(cloud.getPosition().x > before);
	}

	@Test
	public void aDragOnTheEmptyPastureScrollsTheWorld() {
		Pasture game = play(0);
		CGPoint low = new CGPoint(game.getViewSize().width / 2, 2);
		CGPoint probe = new CGPoint();
		game.scroller.toScroll(low.x, low.y, probe);
		float before = probe.x;
		game.ccTouchBegan(at(low));
		game.ccTouchMoved(at(new CGPoint(low.x - 150, low.y)));
		game.ccTouchEnded(at(new CGPoint(low.x - 150, low.y)));
		run(0.05f, 20);
		game.scroller.toScroll(low.x, low.y, probe);
		assertTrue(probe.x != before);
	}

	@Test
	public void coinsRaiseThePointsAndScoresAddUp() {
		Pasture game = play(0);
		int points = game.happyPoints.getPoints();
		game.spawnCoins(3, false, 0);
		assertEquals(points + 3, game.happyPoints.getPoints());
		int score = game.scoreTracker.getScore();
		game.addScore("leaderboard", 5);
		assertEquals(score + 5, game.scoreTracker.getScore());
	}

	@Test
	public void aLevelEndsAndTheNextBeginsWithTheSameHerd() {
		Pasture game = play(0);
		int level = game.levelController.getLevelIndex();
		int herd = game.units.size();
		game.levelController.transitionToNextLevel(game.levelController.getSelectedLevels()[0]);
		for (int i = 0; i < 400 && game.levelController.getLevelIndex() == level; i++) {
			run(0.05f, 1);
			// the statistics screen closes with Back
			if (CCDirector.sharedDirector().runningScene() != game) {
				CCDirector.sharedDirector().runningScene().ccKeyUp(null, KeyEvent.KEYCODE_BACK);
			}
		}
		assertEquals(level + 1, game.levelController.getLevelIndex());
		assertEquals(herd, game.units.size());
	}

	@Test
	public void backPushesThePauseMenu() {
		Pasture game = play(0);
		game.ccKeyUp(null, KeyEvent.KEYCODE_BACK);
		run(0.05f, 2);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof PauseMenuLayer);
	}

	@Test
	public void leavingAndRestartingRestoresTheSavedGame() {
		Pasture game = play(1);
		run(0.1f, 10);
		game.happyPoints.setPoints(game.happyPoints.getPoints() + 7);
		int points = game.happyPoints.getPoints();
		int herd = game.units.size();
		int level = game.levelController.getLevelIndex();
		float width = game.getWorldWidth();
		group.saveGame();

		Pasture again = play(1);
		assertNotSame(game, again);
		assertEquals(herd, again.units.size());
		assertEquals(points, again.happyPoints.getPoints());
		assertEquals(level, again.levelController.getLevelIndex());
		assertEquals(width, again.getWorldWidth(), 0.001f);
	}
}
