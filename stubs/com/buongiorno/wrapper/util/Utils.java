// Stand-in for the outside wrapper library's Utils (no registry serves it): only the members
// MainGroup and FrameworkWrapper call.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public final class Utils {

	private Utils() {
	}

	/**
	 * The wrapper adjusts package information for wrapped builds; this app is not wrapped, so the
	 * information stays as the package manager reported it.
	 */
	public static void filterPackageInfo(PackageInfo packageInfo) {
	}

	/**
	 * Ends the app's process. The status has no meaning to Android, which ends processes by id;
	 * a host that emulates Android in its own process (Robolectric) only records the request.
	 */
	public static void exit(int status) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
