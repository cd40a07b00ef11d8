/*
 * Runs one GRIB download off the UI thread. doInBackground opens the connection, sends the
 * optional form body, streams the reply into a file and returns a message, or null on success.
 * onProgressUpdate swaps the waiting bar for the progress bar from the first 0% update, and
 * onPostExecute hides both and either toasts the message or sets the preferences that tell the map
 * to open the saved file. Subclasses only choose the constructor arguments.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvono.paid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
*
* Downloads a GRIB file (GET, or POST of a form when a body is given) into the GRIB folder,
* <external storage>/<my_grib_directory or "download">/<file name>, and marks it to be opened
* on the map. The waiting bar is hidden when the data comes, the progress bar shows it.
*/
public class GribFileDownloadTask extends AsyncTask<Void, Integer, String> {
	private static final String tag = GribFileDownloadTask.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(GribFileDownloadTask.class);

	final Context context;
	final String url;
	final String postBody;
	final String fileName;
	final ProgressBar loadingBar;
	final ProgressBar progressBar;

	public GribFileDownloadTask(Context context, String url, String postBody, String fileName, ProgressBar loadingBar, ProgressBar progressBar) {
		this.context = context;
		this.url = url;
		this.postBody = postBody;
		this.fileName = fileName;
		this.loadingBar = loadingBar;
		this.progressBar = progressBar;
	}

	// the message to show, or null when the file was saved
	@Override
	protected String doInBackground(Void... params) {
		String directory = PreferenceManager.getDefaultSharedPreferences(context).getString("my_grib_directory", "");
		if (directory.length() == 0) {
			directory = "download";
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/" + directory, fileName);
		// The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
		// throws below and the catch returns the network-error message.
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(120 * 1000);
			// Only a non-null body turns on output; with it HttpURLConnection sends a POST,
			// without it the request stays a GET.
			if (postBody != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			logger.debug(tag + " " + url + " - code " + code);
			// Any status but 200 ends the task with the internal_server_error text followed by the
			// code in brackets, and no file is written.
			if (code != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return context.getString(R.string.internal_server_error) + " (" + code + ")";
			}
			// getContentLength gives -1 when the size is unknown; then only the first 0 is
			// published, which is still enough to switch the bars.
			long totalSize = connection.getContentLength();
			long downloadedSize = 0;
			publishProgress(0);
			InputStream in = connection.getInputStream();
			FileOutputStream fileOutput = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bufferLength;
			while ((bufferLength = in.read(buffer)) > 0) {
				downloadedSize += bufferLength;
				fileOutput.write(buffer, 0, bufferLength);
				// Percent is computed in long before the cast so large files don't overflow: 512
				// KB of 2048 KB gives 524288*100/2097152 = 25.
				if (totalSize > 0) publishProgress((int) (downloadedSize * 100 / totalSize));
			}
			fileOutput.close();
			connection.disconnect();
		} catch (IOException e) {
			Log.e(tag, "IOException: " + e.getMessage(), e);
			logger.error(tag + " doInBackground IOException " + e.getMessage());
			return context.getString(R.string.network_error);
		}
		// A 200 reply with an empty body leaves a zero-length file, reported as no data for this
		// location rather than as success.
		return file.length() == 0 ? context.getString(R.string.no_grib_data_for_this_location) : null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (loadingBar != null) loadingBar.setVisibility(View.GONE);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(String message) {
		// Both bars are hidden whatever the outcome; either may be null, as for the subclass that
		// passes null for both.
		if (loadingBar != null) loadingBar.setVisibility(View.GONE);
		if (progressBar != null) progressBar.setVisibility(View.GONE);
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} else {
			// Success is signalled only through these two keys, which tell the map to open this
			// file next; commit writes them synchronously.
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			prefEditor.putBoolean("open_gc_grib_file", true);
			prefEditor.putString("gc_grib_file_name", fileName);
			prefEditor.commit();
		}
	}
}
