/*
 * Checks that NSDictionary parses an XML property list, DOCTYPE line included, from an in-memory
 * stream. It also checks that the typed getters and objectForKey reach nested dictionaries,
 * integers, reals, booleans and arrays. Every asserted value comes from the PLIST text, so the two
 * must change together.
 */
package com.hg.android.CoreTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSDictionaryTest {

	/**
	 * One of each value type: a dict two levels deep under frames, integer 3, real 1.5, a true
	 * flag and a two-element array. Any edit here must be matched in the assertions below.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>"
			+ "<key>frames</key><dict><key>a.png</key><dict><key>frame</key><string>{{0,0},{8,8}}</string></dict></dict>"
			+ "<key>count</key><integer>3</integer>"
			+ "<key>scale</key><real>1.5</real>"
			+ "<key>on</key><true/>"
			+ "<key>list</key><array><string>x</string><string>y</string></array>"
			+ "</dict></plist>";

	/** A plist with its DOCTYPE loads offline, with nested dicts, numbers, booleans and arrays. */
	@Test
	public void readsAPlistWithItsDoctype() {
		Context context = RuntimeEnvironment.getApplication();
		NSDictionary dict = NSDictionary.dictionaryWithInputStream(context,
				new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));

		assertNotNull(dict);
		assertEquals(3, dict.getIntValue("count"));
		// A zero delta is enough because 1.5 is exactly representable as a float.
		assertEquals(1.5f, dict.getFloatValue("scale"), 0f);
		assertTrue(dict.getBooleanValue("on"));
		NSDictionary frames = dict.objectForKey(NSDictionary.class, "frames");
		NSDictionary frame = frames.objectForKey(NSDictionary.class, "a.png");
		assertEquals("{{0,0},{8,8}}", frame.getStringValue("frame"));
		// Arrays come back as ArrayList, so the list element gives size 2, for x and y.
		assertEquals(2, dict.objectForKey(ArrayList.class, "list").size());
	}
}
