/*
 * Downloads the help text file over HTTP into the download folder of external storage, showing a
 * progress bar and toasts on the help screen. onPreExecute shows the bar and a starting toast.
 * doInBackground stores the HTTP status in the activity's progress field and, on status 200,
 * streams the body to the file. onPostExecute reads that shared field to choose the success or
 * failure toast. On an exception the task cancels itself, so onCancelled shows the failure
 * instead.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.paid.ShowHelpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HelpDownloadTask extends AsyncTask<String, String, String> {
    /**
     * Holds the progress bar, the context used for strings and toasts, and the progress field that
     * carries the HTTP status from the background thread to onPostExecute.
     */
    final ShowHelpActivity activity;

    public HelpDownloadTask(ShowHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);
        Toast.makeText(activity.context, activity.context.getString(R.string.help_downloading), Toast.LENGTH_LONG).show();
    }

    @Override
    protected String doInBackground(String... params) {
        // The same name is used in the request URL, in the local file path and as the result
        // handed to onPostExecute.
        final String help_file_name = activity.context.getString(R.string.help_file_txt);
        String filepath =
                Environment.getExternalStorageDirectory() + "/download/"
                        + help_file_name;
        HttpURLConnection mHttpURLConnection = null;
        try {
            // The base URL comes from the help_server_url preference, with a built-in default. The
            // file name is appended directly, so the base must end with a slash.
            URL mHelpURL = new URL(PreferenceManager.getDefaultSharedPreferences(activity).getString("help_server_url", "http://gribserver.example/help/") + help_file_name);
            mHttpURLConnection = (HttpURLConnection) mHelpURL.openConnection();
            mHttpURLConnection.setRequestMethod("GET");
            mHttpURLConnection.setDoOutput(false);
            // Allows 10 s to connect and 120 s between reads. A timeout raises an IOException,
            // which cancels the task.
            mHttpURLConnection.setConnectTimeout(10000);
            mHttpURLConnection.setReadTimeout(120000);
            mHttpURLConnection.setRequestProperty("connection", "close");
            // Reset so that a status from an earlier download is not reused if getResponseCode
            // throws.
            activity.progress = 0;
            activity.progress = mHttpURLConnection.getResponseCode();
            // Only 404 and 200 are acted on. Any other status writes nothing, and onPostExecute
            // shows the failure toast for it.
            switch (activity.progress) {
                case HttpURLConnection.HTTP_NOT_FOUND: {//not found
                    ShowHelpActivity.getLogger().debug("connected to JalvoNo Server - mCode; " + activity.progress);
                    break;
                }
                case HttpURLConnection.HTTP_OK: {//200
                    // Opening the stream truncates any existing file of the same name.
                    FileOutputStream mFileOutputStream = new FileOutputStream(new File(filepath));

                    InputStream mInputStream = mHttpURLConnection.getInputStream();
                    byte[] d = new byte[1024];
                    int l = -1;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((l = mInputStream.read(d)) > 0) {
                        mFileOutputStream.write(d, 0, l);
                    }
                    mFileOutputStream.close();
                    break;
                }
            }

        } catch (MalformedURLException e) {
            Log.e(ShowHelpActivity.getTag(), "MalformedURLException: " + e.getMessage(), e);
            ShowHelpActivity.getLogger().error("ShowHelpActivity doInBackground MalformedURLException: " + e
                    .getMessage()
            );
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, which
            // shows the failure.
            cancel(true);
        } catch (IOException e) {
            Log.e(ShowHelpActivity.getTag(), "IOException: " + e.getMessage(), e);
            ShowHelpActivity.getLogger().error("ShowHelpActivity doInBackground IOException: " + e
                    .getMessage()
            );
            cancel(true);
        }
        mHttpURLConnection.disconnect();
        // The file name is returned even when the download fails. onPostExecute shows it only for
        // status 200.
        return help_file_name;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onCancelled(String help_file_name) {
        Toast.makeText(activity.context, activity.context.getString(R.string.help_download_failed), Toast.LENGTH_LONG).show();
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(String help_file_name) {
        // A null progress bar is checked below. Other null references are caught and logged, so
        // the task ends without a toast.
        try {
            switch (activity.progress) {
                case HttpURLConnection.HTTP_OK://200
                    Toast.makeText(activity.context, activity.context.getString(R.string.help_downloaded) + "\n" + help_file_name, Toast.LENGTH_LONG).show();
                    break;

                default:
                    Toast.makeText(activity.context, activity.context.getString(R.string.help_download_failed), Toast.LENGTH_LONG).show();
            }
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.e(ShowHelpActivity.getTag(), "NullPointerException: " + e.getMessage(), e);
            ShowHelpActivity.getLogger().error("ShowHelpActivity onPostExecute NullPointerException: " + e
                    .getMessage()
            );

        }
    }
}
