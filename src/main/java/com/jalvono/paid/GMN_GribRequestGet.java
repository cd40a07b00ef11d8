/*
 * Starts a GRIB download from a URL built from a preference, or a fixed base URL when the
 * preference is unset, plus the caller's query string. All the work happens in the constructor. It
 * stores the inputs, shows the parent's loading bar, checks connectivity, and then either runs
 * GmnGribDownloadTask with this object or hides the bar and shows a network error toast. The
 * static accessors give the task access to the private fields. progressBar stays null until
 * setProgressBar assigns it.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.log4j.Logger;

import unnamed.GmnGribDownloadTask;

public class GMN_GribRequestGet {
	private static final String tag = GMN_GribRequestGet.class.getSimpleName();
	final String baseUrl = "http://gribs2.gmn-usa.com/cgi-bin/weather_fetchdev.pl?";
	final int connectTimeoutMs = 10000;
	final int readTimeoutMs = 120000;
	final String defaultDirectory = "download";
	private String requestUrl;
	private String fileName;
	private SharedPreferences preferences;
	private Context context;
	private ProgressBar loadingBar;
	private ProgressBar progressBar;
	private org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(GMN_GribRequestGet.class);
	private Activity parent;

	private Boolean finished = false;

	// Accessors used by the download task
	public static ProgressBar setProgressBar(GMN_GribRequestGet request, ProgressBar progressBar) {
		request.progressBar = progressBar;
		return progressBar;
	}

	public static String getTag() {
		return tag;
	}

	public static String getFileName(GMN_GribRequestGet request) {
		return request.fileName;
	}

	public static SharedPreferences getPreferences(GMN_GribRequestGet request) {
		return request.preferences;
	}

	public static String getRequestUrl(GMN_GribRequestGet request) {
		return request.requestUrl;
	}

	public static Boolean getFinished(GMN_GribRequestGet request) {
		return request.finished;
	}

	public static org.apache.log4j.Logger getLogger(GMN_GribRequestGet request) {
		return request.logger;
	}

	public static ProgressBar getProgressBar(GMN_GribRequestGet request) {
		return request.progressBar;
	}

	public static Activity getParentActivity(GMN_GribRequestGet request) {
		return request.parent;
	}

	public static ProgressBar getLoadingBar(GMN_GribRequestGet request) {
		return request.loadingBar;
	}

	public static Context getContext(GMN_GribRequestGet request) {
		return request.context;
	}


	public GMN_GribRequestGet(Activity parent, Context context, String queryString, String fileName) {
		this.setParent(parent);

		this.context = context;

		// The default base ends in "?", so queryString is appended directly and should not begin
		// with a separator.
		this.requestUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("gmn_server_url", baseUrl)+queryString;
		this.fileName = fileName;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// parent's current layout must contain R.id.loadingProgress, because the bar is made
		// visible before any other check.
		loadingBar = (ProgressBar) parent.findViewById(R.id.loadingProgress);
		loadingBar.setVisibility(View.VISIBLE);
		if (isOnline()){
			Log.v(tag, "GMN grib file URL:"+requestUrl);
			GmnGribDownloadTask downloader = new GmnGribDownloadTask(this);
			downloader.execute();
		} else {
			loadingBar.setVisibility(View.GONE);
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only when an active network exists and is connected or connecting. No active network
	 * gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null &&
	       cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

    public Activity getParent() {
        return parent;
    }

    public void setParent(Activity parent) {
        this.parent = parent;
    }

}
