/*
 * Shows a statistics panel for the current level on top of the pasture game. init lays out a
 * framed background, a headline with the level number, a StatisticChart of the game's samples,
 * three mood rows whose score nodes updateScores later fills, the sheep count, an optional bonus
 * line and a close button. onEnter registers the scene as a swallowing touch delegate and onExit
 * unregisters it. Touches go through a small state machine: a release on the button calls exit,
 * and a release elsewhere resets the graph. exit credits any bonus once and then pops the scene if
 * the optional CloseListener agrees.
 */
package app.loading;

import android.graphics.Paint;
import android.view.KeyEvent;

import app.game.Pasture;
import app.ui.LabelFactory;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;

public class StatisticsScene extends CCScene implements CCTargetedTouchDelegate {
	
	Pasture game;
	
	/**
	 * Consulted by exit after the bonus is credited; returning false keeps the scene open without
	 * crediting the bonus a second time.
	 */
	public interface CloseListener {
		public boolean canClose();
	}
	
	private StatisticChart graph;
	
	private CCSprite button;
	
	private CloseListener listener = null;
	
	private boolean hasBonus = false;
	
	/**
	 * Points per sheep, used both for the bonus shown in init and the amount credited in exit, so
	 * the two always match.
	 */
	private int multiplier = 3;
	
	/**
	 * Score containers inside the mood rows, assigned by the create methods during init; they stay
	 * null until then.
	 */
	private CCNode happyNode, normalNode, angryNode;
	
	/**
	 * Builds a row with the face anchored at its left edge and the camera centred on the origin.
	 * The empty score node at x=70 receives right-anchored digits from drawNumber, so the number
	 * ends at x=70.
	 */
	private CCNode createAngryNode() {
		final CCNode result = CCNode.node(CCNode.class);
		CCSprite angryFace = CCSprite.spriteWithSpriteFrameName("statistic_angry.png");
		angryFace.setAnchorPoint(0, 0.5f);
		CCSprite angryCamera = CCSprite.spriteWithSpriteFrameName("angrycamera_h02.png");
		angryCamera.setAnchorPoint(0.5f, 0.5f);
		result.addChild(angryFace);
		result.addChild(angryCamera);
		
		CCNode score = CCNode.node(CCNode.class);
		score.setPosition(70, 0);
		result.addChild(score);
		angryNode = score;
		
		return result;
	}
	
	private CCNode createHappyNode() {
		final CCNode result = CCNode.node(CCNode.class);
		CCSprite happyFace = CCSprite.spriteWithSpriteFrameName("statistic_happy.png");
		happyFace.setAnchorPoint(0, 0.5f);
		CCSprite happyCamera = CCSprite.spriteWithSpriteFrameName("happycamera_h02.png");
		happyCamera.setAnchorPoint(0.5f, 0.5f);
		CCSprite closedEye = CCSprite.spriteWithSpriteFrameName("happycamera_e01_open.png");
		closedEye.setAnchorPoint(0, 0);
		// The eye is a child of the camera, anchored at the camera's bottom-left, so it moves with
		// it.
		happyCamera.addChild(closedEye);
		result.addChild(happyFace);
		result.addChild(happyCamera);
		
		CCNode score = CCNode.node(CCNode.class);
		score.setPosition(70, 0);
		result.addChild(score);
		happyNode = score;
		
		return result;
	}
	
	private CCNode createNormalNode() {
		final CCNode result = CCNode.node(CCNode.class);
		CCSprite normalFace = CCSprite.spriteWithSpriteFrameName("statistic_normal.png");
		normalFace.setAnchorPoint(0, 0.5f);
		CCSprite normalCamera = CCSprite.spriteWithSpriteFrameName("selected_h01.png");
		normalCamera.setAnchorPoint(0.5f, 0.5f);
		result.addChild(normalFace);
		result.addChild(normalCamera);
		
		CCNode score = CCNode.node(CCNode.class);
		score.setPosition(70, 0);
		result.addChild(score);
		normalNode = score;
		
		return result;
	}
	
	public StatisticsScene(Pasture game, boolean hasBonus) {
		this.game = game;
		this.hasBonus = hasBonus;
	}
	
	private void exit() {
		// Acts only while this scene is the running one, so input arriving after the pop, or while
		// another scene is on top, does nothing.
		if (CCDirector.sharedDirector().runningScene() == this) {
			if (hasBonus) {
				// The reward is credited before the listener is asked, once: an exit attempt that
				// the listener refuses does not add it again.
				game.happyPoints.addPoints(game.stats.getSheepCount() * multiplier);
				hasBonus = false;
			}
			// Without a listener the scene always closes.
			if (listener != null ? listener.canClose() : true) {
				CCDirector.sharedDirector().popScene();
			}
		}
	}
	
	private CCSpriteFrame digitFrame(int digit) {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("score_" + digit + ".png");
	}
	
	/**
	 * Replaces the parent's children with digit sprites laid out right to left from x=0, each
	 * right-anchored and overlapping its neighbour by 2 points, and returns the total width. For
	 * 305 the loop yields 5, 0, 3 and stops when the multiplier reaches 1000.
	 */
	private float drawNumber(CCNode scoreParent, int score) {
		float width = 0.0f;
		scoreParent.removeAllChildrenWithCleanup(true);
		// Zero and negative scores both draw a single 0 digit.
		if (score <= 0) {
			final CCSprite sprite = CCSprite.spriteWithSpriteFrame(digitFrame(0));
			sprite.setAnchorPoint(1, 0.5f);
			sprite.setPosition(0, -3);
			scoreParent.addChild(sprite, 12);
			width = sprite.contentSize().width;
			width -= 2;
		} else {
			int num = 0;
			int multiplier = 1;
			float xt = 0;
			while (multiplier <= score) {
				num = (score / multiplier) % 10;
				final CCSprite sprite = CCSprite.spriteWithSpriteFrame(digitFrame(num));
				sprite.setAnchorPoint(1, 0.5f);
				sprite.setPosition(xt, -3);
				scoreParent.addChild(sprite, 12);
				xt -= sprite.contentSize().width - 2;
				width += sprite.contentSize().width - 2;
				multiplier *= 10;
			}
		}
		return width;
	}
	
	/**
	 * Rounds to whole units and zero-pads the last field: 125.6 s gives minutes "2:06". 5400 s (90
	 * min) switches to hours and gives "1:30".
	 */
	private String formatTime(float seconds) {
		final StringBuffer buf = new StringBuffer();
		if (seconds >= 90 * 60) { // if more than 1:30h - display hours
			buf.append(ResHandler.getString(R.string.T_STATISTICS_H));
			buf.append(": ");
			final int minutesRounded = Math.round(seconds / 60);
			final int hours = minutesRounded / 60;
			final int minutes = minutesRounded % 60;
			buf.append(hours);
			buf.append(":");
			if (minutes >= 10) {
				buf.append(minutes);
			} else {
				buf.append(new StringBuilder().append("0").append(minutes).toString());
			}
		} else {	// if less than 1:30h - display only minutes and seconds
			buf.append(ResHandler.getString(R.string.T_STATISTICS_MIN));
			buf.append(": ");
			final int secondsRounded = Math.round(seconds);
			final int minutes = secondsRounded / 60;
			final int seconds2 = secondsRounded % 60;
			buf.append(minutes);
			buf.append(":");
			if (seconds2 >= 10) {
				buf.append(seconds2);
			} else {
				buf.append(new StringBuilder().append("0").append(seconds2).toString());
			}
		}
		return buf.toString();
	}
	
	/**
	 * Does nothing before init has built the rows.
	 */
	public void updateScores(int happy, int normal, int angry) {
		if (angryNode == null) return;
		
		drawNumber(happyNode, happy);
		drawNumber(normalNode, normal);
		drawNumber(angryNode, angry);
	}
	
	public void setListener(CloseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		// The back key takes the same path as the button, including the bonus and listener checks.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			super.ccKeyUp(event, keyCode);
		}
	}
	
	// -- Touch handling
	
	private static final int NOT_TOUCHED = 0;
	/**
	 * The touch states: no tracked touch, a press on the button, and a touch elsewhere.
	 */
	private static final int DONE_BUTTON_TOUCHED = 1;
	private static final int SWIPE_IN_PROGRESS = 2;
	
	/**
	 * Where the tracked touch began, in GL coordinates, for the movement threshold.
	 */
	private CGPoint touchStart = new CGPoint();
	private int touchState = NOT_TOUCHED;
		
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		
		// Returning false leaves a second touch to other delegates while one is tracked.
		if (touchState != NOT_TOUCHED) return false;
		
		final CGPoint screenPos = touch.locationInView();
		final CGPoint glPos = CCDirector.sharedDirector().convertToGL(screenPos);
		
		touchStart.set(glPos);
		
		// The button is anchored at its bottom-right, so x distance is measured leftwards and y
		// upwards from that corner. The hit box is the sprite widened by 5 points on each side:
		// for a 60-point-wide button, distX may range from -5 to 65.
		final CGPoint pos = button.position;
		final float distXScreen = pos.x - glPos.x;
		final float distYScreen = glPos.y - pos.y;

		if (-5 <= distXScreen && distXScreen <= button.contentSize().width + 5 && -5 <= distYScreen && distYScreen <= button.contentSize().height + 5) {
			touchState = DONE_BUTTON_TOUCHED;
			HapticLayer.getInstance().playDefault();
			return true;
		} else {
			// Touches outside the button are claimed as well.
			touchState = SWIPE_IN_PROGRESS;
			return true;
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch is handled like a release, so a cancelled press on the button still
		// calls exit.
		ccTouchEnded(touch);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		
		switch(touchState) {
			case NOT_TOUCHED:
				break;
			case DONE_BUTTON_TOUCHED:
				exit();
	    		HapticLayer.getInstance().playDefault();
				break;
			case SWIPE_IN_PROGRESS:
				// A release that began away from the button and stayed within the threshold resets
				// the graph.
				graph.reset();
				break;
		}
		
		// Clearing the state lets ccTouchBegan accept the next touch.
		touchState = NOT_TOUCHED;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		
		// After the threshold clears the state, later moves and the release are ignored: no exit
		// and no graph reset.
		if (touchState == NOT_TOUCHED) return;
		
		final CGPoint curPos = touch.locationInView();
		final CGPoint glPos = CCDirector.sharedDirector().convertToGL(curPos); 
		final float distX = glPos.x - touchStart.x;
		final float distY = glPos.y - touchStart.y;
		final float touchMoveThreshold = 20;
		
		// if far enough away from start of touch, abort any ongoing activity
		// -> interpret swipe as wanting to change graph
		if (distX * distX + distY * distY > touchMoveThreshold * touchMoveThreshold ) {
			touchState = NOT_TOUCHED;
		}
	}

	@Override
	public void init() {
		super.init();
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite bg = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
		// With scaleX -1 and a bottom-left anchor, the left piece extends leftwards from x=50. The
		// centre piece is stretched to span x=50 to winSize.width-50, between the two edge pieces.
		bg.setScaleX(-1);
		bg.setAnchorPoint(0, 0);
		final CCSprite bgR = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
		bgR.setAnchorPoint(0, 0);
		final CCSprite bgC = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
		bgC.setAnchorPoint(0, 0);
		bg.setPosition(50, 30);
		bgC.setPosition(50, 30);
		
		bgR.setPosition(winSize.width - 50, 30);
		bgC.setScaleX((winSize.width - 100) / bgC.contentSize().width);
		addChild(bg, -3);
		addChild(bgC, -5);
		addChild(bgR, -2);
		
		// Graph width is the panel interior minus the mood column and padding; a 480-wide window
		// gives 480-100-68-30 = 282.
		float widthForGraph = winSize.width - 100;
		final float rightWidth = 68;
		final float paddingRight = 30;
		widthForGraph -= rightWidth;
		widthForGraph -= paddingRight;
		
		final ccColor3B headerColor = new ccColor3B(255, 245, 217);
		final ccColor3B textColor = new ccColor3B(75, 65, 40);
		
		// The level index is shown 1-based.
		CCSprite title = LabelFactory.createLabel(ResHandler.getString(R.string.T_STATISTICS_HEADLINE) + " " + (game.levelController.getLevelIndex() + 1), game.config.headerTypeface, 24, textColor);
		title.setPosition(50 + widthForGraph * 0.5f, 220);
		title.setColor(headerColor);
		title.setAnchorPoint(0.5f, 0);
		addChild(title);
		
		// The mood rows share a column at the right edge of the panel, 50 points apart vertically.
		float startX = winSize.width - 50 - rightWidth;
		CCNode happy = createHappyNode();
		happy.setPosition(startX, 220);
		addChild(happy, 12);
		
		CCNode normal = createNormalNode();
		normal.setPosition(startX, 170);
		addChild(normal, 16);
		
		CCNode angry = createAngryNode();
		angry.setPosition(startX, 120);
		addChild(angry, 21);
		
		final float graphHeight = 116;
		graph = StatisticChart.create(this, game.stats.getSamples(), widthForGraph, graphHeight);
		graph.setPosition(50, 95);
		this.addChild(graph, 10);
		
		// Right-aligned under the graph's right end, showing the chart's start time.
		CCSprite labelTime = LabelFactory.createLabel(formatTime(graph.getStartTime()), game.config.bodyTypeface, 12, headerColor);
		labelTime.setAnchorPoint(1, 1);
		labelTime.setPosition(widthForGraph + 50 - 39, 108);
		labelTime.setColor(textColor);
		addChild(labelTime, 20);
		
		final int sheeps = game.stats.getSheepCount();
		
		CCSprite sheepSymbol = CCSprite.spriteWithSpriteFrameName("statistic_sheeps.png");
		sheepSymbol.setAnchorPoint(0, 0.5f);
		addChild(sheepSymbol, 25);
		
		// The label ends at x=145 and the symbol starts at x=147. Digits grow leftwards from the
		// number node, so placing it at curX puts the count right after the symbol.
		CCSprite label = LabelFactory.createWrappedLabel(ResHandler.getString(R.string.T_STATISTICS_SHEEP) + ": ", 90, Paint.Align.RIGHT, game.config.bodyTypeface, 12, headerColor);
		label.setAnchorPoint(1, 0.5f);
		label.setColor(textColor);
		addChild(label, 24);
		CCNode number = CCNode.node(CCNode.class);
		addChild(number, 26);
		final float scoreWidth = drawNumber(number, sheeps);
		label.setPosition(145, 70);
		sheepSymbol.setPosition(147, 70);
		float curX = scoreWidth + 149 + sheepSymbol.contentSize().width;
		number.setPosition(curX, 70);
		
		String buttonIconName;
		if (hasBonus) {
			float bonusX = widthForGraph - 10;
			
			CCSprite symbol = CCSprite.spriteWithSpriteFrameName("statistic_bonus.png");
			symbol.setAnchorPoint(0, 0.5f);
			addChild(symbol, 28);
			
			// keep the bonus block to the right of the sheep count
			if (bonusX < 55 + curX) {
				bonusX = 55 + curX;
			}
			// The bonus label is wrapped to at least 50 points.
			final float labelWidth = Math.max(50, bonusX - curX);
			
			label = LabelFactory.createWrappedLabel(ResHandler.getString(R.string.T_STATISTICS_BONUS) + ": ", labelWidth, Paint.Align.RIGHT, game.config.bodyTypeface, 12, headerColor);
			label.setColor(textColor);
			label.setAnchorPoint(1, 0.5f);
			
			final int bonus = sheeps * multiplier;
			
			number = CCNode.node(CCNode.class);
			final float bonusWidth = drawNumber(number, bonus);
			addChild(number, 29);
			symbol.setPosition(2 + bonusX, 70);
			label.setPosition(bonusX, 70);
			// The node's origin is the right end of the bonus digits, so adding their width puts
			// them just after the bonus symbol.
			number.setPosition(bonusX + symbol.contentSize().width + bonusWidth + 4, 70);
			addChild(label, 27);
			buttonIconName = "shop_button_ok1.png";
		} else {
			buttonIconName = "shop_button_exit.png";
		}
		
		// The bonus case shows an OK icon and the other case an exit icon; ccTouchBegan hit-tests
		// this sprite.
		button = CCSprite.spriteWithSpriteFrameName(buttonIconName);
		button.setAnchorPoint(1, 0);
		// Bottom-right corner 10 points past the panel's right edge.
		button.setPosition(winSize.width - 50 + 10, 45);
		
		addChild(button, 50);
	}
	

	@Override
	public void onEnter() {
		super.onEnter();
    	// Priority 0 with swallowing, so touches this scene claims do not reach other delegates.
    	CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}

	@Override
	public void onExit() {
		super.onExit();
    	// Unregisters so touches no longer reach this scene after it leaves the screen.
    	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	
	@Override
	public void visit() {
		// The game is drawn before this scene's own children, so the pasture stays visible behind
		// the panel.
		game.visit();
		super.visit();
	}
}
