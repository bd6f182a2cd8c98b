/*
 * Keeps a process-wide cache of sprite frames, each a rectangle inside a texture, filled from
 * property-list dictionaries. A lazily created singleton holds two hash tables: one maps frame
 * names to frames, the other maps alias names to frame keys. Loading resolves a plist path, reads
 * it as an asset dictionary, and gets a texture from the shared texture cache. It then passes both
 * to addSpriteFramesWithDictionary, which reads the format number from metadata and builds one
 * frame per entry under "frames". spriteFrameByName tries the frame table first and then the alias
 * table, while the remove methods and purge clear entries or drop the singleton.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class CCSpriteFrameCache extends NSObject {

    /**
     * Null until the first sharedSpriteFrameCache call, and null again after
     * purgeSharedSpriteFrameCache.
     */
    private static CCSpriteFrameCache sharedSpriteFrameCache_;
    
    /**
     * Frames keyed by name; putting an existing name replaces the earlier frame.
     */
    Hashtable<String,CCSpriteFrame> spriteFrames_;
    /**
     * Maps an alias to a key in spriteFrames_; only format 3 dictionaries add entries here.
     */
    Hashtable<String,String> spriteFramesAliases_; 

    /**
     * Instances come only from sharedSpriteFrameCache, which calls init before handing the object
     * out.
     */
    private CCSpriteFrameCache() {
    }
    
    /**
     * After release the field is cleared, so the next sharedSpriteFrameCache call builds a fresh,
     * empty cache.
     */
    public static void purgeSharedSpriteFrameCache() {
        if(sharedSpriteFrameCache_ != null) {
            sharedSpriteFrameCache_.release();
            sharedSpriteFrameCache_ = null;
        }
    }

    /**
     * Creates and initializes the instance on the first call; later calls return that same object
     * until purge.
     */
    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        if(sharedSpriteFrameCache_ == null) {
            sharedSpriteFrameCache_ = new CCSpriteFrameCache();
            sharedSpriteFrameCache_.init();
        }
        return sharedSpriteFrameCache_;
    }
    
    @Override
    public void init() {
        // The capacities 100 and 10 are only starting sizes; Hashtable grows past them as frames
        // are added.
        spriteFrames_ = new Hashtable<String,CCSpriteFrame>(100);
        spriteFramesAliases_ = new Hashtable<String,String>(10);
    }
    /** Adds multiple Sprite Frames from a plist file content. The texture will be associated with the created sprite frames. */
    public void addSpriteFramesWithDictionary(NSDictionary dictionary, CCTexture2D texture) {
        
        /*
         Supported coordinate formats:
         0 = x/y/width/height with offsets and original size
         1 = frame/offset/sourceSize strings
         2 = like 1, plus rotation
         3 = sprite size/offset/source size, texture rect, rotation and aliases
         */
        NSDictionary metadata = (NSDictionary)dictionary.objectForKey("metadata");
        // frames is used below without a null check, so the dictionary needs a "frames" entry.
        NSDictionary frames = (NSDictionary)dictionary.objectForKey("frames");
        
        // With no metadata dictionary the entries are read as format 0.
        int format = 0;
        
        // get the format
        if(metadata != null)
            format = metadata.getIntValue("format");
        
        Set<String> keys = frames.getKeys();
            
        CCSpriteFrame spriteFrame = null;
        // Each key under "frames" becomes the name the built frame is stored under.
        for(String keyName : keys) {
            NSDictionary frameDict = (NSDictionary)frames.objectForKey(keyName);
                        
            // Format 0 reads plain numbers for the rect, the offset and the original size.
            if (format == 0 ) {	
                float x = frameDict.getFloatValue("x");
                float y = frameDict.getFloatValue("y");
                float w = frameDict.getFloatValue("width");
                float h = frameDict.getFloatValue("height");
                float ox = frameDict.getFloatValue("offsetX");
                float oy = frameDict.getFloatValue("offsetY");
                int ow = frameDict.getIntValue("originalWidth");
                int oh = frameDict.getIntValue("originalHeight");
                // check ow/oh
                if(ow == 0 || oh == 0) {
                    CCMacros.CCLOG("WARNING: originalWidth/Height not found on the CCSpriteFrame. AnchorPoint won't work as expected. Regenrate the .plist");
                }
                // abs ?
                ow = Math.abs(ow);
                // Negative sizes are made positive, e.g. an originalHeight of -32 becomes 32.
                oh = Math.abs(oh);
                // create frame
                spriteFrame = CCSpriteFrame.frameWithTexture(texture,
                CGGeometry.CGRectMake(x,y,w,h),
                false,
                CGGeometry.CGPointMake(ox,oy),
                CGGeometry.CGSizeMake(ow,oh));
            } else if( (format == 1) || (format == 2) ) {	
                // Formats 1 and 2 parse geometry from strings; format 1 frames are always
                // unrotated, and format 2 reads the rotated flag.
                CGGeometry.CGRect frame = CGGeometry.CGRectFromString((String)frameDict.objectForKey("frame"));
                boolean rotated = false;
                
                // rotation
                if( format == 2 )
                    rotated = frameDict.getBooleanValue("rotated");
                CGGeometry.CGPoint offset = CGGeometry.CGPointFromString((String)frameDict.objectForKey("offset"));
                CGGeometry.CGSize sourceSize = CGGeometry.CGSizeFromString((String)frameDict.objectForKey("sourceSize"));

                // create frame
                spriteFrame = CCSpriteFrame.frameWithTexture(texture,
                frame,
                rotated,
                offset,
                sourceSize);
            } else if (format == 3) {	
                // get values
                CGGeometry.CGSize spriteSize = CGGeometry.CGSizeFromString((String)frameDict.objectForKey("spriteSize"));
                // For format 3 the rect takes its origin from textureRect but its size from
                // spriteSize. For example, textureRect {{10,20},{64,32}} with spriteSize {30,40}
                // gives the rect (10,20,30,40).
                CGGeometry.CGPoint spriteOffset = CGGeometry.CGPointFromString((String)frameDict.objectForKey("spriteOffset"));
                CGGeometry.CGSize spriteSourceSize = CGGeometry.CGSizeFromString((String)frameDict.objectForKey("spriteSourceSize"));
                CGGeometry.CGRect textureRect = CGGeometry.CGRectFromString((String)frameDict.objectForKey("textureRect"));
                boolean textureRotated = frameDict.getBooleanValue("textureRotated");

                // get aliases
                @SuppressWarnings("unchecked")
                ArrayList<String> aliases = (ArrayList<String>)frameDict.objectForKey("aliases");
                // Each alias points at the current frame key; an alias that already exists is
                // logged and then overwritten, so the last definition wins.
                for(String alias : aliases) {
                    if(spriteFramesAliases_.get(alias) != null)
                        CCMacros.CCLOG("cocos2d: WARNING: an alias with name " + alias + "already exists");
                    spriteFramesAliases_.put(alias, keyName);
                }

                // create frame
                spriteFrame = CCSpriteFrame.frameWithTexture(texture,
                    CGGeometry.CGRectMake(textureRect.origin.x, textureRect.origin.y, spriteSize.width, spriteSize.height),
                    textureRotated,
                    spriteOffset,
                    spriteSourceSize);
            }

            // add sprite frame
            spriteFrames_.put(keyName, spriteFrame);
        } // for()
    }

    /** Adds multiple Sprite Frames from a plist file. The texture will be associated with the created sprite frames.
     */
    public void addSpriteFramesWithFile(String plist) { 
        // The relative plist name is turned into a full path before the asset is read.
        String path = CCFileUtils.fullPathFromRelativePath(plist);

        NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), path);
        NSDictionary metadataDict = (NSDictionary)dict.objectForKey("metadata");
        String texturePath = null;
        if(metadataDict != null) {
            // When present, textureFileName names the texture relative to the plist's directory.
            texturePath = metadataDict.getStringValue("textureFileName");
        }
        
        if(texturePath != null) {
            // try to read  texture file name from meta data
            plist.replace("\\", "/").lastIndexOf("/");
            texturePath = CCFileUtils.stringByDeletingLastPathComponent(plist) + texturePath;
        } else {
            // build texture path by replacing file extension
            texturePath = CCFileUtils.stringByDeletingPathExtension(plist);
            // Falls back to the plist name with its extension swapped, e.g. "sheets/hero.plist"
            // becomes "sheets/hero.png".
            texturePath += ".png";
            CCMacros.CCLOG("cocos2d: CCSpriteFrameCache: Trying to use file '" + texturePath + "' as texture");
        }
                            
        // If the texture cache returns null, nothing is added and only a log line is written.
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texturePath);

        if( texture != null )
            addSpriteFramesWithDictionary(dict, texture);
        else
            CCMacros.CCLOG("cocos2d: CCSpriteFrameCache: Couldn't load texture");
    }

    /** Adds an sprite frame with a given name.
        If the name already exists, then the contents of the old name will be replaced with the new one.
    */
    public void addSpriteFrame(CCSpriteFrame frame , String frameName) {
        // Replaces any frame already stored under this name; aliases pointing at the name are left
        // alone.
        spriteFrames_.put(frameName, frame);
    }
    
    /**
     * The caller supplies the texture, so no texture name is read from the metadata.
     */
    public void addSpriteFramesWithFile(String plist, CCTexture2D texture) {
        plist = CCFileUtils.fullPathFromRelativePath(plist);
        NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plist);
        addSpriteFramesWithDictionary(dict,texture);
    }

    public void addSpriteFramesWithFile(String plist, String textureFileName) {
        // The plist name goes straight to dictionaryWithAsset without fullPathFromRelativePath,
        // and the texture is fetched from the shared texture cache by name.
        NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plist);
        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(textureFileName);
        addSpriteFramesWithDictionary(dict,texture);
    }

    /** Removes all sprite frames and aliases.
     */
    public void removeSpriteFrames() {
        // Both tables are emptied, but the cache object itself stays usable.
        spriteFrames_.clear();
        spriteFramesAliases_.clear();
    }

    public void removeUnusedSpriteFrames() {
        // Always throws, so unused frames can only be dropped by name or by clearing everything.
        throw new UnsupportedOperationException("CCSpriteFrameCache:removeUnusedSpriteFrames");
    }

    /**
     * A null name returns at once without touching either table.
     */
    public void removeSpriteFrameByName(String name) {
        // explicit nil handling
        if( name == null )
            return;
        
        // Is this an alias ?
        String key = spriteFramesAliases_.get(name);
        
        // For an alias, both the target frame and the alias entry are removed; other aliases that
        // point at the same key stay in the alias table.
        if( key != null ) {
            spriteFrames_.remove(key);
            spriteFramesAliases_.remove(name);
        } else {
            spriteFrames_.remove(name);
        }
    }

    /** Returns an Sprite Frame that was previously added.
     If the name is not found it will return null.
     */
    public CCSpriteFrame spriteFrameByName(String name) {
        // A direct frame name is tried first, and the alias table only if that misses.
        CCSpriteFrame frame = spriteFrames_.get(name);
        if( frame == null ) {
            // try alias dictionary
            String key = spriteFramesAliases_.get(name);
            if( key != null)
                frame = spriteFrames_.get(key);
                
            // Logs only when both lookups fail, and null is returned.
            if( frame == null )
                CCMacros.CCLOG("cocos2d: CCSpriteFrameCache: Frame '" + name + "' not found");
        }
        return frame;
    }
    
    public CCSprite createSpriteWithFrameName(String name) {
        // Looks only in spriteFrames_, so an alias name here yields a null frame for
        // spriteWithSpriteFrame.
        CCSpriteFrame frame = spriteFrames_.get(name);
        return CCSprite.spriteWithSpriteFrame(frame);
    }

    @Override
    public void dealloc() {
        // Both tables are cleared before the superclass dealloc runs.
        CCMacros.CCLOGINFO("cocos2d: deallocing " + this);
        spriteFrames_.clear();
        spriteFramesAliases_.clear();
         super.dealloc();
    }
    
    @Override
    public String toString() {
        // Shows the class name, the hash code and how many frames are cached.
        return "<" + getClass().getName() + " = " + this.hashCode() +
        " | num of sprite frames = " + spriteFrames_.size() + ">";       
    }
}
