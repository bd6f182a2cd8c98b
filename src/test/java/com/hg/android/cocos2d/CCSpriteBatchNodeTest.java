/*
 * Checks how a batch node keeps its sprites: where a sprite added without a quad falls in the
 * descendant order, that a trimmed frame keeps its untrimmed size when flipped, and where a nested
 * sprite's quad lands under a content scale of 2. setUp prepares resources and resets the content
 * scale before each test, because one test changes that static value and it would otherwise carry
 * into later tests.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.support.NativeMemory;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sprites drawn by a batch node: their atlas places, their size when flipped, and the quads of nested sprites. */
@RunWith(RobolectricTestRunner.class)
public class CCSpriteBatchNodeTest {

	/** The director's content scale, set as a view of that scale sets it. */
	private static void contentScale(float scale) throws Exception {
		// The field is static, so the reflective set takes null as its target.
		Field f = CCDirector.class.getDeclaredField("__ccContentScaleFactor");
		f.setAccessible(true);
		f.setFloat(null, scale);
	}

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		contentScale(1);
	}

	private static CCTexture2D texture() {
		return CCTextureCache.sharedTextureCache().addImage("enginetest/sheet.png");
	}

	/** A vertex of the sprite's quad in its atlas: x, then y. */
	private static float[] vertex(CCSprite sprite, int corner) {
		ByteBuffer b = NativeMemory.buffer(sprite.textureAtlas().quads());
		// Quads are packed one after another by atlas index, each corner's vertex at a fixed
		// stride inside its quad; y is read 4 bytes after x, the width of one float.
		int at = sprite.atlasIndex() * NativeMemory.QUAD_SIZE + corner * NativeMemory.VERTEX_SIZE;
		return new float[] { b.getFloat(at), b.getFloat(at + 4) };
	}

	@Test
	public void aSpriteAddedWithoutQuadTakesItsPlaceAmongTheDescendants() {
		CCSpriteBatchNode batch = CCSpriteBatchNode.batchNodeWithTexture(texture(), 8);
		for (int i = 0; i < 4; i++)
			batch.addChild(CCSprite.spriteWithTexture(batch.texture()), i, 0);
		CCSprite sprite = CCSprite.spriteWithTexture(batch.texture());
		batch.addSpriteWithoutQuad(sprite, 1, 0);
		assertEquals(1, batch.descendants().indexOf(sprite));
	}

	@Test
	public void aTrimmedFrameKeepsItsUntrimmedSizeWhenFlipped() {
		// Only a 4 by 8 rect is cut from the texture, but the untrimmed size is 8 by 8, and
		// flipping must not shrink the content size to the trimmed rect.
		CCSpriteFrame frame = CCSpriteFrame.frameWithTexture(texture(), CGGeometry.CGRectMake(0, 0, 4, 8), false,
				CGGeometry.CGPointMake(0, 0), CGGeometry.CGSizeMake(8, 8));
		CCSprite sprite = CCSprite.spriteWithSpriteFrame(frame);
		sprite.setFlipX(true);
		sprite.setFlipY(true);
		assertEquals(8, sprite.contentSize().width, 0);
		assertEquals(8, sprite.contentSize().height, 0);
	}

	@Test
	public void aNestedSpriteIsPlacedInPixelsAndCollapsesWithItsParent() throws Exception {
		contentScale(2);
		CCSpriteBatchNode batch = CCSpriteBatchNode.batchNodeWithTexture(texture(), 4);
		CCSprite parent = CCSprite.spriteWithTexture(batch.texture());
		CCSprite child = CCSprite.spriteWithTexture(batch.texture());
		parent.setAnchorPoint(0, 0);
		child.setAnchorPoint(0, 0);
		parent.setPosition(10, 20);
		batch.addChild(parent, 0, 0);
		parent.addChild(child, 0, 0);

		child.updateTransform();
		float[] bl = vertex(child, NativeMemory.BL);
		// With both anchors at 0 the child's bottom-left sits at the parent's position (10, 20),
		// which the content scale of 2 turns into pixels (20, 40).
		assertEquals(20, bl[0], 0);
		assertEquals(40, bl[1], 0);

		// A zero scale on the parent must collapse the child's quad to one point, so its
		// bottom-left and top-right vertices coincide.
		parent.setScale(0);
		child.updateTransform();
		bl = vertex(child, NativeMemory.BL);
		float[] tr = vertex(child, NativeMemory.TR);
		assertEquals(bl[0], tr[0], 0);
		assertEquals(bl[1], tr[1], 0);
	}
}
