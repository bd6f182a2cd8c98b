/*
 * Checks CCTextureAtlas's quad storage by reading the raw native buffer behind it. Quads are
 * written with updateQuad, moved with insertQuadFromIndex, removed with removeQuadAtIndex and kept
 * across resizeCapacity. Each quad is marked by its top-left x, which xs reads back slot by slot.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quad memory behind the atlas: slots are written, moved and grown as the atlas says. */
@RunWith(RobolectricTestRunner.class)
public class CCTextureAtlasTest {

	private static CCTypes.ccV3F_C4B_T2F_Quad quadAt(float x) {
		CCTypes.ccV3F_C4B_T2F_Quad q = new CCTypes.ccV3F_C4B_T2F_Quad();
		// Only x is set; tr gets x + 1 so the vertices differ, while xs reads tl alone.
		q.tl.vertices.x = x;
		q.tr.vertices.x = x + 1;
		return q;
	}

	/** The tl vertex x of each slot. */
	private static float[] xs(CCTextureAtlas atlas) {
		ByteBuffer b = NativeMemory.buffer(atlas.quads());
		float[] xs = new float[atlas.totalQuads()];
		for (int i = 0; i < xs.length; i++)
			xs[i] = b.getFloat(i * NativeMemory.QUAD_SIZE + NativeMemory.TL * NativeMemory.VERTEX_SIZE);
		return xs;
	}

	@Test
	public void movesQuadsBetweenSlotsAndKeepsThemWhenGrown() {
		// A null texture is enough, since only quad memory is exercised; capacity is 3.
		CCTextureAtlas atlas = CCTextureAtlas.textureAtlasWithTexture(null, 3);
		for (int i = 0; i < 3; i++)
			atlas.updateQuad(quadAt(10 * i), i);

		// Moving slot 0 to slot 2 shifts slots 1 and 2 down by one: [0, 10, 20] becomes [10, 20,
		// 0].
		atlas.insertQuadFromIndex(0, 2);
		assertEquals("[10.0, 20.0, 0.0]", java.util.Arrays.toString(xs(atlas)));

		// Removing slot 0 closes the gap, and totalQuads drops to 2.
		atlas.removeQuadAtIndex(0);
		assertEquals("[20.0, 0.0]", java.util.Arrays.toString(xs(atlas)));

		// After growing to 5 the two existing quads keep their places, and updating index 2 adds a
		// third.
		atlas.resizeCapacity(5);
		atlas.updateQuad(quadAt(40), 2);
		assertEquals("[20.0, 0.0, 40.0]", java.util.Arrays.toString(xs(atlas)));
	}
}
