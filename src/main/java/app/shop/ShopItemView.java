package app.shop;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;

import app.ui.FrameDisplay;
import app.ui.LabelFactory;

import java.util.ArrayList;

/**
 * Represents an item in the panel in the shop.
 */
public class ShopItemView extends CCNode {

	private CCSprite tagSprite;
	private FrameDisplay priceLabel;
	private CCSprite starSprite;
	private CCSprite itemIcon;
	private CCSprite percentBadge;

	private CCSpriteFrame starFrame;
	private CCSpriteFrame iconFrame;

	/**
	 * The item shown by this instance.
	 */
	protected ItemData item = null;

	/**
	 * The selection state of this view.
	 */
	private boolean selected = true;

	/**
	 * Whether this view currently has its tint shown.
	 */
	private boolean colorApplied = false;

	/**
	 * The price currently shown.
	 */
	private int quantity;

	/**
	 * The type of tag to be used for rendering the price.
	 */
	private int tagType = 0;

	/**
	 * Provides the frames used by the view.
	 */
	private ShopFrames context;

	/**
	 * Creates a new instance of {@code ShopItemView}.
	 *
	 * @param context	Provides the frames used by the view.
	 */
	public ShopItemView(ShopFrames context) {
		this.context = context;
	}

	static final CCTypes.ccColor3B COLOR_CREAM = new CCTypes.ccColor3B(240, 230, 200);
	static final CCTypes.ccColor3B COLOR_WHITE = new CCTypes.ccColor3B(255, 255, 255);
	static final CCTypes.ccColor3B COLOR_CYAN = new CCTypes.ccColor3B(0, 255, 255);
	static final CCTypes.ccColor3B COLOR_GREY = new CCTypes.ccColor3B(170, 170, 170);
	static final CCTypes.ccColor3B COLOR_TAN = new CCTypes.ccColor3B(200, 182, 133);
	static final CCTypes.ccColor3B COLOR_LIGHT_ORANGE = new CCTypes.ccColor3B(255, 242, 200);

	private void startStarAnimation() {
		// Start star animation
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("shop_item_star_new");
		// The animation is built once and then taken from the shared cache under this name, so
		// every item view shares it.
		if (anim == null) {
			String[] names = {"shop_star.png", "shop_star01.png", "shop_star02.png", "shop_star03.png"};
			final int quantity = names.length;
			ArrayList<CCSpriteFrame> frames = new ArrayList<>(quantity);
			for (int i = 0; i < quantity; ++i) {
				String name = names[i];
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
			}
			anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.12f);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, "shop_item_star_new");
		}
		CCAction starAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false));
		starSprite.runAction(starAction);
	}

	/**
	 * Shorthand to create an item view for a shop item.
	 *
	 * @param item		The shop item.
	 * @param context	The context providing display information.
	 * @return	A new item view instance.
	 */
	public static ShopItemView create(ItemData item, ShopFrames context) {
		ShopItemView view = new ShopItemView(context);
		view.item = item;
		view.init();
		return view;
	}

	private void buildChildren() {
		// An empty slot keeps only the cream tag and builds no price, star or icon, so those
		// fields stay null until an item is set.
		if (item == null) {
			tagSprite.setColor(COLOR_CREAM);
			return;
		} else {
			tagSprite.setColor(COLOR_WHITE);
		}

		// Create prize tag
		CGSize prizeTagSize = new CGSize();
		prizeTagSize.width = 34.0f;
		prizeTagSize.height = 18.0f;
		priceLabel = FrameDisplay.withFrame(context.getGreenPrizeTagFrame(),
				prizeTagSize);
		priceLabel.setAnchorPoint(0.0f, 0.0f);
		priceLabel.setPosition(6.0f, 0.0f);
		addChild(priceLabel, 10);

		// Create star
		starFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_star.png");
		starSprite = CCSprite.spriteWithSpriteFrame(starFrame);
		starSprite.setAnchorPoint(0.0f, 0.5f);
		starSprite.setPosition(-6.0f, 8.0f);
		addChild(starSprite, 15);

		// Start star animation
		if (item.isSelected()) {
			startStarAnimation();
		}

		// Create price label
		quantity = item.getPrice();
		updateQuantityDisplay();

		// Show item icon
		iconFrame = item.getFrame();
		itemIcon = CCSprite.spriteWithSpriteFrame(iconFrame);
		itemIcon.setAnchorPoint(0.5f, 0.5f);
		// Centres the icon horizontally and moves it up by 4.5 units, matching the 9-unit offset
		// of the tag sprite.
		itemIcon.setPosition(
				(0.0f + contentSize().width) * 0.5f,
				(9.0f + contentSize().height) * 0.5f);
		addChild(itemIcon, 5);

		/*
		 * Highlighting text shop items
		 * - changing background to light orange
		 * - hiding star
		 */
		if (item.state == 4) {
			tagSprite.setColor(COLOR_LIGHT_ORANGE);
			starSprite.setVisible(false);
		}
	}

	private void updateQuantityDisplay() {
		// Show item price
		priceLabel.removeAllChildrenWithCleanup(true);
		CGSize prizeTagSize = new CGSize();
		prizeTagSize.width = 34.0f;
		prizeTagSize.height = 18.0f;
		// Text items show their text instead of a price
		if (this.item.state == 4 && this.item instanceof TextShopItem) {
			String text = ((TextShopItem)this.item).getText();
			// With no text, the tag stays hidden rather than showing an empty box.
			if (text == null) {
				priceLabel.setVisible(false);
				return;
			}
			prizeTagSize.width = 54.0f;
			this.priceLabel.setPosition(6.0f, 5.0f);
			this.priceLabel.setContentSize(prizeTagSize);
			priceLabel.setVisible(true);
			CCTypes.ccColor3B textColor = new CCTypes.ccColor3B(22, 33, 0);
			LabelFactory labelFactory = LabelFactory.labelWithText(text,
					Typeface.DEFAULT_BOLD, 12, textColor);
			labelFactory.setAnchorPoint(0.5f, 0.5f);
			priceLabel.addChild(labelFactory, 1);
			CGSize labelContentSize = labelFactory.contentSize();

			// Growth needed so the label keeps 2 units of margin on each side; a 60-wide label
			// gives 60 - 54 + 4 = 10.
			float delta = labelContentSize.width - prizeTagSize.width + 4;
			if (delta > 0.0f) {
				if (delta < 10.0f) {
					prizeTagSize.width += delta;
				}
				else {
					// The tag never grows by more than 10 units; any remaining overflow is
					// absorbed by scaling the label down below.
					delta = 10.0f;
					prizeTagSize.width += delta;
				}
				priceLabel.setContentSize(prizeTagSize);
				// Shifts left by half the growth so the wider tag stays centred on its usual spot.
				this.priceLabel.setPosition(6.0f - (delta / 2), 5.0f);

				// Scale that makes the label fit the tag minus its 4-unit margin; with a 70-wide
				// label on a 64-wide tag this is 60 / 70, about 0.86.
				final float fit = (prizeTagSize.width - 4) / labelContentSize.width;
				if (fit < 1.0f) {
					labelFactory.setScale(fit);
				}
			}
			labelFactory.setPosition(prizeTagSize.width * 0.5f, prizeTagSize.height * 0.5f);
			return;
		}
		priceLabel.setVisible(true);
		priceLabel.setContentSize(prizeTagSize);
		priceLabel.setPosition(6.0f, 0.0f);

		// calculate position of label
		float x = 32.0f;
		if (quantity > 0) {
			// draw number
			for (int p = 1; p <= quantity; p *= 10) {
				// Peels digits from the least significant up, drawing each right-aligned and
				// stepping left, so 305 draws 5 at x = 32, then 0, then 3 further left.
				int i = (quantity / p) % 10;
				CCSprite digitSprite = CCSprite.spriteWithSpriteFrame(context.getPriceFrame(i));
				digitSprite.setAnchorPoint(1.0f, 0.5f);
				digitSprite.setPosition(x, 8.0f);
				priceLabel.addChild(digitSprite, 12);
				// Steps left by the digit width minus 4, so neighbouring digits overlap by 4
				// units.
				x -= digitSprite.contentSize().width - 4.0f;
			}
		} else {
			CCSprite zeroSprite = CCSprite.spriteWithSpriteFrame(context.getPriceFrame(0));
			zeroSprite.setAnchorPoint(1.0f, 0.5f);
			zeroSprite.setPosition(32.0f, 8.0f);
			priceLabel.addChild(zeroSprite, 12);
			x -= zeroSprite.contentSize().width - 4.0f;
		}

	}

	/**
	 * Animates the tint of the item view.
	 *
	 * @param type	The type of tint to apply:
	 * <ul>
	 * <li>0 : default tint</li>
	 * <li>1 : cyan tint</li>
	 * <li>2 : grey tint, tan for items not owned</li>
	 * </ul>
	 */
	public void animateTint(int type) {

		float dt = CCScheduler.sharedScheduler().timeScale();

		// Compute color
		tagSprite.stopAllActions();
		CCTypes.ccColor3B color = ShopItemView.COLOR_WHITE;
		// Text items fall back to light orange instead of white for the default tint; types 1 and
		// 2 override it.
		if (item.state == 4) {
			color = COLOR_LIGHT_ORANGE;
		}
		switch (type) {
			case 1:
				color = COLOR_CYAN;
				break;
			case 2:
				color = COLOR_GREY;
				if (!item.isOwned()) {
					color = COLOR_TAN;
				}
				break;
		}

		final float speed = 0.2f;
		// The first tint after a new item is set applies at once; later tints fade over 0.2
		// seconds, scaled by the scheduler's time scale.
		if (colorApplied) {
			CCAction action = CCActionInterval.CCTintTo.actionWithDuration(
					CCActionInterval.CCTintTo.class,
					dt * speed, color.r, color.g, color.b);
			tagSprite.runAction(action);
		} else {
			tagSprite.setColor(color);
			colorApplied = true;
		}
	}

	/**
	 * Returns the sprite drawing the tag.
	 *
	 * @return	{@code tagSprite}.
	 */
	public CCSprite getTagSprite() {
		return tagSprite;
	}

	/**
	 * Returns the icon of the item.
	 *
	 * @return	{@code itemIcon}.
	 */
	public CCSprite getItemIcon() {
		return itemIcon;
	}

	/**
	 * Gets whether this view currently has the focus.
	 *
	 * @return	{@code true} if the view has the focus; {@code false}
	 * 			otherwise.
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Sets whether this view is drawn to indicate having the focus.
	 *
	 * @param selected	Whether the view should indicate having
	 * 			the focus.
	 */
	public void setSelected(boolean selected) {
		// Empty slots have no icon, price or star to update.
		if (item == null) {
			return;
		}
		// Mark unpurchased items
		boolean hasContent = item.isOwned();
		itemIcon.setOpacity(hasContent ? 255 : 128);
		// Show the star for owned items
		boolean knugge = hasContent;
		boolean visibility = knugge;

		// hide for actions
		if (this.item.state == 4) {
			knugge = false;
			visibility = this.item instanceof TextShopItem && (((TextShopItem)this.item).getText() != null);
		}
		this.priceLabel.setVisible(visibility);
		starSprite.setVisible(knugge);

		// The tint and tag frame change only when selection actually flips, so repeated calls
		// don't restart the tint animation.
		if (this.selected != selected) {
			this.selected = selected;
			CCSpriteFrame backgroundFrame = null;
			if (selected) {
				animateTint(0);
				backgroundFrame = context.getGreenPrizeTagFrame();
			} else {
				animateTint(2);
				backgroundFrame = context.getRedPrizeTagFrame();
			}
			priceLabel.setDisplayFrame(backgroundFrame);
		}
	}

	/**
	 * Switches between the standard and the larger purchases tag, resizing the node and placing
	 * the icon again; unknown types are ignored.
	 */
	public void setTagType(int type) {
		if (type == this.tagType) {
			return;
		}

		switch (type) {
			case 0: // standard
				CCSpriteFrame standardTag = CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"shop_icontag_white.png");
				tagSprite.setDisplayFrame(standardTag);
				this.setContentSize(46.0f, 55.0f);
				if (percentBadge != null) {
					percentBadge.setVisible(false);
				}
				break;
			case 1: // purchases
				CCSpriteFrame questTag = CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"purchases_icontag_white.png");
				tagSprite.setDisplayFrame(questTag);
				this.setContentSize(69.0f, 78.0f);
				if (percentBadge != null) {
					// On the purchases tag, the badge shows only for items that have a progress
					// maximum.
					percentBadge.setVisible(item != null && item.getMaxProgress() != 0);
				}
				break;
			default:
				return;
		}
		tagType = type;
		// position icon
		if (itemIcon != null) {
			itemIcon.setPosition(
					(0.0f + contentSize().width) * 0.5f,
					(9.0f + contentSize().height) * 0.5f);
		}
	}

	/**
	 * Changes the item managed by this instance.
	 *
	 * @param item	The item to be used.
	 */
	public void setItem(ItemData item) {
		// Setting the same item again only refreshes its price.
		if (this.item == item) {
			refreshQuantity();
			return;
		}
		// Clearing removes the item's children, so a later item goes through buildChildren again
		// to rebuild them.
		if (item == null) {
			this.item = null;
			this.iconFrame = context.getEmptyFrame();
			itemIcon.removeFromParentAndCleanup(true);
			// Remove progress indicator
			if (percentBadge != null) {
				percentBadge.removeFromParentAndCleanup(true);
			}
			priceLabel.removeFromParentAndCleanup(true);
			starSprite.removeFromParentAndCleanup(true);
			this.selected = true;
			tagSprite.stopAllActions();
			tagSprite.setColor(COLOR_CREAM);
			return;
		}

		// Going from empty to an item builds the children fresh; otherwise the existing children
		// are reused and reconfigured.
		if (this.item == null) {
			this.item = item;
			buildChildren();
		} else {
			tagSprite.stopAllActions();
			if (item.state == 4) {
				priceLabel.setVisible(false);
				starSprite.setVisible(false);
				tagSprite.setColor(COLOR_LIGHT_ORANGE);
			} else {
				tagSprite.setColor(COLOR_WHITE);
				priceLabel.setDisplayFrame(context.getGreenPrizeTagFrame());
				priceLabel.setVisible(true);
				starSprite.setVisible(true);
				starSprite.stopAllActions();
				if (item.isSelected()) {
					startStarAnimation();
				} else {
					starSprite.setDisplayFrame(starFrame);
				}
			}
		}
		// Assigned after buildChildren, which has already set it, so both paths end with the same
		// item.
		this.item = item;
		this.iconFrame = item.getFrame();
		itemIcon.setDisplayFrame(this.iconFrame);
		this.colorApplied = false;
		this.selected = true;

		// Show progress indicator
		CCSpriteFrame percentIndicatorFrame = null;
		// Only progress maxima from 1 to 7 have a badge frame; any other value hides the badge.
		switch (item.getMaxProgress()) {
			case 1:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_1.png");
				break;
			case 2:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_2.png");
				break;
			case 3:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_3.png");
				break;
			case 4:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_4.png");
				break;
			case 5:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_5.png");
				break;
			case 6:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_6.png");
				break;
			case 7:
				percentIndicatorFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("purchases_percent_7.png");
				break;
		}

		if (percentIndicatorFrame == null) {
			// Hide progress indicator
			if (percentBadge != null) {
				percentBadge.setVisible(false);
			}
		}
		else {
			if (percentBadge == null) {
				percentBadge = CCSprite.spriteWithSpriteFrame(percentIndicatorFrame);
			}
			else {
				percentBadge.setDisplayFrame(percentIndicatorFrame);
			}
			// only visible with the purchases tag
			percentBadge.setVisible(tagType == 1);
			// Adds the badge only once, since it may be kept hidden across item changes.
			if (percentBadge.parent() != this) {
				addChild(percentBadge, 5);
			}
			percentBadge.setPosition(59.0f, 68.0f);
		}


		// Redraws the price tag for the new item.
		this.quantity = item.getPrice();
		updateQuantityDisplay();
	}

	/**
	 * Updates the display of the current quantity.
	 */
	public void refreshQuantity() {
		if (item == null) {
			return;
		}
		int value = item.getPrice();
		if (value != this.quantity) {
			this.quantity = value;
			updateQuantityDisplay();
		}
	}

	@Override
	public void init() {
		super.init();

		// Create background sprite
		tagSprite = CCSprite.spriteWithSpriteFrameName("shop_icontag_white.png");
		tagSprite.setAnchorPoint(0.0f, 0.0f);
		tagSprite.setPosition(0.0f, 9.0f);
		addChild(tagSprite, 1);
		this.setContentSize(46.0f, 55.0f);

		// buildChildren needs tagSprite, so the tag has to exist before it runs.
		buildChildren();
	}
}
