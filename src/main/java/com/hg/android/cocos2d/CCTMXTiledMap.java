package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXLayerInfo;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXMapInfo;
import com.hg.android.cocos2d.CCTMXXMLParser.CCTMXTilesetInfo;

import java.util.ArrayList;

/** CCTMXTiledMap knows how to parse and render a TMX map.

It adds support for the TMX tiled map format.
*/
public class CCTMXTiledMap extends CCNode {
	
	public static final int CCTMXOrientationOrtho = 0;
	public static final int CCTMXOrientationHex = 1;
	public static final int CCTMXOrientationIso = 2;
	

	/// map width & height
	protected CGGeometry.CGSize mapSize_ = new CGGeometry.CGSize();
	/// tiles width & height
	protected CGGeometry.CGSize tileSize_ = new CGGeometry.CGSize();

	/// map orientation
	protected int mapOrientation_;
	/// object groups
	protected ArrayList<CCTMXObjectGroup> objectGroups_;
	/// properties
	protected NSDictionary properties_;
	
	/// tile properties
	protected NSDictionary tileProperties_;
	
	/** creates a TMX Tiled Map with a TMX file.*/
	public static <T extends CCTMXTiledMap> T tiledMapWithTMXFile( Class<T> clazz, String tmxFile ) {
		T tmxObj = (T) NSObject.alloc(clazz);
		tmxObj.initWithTMXFile(tmxFile);
		return tmxObj;
	}

	//
	//	dealloc
	//
	@Override
	public void dealloc()
	{
		if(objectGroups_ != null)
			objectGroups_.clear();
		

		super.dealloc();
	}
	
	/** return the CCTMXObjectGroup for the specific group 
     Same as objectGroupNamed.
    */
	public CCTMXObjectGroup groupNamed( String groupName )
	{
		return objectGroupNamed(groupName);
	}


	//
	//	initWithTMXFile
	//
	public void initWithTMXFile( String tmxFile )
	{
		
		super.init();

		this.setContentSize(CGGeometry.CGSizeZero);

		// The parsed map info supplies sizes, orientation, groups and properties; the object group
		// list and dictionaries are taken as-is, not copied.
		CCTMXMapInfo mapInfo = CCTMXXMLParser.CCTMXMapInfo.formatWithTMXFile(CCTMXXMLParser.CCTMXMapInfo.class, tmxFile);
		
		mapSize_.set(mapInfo.mapSize());
		tileSize_.set(mapInfo.tileSize());
		mapOrientation_ = mapInfo.orientation();
		objectGroups_ = mapInfo.objectGroups();
		properties_ = mapInfo.properties();
		tileProperties_ = mapInfo.tileProperties();

		int idx=0;

		// Only visible layers become children; each one gets both z-order and tag equal to idx, so
		// tags count visible layers only and can differ from the layer's position in the file.
		for( CCTMXLayerInfo layerInfo: mapInfo.layers() ) {
			if( layerInfo.visible() ) {
				CCNode child = parseLayer( layerInfo, mapInfo );
				this.addChild(child, idx, idx);

				// update content size with the max size
				CGGeometry.CGSize childSize = child.contentSize();
				// The map's content size is the largest width and the largest height over all
				// visible layers, taken separately, e.g. layers of 320x100 and 200x480 give
				// 320x480.
				CGGeometry.CGSize currentSize = this.contentSize();
				this.setContentSize( Math.max( currentSize.width, childSize.width ), Math.max( currentSize.height, childSize.height ) );

				idx++;
			}
		}
	}


	/** return the TMXLayer for the specific layer */
	public CCTMXLayer layerNamed(String layerName)
	{
		int i = 0;
		// Only CCTMXLayer children are matched; returns null when no layer has that name.
		int size = children_.size();
		for (i = 0; i < size; i++) {
			if (children_.get(i) instanceof CCTMXLayer && 
					((CCTMXLayer)children_.get(i)).layerName().equals(layerName)) {
				return (CCTMXLayer) children_.get(i);
			}
		}
		return null;
	}

	/** map orientation */
	public int mapOrientation() {		
		return mapOrientation_;
	}

	/** map width & height */
	public CGGeometry.CGSize mapSize() {
		return mapSize_;
	}

	/** return the CCTMXObjectGroup for the specific group */
	public CCTMXObjectGroup objectGroupNamed(String groupName)
	{
		int i = 0;
		// Returns null when no group matches the name.
		int size = objectGroups().size();
		for (i = 0; i < size; i++) {
			if ( objectGroups().get(i).groupName().equals(groupName)) {
				return objectGroups().get(i);
			}
		}
		return null;
	}

	/** object groups */
	public ArrayList<CCTMXObjectGroup> objectGroups() {
		return objectGroups_;
	}


	//
	//	parse Layer
	//
	protected CCNode parseLayer( CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo )
	{
		CCTMXTilesetInfo tileset = tilesetForLayer( layerInfo, mapInfo );
		CCTMXLayer layer = (CCTMXLayer) CCTMXLayer.layerWithTilesetInfo(CCTMXLayer.class, tileset, layerInfo, mapInfo);

		// tell the layerinfo to release the ownership of the tiles map.
		layerInfo.setOwnTiles(false);

		layer.setupTiles();

		return layer;
	}


	/** properties */
	public NSDictionary properties() { 
		return properties_;
	}
	
	/** properties for a specify GID */
	public NSDictionary propertiesForGID(int GID) {
		// Tile properties are keyed by the GID written as a decimal string, e.g. "17".
		return (NSDictionary) tileProperties_.objectForKey( String.valueOf(GID) );
	}

	/** return the value for the specific property name */
	public Object propertyNamed(String propertyName) {
		return properties_.objectForKey( propertyName );
	}

	/** object groups */
	public void setObjectGroups(ArrayList<CCTMXObjectGroup> value) {
		objectGroups_ = value;
	}

	/** properties */
	public void setProperties(NSDictionary value) {
		properties_ = value;
	}

	/** tile size */
	public CGGeometry.CGSize tileSize() {
		return tileSize_;
	}


	/**
	 * Picks the tileset for a layer by scanning tilesets from last to first and returning the
	 * first whose firstGid is at or below some non-zero gid in the layer. Returns null and logs a
	 * warning when every tile is 0 or no tileset matches.
	 */
	protected CCTMXTilesetInfo tilesetForLayer( CCTMXLayerInfo layerInfo, CCTMXMapInfo mapInfo )
	{
		CGGeometry.CGSize size = layerInfo.layerSize();
		int index = 0;
		for( index = mapInfo.tilesets().size() - 1; index >= 0; --index)
		{
			CCTMXTilesetInfo tileset = mapInfo.tilesets().get( index );
			for( int y = 0; y < size.height; y++ )
				for( int x = 0; x < size.width; x++ )
				{
					// Tiles are stored row by row: on a 10-wide layer, x=3 and y=2 is index 23.
					int pos = (int) size.width * y + x;
					int gid = layerInfo.tiles()[ pos ];

					// the last tileset whose first gid is not above a non-empty tile is used
					if(gid != 0 && gid >= tileset.firstGid() ) {
						return tileset;
					}
				}
		}

		// no tile of the layer matches any tileset
		CCMacros.CCLOG( "cocos2d: Warning: TMX Layer '" + layerInfo.name() + "' has no tiles" );
		return null;
	}


}
