/*
 * A Robolectric shadow for ActivityGroup that sends showDialog, dismissDialog and removeDialog
 * straight to the framework's Activity code through a direct reflector, instead of the shadow's
 * own versions. The one-argument showDialog forwards with a null Bundle, so both overloads share
 * one path. Tests turn it on through the shadows entry of @Config.
 */
package com.hg.cloudsandsheep;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: Robolectric's own showDialog prepares a managed dialog before the dialog has built
 * its views, and only the first time. Android creates the dialog, then prepares it on every show;
 * this lets the activity's (MainGroup is an ActivityGroup) managed dialogs run Android's own code for that.
 */
@Implements(ActivityGroup.class)
public class AndroidManagedDialogs extends ShadowActivityGroup {

	/**
	 * The ActivityGroup being shadowed; the reflector calls run on it.
	 */
	@RealObject
	private ActivityGroup activity;

	@ForType(Activity.class)
	interface ActivityDirect {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Override
	@Implementation
	protected void showDialog(int id) {
		// Null args, so this overload runs the same Activity code as the two-argument one.
		reflector(ActivityDirect.class, activity).showDialog(id, null);
	}

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDirect.class, activity).showDialog(id, args);
	}

	@Override
	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityDirect.class, activity).dismissDialog(id);
	}

	@Override
	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityDirect.class, activity).removeDialog(id);
	}
}
