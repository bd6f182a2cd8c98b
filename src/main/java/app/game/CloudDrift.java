/*
 * Runs a timed drift: start saves the game's tilt X and sets a scroll speed of 25 to 40 with a
 * random sign. Update adds frame time, drops one coin every 7 to 22 seconds, and after the 30 to
 * 80 second duration calls endDrift on each frame, restoring the saved scroll value.
 */
package app.game;

public class CloudDrift implements Updatable {
    private float baseX;
    private float elapsed;
    private float nextEvent = 0.0f;
    private Pasture game;
    private float duration;

    public CloudDrift(Pasture g) {
        this.game = g;
        this.duration = (float)Math.random() * 50.0f + 30.0f;
    }

    public void endDrift() {
        this.game.setScrollSpeed(this.baseX);
        this.game.resetSpawnTimer();
    }

    @Override
    public void start() {
        float speed = (float)Math.random() * 15.0f + 25.0f;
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
            this.endDrift();
        }
        // Because nextEvent starts at zero, the first coin drops on the first update.
        if (this.elapsed > this.nextEvent) {
            this.nextEvent = this.elapsed + 7.0f + (float)Math.random() * 15.0f;
            this.game.spawnCoins(1, true, 16);
        }
    }
}
