/*
 * Shows a scrollable tray of shop item views, stacked two per column, beside a column of tab
 * buttons, and handles its own touches as a cocos2d targeted touch delegate. init creates the edge
 * arrows and tab buttons. onEnter loads the entries of the selected tab and registers for touches.
 * reloadItems decides whether the items overflow the width, sizes the scroll range, reuses or
 * creates views and pads them with empty slots. layoutItems then places the views from
 * scrollOffset whenever it changes. The touch handlers and update share scrollOffset,
 * targetOffset, highlightedIndex and the index match between catalogItems and itemViews.
 */
package app.shop;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;
import app.ui.LabelFactory;

import java.util.ArrayList;

public class ShopTray extends CCNode implements CCTargetedTouchDelegate
{
    /**
     * Tab ids probed by rebuildButtons; only ids whose registry list is non-empty get a button.
     */
    private static final int[]  TAB_IDS         = { 1, 2, 3, 4 };
    /**
     * Ids of the tabs that have a button, in button order, so an index from hitTestButton maps
     * straight to a tab id; rebuildButtons replaces this array.
     */
    private              int[]  itemIds         = TAB_IDS;
    /**
     * Mode 0 uses 50-unit columns with rows in y 0..120; mode 1, chosen for tab 4, uses 75-unit
     * columns with rows in y -75..75.
     */
    private              int    layoutMode      = 0;
    private              float  width;
    private              float  originX, originY;
    private              ShopBar scene;
    private              ShopFrames resources;
    
    /**
     * reloadItems returns at once unless this is set; tab changes and onEnter set it.
     */
    private boolean          needsReload     = true;
    /**
     * -1 until onEnter or setupContent picks tab 1.
     */
    private int              selectedTab     = -1;
    private boolean          scrollable      = false;
    /**
     * Bit 1 means the tray is scrolled past its start, and bit 2 means more content lies to the
     * right; layoutItems swaps the arrow frames only when this value changes.
     */
    private int              edgeState       = 0;
    private CCSprite         leftEdge, rightEdge;
    /**
     * scrollOffset is what is drawn, and targetOffset is where update moves it; both stay within
     * 0..maxOffset.
     */
    private float            scrollOffset    = 0;
    private float            targetOffset    = 0;
    private float            maxOffset       = 0;
    /**
     * Column width, recomputed by layoutEdges and reset by reloadItems when the tray scrolls.
     */
    private float            itemSpacing     = 50;
    private SparseArray<TabBadge> buttons  = new SparseArray<TabBadge>();
    /**
     * Entry i is shown by itemViews entry i once reloadItems has run; itemViews may be longer
     * because of empty padding slots.
     */
    private ArrayList<ProgressRegistry.Entry>  catalogItems = new ArrayList<ProgressRegistry.Entry>();
    private ArrayList<ShopItemView>  itemViews = new ArrayList<ShopItemView>();
    /**
     * Counts onEnter calls not yet matched by onExit, so the touch delegate is added and removed
     * once.
     */
    private int              delegateRefCount = 0;
    
    private LabelFactory[]   headlineLabels  = null;
    private CCNode           headlineNode    = null;
    private float            headlineTimer   = 0;
    private int              headlineIndex   = 0;
    
    /**
     * Tag given to the fade sprite that createEdgeSprites attaches under each arrow.
     */
    private static final int TAG_SELECTED    = 1;
    
    /**
     * Only stores its arguments; init must run before any layout, because it creates the edge
     * sprites that layout code moves.
     */
    public ShopTray(ShopBar scene, ShopFrames resources, float traywidth)
    {
        this.scene = scene;
        this.resources = resources;
        width = traywidth;
    }

    //////////////////////////////////////////////////////////////////////
    // Tray state
    //////////////////////////////////////////////////////////////////////
    
    private void layoutEdges()
    {
        // Sets itemSpacing so that whole columns fill the width exactly, then moves the arrows and
        // stretches their fade sprites. The spacing is set before the null check, so it is valid
        // even before the edge sprites exist.
        float lscale = 2;
        
        switch(layoutMode)
        {
        case 0:
            // Example: width 400 gives 337.5 / 50 = 6.75, so 6 columns and a spacing of 337.5 / 6
            // = 56.25.
            itemSpacing = (width - 62.5f) / (int)((width - 62.5f) / 50.0f);
            lscale = 2;
            if (leftEdge == null) return;
            leftEdge.setPosition(0, 60);
            rightEdge.setPosition(width, 60);
            break;
            
        case 1:
            // Example: width 400 gives 400 / 75 = 5.33, so 5 columns and a spacing of 80.
            itemSpacing = width / (int)(width / 75.0f);
            lscale = 2.5f;
            if (leftEdge == null) return;
            leftEdge.setPosition(0, 4);
            rightEdge.setPosition(width, 4);
            break;
            
        // Any other mode leaves the spacing and the sprites as they are.
        default:
            return;
        }
        
        // The fade sprite is stretched 2 times in mode 0 and 2.5 times in mode 1.
        leftEdge .getChildByTag(TAG_SELECTED).setScaleY(lscale);
        rightEdge.getChildByTag(TAG_SELECTED).setScaleY(lscale);
    }
    
    /**
     * Walks all views. The one holding itemID is highlighted and, in a scrollable tray, scrolled
     * into view. With instant true, the walk stops at that match and leaves other tints alone.
     * Otherwise every other view gets tint 0 if owned and affordable, else tint 2. Empty slots are
     * skipped.
     */
    private void refreshItemStates(int itemID, boolean instant)
    {
        int coins = scene.gameLayer.happyPoints.getPoints();
        
        for (int i = 0, size = itemViews.size(); i < size; ++i)
        {
            ShopItemView view = (ShopItemView) itemViews.get(i);
            
            ItemData item = view.item;
            if( item == null ) continue;
            
            if (item.getId() == itemID)
            {
                if (scrollable)
                {
                    // Both modes stack two items per column, so item i sits in column i / 2. The
                    // offset is clamped so the view never scrolls past the last column.
                    scrollOffset = (i / 2) * itemSpacing;
                    if (scrollOffset > maxOffset)
                    {
                        scrollOffset = maxOffset;
                    }
                    // Setting the target too stops update from animating the tray away from the
                    // new offset.
                    targetOffset = scrollOffset;
                }
                
                highlightItem(i);
                // Views after the match keep their tint in instant mode.
                if (instant) break;
            }
            else if (!instant)
            {
                // The same owned-and-affordable test decides tints and selection in reloadItems,
                // clearHighlight and refreshItemData; tint 1 is kept for the highlight.
                if (item.isOwned() && item.getPrice() <= coins)
                {
                    view.animateTint(0);
                }
                else
                {
                    view.animateTint(2);
                }
            }
        }
        
        if (scrollable)
        {
            // Places the views again for the new scrollOffset.
            layoutItems();
        }
    }
    
    /**
     * Maps a point in tray space to an item index, with even indexes in the upper row and odd ones
     * in the lower. Scrollable trays exclude a 25-unit strip at each side, which returns -101 on
     * the left and -102 on the right. -1 means a miss. Example, mode 0 scrollable, spacing 50,
     * offset 0, point (130, 30): (130 - 25 + 1) / 50 = 2.12, so column 2, and y is below 60, so
     * the lower row and index 5.
     */
    private int hitTestItem(float x, float y)
    {
        float top = layoutMode == 1 ? -75 : 0, bottom = top + (layoutMode == 1 ? 150 : 120);
        
        if (scrollable)
        {
            if (25 <= x && x < width - 25 && top <= y && y < bottom)
            {
                int index = (int)((x - 25 + scrollOffset + 1) / itemSpacing);
                
                // The result can go past the last catalog entry, so callers compare it with
                // catalogItems.size().
                return index * 2 + (y < (top + bottom) / 2 ? 1 : 0);
            }
            else 
            if (top <= y && y <= bottom)
            {
                // These codes drive held scrolling in update and step scrolling in ccTouchEnded.
                if (0 <= x && x <= 25) return -101;
                if (width - 25 <= x && x <= width - 0) return -102;
            }
        }
        else
        {
            // A fixed tray has no arrow strips, so columns start at x 0 and no scroll offset
            // applies.
            if (0 <= x && x < width && top <= y && y < bottom)
            {
                int index = (int)((x - 0) / itemSpacing);
                
                return index * 2 + (y < (top + bottom) / 2 ? 1 : 0);
            }
        }
        
        return -1;
    }
    
    /**
     * Works in the scene's space. The offset is measured down from y 231, where rebuildButtons
     * puts the top of the first button, and buttons are 54 apart. Example: y 150 gives offset 81,
     * and 81 / 54 = 1.5, so button 1. The result can exceed the number of buttons, so callers
     * check it against itemIds.length.
     */
    private int hitTestButton(float x, float y)
    {
        float offset = 231.0f - y;
        
        if (-60.0f + 5.0f <= x && x <= 14.0f && 0.0f <= offset && offset <= 0.0f + 231.0f)
        {
            return (int)(offset / 54.0f);
        }
        
        return -1;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Sprite management
    //////////////////////////////////////////////////////////////////////
    
    private void createEdgeSprites()
    {
        // Creates the arrow sprites at z 200, above the items at z 5, anchored to their outer
        // edges. Each gets a fade sprite with tag 1 at z -1, so it draws behind its arrow. The
        // right fade is mirrored with scaleX -1 and placed at the arrow's far edge. This must run
        // before layoutEdges, positionItems or layoutItems touch the arrows.
        CCSprite sprite;
        
        // Left edge
        leftEdge = CCSprite.spriteWithSpriteFrame(resources.getLeftArrow2Frame());
        leftEdge.setAnchorPoint(0, 0.5f);
        leftEdge.setPosition(0, 60);
        addChild(leftEdge, 200);
        
        rightEdge = CCSprite.spriteWithSpriteFrame(resources.getRightArrow2Frame());
        rightEdge.setAnchorPoint(1, 0.5f);
        rightEdge.setPosition(width, 60);
        addChild(rightEdge, 200);
        
        // Scroll edge sprites
        CCSpriteFrame fadeFrame = resources.getFadeFrame();
        
        sprite = CCSprite.spriteWithSpriteFrame(fadeFrame);
        sprite.setAnchorPoint(0, 0.5f);
        sprite.setPosition(0, leftEdge.contentSize().height * 0.5f);
        sprite.setScaleY(2);
        leftEdge.addChild(sprite, -1, 1);
        
        sprite = CCSprite.spriteWithSpriteFrame(fadeFrame);
        sprite.setAnchorPoint(0, 0.5f);
        sprite.setPosition(rightEdge.contentSize().width, rightEdge.contentSize().height * 0.5f);
        sprite.setScaleX(-1);
        sprite.setScaleY(2);
        rightEdge.addChild(sprite, -1, 1);
    }
    
    private void rebuildButtons()
    {
        // Only the map is cleared here.
        buttons.clear();

        // Sized for the case where every tab is valid; the loop below copies just the first vi
        // ids.
        int[] validTabIDs = new int[TAB_IDS.length];
        int vi = 0;
        ProgressRegistry registry = ProgressRegistry.getInstance();
        for (int tab = 0, len = TAB_IDS.length; tab < len; ++tab)
        {
            ArrayList<ProgressRegistry.Entry> entries = registry.getEntries(TAB_IDS[tab]);
            // Tabs with no entries get no button, so if none have entries itemIds ends up empty.
            if (entries == null || entries.size() <= 0) continue;
            
            validTabIDs[vi++] = TAB_IDS[tab];
        }

        itemIds = new int[vi];

        for (int i = 0, len = itemIds.length; i < len; ++i)
        {
            itemIds[i] = validTabIDs[i];
            TabBadge button = new TabBadge(scene, resources, itemIds[i]);
            button.init();
            button.setAnchorPoint(1, 1);
            // The first valid tab starts selected at z 5, and the rest sit at z -5 behind it;
            // selectTab later moves the selection and the z order.
            if (i == 0)
            {
                button.setPosition(14, 231);
                scene.getBackground().addChild(button, 5);
                button.select();
            }
            else
            {
                // Buttons go down 54 units each: 231, 177, 123, 69.
                button.setPosition(14, 231 - i * 54);
                scene.getBackground().addChild(button, -5);
                button.deselect();
            }
            buttons.put(itemIds[i], button);
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // Item management
    //////////////////////////////////////////////////////////////////////

    
    private void layoutItems()
    {
        // Places every view for the current scrollOffset and hides columns outside the visible
        // range. A fixed tray whose arrows are already in state 0 needs nothing. A tray that has
        // just stopped scrolling still gets one pass, which resets its arrows.
        if (!scrollable && edgeState == 0) return;
        
        // Example: offset 0 and maxOffset 64 give state 2; offset 64 gives state 1; an offset in
        // between gives state 3.
        int state = (scrollOffset > 0.0f ? 1 : 0) | (scrollOffset < maxOffset ? 2 : 0);
        if (edgeState != state)
        {
            // Frame 1 is shown on a side that can still scroll, frame 2 on a side that cannot.
            if ((state & 1) != 0)
            {
                leftEdge.setDisplayFrame(resources.getLeftArrow1Frame());
            }
            else
            {
                leftEdge.setDisplayFrame(resources.getLeftArrow2Frame());
            }
            
            if ((state & 2) != 0)
            {
                rightEdge.setDisplayFrame(resources.getRightArrow1Frame());
            }
            else
            {
                rightEdge.setDisplayFrame(resources.getRightArrow2Frame());
            }
            
            edgeState = state;
        }
        
        float spacing = itemSpacing;
        // A scrollable tray shifts the columns right by 31.25 to clear the left arrow strip.
        float start = (scrollable) ? (25 / 0.8f) : 0;
        float offset = scrollOffset;
        
        // First visible column. It steps back one when that column's left edge is less than three
        // quarters of a spacing past the offset, so a partly shown column stays visible. Example:
        // spacing 50, offset 120 gives 121 / 50 = 2, and 100 - 120 = -20 is below 37.5, so column
        // 1.
        int leftIndex  = (int)((offset + 1) / spacing);
        if (leftIndex * spacing - offset < spacing * 0.75f && leftIndex > 0) --leftIndex;
        int rightIndex = (int)((offset + width - 2 * start) / spacing);
        int arraycount = catalogItems.size();
        // Mode 0 adds one to an even count before rightIndex is capped at arraycount - 1.
        if (arraycount % 2 == 0 && layoutMode == 0) ++arraycount;
        if (rightIndex >= arraycount) rightIndex = arraycount - 1;
        
        for (int i = 0, size = itemViews.size(); i < size; ++i)
        {
            ShopItemView view = (ShopItemView) itemViews.get(i);
            
            int index = i / 2;
            // Column centre shifted by the start margin and the scroll. Example: i 5, spacing 50,
            // start 31.25, offset 120 gives column 2 and x = 100 + 31.25 - 120 + 25 = 36.25.
            float x = index * spacing + start - scrollOffset + spacing * 0.5f, y = 0;

            // Rows sit at y 37.5 and -37.5 in mode 1, and at 90 and 30 in mode 0, one in each half
            // of hitTestItem's band.
            switch(layoutMode)
            {
            case 1:
                y = -75.0f + 37.5f;
                if ((i % 2) == 0) y +=  75;
                break;
                
            case 0:
                y = 0.0f + 30.0f;
                if ((i % 2) == 0) y +=  60;
                break;
            }
            
            view.setScaleX(1);
            view.setPosition(x, y);
            view.setVisible(leftIndex <= index && index <= rightIndex);
            
        }
    }
    
    /**
     * Moves every view into this node at z 5, sets its tag type to the mode and places it at its
     * unscrolled column position. In a fixed tray it also shows the first itemcount views. It then
     * clears needsReload and calls layoutItems, which in a scrollable tray overwrites these
     * positions with scrolled ones and sets visibility.
     */
    private void positionItems(int itemcount)
    {
        // The arrows are shown only when the tray scrolls.
        leftEdge.setVisible(scrollable);
        rightEdge.setVisible(scrollable);
        
        for (int i = 0, size = itemViews.size(); i < size; ++i)
        {
            ShopItemView view = (ShopItemView) itemViews.get(i);
            
            // New views have no parent yet, and a view held by another node is moved here as well.
            if (view.parent() != this)
            {
                view.removeFromParentAndCleanup(true);
                addChild(view, 5);
            }
            view.setTagType(layoutMode);
            
            float x = 0, y = 0;
            
            switch(layoutMode)
            {
            case 0:
                // Example: column 2 with spacing 56.25 gives x = 112.5 + 25 = 137.5.
                x = (i / 2) * itemSpacing + 0 + 25;
                y = 0.0f + 30.0f;
                if ((i % 2) == 0) y +=  60;
                break;
                
            case 1:
                x = (i / 2) * itemSpacing + 0 + 37.5f;
                y = -75.0f + 37.5f;
                if ((i % 2) == 0) y +=  75;
                break;
            }
            
            view.setPosition(x, y);
            
            // This is needed because layoutItems returns early for a fixed tray once its arrows
            // are in state 0.
            if (!scrollable && i < itemcount)
            {
                view.setVisible(true);
                view.setScaleX(1);
            }
        }
        
        // Cleared before layoutItems so that a later reloadItems does nothing until something sets
        // the flag again.
        needsReload = false;
        layoutItems();
    }
    
    /**
     * Rebuilds the views for catalogItems when needsReload is set. Example, mode 0 width 400: the
     * spacing is 56.25, 400 / 56.25 = 7.1, so 7 columns and 14 slots; 15 entries make the tray
     * scrollable.
     */
    private void reloadItems()
    {
        if (!needsReload) return;
        
        layoutEdges();
        
        int slotCount = (int)((width - 0) / itemSpacing) * 2;
        scrollable = catalogItems.size() > slotCount;
        
        if (scrollable)
        {
            // A scrollable tray goes back to the base spacing, so its columns are no longer
            // stretched to fill the width.
            if (layoutMode != 1)
            {
                itemSpacing = 50;
            }
            else
            {
                itemSpacing = 75;
            }
            
            float available = width - 0 - 62.5f;
            int size = catalogItems.size();
            // Example: width 400 leaves 337.5 available; 15 entries need 8 columns and 6 fit at
            // spacing 50, so (8 - 6) * 50 - 1 - (int)(37.5 * 0.95) = 100 - 1 - 35 = 64.
            maxOffset = (size / 2 + size % 2 - (int)(available / itemSpacing)) * itemSpacing - 1 - (int)(available % itemSpacing * 0.95f);
            // The previous target is kept but clamped, and the drawn offset jumps there without
            // animation.
            targetOffset = Math.min(targetOffset, maxOffset);
            scrollOffset = targetOffset;
        }
        else
        {
            // A fixed tray never scrolls, so all offsets are zero.
            targetOffset = 0;
            scrollOffset = 0;
            maxOffset = 0;
        }
        
        // Clip rendering to the visible tray area
        float rectX = scene.leftWidth + 25;
        float sceneY = scene.position.y;
        float rectY = 101 + sceneY;
        if (layoutMode == 1) rectY -= 75;
        // Matches the tray origin (25, 101) relative to the scene. Example: scene y 0 in mode 0
        // gives y 101 and height 231 - 101 + 18 - 25 = 123; mode 1 gives y 26 and height 198.
        // visit uses this as the viewport.
        visibleRect.set(rectX, rectY, width, 231 - rectY + 18 - 25 + sceneY);
        
        // Views are reused by index and created only when the list is too short; the selected flag
        // marks an item as owned and affordable.
        for (int i = 0; i < catalogItems.size(); ++i)
        {
            ItemData item = catalogItems.get(i).item;
            ShopItemView view;
            
            if (i < itemViews.size())
            {
                view = itemViews.get(i);
                view.setItem(item);
            }
            else
            {
                view = ShopItemView.create(item, resources);
                view.setAnchorPoint(0.5f, 0.5f);
                itemViews.add(view);
            }
            
            if (item.isOwned() && item.getPrice() <= scene.gameLayer.happyPoints.getPoints())
            {
                view.setSelected(true);
            }
            else
            {
                view.setSelected(false);
            }
        }
        
        // Remove surplus views
        for (int size = itemViews.size(), count = catalogItems.size(); size > count; --size)
        {
            // Views beyond the entry count are dropped from the list and from their parent.
            itemViews.remove(size - 1).removeFromParentAndCleanup(true);
        }
        
        for (int i = catalogItems.size(), size = itemViews.size(); i < size; ++i)
        {
            itemViews.get(i).setItem(null);
        }
        
        // Fill up with empty slots to an even count
        for (int i = itemViews.size(); i < slotCount || i % 2 == 1; ++i)
        {
            // The padding loop runs up to slotCount so that a fixed tray fills every slot, and on
            // to an even count. Example: 5 entries with 14 slots add 9 empty views; 15 scrollable
            // entries add 1. Empty views hold no item, and the code that walks views skips them.
            ShopItemView view = new ShopItemView(resources);
            view.item = null;
            view.init();
            view.setAnchorPoint(0.5f, 0.5f);
            itemViews.add(view);
        }
        
        // In a fixed tray this shows all slotCount views.
        positionItems(slotCount);
    }
    
    /**
     * Restores the highlighted view's tint with the owned-and-affordable rule, then forgets the
     * index. Out-of-range indexes are only reset.
     */
    void clearHighlight()
    {
        if (highlightedIndex != -1 && highlightedIndex < itemViews.size())
        {
            ShopItemView item = (ShopItemView) itemViews.get(highlightedIndex);
            item.animateTint(item.item.isOwned() && item.item.getPrice() <= scene.gameLayer.happyPoints.getPoints() ? 0 : 2);
        }
        
        highlightedIndex = -1;
    }
    
    /**
     * Does nothing for the current index. -1 only clears the highlight, and an index past the
     * views clears without setting a new one.
     */
    private void highlightItem(int index)
    {
        if (index == highlightedIndex) return;
        clearHighlight();
        
        if (index == -1) return;

        if (index < itemViews.size())
        {
            highlightedIndex = index;
            ShopItemView item = (ShopItemView) itemViews.get(index);
            item.animateTint(1);
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // Item data & event handling
    //////////////////////////////////////////////////////////////////////
    
    void setupContent()
    {
        // Check tabs
        rebuildButtons();        

        // Check tab
        if (selectedTab == -1)
        {
            // The first call picks tab 1 and loads its entries. It only marks them for reload: the
            // views are built by the next reloadItems.
            selectedTab = 1;
            loadCatalogItems();
        }
    }

    /**
     * Finds the first tab, in button order, that is neither the selected tab nor tab 4 and has an
     * entry with a non-null item. It writes into dest the point (-27.5, -27) from that tab's
     * button, moved right by scene.leftWidth. If no tab qualifies, both coordinates become
     * positive infinity, which callers can test for. The caller's point is filled and returned.
     */
    public CGPoint getFirstTabPosition(CGPoint dest)
    {
        SparseArray<ArrayList<ProgressRegistry.Entry>> catalog = ProgressRegistry.getInstance().getEntriesByType();
        
        for (int i = 0; i < itemIds.length; ++i)
        {
            // Looks for the first other tab with an item, skipping tab 4.
            if (itemIds[i] != selectedTab && itemIds[i] != 4)
            {
                ArrayList<ProgressRegistry.Entry> entries = catalog.get(itemIds[i]);
                
                for (int h = 0; h < entries.size(); ++h)
                {
                    ProgressRegistry.Entry entry = entries.get(h);
                    
                    if (entry.item == null) continue;
                    
                    // dest holds the offset first, and the button position is then added to it.
                    dest.set(-27.5f, -27);
                    CGPoint tabpos = (CGPoint) buttons.get(itemIds[i]).position;
                    dest.set(tabpos.x + scene.leftWidth + dest.x, tabpos.y + dest.y);
                    return dest;
                }
            }
        }
        
        dest.x = dest.y = Float.POSITIVE_INFINITY;
        return dest;
    }
    
    /**
     * Takes the first view, in tray order, whose item is owned, is not the scroll bar's active
     * item and was marked selected at the last refresh. Returns the world position of (23, 27.5)
     * inside that view, or positive infinity for both coordinates.
     */
    public CGPoint getFirstAvailablePosition(CGPoint dest)
    {
        for (ShopItemView view : itemViews)
        {
            if (view.item == null) continue;
            
            if (view.item.isOwned() && view.item != scene.gameLayer.scrollBar.getActiveItemData() && view.isSelected())
            {
                dest.set(23, 27.5f);
                dest.set(view.convertToWorldSpace(dest));
                return dest;
            }
        }
        
        dest.x = dest.y = Float.POSITIVE_INFINITY;
        return dest;
    }
    
    private void loadCatalogItems()
    {
        // The views no longer match the new list until reloadItems runs, which the flag below
        // makes happen.
        catalogItems = ProgressRegistry.getInstance().getEntries(selectedTab);
        needsReload = true;
    }
    
    // Item interaction
    private int              highlightedIndex   = -1;
    /**
     * Ids remembered so a tab change can highlight an item again. lastNormalItemId is used when
     * entering tab 4, and lastPremiumItemId when entering any other tab; -1 means none.
     */
    private int              lastNormalItemId   = 1004;
    private int              lastPremiumItemId  = -1;
    /**
     * Starts empty; reloadItems sets it, and visit clips rendering to it.
     */
    private CGRect           visibleRect = CGGeometry.CGRectMake(0, 0, 0,0);
    
    /**
     * Switches to another tab; asking for the current one does nothing. The highlighted item is
     * read first, because reloadItems reassigns the views. The method then sets the layout mode
     * and headline, swaps the button selection and z order, and reloads the entries and views.
     * Finally it highlights the item remembered for the target group and passes its entry to
     * scene.onEvent.
     */
    public void selectTab(int buttonID)
    {
        if (buttonID == selectedTab) return;
        
        ItemData lastItem = null;
        if (highlightedIndex >= 0) lastItem = itemViews.get(highlightedIndex).item;
        
        // Setup filters and layout
        if (buttonID == 4)
        {
            // Tab 4 switches to the two-row layout (mode 1) with the rotating headline. The
            // headline is built only once and then reused.
            layoutMode = 1;
            
            // Setup headline
            if (headlineLabels == null)
            {
                headlineNode = CCNode.node(CCNode.class);
                // The headline sits at the tray centre, 116 up, at z 250, above the arrows at z
                // 200.
                headlineNode.setPosition(width * 0.5f, 116);
                addChild(headlineNode, 250);

                CCSprite sprite1 = CCSprite.spriteWithSpriteFrameName("purchases_infobox_1.png");
                sprite1.setAnchorPoint(1, 1);
                
                CCSprite sprite2 = CCSprite.spriteWithSpriteFrameName("purchases_infobox_2.png");
                sprite2.setAnchorPoint(0.5f, 1);
                // Example: width 400 gives a bar 300 wide, with the end caps placed at -147 and
                // 147, so they overlap the stretched middle slightly.
                float barWidth = width - 50 * 2;
                sprite2.setScaleX(barWidth / sprite2.contentSize().width);
                
                CCSprite sprite3 = CCSprite.spriteWithSpriteFrameName("purchases_infobox_3.png");
                sprite3.setAnchorPoint(0, 1);
                
                sprite1.setPosition(-0.49f * barWidth, 0);
                sprite3.setPosition( 0.49f * barWidth, 0);
                
                // The caps are drawn over the middle piece, and the labels at z 0 to 5 are drawn
                // above all three.
                headlineNode.addChild(sprite1,-3);
                headlineNode.addChild(sprite3,-4);
                headlineNode.addChild(sprite2,-5);
                
                int[] IDS =
                        {
                                R.string.T_SHOP_HEADLINE_01,
                                R.string.T_SHOP_HEADLINE_02,
                                R.string.T_SHOP_HEADLINE_03,
                                R.string.T_SHOP_HEADLINE_04,
                                R.string.T_SHOP_HEADLINE_05,
                                R.string.T_SHOP_HEADLINE_06,
                        };
                
                headlineLabels = new LabelFactory[IDS.length];
                ccColor3B textColor = new ccColor3B(0, 0, 0);
                // The bar plus three quarters of both caps; this width is the label width and the
                // limit for shrinking a label.
                float infoboxWidth = barWidth + (sprite1.contentSize().width + sprite3.contentSize().width) * 0.75f;

                for (int i = 0; i < IDS.length; ++i)
                {
                    String headline = ResHandler.getString(IDS[i]);
                    
                    // High-resolution groups with a view at least 800 wide use the coloured
                    // factory; otherwise the colour is set afterwards. Both end up black.
                    if (scene.gameLayer.getGroup().isHighResolution() && scene.gameLayer.getViewSize().width >= 800)
                    {
                    	headlineLabels[i] = LabelFactory.createColored(headline, infoboxWidth, 20, Paint.Align.CENTER, scene.gameLayer.config.bodyTypeface, 20, textColor);
                    }
                    else
                    {
                    	headlineLabels[i] = LabelFactory.create(headline, infoboxWidth, 20, Paint.Align.CENTER, scene.gameLayer.config.bodyTypeface, 20);
                    	headlineLabels[i].setColor(textColor);
                    }
                    headlineLabels[i].setAnchorPoint(0.5f, 0.5f);
                    // Only the current label starts visible; update then swaps labels with hide
                    // and show actions.
                    headlineLabels[i].setVisible(headlineIndex == i);
                    
                    // Text too wide?
                    if (headlineLabels[i].contentSize().width > infoboxWidth)
                    {
                        // Example: a label 500 wide in a 350-wide box is scaled by 0.7.
                        float scale = infoboxWidth / headlineLabels[i].contentSize().width;
                        headlineLabels[i].setScale(scale);
                    }
                    
                    headlineLabels[i].setPosition(0, -16);
                    headlineNode.addChild(headlineLabels[i], i);
                }
            }
            
            // A timer of zero makes the next update pick a headline at once.
            headlineTimer = 0;
            headlineNode.setVisible(true);
        }
        else
        {
            layoutMode = 0;
            // The headline is hidden but kept for reuse.
            if (headlineNode != null) headlineNode.setVisible(false);
        }
        
        // layoutEdges sets the spacing for the new mode before reloadItems uses it, and
        // clearHighlight untints the old highlighted view before the views are reassigned.
        layoutEdges();
        clearHighlight();
        
        // Deselect current tab
        TabBadge button = buttons.get(selectedTab);
        button.deselect();
        // The old tab drops behind at z -5, and the new one comes forward at z 5.
        scene.getBackground().reorderChild(button, -5);
        needsReload = true;
        
        // Load new tab
        selectedTab = buttonID;
        button = buttons.get(selectedTab);
        button.select();
        scene.getBackground().reorderChild(button, 5);
        
        loadCatalogItems();
        // Runs onEquip and refreshes the existing views before reloadItems rebuilds them for the
        // new entries.
        refreshItemData();
        reloadItems();
        
        ItemData item;

        if (this.selectedTab != 4)
        {
            // Leaving tab 4 from an item whose state is 4 stores that item's id for the next
            // return to tab 4; the premium id is then highlighted and looked up in the registry.
            if (lastItem != null && lastItem.getState() == 4)
            {
                lastNormalItemId = lastItem.getId();
            }
            
            refreshItemStates(lastPremiumItemId, true);
            if (lastPremiumItemId != -1)
            {
                item = ProgressRegistry.getInstance().findItem(lastPremiumItemId);
            }
            else
            {
                item = null;
            }
        }
        else
        {
            // Entering tab 4 stores a premium id when the item being left has a state other than
            // 4. The event item is whatever view refreshItemStates managed to highlight, or null.
            if (lastItem != null && lastItem.getState() != 4)
            {
                lastPremiumItemId = lastItem.getId();
            }
            
            refreshItemStates(lastNormalItemId, true);
            
            if (highlightedIndex >= 0)
            {
                item = itemViews.get(highlightedIndex).item;
            }
            else
            {
                item = null;
            }
        }
        
        if (item != null)
        {
            // The scene gets the item's registry entry.
            scene.onEvent(item.listener);
        }
    }
    
    /**
     * Only stores the id; it takes effect at the next switch to a tab other than 4.
     */
    public void setLastPremiumItemId(int id)
    {
        lastPremiumItemId = id;
    }
    
    public void selectProduct(ItemData item)
    {
        // An id that names no registered item (a star bundle with billing off) selects nothing.
        if (item == null) return;
        // Worked out before selectTab changes selectedTab.
        boolean switchtab = selectedTab != item.listener.type;
        
        int itemID = item.getId();
        // Ids below 1000 are stored as premium and the rest as normal.
        if (itemID < 1000)
        {
            lastPremiumItemId = itemID;
        }
        else
        {
            lastNormalItemId = itemID;
        }

        selectTab(item.listener.type);
        // After a tab switch, instant mode only highlights the item. On the same tab, every other
        // view is tinted again as well.
        refreshItemStates(itemID, switchtab);
    }
    
    /**
     * Stops running actions, then scales up to 1.1 and back to 1.0 over 0.1 s each. Because the
     * sequence ends at an absolute 1.0, an interrupted pulse cannot leave the view at a stray
     * scale.
     */
    public void pulseItem(ShopItemView view)
    {
        view.stopAllActions();
        view.runAction(CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.1f),
                CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1.0f)));
    }
    
    /**
     * Returns when there is no game layer. Every entry's item gets onEquip with the game layer.
     * Then each view that already exists at an entry's index gets its selected flag and quantity
     * refreshed; entries without a view wait for reloadItems.
     */
    public void refreshItemData()
    {
        if (this.scene.gameLayer == null) return;
        
        for (int i = 0, size = catalogItems.size(); i < size; ++i)
        {
            ProgressRegistry.Entry listener = catalogItems.get(i);
            listener.item.onEquip(scene.gameLayer);
        }

        for (int i = 0; i < catalogItems.size(); ++i)
        {
            ItemData item = catalogItems.get(i).item;
            
            if (i < itemViews.size())
            {
                ShopItemView view = (ShopItemView) itemViews.get(i);
                view.setSelected(item.isOwned() && item.getPrice() <= scene.gameLayer.happyPoints.getPoints());
                view.refreshQuantity();
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // Input handling
    //////////////////////////////////////////////////////////////////////

    private int   touchedItemIndex   = -1;
    /**
     * Index into itemIds of the pressed tab button, or -1.
     */
    private int   touchedButtonIndex = -1;
    /**
     * 0 means idle, -1 and 1 mean a press on the left or right arrow strip at touch start, and 10
     * means dragging.
     */
    private int   touchState         = 0;
    /**
     * Scroll offset at touch start, used to detect a drag of more than 40 units.
     */
    private float dragStartOffset    = 0;
    /**
     * Pointer being tracked, -1 when none; other pointers are refused meanwhile.
     */
    private int   touchId            = -1;
    /**
     * Seconds since the touch began, -1 between touches; update advances it.
     */
    private float touchTime          = -1;
    
    /**
     * Claims a touch on an item, a tab button or an arrow strip. Slot indexes past the catalog,
     * which are empty padding, become -1. The codes -101 and -102 are kept, so they count as a
     * hit. A real item pulses and plays haptic feedback, and so does a tab other than the current
     * one. If nothing was hit, a scrollable tray claims the touch only on an arrow strip within y
     * 0 to 120; otherwise the pointer is released and the touch refused.
     */
    @Override
    public boolean ccTouchBegan(UITouch touch)
    {
        if (touchId != -1)
        {
            // Already processing other touch
            if (touch.getPointerID() != touchId) return false;
        }
        touchId = touch.getPointerID();
        
        CGPoint point = touch.locationInView();
        point = CCDirector.sharedDirector().convertToGL(point);
        CGPoint local = convertToNodeSpace(point);
        CGPoint navbarlocal = scene.convertToNodeSpace(point);
        
        dragStartOffset      =  scrollOffset;
        touchTime            =  0;
        touchedItemIndex     =  hitTestItem(local.x, local.y);
        
        if (touchedItemIndex >= catalogItems.size()) touchedItemIndex = -1;
        else
        {
            if (touchedItemIndex >= 0)
            {
                ShopItemView view = (ShopItemView) itemViews.get(touchedItemIndex);
                pulseItem(view);
                HapticLayer.getInstance().playDefault();
            }
        }
        
        touchedButtonIndex   =  hitTestButton(navbarlocal.x, navbarlocal.y);
        touchState           =  0;
        
        if (touchedButtonIndex > -1 && touchedButtonIndex < itemIds.length)
        {
            if (itemIds[touchedButtonIndex] != selectedTab)
            {
                HapticLayer.getInstance().playDefault();
            }
        }
        
        if (touchedItemIndex == -1 && touchedButtonIndex == -1)
        {
            if (scrollable && 0 < local.y && local.y < 60.0f * 2)
            {
                if (0 < local.x && local.x < 25)
                {
                    touchState = -1;
                }
                else
                if (width - 25 < local.x && local.x < width)
                {
                    touchState = 1;
                }
                
                return touchState != 0;
            }
            else
            {
                touchId = -1;
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * A cancel runs the full end logic, so an item or tab under the pointer still acts.
     */
    @Override
    public void ccTouchCancelled(UITouch touch)
    {
        ccTouchEnded(touch);
    }
    
	/**
	 * Releases the pointer, then acts on what the touch began on. An item acts only if the release
	 * is over the same catalog entry. Tapping the highlighted item sends onItemEvent. Any other
	 * item sends onEvent and is highlighted; an entry of type 4 also sends onItemEvent, and other
	 * types store their id as premium. An owned item that is not a TextShopItem dismisses tooltip
	 * 2. A tab acts only if released on the same button.
	 */
	@Override
	public void ccTouchEnded(UITouch touch)
	{
	    touchId = -1;
	    
	    CGPoint point = touch.locationInView();
        point = CCDirector.sharedDirector().convertToGL(point);
        CGPoint local = convertToNodeSpace(point);
        CGPoint navbarlocal = scene.convertToNodeSpace(point);
        
        if (touchedItemIndex >= 0)
        {
            if (hitTestItem(local.x, local.y) == touchedItemIndex && touchedItemIndex < catalogItems.size())
            {
                ProgressRegistry.Entry entry = (ProgressRegistry.Entry) catalogItems.get(touchedItemIndex);
                
                if (entry != null)
                {
                    HapticLayer.getInstance().playDefault();
                    if (touchedItemIndex == highlightedIndex)
                    {
                        scene.onItemEvent(entry);
                    }
                    else
                    {
                        scene.onEvent(entry);
                        highlightItem(touchedItemIndex);
                        
                        // Remember the selected item
                        if (entry.type != 4)
                        {
                            lastPremiumItemId = entry.item.getId();
                        }
                        else
                        {
                            scene.onItemEvent(entry);
                        }
                        
                        if (entry.item.isOwned() && scene.dialog != null && !(entry.item instanceof TextShopItem))
                        {
                            scene.dialog.dismissTooltip(2);
                        }
                    }
                }
            }
        }
        else
        if (touchedItemIndex != -1)
        {
            // A press shorter than one second steps one column, because longer holds have already
            // scrolled in update.
            if (touchTime < 1)
            {
                // Example: offset 120 at spacing 50 is column 2, so left targets 50, and right
                // targets 150 clamped to maxOffset.
                int buttonIndex = (int)(scrollOffset / itemSpacing);
                switch(touchedItemIndex)
                {
                case -101: // Scroll left
                    if (--buttonIndex < 0) buttonIndex = 0;
                    break;
                case -102: // Scroll right
                    ++buttonIndex;
                    break;
                }
                
                targetOffset = buttonIndex * itemSpacing;
                targetOffset = Math.min(targetOffset, maxOffset);
                touchState   = 0;
            }
        }
        else if (touchedButtonIndex != -1)
        {
            int buttonIndex = hitTestButton(navbarlocal.x, navbarlocal.y);
            if (buttonIndex == touchedButtonIndex && touchedButtonIndex < itemIds.length)
            {
                HapticLayer.getInstance().playDefault();
                selectTab(itemIds[touchedButtonIndex]);
                
                if( scene.dialog != null )
                {
                	scene.dialog.dismissTooltip(1);
                }
            }
        }
        
        // Resetting touchTime to -1 stops the held scrolling in update.
        touchedItemIndex   = -1;
        touchedButtonIndex = -1;
        touchTime          = -1;
	}
	
	/**
	 * Turns a press into a drag: in a scrollable tray, once the offset has moved more than 40
	 * units, or once the pointer leaves the touched target, the tap is dropped and touchState
	 * becomes 10. Arrow codes count as a target, so sliding off an arrow strip starts a drag.
	 */
	@Override
	public void ccTouchMoved(UITouch touch)
	{
	    CGPoint point = touch.locationInView();
        point = CCDirector.sharedDirector().convertToGL(point);
        CGPoint local = convertToNodeSpace(point);

        if (scrollable && Math.abs(dragStartOffset - scrollOffset) > 40)
        {
            touchedItemIndex = -1;
            touchState = 10;
        }
        
        if (touchedItemIndex != -1)
        {
            if (hitTestItem(local.x, local.y) != touchedItemIndex)
            {
                touchedItemIndex = -1;
                touchState = 10;
            }
        }
        
        if (touchedItemIndex >= 0 || touchState == 10)
        {
            float lastOffset = scrollOffset;
            CGPoint previous = CCDirector.sharedDirector().convertToGL(touch.previousLocationInView());
            // The previous x minus the current x, so moving the finger left scrolls right.
            // Example: 200 to 180 adds 20 to the offset.
            float distance = previous.x - point.x;

            // Dragging sets both offsets at once, with no animation, clamped to 0..maxOffset,
            // which is 0 in a fixed tray.
            targetOffset = Math.max(0, Math.min(targetOffset + distance, maxOffset));
            scrollOffset = targetOffset;
            
            if (lastOffset != scrollOffset)
            {
                layoutItems();
                touchState = 10;
            }
        }
	}
	
	//////////////////////////////////////////////////////////////////////
    // Basic Cocos2D methods
    //////////////////////////////////////////////////////////////////////
	
	@Override
	public void init()
	{
	    // The edge sprites are created first, because layoutEdges moves them.
	    super.init();
	    
	    createEdgeSprites();
	    
	    // The same 25 and 101 that reloadItems uses for visibleRect, so the clip area matches the
	    // tray.
	    originX = 25;
	    originY = 101;
	    setAnchorPoint(0, 0);
	    setPosition(originX, originY);
	    // The scene's background must exist by now, since the buttons are added to it.
	    rebuildButtons();
	    layoutEdges();
	    
	    delegateRefCount = 0;
	}
	
	@Override
	public void onEnter()
	{
		// The per-frame update must be scheduled here, because update runs the scroll animation
		// and the headline timer.
		super.onEnter();
        scheduleUpdate();
		
		// Defaults to tab 1 the first time, as setupContent does.
		if (selectedTab == -1)
		{
			selectedTab = 1;
			loadCatalogItems();
		}
        reloadItems();
		// Set again after the reload, so the next reloadItems call rebuilds once more.
		needsReload = true;
		
		if (delegateRefCount == 0)
		{
			// Priority -100 places the tray ahead of delegates with higher numbers in cocos2d, and
			// the true flag swallows touches it claims.
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -100, true);
		}
		++delegateRefCount;
	}
	
	@Override
	public void onExit()
	{
		// Removed only when the count returns to zero, which pairs with onEnter.
		if (--delegateRefCount == 0)
		{
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
        unscheduleUpdate();
		
		super.onExit();
	}
	
	/**
	 * While an arrow strip is held, targetOffset moves at 500 units per second within
	 * 0..maxOffset. Separately, scrollOffset moves toward targetOffset at the same speed without
	 * overshooting, with a layout pass each step; at dt 0.016 that is 8 units per frame. On tab 4,
	 * a headline is picked every 5 seconds.
	 */
	@Override
	public void update(float dt)
	{
	    if (scrollable && touchId != -1 && touchTime >= 0)
        {
            touchTime += dt;
            
            // Only the arrow codes match; an item index leaves the target alone.
            switch(touchedItemIndex)
            {
            case -101: // Scroll left
                targetOffset -= dt * 500;
                if (targetOffset < 0)
                {
                    targetOffset = 0;
                }
                break;
            case -102: // Scroll right
                targetOffset += dt * 500;
                if (targetOffset > maxOffset)
                {
                    targetOffset = maxOffset;
                }
                break;
            }
        }

        if (scrollable && scrollOffset != targetOffset)
        {
            float dist = dt * 500;
            if (scrollOffset < targetOffset)
            {
                scrollOffset += dist;
                if (scrollOffset > targetOffset)
                {
                    scrollOffset = targetOffset;
                }
            }
            else if (scrollOffset > targetOffset)
            {
                scrollOffset -= dist;
                if (scrollOffset < targetOffset)
                {
                    scrollOffset = targetOffset;
                }
            }
            
            layoutItems();
        }
        
        if (selectedTab == 4 && headlineLabels != null)
        {
        	if ((headlineTimer -= dt) <= 0)
        	{
        		headlineTimer = 5;
        		int index1 = headlineIndex, index2;
        		
        		// Pick a random headline; the last one is left out while the value is zero
        		int length = headlineLabels.length;
        		if (scene.gameLayer.getBonusValue() == 0) --length;
        		// The pick can equal the current index; then no swap happens, but the label still
        		// pulses.
        		index2 = scene.gameLayer.random.nextInt(length);
        		if (index1 != index2)
        		{
        			headlineLabels[index1].runAction(CCAction.action(CCActionInstant.CCHide.class));
            		headlineLabels[index2].runAction(CCAction.action(CCActionInstant.CCShow.class));
        		}
        		headlineIndex = index2;
        		
        		// Pulse animation
        		CCActionInterval action = CCSequence.actions
        				(
        					CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1.1f),
        					CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 0.8f),
        					CCScaleTo.actionWithDuration(CCScaleBy.class, 0.15f, 1 / 0.88f)
        				);
        		// The three steps are built as CCScaleBy, so their factors multiply to 1.1 × 0.8 ×
        		// (1 / 0.88) = 1, leaving the label at its earlier scale.
        		headlineLabels[headlineIndex].runAction(action);
        	}
        }
	}
	
	//////////////////////////////////////////////////////////////////////
    // Cocos2D rendering
    //////////////////////////////////////////////////////////////////////
	
	/**
	 * Renders the children into a viewport restricted to the visible tray area.
	 */
	@Override
	public void visit()
	{
		// The rect is in points and is converted to pixels with the canvas scale times the content
		// scale factor. Example: a rect (125, 101, 400, 123) at scale 2 gives a viewport of (250,
		// 202, 800, 246).
		CGRect rect = visibleRect;
		// Clipping applies only when the rect is not the null rect.
		boolean viewport = !CGGeometry.CGRectIsNull(rect);
		
		float scale = CCDirector.sharedDirector().openGLView().canvasScale() * CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		if (viewport)
		{
			// NOTE: Set the viewport to the rect dimensions
            GLES10.glViewport((int)(rect.origin.x * scale),
            				  (int)(rect.origin.y * scale),
            				  (int)(rect.size.width * scale),
            				  (int)(rect.size.height * scale));
            
            // NOTE: Set up the projection for the viewport
            GLES10.glMatrixMode(GLES10.GL_PROJECTION);   
            GLES10.glLoadIdentity();           
            int w = (int)(rect.size.width * scale),
                  h = (int)(rect.size.height * scale);
            // The orthographic projection spans the viewport in pixels, with a depth range of 1024
            // times the content scale factor.
            GLES10.glOrthof(0, w, 0, h, -1024 * CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024 * CCMacros.CC_CONTENT_SCALE_FACTOR());
                                       
            GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
            
            GLES10.glPushMatrix();
            // Shifting by the rect origin lets children draw at their usual coordinates inside the
            // smaller viewport.
            GLES10.glTranslatef(-rect.origin.x * CCMacros.CC_CONTENT_SCALE_FACTOR(), -rect.origin.y * CCMacros.CC_CONTENT_SCALE_FACTOR(), 0f);
		}
		
		// NOTE: Children are rendered using the translated matrix
		super.visit();
		
		if (viewport)
		{
			// NOTE: Pop translated matrix from stack
            GLES10.glPopMatrix();
            
            // NOTE: Restore the director's projection
            
            GLES10.glPushMatrix();
            // Resets the full-screen projection for the nodes drawn after the tray.
            CCDirector.sharedDirector().setProjection(CCDirector.sharedDirector().projection());
            GLES10.glPopMatrix();
		}
	}
	
}
