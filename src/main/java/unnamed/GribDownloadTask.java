/*
 * Downloads a weather model data file in the background for a request object that supplies the
 * model name, the parameters, the file name, the preferences and the views. onPreExecute shows a
 * starting notice by model family. doInBackground picks an endpoint by exact model name, writes
 * the request parameters to it and streams a 200 response into a file on external storage. It
 * returns either the file name or the HTTP status code as text. onProgressUpdate drives a progress
 * bar from the values it publishes, and onPostExecute turns the returned text into a message or
 * into preferences that ask for the file to be opened. The request holds the shared state: the
 * full file path set in doInBackground and the progress bar set in onProgressUpdate are both read
 * back in onPostExecute.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.paid.JalvoNoApp;
import com.jalvono.paid.JalvoNo_GribRequestGet;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import util.FileSizeHelper;

/**
 * Follows the AsyncTask thread model: onPreExecute, onProgressUpdate, onCancelled and
 * onPostExecute run on the UI thread, and doInBackground runs on a worker thread; the String
 * result carries either the downloaded file name or an HTTP status code.
 */
public class GribDownloadTask extends AsyncTask<String, String, String> {
	final JalvoNo_GribRequestGet request;
	/**
	 * Content length in whole kilobytes, written by the worker thread before any percentage is
	 * published and read by onProgressUpdate for the toast text; for example, 2,560,000 bytes
	 * gives 2500.
	 */
	private int fileSizeKb;
	/**
	 * Time of the last progress toast in milliseconds; starting at 0 lets the first non-zero
	 * progress update show a toast at once.
	 */
	long lastToastTime = 0;
	public GribDownloadTask(JalvoNo_GribRequestGet request) {
		this.request = request;
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Matching is by lower-cased substring, so "GFS_025" and "nam_conus_nest" both match here;
		// models outside these families get no starting notice.
		if (request.getModel(request).toLowerCase().contains("gfs") || request.getModel(request).toLowerCase().contains("ww3")
				|| request.getModel(request).toLowerCase().contains("nam_conus")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "NOAA (" + request.getModel(request) + ")" + request.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG);
			toast.show();
		} else if (request.getModel(request).toLowerCase().contains("myocean")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "MyOcean (" + request.getModel(request) + ")" + request.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG);
			toast.show();
		} else if (request.getModel(request).toLowerCase().contains("arome") || request.getModel(request).toLowerCase().contains("arpege_europe")) {
			Toast toast = Toast.makeText(request.getContext(request), request.getContext(request).getString(R.string.loading_JalvoNo_model_data) + "JalvoNo ( Meteo France - " + request.getModel(request) + ")" + request.getContext(request).getString(R.string.may_take_some_time), Toast.LENGTH_LONG);
			toast.show();
		}
		
		if (request.isDebug(request)) Log.v("sggr","mParams:"+request.getParams(request));
	}

	@Override
	protected String doInBackground(String... params) {
		URL url;
		HttpURLConnection urlConnection = null;

		OutputStreamWriter out = null;
		String result = "";
		int mCode = 0;
		
		// result starts as the file name and stays so on success and on any status outside the
		// listed codes; it is replaced by the code text for 400, 401, 403, 415, 444 and 500.
		result = request.getFileName(request);//file name
		// An empty directory preference falls back to a folder named download under external
		// storage. The folder is not created here, so if it is missing, opening the output file
		// throws a FileNotFoundException, which is caught as an IOException and cancels the task.
		String mFolderName = request.getPrefs(request).getString("my_grib_directory", "");
		if (mFolderName.length()==0) {
			mFolderName = "download";
		}
		
		// The full path is stored on the request so that onPostExecute can find the file after the
		// worker finishes.
		request.setFullPathToFile(request, Environment.getExternalStorageDirectory() + "/" + mFolderName + "/" + result);

		try {
			// Model names are compared exactly, ignoring case, unlike the substring test in
			// onPreExecute; for the three gfs grids, useAlternateServer selects the _alternate
			// script.
			if (request.getModel(request).equalsIgnoreCase("gfs_025")) {
				if (!request.useAlternateServer(request)) {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs025x025_s4.pl?");
				} else {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs025x025_s4_alternate.pl?");
				}
			} else if (request.getModel(request).equalsIgnoreCase("gfs_050")) {
				if (!request.useAlternateServer(request)) {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs050x050_s4.pl?");
				} else {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs050x050_s4_alternate.pl?");
				}
			} else if (request.getModel(request).equalsIgnoreCase("gfs_100")) {
				if (!request.useAlternateServer(request)) {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs100x100_s4.pl?");
				} else {
					url = new URL("http://203.0.113.10/cgi-bin/getgfs100x100_s4_alternate.pl?");
				}
			} else if (request.getModel(request).equalsIgnoreCase("gfs_100_vr")) {
				url = new URL("http://203.0.113.10/cgi-bin/getgfs_vr_100x100_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("ww3_glo")) {
				url = new URL("http://203.0.113.10/cgi-bin/getww3glo_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_ibi")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanibi_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_global")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanglobal_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_med")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanmed_s5.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_baltic")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanbaltic_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_global_met")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanglobal_met_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("myocean_enws")) {
				url = new URL("http://203.0.113.10/cgi-bin/getmyoceanenws_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arome")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarome_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arpege_europe")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarpegeeurope_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arpege_monde")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarpegemonde_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arome")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarome_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arpege_europe")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarpegeeurope_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("arpege_monde")) {
				url = new URL("http://203.0.113.10/cgi-bin/getarpegemonde_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("gfs_vr_100")) {
				url = new URL("http://203.0.113.10/cgi-bin/getgfs_vr_100x100_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("nam_conus")) {
				url = new URL("http://203.0.113.10/cgi-bin/getnam_conus_s4.pl?");
			} else if (request.getModel(request).equalsIgnoreCase("nam_conus_nest")) {
				url = new URL("http://203.0.113.10/cgi-bin/getnam_conus_nest_s4.pl?");
			} else {
				// An unknown model ends in the MalformedURLException handler, which cancels the
				// task, so onCancelled runs instead of onPostExecute.
				throw new MalformedURLException("no server address for the model " + request.getModel(request));
			}
			// Swaps the built-in prefix for the grib_server_url preference and keeps the script
			// name and the trailing "?"; with no preference set, the URL is unchanged.
			url = new URL(url.toString().replace("http://203.0.113.10/cgi-bin/", request.getPrefs(request).getString("grib_server_url", "http://203.0.113.10/cgi-bin/")));
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// Enabling output lets the parameters be sent as a request body below.
			urlConnection.setDoOutput(true);

			// Ten seconds are allowed to connect and two minutes for each read that waits for
			// data; a timeout raises an IOException and cancels the task.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(120 * 1000);

			urlConnection.setRequestProperty("connection", "close");
			// Writing and flushing the parameters must come before getResponseCode, which
			// completes the request and waits for the status line.
			out = new OutputStreamWriter(urlConnection.getOutputStream());
			out.write(request.getParams(request));
			out.flush();


			mCode = urlConnection.getResponseCode();

            // Stop the countdown timer if one was started
            if (request.getCountDownTimer(request) != null) {
                // The timer is cancelled and cleared once any status has arrived, before the body
                // is read.
                request.getCountDownTimer(request).cancel(); // cancel the countdown timer
                request.setCountDownTimer(request, null);
            }
			
			switch (mCode) {
			case 200:
				// A progress value of 0 tells onProgressUpdate to hide the waiting view and show
				// the progress bar before any percentage arrives.
				publishProgress("0");
				FileOutputStream fileOutput = new FileOutputStream(new File(request.getFullPathToFile(request)));// create a new file, to save the downloaded file

                InputStream inputStream = urlConnection.getInputStream();//Stream the input
				
				// getContentLength gives -1 when the server sends no length, and -1/1024 makes
				// fileSizeKb 0.
				long totalSize = urlConnection.getContentLength();
				fileSizeKb = (int)(totalSize/1024);
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode + " / FileLength: " + fileSizeKb);
				
				if (request.isDebug(request)) Log.d("sggr","connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode + " / FileLength: " + fileSizeKb);
				
				long downloadedSize = 0;
				// This second publish sends the size in kilobytes rather than a percentage; for
				// example, a 2500 kb file sets progress to 2500 before the first chunk, and
				// ProgressBar clamps the value to its maximum.
				publishProgress("" + fileSizeKb); //total file size in kb				
				byte[] buffer = new byte[1024];//create a buffer to read the stream
				int bufferLength = 0;//used to store a temporary size of the buffer
				// read returns -1 at the end of the stream; each pass copies at most 1024 bytes
				// and publishes the running percentage.
				while ((bufferLength = inputStream.read(buffer)) > 0) { //now, read through the input buffer and write the contents to the file
					downloadedSize += bufferLength;
					// The percentage is computed in long before the int cast, so downloadedSize *
					// 100 stays exact for large files; for example, 512,000 of 2,048,000 bytes
					// gives 25.
					publishProgress(String.valueOf((((int) ((downloadedSize * 100) / totalSize)))));
					fileOutput.write(buffer, 0, bufferLength);//write the buffer to the file
				}
				// The file is closed before the task returns, so onPostExecute reads its final
				// size.
				fileOutput.close();//close the output stream when complete
				break;
   
			case 400:
				// Each listed error code replaces the file name with the code text, which
				// onPostExecute maps to a message; no file is written for these.
				result = "400";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "400";
				break;
			case 401:
				result = "401";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "401";
				break;
			case 415:
				result = "415";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "415";
				break;
			case 403:
				result = "403";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "403";
				break;
			case 444:
				result = "444";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "444";
				break;
			case 500:
				result = "500";
				request.getLogger().debug("connected to JalvoNo Server - ip: " + request.getIPAddress(true) + " - mCode; " + mCode);
				result = "500";
				break;
   			default:
   				// Other statuses keep result as the file name, so onPostExecute treats them like a
   				// download and checks the file size.
   				request.getLogger().debug("connected to JalvoNo Server - unknown mCode; " + mCode);
   				break;
		   }

		} catch (MalformedURLException e) {
			// Each handler logs and calls cancel(true), so the framework delivers the returned
			// result to onCancelled rather than to onPostExecute.
			Log.e(request.getTag(), "MalformedURLException " + e.getMessage(), e);
			request.getLogger().error("JalvoNo_GribRequestGet doInBackground MalformedURLException " + e.getMessage());
			this.cancel(true);
		} catch (EOFException e) {
			// EOFException must be caught before IOException, its superclass, or the code would
			// not compile.
			Log.e(request.getTag(), "EOFException: " + e.getMessage(), e);
			request.getLogger().error("JalvoNo_GribRequestGet doInBackground EOFException " + e.getMessage());
			this.cancel(true);
		} catch (IOException e) {
			Log.e(request.getTag(), "IOException: " + e.getMessage(), e);
			request.getLogger().error("JalvoNo_GribRequestGet doInBackground IOException " + e.getMessage());
			this.cancel(true);
		} finally {
			try {
				// Closing the writer in finally releases it on both success and failure; an error
				// while closing also cancels the task.
				if (out != null) out.close();
				if (request.isDebug(request)) Log.v(request.getTag(), "Writer closed");
			} catch (Exception e) {
				Log.e(request.getTag(), "Exception " + e.getMessage());
				this.cancel(true);
			}
		}

		// Disconnect runs after the try block on every path, including after a caught exception.
		if (urlConnection != null) urlConnection.disconnect();
		if (request.isDebug(request)) Log.v(request.getTag(), "Disconnected from grib server");

		return result;
	}
	
	/**
	 * update the progress bar
	 */
	@Override
    protected void onProgressUpdate(String... progress) {
		// Called on the UI thread once for each publishProgress value; the progress bar is looked
		// up in the activity layout on every call and stored on the request, where onPostExecute
		// reads it.
		long currentTime = System.currentTimeMillis();
		request.setProgressBar(request, (ProgressBar) request.getActivity(request).findViewById(R.id.progressBarDownloadGrib));
        // Every published value is an integer string produced in doInBackground.
        int currentProgress = Integer.parseInt(progress[0]);

        if (currentProgress == 0) {
        	if (request.getWaitingView(request) != null) request.getWaitingView(request).setVisibility(View.GONE);
        	request.getProgressBar(request).setVisibility(View.VISIBLE);
        }

        // Update no more than once every 2 seconds
        if (currentTime - lastToastTime > 2000 && currentProgress != 0) {
        	// Toasts are limited to one every two seconds and skipped for the zero value; after a
        	// toast at 0 ms, updates at 1000, 2500 and 4000 ms show a toast only at 2500, because
        	// 4000 − 2500 is not over 2000.
        	lastToastTime = currentTime;
            String mToastText = request.getContext(request).getString(R.string.loading_JalvoNo_model_data) + request.getFileName(request) + " / ";;
            mToastText += "" + fileSizeKb+ " kb";
            Toast.makeText(request.getContext(request), mToastText, Toast.LENGTH_SHORT).show();
        }
        // The bar is set on every call, including for the zero value and the kilobyte value.
        request.getProgressBar(request).setProgress(currentProgress);
    }

	@Override
	protected void onCancelled(String result) {
		Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.internal_server_error), Toast.LENGTH_LONG);
		toast.show();
		if (request.getWaitingView(request) != null) request.getWaitingView(request).setVisibility(View.GONE);
		if (request.isDebug(request)) Log.v(request.getTag(), "Download task was canceled");
	}

    /**
     * hide the progress views, report the download result and update the preferences
     */
	@Override
     protected void onPostExecute(String result) {
		// A NullPointerException while hiding the views is logged, so the result handling below
		// still runs.
		try {
			if (request.getWaitingView(request) != null) {
				request.getWaitingView(request).setVisibility(View.GONE);
			}
			if (request.getProgressBar(request) != null) {
				request.getProgressBar(request).setVisibility(View.GONE);
			}
		} catch(NullPointerException e) {
			Log.e(request.getTag(), "NullPointerException: " + e.getMessage(), e);
			request.getLogger().error("JalvoNo_GribRequestGet onPostExecute NullPointerException: " + e.getMessage());
		}
		// Only the exact code strings from doInBackground are matched; any other text is taken to
		// be the file name.
		if (result.equals("400")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.invalid_numeric_descriptor), Toast.LENGTH_LONG);
			toast.show();
		} else if (result.equals("401")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.unauthorized), Toast.LENGTH_LONG);
			toast.show();
		} else if (result.equals("403")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.forbidden), Toast.LENGTH_LONG);
			toast.show();
		} else if (result.equals("415")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.invalid_content_type), Toast.LENGTH_LONG);
			toast.show();
		} else if (result.equals("444")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.connection_closed), Toast.LENGTH_LONG);
			toast.show();
		} else if (result.equals("500")) {
			Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.internal_server_error), Toast.LENGTH_LONG);
			toast.show();
		} else {
			File mFile = new File(request.getFullPathToFile(request));
			Log.v(request.getTag(), "File: " + request.getFileName(request) + " / size: " + FileSizeHelper.getFileSize(mFile)/1024 + "kb");
			// A zero-length file is reported as no data for the location, and the open-file
			// preferences are left unset.
			if (FileSizeHelper.getFileSize(mFile) == 0) {
				Toast toast = Toast.makeText(request.getContext(request),request.getContext(request).getString(R.string.no_grib_data_for_this_location), Toast.LENGTH_LONG);
				toast.show();
			} else {
				// For a non-empty file, the preferences mark it for opening and store its name,
				// which is the value of result here.
				SharedPreferences.Editor prefEditor = request.getPrefs(request).edit();
				prefEditor.putBoolean("open_gc_grib_file", true);
				prefEditor.putString("gc_grib_file_name", result);
				prefEditor.commit();
			}
		}

        // The Wi-Fi settings prompt is skipped for weather routing downloads; its No and Yes
        // buttons use the two listener classes.
        if (request.shouldOfferWifiSettings(request) && !request.isForWeatherRouting(request)) {
            Context mContext = JalvoNoApp.getAppContext();
            final String alertTitle = mContext.getString(R.string.wifi_settings_title);
            final String alertMessage =  mContext.getString(R.string.wifi_settings_message);
            final String buttonNo = mContext.getString(R.string.no);
            final String buttonYes =  mContext.getString(R.string.yes);
            
            new AlertDialog.Builder(request.getActivity(request))
            .setTitle(alertTitle)
            .setMessage(alertMessage)
            .setNegativeButton(buttonNo, new NoOpClickListener(this))
            .setPositiveButton(buttonYes, new WifiSettingsClickListener(this))
            .show();
        }
         
        // openBackWifiSettings is cleared after every completed run, whether or not the dialog was
        // shown.
        SharedPreferences.Editor prefEditor = request.getPrefs(request).edit();
		prefEditor.putBoolean("openBackWifiSettings", false);
		prefEditor.commit();

        // A weather routing download hands over by setting run_wr_after_grib_download and clearing
        // for_weather_routing; the same editor is reused, so each commit writes all edits made so
        // far.
        if (request.isForWeatherRouting(request)) {
        	prefEditor.putBoolean("run_wr_after_grib_download", true);
        	prefEditor.putBoolean("for_weather_routing", false);
		    prefEditor.commit();
		}
	
	    // Restart NMEA data updates
	    prefEditor.putBoolean("force_nmea_restart", true);
	    // force_nmea_restart is set on every completion, including the error codes and the
	    // empty-file case.
	    prefEditor.commit();
	}
	
}
