/*
 * Starts the whole activity through SceneHost and walks a player's routes between scenes: the
 * loader and the menu, a new game and a saved one, profile slots with delete, help pages, the quit
 * dialog, the options hub, the pause menu, the end of a level, the camera photo and item notices.
 * Every step is a real touch or key on the GL view, followed by frames so that the scene's
 * transitions finish, after which waitFor checks which scene is running. The helpers menu,
 * startGame and pause bundle routes that several tests share. tearDown closes whichever host the
 * test started.
 */
package app.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.cloudsandsheep.offline.pid.R;

import app.entities.Hedge;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.game.ScreenshotScene;
import app.shop.ItemData;
import app.shop.ProgressRegistry;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The screens a player moves through, as the program joins them from the start of MainGroup. */
@RunWith(RobolectricTestRunner.class)
public class SceneFlowTest {

	/**
	 * Set by each test through SceneHost.start; it stays null if a test fails before starting one,
	 * and tearDown checks for that.
	 */
	private SceneHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.close();
		}
	}

	/** The menu, once its buttons have come in. */
	private MainMenuScene menu() throws Exception {
		MainMenuScene menu = host.waitFor(MainMenuScene.class);
		// A second of frames lets the menu's buttons finish coming in, so later taps land on them.
		host.frames(1000);
		return menu;
	}

	/** START on the menu, through the loader into the game. */
	private Pasture startGame() throws Exception {
		// The menu's private startLabel is looked up by name and tapped at the centre of its
		// on-screen part.
		host.tap((CCNode) SceneHost.field(menu(), "startLabel"));
		host.waitFor(LoadingScene.class);
		Pasture game = host.waitFor(Pasture.class);
		// Half a second of frames lets the new pasture settle before the test goes on.
		host.frames(500);
		return game;
	}

	private PauseMenuLayer pause() throws Exception {
		host.frames(300); // a key within 200 ms of a touch counts as the same input
		host.back();
		PauseMenuLayer pause = host.waitFor(PauseMenuLayer.class);
		// Back on a running game must bring up the pause layer; 800 ms of frames then let its
		// buttons come in.
		host.frames(800);
		return pause;
	}

	@Test
	public void startShowsTheLoaderThenTheMenu() throws Exception {
		host = SceneHost.start();
		host.frame();
		// After one frame the running scene is LoadingScene2; the menu that follows must be the
		// very object getStoreManager returns.
		assertTrue(host.running() instanceof LoadingScene2);
		assertSame(host.group.getStoreManager(), host.waitFor(MainMenuScene.class));
	}

	@Test
	public void startWithoutASaveLoadsANewGame() throws Exception {
		host = SceneHost.start();
		// No save may exist yet, so START goes through the loader straight into a new game.
		assertFalse(host.group.hasAnySave());
		Pasture game = startGame();
		assertSame(host.group.getGameScene(), game);
	}

	@Test
	public void startWithASaveOpensTheProfilesToSelectPlayAndDelete() throws Exception {
		host = SceneHost.start();
		startGame();
		host.frames(1000);
		// the activity stops and comes back: the game is saved
		host.controller.pause().stop();
		host.frame();
		host.controller.start().resume();
		assertTrue(host.group.hasAnySave());
		// The pause menu's menu button leaves the game for the main menu.
		host.tap((CCNode) SceneHost.field(pause(), "menuButton"));

		host.tap((CCNode) SceneHost.field(menu(), "startLabel"));
		ProfileSelectScene profiles = host.waitFor(ProfileSelectScene.class);
		host.frames(800);
		CCNode[] slots = (CCNode[]) SceneHost.field(profiles, "slots");
		assertEquals("the newest save starts selected", 0, profiles.selectedIndex);
		// A tap on an unselected slot only moves selectedIndex; the game starts only when the
		// selected slot is tapped again, further down.
		host.tap(slots[1]);
		assertEquals(1, profiles.selectedIndex);
		host.tap(slots[0]);
		assertEquals(0, profiles.selectedIndex);

		// delete asks first: No keeps the save
		host.tap(((CCNode[]) SceneHost.field(profiles, "buttons"))[1]);
		// The second of the profile buttons brings up the confirmation layer.
		DeleteConfirmLayer confirm = host.waitFor(DeleteConfirmLayer.class);
		host.frames(500);
		host.tap((CCNode) SceneHost.field(confirm, "noButtonSprite"));
		// No returns to the same ProfileSelectScene object and keeps the save.
		assertSame(profiles, host.waitFor(ProfileSelectScene.class));
		assertTrue(host.group.hasAnySave());

		// the selected slot, tapped again, plays
		host.frames(300);
		// Slot 0 is already selected at this point, so this tap starts its game through the
		// loader.
		host.tap(slots[0]);
		host.waitFor(LoadingScene.class);
		host.waitFor(Pasture.class);

		// Yes deletes the save
		host.tap((CCNode) SceneHost.field(pause(), "menuButton"));
		host.tap((CCNode) SceneHost.field(menu(), "startLabel"));
		profiles = host.waitFor(ProfileSelectScene.class);
		host.frames(800);
		host.tap(((CCNode[]) SceneHost.field(profiles, "buttons"))[1]);
		confirm = host.waitFor(DeleteConfirmLayer.class);
		host.frames(500);
		// Yes deletes: the profile screen comes back and no save is left.
		host.tap((CCNode) SceneHost.field(confirm, "okButtonSprite"));
		host.waitFor(ProfileSelectScene.class);
		assertFalse(host.group.hasAnySave());
	}

	@Test
	public void helpShowsTheSignTutorialPagedByArrowsAndSwipesUntilBack() throws Exception {
		host = SceneHost.start();
		MainMenuScene menu = menu();

		host.tap((CCNode) SceneHost.field(menu, "helpLabel"));
		SignTutorialScene help = host.waitFor(SignTutorialScene.class);
		host.frames(700);
		ScrollingBackgroundLayer carousel = (ScrollingBackgroundLayer) SceneHost.field(help, "carousel");
		// The carousel's counter is the page index, 0 on the first page.
		assertEquals(0, carousel.counter);

		float offset = carousel.getScrollOffset();
		host.tap((CCNode) SceneHost.field(help, "nextButton"));
		host.frames(700);
		assertEquals(1, carousel.counter);
		// the background scrolls one screen width with the page, no further
		assertEquals(offset - CCDirector.sharedDirector().winSize().width, carousel.getScrollOffset(), 1f);
		host.drag(400, 160, 100, 160); // a swipe to the left turns to the next page
		host.frames(700);
		assertEquals(2, carousel.counter);
		// prevButton goes back one page, from 2 to 1.
		host.tap((CCNode) SceneHost.field(help, "prevButton"));
		host.frames(700);
		assertEquals(1, carousel.counter);

		host.back();
		// Back leaves the help scene for the same menu object it came from.
		assertSame(menu, host.waitFor(MainMenuScene.class));
	}

	@Test
	public void backOnTheMenuAsksToQuitNoStaysYesFinishes() throws Exception {
		host = SceneHost.start();
		MainMenuScene menu = menu();

		host.back();
		QuitScene quit = host.waitFor(QuitScene.class);
		host.frames(500);
		host.tap((CCNode) SceneHost.field(quit, "noButtonSprite"));
		// No returns to the same menu and leaves the activity running.
		assertSame(menu, host.waitFor(MainMenuScene.class));
		assertFalse(host.group.isFinishing());

		// These frames keep the next back key more than 200 ms after the tap, so the two are not
		// taken as one input.
		host.frames(300);
		host.back();
		quit = host.waitFor(QuitScene.class);
		host.frames(500);
		host.tap((CCNode) SceneHost.field(quit, "okButtonSprite"));
		// Yes makes the activity finish, which isFinishing reports.
		assertTrue(host.group.isFinishing());
	}

	@Test
	public void theOptionsButtonOpensTheHub() throws Exception {
		host = SceneHost.start();
		host.tap((CCNode) SceneHost.field(menu(), "socialButton"));
		host.frames(100);
		// The hub is an Android Dialog; the latest one the ShadowDialog recorded must exist and be
		// showing.
		Dialog hub = ShadowDialog.getLatestDialog();
		assertTrue(hub != null && hub.isShowing());
	}

	@Test
	public void thePauseMenuResumesShowsStatisticsOptionsAndLeavesToTheMenu() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();

		// Resume returns to the same Pasture object, not a reloaded one.
		host.tap((CCNode) SceneHost.field(pause(), "resumeButton"));
		assertSame(game, host.waitFor(Pasture.class));

		host.tap((CCNode) SceneHost.field(pause(), "statsButton"));
		host.waitFor(StatisticsScene.class);
		host.frames(800);
		// Back on the statistics screen returns to the same game.
		host.back();
		assertSame(game, host.waitFor(Pasture.class));

		PauseMenuLayer pause = pause();
		// on a device with a menu key, the options menu opens 300 ms later
		host.tap((CCNode) SceneHost.field(pause, "optionsButton"));
		// The main looper is run 400 ms ahead, past the delay, so that the options menu is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNotNull(shadowOf(host.group).getOptionsMenu());

		host.tap((CCNode) SceneHost.field(pause, "menuButton"));
		// The menu button leaves for the main menu, which is the object getStoreManager returns.
		assertSame(host.group.getStoreManager(), host.waitFor(MainMenuScene.class));
	}

	@Test
	public void aGameLeftThroughThePauseMenuIsSavedAndItsSlotPlaysOn() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();
		// a stop with the pause menu up saves the game under it
		PauseMenuLayer pause = pause();
		// The system's pause, stop, start and resume cycle; afterwards a save must exist.
		host.controller.pause().stop();
		host.frame();
		host.controller.start().resume();
		assertTrue(host.group.hasAnySave());

		// stars got since are in the save that the menu button writes
		host.group.onOptionsItemSelected(new RoboMenuItem(R.id.cheat_happypoints));
		// Points and level are read after the options item, so they are the values the menu
		// button's save must carry.
		int points = game.happyPoints.getPoints();
		int level = game.levelController.getLevelIndex();
		host.tap((CCNode) SceneHost.field(pause, "menuButton"));
		host.tap((CCNode) SceneHost.field(menu(), "startLabel"));
		ProfileSelectScene profiles = host.waitFor(ProfileSelectScene.class);
		host.frames(800);
		// Slot 0 holds the newest save, which starts selected, so a single tap loads it.
		host.tap(((CCNode[]) SceneHost.field(profiles, "slots"))[0]);
		host.waitFor(LoadingScene.class);
		Pasture loaded = host.waitFor(Pasture.class);
		// The loaded Pasture must be a new object built from the save.
		assertNotSame(game, loaded);
		// (the loaded game may have earned a star since)
		assertTrue("stars " + loaded.happyPoints.getPoints(), loaded.happyPoints.getPoints() >= points);
		assertEquals(level, loaded.levelController.getLevelIndex());
	}

	@Test
	public void aLevelEndsWithItsStatisticsAndBonusThenTheNextLevel() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();
		int level = game.levelController.getLevelIndex();
		int points = game.happyPoints.getPoints();

		// the options menu's next-level entry ends the level
		host.group.onOptionsItemSelected(new RoboMenuItem(R.id.cheat_nextlevel));
		StatisticsScene stats = host.waitFor(StatisticsScene.class);
		host.frames(800);
		// The expected bonus is 3 points for each sheep in the level's stats, read before the
		// button is tapped; with 5 sheep that is 15.
		int bonus = game.stats.getSheepCount() * 3;
		host.tap((CCNode) SceneHost.field(stats, "button"));
		// The bonus is paid when the statistics button is tapped, before the next level loads.
		assertEquals(points + bonus, game.happyPoints.getPoints());

		host.waitFor(LoadingScene.class);
		// The next level runs in the same Pasture object, with the level index one higher.
		assertSame(game, host.waitFor(Pasture.class));
		assertEquals(level + 1, game.levelController.getLevelIndex());
	}

	@Test
	public void theCameraKeyTakesAPhotoWithACaptionToDeleteOrKeep() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();
		// The photo route runs with permission to write external storage granted through the
		// application's shadow.
		shadowOf(host.group.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		// The route runs twice, once leaving by the delete button and once by continue; both must
		// return to the same game and leave the editor hidden.
		for (int button : new int[] { R.id.btn_scr_delete, R.id.btn_scr_continue }) {
			host.key(KeyEvent.KEYCODE_CAMERA);
			host.waitFor(ScreenshotScene.class);
			View editor = host.group.findViewById(R.id.screenshot_view);
			// Frames are drawn for up to 60 s of wall time until the editor view becomes visible.
			long end = System.currentTimeMillis() + 60000;
			while (editor.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
				host.frame();
			}
			assertEquals(View.VISIBLE, editor.getVisibility());
			// The caption field must come up already holding text.
			assertFalse(((TextView) host.group.findViewById(R.id.edit_scr_text)).getText().toString().isEmpty());

			// the device draws the shown editor before a finger reaches its buttons
			editor.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
			host.group.findViewById(button).performClick();
			assertSame(game, host.waitFor(Pasture.class));
			host.frames(300);
			assertEquals(View.GONE, editor.getVisibility());
		}
	}

	/** Taps the front notice (within its background, above the stack's bottom). */
	private void collectTheFrontNotice(Pasture game) throws Exception {
		// The notice's local point (0, 10) is converted to world space, giving the GL point that
		// tapAt touches.
		CGPoint p = game.notificationManager.stack.getFirst().convertToWorldSpace(new CGPoint(0, 10));
		host.tapAt(p.x, p.y);
	}

	@Test
	public void aNewGameHasASignsItemLockedUntilTheSignAnnouncesItAndItsNoticePutsItOnTheBar() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();
		// A new game must not have flag 45 set in the progress registry.
		assertNull(ProgressRegistry.getInstance().getFlag(45));

		// sign 14 alone is put up; a tap shows its board (a tap on a notice in front only collects it)
		for (int i = 0; i < 39; i++) game.signManager.clearSign(i);
		// Signs 0 to 38 were cleared just above, so triggering 14 puts up this sign alone.
		game.signManager.triggerSign(14);
		// Frames run in 100 ms slices, up to six seconds in all, until sign 14's state is 3.
		for (int i = 0; i < 60 && game.signManager.getSign(14).getState() != 3; i++) host.frames(100);
		// The sign's node is the WorldEntity child whose Hedge behavior has the private id 14.
		CCNode sign = null;
		for (CCNode node : game.children())
			if (node instanceof WorldEntity && ((WorldEntity) node).behavior instanceof Hedge
					&& SceneHost.field(((WorldEntity) node).behavior, "id").equals(14)) sign = node;
		// it stands left of the notices at the bottom's middle: a tap there would collect the level's own item notices,
		// and they fill the bar's four slots
		((WorldEntity) sign).getPosition().x -= ((WorldEntity) sign).getRenderPosition().x - 60;
		((WorldEntity) sign).updateRenderPosition();
		// The shift just above lowers the world x by the render x minus 60, so a sign drawn at x
		// 200 moves 140 points left and is drawn at 60. It is then tapped up to five times, 300 ms
		// apart, until the sign manager has an overlay.
		for (int i = 0; i < 5 && game.signManager.getOverlay() == null; i++) {
			host.tap(sign);
			host.frames(300);
		}
		host.frames(600);
		// After the board has had its frames, a tap at the middle of the screen and 1.5 s more
		// must leave a notice for item 45 at the front of the stack.
		host.tapAt(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		host.frames(1500);
		assertEquals(45, ((ItemData) SceneHost.field(game.notificationManager.stack.getFirst(), "item")).getId());
		collectTheFrontNotice(game);
		host.frames(500);
		// Collecting the notice must put item 45 on the shop bar.
		assertTrue(game.scrollBar.contains(45));
	}

	@Test
	public void aNoticeCollectedAsThePauseMenuOpensPaysOnceAndTheNoticeBehindItStillPays() throws Exception {
		host = SceneHost.start();
		Pasture game = startGame();
		// Two item notices are stacked, for items 14 and 7; one is collected by hand and the other
		// must pay on its own.
		game.notificationManager.stack.addItem(14);
		game.notificationManager.stack.addItem(7);
		host.frames(1000);
		int items = game.scrollBar.getItemCount();
		collectTheFrontNotice(game);
		// The front notice is collected and the pause menu opened right after, then resumed.
		host.tap((CCNode) SceneHost.field(pause(), "resumeButton"));
		assertSame(game, host.waitFor(Pasture.class));
		// the notice behind pays when it times out (15 s); the collected one does not come back
		host.frames(17000);
		// Each notice adds one item to the bar, two in all, so a notice that paid twice would show
		// as three.
		assertEquals(items + 2, game.scrollBar.getItemCount());
		assertTrue(game.scrollBar.contains(7) && game.scrollBar.contains(14));
	}
}
