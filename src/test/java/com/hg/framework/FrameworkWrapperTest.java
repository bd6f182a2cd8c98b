/*
 * Checks that FrameworkWrapper.share copies a file from the files directory into the cache's
 * hgutil_shared folder and starts a chooser wrapping an ACTION_SEND intent. The stream it sends is
 * the file provider's content URI for that copy, with read permission granted, and the copy must
 * hold the same four bytes as the original.
 */
package com.hg.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FrameworkWrapperTest {

	@Test
	public void shareSendsTheCopiedFileThroughTheFileProvider() throws IOException {
		Activity activity = Robolectric.buildActivity(TestHost.class).setup().get();
		File shot = new File(activity.getFilesDir(), "shot.png");
		byte[] content = { 1, 2, 3, 4 };
		try (FileOutputStream out = new FileOutputStream(shot)) {
			out.write(content);
		}

		FrameworkWrapper.share(-1, -1, null, null, shot.getAbsolutePath());

		// The chooser is started for a result, so it is read from the for-result list rather than
		// the plain started intents.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.hg.cloudsandsheep.offline.pid.fileprovider/shared/hgutil_shared/shot.png",
				uri.toString());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		File copy = new File(new File(activity.getCacheDir(), "hgutil_shared"), "shot.png");
		byte[] copied = new byte[content.length];
		try (FileInputStream in = new FileInputStream(copy)) {
			// One read must return all four bytes, so a shorter copy fails here before the
			// contents are compared.
			assertEquals(content.length, in.read(copied));
		}
		assertArrayEquals(content, copied);
	}
}
