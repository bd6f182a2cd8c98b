/*
 * Contract for objects that can be started and then updated with an elapsed time step.
 */
package app.game;

public interface Updatable {

        
    public void start();
    
    
    public void update(float dt);
    
}
