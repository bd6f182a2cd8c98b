/*
 * Abstract base for effect sprites built on CCSprite: it starts inactive, exposes the active flag,
 * and leaves configure and prepare to subclasses.
 */
package effects;

import com.hg.android.cocos2d.CCSprite;

public abstract class BaseEffectSprite extends CCSprite
{
    protected boolean active;
    
    public abstract void configure(int effectType, float depth, boolean mirrorX);
    public abstract void prepare();    
    
    public BaseEffectSprite()
    {
        active = false;
    }
    
    public boolean isActive()
    {
        return active;
    }
}
