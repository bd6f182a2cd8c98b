/*
 * Draws a text label from one texture laid out as a grid of equal-sized character tiles, with one
 * textured quad per character. initWithString sets up the atlas with room for the first text,
 * records which character maps to tile 0, then calls setString. setString grows the atlas when
 * needed, has updateAtlasValues rebuild every quad through createQuad, and sizes the node to the
 * text. draw then renders only as many quads as the current string has characters, tinted by the
 * node's color and opacity.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

public class CCLabelAtlas extends CCAtlasNode implements CCProtocols.CCLabelProtocol {
	/**
	 * Current text; it is null until the first setString, which is why setString checks for null
	 * before comparing.
	 */
	String string_;
	/**
	 * Character drawn by tile 0; each character's tile index is its code minus this value.
	 */
	char mapStartChar;


	public static CCLabelAtlas labelAtlasWithString(String string, String charMapFile, int itemWidth, int itemHeight, char startCharMap) {
		CCLabelAtlas labelAtlas = new CCLabelAtlas();
		labelAtlas.initWithString(string, charMapFile, itemWidth, itemHeight, startCharMap);
		return labelAtlas;
	}

	public static <T extends CCLabelAtlas> T labelWithString(Class<T> labelAtlasClass, String string, String charMapFile, int itemWidth, int itemHeight, char startCharMap) {
		T labelAtlas = (T) NSObject.alloc(labelAtlasClass);
		labelAtlas.initWithString(string, charMapFile, itemWidth, itemHeight, startCharMap);
		return labelAtlas;
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}


	@Override
	public void draw() {
		// the label is drawn with a single color, so the per-vertex color array is turned off
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glColor4f(color_.r / 255f, color_.g / 255f, color_.b / 255f, opacity_ / 255f);

		boolean newBlend = (blendFunc_[0] != 1 || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA);
		if (newBlend) 
		{
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		}

		// The atlas can hold more quads than the text needs, because setString grows it but never
		// shrinks it, so only the first length quads are drawn.
		textureAtlas_.drawNumberOfQuads(string_.length());

		if (newBlend) 
		{
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}

		
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);

		if (ccConfig.CC_LABELATLAS_DEBUG_DRAW)
		{
			CGGeometry.CGSize s = contentSize();
			CCDrawingPrimitives.ccDrawPoly(new CGGeometry.CGPoint[]{CGPointExtension.ccp(0, 0), CGPointExtension.ccp(s.width,0),CGPointExtension.ccp(s.width, s.height),CGPointExtension.ccp(0, s.height)}, 4, true);
		}
	}

	/**
	 * Capacity starts at the text length; mapStartChar must be set before setString, because
	 * updateAtlasValues subtracts it from each character.
	 */
	public void initWithString(String label, String charMapFile, final int itemWidth, final int itemHeight, char startCharMap)
	{		
		super.initWithTileFile(charMapFile, itemWidth, itemHeight, label.length());

		mapStartChar = startCharMap;
		setString(label);
	}

	@Override
	public void setString(String label)
	{
		// Unchanged text is skipped, so calling again with the same string does no atlas work.
		if (string_ == null || !string_.equals(label)) {
			int len = label.length();

			if (len > textureAtlas_.totalQuads())
			{
				textureAtlas_.resizeCapacity(len);
			}

			string_ = label;
			updateAtlasValues();

			// Width is one tile per character: 5 characters of 16-pixel tiles give 80 by
			// itemHeight pixels.
			setContentSizeInPixels(string_.length() * itemWidth_, 
					itemHeight_);
		}
	}

	public String string() {
		return string_;
	}

	@Override
	public void updateAtlasValues()
	{
		int n = string_.length();
		float texturWide = textureAtlas_.texture().pixelsWide();
		float texturHigh = textureAtlas_.texture().pixelsHigh();

		// With mapStartChar '0', itemsPerRow_ 5, 16-pixel tiles and a 128-pixel-wide texture, '7'
		// gives a = 7, row = 2 and col = 1, so left = 32/128 = 0.25 and right = 0.375; row is the
		// horizontal tile index and col the vertical one.
		for (int i = 0; i < n; i++) {
			char a = (char) (string_.charAt(i) - mapStartChar);
			float row = a % itemsPerRow_;
			float col = a / itemsPerRow_;

			float left;
			float right;
			float top;
			float bottom;
			// This branch moves each edge half a texel inward: the same tile gets left = 65/256
			// and right = left + 30/256, so texels of neighbouring tiles are not sampled at the
			// border.
			if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL)
			{
				left        = (2 * row * itemWidth_ + 1) / (2 * texturWide);
				right       = left + (itemWidth_ * 2 - 2) / (2 * texturWide);
				top         = (2 * col * itemHeight_ + 1) / (2 * texturHigh);
				bottom      = top + (itemHeight_ * 2 - 2) / (2 * texturHigh);
			} 
			else
			{
				left        = row * itemWidth_ / texturWide;
				right       = left + itemWidth_ / texturWide;
				top         = col * itemHeight_ / texturHigh;
				bottom      = top + itemHeight_ / texturHigh;
			}

			// Index i also sets the quad's x position, so characters run left to right from x 0.
			long quad = createQuad(i, left, top, right, bottom, itemWidth_, itemHeight_);

			textureAtlas_.updateQuad(quad, i);
		}
	}
	
	/** The one quad createQuad fills; the atlas copies it before the next one is made. */
	private ByteBuffer quadBuffer;
	private long quad;

	/**
	 * The quad of the character at index: the tile from (left,top) to (right,bottom) of the
	 * texture, drawn at x = index * itemWidth, from y 0 to itemHeight.
	 */
	private long createQuad(int index, float left, float top, float right, float bottom, int itemWidth, int itemHeight) {
		// The buffer and its handle are made once and reused for every character, which relies on
		// updateQuad copying the data before the next createQuad call.
		if (quadBuffer == null) {
			quadBuffer = NativeMemory.allocate(NativeMemory.QUAD_SIZE);
			quad = NativeMemory.handle(quadBuffer);
		}
		// Texture top is paired with vertex y = itemHeight, so the tile's top row is drawn at the
		// top of the quad.
		NativeMemory.setTexCoords(quadBuffer, 0, NativeMemory.TL, left, top);
		NativeMemory.setTexCoords(quadBuffer, 0, NativeMemory.TR, right, top);
		NativeMemory.setTexCoords(quadBuffer, 0, NativeMemory.BL, left, bottom);
		NativeMemory.setTexCoords(quadBuffer, 0, NativeMemory.BR, right, bottom);

		NativeMemory.setVertex(quadBuffer, 0, NativeMemory.BL, index * itemWidth, 0, 0);
		NativeMemory.setVertex(quadBuffer, 0, NativeMemory.BR, index * itemWidth + itemWidth, 0, 0);
		NativeMemory.setVertex(quadBuffer, 0, NativeMemory.TL, index * itemWidth, itemHeight, 0);
		NativeMemory.setVertex(quadBuffer, 0, NativeMemory.TR, index * itemWidth + itemWidth, itemHeight, 0);

		// Each corner gets opaque white; draw turns off the color array and tints with glColor4f
		// instead.
		for (int slot = 0; slot < 4; slot++)
			NativeMemory.setColor(quadBuffer, 0, slot, 255, 255, 255, 255);
		return quad;
	}
}
