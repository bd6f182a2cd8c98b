/*
 * Checks LabelFactory's three size rules and the outline it draws for a colour. With no size
 * given, a label takes its text's size. With a width, it is laid out at that width and grows in
 * height with its lines. With a width and a height, it takes that box. A colour adds a CCSprite
 * child that is drawn behind the text and follows the label's opacity and string, but keeps its
 * own colour. Each test starts from a new shared director.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The label's size rules and its outline. */
@RunWith(RobolectricTestRunner.class)
public class LabelFactoryTest {

	/**
	 * Long enough that it is wider than "ab" and overflows a 184-point box.
	 */
	private static final String LONG = "a text long enough to need several lines at this width";

	@Before
	public void setUp() {
		// the program makes its labels once the director exists, which sets the content scale;
		// a fresh director (content scale 1), whatever an earlier test left in the shared one
		CCDirector.sharedDirector().dealloc();
		// The call after dealloc builds the new director that the labels will use.
		CCDirector.sharedDirector();
	}

	/**
	 * Returns the label's first CCSprite child, or null when the label has no outline.
	 */
	private static CCSprite outline(LabelFactory label) {
		for (CCNode child : label.children()) {
			if (child instanceof CCSprite) {
				return (CCSprite) child;
			}
		}
		return null;
	}

	@Test
	public void sizesFollowTheGivenBox() {
		// no size: the text's own size
		LabelFactory shortText = LabelFactory.create("ab", Typeface.DEFAULT, 20, null);
		LabelFactory longText = LabelFactory.create(LONG, Typeface.DEFAULT, 20, null);
		// With no box, the longer text gives the wider label.
		assertTrue(longText.contentSize().width > shortText.contentSize().width);

		// a width: laid out at that width, as high as its lines
		LabelFactory oneLine = LabelFactory.create("a", 120, Paint.Align.LEFT, Typeface.DEFAULT, 20);
		LabelFactory lines = LabelFactory.createWrappedLabel("Sheep:\nBonus:\nTime:", 120, Paint.Align.RIGHT, Typeface.DEFAULT, 20, null);
		assertEquals(120f, lines.contentSize().width, 0.01f);
		// Three lines must stand at least 2.5 single lines high, leaving room for line spacing.
		assertTrue(lines.contentSize().height >= 2.5f * oneLine.contentSize().height);

		// width and height: that box, whatever the text
		LabelFactory box = LabelFactory.createLabel(LONG, 184, 70.5f, Paint.Align.CENTER, Typeface.DEFAULT, 20);
		// The box keeps 184 × 70.5 even though the long text would need more.
		assertEquals(184f, box.contentSize().width, 0.01f);
		assertEquals(70.5f, box.contentSize().height, 0.01f);
	}

	@Test
	public void aColourDrawsAnOutlineThatKeepsItsColour() {
		assertNull(outline(LabelFactory.create("Start", Typeface.DEFAULT, 24, null)));

		LabelFactory label = LabelFactory.create("Start", Typeface.DEFAULT, 24, new ccColor3B(0, 0, 0));
		CCSprite outline = outline(label);
		assertNotNull(outline);
		// A negative z order puts the outline behind the text.
		assertTrue("behind the text", outline.zOrder() < 0);
		assertEquals(label.contentSize().width, outline.contentSize().width, 0.01f);

		label.setColor(255, 240, 90);
		// setColor changes the text only; the outline keeps its red of 0.
		assertEquals(0, outline.color().r);
		label.setOpacity(64);
		// The opacity is passed down to the outline.
		assertEquals(64, outline.opacity());

		label.setString("Start the game");
		// After a new string the outline is redrawn at the label's new width.
		assertEquals(label.contentSize().width, outline.contentSize().width, 0.01f);
	}
}
