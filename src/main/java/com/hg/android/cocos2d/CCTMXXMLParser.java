/*
 * Parses Tiled TMX map XML, and any external TSX tileset files it points to, from the app's assets
 * into plain holder objects for the map, its tilesets, its layers and its object groups.
 * CCTMXMapInfo.initWithTMXFile creates empty lists and dictionaries, resets the parse state, then
 * calls parseXMLFile, which runs a SAX parser with MapXmlHandler. The handler fills the enclosing
 * map info as elements arrive, and nested elements always act on the most recently added tileset,
 * layer, object group or object. Parse state shared between handler callbacks (parentElement,
 * layerAttribs, storingCharacters, currentString, parentGID_, currentFirstGID_) routes property
 * elements and layer data to the right target. Layer data is decoded from base64, optionally
 * gunzipped, and unpacked into little-endian 32-bit tile IDs.
 */
package com.hg.android.cocos2d;

import android.content.Context;
import android.content.res.AssetManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import android.util.Base64;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the nested info types and the int constants the parser uses for the current parent element
 * and the layer data encoding flags.
 */
public class CCTMXXMLParser
{	
	/**
	 * Data for one tile layer. The constructor only allocates the size and offset objects; init
	 * must also be called to set the defaults and create the properties dictionary.
	 */
	public static class CCTMXLayerInfo extends NSObject
	{
		/**
		 * name of the layer
		 */
		protected String name_;
		
		/**
		 * width and height of the layer
		 */
		protected CGSize layerSize_;
		
		/**
		 * int that containts the tiles in a plain representation
		 */
		protected int[] tiles_;
		
		/**
		 * minimal valid GID in tiles_ array
		 */
		protected int minGID_;
		
		/**
		 * maximal valid GID in tiles_ array
		 */
		protected int maxGID_;
		
		/**
		 * opacity
		 */
		protected int opacity_;
		
		/**
		 * whether or not the layer is visible
		 */
		protected boolean visible_;
		
		/**
		 * Layer offset
		 */
		protected CGPoint offset_;
		
		/**
		 * Properties from the layer. They can be added using Tiled.
		 */
		protected NSDictionary properties_;
		
		/**
		 * Info of the tiles from the tile array is from the parent.
		 */
		protected boolean ownTiles_;
		
		public CCTMXLayerInfo()
		{
			// Allocated once here; the setters write into these instances with set rather than
			// replacing them, so a reference returned by layerSize() or offset() sees later
			// changes.
			layerSize_ = new CGSize();
			offset_ = new CGPoint();
		}
		
		public void dealloc()
		{
			super.dealloc();
		}
		
		public void init()
		{
			super.init();
			
			ownTiles_ = true;
			// The starting minimum (100000) is above the starting maximum (0), so the range is
			// empty until setMinGID and setMaxGID are called.
			minGID_ = 100000;
			maxGID_ = 0;
			setName(null);
			tiles_ = null;
			offset_.set(CGGeometry.CGPointZero);
			
			// A fresh dictionary lets the property handler add entries to layer.properties()
			// without a null check.
			setProperties(new NSDictionary());
		}
		
		/**
		 * width and height of the layer
		 * @return
		 */
		public CGSize layerSize()
		{
			return layerSize_;
		}

		public int maxGID()
		{
			return maxGID_;
		}

		public int minGID()
		{
			return minGID_;
		}

		public String name()
		{
			return name_;
		}

		/**
		 * Layer offset
		 * @return
		 */
		public CGPoint offset()
		{
			return offset_;
		}

		public int opacity()
		{
			return opacity_;
		}
		
		public boolean ownTiles()
		{
			return ownTiles_;
		}
		
		/**
		 * Properties from the layer. They can be added using Tiled.
		 * @return
		 */
		public NSDictionary properties()
		{
			return properties_;
		}
		
		public void setLayerSize(float width, float height)
		{
			layerSize_.set(width, height);
		}

		public void setLayerSize(CGSize layerSize)
		{
			layerSize_.set(layerSize);
		}
		
		public void setMaxGID(int maxGID)
		{
			maxGID_ = maxGID;
		}

		public void setMinGID(int minGID)
		{
			minGID_ = minGID;
		}
		
		public void setName(String layerName)
		{
			name_ = layerName;
		}
		
		public void setOffset(float x, float y)
		{
			offset_.set(x, y);
		}
		
		public void setOffset(CGPoint offset)
		{
			offset_.set(offset);
		}

		public void setOpacity(int opacity)
		{
			opacity_ = opacity;
		}
		
		public void setOwnTiles(boolean ownTiles)
		{
			ownTiles_ = ownTiles;
		}
		
		public void setProperties(NSDictionary properties)
		{
			properties_ = properties;
		}
		
		/**
		 * Stores the array reference itself; the parser passes in the array it has just unpacked
		 * from the layer data.
		 */
		public void setTiles(int[] tiles)
		{
			tiles_ = tiles;
		}
		
		public void setVisible(boolean visible)
		{
			visible_ = visible;
		}
		
		public int[] tiles()
		{
			return tiles_;
		}
		
		public boolean visible()
		{
			return visible_;
		}
	}
	
	/**
	 * Data for one tileset. rectForGID turns a global tile ID into the rectangle that tile
	 * occupies inside the tileset image.
	 */
	public static class CCTMXTilesetInfo extends NSObject 
	{
		/** name of the tileset */
		protected String name_;
		
		/**
		 * Global ID of this tileset's first tile; rectForGID subtracts it to get a zero-based
		 * index within the tileset.
		 */
		protected int firstGid_;
		/** size of the tiles */
		protected CGSize tileSize_;
		/** spacing */
		protected int spacing_;
		/** margin */
		protected int margin_;
		/** filename containing the tiles */
		protected String sourceImage_;
		/** size of the image */	
		protected CGSize imageSize_;
		/** rect used when rendering */
		protected CGRect _rect;
			
		public CCTMXTilesetInfo()
		{
			tileSize_ = new CGSize();
			imageSize_ = new CGSize();
			// One rect reused by every rectForGID call, so a caller must copy the result before
			// the next call if it needs to keep it.
			_rect = new CGRect();
		}
		
		public void dealloc()
		{		
			super.dealloc();
		}
		
		public int firstGid()
		{
			return firstGid_;
		}
		
		public CGSize imageSize()
		{
			return imageSize_;
		}
		
		public int margin()
		{
			return margin_;
		}

		public String name()
		{
			return name_;
		}
		
		/**
		 * Return rect
		 * @param gid
		 * @return
		 */
		public CGRect rectForGID(int gid)
		{
			// The size is always the tile size; only the origin depends on the gid.
			_rect.size.set(tileSize_);
			
			// Turns the global ID into a local index, e.g. gid 13 with firstGid_ 10 gives index 3.
			gid = gid - firstGid_;
			
			// Cast to int to make sure that the rect is in the boundaries of the image
			int tilesPerRow = ((int)imageSize_.width - margin_*2 + spacing_) / ((int)tileSize_.width + spacing_);
			
			// Column comes from the remainder and row from the quotient; each step is a tile plus
			// spacing, shifted by the margin. With image width 100, margin 2, spacing 1, tile
			// 32x32: tilesPerRow = (100-4+1)/33 = 2, so index 3 gives x = 1*33+2 = 35 and y =
			// 1*33+2 = 35. tilesPerRow must be at least 1 or the % and / throw
			// ArithmeticException.
			_rect.origin.x = (gid % tilesPerRow) * (tileSize_.width + spacing_) + margin_;
			_rect.origin.y = (gid / tilesPerRow) * (tileSize_.height + spacing_) + margin_;
						
			return _rect;
		}
		
		public void setFirstGid(int firstGid)
		{
			firstGid_ = firstGid;
		}
		
		public void setImageSize(float width, float height)
		{
			imageSize_.set(width, height);
		}
		
		public void setImageSize(CGSize imageSize)
		{
			imageSize_.set(imageSize);
		}
		
		public void setMargin(int margin)
		{
			margin_ = margin;
		}
		
		public void setName(String tilesetName)
		{
			name_ = tilesetName;
		}
		
		public void setSourceImage(String sourceImage)
		{
			sourceImage_ = sourceImage;
		}
		
		public void setSpacing(int spacing)
		{
			spacing_ = spacing;
		}
		
		public void setTileSize(float width, float height)
		{
			tileSize_.set(width, height);
		}
		
		public void setTileSize(CGSize tileSize)
		{
			tileSize_.set(tileSize);
		}
		
		public String sourceImage()
		{
			return sourceImage_;
		}
		
		public int spacing()
		{
			return spacing_;
		}
		
		public CGSize tileSize()
		{
			return tileSize_;
		}
	}
	
	/**
	 * Whole-map data plus the state MapXmlHandler uses while parsing. The lists and dictionaries
	 * are created by initWithTMXFile, not by the constructor.
	 */
	public static class CCTMXMapInfo extends NSObject
	{
		/**
		 *  map orientation
		 */
		protected int orientation_;
		
		/**
		 * map width & height
		 */
		protected CGSize mapSize_;
		
		/**
		 *  tiles width & height
		 */
		protected CGSize tileSize_;
		
		/**
		 * Layers
		 */
		ArrayList<CCTMXLayerInfo> layers_;
		
		/**
		 *  tilesets
		 */
		ArrayList<CCTMXTilesetInfo> tilesets_;
		
		/**
		 *  ObjectGroups
		 */
		ArrayList<CCTMXObjectGroup> objectGroups_;
		
		/**
		 * parent element
		 */
		protected int parentElement;
		/**
		 * parent GID
		 */
		protected int parentGID_;
		/**
		 * firstgid given by the tmx for the external tileset being parsed
		 */
		protected int currentFirstGID_;
		
		// map properties
		NSDictionary properties_;
		/**
		 * Tile properties keyed by the tile's global ID written as a decimal string; each value is
		 * a dictionary of property name to value.
		 */
		NSDictionary tileProperties_;
		
		/**
		 * name of the TMX file. "Cached"
		 */
		protected String filename_;
		
		/**
		 * TMX Layer supports base64 and gzip encoding.
		 * base64 flag
		 */
		protected int layerAttribs;
		
		/**
		 * True only between the start of a base64 <data> element and its end; characters()
		 * collects text only while it is set.
		 */
		protected boolean storingCharacters;
		/**
		 * Collects the base64 text of the current <data> element, which may arrive in several
		 * characters() chunks; emptied after a successful decode.
		 */
		protected StringBuffer currentString;
		
		public CCTMXMapInfo()
		{
			mapSize_ = new CGSize();
			tileSize_ = new CGSize();
		}
		
		/**
		 * Allocates an instance of the requested subclass and runs initWithTMXFile on it, so the
		 * file is fully parsed, or has failed and been logged, before this returns.
		 */
		public static <T extends CCTMXMapInfo> T formatWithTMXFile(Class<T> type, String tmxFile)
		{
			T tmxMapInfo = alloc(type);
			tmxMapInfo.initWithTMXFile(tmxFile);
			return tmxMapInfo;
		}
		
		public void dealloc()
		{
			// The lists exist only after initWithTMXFile, so calling dealloc on an instance that
			// was never initialized throws NullPointerException here.
			tilesets_.clear();
			layers_.clear();
			objectGroups_.clear();
			
			super.dealloc();
		}
		
		public String fileName()
		{
			return filename_;
		}
		
		public void initWithTMXFile(String tmxFile)
		{
			// The collections and parse state must exist before parseXMLFile, because the handler
			// writes into them. filename_ must be set first too, because tileset and image paths
			// are resolved relative to its directory.
			super.init();
			
			setTilesets(new ArrayList<CCTMXTilesetInfo>(4));
			setLayers(new ArrayList<CCTMXLayerInfo>(4));
			setFileName(tmxFile);
			setObjectGroups(new ArrayList<CCTMXObjectGroup>(4));
			setProperties(new NSDictionary());
			setTileProperties(new NSDictionary());
			
			// tmp vars
			currentString = new StringBuffer(1024);
			storingCharacters = false;
			layerAttribs = TMXLayerAttribNone;
			parentElement = TMXPropertyNone;
			
			// Parse errors are logged, not thrown, so after a failure the object keeps whatever
			// was parsed up to that point.
			parseXMLFile(filename_);
		}
		
		public ArrayList<CCTMXLayerInfo> layers()
		{
			return layers_;
		}
		
		public CGSize mapSize()
		{
			return mapSize_;
		}
		
		public ArrayList<CCTMXObjectGroup> objectGroups()
		{
			return objectGroups_;
		}
		
		public int orientation()
		{
			return orientation_;
		}
		
		/**
		 * saxParser is null here when the failure happened before the parser was created, for
		 * example when the asset could not be opened.
		 */
		public void parseErrorOccurred(SAXParser parser, Exception e)
		{
			CCMacros.CCLOG("cocos2d: Error on XML Parse: " + e.getMessage());
			e.printStackTrace();
		}
		
		/**
		 * Initializes parsing of an XML file, either a tmx (Tiled Map) file or tsx (Tileset) file
		 * @param xmlFilename
		 */
		protected void parseXMLFile(String xmlFilename)
		{
			Exception exception = null;
			SAXParser saxParser = null;
			InputStream inputStream = null;
			
			try
			{
				Context context = ResHandler.getContext();
				// Joining a directory, "/" and a name can produce a doubled separator; this turns
				// e.g. "maps//tiles.tsx" into "maps/tiles.tsx" before the asset lookup.
				xmlFilename = xmlFilename.replace("//", "/");
				// The name is an asset path inside the application package, not a file system
				// path.
				inputStream = context.getAssets().open(xmlFilename, AssetManager.ACCESS_BUFFER);
				
				saxParser = SAXParserFactory.newInstance().newSAXParser();
				// A new handler is used per call, but it is an inner class that writes into this
				// object's fields, so a nested tileset parse adds to the same lists.
				saxParser.parse(inputStream, new MapXmlHandler());
			}
			
			catch( Exception e )
			{
				exception = e;
			}
			
			finally
			{
				// Any exception, including NumberFormatException from a missing numeric attribute
				// inside the handler, ends the parse and is only logged.
				if (exception != null)
				{
					parseErrorOccurred(saxParser, exception);
				}
				
				// The stream is closed whether or not parsing succeeded; errors while closing are
				// ignored.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		
		public NSDictionary properties()
		{
			return properties_;
		}
		
		/**
		 * <b>TMX file name</b> Supply a .tmx file with this method.
		 * @param fileName tmx file name
		 */
		public void setFileName(String fileName)
		{
			filename_ = fileName;
		}
		
		public void setLayers(ArrayList<CCTMXLayerInfo> layers)
		{
			layers_ = layers;
		}

		public void setMapSize(float width, float height)
		{
			mapSize_.set(width, height);
		}
		
		public void setMapSize(CGSize mapSize)
		{
			mapSize_.set(mapSize);
		}

		public void setObjectGroups(ArrayList<CCTMXObjectGroup> objectGroups)
		{
			objectGroups_ = objectGroups;
		}

		public void setOrientation(int orientation)
		{
			orientation_ = orientation;
		}

		public void setProperties(NSDictionary properties)
		{
			properties_ = properties;
		}

		public void setTileProperties(NSDictionary tileProperties)
		{
			tileProperties_ = tileProperties;
		}
	
		public void setTileSize(float width, float height)
		{
			tileSize_.set(width, height);
		}
		
		public void setTileSize(CGSize tileSize)
		{
			tileSize_.set(tileSize);
		}
		
		public void setTilesets(ArrayList<CCTMXTilesetInfo> tilesets)
		{
			tilesets_ = tilesets;
		}
		
		/**
		 * Tile properties. Each tile maps to a set of properties
		 * @return
		 */
		public NSDictionary tileProperties()
		{
			return tileProperties_;
		}
		
		public CGSize tileSize()
		{
			return tileSize_;
		}
		
		public ArrayList<CCTMXTilesetInfo> tilesets()
		{
			return tilesets_;
		}
		
		/**
		 * Inner, non-static SAX handler that reads and updates the enclosing CCTMXMapInfo's fields
		 * directly.
		 */
		private class MapXmlHandler extends DefaultHandler 
		{
			@Override
			public void characters(char[] ch, int start, int length)
			{
				// Only base64 layer data is collected; text and whitespace in other elements are
				// dropped.
				if (storingCharacters)
				{
					currentString.append(ch, start, length);
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String name)
			{
				// Element names are lowercased, so matching ignores case.
				String string = localName.toLowerCase();
				// Only base64 data is decoded here; a <data> element without base64 encoding is
				// never collected, and its layer keeps tiles null from init.
				if ( "data".equals(string) && (layerAttribs & TMXLayerAttribBase64)!=0 )
				{
				    storingCharacters = false;
				    // The data belongs to the layer most recently added by the <layer> start
				    // handler.
				    CCTMXLayerInfo layer = layers_.get(layers_.size()-1);
				    
				    // Flag 0 is Base64.DEFAULT decoding.
				    byte[] buffer = Base64.decode(currentString.toString(), 0);
				    
				    if( buffer == null )
				    {
				        CCMacros.CCLOG("cocos2d: TiledMap: decode data error");
				        return;
				    }
				    
			        // Compressed data has to be inflated before the 4-byte tile values can be
			        // read.
			        if( (layerAttribs & TMXLayerAttribGzip)!=0) 
			        {
		                // unzip buffer
						GZIPInputStream gzip = null;
						ByteArrayOutputStream os = null;
						
						try
						{
							ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			                gzip = new GZIPInputStream(bais);
			                os = new ByteArrayOutputStream(1024);
			                
			                int b;
			                // Copies the inflated bytes one at a time into a growing buffer until
			                // end of stream.
			                while( (b = gzip.read()) != -1 )
			                {
			                	os.write(b);
			                }
			                
			                buffer = os.toByteArray();
						}
						catch (IOException ex)
						{
							// inflating failed, reported below
							buffer = null;
						}
						finally
						{
							// Both streams are closed whatever happened; errors while closing are
							// ignored.
							if (gzip != null)
							{
								try
								{
									gzip.close();
								}
								catch (Exception ex2)
								{
								}
							}
							if (os != null)
							{
								try
								{
									os.close();
								}
								catch (Exception ex2)
								{
								}
							}
							
						}

			            // On a failed inflate the method returns without calling setTiles, so the
			            // layer's tiles stay null.
			            if( buffer == null )
			            {
			                CCMacros.CCLOGERROR("cocos2d: TiledMap: inflate data error");
			        
			                return;
			            }
			        }
			        
					// Each tile takes four bytes, so the buffer length must be a multiple of four
					// for the i+1..i+3 reads to stay in range.
					int[] tiles = new int[ buffer.length / 4 ];
					int tile;
					
					// Bytes are little-endian: 0x05 0x01 0x00 0x00 unpack to 5 | (1 << 8) = 261.
					for( int i = 0; i < buffer.length; i += 4 ) 
					{
						// unpack a 32 bit unsigned int
						tile = buffer[ i ];
						// Java bytes are signed, so a byte such as -3 becomes its unsigned value
						// 253 here; the & 0xFF on the next assignment gives the same result by
						// itself.
						if ( tile < 0 )
						{
							tile += 256;
						}
						int index = i / 4;
						
						tiles[ index ] = tile & 0xFF;
						tiles[ index ] |= ( buffer[ i+1 ] & 0xFF ) << 8;
						tiles[ index ] |= ( buffer[ i+2 ] & 0xFF ) << 16;
						// Shifting the fourth byte by 24 fills the sign bit, so a value with its
						// top bit set comes out as a negative int.
						tiles[ index ] |= ( buffer[ i+3 ] & 0xFF ) << 24;
					} 
					
					layer.setTiles(tiles);
					
					// Empties the text buffer so the next <data> element starts from nothing.
					currentString.delete(0, currentString.length());
				}
				else if ( "map".equals(string) || "layer".equals(string) || "objectgroup".equals(string) || "object".equals(string) )
				{
					// Closing these elements stops later <property> elements from attaching to
					// them. </tile> is not in this list, so parentElement stays TMXPropertyTile
					// until a later map, layer, objectgroup, object or tile start changes it.
					parentElement = TMXPropertyNone;
				}
			}
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				String string = localName.toLowerCase();
				// A version other than "1.0" is only logged; parsing continues.
				if ( "map".equals(string) )	// <map>
				{
					String version = attributes.getValue("version");
					
					if ( !"1.0".equals(version) )
					{
						CCMacros.CCLOG("cocos2d: TMXFormat: Unsupported TMX version: " + version);
					}
					
					String orientationStr = attributes.getValue("orientation");
					if ( "orthogonal".equals(orientationStr) )
					{
						// Codes: orthogonal 0, hexagonal 1, isometric 2. Any other string leaves
						// orientation_ unchanged.
						orientation_ = 0;	// orthogonal
					}
					else if ( "isometric".equals(orientationStr) )
					{
						orientation_ = 2;	// isometric
					}
					else if ( "hexagonal".equals(orientationStr) )
					{
						orientation_ = 1;	// hexagonal
					}
					else
					{
						CCMacros.CCLOG("cocos2d: TMXFomat: Unsupported orientation: " + orientation_);
					}
					
					// Integer.parseInt throws NumberFormatException on a missing attribute, which
					// ends the whole parse in parseXMLFile.
					mapSize_.width = Integer.parseInt(attributes.getValue("width"));
					mapSize_.height = Integer.parseInt(attributes.getValue("height"));
					tileSize_.width = Integer.parseInt(attributes.getValue("tilewidth"));
					tileSize_.height = Integer.parseInt(attributes.getValue("tileheight"));
				
					parentElement = TMXPropertyMap;
				}
				else if ( "tileset".equals(string) )	// <tileset>
				{
					// If this is an external tileset then start parsing that
					String externalTilesetFilename = attributes.getValue("source");
					if ( externalTilesetFilename != null )
					{
						// The TSX path is taken relative to the TMX file's directory, e.g.
						// "maps/level.tmx" with source "tiles.tsx" gives "maps/tiles.tsx".
						externalTilesetFilename = CCFileUtils.stringByDeletingLastPathComponent(filename_) + "/" + externalTilesetFilename;
						
						// Saved before the recursive parse, because the TSX <tileset> element has
						// no firstgid and takes this value at the firstgid fallback below.
						currentFirstGID_ = Integer.parseInt(attributes.getValue("firstgid"));
						parseXMLFile(externalTilesetFilename);
					}
					else
					{	
						CCTMXTilesetInfo tileset = new CCTMXTilesetInfo();
						tileset.setName(attributes.getValue("name"));
						String firstGidStr = attributes.getValue("firstgid");
						// Uses the inline firstgid when present, otherwise the value saved for the
						// external tileset being parsed.
						tileset.setFirstGid(firstGidStr != null ? Integer.parseInt(firstGidStr) : currentFirstGID_);
						
						// spacing
						String spacingStr = attributes.getValue("spacing");
						// When spacing or margin is absent, the tileset keeps the field default of
						// 0.
						if ( spacingStr != null )
						{
							tileset.setSpacing(Integer.parseInt(spacingStr));
						}
						
						// margin
						String marginStr = attributes.getValue("margin");
						if ( marginStr != null )
						{
							tileset.setMargin(Integer.parseInt(marginStr));
						}
						
						// tile size
						tileset.setTileSize( Integer.parseInt(attributes.getValue("tilewidth")), Integer.parseInt(attributes.getValue("tileheight")) );
						
						// Later <tile> and <image> elements apply to the tileset added last.
						tilesets_.add(tileset);
					}
				}
				else if ( "tile".equals(string) )	// <tile>
				{
					CCTMXTilesetInfo info = tilesets_.get( tilesets_.size()-1 );
					NSDictionary dict = new NSDictionary();
					// Global ID = tileset firstgid + local id, e.g. firstgid 1 and id 4 give 5,
					// stored under the key "5". The empty dictionary is registered now and filled
					// by the <property> elements that follow.
					parentGID_ = info.firstGid() + Integer.parseInt(attributes.getValue("id"));
					tileProperties_.setObject(String.valueOf(parentGID_), dict);
					
					parentElement = TMXPropertyTile;
				}
				else if ( "layer".equals(string) )	// <layer>
				{
					CCTMXLayerInfo layer = new CCTMXLayerInfo();
					// init creates the properties dictionary and resets the defaults that later
					// property handling relies on.
					layer.init();
					layer.setName(attributes.getValue("name"));
					
					// width & height
					layer.setLayerSize( Integer.parseInt(attributes.getValue("width")), Integer.parseInt(attributes.getValue("height")) );
					
					// visible
					String visibleStr = attributes.getValue("visible");
					// A layer is visible unless the attribute is exactly "0"; a missing attribute
					// means visible.
					layer.setVisible( !"0".equals(visibleStr) );
					
					// opacity
					String opacityStr = attributes.getValue("opacity");
					// Opacity 0..1 is scaled to 0..255 and truncated, e.g. "0.5" gives 127; a
					// missing attribute gives 255.
					int opacity = opacityStr != null ? (int)(Float.parseFloat(opacityStr) * 255.0F) : 255;
					layer.setOpacity( opacity );
					
					// offset (useful for layers > map)
					int x = 0;
					int y = 0;
					
					// x
					String xStr = attributes.getValue("x");
					if ( xStr != null )
					{
						x = Integer.parseInt(xStr);
					}
					
					// y
					String yStr = attributes.getValue("y");
					if ( yStr != null )
					{
						y = Integer.parseInt(yStr);
					}
					
					layer.setOffset( x, y );
					layers_.add(layer);
					
					parentElement = TMXPropertyLayer;
				}
				else if ( "objectgroup".equals(string) )	// <objectgroup>
				{
					// init is called so the group has its properties and objects collections
					// before they are filled.
					CCTMXObjectGroup objectgroup = new CCTMXObjectGroup();
					objectgroup.init();
					objectgroup.setGroupName(attributes.getValue("name"));
					float x = 0;
					float y = 0;
					
					// x
					String xStr = attributes.getValue("x");
					if ( xStr != null )
					{
						// Converts a tile offset to pixels using the map's tile size, e.g. x="2"
						// with 32-pixel tiles gives 64; the <map> element must come first for
						// tileSize_ to be set.
						x = Integer.parseInt(xStr) * tileSize_.width;
					}
					
					// y
					String yStr = attributes.getValue("y");
					if ( yStr != null )
					{
						y = Integer.parseInt(yStr) * tileSize_.height;
					}
					
					objectgroup.setPositionOffset( x, y );
					objectGroups_.add(objectgroup);
					
					parentElement = TMXPropertyObjectGroup;
				}
				else if ( "image".equals(string) )	// <image>
				{
					CCTMXTilesetInfo info = tilesets_.get( tilesets_.size()-1 );
					
					// build full path
					String imagename = attributes.getValue("source");
					// The image path is resolved against the TMX file's directory, including for
					// an image listed in an external TSX file.
					info.setSourceImage( CCFileUtils.fixPath(CCFileUtils.stringByDeletingLastPathComponent(filename_) + "/" + imagename) );
				}
				else if ( "data".equals(string) )	// <data>
				{
					String encoding = attributes.getValue("encoding");
					String compression = attributes.getValue("compression");
					// Flags are reset for each <data> element. TMXLayerAttribNone is itself bit 1,
					// so base64 plus gzip gives 1|2|4 = 7; the checks test bits with &, so the
					// None bit has no effect.
					layerAttribs = TMXLayerAttribNone;
					
					if ( "base64".equals(encoding) )
					{
						layerAttribs |= TMXLayerAttribBase64;
						storingCharacters = true;
						
						if ( "gzip".equals(compression) )
						{
							layerAttribs |= TMXLayerAttribGzip;
						}
					}
				}
				else if ( "object".equals(string) ) // <object>
				{
					// Objects always go into the most recently added object group.
					CCTMXObjectGroup objectGroup = objectGroups_.get( objectGroups_.size()-1 );
					
					// Store the object and its attributes in a dictionary
					NSDictionary dict = new NSDictionary();
					
					String name = attributes.getValue("name");
					String type = attributes.getValue("type");
					
					if ( name != null )
					{
						dict.setObject("name", name);
					}
					if ( type != null )
					{
						dict.setObject("type", type);
					}
					// x is shifted by the group's pixel offset; the x and y attributes are
					// required, and a missing one ends the parse with NumberFormatException.
					dict.setObject( "x", Integer.parseInt(attributes.getValue("x")) + (int)objectGroup.positionOffset().x );
					
					int y = Integer.parseInt(attributes.getValue("y")) + (int)objectGroup.positionOffset().y;
					
					// Correct y position. (Tiled uses Flipped, cocos2d uses Standard)
					String heightStr = attributes.getValue("height");
					int height = 0;
					if ( heightStr != null )
					{
						height = Integer.parseInt(heightStr);
					}
					// Measures y from the bottom of the map instead of the top: a 10-tile map with
					// 32-pixel tiles is 320 high, so y 64 and height 32 give 320 - 64 - 32 = 224.
					y = (int)mapSize_.height * (int)tileSize_.height - y - height;
					dict.setObject("y", y);
					
					String widthStr = attributes.getValue("width");
					int width = 0;
					if ( widthStr != null )
					{
						width = Integer.parseInt(widthStr);
					}
					dict.setObject("width", width);
					dict.setObject("height", height);
					
					// Add the object to the objectGroup
					objectGroup.objects().add(dict);
					
					// The parent element is now "object"
					parentElement = TMXPropertyObject;
				}
				else if ( "property".equals(string) )	// <property>
				{	
					// parentElement, set by the latest start or cleared by an end handler, decides
					// which dictionary receives the name/value pair.
					if ( parentElement == TMXPropertyNone )
					{
						CCMacros.CCLOG("TMX tile map: Parent element is unsupported. Cannot add property named '" + attributes.getValue("name") + "' with value '" + attributes.getValue("value") + "'");
					}
					else if ( parentElement == TMXPropertyMap )
					{
						// The parent element is the map
						properties_.setObject( attributes.getValue("name"), attributes.getValue("value") );
					}
					else if ( parentElement == TMXPropertyLayer )
					{
						// The parent element is the last layer
						CCTMXLayerInfo layer = layers_.get(layers_.size()-1);
						NSDictionary props = layer.properties();
						props.setObject( attributes.getValue("name"), attributes.getValue("value") );
					}
					else if ( parentElement == TMXPropertyObjectGroup )
					{
						// The parent element is the last object group
						CCTMXObjectGroup objectGroup = objectGroups_.get( objectGroups_.size()-1 );
						NSDictionary props = objectGroup.properties();
						props.setObject( attributes.getValue("name"), attributes.getValue("value") );
					}
					else if ( parentElement == TMXPropertyObject )
					{
						// The parent element is the last object
						CCTMXObjectGroup objectGroup = objectGroups_.get( objectGroups_.size()-1 );
						
						// Properties of an object are written into that object's own dictionary,
						// next to its x, y, width and height.
						NSDictionary dict = objectGroup.objects().get( objectGroup.objects().size()-1 );
						String propertyName = attributes.getValue("name");
						String value = attributes.getValue("value");
						dict.setObject(propertyName, value);
					}
					else if ( parentElement == TMXPropertyTile )
					{
						// Looks up the dictionary registered for the current tile's global ID by
						// the <tile> handler.
						NSDictionary dict = (NSDictionary) tileProperties_.objectForKey( String.valueOf(parentGID_) );
						String propertyName = attributes.getValue("name");
						String value = attributes.getValue("value");
						dict.setObject(propertyName, value);
					}
				}
			}
		}
	}
	
	/**
	 * Kinds of element a <property> can attach to, stored in parentElement.
	 */
	public static final int TMXPropertyNone = 0;
	public static final int TMXPropertyMap = 1;
	public static final int TMXPropertyLayer = 2;
	public static final int TMXPropertyObjectGroup = 3;
	public static final int TMXPropertyObject = 4;
	public static final int TMXPropertyTile = 5;
	/**
	 * Bit flags for layerAttribs describing how <data> content is encoded; None is bit 1 rather
	 * than zero.
	 */
	public static final int TMXLayerAttribNone = 1 << 0;
	public static final int TMXLayerAttribBase64 = 1 << 1;
	public static final int TMXLayerAttribGzip = 1 << 2; 
}
