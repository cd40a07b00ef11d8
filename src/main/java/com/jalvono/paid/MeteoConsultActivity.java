/*
 * Opens a WebView on a page of GRIB files and hands any download the page starts to a
 * GribDownloadListener created with this activity. The URL comes from the "url" extra when
 * present, otherwise from the gribfile_url preference.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.GribDownloadListener;

/**
*
* A web page offering GRIB files: the MeteoConsult page of the "Other" list (pref gribfile_url),
* or the page given as extra "url". A GRIB link the user follows is downloaded into the GRIB
* folder like the other requests, and the page closes.
*/
public class MeteoConsultActivity extends Activity {

	private String downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlewebview);
		// The extra takes priority; the preference falls back to the default in the resources.
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = PreferenceManager.getDefaultSharedPreferences(this).getString("gribfile_url", getString(R.string.prefs_gribfile_url_default));
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so that scripted pages and links work.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		// Downloads started by the page go to the listener, not to the WebView.
		webView.setDownloadListener(new GribDownloadListener(this));
		webView.loadUrl(url);
	}

	/**
	 * Null until set through this static setter.
	 */
	public static void setDownloadUrl(MeteoConsultActivity activity, String url) {
		activity.downloadUrl = url;
	}

	public static String getDownloadUrl(MeteoConsultActivity activity) {
		return activity.downloadUrl;
	}
}
