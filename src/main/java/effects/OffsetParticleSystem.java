package effects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemQuad;

/** 
 * OffsetParticleSystem shifts the quads of particles below the emitter's source
 * position sideways by a set offset.
 */
public class OffsetParticleSystem extends CCParticleSystemQuad
{
    private float xOffset;
    
    public OffsetParticleSystem() {
        super();
        this.xOffset = 0f;
    }
    
    /**
     * Sets the offset in points; it is stored in pixels.
     */
    public void setXOffset(float offsetX)
    {
        // Converted once here so every particle update can add the value directly. For example, 10
        // points at scale factor 2 is 20 px.
        xOffset = offsetX * CCMacros.CC_CONTENT_SCALE_FACTOR();
    }

    @Override
    public void updateQuadWithParticle(CCParticleSystem.tCCParticle p, CGGeometry.CGPoint point)
    {      
        // Only particles below the emitter's source position are shifted. The rest are drawn
        // unchanged.
        if (p.pos.y < sourcePosition.y)
        {
            point.x += xOffset;           
        }
        
        super.updateQuadWithParticle(p, point);
    }
}
