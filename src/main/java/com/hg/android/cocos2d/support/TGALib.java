package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.DataInputStream;
import java.io.IOException;

public class TGALib {
 
	public static final int TGA_OK                         = 0;
	public static final int TGA_ERROR_FILE_OPEN            = 1;
	public static final int TGA_ERROR_READING_FILE         = 2;
	public static final int TGA_ERROR_INDEXED_COLOR        = 3;
	public static final int TGA_ERROR_MEMORY               = 4;
	public static final int TGA_ERROR_COMPRESSED_FILE      = 5;
 
	public static class tImageTGA {
		public int          status;
		public int          type;
		public int          pixelDepth;	// bits per pixel
		public int          width;
		public int          height;
		public byte[]       imageData;
		public int          flipped;
	}
 
	/**
	 * imageData must already hold width*height*(pixelDepth/8) bytes, e.g. 4 bytes per pixel at 32
	 * bits.
	 */
	public static void tgaLoadImageData(DataInputStream file, tImageTGA info) throws IOException {
		int mode, total, i;
 
		mode = info.pixelDepth / 8;
		total = info.height * info.width * mode;
		
		int bytesRead;
		int offset = 0;
		// read may return fewer bytes than asked for, so keep reading; at end of stream the rest
		// of the buffer keeps its initial contents.
		while (offset < total) {
			bytesRead = file.read(info.imageData, offset, total - offset);
			if(bytesRead == -1) break;
			offset += bytesRead;
		}
 
		// mode equals the number of image components
		if( mode >= 3 ){                                    // RGB
			// TGA stores pixels as BGR(A); swapping bytes 0 and 2 gives RGB(A).
			for( i=0; i < total; i+= mode ) {
				byte r,b;
				b = info.imageData[i];
				r = info.imageData[i + 2];
				info.imageData[i] = r;
				info.imageData[i + 2] = b;
			}
		}
	}
 
	private static void tgaLoadRLEImageData(DataInputStream file, tImageTGA info) throws IOException {
		int mode, total, i, index = 0;
		int rleID = 0;
		boolean rleRepeating = false;
		boolean skipRead;
		byte[] colorBuffer = new byte[4];
       
		mode = info.pixelDepth / 8;
		total = info.height * info.width;
 
		// Keep going until all the image buffer is read
		for( i = 0; i < total; i++) {
			if( rleID != 0 ) {
				rleID--;
				// a repeating packet reuses the last pixel
				skipRead = rleRepeating;
			}else{
				// The low 7 bits of a packet header hold the pixel count minus one. Bit 7 marks a
				// run that repeats one pixel; otherwise that many literal pixels follow.
				rleID = file.read();                                
				if( rleID == -1 ) return;
				rleRepeating = ( rleID & 0x80 ) != 0;
				if( rleRepeating ) {
					rleID -= 0x80;
				}
				skipRead = false;
			}
 
			if( !skipRead ) {
				// Read the current pixel
				int read = file.read(colorBuffer, 0, mode);
				// A short read ends decoding and leaves the remaining pixels unset.
				if (read != mode) return;
				// Reorder the color buffer in case it is RGB
				if( mode >= 3 ) {
					byte b;
					b = colorBuffer[0];
					colorBuffer[0] = colorBuffer[2];
					colorBuffer[2] = b;                                              
				}
			}
			// colorBuffer still holds the last pixel read, which a run copies again.
			System.arraycopy(colorBuffer, 0, info.imageData, index, mode);
			index += mode;
		}
	}
 
	/**
	 * Swaps row i with row height-1-i, e.g. height 5 swaps 0↔4 and 1↔3 and leaves row 2.
	 */
	private static void tgaFlipImage( tImageTGA info )   {
		int lineLength = info.width * (info.pixelDepth / 8);
		byte[] buffer = new byte[lineLength];
		for( int i = 0; i < info.height/2; i++ ){
			System.arraycopy(info.imageData, i * lineLength, buffer, 0, lineLength);
			System.arraycopy(info.imageData, (info.height-i-1)*lineLength, info.imageData, i*lineLength, lineLength);
			System.arraycopy(buffer, 0, info.imageData, (info.height-i-1)*lineLength, lineLength);
		}
		info.flipped = 0;
	}
 
	public static void tgaLoadHeader(DataInputStream file, tImageTGA info) throws IOException {
		// Fields follow the 18-byte TGA header: ID length, color map type, image type, 5 bytes of
		// color map spec, then x and y origin.
		file.read();
		file.read();
    
		// read in the imageType (RLE, RGB, etc...)
		info.type = file.read();
    
		// skip color map info and other header stuff we don't care about.
		file.readShort();
		file.readShort();
		file.read();
		file.readShort();
		file.readShort();
    
		// get the width and height
		info.width = file.read() | file.read()<<8;
		info.height = file.read() | file.read()<<8;
		info.pixelDepth = file.read();
    
		int imageDescriptor = file.read();
  
		// bit 5 of the image descriptor marks the row order

		if( ( imageDescriptor & 0x20 ) != 0 ) {
			info.flipped = 1;
		} else {
			info.flipped = 0;
		}
	}
 
	public static tImageTGA tgaLoad(String filename) {
		tImageTGA info = new tImageTGA();
		DataInputStream file = null;

		try {
			file = new DataInputStream(ResHandler.getResources().getAssets().open(filename));

			// read the tga header
			try {
				tgaLoadHeader(file, info);
			}
			catch( IOException ex ) {
				info.status = TGA_ERROR_READING_FILE;
				ex.printStackTrace();
				return info;
			}

			// check the imagetype, indexed color is not supported
			if( info.type == 1 ) {
				info.status = TGA_ERROR_INDEXED_COLOR;
        
				return info;
			}

			// check the imagetype, other image types are not supported
			if( info.type != 2 && info.type != 3 && info.type != 10 ) {
				info.status = TGA_ERROR_COMPRESSED_FILE;

				return info;
			}

			// allocate memory for image buffer
			try {
				info.imageData = new byte[info.height * info.width * (info.pixelDepth / 8)];
			}catch (OutOfMemoryError ex) {
				info.status = TGA_ERROR_MEMORY;
				ex.printStackTrace();

				return info;
			}

			// attempt to read the image data
			try {        
				if( info.type == 10 ) {
					tgaLoadRLEImageData(file, info);
				}else{
					tgaLoadImageData(file, info);
				}
			}catch( IOException ex ) {
				info.status = TGA_ERROR_READING_FILE;

				ex.printStackTrace();
				return info;
			}
		}
		catch (IOException e) {
			info.status = TGA_ERROR_FILE_OPEN;
			e.printStackTrace();
			return info;
		}
		finally{
			try {
				file.close();
			} catch (Exception e) {}
		}
		// finally, everything seems to be ok
		info.status = TGA_OK;
    
		// Rows are reversed only when bit 5 of the descriptor was set; tgaFlipImage then clears
		// flipped.
		if(info.flipped != 0) {
			tgaFlipImage(info);
			if( info.flipped != 0){         
				info.status = TGA_ERROR_MEMORY; 
			}
		}
 
		return info;
	}
 
	public static void tgaDestroy( tImageTGA psInfo ) {
	}
 
	// Converts the given image to a greyscale image
	public static void tgaRGBtogreyscale(tImageTGA info) {
		int i=0, j=0, mode;
		byte grey;
		byte []newImageData;
		mode = info.pixelDepth / 8;
		if( info.pixelDepth == 8 ) {
			return;
		}
		newImageData = new byte[info.width * info.height];
		//create a greyscale
		for( i=0; i<info.width * info.height;i++ ) {
			// The first three bytes of each pixel are used as R, G, B. The weights sum to 1, so
			// the result stays within 0..255, and the byte cast keeps those bits, e.g. 255 is
			// stored as -1.
			grey = (byte)(0.3 * (info.imageData[j] & 0xff) + 
					      0.59 * (info.imageData[j + 1] & 0xff) + 
					      0.11 * (info.imageData[j + 2] & 0xff));
			newImageData[i] = grey;
			j += mode;
		}
		info.pixelDepth = 8;
		info.type = 3;
		info.imageData = newImageData;
	}
}
