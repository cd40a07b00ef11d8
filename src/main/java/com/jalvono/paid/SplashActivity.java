/*
 * Start screen whose work all happens in onResume, so it reruns each time the activity comes back
 * to the foreground. It reads the free or paid mode, rechecks the beta key, and stores a fixed
 * beta date and the install time. It then inflates the layout, wires five buttons to listener
 * classes given this activity, and shows either the free or the paid sections. When the terms were
 * already accepted, it hides the terms and start buttons and posts SplashLaunchRunnable after one
 * second. The static getters let those listeners reach the context, preferences and editor, which
 * stay null until onResume first runs.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import unnamed.SplashLaunchRunnable;
import unnamed.TermsOfUseClickListener;
import unnamed.SplashStartClickListener;
import unnamed.SplashThirdButtonListener;
import unnamed.SplashFourthButtonListener;
import unnamed.SplashFifthButtonListener;

public class SplashActivity extends Activity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static Logger logger = Logger.getLogger(SplashActivity.class);
	
	private Context context;

	private SharedPreferences prefs;
	/**
	 * One editor is reused for every commit in onResume; each commit writes whatever was put since
	 * the previous one.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Static accessors for the listener classes; each returns null before the first onResume.
	 */
	public static Context getContext(SplashActivity d){
		return d.context;
	}
	
	
	public static SharedPreferences getPrefs(SplashActivity d){
		return d.prefs;
	}
	
	public static SharedPreferences.Editor getPrefsEditor(SplashActivity d){
		return d.prefsEditor;
	}
	
	/**
	 * Only calls super; the layout is set in onResume, so no view exists until then.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
	}


	@Override
    protected void onResume() {
		super.onResume();
		
		context = JalvoNoApp.getAppContext();
		
		String PackageName = "com.jalvono.paid";
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
  	  
  	  	// parseInt throws NumberFormatException on a non-numeric stored value; only 1 selects the
  	  	// paid package name, and only 0 selects the free title.
  	  	int AppMode = Integer.parseInt(prefs.getString("jalvono_free_paid", "0"));
  	  
  	  if(AppMode == 1){
  		  PackageName = "com.jalvono.paid";  //paid version
  	  }else{
  		  // The chosen package name is the one whose install and update times are looked up below.
  		  PackageName = "com.jalvono"; // free version
  	  }
  	  
  	  if(AppMode == 0){//free version
			
			this.setTitle(getString(R.string.app_free_name)); //this is lite version
		}else{
			//the paid version
			this.setTitle(getString(R.string.app_paid_name));
		}
  	  
 	 Log.v(TAG, "====================================================");
   	 Log.v(TAG, "JalvoNo WR Launched");
  	  Log.v(TAG, PackageName);
  	  Log.v(TAG, "====================================================");
  	  
  	//beta tester key
  	String beta_key = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + JalvoNoApp.getSalt();
  	
	// Same check as on the settings screen, rerun on each resume: a match promotes to paid mode
	// and sets beta_tester, while a mismatch only clears beta_tester.
	if(prefs.getString("beta_authentication", "").equals(MD5_Hash(beta_key))){
		prefsEditor.putString("jalvono_free_paid", String.valueOf(1));
		prefsEditor.putBoolean("beta_tester", true);
		prefsEditor.commit();
	}else{
		//not a beta tester
		prefsEditor.putBoolean("beta_tester", false);
		prefsEditor.commit();
	}
	
	String beta_out_date_milli = "1357430400000";//date in milliseconds of the beta out

	// Written as a string on every resume; nothing in this class reads it back.
	prefsEditor.putString("beta_out_date_milli", beta_out_date_milli);
	prefsEditor.commit();

	
	// Read after the commits above, so a beta match already counts as paid for the layout below,
	// while AppMode, read earlier, still drove the title and package name.
	int tmp_jalvono_free_paid = Integer.parseInt(prefs.getString("jalvono_free_paid", "0"));

		    PackageManager aPMgr = this.getPackageManager();
		    
		    Date mFirstInstallDate = InstalledDate.getInstallTime(aPMgr,PackageName);
		    
		    // A null install time becomes the epoch, so "0" is stored and the logged date is the
		    // epoch in the device time zone.
		    if(mFirstInstallDate == null){
		    	mFirstInstallDate = new Date(0);
		    }
		    
		    Long tmp_first_intalled_date = mFirstInstallDate.getTime(); // Gives Time in milliseconds
		    
			prefsEditor.putString("jalvono_first_intalled_date", String.valueOf(tmp_first_intalled_date));
		    prefsEditor.commit();
		    
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		    // format accepts the Long as a Number of milliseconds since the epoch and prints day,
		    // month and four-digit year separated by slashes.
		    String dateString = simpleDateFormat.format(tmp_first_intalled_date);
		    Log.v("First Install Date", dateString);
		    
		    // The update time is only logged, not stored.
		    Date mLastUpdateDate = InstalledDate.getUpdateTime(aPMgr,PackageName);
			    
			if(mLastUpdateDate == null){
				mLastUpdateDate = new Date(0);
			}
			    
			Long tmp_last_update_date = mLastUpdateDate.getTime(); // Gives Time in milliseconds
		    
		    String dateString2 = simpleDateFormat.format(tmp_last_update_date);
		    Log.v("Last Update Date", dateString2);
  	  
  	  
  	  // Inflated on every resume, so the lookups and button wiring below must come after it and
  	  // act on the fresh views.
  	  setContentView(R.layout.splashactivity);
  	  //change textview version
  	  TextView mSplashVersion = (TextView) findViewById(R.id.splash_version);
  	  // Free mode shows the free version string and paid mode the paid one; the title is set again
  	  // here from the later mode value.
  	  if(tmp_jalvono_free_paid == 0){//free version
			this.setTitle(getString(R.string.app_free_name)); //this is lite version
			 mSplashVersion.setText(getString(R.string.app_free_version));
		}else{
			//the paid version
			this.setTitle(getString(R.string.app_paid_name));
			 mSplashVersion.setText(getString(R.string.app_paid_version));
		}
  	

	  	  Long mytmp_first_intalled_date = Long.parseLong(prefs.getString("jalvono_first_intalled_date", "0"));
	  	  
	  	// Each setup builds a new listener bound to this activity and attaches it to one button,
	  	// so all five buttons must exist in the layout.
	  	setupFirstButton();
        setupSecondButton();
        setupThirdButton();
        setupFourthButton();
        setupFifthButton();
        
        // terms already accepted: hide the buttons and continue automatically
        if(prefs.getBoolean("show_terms_of_use", true) == false){
        	((Button) findViewById(R.id.splash_terms_of_use)).setVisibility(View.INVISIBLE);
	  	     ((ImageButton) findViewById(R.id.splash_start)).setVisibility(View.INVISIBLE);
        	
        	// A Handler created here posts to the looper of this, the main, thread, so the
        	// runnable runs there after 1000 ms.
        	Handler h = new Handler();
			
			h.postDelayed(new SplashLaunchRunnable(this), 1000);
        }
  	  
  	  
  	// Free mode shows the buy and free-share rows and hides the download and share rows; paid mode
  	// does the reverse, and the second info text differs between them.
  	if(tmp_jalvono_free_paid == 0){
  		((LinearLayout) findViewById(R.id.download_jalvono)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.share_jalvono)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.buy_jalvono)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.share_jalvono_free)).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.splash_second)).setText(R.string.help_splash_second_info_for_free);
  	}else{
  		((LinearLayout) findViewById(R.id.download_jalvono)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.share_jalvono)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.buy_jalvono)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.share_jalvono_free)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.splash_second)).setText(R.string.help_splash_second_info);
  	}

	}

  //This displays the terms of use
  private void setupFirstButton() {
        TermsOfUseClickListener clickTermsOfUseListener = new TermsOfUseClickListener(this);
        Button mTermsofUseButton = (Button) findViewById(R.id.splash_terms_of_use);
        mTermsofUseButton.setOnClickListener(clickTermsOfUseListener);
    }
  
  //This launches the start
  private void setupSecondButton() {
      // Build a listener for when this button was clicked
	  SplashStartClickListener clickStartListener = new SplashStartClickListener(this);
      // Find our button in our currently inflated layout
      ImageButton mStartButton = (ImageButton) findViewById(R.id.splash_start);
      // Hook our newly created listener up to be triggered when the user presses startbutton
      mStartButton.setOnClickListener(clickStartListener);
	}
  
  //display more info
private void setupThirdButton() {
    	// Build a listener for when this button was clicked
	  SplashThirdButtonListener clickThirdButtonListener = new SplashThirdButtonListener(this);
        // Find our button in our currently inflated layout
        ImageButton mMoreInfoButton = (ImageButton) findViewById(R.id.splash_more_info);
        // Hook our newly created listener up to be triggered when the user presses the button
        mMoreInfoButton.setOnClickListener(clickThirdButtonListener);
	}
    
  //rate app
  private void setupFourthButton() {
      // Build a listener for when this button was clicked
	  SplashFourthButtonListener clickFourthButtonListener = new SplashFourthButtonListener(this);
      // Find our button in our currently inflated layout
      ImageButton mFourthButton = (ImageButton) findViewById(R.id.splash_rate_app);
      // Hook our newly created listener up to be triggered when the user presses the button
      mFourthButton.setOnClickListener(clickFourthButtonListener);
	}
  
  private void setupFifthButton() {
      // Build a listener for when this button was clicked
	  SplashFifthButtonListener clickFifthButtonListener = new SplashFifthButtonListener(this);
      // Find our button in our currently inflated layout
      ImageButton mFifthButton = (ImageButton) findViewById(R.id.splash_buy_app);
      // Hook our newly created listener up to be triggered when the user presses the button
      mFifthButton.setOnClickListener(clickFifthButtonListener);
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
	 * Same MD5-to-hex routine as in the other activities, used for the beta check in onResume; the
	 * leading zeros of the digest are not kept.
	 */
	public static String MD5_Hash(String s) {
		MessageDigest m = null;
		
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(SplashActivity.TAG, "NoSuchAlgorithmException: " + e.getMessage(), e);
			logger.error("SplashActivitySplashActivity MD5_Hash NoSuchAlgorithmException: " + e.getMessage());
		}
        m.update(s.getBytes(),0,s.length());
        String hash = new BigInteger(1,m.digest()).toString(16);
        return hash;
}
}
