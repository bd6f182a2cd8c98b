/*
 * Maps effect type numbers 0 to 17 to fixed lists of sprite frame names and resolves them through
 * the shared CCSpriteFrameCache. getFrames builds a type's frame array on its first request and
 * keeps it in a SparseArray, so later calls return the same array. The type numbers do not follow
 * the numbers in the file names; type 0, for example, uses the fx03 frames. Creating the library
 * asks SpriteCache for group 8.
 */
package effects;

import android.util.SparseArray;

import app.config.SpriteCache;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/** 
 * Caches the sprite frames of each effect type, so every frame list is built only once.
 */
public class SpriteFrameLibrary
{
    /**
     * Frame arrays keyed by effect type, filled on demand by getFrames.
     */
    private SparseArray<CCSpriteFrame[]> cache;
    
    /**
     * Each array's order is the frame index order; single-name lists give one-frame effects, and
     * the bubble list names fx08_bubble1 at both index 0 and index 10.
     */
    private static final String[] effect01AFrameNames = { "fx01_a01.png","fx01_a02.png","fx01_a03.png" };
    private static final String[] effect01BFrameNames = { "fx01_b01.png","fx01_b02.png","fx01_b03.png","fx01_b04.png" };
    private static final String[] effect02FrameNames = { "fx02_01.png","fx02_02.png" };
    private static final String[] effect03FrameNames = { "fx03_01.png","fx03_02.png","fx03_03.png","fx03_04.png","fx03_05.png","fx03_06.png","fx03_07.png","fx03_08.png" };
    private static final String[] effect04FrameNames = { "fx04_01.png","fx04_02.png","fx04_03.png" };
    private static final String[] effect05FrameNames = { "fx05_01.png","fx05_02.png","fx05_03.png","fx05_04.png","fx05_05.png","fx05_06.png" };
    private static final String[] effect06FrameNames = { "fx06_01.png","fx06_02.png","fx06_03.png","fx06_04.png","fx06_05.png","fx06_06.png","fx06_07.png","fx06_08.png" };
    private static final String[] effect07FrameNames = { "fx07_01.png","fx07_02.png","fx07_03.png","fx07_04.png","fx07_05.png","fx07_06.png","fx07_07.png","fx07_08.png" };
    private static final String[] effect10FrameNames = { "fx10_01.png","fx10_02.png","fx10_03.png","fx10_04.png","fx10_05.png","fx10_06.png","fx10_07.png","fx10_08.png"  };
    private static final String[] sleepFrameNames = { "fx09_zzz1.png", "fx09_zzz2.png" };
    private static final String[] effect11FrameNames = { "fx11_01.png","fx11_02.png","fx11_03.png","fx11_04.png","fx11_05.png","fx11_06.png" };
    private static final String[] effect12FrameNames = { "fx12_01.png","fx12_02.png","fx12_03.png","fx12_04.png"};
    private static final String[] exclamationFrameNames = { "sign_exclamation_red.png" };
    private static final String[] checkmarkFrameNames = {"sign_checkmark_big1.png","sign_checkmark_big2.png","sign_checkmark_big3.png"};
    private static final String[] effect15FrameNames = {"fx15_01.png","fx15_02.png","fx15_03.png","fx15_04.png"};
    private static final String[] rainFrameNames = { "particles_rain.png" };
    private static final String[] effect16FrameNames = { "fx16_01.png", "fx16_02.png", "fx16_03.png", "fx16_04.png", "fx16_05.png", "fx16_06.png", "fx16_07.png", "fx16_08.png", "fx16_09.png", "fx16_10.png", "fx16_11.png" };
    private static final String[] bubbleFrameNames = { "fx08_bubble1.png","fx08_bubble2.png","fx08_bed.png","fx08_cutlery.png",
                                           "fx08_crystal.png","fx08_heart_female.png","fx08_heart_male.png",
                                           "fx08_injection.png", "fx08_sun.png", "fx08_glass.png", "fx08_bubble1.png" };
    
    public SpriteFrameLibrary()
    {
        cache = new SparseArray<CCSpriteFrame[]>();        
        // Requests sprite group 8 from SpriteCache as soon as the library is created.
        SpriteCache.getInstance().requestGroup(8);
    }
    
    /**
     * Picks the name list for a type; any type outside 0 to 17 falls through to null.
     */
    private CCSpriteFrame[] buildFrames(int effectType) {
        switch (effectType)
        {
            case 0:
                return loadFrames(effect03FrameNames);
                
            case 1:
                return loadFrames(effect06FrameNames);
                
            case 2:
                return loadFrames(effect01AFrameNames);
                
            case 3:
                return loadFrames(effect01BFrameNames);
                
            case 4:
                return loadFrames(effect02FrameNames);
                
            case 5:
                return loadFrames(effect05FrameNames);
                
            case 6:
                return loadFrames(effect11FrameNames);
                
            case 7:
                return loadFrames(effect07FrameNames);
                
            case 8:                
                return loadFrames(bubbleFrameNames);
                
            case 9:                
                return loadFrames(effect10FrameNames);
                
            case 10:
                return loadFrames(sleepFrameNames);
                
            case 11:
                return loadFrames(effect04FrameNames);
                
            case 12:
                return loadFrames(rainFrameNames);
                
            case 13:
                return loadFrames(effect12FrameNames);
                
            case 14:
                return loadFrames(exclamationFrameNames);
                
            case 15:
                return loadFrames(checkmarkFrameNames);
                
            case 16:
                return loadFrames(effect15FrameNames);
                
            case 17:
                return loadFrames(effect16FrameNames);
        }
        
        return null;
    }
    
    /**
     * Looks each name up in the shared frame cache, keeping one result per name in list order.
     */
    private CCSpriteFrame[] loadFrames(String[] frameNames)
    {
        CCSpriteFrame[] frames = new CCSpriteFrame[frameNames.length];
        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
        
        for (int i=0; i<frameNames.length;++i)
        {
            frames[i] = cache.spriteFrameByName(frameNames[i]);
        }
        
        return frames;
    }
    
    public CCSpriteFrame[] getFrames(int effectType)
    {
        // A type with no entry is built and stored; for an unknown type null is stored, so each
        // later call builds it again and returns null.
        CCSpriteFrame[] frames = cache.get(effectType);
        if (frames == null)
        {
            frames = buildFrames(effectType);
            cache.put(effectType, frames);
        }
        
        return frames;
    }
}
