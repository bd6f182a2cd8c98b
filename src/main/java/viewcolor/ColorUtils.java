/*
 * Resolves colors from theme attributes through Material's attribute helpers, and blends colors by
 * compositing an overlay whose alpha has been scaled over a base color. The lenient lookup falls
 * back to a default, while the strict lookups throw when an attribute is missing.
 */
package viewcolor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public class ColorUtils {
    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // value.data holds the resolved color int; an attribute that does not resolve yields
        // defaultColor.
        return value != null ? value.data : defaultColor;
    }

    public static int resolveColorByName(Context context, int attr, String name) {
        return MaterialAttributes.resolveOrThrow(context, attr, name);
    }

    public static int resolveViewColor(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int resolveViewColorOrDefault(View view, int attr, int defaultColor) {
        return resolveColor(view.getContext(), attr, defaultColor);
    }

    // Composites the overlay color on top of the background color.
    public static int applyAlpha(int backgroundColor, int overlayColor) {
        return androidx.core.graphics.ColorUtils.compositeColors(overlayColor, backgroundColor);
    }

    public static int scaleAlpha(int backgroundColor, int color, float scale) {
        // For example, alpha 200 with scale 0.5 becomes 100. The scale must keep the result within
        // 0 to 255 for setAlphaComponent.
        int alphaValue = Math.round((float)Color.alpha(color) * scale);
        color = androidx.core.graphics.ColorUtils.setAlphaComponent(color, alphaValue);
        return applyAlpha(backgroundColor, color);
    }

    public static int mixViewColors(View view, int firstAttr, int secondAttr, float alpha) {
        int baseColor = resolveViewColor(view, firstAttr);
        int overlayColor = resolveViewColor(view, secondAttr);
        // Lays the second attribute's color, with its alpha scaled, over the first attribute's
        // color.
        return scaleAlpha(baseColor, overlayColor, alpha);
    }
}
