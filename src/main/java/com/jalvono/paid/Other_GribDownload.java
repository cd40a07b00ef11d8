/*
 * Starts a GribFileDownloadTask for a fixed URL and shows the loading bar of the parent activity
 * while it runs.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import unnamed.GribFileDownloadTask;

/**
*
* Downloads a GRIB file from a fixed address of the "Other" list into the GRIB folder.
*/
public class Other_GribDownload {

	public Other_GribDownload(Activity parent, Context context, String url, String fileName) {
		// R.id.loadingProgress must be a ProgressBar in the parent's layout, or the cast fails.
		ProgressBar loadingBar = (ProgressBar) parent.findViewById(R.id.loadingProgress);
		loadingBar.setVisibility(View.VISIBLE);
		// The second bar, R.id.progressBarDownloadGrib, is passed to the task together with the
		// loading bar.
		new GribFileDownloadTask(context, url, null, fileName, loadingBar, (ProgressBar) parent.findViewById(R.id.progressBarDownloadGrib)).execute();
	}
}
