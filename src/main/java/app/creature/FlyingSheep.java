/*
 * A sprite that wanders over the pasture, flies to a nearby swaying collectible, takes its coins
 * and carries them to the spawner's owner, or flies off early when tapped. update drives an
 * integer state machine: 0 drifts and searches, 1 flies to the chosen collectible, 2 carries coins
 * toward the spawner, 3 flies off after a tap, 4 settles in after placement, 5 fades out and hands
 * its coins to the spawner, 6 removes itself. World position and height above the ground are kept
 * apart from the node position, and updateRenderPosition combines them. placeAt builds the visuals
 * and adds the node to the layer, and load calls it to rebuild a saved sprite.
 */
package app.creature;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Pasture;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.model.GameObject;
import app.model.SpriteLibrary;

import effects.CollectibleSprite;

public class FlyingSheep extends CCSprite implements GameObject, CCTouchDelegateProtocol.CCTargetedTouchDelegate, EventListener {
    private static final float BAT_APPROACH_SPEED = 60.0f;
    private static final float COIN_ANIMATION_SPEED = 0.12f;
    private static final float COIN_X_OFFSET = 42.0f;
    private static final float COIN_Y_OFFSET = 2.0f;
    private static final float IDLE_DRIFT_ACCEL = 10.0f;
    /**
     * States 0 (searching) and 1 (approaching) are used as bare numbers in the code below.
     */
    private static final int STATE_ATTACHED = 2;
    private static final int STATE_HARD_HATCH = 3;
    private static final int STATE_INSTALL_FAILED = 6;
    private static final int STATE_POST_DRAG = 4;
    private static final int STATE_SOFT_HATCH = 5;
    private static final int STATE_UNSET = -1;
    /**
     * Lower values are served first by the cocos2d touch dispatcher.
     */
    private static final int TOUCH_PRIORITY = -25706;
    /**
     * 8100 = 90 * 90, so sqrt(8100 - vx * vx) in launch leaves a total speed of 90 for any vx in
     * (-60, 60].
     */
    private static final float TRAIL_UPWARD_SPEED = 8100.0f;
    private SpriteLibrary assets;
    /**
     * Depth scale set by updateScale; it also scales the height lift in updateRenderPosition.
     */
    private float baseScale;
    /**
     * Row that drift pulls the sprite back to; placeAt picks it at random.
     */
    private float baseY;
    private int collectedCount = 0;
    private CGPoint drift = new CGPoint();
    private CGPoint dragTarget = new CGPoint();
    private Pasture gameLayer;
    /**
     * Lift above the ground point, in world units before scaling.
     */
    private float height;
    private float frameTimer;
    private int frameIndex;
    private CCSpriteFrame[] frames;
    private CCSprite frameSprite;
    /**
     * Keeps addItem on the spawner from running more than once.
     */
    private boolean reported = false;
    private CGPoint position = new CGPoint();
    private CGPoint screenPosition = new CGPoint();
    private CGSize size = new CGSize();
    private float stateTimer = 0.0f;
    private int state = -1;
    private CollectibleSprite target;
    /**
     * -1 means no goal x has been picked yet; seekTarget picks it once and keeps it.
     */
    private float targetX = -1.0f;
    private CGPoint velocity = new CGPoint();

    public FlyingSheep(Pasture layer, SpriteLibrary lib) {
        this.gameLayer = layer;
        this.assets = lib;
    }

    /**
     * 1.2566371 rad is 72 degrees, so the five pieces are spaced evenly around a full circle. The
     * first is at 90 - 72 degrees, which puts the second one straight up.
     */
    private void spawnRing() {
        CGPoint center = new CGPoint();
        center.set(this.position);
        CollectibleSprite[] ring = new CollectibleSprite[5];
        float startAngleRad = (float) (1.5707963267948966d - 1.2566371f);
        for (int i = 0; i < ring.length; i++) {
            CollectibleSprite ring2 = CollectibleSprite.spawnWithAngle(this.gameLayer, startAngleRad + (i * 1.2566371f));
            // The start height is the sprite's height plus 7, since 2 + (height - -5) = height +
            // 7.
            ring2.start(center.x, center.y, 2.0f + (this.height - -5.0f), false, false, 1.0f);
            ring2.setScale(ring2.scale() * 0.5f);
            ring2.setAnchorPoint(0.5f, 0.5f);
        }
    }

    /**
     * Linear scan over the layer's flowers. Only items that are swaying and have a target position
     * count. 62500 is 250 squared, so anything 250 or more units away is ignored. Ties keep the
     * earlier item, and null means nothing qualified.
     */
    private CollectibleSprite findNearestTarget() {
        ArrayList<CollectibleSprite> flowers = this.gameLayer.getFlowers();
        int count = flowers.size();
        CollectibleSprite nearest = null;
        float bestDistSq = 62500.0f;
        for (int i = 0; i < count; i++) {
            CollectibleSprite item = flowers.get(i);
            CGPoint pos = item.getTargetPosition();
            if (pos != null && item.isSwaying()) {
                float dx = pos.x - this.position.x;
                float dy = pos.y - this.position.y;
                float distSq = (dx * dx) + (dy * dy);
                if (distSq < bestDistSq) {
                    bestDistSq = distSq;
                    nearest = item;
                }
            }
        }
        return nearest;
    }

    /**
     * Moves at 60 units/s in the plane and 60 units/s in height. It returns true only when x and y
     * are each within 2 and the height has snapped to targetZ, and it does not move on that frame.
     */
    private boolean moveToward(float deltaTime, float goalX, float targetY, float targetZ) {
        float dx = goalX - this.position.x;
        float dy = targetY - this.position.y;
        boolean zReached = false;
        float dz = targetZ - this.height;
        // Within 2 the height snaps exactly, so a step of 60 * dt cannot overshoot back and forth
        // around the goal.
        if (-2.0f < dz && dz < 2.0f) {
            this.height = targetZ;
            zReached = true;
        } else {
            this.height += (((dz * 60.0f) / Math.abs(dz)) * deltaTime);
        }
        if (-2.0f < dx && dx < 2.0f && -2.0f < dy && dy < 2.0f && zReached) {
            return true;
        }
        float len = (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
        // Scales the offset to length 60. For example dx = 30, dy = 40 gives len 50, len60 = 0.833
        // and velocity (36, 48), whose length is 60.
        float len60 = len / 60.0f;
        // Zero when x and y already match but the height is still moving, which avoids a division
        // by zero.
        if (len60 != 0.0f) {
            this.velocity.x = dx / len60;
            this.velocity.y = dy / len60;
        } else {
            this.velocity.x = 0.0f;
            this.velocity.y = 0.0f;
        }
        this.position.x += this.velocity.x * deltaTime;
        CGPoint pos = this.position;
        pos.y += this.velocity.y * deltaTime;
        updateRenderPosition();
        return false;
    }

    private void drift(float deltaTime) {
        // Random-walk push on x: the term (nextFloat - 0.5) * 10 adds between -5 and 5 per second
        // to drift.x.
        this.drift.x += (this.gameLayer.random.nextFloat() - 0.5f) * IDLE_DRIFT_ACCEL * deltaTime;
        this.velocity.x += this.drift.x * deltaTime;
        this.velocity.x = Math.max(-60.0f, Math.min(this.velocity.x, 60.0f));
        // Vertical speed equals the gap to baseY, capped at 60, so the sprite eases toward its row
        // and snaps within 2.
        float dy = this.baseY - this.position.y;
        this.velocity.y = dy;
        if (-2.0f < dy && dy < 2.0f) {
            this.position.y = this.baseY;
            this.velocity.y = 0.0f;
        } else {
            this.velocity.y = Math.max(-60.0f, Math.min(dy, 60.0f));
        }
        this.position.x += this.velocity.x * deltaTime;
        CGPoint pos = this.position;
        pos.y += this.velocity.y * deltaTime;
        updateRenderPosition();
    }

    private void seekTarget(float deltaTime) {
        // Without a spawner there is nowhere to deliver coins, so the sprite keeps idling.
        if (this.gameLayer.spawner == null) {
            drift(deltaTime);
            return;
        }
        if (this.targetX < 0.0f) {
            this.targetX = this.gameLayer.spawner.getOwner().getPosition().x + this.gameLayer.spawner.randomOffset();
        }
        // Flies to the owner's row at the layer's top height. On arrival it switches to state 5,
        // which fades it out.
        if (moveToward(deltaTime, this.targetX, this.gameLayer.spawner.getOwner().getPosition().y, this.gameLayer.getTopLimit())) {
            SoundManager.getInstance().playRandomSound(SoundManager.batSoundIds, false, this, 0.5f, 0.0f, 30);
            this.state = 5;
            this.stateTimer = 0.0f;
        }
    }

    private void launch() {
        this.state = 3;
        this.stateTimer = 0.0f;
        // Total launch speed is 90 with a random horizontal part.
        this.velocity.x = (1.0f - (this.gameLayer.random.nextFloat() * 2.0f)) * BAT_APPROACH_SPEED;
        this.velocity.y = (float) Math.sqrt((double) (TRAIL_UPWARD_SPEED - (this.velocity.x * this.velocity.x)));
        this.gameLayer.effects.play(66);
        SoundManager.getInstance().playRandomSound(SoundManager.batSoundIds, false, this, 1.0f, 0.0f, 90);
    }

    /**
     * Pays out the carried coins immediately, when a carrying sprite is tapped. Resetting
     * collectedCount afterwards makes hasCollected false and keeps a later fadeOut from handing
     * the same coins to the spawner.
     */
    private void collect() {
        spawnRing();
        this.frameSprite.removeFromParentAndCleanup(true);
        this.gameLayer.coinCounter.add(this.collectedCount);
        for (int i = 0; i < this.collectedCount; i++) {
            this.gameLayer.effects.play(14);
        }
        this.gameLayer.addScore("ACHIEVEMENT_ID_PLACEHOLDER", this.collectedCount);
        this.collectedCount = 0;
        Effect e = SoundManager.getInstance().playRandomSound(SoundManager.coinSoundIds, false, this, 1.0f, 0.0f, 87);
        if (e != null) {
            e.update();
        }
        this.gameLayer.effects.play(67);
    }

    private void attachTo(CollectibleSprite flower, int coins) {
        this.collectedCount = coins;
        // null comes from load, where the coins are restored without a flower to remove.
        if (flower != null) {
            flower.collect();
            this.gameLayer.removeFlower(flower);
            flower.removeFromParentAndCleanup(true);
        }
        CCSpriteFrame[] coinFrames = this.gameLayer.getDecorCache().getFrames(9);
        this.frames = coinFrames;
        this.frameIndex = 0;
        this.frameTimer = COIN_ANIMATION_SPEED;
        this.frameSprite = CCSprite.spriteWithSpriteFrame(coinFrames[0]);
        this.frameSprite.setPosition(COIN_X_OFFSET, COIN_Y_OFFSET);
        // Z -1 draws the coin animation behind the sprite, offset (42, 2) in its node space.
        addChild(this.frameSprite, -1);
    }

    private void fadeOut(float deltaTime) {
        this.stateTimer += deltaTime;
        // Over one second the height drops linearly from the top limit and the scale shrinks by
        // the same ratio. It ends early once the height is 50 or less, and then the coins go to
        // the spawner.
        if (this.stateTimer < 1.0f && this.height > 50.0f) {
            float ratio = 1.0f - (this.stateTimer / 1.0f);
            this.height = this.gameLayer.getTopLimit() * ratio;
            updateRenderPosition();
            setScale(this.baseScale * ratio);
        } else {
            this.gameLayer.spawner.addPending(this.collectedCount);
            destroy();
        }
    }

    private void destroy() {
        // State -1 matches no case in update, so nothing more runs for this sprite.
        this.state = -1;
        this.gameLayer.removeNode(this);
        removeFromParentAndCleanup(true);
        if (this.gameLayer.spawner != null) {
            this.gameLayer.spawner.removeItem(this);
        }
    }

    public void updateScale() {
        // Depth scale: 1.1 at y = 0, down to 0.85 at world height. Halfway up gives 1.1 - 0.125 =
        // 0.975.
        float scale = 1.1f - ((this.position.y * 0.25f) / this.gameLayer.getWorldHeight());
        this.baseScale = scale;
        if (this.state == STATE_POST_DRAG && this.stateTimer < 1.0f) {
            scale = (scale * this.stateTimer) / 1.0f;
        }
        setScale(scale);
        // size uses the unanimated baseScale and is what ccTouchBegan hit-tests against.
        this.size.width = contentSize().width * this.baseScale;
        this.size.height = contentSize().height * this.baseScale;
    }

    public boolean hasCollected() {
        return this.collectedCount > 0;
    }

    public void beginDragAt(float x, float y) {
        // Acts only in state 4. It restarts the settle-in from height 50 and scale 0, and update's
        // state-4 branch grows both again.
        if (this.state == STATE_POST_DRAG) {
            this.dragTarget.x = x;
            this.dragTarget.y = y;
            this.state = STATE_POST_DRAG;
            this.stateTimer = 0.0f;
            this.height = 50.0f;
            updateRenderPosition();
            setScale(0.0f);
        }
    }

    public void placeAt(float x, float y) {
        if (this.gameLayer.getMoney() != 13) {
            initWithSpriteFrame(this.assets.emptyFrame());
            this.state = 6;
            return;
        }
        this.position.x = x;
        this.position.y = y;
        // A drag target of (0, 0) counts as unset, and the placement point is used instead.
        if (this.dragTarget.x == 0.0f && this.dragTarget.y == 0.0f) {
            this.dragTarget.x = x;
            this.dragTarget.y = y;
        }
        this.height = this.gameLayer.getTopLimit();
        initWithSpriteFrame(this.assets.batFrame());
        setAnchorPoint(0.5f, 0.0f);
        // The flap animation loops forever. The two eased 0.5 s rotations of +6 and -6 degrees,
        // starting from -3, rock the sprite between -3 and +3 degrees.
        runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.assets.batAnimation(), false)));
        setRotation(-3.0f);
        runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 0.5f, 6.0f)), CCActionEase.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 0.5f, -6.0f)))));
        updateRenderPosition();
        updateScale();
        // Z is -y with y capped at world height, so sprites lower on screen (smaller y) draw in
        // front.
        int z = -Math.round(this.position.y > this.gameLayer.getWorldHeight() ? this.gameLayer.getWorldHeight() : this.position.y);
        this.gameLayer.addChild(this, z);
        this.state = STATE_POST_DRAG;
        // A timer of 1 makes state 4 start fully grown at the top height, not at the grow-in
        // start.
        this.stateTimer = 1.0f;
        this.baseY = this.gameLayer.getWorldHeight() * this.gameLayer.random.nextFloat();
    }

    @Override
    public CGPoint getRenderPosition() {
        return this.screenPosition;
    }

    @Override
    public CGSize getSize() {
        return this.size;
    }

    @Override
    public int getType() {
        return 23;
    }

    @Override
    public boolean ccTouchBegan(UITouch touch) {
        // Only states 0, 1, 2 and 4 react to taps.
        if (this.state != 0 && this.state != 2 && this.state != 1 && this.state != STATE_POST_DRAG) {
            return false;
        }
        CGPoint loc = CCDirector.sharedDirector().convertToGL(touch.locationInView());
        CGPoint loc2 = convertToNodeSpace(loc);
        // Hit test in node space against the scaled size. A carrying sprite pays out its coins
        // before it flies off.
        if (0.0f <= loc2.x && loc2.x <= this.size.width && 0.0f <= loc2.y && loc2.y <= this.size.height) {
            HapticLayer.getInstance().playDefault();
            if (this.state == 2) {
                collect();
            }
            launch();
            // Always returns false, so the touch is never claimed and other delegates still get
            // it.
            return false;
        }
        return false;
    }

    @Override
    public void ccTouchCancelled(UITouch touch) {
    }

    @Override
    public void ccTouchEnded(UITouch touch) {
    }

    @Override
    public void ccTouchMoved(UITouch touch) {
    }

    @Override
    public void onFinished(Effect effect) {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        scheduleUpdate();
        // The false flag leaves touches unswallowed. onExit undoes both the registration and the
        // scheduling.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, TOUCH_PRIORITY, false);
    }

    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        unscheduleUpdate();
        super.onExit();
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        // Layout: int state, floats x, y and baseY, then an int coin count for state 2 or two
        // floats for the drag target in state 4. load reads the same order.
        out.writeInt(this.state);
        out.writeFloat(this.position.x);
        out.writeFloat(this.position.y);
        out.writeFloat(this.baseY);
        switch (this.state) {
            case STATE_ATTACHED /*2*/:
                out.writeInt(this.collectedCount);
                return;
            case STATE_POST_DRAG /*4*/:
                out.writeFloat(this.dragTarget.x);
                out.writeFloat(this.dragTarget.y);
                return;
            default:
                return;
        }
    }

    @Override
    public void updateRenderPosition() {
        this.gameLayer.scroller.toScreen(this.position.x, this.position.y, this.screenPosition);
        setPosition(this.screenPosition.x, this.screenPosition.y + (this.height * this.baseScale));
    }

    @Override
    public void update(float deltaTime) {
        // Beyond one view width past either world edge the sprite is removed.
        if (this.position.x < (-this.gameLayer.getViewSize().width) || this.position.x > this.gameLayer.getWorldWidth() + this.gameLayer.getViewSize().width) {
            this.state = -1;
            destroy();
        }
        // Registers with the spawner on the first frame one exists.
        if (!this.reported && this.gameLayer.spawner != null) {
            this.reported = true;
            this.gameLayer.spawner.addItem(this);
        }
        // Reordering and rescaling happen only when the rounded y changes.
        int prevZ = -Math.round(this.position.y);
        switch (this.state) {
            case 0 /*0*/:
                // Drifts while the timer runs down. When it expires the timer is reset to 3 s and
                // a search runs, so searches happen every 3 s and no drift happens on the search
                // frame.
                this.stateTimer -= deltaTime;
                if (this.stateTimer < 0.0f) {
                    this.stateTimer = 3.0f;
                    this.target = findNearestTarget();
                    if (this.target != null && this.target.isSwaying()) {
                        this.state = 1;
                        break;
                    }
                } else {
                    drift(deltaTime);
                    break;
                }
                break;
            case 1 /*1*/:
                // Gives up and goes back to searching at once if the target stops swaying. The
                // approach height is the target's offset minus 5.
                if (this.target == null || !this.target.isSwaying()) {
                    this.stateTimer = 0.0f;
                    this.state = 0;
                    break;
                } else if (moveToward(deltaTime, this.target.getTargetPosition().x, this.target.getTargetPosition().y, this.target.getOffsetY() + -5.0f)) {
                    this.state = 2;
                    attachTo(this.target, this.target.getCoinCount());
                    this.target = null;
                    break;
                } else {
                    break;
                }
            case 2 /*2*/:
                seekTarget(deltaTime);
                // Steps the coin animation every 0.12 s and wraps back to the first frame.
                this.frameTimer -= deltaTime;
                if (this.frameTimer <= 0.0f) {
                    this.frameTimer = COIN_ANIMATION_SPEED;
                    int i = this.frameIndex + 1;
                    this.frameIndex = i;
                    this.frameIndex = i % this.frames.length;
                    this.frameSprite.setDisplayFrame(this.frames[this.frameIndex]);
                    break;
                } else {
                    break;
                }
            case 3 /*3*/:
                this.stateTimer += deltaTime;
                // For one second the sprite climbs at vy, moves at vx and shrinks toward 0. Then
                // it is removed.
                if (this.stateTimer < 1.0f) {
                    this.height += this.velocity.y * deltaTime;
                    this.position.x += this.velocity.x * deltaTime;
                    updateRenderPosition();
                    float ratio = 1.0f - (this.stateTimer / 1.0f);
                    setScale(this.baseScale * ratio);
                    break;
                } else {
                    destroy();
                    break;
                }
            case STATE_POST_DRAG /*4*/:
                this.stateTimer += deltaTime;
                // The current height is passed as the goal height, so only x and y decide arrival.
                // Arrival goes to state 0 with 0.25 s left, so the first search comes soon.
                if (moveToward(deltaTime, this.dragTarget.x, this.dragTarget.y, this.height)) {
                    this.stateTimer = 0.25f;
                    this.state = 0;
                    break;
                } else if (this.stateTimer < 1.0f) {
                    float xmax = this.gameLayer.getTopLimit() + -5.0f;
                    // During the first second the height grows linearly from 50 to the top limit
                    // minus 5. At timer 0.5 that is 50 + (top - 55) / 2.
                    this.height = 50.0f + (((xmax - 50.0f) * this.stateTimer) / 1.0f);
                    setScale((this.baseScale * this.stateTimer) / 1.0f);
                    break;
                } else {
                    this.height = this.gameLayer.getTopLimit();
                    setScale(this.baseScale);
                    break;
                }
            case STATE_SOFT_HATCH /*5*/:
                fadeOut(deltaTime);
                break;
            case STATE_INSTALL_FAILED /*6*/:
                destroy();
                break;
            default:
                break;
        }
        int currZ = -Math.round(this.position.y);
        if (currZ != prevZ) {
            updateScale();
            this.gameLayer.reorderChild(this, currZ);
        }
    }

    @Override
    public boolean load(DataInputStream in) throws IOException {
        int savedState = in.readInt();
        this.position.x = in.readFloat();
        this.position.y = in.readFloat();
        this.baseY = in.readFloat();
        boolean restore = true;
        int savedCoins = 0;
        // States -1, 3 and 6 are not restored. A saved 5 reads no extras and stays in the state 4
        // that placeAt sets.
        switch (savedState) {
            case STATE_UNSET /*-1*/:
            case STATE_INSTALL_FAILED /*6*/:
                this.state = -1;
                restore = false;
                break;
            case STATE_ATTACHED /*2*/:
                savedCoins = in.readInt();
                break;
            case STATE_HARD_HATCH /*3*/:
                this.state = -1;
                restore = false;
                break;
            case STATE_POST_DRAG /*4*/:
                this.dragTarget.x = in.readFloat();
                this.dragTarget.y = in.readFloat();
                break;
        }
        if (!restore) {
            return false;
        }
        // Rebuilds the visuals and adds the node to the layer. If placeAt switched to state 6, the
        // load fails.
        placeAt(this.position.x, this.position.y);
        if (this.state == 6) {
            return false;
        }
        switch (savedState) {
            case 0 /*0*/:
            case 1 /*1*/:
                // The target is not saved, so both states restart as a plain search.
                this.state = 0;
                break;
            case STATE_ATTACHED /*2*/:
                this.state = STATE_ATTACHED;
                attachTo(null, savedCoins);
                break;
            case STATE_POST_DRAG /*4*/:
                this.state = STATE_POST_DRAG;
                beginDragAt(this.dragTarget.x, this.dragTarget.y);
                // beginDragAt zeroed the timer and the height, so these lines put the sprite back
                // to fully settled.
                this.stateTimer = 1.0f;
                this.height = this.gameLayer.getTopLimit();
                break;
        }
        return true;
    }

    // Sounds pan by the screen position.
    @Override
    public CGPoint getPosition() {
        return getRenderPosition();
    }
}
