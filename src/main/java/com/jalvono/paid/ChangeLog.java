package com.jalvono.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import unnamed.ChangeLogOkListener;
import unnamed.ChangeLogShowListener;

/**
*
* The change log: what is new in this version, shown once after each install or update.
*/
public class ChangeLog {

	private static final String VERSION_KEY = "changelog_version";
	private final Activity activity;
	private final SharedPreferences prefs;
	private String thisVersion = "";

	public ChangeLog(Activity activity) {
		this.activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		try {
			thisVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e("ChangeLog", e.toString());
		}
	}

	//true when this version's log has not been seen yet
	public boolean firstRun() {
		return !thisVersion.equals(prefs.getString(VERSION_KEY, ""));
	}

	public AlertDialog getLogDialog() {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_new)
				.setPositiveButton(android.R.string.ok, new ChangeLogOkListener(this))
				.setNegativeButton(R.string.changelog_more, new ChangeLogShowListener(this))
				.create();
	}

	public AlertDialog getFullLogDialog() {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_full)
				.setPositiveButton(android.R.string.ok, new ChangeLogOkListener(this))
				.create();
	}

	public static void onOkClicked(ChangeLog changeLog) {
		changeLog.prefs.edit().putString(VERSION_KEY, changeLog.thisVersion).commit();
	}
}
