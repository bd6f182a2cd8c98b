/*
 * Runs the points panel anchored at the view's top-right corner: a number drawn from digit
 * sprites, an icon with a highlight child, and three bubbles. Changes go to points and mark the
 * display dirty; update then steps the shown number toward points every 0.12 seconds, playing gain
 * or lose actions from ZalvoBexActions, and otherwise plays an idle action every 5 to 10 seconds.
 * While the promotion controller supports in-app purchase, taps on the panel open a shop item, and
 * restorePurchases folds a counter kept in preferences into storedCount and points.
 */
package app.zalvobex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Pasture;

import app.shop.ItemData;
import app.shop.ProgressRegistry;

import app.actions.ActionFactory;

import java.util.ArrayList;

public class ZalvoBexPanel implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

    private Pasture game;
    public CCSprite panel;
    private ZalvoBexActions actions;

    private SpeechBubble      subPanelA;
    private SpeechBubble      subPanelB;
    private RewardBubble      subPanelC;

    /**
     * Black layer over the area above root while paused; layoutRoot creates it once.
     */
    private CCNode         overlay;
    private CCNode         root;
    /**
     * Parent of the digit sprites, so the pulse and bounce scale the number.
     */
    private CCNode         bounceNode;
    private CCSprite       pointIcon;
    private CCSprite       pointHighlight;
    private ArrayList<CCSprite> digitSprites;
    private CCSpriteFrame[] digitFrames;

    /**
     * True while displayedPoints has not yet reached points.
     */
    private boolean dirty = false;
    /**
     * Seconds until the next idle action, reset to a random 5 to 10.
     */
    private float   idleTimer;
    /**
     * Time since the shown number last stepped; a step needs more than 0.12 seconds.
     */
    private float   elapsed = 0.0f;
    /**
     * points is the real total; displayedPoints is what the digits show and trails it.
     */
    private int     points;
    private int     storedCount;
    private int     displayedPoints;
    /**
     * Direction of the latest change, choosing gain or lose actions.
     */
    private boolean lastGain = true;

    private boolean toggle;

    public ZalvoBexPanel(Pasture game, ZalvoBexActions actions) {
        this.game = game;
        digitSprites = new ArrayList<CCSprite>();
        this.actions = actions;
        points = 0;
        dirty = true;
        toggle = false;
        idleTimer = (float) Math.random() * 5f + 5f;
    }

    /**
     * Lays digits out right to left from x = -4, lowest place first; each next sprite goes left by
     * its width less 3.5, so neighbours overlap. For 305 the loop runs for place values 1, 10 and
     * 100, giving 5, 0, 3. Zero or less shows a single 0, and spare sprites are hidden.
     */
    private void updateDisplay() {
        float scaledWidth = -4f;
        int digitIndex = 0;

        if (displayedPoints > 0) {
            // Clamped so at most five digits are drawn.
            if (displayedPoints > 99999) {
                displayedPoints = 99999;
            }
            for (int placeValue = 1;
                 placeValue <= displayedPoints && placeValue <= 99999;
                 placeValue *= 10) {
                int digit = (displayedPoints / placeValue) % 10;
                CCSprite digitSprite = obtainDigitSprite(digitIndex, digitFrames[digit], scaledWidth);
                digitIndex++;
                scaledWidth -= digitSprite.contentSize().width - 3.5f;
            }
        }
        else {
            obtainDigitSprite(0, digitFrames[0], -4f);
            digitIndex++;
        }

        for (int i = digitIndex; i < digitSprites.size(); i++) {
            digitSprites.get(i).setVisible(false);
        }

        pointIcon.setPosition(-96f, 2.5f);
        dirty = points != displayedPoints;
    }


    /**
     * Stops running actions and restores scale 1 so a new reaction starts from rest.
     */
    private void resetActions(){
        pointIcon.stopAllActions();
        pointHighlight.stopAllActions();
        bounceNode.stopAllActions();
        pointIcon.setScale(1.0f);
        pointHighlight.setScale(1.0f);
        bounceNode.setScale(1.0f);

    }

    /**
     * Reuses the sprite at index or appends a new one, which relies on indices being asked for in
     * order from 0, as updateDisplay does; new digits are anchored top-right under bounceNode.
     */
    private CCSprite obtainDigitSprite(int index, CCSpriteFrame frame, float x) {
        CCSprite sprite;
        if (index < digitSprites.size()) {
            sprite = digitSprites.get(index);
            sprite.setDisplayFrame(frame);
            sprite.setVisible(true);
        } else {
            sprite = CCSprite.spriteWithSpriteFrame(frame);
            sprite.setAnchorPoint(1f, 1f);
            bounceNode.addChild(sprite);
            digitSprites.add(sprite);
        }
        sprite.setPosition(x, -4f);
        return sprite;
    }

    /**
     * Both actions go into one ActionFactory that runs on the icon, with the highlight passed
     * alongside.
     */
    private void runActions(CCAction icon, CCAction highlight) {
        ActionFactory action = ActionFactory.create(ActionFactory.class, pointIcon, icon, pointHighlight, highlight);
        pointIcon.runAction(action);
    }

    /**
     * Only the total changes here; update animates the digits toward it. Any nonzero amount counts
     * as a gain for the choice of action.
     */
    public void addPoints(int points) {
        if (points != 0) {
            this.points += points;
            dirty = true;
            lastGain = true;
            if (game.scrollBar != null) {
                game.scrollBar.refreshItems();
            }
        }
    }

    public void registerTouch() {
        // Priority -5 with swallowing, so a touch this delegate claims is not passed on to later
        // delegates.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
    }

    public int getStoredCount() {
        return storedCount;
    }


    // While a promotion is active, tapping the panel selects the promotion item.
    @Override
    public boolean ccTouchBegan(UITouch touch) {

        if(game.isPaused()) {
            return false;
        }

        if (game.getGroup().promoController != null) {
            if (game.getGroup().promoController.isInAppPurchaseSupported()) {
                CGGeometry.CGPoint tmpPos = touch.locationInView();
                tmpPos.set(CCDirector.sharedDirector().convertToGL(tmpPos));
                // Converted to panel-local coordinates; the hit box is 139 by 35 from the panel's
                // lower-left corner.
                tmpPos.set(panel.convertToNodeSpace(tmpPos));
                if (tmpPos.x > 0 && tmpPos.y > 0 && tmpPos.x < 139.0f && tmpPos.y < 35.0f) {
                    // Selects the first scroll bar item, records its id as the last premium item
                    // and selects item 1004 from the registry in the shop slots.
                    game.scrollBar.selectItem(0);
                    ItemData purchase = game.scrollBar.getActiveItemData();
                    game.shopBar.getSlots().setLastPremiumItemId(purchase.getId());
                    game.shopBar.getSlots().refreshItemData();
                    game.shopBar.getSlots().selectProduct(ProgressRegistry.getInstance().findItem(1004));
                    HapticLayer.getInstance().playDefault();
                    return true;
                }
            }
        }

        return false;

    }

    @Override
    public void ccTouchCancelled(UITouch touch) {}

    @Override
    public void ccTouchEnded(UITouch touch) {}

    @Override
    public void ccTouchMoved(UITouch touch) {}

    public int getPoints() {
        return points;
    }

    public CCNode getRoot() {
        return root;
    }

    public RewardBubble getMeter() {
        return subPanelC;
    }

    public boolean isAnyVisible() {
        return subPanelA.visible()
                || subPanelB.visible()
                || subPanelC.visible();
    }

    /**
     * Must run before update, setPoints or playReaction, which use the nodes built here. Root is
     * anchored top-right; the panel sits behind at z -2, the icon in front at z 1 with the
     * highlight as its child, and the three bubbles hang from the panel's bottom-left corner.
     */
    public void buildNodes(){

        root = CCNode.node(CCNode.class);
        root.setAnchorPoint(1f,1f);
        layoutRoot();

        bounceNode = CCNode.node(CCNode.class);
        bounceNode.setAnchorPoint(1,1);
        root.addChild(bounceNode);

        pointIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("zalvobex01.png"));
        pointIcon.setAnchorPoint(1, 1);
        root.addChild(pointIcon, 1);

        pointHighlight = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("zalvobex_h01.png"));
        pointHighlight.setAnchorPoint(0f, 0f);
        pointIcon.addChild(pointHighlight, 1);

        panel = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("panel01.png"));
        panel.setAnchorPoint(1f, 1f);
        root.addChild(panel, -2);

        digitFrames = new CCSpriteFrame[10];
        for (int i = 0; i < digitFrames.length; i++) {
            digitFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName("score_" + i + ".png");
        }

        subPanelA = new SpeechBubble(game);
        subPanelA.setPosition(-panel.contentSize().width, -panel.contentSize().height);
        root.addChild(subPanelA);

        subPanelB = new StarsSpeechBubble(game);
        subPanelB.setPosition(-panel.contentSize().width, -panel.contentSize().height);
        root.addChild(subPanelB);

        subPanelC = new RewardBubble(game);
        subPanelC.setPosition(-panel.contentSize().width, -panel.contentSize().height);
        root.addChild(subPanelC);

        updateDisplay();

    }

    public void unregisterTouch() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

    public void setStoredCount(int storedCount) {
        this.storedCount = storedCount;
    }

    /**
     * Sets both totals so the number jumps without counting, and redraws at once.
     */
    public void setPoints(int points) {
        this.points = points;
        this.displayedPoints = points;
        updateDisplay();
        if (game.scrollBar != null) {
            game.scrollBar.refreshItems();
        }
    }

    /**
     * Shows a bubble only when the shop is hidden and no bubble is open, alternating the second
     * bubble with the first while rewarded video is enabled and otherwise always the first; the
     * cannot-buy actions and the pulse play in every case.
     */
    public void playReaction() {

        resetActions();

        if(!game.shopBar.isShowing() && !isAnyVisible()) {
            if( toggle && game.getGroup().isRewardedVideoEnabled() ) {
                subPanelB.showBubble();
            } else {
                subPanelA.showBubble();
            }
            toggle = !toggle;
        }
        runActions(actions.getAction(ZalvoBexActions.STAR_CANNOT_BUY), actions.getAction(ZalvoBexActions.EYES_CANNOT_BUY));
        bounceNode.runAction(actions.getAction(ZalvoBexActions.PULSE));
    }

    /**
     * A result below zero goes through setPoints(0), which jumps the display straight to 0.
     */
    public void subtractPoints(int points) {
        if (points != 0) {
            this.points -= points;
            lastGain = false;

            if (this.points < 0) {
                this.setPoints(0);
            }
            dirty = true;

            if (game.scrollBar != null) {
                game.scrollBar.refreshItems();
            }
        }
    }

    /**
     * Moves the reward bubble away when paddleX - 6 exceeds the panel height: height 35 and
     * paddleX 50 give overlap 9, moving it 2.25 left and 9 down.
     */
    public void updateLayout(float paddleHeight, float paddleX) {
        float panelX = -panel.contentSize().width;
        float y = -panel.contentSize().height;
        float paddleRight = paddleX - 6f;
        float overlap = paddleRight + y;
        if (overlap > 0) {
            float sign = -0.25f;
            panelX += sign * overlap;
            y -= overlap;
        }
        subPanelC.setPosition(panelX, y);
    }

    /**
     * Moves a counter kept under the slot's key in the "Main" preferences into the activity's own
     * preferences and deletes it there. A counter below storedCount is logged and overwritten with
     * storedCount; a higher one becomes storedCount and the difference is added as points, so 5
     * against 3 adds 2.
     */
    public void restorePurchases() {

        MainGroup local = game.getGroup();
        if (local != null) {

            SharedPreferences sp0 = local.getPreferences(Activity.MODE_PRIVATE);
            String string = "TutorialValue" + local.getCurrentSlot();
            int save0 = sp0.getInt(string, 0);
            SharedPreferences sp1 = local.getSharedPreferences("Main", Activity.MODE_PRIVATE);
            int save1 = sp1.getInt(string, 0);

            if (save1 > 0) {
                save0 += save1;
                SharedPreferences.Editor edit0 = sp0.edit();
                edit0.putInt(string, save0);
                edit0.commit();
                SharedPreferences.Editor edit1 = sp1.edit();
                edit1.remove(string);
                edit1.commit();
            }

            if (save0 != storedCount) {

                int veryimportant = save0 - storedCount;
                if (veryimportant < 0) {
                    Log.e("C&S", "Issue while trying to restore information about purchases!");
                    SharedPreferences.Editor edit0 = sp0.edit();
                    edit0.putInt(string, storedCount);
                    edit0.commit();
                } else {
                    storedCount = save0;
                    addPoints(veryimportant);
                }

            }

        }
    }

    public void update(float dt) {

        elapsed += dt;
        subPanelA.update(dt);
        subPanelB.update(dt);
        subPanelC.update(dt);

        if (dirty) {
            if (elapsed > 0.12f) {
                boolean changed = false;
                int difference = Math.abs(displayedPoints - points);
                int step;
                // Larger gaps take larger steps, and each step is below the gap, so the number
                // never overshoots; from 0 toward 4500 it shows 3197, then 3514 after a 317 step.
                if (difference > 4000) {
                    step = 3197;
                } else if (difference > 1000) {
                    step = 317;
                } else if (difference > 200) {
                    step = 97;
                } else if (difference > 100) {
                    step = 31;
                } else if (difference > 10) {
                    step = 9;
                } else if (difference > 5) {
                    step = 3;
                } else {
                    step = 1;
                }
                if (displayedPoints < points) {
                    displayedPoints += step;
                    changed = true;
                } else if (displayedPoints > points) {
                    displayedPoints -= step;
                    changed = true;
                }
                if (changed) {
                    elapsed = 0f;
                    // Actions start only when none are running, so a long count does not restart
                    // them each step.
                    if (pointIcon.numberOfRunningActions() == 0
                            && pointHighlight.numberOfRunningActions() == 0
                            && bounceNode.numberOfRunningActions() == 0) {
                        if (lastGain) {
                            runActions(actions.getAction(ZalvoBexActions.STAR_GAIN),
                                    actions.getAction(ZalvoBexActions.EYES_GAIN));
                            bounceNode.runAction(actions.getAction(ZalvoBexActions.BOUNCE));
                        } else {
                            runActions(actions.getAction(ZalvoBexActions.STAR_LOSE),
                                    actions.getAction(ZalvoBexActions.EYES_LOSE));
                            bounceNode.runAction(actions.getAction(ZalvoBexActions.PULSE));
                        }
                    }
                    updateDisplay();
                }
            }
        } else {
            // The idle action waits until the timer expires and nothing else runs; the timer stays
            // expired until then.
            idleTimer -= dt;
            if (idleTimer <= 0f
                    && pointIcon.numberOfRunningActions() == 0
                    && pointHighlight.numberOfRunningActions() == 0
                    && bounceNode.numberOfRunningActions() == 0) {
                idleTimer = (float) Math.random() * 5f + 5f;
                pointHighlight.runAction(actions.getAction(ZalvoBexActions.IDLE_HAPPY));
            }
        }

    }

    /**
     * Places root at the view's top-right corner; while paused it moves down by scroll Y minus 1
     * and, once, gets a black layer across the view width and the height above root. Stopping
     * root's actions first keeps a running move from overriding the new position.
     */
    public void layoutRoot(){

        CGGeometry.CGSize size = game.getViewSize();
        float w = size.width;
        float h = size.height;
        if (game.isPaused()) {
            h -= game.getScrollY() - 1f;
            if(overlay == null){
                overlay = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
                        new CCTypes.ccColor4B(0, 0, 0, 255), w, size.height - h);
                overlay.setPosition(-size.width, 0f);
                root.addChild(overlay, -10);
            }
        }
        root.stopAllActions();
        root.setPosition(w, h);


    }
}
