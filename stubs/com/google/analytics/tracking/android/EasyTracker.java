package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

/**
*
* Stand-in for the Google Analytics v3 EasyTracker, which no registry serves: it sends nothing.
*/
public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	/**
	 * Drops the event; the real EasyTracker dispatches it.
	 */
	public void send(Map<String, String> event) {
	}
}
