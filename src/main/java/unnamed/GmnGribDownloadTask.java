/*
 * Builds a GET download of a GMN request's GRIB file from the request's context, URL, file name
 * and bars, and leaves the transfer to GribFileDownloadTask.
 */
package unnamed;

import android.widget.ProgressBar;

import com.jalvono.paid.GMN_GribRequestGet;
import com.jalvono.paid.R;

/**
*
* Downloads the GRIB file of a GMN request (GET of the request URL, its "|" separators encoded).
*/
public class GmnGribDownloadTask extends GribFileDownloadTask {

	public GmnGribDownloadTask(GMN_GribRequestGet request) {
		// The null body keeps the base task on GET; the progress bar found in the parent activity
		// goes through setProgressBar, and its return value becomes the task's progress bar.
		super(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getRequestUrl(request).replace("|", "%7C"), null, GMN_GribRequestGet.getFileName(request),
				GMN_GribRequestGet.getLoadingBar(request),
				GMN_GribRequestGet.setProgressBar(request, (ProgressBar) GMN_GribRequestGet.getParentActivity(request).findViewById(R.id.progressBarDownloadGrib)));
	}
}
