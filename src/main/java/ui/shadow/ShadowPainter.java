/*
 * Paints soft shadow pieces with gradients that fade from startColor to transparent: drawEdge
 * fills a rectangle with a vertical linear gradient, and drawCorner fills a pie slice with a
 * radial one. setShadowColor derives the three shades from one color, so it must run before
 * drawing, as the constructor does. The static color and stop arrays are scratch space that is
 * refilled before each shader is built.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

	private static final int[] EDGE_COLORS = new int[3];
	private static final float[] EDGE_STOPS = { 0.0F, 0.5F, 1.0F };
	private static final int[] CORNER_COLORS = new int[4];
	private static final float[] CORNER_STOPS = { 0.0F, 0.0F, 0.5F, 1.0F };

	private int startColor;
	private int midColor;
	private int endColor;

	private final Paint edgePaint;
	private final Paint cornerPaint;

	private final Path path = new Path();

	private Paint clipPaint = new Paint();

	private final Paint shadowPaint = new Paint();

	public ShadowPainter() {
		this(0xFF000000);
	}

	public ShadowPainter(int color) {
		setShadowColor(color);
		clipPaint.setColor(0);

		// Flag 4 is Paint.DITHER_FLAG, which reduces gradient banding; edgePaint copies these
		// settings.
		Paint paint = new Paint(4);
		cornerPaint = paint;
		paint.setStyle(Paint.Style.FILL);
		edgePaint = new Paint(cornerPaint);
	}

	public void drawCorner(Canvas canvas, Matrix matrix, RectF oval, int shadowSize, float startAngle, float sweepAngle) {
		boolean isInvertedCorner = sweepAngle < 0.0F;
		Path cornerPath = path;
		// A negative sweep draws on the oval as given, with the colors reversed so the shade is
		// darkest at the rim. Otherwise the oval grows by shadowSize on each side and the inner
		// wedge is clipped out, which leaves a ring that fades outward.
		if (isInvertedCorner) {
			int colors[] = CORNER_COLORS;
			colors[0] = 0;
			colors[1] = endColor;
			colors[2] = midColor;
			colors[3] = startColor;
		} else {
			cornerPath.rewind();
			cornerPath.moveTo(oval.centerX(), oval.centerY());
			cornerPath.arcTo(oval, startAngle, sweepAngle);
			cornerPath.close();
			float size = shadowSize;
			float inset = -size;
			oval.inset(inset, inset);
			int colors[] = CORNER_COLORS;
			colors[0] = 0;
			colors[1] = startColor;
			colors[2] = midColor;
			colors[3] = endColor;
		}
		float radius = oval.width() / 2.0F;
		if (radius <= 0.0F) {
			return;
		}
		// For a grown oval 40 wide and a shadowSize of 10, the radius of 20 gives stops 0, 0.5,
		// 0.75 and 1, so the fade spans the outer half.
		float innerStop = 1.0F - (float) shadowSize / radius;
		float stops[] = CORNER_STOPS;
		stops[1] = innerStop;
		stops[2] = innerStop + (1.0F - innerStop) / 2.0F;
		cornerPaint.setShader(new RadialGradient(oval.centerX(), oval.centerY(), radius, CORNER_COLORS, stops,
				Shader.TileMode.CLAMP));
		canvas.save();
		canvas.concat(matrix);
		if (!isInvertedCorner) {
			canvas.clipPath(cornerPath, Region.Op.DIFFERENCE);
			canvas.drawPath(cornerPath, clipPaint);
		}
		canvas.drawArc(oval, startAngle, sweepAngle, true, cornerPaint);
		canvas.restore();
	}

	/**
	 * Mutates rect: its top moves up by shadowSize while the bottom stays, so top 10 and bottom 20
	 * with size 5 become 5..20. The gradient runs from transparent at the top to startColor at the
	 * bottom.
	 */
	public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowSize) {
		rect.bottom += shadowSize;
		rect.offset(0.0F, -shadowSize);
		int colors[] = EDGE_COLORS;
		colors[0] = endColor;
		colors[1] = midColor;
		colors[2] = startColor;
		float startX = rect.left;
		float startY = rect.top;
		float endX = rect.left;
		float endY = rect.bottom;
		edgePaint.setShader(new LinearGradient(startX, startY, endX, endY, colors, EDGE_STOPS, android.graphics.Shader.TileMode.CLAMP));
		canvas.save();
		canvas.concat(matrix);
		canvas.drawRect(rect, edgePaint);
		canvas.restore();
	}

	public Paint getShadowPaint() {
		return shadowPaint;
	}

	public void setShadowColor(int color) {
		// Alpha values 68, 20 and 0 out of 255 give the dark, middle and clear shades.
		startColor = ColorUtils.setAlphaComponent(color, 68);
		midColor = ColorUtils.setAlphaComponent(color, 20);
		endColor = ColorUtils.setAlphaComponent(color, 0);
		shadowPaint.setColor(startColor);
	}
}
