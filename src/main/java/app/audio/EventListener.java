/*
 * Supplies the position whose x coordinate Effect pans by, and declares an onFinished callback
 * that takes an Effect.
 */
package app.audio;

import com.hg.android.CoreGraphics.CGGeometry;

public interface EventListener {
    public void onFinished(Effect event);

    public CGGeometry.CGPoint getPosition();
}
