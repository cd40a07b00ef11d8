/*
 * Sets up a POST download: the constructor hands the request's URL, file name and bars to
 * GribFileDownloadTask, and form builds the body. Because the body is non-null, the base task
 * enables output and writes it before reading the reply into the file.
 */
package unnamed;

import android.widget.ProgressBar;

import com.jalvono.paid.GreatCircle_GribRequestPost;
import com.jalvono.paid.R;

import java.net.URLEncoder;

/**
*
* Downloads the GRIB file of a Great Circle request: posts the partner user and password,
* the user's e-mail and password and the XML request as a form; the reply is the GRIB file.
*/
public class GreatCircleGribDownloadTask extends GribFileDownloadTask {

	public GreatCircleGribDownloadTask(GreatCircle_GribRequestPost request) {
		super(GreatCircle_GribRequestPost.getContext(request), GreatCircle_GribRequestPost.getUrl(request), form(request),
				GreatCircle_GribRequestPost.getFileName(request), GreatCircle_GribRequestPost.getProgressBar(request),
				(ProgressBar) request.getParent().findViewById(R.id.progressBarDownloadGrib));
	}

	/**
	 * Each value is URL-encoded as UTF-8, so '&', '=' or spaces in a password cannot split the
	 * form fields; e.g. "a b&c" is sent as "a+b%26c".
	 */
	private static String form(GreatCircle_GribRequestPost request) {
		try {
			return "partner_user=" + URLEncoder.encode(GreatCircle_GribRequestPost.getPartnerUser(request), "UTF-8")
					+ "&partner_password=" + URLEncoder.encode(GreatCircle_GribRequestPost.getPartnerPassword(request), "UTF-8")
					+ "&email=" + URLEncoder.encode(GreatCircle_GribRequestPost.getUserEmail(request), "UTF-8")
					+ "&password=" + URLEncoder.encode(GreatCircle_GribRequestPost.getUserPassword(request), "UTF-8")
					+ "&grib_request=" + URLEncoder.encode(GreatCircle_GribRequestPost.getGribRequest(request), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected; it is rethrown
			// unchecked so the constructor need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
