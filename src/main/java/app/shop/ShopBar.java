/*
 * Builds a horizontal shop bar on the game layer: a tiled background sized to the view width, an
 * item panel, a slot tray and a tappable shop icon. open() attaches the bar, may add a tutorial
 * overlay resumed from the saved step, and pushes a TutorialScene. Tapping the icon or using an
 * owned item leads to closeAndSave, which pops that scene and moves the scroll bar and
 * happy-points node back onto the game layer. The overlay step and a done flag persist through
 * saveState/restoreState as an int then a boolean. init must run before touches, refreshItems,
 * openSlots or onEnter, because it creates the icon, panel and tray they use.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import app.game.Pasture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShopBar extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
    ShopTutorialOverlay dialog;
    protected Pasture gameLayer;
    private float barWidth;
    /**
     * Side margins subtracted from the view width when sizing the bar; the constructor can narrow
     * them.
     */
    float leftWidth = 100;
    float rightWidth = 80;

    /**
     * savedState is the tutorial overlay's step, passed to a new overlay on open; hasSavedState
     * true means open creates no overlay.
     */
    private int savedState = 0;
    private boolean hasSavedState = false;
    /**
     * mode 0 shows the item panel and 1 hides it; touchState is 1 only between an accepted touch
     * begin and its end.
     */
    private int mode = 0;
    private int touchState = 0;

    /**
     * Filled on the first setCountDisplay call and reused afterwards.
     */
    private CCSpriteFrame[]  numberFrames = null; 
    private CCSprite background, rightEdge, shopIcon;
    private float barX, barY;
    private ShopFrames gameData;
    private ItemCell itemPanel;
    private ShopTray slotTray;

    public ShopBar(Pasture layer, ShopFrames data) {
        super();

        gameData = data;
        gameLayer = layer;
        barWidth = 0;

        // Narrow margins for views at 4:3 or narrower, e.g. 800x600 gives 800 <= 800 and uses
        // 60/60, while 1024x600 keeps 100/80.
        if (layer.getViewSize().width <= layer.getViewSize().height * 4 / 3.0f) {
            leftWidth = 60;
            rightWidth = 60;
        }
    }

    /**
     * Reattaches the shared nodes after popScene. Each is retained before removal without cleanup
     * so it can be added to the game layer again. Reselecting the scroll bar's current index
     * reapplies its selection.
     */
    private void closePanel() {
        setVisible(false);
        removeFromParentAndCleanup(true);
        gameLayer.scrollBar.asNode().retain();
        gameLayer.scrollBar.asNode().removeFromParentAndCleanup(false);
        CCDirector.sharedDirector().popScene();

        ItemScrollBar sb = this.gameLayer.scrollBar;
        int selectedIndex = sb.getSelectedIndex();
        sb.selectItem(selectedIndex);
        this.gameLayer.addChild(this.gameLayer.scrollBar.asNode(), 90);
        CCNode shopNode = this.gameLayer.happyPoints.getRoot();
        shopNode.retain();
        shopNode.removeFromParentAndCleanup(false);
        gameLayer.addChild(shopNode, 100);
    }

    private void buildBackground() {
        float slotSize = 25;
        // E.g. an 800-wide view with margins 100 and 80 gives 800 - 180 - 50 = 570.
        barWidth = gameLayer.getViewSize().width - leftWidth - rightWidth - 50;

        background = CCSprite.spriteWithSpriteFrameName("shop_bg1.png");
        addChild(background, 1);
        background.setAnchorPoint(0, 0);
        background.setPosition(0, 0);

        float currX = slotSize;

        // Tiles 25-wide pieces from x = 25 while the next start is still inside barWidth; with 570
        // the last full piece sits at 550 and currX ends at 575.
        while (currX < barWidth) {
            CCSprite slot = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
            slot.setAnchorPoint(0, 0);
            slot.setPosition(currX, 0);
            addChild(slot, -1);
            currX += slotSize;

        }

        // last middle piece is stretched to fill the remaining width exactly
        CCSprite slot = CCSprite.spriteWithSpriteFrameName("shop_bg2.png");
        slot.setAnchorPoint(0, 0);
        slot.setPosition(currX, 0);
        // Continuing the example, (25 + 570 - 575) / 25 = 0.8, so this piece covers 575..595 and
        // meets the right edge at 595.
        slot.setScaleX(((slotSize + barWidth) - currX) / slotSize);
        addChild(slot, -1);
        rightEdge = CCSprite.spriteWithSpriteFrameName("shop_bg3.png");
        addChild(rightEdge, 1);
        rightEdge.setAnchorPoint(0, 0);
        rightEdge.setPosition(slotSize + barWidth, 0);

        shopIcon = CCSprite.spriteWithSpriteFrameName("shop_bg4.png");
        addChild(shopIcon, 3);
        shopIcon.setAnchorPoint(0.5f, 0.5f);
        // With the centre anchor, the icon's left side lines up with the right edge piece and its
        // bottom sits at y 200.25.
        shopIcon.setPosition(slotSize + barWidth + shopIcon.contentSize().width * 0.5f, 200.25f + shopIcon.contentSize().height * 0.5f);

        CCSprite handle = CCSprite.spriteWithSpriteFrameName("shop_bg4_x.png");
        handle.setPosition(shopIcon.contentSize().width * 0.5f, shopIcon.contentSize().height * 0.5f + 4.5f);
        shopIcon.addChild(handle, 1);

        itemPanel = new ItemCell(this, gameData, barWidth);
        itemPanel.init();
        addChild(itemPanel, 4);
        itemPanel.setAnchorPoint(0, 0);
        itemPanel.setPosition(slotSize, slotSize);
    }

    /**
     * Shows a two-digit count: 150 shows 9 and 9, 42 shows 4 and 2, and 7 shows the plus sign then
     * 7.
     */
    void setCountDisplay(CCSprite leftDigit, CCSprite rightDigit, int value) {
        String[] names;
        if (numberFrames == null) {
            // frames 0-9 are digits, frame 10 is the plus sign
            names = new String[]{
                    "bar_shopicon_new0.png",
                    "bar_shopicon_new1.png",
                    "bar_shopicon_new2.png",
                    "bar_shopicon_new3.png",
                    "bar_shopicon_new4.png",
                    "bar_shopicon_new5.png",
                    "bar_shopicon_new6.png",
                    "bar_shopicon_new7.png",
                    "bar_shopicon_new8.png",
                    "bar_shopicon_new9.png",
                    "bar_shopicon_newplus.png"
            };
            numberFrames = new CCSpriteFrame[names.length];
            for (int j = 0; j < names.length; j++) {
                numberFrames[j] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[j]);
            }
        }

        if (value > 99) {
            leftDigit.setDisplayFrame(numberFrames[9]);
            rightDigit.setDisplayFrame(numberFrames[9]);
        } else {
            leftDigit.setDisplayFrame(value < 10 ? numberFrames[10] : numberFrames[value / 10]);
            rightDigit.setDisplayFrame(numberFrames[value % 10]);
        }
    }

    public void closeAndSave() {
        // If the game layer is the running scene, the shop scene is not pushed, so there is
        // nothing to pop.
        if (CCDirector.sharedDirector().runningScene() == gameLayer) {
            return;
        }

        if (null != dialog) {
            // The overlay's step and done flag are stored so the next open resumes or skips it; a
            // done overlay is removed.
            closePanel();
            savedState = dialog.getStep();
            dialog.dismissTooltip(savedState);
            hasSavedState = dialog.isFinished();
            if (hasSavedState)
                dialog.removeFromParentAndCleanup(true);
        } else {
            // Without an overlay, the shop is marked as seen so later opens create none.
            hasSavedState = true;
            closePanel();
        }
    }

    public ShopTray getSlots() {
        return slotTray;
    }

    public CCSprite getBackground() {
        return background;
    }

    public boolean isLocked() {
        return 1 == mode;
    }

    public boolean isShowing() {
        return parent() != null && visible();
    }

    /**
     * Only an owned TextShopItem starts; it runs on the game layer's group and the panel then
     * refreshes.
     */
    public void useSelectedItem() {
        ItemData data = itemPanel.getItem();
        if (data instanceof TextShopItem && data.isOwned()) {
            ((TextShopItem)data).start(gameLayer.getGroup());
            refreshItems();
        }
    }

    /**
     * State 4 items are used at once; any other owned item closes the shop.
     */
    public void onItemEvent(ProgressRegistry.Entry entry) {
        ItemData data = entry.item;

        if (data.state == 4)
            useSelectedItem();
        else if (data.isOwned())
            closeAndSave();
    }

    public void refreshItems() {
        itemPanel.refresh();
    }

    public void open() {
        // Does nothing while a TutorialScene is already running, so the shop scene is never pushed
        // twice.
        if (CCDirector.sharedDirector().runningScene() instanceof TutorialScene) {
            return;
        }
        if (parent() == null) {
            gameLayer.addChild(this, 255);
        }
        // Any old overlay is dropped, so at most one overlay is attached.
        if (dialog != null) {
            dialog.removeFromParentAndCleanup(true);
            dialog = null;
        }
        if (!hasSavedState) {
            dialog = new ShopTutorialOverlay(gameLayer, savedState);
            dialog.init();
            addChild(dialog, 1000);
        }
        setVisible(true);
        TutorialScene scene = new TutorialScene(this);
        scene.init();
        CCDirector.sharedDirector().pushScene(scene);
    }

    /**
     * Reads in the order saveState writes; an array shorter than five bytes throws EOFException,
     * an IOException.
     */
    public void restoreState(byte[] data) throws IOException {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream stream = new DataInputStream(buffer);
        savedState = stream.readInt();
        hasSavedState = stream.readBoolean();
    }

    public void openSlots() {
        slotTray.setupContent();
    }

    /**
     * The next open shows the overlay again from step 0.
     */
    public void reset() {
        savedState = 0;
        hasSavedState = false;
    }

    public byte[] saveState() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);
        stream.writeInt(savedState);
        stream.writeBoolean(hasSavedState);
        return buffer.toByteArray();
    }

    /**
     * Owned items outside state 4 also update the scroll bar.
     */
    public void onEvent(ProgressRegistry.Entry entry) {
        itemPanel.setItem(entry.item);
        ItemData data = entry.item;
        if (data.state != 4) {
            if (data.isOwned())
                gameLayer.scrollBar.applyItemData(entry.item);
        }
    }

    /**
     * lock and unlock act only when the mode changes.
     */
    public void lock() {
        if (mode != 1) {
            mode = 1;
            itemPanel.setVisible(false);
        }
    }

    public void unlock() {
        if (mode != 0) {
            mode = 0;
            itemPanel.setVisible(true);
        }
    }

    /**
     * Step 5 with the done flag set, so open shows no overlay.
     */
    public void markPending() {
        savedState = 5;
        hasSavedState = true;
    }

    public void onItemSelected(ItemData itemData) {
        itemPanel.setItem(itemData);
        slotTray.selectProduct(itemData);
    }

    /**
     * E.g. height 600 and scroll 100: 500 - 231 - 22 = 247, so barY = 123.5; less free space than
     * 253 gives 0.
     */
    public void layout() {
        // half of the free vertical space, never below zero
        float scrollY = gameLayer.getViewSize().height - gameLayer.getScrollY();
        float maxY = scrollY - 0xe7 - 0x16;
        barY = maxY < 0 ? 0 : maxY;
        barY /= 2;
        setPosition(barX, barY);
    }

    public boolean ccTouchBegan(UITouch touch) {
        if (!visible())
            return false;

        // Only one touch is tracked at a time.
        if (touchState != 0)
            return false;

        // 43x45 hit box around the shop icon
        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);
        CGGeometry.CGPoint anchor = shopIcon.anchorPoint();
        CGGeometry.CGPoint pos = shopIcon.position;
        // The icon's position is local to the bar, so the bar offset is added. E.g. icon at (620,
        // 240), barX 100, barY 0 gives x 698.5..741.5 and y 217.5..262.5.
        float x0 = pos.x + barX - (anchor.x * (float)0x2b);
        float x1 = x0 + (float)0x2b;
        float y0 = pos.y + barY - (anchor.y * (float)0x2d);
        float y1 = y0 + (float)0x2d;

        if (y0 <= location.y && location.y <= y1 && x0 <= location.x && location.x <= x1) {
            touchState = 1;
            HapticLayer.getInstance().playDefault();
            // Returning true claims the touch, so ccTouchEnded or ccTouchCancelled follows.
            return true;
        }

        return false;
    }

    public void ccTouchCancelled(UITouch touch) {
        // A cancelled touch goes through the same release check.
        ccTouchEnded(touch);
    }

    public void ccTouchEnded(UITouch touch) {
        CGGeometry.CGPoint location = touch.locationInView();
        location = CCDirector.sharedDirector().convertToGL(location);
        CGGeometry.CGPoint anchor = shopIcon.anchorPoint();
        CGGeometry.CGPoint pos = shopIcon.position;
        float x0 = pos.x + barX - (anchor.x * (float)0x2b);
        float x1 = x0 + (float)0x2b;
        float y0 = pos.y + barY - (anchor.y * (float)0x2d);
        float y1 = y0 + (float)0x2d;

        // The shop closes only if the touch began on the icon and also ends inside the box; the
        // scroll bar selection is cleared first.
        if (y0 <= location.y && location.y <= y1 && touchState == 1 && x0 <= location.x && location.x <= x1) {
            HapticLayer.getInstance().playDefault();
            if (mode == 0 || mode == 1) {
                gameLayer.scrollBar.selectItem(-1);
                closeAndSave();
            }
        }

        // Cleared whatever the outcome, so the next touch can begin.
        touchState = 0;
    }

    public void ccTouchMoved(UITouch touch) {}

    public void init() {
        super.init();
        setVisible(false);

        this.barX = leftWidth;
        // The 25 is replaced by the same free-space formula that layout uses.
        this.barY = 25.0f;
        float vh = gameLayer.getViewSize().height - gameLayer.getScrollY();
        float maxY = vh - 0xe7 - 0x16;
        barY = maxY < 0 ? 0 : maxY;
        barY /= 2;
        setPosition(barX, barY);

        buildBackground();

        // The tray is 12.5 wider than the background's middle part.
        slotTray = new ShopTray(this, gameData, barWidth + 12.5f);
        slotTray.init();
        addChild(slotTray, 2);

        // Priority -10 with swallowing set: in cocos2d, lower values receive touches first, and
        // claimed touches go no further.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -10, true);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Tray data is refreshed each time the bar enters a scene.
        slotTray.refreshItemData();
        scheduleUpdate();
    }

    @Override
    public void onExit() {
        // Stops the per-frame happy-points updates while the bar is out of a scene.
        unscheduleUpdate();
        super.onExit();
    }

    @Override
    public void update(float dt) {
        // Forwards each frame's time to the happy-points display.
        gameLayer.happyPoints.update(dt);
    }

}
