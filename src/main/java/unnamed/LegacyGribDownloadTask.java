/*
 * Downloads a GRIB file for a model request, keeping its views, paths and timer on the request
 * object. onPreExecute toasts which source is loading; fetchGrib, the background step, picks the
 * script URL by model, rewrites its base from the grib_server_url preference, writes the request
 * parameters and saves a 200 reply to the request's file path, returning the file name or the HTTP
 * code as text. updateProgress drives the bars and throttled size toasts, handleResult maps codes
 * to messages or flags the file for opening, and handleCancel reports runs that fetchGrib
 * cancelled.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.paid.JalvoNo_GribRequestGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import util.FileSizeHelper;

public class LegacyGribDownloadTask extends AsyncTask<String, String, String> {
    /**
     * Time of the last size toast in ms; updateProgress shows one at most every 2 s.
     */
    private long mLastToastTime = 0;
    final JalvoNo_GribRequestGet request;

    public LegacyGribDownloadTask(JalvoNo_GribRequestGet request) {
        this.request = request;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        return fetchGrib(sUrl);
    }

    /**
     * Reached instead of onPostExecute when fetchGrib has called cancel(true) after an exception,
     * so those runs never reach handleResult.
     */
    @Override
    protected void onCancelled(String result) {
        handleCancel(result);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Matching is by substring of the lower-cased model, so "gfs_025" and "ww3_glo" take this
        // branch; a model matching none of the three, such as "arpege_monde", gets no toast.
        if (JalvoNo_GribRequestGet.getModel(request).toLowerCase().contains("gfs") || JalvoNo_GribRequestGet.getModel(request).toLowerCase().contains("ww3")) {
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "NOAA (" + JalvoNo_GribRequestGet.getModel(request) + ")" + JalvoNo_GribRequestGet.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG).show();
        } else if (JalvoNo_GribRequestGet.getModel(request).toLowerCase().contains("myocean")) {
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "MyOcean" + " (" + JalvoNo_GribRequestGet.getModel(request) + ")" + JalvoNo_GribRequestGet.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG).show();
        } else if (JalvoNo_GribRequestGet.getModel(request).toLowerCase().contains("arome") || JalvoNo_GribRequestGet.getModel(request).toLowerCase().contains("arpege_europe")) {
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "JalvoNo ( Meteo France - " + JalvoNo_GribRequestGet.getModel(request) + ")" + JalvoNo_GribRequestGet.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG).show();
        }

        if (JalvoNo_GribRequestGet.isDebug(request)) {
            Log.v("sggr", "mParams:" + JalvoNo_GribRequestGet.getParams(request));
        }
    }

    protected String fetchGrib(String... sUrl) {
        URL url;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter writer = null;

        String fileName = JalvoNo_GribRequestGet.getFileName(request);

        String mydir = JalvoNo_GribRequestGet.getPrefs(request).getString("my_grib_directory", "");

        // Same folder rule as GribFileDownloadTask: an empty my_grib_directory means "download".
        if (mydir.length() == 0)
            mydir = "download";

        // The full path is stored on the request before any network work, because handleResult
        // later rebuilds the File from getFilePath to check its size.
        JalvoNo_GribRequestGet.setFilePath(request, Environment.getExternalStorageDirectory() + "/" + mydir + "/" + fileName);

        // Holds the file name on success, or the HTTP error code
        String result = fileName;

        try {
            // Model names are compared case-insensitively, each choosing its own script; an
            // unknown model throws MalformedURLException, which the catch below turns into a
            // cancel and the error toast.
            if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("gfs_025"))
                url = new URL("http://203.0.113.10/cgi-bin/getgfs025x025_s3.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("gfs_050"))
                url = new URL("http://203.0.113.10/cgi-bin/getgfs050x050_s3.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("gfs_100"))
                url = new URL("http://203.0.113.10/cgi-bin/getgfs100x100_s3.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("ww3_glo"))
                url = new URL("http://203.0.113.10/cgi-bin/getww3glo_s3.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_ibi"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanibi_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_global"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanglobal_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_med"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanmed_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_baltic"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanbaltic_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_global_met"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanglobal_met_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("myocean_enws"))
                url = new URL("http://203.0.113.10/cgi-bin/getmyoceanenws_s2.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("arome"))
                url = new URL("http://203.0.113.10/cgi-bin/getarome.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("arpege_europe"))
                url = new URL("http://203.0.113.10/cgi-bin/getarpegeeurope.pl?");
            else if (JalvoNo_GribRequestGet.getModel(request).equalsIgnoreCase("arpege_monde"))
                url = new URL("http://203.0.113.10/cgi-bin/getarpegemonde.pl?");
            else
                throw new MalformedURLException("no server address for the model " + JalvoNo_GribRequestGet.getModel(request));
            // The built-in base is replaced by the grib_server_url preference, so a preferred base
            // B turns the arome address into B followed by "getarome.pl?"; with no preference the
            // default base replaces itself and nothing changes.
            url = new URL(url.toString().replace("http://203.0.113.10/cgi-bin/", JalvoNo_GribRequestGet.getPrefs(request).getString("grib_server_url", "http://203.0.113.10/cgi-bin/")));

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            // Output is enabled so the request parameters can be written to the connection body
            // below.
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout((60 * 1000) * 2);
            // Asks the server to close the connection after this reply instead of keeping it for
            // reuse.
            urlConnection.setRequestProperty("connection", "close");
            // Send data
            writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(JalvoNo_GribRequestGet.getParams(request));
            writer.flush();

            // getResponseCode waits for the server's status; any timer stored on the request is
            // cancelled and cleared once it answers, whatever the code.
            int responseCode = urlConnection.getResponseCode();
            if (JalvoNo_GribRequestGet.getTimer(request) != null) {
                JalvoNo_GribRequestGet.getTimer(request).cancel();
                JalvoNo_GribRequestGet.setTimer(request, null);
            }

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // This first "0" makes updateProgress hide the loading view and show the
                    // progress bar.
                    publishProgress("0");

                    FileOutputStream fileOutput = new FileOutputStream(new File(JalvoNo_GribRequestGet.getFilePath(request)));

                    InputStream inputStream = urlConnection.getInputStream();

                    long totalSize = urlConnection.getContentLength();
                    long downloadedSize = 0;
                    // sizeKb keeps the reported size for the toasts in whole KB: 1536 bytes gives
                    // 1, and -1 for an unknown size gives 0.
                    sizeKb = (int) (totalSize / 1024);

                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode + " / FileLength: " + sizeKb);
                    if (JalvoNo_GribRequestGet.isDebug(request)) {
                        Log.d("sggr", "connected to JalvoNo Server - mCode; " + responseCode + " / FileLength: " + sizeKb);
                    }

                    // The size in KB travels through the same progress channel as the percentages,
                    // so updateProgress sets the bar to it before the first percent arrives.
                    publishProgress("" + sizeKb);
                    byte[] buffer = new byte[1024];
                    int bufferLength;

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        downloadedSize += bufferLength;
                        // Percent is computed in long before the cast: 300 KB of a 1200 KB reply
                        // gives 307200*100/1228800 = 25.
                        publishProgress("" + (int) ((downloadedSize * 100) / totalSize));
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    break;
                // Each listed error code is logged and returned as its own text so handleResult
                // can pick the matching message; no file is written for them.
                case 400:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "400";
                    break;
                case 401:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "401";
                    break;
                case 403:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "403";
                    break;
                case 415:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "415";
                    break;
                case 444:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "444";
                    break;
                case 500:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - mCode; " + responseCode);
                    result = "500";
                    break;
                // An unlisted code leaves result as the file name, so handleResult takes its
                // file-size path for it.
                default:
                    JalvoNo_GribRequestGet.getLogger().debug("connected to JalvoNo Server - unknown mCode; " + responseCode);
            }

        } catch (final MalformedURLException e) {
            Log.e(JalvoNo_GribRequestGet.getTag(), "MalformedURLException: " + e.getMessage(), e);
            JalvoNo_GribRequestGet.getLogger().error("JalvoNo_GribRequestGet doInBackground MalformedURLException: " + e.getMessage());
            // cancel(true) makes AsyncTask call onCancelled, and so handleCancel, instead of
            // onPostExecute once this method returns.
            cancel(true);
        } catch (final IOException e) {
            Log.e(JalvoNo_GribRequestGet.getTag(), "IOException: " + e.getMessage(), e);
            JalvoNo_GribRequestGet.getLogger().error("JalvoNo_GribRequestGet doInBackground IOException: " + e.getMessage());
            cancel(true);
        } finally {
            // The writer is closed on every path; a failure while closing also cancels the task.
            try {
                if (writer != null)
                    writer.close();
                if (JalvoNo_GribRequestGet.isDebug(request)) {
                    Log.v(JalvoNo_GribRequestGet.getTag(), "Writer closed");
                }
            } catch (final Exception e) {
                Log.e(JalvoNo_GribRequestGet.getTag(), "Exception", e);
                cancel(true);
            }
        }

        // Disconnect comes after the finally block, whether the download succeeded, failed or was
        // cancelled.
        if (urlConnection != null)
            urlConnection.disconnect();
        if (JalvoNo_GribRequestGet.isDebug(request)) {
            Log.v(JalvoNo_GribRequestGet.getTag(), "Disconnected from grib server");
        }
        // On a cancelled run this value goes to onCancelled, where handleCancel does not read it.
        return result;
    }

    protected void updateProgress(String... progress) {
        long currentTime = System.currentTimeMillis();

        // The progress bar is looked up again in the request's root view on every update and
        // stored on the request, where handleResult later finds it.
        JalvoNo_GribRequestGet.setProgressBar(request, (ProgressBar) JalvoNo_GribRequestGet.getRootView(request).findViewById(R.id.progressBarView));

        // Only the first update carries "0"; it switches from the loading view to the progress
        // bar.
        if (Integer.parseInt(progress[0]) == 0) {
            JalvoNo_GribRequestGet.getLoadingView(request).setVisibility(View.GONE);
            JalvoNo_GribRequestGet.getProgressBar(request).setVisibility(View.VISIBLE);
        }

        // mLastToastTime starts at 0, so the first non-zero update always shows a size toast;
        // later ones need more than 2000 ms since the previous one.
        if ((currentTime - mLastToastTime) > 2000 && Integer.parseInt(progress[0]) != 0) {
            String toastText = JalvoNo_GribRequestGet.getContext(request).getString(R.string.loading_JalvoNo_model_data) + JalvoNo_GribRequestGet.getFileName(request) + " / ";
            toastText += sizeKb + " kb";
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), toastText, Toast.LENGTH_SHORT).show();
            mLastToastTime = currentTime;
        }

        // The value is used as given, so the bar shows the KB size for the second update and
        // percentages after it.
        JalvoNo_GribRequestGet.getProgressBar(request).setProgress((Integer.parseInt(progress[0])));
    }

    protected void handleCancel(String result) {
        // Every cancel shows the same server-error toast, and only the loading view is hidden
        // here, not the progress bar.
        Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
        JalvoNo_GribRequestGet.getLoadingView(request).setVisibility(View.GONE);
        if (JalvoNo_GribRequestGet.isDebug(request)) {
            Log.v(JalvoNo_GribRequestGet.getTag(), "Download task was canceled");
        }
    }

    protected void handleResult(String result) {
        try {
            // Both views are hidden whatever the result; a null from either getter is skipped.
            if (null != JalvoNo_GribRequestGet.getLoadingView(request)) {
                JalvoNo_GribRequestGet.getLoadingView(request).setVisibility(View.GONE);
            }
            if (null != JalvoNo_GribRequestGet.getProgressBar(request)) {
                JalvoNo_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Log.e(JalvoNo_GribRequestGet.getTag(), "NullPointerException: " + e.getMessage(), e);
            JalvoNo_GribRequestGet.getLogger().error(JalvoNo_GribRequestGet.getTag() + " " + e.getMessage());
        }

        // The codes returned by fetchGrib map to their messages; any other value is the file name
        // written on success.
        if (result.equals("400"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.invalid_numeric_descriptor), Toast.LENGTH_LONG).show();
        else if (result.equals("401"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.unauthorized), Toast.LENGTH_LONG).show();
        else if (result.equals("403"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.forbidden), Toast.LENGTH_LONG).show();
        else if (result.equals("415"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.invalid_content_type), Toast.LENGTH_LONG).show();
        else if (result.equals("444"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.connection_closed), Toast.LENGTH_LONG).show();
        else if (result.equals("500"))
            Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
        else {
            File file = new File(JalvoNo_GribRequestGet.getFilePath(request));

            Log.v(JalvoNo_GribRequestGet.getTag(), "File: " + JalvoNo_GribRequestGet.getFileName(request) + " / size: " + FileSizeHelper.getFileSize(file) / 1024 + "kb");

            // A zero-size file gets the no-data message; otherwise the file name is stored with
            // the open flag so the map loads it next.
            if (FileSizeHelper.getFileSize(file) == 0)
                Toast.makeText(JalvoNo_GribRequestGet.getContext(request), JalvoNo_GribRequestGet.getContext(request).getString(R.string.no_grib_data_for_this_location), Toast.LENGTH_LONG).show();
            else {
                SharedPreferences.Editor ed = JalvoNo_GribRequestGet.getPrefs(request).edit();
                ed.putBoolean("open_gc_grib_file", true);
                ed.putString("gc_grib_file_name", result);
                ed.commit();
            }
        }

        // A download asked for weather routing hands over by setting run_wr_after_grib_download
        // and clearing for_weather_routing, so the next download isn't routed unless asked again;
        // this runs after errors too.
        if (JalvoNo_GribRequestGet.getPrefs(request).getBoolean("for_weather_routing", false)) {
            SharedPreferences.Editor ed = JalvoNo_GribRequestGet.getPrefs(request).edit();
            ed.putBoolean("run_wr_after_grib_download", true);
            ed.putBoolean("for_weather_routing", false);
            ed.commit();
        }
    }

    /**
     * Written on the background thread in fetchGrib and read on the UI thread in updateProgress.
     */
    private int sizeKb;

}
