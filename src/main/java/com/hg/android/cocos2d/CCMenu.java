/*
 * Defines a menu layer that lays out menu-item children and turns touches into item selection and
 * activation. Creation goes through menuWithItems, which calls initWithItems to fill the whole
 * window, centre the layer and add the items; plain init is refused. The align methods reposition
 * the existing children around the layer's origin, which sits at the screen centre. The touch
 * callbacks share state_ and selectedItem_: began starts tracking, moved switches the highlight,
 * and ended, cancelled or onExit return the menu to waiting.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.Iterator;

///	  
///	 CCMenu
///	
///	 A CCMenu
///	 Features and Limitation:
///	  - You can add MenuItem objects in runtime using addChild:
///	  - But the only accpeted children are MenuItem objects
///	  
public class CCMenu extends CCLayer implements
		CCProtocols.CCRGBAProtocol {
	/**
	 * Passed to the touch dispatcher, which gives lower numbers higher priority, so the menu is
	 * asked before most handlers.
	 */
	public static final int kCCMenuTouchPriority = -128;
	public static final int kDefaultPadding = 5;

	/**
	 * Creates an instance of the given subclass through NSObject.alloc, then runs the same item
	 * setup as the plain factory.
	 */
	public static <T extends CCMenu> T menuWithItems(Class<T> clazz,
			CCMenuItem... items) {
		T menu = NSObject.alloc(clazz);
		menu.initWithItems(items);
		return menu;
	}

	public static CCMenu menuWithItems(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		menu.initWithItems(items);
		return menu;
	}

	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();

	// opacity controls
	protected int opacity_;

	// Menu's state
	protected MenuState state_;
	/**
	 * The item currently highlighted under the finger, or null when none is.
	 */
	protected CCMenuItem selectedItem_;

	public enum MenuState {
		kMenuStateWaiting, kMenuStateTrackingTouch
	}

	@Override
	public CCNode addChild(CCNode child, int z, int aTag) {
		return super.addChild(child, z, aTag);
	}

	public void alignItemsHorizontally() {
		alignItemsHorizontallyWithPadding(kDefaultPadding);
	}

	/**
	 * The total width counts each scaled width plus padding, starting at -padding so no gap
	 * follows the last item. Items are then centred on x=0. For example, widths 100 and 60 at
	 * scale 1 with padding 5 give a width of 165 and a start of -82.5. The first centre is -32.5
	 * and the second is 52.5.
	 */
	public void alignItemsHorizontallyWithPadding(float padding) {
		float width = -padding;
		Iterator<CCNode> it;
		it = children_.iterator();
		while (it.hasNext()) {
			CCNode item = it.next();
			width += item.contentSize().width * item.scaleX() + padding;
		}

		float x = -width / 2.0f;
		CCNode item;

		it = children_.iterator();
		while (it.hasNext()) {
			item = it.next();
			CGGeometry.CGSize s = item.contentSize();
			item.setPosition(x + s.width * item.scaleX() / 2, 0f);
			x += s.width * item.scaleX() + padding;
		}
	}

	/**
	 * Each argument gives the number of items in one row, and the trailing list is read until a
	 * null entry. The list therefore has to end with null, as in (2, 1, null).
	 */
	public void alignItemsInColumns(Integer columns, Integer... aArgs) {
		ArrayList<Integer> rows = new ArrayList<Integer>(aArgs.length);

		rows.add(columns);
		Integer value = aArgs[0];
		int i = 1;
		while (value != null) {
			rows.add(value);
			value = aArgs[i];
			++i;
		}
		// The first pass adds up the row heights, using the tallest item of each row plus padding.
		// This total is used to start the second pass at half the height above the centre.
		int height = -kDefaultPadding;
		int row = 0;
		int rowHeight = 0;
		int columnsOccupied = 0;
		Iterator<CCNode> it;
		it = children_.iterator();
		while (it.hasNext()) {
			CCNode node = it.next();
			Integer rowColumns = rows.get(row);

			CGGeometry.CGSize nodeSize = node.contentSize();
			rowHeight = (int) Math.max(rowHeight, nodeSize.height);
			++columnsOccupied;

			if (columnsOccupied >= rowColumns) {
				height += rowHeight + kDefaultPadding;

				columnsOccupied = 0;
				rowHeight = 0;
				++row;
			}
		}

		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		row = 0;
		rowHeight = 0;
		int rowColumns = 0;
		float w = 0.0f;
		float x = 0.0f;
		float y = (float) (height / 2);
		CCNode node;
		it = children_.iterator();
		while (it.hasNext()) {
			node = it.next();
			if (rowColumns == 0) {
				rowColumns = rows.get(row);
				// A row with n columns splits the window width into n+1 slots. For a width of 480
				// and 2 columns, w is 160. The first item lands at 160-240=-80, and the next at
				// 330-240=90 because of the extra 10 step.
				w = winSize.width / (1 + rowColumns);
				x = w;
			}

			CGGeometry.CGSize nodeSize = node.contentSize();
			rowHeight = (int) Math.max(rowHeight, nodeSize.height);

			// Half the window width is subtracted because the layer's origin is the screen centre,
			// not the left edge.
			node.setPosition(x - winSize.width / 2, y - nodeSize.height / 2);

			x += w + 10;
			++columnsOccupied;

			if (columnsOccupied >= rowColumns) {
				y -= rowHeight + kDefaultPadding;

				columnsOccupied = 0;
				rowColumns = 0;
				rowHeight = 0;
				++row;
			}
		}
		rows.clear();
	}

	/**
	 * Each argument gives the number of items in one column, and the list is read up to a null
	 * entry. The first pass records each column's widest item and total height, which the second
	 * pass uses to centre every column.
	 */
	public void alignItemsInRows(Integer rows, Integer... columns) {
		ArrayList<Integer> rs = new ArrayList<Integer>(columns.length);
		rs.add(rows);
		Integer value = columns[0];
		int i = 1;
		while (value != null) {
			rs.add(value);
			value = columns[i];
			++i;
		}

		ArrayList<Integer> columnWidths = new ArrayList<Integer>();
		ArrayList<Integer> columnHeights = new ArrayList<Integer>();

		int width = -10;
		int columnHeight = -kDefaultPadding;
		int column = 0;
		int columnWidth = 0;
		int rowsOccupied = 0;
		Iterator<CCNode> it;
		CCNode node;
		it = children_.iterator();
		while (it.hasNext()) {
			node = it.next();

			Integer rowColumns = rs.get(column);

			CGGeometry.CGSize nodeSize = node.contentSize();
			columnWidth = (int) Math.max(columnWidth, nodeSize.width);
			columnHeight += nodeSize.height + 5;
			++rowsOccupied;

			if (rowsOccupied >= rowColumns) {
				columnWidths.add(columnWidth);
				columnHeights.add(columnHeight);
				width += columnWidth + 10;

				rowsOccupied = 0;
				columnWidth = 0;
				columnHeight = -kDefaultPadding;
				++column;
			}
		}

		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		column = 0;
		columnWidth = 0;
		int rowColumns = 0;
		float x = (float) (-width / 2);
		float y = 0.0f;

		it = children_.iterator();
		while (it.hasNext()) {
			node = it.next();
			if (rowColumns == 0) {
				rowColumns = rs.get(column);
				// Adding the window height and then subtracting half of it at placement puts the
				// column's top at half its own height above the centre.
				y = (float) ((float) columnHeights.get(column) + winSize.height) / 2;
			}

			CGGeometry.CGSize nodeSize = node.contentSize();
			columnWidth = (int) Math.max(columnWidth, nodeSize.width);

			node.setPosition(x + (int) columnWidths.get(column) / 2, y
					- winSize.height / 2);
			y -= nodeSize.height + 10;
			++rowsOccupied;

			if (rowsOccupied >= rowColumns) {
				x += columnWidth + 5;
				rowsOccupied = 0;
				rowColumns = 0;
				columnWidth = 0;
				++column;
			}
		}

		rs.clear();
		columnWidths.clear();
		columnHeights.clear();
	}

	public void alignItemsVertically() {
		alignItemsVerticallyWithPadding(kDefaultPadding);
	}

	/**
	 * Works like the horizontal version on scaled heights. For two items of height 40 with padding
	 * 5, the total is 85, so the centres are 22.5 and -22.5.
	 */
	public void alignItemsVerticallyWithPadding(float padding) {
		float height = -padding;
		Iterator<CCNode> it;
		CCNode item;
		it = children_.iterator();
		while (it.hasNext()) {
			item = it.next();
			height += item.contentSize().height * item.scaleY() + padding;
		}

		float y = height / 2.0f;
		it = children_.iterator();
		while (it.hasNext()) {
			item = it.next();
			final CGGeometry.CGSize s = item.contentSize();
			item.setPosition(0f, y - s.height * item.scaleY() / 2);
			y -= s.height * item.scaleY() + padding;
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Returning false leaves the touch to other handlers. A menu that is already tracking, or
		// is hidden, ignores new touches.
		if (state_ != MenuState.kMenuStateWaiting || !visible_) {
			return false;
		}

		selectedItem_ = itemForTouch(touch);
		if (selectedItem_ != null) {
			selectedItem_.selected();
			state_ = MenuState.kMenuStateTrackingTouch;
			return true;
		}
		return false;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (selectedItem_ != null) {
			selectedItem_.unselected();
		}
		state_ = MenuState.kMenuStateWaiting;
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (selectedItem_ != null) {
			selectedItem_.unselected();
			// The item is unselected before it is activated, so its highlight is cleared even if
			// activation changes the scene.
			selectedItem_.activate();
		}
		state_ = MenuState.kMenuStateWaiting;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		// As the finger crosses items, the highlight follows it. Leaving every item leaves
		// selectedItem_ null, so a later ccTouchEnded activates nothing.
		CCMenuItem currentItem = itemForTouch(touch);
		if (currentItem != selectedItem_) {
			if (selectedItem_ != null) {
				selectedItem_.unselected();
			}
			selectedItem_ = currentItem;
			if (selectedItem_ != null) {
				selectedItem_.selected();
			}
		}
	}

	@Override
	public CCTypes.ccColor3B color() {
		return color_;
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

	@Override
	public void init() {
		// Setup needs items and the window size, so only initWithItems may initialise a menu.
		throw new IllegalStateException("Use initWithItems instead");
	}

	public void initWithItems(CCMenuItem... items) {
		super.init();

		setIsTouchEnabled(true);
		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();

		setIsRelativeAnchorPoint(false);
		// Relative anchoring is turned off, so the position places the layer's origin at the
		// window centre. The children's coordinates are therefore measured from the screen centre.
		anchorPoint_ = CGPointExtension.ccp(0.5f, 0.5f);
		setContentSize(s);
		setPosition(s.width / 2, s.height / 2);

		if (items != null) {
			// The first item goes in at z 0, and each later non-null item gets the next z. Null
			// entries are skipped without using up a z value.
			addChild(items[0], 0);
			int z = 0;
			for (int i = 1; i < items.length; i++) {
				CCMenuItem item = items[i];
				if (item != null) {
					this.addChild(item, ++z);
				}
			}
		}

		selectedItem_ = null;
		state_ = MenuState.kMenuStateWaiting;
	}

	/**
	 * Converts the view location to GL coordinates, then into each item's own space. It tests that
	 * point against a rectangle of the item's size placed at the origin. Hidden and disabled items
	 * are skipped, and the first match in child order wins. Every child is cast to CCMenuItem.
	 */
	protected CCMenuItem itemForTouch(UITouch touch) {
		CGGeometry.CGPoint p1 = touch.locationInView();
		CGGeometry.CGPoint p2 = CCDirector
		.sharedDirector().convertToGL(p1);
		
		int size = children_.size();
		for (int i=0; i<size; ++i) {
			CCMenuItem item = (CCMenuItem)children_.get(i);
			if ( item.visible() && item.isEnabled() ) {
				final CGGeometry.CGPoint p = item.convertToNodeSpace(p2);
				final CGGeometry.CGRect r = item.rect();
				CGGeometry.CGRect newRect = CGGeometry.CGRectMake(CGGeometry.CGPointZero, r.size);
				if (CGGeometry.CGRectContainsPoint(newRect, p)) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void onExit() {
		// Clears an active highlight when the menu leaves the stage, so it is back in the waiting
		// state if it is shown again.
		if (state_ == MenuState.kMenuStateTrackingTouch) {
			if (selectedItem_ != null) {
				selectedItem_.unselected();
			}
			state_ = MenuState.kMenuStateWaiting;
			selectedItem_ = null;
		}

		super.onExit();
	}

	@Override
	public int opacity() {
		return opacity_;
	}

	@Override
	public void registerWithTouchDispatcher() {
		// The final true makes the dispatcher swallow touches the menu claims in ccTouchBegan, so
		// handlers with lower priority do not receive them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,
				kCCMenuTouchPriority, true);
	}

	@Override
	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);

		Iterator<CCNode> it;
		CCProtocols.CCRGBAProtocol item;
		it = children_.iterator();
		while (it.hasNext()) {
			// Every child is cast to the colour protocol, so each child has to implement it.
			item = (CCProtocols.CCRGBAProtocol) it.next();
			item.setColor(r, g, b);
		}
	}

	@Override
	public void setColor(CCTypes.ccColor3B newColor) {
		setColor(newColor.r, newColor.g, newColor.b);
	}

	@Override
	public void setOpacity(int newOpacity) {
		opacity_ = newOpacity;

		Iterator<CCNode> it;
		CCProtocols.CCRGBAProtocol item;
		it = children_.iterator();
		while (it.hasNext()) {
			item = (CCProtocols.CCRGBAProtocol) it.next();
			item.setOpacity(opacity_);
		}
	}

	@Override
	public void setOpacityModifyRGB(boolean boo) {
	}

}
