package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

/**
 * CCAtlasNode is a subclass of CCNode that implements the CCRGBAProtocol and
 * CCTextureProtocol protocol
 * 
 * It knows how to render a TextureAtlas object. If you are going to render a
 * TextureAtlas consider subclassing CCAtlasNode (or a subclass of
 * CCAtlasNode)
 * 
 * All features from CCNode are valid, plus the following features:
 * - opacity and RGB colors
 * 
 */
public class CCAtlasNode extends CCNode implements CCProtocols.CCRGBAProtocol, CCProtocols.CCTextureProtocol
{

	/**
	 * texture atlas
	 */
	protected CCTextureAtlas textureAtlas_;
	/**
	 * chars per row
	 */
	protected int itemsPerRow_;
	/**
	 * chars per column
	 */
	protected int itemsPerColumn_;
	/**
	 * width of each char
	 */
	protected int itemWidth_;
	/**
	 * height of each char
	 */
	protected int itemHeight_;

	/**
	 * blend function
	 */
	protected int[] blendFunc_ = new int [2];

	/**
	 * color for RGB
	 */
	protected CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
	protected CCTypes.ccColor3B colorUnmodified_ = new CCTypes.ccColor3B();

	/**
	 * opacity
	 */
	protected int opacity_;
	/**
	 * whether or not the Texture were opacity modified by color. if YES, then it
	 * will change the opacity value of the RGB values too. Texture was
	 * modified by color, The color will always be pre-multiplied to the RGB
	 * values.
	 */
	protected boolean opacityModifyRGB_;

	/**
	 * creates an CCAtlasNode with an Atlas file the width and height of each
	 * item and the quantity of items to render.
	 */
	public static <T extends CCAtlasNode> T atlasWithTileFile(Class<T> atlasNodeClass, String tile, int w, int h, int c)
	{
		// Reflective allocation lets the same factory build any subclass; the returned node is
		// initialised from the tile file but never retained a second time here.
		T atlas = NSObject.alloc(atlasNodeClass);
		atlas.initWithTileFile(tile, w, h, c);
		return atlas;
	}




	@Override
	public int[] blendFunc()
	{
		return blendFunc_;
	}

	@Override
	public CCTypes.ccColor3B color()
	{
		// With premultiplied colors, color_ holds the opacity-scaled value, so the caller gets
		// back the color it set.
		if(opacityModifyRGB_)
			return colorUnmodified_;
		return color_;
	}

	/**
	 * updates the Atlas (indexed vertex array). Shall be overriden in
	 * subclasses
	 */
	public void updateAtlasValues()
	{
		throw new UnsupportedOperationException("CCAtlasNode:Abstract: updateAtlasValue not overriden");
	}

	/**
	 * This is the opengl draw method for CCAtlasNode. This method can be used
	 * to draw any CCAtlasNode subclass.
	 */
	@Override
	public void draw()
	{
		GLES10.glDisableClientState( GLES10.GL_COLOR_ARRAY );

		GLES10.glColor4f(color_.r / 255.0f, color_.g / 255.0f, color_.b / 255.0f, opacity_ / 255.0f);

		// only switch the blend function when it differs from the default one
		boolean newBlend = false;

		// The values 1 and 771 are GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the default blend state, so
		// GL state is only touched when a custom pair is set.
		newBlend = blendFunc_[0] != 1 || blendFunc_[1] != 771;

		if(newBlend)
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);

		textureAtlas_.drawQuads();

		// Restores the default pair so later nodes drawing with the default function see the state
		// they expect.
		if(newBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		// Color array is re-enabled because draw turned it off to use the single glColor4f tint
		// for every quad.
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
	}


	private void calculateMaxItems()
	{
		CGGeometry.CGSize s = textureAtlas_.texture().contentSizeInPixels();
		// Integer division drops partial cells: a 100 px tall texture with 32 px items gives 3
		// items per column.
		itemsPerColumn_ = (int) (s.height / itemHeight_);
		itemsPerRow_ = (int) (s.width / itemWidth_);
	}

	@Override
	public void dealloc()
	{
		textureAtlas_.release();
		super.dealloc();
	}


	public boolean doesOpacityModifyRGB()
	{
		return opacityModifyRGB_;
	}

	public void initWithTileFile(String tile, int w, int h, int c)
	{
		super.init();

		// Item size is stored in pixels, e.g. 16 points at scale factor 2 becomes 32, to match the
		// pixel size used by calculateMaxItems.
		itemWidth_ = (int) (w * CCMacros.CC_CONTENT_SCALE_FACTOR());
		itemHeight_ = (int) (h * CCMacros.CC_CONTENT_SCALE_FACTOR());
		opacity_ = 255;
		color_.set(CCTypes.ccWHITE);
		colorUnmodified_.set(CCTypes.ccWHITE);
		opacityModifyRGB_ = true;

		// blend function
		blendFunc_[0] = GLES10.GL_ONE;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;

		// texture
		CCTextureAtlas atlas = new CCTextureAtlas();
		atlas.initWithFile(tile, c);
		this.setTextureAtlas(atlas);
		// Together with the retain inside setTextureAtlas the atlas is retained twice here, while
		// dealloc releases it once.
		textureAtlas_.retain();

		if(textureAtlas_ == null)
			CCMacros.CCLOG("cocos2d: Could not initialize CCAtlasNode. Invalid Texture");

		// Must run after the atlas exists, since both updates read the atlas texture and would
		// fail on a null atlas.
		updateBlendFunc();
		updateOpacityModifyRGB();

		// Runs last because it needs the scaled item size and the loaded texture.
		calculateMaxItems();
	}



	@Override
	public int opacity()
	{
		return opacity_;
	}


	@Override
	public void setBlendFunc(int[] b)
	{
		// The array is shared with the caller rather than copied, so later changes to it affect
		// drawing.
		blendFunc_ = b;
	}

	@Override
	public void setColor(int r, int g, int b)
	{

		color_.set(r, g, b);
		colorUnmodified_.set(r, g, b);

		if(opacityModifyRGB_)
		{
			// Premultiplies by opacity with integer math, e.g. r 200 at opacity 128 gives
			// 200*128/255 = 100.
			color_.set(r * opacity_ / 255, g * opacity_ / 255, b * opacity_ / 255);
		}
	}
	
	@Override
	public void setColor(CCTypes.ccColor3B color)
	{
		setColor(color.r, color.g, color.b);
	}


	@Override
	public void setOpacity(int anOpacity)
	{
		opacity_ = anOpacity;
		// special opacity for premultiplied textures
		if(opacityModifyRGB_)
			setColor(colorUnmodified_);
	}



	@Override
	public void setOpacityModifyRGB(boolean modify)
	{
		CCTypes.ccColor3B oldColor;
		// The color is copied before the flag flips, because color() picks its source by that
		// flag.
		oldColor = new CCTypes.ccColor3B(color());
		opacityModifyRGB_ = modify;
		setColor(oldColor);
	}


	@Override
	public void setTexture(CCTexture2D texture)
	{
		textureAtlas_.setTexture(texture);
		// A new texture may differ in premultiplied alpha, so blend and color mode are re-derived
		// from it.
		updateBlendFunc();
		updateOpacityModifyRGB();
	}


	/**
	 * sets and retains the texture atlas
	 */
	public void setTextureAtlas(CCTextureAtlas atlas)
	{
		textureAtlas_ = (CCTextureAtlas) atlas.retain();
	}


	@Override
	public CCTexture2D texture()
	{
		return textureAtlas_.texture();
	}

	/**
	 * texture atlas
	 */
	public CCTextureAtlas textureAtlas()
	{
		return textureAtlas_;
	}

	public void updateBlendFunc()
	{
		// Only non-premultiplied textures switch to GL_SRC_ALPHA; otherwise the current pair is
		// kept unchanged.
		if(!textureAtlas_.texture().hasPremultipliedAlpha())
		{
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		}
	}

	public void updateOpacityModifyRGB()
	{
		opacityModifyRGB_ = textureAtlas_.texture().hasPremultipliedAlpha();
	}

}
