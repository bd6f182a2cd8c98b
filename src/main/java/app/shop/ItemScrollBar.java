/*
 * Runs a bar of item slots on the right screen edge that slides open vertically. scrollOffset is
 * how far the bar is uncovered, and update() animates it toward targetScroll at 500 units per
 * second. layoutSlots() redraws the background, the arrow and each slot's visibility from
 * scrollOffset. ccTouchBegan hit-tests the open bar, a strip below it and the active-item icon,
 * then records a touchState, a selected slot and a pointer id that ccTouchMoved and ccTouchEnded
 * act on. Picking an available slot hands the touch to a handler from touchStates chosen by the
 * slot's cost. The slot list and scroll target round-trip through saveState and restoreState.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTouchHandler;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.game.Pasture;
import app.sprite.SignManager;
import app.ui.LabelFactory;
import app.ui.BarController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Scrolling bar of item slots on the right edge of the game screen.
 */
public class ItemScrollBar extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	/**
	 * Scene y of the bar's top edge, set by updateLayout; row i spans from topY-(i+1)*60 up to
	 * topY-i*60 in every hit test.
	 */
	float topY;

	private static final float EDGE_DRAG_MARGIN = 5.0f;
	private static final float TOP_PADDING = 30.0f;
	private static final float ARROW_POS_X = 55.0f;
	private static final float ARROW_POS_Y = 22.5f;
	private static final float ARROW_BIG_THRESHOLD = 0.85f;
	private static final float ARROW_BIG_OPACITY = 45.0f;
	private static final float HIT_WIDTH = 57.0f;
	/**
	 * Sets the left edge of the extended hit zone in ccTouchBegan: 0.75*(W-57)+0.25*W lies 42.75
	 * units left of the screen edge.
	 */
	private static final float TICK_SECTOR_THRESHOLD = 0.75f;
	/** Vertical offset of the hint label above the bottom of the screen */
	private static final float COST_COUNTER_Y_OFFSET = 18.0f;
	/** Extra vertical offset of the hint label */
	private static final float NEXT_COUNTER_Y_OFFSET = 40.0f;
	protected Pasture scene;
	/**
	 * Units of the bar currently uncovered; dragging clamps it to 0..(slots+0.5)*60, while init
	 * starts it at -50.
	 */
	private float scrollOffset;
	private int arrowMode; // 0 down arrow, 1 and 2 up arrow
	private CCSprite arrowSprite;
	private CCSprite topBar;
	private CCSprite bottomBar;
	ShopFrames frames;
	BarController barController;

	/**
	 * scrollOffset/30, used as topBar's vertical scale; for example, an offset of 90 gives 3.
	 */
	private float fillRatio;
	/**
	 * Resting value that update() moves scrollOffset toward; snapping, taps and selection change
	 * this rather than scrollOffset.
	 */
	private float targetScroll;
	/**
	 * Slot picked for the current interaction, or -1; the touch and selection paths store only
	 * available slots here.
	 */
	int selectedIndex = -1;
	/**
	 * Row the active-item marker sits on, which may be an unavailable slot; -1 until a slot is
	 * made active.
	 */
	private int activeIndex = -1;
	private CCSpriteFrame frameArrowDown = null;
	private CCSpriteFrame frameArrowUp = null;
	private CCSprite selectedSprite = null;
	private CCSprite leftTick;
	private CCSprite rightTick;
	/**
	 * List order is row order: slot i is drawn at y=-60*i below the node's top-right anchor.
	 */
	private ArrayList<TowerView> slots = new ArrayList<TowerView>();
	final int[] capacitySteps = {10, 11, 14, 18};
	private int slotCapacity;
	/**
	 * Item whose title hintLabel shows, so the label text changes only when a different item is
	 * selected.
	 */
	private int lastItemId = -1;
	private LabelFactory hintLabel;

	// CCTargetedTouchDelegate
	// 0 scrolling, 1 slot picked, 2 same slot touched again, 3 drag of the selected item, 4 none, 5 active slot icon
	private int touchState;
	private boolean dragAllowed = false;
	private CGGeometry.CGPoint touchDownPoint = new CGGeometry.CGPoint();

	/**
	 * Eight handlers indexed by a slot's cost; indices 0, 4 and 5 are separate instances of one
	 * class, so they keep separate state.
	 */
	private TouchHandler[] touchStates = new TouchHandler[8];
	/**
	 * Receives the begin, move, end and cancel calls for the selected slot until another slot or
	 * cost replaces it.
	 */
	private TouchHandler currentState = null;

	public ItemScrollBar(Pasture scene, ShopFrames frames, BarController barController) {
		this.scene = scene;
		scrollOffset = 0.0f;
		arrowMode = 0;
		this.frames = frames;
		this.barController = barController;
		touchStates[0] = new DirectTouchController();
		touchStates[1] = new PlacementController();
		touchStates[2] = new TouchController();
		touchStates[3] = new NearestSpriteTracker();
		touchStates[4] = new DirectTouchController();
		touchStates[5] = new DirectTouchController();
		touchStates[6] = new EdgeDragTracker();
		touchStates[7] = new SpacedTouchController();
		// no slot is handed to its handler yet: the idle handler has nothing to let go
		currentState = new NoOpTouchHandler();
	}

	/**
	 * New slots go one row below the last; layoutSlots runs right away so the slot is shown or
	 * hidden to match the current scroll.
	 */
	private void addSlot(TowerView slot) {
		int newIndex = slots.size();
		this.slots.add(slot);
		slot.setPosition(0, -newIndex * HEADER_TOP);
		this.addChild(slot, 3);
		layoutSlots();
	}

	/**
	 * Rounds targetScroll to a whole row: an offset of 95 gives row 1 with remainder 35, which is
	 * over 30, so the target becomes 120.
	 */
	private void snapScroll() {
		int i = (int)(scrollOffset / HEADER_TOP);
		// If the fractional remainder is more than half a slot, snap to the next slot
		if (scrollOffset % HEADER_TOP > HEADER_TOP * 0.5f) {
			// The row is capped at the slot count, so snapping never opens past the last slot.
			i = Math.min(slots.size(), i + 1);
		} else i = Math.min(slots.size(), i);
		targetScroll = i * HEADER_TOP;
	}

	/**
	 * The current handler alone decides whether the point grabs the selected slot; slotIndex does
	 * not enter the test.
	 */
	private boolean hitTestCurrent(int slotIndex, CGGeometry.CGPoint p) {
		return currentState.onBegin(p);
	}

	/**
	 * A zone of 0 from the handler keeps the selection. Any other zone deselects and moves the
	 * marker to row 0, and zones 2 and 3 also clear the slot's flash and play a haptic pattern.
	 */
	private void releaseSelection(CGGeometry.CGPoint p) {
		int zone = currentState.onEnd(p);
		if (zone == 0) return;
		if (selectedIndex != -1) {
			TowerView sprite = slots.get(selectedIndex);
			deselectSlot(sprite);
			if (zone == 2 || zone == 3) {
				sprite.resetFlash();
				HapticPattern.create(32, 32, KEY_SIZE, 8, 0.0f).start();
			}
		}
		touchState = 4;
		selectedIndex = -1;
		resetActive();
	}

	private void moveCurrentState(CGGeometry.CGPoint pos, CGGeometry.CGPoint delta) {
		currentState.onMove(pos, delta);
	}

	/**
	 * Adds the pointer to this delegate's claimed set in the dispatcher, so later move and end
	 * events for that touch are routed here.
	 */
	private void claimPointer(int pointerId) {
		for (CCTouchHandler.CCTargetedTouchHandler h : CCTouchDispatcher.sharedDispatcher().targetedHandlers()) {
			if (h.delegate() != this)
				continue;
			if (!h.claimedTouches().contains(pointerId))
				h.claimedTouches().add(Integer.valueOf(pointerId));
			break;
		}
	}

	/**
	 * The pointer is claimed later in update(), once the game scene is running again.
	 */
	private void rememberPointer(UITouch touch) {
		pendingPointerId = touch.getPointerID();
	}

	/**
	 * Moves the active marker back to row 0.
	 */
	private void resetActive() {
		showActiveItem(PREV_ACTIVE_IDX);
	}

	/**
	 * Maps the finger height to an offset: with topY 470, a touch at y=300 gives 470-300-15 = 155.
	 * The result is clamped to 0..(slots+0.5)*60, for example 270 with four slots.
	 */
	private void scrollToTouch(CGGeometry.CGPoint point) {
		float delta = (topY - point.y) - TOP_PADDING * 0.5f;
		float itemCount = slots.size() + 0.5f;
		float maxHeight = itemCount * HEADER_TOP;
		if (delta < 0)
			delta = 0;
		else if (delta > maxHeight) delta = maxHeight;
		if (delta != scrollOffset) {
			scrollOffset = delta;
			targetScroll = delta;
			layoutSlots();
		}
	}

	/**
	 * While the shop bar is hidden, shows the item's title in the hint label; the pulse plays in
	 * either case.
	 */
	private void selectSlot(TowerView slotView) {
		if (!scene.shopBar.isShowing()) {
			if (lastItemId != slotView.getValue()) {
				lastItemId = slotView.getValue();
				hintLabel.setString(slotView.getData().getTitle());
			}
			hintLabel.setVisible(true);
			layoutHint();
		}
		slotView.playPulse();
	}

	/**
	 * displayedTick caches the last count so frames are only swapped when it changes. Zero or less
	 * shows the plain icon with no ticks; any higher count shows the second icon and hands both
	 * ticks to the shop bar.
	 */
	private void setTickIndicator(int selectedIndex) {
		if (selectedIndex == displayedTick || selectedSprite == null)
			return;
		displayedTick = selectedIndex;
		if (selectedIndex <= 0) {
			selectedSprite.setDisplayFrame(frames.getShopIcon1Frame());
			leftTick.setVisible(false);
			rightTick.setVisible(false);
		} else {
			selectedSprite.setDisplayFrame(frames.getShopIcon2Frame());
			leftTick.setVisible(true);
			rightTick.setVisible(true);
			scene.shopBar.setCountDisplay(leftTick, rightTick,
					selectedIndex);
		}
	}

	/**
	 * Does nothing while the shop bar is locked. The marker and its two pulsing ticks are built on
	 * first use; later calls only stop the marker's running actions before the grow action.
	 */
	private void showActiveItem(int index) {
		if (scene.shopBar.isLocked())
			return;
		activeIndex = index;
		if (selectedSprite == null) {
			selectedSprite = CCSprite.spriteWithSpriteFrame(frames.getShopIcon1Frame());
			selectedSprite.setAnchorPoint(ANCHOR_PIVOT_X, ANCHOR_PIVOT_Y);
			this.addChild(selectedSprite, 10);
			// Starts flat so the grow action below unfolds it to full height.
			selectedSprite.setScaleY(0.0f);
			leftTick = CCSprite.spriteWithSpriteFrameName("empty.png");
			leftTick.setAnchorPoint(1.0f, 0.5f);
			rightTick = CCSprite.spriteWithSpriteFrameName("empty.png");
			rightTick.setAnchorPoint(0.0f, 0.5f);
			leftTick.setPosition(16, 24);
			rightTick.setPosition(14, 24);
			selectedSprite.addChild(leftTick);
			selectedSprite.addChild(rightTick);
			CCActionInterval.CCScaleTo up = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.2f);
			CCActionInterval.CCScaleTo down = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0.8f);
			CCActionInterval.CCScaleTo up2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.2f);
			CCActionInterval.CCScaleTo down2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0.8f);
			CCActionInterval.CCSequence seq1 = CCActionInterval.CCSequence.actions(up, down);
			CCActionInterval.CCSequence seq2 = CCActionInterval.CCSequence.actions(up2, down2);
			CCAction.CCRepeatForever rep1 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq1);
			CCAction.CCRepeatForever rep2 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq2);
			leftTick.runAction(rep1);
			rightTick.runAction(rep2);
		} else {
			selectedSprite.stopAllActions();
		}
		CCActionInterval.CCScaleTo grow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 1.0f);
		selectedSprite.runAction(grow);
		// Centres the marker vertically in the row: a 40-high sprite on row 2 gets y = -120 -
		// (60-40)/2 = -130.
		float y = -(index * HEADER_TOP) - (HEADER_TOP_FRACTIONAL - selectedSprite.contentSize().height) / 2.0f;
		selectedSprite.setPosition(SELECTED_ICON_OFFSET_X, y);
		scheduleUpdate();
		setTickIndicator(ProgressRegistry.getInstance().countCompleted(0));
	}

	/**
	 * Hides the hint only when it is showing this slot's item, so deselecting another slot leaves
	 * the label alone.
	 */
	private void deselectSlot(TowerView sprite) {
		sprite.updateAnimation();
		if (lastItemId == sprite.getValue()) {
			hintLabel.setVisible(false);
		}
	}

	/**
	 * Example at an offset of 100: slot 0 is fully shown. Slot 1 has a remainder of 40, which is
	 * at least 30, so it is shown at scale 40/60. Slot 2 is hidden.
	 */
	private void layoutSlots() {
		bottomBar.setPosition(0, -scrollOffset);
		fillRatio = scrollOffset / SCROLL_NORMALIZE;
		topBar.setScaleY(fillRatio);
		updateArrowSprite();
		int visibleSlotCount = slots.size();
		int i = 0;
		while (i < visibleSlotCount) {
			CCNode sprite = slots.get(i);
			int and = i + 1;
			if (scrollOffset >= and * HEADER_TOP) {
				// slot fully uncovered
				sprite.setVisible(true);
				sprite.setScaleY(1.0f);
			} else if (scrollOffset > i * HEADER_TOP && scrollOffset % HEADER_TOP >= 30.0f) {
				// at least half uncovered; show with fractional scale
				sprite.setVisible(true);
				sprite.setScaleY(scrollOffset % HEADER_TOP / HEADER_TOP);
			} else {
				// not enough fill; hide item
				sprite.setVisible(false);
			}
			i = and;
		}
		// The marker follows the same rule as row 0, so it is hidden until at least half of the
		// first row is uncovered.
		if (selectedSprite != null) {
			if (scrollOffset >= HEADER_TOP) {
				selectedSprite.setVisible(true);
				selectedSprite.setScaleY(1.0f);
			} else if (scrollOffset <= 0.0f || scrollOffset % HEADER_TOP < 30.0f) {
				selectedSprite.setVisible(false);
			} else {
				selectedSprite.setVisible(true);
				selectedSprite.setScaleY(scrollOffset % HEADER_TOP / HEADER_TOP);
			}
		}
	}

	private void layoutHint() {
		float offset = 0.0f;
		if (scene.signManager.getOverlay() != null) {
			offset = NEXT_COUNTER_Y_OFFSET;
		}
		// The node sits at (W, topY), so x=-W/2 is the screen centre and -position.y cancels topY.
		// That leaves the label 18 units above the bottom, or 58 when the sign overlay exists.
		hintLabel.setPosition(-(scene.getViewSize().width / 2.0f), -this.position.y + COST_COUNTER_Y_OFFSET + offset);
	}

	/**
	 * Refuses once the bar is at slotCapacity, returning false without adding anything.
	 */
	public boolean addItem(int contentId) {
		if (getItemCount() < getCapacity()) {
			this.addSlot(TowerView.create(this, contentId));
			return true;
		}
		return false;
	}

	/**
	 * Counts fully uncovered rows: an offset of 100 gives 1.
	 */
	public int getScrollIndex() {
		return (int)(scrollOffset / HEADER_TOP);
	}

	public int getFreeSlots() {
		return getCapacity() - getItemCount();
	}

	public int getCapacity() {
		return slotCapacity;
	}

	public CCNode asNode() {
		return this;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public ItemData getActiveItemData() {
		if (activeIndex == -1) {
			return null;
		}
		TowerView templateItem = slots.get(activeIndex);
		return templateItem.getData();
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	/**
	 * Scene y of a row's centre; a negative index means the active row. With topY 470, index 2
	 * gives 470-150 = 320.
	 */
	public float slotYForIndex(int index) {
		if (index < 0) {
			index = activeIndex;
		}
		float y = topY - (0.5f + index) * HEADER_TOP;
		return y;
	}

	public int getItemCount() {
		return slots.size();
	}

	public void refreshItems() {
		for (TowerView templates : this.slots) {
			templates.refreshState();
		}
		setTickIndicator(ProgressRegistry.getInstance().countCompleted(0));
	}

	/**
	 * Reads the layout saveState writes: a float scroll, a byte count, then one int item id per
	 * slot. Existing slots are retyped in place, new ones are appended, and slots past the count
	 * are kept.
	 */
	public void restoreState(byte[] data) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		float scroll = dis.readFloat();
		scrollOffset = scroll;
		targetScroll = scroll;
		if (scroll > 0) {
			// A bar saved open gets its marker back on row 0.
			showActiveItem(0);
		}
		layoutSlots();
		// readByte is signed, so only counts from 0 to 127 drive the loop.
		int count = dis.readByte();
		for (int i = 0; i < count; ++i) {
			int itemId = dis.readInt();
			if (this.slots.size() > i) {
				slots.get(i).setType(itemId);
			} else {
				addSlot(TowerView.create(this, itemId));
			}
		}
	}

	public byte[] saveState() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// targetScroll is stored rather than scrollOffset, so a save taken mid-animation restores
		// the resting position.
		dos.writeFloat(targetScroll);
		dos.writeByte(slots.size());
		for (TowerView bar : slots) {
			dos.writeInt(bar.getData().getId());
		}
		byte[] data = bos.toByteArray();
		return data;
	}

	/**
	 * Selects a slot from code. An unavailable slot becomes active in state 5 without being
	 * selected. An available one is selected in state 1, and the bar opens far enough to uncover
	 * its row.
	 */
	public void selectItem(int index) {
		if (activeIndex != -1 && activeIndex != index) {
			resetActive();
		}
		if (selectedIndex != -1 && selectedIndex != index) {
			TowerView oldSlot = slots.get(selectedIndex);
			deselectSlot(oldSlot);
			selectedIndex = -1;
			touchState = 4;
		}
		if (index != -1) {
			TowerView slot = slots.get(index);
			activeIndex = index;
			if (!slot.active) {
				touchState = 5;
				selectedIndex = -1;
			} else {
				if (index != selectedIndex) {
					selectedIndex = index;
				}
				selectSlot(slot);
				touchState = 1;
			}
			showActiveItem(index);
			if (targetScroll < (index + 1) * HEADER_TOP) {
				targetScroll = (index + 1) * HEADER_TOP;
				scheduleUpdate();
			}
		}
	}

	/**
	 * Retypes the active slot, then swaps in the handler for the slot's new cost. The new handler
	 * is attached and ended at the last touch-down point, so it starts idle.
	 */
	public void applyItemData(ItemData templateItem) {
		if (activeIndex == -1)
			return;
		TowerView slot = slots.get(activeIndex);
		slot.setType(templateItem.getId());
		currentState.onCancel();
		currentState = touchStates[slot.cost];
		currentState.attach(slot, touchDownPoint);
		currentState.onEnd(touchDownPoint);
		if (!slot.active) {
			touchState = 5;
			selectedIndex = -1;
		} else {
			if (activeIndex != selectedIndex) {
				selectedIndex = activeIndex;
			}
			selectSlot(slot);
		}
	}

	/**
	 * Opens the bar to as many rows as fit below topY, capped at the slot count: topY 470 fits 7
	 * rows.
	 */
	void clampToContent() {
		int clampTarget = (int)((topY - TOP_PADDING) / HEADER_TOP);
		targetScroll = Math.min(slots.size(), clampTarget) * HEADER_TOP;
	}

	/** Whether a slot of the bar holds the item. */
	public boolean contains(int itemId) {
		for (TowerView slot : slots) {
			if (slot.getValue() == itemId)
				return true;
		}
		return false;
	}

	/**
	 * When no slot holds the item, slot 0 is overwritten with it and the bar opens to show row 0.
	 * An empty bar is left unchanged.
	 */
	public void addItemIfAbsent(int itemId) {
		int count = slots.size();
		for (int i = 0; i < count; ++i) {
			if (slots.get(i).getValue() != itemId)
				continue;
			return;
		}
		if (slots.size() > 0) {
			slots.get(0).setType(itemId);
			if (targetScroll < HEADER_TOP) {
				scrollToSlot(1);
			}
		}
	}

	/**
	 * Claims a touch only when no other pointer is being tracked. It decides between scrolling
	 * (0), picking a slot (1), touching the selected slot again (2), dragging the selected item
	 * (3) and the active icon (5).
	 */
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		if (touchPointerId != -1 && touchPointerId != touch.getPointerID()) {
			return false;
		}
		CGGeometry.CGPoint viewPos = touch.locationInView();
		CGGeometry.CGPoint scenePos = CCDirector.sharedDirector().convertToGL(viewPos);
		touchDownPoint.set(scenePos.x, scenePos.y);
		CGGeometry.CGSize winSize = scene.getViewSize();
		edgeTouched = false;

		float rightEdge = winSize.width;
		float hitLeft = rightEdge - HIT_WIDTH;
		float topYCurrent = topY - scrollOffset;

		// The open part of the bar is 57 wide. The extended zone is narrower but reaches 45 units
		// below the open part, so a closed bar can still be pulled open.
		boolean inDirectHit = hitLeft < scenePos.x && scenePos.x < rightEdge && topYCurrent < scenePos.y && scenePos.y < topY;
		boolean inExtendedHit = (TICK_SECTOR_THRESHOLD * hitLeft + 0.25f * rightEdge) < scenePos.x && scenePos.x < rightEdge && (topYCurrent - ARROW_BIG_OPACITY) < scenePos.y && scenePos.y < topY;

		if (!inDirectHit && !inExtendedHit) {
			// Covers the active row plus 52 units to its left, where the marker is drawn; it only
			// counts while the bar is open.
			if (activeIndex != -1 && (hitLeft - ICON_CENTER_OFFSET) < scenePos.x && scenePos.x <= rightEdge && (topY - (activeIndex + 1) * HEADER_TOP) < scenePos.y && scenePos.y < (topY - activeIndex * HEADER_TOP) && scrollOffset > 0) {
				touchState = 5;
				dragAllowed = scene.shopBar.isShowing();
				return true;
			}
			// With the shop open, touches outside the bar are left for other delegates.
			if (scene.shopBar.isShowing()) {
				return false;
			}
			// Outside the bar, a selected item can still be grabbed if its handler accepts the
			// point; otherwise the selection is dropped.
			if (selectedIndex != -1) {
				if (hitTestCurrent(selectedIndex, scenePos)) {
					touchState = 3;
					touchPointerId = touch.getPointerID();
					dragAllowed = scene.shopBar.isShowing();
					return true;
				}
				deselectSlot(slots.get(selectedIndex));
			}
			touchState = 4;
			selectedIndex = -1;
			return false;
		}

		int slotReaper;
		int listState;
		// A touch in the strip below the open rows starts a scroll and moves the marker back to
		// row 0.
		if (scenePos.y < topY - scrollOffset) {
			resetActive();
			slotReaper = -1;
			listState = 0;
		} else {
			int itemCount = slots.size();
			slotReaper = 0;
			// Finds the first row whose lower edge is below the touch. A touch past the last slot,
			// possible because dragging can open half a row further, ends with state 4.
			while (true) {
				if (slotReaper >= itemCount) {
					slotReaper = -1;
					listState = 4;
					break;
				}
				if (scenePos.y > topY - (slotReaper + 1) * HEADER_TOP) {
					// Tutorial steps 0 and 3 react to a slot touch while the shop is open
					ShopBar shopBar = scene.shopBar;
					if (shopBar.dialog != null && shopBar.isShowing()) {
						ShopTutorialOverlay dialog = scene.shopBar.dialog;
						int tutorialStep = dialog.getStep();
						int tutStep = dialog.getStep();
						if (tutStep == 0 || tutStep == 3) {
							dialog.dismissTooltip(tutorialStep);
						}
					}
					listState = 1;
					break;
				}
				++slotReaper;
			}
		}

		int newTouchState = 4;

		if (slotReaper != -1) {
			TowerView sprite = slots.get(slotReaper);
			// An unavailable slot flashes, toggles the marker on or off its row and plays the
			// refusal sound, reaction and haptic, but is never selected.
			if (!sprite.active) {
				sprite.flashRed();
				if (activeIndex == slotReaper) {
					resetActive();
				} else {
					showActiveItem(slotReaper);
				}
				SoundManager.getInstance().playRandomSound(
						SoundManager.shopCantBuySoundIds, false, null, 1.0f, 0.5f, 90);
				scene.happyPoints.playReaction();
				HapticPattern.create(32, 32, KEY_SIZE, 4, 0.0f).start();
				slotReaper = -1; // unavailable slots are not selected
			} else {
				showActiveItem(slotReaper);
				// Touching the selected slot again keeps the current handler and records state 2,
				// which ccTouchEnded treats as a deselect tap.
				if (slotReaper == selectedIndex) {
					newTouchState = 2;
				} else {
					selectSlot(sprite);
					// Opens the bar far enough to uncover the picked row.
					if (targetScroll < (slotReaper + 1) * HEADER_TOP) {
						targetScroll = (slotReaper + 1) * HEADER_TOP;
					}
					currentState = touchStates[sprite.cost];
					newTouchState = listState;
				}
				// In both branches the handler gets the touch-down point as the start of its
				// interaction.
				currentState.attach(sprite, scenePos);
				SoundManager.getInstance().playRandomSound(
						SoundManager.shopSelectSoundIds, false, null, 1.0f, 0.5f, 90);
				HapticLayer.getInstance().playDefault();
			}
		} else {
			newTouchState = listState;
		}

		// Any earlier selection on another slot is visually released before the new one is stored.
		if (selectedIndex != -1 && selectedIndex != slotReaper) {
			deselectSlot(slots.get(selectedIndex));
		}

		touchState = newTouchState;
		selectedIndex = slotReaper;
		touchPointerId = touch.getPointerID();
		// Remembers whether the shop was open when the touch began; ccTouchMoved and onExit check
		// this.
		dragAllowed = scene.shopBar.isShowing();
		return true;
	}

	/**
	 * A touch cancelled because it was handed over as the pending pointer is not ended here, so
	 * the drag that follows is not cut off.
	 */
	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (pendingPointerId != touch.getPointerID()) {
			ccTouchEnded(touch);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CGGeometry.CGPoint uiPoint = touch.locationInView();
		CGGeometry.CGPoint glPoint = CCDirector.sharedDirector().convertToGL(uiPoint);
		// Finishing a scroll snaps to a row. A tap that moved less than 40 units toggles the bar
		// instead.
		if (touchState == 0) {
			scrollToTouch(glPoint);
			snapScroll();
			float dx = touchDownPoint.x - glPoint.x;
			float dy = touchDownPoint.y - glPoint.y;
			float activeTop = activeIndex != -1 ? HEADER_TOP : 0;
			if (dx * dx + dy * dy < 40 * 40) {
				// Mode 0, with the down arrow, opens to full content. Modes 1 and 2 collapse to
				// just the active row, or to nothing when no row is active, unless the offset is
				// still within 30 of that height.
				switch(arrowMode) {
					case 0:
					clampToContent();
					break;
					case 1:
					case 2:
					if (scrollOffset <= activeTop + 30.0f) {
						int recalcTopY = (int)((topY - TOP_PADDING)
								/ HEADER_TOP);
						targetScroll = Math.min(slots.size(), recalcTopY)
								* HEADER_TOP;
					} else {
						targetScroll = activeTop;
					}
					break;
				}
			}
			scheduleUpdate();
		}
		if (touchState == 5) {
			float winWidth = this.scene.getViewSize().width;
			float topYVal = topY;
			float activeTop = (activeIndex + 1) * HEADER_TOP;

			float hitLeft = winWidth - HIT_WIDTH - ICON_CENTER_OFFSET;
			float hitRight = winWidth;

			// Only a release still inside the active icon area opens the shop on that slot's item
			// and spawns the effect at the screen centre.
			if (hitLeft < glPoint.x && glPoint.x <= hitRight && topYVal - activeTop < glPoint.y && glPoint.y < topYVal - activeIndex * HEADER_TOP) {
				TowerView sprite = slots.get(activeIndex);
				this.selectSlot(sprite);
				selectedIndex = activeIndex;
				this.scene.shopBar.open();
				this.scene.shopBar.refreshItems();
				this.hintLabel.setVisible(false);
				scene.shopBar.onItemSelected(sprite.getData());
				CGGeometry.CGPoint defaultPos = new CGGeometry.CGPoint();
				// Converts the screen-centre point into the scroller's coordinates, writing the
				// result into defaultPos.
				scene.scroller.toScroll(scene.getViewSize().width / 2.0f, 0.0f, defaultPos);
				scene.effects.spawn(18,
						defaultPos.x, defaultPos.y, scene.getViewSize().height / 2.0f);
				HapticLayer.getInstance().playDefault();
			}
		} else {
			if (selectedIndex != -1) {
				releaseSelection(glPoint);
				float dx = touchDownPoint.x - glPoint.x;
				float dy = touchDownPoint.y - glPoint.y;
				// A short tap on a newly picked slot reports its item to an open shop.
				if (touchState == 1
						&& dx * dx + dy * dy < 40 * 40) {
					if (this.scene.shopBar.isShowing()) {
						this.scene.shopBar
								.onItemSelected(slots.get(selectedIndex).getData());
					}
				}
				// A short second tap on the selected slot with the shop closed clears the
				// selection.
				if (touchState == 2
						&& dx * dx + dy * dy < 40 * 40) {
					if (!this.scene.shopBar.isShowing()) {
						deselectSlot(slots.get(selectedIndex));
						selectedIndex = -1;
						touchState = 4;
						resetActive();
					}
				}
				scene.onItemBarTouchEnded();
			}
		}
		// Frees the bar for the next pointer in every case.
		touchPointerId = -1;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CGGeometry.CGPoint uiCurrentPos = touch.locationInView();
		CGGeometry.CGPoint glCurrentPos = CCDirector.sharedDirector().convertToGL(uiCurrentPos);
		CGGeometry.CGPoint uiPreviousPos = touch.previousLocationInView();
		CGGeometry.CGPoint glPreviousPos = CCDirector.sharedDirector().convertToGL(uiPreviousPos);
		float width = CCDirector.sharedDirector().winSize().width;
		// Marks that the finger left the bar's strip (left of 85% of the width) or reached the
		// last 5 units of the edge.
		if (uiCurrentPos.x < ARROW_BIG_THRESHOLD * width || uiCurrentPos.x > width - EDGE_DRAG_MARGIN) {
			edgeTouched = true;
		}
		// Scrolling follows the finger live; snapping waits for ccTouchEnded.
		if (touchState == 0) {
			scrollToTouch(glCurrentPos);
		}
		if (touchState != 5 && selectedIndex != -1) {
			moveCurrentState(glCurrentPos, glPreviousPos);
			// A handler that reports a drag which has left the strip lets the scene scroll
			// normally. If the shop was open at touch-down, the shop closes and the pointer is
			// kept for later claiming.
			boolean cancelDrag = currentState.isDragged() && edgeTouched;
			scene.scrollByTouch(glCurrentPos, !cancelDrag);
			if (cancelDrag && dragAllowed) {
				rememberPointer(touch);
				scene.shopBar.closeAndSave();
			}
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	/**
	 * Index 1 opens the first row; the change is animated by update().
	 */
	public void scrollToSlot(int index) {
		this.targetScroll = index * HEADER_TOP;
		scheduleUpdate();
	}

	/**
	 * The arrow points up once the offset passes the active row plus 30, or is negative. Mode 2
	 * means every row that fits is uncovered and mode 1 means some remain; otherwise mode 0 shows
	 * the down arrow.
	 */
	public void updateArrowSprite() {
		int selected = (int)((topY - TOP_PADDING) / HEADER_TOP);
		float optionalTop = activeIndex != -1 ? HEADER_TOP : 0;
		CCSpriteFrame frame;
		if (scrollOffset < 0 || scrollOffset > optionalTop + 30.0f) {
			if (scrollOffset >= selected * HEADER_TOP) {
				arrowMode = 2;
				frame = frameArrowUp;
			} else {
				arrowMode = 1;
				frame = frameArrowUp;
			}
		} else {
			arrowMode = 0;
			frame = frameArrowDown;
		}
		if (arrowSprite.displayedFrame() != frame) {
			arrowSprite.setDisplayFrame(frame);
		}
	}

	public void updateLayout() {
		this.stopAllActions();
		CGGeometry.CGSize winSize = scene.getViewSize();
		float topControlsHeight = scene.happyPoints.panel.contentSize().height;
		float viewportOffset = 0;
		if (scene.hasTopBanner()) {
			viewportOffset = scene.getTopBannerHeight() - 1.0f;
		}
		// Example: a 480-high view with a 40-high panel and no banner gives topY = 445 and a
		// capacity of (445-30)/60 = 6.
		topY = winSize.height - topControlsHeight + EDGE_DRAG_MARGIN - viewportOffset;
		this.setPosition(winSize.width, topY);
		int oldCapacity = slotCapacity;
		slotCapacity = (int)((topY - TOP_PADDING) / HEADER_TOP);
		// Only a non-empty bar that was already full at the old capacity is topped up, using
		// entries of SignManager.CHECK_IDS from the old capacity up to the new one.
		if (getItemCount() > 0 && getItemCount() >= oldCapacity) {
			for (int i = oldCapacity; i < slotCapacity && i < SignManager.CHECK_IDS.length; i++) {
				this.addItem(SignManager.CHECK_IDS[i]);
			}
		}
		layoutSlots();
	}

	/**
	 * The arrow is a child of bottomBar, so it moves with the scroll offset.
	 */
	@Override
	public void init() {
		super.init();
		setAnchorPoint(ANCHOR_PIVOT_X, ANCHOR_PIVOT_Y);
		topBar = CCSprite.spriteWithSpriteFrameName("bar_bg1.png");
		topBar.setAnchorPoint(ANCHOR_PIVOT_X, ANCHOR_PIVOT_Y);
		this.addChild(topBar, 1);
		bottomBar = CCSprite.spriteWithSpriteFrameName("bar_bg2.png");
		bottomBar.setAnchorPoint(ANCHOR_PIVOT_X, ANCHOR_PIVOT_Y);
		this.addChild(bottomBar, 2);
		frameArrowDown = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_arrow_down.png");
		frameArrowUp = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_arrow_up.png");
		arrowSprite = CCSprite.spriteWithSpriteFrameName("bar_arrow_up.png");
		arrowSprite.setAnchorPoint(ANCHOR_PIVOT_X, ANCHOR_PIVOT_Y);
		arrowSprite.setPosition(ARROW_POS_X, ARROW_POS_Y);
		bottomBar.addChild(arrowSprite, 1);
		// Starting below zero with the target also at -50 keeps the bar hidden and shows the up
		// arrow.
		scrollOffset = -50.0f;
		targetScroll = -50.0f;
		updateLayout();
		hintLabel = null;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority -5, and the true flag makes claimed touches swallowed, so other targeted
		// delegates do not see them.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -5, true);
		// Resumes claiming a pointer that was handed over while this node was off screen.
		if (pendingPointerId != -1) {
			scheduleUpdate();
		}
		// The hint label is built on the first entry only and then reused across exits and
		// re-entries.
		if (hintLabel == null) {
			hintLabel = LabelFactory.create("item", scene.config.labelTypeface, 16,
					new CCTypes.ccColor3B(0, 0, 0));
			layoutHint();
			hintLabel.setVisible(false);
			addChild(hintLabel);
			CCActionInterval.CCScaleBy big = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1.15f);
			CCAction.CCRepeatForever loop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
					CCActionInterval.CCSequence.actions(big, big.reverse(), big.reverse(), big));
			hintLabel.runAction(loop);
		}
	}

	@Override
	public void onExit() {
		super.onExit();

		int state = touchState;
		// An interaction with a slot handler that began with the shop closed is cancelled, so the
		// handler is not left mid-drag while the bar is off screen.
		if (state != 0 && state != 5 && !dragAllowed && touchPointerId != -1) {
			currentState.onCancel();
			touchPointerId = -1;
			touchState = 4;
		}
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	/**
	 * updateScheduled keeps repeated calls from scheduling the update twice.
	 */
	@Override
	public void scheduleUpdate() {
		if (!updateScheduled) {
			super.scheduleUpdate();
			updateScheduled = true;
		}
	}

	@Override
	public void unscheduleUpdate() {
		super.unscheduleUpdate();
		updateScheduled = false;
	}

	/**
	 * Runs while a handed-over pointer waits for the game scene, while the scroll is animating or
	 * while a slot is selected, so the hint keeps its place. Otherwise it unschedules itself.
	 */
	@Override
	public void update(float dt) {
		boolean keepRunning = false;
		if (pendingPointerId != -1) {
			if (CCDirector.sharedDirector().runningScene() != scene) {
				// wait until the game scene is running again
				keepRunning = true;
			} else {
				claimPointer(pendingPointerId);
				pendingPointerId = -1;
			}
		}
		if (scrollOffset != targetScroll) {
			// At 500 units per second a 16 ms frame moves 8 units, and the value is clamped so it
			// never passes the target.
			float steps = dt * 500;
			if (scrollOffset < targetScroll) {
				scrollOffset += steps;
				if (scrollOffset > targetScroll) {
					scrollOffset = targetScroll;
				}
			} else {
				scrollOffset -= steps;
				if (scrollOffset < targetScroll) {
					scrollOffset = targetScroll;
				}
			}
			layoutSlots();
			keepRunning = true;
		}
		if (selectedIndex != -1) {
			layoutHint();
			keepRunning = true;
		}
		if (!keepRunning) {
			unscheduleUpdate();
		}
	}

	// --- constants ---

	private static final float ANCHOR_PIVOT_X = 1.0f;
	private static final float ANCHOR_PIVOT_Y = 1.0f;

	private static final int KEY_SIZE = 31;

	/** Height of one slot */
	private static final float HEADER_TOP = 60.0f;

	private static final int PREV_ACTIVE_IDX = 0;

	/** Divisor applied to scrollOffset to derive fillRatio. */
	private static final float SCROLL_NORMALIZE = HEADER_TOP * 0.5f;
	private static final float SELECTED_ICON_OFFSET_X = -52.0f;

	/** Width of the active icon left of the bar */
	private static final float ICON_CENTER_OFFSET = 52.0f;

	private static final float HEADER_TOP_FRACTIONAL = 60.0f;

	/**
	 * Pointer that began the current interaction, or -1; while it is set, ccTouchBegan refuses
	 * every other pointer.
	 */
	private int touchPointerId = -1;
	// pending pointer id to claim, or -1 if no pending touch to be claimed
	private int pendingPointerId = -1;

	/**
	 * Mirrors whether the per-frame update is scheduled; only scheduleUpdate and unscheduleUpdate
	 * change it.
	 */
	private boolean updateScheduled = false;

	/**
	 * Last count passed to setTickIndicator, or -1 before the first call.
	 */
	private int displayedTick = -1;

	/**
	 * Reset at each touch-down and set by ccTouchMoved once the finger leaves the bar's strip.
	 */
	boolean edgeTouched = false;
}
