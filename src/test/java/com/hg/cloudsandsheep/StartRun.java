/*
 * Plays the device for a Robolectric-built MainGroup on the test's own thread. start wraps the
 * licence and more-games listeners to print, sets up the activity, calls the renderer's surface
 * methods directly, and draws frames until MainMenuScene runs. Each frame sleeps the view's delay,
 * advances the main looper by the same, invokes the view's private drawFrame, runs the looper
 * again and lets watch print scene, toast and dialog changes. hand turns one input item into a
 * tap, drag, key, menu pick, typed text or extra seconds, always aimed at the topmost window.
 * close must follow start even on failure.
 */
package com.hg.cloudsandsheep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.HostGL10;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start of the program (the README's start command; surefire includes it only
 * when named, -Dtest=StartRun): Robolectric builds MainGroup, this class plays the device. It gives
 * the GL view its surface and draws a frame every view delay (20 ms) with the GL stand-in, lets the
 * Android clock and the main looper follow, hands in the input of -Dinput, and prints each scene as
 * it starts and each dialog and toast as it shows. Input, items split by blanks: "x,y" a tap in
 * screen pixels (800x480, origin top left), "x,y>x,y" a drag from the one point to the other,
 * "back" and "menu" the keys, "menu:Title" the item of that title in the open options menu,
 * "text:Word" typed into the focused or first text field, then the keyboard's action key ('_' for a
 * blank in both), "2s" two more seconds of frames. A dialog
 * prints its texts and its controls with the point to tap them. After the start (to the main menu)
 * and after each item, it draws 1.5 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = AndroidManagedDialogs.class)
public class StartRun {

	/**
	 * Screen size in pixels, and the frame delay used when no GL view exists.
	 */
	static final int WIDTH = 800, HEIGHT = 480, FRAME_MS = 20;

	@Test
	public void run() throws Exception {
		// An empty property gives no items; otherwise items are split on runs of whitespace.
		String input = System.getProperty("input", "").trim();
		try {
			start();
			for (String item : input.isEmpty() ? new String[0] : input.split("\\s+")) {
				hand(item);
			}
		} finally {
			// Runs even when start or an item throws, so the activity is still taken down.
			close();
		}
	}

	private final PrintStream out;
	private final GL10 gl = new HostGL10();
	/**
	 * Maps each dialog, by identity, to the name printed when it closes; a dialog has an entry
	 * only while it shows.
	 */
	private final Map<Dialog, String> showing = new IdentityHashMap<Dialog, String>();
	private ActivityController<MainGroup> controller;
	MainGroup group;
	private GLSurfaceView view;
	private Method drawFrame;
	/**
	 * The last scene watch saw; start's loop ends when it is the main menu.
	 */
	private CCScene scene;
	private long startTime;
	/**
	 * How many toasts were already printed, so each new toast prints once.
	 */
	private int toasts;

	public StartRun() {
		this(System.out);
	}

	StartRun(PrintStream out) {
		this.out = out;
	}

	/** Builds MainGroup and draws until the main menu is in (at most 15 s). */
	void start() throws Exception {
		// the raw clips play as silent media of ten minutes: Robolectric's player multiplies its
		// messages on every pass of a looping clip, so a pass must be long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		startTime = System.currentTimeMillis();
		controller = Robolectric.buildActivity(MainGroup.class);
		group = controller.get();
		// the back-ends' answers on the start path are printed as they come
		final ILicenseVerificationBackendListener licence = group.licenseListener;
		group.licenseListener = backend -> {
			print("licence verified");
			licence.onLicenseVerified(backend);
		};
		final IMoreGamesBackendListener moreGames = group.moreGamesListener;
		group.moreGamesListener = backend -> {
			print("more games: play, startGlView");
			moreGames.onPlayButtonClicked(backend);
		};
		print("MainGroup onCreate");
		controller.setup();
		// idle(0) runs what is due without moving the Android clock.
		idle(0);
		watch();
		// Read by reflection, searching superclasses too; null means startGlView never ran, and
		// start returns without drawing.
		view = (GLSurfaceView) field(group, "glView");
		if (view == null) {
			print("no GL view: startGlView did not run");
			return;
		}
		// drawFrame is private; invoking it draws on this thread rather than on a render thread.
		drawFrame = GLSurfaceView.class.getDeclaredMethod("drawFrame", GL10.class);
		drawFrame.setAccessible(true);
		// the surface comes: the render thread's first calls, here on the host's own thread
		GLRenderer renderer = GLRenderer.sharedInstance();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
		print("surface " + WIDTH + "x" + HEIGHT + " px, " + (int) CCDirector.sharedDirector().winSize().width + "x"
				+ (int) CCDirector.sharedDirector().winSize().height + " points");
		long end = System.currentTimeMillis() + 60000;
		// Ends on the main menu or after 60 s, whichever comes first; the scene is matched by its
		// simple class name.
		while (System.currentTimeMillis() < end && !(scene != null && scene.getClass().getSimpleName().equals("MainMenuScene"))) {
			frame();
		}
		frames(1500);
	}

	/** Hands in one input item, then draws 1.5 s. */
	void hand(String item) throws Exception {
		print("input " + item);
		// Seconds items: "2s" gives 2000 ms and "0.5s" gives 500 ms of frames, with no further 1.5
		// s after them.
		if (item.matches("\\d+(\\.\\d+)?s")) {
			frames((long) (Float.parseFloat(item.substring(0, item.length() - 1)) * 1000));
			return;
		}
		// The tap pattern has no '>', so "620,315" and "600,240>150,240" never match each other's
		// branch.
		if (item.matches("\\d+,\\d+")) {
			String[] xy = item.split(",");
			tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		} else if (item.matches("\\d+,\\d+>\\d+,\\d+")) {
			// Splitting "600,240>150,240" on ',' and '>' gives 600, 240, 150, 240 in order.
			String[] xy = item.split("[,>]");
			drag(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
		} else if (item.toLowerCase().startsWith("text:")) {
			// The five-character prefix is cut off and '_' becomes a blank, so "text:Old_Mac"
			// types "Old Mac".
			type(item.substring(5).replace('_', ' '));
		} else if (item.equalsIgnoreCase("back")) {
			key(KeyEvent.KEYCODE_BACK);
		} else if (item.equalsIgnoreCase("menu")) {
			key(KeyEvent.KEYCODE_MENU);
			// Printed after the key, so it lists what the key opened.
			printMenu();
		} else if (item.toLowerCase().startsWith("menu:")) {
			pick(item.substring(5));
		} else {
			print("unknown input " + item + " (x,y | x,y>x,y | back | menu | menu:Title | text:Word | Ns)");
			// An unknown item draws no frames.
			return;
		}
		frames(1500);
	}

	void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			idle(0);
			print("closed, scene " + name(CCDirector.sharedDirector().runningScene()));
		}
	}

	/** One frame, paced as the render thread does: the view's delay passes, the main looper runs, the view draws. */
	void frame() throws Exception {
		// The view's own delay paces the loop, so a view that lowers its rate slows it too;
		// idle(delay) moves the Android clock by the same, keeping timers in step with wall time.
		int delay = view != null ? view.getDelay() : FRAME_MS;
		Thread.sleep(delay);
		idle(delay);
		if (view != null) {
			drawFrame.invoke(view, gl);
		}
		// A second idle runs what the drawn frame posted to the main looper before watch looks.
		idle(0);
		watch();
	}

	void frames(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			frame();
		}
	}

	/** The Android clock moves by the frame; the main looper runs what is due. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Prints the scene when it changes, and each dialog as it shows and goes. */
	private void watch() {
		CCScene now = CCDirector.sharedDirector().runningScene();
		// A null scene is never printed, but it still replaces the last one, so the next real
		// scene prints even if it is the same.
		if (now != scene && now != null) {
			print("scene " + name(now));
		}
		scene = now;
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			print("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String was = showing.get(d);
			// A dialog prints once when first seen showing and once more when it stops showing.
			if (d.isShowing() && was == null) {
				StringBuilder s = new StringBuilder();
				views(d.getWindow().getDecorView(), s);
				print("dialog" + s);
				// a dialog without a title goes by its first text
				CharSequence title = shadowOf(d).getTitle();
				// Without a title the name is the first quoted or bracketed text: " \"Hello\"
				// [OK]@400,300" splits into " ", "Hello", " ", "OK", "@400,300", and index 1 is
				// "Hello".
				showing.put(d, title != null && title.length() > 0 ? title.toString() : s.toString().split("\"|\\[|\\]")[1]);
			} else if (!d.isShowing() && was != null) {
				print("dialog closed: " + was);
				showing.remove(d);
			}
		}
	}

	/** The dialog shown on top, or null. */
	private Dialog topDialog() {
		// The last showing dialog in the shown list counts as the top one.
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				top = d;
			}
		}
		return top;
	}

	/** The window on top, as the device's input sees it: the dialog's, else the activity's. */
	private View window() {
		Dialog d = topDialog();
		// Events go to that window's decor view, so an open dialog keeps input from the activity.
		return (d != null ? d.getWindow() : group.getWindow()).getDecorView();
	}

	/** A touch goes to the window on top, in its own coordinates. */
	void tap(int x, int y) throws Exception {
		View root = window();
		// Down and up share one down time, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		touch(root, t, MotionEvent.ACTION_DOWN, x, y);
		touch(root, t, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger goes down on the window on top, moves to the other point over ten frames, and lifts. */
	void drag(int x0, int y0, int x1, int y1) throws Exception {
		View root = window();
		long t = SystemClock.uptimeMillis();
		touch(root, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			// Integer steps: from x 600 to 150 each step moves -45 (555, 510, ...), reaching 150
			// exactly at i = 10.
			touch(root, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(root, t, MotionEvent.ACTION_UP, x1, y1);
	}

	private void touch(View root, long downTime, int action, int x, int y) throws Exception {
		int[] at = new int[2];
		root.getLocationOnScreen(at);
		// Subtracting the window's screen offset turns screen pixels into the window's own
		// coordinates, so a dialog at 200,100 gets a tap at 400,300 as 200,200.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		// A frame after every event makes a drag span twelve frames: the down, ten moves and the
		// up.
		frame();
	}

	/** Types into the focused text field of the window on top, else its first, as the keyboard does (over the selection), and presses the keyboard's action key. */
	void type(String text) throws Exception {
		View root = window(), focus = root.findFocus();
		EditText edit = focus instanceof EditText ? (EditText) focus : firstField(root);
		if (edit == null) {
			print("no text field");
			return;
		}
		int a = edit.getSelectionStart(), b = edit.getSelectionEnd();
		// Replaces the selection from its lower to its higher end, each clamped at 0, so a field
		// with no selection (-1) gets the text inserted at its start.
		edit.getText().replace(Math.max(0, Math.min(a, b)), Math.max(0, Math.max(a, b)), text);
		int action = edit.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		print("field '" + edit.getText() + "'");
		// A field with no action set gets Done.
		edit.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
		frame();
	}

	private static EditText firstField(View v) {
		// Depth-first in child order, so the first shown field in layout order wins.
		if (v instanceof EditText && v.isShown()) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText edit = firstField(((ViewGroup) v).getChildAt(i));
			if (edit != null) {
				return edit;
			}
		}
		return null;
	}

	/** A key goes to the window on top (its callback, then the focused view, then the window). */
	void key(int code) throws Exception {
		View root = window();
		long t = SystemClock.uptimeMillis();
		// Both events carry the same time, so the pair reads as one short press.
		root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		frame();
	}

	private void printMenu() {
		Menu menu = shadowOf(group).getOptionsMenu();
		// Nothing is printed while a dialog is on top, since the key went to the dialog.
		if (menu == null || topDialog() != null) {
			return;
		}
		StringBuilder s = new StringBuilder("options menu:");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				s.append(" [").append(menu.getItem(i).getTitle()).append(']');
			}
		}
		print(s.toString());
	}

	/** Picks the options-menu item of the title, as a tap on it in the open menu does. */
	private void pick(String title) throws Exception {
		Menu menu = shadowOf(group).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Titles match case-insensitively with '_' as a blank, so "menu:sound_on" picks an
			// item titled "Sound On".
			if (item.isVisible() && String.valueOf(item.getTitle()).equalsIgnoreCase(title.replace('_', ' '))) {
				// Calls the activity's selection handler directly, as a tap in the open options
				// panel would.
				group.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
				frame();
				return;
			}
		}
		print("no options-menu item " + title + " (the menu key opens the menu)");
	}

	/** The dialog's texts (its title first), and its controls with the screen point at their middle. */
	private static void views(View v, StringBuilder s) {
		// A hidden view and all its children are left out.
		if (!v.isShown()) {
			return;
		}
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// The middle in screen pixels: a 200x60 button at 300,400 prints @400,430, a point a tap
		// item can use as it is.
		String where = "@" + (at[0] + v.getWidth() / 2) + "," + (at[1] + v.getHeight() / 2);
		// CompoundButton comes before Button, and EditText before TextView, because each is a
		// subclass of the later type.
		if (v instanceof CompoundButton) {
			s.append(" [").append(((CompoundButton) v).isChecked() ? "x" : " ").append("] ")
					.append(((TextView) v).getText()).append(where);
		} else if (v instanceof EditText) {
			s.append(" <edit '").append(((EditText) v).getText()).append("'>").append(where);
		} else if (v instanceof Button) {
			s.append(" [").append(((Button) v).getText()).append(']').append(where);
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			// Empty texts are skipped so bare layouts add nothing.
			if (text.length() > 0) {
				s.append(" \"").append(text).append('"');
			}
		} else if (v instanceof ProgressBar) {
			s.append(" <").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax())
					.append('>').append(where);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	private static String name(CCScene scene) {
		return scene == null ? "none" : scene.getClass().getName();
	}

	private void print(String line) {
		// Each line starts with the seconds since start; line breaks become " / " so one event
		// stays on one line.
		out.printf("[%6.2fs] %s%n", (System.currentTimeMillis() - startTime) / 1000f, line.replace("\n", " / "));
	}

	CCScene scene() {
		return CCDirector.sharedDirector().runningScene();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the class chain, so a field declared in a superclass is found; the nearest
		// declaring class wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may hold it
			}
		}
		throw new NoSuchFieldException(name);
	}
}
