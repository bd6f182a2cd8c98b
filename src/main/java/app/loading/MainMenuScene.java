/*
 * Builds and runs the main menu scene. On the left is a hill with an animated sheep, and on the
 * right is a sign holding the start and help labels. A bottom row of round buttons is laid out
 * from the left edge, a top row from the right edge, and an optional banner sits at the bottom
 * right. init must run once (create does this) before the scene is shown, because it fills the
 * buttons map that touch handling hit-tests. A press is recorded in pressedIndex when a touch
 * begins, dropped if the finger drags more than 30 units, and dispatched to an on...Pressed
 * handler when the touch ends. Buttons start at scale 0 and are scaled in or out by tagged actions
 * when the scene finishes entering or the sign-in state changes, while update() drives a randomly
 * timed blink.
 */
package app.loading;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.KeyEvent;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.PurchaseManager;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.framework.FrameworkWrapper;

import app.config.BackendRegistry;
import app.config.RemoteConfig;
import app.friends.ui.PlayerInfoSprite;
import app.friends.ui.GamesManager;
import app.actions.ActionFactory;
import app.ui.LabelFactory;
import signin.SignInClient;

import java.util.HashMap;
import java.util.Random;

/**
 * Acts as a touch delegate and sign-in state listener as well as a scene. Touch callbacks arrive
 * only between onEnter and onExit, which register and remove the delegate.
 */
public class MainMenuScene extends CCScene implements CCTargetedTouchDelegate, GamesManager.StateListener {

    // Button indices
    private static final int BUTTON_START = 0,
                     BUTTON_HELP = 1,
                     BUTTON_HEART = 2,
                     BUTTON_KITE = 3,
                     BUTTON_BANNER = 4,
                     BUTTON_SOCIAL = 5,
                     BUTTON_FACEBOOK = 6,
                     BUTTON_RATE_US = 7,
                     BUTTON_LEADERBOARD = 8,
                     BUTTON_YOUTUBE = 9;


    static final ccColor4B
                    COLOR_SKY_BLUE = new ccColor4B(140, 180, 255, 255),
                    COLOR_PALE_BLUE = new ccColor4B(230, 240, 255, 255),

                    COLOR_LIME = new ccColor4B(172, 234, 1, 255),
                    COLOR_GREEN = new ccColor4B(76, 186, 3, 255);


    /**
     * z-order of the start label inside the sign. The help label uses Z_LABEL + 5, so it draws
     * above the start label where they overlap.
     */
    private static final int Z_LABEL = 10;

    /**
     * Tag on the blink action. playIdleAnimation looks it up so a second blink is not started
     * while one is still running.
     */
    private static final int ANIM_TAG_BASIC = 42;

    // Sign-in states reported by the login manager
    private static final int SIGN_IN_STATE_SIGNED_OUT = 0,
                     SIGN_IN_STATE_SIGNED_IN = 1;

    /**
     * Supplies the sign-in manager (googleLogin), the resources for link strings, the save lookup
     * and the purchase controller.
     */
    private MainGroup activity;

    /**
     * Created in init but only added as a child by reattachBackground. It is also handed to the
     * profile and tutorial scenes, which is why it is reclaimed whenever this scene finishes
     * entering.
     */
    private ScrollingBackgroundLayer background;
    /**
     * Sprite-frame source for every sprite and animation here, taken from
     * UiSpriteFrames.getInstance() in create.
     */
    private UiSpriteFrames screen;
    
    private CCLabelTTF startLabel;
    private CCLabelTTF helpLabel;

    /**
     * Maps each touchable BUTTON_* index to its node. Only nodes put here are hit-tested, so the
     * controller sprite, which is never added, does not react to touches. Hit-testing follows the
     * map's iteration order, not the drawing order.
     */
    private HashMap<Integer, CCSprite> buttons;

    /**
     * Endless dance animation that startKiteAnimation runs on the sheep body. It is built in
     * setupIdleAnimation, which therefore has to run first.
     */
    private CCAction.CCRepeatForever idleLoop;

    /**
     * Touch position at press time, in GL coordinates. ccTouchMoved measures the drag distance
     * from it.
     */
    private CGPoint touchStart;
    /**
     * Index of the button currently held, or -1 for none. While it is not -1, ccTouchBegan rejects
     * new touches.
     */
    private int pressedIndex;

    /**
     * Size of the visible screen.
     */
    private CGSize screenSize;

    /**
     * cloudLeft is the hill root, with bush, body, head and eyes as nested children; cloudRight is
     * the sign holding the labels. Button sprites stay null when their feature is off, which is
     * why the show and hide code null-checks them.
     */
    private CCSprite cloudLeft, bushSprite, kiteSprite, flagSprite, tipSprite, controllerSprite, bannerSprite, youtubeButton, facebookButton, cloudRight;

    /**
     * One-shot blink for the eyes, tagged ANIM_TAG_BASIC.
     */
    private CCActionInterval.CCAnimate idleAnimate;

    /**
     * Provides hudTypeface for the labels and is passed on to every scene opened from here.
     */
    private RemoteConfig fontSet;
    private Random random;

    /**
     * Only stores the dependencies; no nodes exist until init runs, so create is the way to get a
     * usable scene.
     */
    public MainMenuScene (MainGroup activity, UiSpriteFrames screen, RemoteConfig fontSet, Random random) {
        this.screen = screen;
        this.activity = activity;
        this.fontSet = fontSet;
        this.random = random;
    }

    /**
     * Distance of a button row's centre from the top or bottom screen edge.
     */
    private final static float ROW_HEIGHT = 26.5f;

    /**
     * Width of a round button's touch area.
     */
    private static final float TOUCHAREA_SIZE = 45f;

    /**
     * Fetches the shared UiSpriteFrames and runs init, so the returned scene is fully built.
     */
    public static MainMenuScene create(MainGroup activity, RemoteConfig fontSet, Random random) {
        UiSpriteFrames screen = UiSpriteFrames.getInstance();
        MainMenuScene instance = new MainMenuScene(activity, screen, fontSet, random);
        instance.init();
        return instance;
    }

    /**
     * Prepares the first blink delay (2 to 5 s) and both animations. idleAnimate plays the blink
     * once and carries ANIM_TAG_BASIC. idleLoop repeats the dance animation forever. This must run
     * before buildClouds, which starts idleLoop.
     */
    private void setupIdleAnimation() {
    	nextBlinkTime = 2f + random.nextFloat() * 3f;
        idleAnimate = (CCActionInterval.CCAnimate)CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, screen.getBlinkAnimation(), false);
        idleAnimate.setTag(ANIM_TAG_BASIC);

        CCActionInterval.CCAnimate waiting = (CCActionInterval.CCAnimate)CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, screen.getDanceAnimation(), false);
        idleLoop = (CCAction.CCRepeatForever)CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, waiting);

        idleAnimate.setTag(ANIM_TAG_BASIC);
    }

    /**
     * Adds the achievements button (BUTTON_RATE_US) to the top row at offset x from the right
     * edge. Returns the next offset, x + 55: the 45 touch width plus a 10 gap.
     */
    private int addRateButton(int x) {
        rateButton = createCornerButton(x, screen.getAchievementsButton());
        buttons.put(BUTTON_RATE_US, rateButton);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }
    /**
     * Bottom-row button at offset x from the left edge, returning x + 55. Starting from 55, its
     * centre lands at 82.5.
     */
    private int addFacebookButton(int x) {
        facebookButton = createMenuButton(x, screen.getFacebookButton());
        buttons.put(BUTTON_FACEBOOK, facebookButton);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }

    /**
     * Placed after the facebook button, so from offset 110 its centre is at 137.5, and it returns
     * 165.
     */
    private int addYoutubeButton(int x) {
        youtubeButton = createMenuButton(x, screen.getYoutubeButton());
        buttons.put(BUTTON_YOUTUBE, youtubeButton);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }

    /**
     * Places a top-row button leftwards from the right edge, with centre x = width − x − 27.5 and
     * y = height − 26.5, so x 0 puts it 27.5 from the right. The content size is forced to 45 × 43
     * after the shadow is added, so hitTest uses that box rather than the frame size. The button
     * stays at scale 0 until showButton runs.
     */
    private CCSprite createCornerButton(int x, CCSpriteFrame normal) {
        CCSprite background = CCSprite.spriteWithSpriteFrame(normal);
        background.setAnchorPoint(0.5f, 0.5f);
        background.setPosition(screenSize.width - x - (TOUCHAREA_SIZE*0.5f + 5), screenSize.height - ROW_HEIGHT);
        addChild(background, 100);
        addShadow(normal, background);
        background.setContentSize(TOUCHAREA_SIZE, TOUCHAREA_SIZE - 2);
        background.setScale(0f);
        return background;
    }

    /**
     * Makes a black copy of the frame at opacity 120, offset (−1, −2) and placed behind its parent
     * at z −1, so it moves and scales with the button.
     */
    private CCSprite addShadow(CCSpriteFrame frame, CCSprite background) {
        CCSprite shadowBg = CCSprite.spriteWithSpriteFrame(frame);
        shadowBg.setAnchorPoint(0f, 0f);
        shadowBg.setPosition(-1, -2);
        shadowBg.setColor(0, 0, 0);
        shadowBg.setOpacity(120);
        background.addChild(shadowBg, -1);
        return shadowBg;
    }

    /**
     * Follows the achievements button: from offset 215 its centre is at width − 242.5, and it
     * returns 270.
     */
    private int addLeaderboardButton(int x) {
        leaderboardButton = createCornerButton(x, screen.getHighscoreButton());
        buttons.put(BUTTON_LEADERBOARD, leaderboardButton);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }


    /**
     * Adds the top-row sign-in widget, a PlayerInfoSprite registered as BUTTON_HEART. The offset
     * is truncated: x 0 gives centreOffset (int)80.5 = 80, so the centre sits at width − 80. It
     * returns (int)(80 + 80.5) = 160, and its touch box is 154 wide.
     */
    private int addMusicToggle(int x) {
        musicToggle = new PlayerInfoSprite(this, screen, fontSet);
        musicToggle.init();
        musicToggle.setAnchorPoint(0.5f, 0.5f);
        float centerOffset = (int)(x + 80.5f);
        musicToggle.setPosition(screenSize.width - centerOffset, screenSize.height - 26f);
        addChild(musicToggle, 100);
        addShadow(screen.getFacebookLogin1(), musicToggle);
        musicToggle.setContentSize(154f, 45f);
        musicToggle.setScale(0f);
        buttons.put(BUTTON_HEART, musicToggle);
        return (int)(centerOffset + 80.5f);
    }

    /**
     * Always the first bottom-row button, at offset 0, centred 27.5 from the left edge.
     */
    private int addSocialButton(int x) {
        socialButton = createMenuButton(x, screen.getShopButtonOptions());
        buttons.put(BUTTON_SOCIAL, socialButton);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }

    /**
     * Adds the bottom-right feature banner at z 550, above the sign (500), 5 units in from the
     * right and bottom edges using its own frame size. Its shadow repeats addShadow's settings
     * inline.
     */
    private void addBanner() {
        CCSpriteFrame bannerFrame = screen.getFeatureCloudsAndSheep2();
        bannerSprite = CCSprite.spriteWithSpriteFrame(bannerFrame);
        bannerSprite.setAnchorPoint(0.5f, 0.5f);
        bannerSprite.setPosition(screenSize.width - bannerSprite.contentSize().width * 0.5f - 5, bannerSprite.contentSize().height * 0.5f + 5);
        CCSprite shadowBg = CCSprite.spriteWithSpriteFrame(bannerFrame);
        shadowBg.setAnchorPoint(0, 0);
        shadowBg.setPosition(-1, -2);
        shadowBg.setColor(0, 0, 0);
        shadowBg.setOpacity(120);
        addChild(bannerSprite, 550);
        bannerSprite.addChild(shadowBg, -1);
        bannerSprite.setScale(0f);
        buttons.put(BUTTON_BANNER, bannerSprite);
    }

    /**
     * Builds the left hill: the hill holds the bush and the sheep body, the body holds the head,
     * and the head holds the eyes, so moving or rotating a parent carries its children along. Only
     * the body is touchable, as BUTTON_KITE, and a tap on it plays a blink. On screens narrower
     * than 480 the whole group is scaled down; width 400 gives 0.833.
     */
    private void buildClouds() {
        cloudLeft = CCSprite.spriteWithSpriteFrame(screen.getMainHill());
        cloudLeft.setAnchorPoint(0f, 0f);
        cloudLeft.setPosition(-40, 0);

        bushSprite = CCSprite.spriteWithSpriteFrame(screen.getMainShadow());
        bushSprite.setAnchorPoint(0, 0);
        bushSprite.setPosition(104, 24);

        kiteSprite = CCSprite.spriteWithSpriteFrame(screen.getSheepBodyCenter());
        kiteSprite.setAnchorPoint(0, 0);
        kiteSprite.setPosition(62, 39);

        flagSprite = CCSprite.spriteWithSpriteFrame(screen.getSheepHead());
        flagSprite.setAnchorPoint(0.6864754f, 0.6923077f);
        flagSprite.setPosition(167.5f, 135);

        tipSprite = CCSprite.spriteWithSpriteFrame(screen.getSheepEyes());
        tipSprite.setAnchorPoint(0, 0);
        tipSprite.setPosition(0, 0);

        addChild(cloudLeft, 50);
        cloudLeft.addChild(bushSprite, 10);
        cloudLeft.addChild(kiteSprite, 10);
        kiteSprite.addChild(flagSprite, 10);
        flagSprite.addChild(tipSprite, 10);
        buttons.put(BUTTON_KITE, kiteSprite);

        startAnimations();
        
        float ratio = CCDirector.sharedDirector().winSize().width / 480f;
        if(ratio < 1f) {
            cloudLeft.setScale(ratio);
        }
    }

    /**
     * Top-row buttons, created only when Google Play services are enabled and otherwise null.
     */
    private CCSprite rateButton, leaderboardButton;
    private PlayerInfoSprite musicToggle;
    private CCSprite socialButton;

    /**
     * Places a top-row sprite like createCornerButton but with no shadow, no content-size override
     * and no entry in buttons, so it is shown and hidden but never takes touches. With Google Play
     * services off it gets offset 0 and sits 27.5 from the right edge; otherwise it follows the
     * leaderboard at offset 270.
     */
    private int addControllerSprite(int x) {
        controllerSprite = CCSprite.spriteWithSpriteFrameName("menu_controller.png");
        controllerSprite.setAnchorPoint(0.5f, 0.5f);
        controllerSprite.setPosition(screenSize.width - x - (TOUCHAREA_SIZE*0.5f + 5), screenSize.height - ROW_HEIGHT);
        addChild(controllerSprite, 100);
        controllerSprite.setScale(0f);
        return (int)(x + TOUCHAREA_SIZE + 10);
    }
    
    /**
     * Creates both labels as children of cloudRight, so the sign must already exist (addRightCloud
     * calls this after creating it). Each label gets a black text sprite of the same size at (3,
     * −3) behind it as a drop shadow, plus a slight tilt.
     */
    private void addStartAndHelpLabels() {
        ccColor3B black = new ccColor3B(0, 0, 0);
        Typeface hudTypeface = fontSet.hudTypeface;
        String startLabelString = ResHandler.getString(R.string.T_MENU_START);
        String helpLabelString = ResHandler.getString(R.string.T_MENU_HELP);

        startLabel = LabelFactory.createLabel(startLabelString, 184, 70.5f, Align.CENTER, hudTypeface, 48, black);
        startLabel.setAnchorPoint(0.5f, 0.5f);
        startLabel.setPosition(117, 192);
        startLabel.setColor(255, 251, 190);
        startLabel.setRotation(-3.75f);
        CCSprite shadow = LabelFactory.createLabelSprite(startLabelString, 184, 70.5f, Align.CENTER,hudTypeface, 48);
        shadow.setAnchorPoint(0, 0);
        shadow.setPosition(3, -3);
        shadow.setColor( 0, 0, 0);
        shadow.setOpacity(100);

        helpLabel = LabelFactory.createLabel(helpLabelString, 160, 60f, Align.CENTER, hudTypeface, 48, black);
        helpLabel.setAnchorPoint(0.5f, 0.5f);
        helpLabel.setPosition(114.5f, 110);
        helpLabel.setColor(255, 251, 190);
        helpLabel.setRotation(2f);
        CCSprite shadow2 = LabelFactory.createLabelSprite(helpLabelString, 160, 60f, Align.CENTER,hudTypeface, 48);
        shadow2.setAnchorPoint(0, 0);
        shadow2.setPosition(3, -3);
        shadow2.setColor(0, 0, 0);
        shadow2.setOpacity(100);

        cloudRight.addChild(startLabel, Z_LABEL);
        startLabel.addChild(shadow, -1);
        cloudRight.addChild(helpLabel, Z_LABEL + 5);
        helpLabel.addChild(shadow2, -1);

        buttons.put(BUTTON_START, startLabel);
        buttons.put(BUTTON_HELP, helpLabel);
    }

    /**
     * The sign is anchored at its bottom-right corner, so x = screen width pins its right edge to
     * the screen edge. slideCloudsIn returns it to this home position.
     */
    private void addRightCloud() {
        CCSpriteFrame texture2 = screen.getMainSign();
        cloudRight = CCSprite.spriteWithSpriteFrame(texture2);
        cloudRight.setAnchorPoint(1, 0f);
        cloudRight.setPosition(screenSize.width, 0f);
        addChild(cloudRight, 500);
        addStartAndHelpLabels();
    }

    /**
     * Bottom-row counterpart of createCornerButton, with centre x = x + 27.5 and y = 26.5.
     */
    private CCSprite createMenuButton(int x, CCSpriteFrame normal) {
        CCSprite background = CCSprite.spriteWithSpriteFrame(normal);
        background.setAnchorPoint(0.5f, 0.5f);
        background.setPosition(x + TOUCHAREA_SIZE*0.5f + 5, ROW_HEIGHT);
        addChild(background, 100);
        addShadow(normal, background);
        background.setContentSize(TOUCHAREA_SIZE, TOUCHAREA_SIZE - 2);
        background.setScale(0f);
        return background;
    }

    public ScrollingBackgroundLayer getBackground() {
        return background;
    }

    public MainGroup getActivity() {
        return activity;
    }

    /** The purchases the program holds (MainGroup's PurchaseManager). */
    public PurchaseManager getPurchases() {
        return activity.promoController;
    }

    public UiSpriteFrames getScreen() {
        return screen;
    }

    /**
     * Shrinks every created button to zero and hides it. The top row collapses from left to right:
     * controller at 0 s, leaderboard at 0.05 s, achievements at 0.1 s and the sign-in widget at
     * 0.15 s.
     */
    public void hideButtons() {
        if(socialButton != null) hideWithDelay(socialButton, 0f);
        if(musicToggle != null) hideWithDelay(musicToggle, 0.15f);
        if(facebookButton != null) hideWithDelay(facebookButton, 0f);
        if(youtubeButton != null) hideWithDelay(youtubeButton, 0f);
        if(rateButton != null) hideWithDelay(rateButton, 0.1f);
        if(leaderboardButton != null) hideWithDelay(leaderboardButton, 0.05f);
        if(controllerSprite != null) hideWithDelay(controllerSprite, 0f);
        if(bannerSprite != null) hideWithDelay(bannerSprite, 0f);
    }

    /**
     * Puts the shared background back behind everything (z −1) if another scene took it.
     * removeFromParentAndCleanup(false) detaches it without the cleanup step, so its running
     * actions are kept. The first call is also what adds it at all.
     */
    public void reattachBackground() {
        if(background.parent() != this) {
            background.removeFromParentAndCleanup(false);
            addChild(background, -1);
        }
    }

    /**
     * Key-ups arriving within 200 of the last touch, as measured by getLastTouchAge, are ignored.
     * Back first closes the action bar if it is showing, doing so on the Android UI thread since
     * the action bar is a view. Otherwise it pushes a QuitScene over this one.
     */
    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
        if ( CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200 ) {
            return;  // Ignore action because of possible duplicate touch.
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(MainGroup.getMainGroup().isActionBarShowing()) {
                MainGroup.getMainGroup().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainGroup.getMainGroup().hideActionBar();
                    }
                });
            } else {
                String questionText = ResHandler.getString(R.string.T_MENU_EXIT_QUESTION);
                QuitScene quitScene = new QuitScene(activity, this, screen, fontSet, questionText);
                quitScene.init();
                CCDirector.sharedDirector().pushScene(quitScene);
            }
        }
    }

    /**
     * Converts the touch to GL coordinates, stores it in touchStart and hit-tests each registered
     * button. A hit on the sheep body plays a blink and keeps searching, so a button underneath
     * can still take the press. A hit on the sign-in widget while signed in claims the touch
     * without recording a press, so nothing runs on release. Any other hit stores its index,
     * scales the button to 1.1, plays haptics and returns true to claim the touch.
     */
    @Override
    public boolean ccTouchBegan(UITouch touch) {

        if(pressedIndex != -1) return false;

        CGPoint touchPoint = touch.locationInView();
        CGPoint localTouch = CCDirector.sharedDirector().convertToGL(touchPoint);
        touchStart.set(localTouch);

        for(int index : buttons.keySet()) {
            CCSprite button = buttons.get(index);
            if(hitTest(button, localTouch)) {

                if(index == BUTTON_KITE) {
                    playIdleAnimation();
                    continue;
                }

                if(index == BUTTON_HEART && activity.googleLogin.getSignInState() == SIGN_IN_STATE_SIGNED_IN) {
                    return true;
                }

                pressedIndex = index;

                scaleUpPress(button);
                HapticLayer.getInstance().playDefault();

                return true;
            }
        }

        // No button was hit; returning false lets the touch pass to other delegates.
        pressedIndex = -1;

        return false;
    }

    /**
     * Handled exactly like an ended touch, so a press still held when the touch is cancelled runs
     * its action.
     */
    @Override
    public void ccTouchCancelled(UITouch touch) {
        ccTouchEnded(touch);
    }

    /**
     * Runs the handler of the held button and plays haptics a second time. Each index that can be
     * stored in pressedIndex has a case here, since the sheep body never sets it. pressedIndex is
     * always cleared so the next touch can begin.
     */
    @Override
    public void ccTouchEnded(UITouch touch) {
        if(pressedIndex == -1) return;

        boolean didPerformUp = false;
        switch(pressedIndex) {
            case BUTTON_START: didPerformUp = true; onStartPressed(); break;
            case BUTTON_HELP:  didPerformUp = true; onHelpPressed(); break;
            case BUTTON_LEADERBOARD: didPerformUp = true; onLeaderboardPressed(); break;
            case BUTTON_RATE_US: didPerformUp = true; onRateTapped(); break;
            case BUTTON_BANNER: didPerformUp = true; onBannerPressed(); break;
            case BUTTON_SOCIAL: didPerformUp = true; onSocialPressed(); break;
            case BUTTON_YOUTUBE: didPerformUp = true; onYoutubePressed(); break;
            case BUTTON_FACEBOOK: didPerformUp = true; onFacebookPressed(); break;
            case BUTTON_HEART: didPerformUp = true; onToggleTapped(); break;
        }

        if(didPerformUp) {
            HapticLayer.getInstance().playDefault();
        }

        pressedIndex = -1;
    }

    /**
     * Abandons the press once the finger is more than 30 units from touchStart. It compares the
     * squared distance with 900 to avoid a square root. A drag of (20, 25) gives 1025 > 900, so
     * the button returns to scale 1 and the release then does nothing.
     */
    @Override
    public void ccTouchMoved(UITouch touch) {
        if(pressedIndex == -1) return;

        CGPoint touchPoint = touch.locationInView();
        CGPoint localTouch = CCDirector.sharedDirector().convertToGL(touchPoint);

        float dx = localTouch.x - touchStart.x;
        float dy = localTouch.y - touchStart.y;

        if(dx*dx + dy*dy > 30f * 30f) {
            CCSprite button = buttons.get(pressedIndex);
            restoreScale(button);
            pressedIndex = -1;
        }
    }


    /**
     * Unregisters from the sign-in manager, pairing the addListener call in init.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        activity.googleLogin.removeListener(this);
    }

    /**
     * Like every handler, first returns the button from its pressed 1.1 scale to 1, then opens the
     * achievements screen through the sign-in manager.
     */
    public void onRateTapped() {
        restoreScale(rateButton);
        activity.googleLogin.showAchievements();
    }

    /**
     * Forwards the state to the sign-in widget. When signed in it shows the achievements,
     * leaderboard and controller buttons, and when signed out it hides them with staggered delays;
     * any other value only updates the widget. It returns early when the widget was never created,
     * which happens when Google Play services are off.
     */
    @Override
    public void onStateChanged(int connectionResult) {
        CCSprite button = buttons.get(BUTTON_HEART);
        if(button == null) return;

        ((PlayerInfoSprite)button).updateState(connectionResult);

        switch(connectionResult) {
            case SIGN_IN_STATE_SIGNED_OUT:
                if(rateButton != null) hideWithDelay(rateButton, 0.1f);
                if(leaderboardButton != null) hideWithDelay(leaderboardButton, 0.05f);
                if(controllerSprite != null) hideWithDelay(controllerSprite, 0f);
                break;
            case SIGN_IN_STATE_SIGNED_IN:
                if(rateButton != null) showButton(rateButton);
                if(leaderboardButton != null) showButton(leaderboardButton);
                if(controllerSprite != null) showButton(controllerSprite);
                break;
        }
    }

    /**
     * Opens the configured link with an ACTION_VIEW intent, leaving Android to choose the app that
     * handles it.
     */
    public void onFacebookPressed() {
        restoreScale(facebookButton);
        String url = activity.getResources().getString(R.string.url_facebook);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    public void onLeaderboardPressed() {
        restoreScale(leaderboardButton);
        activity.googleLogin.showLeaderboard();
    }

    /**
     * Order matters here. screenSize is read before any placement, and buttons exists before any
     * add. setupIdleAnimation precedes buildClouds because the animations started there use
     * idleLoop. addRightCloud creates the sign before its labels.
     */
    @Override
    public void init() {
        super.init();

        // Replaces the generator given to the constructor; setupIdleAnimation and updateBlink draw
        // from this one.
        random = new Random();
        
        screen.initSettings();

        touchStart = new CGPoint();
        pressedIndex = -1;

        buttons = new HashMap<Integer, CCSprite>();

        screenSize = CCDirector.sharedDirector().winSize();

        background = ScrollingBackgroundLayer.create(screen);
        setupIdleAnimation();

        buildClouds();
        addRightCloud();

        // Lays out the bottom row from the left: social at 0, then facebook and youtube only if
        // the social.buttons feature exists, giving centres at 27.5, 82.5 and 137.5.
        int x = 0;
        x = addSocialButton(x);

        if(Configuration.getFeature("social.buttons") != null) {
            x = addYoutubeButton(addFacebookButton(x));
        }

        // Lays out the top row from the right, each return value feeding the next call: sign-in
        // widget 0 → 160, achievements 160 → 215, leaderboard 215 → 270, then the controller at
        // 270. Without Google Play services only the controller is placed, at 0.
        x = addControllerSprite(BackendRegistry.isGooglePlayServicesEnabled() ? addLeaderboardButton(addRateButton(addMusicToggle(0))) : 0);


        if(Configuration.getFeature("cs2.feature.banner") != null) {
            addBanner();
        }

        // Registers for sign-in changes and applies the current state at once, so the top-row
        // buttons match it before the first callback.
        if(BackendRegistry.isGooglePlayServicesEnabled()) {
            activity.googleLogin.addListener(this);
            onStateChanged(activity.googleLogin.getSignInState());
        }

        // Free builds that are not offline require ads and report whether rewarded video is
        // enabled. Under the no-tracking privacy setting, consent is set to 2 directly. Otherwise
        // the consent dialog is shown while the stored value is 1 or less.
        if (BackendRegistry.isFreeVersion() && !BackendRegistry.isOfflineVersion()) {
            FrameworkWrapper.setAdsRequired(true);
            FrameworkWrapper.setHasRewarded(MainGroup.getMainGroup().isRewardedVideoEnabled());
            if (BackendRegistry.isNoTrackingPrivacy()) {
                FrameworkWrapper.setGDPRConsent(2);
            } else if (FrameworkWrapper.getGDPRConsent() <= 1) {
                FrameworkWrapper.displayTripletGDPRDialog();
            }
        }

    }

    /**
     * Does nothing when the sign-in client is already connected. Otherwise it restores the
     * widget's scale and starts the sign-in flow.
     */
    public void onToggleTapped() {
        SignInClient client = activity.googleLogin.getClient();
        if(client != null && client.isConnected()) {
            return;
        }
        restoreScale(musicToggle);

        activity.googleLogin.startSignIn();
    }

    /**
     * Android dialogs have to be created on the UI thread, so the dialog is posted there with
     * runOnUiThread.
     */
    @TargetApi(14)
    public void onSocialPressed() {
        restoreScale(socialButton);
        MainGroup.getMainGroup().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSocialDialog();
            }
        });
    }

    /**
     * Shows the dialog built by MainGroup.createMenuDialog. It has to run on the UI thread, as
     * arranged by onSocialPressed.
     */
    @SuppressLint("NewApi")
    private void showSocialDialog() {

        MainGroup.getMainGroup().createMenuDialog().show();

    }

    /**
     * Uses the same link pattern as onFacebookPressed, with url_youtube; onBannerPressed uses
     * url_featurebanner.
     */
    public void onYoutubePressed() {
        restoreScale(youtubeButton);
        String url = activity.getResources().getString(R.string.url_youtube);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

   public void onBannerPressed() {
        restoreScale(bannerSprite);
        String url = activity.getResources().getString(R.string.url_featurebanner);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the endless dance on the sheep body and a sway on the bush. The sway is four relative
     * moves of 0.297 s each: (−5, −1), its reverse, (5, −1), its reverse. Each 1.188 s loop
     * therefore ends where it began. The CCMoveBy class argument makes these relative moves, which
     * reverse() undoes.
     */
    private void startKiteAnimation() {
        if(kiteSprite == null) return;

        kiteSprite.runAction(idleLoop);

        CCMoveBy x1left = CCMoveTo.actionWithDuration(CCMoveBy.class, 0.2970297f, -5f, -1f);
        CCMoveBy x1right = CCMoveTo.actionWithDuration(CCMoveBy.class, 0.2970297f, 5f, -1f);
        CCRepeatForever x1 = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(x1left, x1left.reverse(), x1right, x1right.reverse()));
        bushSprite.runAction(x1);
    }

    /**
     * Bobs and tilts the sheep head in step with the bush. The position loop is eight 0.1485 s
     * moves, each pair followed by its reverses, so it also lasts 1.188 s and ends at its start.
     * The rotation loop goes to −8°, 0, +8° and 0 in four 0.297 s steps, again 1.188 s.
     * ActionFactory.spawn combines both loops on the head.
     */
    private void startFlagAnimation() {
        if(flagSprite == null) return;

        CCMoveBy y1 = CCMoveTo.actionWithDuration(CCMoveBy.class, 0.14851485f, -6f,  0f);
        CCEaseSineOut y1up = (CCEaseSineOut)CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCMoveTo.actionWithDuration(CCMoveBy.class, 0.14851485f, -8f, -2f));
        CCMoveBy y2 = CCMoveTo.actionWithDuration(CCMoveBy.class, 0.14851485f, 7.5f, 0f);
        CCEaseSineOut y2up = (CCEaseSineOut)CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCMoveTo.actionWithDuration(CCMoveBy.class, 0.14851485f, 7.5f, -5f));
        CCRepeatForever y = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(y1, y1up, y1up.reverse(), y1.reverse(), y2, y2up, y2up.reverse(), y2.reverse()));

        CCEaseSineOut r1 = (CCEaseSineOut)CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, -8f));
        CCEaseSineIn r2 = (CCEaseSineIn)CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, 0f));
        CCEaseSineOut r3 = (CCEaseSineOut)CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2970297f, 8f));
        CCRepeatForever r = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(r1, r2, r3, r2));
        ActionFactory x2 = ActionFactory.spawn(ActionFactory.class, flagSprite, y, flagSprite, r);


        flagSprite.runAction(x2);
    }

    private void startAnimations() {
        startKiteAnimation();
        startFlagAnimation();
    }

    /**
     * Runs the blink on the eyes unless one is still running (found by ANIM_TAG_BASIC) or the
     * nodes are not built yet. It is called both by the timer in updateBlink and when the sheep
     * body is tapped.
     */
    private void playIdleAnimation() {
        if(tipSprite == null || idleAnimate == null || tipSprite.getActionByTag(ANIM_TAG_BASIC) != null) return;
        tipSprite.runAction(idleAnimate);
    }

    /**
     * First stops any pending show or hide on the node (TAG_BUTTON_STATE), so two never compete.
     * Then it scales the node to 0 over 0.3 s, optionally after a delay, and finally hides it. The
     * new action carries the same tag, so a later showButton can cancel it.
     */
    private void hideWithDelay(CCNode node, float secondsDelay) {
    	node.stopActionByTag(TAG_BUTTON_STATE);
        CCActionInterval.CCScaleTo a1 = (CCActionInterval.CCScaleTo)CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0f);
        CCActionInstant.CCHide a2 = (CCActionInstant.CCHide)CCAction.action(CCActionInstant.CCHide.class);
        CCAction action;
        if(secondsDelay > 0f) {
            CCActionInterval.CCDelayTime delay = (CCActionInterval.CCDelayTime)CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, secondsDelay);
            action = CCActionInterval.CCSequence.actions(delay, a1, a2);
        } else {
            action = CCActionInterval.CCSequence.actions(a1, a2);
        }
        action.setTag(TAG_BUTTON_STATE);
        node.runAction(action);
    }


    /**
     * Stops every action on the button, including a tagged show or hide, and scales it back to 1
     * over 0.1 s.
     */
    private void restoreScale(CCSprite button) {
    	CCActionInterval.CCScaleTo a1 = (CCActionInterval.CCScaleTo)CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f);
        button.stopAllActions();
        button.runAction(a1);
    }

    /**
     * Tag shared by button show and hide actions, so each can cancel the other.
     */
    private static final int TAG_BUTTON_STATE = 43;

    /**
     * Makes the node visible first, undoing the CCHide at the end of hideWithDelay. Then it
     * cancels any pending hide and scales the node to 1 over 0.1 s.
     */
    private void showButton(CCNode button) {
        button.setVisible(true);
        button.stopActionByTag(TAG_BUTTON_STATE);
        CCAction showAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
        showAction.setTag(TAG_BUTTON_STATE);
        button.runAction(showAction);
    }

    /**
     * Pressed feedback: scales to 1.1 over 0.1 s, replacing whatever action was running.
     */
    private void scaleUpPress(CCSprite button) {
    	CCActionInterval.CCScaleTo a1 = (CCActionInterval.CCScaleTo)CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
        button.stopAllActions();
        button.runAction(a1);
    }

    /**
     * Converts the GL point into the button's own space, which takes the node's transform into
     * account. It then checks the content box, edges included. For round buttons that box is the
     * 45 × 43 set when they are created, and for the sign-in widget it is 154 × 45.
     */
    private boolean hitTest(CCSprite button, CGPoint touchPoint) {
        CGPoint localTouchPoint = button.convertToNodeSpace(touchPoint);
        float w = button.contentSize().width;
        float h = button.contentSize().height;
        return 0f <= localTouchPoint.x && localTouchPoint.x <= w
            && 0f <= localTouchPoint.y && localTouchPoint.y <= h;
    }

    /**
     * With an existing save, opens profile selection with a 0.5 s grow transition. Otherwise it
     * triggers the background's boost effect and fades through white over 0.5 s into
     * LoadingScene.forResume(0, ...). In both cases the new scene is created and pushed in a
     * runnable queued on the GL renderer with queueEvent rather than directly.
     */
    private void onStartPressed() {
        restoreScale(startLabel);

        GLRenderer renderer;
        Runnable action;

        if(activity.hasAnySave()) {
            renderer = CCDirector.sharedDirector().openGLView();
            action = new Runnable() {
                @Override
                public void run() {
                    ProfileSelectScene profileSelectScene = ProfileSelectScene.create(activity, fontSet, screen, background);
                    TransitionUtils.GrowUpTransition growUp = TransitionUtils.GrowUpTransition.create(MainMenuScene.this, profileSelectScene, 0.5f);
                    CCDirector.sharedDirector().pushScene(growUp);
                }
            };
        } else {
            background.boostEffect();
            renderer = CCDirector.sharedDirector().openGLView();
            action = new Runnable() {
                @Override
                public void run() {
                    CCScene loadScene = LoadingScene.forResume(0, activity, fontSet);
                    CCTransitionFade resumeTrans = CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, loadScene, new ccColor3B(255, 255, 255));
                    CCDirector.sharedDirector().pushScene(resumeTrans);
                }
            };
        }

        renderer.queueEvent(action);
    }

    /**
     * Queues the tutorial scene on the renderer and pushes it behind a 0.5 s slide-from-left
     * transition. The shared background is passed along, hence reattachBackground on return.
     */
    private void onHelpPressed() {
    	
        restoreScale(helpLabel);
        CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
        	SignTutorialScene scene = SignTutorialScene.createScene(activity, fontSet, screen, background);
            TransitionUtils.SlideFromLeftTransition slideIn = TransitionUtils.SlideFromLeftTransition.create(MainMenuScene.this, scene, 0.5f);
            CCDirector.sharedDirector().pushScene(slideIn);
        }
		});
    }

    /**
     * Moves the hill and the sign back home, the hill to (−40, 0) and the sign with its right edge
     * on the screen edge, easing in and out over the given seconds. It stops their actions first,
     * so an unfinished slide-out or fly-away does not keep pulling them.
     */
    public void slideCloudsIn(float seconds) {
        cloudRight.stopAllActions();
        cloudLeft.stopAllActions();
        CCActionInterval openRight = (CCActionInterval)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, screenSize.width, 0));
        CCActionInterval openLeft = (CCActionInterval)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, -40f, 0));
        cloudRight.runAction(openRight);
        cloudLeft.runAction(openLeft);

    }

    /**
     * Slides both off to the left. The hill goes to x = −40 − width, exactly one screen width left
     * of its home.
     */
    public void slideCloudsOut(float seconds) {

        CCActionInterval openRight = (CCActionInterval)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, -40f - screenSize.width, 0));
        // The right cloud is anchored at its right edge, so x 0 moves it one screen width to the left
        CCActionInterval openLeft = (CCActionInterval)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, 0, 0));
        cloudLeft.runAction(openRight);
        cloudRight.runAction(openLeft);

    }

    /**
     * Sends the hill down-left to (−383, −80) and the sign to 343 past the right edge and 80
     * below, both with sine-in easing so they accelerate away.
     */
    public void flyCloudsAway(float seconds) {
        CCActionInterval openRight = (CCActionInterval)CCEaseSineInOut.actionWithAction(CCEaseSineIn.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, -383f, -80f));
        CCActionInterval openLeft = (CCActionInterval)CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCMoveTo.actionWithDuration(CCMoveTo.class, seconds, 343f + screenSize.width, -80f));
        cloudLeft.runAction(openRight);
        cloudRight.runAction(openLeft);

    }

    /**
     * Registers as a targeted touch delegate at priority 0 with swallowing on, starts the
     * per-frame update for the blink timer, and slides the clouds in over 0.5 s. onExit undoes the
     * first two.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
        scheduleUpdate();
        slideCloudsIn(0.5f);
    }

    /**
     * Runs once any incoming transition ends, so buttons pop in only when the scene is fully on
     * screen. The background is reclaimed first. The sign-in buttons are shown only with a
     * connected client; otherwise they stay at scale 0.
     */
    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        reattachBackground();

        if(socialButton != null) showButton(socialButton);
        if(musicToggle != null) showButton(musicToggle);
        if(bannerSprite != null) showButton(bannerSprite);
        if(facebookButton != null) showButton(facebookButton);
        if(youtubeButton != null) showButton(youtubeButton);


        SignInClient client = activity.googleLogin.getClient();
        if(client != null && client.isConnected()) {
            if(rateButton != null) showButton(rateButton);
            if(leaderboardButton != null) showButton(leaderboardButton);
            if(controllerSprite != null) showButton(controllerSprite);
        }
    }


    /**
     * Removing the delegate stops touches on scenes pushed over this one from being dispatched
     * here.
     */
    @Override
    public void onExit() {
        super.onExit();
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        unscheduleUpdate();
    }

    /**
     * Seconds left until the next automatic blink. It starts, and is reset, at 2 + 3·r with r in
     * [0, 1), so 2 to just under 5 s.
     */
    private float nextBlinkTime;

    /**
     * Counts the timer down by the frame time; with 0.016 s frames, a 3.5 s wait fires after about
     * 219 frames.
     */
    @Override
    public void update(float seconds) {
        nextBlinkTime -= seconds;

        updateBlink(seconds);
    }

    /**
     * When the timer runs out, blinks and draws a new interval; r = 0.5 gives 3.5 s. If a blink is
     * still running, playIdleAnimation skips it, but the timer resets anyway.
     */
    private void updateBlink(float seconds) {
        if(nextBlinkTime <= 0f) {
            playIdleAnimation();
            nextBlinkTime =  2f + random.nextFloat() * 3f;
        }
    }
}
