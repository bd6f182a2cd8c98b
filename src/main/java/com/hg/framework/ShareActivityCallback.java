/*
 * Runs one share request for a result: startActivity registers this object with PluginRegistry to
 * get a request code and launches the intent under that code. onActivityResult then releases the
 * code and reports the outcome once.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.buongiorno.wrapper.StartActivity;

import java.io.File;

/**
 * Starts the share chooser and, when it returns, tells the native callback whether the share went
 * through ("1") or not ("0"). The shared copy stays in the cache, where the receiving app may still
 * read it; the next share of the same name replaces it.
 */
public class ShareActivityCallback implements IActivityResultListener {
	private final int callbackObject;
	private final int callbackMethod;
	final File sharedFile;
	private int requestCode;

	public ShareActivityCallback(int callbackObject, int callbackMethod, File sharedFile) {
		this.callbackObject = callbackObject;
		this.callbackMethod = callbackMethod;
		this.sharedFile = sharedFile;
	}

	public void startActivity(Intent intent) {
		// Registration must come before the launch, because the code it returns is the one passed
		// with the intent.
		requestCode = PluginRegistry.registerActivityResultListener(this);
		StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginRegistry.unregisterActivityResultListener(this.requestCode);
		// RESULT_OK gives "1" and any other code, such as a cancel, gives "0"; the back-end id
		// passed is empty.
		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "",
				new String[] { resultCode == Activity.RESULT_OK ? "1" : "0" });
	}
}
