/*
 * Shows text as a sprite whose texture is rendered from an Android Typeface at a given size,
 * either sized to the text or inside a fixed box with an alignment. Each initWithString scales the
 * size and the box by the content scale factor and calls setString, which makes a new CCTexture2D
 * from the current settings and sets the sprite's rect to the texture's content size. Font names
 * are turned into Typefaces through the shared CCFontCache. finalize hands the texture's dealloc
 * to the GL thread.
 */
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.platforms.android.CCFontCache;
import com.hg.android.cocos2d.support.GLRenderer;

public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol  {

	protected String		string_;
	protected Typeface	fontName_;
	protected float		fontSize_;
	protected CGGeometry.CGSize        dimensions_ = new CGGeometry.CGSize();
	protected Paint.Align	alignment_;



	public static CCLabelTTF labelWithString(String labelText, Typeface fontName, int size) {
		CCLabelTTF labelTTF = new CCLabelTTF();
		labelTTF.initWithString(labelText, fontName, size);
		return labelTTF;
	}

	public static CCLabelTTF labelWithString(String labelText, CGGeometry.CGSize dimensions, Paint.Align alignment, Typeface fontName, int size) {
		CCLabelTTF labelTTF = new CCLabelTTF();
		labelTTF.initWithString(labelText, dimensions, alignment, fontName, size);
		return labelTTF;
	}

	public static CCLabelTTF labelWithString(String labelText, CGGeometry.CGSize dimensions, Paint.Align alignment, String fontName, int size) {
		CCLabelTTF labelTTF = new CCLabelTTF();
		labelTTF.initWithString(labelText, dimensions, alignment, fontName, size);
		return labelTTF;
	}

	public static CCLabelTTF labelWithString(String labelText, String fontName, int size) {
		CCLabelTTF labelTTF = new CCLabelTTF();
		labelTTF.initWithString(labelText, fontName, size);		
		return labelTTF;
	}


	@Override
	protected void finalize() {
		super.finalize();
		if (texture_ != null) {
			final CCTexture2D texture = texture_;
			GLRenderer glRenderer = CCDirector.sharedDirector().openGLView();
			// The dealloc is queued only when a GL view exists; otherwise the texture reference is
			// simply dropped.
			if (glRenderer != null) {
				// the texture has to be released on the GL thread
				glRenderer.queueEvent(new Runnable() {
					@Override
					public void run() {
						texture.dealloc();
					}
				});
			}
			texture_ = null;
		}
	}

	@Override
	public void init() {
		// Plain init is refused; the initWithString overloads reach CCSprite's init through
		// super.init instead.
		throw new UnsupportedOperationException("LabelInit: Use initWithString:dimensions:aligment:fontName:font instead");		
	}


	public void initWithString(String labelText, CGGeometry.CGSize s, Paint.Align alignment, Typeface fontName, int fontSize) {		
		super.init();

		this.alignment_ = alignment;
		// Box and font size are stored in pixels: a 100 by 40 box at scale factor 2 becomes 200 by
		// 80.
		this.dimensions_.set(s.width *CCMacros.CC_CONTENT_SCALE_FACTOR(), s.height * CCMacros.CC_CONTENT_SCALE_FACTOR());
		this.fontName_ = fontName;
		this.fontSize_ = fontSize * CCMacros.CC_CONTENT_SCALE_FACTOR();

		// should create a new texture
		this.setString(labelText);
	}

	public void initWithString(String labelText, CGGeometry.CGSize dimensions, Paint.Align  alignment, String fontName, int fontSize) {
		this.initWithString(labelText, dimensions, alignment, CCFontCache.sharedFontCache().addFont(fontName), fontSize); 
	}

	public void initWithString(String labelText, Typeface fontName, int fontSize) {
		super.init();

		// A zero size makes setString take the branch without a box; alignment_ is not set here,
		// and only the other branch reads it.
		this.dimensions_ = CGGeometry.CGSizeZero;

		this.fontName_ = fontName;
		this.fontSize_ = fontSize * CCMacros.CC_CONTENT_SCALE_FACTOR();

		// should create a new texture
		this.setString(labelText);
	}

	public  void initWithString(String labelText, String fontName, int fontSize) {		
		this.initWithString(labelText, CCFontCache.sharedFontCache().addFont(fontName), fontSize);	
	}



	@Override
	public void setString(String label) {
		this.string_ = label;
		
		CCTexture2D texture ;
		// Each call builds a new texture, even when the text is unchanged.
		if (CGGeometry.CGSizeEqualToSize(this.dimensions_, CGGeometry.CGSizeZero) ) {
			texture = new CCTexture2D();
			texture.initWithString(this.string_, this.fontName_, this.fontSize_);
		} else {
			texture = new CCTexture2D();
			texture.initWithString(this.string_, this.dimensions_, this.alignment_, this.fontName_, this.fontSize_);
		}
		
		this.setTexture(texture);
		
		CGGeometry.CGRect rect = CGGeometry.CGRectMake(0,0,0,0);
		// The rect covers the whole rendered texture content, starting at its origin.
		rect.size.set(this.texture_.contentSize());
		this.setTextureRect(rect);
	}

	@Override
	public void reloadTextures() {
		// Rebuilds the texture from the stored text, then has each child reload its own textures.
		this.setString(this.string_);
		for (CCNode node : children_) {
			node.reloadTextures();
		}		
	} 

}
