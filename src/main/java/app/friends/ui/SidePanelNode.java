/*
 * Builds the left-hand leaderboard panel. It holds a coloured background layer, a vertical slider
 * track with a movable knob, achievements and highscore buttons, and a scissor-clipped area
 * holding a LeaderboardListNode. init creates the background layer that all the builders add to,
 * so it must run before the panel is shown. The panel starts off-screen at -panelWidth, and
 * bounceIn and slideOut move it in and out. The list calls setSliderPosition while scrolling, and
 * button taps open the Play Games achievement or leaderboard screens.
 */
package app.friends.ui;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.util.ArrayList;

import app.config.RemoteConfig;
import app.loading.UiSpriteFrames;

public class SidePanelNode extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{

    /**
     * contentHeight becomes panelHeight, from which the button row, slider and clip area sizes
     * derive; the width is fixed at 179.
     */
    public SidePanelNode(CCScene scene, UiSpriteFrames assets, RemoteConfig gameData,
                         float contentHeight)
    {
        this.scene = scene;
        this.gameData = gameData;
        this.panelHeight = contentHeight;
        this.panelWidth = 179.0f;
        this.assets = assets;
        this.buttons = new ArrayList<>();
    }

    // #### Create UI Items

    private void addScrollArea()
    {
        // Runs last in init; the list inside loads its scores through its own init.
        scrollArea = new ClippedListNode();
        scrollArea.init();
        clipLayer.addChild(scrollArea);
    }

    private void addBar()
    {
        final CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
        final float winHeight = winSize.height;

        // Add dark background bar
        barSprite = CCSprite.spriteWithSpriteFrame( assets.getFriendListBackground1());
        // Anchored bottom-centre on the panel's right edge and stretched vertically by winHeight /
        // 50, independent of panelHeight.
        barSprite.setAnchorPoint(0.5f, 0.0f);
        barSprite.setPosition(panelWidth, 0.0f);
        barSprite.setScaleY(winHeight/50.0f);
        clipLayer.addChild(barSprite, 1);

        // The track goes in before the knob; the knob's z of 5 keeps it above track pieces at z 2
        // and 3.
        addSlider();
        addIcons();
    }

    private void addButtons()
    {
        // Centre of a 45-point strip just above the clip area, whose height is panelHeight - 47:
        // panelHeight 320 puts the buttons at y 295.5.
        final float buttonY = panelHeight - 47.0f + 45.0f * 0.5f;

        // Add play icon
        CCSprite playIcon = CCSprite.spriteWithSpriteFrameName("play_icon.png");

        // Add achievements button
        achievementsButton = CCSprite.spriteWithSpriteFrameName("play_button_achivements.png");

        // Add highscore button
        highscoreButton = CCSprite.spriteWithSpriteFrameName("play_button_highscore.png");

        // Set button positions
        float highscoreX = 5.0f + highscoreButton.contentSize().width * 0.5f;
        highscoreButton.setPosition(highscoreX, buttonY);

        float playX = 159.0f - playIcon.contentSize().width * 0.5f;
        playIcon.setPosition(playX, buttonY);

        // Highscore is left-aligned at x 5 and play right-aligned at 159, and achievements is
        // centred in the gap within a 154-wide row. Widths 40 and 30 give x 25, 144 and 5 + 40 +
        // (154 - 30 - 40) / 2 = 87.
        float achivementsX = 5.0f + highscoreButton.contentSize().width
                + (154.0f - playIcon.contentSize().width - highscoreButton.contentSize().width) * 0.5f;
        achievementsButton.setPosition(achivementsX, buttonY);

        // Add button sprites

        clipLayer.addChild(playIcon);
        clipLayer.addChild(achievementsButton);
        clipLayer.addChild(highscoreButton);

        // ccTouchEnded switches on this order: index 0 opens achievements and 1 the leaderboard.
        // The play icon is not listed, so it takes no touches.
        buttons.add(0, achievementsButton);
        buttons.add(1, highscoreButton);

    }

    private void addIcons()
    {
        // Add slider knob (this will be the page scroller)
        sliderKnob = CCSprite.spriteWithSpriteFrame( assets.getFriendListBackground5());
        sliderKnob.setAnchorPoint(1.0f, 0.5f);
        // sliderBottom, assigned inline as panelHeight - 29, is the higher y and sliderTop at 32
        // the lower. setSliderPosition therefore maps 1 to the top of the track and 0 to its
        // bottom.
        sliderKnob.setPosition(panelWidth - 2.5f, sliderBottom = panelHeight-25.0f - 4.0f);
        sliderTop = 32.0f;
        sliderKnob.setScaleY(2.0f);
        clipLayer.addChild(sliderKnob, 5);
    }

    private void addSlider()
    {
        // Add slider top
        CCSprite sliderTop = CCSprite.spriteWithSpriteFrame( assets.getFriendListBackground2());
        sliderTop.setAnchorPoint(1.0f, 1.0f);
        sliderTop.setPosition(panelWidth-2.5f, panelHeight);
        clipLayer.addChild(sliderTop, 2);

        // Add slider bottom
        CCSprite sliderBot = CCSprite.spriteWithSpriteFrame( assets.getFriendListBackground4());
        sliderBot.setAnchorPoint(1.0f, 0.0f);
        sliderBot.setPosition(panelWidth-2.5f, 3.0f);
        clipLayer.addChild(sliderBot, 2);

        // Add slider middle
        CCSprite sliderMiddle = CCSprite.spriteWithSpriteFrame( assets.getFriendListBackground3());
        sliderMiddle.setAnchorPoint(1.0f, 0.5f);
        sliderMiddle.setPosition(panelWidth-2.5f, panelHeight * 0.5f);
        // Fills the space between the caps: panelHeight 320 gives a scale of (320 - 44) / 25 =
        // 11.04.
        float sliderScaleY = (panelHeight-50.0f+6.0f) / 25.0f;
        sliderMiddle.setScaleY(sliderScaleY);
        clipLayer.addChild(sliderMiddle, 3);
    }

    // ## Util Methods

    public void resetButtonScales(ArrayList<CCNode> buttons)
    {
        // Reset button scales
        for (CCNode button : buttons)
        {
            // Cancels a running scale-up (tag 42) first; otherwise it could finish after the
            // scale-down.
            button.stopActionByTag(42);
            scaleDown(button);
        }
    }

    /**
     * Returns the index of the first node containing the point, given in clipLayer space, or -1.
     */
    protected int hitTestIndex(ArrayList<CCNode> children, CGGeometry.CGPoint globalTouchLocation)
    {
        // Determine if we clicked on a button
        for (CCNode node : children)
        {
            if (this.hitTest(node, globalTouchLocation))
            {
                return children.indexOf(node);
            }
        }
        return -1;
    }


    protected boolean hitTest(CCNode node, CGGeometry.CGPoint point)
    {
        float w = node.contentSize().width;
        float h = node.contentSize().height;
        float x = node.position.x;
        float y = node.position.y;

        return (point.x > (x - w * node.anchorPoint().x) &&
                point.x < (x + w * (1.0f - node.anchorPoint().x)) &&
                point.y > (y - h * node.anchorPoint().y) &&
                point.y < (y + h * (1.0f - node.anchorPoint().y)));
    }

    // ##### Actions

    public void bounceIn() {
        // Eases from the current position to x 0 over half a second with a closing bounce; after
        // init it starts from -179.
        runAction((CCActionEase.CCEaseBounceOut)CCActionEase.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, .5f, 0.0f, 0.0f)));
    }

    public void slideOut() {
        // Stopping everything first keeps a running bounceIn from pulling the panel back while it
        // slides to -182, just past its width.
        stopAllActions();
        CCAction slideOutAction = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.25f, -182.0f, 0.0f);
        slideOutAction.setTag(42);
        runAction(slideOutAction);
    }

    public void scaleDown(CCNode node)
    {
        node.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1f));
    }

    public void scaleUp(CCNode node)
    {
        if (node.getActionByTag(42) != null)
            return;
        CCAction scaleAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.1f);
        scaleAction.setTag(42);
        node.runAction(scaleAction);
    }

    // ## Getters and setters

    public void setScene(CCScene scene)
    {
        this.scene = scene;
    }

    public void setSliderPosition(float pos)
    {
        // Maps a 0..1 fraction linearly onto the knob's travel and clamps it to the track. With
        // panelHeight 320, 0.5 gives 32 + 0.5 * 259 = 161.5, and 1.2 is held at 291.
        float y = pos * (sliderBottom-sliderTop) + sliderTop;
        if (y >= sliderTop && y <= sliderBottom) {
            sliderKnob.setPosition(sliderKnob.position.x, y);
        }
        else if (y < sliderTop)
        {
            sliderKnob.setPosition(sliderKnob.position.x, sliderTop);
        }
        else if (y > sliderBottom)
        {
            sliderKnob.setPosition(sliderKnob.position.x, sliderBottom);
        }
    }

    // ## CCTouch Events

    @Override
    public boolean ccTouchBegan(UITouch touch)
    {
        if (touchState != TOUCHSTATE_NONE)
            return false;

        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);
        // The buttons live in clipLayer, so hit testing uses its space, while the start point
        // stays in GL coordinates for ccTouchMoved.
        CGGeometry.CGPoint localLocation = clipLayer.convertToNodeSpace(location);
        touchStartPoint.set(location);

        selectedIndex = hitTestIndex(buttons, localLocation);
        if (selectedIndex != -1)
        {
            touchState = TOUCHSTATE_BUTTON;
            scaleUp(buttons.get(selectedIndex));
            // Interaction feedback
            HapticLayer.getInstance().playDefault();
            return true;
        }
        else
        {
            touchState = TOUCHSTATE_NONE;
        }
        return false;
    }

    @Override
    public void ccTouchCancelled(UITouch touch)
    {
        ccTouchEnded(touch);
    }

    @Override
    public void ccTouchEnded(UITouch touch)
    {
        if (touchState == TOUCHSTATE_NONE)
            return;

        // Reached only while a press is still active. A drag past 30 points clears the state in
        // ccTouchMoved, so a later lift opens nothing, and a cancelled press acts like a release.
        resetButtonScales(buttons);

        // Interaction feedback
        HapticLayer.getInstance().playDefault();

        // Any other index opens nothing.
        switch (selectedIndex){
            case 0:
                MainGroup main = MainGroup.getMainGroup();
                main.googleLogin.showAchievements();
                break;
            case 1:
                main = MainGroup.getMainGroup();
                main.googleLogin.showLeaderboard();
                break;
        }

        touchState = TOUCHSTATE_NONE;
    }

    @Override
    public void ccTouchMoved(UITouch touch)
    {
        if (touchState == TOUCHSTATE_NONE)
            return;

        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);

        float diffX = location.x - touchStartPoint.x;
        float diffY = location.y - touchStartPoint.y;
        float diffLengthSquare = diffX * diffX + diffY * diffY;

        // Moving farther than 30 points (compared squared) abandons the press.
        if (diffLengthSquare > 30.0f*30.0f)
        {
            resetButtonScales(buttons);
            touchState = TOUCHSTATE_NONE;
        }
    }

    // ## CCNode Methods

    @Override
    public void init()
    {
        super.init();

        // Set position and anchor point
        setPosition(-panelWidth, 0.0f);
        setAnchorPoint(0.0f, 0.0f);
        setContentSize(panelWidth, panelHeight);

        // Add background color
        final CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
        final float winHeight = winSize.height;
        // An opaque layer as wide as the panel and as tall as the window; the builders below all
        // add to it, so it must exist first.
        clipLayer = (CCLayer.CCLayerColor) CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(235, 224, 194, 255), panelWidth, winHeight);

        // Add the background layer
        clipLayer.setAnchorPoint(0.0f, 0.0f);
        clipLayer.setPosition(0, 0);
        addChild(clipLayer);

        // Add graphics
        addBar();
        addButtons();
        addScrollArea();
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Registered at priority 0 with swallowing, and removed in onExit so a detached panel
        // takes no touches.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }

    @Override
    public void onExit()
    {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    // ##### Members

    private CCScene scene;
    private RemoteConfig gameData;

    private ArrayList<CCNode> buttons;

    private CCLayer.CCLayerColor clipLayer;
    private ClippedListNode scrollArea;
    float panelHeight, panelWidth;
    private CCSprite highscoreButton;
    private CCSprite achievementsButton;

    private CCSprite barSprite;
    private CCSprite sliderKnob;

    private float sliderBottom;
    private float sliderTop;

    protected CGGeometry.CGPoint touchStartPoint = new CGGeometry.CGPoint();
    protected int touchState = TOUCHSTATE_NONE;
    protected int selectedIndex;

    private UiSpriteFrames assets;

    // Touch state identifiers
    private static final int TOUCHSTATE_NONE	= 0;
    private static final int TOUCHSTATE_BUTTON	= 1;


    private class ClippedListNode extends CCNode {
        public ClippedListNode()
        {
        }
        private void addList(){
            // The list receives clipHeight as its visible height and this panel as its owner, so
            // it can drive the slider.
            content = new LeaderboardListNode( scene, assets, gameData,clipHeight, SidePanelNode.this );
            content.init();
            // Anchored top-left at the clip top, so raising the list's y brings lower rows into
            // view; LeaderboardListNode keeps y between clipHeight and its content height.
            content.setAnchorPoint(0,1.0f);
            content.setPosition(0,clipHeight);
            addChild( content );
        }

        @Override
        public void init(){
            super.init();
            setContentSize(clipWidth, clipHeight);
            setAnchorPoint(0.5f,0.0f);
            // With a horizontal anchor of 0.5 and width 159, centring at 84.5 puts the left edge
            // at x 5.
            setPosition( 84.5f, 0.0f );
            addList();
        }

        private void beginClip(){
            // glScissor takes framebuffer pixels, so points are multiplied by both the content
            // scale and the canvas scale. The bottom 5 points of the area are left out of the
            // scissor box.
            float scale = CCDirector.ccContentScaleFactor();
            final CCDirector director = CCDirector.sharedDirector();
            scale *= director.openGLView().canvasScale();
            CGGeometry.CGPoint globalPos = new CGGeometry.CGPoint();
            globalPos.x = 0;
            globalPos.y = 0;
            globalPos = convertToWorldSpace(globalPos);
            GLES10.glScissor((int)(scale * globalPos.x), (int)(scale * (globalPos.y + 5)), (int)(scale * clipWidth), (int)(scale * (clipHeight - 5)));
            GLES10.glEnable(GLES10.GL_SCISSOR_TEST);
        }

        private void endClip() {
            GLES10.glDisable(GLES10.GL_SCISSOR_TEST);
        }

        // ## CCNode methods
        @Override
        public void visit() {
            // Scissoring is enabled only while this node and its children draw, then switched off
            // for the rest of the scene.
            beginClip();
            super.visit();
            endClip();
        }

        float clipWidth = 159.0f;
        /**
         * Set when the inner node is constructed in init, after the outer constructor set
         * panelHeight: 320 gives 273.
         */
        float clipHeight = panelHeight - 47.0f;
        private LeaderboardListNode content;

    }
}
