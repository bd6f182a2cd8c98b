/*
 * Lays out text from a bitmap font, where a text description file lists each glyph's rectangle in
 * one texture plus its offsets, its advance, the line height and kerning pairs; each character
 * becomes a sprite in this batch node. initWithString reads the texture name from the
 * description's page line, then loads and caches the parsed CCBitmapFontConfiguration before
 * calling setString. setString hides every existing child sprite and runs createFontChars, which
 * reuses or creates the sprite tagged with each character's index, positions it line by line and
 * sets the node's content size. Color, opacity and the opacity-modifies-RGB flag are stored here
 * and pushed to every child, and createFontChars applies them to each sprite it places.
 */
package com.hg.android.cocos2d;

import android.content.res.AssetManager;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class CCLabelBMFont extends CCSpriteBatchNode implements CCProtocols.CCLabelProtocol, CCProtocols.CCRGBAProtocol
{
	CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
	int opacity_;
	boolean opacityModifyRGB_;
	CCBitmapFontConfiguration configuration_;
	String string_;
	/**
	 * Cache of parsed configurations keyed by description file name; it belongs to this label, so
	 * only repeated loads by the same instance share a result.
	 */
	NSDictionary configurations = null;


	/**
	 * Size of the glyph table, so only character codes 0 to 2047 can be looked up.
	 */
	public static final int kBitmapFontAtlasMaxChars = 2048;

	/*
	 * bitmapFontAtalsWithString
	 */
	public static CCLabelBMFont bitmapFontAtlasWithString(String string, String fntFile) {
		CCLabelBMFont label = new CCLabelBMFont();
		label.initWithString(string, fntFile);
		return label;
	}

	/*
	 * labelWithString
	 */
	public static <T extends CCLabelBMFont> T labelWithString(Class<T> labelBMFontClass, String string, String fntFile) {
		T labelBMFont = (T) NSObject.alloc(labelBMFontClass);
		labelBMFont.initWithString(string, fntFile);
        return labelBMFont;
	}

	public static void purgeCachedData() {
	}

	/**
	 * A file is parsed only on its first request; later calls return the stored configuration,
	 * even one left empty because the file failed to open.
	 */
	protected CCBitmapFontConfiguration FNTConfigLoadFile(String fileName) {
		CCBitmapFontConfiguration ret = null;

		if (configurations == null) {
			configurations = new NSDictionary();
		} 

		ret = (CCBitmapFontConfiguration) configurations.objectForKey(fileName);
		if (ret == null) {
			ret = CCBitmapFontConfiguration.configurationWithFNTFile(CCBitmapFontConfiguration.class, fileName);
			configurations.setObject(fileName, ret);
		}

		return ret;
	}

	protected void FNTConfigRemoveCache() {
		throw new UnsupportedOperationException("implement me");
	}

	/**
	 * Reads the whole file and takes the texture name from the last line starting with page id=:
	 * for page id=0 file="font.png", splitting on = gives a third token "font.png" in quotes, and
	 * splitting that on the quote character yields font.png.
	 */
	protected String atlasNameFromFntFile(String fileName) {
		String textureFile = null;

		InputStream input = null;
		try {
			input = ResHandler.getResources().getAssets().open(fileName);
		} catch (IOException e) {
			CCMacros.CCLOGERROR("Cannot open fnt file: " + fileName);
			return null;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.startsWith("page id=")) {
					String[] tokens = line.split("=");
					textureFile = tokens[2].split("\"")[1];
				}
			}
		} catch (IOException e) {
			// error while reading: no texture file name
			textureFile = null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// error while closing stream
			}
		}

		/* prepend path if provided */
		int index = fileName.replace("\\", "/").lastIndexOf("/");
		if (index != -1) {
			textureFile = fileName.substring(0, index) + "/" + textureFile;
		}
		return textureFile;
	}

	/// ---------------------------------------------
	/// init / dealloc
	/// ---------------------------------------------
	@Override
	public void dealloc() {
		super.dealloc();
	}

	/*
	 * initWithString
	 */
	public void initWithString(String theString, String fntFile) {
		// The batch node is created with room for one sprite per character; opacityModifyRGB_
		// reads the texture, so it must follow super.initWithFile.
		super.initWithFile(atlasNameFromFntFile(fntFile), theString.length());
		opacity_ = 255;
		
		color_.set(CCTypes.ccWHITE);
		contentSize_ = CGGeometry.CGSizeMake(0, 0);
		opacityModifyRGB_ = textureAtlas_.texture().hasPremultipliedAlpha();
		// The anchor field is set directly rather than through setAnchorPoint, which would run
		// createFontChars before configuration_ is loaded.
		anchorPoint_ = CGPointExtension.ccp(0.5f, 0.5f);
		
		// configuration_ must be loaded before setString, because createFontChars reads it.
		configuration_ = (CCBitmapFontConfiguration) FNTConfigLoadFile(fntFile);

		setString(theString);
	}

	public boolean doesOpacityModifyRGB() {
		return opacityModifyRGB_;
	}

	@Override
	public void draw() {
		super.draw();
		if (ccConfig.CC_BITMAPFONTATLAS_DEBUG_DRAW) {
			CGGeometry.CGSize s = contentSize();
			CCDrawingPrimitives.ccDrawPoly(new CGGeometry.CGPoint[]{CGPointExtension.ccp(0, 0), CGPointExtension.ccp(s.width, 0), CGPointExtension.ccp(s.width, s.height), CGPointExtension.ccp(0, s.height)}, 4, true);
		}
	}
	
	@Override
	public int opacity() {
		return opacity_;
	}
	
	@Override
	public void setOpacity(int newOpacity) {
		this.opacity_ = newOpacity;
		// Each child is cast to CCRGBAProtocol, so a child that does not implement it would throw
		// ClassCastException here.
		for (CCNode child : children_) {
			((CCProtocols.CCRGBAProtocol) child).setOpacity(this.opacity_);
		}
	}

	@Override
	public CCTypes.ccColor3B color() {
		return color_;
	}
	
	@Override
	public void setColor(int r, int g, int b) {
		color_.set(r, g, b);
		for (CCNode child : children_) {
			((CCSprite) child).setColor(r, g, b);
		}
	}
	
	@Override
	public void setColor(CCTypes.ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
		opacityModifyRGB_ = modify;
		for (CCNode child : children_) {
			((CCProtocols.CCRGBAProtocol) child).setOpacityModifyRGB(modify);
		}
	}

	/*
	 * setString
	 */
	@Override
	public void setString(String string) {
		this.string_ = string;

		// Hiding every child first keeps sprites left from an earlier, longer text out of view;
		// createFontChars shows again only those whose index it fills with a defined, non-newline
		// character.
		for (CCNode child : children_) {
			child.setVisible(false);
		}
		this.createFontChars();
	}

	/*
	 * setAnchorPoint
	 */
	@Override
	public void setAnchorPoint(float x, float y) {
		pDummy.x = x; pDummy.y = y;
		// Layout is rebuilt only when the anchor actually changes, and pDummy is reused for the
		// comparison so no point is allocated.
		if (!CGGeometry.CGPointEqualToPoint(pDummy, anchorPoint_)) {
			super.setAnchorPoint(x, y);
			this.createFontChars();
		}
	}

	@Override
	public void setAnchorPoint(CGGeometry.CGPoint anchorPoint) {
		this.setAnchorPoint(anchorPoint.x, anchorPoint.y);
	}

	/*
	 * kerning amount between two characters, 0 if none is defined
	 */
	protected int kerningAmountForFirst(char first, char second) {
		// Packs first into the high 16 bits and second into the low 16, matching the key built in
		// parseKerningEntry: 'y' (121) then ',' (44) gives 121 * 65536 + 44 = 7929900.
		int key = (first << 16) | (second & 0xffff);
		Hashtable<Integer, tKerningHashElement> kerningDictionary = configuration_.kerningDictionary_;
		if (kerningDictionary != null) {
			tKerningHashElement element = kerningDictionary.get(key);
			if (element != null) {
				return element.amount;
			}
		}
		return 0;
	}

	public void createFontChars() {
		CGGeometry.CGSize s = CGGeometry.CGSizeMake(0, 0);

		int nextFontPositionX = 0;
		int nextFontPositionY = 0;
		// Character.MAX_VALUE marks that no glyph has been placed yet, so the first glyph normally
		// gets no kerning.
		char prev = Character.MAX_VALUE;
		int kerningAmount = 0;

		int commonHeight = configuration_.commonHeight_;
		int lenght = string_.length();

		// quantity of lines 
		int quantityOfLines = 1;
		// The loop stops before the last character, so a trailing newline adds no line, and an
		// empty string still counts as one line.
		for (int d = 0; d < lenght - 1; ++d) {
			char c = string_.charAt(d);
			if (c == '\n') {
				++quantityOfLines;
			}
		}

		// start position
		CGGeometry.CGPoint strAnchorPoint = CGPointExtension.ccp(0, -(commonHeight - commonHeight * quantityOfLines));

		// The bottom of the first line starts at commonHeight * (lines - 1) and each newline
		// lowers it by commonHeight: with height 30 and 3 lines it starts at 60, and the box is 90
		// pixels tall.
		int totalHeight = commonHeight * quantityOfLines;
		int maxLineWidth = 0;

		for (int i = 0; i < lenght; i++) {
			char c = string_.charAt(i);

			// newline ?
			if (c == '\n') {
				strAnchorPoint.x = 0;
				strAnchorPoint.y -= configuration_.commonHeight_;
				nextFontPositionX = 0;
				continue;
			}

			// kerning
			kerningAmount = this.kerningAmountForFirst(prev, c);

			// Character not found ?
			ccBMFontDef fontDef = c < this.configuration_.bitmapFontArray.length ? this.configuration_.bitmapFontArray[c] : null;
			// Codes beyond the table, or with no definition, are logged and skipped without moving
			// the pen or updating prev, and the sprite with that index stays hidden.
			if (fontDef == null) {
				CCMacros.CCLOGERROR("createFontChars: Character: " + c + " Index: " + (int) c + " not defined");
				continue;
			}

			CGGeometry.CGRect rect = fontDef.rect;
			// Sprites are tagged with their string index, so a later setString reuses the sprite
			// at the same position and only swaps its glyph rectangle.
			CCSprite fontChar = (CCSprite) this.getChildByTag(i);
			if (fontChar == null) {
				fontChar = new CCSprite();
				fontChar.initWithBatchNode(this, rect);
				this.addChild(fontChar, 0, i);
				fontChar.release();
			} else {
				// restore visibility + opacity
				fontChar.setTextureRectInPixels(rect, false, rect.size);
				fontChar.setVisible(true);
				// Opacity is reset to 255 because opacity_ is applied below only when it is not
				// 255, so a sprite faded earlier would otherwise keep its old value.
				fontChar.setOpacity(255);
			}

			// yOffset is measured down from the line top: a line bottom of 60, commonHeight 30,
			// yOffset 5 and height 20 give a y of 75, putting the glyph top at 85; x is pen plus
			// xOffset plus kerning plus half the width, so pen 40, xOffset 2, kerning -1 and width
			// 10 give 46.
			float yOffset = configuration_.commonHeight_ - fontDef.yOffset;
			fontChar.setPositionInPixels(nextFontPositionX + fontDef.xOffset + (fontDef.rect.size.width * 0.5f) + kerningAmount,
					strAnchorPoint.y + yOffset - (rect.size.height * 0.5f));

			// The pen moves by the advance plus the same kerning, so a negative amount pulls this
			// glyph and all later glyphs of the line closer.
			nextFontPositionX += configuration_.bitmapFontArray[c].xAdvance + kerningAmount;

			fontChar.setOpacityModifyRGB(opacityModifyRGB_);
			fontChar.setColor(color_);

			if (opacity_ != 255) {
				fontChar.setOpacity(opacity_);
			}

			// The furthest pen position on any line becomes the content width.
			if (maxLineWidth < nextFontPositionX) {
				maxLineWidth = nextFontPositionX;
			}

			prev = c;
		}

		this.setContentSizeInPixels(maxLineWidth, totalHeight);
	}

	public static class ccBMFontDef {
		/// ID of the character
		public int charID;
		/// origin and size of the font
		public CGGeometry.CGRect rect;
		/// The X amount the image should be offset when drawing the image (in pixels)
		public int xOffset;
		/// The Y amount the image should be offset when drawing the image (in pixels)
		public int yOffset;
		/// The amount to move the current position after drawing the character (in pixels)
		public int xAdvance;

	}

	public static class ccBMFontPadding {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	public static class tKerningHashElement {
		public int amount;
		public char first;
		public char second;

		public static boolean targetSetEql(tKerningHashElement element, tKerningHashElement other) {
			return element.first == other.first && element.second == other.second;
		}
	}

	public static class CCBitmapFontConfiguration extends NSObject
	{
		/**
		 * Indexed by character code; each definition is stored under its parsed id.
		 */
		public ccBMFontDef[] bitmapFontArray = new ccBMFontDef[kBitmapFontAtlasMaxChars];
		public int commonHeight_;
		public ccBMFontPadding padding_;
		/**
		 * Stays null unless a kernings count line was read, and while it is null
		 * kerningAmountForFirst returns 0 for every pair.
		 */
		public Hashtable<Integer,tKerningHashElement> kerningDictionary_;

		/*
		 * configurationWithFNTFile
		 */
		public static <T extends CCBitmapFontConfiguration> CCBitmapFontConfiguration configurationWithFNTFile(Class<T> configurationClass, String FNTfile) {
			CCBitmapFontConfiguration ret = NSObject.alloc(configurationClass);
			ret.initWithFNTfile(FNTfile);
			return ret;
		}

		/*
		 * initWithFNTfile
		 */
		public void initWithFNTfile(String FNTfile) {
			super.init();
			kerningDictionary_ = null;

			this.parseConfigFile(FNTfile);
		}

		@Override
		public void dealloc() {
			if (kerningDictionary_ != null) {
				kerningDictionary_.clear();
			}
			super.dealloc();
		}

		@Override
		public String toString() {
			return super.toString();
		}

		/**
		 * Relies on the fixed field order of a char line, with each value followed by a space: for
		 * char id=65 x=10 y=20 width=12 height=14 xoffset=1 yoffset=3 xadvance=13 page=0,
		 * splitting on = gives tokens like "65 x", and the text before the first space of tokens 1
		 * to 8 yields id 65, rect (10, 20, 12, 14), offsets 1 and 3 and advance 13.
		 */
		private ccBMFontDef parseCharacterDefinition(String line) {
			ccBMFontDef bitmapFontDef = new ccBMFontDef();
			String[] tokens = line.split("=");
			int charID;
			int x;
			int y;
			int width;
			int height;
			int xOffset;
			int yOffset;
			int xAdvance;
			String numberValue;

			numberValue = tokens[1].substring(0, tokens[1].indexOf(" "));
			charID = Integer.parseInt(numberValue);

			numberValue = tokens[2].substring(0, tokens[2].indexOf(" "));
			x = Integer.parseInt(numberValue);

			numberValue = tokens[3].substring(0, tokens[3].indexOf(" "));
			y = Integer.parseInt(numberValue);

			numberValue = tokens[4].substring(0, tokens[4].indexOf(" "));
			width = Integer.parseInt(numberValue);

			numberValue = tokens[5].substring(0, tokens[5].indexOf(" "));
			height = Integer.parseInt(numberValue);

			CGGeometry.CGRect rect = CGGeometry.CGRectMake(x, y, width, height);
			bitmapFontDef.rect = rect;

			numberValue = tokens[6].substring(0, tokens[6].indexOf(" "));
			xOffset = Integer.parseInt(numberValue);
			bitmapFontDef.xOffset = xOffset;

			numberValue = tokens[7].substring(0, tokens[7].indexOf(" "));
			yOffset = Integer.parseInt(numberValue);
			bitmapFontDef.yOffset = yOffset;

			numberValue = tokens[8].substring(0, tokens[8].indexOf(" "));
			xAdvance = Integer.parseInt(numberValue);
			bitmapFontDef.xAdvance = xAdvance;

			bitmapFontDef.charID = charID;
			return bitmapFontDef;
		}

		private void parseCommonArguments(String line) {
			// common lineHeight=30 base=26 scaleW=531 scaleH=126 pages=1 packed=0
			String[] tokens = line.split("=");
			String numberValue;

			// lineHeight
			numberValue = tokens[1].substring(0, tokens[1].indexOf(" "));
			commonHeight_ = Integer.parseInt(numberValue);

			// scaleW, scaleH and pages are read but not used
			String scaleWValue = tokens[3];
			String scaleHValue = tokens[4];
			String pagesValue = tokens[5];
		}

		private void parseConfigFile(String FNTfile) {
			String fullPath = CCFileUtils.fullPathFromRelativePath(FNTfile);
			InputStream input = null;
			try {
				AssetManager assetManager = ResHandler.getResources().getAssets();
				input = assetManager.open(fullPath); 
			} catch (IOException e) {
				// If the file cannot be opened, the configuration keeps an empty glyph table and a
				// line height of 0, so every character is later logged as undefined.
				return ;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			try {
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					line = line.trim();
					// Order matters: "chars c" is tested before "char" because a chars count line
					// also starts with "char".
					if (line.startsWith("info face")) {
						// Ignore this line
					} else if (line.startsWith("common lineHeight")) {
						parseCommonArguments(line);
					} else if (line.startsWith("chars c")) {
						// Ignore this line
					} else if (line.startsWith("char")) {
						// Parse the current line and create a new CharDef
						ccBMFontDef characterDefinition = parseCharacterDefinition(line);
						// Ids must lie in 0..2047 to fit the table; a repeated id replaces the
						// earlier definition.
						bitmapFontArray[characterDefinition.charID] = characterDefinition;
					} else if (line.startsWith("kernings count")) {
						// The kernings count line must come before any kerning first line, since
						// it creates the table that parseKerningEntry writes into.
						parseKerningCapacity(line);
					} else if (line.startsWith("kerning first")) {
						parseKerningEntry(line);
					}
				}
			} catch (IOException e) {
				// error while reading
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					// error while closing stream
				}
			}
		}

		private void parseKerningEntry(String line) {
			// kerning first=121  second=44  amount=-7
			String[] tokens = line.split("=");
			String numberValue;
			int first;
			int second;
			int amount;

			// first
			numberValue = tokens[1].substring(0, tokens[1].indexOf(" "));
			first = Integer.parseInt(numberValue);

			// second
			numberValue = tokens[2].substring(0, tokens[2].indexOf(" "));
			second = Integer.parseInt(numberValue);

			// amount
			String startAmount = tokens[3];
			// amount is usually the last field, so when no space follows, the whole token is the
			// number: amount=-7 gives -7.
			int indexOfSpace = startAmount.indexOf(" ");
			if (indexOfSpace == -1)
				indexOfSpace = startAmount.length();
			numberValue = startAmount.substring(0, indexOfSpace);
			amount = Integer.parseInt(numberValue);

			tKerningHashElement element = new tKerningHashElement();
			element.first = (char) first;
			element.second = (char) second;
			element.amount = amount;
			// Same key as kerningAmountForFirst, so first=121 and second=44 are stored under
			// 7929900.
			kerningDictionary_.put( (first << 16) | (second & 0xffff ), element); 
		}

		private void parseKerningCapacity(String line) {
			// kernings count=59
			String[] tokens = line.split("=");
			String numberValue;
			int count;

			// count 
			numberValue = tokens[1];
			int indexOfSpace = numberValue.indexOf(" ");
			if (indexOfSpace == -1) {
				indexOfSpace = numberValue.length();
			}
			numberValue = numberValue.substring(0, indexOfSpace);
			count = Integer.parseInt(numberValue);

			// Any count other than -1 creates a fresh, empty table; the count is not used as a
			// size, so count=0 still makes lookups use the table.
			if (count != -1) {
				kerningDictionary_ = new Hashtable<Integer, tKerningHashElement>();
			}
		}

	}
}
