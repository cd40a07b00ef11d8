/*
 * Starts a GET download of the activity's current download URL with no bars, so progress is not
 * shown.
 */
package unnamed;

import android.net.Uri;

import com.jalvono.paid.MeteoConsultActivity;

/**
*
* Downloads the GRIB file of a link followed on a web page; the file keeps the link's name.
*/
public class MeteoConsultDownloadTask extends GribFileDownloadTask {

	public MeteoConsultDownloadTask(MeteoConsultActivity activity) {
		// The file name is the URL's last path segment, lower-cased and stripped of whitespace: a
		// link ending in "Run 12.GRB" gives "run12.grb".
		super(activity.getApplicationContext(), MeteoConsultActivity.getDownloadUrl(activity), null,
				Uri.parse(MeteoConsultActivity.getDownloadUrl(activity)).getLastPathSegment().toLowerCase().replaceAll("\\s", ""), null, null);
	}
}
