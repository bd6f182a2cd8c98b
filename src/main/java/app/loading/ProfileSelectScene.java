/*
 * Shows three save-slot rows, rebuilt from stored preferences each time the scene is entered, plus
 * exit, delete and play buttons that scale in and out. Touches go through a targeted delegate
 * registered in onEnter. ccTouchBegan records the hit button or slot in touchState, ccTouchMoved
 * cancels once the finger travels more than 20 points, and ccTouchEnded acts on the recorded
 * target. Selecting a slot swaps its sprites to the "on" frames and moves the play button beside
 * it. Touching the selected slot again, or pressing play, fades to a loading scene for that slot.
 * The order is fixed: init builds the buttons, onEnter builds the slots and picks a selection, and
 * onEnterTransitionDidFinish reparents the shared backdrop and shows the exit button.
 */
package app.loading;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;

import java.text.DateFormat;
import java.util.Date;

import app.config.RemoteConfig;
import app.game.Pasture;
import app.ui.LabelFactory;
import app.model.SpriteLibrary;
import app.stats.StatsNode;

/**
 * A profile selection menu displaying player statistics and available game continuations
 * or new games.
 *
 */
public class ProfileSelectScene extends CCScene implements CCTargetedTouchDelegate {

	/**
	 * Represents the statistical state and settings of a player profile.
	 *
	 */
	public static class SaveProfile {
		/**
		 * Summary values shown in a slot row. load and save keep them under "Profile"+index
		 * followed by "Scenario", "Level", "Balance" or "FlockSize", and load falls back to 0 for
		 * each missing key.
		 */
		int
			scenario,
			level,
			balance,
			flockSize;
		/**
		 * Save time in milliseconds. It is not among the keys save writes or load reads; buildSlot
		 * fills it from group.getSaveTimestamp, and refreshSlots compares it to find the newest
		 * slot.
		 */
		long
			timestamp;

		/**
		 * Helper method to load a SaveProfile from a SharedPreferences object.
		 *
		 * @param index the slot ID (0-2)
		 */
		public static SaveProfile load (int index, SharedPreferences prefs) {
			SaveProfile profile = new SaveProfile();
			// The same prefix is built in save, so slot 1 reads and writes keys such as
			// "Profile1Level".
			final String c = "Profile"+index;
			profile.scenario = prefs.getInt(c+"Scenario", 0);
			profile.level = prefs.getInt(c+"Level", 0);
			profile.balance = prefs.getInt(c+"Balance", 0);
			profile.flockSize = prefs.getInt(c+"FlockSize", 0);

			return profile;
		}

		/**
		 * Creates a SaveProfile summary from a game.
		 * @param A the game instance
		 */
		public static SaveProfile fromGame (Pasture A) {
			// The result keeps timestamp at 0, because only the four summary fields are copied
			// from the game.
			SaveProfile profile = new SaveProfile();
			profile.balance = A.happyPoints.getPoints();
			// getMoney() returns the level's type, the scenario; balance comes from the economy.
			profile.scenario = A.getMoney();
			profile.level = A.levelController.getLevelIndex();
			profile.flockSize = A.flock.size();
			return profile;
		}

		/**
		 * Persists this object to a SharedPreferences instance.
		 */
		public void save (int index, SharedPreferences prefs) {
			// All four puts go into one editor; commit applies them together and writes them
			// synchronously.
			SharedPreferences.Editor ed = prefs.edit();
			final String c = "Profile"+index;
			ed.putInt(c+"Scenario", scenario);
			ed.putInt(c+"Level", level);
			ed.putInt(c+"Balance", balance);
			ed.putInt(c+"FlockSize", flockSize);
			ed.commit();

		}
	}

	/** number of save slots */
	private static final int SLOT_COUNT = 3;

	/**
	 * Button states run from 10 to 12 and slot states from 50 to 52, and ccTouchEnded decodes them
	 * by subtracting the base. ACTION_TAG marks every show, hide and press scale action, so a new
	 * one can stop the previous one first.
	 */
	private static final int
		/** touch states: idle; UI_STATE_SLOT + slot index; UI_STATE_BUTTON + button index */
		UI_STATE_IDLE = 0,
		UI_STATE_SLOT = 50,
		UI_STATE_BUTTON = 10,
		/** index of the back button */
		BUTTON_X = 0,

		ACTION_TAG=42;

	/**
	 * Supplies the preferences, the per-slot save timestamps and the store scene this menu returns
	 * to.
	 */
	MainGroup group;
	/**
	 * Frame source for every slot and button sprite; create builds one when none is passed.
	 */
	private UiSpriteFrames profiles;
	private RemoteConfig fonts;
	private ScrollingBackgroundLayer backdrop;
	/**
	 * These arrays are parallel, indexed by slot, and reallocated by each buildSlots call;
	 * selectSlot swaps the display frames of the left, right, center, icon and badge entries.
	 */
	private CCSprite[] slotLeftSprites;
	private CCSprite[] slotRightSprites;
	private CCSprite[] slotCenterSprites;
	private CCSprite[] slotBadgeSprites;
	private CCSprite[] slotIconSprites;
	private CCSprite[] slotPreviewSprites;
	/**
	 * Row nodes, each one carrying the sprites and labels that buildSlot adds for the same index.
	 */
	private CCNode[] slots;
	/**
	 * Entries stay null for empty slots; refreshSlots skips null entries and delete returns early
	 * on them.
	 */
	private SaveProfile[] profileData;
	/**
	 * Index 0 is the exit button, 1 the delete button and 2 the play button.
	 */
	private CCSprite[] buttons = new CCSprite[3];

	/** the index [0..2] of the profile slot if a slot is selected; -1 = idle */
	int selectedIndex = -1;

	/**
	 * Reset to 0 in onEnter, then raised once for each filled slot while refreshSlots rebuilds the
	 * rows.
	 */
	private int filledSlots = 0;

	/**
	 * Only one touch is tracked at a time: ccTouchBegan refuses any new touch until this returns
	 * to UI_STATE_IDLE.
	 */
	private int touchState = UI_STATE_IDLE;
	/**
	 * Point in GL coordinates where the current touch began; ccTouchMoved measures the drag from
	 * it.
	 */
	private CGPoint touchStart = new CGPoint();
	private CCNode touchedNode = null;

	/**
	 * Hides the back button.
	 */
	public void hideFirstButton () {
		// A zero delay makes it scale to 0 over 0.3 s straight away and then become invisible.
		animateHide(buttons[0], 0.0f);
	}

	/**
	 * Factory method.
	 *
	 * @param group the main group
	 * @param fonts remote fonts
	 * @param sprites a UI sprite container
	 * @param backdrop scrolling background layer
	 */
	public static ProfileSelectScene create (MainGroup group, RemoteConfig fonts, UiSpriteFrames sprites, ScrollingBackgroundLayer backdrop) {
		ProfileSelectScene p = new ProfileSelectScene();

		// With no container passed in, a new one is built and initialised before the scene reads
		// any frames from it.
		if (sprites == null) {
			// no sprite frame container given yet, create one
			sprites = new UiSpriteFrames();
			sprites.initSettings();
		}

		p.profiles = sprites;
		p.group = group;
		p.fonts = fonts;
		p.backdrop = backdrop;

		// Runs after the fields are assigned, because buildButtons reads profiles.
		p.init();
		return p;
	}

	private void returnToMenu () {
		CCDirector dir = CCDirector.sharedDirector();
		// When another scene, such as a pushed dialog, is running, nothing happens.
		if (dir.runningScene() == this) {
			// Clearing the selection hides delete and play before leaving. The next refreshSlots
			// then starts with no selection and picks the newest save.
			selectSlot(-1);
			dir.replaceScene(TransitionUtils.ShrinkDownTransition.create(this, group.getStoreManager(), 0.5f));
		}
	}

	/**
	 * Checks if the given touch location is within the rect that is calculated from the node's position and anchor point.
	 * @param point the point position
	 * @param node the node
	 * @param w the node's width
	 * @param h the node's height
	 */
	private boolean hitTest (CGPoint point, CCNode node, float w, float h) {
		if (!node.visible()) {
			return false;
		}

		// r and t are the left and bottom edges: the position minus the anchor fraction of the
		// size. For example, x 100 with anchor 0.5 and width 70 gives a span from 65 to 135.
		float r = node.position.x - node.anchorPoint().x * w, t = node.position.y - node.anchorPoint().y * h;

		// The edges count as inside.
		if (r <= point.x && point.x <= r + w && t <= point.y && point.y <= t + h) {
			return true;
		}

		return false;
	}

	/**
	 * Instantiates all buttons and adds them to this scene, scaled down to zero.
	 *
	 */
	private void buildButtons () {
		buttons[BUTTON_X] = CCSprite.spriteWithSpriteFrame(profiles.getShopButtonExit());
		buttons[2] = CCSprite.spriteWithSpriteFrame(profiles.getShopButtonPlay());
		buttons[1] = CCSprite.spriteWithSpriteFrame(profiles.getStartButtonDelete());

		CGSize s;
		// The running cursor starts 5 points in from the right edge of the window.
		float winWidth = CCDirector.sharedDirector().winSize().width-5;

		// Buttons 1 and 2 are placed from right to left. With a window 480 wide and a delete
		// button 60 wide, delete is centered at 475-30=445 and the cursor moves to 475-70=405 for
		// play. selectSlot later moves play beside the selected row.
		for (int i = 1; i < 3; i++) {
			buttons[i].setAnchorPoint(0.5f, 0.5f);
			s = buttons[i].contentSize();
			buttons[i].setPosition(winWidth-(s.width*0.5f), s.height*0.5f+5);
			winWidth -= buttons[i].contentSize().width+10;
			this.addChild(buttons[i]);
			// Every button starts at scale 0; animateShow grows it to full size.
			buttons[i].setScale(0.0f);
		}

		s = buttons[BUTTON_X].contentSize();
		buttons[BUTTON_X].setAnchorPoint(0.5f, 0.5f);
		// The exit button sits in the bottom-left corner with a 5-point margin.
		buttons[BUTTON_X].setPosition(s.width*0.5f+5, s.height*0.5f+5);
		this.addChild(buttons[BUTTON_X]);
		buttons[BUTTON_X].setScale(0.0f);

		// When nothing is selected, delete and play are also made invisible, so hitTest ignores
		// them until selectSlot shows them.
		if (this.selectedIndex == -1) {
			buttons[1].setScale(0);
			buttons[1].setVisible(false);
			buttons[2].setScale(0);
			buttons[2].setVisible(false);
		}
	}

	/**
	 * Instantiates a slot node for one profile legend entry.
	 * It is already populated with summarized statistics or default values if the profile is empty.
	 *
	 * @param index the slot index [0-2]
	 * @param size target size
	 * @return a handle to the instantiated slot node.
	 */
	private CCNode buildSlot (int index, float size) {
		// Distance from the row's right edge to the right side of the icon and badge column.
		final float tail = 53;
		CCSprite s;

		final CCNode N = CCNode.node(CCNode.class);
		N.setContentSize(size, 60);
		N.setAnchorPoint(0.5f, 0.5f);

		// X becomes the width of the left cap, which is where the stretched center piece starts.
		float X = 0.0f;
		s = CCSprite.spriteWithSpriteFrame(profiles.getStartSlotOff1());
		s.setAnchorPoint(0, 0);
		s.setPosition(0, 0);
		slotLeftSprites[index] = s;
		X += s.contentSize().width;
		N.addChild(s, 5);

		s = CCSprite.spriteWithSpriteFrame(profiles.getStartSlotOff3());
		s.setAnchorPoint(1, 0);
		s.setPosition(size, 0);
		slotRightSprites[index] = s;
		N.addChild(s, 6);
		// The center width is the row width minus both caps. For example, 250 - 20 - 20 = 210.
		float center = size-X-s.contentSize().width;

		s = CCSprite.spriteWithSpriteFrame(profiles.getStartSlotOff2());
		s.setAnchorPoint(0, 0);
		s.setPosition(X, 0);
		N.addChild(s, -1);
		// Stretches the center frame horizontally so it exactly fills the gap between the caps.
		s.setScaleX(center/s.contentSize().width);
		slotCenterSprites[index] = s;

		s = CCSprite.spriteWithSpriteFrame(profiles.getStartSheepOff());
		slotIconSprites[index] = s;
		// Icon and badge share a right edge at size-53; the icon sits in the lower line at y 17
		// and the badge in the upper line at y 34.
		s.setPosition(size-tail, 17);
		s.setAnchorPoint(1, 0);
		N.addChild(slotIconSprites[index], 10);

		s = CCSprite.spriteWithSpriteFrame(profiles.getStartStarOff());
		slotBadgeSprites[index] = s;
		s.setPosition(size-tail, 34);
		s.setAnchorPoint(1, 0);
		N.addChild(slotBadgeSprites[index], 12);

		LabelFactory L = null;

		// A timestamp greater than 0 marks a filled slot; anything else builds the "new profile"
		// row.
		long t = group.getSaveTimestamp(index);

		if (t > 0) {
			// non-empty profile slot
			filledSlots++;
			profileData[index] = SaveProfile.load(index, group.getPreferences(0));
			profileData[index].timestamp = t;

			Date ti = new Date(t);
			// Save time formatted with the default locale's date-time format, at size 12.
			CCLabelTTF T = CCLabelTTF.labelWithString(DateFormat.getDateTimeInstance().format(ti), fonts.titleTypeface, 12);
			T.setColor(80, 60, 20);
			T.setAnchorPoint(0, 0);
			T.setPosition(58, 17);
			N.addChild(T, 20);

			// Room between the label's start at 58 and the icon column, less margins. For a
			// 250-wide row: 250-58-53-20-2 = 117, so a label 150 wide is scaled to 0.78.
			float tmax = size-58-tail-20-2;
			if (T.contentSize().width > tmax) {
				T.setScale(tmax/T.contentSize().width);
			}

			SpriteLibrary tmp = new SpriteLibrary();
			// Preview built from a fresh SpriteLibrary and the slot's scenario, and stored in the
			// CCSprite array beside the other slot sprites.
			slotPreviewSprites[index] = new StatsNode(tmp, profileData[index].scenario, false);
			slotPreviewSprites[index].init();
			slotPreviewSprites[index].setPosition(18, 17);
			N.addChild(slotPreviewSprites[index], 21);

			// headline
			L = LabelFactory.createLabel(ResHandler.getString(R.string.T_STATISTICS_HEADLINE)+" "+(profileData[index].level+1), fonts.bodyTypeface, 16, new CCTypes.ccColor3B(0, 0, 0));
			L.setAnchorPoint(0, 0);
			L.setPosition(58, 34);
			N.addChild(L, 22);

			// Flock size is right-aligned at size-20 in the lower line; the balance below takes
			// the upper line and is scaled to at most 31 points wide.
			T = CCLabelTTF.labelWithString(""+profileData[index].flockSize, fonts.titleTypeface, 12);
			T.setColor(80, 60, 20);
			T.setAnchorPoint(1, 0);
			T.setPosition(size-20, 17);
			N.addChild(T, 24);

			T = CCLabelTTF.labelWithString(""+profileData[index].balance, fonts.titleTypeface, 12);
			T.setColor(80, 60, 20);
			T.setAnchorPoint(1, 0);
			T.setPosition(size-20, 34);
			if (T.contentSize().width > 31) {
				T.setScale(31/T.contentSize().width);
			}
			N.addChild(T, 25);

		} else {
			// empty profile slot
			slotBadgeSprites[index].setVisible(false);
			slotIconSprites[index].setVisible(false);

			L = LabelFactory.createLabel(ResHandler.getString(R.string.T_MENU_PROFILE_NEW), fonts.bodyTypeface, 16, new CCTypes.ccColor3B(0, 0, 0));
			L.setAnchorPoint(0.5f, 0.5f);
			L.setPosition(size*0.5f, 34.25f);
			// The label is shrunk to fit 45 points narrower than the row.
			if (L.contentSize().width > size-45) {
				L.setScale((size-45)/L.contentSize().width);
			}
			N.addChild(L, 20);
		}

		return N;
	}

	/**
	 * Creates and positions all the profile slots along the center of the screen.
	 */
	private void buildSlots () {
		// New arrays are made on each call; refreshSlots removes the old row nodes before calling
		// this.
		this.slots = new CCNode[SLOT_COUNT];
		profileData = new SaveProfile[SLOT_COUNT];

		this.slotLeftSprites = new CCSprite[SLOT_COUNT];
		this.slotRightSprites = new CCSprite[SLOT_COUNT];
		this.slotCenterSprites = new CCSprite[SLOT_COUNT];
		this.slotBadgeSprites = new CCSprite[SLOT_COUNT];
		this.slotIconSprites = new CCSprite[SLOT_COUNT];
		this.slotPreviewSprites = new CCSprite[SLOT_COUNT];

		CGSize winSize = CCDirector.sharedDirector().winSize();

		// Rows take half the window width, but never less than 250.
		float slotWidth = winSize.width*0.5f;
		slotWidth = Math.max(slotWidth, 250);
		// posY starts 1.5 rows of 72 plus 36 above the screen center, and the loop steps down 72
		// before each row is placed. For a height of 320: 108+160+36 = 304, so the rows land at
		// 232, 160 and 88, with the middle row on the center line.
		float posY = 3*72*0.5f, offset = 72;
		posY += winSize.height*0.5f+36;

		for (int i = 0; i < SLOT_COUNT; i++) {
			slots[i] = buildSlot(i, slotWidth);
			posY -= offset;
			slots[i].setAnchorPoint(0.5f, 0.5f);
			slots[i].setPosition(winSize.width*0.5f, posY);
			this.addChild(slots[i]);
		}


	}

	/**
	 * Selects a slot and swaps sprites but does not launch a game instance.
	 * @param i a slot index. -1 means no slot selected (deselect)
	 */
	private void selectSlot (int i) {
		// The old selection is switched back to its "off" frames before the new index is stored.
		int orgIndex = this.selectedIndex;

		if (orgIndex != -1) {
			slotLeftSprites[orgIndex].setDisplayFrame(profiles.getStartSlotOff1());
			slotRightSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSlotOff3());
			slotCenterSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSlotOff2());
			slotIconSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSheepOff());
			slotBadgeSprites[this.selectedIndex].setDisplayFrame(profiles.getStartStarOff());
		}

		this.selectedIndex = i;
		if (i != -1) {
			slotLeftSprites[i].setDisplayFrame(profiles.getStartSlotOn1());
			slotRightSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSlotOn3());
			slotCenterSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSlotOn2());
			slotIconSprites[this.selectedIndex].setDisplayFrame(profiles.getStartSheepOn());
			slotBadgeSprites[this.selectedIndex].setDisplayFrame(profiles.getStartStarOn());

			// The badge is visible only on filled slots, so delete appears only for a saved
			// profile.
			if (slotBadgeSprites[this.selectedIndex].visible()) {
				animateShow(buttons[1]);
			} else {
				animateHide(buttons[1], 0.0f);
			}
			animateShow(buttons[2]);
			// A row is anchored at its center, so position.x plus half its width is its right
			// edge; play goes 15 points beyond that edge.
			float tmpX = slots[selectedIndex].position.x+slots[this.selectedIndex].contentSize().width/2;
			float tmpY = slots[selectedIndex].position.y;
			buttons[2].setPosition(tmpX+15, tmpY+4.25f);
		} else {
			// On deselect, delete hides after 0.1 s and play hides at once.
			animateHide(buttons[1], 0.1f);
			animateHide(buttons[2], 0.0f);
		}
	}

	/**
	 * Starts a game of the selected slot.
	 */
	private void startGame () {
		if (this.selectedIndex == -1) {
			return;
		}

		this.backdrop.boostEffect();
		// The replacement is queued through the GL view rather than run here. selectedIndex is
		// read when the Runnable runs, not when it is queued.
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			@Override
			public void run () {
				CCTransitionFade trans = CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class, 0.5f,
				LoadingScene.forResume(selectedIndex, group, fonts), new ccColor3B(255, 255, 255));
				CCDirector.sharedDirector().replaceScene(trans);
			}
		});
	}

	private void animateHide (CCNode target, float delay) {
		// Stopping the tagged action first keeps show, hide and press from running together. The
		// sequence is an optional delay, a 0.3 s scale to 0, and then a hide that also removes the
		// node from hitTest.
		target.stopActionByTag(ACTION_TAG);
		CCAction A;
		CCScaleTo to = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0);
		CCHide hide = CCAction.action(CCActionInstant.CCHide.class);
		if (delay > 0) {
			CCDelayTime dela = CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, delay);
			A = CCActionInterval.CCSequence.actions(dela, to, hide);
		} else {
			A = CCActionInterval.CCSequence.actions(to, hide);
		}

		A.setTag(ACTION_TAG);
		target.runAction(A);
	}

	private void animateShow (CCNode target) {
		// Made visible before scaling so that it is drawn and can be hit right away; it grows back
		// to scale 1 in 0.1 s.
		target.setVisible(true);
		target.stopActionByTag(ACTION_TAG);
		CCAction A = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1);
		A.setTag(ACTION_TAG);
		target.runAction(A);
	}

	private void animatePress (CCNode target) {
		target.stopActionByTag(ACTION_TAG);
		// Enlarges the node to 1.2 as touch feedback; ccTouchEnded and ccTouchMoved restore it
		// through animateShow.
		CCAction A = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.2f);
		A.setTag(ACTION_TAG);
		target.runAction(A);
	}

	private void refreshSlots () {
		// Old rows are removed with cleanup, then rebuilt from the current preferences.
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].removeFromParentAndCleanup(true);
				}
			}
		}
		this.buildSlots();

		int currentIndex = this.selectedIndex;
		// Setting this to -1 first stops selectSlot from touching an index in the fresh sprite
		// arrays on behalf of a removed row.
		this.selectedIndex = -1;

		if (currentIndex == -1) {
			// select the most recently saved profile, or the first slot
			long t = 0l;
			// Defaults to slot 0 when every slot is empty. A strict comparison means equal
			// timestamps keep the lower index.
			currentIndex = 0;
			for (int i = 0; i < profileData.length; i++) {
				if (profileData[i] == null) {
					continue;
				}
				if (profileData[i].timestamp > t) {
					t = profileData[i].timestamp;
					currentIndex = i;
				}
			}
		}

		selectSlot(currentIndex);
	}

	private void delete () {
		if (profileData[selectedIndex] == null) {
			return;
		}

		// the confirm dialog type depends on whether the slot holds an extra profile
		int dlgType = group.hasTutorialValue(selectedIndex) ? 2 : 1;
		ConfirmDialogScene quitMenu = new DeleteConfirmLayer(group, this, profiles, fonts,  ResHandler.getString(R.string.T_MENU_PROFILE_DELETE), group, selectedIndex, dlgType);

		quitMenu.init();
		// Pushed rather than replaced, so this scene stays underneath and is shown again when the
		// dialog pops.
		CCDirector.sharedDirector().pushScene(quitMenu);
	}

	@Override
	public void ccKeyUp (KeyEvent event, int keyCode) {
		// The back key does the same thing as the exit button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.returnToMenu();
		}
	}

	@Override
	public boolean ccTouchBegan (UITouch event) {
		// Returning false leaves the touch unclaimed while another one is still tracked.
		if (this.touchState != UI_STATE_IDLE) {
			return false;
		}

		CGPoint raw = event.locationInView();
		CGPoint tap = CCDirector.sharedDirector().convertToGL(raw);
		CGSize s = CCDirector.sharedDirector().winSize();
		this.touchStart.set(tap);

		// Buttons are tested with a fixed 70x70 box instead of their sprite size; a later hit
		// overwrites an earlier one.
		for (int i = 0; i < this.buttons.length; i++) {
			if (hitTest(tap, buttons[i], 70, 70)) {
				this.touchedNode = buttons[i];
				this.touchState = UI_STATE_BUTTON+i;
			}
		}

		// Slots are tested only when the tap falls within the middle half of the window width, and
		// a slot hit overrides a button hit.
		if (s.width*0.25f <= tap.x && tap.x <= s.width*0.75f) {
			for (int i = 0; i < slots.length; i++) {
				s = slots[i].contentSize();

				if (hitTest(tap, slots[i], s.width, s.height)) {
					this.touchState = UI_STATE_SLOT+i;
					this.touchedNode = slots[i];
				}
			}
		}

		// A touch is claimed, with haptic feedback and a press animation, only when it hit
		// something.
		if (this.touchState != UI_STATE_IDLE && this.touchedNode != null) {
			HapticLayer.getInstance().playDefault();
			animatePress(this.touchedNode);
			return true;
		} else if (this.touchState != UI_STATE_IDLE){
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchCancelled (UITouch event) {
		ccTouchEnded(event);
	}

	@Override
	public void ccTouchEnded (UITouch event) {
		if (this.touchState == UI_STATE_IDLE) {
			return;
		}

		if (this.touchedNode != null) {
			animateShow(this.touchedNode);
			HapticLayer.getInstance().playDefault();
		}

		// Each base is followed by ten states, and the offset picks the action: 0 exit, 1 delete,
		// 2 play.
		if (touchState >= UI_STATE_BUTTON && touchState <= UI_STATE_BUTTON+9) {

			switch (touchState-UI_STATE_BUTTON) {
			case 0:
				this.returnToMenu();
				break;
			case 1:
				delete();
				break;
			case 2:
				this.startGame();
				this.group.googleLogin.markOverlayStale();
				break;
			default:
				break;
			}
		} else if (touchState >= UI_STATE_SLOT && touchState <= UI_STATE_SLOT+9) {
			int touchIndex = touchState-UI_STATE_SLOT;
			// An offset beyond the slot count clears the selection.
			if (touchIndex >= slots.length) {
				touchIndex = -1;
				selectSlot(touchIndex);
			} else {
				// Tapping the row that is already selected starts its game; tapping any other row
				// only selects it.
				if (this.selectedIndex == touchIndex) {
					// touched selected profile again, start the game
					startGame();
				} else {
					// new profile selected
					selectSlot(touchIndex);
				}
			}
		}

		// The state goes back to idle whatever was handled, so the next touch can begin.
		touchState = UI_STATE_IDLE;
		touchedNode = null;
	}

	@Override
	public void ccTouchMoved (UITouch event) {
		if (this.touchState == UI_STATE_IDLE) {
			return;
		}

		CGPoint raw = event.locationInView();
		CGPoint tap = CCDirector.sharedDirector().convertToGL(raw);

		// The squared distance is compared with 20*20, which avoids a square root. For example, dx
		// 15 and dy 15 give 450 > 400, so the touch is cancelled with no action.
		float dx = (tap.x-touchStart.x), dy = (tap.y-touchStart.y);
		float dist = dx*dx+dy*dy;

		if (dist > 20*20) {
			if (touchedNode != null) {
				animateShow(touchedNode);
			}
			this.touchState = UI_STATE_IDLE;
			this.touchedNode = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#init()
	 */
	@Override
	public void init () {
		super.init();
		// Buttons are built once here, while slots are rebuilt on every onEnter.
		buildButtons();
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#onEnter()
	 */
	@Override
	public void onEnter () {
		super.onEnter();
		// Reset because refreshSlots counts the filled slots again.
		this.filledSlots = 0;
		// Priority 0, and touches this scene claims are swallowed.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);

		refreshSlots();
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#onEnterTransitionDidFinish()
	 */
	@Override
	public void onEnterTransitionDidFinish () {
		super.onEnterTransitionDidFinish();
		// Restores scale 1 and the origin position, and removes every action tagged ACTION_TAG on
		// the scene itself, so it starts from a known layout.
		this.setScale(1);
		this.setPosition(0, 0);

		while (this.getActionByTag(ACTION_TAG) != null) {
			stopActionByTag(ACTION_TAG);
		}

		// The backdrop object is passed in through create. It is detached without cleanup, so its
		// running actions survive, then re-added behind everything at z -1.
		this.backdrop.removeFromParentAndCleanup(false);
		this.addChild(this.backdrop, -1);

		animateShow(buttons[0]);
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#onExit()
	 */
	@Override
	public void onExit () {
		// The delegate is removed here, pairing with its registration in onEnter.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
}
