/*
 * Runs a timed sway like the drift event but without coins: start saves the tilt X and sets a
 * scroll speed of 20 to 35 with a random sign. Once the summed frame time passes the 25 to 70
 * second duration, endSway runs on each frame to restore the saved value and reset the spawn
 * timer.
 */
package app.game;

public class CloudSway implements Updatable {
    private float baseX;
    private float elapsed;
    private Pasture game;
    private float duration;

    public CloudSway(Pasture g) {
        this.game = g;
        this.duration = (float)Math.random() * 45.0f + 25.0f;
    }

    public void endSway() {
        this.game.setScrollSpeed(this.baseX);
        this.game.resetSpawnTimer();
    }

    @Override
    public void start() {
        float speed = (float)Math.random() * 15.0f + 20.0f;
        if (this.game.random.nextBoolean()) {
            speed *= -1.0f;
        }
        this.baseX = this.game.getTiltX();
        this.game.setScrollSpeed(speed);
    }

    @Override
    public void update(float dt) {
        this.elapsed += dt;
        if (this.elapsed > this.duration) {
            this.endSway();
        }
    }
}
