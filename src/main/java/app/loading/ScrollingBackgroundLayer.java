/*
 * Builds and animates a scrolling backdrop of two gradient quads, three tiled strips, a rotating
 * corner icon, 20 clouds, 50 grass sprites with shadows and 15 walking sheep, and plays a looping
 * sound. init builds every piece and then calls start, which starts the icon rotation, schedules
 * update and requests the sound. cleanup calls stop, and onEnter restarts the layer when it is
 * paused. Each frame, update drifts the clouds, lets each sheep choose its next state and moves
 * the walking ones, and advances the sound fade. A horizontal scroll position is held in
 * scrollOffset: setScrollOffset shifts clouds, sheep and grass by the change and passes the strips
 * offsets derived from the new value, and scrollTo animates it through ScrollToAction.
 */
package app.loading;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import app.audio.Effect;
import app.audio.SoundManager;
import app.scenery.GradientQuad;
import app.actions.ActionFactory;

import java.util.ArrayList;

/**
 * Child z-orders set the layering: upper quad -15, corner icon -10, lower quad -5, strips -4 to
 * -2, and sheep and grass at 1000 minus their rounded y, so lower ones draw in front. Clouds are
 * placed above 1000.
 */
public class ScrollingBackgroundLayer extends CCLayer {
	
	/**
	 * Sheep made of body, tail, head, eye and shadow sprites that switches between standing
	 * (direction 0) and walking (-1 or 1). Its update is called from the layer's update each
	 * frame, which also moves it while it walks.
	 */
	private class SheepSprite extends CCNode {

		CCSprite body, tail, head, eye, shadow;
		ActionFactory bodyAction, eyeAction;
		private CCSpriteFrame standFrame;
		private CCSpriteFrame headFrame;
		/**
		 * 0 means standing. Walking sets -1 or 1, which signs scaleX; in the layer's update, 1
		 * moves the sheep toward negative x and -1 toward positive x.
		 */
		private int              direction = 0;
		float scale = 1;
		
		/**
		 * Seconds until the next random state change. Starting at 0 makes the first update choose
		 * a state at once.
		 */
		private float blinkTimer = 0;
		
		public int getDirection() {
			return direction;
		}
		
		/**
		 * Plays the one-shot blink only while walking, because a standing sheep has its eye
		 * hidden.
		 */
		public void startEyeAction() {
			if (direction != 0) {
				runAction(eyeAction);
			};
		}
		
		/**
		 * Starts the walk only from standing, so a repeated call cannot run bodyAction twice. The
		 * sign of the new direction flips the node horizontally through scaleX.
		 */
		public void startWalking() {
			if (direction == 0) {
				runAction(bodyAction);
				// random direction
				direction = (Math.random() < 0.5) ? -1 : 1;
				setScaleX(scale * direction);
			}
		}
		
		/**
		 * Returns to the standing pose. Both actions stop, and the frames and child positions the
		 * walk animations changed are reset to their init values. The eye stays hidden until
		 * bodyAction's show runs again.
		 */
		public void stopWalking() {
			if (direction != 0) {
				direction = 0;
				stopAction(bodyAction);
				stopAction(eyeAction);
				// show standing sprite
				body.setDisplayFrame(standFrame);
				head.setDisplayFrame(headFrame);
				head.setPosition(37.5f, 35);
				tail.setPosition(80, 25);
				eye.setVisible(false);
			}
		}

		/**
		 * Stops any walk before removal and sets a short timer, so once the sheep is updated again
		 * it picks a new state after 0.1 seconds.
		 */
		@Override
		public void cleanup() {
			stopWalking();
			blinkTimer = 0.1f;
			super.cleanup();
		}

		/**
		 * Reads scale, so createSheep must set it before calling init. The shadow is drawn behind
		 * the body, the tail behind it and the head in front, and the eye sits on the head, so
		 * moving the head carries the eye.
		 */
		@Override
		public void init() {
			super.init();

			standFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_standing01.png");
			headFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_selected_h01.png");
			body = CCSprite.spriteWithSpriteFrame(standFrame);
			body.setAnchorPoint(0.5f, 0.0f);
			tail = CCSprite.spriteWithSpriteFrameName("pause_tail01_normal.png");
			tail.setPosition(80, 25);
			head = CCSprite.spriteWithSpriteFrameName("menu_walking_h02.png");
			head.setPosition(37.5f, 35);
			eye = CCSprite.spriteWithSpriteFrameName("menu_walking_e01_open.png");
			eye.setAnchorPoint(0.0f, 0.0f);
			shadow = CCSprite.spriteWithSpriteFrameName("pause_shadow.png");
			shadow.setAnchorPoint(0.4f, 0.25f);
			shadow.setScale(0.75f);
			shadow.setOpacity(50);
			addChild(body, 5);
			addChild(shadow, -1);
			body.addChild(tail, -1);
			body.addChild(head, 1);
			head.addChild(eye, 1);

			// mirror
			setScaleX(-scale);
			setScaleY(scale);
			
			// Runs last because bodyAction and eyeAction target the child sprites created above.
			loadAnimations();
		}

		/**
		 * Endless bob: each cycle moves by (-1,-2) and back, then by (1,-2) and back, so it ends
		 * where it started. Four steps of 0.13 s give a 0.52 s cycle, the same length as four walk
		 * frames at 0.13 s each.
		 */
		private CCRepeatForever createBobAction() {
			float duration = 0.13f;
			// CCMoveTo's factory is called with CCMoveBy.class, so the result is a relative move
			// that reverse can undo.
			CCMoveBy b1 = CCMoveTo.actionWithDuration(CCMoveBy.class, duration, -1, -2);
			CCMoveBy b2 = CCMoveTo.actionWithDuration(CCMoveBy.class, duration, 1, -2);
			CCSequence s = CCSequence.actions(b1, b1.reverse(), b2, b2.reverse());
			return CCRepeatForever.actionWithAction(CCRepeatForever.class, s);
		}

		/**
		 * Same pattern at half the step time, a 0.26 s cycle: up 2 and back, then down 2 and back,
		 * with each -0.5 x shift undone by its reverse.
		 */
		private CCRepeatForever createWobbleAction() {
			float duration = 0.065f;
			CCMoveBy b1 = CCMoveTo.actionWithDuration(CCMoveBy.class, duration, -0.5f, 2);
			CCMoveBy b2 = CCMoveTo.actionWithDuration(CCMoveBy.class, duration, -0.5f, -2);
			CCSequence s = CCSequence.actions(b1, b1.reverse(), b2, b2.reverse());
			return CCRepeatForever.actionWithAction(CCRepeatForever.class, s);
		}
		
		/**
		 * Each animation is built once and stored in the shared cache under a fixed name. Later
		 * sheep find it there and only wrap it in new action objects of their own.
		 */
		private void loadAnimations() {
			CCAnimation bodyAnimation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_body");
			if (bodyAnimation == null) {
				String[] frameNames = {
						"menu_walking01.png",
						"menu_walking02.png",
						"menu_walking03.png",
						"menu_walking04.png"
				};
				ArrayList<CCSpriteFrame> bodyFrames = new ArrayList<CCSpriteFrame>();
				for (String frameName : frameNames) {
					bodyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
				}
				float duration = 0.13f;
				bodyAnimation = CCAnimation.animationWithFrames(CCAnimation.class, bodyFrames, duration);
				CCAnimationCache.sharedAnimationCache().addAnimation(bodyAnimation, "menu_sheep_body");
			}
			CCAnimate s1 = CCAnimate.actionWithAnimation(CCAnimate.class, bodyAnimation, false);
			CCRepeatForever bodyAnimAction = CCRepeatForever.actionWithAction(CCRepeatForever.class, s1);
			
			CCAnimation headAnimation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_head");
			if (headAnimation == null) {
				String[] frameNames = {
						"menu_walking_h01.png",
						"menu_walking_h02.png",
						"menu_walking_h03.png",
						"menu_walking_h04.png"
				};
				ArrayList<CCSpriteFrame> headFrames = new ArrayList<CCSpriteFrame>();
				for (String frameName : frameNames) {
					headFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
				}
				float duration = 0.13f;
				headAnimation = CCAnimation.animationWithFrames(CCAnimation.class, headFrames, duration);
			
				CCAnimationCache.sharedAnimationCache().addAnimation(headAnimation, "menu_sheep_head");
			}
			CCAnimate s2 = CCAnimate.actionWithAnimation(CCAnimate.class, headAnimation, false);
			CCRepeatForever headAnimAction = CCRepeatForever.actionWithAction(CCRepeatForever.class, s2);

			CCActionInstant headAction = CCShow.action(CCShow.class);

			// Targets and actions are listed in matching order: body with the walk frames, head
			// with the head frames, eye with the show that undoes stopWalking's hide, head with
			// the bob and tail with the wobble.
			bodyAction = ActionFactory.actionWithTargets(ActionFactory.class, body, head, eye, head, tail);
			bodyAction.setActions(bodyAnimAction, headAnimAction, headAction, createBobAction(), createWobbleAction());

			CCAnimation eyeAnimation = CCAnimationCache.sharedAnimationCache().animationByName("menu_sheep_eye");
			if (eyeAnimation == null) {
				// One blink: half-closed, closed, half-closed, then open, so the eye ends open. s3
				// is not repeated, so each startEyeAction plays 0.52 s of blink.
				String[] frameNames = {
					"menu_walking_e02_blinking1.png",
					"menu_walking_e03_blinking2.png",
					"menu_walking_e02_blinking1.png",
					"menu_walking_e01_open.png"
				};
				ArrayList<CCSpriteFrame> eyeFrames = new ArrayList<CCSpriteFrame>();
				for (String frameName : frameNames) {
					eyeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName));
				}
				float duration = 0.13f;
				eyeAnimation = CCAnimation.animationWithFrames(CCAnimation.class, eyeFrames, duration);
				CCAnimationCache.sharedAnimationCache().addAnimation(eyeAnimation, "menu_sheep_eye");
			}
			CCAnimate s3 = CCAnimate.actionWithAnimation(CCAnimate.class, eyeAnimation, false);
			eyeAction = ActionFactory.actionWithTargets(ActionFactory.class, eye);
			eyeAction.setActions(s3);
		}

		/**
		 * Counts down blinkTimer, and on expiry draws a new delay in [1, 5) seconds. While
		 * walking, a delay above 3 (half of the draws) blinks and keeps walking, otherwise the
		 * sheep stops; a standing sheep always starts walking. For example, rnd 0.7 gives 3.8 and
		 * a blink, while rnd 0.2 gives 1.8 and a stop.
		 */
		@Override
		public void update(float dt) {
			blinkTimer -= dt;
			if (blinkTimer <= 0) {
				int direction = getDirection();
				double rnd = Math.random();
				if (direction != 0) {
					// random blinking of eye or stop walking
					blinkTimer = 1 + (float)rnd * 4;
					if (blinkTimer > 3) {
						startEyeAction();
					} else {
						stopWalking();
					}
				} else {
					blinkTimer = 1 + (float)rnd * 4;
					startWalking();
				}
			}
		}
	}

	/**
	 * Interval action that changes the target layer's scrollOffset by a relative amount.
	 * startWithTarget casts its target, so it may only run on a ScrollingBackgroundLayer.
	 */
	public static class ScrollToAction extends CCActionInterval {
		
		private float startOffset, deltaOffset;
		
		/**
		 * finiteTimeAction is the duration in seconds, and offset is the change added to the
		 * offset read at start, not an absolute target.
		 */
		public static ScrollToAction create(Class<? extends ScrollToAction> c, float finiteTimeAction, float offset) {
			ScrollToAction a = NSObject.alloc(c);
			a.initWithDuration(finiteTimeAction, offset);
			return a;
		}
		
		public void initWithDuration(float finiteTimeAction, float offset) {
			super.initWithDuration(finiteTimeAction);
			// update receives normalized time 0..1
			deltaOffset = offset;
		}
		
		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			startOffset = ((ScrollingBackgroundLayer) aTarget).getScrollOffset();
		}
		
		/**
		 * dt here is normalized progress from 0 to 1, so the offset moves linearly from
		 * startOffset to startOffset + deltaOffset. For example, start 100, delta 50 and progress
		 * 0.4 give 120.
		 */
		@Override
		public void update(float dt) {
			float newOffset = startOffset + deltaOffset * dt; 
			((ScrollingBackgroundLayer) target_).setScrollOffset(newOffset);
		}
	}
	
	private TiledStripLayer bgLayerNear;
	private TiledStripLayer bgLayerMid;
	private TiledStripLayer bgLayerFar;
	private CCSprite cornerIcon;

	private CCSprite[] clouds;
	private CCSprite[] grass;
	private SheepSprite[] sheep;
	
	private UiSpriteFrames levelData;
	private CGSize screenSize;
	/**
	 * True until start runs and again after stop. onEnter restarts only when this is set, so
	 * init's start followed by onEnter does not run the rotation twice.
	 */
	private boolean paused = true;
	int counter = 0;

	/**
	 * Changed only by setScrollOffset, and the strips' offsets are derived from this value
	 * directly.
	 */
	private float scrollOffset = 0;
	/**
	 * Null while no sound is held. playEffect requests one only in that case, and releaseEffect
	 * stops it and sets this back to null.
	 */
	private Effect soundEffect;

	/**
	 * levelData must be set before init, since init reads the cloud, flower and icon frames from
	 * it.
	 */
	public static ScrollingBackgroundLayer create(UiSpriteFrames levelData) {
		ScrollingBackgroundLayer layer = new ScrollingBackgroundLayer();
		layer.levelData = levelData;
		layer.init();
		return layer;
	}
	
	@Override
	public void cleanup() {
		stop();
		super.cleanup();
	}
	
	@Override
	public void init() {
		super.init();
		
		screenSize = CCDirector.sharedDirector().winSize();
		
		addBackgroundLayers();
		addCornerIcon();
		addClouds();
		addGrass();
		addSheep();

		start();
	}
	
	/**
	 * Also retries the sound when playSound returned null earlier or the effect has since been
	 * released.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		if (paused) {
			start();
		}
		if (soundEffect == null) {
			playEffect();
		}
	}
	
	private SheepSprite createSheep(float scale) {
		SheepSprite s = new SheepSprite();
		s.scale = scale;
		s.init();
		return s;
	}
	
	/**
	 * Gives each of the 20 clouds its own height row and a random x in [-width, 2×width). Rows
	 * start at 0.6×height and step by (0.4×height − first cloud frame height)/20; at height 480
	 * with a 50-pixel frame, that spans 288 to about 423. Rows are picked at random and removed,
	 * so each row is used once, in shuffled order. At least one cloud frame is needed.
	 */
	private void addClouds() {
		clouds = new CCSprite[20];
		ArrayList<CCSpriteFrame> cloudFrames = levelData.getCloudFrames();
		ArrayList<Float> yPositions = new ArrayList<Float>(clouds.length);
		
		float maxY = screenSize.height * 0.4f;
		float minY = screenSize.height * 0.6f;
		
		float dy = maxY - cloudFrames.get(0).rect().size.height;
		for (int i=0; i < clouds.length; i++) {
			float y = minY + i * 1.0f/((float)clouds.length) * dy;
			yPositions.add(y);
		}
		for (int i=0; i < clouds.length; i++) {
			CCSprite cloud = CCSprite.spriteWithSpriteFrame(cloudFrames.get(i % cloudFrames.size()));
			float x = -1 * this.screenSize.width + (float)Math.random() * this.screenSize.width * 3;
			float y = yPositions.remove((int) (yPositions.size() * Math.random()));
			cloud.setPosition(x, y);
			cloud.setAnchorPoint(0.5f, 0);
			clouds[i] = cloud;
			
			// Lower clouds get a higher z and draw over higher ones. The +1000 lifts clouds below
			// the top of the screen above the sheep and grass.
			addChild(clouds[i], Math.round(screenSize.height - y) + 1000);
		}
	}
	
	/**
	 * Places 15 sheep, in order, on rows from 0.02×height upward in steps of 0.25×height/15, each
	 * with a random x in [-width, 2×width). Scale shrinks with height: at height 480 the bottom
	 * sheep (y 9.6) gets 1.1 − 0.25×9.6/192 = 1.0875, and the top one (y 121.6) gets about 0.94.
	 */
	private void addSheep() {
		sheep = new SheepSprite[15];
		ArrayList<Float> yPositions = new ArrayList<Float>(sheep.length);

		float maxY = screenSize.height * 0.25f;
		float minY = screenSize.height * 0.02f;

		for (int i=0; i < sheep.length; i++) {
			float y = minY + i * 1.0f/((float)sheep.length) * maxY;
			yPositions.add(y);
		}

		for (int i=0; i < sheep.length; i++) {
			float x = -1 * this.screenSize.width + (float)Math.random() * this.screenSize.width * 3;
			float y = yPositions.get(i);
			float scale = 1.1f - 0.25f * y / (screenSize.height * 0.4f);
			
			sheep[i] = createSheep(scale);
			sheep[i].setPosition(x,y);
			addChild(sheep[i], 1000 - Math.round(y));
		}
	}

	/**
	 * Places 50 grass sprites on rows from 0.01×height in steps of 0.27×height/50, with x slots
	 * spaced 3×width/50 across [-width, 2×width). Each sprite takes a random unused slot, so the x
	 * values stay evenly spread but shuffled against y. Scale uses the same formula as the sheep.
	 */
	private void addGrass() {
		grass = new CCSprite[50];
		ArrayList<CCSpriteFrame> grassFrames = levelData.getFlowerFrames();
		ArrayList<Float> yPositions = new ArrayList<Float>(grass.length);
		ArrayList<Float> xPositions = new ArrayList<Float>(grass.length);
		
		float maxY = screenSize.height * 0.27f;
		float minY = screenSize.height * 0.01f;
		
		for (int i=0; i < grass.length; i++) {
			yPositions.add(minY + i * 1.0f/((float)grass.length) * maxY);
			xPositions.add(-1 * this.screenSize.width + (i*3f/grass.length) * this.screenSize.width);
		}

		ccColor3B color = new ccColor3B(0,0,0);
		
		for (int i=0; i < grass.length; i++) {
			int indexX = (int) (xPositions.size() * Math.random());
			float x = xPositions.remove(indexX);
			float y = yPositions.get(i);
			float scale = 1.1f - 0.25f * y / (screenSize.height * 0.4f);
			grass[i] = CCSprite.spriteWithSpriteFrame(grassFrames.get(i % grassFrames.size()));
			grass[i].setPosition(x,y);
			grass[i].setScale(scale);
			grass[i].setAnchorPoint(0.5f, 0);
			addChild(grass[i], 1000 - Math.round(y));
			
			// shadow
			CCSprite h = CCSprite.spriteWithSpriteFrame(grassFrames.get(i % grassFrames.size()));
			// The shadow is a child at the bottom centre of the grass sprite, flipped and squashed
			// to a fifth of its height by the negative scaleY, and tinted black at low opacity. As
			// a child, its scale compounds with the parent's.
			h.setPosition(grass[i].contentSize().width / 2,0);
			h.setScaleX(scale);
			h.setScaleY(-scale * 0.2f);
			h.setAnchorPoint(0.5f, 0);
			h.setColor(color);
			h.setOpacity(50);
			grass[i].addChild(h);
		}
	}
	
	/**
	 * The icon sits 52.5 from the left and 41 below the top, at z -10: above the upper gradient
	 * quad (-15) and below the lower quad (-5) and the strips.
	 */
	private void addCornerIcon() {
		CGSize ws = CCDirector.sharedDirector().winSize();
		cornerIcon = CCSprite.spriteWithSpriteFrame(levelData.getMainSun());
		cornerIcon.setAnchorPoint(0.16043956043956045f, 0.42209630106452414f);
		cornerIcon.setPosition(52.5f, ws.height - 41);
		addChild(cornerIcon, -10);
	}
	
	/**
	 * skyHeight = (height − 117.5) / 2 / 0.8; at height 480 that is 362.5 / 1.6 ≈ 226.6. The
	 * lime-to-green quad fills 0 to skyHeight, and the blue quad runs from skyHeight to the top.
	 */
	private void addBackgroundLayers() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		
		float gameAreaHeight = (screenSize.height - 50
				- 37.5f - 30);
		float skyHeight = gameAreaHeight/2f / 0.8f;
		GradientQuad bgLayer = GradientQuad.create(MainMenuScene.COLOR_LIME, MainMenuScene.COLOR_GREEN,
				screenSize.width, skyHeight);
		
		GradientQuad bgLayer2 = GradientQuad.create(MainMenuScene.COLOR_SKY_BLUE, MainMenuScene.COLOR_PALE_BLUE,
				screenSize.width, screenSize.height - skyHeight);
		bgLayer2.setPosition(CGGeometry.CGPointMake(0, skyHeight));
		
		addChild(bgLayer, -5);
		addChild(bgLayer2, -15);
		
		CGSize s = CCDirector.sharedDirector().winSize();

		// tiled strips, scrolled at different speeds in setScrollOffset
		bgLayerNear = TiledStripLayer.create((int)(Math.random() * 9991),
				s.width, 155,
				"bg1_l3_3.png",
				"bg1_l3_4.png",
				"bg1_l3_5.png",
				"bg1_l3_6.png",
				"bg1_l3_7.png");
		// Each strip gets a random frame step from 0 to 9990, so its tile pattern varies between
		// runs. bgLayerNear sits highest and bgLayerFar lowest, but the z-orders draw bgLayerFar
		// in front.
		bgLayerNear.setPosition(0, skyHeight*0.96f);

		bgLayerMid = TiledStripLayer.create((int)(Math.random() * 9991),
				s.width, 155,
				"bg1_l2_1.png",
				"bg1_l2_2.png");
		bgLayerMid.setPosition(0, skyHeight*0.92f);

		bgLayerFar = TiledStripLayer.create((int)(Math.random() * 9991),
				s.width, 155,
				"bg1_l1_1.png",
				"bg1_l1_2.png");
		bgLayerFar.setPosition(0, skyHeight*0.86f);

		addChild(bgLayerNear, -4);
		addChild(bgLayerMid, -3);
		addChild(bgLayerFar, -2);
	}
	
	/**
	 * Called from init, and from onEnter after stop; it does not check paused itself.
	 */
	private void start() {
		paused = false;
		runRotation();
		scheduleUpdate();
		playEffect();
	}

	/**
	 * On the first call, requests a looping sound. If playSound gives null, the method returns and
	 * soundEffect stays null for a later retry. A new effect starts at volume 0 with state 1 and
	 * fade step 0.075, and updateEffect then advances its fade every frame; an effect already held
	 * is only resumed.
	 */
	private void playEffect() {
		if (soundEffect == null) {
			soundEffect = SoundManager.getInstance().playSound(
					-1, SoundManager.menuMusicSoundIds[0], true,
					null, 0, 0, 70);
			if (soundEffect == null) return;
			soundEffect.setVolume(0);
			soundEffect.setFadeStep(0.075f);
			soundEffect.setVolume(1);
			soundEffect.setState(1);
			soundEffect.updateFade();
			soundEffect.updateVolume();
		} else {
			soundEffect.resume();
		}
	}
	
	/**
	 * Sawtooth swing of the icon: it rotates to 30 degrees over the set duration, then an instant
	 * action snaps it back to 0, so each repeat starts from the same angle.
	 */
	private void runRotation() {
		// rotate icon
		float duration = 0.594059405940594f;
		float degrees = 30;
		CCRepeatForever infiniteRotationAction = CCRepeatForever
				.actionWithAction(CCRepeatForever.class,
						CCSequence.actions(
								CCRotateTo.actionWithDuration(
										CCRotateTo.class, duration, degrees),
								new CCActionInstant() {
									@Override
									public void startWithTarget(NSObject aTarget) {
										super.startWithTarget(aTarget);
										if (aTarget instanceof CCNode) {
											((CCNode) aTarget).setRotation(0);
										}
									}
								}));
		cornerIcon.runAction(infiniteRotationAction);
	}
	
	/**
	 * Stops only the icon's actions and the layer update; walking sheep freeze as well, since
	 * their update is driven from the layer's. The sound is released rather than paused, so start
	 * requests a new one.
	 */
	private void stop() {
		paused = true;
		cornerIcon.stopAllActions();
		unscheduleUpdate();
		
		releaseEffect();
	}
	
	/**
	 * Clouds always drift right. r = y/(0.5×height) − 1 and then 2 − r², which lies in [1, 2] for
	 * y on screen, so speed runs from 20 to 40 pixels a second and is fastest at mid-height. A
	 * cloud past 2×width reappears at -width.
	 */
	@Override
	public void update(float dt) {
		
		if (clouds != null) {
			for (int i=0; i < clouds.length; i++) {
				float x = clouds[i].position.x;
				float y = clouds[i].position.y; 
				float r = y / (screenSize.height * 0.5f) - 1;
				float speed = 20;
				r = 2 - r*r;
				x += dt * r * speed;

				if (x > 2 * screenSize.width) {
					x = -1 * screenSize.width;
				}
				clouds[i].setPosition(x, y);
			}
		}
		
		if (sheep != null) {
			for (int i=0; i < sheep.length; i++) {
				sheep[i].update(dt);
				
				// Sheep use r = y/(0.5×height) without the −1, so lower sheep walk faster; at
				// height 480 the bottom sheep moves about 30 and the top one about 26 pixels a
				// second. Both edges wrap.
				int direction = sheep[i].getDirection();
				if (direction != 0) {
					float x = sheep[i].position.x;
					float y = sheep[i].position.y; 
					float r = y / (screenSize.height * 0.5f);
					float speed = 15;
					r = 2 - r*r;
					x += dt * speed * -direction * r;

					if (x > 2 * screenSize.width) {
						x = -1 * screenSize.width;
					} else if (x < -1 * screenSize.width) {
						x = 2 * screenSize.width;
					}
					sheep[i].setPosition(x, y);
				}
			}
		}
		updateEffect();
	}

	/**
	 * Updates the sound effect and releases it when its state is 3.
	 */
	private void updateEffect() {
		if (soundEffect != null) {
			soundEffect.updateFade();
			soundEffect.updateVolume();
			if (soundEffect.getState() == 3) {
				releaseEffect();
			}
		}
	}
	
	private void releaseEffect() {
		try {
			if (soundEffect != null) {
				soundEffect.stop();
				soundEffect = null;
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Only refreshes the volume; the state and fade step are left unchanged.
	 */
	public void pauseEffect() {
		if (soundEffect != null) {
			soundEffect.updateVolume();
		}
	}

	/**
	 * Switches the effect to state 2 with a smaller fade step of 0.05. updateEffect releases the
	 * effect once its state reaches 3.
	 */
	public void boostEffect() {
		if (soundEffect != null) {
			soundEffect.setState(2);
			soundEffect.setFadeStep(0.05f);
		}
	}
	
	public float getScrollOffset() {
		return scrollOffset;
	}
	
	/**
	 * True while an action tagged 42 runs, which is the tag scrollTo sets.
	 */
	public boolean isScrolling() {
		return getActionByTag(42) != null;
	}

	/**
	 * Moves clouds, sheep and grass by dx × 0.15 × r, with r computed as in update, so a cloud at
	 * mid-height and a bottom sheep each shift about 0.3×dx. Items leaving [-width, 2×width] jump
	 * by 3×width to stay in that band. Call only after init, which fills the arrays this method
	 * reads.
	 */
	public void setScrollOffset(float newOffset) {
		float dx = newOffset - scrollOffset;
		if (dx != 0) {
			
			scrollOffset = newOffset;
	
			for (int i=0; i < clouds.length; i++) {
				float x = clouds[i].position.x;
				float y = clouds[i].position.y; 
				float r = y / (screenSize.height * 0.5f) - 1;
				float speed = 0.15f;
				r = 2 - r*r;
				x += dx * r * speed;
	
				if (x < -screenSize.width) {
					x += 3 * screenSize.width;
				} else if (x > 2 * screenSize.width) {
					x -= 3 * screenSize.width;
				}
				clouds[i].setPosition(x, y);
			}
	
	
			for (int i=0; i < sheep.length; i++) {
				float x = sheep[i].position.x;
				float y = sheep[i].position.y; 
				float r = y / (screenSize.height * 0.5f);
				float speed = 0.15f;
				r = 2 - r*r;
				x += dx * speed * r;

				if (x < -screenSize.width) {
					x += 3 * screenSize.width;
				} else if (x > 2 * screenSize.width) {
					x -= 3 * screenSize.width;
				}
				sheep[i].setPosition(x, y);
			}
	
			for (int i=0; i < grass.length; i++) {
				float x = grass[i].position.x;
				float y = grass[i].position.y; 
				float r = y / (screenSize.height * 0.5f);
				float speed = 0.15f;
				r = 2 - r*r;
				x += dx * speed * r;

				if (x < -screenSize.width) {
					x += 3 * screenSize.width;
				} else if (x > 2 * screenSize.width) {
					x -= 3 * screenSize.width;
				}
				grass[i].setPosition(x, y);
			}

			// Strips take the absolute offset, not dx, scaled by 0.05, 0.1 and 0.2, so bgLayerFar
			// moves fastest.
			bgLayerNear.setOffset(scrollOffset * 0.05f);
			bgLayerMid.setOffset(scrollOffset * 0.1f);
			bgLayerFar.setOffset(scrollOffset * 0.2f);
		}
	}
	
	/**
	 * Eases the relative scroll with a sine in-out curve. offset is added to the current value, so
	 * starting from 100, scrollTo(1, 50) ends at 150.
	 */
	public void scrollTo(float scrollDuration, float offset) {
		CCActionEase.CCEaseSineInOut ease = CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				ScrollToAction.create(ScrollToAction.class, scrollDuration, offset));
		ease.setTag(42);
		runAction(ease);
	}
	
}
