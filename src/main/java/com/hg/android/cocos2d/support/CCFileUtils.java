package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.ccConfig;

import java.io.IOException;
import java.io.InputStream;

public class CCFileUtils {
	/**
	 * Always returns null; callers get no stream from this method.
	 */
	public static InputStream ccLoadFileIntoMemory(String filename) {
	    return null;
	}

	

	public static String ccRemoveHDSuffixFromFile(String path) {
	    if( ccConfig.CC_RETINA_DISPLAY_SUPPORT && (CCMacros.CC_CONTENT_SCALE_FACTOR() != 1) ) {
	        String last = lastPathComponent(path);
	        // lastPathComponent keeps the leading slash, so the suffix test covers only the file
	        // name, not the directories above it.
	        if( last.contains(ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX) ) {
	            CCMacros.CCLOG("cocos2d: " + "Filename("+path+") contains "+ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX+" suffix. Removing it. See cocos2d issue #1040");
	            String lastWithoutSuffix = last.replace(ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX, "");
	            String pathWithoutLastPath = stringByDeletingLastPathComponent(path);
	            // lastPathComponent keeps the leading '/' that pathWithoutLastPath already ends
	            // with, so it is dropped once here: 'dir/' + 'name', or just 'name'.
	            if (lastWithoutSuffix.startsWith("/"))
	                lastWithoutSuffix = lastWithoutSuffix.substring(1);
	            path = pathWithoutLastPath + lastWithoutSuffix;
	        }
	    }
	    return path;
	}

	/// Resolves ".." segments (dropping "." segments) or collapses double slashes
	public static String fixPath(String path) {
		// The '..' branch rebuilds the path from its segments. Other paths only have '//'
		// collapsed to '/'.
		if(path.contains("..")) {
			String[] pathItems = path.split("/");	// android is linux-based, so only / is used
			
			// The last segment always stays. The loop then walks backwards, putting earlier
			// segments in front of it.
			String resultPath = pathItems[pathItems.length-1];
	
			for(int i=pathItems.length-1;--i>=0;) {
				// A '..' segment also causes earlier segments to be left out. The loop's own '--i'
				// adds one more step on top of the '-= 1'.
				if(pathItems[i].equals(".."))
					i -= 1;
				else if(!pathItems[i].equals(".")) {
					resultPath = pathItems[i] + "/" + resultPath;
				}
			}
			return resultPath;
		}
		else
			return path.replace("//", "/");
	}


	public static String fullPathFromRelativePath(String path) {
		// The retina name is chosen first, so fixPath normalises whichever path is finally used.
		return fixPath(getDoubleResolutionImage(path));
	}

	public static String getDoubleResolutionImage(String path) {
	    if( ccConfig.CC_RETINA_DISPLAY_SUPPORT && ( CCMacros.CC_CONTENT_SCALE_FACTOR() != 1) ) {

	        String pathWithoutExtension = stringByDeletingPathExtension(path);
	        String last = lastPathComponent(pathWithoutExtension);

	        // A name that already contains the suffix is returned unchanged, so the suffix is
	        // never added twice.
	        if( last.contains(ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX)) {
	            CCMacros.CCLOG("cocos2d: " + "WARNING Filename("+last+") already has the suffix "+ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX+". Using it.");
	            return path;
	        }
	        
	        String extension = pathExtension(path);
	        // For '.ccz' and '.gz' the inner extension also goes after the suffix, so 'x.pvr.ccz'
	        // keeps '.pvr.ccz' together.
	        if( extension.equals(".ccz") || extension.equals(".gz") ) {            
	            extension = pathExtension(pathWithoutExtension) + extension;
	            pathWithoutExtension = stringByDeletingPathExtension(pathWithoutExtension);
	        }
	        
	        // pathExtension includes the dot. With suffix S, 'img/a.png' becomes 'img/aS.png'.
	        String retinaName = pathWithoutExtension + ccConfig.CC_RETINA_DISPLAY_FILENAME_SUFFIX;
	        String retinaPath = retinaName + extension;
	        
	        // Try to get the file
	        try {
	        	// Opening the asset only checks that it exists. The stream is closed at once, and
	        	// a failed open falls back to the original path.
	        	InputStream in = ResHandler.getResources().getAssets().open(retinaPath);
	        	try{in.close();}
	        	catch(Exception e){}
	        	// Path exists! Success.
	        	return retinaPath;
	        } catch (IOException e) {
	        	// Path does not exist...
	        	CCMacros.CCLOG("cocos2d: " + "CCFileUtils: Warning HD file not found: " + retinaPath);
	        }
	    }
	    return path;
	}
	

	/***
	 * utils functions for handling paths
	 * 
	 * e.g.
	 * 			String path = "/foo/bar.dir/baz.txt";
	 *          String filename = lastPathComponent(path); 						// returns "/baz.txt"
	 *          String pathname = stringByDeletingPathExtension(filename); 		// returns "/baz"
	 *          String pathnext = pathExtension(filename); 						// returns ".txt"
	 *          String path2 	= stringByDeletingLastPathComponent(path); 		// returns "/foo/bar.dir/"
	 ***/
	public static String lastPathComponent(String filename) {
		// TODO test this & check
		filename = filename.replace("\\", "/");
		// A backslash was already turned into '/', so one search finds either kind of separator.
		int slashIdx = filename.lastIndexOf("/");
		if (slashIdx != -1)
			return filename.substring(slashIdx, filename.length());
		return filename;
	}

	public static String stringByDeletingPathExtension(String filename) {
		// TODO test this & check
		int extIdx = filename.lastIndexOf(".");
		if (extIdx != -1) 
			return filename.substring(0, extIdx);
		return filename;
	}
	
	public static String pathExtension(String filename) {
		// TODO test this & check
		int extIdx = filename.lastIndexOf(".");
		if (extIdx != -1)
			return filename.substring(extIdx, filename.length());
		return "";
	}
	
	public static String stringByDeletingLastPathComponent(String filename) {
		// TODO test this & check
		filename = filename.replace("\\", "/");
		int slashIdx = filename.lastIndexOf("/");
		if (slashIdx != -1) 
			return filename.substring(0, slashIdx+1);
		// With no separator there is no directory part, so an empty string is returned.
		return "";
	}
}
