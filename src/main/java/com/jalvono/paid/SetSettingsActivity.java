/*
 * Shows the preference screen inflated from R.xml.preferences and keeps the titles of the unit and
 * freeze-minutes entries ending in their current stored values. onCreate looks the preference
 * objects up once. onResume rewrites their titles from the default shared preferences and
 * registers this activity as a change listener. From then on, onSharedPreferenceChanged refreshes
 * only the title for the changed key, shows or hides the freeze-minutes entry by set_time_to_now,
 * reloads log configuration on log4jdebug and rechecks the beta key. Both callbacks read the
 * preference fields, so onCreate must have run first.
 */
package com.jalvono.paid;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

import unnamed.ClearDataPreferenceListener;

public class SetSettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener  {
	
	private ListPreference prefUnitCoordinates;
	private ListPreference prefUnitTmp;
	private ListPreference prefUnitWindSpeed;
	private ListPreference prefUnitWindDirection;
	private EditTextPreference prefUserActionFreezeMinutes;
	/**
	 * Set to this same instance in onCreate and returned by getActivity; it is null until then.
	 */
	private PreferenceActivity activity;
	private static final String logTag = SetSettingsActivity.class.getSimpleName();
	private static Logger logger = Logger.getLogger(SetSettingsActivity.class);
	
	public static PreferenceActivity getActivity(SetSettingsActivity settings) {
		return settings.activity;
	}
	
	@Override
    public
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must come before the findPreference lookups below, which search the screen inflated
        // here; a key absent from the XML yields null, and a later setTitle call would then throw.
        addPreferencesFromResource(R.xml.preferences);
        
        activity = this;
        
        prefUnitCoordinates  =(ListPreference) getPreferenceScreen().findPreference("unit_coordinates");
		prefUnitTmp  =(ListPreference) getPreferenceScreen().findPreference("unit_tmp");
		prefUnitWindSpeed  =(ListPreference) getPreferenceScreen().findPreference("unit_windspeed");
		prefUnitWindDirection  =(ListPreference) getPreferenceScreen().findPreference("unit_winddirection");
		
		prefUserActionFreezeMinutes  = (EditTextPreference) 
		getPreferenceScreen().findPreference("user_action_freeze_minutes");
		
		Preference btnResetAppData = findPreference("button_reset_app_data");
		btnResetAppData.setOnPreferenceClickListener(new ClearDataPreferenceListener(this));
        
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
	
	@Override
    protected void onResume()
    {
        super.onResume();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each title is the prompt string followed directly by the stored value, with the resource
		// default used when the key was never written; a stored unit_tmp of "Celsius" gives the
		// prompt text with "Celsius" appended, no separator added here.
		prefUnitCoordinates.setTitle(getString(R.string.choose_unit_for_coordinates) + prefs.getString("unit_coordinates", getString(R.string.default_unit_for_coordinates)));
		prefUnitTmp.setTitle(getString(R.string.choose_unit_for_tmp) + prefs.getString("unit_tmp", getString(R.string.default_unit_for_tmp)));
		prefUnitWindSpeed.setTitle(getString(R.string.choose_unit_for_wind_speed) + prefs.getString("unit_windspeed", getString(R.string.default_unit_for_wind_speed)));
		prefUnitWindDirection.setTitle(getString(R.string.choose_unit_for_wind_direction) + prefs.getString("unit_winddirection", getString(R.string.default_unit_for_wind_direction)));
		prefUnitWindDirection.setTitle(getString(R.string.choose_unit_for_wind_direction) + prefs.getString("unit_winddirection", getString(R.string.default_unit_for_wind_direction)));
		
		// The minutes value, default "15", sits between a leading and a trailing string, so a
		// stored "30" reads prompt + "30" + ending.
		prefUserActionFreezeMinutes.setTitle(getString(R.string.user_action_freeze_minutes) + prefs.getString("user_action_freeze_minutes", "15") + getString(R.string.user_action_freeze_minutes_end));
		
		Boolean setTimeToNow = prefs.getBoolean("set_time_to_now", true);
		
		// onResume only removes the entry; onSharedPreferenceChanged puts it back when
		// set_time_to_now becomes true.
		if(!setTimeToNow) {
			PreferenceCategory pCategory = (PreferenceCategory) findPreference("settings_third_category");
			if(prefUserActionFreezeMinutes != null){
				pCategory.removePreference(prefUserActionFreezeMinutes);
			}
		}
		
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
	
	@Override
	public
	void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Each branch rebuilds one title from the new value. Unlike onResume, the tmp, wind speed
		// and wind direction branches fall back to an empty string, so a cleared value leaves just
		// the prompt.
		if(key.equals("unit_coordinates")){
			prefUnitCoordinates.setTitle(getString(R.string.choose_unit_for_coordinates) + prefs.getString("unit_coordinates", getString(R.string.default_unit_for_coordinates)));
		}
		
		if(key.equals("unit_tmp")){
			prefUnitTmp.setTitle(getString(R.string.choose_unit_for_tmp) + prefs.getString("unit_tmp", ""));
		}
		
		if(key.equals("unit_windspeed")){
			prefUnitWindSpeed.setTitle(getString(R.string.choose_unit_for_wind_speed) + prefs.getString("unit_windspeed", ""));
		}
		if(key.equals("unit_winddirection")){
			prefUnitWindDirection.setTitle(getString(R.string.choose_unit_for_wind_direction) + prefs.getString("unit_winddirection", ""));
		}
		
		if(key.equals("set_time_to_now") || key.equals("user_action_freeze_minutes")){
			Boolean setTimeToNow = prefs.getBoolean("set_time_to_now", true);
			
			PreferenceCategory pCategory = (PreferenceCategory) findPreference("settings_third_category");
			
			// An empty entry is replaced with "15"; setText persists it, which calls this method
			// again for the same key, now non-empty, so it settles after one extra pass.
			if(prefs.getString("user_action_freeze_minutes", "15").length() == 0){
				prefUserActionFreezeMinutes.setText("15");
			}
			
			prefUserActionFreezeMinutes.setTitle(getString(R.string.user_action_freeze_minutes) + prefs.getString("user_action_freeze_minutes", "15") + getString(R.string.user_action_freeze_minutes_end));
			
			if(!setTimeToNow) {
				if(prefUserActionFreezeMinutes != null){
					pCategory.removePreference(prefUserActionFreezeMinutes);
				}
			} else {
				pCategory.addPreference(prefUserActionFreezeMinutes);
			}
		}
		
		if(key.equals("log4jdebug")){
			try {
				// A failed reconfiguration is logged to both the Android log and log4j and
				// otherwise ignored.
				ConfigureLog4J.configure();
			} catch (Exception e) {
				Log.e(logTag, "Exception: " + e.getMessage(), e);
				logger.error("SetSettingsActivity onSharedPreferenceChanged Exception: " + e.getMessage());
			}
		}
		
		if(key.equals("beta_authentication")){
			// The expected key is the MD5 hex of the device's ANDROID_ID followed by the salt, and
			// the entered text must match it exactly. A match writes jalvono_free_paid "1" and
			// beta_tester true; a mismatch only clears beta_tester and leaves the mode as it was.
			// These commits call this listener again with keys that no branch handles.
			String beta_key = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) +  JalvoNoApp.getSalt();
			
			if(prefs.getString("beta_authentication", "").equals(MD5_Hash(beta_key))){
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("jalvono_free_paid", String.valueOf(1));
				prefsEditor.putBoolean("beta_tester", true);
				prefsEditor.commit();
			}else{
				//not a beta tester
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("beta_tester", false);
				prefsEditor.commit();
			}
		}
		
	}
	
	/**
	 * Returns the MD5 digest, as lowercase hex, of the first s.length() bytes of s's
	 * default-charset encoding; the beta-key check above compares against this string.
	 */
	public static String MD5_Hash(String s) {
		MessageDigest m = null;
		
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(logTag, "NoSuchAlgorithmException: " + e.getMessage(), e);
			logger.error("SetSettingsActivity MD5_Hash NoSuchAlgorithmException: " + e.getMessage());
		}
        m.update(s.getBytes(),0,s.length());
        // BigInteger with signum 1 reads the digest as non-negative, and toString(16) drops
        // leading zeros, so a digest starting with byte 0x0a gives a 31-character string beginning
        // with "a".
        String hash = new BigInteger(1,m.digest()).toString(16);
        return hash;
}

	
}
