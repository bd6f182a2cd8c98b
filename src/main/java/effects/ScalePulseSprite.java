/*
 * A sprite that rises with growing speed while pulsing its scale, then shrinks away. For its first
 * second it climbs faster each frame and repeats a one-second squash cycle. After that it shrinks
 * to zero over 0.5 s and removes itself. Type 15 also plays an achievement sound on its first
 * update and is drawn at z 149.
 */
package effects;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;

public class ScalePulseSprite extends PathSprite implements EventListener
{
    private float speed;
    private final float initial_speed;
    private int phase;
    private int type;
    
    public ScalePulseSprite(Pasture pasture, int type, float start_speed, float scale)
    {
        super(pasture, type);
        speed = start_speed;
        initial_speed = start_speed;
        this.type = type;
        this.setScale(scale);

        // pulse forever
        CCActionInterval.CCSequence action =
            CCActionInterval.CCSequence.actions(
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f,
                        scale * 1.1f, scale * 0.9f),
                    CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f,
                        scale * 1.0f, scale * 1.0f));
        
        // One cycle stretches to 1.1× wide and 0.9× tall over 0.5 s, then returns to the given
        // scale over 0.5 s.
        this.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, action));
        phase = 0;
    }

    @Override
    protected int computeZ()
    {
        if (type == 15)
            return 149;
        else
            return super.computeZ();
    }

    @Override
    public CGGeometry.CGPoint getRenderPosition()
    {
        return screenPos;
    }

    @Override
    public CGGeometry.CGPoint getPosition()
    {
        return screenPos;
    }
    
    @Override
    public void onFinished(Effect eff)
    {        
    }
    
    @Override
    public void update(float dt)
    {        
        // elapsed is still 0 only before the first increment below, so the sound plays once.
        if (elapsed == 0.0f && type == 15)
        {
            SoundManager.getInstance().playRandomSound(SoundManager.achievementSoundIds, false, this, 1.0f, 0.0f, 90);
        }

        elapsed += dt;        
        switch (phase)
        {
        case 0:
            // Speed gains initial_speed every second; e.g. a start speed of 20 reaches about 40
            // after one second, having raised offsetY by about 30.
            speed += dt * initial_speed;
            offsetY += dt * speed;

            if (elapsed > 1.0f)
            {
                phase = 1;
                stopAllActions();
                // Replaces the pulse with a 0.5 s shrink to zero, which phase 1 waits for.
                runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0.0f, 0.0f));
            }
            break;

        case 1:
            // Once the shrink reaches zero, actions and updates stop and the sprite leaves its
            // parent; returning skips the position update.
            if (scaleX() <= 0.0f)
            {
                stopAllActions();
                unscheduleUpdate();
                this.removeFromParentAndCleanup(true);
                return;
            }
        }

        updateRenderPosition();
    }
}
