/*
 * Drives a Robolectric-built MainGroup for the tests. start points the remote settings at an
 * address, clears the shared touch and key dispatchers, then sets up the activity. It hands the GL
 * view an 800x480 surface and window focus, and turns the main looper until the director runs the
 * main menu. waitFor is the loop the other calls rest on: it checks a condition, asserts the
 * deadline, and advances the looper in 10 ms steps with real sleeps so the render thread gets
 * time. play and onGlThread post work to the render thread and wait on its outcome; stop comes
 * last.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.cloudsandsheep.offline.pid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.RemoteConfig;
import app.config.SpriteCache;
import app.game.Pasture;

/**
 * The host's part for the tests: builds MainGroup, gives its GL view a surface so the engine's
 * render thread runs, keeps the main looper going, and takes the activity down again.
 */
public final class MainGroupHost {

	/** Nothing listens on port 9 here, so the remote settings fetch fails at once. */
	public static final String NO_SERVER = "http://127.0.0.1:9/config.plist";

	public final ActivityController<MainGroup> controller;
	public final MainGroup group;
	public final GLSurfaceView glView;

	/**
	 * The cast assumes the view with id GLSurface is the engine's GLSurfaceView; the controller,
	 * activity and view are taken once here and never replaced.
	 */
	private MainGroupHost(ActivityController<MainGroup> controller) {
		this.controller = controller;
		this.group = controller.get();
		this.glView = (GLSurfaceView) group.findViewById(R.id.GLSurface);
	}

	/**
	 * The private preferences named cloudsandsheep_options, reached through the Robolectric
	 * application, so a test can seed or read them with or without a running host.
	 */
	public static SharedPreferences options() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cloudsandsheep_options", Context.MODE_PRIVATE);
	}

	/** Starts MainGroup with the remote settings at the given address and runs it to the main menu. */
	public static MainGroupHost start(String configUrl) {
		// Set before buildActivity, so the address is already in place whenever MainGroup reads
		// the property.
		System.setProperty(RemoteConfig.CONFIG_URL_PROPERTY, configUrl);
		// the host's media player plays each raw clip for ten minutes: Robolectric's player
		// multiplies its messages on every pass of a looping clip, so a pass must be long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// the dispatchers outlive a test: start without the last test's delegates
		CCTouchDispatcher.destroy();
		CCKeyDispatcher.destroy();
		// setup() takes the activity through create, start and resume in one call, before any
		// surface exists.
		MainGroupHost host = new MainGroupHost(Robolectric.buildActivity(MainGroup.class).setup());
		// These are the calls a real window would make; the 800x480 size matches the tests' screen
		// qualifiers.
		host.glView.surfaceCreated(host.glView.getHolder());
		host.glView.surfaceChanged(host.glView.getHolder(), 0, 800, 480);
		host.glView.onWindowFocusChanged(true);
		// Loading runs slowly under Robolectric, so the wait allows three minutes; a timeout fails
		// the assertion inside waitFor.
		host.waitFor(() -> CCDirector.sharedDirector().runningScene() instanceof app.loading.MainMenuScene, 180000);
		return host;
	}

	public static MainGroupHost start() {
		return start(NO_SERVER);
	}

	/** Starts a game on the slot as the profile screen does: on the render thread, as the next scene. */
	public Pasture play(int slot) {
		// A one-element array lets the lambda, which runs on the render thread, hand the new game
		// back to this thread.
		final Pasture[] game = new Pasture[1];
		onGlThread(() -> {
			// the level sheets the loading scene requests before it hands over
			for (int sheets : new int[] {3, 5, 1, 6, 4, 13, 7, 8, 17})
				SpriteCache.getInstance().requestGroup(sheets);
			game[0] = group.startGame(slot);
			CCDirector.sharedDirector().replaceScene(game[0]);
		});
		// onGlThread returns once the task ran, but replaceScene may only swap scenes on a later
		// frame, so the wait is for the scene itself.
		waitFor(() -> runningScene() == game[0], 120000);
		return game[0];
	}

	/** Runs the main looper (and lets the render thread draw) until the condition holds. */
	public void waitFor(BooleanSupplier condition, long timeoutMs) {
		// The deadline is in wall time, not the looper's clock, because the render thread runs in
		// real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			// On timeout the message names the running scene and dumps every GLThread stack, to
			// show where the render thread stands.
			assertTrue("timed out in " + runningScene() + ", render threads " + renderThreads(), System.currentTimeMillis() < end);
			runFor(20);
		}
	}

	/**
	 * Collects the state and stack of each thread named GLThread; gives an empty string when none
	 * lives.
	 */
	private static String renderThreads() {
		StringBuilder b = new StringBuilder();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			if (t.getName().equals("GLThread"))
				b.append(t.getState()).append(java.util.Arrays.toString(stack)).append('\n');
		});
		return b.toString();
	}

	public void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// A do-while, so even runFor(0) turns the looper once; each step moves the Android clock
		// 10 ms and sleeps 10 ms, so runFor(20) makes about two steps and both clocks stay close.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the loop ends early, so a calling waitFor
				// goes on to check its condition again.
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the task on the render thread, as the scenes do, and waits for it. */
	public void onGlThread(Runnable task) {
		// Atomic because it is set on the render thread and read on the test thread.
		final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		group.runOnGlThread(() -> {
			task.run();
			done.set(true);
		});
		waitFor(done::get, 120000);
	}

	/**
	 * Runs every task already due on the main looper without moving its clock.
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public CCScene runningScene() {
		return CCDirector.sharedDirector().runningScene();
	}

	/** Stops the render thread and takes the activity through onDestroy. */
	public void stop() {
		// The surface goes first, so the render thread stops before the activity's own lifecycle
		// calls run.
		glView.surfaceDestroyed(glView.getHolder());
		// what the render thread left for the UI thread runs while the activity still lives
		idle();
		controller.pause().stop().destroy();
		idle();
		// the director outlives the activity in this process: the next test finds it unpaused, as a new process has it
		CCDirector.sharedDirector().resume();
	}
}
