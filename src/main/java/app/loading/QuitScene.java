/*
 * A confirm dialog that adds a standing character, with a looping camera animation and a pause
 * tail, to the inherited background sprite. When a touch ends, it either pops back to the scene
 * below or finishes the Android activity. The choice comes from the inherited selectedIndex and is
 * made only while the inherited touchState is non-zero.
 */
package app.loading;

import android.app.Activity;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

import app.config.RemoteConfig;

public class QuitScene extends ConfirmDialogScene {

	private CCSprite character;
	private CCSprite angryCamera;
	private CCSprite pauseIcon;

	public QuitScene (MainGroup group, CCScene previousScene, UiSpriteFrames sprites, RemoteConfig fonts, String msg) {
		super(group, previousScene, sprites, fonts, msg);
		// Assigns the base-class frameCache and previousScene fields from the constructor
		// arguments.
		this.frameCache = sprites;
		this.previousScene = previousScene;
	}

	/* (non-Javadoc)
	 * @see app.loading.ConfirmDialogScene#addSleepIcon()
	 */
	@Override
	protected void addSleepIcon () {
		// A faint shadow at opacity 50 and scale 0.75, drawn under the character at z 4.
		CCSprite s = CCSprite.spriteWithSpriteFrame(frameCache.getPauseShadow());

		s.setAnchorPoint(0.5f, 0.5f);
		s.setPosition(150-0.5f, 61);
		s.setOpacity(50);
		s.setScale(0.75f);

		backgroundSprite.addChild(s, 4);

		// The character is anchored at its bottom; the camera and tail are its children, so they
		// move with it, and the tail at z -5 draws behind it.
		character = CCSprite.spriteWithSpriteFrameName("pause_standing01.png");
		character.setAnchorPoint(0.5f, 0);
		character.setPosition(150-5.5f, 56);
		backgroundSprite.addChild(character, 5);

		angryCamera = CCSprite.spriteWithSpriteFrameName("pause_angrycamera_fx00.png");
		angryCamera.setAnchorPoint(0.5f, 0.5f);
		angryCamera.setPosition(36.5f, 30);
		character.addChild(angryCamera, 5);
		playAngryAnimation();

		pauseIcon = CCSprite.spriteWithSpriteFrame(frameCache.getPauseTail());
		pauseIcon.setAnchorPoint(0.5f, 0.5f);
		pauseIcon.setPosition(79, 23);
		character.addChild(pauseIcon, -5);
	}

	/**
	 * Plays a repeating animation on the angry camera
	 */
	private void playAngryAnimation () {
		// The animation is built once and cached by name; later dialogs reuse the cached one.
		CCAnimation a = CCAnimationCache.sharedAnimationCache().animationByName("quit_game_angry");

		if (a == null) {
			String[] names = {
					"pause_angrycamera_fx07.png",
					"pause_angrycamera_fx00.png",
					"pause_angrycamera_fx01.png",
					"pause_angrycamera_fx02.png",
					"pause_angrycamera_fx03.png",
					"pause_angrycamera_fx04.png",
					"pause_angrycamera_fx05.png",
					"pause_angrycamera_fx06.png",
					"pause_angrycamera_fx07.png",
					"pause_angrycamera_fx08.png"};

			// The ten named frames, at 0.12 s each, play for about 1.2 s.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(10);

			for (int i = 0; i < 10; i++) {
				String name = names[i];
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
			}

			a = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.12f);
			CCAnimationCache.sharedAnimationCache().addAnimation(a, "quit_game_angry");
		}

		// Plays the animation once, then waits 2.5 s, and repeats forever: a cycle of about 3.7 s.
		CCAction A = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
			CCActionInterval.CCSequence.actions(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false),
				CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.5f)));
		angryCamera.runAction(A);
	}

	@Override
	public void ccTouchEnded (UITouch event) {
		// A touchState of 0 means no touch is being tracked.
		if (this.touchState == 0) {
			return;
		}

		HapticLayer.getInstance().playDefault();
		resetButtonScales();

		// selectedIndex 0 pops back to the scene underneath. Index 1 finishes the activity, but
		// only when a GL view is present.
		switch (selectedIndex) {
		case 0:
			CCDirector.sharedDirector().popScene();
			break;

		case 1:
			GLRenderer r = CCDirector.sharedDirector().openGLView();
			if (r != null) {
				Activity A = (Activity)(r.app);
				A.finish();
			}
		default:
			break;
		}

		// Cleared after every handled touch so the dialog accepts the next one.
		touchState = 0;
	}

	/* (non-Javadoc)
	 * @see app.loading.ConfirmDialogScene#init()
	 */
	@Override
	public void init () {
		super.init();
	}

}
