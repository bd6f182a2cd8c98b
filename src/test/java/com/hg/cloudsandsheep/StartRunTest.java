/*
 * Runs StartRun against a captured stream instead of standard output. start must end on
 * MainMenuScene, and a tap at 620,315 followed by a leftward drag must leave the scene's carousel
 * counter at 1. The printed log is then checked for order: licence verified, the more-games play,
 * the loading scene and the main menu must all appear, in that sequence. close and the director's
 * dealloc run in finally, so a failure does not leave the engine to the next test.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.loading.MainMenuScene;

import com.hg.android.cocos2d.CCDirector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start command: from buildActivity(MainGroup).setup(), driven by the host, to the main menu, and its input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartRunTest {

	@Test
	public void startRunsThroughTheLoaderToTheMainMenuWhereADragTurnsTheHelpPage() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		StartRun host = new StartRun(new PrintStream(printed, true));
		try {
			host.start();
			assertTrue(host.scene() instanceof MainMenuScene);
			host.hand("620,315"); // help
			host.hand("600,240>150,240"); // a swipe to the left turns to the next page
			// carousel and counter are read through StartRun.field, which also searches
			// superclasses.
			assertEquals(1, StartRun.field(StartRun.field(host.scene(), "carousel"), "counter"));
		} finally {
			host.close();
			// the director outlives the activity in this JVM (paused, content scale 2): drop it, as the process's end does
			CCDirector.sharedDirector().dealloc();
		}
		String out = printed.toString();
		int licence = out.indexOf("licence verified"), play = out.indexOf("more games: play"),
				loader = out.indexOf("scene app.loading.LoadingScene2"), menu = out.indexOf("scene app.loading.MainMenuScene");
		// indexOf gives -1 for a missing line, which the first check rejects; the whole log is the
		// failure message.
		assertTrue(out, 0 <= licence && licence < play && play < loader && loader < menu);
	}
}
