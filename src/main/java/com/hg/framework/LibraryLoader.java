/*
 * Unpacks native libraries from the installed APK into the app's private lib directory, for the
 * device's primary ABI, and loads them with System.load. loadLibraries runs at most once per
 * process. It clears the old directory and extracts the shared C++ runtime, an optional library
 * and the main library. It then loads the runtime and the requested library.
 */
package com.hg.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
	/**
	 * Set before extraction starts, so a failed attempt is not repeated and every later call
	 * returns false.
	 */
	private static boolean librariesLoaded;

	/**
	 * With doNotThrow set, a missing entry or a failed write is skipped quietly; otherwise the zip
	 * is closed here before the IOException is thrown.
	 */
	private static void extractLibrary(Context context, String lib, ZipFile zipFile, boolean doNotThrow) throws IOException {
		ZipEntry zipEntry = zipFile.getEntry("lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(lib));
		if(zipEntry == null) {
			if(doNotThrow) {
				// just ignore and continue...
				return;
			}
			zipFile.close();
			throw new IOException("" + lib + " not found in APK");
		}
		File f = getLibraryFile(context, lib);
		Log.i("cocos2d-x", "Extract library file: " + f.getAbsolutePath());
		try {
			// The file must not exist yet; extractLibraries deletes old copies first, so a
			// leftover file counts as a failure.
			if(f.createNewFile() == false) {
				throw new IOException();
			}

			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = zipFile.getInputStream(zipEntry);
				os = new FileOutputStream(f);
				byte buf[] = new byte[16384];
				int offset = 0;
				// read returns -1 at end of stream, which ends the copy.
				while((offset = is.read(buf)) > 0) {
					os.write(buf, 0, offset);
				}
			} finally {
				// The nested finally blocks still close the output stream if closing the input
				// throws.
				if(is != null) {
					try {
						is.close();
					} finally {
						if(os != null) {
							os.close();
						}
					}
				} else if(os != null) {
					os.close();
				}
			}
			// The file becomes readable and executable by all users and writable by its owner.
			f.setReadable(true, false);
			f.setExecutable(true, false);
			f.setWritable(true);
		} catch (IOException e) {
			if(doNotThrow) {
				// just ignore and continue...
				return;
			}
			zipFile.close();
			throw new IOException("" + lib + " not found in APK");			
		}
	}
	private static boolean extractLibraries(Context context) {
		File previousLibsFile = context.getDir("lib", 0);
		// clean previous files
		try {
			File [] filesDirs = previousLibsFile.listFiles();
			if(filesDirs!=null)
			{
				for(File next : filesDirs) {
					next.delete();
				}				
			}

			previousLibsFile.delete();
		}
		catch (Exception e) {
			Log.e("cocos2d-x", "Failed to remove old libraries, ", e);
		}

		try {
			ApplicationInfo ai = context.getApplicationInfo();
			ZipFile zipFile = new ZipFile(new File(ai.sourceDir), ZipFile.OPEN_READ);

			extractLibrary(context, "gnustl_shared", zipFile, false);
			// This library is optional; only a failure of the other two aborts extraction.
			extractLibrary(context, "ImmEmulatorJ", zipFile, true);
			extractLibrary(context, "main", zipFile, false);

			zipFile.close();
		} catch (IOException e) {
			Log.e("cocos2d-x", "Failed to extract native libraries", e);
			return false;
		}

		return true;
	}

	private static File getLibraryFile(Context context, String name) {
		String leanLibName = System.mapLibraryName(name);
		File libDir = context.getDir("lib", 0);
		return new File(libDir, leanLibName);
	}

	public static boolean loadLibraries(Context context, String name) {
		if (librariesLoaded) {
			return false;
		}
		
		librariesLoaded = true;
		// Only the three libraries extracted below exist in the cleared directory, so any other
		// name ends in an UnsatisfiedLinkError and false.
		File lib = getLibraryFile(context, name);

		if (!extractLibraries(context)) {
			Log.e("cocos2d-x", "Failed to extract native libraries");
			return false;
		}

		try {
			// The shared C++ runtime is loaded first, then the named library; any other library it
			// depends on must already sit in the same directory.
			System.load(getLibraryFile(context, "gnustl_shared").getAbsolutePath());
			System.load(lib.getAbsolutePath());
			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.e("cocos2d-x", "Could not load library", e);
			return false;
		}
	}
}
