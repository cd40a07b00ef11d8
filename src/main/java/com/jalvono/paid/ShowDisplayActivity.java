/*
 * Builds a read-only text summary of six map display flags from the default shared preferences
 * into one TextView, then titles the window by the stored free or paid mode; the EasyTracker calls
 * bracket the visible lifetime.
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
* Used to display the current map display settings.
*/
public class ShowDisplayActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showdisplayactivity);
        
        TextView mText = (TextView) findViewById(R.id.display_content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	  // Each line is a label followed by the boolean printed as true or false. Unset keys
    	  // default to true for the first four flags and false for the two temperatures, and a
    	  // blank line closes each pair.
    	  String sDisplayWind = "wind : " + prefs.getBoolean("display_wind", true) + "\n";
    	  String sDisplayPressure = "pressure : " + prefs.getBoolean("display_pressure", true) + "\n\n";
    	  
    	  String sDisplayCloudCover = "cloud cover : " + prefs.getBoolean("display_cloud_cover", true) + "\n";
    	  String sDisplayPrecipitation = "precipitation : " + prefs.getBoolean("display_precipitation", true)  + "\n\n";
    	  
    	  String sDisplayAirTemperature = "air temperature : " + prefs.getBoolean("display_air_temperature", false) + "\n";
    	  String sDisplaySeaTemperature = "seatemperature : " + prefs.getBoolean("display_sea_temperature", false) + "\n\n";
    	  
    	  // With all defaults the text is "Map", then wind and pressure true, cloud cover and
    	  // precipitation true, and both temperatures false.
    	  mText.setText("Map\n" + sDisplayWind + sDisplayPressure + sDisplayCloudCover 
    			  + sDisplayPrecipitation + sDisplayAirTemperature + sDisplaySeaTemperature);
    		

        if(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("jalvono_free_paid", "0")) == 0){//free version
			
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
