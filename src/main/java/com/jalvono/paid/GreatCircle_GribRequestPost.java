package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import unnamed.GreatCircleGribDownloadTask;

/**
 * Holds six positional POST parameters and starts the download task in the constructor.
 */
public class GreatCircle_GribRequestPost {
	final String url = "https://grib-server.greatcircle.be/jalvono/grib_request_post.php";
	final String defaultDirectory = "download";

	private String postParam1;
	private String postParam2;
	private String postParam3;
	private String postParam4;
	private String postParam5;
	private String postParam6;
	private Context context;
	private ProgressBar progressBar;
	private Activity parent;

	// Accessors used by the download task
	public static String getPostParam6(GreatCircle_GribRequestPost request) {
		return request.postParam6;
	}

	public static String getPostParam1(GreatCircle_GribRequestPost request) {
		return request.postParam1;
	}

	public static String getPostParam2(GreatCircle_GribRequestPost request) {
		return request.postParam2;
	}

	public static String getPostParam3(GreatCircle_GribRequestPost request) {
		return request.postParam3;
	}

	public static String getPostParam4(GreatCircle_GribRequestPost request) {
		return request.postParam4;
	}

	public static String getPostParam5(GreatCircle_GribRequestPost request) {
		return request.postParam5;
	}

	public static Context getContext(GreatCircle_GribRequestPost request) {
		return request.context;
	}

	public static ProgressBar getProgressBar(GreatCircle_GribRequestPost request) {
		return request.progressBar;
	}

	public static String getUrl(GreatCircle_GribRequestPost request) {
		return PreferenceManager.getDefaultSharedPreferences(request.context).getString("great_circle_grib_url", request.url);
	}


	public GreatCircle_GribRequestPost(Activity parent, Context context, String param1, String Param2, String Param3, String Param4, String Param5, String Param6) {
		this.setParent(parent);

		this.context = context;

        this.postParam1 = param1;
        this.postParam2 = Param2;
        this.postParam3 = Param3;
        this.postParam4 = Param4;
        this.postParam5 = Param5;
        this.postParam6 = Param6;

		// The parent layout must contain R.id.loadingProgress, otherwise findViewById returns null
		// and setVisibility throws.
		progressBar = (ProgressBar) parent.findViewById(R.id.loadingProgress);
		progressBar.setVisibility(View.VISIBLE);
		if (isOnline()){
			GreatCircleGribDownloadTask gribDownloader = new GreatCircleGribDownloadTask(this);
			gribDownloader.execute();
		} else {
			// Offline: hide the bar again and report, without starting the task.
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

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
