/*
 * Reads a package's first install and last update times from the PackageManager and returns them
 * as Dates, or null when the package is not installed.
 */
package com.jalvono.paid;

import java.util.Date;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
*
* Dates of the first install and the last update of a package; null when the package is unknown.
*/
public class InstalledDate {

	public static Date getInstallTime(PackageManager packageManager, String packageName) {
		PackageInfo info = getInfo(packageManager, packageName);
		// firstInstallTime is in milliseconds since the epoch, which is the unit the Date
		// constructor expects.
		return info == null ? null : new Date(info.firstInstallTime);
	}

	public static Date getUpdateTime(PackageManager packageManager, String packageName) {
		PackageInfo info = getInfo(packageManager, packageName);
		return info == null ? null : new Date(info.lastUpdateTime);
	}

	/**
	 * Flag 0 requests no extra package details. A NameNotFoundException becomes null, which both
	 * getters pass on as null.
	 */
	private static PackageInfo getInfo(PackageManager packageManager, String packageName) {
		try {
			return packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
