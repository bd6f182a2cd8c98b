package app.loading;

import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * A horizontal row of tiles that scrolls without limit by moving the tiles within one tile width
 * and changing their frames when a whole tile has scrolled past.
 */
public class TiledStripLayer extends CCLayer {

	private CCSpriteFrame[] frames;
	private CCSprite[] tiles;
	private float offset;
	private float width;
	private int frameStep;
	private int scrollIndex;
	private float tileSpacing;

	private TiledStripLayer(int alternateStep) {
		this.frameStep = alternateStep;
	}
	
	/**
	 * Creates a strip of tiles built from the named frames. Neighbouring tiles
	 * overlap by one pixel. The frame of each tile is picked by multiplying its
	 * index with the frame step; a step that is a multiple of the frame count
	 * is increased by one.
	 * 
	 * @param alternateStep multiplier for the frame index of each tile
	 * @param size width the strip has to cover
	 * @param tileSpacing width of a tile
	 * @param names sprite frame names
	 * @return the new layer
	 */
	public static TiledStripLayer create(int alternateStep, float size, float tileSpacing, String... names) {
		TiledStripLayer l = new TiledStripLayer(alternateStep);
		l.init();
		l.setup(size, tileSpacing, names);
		return l;
	}

	private void setup(float size, float tileSpacing, String[] names) {
		this.width = size;
		frames = new CCSpriteFrame[names.length];
		this.tileSpacing = tileSpacing;

		// Tiles advance by tileSpacing - 1 so that each one overlaps the next by a pixel and no
		// seams show.
		float spriteSpacing = tileSpacing - 1;
		
		// prepare frames
		for (int i=0; i < frames.length; i++) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]);
		}
		// A step that is a multiple of the frame count would give every tile frame 0; adding one
		// avoids that. For example, step 4 with 2 frames becomes 5.
		if (frameStep % frames.length == 0) {
			frameStep++;
		}
		
		// compute number of tiles
		int numTiles = (int) Math.ceil(width / spriteSpacing) + 1;
		tiles = new CCSprite[numTiles];

		// setup sprites
		float x = position.x + offset;
		for (int i=0; i < tiles.length; i++) {
			int fi = (scrollIndex + i) * frameStep;
			tiles[i] = CCSprite.spriteWithSpriteFrame(frames[fi % frames.length]);
			tiles[i].setPosition(x, 0);
			tiles[i].setAnchorPoint(0, 0);
			addChild(tiles[i]);
			
			x += tileSpacing - 1;
		}
	}

	public void setOffset(float offsetNew) {
		// Counts how many whole tile widths have scrolled past; only when this changes do the
		// frames have to move along with it.
		int newIndex = - (int) Math.ceil(offsetNew / (tileSpacing - 1));
		int oldIndex = this.scrollIndex;
		offset = offsetNew;
		scrollIndex = newIndex;
		if (newIndex == oldIndex) {
			float modulo = offset % (tileSpacing - 1);
			// Java's % keeps the sign of the offset, so a positive remainder is moved one tile to
			// the left, and the first tile always starts at or left of 0.
			float x = modulo > 0 ? modulo - (tileSpacing - 1) : modulo;
			for (int i=0; i < tiles.length; i++) {
				tiles[i].setPosition(x, 0);
				x += tileSpacing - 1;
			}
		} else {
			float modulo = offset % (tileSpacing - 1);
			float x = modulo > 0 ? modulo - (tileSpacing - 1) : modulo;
			for (int i=0; i < tiles.length; i++) {
				int fi = (scrollIndex + i) * frameStep;
				int fi2 = fi % frames.length;
				// A negative scrollIndex gives a negative product, and % then returns a negative
				// value; adding the count brings it back into the array range.
				if (fi2 < 0) {
					fi2 += frames.length;
				}
				tiles[i].setDisplayFrame(frames[fi2]);
				tiles[i].setPosition(x, 0);
				x += tileSpacing - 1;
			}
		}
	}
}
