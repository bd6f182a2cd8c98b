/*
 * A tappable coin sprite run by a small state machine in update. A priced coin rises while slowing
 * down (LIVING), then either sways and pulses (SWAYING) or bursts at once. Tapping it while living
 * or swaying, or letting the pulse run out, calls explode. Explode grants coinCount to the
 * pasture, spawns five small coins that fly outward and fade (FLOWING), and turns this coin into a
 * fading, growing sprite (SHRINKING) that removes itself. Its position is a pasture point
 * projected to the screen, or a fixed screen point when sourcePos is infinite, plus offsetY and
 * sway offsets scaled by scale; onEnter registers touch handling and onExit removes it.
 */
package effects;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CollectibleSprite extends PathSprite implements EventListener, CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
    /**
     * Sway helper nodes, null until startSway creates both at once; leftNode's x is read as the
     * horizontal sway offset and rightNode's y as the vertical one.
     */
    private CCNode leftNode, rightNode;

    /**
     * Starting values for a rising coin: verticalVelocity is its remaining upward push, swingSpeed
     * drains it, and growthRate makes swingSpeed (and flying velocities) grow per second;
     * reverseDirection negates the first and last.
     */
    private float swingSpeed = 30.0f, growthRate = 2.0f, verticalVelocity = 75.0f;
    /**
     * velocityX and velocityY move only flying coins; pulseTime counts seconds spent swaying.
     */
    private float velocityX, velocityY, pulseTime;
    
    private int coinCount;
    private int state;
    private boolean swingEnabled = true;
    /**
     * Holds the five coins spawned by the latest explode.
     */
    private CollectibleSprite[] burstCoins = null;

    // coin with price
    public CollectibleSprite(Pasture pasture, int price)
    {
        super(pasture, 9);
        this.coinCount = price;
        // A priced coin starts rising; its flying velocities stay at 0.
        state = CollectibleSprite.STATE_LIVING;
    }

    // coin flying off at an angle
    public CollectibleSprite(Pasture pasture, int state, float angle)
    {
        super(pasture, 9);
        this.state = state;
        // Field initializers have already run, so swingSpeed is 30 here and both components use a
        // speed of 60; for angle π/2 this gives velocityX ≈ 0 and velocityY = 60.
        velocityX = 2f * 30.0f * (float)Math.cos(angle);
        velocityY = 2f * swingSpeed * (float)Math.sin(angle);
    }

    /**
     * States read by update and ccTouchBegan; only LIVING and SWAYING coins react to taps.
     */
    private static final int STATE_LIVING = 0;
    private static final int STATE_SHRINKING = 1;
    private static final int STATE_FLOWING = 2;    
    private static final int STATE_SWAYING = 3;    
    
    public static final CollectibleSprite spawnWithAngle(Pasture pasture, float angle)
    {
        // the CollectibleSprite is used as a 'flying coin'
        CollectibleSprite coin = new CollectibleSprite(pasture, STATE_FLOWING, angle);
        return coin;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public int getCoinCount()
    {
        return coinCount;
    }

    public boolean isSwaying()
    {
        return state == STATE_SWAYING;
    }
    
    /**
     * Negating both values makes a living coin sink instead of rise, and the stop test in update
     * checks the sign of swingSpeed, so it still fires when verticalVelocity crosses zero the
     * other way.
     */
    public void reverseDirection()
    {
        swingSpeed *= -1.0f;
        verticalVelocity *= -1.0f;
    }

    /**
     * With swinging off, a living coin explodes as soon as its push is used up instead of starting
     * to sway.
     */
    public void setSwingEnabled(boolean swing)
    {
        swingEnabled = swing;
    }
        
    /**
     * Places the sprite at a fixed screen position, without a position on the layer.
     */
    public void setup(float left, float center, boolean mirrorFrames, boolean bFront, float frame_time)
    {
        // An infinite sourcePos marks the coin as pinned to the screen: updateRenderPosition then
        // keeps screenPos as set here and getTargetPosition returns null.
        sourcePos.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        screenPos.set(left, center);        
        offsetY = 0f;
        this.flipped = mirrorFrames;
        frameInterval = frame_time;     
        frameIndex = 0;
        initWithSpriteFrame(frames[0]);
        setAnchorPoint(0.5f, 0.0f);
        // The first frame change comes at 0.12 s of elapsed time; animateFrames then steps every
        // 0.06 s.
        nextFrameTime = 0.12f;
        // sourcePos.y was just set to infinity, so z_order always ends at 0 and bFront only
        // chooses between 1 and -1.
        int z_order = -Math.round(sourcePos.y);
        if (Float.isInfinite(sourcePos.y))
            z_order = 0;
        
        layer.addChild(this, bFront ? (z_order + 1) : (z_order - 1));
                
        scheduleUpdate();

        updateScale();
        updateRenderPosition();
        
        // A coin worth 1 shows no price digits.
        if (coinCount > 1)
            layoutPriceDigits();        
    }
    
    public void collect()
    {      
        // FLOWING ignores taps and never explodes, so no points are granted; a coin built with a
        // price still has velocityX and velocityY at 0, so it fades and shrinks where it is.
        state = STATE_FLOWING;
        coinCount = 0;
    }
    
    private void explode()
    {
        CGGeometry.CGPoint temp = new CGGeometry.CGPoint(); 
        temp.set(sourcePos);       
  
        // Burst coins start where this coin is drawn, including its current sway offsets, with
        // horizontal sway from leftNode and vertical from rightNode as in updateRenderPosition.
        float leftX = leftNode != null ? leftNode.position.x : 0;
        float leftY = leftNode != null ? rightNode.position.y : 0;

        // five coins fly off, evenly spread around a circle
        burstCoins = new CollectibleSprite[5];
        // 2π/5 radians, so five steps cover the full circle; starting at π/2 minus one step puts
        // the second coin straight up.
        float angleStep = 1.2566371f;
        float startAngle = (float) (Math.PI / 2.0 - angleStep);

        for(int i=0; i<5; i++)
        {
            burstCoins[i] = new CollectibleSprite(layer, STATE_FLOWING, i * angleStep + startAngle);
            
            // A coin on the pasture starts its burst coins at its pasture point; a screen-pinned
            // one (infinite x) sets them up at its screen point with the offsets already scaled.
            if (!Float.isInfinite(temp.x))
                burstCoins[i].start(
                    temp.x + leftX * scale, 
                    temp.y, 
                    offsetY + leftY, false, false, 1.0f);
            else
                burstCoins[i].setup(screenPos.x + leftX * scale, 
                        screenPos.y + (offsetY + leftY) * scale, false, false, 1.0f);
            
            // Burst coins are half size and centred on their anchor.
            burstCoins[i].setScale(burstCoins[i].scale() * 0.5f);
            
            burstCoins[i].setAnchorPoint(0.5f, 0.5f);
        }
        
        // coinCount goes to happyPoints and to addScore, and challengeSign.advance(14) runs once
        // per coin, e.g. three calls for a coin worth 3.
        layer.happyPoints.addPoints(coinCount);
        
        for(int i=0; i<coinCount; ++i)
        {
            layer.challengeSign.advance(14);
        }
        
        layer.addScore("YOUR_LEADERBOARD_ID", coinCount);
        coinCount = 0; // grant points only once!
        
        // The sign is triggered at the burst origin when the pasture holds at least one happy
        // point after this grant.
        if (layer.happyPoints.getPoints() >= 1)
        {
            layer.signManager.onSignTouched(
                    3, 
                    temp.x + leftX * scale, temp.y, 
                    offsetY + leftY * scale);
        }
        
        Effect effect = SoundManager.getInstance().playRandomSound(SoundManager.coinSoundIds, false, this, 1.0f, 0.0f, 87);
        if (effect != null)
            effect.setTarget(null);
        
        // Back to frame 0 and SHRINKING; stopping this sprite's and the sway nodes' actions
        // freezes the sway offsets, so the fading coin stays where it burst.
        frameIndex = 0;
        setDisplayFrame(frames[0]);
        state = STATE_SHRINKING;

        stopAllActions();
        if (leftNode != null)
        {
            leftNode.stopAllActions();        
            rightNode.stopAllActions();
        }
    }
    
    /**
     * Digits are built least significant first; e.g. 25 yields sprites for 5 then 2, and each
     * digit adds its width minus 4 because neighbours overlap by 4 points.
     */
    private void layoutPriceDigits()
    {
        CCSprite buffer;
        float offsetX = 0, x = contentSize().width;
        int k;
        ArrayList<CCSprite> list = new ArrayList<CCSprite>();

        for(int i=1; i<=coinCount; i*=10)
        {
            k = (coinCount / i) % 10;
            buffer = CCSprite.spriteWithSpriteFrameName("shop_price_" + k + ".png");
            buffer.setAnchorPoint(1f, 0f);
            list.add(buffer);
            offsetX += buffer.contentSize().width - 4;
        }

        // A row narrower than the coin is centred by moving x left by half the spare width; a
        // wider row stays right-aligned at the coin's right edge.
        if (offsetX < contentSize().width)
        {
            x += (offsetX - contentSize().width) * 0.5f;
        }

        // Right-anchored digits are placed right to left, so the ones digit sits rightmost.
        for(CCSprite s: list)
        {
            s.setPosition(x + 2f, 2f);
            this.addChild(s, 2);    
            x -= s.contentSize().width - 4f;
        }
    }
    
    /**
     * The hit box is three times the sprite's content size, laid around its position according to
     * its anchor point.
     */
    private boolean hitTest(CCSprite spr, CGGeometry.CGPoint pos)
    {
        float w = spr.contentSize().width * 3f;
        float h = spr.contentSize().height * 3f;
        float x = spr.position.x - spr.anchorPoint().x * w;
        float y = spr.position.y - spr.anchorPoint().y * h;

        return (x <= pos.x && pos.x <= x + w) && (y <= pos.y && pos.y <= y + h);
    }
    
    /**
     * Starts two endless 8-second loops of 2-second legs: leftNode's x goes through -10, 0, +10, 0
     * and rightNode's y through +5, +10, +5, 0; each loop ends where it began, so the offsets
     * never drift.
     */
    private void startSway()
    {
        leftNode = CCNode.node(CCNode.class);
        rightNode = CCNode.node(CCNode.class);

        // Each action is created as a CCMoveBy, so the moves are relative to the node's current
        // position.
        CCActionInterval.CCMoveBy action1 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2.0f, +10.0f, 0.0f);
        CCActionInterval.CCMoveBy action2 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2.0f, -10.0f, 0.0f);
        CCActionInterval.CCMoveBy action3 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2.0f, 0.0f, +5.0f);
        CCActionInterval.CCMoveBy action4 = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 2.0f, 0.0f, -5.0f);
        
        CCActionEase.CCEaseSineIn action1a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineIn.class, action1);
        CCActionEase.CCEaseSineOut action2a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, action2);
        CCActionEase.CCEaseSineIn  action3a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineIn.class, action3);
        CCActionEase.CCEaseSineOut action4a = CCActionEase.actionWithAction(CCActionEase.CCEaseSineOut.class, action4);        
        
        CCActionInterval.CCSequence action5 = CCActionInterval.CCSequence.actions(action2a, action1, action2a.reverse(), action1a.reverse());
        CCActionInterval.CCSequence action6 = CCActionInterval.CCSequence.actions(action3a, action4a.reverse(), action3a.reverse(), action4a);    
        
        CCAction.CCRepeatForever action7 = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action5);
        CCAction.CCRepeatForever action8  = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action6);
        
        leftNode.runAction(action7);
        rightNode.runAction(action8);

        addChild(leftNode);
        addChild(rightNode);
        
        // With verticalVelocity at 0, save writes offsetY unchanged for a swaying coin.
        state = STATE_SWAYING;
        verticalVelocity = 0f;
    }

    private void animateFrames(float dt)
    {
        // Catches up after a long frame: with elapsed 0.25 and nextFrameTime 0.12 the loop steps
        // to 0.30 and advances three frames, then frameIndex wraps into the frame list.
        if (elapsed > nextFrameTime)
        {
            while (elapsed > nextFrameTime)
            {
                nextFrameTime += 0.06f;
                ++frameIndex;
            }
            
            frameIndex %= frames.length;        
            setDisplayFrame(frames[frameIndex]);
        }
    }

    @Override
    public CGGeometry.CGPoint getRenderPosition()
    {
        return screenPos;
    }

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public void onFinished(Effect eff)
    {
    }

    @Override
    public CGGeometry.CGPoint getPosition()
    {
        return getRenderPosition();
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Priority -30000 puts this coin ahead of delegates with higher priority values;
        // ccTouchBegan always returns false, so the touch is never claimed and still reaches other
        // delegates.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -30000, true);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Undoes the registration made in onEnter, so a removed coin gets no more touches.
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }
    
    @Override
    public boolean ccTouchBegan(UITouch touch)
    {
        // Only rising or swaying coins react; the touch is converted to GL coordinates before the
        // hit test.
        if (state == STATE_SWAYING || state == STATE_LIVING)
        {
            CGGeometry.CGPoint pos = touch.locationInView();
            pos = CCDirector.sharedDirector().convertToGL(pos);         
            
            if (hitTest(this, pos))
            {                
                // Vibrate
                HapticLayer.getInstance().playDefault();
                explode();
            }
        }
        return false;
    }

    @Override
    public void ccTouchCancelled(UITouch touch)
    {
    }

    @Override
    public void ccTouchEnded(UITouch touch)
    {
    }

    @Override
    public void ccTouchMoved(UITouch touch)
    {
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        unscheduleUpdate();
    }
    
    /**
     * Null for a screen-pinned coin, otherwise the live sourcePos object itself.
     */
    public CGGeometry.CGPoint getTargetPosition()
    {
        if (Float.isInfinite(sourcePos.x))
            return null;
        else
            return sourcePos;
    }

    @Override
    public void update(float dt)
    {
        // elapsed is never reset, so frame timing carries on across state changes.
        elapsed += dt;
        
        switch (state)
        {
            case CollectibleSprite.STATE_LIVING:
                animateFrames(dt);
                
                // swingSpeed grows by growthRate per second and drains verticalVelocity while the
                // coin rises by swingSpeed per second; e.g. one 0.1 s step from the start gives
                // swingSpeed 36, verticalVelocity 71.4 and 3.6 added to offsetY.
                swingSpeed *= growthRate * dt + 1.0f;
                verticalVelocity = verticalVelocity - swingSpeed * dt; 
                updateRenderPosition();
                
                offsetY += dt * swingSpeed;

                // Fires once the push is used up in either direction: a downward crossing for a
                // rising coin, an upward one for a coin reversed by reverseDirection.
                if ((verticalVelocity <= 0.0f && swingSpeed > 0) || 
                    (verticalVelocity >= 0.0f && swingSpeed < 0))
                {
                    if (swingEnabled)
                        startSway();
                    else
                        explode();
                }                
                break;
                
            case CollectibleSprite.STATE_SHRINKING:
                // Fades by 750 opacity units per second while growing by 1.25 times the scale
                // field per second.
                setOpacity(opacity() - (int)(750.0f * dt));
                setScale(scale() + scale * 0.025f * 50.0f * dt);

                if (opacity() <= 0)
                {
                    // Leaves the pasture's flower list before removal; returning skips the final
                    // updateRenderPosition on a removed sprite.
                    layer.removeFlower(this);
                    this.removeFromParentAndCleanup(true);
                    unscheduleUpdate();
                    return;
                }                
                break;
                
            case CollectibleSprite.STATE_FLOWING:
                // Fades by 500 per second and shrinks by half the scale field per second, while
                // both velocity components grow by growthRate per second, so flying coins speed up
                // as they fade.
                setOpacity(opacity() - (int)(500.0f * dt));
                setScale(scale() - scale * 0.01f * 50.0f * dt);                

                velocityX = velocityX * (1.0f + growthRate * dt);
                velocityY = velocityY * (1.0f + growthRate * dt);
                
                offsetY += velocityY * dt;

                ((Float.isInfinite(sourcePos.x)) ? screenPos : sourcePos).x += velocityX * dt;

                // The x step just above goes into screenPos for a screen-pinned coin and into
                // sourcePos otherwise, so this call sees it in both cases.
                updateRenderPosition();
                
                if (opacity() <= 0)
                {
                    this.removeFromParentAndCleanup(true);
                    unscheduleUpdate();
                    return;
                }
                
                break;

            case CollectibleSprite.STATE_SWAYING:
                // Scale pulses ±25% around the scale field with sin(6 × pulseTime), one beat about
                // every 1.05 s; after about 62.8 s of swaying the coin explodes on its own.
                pulseTime += dt;
                
                animateFrames(dt);

                if (pulseTime < 62.831856f)
                    setScale(scale * (1.0f + 0.25f * (float)Math.sin(pulseTime * 6.0f)));
                else
                    explode();
                
                break;
        };
        
        updateRenderPosition();
    }

    @Override
    public boolean load(DataInputStream stream) throws IOException
    {
        // Fields are read in the order save writes them, after the base class data.
        super.load(stream);
        
        coinCount = stream.readInt();
        swingEnabled = stream.readBoolean();
        
        float x = stream.readFloat();
        float y = stream.readFloat();
        
        float offsetY = stream.readFloat();
        
        // Only coins with value left come back: a swinging one restarts at its saved pasture
        // point, rejoins the flower list and sways at once, while a non-swinging one is paid out
        // to happyPoints immediately and not shown.
        if (coinCount > 0)
        {
            if (swingEnabled)
            {
                start(x, y, offsetY, false, true, 1.0f);
                layer.addFlower(this);
                setAnchorPoint(0.5f, 0.5f);
                startSway();
            }
            else 
                layer.happyPoints.addPoints(coinCount);
        }
        
        return true;
    }
    
    @Override
    public void save(DataOutputStream stream) throws IOException
    {
        super.save(stream);
        stream.writeInt(coinCount);              // 4
        stream.writeBoolean(swingEnabled);       // 1
        stream.writeFloat(sourcePos.x);          // 4
        stream.writeFloat(sourcePos.y);          // 4
        // Saves offsetY plus any remaining verticalVelocity; for a swaying coin that velocity is
        // 0.
        stream.writeFloat(offsetY + verticalVelocity);  // 4
    }
    
    @Override
    public void updateRenderPosition()
    {
        // project the pasture position to the screen, then add the sway offsets
        if (!Float.isInfinite(sourcePos.x))
        {
            layer.scroller.toScreen(sourcePos.x, sourcePos.y, screenPos);
        }
        
        // Sway offsets and offsetY are multiplied by scale; e.g. screenPos (100, 200), sway (5,
        // 3), offsetY 10 and scale 2 give position (110, 226).
        float cx = leftNode != null ? leftNode.position.x : 0;
        float cy = leftNode != null ? rightNode.position.y : 0;    
        setPosition(screenPos.x + cx * scale, screenPos.y + (offsetY + cy) * scale);
    }
}
