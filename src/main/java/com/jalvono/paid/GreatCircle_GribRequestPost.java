/*
 * Holds partner credentials, user credentials, and a GRIB request text for a download task, and
 * starts that task from the constructor. The constructor stores every value, shows the parent's
 * loading bar, and then either runs GreatCircleGribDownloadTask with this object or hides the bar
 * and shows a network error toast. The static accessors give the task access to the private
 * fields.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import unnamed.GreatCircleGribDownloadTask;

public class GreatCircle_GribRequestPost {
	final String url = "https://grib-server.greatcircle.be/jalvono/grib_request_post.php";
	final String defaultDirectory = "download";

	private String partnerUser;
	private String partnerPassword;
	private String userEmail;
	private String userPassword;
	private String gribRequest;
	private String fileName;
	private Context context;
	private ProgressBar progressBar;
	private Activity parent;

	// Accessors used by the download task
	public static String getFileName(GreatCircle_GribRequestPost request) {
		return request.fileName;
	}

	public static String getPartnerUser(GreatCircle_GribRequestPost request) {
		return request.partnerUser;
	}

	public static String getPartnerPassword(GreatCircle_GribRequestPost request) {
		return request.partnerPassword;
	}

	public static String getUserEmail(GreatCircle_GribRequestPost request) {
		return request.userEmail;
	}

	public static String getUserPassword(GreatCircle_GribRequestPost request) {
		return request.userPassword;
	}

	public static String getGribRequest(GreatCircle_GribRequestPost request) {
		return request.gribRequest;
	}

	public static Context getContext(GreatCircle_GribRequestPost request) {
		return request.context;
	}

	public static ProgressBar getProgressBar(GreatCircle_GribRequestPost request) {
		return request.progressBar;
	}

	/**
	 * Reads the preference on every call and falls back to the fixed url field, so a changed
	 * preference applies to later reads.
	 */
	public static String getUrl(GreatCircle_GribRequestPost request) {
		return PreferenceManager.getDefaultSharedPreferences(request.context).getString("great_circle_grib_url", request.url);
	}


	public GreatCircle_GribRequestPost(Activity parent, Context context, String partnerUser, String partnerPassword, String userEmail, String userPassword, String gribRequest, String fileName) {
		this.setParent(parent);

		this.context = context;

        this.partnerUser = partnerUser;
        this.partnerPassword = partnerPassword;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
        this.gribRequest = gribRequest;
        this.fileName = fileName;

		// The same view id as the other request class, so the parent layout must include
		// R.id.loadingProgress.
		progressBar = (ProgressBar) parent.findViewById(R.id.loadingProgress);
		progressBar.setVisibility(View.VISIBLE);
		if (isOnline()){
			GreatCircleGribDownloadTask gribDownloader = new GreatCircleGribDownloadTask(this);
			gribDownloader.execute();
		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Connectivity is checked once, before the task is created. A network lost afterwards is left
	 * to the task.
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
