/*
 * The host side of GLRenderer: each method is a notice the renderer sends, so the Activity can set
 * up, reload, resume and track touches in its own way.
 */
package com.hg.android.cocos2d.support;

import javax.microedition.khronos.opengles.GL10;

/** The application GLRenderer reports to (the Activity hosting the GL view). */
public interface IApplication {

	/** The GL surface is ready for the first time: set up the director and run the first scene. */
	void applicationDidFinishLaunching();

	/** The GL context was lost and made again: textures must be reloaded. */
	void onContextLost(GL10 gl);

	/** A started game got its surface back. */
	void onAppResumed();

	void setLoaderVisibility(boolean visible);

	/** The user touched the screen. */
	void userInteraction();
}
