/*
 * Shows the about page in a WebView and titles the window by the free or paid mode stored under
 * jalvono_free_paid; onStart and onStop report the screen to EasyTracker analytics.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

/**
*
* Used to display the "about" screen.
*/
public class ShowAboutActivity extends Activity{
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlewebview);
        
        WebView myWebView = (WebView) findViewById(R.id.webview);
        
        myWebView.loadUrl(getString(R.string.about_url));
        
        // A missing or "0" value means free and loads the free page over the one requested above;
        // any other integer means paid, and a non-numeric value makes parseInt throw.
        if(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("jalvono_free_paid", "0")) == 0){//free version
			this.setTitle(getString(R.string.app_free_name)); //this is lite version
            myWebView.loadUrl(getString(R.string.about_url_free));
		}else{
			//the paid version
			this.setTitle(getString(R.string.app_paid_name));
			myWebView.loadUrl(getString(R.string.about_url));
		}
        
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
    
}
