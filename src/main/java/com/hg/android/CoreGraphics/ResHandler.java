/*
 * Keeps one static application context that the engine's resource and string look-ups read. setup
 * stores it and purge drops it.
 */
package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for the engine's look-ups of resources, strings and services.
 * setup must run before the engine is used; the package name is not needed for that.
 */
public class ResHandler {

	private static Context context;

	public static void setup(Context ctx, String pkg) {
		context = ctx;
	}

	public static void purge() {
		context = null;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		// Throws NullPointerException before setup or after purge, and so does getString.
		return context.getResources();
	}

	public static String getString(int id) {
		return context.getString(id);
	}
}
