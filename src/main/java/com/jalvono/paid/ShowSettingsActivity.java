/*
 * Builds a read-only summary of the request and unit preferences in the showdisplayactivity
 * layout's TextView, then titles the window by the stored free or paid mode.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
*
* Used to display a summary of the current settings.
*/
public class ShowSettingsActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showdisplayactivity);
        
        TextView mText = (TextView) findViewById(R.id.display_content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	  // Every value is read as a string with a literal default, shown when the key is unset,
    	  // and a unit is appended; a stored resolution of "0.5" prints "resolution : 0.5
    	  // degree(s)".
    	  String sModel = "model : " + prefs.getString("model", "GFS") + "\n";
    	  String sResolution = "resolution : " + prefs.getString("resolution", "1.0") + " degree(s)\n";
    	  String sTimeInterval = "time interval : " + prefs.getString("time_interval", "1.0")  + " hours\n"; 
    	  String sFDays = "days : " + prefs.getString("f_days", "8") + "\n";
    	  
    	  String sWind = "wind : " + prefs.getBoolean("wind", true) + "\n";
    	  // The blank line after pressure ends the request group before the file size and
    	  // directory lines.
    	  String sPressure = "pressure : " + prefs.getBoolean("pressure", false) + "\n\n";
    	  
    	  String sMaxFileSize = "max file size : " + prefs.getString("max_filesize", "5000") + " kb\n";
    	  // An unset directory defaults to the empty string, leaving nothing after the colon.
    	  String sGribDirectory = "grib file directory : " + prefs.getString("my_grib_directory", "") + "\n";
    	  
    	  String sUnitTemperature = "Temperature  : " + prefs.getString("unit_tmp", "Fahrenheit") + "\n";
    	  String sUnitWindSpeed = "Wind speed : " + prefs.getString("unit_windspeed", "Beaufort") + "\n";
    	  String sUnitWindDirection = "Wind direction  : " + prefs.getString("unit_winddirection", "Compass") + "\n";
    	  
    	  mText.setText("Grib file request\n" + sModel + sResolution + sTimeInterval + sFDays 
    			  + sWind + sPressure + sMaxFileSize + sGribDirectory
    			  + "Units\n"
    			  + sUnitTemperature + sUnitWindSpeed + sUnitWindDirection);
    		
        // Same mode rule as the other screens: "0" or unset means free, and any other integer
        // means paid.
        if(Integer.parseInt(prefs.getString("jalvono_free_paid", "0")) == 0){//free version
			
			this.setTitle(getString(R.string.app_free_name)); //this is lite version
		}else{
			//the paid version
			this.setTitle(getString(R.string.app_paid_name));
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
