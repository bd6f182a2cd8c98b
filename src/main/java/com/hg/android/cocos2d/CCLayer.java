/*
 * Provides a scene-graph layer that fills the window and can receive touch and accelerometer
 * input, plus three subclasses. CCLayer keeps two enable flags and hooks itself into the shared
 * touch dispatcher and shared accelerometer in onEnter, then unhooks in onExit; the setters act at
 * once only while the node is running. CCMultiplexLayer holds a list of layers and attaches one at
 * a time as its child. CCLayerColor draws one colored quad from direct float buffers kept in step
 * with its size and color, and CCLayerGradient overrides the color step to blend two colors across
 * the quad's corners.
 */
package com.hg.android.cocos2d;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGSizeMake;

import android.hardware.Sensor;
import android.opengl.GLES10;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCProtocols.CCBlendProtocol;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CCLayer extends CCNode implements UIAccelerometerDelegate, CCStandardTouchDelegate,
		CCTargetedTouchDelegate {
	/**
	 * When true, the layer registers with the touch dispatcher on entering the stage;
	 * setIsTouchEnabled applies a change at once if the layer is running.
	 */
	protected boolean isTouchEnabled;
	protected boolean isAccelerometerEnabled;

	/**
	 * The single-touch callback returns true for every touch, while the multi-event variant below
	 * returns false; the other callbacks are empty so a subclass overrides only what it needs.
	 */
	@Override
	public boolean ccTouchBegan(final UITouch touch) {
		return true;
	}

	@Override
	public boolean ccTouchBegan(final ArrayList<MotionEvent> events) {
		return false;
	}

	@Override
	public void ccTouchCancelled(final UITouch touch) {
	}

	@Override
	public void ccTouchCancelled(final ArrayList<MotionEvent> events) {
	}

	@Override
	public void ccTouchEnded(final UITouch touch) {
	}

	@Override
	public void ccTouchEnded(final ArrayList<MotionEvent> events) {
	}

	@Override
	public void ccTouchMoved(final UITouch touch) {
	}

	@Override
	public void ccTouchMoved(final ArrayList<MotionEvent> events) {
	}

	@Override
	public void accelerometer(final Sensor sensor, final UIAcceleration acceleration) {}

	@Override
	public void init() {
		// super.init runs first so node defaults exist before the anchor and size are set here.
		// The content size is the window size, so a plain layer covers the screen; setContentSize
		// here reaches a subclass override, such as CCLayerColor's, before that subclass has built
		// its buffers.
		super.init();
		final CGSize s = CCDirector.sharedDirector().winSize();
		anchorPoint_ = CGPointMake(0.5f, 0.5f);
		setContentSize(s);
		setIsRelativeAnchorPoint(false);
		isTouchEnabled = false;
		isAccelerometerEnabled = false;
	}

	public boolean isAccelerometerEnabled() {
		return isAccelerometerEnabled;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}

	@Override
	public void onEnter() {
		// Registration happens before super.onEnter, and removal in onExit happens before
		// super.onExit, so the layer is in the dispatcher only while it is on stage.
		if (isTouchEnabled)
			registerWithTouchDispatcher();
		super.onEnter();
		// receive accelerometer events while on stage
		if (isAccelerometerEnabled)
			UIAccelerometer.sharedAccelerometer().setDelegate(this);
	}

	@Override
	public void onExit() {
		if (isTouchEnabled)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (isAccelerometerEnabled)
			UIAccelerometer.sharedAccelerometer().setDelegate(null);
		super.onExit();
	}

	/**
	 * Registers as a standard multi-event delegate with priority 0; onEnter and setIsTouchEnabled
	 * both go through this method, so an override changes how both register.
	 */
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this, 0);
	}

	public void setIsAccelerometerEnabled(final boolean isAccelerometerEnabled) {
		// An unchanged value does nothing, so repeated calls never set the delegate twice; off
		// stage only the flag changes, and onEnter applies it later.
		if (isAccelerometerEnabled != this.isAccelerometerEnabled) {
			this.isAccelerometerEnabled = isAccelerometerEnabled;
			if (isRunning_)
				if (isAccelerometerEnabled)
					UIAccelerometer.sharedAccelerometer().setDelegate(this);
				else
					UIAccelerometer.sharedAccelerometer().setDelegate(null);
		}
	}

	public void setIsTouchEnabled(final boolean isTouchEnabled) {
		// Same scheme as the accelerometer setter: a redundant call is ignored, and a change made
		// off stage is only recorded for onEnter.
		if (this.isTouchEnabled != isTouchEnabled) {
			this.isTouchEnabled = isTouchEnabled;
			if (isRunning_)
				if (isTouchEnabled)
					registerWithTouchDispatcher();
				else
					CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	public static class CCMultiplexLayer extends CCLayer {
		/**
		 * Index into layers of the layer currently attached as child.
		 */
		int enabledLayer;
		ArrayList<CCLayer> layers;

		public static CCMultiplexLayer layerWithLayers(final CCLayer... layers) {
			final CCMultiplexLayer multiplexLayer = new CCMultiplexLayer();
			multiplexLayer.initWithLayers(layers);
			return multiplexLayer;
		}

		@Override
		public void dealloc() {
			layers.clear();
			super.dealloc();
		}

		public void initWithLayers(final CCLayer... layers) {
			super.init();
			this.layers = new ArrayList<CCLayer>(5);
			// Copies the arguments in order but stops at the first null, so anything after a null
			// is ignored. At least one non-null layer is needed: with none, get(0) below throws
			// IndexOutOfBoundsException.
			for (final CCLayer layer : layers) {
				if (layer == null)
					break;
				this.layers.add(layer);
			}
			enabledLayer = 0;
			addChild(this.layers.get(enabledLayer));
		}

		public void switchTo(final int to) {
			// Detaches the current layer with cleanup, then attaches the one at index to; an index
			// outside the list makes get throw after the old layer is already removed.
			removeChild(layers.get(enabledLayer), true);
			enabledLayer = to;
			addChild(layers.get(enabledLayer));
		}

		public void switchToAndReleaseMe(final int i) {
			removeChild(layers.get(enabledLayer), true);
			// Unlike switchTo, the old slot is set to null so the list no longer holds that layer.
			layers.set(enabledLayer, null);
			enabledLayer = i;
			addChild(layers.get(enabledLayer));
		}

	}

	public static class CCLayerColor extends CCLayer implements CCRGBAProtocol, CCBlendProtocol {
		protected FloatBuffer colors;
		protected ccColor3B color_;
		protected int opacity_;
		/**
		 * RGBA for each of the four vertices, sixteen floats in 0..1, copied into colors for GL.
		 */
		protected float[] squareColors;
		/**
		 * x,y for the triangle strip (0,0),(w,0),(0,h),(w,h) in pixels; only indices 2, 5, 6 and 7
		 * are ever set to nonzero values.
		 */
		protected float[] squareVertices;
		/**
		 * Source and destination factors handed to glBlendFunc.
		 */
		protected int[] blendFunc_;
		protected FloatBuffer vertices;

		public CCLayerColor() {
			super();
			color_ = new ccColor3B();
			squareVertices = new float[8];
			squareColors = new float[16];
			blendFunc_ = new int[2];
		}

		public static <T extends CCLayerColor> T layerWithColor(final Class<T> classInstance, final ccColor4B color) {
			final T colorLayer = NSObject.<T> alloc(classInstance);
			colorLayer.initWithColor(color);
			return colorLayer;
		}

		public static <T extends CCLayerColor> T layerWithColor(final Class<T> classInstance, final ccColor4B color,
				final float width, final float height) {
			final T colorLayer = NSObject.<T> alloc(classInstance);
			colorLayer.initWithColor(color, width, height);
			return colorLayer;
		}

		@Override
		public int[] blendFunc() {
			return blendFunc_;
		}

		/** change height in Points */
		public void changeHeight(final float h) {
			setContentSize(contentSize().width, h);
		}

		/** change width in Points */
		public void changeWidth(final float w) {
			setContentSize(w, contentSize().height);
		}

		/** change width and height in Points */
		public void changeWidth(final float w, final float h) {
			setContentSize(CGSizeMake(w, h));
		}

		@Override
		public ccColor3B color() {
			return color_;
		}

		@Override
		public void draw() {
			// Needed states: GL_VERTEX_ARRAY, GL_COLOR_ARRAY
			// Unneeded states: GL_TEXTURE_2D, GL_TEXTURE_COORD_ARRAY
			GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GL10.GL_TEXTURE_2D);

			// Both pointers read from position 0; the update methods reset each buffer's position
			// after writing so this holds.
			GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
			GLES10.glColorPointer(4, GL10.GL_FLOAT, 0, colors);

			// Blending is changed only when needed and restored after. With the default pair
			// (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) and opacity 255 nothing changes; with opacity 128
			// the source becomes GL_SRC_ALPHA so vertex alpha fades the color; any custom pair is
			// applied as given.
			boolean newBlend = false;
			if (blendFunc_[0] == CCMacros.CC_BLEND_SRC && blendFunc_[1] == CCMacros.CC_BLEND_DST) {
				if (opacity_ != 255) {
					newBlend = true;
					GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
			} else {
				newBlend = true;
				GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
			}

			GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			// Restores the default pair so nodes drawn after this one see it.
			if (newBlend) {
				GLES10.glBlendFunc(CCMacros.CC_BLEND_SRC, CCMacros.CC_BLEND_DST);
			}

			// Re-enables the texture states switched off above, since other drawing relies on
			// them.
			GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GL10.GL_TEXTURE_2D);
			// restore default color
			GLES10.glColor4f(1, 1, 1, 1);

		}

		/**
		 * Initializes the layer with a color and the size of the screen.
		 */
		public void initWithColor(final ccColor4B color) {
			final CGSize s = CCDirector.sharedDirector().winSize();
			initWithColor(color, s.width, s.height);
		}

		/** initializes the layer with color, width and height in Points */
		public void initWithColor(final ccColor4B color, final float w, final float h) {
			// Runs CCLayer.init, whose setContentSize call reaches the override below while
			// vertices is still null, which is why that override checks for null.
			super.init();
			blendFunc_[0] = CCMacros.CC_BLEND_SRC;
			blendFunc_[1] = CCMacros.CC_BLEND_DST;

			color_.r = color.r;
			color_.g = color.g;
			color_.b = color.b;
			opacity_ = color.a;

			// Clears the vertex array, since later only the w and h entries are written and the
			// origin corner must stay at 0,0.
			for (int i = 0; i < squareVertices.length; i++)
				squareVertices[i] = 0.0f;

			// Direct buffers in native byte order, as GL reads them: 8 floats times 32 bits over 8
			// gives 32 bytes, and 16 floats gives 64 bytes.
			vertices = ByteBuffer.allocateDirect(8 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colors = ByteBuffer.allocateDirect(16 * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();

			// updateColor must follow buffer allocation so the colors reach the new buffer;
			// setContentSize then fills vertices.
			updateColor();
			setContentSize(CGSizeMake(w, h));
		}

		@Override
		public int opacity() {
			return opacity_;
		}

		@Override
		public void setBlendFunc(final int[] blendFunc) {
			// Keeps the caller's array itself, so later writes to that array change how the layer
			// draws.
			this.blendFunc_ = blendFunc;
		}

		@Override
		public void setColor(final int r, final int g, final int b) {
			this.color_.set(r, g, b);
			updateColor();
		}

		@Override
		public void setColor(final ccColor3B color) {
			setColor(color.r, color.g, color.b);
		}

		@Override
		public void setContentSize(final float w, final float h) {
			// Quad vertex coordinates in pixels
			squareVertices[2] = w * CCMacros.CC_CONTENT_SCALE_FACTOR();
			// Points are scaled to pixels by the content scale factor: with factor 2, w = 160
			// gives an x of 320.
			squareVertices[5] = h * CCMacros.CC_CONTENT_SCALE_FACTOR();
			squareVertices[6] = w * CCMacros.CC_CONTENT_SCALE_FACTOR();
			squareVertices[7] = h * CCMacros.CC_CONTENT_SCALE_FACTOR();

			// Null while CCLayer.init runs. Position is reset so the next put overwrites from the
			// start and glVertexPointer reads from 0.
			if (vertices != null) {
				vertices.put(squareVertices);
				vertices.position(0);
			}

			super.setContentSize(w, h);
		}

		@Override
		public void setContentSize(final CGSize size) {
			setContentSize(size.width, size.height);
		}

		@Override
		public void setOpacity(final int opacity) {
			this.opacity_ = opacity;
			updateColor();
		}

		/** Not supported; does nothing. */
		@Override
		public void setOpacityModifyRGB(final boolean boolean1) {
		}

		protected void updateColor() {
			// Color using Buffer
			for (int i = 0; i < squareColors.length; i++) {
				// Index modulo 4 picks the channel, repeating r,g,b,a for all four vertices; r =
				// 255 and opacity 128 give 1.0 and about 0.502.
				final int mod = i % 4;
				if (mod == 0)
					squareColors[i] = color_.r / 255.0f;
				else if (mod == 1)
					squareColors[i] = color_.g / 255.0f;
				else if (mod == 2)
					squareColors[i] = color_.b / 255.0f;
				else
					squareColors[i] = opacity_ / 255.0f;
			}

			// Null before initWithColor allocates it; the values still stay in squareColors.
			if (colors != null) {
				colors.put(squareColors);
				colors.position(0);
			}

		}
	}

	public static class CCLayerGradient extends CCLayerColor {
		protected int endOpacity_;
		/**
		 * Start alpha is kept apart from opacity_, which initWithColor forces to 255 and which
		 * updateColor then uses as an overall multiplier.
		 */
		protected int startOpacity_;
		protected ccColor3B endColor_ = new ccColor3B();
		protected CGPoint vector_ = new CGPoint();

		public static <T extends CCLayerGradient> T layerWithColor(final Class<T> classInstance,
				final ccColor4B start, final ccColor4B end) {
			final T colorLayer = NSObject.<T> alloc(classInstance);
			colorLayer.initWithColor(start, end);
			return colorLayer;
		}

		public static <T extends CCLayerGradient> T layerWithColor(final Class<T> classInstance,
				final ccColor4B start, final ccColor4B end, final float alongVector_x, final float alongVector_y) {
			final T colorLayer = NSObject.<T> alloc(classInstance);
			colorLayer.initWithColor(start, end, alongVector_x, alongVector_y);
			return colorLayer;
		}

		/** End color of the gradient */
		public ccColor3B endColor() {
			return endColor_;
		}

		/** End Opacity for the color for the gradient */
		public int endOpacity() {
			return endOpacity_;
		}

		/** initializes the layer with a vertical gradient from start to end */
		public void initWithColor(final ccColor4B start, final ccColor4B end) {
			// Vector (0, -1) puts the start color at the top and the end color at the bottom, as
			// traced in updateColor.
			initWithColor(start, end, 0.0f, -1.0f);
		}

		public void initWithColor(final ccColor4B start, final ccColor4B end, final float alongVector_x,
				final float alongVector_y) {
			endColor_.r = end.r;
			endColor_.g = end.g;
			endColor_.b = end.b;
			endOpacity_ = end.a;

			startOpacity_ = start.a;

			vector_.x = alongVector_x;
			vector_.y = alongVector_y;

			// Initializes the CCLayer with a gradient between start and end in the direction of the vector.
			start.a = 255;

			// start.a was just set to 255 on the caller's object, so opacity_ becomes 255 and the
			// given start alpha lives only in startOpacity_. The fields are set before this call
			// because it runs updateColor, which reads the vector and end values.
			this.initWithColor(start);
		}

		/** End color of the gradient */
		public void setEndColor(final ccColor3B colorEnd) {
			endColor_.set(colorEnd);
			updateColor();
		}

		/** End Opacity for the color for the gradient */
		public void setEndOpacity(final int anOpacity) {
			this.endOpacity_ = anOpacity;
			updateColor();
		}

		public void setStartColor(final ccColor3B colorStart) {
			// The start color is the inherited color_, so this goes through setColor, which calls
			// the overridden updateColor.
			setColor(colorStart);
		}

		/** Start Opacity for the color for the gradient */
		public void setStartOpacity(final int anOpacity) {
			this.startOpacity_ = anOpacity;
			updateColor();
		}

		/** Direction of the gradient. Optional. Default: vertical gradient */
		public void setVector(final float x, final float y) {
			vector_.set(x, y);
			updateColor();
		}

		/** Direction of the gradient. Optional. Default: vertical gradient */
		public void setVector(final CGPoint pt) {
			setVector(pt.x, pt.y);
		}

		/** Starting color for the gradient */
		public ccColor3B startColor() {
			return color_;
		}

		/** Start Opacity for the color for the gradient */
		public int startOpacity() {
			return startOpacity_;
		}

		@Override
		protected void updateColor() {
			super.updateColor();

			// A zero-length vector returns here, leaving the flat colors super.updateColor already
			// wrote.
			final float h = (float) Math.sqrt(vector_.x * vector_.x + vector_.y * vector_.y);
			if (h == 0)
				return;

			// Each corner weight on S is (c ± u ± v)/(2c) with unit vector (u,v). For (0,-1):
			// bottom corners get (1.414 - 1)/2.828 ≈ 0.146, top corners ≈ 0.854, so the top is
			// mostly start and the bottom mostly end.
			final double c = Math.sqrt(2.0);
			final float u = vector_.x / h;
			final float v = vector_.y / h;

			// opacity_ scales both alphas: start opacity 200 with opacity 128 gives (int)(200 ×
			// 0.502) = 100.
			final float opacityf = opacity_ / 255.0f;

			final ccColor4B S = new ccColor4B(color_.r, color_.g, color_.b, (int) (startOpacity_ * opacityf));
			final ccColor4B E = new ccColor4B(endColor_.r, endColor_.g, endColor_.b, (int) (endOpacity_ * opacityf));

			// (-1, -1)
			squareColors[0] = (float) (E.r + (S.r - E.r) * ((c + u + v) / (2.0 * c)));
			squareColors[1] = (float) (E.g + (S.g - E.g) * ((c + u + v) / (2.0 * c)));
			squareColors[2] = (float) (E.b + (S.b - E.b) * ((c + u + v) / (2.0 * c)));
			squareColors[3] = (float) (E.a + (S.a - E.a) * ((c + u + v) / (2.0 * c)));
			// (1, -1)
			squareColors[4] = (float) (E.r + (S.r - E.r) * ((c - u + v) / (2.0 * c)));
			squareColors[5] = (float) (E.g + (S.g - E.g) * ((c - u + v) / (2.0 * c)));
			squareColors[6] = (float) (E.b + (S.b - E.b) * ((c - u + v) / (2.0 * c)));
			squareColors[7] = (float) (E.a + (S.a - E.a) * ((c - u + v) / (2.0 * c)));
			// (-1, 1)
			squareColors[8] = (float) (E.r + (S.r - E.r) * ((c + u - v) / (2.0 * c)));
			squareColors[9] = (float) (E.g + (S.g - E.g) * ((c + u - v) / (2.0 * c)));
			squareColors[10] = (float) (E.b + (S.b - E.b) * ((c + u - v) / (2.0 * c)));
			squareColors[11] = (float) (E.a + (S.a - E.a) * ((c + u - v) / (2.0 * c)));
			// (1, 1)
			squareColors[12] = (float) (E.r + (S.r - E.r) * ((c - u - v) / (2.0 * c)));
			squareColors[13] = (float) (E.g + (S.g - E.g) * ((c - u - v) / (2.0 * c)));
			squareColors[14] = (float) (E.b + (S.b - E.b) * ((c - u - v) / (2.0 * c)));
			squareColors[15] = (float) (E.a + (S.a - E.a) * ((c - u - v) / (2.0 * c)));

			// GL_FLOAT colors are in the range 0..1
			for (int i = 0; i < squareColors.length; i++)
				squareColors[i] /= 255.0f;

			if (colors != null) {
				// super.updateColor already wrote and reset this buffer, so these values replace
				// its flat colors from index 0.
				colors.position(0);
				colors.put(squareColors);
				colors.position(0);
			}
		}

		/** Direction of the gradient. Optional. Default: vertical gradient */
		public CGPoint vector() {
			return vector_;
		}
	}
}
