/*
 * Runs a three-reel slot machine map object that is charged by tapping and pays out items. A tap
 * that barely moves spends one happy point for one credit, up to seven. spin uses a credit, draws
 * a weighted outcome and animates the reels for two seconds, then onUpdate stops them and marks
 * the result as pending. showResult reads that pending outcome, so it must follow a finished spin;
 * it grants an item or spawns texts and shows a five-second popup. Stage and the reel symbols are
 * saved and restored as four ints.
 */
package app.model;

import android.util.Log;
import android.util.SparseIntArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.SpatialGrid;
import app.shop.ItemData;
import app.shop.ProgressRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * All sprite fields stay null until onAttached, so setStage, spin, showResult and onUpdate depend
 * on it having run first.
 */
public class SlotMachine extends MapObjectBehavior implements EventListener {

	/**
	 * Positions of the stage counter lights, one per credit; the seven entries must match kStages
	 * because setStage indexes counterLights from 0 to 6.
	 */
	private static float[][] lightPositions = new float[][]{
		{11, 31.5f},
		{13, 38},
		{18.5f, 43.5f},
		{26, 46},
		{33, 45},
		{38, 41},
		{40, 34.5f}
	};
	
	/**
	 * Bottom-left positions of the three reel symbol sprites, one per reel.
	 */
	private static float[][] reelPositions = new float[][]{
		{20.5f, 16},
		{28,17},
		{35.5f, 18}
	};
	
	/**
	 * RGB tint for each symbol index 0..5, applied to a reel's idle light so it matches the symbol
	 * shown; a reel index outside 0..5 would overrun this table.
	 */
	private static int[][] colorTable = new int[][] {
		{100, 20, 200},
		{190, 0, 0},
		{160, 0, 150},
		{0, 150, 140},
		{30, 40, 210},
		{40, 130, 40}
	};
	
	/**
	 * All six orderings of three positions, so a pattern's symbols can land on any reel: row
	 * {2,0,1} applied to pattern {0,0,-1} yields reels (-1,0,0), which puts the wildcard on the
	 * first reel.
	 */
	private static final int[][] permutations = new int[][] {
		{0,1,2},
		{0,2,1},
		{1,0,2},
		{1,2,0},
		{2,0,1},
		{2,1,0}
	};
	
	/**
	 * One weighted result: pattern fixes each reel's symbol or leaves it as -1, and showReelResult
	 * fills each -1 from pool, so pool may be empty only when the pattern has no -1. id is the key
	 * into outcomePrizes.
	 */
	private static class Outcome {
		public int[] pattern;
		public int[] pool;
		public int id;
		public float weight;
		
		// pattern: [ 0 .. 5 (symbol), -1 (any) ]
		// pool: [ 0 .. 5 (symbol) ]
		public Outcome(int[] pattern, int[] pool, int id, int weight) {
			this.pattern = pattern;
			this.pool = pool;
			this.id = id;
			this.weight = weight;
		}
	}
	
	/** game flow phases entered on spin() and showResult() calls */
	private static final int SPIN_PHASE = 76523409;
	/**
	 * Phase codes are only compared for equality; their values carry no meaning.
	 */
	private static final int WAIT_PHASE = 9283456;
	private static final int RESULT_PHASE = 931659;
	
	/** slot machine body position and state grid embedding */
	private SlotBody body;
	/**
	 * Grid entry returned by the last updateProbe; it is passed back on every move and on cleanup
	 * so the grid can replace or remove it.
	 */
	private SpatialGrid.Probe state;
	
	/** appearance */
	private CCSprite background = null;
	private CCSprite glow = null;
	private CCSprite highlight = null;
	private CCSprite[] reelLights = null;
	private CCSprite spinner = null;
	private CCSprite indicator = null;
	private CCSprite lampOn = null;
	private CCSprite lampBlink = null;
	private CCSprite[] decorations = null;
	private CCSprite resultSprite = null;
	private CCSprite[] counterLights = null;
	private CCSprite[] reelSymbols = null;
	
	private SpriteLibrary assets;
	
	/**
	 * Spin credits, 0..kStages; counter light i is lit while i < stage.
	 */
	private int stage = 0;
	/**
	 * Symbol index 0..5 shown on each reel; it selects frames and tints and is persisted by
	 * writeState.
	 */
	private int[] reelIndices;
	/**
	 * Each outcome appears weight times, so a uniform pick from this list is a weighted draw.
	 */
	private ArrayList<Outcome> outcomes;
	private Random random;
	
	/**
	 * Maps an outcome id to an item id for ProgressRegistry, or to -120 for the outcomes that
	 * spawn texts instead.
	 */
	private SparseIntArray outcomePrizes;
	
	private int phase;
	/**
	 * Seconds left in the spin animation; showReelResult sets it to 2 and onUpdate counts it down.
	 */
	private float timer;
	/**
	 * Seconds spent in RESULT_PHASE; after 5 the machine idles again, which matches the 5-second
	 * popup in showResult.
	 */
	private float elapsed;
	/**
	 * True from reel stop until showResult finishes, and it makes canSpin return true even with no
	 * credits.
	 */
	private boolean busy;
	private ItemData prize;
	/**
	 * Outcome drawn by spin and pending until showResult clears it; while it is non-null, spin
	 * does nothing.
	 */
	private Outcome currentOutcome;
	
	public SlotMachine(SpriteLibrary assets) {
		super();
		
		state = SpatialGrid.EMPTY_PROBE;
		
		this.prize = null;
		this.stage = 0;
		
		busy = false;
		this.timer = 0;
		this.elapsed = 0;
		
		this.assets = assets;
		
		reelIndices = new int[3];
		for (int i = 0; i < 3; i++)
			reelIndices[i] = (int)(Math.random() * this.assets.slotSymbolFrames().length);
		
		random = new Random();
		outcomes = new ArrayList<Outcome>();
		currentOutcome = null;
		
		outcomePrizes = new SparseIntArray();
		
		// The machine starts fully charged with seven credits.
		stage = kStages;
		prize = null;
		this.phase = WAIT_PHASE;
		busy = false;
		
		buildOutcomes();
	}
	
	/**
	 * Adds one digit sprite per decimal digit of price as children of receiver, centred
	 * horizontally, with neighbouring digits overlapping by 4 pixels. Digits are counted by
	 * growing pv in powers of ten: 7 gives one digit, 120 gives three, and 0 gives none, so
	 * nothing is drawn.
	 */
	private void drawPrice(int price, CCSprite receiver) {
		int digits = 0;
		int pv = 1;
		float width = receiver.contentSize().width;		// center prize price
		float requiredWidth = 0;
		
		ArrayList<CCSprite> pool = new ArrayList<CCSprite>();
		
		while (pv <= price) {
			digits++;
			pv*=10;
		}
		
		pv = 1;
		for (int i = 0; i < digits; i++) {
			CCSprite digit = CCSprite.spriteWithSpriteFrameName("shop_price_" + ((price/pv)%10) + ".png");
			digit.setAnchorPoint(1, 0);
			pool.add(digit);
			requiredWidth += digit.contentSize().width-4;
			pv*=10;
		}
		
		// When the digits are narrower than the receiver, width moves left by half the slack and
		// becomes the right edge of a centred number; a 40-wide receiver and one 12-wide digit (8
		// after overlap) give 40 + (8 - 40)/2 = 24.
		if (requiredWidth < receiver.contentSize().width) {
			width += (requiredWidth - receiver.contentSize().width)/2;
		}
		
		int size = pool.size();
		// The sprites were made least significant digit first, so placing them right to left from
		// that edge leaves them in reading order.
		for (int i = 0; i < size; i++) {
			CCSprite s = pool.get(i);
			s.setPosition(width + 2, 2);
			receiver.addChild(s, 2);
			width -= s.contentSize().width-4;
		}
	}
	
	/**
	 * A pattern with three equal symbols is a triple, the jackpot (challenge 83). Any finished
	 * outcome marks the machine busy until showResult.
	 */
	private void checkJackpot() {
		if (currentOutcome != null) {
			int[] p = currentOutcome.pattern;
			// Only the fully fixed triple patterns pass, because a -1 wildcard never equals a
			// symbol; symbols that were later drawn from a pool are not checked.
			if (p[0] == p[1] && p[1] == p[2]) {
				this.node.scene.effects.play(83);
			}
			this.busy = true;
		}
	}
	
	/**
	 * Does nothing while an outcome is pending or when no credits are left. Otherwise it plays a
	 * distance-limited sound, spends a credit through setStage so a counter light goes out, draws
	 * an outcome and a random reel order, and starts the reel animation; busy is set later, when
	 * onUpdate stops the reels.
	 */
	public void spin(BattleUnit who) {
		// step 1: play symbols
		if (this.currentOutcome == null && this.stage > 0) {
			
			int dl = SoundManager.getInstance().getDistanceLimit(this, 60);
			SoundManager.getInstance().playRandomSound(SoundManager.slotPlaySoundIds, false, this, 1, 0, dl);
			
			this.setStage(this.stage-1);
			
			// With 178 list entries in total, the 1,1,1 triple is drawn 1 time in 178 and the
			// 0,0,0 triple 10 times in 178.
			this.currentOutcome = outcomes.get(random.nextInt(outcomes.size()));
			Outcome o = currentOutcome;
			int pv = this.random.nextInt(permutations.length);
			int[] p = o.pattern;
			showReelResult(p[permutations[pv][0]], p[permutations[pv][1]], p[permutations[pv][2]]);
		}
	}
	
	/**
	 * Either branch leaves a fresh resultSprite on the background. Afterwards the prize, outcome
	 * and busy flag are cleared, RESULT_PHASE starts its 5-second count, and the win lamp blinks.
	 */
	public void showResult(BattleUnit who) {
		// step 2: show prize
		if (this.resultSprite != null) {
			this.resultSprite.removeFromParentAndCleanup(true);
			this.resultSprite = null;
		}
		
		// SparseIntArray.get returns 0 for unknown ids; buildOutcomes maps every id from 1 to 18,
		// and ids 13 and 14 carry -120.
		if (this.outcomePrizes.get(this.currentOutcome.id) == -120) {
			int num = 0;
			
			// Outcome 13 gives 3 and outcome 14 gives 7; any other id mapped to -120 would give 0,
			// which spawns nothing and draws no digits.
			switch (this.currentOutcome.id) {
			case 13:
				num = 3;
				break;
			case 14:
				num = 7;
				break;
			}
			
			for (int i = 0; i < num; i++) {
				// Each text appears at a random offset within 10 units of the machine on both
				// axes.
				float xpos = (random.nextFloat()*20.0f-10.0f);
				float ypos = (random.nextFloat()*20.0f-10.0f);
				this.node.scene.spawnText(
						this.node.getPosition().x + xpos, 
						this.node.getPosition().y + ypos, 
						10);
			}
			this.resultSprite = CCSprite.spriteWithSpriteFrameName("fx10_01.png");
			drawPrice(num, this.resultSprite);
			
		} else {
		
			this.busy = true;
			// load prize based on [outcome -> prizeId] mapping
			prize = ProgressRegistry.getInstance().findItem(this.outcomePrizes.get(this.currentOutcome.id));
			prize.onHitDetailed(this.node.scene, this.node.scene.spriteLibrary, who, this);
			Log.d("slotmachine", "you won a " + prize.getTitle());
			
			this.resultSprite = CCSprite.spriteWithSpriteFrame(prize.getFrame());
		}
		this.resultSprite.setPosition(30, 75);
		this.resultSprite.setAnchorPoint(0.5f, 0.5f);
		this.resultSprite.setScale(0);
		// Popup timeline: a 0.5 s elastic grow, two 1 s pulses down to 0.8 and back to 1, then a
		// 0.5 s shrink to 0. That is 5 s in total, the same span onUpdate waits in RESULT_PHASE.
		this.resultSprite.runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.actionWithAction(CCActionEase.CCEaseElasticOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1)
				),
				CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 0.8f)
				),
				CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 1)
				),
				CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 0.8f)
				),
				CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1f, 1)
				),
				CCActionEase.actionWithAction(CCActionEase.CCEaseSineIn.class,
						CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0)
				),
				null
		));
		background.addChild(this.resultSprite);
		
		// Clearing these lets the next spin draw a new outcome and ends the busy state reported by
		// isAnimating and canSpin.
		this.prize = null;
		this.currentOutcome = null;
		this.busy = false;
		
		this.phase = RESULT_PHASE;
		
		elapsed = 0;
		
		startBlink();
		
		int dl = SoundManager.getInstance().getDistanceLimit(this, 60);
		SoundManager.getInstance().playRandomSound(SoundManager.slotWinSoundIds, false, this, 1, 0, dl);
	}
	
	public boolean isAnimating() {
		return this.busy;
	}
	
	/**
	 * True with at least one credit while idle in WAIT_PHASE, or while stopped reels wait for
	 * showResult. False during the spin animation and during the result phase.
	 */
	public boolean canSpin() {
		return ((this.stage > 0) && (this.phase == WAIT_PHASE)) || this.busy;
	}
	
	/**
	 * Credit capacity; matches the seven counter lights in lightPositions.
	 */
	private static final int kStages = 7;
	
	/* MapObjectBehavior overrides */
	
	@Override
	public CGGeometry.CGPoint getPosition() {
		return this.node.screenPos;
	}

	@Override
	public float hitDistance(float x, float y) {
		// Measures from the middle of the node's box, using screenPos as its horizontal centre and
		// bottom edge. A point inside the box returns the squared distance, and a point outside
		// returns infinity, so any finite distance compares smaller.
		CGGeometry.CGPoint position = this.node.screenPos;
		CGGeometry.CGSize size = this.node.contentSize();
		float dx = x - position.x;
		float dy = y - position.y - size.height * 0.5f;
		float rs = dx * dx + dy * dy;
		
		if (Math.abs(dx) < size.width / 2 && Math.abs(dy) < size.height/2)
			return rs;
		else
			return Float.POSITIVE_INFINITY;
	}

	@Override
	public short getTypeId() {
		return 19;
	}
	
	@Override
	public void onCleanup() {
		// Removes this machine's probe from the spatial grid before the base cleanup.
		this.node.scene.grid.clearProbe(body, state, 1);
		super.onCleanup();
	}
	
	@Override
	public void onPositionUpdated() {
		super.onPositionUpdated();
		// updateProbe returns the probe to keep, and it must be passed back on the next move or on
		// cleanup.
		state = this.node.scene.grid.updateProbe(body, state, 1);
	}
	
	@Override
	public void onFinished(Effect what) {
		
	}
	
	/**
	 * Builds the sprite tree on the node. The stage is forced to 7 first so every counter light
	 * starts lit and the indicator shows 7. setStage then walks it back to the saved value,
	 * turning lights off one by one and starting the zero-credit blink if that value is 0.
	 */
	@Override
	public void onAttached() {
		final int _TMP = this.stage;
		this.stage = 7;
		this.node.slotIndex = 1;
		this.node.priority = 0;
		this.node.hitWidth = 5;
		this.node.hitHeight = 5 * 5;
		this.node.visible = true;
		
		if (this.body == null)
			this.body = this.new SlotBody();
		
		this.background = CCSprite.spriteWithSpriteFrame(assets.slotMachineFrame());
		this.background.setAnchorPoint(0, 0);
		// The node takes the background's size, which hitDistance uses as the touch box.
		this.node.setContentSize(this.background.contentSize().width,this.background.contentSize().height);
		this.node.addChild(this.background, 1);
		
		this.glow = CCSprite.spriteWithSpriteFrame(this.assets.slotCrankFrames()[0]);
		this.glow.setAnchorPoint(0, 0);
		this.background.addChild(this.glow, -2);
		this.highlight = CCSprite.spriteWithSpriteFrame(this.assets.slotCrankOneBFrame());
		this.highlight.setAnchorPoint(0, 0);
		startGlowFade();
		this.glow.addChild(this.highlight);
		
		// Each reel owns four consecutive frames: an idle frame at 4*i followed by three spinning
		// frames. The light count comes from this array, while reelIndices and showReelResult
		// assume three reels, so the array has to hold twelve frames.
		this.reelLights = new CCSprite[this.assets.slotReelFrames().length/4];
		for (int i = 0, l = this.reelLights.length; i < l; i++) {
			this.reelLights[i] = CCSprite.spriteWithSpriteFrame(this.assets.slotReelFrames()[4*i]);
			this.reelLights[i].setAnchorPoint(0, 0);
			this.reelLights[i].setColor(colorTable[this.reelIndices[i]][0], colorTable[this.reelIndices[i]][1], colorTable[this.reelIndices[i]][2]);
			this.background.addChild(
					this.reelLights[i], -1
			);
		}
		
		this.spinner = CCSprite.spriteWithSpriteFrame(this.assets.slotStarFrames()[0]);
		this.spinner.setAnchorPoint(0, 0);
		this.background.addChild(this.spinner, 1);
		
		this.indicator = CCSprite.spriteWithSpriteFrame(this.assets.slotNumberFrames()[this.stage]);
		this.indicator.setAnchorPoint(0, 0);
		this.background.addChild(this.indicator, 2);
		
		this.reelSymbols = new CCSprite[3];
		for (int i = 0; i < 3; i++) {
			this.reelSymbols[i] = CCSprite.spriteWithSpriteFrame(this.assets.slotSymbolFrames()[this.reelIndices[i]]);
			this.reelSymbols[i].setPosition(reelPositions[i][0], reelPositions[i][1]);
			this.reelSymbols[i].setAnchorPoint(0, 0);
			this.background.addChild(this.reelSymbols[i], 3);
		}
		
		this.lampOn = CCSprite.spriteWithSpriteFrame(this.assets.slotLightsFrames()[0]);
		this.lampOn.setAnchorPoint(0, 0);
		this.background.addChild(this.lampOn, 4);
		// lampBlink is a child of lampOn, so it can only be seen while lampOn is visible.
		this.lampBlink = CCSprite.spriteWithSpriteFrame(this.assets.slotLightsFrames()[1]);
		this.lampBlink.setAnchorPoint(0, 0);
		this.lampBlink.setVisible(false);
		this.lampOn.addChild(lampBlink);
		
		startIdleLamp();
		
		if (this.node.scene.getMoney() == 15) {
			CCSpriteFrame[] sframes = assets.androidSlotFrames();
			this.decorations = new CCSprite[sframes.length];
			
			for (int i = 0, l = this.decorations.length; i < l; i++) {
				this.decorations[i] = CCSprite.spriteWithSpriteFrame(sframes[i]);
				this.decorations[i].setAnchorPoint(0, 0);
				this.background.addChild(this.decorations[i], 5);
			}
		}
		
		this.counterLights = new CCSprite[lightPositions.length];
		for (int i = 0, l = lightPositions.length; i < l; i++) {
			int offset = 0;
			// Every light starts lit because stage is 7 at this point; the setStage call at the
			// end turns off the surplus.
			if (i < this.stage) offset = 1;
			this.counterLights[i] = CCSprite.spriteWithSpriteFrame(this.assets.slotLightFrames()[offset]);
			this.counterLights[i].setPosition(lightPositions[i][0], lightPositions[i][1]);
			this.counterLights[i].setAnchorPoint(0, 0);
			this.background.addChild(this.counterLights[i], 6);
		}
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(assets.itemShadowFrame());
		shadow.setAnchorPoint(0.5f, 0.5f);
		shadow.setPosition(-10, 8);
		shadow.setOpacity(50);
		shadow.setScale(1.75f);
		this.node.overlay = CCNode.node(CCNode.class);
		this.node.overlay.addChild(shadow, 1);
		this.node.overlayScaleY = 1;
		this.node.scheduleUpdate();
		
		this.setStage(_TMP);
	}
	
	/**
	 * Fills each -1 with a random symbol from the pending outcome's pool, so a drawn symbol may
	 * repeat a fixed one. It stores the final symbols in reelIndices and sets their frames while
	 * the sprites stay hidden, then starts a looping three-frame light per reel and the crank
	 * animation. The symbols appear only when onUpdate sees the 2-second timer expire in
	 * SPIN_PHASE.
	 */
	private void showReelResult(int t0, int t1, int t2) {
		// animate slot machine kinematics
		
		if (t0 == -1) { final int[] pool = this.currentOutcome.pool; t0 = pool[random.nextInt(pool.length)]; }
		if (t1 == -1) { final int[] pool = this.currentOutcome.pool; t1 = pool[random.nextInt(pool.length)]; }
		if (t2 == -1) { final int[] pool = this.currentOutcome.pool; t2 = pool[random.nextInt(pool.length)]; }
		
		this.timer = 2;
		
		for (int i = 0; i < 3; i++) {
			int ft;
			switch (i) {
			case 0: ft = t0; break;
			case 1: ft = t1; break;
			case 2: ft = t2; break;
			default: ft = 0; break;
			}

			reelSymbols[i].setVisible(false);
			reelSymbols[i].setDisplayFrame(this.assets.slotSymbolFrames()[ft]);
			reelIndices[i] = ft;
			
			{
				ArrayList<CCSpriteFrame> lightAnimFrames = new ArrayList<CCSpriteFrame>();
				int off = (i*4);
				lightAnimFrames.add(this.assets.slotReelFrames()[off+1]);
				lightAnimFrames.add(this.assets.slotReelFrames()[off+2]);
				lightAnimFrames.add(this.assets.slotReelFrames()[off+3]);
				// White tint while spinning; onUpdate restores the symbol's colorTable tint when
				// the reel stops.
				this.reelLights[i].setColor(0xff, 0xff, 0xff);
				this.reelLights[i].runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, lightAnimFrames, 0.1f), false)
				));
			}
			
			{
				// Crank frames 0,1,2,1,0 at 0.1 s each make a 0.5 s swing that ends on the frame
				// it started from.
				ArrayList<CCSpriteFrame> glowAnimFrames = new ArrayList<CCSpriteFrame>();
				glowAnimFrames.add(this.assets.slotCrankFrames()[0]);
				glowAnimFrames.add(this.assets.slotCrankFrames()[1]);
				glowAnimFrames.add(this.assets.slotCrankFrames()[2]);
				glowAnimFrames.add(this.assets.slotCrankFrames()[1]);
				glowAnimFrames.add(this.assets.slotCrankFrames()[0]);
				this.glow.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, glowAnimFrames, 0.1f), false));
			}
			
			this.highlight.setOpacity(0);
		}
		
		this.phase = SPIN_PHASE;
	}
	
	// creates the weighted outcome table
	private void buildOutcomes() {
	
		// weight 10
		Outcome o0 = new Outcome(
				new int[]{0,0,0},
				new int[]{},
				1,
				10
		);
		// The empty-bodied loop adds the same Outcome object weight times; the weights across all
		// outcomes sum to 178.
		for (int i = 0; i < o0.weight; outcomes.add(o0), i++);
		this.outcomePrizes.put(1, 3);
		
		// weight 15
		Outcome o3 = new Outcome(
				new int[]{0,0,-1},
				new int[]{3,4,1,5,2},
				2,
				15
		);
		for (int i = 0; i < o3.weight; outcomes.add(o3), i++);
		this.outcomePrizes.put(2, 37);
		
		// weight 10
		Outcome o2 = new Outcome(
				new int[]{0,2,-1},
				new int[]{4,3},
				3,
				10
		);
		for (int i = 0; i < o2.weight; outcomes.add(o2), i++);
		this.outcomePrizes.put(3, 26);
		
		// weight 10
		Outcome o4 = new Outcome(
				new int[]{2,2,-1},
				new int[]{3,4,1,5,0},
				4,
				10
		);
		for (int i = 0; i < o4.weight; outcomes.add(o4), i++);
		this.outcomePrizes.put(4, 17);
		
		// weight 2
		Outcome o6 = new Outcome(
				new int[]{2,2,2},
				new int[]{},
				5,
				2
		);
		for (int i = 0; i < o6.weight; outcomes.add(o6), i++);
		this.outcomePrizes.put(5, 18);
		
		// weight 10
		Outcome o7 = new Outcome(
				new int[]{5,2,-1},
				new int[]{4,1},
				6,
				10
		);
		for (int i = 0; i < o7.weight; outcomes.add(o7), i++);
		this.outcomePrizes.put(6, 40);
		
		// weight 15
		Outcome o12 = new Outcome(
				new int[]{5,5,-1},
				new int[]{3,4,1,2,0},
				7,
				15
		);
		for (int i = 0; i < o12.weight; outcomes.add(o12), i++);
		this.outcomePrizes.put(7, 10);
		
		// weight 10
		Outcome o13 = new Outcome(
				new int[]{5,5,5},
				new int[]{},
				8,
				10
		);
		for (int i = 0; i < o13.weight; outcomes.add(o13), i++);
		this.outcomePrizes.put(8, 43);
		
		// weight 10
		Outcome o10 = new Outcome(
				new int[]{5,3,-1},
				new int[]{0,1},
				9,
				10
		);
		for (int i = 0; i < o10.weight; outcomes.add(o10), i++);
		this.outcomePrizes.put(9, 50);
		
		// weight 15
		Outcome o5 = new Outcome(
				new int[]{3,3,-1},
				new int[]{0,2,5,4,1},
				10,
				15
		);
		for (int i = 0; i < o5.weight; outcomes.add(o5), i++);
		this.outcomePrizes.put(10, 11);
		
		// weight 10
		Outcome o8 = new Outcome(
				new int[]{3,3,3},
				new int[]{},
				11,
				10
		);
		for (int i = 0; i < o8.weight; outcomes.add(o8), i++);
		this.outcomePrizes.put(11, 45);
		
		// weight 10
		Outcome o11 = new Outcome(
				new int[]{4,3,-1},
				new int[]{0,2},
				12,
				10
		);
		for (int i = 0; i < o11.weight; outcomes.add(o11), i++);
		this.outcomePrizes.put(12, 32);
		
		// weight 10 - spawns 3
		Outcome o14 = new Outcome(
				new int[]{4,4,-1},
				new int[]{1,0,2,5,3},
				13,
				10
		);
		for (int i = 0; i < o14.weight; outcomes.add(o14), i++);
		// -120 sends showResult down the text-spawning path instead of an item lookup.
		this.outcomePrizes.put(13, -120);
		
		// weight 10 - spawns 7
		Outcome o15 = new Outcome(
				new int[]{4,4,4},
				new int[]{},
				14,
				10
		);
		for (int i = 0; i < o15.weight; outcomes.add(o15), i++);
		this.outcomePrizes.put(14, -120);
		
		// weight 10
		Outcome o9 = new Outcome(
				new int[]{1,4,-1},
				new int[]{2,5},
				15,
				10
		);
		for (int i = 0; i < o9.weight; outcomes.add(o9), i++);
		this.outcomePrizes.put(15, 7);
		
		// weight 10
		Outcome o17 = new Outcome(
				new int[]{1,1,-1},
				new int[]{2,5,0,3,4},
				16,
				10
		);
		for (int i = 0; i < o17.weight; outcomes.add(o17), i++);
		this.outcomePrizes.put(16, 15);
		
		// weight 1
		Outcome o18 = new Outcome(
				new int[]{1,1,1},
				new int[]{},
				17,
				1
		);
		for (int i = 0; i < o18.weight; outcomes.add(o18), i++);
		this.outcomePrizes.put(17, 33);
		
		// weight 10
		Outcome o16 = new Outcome(
				new int[]{1,0,-1},
				new int[]{3,5},
				18,
				10
		);
		for (int i = 0; i < o16.weight; outcomes.add(o16), i++);
		this.outcomePrizes.put(18, 48);			
	}

	/**
	 * Stops both lamp sprites, hides the blink layer and swaps lampOn between its two light frames
	 * every second, endlessly. It runs at attach and again when RESULT_PHASE ends.
	 */
	private void startIdleLamp() {
		this.lampOn.stopAllActions();
		this.lampOn.setVisible(true);
		this.lampBlink.stopAllActions();
		this.lampBlink.setVisible(false);
		ArrayList<CCSpriteFrame> lampFrames = new ArrayList<CCSpriteFrame>();
		lampFrames.add(this.assets.slotLightsFrames()[0]);
		lampFrames.add(this.assets.slotLightsFrames()[1]);
		this.lampOn.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						CCAnimation.animationWithFrames(CCAnimation.class, lampFrames, 1), false
				)
		));
	}
	
	/**
	 * Win display: both lamps show for 0.1 s and hide for 0.1 s in a 0.2 s loop that runs until
	 * startIdleLamp stops it.
	 */
	private void startBlink() {
		this.lampOn.stopAllActions();
		this.lampOn.setVisible(true);
		this.lampBlink.stopAllActions();
		this.lampBlink.setVisible(true);
		// Set to the first frame because the idle animation may have left the other frame showing.
		this.lampOn.setDisplayFrame(this.assets.slotLightsFrames()[0]);
		this.lampOn.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCSequence.actions(
						CCAction.action(CCActionInstant.CCShow.class),
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						CCAction.action(CCActionInstant.CCHide.class),
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						null
				)
		));
		this.lampBlink.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCSequence.actions(
						CCAction.action(CCActionInstant.CCShow.class),
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						CCAction.action(CCActionInstant.CCHide.class),
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
						null
				)
		));
	}
	
	/**
	 * Endless 1.5 s cycle: 0.5 s wait, 0.25 s fade in, 0.5 s wait, 0.25 s fade out.
	 */
	private void startGlowFade() {
		this.highlight.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
				CCActionInterval.CCSequence.actions(
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
						CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
								CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f)
						),
						CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
						CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
								CCActionInterval.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f)
						),
						null
				)
		));
	}
	
	/**
	 * Moves the credit count one step at a time toward the target so that every counter light in
	 * between is updated; targets outside 0..kStages are ignored.
	 */
	private void setStage(int stage) {
		if (stage < 0 || stage > kStages) return;
		
		// Going down hides the highlight and turns off each light left behind. Reaching zero
		// starts a 1 s alternation of the indicator between its two zero frames and of the spinner
		// between its star frames, which lasts until credits are added.
		while (this.stage > stage) {
			this.stage--;
			highlight.setVisible(false);
			this.counterLights[this.stage].setDisplayFrame(this.assets.slotLightFrames()[0]);
			
			if (this.stage == 0) {
				ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
				frames.add(this.assets.slotNumber0bFrame());
				frames.add(this.assets.slotNumberFrames()[0]);
				this.indicator.runAction(
						CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
								CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, frames, 1), false)
					)
				);
				ArrayList<CCSpriteFrame> spinnerFrames = new ArrayList<CCSpriteFrame>();
				spinnerFrames.add(this.assets.slotStarFrames()[0]);
				spinnerFrames.add(this.assets.slotStarFrames()[1]);
				this.spinner.runAction(
						CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
								CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, spinnerFrames, 1), false)
					)
				);
			} else {
				indicator.stopAllActions();
				indicator.setDisplayFrame(assets.slotNumberFrames()[this.stage]);
			}
		}
		
		// Going up first stops the indicator and spinner, ending any zero-credit blinking, and
		// gives the spinner a 0.3 s flick. The light at the old stage is lit before stage grows,
		// so going from 2 to 3 lights counter light 2.
		while (this.stage < stage) {
			indicator.stopAllActions();
			spinner.stopAllActions();
			spinner.setDisplayFrame(assets.slotStarFrames()[0]);
			ArrayList<CCSpriteFrame> actionFrames = new ArrayList<CCSpriteFrame>();
			actionFrames.add(assets.slotStarFrames()[0]);
			actionFrames.add(assets.slotStarFrames()[1]);
			actionFrames.add(assets.slotStarFrames()[0]);
			spinner.runAction(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, CCAnimation.animationWithFrames(CCAnimation.class, actionFrames, 0.1f), false));
			this.counterLights[this.stage].setDisplayFrame(this.assets.slotLightFrames()[1]);
			this.stage++;
			
			indicator.setDisplayFrame(assets.slotNumberFrames()[this.stage]);
		}
	}
	
	/**
	 * Buys one credit for one happy point. Nothing happens without points or when all seven
	 * credits are already held, and effect 80 plays when the seventh credit is added.
	 */
	private void onLeverPulled() {
		// lever pulled
		if (this.node.scene.happyPoints.getPoints() <= 0 || this.stage >= kStages) return;
		
		SoundManager.getInstance().playRandomSound(SoundManager.slotFeedSoundIds, false, this, 1, 0, 90);
		
		this.node.scene.happyPoints.subtractPoints(1);
		
		setStage(this.stage+1);
		
		if (this.stage == kStages) {
			this.node.scene.effects.play(80);
		}
	}
	
	// mx becomes infinite once the touch has moved too far to count as a pull
	private float mx, my;
	
	/**
	 * A touch whose total movement stayed within 20 units pulls the lever with haptic feedback; a
	 * touch that moved further does nothing.
	 */
	@Override
	public void onReset() {
		if (Float.isInfinite(mx)) return;
		
		HapticLayer.getInstance().playDefault();
		onLeverPulled();
	}

	@Override
	public void onMoved(float x, float y) {
		// Moves add up, so the test applies to the total drag: moves of 12 and then 10 along x
		// give 22 squared, which is 484 > 400, so the touch is cancelled.
		if (Float.isInfinite(mx)) return;
		mx += x; my += y;
		
		if (mx*mx + my*my > 20*20) {
			mx = Float.POSITIVE_INFINITY;
		}
	}

	@Override
	public boolean isTouched(float x, float y) {
		// Each new touch resets the drag total and always reports a hit.
		mx = my = 0;
		return true;
	}
	
	/**
	 * Reads stage and then the three reel symbols, the same order writeState uses. Only fields
	 * change, so the sprites show the stage only once setStage runs, as onAttached does with the
	 * stored value; reel values must stay within 0..5 for the frame and tint lookups.
	 */
	@Override
	public void readState(DataInputStream in) throws IOException {
		stage = in.readInt();
		for (int i = 0; i < 3; i++) reelIndices[i] = in.readInt();
	}
	
	@Override
	public void writeState(DataOutputStream out) throws IOException {
		out.writeInt(stage);
		for (int i = 0; i < 3; i++) out.writeInt(reelIndices[i]);
	}
	
	/**
	 * Returns at once when idle in WAIT_PHASE. RESULT_PHASE counts 5 s and then restores the
	 * highlight and the idle lamp. Otherwise the spin timer counts down; once it reaches zero in
	 * SPIN_PHASE, the symbols appear, the lights return to their idle frames tinted per symbol,
	 * and checkJackpot marks the result as pending.
	 */
	@Override
	public void onUpdate(float dt) {
		
		if (phase == WAIT_PHASE && this.prize == null) return;
		
		if (phase == RESULT_PHASE) {
			elapsed += dt;
			
			if (elapsed >= 5) {
				phase = WAIT_PHASE;
				highlight.setVisible(true);
				startIdleLamp();
			}
			return;
		}
		
		this.timer -= dt;
		if (this.prize != null && this.phase == WAIT_PHASE && this.timer < -5.0f) {
			this.prize = null;
		}
		
		if (this.timer <= 0 && this.phase == SPIN_PHASE) {
			this.phase = WAIT_PHASE;
			
			for (int i = 0; i < 3; i++) {
				this.reelSymbols[i].setVisible(true);
				this.reelLights[i].stopAllActions();
				this.reelLights[i].setDisplayFrame(this.assets.slotReelFrames()[4*i]);
				this.reelLights[i].setColor(colorTable[this.reelIndices[i]][0], colorTable[this.reelIndices[i]][1], colorTable[this.reelIndices[i]][2]);
			}
			
			checkJackpot();
		}
	}
	
	/* a slot machine's body */
	public class SlotBody implements Movable {

		/**
		 * Movable adapter passed to the spatial grid probe. It reports the machine's logical
		 * position, returns fixed values for everything else and ignores setTarget.
		 */
		SlotBody() {
			
		}
		
		public MapObjectNode getNode() {
			return SlotMachine.this.node;
		}

		@Override
		public CGGeometry.CGPoint getPosition() {
			return SlotMachine.this.node.logicPos;
		}

		@Override
		public float getX() {
			return 0;
		}

		@Override
		public float getY() {
			return 900;
		}

		@Override
		public void setTarget(Movable target) {
			/* nothing */
		}

		@Override
		public boolean isAlive() {
			return false;
		}

		@Override
		public float getSpeed() {
			return 30;
		}

		@Override
		public int getKind() {
			return 0;
		}
		
	}
}
