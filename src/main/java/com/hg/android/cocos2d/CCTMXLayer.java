/*
 * layerWithTilesetInfo builds the layer from the parsed TMX data. Init sizes the batch for the
 * expected tiles and keeps the layer's grid, offset and orientation. setupTiles then walks the
 * grid row by row and adds a sprite for each non-empty gid. appendTileForGID turns each gid into a
 * texture rect and a position, and positionAt computes that position for the map's orientation.
 * setupTiles must follow init, and it does nothing when there is no tileset.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXLayerInfo;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXMapInfo;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXTilesetInfo;

/**
 * One tile layer of a TMX map: a batch node holding one sprite per non-empty tile, cut from the
 * tileset's image. The tag and z of each tile sprite is its index x + y * width in the layer.
 */
public class CCTMXLayer extends CCSpriteBatchNode {

	protected String layerName_;
	protected CGSize layerSize_;
	protected CGSize mapTileSize_;
	protected int[] tiles_;
	protected CCTMXTilesetInfo tileset_;
	protected int layerOrientation_;
	protected int opacity_;

	public CCTMXLayer() {
	}

	/**
	 * Allocates through NSObject.alloc so the caller gets its own subclass back, then runs init;
	 * setupTiles is not called here.
	 */
	public static <T extends CCTMXLayer> T layerWithTilesetInfo(Class<T> clazz, CCTMXTilesetInfo tilesetInfo,
			CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		T layer = NSObject.alloc(clazz);
		layer.initWithTilesetInfo(tilesetInfo, layerInfo, mapInfo);
		return layer;
	}

	public void initWithTilesetInfo(CCTMXTilesetInfo tilesetInfo, CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo) {
		CGSize size = layerInfo.layerSize();
		// about a third of the tiles are expected to be set
		int capacity = (int) (size.width * size.height * 0.35f + 1);
		// With no tileset the batch starts without a texture, and setupTiles later returns at
		// once.
		CCTexture2D tex = null;
		if (tilesetInfo != null)
			tex = CCTextureCache.sharedTextureCache().addImage(tilesetInfo.sourceImage());
		initWithTexture(tex, capacity);

		layerName_ = layerInfo.name();
		layerSize_ = new CGSize(size);
		// The gid grid is kept as given, row-major with index x + y * width, so it must hold at
		// least width * height entries.
		tiles_ = layerInfo.tiles();
		opacity_ = layerInfo.opacity();
		tileset_ = tilesetInfo;
		mapTileSize_ = new CGSize(mapInfo.tileSize());
		layerOrientation_ = mapInfo.orientation();

		// TMX offsets grow downwards and GL y grows upwards, hence the negated y.
		setPositionInPixels(layerInfo.offset().x, -layerInfo.offset().y);
		// Example: 10 by 8 tiles of 32 px give 320 by 256 px.
		setContentSizeInPixels(layerSize_.width * mapTileSize_.width, layerSize_.height * mapTileSize_.height);
	}

	public String layerName() {
		return layerName_;
	}

	/** Makes the sprites of all non-empty tiles (gid 0 is an empty tile). */
	public void setupTiles() {
		if (tileset_ == null)
			return;
		// Set before the loop, so every rectForGID call below sees the loaded texture's pixel
		// size.
		tileset_.setImageSize(textureAtlas_.texture().contentSizeInPixels());
		textureAtlas_.texture().setAliasTexParameters();

		final int width = (int) layerSize_.width, height = (int) layerSize_.height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int gid = tiles_[x + y * width];
				if (gid != 0)
					appendTileForGID(gid, x, y);
			}
		}
	}

	protected void appendTileForGID(int gid, int x, int y) {
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CGRect pixels = tileset_.rectForGID(gid);
		// Turns the tileset's pixel rect into points by dividing by the content scale factor; for
		// example, a 64 px tile at scale 2 becomes 32.
		CGRect rect = CGGeometry.CGRectMake(pixels.origin.x / scale, pixels.origin.y / scale,
				pixels.size.width / scale, pixels.size.height / scale);
		// Tag and z share the grid index, so a tile can be found by its index, and lower rows draw
		// over the rows above them.
		int z = x + y * (int) layerSize_.width;

		CCSprite tile = CCSprite.spriteWithTexture(textureAtlas_.texture(), rect);
		tile.setPositionInPixels(positionAt(x, y));
		tile.setAnchorPoint(0, 0);
		tile.setOpacity(opacity_);
		addChild(tile, z, z);
	}

	/** The position in pixels of the tile at column x, row y (row 0 is the top row). */
	protected CGGeometry.CGPoint positionAt(int x, int y) {
		switch (layerOrientation_) {
		case CCTMXTiledMap.CCTMXOrientationIso:
			// Example: a 10 by 10 iso layer with 64 by 32 tiles puts tile (0,0) at x = 32 * 9 =
			// 288, y = 16 * 18 = 288, the top corner of the diamond.
			return CGGeometry.CGPointMake(mapTileSize_.width / 2 * (layerSize_.width + x - y - 1),
					mapTileSize_.height / 2 * ((layerSize_.height * 2 - x - y) - 2));
		case CCTMXTiledMap.CCTMXOrientationHex:
			// Odd columns sit half a tile lower, and columns are spaced 3/4 of a tile width apart,
			// so neighbouring hexes interlock.
			float diffY = (x % 2 == 1) ? -mapTileSize_.height / 2 : 0;
			return CGGeometry.CGPointMake(x * mapTileSize_.width * 3 / 4,
					(layerSize_.height - y - 1) * mapTileSize_.height + diffY);
		default:
			// Example: with 32 px tiles and 10 rows, tile (3,0) lands at x = 96, y = 9 * 32 = 288,
			// so row 0 is the top row.
			return CGGeometry.CGPointMake(x * mapTileSize_.width, (layerSize_.height - y - 1) * mapTileSize_.height);
		}
	}
}
