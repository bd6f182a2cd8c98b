/*
 * Builds one parallax scenery strip for a Pasture scene. configure stores a layer type (0 to 2 for
 * strips, each with its own frame set, span and zPos, and 3 for a moon layer) and an art variant,
 * loads the matching frames, special sprite pairs and spacing, and computes a horizontal span from
 * the owner's view and world sizes. layoutSprites then places sprites left to right using a Random
 * built from the stored seed, while layoutRepeatingSprites tiles fixed-width sprites for variant
 * 12; both can add darkened mirrored shadows. updateRenderPosition maps origin plus shift through
 * the owner's scroller. save keeps only the seed and settings, and load rebuilds the same layout
 * by calling configure again.
 */
package app.scenery;

import app.game.Pasture;
import app.model.GameObject;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * A CCLayer that is also a GameObject, so the owner can position, save and reload it; configure's
 * layout pass adds its sprites, which are positioned relative to the layer's own origin.
 */
public class BackgroundLayer extends CCLayer implements GameObject {

    /**
     * Scene that supplies world and view sizes and the scroller used for screen mapping; it is
     * also the parent node that load attaches this layer to.
     */
    private Pasture owner;

    /**
     * Screen y that updateRenderPosition applies directly, since the scroller's y result is not
     * used; set by setYPosition and restored by load.
     */
    private float yPosition = 0;

    /**
     * World point the layer maps from: x is the span's left bound and y is the zPos passed to the
     * layout methods.
     */
    public CGGeometry.CGPoint origin = new CGGeometry.CGPoint();
    /**
     * Output buffer that the scroller's toScreen fills on each updateRenderPosition call.
     */
    public CGGeometry.CGPoint target = new CGGeometry.CGPoint();

    /**
     * offsetFactor widens the left margin in configure (for example by 100 * offsetFactor for type
     * 0) and is saved; scaledOffset is the layout offset times scale.
     */
    private float offsetFactor, scaledOffset;

    /**
     * Layer type from configure: 0 to 2 lay out strips and 3 only places the moon; it stays -1
     * until configure runs.
     */
    private int type = -1;

    /**
     * Art set selector; every loader switches on it and returns null for values it does not list.
     */
    private int variant;

    /**
     * Saved with the layer; layoutSprites and random are both derived from it, so a reload
     * reproduces the same choices.
     */
    private int seed;

    /**
     * Seeded in configure and used only for gap jitter in layoutRepeatingSprites; layoutSprites
     * builds its own Random from seed instead.
     */
    private Random random;

    /**
     * Running x where the next sprite goes; after layoutSprites it holds the right end of the
     * strip, which configure passes to TrainScroller and CloudStrip.
     */
    private float cursorX;

    /**
     * Added to origin.x when rendering; layoutSprites sets it to minus the first positive cursor
     * position it reaches inside the world, which pulls the strip left by that amount.
     */
    private float shift = 0f;

    /**
     * Multiplier on each sprite and shadow scale; the param setters lower it to 0.69 for variants
     * 8 and 10.
     */
    private float scale = 1f;

    /**
     * Extra horizontal spacing added after each sprite's width, where negative values make
     * neighbours overlap; it stays -1.5 unless a param setter changes it.
     */
    private float gap = -1.5f;

    /**
     * Upper bound of a random extra gap, scaled by nextFloat; only variant 11 on layer type 0 sets
     * it (to 10).
     */
    private float gapJitter = 0;

    /**
     * Most recently created shadow sprite; each placement that has a shadow overwrites it.
     */
    CCSprite shadow;

    CCTypes.ccColor3B color;

    /**
     * Only stores the owner and colour; nothing is laid out until configure is called.
     */
    public BackgroundLayer(Pasture pasture, CCTypes.ccColor3B color) {
        super();
        owner = pasture;
        this.color = new CCTypes.ccColor3B(color);
    }

    /**
     * One candidate sprite for layoutSprites, together with its precomputed horizontal footprint.
     */
    private static class SpriteEntry {

        /**
         * flipped is true for entries built from the special array and false for entries built
         * from frames.
         */
        public SpriteEntry(boolean isFlipped) {
            flipped = isFlipped;
        }

        CCSprite sprite = null;
        /**
         * Darkened mirrored copy; null when the layout offset is 0 or when the special array holds
         * null in that slot.
         */
        CCSprite shadowSprite = null;
        /**
         * Content width plus gap and jitter, which is how far cursorX advances after placing this
         * entry.
         */
        float width = 0f;
        /**
         * For special entries, the even array position of the pair; for frame entries, the
         * position drawn from the shuffle pool, not the frame index.
         */
        int index = 0;
        boolean flipped;
    }

    /**
     * Builds one tile for layoutRepeatingSprites. Only variant 12 yields sprites: sprite 0 gives
     * eyes, with idx cycling through 0 to 5, and sprite 1 gives the background. Any other input
     * returns null, and the caller skips it. flip asks for the shadow copy.
     */
    private CCSprite createSprite(int variant, int sprite, int idx,
                                  boolean flip) {
        if (variant == 12) {
            if (sprite == 0)
                return new SoccerEyes(owner, idx % 6, flip);
            if (sprite == 1)
                return new SoccerBackground(owner, flip);
        }
        return null;
    }

    /**
     * Resolves the names through the shared frame cache, keeping their order and length; a name
     * listed twice gives two entries and is therefore drawn twice per shuffle cycle in
     * layoutSprites.
     */
    private CCSpriteFrame[] loadFrames(String[] names) {
        CCSpriteFrame[] frames = new CCSpriteFrame[names.length];
        for (int i = 0; i < names.length; i++) {
            frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName(names[i]);
        }
        return frames;
    }

    /**
     * Nominal tile width, used only to count tiles in layoutRepeatingSprites; for example, a
     * 1000-unit span with sprite 0 gives (int)(1000 / 134) + 1 = 8 tiles.
     */
    private float frameWidth(int variant, int sprite) {
        if (variant == 12) {
            if (sprite == 0)
                return 134;
            if (sprite == 1)
                return 227;
        }
        return 0;
    }

    /**
     * Frame pool for layer type 0, with several variants sharing one set; variant 12 gets null
     * here because configure tiles it through layoutRepeatingSprites instead.
     */
    private CCSpriteFrame[] loadLayer1Frames(int variant) {
        switch (variant) {
            case 0:
            case 6:
            case 7:
            case 9:
                return loadFrames(new String[]{"bg1_l1_1.png",
                        "bg1_l1_2.png",});
            case 1:
            case 4:
                return loadFrames(new String[]{"bg3_l1_1.png",
                        "bg3_l1_2.png", "bg3_l1_3.png", "bg3_l1_4.png",});
            case 2:
            case 3:
            case 5:
                return loadFrames(new String[]{"bg2_l1_1.png",
                        "bg2_l1_2.png", "bg2_l1_3.png", "bg2_l1_4.png",
                        "bg2_l1_5.png",});
            case 8:
            case 10:
                // Each grass frame appears twice in this list, so it is drawn twice per shuffle
                // cycle while each plant frame is drawn once.
                return loadFrames(new String[]{"bg4_plant01.png",
                        "bg4_plant02.png", "bg4_plant03.png", "bg4_plant04.png",
                        "bg4_plant05.png", "bg4_plant06.png", "bg4_plant07.png",
                        "bg4_plant08.png", "bg4_plant09.png", "bg4_plant10.png",
                        "bg4_plant11.png", "bg4_plant12.png", "bg4_grass01.png",
                        "bg4_grass02.png", "bg4_grass03.png", "bg4_grass04.png",
                        "bg4_grass05.png", "bg4_grass06.png", "bg4_grass01.png",
                        "bg4_grass02.png", "bg4_grass03.png", "bg4_grass04.png",
                        "bg4_grass05.png", "bg4_grass06.png",});
            case 11:
                return loadFrames(new String[]{"bg5_l1_01.png",
                        "bg5_l1_02.png", "bg5_l1_03.png", "bg5_l1_04.png",
                        "bg5_l1_05.png", "bg5_l1_06.png", "bg5_l1_07.png",
                        "bg5_l1_08.png", "bg5_l1_09.png", "bg5_l1_10.png",});
            case 13:
                return loadFrames(new String[]{"bg_halloween_l3_03.png",
                        "bg_halloween_l3_04.png", "bg_halloween_l3_05.png",
                        "bg_halloween_l3_06.png", "bg_halloween_l3_07.png"});

            case 14:
                return loadFrames(new String[]{"bg8_l1_1.png",
                        "bg8_l1_2.png", "bg8_l1_3.png", "bg8_l1_4.png",
                        "bg8_l1_5.png", "bg8_l1_6.png", "bg8_l1_7.png",
                        "bg8_l1_8.png", "bg8_l1_9.png",});
            case 15:
                return loadFrames(new String[] { "bg9_l1_02.png",
                        "bg9_l1_03.png", "bg9_l1_06.png", "bg9_l1_07.png",
                        "bg9_l1_08.png", "bg9_l1_09.png", "bg9_l1_10.png",
                        "bg9_l1_10.png", "bg9_l1_12.png" });
        }
        return null;
    }

    /**
     * Special sprites for layer type 0, laid out as consecutive pairs in which the even element is
     * the shadow candidate and the odd element is the sprite shown. The 0.69 scale set here is
     * multiplied again by the layer scale in layoutSprites.
     */
    private CCSprite[] createLayer1Sprites(int variant) {
        switch (variant) {
            case 6:
                CCSprite[] almStart = {CCSprite.spriteWithSpriteFrameName("hut_2.png"), CCSprite.spriteWithSpriteFrameName("hut_2.png")};
                for (int i = 0; i < almStart.length; i++) almStart[i].setScale(0.69f);
                return almStart;
            case 7:
                CCSprite[] almStart7 = {CCSprite.spriteWithSpriteFrameName("ruin01.png"), CCSprite.spriteWithSpriteFrameName("ruin01.png"),
                        CCSprite.spriteWithSpriteFrameName("ruin02.png"), CCSprite.spriteWithSpriteFrameName("ruin02.png"),
                        CCSprite.spriteWithSpriteFrameName("ruin03.png"), CCSprite.spriteWithSpriteFrameName("ruin03.png"),
                        CCSprite.spriteWithSpriteFrameName("ruin04.png"), CCSprite.spriteWithSpriteFrameName("ruin04.png"),
                        CCSprite.spriteWithSpriteFrameName("ruin05.png"), CCSprite.spriteWithSpriteFrameName("ruin05.png")};
                for (int i = 0; i < almStart7.length; i++) almStart7[i].setScale(0.69f);
                return almStart7;
            case 9:
                // The first RotatingSprite, with flag true, fills the shadow slot of the pair.
                return new CCSprite[]{new RotatingSprite(owner,
                        CCSpriteFrameCache.sharedSpriteFrameCache()
                                .spriteFrameByName("bg1_l1_3a.png"), true),
                        new RotatingSprite(owner,
                                CCSpriteFrameCache.sharedSpriteFrameCache()
                                        .spriteFrameByName("bg1_l1_3a.png"),
                                false)};
            case 13:
                CCSprite[] halloweenStart = {CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png"), CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png")};
                for (int i = 0; i < halloweenStart.length; i++) halloweenStart[i].setScale(0.69f);
                return halloweenStart;
            case 15: {
                return new CCSprite[] {
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png") };
            }
        }
        return null;
    }

    /**
     * Frame pool for layer type 1; it returns null for variant 12, which configure tiles through
     * layoutRepeatingSprites.
     */
    private CCSpriteFrame[] loadLayer2Frames(int variant) {
        switch (variant) {
            case 0:
            case 6:
            case 7:
            case 9:
                return loadFrames(new String[]{"bg1_l2_1.png",
                        "bg1_l2_2.png",});
            case 1:
            case 4:
                return loadFrames(new String[]{"bg3_l2_1.png",
                        "bg3_l2_2.png", "bg3_l2_3.png",});
            case 2:
            case 3:
            case 5:
                return loadFrames(new String[]{"bg2_l2_1.png",
                        "bg2_l2_2.png",});
            case 8:
            case 10:
                return loadFrames(new String[]{"bg4_plant01.png",
                        "bg4_plant02.png", "bg4_plant03.png", "bg4_plant04.png",
                        "bg4_plant05.png", "bg4_plant06.png", "bg4_plant08.png",
                        "bg4_grass01.png", "bg4_grass02.png", "bg4_grass03.png",
                        "bg4_grass04.png", "bg4_grass05.png", "bg4_grass06.png",
                        "bg4_plant07.png", "bg4_plant09.png", "bg4_plant10.png",
                        "bg4_plant11.png", "bg4_plant12.png",});
            case 11:
                return loadFrames(new String[]{"bg5_l2_1.png",
                        "bg5_l2_2.png", "bg5_l2_3.png",});
            case 13:
                return loadFrames(new String[]{"bg_halloween_l2_01.png",
                        "bg_halloween_l2_02.png", "bg_halloween_l2_03.png",});
            case 14:
                return loadFrames(new String[] { "bg8_l2_1.png",
                        "bg8_l2_2.png", "bg8_l2_3.png", });
            case 15:
                return loadFrames(new String[]{"bg9_l2_01.png", "bg9_l2_05.png", "bg9_l2_06.png", "bg9_l2_07.png",
                        "bg9_l2_08.png", "bg9_l2_09.png", "bg9_l2_10.png", "bg9_l2_11.png",});
        }
        return null;
    }

    /**
     * Special pairs for layer type 1, present only for variants 14 and 15; for 14 the static frame
     * fills the shadow slot and SleepingBearSprite is the shown sprite.
     */
    private CCSprite[] createLayer2Sprites(int variant) {
        switch (variant) {
            case 14:
                return new CCSprite[] { CCSprite.spriteWithSpriteFrameName("bg8_l2_4.png"), new SleepingBearSprite() };
            case 15: {
                return new CCSprite[] {
                        CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png"),
                        CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png") };
            }
        }
        return null;
    }

    /**
     * Frame pool for layer type 2, the only type that lays out variant 12 from frames; its variant
     * 12 list alternates two soccer frames, five times each.
     */
    private CCSpriteFrame[] loadLayer3Frames(int variant) {
        switch (variant) {
            case 0:
            case 6:
            case 7:
            case 9:
                return loadFrames(new String[]{"bg1_l3_2.png",
                        "bg1_l3_3.png", "bg1_l3_4.png", "bg1_l3_5.png",
                        "bg1_l3_6.png", "bg1_l3_7.png",});
            case 1:
            case 4:
                return loadFrames(new String[]{"bg3_l3_1.png",
                        "bg3_l3_2.png", "bg3_l3_3.png", "bg3_l3_4.png",});
            case 2:
            case 3:
            case 5:
                return loadFrames(new String[]{"bg2_l3_1.png",
                        "bg2_l3_3.png", "bg2_l3_4.png",});
            case 8:
            case 10:
                return loadFrames(new String[]{"bg4_l3_1.png",
                        "bg4_l3_2.png", "bg4_l3_3.png",});
            case 11:
                return loadFrames(new String[]{"bg5_l3_1.png",
                        "bg5_l3_2.png",});
            case 12:
                return loadFrames(new String[]{"bg_soccer_l3a.png",
                        "bg_soccer_l3b.png", "bg_soccer_l3a.png",
                        "bg_soccer_l3b.png", "bg_soccer_l3a.png",
                        "bg_soccer_l3b.png", "bg_soccer_l3a.png",
                        "bg_soccer_l3b.png", "bg_soccer_l3a.png",
                        "bg_soccer_l3b.png",});
            case 13:
                return loadFrames(new String[]{"bg_halloween_l1_01.png",});
            case 14:
                return loadFrames(new String[]{"bg8_l3_1.png", "bg8_l3_2.png",});
            case 15:
                return loadFrames(new String[]{"bg9_l3_01.png", "bg9_l3_02.png",});
        }
        return null;
    }

    /**
     * Special pairs for layer type 2. The even slots are null, and configure passes offset 0 for
     * this type, so these entries get no shadow.
     */
    private CCSprite[] createLayer3Sprites(int variant) {
        switch (variant) {
            case 0:
            case 6:
            case 9:
                return new CCSprite[] {
                        null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg1_l3_1.png")), null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg1_l3_8.png")), };
            case 2:
            case 3:
            case 5:
                return new CCSprite[] {
                        null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg2_l3_2.png")), };
            case 7:
                return new CCSprite[] {
                        null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg1_l3_1.png")), };
            case 10:
                return new CCSprite[] { null, new SmokePuffSprite(), };
            case 11:
                return new CCSprite[] { null, new Rainbow(owner), };
            case 13:
                return new CCSprite[] {
                        null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg_halloween_l1_01.png")), };
            case 15:
                return new CCSprite[] {
                        null,
                        CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
                                .sharedSpriteFrameCache().spriteFrameByName(
                                        "bg9_l3_03.png")), };
            default:
                return null;
        }
    }

    /**
     * Spacing for layer type 0: most variants use a gap of 50, variants 8 and 10 use 15 at scale
     * 0.69, 11 uses 5 plus up to 10 units of jitter, and 12 packs its tiles at 0.5.
     */
    private void setLayer1Params(int variant) {
        switch (variant) {
            case 8:
            case 10:
                gap = 15;
                scale = 0.69f;
                break;
            case 11:
                gap = 5;
                gapJitter = 10;
                break;
            case 12:
                gap = 0.5f;
                break;
            default:
                gap = 50;
                break;
        }
    }

    /**
     * Spacing for layer type 1; variants not listed keep the gap and scale already set, which on a
     * fresh layer are -1.5 and 1.
     */
    private void setLayer2Params(int variant) {
        switch (variant) {
            case 8:
            case 10:
                gap = -25;
                scale = 0.69f;
                break;
            case 11:
                gap = 10;
                break;
            case 12:
                gap = -9;
                break;
            case 15:
                gap = 15;
                break;
        }
    }

    /**
     * Layer type 2 keeps gap and scale as they are, which on a fresh layer are -1.5 and 1.
     */
    private void setLayer3Params(int variant) {
    }

    /**
     * Only variant 13 gets a moon. It is centred at x 0 and at the mean of 0.7 world height and
     * 1.3 view height; for example, world height 1000 and view height 600 give (700 + 780) / 2 =
     * 740. For other variants the type-3 layer stays empty.
     */
    private void addMoon(float y) {
        if (variant == 13) {
            float targetPos = (owner.getWorldHeight() * 0.7f + owner
                    .getViewSize().height * 1.3f) / 2;
            CCSprite moon = CCSprite.spriteWithSpriteFrameName("moon.png");
            moon.setPosition(0, targetPos);
            moon.setAnchorPoint(0.5f, 0.5f);
            addChild(moon);
            // Origin takes the zPos from configure (4.0 times world height) before the screen
            // position is recomputed.
            origin.y = y;
            origin.x = 0;
            updateRenderPosition();
        }
    }

    /**
     * Takes effect at the next updateRenderPosition and does not move the layer by itself.
     */
    public void setYPosition(float y) {
        yPosition = y;
    }

    /**
     * Lays out a randomized strip. It first builds entries from the special pairs, then adds
     * random frames until their total width covers right - left, while freeSpots counts the
     * entries whose running total ends inside the world width. Placement then walks cursorX across
     * the span, drawing from the first freeSpots entries while inside the world and from the rest
     * outside it. alpha sets sprite opacity, and a nonzero offset adds shadows scaled to that
     * height fraction.
     */
    public void layoutSprites(CCSpriteFrame[] frames, CCSprite[] special,
                              float zPos, float offset, float left, float right,
                              int alpha) {

        // A fresh Random from the saved seed makes every call with the same seed produce the same
        // picks and jitter.
        Random random = new Random(seed);

        ArrayList<SpriteEntry> sprites;

        float w = 0;
        int freeSpots = 0;

        init();
        setAnchorPoint(0, 0);

        scaledOffset = offset * scale;

        // Type 3 has no strip, so only the moon is placed and frames, special and the span are
        // ignored.
        if (type == 3) {
            addMoon(zPos);
            return;
        }

        sprites = new ArrayList<SpriteEntry>();

        // Pairs are read as (shadow, sprite), so an odd-length array has its last element ignored;
        // the shadow is kept only when offset is nonzero.
        if (special != null)
            for (int i = 0; i < special.length - 1; i += 2) {
                SpriteEntry info = new SpriteEntry(true);
                info.sprite = special[i + 1];
                if (offset != 0)
                    info.shadowSprite = special[i];
                info.index = i;

                // The running width w includes gap and jitter. For example, widths 300, 300 and
                // 300 in a world 700 wide leave freeSpots at 2, because only the first two running
                // totals (300 and 600) stay below 700.
                w += (info.width = info.sprite.contentSize().width + (gap + gapJitter
                        * random.nextFloat()));
                if (w < owner.getWorldWidth())
                    freeSpots++;
                sprites.add(info);
            }

        ArrayList<Integer> idxs = new ArrayList<Integer>();
        /* Fill the remaining width with frames drawn from a shuffled index list */
        while (w < right - left) {
            // The pool is refilled with every frame index once it is empty, so each frame is used
            // once per cycle before any repeats.
            if (idxs.size() == 0)
                for (int i = 0; i < frames.length; i++)
                    idxs.add(Integer.valueOf(i));

            SpriteEntry info = new SpriteEntry(false);

            // lw is a position in the pool, and removing it yields the frame index, which gives
            // sampling without replacement within a cycle.
            int lw = random.nextInt(idxs.size());
            int i = idxs.remove(lw);
            CCSpriteFrame frame = frames[i];
            info.sprite = CCSprite.spriteWithSpriteFrame(frame);
            if (offset != 0)
                info.shadowSprite = CCSprite.spriteWithSpriteFrame(frame);
            info.index = lw;

            w += (info.width = info.sprite.contentSize().width + (gap + gapJitter
                    * random.nextFloat()));
            if (w < owner.getWorldWidth())
                freeSpots++;
            sprites.add(info);
        }

        // Sprites take their local x from cursorX, starting at left, while origin.x = left feeds
        // the scroller in updateRenderPosition.
        shift = 0f;
        cursorX = left;
        origin.y = zPos;
        origin.x = left;
        // Entries that fit into the visible world are placed first, the rest
        // fill the area outside of it
        while (cursorX < right && sprites.size() > 0) {
            int idx;

            // Left of the world, or past its right end once the free pool is used up, picks come
            // from the entries after the first freeSpots; if none remain there, idx points one
            // past the end and is clamped below.
            if (cursorX < 0 || (cursorX > owner.getWorldWidth() && freeSpots == 0)) {
                int sector = sprites.size() - freeSpots;
                idx = sector > 0 ? random.nextInt(sector) + freeSpots
                        : freeSpots;
            } else {
                // At the first placement in this branch with a positive cursor, the strip is
                // shifted left by that amount and the right bound is pushed out by the same
                // amount; for example, cursorX 40 gives shift -40 and lets the loop cover 40 more
                // local units.
                if (shift == 0f && cursorX > 0) {
                    shift = -cursorX;
                    right += cursorX;
                }
                // Inside the world, picks come from the first freeSpots entries, and that region
                // shrinks by one with each pick; when it is empty, index 0 is taken.
                idx = freeSpots > 0 ? random.nextInt(freeSpots) : 0;
                if (freeSpots > 0)
                    freeSpots--;

                if (idx >= sprites.size())
                    idx = sprites.size() - 1;

                SpriteEntry info = sprites.get(idx);

                if (!info.flipped && info.index == -1)
                    idx++;
            }

            // After the increment above or the sector fallback, idx can be one past the end, so it
            // is clamped to the last entry.
            if (idx >= sprites.size())
                idx = sprites.size() - 1;
            SpriteEntry e = sprites.remove(idx);

            CCSprite sprite = e.sprite;

            CCSprite shadowSprite = e.shadowSprite;

            // The shadow is tinted black at opacity 50, drawn behind the sprite at z -1, anchored
            // at its top and flipped vertically with its height scaled by offset. With height 100,
            // scaleY 1 and offset 0.3, it is placed at y 1 - 30 = -29 and scaled to -0.3, so the
            // inverted copy reaches back up to about y 1, just under the sprite's base at 0.
            if (shadowSprite != null) {
                shadow = shadowSprite;

                shadow.setAnchorPoint(0, 1);
                shadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
                shadow.setOpacity(50);
                addChild(shadow, -1);
                shadow.setPosition(
                        cursorX,
                        1 - sprite.contentSize().height * offset
                                * shadow.scaleY());
                shadow.setScaleX(shadow.scaleX() * scale);
                shadow.setScaleY(shadow.scaleY() * -offset);
            }

            // Each sprite sits on the baseline at y 0 with its left edge at cursorX, and the layer
            // scale multiplies any scale already set on it, such as the 0.69 of some special
            // sprites.
            sprite.setAnchorPoint(0, 0);
            sprite.setOpacity(alpha);
            sprite.setScale(sprite.scale() * scale);
            addChild(sprite);
            sprite.setPosition(cursorX, 0);
            // cursorX advances by the entry width, which was computed from contentSize before the
            // scale above was applied.
            cursorX += e.width;
        }

        updateRenderPosition();

    }

    /**
     * Tiles variant 12 art across the span. It creates (right - left) / frameWidth + 1 tiles,
     * places each at x, and advances x by the tile's content width plus gap and jitter from the
     * field random. Tiles that createSprite cannot build are skipped without advancing x. A
     * positive offset adds a flipped shadow per tile, placed at the already-advanced x and at y 3
     * minus height times offset.
     */
    public void layoutRepeatingSprites(int variant, int sprite, float zPos,
                                       float offset, float left, float right) {

        init();
        setAnchorPoint(0, 0);

        origin.y = zPos;
        origin.x = left;

        float x = left;

        final int num = (int) ((right - left) / frameWidth(variant, sprite)) + 1;

        for (int i = 0; i < num; i++) {
            CCSprite sprite_ = createSprite(variant, sprite, i, false);

            if (sprite_ == null)
                continue;

            sprite_.setPosition(x, 0);
            sprite_.setAnchorPoint(0, 0);
            sprite_.setScale(sprite_.scale() * scale);

            x += sprite_.contentSize().width + gap + gapJitter
                    * random.nextFloat();

            addChild(sprite_);

            // configure passes 0.3 for layer type 0 and 0 for type 1, so only type 0 tiles get
            // shadows.
            if (offset > 0) {
                shadow = createSprite(variant, sprite, i, true);
                if (shadow == null)
                    continue;

                shadow.setAnchorPoint(0, 1);
                shadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
                shadow.setOpacity(50);
                addChild(shadow, -1);
                shadow.setPosition(x, 3 - shadow.contentSize().height * offset
                        * shadow.scaleY());
                shadow.setScaleX(shadow.scaleX() * scale);
                shadow.setScaleY(shadow.scaleY() * -offset);
            }
        }

        updateRenderPosition();

    }

    /**
     * Fixes type, variant, offsetFactor and seed, then builds the layer's children. For types 0 to
     * 2 the span runs from left, a margin before the world's start that grows with view width and
     * offsetFactor, to right, a fraction of the world width plus that margin and 120. For example,
     * type 0 with view width 800, offsetFactor 1 and world width 2000 gives left = -300 - 100 - 60
     * = -460 and right = 1520 + 460 + 120 = 2100.
     */
    public void configure(int type, int variant, float offsetFactor, int seed) {

        CCSpriteFrame[] frames;

        CCSprite[] sprites;

        float left, right;

        this.type = type;
        this.offsetFactor = offsetFactor;
        this.seed = seed;
        // Seeding the field here makes the jitter in layoutRepeatingSprites repeatable from the
        // saved seed.
        this.random = new Random(seed);
        this.variant = variant;

        switch (type) {
            case 0:
                frames = loadLayer1Frames(variant);
                sprites = createLayer1Sprites(variant);
                setLayer1Params(variant);
                left = owner.getViewSize().width * -0.75f / 2 - 100
                        * offsetFactor - 60;
                right = owner.getWorldWidth() * 0.76f - left + 120;
                // Variant 12 has no frame pool for this type and is tiled instead; each layer type
                // also uses its own multiple of world height as zPos.
                if (variant != 12)
                    layoutSprites(frames, sprites, owner.getWorldHeight() * 1.6f,
                            0.3f, left, right, 255);
                else
                    layoutRepeatingSprites(variant, 0, owner.getWorldHeight() * 1.6f,
                            0.3f, left, right);
                break;
            case 1:
                frames = loadLayer2Frames(variant);
                sprites = createLayer2Sprites(variant);
                setLayer2Params(variant);
                left = owner.getViewSize().width * -0.65f / 2 - 150
                        * offsetFactor - 60;
                right = owner.getWorldWidth() * 0.90f - left + 120;
                // cursorX is read after layoutSprites, so TrainScroller and CloudStrip receive the
                // strip's left and right ends; the train goes behind the strip at z -1 and the
                // clouds in front at z 100.
                if (variant != 12) {
                    layoutSprites(frames, sprites, owner.getWorldHeight() * 2.0f,
                            0.15f, left, right, 255);
                    switch (variant) {
                        case 14:
                            addChild(new TrainScroller(left, cursorX, scale, this), -1);
                            break;
                        case 15:
                            addChild(new CloudStrip(left, cursorX, scale, this), 100);
                            break;
                    }
                } else
                    layoutRepeatingSprites(variant, 1, owner.getWorldHeight() * 2.0f,
                            0, left, right);
                break;
            case 2:
                frames = loadLayer3Frames(variant);
                sprites = createLayer3Sprites(variant);
                setLayer3Params(variant);
                left = owner.getViewSize().width * -0.6f / 2 - 70
                        * offsetFactor - 60;
                right = owner.getWorldWidth() * 0.6f - left + 120;
                // Layer type 2 sprites are drawn at opacity 235 instead of 255, with offset 0 and
                // so without shadows.
                layoutSprites(frames, sprites, owner.getWorldHeight() * 2.5f, 0,
                        left, right, 235);
                break;
            case 3:
                // Type 3 passes no art and a zero span, so layoutSprites returns early through
                // addMoon.
                layoutSprites(null, null, owner.getWorldHeight() * 4.0f, 0, 0, 0,
                        255);
                break;
        }
    }

    @Override
    public CGGeometry.CGPoint getRenderPosition() {
        // Returns the node's own position, as set by updateRenderPosition.
        return position;
    }

    @Override
    public int getType() {
        return 5;
    }

    /**
     * Writes yPosition, type as one byte, offsetFactor, seed, a count of zero and then variant;
     * load reads them in the same order, so the two methods must change together. No sprite data
     * is stored, because configure regenerates the layout from the seed.
     */
    @Override
    public void save(DataOutputStream out) throws IOException {
        out.writeFloat(yPosition);
        out.writeByte(type);
        out.writeFloat(offsetFactor);
        out.writeInt(seed);
        int specialCount = 0;
        out.writeInt(specialCount);
        out.writeInt(variant);
    }

    @Override
    public CGGeometry.CGSize getSize() {
        return contentSize();
    }

    @Override
    public void updateRenderPosition() {
        owner.scroller.toScreen(origin.x + shift, origin.y, target);
        setPosition(target.x, yPosition);
    }

    /**
     * Reads the fields in save's order, skips count integers, rebuilds the layout through
     * configure, and attaches this layer to the owner at z level - 1 - type, so higher types draw
     * further back; for example, level 10 and type 2 give z 7.
     */
    @Override
    public boolean load(DataInputStream in) throws IOException {
        yPosition = in.readFloat();
        // readByte sign-extends the value, which leaves types 0 to 3 unchanged.
        int type = in.readByte();
        float offsetFactor = in.readFloat();
        seed = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            in.readInt();
        int variant = in.readInt();
        configure(type, variant, offsetFactor, seed);
        owner.addChild(this, owner.getLevel() - 1 - type);
        owner.countVisit(this);
        return true;
    }

}
