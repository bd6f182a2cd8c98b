/*
 * Creates white TTF labels through many static aliases, all of which end in one of three create
 * overloads, and can add an outline sprite behind the text. Once the label's own texture is
 * rendered, setStroke derives a stroke width from the font size and draws the same string with a
 * stroking paint into an alpha-only texture of the same size. After that, setString and setOpacity
 * rebuild or update the outline so it keeps matching the text. The wrap-at-width path first
 * measures the wrapped height with wrappedHeight and then builds a fixed box.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;

/**
 * A text label (a CCLabelTTF) built by size rule:
 * <ul>
 * <li>no size: the texture fits the text;</li>
 * <li>a width only: the text wraps at that width and the height fits the lines;</li>
 * <li>width and height: a fixed box.</li>
 * </ul>
 * A trailing colour draws an outline of the text in that colour behind it; null draws none. The
 * text itself is white, so setColor tints the text and leaves the outline as it is.
 */
public class LabelFactory extends CCLabelTTF {

	/** Outline width as a share of the font size. */
	private static final float STROKE_SHARE = 1f / 8f;

	/**
	 * The outline sprite, a child at z -1. It is null when the label was made without an outline
	 * colour, and every method checks for that before using it.
	 */
	protected CCSprite stroke;
	/**
	 * Stroke width in the same units as fontSize_. It is fixed when the outline is created and
	 * reused each time the text changes.
	 */
	private float strokeWidth;

	/**
	 * Does no initialisation. The factories call an initWithString overload before setStroke,
	 * which needs the font size and texture that call sets up.
	 */
	public LabelFactory() {
	}

	// Text-sized labels.

	public static LabelFactory create(String text, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		LabelFactory label = new LabelFactory();
		label.initWithString(text, font, size);
		label.setStroke(strokeColor);
		return label;
	}

	public static LabelFactory createLabel(String text, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, font, size, strokeColor);
	}

	public static LabelFactory labelWithText(String text, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, font, size, strokeColor);
	}

	// Fixed boxes.

	public static LabelFactory create(String text, float width, float height, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		LabelFactory label = new LabelFactory();
		label.initWithString(text, CGGeometry.CGSizeMake(width, height), align, font, size);
		label.setStroke(strokeColor);
		return label;
	}

	public static LabelFactory create(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, align, font, size, null);
	}

	public static LabelFactory createLabel(String text, float width, float height, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, height, align, font, size, strokeColor);
	}

	public static LabelFactory createLabel(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, align, font, size, null);
	}

	/**
	 * The only factory that takes a font name instead of a Typeface, and it never adds an outline.
	 */
	public static LabelFactory createLabel(String text, float width, float height, Paint.Align align, String fontName, int size) {
		LabelFactory label = new LabelFactory();
		label.initWithString(text, CGGeometry.CGSizeMake(width, height), align, fontName, size);
		return label;
	}

	public static LabelFactory createLabelSprite(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, align, font, size, null);
	}

	public static LabelFactory createPlain(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, align, font, size, null);
	}

	public static LabelFactory createSizedLabel(String text, float width, float height, Paint.Align align, Typeface font, int size) {
		return create(text, width, height, align, font, size, null);
	}

	public static LabelFactory createColored(String text, float width, float height, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, height, align, font, size, strokeColor);
	}

	public static LabelFactory createColoredLabel(String text, float width, float height, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, height, align, font, size, strokeColor);
	}

	// Wrapped at a width, as high as the lines need.

	public static LabelFactory create(String text, float width, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, wrappedHeight(text, width, font, size), align, font, size, strokeColor);
	}

	public static LabelFactory create(String text, float width, Paint.Align align, Typeface font, int size) {
		return create(text, width, align, font, size, null);
	}

	public static LabelFactory createLabel(String text, float width, Paint.Align align, Typeface font, int size) {
		return create(text, width, align, font, size, null);
	}

	public static LabelFactory createWrappedLabel(String text, float width, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, align, font, size, strokeColor);
	}

	public static LabelFactory createWithColor(String text, float width, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, align, font, size, strokeColor);
	}

	public static LabelFactory createWithStroke(String text, float width, Paint.Align align, Typeface font, int size, CCTypes.ccColor3B strokeColor) {
		return create(text, width, align, font, size, strokeColor);
	}

	/** The height, in points, of the text wrapped at the width. */
	static float wrappedHeight(String text, float width, Typeface font, int size) {
		// Measures in pixels and converts back. With a scale factor of 2, a width of 100 and a
		// size of 20, the layout wraps at 200 pixels with 40-pixel text, and a layout 96 pixels
		// high gives 48.
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTypeface(font);
		paint.setTextSize(size * scale);
		// Alignment does not change the height, so left alignment is used whatever the label's own
		// alignment is. The width is truncated to whole pixels.
		StaticLayout layout = new StaticLayout(text, paint, (int) (width * scale),
				Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		return layout.getHeight() / scale;
	}

	private void setStroke(CCTypes.ccColor3B strokeColor) {
		if (strokeColor == null) {
			return;
		}
		// One eighth of the font size, but never under 1: size 24 gives 3, and size 6 gives 0.75,
		// which is raised to 1.
		strokeWidth = Math.max(1f, fontSize_ * STROKE_SHARE);
		stroke = CCSprite.spriteWithTexture(strokeTexture());
		stroke.setAnchorPoint(0, 0);
		stroke.setPosition(0, 0);
		// The texture holds only alpha, so this sprite colour becomes the outline colour, and
		// tinting the label later leaves the outline alone.
		stroke.setColor(strokeColor);
		// Starts at the label's current opacity; setOpacity keeps the two in step after that.
		stroke.setOpacity(opacity());
		addChild(stroke, -1);
	}

	/**
	 * The outline of the current text, laid out like the text's own texture (same size, wrap
	 * width and alignment) so that it lies exactly under it.
	 */
	private CCTexture2D strokeTexture() {
		CCTexture2D textTexture = texture();
		// The outline bitmap takes the text texture's pixel size and content size, so both
		// textures map onto their sprites the same way.
		int pixelsWide = textTexture.pixelsWide();
		int pixelsHigh = textTexture.pixelsHigh();
		CGGeometry.CGSize size = textTexture.contentSizeInPixels();

		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTypeface(fontName_);
		paint.setTextSize(fontSize_);
		paint.setStyle(Paint.Style.STROKE);
		// A round join avoids spikes where the thick stroke turns sharp glyph corners.
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(strokeWidth);

		Layout.Alignment align;
		// Only RIGHT maps to the opposite edge. LEFT maps to normal, and CENTER or any other value
		// centres the lines.
		if (alignment_ == Paint.Align.LEFT) {
			align = Layout.Alignment.ALIGN_NORMAL;
		} else if (alignment_ == Paint.Align.RIGHT) {
			align = Layout.Alignment.ALIGN_OPPOSITE;
		} else {
			align = Layout.Alignment.ALIGN_CENTER;
		}
		// The wrap width is the text texture's content width, held at 1 or more so a zero width is
		// never passed to the layout.
		StaticLayout layout = new StaticLayout(string_, paint, Math.max(1, (int) size.width), align, 1, 0, true);

		Bitmap bitmap = Bitmap.createBitmap(pixelsWide, pixelsHigh, Bitmap.Config.ALPHA_8);
		bitmap.eraseColor(0);
		layout.draw(new Canvas(bitmap));

		CCTexture2D texture = new CCTexture2D();
		texture.initWithData(bitmap, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8,
				pixelsWide, pixelsHigh, CGGeometry.CGSizeMake(size.width, size.height));
		return texture;
	}

	@Override
	public void setString(String label) {
		// The superclass must update first, because strokeTexture reads texture() and string_,
		// which must already describe the new text.
		super.setString(label);
		if (stroke != null) {
			CCTexture2D texture = strokeTexture();
			stroke.setTexture(texture);
			// The texture rect is reset because the new text can change the texture's size.
			stroke.setTextureRect(CGGeometry.CGRectMake(0, 0, texture.contentSize().width, texture.contentSize().height));
		}
	}

	@Override
	public void setOpacity(int opacity) {
		super.setOpacity(opacity);
		if (stroke != null) {
			stroke.setOpacity(opacity);
		}
	}
}
