/*
 * Runs a loading screen that, on a fixed tick, steps through sprite-group requests while blinking
 * three dots under a random tip, then loads or starts the game session and moves on to the next
 * scene. The factory methods set the session, group, fonts and flags before init() builds the
 * pause panel, tip panel, actions and play button, since those builders read the flags and fonts.
 * Once the enter transition finishes, update() drives a step counter; at step 15 it either changes
 * scene directly or slides the panels and shows the login overlay, then reveals a start label and
 * play button. A tap on the play button, or the login listener reporting state 0 while leaving,
 * calls dismiss(), which animates out and queues the scene replacement on the GL thread.
 */
package app.loading;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;
import app.config.RemoteConfig;
import app.config.SpriteCache;
import app.game.Pasture;
import app.friends.ui.GamesManager;
import app.loading.TransitionUtils.DelayedSceneTransition;
import app.loading.TransitionUtils.HoldSceneTransition;
import app.actions.ActionFactory;
import app.ui.LabelFactory;

import java.util.Random;

/**
 * Also acts as a targeted touch delegate for the play button and as a login state listener; both
 * are registered in onEnter and removed in onExit.
 */
public class LoadingScene extends CCScene implements CCTargetedTouchDelegate, GamesManager.StateListener {
	/**
	 * Tip string ids; createTipPanel picks one uniformly at random, so each tip has an equal
	 * chance.
	 */
	private static final int[] loadingTips = {
			R.string.T_MENU_LOADING_01,
			R.string.T_MENU_LOADING_02,
			R.string.T_MENU_LOADING_03,
			R.string.T_MENU_LOADING_04,
			R.string.T_MENU_LOADING_05,
			R.string.T_MENU_LOADING_06,
			R.string.T_MENU_LOADING_07,
			R.string.T_MENU_LOADING_08,
			R.string.T_MENU_LOADING_09,
			R.string.T_MENU_LOADING_10,
			R.string.T_MENU_LOADING_11			
	};
	
	/**
	 * Tag on growAction so step 16 can poll whether the tip label's collapse is still running.
	 */
	private static final int TAG_GROW_ACTION = 42;
	private static final int TAG_REVEAL_ACTION = 43;
	/**
	 * Tag that pressScale checks so that only one press-scale action runs on a node at a time.
	 */
	private static final int TAG_SCALE = 44;
	
	/**
	 * Creates a loading scene for a new game session.
	 * @param argSession The session to load assets for.
	 */
	public static LoadingScene forNewSession(Pasture argSession) {
		// Fields are filled before init() because init() builds the panels and play button from
		// fonts and showsPausePanel; ownsSession enables the interstitial calls in steps 0 and 12.
		LoadingScene result = new LoadingScene();
		result.gameSession = argSession;
		result.mainGroup = argSession.getGroup();
		result.fonts = argSession.config;
		result.ownsSession = true;
		result.showsPausePanel = true;		
		result.init();
		return result;
	}
	
	/**
	 * Creates a loading scene that starts the session for the given level.
	 * @param argLevel The level the player is in.
	 * @param argGroup The main group.
	 * @param argFonts Fonts for the loading scene.
	 */
	public static LoadingScene forResume(int argLevel, MainGroup argGroup, RemoteConfig argFonts) {
		// No session is given here, so loadSession() later starts one from levelIndex through
		// mainGroup.startGame.
		LoadingScene result = new LoadingScene();
		result.fonts = argFonts;
		result.levelIndex = argLevel;
		result.mainGroup = argGroup;
		result.ownsSession = false;
		result.showsPausePanel = false;
		result.init();
		return result;
	}
	
	/**
	 * Progress through a step.
	 */
	private int updateStep = 0;
	/**
	 * Transition built in goToNextScene and handed to the director.
	 */
	private CCTransitionScene nextScene;
	/**
	 * 0 means no press is tracked; 1 means a press began on the play button and has not moved
	 * beyond the tolerance.
	 */
	protected int touchState;
	/**
	 * GL-space point where the current press began, used by ccTouchMoved to measure drag distance.
	 */
	protected CGPoint touchPoint;
	/**
	 * Seconds accumulated since the last update step; reset to zero on each step.
	 */
	private float elapsed;
	int levelIndex;
	/**
	 * True when a session was supplied up front; chooses between the two transition types in
	 * goToNextScene.
	 */
	private boolean useGameScene;
	private MainGroup mainGroup;
	private CCLayerColor background;
	private boolean ownsSession;
	private boolean showsPausePanel;
	private Pasture gameSession;
	private LabelFactory[] dotLabels;
	private LabelFactory tipLabel;
	private LabelFactory startLabel;
	private CCSprite pausePanel;
	private CCSprite playButton;
	private CCScaleTo growAction;
	private CCScaleTo restoreAction;
	private CCFadeIn fadeInAction;
	private CCNode tipNode;
	/**
	 * Guards dismiss() so that a tap and a login state change cannot both run the exit sequence.
	 */
	private boolean exiting;
	private RemoteConfig fonts;
	private CCNode scorePanel;
	/**
	 * Set by slideOutPanels; onStateChanged dismisses only after this is true.
	 */
	private boolean leaving;
	
	public LoadingScene() {
		super();
		this.touchPoint = new CGPoint();
		this.touchState = 0;
		this.updateStep = 0;
		this.elapsed = 0;
		// -1 until forResume supplies a level.
		this.levelIndex = -1;
		this.useGameScene = false;
		this.ownsSession = false;
		this.showsPausePanel = false;
		this.exiting = false;
		this.leaving = false;
	}
	
	/**
	 * Called from step 16 once the tip label has collapsed; restoreAction grows the start label
	 * from scaleX 0 back to full size in the tip's place, and the play button fades in from
	 * opacity 0.
	 */
	private void revealStart() {
		this.startLabel.setVisible(true);
		this.startLabel.runAction(this.restoreAction);
		
		this.playButton.setVisible(true);
		this.playButton.setOpacityModifyRGB(true);
		this.playButton.runAction(this.fadeInAction);
		
		// The score panel exists only in the new-session case, so dismiss() checks it for null.
		if (this.showsPausePanel && this.gameSession != null) {
			createScorePanel();
			CCScaleTo scale = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1);
			this.scorePanel.runAction(CCActionEase.actionWithAction(
					CCActionEase.CCEaseSineOut.class, scale));
		}
		
		// Undoes any width-limiting scale from createTipPanel so the start label appears at full
		// size.
		this.tipNode.setScale(1);
	}
	
	private void hideDots() {
		for (int i = 0; i < this.dotLabels.length; ++i) {
			this.dotLabels[i].setVisible(false);
		}
	}

	private void createActions() {
		// Scales X to 0 while keeping Y at 1, collapsing the tip label horizontally.
		this.growAction = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 0, 1);
		this.growAction.setTag(TAG_GROW_ACTION);
		
		// Tagged so it is distinct from growAction; brings the start label from its initial scaleX
		// 0 to 1.
		this.restoreAction = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1, 1);
		this.restoreAction.setTag(TAG_REVEAL_ACTION);
		
		this.fadeInAction = CCFadeIn.actionWithDuration(CCFadeIn.class, 0.25f);
	}
	
	/**
	 * Anchored at 30% height and placed 30 points below screen center; the shadow and sheep are
	 * children so they move and scale with the panel.
	 */
	private void createPausePanel() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		float cx = 0.5f;
		float cy = 0.3f;
		float px = winSize.width * 0.5f;
		float py = winSize.height * 0.5f + -30;
		this.pausePanel = CCSprite.spriteWithSpriteFrameName("pause_panel.png");
		this.pausePanel.setAnchorPoint(cx, cy);
		this.pausePanel.setPosition(px, py);
		addChild(this.pausePanel, 4);
		
		CGSize panelSize = this.pausePanel.contentSize();
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
		shadow.setPosition(panelSize.width * 0.5f, 65);
		shadow.setOpacity(50);
		shadow.setScale(0.8f);
		this.pausePanel.addChild(shadow);
		
		CCSprite sheep = CCSprite.spriteWithSpriteFrameName("popupsheep01.png");
		sheep.setPosition(panelSize.width * 0.5f, 115);
		this.pausePanel.addChild(sheep);
	}

	/**
	 * Runs at step 14, after the sprite groups have been requested.
	 */
	private void loadSession() {
		// If no session was provided, start one for the level
		this.useGameScene = this.gameSession != null;
		if (!this.useGameScene) {
			this.gameSession = this.mainGroup.startGame(this.levelIndex);
		}
	}
	
	/**
	 * Needs pausePanel to already exist, since the button may become its child.
	 */
	private void createPlayButton() {
		this.playButton = CCSprite.spriteWithSpriteFrameName("pause_shop_button_play.png");
		float px;
		float py = 29;
		float cx = 0.5f;
		float cy = 0.5f;
		this.playButton.setAnchorPoint(cx, cy);
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		float panelWidth = 482;
		// When the pause-panel flag is set, or the screen is no wider than 482, the button goes on
		// the scene near the right edge (winWidth - 27) above other layers; otherwise it sits
		// inside the pause panel at x 276. Either way y is 29 in the parent's space, and
		// ccTouchBegan converts into that parent's space.
		if (this.showsPausePanel || panelWidth >= winSize.width) {
			addChild(this.playButton, 75);
			px = winSize.width - 27;
		} else {
			this.pausePanel.addChild(this.playButton);
			px = 276;
		}
		this.playButton.setPosition(px, py);
		
		// Hidden and fully transparent until revealStart fades it in, and ccTouchBegan ignores it
		// while invisible.
		this.playButton.setOpacity(0);
		this.playButton.setVisible(false);
	}
	
	/**
	 * Builds the frame from seven pieces whose middle pieces stretch from a 25-point base; for a
	 * 246-wide panel hScale is (246 + 6 - 50) / 25 = 8.08. Negative z orders keep every piece
	 * behind the labels added at default order.
	 */
	private void decorateScorePanel() {
		CGSize panelSize = this.scorePanel.contentSize();
		
		CCSprite topLeft = CCSprite.spriteWithSpriteFrameName("score_panel01.png");
		
		CCSprite left = CCSprite.spriteWithSpriteFrameName("score_panel02.png");
		CCSprite topMiddle = CCSprite.spriteWithSpriteFrameName("score_panel03.png");
		CCSprite topRight = CCSprite.spriteWithSpriteFrameName("score_panel04.png");
		
		CCSprite bottomLeft = CCSprite.spriteWithSpriteFrameName("score_panel05.png");
		CCSprite bottomMiddle = CCSprite.spriteWithSpriteFrameName("score_panel06.png");
		CCSprite bottomRight = CCSprite.spriteWithSpriteFrameName("score_panel07.png");
		
		// Subtracts the unstretched corner and bottom heights from the panel height, plus a
		// 6-point overlap.
		float boxHeight = panelSize.height + 6 - 100 - 25;
		float leftWidth = 22;
		float rightWidth = leftWidth;
		float boxWidth = panelSize.width + 6 - 50;
		
		float vScale = boxHeight / 25;
		float hScale = boxWidth / 25;
						
		topLeft.setAnchorPoint(0, 1);
		topLeft.setPosition(0, panelSize.height);
		
		left.setAnchorPoint(0, 0);
		left.setPosition(0, leftWidth);
		left.setScaleY(vScale);
		
		topMiddle.setAnchorPoint(0, 0);
		topMiddle.setPosition(leftWidth, rightWidth);
		topMiddle.setScaleX(hScale);
		topMiddle.setScaleY(vScale);
		
		topRight.setAnchorPoint(1, 0);
		topRight.setPosition(panelSize.width, rightWidth);
		topRight.setScaleY(vScale);
		
		bottomLeft.setAnchorPoint(0, 0);
		bottomLeft.setPosition(0, 0);
		
		bottomMiddle.setAnchorPoint(0, 0);
		bottomMiddle.setPosition(rightWidth, 0);
		bottomMiddle.setScaleX(hScale);
		
		bottomRight.setAnchorPoint(1, 0);
		bottomRight.setPosition(panelSize.width, 0);
		
		this.scorePanel.addChild(topLeft, -1);
		this.scorePanel.addChild(left, -20);
		this.scorePanel.addChild(topRight, -21);
		this.scorePanel.addChild(topMiddle, -40);
		this.scorePanel.addChild(bottomLeft, -11);
		this.scorePanel.addChild(bottomRight, -10);
		this.scorePanel.addChild(bottomMiddle, -39);
	}
	
	/**
	 * Reads the score and then resets the tracker, so the total is shown once and not carried
	 * forward. The base is (score - bonus sheep * 5) / 10, clamped to at least 1; for score 250
	 * with 6 bonus sheep it is (250 - 30) / 10 = 22, shown as "22 x 10".
	 */
	private void createScorePanel() {
		int score = this.gameSession.scoreTracker.getScore();
		this.gameSession.scoreTracker.reset();
		int bonusCount = this.gameSession.sheepCounter.getCount();
		int bonusValue = 5;
		int multiplier = 10;
		int baseScore = (score - bonusCount * bonusValue) / multiplier;
		// Integer division truncates, and a bonus larger than the score would give a negative
		// base, so the clamp keeps the headline at least 1.
		if (baseScore < 1) baseScore = 1;
		
		//Setup score panel
		this.scorePanel = (CCNode)CCNode.node(CCNode.class);
		
		// Create child nodes
		float cx, cy;
		final ccColor3B black = new ccColor3B(0,0,0);
		final ccColor3B white = new ccColor3B(255,255,255);
		final ccColor3B yellow = new ccColor3B(255,244,100);
			
		String text = ResHandler.getString(R.string.T_SCORE_TOTAL_SCORE);
		LabelFactory totalLabel = createLabel(text, 24, yellow, black, true);
		cx = 0.5f;
		cy = 0;
		totalLabel.setAnchorPoint(cx, cy);
		this.scorePanel.addChild(totalLabel);
		
		StringBuffer str = new StringBuffer(ResHandler.getString(R.string.T_STATISTICS_HEADLINE));
		str.append(" ");
		str.append(baseScore);
		str.append(" x ");
		str.append(multiplier);
		text = str.toString();
		LabelFactory headlineLabel = createLabel(text, 18, white, black, false);
		cx = 0.5f;
		cy = 1;
		headlineLabel.setAnchorPoint(cx, cy);
		this.scorePanel.addChild(headlineLabel);
		
		str = new StringBuffer();
		str.append(ResHandler.getString(R.string.T_STATISTICS_BONUS_SHEEP).toUpperCase());
		str.append(": ");
		str.append(bonusCount);
		str.append(" x ");
		str.append(bonusValue);
		text = str.toString();
		LabelFactory bonusLabel = createLabel(text, 18, white, black, false);
		cx = 0.5f;
		cy = 1;
		bonusLabel.setAnchorPoint(cx, cy);
		this.scorePanel.addChild(bonusLabel);
		
		str = new StringBuffer();
		str.append(score);
		text = str.toString();
		LabelFactory scoreLabel = createLabel(text, 32, yellow, black, true);
		cx = 0.5f;
		cy = 1;
		scoreLabel.setAnchorPoint(cx, cy);
		this.scorePanel.addChild(scoreLabel);
		
		float offset = 0.5f * bonusLabel.contentSize().height;
		float x = 123;
		// Labels are stacked upward from a 25-point bottom margin: score, then bonus, then
		// headline, each separated by half the bonus label height, then the total 5 points above
		// the headline.
		float y = 25 + scoreLabel.contentSize().height;
		
		// Position labels
		scoreLabel.setPosition(x, y);
		y += offset + bonusLabel.contentSize().height;
		bonusLabel.setPosition(x, y);
		y += offset + headlineLabel.contentSize().height;
		headlineLabel.setPosition(x, y);
		y += 5;
		totalLabel.setPosition(x, y);
		y += totalLabel.contentSize().height;
		
		// Adds 100 points of frame above the stacked labels; decorateScorePanel derives its
		// stretch from this height.
		float panelHeight = y + 100;
		this.scorePanel.setContentSize(246, panelHeight);
		
		CGSize size = CCDirector.sharedDirector().winSize();
		// Same x that slideOutPanels moves the pause panel to, putting the score panel in the spot
		// the pause panel is sliding toward.
		float px = (size.width + 179) * 0.5f;
		float py = size.height * 0.5f;
		cx = 0.5f;
		cy = 0.5f;
		this.scorePanel.setAnchorPoint(cx, cy);
		this.scorePanel.setPosition(px, py);
		this.addChild(this.scorePanel, 70);
		
		// Starts invisible at scale 0; revealStart eases it to full size.
		this.scorePanel.setScale(0);
		decorateScorePanel();
	}
	
	/**
	 * The tip, three dots and start label share one node so a single scale limits their combined
	 * width; the node is placed at 50% width and 30% height of the pause panel.
	 */
	private void createTipPanel() {
		this.tipNode = (CCNode)CCNode.node(CCNode.class);
		
		final ccColor3B black = new ccColor3B(0,0,0);
		final ccColor3B yellow = new ccColor3B(255,244,100);
		
		int textId = loadingTips[(int)(Math.random() * loadingTips.length)];
		String text = ResHandler.getString(textId);
		this.tipLabel = LabelFactory.create(text, this.fonts.textFont, 24, black);
			this.tipLabel.setAnchorPoint(0.5f, 0.5f);
			this.tipLabel.setColor(yellow);
			// Each text label gets a black copy offset by (1, -1) behind it as a drop shadow.
			CCSprite bgTip = LabelFactory.create(text, this.fonts.textFont, 24, null);
				bgTip.setColor(black);
				bgTip.setPosition(1, -1);
				bgTip.setOpacityModifyRGB(true);
				bgTip.setAnchorPoint(0, 0);
				this.tipLabel.addChild(bgTip, -1);
			
		this.tipNode.addChild(this.tipLabel, 2);
		
		this.dotLabels = new LabelFactory[3];
		for (int i = 0; i < this.dotLabels.length; ++i) {
			this.dotLabels[i] = LabelFactory.create(".", this.fonts.textFont, 24, black);
			this.dotLabels[i].setColor(yellow);
				CCSprite bgDot = LabelFactory.create(".", this.fonts.textFont, 24, null);
					bgDot.setColor(black);
					bgDot.setPosition(1, -1);
					bgDot.setAnchorPoint(0, 0);
					this.dotLabels[i].addChild(bgDot, -1);
		}
		float width = this.tipLabel.contentSize().width;
		float dotWidth = this.dotLabels[0].contentSize().width;
		// Width of the tip plus three dots; if it exceeds 280 the whole node is scaled down, e.g.
		// 300 + 3 * 8 = 324 gives a scale of 280 / 324, about 0.86.
		float totalWidth = width + dotWidth * 3;
		
		//Limit tip label width
		int textWidth = 280;
		if (totalWidth > textWidth) {
			float scale = textWidth / totalWidth;
			this.tipNode.setScale(scale);
		}
		
		text = ResHandler.getString(R.string.T_MENU_START);
		this.startLabel = LabelFactory.create(text, this.fonts.titleFont, 32, black);
			this.startLabel.setAnchorPoint(0.5f, 0.5f);
			this.startLabel.setColor(yellow);
				CCSprite bgStart = LabelFactory.create(text, this.fonts.titleFont, 32, null);
					bgStart.setColor(black);
					bgStart.setPosition(1, -1);
					bgStart.setOpacityModifyRGB(true);
					bgStart.setAnchorPoint(0, 0);
					this.startLabel.addChild(bgStart, -1);
		// The start label shares the tip's position but starts hidden with zero width until
		// revealStart.
		this.startLabel.setVisible(false);
		this.startLabel.setScaleX(0);
		this.startLabel.setScaleY(1);
		
		this.tipNode.addChild(this.startLabel, 2);
		
		float x, y;
		x = 0;
		y = 0;
		this.tipLabel.setPosition(x, y);
		this.startLabel.setPosition(x, y);
		// Dots start 3 points right of the tip's right edge, since the tip is center-anchored at x
		// 0, and each next dot is one dot width plus 1 further right.
		x += width * 0.5f + 3;
		y += 0;
		for (int i = 0; i < this.dotLabels.length; ++i) {
			this.dotLabels[i].setPosition(x, y);
			x += dotWidth + 1;
			
			this.tipNode.addChild(this.dotLabels[i], 3 + i);
		}
		
		CGSize panelSize = this.pausePanel.contentSize();
		this.tipNode.setPosition(panelSize.width * 0.5f, panelSize.height * 0.3f);
		this.pausePanel.addChild(this.tipNode, 5);
		
		// Run last because createPlayButton depends on the pause panel being complete.
		createActions();
		createPlayButton();
	}
	
	/**
	 * Builds a label with the text font; when shadow is true, a black copy offset by (1, -1) is
	 * added behind it.
	 */
	private LabelFactory createLabel(String argText, int argSize, ccColor3B argColor,
			ccColor3B blend, boolean shadow) {
		float x, y;
		LabelFactory result = LabelFactory.create(argText, this.fonts.textFont, argSize, blend);
		result.setColor(argColor);
		if (shadow) {
			ccColor3B black = new ccColor3B(0,0,0);
			CCSprite blow = LabelFactory.create(argText, this.fonts.textFont, argSize, null);
			blow.setColor(black);
			x = 1;
			y = -1;
			blow.setPosition(x, y);
			blow.setOpacityModifyRGB(true);
			x = 0;
			y = 0;
			blow.setAnchorPoint(x, y);
			result.addChild(blow, -1);
		}
		return result;
	}

	/**
	 * Tests the point against the node's unscaled content box placed by position and anchor, with
	 * strict bounds so the edges do not count. A node at (100, 50) with anchor (0.5, 0.5) and size
	 * 40 by 20 accepts x in (80, 120) and y in (40, 60).
	 */
	protected boolean hitTest(CCNode argNode, CGPoint argPoint) {

		float boxWidth = argNode.contentSize().width;
		float boxHeight = argNode.contentSize().height;
		
		if (argPoint.x > argNode.position.x - argNode.anchorPoint().x * boxWidth
				&& argPoint.x < argNode.position.x 
				+ boxWidth * (1f - argNode.anchorPoint().x)
				&& argPoint.y > argNode.position.y - argNode.anchorPoint().y * boxHeight
				&& argPoint.y < argNode.position.y
				+ boxHeight * (1f - argNode.anchorPoint().y)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Puts the node back into its unselected state.
	 */
	public void releaseScale(CCNode argNode) {
		// Untagged, so it does not block a later pressScale.
		float duration = 0.1f;
		float scale = 1.0f;
		argNode.runAction(
				CCScaleTo.actionWithDuration(CCScaleTo.class, duration, scale));
	}
	
	/**
	 * Puts the node into its selected state.
	 * Makes sure only one scale action is running.
	 */
	public void pressScale(CCNode argNode) {
		CCAction test = argNode.getActionByTag(TAG_SCALE);
		// Skips while a tagged press action is still registered on the node, so repeated presses
		// do not stack scale actions.
		if (test != null) return;
		
		float duration = 0.1f;
		float scale = 1.1f;
		test = CCScaleTo.actionWithDuration(CCScaleTo.class, duration, scale);
		test.setTag(TAG_SCALE);
		argNode.runAction(test);
	}
	
	/**
	 * Covers the screen with two white half-screen layers filled with cloud sprites, the right
	 * layer holding top-anchored copies placed at the mirrored height. They are moved apart to
	 * -1.1 and 2.1 screen widths, 16 drifting clouds move sideways, and the pause panel moves down
	 * by a full screen height in a third of the duration.
	 */
	public void playCloudIntro(float argDuration) {
		float pw, ph;
		float scaleRatio;
		CGSize winSize = CCDirector.sharedDirector().winSize();
		// Create clouds
		ph = winSize.height;
		pw = winSize.width * 0.5f;
		ccColor4B color = new ccColor4B(255,255,255,255);
		CCNode cloudsLeft = CCLayerColor.layerWithColor(CCLayerColor.class, color, pw, ph);
		CCNode cloudsRight = CCLayerColor.layerWithColor(CCLayerColor.class, color, pw, ph);
		cloudsRight.setPosition(pw, 0);
		
		String[] cloudFrames = {
				"loading_clouds_1.png",
				"loading_clouds_2.png",
				"loading_clouds_3.png"
		};
		Random rand = new Random();
		CCSprite cloud, mirror;
		// Clouds are stacked from y -50, each step rising by 80% of the last cloud's height so
		// neighbors overlap until the screen height is covered.
		for (float y = -50; y < ph; y += cloud.contentSize().height * 0.8f) {
			String frame = cloudFrames[rand.nextInt(cloudFrames.length)];
			cloud = CCSprite.spriteWithSpriteFrameName(frame);
			mirror = CCSprite.spriteWithSpriteFrameName(frame);
			
			cloud.setAnchorPoint(0.5f, 0);
			cloud.setPosition(winSize.width * 0.5f, y);
			cloudsLeft.addChild(cloud);
			
			mirror.setAnchorPoint(0.5f, 1);
			mirror.setPosition(0, winSize.height - y);
			cloudsRight.addChild(mirror);
		}
		addChild(cloudsLeft);
		addChild(cloudsRight);
		// The clouds take over the white backdrop, so the plain background layer is no longer
		// needed.
		this.background.setVisible(false);
		
		// Animate clouds
		scaleRatio = 1.1f;
		CCEaseSineIn sine = (CCEaseSineIn)CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineIn.class,
				CCMoveTo.actionWithDuration(CCMoveTo.class, argDuration, - winSize.width * scaleRatio, 0));
		CCEaseSineIn mirrorSine = (CCEaseSineIn)CCActionEase.actionWithAction(
				CCActionEase.CCEaseSineIn.class,
				CCMoveTo.actionWithDuration(CCMoveTo.class, argDuration,
						winSize.width * (1 + scaleRatio), 0));
		cloudsLeft.runAction(ActionFactory.createCloudAction(
				ActionFactory.class, cloudsLeft, sine, cloudsRight, mirrorSine));
		
		// Assemble drifters
		String[] driftFrames = {
				"loading_cloud_large_1.png",
				"loading_cloud_large_2.png",
				"loading_cloud_large_3.png",
				"loading_cloud_small_1.png",
				"loading_cloud_small_2.png",
				"loading_cloud_small_3.png",
				"loading_cloud_small_4.png",
		};
		
		scaleRatio = 1;
		CCSprite drifter;
		CCEaseSineIn eased;
		float x, y;
		float sign;
		for (int i = 0; i < 16; ++i) {
			drifter = CCSprite.spriteWithSpriteFrameName(
					driftFrames[rand.nextInt(driftFrames.length)]);
			// Place drifter
			x = (0.4f + rand.nextFloat() * 0.2f) * winSize.width;
			y = rand.nextFloat() * winSize.height * scaleRatio;
			drifter.setPosition(x, y);
			// Animate drifter
			sign = i % 2 == 0 ? 0.7f : -0.7f;
			eased = (CCEaseSineIn)CCActionEase.actionWithAction(
					CCActionEase.CCEaseSineIn.class,
					CCMoveTo.actionWithDuration(
							CCMoveBy.class, argDuration,
							winSize.width * sign, 0));
			drifter.runAction(eased);
			addChild(drifter, 2);
		}
		
		// Anim in
		float offset = 0.33f;
		CCMoveBy anim = (CCMoveBy) CCMoveTo.actionWithDuration(
				CCMoveBy.class, argDuration * offset, 0, - winSize.height);
		this.pausePanel.runAction(anim);
	}
	
	/**
	 * Key down event
	 */
	public boolean ccKeyDown(KeyEvent keyEvent, int keyCode) {
		return false;
	}
	
	/**
	 * Key up event
	 */
	public void ccKeyUp(KeyEvent keyEvent, int keyCode) {}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Only one press is tracked at a time, and none until the play button is visible.
		if (this.touchState != 0) return false;
		if (!this.playButton.visible()) return false;
		
		CGPoint point = touch.locationInView();
		point = CCDirector.sharedDirector().convertToGL(point);
		// Converts into the button's parent space because the button may be a child of the scene
		// or of the pause panel, and hitTest compares against its position in that parent.
		CGPoint localPoint = this.playButton.parent().convertToNodeSpace(point);
		this.touchPoint.set(point);
		if (hitTest(this.playButton, localPoint)) {
			// Returning true claims the touch so moved and ended events come here.
			this.touchState = 1;

			pressScale(this.playButton);
			HapticLayer.getInstance().playDefault();

			return true;
		}
		this.touchState = 0;
		return false;
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch is treated like a release: the button scales back, and a still-valid
		// press dismisses.
		ccTouchEnded(touch);
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		if (this.touchState == 0) return;
		
		HapticLayer.getInstance().playDefault();
		
		releaseScale(this.playButton);

		// State 1 means the finger stayed within tolerance since the press began, so the release
		// counts as a tap.
		if(this.touchState == 1)
			dismiss();
				
		this.touchState = 0;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		if (this.touchState == 0) return;
		float tolerance = 20;
		CGPoint point = touch.locationInView();
		point = CCDirector.sharedDirector().convertToGL(point);
		float deltaX = point.x - this.touchPoint.x;
		float deltaY = point.y - this.touchPoint.y;
		// Compares squared distances to avoid a square root; a drag beyond 20 points from the
		// start cancels the press so lifting the finger does nothing.
		if (this.touchState == 1 && (deltaX * deltaX + deltaY * deltaY) > tolerance * tolerance) {
			releaseScale(this.playButton);
			this.touchState = 0;
		}
	}

	@Override
	public void cleanup() {
		// Refreshes purchases on the store manager's purchase list before the scene is torn down.
		this.mainGroup.getStoreManager().getPurchases().refresh();
		super.cleanup();
	}
	
	@Override
	public void init() {
		super.init();
		this.updateStep = 0;
		this.exiting = false;
		ccColor4B color = new ccColor4B(255,255,255,255);
		// Full-screen white layer at z 1; playCloudIntro hides it.
		this.background = CCLayerColor.layerWithColor(CCLayerColor.class, color);
		addChild(this.background, 1);
		
		createPausePanel();
		createTipPanel();
	}
	
	private void dismiss() {
		if (this.exiting) return;
		// Set before any work so a second call from touch or listener returns at once.
		this.exiting = true;
		// Google
		if (this.mainGroup.googleLogin.getOverlay() != null)
			this.mainGroup.googleLogin.getOverlay().slideOut();
		
		// Animate out
		float duration = 0.25f;
		CCFadeOut fadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, duration);
		
		this.playButton.stopAllActions();
		this.playButton.runAction(fadeOut);
		
		if (this.scorePanel != null) {
			CGSize size = CCDirector.sharedDirector().winSize();
			float px = size.width + 246;
			float py = this.scorePanel.position.y;
			CCEaseSineIn sine = (CCEaseSineIn) CCActionEase.actionWithAction(
					CCActionEase.CCEaseSineIn.class,
					CCMoveTo.actionWithDuration(CCMoveTo.class, 0.25f, px, py));
			this.scorePanel.runAction(sine);
		}
		
		// Replaces the scene while the fade and slide are still running.
		goToNextScene();
	}
	
	/**
	 * Collapses the tip and hides the dots to make room for the start label, slides the pause
	 * panel to (width + 179) / 2 over 0.5 s, and, in the pause-panel case, also shrinks it to 0.1
	 * and hides it alongside the move. Then it shows the login overlay; leaving lets
	 * onStateChanged dismiss on state 0.
	 */
	private void slideOutPanels() {
		this.leaving = true;
		this.tipLabel.runAction(this.growAction);
		hideDots();
		
		CGSize size = CCDirector.sharedDirector().winSize();
		float px = (size.width + 179) * 0.5f;
		float py = this.pausePanel.position.y;
		
		CCMoveTo anim = (CCMoveTo)CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, px, py);
		this.pausePanel.runAction(anim);
	
		if (this.showsPausePanel) {
			CCScaleTo scaleAction = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 0.1f);
			CCHide hideAction = (CCHide) CCAction.action(CCHide.class);
			this.pausePanel.runAction(CCSequence.actionOne(scaleAction, hideAction));
		}
		
			UiSpriteFrames uiFrames = UiSpriteFrames.getInstance();
			mainGroup.googleLogin.connect();
			mainGroup.googleLogin.showOverlay(this, uiFrames, this.fonts, size.height);
			mainGroup.googleLogin.connect();
	}

	private void goToNextScene() {
		if(mainGroup.areAdsEnabled())
			mainGroup.requestAdLayout();
		// Switch scenes on the GL thread
		CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
			public void run() {
				// A session supplied by forNewSession uses HoldSceneTransition; a session started
				// in loadSession uses DelayedSceneTransition. Both use a 1.5-second delay.
				if (LoadingScene.this.useGameScene) {
					float delay = 1.5f;
					nextScene = HoldSceneTransition.create(
							HoldSceneTransition.class, delay,
							gameSession, LoadingScene.this);
				} else {
					float delay = 1.5f;
					nextScene = DelayedSceneTransition.create(
							DelayedSceneTransition.class, delay,
							gameSession, LoadingScene.this);
				}
				CCDirector.sharedDirector().replaceScene(nextScene);
			}
		});
		unscheduleUpdate();
	}

	public MainGroup getMainGroup() {
		return this.mainGroup;
	}
	
	@Override
	public void onStateChanged(int argState) {
		// State 0 dismisses only after slideOutPanels has run; earlier state changes are ignored.
		if (this.leaving && argState == 0) {
			dismiss();
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// Priority 0 with swallowing, so touches claimed by ccTouchBegan are not passed to
		// lower-priority delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		this.mainGroup.googleLogin.addListener(this);
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		// Loading steps start only after the enter transition finishes.
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		this.mainGroup.googleLogin.removeListener(this);
		
		unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		
		super.onExit();
	}
	
	@Override
	public void update(float dt) {
		float interval = 0.1f;
		this.elapsed += dt;
		// Steps advance only after more than 0.1 s has built up, and the remainder is discarded;
		// at 60 fps, with dt of about 0.0167, that is one step every 7 frames.
		if (this.elapsed <= interval) return;
		this.elapsed = 0;
		
		SpriteCache spriteCache = SpriteCache.getInstance();
		
		// updateStep advances by one per accepted tick. Steps 0–11 request sprite groups while
		// hiding dots 2, 1, 0 and showing 0, 1, 2 again, twice over, for a blinking ellipsis. Step
		// 12 may show an interstitial, 13 is an idle tick, 14 loads the session, 15 picks the exit
		// path and 16 waits for the tip collapse. Past 16 the default case does nothing.
		switch (this.updateStep) {
		case 0:	
			this.dotLabels[2].setVisible(false);
			
			if (this.ownsSession) {
				this.mainGroup.showInterstitialIfAllowed();
			}
						
			break;
		case 1:
			spriteCache.requestGroup(3);
			this.dotLabels[1].setVisible(false);
			break;
		case 2:
			this.dotLabels[0].setVisible(false);
			break;
		case 3:
			spriteCache.requestGroup(5);
			this.dotLabels[0].setVisible(true);
			break;
		case 4:
			spriteCache.requestGroup(1);
			this.dotLabels[1].setVisible(true);
			break;
		case 5:
			spriteCache.requestGroup(6);
			this.dotLabels[2].setVisible(true);
			break;
		case 6:
			spriteCache.requestGroup(4);
			this.dotLabels[2].setVisible(false);
			break;
		case 7:
			spriteCache.requestGroup(13);
			this.dotLabels[1].setVisible(false);
			break;
		case 8:
			spriteCache.requestGroup(7);
			this.dotLabels[0].setVisible(false);
			break;
		case 9:
			spriteCache.requestGroup(8);
			this.dotLabels[0].setVisible(true);
			break;
		case 10:
			spriteCache.requestGroup(17);
			this.dotLabels[1].setVisible(true);
			break;
		case 11:
			this.dotLabels[2].setVisible(true);
			break;
			
		case 12:
			this.dotLabels[2].setVisible(false);
			if (this.ownsSession) {
				this.mainGroup.showInterstitial();								
			}
			
			break;
		case 13:
			// Advances without any work, giving one idle tick between the interstitial and loading
			// the session.
			++this.updateStep;
			return;
			
		case 14:
			loadSession();
			break;
		case 15:
			this.dotLabels[1].setVisible(false);
			
			// Without a connected client the scene changes immediately, and update is unscheduled,
			// so steps 15 and 16 of the panel path never run; otherwise the panels slide and the
			// login overlay appears.
			if (this.mainGroup.googleLogin.getClient() == null ||
					!this.mainGroup.googleLogin.getClient().isConnected()) {
				goToNextScene();
			} else {
				slideOutPanels();
			}
			break;
		case 16:
			// Waits on this step without advancing while the tagged collapse action is still
			// registered on the tip label, then reveals the start label.
			if (this.tipLabel.getActionByTag(TAG_GROW_ACTION) == null) {
				revealStart();
			} else {
				return;
			}
			break;
		default: return;
		}
		
		
		++this.updateStep;
	}
}
