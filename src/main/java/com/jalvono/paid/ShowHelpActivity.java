/*
 * Shows the help page in a WebView, titles the window by the stored free or paid mode and hooks a
 * download button to ShowHelpClickListener. A caller reaches the private download through the
 * static startDownload. That stores the application context, checks connectivity, and either
 * starts a HelpDownloadTask with this activity or shows a no-internet toast. The public fields,
 * the URL and timeout fields, and the logger and tag accessors are there for code outside this
 * class.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

import unnamed.ShowHelpClickListener;
import unnamed.HelpDownloadTask;

/**
*
* Used to display the help screen.
*/
public class ShowHelpActivity extends Activity  {
	
	public ProgressBar progressBar;
	/**
	 * Assigned only in downloadHelp, and isOnline reads it, so isOnline needs downloadHelp to have
	 * run first.
	 */
	public Context context;
	
	public int progress; //the progress of the AsyncTask
	
	final String baseUrl = "http://help-files.example/help/";
	/**
	 * Timeouts in milliseconds: 10 seconds to connect and 120 seconds to read; this class itself
	 * does not read them.
	 */
	final int connectTimeoutMs = 10000;
	final int readTimeoutMs = 120000;
	final String downloadPath = "download";
	
	/**
	 * The tag is GribView's simple name, not this class's; getTag returns it.
	 */
	private static final String TAG = GribView.class.getSimpleName();
	private static Logger logger = Logger.getLogger(ShowHelpActivity.class);
  
  
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showhelpactivity);
        
        WebView myWebView = (WebView) findViewById(R.id.webview);
        
        myWebView.loadUrl(getString(R.string.help_url));
        
       if(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("jalvono_free_paid", "0")) == 0){//free version
			
			this.setTitle(getString(R.string.app_free_name)); //this is lite version
		}else{
			//the paid version
			this.setTitle(getString(R.string.app_paid_name));
		}
        
        // Looked up before the button is wired, so it is already set by the time a click can start
        // a download.
        this.progressBar = (ProgressBar) findViewById(R.id.help_progress_bar);
        
        //download help
        setupDownloadButton();
    }
    
    
    @Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
  
    /**
    * Configure button to use a ShowHelpClickListener as OnClickListener.
    */
    private void setupDownloadButton() {
        ShowHelpClickListener clickListener = new ShowHelpClickListener(this);
        Button mDownloadButton = (Button) findViewById(R.id.downloadhelp);
        mDownloadButton.setOnClickListener(clickListener);
        registerForContextMenu(mDownloadButton);
    }
	
	//download the help file
	public static void startDownload(ShowHelpActivity sHelpActivity){
    	sHelpActivity.downloadHelp();
    }
	
	private void downloadHelp() {
		this.context = JalvoNoApp.getAppContext();
		
        if (isOnline()) {
        	new HelpDownloadTask(this).execute();
        } else {
            String text = context.getString(R.string.no_internet);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }
	
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A null active network means offline; a network that is connected or still connecting
	    // counts as online.
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	
	
	
	public static String MD5_Hash(String s) {
		MessageDigest m = null;
		
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e("com.jalvono.paid.ShowHelpActivity", "NoSuchAlgorithmException: " + e.getMessage(), e);
			logger.error("ShowHelpActivity MD5_Hash NoSuchAlgorithmException: " + e.getMessage());
		}
        m.update(s.getBytes(),0,s.length());
        String hash = new BigInteger(1,m.digest()).toString(16);
        return hash;
	}
	
	public static Logger getLogger(){
		return logger;
	}
	
	public static String getTag(){
		return TAG;
	}
}
