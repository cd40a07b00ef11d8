/*
 * Starts one GRIB download from the JalvoNo server. The constructor shows the waiting view, checks
 * for a network and, if one is found, runs a GribDownloadTask given this request. The task reads
 * its inputs through the static accessors and writes back the file path, timer and progress bar.
 * Some accessor pairs share one field: setFullPathToFile and setFilePath, getCountDownTimer and
 * getTimer, getWaitingView and getLoadingView. The constructor changes view visibility, so it has
 * to run on the UI thread.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.log4j.Logger;

import unnamed.GribDownloadTask;

/**
*
* A GRIB request to the JalvoNo server: shows the waiting bar of the map and starts the
* download task, which posts the request and saves the file in the GRIB folder.
*/
public class JalvoNo_GribRequestGet {
	private static final String tag = JalvoNo_GribRequestGet.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(JalvoNo_GribRequestGet.class);

	private final Activity parent;
	private final Context context;
	private final String model;
	private final String params;
	private final String fileName;
	private final SharedPreferences prefs;
	private final View waitingView;
	/**
	 * Final and false, so useAlternateServer always returns false.
	 */
	private final boolean alternateServer = false;
	private String fullPathToFile;
	private CountDownTimer countDownTimer;
	private ProgressBar progressBar;

	/**
	 * steps appears only in the log message and is not stored.
	 */
	public JalvoNo_GribRequestGet(Activity parent, Context context, String model, int steps, String params, String fileName) {
		this.parent = parent;
		this.context = context;
		this.model = model;
		this.params = params;
		this.fileName = fileName;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The parent's layout must contain R.id.loadingProgress; otherwise findViewById returns
		// null and setVisibility throws.
		waitingView = parent.findViewById(R.id.loadingProgress);
		waitingView.setVisibility(View.VISIBLE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network. A connection that is still
		// being set up also counts as online.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			Log.v(tag, "JalvoNo grib request: " + model + " / " + steps + " steps / " + fileName);
			new GribDownloadTask(this).execute();
		} else {
			// Without a network the view is hidden again and no task starts, so fullPathToFile,
			// the timer and the progress bar stay null.
			waitingView.setVisibility(View.GONE);
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	// Accessors used by the download tasks
	public static String getModel(JalvoNo_GribRequestGet request) {
		return request.model;
	}

	public static Context getContext(JalvoNo_GribRequestGet request) {
		return request.context;
	}

	/**
	 * Depends only on the log level set for the tag; the request argument is not used.
	 */
	public static boolean isDebug(JalvoNo_GribRequestGet request) {
		return Log.isLoggable(tag, Log.DEBUG);
	}

	public static String getParams(JalvoNo_GribRequestGet request) {
		return request.params;
	}

	public static String getFileName(JalvoNo_GribRequestGet request) {
		return request.fileName;
	}

	public static SharedPreferences getPrefs(JalvoNo_GribRequestGet request) {
		return request.prefs;
	}

	/**
	 * Writes the same field as setFilePath.
	 */
	public static void setFullPathToFile(JalvoNo_GribRequestGet request, String path) {
		request.fullPathToFile = path;
	}

	/**
	 * Null until a download task sets it.
	 */
	public static String getFullPathToFile(JalvoNo_GribRequestGet request) {
		return request.fullPathToFile;
	}

	public static void setFilePath(JalvoNo_GribRequestGet request, String path) {
		request.fullPathToFile = path;
	}

	public static String getFilePath(JalvoNo_GribRequestGet request) {
		return request.fullPathToFile;
	}

	public static boolean useAlternateServer(JalvoNo_GribRequestGet request) {
		return request.alternateServer;
	}

	public static CountDownTimer getCountDownTimer(JalvoNo_GribRequestGet request) {
		return request.countDownTimer;
	}

	/**
	 * Writes the same field as setTimer.
	 */
	public static void setCountDownTimer(JalvoNo_GribRequestGet request, CountDownTimer timer) {
		request.countDownTimer = timer;
	}

	public static CountDownTimer getTimer(JalvoNo_GribRequestGet request) {
		return request.countDownTimer;
	}

	public static void setTimer(JalvoNo_GribRequestGet request, CountDownTimer timer) {
		request.countDownTimer = timer;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static String getTag() {
		return tag;
	}

	public static void setProgressBar(JalvoNo_GribRequestGet request, ProgressBar progressBar) {
		request.progressBar = progressBar;
	}

	public static ProgressBar getProgressBar(JalvoNo_GribRequestGet request) {
		return request.progressBar;
	}

	public static Activity getActivity(JalvoNo_GribRequestGet request) {
		return request.parent;
	}

	/**
	 * The decor view is the top of the parent window's view hierarchy.
	 */
	public static View getRootView(JalvoNo_GribRequestGet request) {
		return request.parent.getWindow().getDecorView();
	}

	/**
	 * Returns the same view as getLoadingView.
	 */
	public static View getWaitingView(JalvoNo_GribRequestGet request) {
		return request.waitingView;
	}

	public static View getLoadingView(JalvoNo_GribRequestGet request) {
		return request.waitingView;
	}

	/**
	 * Both preference getters return false when the key has never been set.
	 */
	public static boolean shouldOfferWifiSettings(JalvoNo_GribRequestGet request) {
		return request.prefs.getBoolean("openBackWifiSettings", false);
	}

	public static boolean isForWeatherRouting(JalvoNo_GribRequestGet request) {
		return request.prefs.getBoolean("for_weather_routing", false);
	}

	// the phone's first IPv4 (or IPv6) address that is not the loopback, for the logs
	public String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, "getIPAddress " + e.getMessage());
		}
		return "";
	}
}
