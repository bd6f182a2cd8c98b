/*
 * Creates SparkleEmitters for its pasture and keeps the live ones in a list capped at 13 entries.
 */
package effects;

import app.game.Pasture;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

public class EffectSpawner extends NSObject
{
    Pasture owner;
    ArrayList<SparkleEmitter> effects;
    
    public EffectSpawner(Pasture pasture)
    {
        this.owner = pasture;
        this.effects = new ArrayList<SparkleEmitter>();
    }
    
    public void spawnEffect(float x, float y, float z, CCTypes.ccColor3B color, float width, float height)
    {
        // at most 13 effects at once
        if (effects.size() >= 13)
        {
            // When the list is full, the oldest emitter must accept finishIfStarted; if it
            // refuses, the new effect is dropped, otherwise the oldest leaves the list to make
            // room.
            if (!effects.get(0).finishIfStarted())
                return;
            
            effects.remove(0);
        }
        
        SparkleEmitter emitter = new SparkleEmitter(this, owner);
        effects.add(emitter);
        
        emitter.emit(x, y, z, color, width, height);
    }
    
    public void removeEffect(SparkleEmitter emitter)
    {
        effects.remove(emitter);
    }
}
