/*
 * Tints colours that match the theme's surface colour toward its elevation overlay colour, by an
 * amount that grows with a distance given in pixels. The theme attributes and screen density are
 * read once, in the constructor.
 */
package app.tint;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import viewcolor.ColorUtils;

public class DistanceTinter {
    private final boolean enabled;
    private final int tintColor;
    private final int targetColor;
    private final float density;

    public DistanceTinter(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        tintColor = ColorUtils.resolveColor(context, R.attr.elevationOverlayColor, 0);
        targetColor = ColorUtils.resolveColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    private boolean matchesTarget(int rgb) {
        // Alpha is forced to 255 so that only the RGB part is compared.
        return (androidx.core.graphics.ColorUtils.setAlphaComponent(rgb, 255) == targetColor);
    }

    // Grows logarithmically with the distance in dp, capped at 1.
    public float scaleFor(float distancePx) {
        // Zero or negative distances, or a missing density, give no tint.
        if (density <= 0.0f || distancePx <= 0.0f) {
            return 0.0f;
        }
        float distanceDp = distancePx / density;
        // For example 1 dp gives (0.693 * 4.5 + 2) / 100, about 0.051. The cap of 1 is reached
        // only near log1p = 21.8.
        float strength = ((float) Math.log1p(distanceDp) * 4.5f + 2.0f) / 100.0f;
        return Math.min(strength, 1.0f);
    }

    // Blends the tint color over the opaque color and keeps the original alpha.
    public int tint(int rgb, float distancePx) {
        float strength = scaleFor(distancePx);
        int alpha = Color.alpha(rgb);
        // The blend uses the opaque colour.
        int blended = ColorUtils.scaleAlpha(androidx.core.graphics.ColorUtils.setAlphaComponent(rgb, 255), tintColor, strength);
        return androidx.core.graphics.ColorUtils.setAlphaComponent(blended, alpha);
    }

    public int tintIfMatched(int rgb, float distancePx) {
        // Colours that don't match, or any colour when the overlay is disabled, come back
        // unchanged.
        return (enabled && matchesTarget(rgb)) ? tint(rgb, distancePx) : rgb;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
