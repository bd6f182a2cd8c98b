package com.hg.android.cocos2dx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.PluginRegistry;
import com.hg.framework.core.R;

/**
 * Base activity for the game. onCreate publishes it as the static instance, records the launch
 * intent and layers a top-aligned RelativeLayout over the content. It then starts the framework
 * wrapper and checks that a string resource equals the package name plus ".fileprovider", throwing
 * if it does not. Lifecycle, activity-result and permission callbacks go to the superclass first,
 * then to the plugin registry or framework wrapper. When a boolean resource enables fullscreen
 * mode, the action bar and system bars are hidden, and hidden again on regaining focus or whenever
 * the fullscreen flag is cleared.
 */
public abstract class Application extends ActivityGroup {

	private Intent mApplicationIntent;

	/**
	 * Set only through setActivityInstance; getInstance prefers it over the Application itself.
	 */
	protected static Activity activityInstance;
	protected static Application instance;

	private RelativeLayout layout;
	private ViewGroup mLayout;

	/**
	 * Starts true, but onCreate replaces it with the resource value before the first hiding.
	 */
	private boolean mEnableFullscreenMode = true;

	public static Application getApplicationInstance() {
		return instance;
	}

	/**
	 * Returns the explicitly set activity when there is one. Otherwise it returns the static
	 * Application, which stays null until an Application has run onCreate or onResume.
	 */
	public static Activity getInstance() {
		if (activityInstance != null) {
			return activityInstance;
		}
		return Application.getApplicationInstance();
	}

	@SuppressLint("NewApi")
	private void hideSystemUI() {
		if (mEnableFullscreenMode == false) {
			return;
		}

		final int sdk = Build.VERSION.SDK_INT;
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// API 19 and later get immersive sticky mode, where bars swiped into view hide again by
		// themselves. Older versions only dim the bars with low profile.
		if (sdk >= 19) {

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public static void setActivityInstance(Activity activity) {
		activityInstance = activity;
	}

	public Intent getApplicationIntent() {
		return mApplicationIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		instance = this;
		mApplicationIntent = getIntent();

		this.layout = new RelativeLayout(this);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		this.layout.setVisibility(View.VISIBLE);
		this.layout.bringToFront();
		// addContentView layers the layout over the existing content instead of replacing it.
		// MATCH_PARENT width with TOP gravity spans the top edge.
		this.addContentView(this.layout, fl);
		FrameworkWrapper.startup();
		/*
		 * The content provider authority must be <packagename>.fileprovider
		 */
		if (!getResources().getString(R.string.l)
				.equals(FrameworkWrapper.getPackageName() + ".fileprovider")) {
			StringBuffer sb = new StringBuffer();
			sb.append("Error verifying content provider authority:\n");
			sb.append("Expected: ").append(FrameworkWrapper.getPackageName())
					.append(".fileprovider\n");
			sb.append("Found: ").append(getResources().getString(R.string.l))
					.append("\n");
			sb.append("\n");
			sb.append("###################################################################");
			sb.append("###################################################################");
			sb.append("### Error verifying content provider authority:                 ###");
			sb.append("###                                                             ###");
			sb.append("### To resolve this error, create a res/values/provider.xml     ###");
			sb.append("### with a string named contentprovider_authority.              ###");
			sb.append("### The value of that string must be <packagename>.fileprovider ###");
			sb.append("###                                                             ###");
			sb.append("### See the CoreFramework plugin for an example of this file.   ###");
			sb.append("###################################################################");
			sb.append("###################################################################");

			// Throwing here, before super.onCreate, aborts the activity's startup.
			throw new RuntimeException(
					"Error verifying content provider authority, see logcat for more information");
		}
		super.onCreate(savedInstanceState);

		mEnableFullscreenMode = getResources()
				.getBoolean(R.bool.a);
		if (mEnableFullscreenMode) {
			hideSystemUI();
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Hiding is reapplied only when the fullscreen flag has been cleared,
							// as when the user swipes the bars in; other visibility changes are
							// left alone.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								hideSystemUI();
							}
						}
					});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FrameworkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// getApplicationIntent then returns this newer intent instead of the one captured in
		// onCreate.
		mApplicationIntent = intent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginRegistry.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the static instance only when it is null; an instance already set is kept.
		if (instance == null) {
			instance = this;
		}

		PluginRegistry.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginRegistry.onStop();
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus again, for example after a dialog closes, can bring the bars back, so
		// hiding is reapplied.
		if (mEnableFullscreenMode == true && hasFocus == true) {
			hideSystemUI();
		}
	}

}
