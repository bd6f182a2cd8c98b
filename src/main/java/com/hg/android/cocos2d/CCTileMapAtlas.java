/*
 * Builds a tile-map node from a TGA image in which the first of each pixel's three bytes holds a
 * tile number, with zero meaning an empty cell. initWithTileFile loads the image, counts the
 * non-empty cells to size the atlas, then updateAtlasValues writes one quad per non-empty cell and
 * records its atlas index under an "x,y" key in posToAtlasIndex. setTile and tileAt read tgaInfo
 * directly, and setTile also looks up posToAtlasIndex, so they depend on the map data that
 * releaseMap drops.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;
import com.hg.android.cocos2d.support.TGALib;

public class CCTileMapAtlas extends CCAtlasNode{
	TGALib.tImageTGA tgaInfo;
	NSDictionary posToAtlasIndex;
	int itemsToRender;

	/**
	 * Allocates an instance of the given subclass and runs the four-argument initWithTileFile on
	 * it.
	 */
	public static <T extends CCTileMapAtlas> T tileMapAtlasWithTileFile(Class<T> cls, String tile, String mapFile, int tileWidth, int tileHeight) {
		T ret = NSObject.alloc(cls);
		ret.initWithTileFile(tile, mapFile, tileWidth, tileHeight);
		return ret;
	}
	
	// counts the non-empty tiles of the map
	public void calculateItemsToRender() {
		this.itemsToRender = 0;
		final byte[] data = this.tgaInfo.imageData;

		for (int x = 0; x < this.tgaInfo.width; x++) {
			for (int y = 0; y < this.tgaInfo.height; y++) {
				// Pixels are stored row by row, three bytes each, so cell (x, y) starts at byte (y
				// * width + x) * 3.
				final int row = y * this.tgaInfo.width;
				final int v = data[(row + x) * 3];
				if (v != 0)
					this.itemsToRender++;
			}
		}
	}
	
	@Override
	public void dealloc() {
		if (tgaInfo != null)
			TGALib.tgaDestroy(tgaInfo);
		super.dealloc();
	}

	public void initWithTileFile(String tile, String mapFile, int tileWidth, int tileHeight) {
		loadTGAfile(mapFile);
		calculateItemsToRender();
		// The count from calculateItemsToRender becomes the atlas capacity, so it must be computed
		// before this call.
		super.initWithTileFile(tile, tileWidth, tileHeight, this.itemsToRender);
		// Created before updateAtlasValues, which fills it.
		posToAtlasIndex = new NSDictionary();
		updateAtlasValues();
		setContentSize(this.tgaInfo.width * this.itemWidth_, this.tgaInfo.height * this.itemHeight_);
	}

	public void loadTGAfile(String file) {
		String fullpath = CCFileUtils.fullPathFromRelativePath(file);
		this.tgaInfo = TGALib.tgaLoad(fullpath);
		// Any non-zero status from the loader aborts initialisation.
		if (this.tgaInfo.status != 0)
			throw new RuntimeException("TileMapAtlasLoadTGA: TileMapAtas cannot load TGA file");
	}

	/** releases the map data */
	public void releaseMap() {
		if (this.tgaInfo != null)
			TGALib.tgaDestroy(this.tgaInfo);
		this.tgaInfo = null;

		this.posToAtlasIndex = null;
	}

	public void setTile(int tile, CCTypes.ccGridSize position) {
		final byte[] data = this.tgaInfo.imageData;
		final int x = position.x;
		final int y = position.y;
		final int v = data[(y * this.tgaInfo.width + x) * 3];

		if (v == 0) {
			CCMacros.CCLOG("cocos2d: Value.r must be non 0.");
		} else {
			// The tile is stored as a byte; tileAt reads it back unsigned.
			data[(y * this.tgaInfo.width + x) * 3] = (byte)tile;
			// The key format must match the one written in updateAtlasValues.
			int index = this.posToAtlasIndex.getIntValue(position.x + "," + position.y);
			updateAtlasValueAt(position, tile, index);
		}			
	}

	public TGALib.tImageTGA tgaInfo() {
		return this.tgaInfo;
	}

	public int tileAt(CCTypes.ccGridSize position) {
		final byte[] data = this.tgaInfo.imageData;
		final int x = position.x;
		final int y = position.y;
		// Masking with 0xFF turns the signed byte back into 0–255, so a stored 200 reads back as
		// 200, not -56.
		final int ret = data[(y * this.tgaInfo.width + x) * 3] & 0xFF;
		return ret;
	}

	public void updateAtlasValueAt(CCTypes.ccGridSize pos, int value, int index) {
		CCTypes.ccTex2F texCoord;

		CCTypes.ccV3F_C4B_T2F_Quad quad = new CCTypes.ccV3F_C4B_T2F_Quad();
		int x = pos.x;
		int y = pos.y;
		// The tile number picks a cell in the texture: with itemsPerRow_ 4, value 5 gives row 1
		// and col 1.
		float row = (float) (value % itemsPerRow_);
		float col = (float) (value / itemsPerRow_);

		// Insets each edge by half a texel: with itemWidth_ 16 on a 64-pixel-wide texture and row
		// 1, left is 33/128 and right is 63/128, instead of 32/128 and 64/128.
		if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
			float left = (2 * row * this.itemWidth_ + 1) / (2 * (float) this.textureAtlas_.texture().pixelsWide());
			float right = left + (this.itemWidth_ * 2 - 2) / (2 * (float) this.textureAtlas_.texture().pixelsWide());
			float top = (2 * col * this.itemHeight_ + 1) / (2 * (float) this.textureAtlas_.texture().pixelsHigh());
			float bottom = top + (this.itemHeight_ * 2 - 2) / (2 * (float) this.textureAtlas_.texture().pixelsHigh());

			texCoord = quad.tl.texCoords;
			texCoord.u = left;
			texCoord.v = top;
			texCoord = quad.tr.texCoords;
			texCoord.u = right;
			texCoord.v = top;
			texCoord = quad.bl.texCoords;
			texCoord.u = left;
			texCoord.v = bottom;
			texCoord = quad.br.texCoords;
			texCoord.u = right;
			texCoord.v = bottom;
		} else {
			float left = (row * this.itemWidth_) / (float) this.textureAtlas_.texture().pixelsWide();
			float right = left + this.itemWidth_ / (float) this.textureAtlas_.texture().pixelsWide();
			float top = (col * this.itemHeight_) / (float) this.textureAtlas_.texture().pixelsHigh();
			float bottom = top + this.itemHeight_ / (float) this.textureAtlas_.texture().pixelsHigh();

			texCoord = quad.tl.texCoords;
			texCoord.u = left;
			texCoord.v = top;
			texCoord = quad.tr.texCoords;
			texCoord.u = right;
			texCoord.v = top;
			texCoord = quad.bl.texCoords;
			texCoord.u = left;
			texCoord.v = bottom;
			texCoord = quad.br.texCoords;
			texCoord.u = right;
			texCoord.v = bottom;
		}

		// Bottom-left sits at (x * itemWidth_, y * itemHeight_); the other corners add one item
		// width or height.
		CCTypes.ccVertex3F vertex = quad.bl.vertices;

		vertex.x = (float)(x * this.itemWidth_);
		vertex.y = (float)(y * this.itemHeight_);
		vertex.z = 0.0f;

		vertex = quad.br.vertices;
		vertex.x = (float)(x * this.itemWidth_ + this.itemWidth_);
		vertex.y = (float)(y * this.itemHeight_);
		vertex.z = 0.0f;

		vertex = quad.tl.vertices;
		vertex.x = (float)(x * this.itemWidth_);
		vertex.y = (float)(y * this.itemHeight_ + this.itemHeight_);
		vertex.z = 0.0f;

		vertex = quad.tr.vertices;
		vertex.x = (float)(x * this.itemWidth_ + this.itemWidth_);
		vertex.y = (float)(y * this.itemHeight_ + this.itemHeight_);
		vertex.z = 0.0f;

		this.textureAtlas_.updateQuad(quad, index);
	}

	@Override
	public void updateAtlasValues() {

			int total = 0;

			for (int x = 0; x < this.tgaInfo.width; x++) {
				for (int y = 0; y < this.tgaInfo.height; y++) {
					// Stops writing once itemsToRender quads are filled, so the index never passes
					// the atlas capacity.
					if (total < this.itemsToRender) {
						final byte[] data = this.tgaInfo.imageData;
						final int row = y * this.tgaInfo.width;
						int value = data[(row + x) * 3] & 0xFF;

						if (value != 0) {
							updateAtlasValueAt(CCTypes.ccg(x, y), value, total);
							// Indices follow the loop order, column by column: every non-empty
							// cell of column 0 comes before those of column 1.
							this.posToAtlasIndex.setObject(x + "," + y, total);
							total++;
						}
					}
				}
			}
	}

}
