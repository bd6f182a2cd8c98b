/*
 * Shows a gravestone sign for a dead actor with its name, its cause of death, a resurrection
 * prompt, and a counter that holds two buttons and a star price. init sets the sign frame and
 * calls layoutTomb. Its last step reads the turn count as the price before building the counter,
 * so layoutSides can check happy points and sheep count and clear resurrectable. A tap is mapped
 * into counter space and hit-tested against the buttons. The left button, when enabled, starts
 * resurrection once by charging the price and running a SpawnEffectAction on the game.
 */
package app.model;

import android.graphics.Paint.Align;

import app.audio.SoundManager;
import app.creature2.SpawnEffectAction;
import app.game.Pasture;
import app.zalvobex.SignTutorialLayer;
import app.shop.ShopFrames;
import app.ui.LabelFactory;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.offline.pid.R;

import java.util.ArrayList;

public class TombstoneLayer extends SignTutorialLayer {

	private int genderCode;
	private int causeCode;
	private String victimName;
	private int dayNumber;
	protected SpriteLibrary assets;
	private CounterNode counterNode;
	private PlayfulActor deathRecord;
	private boolean resurrectable;
	private float timeOffset;
	private float timeScale;
	private boolean resurrectionStarted;

	/**
	 * The actor's item fields carry the death data: the amount is the cause code, the id is the
	 * gender code and the name is the victim's name. resurrectable starts true and is cleared only
	 * while the counter is laid out.
	 */
	public TombstoneLayer(Pasture model, SpriteLibrary assetBank, PlayfulActor actor, float timeOffset, float timeScale) {
		super(model);
		this.assets = assetBank;
		this.deathRecord = actor;
		this.causeCode = actor.getItemAmount();
		this.genderCode = actor.getItemId();
		this.victimName = actor.getItemName();
		this.timeOffset = timeOffset;
		this.timeScale = timeScale;
		this.resurrectionStarted = false;
		this.resurrectable = true;
	}

	/**
	 * Places the nametag sprite under the name label, at z 1 and z 2. The label gets a faint white
	 * copy as a child at z -1, offset one pixel right and down, so it draws behind the text.
	 */
	private LabelFactory addTombstoneLabel(CCNode parentNode, int fontSize) {
		
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(assets.signGravestoneNametagFrame());
		sprite.setAnchorPoint(0.5f, 0f);
		sprite.setPosition(105, 108);
		sprite.setScaleX(1.15f);
		sprite.setScaleY(1.5f);
		
		LabelFactory label = LabelFactory.create(victimName, 148, 30, Align.CENTER, game.config.labelTypeface, fontSize);
		label.setAnchorPoint(0.5f, 0f);
		label.setPosition(105, 110 + 2.5f);
		label.setColor(90, 90, 90);
		
		LabelFactory shadow = LabelFactory.create(victimName, 148, 30, Align.CENTER, game.config.labelTypeface, fontSize);
		shadow.setAnchorPoint(0f, 0f);
		shadow.setPosition(1, -1);
		shadow.setColor(255, 255, 255);
		shadow.setOpacity(50);
		label.addChild(shadow, -1);
		
		parentNode.addChild(sprite, 1);
		parentNode.addChild(label, 2);
		
		return label;
	}
	
	private void addDayCounter(CCSprite parentNode) {
		// Must be set before the counter is built, because layoutSides and addDigits read
		// dayNumber during CounterNode.init.
		dayNumber = game.levelController.getTurnCount();
		counterNode = new CounterNode(game.shopFrames);
		counterNode.init();
		counterNode.setAnchorPoint(0.5f, 0f);
		counterNode.setPosition(105, 26);
		
		parentNode.addChild(counterNode);
	}
	
	private LabelFactory addShadowedLabel(String text, CCNode node, float y, float anchorY) {
		LabelFactory label = LabelFactory.create(text, 148, 20, Align.CENTER, game.config.labelTypeface, 17);
		
		label.setAnchorPoint(0.5f, anchorY);
		label.setPosition(105, y);
		label.setColor(90, 90, 90);
		LabelFactory shadow = LabelFactory.create(text, 148, 20, Align.CENTER, game.config.labelTypeface, 17);
		shadow.setAnchorPoint(0f, 0f);
		shadow.setPosition(1, -1);
		shadow.setColor(255, 255, 255);
		shadow.setOpacity(50);
		label.addChild(shadow);
		node.addChild(label);
		return label;
	}

	/**
	 * Maps cause codes -1 to 4 to localized strings. Any other code yields an empty string and
	 * leaves the cause line blank.
	 */
	private String getCauseText () {
		int textId;

		switch (causeCode) {
		case -1:
			textId = R.string.T_CAUSE_OF_DEATH_LIGHTNING;
			break;
		case 0:
			textId = R.string.T_CAUSE_OF_DEATH_COLD;
			break;
		case 1:
			textId = R.string.T_CAUSE_OF_DEATH_HEAT;
			break;
		case 2:
			textId = R.string.T_CAUSE_OF_DEATH_HUNGER;
			break;
		case 3:
			textId = R.string.T_CAUSE_OF_DEATH_POISON;
			break;
		case 4:
			textId = R.string.T_CAUSE_OF_DEATH_THIRST;
			break;
		default:
			return "";
		}
		return ResHandler.getString(textId);
	}
	
	/**
	 * Holds the two buttons in sprites, left at index 0 and right at index 1, which are the
	 * indices that hitTestIndex and onTap use. A price badge sits between them.
	 */
	private class CounterNode extends CCNode{
		ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
		private ShopFrames shopFrames;
		private CCSprite rightSprite;
		private CCSprite leftSprite;

		public CounterNode(ShopFrames shopFrames) {
			this.shopFrames = shopFrames;
		}

		private CCSprite createSide(CCSpriteFrame leftFrame, int side) {
			CCSprite child = CCSprite.spriteWithSpriteFrame(leftFrame);
			float x;
			if(side == 0) {
				x = 0;
				child.setAnchorPoint(0, 0.5f);
			} else {
				child.setAnchorPoint(1, 0.5f);
				x = 148;
			}
			child.setPosition(x, 25);
			return child;
		}

		/**
		 * Digits are right-aligned at x 31, and each next digit steps left by its width minus 4,
		 * so neighbours overlap by 4 pixels. For example, 305 yields 5 at i = 1, 0 at i = 10 and 3
		 * at i = 100, then stops at i = 1000. A non-positive day number shows a single 0.
		 */
		private void addDigits(CCSprite parent) {
			float x;
			CCSprite child;
			if (dayNumber <= 0) {
				child = CCSprite.spriteWithSpriteFrame(shopFrames.getPriceFrame(0));
				child.setAnchorPoint(1, 0.5f);
				child.setPosition(31, 8.5f);
				parent.addChild(child);
				x = 31 - (child.contentSize().width - 4);
			} else {
				x = 31;
				// one digit per decimal place, laid out from right to left
				for (int i = 1; i <= dayNumber; i *= 10) {
					int frameNumber = (dayNumber / i) % 10;
					child = CCSprite.spriteWithSpriteFrame(shopFrames.getPriceFrame(frameNumber));
					child.setAnchorPoint(1, 0.5f);
					child.setPosition(x, 8.5f);
					parent.addChild(child);
					x -= child.contentSize().width - 4;
				}
			}
		}

		/**
		 * Centres the price tag at x 74 between the two buttons, with the star at its lower left
		 * and the digits on top of it.
		 */
		private void addStarBadge(int dayNumber) {
			CCSprite star;
			CCSprite child = CCSprite.spriteWithSpriteFrame(assets.signGravestonePrizetagFrame());
			CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
			child.setAnchorPoint(.5f, .5f);
			child.setPosition(74, 25);
			addChild(child);
			star = CCSprite.spriteWithSpriteFrame(frameCache.spriteFrameByName("shop_star.png"));
			star.setAnchorPoint(0, 0);
			star.setPosition(-12.5f, -4.5f);
			child.addChild(star);
			addDigits(child);
		}


		private void layoutSides(){
			leftSprite = createSide(assets.signGravestoneButton2Frame(), 0);
			sprites.add(0, leftSprite);
			addChild(leftSprite);
			// not enough stars or too many sheep: resurrection is disabled
			if(game.happyPoints.getPoints() < dayNumber || game.stats.getSheepCount() >= 100){
				CCSpriteFrame disabledFrame = assets.signGravestoneButton3Frame();
				leftSprite.setDisplayFrame(disabledFrame);
				leftSprite.setOpacityModifyRGB(true);
				leftSprite.setOpacity(80);
				resurrectable = false;
			}
			rightSprite = createSide(assets.signGravestoneButton1Frame(), 1);
			sprites.add(1, rightSprite);
			addChild(rightSprite);
			addStarBadge(dayNumber);
		}

		@Override
		public void init() {
			super.init();
			layoutSides();
			setContentSize(148, 50);
		}
	}
	
	/**
	 * Returns the list index of the first button whose hit box contains pos, or -1 when none does.
	 * pos must already be in counter node space.
	 */
	private int hitTestIndex(CGPoint pos) {
		for (CCSprite child : counterNode.sprites) {
			if (isInside(child, pos)) {
				return counterNode.sprites.indexOf(child);
			}
		}
		return -1;
	}
	
	// hit box of a button is a fixed 41 x 40 area around its anchor
	private boolean isInside(CCSprite child, CGPoint pos) {
		// The left button, with anchor (0, 0.5) at (0, 25), accepts x in (0, 41) and y in (5, 45).
		// The right button, with anchor (1, 0.5) at (148, 25), accepts x in (107, 148).
		return pos.x > child.position.x - (child.anchorPoint().x)*41 && pos.x < child.position.x + (1 - child.anchorPoint().x)*41 &&
				pos.y > child.position.y - (child.anchorPoint().y)*40 && pos.y < child.position.y + (1 - child.anchorPoint().y)*40;
	}

	
	private void playResurrectEffects() {
		// Charges the price shown on the counter, which equals the turn count read in
		// addDayCounter.
		game.happyPoints.subtractPoints(dayNumber);
		SoundManager.getInstance().playRandomSound(SoundManager.shopBuySoundIds, false, null, 1.f, 0.5f, 90);
	}
	
	@Override
	public void onTap(CGPoint location) {
		if (location != null) {
			// Button positions are in counter node coordinates, so the touch must be converted
			// before hit testing.
			final CGPoint borderedLoc = counterNode.convertToNodeSpace(location);
			final int index = hitTestIndex(borderedLoc);
			switch (index) {
			case -1:
				break;
			default:
				if (!counterNode.sprites.get(index).visible()) {
					break;
				}
				switch (index) {
					case 0:
						// Returning here skips clearBusy and super.onTap, unlike every other path
						// through this method.
						if (!resurrectable) {
							return;
						}
						// The flag makes the charge and the spawn happen at most once per sign,
						// even on repeated taps.
						if (!resurrectionStarted) {
							resurrectionStarted = true;
							playResurrectEffects();
							CCAction action = new SpawnEffectAction(game, deathRecord, assets, timeOffset, timeScale);
							action.setTag(99);
							game.runAction(action);
							game.effects.play(54);
							game.reportAchievement("CgkIzeTH_OgZEAIQHA");
							deathRecord.lock();
						}
						break;
				}
				break;
			}
		}
		// Reached for a null location, a miss, an invisible button, the right button and an
		// enabled left button.
		deathRecord.clearBusy();
		super.onTap(location);
	}

	public void layoutTomb() {
		// The sign text is stacked by y position: the title sits above 142, the cause text above
		// 90, and the prompt hangs below 88 because its anchor y is 1, not 0.
		addShadowedLabel(ResHandler.getString(R.string.T_TOMB_TITLE), sign, 142, 0);
		addTombstoneLabel(sign, 30);
		addShadowedLabel(getCauseText(), sign, 90, 0);
		// gender codes 3 and 7 use the female text
		addShadowedLabel(ResHandler.getString(genderCode != 7 && genderCode != 3 ? R.string.T_RESURRECT_HIM : R.string.T_RESURRECT_HER), sign, 88, 1);
		addDayCounter(sign);
	}
	
	@Override
	public void init() {
		super.init();
		sign.setDisplayFrame(assets.signGravestoneFrame());
		layoutTomb();
	}
	
	
}
