/*
 * Common contract for game objects that expose a position, kind and speed, report liveness and
 * accept another Movable as target.
 */
package app.game;

import com.hg.android.CoreGraphics.CGGeometry;

public interface Movable {

        
    public CGGeometry.CGPoint getPosition();
    
    
    public float getX();
    
    
    public float getY();
    
    
    public int getKind();
    
    
    public void setTarget(Movable target);
    
    
    public float getSpeed();
    
    
    public boolean isAlive();
    
}
