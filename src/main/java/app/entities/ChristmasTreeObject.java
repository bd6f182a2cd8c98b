/*
 * After a delay, decorates the tree with 14 ornament sprites at fixed spots plus a star with a
 * glow, all scaling in from 0. While decorated, random ornaments wiggle every 3 to 10 seconds and
 * on hits. A tap followed by a sync within 0.3 s collects the decoration: it grants challenge
 * progress, an achievement step, score, a coin sound and five collectibles. It then shrinks the
 * sprites away and schedules the next decoration. The object is a world listener from `onPlace`
 * until `onCleanup`. Only the two timers are saved, not `decorated`.
 */
package app.entities;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import effects.CollectibleSprite;
import app.model.SpriteLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ChristmasTreeObject extends EntityBehavior implements EventListener {
	/**
	 * Static and built once, so every instance uses the positions computed from the content size
	 * of whichever tree first called `buildTree`.
	 */
	private static CGPoint[] treePositions;
	private float nextSparkleTime;
	/**
	 * World `elapsedTime` at which `update` builds the decoration; 60 until `onPlace` reschedules
	 * it.
	 */
	private float nextDecorateTime;
	private boolean decorated;
	/**
	 * -1 keeps `onSync` from collecting before any tap.
	 */
	private float lastTouchTime;
	private Random random;
	private CCSprite star;
	private ArrayList<CCSprite> ornaments;

	public ChristmasTreeObject(SpriteLibrary library, final WorldEntity worldEntity) {
		super(worldEntity, true);
		this.nextSparkleTime = -1.0f;
		this.nextDecorateTime = 60.0f;
		this.decorated = false;
		this.lastTouchTime = -1.0f;
		this.random = null;
		this.star = null;
		this.ornaments = new ArrayList<CCSprite>();
		this.random = new Random();
		this.setFrame(library.christmasTreeFrame());
	}

	/**
	 * Same setup as the other constructor, but reaches the sprite library through the entity's
	 * world.
	 */
	public ChristmasTreeObject(final WorldEntity worldEntity) {
		super(worldEntity, true);
		this.nextSparkleTime = -1.0f;
		this.nextDecorateTime = 60.0f;
		this.decorated = false;
		this.lastTouchTime = -1.0f;
		this.random = null;
		this.star = null;
		this.ornaments = new ArrayList<CCSprite>();
		this.random = new Random();
		this.setFrame(worldEntity.world.spriteLibrary.christmasTreeFrame());
	}

	private void spawnOrbitingItems() {
		final CGPoint orbitCenter = new CGPoint();
		orbitCenter.set(super.owner.getPosition());
		final CollectibleSprite[] items = new CollectibleSprite[5];
		// Spread the collectibles evenly around a circle
		float angle = (float)(Math.PI / 2 - (float)(Math.PI * 2 / items.length));
		for (int i = 0; i < items.length; ++i) {
			items[i] = CollectibleSprite.spawnWithAngle(super.owner.world, angle + i * (float)(6.283185307179586 / items.length));
			// All five start one unit below the tree's position and are shown at half their scale.
			items[i].start(orbitCenter.x, orbitCenter.y - 1.0f, 130.0f, false, false, 1.0f);
			items[i].setScale(items[i].scale() * 0.5f);
			items[i].setAnchorPoint(0.5f, 0.5f);
		}
	}

	private void scheduleDecorate() {
		// The delay is 15 s plus up to 45 s per registered listener. For example, 2 listeners and
		// a random 0.5 give 15 + 45 = 60 s.
		this.nextDecorateTime = super.owner.world.elapsedTime + 15.0f + this.random.nextFloat() * 45.0f * super.owner.world.getListenerCount();
	}

	private void onDecorated() {
		// The rewards are granted before the decoration is cleared; the returned sound effect, if
		// any, gets a null target.
		super.owner.world.challengeSign.advance(77);
		this.spawnOrbitingItems();
		super.owner.world.achievements.increment(1);
		super.owner.world.challengeSign.advance(14);
		super.owner.world.addScore("CgkIzeTH_OgZEAIQFA", 1);
		final Effect xx = SoundManager.getInstance().playRandomSound(SoundManager.coinSoundIds, false, this, 1.0f, 0.0f, 87);
		if (xx != null) {
			xx.setTarget(null);
		}
	}

	private void initPositions() {
		final float[] x = { 45.0f, 61.0f, 81.0f, 97.0f, 36.0f, 58.0f, 87.0f, 108.0f, 17.0f, 38.0f, 61.0f, 85.0f, 106.0f, 126.0f };
		final float[] y = { 69.0f, 73.0f, 73.0f, 69.0f, 111.0f, 117.0f, 115.0f, 111.0f, 166.0f, 172.0f, 176.0f, 176.0f, 171.0f, 161.0f };
		ChristmasTreeObject.treePositions = new CGPoint[14];
		for (int i = 0; i < ChristmasTreeObject.treePositions.length; ++i) {
			final CGPoint point = new CGPoint();
			// The table values are halved and measured back from the right and top edges. For
			// example, width 100 and x 45 give 100 - 22.5 = 77.5.
			point.set(super.owner.contentSize().width - x[i] / 2.0f, super.owner.contentSize().height - y[i] / 2.0f);
			ChristmasTreeObject.treePositions[i] = point;
		}
	}

	private void tryFinish() {
		// Interaction is switched off on every quick tap, even when there is nothing to collect.
		super.owner.interactable = false;
		// Rewards and `clearStar` need a built decoration; `star` is only non-null while
		// `decorated` is true.
		if (this.decorated) {
			this.onDecorated();
			this.clearStar();
			this.scheduleDecorate();
			this.decorated = false;
		}
	}

	private void clearStar() {
		// The star joins the ornaments so it shrinks with them, while its glow child is removed at
		// once.
		this.ornaments.add(this.star);
		this.star.removeAllChildrenWithCleanup(true);
		for (int i = 0; i < this.ornaments.size(); ++i) {
			// Each sprite scales to 0 over 0.3 s, and this instant action then removes it from its
			// parent.
			final CCActionInstant action = new CCActionInstant() {
				@Override
				public void startWithTarget(final NSObject target) {
					super.startWithTarget(target);
					if (target instanceof CCNode) {
						((CCNode)target).removeFromParentAndCleanup(true);
					}
				}
			};
			final CCSequence seq = CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.0f), action);
			if (this.ornaments.get(i) != null) {
				this.ornaments.get(i).runAction((CCAction)seq);
			}
		}
		// The list and the star reference are dropped right away, so a new `buildTree` starts from
		// an empty list.
		this.ornaments.clear();
		this.star = null;
	}

	private void buildTree() {
		if (ChristmasTreeObject.treePositions == null) {
			this.initPositions();
		}
		for (int i = 0; i < ChristmasTreeObject.treePositions.length; ++i) {
			final CCSprite s = CCSprite.spriteWithSpriteFrameName("cristmastree03.png");
			// Each ornament is lowered by half its own height from its table point.
			s.setPosition(ChristmasTreeObject.treePositions[i].x, ChristmasTreeObject.treePositions[i].y - s.contentSize().height / 2.0f);
			s.setScale(0.0f);
			s.setAnchorPoint(0.5f, 0.5f);
			s.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.0f));
			super.owner.addChild(s);
			this.ornaments.add(s);
		}
		final CCSprite s = CCSprite.spriteWithSpriteFrameName("cristmastree02.png");
		s.setPosition(s.contentSize().width * 0.5f, s.contentSize().height * 0.9f);
		// The star is anchored near its top, so it grows downward from that point.
		s.setAnchorPoint(0.5f, 0.9f);
		s.setScale(0.0f);
		s.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.0f));
		super.owner.addChild(s);
		this.star = s;
		final CCSprite starGlow = CCSprite.spriteWithSpriteFrameName("fx10_01.png");
		this.star.addChild((CCNode)starGlow);
		starGlow.setPosition(this.star.contentSize().width / 2.0f - 1.0f, this.star.contentSize().height);
		// Setting this flag stops `update` from building again until `tryFinish` clears it.
		this.decorated = true;
	}

	private void twinkle(final int amount) {
		final ArrayList<Integer> indices = new ArrayList<Integer>();
		if (!this.decorated) {
			return;
		}
		// Returns quietly when asked for more ornaments than exist, so the index search below
		// cannot loop forever.
		if (amount > this.ornaments.size()) {
			return;
		}
		int i = 0;
		// Always wiggles at least one ornament
		do {
				int index;
			// Indices are retried until unused, so each call wiggles distinct sprites.
			do {
				index = this.random.nextInt(this.ornaments.size());
			} while (indices.contains(index));
			final CCSprite sprite = this.ornaments.get(index);
			final CCRotateBy rotateLeft = CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, this.random.nextFloat() * 45.0f);
			final CCRotateBy rotateRight = CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, this.random.nextFloat() * -45.0f);
			final CCRotateTo resetRotation = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.3f, 0.0f);
			// Tilts up to 45 degrees one way, straightens, tilts up to 45 degrees the other way,
			// and straightens again. At 0.3 s per step that takes 1.2 s.
			final CCSequence actions = CCSequence.actions((CCActionInterval)rotateLeft, (CCActionInterval)resetRotation, (CCActionInterval)rotateRight, (CCActionInterval)CCRotateTo.actionWithDuration(CCRotateTo.class, 0.3f, 0.0f));
			sprite.runAction((CCAction)actions);
			indices.add(index);
			++i;
		} while (i < amount);
	}

	@Override
	public boolean update(final float delta) {
		// `nextSparkleTime` starts at -1, so the first wiggle runs on the first update after
		// decorating; later ones come every 3 to 10 s.
		if (!this.decorated && super.owner.world.elapsedTime >= this.nextDecorateTime) {
			this.buildTree();
		}
		if (this.decorated && super.owner.world.elapsedTime >= this.nextSparkleTime) {
			this.twinkle(1);
			this.nextSparkleTime = super.owner.world.elapsedTime + 3.0f + this.random.nextFloat() * 7.0f;
		}
		return true;
	}

	@Override
	public void saveState(final DataOutputStream out) throws IOException {
		// Does not call the base save; `loadState` reads the same two floats in the same order.
		out.writeFloat(this.nextDecorateTime);
		out.writeFloat(this.nextSparkleTime);
	}

	@Override
	public CGPoint getPosition() {
		return super.owner.position;
	}

	@Override
	public int getTypeCode() {
		return 18;
	}

	@Override
	public void onFinished(final Effect jingle) {
	}

	@Override
	protected void onHit() {
		// Asks for 0 to 4 ornaments, and the do-while in `twinkle` turns 0 into 1.
		this.twinkle(this.random.nextInt(5));
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
		super.owner.world.removeListener(this);
	}

	@Override
	public void onPlace() {
		super.onPlace();
		// Registers as a listener before scheduling, because the delay depends on the listener
		// count.
		super.owner.world.addListener(this);
		super.owner.scheduleUpdate();
		this.scheduleDecorate();
	}

	@Override
	public void onSync() {
		// A tap released quickly enough collects the decorations
		if (super.owner.world.elapsedTime - this.lastTouchTime <= 0.3f) {
			this.tryFinish();
		}
	}

	@Override
	public boolean onTapped(final float x, final float y) {
		// Only records the time; collecting waits for `onSync`. Always returns true.
		this.lastTouchTime = super.owner.world.elapsedTime;
		return true;
	}

	@Override
	public void loadState(final DataInputStream in) throws IOException {
		this.nextDecorateTime = in.readFloat();
		this.nextSparkleTime = in.readFloat();
	}
}
