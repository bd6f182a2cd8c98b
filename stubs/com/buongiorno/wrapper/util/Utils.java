// Stand-in for the distribution wrapper's Utils (not served by any registry). exit(int) finishes
// the running activity's task instead of ending the process, so a test JVM keeps running;
// filterPackageInfo leaves the package info as the system gave it.
package com.buongiorno.wrapper.util;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.hg.framework.FrameworkWrapper;

public class Utils {
	public static void exit(int status) {
		Activity activity = FrameworkWrapper.getActivity();
		if (activity != null && !activity.isFinishing()) {
			activity.finishAffinity();
		}
	}

	public static void filterPackageInfo(PackageInfo packageInfo) {
	}
}
