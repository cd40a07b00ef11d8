/*
 * Keeps the running Application in a static field so that code with no context can reach it,
 * configures logging at startup, stores the current grib, and can delete the app's data directory
 * except for lib.
 */
package com.jalvono.paid;

import java.io.File;

import android.app.Application;
import android.content.Context;

/**
*
* The application: gives the application context to the classes that have none,
* holds the grib loaded on the map and clears the app's data.
*/
public class JalvoNoApp extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null before that and getAppContext throws a
	 * NullPointerException.
	 */
	private static JalvoNoApp instance;
	private static Grib grib;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// If logging cannot be configured, the error is written to logcat and startup continues.
		try {
			ConfigureLog4J.configure();
		} catch (Exception e) {
			android.util.Log.d("jalvono", e.toString());
		}
	}

	public static JalvoNoApp getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	//the suffix of the beta tester key
	public static String getSalt() {
		return "SALT_PLACEHOLDER";
	}

	//0 for the free version, 1 for the paid version
	public static int getVersion() {
		return 0;
	}

	//the grib loaded on the map
	public static void setGrib(Grib g) {
		grib = g;
	}

	//deletes the preferences, databases and files of the app
	public void clearApplicationData() {
		File appDir = new File(getApplicationInfo().dataDir);
		String[] children = appDir.list();
		if (children == null) {
			return;
		}
		for (String child : children) {
			// The lib entry is kept; every other entry under the data directory is deleted
			// recursively.
			if (!child.equals("lib")) {
				deleteDir(new File(appDir, child));
			}
		}
	}

	/**
	 * Works depth first, because File.delete fails on a non-empty directory. The results for the
	 * children are ignored, and the return value reports only whether dir itself was deleted.
	 */
	private static boolean deleteDir(File dir) {
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				deleteDir(new File(dir, child));
			}
		}
		return dir.delete();
	}
}
