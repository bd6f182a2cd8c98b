package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * CCTexture2D class.
 * This class allows to easily create OpenGL ES 2D textures from images, text or raw data.
 * The created CCTexture2D object will always have power-of-two dimensions.
 * Depending on how you create the CCTexture2D object, the actual image area of the texture might be smaller than the texture dimensions
 * i.e. "contentSize" != (pixelsWide, pixelsHigh) and (maxS, maxT) != (1.0, 1.0).
 */
public class CCTexture2D extends NSObject {

	// opengl name
	int[] name_ = new int[1];
	// size in pixels
	CGGeometry.CGSize size_;
	// width in pixels
	int width_;
	// height in pixels
	int height_;
	// texture format
	Texture2DPixelFormat format_;
	// vertex coordinate, 0.0 -> 1.0
	float maxS_;
	// vertex coordinate, 0.0 -> 1.0
	float maxT_;
	// whether or not the texture row is dirty
	boolean _isDirty;
	// has premultiplied alpha
	boolean hasPremultipliedAlpha_;

	// Default Texture format:
	// RGBA8888
	public static final Texture2DPixelFormat kTexture2DPixelFormat_Default = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;

	private static Texture2DPixelFormat defaultAlphaPixelFormat = kTexture2DPixelFormat_Default;
	private static TexturePreMultiplied premultipliedAlpha = TexturePreMultiplied.kTexturePreMultipliedDefault;
	
    public enum Texture2DPixelFormat {
        kTexture2DPixelFormat_Automatic,
    	kTexture2DPixelFormat_RGBA8888,
        kTexture2DPixelFormat_RGB565,
        kTexture2DPixelFormat_A8,
        kTexture2DPixelFormat_RGBA4444,
        kTexture2DPixelFormat_RGB5A1;
        
		public Bitmap.Config toBitmapConfig() {
			switch (this) {
				case kTexture2DPixelFormat_A8:
					return Bitmap.Config.ALPHA_8;
				case kTexture2DPixelFormat_RGB565:
					return Bitmap.Config.RGB_565;
				case kTexture2DPixelFormat_RGBA4444:
					return Bitmap.Config.ARGB_4444;
				case kTexture2DPixelFormat_RGBA8888:
					return Bitmap.Config.ARGB_8888;
				default:
					throw new UnsupportedOperationException("Invalid pixel format");
			}
		}        
    };
    
    public enum TexturePreMultiplied {
    	kTexturePreMultipliedDefault,
    	kTexturePreMultipliedFalse,
    	kTexturePreMultipliedTrue
    }

	/**
	 * Premultiplied alpha information for textures that are loaded from a file.
	 */
	public static TexturePreMultiplied PreMultipliedAlpha(){
		return CCTexture2D.premultipliedAlpha;
	}


	public static Texture2DPixelFormat defaultAlphaPixelFormat(){
		return CCTexture2D.defaultAlphaPixelFormat;
	}

	/**
	 * Sets the default pixel format for images that have an alpha channel.
	 */
	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format){
		CCTexture2D.defaultAlphaPixelFormat = format;
	}

	/**
	 * Sets how premultiplied alpha is determined for textures loaded from images.
	 */
	public static void setLoadWithPreMultipliedAlpha(
			TexturePreMultiplied loadWithPreMultipliedAlpha) {
		premultipliedAlpha = loadWithPreMultipliedAlpha;
	}

	/**
	 * Pixel format of the texture.
	 */
	public Texture2DPixelFormat pixelFormat(){
		return format_;
	}

	/**
	 * Width in pixels.
	 */
	public int pixelsWide(){
		return width_;
	}

	/**
	 * Height in pixels.
	 */
	public int pixelsHigh(){
		return height_;
	}

	/**
	 * Texture name.
	 */
	public int name(){
		return name_[0];
	}

	/**
	 * Content size.
	 */
	public CGGeometry.CGSize contentSize(){
		CGGeometry.CGSize ret = CGGeometry.CGSizeMake(0, 0);
		ret.width = size_.width / CCMacros.CC_CONTENT_SCALE_FACTOR();
		ret.height = size_.height / CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		return ret;
	}

	/**
	 * Texture content size.
	 */
	public CGGeometry.CGSize contentSizeInPixels(){
		return size_;
	}

	/**
	 * Texture max S.
	 */
	public float maxS(){
		return maxS_;
	}

	/**
	 * Texture max T.
	 */
	public float maxT(){
		return maxT_;
	}

	/**
	 * Whether or not the texture has their Alpha premultiplied.
	 */
	public boolean hasPremultipliedAlpha(){
		return hasPremultipliedAlpha_;
	}
	
	TexturePreMultiplied preMulitpliedAlhpaValue_;
	
	public TexturePreMultiplied preMulitpliedAlhpaValue() {
		return preMulitpliedAlhpaValue_;
	}

	/**
	 * Gets/Sets the dirty flag indicating that
	 * the content of the texture has been modified.
	 */
	public boolean isDirty(){
		return _isDirty;
	}
	public void setIsDirty(boolean value){

		_isDirty = value;
	}

	/**
	 * Initializes with a texture2d with data.
	 */
	public void initWithData(Bitmap bitmap, Texture2DPixelFormat pixelFormat, int pixelsWide, int pixelsHigh,
			CGGeometry.CGSize size){

		// generate a new texture name
		GLES10.glGenTextures(1, name_, 0);
		// ...and make it active ("bind" it)
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_[0]);
		// set default parameters
		setAntiAliasTexParameters();
		// copy the image data
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

		size_ = size;
		width_ = pixelsWide;
		height_ = pixelsHigh;
		format_ = pixelFormat;
		// maxS and maxT are the fraction of the power-of-two texture that the image covers, e.g. a
		// 100-pixel width in a 128-pixel texture gives 0.78125.
		maxS_ = size_.width / pixelsWide;
		maxT_ = size_.height / pixelsHigh;

		hasPremultipliedAlpha_ = false;
		preMulitpliedAlhpaValue_ = premultipliedAlpha;
	}

	/**
	 * Initializes a texture from a bitmap.
	 */
	public void initWithImage(Bitmap bitmap){
		
		boolean hasAlpha = bitmap.hasAlpha();

		Texture2DPixelFormat pixelFormat;
		// check if it's A8
		Bitmap.Config config = bitmap.getConfig();
		// A bitmap with no reported config is treated as ARGB_8888.
		if (config == null) { // unknown config?
			config = Bitmap.Config.ARGB_8888;
		} 

		if (config == Bitmap.Config.ALPHA_8) {
			pixelFormat = Texture2DPixelFormat.kTexture2DPixelFormat_A8;
		} else if (hasAlpha || config == Bitmap.Config.ARGB_4444 ||
				config == Bitmap.Config.ARGB_8888 || config == Bitmap.Config.RGB_565) {
			pixelFormat = defaultAlphaPixelFormat();
		} else {
			CCMacros.CCLOG("cocos2d: CCTexture2D: Using RGB565 texture since image has no alpha");
			pixelFormat = Texture2DPixelFormat.kTexture2DPixelFormat_RGB565;
		}
		
		Bitmap.Config targetConfig = pixelFormat.toBitmapConfig();
		
		CGGeometry.CGSize imageSize = CGGeometry.CGSizeMake(bitmap.getWidth(), bitmap.getHeight());
		
		// Round size up to power-of-two
		int width = (int) imageSize.width;
		// A width that is already a power of two, or exactly 1, is kept; otherwise it is doubled
		// up to the next power, e.g. 100 becomes 128 and 200 becomes 256.
		if (width != 1 && ((width & (width-1)) != 0)) {
			int i = 1;
			while (i < width) {
				i *= 2;
			}
			width = i;
		}

		int height = (int) imageSize.height;
		if (height != 1 && ((height & (height - 1)) != 0)) {
			int i = 1;
			while (i < height) {
				i *= 2;
			}
			height = i;
		}
		
		Bitmap finalBitmap = bitmap;
		// If the size was rounded up or the config differs, the bitmap is redrawn into a new one
		if(width != (int) imageSize.width || height != (int) imageSize.height
				|| targetConfig != config){

			finalBitmap = Bitmap.createBitmap(width, height, targetConfig);
			Canvas canvas = new Canvas(finalBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			
			initWithData(finalBitmap, pixelFormat, width, height, imageSize);
			
			// The padded copy can be recycled once uploaded because GL now holds its pixels; the
			// caller's bitmap is left untouched.
			finalBitmap.recycle();
		} else {
			
			initWithData(bitmap, pixelFormat, width, height, imageSize);
		}
		
		// This runs after initWithData, so it overrides the false set there. In default mode,
		// premultiplication follows whether the source bitmap reports alpha.
		switch(premultipliedAlpha) {
			case kTexturePreMultipliedTrue:
				hasPremultipliedAlpha_ = true;
				break;
			case kTexturePreMultipliedFalse:
				hasPremultipliedAlpha_ = false;
				break;
			case kTexturePreMultipliedDefault:
				hasPremultipliedAlpha_ = hasAlpha;
				break;
		}
	}

	/** Initializes a texture from a string with typeface and font size, centered,
	* sized to fit the text.
	*/
	public void initWithString( String string, Typeface typeface, float fontSize)
	{
		Paint p = new Paint();
		p.setTextSize(fontSize);
		p.setAntiAlias(true);
		p.setTypeface(typeface);
		
		TextPaint pt = new TextPaint(p);
		// The layout width is the measured text width, so a string without line breaks is laid out
		// as a single line.
		StaticLayout allline = new StaticLayout(string, pt, (int) p.measureText(string), 
												Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		 
		this.initWithString(string, 
				CGGeometry.CGSizeMake(allline.getWidth(), allline.getHeight()),
				Paint.Align.CENTER, typeface, fontSize);
	}


	/** Initializes a texture from a string with dimensions, alignment, typeface and font size 
	 */
	public void initWithString(String string, CGGeometry.CGSize dimensions, Paint.Align alignment, 
			Typeface typeface, float fontSize) {

		
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);

		// Power of 2 sizes
		int width = (int) dimensions.width;
		if (width != 1 && ((width & (width-1)) != 0)) {
			int i = 1;
			while (i < width) {
				i *= 2;
			}
			width = i;
		}

		int height = (int) dimensions.height;
		// The height is raised to at least one line of the font (ascent plus descent), so a zero
		// or too-small height still fits one line.
		int h = (int) (Math.abs(paint.ascent()) + paint.descent());
		if (height < h) {
			height = h; 
		}
		if (height != 1 && ((height & (height - 1)) != 0)) {
			int i = 1;
			while (i < height) {
				i *= 2;
			}
			height = i;
		}
		
		// An empty string can give a width or height of 0, and 0 skips the power-of-two rounding,
		// so both are forced to at least 2 here.
		if (width <= 0) width  = 2;
		if (height <= 0) height = 2;
		
		Bitmap data = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		data.eraseColor(0);
		Rect bounds = new Rect(); 
		paint.getTextBounds(string, 0, string.length(), bounds);


		Canvas dc = new Canvas(data);

		
		Layout.Alignment align;
		if (alignment == Paint.Align.LEFT) {
			align = Layout.Alignment.ALIGN_NORMAL;
		} else if (alignment == Paint.Align.RIGHT) {
			align = Layout.Alignment.ALIGN_OPPOSITE;
		} else {
			align = Layout.Alignment.ALIGN_CENTER;
		}
		TextPaint p = new TextPaint(paint);
		// The text wraps at the requested width, not the rounded-up width; it is drawn into an
		// 8-bit alpha-only bitmap.
		StaticLayout allline = new StaticLayout(string, p, (int) dimensions.width, 
												align, 1, 0, true);

		allline.draw(dc);

		this.initWithData(data, Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dimensions);
	}

	/** draws a texture at a given point */
	public void drawAtPoint( CGGeometry.CGPoint point )
	{
		// The t coordinates are flipped relative to the vertices, so the bitmap's first row lands
		// at the top of the quad.
		float coordinates[] = {	
				0.0f,	maxT_,
				maxS_,	maxT_,
				0.0f,	0.0f,
				maxS_,	0.0f };

		// The drawn size is the content size in pixels, because the texture size times maxS or
		// maxT gives back the image size.
		float width = width_ * maxS_,
				height = height_ * maxT_;

		float vertices[] = {
				point.x,			point.y,			0.0f,
				width + point.x,	point.y,			0.0f,
				point.x,			height  + point.y,	0.0f,
				width + point.x,	height  + point.y,	0.0f };


		// 32 bytes hold 8 floats (four s,t pairs) and 48 bytes hold 12 floats (four x,y,z
		// vertices), in native byte order as GL expects.
		FloatBuffer coordinateBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		coordinateBuffer.put(coordinates);
		((Buffer) coordinateBuffer).position(0);

		FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name_[0]);	
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, coordinateBuffer);

		// The four vertices are ordered bottom-left, bottom-right, top-left, top-right, which
		// makes two triangles as a strip.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);	
	}

	/**
	 * Mipmap generation is not supported; does nothing.
	 */
	public void generateMipmap(){
	}

	/** sets the current texture parameters to ALIAS (mag and min filter) */
	public void setAliasTexParameters( ){
		setTexParameters( new int[] { GLES10.GL_NEAREST, GLES10.GL_NEAREST, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE } ) ;
	}

	/** sets the current texture parameters to ANTIALIAS (mag and min filter) */
	public void setAntiAliasTexParameters( ){
		setTexParameters( new int[] { GLES10.GL_LINEAR, GLES10.GL_LINEAR, GLES10.GL_CLAMP_TO_EDGE, GLES10.GL_CLAMP_TO_EDGE } );
	}
	
	/** sets the texture parameters for the texture
 	*
 	* GL_TEXTURE_MIN_FILTER
 	* GL_TEXTURE_MAG_FILTER
 	* GL_TEXTURE_WRAP_S
 	* GL_TEXTURE_WRAP_T
 	*
 	*/
	public void setTexParameters(int[] texParams){
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, name());

		// The array order must be min filter, mag filter, wrap S, wrap T, and it needs at least
		// four entries.
		GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, texParams[0] );
		GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, texParams[1] );
		GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, texParams[2] );
		GLES10.glTexParameterx( GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, texParams[3] );
	}

	
	// **************** Overrides ****************

	@Override
	public void dealloc()
	{
		CCMacros.CCLOGINFO( "cocos2d: deallocing " + this);

		// A zero name means no GL texture was generated, so nothing is deleted.
		if (name_ != null && name_[0] != 0)
			GLES10.glDeleteTextures(1, name_, 0);
		
		super.dealloc();
	}

	@Override
	public String toString() {
		return "<" + getClass() + " = " + hashCode() + 
			" | Name = " + name_[0] + 
			" | Dimensions = " + width_ + "x" + height_ + 
			" | Coordinates = (" + maxS_  +", " + maxT_ + ")>";
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		dealloc();
	}
}
