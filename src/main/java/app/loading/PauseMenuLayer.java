/*
 * Runs the pause dialog: a dimmed full-window backdrop and a panel with four buttons, for the main
 * menu, options, statistics and resume. When the sign-in client is signed in, onEnter shows a side
 * panel overlay and bounces the panel right to make room for it. Closing then runs in stages:
 * dismiss slides the overlay and panel out, and update polls each frame until the overlay's tag-42
 * action ends before popping the scene. Otherwise dismiss pops at once. The layer listens for
 * sign-in state only between onEnter and onExit.
 */
package app.loading;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

import app.config.RemoteConfig;
import app.friends.ui.GamesManager;
import app.friends.ui.SidePanelNode;
import app.game.Pasture;
import signin.SignInClient;

public class PauseMenuLayer extends ConfirmDialogScene implements GamesManager.StateListener {
	private CCSprite menuButton, optionsButton, statsButton, resumeButton;
	/**
	 * Built in onEnter only on the signed-in path; dismiss runs it only under the same signed-in
	 * check.
	 */
	private CCActionInterval.CCMoveTo slideOutAction;
	/**
	 * Stops dismiss from running twice, for example from the back key and the resume button during
	 * one slide-out; init clears it.
	 */
	private boolean dismissing = false;
	
	public PauseMenuLayer(MainGroup mainGroup, CCScene previousScene, UiSpriteFrames uiSpriteFrames, RemoteConfig dialogInfo, String question) {
		super(mainGroup, previousScene, uiSpriteFrames, dialogInfo, question);
	}
	
	@SuppressLint("NewApi")
	private void showMenuKeyHint() {
		MainGroup.getMainGroup().getActionBar().show();
	}
	
	private void openOptionsMenuLater() {
		// This runs inside the runOnUiThread block of ccTouchEnded, so the Handler posts to the UI
		// thread and opens the menu after 300 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainGroup.getMainGroup().openOptionsMenu();
			}
		}, 300);
	}
	
	private void dismiss() {
		if (dismissing) return;
		dismissing = true;
		boolean showingOverlay = false;
		// The animated exit needs four things: a signed-in client, an overlay, that overlay
		// attached to this layer, and no slide (tag 42) already running.
		if (mainGroup.googleLogin.getClient() != null && 
				mainGroup.googleLogin.getClient().isSignedIn()) {
			SidePanelNode sidePanel = mainGroup.googleLogin.getOverlay();
			// tag 42 marks the panel's running slide action
			if (sidePanel!=null &&
					sidePanel.parent()==this &&
					sidePanel.getActionByTag(42)==null) {
				sidePanel.slideOut();
				backgroundSprite.runAction(slideOutAction);
				showingOverlay = true;
				// update now checks every frame and pops the scene once the overlay's slide has
				// finished.
				scheduleUpdate();
			}
		}
		if (!showingOverlay) {
			CCDirector.sharedDirector().popScene();
		}
	}
	
	@Override
	protected void addShadow() {
		shadowSprite = CCSprite.spriteWithSpriteFrame(frameCache.getPauseShadow());
		shadowSprite.setAnchorPoint(0.5f, 0.5f);
		// These coordinates are in the panel's own space, because the shadow is added to
		// backgroundSprite.
		shadowSprite.setPosition(104, 63);
		shadowSprite.setOpacity(50);

		backgroundSprite.addChild(shadowSprite, 5);
	}
	
	@Override
	public void ccKeyUp(KeyEvent keyEvent, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only hides a visible action bar, which must happen on the UI
			// thread; a later press closes the dialog.
			if (MainGroup.getMainGroup().isActionBarShowing()) {
				MainGroup.getMainGroup().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainGroup.getMainGroup().hideActionBar();
					}
				});
			} else {
				dismiss();
			}
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch touch){
		if(touchState == 0) return;

		HapticLayer.getInstance().playDefault();

		resetButtonScales();

		switch (selectedIndex) {
			case 0:
				// The game is saved and let go before the menu shows: a later stop saves no game.
				mainGroup.saveGame();
				mainGroup.clearGameScene();
				CCDirector.sharedDirector().popScene();
				CCDirector.sharedDirector().setNextScene();
	
				// The fade lasts 0.5 seconds.
				TransitionUtils.FadeColorTransition fadeTransition = TransitionUtils.FadeColorTransition.create(((Pasture)previousScene).getGroup().getStoreManager(), 0.5f);
				CCDirector.sharedDirector().replaceScene(fadeTransition);
				break;
				
			case 1:
				MainGroup.getMainGroup().runOnUiThread(new Runnable() {
					@Override
					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					public void run() {
						// Devices with a hardware menu key get the options menu opened; all others
						// get the action bar shown instead.
						if (ViewConfiguration.get(mainGroup).hasPermanentMenuKey()) {
							openOptionsMenuLater();
						} else {
							showMenuKeyHint();
						}
					}
				});
				break;
			case 2:
				// The side panel is dismissed before this dialog is replaced by the statistics
				// scene built on the same pasture.
				if (previousScene instanceof Pasture) {
					mainGroup.googleLogin.dismissOverlay();
					
					Pasture pasture = (Pasture) previousScene;
					StatisticsScene settingsScene = new StatisticsScene(pasture,false);
					settingsScene.init();
					CCDirector.sharedDirector().replaceScene(settingsScene);
	
				}
				break;
			case 3:
				dismiss();
				break;
		}
		touchState = 0;
	}
	@Override
	public void onStateChanged(int state) {
		// Only state 0 closes the dialog; all other state values are ignored.
		if (state==0) {
			dismiss();
		}
	}
	@Override
	public void init(){
		// initSuper stands in for the base init; dismissing is cleared so a reused layer can close
		// again.
		super.initSuper();
		dismissing = false;
		HapticLayer.getInstance().playDefault();

		this.buttons = new ArrayList<CCSprite>();

		// An alpha of 124 out of 255 dims the game behind it. The layer sits at z -100, under the
		// panel at z 100.
		CCTypes.ccColor4B background = new CCTypes.ccColor4B(0, 0, 0, 124); 

		CCNode colorBackground;
		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		colorBackground = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, background, size.width, size.height);
		colorBackground.setAnchorPoint(0, 0);
		this.addChild(colorBackground, -100);

		
		backgroundSprite = CCSprite.spriteWithSpriteFrame(frameCache.getPausePanel2());
		backgroundSprite.setAnchorPoint(0.5f, 0.5f);

		float x = size.width * 0.5f;
		float y = size.height * 0.5f;

		backgroundSprite.setPosition(x, y);

		this.addChild(backgroundSprite, 100);
		
		menuButton = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonMenu());
		menuButton.setAnchorPoint(0.5f, 0.5f);

		optionsButton = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonOptions());
		optionsButton.setAnchorPoint(0.5f, 0.5f);

		statsButton = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonStats());
		statsButton.setAnchorPoint(0.5f, 0.5f);
		
		resumeButton = CCSprite.spriteWithSpriteFrame(frameCache.getShopButtonPlay());
		resumeButton.setAnchorPoint(0.5f, 0.5f);

		// The add order fixes each button's index in buttons, from 0 for menu to 3 for resume.
		buttons.add(menuButton);
		buttons.add(optionsButton);
		buttons.add(statsButton);
		buttons.add(resumeButton);
		
		for (int i = 0; i < 4; i++) {
			// The step is 200/4 = 50, so with the +7 offset the x values are 28.5, 78.5, 128.5 and
			// 178.5, all at y 25.5.
			float buttonX = 21.5f + (200 * 1.f / 4) * i;
			float buttonY = 25.5f;
			buttons.get(i).setPosition(buttonX+7, buttonY);
		}
		
		backgroundSprite.addChild(menuButton, 10);
		backgroundSprite.addChild(optionsButton, 11);
		backgroundSprite.addChild(statsButton, 12);
		backgroundSprite.addChild(resumeButton, 13);
		
		addShadow();
		addSleepIcon();
	}
	@Override
	public void onEnter() {
		super.onEnter();
		mainGroup.googleLogin.addListener(this);
		SignInClient client = mainGroup.googleLogin.getClient();
		if (client != null && client.isSignedIn()) {
			Pasture pasture = (Pasture) previousScene;
			float winH = CCDirector.sharedDirector().winSize().height;
			mainGroup.googleLogin.showOverlay(this, frameCache, dialogInfo, winH - pasture.getTopBarHeight());
			float width = CCDirector.sharedDirector().winSize().width;
			// shift the dialog right to make room for the side panel
			CCActionEase.CCEaseBounceOut moveInTo = (CCActionEase.CCEaseBounceOut) CCActionEase.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f,( width + 179.0f)*0.5f, backgroundSprite.position.y));
			// Moves the panel to x = -width/2, for example -240, which puts it off the left edge
			// in 0.25 seconds. Its y is the one captured now.
			slideOutAction = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.25f, -0.5f*width, backgroundSprite.position.y);
			backgroundSprite.runAction(moveInTo);
		}
	}
	@Override
	public void onExit() {
		// The listener is removed before super.onExit, matching addListener in onEnter, so state
		// changes no longer reach a layer that has left the stage.
		mainGroup.googleLogin.removeListener(this);
		super.onExit();
	}
	@Override
	public void update(float dt) {
		if (mainGroup.googleLogin.getOverlay().getActionByTag(42) == null) {
			// The update is unscheduled first so the scene is popped only once.
			unscheduleUpdate();
			CCDirector.sharedDirector().popScene();
		}
	}
}
