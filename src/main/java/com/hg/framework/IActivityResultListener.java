/*
 * Gets the request code back, so one listener can serve several codes.
 */
package com.hg.framework;

import android.content.Intent;

/**
 * Receives the activity results whose request code PluginRegistry handed out to it.
 */
public interface IActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
