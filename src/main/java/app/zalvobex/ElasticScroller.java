/*
 * Maps points between a horizontally scrolling strip and the screen, and runs a state machine that
 * turns drags into scrolling with momentum and elastic edges. onDrag and onRelease feed touch
 * input, and update advances one frame and reports whether to redraw. toScreen and toScroll use
 * the current offset, a depth scale that narrows x by up to 20% with height, and a parallax shift
 * from the value last passed to update. save and load persist the target offset.
 */
package app.zalvobex;

import com.hg.android.CoreGraphics.CGGeometry;

import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ElasticScroller {

    // Parallax factor.
    public static float parallax = 2.5f;
    public static float dampingFactor = 0.2f;

    // Offset
    private float offset = 0.0f;
    private float target = 0.0f;
    private float contentWidth = 0.0f;
    private float minX = 0.0f;
    private float maxX = 0.0f;
    private float halfWidth = 0.0f;
    /**
     * The elastic limits lie a quarter of the view width outside minX and maxX; drags and coasting
     * may reach them, and state 5 pulls back inside the rest bounds.
     */
    private float leftLimit = 0.0f;
    private float rightLimit = 0.0f;

    private float scale = 0.0f;

    private float dragAccum  = 0.0f;

    // Velocity
    private float velocity   = 0.0f;

    // State for tracking
    private int state        = 0;


    /**
     * Ring buffer of up to ten dragging frames: row 0 holds frame times, row 1 the drag used in
     * that frame; sampleIndex is the next slot to write.
     */
    private float[][] samples = new float[2][10];
    private int sampleIndex = 0;

    private double timestamp = 0;

    public ElasticScroller(Pasture game) {

        contentWidth = game.getWorldWidth();

        halfWidth = game.getViewSize().width / 2f;
        // Example: a 480-wide view and a 1000-wide world give halfWidth 240, minX 160, maxX 840
        // and elastic limits 40 and 960.
        minX = game.getViewSize().width / 2f - 80f;
        maxX = (contentWidth - game.getViewSize().width) + minX + 160f;

        leftLimit = minX - (halfWidth / 2f);
        rightLimit = maxX + (halfWidth / 2f);

        scale = game.getWorldHeight();

        // offset starts at 0, so this clamp puts it at minX; state 6 makes the first update report
        // a redraw.
        target = offset = Math.max(minX, Math.min(offset, maxX));
        state = 6;

    }

    /**
     * Moves offset by a fifth of velocity times dt, then shrinks velocity toward zero by a*dt
     * without crossing it: velocity 1000, dt 0.016 and a 5000 move 3.2 and leave 920.
     */
    private void integrate(float dt, float a) {
        offset += velocity * dt * 0.2f;
        float delta = a * dt;
        if (velocity > 0f) {
            velocity -= delta;
            if (velocity < 0f) {
                velocity = 0f;
            }
        } else {
            velocity += delta;
            if (velocity > 0f) {
                velocity = 0f;
            }
        }
    }

    public float scaleAt(float y) {
        return 1f - (y / scale) * 0.2f;
    }

    public void load(DataInputStream in) throws IOException {
        float value = in.readFloat();
        target = value;
        // The saved value is clamped into the rest bounds of the current layout, and state 6
        // forces a redraw.
        offset = target = Math.max(minX, Math.min(value, maxX));
        state  = 6;
    }

    /**
     * Inverse of toScreen: removes the half-width centring and the tilt's parallax shift,
     * divides by the depth scale, then adds the offset.
     */
    public void toScroll(float screenX, float screenY, CGGeometry.CGPoint result) {

        result.y = screenY;

        float scale = screenY / this.scale;
        screenX = ((screenX - halfWidth) - ((float)timestamp * parallax * (1f - (dampingFactor * scale))));
        screenX /= (1f - (0.2f * scale));
        screenX += offset;

        result.x = screenX;

    }

    public void onDrag(float dx) {
        dragAccum += dx;
        // Small moves only accumulate until one move exceeds 5, or the content is springing back;
        // entering state 1 cancels any momentum.
        if (Math.abs(dx) > 5f || state == 5) {
            state = 1;
            velocity = 0f;
        }
    }

    public void onRelease() {

        if (state == 1) {

            state = 2;
            float trackedDrag = dragAccum;
            float totalTime = 0f;

            // Adds the time and drag of the recorded samples, newest first, to drag that update
            // has not yet consumed.
            for (int i = 1; i <= samples[0].length && i < sampleIndex; i++) {
                totalTime += samples[0][(sampleIndex - i) % samples[0].length];
                trackedDrag += samples[1][(sampleIndex - i) % samples[0].length];
            }

            sampleIndex = 0;
            dragAccum = 0;

            // Under 50 units of total drag the release just settles; otherwise velocity is twice
            // the drag per second, with a tiny time in place of zero.
            if (Math.abs(trackedDrag) < 50f) {
                state = 4;
            } else {
                float denominator = totalTime == 0f ? 0.001f : totalTime;
                velocity = 2f * (trackedDrag / denominator);
            }

        }

    }

    public void settle() {
        state = 4;
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeFloat(target);
    }

    /**
     * States: 6 redraws once and goes idle at 0; 1 drags; 2 coasts; 4 and then 3 settle, cutting
     * velocity to a quarter each frame; 5 springs back into the rest bounds.
     */
    public boolean update(float dt, double timeSinceStart) {

        boolean redraw = false;
        double delta = Math.abs(timestamp - timeSinceStart);
        // A redraw is reported whenever the tilt changes, because the parallax term in toScreen
        // depends on it.
        if(delta > 1e-9f) {
            timestamp = timeSinceStart;
            redraw = true;
        }

        switch (state) {
            case 6:
                state = 0;
                return true;
            case 5:
                float pull = Math.max(minX, Math.min(offset, maxX)) - offset;
                if (Math.abs(pull) > 1f) {
                    // Closes a third of the gap each frame, so a 30-unit overshoot becomes 20
                    // after one frame.
                    offset += pull * 0.33f;
                    target = offset;
                    redraw = true;
                }
                if (Math.abs(velocity) > 1f) {
                    // Momentum here brakes five times harder than when coasting and stops dead at
                    // an elastic limit.
                    integrate(dt, 25000f);
                    redraw = true;
                    if (offset >= rightLimit || offset <= leftLimit) {
                        float edge = offset >= rightLimit ? rightLimit : leftLimit;
                        velocity = 0f;
                        offset = edge;
                    }
                }
                target = offset;
                break;
            case 4:
                state = 3;
                break;
            case 3:
                velocity *= 0.25f;
                // no break
            case 2:
                if (Math.abs(velocity) > 1f) {
                    integrate(dt, 5000f);
                    redraw = true;
                }
                float limit = Math.max(minX, Math.min(offset, maxX));
                if (limit != offset) {
                    // Leaving the rest bounds clamps to the elastic limits and hands over to the
                    // spring state.
                    offset = Math.max(leftLimit, Math.min(offset, rightLimit));
                    state = 5;
                }
                target = offset;
                break;
            case 1:
                // Records this frame for the release velocity, then applies the drag to target;
                // offset closes half the gap each frame and snaps once within 5.
                samples[0][sampleIndex] = dt;
                samples[1][sampleIndex] = dragAccum;
                if ((++sampleIndex) >= samples[0].length)
                    sampleIndex = 0;

                target += dragAccum;
                dragAccum = 0f;
                target = Math.max(leftLimit, Math.min(target, rightLimit));
                float gap = target - offset;
                if (gap != 0f) {
                    if (Math.abs(gap) < 5f) {
                        offset = target;
                    } else {
                        offset += gap / 2f;
                    }
                    redraw = true;
                }
        }

        return redraw;

    }

    /**
     * Screen x = (contentX - offset) * depth scale + halfWidth + parallax shift. The shift follows
     * the sideways tilt and is damped by up to 0.2 with height.
     */
    public void toScreen(float contentX, float contentY, CGGeometry.CGPoint result) {

        float influence = contentY / scale;
        float distance = (contentX - offset) * (1f - (0.2f * influence));
        distance += halfWidth;
        distance += (float)timestamp * parallax * (1f - (dampingFactor * influence));
        result.x = distance;
        result.y = contentY;

    }

    public void toScreenPoint(CGGeometry.CGPoint world, CGGeometry.CGPoint result) {
        toScreen(world.x, world.y, result);
    }

}
