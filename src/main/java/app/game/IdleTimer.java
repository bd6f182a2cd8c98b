/*
 * Runs a timed idle event with no setup. Every 5 to 10 seconds, if the game reports touch idle, it
 * asks for a possible visitor and passes the time left plus one second. After the 30 to 80 second
 * duration, each update also resets the spawn timer.
 */
package app.game;

public class IdleTimer implements Updatable {
    private float elapsed;
    private float nextEvent = 0.0f;
    private Pasture game;
    private float duration;

    public IdleTimer(Pasture g) {
        this.game = g;
        this.duration = (float)Math.random() * 50.0f + 30.0f;
    }

    public void endIdle() {
        this.game.resetSpawnTimer();
    }

    @Override
    public void start() {
    }

    @Override
    public void update(float dt) {
        this.elapsed += dt;
        if (this.elapsed > this.duration) {
            this.endIdle();
        }
        if (this.elapsed > this.nextEvent) {
            this.nextEvent = this.elapsed + 5.0f + (float)Math.random() * 5.0f;
            if (this.game.isTouchIdle()) {
                this.game.maybeSpawnVisitor(this.duration + 1.0f - this.elapsed);
            }
        }
    }
}
